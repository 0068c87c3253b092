package com.vivo.penengine.toolpicker.listener;

/**
 * Told when the tool picker is shown or hidden.
 */
public interface OnPickerShowStatusListener {

    void onPickerShow();

    void onPickerHide();
}
