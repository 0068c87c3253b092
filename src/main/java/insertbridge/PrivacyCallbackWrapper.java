package insertbridge;

import android.os.Binder;

import insertapi.PrivacyCallback;

/**
 * Carries the caller's privacy callback in the bundle of PrivacyRequestActivity (as a binder of
 * this process), so the screen can answer it once the user has chosen.
 */
public class PrivacyCallbackWrapper extends Binder {
    private final PrivacyCallback callback;

    public PrivacyCallbackWrapper(PrivacyCallback callback) {
        this.callback = callback;
    }

    public void sendResult(boolean granted) {
        InsertResults.sendPrivacyResult(callback, granted);
    }
}
