package com.android.notes.tuya;

import android.view.View;

/**
 * The doodle tool set of one activity: its tool picker, bound to the canvas it draws on.
 */
public interface TuyaTool {

    View getToolPicker();

    void attach(View canvasView);

    void onPause();

    void onUserLeave();

    void release();
}
