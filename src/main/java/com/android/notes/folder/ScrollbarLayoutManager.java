/*
 * Reports its own vertical scroll offset and range for FolderRecyclerView, estimating rows that
 * aren't laid out. After each layout it stores child heights by child index, gives every unseen
 * index the last non-header child height, and sets the range to the header height plus that height
 * times the folder adapter's item count. The offset adds the header height and stored heights for
 * positions before the first visible item to how far that item sits above the top. setRecyclerView
 * must be called before a layout completes, as onLayoutCompleted reads the list's adapter and
 * header height.
 */
package com.android.notes.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

public class ScrollbarLayoutManager extends LinearLayoutManager {
    private FolderRecyclerView recyclerView;
    /**
     * Child heights keyed by child index, filled in onLayoutCompleted and read by adapter position
     * in computeVerticalScrollOffset.
     */
    private Map childHeights = new HashMap();
    private int totalRange;

    public ScrollbarLayoutManager(Context context) {
        super(context);
    }

    public ScrollbarLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setRecyclerView(FolderRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0){
            return 0;
        }

        try {
            int count = findFirstVisibleItemPosition();
            // The first visible view's Y is zero or negative when partly scrolled off, so negating
            // it gives the hidden pixels.
            int offset = -(int)findViewByPosition(count).getY();
            for (int i = 0; i < count; i++) {
                int h = 0;
                if(i == 0){
                    h = recyclerView.getHeaderHeight();
                }else {
                    Object height = childHeights.get(i);
                    h = height == null ? 0 : (int) height;
                }
                offset += h;
            }
            return offset;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return totalRange;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int count = getChildCount();
        LogUtils2.log("ScrollbarLayoutManager", "onLayoutCompleted count = " + count);
        int itemCount = recyclerView.getFolderAdapter().getItemCount();
        int headerHeight = recyclerView.getHeaderHeight();

        totalRange = 0;
        int height = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                // A child as tall as the header isn't used as the row height, so height ends as
                // the last other child's height, or 0 if there is none.
                if (child.getHeight() != headerHeight) {
                    height = child.getHeight();
                }
                childHeights.put(i, child.getHeight());
            }
        }

        if (count < itemCount) {
            for (int i = count; i < itemCount; i++) {
                childHeights.put(i, height);
            }
        }
        // For a 120 px header, 90 px rows and 10 folders the range is 120 + 90 * 10 = 1020.
        totalRange = headerHeight + height * itemCount;

        // With no folders the range is the header plus the height stored under key size minus one.
        if(itemCount == 0 && !childHeights.isEmpty()){
            Object lastHeight = childHeights.get(childHeights.size() - 1);
            totalRange = headerHeight + (lastHeight == null ? 0 : (int)lastHeight);
        }

    }
}
