package attachcore;

import android.widget.EditText;

/**
 * An attachment span that shows a pressed look while touched, and drops it again.
 */
public interface TouchableAttachment {
    /** Drops the pressed look of the span (and its like) in the edit text. */
    void cancelTouchFeedback(EditText editText);
}
