package com.android.notes.tuya.editnote;

import android.app.Activity;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * The handwriting popup of the tablet editor's drawing: the activity it shows in, whether a
 * drawing is being edited, the drawing's data and the path of the drawing last saved; its owner
 * hears it close.
 */
public class TuyaEditHelper {
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private PopupWindow.OnDismissListener onDismissListener;
    private boolean editing;
    private String tuyaInfo;
    private String lastTuyaPath = "";
    private float transitionProgress = 1f;

    public void attach(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public boolean isEditing() {
        return editing;
    }

    public String getTuyaInfo() {
        return tuyaInfo;
    }

    public String getLastTuyaPath() {
        return lastTuyaPath;
    }

    /** Follows the editor's page transition (0 hidden to 1 shown); while syncing the drawing stays put. */
    public void onTransitionProgress(float progress, boolean syncing) {
        if (!syncing) {
            transitionProgress = progress;
        }
    }

    /** A drawing being edited may be left once its data is kept. */
    public boolean canExit() {
        return !editing || tuyaInfo != null;
    }

    /** A drawing is being edited in an activity. */
    public boolean isActive() {
        return editing && activity.get() != null;
    }

    /** Shows the drawing again in the resumed activity. */
    public void restore(Activity activity) {
        attach(activity);
    }
}
