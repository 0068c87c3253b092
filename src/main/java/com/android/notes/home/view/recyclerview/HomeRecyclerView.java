/*
 * Extends a vendor RecyclerView to coordinate list gestures. Touch events pass through a
 * side-swipe controller, a drag controller and a multi-select controller before the base handling,
 * and events in a thin edge strip go to the fast scroller instead. setAdapter must run first: it
 * finds the notes and folder adapters inside the ConcatAdapter, then builds the controllers and
 * attaches an ItemTouchHelper whose callback reports selection changes back here. Platform
 * drag-and-drop events are fanned out to every registered listener through one installed
 * OnDragListener.
 */
package com.android.notes.home.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.Notes;
import com.android.notes.home.adapter.HomeViewHolder;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.LogUtils2;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.scrollbar.f_2;

import java.util.ArrayList;
import java.util.List;

import com.android.notes.folder.FolderAdapter;
import notelist.NotesListAdapter;
import controller.DragController;
import controller.MultiSelectController;
import controller.SideController;
import com.android.notes.utils.LayoutDirectionUtils;
import sticktop.StickTopAnimHelper;

public class HomeRecyclerView extends VRecyclerView {
    /**
     * Width of the edge strip in pixels, converted from 10 dp; at a density of 3 this is 30 px.
     */
    private final int edgeWidth = DensityUtils.dpToPx(10.0f);
    private f_2 fastScroller;

    private DragController dragController;// 拖动
    private SideController sideController;// item的水平滑动
    private MultiSelectController multiSelectController;// 多选
    private BarAnchorHelper homeItemDragHelper;// 拖动操作

    private Notes activity;
    private NotesListAdapter homeAdapter;
    private FolderAdapter folderAdapter;
    private StickTopAnimHelper stickTopAnimHelper;
    private boolean dispatchEnabled = true;

    public HomeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HomeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the controllers afresh each time setAdapter runs, and shares one callback instance
     * between the ItemTouchHelper and homeItemDragHelper.
     */
    private void initHelpers() {
        dragController = new DragController(this);
        sideController = new SideController(this);
        multiSelectController = new MultiSelectController(this);
        stickTopAnimHelper = new StickTopAnimHelper(this);
        HomeItemTouchCallback callback = new HomeItemTouchCallback();
        new ItemTouchHelper(callback).attachToRecyclerView(this);
        // Without this the platform never consults getChildDrawingOrder, so the drag controller
        // could not change the drawing order.
        setChildrenDrawingOrderEnabled(true);
        homeItemDragHelper = new BarAnchorHelper(this);
        homeItemDragHelper.setTouchCallback(callback);
    }

    // 快速滚动条一侧的边缘区域
    private boolean isInEdgeZone(MotionEvent event) {
        // In RTL the strip is the left edge, with x up to edgeWidth; otherwise it is the right
        // edge, so with a width of 1080 and edgeWidth 30, any x of 1050 or more counts.
        return LayoutDirectionUtils.isRtl() ? event.getX() <= this.edgeWidth : event.getX() >= this.getWidth() - this.edgeWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While dispatch is disabled every event is reported as handled, so neither the children
        // nor the controllers see it.
        if (!dispatchEnabled) {
            LogUtils2.info("HomeRecyclerView", "dispatchTouchEvent isDispatch = false");
            return true;
        }
        // The side controller gets first claim, then the drag controller; either one returning
        // true keeps the event from the base dispatch.
        if (sideController.handleTouchEvent(event)) return true;
        if (dragController.handleTouchEvent(event)) return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // The drag controller answers -1 when it has no order to impose, which falls back to the
        // default order.
        int i = dragController.getChildDrawingOrder(childCount, index);
        if (i != -1) return i;
        return super.getChildDrawingOrder(childCount, index);
    }

    public DragController getDragController() {
        return dragController;
    }

    public FolderAdapter getFolderAdapter() {
        return folderAdapter;
    }

