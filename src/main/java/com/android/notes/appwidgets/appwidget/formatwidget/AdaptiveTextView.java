/*
 * A TextView that can be used inside RemoteViews. It applies a font weight from its XML attributes
 * when constructed, remembers the last text color and compound drawable resource ids set on it,
 * and re-applies them when night mode toggles. Once a launcher-dispatch listener is set, it
 * handles the touch gesture itself: a mostly horizontal move past the touch slop fires that
 * listener, and a tap that ends within the slop fires the up listener. Nothing is re-applied on a
 * mode switch unless setTextColor was called earlier.
 */
package com.android.notes.appwidgets.appwidget.formatwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.notes.appwidgets.R;
import com.android.notes.appwidgets.utils.FontUtils;

import common.ConfigChangeUtils;
import common.AppLogger;

@RemoteViews.RemoteView
public class AdaptiveTextView extends TextView {
    /**
     * System touch slop in pixels, read once in the constructor; any movement below it on both
     * axes counts as a tap.
     */
    private int touchSlop;
    /**
     * Screen coordinates of the last ACTION_DOWN, used as the baseline for the MOVE and UP deltas.
     */
    private float touchDownY;
    private float touchDownX;
    private DispatchToLauncherListener dispatchToLauncherListener;
    private DispatchToUpListener dispatchToUpListener;
    /**
     * Drawable resource ids in start, top, end, bottom order, where 0 means none; all zero until
     * the setter is called.
     */
    private int[] compoundDrawables = new int[4];
    /**
     * Weight from the appwidgets_font_weight attribute, or 0 when the attribute is absent.
     */
    protected int fontWeight;

    /**
     * Both colors stay null until setTextColor runs, and it stores the same value in each, so a
     * mode switch re-applies that one color.
     */
    private Integer lightTextColor;
    private Integer darkTextColor;

    public AdaptiveTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The TypedArray is recycled below once the weight has been read, so it must not be used
        // after that.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AppwidgetsAdaptiveTextView);
        fontWeight = typedArray.getInt(R.styleable.AppwidgetsAdaptiveTextView_appwidgets_font_weight, 0);
        if(getPaint() != null) {
            AppLogger.info("AdaptiveTextView", "mFontWeight = " + fontWeight);
            // An absent attribute (0) falls back to LEGACY_W500; any other value is converted
            // through getAsLegacy.
            if(fontWeight == 0) {
                FontUtils.setTextViewTypefaceDefault(this, FontUtils.FontWeight.LEGACY_W500, true);
            }else {
                FontUtils.setTextViewTypefaceDefault(this, FontUtils.FontWeight.getAsLegacy(fontWeight), true);
            }
        }
        typedArray.recycle();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // 深浅色模式切换时重新应用文字颜色和图标
        if(ConfigChangeUtils.isNightModeChanged(newConfig)) {
            // Drawables are re-applied from their resource ids, so they reload under the new
            // configuration; this only happens when the matching stored color is non-null.
            if(ConfigChangeUtils.isNightMode(newConfig)) {
                if(darkTextColor != null) {
                    // Calls super so the stored colors are not rewritten by the override below.
                    super.setTextColor(darkTextColor);
                    reapplyCompoundDrawables();
                }
            } else {
                if(lightTextColor != null) {
                    super.setTextColor(lightTextColor);
                    reapplyCompoundDrawables();
                }
            }
        }
    }

    /**
     * 设置了分发监听时，横向滑动交给上级处理，轻点抬起时通知监听
     * @param event 触摸事件
     * @return 是否消费此事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a launcher listener the view keeps the standard TextView touch behavior.
        if (dispatchToLauncherListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getRawY();
                touchDownX = event.getRawX();
                // Consuming DOWN keeps the MOVE and UP events of this gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float moveDeltaY = event.getRawY() - touchDownY;
                float moveDeltaX = event.getRawX() - touchDownX;
                // Example with slop 24: dx 30 and dy 10 fires the listener, but dx 30 and dy 40
                // does not. The listener fires on every qualifying MOVE, not just once per
                // gesture.
                if (Math.abs(moveDeltaX) > touchSlop && Math.abs(moveDeltaX) > Math.abs(moveDeltaY) && dispatchToLauncherListener != null) {
                    dispatchToLauncherListener.onDispatchToLauncher();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // With no up listener, UP is left to the default handling.
                if (dispatchToUpListener == null) {
                    return super.onTouchEvent(event);
                }
                float deltaY = event.getRawY() - touchDownY;
                float deltaX = event.getRawX() - touchDownX;
                // Both deltas must be strictly below the slop; for example, with slop 24, dx 5 and
                // dy 3 is a tap and is consumed here.
                if (Math.abs(deltaY) < touchSlop && Math.abs(deltaX) < touchSlop) {
                    dispatchToUpListener.onDispatchToUp();
                    return true;
                }
                // A longer drag falls through to super.onTouchEvent.
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnDispatchToLauncherListener(DispatchToLauncherListener listener) {
        dispatchToLauncherListener = listener;
    }

    public void setOnDispatchToUpListener(DispatchToUpListener listener) {
        dispatchToUpListener = listener;
    }

    public interface DispatchToLauncherListener {
        void onDispatchToLauncher();
    }

    public interface DispatchToUpListener {
        void onDispatchToUp();
    }

    @Override
    public void setTextColor(int color) {
        // One color serves both modes, and it is the value re-applied on a night-mode switch.
        lightTextColor = color;
        darkTextColor = color;
        super.setTextColor(color);
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        // Keeps the ids so that reapplyCompoundDrawables can reload them after a configuration
        // change.
        compoundDrawables = new int[]{start, top, end, bottom};
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * Re-applies all four ids once any one of them is non-zero; when all are zero it does nothing.
     */
    private void reapplyCompoundDrawables() {
        for (int id : compoundDrawables) {
            if (id != 0) {
                super.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                return;
            }
        }
    }
}
