/*
 * A single progress value, 0 in normal mode and 1 in edit mode, is driven by a ValueAnimator in
 * start() and pushed to the visible adapter rows by applyToVisibleRows, which hands it to each
 * row's AnimationItem. Items are made lazily per row view in itemFor: the callback configures them
 * there, and if it set no check view, an ImageView check is added to the row. The touch listener
 * installed by attachListView runs slide selection, which needs edit mode, multi-select enabled
 * and a press that starts on a shown check view.
 */
package com.android.notes.widget.common.list.animation;

import android.content.Context;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.notes.widget.common.list.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Drives a list's edit (multi-select) mode: when the list enters it, every visible row's content
 * slides aside and a check mark appears beside it; leaving reverses that. Rows bound while in edit
 * mode are put straight into the end state (updateControlList). With slide select on, a finger
 * dragged down the check column checks (or unchecks) every row it crosses and the listener gets
 * the positions.
 */
public class ListAnimationHelper {

    /** Lets the screen set up each row's animation and follow the transition. */
    public interface AnimationCallback {
        /**
         * Called once per row view, when its AnimationItem is first made and before onBindItem;
         * either hook may set the item's check view, and then no ImageView is added.
         */
        default void prepareItem(AnimationItem item, View view) {
        }

        default void onBindItem(AnimationItem item, View view) {
        }

        default void onAnimationStart(boolean isEnter) {
        }

        /**
         * progress runs between 0 (normal) and 1 (edit) in both directions, falling towards 0 on
         * exit; without animation it is reported once, already at its end value.
         */
        default void onAnimationUpdate(float progress, boolean isEnter) {
        }

        default void onAnimationEnd(boolean isEnter) {
        }
    }

    /** Rows checked or unchecked together by a slide over the check column. */
    public interface MultiSelectListener {
        void onMultiSelect(List<Integer> positions, boolean isSelected);
    }

    /**
     * Length of one transition in milliseconds; a reversal that starts part way also takes this
     * long, so it covers the shorter distance more slowly.
     */
    private static final int DURATION = 300;

    private ListView listView;
    private AnimationCallback callback;
    private MultiSelectListener multiSelectListener;
    /**
     * One item per row view, found again when the list recycles that view for another position.
     */
    private final WeakHashMap<View, AnimationItem> items = new WeakHashMap<>();
    private final WeakHashMap<View, ImageView> checks = new WeakHashMap<>();
    private ValueAnimator animator;
    private boolean editMode;
    private boolean animationEnabled = true;
    private boolean multiSelectEnabled;
    private int checkDrawableRes;
    private int checkLeftMargin;
    private int checkRightMargin;
    /**
     * Current transition value shared by all rows; a row bound mid-transition takes it as it is.
     */
    private float progress;
    /**
     * List position (headers included, as pointToPosition gives it) of the row whose check column
     * the current gesture started on, or INVALID_POSITION.
     */
    private int slideStart = AbsListView.INVALID_POSITION;
    /**
     * Whether the current gesture has left its first row and so turned into a slide selection.
     */
    private boolean slideSelect;
    /**
     * Checked state the slide gives every row it covers: the opposite of the start row's state
     * when the slide began.
     */
    private boolean slideTarget;

    /**
     * The helper takes its views from the list it is attached to; the context is not kept.
     */
    public ListAnimationHelper(Context context) {
    }

    public void attachListView(ListView list) {
        this.listView = list;
        // Replaces any touch listener already set on the list.
        list.setOnTouchListener(this::onListTouch);
    }

    public void attachList(ListView list) {
        attachListView(list);
    }

    public void setListView(ListView list) {
        attachListView(list);
    }

