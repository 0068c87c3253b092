/*
 * Shows a modal list popup whose rows are text views built from a list of items: title, optional
 * start and end icons, a distinct colour for selected rows and a faded one for disabled rows.
 * Setters store width, height, placement and choice settings in fields, and show() applies them
 * just before the platform popup opens, so they must be set before show(). The width comes from
 * the anchor or from measuring every row, clamped by the minimum and maximum. A touch point
 * replaces the usual below-anchor offsets, and a bottom limit caps the height. On dismissal the
 * dismiss callback runs, then the state listener.
 */
package com.torviria.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List popup of the component library: a ListPopupWindow over a list of popup items (a_2). It
 * shows each item's title and icons, greys out disabled items, can be placed at a touch point
 * of its anchor and keeps clear of the navigation bar.
 */
public class VListPopupWindow extends ListPopupWindow {

    /** Follows the popup's showing state. */
    public interface PopupStateListener {
        void onShow();

        void onDismiss();
    }

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;

    private final Context context;
    /**
     * Backs the adapter and is filled by copying, so later changes to a caller's list are not seen
     * until it is set again.
     */
    private final List<a_2> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private Runnable dismissCallback;
    private PopupStateListener stateListener;
    private boolean widthFollowsAnchor;
    private int choiceMode = CHOICE_MODE_NONE;
    private int bottomLimit;
    private int endMargin;
    private int animationDuration;
    private int minWidth;
    private int maxWidth;
    private int menuMode;
    /**
     * -1 means no cap; a non-negative value limits how many rows the adapter reports.
     */
    private int itemCount = -1;
    private int defaultHorizontalOffset;
    private int defaultVerticalOffset;
    /**
     * A touch point within the anchor; -1 in either coordinate means showing below the anchor as
     * usual.
     */
    private int pointX = -1;
    private int pointY = -1;
    /**
     * The row drawn with the pressed background, or -1 for none; hoveredIndex works the same way.
     */
    private int clickedIndex = -1;
    private int hoveredIndex = -1;
    private int itemIconSize;

