/*
 * Label entity extended with a creation time, an update time, a dirty flag and an update sequence
 * number. It is built either from an existing LabelEntity or from a database cursor.
 */
package com.android.notes.synergy.bean;

import android.database.Cursor;

import com.android.notes.notestask.NotesEntry;
import com.android.notes.utils.CursorValueReader;

public class LabelEntityExtend extends NotesEntry.LabelEntity {
    /**
     * Projection holding the base name and guid columns plus the four columns that the Cursor
     * constructor reads by name.
     */
    public static final String[] QUERY_COLUMNS = new String[] {
            "name", "guid",
            "create_time", "update_time", "label_dirty", "update_sequence_num"
    };

    /**
     * Copies only the name, the guid and the legacy flag, so the four extra fields keep their
     * defaults of 0, 0, 1 and -1.
     */
    public LabelEntityExtend(NotesEntry.LabelEntity label) {
        super(label.getName(), label.getGuid());
        setLegacy(label.isLegacy());
    }

    /**
     * Field initializers run after super(c) returns and before these reads, so the values read
     * here are the ones kept. Each read passes the same default as its field initializer.
     */
    public LabelEntityExtend(Cursor c) {
        super(c);
        createTime = CursorValueReader.getLong(c, "create_time", 0L);
        updateTime = CursorValueReader.getLong(c, "update_time", 0L);
        labelDirty = CursorValueReader.getInt(c, "label_dirty", 1);
        updateSequenceNum = CursorValueReader.getInt(c, "update_sequence_num", -1);
    }

    private long createTime = 0;
    private long updateTime = 0;
    private int labelDirty = 1;
    private int updateSequenceNum = -1;

    public long getCreateTime() {
        return createTime;
    }

    public int getLabelDirty() {
        return labelDirty;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLabelDirty(int labelDirty) {
        this.labelDirty = labelDirty;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Appends the four extra fields directly after the superclass text, inside the
        // LabelEntityExtend braces.
        final StringBuilder sb = new StringBuilder("LabelEntityExtend{");
        sb.append(super.toString());
        sb.append("createTime=").append(createTime);
        sb.append(", updateTime=").append(updateTime);
        sb.append(", labelDirty=").append(labelDirty);
        sb.append(", updateSequenceNum=").append(updateSequenceNum);
        sb.append('}');
        return sb.toString();
    }
}
