/*
 * Records, per guide key, whether a first-use guide was shown, in private shared preferences
 * opened by init.
 */
package guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which first-use guides were shown (shared preferences "notes_guide").
 */
public final class GuideManager {
    private static final GuideManager INSTANCE = new GuideManager();
    private SharedPreferences preferences;

    private GuideManager() {
    }

    public static GuideManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call with a non-null context opens the preferences. Before that, isShown is
     * false and setShown does nothing.
     */
    public synchronized void init(Context context) {
        if (preferences == null && context != null) {
            preferences = context.getSharedPreferences("notes_guide", Context.MODE_PRIVATE);
        }
    }

    public boolean isShown(String guide) {
        return preferences != null && preferences.getBoolean(guide, false);
    }

    public void setShown(String guide) {
        if (preferences != null) {
            // apply writes to disk in the background, but isShown sees the flag at once.
            preferences.edit().putBoolean(guide, true).apply();
        }
    }
}
