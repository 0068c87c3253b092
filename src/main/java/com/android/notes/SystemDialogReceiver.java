package com.android.notes;

import android.app.Activity;

/**
 * The alarm dialog's name for {@link CloseDialogsReceiver}: it closes the screen on the home key.
 */
public class SystemDialogReceiver extends CloseDialogsReceiver {
    public SystemDialogReceiver(Activity activity) {
        super(activity);
    }
}
