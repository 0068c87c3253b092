/*
 * Reads the signed-in account's token, openid and uuid, first from a cached JSON object passed to
 * refreshAccountInfo and otherwise from the account manager. It also wraps the manager's login and
 * update-listener calls. The cache writer and reader share the class lock, so a refresh and a
 * lookup don't interleave. A cached field counts only if it is present and non-empty, and
 * otherwise the manager is asked.
 */
package com.evmerel.cloud.bill.serve.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnBBKAccountsUpdateListener;

import org.json.JSONObject;

import com.evmerel.cloud.bill.serve.BillAppHolder;

/**
 * vivo帐号
 *
 */
public class VivoSystemAccount {

    public static String[] accountKeys = new String[]{"vivotoken", "openid", "uuid", "phonenum", "email", "username", "sk"};
    private static JSONObject accountInfo = null;

    public static synchronized void refreshAccountInfo(JSONObject act) {
        BillLogger.debug("VivoSystemAccount", "refreshAccountInfo");

        // A null object is ignored, and so is one without username; in both cases the previous
        // cache stays.
        if (act == null) {
            return;
        }
        // 仅缓存包含用户名的帐号信息
        if (act.has("username")) {
            accountInfo = act;
        }
    }

    private static synchronized String getCachedAccountInfo(String key) {
        try {
            String result = null;
            if (accountInfo != null && accountInfo.has(key)) {
                // Any exception here is logged at debug level and treated like a miss, returning
                // null.
                result = accountInfo.getString(key);
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        } catch (Exception e) {
            BillLogger.debug("VivoSystemAccount", "getCachAccountInfo error:" + e.getMessage());
        }

        return null;
    }

    public static boolean isLogin2(Context context) {
        // Asks the account manager directly and does not consult the cache.
        return BBKAccountManager.getInstance(context).isLogin();
    }

    public static String getOpenid2(Context context) {
        String value = getCachedAccountInfo("openid");
        if (TextUtils.isEmpty(value)) {
            // Unlike the uuid and token lookups, this fallback does not catch exceptions, so they
            // reach the caller.
            value = BBKAccountManager.getInstance(context).getOpenid();
        }

        return value;
    }

    public static String getUuid2(Context context) {
        String uuid = getCachedAccountInfo("uuid");
        if (TextUtils.isEmpty(uuid)) {
            try {
                // A failure is logged and leaves uuid null, so the caller can get null.
                uuid = BBKAccountManager.getInstance(context).getUuid();
            } catch (Exception e) {
                BillLogger.errorWithThrowable("VivoSystemAccount", "VivoSystemAccount getUuid error:", e);
            }
        }

        return uuid;

    }

    /**
     * 获取登录态
     */
    public static String getToken(Context context) {
        return getVivoToken(context);
    }

    public static String getVivoToken(Context context) {
        String token = getCachedAccountInfo("vivotoken");
        if (TextUtils.isEmpty(token)) {
            try {
                // The fallback uses the application context, not the context passed in.
                token = BBKAccountManager.getInstance(BillAppHolder.getApp()).getvivoToken();
            } catch (Exception e) {
                BillLogger.errorWithThrowable("VivoSystemAccount", "VivoSystemAccount getAuthToken exception ", e);
            }
        }
        return token;
    }

    public static void login(Activity context, String pkg) {
        // Passes fixed caller package and option strings along with the given activity.
        BBKAccountManager.getInstance(context).accountLogin("com.android.notes", pkg, "2", context);
    }

    public static void loginForExternalApp(Activity context, String launchType) {
        BBKAccountManager.getInstance(context).accountLoginForExternalApp("com.android.notes", launchType, "2", context);
    }

    public static void registerAccountsListener(OnBBKAccountsUpdateListener onBBKAccountsUpdateListener) {
        // Registration and removal go through the application context. Failures are only logged,
        // so the caller is not told.
        try {
            BBKAccountManager.getInstance(BillAppHolder.getApp()).registBBKAccountsUpdateListener(onBBKAccountsUpdateListener);
        } catch (Exception e) {
            BillLogger.errorWithThrowable("VivoSystemAccount", "registBBKAccountsUpdateListener exception ", e);
        }
    }

    public static void unregisterAccountsListener(OnBBKAccountsUpdateListener onBBKAccountsUpdateListener) {
        try {
            BBKAccountManager.getInstance(BillAppHolder.getApp()).unRegistBBKAccountsUpdateListener(onBBKAccountsUpdateListener);
        } catch (Exception e) {
            BillLogger.errorWithThrowable("VivoSystemAccount", "unRegistBBKAccountsUpdateListener exception ", e);
        }
    }
}
