/*
 * Tracks whether the user is logged in to the system account and whether its token is valid,
 * caches both in atomic flags, and notifies registered listeners. updateLoginState recomputes
 * login from the connbase permission setting and the account SDK. It runs at construction, on
 * account updates, and whenever one of three watched global settings changes. Token validity
 * starts equal to login and is then moved by SDK token callbacks, by the platform AccountManager
 * listener on older account apps, or by callers. setAndDispatchVivoTokenUpdateIfNeed notifies
 * token listeners only on a real change. Nickname and avatar lookups are asynchronous SDK requests
 * whose results land in cached fields, and release unregisters everything and nulls the
 * references.
 */
package com.vivo.handoff.connectbase.connect.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.SuppressLint;
import android.app.IActivityManager;
import android.app.UserSwitchObserver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IRemoteCallback;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.evmerel.account.base.AccountSDKRspCode;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountPhotoDataListener;
import com.evmerel.account.base.OnBBKAccountsUpdateListener;
import com.evmerel.account.base.OnNickNameRealTimeListener;
import com.evmerel.account.base.OnVivoTokenUpdateListener;
import com.evmerel.account.base.listener.UnRegisterble;
import com.vivo.handoff.connectbase.bean.AccountInfo;
import com.vivo.handoff.util.ConnBasePermissionTools;
import com.vivo.handoff.util.ObjectUtils;

