/*
 * Works out where the notes app keeps its files, names new attachment files, and copies, moves,
 * deletes, sizes and types files on disk. getInstance builds one shared object whose constructor
 * picks the internal-storage volume as phonePath, fills the static per-type folder paths from the
 * app's external files directories, and registers a media receiver. On an eject broadcast that
 * receiver drops the instance, so the next getInstance re-reads the volumes. Most path getters
 * pick the scoped folder or phonePath through useScopedStorage and create the folder on demand,
 * logging instead of throwing. The static name builders share one synchronized timestamp
 * generator, whose last time and counter persist between calls.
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
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.android.notes.NotesBaseApplication;
import com.android.notes.NotesFileProvider;
import com.android.notes.R;
import com.android.notes.common.StorageManagerWrapper;

import attachment.AttachmentNameGenerator;
import audio.AudioPathUtils;
import guid.FileGuidUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instance methods read appContext and the static paths the constructor fills, so they are reached
 * through getInstance; the constructor is private.
 */
public final class FileUtils {
    /**
     * Evaluated once per instance: true only when Build.TYPE is exactly "eng".
     */
    public final Boolean isEngBuild = "eng".equals(Build.TYPE);

    private static final String TAG = "FileUtils";
    /**
     * Hidden sub-folder appended to the chosen root by the getSpec*FilePath getters and
     * getUnRecognizeResPath.
     */
    private static final String NOTES_HIDDEN_FOLDER = "/.vivoNotes";

    /**
     * Shared buffer size for callers: 4 * 1024 * 1024 = 4194304 bytes on Android 10 (Q) and later,
     * 2097152 bytes before it.
     */
    public static final int bufferSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
            4 * 1024 * 1024 : 2 * 1024 * 1024;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object; the
     * eject receiver resets it to null to force a rebuild.
     */
    private static volatile FileUtils instance;

    /**
     * Root for every legacy (non-scoped) path. It is static, so it outlives the instance that set
     * it and is shared by all callers.
     */
    private static String phonePath;
    public final String tempDirName = "Temp";
    /**
     * Volume paths read by the constructor; getStorageVolumePaths hands back this same array.
     */
    private static String[] storagePaths;
    /**
     * Registered by registerMediaReceiver for MOUNTED and EJECT broadcasts. Only EJECT changes
     * state; MOUNTED is just logged.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The receiver belongs to the instance being dropped, so it unregisters itself and
            // clears the flag before the reference is nulled. The next getInstance call then
            // builds a fresh object that registers its own receiver and recomputes phonePath.
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                // when getPhonePath, will get instance
                // so we need to set instance to null
                appContext.unregisterReceiver(this);
                observerRegistered = false;
                instance = null;
            }
            LogUtils2.debug(TAG, "onReceive,action = " + action);
        }
    };

    /**
     * Always an application context, so the long-lived singleton never holds on to an Activity.
     */
    private Context appContext;

    /**
     * These scoped folder paths are set together by initStoragePaths. Until it runs (only on
     * Android 11+ or with storage permission) they keep whatever value they had, which is null on
     * first use.
     */
    private static String recordPath; //notes record file
    private static String documentsPath; //notes doc file
    private static String picturesPath; //notes picture file
    private static String audioPath; // the audio that recorded by inside recorder
    private static String videoPath; // the video that recorded by inside video
    private static String copyTempPath; // the file that select from other app directly
    private static String tempPath; // the file that all others type
    private static String recordTextPath; // the text that from recognize
    private static String shareCachePath;
    /**
     * State of createTimestampName: the last timestamp it produced (possibly shifted forward) and
     * how many times in a row it has shifted. Both are guarded by the class lock.
     */
    private static long lastTimeMillis;
    private static int sequenceCounter = 0;

    // 文件扩展名对应的图标
    public final static HashMap iconMap = new HashMap();
    // 文件扩展名对应的mime type
    public final static HashMap mimeTypeMap = new HashMap();
    /**
     * Resource kinds used to pick a scoped folder in getNotesResPath and a name prefix in
     * createAttachFileBase. That method adds a prefix only for VIDEO and AUDIO.
     */
    public enum TYPE {
        TYPE_PIC,
        TYPE_DOC,
        TYPE_VIDEO,
        TYPE_AUDIO,
        TYPE_RECORD,
        TYPE_COPY_TEMP,
        TYPE_TRANSFER_TEXT,
    }

    static {

        // Both maps are keyed by the same 29 lower-case extensions without a dot. HashMap lookups
        // are case-sensitive, so "PDF" finds nothing. The et, ett, wps, dps and dpt types are
        // typed as generic octet-stream.
        iconMap.put("doc", R.drawable.ic_list_doc);
        iconMap.put("docx", R.drawable.ic_list_doc);
        iconMap.put("dot", R.drawable.ic_list_doc);

        iconMap.put("wps", R.drawable.ic_list_doc);
        iconMap.put("dotx", R.drawable.ic_list_doc);
        iconMap.put("docm", R.drawable.ic_list_doc);
        iconMap.put("dotm", R.drawable.ic_list_doc);
        iconMap.put("rtf", R.drawable.ic_list_doc);

        iconMap.put("xls", R.drawable.ic_list_xls);
        iconMap.put("xlsx", R.drawable.ic_list_xls);
        iconMap.put("csv", R.drawable.ic_list_xls);

        iconMap.put("et", R.drawable.ic_list_xls);
        iconMap.put("ett", R.drawable.ic_list_xls);
        iconMap.put("xlt", R.drawable.ic_list_xls);
        iconMap.put("xltx", R.drawable.ic_list_xls);
        iconMap.put("xlsm", R.drawable.ic_list_xls);

        iconMap.put("ppt", R.drawable.ic_list_ppt);
        iconMap.put("pptx", R.drawable.ic_list_ppt);
        iconMap.put("pot", R.drawable.ic_list_ppt);
        iconMap.put("potx", R.drawable.ic_list_ppt);
        iconMap.put("pps", R.drawable.ic_list_ppt);
        iconMap.put("ppsx", R.drawable.ic_list_ppt);

        iconMap.put("dps", R.drawable.ic_list_ppt);
        iconMap.put("dpt", R.drawable.ic_list_ppt);
        iconMap.put("pptm", R.drawable.ic_list_ppt);
        iconMap.put("potm", R.drawable.ic_list_ppt);
        iconMap.put("ppsm", R.drawable.ic_list_ppt);

        iconMap.put("pdf", R.drawable.ic_list_pdf);
        iconMap.put("txt", R.drawable.ic_list_txt);

        mimeTypeMap.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypeMap.put("xls", "application/vnd.ms-excel");
        mimeTypeMap.put("xlt", "application/vnd.ms-excel");
        mimeTypeMap.put("csv", "text/comma-separated-values");

        mimeTypeMap.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        mimeTypeMap.put("et", "application/octet-stream");
        mimeTypeMap.put("ett", "application/octet-stream");
        mimeTypeMap.put("xlsm", "application/vnd.ms-excel.sheet.macroenabled.12");

        mimeTypeMap.put("pdf", "application/pdf");

        mimeTypeMap.put("doc", "application/msword");
        mimeTypeMap.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypeMap.put("dot", "application/msword");

        mimeTypeMap.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        mimeTypeMap.put("rtf", "text/rtf");
        mimeTypeMap.put("wps", "application/octet-stream");
        mimeTypeMap.put("docm", "application/vnd.ms-word.document.macroenabled.12");
        mimeTypeMap.put("dotm", "application/vnd.ms-word.template.macroenabled.12");

        mimeTypeMap.put("txt", "text/plain");
        mimeTypeMap.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");

        mimeTypeMap.put("ppt", "application/vnd.ms-powerpoint");
        mimeTypeMap.put("pot", "application/vnd.ms-powerpoint");
        mimeTypeMap.put("pps", "application/vnd.ms-powerpoint");
        mimeTypeMap.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        mimeTypeMap.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");

        mimeTypeMap.put("dps", "application/octet-stream");
        mimeTypeMap.put("dpt", "application/octet-stream");
        mimeTypeMap.put("pptm", "application/vnd.ms-powerpoint.presentation.macroenabled.12");
        mimeTypeMap.put("potm", "application/vnd.ms-powerpoint.template.macroenabled.12");
        mimeTypeMap.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroenabled.12");
    }

    /**
     * Builds the export path string only and, unlike getExportPath, never creates the folder.
     */
    public String getExportFolder() {
        return getPhonePath() + "/Download/Notes/Export";
    }

