package com.torviria.widget.dialog;

import android.content.Context;

/**
 * The alert dialog of the older builder API: a VDialog built by VAlertDialog.Builder.
 */
public class VAlertDialog extends VDialog {

    protected VAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Builds a VAlertDialog; the setters return this builder so a chain ends in create(). */
    public static class Builder extends VDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            super.setMessage(messageId);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            super.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            super.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public VAlertDialog create() {
            VAlertDialog dialog = new VAlertDialog(getContext(), 0);
            initDialog(dialog);
            return dialog;
        }
    }
}
