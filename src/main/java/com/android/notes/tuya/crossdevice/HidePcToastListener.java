/*
 * Removes the toast from the activity's root layout and clears its toast fields once hidePcToast's
 * fade ends or is cancelled.
 */
package com.android.notes.tuya.crossdevice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HidePcToastListener extends AnimatorListenerAdapter {

    final CrossDeviceGraffitiActivity activity;

    HidePcToastListener(CrossDeviceGraffitiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(Animator unused) {
        this.activity.toastView.setVisibility(View.GONE);
        this.activity.rootLayout.removeView(this.activity.toastView);
        this.activity.toastView = null;
        this.activity.toastAnimation = null;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator calls onAnimationEnd after onAnimationCancel, so the toast may already have
        // been removed here.
        if (this.activity.toastView == null) {
            return;
        }
        this.activity.toastView.setVisibility(View.GONE);
        this.activity.rootLayout.removeView(this.activity.toastView);
        this.activity.toastView = null;
        this.activity.toastAnimation = null;
    }
}
