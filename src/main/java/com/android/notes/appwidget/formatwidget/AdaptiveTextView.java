/*
 * A text view used inside widget layouts that keeps day and night text colors and reapplies them,
 * together with its compound drawables, on a UI-mode change. The constructor applies a font weight
 * from the font_weight attribute, with W500 when the attribute is 0 or absent. When a launcher
 * listener is set, onTouchEvent takes over touches: it sends sideways drags to that listener and
 * taps to the up listener, which the class itself documents. Without a launcher listener it
 * behaves as a plain text view.
 */
package com.android.notes.appwidget.formatwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.common.R;
import com.android.notes.utils.ConfigChangeUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;

@RemoteViews.RemoteView
public class AdaptiveTextView extends AppCompatTextView {
    private Integer dayColor;
    private Integer nightColor;
    private int scaledTouchSlop;
    /**
     * These are the start, top, end and bottom resource ids from the last int-based
     * compound-drawable call. All zero means none were set.
     */
    private int[] compoundDrawables = new int[4];
    protected int mFontWeight;

    private OnDispatchToLauncherListener dispatchToLauncherListener;
    private OnDispatchToUpListener dispatchToUpListener;
    private float touchDownX;
    private float touchDownY;

    public void setOnDispatchToLauncherListener(OnDispatchToLauncherListener listener) {
        dispatchToLauncherListener = listener;
    }

    public void setOnDispatchToUpListener(OnDispatchToUpListener listener) {
        dispatchToUpListener = listener;
    }

    public AdaptiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveTextView);
        // An attribute value of 0, which is also the default when the attribute is absent, selects
        // LEGACY_W500. Any other value is mapped through getAsLegacy.
        mFontWeight = typedArray.getInt(R.styleable.AdaptiveTextView_font_weight, 0);
        if (getPaint() != null) {
            LogUtils2.info("AdaptiveTextView", "mFontWeight = " + mFontWeight);
            if (mFontWeight == 0) {
                FontUtils.setTextWeight(AdaptiveTextView.this, FontUtils.FontWeight.LEGACY_W500, true);
            } else {
                FontUtils.FontWeight fontWeight = FontUtils.FontWeight.getAsLegacy(mFontWeight);
                FontUtils.setTextWeight(AdaptiveTextView.this, fontWeight, true);
            }
        }
        typedArray.recycle();
        // The touch slop is in pixels and is compared with raw movement in onTouchEvent.
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    /**
     * Calls super.setTextColor so that this class's override does not overwrite the day/night
     * pair.
     */
    public void setAdaptiveTextColor(int day, int night) {
        dayColor = day;
        nightColor = night;
        if (ConfigChangeUtils.isNightMode(this.getContext())) {
            super.setTextColor(night);
        } else {
            super.setTextColor(day);
        }
    }

    /**
     * Returns null if no color has been set through this class.
     */
    public Integer getCurrentColor() {
        return ConfigChangeUtils.isNightMode(this.getContext()) ? nightColor : dayColor;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The drawables are set again only when a stored color exists for the new mode. They are
        // reloaded from their resource ids so they follow the new mode.
        if (ConfigChangeUtils.isUiModeChanged(newConfig)) {
            if (ConfigChangeUtils.isNightConfiguration(newConfig)) {
                if (nightColor != null) {
                    super.setTextColor(nightColor);
                    reapplyCompoundDrawables();
                }
            } else {
                if (dayColor != null) {
                    super.setTextColor(dayColor);
                    reapplyCompoundDrawables();
                }
            }
        }
    }

    private void reapplyCompoundDrawables() {
        // Skipped when all four ids are zero, meaning no int-based drawables were ever set.
        if (compoundDrawables[0] != 0 || compoundDrawables[1] != 0
                || compoundDrawables[2] != 0 || compoundDrawables[3] != 0) {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawables[0],
                    compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        // Only this int overload is recorded. Drawables set through other overloads are not
        // reapplied on a mode change.
        compoundDrawables = new int[]{start, top, end, bottom};
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    @Override
    public void setTextColor(int color) {
        // Stores one color for both modes, so a later mode switch keeps this color.
        dayColor = color;
        nightColor = color;
        super.setTextColor(color);
    }

    /**
     * With a launcher listener, a sideways drag (past the slop, more sideways than up or down) goes
     * to the launcher and a tap (within the slop) to the up listener; without one the view is a
     * plain text view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dispatchToLauncherListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN claims the gesture, so MOVE and UP events reach this
                // view. Raw screen coordinates are stored as the origin.
                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float moveDeltaX = ev.getRawX() - touchDownX;
                // Example with a slop of 8 px: moving 20 px sideways and 5 px vertically calls the
                // launcher listener. The listener is called on every qualifying MOVE, so it can
                // fire many times in one drag.
                if (Math.abs(moveDeltaX) > scaledTouchSlop && Math.abs(moveDeltaX) > Math.abs(ev.getRawY() - touchDownY)) {
                    dispatchToLauncherListener.onDispatchToLauncher();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap needs movement under the slop on both axes, for example 3 px and 2 px with
                // a slop of 8. Any other UP falls through to super.
                if (dispatchToUpListener != null && Math.abs(ev.getRawX() - touchDownX) < scaledTouchSlop
                        && Math.abs(ev.getRawY() - touchDownY) < scaledTouchSlop) {
                    dispatchToUpListener.onDispatchToUp();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    // Interface for dispatching touch events to launcher
    public interface OnDispatchToLauncherListener {
        void onDispatchToLauncher();
    }

    // Interface for dispatching touch events to up level
    public interface OnDispatchToUpListener {
        void onDispatchToUp();
    }

}
