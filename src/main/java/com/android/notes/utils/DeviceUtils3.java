/*
 * Answers device-kind and feature questions, mostly with fixed values; only night mode, the device
 * id, the account context and device-state callbacks consult the system. The device id is the one
 * piece of shared state: a static field that is filled by the first read to succeed and then
 * reused. init and preloadDeviceInfo start that read early. Callback registration and
 * unregistration both go through the framework's DeviceStateManager and work with the same
 * callback object.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.devicestate.DeviceStateManager;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Device kind and feature checks. This build runs on an ordinary phone: no tablet, foldable or flip
 * posture, no vendor styles or vendor-only features; night mode follows the app's configuration.
 */
public class DeviceUtils3 {
    private static final String TAG = "DeviceUtils3";
    /**
     * Stays null until the secure settings return a non-null id; after that it is never replaced.
     */
    private static String sDeviceId;

    public static boolean isPad() {
        return false;
    }

    public static boolean isLargeScreen() {
        return false;
    }

    public static boolean isTablet() {
        return false;
    }

    public static boolean isAlternateStyle() {
        return false;
    }

    public static boolean isFoldDevice() {
        return false;
    }

    public static boolean isWhiteIconSupported() {
        return false;
    }

    public static boolean isFoldable() {
        return false;
    }

    public static boolean isNewStyle() {
        return false;
    }

    public static boolean isFlip() {
        return false;
    }

    public static boolean isExperiencePlanSupported() {
        return false;
    }

    public static boolean isFlipDevice() {
        return false;
    }

    public static boolean hidesGraffitiFinishButton() {
        return false;
    }

    public static boolean isLargeScreenDevice() {
        return false;
    }

    public static boolean isPadDevice() {
        return false;
    }

    public static boolean isPadLayout() {
        return false;
    }

    public static boolean isRegulateSupported() {
        return false;
    }

    public static boolean isFirstPadModel() {
        return false;
    }

    public static boolean isSecondPadModel() {
        return false;
    }

    public static boolean isThirdPadModel() {
        return false;
    }

    public static boolean isFourthPadModel() {
        return false;
    }

    public static boolean isSpecialDevice() {
        return false;
    }

    public static boolean isGroupMode() {
        return false;
    }

    public static boolean isAdaptiveDevice() {
        return false;
    }

    public static boolean isFoldableDevice() {
        return false;
    }

    public static boolean isNotesEditorEmbedded() {
        return false;
    }

    public static boolean isPenSettingsSupported() {
        return false;
    }

    public static boolean useCacheListForOrder() {
        return false;
    }

    public static boolean needsSymbolShift() {
        return false;
    }

    public static boolean isTuyaEngineEnabled() {
        return false;
    }

    public static boolean isLimitedDevice() {
        return false;
    }

    public static boolean supportsVariableFont() {
        return false;
    }

    /**
     * These phone and layout checks are the fixed true answers, matching the fixed false answers
     * for tablets, large screens and folding postures.
     */
    public static boolean isPhone() {
        return true;
    }

    public static boolean isPhoneDevice() {
        return true;
    }

    public static boolean shouldFitSystemBar() {
        return true;
    }

    public static boolean checkDeviceType() {
        return true;
    }

    /**
     * These overloads ignore their context, so a null context is accepted, and they return the
     * same false answer as the no-argument checks.
     */
    public static boolean isLargeScreen(Context context) {
        return false;
    }

    public static boolean isFoldExpanded(Context context) {
        return false;
    }

    public static boolean isUnfolded(Context context) {
        return false;
    }

    public static boolean isFlipInnerScreen(Context context) {
        return false;
    }

    public static boolean isFolded(Context context) {
        return false;
    }

    public static boolean isInnerScreen(Context context) {
        return false;
    }

    public static boolean isNightMode() {
        Context context = ApplicationUtils.getApplication();
        // Uses the system resources' configuration when getApplication returns null.
        Configuration configuration = context != null ? context.getResources().getConfiguration()
                : Resources.getSystem().getConfiguration();
        // Only the night bits of uiMode are compared. For example, UI_MODE_TYPE_NORMAL |
        // UI_MODE_NIGHT_YES gives true, and UI_MODE_NIGHT_UNDEFINED gives false.
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Both scales stay at 1, so sizes multiplied by them are unchanged.
     */
    public static float getScaleFactor() {
        return 1.0f;
    }

    public static float getDisplayScale() {
        return 1.0f;
    }

    /**
     * When this early read succeeds, later getDeviceId calls return the cached value without
     * querying settings.
     */
    public static void init() {
        preloadDeviceInfo();
    }

    public static void preloadDeviceInfo() {
        getDeviceId();
    }

    /**
     * The device id the account and sync code send: the system's ANDROID_ID, read once.
     */
    public static String getDeviceId() {
        if (sDeviceId == null) {
            Context context = ApplicationUtils.getApplication();
            // Without an application context the id cannot be read, and this is handled the same
            // way as a missing id.
            String id = context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) {
                // Nothing is cached here, so the next call queries settings again; callers must
                // cope with an empty id.
                return "";
            }
            sDeviceId = id;
        }
        return sDeviceId;
    }

    /**
     * An ordinary app has no access to the IMEI or the vendor's advertising id: both are empty.
     */
    public static String getImei() {
        return "";
    }

    public static String getVaid() {
        return "";
    }

    /**
     * Requires a non-null context.
     */
    public static Context getAccountContext(Context context) {
        return context.getApplicationContext();
    }

    /**
     * Registers the callback with the framework's DeviceStateManager. The returned vendor method is
     * null: this device has no reflected fold-status registration, so callers take the
     * DeviceStateManager path.
     */
    public static Method registerDeviceStateCallback(Context context, DeviceStateManager.DeviceStateCallback callback) {
        // A null context, a null callback or a missing DeviceStateManager service skips
        // registration, and null is still returned.
        DeviceStateManager manager = context == null ? null : context.getSystemService(DeviceStateManager.class);
        if (manager != null && callback != null) {
            try {
                // Callbacks are delivered on the main thread through the context's main executor.
                manager.registerCallback(context.getMainExecutor(), callback);
            } catch (RuntimeException e) {
                // A runtime failure from the manager is logged and not rethrown.
                LogUtils2.w(TAG, "registerDeviceStateCallback: " + e);
            }
        }
        return null;
    }

    public static void unregisterDeviceStateCallback(Context context, DeviceStateManager.DeviceStateCallback callback) {
        DeviceStateManager manager = context == null ? null : context.getSystemService(DeviceStateManager.class);
        if (manager != null && callback != null) {
            try {
                // Runtime failures are logged only, so the caller's teardown carries on.
                manager.unregisterCallback(callback);
            } catch (RuntimeException e) {
                LogUtils2.w(TAG, "unregisterDeviceStateCallback: " + e);
            }
        }
    }
}
