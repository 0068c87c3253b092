/*
 * Builds JPEG file names from a timestamp prefix plus a counter, maps names to paths under a
 * cameraScan folder in the app's files directory, writes bitmaps there and deletes files.
 * refreshFileName must run before nextFileName so that the prefix is set. It also starts a
 * background sweep on the RxJava io scheduler. The sweep deletes each file in the folder whose
 * name lacks the current prefix, so files from earlier sessions are removed while the current
 * session's files stay.
 */
package com.vivo.camerascan.utils;

import android.graphics.Bitmap;

import com.android.notes.utils.ApplicationHolder;
import com.android.notes.utils.NoteLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names, saves and deletes the pictures of the camera scan directory.
 */
public class CameraScanFiles {
    private static final String TAG = "n";
    private static String fileNamePrefix;
    /**
     * Shared across sessions and not reset on refresh, so numbers keep rising after a new prefix;
     * incrementAndGet gives each caller a distinct number even across threads.
     */
    private static AtomicInteger counter = new AtomicInteger(0);

    public static void refreshFileName() {
        // Second-resolution timestamp with a fixed US locale so the digits stay ASCII, giving a
        // prefix of the form IMG_yyyyMMdd_HHmmss.
        fileNamePrefix = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date(System.currentTimeMillis()));
        // Runs after the prefix is set, because the sweep's filter keeps only names that start
        // with the new prefix.
        cleanCameraScanFiles();
    }

    public static String resolvePath(String path) {
        String scanRootPath = ApplicationHolder.getAppContext(null).getFilesDir().getAbsolutePath()
                + File.separator + "cameraScan";

        // Paths already under the root pass through unchanged, other non-null values are treated
        // as names relative to the root, and null yields the root itself.
        if (path != null && path.startsWith(scanRootPath)) {
            return path;
        }

        if (path != null) {
            return scanRootPath + File.separator + path;
        }

        return scanRootPath;
    }

    /**
     * delete old files which from different snapshot
     */
    public static void cleanCameraScanFiles() {
        io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<File>) subscriber -> {
            if (!subscriber.isDisposed()) {
                // if parent file not exitst, then create and return directly
                File path = new File(resolvePath(null));
                // A missing folder is created and the stream neither emits nor completes, since
                // there is nothing to delete.
                if (!path.exists()) {
                    path.mkdir();
                } else {
                    // list old scan files
                    FileFilter fileFilter = new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            // Reads the static prefix when the listing runs, not when the filter
                            // is built.
                            return !file.getName().startsWith(fileNamePrefix);
                        }
                    };
                    File[] files = path.listFiles(fileFilter);
                    if (files != null) {
                        for (File file : files) {
                            subscriber.onNext(file);
                        }
                    }
                    subscriber.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((io.reactivex.functions.Consumer<File>) file -> {
            deleteFile(file);
        });
    }

    private static void deleteFile(File file) throws Exception {
        file.delete();
    }

    public static String nextFileName() {
        // With prefix IMG_x and the counter at 2, this returns IMG_x3.jpg.
        return fileNamePrefix + counter.incrementAndGet() + ".jpg";
    }

    public static void deletePicture(String fileName) {
        File file = new File(resolvePath(fileName));
        file.delete();
    }

    public static String savePicture(String fileName, Bitmap bitmap) {
        String path = null;
        NoteLog.debug(TAG, "savePictureWork start");

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Names without cameraScan are resolved under the scan root; a name that contains it
            // is used as given.
            if (!fileName.contains("cameraScan")) {
                fileName = resolvePath(fileName);
            }
            File file = new File(fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // path stays null when the bitmap is null or recycled, or when opening or writing
                // the file throws, so a null result means nothing was saved.
                path = file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        NoteLog.debug(TAG, "savePictureWork path:" + path);
        return path;
    }
}
