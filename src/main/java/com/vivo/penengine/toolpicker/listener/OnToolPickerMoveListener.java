package com.vivo.penengine.toolpicker.listener;

/**
 * Told when the user moves the tool picker.
 */
public interface OnToolPickerMoveListener {

    void onMove();
}
