package edit;

import android.app.Activity;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

/**
 * One editing session of the tablet editor: the activity and fragment it runs in and when it began.
 */
public class EditSessionHelper {
    private final Activity activity;
    private final Fragment fragment;
    private final long startTime;

    public EditSessionHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.startTime = SystemClock.elapsedRealtime();
    }
}
