/*
 * Holds the parameters of one shadow (radius, x and y offset and an int colour) as a mutable
 * object whose setters store values as given and whose getters return them unchanged; no value is
 * checked or derived here.
 */
package com.vivo.penengine.engine.entity;

/**
 * 包含有关阴影的参数（阴影半径、x和y坐标的偏移量、阴影颜色）的类。
 *
 */
public class Shadow {
    // 底纹半径
    float shadowRadius;
    // x坐标偏移
    float offsetX;
    // y坐标偏移
    float offsetY;
    // 底纹颜色
    int shadowColor;
    /**
     * Leaves every field at its Java default, so radius, both offsets and colour are all 0 until
     * the setters are called.
     */
    public Shadow() {

    }

    /**
     * Stores the four arguments as passed; negative or zero values are kept without any range
     * check.
     */
    public Shadow(float shadowRadius, float offsetX, float offsetY, int shadowColor) {
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.shadowColor = shadowColor;
    }

    /**
     * 获取x坐标偏移量
     * @return x坐标偏移量
     */
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * 获取y坐标偏移量
     * @return y坐标偏移量
     */
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * 获取阴影颜色
     * @return 阴影颜色
     */
    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * 获取阴影的半径
     * @return 阴影的半径
     */
    public float getShadowRadius() {
        return shadowRadius;
    }

    /**
     * 设置x坐标偏移量
     * @param offsetX x坐标偏移量
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * 设置y坐标偏移量
     * @param offsetY y坐标偏移量
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * 设置阴影颜色
     * @param shadowColor 阴影颜色
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * 设置阴影半径
     * @param shadowRadius 阴影的半径
     */
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    @Override
    public String toString() {
        // Lists all four fields, which helps when logging a shadow's state.
        return "Shadow{"
                + "shadowRadius=" + shadowRadius
                + ", offsetX=" + offsetX
                + ", offsetY=" + offsetY
                + ", shadowColor=" + shadowColor
                + '}';
    }
}
