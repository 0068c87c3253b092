/*
 * Plain holder for one note's values, with public mutable fields and no logic beyond building log
 * text. String fields mostly start as empty strings rather than null, and sourceId starts at -1.
 * The nested LabelEntity holds a label's name and guid, which are read from a cursor or set
 * directly, plus a legacy flag.
 */
package com.android.notes.notestask;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class NotesEntry {
    public long data;
    public int color;
    public long alarmTime;
    public int state;
    public int id;
    public int hasPasswd;
    public int hasAlarm;
    public int hasContact;
    public int hasPhoto;
    public long curTime;
    public long createTime;
    public long timeForTopSort;
    public int dirty;
    public int syncState;
    public int isEncrypted;
    public long conflictTime;
    public int folderId;
    public int folderIdValue;
    public String style = "";
    public long alarmOldTime;
    public int isDefault;
    public int isStickTop;
    public String summary = "";
    public String title = "";
    public int texture;
    public byte[] margin;
    public int importantLevel;
    public String guid;
    public int comeType;
    public int aiNoteFlag;
    /**
     * Defaults to -1L, unlike the other numeric fields, which start at 0.
     */
    public long sourceId = -1L;
    public String sourceName = "";
    public long syncProtocolVersion;
    public long noteContentUpdateTime;
    public long attrUpdateTime;
    public String content = "";
    public String path = "";
    public String thumbnail = "";
    /**
     * Raw List; getListString only calls toString on each element, so the element type is not
     * checked.
     */
    public List labels;
    public String comment;
    public String attachment = "";
    public static class LabelEntity implements Serializable {
        /**
         * The order must stay name then guid, matching NAME_INDEX and GUID_INDEX, which the Cursor
         * constructor reads by position.
         */
        public static final String[] QUERY_COLUMNS = {
                "name",
                "guid"
        };
        private static final int NAME_INDEX = 0;
        private static final int GUID_INDEX = 1;
        private String name;
        private String guid;
        private boolean legacy;

        public LabelEntity() {
        }

        public LabelEntity(String name) {
            this.name = name;
        }

        public LabelEntity(String name, String guid) {
            this.name = name;
            this.guid = guid;
        }

        /**
         * Leaves guid null; the other constructors leave legacy false.
         */
        public LabelEntity(String name, boolean legacy) {
            this.name = name;
            this.legacy = legacy;
        }

        /**
         * Reads by column position, so the cursor must come from a query using QUERY_COLUMNS and
         * already sit on a row.
         */
        public LabelEntity(Cursor cursor) {
            this.name = cursor.getString(NAME_INDEX);
            this.guid = cursor.getString(GUID_INDEX);
        }

        public String getGuid() {
            return this.guid;
        }

        public String getName() {
            return this.name;
        }

        public boolean isLegacy() {
            return legacy;
        }

        public void setLegacy(boolean legacy) {
            this.legacy = legacy;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "name: " + name + " guid: " + guid + " legacy: " + legacy;
        }

        /**
         * Returns an empty string for a null or empty list; otherwise two labels a and b give "[
         * name: a guid: null legacy: false; name: b guid: null legacy: false; ] ".
         */
        public static String getListString(List list) {
            StringBuilder builder = new StringBuilder();
            if (list != null && list.size() != 0) {
                builder.append("[ ");
                for (int i = 0; i < list.size(); i++) {
                    builder.append(list.get(i).toString()).append("; ");
                }
                builder.append("] ");
            }
            return builder.toString();
        }
    }

    /**
     * Prints folderIdValue under the mFolderID key and leaves out folderId, the text fields,
     * labels and the source fields; a null margin prints as null through Arrays.toString.
     */
    public String toString() {
        return "[mId:" + id + ",mData:" + data + ",mColor:"
                + color + ",mAlarmTime:" + alarmTime
                + ",mState:" + state + ",mHasPasswd:" + hasPasswd + ",mHasAlarm:" + hasAlarm
                + ",mHasContact:" + hasContact + ",mHasPhoto:" + hasPhoto
                + ",mCurtime:" + curTime + ",mCreateTime:" + createTime
                + ",mDirty:" + dirty + ",mSyncState:" + syncState
                + ",mIsEncrypted:" + isEncrypted + ",mConflictTime:" + conflictTime
                + ",mFolderID:" + folderIdValue + ",mStyle:" + style
                + ",mAlarmOldTime:" + alarmOldTime + ",mIsDefault:" + isDefault
                + ",mIsStickTop:" + isStickTop + ",mTimeForTopSort:" + timeForTopSort
                + ",mTexture:" + texture + ",mMargin:" + Arrays.toString(margin)
                + ",mImportantLevel:" + importantLevel + ",mGuid:" + guid
                + ",mComeType:" + comeType + ",mISAiNote:" + aiNoteFlag
                + ",mSyncProtocolVersion:" + syncProtocolVersion
                + ",noteContentUpdateTime:" + noteContentUpdateTime
                + ",attrUpdateTime:" + attrUpdateTime + "]";
    }
}
