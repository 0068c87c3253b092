/*
 * Carries one note's columns and editor state as a mutable bean, filled from the notes table, from
 * JSON by parse or from a Parcel, and read back by the editor, sync and share code. Many accessors
 * with different names read and write one shared field, so a set through one name changes what the
 * others return; the field comments below name these groups. The content is kept in the form that
 * PartMarkers.encodeParts gives, and extra string attributes live in a JSON object. Only seven
 * fields cross a Parcel.
 */
package com.android.notes.noteseditor;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.notes.common.NoteAttribute;
import com.android.notes.insertbmpplus.PartMarkers;
import com.android.notes.synergy.bean.SynergyFile;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.SkinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// 笔记基本数据实体类，保存所有字段内容
public class NoteInfo implements Parcelable {
    /**
     * U+25CF (filled) here and U+25CB (hollow) below; every tag constant after them is one of
     * these two strings, so a comparison against any alias gives the same result.
     */
    public static final String BULLET_CHAR = String.valueOf('\u25CF');
    public static final String CIRCLE_CHAR = String.valueOf('\u25CB');
    /** the checklist marks in the text: BULLET_CHAR starts a checked line, CIRCLE_CHAR an unchecked one */
    public static final String CHECKBOX_TAG = BULLET_CHAR;
    public static final String UNCHECKBOX_TAG = CIRCLE_CHAR;
    public static final String TAG_CHECKED = BULLET_CHAR;
    public static final String TAG_UNCHECKED = CIRCLE_CHAR;
    public static final String CHECKED_TAG = BULLET_CHAR;
    public static final String UNCHECKED_TAG = CIRCLE_CHAR;
    public static final String CHECK_START_TAG = BULLET_CHAR;
    public static final String CHECK_END_TAG = CIRCLE_CHAR;
    public static final String TAG_START = BULLET_CHAR;
    public static final String TAG_END = CIRCLE_CHAR;

    /** the tagged parts of the saved content */
    public static final Pattern DIVIDER_PATTERN = Pattern.compile("#_DVDST(\\{.*?\\})DVDEN_#", Pattern.DOTALL);
    /**
     * The reluctant .*? stops each match at the first end marker, and DOTALL lets a part span line
     * breaks, so two audio parts count as two matches, not one.
     */
    public static final Pattern PATTERN_AUDIO = Pattern.compile("#_AUDIO_START.*?AUDIO_END_#", Pattern.DOTALL);
    public static final Pattern PATTERN_VIDEO = Pattern.compile("#_VIDEO_START.*?VIDEO_END_#", Pattern.DOTALL);
    public static final Pattern PATTERN_DOC = Pattern.compile("#_DOC_S.*?DOC_E_#", Pattern.DOTALL);
    public static final Pattern PATTERN_AI_TRANSFER = Pattern.compile("#_TRANSFER_START.*?TRANSFER_END_#",
            Pattern.DOTALL);

    /**
     * Group 1 is the text between the IMG marker and the next end marker, e.g.
     * __END_OF_PART__IMGa.png__END_OF_PART__ gives a.png.
     */
    public static final Pattern IMG_PATTERN = Pattern.compile(
            "__END_OF_PART__IMG(.*?)__END_OF_PART__",
            Pattern.DOTALL);
    /**
     * Three more names for the same compiled Pattern object.
     */
    public static final Pattern IMAGE_PATTERN = IMG_PATTERN;
    public static final Pattern PATTERN_IMAGE = IMG_PATTERN;
    public static final Pattern PICTURE_PATTERN = IMG_PATTERN;

    /**
     * Same shape as IMG_PATTERN but with a LOCATION marker; group 1 holds the location text.
     */
    public static final Pattern LOCATION_PATTERN = Pattern.compile(
            "__END_OF_PART__LOCATION(.*?)__END_OF_PART__",
            Pattern.DOTALL);

