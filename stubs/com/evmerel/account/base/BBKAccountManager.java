package com.evmerel.account.base;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evmerel.account.base.listener.UnRegisterble;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the vendor's account SDK (sign-in service). It answers "not signed in" until the
 * app's own sign-in call (accountLogin) signs in a local account; there is no account server, so
 * a signed-in account has no nickname or photo, and a password check never completes (the
 * vendor's password page is absent). Results are delivered on the main looper, like the SDK's.
 */
public class BBKAccountManager {

    private static final String ACCOUNT_TYPE = "com.bbk.account";
    private static BBKAccountManager sInstance;
    private static boolean sSecuritySDKEnable = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnBBKAccountsUpdateListener> accountListeners = new ArrayList<>();
    private final List<OnVivoTokenUpdateListener> tokenListeners = new ArrayList<>();
    private final List<OnAccountInfoRemouteResultListener> accountInfoListeners = new ArrayList<>();
    private final List<OnPasswordInfoVerifyListener> passwordListeners = new ArrayList<>();
    private String userName;
    private String openId;
    private String uuid;
    private String token;

    public static synchronized BBKAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new BBKAccountManager();
        }
        return sInstance;
    }

    public static BBKAccountManager getInstance(Context context) {
        return getInstance();
    }

    public static void setSecuritySDKEnable(boolean enable) {
        sSecuritySDKEnable = enable;
    }

    public synchronized boolean isLogin() {
        return openId != null;
    }

    public synchronized String getOpenid() {
        return openId;
    }

    public synchronized String getUuid() {
        return uuid;
    }

    public synchronized String getvivoToken() {
        return token;
    }

    /** The account name; masked (all but the last four characters hidden) when asked. */
    public synchronized String getUserName(boolean masked) {
        if (userName == null) {
            return null;
        }
        if (!masked || userName.length() <= 4) {
            return userName;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < userName.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(userName.substring(userName.length() - 4)).toString();
    }

    /** The sign-in page: this stand-in signs in a local account at once and tells the listeners. */
    public void accountLogin(String packageName, String fromPackage, String loginType, Context context) {
        signIn(packageName);
    }

    public void accountLoginForExternalApp(String packageName, String launchType, String loginType, Context context) {
        signIn(packageName);
    }

    private void signIn(String packageName) {
        final Account[] accounts;
        synchronized (this) {
            if (openId == null) {
                userName = "local-" + (packageName == null ? "user" : packageName);
                openId = UUID.randomUUID().toString().replace("-", "");
                uuid = UUID.randomUUID().toString();
                token = UUID.randomUUID().toString();
            }
            accounts = new Account[]{new Account(userName, ACCOUNT_TYPE)};
        }
        final List<OnBBKAccountsUpdateListener> listeners = new ArrayList<>(accountListeners);
        final List<OnVivoTokenUpdateListener> tokens = new ArrayList<>(tokenListeners);
        handler.post(() -> {
            for (OnBBKAccountsUpdateListener l : listeners) {
                l.onAccountsUpdated(accounts);
            }
            for (OnVivoTokenUpdateListener l : tokens) {
                l.onVivoTokenUpdate(true);
            }
        });
    }

    public synchronized void registBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
        if (listener != null && !accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public synchronized void unRegistBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
        accountListeners.remove(listener);
    }

    public synchronized void registerVivoTokenUpdateListener(OnVivoTokenUpdateListener listener) {
        if (listener != null && !tokenListeners.contains(listener)) {
            tokenListeners.add(listener);
        }
    }

    public synchronized void unRegisterVivoTokenUpdateListener(OnVivoTokenUpdateListener listener) {
        tokenListeners.remove(listener);
    }

    public synchronized void registeonAccountInfoRemouteResultListeners(OnAccountInfoRemouteResultListener listener) {
        if (listener != null && !accountInfoListeners.contains(listener)) {
            accountInfoListeners.add(listener);
        }
    }

    public synchronized void unRegistonAccountInfoRemouteResultListeners(OnAccountInfoRemouteResultListener listener) {
        accountInfoListeners.remove(listener);
    }

    public synchronized void registeOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
        if (listener != null && !passwordListeners.contains(listener)) {
            passwordListeners.add(listener);
        }
    }

    public synchronized void unRegistOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
        passwordListeners.remove(listener);
    }

    /** Opens the vendor's password page; it is absent here, so no result ever arrives. */
    public void verifyPasswordInfo(int type, String packageName, Activity activity, String extra) {
    }

    /** Account information as JSON: stat 200 with openid, uuid and token when signed in, else stat 10115. */
    private synchronized String accountInfoJson() {
        JSONObject object = new JSONObject();
        try {
            if (isLogin()) {
                object.put("stat", 200);
                object.put("openid", openId);
                object.put("uuid", uuid);
                object.put("vivotoken", token);
                object.put("name", userName);
            } else {
                object.put("stat", AccountSDKRspCode.NOT_LOGIN);
                object.put("msg", "not signed in");
            }
        } catch (JSONException e) {
            // cannot happen with these values
        }
        return object.toString();
    }

    /** Reports the account information to the registered account-information listeners. */
    public void getAccountInfoRemote(boolean showUi, Activity activity) {
        final String json = accountInfoJson();
        final List<OnAccountInfoRemouteResultListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(accountInfoListeners);
        }
        handler.post(() -> {
            for (OnAccountInfoRemouteResultListener l : listeners) {
                l.onAccountInfoResult(json);
            }
        });
    }

    public UnRegisterble getAccountInfoForResult(boolean showUi, Activity activity,
            OnAccountInfoRemouteResultListener listener) {
        final String json = accountInfoJson();
        return deliver(() -> listener.onAccountInfoResult(json));
    }

    public UnRegisterble getAccountPhoto(OnAccountPhotoDataListener listener) {
        final boolean login = isLogin();
        return deliver(() -> listener.onPhotoError(login ? -1 : AccountSDKRspCode.NOT_LOGIN,
                login ? "no account photo" : "not signed in"));
    }

    public UnRegisterble getNickNameRealTime(OnNickNameRealTimeListener listener, Context context) {
        final boolean login = isLogin();
        final AccountSDKRspCode code = login ? new AccountSDKRspCode(AccountSDKRspCode.SUCCESS, "ok")
                : new AccountSDKRspCode(AccountSDKRspCode.NOT_LOGIN, "not signed in");
        return deliver(() -> listener.onNickNameRealTime(code, new Bundle()));
    }

    /** Posts the callback; unregistering before it runs drops it. */
    private UnRegisterble deliver(final Runnable callback) {
        final boolean[] dropped = {false};
        handler.post(() -> {
            if (!dropped[0]) {
                callback.run();
            }
        });
        return () -> dropped[0] = true;
    }
}
