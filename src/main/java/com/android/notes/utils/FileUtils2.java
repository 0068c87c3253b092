package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * The notes storage paths under the names the older callers use: each call goes to the single
 * {@link FileUtils} instance (picture, record and temp folders, scoped-storage copies, file
 * provider URIs, free space).
 */
public class FileUtils2 {
    /** Free space, in bytes, below which a picture, drawing or export is refused (20 MB). */
    public static int sizeLimit = 20 * 1024 * 1024;

    private static volatile FileUtils2 instance;

    private final FileUtils fileUtils;
    private final Context appContext;

    private FileUtils2(Context context) {
        appContext = ApplicationUtils.getApplicationContext(context);
        fileUtils = FileUtils.getInstance(appContext);
    }

    public static FileUtils2 getInstance(Context context) {
        if (instance == null) {
            synchronized (FileUtils2.class) {
                if (instance == null) {
                    instance = new FileUtils2(context);
                }
            }
        }
        return instance;
    }

    public static long getAvailableSize(String path) {
        return FileUtils.getAvailableSize(path);
    }

    /** Free RAM, formatted for display. */
    public static String getAvailableMemoryText() {
        return FileUtils.getAvailableMemorySize();
    }

    public static Uri getFileUri(String filePath) {
        return FileUtils.getFileUri(filePath);
    }

    /** The text before its first emoji, or null when it holds none. */
    public static String substringBeforeEmoji(String text) {
        return FileUtils.truncateAtEmoji(text);
    }

    public String getPhonePath() {
        return fileUtils.getPhonePath();
    }

    /** The storage root: the app's external files folder when scoped, else the phone storage. */
    public String getRootPath(boolean scoped) {
        if (scoped) {
            File dir = appContext.getExternalFilesDir(null);
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return fileUtils.getPhonePath();
    }

    public String getRootPath() {
        return getRootPath(false);
    }

    public String getPicturePath(String dirName) {
        return fileUtils.getNotesPicturePath2(dirName);
    }

    public String getNotesPicturePath(String dirName) {
        return fileUtils.getNotesPicturePath2(dirName);
    }

    public String getFolderPath(String dirName) {
        return fileUtils.getNotesPicturePath2(dirName);
    }

    public String getNotesRecordPath(String dirName) {
        return fileUtils.getNotesRecordPath(dirName);
    }

    public String getRecordDirPath(boolean withExternal) {
        return fileUtils.getSpecRecFilePath(withExternal);
    }

    public String getSpecPicFilePath(boolean withExternal) {
        return fileUtils.getSpecPicFilePath(withExternal);
    }

    public String getSpecRecFilePath(boolean withExternal) {
        return fileUtils.getSpecRecFilePath(withExternal);
    }

    public String getTuyaTempFilePath(String dirName) {
        return fileUtils.getTuyaTempFilePath(dirName);
    }

    public String getExportPath() {
        return fileUtils.getExportPath();
    }

    /** A new picture file name ("IMG_<date>_<time>"). */
    public String generatePhotoName(Context context) {
        return FileUtils.createImageFileName(context);
    }

    public String generateFileName(Context context) {
        return FileUtils.createImageFileName(context);
    }

    public boolean copyFile(String oldPath, String newPath) {
        return fileUtils.copyFile(oldPath, newPath);
    }

    public boolean copyFileChecked(File source, File destination) {
        return FileUtils.copyFileByChannel(source, destination);
    }

    /**
     * With scoped storage a picture is copied into the other hidden notes folder too, as
     * StorageManager2.copyPicIfScoped does (one in the app's folder to the phone's, any other to
     * the app's): a saved picture row is marked scoped only when both copies exist. Without scoped
     * storage nothing is copied.
     */
    public boolean copyPicIfScoped(String filePath) {
        return !ScopedStorageUtils.isUseScopedStorage(appContext)
                || copyInto(filePath, getSpecPicFilePath(!filePath.contains("com.android.notes")));
    }

    /** As copyPicIfScoped, into the record folders. */
    public boolean copyRecIfScoped(String filePath) {
        return !ScopedStorageUtils.isUseScopedStorage(appContext)
                || copyInto(filePath, getSpecRecFilePath(!filePath.contains("com.android.notes")));
    }

    private boolean copyInto(String filePath, String folder) {
        return copyFile(filePath, folder + "/" + new File(filePath).getName());
    }

    public boolean deleteFile(String fileName) {
        return fileUtils.deleteFile(fileName);
    }

    /** Appends the text to the file and returns the file. */
    public File writeToPhone(File target, String message) {
        return fileUtils.writeTextToFile(target, message);
    }

    public Uri createPhotoFileProviderUri(Activity activity, Intent intent, File photoFile, int flag) {
        return fileUtils.createPhotoUri(activity, intent, photoFile, flag);
    }
}