    /**
     * 构造
     * 注册存储挂载广播，并从存储卷中找出内部存储作为 phonePath
     */
    private FileUtils(Context context) {
        // A null context falls back to the application singleton's context, so the object can be
        // built before any Activity exists.
        if (context == null) {
            appContext = NotesBaseApplication.getInstance().getApplicationContext();
        } else {
            appContext = context.getApplicationContext();
        }
        // The media receiver is registered before the volumes are read, so an eject arriving later
        // still drops this instance.
        registerMediaReceiver();
        //Get storage path
        StorageManagerWrapper storageManagerWrapper = StorageManagerWrapper.getInstance();
        // Overwrites the shared static array on every construction, including rebuilds after an
        // eject.
        storagePaths = storageManagerWrapper.getVolumePaths();
        StringBuilder sb = new StringBuilder();
        // The first volume typed as internal storage wins. Null entries and "/dev/null" (in any
        // letter case) are skipped. If no volume qualifies, the platform's external storage
        // directory is taken.
        for (String path : storagePaths) {
            //sanity check!
            if (path == null || "/dev/null".equals(path.toLowerCase(Locale.getDefault()))) {
                continue;
            }
            if (storageManagerWrapper.getStorageType(path) == StorageManagerWrapper.StorageType.InternalStorage) {
                phonePath = path;
                sb.append(path).append(", ");
                break;
            }
            storageManagerWrapper.getStorageType(path);
        }
        // Runs before the fallback below. The statistics report therefore fires whenever the
        // chosen path differs from the platform external-storage directory, including when no
        // volume matched. In that case sb is empty and the message reads "PHONEPATH=null".
        if (!TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), phonePath)) {
            StatisticsUtils.report(408, sb.append("PHONEPATH=").append(phonePath).toString());
        }
        // Fallback only when no loop iteration assigned a path. Later getters append to phonePath,
        // so it must not stay null.
        if (phonePath == null) {
            phonePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        LogUtils2.debug(TAG, "<FileUtils> PHONEPATH: " + phonePath);
        // On Android 11+ the app-specific external folders need no permission; below that they are
        // set only when storage permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || StoragePermissionUtils.hasStoragePermission(appContext)) {
            initStoragePaths();
        }

        // init transfer text first
        transferTextPath = initInnerDataPath("TransferText");
    }

    /**
     * Returns <app-private dir "data">/foldName. Context.getDir places this under the app's own
     * data directory, so no storage permission is involved. The path is returned even when mkdirs
     * fails; the failure is only logged.
     */
    private String initInnerDataPath(String foldName) {
        // getDir creates the "data" directory itself if it is missing; only the sub-folder needs
        // mkdirs.
        String innerPath = appContext.getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
        File fold = new File(innerPath + "/" + foldName);
        try {
            // Checking exists first stops mkdirs returning false for an already present folder
            // from being logged as a failure.
            if (!fold.exists() && !fold.mkdirs()) {
                LogUtils2.error(TAG, "<initInnerDataStoragePath> foldName mkdirs failed!");
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "<initInnerDataStoragePath> Exception : ", e);
        }

        return fold.getAbsolutePath();
    }

    /**
     * Prefers the app-specific external folder for dirType. When the platform returns null (for
     * example when the storage is not available), it builds the same layout by hand under the
     * external-storage root. Example: dirType "Audio" gives
     * <root>/Android/data/com.android.notes/files/Audio.
     */
    private String getScopedStoragePath(String externalStoragePath, String dirType) {
        File dir = appContext.getExternalFilesDir(dirType);
        String path;
        if (dir != null) {
            path = dir.getAbsolutePath();
        } else {
            // The hand-built path is not created here; callers such as getNotesResPath run mkdirs
            // on it later.
            path = externalStoragePath + "/Android/data/com.android.notes/files/" + dirType;
            LogUtils2.error(TAG, "<initScopedStoragePath> videoDir is null, sVideoPath: " + path);
        }
        return path;
    }

    /**
     * Fills all eight scoped paths in one pass. Recordings use the standard MUSIC type, and the
     * other kinds use custom type names such as "Audio", "Video", ".Temp", "RecordText" and
     * "Temp".
     */
    private void initStoragePaths() {
        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        documentsPath = getScopedStoragePath(externalStoragePath, Environment.DIRECTORY_DOCUMENTS);
        picturesPath = getScopedStoragePath(externalStoragePath, Environment.DIRECTORY_PICTURES);
        recordPath = getScopedStoragePath(externalStoragePath, Environment.DIRECTORY_MUSIC);
        audioPath = getScopedStoragePath(externalStoragePath, "Audio");
        videoPath = getScopedStoragePath(externalStoragePath, "Video");
        copyTempPath = getScopedStoragePath(externalStoragePath, ".Temp");
        recordTextPath = getScopedStoragePath(externalStoragePath, "RecordText");
        tempPath = getScopedStoragePath(externalStoragePath, "Temp");
    }

    /**
     * True only for an existing regular file: directories and empty or null paths give false.
     * isFile already implies existence.
     */
    public boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Tests a URI by actually opening it through the content resolver, so it covers content and
     * file URIs alike. Any failure (missing file, no permission, unknown provider) is logged and
     * turned into false. The stream is always closed.
     */
    public static boolean isFileExist(Context context, Uri fileUri) {
        if (fileUri == null) {
            LogUtils2.error(TAG, "isFileExist: uri == null");
            return false;
        }
        boolean result = false;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);
            result = true;
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "isFileExist: ", e);
        } finally {
            DisplayUtils.closeCloseable(inputStream);
        }
        return result;
    }

    /**
     * Goes by name prefix: names built by createVideoFileName start with "VIDEO" plus the
     * "_yyyyMMdd" date part, so they match "VIDEO_".
     */
    public static boolean isVideoFile(File file) {
        return file != null && file.exists() && file.getName().startsWith("VIDEO_");
    }

    /**
     * Same path as getExportFolder, but creates it when missing. The path is returned even if
     * mkdirs fails.
     */
    public String getExportPath() {
        String exportPath = getPhonePath() + "/Download/Notes/Export";
        File exportDir = new File(exportPath);
        if (!exportDir.exists()) {
            try {
                exportDir.mkdirs();
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "---getExportPath Exception !---", e);
            }
        }
        return exportPath;
    }

    /**
     * Folder <cache dir>/graffiti_cache/temp in app-private cache, created on demand; no storage
     * permission is involved.
     */
    public String getGraffitiCachePath() {
        String graffitiCachePath = appContext.getCacheDir().getPath() + File.separator + "graffiti_cache"
                + File.separator + "temp";
        try {
            File cacheFolder = new File(graffitiCachePath);
            if (!cacheFolder.exists()) {
                cacheFolder.mkdirs();
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "getGraffitiCachePath", e);
        }
        return graffitiCachePath;
    }

    /**
     * Cuts at the last "/". "/a/b.txt" gives "/a". "/b.txt" has its slash at index 0, which is not
     * > 0, so it comes back unchanged, as does "b.txt" with no slash.
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int realPos = path.lastIndexOf("/");
        if (realPos > 0) {
            return path.substring(0, realPos);
        }
        return path;
    }

    /**
     * String-only twin of getExportFolder; no folder is created.
     */
    public String getExportFolderPath() {
        return getPhonePath() +  "/Download/Notes/Export";
    }

    /**
     * Parent folder of the Export and Record folders, created on demand under phonePath.
     */
    public String getNotesFolderPath() {
        String notePath = getPhonePath() + "/Download/Notes";
        File exportDir = new File(notePath);
        if (!exportDir.exists()) {
            try {
                exportDir.mkdirs();
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "---getExportPath Exception !---", e);
            }
        }
        return notePath;
    }

    /**
     * Restricted when any of the theme manager's restricted mode, AppConfig.enabled or the
     * app-state check is set. Restriction forces scoped storage in useScopedStorage.
     */
    public boolean isStorageRestricted() {
        return theme.ThemeColorManager.getInstance().isRestrictedMode() || AppConfig.enabled
                || appstate.AppStateUtils.isRestricted();
    }

    /**
     * The switch most getters use: scoped folders when storage is restricted, or when permission
     * is held and scoped storage is enabled; otherwise phonePath. Without permission and without
     * restriction this is false, so legacy phonePath paths are used.
     */
    public boolean useScopedStorage() {
        return isStorageRestricted() || (StoragePermissionUtils.hasStoragePermission(appContext) &&
                StoragePermissionUtils.isScopedStorageEnabled(appContext));
    }

    /**
     * DCIM/Notes under phonePath, created on demand whatever the storage mode.
     */
    public String getDcimNotesPath() {
        String dcimNotesPath = getPhonePath() + "/DCIM/Notes";
        File dcimFolder = new File(dcimNotesPath);
        if (!dcimFolder.exists()) {
            try {
                dcimFolder.mkdirs();
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "---getExportPath Exception !---", e);
            }
        }
        return dcimNotesPath;
    }

    /**
     * Keeps a second copy of a picture only in legacy mode with storage permission; otherwise it
     * returns true without copying. The copy keeps the name AttachmentNameGenerator.getFileName
     * extracts. It returns the copy result, and null input gives false.
     */
    public boolean judgeAndCopyPic(String filePath) {
        String savedPicPath;
        boolean result = true;
        if (filePath == null) {
            return false;
        }

        // Both conditions are needed: legacy mode alone is not enough if permission is missing.
        if (!useScopedStorage() && StoragePermissionUtils.hasStoragePermission(appContext)) {
            String picName = AttachmentNameGenerator.getFileName(filePath);
            // Sources inside the app's own package folder are copied to the phonePath hidden
            // folder (false); others go to the pictures hidden folder (true).
            if (filePath.contains("com.android.notes")) {
                savedPicPath = getSpecPicFilePath(false) + "/" + picName;
                result = copyFile(filePath, savedPicPath);
            } else {
                savedPicPath = getSpecPicFilePath(true) + "/" + picName;
                result = copyFile(filePath, savedPicPath);
            }
            // -- Copy a picture fail, maybe results in an error in adding a photo displaying notes.
            boolean deleteResult;
            // A failed copy may leave a partial target, so it is deleted to avoid a broken picture
            // being picked up later.
            if (!result) {
                deleteResult = deleteFile(savedPicPath);
                LogUtils2.debug(TAG, "<judgeAndCopyPic> copy pic failed, delete result: " + deleteResult);
            }
        }
        return result;
    }

    /**
     * Download/Notes/Record under phonePath, created on demand.
     */
    public String getRecordFolderPath() {
        String recordPatch = getPhonePath() + "/Download/Notes/Record";
        File exportDir = new File(recordPatch);
        if (!exportDir.exists()) {
            try {
                exportDir.mkdirs();
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "---getExportPath Exception !---", e);
            }
        }
        return recordPatch;
    }

    /**
     * Same flow as judgeAndCopyPic, but the target folders come from getSpecRecFilePath, so copies
     * land in its "record" sub-folder.
     */
    public boolean judgeAndCopyRec(String filePath) {
        boolean result = true;
        if (filePath == null) {
            return false;
        }

        if (!useScopedStorage() && StoragePermissionUtils.hasStoragePermission(appContext)) {
            String picName = AttachmentNameGenerator.getFileName(filePath);
            String savedPicPath;
            if (filePath.contains("com.android.notes")) {
                savedPicPath = getSpecRecFilePath(false) + "/" + picName;
                result = copyFile(filePath, savedPicPath);
            } else {
                savedPicPath = getSpecRecFilePath(true) + "/" + picName;
                result = copyFile(filePath, savedPicPath);
            }
            // -- Copy a picture fail, maybe results in an error in adding a photo displaying notes.
            boolean deleteResult;
            if (!result) {
                deleteResult = deleteFile(savedPicPath);
                LogUtils2.debug(TAG, "<judgeAndCopyRec> copy pic failed, delete result: " + deleteResult);
            }
        }
        return result;
    }

    /**
     * 移动文件
     *
     * @param oldPath 旧文件路径
     * @param newPath 新文件路径
     */
    public static boolean moveFile(String oldPath, String newPath) {
        // Tries three strategies, each only if the previous one failed. First File.renameTo (works
        // within one file system), then NIO Files.move, then a copy followed by deleting the
        // source. True means the target was written; the result of deleting the source in the last
        // step is not checked.
        boolean result = false;
        long startTime = System.currentTimeMillis();
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            // renameTo reports failure as false rather than throwing, so the catch only covers
            // exceptions such as a null path.
            result = oldFile.renameTo(newFile);
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "<moveFile> renameTo failed ", e);
        }

        if (result) {
            LogUtils2.debug(TAG, "<moveFile> renameTo success ");
        } else {
            try {
                Path oldFileNio = Paths.get(oldPath);
                Path newFileNio = Paths.get(newPath);
                // REPLACE_EXISTING lets the move overwrite an existing target instead of failing
                // with FileAlreadyExistsException.
                Files.move(oldFileNio, newFileNio, StandardCopyOption.REPLACE_EXISTING);
                result = true;
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "<moveFile> move failed ", e);
            }
        }

        if (result) {
            LogUtils2.debug(TAG, "<moveFile> move success ");
        } else {
            try {
                // Last resort for moves across file systems that the first two steps could not
                // handle.
                result = TextMatchUtils.copyFile(oldPath, newPath);
                // the source is only removed once the copy is complete
                if (result) {
                    File oldFile = new File(oldPath);
                    oldFile.delete();
                }
            } catch (Exception e) {
                LogUtils2.warnThrowable(TAG, "<moveFile> copyFile failed ", e);
            }
        }
        LogUtils2.debug(TAG, "<moveFile> result = " + result + " , time = "
                + (System.currentTimeMillis() - startTime));

        return result;
    }

    /**
     * 重命名文件
     */
    public boolean renameFile(String oldPath, String newPath) {
        // Plain renameTo with no fallback, unlike moveFile. It returns false for an empty old path
        // or a missing source.
        if (!TextUtils.isEmpty(oldPath)) {
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                File newFile = new File(newPath);
                return oldFile.renameTo(newFile);
            }
        }
        return false;
    }

    /**
     * 追加写入文本，写入前去掉部分 emoji 字符
     */
    public File writeTextToFile(File target, String message) {
        // Appends (not overwrites) message to target using the platform default charset. Before
        // writing, it removes every code point between U+1F003 and U+1F646 (both exclusive).
        // Exceptions are logged and target is returned either way, so the return value does not
        // show success.
        FileOutputStream foutput = null;
        BufferedWriter buf = null;
        try {
            // true opens the stream in append mode, so earlier content is kept.
            foutput = new FileOutputStream(target, true);
            buf = new BufferedWriter(new OutputStreamWriter(foutput));
            ArrayList<String> stringArrayList = new ArrayList<String>();
            for (int i = 0; i < message.length(); i++) {
                String emoji = "";
                // codePointAt at a high surrogate returns the full code point, so each such emoji
                // is taken as its two chars (high and low surrogate). At the low surrogate's own
                // index the value is a lone surrogate (0xDC00–0xDFFF), below the range, so it is
                // not added twice. Example: "hi😀" gives "hi", because U+1F600 is in range.
                if (message.codePointAt(i) > 0x1F003 && message.codePointAt(i) < 0x1F646) {
                    emoji = emoji + message.charAt(i) + message.charAt(i + 1);
                    stringArrayList.add(emoji);
                }
            }
            LogUtils2.debug(TAG, "the stringArrayList size is " + stringArrayList.size());
            for (int i = 0; i < stringArrayList.size(); i++) {
                // replace removes every occurrence, so an emoji repeated in the text is stripped
                // even though it was collected once per occurrence.
                message = message.replace(stringArrayList.get(i), "");
            }
            stringArrayList.clear();
            buf.write(message);
            buf.flush();
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "---writeToSDCard Exception !---", e);
        } finally {
            try {
                if (buf != null) {
                    buf.close();
                }
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "writeToPhone=buf.close()==Exception", e);
            }
            try {
                if (foutput != null) {
                    foutput.close();
                }
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "writeToPhone=fileOS.close()==Exception", e);
            }
        }
        return target;
    }

    /**
     * 创建文件
     */
    public static File createFile(String parentPath, String fileName, String extension) {
        // Creates parentPath (with parents) if needed, then the file
        // parentPath/fileName+extension. The extension is appended as given, so callers pass the
        // dot: ("/a", "n", ".txt") gives "/a/n.txt". Null means an empty parent, a failed mkdirs,
        // an IOException, or createNewFile returning false.
        if (TextUtils.isEmpty(parentPath)) {
            return null;
        }
        File parent = new File(parentPath);
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                LogUtils2.warn(TAG, "create dir fail");
                return null;
            }
        }
        // Joined with "/" by hand; a parentPath ending in "/" gives a double slash, which
        // java.io.File normalizes away.
        File file = new File(parentPath + "/" + fileName + extension);
        // An existing file is returned as it is, not truncated, so callers may get old content.
        if (file.exists()) {
            LogUtils2.warn(TAG, "file already exists");
            return file;
        }
        try {
            // createNewFile returns false if the file appeared between the exists check and here;
            // that case falls through to null.
            boolean result = file.createNewFile();
            if (result) {
                return file;
            }
        } catch (IOException e) {
            LogUtils2.errorThrowable(TAG, "create file fail", e);
            return null;
        }
        return null;
    }

    /**
     * 获取文件名
     */
    public static String getFileName(String path) {
        // Text after the last "/". "a/b.m4a" gives "b.m4a" and "a/" gives "". A name with no slash
        // gives null, unlike resolveFileName, which returns it whole.
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int index = path.lastIndexOf("/");
        if (index == -1) {
            return null;
        }
        return path.substring(index + 1);
    }

    /**
     * The file name a name stands for: the part after its last "/", or the whole name when it has
     * none ("a/b.m4a" gives "b.m4a", "b.m4a" stays "b.m4a").
     */
    public static String resolveFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        return name.substring(name.lastIndexOf("/") + 1);
    }

    /**
     * 获取名称
     */
    public static String removeExtension(String path) {
        // Cuts from the last "." in the whole string. "a.tar.gz" gives "a.tar", and a dot in a
        // folder name counts too: "/d.v2/file" gives "/d". No dot returns the input.
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex == -1) {
            return path;
        }
        path = path.substring(0, dotIndex);
        return path;
    }

    /**
     * File.length() is 0 for a missing file or one it cannot read. Exceptions such as a null path
     * are logged and also give 0.
     */
    public static long getFileSize(String path) {
        long size;
        try {
            size = new File(path).length();
        } catch (Exception e) {
            LogUtils2.error(TAG, e.getMessage());
            size = 0;
        }
        return size;
    }

    /**
     * 获取不带点的扩展名
     */
    public static String getExtension(String path) {
        // Text after the last dot: "a.txt" gives "txt", "a." gives "", and no dot gives "". Empty
        // or null input is returned as is.
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int index = path.lastIndexOf(".");
        if (index != -1 && index + 1 <= path.length()) {
            return path.substring(index + 1);
        }
        return "";
    }

    /**
     * Empties dir but keeps dir itself. Sub-folders are emptied depth-first before their own
     * delete, because File.delete cannot remove a non-empty folder. Delete failures are ignored
     * silently.
     */
    public static void clearDirectory(File dir) {
        if (dir == null) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // For a plain file the recursive call returns at once, since listFiles is null for
            // non-directories, and the file is then deleted.
            if (file.isDirectory()) {
                clearDirectory(file);
                try {
                    file.delete();
                } catch (Exception e) {
                    // no should go here
                }
            } else if (file.exists()) {
                clearDirectory(file);
                try {
                    file.delete();
                } catch (Exception e) {
                    // no should go here
                }
            }
        }
    }

    /**
     * Blank, whitespace-only or null paths are ignored, so the root folder is never cleared by an
     * empty argument.
     */
    public static void clearDirectoryPath(String path) {
        if (path == null || TextUtils.isEmpty(path) || path.trim().equals("")) {
            return;
        }
        File file = new File(path);
        clearDirectory(file);
    }

    /**
     * 递归删除目录及其内容
     */
    public static boolean deleteDirectory(File dir) {
        // Deletes dir and all its contents depth-first. It stops at the first file or folder it
        // cannot delete and returns false, leaving the rest in place. Null or non-directory input
        // gives false.
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) {
                        return false;
                    }
                } else if (!deleteDirectory(file)) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Flushes each argument on its own, so one failing or null entry does not stop the others.
     * Errors are logged only.
     */
    public static void flushAll(Flushable... flushables) {
        if (flushables == null || flushables.length == 0) {
            return;
        }
        for (Flushable flushable : flushables) {
            if (flushable == null) {
                continue;
            }
            try {
                flushable.flush();
            } catch (Exception e) {
                LogUtils2.error(TAG, "flush, exception is " + e.toString());
            }
        }
    }

    /**
     * Guarded by observerRegistered so a second call on the same instance does not register the
     * receiver twice.
     */
    private void registerMediaReceiver() {
        if (observerRegistered) {
            LogUtils2.debug(TAG, "already register observer");
            return;
        }
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount and eject broadcasts carry a file URI as data. A filter without this scheme
        // would not match them.
        mIntentFilter.addDataScheme("file");
        ReceiverRegistrar.register(appContext,
                mediaReceiver,
                mIntentFilter, true);
        // Cleared again by the receiver on eject.
        observerRegistered = true;
    }

    /**
     * Instance field initializers run before the constructor body, so this is false when the
     * constructor calls registerMediaReceiver, even though it is declared further down.
     */
    private boolean observerRegistered = false;

    /**
     * Base is the app-specific external folder for type in scoped mode (hand-built under the
     * storage root if the platform gives null), else phonePath. NOTES_HIDDEN_FOLDER's name is then
     * appended, and that folder is created. A creation exception is sent through ReportUtils as
     * well as logged.
     */
    public String getUnknownTypeFilePath(String type) {
        String unknownTypeFilePath;
        if (useScopedStorage()) {
            String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File fileDir = appContext.getExternalFilesDir(type);
            if (fileDir != null) {
                unknownTypeFilePath = fileDir.getAbsolutePath();
            } else {
                unknownTypeFilePath = externalStoragePath + "/Android/data/com.android.notes/files/" + type;
                LogUtils2.error(TAG, "<getUnknownTypeFilePath> fileDir is null, resPath: " + unknownTypeFilePath);
            }
        } else {
            unknownTypeFilePath = phonePath;
        }

        // The folder name is written as a literal here, matching NOTES_HIDDEN_FOLDER.
        String resPath = unknownTypeFilePath + "/.vivoNotes";
        File resFile = new File(resPath);
        try {
            if (!resFile.exists() && !resFile.mkdirs()) {
                LogUtils2.error(TAG, "<getUnknownTypeFilePath> resPath mkdirs failed! resPath: " + resPath);
            }
        } catch (Exception e) {
            ReportUtils.report("10065_31", 2, 1, "10065_31_4",
                    1, "create local unknown file path" + StatisticsUtils.throwableToString(e));
            LogUtils2.errorThrowable(TAG, "<getUnknownTypeFilePath> Exception : ", e);
        }

        return resPath;
    }

    /**
     * The external-storage root, which callers pass to getAvailableSize for free-space checks.
     */
    public String getStaticAvailableSizePath() {
        String ret = Environment.getExternalStorageDirectory().getAbsolutePath();
        LogUtils2.debug(TAG, "getStaticAvailableSizePath  spaceSizePath: " + ret);
        return ret;
    }

    //External memory size
    public static long getAvailableSize(String sdPath) {
        // Free bytes for the file system holding sdPath: available blocks × block size, e.g. 1000
        // × 4096 = 4096000. A path StatFs cannot read is logged and gives 0, which callers see as
        // "no space".
        long size;
        try {
            StatFs statFs = new StatFs(sdPath);
            // Both values are long, so the product does not overflow on large volumes.
            size = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "getAvailableSize error", e);
            size = 0;
        }

        return size;
    }

    /**
     * Free RAM (not disk), as ActivityManager reports it, turned into a human-readable size with
     * locale-dependent units by Formatter.
     */
    public static String getAvailableMemorySize() {
        ActivityManager activityManager = (ActivityManager) NotesBaseApplication.getInstance()
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(NotesBaseApplication.getInstance().getApplicationContext(),
                memoryInfo.availMem);
    }

    /**
     * <phonePath>/dirName in legacy mode, <picturesPath>/dirName in scoped mode, created when
     * missing.
     */
    public String getTuyaTempFilePath(String dirName) {
        String picPath = getPhonePath() + "/" + dirName;
        if (useScopedStorage()) {
            picPath = picturesPath + "/" + dirName;
        }
        File picFolder = new File(picPath);
        if (!picFolder.exists()) {
            try {
                picFolder.mkdirs();
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "---getTuyaTempFilePath Exception !---", e);
            }
        }
        return picPath;
    }

    /**
     * 获取单例
     */
    public static FileUtils getInstance(Context context) {
        // Double-checked locking: the lock is taken only while no instance exists. context matters
        // only for the call that builds the object; later calls ignore it.
        if (instance == null) {
            synchronized (FileUtils.class) {
                if (instance == null) {
                    instance = new FileUtils(context);
                }
            }
        }
        return instance;
    }

    /** Sets up the storage paths: the instance does so when it is first made. */
    public static void initStorage(Context context) {
        // Does nothing beyond returning the current instance when one exists; after an eject it
        // rebuilds it.
        getInstance(context);
    }

    /**
     * Same as getNotesPicturePath2, so note media goes under picturesPath in scoped mode and
     * phonePath otherwise.
     */
    public String getNotesPath(String dirName) {
        return getNotesPicturePath2(dirName);
    }

    /**
     * Always under phonePath, whatever the storage mode. Each call leaves a folder holding only
     * ".nomedia", which tells media scanners to skip it. A new folder just gets the marker. An
     * existing one also has every other direct child deleted; a non-empty sub-folder cannot be
     * deleted and is only logged.
     */
    public String getCrossDevicePhotoPath() {
        String crossDevicePhotoPath = phonePath + "/.vivoNotes/CrossDevice";
        File resFile = new File(crossDevicePhotoPath);
        try {
            if (!resFile.exists()) {
                if (!resFile.mkdirs()) {
                    LogUtils2.error(TAG, "<getCrossDevicePhotoPath> phonePath mkdirs failed! phonePath: "
                            + crossDevicePhotoPath);
                } else {
                    File noMedia = new File(resFile, ".nomedia");
                    if (!noMedia.exists()) {
                        noMedia.createNewFile();
                    }
                }
            } else {
                File noMedia = new File(resFile, ".nomedia");
                if (!noMedia.exists()) {
                    noMedia.createNewFile();
                }
                // Runs on every call, so files written by a previous cross-device transfer are
                // gone once the path is asked for again.
                File[] files = resFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!".nomedia".equals(file.getName())) {
                            boolean deleted = file.delete();
                            if (!deleted) {
                                LogUtils2.error(TAG, "<getCrossDevicePhotoPath>" +
                                        " Failed to delete file: " + file.getPath());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "---<getCrossDevicePhotoPath> Exception !---", e);
        }

        return crossDevicePhotoPath;
    }

    /**
     * Null until the constructor has run; read it through an instance from getInstance.
     */
    public String getPhonePath() {
        return phonePath;
    }

    /**
     * Delegates the byte copy to TextMatchUtils; used by judgeAndCopyPic and judgeAndCopyRec.
     */
    public boolean copyFile(String oldPath, String newPath) {
        return TextMatchUtils.copyFile(oldPath, newPath);
    }

    /**
     * 获取便签图片目录，fname 为其下的子目录，不存在时创建
     */
    public String getNotesPicturePath2(String fname) {
        // Root is picturesPath in scoped mode, else phonePath. A non-empty fname is joined without
        // doubling the slash, so root "/r" with "a" or "/a" both give "/r/a". An empty or null
        // fname returns the root itself. The result is created when missing.
        String picPath;
        if (useScopedStorage()) {
            picPath = picturesPath;
        } else {
            picPath = phonePath;
        }
        if (picPath.endsWith("/")) {
            LogUtils2.error(TAG, "getNotesPicturePath()  error  picPath = [" + picPath + "]  !!!!");
        }
        // A trailing "/" on the root is only logged above, so "/r/" with "a" would give "/r//a".
        if (!TextUtils.isEmpty(fname)) {
            if (fname.startsWith("/")) {
                picPath = picPath + fname;
            } else {
                picPath = picPath + "/" + fname;
            }
        }
        File resFile = new File(picPath);
        try {
            if (!resFile.exists()) {
                if (!resFile.mkdirs()) {
                    LogUtils2.error(TAG, "<getNotesPicturePath> phonePath mkdirs failed! phonePath: " + picPath);
                }
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "<getNotesPicturePath> Exception : ", e);
        }

        return picPath;
    }

    /**
     * 按资源类型获取便签资源目录，fname 为其下的子目录，不存在时创建
     */
    public String getNotesResPath(String fname, TYPE type) {
        // In scoped mode the root comes from the type: audio, video, documents, copy-temp, record
        // or transfer-text. In legacy mode it is phonePath for every type. fname is then joined as
        // in getNotesPicturePath2, and the folder is created when missing.
        String notesPath;
        if (useScopedStorage()) {
            if (type == TYPE.TYPE_AUDIO) {
                notesPath = audioPath;
            } else if (type == TYPE.TYPE_VIDEO) {
                notesPath = videoPath;
            } else if (type == TYPE.TYPE_DOC) {
                notesPath = documentsPath;
            } else if (type == TYPE.TYPE_COPY_TEMP) {
                notesPath = copyTempPath;
            } else if (type == TYPE.TYPE_RECORD) {
                notesPath = recordPath;
            } else if (type == TYPE.TYPE_TRANSFER_TEXT) {
                notesPath = transferTextPath;
            } else {
                notesPath = null;
            }
        } else {
            notesPath = phonePath;
        }
        // TYPE_TRANSFER_TEXT ignores fname in both modes. In legacy mode that returns phonePath
        // itself.
        if (!TextUtils.isEmpty(fname) && type != TYPE.TYPE_TRANSFER_TEXT) {
            if (fname.startsWith("/")) {
                notesPath = notesPath + fname;
            } else {
                notesPath = notesPath + "/" + fname;
            }
        }
        File resFile = new File(notesPath);
        try {
            if (!resFile.exists()) {
                if (!resFile.mkdirs()) {
                    LogUtils2.error(TAG, "<getNotesResPath> phonePath mkdirs failed! phonePath: " + notesPath);
                }
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "<getNotesResPath> Exception : ", e);
        }

        return notesPath;
    }

    /**
     * 获取便签录音目录，fname 为其下的子目录，不存在时创建
     */
    public String getNotesRecordPath(String fname) {
        // recordPath in scoped mode, phonePath otherwise, with fname joined as in
        // getNotesPicturePath2 and the folder created on demand.
        String notesPath;
        if (useScopedStorage()) {
            notesPath = recordPath;
        } else {
            notesPath = phonePath;
        }
        if (!TextUtils.isEmpty(fname)) {
            if (fname.startsWith("/")) {
                notesPath = notesPath + fname;
            } else {
                notesPath = notesPath + "/" + fname;
            }
        }
        File resFile = new File(notesPath);
        try {
            if (!resFile.exists()) {
                if (!resFile.mkdirs()) {
                    LogUtils2.error(TAG, "<getNotesRecordPath> phonePath mkdirs failed! phonePath: " + notesPath);
                }
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "<getNotesRecordPath> Exception : ", e);
        }

        return notesPath;
    }

    /**
     * 获取便签资源目录，fname 为外部私有目录的类型，不存在时创建
     */
    public String getNotesResourcePath(String fname) {
        // fname here is the type passed to getExternalFilesDir, not a sub-folder. The result is
        // <app external folder for fname>/<hidden folder> in scoped mode, or <phonePath>/<hidden
        // folder> in legacy mode, created when missing.
        LogUtils2.debug(TAG, "getNewNotesResourcePath  ===" + fname);
        String resPath;
        if (useScopedStorage()) {
            File dir = appContext.getExternalFilesDir(fname);
            String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (dir != null) {
                resPath = dir.getAbsolutePath() + File.separator + ".vivoNotes";
            } else {
                resPath = externalStoragePath + "/Android/data/com.android.notes/files/" + fname + File
                        .separator + ".vivoNotes";
                LogUtils2.error(TAG, "<initScopedStoragePath> picturesDir is null, sPicturesPath: " + resPath);
            }
        } else {
            resPath = phonePath + File.separator + ".vivoNotes";
        }

        File resFile = new File(resPath);
        try {
            if (!resFile.exists()) {
                if (!resFile.mkdirs()) {
                    LogUtils2.error(TAG, "<getNotesResPath> phonePath mkdirs failed! phonePath: " + resPath);
                } else {
                    LogUtils2.debug(TAG, "<getNotesResPath> phonePath mkdirs success! phonePath: " + resPath);
                }
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "<getNotesResPath> Exception : ", e);
        }

        return resPath;
    }

    /**
     * Get MD5
     */
    public String getFileMd5(String filePath) {
        // MD5 of the file's bytes as 32 lower-case hex chars. Null for an empty path, a missing
        // file, a directory, or any read or digest error.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        byte[] buffer = new byte[1024];
        byte[] md5 = null;

        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len;
            // read returns -1 only at end of stream, so the loop stops there; a 0-byte read just
            // adds nothing to the digest.
            while ((len = in.read(buffer, 0, 1024)) > -1) {
                digest.update(buffer, 0, len);
            }
            md5 = digest.digest();
        } catch (FileNotFoundException e) {
            LogUtils2.error(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            LogUtils2.error(TAG, "IOException: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            LogUtils2.error(TAG, "NoSuchAlgorithmException: " + e.getMessage());
        }
        if (md5 == null) {
            return null;
        }
        return new String(bytesToHex(md5));
    }

    /**
     * Two hex chars per byte, high nibble first. Example: byte 0xA3 (-93 as a Java byte) becomes v
     * = 163; 163 >>> 4 = 10 gives 'a', and 163 & 0x0F = 3 gives '3', so the result is "a3".
     */
    private static char[] bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        int j = 0;
        for (byte aByte : bytes) {
            // Masking with 0xFF undoes sign extension; without it -93 >>> 4 would be a huge index
            // outside hexArray.
            v = aByte & 0xFF;
            hexChars[j++] = hexArray[v >>> 4];
            hexChars[j++] = hexArray[v & 0x0F];
        }
        return hexChars;
    }

    /**
     * <cache dir>/share_cache, computed on first call and then reused. The folder is not created
     * here.
     */
    public String getShareCachePath() {
        if (shareCachePath == null) {
            shareCachePath = appContext.getCacheDir().getPath() + "/share_cache";
        }
        return shareCachePath;
    }

    /**
     * Hidden folder under recordTextPath, created on demand. recordTextPath comes from
     * initStoragePaths, so it is only set once that has run.
     */
    public String getRecordTemp() {
        File resFile = new File(recordTextPath + "/.vivoNotes");
        if (!resFile.exists()) {
            resFile.mkdirs();
        }
        return resFile.getAbsolutePath();
    }

    /**
     * Recreates the private transfer-text folder if it was deleted since construction.
     */
    public String getTransferTextPath() {
        File resFile = new File(transferTextPath);
        if (!resFile.exists()) {
            resFile.mkdirs();
        }
        return resFile.getAbsolutePath();
    }

    /**
     * Empties the account-clear temp folder and reports how many entries it held.
     * getAccountClearTempPath creates the folder, so the exists check normally passes.
     */
    public void deleteAccountClearTemp() {
        try {
            String savePath = getAccountClearTempPath();
            // The name check keeps clearDirectory from running on any path that is not the
            // account-clear temp folder.
            if (savePath == null || !savePath.contains("AccountClearTemp")) {
                return;
            }
            File deleteFile = new File(savePath);
            if (!deleteFile.exists() || !deleteFile.isDirectory()) {
                return;
            }
            File[] childFiles = deleteFile.listFiles();
            StringBuilder sb = new StringBuilder();
            sb.append("delete file, ");
            sb.append("path = ").append(deleteFile.getAbsolutePath()).append(", ");
            sb.append("file count = ").append(childFiles == null ? 0 : childFiles.length);
            LogUtils2.debug(TAG, "deleteAccountClearTempDir: " + sb.toString());
            StatisticsUtils.report(1425, sb.toString());
            clearDirectory(deleteFile);
        } catch (Error e) {
            // Only Error is caught here, so runtime exceptions from the steps above reach the
            // caller.
            LogUtils2.error(TAG, "deletePrivateTempFiles: error = " + e.getMessage());
        }
    }

    /**
     * <cache dir>/AccountClearTemp, created on demand; the path is returned even if mkdirs fails.
     */
    public String getAccountClearTempPath() {
        String resPath = appContext.getCacheDir().getPath() + File.separator + "AccountClearTemp";
        File resFile = new File(resPath);
        try {
            if (!resFile.exists() && !resFile.mkdirs()) {
                LogUtils2.error(TAG, "<getAccountClearTempPath> phonePath mkdirs failed! phonePath: " + resPath);
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "<getAccountClearTempPath> Exception : ", e);
        }
        LogUtils2.debug(TAG, "getAccountClearTempPath: resPath = " + resPath);
        return resPath;
    }

    /**
     * withExternal selects documentsPath as the base, otherwise phonePath. NOTES_HIDDEN_FOLDER is
     * appended and created when missing.
     */
    public String getSpecDocFilePath(boolean withExternal) {
        String filePath;
        if (withExternal) {
            filePath = documentsPath + NOTES_HIDDEN_FOLDER;
        } else {
            filePath = phonePath + NOTES_HIDDEN_FOLDER;
        }
        File fileFolder = new File(filePath);
        try {
            if (!fileFolder.exists()) {
                if (!fileFolder.mkdirs()) {
                    LogUtils2.error(TAG, "<getSpecDocFilePath> phonePath mkdirs failed! phonePath: " + filePath);
                }
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "---getSpecDocFilePath Exception !---", e);
        }

        return filePath;
    }

    /**
     * Picture twin of getSpecDocFilePath, based on picturesPath or phonePath. judgeAndCopyPic
     * calls it with false for sources inside the app's package folder.
     */
    public String getSpecPicFilePath(boolean withExternal) {
        String filePath;
        if (withExternal) {
            filePath = picturesPath + NOTES_HIDDEN_FOLDER;
        } else {
            filePath = phonePath + NOTES_HIDDEN_FOLDER;
        }
        File fileFolder = new File(filePath);
        try {
            if (!fileFolder.exists()) {
                if (!fileFolder.mkdirs()) {
                    LogUtils2.error(TAG, "<getSpecPicFilePath> phonePath mkdirs failed! phonePath: " + filePath);
                }
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "---getSpecPicFilePath Exception !---", e);
        }

        return filePath;
    }

    /**
     * Like getSpecPicFilePath with one more level: getSpecRecFilePath(false) gives phonePath +
     * NOTES_HIDDEN_FOLDER + "/record".
     */
    public String getSpecRecFilePath(boolean withExternal) {
        String filePath;
        if (withExternal) {
            filePath = recordPath + NOTES_HIDDEN_FOLDER + "/record";
        } else {
            filePath = phonePath + NOTES_HIDDEN_FOLDER + "/record";
        }
        File fileFolder = new File(filePath);
        try {
            if (!fileFolder.exists()) {
                if (!fileFolder.mkdirs()) {
                    LogUtils2.error(TAG, "<getSpecRecFilePath> phonePath mkdirs failed! phonePath: " + filePath);
                }
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "---getSpecRecFilePath Exception !---", e);
        }

        return filePath;
    }

    /**
     * The array read at construction, not a copy; changing it changes what later callers see.
     */
    public String[] getStorageVolumePaths() {
        return storagePaths;
    }

    /**
     * Deletes only an existing regular file. Blank names, directories and missing files give false
     * without any attempt.
     */
    public boolean deleteFile(String fileName) {
        boolean result = false;
        if (fileName == null || TextUtils.isEmpty(fileName) || fileName.trim().equals("")) {
            return result;
        }
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            result = file.delete();
            if (result) {
                LogUtils2.info(TAG, "del " + fileName + " successful.");
            } else {
                LogUtils2.info(TAG, "del " + fileName + " failed.");
            }
        }
        return result;
    }

    /**
     * Scoped: tempPath (its folder type is "Temp") plus the hidden folder. Legacy: phonePath,
     * hidden folder, then tempDirName, e.g. <phonePath>/<hidden>/Temp. Created on demand.
     */
    public String getUnRecognizeResPath() {
        String unrecognizePath;
        if (useScopedStorage()) {
            unrecognizePath = tempPath + NOTES_HIDDEN_FOLDER;
        } else {
            unrecognizePath = phonePath + NOTES_HIDDEN_FOLDER + "/"+ tempDirName;
        }

        File resFile = new File(unrecognizePath);
        try {
            if (!resFile.exists()) {
                if (!resFile.mkdirs()) {
                    LogUtils2.error(TAG, "<getUnRecognizeResPath> phonePath mkdirs failed! phonePath: " + unrecognizePath);
                }
            }
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "<getUnRecognizeResPath> Exception : ", e);
        }
        return unrecognizePath;
    }

    /**
     * 复制文件
     */
    public static boolean copyFileWithResult(Context context, Uri sourceUri, String destinationFilename) {
        // Copies the URI's content through its file descriptor into destinationFilename in
        // 8192-byte chunks. An existing destination is deleted first, so after a failed copy no
        // older file remains. True only when the descriptor opened and the whole stream was
        // written.
        LogUtils2.debug(TAG, "<copyFileWithResult> fileName: " + destinationFilename);
        byte[] buffer = new byte[8192];
        File saveFile = new File(destinationFilename);
        // The delete result is ignored; FileOutputStream would truncate the file anyway.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        boolean result = false;
        ParcelFileDescriptor pfd = null;
        try {
            // Only IOException is caught, so a SecurityException from the resolver reaches the
            // caller. A null descriptor skips the copy and leaves result false.
            pfd = context.getContentResolver().openFileDescriptor(sourceUri, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                input = new FileInputStream(fd);
                output = new FileOutputStream(saveFile);
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
                result = true;
            }
        } catch (IOException e) {
            LogUtils2.errorThrowable(TAG, "<copyFileWithResult> IOException e1: ", e);
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
                if (pfd != null) pfd.close();
            } catch (IOException e2) {
                LogUtils2.errorThrowable(TAG, "<copyFileWithResult> IOException e2: ", e2);
            }
        }
        return result;
    }

    /**
     * If FileGuidUtils finds a GUID in the name, it is swapped for a fresh one. Otherwise the
     * "_dddddddd_dddddddd" stamp is replaced with a new timestamp. A name with neither gives ""
     * from replaceDateWithTimestamp.
     */
    public static String createUniqueFileName(String fileName) {
        String extension = FileGuidUtils.extractGuid(fileName);
        if (TextUtils.isEmpty(extension)) {
            return replaceDateWithTimestamp(NotesBaseApplication.getInstance(), fileName);
        }
        return FileGuidUtils.replaceGuid(GuidGenerator.generateGuid(), fileName);
    }

    /**
     * Diagnostic only: uses reflection to read NotesFileProvider's cached path strategy for the
     * app authority and logs each configured root. Called when getUriForFile fails, to show which
     * roots are known. Any Throwable, such as a renamed field, is logged and ignored.
     */
    private static void dumpProviderRoots() {
        try {
            Object strategy = ReflectUtils.on(ReflectUtils.onClass(NotesFileProvider.class).field("sCache").get())
                    .call("get", "com.android.notes.fileprovider").get();

            Field rootsField = strategy.getClass().getDeclaredField("mRoots");
            rootsField.setAccessible(true);
            Map root = (Map) rootsField.get(strategy);
            LogUtils2.warn(TAG, "dumpProviderRoots: strategy = " + strategy + ",mRoots = " + root);
            for (Object key : root.keySet()) {
                LogUtils2.warn(TAG, "dumpProviderRoots mRoot key = " + key + ",value = " + root.get(key));
            }
        } catch (Throwable e) {
            LogUtils2.errorThrowable(TAG, "dumpProviderRoots: ", e);
        }
    }

    /**
     * Starts with a file URI and replaces it with a content URI when FileProvider can map the
     * path. getUriForFile throws IllegalArgumentException for paths outside the configured roots;
     * then the file URI is returned and the provider roots are dumped to the log.
     */
    public static Uri getFileUri(String filePath) {
        String authority = "com.android.notes.fileprovider";
        Uri imageUri = Uri.fromFile(new File(filePath));
        try {
            imageUri = FileProvider.getUriForFile(NotesBaseApplication.getInstance().getApplicationContext(),
                    authority, new File(filePath));
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "getFileUri Exception --- ", e);
            dumpProviderRoots();
        }
        return imageUri;
    }

    /**
     * 获取文件夹大小 单位字节
     */
    public static long getFolderSize(File file) {
        // Sum of file lengths under file, recursing into sub-folders. A non-directory gives 0
        // because listFiles returns null. A null argument throws inside the try and also gives 0.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (null != fileList) {
                for (int i = 0; i < fileList.length; i++) {
                    // 如果下面还有文件
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();
                    }

                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "<getFolderSize> Exception e: " + e);
        }

        return size;
    }

    /**
     * 将文件大小格式化为 Byte(s)/KB/MB/GB/TB
     * <p>
     * 1KB = 1024Byte
     * 1MB = 1024KB
     * 1G = 1024MB
     * 1TB = 1024GB
     */
    public static String formatFileSize(double size) {
        // Divides by 1024 until the value drops below 1 at the next unit, then rounds half-up to
        // two places. 500 gives "500.0Byte(s)" (a double joined as is), 1024 gives "1.00KB", and
        // 1536 gives "1.50KB". Double.toString keeps BigDecimal on the short decimal form, so
        // rounding works on the value as printed.
        double ratio = 1024;
        double KB = size / ratio;
        if (KB < 1) {
            return (size + "Byte(s)");
        }
        double M = KB / ratio;
        if (M < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(KB));

            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double G = M / ratio;
        if (G < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(M));

            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double T = G / ratio;
        if (T < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(G));

            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal bigDecimal = new BigDecimal(T);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Copies a URI's content to destinationFile in one channel transfer. Any exception, including
     * opening or casting the stream, is logged and gives false. Both streams are closed in
     * separate try blocks, so a failure closing one still closes the other.
     */
    public static boolean copyUriToFile(Uri sourceUri, File destinationFile) {
        LogUtils2.error(TAG, "<copyFile> start");
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean success = false;
        try {
            inputStream = (FileInputStream) NotesBaseApplication.getInstance().getContentResolver().openInputStream(sourceUri);
            outputStream = new FileOutputStream(destinationFile);
            FileChannel srcChannel = inputStream.getChannel();
            FileChannel dstChannel = outputStream.getChannel();
            // Transfers from position 0 up to the source size in a single call; FileOutputStream
            // has already created or truncated the destination.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            success = true;
        } catch (Exception e) {
            LogUtils2.errorThrowable(TAG, "<copyFile> Exception: ", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtils2.errorThrowable(TAG, "<copyFile> inputStream.close Exception: ", e);
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                LogUtils2.errorThrowable(TAG, "<copyFile> outputStream.close Exception: ", e);
            }
        }
        if (success) {
            LogUtils2.error(TAG, "<copyFile> end");
        }
        return success;
    }

    /**
     * File-to-file channel copy. The finally block still closes both streams after the early
     * return true. Open or transfer failures are logged and give false.
     */
    public static boolean copyFileByChannel(File sourceFile, File destinationFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destinationFile);
            FileChannel srcChannel = inputStream.getChannel();
            FileChannel dstChannel = outputStream.getChannel();
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            return true;
        } catch (FileNotFoundException e) {
            LogUtils2.errorThrowable(TAG, "---copyFile FileNotFoundException:", e);
        } catch (IOException e) {
            LogUtils2.errorThrowable(TAG, "---copyFile IOException:", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "---copyFile InputStream.close Exception:", e);
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "---copyFile OutputStream.close Exception:", e);
            }
        }
        return false;
    }

    public static String getMimeType(String filePath) {
        String mimeType;
        if (!TextUtils.isEmpty(filePath)) {
            // Prepending the dot lets the case labels be written as ".txt" and the like; an empty
            // argument never reaches here.
            String extension = "." + filePath;
            switch (extension) {
                case ".txt":
                    mimeType = "text/plain";
                    break;
                case ".pdf":
                    mimeType = "application/pdf";
                    break;
                case ".jpg":
                case ".png":
                case ".jpeg":
                    mimeType = "image/*";
                    break;
                case ".m4a":
                case ".wav":
                    mimeType = "audio/mp4a-latm";
                    break;
                case ".docx":
                    mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                    break;

                default:
                    mimeType = "application/*";
                    break;
            }

        } else {
            mimeType = "application/*";
        }

        if ("application/*".equals(mimeType) && !TextUtils.isEmpty(filePath)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath);
        }
        LogUtils2.debug(TAG, "getMIMEType:  mimeType= " + mimeType);
        return mimeType;
    }

    /**
     * 制作 便签中非文本文件命名规则
     */
    public static String createRecordFileName(Context context) {
        // "RECD" followed by the timestamp part, e.g. "RECD_yyyyMMdd_HHmmssSS" with the shared
        // burst handling of createTimestampName.
        return "RECD" + createTimestampName(context);
    }

    /**
     * Same shape for a given time, without the burst adjustment and without touching the shared
     * timestamp state.
     */
    public static String createRecordFileNameAt(Context context, long timeMillis) {
        return "RECD" + createTimestampNameAt(context, timeMillis);
    }

    /**
     * 制作 便签中图片文件命名规则
     */
    public static String createImageFileName(Context context) {
        // "IMG" plus the shared timestamp part.
        return "IMG" + createTimestampName(context);
    }

    /**
     * The image name, then "_0", then a GUID suffix from a newly generated GUID.
     */
    public String createImageFileNameWithGuid(Context context) {
        return createImageFileName(context) + "_0" + FileGuidUtils.toGuidSuffix(GuidGenerator.generateGuid());
    }

    public static String createAudioFileName(Context context) {
        return "AUDIO" + createTimestampName(context);
    }

    public static String createVideoFileName(Context context) {
        return "VIDEO" + createTimestampName(context);
    }

    public static String createTransferTextFileName(Context context) {
        return "TRANSFERTEXT" + createTimestampName(context);
    }

    /**
     * 创建附件的包含guid的base, video|audio + timestamp + guid
     */
    public static StringBuilder createAttachFileBaseWithGuid(Context context, TYPE type, String name) {
        // Prefix plus timestamp only for TYPE_VIDEO and TYPE_AUDIO; any other type starts the
        // builder empty. name is used as the GUID in the suffix, so callers can keep an existing
        // GUID.
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case TYPE_VIDEO:
                builder.append(createVideoFileName(context));
                break;
            case TYPE_AUDIO:
                builder.append(createAudioFileName(context));
                break;
        }
        // FileGuidUtils decides how the GUID text is framed in the name.
        builder.append(FileGuidUtils.toGuidSuffix(name));
        LogUtils2.debug(TAG, "getAttachFileNameWithMillisecondAndGuid " + builder);
        return builder;
    }

    /**
     * Like createAttachFileBaseWithGuid but with a newly generated GUID, so each call gives a
     * different name.
     */
    public static StringBuilder createAttachFileBase(Context context, TYPE type) {
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case TYPE_VIDEO:
                builder.append(createVideoFileName(context));
                break;
            case TYPE_AUDIO:
                builder.append(createAudioFileName(context));
                break;
        }
        builder.append(FileGuidUtils.toGuidSuffix(GuidGenerator.generate()));
        LogUtils2.debug(TAG, "getAttachFileNameWithMillisecondAndGuid " + builder);
        return builder;
    }

    /**
     * 创建附件名称， video|audio + timestamp + guid + suffix
     */
    public static String createAttachFileName(Context context, String fileName, TYPE type) {
        // Prefix, timestamp and new GUID, then the extension of fileName with its dot. "clip.mp4"
        // as TYPE_VIDEO gives "VIDEO_<date>_<time><guid suffix>.mp4". A name without a dot adds no
        // extension.
        StringBuilder builder = createAttachFileBase(context, type);
        String extension = getFileNameExtension(fileName, true);
        builder.append(extension);
        LogUtils2.debug(TAG, "createAttachFileName " + builder.toString());
        return builder.toString();
    }

    /**
     * Same as createAttachFileName, but the GUID part comes from name instead of a new GUID.
     */
    public static String createAttachFileNameWithGuid(Context context, String fileName, TYPE type, String name) {
        StringBuilder builder = createAttachFileBaseWithGuid(context, type, name);
        String extension = getFileNameExtension(fileName, true);
        builder.append(extension);
        LogUtils2.debug(TAG, "createAttachFileName " + builder.toString());
        return builder.toString();
    }

    /**
     * Text from the last dot. With includeDot, "a.mp4" gives ".mp4" and "a." gives "."; without it
     * they give "mp4" and "" (the pos + 1 < length check). No dot, or an empty name, gives "".
     */
    public static String getFileNameExtension(String fileName, boolean includeDot) {
        String ext = "";
        if (TextUtils.isEmpty(fileName)) {
            LogUtils2.debug(TAG, "getFileNameExtension fileName is null");
            return ext;
        }
        int pos = fileName.lastIndexOf(".");
        if (includeDot) {
           if (pos >= 0 && pos < fileName.length()){
               ext =  fileName.substring(pos);
           }
        } else {
            if (pos >= 0 && pos +1 < fileName.length()){
                ext =  fileName.substring(pos + 1);
            }
        }
        LogUtils2.debug(TAG, "getFileNameExtension extension is " + ext);
        return ext;
    }

    /**
     * Date part "_yyyyMMdd" (through StaticUtils.convertBuddhistYear) plus time part "_HHmmssSS".
     * static synchronized, so concurrent callers are serialized on the class lock. Calls within 10
     * ms of the last produced time are shifted forward so a burst gets distinct millisecond
     * fields.
     */
    private static synchronized String createTimestampName(Context context) {
        long nowMillis = System.currentTimeMillis();
        // Example: last 1000 and now 1004 gives diff 4, so the counter becomes 1 and the time
        // 1014. A call at 1006 gives diff -8, so the counter becomes 2 and the time 1026. The
        // counter resets once real time passes the last produced time by 10 ms.
        if (nowMillis - lastTimeMillis >= 10) {
            sequenceCounter = 0;
        } else {
            sequenceCounter++;
            nowMillis += sequenceCounter * 10L;
        }
        lastTimeMillis = nowMillis;
        Date now = new Date(nowMillis);
        // SimpleDateFormat uses the default locale and time zone. "SS" pads milliseconds to at
        // least two digits, so 5 ms shows as "05" and 123 ms as "123".
        String datePart = new SimpleDateFormat("_yyyyMMdd").format(now);
        String timePart = new SimpleDateFormat("_HHmmssSS").format(now);
        return StaticUtils.convertBuddhistYear(context, datePart) + timePart;
    }

    /**
     * Formats a given time with the same pattern; it reads and writes none of the shared burst
     * state.
     */
    private static synchronized String createTimestampNameAt(Context context, long timeMillis) {
        Date date = new Date(timeMillis);
        String datePart = new SimpleDateFormat("_yyyyMMdd").format(date);
        String timePart = new SimpleDateFormat("_HHmmssSS").format(date);
        return StaticUtils.convertBuddhistYear(context, datePart) + timePart;
    }

    /**
     * Generated attachment name plus the original extension (none for a null path), placed in the
     * hidden notes folder that getNotesPath creates. It goes through the singleton, so phonePath
     * or picturesPath must be set.
     */
    public static String buildNotesFilePath(String path) {
        AttachmentNameGenerator guidUtils = new AttachmentNameGenerator(NotesBaseApplication.getInstance().getApplicationContext());
        String fileName = guidUtils.generateName(NotesBaseApplication.getInstance().getApplicationContext()) +
                (path == null ? "" : getFileNameExtension(path, true));
        FileUtils fileUtils = FileUtils.getInstance(NotesBaseApplication.getInstance());
        return fileUtils.getNotesPath(".vivoNotes") + "/" + fileName;
    }

    public static String getNotesMediaFilePath(Context context, Uri uri, String path,  String type){
        String mediaFilePath = "";
        if (context == null || uri  == null || TextUtils.isEmpty(path)) {
            return mediaFilePath;
        }
        LogUtils2.debug(TAG, "getNotesMediaFilePath, type=" + type);
        // A null type with a URI that matches none of the three media paths falls through and
        // returns "".
        if (type == null) {
            String uriString = uri.toString();
            String authority = uri.getAuthority();
            if (authority != null && authority.contains("@media")) {
                if (uriString.contains("images/media")) {
                    AttachmentNameGenerator guidUtils = new AttachmentNameGenerator(NotesBaseApplication.getInstance().getApplicationContext());
                    String fileName = guidUtils.generateName(NotesBaseApplication.getInstance().getApplicationContext()) +
                            getFileNameExtension(path, true);
                    FileUtils fileUtils = getInstance(NotesBaseApplication.getInstance());
                    mediaFilePath = fileUtils.getNotesPath(".vivoNotes") + "/" + fileName;
                } else if (uriString.contains("video/media")) {
                    mediaFilePath = VideoPathUtils.getVideoPath(context,
                            FileUtils.createAttachFileName(context, path, TYPE.TYPE_VIDEO));
                } else if (uriString.contains("audio/media")) {
                    mediaFilePath = AudioPathUtils.getAudioPath(
                            FileUtils.createAttachFileName(context, path, TYPE.TYPE_AUDIO));
                }
            }
        } else {
            if (type.startsWith("video/")) {
                mediaFilePath = VideoPathUtils.getVideoPath(context,
                        FileUtils.createAttachFileName(context, path, TYPE.TYPE_VIDEO));
            } else if (type.startsWith("audio/")) {
                mediaFilePath = AudioPathUtils.getAudioPath(
                        FileUtils.createAttachFileName(context, path, TYPE.TYPE_AUDIO));
            } else {
                mediaFilePath = FileUtils.buildNotesFilePath(path);
            }
        }

        return mediaFilePath;
    }

    /**
     * Replaces the first "_dddddddd_dddddddd" run with a fresh timestamp from createTimestampName.
     * "IMG_12345678_87654321.jpg" becomes "IMG" + new stamp + ".jpg". Empty input, or no match,
     * gives "".
     */
    private static String replaceDateWithTimestamp( Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        Matcher matcher = dateTimePattern.matcher(fileName);
        String result = "";
        if (matcher.find()) {
            String targetString = createTimestampName(context);
            result = new StringBuilder(fileName).replace(matcher.start(), matcher.end(), targetString).toString();
        }
        return result;
    }

    /**
     * An underscore with 8 digits, twice; the shape createTimestampName produces when milliseconds
     * print as two digits.
     */
    private static final Pattern dateTimePattern = Pattern.compile("_\\d{8}_\\d{8}");

    /**
     * Emoji matcher: an alternation of emoji blocks written as surrogate-pair ranges, symbol
     * ranges with an optional U+FE0F variation selector, keycap sequences, and one or two
     * regional-indicator letters. Java regex treats each surrogate pair in a class as one code
     * point.
     */
    private static Pattern emojiPattern = Pattern.compile(
            "(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|" +
                    "[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|" +
                    "[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|" +
                    "[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|" +
                    "[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|" +
                    "[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|" +
                    "[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|" +
                    "[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|" +
                    "[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|" +
                    "[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|" +
                    "[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)");

    /**
     * Char index of the first emoji match, or -1 when there is none.
     */
    public static int indexOfEmoji(String str) {
        Matcher emojiMatcher = emojiPattern.matcher(str);
        if (emojiMatcher.find()) {
            return emojiMatcher.start();
        }
        return -1;
    }

    /**
     * Text before the first emoji: "ab😀c" gives "ab" and "😀x" gives "". A string with no emoji
     * gives null rather than the string itself.
     */
    public static String truncateAtEmoji(String str) {
        int emojiIndex = indexOfEmoji(str);
        if (emojiIndex == -1) {
            return null;
        }
        return str.substring(0, emojiIndex);
    }

    /**
     * Scoped mode: a FileProvider content URI, with flag granted to every activity that can handle
     * captureIntent, so whichever camera app runs can write the photo. Legacy mode: a file URI
     * with no grants.
     */
    public Uri createPhotoUri(Activity activity, Intent captureIntent, File photoFile, int flag) {
        Uri photoUri;
        if (useScopedStorage()) {
            photoUri = FileProvider.getUriForFile(appContext, "com.android.notes.fileprovider", photoFile);
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(captureIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                if (resolveInfo == null) {
                    continue;
                }
                // Grants go to each package found; null entries from the query are skipped.
                activity.grantUriPermission(resolveInfo.activityInfo.packageName, photoUri, flag);
            }
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        LogUtils2.debug(TAG, "<createPhotoFileProviderUri> uri: " + photoUri + " photoFile: " + photoFile);
        return photoUri;
    }

    /**
     * Like createPhotoUri, but grants flag to one named package instead of querying handlers.
     */
    public Uri createPhotoUriForPackage(Activity activity, String pkgName, File photoFile, int flag) {
        Uri photoUri;
        if (useScopedStorage()) {
            photoUri = FileProvider.getUriForFile(appContext, "com.android.notes.fileprovider", photoFile);
            activity.grantUriPermission(pkgName, photoUri, flag);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        LogUtils2.debug(TAG, "<createPhotoFileProviderUri> uri: " + photoUri);
        return photoUri;
    }

    /**
     * 获取桌面小部件使用的图片路径，优先使用 _widget 缩略图
     */
    public static String getWidgetPhotoPath(Context context, String photoName) {
        // Widget image path in the hidden notes folder. "p.jpg" maps to "p_widget.jpg", and a name
        // without a dot gets "_widget" at the end. A missing thumbnail is created from the
        // original by StaticUtils.createWidgetThumbnail. If it still does not exist, the
        // original's path is returned without checking that it exists.
        if (TextUtils.isEmpty(photoName)) {
            return "";
        }
        int dotIndex = photoName.lastIndexOf(".");
        if (dotIndex == -1) {
            dotIndex = photoName.length();
        }
        // The suffix goes before the last dot, so "a.b.jpg" becomes "a.b_widget.jpg".
        String widgetName = photoName.substring(0, dotIndex) + "_widget"
                + photoName.substring(dotIndex, photoName.length());
        FileUtils fileUtils = getInstance(context);
        String photoPath = fileUtils.getNotesPath(".vivoNotes") + "/" + widgetName;
        File widgetFile = new File(photoPath);
        // Re-checked after the create call, because creating the thumbnail can fail.
        if (!widgetFile.exists()) {
            String originalPath = fileUtils.getNotesPath(".vivoNotes") + "/" + photoName;
            StaticUtils.createWidgetThumbnail(context, originalPath);
            if (!widgetFile.exists()) {
                photoPath = originalPath;
            }
        }
        LogUtils2.debug(TAG, "<getWidgetPhotoPath> path=" + photoPath);
        return photoPath;
    }

    /**
     * Android 10+ uses a FileProvider content URI; a path outside the provider roots gives null
     * and no grants. Earlier versions use Uri.parse of the raw path. Read access is then granted
     * to three fixed launcher packages.
     */
    public static Uri getWidgetPhotoUri(Context context, String photoPath) {
        LogUtils2.debug(TAG, "getWidgetPhotoUri, Photo: " + photoPath);
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                photoUri = FileProvider.getUriForFile(context, "com.android.notes.fileprovider", new File(photoPath));
            } catch (Exception e) {
                LogUtils2.errorThrowable(TAG, "<getPhotoUri> Exception --- ", e);
                photoUri = null;
            }
        } else {
            // Uri.parse of a bare path gives a URI with no scheme, not a file URI.
            photoUri = Uri.parse(photoPath);
        }
        if (photoUri != null) {
            // launchers and the minus-one screen read the photo for the widget
            context.grantUriPermission("com.evmerel.launcher2", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("com.android.launcher3", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("com.vivo.hiboard", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            LogUtils2.debug(TAG, "<getPhotoUri> Target: " + photoUri.toString());
        }
        return photoUri;
    }

    /**
     * Set by the constructor from initInnerDataPath, so unlike the other scoped paths it never
     * depends on permission or Android version.
     */
    private static String transferTextPath;

    /**
     * Absolute paths of regular files directly in dir (no recursion) whose names start with
     * "easy_transfer". A missing dir or an unreadable listing gives an empty list.
     */
    public List getEasyTransferFiles(File dir) {
        List files = new ArrayList<String>();
        if (!dir.exists()) {
            return files;
        }
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                if (!f.isDirectory() && f.exists()) {
                    if (f.getName().startsWith("easy_transfer")) {
                        LogUtils2.debug(TAG, "filePath =" + f.getAbsolutePath());
                        files.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return files;
    }

    /** The extension of a file name without its dot ("a.m4a" gives "m4a"), "" when it has none. */
    public String getExtensionWithoutDot(String fileName) {
        return getFileNameExtension(fileName, false);
    }

    /** Copies source to target (the target's folder is made); false when it fails. */
    public static boolean copyFileStreams(File source, File target) {
        // The mkdirs result is not checked; a missing folder then makes copyFileByChannel fail and
        // return false.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return copyFileByChannel(source, target);
    }
}
