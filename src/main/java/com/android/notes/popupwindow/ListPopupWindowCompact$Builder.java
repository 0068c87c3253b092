/*
 * Collects popup settings through chained setters and, on show, pushes them all into one
 * VListPopupWindow, created on the first show and reused on later calls. The list content comes
 * from an explicit adapter when one is set, otherwise from a LabelsAdapter built over the label
 * array with the item-height dimension. The horizontal offset is mirrored in right-to-left
 * layouts. The list's vertical scrollbar is turned off only after the window is shown.
 */
package com.android.notes.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.notes.R;
import com.android.notes.utils.DeviceUtils4;
import com.android.notes.utils.StaticUtils;
import com.torviria.widget.popup.VListPopupWindow;

import adapters.LabelsAdapter;
import resources.DrawableLoader;

public class ListPopupWindowCompact$Builder {
    /**
     * Width used by show(boolean) when the caller gives no width.
     */
    private static final int DEFAULT_WIDTH = 148;
    private View mAnchorView;
    private BaseAdapter mBaseAdapter;
    private Context mContext;
    /**
     * By default the list aligns to the end edge of the anchor.
     */
    private int mDropDownGravity = Gravity.END;
    private int mHorizontalOffset;
    /**
     * Popups are modal unless setIsModal(false) is called before show.
     */
    private boolean mIsModal = true;
    private String[] mLabels;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Held across show calls, so settings applied only conditionally, such as the listener, list
     * selector or animation style, stay from an earlier show when a later one skips them.
     */
    private VListPopupWindow mPopupActions;
    private int mVerticalOffset;

    public VListPopupWindow show(boolean withAnimation) {
        return show(withAnimation, DEFAULT_WIDTH);
    }

    public VListPopupWindow show(boolean withAnimation, int width) {
        if (this.mPopupActions == null) {
            this.mPopupActions = new VListPopupWindow(this.mContext);
        }
        // An adapter set with setAdapter takes precedence, and the labels are only used when no
        // adapter was given.
        if (this.mBaseAdapter != null) {
            this.mPopupActions.setAdapter(this.mBaseAdapter);
        } else {
            this.mPopupActions.setAdapter(new LabelsAdapter(this.mContext, this.mLabels, this.mContext.getResources().getDimensionPixelSize(R.dimen.popup_list_window_item_height)));
        }
        this.mPopupActions.setWidth(width);
        this.mPopupActions.setVerticalOffset(this.mVerticalOffset);
        this.mPopupActions.setAnchorView(this.mAnchorView);
        this.mPopupActions.setModal(this.mIsModal);
        this.mPopupActions.setBackgroundDrawable(DrawableLoader.getDrawable(this.mContext, R.drawable.bg_note_priority_highresolution));
        // The list selector is applied only when StaticUtils.isOS11() is false.
        if (!StaticUtils.isOS11()) {
            this.mPopupActions.setListSelector(DrawableLoader.getDrawable(this.mContext, R.drawable.list_selector));
        }
        this.mPopupActions.K0(false);
        this.mPopupActions.setDropDownGravity(this.mDropDownGravity);
        // Mirrors the offset for right-to-left layouts, so an offset of 20 becomes -20.
        if (DeviceUtils4.isRtlLayout()) {
            this.mPopupActions.setHorizontalOffset(this.mHorizontalOffset * (-1));
        } else {
            this.mPopupActions.setHorizontalOffset(this.mHorizontalOffset);
        }
        AdapterView.OnItemClickListener onItemClickListener = this.mOnItemClickListener;
        // Only a non-null listener is set, so a listener from an earlier show stays on the reused
        // window.
        if (onItemClickListener != null) {
            this.mPopupActions.setOnItemClickListener(onItemClickListener);
        }
        // The fade animation style is set only when requested.
        if (withAnimation) {
            this.mPopupActions.setAnimationStyle(R.style.VivoBottomDialogFadeAnimation);
        }
        this.mPopupActions.show();
        // Runs after show() because a ListPopupWindow creates its list view when shown, and
        // getListView returns null before that.
        this.mPopupActions.getListView().setVerticalScrollBarEnabled(false);
        return this.mPopupActions;
    }

    public ListPopupWindowCompact$Builder(Context context) {
        this.mContext = context;
    }

    public ListPopupWindowCompact$Builder setAdapter(BaseAdapter baseAdapter) {
        this.mBaseAdapter = baseAdapter;
        return this;
    }

    public ListPopupWindowCompact$Builder setAnchorView(View view) {
        this.mAnchorView = view;
        return this;
    }

    public ListPopupWindowCompact$Builder setDropDownGravity(int gravity) {
        this.mDropDownGravity = gravity;
        return this;
    }

    public ListPopupWindowCompact$Builder setHorizontalOffset(int offset) {
        this.mHorizontalOffset = offset;
        return this;
    }

    public ListPopupWindowCompact$Builder setIsModal(boolean isModal) {
        this.mIsModal = isModal;
        return this;
    }

    public ListPopupWindowCompact$Builder setLabels(String[] strArr) {
        this.mLabels = strArr;
        return this;
    }

    public ListPopupWindowCompact$Builder setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    public ListPopupWindowCompact$Builder setVerticalOffset(int offset) {
        this.mVerticalOffset = offset;
        return this;
    }
}
