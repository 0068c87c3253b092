/*
 * Hosts a title area that can show either a normal title or a split toolbar. The constructor
 * inflates the normal title and a spacer into this frame. On pad devices it also finds a split
 * toolbar, gives it an icon and hands updateVisibility to a ModalStateMonitor. The monitor's
 * reports, together with the edit flag from setIsEditModal, decide which title is visible and how
 * tall the spacer is. Configuration changes ask the monitor to refresh. On other devices no
 * listener is set and splitTitle stays null, so only the normal title and spacer are touched.
 */
package com.android.notes.todo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.android.notes.R;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.ModalStateMonitor;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.widget.NotesVToolbar;
import com.torviria.core.utils.VViewUtils;

/**
 * 待办标题容器布局
 * 兼容普通标题与分屏标题
 */
public class TodoTitleLayout  extends FrameLayout {
    /**分屏标题*/
    private NotesVToolbar splitTitle;
    /**普通标题视图*/
    private View contentView;
    /**普通标题内部的内容视图*/
    private View innerView;
    /**占位布局*/
    private View spacerView;
    /**是否处于编辑模式*/
    private boolean editModal;
    /**标题状态监听器*/
    private final ModalStateMonitor state = new ModalStateMonitor();

    public TodoTitleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TodoTitleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, 2131493754, this);
        contentView = findViewById(R.id.todo_view_normal_title);
        innerView = contentView.findViewById(R.id.detail_Rl);
        // The cast requires innerView's parent to be a ConstraintLayout, and constraining both its
        // top and bottom to the parent centers it vertically.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) innerView.getLayoutParams();
        layoutParams.topToTop = ConstraintSet.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        innerView.setLayoutParams(layoutParams);
        // The second inflate adds the spacer layout after the title, so findViewById on this frame
        // reaches views from both layouts.
        inflate(context, 2131493729, this);
        spacerView = findViewById(R.id.title_padding);
        if (DeviceTypeChecker.isPad()) {
            splitTitle = findViewById(R.id.todo_view_split_title);
            int scrY = ResourceUtils2.getInt(2131361892);
            final Drawable detailsIcon = ResourceUtils2.createTitleIcon(ResourceUtils2.getDimen(2131168637),
                    scrY, 2131101924,
                    ResourceUtils2.pickString(2131757591, 2131757651),
                    2131233686);
            splitTitle.T(detailsIcon);
            if (spacerView != null) {
                // Until the monitor reports, the spacer starts at the split toolbar's measured
                // height.
                VViewUtils.setHeight(spacerView, splitTitle.getVToolbarMeasureHeight());
            }
            state.setListener(this::updateVisibility);
        }
    }

    /**
     * 根据状态及编辑模式更新标题显示
     *
     * @param needShowBg 为 true 时显示普通标题，否则显示分屏标题
     */
    private void updateVisibility(boolean needShowBg) {
        // In either branch edit mode hides the title that would otherwise show, but the spacer is
        // still resized, so content below keeps its offset.
        if (needShowBg) {
            // 普通/编辑标题
            contentView.setVisibility(editModal ? GONE : VISIBLE);
            if (splitTitle != null) {
                splitTitle.setVisibility(GONE);
            }
            if (spacerView != null) {
                // getDimension returns a float pixel size and the cast truncates it, so 47.6
                // becomes 47.
                VViewUtils.setHeight(spacerView,(int) this.getResources().getDimension(2131168746));
            }
        }else {
            // 分屏标题
            contentView.setVisibility(GONE);
            if (splitTitle != null) {
                splitTitle.setVisibility(editModal ? GONE : VISIBLE);
                if (spacerView != null) {
                    VViewUtils.setHeight(spacerView, splitTitle.getVToolbarMeasureHeight());
                }
            }
        }
    }

    /**
     * Returns null on devices that are not pads, since only the pad branch assigns it.
     */
    public NotesVToolbar getSpiltTitle() {
        return splitTitle;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        state.refresh();
    }

    /**
     * 设置是否进入编辑模式
     */
    public void setIsEditModal(boolean isEditModal) {
        this.editModal = isEditModal;
        // The flag is stored first so updateVisibility reads the new value, and the monitor's
        // current state is reused instead of waiting for a callback.
        updateVisibility(state.getState());
    }

}