    public void setAnimationCallback(AnimationCallback callback) {
        this.callback = callback;
    }

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }

    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    public void setCheckDrawable(int res) {
        this.checkDrawableRes = res;
    }

    public void setCheckBoxResource(int res) {
        this.checkDrawableRes = res;
    }

    public void setCheckLeftMargin(int margin) {
        this.checkLeftMargin = margin;
    }

    public void setCheckBoxLeftComp(int margin) {
        this.checkLeftMargin = margin;
    }

    public void setCheckRightMargin(int margin) {
        this.checkRightMargin = margin;
    }

    public void setCheckBoxRightComp(int margin) {
        this.checkRightMargin = margin;
    }

    public void setMultiSelectEnabled(boolean enabled) {
        this.multiSelectEnabled = enabled;
    }

    public void setSelectionEnabled(boolean enabled) {
        this.multiSelectEnabled = enabled;
    }

    public void setSlideSelectEnabled(boolean enabled) {
        this.multiSelectEnabled = enabled;
    }

    public void setMultiSelectListener(MultiSelectListener listener) {
        this.multiSelectListener = listener;
    }

    public void setSelectionListener(MultiSelectListener listener) {
        this.multiSelectListener = listener;
    }

    public void setOnMultiSelectListener(MultiSelectListener listener) {
        this.multiSelectListener = listener;
    }

    public void setAllSelectedListener(MultiSelectListener listener) {
        this.multiSelectListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Enters edit mode with the slide animation. */
    public void switchToEdit() {
        start(true);
    }

    /** Leaves edit mode with the slide animation. */
    public void switchToNormal() {
        start(false);
    }

    public void startEnter() {
        start(true);
    }

    public void startExit() {
        start(false);
    }

    public void startEnterAnimation() {
        start(true);
    }

    public void startExitAnimation() {
        start(false);
    }

    public void prepareSelection() {
        start(true);
    }

    public void finishSelection() {
        start(false);
    }

    /** Plays the transition towards the current mode again (after the rows were rebound). */
    public void startAnimation() {
        start(editMode);
    }

    /** Puts every row back into the resting state of the current mode, cancelling a transition. */
    public void resetAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        // Jumps straight to 0 or 1; cancelling first keeps the animator from overwriting this with
        // a later frame, and a running animator that is cancelled still reports onAnimationEnd to
        // the callback.
        progress = editMode ? 1f : 0f;
        applyToVisibleRows();
    }

    /** Brings a row that the adapter just bound into the state of the current mode. */
    public void updateControlList(View view) {
        if (view == null) {
            return;
        }
        AnimationItem item = itemFor(view);
        // Between transitions progress is 0 or 1, so a row bound then gets the resting state; a
        // row bound mid-transition joins at the current value.
        item.apply(progress);
    }

    private void start(final boolean enter) {
        // The mode flips at once, before any animation, so isEditMode and the touch handling
        // already see the target mode.
        editMode = enter;
        // With no list there are no rows: only the end value is stored, for rows bound later, and
        // the callback hears nothing.
        if (listView == null) {
            progress = enter ? 1f : 0f;
            return;
        }
        // Cancelling a running transition makes its listener report onAnimationEnd for the old
        // direction before the new start is reported; progress stays where it stopped.
        if (animator != null) {
            animator.cancel();
        }
        // Without animation, start, update and end all fire within this call, with progress
        // already at 0 or 1.
        if (!animationEnabled) {
            progress = enter ? 1f : 0f;
            applyToVisibleRows();
            if (callback != null) {
                callback.onAnimationStart(enter);
                callback.onAnimationUpdate(progress, enter);
                callback.onAnimationEnd(enter);
            }
            return;
        }
        if (callback != null) {
            callback.onAnimationStart(enter);
        }
        // Starts from the current progress, not from the opposite end, so a reversal continues
        // from where the rows are: exiting at 0.4 animates 0.4 to 0.
        animator = ValueAnimator.ofFloat(progress, enter ? 1f : 0f).setDuration(DURATION);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            applyToVisibleRows();
            if (callback != null) {
                callback.onAnimationUpdate(progress, enter);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationEnd(enter);
                }
            }
        });
        animator.start();
    }

    private void applyToVisibleRows() {
        if (listView == null) {
            return;
        }
        // Only the adapter's rows take part; header and footer views and a pinned-header adapter's
        // section headers are not list items.
        int first = listView.getFirstVisiblePosition();
        // getCount includes headers and footers: with 2 headers, 10 rows and 1 footer it is 13, so
        // rows is 12 and list position 12, the footer, fails first + i < rows.
        int rows = listView.getCount() - listView.getFooterViewsCount();
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Child i sits at list position first + i; subtracting the headers gives the adapter
            // position, negative for header views: first 1 with 2 headers gives -1 for i 0 and 0
            // for i 1.
            int position = first + i - listView.getHeaderViewsCount();
            // isHeaderPosition is asked with the adapter position, on the unwrapped adapter.
            if (position >= 0 && first + i < rows && !(adapter instanceof PinnedHeaderListView.PinnedHeaderAdapter
                    && ((PinnedHeaderListView.PinnedHeaderAdapter) adapter).isHeaderPosition(position))) {
                itemFor(listView.getChildAt(i)).apply(progress);
            }
        }
    }

    private AnimationItem itemFor(View row) {
        AnimationItem item = items.get(row);
        if (item == null) {
            // Made on a view's first appearance only; the callback hooks are not called again when
            // the same view is rebound.
            item = new AnimationItem();
            item.setTargetView(row);
            if (callback != null) {
                callback.prepareItem(item, row);
                callback.onBindItem(item, row);
            }
            // An ImageView check is added only when the callback left none, a drawable resource
            // was set and the row can take children.
            if (item.getCheckView() == null && checkDrawableRes != 0 && row instanceof ViewGroup) {
                item.setCheckView(checkFor((ViewGroup) row));
            }
            items.put(row, item);
        }
        return item;
    }

    private ImageView checkFor(ViewGroup row) {
        ImageView check = checks.get(row);
        if (check == null) {
            check = new ImageView(row.getContext());
            check.setImageResource(checkDrawableRes);
            // Lets the check draw the row's pressed, checked or activated state.
            check.setDuplicateParentStateEnabled(true);
            Drawable d = check.getDrawable();
            // A missing drawable or one with no intrinsic width makes the check wrap its content
            // instead.
            int w = d != null ? d.getIntrinsicWidth() : 0;
            check.setVisibility(View.GONE);
            check.setTranslationX(checkLeftMargin);
            check.setPadding(0, 0, checkRightMargin, 0);
            // Width is the drawable width plus the right margin, kept as right padding, e.g. 48 +
            // 12 = 60 px; height fills the row, and the check is appended as the row's last child.
            row.addView(check, new ViewGroup.LayoutParams(w > 0 ? w + checkRightMargin
                    : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            checks.put(row, check);
        }
        return check;
    }

    private boolean onListTouch(View v, MotionEvent ev) {
        // Outside edit mode or with slide selection off, every event passes through to the list.
        if (!editMode || !multiSelectEnabled || listView == null) {
            return false;
        }
        int position = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press on a shown check view arms a slide; anywhere else the gesture is
                // left to the list.
                slideStart = inCheckColumn(position, ev) ? position : AbsListView.INVALID_POSITION;
                slideSelect = false;
                // The down is never consumed, so the list still gets the press and can treat it as
                // a tap when no slide follows.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Nothing changes while the press was not armed, the finger is off any row, or it
                // has not yet left the start row; once sliding, such moves are still consumed.
                if (slideStart == AbsListView.INVALID_POSITION || position == AbsListView.INVALID_POSITION
                        || (position == slideStart && !slideSelect)) {
                    return slideSelect;
                }
                if (!slideSelect) {
                    slideSelect = true;
                    // The direction is fixed once per gesture from the start row: sliding from an
                    // unchecked row checks, from a checked row unchecks.
                    slideTarget = !listView.isItemChecked(slideStart);
                }
                boolean select = slideTarget;
                int from = Math.min(slideStart, position);
                int to = Math.max(slideStart, position);
                List<Integer> positions = new ArrayList<>();
                // The whole span from start row to finger is set on each move, so a fast move that
                // skips rows misses none; only changed rows are reported: start 4 unchecked,
                // finger to 6 reports 4, 5, 6 checked, then back to 5 reports nothing and row 6
                // stays checked.
                for (int p = from; p <= to; p++) {
                    if (listView.isItemChecked(p) != select) {
                        listView.setItemChecked(p, select);
                        positions.add(p);
                    }
                }
                if (!positions.isEmpty() && multiSelectListener != null) {
                    multiSelectListener.onMultiSelect(positions, select);
                }
                // Consuming the move keeps the list from scrolling under the slide.
                return true;
            default:
                // Up, cancel and any other action end the gesture; an up that closes a slide is
                // consumed, so the list does not also take it as a tap.
                boolean consumed = slideSelect;
                slideStart = AbsListView.INVALID_POSITION;
                slideSelect = false;
                return consumed;
        }
    }

    /**
     * Only rows that already have an AnimationItem count, and its check view must be shown; the
     * test is on screen x alone, from the check's left edge across its width.
     */
    private boolean inCheckColumn(int position, MotionEvent ev) {
        View row = position == AbsListView.INVALID_POSITION ? null
                : listView.getChildAt(position - listView.getFirstVisiblePosition());
        AnimationItem item = row != null ? items.get(row) : null;
        View check = item != null ? item.getCheckView() : null;
        if (check == null || !check.isShown()) {
            return false;
        }
        int[] loc = new int[2];
        check.getLocationOnScreen(loc);
        return ev.getRawX() >= loc[0] && ev.getRawX() < loc[0] + check.getWidth();
    }
}
