/*
 * Moves notes and their attached files between the local notes database and the SynergyNoteInfo
 * and SynergyFile forms exchanged with a peer device, and runs the save, delete and
 * attribute-update paths for both sides. The createSynergyNoteInfo and recoverNoteInfo overloads
 * convert in each direction. doSaveLocal and both doSaveRemote overloads funnel into the
 * class-locked doSaveLocked, which either writes through saveToDB (insert or update, alarm,
 * picture and record indexing, callbacks) or marks an empty note through saveEmptyNote. The file
 * helpers work out which files a note references and which of them this side lacks, then place
 * received files and drop stale thumbnails and cached bitmaps. State shared between calls lives in
 * the content provider, the two bitmap caches, DisplayUtils.NOTE_EDIT_TIME and one preferences
 * flag.
 */
package com.android.notes.synergy;

import android.annotation.NonNull;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.android.notes.NotesApplication;
import com.android.notes.NotesBaseApplication;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.cloudsync.data.SendDataToCloud;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.notestask.NoteTaskUtils;
import com.android.notes.notestask.NotesEntry;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.sidebar.NotesFolderEntity;
import com.android.notes.span.attachment.BaseAttachSpan;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.synergy.bean.LabelEntityExtend;
import com.android.notes.synergy.bean.SynergyFile;
import com.android.notes.synergy.bean.SynergyNoteInfo;
import com.android.notes.synergy.bean.SynergyNotesCardBean;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.AudioPermissionUtils;
import com.android.notes.utils.DebugLogger;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.NoteStatsReporter;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NoteSessionTracker;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.AlarmPermissionChecker;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.CursorValueReader;

import com.android.notes.noteseditor.EditorUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import emoji.EmojiConstants;

import org.json.JSONObject;


import com.android.notes.insertbmpplus.HalfBitmapCache;
import com.android.notes.utils.BitmapCache;

import folder.FolderManager;

import alarm.AlarmTimeFormatter;


import alarmevent.AlarmEvent;

/**
 * Only static members, so every caller shares the same caches, provider and the one class monitor
 * that doSaveLocked takes.
 */