    /** the notes table's columns of one note, as the editor and the synergy save read them */
    public static final String[] PROJECTION = {"_id", "guid", "folderID", "note_book_guid", "isEncrypted",
            "color", "paper_texture", "paper_margin", "alarmtime", "alarm_old_time", "state", "note_title",
            "content_digest", "has_alarm", "has_contact", "has_passwd", "has_photo", "dirty", "is_stick_top",
            "date", "curtimemillis", "createtime", "is_stamped", "is_default", "back_up_first", "picture_mode",
            "picture_ext_info", "importantLevel", "come_type", "style_configs", "xhtml_content", "new_content",
            "font_style_position", "content_no_tag", "content_update_time", "attr_update_time",
            "note_conflict_tag", "sync_protocol_version", "is_ai_note", "alarm_pending_id", "note_data_style"};

    /**
     * Rebuilds a note through the private Parcel constructor, which reads only what writeToParcel
     * writes.
     */
    public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    /**
     * curtimemillis: getId, getModifyTime, getLastTime, getLastModifiedTime and getSortKey all
     * read this field, and their setters overwrite one another.
     */
    public long id;

    /**
     * has_photo, which setHasPhotoFlag, setHasImage and setAttachmentFlag also write.
     */
    public int slot;
    /**
     * has_passwd, read by getHasPasswd and hasPassword.
     */
    public int row;
    /**
     * isEncrypted: any non-zero value counts as encrypted.
     */
    public int count;
    /**
     * state: setState and setAlarmState both write it.
     */
    public int kind;

    /**
     * has_alarm: setHasAlarm and setAlarmStatus both write it.
     */
    public int status;
    /**
     * alarm_old_time: setAlarmOldTime and setOldAlarmTime write it too.
     */
    public long modifiedTime = 0;
    /**
     * The row id: getNoteId and setNoteId use this field.
     */
    public long createdTime;
    /**
     * createtime (getCreateTime); getRemindTime returns the same value.
     */
    private long remindTime;
    /**
     * alarmtime: getAlarmId, getAlarmTime and getNewAlarmTime read it; it stays -1 until set.
     */
    public long alarmId = -1;
    /**
     * picture_mode, read by getPictureMode.
     */
    private int type;

    /**
     * has_contact, read by getHasContact.
     */
    public int category;
    /**
     * is_stick_top: isPinned and isStickTop read the same flag.
     */
    public boolean pinned;

    public String title;
    private String content;
    /**
     * font_style_position (getAllStyleSpanPosition) is kept here as well.
     */
    public String thumbnail;
    public String summary;

    public String path;
    /**
     * folderID: getFolderId and setFolderId use this field.
     */
    public long size;

    /**
     * The skin (color column): every skin getter, setSkinId and setBgColor share it; the default
     * is 5.
     */
    public int level = 5;

    /**
     * importantLevel, default 3; getPriority and getImportantLevel both read it.
     */
    public int priority = 3;
    public String tag = "";

    /**
     * Null until initAttributes runs; both public constructors call it.
     */
    private List<NoteAttribute> attributes = null;
    /**
     * getOldSkinType reads this field.
     */
    public int sortOrder;

    public String[] imagePaths;

    public boolean checked;
    /**
     * Extra string attributes by key; null until one is set or first put.
     */
    private JSONObject backupJson = null;

    /**
     * is_default: 3 makes the note read-only, and any non-zero value makes isDefault true.
     */
    private int viewMode;

    /**
     * is_stamped lives here too, so setStamped(1) makes isShared true.
     */
    private int sharedFlag; //是否为共享笔记，1为共享，0为不共享

    private List<String> labels;

    private boolean locked;

    private boolean synced;

    /**
     * The attribute change flag: isModified, isChanged, setPendingFlag and setSkinChanged all use
     * it.
     */
    private boolean favorite = false;

    private Uri uri;

    /**
     * The text change flag (isContentChanged, setEdited); volatile, so a write on one thread is
     * seen by readers on other threads without a lock.
     */
    private volatile boolean editing;

    /**
     * dirty: isDirty is true for any non-zero value.
     */
    private int shareState;

    /**
     * content_no_tag: setPlainText, setContentText and setContentNoTag all write it.
     */
    public String source;

    public NoteInfo(Context context) {
        initAttributes();
    }

    /**
     * Only the attribute list is created; all other fields keep their declared defaults.
     */
    public NoteInfo() {
        initAttributes();
    }

