/*
 * Runs against an already built dialog to find its title TextView and attach an
 * EasterEggClickListener that can reveal a container view from rootView. The toast field is read
 * and replaced by that listener, so successive taps can cancel the last toast.
 */
package com.android.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.utils.DeviceInfoUtils;
import com.android.notes.utils.DialogTitleUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.vivo.connect.R;

class EasterEggSetupTask implements Runnable {
    final EditNoteFragment fragment;
    final View rootView;
    final Dialog titleDialog;
    Toast toast;

    EasterEggSetupTask(EditNoteFragment editNoteFragment, View view, Dialog dialog) {
        this.fragment = editNoteFragment;
        this.rootView = view;
        this.titleDialog = dialog;
    }

    @Override
    public void run() {
        TextView textView;
        View titleContainer = this.rootView.findViewById(2131298378);
        // The threshold is 6.0 when DisplayUtils.isExportProject() is true and 13.5 otherwise. For
        // example, version 13.0 with that flag false takes the AlertDialog path instead of the
        // window lookup.
        if (DeviceInfoUtils.getOsVersion() >= (DisplayUtils.isExportProject() ? 6.0f : 13.5f)) {
            textView = (TextView) this.titleDialog.getWindow().findViewById(R.id.alertTitle);
        } else if (this.titleDialog instanceof AlertDialog) {
            textView = DialogTitleUtils.getTitleView((AlertDialog) this.titleDialog);
        } else {
            textView = null;
        }
        if (textView == null) {
            LogUtils2.log("EditNoteFragment", "mTitle is null");
        } else {
            textView.setOnClickListener(new EasterEggClickListener(this, titleContainer));
        }
    }
}
