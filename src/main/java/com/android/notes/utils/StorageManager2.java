/*
 * Resolves and creates the notes app's storage directories and offers file helpers around them.
 * getInstance builds one shared instance whose constructor registers a media receiver, reads the
 * volume list to pick the internal phone path, and, on Android R or later or when scoped storage
 * is in use, fills the private Documents, Pictures and Music paths. These paths live in static
 * fields, so every path getter reads whatever the last constructed instance set, and an eject
 * broadcast drops the instance so the next getInstance call rebuilds them. The directory getters
 * choose between the scoped paths and the phone path, create the directory if missing, and return
 * the path even when creation fails. The copy, delete, write and size helpers catch and log their
 * I/O exceptions rather than throwing them.
 */
package com.android.notes.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.android.notes.NotesApplication;
import com.android.notes.NotesFileProvider;
import com.android.notes.common.StorageManagerWrapper;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StorageManager2 {
    /**
     * Byte limit fixed once per process: 4 * 1024 * 1024 = 4194304 on Android Q and later, 2 *
     * 1024 * 1024 = 2097152 before.
     */
    public static final int sizeLimit;
    /**
     * Static internal-volume root, written by each constructor run and shared by every instance,
     * so it keeps its value after an instance is discarded.
     */
    private static String phonePath;
    private static String picturesPath;
    private static String documentsPath;
    private static String musicPath;
    /**
     * Every volume path reported by StorageManagerWrapper; getStoragePaths returns this same
     * array, so a caller's changes affect the shared copy.
     */
    private static String[] storagePaths;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance; set back to null by mediaReceiver on eject.
     */
    private static volatile StorageManager2 instance;
    public final Boolean isEngBuild;
    /**
     * Compiled once in the static block and shared by findEmojiIndex; a Pattern is immutable, so
     * sharing it across threads needs no locking.
     */
    private static Pattern emojiPattern;
    /**
     * Holds the application context taken in the constructor, so the singleton does not keep an
     * Activity alive.
     */
    Context context;
    /**
     * Guards registerMediaReceiver against registering twice; cleared when the receiver
     * unregisters itself on eject.
     */
    private boolean observerRegistered;
    private final BroadcastReceiver mediaReceiver;

    static {
        sizeLimit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 4 * 1024 * 1024 : 2 * 1024 * 1024; // 4MB : 2MB

        // Emoji pattern, compiled once.
        emojiPattern = Pattern.compile("(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]" +
                "|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]" +
                "|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?" +
                "|[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}" +
                "|[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?" +
                "|[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?" +
                "|[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?" +
                "|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?" +
                "|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?" +
                "|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?" +
                "|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?" +
                "|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)");
    }

    {
        // Compares Build.TYPE with "eng" once per instance; the value never changes after
        // construction.
        isEngBuild = android.os.Build.TYPE.equals("eng");
        observerRegistered = false;

        // Created in the instance initializer, which runs before the constructor body, so the
        // receiver already exists when registerMediaReceiver uses it.
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only an eject changes state: dropping the instance makes the next getInstance
                // re-run the constructor and re-read volumes and paths, and unregistering stops
                // this stale instance from receiving further broadcasts. A mount is only logged.
                if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                    instance = null;
                    // Unregisters through the outer instance's application context, the same one
                    // used to register; observerRegistered is then cleared to match.
                    StorageManager2.this.context.unregisterReceiver(this);
                    observerRegistered = false;
                }
                NoteLog.debug("FileUtils", "onReceive,action = " + action);
            }
        };
    }

    private StorageManager2(Context appContext) {
        context = appContext.getApplicationContext();

        // observerRegistered was just set to false by the instance initializer, so each new
        // instance registers its own receiver here.
        registerMediaReceiver();
        StorageManagerWrapper storageManagerWrapper = StorageManagerWrapper.getInstance();
        storagePaths = storageManagerWrapper.getVolumePaths();
        StringBuilder logAllStorage = new StringBuilder();
        // Only internal-storage volumes are used: the last one reported becomes phonePath and only
        // those paths go into logAllStorage; external volumes are skipped.
        for (String path : storagePaths) {
            if (storageManagerWrapper.getStorageType(path) == StorageManagerWrapper.StorageType.InternalStorage) {
                phonePath = path;
                logAllStorage.append(path).append(", ");
            } else if (storageManagerWrapper.getStorageType(path) == StorageManagerWrapper.StorageType.ExternalStorage) {
                // external storage path
            }
        }
        // Reports error 408 when phonePath differs from the platform's primary external storage
        // root, including when it is still null; the message lists the internal paths followed by
        // PHONEPATH= and its value.
        if (!TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), phonePath)) {
            VcdAssistantUtils.reportError(408, logAllStorage.append("PHONEPATH=").append(phonePath).toString());
        }

        // On R and later the private paths are always filled; earlier versions fill them only when
        // ScopedStorageUtils reports scoped storage, otherwise picturesPath, documentsPath and
        // musicPath keep their earlier static values, which are null if never set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // initScopedStoragePath
            initScopedStoragePaths();
        } else if (ScopedStorageUtils.isUseScopedStorage(context)) {
            initScopedStoragePaths();
        }
    }

    /**
     * Returns the shared instance, creating it on first use; the context argument only matters for
     * that creating call and is ignored afterwards.
     */
    public static StorageManager2 getInstance(Context context) {
        // The unsynchronized check skips the lock once an instance exists, and the second check
        // inside the lock stops two threads that both saw null from each constructing one.
        if (instance == null) {
            synchronized (StorageManager2.class) {
                if (instance == null) {
                    instance = new StorageManager2(context);
                }
            }
        }
        return instance;
    }

    private void initScopedStoragePaths() {
        // 外部存储私有 Documents 目录：/sdcard/Android/data/com.android.notes/files/Documents
        File documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (documentsDir != null) {
            documentsPath = documentsDir.getAbsolutePath();
        } else {
            // The fallback uses the fixed package directory name and is logged as an error; the
            // directory itself is not created here.
            documentsPath = externalStorageDir + "/Android/data/com.android.notes/files/" + Environment.DIRECTORY_DOCUMENTS;
            NoteLog.error("FileUtils", "<initScopedStoragePath> documentsDir is null, sDocumentsPath: " + documentsPath);
        }

        // 外部存储私有 Pictures 目录
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picturesDir != null) {
            picturesPath = picturesDir.getAbsolutePath();
        } else {
            picturesPath = externalStorageDir + "/Android/data/com.android.notes/files/" + Environment.DIRECTORY_PICTURES;
            NoteLog.error("FileUtils", "<initScopedStoragePath> picturesDir is null, sPicturesPath: " + picturesPath);
        }

        // 外部存储私有 Music 目录
        File musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDir != null) {
            musicPath = musicDir.getAbsolutePath();
        } else {
            musicPath = externalStorageDir + "/Android/data/com.android.notes/files/" + Environment.DIRECTORY_MUSIC;
            NoteLog.error("FileUtils", "<initScopedStoragePath> musicDir is null, sMusicPath: " + musicPath);
        }
    }

    public String getPhonePath() {
        return StorageManager2.phonePath;
    }

    public String[] getStoragePaths() {
        return StorageManager2.storagePaths;
    }

    /**
     * The private Pictures path is the base only when scoped storage is on and ScopedStorageUtils
     * reports the transfer as finished; otherwise the phone path is.
     */
    public String getNotesPicturePath(String path) {
        String resultPath;
        if (ScopedStorageUtils.isUseScopedStorage(context) && ScopedStorageUtils.isStorageTransferFinish(context)) {
            resultPath = StorageManager2.picturesPath;
        } else {
            resultPath = StorageManager2.phonePath;
        }

        // Joins path to the base with exactly one slash: base /b with "x" or "/x" both give /b/x,
        // while a null or empty path returns the base itself.
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("/")) {
                resultPath += path;
            } else {
                resultPath += "/" + path;
            }
        }

        File tempDir = new File(resultPath);
        try {
            // A missing directory is created with all parents; failure is only logged and the path
            // is still returned, so callers must not assume it exists.
            if (!tempDir.exists() && !tempDir.mkdirs()) {
                NoteLog.error("FileUtils", "<getNotesPicturePath> phonePath mkdirs failed! phonePath: " + resultPath);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("FileUtils", "<getNotesPicturePath> Exception : ", e);
        }
        return resultPath;
    }

    /**
     * Same steps as getNotesPicturePath, but the private Music path is the scoped base.
     */
    public String getNotesRecordPath(String path) {
        String resultPath;
        if (ScopedStorageUtils.isUseScopedStorage(context) && ScopedStorageUtils.isStorageTransferFinish(context)) {
            resultPath = StorageManager2.musicPath;
        } else {
            resultPath = StorageManager2.phonePath;
        }

        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("/")) {
                resultPath += path;
            } else {
                resultPath += "/" + path;
            }
        }

        File tempDir = new File(resultPath);
        try {
            if (!tempDir.exists() && !tempDir.mkdirs()) {
                NoteLog.error("FileUtils", "<getNotesRecordPath> phonePath mkdirs failed! phonePath: " + resultPath);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("FileUtils", "<getNotesRecordPath> Exception : ", e);
        }
        return resultPath;
    }

    /**
     * Appends content to file after stripping certain surrogate pairs and returns the same File
     * whether or not the write succeeded; errors are only logged.
     */
    public File writeToPhone(File file, String content) {
        String result = content;
        FileOutputStream fileOS = null;
        BufferedWriter buf = null;
        try {
            // The true flag opens in append mode, so existing content is kept and the new text
            // goes at the end; the writer uses the platform default charset.
            fileOS = new FileOutputStream(file, true);
            buf = new BufferedWriter(new OutputStreamWriter(fileOS));

            ArrayList stringArrayList = new ArrayList();
            // Each index whose code point lies strictly between 126979 and 128710 contributes the
            // two chars at that index and the next; such code points are above 0xFFFF, so the
            // string stores them as a surrogate pair.
            for (int j = 0; j < result.length(); j++) {
                int unicode = result.codePointAt(j);
                // collect surrogate-pair characters in this code point range for removal
                if (unicode > 126979 && unicode < 128710) {
                    int position = result.indexOf(unicode);
                    stringArrayList.add("" + result.charAt(j) + result.charAt(j + 1));
                }
            }
            NoteLog.debug("FileUtils", "the stringArrayList size is " + stringArrayList.size());
            // replace deletes every occurrence, so a pair that appears several times is gone after
            // its first entry and its later entries match nothing.
            for (int j = 0; j < stringArrayList.size(); j++) {
                result = result.replace((String) (stringArrayList.get(j)), "");
            }
            stringArrayList.clear();

            // flush pushes buffered text to the stream; closing buf below also closes the wrapped
            // fileOS.
            buf.write(result);
            buf.flush();
        } catch (Exception e) {
            NoteLog.errorWithTrace("FileUtils", "---writeToSDCard Exception !---", e);
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (Exception e) {
                    NoteLog.errorWithTrace("FileUtils", "writeToPhone=buf.close()==Exception", e);
                }
            }
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (Exception e) {
                    NoteLog.errorWithTrace("FileUtils", "writeToPhone=fileOS.close()==Exception", e);
                }
            }
        }
        return file;
    }

    /**
     * Returns the text before the first match of emojiPattern: "" when the match is at index 0,
     * and null, not the whole string, when there is no match.
     */
    public static String substringBeforeEmoji(String str) {
        int emojiIndex = findEmojiIndex(str);
        if (emojiIndex == -1) {
            return null;
        }
        return str.substring(0, emojiIndex);
    }

    /**
     * A new Matcher is made per call because a Matcher is not thread-safe; returns the char index
     * where the first match starts, or -1.
     */
    public static int findEmojiIndex(String str) {
        Matcher matcher = emojiPattern.matcher(str);
        if (matcher.find()) {
            return matcher.start();
        }
        return -1;
    }

    public boolean deleteFile(String path) {
        boolean result = false;
        // Null, empty and whitespace-only paths return false without touching the file system; the
        // null check comes first.
        if (path == null || TextUtils.isEmpty(path) || (path.trim().equals(""))) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            // Only regular files are deleted; a directory or a missing path returns false with
            // nothing logged.
            if (file.isFile()) {
                result = file.delete();
                if (result) {
                    NoteLog.verboseIfEnabled("FileUtils", "del " + path + " successful.");
                } else {
                    NoteLog.verboseIfEnabled("FileUtils", "del " + path + " failed.");
                }
            }
        }
        return result;
    }

    /**
     * Free space is available blocks times block size, e.g. 1000 blocks of 4096 bytes give
     * 4096000; if StatFs throws, for example on a missing path, the result is 0.
     */
    public static long getAvailableSize(String path) {
        long lsize;
        try {
            StatFs statFs = new StatFs(path);
            lsize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            NoteLog.debug("FileUtils", "getAvailableSize error");
            lsize = 0;
        }
        return lsize;
    }

    /**
     * Delegates to getNotesPicturePath, so the same base choice and directory creation apply.
     */
    public String getPicturePath(String path) {
        return getNotesPicturePath(path);
    }

    /**
     * Picks the private Pictures path when the flag is true and the phone path otherwise, then
     * appends the hidden .acmeNotes folder and creates it if missing.
     */
    public String getSpecPicFilePath(boolean useScopedStoragePath) {
        String filePath = useScopedStoragePath ? picturesPath : StorageManager2.phonePath;
        filePath += "/.acmeNotes";
        File tempDir = new File(filePath);
        try {
            if (!tempDir.exists() && !tempDir.mkdirs()) {
                NoteLog.error("FileUtils", "<getSpecPicFilePath> phonePath mkdirs failed! phonePath: " + filePath);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("FileUtils", "---getSpecPicFilePath Exception !---", e);
        }

        return filePath;
    }

    public String generatePhotoName(
            Context context) {
        Date date = new Date(System.currentTimeMillis());
        // Formats the current time as IMG_ plus an eight-digit yyyyMMdd date, then appends _ plus
        // a six-digit HHmmss time; both formatters use the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("_HHmmss");
        String date1 = dateFormat.format(date);
        // With the Buddhist year setting on, the first occurrence of the current Gregorian year Y
        // in the date part is replaced by Y + 543.
        if (StaticUtils.isBuddhistYearEnabled(context)) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            date1 = date1.replaceFirst(Integer.toString(year), Integer.toString(year + 543));
        }
        return date1 + timeFormat.format(date);
    }

    public Uri createPhotoFileProviderUri(
            Activity activity, Intent intent, File file,
            int resultCode) {

        Uri uri;
        // Under finished scoped storage a content URI is made through NotesFileProvider and
        // granted to each activity that resolves the intent; otherwise a plain file URI is
        // returned with no grants.
        if (ScopedStorageUtils.isUseScopedStorage(context) && ScopedStorageUtils.isStorageTransferFinish(context)) {
            uri = NotesFileProvider.getUriForFile(context, "com.android.notes.fileprovider", file);
            List<ResolveInfo> resInfoList1 = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList1) {
                if (null != resolveInfo) {
                    // resultCode is passed as grantUriPermission's mode flags, so its bits decide
                    // which access each resolved package receives.
                    activity.grantUriPermission(resolveInfo.activityInfo.packageName, uri, resultCode);
                }
            }
        } else {
            uri = Uri.fromFile(file);
        }
        NoteLog.debug("FileUtils", "<createPhotoFileProviderUri> uri: " + uri);
        return uri;
    }

    /**
     * Copies from into to with one transferTo call and returns nothing, so the caller cannot tell
     * success; opening to truncates any existing content, and failures are only logged.
     */
    public void copyFileChecked(File from, File to) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(from);
            fos = new FileOutputStream(to);
            FileChannel in = fis.getChannel();
            FileChannel out = fos.getChannel();
            in.transferTo(0, in.size(), out);
        } catch (FileNotFoundException e) {
            NoteLog.errorWithTrace("FileUtils", "---copyFile FileNotFoundException:", e);
        } catch (IOException e) {
            NoteLog.errorWithTrace("FileUtils", "---copyFile IOException:", e);
        } finally {
            // Each stream is closed in its own try, so a failing close on one still lets the other
            // close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception inStreamCloseException) {
                    NoteLog.errorWithTrace("FileUtils", "---copyFile InputStream.close Exception:", inStreamCloseException);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception outStreamCloseException) {
                    NoteLog.errorWithTrace("FileUtils", "---copyFile OutputStream.close Exception:", outStreamCloseException);
                }
            }
        }
    }

    public boolean copyFile(String orig, String outPath) {
        // An empty or null path on either side returns false before any file is touched.
        if (TextUtils.isEmpty(orig) || TextUtils.isEmpty(outPath)) {
            return false;
        }

        File from = new File(orig);
        File to = new File(outPath);
        try {
            // An existing target is deleted and recreated empty before copying; the delete result
            // is not checked, and an IOException from createNewFile is logged while the copy still
            // proceeds.
            if (to.exists()) {
                to.delete();
                to.createNewFile();
            }
        } catch (IOException e) {
            NoteLog.errorWithTrace("FileUtils", "<copyFile> IOException e1: ", e);
        }
        boolean isSuccess = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(from);
            fos = new FileOutputStream(to);
            FileChannel in = fis.getChannel();
            FileChannel out = fos.getChannel();
            // Sources below 2147483648 bytes, that is 2 * 1024 * 1024 * 1024, are copied with one
            // transferTo; larger ones are not copied, are reported with error 1108, and return
            // false.
            long size = in.size();
            // files of 2G or more are not copied with transferTo
            if (size < 2147483648L) { // 单个文件小于 2G
                long bytes = in.transferTo(0, size, out);
                // Success only needs at least one byte transferred, so an empty source returns
                // false even though an empty target now exists.
                if (bytes > 0) {
                    isSuccess = true;
                } else {
                    NoteLog.error("FileUtils", "<copyFile> transferTo bytes is 0, transfer failed!");
                }
            } else {
                String max2GFailMessage = "copy file, single file above 2G, transferTo file incomplete, filePath: " + orig;
                NoteLog.debug("FileUtils", "<copyFile> " + max2GFailMessage);
                VcdAssistantUtils.reportError(1108, max2GFailMessage);
            }
        } catch (FileNotFoundException e) {
            NoteLog.errorWithTrace("FileUtils", "<copyFile> FileNotFoundException e2: ", e);
        } catch (IOException e) {
            NoteLog.errorWithTrace("FileUtils", "<copyFile> IOException e3", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception inStreamCloseException) {
                    NoteLog.errorWithTrace("FileUtils", "<copyFile> InputStream.close Exception: ", inStreamCloseException);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception outStreamCloseException) {
                    NoteLog.errorWithTrace("FileUtils", "<copyFile> OutputStream.close Exception: ", outStreamCloseException);
                }
            }
        }

        return isSuccess;
    }

    /**
     * 如果使用分区存储，保存目标图片到私有目录
     *
     * @return 是否成功
     */
    public boolean copyPicIfScoped(String picPath) {
        // 兼容旧逻辑和本地存储，不需要进行copy图片
        boolean isCopySuccess = true;
        if (ScopedStorageUtils.isUseScopedStorage(context)) {
            // 使用分区存储，则需要进行copy图片
            String copyPicName = EmptyImageSpanEssentialUtils.getFileName(picPath);
            String copyPicPath;
            // Source paths containing com.android.notes go to .acmeNotes under the phone path; all
            // others go to .acmeNotes under the private Pictures path.
            if (picPath.contains("com.android.notes")) {
                // 特殊图片路径
                copyPicPath = getSpecPicFilePath(false) + "/" + copyPicName;
                isCopySuccess = copyFile(picPath, copyPicPath);
            } else {
                // 分区存储图片路径
                copyPicPath = getSpecPicFilePath(true) + "/" + copyPicName;
                isCopySuccess = copyFile(picPath, copyPicPath);
            }
            // copyFile can leave an empty or partial target behind, so it is removed here; the
            // delete result is only logged.
            if (!isCopySuccess) {
                // 删除可能已经生成的copy文件
                boolean isDelFile = deleteFile(copyPicPath);
                NoteLog.debug("FileUtils", "<judgeAndCopyPic> copy pic failed," +
                        " delete result: " + isDelFile);
            }
        } else {
            NoteLog.verboseIfEnabled("FileUtils", "<judgeAndCopyPic> don't use scoped storage," +
                    " don't need to copy.");
        }
        return isCopySuccess;
    }

    /**
     * 如果使用分区存储，保存目标录音到私有目录
     *
     * @return 是否成功
     */
    public boolean copyRecIfScoped(String recPath) {
        // 兼容旧逻辑和本地存储，不需要进行copy录音
        boolean isCopySuccess = true;
        if (ScopedStorageUtils.isUseScopedStorage(context)) {
            // 使用分区存储，则需要进行copy录音
            String copyRecName = EmptyImageSpanEssentialUtils.getFileName(recPath);
            String copyRecPath;
            // Mirrors copyPicIfScoped, using .acmeNotes/record under the phone path for sources
            // containing com.android.notes and under the private Music path otherwise.
            if (recPath.contains("com.android.notes")) {
                // 特殊录音路径
                copyRecPath = getSpecRecFilePath(false) + "/" + copyRecName;
                isCopySuccess = copyFile(recPath, copyRecPath);
            } else {
                // 分区存储录音路径
                copyRecPath = getSpecRecFilePath(true) + "/" + copyRecName;
                isCopySuccess = copyFile(recPath, copyRecPath);
            }
            // Same cleanup as for pictures: any target copyFile may have created is deleted and
            // the outcome logged.
            if (!isCopySuccess) {
                // 删除可能已经生成的copy文件
                boolean isDelFile = deleteFile(copyRecPath);
                NoteLog.debug("FileUtils", "<judgeAndCopyRec> copy pic failed," +
                        " delete result: " + isDelFile);
            }
        } else {
            NoteLog.verboseIfEnabled("FileUtils", "<judgeAndCopyRec> don't use scoped storage," +
                    " don't need to copy.");
        }
        return isCopySuccess;
    }

    public String getTuyaTempFilePath(String filePathName) {
        String filePath;
        // Unlike getNotesPicturePath, this checks only that scoped storage is in use, not that the
        // transfer has finished.
        if (ScopedStorageUtils.isUseScopedStorage(context)) {
            filePath = picturesPath + "/" + filePathName;
        } else {
            filePath = StorageManager2.phonePath + "/" + filePathName;
        }

        File tempDir = new File(filePath);
        // filePathName itself is created as a directory, along with its parents; the mkdirs result
        // is not checked.
        if (!tempDir.exists()) {
            try {
                tempDir.mkdirs();
            } catch (Exception e) {
                NoteLog.errorWithTrace("FileUtils", "---getTuyaTempFilePath Exception !---", e);
            }
        }
        return filePath;
    }

    /**
     * Builds the record folder two levels down, .acmeNotes/record, under the private Music path or
     * the phone path; one mkdirs call creates both levels.
     */
    public String getSpecRecFilePath(boolean useScopedStoragePath) {
        String filePath = useScopedStoragePath ? musicPath : StorageManager2.phonePath;
        filePath += "/.acmeNotes/record";
        File tempDir = new File(filePath);
        try {
            if (!tempDir.exists() && !tempDir.mkdirs()) {
                NoteLog.error("FileUtils", "<getSpecRecFilePath> phonePath mkdirs failed! phonePath: " + filePath);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("FileUtils", "---getSpecRecFilePath Exception !---", e);
        }

        return filePath;
    }

    /**
     * Same steps as getSpecPicFilePath, but rooted at the private Documents path when the flag is
     * true.
     */
    public String getSpecDocFilePath(boolean useScopedStoragePath) {
        String filePath = useScopedStoragePath ? documentsPath : StorageManager2.phonePath;
        filePath += "/.acmeNotes";
        File tempDir = new File(filePath);
        try {
            if (!tempDir.exists() && !tempDir.mkdirs()) {
                NoteLog.error("FileUtils", "<getSpecDocFilePath> phonePath mkdirs failed! phonePath: " + filePath);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("FileUtils", "---getSpecDocFilePath Exception !---", e);
        }

        return filePath;
    }

    /**
     * Starts from a file URI and, on Android N and later, replaces it with a content URI from
     * NotesFileProvider using the application instance; if that call throws, the file URI is
     * returned.
     */
    public static Uri getFileUri(String path) {
        Uri uri = Uri.fromFile(
                new File(path));
        // Android7.0问题所在
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = NotesFileProvider.getUriForFile(NotesApplication.getInstance(),
                        "com.android.notes.fileprovider",
                        new File(path));
            } catch (Exception ex) {
                NoteLog.errorWithTrace("FileUtils", "getFileUri Exception --- ", ex);
            }
        }
        return uri;
    }

    private void registerMediaReceiver() {
        // Returning early here keeps a repeated call from registering the same receiver twice.
        if (observerRegistered) {
            NoteLog.debug("FileUtils", "already register observer");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_EJECT");
        // Media broadcasts carry a file: data URI, so without this scheme the filter would not
        // match them.
        filter.addDataScheme("file");
        context.registerReceiver(mediaReceiver, filter);
        observerRegistered = true;
    }

    /**
     * Always rooted at the phone path, whatever the storage mode: phone path plus /DCIM/Notes,
     * created if missing with the mkdirs result ignored.
     */
    public String getExportPath() {
        String exportPath = getPhonePath() + "/DCIM/Notes";
        File tempDir = new File(exportPath);
        if (!tempDir.exists()) {
            try {
                tempDir.mkdirs();
            } catch (Exception e) {
                NoteLog.errorWithTrace("FileUtils", "---getExportPath Exception !---", e);
            }
        }
        return exportPath;
    }

    /**
     * Sums file lengths recursively through subdirectories; listFiles returns null for a
     * non-directory or a read failure, which adds 0, and an exception returns the total gathered
     * so far.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            }
        } catch (Exception e) {
            NoteLog.error("FileUtils", "<getFolderSize> Exception e: " + e);
        }
        return size;
    }

    /**
     * Divides by 1024 per step and stops at the first unit where the value is below 1024: 1536
     * gives 1.5 and prints "1.50KB", while 500 stays in bytes as "500.0Byte(s)" since the double
     * is concatenated unrounded.
     */
    public static String formatSize(double size) {

        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte(s)";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString rounds the printed decimal digits
            // half-up to two places, not the double's exact binary value.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // The terabyte branch builds the BigDecimal from the double itself, so rounding starts
        // from its exact binary value rather than its printed form.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
     * Reads the system-wide available RAM from ActivityManager.MemoryInfo and formats it with
     * Formatter.formatFileSize, so units and digits follow the application's locale.
     */
    public static String getAvailableMemoryText() {
        ActivityManager am = (ActivityManager) NotesApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return Formatter.formatFileSize(NotesApplication.getInstance(),
                mi.availMem);
    }
}
