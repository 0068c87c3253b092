package editcore;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

/**
 * What an activity holds for the editor while it runs: released when the editor is destroyed.
 */
public final class EditCache {
    private EditCache() {
    }

    /** Lets the input method drop the editor's views that the activity still served. */
    public static void release(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
