/*
 * Builds the color row of the picker: a view of type 31, five ColorToolViews of types 21 to 25,
 * and a MoreColorToolView of type 26, each wired to handleToolOperate. A click on 26 opens the
 * extra-color popup, and a click on 31 or on an already-selected tool calls backHome. A click on
 * one of the five colors selects it alone, stores it as the current pen's color in "common" mode,
 * notifies the callback and logs a VCode event. updateColorSelect works the other way: it reads
 * the current pen's mode and color and turns them into the row's selection.
 */
package com.vivo.penengine.easypicker.menu;

import android.content.Context;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.easypicker.helper.BrushManager;
import com.vivo.penengine.easypicker.helper.PopupWindowManager;
import com.vivo.penengine.easypicker.toolview.BaseToolView;
import com.vivo.penengine.easypicker.toolview.ColorToolView;
import com.vivo.penengine.easypicker.toolview.MoreColorToolView;
import com.vivo.penengine.easypicker.toolview.SimpleToolView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择的菜单项
 */
public class ColorMenu extends BaseMenu {

    private static final String TAG = "ColorMenu";

    /**
     * Kept separate from mToolViewList so that selection resets and color matching touch only the
     * five color views, not types 31 or 26.
     */
    private final List<ColorToolView> mColorToolViewList = new ArrayList<>();

    /**
     * Created in initMenuTool. The reset, popup and more-color methods dereference it, so
     * initMenuTool must have run first.
     */
    private MoreColorToolView mMoreColorToolView;

    public ColorMenu(Context context) {
        super(context);
    }

    /**
     * Clears the five color views and both selection flags of the more-color view, so that after
     * the next select at most one of them is marked.
     */
    private void resetColorSelect() {
        for (ColorToolView colorToolView : mColorToolViewList) {
            colorToolView.setSelect(false);
        }
        mMoreColorToolView.setSelected(false);
        mMoreColorToolView.setToolSelected(false);
    }

    private void updateColorViewAccessibility(Context context, ColorToolView colorToolView) {
        if (colorToolView == null) {
            return;
        }
        // A selected color loses its custom click action, and an unselected one gets a click
        // action labelled with the select string. As a result only unselected colors offer the
        // select action.
        if (colorToolView.isSelected()) {
            AccessibilityUtil.removeClickAction(colorToolView);
        } else {
            AccessibilityUtil.replaceClickAction(colorToolView, context.getString(R.string.select));
        }
    }

    private void updateColorViewContentDescription(Context context) {
        LogUtil.d(TAG, "updateColorViewContentDescription: ");
        // With a null context no view is updated and the existing descriptions stay.
        if (context == null) {
            LogUtil.d(TAG, "updateColorViewContentDescription: return for context is null.");
            return;
        }
        for (ColorToolView colorToolView : mColorToolViewList) {
            updateColorViewAccessibility(context, colorToolView);
        }
    }

    @Override
    protected void handleToolOperate(BaseToolView operateToolView) {
        // The base call runs first, so mIsRepeatOperate holds the pre-click selection before the
        // branches below.
        super.handleToolOperate(operateToolView);

        int operateToolType = operateToolView.getToolType();
        if (operateToolType == 26) {
            triggerColorSelectPopupWindow();
        } else if (operateToolType == 31 || mIsRepeatOperate) {
            mToolOperateCallback.backHome();
        } else {
            resetColorSelect();

            // Only types 21 to 25 reach this branch, and initMenuTool creates ColorToolViews for
            // exactly those types, so the cast holds.
            ColorToolView colorToolView = (ColorToolView) operateToolView;
            colorToolView.setSelect(true);
            updateColorViewContentDescription(mContext);
            // The color is saved under the current pen's type with mode "common", which
            // updateColorSelect later matches in order to reselect this view.
            PenDataManager.setPenColor(mContext, BrushManager.getCurrentPen().getPenType(), colorToolView.getColor(), "common", "");
            mToolOperateCallback.onLassoColorChange("common", colorToolView.getColor());
            int currentPenType = BrushManager.getCurrentPen().getPenType();
            VCodeUtils.setRecordState(false);
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(currentPenType),
                    "1", "1", String.valueOf(colorToolView.getColor()), mContext);
        }
    }

    @Override
    public void initMenuStyle() {
        // Base styling comes first, then selection from the current pen.
        super.initMenuStyle();

        updateColorSelect();
    }

    @Override
    public void initMenuTool() {
        // Both lists are cleared so that a repeated call rebuilds the row instead of appending to
        // it; the more-color view is replaced as well.
        mToolViewList.clear();
        mColorToolViewList.clear();

        // List order is 31, then 21 to 25, then 26.
        mToolViewList.add(new SimpleToolView(mContext, 31));
        mColorToolViewList.add(new ColorToolView(mContext, 21));
        mColorToolViewList.add(new ColorToolView(mContext, 22));
        mColorToolViewList.add(new ColorToolView(mContext, 23));
        mColorToolViewList.add(new ColorToolView(mContext, 24));
        mColorToolViewList.add(new ColorToolView(mContext, 25));
        mToolViewList.addAll(mColorToolViewList);

        mMoreColorToolView = new MoreColorToolView(mContext, 26);
        mToolViewList.add(mMoreColorToolView);

        for (int i = 0; i < mToolViewList.size(); i++) {
            BaseToolView toolView = mToolViewList.get(i);
            // Each lambda captures its own loop variable, so the handler receives the view that
            // was tapped.
            toolView.setOnClickListener(v -> handleToolOperate(toolView));
        }
    }

    /**
     * 根据色值匹配当前选中颜色分类视图
     *
     * @param color 色值
     */
    public void selectMoreColor(int color) {
        mMoreColorToolView.selectColor(color);
    }

    /**
     * 显示更多颜色选择框
     */
    public void triggerColorSelectPopupWindow() {
        PopupWindowManager.getInstance().handleOperate(mMoreColorToolView);
    }

    /**
     * 更新颜色选择框
     */
    public void updateColorSelect() {
        updateColorSelect(BrushManager.getCurrentPen().getColorMode(),BrushManager.getCurrentPen().getPenColor());
        updateColorViewContentDescription(mContext);
    }

    /**
     * 更新颜色选择框
     *
     * @param colorMode 色彩模式
     * @param colorVale 色彩色值
     */
    public void updateColorSelect(String colorMode, int colorVale) {
        // Example: mode "common" with a value equal to the type-23 view's color marks only that
        // view, and a value that matches none leaves all five cleared. Modes "grid", "spectra",
        // "pickcolor" and "recent" pass the value to the more-color view. Any other mode,
        // including null, leaves everything cleared.
        resetColorSelect();
        if ("common".equals(colorMode)) {
            for (ColorToolView colorToolView : mColorToolViewList) {
                if (colorToolView.getColor() == colorVale) {
                    colorToolView.setSelect(true);
                    // The loop stops at the first match, so if two views share a color only the
                    // earlier one is selected.
                    break;
                }
            }
        } else if ("grid".equals(colorMode)
                || "spectra".equals(colorMode)
                || "pickcolor".equals(colorMode)
                || "recent".equals(colorMode)) {
            selectMoreColor(colorVale);
        }
    }
}
