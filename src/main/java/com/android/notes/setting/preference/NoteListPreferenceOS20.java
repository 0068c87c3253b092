/*
 * Lets the user pick one value from array-backed entries in a single-choice AlertDialog. Entries
 * and values come from text array resources. setCurrentValue maps a value to its position by
 * comparing text, and the dialog field is non-null from showListDialog until onDismiss, so only
 * one list dialog is open at a time. onBindView shows or hides the widget frame according to
 * showArrow.
 */
package com.android.notes.setting.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row that picks one of its entries in a list dialog; the change listener gets the picked value
 * as an int, and the summary shows the picked entry unless that is turned off.
 */
public class NoteListPreferenceOS20 extends Preference implements DialogInterface.OnDismissListener {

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

    /**
     * Both arrays start empty, so until the setters run, indexOf returns -1 and the dialog lists
     * nothing.
     */
    private CharSequence[] entries = new CharSequence[0];
    private CharSequence[] entryValues = new CharSequence[0];
    private String currentValue;
    private boolean showSummary = true;
    private boolean showArrow;

    public void setEntriesResId(int resId) {
        entries = getContext().getResources().getTextArray(resId);
    }

    public void setEntryValuesResId(int resId) {
        entryValues = getContext().getResources().getTextArray(resId);
    }

    public void setShowSummary(boolean showSummary) {
        this.showSummary = showSummary;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        // notifyChanged triggers a rebind so the arrow updates. setShowSummary does not do this
        // and only affects later setCurrentValue calls.
        notifyChanged();
    }

    /**
     * Returns the first position whose value text equals the argument. A null argument never
     * matches and gives -1.
     */
    private int indexOf(String value) {
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public void setCurrentValue(String value) {
        currentValue = value;
        int index = indexOf(value);
        // The summary stays as it was when the value is unknown, when entries is shorter than
        // entryValues, or when summaries are switched off.
        if (showSummary && index >= 0 && index < entries.length) {
            setSummary(entries[index]);
        }
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /** The picked value goes to the change listener as an int and is kept only if the listener agrees. */
    public void showListDialog() {
        if (dialog != null) {
            return;
        }
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(entries, indexOf(currentValue), (picked, which) -> {
                    String value = entryValues[which].toString();
                    // The values must be integer strings, otherwise parseInt throws. The dialog
                    // closes whether or not the listener accepts the value.
                    if (callChangeListener(Integer.parseInt(value))) {
                        setCurrentValue(value);
                    }
                    picked.dismiss();
                })
                .create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The widget frame is the standard slot at the row's end, and it takes no space when
        // hidden.
        View arrow = view.findViewById(android.R.id.widget_frame);
        if (arrow != null) {
            arrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        }
    }


}
