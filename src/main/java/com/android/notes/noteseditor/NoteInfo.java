package com.android.notes.noteseditor;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.notes.common.NoteAttribute;
import com.android.notes.insertbmpplus.PartMarkers;
import com.android.notes.utils.NoteLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// 笔记基本数据实体类，保存所有字段内容
public class NoteInfo implements Parcelable {
    public static final String BULLET_CHAR = String.valueOf('\u25CF');
    public static final String CIRCLE_CHAR = String.valueOf('\u25CB');

    /**
     * Matches one image part in raw content: it begins with __END_OF_PART__IMG and runs to the
     * next __END_OF_PART__.
     */
    public static final Pattern IMG_PATTERN = Pattern.compile(
            "__END_OF_PART__IMG([^IMG]*?)[^(__END_OF_PART__)]*__END_OF_PART__",
            Pattern.DOTALL);

    /**
     * Same shape as IMG_PATTERN, for a part that begins with __END_OF_PART__LOCATION.
     */
    public static final Pattern LOCATION_PATTERN = Pattern.compile(
            "__END_OF_PART__LOCATION([^LOCATION]*?)[^(__END_OF_PART__)]*__END_OF_PART__",
            Pattern.DOTALL);

    /**
     * Rebuilds a note through the private Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    public long id;

    public int slot;
    public int row;
    public int count;
    public int kind;

    public int status;
    public long modifiedTime = 0;
    public long createdTime;
    private long remindTime;
    /**
     * Holds -1 until setAlarmId assigns a value.
     */
    public long alarmId = -1;
    private int type;

    public int category;
    public boolean pinned;

    public String title;
    private String content;
    public String thumbnail;
    public String summary;

    public String path;
    public long size;

    public int level = 5;

    public int priority = 3;
    public String tag = "";

    /**
     * Stays null until initAttributes runs. addAttribute needs it, and the Parcel constructor
     * never creates it.
     */
    private List<NoteAttribute> attributes = null;
    public int sortOrder;

    public String[] imagePaths;

    public boolean checked;
    private JSONObject backupJson = null;

    private int viewMode;

    private int sharedFlag; //是否为共享笔记，1为共享，0为不共享

    private List<String> labels;

    private boolean locked;

    private boolean synced;

    private boolean favorite = false;

    private Uri uri;

    /**
     * Volatile so that a change made on one thread is seen by reads on other threads without
     * locking.
     */
    private volatile boolean editing;

    private int shareState;

    public String source;

    /**
     * The context is not used. The attribute list is created here, so addAttribute works right
     * away.
     */
    public NoteInfo(Context context) {
        initAttributes();
    }

    /**
     * Reads the seven fields in exactly the order writeToParcel wrote them. Every other field
     * keeps its initial value, and attributes stays null.
     */
    private NoteInfo(Parcel in) {
        createdTime = in.readLong();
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

    /**
     * Returns content passed through PartMarkers.stripParts. Use getRawContent for the stored,
     * encoded form.
     */
    public String getContent() {
        return PartMarkers.stripParts(content);
    }

    public String getRawContent() {
        return content;
    }

    public void setContent(String content) {
        // The stored value is the encoded form. That form is what getRawContent returns and what
        // writeToParcel sends.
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
        // Only the value 1 counts as shared. Any other stored flag reads as not shared.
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
        // Only view mode 3 is treated as read-only.
        return viewMode == 3;
    }

    public void initAttributes() {
        if (attributes == null) {
            // Wrapped so that adds from different threads do not corrupt the list. Iterating over
            // it still needs a lock on the list itself.
            attributes = Collections.synchronizedList(new ArrayList<NoteAttribute>());
        }
    }

    /**
     * initAttributes must have run first, or the add fails on a null list. Only attributes of type
     * 0 are passed on to onAttributeAdded.
     */
    public void addAttribute(int type, String value) {
        NoteAttribute attribute = new NoteAttribute(type, value, 1);
        // Stamped with wall-clock milliseconds at the moment of adding.
        attribute.created = System.currentTimeMillis();
        attributes.add(attribute);
        if (attribute.type == 0) {
            onAttributeAdded(attribute);
        }
    }

    public void onAttributeAdded(NoteAttribute attribute) {
        int type = attribute.type;
    }

    public void setBackupJson(String backUpAttribute) {
        // A null or empty string leaves any existing JSON in place. Text that does not parse as
        // JSON clears it to null.
        if (!TextUtils.isEmpty(backUpAttribute)) {
            try {
                backupJson = new JSONObject(backUpAttribute);
            } catch (JSONException e) {
                NoteLog.errorWithTrace("NoteInfo", "setBackUpAttributes", e);
                backupJson = null;
            }
        }
    }

    public String getBackupAttribute(String key) {
        if (backupJson != null) {
            try {
                // Returns null when no JSON is set or the key is absent. A value that is not a
                // String is not caught and throws ClassCastException.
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
        // The object is created on first use, even if the key then turns out to be empty and is
        // ignored.
        if (backupJson == null) {
            backupJson = new JSONObject();
        }
        if (!TextUtils.isEmpty(key)) {
            try {
                if (TextUtils.isEmpty(value)) {
                    backupJson.remove(key);
                }
                backupJson.put(key, value);
            } catch (JSONException e) {
                NoteLog.errorWithTrace("NoteInfo", "setBackUpAttribute", e);
            }
        }
    }

    public String getBackupJson() {
        // Returns null until some backup JSON has been set or put.
        if (backupJson != null) {
            return backupJson.toString();
        }
        return null;
    }

    public void writeToParcel(Parcel out, int flags) {
        // This order is a contract with the Parcel constructor. Only these seven fields cross the
        // parcel.
        out.writeLong(createdTime);
        out.writeString(content);
        out.writeLong(id);
        out.writeString(tag);
        out.writeString(thumbnail);
        out.writeInt(level);
        out.writeInt(type);
    }


}
