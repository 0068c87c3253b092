package settings;

/**
 * A settings screen that can be opened from inside the app or from the system settings. Only a
 * screen opened from the app follows the app's display settings.
 */
public interface FromNotesAware {

    boolean isFromNotes();

    default boolean followsDefaultDisplay() {
        return isFromNotes();
    }
}
