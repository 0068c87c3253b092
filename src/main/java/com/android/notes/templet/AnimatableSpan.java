package com.android.notes.templet;

/**
 * A span whose appearance can be animated (faded in when inserted); the editor turns the
 * animation off while it lays spans out again.
 */
public interface AnimatableSpan {

    boolean isAnimEnable();

    void setAnimEnable(boolean animEnable);
}
