/*
 * Moves a set of files through a zip byte stream in either direction. On the receiving side,
 * prepareWrite creates a pipe and writeFiles pushes incoming bytes into its write end. The first
 * write starts a worker thread that unzips the pipe's read end into picture, record or app-files
 * locations and records the extracted paths in mFiles. A main-looper handler cancels the transfer
 * if five seconds pass with no write. writeFinish waits on this object's monitor until the worker
 * is done, then rethrows any error it hit. On the sending side, prepareRead and repeated readFiles
 * calls pack the listed files as STORED entries into an in-memory buffer through
 * ChunkedZipOutputStream, hand out one chunk per call, and carry any overflow to the next call.
 */
package com.android.notes.easyshare.io;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.android.notes.NotesApplication;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.StaticUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

public class ZipStreamHandler {

    private static final String TAG = "ZipStreamHandler";
    private static final int BUFFER_SIZE = 1024 * 4;
    /**
     * Target size in bytes of the zip data built per readFiles call; also the size of the buffer
     * used when extracting.
     */
    private static final int CHUNK_SIZE = 1024 * 40;
    /**
     * Milliseconds without a writeFiles call before the handler cancels the transfer and reports
     * it.
     */
    private static final int WRITE_TIME_OUT = 5 * 1000;
    private static final int MSG_WRITE_TIME_OUT = 1;

    private BufferedInputStream bufferedFileInput = null;
    /**
     * Holds the checksum of the file being packed; its value is stored on the entry just before
     * closeEntry.
     */
    private CRC32 crc32 = new CRC32();
    private ZipEntry mEntry = null;

    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private List<String> mFiles;
    /**
     * Read-side cursor: the file being packed, whether its entry header still has to be written,
     * the index in mFiles of the next path, and whether every file is done so the zip stream must
     * be finished.
     */
    File currentFile = null;
    boolean isNewFile = true;
    boolean more = true;
    boolean endDeflater = false;
    int filePos = 0;
    private ChunkedZipOutputStream mZipOutPutStream;
    private byte[] mBufferBytes;
    /**
     * Zip bytes left over from the last readFiles call because they did not fit the caller's
     * array; they are sent first on the next call.
     */
    private byte[] mExtraBufferBytes;
    private ByteArrayOutputStreamWithoutCopy mByteArrayStream;
    private int mOffset = 0;
    private UnzipStreamThread mUnzipStreamThread;
    /**
     * Volatile because writeFiles reads it without the monitor; true from the worker's start until
     * its finally block.
     */
    private volatile boolean mUnZipThreadStarted = false;
    /**
     * Set by cancel and checked before each entry and each chunk read during extraction; cleared
     * when the worker exits and by prepareWrite.
     */
    private boolean mCancel = false;
    /**
     * First extraction failure; writeFiles rethrows it on every call, and writeFinish rethrows it
     * once and clears it.
     */
    private Exception mWriteException = null;

    /**
     * Counters sent in the timeout report: bytes written to the pipe, bytes extracted, and the
     * pipe's available() at the start of the last file entry.
     */
    private long mTotalReceiveLength = 0;
    private long mAvailableReceiveLength = 0;
    private long mTotalDecompressLength = 0;

    private String mLastDepressFilePath;

