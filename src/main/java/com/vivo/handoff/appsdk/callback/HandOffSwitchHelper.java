/*
 * Observes the app's hand-off switch through a ContentObserver and ends the hand-off link through
 * the SDK singleton when the switch reads off. register and unregister pair up through
 * mDisposable, which is null whenever no observer is active.
 */
package com.vivo.handoff.appsdk.callback;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.vivo.handoff.appsdk.HandOffAppSdk;
import com.vivo.handoff.appsdk.tools.HandOffSettingTools;

import logging.LogHelper;

/**
 * Watches the app's hand-off switch in the hand-off settings; when the user turns it off, the
 * app's hand-off link is ended.
 */
public class HandOffSwitchHelper {
    private static final String TAG = "HandOffSwitchHelper";

    private final Context mContext;
    private final String mAppId;
    private HandOffSettingTools.HandOffDisposable mDisposable;

    public HandOffSwitchHelper(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public void register() {
        // Nothing is registered without a context or app id, and a second register while one is
        // active is ignored, so only one observer exists at a time.
        if (mContext == null || mAppId == null || mDisposable != null) {
            return;
        }
        mDisposable = HandOffSettingTools.observerAppHandOffEnable(mContext, mAppId,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        boolean enable = isEnabled();
                        LogHelper.debug(TAG, "onChange appId:%s enable:%s", mAppId, enable);
                        // Only a change to off acts; turning the switch on does not reconnect
                        // anything.
                        if (!enable) {
                            HandOffAppSdk.getInstance().disconnectHandOff();
                        }
                    }
                });
    }

    private boolean isEnabled() {
        try {
            // The app id must parse as an int. A non-numeric id counts as enabled, so its changes
            // never disconnect.
            return HandOffSettingTools.isAppHandOffEnable(mContext, Integer.parseInt(mAppId));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public void unregister() {
        if (mDisposable != null) {
            // Disposing and then nulling lets a later register add a fresh observer; a second
            // unregister does nothing.
            mDisposable.dispose(mContext);
            mDisposable = null;
        }
    }
}
