/*
 * Packs a list of files into one zip archive in the app's files directory and unpacks such an
 * archive back to disk, checking each extracted file's CRC-32. Each entry is named by its source
 * path, and extraction uses that name to send recordings and pictures to the notes storage
 * directories under their bare file name. Any other entry is written only if its canonical path
 * lies under the app data directory. Two test helpers run the backup and restore handlers and
 * count their callbacks in shared static counters.
 */
package com.android.notes.easyshare;

import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.utils.Logger;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StorageManager2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FilePackingUtils {
    private static final String TAG = "FilePackingUtils";

    private static final String ZIP_FILE_NAME = "NotesTransFerData.zip";

    /**
     * Both test methods add to these counters and nothing here resets them, so a restore run after
     * a backup continues the same counts.
     */
    private static int sCountEncrypted = 0;
    private static int sCountUnEncrypted = 0;

    public static void testBackup() {
        // As the log labels them, count[1] is the encrypted total and count[0] the unencrypted
        // one.
        int[] count = EasyShareTransferSendHandler.getInstance().countNotesAndBillForShare();
        Logger.d(TAG, "testBackup encrypted:" + count[1] + " " + "uncrypted:" + count[0]);
        EasyShareTransferSendHandler.getInstance().getStoredSpFile();
        EasyShareTransferSendHandler.getInstance().startBackUpNotes(new EasyShareTransferSendHandler.OnBackUpDatabaseListener() {
            @Override
            public void onBackUpdate(boolean isEncrypted) {
                if (isEncrypted){
                    sCountEncrypted ++;
                    Logger.d(TAG, "encrypted:" + sCountEncrypted);
                }else{
                    sCountUnEncrypted ++;
                    Logger.d(TAG, "unencrypted:" + sCountUnEncrypted);
                }
            }
        }, 3);
    }

    public static void testRestore() {
        Logger.d(TAG, "testRestore");
        EasyShareTransferReceiveHandler.getInstance().restoreDbData(new EasyShareTransferReceiveHandler.OnRestoreDatabaseListener() {
            @Override
            public void onRestore(boolean isEncrypted) {
                if (isEncrypted) {
                    sCountEncrypted++;
                    Logger.d(TAG, "encrypted:" + sCountEncrypted);
                } else {
                    sCountUnEncrypted++;
                    Logger.d(TAG, "unencrypted:" + sCountUnEncrypted);
                }
            }
        }, 3);
        EasyShareTransferReceiveHandler.getInstance().restoreSPData();
    }

    public static String getZipFilePath() {
        // The archive name is fixed, so every pack writes to the same path, and the
        // FileOutputStream opened on it truncates the previous archive.
        return NotesApplication.getInstance().getFilesDir().getPath() + File.separator + ZIP_FILE_NAME;
    }

    /**
     * Entries are extracted in archive order; an exception ends the loop and is only logged, and
     * files already extracted stay on disk.
     */
    public static void unPackMultiFiles(String filePathToUnPack) {
        ZipInputStream zis = null;
        try {
            // 创建文件输入流
            zis = new ZipInputStream(new FileInputStream(filePathToUnPack));
            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {
                extractFileFromZip(zis, entry);
                zis.closeEntry(); // 关闭当前条目
                entry = zis.getNextEntry(); // 读取下一个条目
            }
        } catch (Exception e) {
            Logger.i(TAG, "<unPackMultiFiles> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
        } finally {
            StaticUtils.closeQuietly(zis);
        }
    }

    private static void extractFileFromZip(ZipInputStream zis, ZipEntry entry) throws UnsupportedEncodingException {
        if (zis == null || entry == null) {
            return;
        }
        BufferedOutputStream out = null;
        CRC32 crc = new CRC32();
        String entryName = entry.getName();
        // The extra field holds the source file's last-modified time as UTF-8 text, written by
        // addFileToZip; here it is only logged.
        Logger.d(TAG, "DeCompress file: " + entry.getName() + " method:" + entry.getMethod() + " extra:" + (entry.getExtra() == null ? "" : new String(entry.getExtra(), "UTF-8")));
        File targetFile = new File(entryName);
        try {
            if (!entry.isDirectory()) {
                String fileName = targetFile.getName();
                // The record check must come before the broader .vivoNotes check, because a
                // recording path also contains .vivoNotes and would otherwise go to the picture
                // directory. Both branches rebuild the target from the last name segment only, so
                // .../.vivoNotes/record/a/b becomes the record directory plus b.
                if (entryName.contains("/.vivoNotes/record")) {
                    File recorderDir = new File(StorageManager2.getInstance(NotesApplication.getInstance()).getNotesRecordPath("/.vivoNotes/record") + File.separator + fileName);
                    targetFile = recorderDir;
                } else if (entryName.contains(".vivoNotes")) {
                    File pictureDir = new File(StorageManager2.getInstance(NotesApplication.getInstance()).getNotesPicturePath(".vivoNotes") + File.separator + fileName);
                    targetFile = pictureDir;
                } else if (!isInsideAppDataDir(targetFile)) {
                    Logger.i(TAG, "<extractFileFromZip> skip entry outside app data dir: " + entryName);
                    return;
                }

                if (!targetFile.exists()) {
                    File parentFile = targetFile.getParentFile();
                    if (parentFile == null) {
                        return;
                    }

                    if (!parentFile.exists()) {
                        // 如果中间目录不存在，需要进行创建
                        parentFile.mkdirs();
                    }
                    targetFile.createNewFile();
                }
                out = new BufferedOutputStream(new FileOutputStream(targetFile));
                byte[] buffer = new byte[1024 * 4];
                int len;
                // zis.read returns -1 at the end of the current entry, not of the archive, so the
                // CRC covers exactly the bytes written for this entry.
                while ((len = zis.read(buffer)) != -1) { // 循环读取文件内容，直到读取完毕
                    crc.update(buffer, 0, len);
                    out.write(buffer, 0, len);
                }
                Logger.d(TAG, "<extractFileFromZip> file:" + entryName + " crc1:" + entry.getCrc() + "crc2:" + crc.getValue());
                // A CRC mismatch deletes the written file instead of keeping content that differs
                // from what was packed.
                if (entry.getCrc() != crc.getValue()) {
                    targetFile.delete();
                }
            }
            // Directory entries are never rerouted, so one is created only when its own path lies
            // under the app data directory.
            if (entry.isDirectory() && !targetFile.exists() && isInsideAppDataDir(targetFile)) {
                targetFile.mkdirs();
            }
        } catch (Exception e) {
            Logger.i(TAG, "<extractFileFromZip> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
            // out is set only once the target file is opened, so a failure before that deletes
            // nothing, while a failure during copying removes the partial file.
            if (out != null) {
                targetFile.delete();
            }
        } finally {
            StaticUtils.closeQuietly(out);
        }
    }

    private static boolean isInsideAppDataDir(File file) {
        File filesDir = NotesApplication.getInstance().getFilesDir();
        // The data directory is the parent of the files directory; for example, /a/b/files gives
        // /a/b. The separator appended to the base stops a sibling such as /a/bc/x from matching
        // by prefix, and canonical paths resolve .. segments, so /a/b/../c/x is rejected. An
        // IOException counts as outside.
        File dataDir = filesDir.getParentFile() != null ? filesDir.getParentFile() : filesDir;
        try {
            String basePath = dataDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the archive path only after every entry is written and the stream is finished;
     * returns null for a null or empty list and for any exception.
     */
    public static String packMultiFiles(List<String> filesToPack, boolean setCRC) {
        if (filesToPack == null || filesToPack.size() == 0) {
            return null;
        }
        String filePathToPack = getZipFilePath();
        boolean result = false;
        ZipOutputStream zos = null;
        byte[] buffer = new byte[1024];
        try {
            zos = new ZipOutputStream(new FileOutputStream(filePathToPack));
            for (String filePath : filesToPack) {
                // Empty paths are skipped. A missing file is skipped too, because addFileToZip
                // returns false and the exists check then fails. Only a file that exists but could
                // not be added aborts the pack with null, and the finally block still closes the
                // stream.
                if (!TextUtils.isEmpty(filePath) && !addFileToZip(filePath, zos, buffer, setCRC)
                        && new File(filePath).exists()) {
                    return null;
                }
            }
            zos.finish();
            zos.flush();
            result = true;
        } catch (Exception e) {
            Logger.i(TAG, "<packMultiFiles> e:" + e + " msg:" + e.getMessage());
            e.printStackTrace();
        } finally {
            StaticUtils.closeQuietly(zos);
        }
        return result ? filePathToPack : null;
    }

    private static boolean addFileToZip(String filePath, ZipOutputStream zos, byte[] buffer, boolean setCRC) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        boolean result = false;
        CRC32 crc = new CRC32();
        FileInputStream fis = null;
        try {
            // The entry name is the path exactly as passed in, which extractFileFromZip later
            // inspects to decide where the file goes.
            ZipEntry entry = new ZipEntry(file.getPath());
            // With setCRC false the entry is STORED uncompressed, and ZipOutputStream needs its
            // size, compressed size and CRC-32 before putNextEntry, so they are taken from the
            // file up front. With setCRC true the default compressed method is used and the stream
            // computes the CRC itself.
            if (!setCRC) {
                entry.setSize(file.length());
                entry.setCompressedSize(file.length());
                entry.setCrc(getFileCRCValue(filePath));
                entry.setMethod(ZipOutputStream.STORED);
            }
            // 将当前文件的最后修改时间记录进entry的extra
            entry.setExtra(Long.toString(file.lastModified()).getBytes("UTF-8"));
            zos.putNextEntry(entry);
            fis = new FileInputStream(filePath);
            int length;
            while ((length = fis.read(buffer)) >= 0) {
                zos.write(buffer, 0, length);
            }
            zos.closeEntry();
            result = true;
        } catch (Exception e) {
            Logger.i(TAG, "<addFileToZip> e:" + e + " msg:" + e.getMessage());
            e.printStackTrace();
        } finally {
            StaticUtils.closeQuietly(fis);
        }
        return result;
    }

    /**
     * Reads the whole file once to compute its CRC-32; a missing or unreadable file yields 0.
     */
    private static long getFileCRCValue(String filePath) {
        File file = new File(filePath);

        CRC32 crc = new CRC32();

        if (!file.exists()) {
            return 0;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
            Logger.i(TAG, "<getFileCRCValue> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
            return 0;
        }

        byte[] buffer = new byte[1024];
        try {
            int length;
            while ((length = fis.read(buffer)) >= 0) {
                crc.update(buffer, 0, length);
            }
            Logger.d(TAG, "<getFileCRCValue> path:" + filePath + " crc:" + crc.getValue());
        } catch (Exception e) {
            Logger.i(TAG, "<getFileCRCValue> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
            return 0;
        } finally {
            StaticUtils.closeQuietly(fis);
        }

        return crc.getValue();
    }
}
