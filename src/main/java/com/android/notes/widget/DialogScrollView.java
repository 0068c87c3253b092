/*
 * Scroll view for dialogs that stops reacting to touch on tablets and foldables when they are in
 * landscape or a large screen and theme follow mode is on. The flag is computed at construction
 * and again on each configuration change, and the touch listener returns it.
 */
package com.android.notes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.ScreenUtils;

import theme.ThemeColorManager;

public class DialogScrollView extends ScrollView {
    private boolean touchBlocked = false;

    @SuppressLint("ClickableViewAccessibility")
    public DialogScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        refreshTouchBlocking();
        // Only this two-argument constructor computes the flag and installs the listener.
        setOnTouchListener((v, event) -> onTouchAllowed(v, event));
    }

    public DialogScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DialogScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true consumes the touch before ScrollView handles it, so scrolling stops; false
     * passes it on.
     */
    private boolean onTouchAllowed(View view, MotionEvent event) {
        return touchBlocked;
    }

    private void refreshTouchBlocking() {
        // Touches are blocked only on these devices, in landscape or large-screen mode, with the theme mode on
        final boolean proContained = (DeviceUtils3.isTablet() || DeviceUtils3.isFoldable()) && (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || ScreenUtils.isLargeScreen(getContext()));
        touchBlocked = proContained && ThemeColorManager.getInstance().isFollowEnabled();
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshTouchBlocking();
    }
}
