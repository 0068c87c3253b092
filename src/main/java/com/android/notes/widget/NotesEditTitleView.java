/*
 * A horizontal title bar for the note editor with a return button and three action buttons, each
 * controlled through setter methods. The "right button" methods act on the stamp/undo button,
 * while the index-based methods act on the two other action buttons. The useWhiteIcon flag chooses
 * between white and default drawable sets. Only the return button is repainted when the flag
 * changes; the action buttons pick up the new set on the next updateButtonBackgrounds or
 * showRightButtons call.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.notes.R;
import com.android.notes.utils.StaticUtils;

public class NotesEditTitleView extends LinearLayout {

    private Context mContext = null;
    private ImageView returnBtn = null;
    private ImageView moreOrDoneBtn = null;
    private ImageView folderColorOrRedoBtn = null;
    private ImageView stampOrUndoBtn = null;
    /**
     * Read by updateButtonBackgrounds and showRightButtons; only setIsUseWhiteIcon changes it.
     */
    private boolean useWhiteIcon = false;  // 是否使用白色图标、背景

    public NotesEditTitleView(Context context) {
        this(context, null);
    }

    public NotesEditTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        // Inflating with this view as root attaches the layout's children here and returns this
        // view, so the lookups below search this bar's own children.
        View titleView = LayoutInflater.from(mContext).inflate(R.layout.notes_edit_title_view_layout, this);
        returnBtn = titleView.findViewById(R.id.return_btn);
        moreOrDoneBtn = titleView.findViewById(R.id.more_or_done_btn);
        folderColorOrRedoBtn = titleView.findViewById(R.id.folder_color_or_redo_btn);
        stampOrUndoBtn = titleView.findViewById(R.id.stamp_or_undo_btn);
        // All four buttons get mode 0 from StaticUtils.switchViewNightMode.
        StaticUtils.switchViewNightMode(moreOrDoneBtn, 0);
        StaticUtils.switchViewNightMode(folderColorOrRedoBtn, 0);
        StaticUtils.switchViewNightMode(stampOrUndoBtn, 0);
        StaticUtils.switchViewNightMode(returnBtn, 0);
    }

    /**
     * The listener is set on the whole bar, not on any single button.
     */
    public void setOnTitleClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        returnBtn.setOnClickListener(listener);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        stampOrUndoBtn.setOnClickListener(listener);
    }


    /**
     * Index 1 targets folderColorOrRedoBtn and index 2 targets moreOrDoneBtn; any other index does
     * nothing.
     */
    public void setButtonClickListener(int index, OnClickListener listener) {
        switch (index) {
            case 1: {
                folderColorOrRedoBtn.setOnClickListener(listener);
                break;
            }
            case 2: {
                moreOrDoneBtn.setOnClickListener(listener);
                break;
            }
        }
    }

    public void setMoreOrDoneButtonClickListener(OnClickListener listener) {
        moreOrDoneBtn.setOnClickListener(listener);
    }

    public void setRightButtonEnable(boolean enable) {
        stampOrUndoBtn.setEnabled(enable);
    }

    /**
     * Uses the same index mapping as setButtonClickListener; other indexes are ignored.
     */
    public void setButtonEnable(int index, boolean enable) {
        switch (index) {
            case 1: {
                folderColorOrRedoBtn.setEnabled(enable);
                break;
            }
            case 2: {
                moreOrDoneBtn.setEnabled(enable);
                break;
            }
        }
    }

    public void setRightIconVisiable(int visibility) {
        stampOrUndoBtn.setVisibility(visibility);
    }

    /**
     * Uses the same index mapping as setButtonClickListener; other indexes are ignored.
     */
    public void setButtonVisibility(int index, int visibility) {
        switch (index) {
            case 1: {
                folderColorOrRedoBtn.setVisibility(visibility);
                break;
            }
            case 2: {
                moreOrDoneBtn.setVisibility(visibility);
                break;
            }
        }
    }

    public void hideReturnBtn() {
        returnBtn.setVisibility(GONE);
    }

    public void showReturnBtn() {
        returnBtn.setVisibility(VISIBLE);
    }

    /**
     * GONE removes the buttons from the row's layout; their enabled state and backgrounds are left
     * unchanged.
     */
    public void hideRightButtons() {
        stampOrUndoBtn.setVisibility(GONE);
        folderColorOrRedoBtn.setVisibility(GONE);
        moreOrDoneBtn.setVisibility(GONE);
    }

    /**
     * Sets the editing icons (finish, redo, undo) in the white or default set according to
     * useWhiteIcon.
     */
    public void updateButtonBackgrounds() {
        if (useWhiteIcon) {
            moreOrDoneBtn.setBackgroundResource(R.drawable.sl_edit_finish_white);
            folderColorOrRedoBtn.setBackgroundResource(R.drawable.sl_edit_redo_white);
            stampOrUndoBtn.setBackgroundResource(R.drawable.sl_edit_undo_white);
        } else {
            moreOrDoneBtn.setBackgroundResource(R.drawable.sl_edit_finish);
            folderColorOrRedoBtn.setBackgroundResource(R.drawable.sl_edit_redo);
            stampOrUndoBtn.setBackgroundResource(R.drawable.sl_edit_undo);
        }
    }

    /**
     * Resets all three action buttons to visible and enabled, and puts the share icon on
     * moreOrDoneBtn. The other two keep their current backgrounds, and a later
     * updateButtonBackgrounds replaces the share icon with the finish icon.
     */
    public void showRightButtons() {
        stampOrUndoBtn.setVisibility(VISIBLE);
        folderColorOrRedoBtn.setVisibility(VISIBLE);
        moreOrDoneBtn.setVisibility(VISIBLE);
        stampOrUndoBtn.setEnabled(true);
        folderColorOrRedoBtn.setEnabled(true);
        moreOrDoneBtn.setEnabled(true);
        if (useWhiteIcon) {
            moreOrDoneBtn.setBackgroundResource(R.drawable.sl_notes_share_white_icon);
        } else {
            moreOrDoneBtn.setBackgroundResource(R.drawable.sl_notes_share_icon);
        }
    }

    public void setRightButtonIcon(int resId) {
        stampOrUndoBtn.setBackgroundResource(resId);
    }

    /**
     * Uses the same index mapping as setButtonClickListener; other indexes are ignored.
     */
    public void setButtonBackgroundResource(int index, int resId) {
        switch (index) {
            case 1: {
                folderColorOrRedoBtn.setBackgroundResource(resId);
                break;
            }
            case 2: {
                moreOrDoneBtn.setBackgroundResource(resId);
                break;
            }
        }
    }

    public ImageView getReturnBtn() {
        return returnBtn;
    }

    /**
     * Repaints only the return button at once; the action buttons use the stored flag when their
     * backgrounds are next set.
     */
    public void setIsUseWhiteIcon(boolean isUseWhiteIcon) {
        useWhiteIcon = isUseWhiteIcon; // 是否使用白色图标、背景
        if (useWhiteIcon) {
            returnBtn.setBackgroundResource(R.drawable.sl_title_btn_back_white);
        } else {
            returnBtn.setBackgroundResource(R.drawable.sl_title_btn_back_black);
        }
    }
}
