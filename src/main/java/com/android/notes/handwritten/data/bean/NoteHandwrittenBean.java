/*
 * Carries a handwritten note's list-level data between components. It can be built from a database
 * cursor, from title and content, or from a Parcel. writeToParcel and the Parcel constructor must
 * read and write the same fields in the same order. The boolean block is only carried on Q and
 * later, so below Q those flags arrive as false. cursorPosition, openType and needShowMask are
 * never parcelled.
 */
package com.android.notes.handwritten.data.bean;

import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.notes.utils.LogUtils2;

import java.util.UUID;

/**
 * 手写笔记
 */
public class NoteHandwrittenBean implements Parcelable {
    /**
     * Projection order matters: the cursor constructor reads dirty and has_passwd by position, as
     * indexes 9 and 10.
     */
    public static final String[] COLUMNS = new String[]{"_id", "note_title", "content_digest", "note_book_guid", "folderID", "isEncrypted", "guid", "is_stick_top", "sync_protocol_version", "dirty", "has_passwd"};
    public static final Creator<NoteHandwrittenBean> CREATOR = new Creator<NoteHandwrittenBean>() {
        @Override
        public NoteHandwrittenBean createFromParcel(Parcel parcel) {
            return new NoteHandwrittenBean(parcel);
        }

        @Override
        public NoteHandwrittenBean[] newArray(int size) {
            return new NoteHandwrittenBean[size];
        }
    };
    private int cursorPosition;
    private String content;
    private String folderGuid;
    private String folderID;
    private String id;
    private String guid;
    private boolean isEncrypted;
    private boolean isNewFlag;
    /**
     * -1 until setPage or a Parcel gives a page.
     */
    private int page = -1;

    private long syncProtocolVersion;
    private boolean isRecycle;
    private boolean isDirty;
    private boolean hasPassword;
    private boolean isStickTop;
    private String title;
    private int triggerType;
    private boolean isFromShare;
    /** How the editor is opened: 2 the whole note, 3 at a page. */
    private int openType;
    private boolean needShowMask;
    /** Preview position, scroll, origin and source as the opening list sets them; a bean from the intent has the defaults. */
    private final int position = -1;
    private final boolean scrollToLast = false;
    private final int from = 0;
    private final int sourceType = 0;
    private final boolean fromFloatWindow = false;

    /**
     * Fills fields in column order. The first failure, such as a column missing from the
     * projection, stops the filling: earlier fields keep their values and later ones stay at their
     * defaults. The failure is only logged.
     */
    public NoteHandwrittenBean(Cursor cursor) {
        try {
            this.id = cursor.getString(cursor.getColumnIndex(COLUMNS[0]));
            this.title = cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
            this.content = cursor.getString(cursor.getColumnIndex(COLUMNS[2]));
            this.folderGuid = cursor.getString(cursor.getColumnIndex(COLUMNS[3]));
            this.folderID = cursor.getString(cursor.getColumnIndex(COLUMNS[4]));
            this.isEncrypted = cursor.getInt(cursor.getColumnIndex(COLUMNS[5])) == 1;
            this.guid = cursor.getString(cursor.getColumnIndex(COLUMNS[6]));
            this.isStickTop = cursor.getInt(cursor.getColumnIndex(COLUMNS[7])) == 1;
            this.syncProtocolVersion = cursor.getLong(cursor.getColumnIndex(COLUMNS[8]));
            // A note counts as recycled when dirty is below 2 and has_passwd is 2
            int dirty = cursor.getInt(9);
            int hasPassword = cursor.getInt(10);
            this.isRecycle = (dirty < 2 && hasPassword == 2);
        } catch (Exception e) {
            LogUtils2.logError("NoteHandwrittenBean", e.getMessage());
        }
    }

    public NoteHandwrittenBean(String title, String content) {
        // A random UUID is not numeric, so getNoteId returns -1 for a bean built this way until
        // setId gives a row id.
        this(title, content, UUID.randomUUID().toString());
    }

