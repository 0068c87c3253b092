/*
 * A LinearLayout that turns its inflated children into equally sized tabs with a single selection.
 * After inflation each child gets this layout as its click listener and zero width with weight 1.
 * A child that is a SelectableItem also gets its position as its index. A click passes a
 * fast-click check, then selectItem deselects the previous item, selects the new one and notifies
 * the listener. setSelect goes through the same path by performing a click.
 */
package com.android.notes.tuya.editnote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.notes.utils.FastClickUtils;

public class SelectTabLayout extends LinearLayout implements View.OnClickListener {

    public interface SelectableItem {

        void reset();

        void select();

        void deselect();

        int getIndex();

        void setIndex(int index);
    }

    public interface OnItemSelectListener {
        void onItemSelected(SelectableItem item);
    }

    private SelectableItem selectedItem;

    private OnItemSelectListener itemSelectListener;

    public SelectTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Clicking the item that is already selected changes nothing. On the first selection there is
     * no previous item to deselect, so every SelectableItem child is reset instead.
     */
    private void selectItem(View item) {
        if (selectedItem != item) {
            if (selectedItem != null) {
                selectedItem.deselect();
            } else {
                // Ensure other buttons are freed from selected state

                for (int i = 0; i < getChildCount(); ++i) {
                    View child = getChildAt(i);
                    SelectableItem sibling = child instanceof SelectableItem
                            ? (SelectableItem) child : null;
                    if (sibling != null && sibling != selectedItem) {
                        sibling.reset();
                    }
                }
            }
        }
        if (item instanceof SelectableItem) {
            SelectableItem selectableItem = (SelectableItem) item;
            if (selectableItem != selectedItem) {
                selectableItem.select();
                // The listener is told only when the selection actually changes, and it is told
                // before selectedItem is updated.
                if (itemSelectListener != null) itemSelectListener.onItemSelected(selectableItem);
                selectedItem = selectableItem;
            }
        }
    }

    private void initItems() {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child != null) {
                child.setOnClickListener(this::onClick);
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) child.getLayoutParams();
                // Width 0 with weight 1, plus a weight sum equal to the child count, gives each
                // child an equal share; with 4 children each gets a quarter of the width.
                params.width = 0;
                params.weight = 1;

                child.setLayoutParams(params);
            }

            if (child instanceof SelectableItem) {
                ( (SelectableItem) child ).setIndex(i);
            }
        }
        setWeightSum(count);
    }

    @Override
    public void onClick(View v) {
        // A click that FastClickUtils reports as fast within 200 ms for this layout is dropped.
        // This also applies to setSelect, which arrives here through performClick.
        if (FastClickUtils.isFastClickWithin(this, 200L)) return;
        selectItem(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItems();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setSelect(int position) {
        // Negative positions select the first child; positions at or past the child count find no
        // child, and the call does nothing.
        int validPosition = Math.max(0, Math.min(position, getChildCount()));
        View target = getChildAt(validPosition);
        if (target != null) {
            target.performClick();
        }
    }
}
