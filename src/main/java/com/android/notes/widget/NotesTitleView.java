/*
 * A title bar that themes itself at construction (title color, hidden divider, white background)
 * and controls the scale of its left button. setEditModel fixes that scale at 0.67 in edit mode
 * and otherwise uses leftButtonScale. updateLeftButton sets leftButtonScale together with the
 * parent's top padding. Each update is also saved in one of two slots, chosen by whether
 * StaticUtils.zeroValue is 0, and restoreLeftButton replays the saved slot.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.android.notes.R;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.NoteLog;
import com.vivo.common.BbkTitleView;

public class NotesTitleView extends BbkTitleView {

    private float[] leftButtonScales = new float[2];   //左按钮大小缩放比
    private boolean editMode = false;
    private int[] titlePaddingTops = new int[2];
    private float leftButtonScale = 1.0F;   // 默认不缩放
    private int originalPaddingTop; // title 自带top的padding

    public NotesTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme(context);

    }

    public NotesTitleView(Context context) {
        super(context);
        applyTheme(context);
    }

    @Override
    public void showDivider(boolean isShow) {
        try {
            super.showDivider(isShow);
        } catch (Throwable e) {
            NoteLog.errorWithTrace("NotesTitleView", "showDivider exception:" + e.getMessage(), e);
        }
    }

    private void applyTheme(Context context) {
        getCenterView().setTextColor(context.getColor(R.color.title_font_color));
        showDivider(false); // 隐藏分割线
        setBackgroundColor(context.getColor(R.color.white));
    }

    /**
     * 设置是否为编辑页面的标题栏
     *
     * @param edit 是否为编辑页面
     */
    public void setEditModel(boolean edit) {
        editMode = edit;
        getLeftButton().setPivotX(0);
        // Pivot is at the left edge and half the height, so scaling keeps the button anchored on
        // its left. Before layout getHeight() is 0, which puts the pivot at the top.
        getLeftButton().setPivotY(getHeight() / 2);
        if (edit) {
            getLeftButton().setScaleX(0.67f);
            getLeftButton().setScaleY(0.67f);
        } else {
            getLeftButton().setScaleX(leftButtonScale);
            getLeftButton().setScaleY(leftButtonScale);
        }
    }

    /**
     * 设置左侧按钮的文字大小
     *
     * @param textSize 文字大小的尺寸资源ID
     */
    public void setLeftBtnTextSize(int textSize) {
        getLeftButton().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(textSize));
    }

    /**
     * 设置左侧按钮的缩放比 (动画效果)
     *
     * @param size 缩放比
     */
    private void setLeftBtnTextSizeByAnimation(float size) {
        leftButtonScale = size;
        setEditModel(editMode);
    }

    /**
     * 更新左按钮的经过动画值改变后的状态
     */
    public void updateLeftButton(float paddingTop, float size) {
        // The parent must be a View; only its top padding changes, and start, end and bottom keep
        // their values.
        View topLayout = (View) getParent();
        topLayout.setPaddingRelative(topLayout.getPaddingStart(), (int) paddingTop,
                topLayout.getPaddingEnd(), topLayout.getPaddingBottom());
        // 设置左按钮的缩放比
        setLeftBtnTextSizeByAnimation(size);
        if (StaticUtils.zeroValue == 0) {
            leftButtonScales[0] = size;
            titlePaddingTops[0] = (int) paddingTop;
        } else {
            leftButtonScales[1] = size;
            titlePaddingTops[1] = (int) paddingTop;
        }
    }

    public void setOriginalTitlePaddingTop(int topPaddingId) {
        originalPaddingTop = getResources().getDimensionPixelSize(topPaddingId);
        // Both slots start from the same resource padding, so restoring before any update sets
        // this padding.
        titlePaddingTops[0] = titlePaddingTops[1] = originalPaddingTop;
    }

    public void restoreLeftButton() {
        float size;
        int padding;
        if (StaticUtils.zeroValue == 0) {
            size = leftButtonScales[0];
            padding = titlePaddingTops[0];
        } else {
            size = leftButtonScales[1];
            padding = titlePaddingTops[1];
        }
        // A slot never written holds 0f, so the scale falls back to 1.0. Its padding is 0 unless
        // setOriginalTitlePaddingTop ran first.
        updateLeftButton(padding, size == 0 ? 1.0F : size);
    }
}
