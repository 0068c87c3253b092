package com.torviria.core.utils;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the widget SDK's blur ("material") helper. Blur follows the platform's own
 * cross-window blur switch and the app's global switches; the material itself is the vendor
 * renderer's work, so a view's material settings are only kept on the view.
 */
public class VBlurUtils {

    private static boolean sGlobalBlurEnabled;
    private static boolean sGlobalViewBlurEnabled;
    private static boolean sGlobalWindowBlurEnabled;

    public static void setGlobalBlurEnabled(boolean enabled) {
        sGlobalBlurEnabled = enabled;
    }

    public static void setGlobalViewBlurEnabled(boolean enabled) {
        sGlobalViewBlurEnabled = enabled;
    }

    public static void setGlobalWindowBlurEnabled(boolean enabled) {
        sGlobalWindowBlurEnabled = enabled;
    }

    public static boolean getGlobalViewBlurEnabled() {
        return sGlobalViewBlurEnabled;
    }

    public static boolean getGlobalBlurEnabled(Context context) {
        return sGlobalBlurEnabled && isSystemSupportBlur(context);
    }

    /** Whether the platform blurs behind windows now (off on devices and modes without it). */
    public static boolean isSystemSupportBlur(Context context) {
        if (context == null) {
            return false;
        }
        WindowManager wm = context.getSystemService(WindowManager.class);
        return wm != null && wm.isCrossWindowBlurEnabled();
    }

    /** Whether the device's compositor can blur at all. */
    public static boolean isSystemSupportBlur() {
        return android.os.SystemProperties.getBoolean("ro.surface_flinger.supports_background_blur", false);
    }

    /** The system blur mode: 1 when blur is on, 0 when off. */
    public static int getSystemBlurSwitchByConfig(Context context) {
        return isSystemSupportBlur(context) ? 1 : 0;
    }

    public static boolean isTorviRiaSupportBlur(Context context) {
        return isSystemSupportBlur(context);
    }

    public static boolean isSupportTransparentColor(Context context) {
        return isSystemSupportBlur(context);
    }

    /**
     * Asks for a blurred material behind the view. The material is the vendor renderer's work:
     * here the view keeps its settings and the callback hears whether blur is on for it (asked
     * for and supported by the platform now).
     */
    public static void setBlurEffect(View view, int type, blur.BlurOptions options, boolean blurWindow,
            boolean blurEnabled, boolean applyGlobalTheme, boolean forceUpdate, blur.BlurOptimizeCallback callback) {
        Material material = material(view);
        material.forceUpdateBg = forceUpdate;
        boolean result = blurEnabled && view != null && isSystemSupportBlur(view.getContext());
        if (callback != null) {
            callback.onBlurResult(result);
        }
    }

    /** The same, with the material's UI mode and group. */
    public static void setBlurEffect(View view, int type, blur.BlurOptions options, boolean blurWindow,
            boolean blurEnabled, boolean applyGlobalTheme, boolean forceUpdate, int materialUIMode, int groupId,
            blur.BlurOptimizeCallback callback) {
        setMaterialGroupId(view, groupId);
        setBlurEffect(view, type, options, blurWindow, blurEnabled, applyGlobalTheme, forceUpdate, callback);
    }

    /**
     * As above, for a sheet: the night mode (0 follows the system, 1 dark) and the material's
     * level and radius do not change whether blur is on.
     */
    public static void setBlurEffect(View view, int type, blur.BlurOptions options, boolean blurWindow,
            boolean blurEnabled, boolean applyGlobalTheme, boolean forceUpdate, int nightMode, int level,
            int radius, blur.BlurOptimizeCallback callback) {
        setBlurEffect(view, type, options, blurWindow, blurEnabled, applyGlobalTheme, forceUpdate, callback);
    }

    public static void clearMaterial(View view) {
        if (view != null) {
            MATERIALS.remove(view);
        }
    }

    public static void setMaterialAlpha(View view, float alpha) {
        material(view).alpha = alpha;
    }

    public static void setMaterialClip(View view, boolean clip) {
        material(view).clip = clip;
    }

    public static void setMaterialForceUpdateBg(View view, boolean force) {
        material(view).forceUpdateBg = force;
    }

    public static void setMaterialGroupId(View view, int groupId) {
        material(view).groupId = groupId;
    }

    public static void setBlurCornerRadius(View view, float radius) {
        setBlurCornerRadius(view, radius, radius, radius, radius);
    }

    public static void setBlurCornerRadius(View view, float topLeft, float topRight, float bottomLeft, float bottomRight) {
        material(view).radii = new float[]{topLeft, topRight, bottomLeft, bottomRight};
    }

    /** The material settings of each view (a framework id cannot key a view tag). */
    private static final java.util.Map<View, Material> MATERIALS = new java.util.WeakHashMap<>();

    /** The material settings kept on a view. */
    private static final class Material {
        float alpha = 1f;
        boolean clip;
        boolean forceUpdateBg;
        int groupId;
        float[] radii;
    }

    private static Material material(View view) {
        if (view == null) {
            return new Material();
        }
        Material material = MATERIALS.get(view);
        if (material == null) {
            material = new Material();
            MATERIALS.put(view, material);
        }
        return material;
    }
}
