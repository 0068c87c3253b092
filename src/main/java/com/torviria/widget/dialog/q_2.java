package com.torviria.widget.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Text helpers of the progress dialog.
 */
public final class q_2 {
    private q_2() {
    }

    /** "NN%": the number in numberSize px, the percent sign in percentSize px (0 keeps the size). */
    public static CharSequence i(int numberSize, int percentSize, int progress) {
        String number = String.valueOf(progress);
        SpannableStringBuilder sb = new SpannableStringBuilder(number).append('%');
        if (numberSize > 0) {
            sb.setSpan(new AbsoluteSizeSpan(numberSize), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (percentSize > 0) {
            sb.setSpan(new AbsoluteSizeSpan(percentSize), number.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }
}