    /**
     * A note as the format widget data carries it: the JSON with id, title, content and stickTop
     * that the widget's loader writes. Unreadable JSON gives an empty note.
     */
    public static NoteInfo parse(String json) {
        // The cast picks the Context constructor; a bare null would also fit the private Parcel
        // constructor and be ambiguous.
        NoteInfo noteInfo = new NoteInfo((Context) null);
        try {
            // Missing keys fall back to the defaults below instead of throwing. Only a malformed
            // string throws, from this constructor before any field is set, so the note comes back
            // with id 0 and a null title.
            JSONObject object = new JSONObject(json);
            noteInfo.setId(object.optLong("id", -1L));
            noteInfo.setTitle(object.optString("title", ""));
            noteInfo.setContent(object.optString("content", ""));
            // stickTop goes to the pinned field.
            noteInfo.setIsStickTop(object.optBoolean("stickTop", false));
        } catch (JSONException e) {
            NoteLog.error("NoteInfo", "parse", e);
        }
        return noteInfo;
    }

    private NoteInfo(Parcel in) {
        // Reads must follow writeToParcel's order exactly (createdTime, content, id, tag,
        // thumbnail, level, type); other fields keep their initial values.
        createdTime = in.readLong();
        // The content arrives already encoded, so it is assigned directly rather than through
        // setContent.
        content = in.readString();
        id = in.readLong();
        tag = in.readString();
        thumbnail = in.readString();
        level = in.readInt();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getContent() {
        // Returns the stored content after PartMarkers.stripParts; getRawContent gives it
        // unchanged.
        return PartMarkers.stripParts(content);
    }

    public String getRawContent() {
        return content;
    }

    public void setContent(String content) {
        // Keeps the text after PartMarkers.encodeParts, so the field and getRawContent hold the
        // encoded form.
        this.content = PartMarkers.encodeParts(content);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String[] getImagePaths() {
        return imagePaths;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setImagePaths(String[] images) {
        this.imagePaths = images;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * 设置是否同步.
     */
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * 设置是否锁定.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 设置笔记标签.
     */
    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean e) {
        editing = e;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setShareState(int shareState) {
        this.shareState = shareState;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShared() {
        // Only exactly 1 counts as shared; e.g. a flag of 2 gives false.
        return sharedFlag == 1;
    }

    public void setSharedFlag(int is_shared) {
        this.sharedFlag = is_shared;
    }

    public void setShared(boolean isShared) {
        this.sharedFlag = isShared ? 1 : 0;
    }


    public int getSharedFlag() {
        return sharedFlag;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getViewMode() {
        return viewMode;
    }

    public boolean isReadOnly() {
        // Only viewMode 3 is read-only, and isDefault is also true for that value.
        return viewMode == 3;
    }

    public void initAttributes() {
        if (attributes == null) {
            // The wrapper locks each single call; iterating the list still needs a synchronized
            // block on it.
            attributes = Collections.synchronizedList(new ArrayList<NoteAttribute>());
        }
    }

    public void addAttribute(int type, String value) {
        // Each added attribute is stamped with the current wall-clock time in milliseconds.
        NoteAttribute attribute = new NoteAttribute(type, value, 1);
        attribute.created = System.currentTimeMillis();
        attributes.add(attribute);
        // Only type 0 attributes reach onAttributeAdded.
        if (attribute.type == 0) {
            onAttributeAdded(attribute);
        }
    }

    public void onAttributeAdded(NoteAttribute attribute) {
        int type = attribute.type;
    }

    public void setBackupJson(String backUpAttribute) {
        // Null or empty input keeps whatever JSON was there before.
        if (!TextUtils.isEmpty(backUpAttribute)) {
            try {
                backupJson = new JSONObject(backUpAttribute);
            } catch (JSONException e) {
                NoteLog.errorWithTrace("NoteInfo", "setBackUpAttributes", e);
                // A malformed string drops the previous JSON instead of keeping it.
                backupJson = null;
            }
        }
    }

    public String getBackupAttribute(String key) {
        if (backupJson != null) {
            try {
                // A missing key throws JSONException, which is logged here, and the method returns
                // null.
                return (String) backupJson.get(key);
            } catch (JSONException e) {
                NoteLog.errorWithTrace("NoteInfo", "getBackUpAttribute", e);
            }
        }
        return null;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void putBackupAttribute(String key, String value) {
        if (backupJson == null) {
            // Created even when the key is empty, so after any put getBackupJson returns at least
            // {}.
            backupJson = new JSONObject();
        }
        if (!TextUtils.isEmpty(key)) {
            try {
                // An empty or null value removes the key, so an empty string is never stored.
                if (TextUtils.isEmpty(value)) {
                    backupJson.remove(key);
                } else {
                    backupJson.put(key, value);
                }
            } catch (JSONException e) {
                NoteLog.errorWithTrace("NoteInfo", "setBackUpAttribute", e);
            }
        }
    }

    public String getBackupJson() {
        if (backupJson != null) {
            // Serialised again on every call.
            return backupJson.toString();
        }
        return null;
    }

    // ----- The note's columns under the names the editor, sync and share code use. Each reads
    // ----- or writes the same field as the accessors above (see NotesSaveLoadHelper.fillNoteInfo).

    private String guid;
    private String folderGuid;
    private int folderColor;
    public String folderName;
    /** the date column, yyyyMMddHHmmss */
    private String date;
    private String formattedDate;
    private String timeText;
    /** the hint shown under the title while a reminder is set */
    public String alarmHint;
    private String xhtmlContent;
    private boolean useXhtml;
    private String contentDigest;
    private long contentUpdateTime;
    private long attrUpdateTime;
    private long conflictTime;
    private long updateTime;
    private String configs;
    private int syncProtocolVersion;
    private String dataStyle;
    private String pictureExtInfo;
    private int aiNoteFlag;
    private int contentVersion;
    private String versionContent;
    /** files the peer device sends with the note; when set they stand for the files of the content */
    public ArrayList<SynergyFile> pendingFiles = new ArrayList<>();
    private byte[] margins;
    private int texture;
    private long mistimingMills;
    private int noteTransferType;
    private int selectionStart;
    private int selectionEnd;
    private int selectionLocate;
    private int[] templateSelection;
    private String curRecordName;
    private int curRecordState;
    private String curTuYaName;
    private boolean curTuYaEditing;
    private boolean defaultTitle;
    private boolean encryptChanged;
    private boolean fromSynergy;
    private int comeType;
    private int noteType;
    private boolean needSync;
    private boolean needUpload;
    private String searchKey;
    private int sourceType;
    private boolean updated;
    private boolean titleEmpty;
    private int saveState;
    private boolean passwordLocked;
    private int localState;
    private boolean appendAtEnd;
    private List<String> attachmentPaths;
    /** the style of the content, as the import parser reads it */
    public String contentStyle;

    /** the row id (_id), the same field as getCreatedTime, which the editor uses for the row uri */
    public long getNoteId() {
        return createdTime;
    }

    public void setNoteId(long noteId) {
        this.createdTime = noteId;
    }

    public Uri getNoteUri() {
        return uri;
    }

    public void setNoteUri(Uri uri) {
        this.uri = uri;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getFolderId() {
        // Shares the size field, so setSize and setFolderId overwrite each other.
        return size;
    }

    public void setFolderId(long folderId) {
        this.size = folderId;
    }

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    /** note_book_guid: the guid of the note's folder */
    public void setNoteBookGuid(String noteBookGuid) {
        // Same field as setFolderGuid.
        this.folderGuid = noteBookGuid;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getFolderColor() {
        return folderColor;
    }

    public void setFolderColor(int folderColor) {
        this.folderColor = folderColor;
    }

    /** alarmtime */
    public long getAlarmTime() {
        // Stays -1 when no alarm time was set; getStatisticsInfo treats any value not above 0 as
        // no alarm.
        return alarmId;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmId = alarmTime;
    }

    public long getNewAlarmTime() {
        return alarmId;
    }

    /** alarm_old_time */
    public long getAlarmOldTime() {
        // Shares modifiedTime with getModifiedTime and setModifiedTime.
        return modifiedTime;
    }

    public void setAlarmOldTime(long alarmOldTime) {
        this.modifiedTime = alarmOldTime;
    }

    public void setOldAlarmTime(long oldAlarmTime) {
        this.modifiedTime = oldAlarmTime;
    }

    /** alarm_pending_id: the id the scheduled alarm was set under, -1 without one */
    public int alarmPendingId = -1;

    public String[] getAlarmParts() {
        // Returns the imagePaths array itself, not a copy.
        return imagePaths;
    }

    public String getAlarmHint() {
        return alarmHint;
    }

    /** state */
    public int getState() {
        // Shares kind with getKind and setKind.
        return kind;
    }

    public void setState(int state) {
        this.kind = state;
    }

    public void setAlarmState(int state) {
        this.kind = state;
    }

    /** has_alarm */
    public int getHasAlarm() {
        // Shares status with getStatus and setStatus.
        return status;
    }

    public void setHasAlarm(int hasAlarm) {
        this.status = hasAlarm;
    }

    public void setAlarmStatus(int hasAlarm) {
        this.status = hasAlarm;
    }

    /** has_contact */
    public int getHasContact() {
        return category;
    }

    public void setHasContact(int hasContact) {
        this.category = hasContact;
    }

    /** has_passwd: 0 none, 1 locked, 2 locked with the password */
    public int getHasPasswd() {
        return row;
    }

    public void setHasPasswd(int hasPasswd) {
        this.row = hasPasswd;
    }

    public boolean hasPassword() {
        // Any value above 0 counts, so both 1 and 2 return true.
        return row > 0;
    }

    public void setPasswordLocked(boolean passwordLocked) {
        this.passwordLocked = passwordLocked;
    }

    public boolean isPasswordLocked() {
        return passwordLocked;
    }

    /** has_photo */
    public int getHasPhoto() {
        return slot;
    }

    public void setHasPhotoFlag(int hasPhoto) {
        this.slot = hasPhoto;
    }

    public void setHasImage(int hasImage) {
        this.slot = hasImage;
    }

    public void setAttachmentFlag(boolean hasAttachment) {
        // true stores 1 and false stores 0.
        this.slot = hasAttachment ? 1 : 0;
    }

    public List<String> getAttachmentPaths() {
        return attachmentPaths;
    }

    public void setAttachmentPaths(List<String> attachmentPaths) {
        this.attachmentPaths = attachmentPaths;
    }

    /** dirty */
    public boolean isDirty() {
        // Shares shareState with setShareState; any non-zero value is dirty.
        return shareState != 0;
    }

    public int getDirty() {
        return shareState;
    }

    public void setDirty(int dirty) {
        this.shareState = dirty;
    }

    public void setDirty(boolean dirty) {
        this.shareState = dirty ? 1 : 0;
    }

    /** is_stick_top */
    public boolean isStickTop() {
        return pinned;
    }

    public void setIsStickTop(boolean stickTop) {
        this.pinned = stickTop;
    }

    /** isEncrypted */
    public boolean isEncrypted() {
        // Any non-zero value, not only 1, reads as encrypted.
        return count != 0;
    }

    /** the cloud's encrypt type: 0 plain, otherwise encrypted (isEncrypted) */
    public void setEncryptType(int encryptType) {
        setIsEncrypted(encryptType);
    }

    public void setIsEncrypted(int encrypted) {
        this.count = encrypted;
    }

    public boolean isEncryptChanged() {
        return encryptChanged;
    }

    public void setEncryptChanged(boolean encryptChanged) {
        this.encryptChanged = encryptChanged;
    }

    /** createtime */
    public long getCreateTime() {
        // Shares remindTime with getRemindTime and setRemindTime.
        return remindTime;
    }

    public void setCreateTime(long createTime) {
        this.remindTime = createTime;
    }

    /** curtimemillis: the time of the last change, which the list sorts by */
    public long getModifyTime() {
        // Reads id, the same field getId returns.
        return id;
    }

    public void setModifyTime(long modifyTime) {
        this.id = modifyTime;
    }

    public long getLastTime() {
        return id;
    }

    /** the time of the note's last change (curtimemillis) */
    public long getLastModifiedTime() {
        return id;
    }

    public long getSortKey() {
        return id;
    }

    public void setSortKey(long sortKey) {
        this.id = sortKey;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /** is_stamped */
    public int getStamped() {
        // Shares sharedFlag with isShared; e.g. setStamped(1) makes isShared return true.
        return sharedFlag;
    }

    public void setStamped(int stamped) {
        this.sharedFlag = stamped;
    }

    /** is_default: 3 read-only */
    public int getIsDefault() {
        return viewMode;
    }

    public void setIsDefault(int isDefault) {
        this.viewMode = isDefault;
    }

    public boolean isDefault() {
        return viewMode != 0;
    }

    /** picture_mode */
    public int getPictureMode() {
        // Stored in type, so setType changes it too, and it crosses a Parcel.
        return getType();
    }

    public void setPictureMode(int pictureMode) {
        setType(pictureMode);
    }

    /** color: the note's skin */
    public int getSkinType() {
        return level;
    }

    public int getSkinIndex() {
        return level;
    }

    public int getSkin() {
        return level;
    }

    /** the note's current skin, which a record card is drawn and sized for */
    public int getCurrentTime() {
        return level;
    }

    public int getSkinId() {
        return level;
    }

    public void setSkinId(int skinId) {
        this.level = skinId;
    }

    public void setBgColor(int color) {
        this.level = color;
    }

    /** the colour of the text and icons on the note's skin */
    public int getPrimaryColor() {
        // Looked up from the skin in level on each call, so it follows setSkinId at once.
        return SkinUtils.getTextColor(level);
    }

    /** the colour of the hints and the second-rank icons on the note's skin */
    public int getSecondaryColor() {
        return SkinUtils.getHintColor(level);
    }

    /** the note's skin was changed in the editor: its attributes are to be saved */
    public void setSkinChanged(boolean changed) {
        // Goes to the shared change flag, so isModified and isFavorite both turn true.
        setModified(changed);
    }

    /** what the note holds, counted for the editor's exit report */
    public Map<String, String> getStatisticsInfo() {
        // Works on the stored encoded string, not on getContent's result; null content counts as
        // empty and gives all zeros.
        String raw = content == null ? "" : content;
        Map<String, String> statistics = new HashMap<>();
        // E.g. content holding two image parts and one audio part gives pic_num 2, record_num 1,
        // video_num 0 and doc_num 0, each as a string.
        statistics.put("pic_num", String.valueOf(countParts(IMG_PATTERN, raw)));
        statistics.put("record_num", String.valueOf(countParts(PATTERN_AUDIO, raw)));
        statistics.put("video_num", String.valueOf(countParts(PATTERN_VIDEO, raw)));
        statistics.put("doc_num", String.valueOf(countParts(PATTERN_DOC, raw)));
        // alarmId starts at -1, so a note with no alarm reports 0.
        statistics.put("if_alarm", getAlarmTime() > 0 ? "1" : "0");
        return statistics;
    }

    private static int countParts(Pattern pattern, String text) {
        int count = 0;
        Matcher matcher = pattern.matcher(text);
        // Each find starts after the previous match, so matches never overlap.
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /** the skin the note had when it was loaded (see NotesSaveLoadHelper.backupColor) */
    public int getOldSkinType() {
        return sortOrder;
    }

    /** importantLevel */
    public int getPriority() {
        return priority;
    }

    public int getImportantLevel() {
        return priority;
    }

    public void setImportantLevel(int importantLevel) {
        this.priority = importantLevel;
    }

    /** new_content */
    public void setNoteContent(String content) {
        // Goes through setContent, so the text is encoded before it is kept.
        setContent(content);
    }

    public void setContentForDB(String content) {
        setContent(content);
    }

    /** content_no_tag */
    public void setPlainText(String plainText) {
        // Shares source with getSource.
        this.source = plainText;
    }

    public void setContentText(String text) {
        this.source = text;
    }

    public void setContentNoTag(String contentNoTag) {
        this.source = contentNoTag;
    }

    /** font_style_position */
    public String getAllStyleSpanPosition() {
        // Shares thumbnail with getThumbnail and setThumbnail.
        return thumbnail;
    }

    public void setAllStyleSpanPosition(String position) {
        this.thumbnail = position;
    }

    /** back_up_first */
    public String getBackUpAttributes() {
        // Null until a backup JSON is set or an attribute is put.
        return getBackupJson();
    }

    public void setBackUpAttributes(String attributes) {
        setBackupJson(attributes);
    }

    public void putBackUpAttribute(String key, String value) {
        putBackupAttribute(key, value);
    }

    public String getStringValue(String key) {
        return getBackupAttribute(key);
    }

    public void setProperty(String key, String value) {
        putBackupAttribute(key, value);
    }

    public String getSummary() {
        return summary;
    }

    /** the title an alarm shows: the note's title, else its summary */
    public String getTitleSnapshot() {
        // An empty title falls back to the summary, which may itself be null.
        return !TextUtils.isEmpty(title) ? title : summary;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    /** the date as the note shows it (see SynergyNoteUtils.loadDate) */
    public void setDisplayTime(String displayTime) {
        // Writes formattedDate, the field getFormattedDate returns.
        this.formattedDate = displayTime;
    }

    /** the time of day as the note shows it */
    public void setDisplayDate(String displayDate) {
        // Writes timeText, which getTimeText returns.
        this.timeText = displayDate;
    }

    /** whether the note (its attributes) changed since the last save */
    public boolean isModified() {
        // Reads the favorite field, which setFavorite and every change setter move.
        return isFavorite();
    }

    public void setModified(boolean modified) {
        setFavorite(modified);
    }

    public boolean isChanged() {
        return isFavorite();
    }

    public void setChanged(boolean changed) {
        setFavorite(changed);
    }

    /** marks the note as holding a change that is still to be saved (a recording just stopped) */
    public void setPendingFlag(boolean pending) {
        setModified(pending);
    }

    /** whether the text changed since the last save */
    public boolean isContentChanged() {
        // Reads the volatile editing field.
        return isEditing();
    }

    public void setEdited(boolean edited) {
        setEditing(edited);
    }

    public String getEditState() {
        // Gives the same strings as EditorActions.actionEdit and actionView: edit while the text
        // change flag is set, view otherwise.
        return isEditing() ? "edit" : "view";
    }

    /** whether the note's attributes changed since the last save */
    public boolean isAttrModified() {
        return isModified();
    }

    /** the attribute update time moves with any change of the attributes */
    public boolean isAttrTimeChanged() {
        return isModified();
    }

    /** a note made on this device that was never inserted */
    public boolean isCreatedLocally() {
        // True while uri is null.
        return isNewNote();
    }

    /** a note taken over from the peer device keeps that device's time */
    public boolean isTimeOverridden() {
        return isFromSynergy();
    }

    /**
     * Keeps the content that a save writes, with its version (1 for a save of the editor's
     * content); the history of the note starts from it.
     */
    public void recordContentVersion(int version, String content) {
        // Each call replaces the previous version and text.
        this.contentVersion = version;
        this.versionContent = content;
    }

    /**
     * Called as the note is written (or found to need no write): the change flags go back, so the
     * next save writes only what changes from here.
     */
    public void prepareSave() {
        // After this, both isModified and isContentChanged return false until the next change.
        setModified(false);
        setEdited(false);
    }

    public boolean isNewNote() {
        // setUri and setNoteUri both fill uri, so either one makes the note count as existing.
        return uri == null;
    }

    public ArrayList<String> getLabels() {
        // Returns a fresh copy, empty when no labels were set, so changes by the caller never
        // reach the note.
        return labels == null ? new ArrayList<String>() : new ArrayList<>(labels);
    }

    public String getXhtmlContent() {
        return xhtmlContent;
    }

    public void setXhtmlContent(String xhtmlContent) {
        this.xhtmlContent = xhtmlContent;
    }

    public boolean isUseXhtml() {
        return useXhtml;
    }

    public void setUseXhtml(boolean useXhtml) {
        this.useXhtml = useXhtml;
    }

    public String getContentDigest() {
        return contentDigest;
    }

    public void setContentDigest(String contentDigest) {
        this.contentDigest = contentDigest;
    }

    public long getContentUpdateTime() {
        return contentUpdateTime;
    }

    public void setContentUpdateTime(long contentUpdateTime) {
        this.contentUpdateTime = contentUpdateTime;
    }

    public long getAttrUpdateTime() {
        return attrUpdateTime;
    }

    public void setAttrUpdateTime(long attrUpdateTime) {
        this.attrUpdateTime = attrUpdateTime;
    }

    public long getConflictTime() {
        return conflictTime;
    }

    public void setConflictTime(long conflictTime) {
        this.conflictTime = conflictTime;
    }

    public String getConfigs() {
        return configs;
    }

    public void setConfigs(String configs) {
        this.configs = configs;
    }

    /** the cloud's symbol configuration is the note's style configs */
    public void setSymbolCnf(String symbolCnf) {
        // Writes configs, the field getConfigs returns.
        this.configs = symbolCnf;
    }

    public int getSyncProtocolVersion() {
        return syncProtocolVersion;
    }

    public void setSyncProtocolVersion(int syncProtocolVersion) {
        this.syncProtocolVersion = syncProtocolVersion;
    }

    /** note_data_style */
    public String getDataStyle() {
        return dataStyle;
    }

    /** picture_ext_info */
    public String getPictureExtInfo() {
        return pictureExtInfo;
    }

    /** is_ai_note: 1 for a note the assistant wrote */
    public int getAiNoteFlag() {
        return aiNoteFlag;
    }

    public byte[] getMargins() {
        // The array is returned and kept as it is, not copied.
        return margins;
    }

    public void setMargins(byte[] margins) {
        this.margins = margins;
    }

    public int getTexture() {
        return texture;
    }

    public void setTexture(int texture) {
        this.texture = texture;
    }

    public long getMistimingMills() {
        return mistimingMills;
    }

    public void setMistimingMills(long mistimingMills) {
        this.mistimingMills = mistimingMills;
    }

    public int getNoteTransferType() {
        return noteTransferType;
    }

    public void setNoteTransferType(int noteTransferType) {
        this.noteTransferType = noteTransferType;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public int getSelectionLocate() {
        return selectionLocate;
    }

    public void setSelectionLocate(int selectionLocate) {
        this.selectionLocate = selectionLocate;
    }

    public void setSelectionLocation(int selectionLocation) {
        // Same field as setSelectionLocate.
        this.selectionLocate = selectionLocation;
    }

    public int[] getTemplateSelection() {
        return templateSelection;
    }

    public void setTemplateSelection(int[] templateSelection) {
        this.templateSelection = templateSelection;
    }

    public String getCurRecordName() {
        return curRecordName;
    }

    public void setCurRecordName(String curRecordName) {
        this.curRecordName = curRecordName;
    }

    public int getCurRecordState() {
        return curRecordState;
    }

    public void setCurRecordState(int curRecordState) {
        this.curRecordState = curRecordState;
    }

    public String getCurTuYaName() {
        return curTuYaName;
    }

    public void setCurTuYaName(String curTuYaName) {
        this.curTuYaName = curTuYaName;
    }

    public boolean isCurTuYaEditing() {
        return curTuYaEditing;
    }

    public void setCurTuYaEditing(boolean curTuYaEditing) {
        this.curTuYaEditing = curTuYaEditing;
    }

    public boolean isDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(boolean defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public void setFromSynergy(boolean fromSynergy) {
        this.fromSynergy = fromSynergy;
    }

    public boolean isFromSynergy() {
        return fromSynergy;
    }

    public void setComeType(int comeType) {
        this.comeType = comeType;
    }

    public int getComeType() {
        return comeType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    public int getNoteType() {
        return noteType;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setTitleEmpty(boolean titleEmpty) {
        this.titleEmpty = titleEmpty;
    }

    public void setSaveState(int saveState) {
        this.saveState = saveState;
    }

    public int getLocalState() {
        return localState;
    }

    public void setLocalState(int localState) {
        this.localState = localState;
    }

    /** whether new text goes to the end of the note (when it is opened to append) */
    public boolean isAppendAtEnd() {
        return appendAtEnd;
    }

    public void setAppendAtEnd(boolean appendAtEnd) {
        this.appendAtEnd = appendAtEnd;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The order must match the Parcel constructor; fields not written come back at their
        // initial values, e.g. title null, alarmId -1 and priority 3.
        out.writeLong(createdTime);
        // Written raw, in its encoded form.
        out.writeString(content);
        out.writeLong(id);
        out.writeString(tag);
        out.writeString(thumbnail);
        out.writeInt(level);
        out.writeInt(type);
    }


}
