/*
 * Shows a row of importance dots that the user sets by touching or dragging across the row, which
 * lights a run of dots. Each dot is a SingleDotView child created by addDots. When clearDotEnabled
 * is set, the row starts with a clear dot that setShowClearDot shows or hides. onDraw centers the
 * visible dots with horizontal padding and, when that padding changes, updateBounds turns the dot
 * positions into fractions of the width; onLayout places the dots below the optional title view.
 * Touch events map the X fraction onto those bounds in updateSelectionFromTouch, which animates
 * single steps, recolors every dot on jumps and reports the result to leftViewCallback when the
 * gesture ends.
 */
package com.android.notes.widget.common.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;

public class ImportanceDotView extends LinearLayout {
    /**
     * Receives the selected number from updateSelectionFromTouch once a gesture ends with up or
     * cancel. It is invoked directly, so it must be set before the view gets touch input.
     */
    public DotSelectListener leftViewCallback;
    /** 标记当前选中的位点 **/
    private int selectedDotNumber;
    /** 上次选中的位点，初始为-1 **/
    private int previousDotNumber;

    /**
     * Optional title that onLayout places above the dots. It is set through setTitle and is
     * centered horizontally only when it is an ImportanceTextView.
     */
    private TextView topHandleBar;
    /** 有多少重要度 默认5个*/
    private int dotCount;
    /** 固定宽高 */
    private boolean fixedSize;
    /** 是否可点击 */
    private boolean clickable;
    /** 是否使用长图标记 */
    private boolean cornerMark;
    /** 当前view的宽度 */
    private int viewWidth;
    /** 当前view的高度 */
    private int viewHeight;
    private int scrollOffset;
    private int scrollMin;
    /** 記錄上次的边距 */
    private int lastPadding;
    /** dot之间的间隔 */
    private int margin;
    /** 滑动过程中的边界值 */
    private final float[] animateSideView = new float[]{0.2f, 0.32f, 0.44f, 0.56f, 0.68f, 0.81f};
    /**
     * Each instance holds its own boundary arrays, and updateBounds overwrites
     * them in place. Values are fractions of the view width where one touch interval ends and the
     * next begins. limitTopBar is used while the clear dot is shown, animateSideView otherwise.
     */
    private final float[] limitTopBar = new float[]{0.22f, 0.32f, 0.41f, 0.51f, 0.6f, 0.7f, 0.78f};

    /**
     * radius and margin start at 0 and come only from attributes or the setters. They drive
     * measuring, layout, the centering padding and the touch bounds.
     */
    private int radius;
    private int dotColor;
    private int dotPadding;
    private Paint dotPaint;
    private boolean dirty;
    /**
     * 是否显示Clear dot
     */
    private boolean showClearDot = false;
    /**
     * 有clear dot的情况下 要多显示一个dot
     */
    private boolean clearDotEnabled;
    /**
     * 判断是否是侧滑菜单中的dot
     */
    private boolean slidingMenuMode;
    /**
     * 实际绘制dot的时候的Y坐标
     */
    private int realDrawDotStartY;
    /**
     * 按下时是否在有效区域内
     */
    private boolean touchActive = false;

    private ArrayList dotList = new ArrayList<>();

    /**
     * Passed to each dot in setSelectedDotNumber so the dot can pick its unselected color from the
     * card.
     */
    private NotesCardBean notesCardBean;

    /**
     * An instance built in code is not inflated, so onFinishInflate never runs; addDots is called
     * here instead, after the chained constructor has set defaults.
     */
    public ImportanceDotView(Context context) {
        this(context, null);
        addDots();
    }