import logging.LogHelper;
import baselog.Log2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HandOffAccountManager implements IHandOffAccountManager, OnAccountPhotoDataListener, OnNickNameRealTimeListener, OnBBKAccountsUpdateListener, OnVivoTokenUpdateListener {
    public Context mContext;
    public BBKAccountManager mBBKAccountManager;
    public ArrayList<AccountChangeListener> mAccountChangeListeners;
    public ArrayList<AccountTokenListener> mTokenChangeListeners;
    public UnRegisterble mAvatarRequest;
    public UnRegisterble mNickNameRequest;
    /**
     * Cached login result, written only by updateLoginState and forced false whenever the connbase
     * permission is not granted.
     */
    public AtomicBoolean mLoginCache = new AtomicBoolean(false);
    public AccountManager mAccountManager;
    /**
     * Filled by onNickNameRealTime and cleared on each account update, so it can be null until a
     * getAccountInfo request completes.
     */
    public AccountInfo mCacheAccountInfo;
    /**
     * Set by onPhotoLoad to the URL on code 200 and to an empty string otherwise. Null means
     * nothing has loaded since the last account update.
     */
    public String mAvatarUrl;
    /**
     * Stored when registerUserSwitchObserver builds the observer, so release can unregister the
     * same instance and then clear it.
     */
    private UserSwitchObserver mUserSwitchObserver;
    public final AtomicBoolean mVivoTokenValid = new AtomicBoolean(false);
    /**
     * Kept as a field so release can remove exactly the listener instance that was added on older
     * account apps.
     */
    public final OnAccountsUpdateListener mAccountsUpdateListener = accounts -> handleOldAccountsChanged(accounts);

    /**
     * 旧版账号应用：vivoToken无效时，发现vivo账号则置为有效
     */
    private void handleOldAccountsChanged(Account[] accounts) {

        // This path can only turn the token valid, never invalid, and returns early if the flag is
        // already true or accounts is null. Example: flag false and two accounts of type
        // BBKOnLineService; the first match sets true and dispatches, the second sees no change
        // and dispatches nothing.
        boolean tokenValid = mVivoTokenValid.get();
        String size = accounts == null ? "null" : accounts.length + "";
        LogHelper.log("IHandOffAccountManager", "onAccountChangedOfOldBBKAccount accounts.size:%s tokenValid:%s", size, tokenValid);
        if (tokenValid || accounts == null) {
            return;
        }
        for (Account account : accounts) {
            if (TextUtils.equals("BBKOnLineService", account.type)) {
                LogHelper.log("IHandOffAccountManager", "onAccountChangedOfOldBBKAccount find bbkAccount");
                setAndDispatchVivoTokenUpdateIfNeed(true);
            }
        }
    }

    private void setAndDispatchVivoTokenUpdateIfNeed(boolean validToken) {
        // Compares before writing, so listeners hear only transitions: false to true dispatches
        // once, true to true does nothing.
        boolean tokenChanged = mVivoTokenValid.get() != validToken;
        LogHelper.log("IHandOffAccountManager", "updateVivoTokenValid validToken:%s tokenChanged:%s", validToken, tokenChanged);
        if (tokenChanged) {
            mVivoTokenValid.set(validToken);
            dispatchVivoTokenChanged();
        }
    }

    /**
     * 账号切换监听器未被保存，始终返回null
     */
    private AccountSwitchListener getAccountSwitchListener() {
        return null;
    }

    /**
     * 监听设备开通、connbase权限及应用授权设置的变化
     */
    public final ContentObserver mSettingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handlePermissionChanged();
        }
    };


    /**
     * initLogin runs before any listener or observer is registered, so both flags already hold
     * values before a callback can compare against them.
     */
    public HandOffAccountManager(Context context) {
        mContext = context;
        mBBKAccountManager = BBKAccountManager.getInstance(mContext);
        mAccountManager = AccountManager.get(mContext);
        mAccountChangeListeners = new ArrayList<>();
        mTokenChangeListeners = new ArrayList<>();

        initLogin();
        registerAccountListeners();
        registerUserSwitchObserver();
        registerSettingsObserver();
    }

    /**
     * Recomputes login, aligns the token flag to it, then tells login listeners. Login listeners
     * hear every settings change even if login did not change; token listeners hear only an actual
     * change.
     */
    private void handlePermissionChanged() {
        LogHelper.log("IHandOffAccountManager", "onConnBasePermissionChanged--->");

        updateLoginState();
        setAndDispatchVivoTokenUpdateIfNeed(isLogin());
        dispatchLoginChanged(isLogin());
    }

    @Override
    public void setUserSwitchChangeListener(AccountSwitchListener listener) {
    }


    @SuppressLint("DiscouragedPrivateApi")
    public static IActivityManager getActivityManager() {
        IActivityManager manager = null;
        try {
            Class<?> activityManagerClass = Class.forName("android.app.ActivityManager");
            Method getService = activityManagerClass.getDeclaredMethod("getService");
            getService.setAccessible(true);
            manager = (IActivityManager) getService.invoke(null);
        } catch (Exception  e) {
            Log2.log("IHandOffAccountManager", "getService Exception " + e.getMessage());
        }
        return manager;
    }


    /**
     * Exceptions from the lookup or from the remote registration are logged, not thrown, so
     * construction continues without the observer.
     */
    public void registerUserSwitchObserver() {

        try {
            IActivityManager manager = getActivityManager();
            if (manager != null) {
                manager.registerUserSwitchObserver(mUserSwitchObserver = new UserSwitchObserver() {
                    @Override
                    public void onUserSwitchComplete(int newUserId) throws RemoteException {
                        super.onUserSwitchComplete(newUserId);
                        Log2.log("IHandOffAccountManager", "onUserSwitchComplete:" + newUserId);

                        try {
                            if (getAccountSwitchListener() != null) {
                                getAccountSwitchListener().onAccountSwitched();
                            } else {
                                Log2.log("IHandOffAccountManager", "onUserSwitchComplete: mAccountSwitchListener is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log2.log("IHandOffAccountManager", "onUserSwitchComplete  error: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onUserSwitching(int newUserId, IRemoteCallback reply) throws RemoteException {
                        super.onUserSwitching(newUserId, reply);
                        Log2.log("IHandOffAccountManager", "onUserSwitching:" + newUserId);
                    }
                }, "handOff");
            } else {
                Log2.log("IHandOffAccountManager", "registerUserSwitchObserver iActivityManager is null");

            }
        } catch (Exception e) {
            Log2.log("IHandOffAccountManager", "registerUserSwitchObserver Exception " + e.getMessage());
        }
    }


    private void registerAccountListeners() {
        if (mBBKAccountManager != null) {
            // 账号信息变更的回调
            mBBKAccountManager.registBBKAccountsUpdateListener(this);
        }
        // Selects one token source. If the account app package's versionCode is at least 6080215,
        // the SDK token listener is used; otherwise the platform AccountManager listener is used.
        // A missing package or a lookup error leaves highVersion false and so selects the
        // AccountManager path.
        boolean highVersion = false;
        try {
            if (mContext != null) {

                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo("com.evmerel.account", 0);
                highVersion = packageInfo.versionCode >= 6080215;
            }
        } catch (Exception e) {
            LogHelper.log("IHandOffAccountManager", "checkOldAccountVersion failed; e:%s", e.getMessage());
        }

        if (highVersion) {
            // vivo ID Token更新的回调
            LogHelper.log("IHandOffAccountManager", "new bbkAccount registerVivoTokenUpdateListener; manager.isNull:%s", mBBKAccountManager == null);
            if (mBBKAccountManager != null) {
                mBBKAccountManager.registerVivoTokenUpdateListener(this);
            }
        } else {
            LogHelper.log("IHandOffAccountManager", "old bbkAccount addOnAccountsUpdatedListener; manager.isNull:%s", mAccountManager == null);
            if (mAccountManager != null) {
                //vivo 账号的回调
                mAccountManager.addOnAccountsUpdatedListener(mAccountsUpdateListener, null, true);
            }
        }
    }

    private void registerSettingsObserver() {
        if (mContext != null) {
            // All three URIs share one observer, so a change to any of them triggers the same full
            // recompute in handlePermissionChanged. notifyForDescendants is false, so only these
            // exact keys are watched.
            mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), false, mSettingsObserver);
            mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("connbase_permission_agreed"), false, mSettingsObserver);
            mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("app_auth_status"), false, mSettingsObserver);
        }
    }

    /**
     * Without the permission the cache is forced false whatever the SDK reports. With the
     * permission but no SDK manager, the previous value is kept. Without a context nothing
     * changes. Returns the cache after the update.
     */
    private boolean updateLoginState() {
        if (mContext != null) {
            boolean connectBasePermissionStatus = ConnBasePermissionTools.getConnectBasePermissionStatus(mContext);
            if (connectBasePermissionStatus) {
                if (mBBKAccountManager != null) {
                    mLoginCache.set(mBBKAccountManager.isLogin());
                }
            } else {
                mLoginCache.set(false);
            }
            LogHelper.log("IHandOffAccountManager", "updateLogin hasPermission:%s mBBKAccountManager.isNull:%s isLogin:%s--->", connectBasePermissionStatus,  mBBKAccountManager == null, mLoginCache.get());
        } else {
            LogHelper.log("IHandOffAccountManager", "updateLoginAndToken failed; Context.isNull--->");
        }
        return mLoginCache.get();
    }

    private void initLogin() {
        updateLoginState();
        //登陆时，vivoToken默认有效
        mVivoTokenValid.set(isLogin());
        LogHelper.log("IHandOffAccountManager", "initLogin isLoginCache:%s mVivoTokenValid:%s", mLoginCache.get(), mVivoTokenValid.get());
    }

    private void dispatchLoginChanged(boolean isLogin) {
        LogHelper.log("IHandOffAccountManager", "dispatchAllOnLoginChanged mAccountChangeListeners.size:%s---->", mAccountChangeListeners.size());
        // Null listeners are skipped, and an exception from one is logged so the rest still run.
        for (AccountChangeListener listener : mAccountChangeListeners) {
            if (listener != null) {
                try {
                    listener.onLoginChanged(isLogin);
                } catch (Exception e) {
                    LogHelper.log("IHandOffAccountManager", "dispatchOnLoginChanged e:%s", e.getMessage());
                }
            }
        }
    }



    private void dispatchVivoTokenChanged() {
        mVivoTokenValid.get();
        // Listeners receive no value and must read isVivoTokenValid; this null check covers calls
        // arriving after release has nulled the list.
        if (mTokenChangeListeners == null) {
            return;
        }
        for (AccountTokenListener listener : mTokenChangeListeners) {
            try {
                listener.onAccountTokenChanged();
            } catch (Exception e) {
                LogHelper.log("IHandOffAccountManager", "dispatchOnLoginChanged e:%s", e.getMessage());
            }
        }
    }

    @Override
    public boolean isLogin() {
        LogHelper.log("IHandOffAccountManager", "checkLogin isLogin:%s--->", mLoginCache.get());
        return mLoginCache.get();
    }

    @Override
    public boolean isVivoTokenValid() {
        return mVivoTokenValid.get();

    }

    @Override
    public void updateVivoTokenValid(boolean connValid) {
        // Goes through the same change check, so reporting the current value again notifies
        // nobody.
        setAndDispatchVivoTokenUpdateIfNeed(connValid);
    }

    @Override
    public void addAccountTokenChangeListener(AccountTokenListener listener) {
        // Null listeners, duplicates and calls after release are ignored.
        if (listener != null && mTokenChangeListeners != null && !mTokenChangeListeners.contains(listener)) {
            mTokenChangeListeners.add(listener);
        }
    }

    @Override
    public void removeAccountTokenChangeListener(AccountTokenListener listener) {
        if (listener != null && mTokenChangeListeners != null) {
            mTokenChangeListeners.remove(listener);
        }
    }

    // 监听账号登录登出
    @Override
    public void onAccountsUpdated(Account[] accountList) {
        // Cached avatar and account info describe the previous account state, so they are dropped
        // first. An in-flight avatar request is also unregistered so its result cannot refill
        // mAvatarUrl.
        mAvatarUrl = null;
        mCacheAccountInfo = null;

        //尝试获取登陆状态
        boolean isLogin = updateLoginState();
        LogHelper.log("IHandOffAccountManager", "onAccountsUpdated accountList.size:%s isLogin:%s this:%s---->", accountList == null ? 0 : accountList.length, isLogin, this);
        if (mAvatarRequest != null) {
            mAvatarRequest.unregisterListener();
            mAvatarRequest = null;
        }

        //当登陆时，vivoToken默认有效，由VivoTokenUpdateListener更新无效
        setAndDispatchVivoTokenUpdateIfNeed(isLogin);
        dispatchLoginChanged(isLogin);
    }

    //监听bbk账号信息变更
    @Override
    public void onNickNameRealTime(AccountSDKRspCode accountSDKRspCode, Bundle bundle) {
        LogHelper.log("IHandOffAccountManager", "onNickNameRealTime code:%s msg:%s", accountSDKRspCode.getCode(), accountSDKRspCode.getMSg());

        // Clearing mNickNameRequest lets the next getAccountInfo start a new request.
        if (mNickNameRequest != null) {
            mNickNameRequest.unregisterListener();
            mNickNameRequest = null;
        }
        //code 0 准备就绪
        if (accountSDKRspCode.getCode() == 0) {
            // Only code 0 reaches here. It creates the cache if needed and overwrites the user
            // name, nickname and both avatar sizes from the bundle; other codes leave the cache as
            // it was.
            String nickName = bundle.getString("nickName");
            String accountPhoto = bundle.getString("smallAvatar");
            String bigAccountPhoto = bundle.getString("biggerAvatar");
            if (mCacheAccountInfo == null) {
                mCacheAccountInfo = new AccountInfo();
            }
            mCacheAccountInfo.setUserName(getUserName());
            mCacheAccountInfo.setNickName(nickName);
            mCacheAccountInfo.setSmallAvatar(accountPhoto);
            mCacheAccountInfo.setBigAvatar(bigAccountPhoto);
        } else {
            accountSDKRspCode.getMSg();
        }
    }

    //监听bbk头像信息变更
    @Override
    public void onPhotoLoad(int code, String accountPhotoUrl) {
        LogHelper.log("IHandOffAccountManager", "onPhotoLoad stat:%s url:%s this:%s", code, ObjectUtils.judgeCurrentObject(accountPhotoUrl), this);
        // Clearing mAvatarRequest lets the next getAvatarUrl start a fresh request.
        if (mAvatarRequest != null) {
            mAvatarRequest.unregisterListener();
            mAvatarRequest = null;
        }
        //200 为SDK返回的正常标准值
        mAvatarUrl = code == 200 ? accountPhotoUrl : "";
    }

    @Override
    public void onPhotoError(int code, String msg) {
        LogHelper.log("IHandOffAccountManager", "onPhotoError stat:%s msg:%s mAvatarUrl:%s this:%s", code, msg, mAvatarUrl, this);
        // Releases only the request; mAvatarUrl keeps whatever value it had before.
        if (mAvatarRequest != null) {
            mAvatarRequest.unregisterListener();
            mAvatarRequest = null;
        }
    }

    @Override
    public void onVivoTokenUpdate(boolean validToken) {
        LogHelper.log("IHandOffAccountManager", "onVivoTokenUpdate validToken:%s", validToken);
        // SDK token callback on newer account apps; it can turn the token invalid while the user
        // stays logged in.
        setAndDispatchVivoTokenUpdateIfNeed(validToken);
    }

    @Override
    public void release() {
        LogHelper.log("IHandOffAccountManager", "release---->");
        // Both SDK listeners are unregistered whichever of them was registered. After release, add
        // and remove calls are ignored, getUserName returns an empty string, and getOpenId returns
        // null.
        if (mBBKAccountManager != null) {
            mBBKAccountManager.unRegistBBKAccountsUpdateListener(this);
            mBBKAccountManager.unRegisterVivoTokenUpdateListener(this);
        }
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(mSettingsObserver);
        }
        if (mUserSwitchObserver != null) {
            try {
                IActivityManager manager = getActivityManager();
                if (manager != null) {
                    manager.unregisterUserSwitchObserver(mUserSwitchObserver);
                }
            } catch (Exception e) {
                Log2.log("IHandOffAccountManager", "unregisterUserSwitchObserver Exception " + e.getMessage());
            }
            mUserSwitchObserver = null;
        }
        if (mAvatarRequest != null) {
            mAvatarRequest.unregisterListener();
            mAvatarRequest = null;
        }

        if (mNickNameRequest != null) {
            mNickNameRequest.unregisterListener();
            mNickNameRequest = null;
        }

        if (mTokenChangeListeners != null) {
            mTokenChangeListeners.clear();
            mTokenChangeListeners = null;
        }
        if (mAccountChangeListeners != null) {
            mAccountChangeListeners.clear();
            mAccountChangeListeners = null;
            // Nulled inside this block, so the SDK manager is cleared only when
            // mAccountChangeListeners was still set.
            mBBKAccountManager = null;
        }
        if (mAccountManager != null) {
            mAccountManager.removeOnAccountsUpdatedListener(mAccountsUpdateListener);
            mAccountManager = null;
        }
        mContext = null;
    }

    @Override
    public void addAccountChangeListener(AccountChangeListener listener) {
        LogHelper.log("IHandOffAccountManager", "addAccountChangeListener listener:%s---->", listener);

        if (listener != null && mAccountChangeListeners != null && !mAccountChangeListeners.contains(listener)) {
            mAccountChangeListeners.add(listener);
        }
    }

    @Override
    public void removeAccountChangeListener(AccountChangeListener listener) {
        LogHelper.log("IHandOffAccountManager", "removeAccountChangeListener listener:%s---->", listener);

        if (listener != null && mAccountChangeListeners != null) {
            mAccountChangeListeners.remove(listener);
        }
    }

    @Override
    public String getUserName() {
        // Falls back to an empty string when no SDK manager exists, for example after release.
        return mBBKAccountManager == null ? "" : mBBKAccountManager.getUserName(true);
    }

    @Override
    public String getOpenId() {
        // Unlike getUserName, this returns null rather than an empty string when no SDK manager
        // exists.
        return mBBKAccountManager != null ? mBBKAccountManager.getOpenid() : null;
    }

    @Override
    public void getAccountInfo(AccountInfoCallback<AccountInfo> callback) {
        //尚无进行中的昵称请求时，发起实时查询
        if (mContext != null && mBBKAccountManager != null && mNickNameRequest == null) {
            // Keeps at most one nickname request in flight. Its result arrives in
            // onNickNameRealTime and is read through getCacheAccountInfo.
            mNickNameRequest = mBBKAccountManager.getNickNameRealTime(this, mContext);
        } else {
            LogHelper.log("IHandOffAccountManager", "getAccountInfo isLogin, wait getAccountInfo");
        }
    }

    @Override
    public void getAvatarUrl(AccountInfoCallback<String> callback) {
        // Only a logged-in user starts a request, and at most one at a time; the URL is delivered
        // into mAvatarUrl by onPhotoLoad.
        if (isLogin()) {
            if (mAvatarRequest != null) {
                LogHelper.log("IHandOffAccountManager", "getAvatarUrl isLogin, wait getAccountPhoto");
            } else {
                mAvatarRequest = mBBKAccountManager.getAccountPhoto(this);
            }
        }
    }

    @Override
    public AccountInfo getCacheAccountInfo() {
        // Null before the first successful nickname lookup and again after each account update.
        return mCacheAccountInfo;
    }


}
