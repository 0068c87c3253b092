/*
 * Bound Android service base that pulls files from a remote sender over Binder, stores them in the
 * app's private iTrans folders, checks each copy against its checksum, and hands the results to a
 * subclass to restore. onBind returns a RestoreBinder, whose notifyStartRestore checks the caller
 * and calls onInitModule. It then collects file lists from the TransCallback, copies or pipes each
 * file, and reports verification counts. Next it calls onRestoreFiles, and that method's
 * RestoreCallback sends the final result. The sender sees onStartResult first, then
 * onVerifyResult, then onFinishRestore, unless an early failure ends the call after onStartResult
 * or after onFinishRestore.
 */
package com.garvario.sdk;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsTransService extends Service {
    private static final String TAG = "AbsTransService";

    /**
     * Returning false makes notifyStartRestore report -1 to the sender and stop before any file
     * list is requested.
     */
    protected abstract boolean onInitModule(Context ctx);

    /**
     * The success list holds verified copies, plus the original path of any directory entry. The
     * fail list holds copies whose hash did not match. onFinished must be called with the number
     * of files restored, because that count decides the final result sent to the sender.
     */
    protected abstract void onRestoreFiles(Context ctx, List<File> verifySuccessFileList, List<File> verifyFailFileList, RestoreCallback onFinished);

    /**
     * Returning 1 picks a direct file copy, but only when storage permission is held. Any other
     * value sends the file through a pipe fed by the sender's requestRead.
     */
    protected int readMethod(int type, File saveDir, String fileName) {
        return 1;
    }

    /**
     * The returned name is resolved inside saveDir. With the default, two source paths that share
     * a base name and type map to the same destination, so the later one overwrites the earlier
     * one.
     */
    protected String renameFile(int type, File saveDir, String fileName) {
        return fileName;
    }

    /**
     * On Android 11 and later, all-files access counts. Otherwise, or when that access is missing,
     * a granted READ_EXTERNAL_STORAGE is enough.
     */
    private static boolean hasStoragePermission(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            result = Environment.isExternalStorageManager();
        }
        if (!result) {
            result = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        Log.d(TAG, "hasStoragePermission: " + result);
        return result;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: " + intent);
        return new RestoreBinder(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: " + intent);
        return super.onUnbind(intent);
    }

    /**
     * The count is compared with the number of distinct paths received, so a smaller count makes
     * the restore report failure.
     */
    public interface RestoreCallback {
        void onFilesRestored(int count);
    }

    private class RestoreBinder extends ITransService.Stub {
        final Intent intent;

        RestoreBinder(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void notifyStartRestore(TransCallback callback) throws RemoteException {
            Log.d(TAG, "notifyStartRestore called, intent: " + intent);
            Context context = AbsTransService.this.getApplicationContext();
            // The caller check comes before onInitModule, so a rejected caller never triggers
            // module setup.
            if (!CallerVerifier.verify(context)) {
                Log.e(TAG, "calling pkg invalid");
                callback.onStartResult(new Result(-1, "calling pkg invalid"));
                return;
            }

            boolean initialized = onInitModule(context);
            if (!initialized) {
                Log.e(TAG, "init module failed");
                callback.onStartResult(new Result(-1, "init module failed"));
                return;
            }

            // Success is reported before any file is gathered, so a later failure arrives through
            // onFinishRestore instead.
            callback.onStartResult(new Result(1, "success"));

            final Map<String, FileInfo> fileInfoMap = new HashMap<>();
            // The sender is asked for batches until it returns null or an empty list. Entries are
            // keyed by path, so a path repeated across batches is counted once and its last
            // FileInfo wins.
            do {
                List<FileInfo> fileList = callback.getFiles();
                if (fileList == null || fileList.isEmpty()) {
                    break;
                }
                for (FileInfo f : fileList) {
                    fileInfoMap.put(f.path, f);
                }
            } while (true);
            Log.d(TAG, "onGetFiles fileInfoMap.size: " + fileInfoMap.size());
            if (fileInfoMap.isEmpty()) {
                // callback result
                Log.e(TAG, "No files to be restored");
                callback.onFinishRestore(new Result(-1, "No files to be restored"));
                return;
            }

            // 保存校验成功的文件
            List<File> verifySuccessFileList = new ArrayList<>();
            // 保存校验失败的文件
            List<File> verifyFailFileList = new ArrayList<>();

            // mkdirs results are not checked, so a failure here shows up later as failed copies or
            // failed verification.
            File saveDir = new File(AbsTransService.this.getFilesDir(), "/iTrans");
            File attachmentDir = new File(AbsTransService.this.getFilesDir(), "/iTrans/attachment");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            if (!attachmentDir.exists()) {
                attachmentDir.mkdirs();
            }
            boolean readFromProvider = hasStoragePermission(AbsTransService.this);
            for (Map.Entry<String, FileInfo> entry : fileInfoMap.entrySet()) {
                File file = new File(entry.getKey());
                // Entries whose type equals 2820 go to attachmentDir, and all others go to
                // saveDir. The chosen folder is also passed to renameFile and readMethod.
                File rootDir = entry.getValue().type == 2820 ? attachmentDir : saveDir;
                String newFileName = renameFile(entry.getValue().type, rootDir, file.getName());
                File newFile = new File(rootDir, newFileName);
                // a file read through the pipe is deleted only once its copy is verified
                boolean piped = false;
                try {
                    // Paths that are not regular files, such as directories or missing paths, skip
                    // copying entirely. They are judged only by the checks after this block.
                    if (file.isFile()) {
                        // In the direct branch, the source is deleted right after the copy, before
                        // its hash is checked.
                        if (readFromProvider && readMethod(entry.getValue().type, rootDir, file.getName()) == 1) {
                            try {
                                if (!newFile.exists()) {
                                    newFile.createNewFile();
                                }
                                FileUtils2.copy(file, newFile);
                                FileUtils2.delete(file);
                            } catch (Exception e) {
                                Log.e(TAG, "copy or delete exception..." + e);
                            }
                        } else {
                            piped = true;
                            ParcelFileDescriptor parcelFileDescriptor = null;
                            ParcelFileDescriptor writeDescriptor = null;
                            FileDescriptor fileDescriptor;
                            InputStream inputStream = null;
                            OutputStream outputStream = null;
                            try {
                                // createPipe returns the read end at index 0 and the write end at
                                // index 1. The sender gets the write end, and this thread reads
                                // from the read end.
                                ParcelFileDescriptor[] parcelFileDescriptors = ParcelFileDescriptor.createPipe();
                                parcelFileDescriptor = parcelFileDescriptors[0];
                                fileDescriptor = parcelFileDescriptors[0].getFileDescriptor();
                                ParcelFileDescriptor finalParcelFileDescriptor = parcelFileDescriptors[1];
                                writeDescriptor = finalParcelFileDescriptor;

                                // the sender writes the file into the pipe on its own thread while this one reads it
                                new Thread(() -> {
                                    Log.d(TAG, "request read begin " + file);
                                    try {
                                        callback.requestRead(file.getAbsolutePath(), finalParcelFileDescriptor);
                                    } catch (Exception e) {
                                        Log.e(TAG, "read or delete exception..." + e);
                                    } finally {
                                        // Closing the write end in the worker thread gives the
                                        // reader end-of-file. Without it, the read loop below
                                        // would block even when requestRead throws.
                                        IoUtils.close(finalParcelFileDescriptor);
                                    }
                                    Log.d(TAG, "request read end " + file);
                                }).start();

                                inputStream = new FileInputStream(fileDescriptor);
                                outputStream = Files.newOutputStream(newFile.toPath());
                                byte[] buffer = new byte[1024];
                                int bytesRead;
                                Log.d(TAG, "start read " + file);
                                // read returns -1 at end of stream, and the loop stops there.
                                while ((bytesRead = inputStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                                Log.d(TAG, "end read " + file);
                                outputStream.flush();
                            } catch (Exception e) {
                                Log.e(TAG, "read " + file + " exception", e);
                            } finally {
                                // All four handles are closed whether or not the copy succeeded,
                                // so a failed transfer leaves a partial or empty newFile for the
                                // hash check.
                                IoUtils.close(parcelFileDescriptor);
                                IoUtils.close(writeDescriptor);
                                IoUtils.close(inputStream);
                                IoUtils.close(outputStream);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "copy or delete exception..." + e);
                }
                // The copy passes only when the sender supplied a non-empty checksum equal to this
                // hash. Files sent without a checksum therefore land in the fail list.
                String newHash = FileUtils2.computeHash(newFile);
                if (!TextUtils.isEmpty(entry.getValue().checksum) && entry.getValue().checksum.equals(newHash)) {
                    verifySuccessFileList.add(newFile);
                    if (piped) {
                        FileUtils2.delete(file);
                    }
                } else if (file.isDirectory()) {
                    verifySuccessFileList.add(file);
                } else {
                    Log.e(TAG, "verify failed: " + newFile);
                    verifyFailFileList.add(newFile);
                }
            }
            Log.d(TAG, "verifySuccessFileList: " + verifySuccessFileList.size() + ", verifyFailFileList: " + verifyFailFileList.size());
            // callback result
            callback.onVerifyResult(verifySuccessFileList.size(), verifyFailFileList.size());
            onRestoreFiles(context, verifySuccessFileList, verifyFailFileList, restoredCount -> {
                try {
                    // For example, with 5 paths received, 4 verified and all 4 restored, the count
                    // is 4 and not 5, so the sender gets -1 with the totals. Directory entries
                    // count toward both sides.
                    if (restoredCount == fileInfoMap.size()) {
                        // callback result
                        callback.onFinishRestore(new Result(1, "success"));
                    } else {
                        // callback result
                        callback.onFinishRestore(new Result(-1, "totalCnt: " + fileInfoMap.size() + ", successCnt: " + restoredCount + ", verifiedFailCnt: " + verifyFailFileList.size()));
                    }
                } catch (Exception e) {
                    // A failure to deliver the result is only logged, because the callback may run
                    // after the sender has gone away.
                    Log.e(TAG, "call onFinishRestore failed, exception: " + e);
                }
            });
        }
    }
}
