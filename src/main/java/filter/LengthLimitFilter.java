package filter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a text field to maxLength characters and tells the listener, on each edit, whether the
 * edit reached past the limit (the listener shows or hides the limit message).
 */
public class LengthLimitFilter extends InputFilter.LengthFilter {

    public interface OnLimitListener {
        void onLimit(boolean isOverLimit);
    }

    private final int maxLength;
    private final String limitMessage;
    private final OnLimitListener listener;

    public LengthLimitFilter(Context context, int maxLength, String limitMessage, OnLimitListener listener) {
        super(maxLength);
        this.maxLength = maxLength;
        this.limitMessage = limitMessage;
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean overLimit = dest.length() - (dend - dstart) + (end - start) > maxLength;
        if (listener != null) {
            listener.onLimit(overLimit);
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
