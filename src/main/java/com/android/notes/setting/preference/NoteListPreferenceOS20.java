package com.android.notes.setting.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;

public class NoteListPreferenceOS20 extends Preference implements DialogInterface.OnDismissListener {

    /**
     * onDismiss clears this field, so a non-null value means the dialog from this preference has
     * not yet been dismissed.
     */
    private Dialog dialog;
    private Handler handler = new Handler();

    public NoteListPreferenceOS20(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteListPreferenceOS20(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog = null;
    }


}
