/*
 * Shows every page of one notebook in a RecyclerView that loads in blocks of ten as the user
 * scrolls, lets pages be dragged to reorder or selected, and offers a bubble tip about deleting
 * pages until one has been dismissed. setPageData hands the caller's list to curPen and to the
 * adapter scaleMode. loadInitialPages subscribes applyPages to animationHelper's page stream and
 * requests enough blocks to reach the current page. Scrolling to the end requests the next block
 * while hasMorePages is set. Event-bus actions update or remove single items through the adapter.
 * Drag moves reorder curPen first, then the adapter, then announce the move on the event bus.
 */
package com.android.notes.handwritten.ui.page.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import event.ActionEvent;
import event.PageActionData;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.utils.CollectionUtils2;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.DrawableUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.widget.BubblePopupWindowManager;
import com.torviria.core.utils.VReflectionUtils;

import java.util.List;

import eventbus.EventBus;
import annotation.Keep;

import drag.PageDragCallback;

/**
 * findPagePosition and scrollToPage treat an index in curPen as an adapter position, so clicks
 * pass the position through unchanged with mode 0.
 */
public class HandwrittenMultiPageListFragment extends BasePageFragment {

    private PageDragCallback dragCallback;

    private boolean hasMorePages;//标记是否还有更多页面

    /**
     * Set once the delete tip has been scheduled in this fragment instance, and reset only when
     * the screen has gone before it could be shown.
     */
    private boolean tipShown = false;
    private BubblePopupWindowManager tipPopup;
    /**
     * Item width plus padding on both sides, computed in setPageData and read once when initData
     * builds the drag callback.
     */
    private int contentWidth = 0;
    /**
     * Handler() binds to the looper of the thread that creates the fragment. onDestroyView clears
     * everything queued on it.
     */
    private Handler handler = new Handler();

    private void scrollToBottom() {
        // Targets the adapter's last item, counted by scaleMode rather than by curPen.
        if (attachedToWindow != null) {
            attachedToWindow.smoothScrollToPosition(scaleMode.getItemCount() - 1);
        }
    }
    private void scrollToPage(String timePage) {
        // position is the page's index in curPen and is -1 when the page is absent.
        int position = findPagePosition(timePage);
        scrollToPosition(position);
    }

    private static void markTipShown() {
        // Persists the flag, so updateViewVisibility does not offer the delete tip again once a
        // shown bubble has been dismissed.
        NoteSettings.setDeleteTipShown(true);
    }

    private void showDeleteTip(View anchorView) {
        View view = getLayoutInflater().inflate(R.layout.layout_bubbles_tips, null);
        RelativeLayout bubbleContent = (RelativeLayout) view.findViewById(R.id.bubble_background);
        NinePatchDrawable background = (NinePatchDrawable) getResources().getDrawable(R.drawable.pad_tuya_icon_bubble);
        // mutate gives this drawable its own state, so the color filter and tint below do not
        // change other users of the same resource.
        background.mutate();
        background.setColorFilter(getResources().getColor(R.color.guide_pop_window_content_bg, null), PorterDuff.Mode.SRC_IN);
        VReflectionUtils.setNightMode(bubbleContent, 0);
        bubbleContent.setBackground(background);
        //背景上色
        DrawableUtils.setTint(bubbleContent.getBackground(), ColorStateList.valueOf(Color.parseColor(DeviceUtils3.isNightMode() ? "#FF404040" : "#FF579CF8")));
        TextView textView = (TextView) view.findViewById(R.id.bubble_tips);
        textView.setText(getString(R.string.handwritten_multi_delete_page_tip));
        FontUtils.applyDefaultFontToTextView(textView, FontUtils.FontWeight.LEGACY_W800);
        tipPopup = new BubblePopupWindowManager.Builder(getActivity())
                        .setContentView(view)
                        .setOutsideTouchable(true)
                        .build();
        // Dismissal, including a tap outside, is what records the tip as shown.
        tipPopup.setDismissListener(() -> markTipShown());
        // 这里测量弹窗宽度
        int width = view.getMeasuredWidth();
        //宽度为0时重新测量
        if(width == 0){
            //测量弹窗真实尺寸
            view.measure(0,0);
            // The x offset below centers the bubble under the anchor: anchor 100 px and bubble 200
            // px give (-200 + 100) / 2 = -50. The y offset lifts it by 4 dp.
            width = view.getMeasuredWidth();
        }
        // 依次是xoff、yoff
        tipPopup.showAsDropDown(anchorView, (-width + anchorView.getWidth()) / 2, DisplayUtils.dp2px(heightAnimator, -4));
    }

