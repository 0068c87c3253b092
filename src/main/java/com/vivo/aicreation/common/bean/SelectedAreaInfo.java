/*
 * Describes an on-screen text cursor or selection so that it can be passed in a Parcel. It holds
 * an insertion cursor's left, top and bottom, a selection rectangle's four edges, the selection
 * view type, a handle height, a cursor event type and a client type. One constructor fills the
 * insertion cursor and another fills the selection rectangle, leaving the other group at zero. The
 * Parcel constructor and writeToParcel share a fixed order of seven floats, then four ints, and
 * equality and hashing look only at the seven coordinates.
 */
package com.vivo.aicreation.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class SelectedAreaInfo implements Parcelable {
    /**
     * 插入光标的位置信息
     */
    private float insertCursorLeft, insertCursorTop, insertCursorBottom;

    /**
     * 选中区域矩形左边的位置信息
     */
    private float selectionCursorRectLeft, selectionCursorRectTop;

    /**
     * 选中区域矩形右边的位置信息
     */
    private float selectionCursorRectRight, selectionCursorRectBottom;

    /**
     * 选择框类型
     */
    private int selectedViewType;
    private int handleHeight;
    /**
     * Stays -1 until setCursorEventType is called; the value is carried through the Parcel but not
     * checked here.
     */
    private int cursorEventType = -1;
    /**
     * Starts at 1 and has no setter, so it only changes when the object is read from a Parcel.
     */
    private int clientType = 1;

    /**
     * Reads the seven float coordinates first, then selectedViewType, handleHeight,
     * cursorEventType and clientType. This must match writeToParcel exactly, because Parcel reads
     * are positional.
     */
    public SelectedAreaInfo(Parcel in) {
        insertCursorLeft = in.readFloat();
        insertCursorTop = in.readFloat();
        insertCursorBottom = in.readFloat();
        selectionCursorRectLeft = in.readFloat();
        selectionCursorRectTop = in.readFloat();
        selectionCursorRectRight = in.readFloat();
        selectionCursorRectBottom = in.readFloat();
        selectedViewType = in.readInt();
        handleHeight = in.readInt();
        cursorEventType = in.readInt();
        clientType = in.readInt();
    }

    public static final Creator<SelectedAreaInfo> CREATOR = new Creator<SelectedAreaInfo>() {
        @Override
        public SelectedAreaInfo createFromParcel(Parcel in) {
            return new SelectedAreaInfo(in);
        }

        @Override
        public SelectedAreaInfo[] newArray(int size) {
            return new SelectedAreaInfo[size];
        }
    };

    /**
     * Leaves every coordinate at 0, selectedViewType and handleHeight at 0, cursorEventType at -1
     * and clientType at 1.
     */
    public SelectedAreaInfo() {
    }

    /**
     * Sets only the insertion cursor, so the selection rectangle stays at 0, 0, 0, 0.
     */
    public SelectedAreaInfo(float left, float top, float bottom, int selectedViewType, int handleHeight) {
        insertCursorLeft = left;
        insertCursorTop = top;
        insertCursorBottom = bottom;
        this.selectedViewType = selectedViewType;
        this.handleHeight = handleHeight;
    }

    /**
     * Sets only the selection rectangle, so the insertion cursor stays at zero. The two overloads
     * differ only in arity: four floats here against three in the other.
     */
    public SelectedAreaInfo(float selectionCursorRectLeft, float selectionCursorRectTop, float selectionCursorRectRight, float selectionCursorRectBottom, int selectedViewType, int handleHeight) {
        this.selectionCursorRectLeft = selectionCursorRectLeft;
        this.selectionCursorRectTop = selectionCursorRectTop;
        this.selectionCursorRectRight = selectionCursorRectRight;
        this.selectionCursorRectBottom = selectionCursorRectBottom;
        this.selectedViewType = selectedViewType;
        this.handleHeight = handleHeight;
    }

    public float getInsertCursorBottom() {
        return insertCursorBottom;
    }

    public float getInsertCursorLeft() {
        return insertCursorLeft;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getInsertCursorTop() {
        return insertCursorTop;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SelectedAreaInfo bean = (SelectedAreaInfo) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        // For example, two infos whose tops are -0.0f and 0.0f are unequal. The view type, handle
        // height, event type and client type are ignored, so two infos at the same position but
        // with different types compare equal.
        return Float.compare(bean.insertCursorLeft, insertCursorLeft) == 0
                && Float.compare(bean.insertCursorTop, insertCursorTop) == 0
                && Float.compare(bean.insertCursorBottom, insertCursorBottom) == 0
                && Float.compare(bean.selectionCursorRectLeft, selectionCursorRectLeft) == 0
                && Float.compare(bean.selectionCursorRectTop, selectionCursorRectTop) == 0
                && Float.compare(bean.selectionCursorRectRight, selectionCursorRectRight) == 0
                && Float.compare(bean.selectionCursorRectBottom, selectionCursorRectBottom) == 0;
    }

    public float getSelectionCursorRectBottom() {
        return selectionCursorRectBottom;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven floats that equals compares, so equal objects always get equal
        // hashes, as HashMap and HashSet require.
        return Objects.hash(insertCursorLeft, insertCursorTop, insertCursorBottom, selectionCursorRectLeft, selectionCursorRectTop, selectionCursorRectRight, selectionCursorRectBottom);
    }

    public float getSelectionCursorRectLeft() {
        return selectionCursorRectLeft;
    }

    public float getSelectionCursorRectTop() {
        return selectionCursorRectTop;
    }

    public void setCursorEventType(int cursorEventType) {
        this.cursorEventType = cursorEventType;
    }

    public void setInsertCursorBottom(float insertCursorBottom) {
        this.insertCursorBottom = insertCursorBottom;
    }

    public void setInsertCursorLeft(float insertCursorLeft) {
        this.insertCursorLeft = insertCursorLeft;
    }

    public void setInsertCursorTop(float insertCursorTop) {
        this.insertCursorTop = insertCursorTop;
    }

    public void setSelectionCursorRectBottom(float selectionCursorRectBottom) {
        this.selectionCursorRectBottom = selectionCursorRectBottom;
    }

    public void setSelectionCursorRectLeft(float selectionCursorRectLeft) {
        this.selectionCursorRectLeft = selectionCursorRectLeft;
    }

    public void setSelectionCursorRectTop(float selectionCursorRectTop) {
        this.selectionCursorRectTop = selectionCursorRectTop;
    }

    @Override
    public String toString() {
        return "SelectedAreaInfo{" +
                "insertCursorLeft=" + insertCursorLeft +
                ", insertCursorTop=" + insertCursorTop +
                ", insertCursorBottom=" + insertCursorBottom +
                ", selectionCursorRectLeft=" + selectionCursorRectLeft +
                ", selectionCursorRectTop=" + selectionCursorRectTop +
                ", selectionCursorRectRight=" + selectionCursorRectRight +
                ", selectionCursorRectBottom=" + selectionCursorRectBottom +
                ", selectedViewType=" + selectedViewType +
                ", handleHeight=" + handleHeight +
                ", cursorEventType=" + cursorEventType +
                ", clientType=" + clientType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: seven floats, then the four ints.
        dest.writeFloat(insertCursorLeft);
        dest.writeFloat(insertCursorTop);
        dest.writeFloat(insertCursorBottom);
        dest.writeFloat(selectionCursorRectLeft);
        dest.writeFloat(selectionCursorRectTop);
        dest.writeFloat(selectionCursorRectRight);
        dest.writeFloat(selectionCursorRectBottom);
        dest.writeInt(selectedViewType);
        dest.writeInt(handleHeight);
        dest.writeInt(cursorEventType);
        dest.writeInt(clientType);
    }
}
