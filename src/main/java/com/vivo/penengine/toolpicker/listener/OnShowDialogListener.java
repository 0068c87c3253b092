/*
 * Declares one no-argument callback whose implementer shows a pen guidance dialog.
 */
package com.vivo.penengine.toolpicker.listener;

public interface OnShowDialogListener {

    void onShowWritingPenGuidanceDialog();
}
