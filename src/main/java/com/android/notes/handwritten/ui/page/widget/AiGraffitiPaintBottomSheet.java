/*
 * Adds to a bottom sheet a settable click listener, which the overridden K hook calls with true
 * when the sheet's behavior is in state 5.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.sheet.VBottomSheet;

import dialog.BottomSheetCallbacks;

public class AiGraffitiPaintBottomSheet extends VBottomSheet {

    private BottomSheetCallbacks.OnDialogClickListener dialogClickListener;

    public AiGraffitiPaintBottomSheet(Context context, AttributeSet set) {
        super(context, set);
    }

    public AiGraffitiPaintBottomSheet(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    @Override
    public void K() {
        // Does nothing in any other state or when no listener has been set; the default behavior
        // of K is not called.
        if (getBehavior().getState() == 5) {
            if (dialogClickListener != null) {
                dialogClickListener.onDialogClick(true);
            }
        }
    }

    public void setOnClickDialogListener(BottomSheetCallbacks.OnDialogClickListener listener) {
        this.dialogClickListener = listener;
    }

}
