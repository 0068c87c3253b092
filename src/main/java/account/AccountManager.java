package account;

import android.app.Activity;
import android.content.Intent;

import com.android.notes.NotesApplication;
import com.android.notes.utils.LogUtils2;
import com.evmerel.account.base.BBKAccountManager;

/** The user's account as the "my" page shows it, over the account SDK. */
public class AccountManager {
    private static final String TAG = "AccountManager";
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    private BBKAccountManager sdk() {
        return BBKAccountManager.getInstance(NotesApplication.getInstance());
    }

    public boolean isLogin() {
        return sdk().isLogin();
    }

    public String getAccountName(boolean masked) {
        return sdk().getUserName(masked);
    }

    /** The account SDK here keeps no phone number. */
    public String getAccountPhone(boolean masked) {
        return "";
    }

    public String getAccountId() {
        return sdk().getOpenid();
    }

    /** The account's own page in the account app; nothing opens when that app is missing. */
    public void openAccountPage(Activity activity) {
        Intent intent = new Intent("com.evmerel.account.ACCOUNT_MAIN");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils2.error(TAG, "openAccountPage failed", e);
        }
    }

    public void login(String packageName, String from, String loginType, Activity activity) {
        sdk().accountLogin(packageName, from, loginType, activity);
    }

    public void loginBySdk(String packageName, String from, String loginType, Activity activity) {
        sdk().accountLoginForExternalApp(packageName, from, loginType, activity);
    }

    /** The nickname and avatar of the account, delivered to the requester's listener on the main thread. */
    public TableCellLocator requestUserInfo(String from, AccountInfoRequester requester) {
        return new TableCellLocator(sdk().getNickNameRealTime(
                (code, bundle) -> requester.getListener().userInfoReceive(code, bundle), NotesApplication.getInstance()));
    }
}
