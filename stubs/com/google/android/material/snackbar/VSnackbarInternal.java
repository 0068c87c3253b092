/*
 * A caller builds the bar with make, which walks up from the anchor to a parent and throws if it
 * finds none, then sets the action, corners and animation mode before show. Show attaches the bar
 * once, runs a 250 ms fade or slide, and posts dismiss on a main-thread handler: -1 waits 1500 ms,
 * a positive duration counts as milliseconds, any other value but -2 waits 2750 ms, and -2 posts
 * nothing. Dismiss cancels that post and detaches the bar at once, and a later show attaches it
 * again.
 */
package com.google.android.material.snackbar;

import android.content.Context;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Stand-in for the vendor fork's snackbar (an addition to the material library, whose own
 * snackbar is final). It finds the same parent the library's snackbar would (the nearest
 * coordinator layout, else the content frame), shows its bar there for the given time (or until
 * dismissed for an indefinite duration), with a message, an optional action and rounded corners.
 */
public class VSnackbarInternal extends VBaseTransientBottomBarInternal {

    /** The bar's own layout, holding the content layout as its only child. */
    public static final class SnackbarLayout extends FrameLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }
    }

    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;
    private static final long SHORT_MILLIS = 1500L;
    private static final long LONG_MILLIS = 2750L;
    private static final long ANIMATION_MILLIS = 250L;

    private final ViewGroup parent;
    private final SnackbarLayout view;
    private final VSnackbarContentLayoutInternal content;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = this::dismiss;
    private int animationMode;
    private boolean splitScreen;
    private int windowingMode;

    private VSnackbarInternal(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = new SnackbarLayout(context);
        content = new VSnackbarContentLayoutInternal(context);
        content.getMessageView().setText(text);
        view.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams lp = parent instanceof CoordinatorLayout
                ? new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
    }

    public static VSnackbarInternal make(View anchor, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(anchor);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new VSnackbarInternal(parent, text, duration);
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            Object p = view.getParent();
            view = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    public void setAction(CharSequence text, final View.OnClickListener listener) {
        if (TextUtils.isEmpty(text) || listener == null) {
            content.getActionView().setVisibility(View.GONE);
            content.getActionView().setOnClickListener(null);
        } else {
            content.getActionView().setVisibility(View.VISIBLE);
            content.getActionView().setText(text);
            content.getActionView().setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
            });
        }
    }

    /** 0 fades in and out, 1 slides from the bottom. */
    public void setAnimationMode(int mode) {
        animationMode = mode;
    }

    public void setBackgroundCorner(final float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public void setSplitScreen(boolean isSplitScreen, int windowingMode) {
        this.splitScreen = isSplitScreen;
        this.windowingMode = windowingMode;
    }

    public boolean isShown() {
        return view.getParent() != null && view.isShown();
    }

    public void show() {
        if (view.getParent() == null) {
            parent.addView(view);
        }
        if (animationMode == 1) {
            view.setTranslationY(view.getHeight());
            view.animate().translationY(0).setDuration(ANIMATION_MILLIS).start();
        } else {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(ANIMATION_MILLIS).start();
        }
        handler.removeCallbacks(dismissRunnable);
        if (duration != LENGTH_INDEFINITE) {
            long millis = duration == LENGTH_SHORT ? SHORT_MILLIS : duration > 0 ? duration : LONG_MILLIS;
            handler.postDelayed(dismissRunnable, millis);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
