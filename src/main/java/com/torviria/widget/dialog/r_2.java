package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

/**
 * The alert dialog builder most screens use: title, message, buttons, a choice list, a custom
 * view or a loading message, then a() builds the VDialog. The type (second constructor
 * argument) is the layout kind the screen asks for; a loading message (P) makes a loading dialog.
 */
public class r_2 extends VDialog.Builder {
    private final int type;
    private boolean loading;
    private DialogInterface.OnDismissListener dismissListener;

    public r_2(Context context, int type) {
        super(context, 0);
        this.type = type;
    }

    public r_2(Context context) {
        this(context, 0);
    }

    /** Title from a resource. */
    public r_2 H(int titleId) {
        setTitle(titleId);
        return this;
    }

    /** Title. */
    public r_2 I(CharSequence title) {
        setTitle(title);
        return this;
    }

    /** Message from a resource. */
    public r_2 r(int messageId) {
        setMessage(messageId);
        return this;
    }

    /** Message. */
    public r_2 s(CharSequence message) {
        setMessage(message);
        return this;
    }

    /** Positive button. */
    public r_2 C(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    /** Negative button. */
    public r_2 v(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
        return this;
    }

    /** Negative button with this text. */
    public r_2 w(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    /** Custom view. */
    public r_2 m(View view) {
        setView(view);
        return this;
    }

    /** Custom view (a guide view placed under the message). */
    public r_2 M(View view) {
        setView(view);
        return this;
    }

    /** Custom view from a layout. */
    public r_2 J(int layoutResId) {
        setView(layoutResId);
        return this;
    }

    /** Single choice list. */
    public r_2 F(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /** Single choice list drawn by an adapter. */
    public r_2 E(android.widget.ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    /** Single choice list of entries (i_2); the selected entry is checked. */
    public r_2 u(List<?> entries, DialogInterface.OnClickListener listener) {
        CharSequence[] items = new CharSequence[entries.size()];
        int checked = -1;
        for (int i = 0; i < items.length; i++) {
            Object entry = entries.get(i);
            items[i] = String.valueOf(entry);
            if (entry instanceof i_2 && ((i_2) entry).isSelected()) {
                checked = i;
            }
        }
        setSingleChoiceItems(items, checked, listener);
        return this;
    }

    /** Loading message: the dialog shows a spinner beside it. */
    public r_2 P(String message) {
        loading = true;
        setMessage(message);
        setCancelable(false);
        return this;
    }

    /** Whether the dialog can be cancelled. */
    public r_2 l(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /** Dismiss listener. */
    public r_2 A(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        setOnDismissListener(listener);
        return this;
    }

    public int getType() {
        return type;
    }

    /** Builds the dialog. */
    public VDialog a() {
        VDialog dialog = create();
        if (loading) {
            dialog.setDialogMode(DialogController.MODE_LOADING);
        }
        return dialog;
    }
}
