/*
 * Describes one drawing tool for the doodle engine: its type code, color, alpha, size and size
 * level, plus color mode, color location and texture id. A Pen is built with defaults, from a
 * type, as a copy of another Pen through setData, or from a Parcel, and writeToParcel stores the
 * fields in the order the Parcel constructor reads them. isDoodlePen and isEraserPen classify by
 * type code, and isEqual compares only some of the fields.
 */
package com.vivo.doodle.engine.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 画笔
 * Pen types: 1 ball point, 2 fountain, 3 marker, 4 pencil, 5 watercolor, 6 point eraser,
 * 7 stroke eraser, 8 lasso, 100 tape.
 */
public class Pen implements Parcelable {

    /**
     * 笔尖尺寸档位
     */
    public enum SizeLevel {
        /**
         * writeToParcel stores a level by its ordinal, so reordering or inserting constants
         * changes what an already written Parcel maps back to.
         */
        LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, LEVEL_7, LEVEL_8, LEVEL_9,
        LEVEL_10, LEVEL_11, LEVEL_12, LEVEL_13, LEVEL_14, LEVEL_15, LEVEL_16, LEVEL_17
    }

    /**
     * Defaults give a black, fully opaque ball point pen of size 4 at LEVEL_2 with texture id -1.
     */
    private int penType = 1;
    private int penColor = Color.BLACK;
    private int penAlpha = 255;
    private int maxAlpha = 255;
    private float penSize = 4;
    private SizeLevel sizeLevel = SizeLevel.LEVEL_2;
    private String colorMode;
    private String colorLocation;
    private int textureId = -1;

    public Pen() {
    }

    public Pen(int penType) {
        this.penType = penType;
    }

    /**
     * A null argument leaves every default in place because setData returns early.
     */
    public Pen(Pen pen) {
        setData(pen);
    }

    protected Pen(Parcel in) {
        penType = in.readInt();
        penColor = in.readInt();
        penAlpha = in.readInt();
        maxAlpha = in.readInt();
        penSize = in.readFloat();
        int level = in.readInt();
        // An ordinal outside 0..17, such as the -1 written for a null level, falls back to LEVEL_2
        // instead of throwing ArrayIndexOutOfBoundsException.
        sizeLevel = level >= 0 && level < SizeLevel.values().length ? SizeLevel.values()[level] : SizeLevel.LEVEL_2;
        colorMode = in.readString();
        colorLocation = in.readString();
        textureId = in.readInt();
    }

    public static final Creator<Pen> CREATOR = new Creator<Pen>() {
        @Override
        public Pen createFromParcel(Parcel in) {
            return new Pen(in);
        }

        @Override
        public Pen[] newArray(int size) {
            return new Pen[size];
        }
    };

    /**
     * 复制另一支笔的全部参数；null 时不变
     */
    public void setData(Pen pen) {
        // Strings are shared by reference; since String is immutable, later changes to either pen
        // never reach the other.
        if (pen == null) {
            return;
        }
        this.penType = pen.penType;
        this.penColor = pen.penColor;
        this.penAlpha = pen.penAlpha;
        this.maxAlpha = pen.maxAlpha;
        this.penSize = pen.penSize;
        this.sizeLevel = pen.sizeLevel;
        this.colorMode = pen.colorMode;
        this.colorLocation = pen.colorLocation;
        this.textureId = pen.textureId;
    }

    public int getPenType() {
        return penType;
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public int getPenAlpha() {
        return penAlpha;
    }

    public void setPenAlpha(int penAlpha) {
        this.penAlpha = penAlpha;
    }

    public int getMaxAlpha() {
        return maxAlpha;
    }

    public void setMaxAlpha(int maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public SizeLevel getSizeLevel() {
        return sizeLevel;
    }

    public void setSizeLevel(SizeLevel sizeLevel) {
        this.sizeLevel = sizeLevel;
    }

    public String getColorMode() {
        return colorMode;
    }

    public void setColorMode(String colorMode) {
        this.colorMode = colorMode;
    }

    public String getColorLocation() {
        return colorLocation;
    }

    public void setColorLocation(String colorLocation) {
        this.colorLocation = colorLocation;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * 书写笔（钢笔、签字笔、马克笔、铅笔、水彩笔）
     */
    public boolean isDoodlePen() {
        // Codes 1 through 5 only, so eraser (6, 7), lasso (8) and tape (100) return false.
        return penType >= 1 && penType <= 5;
    }

    /**
     * 点擦或笔画擦
     */
    public boolean isEraserPen() {
        return penType == 6 || penType == 7;
    }

    /**
     * 类型、颜色、透明度和尺寸都相同
     */
    public static boolean isEqual(Pen pen1, Pen pen2) {
        // The same reference, including both null, counts as equal; exactly one null does not.
        if (pen1 == pen2) {
            return true;
        }
        if (pen1 == null || pen2 == null) {
            return false;
        }
        // maxAlpha, colorMode, colorLocation and textureId are not compared, so pens that differ
        // only in texture count as equal; Float.compare also treats NaN as equal to itself, unlike
        // ==.
        return pen1.penType == pen2.penType && pen1.penColor == pen2.penColor
                && pen1.penAlpha == pen2.penAlpha && pen1.sizeLevel == pen2.sizeLevel
                && Float.compare(pen1.penSize, pen2.penSize) == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(penType);
        dest.writeInt(penColor);
        dest.writeInt(penAlpha);
        dest.writeInt(maxAlpha);
        dest.writeFloat(penSize);
        // A null level is written as -1, which the Parcel constructor turns back into LEVEL_2, so
        // a null level does not survive a round trip.
        dest.writeInt(sizeLevel == null ? -1 : sizeLevel.ordinal());
        dest.writeString(colorMode);
        dest.writeString(colorLocation);
        dest.writeInt(textureId);
    }

    @Override
    public String toString() {
        return "Pen{penType=" + penType + ", penColor=" + penColor + ", penAlpha=" + penAlpha
                + ", maxAlpha=" + maxAlpha + ", penSize=" + penSize + ", sizeLevel=" + sizeLevel
                + ", colorMode=" + colorMode + ", colorLocation=" + colorLocation + "}";
    }
}
