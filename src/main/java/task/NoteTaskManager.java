package task;

import appstate.AppStateUtils;

/**
 * Whether the app runs restricted: in basic mode (the user agreed only to the offline service on
 * first run) cloud sync, picking pictures and the documents' toggles are off.
 */
public class NoteTaskManager {
    private static final NoteTaskManager INSTANCE = new NoteTaskManager();

    private NoteTaskManager() {
    }

    public static NoteTaskManager getInstance() {
        return INSTANCE;
    }

    public boolean isRestricted() {
        return AppStateUtils.isBasicMode();
    }

    public boolean isLimitedMode() {
        return AppStateUtils.isBasicMode();
    }
}
