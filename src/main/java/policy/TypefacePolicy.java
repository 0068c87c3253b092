package policy;

import android.os.Process;
import android.os.UserHandle;

/**
 * Per-user policy: on a secondary user the app skips the features that need the owner's
 * services.
 */
public final class TypefacePolicy {
    private static final TypefacePolicy INSTANCE = new TypefacePolicy();

    private TypefacePolicy() {
    }

    public static TypefacePolicy getInstance() {
        return INSTANCE;
    }

    public boolean isSecondaryUser() {
        return !Process.myUserHandle().equals(UserHandle.getUserHandleForUid(0));
    }
}
