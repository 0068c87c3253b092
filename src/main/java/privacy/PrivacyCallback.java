package privacy;

import android.os.IInterface;

/**
 * Told whether the user accepted the privacy terms in the dialog (false: declined or closed). A
 * binder interface, so the answer can also reach a caller in another process.
 */
public interface PrivacyCallback extends IInterface {

    void onPrivacyResult(boolean isSuccess);
}
