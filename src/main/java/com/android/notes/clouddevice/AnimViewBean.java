package com.android.notes.clouddevice;

import android.content.Context;
import android.text.SpannableString;

/**
 * Builds the device dialogs' texts from a string or plural resource filled with its arguments.
 */
public final class AnimViewBean {
    private AnimViewBean() {
    }

    public static SpannableString getQuantitySpannable(Context context, int pluralsRes, int quantity, Object... args) {
        return new SpannableString(context.getResources().getQuantityString(pluralsRes, quantity, args));
    }

    public static SpannableString getStringSpannable(Context context, int stringRes, Object... args) {
        return new SpannableString(context.getString(stringRes, args));
    }
}
