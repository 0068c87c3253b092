package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.widget.components.progress.VProgressBar;

/**
 * The second dialog builder: choice lists, a loading message, and a progress dialog whose bar
 * and text views the owner updates (d0() switches to it; m(), i() and h() give its views);
 * c() builds the VDialog.
 */
public class o_2 extends VDialog.Builder {
    private final int type;
    private boolean loading;
    private LinearLayout progressLayout;
    private VProgressBar progressBar;
    private TextView progressText;
    private TextView percentText;

    public o_2(Context context, int type) {
        super(context, 0);
        this.type = type;
    }

    public o_2(Context context) {
        this(context, 0);
    }

    /** Title from a resource. */
    public o_2 Q(int titleId) {
        setTitle(titleId);
        return this;
    }

    /** Single choice list. */
    public o_2 O(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /** Plain item list. */
    public o_2 y(CharSequence[] items, DialogInterface.OnClickListener listener) {
        setItems(items, listener);
        return this;
    }

    /** Negative button. */
    public o_2 D(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
        return this;
    }

    /** Loading message: the dialog shows a spinner beside it. */
    public o_2 O0(String message) {
        loading = true;
        setMessage(message);
        return this;
    }

    /** Makes this a progress dialog: a horizontal bar with a progress text and a percent text. */
    public o_2 d0() {
        Context context = getContext();
        progressLayout = new LinearLayout(context);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressBar = new VProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout texts = new LinearLayout(context);
        texts.setGravity(Gravity.CENTER_VERTICAL);
        progressText = new TextView(context);
        percentText = new TextView(context);
        texts.addView(progressText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        texts.addView(percentText);
        progressLayout.addView(texts);
        progressLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setView(progressLayout);
        return this;
    }

    /** The progress bar (after d0()). */
    public VProgressBar m() {
        return progressBar;
    }

    /** The progress text view (after d0()). */
    public TextView i() {
        return progressText;
    }

    /** The percent text view (after d0()). */
    public TextView h() {
        return percentText;
    }

    public int getType() {
        return type;
    }

    /** Builds the dialog. */
    public VDialog c() {
        VDialog dialog = create();
        if (loading) {
            dialog.setDialogMode(DialogController.MODE_LOADING);
        }
        return dialog;
    }
}
