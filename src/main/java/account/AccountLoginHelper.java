/*
 * Wraps the account SDK in a lazily built singleton that reports sign-in and sign-out. init stores
 * the application context and callback, registers one account-update listener, and records the
 * current open id. On each later update the SDK's open id is compared with that record, and only
 * on a change are the callback and then a copy of the listeners told. A non-null open id counts as
 * a sign-in and passes the SDK token; a null one counts as a sign-out and passes the previous open
 * id.
 */
package account;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.android.notes.utils.LogUtils2;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnBBKAccountsUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account as the app sees it, over the system account SDK: its ids and token, and
 * sign-in and sign-out told to one callback (given at init) and to any number of listeners.
 */
public class AccountLoginHelper {
    private static final String TAG = "AccountLoginHelper";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AccountLoginHelper sInstance;

    private final List<LoginListener> listeners = new ArrayList<>();
    private LoginCallback callback;
    private Context context;
    /**
     * The open id seen at the last init or change; repeated update events for the same account
     * match it and are ignored.
     */
    private String lastOpenId;
    /**
     * Guards registration, so repeated init calls register accountsListener only once.
     */
    private boolean initialized;

    private final OnBBKAccountsUpdateListener accountsListener = new OnBBKAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            dispatchChange();
        }
    };

    public static AccountLoginHelper getInstance() {
        if (sInstance == null) {
            synchronized (AccountLoginHelper.class) {
                if (sInstance == null) {
                    sInstance = new AccountLoginHelper();
                }
            }
        }
        return sInstance;
    }

    private BBKAccountManager manager() {
        // Before init, or when init got a null context, the SDK's context-free instance is used.
        return context != null ? BBKAccountManager.getInstance(context) : BBKAccountManager.getInstance();
    }

    /**
     * Starts following the account; the callback hears every later sign-in and sign-out.
     */
    public synchronized void init(Context context, String deviceId, LoginCallback callback) {
        // Only the application context is kept, so a passed activity is not held by the singleton.
        this.context = context == null ? null : context.getApplicationContext();
        this.callback = callback;
        if (!initialized) {
            manager().registBBKAccountsUpdateListener(accountsListener);
            initialized = true;
        }
        // Recording the open id here means the first update after init fires only if the account
        // really changed since.
        lastOpenId = manager().getOpenid();
        LogUtils2.d(TAG, "init, login=" + isLogin());
    }

    private void dispatchChange() {
        String openId = getOpenId();
        LoginCallback cb;
        List<LoginListener> copy;
        String previous;
        // Comparing and replacing lastOpenId and taking the snapshot happen under the lock, while
        // the calls below run outside it. A listener may add or remove listeners without touching
        // the list being iterated, and other threads are not blocked while the listeners run.
        synchronized (this) {
            previous = lastOpenId;
            if (TextUtils.equals(previous, openId)) {
                return;
            }
            lastOpenId = openId;
            cb = callback;
            copy = new ArrayList<>(listeners);
        }
        // Example: with lastOpenId "a" and the SDK now giving null, the callback and listeners get
        // onLogout("a"); going from null to "b", they get onLogin with the current token.
        boolean login = openId != null;
        LogUtils2.d(TAG, "accounts updated, login=" + login);
        if (login) {
            String token = getToken();
            if (cb != null) {
                cb.onLogin(token);
            }
            for (LoginListener l : copy) {
                l.onLogin(token);
            }
        } else {
            if (cb != null) {
                cb.onLogout(previous);
            }
            for (LoginListener l : copy) {
                l.onLogout(previous);
            }
        }
    }

    public boolean isLogin() {
        return manager().isLogin();
    }

    public String getOpenId() {
        return manager().getOpenid();
    }

    /** The id the app stores as the last signed-in account: the account's open id. */
    public String getAccountId() {
        return getOpenId();
    }

    public String getUuid() {
        return manager().getUuid();
    }

    public String getToken() {
        return manager().getvivoToken();
    }

    public synchronized void addListener(LoginListener listener) {
        // Null and duplicate listeners are ignored, so each listener hears a change at most once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /** Told by init's caller: sign-in with the new token, sign-out with the old open id. */
    public interface LoginCallback {
        void onLogin(String token);

        void onLogout(String openId);
    }

    public interface LoginListener {
        void onLogin(String token);

        void onLogout(String openId);
    }
}
