package com.android.notes.widget.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The notes list: a ListView whose rows can be removed through removeItem() (the screen's
 * RemoveListener does the removal in the data) and whose scrolling can be switched off while a
 * panel covers it.
 */
public class DragSortListView extends ListView {

    private ListAdapter inputAdapter;

    /** Removes the row's data; screens implement one of the two forms. */
    public interface RemoveListener {
        default void remove(int which) {
            onRemove(which);
        }

        default void onRemove(int which) {
        }
    }

    private RemoveListener removeListener;
    private boolean scrollEnabled = true;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter given to setAdapter; ListView's getAdapter wraps it once header views are added.
     */
    public ListAdapter getInputAdapter() {
        return inputAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        inputAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    /** Removes the row at the adapter position (header rows not counted). */
    public void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    /** The plain list look: no dividers, no selector, no overscroll glow. */
    public void applyDefaultStyle() {
        setDivider(null);
        setDividerHeight(0);
        setSelector(android.R.color.transparent);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
    }

    public void disableScroll() {
        scrollEnabled = false;
    }

    public void enableScroll() {
        scrollEnabled = true;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!scrollEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addHeaderView(View v, Object data) {
        super.addHeaderView(v, data, true);
    }
}
