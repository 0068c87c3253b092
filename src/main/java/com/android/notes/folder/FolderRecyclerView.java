/*
 * Shows the folder list and, in edit mode, routes touch gestures to a drag controller instead of
 * the usual scrolling and child handling. setAdapter expects a ConcatAdapter, picks out its
 * FolderAdapter and builds the drag controller; touch handling stays inert until both exist and
 * the adapter reports edit mode. dispatchTouchEvent records the press and starts a drag on the
 * first move; once the adapter is in drag mode, onInterceptTouchEvent and onTouchEvent take the
 * gesture, feed moves to the controller, and release and reset it on up or cancel. It also
 * installs a ScrollbarLayoutManager that reads the header height and folder adapter back from this
 * view.
 */
package com.android.notes.folder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.sidebar.NotesFolderEntity;
import com.android.notes.utils.MotionInterpolators;
import com.torviria.widget.recyclerview.VRecyclerView;

import java.util.List;

import adapter.FolderAdapter;
import adapter.HeaderAdapter;

public class FolderRecyclerView extends VRecyclerView {

    private FolderAdapter folderAdapter;
    private ScrollbarLayoutManager layoutManager;
    private DragController dragController;
    /**
     * Last measured header row height, kept so getHeaderHeight can still answer after the header
     * scrolls off screen and its holder is recycled.
     */
    private int headerHeight;
    /**
     * True once a drag has been started in the current gesture, so later moves don't start it
     * again; cleared on each down and up.
     */
    private boolean dragging;

    public FolderRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FolderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        layoutManager = new ScrollbarLayoutManager(context);
        setLayoutManager(layoutManager);
        // The layout manager needs this back reference to call getHeaderHeight and
        // getFolderAdapter while computing scroll values.
        layoutManager.setRecyclerView(this);
    }

    private void initDragController() {
        dragController = new DragController(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Nothing happens here outside edit mode or before setAdapter has built the controller;
        // the event always reaches super afterwards.
        if (folderAdapter != null && folderAdapter.getIsEdit() && dragController != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                dragging = false;
                dragController.onPress(ev.getX(), ev.getY());
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                dragging = false;
            } else if (!dragging && !folderAdapter.isDragMode()) {
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    dragController.startDrag();
                    dragging = true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public DragController getDragController() {
        return dragController;
    }

    public FolderAdapter getFolderAdapter() {
        return folderAdapter;
    }

    public int getHeaderHeight() {

        // The header, when present, is the first item of the concatenated adapter; if position 0
        // isn't laid out or comes from another adapter, the cached value (0 until first measured)
        // is returned.
        ViewHolder viewHolder = findViewHolderForAdapterPosition(0);
        if (viewHolder != null) {
            if (viewHolder.getBindingAdapter() instanceof HeaderAdapter) {
                headerHeight = viewHolder.itemView.getHeight();
            }
        }
        return headerHeight;
    }

    /**
     * Entering a folder animates the left and right margins from the current start margin to the
     * grid indent, leaving animates them back to notes_margin_horizontal; both sides get the same
     * value each frame, and nothing runs if already at the target.
     */
    public void animateGridIndent(boolean enterFolder){
        // The layout params must be MarginLayoutParams, otherwise this cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)getLayoutParams();
        int startPadding = layoutParams.getMarginStart();
        int endPadding;
        if (enterFolder){
            endPadding = getGridIndent();
        }else {
            endPadding = getResources().getDimensionPixelSize(R.dimen.notes_margin_horizontal);
        }
        if (startPadding == endPadding) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(startPadding, endPadding);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int target = (int)animation.getAnimatedValue();
                layoutParams.setMargins(target,layoutParams.topMargin,target,layoutParams.bottomMargin);
                // Setting the params again is what makes the changed margins take effect in the
                // next layout.
                setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(250L);
        animator.setInterpolator(MotionInterpolators.interpolator);
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // In drag mode every event except the final up or cancel is kept from the children; those
        // two release the drag at the touch point, reset the controller, and then go to super.
        if (folderAdapter != null && folderAdapter.getIsEdit() && folderAdapter.isDragMode()) {
            if (action == MotionEvent.ACTION_UP || (action == MotionEvent.ACTION_CANCEL && dragController != null)) {
                dragController.onRelease(event.getX(), event.getY());
                dragController.reset();
            } else {
                // While dragging, keep the gesture away from the children
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // In drag mode the list consumes every event itself: moves go to the controller, and up or
        // cancel release at the last touch point and then reset it.
        if (folderAdapter != null && folderAdapter.getIsEdit() && folderAdapter.isDragMode() && dragController != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (!folderAdapter.isDragMode()) {
                    dragController.prepare();
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                dragController.onMove(event);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragController.onRelease(event.getX(), event.getY());
                dragController.reset();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // The adapter is assumed to be a ConcatAdapter; any other type throws ClassCastException
        // here, while null clears folderAdapter so touch handling goes inert.
        ConcatAdapter concatAdapter = (ConcatAdapter) getAdapter();
        if (concatAdapter == null) {
            folderAdapter = null;
            return;
        }
        List<? extends RecyclerView.Adapter> adapterList = concatAdapter.getAdapters();
        // If more than one FolderAdapter is present, the last one in the list is kept.
        for (RecyclerView.Adapter a : adapterList) {
            if (a instanceof FolderAdapter) {
                folderAdapter = (FolderAdapter) a;
            }
        }
        // A new drag controller replaces the old one on every non-null setAdapter.
        initDragController();
    }

    @Override
    public void setOnDragListener(View.OnDragListener listener) {
        super.setOnDragListener(listener);
    }

    /**
     * Callback for a dragged folder being dropped, or moved relative to a target folder by a
     * position delta.
     */
    public interface FolderDragListener {
        void onFolderDropped(NotesFolderEntity entity);

        void onFolderMoved(NotesFolderEntity source, NotesFolderEntity target, int delta);
    }
}
