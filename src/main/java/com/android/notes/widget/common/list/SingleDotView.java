/*
 * Draws one importance dot: a filled circle in its current color, or a fixed drawable when it is
 * the clear dot. ImportanceDotView sets the color either at once through setCurColor or with a 250
 * ms fade in animateSelection, and both stop a running fade first. The unselected color depends on
 * sliding-menu mode, night mode and the attached card. The selected, unselected and dim colors are
 * static and shared by every dot.
 */
package com.android.notes.widget.common.list;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.utils.LogUtils2;

public class SingleDotView extends View {
    private static Context appContext;
    private static int SELECTED_COLOR;
    private static int UNSELECTED_COLOR;
    private static int DIM_COLOR;
    private Paint paint;
    private int radius;
    private ValueAnimator colorAnimator;
    private int currentColor;
    private boolean selected;
    private boolean clearDot;
    private boolean slidingMenuDot;

    private NotesCardBean notesCardBean;

    public SingleDotView(Context context) {
        this(context, null);
    }

    public SingleDotView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    static {
        // Runs when the class is first used and reads resources through the application instance,
        // so that instance must exist before any dot is created.
        SELECTED_COLOR = Color.parseColor("#F5A2A2");
        appContext = NotesBaseApplication.getInstance().getApplicationContext();
        UNSELECTED_COLOR = appContext.getResources().getColor(R.color.notes_importance_point_normal, null);
        DIM_COLOR = Color.parseColor("#26FFFFFF");
    }

    public SingleDotView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.radius = toPixels(10);
        this.currentColor = UNSELECTED_COLOR;
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.ImportanceDotView);
        // Dots built in code pass null attributes, so they keep the 10dp default until setRadius
        // is called.
        this.radius = (int) attrs.getDimension(R.styleable.ImportanceDotView_radius, (float) this.radius);
        int selectedDotColor = attrs.getColor(R.styleable.ImportanceDotView_centerColor, 0);
        this.clearDot = attrs.getBoolean(R.styleable.ImportanceDotView_clearDot, false);
        this.slidingMenuDot = attrs.getBoolean(R.styleable.ImportanceDotView_slidingMenu, false);
        // A non-zero centerColor replaces the shared unselected color for every dot, while this
        // dot has already taken the earlier value as its starting color.
        if (selectedDotColor != 0) {
            UNSELECTED_COLOR = selectedDotColor;
        }
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        attrs.recycle();
    }

    private void cancelAnimator() {
        if (this.colorAnimator != null && this.colorAnimator.isRunning()) {
            this.colorAnimator.cancel();
        }
    }

    private int toPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, getResources().getDisplayMetrics());
    }

    /**
     * A card pinned to the top is never dimmed, card color 9 is always dimmed, and any other card
     * is dimmed only in night mode. Without a card, nothing is dimmed.
     */
    private boolean isDimmedCard() {
        if (this.notesCardBean == null) {
            return false;
        }
        if (this.notesCardBean.isStickTop()) {
            return false;
        }
        if (this.notesCardBean.getColor() == 9) {
            return true;
        }
        if (!getContext().getResources().getBoolean(R.bool.notes_night_mode)) {
            return false;
        }
        return true;
    }

    /**
     * Sliding-menu dots ignore the card and are dimmed only in night mode.
     */
    private int getUnselectColor() {
        if (this.slidingMenuDot) {
            if (!getContext().getResources().getBoolean(R.bool.notes_night_mode)) {
                return UNSELECTED_COLOR;
            }
            return DIM_COLOR;
        } else if (!isDimmedCard()) {
            return UNSELECTED_COLOR;
        } else {
            return DIM_COLOR;
        }
    }

    public boolean isDotSelected() {
        return this.selected;
    }

    public boolean isClearDot() {
        return this.clearDot;
    }

    public void animateSelection(final boolean selected) {
        int endColor;
        // When the state is unchanged, no fade starts and the dot is only redrawn.
        if (this.selected == selected) {
            LogUtils2.logInfo("SingleDotView", "startAnim same,retrun.");
            invalidate();
            return;
        }
        this.selected = selected;
        if (this.selected) {
            endColor = SELECTED_COLOR;
        } else {
            endColor = getUnselectColor();
        }
        cancelAnimator();
        // The fade starts from the color now on screen, so a reversal mid-fade continues from
        // where the color was.
        this.colorAnimator = ValueAnimator.ofInt(this.currentColor, endColor);
        this.colorAnimator.setEvaluator(new ArgbEvaluator());
        this.colorAnimator.setDuration(250);
        this.colorAnimator.setInterpolator(new PathInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
        final int finalEndColor = endColor;
        this.colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                SingleDotView.this.currentColor = ((Integer) animator.getAnimatedValue()).intValue();
                SingleDotView.this.invalidate();
            }
        });
        this.colorAnimator.addListener(new Animator.AnimatorListener() {
            // cancel() also reports an end. This flag stops that end from overwriting the color
            // that setCurColor or a new fade has just set.
            private boolean canceled;

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                if (!canceled) {
                    SingleDotView.this.currentColor = finalEndColor;
                }
            }

            public void onAnimationCancel(Animator animator) {
                canceled = true;
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.colorAnimator.start();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (!clearDot) {
            paint.setColor(currentColor);
            canvas.drawCircle((float) (width / 2), (float) (height / 2), (float) radius, paint);
            return;
        }
        // The clear drawable fills a square two radii wide at the left edge, centered vertically.
        Drawable clearDotDrawable = appContext.getResources().getDrawable(R.drawable.nos_point_clear, null);
        clearDotDrawable.setBounds(0, (height - (radius * 2)) / 2, radius * 2, ((height - (radius * 2)) / 2) + (radius * 2));
        clearDotDrawable.draw(canvas);
    }

    /**
     * Stops any fade first, then sets the color at once, so the color set here is not overwritten
     * by an earlier animation.
     */
    public void setCurColor(boolean z) {
        cancelAnimator();
        if (z) {
            this.currentColor = SELECTED_COLOR;
        } else {
            this.currentColor = getUnselectColor();
        }
        this.selected = z;
        invalidate();
    }

    public void setIsClearDot(boolean clearDot) {
        this.clearDot = clearDot;
    }

    public void setIsSlidingMenuDot(boolean slidingMenuDot) {
        this.slidingMenuDot = slidingMenuDot;
    }

    public void setNotesCardBean(NotesCardBean bean) {
        this.notesCardBean = bean;
    }

    public void setRadius(int radiusPx) {
        this.radius = radiusPx;
    }
}