    /**
     * Extraction worker. It holds the outer object's monitor for its whole run, so the wait in
     * writeFinish cannot return before this thread's final notifyAll, and cancel closes the pipe
     * before it asks for the monitor.
     */
    class UnzipStreamThread extends Thread {
        @Override
        public void run() {
            NoteLog.debug(TAG, "UnzipStreamThread start");
            synchronized (ZipStreamHandler.this) {
                NoteLog.debug(TAG, "doInBackground " + " mCancel:" + mCancel);
                try {
                    // An interrupt during this pause is only logged, and extraction goes on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    NoteLog.errorWithTrace(TAG, "UnzipStreamThread sleep", e);
                }
                ZipInputStreamWithoutCRC in = new ZipInputStreamWithoutCRC(
                        mInputStream);
                FileUtils2 fileUtils2 = FileUtils2
                        .getInstance(NotesApplication.getInstance());
                boolean useScopedStorage = ScopedStorageUtils
                        .isUseScopedStorage(NotesApplication.getInstance());
                NoteLog.debug(TAG, "<UnzipStreamThread> isUseScopedStorage: "
                        + useScopedStorage);
                try {
                    ZipEntry zipEntry = in.getNextEntry();
                    while (zipEntry != null && !mCancel) {
                        ZipEntry entry = zipEntry;
                        String nameForInputStream = entry.getName();
                        OutputStream out = null;
                        NoteLog.debug(TAG, "DeCompress file: " + entry.getName());
                        // Directory entries are created at their literal path; file entries are
                        // moved to one of the targets below.
                        File insideFile = new File(nameForInputStream);

                        // 如果zip文件中是目录
                        if (entry.isDirectory()) {
                            if (!insideFile.exists()) {
                                insideFile.mkdirs();
                            }
                        } else {
                            // 如果是文件,记录解压文件路径
                            String mFileName = insideFile.getName();
                            // Record paths are tested first because they also contain .vivoNotes;
                            // only the file name is kept, e.g. an entry under .vivoNotes/record
                            // named a.amr becomes recPath plus /a.amr.
                            if (nameForInputStream.contains("/.vivoNotes/record")) {
                                String recPath = useScopedStorage ? fileUtils2
                                        .getSpecRecFilePath(true)
                                        : fileUtils2.getSpecRecFilePath(false);
                                insideFile = new File(recPath + File.separator
                                        + mFileName);
                            } else if (nameForInputStream
                                    .contains(".vivoNotes")) {

                                String picPath = useScopedStorage ? fileUtils2
                                        .getSpecPicFilePath(true)
                                        : fileUtils2.getSpecPicFilePath(false);

                                insideFile = new File(picPath + File.separator
                                        + mFileName);

                            } else if (mFileName.startsWith("easy_transfer")) {
                                insideFile = new File(NotesApplication.getInstance().
                                        getFilesDir().getPath() + File.separator + mFileName);
                            } else {
                                NoteLog.debug(TAG, "skip entry: " + nameForInputStream);
                                // Skipped entries are never written; getNextEntry moves past the
                                // rest of their data.
                                zipEntry = in.getNextEntry();
                                continue;
                            }


                            try {
                                // Set before writing, so a failure report names the file being
                                // extracted.
                                mLastDepressFilePath = insideFile.getAbsolutePath();
                                if (!insideFile.exists()) {
                                    // 判断所在目录是否存在
                                    File parentFile = insideFile
                                            .getParentFile();

                                    if (parentFile != null
                                            && !parentFile.exists()) {
                                        parentFile.mkdirs();
                                    }

                                    insideFile.createNewFile();
                                }

                                // An existing file with this name is truncated and overwritten.
                                out = new BufferedOutputStream(
                                        new FileOutputStream(insideFile));
                                byte[] buffer = new byte[CHUNK_SIZE];
                                // Used only for logging and the timeout report.
                                mAvailableReceiveLength = in.available();
                                NoteLog.debug(TAG,
                                        "input buffer available:" + mAvailableReceiveLength);

                                int len = 0;
                                // Stops at the end of the entry (-1) or on cancel; a cancelled
                                // file is left partly written.
                                while (!mCancel && (len = in.read(buffer)) != -1) {
                                    mTotalDecompressLength = mTotalDecompressLength + len;
                                    out.write(buffer, 0, len);

                                }
                            } catch (Exception e) {
                                NoteLog.errorWithTrace(TAG, "UnzipStreamThread exception", e);
                                // Handed to the sending side, which sees it on the next writeFiles
                                // call or in writeFinish.
                                mWriteException = e;
                                // 解压出错后不再处理后续条目
                                break;
                            } finally {
                                // Runs on success, failure and cancel. The file is listed in
                                // mFiles whenever it exists, even if partial, and record or
                                // picture paths go to the FileUtils2 copy helpers, with record
                                // tested before the broader .vivoNotes match.
                                if (out != null) {
                                    out.close();
                                }
                                if (insideFile.exists()) {
                                    mFiles.add(insideFile.getAbsolutePath());
                                }

                                if (mLastDepressFilePath.contains("/.vivoNotes/record")) {
                                    FileUtils2.getInstance(NotesApplication.getInstance())
                                            .copyRecIfScoped(mLastDepressFilePath);
                                } else if (mLastDepressFilePath.contains(".vivoNotes")) {
                                    FileUtils2.getInstance(NotesApplication.getInstance())
                                            .copyPicIfScoped(mLastDepressFilePath);
                                }

                            }
                        }

                        zipEntry = in.getNextEntry();
                    }

                } catch (IOException e) {
                    // Covers IOException from getNextEntry or from closing an output file;
                    // extraction ends, and the error is stored for the sender and reported with
                    // the last file path.
                    e.printStackTrace();
                    NoteLog.error(TAG, "run: unzip mutifiles fail");
                    mWriteException = e;
                    FfpmReporter.reportEvent("10065_12", 2, 1,
                            "10065_12_3", 1, "decompress exception:" +
                                    e.getMessage() + "mLastDepressFilePath:" + mLastDepressFilePath);
                } finally {
                    StaticUtils.closeQuietly(in);
                    // The flag is cleared before notifyAll, so writeFinish's loop sees false when
                    // it wakes; the pending timeout is removed so it cannot cancel a transfer that
                    // has already ended.
                    mUnZipThreadStarted = false;
                    ZipStreamHandler.this.notifyAll();
                    mCancel = false;
                    mHandler.removeMessages(MSG_WRITE_TIME_OUT);
                }
                NoteLog.debug(TAG, "deCompress end");

            }
        }
    }

