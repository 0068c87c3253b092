package aisettings;

import com.android.notes.NotesApplication;
import com.android.notes.utils.NotesUtils;

/**
 * The user's AI settings: how a note opens while the editor holds AI content (0 asks only when
 * the content is unsaved, 1 always asks first).
 */
public class AiSettingsManager {
    private static final AiSettingsManager INSTANCE = new AiSettingsManager();

    public static AiSettingsManager getInstance() {
        return INSTANCE;
    }

    public int getOpenMode() {
        return NotesUtils.getPreferences(NotesApplication.getInstance(), "notes_preferences").getInt("ai_open_mode", 0);
    }
}
