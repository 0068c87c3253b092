package picker;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.android.notes.utils.ApplicationUtils;

/**
 * The soft keyboard as the AI command picker needs it: the height the keyboard covers now, and
 * the callback of a picked command.
 */
public class PickerUtils {

    /** What a picked AI command does: run it at once, or put it into the input box first. */
    public interface PickerCallback {
        boolean executeCommand(String cmd);

        boolean fillCommand(String cmd);
    }

    /** The visible height of the input method window in px, 0 while it is hidden. */
    public static int getKeyboardHeight() {
        Context context = ApplicationUtils.getApplication();
        InputMethodManager imm = context == null ? null : context.getSystemService(InputMethodManager.class);
        if (imm == null) {
            return 0;
        }
        try {
            return imm.getInputMethodWindowVisibleHeight();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