    /**
     * 接收预览事件
     */
    @EventBus.Subscribe(scheduler = 5)
    @Keep
    private void receivePreviewEvent(ActionEvent event) {
        // Dispatches on the action name. The add, delete and save cases act only on events whose
        // guid equals expanding.
        String message;
        LogUtils2.d("HandwrittenMultiPageListFragment", "receivePreviewEvent message = " + event.getAction());
        message = event.getAction();
        switch (message) {
            case "action_multi_book_page":
                if (event.getData() instanceof HandwrittenPage) {
                    HandwrittenPage timePage = (HandwrittenPage) event.getData();
                    if (curPen == null) {
                        return;
                    }
                    for (int i = 0; i < curPen.size(); i++) {
                        HandwrittenPage page = (HandwrittenPage) curPen.get(i);
                        // Only a matching page that does not report isBookPage is redrawn, with
                        // the event's page object handed to the adapter.
                        if (page != null && timePage.getGuid().equals(page.getGuid()) && !page.isBookPage()) {
                            scaleMode.updatePage(timePage);
                            break;
                        }
                    }
                }
                break;
            case "action_multi_add_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData actionData = (PageActionData) event.getData();
                    if (curPen == null) {
                        return;
                    }
                    if (actionData.getGuid().equals(expanding)) {
                        // The page is read from curPen at the event's index, so it must already
                        // have been inserted into the shared list before the event; out-of-range
                        // indexes are ignored.
                        int addedPageIndex = actionData.getIndex();
                        if (addedPageIndex < 0 || addedPageIndex >= curPen.size()) {
                            break;
                        }
                        HandwrittenPage page = (HandwrittenPage) curPen.get(addedPageIndex);
                        scaleMode.addPage(page, addedPageIndex);
                    }
                }
                break;
            case "action_add_new_page":
                // Sets hasMorePages before requesting the next block of ten from the adapter's
                // current count, so scrolling can keep loading until applyPages sets the flag
                // again from the result.
                hasMorePages = true;
                int startPosition = scaleMode.getItemCount();
                int count = 10;
                animationHelper.loadPages(curPen, startPosition, count);
                break;
            case "action_delete_multi_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData pageActionData = (PageActionData) event.getData();
                    if (pageActionData.getGuid().equals(expanding)) {
                        // Removal by page guid is left to the adapter; curPen is not edited here.
                        scaleMode.removePage(pageActionData.getPageGuid());
                    }
                }
                break;
            case "action_batch_delete_multi_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData pageActionData = (PageActionData) event.getData();
                    if(pageActionData.getGuid().equals(expanding)) {
                        // The event's cache names are passed on as one batch.
                        scaleMode.removePages(pageActionData.getCacheNames());
                    }
                }
                break;
                case "action_multi_cancle_red_notify":
                    scaleMode.clearRedNotify();
                    break;
            case "action_delete_current_page":
            case "action_save_current_page":
                if (event.getData() instanceof PageActionData) {
                    PageActionData actionData = (PageActionData) event.getData();
                    if (TextUtils.isEmpty(actionData.getPageGuid())) {
                        return;
                    }
                    // A save or delete of this notebook's current page only redraws that page.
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


    private void dismissTip() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    private void applyPages(List pages) {
        // Receives each block from animationHelper; an empty block stops further loading. A block
        // of ten or more means more may follow: 10 or 11 gives true, while 7 gives false by
        // integer division.
        if (CollectionUtils2.isEmpty(pages)) {
            hasMorePages = false;
            return;
        }
        if (pages.size() / 10 > 0) {
            hasMorePages = true;
        } else {
            hasMorePages = false;
        }
        if(scaleMode != null) {
            scaleMode.appendPages(pages);
        }
    }

    public void notifyLoadingItem() {
        // The adapter item at index curPen.size() exists only when the adapter holds more items
        // than curPen, and only that item is rebound. An empty curPen ends this early.
        if (scaleMode == null || curPen.isEmpty()) {
            return;
        }
        if (curPen.size() < scaleMode.getItemCount()) {
            scaleMode.notifyItemChanged(curPen.size());
        }
    }

    public void refreshPages(List pages) {
        if (curPen == null || scaleMode == null || pages == null) {
            return;
        }
        LogUtils2.d("HandwrittenMultiPageListFragment", "refresh pageList.size: " + pages.size());
        // curPen is refilled in place, so the list shared with setPageData's caller keeps its
        // identity.
        curPen.clear();
        curPen.addAll(pages);
        scaleMode.updatePages(pages);
    }

    public void scrollToBottomDelayed() {
        if (attachedToWindow == null) {
            return;
        }
        HandwrittenMultiPageListFragment that = this;
        // scrollToBottom reads the item count when the post runs, 100 ms later, so items added in
        // between are included.
        attachedToWindow.postDelayed(() -> that.scrollToBottom(), 100);
    }

    @Override
    protected void loadInitialPages() {
        // Requests enough blocks of ten from 0 to include the current page. Position 23 gives
        // startPage 3 and a request for 31 pages. A missing page gives -1 / 10 = 0 in Java, so 11
        // pages.
        super.loadInitialPages();
        animationHelper.getPagesObservable().subscribe(pages -> applyPages(pages));
        scaleMode.setPages(curPen);
        int pagePosition = findPagePosition(setAnimator);
        int startPage = pagePosition / 10 + 1;
        animationHelper.loadPages(curPen, 0, startPage * 10 + 1);
    }

    @Override
    protected void onItemClick(View view, HandwrittenPage page, int position) {

        if (applyPenChange != null) {
            applyPenChange.onPageClick(view, page, position, 0);
        }
    }

    @Override
    protected int findPagePosition(String timePage) {
        // Searches curPen and returns -1 for a missing or empty list or no match; timePage must
        // not be null.
        if (curPen == null || curPen.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < curPen.size(); i++) {
            HandwrittenPage page = (HandwrittenPage) curPen.get(i);
            if (page != null && timePage.equals(page.getGuid())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void initData() {
        super.initData();
        attachedToWindow.setVerticalScrollBarEnabled(false);
        attachedToWindow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 触底加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // When the list rests on its last item and more pages are expected, the next
                    // block of ten is requested from the adapter's count. An
                    // action_save_current_page event is then posted carrying this notebook and
                    // that start position.
                    if (hasMorePages) {
                        int startPosition = scaleMode.getItemCount();
                        int count = 10;
                        animationHelper.loadPages(curPen, startPosition, count);
                        PageActionData pageActionData = new PageActionData(expanding, startPosition);
                        EventBus.getDefault().post(new ActionEvent("action_save_current_page", pageActionData));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pageScrollListener != null) {
                    pageScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });

        // contentWidth is an int read now, so a setPageData that runs after initData does not
        // reach the callback.
        dragCallback = new PageDragCallback(getContext(), scaleMode, contentWidth, new PageDragCallback.PageDragListener() {
            @Override
            public void onDragStart() {
                if (applyPenChange != null) {
                    applyPenChange.onDragStart();
                }
            }

            @Override
            public void onItemSelected(int position, boolean select) {
                // The position is checked against curPen before the page guid is reported along
                // with the selection state.
                if (position < 0 || position >= curPen.size()) {
                    return;
                }
                HandwrittenPage pageToSelect = (HandwrittenPage) curPen.get(position);
                if (pageToSelect == null) {
                    return;
                }
                String cacheName = pageToSelect.getGuid();
                if (scaleMode != null) {
                    scaleMode.setSelectMode(select);
                }
                if (applyPenChange != null) {
                    applyPenChange.onPageSelected(expanding, cacheName, position);
                    applyPenChange.onSelectStateChanged(select);
                }
            }

            @Override
            public void onItemMoved(int sourceIndex, int targetIndex) {
                if (applyPenChange != null) {
                    // Selection state is cleared on every drop, even one the checks below then
                    // reject.
                    applyPenChange.onSelectStateChanged(false);
                }
                if (sourceIndex < 0 || sourceIndex >= curPen.size() || targetIndex < 0 || targetIndex >= curPen.size()) {
                    return;
                }
                HandwrittenPage page = (HandwrittenPage) curPen.get(sourceIndex);
                if (page == null) {
                    return;
                }
                String timePage = page.getGuid();
                // A drop on its own slot still posts the move event, but the list is left alone.
                if (sourceIndex == targetIndex) {
                    PageActionData pageActionData = new PageActionData(expanding, timePage, sourceIndex, targetIndex);
                    EventBus.getDefault().post(new ActionEvent("action_move_multi_page", pageActionData));
                    return;
                }

                // curPen is reordered at once. Example: [A, B, C, D] moved from 0 to 2 becomes [B,
                // C, A, D]. The adapter's move is posted to the RecyclerView's queue rather than
                // run inside the drag callback, and the event carrying source and target follows.
                curPen.remove(sourceIndex);
                curPen.add(targetIndex, page);
                attachedToWindow.post(() -> {
                    movePage(timePage, sourceIndex, targetIndex);
                });

                PageActionData pageActionData = new PageActionData(expanding, timePage, sourceIndex, targetIndex);
                EventBus.getDefault().post(new ActionEvent("action_move_multi_page", pageActionData));
            }

            private void movePage(String timePage, int sourceIndex, int targetIndex) {
                if (scaleMode != null) {
                    scaleMode.movePage(timePage, sourceIndex, targetIndex);
                }
            }
        });
        // The touch helper drives drag and selection on this list through dragCallback.
        new ItemTouchHelper(dragCallback).attachToRecyclerView(attachedToWindow);
    }

    @Override
    public void setPageData(String expanding, List list, String curTimePage, int curPosition, int animateSideView, int padOffsetWidth) {
        super.setPageData(expanding, list, curTimePage, curPosition, animateSideView, padOffsetWidth);
        this.expanding = expanding;
        // curPen takes the caller's list object, so refreshPages and drag moves edit that same
        // list.
        this.curPen = list;
        this.setAnimator = curTimePage;
        this.addToWindow = curPosition;
        this.animateSideView = animateSideView;
        this.initView = padOffsetWidth;
        // Example: item width 300 and padding 20 give a content width of 340.
        this.contentWidth = this.initView * 2 + curPosition;

        if (scaleMode != null) {
            // 所有页面的尺寸
            scaleMode.setItemWidth(curPosition);
            scaleMode.setItemHeight(animateSideView);
            scaleMode.setItemPadding(padOffsetWidth);
            scaleMode.setPageList(this.expanding, curPen);
            scaleMode.setCurrentPage(curTimePage, true);
        }
        // The scroll is posted, so it runs after this call returns with curPen already set;
        // onDestroyView removes it if the view goes first.
        handler.post(() -> scrollToPage(curTimePage));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message, including the posted scroll.
        handler.removeCallbacksAndMessages(null);
        dismissTip();
    }

    @Override
    protected void updateViewVisibility(View deleteTipAnchor, View deleteBottomBar) {
        // The bottom bar follows the stored setting on each call.
        deleteBottomBar.setVisibility(NoteSettings.isBottomBarHidden() ? View.GONE : View.VISIBLE);
        if (!NoteSettings.isDeleteTipShown()) {//没有标记显示过气泡
            // tipShown keeps repeated calls from scheduling a second bubble while one is pending
            // or shown.
            if (!tipShown) {
                tipShown = true;
                // The screen may have closed in the half second: its bubble is then not shown.
                deleteTipAnchor.postDelayed(() -> {
                    if (isAdded() && getView() != null && deleteTipAnchor.isAttachedToWindow()) {
                        showDeleteTip(deleteTipAnchor);
                    } else {
                        tipShown = false;
                    }
                }, 500L);
            }
        }
    }
}
