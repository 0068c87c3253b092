/*
 * Runs the sending side of a device-to-device notes transfer. It exports note, notebook, folder,
 * record, picture and property rows from content providers into JSON files in app-private storage,
 * and collects the image and audio files those notes reference. It also writes annotated
 * preference values to a JSON file, then hands the resulting path list to a ZipStreamHandler for
 * streamed reading. Callers go through prepareBackUp, startBackUpNotes,
 * prepareReadFilesForEasyShare, repeated readFiles and finally readFinish. The export loops share
 * mCancel, the file list, the exported note ids and the photo and record collections, so the order
 * of steps matters.
 */
package com.android.notes.easyshare;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.db.BillDbHelper;
import com.android.notes.easyshare.annotation.NoteSPAnnotation;
import com.android.notes.easyshare.io.ZipStreamHandler;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.sharedpreferences.SharedPreferencesConstant;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备互传.
 */
public final class EasyShareTransferSendHandler {
    private static final String TAG = "EasyShareTransferSendHandler";
    /**
     * Tag for the more detailed per-file debug logs, kept apart from TAG.
     */
    private static final String TAG_TEST = "EasyTransferSendHandler_test";

    /**
     * The nested holder class is initialised only when getInstance first touches it, so the
     * singleton is created lazily and once, under the JVM's class-initialisation locking, using
     * the application context.
     */
    private static class HandlerInstanceHolder {
        private static EasyShareTransferSendHandler sInstance = new EasyShareTransferSendHandler(NotesApplication.getInstance());
    }

    public static EasyShareTransferSendHandler getInstance() {
        return HandlerInstanceHolder.sInstance;
    }

    // 待传输的备份文件列表
    private List<String> mBackUpFileList = new LinkedList<>();
    //添加分享的备忘录数据id
    private List<Integer> mSharedNotesIdList = new LinkedList<>();
    // 防止重复添加录音文件到备份列表中
    private HashSet<String> mRecordSet = new HashSet<>();
    // 防止重复添加图片文件到备份列表中
    private Map<String, String> mNotePhotoMap = new HashMap<>();
    /**
     * Set only for the duration of startBackUpNotes and cleared in its finally block, so progress
     * callbacks happen only during an export.
     */
    private EasyShareTransferSendHandler.OnBackUpDatabaseListener mDbListener;
    private Context mContext;
    private ZipStreamHandler mReadStreamHandler;
    /**
     * Read from the bill database property is_encrypt in storedDbData2File. It decides which of
     * the two note files receives the old notebook rows, and it is the flag reported to the
     * listener for each notebook row.
     */
    private boolean mBillEncrypted = false;
    /**
     * Set by cancel() and cleared only by prepareBackUp(). Every export loop and every table step
     * checks it and stops early, leaving a shorter but still closed JSON output.
     */
    private boolean mCancel = false;
    private int mMode;
    /**
     * Index 0 counts non-encrypted items and index 1 encrypted ones. Once computed it is reused by
     * storedDbData2File until countNotesAndBillForShare runs again.
     */
    private int[] mNoteAndBillCounts;

    private EasyShareTransferSendHandler(Context context) {
        // 笔记本属性表中的私密保护属性不导出
        mOmitDbRecordList.add(new DBOmitReccord("properties", "property_key", "is_encrypt"));
        mContext = context;
        mReadStreamHandler = new ZipStreamHandler();
    }

    /**
     * 第一步：计算将要迁移的本地文件大小，即计算便签目录的大小
     *
     * @return 返回数据长度
     */
    public long getSizeOfFileForShare() {
        long size = 0;
        File sourceFolder = new File(FileUtils2.getInstance(NotesApplication.getInstance()).getPicturePath(".vivoNotes"));
        NoteLog.debug(TAG, "getSizeOfFileForShare sourceFolder:" + sourceFolder);
        // A missing folder, or a path that is not a directory, gives size 0 rather than an error.
        if (sourceFolder.exists() && sourceFolder.isDirectory()) {
            size = getFolderSize(sourceFolder);
            NoteLog.debug(TAG, "getSizeOfFileForShare size:" + size);
        }
        return size;
    }

