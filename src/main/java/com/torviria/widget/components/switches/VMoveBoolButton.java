/*
 * A two-state switch drawn by hand: a pill-shaped track whose colour blends from the unchecked to
 * the checked colour as the fraction position goes from 0 to 1, and a white thumb that slides
 * across with it. Every state change goes through setChecked(checked, animate, notify), which
 * stores the state, either animates position or jumps it, refreshes drawable and accessibility
 * state, and optionally tells the single listener. A click toggles before running the platform
 * click handling, while performClickNoToggle lets a subclass keep the click side effects without
 * changing the state, as VLoadingMoveBoolButton does while it waits.
 */
package com.torviria.widget.components.switches;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.Switch;

/**
 * The library's switch: a rounded track with a round thumb that slides to the checked side.
 * A click toggles it; a change is reported to the OnBBKCheckedChangeListener.
 */
public class VMoveBoolButton extends View implements Checkable {

    public interface OnBBKCheckedChangeListener {
        void onCheckedChanged(VMoveBoolButton button, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    /**
     * Thumb and colour fraction, 0 for unchecked and 1 for checked; values in between appear only
     * while the animator runs.
     */
    private float position;
    private ValueAnimator animator;
    private OnBBKCheckedChangeListener listener;
    private int checkedColor = 0xFF456FFF;
    private int uncheckedColor = 0x33000000;

    public VMoveBoolButton(Context context) {
        this(context, null);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
    }

    public void setOnBBKCheckedChangeListener(OnBBKCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setColors(int checkedColor, int uncheckedColor) {
        this.checkedColor = checkedColor;
        this.uncheckedColor = uncheckedColor;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // Toggling first means that by the time the platform click handling and any
        // OnClickListener run, isChecked() already returns the new state.
        toggle();
        return super.performClick();
    }

    /** Runs the click's side effects (sound, accessibility, listener) without toggling. */
    boolean performClickNoToggle() {
        return super.performClick();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Animates only once the view is attached and has been laid out; before that the thumb
        // jumps straight to its end position.
        setChecked(checked, isAttachedToWindow() && isLaidOut(), true);
    }

    /** Sets the state without animation and without telling the listener. */
    public void setCheckedDirectly(boolean checked) {
        setChecked(checked, false, false);
    }

    void setChecked(boolean checked, boolean animate, boolean notify) {
        // Setting the current state again is a no-op, so no animation, accessibility event or
        // listener call happens.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        float target = checked ? 1f : 0f;
        // Cancelling the running animator keeps two animators from writing position at once; the
        // new one starts from wherever the thumb currently is, so a quick reverse tap turns back
        // mid-way.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            // 200 ms from the current position to 0 or 1; each frame stores the value and redraws.
            animator = ValueAnimator.ofFloat(position, target).setDuration(200);
            animator.addUpdateListener(a -> {
                position = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            position = target;
            invalidate();
        }
        refreshDrawableState();
        // A state change reports a clicked event to accessibility, including changes made in code.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        // setCheckedDirectly passes notify false, so only setChecked and toggle reach the
        // listener.
        if (notify && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    /**
     * Stops any running animation and drops the listener; the view can still be drawn and toggled
     * afterwards.
     */
    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Wants 44 by 24 dp plus padding, and resolveSize lets the parent's measure spec cap or
        // override it.
        setMeasuredDimension(resolveSize((int) (44 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (24 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With padding larger than the view there is nothing to draw.
        if (w <= 0 || h <= 0) {
            return;
        }
        rect.set(left, top, left + w, top + h);
        paint.setColor(blend(uncheckedColor, checkedColor, position));
        // Disabled state keeps the blended colour but cuts its alpha to a third, e.g. 255 becomes
        // 85.
        paint.setAlpha(isEnabled() ? paint.getAlpha() : paint.getAlpha() / 3);
        // A corner radius of half the height turns the track into a pill.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        // The thumb radius is 0.4 of the inner height, e.g. 19.2 px for h = 48, leaving a margin
        // inside the track.
        float radius = h / 2 - h / 10;
        // The centre moves from left + h/2 at position 0 to left + w − h/2 at position 1; with w =
        // 88 and h = 48 that is left + 24 to left + 64.
        float cx = left + h / 2 + (w - h) * position;
        paint.setColor(isEnabled() ? 0xFFFFFFFF : 0x80FFFFFF);
        canvas.drawCircle(cx, top + h / 2, radius, paint);
    }

    /**
     * Blends each ARGB channel linearly and truncates, e.g. 0x33000000 to 0xFF456FFF at 0.5 gives
     * alpha 51 + 204 × 0.5 = 153, red 34, green 55 and blue 127.
     */
    private static int blend(int from, int to, float fraction) {
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * fraction);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * fraction);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * fraction);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reporting the class name as Switch lets accessibility services describe the view as a
        // switch with an on or off state.
        info.setClassName(Switch.class.getName());
        info.setCheckable(true);
        info.setChecked(checked);
    }
}