    public VListPopupWindow(Context context) {
        super(context);
        this.context = context;
        setAdapter(adapter);
        setModal(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        setBackgroundDrawable(bg);
        minWidth = (int) dp(140);
        // A caller's setOnDismissListener replaces this with a wrapper that still calls
        // onDismissed first, so the callbacks fire once either way.
        super.setOnDismissListener(this::onDismissed);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    /** Sets the items shown (the list is copied). */
    public void U0(List<? extends a_2> list) {
        setListItems(list);
    }

    public void setListItems(List<? extends a_2> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public List<a_2> getListItems() {
        return items;
    }

    public void setMenuItems(List<PopupMenuItem> list) {
        setListItems(list);
    }

    public void addMenuItems(List<PopupMenuItem> list) {
        if (list != null) {
            // Appends without clearing, unlike setListItems; a null list changes nothing.
            items.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    public a_2 findItemById(int id) {
        // Returns the first item whose a() equals id, or null when none matches; later items with
        // the same id are never found.
        for (a_2 item : items) {
            if (item.a() == id) {
                return item;
            }
        }
        return null;
    }

    /** Whether the popup is as wide as its anchor (true) or as wide as its widest item. */
    public void K0(boolean followAnchor) {
        this.widthFollowsAnchor = followAnchor;
    }

    /** Choice mode of the list (CHOICE_MODE_NONE or CHOICE_MODE_SINGLE). */
    public void H0(int mode) {
        setSelectedChoiceMode(mode);
    }

    public void setSelectedChoiceMode(int mode) {
        this.choiceMode = mode;
    }

    /** Keeps the popup this many pixels above the bottom of the screen (the navigation bar). */
    public void f1(int bottom) {
        this.bottomLimit = bottom;
    }

    /** Shows the popup at this point of the anchor (its touch point) instead of below it. */
    public void T0(int x, int y) {
        this.pointX = x;
        this.pointY = y;
    }

    /** Runs the callback each time the popup is dismissed. */
    public void K(Runnable callback) {
        this.dismissCallback = callback;
    }

    /** Dismisses the popup at once. */
    public void C0() {
        dismissPopup();
    }

    public void dismissPopup() {
        if (isShowing()) {
            dismiss();
        }
    }

    /** Duration (ms) of the show and dismiss animation. */
    public void S0(int duration) {
        this.animationDuration = duration;
    }

    /** Margin (px) kept between the popup and the end edge of the screen. */
    public void N0(int margin) {
        this.endMargin = margin;
    }

    public void setAnimationMode(int mode) {
    }

    public void setPopupStateListener(PopupStateListener listener) {
        this.stateListener = listener;
    }

    public void setMinWidth(int width) {
        this.minWidth = width;
    }

    public void setMaxWidth(int width) {
        this.maxWidth = width;
    }

    public void setMenuMode(int mode) {
        this.menuMode = mode;
    }

    /** Shows at most this many items; -1 shows all. */
    public void setItemCount(int count) {
        this.itemCount = count;
        adapter.notifyDataSetChanged();
    }

    public void setDefaultHorizontalOffset(int offset) {
        this.defaultHorizontalOffset = offset;
        setHorizontalOffset(offset);
    }

    public void setDefaultVerticalOffset(int offset) {
        this.defaultVerticalOffset = offset;
        setVerticalOffset(offset);
    }

    /** The side of every row's icon, in pixels. */
    public void setItemIconSize(int size) {
        this.itemIconSize = size;
        adapter.notifyDataSetChanged();
    }

    public void setItemClicked(int index, boolean clicked) {
        // Clicking marks the index. Unclicking clears the mark only if that index is the marked
        // one, e.g. with 2 marked, unclicking 3 leaves 2 marked.
        clickedIndex = clicked ? index : (clickedIndex == index ? -1 : clickedIndex);
        adapter.notifyDataSetChanged();
    }

    public void setItemHovered(int index, boolean hovered) {
        hoveredIndex = hovered ? index : (hoveredIndex == index ? -1 : hoveredIndex);
        adapter.notifyDataSetChanged();
    }

    /** The library's default look. */
    public void initStyle() {
        setModal(true);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        super.setOnDismissListener(() -> {
            onDismissed();
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    private void onDismissed() {
        if (dismissCallback != null) {
            dismissCallback.run();
        }
        if (stateListener != null) {
            stateListener.onDismiss();
        }
    }

    @Override
    public void show() {
        // The anchor width is used only when following is on and an anchor is set; otherwise the
        // width is the widest row plus the end margin.
        int width = widthFollowsAnchor && getAnchorView() != null ? getAnchorView().getWidth() : measureContentWidth();
        if (maxWidth > 0) {
            width = Math.min(width, maxWidth);
        }
        // The minimum wins over the maximum: with a maximum of 100 and a minimum of 140, the
        // content width is 140.
        setContentWidth(Math.max(width, minWidth));
        View anchor = getAnchorView();
        if (anchor != null && pointX >= 0 && pointY >= 0) {
            // Offsets count from the anchor's bottom-left, so subtracting the anchor height puts
            // the top at the touch y. For example, an anchor 48 px high touched at (30, 20) with
            // zero defaults gives offsets 30 and -28.
            setHorizontalOffset(defaultHorizontalOffset + pointX);
            setVerticalOffset(defaultVerticalOffset + pointY - anchor.getHeight());
        }
        if (bottomLimit > 0 && anchor != null) {
            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);
            int screenH = context.getResources().getDisplayMetrics().heightPixels;
            // Space from the popup's top down to the limit above the screen bottom. For example,
            // screen 2400, limit 120, anchor top 2000, height 48 and offset 0 leave 232 px.
            int room = screenH - bottomLimit - loc[1] - anchor.getHeight() - getVerticalOffset();
            // When no room is left, the height is left as it was instead of becoming zero or
            // negative.
            if (room > 0) {
                setHeight(Math.min(room, measureContentHeight()));
            }
        }
        // A default animation is set only when no duration was given and no style is set yet.
        if (animationDuration == 0 && getAnimationStyle() == 0) {
            setAnimationStyle(android.R.style.Animation_Dialog);
        }
        super.show();
        com.android.notes.widget.PopupManager.getInstance().onShow(this);
        if (getListView() != null) {
            // The list view exists only after super.show(), so the choice mode is applied here, on
            // each show.
            getListView().setChoiceMode(choiceMode == CHOICE_MODE_SINGLE
                    ? android.widget.AbsListView.CHOICE_MODE_SINGLE : android.widget.AbsListView.CHOICE_MODE_NONE);
        }
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    /** Each row is measured in a view of its own: a measured text view takes no new text without layout params. */
    private int measureContentWidth() {
        int max = 0;
        ViewGroup parent = new android.widget.FrameLayout(context);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, parent);
            view.measure(spec, spec);
            max = Math.max(max, view.getMeasuredWidth());
        }
        // The end margin is added once, to the widest row, so the popup keeps that gap at its end.
        return max + endMargin;
    }

    private int measureContentHeight() {
        int total = 0;
        ViewGroup parent = new android.widget.FrameLayout(context);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, parent);
            view.measure(spec, spec);
            // Sums the unconstrained heights of the rows the adapter reports, so an item cap also
            // caps this height.
            total += view.getMeasuredHeight();
        }
        return total;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Never more than the list holds: a cap of 10 over 4 items gives 4, a cap of 0 gives
            // no rows, and a negative cap shows all.
            return itemCount >= 0 ? Math.min(itemCount, items.size()) : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).a();
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).l();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView; any other view is replaced by a new one.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            a_2 item = items.get(position);
            int padH = (int) dp(20);
            int padV = (int) dp(14);
            view.setPadding(padH, padV, padH, padV);
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setText(item.getTitle());
            view.setEnabled(item.l());
            // Disabled takes precedence over selected: a disabled selected item still gets the
            // faded colour.
            view.setTextColor(item.l() ? (item.isSelected() ? 0xFF456FFF : Color.BLACK) : 0x4D000000);
            // With an icon size set, both icons are forced square to that size. The end icon is
            // resized only together with a start icon; without one, both keep their intrinsic
            // bounds.
            if (itemIconSize > 0 && item.getIcon() != null) {
                item.getIcon().setBounds(0, 0, itemIconSize, itemIconSize);
                if (item.getEndIcon() != null) {
                    item.getEndIcon().setBounds(0, 0, itemIconSize, itemIconSize);
                }
                view.setCompoundDrawablesRelative(item.getIcon(), null, item.getEndIcon(), null);
            } else {
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, item.getEndIcon(), null);
            }
            view.setCompoundDrawablePadding((int) dp(8));
            // The background is set on every bind so a recycled view loses a previous row's
            // highlight.
            view.setBackground(position == hoveredIndex || position == clickedIndex
                    ? new ColorDrawable(0x0D000000) : null);
            // Called last, so the item's own binding can override anything set above.
            item.bind(view);
            return view;
        }
    }
}