    public NotesListAdapter getHomeAdapter() {
        return homeAdapter;
    }

    public BarAnchorHelper getHomeItemDragHelper() {
        return homeItemDragHelper;
    }

    public StickTopAnimHelper getHomeStickTopAnimHelper() {
        return stickTopAnimHelper;
    }

    public MultiSelectController getMultiSelectController() {
        return multiSelectController;
    }

    public SideController getSideController() {
        return sideController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When a fast scroller is set, edge events go only to it and bypass the controllers, and
        // its result is returned as the answer.
        if (fastScroller != null && isInEdgeZone(event)) {
            return fastScroller.O(event);
        }
        // The controllers answer with a Boolean where null means no opinion, so only a non-null
        // value ends the chain; the side controller is asked before multi-select.
        Boolean intercepted = sideController.onInterceptTouchEvent(event);
        if (intercepted != null) return intercepted;
        intercepted = multiSelectController.onInterceptTouchEvent(event);
        if (intercepted != null) return intercepted;
        // Returns false only for an ACTION_DOWN whose button state is exactly BUTTON_SECONDARY, so
        // a secondary-button press is never intercepted and reaches the child; every other event
        // goes on to the base class.
        if (!(event.getAction() != MotionEvent.ACTION_DOWN || event.getButtonState() != MotionEvent.BUTTON_SECONDARY)) return false;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sideController.onTouchEvent(event)) return true;
        return super.onTouchEvent(event);
    }

    public void addOnDragListener(View.OnDragListener onDragListener) {
        // The list and the fan-out listener are installed on first use only, and a listener
        // already in the list is not added a second time.
        if (dragListeners == null) {
            dragListeners = new ArrayList();
            setOnDragListener(dragListener);
        }
        if (!dragListeners.contains(onDragListener)) dragListeners.add(onDragListener);
    }

    public void addDragCallback(int i, DragController.DragCallback dragCallback) {
        getDragController().addDragCallback(i, dragCallback);
    }

    public void removeDragCallback(DragController.DragCallback dragCallback) {
        getDragController().removeDragCallback(dragCallback);
    }

    public void clearMultiSelect() {
        multiSelectController.clearSelection();
    }

    public void setActivity(Notes notes) {
        activity = notes;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a ConcatAdapter or this cast fails; if several children share a type
        // the last one wins, and a type that is absent leaves its field as it was.
        for (Adapter childAdapter : ((ConcatAdapter) getAdapter()).getAdapters()) {
            if (childAdapter instanceof NotesListAdapter) homeAdapter = (NotesListAdapter) childAdapter;
            if (childAdapter instanceof FolderAdapter) folderAdapter = (FolderAdapter) childAdapter;
        }
        // The controllers exist only after this call, so touch handling, drawing and the listener
        // setters depend on setAdapter having run.
        initHelpers();
    }

    /**
     * With null, edge events are no longer routed to a scroller and take the normal path.
     */
    public void setFastScroller(f_2 fastScrollController) {
        fastScroller = fastScrollController;
    }

    public void setMultiSelectListener(MultiSelectListener multiSelectListener) {
        multiSelectController.setMultiSelectListener(multiSelectListener);
    }

    @Override
    public void setOnDragListener(View.OnDragListener onDragListener) {
        super.setOnDragListener(onDragListener);
    }

    public void setOnSideChangeListener(OnSideChangeListener onSideChangeListener) {
        sideController.setOnSideChangeListener(onSideChangeListener);
    }

    public void setSelectedChangedListener(SelectedChangedListener selectedChangedListener) {
    }

    @Override
    public void setTranslationY(float translationY) {
        // While an item drag is active, an upward (negative) translation is clamped to 0, so -12
        // becomes 0 while 5 stays 5; the null check covers calls made before setAdapter built the
        // helpers.
        if (dragController != null && homeItemDragHelper.isDragging() && translationY < 0) {
            translationY = 0;
        }
        super.setTranslationY(translationY);
    }

    public void setDispatchEnabled(boolean enabled) {
        dispatchEnabled = enabled;
    }

    public void notifySelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The drag controller is told first, then the multi-select controller.
        dragController.onSelectedChanged(viewHolder, actionState);
        multiSelectController.onSelectedChanged(viewHolder, actionState);
    }


    /* ---------------drag & dropped---------------- */

    private final View.OnDragListener dragListener = this::dispatchDragEvent;
    /**
     * Raw list holding View.OnDragListener instances; it stays null until the first
     * addOnDragListener call.
     */
    private List dragListeners;

    private boolean dispatchDragEvent(View view, DragEvent event) {
        boolean consumed = false;
        // Every listener is called even after one has consumed the event; the result is true if
        // any of them returned true.
        if (dragListeners != null && !dragListeners.isEmpty()) {
            for (View.OnDragListener onDragListener : (List<View.OnDragListener>) dragListeners) {
                if (onDragListener.onDrag(view, event)) consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Hands ItemTouchHelper selection changes to notifySelectedChanged and decides which gestures
     * each holder allows. Because the escape velocity and the threshold are at their maximum, the
     * helper never completes a swipe, and onSwiped does nothing.
     */
    public class HomeItemTouchCallback extends ItemTouchHelper.Callback {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            LogUtils2.debug("HomeItemTouchHelperCallback", "onSelectedChanged:" + actionState);
            HomeRecyclerView.this.notifySelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        }

        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float dx, float dy) {
            // A swipe-cancel animation with a leftward dx gets a fixed 300 ms; all other cases use
            // the default.
            return (animationType == ItemTouchHelper.ANIMATION_TYPE_SWIPE_CANCEL && dx < 0) ? 300 : super.getAnimationDuration(recyclerView, animationType, dx, dy);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof HomeViewHolder) {
                // Only HomeViewHolder rows can move. Dragging up or down is allowed only while no
                // row is opened sideways, and swiping left or right only outside multi-select
                // mode; all other holders get no flags.
                return makeMovementFlags(sideController.getOpenedItem() != null ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN, !multiSelectController.isMultiSelecting() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
            }
            return makeMovementFlags(0, 0);
        }

        // 取极大值，使滑动不会因速度或距离而自动完成
        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return Integer.MAX_VALUE;
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            // The threshold is a fraction of the row's size, so no finger movement ever reaches
            // this value.
            return Integer.MAX_VALUE;
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dx, float dy, int i, boolean isCurrentlyActive) {
            // Relies on setActivity having been called. super is never invoked here, so the
            // helper's default translation is not drawn and the side controller does any movement.
            if (activity.isItemActionDisabled()) {
                return;
            }
            // 1 is ItemTouchHelper.ACTION_STATE_SWIPE; drawing in the drag state does nothing
            // here.
            if (i == 1) {
                sideController.onChildDraw(viewHolder, dx, isCurrentlyActive);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Only reports whether a move onto the target is allowed; no data is reordered here.
            return (target instanceof HomeViewHolder) && !activity.isItemActionDisabled();
        }
    }

    /**
     * Callback for a row picked in multi-select mode, handed on to the multi-select controller.
     */
    public interface MultiSelectListener {
        void onItemSelected(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Registered with the side controller, which reports a row's sideways state through it.
     */
    public interface OnSideChangeListener {
        void onSideChanged(boolean opened, boolean isFrontSide);
    }

    public interface SelectedChangedListener {
        void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int position);
    }

    /** Marks the row at the position as the selected one and brings it into view. */
    public void selectItem(RecyclerView.ViewHolder viewHolder, int position) {
        // Scrolls even when viewHolder is null; the holder marked is the one passed in, and it is
        // not checked against the position.
        scrollToPosition(position);
        if (viewHolder != null) {
            viewHolder.itemView.setSelected(true);
        }
    }
}
