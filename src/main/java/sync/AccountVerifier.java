package sync;

import android.app.Activity;

import com.android.notes.NotesBaseApplication;
import com.evmerel.account.base.BBKAccountManager;

/**
 * Checks the cloud account before a sync is tried again: it passes while the user is signed in
 * and the account still holds its token.
 */
public class AccountVerifier {
    private static final AccountVerifier INSTANCE = new AccountVerifier();

    public interface OnVerifyListener {
        void onVerified(boolean verified);
    }

    public static AccountVerifier getInstance() {
        return INSTANCE;
    }

    public void verify(Activity activity, OnVerifyListener listener) {
        BBKAccountManager account = BBKAccountManager.getInstance(NotesBaseApplication.getInstance());
        String token = account.getvivoToken();
        listener.onVerified(account.isLogin() && token != null && !token.isEmpty());
    }
}