    public ImportanceDotView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    /**
     * Fields get defaults first, then any matching attribute from the layout overrides them,
     * including a starting selectedDotNumber taken from defaultPosition.
     */
    public ImportanceDotView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        selectedDotNumber = 0;
        previousDotNumber = -1;
        dotCount = 5;
        fixedSize = false;
        clickable = true;
        dirty = false;
        scrollOffset = 0;
        scrollMin = 0;
        cornerMark = false;
        dotColor = -1;
        dotPadding = toPixels(0);
        showClearDot = false;
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.ImportanceDotView);
        dotPadding = (int) attrs.getDimension(R.styleable.ImportanceDotView_pointPadding, (float) dotPadding);
        dotColor = attrs.getColor(R.styleable.ImportanceDotView_pointColor, dotColor);
        fixedSize = attrs.getBoolean(R.styleable.ImportanceDotView_equalArray, fixedSize);
        margin = (int) attrs.getDimension(R.styleable.ImportanceDotView_margin, (float) margin);
        radius = (int) attrs.getDimension(R.styleable.ImportanceDotView_radius, (float) radius);
        clickable = attrs.getBoolean(R.styleable.ImportanceDotView_clickable, clickable);
        cornerMark = attrs.getBoolean(R.styleable.ImportanceDotView_corner, cornerMark);
        clearDotEnabled = attrs.getBoolean(R.styleable.ImportanceDotView_clearDot, clearDotEnabled);
        slidingMenuMode = attrs.getBoolean(R.styleable.ImportanceDotView_slidingMenu, false);
        dotCount = attrs.getInt(R.styleable.ImportanceDotView_pointNum, dotCount);
        selectedDotNumber = attrs.getInt(R.styleable.ImportanceDotView_defaultPosition, selectedDotNumber);
        attrs.recycle();
        // ViewGroups skip onDraw by default. It must run here because it computes the centering
        // padding and the touch bounds.
        setWillNotDraw(false);
        dotPaint = new Paint();
        dotPaint.setColor(getResources().getColor(2131101592));
    }

    /**
     * Only SingleDotView children are accepted: any other view passed to an addView overload is
     * dropped without error, which keeps the casts in this class valid.
     */
    @Override
    public void addView(View child) {
        if (child instanceof SingleDotView) {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child instanceof SingleDotView) {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (child instanceof SingleDotView) {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (child instanceof SingleDotView) {
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof SingleDotView) {
            super.addView(child, index, params);
        }
    }

    /**
     * Reapplies each dot's own selected flag as its color, which also stops any color fade running
     * on that dot.
     */
    private void updateDotColors() {
        for (int index = 0; index < getChildCount(); index++) {
            SingleDotView singleDotView = (SingleDotView) getChildAt(index);
            if (singleDotView != null) {
                singleDotView.setCurColor(singleDotView.isDotSelected());
            }
        }
    }

    /**
     * Entry 0 is the left padding as a fraction of the width, and each later entry adds one
     * diameter plus margin. Entries go to limitTopBar while the clear dot shows and to
     * animateSideView otherwise, and entries past the end of the array are not written.
     */
    private void updateBounds(int rightSlide, int totalPointCount) {
        float targetFactor = getWidth() * 1.0f;
        // Before the first layout the width is 0. Returning here keeps the previous fractions and
        // avoids dividing by zero.
        if (targetFactor == 0.0f) {
            return;
        }
        float sideViewAnimationBound = (rightSlide * 1.0f) / targetFactor;
        if (showClearDot) {
            limitTopBar[0] = sideViewAnimationBound;
        } else {
            animateSideView[0] = sideViewAnimationBound;
        }
        // Example: width 400, padding 110, radius 10, margin 20 and five dots give 0.275, 0.375,
        // 0.475, 0.575, 0.675 and 0.775, each being where the next dot begins.
        for (int idx2 = 0; idx2 < totalPointCount; idx2++) {
            float animationBound = (float) (rightSlide + ((radius * 2) + margin));
            sideViewAnimationBound = (animationBound * 1.0f) / targetFactor;
            if (showClearDot) {
                if (idx2 < limitTopBar.length - 1) {
                    limitTopBar[idx2 + 1] = sideViewAnimationBound;
                }
            } else if (idx2 < animateSideView.length - 1) {
                animateSideView[idx2 + 1] = sideViewAnimationBound;
            }
            rightSlide = (int) animationBound;
        }
    }

    /**
     * Converts dp to px. The fractional part is truncated.
     */
    private int toPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Each dot copies radius and sliding mode at this moment, so a later setRadius call on this
     * view changes the spacing but not the size already given to the dots.
     */
    private void addDots() {
        DisplayUtils.switchNightmode(this, 0);
        for (int i = 0; i < dotCount; i++) {
            SingleDotView dot = new SingleDotView(mContext);
            dot.setRadius(radius);
            dot.setIsSlidingMenuDot(slidingMenuMode);
            // 第一个dot是显示Clear Dot
            if (clearDotEnabled && i == 0) {
                dot.setIsClearDot(true);
            }
            addView(dot);
        }
    }

    private boolean hasClearDot() {
        return clearDotEnabled;
    }

    /**
     * A touch on or beyond the top or bottom padding edge counts as outside and does not start a
     * selection.
     */
    private boolean isTouchOutside(MotionEvent event) {
        float y = event.getY();
        return y <= ((float) getPaddingTop()) || y >= ((float) (getHeight() - getPaddingBottom()));
    }

    /**
     * Maps touch X to a selection and updates the dots. isMoving is true during ACTION_MOVE: dots
     * change, but the listener is called only when the gesture ends.
     */
    private void updateSelectionFromTouch(MotionEvent event, boolean isMoving) {
        // x is a fraction of the width, so it compares directly with the fractions that
        // updateBounds stores.
        float x = event.getX() / ((float) getWidth());
        boolean isClear = hasClearDot();
        DisplayUtils.isRtl();
        // While the clear dot shows, the interval (limitTopBar[0], limitTopBar[1]] selects 0 and
        // each later interval adds one. Without it, anything at or left of animateSideView[0]
        // selects 0 and each interval to the right adds one. A touch outside every interval keeps
        // the previous number.
        if (isClear && showClearDot) {
            if (limitTopBar[0] < x && x <= limitTopBar[1]) {
                selectedDotNumber = 0;
            } else if (limitTopBar[1] < x && x <= limitTopBar[2]) {
                selectedDotNumber = 1;
            } else if (limitTopBar[2] < x && x <= limitTopBar[3]) {
                selectedDotNumber = 2;
            } else if (limitTopBar[3] < x && x <= limitTopBar[4]) {
                selectedDotNumber = 3;
            } else if (limitTopBar[4] < x && x <= limitTopBar[5]) {
                selectedDotNumber = 4;
            } else if (limitTopBar[5] < x && x < limitTopBar[6]) {
                selectedDotNumber = 5;
            }
        } else if (x <= animateSideView[0]) {
            selectedDotNumber = 0;
        } else if (animateSideView[0] < x && x <= animateSideView[1]) {
            selectedDotNumber = 1;
        } else if (animateSideView[1] < x && x <= animateSideView[2]) {
            selectedDotNumber = 2;
        } else if (animateSideView[2] < x && x <= animateSideView[3]) {
            selectedDotNumber = 3;
        } else if (animateSideView[3] < x && x <= animateSideView[4]) {
            selectedDotNumber = 4;
        } else if (animateSideView[4] < x && x < animateSideView[5]) {
            selectedDotNumber = 5;
        }
        // Mirrors the number for right-to-left layouts, but only for touches inside the dot span.
        // Example with no clear dot and five children: 1 becomes 5 and 5 becomes 1.
        if (DisplayUtils.isRtl()) {
            if (isClear && showClearDot) {
                if (x > limitTopBar[0] && x < limitTopBar[6]) {
                    selectedDotNumber = (getChildCount() - 1) - selectedDotNumber;
                }
            } else if (x > animateSideView[0] && x < animateSideView[5]) {
                selectedDotNumber = getChildCount() - selectedDotNumber + (isClear ? 0 : 1);
            }
        }
        // A one-step change animates a single dot, while a jump of more than one, or a move to 0,
        // recolors every dot at once through setSelectedDotNumber. With a clear dot at index 0 the
        // dot for number n is child n, otherwise child n-1. Example: the first touch going from -1
        // to 1 is a jump of 2, so all dots are set directly.
        if (selectedDotNumber == previousDotNumber) {
            invalidate();
        } else if (selectedDotNumber > previousDotNumber && selectedDotNumber > 0) {
            if (selectedDotNumber - previousDotNumber > 1) {
                setSelectedDotNumber(selectedDotNumber);
            } else if (isClear && getChildAt(selectedDotNumber) != null) {
                SingleDotView singleDotView = (SingleDotView) getChildAt(selectedDotNumber);
                singleDotView.animateSelection(true);
            } else if (getChildAt(selectedDotNumber - 1) != null) {
                SingleDotView singleDotView2 = (SingleDotView) getChildAt(selectedDotNumber - 1);
                singleDotView2.animateSelection(true);
            }
        } else if (previousDotNumber - selectedDotNumber > 1 || selectedDotNumber == 0) {
            setSelectedDotNumber(selectedDotNumber);
        } else if (isClear && getChildAt(previousDotNumber) != null) {
            SingleDotView singleDotView3 = (SingleDotView) getChildAt(previousDotNumber);
            singleDotView3.animateSelection(false);
        } else if (getChildAt(previousDotNumber - 1) != null) {
            SingleDotView singleDotView4 = (SingleDotView) getChildAt(previousDotNumber - 1);
            singleDotView4.animateSelection(false);
        }
        // Stored before notifying so the next event compares against this result. During a drag
        // the listener is not called.
        previousDotNumber = selectedDotNumber;
        if (!isMoving) {
            leftViewCallback.onDotSelected(previousDotNumber);
        }
    }

    public boolean isShowClearDot() {
        return showClearDot;
    }

    /**
     * Returns null for any child that is not a SingleDotView, which is why the results are
     * null-checked before use here.
     */
    @Override
    public View getChildAt(int index) {
        View result = super.getChildAt(index);
        if (result instanceof SingleDotView) {
            return result;
        }
        return null;
    }

    public int getMargin() {
        return margin;
    }

    public int getRadius() {
        return radius;
    }

    public int getRealDrawDotStartY() {
        return realDrawDotStartY;
    }

    public int getSelectedDotNumber() {
        return selectedDotNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Corner-mark mode keeps its measured size and skips centering.
        if (!cornerMark) {
            // A hidden clear dot takes no space, so it is left out of the count.
            int childCount = getChildCount();
            if (hasClearDot() && !showClearDot) {
                childCount--;
            }
            // Example: width 400, five dots, radius 10 and margin 20 give (400 - (100 + 80)) / 2 =
            // 110 on each side.
            int width = (getWidth() - (((radius * 2) * childCount) + (margin * (childCount - 1)))) / 2;
            // onLayout reads this left padding to place the dots.
            setPadding(width, 0, width, 0);
            // Bounds are recomputed only when the padding changes, so repeated draws at the same
            // width do no extra work.
            if (lastPadding != width) {
                lastPadding = width;
                updateBounds(width, childCount);
            }
        }
    }

    /**
     * An inflated instance gets its dots here, after the constructor has read every attribute.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addDots();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int left = getPaddingLeft();
        int diameter = radius * 2;
        realDrawDotStartY = 0;
        // With a title, the text, a 10dp gap and the dots are centered vertically as one block.
        // Example: height 200, text 40, diameter 20 and a 30px gap give top 55 and dots at y 125.
        if (!cornerMark && topHandleBar != null) {
            TextPaint paint = topHandleBar.getPaint();
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
            int textDotMarginBottom = DisplayUtils.dpToPx(10.0f);
            int top = (((getHeight() - textHeight) - diameter) - textDotMarginBottom) / 2;
            realDrawDotStartY = top + textHeight + textDotMarginBottom;
            if (topHandleBar instanceof ImportanceTextView) {
                // This left padding centers the measured title width within the width of this
                // view.
                int textPaddingLeft = (int) (getWidth() - ((ImportanceTextView) topHandleBar).getTextWidth()) / 2;
                topHandleBar.setPadding(textPaddingLeft, top, topHandleBar.getPaddingEnd(),
                        topHandleBar.getPaddingBottom());
            }
        }

        boolean isRtl = DisplayUtils.isRtl();
        for (int index = 0; index < childCount; index++) {
            SingleDotView singleDotView = (SingleDotView) getChildAt(index);
            // A hidden clear dot is skipped and not laid out, and the other dots shift one slot
            // left so the first visible dot sits at the left padding. In right-to-left layouts the
            // slot order is reversed.
            if (showClearDot || !singleDotView.isClearDot()) {
                int childId = index;
                if (isRtl) {
                    childId = (childCount - index) - 1;
                } else if (hasClearDot() && !showClearDot) {
                    childId--;
                }
                // Each slot is one diameter plus margin wide, counted from the left padding that
                // onDraw set.
                int dotLeft = left + (childId * (margin + diameter));
                singleDotView.layout(dotLeft, realDrawDotStartY, dotLeft + diameter, realDrawDotStartY + diameter);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Unless MeasureSpec.EXACTLY, the width wraps the dots: per dot a
        // diameter, twice dotPadding and a margin, minus one trailing margin, plus padding.
        // Example: radius 10, dotPadding 0, margin 8, 5 dots gives 132 before padding.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = ((radius * 2) * dotCount) + (dotPadding * 2 * dotCount) + (margin * dotCount) + getPaddingLeft() + getPaddingRight();
            width -= margin;
        }
        int height = 0;
        if (heightMode != MeasureSpec.EXACTLY) {
            height = (radius * 2) + (dotPadding * 2) + getPaddingTop() + getPaddingBottom();
        }
        this.scrollMin = -width;
        this.scrollOffset = 0;
        // Only corner-mark mode honors the specs. Otherwise the view takes its parent's current
        // width and the offered height size.
        if (cornerMark) {
            setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? viewWidth : width, heightMode == MeasureSpec.EXACTLY ? viewHeight : height);
        } else if (getParent() != null) {
            setMeasuredDimension(((View) getParent()).getWidth(), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other handlers when this view is not interactive.
        if (!clickable || cornerMark) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            LogUtils2
                    .logInfo("ImportanceDotView", "onTouchEvent() called with: event = [" + event + "]");
        }
        switch (event.getAction()) {
            // ACTION_DOWN: a press inside the vertical padding area claims the gesture and stops
            // the parent from intercepting the moves that follow.
            case 0:
                boolean active = !isTouchOutside(event);
                touchActive = active;
                if (active) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                break;
            // ACTION_UP, ACTION_MOVE and ACTION_CANCEL change the selection only for a gesture
            // that started inside. Up and cancel both report to the listener and end the gesture.
            case 1:
            case 2:
            case 3:
                if (touchActive) {
                    boolean isMoving = event.getAction() == MotionEvent.ACTION_MOVE;
                    updateSelectionFromTouch(event, isMoving);
                    if (!isMoving) {
                        touchActive = false;
                        break;
                    }
                }
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * Only gates onTouchEvent. The View implementation is not called, so the framework's clickable
     * state stays as it was.
     */
    @Override
    public void setClickable(boolean isClickable) {
        clickable = isClickable;
    }

    public void setCornerMark(boolean isCornerMark) {
        cornerMark = isCornerMark;
    }

    public void setLeftViewCallback(DotSelectListener dotSelectListener) {
        leftViewCallback = dotSelectListener;
    }

    public void setMargin(int marginPx) {
        margin = marginPx;
    }

    public void setNotesCardBean(NotesCardBean bean) {
        notesCardBean = bean;
    }

    public void setRadius(int radiusPx) {
        radius = radiusPx;
    }

    /**
     * Sets both the current and the previous number, so the next touch compares against this
     * value. Numbers above dotCount reset the selection to 0. Without a clear dot, number 3 lights
     * children 0 to 2; with one, number 2 lights children 0 to 2, including the clear dot.
     */
    public void setSelectedDotNumber(int dotNumber) {
        selectedDotNumber = dotNumber;
        previousDotNumber = dotNumber;
        if (selectedDotNumber > dotCount) {
            selectedDotNumber = 0;
        }
        boolean isClear = hasClearDot();
        for (int index = 0; index < dotCount; index++) {
            SingleDotView singleDotView = (SingleDotView) getChildAt(index);
            if (singleDotView != null) {
                singleDotView.setNotesCardBean(notesCardBean);
                if (isClear) {
                    if (index < selectedDotNumber + 1) {
                        singleDotView.setCurColor(true);
                    } else {
                        singleDotView.setCurColor(false);
                    }
                } else if (index < selectedDotNumber) {
                    singleDotView.setCurColor(true);
                } else {
                    singleDotView.setCurColor(false);
                }
            }
        }
    }

    /**
     * Toggles child 0 only when it is the clear dot, then recolors every dot from its own flag.
     * The dot count used by onDraw changes with this flag, and so does the padding that triggers
     * new bounds.
     */
    public void setShowClearDot(boolean show) {
        showClearDot = show;
        SingleDotView clearDot = (SingleDotView) getChildAt(0);
        if (clearDot != null && clearDot.isClearDot()) {
            if (showClearDot) {
                clearDot.setVisibility(View.VISIBLE);
            } else {
                clearDot.setVisibility(View.GONE);
            }
        }
        updateDotColors();
    }

    public void setTitle(TextView textView) {
        topHandleBar = textView;
    }

    /**
     * Implemented by the owner to receive the final importance number after a touch gesture.
     */
    public interface DotSelectListener {

        void onDotSelected(int dotNumber);
    }
}