    public NoteHandwrittenBean(String title, String content, String id) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public NoteHandwrittenBean(String title, String content, String id, String folderGuid, String folderID) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.folderGuid = folderGuid;
        this.folderID = folderID;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any change to one side must be made on the
     * other.
     */
    public NoteHandwrittenBean(Parcel parcel) {
        this.id = parcel.readString();
        this.title = parcel.readString();
        this.content = parcel.readString();
        this.folderGuid = parcel.readString();
        this.folderID = parcel.readString();

        // Must use the same SDK test as writeToParcel, or every read after this block would be
        // shifted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.isEncrypted = parcel.readBoolean();
            this.isNewFlag = parcel.readBoolean();
            this.isStickTop = parcel.readBoolean();
            this.isDirty = parcel.readBoolean();
            this.isRecycle = parcel.readBoolean();
            this.hasPassword = parcel.readBoolean();
            this.isFromShare = parcel.readBoolean();
        }

        this.guid = parcel.readString();
        this.page = parcel.readInt();
        this.triggerType = parcel.readInt();
        this.syncProtocolVersion = parcel.readLong();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNewFlag(boolean isNewFlag) {
        this.isNewFlag = isNewFlag;
    }

    public void setPage(int default_val) {
        this.page = default_val;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public void setRecycle(boolean isRecycle) {
        this.isRecycle = isRecycle;
    }

    public void setStickTop(boolean stickTop) {
        this.isStickTop = stickTop;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public String getContent() {
        return this.content;
    }

    public int getCursorPosition() {
        return this.cursorPosition;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getFolderGuid() {
        return this.folderGuid;
    }

    public String getFolderID() {
        return this.folderID;
    }

    public String getGuid() {
        return this.guid;
    }

    /** The note's row id, -1 when it has none yet. */
    public long getNoteId() {
        // Long.parseLong throws NumberFormatException for null as well as non-numeric text, so
        // both give -1.
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getId() {
        return this.id;
    }

    public int getPage() {
        return this.page;
    }

    public long getSyncProtocolVersion() {
        return this.syncProtocolVersion;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTriggerType() {
        return this.triggerType;
    }

    public boolean isEncrypted() {
        return this.isEncrypted;
    }

    public boolean isFromShare() {
        return this.isFromShare;
    }

    public boolean isNewFlag() {
        return this.isNewFlag;
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    public boolean isRecycle() {
        return this.isRecycle;
    }

    public boolean hasPassword() {
        return this.hasPassword;
    }

    public boolean isStickTop() {
        return this.isStickTop;
    }

    @Override
    public String toString() {
        return "NoteHandwrittenBean{" +
                "id='" + this.id + '\'' +
                ", title='" + this.title + '\'' +
                ", content='" + this.content + '\'' +
                ", folderGuid='" + this.folderGuid + '\'' +
                ", folderID='" + this.folderID + '\'' +
                ", isEncrypted=" + this.isEncrypted +
                ", guid='" + this.guid + '\'' +
                ", isNewFlag=" + this.isNewFlag +
                ", page=" + this.page +
                ", isRecycle=" + this.isRecycle +
                ", mCursorPosition=" + this.cursorPosition +
                ", isStickTop=" + this.isStickTop +
                ", triggerType=" + this.triggerType +
                ", isFromShare=" + this.isFromShare +
                '}';
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.title);
        parcel.writeString(this.content);
        parcel.writeString(this.folderGuid);
        parcel.writeString(this.folderID);

        // Parcel.writeBoolean exists only from Q onward, so the seven flags are skipped on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeBoolean(this.isEncrypted);
            parcel.writeBoolean(this.isNewFlag);
            parcel.writeBoolean(this.isStickTop);
            parcel.writeBoolean(this.isDirty);
            parcel.writeBoolean(this.isRecycle);
            parcel.writeBoolean(this.hasPassword);
            parcel.writeBoolean(this.isFromShare);
        }

        parcel.writeString(this.guid);
        parcel.writeInt(this.page);
        parcel.writeInt(this.triggerType);
        parcel.writeLong(this.syncProtocolVersion);
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public boolean isNeedShowMask() {
        return needShowMask;
    }

    public void setNeedShowMask(boolean needShowMask) {
        this.needShowMask = needShowMask;
    }

    public int getPosition() {
        return position;
    }

    public boolean isScrollToLast() {
        return scrollToLast;
    }

    public int getFrom() {
        return from;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isFromFloatWindow() {
        return fromFloatWindow;
    }

    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    public void setEncrypted(boolean encrypted) {
        this.isEncrypted = encrypted;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
