/*
 * A horizontal RecyclerView that owns its RecommendAdapter, replaces or clears the adapter's item
 * list, fills in a default icon per item type, and swaps a caller-supplied loading view for the
 * list. The adapter and layout manager are created in the constructor through initView, so
 * clearData, setData and setOnRecommendClickListener rely on the adapter already existing.
 * isScrolledToStart and isScrolledToEnd compare the first or last visible child's edge with the
 * padded edge of the view.
 */
package com.vivo.aiwriter.ui.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.aiwriter.ui.anim.WrapLinerLayoutManager;

import recommend.RecommendAdapter;

import listener.RecommendClickListener;

import model.RecommendItem;

import utils.Logger;

import java.util.List;

import anim.ViewAnimUtils;

public class BackwardRecommendView extends RecyclerView {
    private static final String TAG = "BackwardRecommendView";
    public RecommendAdapter adapter;
    public View loadingView;

    public BackwardRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BackwardRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Scrolls back to position 0 only when there were items, and does so before clearing so the
     * position still exists; then empties the adapter's list and refreshes.
     */
    public void clearData() {
        Logger.debug(TAG, "clearData.");
        if (getLayoutManager() != null) {
            if (adapter.dataList.size() != 0) {
                getLayoutManager().scrollToPosition(0);
            }
        }
        adapter.dataList.clear();
        adapter.notifyDataSetChanged();
    }

    public final void initView(Context context) {
        adapter = new RecommendAdapter();
        // Horizontal and not reversed.
        setLayoutManager(new WrapLinerLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setData(List<RecommendItem> itemList) {
        // Null or empty input leaves the current list untouched and only logs; emptying the list
        // is done through clearData.
        if (itemList != null && !itemList.isEmpty()) {
            adapter.dataList.clear();
            if (itemList.isEmpty()) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.dataList.addAll(itemList);
                // items without their own resource take the default one of their type
                for (RecommendItem item : adapter.dataList) {
                    if (item.getIconRes() == 0) {
                        item.setIconRes(RecommendAdapter.typeIconRes.get(item.type));
                    }
                }
                Logger.debug("BackwardRecommendAdapter", "setDataList data size " + itemList.size());
                adapter.notifyDataSetChanged();
            }
        } else {
            Logger.debug(TAG, "loadData data is empty");
        }
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * With a loading view, hides it and fades this list to 100 if the loading view still reports
     * VISIBLE right after the hide call, else to 0; without one, the list is simply made visible.
     */
    public void hideLoading() {
        Logger.debug(TAG, "hideLoading");
        if (null != loadingView) {
            ViewAnimUtils.hide(loadingView, "LoadingView");
            ViewAnimUtils.fadeTo(this, loadingView.getVisibility() == VISIBLE ? 100 : 0, "RecyclerView");
        } else {
            this.setVisibility(VISIBLE);
        }
    }

    /**
     * True when the first visible child's left edge is at or right of the left padding: left 24
     * with padding 24 gives 0 and true, left 10 gives -14 and false. Only the first visible child
     * is checked, whatever its adapter position; no child or a non-linear layout manager gives
     * false.
     */
    public boolean isScrolledToStart() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            View firstVisibleItemView = linearLayoutManager.findViewByPosition(firstVisibleItemPosition);
            if (firstVisibleItemView != null) {
                int leftMargin = firstVisibleItemView.getLeft() - getPaddingLeft();
                return leftMargin >= 0;
            }
        }
        return false;
    }

    /**
     * Same test on the right edge: width 1080, child right 1056 and padding 24 give 0 and true; a
     * child ending at 1070 gives -14 and false.
     */
    public boolean isScrolledToEnd() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            View lastVisibleItemView = linearLayoutManager.findViewByPosition(lastVisibleItemPosition);
            if (lastVisibleItemView != null) {
                int recyclerViewWidth = getWidth();
                int lastItemRight = lastVisibleItemView.getRight();
                int rightMargin = recyclerViewWidth - lastItemRight - getPaddingRight();
                return rightMargin >= 0;
            }
        }
        return false;
    }

    /**
     * Stored on the adapter, so a later call replaces the previous listener.
     */
    public void setOnRecommendClickListener(RecommendClickListener listener) {
        adapter.clickListener = listener;
    }
}
