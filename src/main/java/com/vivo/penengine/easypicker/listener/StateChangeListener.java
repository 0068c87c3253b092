package com.vivo.penengine.easypicker.listener;

/**
 * Lets the easy picker and the full tool picker take turns: the easy picker asks whether the tool
 * picker is showing and reports when it shows or hides itself.
 */
public interface StateChangeListener {
    boolean isToolPickerShowing();

    void onEasyPickerShow();

    /**
     * @param isEvent true when the user hid the picker, false when the code did
     */
    void onEasyPickerHide(boolean isEvent);
}
