/*
 * Ties a Dialog to its owning Activity so the dialog is dismissed and its retained listeners are
 * dropped when that Activity finishes. The static doHook methods wrap a listener in a HookListener
 * before it is handed to the dialog, which lets releaseMsg later cut the link from the dialog's
 * stored Message objects to the real listener. checkLifecycle finds the Activity from the dialog
 * and either tears down at once, if the Activity is already finishing or destroyed, or registers
 * for its destroy callback. Teardown in callDestroy dismisses, clears hooked listeners and empties
 * the dialog's listener Handler, in that order.
 */
package com.torviria.widget.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torviria.core.utils.VLogUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Each instance serves a single dialog, and the same instance can be registered more than once
 * through checkLifecycle.
 */
class DialogLeakTool {
    private static final String TAG = "DialogLifecycle";
    private final Dialog dialog;
    /**
     * Caches reflective lookups of Dialog fields by name, including a null result, so a missing
     * field is looked up only once.
     */
    private static final Map<String, Field> sCachedField = new HashMap<>();
    /**
     * Held as a field because ActivityLifecycle keeps listeners only weakly; the registration
     * therefore lasts while this tool object is reachable.
     */
    private final LifecycleListener listener = new LifecycleListener() {
        @Override
        public void onDestroy() {
            callDestroy();
        }
    };

    /**
     * Returns null for a null listener, so clearing a listener still passes null through.
     */
    static DialogInterface.OnDismissListener doHook(DialogInterface.OnDismissListener listener) {
        return listener != null ? new HookListener(listener) : null;
    }

    static DialogInterface.OnCancelListener doHook(DialogInterface.OnCancelListener listener) {
        return listener != null ? new HookListener(listener) : null;
    }

    static DialogInterface.OnShowListener doHook(DialogInterface.OnShowListener listener) {
        return listener != null ? new HookListener(listener) : null;
    }

    @SuppressWarnings("WeakerAccess")
    DialogLeakTool(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Dismissing first lets any pending dismiss message be posted before the hooks are cleared and
     * the handler queue is emptied.
     */
    private void callDestroy() {
        VLogUtils.i(TAG, "callDestroy(), for-release");
        dismiss();
        releaseMsg();
        clearHandler();
    }

    /**
     * Drops every queued callback and message on the dialog's listener handler so none is
     * delivered after teardown; a missing field or null dialog skips this quietly.
     */
    private void clearHandler() {
        try {
            Field field = getField("mListenersHandler");
            if (field == null || dialog == null) {
                return;
            }
            field.setAccessible(true);
            Handler handler = (Handler) field.get(dialog);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (IllegalAccessException e) {
            VLogUtils.e(TAG, "getListenerHandler(), failed.", e);
        }
        VLogUtils.i(TAG, "clearHandler(), for-release");
    }

    /**
     * The dismiss is guarded by isShowing, but the controller cleanup below runs either way.
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            VLogUtils.i(TAG, "dismiss(), for-release");
        }

        // Only VDialog instances have a controller to destroy; other dialogs skip this step.
        DialogController vAlert = dialog instanceof VDialog ? ((VDialog) dialog).controller : null;
        if (vAlert != null) {
            vAlert.onDestroy();
        }
    }

    /**
     * Skipped entirely when the leak-check switch in VDialogUtils is off, while dismiss and
     * handler clearing still happen.
     */
    private void releaseMsg() {
        if (!VDialogUtils.isLeakToolCheckEnable()) {
            return;
        }
        releaseMsg(dialog, "mDismissMessage");
        releaseMsg(dialog, "mCancelMessage");
        releaseMsg(dialog, "mShowMessage");
        VLogUtils.i(TAG, "releaseMsg(), for-release");
    }

    /**
     * Only messages whose obj is a HookListener are touched; a listener set without doHook stays
     * attached.
     */
    private static void releaseMsg(Dialog dialog, String name) {
        Message message = getMessage(dialog, name);
        if (message != null) {
            Object obj = message.obj;
            if (obj instanceof HookListener) {
                ((HookListener) obj).clear();

                VLogUtils.d(TAG, "releaseMsg(), name:" + name);
            }
        }
    }

    /**
     * Walks the getBaseContext chain recursively until an Activity is found, returning null when
     * the chain ends in a non-wrapper context.
     */
    private Activity getActivity(ContextWrapper wrapper, Set<String> history) {
        Context context = wrapper.getBaseContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }

        // The history set stops an endless loop if a wrapper chain leads back to a wrapper already
        // visited.
        String key = getObjKey(wrapper);
        if (history.contains(key)) {
            return null;
        }

        history.add(key);
        return context instanceof ContextWrapper ? getActivity((ContextWrapper) context, history) : null;
    }

    /**
     * Names are looked up on Dialog itself only, not on subclasses.
     */
    private static Field getField(String name) {
        Field field = sCachedField.get(name);
        if (field == null) {
            try {
                field = Dialog.class.getDeclaredField(name);
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                VLogUtils.e(TAG, "getField(), failed.", e);
            }

            // Stored even when null so the failed lookup and its error log are not repeated.
            sCachedField.put(name, field);
        }

        return field;
    }

    private static Message getMessage(Dialog dialog, String name) {
        Message message = null;
        try {
            Field field = getField(name);
            if (field != null && dialog != null) {
                message = (Message) field.get(dialog);
            }
        } catch (IllegalAccessException e) {
            VLogUtils.e(TAG, "getMessage(), failed.", e);
        }

        return message;
    }

    private String getObjKey(Object object) {
        return object != null ? (object.getClass().getName() + "@" + Integer.toHexString(object.hashCode())) : "";
    }

    /**
     * Tries the explicit owner first, then the context itself, then unwraps context wrappers.
     */
    private Activity getOwnerActivity() {
        // Get the Activity from the Dialog's Context
        Activity activity = dialog.getOwnerActivity();
        if (activity != null) {
            return activity;
        }

        Context context = dialog.getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            return getActivity((ContextWrapper) context, new HashSet<>());
        }
        return null;
    }

