/*
 * Shows, in a RecyclerView, only the book pages of one notebook while keeping the full page list
 * beside them, and keeps the two in step as page events arrive on the event bus. setPageData
 * stores the full list in allPages and a filtered list in curPen, which the adapter scaleMode
 * displays. reloadPages and updatePages rebuild curPen in place from the full list, so the same
 * list object stays in use. Each change to curPen ends by choosing between the items and the empty
 * view limitBottomBar, whose animation is tracked by emptyAnimationPending. Clicks are reported
 * with the page's index in the full list, not its adapter position.
 */
package com.android.notes.handwritten.ui.page.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import event.ActionEvent;
import event.PageActionData;

import com.android.notes.handwritten.data.bean.HandwrittenPage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import eventbus.EventBus;
import annotation.Keep;

/**
 * Reports clicks with the value 1, where the multi-page list passes 0, and sets listType and
 * limitTopBar to 1.
 */
public class HandwrittenMultiBookListFragment extends BasePageFragment {

    /**
     * 所有的页数列表
     */
    private List allPages;
    //空初始化动画是否在等待显示
    private boolean emptyAnimationPending = true;

    /**
     * Dispatches on the action name. The delete and save cases act only when the event's guid
     * equals expanding. The add and move cases rebuild the list whatever the event carries.
     */
    @EventBus.Subscribe(scheduler = 5)
    @Keep
    private void receivePreviewEvent(ActionEvent event) {
        String message;
        message = event.getAction();
        switch (message) {
            case "action_multi_book_page":
                // An entry in curPen whose guid matches but that no longer reports isBookPage is
                // dropped from the adapter alone. When nothing matches, the list is rebuilt from
                // allPages, which also picks up a page that now reports isBookPage.
                if (event.getData() instanceof HandwrittenPage) {
                    HandwrittenPage timePage = (HandwrittenPage) event.getData();
                    if (curPen == null) {
                        return;
                    }
                    for (int i = 0; i < curPen.size(); i++) {
                        HandwrittenPage page = (HandwrittenPage) curPen.get(i);
                        if (page != null && timePage.getGuid().equals(page.getGuid()) && !page.isBookPage()) {
                            scaleMode.removeItemAt(i);
                            updateEmptyView();
                            return;
                        }
                    }
                    reloadPages();
                }
                break;
            case "action_multi_add_page":
                reloadPages();
                break;
            case "action_delete_multi_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData pageActionData = (PageActionData) event.getData();
                    // position stays 0 when the page is not found, so the range notification below
                    // then covers the whole list.
                    if (pageActionData.getGuid().equals(expanding)) {
                        int position = 0;
                        for (int i = 0; i < curPen.size(); i++) {
                            HandwrittenPage page = (HandwrittenPage) curPen.get(i);
                            if (pageActionData.getPageGuid().equals(page.getGuid())) {
                                curPen.remove(i);
                                scaleMode.notifyItemRemoved(i);
                                position = i;
                                break;
                            }
                        }

                        // After the single removal, curPen is rebuilt from allPages, which also
                        // renumbers each page's index. The range from the removed slot to the end
                        // is rebound because every item after it has shifted. Example: with 5 book
                        // pages left and the removed slot at 2, items 2 to 4 (count 3) are
                        // rebound.
                        List activePages = collectActivePages(allPages);
                        curPen.clear();
                        curPen.addAll(activePages);

                        // When the removed item was the last one, position equals the new size and
                        // no range is left to rebind.
                        if (position < curPen.size()) {
                            scaleMode.notifyItemRangeChanged(position, curPen.size() - position);
                        }
                        updateEmptyView();
                    }
                }
                break;
            case "action_batch_delete_multi_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData pageActionData = (PageActionData) event.getData();
                    if (pageActionData.getGuid().equals(expanding)) {
                        List deletePageCacheNames = pageActionData.getCacheNames();
                        // Pages are matched by guid against the event's cache-name list. Since any
                        // number may go, the whole adapter is refreshed rather than item by item.
                        curPen.removeIf((Predicate<HandwrittenPage>) p -> containsPage(deletePageCacheNames, p));
                        scaleMode.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }
                break;
            case "action_move_multi_book_page":
                reloadPages();
                break;
            case "action_delete_current_page":
            case "action_save_current_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData actionData = (PageActionData) event.getData();
                    // A blank page guid or an unset list ends handling here.
                    if (TextUtils.isEmpty(actionData.getPageGuid())) {
                        return;
                    }
                    if (curPen == null) {
                        return;
                    }
                    // A page of this notebook that no longer reports isBookPage is removed from
                    // the view and handling stops. Otherwise the page is only redrawn through
                    // refreshPage.
                    if (expanding.equals(actionData.getGuid()) && scaleMode != null) {
                        for (int i = 0; i < curPen.size(); i++) {
                            HandwrittenPage page = (HandwrittenPage) curPen.get(i);
                            if (page != null && actionData.getPageGuid().equals(page.getGuid()) && !page.isBookPage()) {
                                scaleMode.removeItemAt(i);
                                updateEmptyView();
                                return;
                            }
                        }
                    }
                    if (expanding.equals(actionData.getGuid())) {
                        if (scaleMode != null) {
                            scaleMode.refreshPage(actionData.getPageGuid());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns a new list of the non-null pages that report isBookPage, stamping each with its
     * index in the given list; that index counts skipped and null entries. Example: [A book, B
     * not, C book] yields [A with index 0, C with index 2]. A null list gives an empty result.
     */
    private List collectActivePages(List pages) {
        List activePages = new ArrayList();
        if (pages == null) {
            return activePages;
        }
        for (int i = 0; i < pages.size(); i++) {
            HandwrittenPage page = (HandwrittenPage) pages.get(i);
            if (page != null && page.isBookPage()) {
                page.setIndex(i);
                activePages.add(page);
            }
        }
        return activePages;
    }

    /**
     * The cache-name list is compared against page guids, so a page matches when its guid appears
     * there.
     */
    private static boolean containsPage(List deletePageCacheNames, HandwrittenPage p) {
        return deletePageCacheNames.contains(p.getGuid());
    }
    //更新空状态页面显示
    private void updateEmptyView() {
        // With pages, the empty view is hidden. With none, it is shown and its animation played,
        // and emptyAnimationPending is cleared so showEmptyStateIfNeeded does not play it again.
        if (curPen.size() > 0) {
            limitBottomBar.setVisibility(View.GONE);
        } else {
            limitBottomBar.setVisibility(View.VISIBLE);
            // 初始化空页面
            hide.playAnimation();
            emptyAnimationPending = false;//空动画已经显示过了
        }
    }

    /**
     * 重新加载页面数据并刷新
     */
    private void reloadPages() {
        // curPen is cleared and refilled rather than replaced, so the list object already handed
        // to the adapter and read by the event cases stays the same one.
        List activePages = collectActivePages(allPages);
        curPen.clear();
        curPen.addAll(activePages);
        scaleMode.setBookPages(expanding, curPen);
        updateEmptyView();
    }


    @Override
    protected void onItemClick(View view, HandwrittenPage page, int position) {
        // The incoming adapter position is replaced by the page's index in allPages; a page not
        // found there is not reported. Example: book pages [A, C] taken from [A, B, C], so
        // clicking C at adapter position 1 reports 2.
        position = findPagePosition(page.getGuid());
        if (position > -1) {
            if (applyPenChange != null) {
                applyPenChange.onPageClick(view, page, position, 1);
            }
        }
    }

    @Override
    protected int findPagePosition(String timePage) {
        // Searches the full list, not the adapter's book pages. Returns -1 for a missing list, an
        // empty one or no match; timePage must not be null.
        if (allPages == null || allPages.size() == 0) {
            return -1;
        }

        for (int i = 0; i < allPages.size(); i++) {
            HandwrittenPage page = (HandwrittenPage) allPages.get(i);
            if (page != null && timePage.equals(page.getGuid())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter only gets data here when setPageData has already filled curPen. Otherwise
        // the empty view is shown without its animation, which showEmptyStateIfNeeded can play
        // later.
        limitTopBar = 1;
        if (curPen != null && curPen.size() > 0) {
            limitBottomBar.setVisibility(View.GONE);
            if (scaleMode != null) {
                scaleMode.setBookPages(expanding, curPen);
                scaleMode.setCurrentPage(setAnimator, true);
            }
        } else {
            limitBottomBar.setVisibility(View.VISIBLE);
        }
        // Scroll movement is forwarded to pageScrollListener, which is checked for null on each
        // callback rather than once here.
        attachedToWindow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pageScrollListener != null) {
                    pageScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });

    }

    @Override
    public void setPageData(String expanding, List list, String curTimePage, int curPosition, int animateSideView, int padOffsetWidth) {
        // allPages keeps the caller's list object itself, so updatePages later clears and refills
        // that same list; curPen is a new filtered list.
        super.setPageData(expanding, list, curTimePage, curPosition, animateSideView, padOffsetWidth);
        this.expanding = expanding;
        this.allPages = list;
        this.curPen = collectActivePages(list);

        this.setAnimator = curTimePage;
        this.addToWindow = curPosition;
        this.animateSideView = animateSideView;
        this.initView = padOffsetWidth;
        listType = 1;
        // The adapter is configured only if it already exists. Otherwise initData later passes
        // curPen and the current page, but not the item sizes.
        if (scaleMode != null) {
            // 所有页面的尺寸
            scaleMode.setItemWidth(curPosition);
            scaleMode.setItemHeight(animateSideView);
            scaleMode.setItemPadding(padOffsetWidth);
            scaleMode.setBookPages(this.expanding, curPen);
            scaleMode.setCurrentPage(curTimePage, true);
        }
        if (limitBottomBar != null) {
            ViewGroup.LayoutParams layoutParams = limitBottomBar.getLayoutParams();
            if (layoutParams != null) {
                // The empty view is as wide as one item plus its padding on both sides. Example:
                // item width 300 and padding 20 give 340.
                layoutParams.width = this.addToWindow + this.initView * 2;
                limitBottomBar.setLayoutParams(layoutParams);
            }
        }
        // The adapter holds only book pages, so the scroll target is the page's index in curPen.
        int pagePosition = -1;
        for (int i = 0; i < curPen.size(); i++) {
            if (curTimePage.equals(((HandwrittenPage) curPen.get(i)).getGuid())) {
                pagePosition = i;
                break;
            }
        }
        if (pagePosition > -1) {
            scrollToPosition(pagePosition);
        }
    }

    /**
     * 播放空视图初始化动画
     * 当空视图存在且动画待显示时执行
     */
    public void showEmptyStateIfNeeded() {
        // 非空判断
        if (limitBottomBar != null) {
            // 前置条件校验
            if (emptyAnimationPending && emptyAnimationPending) {
                // 空列表判断
                if (curPen == null || curPen.size() == 0) {
                    // 更新状态标志
                    emptyAnimationPending = false;
                    // 显示空页面
                    limitBottomBar.setVisibility(View.VISIBLE);
                    // Playing only once rests on emptyAnimationPending, which updateEmptyView also
                    // clears. After either path has shown the empty view, this method does nothing
                    // more.
                    hide.playAnimation();//播放动画
                }
            }
        }
    }

    public void updatePages(List pages) {
        // Calls made before setPageData and the adapter exist are dropped.
        if (scaleMode == null || allPages == null || curPen == null || pages == null) {
            return;
        }

        // allPages is the list passed to setPageData, so this refills the caller's list too. The
        // adapter receives its own list of the book pages, separate from curPen, and the empty
        // view is not updated here.
        allPages.clear();
        allPages.addAll(pages);

        List fragmentPages = new ArrayList(collectActivePages(pages));
        curPen.clear();
        curPen.addAll(fragmentPages);
        scaleMode.updatePages(fragmentPages);
    }
}
