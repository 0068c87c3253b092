/*
 * Collects the absolute paths of the note attachments to send in a transfer: photos (or their
 * thumbnails), tuya gft companions, recordings, handwritten files, and a shared pool of video,
 * audio, document, AI-transfer text and table-listed resource files. Paths come from two sources.
 * One is scanning note content for marker blocks with NoteInfo patterns and reading a JSON
 * "filename" from each block. The other is querying content-provider tables. Every collector adds
 * to fields of the one lazily created instance and skips entries already present, so callers can
 * run several collectors in any order and then read the results through the getters. Most
 * collectors append diagnostic lines to a caller-supplied StringBuilder. The table scans also call
 * a listener's onBackUpdate as rows are handled.
 */
package com.android.notes.easyshare;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import c7.NoteDbHelper;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.templet.TempletUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.DisplayUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyShareSendDealFilesHelper {
    private static final String TAG = "EasyShareSendDealFilesH";

    /**
     * Absolute paths of recording files. Both getRecordFileListFromContent and
     * getRecordFileListFromDB fill it and check it first, so a recording found by both is kept
     * once.
     */
    private final HashSet<String> mRecordSet = new HashSet<>();
    /**
     * Photo name as written in content or the picture table, mapped to the absolute path of the
     * original or its thumbnail. The content and table scans skip a name that is already a key;
     * the template scan overwrites it.
     */
    private final Map<String, String> mNotePhotoMap = new HashMap<>();
    /**
     * Absolute paths of the _sd.gft files that belong to tuya images found in content; filled only
     * by getPhotoFileListFromContent.
     */
    private final HashSet<String> mTuyaGftSet = new HashSet<>(); // Tuya Image file gft list
    /**
     * Absolute paths of handwritten files; filled only by collectHandwrittenByGuid.
     */
    private final HashSet<String> mHandwrittenSet = new HashSet<>();
    /**
     * One pool for video, audio, document, AI-transfer text and table-listed resource files. Each
     * of those collectors checks it before adding, so a file referenced in content and also listed
     * in the resources table appears once.
     */
    private final HashSet<String> mResourceSet = new HashSet<>();

    /**
     * Guids of resources whose AI-transfer text is not sent. Only getAiTransferFileListFromContent
     * adds to it, and it is read through getSkipParentFileGuid.
     */
    private final HashSet<String> mSkipParentGuid = new HashSet();

    /**
     * A field rather than a local because the photo callback in getPhotoFileListFromTemplate is a
     * lambda, and Java lambdas cannot assign captured locals. It is reset to 0 after each call
     * logs its count.
     */
    private long mFileCountFromTemplate = 0;
    private static EasyShareSendDealFilesHelper sInstance;

    /**
     * Each of these constants is a single parenthesised alternation of extensions, with no anchors
     * and no leading dot. It therefore matches the extension wherever it is embedded in a larger
     * pattern.
     */
    public static final String REGEX_VIDEO = "(mp4|3gp|3gpp|mov|k3g|acc|avi|wmv|ts|mkv|flv|webm|f4v|rmvb)";

    public static final String REGEX_AUDIO = "(mp3|flac|ape|wav|m4a|mid|aac|ogg|opus|qcq|mmf|gsm|dff" +
            "|pmd|smf|xmf|mp2|mp1|wma|dsf|mpga|awb|midi|dsd|amr|vms|sns|svs|cue|vts)";

    public static final String REGEX_DOC = "(doc|docx|pdf|xlsx)";

    /**
     * Creates the shared instance on first use, with a second null check under the class lock.
     * Because all collectors write into this one object, results accumulate across calls until
     * clearFileData runs.
     */
    public static EasyShareSendDealFilesHelper getInstance() {
        if (sInstance == null) {
            synchronized (EasyShareSendDealFilesHelper.class) {
                if (sInstance == null) {
                    sInstance = new EasyShareSendDealFilesHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Empties the four path sets and the photo map, so the "already collected" checks of the next
     * run do not skip files gathered by an earlier one. mSkipParentGuid is left as it is.
     */
    public void clearFileData() {
        mRecordSet.clear();
        mNotePhotoMap.clear();
        mTuyaGftSet.clear();
        mHandwrittenSet.clear();
        mResourceSet.clear();
    }

    /**
     * Collect ES local resource in content
     *
     * @param content note content
     * @param result  logcat
     */
    public void getAiTransferFileListFromContent(String content, StringBuilder result) {
        if (TextUtils.isEmpty(content)) {
            result.append("getAiTransferFileListFromContent, content is empty ").append("\n");
            return;
        }
        // The folder is resolved once, before the loop; every file name found is resolved against
        // it.
        String txtFilePath = FileUtils.getInstance(NotesBaseApplication.getInstance().getApplicationContext()).getTransferTextPath();
        int txtResourceCount = 0;
        // Each match is a block wrapped in the start and end markers; stripping both leaves the
        // JSON text. For example, #_TRANSFER_START{"filename":"a.txt"}TRANSFER_END_# yields
        // {"filename":"a.txt"}, so txtFileName becomes a.txt.
        Matcher matcher = NoteInfo.PATTERN_AI_TRANSFER.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            String txtFileName = "";
            group = group.replaceAll("#_TRANSFER_START", "");
            String jsonStr = group.replaceAll("TRANSFER_END_#", "");
            // A block that is not valid JSON, or that has no filename key, leaves the name empty.
            // The check below then skips it without any line in result.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has("filename")) {
                    txtFileName = jsonObject.getString("filename");
                }
            } catch (JSONException e) {
                LogUtils2.w(TAG, "format txt name exception :" + e);
            }
            if (TextUtils.isEmpty(txtFileName)) {
                continue;
            }
            // When DataVersionAdapter reports that AI note resources are not accepted, the text
            // file is not collected. Instead, the guid of the newest resources row with that name
            // goes into mSkipParentGuid, and the loop moves on before the file-existence check.
            if (!DataVersionAdapter.getInstance().isEasyAINotesResource()) {
                // the file is not sent; remember its guid to be skipped instead
                String guid = queryGuideIdByFileName(txtFileName);
                mSkipParentGuid.add(guid);
                continue;
            }
            File txtFile = new File(txtFilePath + File.separator + txtFileName);
            if (txtFile.exists()) {
                String txtFilePathName = txtFile.getAbsolutePath();
                // The duplicate check runs against the pool shared with the other resource
                // collectors. A file that is already present is skipped before the running count
                // is logged.
                if (mResourceSet.contains(txtFilePathName)) {
                    continue;
                }
                mResourceSet.add(txtFilePathName);
                txtResourceCount++;
            } else {
                result.append("getAiTransferFileListFromContent, not find txt file, videoName = ").append(txtFileName).append("\n");
            }
            // This line sits inside the loop, so result gets a running total after each match that
            // reaches this point, not a single total at the end.
            result.append("getAiTransferFileListFromContent, txt count from content = ").append(txtResourceCount).append("\n");
        }
    }

    /**
     * Collect video resource in content
     *
     * @param content note content
     * @param result  logcat
     */
    public void getVideoFileListFromContent(String content, StringBuilder result) {
        if (TextUtils.isEmpty(content)) {
            result.append("getVideoFileListFromContent, content is empty ").append("\n");
            return;
        }
        // Same flow as the AI-transfer scan, but the file names are resolved against the video
        // resource folder, and there is no data-version check.
        String videoFilePath = FileUtils.getInstance(NotesBaseApplication.getInstance())
                .getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_VIDEO);
        int videoResourceCount = 0;
        Matcher matcher = NoteInfo.PATTERN_VIDEO.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            String videoFileName = "";
            group = group.replaceAll("#_VIDEO_START", "");
            String jsonStr = group.replaceAll("VIDEO_END_#", "");
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has("filename")) {
                    videoFileName = jsonObject.getString("filename");
                }
            } catch (JSONException e) {
                LogUtils2.w(TAG, "format video name exception :" + e);
            }
            // A block whose JSON is unreadable or has no filename adds nothing and writes nothing
            // to result.
            if (TextUtils.isEmpty(videoFileName)) {
                continue;
            }
            File videoFile = new File(videoFilePath + File.separator + videoFileName);
            if (videoFile.exists()) {
                String videoFilePathName = videoFile.getAbsolutePath();
                // If two blocks name the same file, the second hits this check and the count stays
                // at 1 for that file.
                if (mResourceSet.contains(videoFilePathName)) {
                    continue;
                }
                mResourceSet.add(videoFilePathName);
                videoResourceCount++;
            } else {
                result.append("getVideoFileListFromContent, not find video file, videoName = ").append(videoFileName).append("\n");
            }

            // Logged once per match that was not skipped, so the last such line carries the
            // running total.
            result.append("getVideoFileListFromContent, video count from content = ").append(videoResourceCount).append("\n");
        }
    }

    /**
     * Collect audio resource in content
     *
     * @param content note content
     * @param result  logcat
     */
    public void getAudioFileListFromContent(String content, StringBuilder result) {
        if (TextUtils.isEmpty(content)) {
            result.append("getAudioFileListFromContent, content is empty ").append("\n");
            return;
        }
        // Audio blocks resolve against the audio resource folder; otherwise the steps match the
        // video scan.
        String audioFilePath = FileUtils.getInstance(NotesBaseApplication.getInstance())
                .getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_AUDIO);
        int audioResourceCount = 0;
        Matcher matcher = NoteInfo.PATTERN_AUDIO.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            String audioFileName = "";
            group = group.replaceAll("#_AUDIO_START", "");
            String jsonStr = group.replaceAll("AUDIO_END_#", "");
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has("filename")) {
                    audioFileName = jsonObject.getString("filename");
                }
            } catch (JSONException e) {
                LogUtils2.w(TAG, "format audio name exception :" + e);
            }
            if (TextUtils.isEmpty(audioFileName)) {
                continue;
            }
            File audioFile = new File(audioFilePath + File.separator + audioFileName);
            if (audioFile.exists()) {
                String audioFilePathName = audioFile.getAbsolutePath();
                // The check is by absolute path in the shared pool, so an audio file already
                // gathered by another collector is not counted here.
                if (mResourceSet.contains(audioFilePathName)) {
                    continue;
                }
                mResourceSet.add(audioFilePathName);
                audioResourceCount++;
            } else {
                result.append("getVideoFileListFromContent, not find audio file, videoName = ").append(audioFileName).append("\n");
            }
            // This running-total line is appended per handled match, inside the loop.
            result.append("getVideoFileListFromContent, audio count from content = ").append(audioResourceCount).append("\n");
        }
    }

    /**
     * Collect doc resource in content
     *
     * @param content note content
     * @param result  logcat
     */
    public void getDocumentFileListFromContent(String content, StringBuilder result) {
        if (TextUtils.isEmpty(content)) {
            result.append("getDocumentFileListFromContent, content is empty ").append("\n");
            return;
        }
        // Document blocks resolve against the doc resource folder; otherwise the steps match the
        // video scan.
        String docFilePath = FileUtils.getInstance(NotesBaseApplication.getInstance())
                .getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_DOC);
        int docResourceCount = 0;
        Matcher matcher = NoteInfo.PATTERN_DOC.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            String docFileName = "";
            group = group.replaceAll("#_DOC_START", "");
            String jsonStr = group.replaceAll("DOC_END_#", "");
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has("filename")) {
                    docFileName = jsonObject.getString("filename");
                }
            } catch (JSONException e) {
                LogUtils2.w(TAG, "format doc name exception :" + e);
            }
            // No usable filename means the block is skipped and no count line is logged for it.
            if (TextUtils.isEmpty(docFileName)) {
                continue;
            }
            File docFile = new File(docFilePath + File.separator + docFileName);
            if (docFile.exists()) {
                String docFilePathName = docFile.getAbsolutePath();
                // A document already in the shared pool is skipped before the count line below.
                if (mResourceSet.contains(docFilePathName)) {
                    continue;
                }
                mResourceSet.add(docFilePathName);
                docResourceCount++;
            } else {
                result.append("getDocumentFileListFromContent, not find doc file, videoName = ").append(docFileName).append("\n");
            }
            // Appended once per handled match, so result carries running totals for this scan.
            result.append("getDocumentFileListFromContent, doc count from content = ").append(docResourceCount).append("\n");
        }
    }


    /**
     * Collect photo file in note content
     *
     * @param content note's content searched in DB
     * @param result  logcat
     */
    public void getPhotoFileListFromContent(String content, StringBuilder result) {
        if (TextUtils.isEmpty(content)) {
            result.append("getPhotoFileListFromContent, content is empty ").append("\n");
            return;
        }
        int photoCount = 0;
        Matcher matcher = NoteInfo.PATTERN_IMAGE.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            // After the end-of-part marker is removed, the remaining text is the photo's file
            // name. It serves both as the map key and as the name to look up on disk.
            group = group.replaceAll("__END_OF_PART__", "");

            // note photo resource of content added to note photo map
            if (mNotePhotoMap.containsKey(group)) {
                // A name already in the map skips both the photo lookup and the gft lookup, so
                // repeats within one content string, or across calls, cost nothing more.
                continue;
            }
            // Returns the original's path, falls back to the thumbnail's path, and returns null
            // when neither exists.
            String path = searchPhotoPathForShare(group);
            if (!TextUtils.isEmpty(path)) {
                mNotePhotoMap.put(group, path);
                photoCount++;
            } else {
                result.append("getPhotoFileListFromContent, not find photo file, photoName = ").append(group).append("\n");
            }
            // Search Tuya GFT file
            String gftPath = searchPhotoGftPathForShare(group, result);
            // The gft lookup runs whether or not the photo itself was found. A gft path can
            // therefore be collected even when its image was not.
            if (!TextUtils.isEmpty(gftPath)) {
                mTuyaGftSet.add(gftPath);
                result.append("find tuya gft file, path: ").append(gftPath).append("\n");
            } else {
                result.append("<getPhotoFileListFromContent> ").append(group).append(" does not has gft file: ").append(gftPath);
            }

        }
        // Unlike the resource scans, the photo count is written once, after the loop.
        result.append("getPhotoFileListFromContent, photo count from content = ").append(photoCount).append("\n");
    }

    /**
     * Uses TempletUtils.forEachPhotoName to visit each photo name in the template text and
     * resolves each one with searchPhotoPathForShare. put overwrites any entry already made by the
     * content or table scans, and those names are counted again here. The count is logged and then
     * reset to 0 for the next call.
     */
    public void getPhotoFileListFromTemplate(String templateContent, StringBuilder result) {
        if (TextUtils.isEmpty(templateContent)) {
            result.append("getPhotoFileListFromTemplate, content is empty ").append("\n");
            return;
        }
        TempletUtils.forEachPhotoName(templateContent, photoName -> {
            String photoPath = searchPhotoPathForShare(photoName);
            if (!TextUtils.isEmpty(photoPath)) {
                mNotePhotoMap.put(photoName, photoPath);
                mFileCountFromTemplate++;
            } else {
                result.append("getPhotoFileListFromTemplate, not find photo file, photoName = ").append(photoName).append("\n");
            }
        });
        result.append("getPhotoFileListFromTemplate， photo from template count = ").append(mFileCountFromTemplate).append("\n");
        mFileCountFromTemplate = 0;
    }

    /**
     * Collect audio file in note content
     *
     * @param content   note's content searched in DB
     * @param fontStyle comma separated span names of the note
     * @param result    logcat
     */
    public void getRecordFileListFromContent(String content, String fontStyle, StringBuilder result) {
        // Needs content that carries the __RECORD__ tag and a non-empty fontStyle; otherwise one
        // line is logged and nothing is collected.
        int recordCount = 0;
        if (TextUtils.isEmpty(content) || !content.contains("__RECORD__") || TextUtils
                .isEmpty(fontStyle)) {
            result.append("getRecordFileListFromContent, content or fontStyle is empty, " +
                    "or content doesn't contains record span tag ").append("\n");
            return;
        }

        // Only comma-separated entries starting with RECD_ are treated as recording base names.
        // For example, "bold,RECD_1" yields one candidate, RECD_1.
        String[] recordArr = fontStyle.split(",");
        // The guard matters because String.split drops trailing empty strings. A fontStyle of just
        // "," gives an empty array.
        if (recordArr.length > 0) {
            int recordFileExistCount = 0;
            // For each base name, .mp3, .m4a and .wav are tried in that order, and the first
            // existing file is added. For example, if RECD_1.mp3 is missing and RECD_1.m4a exists,
            // the m4a path is collected and .wav is never tried. If a candidate path is already in
            // the set, the later extensions are not tried either.
            String recordFilePath = FileUtils.getInstance(NotesBaseApplication.getInstance()).getNotesRecordPath("/.vivoNotes/record");
            for (String recordFileName : recordArr) {
                if (!recordFileName.startsWith("RECD_")) {
                    continue;
                }
                // Search record path
                // add mp3 file if exist
                File recordFile = new File(recordFilePath + File.separator + recordFileName + ".mp3");
                if (mRecordSet.contains(recordFile.getAbsolutePath())) {
                    continue;
                } else {
                    if (recordFile.exists()) {
                        mRecordSet.add(recordFile.getAbsolutePath());
                        recordFileExistCount++;
                        continue;
                    }
                }
                // add m4a file if exist
                recordFile = new File(recordFilePath + File.separator + recordFileName + ".m4a");
                if (mRecordSet.contains(recordFile.getAbsolutePath())) {
                    continue;
                } else {
                    if (recordFile.exists()) {
                        mRecordSet.add(recordFile.getAbsolutePath());
                        recordFileExistCount++;
                        continue;
                    }
                }
                // add wav file if exist
                recordFile = new File(recordFilePath + File.separator + recordFileName + ".wav");
                if (mRecordSet.contains(recordFile.getAbsolutePath())) {
                    continue;
                } else {
                    if (recordFile.exists()) {
                        mRecordSet.add(recordFile.getAbsolutePath());
                        recordFileExistCount++;
                    } else {
                        // The not-found line is written only after all three extensions fail to
                        // exist.
                        result.append("getRecordFileListFromContent, not find record file, recordName = ").append(recordFileName).append("\n");
                        continue;
                    }
                }
            }
            recordCount = recordFileExistCount;
        }
        result.append("getRecordFileListFromContent, record file count = ").append(recordCount).append("\n");
    }

    /**
     * Reads the picture column of every row whose picture_dirty is below 2. Each name is resolved
     * like content photos and stored in the shared map. Names already in the map are skipped
     * before the listener call; every other row calls onBackUpdate once. Any exception is logged
     * and ends the scan. The cursor is closed in finally on every path.
     */
    public void getPhotoFileListFromDB(EasyShareTransferSendHandler.OnBackUpDatabaseListener listener, StringBuilder result) {
        Context context = NotesBaseApplication.getInstance().getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The selection uses a bound argument, so the value 2 is passed as a string parameter
            // rather than written into the SQL.
            cursor = contentResolver.query(VivoNotesContract.Picture.CONTENT_URI,
                    new String[]{"picture"},
                    "picture_dirty<?",
                    new String[]{String.valueOf(2)}, null);
            int photoCount = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pictureName = cursor.getString(cursor.getColumnIndexOrThrow("picture"));
                    if (mNotePhotoMap.containsKey(pictureName)) {
                        LogUtils2.i(TAG, "getPhotoFileListFromDB continue=====");
                        continue;
                    }
                    String path = searchPhotoPathForShare(pictureName);
                    LogUtils2.i(TAG, "getPhotoFileListFromDB photoName:" + pictureName + " path:" + path);
                    if (!TextUtils.isEmpty(path)) {
                        mNotePhotoMap.put(pictureName, path);
                        photoCount++;
                    } else {
                        result.append("getPhotoFileListFromDB, not find photo file, photoName = ").append(pictureName).append("\n");
                    }
                    if (listener != null) {
                        listener.onBackUpdate();
                    } else {
                        LogUtils2.w(TAG, "<getPhotoFileListFromDB>  dbListener is null ");
                    }
                }
                // The count covers only names newly added here, not names that were already in the
                // map.
                result.append("getPhotoFileListFromDB, photo count from content = ").append(photoCount).append("\n");
            } else {
                LogUtils2.i(TAG, "cursor = " + cursor);
            }
        } catch (Exception e) {
            LogUtils2.w(TAG, "getPhotoFileListFromDB: " + e.getMessage());
        } finally {
            DisplayUtils.closeCloseable(cursor);
        }
    }

    /**
     * Collects recordings listed in the record table whose record_dirty is below 2. Here
     * recordname is used as the full file name, extension included, unlike the content scan, which
     * appends extensions itself. Paths already in mRecordSet, for example from the content scan,
     * are skipped before the listener call.
     */
    public void getRecordFileListFromDB(EasyShareTransferSendHandler.OnBackUpDatabaseListener listener, StringBuilder result) {
        Context context = NotesBaseApplication.getInstance().getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(VivoNotesContract.Record.CONTENT_URI,
                    new String[]{"recordname"},
                    "record_dirty<?",
                    new String[]{String.valueOf(2)}, null);
            // The folder is resolved once, after the query and before the loop.
            String mRecordFilePath = FileUtils.getInstance(NotesBaseApplication.getInstance()).getNotesRecordPath("/.vivoNotes/record");
            int recordCount = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String recordName = cursor.getString(cursor.getColumnIndexOrThrow("recordname"));
                    File recordFile = new File(mRecordFilePath + File.separator + recordName);
                    if (mRecordSet.contains(recordFile.getAbsolutePath())) {
                        LogUtils2.i(TAG, "getRecordFileListFromDB continue=====");
                        continue;
                    }
                    if (recordFile.exists()) {
                        LogUtils2.i(TAG, "recordFilePath =" + recordFile.getAbsolutePath());
                        mRecordSet.add(recordFile.getAbsolutePath());
                        recordCount++;
                    } else {
                        result.append("getRecordFileListFromDB, not find record file, recordName = ").append(recordName).append("\n");
                    }
                    if (listener != null) {
                        listener.onBackUpdate();
                    } else {
                        LogUtils2.w(TAG, "<getRecordFileListFromDB>  dbListener is null ");
                    }
                }
                // The total counts only recordings that exist on disk and were not already
                // collected.
                result.append("getRecordFileListFromDB, record file count = ").append(recordCount).append("\n");
            } else {
                LogUtils2.i(TAG, "cursor = " + cursor);
            }
        } catch (Exception e) {
            LogUtils2.w(TAG, "getRecordFileListFromDB: " + e.getMessage());
        } finally {
            DisplayUtils.closeCloseable(cursor);
        }
    }

    /**
     * Looks in the picture folder for the exact name first. If that is missing and the name has a
     * dot, it inserts _thumb before the last dot and tries again. For example, a.b.jpg is retried
     * as a.b_thumb.jpg. A name with no dot, or with neither file present, gives null.
     */
    private String searchPhotoPathForShare(String photoName) {
        String photoPath = FileUtils.getInstance(NotesBaseApplication.getInstance())
                .getNotesPicturePath2(".vivoNotes");
        File photoFile = new File(photoPath + File.separator + photoName);
        if (photoFile.exists()) {
            return photoFile.getAbsolutePath();
        } else {
            // fall back to the thumbnail of the picture
            String[] strNames = photoName.split("\\.");
            // split("\\.") gives more than one part only when a dot is followed by some text, so
            // for a name like "photo" the thumbnail retry is skipped.
            if (strNames.length > 1) {
                int dotIndex = photoName.lastIndexOf('.');
                String thumbPictureName = photoName.substring(0, dotIndex)
                        + "_thumb" + photoName.substring(dotIndex);
                File thumbPictureFile = new File(photoPath + File.separator + thumbPictureName);
                if (thumbPictureFile.exists()) {
                    return thumbPictureFile.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Search the _sd.gft file that belongs to a tuya image
     *
     * @param photoName file name of the tuya image
     * @return path of the gft file, or null if there is none
     */
    private String searchPhotoGftPathForShare(String photoName, StringBuilder result) {
        if (photoName == null) {
            result.append("null file name , return\n");
            return null;
        }
        if (!StaticUtils.isTuyaImage(photoName)) {// not a tuya image, return null
            result.append(photoName).append(" not a tuya image, return\n");
            return null;
        }
        String path = FileUtils.getInstance(NotesBaseApplication.getInstance())
                .getNotesPicturePath2(".vivoNotes") + File.separator + photoName;
        int index = path.lastIndexOf(".");
        if (index > 0 && index < path.length()) {
            String substr = path.substring(0, index);
            String gftName = substr + "_sd.gft";
            if (result != null) {
                result.append("try search: ").append(gftName).append("\n");
            }
            File file = new File(gftName);
            if (file.exists()) {
                return gftName;
            } else if (result != null) {
                result.append("try search: filed, not exists").append("\n");
            }

        }
        return null;

    }

    /**
     * These getters hand out the live collections, so changes made by callers show up in the
     * helper, and a later clearFileData empties what callers hold.
     */
    public Map<String, String> getNotePhotoMap() {
        return mNotePhotoMap;
    }

    public HashSet<String> getRecordSet() {
        return mRecordSet;
    }

    public HashSet<String> getTuyaGftSet() {
        return mTuyaGftSet;
    }

    public HashSet<String> getHandwrittenSet() {
        return mHandwrittenSet;
    }

    public HashSet<String> getResourceSet() {
        return mResourceSet;
    }


    /**
     * Collection handwritten resources
     *
     * @param handwrittenGuid guid of the handwritten note
     * @param dbListener      called periodically while the file is collected
     * @return whether the handwritten file was added
     */
    public boolean collectHandwrittenByGuid(String handwrittenGuid, EasyShareTransferSendHandler.OnBackUpDatabaseListener dbListener) {
        if (TextUtils.isEmpty(handwrittenGuid)) {
            LogUtils2.i(TAG, "<collectHandwrittenByGuid> guid is empty");
            return false;

        }
        EasyShareHeartbeatScheduler scheduler = new EasyShareHeartbeatScheduler("collectHandwrittenByGuid");
        scheduler.start(new Runnable() {
            @Override
            public void run() {
                if (null != dbListener) {
                    dbListener.onBackUpdate();
                }
            }
        });
        try {
            File file = NoteDbHelper.getInstance().getFileByGuid(handwrittenGuid);
            if (null == file || !file.exists() || !file.isFile()) {
                LogUtils2.i(TAG, "<collectHandwrittenByGuid> not exists OR not file: " + file);
                return false;
            }
            if (!file.exists() || !file.isFile()) {
                return false;
            }
            LogUtils2.i(TAG, "<collectHandwrittenByGuid> add file: " + file.getAbsolutePath());
            mHandwrittenSet.add(file.getAbsolutePath());
        } catch (Exception e) {
            LogUtils2.i(TAG, "collectHandwrittenByGuid: " + e.getMessage());
            return false;
        } finally {
            LogUtils2.i(TAG, "timer.cancel");
            scheduler.shutdown();
        }
        return true;
    }

    /**
     * Lists transfer files under the app's internal files directory through
     * FileUtils.getEasyTransferFiles and adds each path to the caller's set. None of this helper's
     * own fields are touched.
     */
    public void getUnRecognizeJsonList(CopyOnWriteArraySet<String> recordFilePathSet) {
        //add some un-recognized file here
        String tempFilePath = NotesBaseApplication.getInstance().getFilesDir().getPath();

        if (TextUtils.isEmpty(tempFilePath)) {
            LogUtils2.i(TAG, "getUnRecognizeJsonList, tempFilePath is empty");
            return;
        }

        File tempFile = new File(tempFilePath);
        if (tempFile.exists()) {
            List<String> unRecognizeRes = FileUtils.getInstance(NotesBaseApplication.getInstance()).getEasyTransferFiles(tempFile);
            for (String file : unRecognizeRes) {
                if (!recordFilePathSet.contains(file)) {
                    recordFilePathSet.add(file);
                }
            }
            LogUtils2.i(TAG, "getUnRecognizeJsonList, unRecognizeRes file count = " + unRecognizeRes.size());
        } else {
            LogUtils2.i(TAG, "getUnRecognizeJsonList, unRecognizeRes file count = 0");
        }
    }

    /**
     * The sort argument carries "guid DESC LIMIT 1", so the query yields at most the row with the
     * greatest guid among those with this name. When no row matches, or the query fails, the
     * initial empty string is returned.
     */
    private String queryGuideIdByFileName(String txtFileName) {
        String guid = "";
        Cursor cursor = null;
        try {
            cursor = NotesBaseApplication.getInstance().getContentResolver().query(VivoNotesContract.Resources.CONTENT_URI,
                    new String[]{"guid"}, "name = ?", new String[]{txtFileName}, "guid DESC LIMIT 1");
            if (cursor != null && cursor.moveToFirst()) {
                int guidIndex = cursor.getColumnIndexOrThrow("guid");
                guid = cursor.getString(guidIndex);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "queryGuideIdByFileName error ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return guid;
    }

    /**
     * Runs in two passes. The first maps each resource_type to its folder_name from the storage
     * configuration table; if that query fails, the map stays empty and the second pass still
     * runs. The second pass walks every resources row, keeps only types 6, 7, 8 and those above 9,
     * resolves each name against its type's folder, and adds existing files that are not yet in
     * the pool. Any exception in the second pass is logged and stops it.
     */
    public void getResourceFileListFromDB(EasyShareTransferSendHandler.OnBackUpDatabaseListener dbListener, StringBuilder result) {
        Map<Integer, String> typeFolderNameMap = new HashMap<>();
        try (Cursor fileTybeCursor = NotesBaseApplication.getInstance().getContentResolver().query(VivoNotesContract.FileStorageConfiguration.CONTENT_URI,
                new String[]{"resource_type", "folder_name"}, null, null, null)) {
            if (fileTybeCursor != null && fileTybeCursor.getCount() > 0) {
                while (fileTybeCursor.moveToNext()) {
                    int resourceType = fileTybeCursor.getInt(fileTybeCursor.getColumnIndexOrThrow("resource_type"));
                    String folderName = fileTybeCursor.getString(fileTybeCursor.getColumnIndexOrThrow("folder_name"));
                    typeFolderNameMap.put(resourceType, folderName);
                }
            } else {
                LogUtils2.w(TAG, "table file_storage_configuration has no config");
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "<updateHandwrittenResourceTable> run exception", e);
        }
        try (Cursor cursor = NotesBaseApplication.getInstance().getContentResolver().query(VivoNotesContract.Resources.CONTENT_URI,
                new String[]{"name", "resource_type"}, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int resourceType = cursor.getInt(cursor.getColumnIndexOrThrow("resource_type"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    // only types 6, 7, 8 and those above 9 are collected
                    if (resourceType == 6
                            || resourceType == 7
                            || resourceType == 8
                            || resourceType > 9) {
                        // A type that has no configuration row gets a null folder name from the
                        // map here.
                        String folderName = typeFolderNameMap.get(resourceType);
                        String filePath = FileUtils.getInstance(NotesBaseApplication.getInstance()).getNotesResourcePath(folderName);
                        // type 10 files live in the AI transfer text folder
                        if (resourceType == 10) {
                            filePath = FileUtils.getInstance(NotesBaseApplication.getInstance()).getTransferTextPath();
                            if (!DataVersionAdapter.getInstance().isEasyAINotesResource()) {
                                continue;
                            }
                        }
                        File resourcesFile = new File(filePath + File.separator + name);
                        // A missing file and an already-collected file share the warning branch.
                        // Both still reach the listener call below.
                        if (resourcesFile.exists() && !mResourceSet.contains(resourcesFile.getAbsolutePath())) {
                            mResourceSet.add(resourcesFile.getAbsolutePath());
                        } else {
                            LogUtils2.w(TAG, "<getResourceFileListFromDB>  resourcesFile path " + resourcesFile.getAbsolutePath()
                                    + " ,not exists or is Added");
                        }

                        // The listener is called once per accepted row, whether or not a path was
                        // added. Rows of other types only log a warning.
                        if (dbListener != null) {
                            dbListener.onBackUpdate();
                        } else {
                            LogUtils2.w(TAG, "<getResourceFileListFromDB>  dbListener is null ");
                        }
                    } else {
                        LogUtils2.w(TAG, "<getResourceFileListFromDB>  resourceType is " + resourceType);

                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.w(TAG, "<getResourceFileListFromDB>  exception = " + e);
        }
    }

    /**
     * Returns the live set of guids gathered by the AI-transfer scan while AI resources are not
     * accepted.
     */
    public HashSet<String> getSkipParentFileGuid() {
        return mSkipParentGuid;
    }
}
