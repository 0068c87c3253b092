/*
 * Runnable that finds the title view of the given dialog and attaches a tap-counting listener to
 * it, handing over the backup view found in the root view; if no title is found it only logs a
 * warning.
 */
package com.android.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.utils.DeviceInfoUtils;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.NoteLogger;
import com.vivo.connect.R;

class PadEditNoteFragment$TitleClickBinder implements Runnable {
    final PadEditNoteFragment this$0;
    /**
     * Shared by every listener this binder creates, so each tap can cancel the toast the previous
     * tap showed.
     */
    Toast toast;
    final Dialog val$dialog;
    final View val$rootView;

    PadEditNoteFragment$TitleClickBinder(PadEditNoteFragment padEditNoteFragment, View view, Dialog dialog) {
        this.this$0 = padEditNoteFragment;
        this.val$rootView = view;
        this.val$dialog = dialog;
    }

    @Override // java.lang.Runnable
    public void run() {
        View viewFindViewById = this.val$rootView.findViewById(com.android.notes.R.id.backup);
        // ROM 13.5 and later look the title up in the dialog window by id; older versions need an
        // AlertDialog, otherwise the title stays null.
        TextView title = DeviceInfoUtils.getRomVersion() >= 13.5f ? (TextView) this.val$dialog.getWindow().findViewById(R.id.alertTitle) : this.val$dialog instanceof AlertDialog ? DialogUtils.findTitleView((AlertDialog) this.val$dialog) : null;
        if (title == null) {
            NoteLogger.warn("PadEditNoteFragment", "mTitle is null");
        } else {
            title.setOnClickListener(new PadEditNoteFragment$TitleClickBinder$TitleClickListener(this, viewFindViewById));
        }
    }
}
