/*
 * Holds the parameters of one pending password check and starts it through the account SDK. It
 * also forwards verify-listener registration to the SDK and starts sign-in. setVerifyParams must
 * come before startVerify, and each startVerify takes the stored activity, so a second call
 * without new parameters does nothing.
 */
package accountlogin;

import android.app.Activity;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;

/**
 * The account steps the shorthand screens start: the password check of the signed-in account
 * (set the parameters, then start it; the result goes to the verify listeners) and the sign-in.
 */
public final class AccountLoginHelper {
    private static final AccountLoginHelper INSTANCE = new AccountLoginHelper();

    private int mVerifyType;
    private String mVerifyPackage;
    private Activity mVerifyActivity;
    private String mVerifyExtra;

    private AccountLoginHelper() {
    }

    public static AccountLoginHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setVerifyParams(int type, String packageName, Activity activity, String extra) {
        mVerifyType = type;
        mVerifyPackage = packageName;
        mVerifyActivity = activity;
        mVerifyExtra = extra;
    }

    public void startVerify() {
        Activity activity;
        // The activity is taken and cleared under the lock, so two callers cannot both start the
        // same check.
        synchronized (this) {
            activity = mVerifyActivity;
            // Clearing it also drops the singleton's reference to the activity once the check is
            // under way.
            mVerifyActivity = null;
        }
        if (activity == null) {
            return;
        }
        BBKAccountManager.getInstance(activity).verifyPasswordInfo(mVerifyType, mVerifyPackage, activity, mVerifyExtra);
    }

    public void addPasswordVerifyListener(OnPasswordInfoVerifyListener listener) {
        // Listeners go to the SDK's context-free instance, while the check itself uses the
        // instance for the activity.
        BBKAccountManager.getInstance().registeOnPasswordInfoVerifyListener(listener);
    }

    public void removePasswordVerifyListener(OnPasswordInfoVerifyListener listener) {
        BBKAccountManager.getInstance().unRegistOnPasswordInfoVerifyListener(listener);
    }

    public void startLogin(String packageName, String fromPackage, String loginType, Activity activity) {
        BBKAccountManager.getInstance(activity).accountLogin(packageName, fromPackage, loginType, activity);
    }
}
