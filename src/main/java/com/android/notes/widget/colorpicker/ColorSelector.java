/*
 * Custom view that draws a list of menu items inside its padded area and reports which item lies
 * under a lifted finger. Sizes and the selected color are read from XML once, during construction.
 * onDraw recomputes the padded bounds before drawing, and findItemAt measures touches against
 * those same bounds, so hit testing uses the bounds from the latest draw. Animator updates
 * recompute an offset and request a redraw, and the color and radius setters also invalidate so
 * the new value shows.
 */
package com.android.notes.widget.colorpicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.R;

import java.util.ArrayList;
import java.util.Iterator;

import menu.MenuAdapter;
import menu.MenuItem2;

public class ColorSelector extends View implements ValueAnimator.AnimatorUpdateListener {

    private int selectedColor = Color.YELLOW;
    private float menuRadius = 0;
    private int innerRadius;
    private int maxOffset = 0;
    private int offset = 0;
    private int itemSize;
    private int itemSpacing;
    private RectF tmpRect = new RectF();
    private RectF highlightRect = new RectF();
    private ValueAnimator animator;
    private float animatedFraction;
    private Paint paint;
    /**
     * This is a raw list, and its elements are cast when read: to the anchor helper type when
     * drawing and to MenuItem2 when hit testing.
     */
    private ArrayList menuItems = new ArrayList();
    private RectF bounds = new RectF();

    public ColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ColorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void drawMenu(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        Iterator iterator = menuItems.iterator();
        if (!iterator.hasNext()) {
            return;
        }
        BarAnchorHelper item = (BarAnchorHelper)iterator.next();
        canvas.save();
        canvas.translate(this.bounds.left + item.frame.left, getPaddingTop() + this.itemSpacing);

        // Grows the first item's content rectangle by half the spacing on each side, using integer
        // division. A spacing of 9 gives 4, so content edges 0..40 become -4..44.
        tmpRect.left = item.contentRect.left - this.itemSpacing / 2;
        tmpRect.top = item.contentRect.top - this.itemSpacing / 2;
        tmpRect.right = item.contentRect.right + this.itemSpacing / 2;
        tmpRect.bottom = item.contentRect.bottom + this.itemSpacing / 2;
        throw null;
    }

    /**
     * Converts the point into coordinates relative to the bounds, then returns the first item
     * whose frame contains it, edges included, or null when none does. Where frames overlap, the
     * earlier item wins.
     */
    private MenuItem2 findItemAt(float x, float y) {
        RectF area = this.bounds;
        float relativeX = x - area.left;
        y -= area.top;
        Iterator iterator = menuItems.iterator();
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            MenuItem2 item = (MenuItem2)iterator.next();
            if ((relativeX >= item.frame.left) && (relativeX <= item.frame.right)
                    && (y >= item.frame.top) && (y <= item.frame
                    .bottom)) {
                return item;
            }
        } while (true);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ColorSelector,
                defStyleAttr, 0);
        // The attribute indices are positions within the styleable. Each default is the field's
        // current value, so unset sizes stay 0 and an unset color stays yellow.
        selectedColor = attributes.getColor(4, selectedColor);
        menuRadius = attributes.getDimension(3, menuRadius);
        innerRadius = attributes.getDimensionPixelSize(2, innerRadius);
        itemSize = attributes.getDimensionPixelSize(0, itemSize);
        itemSpacing = attributes.getDimensionPixelSize(1, itemSpacing);
        attributes.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void prepareLayout() {
    }

    private void setSelectedMenuItem(MenuItem2 item) {
    }

    void selectItem(MenuItem2 item) {
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only the owned animator changes the offset, but every update still triggers a redraw.
        if (animation == animator) {
            animatedFraction = ((Float)animation.getAnimatedValue()).floatValue();
            // The offset shrinks as the fraction grows. With maxOffset 2, innerRadius 10 and
            // fraction 0.25, it is (int)(2 * 0.75 * 10) = 15, and at fraction 1 it is 0.
            offset = (int)(maxOffset * (1.0F - this.animatedFraction) * innerRadius);
        }
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        prepareLayout();
        this.bounds.left = paddingLeft;
        this.bounds.top = paddingTop;
        // The right and bottom edges are inset from the view size, so a 200-pixel width with 16
        // padding on each side gives 16..184.
        this.bounds.right = (getWidth() - paddingRight);
        this.bounds.bottom = (getHeight() - paddingBottom);
        drawMenu(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so the later move and up events reach this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // A lift outside every item passes null to selectItem.
                selectItem(findItemAt(event.getX(), event.getY()));
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setAdapter(AnimViewBean adapter) {
    }

    public void setLayout(BaseResponse layout) {
    }

    public void setMenuRadius(float radius) {
        menuRadius = radius;
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setSelectionListener(MenuAdapter listener) {
    }
}