    private void reportException() {
        // Sends the transfer counters and the last file path as one diagnostic event; it is called
        // only from the timeout handler.
        String reportMsg = "reportException mTotalReceiveLength:" + mTotalReceiveLength +
                " mTotalDecompressLength:" + mTotalDecompressLength +
                " mAvailableReceiveLength:" + mAvailableReceiveLength +
                " mLastDepressFilePath:" + mLastDepressFilePath;
        NoteLog.debug(TAG, reportMsg);
        FfpmReporter.reportEvent("10065_12", 2, 1,
                "10065_12_3", 1, reportMsg);
    }

    public void cancel() {
        // The flag is set first so the worker stops at its next check. Both pipe ends are closed
        // before the monitor is requested, because the running worker holds it until it exits.
        mCancel = true;
        StaticUtils.closeQuietly(mInputStream);
        StaticUtils.closeQuietly(mOutputStream);
        synchronized (this) {
            if (mUnZipThreadStarted) {
                if (mUnzipStreamThread != null) {
                    mUnzipStreamThread.interrupt();
                }
            }
        }
    }

    /**
     * 初始化
     *
     * @throws Exception
     */
    @SuppressWarnings("resource")
    public void prepareWrite() throws Exception {
        // Must run before writeFiles. It builds a fresh pipe, resets the counters and the stored
        // error, reuses or creates mFiles, and makes a new worker that is not yet started; the old
        // pipe streams are closed before they are replaced.
        ParcelFileDescriptor[] pdf = ParcelFileDescriptor.createPipe();
        mTotalDecompressLength = 0;
        mTotalReceiveLength = 0;
        mLastDepressFilePath = null;
        mCancel = false;
        if (mFiles != null) {
            mFiles.clear();
        } else {
            mFiles = new LinkedList<String>();
        }

        mWriteException = null;

        StaticUtils.closeQuietly(mInputStream);
        StaticUtils.closeQuietly(mOutputStream);
        // Index 0 is the read end consumed by the worker; index 1 is the write end fed by
        // writeFiles.
        mInputStream = new ParcelFileDescriptor.AutoCloseInputStream(pdf[0]);
        mOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pdf[1]);
        mUnzipStreamThread = new UnzipStreamThread();

    }

    /**
     * 写入文件输出流
     *
     * @param buffer 数据
     * @param start 开始位置
     * @param len 数据长度
     * @throws Exception
     */

    public void writeFiles(byte[] buffer, int start, int len) throws Exception {
        // Once extraction has failed, every write fails with that error until writeFinish or
        // prepareWrite clears it.
        if (mWriteException != null) {
            NoteLog.debug(TAG, "writeFiles mWriteException:" + mWriteException);
            throw mWriteException;
        } else {
            NoteLog.debug(TAG, "writeFiles len:" + len);
            mTotalReceiveLength += len;
            // Flushing pushes the bytes into the pipe; a write can block while the pipe is full
            // until the worker reads.
            mOutputStream.write(buffer, start, len);
            mOutputStream.flush();

            // The worker starts on the first write after prepareWrite, once data is already in the
            // pipe.
            if (!mUnZipThreadStarted && mUnzipStreamThread != null && !mUnzipStreamThread.isAlive()) {
                mUnZipThreadStarted = true;
                mUnzipStreamThread.start();
            }


            // Each write restarts the 5 second timer; if no further write arrives, the handler
            // cancels and reports.
            mHandler.removeMessages(MSG_WRITE_TIME_OUT);
            mHandler.sendEmptyMessageDelayed(MSG_WRITE_TIME_OUT, WRITE_TIME_OUT);
        }


    }

    /**
     * 接收数据完成之后的操作
     */
    public synchronized void writeFinish() throws Exception {
        // Waits until the worker's finally block clears the flag and notifies; if no write ever
        // started the worker, this returns at once, and an interrupt is only logged before waiting
        // again.
        while (mUnZipThreadStarted) {
            try {
                wait();
            } catch (InterruptedException e) {
                NoteLog.errorWithTrace(TAG, "writeFinish", e);
            }
        }
        StaticUtils.closeQuietly(mInputStream);
        StaticUtils.closeQuietly(mOutputStream);
        // The error is cleared before it is thrown, so it is reported only once.
        Exception writeException = mWriteException;
        mWriteException = null;
        NoteLog.debug(TAG, "writeFinish");
        if (writeException != null) {
            throw writeException;
        }
    }

    public void readFinish() {
        // Closes the current file input and the zip and buffer streams used by readFiles.
        StaticUtils.closeQuietly(bufferedFileInput);
        StaticUtils.closeQuietly(mZipOutPutStream);
        StaticUtils.closeQuietly(mByteArrayStream);
    }

    /**
     * 初始化
     *
     * @param files 备份文件
     */
    public void prepareRead(List<String> files) {
        // Zip output builds up in mByteArrayStream. The caller's list becomes mFiles itself, and
        // the cursor restarts at its first path.
        mByteArrayStream = new ByteArrayOutputStreamWithoutCopy(CHUNK_SIZE);
        mZipOutPutStream = new ChunkedZipOutputStream(mByteArrayStream);
        mBufferBytes = new byte[4096];
        mFiles = files;
        NoteLog.debug(TAG, "prepareRead files:");
        for (String item : mFiles) {
            NoteLog.debug(TAG, "file:" + item);
        }
        currentFile = null;
        isNewFile = true;
        more = true;
        filePos = 0;
        endDeflater = false;
    }


    /**
     * 读取本地数据到分块器输出流
     *
     * @param b
     * @return 读取数据的长度
     * @throws Exception
     */
    public int readFiles(byte[] b) throws Exception {

        // Zip bytes are produced until the buffer holds at least CHUNK_SIZE or the files run out.
        // Up to b.length of them are copied out and the rest is kept. The method returns -1 for an
        // empty list, or when every file is done and nothing is buffered.
        mByteArrayStream.reset();
        if (mFiles == null || mFiles.size() == 0) {
            return -1;
        }
        // Leftover bytes go first so the zip stream keeps its order.
        if (mExtraBufferBytes != null && mExtraBufferBytes.length > 0) {
            mByteArrayStream.write(mExtraBufferBytes);
            mExtraBufferBytes = null;
        }

        while (mByteArrayStream.size() < CHUNK_SIZE) {

            // Set after the last entry closes: the zip is finished and the loop ends. On the next
            // call currentFile is null and filePos is at the end, so it returns -1 unless leftover
            // bytes remain.
            if (endDeflater) {
                currentFile = null;
                mZipOutPutStream.finish();
                mZipOutPutStream.endDeflater();

                mZipOutPutStream.flush();
                endDeflater = false;
                break;
            }

            // No current file, or it was deleted: take the next path. If a file disappears while
            // it is being read (isNewFile false), this chunk ends early.
            if (currentFile == null || !currentFile.exists()) {
                if (isNewFile) {
                    isNewFile = true;
                    // A path that does not exist is replaced on the next pass of the loop, so
                    // missing files are skipped.
                    if (filePos < mFiles.size()) {
                        currentFile = new File(mFiles.get(filePos++));

                    } else {
                        NoteLog.debug(TAG,
                                "readFiles: end of file list 1");
                        more = false;
                        if (mByteArrayStream.size() == 0) {
                            return -1;
                        }
                        break;
                    }

                } else {

                    break;
                }
            }

            if (currentFile != null
                    && currentFile.exists()) {

                // Each file becomes a STORED entry named by its absolute path, with size and
                // compressed size both set to the file length, e.g. 5000 for a 5000 byte file, and
                // with the decimal digits of its last-modified millis as extra data. The CRC
                // starts at 0 and is filled in before closeEntry.
                if (isNewFile) {
                    mOffset = 0;
                    String fileName = currentFile.getAbsolutePath();
                    NoteLog.debug(TAG, "file:" + currentFile.getName() + " start read");
                    mEntry = new ZipEntry(fileName);
                    long fileLength = currentFile.length();
                    mEntry.setCompressedSize(fileLength);
                    mEntry.setSize(fileLength);
                    mEntry.setCrc(0);
                    long modifyTime = currentFile.lastModified();
                    mEntry.setExtra(Long.toString(modifyTime).getBytes(
                            "UTF-8"));
                    crc32.reset();
                    mEntry.setMethod(ZipEntry.STORED);

                    mZipOutPutStream.putNextEntry(mEntry);
                    bufferedFileInput = new BufferedInputStream(
                            new FileInputStream(currentFile));
                    isNewFile = false;

                }

                // Reads at most 4096 bytes each pass; the outer loop repeats until the chunk
                // target is reached.
                int length = bufferedFileInput
                        .read(mBufferBytes);
                // End of file: close the input, store the real CRC, close the entry, then either
                // move to the next path or mark the zip to be finished on the next pass.
                if (length == -1) {

                    isNewFile = true;
                    StaticUtils.closeQuietly(bufferedFileInput);

                    mEntry.setCrc(crc32.getValue());

                    mZipOutPutStream.closeEntry();// 结束Entry的写入
                    NoteLog.debug(TAG, "file:" + currentFile.getName() + " have read");
                    if (filePos < mFiles.size()) {
                        currentFile = new File(mFiles.get(filePos++));
                        more = true;
                        continue;
                    }
                    more = false;
                    endDeflater = true;
                    continue;
                }

                // The CRC is updated with exactly the bytes written to the entry, so it matches
                // the entry's data.
                crc32.update(mBufferBytes, 0, length);
                mZipOutPutStream.write(mBufferBytes, 0, length);

            }


        }

        // Pushes any pending zip output into mByteArrayStream before it is copied.
        mZipOutPutStream.flush();
        byte[] readByte = mByteArrayStream.toByteArray();

        mByteArrayStream.reset();

        // Example: with 41000 bytes buffered and a 40960 byte array, 40960 bytes are returned and
        // 40 are kept in mExtraBufferBytes.
        int ll = Math.min(readByte.length, b.length);
        int readLength = ll;
        System.arraycopy(readByte, 0, b, 0, ll);
        if (ll < readByte.length) {

            mExtraBufferBytes = new byte[readByte.length - ll];
            System.arraycopy(readByte, ll, mExtraBufferBytes, 0,
                    readByte.length - ll);

        }

        return readLength;
    }

    /**
     * Runs on the main thread: a write timeout cancels the transfer and then reports the counters.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_WRITE_TIME_OUT:
                    cancel();
                    reportException();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
