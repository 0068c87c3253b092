package track;

import android.content.SharedPreferences;

import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.NotesUtils;

/**
 * The settings pages' red dots (badges), by number: 1 the privacy policy row, 2 the other
 * settings row, 3 a new version on the check update row, 4 the settings row of the "my" page.
 * A badge shows until its row is clicked; exposures are only counted.
 */
public class TrackUtils {
    public static final TrackUtils INSTANCE = new TrackUtils();

    private static SharedPreferences prefs() {
        return NotesUtils.getPreferences(AppContextHolder.getContext(), "notes_badges");
    }

    public boolean isBadgeVisible(int badge) {
        return !prefs().getBoolean("badge_clicked_" + badge, false);
    }

    public void onBadgeClicked(int badge) {
        prefs().edit().putBoolean("badge_clicked_" + badge, true).apply();
    }

    public void onBadgeExposed(int badge) {
        String key = "badge_exposed_" + badge;
        prefs().edit().putInt(key, prefs().getInt(key, 0) + 1).apply();
    }
}
