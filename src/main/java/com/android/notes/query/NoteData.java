/*
 * Holds one note row as public fields, filled by NotesQueryTask.cursorToNote from a notes cursor.
 * Every column except is_stamped is read by fixed position. Its only behavior is toString for
 * logging.
 */
package com.android.notes.query;

/**
 * 便签信息
 */
public class NoteData {
    /**
     * The int fields are copied straight from integer columns. hasPasswd holds the value the list
     * selections test: below 2 for the ordinary lists, 2 for the private list. dirty is set to 2
     * by deleteNote, which drops the note from every list.
     */
    public int noteId;
    public int folderId;
    public int color;
    public int state;
    public int dirty;
    public int hasPasswd;
    public int hasAlarm;
    public int hasContact;
    public int hasPhoto;
    public int isEncrypted;
    public int isDefault;
    public int isStickTop;
    public int isStamped;

    /**
     * These fields are read with getLong from their columns without any conversion.
     */
    public long curTime;
    public long createTime;
    public long dataTime;
    public long alarmTime;
    public long alarmOldTime;
    public long timeForTopSort;

    /**
     * cursorToNote passes each of these strings through StaticUtils.nullToEmpty before storing it.
     */
    public String contentNoTag;
    public String oldContent;
    public String newContent;
    public String editTitle;
    public String encryptedTitle;
    public String style;

    @Override
    public String toString() {
        // Labels each value with an m-prefixed name; dataTime appears as mData. isStamped is not
        // printed.
        StringBuilder sb = new StringBuilder();
        sb.append("[mId:");
        sb.append(noteId);
        sb.append(",mData:");
        sb.append(dataTime);
        sb.append(",mOldContent:");
        sb.append(oldContent);
        sb.append(",mColor:");
        sb.append(color);
        sb.append(",mAlarmTime:");
        sb.append(alarmTime);
        sb.append(",mState:");
        sb.append(state);
        sb.append(",mHasPasswd:");
        sb.append(hasPasswd);
        sb.append(",mHasAlarm:");
        sb.append(hasAlarm);
        sb.append(",mHasContact:");
        sb.append(hasContact);
        sb.append(",mHasPhoto:");
        sb.append(hasPhoto);

        sb.append(",mCurtime:");
        sb.append(curTime);
        sb.append(",mCreateTime:");
        sb.append(createTime);

        sb.append(",mDirty:");
        sb.append(dirty);

        sb.append(",mContentNoTag:");
        sb.append(contentNoTag);
        sb.append(",mIsEncrypted:");
        sb.append(isEncrypted);
        sb.append(",mFolderID:");
        sb.append(folderId);
        sb.append(",mEncryptedTitle:");
        sb.append(encryptedTitle);

        sb.append(",mNewContent:");
        sb.append(newContent);

        sb.append(",mStyle:");
        sb.append(style);

        sb.append(",mAlarmOldTime:");
        sb.append(alarmOldTime);

        sb.append(",mIsDefault:");
        sb.append(isDefault);
        sb.append(",mIsStickTop:");
        sb.append(isStickTop);
        sb.append(",mTimeForTopSort:");
        sb.append(timeForTopSort);

        sb.append(",mEditTitle:");
        sb.append(editTitle);
        sb.append("]");

        return sb.toString();
    }


}
