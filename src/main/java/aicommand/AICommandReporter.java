package aicommand;

import com.android.notes.utils.LogUtils2;

/**
 * Records how the AI command suggestions are used: the history list shown, and which row of how
 * many was chosen.
 */
public class AICommandReporter {
    private static final String TAG = "AICommandReporter";
    private static final AICommandReporter INSTANCE = new AICommandReporter();

    public static AICommandReporter getInstance() {
        return INSTANCE;
    }

    public static void reportHistoryShow() {
        LogUtils2.d(TAG, "history shown");
    }

    /** The chosen row (0-based, history rows after match rows) of total rows. */
    public static void reportChoose(int total, int position) {
        LogUtils2.d(TAG, "chose " + position + " of " + total);
    }
}
