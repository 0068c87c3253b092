/*
 * Shows handwritten note pages in a vertical, one-page-at-a-time list and keeps one index,
 * currentPagePosition, as the page being edited. Snapped scrolls, jumps, deletions and inserts all
 * lead to setCurrentPage, which clears lasso mode on the old page, updates the prev/next buttons,
 * records the page guid and queues a debounced BindCanvasTask. bindCanvasToPage then gives that
 * page's canvas to the shared TuyaSettings and tells a listener. The adapter and listeners must be
 * set, and setup called, before touches, scrolls or the delayed init run. Several mode flags turn
 * off vertical scrolling and cut touch handling short.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.ui.adapter.PageAdapter;
import com.android.notes.handwritten.ui.manager.HandwrittenLayoutManager;
import com.android.notes.handwritten.ui.page.HandwrittenNoteEditorFragment;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.tuya.NotesCanvasView;
import com.android.notes.tuya.TuyaManager;
import com.android.notes.tuya.TuyaTool;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReportUtils;

import java.util.UUID;

import aipaint.AiSessionManager;
import eventbus.EventBus;
import event.ActionEvent;
import canvasconfig.CurrentPageTracker;
import graffiti.TuyaSettings;
import tuyatool.TuyaToolImpl;

public class HandwrittenRecyclerView extends RecyclerView  {

    private Activity activity;
    private PageAdapter adapter;
    /**
     * Set to true only when a finished scroll lands on a different page. This class clears it only
     * in the constructor, so once true it stays true for any outside reader.
     */
    public boolean layersChangedByScroll;
    private HandwrittenLayoutManager layoutManager;
    /**
     * A Handler on the main looper that runs only BindCanvasTask work. Both scheduleBindCanvas and
     * the task clear every callback on it, so anything else posted here would be dropped.
     */
    Handler mainHandler;
    private DividerStateListener dividerStateListener;
    private PageButtonStateListener pageButtonStateListener;
    private PageScrollSaveListener pageScrollSaveListener;
    private PageBindCanvasListener pageBindCanvasListener;
    /**
     * Reference point for the bottom-pull gesture. It is set on ACTION_DOWN and replaced on the
     * first ACTION_MOVE.
     */
    private PointF startPoint;
    /**
     * When true, dispatchTouchEvent consumes every event before the list or its children see it.
     */
    private boolean isDispatchBlocked;
    private boolean isEditTextScrolling;

    /**
     * True until the first ACTION_MOVE of a gesture. It resets to true on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean isFirstMove;

    /**
     * A one-shot latch. On the last page, onBottomPullTriggered fires at most once per gesture,
     * and onBottomPullReleased fires only after a trigger.
     */
    private boolean isBottomPullArmed;

    /**
     * The last state passed to the scroll listener. The getScrollState override returns it instead
     * of RecyclerView's own value.
     */
    private int scrollState;

    /**
     * Together with translated, a latch: once true, setScaled ignores every later call, including
     * false.
     */
    private boolean scaled;
    private boolean translated;
    private boolean isAIPainting;
    /**
     * When true, this list stops intercepting and handling touches, vertical scrolling is off, and
     * onPageChanged callbacks are skipped.
     */
    private boolean isUnBounded;
    /**
     * Set by smoothScrollToNextPage. It is cleared when a scroll goes idle with a snap view found.
     */
    private boolean isScrollByCreatePage;
    /**
     * Adapter index of the current page. Almost every method here reads or moves it.
     */
    private int currentPagePosition;
    /**
     * Upward drag distance at the end of a gesture: start y minus end y. For example, 800 - 650
     * gives 150. This class only logs it.
     */
    private float scrollVertical;
    /**
     * Target index of the last smoothScrollToNextPage. The idle handler passes it to
     * adapter.onScrollIdle.
     */
    private int smoothScrollPosition;


    private int scrollCounter;

    /**
     * Wall-clock time of the previous scheduleBindCanvas call. The 700 ms debounce measures
     * against it.
     */
    private long lastTouchTime;

    /**
     * Makes flings settle on exactly one page. findSnapView then tells the idle handler,
     * refreshSnapPage and the delete paths which page ended up centred.
     */
    private androidx.recyclerview.widget.PagerSnapHelper snapHelper;
    private HandwrittenNoteEditorFragment editorFragment;
    /**
     * Factory that builds a TuyaToolImpl bound to the given host activity.
     */
    private TuyaManager.TuyaToolFactory toolProviderFactory = new TuyaManager.TuyaToolFactory() {
        @Override
        public TuyaTool createTool(Activity hostActivity) {
            return new TuyaToolImpl(hostActivity);
        }
    };


    public HandwrittenRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public HandwrittenRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Non-null from the start, so an ACTION_UP that arrives without a DOWN still has a point
        // to subtract from.
        this.startPoint = new PointF();

        this.layersChangedByScroll = false;

        this.scaled = false;
        this.translated = false;
        this.isAIPainting = false;
        this.isUnBounded = false;

        this.isEditTextScrolling = false;
        this.isFirstMove = true;
        // Starts armed, so the first upward pull on the last page can trigger.
        this.isBottomPullArmed = true;
        this.scrollCounter = 0;
        this.lastTouchTime = 0L;
        this.snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        // Bound to the main looper, so BindCanvasTask runs on the UI thread no matter which thread
        // calls scheduleBindCanvas.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Keeps no off-screen views in the item cache. A page that scrolls away is rebound through
        // the adapter when it comes back.
        setItemViewCacheSize(0);
    }

    /**
     * Used after the last page is removed. By then removeCurrentPage has already moved the index
     * back one, so this only rebinds the canvas.
     */
    private void postBindCurrentPage() {
        bindCanvasToPage(currentPagePosition, "post deleteCurrentPage");
    }

    /**
     * Runs a frame after a non-last page is removed. The new current page is whichever view the
     * snap helper finds centred; the argument appears only in the log.
     */
    private void snapToPagePosition(int position) {
        if (this.snapHelper != null) {
            View snapView = this.snapHelper.findSnapView(this.layoutManager);
            if (snapView != null) {
                int childAdapterPosition = getChildAdapterPosition(snapView);
                LogUtils2.debug("HandwrittenRecyclerView", "position=" + position + " snapPosition=" + childAdapterPosition);

                    // Forced with true because after a non-last deletion the index is unchanged.
                    // setCurrentPage would otherwise return early and the page now at that index
                    // would keep a stale guid and preview.
                    setCurrentPage(childAdapterPosition, true);
                    bindCanvasToPage(currentPagePosition, "post deleteCurrentPage");

            }
        }
    }

    /**
     * Same steps as snapToPagePosition. onPageDeleted uses it when the current page ends up last.
     */
    private void snapToPageAfterDelete(int position) {
        if (this.snapHelper != null) {
            View snapView = this.snapHelper.findSnapView(this.layoutManager);
            if (snapView != null) {
                int childAdapterPosition = getChildAdapterPosition(snapView);
                LogUtils2.debug("HandwrittenRecyclerView", "position=" + position + " snapPosition=" + childAdapterPosition);

                setCurrentPage(childAdapterPosition, true);
                bindCanvasToPage(currentPagePosition, "post deleteCurrentPage");

            }
        }
    }

    /**
     * Makes the setup page current without setCurrentPage's lasso clearing or debounce. A negative
     * index is clamped, so -1 becomes 0.
     */
    private void initScaleView(int position) {
        this.currentPagePosition = Math.max(position, 0);
        HandwrittenScaleView scaleView = this.adapter.getScaleView(this.currentPagePosition);
        if (scaleView == null) {
            LogUtils2.debug("HandwrittenRecyclerView", "init handwrittenScaleView is NULL");
            return;
        }
        // 在初始化时生成唯一的 requestId
        String requestId = java.util.UUID.randomUUID().toString();
        // The id is stored on the view before refreshUIs runs with it. Later page switches replace
        // it with a fresh id in setCurrentPage.
        scaleView.setRequestId(requestId);
        scaleView.refreshUIs(requestId);
        bindCanvasToPage(Math.max(position, 0), "init");
        HandwrittenPage page = this.adapter.getPage(this.currentPagePosition);
        if (page != null) {
            this.adapter.setCurrentPageGuid(page.getGuid());
            CurrentPageTracker.getInstance(this.activity).setCurrentPageGuid(page.getGuid());
            if (scaleView.getGraffitiCanvasView() != null) {
                scaleView.getGraffitiCanvasView().setCurrentNoteId(page.getGuid());
            }
        } else {
            LogUtils2.debug("HandwrittenRecyclerView", "init handwrittenPage is NULL");
        }
        // updateButtonStates needs the PageButtonStateListener to be registered by now.
        scaleView.flushGraffiti();
        updateButtonStates();
    }

    /**
     * Runs a frame after selectAndScrollToPage scrolls. It refreshes neighbour previews and forces
     * this page's preview even if the index did not change.
     */
    private void postSelectPage(int position) {
        setPageAndBind(position, true, true);
    }

    /**
     * Refreshes no neighbours and forces no preview. If the index is already current,
     * setCurrentPage returns early, but the canvas is still rebound.
     */
    private void postSelectPageNoNotify(int position) {
        setPageAndBind(position, false, false);
    }

    /**
     * Same flags as postSelectPage, reached 350 ms after selectPageDelayed.
     */
    private void delayedSelectPage(int position) {
        setPageAndBind(position, true, true);
    }

    /**
     * Refreshes neighbour previews but lets setCurrentPage return early when the index is
     * unchanged.
     */
    private void delayedSelectPageNoPreview(int position) {
        setPageAndBind(position, false, true);
    }

    /**
     * Posted target for the page just left behind when a scroll stops.
     */
    private static void showScaleViewLayers(HandwrittenScaleView scaleView) {
        scaleView.showPreview(true);
    }

    /**
     * Posted target for the page beyond the snapped one, in the direction of travel.
     */
    private static void showNextScaleViewLayers(HandwrittenScaleView scaleView) {
        scaleView.showPreview(true);
    }

    /**
     * 设置页面位置并绑定画布
     */
    private void setPositionBindCanvas(int position, boolean notify) {
        // The deferred half of setPageAndBind, used when the page view did not exist yet.
        setCurrentPage(position, notify);
        bindCanvasToPage(position, "post setPositionBindCanvas");
    }

    /**
     * Loads the adapter from getAdapter() if it was not set. For example, with 5 items, page 3
     * gives true and page 4 gives false.
     */
    private boolean hasNextPage() {
        if (this.adapter == null) {
            this.adapter = (PageAdapter) getAdapter();
        }
        return this.currentPagePosition < this.adapter.getItemCount() - 1;
    }

    /**
     * notifyChange becomes setCurrentPage's forcePreviewUpdate. forceNotify asks for an
     * "updatePreview" payload on the neighbouring pages. For example, at position 0 of 3 only
     * position 1 is notified.
     */
    private void setPageAndBind(int currentPosition, boolean notifyChange, boolean forceNotify) {
        // 检查view是否已创建
        if (this.adapter.getScaleView(currentPosition) != null) {
            // 通知前后页更新预览
            if (forceNotify) {
                // 仅在有前一页时通知
                if (currentPosition > 0) {
                    this.adapter.notifyItemChanged(currentPosition - 1, "updatePreview");
                }
                // 仅在有下一页时通知
                if (currentPosition < this.adapter.getItemCount() - 1) {
                    this.adapter.notifyItemChanged(currentPosition + 1, "updatePreview");
                }
            }

            // 立即设置当前页和绑定画布
            setCurrentPage(currentPosition, notifyChange);
            bindCanvasToPage(currentPosition, "setPositionBindCanvas");
        } else {
            // view未创建，标记需要更新并延迟处理
            this.adapter.notifyItemChanged(currentPosition);
            HandwrittenRecyclerView recyclerView = this;
            // 使用公共方法执行页面设置和画布绑定
            recyclerView.post(() -> recyclerView.setPositionBindCanvas(currentPosition, notifyChange));
        }
    }

    /**
     * Must run before currentPagePosition is updated, because the scroll direction comes from
     * comparing against the old index. For example, from 2 to 3 the direction is next: page 2 is
     * behind and page 4 is ahead.
     */
    private void setLayersWhenScrollStopped(int snapPosition) {
        boolean isScrollNext = snapPosition > this.currentPagePosition;
        LogUtils2.debug("HandwrittenRecyclerView", "setLayersWhenScrollStopped snapPosition = " + snapPosition + ", isScrollNext = " + isScrollNext);


        final HandwrittenScaleView snapScaleView = this.adapter.getScaleView(snapPosition);
        if (snapScaleView == null) {
            return;
        }
        // The settled page shows its preview with layers hidden. The other two pages get the same
        // call, or a posted showPreview(true).
        snapScaleView.showPreviewHideLayers();

        int lastSymmetricPosition = isScrollNext ? snapPosition - 1 : snapPosition + 1;
        final HandwrittenScaleView lastSymmetricScaleView = this.adapter.getScaleView(lastSymmetricPosition);
        // The page left behind gets its preview shown a frame later if its layers need setting or
        // it has elements. Otherwise its layers are hidden at once.
        if (lastSymmetricScaleView != null &&
                (lastSymmetricScaleView.isLayersNeedSet() ||
                        !this.adapter.getPages().get(lastSymmetricPosition).getElements().isEmpty())) {
            LogUtils2.debug("HandwrittenRecyclerView", "setLayersWhenScrollStopped setHandwrittenScaleViewLayers lastPosition = " + lastSymmetricPosition);
            // 在post中调用showScaleViewLayers方法
            lastSymmetricScaleView.post(() -> showScaleViewLayers(lastSymmetricScaleView));
        } else if (lastSymmetricScaleView != null) {
            LogUtils2.debug("HandwrittenRecyclerView", "setLayersWhenScrollStopped showCanvas lastPosition = " + lastSymmetricPosition);
            lastSymmetricScaleView.showPreviewHideLayers();
        }
        // The page ahead of the snap in the direction of travel always gets a posted preview if
        // its view exists.
        int nextPosition = isScrollNext ? snapPosition + 1 : snapPosition - 1;
        final HandwrittenScaleView nextScaleView = this.adapter.getScaleView(nextPosition);
        if (nextScaleView != null) {
            LogUtils2.debug("HandwrittenRecyclerView", "setLayersWhenScrollStopped setHandwrittenScaleViewLayers nextPosition = " + nextPosition);
            // 在post中异步调用showNextScaleViewLayers方法
            nextScaleView.post(() -> showNextScaleViewLayers(nextScaleView));
        }
    }


    public void removeCurrentPage() {
        // When the last page is removed, the index moves back one first so it stays in range. For
        // example, with 4 pages and current 3, it becomes 2 and then page 3 is removed. Otherwise
        // the index stays and now points at the next page.
        int removedPosition = this.currentPagePosition;
        boolean wasLastPage = false;
        if (removedPosition == this.adapter.getItemCount() - 1) {
            setCurrentPagePosition(removedPosition - 1);
            wasLastPage = true;
        }
        this.adapter.removePage(removedPosition, true);
        PageButtonStateListener stateChangeListener = this.pageButtonStateListener;
        if (stateChangeListener != null && !this.isUnBounded) {
            // Reports the index as it stands after the adjustment above, before any snap
            // correction.
            stateChangeListener.onPageChanged(this.currentPagePosition);
        }
        if (wasLastPage) {
            // Deferred so the adapter's removal is laid out before the canvas is bound or the snap
            // view is read.
            post(() -> postBindCurrentPage());
        } else {
            post(() -> snapToPagePosition(removedPosition));
        }
    }

    /**
     * Keeps currentPagePosition on the same page when an earlier page goes away. For example,
     * current 5 with page 2 deleted gives 4. Deleting the current page itself leaves the index,
     * which then holds the next page; when it was the last page, the index moves back one.
     */
    public void onPageDeleted(int deletedPosition) {
        // 更新当前页位置
        if (deletedPosition < currentPagePosition
                || (deletedPosition == currentPagePosition && currentPagePosition == adapter.getItemCount() - 1)) {
            currentPagePosition--;
        }

        // 执行页面删除操作
        adapter.removePage(deletedPosition, false);

        // 删除后处理逻辑
        if (currentPagePosition == adapter.getItemCount() - 1) {
            // When the current page is not last afterwards, the index is adjusted but nothing is
            // bound or refreshed here.
            post(() -> snapToPageAfterDelete(deletedPosition));
        }
    }

    /**
     * i is the page index to open first. The adapter must be set through setHandwrittenAdapter
     * before the delayed initScaleView runs, because that method reads it without a null check.
     */
    public void setup(final Activity activity, final int i, HandwrittenNoteEditorFragment editorFragment) {
        this.activity = activity;
        this.editorFragment = editorFragment;
        this.layoutManager = new HandwrittenLayoutManager(getContext()) {
            // 可用空间：RecyclerView 在滚动方向上的尺寸减去内边距
            @Override
            protected int getExtraSpaceBase() {
                // Size along the scroll axis minus both paddings. A height of 2000 with padding 40
                // and 60 gives 1900.
                ViewGroup parent = HandwrittenRecyclerView.this;
                int size;
                int paddingEnd;
                if (getOrientation() == RecyclerView.HORIZONTAL) {
                    size = parent.getWidth() - parent.getPaddingLeft();
                    paddingEnd = parent.getPaddingRight();
                } else {
                    size = parent.getHeight() - parent.getPaddingTop();
                    paddingEnd = parent.getPaddingBottom();
                }
                return size - paddingEnd;
            }
        };
        // Vertical is the only scroll axis the setters below toggle.
        this.layoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(this.layoutManager);
        // After this, a scroll ends with one page snapped; the idle branch below asks the helper
        // which page that is.
        this.snapHelper.attachToRecyclerView(this);
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Views that are not items of this list get no offset.
                if (parent.getChildViewHolder(view) == null) {
                    return;
                }
                // A negative bottom offset makes each page overlap the next by the dimension's
                // pixels. For example, 24 px moves the following page up by 24 px.
                outRect.set(0, 0, 0, -HandwrittenRecyclerView.this.getResources().getDimensionPixelSize(com.android.notes.handwritten.R.dimen.handwritten_page_vertical_distance));
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                LogUtils2.debug("HandwrittenRecyclerView", "onScrollStateChanged newState= " + newState + ";isScrollByCreatePage = " + isScrollByCreatePage + ", mCurrentPagePosition = " + currentPagePosition);
                // Stored for the getScrollState override.
                scrollState = newState;
                // Looked up before any branch runs, so on idle it is the page being left, not the
                // one snapped to.
                final HandwrittenScaleView handwrittenScaleView = adapter.getScaleView(currentPagePosition);
                if (adapter != null) {
                    // Any non-idle state, dragging (1) or settling (2), counts as scrolling for
                    // the adapter.
                    adapter.setScrolling(newState != 0);
                }
                if (1 == newState) {
                    updateDividerVisibility(View.VISIBLE);
                    if (handwrittenScaleView != null && handwrittenScaleView.getGraffitiCanvasView() != null) {
                        handwrittenScaleView.getGraffitiCanvasView().notifyNoteAction(1);
                    }
                } else if (2 == newState) {
                    // A settle caused by an edit-text scroll neither shows the divider nor saves
                    // the page position.
                    if (!isEditTextScrolling) {
                        updateDividerVisibility(View.VISIBLE);
                        // pageScrollSaveListener is called without a null check, so it must be
                        // registered before the first settle.
                        pageScrollSaveListener.onPageScrollSave(currentPagePosition);
                    }

                    if (handwrittenScaleView != null && handwrittenScaleView.getGraffitiCanvasView() != null) {
                        handwrittenScaleView.getGraffitiCanvasView().notifyNoteAction(1);
                    }
                } else if (newState == 0) {
                    if (adapter != null) {
                        // On idle the divider stays only when the adapter asks for it.
                        updateDividerVisibility(adapter.shouldShowDivider() ? View.VISIBLE : View.INVISIBLE);
                    }
                    if (handwrittenScaleView != null && handwrittenScaleView.getGraffitiCanvasView() != null) {
                        handwrittenScaleView.getGraffitiCanvasView().notifyNoteAction(0);
                    }
                    if (snapHelper != null) {
                        View snapView = snapHelper.findSnapView(layoutManager);
                        if (snapView != null) {
                            int childAdapterPosition = getChildAdapterPosition(snapView);
                            // The order matters. Layers are set while the old index still gives
                            // the direction, then the index changes, the edit-layer event and page
                            // callback go out, and last the canvas is bound. If the snap equals
                            // the current page, only onScrollIdle runs.
                            if (childAdapterPosition != currentPagePosition) {
                                layersChangedByScroll = true;
                                setLayersWhenScrollStopped(childAdapterPosition);
                                setCurrentPagePosition(childAdapterPosition);
                                EventBus.getInstance().post(new ActionEvent("action_picture_edilayer", null));
                                PageButtonStateListener stateChangeListener = pageButtonStateListener;
                                if (stateChangeListener != null && !isUnBounded) {
                                    stateChangeListener.onPageChanged(childAdapterPosition);
                                }
                                bindCanvasToPage(childAdapterPosition, "onScrollStateChanged");
                            }
                            // Receives the last smooth-scroll target even when the scroll was a
                            // drag.
                            adapter.onScrollIdle(smoothScrollPosition);
                            if (isScrollByCreatePage && adapter != null) {
                                isScrollByCreatePage = false;
                            }
                        }
                    }
                }
            }
        });
        // The delay gives the first layout time to create page views. If the view is still
        // missing, initScaleView logs and returns. It makes i, clamped to 0, the current page and
        // looks up its view, page and canvas there.
        postDelayed(() -> initScaleView(i), 100L);
    }

    /** Whether a row after the last page (the list's footer) is on screen. */
    public boolean isFooterViewVisible() {
        // With 3 pages the page indices are 0 to 2, so a last visible index of 3 means a row past
        // them is showing.
        return adapter != null && layoutManager != null
                && layoutManager.findLastVisibleItemPosition() >= adapter.getPages().size();
    }

    public boolean isEditorFragmentReady() {
        // Reports the fragment's footer visibility; false when no fragment was set in setup.
        return editorFragment != null && editorFragment.isFooterVisible();
    }

    public boolean isScaled() {
        return this.scaled;
    }

    public boolean isTranslated() {
        return this.translated;
    }

    public void jumpToPage(int page) {
        LogUtils2.debug("HandwrittenRecyclerView", "jumpSmoothScrollPage page:" + page + " mCurrentPagePosition:" + this.currentPagePosition);
        // page is 1-based: 1 gives index 0, and 0 or less is ignored. The listener hears the new
        // index before the list scrolls.
        int index = page - 1;
        if (index >= 0) {
            PageButtonStateListener stateChangeListener = this.pageButtonStateListener;
            if (stateChangeListener != null && !this.isUnBounded) {
                stateChangeListener.onPageChanged(index);
            }
            selectAndScrollToPage(index);
        }
    }

    public void notifyOffscreenItems() {
        // 获取当前可见区域的范围
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();

        // 获取Adapter
        final Adapter<?> adapter = getAdapter();
        // For example, with 6 items and rows 2 to 3 visible, items 0, 1, 4 and 5 are notified.
        final int size = getAdapter().getItemCount();

        // 遍历所有项目，通知不在可见范围内的项目
        for (int i = 0; i < size; i++) {
            if (i < firstVisible || i > lastVisible) {
                adapter.notifyItemChanged(i);
            }
        }
    }


    /**
     * Same test as hasNextPage: with 5 items and current 3, (5 - 3) - 1 = 1 > 0 gives true.
     */
    public boolean hasPagesAfter() {
        if (this.adapter == null) {
            this.adapter = (PageAdapter) getAdapter();
        }
        return (((this.adapter.getItemCount() - currentPagePosition) - 1) > 0);
    }

    /**
     * A debounce. If the previous call was at least 700 ms ago, the task runs at once; otherwise
     * it waits 700 ms and any pending task or retry is dropped. For example, calls at t=0 and
     * t=300 run the first immediately and the second at t=1000. The first call ever runs at once
     * because lastTouchTime starts at 0.
     */
    public void scheduleBindCanvas(int position, HandwrittenScaleView scaleView, String requestId) {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastTouchTime;

        lastTouchTime = currentTime;

        long delay = (timeDiff >= 700) ? 0 : 700;
        // 移除之前的所有任务
        mainHandler.removeCallbacksAndMessages(null);
        // 发送新任务，使用 this.mainHandler
        mainHandler.postDelayed(new BindCanvasTask(position, scaleView, mainHandler, requestId), delay);
    }

    /**
     * Treats whichever page the snap helper finds centred as current and forces a preview refresh,
     * even if the index is unchanged.
     */
    public void refreshSnapPage() {
        if (this.snapHelper != null) {
            View snapView = this.snapHelper.findSnapView(this.layoutManager);
            if (snapView != null) {
                setCurrentPage(getChildAdapterPosition(snapView), true);
                bindCanvasToPage(currentPagePosition, "refresh");
            }
        }
    }

    public void selectAndScrollToPage(int position) {
        LogUtils2.debug("HandwrittenRecyclerView", "selectMultiListItemScrollPage position:" + position);
        // Jumps without animation. Selection waits a frame so the target view can be laid out
        // first.
        scrollToPosition(position);
        post(() -> postSelectPage(position));
    }

    public void selectPageImmediately(int position) {
        LogUtils2.debug("HandwrittenRecyclerView", "selectMultiListItemScrollPage position:" + position);
        // 立即滚动到指定页面
        scrollToPosition(position);
        post(() -> postSelectPageNoNotify(position));
    }

    /**
     * Waits 350 ms instead of one frame before selecting. It uses the same flags as
     * selectAndScrollToPage.
     */
    public void selectPageDelayed(int position) {
        LogUtils2.debug("HandwrittenRecyclerView", "selectMultiListItemScrollPage position:" + position);
        // 先滚动到指定位置
        scrollToPosition(position);

        // 350ms 后设置当前页并绑定画布
        postDelayed(() -> {
            delayedSelectPage(position);
        }, 350);
    }

    public void selectPageDelayedNoPreview(int position) {
        LogUtils2.debug("HandwrittenRecyclerView", "selectMultiListItemScrollPage position:" + position);
        // 先滚动到指定位置
        scrollToPosition(position);

        // 350ms 后设置当前页并绑定画布
        postDelayed(() -> {
            delayedSelectPageNoPreview(position);
        }, 350);
    }

    /**
     * forcePreviewUpdate both bypasses the same-index early return and is passed to showPreview.
     */
    public void setCurrentPage(int newPagePosition, boolean forcePreviewUpdate) {
        LogUtils2.debug("HandwrittenRecyclerView", "setCurrentPagePosition currentPagePosition = " + newPagePosition + ";mCurrentPagePosition = " + this.currentPagePosition);

        // 如果位置相同且不需要强制更新，直接返回
        if (this.currentPagePosition == newPagePosition && !forcePreviewUpdate) {
            return;
        }

        // 安全地清除前一页的套索模式
        HandwrittenScaleView prevScaleView = this.adapter.getScaleView(this.currentPagePosition);
        if (prevScaleView != null && prevScaleView.getGraffitiCanvasView() != null) {
            prevScaleView.getGraffitiCanvasView().clearLassoMode();
        }

        // 更新当前页位置
        this.currentPagePosition = newPagePosition;

        // Runs before the view lookup, so the buttons update even when the new page has no view
        // yet.
        updateButtonStates();

        // 安全地获取新页面的视图
        HandwrittenScaleView currentScaleView = this.adapter.getScaleView(this.currentPagePosition);
        if (currentScaleView == null) {
            LogUtils2.debug("HandwrittenRecyclerView", "setCurrentPagePosition handwrittenScaleView is NULL");
            return;
        }

        // 立即请求高分辨率页面
        currentScaleView.requestHighResPagePart();

        // 安全地更新当前页面的GUID
        HandwrittenPage handwrittenPage = this.adapter.getPage(newPagePosition);
        if (handwrittenPage != null) {
            LogUtils2.debug("HandwrittenRecyclerView", "setCurrentPagePosition pageGuid:" + handwrittenPage.getGuid());
            this.adapter.setCurrentPageGuid(handwrittenPage.getGuid());
            CurrentPageTracker.getInstance(activity).setCurrentPageGuid(handwrittenPage.getGuid());
        } else {
            LogUtils2.debug("HandwrittenRecyclerView", "setCurrentPagePosition current handwrittenPage is NULL");
        }

        // 刷新当前页面的UI
        LogUtils2.debug("HandwrittenRecyclerView", "handwrittenScaleView.refreshUIs() showPreview");
        currentScaleView.showPreview(forcePreviewUpdate);
        currentScaleView.flushGraffiti();

        // A fresh id for each switch. scheduleBindCanvas cancels any earlier task, so only this id
        // reaches refreshUIs.
        String requestId = java.util.UUID.randomUUID().toString();
        currentScaleView.setRequestId(requestId);
        // 通过任务队列延迟刷新
        scheduleBindCanvas(newPagePosition, currentScaleView, requestId);

        // Reached only when the new page's view exists.
        adapter.onCurrentPageChanged();
    }

    public void smoothScrollToNextPage(boolean scrollByCreatePage) {
        if (this.adapter == null) {
            LogUtils2.debug("HandwrittenRecyclerView", "smoothScrollToNextPage mHandwrittenAdapter is NULL");
            this.adapter = (PageAdapter) getAdapter();
        }
        int current = this.currentPagePosition;
        if (current < this.adapter.getItemCount() - 1) {
            // The listener hears nextPosition at once, but currentPagePosition changes only when
            // the idle handler sees the snap.
            int nextPosition = current + 1;
            LogUtils2.debug("HandwrittenRecyclerView", "smoothScrollToNextPage smoothPosition = " + nextPosition + ";getItemCount = " + this.adapter.getItemCount());
            if (nextPosition >= 0 && nextPosition < this.adapter.getItemCount()) {
                this.isScrollByCreatePage = scrollByCreatePage;
                this.smoothScrollPosition = nextPosition;
                smoothScrollToPosition(nextPosition);
                PageButtonStateListener stateChangeListener = this.pageButtonStateListener;
                if (stateChangeListener != null && !this.isUnBounded) {
                    stateChangeListener.onPageChanged(nextPosition);
                }
                return;
            }
            LogUtils2.error("HandwrittenRecyclerView", "smoothScrollToNextPage out of array smoothPosition = " + nextPosition);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.isDispatchBlocked) {
            return true;
        }
        // While AI painting, a running session sends every event to the busy handler. A scanCount
        // of 0 or 1 goes to the helper's own handling. Any other count falls back to normal
        // dispatch.
        if (this.isAIPainting) {
            int scanCount = this.editorFragment.getScanCount();
            if (AiSessionManager.getInstance().isRunning()) {
                this.editorFragment.getAiTuyaHelper().handleBusyTouch();
                return true;
            } else if (scanCount != 0 && scanCount != 1) {
                return super.dispatchTouchEvent(event);
            } else {
                this.editorFragment.getAiTuyaHelper().handleTouch(scanCount);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only animates and notifies. The index moves when the scroll goes idle on the new page.
     */
    public void smoothScrollToPreviousPage() {
        int current = this.currentPagePosition;
        if (current > 0) {
            int previousPosition = current - 1;
            smoothScrollToPosition(previousPosition);
            PageButtonStateListener stateChangeListener = this.pageButtonStateListener;
            if (stateChangeListener != null && !this.isUnBounded) {
                stateChangeListener.onPageChanged(previousPosition);
            }
        }
    }

    public void updateDividerVisibility(int visibility) {
        LogUtils2.debug("HandwrittenRecyclerView", "updateDividerVisibility visibility = " + visibility);
        DividerStateListener dividerStateListener = this.dividerStateListener;
        if (dividerStateListener != null) {
            dividerStateListener.onDividerVisibilityChanged(visibility);
        }
    }

    /**
     * Dereferences pageButtonStateListener without a check, so it must be registered before any
     * page change or init.
     */
    public void updateButtonStates() {
        this.pageButtonStateListener.onPreviousStateChanged(this.currentPagePosition > 0);
        this.pageButtonStateListener.onNextStateChanged(hasNextPage());
    }

    public int getCurrentPagePosition() {
        return this.currentPagePosition;
    }

    /**
     * Until the listener reports a state, this returns 0, the idle state.
     */
    @Override
    public int getScrollState() {
        return this.scrollState;
    }

    public androidx.recyclerview.widget.PagerSnapHelper getSnapHelper() {
        return this.snapHelper;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In unbounded mode children receive the whole gesture.
        if (this.isUnBounded) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.isAIPainting || this.isUnBounded) {
            return false;
        }
        // The MotionEvent constants: 0 is DOWN, 1 is UP, 2 is MOVE and 3 is CANCEL. Multi-touch
        // actions carry other values and match no branch.
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action == 1 || action == 3) {
                this.isFirstMove = true;
                // After a triggered pull on the last page, lifting the finger rearms the latch and
                // reports the release.
                if (!this.isBottomPullArmed && this.currentPagePosition == this.adapter.getItemCount() - 1) {
                    this.isBottomPullArmed = true;
                    PageButtonStateListener stateChangeListener = this.pageButtonStateListener;
                    if (stateChangeListener != null && !this.isUnBounded) {
                        stateChangeListener.onBottomPullReleased();
                    }
                }
                PointF nowPointF = DisplayUtils.getPointF(motionEvent);
                // Positive when the finger moved up. For example, a start y of 900 and an end y of
                // 700 gives 200.
                float yF = this.startPoint.y - nowPointF.y;
                this.scrollVertical = yF;
                LogUtils2.debug("HandwrittenRecyclerView", "onTouchEvent scrollVertical= " + this.scrollVertical);
            } else if (action == 2) {
                if (this.isFirstMove) {
                    this.isFirstMove = false;
                    // Pull distance is measured from the first MOVE, which replaces the DOWN
                    // point.
                    this.startPoint = DisplayUtils.getPointF(motionEvent);
                    LogUtils2.debug("HandwrittenRecyclerView", "onTouchEvent ACTION_MOVE mStartPointF.y= " + this.startPoint.y + "  mCurrentPagePosition == mHandwrittenAdapter.getItemCount() -1 = " + (this.currentPagePosition == this.adapter.getItemCount() - 1));
                }

                PointF pointF = DisplayUtils.getPointF(motionEvent);
                // Triggers once the finger has moved more than 50 px up on the last page. For
                // example, a start of 1000 and a current y of 940 gives 60, which fires.
                if (this.isBottomPullArmed && this.currentPagePosition == this.adapter.getItemCount() - 1 && this.startPoint.y - pointF.y > 50.0f) {
                    this.isBottomPullArmed = false;
                    PageButtonStateListener stateChangeListener = this.pageButtonStateListener;
                    if (stateChangeListener != null && !this.isUnBounded) {
                        stateChangeListener.onBottomPullTriggered();
                    }
                }
            }
        } else {
            this.startPoint = DisplayUtils.getPointF(motionEvent);
            LogUtils2.debug("HandwrittenRecyclerView", "onTouchEvent ACTION_DOWN mStartPointF.y= " + this.startPoint.y + "  mCurrentPagePosition == mHandwrittenAdapter.getItemCount() -1 = " + (this.currentPagePosition == this.adapter.getItemCount() - 1));
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setAIPaintingState(boolean isAIPainting) {
        // Along with the flag, the adapter is told which page is current, and vertical scrolling
        // is turned off while painting.
        this.isAIPainting = isAIPainting;
        PageAdapter handwrittenAdapter = this.adapter;
        if (handwrittenAdapter != null) {
            handwrittenAdapter.setAIPaintingState(isAIPainting, this.currentPagePosition);
        }
        HandwrittenLayoutManager handwrittenLayoutManager = this.layoutManager;
        if (handwrittenLayoutManager != null) {
            handwrittenLayoutManager.setVerticalScrollEnabled(!this.isAIPainting);
        }
    }

    public void setCurrentPagePosition(int pagePosition) {
        setCurrentPage(pagePosition, false);
    }

    public void setDividerStateChangeListener(DividerStateListener listener) {
        this.dividerStateListener = listener;
    }

    public void setHandwrittenAdapter(PageAdapter handwrittenAdapter) {
        this.adapter = handwrittenAdapter;
        setAdapter(handwrittenAdapter);
    }

    public void setInsertCurrentPagePosition(int pagePosition) {
        LogUtils2.debug("HandwrittenRecyclerView", "setInsertCurrentPagePosition position:" + pagePosition + "  mCurrentPagePosition:" + this.currentPagePosition);
        // An insert at or before the current index shifts it down. For example, current 3 with an
        // insert at 3 gives 4; an insert at 5 leaves it alone. Nothing is rebound here.
        if (pagePosition <= this.currentPagePosition) {
            this.currentPagePosition++;
        }
    }

    public void setIsDispatch(boolean blocked) {
        // This and the next two setters each write the layout manager's scroll switch directly.
        // Whichever ran last decides, whatever the other flags say.
        this.isDispatchBlocked = blocked;
        HandwrittenLayoutManager handwrittenLayoutManager = this.layoutManager;
        if (handwrittenLayoutManager != null) {
            handwrittenLayoutManager.setVerticalScrollEnabled(!blocked);
        }
    }

    public void setIsEditTextScroll(boolean scrolling) {
        this.isEditTextScrolling = scrolling;
        HandwrittenLayoutManager handwrittenLayoutManager = this.layoutManager;
        if (handwrittenLayoutManager != null) {
            handwrittenLayoutManager.setVerticalScrollEnabled(!scrolling);
        }
    }

    public void setIsUnBounded(boolean isUnBounded) {
        this.isUnBounded = isUnBounded;
        HandwrittenLayoutManager handwrittenLayoutManager = this.layoutManager;
        if (handwrittenLayoutManager != null) {
            handwrittenLayoutManager.setVerticalScrollEnabled(!isUnBounded);
        }
    }

    public void setPageBindCanvasListener(PageBindCanvasListener listener) {
        this.pageBindCanvasListener = listener;
    }

    public void setPageButtonStateChangeListener(PageButtonStateListener listener) {
        this.pageButtonStateListener = listener;
    }

    public void setPageScrollSaveListener(PageScrollSaveListener listener) {
        this.pageScrollSaveListener = listener;
    }

    public void setScaled(boolean isScaled) {
        // Once scaled is true, the early return keeps it true.
        if (this.scaled) {
            return;
        }
        this.scaled = isScaled;
    }

    public void setTranslated(boolean isTranslated) {
        // Once translated is true, the early return keeps it true.
        if (this.translated) {
            return;
        }
        this.translated = isTranslated;
    }


    /**
     * source is used only as a label in the report sent when the page view is missing. With no
     * adapter this does nothing.
     */
    public void bindCanvasToPage(int position, String source) {
        LogUtils2.debug("HandwrittenRecyclerView", "bindCanvasToToolPick position:" + position);
        if (this.adapter != null) {
            HandwrittenScaleView handwrittenScaleView = this.adapter.getScaleView(position);
            if (handwrittenScaleView == null) {
                LogUtils2.debug("HandwrittenRecyclerView", "bindCanvasToToolPick handwrittenScaleView is NULL");

                // 空指针风险告警打点
                ReportUtils.report("10065_28", 2, 1, "10065_28_7", 1, source);
                return;
            } else {
                NotesCanvasView graffitiCanvasView = handwrittenScaleView.getGraffitiCanvasView();
                // Points the shared TuyaSettings at this page's canvas. The bound listener is told
                // only after that.
                TuyaSettings.getInstance().bindCanvas(this.mContext, graffitiCanvasView);
                PageBindCanvasListener listener = this.pageBindCanvasListener;
                if (listener != null) {
                    listener.onPageBound(position);
                }
            }
        }
    }

    /**
     * Applies a page's request id once its view is ready. It retries every 20 ms while the view's
     * scale location is not ready or its touch helper is busy. Each run clears the handler first,
     * so only one retry chain is alive. If the user has moved to another page, the task does
     * nothing and the chain ends.
     */
    private class BindCanvasTask implements Runnable {
        int position;

        HandwrittenScaleView scaleView;

        Handler handler;

        private String requestId;


        BindCanvasTask(int position, HandwrittenScaleView scaleView, Handler handler, String requestId) {
            this.scaleView = scaleView;
            this.handler = handler;
            this.position = position;
            this.requestId = requestId;
        }

        private void applyRequestId() {
            if (scaleView == null) {
                return;
            }
            scaleView.refreshUIs(this.requestId);
        }

        @Override
        public void run() {
            handler.removeCallbacksAndMessages(null);
            if (currentPagePosition == position) {
                // 视图未就绪时 20ms 后重试
                if (!scaleView.isScaleLocationReady() || scaleView.isTouchHelperBusy()) {
                    // The retry keeps the same request id, so the id from setCurrentPage is the
                    // one applied.
                    handler.postDelayed(new BindCanvasTask(position, scaleView, handler, this.requestId), 20L);
                } else {
                    applyRequestId();
                }
            }
        }
    }


    /**
     * Told after TuyaSettings has been bound to a page's canvas.
     */
    public interface PageBindCanvasListener {
        void onPageBound(int position);
    }


    /**
     * Prev/next button state, page changes and the bottom-pull pair. onPageChanged can arrive
     * before a smooth scroll or jump has finished.
     */
    public interface PageButtonStateListener {
        void onNextStateChanged(boolean hasNext);

        void onPageChanged(int position);

        void onPreviousStateChanged(boolean hasPrevious);

        void onBottomPullReleased();

        void onBottomPullTriggered();
    }

    /**
     * Called when a fling starts settling, unless an edit-text scroll caused it.
     */
    public interface PageScrollSaveListener {
        void onPageScrollSave(int position);
    }

    /**
     * Receives View visibility constants from updateDividerVisibility.
     */
    public interface DividerStateListener {
        void onDividerVisibilityChanged(int visibility);
    }

    /**
     * True when a page follows the current one. Also true when the current page is last, its view
     * exists and checkLayersEmpty() returns false. For example, the last of 3 pages with no view
     * gives false.
     */
    public boolean canAddPage() {
        if (hasNextPage()) {
            return true;
        }

        boolean isEmptyLast = this.getCurrentPagePosition() == this.adapter.getItemCount() - 1 && this.adapter.getScaleView(this.getCurrentPagePosition()) != null && !this.adapter.getScaleView(this.getCurrentPagePosition()).checkLayersEmpty();
        if (isEmptyLast) {
            return true;
        }

        return false;
    }


}
