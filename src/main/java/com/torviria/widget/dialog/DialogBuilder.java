package com.torviria.widget.dialog;

import android.content.Context;

/**
 * The alert dialog builder (r_2) under the name some screens use, with its title and message
 * setters for plain text.
 */
public class DialogBuilder extends r_2 {

    public DialogBuilder(Context context, int type) {
        super(context, type);
    }

    public DialogBuilder setTitleText(CharSequence title) {
        setTitle(title);
        return this;
    }

    public DialogBuilder setMessageText(CharSequence message) {
        setMessage(message);
        return this;
    }
}
