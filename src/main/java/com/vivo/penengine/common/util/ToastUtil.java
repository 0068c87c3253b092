/*
 * Shows short toasts and keeps at most one tracked instance per kind: showToast chooses between
 * VToast and the platform Toast, cancels the previously stored instance of that kind, and stores
 * the new one in a static field. Each toast's callbacks clear that field when they fire, but only
 * if it still points to their own toast, so events from an older toast cannot drop a newer one.
 * The package-private getters and setters are how those callbacks reach the fields.
 */
package com.vivo.penengine.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

import com.torviria.widget.toast.VToast;

public class ToastUtil {
    private static final String TAG = "ToastUtil";

    /**
     * The lint suppression covers keeping this context-created toast in a static field between
     * calls so the next call can cancel it.
     */
    @SuppressLint("StaticFieldLeak")
    private static VToast mVToast;
    private static Toast mToast;

    public interface ToastCallback {
        void onToastShown();
        void onToastHidden();
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, null);
    }

    /**
     * Dereferences context to resolve the string before anything else, so a null context throws
     * here.
     */
    public static void showToast(Context context, int textId) {
        showToast(context, context.getString(textId), null);
    }

    public static void showToast(Context context, int textId, ToastCallback callback) {
        showToast(context, context.getString(textId), callback);
    }

    public static void showToast(Context context, CharSequence text, ToastCallback callback) {
        boolean hasVToast;
        //非activity场景用VToast
        hasVToast = !(context instanceof Activity);
        if (hasVToast) {
            try {
                // Probes whether the VToast class can be loaded at runtime; any exception makes
                // this call fall back to the platform Toast.
                Class.forName("com.torviria.widget.toast.VToast");
            } catch (Exception e) {
                hasVToast = false;
                LogUtil.d(TAG, "showToast: no vtoast");
            }
        }
        if (hasVToast) {
            //VToast
            if (mVToast != null) {
                mVToast.cancel();
                mVToast = null;
            }
            mVToast = VToast.make(context, text, 0);
            mVToast.setWindowType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            // Captured so each callback compares the static field against the toast it was
            // attached to, not whatever mVToast holds by then.
            final VToast vToast = mVToast;
            mVToast.addCallback(new VToast.Callback() {
                public void onToastShown() {
                    if (getVToast() == vToast) {
                        setVToast(null);
                    }
                    if (callback != null) {
                        callback.onToastShown();
                    }
                }

                public void onToastHidden() {
                    // Detaches this listener once the toast hides so the toast stops notifying it.
                    vToast.removeCallback(this);
                    if (getVToast() == vToast) {
                        setVToast(null);
                    }
                    if (callback != null) {
                        callback.onToastHidden();
                    }
                }
            });
            mVToast.show();
        } else {
            // Toast.addCallback exists only from API 30 (R); on older releases an untracked toast
            // is shown and the caller's callback is never invoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                final Toast toast = mToast;
                mToast.addCallback(new Toast.Callback() {
                    @Override
                    public void onToastShown() {
                        if (getToast() == toast) {
                            setToast(null);
                        }
                        if (callback != null) {
                            callback.onToastShown();
                        }
                    }

                    @Override
                    public void onToastHidden() {
                        // Same self-removal and identity check as the VToast branch, so a toast
                        // shown by a later call stays stored in mToast.
                        toast.removeCallback(this);
                        if (getToast() == toast) {
                            setToast(null);
                        }
                        if (callback != null) {
                            callback.onToastHidden();
                        }
                    }
                });
                mToast.show();
            } else {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accessors used by the anonymous callbacks to compare and clear the stored toasts.
     */
    static Toast getToast() {
        return mToast;
    }

    static VToast getVToast() {
        return mVToast;
    }

    static void setToast(Toast toast) {
        mToast = toast;
    }

    static void setVToast(VToast vToast) {
        mVToast = vToast;
    }

}