    /**
     * Does nothing when no Activity can be found for the dialog.
     */
    void checkLifecycle() {
        Activity activity = getOwnerActivity();
        if (activity == null) {
            return;
        }

        // A dialog shown on a dying Activity is torn down at once instead of waiting for a
        // callback that may already have passed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            callDestroy();
            return;
        }

        // Activity.registerActivityLifecycleCallbacks exists only from API 29, so older platforms
        // get no destroy hook.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        // The tag on the decor view keeps one ActivityLifecycle per Activity window, so several
        // dialogs share a single registered callback.
        int key = R.id.torviria_dialog_lifecycle_listener;
        Object tag = activity.getWindow().getDecorView().getTag(key);
        ActivityLifecycle lifecycle;
        if (tag instanceof ActivityLifecycle) {
            lifecycle = (ActivityLifecycle) tag;
        } else {
            lifecycle = new ActivityLifecycle();
            activity.getWindow().getDecorView().setTag(key, lifecycle);
            activity.registerActivityLifecycleCallbacks(lifecycle);
        }

        // The set ignores duplicates, so calling checkLifecycle again for the same tool adds
        // nothing.
        lifecycle.addLifecycleListener(listener);
    }

    private interface LifecycleListener {
        void onDestroy();
    }

    /**
     * Registered on one Activity, so it only hears that Activity's events, and only the destroy
     * event is acted on.
     */
    private static class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
        /**
         * Weak keys let a DialogLeakTool be collected without removing it first; entries vanish
         * once the tool is unreachable.
         */
        private final Set<LifecycleListener> collections = Collections.newSetFromMap(new WeakHashMap<>());

        void addLifecycleListener(LifecycleListener listener) {
            collections.add(listener);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Each listener runs the full teardown for its own dialog.
            for (LifecycleListener listener : collections) {
                if (listener != null) {
                    listener.onDestroy();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }

    /**
     * Delegates each callback to the wrapped object only when that object implements the matching
     * interface.
     */
    private static class HookListener implements DialogInterface.OnDismissListener,
            DialogInterface.OnCancelListener,
            DialogInterface.OnShowListener {
        private Object mBase;

        HookListener(Object object) {
            this.setDetachable(object);
        }

        /**
         * After clearing, all three callbacks do nothing, since null matches no instanceof check.
         */
        void clear() {
            mBase = null;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Object base = this.mBase;
            if (base instanceof DialogInterface.OnCancelListener) {
                ((DialogInterface.OnCancelListener) base).onCancel(dialog);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Object base = this.mBase;
            if (base instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) base).onDismiss(dialog);
            }
        }

        @Override
        public void onShow(DialogInterface dialog) {
            Object base = this.mBase;
            if (base instanceof DialogInterface.OnShowListener) {
                ((DialogInterface.OnShowListener) base).onShow(dialog);
            }
        }

        void setDetachable(Object base) {
            this.mBase = base;
        }
    }
}
