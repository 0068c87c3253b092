package privacy;

/**
 * Whether encrypted notes are shown in the clear: the state is on while the password screen has
 * let them show, and is cleared when the list that shows them closes or hides.
 */
public class PrivacyManager {
    private static final PrivacyManager INSTANCE = new PrivacyManager();

    private volatile boolean passwordShowing;
    private volatile long lastAccessTime;

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    public void setPasswordShowing(boolean showing) {
        passwordShowing = showing;
    }

    /** An encrypted note opens without asking again only while the password state is on. */
    public boolean isUnlocked() {
        return passwordShowing;
    }

    /** A note of the list was opened (or asked for its password). */
    public void onNoteAccessed() {
        lastAccessTime = System.currentTimeMillis();
    }
}
