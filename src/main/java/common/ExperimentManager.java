/*
 * Reports whether trial features are on by reading the boolean "experiment_enabled" from the
 * "notes_preferences" store on every call, false when unset; the single instance holds no state.
 */
package common;

import com.android.notes.NotesApplication;
import com.android.notes.utils.NotesUtils;

/**
 * The editor's trial features, switched on in the notes preferences ("experiment_enabled").
 */
public final class ExperimentManager {
    private static final ExperimentManager INSTANCE = new ExperimentManager();

    private ExperimentManager() {
    }

    public static ExperimentManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return NotesUtils.getPreferences(NotesApplication.getAppContext(), "notes_preferences")
                .getBoolean("experiment_enabled", false);
    }
}
