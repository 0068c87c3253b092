package com.vivo.penengine.toolpicker.listener;

/**
 * Called when the user confirms "clear all" in the tool picker.
 */
public interface OnClickClearAllListener {

    void onClickClearAll();
}
