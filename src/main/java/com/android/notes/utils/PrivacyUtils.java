/*
 * Works out and caches the user's privacy authorization and whether the build is overseas. The
 * auth state lives in a volatile static that is filled once, under a lock. It is filled from
 * "auth_status" in the "note_file" preferences, or, if that was never written, derived from older
 * preference keys by loadAuthState and persisted. setAuthState is the single writer: it persists
 * the state, caches it and broadcasts the change.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.util.Pair;

import appcontext.GlobalContext;
import broadcast.BroadcastSender;
import prefs.PrefsProvider;

public abstract class PrivacyUtils {

    /**
     * -1 until isOverseas first reads the system property, then 1 for yes or 0 for anything else.
     */
    private static int overseasFlag = -1;

    /**
     * volatile so the lock-free fast path in getAuthState sees a value fully published by another
     * thread.
     */
    private static  volatile AuthState authState = null;
    
    private static final Object lock = new Object();

    /**
     * Only BASIC_MODE and FULL_MODE count; UNINITIALIZED and DENIED both give false.
     */
    public static boolean isAuthorized(Context context) {
        AuthState authState = getAuthState(context);
        return authState == AuthState.BASIC_MODE || authState == AuthState.FULL_MODE;
    }


    /**
     * Returns a (authorized, ABE status) pair. A null context or an unauthorized state yields
     * (false, 0) without querying NoteOperator.
     */
    public static Pair checkPrivacyField(Context context) {
        if(context == null) {
            LogUtils2.error("PrivacyUtils", "checkPrivacyFiled: context is null...");
            return Pair.create(Boolean.FALSE, 0);
        }
        if(PrivacyUtils.getAuthState(context) != AuthState.UNINITIALIZED && isAuthorized(context)) {
            int abeStatus = NoteOperator.getAbeStatus(context);
            LogUtils2.error("PrivacyUtils", "checkPrivacyFiled: abeStatus = " + abeStatus);
            return Pair.create(Boolean.TRUE, abeStatus);
        }
        return Pair.create(Boolean.FALSE, 0);
    }


    /**
     * Double-checked lookup: the unlocked read serves the common case, and the locked re-check
     * stops two threads from each loading and persisting a state.
     */
    public static  AuthState getAuthState(Context context) {
        if (PrivacyUtils.authState != null) {
            return PrivacyUtils.authState;
        }
        synchronized (lock) {
            if (PrivacyUtils.authState == null) {
                SharedPreferences sp = PrefsProvider.getPreferences(context, "note_file");
                int status = sp.getInt("auth_status", -1);
                // -1 means no state was ever persisted. The derived state is written back through
                // setAuthState, which also broadcasts it. Java locks are reentrant, so taking lock
                // again there does not block.
                if (status == -1) {
                    AuthState loaded = loadAuthState(context);
                    setAuthState(context, loaded);
                    return loaded;
                } else {
                    // Unknown stored numbers fall through fromValue to UNINITIALIZED.
                    PrivacyUtils.authState = AuthState.fromValue(status);
                    return PrivacyUtils.authState;
                }
            }
            return PrivacyUtils.authState;
        }
    }

    public static boolean isBasicMode(Context context) {
        return  getAuthState(context) == AuthState.BASIC_MODE;
    }

    public static boolean isDenied(Context context) {
        return getAuthState(context) == AuthState.DENIED;
    }

    public static boolean isOverseas() {
        if (overseasFlag == -1) {
            String overseas = SystemProperties.get("ro.vivo.product.overseas", "no");
            overseasFlag = "yes".equals(overseas) ? 1 : 0;
        }
        return overseasFlag == 1;
    }

    public static boolean isFullMode(Context context) {
        return getAuthState(context) == AuthState.FULL_MODE;
    }

    public static boolean isUninitialized(Context context) {
        return getAuthState(context) == AuthState.UNINITIALIZED;
    }

    /**
     * The state of user authorization on the phone.
     *
     * UNINITIALIZED: -1
     * DENIED: 0
     * FULL_MODE: 1
     * BASIC_MODE: 2
     */
    public enum AuthState {
        UNINITIALIZED(-1),
        DENIED(0),
        FULL_MODE(1),
        BASIC_MODE(2);

        private final int value;

        AuthState(int value) {
            this.value = value;

        }

        /**
         * Inverse of getValue for -1 to 2; any other number, such as 5, maps to UNINITIALIZED.
         */
        public static AuthState fromValue(int value) {
            switch (value) {
                case -1:
                    return UNINITIALIZED;
                case 0:
                    return DENIED;
                case 1:
                    return FULL_MODE;
                case 2:
                    return BASIC_MODE;
                default:
                    return UNINITIALIZED;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Derives a state from the stored permission tip choice and the user protocol flag, following
     * the table below. For example, protocol not agreed, permission -1 and no "access_tips" key
     * default to true and give UNINITIALIZED.
     */
    private static AuthState loadAuthState(Context context) {
        SharedPreferences privacySp = PrefsProvider.getPreferences(context, "note_file");
        int permission = privacySp.getInt("connect_internet_permission_tip", -1);
        SharedPreferences mainSp = PrefsProvider.getPreferences(context, "notes_preferences");
        boolean userProtocolAgree = mainSp.getBoolean("agreement_user_protocol", false);

        // agreeMainPrivacy  phoneInitPermissionStateAsLaunch    state
        // true              -1                                   BASIC_MODE
        // true              0                                    BASIC_MODE
        // true              1                                    FULL_MODE
        // true              2                                    BASIC_MODE
        // false             -1                                   UNINITIALIZED / FULL_MODE (by access_tips)
        // false             0                                    DENIED
        // false             1                                    FULL_MODE
        // false             2                                    BASIC_MODE
        if (userProtocolAgree) {
            // Once the protocol is agreed, every permission value except 1 gives BASIC_MODE.
            switch (permission) {
                case -1:
                case 0:
                    return AuthState.BASIC_MODE;
                case 1:
                    return AuthState.FULL_MODE;
                case 2:
                    return AuthState.BASIC_MODE;
                default:
                    return AuthState.BASIC_MODE;
            }
        } else {
            switch (permission) {
                case -1:
                    boolean isAuthCommon = privacySp.getBoolean("access_tips", true);
                    return isAuthCommon ? AuthState.UNINITIALIZED : AuthState.FULL_MODE;
                case 0:
                    return AuthState.DENIED;
                case 1:
                    return AuthState.FULL_MODE;
                case 2:
                    return AuthState.BASIC_MODE;
                default:
                    return AuthState.UNINITIALIZED;
            }
        }
    }

    /**
     * Resolves a context by falling back to GlobalContext and then to the Application, logging
     * each miss.
     */
    public static void setAuthState(Context context, AuthState newState) {
        LogUtils2.info("PrivacyUtils", "setAuthState: context = " + context);

        if (context == null) {
            LogUtils2.warn("PrivacyUtils", "setAuthState: context == null");
            context = GlobalContext.getContext();
            if (context == null) {
                LogUtils2.warn("PrivacyUtils", "setAuthState: GlobalContext.getContext() == null");
                context = ApplicationUtils.getApplication();
                if (context == null) {
                    LogUtils2.error("PrivacyUtils", "setAuthState: ApplicationUtils.getApplication() == null");
                }
            }
        }
        
        // Write and cache under the same lock that getAuthState loads under. apply() writes to
        // disk asynchronously, while the cached value changes at once.
        synchronized (lock) {
            SharedPreferences.Editor edit = PrefsProvider.getPreferences(context, "note_file").edit();
            edit.putInt("auth_status", newState.getValue()).apply();
            PrivacyUtils.authState = newState;
        }

        Intent intent = new Intent("com.android.notes.AUTH_STATE_CHANGED");
        intent.putExtra("auth_state", newState.getValue());
        // The broadcasts go out only if some context was found. FULL_MODE also sends the
        // "connect_internet_permission_tip" action.
        if(null != context) {
            BroadcastSender.getInstance(context).sendBroadcast(intent);

            if (newState == AuthState.FULL_MODE) {
                BroadcastSender.getInstance(context).sendBroadcast(new Intent("connect_internet_permission_tip"));
            }
        }
    }


}