public final class SynergyNoteUtils {
    public static final String TAG = "Synergy_Notes";
    /**
     * Format behind getCacheKey: the base key, an underscore, then a segment number, for example
     * "a.jpg" and 3 give "a.jpg_3".
     */
    private static final String FORMAT_LONG_PIC_KEY = "%s_%d";
    /**
     * Number of segment keys clearCacheHalf removes per image, suffixes 0 through 7.
     */
    public static final int LONG_PIC_SEG_CNT = 8;
    /**
     * Lazily matches each image segment from the first "__END_OF_PART__IMG_" to the nearest
     * following "__END_OF_PART__", ignoring case, so the note-to-peer text conversions can drop
     * whole image markers from the plain text.
     */
    private static final Pattern PATTERN_IMAGE = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE);

    /**
     * Private so the class is never instantiated.
     */
    private SynergyNoteUtils() {
    }

    /**
     * 清除外部Bitmap缓存
     * {@link #cleanImageCache(String, int)}
     *
     * @param fileName 文件名
     */
    public static void cleanImageCache(String fileName) {
        // Type 0 falls to the default branch and clears the cache entry under the raw name; types
        // 1 and 2 clear the thumbnail and small-image names derived from it.
        cleanImageCache(fileName, 0);
        cleanImageCache(fileName, 1);
        cleanImageCache(fileName, 2);
    }

    /**
     * 删除缩略图和缓存
     *
     * @param synergyFile synergyFile
     */
    public static void cleanThumbFile(SynergyFile synergyFile) {
        // A missing file or name leaves nothing to clean, so no directory or file is created.
        if (synergyFile == null || synergyFile.fileName == null) {
            return;
        }
        String fileName = synergyFile.fileName;
        // createTargetFile also creates the target directory and an empty file when none exists,
        // and returns null when the name would resolve outside the target directory; the first
        // call uses the external-storage root, the second the app's own files directory.
        File targetThumbFile = createTargetFile(fileName, synergyFile.fileType, true);
        File targetWidgetFile = createTargetFile(synergyFile.fileName, synergyFile.fileType, false);

        // Each location is cleaned only when createTargetFile accepted the name; a rejected name
        // skips that location.
        if (targetThumbFile != null) {
            cleanThumbFile(targetThumbFile.getAbsolutePath(), fileName);
        }
        if (targetWidgetFile != null) {
            cleanThumbFile(targetWidgetFile.getAbsolutePath(), fileName);
        }
    }

    /**
     * 转换 NoteInfo 为 {@link SynergyNoteInfo}
     *
     * @param noteInfo noteInfo
     * @return SynergyNoteInfo
     */
    public static SynergyNoteInfo createSynergyNoteInfo(NoteInfo noteInfo) {
        // Always returns an object: on null input the caller gets an empty SynergyNoteInfo rather
        // than null. Otherwise the note's fields are copied one by one, with a few values
        // recomputed along the way as the following comments describe.
        SynergyNoteInfo synergyNoteInfo = new SynergyNoteInfo();
        if (noteInfo == null) {
            LogUtils2.i(TAG, "<createSynergyNoteInfo> noteInfo is NULL, pls check!");
            return synergyNoteInfo;
        }
        LogUtils2.i(TAG, "<createSynergyNoteInfo> NoteInfo => SynergyNoteInfo guid: " + noteInfo.getGuid());
        long id = noteInfo.getId();
        synergyNoteInfo.setId(id);
        synergyNoteInfo.guid = noteInfo.getGuid();
        // The URI is rebuilt from the id as the note's content URI plus "/" plus the id, so an id
        // of 42 yields that URI ending in "/42".
        synergyNoteInfo.setUri(VivoNotesContract.Note.CONTENT_URI + "/" + id);
        LogUtils2.i(TAG, "<createSynergyNoteInfo> " + noteInfo.getUri());
        synergyNoteInfo.setContentForDB(noteInfo.getContent());
        synergyNoteInfo.setXhtmlContent(noteInfo.getXhtmlContent());
        LogUtils2.i(TAG, "createSynergyNoteInfo: noteInfo.isUseXhtml()=" + noteInfo.isUseXhtml());
        synergyNoteInfo.setUseXhtml(noteInfo.isUseXhtml());
        synergyNoteInfo.setSkinId(noteInfo.getSkinId());
        synergyNoteInfo.setModifyTime(noteInfo.getModifyTime());
        synergyNoteInfo.setContentUpdateTime(noteInfo.getContentUpdateTime());
        synergyNoteInfo.setAttrUpdateTime(noteInfo.getAttrUpdateTime());
        synergyNoteInfo.setConflictTime(noteInfo.getConflictTime());
        synergyNoteInfo.setMistimingMills(noteInfo.getMistimingMills());
        synergyNoteInfo.setDefaultTitle(noteInfo.isDefaultTitle());
        // The boolean default flag is stored as the int 3 when set and 0 otherwise;
        // recoverNoteInfo reverses this by testing for exactly 3.
        if (noteInfo.isDefault()) {
            synergyNoteInfo.setIsDefault(3);
        } else {
            synergyNoteInfo.setIsDefault(0);
        }
        synergyNoteInfo.setIsStickTop(noteInfo.isStickTop());
        synergyNoteInfo.setIsEncrypted(noteInfo.isEncrypted() ? 1 : 0);
        synergyNoteInfo.setEncryptChanged(noteInfo.isEncryptChanged());

        // A stuck note's sort value is its modify time plus the fixed offset 3153600000000, so a
        // stuck note modified at 1000 sorts with 3153600001000, above unstuck notes whose times
        // are within that offset.
        if (noteInfo.isStickTop()) {
            synergyNoteInfo.setTimeForTopSort(noteInfo.getModifyTime() + 3153600000000L);
        } else {
            synergyNoteInfo.setTimeForTopSort(noteInfo.getModifyTime());
        }
        synergyNoteInfo.setCreateTime(noteInfo.getCreateTime());

        synergyNoteInfo.setAlarmTime(noteInfo.getAlarmTime());
        synergyNoteInfo.setAlarmOldTime(noteInfo.getAlarmOldTime());
        // An alarm time at or before now resets the state to 0; only a future alarm keeps the
        // note's own state. saveToDB applies the same rule before writing the state column.
        if (noteInfo.getAlarmTime() <= System.currentTimeMillis()) {
            synergyNoteInfo.setState(0);
        } else {
            synergyNoteInfo.setState(noteInfo.getState());
        }

        synergyNoteInfo.setHasPasswd(noteInfo.getHasPasswd());
        synergyNoteInfo.setHasAlarm(noteInfo.getHasAlarm());
        // Writes back into the source NoteInfo: its photo flag is recomputed from the content
        // before being copied, so calling this conversion changes noteInfo as well.
        noteInfo.setHasPhotoFlag(EditorUtils.hasPhoto(noteInfo.getContent()) ? 1 : 0);
        synergyNoteInfo.setHasPhoto(noteInfo.getHasPhoto());
        synergyNoteInfo.setHasContact(noteInfo.getHasContact());
        synergyNoteInfo.setFolderId(noteInfo.getFolderId());
        synergyNoteInfo.setFolderGuid(noteInfo.getFolderGuid());
        synergyNoteInfo.setFolderColor(noteInfo.getFolderColor());
        synergyNoteInfo.folderName = noteInfo.folderName;
        synergyNoteInfo.setDirty(noteInfo.getDirty());
        synergyNoteInfo.setBackUpAttributesString(noteInfo.getBackUpAttributes());
        synergyNoteInfo.setPictureMode(noteInfo.getPictureMode());
        synergyNoteInfo.setTexture(noteInfo.getTexture());
        synergyNoteInfo.setMargins(noteInfo.getMargins());
        synergyNoteInfo.setNotesImportantLevel(noteInfo.getImportantLevel());

        // Builds searchable plain text: structural markers, record markers and the arrow and
        // bracket glyphs listed here are deleted outright, then emoji sequences and image segments
        // are handled next.
        String noTagString = noteInfo.getContent()
                .replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.TAG_START + "|" + NoteInfo.TAG_END
                        + "|__END_OF_CONTENT__|__RECORD__| \u25b6|\u25c0 | \u2a3c|\u2a3d ", "");
        // 处理表情 和 图片
        noTagString = noTagString.replaceAll(EmojiConstants.EMOJI_START + "[" + EmojiConstants.EMOJI_CHARS + "\u0383\u0381]" + EmojiConstants.EMOJI_END, "\t");
        // After emoji became tabs, each image segment matched by PATTERN_IMAGE is removed and the
        // font-style wrapper symbols are stripped from what remains.
        noTagString = FontStyleSpanHelper.removeWrapperSymbolText(PATTERN_IMAGE.matcher(noTagString).replaceAll(""));
        String noteTitle = noteInfo.getTitle();
        // A non-empty title is prepended with a newline, so title "Shop" and text "milk" give
        // "Shop\nmilk"; an empty or null title leaves the text alone.
        synergyNoteInfo.setContentNoTagString(!TextUtils.isEmpty(noteTitle) ? noteTitle + "\n" + noTagString : noTagString);
        String reachableEncryptedContent = EditorUtils.buildNoteTitle(noteInfo.getTitle(), noteInfo.getContent());
        synergyNoteInfo.setReachableEncryptedContent(reachableEncryptedContent);
        synergyNoteInfo.setAllStyleSpanPosition(noteInfo.getAllStyleSpanPosition());
        synergyNoteInfo.setTitle(noteInfo.getTitle());
        synergyNoteInfo.setStamped(noteInfo.getStamped());
        synergyNoteInfo.setDate(noteInfo.getDate());
        synergyNoteInfo.setSelectionStart(noteInfo.getSelectionStart());
        synergyNoteInfo.setSelectionEnd(noteInfo.getSelectionEnd());
        synergyNoteInfo.setSelectionLocate(noteInfo.getSelectionLocate());
        synergyNoteInfo.setTemplateSelection(noteInfo.getTemplateSelection());
        synergyNoteInfo.setNoteTransferType(noteInfo.getNoteTransferType());
        synergyNoteInfo.setCurRecordName(noteInfo.getCurRecordName());
        synergyNoteInfo.setCurRecordState(noteInfo.getCurRecordState());
        synergyNoteInfo.setCurTuYaName(noteInfo.getCurTuYaName());
        synergyNoteInfo.setCurTuYaEditing(noteInfo.isCurTuYaEditing());
        synergyNoteInfo.setConfigs(noteInfo.getConfigs());
        synergyNoteInfo.setContentDigest(noteInfo.getContentDigest());
        LogUtils2.i(TAG, "<getSynergyNoteInfo> done!");
        return synergyNoteInfo;
    }

    /**
     * 保存协同端传来的笔记
     *
     * @param noteInfo noteInfo
     */
    public static void doSaveRemote(NoteInfo noteInfo) {
        // Peer saves pass isLocalSave false, operation "view", not timed and no callback, so
        // doSaveLocked neither stamps a local modify time nor can report a stale write.
        LogUtils2.i(TAG, "<doSaveRemote1>: " + noteInfo.getStatus());
        doSaveLocked(noteInfo, false, "view", false, null);
    }

    /**
     * 转换 {@link SynergyNoteInfo} 为 NoteInfo
     *
     * @param synergyNoteInfo synergyNoteInfo
     * @return NoteInfo
     */
    public static NoteInfo recoverNoteInfo(SynergyNoteInfo synergyNoteInfo) {
        // Mirror of createSynergyNoteInfo: always returns a NoteInfo, an empty one when the input
        // is null. The copied note is flagged as coming from the peer and as changed, which lets
        // doSaveLocked proceed instead of returning at its no-change check.
        NoteInfo noteInfo = new NoteInfo(NotesBaseApplication.getInstance());
        if (synergyNoteInfo == null) {
            LogUtils2.i(TAG, "<recoverNoteInfo> SynergyNoteInfo is NULL, pls check!");
            return noteInfo;
        }
        LogUtils2.i(TAG, "<recoverNoteInfo> noteId = " + synergyNoteInfo.getId() + ", guid: " + synergyNoteInfo.guid + ", uri: " + synergyNoteInfo.uri);
        long id = synergyNoteInfo.getId();
        noteInfo.setId(id);
        noteInfo.setGuid(synergyNoteInfo.guid);
        // The URI is rebuilt from the id alone, ignoring the uri string carried in
        // synergyNoteInfo.
        Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
        noteInfo.setUri(noteUri);
        LogUtils2.i(TAG, "<recoverNoteInfo> " + noteUri);
        noteInfo.setContentForDB(synergyNoteInfo.getContentForDB());
        noteInfo.setXhtmlContent(synergyNoteInfo.getXhtmlContent());
        noteInfo.setUseXhtml(synergyNoteInfo.isUseXhtml());
        noteInfo.setSkinId(synergyNoteInfo.getSkinId());
        noteInfo.setTexture(synergyNoteInfo.getTexture());
        noteInfo.setMargins(synergyNoteInfo.getMargins());
        noteInfo.setImportantLevel(synergyNoteInfo.getNotesImportantLevel());

        noteInfo.setModifyTime(synergyNoteInfo.getModifyTime());
        noteInfo.setContentUpdateTime(synergyNoteInfo.getContentUpdateTime());
        noteInfo.setAttrUpdateTime(synergyNoteInfo.getAttrUpdateTime());
        noteInfo.setConflictTime(synergyNoteInfo.getConflictTime());
        noteInfo.setCreateTime(synergyNoteInfo.getCreateTime());
        noteInfo.setMistimingMills(synergyNoteInfo.getMistimingMills());
        noteInfo.setDefaultTitle(synergyNoteInfo.isDefaultTitle());
        // Only the exact value 3 restores the default flag; any other number becomes 0.
        if (synergyNoteInfo.getIsDefault() == 3) {
            noteInfo.setIsDefault(3);
        } else {
            noteInfo.setIsDefault(0);
        }
        noteInfo.setIsStickTop(synergyNoteInfo.getIsStickTop());
        noteInfo.setIsEncrypted(synergyNoteInfo.getIsEncrypted());
        noteInfo.setEncryptChanged(synergyNoteInfo.isEncryptChanged());

        noteInfo.setAlarmTime(synergyNoteInfo.getAlarmTime());
        noteInfo.setAlarmOldTime(synergyNoteInfo.getAlarmOldTime());
        // A past or current alarm time forces state 0 here as well, so a stale state sent by the
        // peer is not revived.
        if (synergyNoteInfo.getAlarmTime() <= System.currentTimeMillis()) {
            noteInfo.setState(0);
        } else {
            noteInfo.setState(synergyNoteInfo.getState());
        }
        noteInfo.setHasPasswd(synergyNoteInfo.getHasPasswd());
        noteInfo.setHasAlarm(synergyNoteInfo.getHasAlarm());
        // The photo flag is derived from the received content instead of taken from the peer's
        // hasPhoto value.
        noteInfo.setHasPhotoFlag(EditorUtils.hasPhoto(synergyNoteInfo.getContentForDB()) ? 1 : 0);
        noteInfo.setHasContact(synergyNoteInfo.getHasContact());
        noteInfo.setFolderId(synergyNoteInfo.getFolderId());
        noteInfo.setFolderGuid(synergyNoteInfo.getFolderGuid());
        noteInfo.setFolderColor(synergyNoteInfo.getFolderColor());
        noteInfo.folderName = synergyNoteInfo.folderName;
        noteInfo.setDirty(synergyNoteInfo.getDirty());
        // The fresh NoteInfo's backup attributes are kept aside and cleared, so the peer's JSON
        // can be loaded into an empty set.
        String previousBackUp = noteInfo.getBackUpAttributes();
        noteInfo.setBackUpAttributes(null);
        String backUp = synergyNoteInfo.getBackUpAttributesString();
        if (!TextUtils.isEmpty(backUp)) {
            try {
                JSONObject jsonObj = new JSONObject(backUp);
                // Each top-level JSON key is copied as a string attribute; a value that is not a
                // string makes getString throw and lands in the catch.
                for (Iterator<String> iterator = jsonObj.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    noteInfo.putBackUpAttribute(key, jsonObj.getString(key));
                }
            } catch (Exception e) {
                // 备份数据不是合法的 Json，恢复原来的备份属性
                LogUtils2.i(TAG, "<recoverNoteInfo> backUpAttributesString not json!");
                LogUtils2.e(TAG, "<recoverNoteInfo> run exception", e);

                LogUtils2.i(TAG, "<recoverNoteInfo> recover Attributes from reBackup!");
                // On any parse or read failure the set saved before clearing is put back,
                // discarding keys already copied in the loop; an empty backup string simply leaves
                // the attributes cleared.
                noteInfo.setBackUpAttributes(previousBackUp);
            }
        }
        noteInfo.setPictureMode(synergyNoteInfo.getPictureMode());
        noteInfo.setAllStyleSpanPosition(synergyNoteInfo.getAllStyleSpanPosition());
        noteInfo.setTitle(synergyNoteInfo.getTitle());
        noteInfo.setStamped(synergyNoteInfo.getStamped());
        noteInfo.setSelectionLocate(synergyNoteInfo.getSelectionLocate());
        noteInfo.setSelectionStart(synergyNoteInfo.getSelectionStart());
        noteInfo.setSelectionEnd(synergyNoteInfo.getSelectionEnd());
        noteInfo.setTemplateSelection(synergyNoteInfo.getTemplateSelection());
        noteInfo.setDate(synergyNoteInfo.getDate());
        noteInfo.setNoteTransferType(synergyNoteInfo.getNoteTransferType());
        noteInfo.setCurRecordName(synergyNoteInfo.getCurRecordName());
        noteInfo.setCurRecordState(synergyNoteInfo.getCurRecordState());
        noteInfo.setCurTuYaName(synergyNoteInfo.getCurTuYaName());
        noteInfo.setCurTuYaEditing(synergyNoteInfo.isCurTuYaEditing());
        noteInfo.setConfigs(synergyNoteInfo.getConfigs());
        noteInfo.setContentDigest(synergyNoteInfo.getContentDigest());
        noteInfo.setFromSynergy(true);
        // a note the peer sends holds its changes, to be saved here
        noteInfo.setChanged(true);
        LogUtils2.i(TAG, "<recoverNoteInfo> done!");
        return noteInfo;
    }

    /**
     * 保存协同端传来的笔记
     *
     * @param noteInfo       noteInfo
     * @param updateCallback 回调
     */
    public static void doSaveRemote(NoteInfo noteInfo, IActionCustomer<NoteInfo, Integer> updateCallback) {
        // Same as the other peer save, but the callback receives the status codes doSaveLocked and
        // saveToDB report, including 13 when the incoming copy is older than the stored one.
        LogUtils2.i(TAG, "<doSaveRemote2>: " + noteInfo.getStatus());
        doSaveLocked(noteInfo, false, "view", false, updateCallback);
    }

    /**
     * 清除外部Bitmap缓存
     *
     * @param fileName  文件名
     * @param imageType 图片类型：1 缩略图，2 小图
     */
    public static void cleanImageCache(String fileName, @SynergyConstants.ImageType int imageType) {
        // Chooses the cache key: 1 maps the name to its thumbnail form, 2 to its small-image form,
        // and any other value keeps the name unchanged, for example "a_tuya.jpg" with type 1
        // becomes "a_tuya_thumb.jpg".
        String thumbCacheFileName = fileName;
        switch (imageType) {
            case 1:
                thumbCacheFileName = replaceWithThumb(fileName);
                break;
            case 2:
                // 小图
                thumbCacheFileName = replaceWithWidget(thumbCacheFileName);
                break;
            default:
                break;
        }
        // The full-size cache entry is removed only if present; the log line tells the two cases
        // apart.
        BitmapCache cache = BitmapCache.getInstance();
        if (cache.getCachedBitmap(thumbCacheFileName) != null) {
            cache.remove(thumbCacheFileName);
            LogUtils2.i(TAG, "SynergyNoteUtils <cleanImageCache> removeBitmapFromCache " + thumbCacheFileName);
        } else {
            LogUtils2.i(TAG, "SynergyNoteUtils <cleanImageCache> cache no exist : " + thumbCacheFileName);
        }

        // Segmented and half-image entries are cleared under the same key whether or not the full
        // bitmap was cached.
        clearCacheHalf(thumbCacheFileName);
    }

    /**
     * 删除指定文件的缩略图和小图，以及外部缓存
     *
     * @param fileAbsolutePath absolutePath
     * @param fileName         fileName
     */
    public static void cleanThumbFile(@NonNull String fileAbsolutePath, @NonNull String fileName) {
        // Derives both sibling file paths from the full path; a path without one of the three
        // known suffixes maps to itself, so the original file would be the one deleted.
        String thumbName = replaceWithThumb(fileAbsolutePath);
        // 正常存储的小图
        String targetWidgetFilePath = replaceWithWidget(fileAbsolutePath);
        deleteImageFile(thumbName);
        deleteImageFile(targetWidgetFilePath);
        // pad 的大图
        if (isTablet() && fileAbsolutePath.endsWith("tuya.jpg")) {
            // Only the doodle image has a separate large variant, named by swapping the suffix for
            // its pad form.
            deleteImageFile(fileAbsolutePath.replace("tuya.jpg", "tuya_pad.jpg"));
        }
        // Cache keys are built from the bare file name, not the absolute path, so the memory
        // caches are cleared after the disk files.
        cleanImageCache(fileName);
    }

    /**
     * 转换 SynergyNotesCardBean 为 NoteInfo
     *
     * @param EtcEntry EtcEntry
     * @return NoteInfo
     */
    public static NoteInfo recoverNoteInfo(SynergyNotesCardBean EtcEntry) {
        // Builds only the attributes that updateNoteList also applies: guid, notebook guid and
        // name, encryption, importance and stick top. Unlike the other overload it returns null
        // for null input.
        if (EtcEntry == null) {
            return null;
        }
        NoteInfo noteInfo = new NoteInfo(NotesBaseApplication.getInstance());
        noteInfo.setGuid(EtcEntry.notesGuid);

        if (EtcEntry.noteBooksBean != null) {
            noteInfo.setFolderGuid(EtcEntry.noteBooksBean.getGuid());
            noteInfo.folderName = EtcEntry.noteBooksBean.getName();
        }
        noteInfo.setIsEncrypted(EtcEntry.isEncrypted ? 1 : 0);

        noteInfo.setImportantLevel(EtcEntry.importantLevel);
        noteInfo.setIsStickTop(EtcEntry.isStickTop);
        noteInfo.setFromSynergy(true);
        return noteInfo;
    }

    /**
     * Converts a list card bean rather than a full NoteInfo, so fields the bean does not carry are
     * left at their SynergyNoteInfo defaults. The log line comes before the null check, so it
     * appears even for null input.
     */
    public static SynergyNoteInfo createSynergyNoteInfo(NotesCardBean note) {
        LogUtils2.i(TAG, "<createSynergyNoteInfo> NotesCardBean => SynergyNoteInfo");
        SynergyNoteInfo synergyNoteInfo = new SynergyNoteInfo();
        if (note == null) {
            LogUtils2.i(TAG, "<createSynergyNoteInfo> NotesCardBean is NULL, pls check!");
            return synergyNoteInfo;
        }
        long id = note.getId();
        synergyNoteInfo.setId(id);
        synergyNoteInfo.guid = note.getNoteGuid();
        synergyNoteInfo.setUri(VivoNotesContract.Note.CONTENT_URI + "/" + id);
        synergyNoteInfo.setContentForDB(note.getNotesNewContent());
        synergyNoteInfo.setXhtmlContent(note.getNotesXhtmlContent());
        synergyNoteInfo.setSkinId(note.getColor());
        synergyNoteInfo.setModifyTime(note.getCurrentTime());
        synergyNoteInfo.setCreateTime(note.getCreateTime());
        synergyNoteInfo.setContentUpdateTime(note.getNoteContentUpdateTime());
        synergyNoteInfo.setAttrUpdateTime(note.getAttrUpdateTime());
        synergyNoteInfo.setConflictTime(note.getConflictTime());
        synergyNoteInfo.setIsStickTop(note.isStickTop());
        // Same stick-top rule as the NoteInfo overload, using the card's current time as the
        // modify time.
        if (note.isStickTop()) {
            synergyNoteInfo.setTimeForTopSort(note.getCurrentTime() + 3153600000000L);
        } else {
            synergyNoteInfo.setTimeForTopSort(note.getCurrentTime());
        }
        synergyNoteInfo.setAlarmTime(note.getAlarmTime());
        // The card's alarm state is kept only for an alarm still in the future.
        if (note.getAlarmTime() <= System.currentTimeMillis()) {
            synergyNoteInfo.setState(0);
        } else {
            synergyNoteInfo.setState(note.getAlarmState());
        }
        synergyNoteInfo.setHasPhoto(note.hasPicture() ? 1 : 0);
        synergyNoteInfo.setFolderId(note.getFolderId());
        synergyNoteInfo.setFolderGuid(note.getFolderGuid());

        // Starts from the card's already tag-free content and applies the same marker, emoji and
        // image stripping as the NoteInfo overload.
        String noTagString = note.getNotesNoTagContent()
                .replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.TAG_START + "|" + NoteInfo.TAG_END
                        + "|__END_OF_CONTENT__|__RECORD__| \u25b6|\u25c0 | \u2a3c|\u2a3d ", "");
        noTagString = noTagString.replaceAll(EmojiConstants.EMOJI_START + "[" + EmojiConstants.EMOJI_CHARS + "\u0383\u0381]" + EmojiConstants.EMOJI_END, "\t");
        noTagString = FontStyleSpanHelper.removeWrapperSymbolText(PATTERN_IMAGE.matcher(noTagString).replaceAll(""));
        String editTitle = note.getEditTitle();
        // The edit title is what gets prepended and fed to the reachable content, while the stored
        // title comes from getNotesTitle on the next lines.
        synergyNoteInfo.setContentNoTagString(!TextUtils.isEmpty(editTitle) ? editTitle + "\n" + noTagString : noTagString);
        synergyNoteInfo.setReachableEncryptedContent(EditorUtils.buildNoteTitle(note.getEditTitle(), note.getNotesNewContent()));
        synergyNoteInfo.setTitle(note.getNotesTitle());
        synergyNoteInfo.setStamped(note.isStamped() ? 1 : 0);
        synergyNoteInfo.setDate(note.getDate());
        synergyNoteInfo.setConfigs(note.getStyleConfigs());
        synergyNoteInfo.setContentDigest(note.getContentDigest());
        return synergyNoteInfo;
    }

    /**
     * Adds a file while keeping at most one map entry per absolute path; entries with no file or
     * an empty path are skipped.
     */
    private static void addFile(ArrayList<SynergyFile> imageList, SynergyFile file, Map<String, SynergyFile> imageMap) {
        if (file == null) {
            LogUtils2.i(TAG, "addFile: next is null");
            return;
        }
        String key = file.absolutePath;
        if (TextUtils.isEmpty(key)) {
            LogUtils2.i(TAG, "addFile: path is empty");
            return;
        }
        LogUtils2.i(TAG, "addFile: next name = " + file.fileName);
        // For a path already seen, the map is updated and the file appended only when its modify
        // time is strictly newer; an equal or older time is skipped.
        if (imageMap.containsKey(key)) {
            SynergyFile synergyFile = imageMap.get(key);
            if (synergyFile == null) {
                LogUtils2.i(TAG, "addFile: synergyFile is null");
                return;
            }
            // With times 200 stored and 300 incoming, the incoming file wins; with 300 stored and
            // 300 incoming it is skipped.
            if (file.lastModifyTime > synergyFile.lastModifyTime) {
                imageMap.put(key, file);
                imageList.add(file);
                LogUtils2.i(TAG, "addFile: add");
            } else {
                LogUtils2.i(TAG, "addFile: jump");
            }
        } else {
            imageMap.put(key, file);
            imageList.add(file);
            LogUtils2.i(TAG, "addFile: add2");
        }
    }

    /**
     * 移除以 filePath 为前缀的分段缓存
     *
     * @param filePath filePath
     */
    public static void clearCacheHalf(String filePath) {
        LogUtils2.i(TAG, "SynergyNoteUtils <clearCacheHalf> fileName : " + filePath);
        // 长图分段缓存 fileName_0 ~ fileName_7
        for (int i = 0; i < LONG_PIC_SEG_CNT; i++) {
            // Builds keys "path_0" through "path_7" via getCacheKey, one per segment of a long
            // picture.
            String fileNameKey = getCacheKey(filePath, i);
            HalfBitmapCache imageCache = HalfBitmapCache.getInstance();
            if (imageCache.getBitmap(fileNameKey) != null) {
                imageCache.removeBitmap(fileNameKey);
            }
        }

        // The half-image entries use the path plus the DisplayUtils above and below suffixes as
        // keys.
        HalfBitmapCache.getInstance().removeBitmap(filePath + DisplayUtils.ABOVE);
        HalfBitmapCache.getInstance().removeBitmap(filePath + DisplayUtils.BELOW);
    }

    /**
     * 获取 fileType
     *
     * @param type type
     * @return fileType
     */
    private static int convertFileType(FileUtils.TYPE type) {
        // Maps attachment kinds to the numeric types findTargetFileDir understands: documents 3,
        // video 4, audio 5, and every other kind 0, which that method has no directory for.
        switch (type) {
            case TYPE_DOC:
                return 3;
            case TYPE_VIDEO:
                return 4;
            case TYPE_AUDIO:
                return 5;
            default:
                break;
        }
        return 0;
    }

    /**
     * Describes a file at absolutePath without opening it; the name and directory are stored as
     * given and are not checked against the path.
     */
    public static SynergyFile createSynergyFile(String fileName, String dirPath, String absolutePath, int fileType) {
        File originFile = new File(absolutePath);
        SynergyFile file = new SynergyFile();
        file.fileName = fileName;
        file.fileType = fileType;
        // File.length() gives 0 for a file that does not exist, so a missing file is reported with
        // length 0, not -1.
        file.length = originFile.length();
        file.dirPath = dirPath;
        file.absolutePath = absolutePath;
        // Missing files get the modify time -1, which addFile treats as older than any existing
        // entry with the same path.
        if (originFile.exists()) {
            file.lastModifyTime = originFile.lastModified();
        } else {
            file.lastModifyTime = -1L;
        }
        LogUtils2.d(TAG, "SynergyNoteUtils <createSynergyFile> file = " + file);
        return file;
    }

    /**
     * 根据文件类型：创建一个目标目录下的文件
     *
     * @param fileName        文件名
     * @param synergyMimeType fileType
     * @param isExternal      是否外部存储根目录
     * @return File，文件名指向目标目录之外时返回 null
     */
    public static File createTargetFile(String fileName, @SynergyConstants.MimeType int synergyMimeType, boolean isExternal) {
        // The directory comes from findTargetFileDir, so the type must be one that method handles.
        File dirPath = findTargetFileDir(synergyMimeType, isExternal);
        LogUtils2.i(TAG, "SynergyNoteUtils <createTargetFile> Target dirPath: " + dirPath.getAbsolutePath());
        // A plain file sitting where the directory should be is deleted first so mkdirs can create
        // the directory.
        if (dirPath.isFile()) {
            boolean result = dirPath.delete();
            LogUtils2.i(TAG, "SynergyNoteUtils <createTargetFile> Target dir.delete() " + result);
        }
        if (!dirPath.exists()) {
            boolean result = dirPath.mkdirs();
            LogUtils2.i(TAG, "SynergyNoteUtils <createTargetFile> Target dir.mkdirs() " + result);
        }
        File targetFile = new File(dirPath, fileName);
        // Canonical paths decide containment, so names with "../" or absolute parts that leave the
        // directory return null before anything is created; the log records the rejected name.
        if (!isInsideDir(dirPath, targetFile)) {
            LogUtils2.w(TAG, "SynergyNoteUtils <createTargetFile> file name outside target dir: " + fileName);
            return null;
        }
        File parentFile = targetFile.getParentFile();
        // Names with subdirectories, such as "sub/a.jpg", get their intermediate directories
        // created.
        if (parentFile != null && !parentFile.exists()) {
            boolean result = parentFile.mkdirs();
            LogUtils2.i(TAG, "SynergyNoteUtils <createTargetFile> Target parentFile.mkdirs() " + result);
        }
        // An empty file is created when missing; an IOException is only logged and the File is
        // still returned.
        if (!targetFile.exists()) {
            try {
                boolean result = targetFile.createNewFile();
                LogUtils2.i(TAG, "SynergyNoteUtils <createTargetFile> targetFile.createNewFile() " + result);
            } catch (IOException e) {
                LogUtils2.e(TAG, "SynergyNoteUtils <createTargetFile> run exception", e);
            }
        }
        return targetFile;
    }

    /**
     * Compares canonical paths, which resolves "..", "." and symbolic links. For directory /x/d
     * the name "e.jpg" gives /x/d/e.jpg and passes, "../e.jpg" gives /x/e.jpg and fails. The
     * directory itself also fails, since "/x/d" does not start with "/x/d/". Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String dirCanonical = dir.getCanonicalPath();
            String targetCanonical = target.getCanonicalPath();
            return targetCanonical.startsWith(dirCanonical + File.separator);
        } catch (IOException e) {
            LogUtils2.e(TAG, "SynergyNoteUtils <isInsideDir> run exception", e);
            return false;
        }
    }

    /**
     * 新建或者修改笔记本
     *
     * @param context       context
     * @param noteBooksBean noteBooksBean
     * @return 笔记本id
     */
    private static long createUpdateNoteBook(Context context, SendDataToCloud.CreateSyncBean.NoteBooksBean noteBooksBean) {
        // Finds a folder of the current user, or of no user, whose name equals the notebook's name
        // and reuses its id; otherwise inserts a new folder. Returns the folder id, or -1 for null
        // input or a failed insert.
        long folderId = -1L;
        if (noteBooksBean == null) {
            return -1L;
        }
        boolean matchFolder = false;
        String[] projection = {"guid", "folder_name", "_id"};
        // NoteBooksBean 无userOpenId字段，服务器返回的笔记本数据均视为属于当前登录用户
        String selection = String.format("_id>0 AND (user_openid='%s' OR user_openid is NULL OR user_openid='null' OR user_openid='')",
                NotesUtils.getUserOpenId(context));
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                projection, selection, null, null, null)) {
            // The first row whose name matches wins; later folders with the same name are not
            // looked at here.
            while (cursor != null && cursor.moveToNext()) {
                // String.valueOf turns a null name into the text "null", so the equals call never
                // runs on null.
                String folderName = String.valueOf(CursorValueReader.getStringValue(cursor, "folder_name", null));
                if (folderName.equals(noteBooksBean.getName())) {
                    folderId = CursorValueReader.getLongValue(cursor, "_id", -1L);
                    matchFolder = true;
                    break;
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put("guid", noteBooksBean.getGuid());
        values.put("folder_name", noteBooksBean.getName());
        values.put("folder_dirty", 0);
        values.put("create_time", noteBooksBean.getCreateTime());
        values.put("update_time", noteBooksBean.getUpdateTime());

        // The notebook's icon color is stored as a number; an empty or non-numeric value falls
        // back to 9.
        String iconColor = noteBooksBean.getIconColor();
        // 默认颜色
        int colorType = 9;
        if (!TextUtils.isEmpty(iconColor)) {
            try {
                colorType = Integer.parseInt(iconColor);
            } catch (Exception e) {
                LogUtils2.w(TAG, "createUpdateNoteBook error!", e);
                colorType = 9;
            }
        }

        values.put("folder_color", colorType);

        // The update selects by name, so every folder with that name is overwritten with the
        // notebook's guid, color and times, not only the matched one.
        if (matchFolder) {
            context.getContentResolver().update(VivoNotesContract.Folder.CONTENT_URI, values,
                    "folder_name = ?", new String[]{noteBooksBean.getName()});
            // Runs after the update so the notes in the folder pick up the guid just written.
            mergeSameNameNotesBook(context, noteBooksBean.getName(), noteBooksBean.getGuid());
            LogUtils2.i(TAG, "createUpdateNoteBook update folderID: " + folderId);
        } else {
            // The new row id is parsed from the returned URI, for example a URI ending "/7" gives
            // 7.
            Uri uri = context.getContentResolver().insert(VivoNotesContract.Folder.CONTENT_URI, values);
            if (uri == null) {
                LogUtils2.w(TAG, "createUpdateNoteBook insert uri is null");
            } else {
                folderId = ContentUris.parseId(uri);
                LogUtils2.i(TAG, "createUpdateNoteBook insert folderID: " + folderId);
            }
        }
        // Refreshes the folder manager's cached folder list after either branch.
        FolderManager.getInstance().refreshFolders();
        return folderId;
    }

    /**
     * 删除空笔记
     *
     * @param context  context
     * @param uri      uri
     * @param comefrom 来源
     * @return 被修改的个数
     */
    public static int deleteEmptyNote(@NonNull Context context, @NonNull Uri uri, String comefrom) {
        // Marks the note row with has_passwd 0 and dirty 2 and a new modify time rather than
        // deleting it. Sync and the statistics event only follow when at least one row changed;
        // the row count is returned.
        ContentValues values = new ContentValues();
        values.put("has_passwd", 0);
        values.put("dirty", 2);
        values.put("curtimemillis", System.currentTimeMillis());

        int updateCount = context.getContentResolver().update(uri, values, null, null);
        String operation = comefrom;
        if (updateCount > 0) {
            StaticUtils.triggerSync(NotesBaseApplication.getInstance().getTopActivity());
            StatisticsUtils.reportEvent(0, 100, operation);
        }
        return updateCount;
    }

    /**
     * 删除指定路径文件
     *
     * @param strFile filePath
     */
    public static void deleteImageFile(String strFile) {
        // A missing file is only logged; the result of delete is logged but not returned.
        File file = new File(strFile);
        if (file.exists()) {
            boolean isDel = file.delete();
            LogUtils2.i(TAG, "SynergyNoteUtils <deleteImageFile> " + strFile + ", result " + isDel);
        } else {
            LogUtils2.i(TAG, "SynergyNoteUtils <deleteImageFile> " + strFile + " not exists");
        }
    }

    /**
     * 删除便签
     *
     * @param newNoteInfo noteInfo
     */
    public static void deleteNote(NoteInfo newNoteInfo) {
        // Runs on the background executor; any exception, including a null guid or an empty
        // cursor, is caught and logged.
        ThreadUtils.runOnBackground(() -> {
            try {
                Context context = NotesBaseApplication.getInstance();
                try (Cursor cursor = findNoteByGuid(context, newNoteInfo.getGuid())) {
                    if (cursor != null) {
                        // The first matching row is used; only a non-negative id leads to the
                        // empty-note update.
                        cursor.moveToFirst();
                        int noteId = CursorValueReader.getIntValue(cursor, "_id", -1);
                        LogUtils2.i(TAG, "SynergyNoteUtils <deleteNote> found local noteInfo Id_" + noteId);
                        if (noteId >= 0) {
                            Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId);
                            // The shared NOTE_EDIT_TIME is set to the incoming note's create time
                            // before the row is marked, and saveEmptyNote then reports the delete
                            // reason tied to isEmpty true.
                            DisplayUtils.NOTE_EDIT_TIME = newNoteInfo.getCreateTime();
                            int result = SynergyNoteUtils.saveEmptyNote(NotesBaseApplication.getInstance(), noteUri, newNoteInfo, true);
                            LogUtils2.i(TAG, "SynergyNoteUtils <deleteNote> delete count is " + result);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "SynergyNoteUtils <deleteNote> run exception", e);
            }
        });
    }

    /**
     * 本地保存
     *
     * @param noteInfo       noteInfo
     * @param isTimedSave    是否定时保存
     * @param uiOperation    操作
     * @param updateCallback 回调
     */
    public static void doSaveLocal(NoteInfo noteInfo, boolean isTimedSave,
                                   String uiOperation, IActionCustomer<NoteInfo, Integer> updateCallback) {
        // Local saves pass isLocalSave true, so doSaveLocked can stamp a new modify time and
        // saveToDB returns early when nothing changed.
        LogUtils2.i(TAG, "<doSaveLocal>: " + noteInfo.getStatus());
        doSaveLocked(noteInfo, true, uiOperation, isTimedSave, updateCallback);
    }

    /**
     * 完整保存逻辑
     *
     * @param noteInfo       noteInfo
     * @param isLocalSave    是否本地保存
     * @param uiOperation    操作
     * @param isTimedSave    是否定时保存
     * @param updateCallback 回调
     */
    private static synchronized void doSaveLocked(NoteInfo noteInfo, boolean isLocalSave,
                                                  String uiOperation, boolean isTimedSave, IActionCustomer<NoteInfo, Integer> updateCallback) {
        // Holds the class monitor, so at most one save runs at a time for all callers of this
        // class. An unchanged or null note returns without writing or calling back.
        if (noteInfo == null || !noteInfo.isChanged()) {
            LogUtils2.i(TAG, "<doSaveLocked> has no change");
            return;
        }

        // Timed saves are reported as automatic, others as manual; the report is sent only when
        // the content itself changed, with the XHTML length or 0.
        String noteOperation = isTimedSave ? "auto" : "manual";
        if (noteInfo.isContentChanged()) {
            long noteLength = !TextUtils.isEmpty(noteInfo.getXhtmlContent()) ? noteInfo.getXhtmlContent().length() : 0L;
            NoteStatsReporter.reportSaveEvent(noteInfo.getGuid(), noteOperation, noteLength, NoteSessionTracker.getSessionId());
        }
        // 是否有内容
        boolean hasContent = EditorUtils.isNoteEmpty(noteInfo, null, null);

        LogUtils2.i(TAG, "<doSaveLocked> isTimedSave：" + isTimedSave + ", isEmpty: " + !hasContent
                + ", status: " + noteInfo.getStatus());
        // A true result from EditorUtils.isNoteEmpty sends the note down the write path; otherwise
        // the empty-note path below runs.
        if (hasContent) {
            // Only local saves of notes with changed attributes or created on this device get the
            // current time as modify time; peer saves keep the peer's time, which saveToDB later
            // compares with the stored one.
            if (isLocalSave && (noteInfo.isAttrModified() || noteInfo.isCreatedLocally())) {
                noteInfo.setModifyTime(System.currentTimeMillis());
                // A come type of 0 becomes 1 unless the time was overridden.
                if (!noteInfo.isTimeOverridden() && noteInfo.getComeType() == 0) {
                    noteInfo.setComeType(1);
                }
            }
            // Content and attribute change times are stamped independently, so a pure attribute
            // edit leaves the content time alone.
            if (noteInfo.isContentChanged()) {
                noteInfo.setContentUpdateTime(System.currentTimeMillis());
            }
            if (noteInfo.isAttrTimeChanged()) {
                noteInfo.setAttrUpdateTime(System.currentTimeMillis());
            }
            // Records the current content as version 1 before writing.
            noteInfo.recordContentVersion(1, noteInfo.getContent());
            final String noteTitle = noteInfo.getTitle();
            // 标题trim去除空格检查结果为空，直接置空字符串，避免存" "一个空格
            if (noteTitle != null && noteTitle.trim().isEmpty()) {
                noteInfo.setTitle("");
            }
            // A note with content is written with has_passwd 0, clearing the mark saveEmptyNote
            // sets.
            noteInfo.setHasPasswd(0);
            saveToDB(noteInfo, isLocalSave, uiOperation, isTimedSave, updateCallback);
            return;
        }

        // A note that was never stored has no URI, so an empty one is only reset by prepareSave
        // and never written.
        Uri noteUri = noteInfo.getUri();
        if (noteUri == null) {
            noteInfo.prepareSave();
            return;
        }
        // NOTE_EDIT_TIME is set for the empty paths that follow.
        DisplayUtils.NOTE_EDIT_TIME = noteInfo.getCreateTime();
        // An empty note from the peer is not written: the callback gets code 2 and the method
        // returns.
        if (!isLocalSave) {
            LogUtils2.i(TAG, "<doSaveLocked> synergy has got empty note");
            if (updateCallback != null) {
                updateCallback.onAction(noteInfo, 2);
            }
            return;
        }
        // Reads the stored title and XHTML so an empty row already in the database is left
        // untouched.
        Cursor cursor = null;
        try {
            cursor = NotesBaseApplication.getInstance().getContentResolver()
                    .query(noteUri, NoteInfo.PROJECTION, null, null, NotesUtils.getSortOrderClause());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String title = cursor.getString(cursor.getColumnIndex("note_title"));
                String xhtmlContent = cursor.getString(cursor.getColumnIndex("xhtml_content"));
                // 数据库中的标题和内容都为空时不再处理
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(xhtmlContent)) {
                    // This return still runs the finally block, so prepareSave and cursor closing
                    // happen even though the row is not marked.
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils2.w(TAG, "<query> title xhtmlContent：" + e);
        } finally {
            // Runs on every path through the try, including the early return and a query
            // exception.
            noteInfo.prepareSave();
            DisplayUtils.closeCloseable(cursor);
        }
        // Reached when the stored row had a title or content, or when the query failed or found no
        // row; the row is marked as an emptied note and the event is reported.
        saveEmptyNote(NotesBaseApplication.getInstance(), noteUri, noteInfo, false);
        LogUtils2.i(TAG, "<doSaveLocked> but note is empty!");
        StatisticsUtils.reportError(212, "save empty note");
    }

    /**
     * 过滤本地不存在或已过期的文件
     *
     * @param inputFiles      inputFiles
     * @param excludeFileName excludeFileName
     * @return ArrayList
     */
    public static ArrayList<SynergyFile> filterNotExistSafe(ArrayList<SynergyFile> inputFiles, String excludeFileName) {
        // Keeps only files this side is missing or holds in an older copy. Null or empty input
        // gives an empty list; a file whose name is null or equals excludeFileName is skipped.
        LogUtils2.i(TAG, "<filterNotExistSafe> excludeFileName: " + excludeFileName);
        ArrayList<SynergyFile> outputList = new ArrayList<>();
        if (inputFiles == null || inputFiles.isEmpty()) {
            return outputList;
        }
        // Shared with addFile to keep one entry per absolute path.
        Map<String, SynergyFile> imageMap = new HashMap<>();
        for (SynergyFile file : inputFiles) {
            String fileName = file.fileName;
            if (fileName == null || fileName.equals(excludeFileName)) {
                LogUtils2.i(TAG, "SynergyNoteUtils <filterNotExistSafe> exclude File " + excludeFileName);
                continue;
            }
            // The same name is checked in two places: under the external-storage root and under
            // the app's own files directory, both chosen by file type.
            File targetThumbFile = new File(findTargetFileDir(file.fileType, true), fileName);
            File targetWidgetFile = new File(findTargetFileDir(file.fileType, false), fileName);
            // A length of -1 or a length matching neither local copy means the local data may be
            // stale; matching either copy's length skips the file. For length 500 with local
            // copies of 400 and 0, the check goes on.
            if (file.length == -1L || (file.length != targetWidgetFile.length()
                    && file.length != targetThumbFile.length())) {
                // A regular local copy is requested again only if it is older than the sender's
                // modify time, for example local 100 against sender 200.
                if (!targetWidgetFile.isDirectory() && targetWidgetFile.exists()) {
                    long modifyTime = localRealModifyTime(file.lastModifyTime);
                    // Compares against the app-directory copy only; the external copy's time is
                    // not consulted.
                    if (targetWidgetFile.lastModified() < modifyTime) {
                        LogUtils2.i(TAG, "SynergyNoteUtils <filterNotExistSafe> file has modified: " + fileName);
                        addFile(outputList, file, imageMap);
                    }
                } else {
                    // No app-directory copy, or a directory in its place, counts as missing and
                    // the file is requested.
                    LogUtils2.i(TAG, "SynergyNoteUtils <filterNotExistSafe> file not exist: " + fileName);
                    addFile(outputList, file, imageMap);
                }
            } else {
                LogUtils2.i(TAG, "SynergyNoteUtils <filterNotExistSafe> ");
            }
        }
        LogUtils2.i(TAG, "<filterNotExistSafe> after size is " + outputList.size());
        return outputList;
    }

    /**
     * 找到当前Note中的文件
     *
     * @param editable editable
     * @param noteInfo noteInfo
     * @return ArrayList
     */
    public static ArrayList<SynergyFile> findFileFromEditable(Editable editable, NoteInfo noteInfo) {
        // Collects the files a note in the editor uses: pictures and doodles from the content,
        // excluding a doodle being edited, recordings from the span positions, then other
        // attachments from the editable's spans. Null arguments give an empty list.
        LogUtils2.i(TAG, "SynergyNoteUtils <findFileFromNote> ");
        ArrayList<SynergyFile> synergyFiles = new ArrayList<>();
        if (editable == null || noteInfo == null) {
            return synergyFiles;
        }
        // isImmediate false leaves out the doodle currently being edited, as findPicture does for
        // that case.
        ArrayList<SynergyFile> pictures = SynergyNoteUtils.findPicture(noteInfo.getContent(),
                noteInfo.getCurTuYaName(), noteInfo.isCurTuYaEditing(), false);
        ArrayList<SynergyFile> records = SynergyNoteUtils.findRecord(noteInfo.getAllStyleSpanPosition(),
                noteInfo.getCurRecordName(), noteInfo.getCurRecordState());
        synergyFiles.addAll(pictures);
        synergyFiles.addAll(records);

        // An empty editable cannot hold spans, so only the content-based files are returned.
        if (editable.length() <= 0) {
            return synergyFiles;
        }
        Object[] objects = editable.getSpans(0, editable.length(), BaseAttachSpan.class);
        List<Object> buildInSpans = new ArrayList<>();
        if (objects.length == 0) {
            return synergyFiles;
        }
        for (Object object : objects) {
            if (object instanceof BaseAttachSpan) {
                buildInSpans.add((BaseAttachSpan) object);
            }
        }
        if (buildInSpans.size() == 0) {
            return synergyFiles;
        }
        for (Object object : buildInSpans) {
            BaseAttachSpan span = (BaseAttachSpan) object;
            if (span == null) {
                LogUtils2.w(TAG, "!!findFileFromEditable span is null, continue.");
                continue;
            }
            // Recording spans are skipped because findRecord already listed them from the span
            // positions.
            if (span instanceof NotesRecordSpan) {
                // record 已在前面处理
            } else {
                String displayStr = span.getFilePath();
                if (TextUtils.isEmpty(displayStr)) {
                    continue;
                }
                // Paths with no separator cannot be split into directory and name, so such spans
                // are skipped.
                if (!displayStr.contains(File.separator)) {
                    continue;
                }
                int index = displayStr.lastIndexOf(File.separator);
                if (index >= displayStr.length()) {
                    continue;
                }
                // Splits at the last separator: "/a/b/c.pdf" gives directory "/a/b/" and name
                // "c.pdf".
                String dirPath = displayStr.substring(0, index + 1);
                String fileName = displayStr.substring(index + 1);
                synergyFiles.add(createSynergyFile(fileName, dirPath, displayStr,
                        convertFileType(span.getFileType())));
            }
        }
        return synergyFiles;
    }

    /**
     * 寻找笔记依赖的资源文件（图片、涂鸦和录音文件）
     *
     * @param noteInfo     noteInfo
     * @param isLocalCheck 是否包含正在编辑的涂鸦图
     * @return ArrayList
     */
    public static ArrayList<SynergyFile> findFileFromNote(NoteInfo noteInfo, boolean isLocalCheck) {
        // Returns a new list in either case, so callers may modify it without touching the note.
        ArrayList<SynergyFile> synergyFiles = new ArrayList<>();
        LogUtils2.i(TAG, "SynergyNoteUtils <findFileFromNote> ");
        // Files already set on the note as pending take precedence and are returned alone, without
        // scanning the content.
        if (noteInfo.pendingFiles.size() > 0) {
            synergyFiles.addAll(noteInfo.pendingFiles);
            return synergyFiles;
        }
        ArrayList<SynergyFile> pictures = SynergyNoteUtils.findPicture(noteInfo.getContent(),
                noteInfo.getCurTuYaName(), noteInfo.isCurTuYaEditing(), isLocalCheck);
        ArrayList<SynergyFile> records = SynergyNoteUtils.findRecord(noteInfo.getAllStyleSpanPosition(),
                noteInfo.getCurRecordName(), noteInfo.getCurRecordState());
        synergyFiles.addAll(pictures);
        synergyFiles.addAll(records);
        return synergyFiles;
    }

    /**
     * 在本地寻找文件，原路径不存在时到临时目录中查找
     *
     * @param synergyFile synergyFile
     * @return File
     */
    public static File findFileLocal(SynergyFile synergyFile) {
        // Prefers the recorded absolute path; only when no regular file is there does it look in
        // the temporary directory.
        String fileName = synergyFile.fileName;
        // 本地已经存在，直接返回就行
        File localFile = new File(synergyFile.absolutePath);
        LogUtils2.i(TAG, "SynergyNoteUtils <findFileLocal> " + synergyFile.absolutePath);
        if (localFile.exists() && localFile.isFile()) {
            return localFile;
        }

        LogUtils2.i(TAG, "SynergyNoteUtils <run> " + synergyFile.absolutePath + " not exists!");
        // A missing temporary directory, or one that cannot be listed, yields null.
        File dirPath = new File(getSynergyTempDirPath());
        LogUtils2.i(TAG, "SynergyNoteUtils <findFileLocal> dirPath: " + dirPath.getAbsolutePath());
        if (dirPath.exists() && dirPath.isDirectory()) {
            File[] files = dirPath.listFiles();
            if (files == null) {
                LogUtils2.i(TAG, "SynergyNoteUtils <run> files == null");
                return null;
            }
            // Accepts the first entry whose name contains the file name anywhere, in whatever
            // order listFiles returns; for "a.jpg" a temporary file "x_a.jpg" matches.
            for (File file : files) {
                if (file.getName().contains(fileName)) {
                    LogUtils2.i(TAG, "SynergyNoteUtils <findFileLocal> 找到文件:" + file.getName());
                    return file;
                }
            }
        }
        LogUtils2.i(TAG, "SynergyNoteUtils <findFileLocal> 未找到文件：" + fileName);
        return null;
    }

    /**
     * Matches by create time among rows meeting the valid-note condition; the number is
     * concatenated into the selection. Used as the peer fallback when no guid lookup cursor
     * exists, and by updateStickTop.
     */
    private static Cursor findNoteByCreateTime(Context context, NoteInfo newNoteInfo) {
        Cursor cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"_id", "alarmtime", "curtimemillis"},
                NoteTaskUtils.VALID_NOTE_CONDITION + " AND createtime=" + newNoteInfo.getCreateTime(),
                null, NotesUtils.getSortOrderClause());
        return cursor;
    }

    /**
     * The guid goes in as a selection argument; the projection gives _id plus the alarm and modify
     * times that saveToDB reads.
     */
    private static Cursor findNoteByGuid(Context context, String noteGuid) {
        return context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"_id", "alarmtime", "curtimemillis"},
                NoteTaskUtils.VALID_NOTE_CONDITION + " AND guid=?", new String[]{noteGuid}, NotesUtils.getSortOrderClause(), null);
    }

    /**
     * Queries the note's own URI and repeats its id in the selection, so the row must also meet
     * the valid-note condition.
     */
    private static Cursor findNoteById(Context context, NoteInfo noteInfo) {
        Cursor cursor = context.getContentResolver().query(noteInfo.getUri(),
                new String[]{"_id", "alarmtime", "curtimemillis"},
                NoteTaskUtils.VALID_NOTE_CONDITION + " AND _id=" + ContentUris.parseId(noteInfo.getUri()),
                null, NotesUtils.getSortOrderClause());
        return cursor;
    }

    /**
     * 找到图片
     *
     * @param content        content
     * @param curTuYaName    正在编辑的涂鸦名
     * @param curTuYaEditing 是否正在编辑涂鸦
     * @param isImmediate    是否包含正在编辑的涂鸦图
     * @return ArrayList
     */
    public static ArrayList<SynergyFile> findPicture(String content, String curTuYaName,
                                                     boolean curTuYaEditing, boolean isImmediate) {
        // Scans the stored content for picture markers and returns one SynergyFile per picture
        // with type 1, plus a companion file for each doodle. Empty or null content gives an empty
        // list.
        LogUtils2.i(TAG, "<findPicture> curTuYaName: " + curTuYaName);
        ArrayList<SynergyFile> synergyFiles = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            LogUtils2.i(TAG, "<findPicture> content is empty!");
            return synergyFiles;
        }

        Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(content);
        while (matcher.find()) {
            // Stripping the "__END_OF_PART__" markers leaves the bare file name of the match.
            String pictureTmpName = matcher.group().replaceAll("__END_OF_PART__", "");
            LogUtils2.i(TAG, "picture in content is :" + pictureTmpName);
            // The directory is looked up on each match and always ends in "/".
            String dirPath = FileUtils.getInstance(NotesBaseApplication.getInstance()).getNotesPath(".vivoNotes") + "/";
            String pictureAbsolutePath = dirPath + pictureTmpName;
            DebugLogger.d(TAG, "picture absolutePath :" + pictureAbsolutePath);
            // 处于编辑涂鸦状态不需要同步正在编辑的这张图
            if (pictureTmpName.equals(curTuYaName) && curTuYaEditing && !isImmediate) {
                continue;
            }
            // Type 1 places the file in the picture directory of findTargetFileDir on the
            // receiving side.
            SynergyFile file = createSynergyFile(pictureTmpName, dirPath, pictureAbsolutePath, 1);
            synergyFiles.add(file);

            // 是涂鸦图
            if (StaticUtils.isTuyaPicture(pictureTmpName)) {
                // A doodle also needs its companion file, named by replacing the extension with
                // "_sd.gft": "x_tuya.jpg" gives "x_tuya_sd.gft".
                String tmpSdName = pictureTmpName.substring(0, pictureTmpName.lastIndexOf(".")) + "_sd.gft";
                SynergyFile sdFile = createSynergyFile(tmpSdName, dirPath, dirPath + tmpSdName, 1);
                synergyFiles.add(sdFile);
            }
        }

        LogUtils2.i(TAG, "<findPicture> The number of images in the content is " + synergyFiles.size());
        return synergyFiles;
    }

    /**
     * Reads recording names out of the serialized span positions and returns a type-2 SynergyFile
     * for each recording that has a known suffix and is not still being recorded.
     */
    public static ArrayList<SynergyFile> findRecord(String allStyleSpanPosition, String curRecordName, int curRecordState) {
        LogUtils2.i(TAG, "<findRecord> ");
        ArrayList<SynergyFile> recordList = new ArrayList<>();
        if (TextUtils.isEmpty(allStyleSpanPosition)) {
            LogUtils2.i(TAG, "<findRecord> stylePosition is empty!");
            return recordList;
        }
        if (allStyleSpanPosition == null) {
            return recordList;
        }

        // Span groups are separated by "/"; only groups containing "RECORDER" are parsed, their
        // fields separated by ",".
        String[] spanStrings = allStyleSpanPosition.split("/");
        for (String spanString : spanStrings) {
            if (spanString.contains("RECORDER")) {
                String[] strings = spanString.split(",");
                // 每7个是一个span的开始
                for (int i = 1; i < strings.length; i += 7) {
                    // Fields repeat in blocks of seven starting at index 1, with the base name
                    // four fields in, so names sit at indices 5, 12, 19 and so on; a block cut
                    // short ends the scan.
                    int endLogPos = i + 4;
                    if (endLogPos >= strings.length) {
                        break;
                    }
                    String recordBaseName = strings[endLogPos];
                    LogUtils2.d(TAG, "record in content is :" + recordBaseName);
                    // Names without a suffix from RecordUtils are skipped; the suffix is appended
                    // to form the file name.
                    if (TextUtils.isEmpty(RecordUtils.getRecordSuffix(recordBaseName))) {
                        continue;
                    }
                    String recordTmpName = recordBaseName + RecordUtils.getRecordSuffix(recordBaseName);
                    LogUtils2.d(TAG, "record recordName :" + recordTmpName);
                    String dirPath = FileUtils.getInstance(NotesBaseApplication.getInstance()).getNotesRecordPath("/.vivoNotes/record") + "/";
                    String recordAbsolutePath = dirPath + recordTmpName;
                    LogUtils2.d(TAG, "record absolutePath :" + recordAbsolutePath);

                    LogUtils2.i(TAG, "SynergyNoteUtils <findRecord> curRecordName = " + curRecordName);
                    LogUtils2.i(TAG, "SynergyNoteUtils <findRecord> recordState = " + curRecordState);
                    // 正在录音的文件不同步
                    if (recordBaseName.equals(curRecordName) && recordNotReady(curRecordState)) {
                        LogUtils2.i(TAG, "SynergyNoteUtils <findRecord> " + recordTmpName + " recording not finish!");
                        continue;
                    }

                    SynergyFile file = createSynergyFile(recordTmpName, dirPath, recordAbsolutePath, 2);
                    recordList.add(file);
                }
            }
        }
        LogUtils2.d(TAG, "<findRecord> The number of recordings in the content is " + recordList.size());
        return recordList;
    }

    /**
     * Type 1 means pictures and 2 recordings, each either under the external-storage root or under
     * the app's picture or music files directory; types 3 to 5 use the resource paths for
     * documents, video and audio, which ignore isExternal.
     */
    public static File findTargetFileDir(@SynergyConstants.MimeType int fileType, boolean isExternal) {
        Application context = NotesBaseApplication.getInstance();
        File dirPath;
        switch (fileType) {
            case 1:
                if (isExternal) {
                    dirPath = new File(Environment.getExternalStorageDirectory(), ".vivoNotes/");
                } else {
                    dirPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ".vivoNotes/");
                }
                break;
            case 2:
                if (isExternal) {
                    dirPath = new File(Environment.getExternalStorageDirectory(), ".vivoNotes/record/");
                } else {
                    dirPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), ".vivoNotes/record/");
                }
                break;
            case 3:
                dirPath = new File(FileUtils.getInstance(context).getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_DOC));
                break;
            case 4:
                dirPath = new File(FileUtils.getInstance(context).getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_VIDEO));
                break;
            case 5:
                dirPath = new File(FileUtils.getInstance(context).getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_AUDIO));
                break;
            default:
                // Any other type returns null, which callers dereference without a check.
                dirPath = null;
                break;
        }
        return dirPath;
    }

    /**
     * 查询笔记的标签数据
     *
     * @param noteGuid guid
     * @return LabelEntity
     */
    public static List<LabelEntityExtend> getAllLabels(String noteGuid) {
        // An empty guid returns an empty list without querying. Each row becomes a
        // LabelEntityExtend; any exception, including a null cursor, is logged and the labels read
        // so far are returned.
        LogUtils2.i(TAG, "richLabels: noteGuid = " + noteGuid);
        List<LabelEntityExtend> allLabels = new ArrayList<>();
        if (TextUtils.isEmpty(noteGuid)) {
            return allLabels;
        }
        try (Cursor cursor = NotesBaseApplication.getInstance().getContentResolver().query(VivoNotesContract.Label.CONTENT_URI, LabelEntityExtend.QUERY_COLUMNS,
                "note_guid=?",
                new String[]{noteGuid}, null)) {
            LogUtils2.i(TAG, "getAllLabels: labels size = " + cursor.getCount());
            while (cursor.moveToNext()) {
                LabelEntityExtend labelEntity = new LabelEntityExtend(cursor);
                LogUtils2.i(TAG, "getAllLabels: labelEntityExtend = " + labelEntity);
                allLabels.add(labelEntity);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, e.getMessage(), e);
        }
        return allLabels;
    }

    /**
     * 拼接缓存 key："%s_%d"
     *
     * @param shortKey shortKey
     * @param longKey  longKey
     * @return String
     */
    @SuppressLint("DefaultLocale")
    public static String getCacheKey(String shortKey, int longKey) {
        // Example: shortKey "p.jpg" and longKey 0 give "p.jpg_0"; the format uses the default
        // locale for the number.
        String thumbCacheFileName = String.format(FORMAT_LONG_PIC_KEY, shortKey, longKey);
        return thumbCacheFileName;
    }

    /**
     * 获取协同前的同步开关状态
     */
    public static boolean getSyncStateAfterSynergy() {
        // Reads the value written by saveSyncStateBeforeSynergy; false when it was never saved.
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(NotesBaseApplication.getInstance(), "sync_preferences");
        return sharedPreferences.getBoolean("sync_state_before_synergy", false);
    }

    /**
     * 获取协同使用的临时目录
     *
     * @return 临时目录
     */
    public static String getSynergyTempDirPath() {
        // Prefers the app's external files directory and falls back to the cache directory when
        // external storage gives null.
        File file = NotesBaseApplication.getInstance().getExternalFilesDir(".SynergyTemp");
        if (file == null) {
            file = new File(NotesBaseApplication.getInstance().getCacheDir(), ".SynergyTemp");
        }
        return file.getAbsolutePath();
    }

    /**
     * Fixed answer in this class: it always reports a phone.
     */
    public static boolean isMobile() {
        return true;
    }

    /**
     * Fixed answer in this class: it always reports false.
     */
    public static boolean isTablet() {
        return false;
    }

    /**
     * 更新笔记的重要等级、加密、置顶、笔记本和标签
     *
     * @param noteDataBean noteDataBean
     */
    public static void updateNoteList(SynergyNotesCardBean noteDataBean) {
        // Applies the peer's list-level attributes to every local row with the note's guid, on the
        // background executor. A null guid stops early; any exception is logged.
        LogUtils2.i(TAG, "(SynergyNoteUtils.java:1600) <updateNoteList> " + noteDataBean);
        ThreadUtils.runOnBackground(() -> {
            try {
                Application context = NotesBaseApplication.getInstance();
                String noteGuid = noteDataBean.notesGuid;

                SendDataToCloud.CreateSyncBean.NoteBooksBean noteBooksBean = noteDataBean.noteBooksBean;
                if (noteGuid == null) {
                    return;
                }
                // Each matching row is updated separately, with its own notebook and label
                // handling.
                try (Cursor cursor = findNoteByGuid(context, noteGuid)) {
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            long noteId = CursorValueReader.getLongValue(cursor, "_id", -1L);
                            LogUtils2.i(TAG, "(SynergyNoteUtils.java:1600) noteId " + noteId);
                            if (noteId >= 0) {
                                Uri updateNoteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId);
                                ContentValues values = new ContentValues();
                                // Rows are marked dirty 1 so the change is synced on.
                                values.put("dirty", 1);
                                values.put("importantLevel", noteDataBean.importantLevel);
                                values.put("isEncrypted", noteDataBean.isEncrypted ? 1 : 0);
                                values.put("is_stick_top", noteDataBean.isStickTop ? 1 : 0);
                                // 置顶显示
                                if (!noteDataBean.isStickTop) {
                                    // Unstuck notes sort by the current time, stuck ones by the
                                    // current time plus the same fixed offset used in
                                    // createSynergyNoteInfo.
                                    values.put("time_for_top_sort", System.currentTimeMillis());
                                } else {
                                    values.put("time_for_top_sort", System.currentTimeMillis() + 3153600000000L);
                                }

                                // Creating or updating the notebook runs before this note is
                                // written, so the folder id exists when the row is updated; ids of
                                // 0 or less are not written.
                                if (noteBooksBean != null) {
                                    long folderId = SynergyNoteUtils.createUpdateNoteBook(context, noteBooksBean);
                                    if (folderId > 0) {
                                        values.put("folderID", folderId);
                                    }
                                    String guid = noteBooksBean.getGuid();
                                    if (!TextUtils.isEmpty(guid)) {
                                        values.put("note_book_guid", guid);
                                    }
                                }
                                List<LabelEntityExtend> allLabels = noteDataBean.allLabels;
                                // Labels are treated as extended only when the list is non-empty
                                // and the first label has a positive create time; the whole list
                                // then takes the first branch.
                                boolean extend = allLabels != null && allLabels.size() > 0 && allLabels.get(0).getCreateTime() > 0;
                                LogUtils2.i(TAG, "updateNoteList: extend == " + extend);
                                if (extend) {
                                    // 带完整属性的标签数据
                                    LogUtils2.i(TAG, "updateNoteList: allLabels = " + NotesEntry.LabelEntity.getListString(allLabels));
                                    // Each label is inserted or updated by its guid with the full
                                    // dirty flag, times and sequence number from the peer; other
                                    // labels of the note are left in place.
                                    for (NotesEntry.LabelEntity allLabel : allLabels) {
                                        LabelEntityExtend extendLabel = allLabel instanceof LabelEntityExtend ? (LabelEntityExtend) allLabel : null;
                                        try (Cursor labelCursor = NotesBaseApplication.getInstance()
                                                .getContentResolver()
                                                .query(VivoNotesContract.Label.CONTENT_URI, LabelEntityExtend.QUERY_COLUMNS,
                                                        "guid=?",
                                                        new String[]{allLabel.getGuid()}, null)) {
                                            // Labels without a guid or name, or not of the
                                            // extended type, are skipped.
                                            if (allLabel.getGuid() != null && allLabel.getName() != null && extendLabel != null) {
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("guid", allLabel.getGuid());
                                                contentValues.put("note_id", noteId);
                                                contentValues.put("note_guid", noteGuid);
                                                contentValues.put("name", allLabel.getName());
                                                contentValues.put("label_dirty", extendLabel.getLabelDirty());
                                                contentValues.put("create_time", extendLabel.getCreateTime());
                                                contentValues.put("update_time", extendLabel.getUpdateTime());
                                                contentValues.put("update_sequence_num", extendLabel.getUpdateSequenceNum());
                                                LogUtils2.i(TAG, "(SynergyNoteUtils.java:1600) insert 1 label entity: "
                                                        + allLabel + ", count = " + labelCursor.getCount());
                                                // No row with that guid means insert; otherwise
                                                // every row with that guid is updated.
                                                if (labelCursor.getCount() == 0) {
                                                    context.getContentResolver().insert(VivoNotesContract.Label.CONTENT_URI, contentValues);
                                                } else {
                                                    context.getContentResolver()
                                                            .update(VivoNotesContract.Label.CONTENT_URI, contentValues, "guid=?",
                                                                    new String[]{allLabel.getGuid()});
                                                }
                                            }
                                        } catch (Exception e) {
                                            LogUtils2.e(TAG, e.getMessage(), e);
                                        }
                                    }
                                } else {
                                    // Reads the note's current labels straight from the database
                                    // helper, leaving out rows whose dirty flag is 2 or 3.
                                    try (Cursor labelCursor = NoteDBHelper.getInstance(NotesBaseApplication.getInstance()).getReadableDatabase()
                                            .query("notes_label", NotesEntry.LabelEntity.QUERY_COLUMNS,
                                                    "note_id == '" + noteId + "' AND label_dirty not in (2,3)",
                                                    null, null, null, null)) {
                                        // 先删除笔记现有的标签
                                        while (labelCursor != null && labelCursor.moveToNext()) {
                                            // Deleting by guid clears these labels through the
                                            // provider before the new list is written.
                                            String labelGuid = CursorValueReader.getStringValue(labelCursor, "guid", null);
                                            LogUtils2.i(TAG, "(SynergyNoteUtils.java:1600) delete label guid: " + labelGuid);
                                            if (labelGuid != null) {
                                                context.getContentResolver()
                                                        .delete(VivoNotesContract.Label.CONTENT_URI, "guid=?", new String[]{labelGuid});
                                            }
                                        }
                                        // 再插入新的标签
                                        List<NotesEntry.LabelEntity> labels = noteDataBean.listLabel;
                                        // A null or empty list leaves the note with no labels
                                        // after the deletion above.
                                        if (labels != null && labels.size() > 0) {
                                            Set<String> labelNames = new HashSet<>();
                                            LogUtils2.i(TAG, "updateNoteList: labels size = " + noteDataBean.listLabel.size() + ", labels === " + NotesEntry.LabelEntity.getListString(noteDataBean.listLabel));
                                            // Walks the list from the end and keeps the first guid
                                            // seen, so for duplicate guids the last entry in the
                                            // list is the one inserted.
                                            for (int i = noteDataBean.listLabel.size() - 1; i >= 0; i--) {
                                                NotesEntry.LabelEntity labelEntity = noteDataBean.listLabel.get(i);
                                                // Entries lacking a guid or a name are skipped.
                                                if (labelEntity.getGuid() == null || labelEntity.getName() == null || labelNames.contains(labelEntity.getGuid())) {
                                                    continue;
                                                }
                                                labelNames.add(labelEntity.getGuid());
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("guid", labelEntity.getGuid());
                                                contentValues.put("note_id", noteId);
                                                contentValues.put("note_guid", noteGuid);
                                                contentValues.put("name", labelEntity.getName());
                                                contentValues.put("label_dirty", 1);
                                                LogUtils2.i(TAG, "(SynergyNoteUtils.java:1600) insert 2 label entity: " + labelEntity);
                                                context.getContentResolver().insert(VivoNotesContract.Label.CONTENT_URI, contentValues);
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtils2.e(TAG, e.getMessage(), e);
                                    }
                                }

                                // The note row itself is written after its notebook and labels.
                                int hasUpdate = context.getContentResolver().update(updateNoteUri, values, null, null);
                                LogUtils2.i(TAG, "<updateNoteList> hasUpdate: " + hasUpdate);
                            }
                        }
                    } else {
                        // No local row for the guid: only a change notification is sent, nothing
                        // is inserted.
                        context.getContentResolver().notifyChange(VivoNotesContract.NOTE_CONTENT_URI, null);
                    }
                }
            } catch (Exception e) {
                LogUtils2.i(TAG, "---UpdateImportantLevelToDB Exception:" + e);
            }
        });
    }

    /**
     * 更新置顶显示
     *
     * @param updateNoteInfo noteInfo
     */
    public static void updateStickTop(NoteInfo updateNoteInfo) {
        // Applies the stick-top flag to the local note with the same create time, on the
        // background executor; a null note returns at once.
        if (updateNoteInfo == null) {
            return;
        }
        ThreadUtils.runOnBackground(() -> {
            try {
                ArrayList<Long> itemIds;
                Application context = NotesBaseApplication.getInstance();
                // The first row in sort order is taken; a null cursor or a negative id ends the
                // task without writing.
                try (Cursor newItemQueryCursor = findNoteByCreateTime(context, updateNoteInfo)) {
                    if (newItemQueryCursor != null) {
                        newItemQueryCursor.moveToFirst();
                        long newItemId = CursorValueReader.getLongValue(newItemQueryCursor, "_id", -1L);
                        LogUtils2.i(TAG, "SynergyNoteUtils <updateStickTop> found local noteInfo Id_" + newItemId);
                        if (newItemId >= 0) {
                            itemIds = new ArrayList<>();
                            itemIds.add(newItemId);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // The update is sent as a one-operation batch selecting the id list from
                // StaticUtils.joinListIds.
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                // 根据_id查询内容
                String sqlQueryItem = StaticUtils.joinListIds(itemIds);
                ContentValues values = new ContentValues();
                // 更新置顶
                if (updateNoteInfo.isStickTop()) {
                    values.put("time_for_top_sort", System.currentTimeMillis() + 3153600000000L);
                } else {
                    values.put("time_for_top_sort", System.currentTimeMillis());
                }
                values.put("dirty", 1);
                values.put("is_stick_top", updateNoteInfo.isStickTop() ? 1 : 0);
                ops.add(ContentProviderOperation.newUpdate(VivoNotesContract.Note.CONTENT_URI)
                        .withValues(values)
                        .withSelection("_id IN(" + sqlQueryItem + ")", null)
                        .build());
                LogUtils2.i(TAG, "SynergyNoteUtils <updateStickTop> ops: " + ops);

                if (ops.size() > 0) {
                    // The batch goes to the provider authority named here; it must match the
                    // authority behind the note content URI.
                    context.getContentResolver().applyBatch("com.provider.notes", ops);
                    ops.clear();
                }

                LogUtils2.i(TAG, "SynergyNoteUtils <updateStickTop> notifyChange NOTE_CONTENT_URI");
                // Listeners on the note content URI are notified after the batch.
                context.getContentResolver().notifyChange(VivoNotesContract.NOTE_CONTENT_URI, null);
            } catch (Exception e) {
                LogUtils2.e(TAG, "batchEncryptionNotes Exception!!! ", e);
            }
        });
    }

    /**
     * 文件最后的修改时间
     *
     * @param modifyTime 文件最后的修改时间
     * @return long
     */
    private static long localRealModifyTime(long modifyTime) {
        // Returns its argument as is; filterNotExistSafe compares local files against this value.
        return modifyTime;
    }

    /**
     * 将同名笔记本下笔记的 notebookGuid 更新
     *
     * @param context    context
     * @param folderName folderName
     * @param folderGuid folderGuid
     */
    private static void mergeSameNameNotesBook(Context context, String folderName, String folderGuid) {
        // Looks up the first folder with the given name and sets the given notebook guid on every
        // note in that folder; failures are only logged.
        LogUtils2.i(TAG, "mergeSameNameNotesBook()");
        ContentValues values = new ContentValues();
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                new String[]{"_id"}, "folder_name=?",
                new String[]{folderName}, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first folder with that name is used even when several share it.
                if (cursor.moveToFirst()) {
                    long folderId = CursorValueReader.getLongValue(cursor, "_id", -1L);
                    if (folderId >= 0) {
                        values.put("note_book_guid", folderGuid);
                        values.put("folderID", folderId);
                        // Notes are selected by that folder id and the same id is written back, so
                        // only the notebook guid changes.
                        context.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "folderID=?", new String[]{String.valueOf(folderId)});
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "mergeSameNameNotesBook Exception", e);
        }
    }

    private static boolean recordNotReady(int curRecordState) {
        // States 0, 2 and 4 count as not ready; findRecord leaves out the current recording in
        // those states.
        return curRecordState == 2
                || curRecordState == 4
                || curRecordState == 0;
    }

    /**
     * 替换为缩略图路径
     *
     * @param imagePath imagePath
     * @return String
     */
    public static String replaceWithThumb(String imagePath) {
        // Only the last matching suffix form is swapped: "a_gallery.jpg" becomes
        // "a_gallery_thumb.jpg", "a_camara.jpg" becomes "a_camara_thumb.jpg", "a_tuya.jpg" becomes
        // "a_tuya_thumb.jpg"; any other name, empty or null, is returned unchanged.
        if (TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }
        String newImagePath = imagePath;
        if (newImagePath.endsWith("_gallery.jpg")) {
            newImagePath = newImagePath.replace("_gallery.jpg", "_gallery_thumb.jpg");
        } else if (newImagePath.endsWith("_camara.jpg")) {
            newImagePath = newImagePath.replace("_camara.jpg", "_camara_thumb.jpg");
        } else if (newImagePath.endsWith("_tuya.jpg")) {
            newImagePath = newImagePath.replace("_tuya.jpg", "_tuya_thumb.jpg");
        }
        return newImagePath;
    }

    /**
     * 替换为小图路径
     *
     * @param imagePath imagePath
     * @return String
     */
    public static String replaceWithWidget(String imagePath) {
        // Same suffix rule as replaceWithThumb with "_widget" in place of "_thumb": "a_tuya.jpg"
        // becomes "a_tuya_widget.jpg".
        if (TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }
        String newImagePath = imagePath;
        if (newImagePath.endsWith("_gallery.jpg")) {
            newImagePath = newImagePath.replace("_gallery.jpg", "_gallery_widget.jpg");
        } else if (newImagePath.endsWith("_camara.jpg")) {
            newImagePath = newImagePath.replace("_camara.jpg", "_camara_widget.jpg");
        } else if (newImagePath.endsWith("_tuya.jpg")) {
            newImagePath = newImagePath.replace("_tuya.jpg", "_tuya_widget.jpg");
        }
        return newImagePath;
    }

    /**
     * 保存空笔记（标记删除）
     *
     * @param context  context
     * @param uri      uri
     * @param noteInfo noteInfo
     * @param isEmpty  是否为删除操作
     * @return 被修改的个数
     */
    public static int saveEmptyNote(@NonNull Context context, @NonNull Uri uri, NoteInfo noteInfo, boolean isEmpty) {
        // Returns -1 without touching anything when context or uri is null; noteInfo must be
        // non-null for the steps after the update.
        if (context == null || uri == null) {
            LogUtils2.w(TAG, "Context or uri is a null object, -1 is a flag");
            return -1;
        }
        // The row is kept and marked: has_passwd 2, dirty 1, fresh modify and attribute times, and
        // default flag 0.
        ContentValues values = new ContentValues();
        values.put("has_passwd", 2);
        values.put("dirty", 1);
        values.put("curtimemillis", System.currentTimeMillis());
        values.put("attr_update_time", System.currentTimeMillis());
        values.put("is_default", 0);
        int operRsl = context.getContentResolver().update(uri, values, null, null);
        // The folder manager is told about the change through an entity built from the note's
        // guid.
        FolderManager.getInstance().updateFolder(new NotesFolderEntity(noteInfo.getGuid()));
        // The in-memory note gets the same has_passwd value so later checks agree with the row.
        noteInfo.setHasPasswd(2);
        noteInfo.prepareSave();
        StaticUtils.triggerSync(null);
        LogUtils2.i(TAG, "<saveEmptyNote> cnt:" + operRsl);
        // The reason code sent with the report is 5 when called as a delete and 2 when an edit
        // left the note empty.
        if (isEmpty) {
            NoteStatsReporter.reportEmptyNote(noteInfo.getGuid(), 5);
        } else {
            NoteStatsReporter.reportEmptyNote(noteInfo.getGuid(), 2);
        }
        return operRsl;
    }

    /**
     * 保存协同前的同步开关状态
     *
     * @param synergyNoteInfo 同步开关状态
     */
    public static void saveSyncStateBeforeSynergy(boolean synergyNoteInfo) {
        // Stores the flag that getSyncStateAfterSynergy reads back; apply writes it
        // asynchronously.
        SharedPreferences.Editor preferencesEditor =
                NotesUtils.getPreferences(NotesBaseApplication.getInstance(), "sync_preferences").edit();
        preferencesEditor.putBoolean("sync_state_before_synergy", synergyNoteInfo);
        preferencesEditor.apply();
    }

    /**
     * 保存到数据库
     *
     * @param noteInfo       noteInfo
     * @param isLocalSave    是否本地保存
     * @param uiOperation    操作
     * @param isTimedSave    是否定时保存
     * @param updateCallback 回调
     */
    public static void saveToDB(NoteInfo noteInfo, boolean isLocalSave,
                                String uiOperation, boolean isTimedSave, IActionCustomer<NoteInfo, Integer> updateCallback) {
        // Writes a note that has content to the provider and then indexes its pictures, recordings
        // and resource order. The callback may receive, in order, 1 on entry, 3 or 4 after a write
        // and 2 at the end; 13 ends the call early when a peer copy is older than the stored row.
        LogUtils2.i(TAG, "<saveToDB> ---start--- status: " + noteInfo.getStatus());
        // The dirty flag 1 is both passed to the callback first and written to the row.
        Integer dirtyFlag = 1;
        if (updateCallback != null) {
            updateCallback.onAction(noteInfo, dirtyFlag);
        }
        final Application application = NotesBaseApplication.getInstance();
        ContentValues values = new ContentValues();
        Date currentTime = Calendar.getInstance().getTime();
        // A local save with no changes returns right after the first callback, before any write or
        // indexing.
        if (isLocalSave) {
            if (!noteInfo.isChanged()) {
                LogUtils2.i(TAG, "<saveToDB> isLocalSave, but no changed!");
                return;
            }
            // prepareSave runs before the values are read; local saves also get a fresh date
            // string built from the current time.
            noteInfo.prepareSave();
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            String date = simpledateformat.format(currentTime);
            long modifyTime = System.currentTimeMillis();
            loadDate(noteInfo, date, modifyTime);
        } else {
            // Peer saves keep the date and times that came with the note.
            noteInfo.prepareSave();
        }
        values.put("date", noteInfo.getDate());
        values.put("new_content", noteInfo.getContent());
        values.put("xhtml_content", noteInfo.getXhtmlContent());
        values.put("color", noteInfo.getSkinId());
        values.put("paper_texture", noteInfo.getTexture());
        values.put("paper_margin", noteInfo.getMargins());

        // The modify time fills both curtimemillis and the sort value, and is compared with the
        // stored row for peer saves.
        long modifyTimeNode = noteInfo.getModifyTime();
        values.put("curtimemillis", modifyTimeNode);
        values.put("content_update_time", noteInfo.getContentUpdateTime());
        values.put("attr_update_time", noteInfo.getAttrUpdateTime());
        values.put("note_conflict_tag", noteInfo.getConflictTime());
        values.put("note_data_style", noteInfo.getDataStyle());

        if (noteInfo.isDefault()) {
            values.put("is_default", 3);
        } else {
            values.put("is_default", 0);
        }

        // Stuck notes sort with the same fixed offset added to the modify time.
        if (noteInfo.isStickTop()) {
            values.put("time_for_top_sort", 3153600000000L + modifyTimeNode);
        } else {
            values.put("time_for_top_sort", modifyTimeNode);
        }

        values.put("alarmtime", noteInfo.getAlarmTime());

        // 离线闹钟
        values.put("alarm_old_time", noteInfo.getAlarmOldTime());
        // Past alarms are saved with state 0, future ones with the note's own state.
        if (noteInfo.getAlarmTime() <= System.currentTimeMillis()) {
            values.put("state", 0);
        } else {
            values.put("state", noteInfo.getState());
        }
        values.put("has_passwd", noteInfo.getHasPasswd());
        values.put("has_alarm", noteInfo.getHasAlarm());
        noteInfo.setHasPhotoFlag(EditorUtils.hasPhoto(noteInfo.getContent()) ? 1 : 0);
        values.put("has_photo", noteInfo.getHasPhoto());
        values.put("has_contact", noteInfo.getHasContact());
        values.put("folderID", noteInfo.getFolderId());
        // An empty folder guid is written as 0 rather than left unset.
        String guid = noteInfo.getFolderGuid();
        if (!TextUtils.isEmpty(guid)) {
            values.put("note_book_guid", guid);
        } else {
            values.put("note_book_guid", 0);
        }
        values.put("dirty", dirtyFlag);
        values.put("back_up_first", noteInfo.getBackUpAttributes());
        values.put("picture_mode", noteInfo.getPictureMode());
        values.put("picture_ext_info", noteInfo.getPictureExtInfo());

        String noteGuid = noteInfo.getGuid();
        // A note with a guid gets its source column set to the edit-save value; without a guid
        // neither column is set.
        if (!TextUtils.isEmpty(noteGuid)) {
            values.put("guid", noteGuid);
            values.put("data_from", "edit_note_save");
        }

        String content = noteInfo.getContent();
        String noteTitle = noteInfo.getTitle();

        String noTagString;
        String editContent;
        // On special devices the wrapper symbols are removed first, and the digest is computed
        // from the tag-free text instead of the text with content.
        if (DeviceUtils3.isSpecialDevice()) {
            String processResult = content;
            processResult = FontStyleSpanHelper.removeWrapperSymbolText(processResult);
            editContent = NotesUtils.buildNoContentText(processResult, noteTitle);
            noTagString = NotesUtils.buildNoTagContent(editContent, noteInfo.getXhtmlContent());
            editContent = NotesUtils.buildNoTagContent(editContent, noteInfo.getXhtmlContent());
            values.put("content_no_tag", noTagString);
        } else {
            editContent = NotesUtils.buildNoContentText(content, noteTitle);
            noTagString = NotesUtils.buildNoTagContent(editContent, noteInfo.getXhtmlContent());
            values.put("content_no_tag", noTagString);
        }
        // The tag-free text is kept on the note as well as written to the row.
        noteInfo.setContentNoTag(noTagString);
        String reachableContent = EditorUtils.buildNoteTitle(noteInfo.getTitle(), noteInfo.getContent());
        values.put("reachable_encrypted_content", reachableContent);
        values.put("font_style_position", noteInfo.getAllStyleSpanPosition());
        // The digest is recomputed on every save from the text and title.
        noteInfo.setContentDigest(StaticUtils.getContentDigest(editContent, noteTitle));
        values.put("content_digest", noteInfo.getContentDigest());

        String savedTitle = noteInfo.getTitle();
        if (savedTitle != null) {
            values.put("note_title", savedTitle);
        }
        values.put("is_stamped", noteInfo.getStamped());
        values.put("isEncrypted", noteInfo.isEncrypted());
        values.put("is_ai_note", noteInfo.getAiNoteFlag());
        // Asked before the write, so the alarm check sees the table as it was before this note was
        // saved.
        boolean isHaveSameTime = EditorUtils.hasSameTimeAlarm(noteInfo.getAlarmTime());
        values.put("come_type", noteInfo.getComeType());
        values.put("style_configs", noteInfo.getConfigs());
        LogUtils2.i(TAG, "<saveToDB> COME_TYPE：" + noteInfo.getComeType());

        // Any note that already has a URI is saved as "edit", whatever the caller passed.
        String operation = uiOperation;
        if (noteInfo.getUri() != null) {
            operation = "edit";
        }

        DebugLogger.d(TAG, "<saveToDB> [" + values.getAsString("note_title")
                + "]\n" + values.getAsString("xhtml_content") + "]");
        // "edit" and "view" look for an existing row and update it or insert one; "add" always
        // inserts; any other operation writes no row but still runs the indexing at the end.
        if ("edit".equals(operation) || "view".equals(operation)) {
            Cursor cursor = null;
            try {
                LogUtils2.i(TAG, "<saveToDB> query note info: " + noteInfo.getStatus());
                // Local saves find the row by URI when there is one, otherwise by guid; a local
                // note with neither gets no cursor and is inserted.
                if (isLocalSave) {
                    if (noteInfo.getUri() != null) {
                        cursor = findNoteById(application, noteInfo);
                        LogUtils2.i(TAG, "<saveToDB localSave> findNoteById: " + (cursor != null ? cursor.getCount() : 0));
                    } else if (!TextUtils.isEmpty(noteInfo.getGuid())) {
                        cursor = findNoteByGuid(application, noteInfo.getGuid());
                        LogUtils2.i(TAG, "<saveToDB localSave> cursor by guid: " + (cursor != null ? cursor.getCount() : 0));
                    } else {
                        LogUtils2.i(TAG, "<saveToDB localSave> noteguid is empty");
                    }
                } else {
                    // Peer saves match by guid; when no guid cursor was opened, the create time is
                    // tried instead.
                    if (!TextUtils.isEmpty(noteInfo.getGuid())) {
                        cursor = findNoteByGuid(application, noteInfo.getGuid());
                        LogUtils2.i(TAG, "<saveToDB remote> cursor by guid: " + (cursor != null ? cursor.getCount() : 0));
                    } else {
                        LogUtils2.i(TAG, "<saveToDB remote> noteguid is empty");
                    }
                    if (cursor == null) {
                        cursor = findNoteByCreateTime(application, noteInfo);
                        LogUtils2.i(TAG, "<saveToDB remote> cursor by CreateTime: " + (cursor != null ? cursor.getCount() : 0));
                    }
                }
                // Stays -1 when a new row is inserted, which savingNoteAlarm treats as having no
                // earlier alarm.
                long oldAlarmTime = -1L;
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // No row found means insert: the guid is kept and the create time used unless it
                // is 0, in which case the current time is used.
                if (cursor == null || cursor.getCount() == 0) {
                    LogUtils2.i(TAG, "<saveToDB> NONE data in db");
                    if (!TextUtils.isEmpty(noteGuid)) {
                        values.put("guid", noteGuid);
                    }
                    if (noteInfo.getCreateTime() != 0L) {
                        values.put("createtime", noteInfo.getCreateTime());
                    } else {
                        values.put("createtime", System.currentTimeMillis());
                    }
                    Uri insertedUri = application.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
                    noteInfo.setUri(insertedUri);
                    noteInfo.setId(ContentUris.parseId(insertedUri));
                    LogUtils2.i(TAG, "<saveToDB> insert note info");
                } else {
                    LogUtils2.i(TAG, "<saveToDB> query notes for UPDATE");
                    // The stored alarm time is read before the update so savingNoteAlarm can tell
                    // a new alarm from a changed one.
                    oldAlarmTime = CursorValueReader.getLongValue(cursor, "alarmtime", -1L);
                    // The found row's id and URI replace the note's own, so the update and later
                    // indexing target that row.
                    int findNoteId = CursorValueReader.getIntValue(cursor, "_id", 0);
                    LogUtils2.i(TAG, "<saveToDB> QUERY NOTE ID : " + findNoteId);
                    noteInfo.setId(findNoteId);
                    noteInfo.setUri(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + findNoteId));

                    DisplayUtils.NOTE_EDIT_TIME = noteInfo.getCreateTime();

                    // 协同端数据：核对传入数据的修改时间是否比数据库里的旧
                    if (!isLocalSave) {
                        // The stored modify time, or -1 when the column cannot be read.
                        long curTimeMillis = CursorValueReader.getLongValue(cursor, "curtimemillis", -1L);
                        long targetModifyTime = modifyTimeNode;
                        LogUtils2.i(TAG, "<saveToDB> targetModifyTime = " + targetModifyTime);
                        // The peer's time is shifted by the helper's time difference before
                        // comparing: peer 1000 plus 50 gives 1050, against a stored 2000 the
                        // update is skipped.
                        long targetTimeForMe = targetModifyTime + NoteSynergyHelper.getInstance().getMistimingMills();
                        LogUtils2.i(TAG, "<saveToDB> targetTimeForMe = " + targetTimeForMe);
                        // The skip needs a callback; without one an older peer copy still
                        // overwrites the row. Returning here also skips the cache refresh, alarm
                        // and indexing steps.
                        if (targetTimeForMe < curTimeMillis && updateCallback != null) {
                            LogUtils2.i(TAG, "<saveToDB> 数据较老不更新数据库");
                            updateCallback.onAction(noteInfo, 13);
                            return;
                        }
                    }
                    // Writes all the values built above over the matched row.
                    application.getContentResolver().update(noteInfo.getUri(), values, null, null);
                    LogUtils2.i(TAG, "<saveToDB> update note info");
                }
                // The notes cache is refreshed and the alarm applied for both insert and update.
                NotesUtils.refreshNotesCache();
                savingNoteAlarm(noteInfo, isHaveSameTime, oldAlarmTime);
                // Codes 3 for timed saves and 4 for others are sent only while no synergy session
                // is active.
                if (updateCallback != null && !NoteSynergyHelper.getInstance().hasSynergy()) {
                    updateCallback.onAction(noteInfo, isTimedSave ? 3 : 4);
                }
                LogUtils2.i(TAG, "<saveToDB> EditContract.EDIT branch end");

            } catch (Exception e) {
                LogUtils2.w(TAG, "<saveToDB> update to db exception, " + e);
                String operStatus = "save note update failed: noteGuid("
                        + noteGuid + ") " + StatisticsUtils.getStackDetail(e);
                // Failures are reported with code 409 and the business event; the indexing after
                // this block still runs.
                StatisticsUtils.reportError(409, operStatus);
                ReportUtils.reportBizEvent("10065_26", 2, 1, "10065_26_2", 2, operStatus);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("add".equals(operation)) {
            LogUtils2.i(TAG, "<saveToDB> EditContract.ADD " + noteInfo.getGuid() + " " + noteInfo.getCreateTime());
            try {
                // Create time falls back to now when the note has none, as in the insert above.
                if (noteInfo.getCreateTime() != 0L) {
                    values.put("createtime", noteInfo.getCreateTime());
                } else {
                    values.put("createtime", System.currentTimeMillis());
                }
                if (!TextUtils.isEmpty(noteGuid)) {
                    values.put("guid", noteGuid);
                }
                Uri insertedUri = application.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
                // A null URI leaves the note without id and URI, and the 3 or 4 callback is not
                // sent.
                if (null != insertedUri) {
                    noteInfo.setUri(insertedUri);
                    noteInfo.setId(ContentUris.parseId(noteInfo.getUri()));
                    if (updateCallback != null) {
                        updateCallback.onAction(noteInfo, isTimedSave ? 3 : 4);
                    }
                }

                // New rows have no stored alarm, so -1 is passed as the old time.
                savingNoteAlarm(noteInfo, isHaveSameTime, -1L);
                LogUtils2.i(TAG, "<saveToDB> EditContract.ADD branch end");
            } catch (Exception e) {
                LogUtils2.e(TAG, "<saveToDB>insert into db exception, ", e);
                String operStatus = "save new note failed: noteGuid(" + noteGuid
                        + ") " + StatisticsUtils.getStackDetail(e);
                StatisticsUtils.reportError(409, operStatus);
                ReportUtils.reportBizEvent("10065_26", 2, 1, "10065_26_1", 2, operStatus);
            }
        }
        // Picture and recording rows are indexed after the write and use noteInfo's id, which the
        // branches above have just set. The id is narrowed to int here.
        EditorUtils.buildPictureOperations((int) noteInfo.getId(), noteInfo.getContent(), true);
        // Recording rows are written from the span positions for the same id.
        EditorUtils.saveRecordsToDb((int) noteInfo.getId(), noteInfo.getAllStyleSpanPosition());
        // A sync is requested after every pass through the method, written or not.
        StaticUtils.triggerSync(null);
        SyncUtils.updateResSort((int) noteInfo.getId(), noteInfo.getXhtmlContent());
        LogUtils2.i(TAG, "<saveToDB> note Id_" + noteInfo.getId() + " " + noteInfo.getGuid());
        // Code 2 is the last callback, sent on every path that reaches here.
        if (updateCallback != null) {
            updateCallback.onAction(noteInfo, 2);
        }
        LogUtils2.i(TAG, "<saveToDB> ---end---");
    }

    /**
     * 保存互传分享来的笔记
     *
     * @param noteInfo    noteInfo
     * @param isLocalSave 是否本地保存
     */
    public static void saveToDBForIOSShare(NoteInfo noteInfo, boolean isLocalSave) {
        // Saves a note received by sharing. It builds the same column values as saveToDB but
        // inserts only when the note has no URI; a note with a URI gets no row write, yet its
        // pictures and resource order are still indexed. No callback, alarm or recording indexing
        // happens here.
        LogUtils2.i(TAG, "<saveToDBForIOSShare> ---start--- status: " + noteInfo.getStatus());
        final Application application = NotesBaseApplication.getInstance();
        ContentValues values = new ContentValues();
        Date currentTime = Calendar.getInstance().getTime();
        if (isLocalSave) {
            if (!noteInfo.isChanged()) {
                LogUtils2.i(TAG, "<saveToDBForIOSShare> isLocalSave, but no changed!");
                return;
            }
            noteInfo.prepareSave();
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            String date = simpledateformat.format(currentTime);
            long modifyTime = System.currentTimeMillis();
            loadDate(noteInfo, date, modifyTime);
        } else {
            noteInfo.prepareSave();
        }
        // The source column starts as the share value and is replaced by the edit-save value
        // further down when the note has a guid.
        values.put("data_from", "easy_share");
        values.put("date", noteInfo.getDate());
        values.put("new_content", noteInfo.getContent());
        values.put("xhtml_content", noteInfo.getXhtmlContent());
        values.put("color", noteInfo.getSkinId());
        values.put("paper_texture", noteInfo.getTexture());
        values.put("paper_margin", noteInfo.getMargins());

        long modifyTimeNode = noteInfo.getModifyTime();
        values.put("curtimemillis", modifyTimeNode);
        values.put("content_update_time", noteInfo.getContentUpdateTime());
        values.put("attr_update_time", noteInfo.getAttrUpdateTime());
        values.put("note_conflict_tag", noteInfo.getConflictTime());
        values.put("note_data_style", noteInfo.getDataStyle());

        if (noteInfo.isDefault()) {
            values.put("is_default", 3);
        } else {
            values.put("is_default", 0);
        }

        if (noteInfo.isStickTop()) {
            values.put("time_for_top_sort", modifyTimeNode + 3153600000000L);
        } else {
            values.put("time_for_top_sort", modifyTimeNode);
        }

        values.put("alarmtime", noteInfo.getAlarmTime());
        values.put("alarm_old_time", noteInfo.getAlarmOldTime());
        if (noteInfo.getAlarmTime() <= System.currentTimeMillis()) {
            values.put("state", 0);
        } else {
            values.put("state", noteInfo.getState());
        }
        values.put("has_passwd", noteInfo.getHasPasswd());
        values.put("has_alarm", noteInfo.getHasAlarm());
        noteInfo.setHasPhotoFlag(EditorUtils.hasPhoto(noteInfo.getContent()) ? 1 : 0);
        values.put("has_photo", noteInfo.getHasPhoto());
        values.put("has_contact", noteInfo.getHasContact());
        values.put("folderID", noteInfo.getFolderId());
        String guid = noteInfo.getFolderGuid();
        if (!TextUtils.isEmpty(guid)) {
            values.put("note_book_guid", guid);
        } else {
            values.put("note_book_guid", 0);
        }
        // Dirty is always 1 here.
        values.put("dirty", 1);
        values.put("back_up_first", noteInfo.getBackUpAttributes());
        values.put("picture_mode", noteInfo.getPictureMode());
        values.put("picture_ext_info", noteInfo.getPictureExtInfo());

        String noteGuid = noteInfo.getGuid();
        // With a non-empty guid the source column written is the edit-save value.
        if (!TextUtils.isEmpty(noteGuid)) {
            values.put("guid", noteGuid);
            values.put("data_from", "edit_note_save");
        }

        String content = noteInfo.getContent();
        String noteTitle = noteInfo.getTitle();

        String noTagString;
        String editContent;
        // Special devices build the tag-free and digest text from the content with wrapper symbols
        // removed.
        if (DeviceUtils3.isSpecialDevice()) {
            String plainText = NotesUtils.buildNoContentText(FontStyleSpanHelper.removeWrapperSymbolText(content), noteTitle);
            noTagString = NotesUtils.buildNoTagContent(plainText, noteInfo.getXhtmlContent());
            editContent = NotesUtils.buildNoTagContent(plainText, noteInfo.getXhtmlContent());
            values.put("content_no_tag", noTagString);
        } else {
            editContent = NotesUtils.buildNoContentText(content, noteTitle);
            noTagString = NotesUtils.buildNoTagContent(editContent, noteInfo.getXhtmlContent());
            values.put("content_no_tag", noTagString);
        }
        noteInfo.setContentNoTag(noTagString);
        values.put("reachable_encrypted_content", EditorUtils.buildNoteTitle(noteInfo.getTitle(), noteInfo.getContent()));
        values.put("font_style_position", noteInfo.getAllStyleSpanPosition());
        noteInfo.setContentDigest(StaticUtils.getContentDigest(editContent, noteTitle));
        values.put("content_digest", noteInfo.getContentDigest());

        String savedTitle = noteInfo.getTitle();
        if (savedTitle != null) {
            values.put("note_title", savedTitle);
        }
        values.put("is_stamped", noteInfo.getStamped());
        values.put("isEncrypted", noteInfo.isEncrypted());
        values.put("is_ai_note", noteInfo.getAiNoteFlag());
        values.put("come_type", noteInfo.getComeType());
        values.put("style_configs", noteInfo.getConfigs());
        LogUtils2.i(TAG, "<saveToDB> COME_TYPE：" + noteInfo.getComeType());

        // No caller operation is taken into account: a URI means "edit", none means "add".
        String operation = noteInfo.getUri() != null ? "edit" : "add";
        DebugLogger.d(TAG, "<saveToDB> [" + values.getAsString("note_title")
                + "]\n" + values.getAsString("xhtml_content") + "]");
        // Only "add" writes to the provider.
        if ("add".equals(operation)) {
            LogUtils2.i(TAG, "<saveToDB> EditContract.ADD " + noteInfo.getGuid() + " " + noteInfo.getCreateTime());
            try {
                if (noteInfo.getCreateTime() != 0L) {
                    values.put("createtime", noteInfo.getCreateTime());
                } else {
                    values.put("createtime", System.currentTimeMillis());
                }
                if (!TextUtils.isEmpty(noteGuid)) {
                    values.put("guid", noteGuid);
                }
                // The inserted URI and id are stored back on noteInfo, so the indexing below
                // uses the new id.
                Uri insertedUri = application.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
                if (null != insertedUri) {
                    noteInfo.setUri(insertedUri);
                    noteInfo.setId(ContentUris.parseId(insertedUri));
                }
                LogUtils2.i(TAG, "<saveToDB> EditContract.ADD branch end");
            } catch (Exception e) {
                LogUtils2.e(TAG, "<saveToDB>insert into db exception, ", e);
                String operStatus = "save new note failed: noteGuid(" + noteGuid
                        + ") " + StatisticsUtils.getStackDetail(e);
                StatisticsUtils.reportError(409, operStatus);
                ReportUtils.reportBizEvent("10065_26", 2, 1, "10065_26_1", 2, operStatus);
            }
        }
        // Runs whether or not the insert succeeded; after a failed insert the note's id is
        // whatever it held before.
        EditorUtils.buildPictureOperations((int) noteInfo.getId(), noteInfo.getContent(), true);
        SyncUtils.updateResSort((int) noteInfo.getId(), noteInfo.getXhtmlContent());
        LogUtils2.i(TAG, "<saveToDB> note Id_" + noteInfo.getId() + " " + noteInfo.getGuid());
        LogUtils2.i(TAG, "<saveToDB> ---end---");
    }

    /**
     * 设置闹钟，并通知闹钟的变化
     *
     * @param noteInfo       noteInfo
     * @param isHaveSameTime 是否相同的时间
     * @param oldAlarmTime   数据库中原来的闹钟时间
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public static void savingNoteAlarm(@NonNull NoteInfo noteInfo, boolean isHaveSameTime, long oldAlarmTime) {
        // Milliseconds until the alarm; positive only for a future alarm.
        long interval = noteInfo.getAlarmTime() - Calendar.getInstance().getTime().getTime();
        NotesApplication context = NotesBaseApplication.getInstance();

        // A note with a URI and a future alarm gets a scheduled alarm unless another note already
        // has one at the same time; the returned pending id is saved on the note and in its row.
        if ((noteInfo.getUri() != null) && (interval > 0L)) {
            if (!isHaveSameTime) {
                noteInfo.alarmPendingId = AlarmTimeFormatter.scheduleAlarm(noteInfo);
                updateNoteAlbumPendingId(noteInfo.getGuid(), noteInfo.alarmPendingId);
            } else {
                // 相同的时间，闹钟已经设置过了
                LogUtils2.i(TAG, "<savingNoteAlarm> haveSameTime true");
            }
        }

        LogUtils2.force(TAG, "---savingNoteAlarm--- noteInfo.isEncrypted:" + noteInfo.isEncrypted()
                + " alarmPendingId:" + noteInfo.alarmPendingId);

        // Any positive alarm time sends an add or change event, when alarms may be scheduled and
        // the note has a URI.
        long targetAlarmTime = noteInfo.getAlarmTime();
        if (targetAlarmTime > 0L) {
            if (AlarmPermissionChecker.canScheduleAlarm(context) && (noteInfo.getUri() != null)) {
                long noteId = ContentUris.parseId(noteInfo.getUri());
                AlarmEvent event;
                // An earlier stored alarm makes this a change event (2); otherwise it is an add
                // event (1). Example: stored 0 and new time in the future gives event 1.
                if (oldAlarmTime > 0L) {
                    // 修改闹钟
                    event = new AlarmEvent(2, noteId, noteInfo.getTitleSnapshot(), targetAlarmTime);
                } else {
                    // 新增闹钟
                    event = new AlarmEvent(1, noteId, noteInfo.getTitleSnapshot(), targetAlarmTime);
                }
                AudioPermissionUtils.getInstance(context).dispatch(event);
            }
        } else if (oldAlarmTime > 0L) {
            // 取消闹钟
            AlarmTimeFormatter.cancelAlarm(noteInfo.alarmPendingId);
            // A removed alarm, with a stored time above 0 and a new time of 0 or less, cancels the
            // pending id, resets it to -1 on the note and in the row, and sends event 3.
            noteInfo.alarmPendingId = -1;
            updateNoteAlbumPendingId(noteInfo.getGuid(), -1);
            AudioPermissionUtils.getInstance(context).dispatch(new AlarmEvent(3, ContentUris.parseId(noteInfo.getUri())));
        }
    }

    /**
     * 加载日期
     *
     * @param noteInfo noteInfo
     * @param date     格式为 yyyy.MM.dd HH:mm:ss 的日期
     * @param modify   修改时间
     */
    public static void loadDate(NoteInfo noteInfo, String date, long modify) {
        // Turns a date of the form "yyyy.MM.dd HH:mm:ss" into the compact "yyyyMMddHHmmss" kept on
        // the note, and fills the display strings from the modify time.
        String timeString;
        NotesApplication context = NotesBaseApplication.getInstance();
        String displayDate = DateUtils.formatDateTime(
                context, modify, DateUtils.FORMAT_SHOW_DATE);
        String displayTime = DateUtils.formatDateTime(
                context, modify, DateUtils.FORMAT_SHOW_TIME);
        String buddhistDisplayDate = StaticUtils.convertBuddhistYear(context, displayDate);
        // 同步数据使用格式：yyyyMMddHHmmss
        if (date.length() >= 19) {
            // Takes characters 0 to 3, 5 to 6, 8 to 9, 11 to 12, 14 to 15 and 17 to 18, dropping
            // the separators, so "yyyy.MM.dd HH:mm:ss" becomes "yyyyMMddHHmmss"; a date shorter
            // than 19 characters is stored unchanged.
            String minDateStamptoStr = date.substring(0, 4) + date.substring(5, 7) + date.substring(8, 10) +
                    date.substring(11, 13) + date.substring(14, 16) + date.substring(17, 19);
            timeString = minDateStamptoStr;
        } else {
            timeString = date;
        }
        noteInfo.setDisplayTime(buddhistDisplayDate);
        noteInfo.setDisplayDate(displayTime);
        noteInfo.setDate(timeString);
    }

    /**
     * 应用不在前台时显示 Toast
     *
     * @param context  context
     * @param toastStr toastStr
     */
    public static void toastForeground(Activity context, int toastStr) {
        // Shows the toast only when the app reports it is not in the foreground; a null activity
        // shows nothing, and exceptions are only logged.
        long startTime = System.currentTimeMillis();
        try {
            if (context != null) {
                // The time spent is logged after the try, whether or not a toast was shown.
                if (!NotesBaseApplication.getInstance().isInForeground()) {
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            LogUtils2.e(TAG, "<toastForeground> run exception", e);
        }
        long duration = System.currentTimeMillis() - startTime;
        LogUtils2.i(TAG, "<toastForeground> cost: " + duration);
    }

    /**
     * 修改笔记的闹钟 pendingId
     *
     * @param guid           guid
     * @param alarmPendingId 闹钟ID
     */
    private static void updateNoteAlbumPendingId(String guid, int alarmPendingId) {
        // Writes the pending id to every note row with this guid; a failure is logged and not
        // thrown.
        try {
            ContentValues valueBackup = new ContentValues();
            valueBackup.put("alarm_pending_id", alarmPendingId);
            Context baseContext = NotesBaseApplication.getInstance();
            baseContext.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, valueBackup, "guid=?",
                    new String[]{guid});
        } catch (Exception e) {
            LogUtils2.e(TAG, "updateNoteAlbumPendingId e:", e);
        }
    }
}
