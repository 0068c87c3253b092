/*
 * Holds one sample of the eraser's path as mutable floats: the x and y position and the erase size
 * there. The constructor sets all three, and each one can be changed later.
 */
package com.vivo.penengine.engine.entity;

/**
 * 橡皮擦经过的一个点，带擦除尺寸（擦除底图用）
 */
public class EraserPoint {

    private float x;
    private float y;
    private float size;

    public EraserPoint(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // For example, x 1, y 2 and size 3 print as EraserPoint{x=1.0, y=2.0, size=3.0}.
        return "EraserPoint{x=" + x + ", y=" + y + ", size=" + size + '}';
    }
}
