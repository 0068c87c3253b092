/*
 * Shows a vertical wheel of text items read from an adapter, with one index, position, marking the
 * selected item in the middle. The clamp method keeps position inside the item range, wrapping
 * around when the wheel is cyclic. Touch moves build up a pixel dragOffset, and each whole item
 * height of it becomes a one-item step through moveTo. Only moveTo tells the listener about a
 * change; the setScrollItemPosition methods change position silently. onDraw paints the rows
 * around position, shifted by the drag still pending.
 */
package com.android.notes.datetimepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of text items supplied by a {@link ScrollAdapter}. Dragging moves the wheel by
 * whole items; the item in the middle is the selection and a change is reported to the
 * {@link OnSelectChangedListener}. A cyclic wheel wraps around at both ends.
 */
public class ScrollNumberPicker extends View {

    /**
     * Supplies the items; by default a fixed list set with {@link #setItems}.
     */
    public static class ScrollAdapter {
        /**
         * The empty default gives a count of 0, so clamp returns 0 and onDraw draws nothing.
         */
        private String[] items = new String[0];

        public void setItems(String[] items) {
            // A null array becomes an empty one, so getItemCount never meets null.
            this.items = items == null ? new String[0] : items;
        }

        public int getItemCount() {
            return items.length;
        }

        public String getItemText(int position) {
            // An out-of-range position yields null instead of throwing, and onDraw skips rows
            // whose text is null.
            return position >= 0 && position < items.length ? items[position] : null;
        }
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(int oldPosition, String oldValue, String newValue);
    }

    private ScrollAdapter adapter = new ScrollAdapter();
    private OnSelectChangedListener listener;
    /**
     * This is the number of rows the wheel asks height for; setAdapter keeps it at 1 or more.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean isDate;
    private int vibrateNumber;
    /**
     * Index of the selected item, kept in 0..count-1 by clamp, and 0 while the adapter is empty.
     */
    private int position;
    /**
     * Pixels dragged but not yet turned into whole-item steps; a positive value means the finger
     * moved down.
     */
    private float dragOffset;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedTextColor = Color.BLACK;
    private int normalTextColor = Color.GRAY;

    public ScrollNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextAlign(Paint.Align.CENTER);
        // An 18sp text size, scaled for the display; each row is twice this tall.
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(ScrollAdapter adapter, int visibleItems) {
        this.adapter = adapter == null ? new ScrollAdapter() : adapter;
        this.visibleItems = Math.max(1, visibleItems);
        // Fits the old selection to the new items; for example, position 30 with 12 non-cyclic
        // items becomes 11.
        position = clamp(position);
        requestLayout();
        invalidate();
    }

    public ScrollAdapter getAdapter() {
        return adapter;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        // Position is not re-clamped here; the new mode takes effect at the next clamp.
        this.cyclic = cyclic;
    }

    public void setIsDate(boolean isDate) {
        this.isDate = isDate;
    }

    /** The key-sound id played when the wheel passes an item. */
    public void setVibrateNumber(int vibrateNumber) {
        this.vibrateNumber = vibrateNumber;
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public int getSelectedPosition() {
        return position;
    }

    public String getSelectedText() {
        return adapter.getItemText(position);
    }

    /**
     * Cyclic with 12 items: -1 becomes 11 and 13 becomes 1. Non-cyclic: -1 becomes 0 and 13
     * becomes 11.
     */
    private int clamp(int pos) {
        int count = adapter.getItemCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return Math.floorMod(pos, count);
        }
        return Math.max(0, Math.min(count - 1, pos));
    }

    /** Selects the item at the position without telling the listener. */
    public void setScrollItemPositionByPosition(int position) {
        this.position = clamp(position);
        dragOffset = 0;
        invalidate();
    }

    /** Selects the item whose number equals the value (items such as "07" match 7). */
    public void setScrollItemPositionByRange(int value) {
        // The first match wins. Text such as " 07" is trimmed and parsed to 7. Non-numeric text is
        // compared with the value's decimal string instead, and no match leaves the selection
        // unchanged.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String text = adapter.getItemText(i);
            try {
                if (text != null && Integer.parseInt(text.trim()) == value) {
                    setScrollItemPositionByPosition(i);
                    return;
                }
            } catch (NumberFormatException e) {
                // not a number: compared as text below
            }
            if (String.valueOf(value).equals(text)) {
                setScrollItemPositionByPosition(i);
                return;
            }
        }
    }

    /** Selects the item with this text. */
    public void setScrollItemPositionByRange(String value) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A null value matches nothing, so the selection stays as it was.
            if (value != null && value.equals(adapter.getItemText(i))) {
                setScrollItemPositionByPosition(i);
                return;
            }
        }
    }

    private void moveTo(int newPosition) {
        newPosition = clamp(newPosition);
        // A clamp that lands on the current item, such as dragging past the end of a non-cyclic
        // wheel, reports nothing.
        if (newPosition == position) {
            return;
        }
        int oldPosition = position;
        // The old text must be read before position is overwritten.
        String oldValue = adapter.getItemText(oldPosition);
        position = newPosition;
        invalidate();
        // The listener runs after position is updated, so getSelectedPosition inside the callback
        // already returns the new index.
        if (listener != null) {
            listener.onSelectChanged(oldPosition, oldValue, adapter.getItemText(newPosition));
        }
    }

    private float itemHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows of itemHeight each; resolveSize lets the parent's limit
        // override this.
        int height = (int) (itemHeight() * visibleItems);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                // Keeps a scrolling parent from taking over the vertical drag once it has started
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // The cast truncates toward zero. With rows 100 pixels tall, a drag of 250 gives 2
                // steps and leaves 50, and a drag of -250 gives -2.
                int steps = (int) (dragOffset / itemHeight());
                if (steps != 0) {
                    dragOffset -= steps * itemHeight();
                    // Dragging down (positive steps) moves the selection to earlier items, hence
                    // the subtraction.
                    moveTo(position - steps);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, a leftover of more than half a row snaps one item further; with
                // 100-pixel rows, 60 moves the selection to position - 1 and 40 leaves it in
                // place.
                if (Math.abs(dragOffset) > itemHeight() / 2) {
                    moveTo(position - (int) Math.signum(dragOffset));
                }
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        // A wheel laid out shorter than it asks for shares its height among the visible rows, so
        // its top and bottom rows stay whole.
        float itemHeight = Math.min(itemHeight(), getHeight() / (float) visibleItems);
        // The pending drag shifts every row so the wheel follows the finger between steps.
        float centerY = getHeight() / 2f + dragOffset;
        float x = getWidth() / 2f;
        // One extra row on each side fills the gap a partial drag opens; 5 visible items gives
        // half 3, which draws 7 rows.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int pos = position + i;
            // A non-cyclic wheel leaves rows past either end blank.
            if (!cyclic && (pos < 0 || pos >= count)) {
                continue;
            }
            // floorMod wraps the index for a cyclic wheel; for a non-cyclic wheel pos is already
            // in range here.
            String text = adapter.getItemText(Math.floorMod(pos, count));
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? selectedTextColor : normalTextColor);
            // Subtracting the average of descent and ascent moves the baseline so the text is
            // centred vertically on its row.
            float y = centerY + i * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, x, y, paint);
        }
    }
}