    /**
     * 计算目录的大小
     *
     * @param fileForShare 目录
     * @return 目录大小
     */
    private long getFolderSize(File fileForShare) {
        long size = 0;
        if (fileForShare != null && fileForShare.isDirectory()) {
            File[] files = fileForShare.listFiles();
            if (files != null) {
                for (File fileTemp : files) {
                    if (fileTemp.isDirectory()) {
                        size += getFolderSize(fileTemp);
                    } else {
                        size += fileTemp.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * 在迁移完成进行清理操作
     *
     * @param otherMode 保留（目前没有使用）
     */
    public void readFinish(int otherMode) {
        // otherMode is ignored. Only the stream handler and the four per-run collections are
        // reset; mCancel and the cached counts stay as they were.
        mReadStreamHandler.readFinish();
        mBackUpFileList.clear();
        mSharedNotesIdList.clear();
        mRecordSet.clear();
        mNotePhotoMap.clear();
    }

    /**
     * 统计非加密和加密的便签数量，以及笔记本数据表中的数量
     *
     * @return 统计的数据数组
     */
    public int[] countNotesAndBillForShare() {
        long token = Binder.clearCallingIdentity();
        int[] noteAndBillCounts = getNoteFilesCount();
        int billCount = getBillCounts();
        //添加是否加密的分支进行笔记本单独迁移
        if (billCount > 0) {
            // Notebook rows are counted on the side that matches the notebook protection flag. For
            // example, 3 plain notes, 1 encrypted note and 5 unprotected notebook rows give [8,
            // 1]; with protection on they give [3, 6].
            if ("true".equals(PropertyUtils.getProperty(BillDbHelper.getInstance(NotesApplication.getInstance())
                    .getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false"))) {
                noteAndBillCounts[1] += billCount;
            } else {
                noteAndBillCounts[0] += billCount;
            }
        }
        mNoteAndBillCounts = noteAndBillCounts;
        Binder.restoreCallingIdentity(token);
        return noteAndBillCounts;
    }

    /**
     * 第二步：要写入的备份文件信息，然后通过以下方法进行写入
     *
     * @see EasyShareTransferSendHandler#readFiles(byte[])
     */
    public void prepareReadFilesForEasyShare() {
        // Uses the list as startBackUpNotes left it, so it must be called after that method and
        // before readFiles.
        mReadStreamHandler.prepareRead(mBackUpFileList);
    }

    /**
     * 将备份文件数据读入缓冲区
     *
     * @param id 缓冲区
     * @return 读取结果
     * @throws Exception 异常
     * @see EasyShareTransferSendHandler#prepareReadFilesForEasyShare
     */
    public int readFiles(byte[] id) throws Exception {
        // Delegates straight to the stream handler prepared by prepareReadFilesForEasyShare,
        // filling the buffer passed as id.
        return mReadStreamHandler.readFiles(id);
    }

    /**
     * Takes effect at the next check of mCancel in the export loops or between table steps; work
     * already written stays in the list.
     */
    public void cancel() {
        mCancel = true;
    }

    /**
     * This is the only place the cancel flag is cleared, so it must run before a new export after
     * a cancel. Otherwise every table step in storedDbData2File is skipped.
     */
    public void prepareBackUp() {
        mCancel = false;
    }

    /**
     * 第三步：备份将要写入的数据数量，从便签信息中获取
     * @param listener 备份数据进度的监听
     * @param mode 迁移的模式
     * @see EasyShareTransferSendHandler#readFinish(int)
     * @return 备份的数据数量
     */
    public int startBackUpNotes(EasyShareTransferSendHandler.OnBackUpDatabaseListener listener, int mode) {
        mDbListener = listener;
        // The per-run collections are cleared first so that a repeated export neither duplicates
        // files nor filters rows against ids from an earlier run.
        mBackUpFileList.clear();
        mSharedNotesIdList.clear();
        mRecordSet.clear();
        mNotePhotoMap.clear();
        try {
            // This must run before getResourceFileList. Exporting the note tables is what fills
            // mNotePhotoMap and mRecordSet as a side effect, and getResourceFileList only reads
            // those collections.
            storedDbData2File(mode);
        /*
         * 以上方法执行后，源数据的表数据被导出到json格式文件并加入mBackUpFileList
         * 在接下来的方法中，会获得SharedPreferences和DB以外的源文件备份列表
         */
            //备份音频文件和图片文件
            mBackUpFileList.addAll(getResourceFileList());
            //备份SharedPreferences配置数据
            String spSourceStoredFilePath = getStoredSpFile();
            // storeSpData2File returns null when writing fails, and the preference file is then
            // simply left out of the transfer.
            if (!TextUtils.isEmpty(spSourceStoredFilePath)) {
                mBackUpFileList.add(spSourceStoredFilePath);
            }
            // The count covers the table JSON files, the resource files and the preference file
            // when it was written.
            int size = mBackUpFileList.size();
            NoteLog.debug(TAG_TEST, "startBackUpNotes list:" + mBackUpFileList + " size:" + size);
            return size;
        } finally {
            // Cleared in finally so that no progress callback can reach the listener after this
            // method returns, even when an exception escapes.
            mDbListener = null;
        }
    }

    /**
     * 从笔记数据中获取图片文件路径
     *
     * @param photos 表数据中的图片标识
     */
    private void getPhotoFileListFromContent(String photos) {
        // Each IMG_PATTERN match, with any __END_OF_PART__ marker removed, is used as the map key.
        // A picture referenced by several notes is therefore stored once, and references whose
        // file is not found are not stored.
        if (TextUtils.isEmpty(photos)) {
            return;
        }
        Matcher m = NoteInfo.IMG_PATTERN.matcher(photos);
        while (m.find()) {
            String reference = m.group().replaceAll("__END_OF_PART__", "");
            String path = searchPhotoPathForShare(reference);
            if (!TextUtils.isEmpty(path)) {
                mNotePhotoMap.put(reference, path);
            }
        }
    }

    /**
     * 从笔记数据中获取音频文件的绝对路径
     *
     * @param content   笔记的正文
     * @param recordTag 表数据中的音频id
     */
    private void getRecordFileListFromContent(String content, String recordTag) {
        // Audio is collected only when the body contains __RECORD__ and the tag column is
        // non-empty. Tags are comma-separated, and only those starting with RECD_ are looked up,
        // trying .m4a before .wav. For example, RECD_1_2,x checks record/RECD_1_2.m4a, then
        // RECD_1_2.wav, and ignores x. The set removes duplicates across notes.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        //正文数据中没有音频标识直接返回
        if (!content.contains("__RECORD__")) {
            return;
        }
        //音频id为空的直接返回
        if (TextUtils.isEmpty(recordTag)) {
            return;
        }
        //表数据中音频id列表
        String[] recordTags = recordTag.split(",");
        if (recordTags != null && recordTags.length > 0) {
            //音频文件夹路径
            String recordPath =
                FileUtils2.getInstance(NotesApplication.getInstance()).getNotesRecordPath("/.vivoNotes/record");
            NoteLog.debug(TAG, "<getRecordFileListFromContent> folder: " + recordPath);
            for (String tag : recordTags) {
                if (tag.startsWith("RECD_")) {
                    File recordFile = new File(recordPath + File.separator + tag + ".m4a");
                    NoteLog.debug(TAG_TEST, "getRecordFileListFromContent File:" + recordFile.getAbsolutePath());
                    if (recordFile.exists()) {
                        mRecordSet.add(recordFile.getAbsolutePath());
                    } else {
                        recordFile = new File(recordPath + File.separator + tag + ".wav");
                        if (recordFile.exists()) {
                            mRecordSet.add(recordFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取本地音频和图片的列表
     *
     * @return 音频和图片的列表
     */
    private List<String> getResourceFileList() {
        // Photo paths come first, then audio paths. Both come from hash-based collections, so
        // their order is not fixed. A cancel during either loop returns the paths gathered so far.
        List<String> recordAndPhotoList = new ArrayList<>();
        //解析正文中的图片标识，然后找到对应的备份数据列表
        if (!mNotePhotoMap.isEmpty()) {
            Iterator<String> iter = mNotePhotoMap.values().iterator();
            while (iter.hasNext()) {
                if (mCancel) {
                    break;
                }
                String path = iter.next();
                if (!TextUtils.isEmpty(path)) {
                    NoteLog.debug(TAG, "getResourceFileList photo path:" + path);
                    recordAndPhotoList.add(path);
                }
            }
        }
        //解析正文中的音频标识
        if (!mRecordSet.isEmpty()) {
            Iterator<String> iter = mRecordSet.iterator();
            while (iter.hasNext()) {
                if (mCancel) {
                    break;
                }
                String path = iter.next();
                if (!TextUtils.isEmpty(path)) {
                    NoteLog.debug(TAG, "getResourceFileList record path:" + path);
                    recordAndPhotoList.add(path);
                }
            }
        }
        NoteLog.debug(TAG, "getResourceFileList size:" + recordAndPhotoList.size());
        return recordAndPhotoList;
    }

    //按类型获取本地图片或录音文件路径
    private static List<String> getResourceFileListByType(int type) {
        final List<String> list = new ArrayList<String>();
        File sourceFolder = null;
        if (type == 1) {
            sourceFolder =
                new File(FileUtils2.getInstance(NotesApplication.getInstance()).getNotesPicturePath(".vivoNotes"));
        } else {
            sourceFolder =
                new File(FileUtils2.getInstance(NotesApplication.getInstance()).getNotesRecordPath("/.vivoNotes/record"));
        }
        String regex = null;
        if (type == 1) {
            // Pattern.matches needs the whole name to match, and the groups allow no underscore.
            // IMG_a_b_c.jpg matches but IMG_a_b_c_thumb.jpg does not, so thumbnails are not
            // listed.
            regex = "IMG_[a-zA-Z0-9]+_[a-zA-Z0-9]+_[a-zA-Z0-9]+\\.[a-zA-Z]+";
        } else {
            // Matches names such as RECD_12_34.m4a: two digit runs, then any alphanumeric
            // extension.
            regex = "RECD_\\d+_\\d+\\.[a-zA-Z0-9]+";
        }
        final String pattern = regex;
        if (sourceFolder.exists() && sourceFolder.isDirectory()) {
            sourceFolder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File fileForShare) {
                    String name = fileForShare.getName();
                    if (Pattern.matches(pattern, name)) {
                        list.add(fileForShare.getAbsolutePath());
                    }
                    return false;
                }
            });
        }
        return list;
    }

    private static final String EASY_TRANSFER_SP_FILE_NAME = "easy_transfer_sp.json";

    /**
     * Writes into the app's internal files directory under a fixed name, replacing the previous
     * copy. It returns the absolute path, or null on failure.
     */
    public String getStoredSpFile() {
        String internalSPFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_SP_FILE_NAME;
        return storeSpData2File(internalSPFilePath);
    }

    /**
     * 将SP的配置数据备份到内部空间
     *
     * @param fullPath 备份的文件保存路径
     * @return 获取的是备份的文件的绝对路径
     */
    private String storeSpData2File(String fullPath) {
        // Reflects over SharedPreferencesConstant. Each field carrying NoteSPAnnotation supplies
        // the preference file name, the FBE flag, the value type and a default, while the field's
        // own value is the key. Annotated fields must be static Strings, because they are read
        // with field.get(null). Any exception ends the export and makes this return null.
        File backFile =null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        JsonWriter jw = null;
        String temp = "sp_name";
        String fbe = "fbe";
        String key_tag = "key";
        String type_tag = "type";
        String value_tag = "value";
        boolean isBillMigrationCompleted = BillUtils.isBillMigrationCompleted();

        try {
            backFile = new File(fullPath);
            if (backFile.exists()) {
                backFile.delete();
            }
            fos = new FileOutputStream(backFile);
            osw = new OutputStreamWriter(fos, "UTF-8");
            jw = new JsonWriter(osw);
            jw.beginArray();
            Field[] mFields = SharedPreferencesConstant.class.getDeclaredFields();
            for (Field field : mFields) {
                if (mCancel) {
                    break;
                }
                NoteSPAnnotation sp = field.getAnnotation(NoteSPAnnotation.class);
                if (sp == null) {
                    continue;
                }
                // After notebook migration has completed, entries of the bill_tips preference file
                // are no longer exported.
                if (isBillMigrationCompleted && "bill_tips".equals(sp.spName())) {
                    continue;
                }
                String name = sp.spName();
                String value = "";
                boolean fbes = sp.supportFBE();
                int type = sp.type();
                SharedPreferences prefs = null;
                String key = (String) field.get(null);
                // Preference files marked supportFBE are opened through NotesUtils.getPreferences;
                // the others are opened as ordinary private SharedPreferences with that name.
                if (fbes) {
                    prefs = NotesUtils.getPreferences(mContext, name);
                } else {
                    prefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
                }
                // Each entry becomes an object with sp_name, fbe, key, type and value, and the
                // value is always written as a string. For example, a type 2 key with no stored
                // value and an annotation default of true is written as "true".
                jw.beginObject();
                jw.name(temp);
                jw.value(name);
                jw.name(fbe);
                jw.value(fbes);
                jw.name(key_tag);
                jw.value((String) field.get(null));
                jw.name(type_tag);
                jw.value(type);
                jw.name(value_tag);
                // An empty annotation default falls back to -1 for int and long and to false for
                // boolean. A type 3 entry uses the annotation value itself as its default. A
                // non-numeric default for type 1 or 4 throws, which makes the method return null.
                // An unknown type writes the initial value of value.
                boolean valueNotNull = !TextUtils.isEmpty(sp.value());
                String defValue = sp.value();
                // 1:int 2:boolean 3:String 4:long
                switch (type) {
                    case 1:
                        value = String.valueOf(prefs.getInt(key, valueNotNull ? Integer.valueOf(defValue) : -1));
                        break;
                    case 2:
                        value = String.valueOf(prefs.getBoolean(key, valueNotNull ? Boolean.valueOf(defValue) : false));
                        break;
                    case 3:
                        value = prefs.getString(key, defValue);
                        break;
                    case 4:
                        value = String.valueOf(prefs.getLong(key, valueNotNull ? Long.valueOf(defValue) : -1));
                        break;
                    default:
                        break;
                }
                jw.value(value);
                NoteLog.debug(TAG, "storeSpData2File spName:" + name + " key:" + key + " value:" + value);
                jw.endObject();
            }
            jw.endArray();
            jw.flush();
            // After a cancel the loop stops early, but the array is still closed and flushed, so
            // the path of a shorter, well-formed file is returned.
            return backFile.getAbsolutePath();
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "storeSpData2File", e);
            return null;
        } finally {
            StaticUtils.closeQuietly(jw);
            StaticUtils.closeQuietly(osw);
            StaticUtils.closeQuietly(fos);
        }
    }

    /**
     * 开始表数据的备份，如果是支持加密，可能需要对加密或者非加密的便签或者笔记本进行迁移
     *
     * @param mode 迁移的模式
     */
    private void storedDbData2File(int mode) {
        // Mode 2 skips encrypted notes and mode 1 skips non-encrypted notes; any other mode writes
        // both. The note files are written before the folder, record, picture and property files
        // so that mSharedNotesIdList is complete when later rows are filtered by noteid. In mode
        // 1, for example, record and picture rows of plain notes are therefore dropped.
        mMode = mode;
        NoteLog.debug(TAG, "getStoredDbFile mode:" + mMode);
        String encryptStoredFileName = EASY_TRANSFER_ENCRYPT_DB_FILE_NAME;
        String notEncryptStoredFileName = EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME;
        String encryptStoredFilePath = mContext.getFilesDir().getPath() + File.separator + encryptStoredFileName;
        String notEncryptStoredFilePath = mContext.getFilesDir().getPath() + File.separator + notEncryptStoredFileName;
        // 操作新便签数据库，获取笔记本是否受私密保护的标记
        mBillEncrypted = "true".equals(PropertyUtils.getProperty(BillDbHelper.getInstance(NotesApplication.getInstance())
            .getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false"));
        // Counts are computed here only if no earlier countNotesAndBillForShare call cached them.
        if (mNoteAndBillCounts == null) {
            mNoteAndBillCounts = countNotesAndBillForShare();
        }
        //mode=2时不备份加密数据
        if (mode != 2) {
            // 是否受私密保护的笔记 大于0，才会创建加密数据表迁移文件
            if (mNoteAndBillCounts[1] > 0 && !mCancel) {
                // 老便签的加密数据和笔记本原先为加密的数据
                String storedPath = storeDataFromDB2File(encryptStoredFilePath, 1);
                if (!TextUtils.isEmpty(storedPath)) {
                    mBackUpFileList.add(storedPath);
                }
            }
        }
        //mode=1时不备份非加密数据
        if (mode != 1) {
            // 非私密保护的笔记 大于0，才会创建非加密数据表迁移文件,且笔记本数据给打包进来
            if (mNoteAndBillCounts[0] > 0 && !mCancel) {
                // 老便签的非加密数据和笔记本原先为非加密的数据
                String storedPath = storeDataFromDB2File(notEncryptStoredFilePath, 0);
                if (!TextUtils.isEmpty(storedPath)) {
                    mBackUpFileList.add(storedPath);
                }
            }
        }
        // Each of the remaining four table files is written whenever the export has not been
        // cancelled, even if it ends up holding an empty array.
        if (!mCancel) {
            // 文件夹表数据，用于迁移
            String filePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_FOLDER_DB_FILE_NAME;
            String storedPath = storeDataFromDB2File(filePath, 2);
            if (!TextUtils.isEmpty(storedPath)) {
                mBackUpFileList.add(storedPath);
            }
        }
        if (!mCancel) {
            // 录音表数据，用于迁移
            String filePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_RECORD_DB_FILE_NAME;
            String storedPath = storeDataFromDB2File(filePath, 3);
            if (!TextUtils.isEmpty(storedPath)) {
                mBackUpFileList.add(storedPath);
            }
        }
        if (!mCancel) {
            // 图片表数据，用于迁移
            String filePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_PICTURE_DB_FILE_NAME;
            String storedPath = storeDataFromDB2File(filePath, 4);
            if (!TextUtils.isEmpty(storedPath)) {
                mBackUpFileList.add(storedPath);
            }
        }
        if (!mCancel) {
            // 属性表数据，用于迁移
            String filePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_PROPERTIES_DB_FILE_NAME;
            String storedPath = storeDataFromDB2File(filePath, 5);
            if (!TextUtils.isEmpty(storedPath)) {
                mBackUpFileList.add(storedPath);
            }
        }
    }

    private static final String EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME = "easy_transfer_db_no_encrypted.json";
    private static final String EASY_TRANSFER_ENCRYPT_DB_FILE_NAME = "easy_transfer_db_encrypted.json";

    private static final String EASY_TRANSFER_FOLDER_DB_FILE_NAME = "easy_transfer_db_folder.json";
    private static final String EASY_TRANSFER_RECORD_DB_FILE_NAME = "easy_transfer_db_record.json";
    private static final String EASY_TRANSFER_PICTURE_DB_FILE_NAME = "easy_transfer_db_picture.json";
    private static final String EASY_TRANSFER_PROPERTIES_DB_FILE_NAME = "easy_transfer_db_properties.json";
    /**
     * Values for the type argument of storeDataFromDB2File; each selects which table or tables go
     * into one JSON file.
     */
    private static final int DB_TYPE_NOT_ENCRYPT = 0;
    private static final int DB_TYPE_ENCRYPT = 1;
    private static final int DB_TYPE_FOLDER = 2;
    private static final int DB_TYPE_RECORD = 3;
    private static final int DB_TYPE_PICTURE = 4;
    private static final int DB_TYPE_PROPERTIES = 5;

    private static final int RESOURCE_TYPE_PIC = 1;
    private static final int RESOURCE_TYPE_RECORD = 2;

    /**
     * 数据表备份的源，将数据表的数据进行备份到内部存储中
     *
     * @param fullPath 保存的备份文件的绝对路径
     * @param type     数据表的类型
     * @return 备份数据的绝对路径
     */
    private String storeDataFromDB2File(String fullPath, int type) {
        // The file holds a top-level array with one object per table written. The two note types
        // select rows with dirty below 2, a matching isEncrypted and is_default not 1, and they
        // harvest resources. Old notebook rows are appended to the file matching mBillEncrypted,
        // but only until notebook migration completes. Properties come from a fixed provider URI
        // with bill_prop=all_props.
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        JsonWriter jw = null;
        File backFile = null;
        boolean isBillMigrationCompleted = BillUtils.isBillMigrationCompleted();
        boolean stored = false;

        try {
            backFile = new File(fullPath);
            if (backFile.exists()) {
                backFile.delete();
            }
            fos = new FileOutputStream(backFile);
            osw = new OutputStreamWriter(fos, "UTF-8");
            jw = new JsonWriter(osw);
            jw.beginArray();
            switch (type) {
                case DB_TYPE_NOT_ENCRYPT: {
                    Uri newNoteUri = VivoNotesContract.Note.CONTENT_URI;
                    storeDbTable2JsonFileAsObject(mContext, jw, newNoteUri, "notestable",
                        "dirty<? AND isEncrypted=? AND is_default!=?",
                        new String[]{String.valueOf(2), "0", String.valueOf(1)}, true);
                    // 老笔记本
                    if (!mBillEncrypted && !isBillMigrationCompleted) {
                        Uri newBillUri = VivoNotesContract.BillDetail.CONTENT_URI;
                        storeDbTable2JsonFileAsObject(mContext, jw, newBillUri, "notes_bill_detail", null, null, false);
                    }
                    break;
                }
                case DB_TYPE_ENCRYPT: {
                    Uri newNoteUri = VivoNotesContract.Note.CONTENT_URI;
                    storeDbTable2JsonFileAsObject(mContext, jw, newNoteUri, "notestable",
                        "dirty<? AND isEncrypted=? AND is_default!=?",
                        new String[]{String.valueOf(2), "1", String.valueOf(1)}, true);
                    // 老笔记本
                    if (mBillEncrypted && !isBillMigrationCompleted) {
                        Uri newBillUri = VivoNotesContract.BillDetail.CONTENT_URI;
                        storeDbTable2JsonFileAsObject(mContext, jw, newBillUri, "notes_bill_detail", null, null, false);
                    }
                    break;
                }
                case DB_TYPE_FOLDER: {
                    Uri newBillUri = VivoNotesContract.Folder.CONTENT_URI;
                    storeDbTable2JsonFileAsObject(mContext, jw, newBillUri, "notes_folder", null, null, false);
                    break;
                }
                case DB_TYPE_RECORD: {
                    Uri newBillUri = VivoNotesContract.Record.CONTENT_URI;
                    storeDbTable2JsonFileAsObject(mContext, jw, newBillUri, "notes_record", null, null, false);
                    break;
                }
                case DB_TYPE_PICTURE: {
                    Uri newBillUri = VivoNotesContract.Picture.CONTENT_URI;
                    storeDbTable2JsonFileAsObject(mContext, jw, newBillUri, "notes_picture", null, null, false);
                    break;
                }
                case DB_TYPE_PROPERTIES: {
                    Uri newUri = Uri.parse("content://com.provider.notesbill/notes_bill_prop");
                    newUri = newUri.buildUpon().appendQueryParameter("bill_prop", "all_props").build();
                    storeDbTable2JsonFileAsObject(mContext, jw, newUri, "properties", null, null, false);
                    break;
                }
                default:
                    break;
            }
            jw.endArray();
            jw.flush();
            // Reached only when the whole array was written. Exceptions while opening the file or
            // closing the array are logged and reported, and then make the method return null.
            stored = true;
        } catch (Exception e) {
            NoteLog
                .error(TAG, "<packDataFromNoteDB2File> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
            FfpmReporter.reportEvent("10065_12", 2, 1, "10065_12_1", 1,
                VcdAssistantUtils.getStackTraceString(e));
        } finally {
            StaticUtils.closeQuietly(jw);
            StaticUtils.closeQuietly(osw);
            StaticUtils.closeQuietly(fos);
        }
        NoteLog.debug(TAG, "<packDataFromNoteDB2File> path:" + fullPath);
        return stored ? fullPath : null;
    }

    /**
     * 检查是否需要备份备忘录、笔记本数据
     *
     * @param tableName 表名
     * @param cursor    对应的数据游标
     * @return true表示备份，false表示不进行备份
     */
    private boolean checkDbRecordForShare(String tableName, Cursor cursor) {
        //先检查是否有noteid字段，没有则直接备份
        boolean isBackup = true;
        if (cursor.getColumnIndex("noteid") >= 0) {
            int noteId = cursor.getInt(cursor.getColumnIndex("noteid"));
            if (!mSharedNotesIdList.contains(noteId)) {
                isBackup = false;
            }
        }
        if (isBackup) {
            // 进一步检查数据是否需要备份
            for (DBOmitReccord record : mOmitDbRecordList) {
                if (TextUtils.equals(record.mTableName, tableName)) {
                    int index = cursor.getColumnIndex(record.mDbColumn);
                    if (index >= 0 && TextUtils.equals(record.mDbValue, getCursorValue(tableName, cursor, index))) {
                        isBackup = false;
                        break;
                    }
                }
            }
        }
        return isBackup;
    }

    /**
     * 获取游标指定列的字段值
     *
     * @param tableName   表名
     * @param cursor      对应的游标数据
     * @param columnIndex 列数
     * @return 对应列的字段值
     */
    private String getCursorValue(String tableName, Cursor cursor, int columnIndex) {
        // Integers are read as long for the columns that checkCursorColumnLongStyle lists and as
        // int otherwise. Every other column type is read through getString, so the comparison in
        // checkDbRecordForShare is always between strings.
        if (cursor == null || columnIndex < 0) {
            return null;
        }
        int type = cursor.getType(columnIndex);
        String value ;
        String name = cursor.getColumnName(columnIndex);
        if (type == Cursor.FIELD_TYPE_INTEGER) {
            if (checkCursorColumnLongStyle(tableName, name)) {
                value = String.valueOf(cursor.getLong(columnIndex));
            } else {
                value = String.valueOf(cursor.getInt(columnIndex));
            }
        } else {
            value = cursor.getString(columnIndex);
        }
        return value;
    }

    /**
     * Nothing is written when the cursor is null or empty, so a table with no rows adds no object.
     * Otherwise it writes one object holding table_name and an array named after the URI, with one
     * object per kept row and every value written as a string.
     */
    private void storeDbTable2JsonFileAsObject(Context context, JsonWriter writer, Uri uri, String tableName,
        String selection, String[] args, boolean backup) {
        if (writer == null || uri == null) {
            return;
        }
        // 是否为笔记本数据表
        boolean isKeepOne = "notes_bill_detail".equals(tableName);
        NoteLog.debug(TAG, "<storeDbTable2JsonFileAsObject> uri:" + uri);
        Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                writer.beginObject();
                // 表名和数据属性
                writer.name("table_name");
                writer.value(tableName);
                // 表数据
                writer.name(uri.toString());
                writer.beginArray();
                do {
                    // Breaking here still lets endArray and endObject run below, so the JSON stays
                    // balanced after a cancel.
                    if (mCancel) {
                        break;
                    }
                    // 需要检查该条数据是否需要备份
                    if (checkDbRecordForShare(tableName, cursor)) {
                        writer.beginObject();
                        // 笔记ID
                        int noteId = -1;
                        // 是否加密
                        boolean isEncrypt = false;
                        // 表数据
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            String columnName = cursor.getColumnName(i);
                            writer.name(columnName);
                            if (cursor.getType(i) != Cursor.FIELD_TYPE_INTEGER) {
                                writer.value(cursor.getString(i));
                            } else {
                                // Listed timestamp columns are read with getLong. A millisecond
                                // value above 2147483647 would not fit the int that getInt
                                // returns.
                                if (checkCursorColumnLongStyle(tableName, columnName)) {
                                    writer.value(String.valueOf(cursor.getLong(i)));
                                } else {
                                    writer.value(String.valueOf(cursor.getInt(i)));
                                }
                            }
                        }
                        writer.endObject();
                        /**
                         * 如果backup值为true，则进行资源文件备份，更新进度值
                         * 如果backup值为false，则只对笔记本数据进行进度值更新
                         */
                        if (backup) {
                            noteId = cursor.getInt(cursor.getColumnIndex("_id"));
                            String content = cursor.getString(cursor.getColumnIndex("new_content"));
                            String recordTag = cursor.getString(cursor.getColumnIndex("font_style_position"));
                            boolean hasPhoto = cursor.getInt(cursor.getColumnIndex("has_photo")) == 1;
                            if (hasPhoto) {
                                getPhotoFileListFromContent(content);
                            }
                            getRecordFileListFromContent(content, recordTag);
                            isEncrypt = cursor.getInt(cursor.getColumnIndex("isEncrypted")) == 1;
                            mSharedNotesIdList.add(noteId);
                            if (mDbListener != null) {
                                mDbListener.onBackUpdate(isEncrypt);
                            }
                        } else if (isKeepOne) {
                            //笔记本回调需要返回一次
                            if (mDbListener != null) {
                                mDbListener.onBackUpdate(mBillEncrypted);
                            }
                        }
                    }
                } while (cursor.moveToNext());
                writer.endArray();
                writer.endObject();
            }
        } catch (Exception e) {
            NoteLog.error(TAG,
                "<storeDbTable2JsonFileAsObject> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
            FfpmReporter.reportEvent("10065_12", 2, 1, "10065_12_1", 1,
                VcdAssistantUtils.getStackTraceString(e));
        } finally {
            // The cursor is closed whether the loop finishes, breaks on cancel or throws.
            StaticUtils.closeQuietly(cursor);
        }
    }

    /**
     * 检查指定数据表的指定列是否为长整型
     *
     * @param tableName 表名
     * @param columnName 列名
     * @return true表示长整型
     */
    private static boolean checkCursorColumnLongStyle(String tableName, String columnName) {
        // Only these table and column pairs count as long; any other table, such as notes_record,
        // returns false for every column.
        boolean isLongStyle = false;
        if ("notestable".equals(tableName)) {
            if ("date".equals(columnName) || "alarmtime".equals(columnName)
                || "curtimemillis".equals(columnName) || "createtime".equals(columnName)
                || "alarm_old_time".equals(columnName)
                || "time_for_top_sort".equals(columnName)) {
                isLongStyle = true;
            }
        } else if ("notes_folder".equals(tableName)) {
            if ("create_time".equals(columnName)) {
                isLongStyle = true;
            }
        } else if ("notes_bill_detail".equals(tableName)) {
            if ("create_time".equals(columnName)
                || "timestamp".equals(columnName)) {
                isLongStyle = true;
            }
        }
        return isLongStyle;
    }

    /**
     * 获取便签笔记的数量，数组的第0位表示非加密的，第1位表示加密的
     *
     * @return 统计好的笔记个数，数组的第0位表示非加密的，第1位表示加密的
     */
    private int[] getNoteFilesCount() {
        // Applies the same dirty and is_default filter as the note export, so the two slots match
        // the rows the note files can hold. isEncrypted is used directly as the array index, so
        // every counted row must have 0 or 1 there.
        int[] count = new int[]{0, 0};
        Cursor cursor = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
            new String[]{"isEncrypted"}, "dirty<? AND is_default!=?",
            new String[]{String.valueOf(2), String.valueOf(1)}, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count[cursor.getInt(0)]++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取笔记本数据的个数，如果笔记本已经迁移完成则返回的数量是0
     *
     * @return 根据数据库查询的笔记本数量
     */
    private int getBillCounts() {
        // Once notebook migration has completed, notebook rows are no longer exported, so they are
        // not counted. A failed query also yields 0.
        if (BillUtils.isBillMigrationCompleted()) {
            return 0;
        }
        int result = 0;
        Cursor cursor = mContext.getContentResolver().query(VivoNotesContract.BillDetail.CONTENT_URI,
            new String[]{"count(_id)"}, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "getBillCounts", e);
        } finally {
            StaticUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Looks for the referenced file in the notes picture folder and returns its absolute path,
     * falling back to the thumbnail described below. If neither file exists it returns null, and
     * getPhotoFileListFromContent then skips the reference.
     */
    private String searchPhotoPathForShare(String reference) {
        String picturePath =
            FileUtils2.getInstance(NotesApplication.getInstance()).getNotesPicturePath(".vivoNotes");
        NoteLog.debug(TAG, "<searchPhotoPathForShare> photoFolderPath: " + picturePath);

        File srcFile = new File(picturePath + File.separator + reference);
        if (srcFile.exists()) {
            return srcFile.getAbsolutePath();
        }
        String[] parts = reference.split("\\.");
        // 原图不存在时查找缩略图
        if (parts != null && parts.length > 1) {
            // When the original is missing, the thumbnail name inserts "_thumb" before the last
            // extension, so IMG_1_2_3.jpg becomes IMG_1_2_3_thumb.jpg. A reference
            // without a dot has no fallback and yields null.
            int dotIndex = reference.lastIndexOf('.');
            String thumbName = reference.substring(0, dotIndex) + "_thumb" + reference.substring(dotIndex);
            srcFile = new File(picturePath + File.separator + thumbName);
            if (srcFile.exists()) {
                return srcFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Called on the exporting thread once per exported note and once per exported notebook row.
     * The flag shows which slot of countNotesAndBillForShare the progress belongs to.
     */
    public interface OnBackUpDatabaseListener {
        /**
         * 备份一条数据后回调
         *
         * @param isEncrypted 是否加密
         */
        void onBackUpdate(boolean isEncrypted);
    }

    // 不需要导出的数据库数据
    private class DBOmitReccord {
        /**
         * A row of mTableName is skipped when the value of mDbColumn, read through getCursorValue,
         * equals mDbValue under TextUtils.equals.
         */
        String mTableName;
        String mDbColumn;
        String mDbValue;

        DBOmitReccord(String tableName, String column, String value) {
            mTableName = tableName;
            mDbColumn = column;
            mDbValue = value;
        }
    }

    /**
     * Filled in the constructor; checkDbRecordForShare consults it for every row that passes the
     * noteid check.
     */
    private List<DBOmitReccord> mOmitDbRecordList = new LinkedList<>();
}
