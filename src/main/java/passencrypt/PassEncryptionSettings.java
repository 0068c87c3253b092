package passencrypt;

/**
 * Whether encrypted notes may open unlocked from the split home. The password is asked by the
 * system's lock screen each time a note opens, so nothing stays verified here: only a skip, set
 * for the next note of a folder just unlocked, lets one check pass.
 */
public class PassEncryptionSettings {
    private static final PassEncryptionSettings INSTANCE = new PassEncryptionSettings();

    private boolean skipVerify;

    public static PassEncryptionSettings getInstance() {
        return INSTANCE;
    }

    public boolean isPasswordVerified() {
        if (skipVerify) {
            skipVerify = false;
            return true;
        }
        return false;
    }

    public boolean isVerifyValid() {
        return false;
    }

    public void setSkipVerify(boolean skip) {
        skipVerify = skip;
    }
}
