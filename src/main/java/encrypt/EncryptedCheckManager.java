package encrypt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The check that hides an encrypted note's content until the user unlocks it again: whether it is
 * on (not in this version: nothing turns it on), whether it is running, the request code of the
 * unlock screen being waited for, and the observers told when the check passes or is needed again.
 */
public class EncryptedCheckManager {
    private static final EncryptedCheckManager INSTANCE = new EncryptedCheckManager();
    /** The request code of the unlock started for the check; -1 when none is pending. */
    public static int requestCode = -1;

    private final List<EncryptedCheckObserver> observers = new CopyOnWriteArrayList<>();
    private final boolean checkEnabled = false;
    private final boolean checking = false;
    private boolean skipNextCheck;
    private boolean homeKeyPressed;

    public interface EncryptedCheckObserver {
        void onUpdate(boolean update);
    }

    public static EncryptedCheckManager getInstance() {
        return INSTANCE;
    }

    public boolean isCheckEnabled() {
        return checkEnabled;
    }

    public boolean isChecking() {
        return checking;
    }

    /** The next screen change does not start the check (the user opens the note's editor). */
    public void skipNextCheck() {
        skipNextCheck = true;
    }

    public void setHomeKeyPressed(boolean pressed) {
        homeKeyPressed = pressed;
    }

    public void addObserver(EncryptedCheckObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(EncryptedCheckObserver observer) {
        observers.remove(observer);
    }
}
