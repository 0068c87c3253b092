package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

import java.util.List;

/**
 * Stand-in for the push SDK's receiver base. The vendor push service would call these
 * callbacks; an ordinary phone has none, so nothing arrives through onReceive.
 */
public abstract class BasePushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    /** True when the app shows the notification itself. */
    public boolean onNotificationMessageArrived(Context context, UPSNotificationMessage message) {
        return false;
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onSetTags(Context context, int responseCode, List<String> tags, List<String> successTags, String requestId) {
    }

    public void onDelTags(Context context, int responseCode, List<String> tags, List<String> successTags, String requestId) {
    }

    public void onBind(Context context, int statusCode, String appId) {
    }

    public void onUnBind(Context context, int statusCode, String appId) {
    }

    public void onSetAlias(Context context, int statusCode, List<String> successAlias, List<String> failAlias, String requestId) {
    }

    public void onDelAlias(Context context, int statusCode, List<String> successAlias, List<String> failAlias, String requestId) {
    }
}
