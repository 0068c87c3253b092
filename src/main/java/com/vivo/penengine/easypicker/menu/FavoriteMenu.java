/*
 * Shows the saved favorite pens as a row. initFavoriteBrushList copies the stored favorites, and
 * initMenuTool builds a view of type 31 plus one FavoriteBrushToolView per copied pen; the index
 * stored on each view links it back to its pen. Clicking a favorite makes that pen current through
 * PenDataManager, asks the callback to update the favorite menu and refreshes the accessibility
 * labels. Clicking 31 or an already-selected tool returns home. The pen list and the view list are
 * walked by a shared index, so initFavoriteBrushList must run before initMenuTool and the two
 * lists must stay the same length and order.
 */
package com.vivo.penengine.easypicker.menu;

import android.content.Context;
import android.view.View;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.easypicker.helper.BrushManager;
import com.vivo.penengine.easypicker.helper.EasyPickerUtils;
import com.vivo.penengine.easypicker.toolview.BaseToolView;
import com.vivo.penengine.easypicker.toolview.FavoriteBrushToolView;
import com.vivo.penengine.easypicker.toolview.SimpleToolView;
import com.vivo.penengine.manager.PenDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹的菜单项
 */
public class FavoriteMenu extends BaseMenu {

    /**
     * Index i here matches index i in mFavoriteBrushViewList and the index set on that view.
     */
    private final List<Pen> mFavoriteBrushList = new ArrayList<>();
    private final List<FavoriteBrushToolView> mFavoriteBrushViewList = new ArrayList<>();

    public FavoriteMenu(Context context) {
        super(context);
    }

    /**
     * A selected pen is described with the selected_pen string and loses the custom click action.
     * An unselected pen is described with unselected_pen and gains a select action. Both
     * descriptions use the name derived from the pen type.
     */
    private void updateAccessibility(View view, Pen favoritePen, boolean isToolSelected) {
        String desc = AccessibilityUtil.getPenNameByPenType(mContext, favoritePen.getPenType());
        view.setContentDescription(isToolSelected ? mContext.getString(R.string.selected_pen, desc) : mContext.getString(R.string.unselected_pen, desc));
        if (!isToolSelected) {
            AccessibilityUtil.replaceClickAction(view, mContext.getString(R.string.select));
        } else {
            AccessibilityUtil.removeClickAction(view);
        }
    }

    /**
     * 设置匹配选中收藏的笔
     */
    public void checkFavoriteBrushSelect() {
        Pen selectPen = BrushManager.getCurrentPen();
        // The loop is bounded by the view list but also indexes the pen list, so it relies on the
        // two lists having the same length, as initMenuTool builds them.
        for (int i = 0; i < mFavoriteBrushViewList.size(); i++) {
            Pen favoritePen = mFavoriteBrushList.get(i);
            // Every favorite equal to the current pen is marked, so duplicate favorites can be
            // selected together.
            boolean select = Pen.isEqual(selectPen, favoritePen);

            BaseToolView toolView = mFavoriteBrushViewList.get(i);
            mFavoriteBrushViewList.get(i).setToolSelected(select);
            // The label follows the state read back from the view after it was set.
            updateAccessibility(toolView, favoritePen, mFavoriteBrushViewList.get(i).isToolSelected());
        }
    }

    /**
     * 获取收藏笔的数目
     *
     * @return 收藏笔的数目
     */
    public int getFavoriteBrushSize() {
        return mFavoriteBrushList.size();
    }

    @Override
    protected void handleToolOperate(BaseToolView operateToolView) {
        super.handleToolOperate(operateToolView);

        // A repeat tap on the selected favorite only returns home and does not apply the pen
        // again.
        if (operateToolView.getToolType() == 31 || mIsRepeatOperate) {
            mToolOperateCallback.backHome();
        } else if (operateToolView instanceof FavoriteBrushToolView){
            int operateIndex = ((FavoriteBrushToolView) operateToolView).getIndex();
            // The index set in initMenuTool picks the matching pen from the list with the same
            // order.
            Pen favoritePen = mFavoriteBrushList.get(operateIndex);

            PenDataManager.setPen(mContext, favoritePen, true);

            mToolOperateCallback.updateFavoriteMenu();

            // The labels are refreshed only while both lists still line up, because they are
            // walked by a shared index.
            if (mFavoriteBrushList.size() == mFavoriteBrushViewList.size()) {
                for (int i = 0; i < mFavoriteBrushList.size(); i++) {
                    Pen pen = mFavoriteBrushList.get(i);
                    BaseToolView toolView = mFavoriteBrushViewList.get(i);
                    updateAccessibility(toolView, pen, mFavoriteBrushViewList.get(i).isToolSelected());
                }
            }
        }
    }

    /**
     * 初始化收藏笔
     */
    public void initFavoriteBrushList() {
        // A null result returns early and leaves the previous list in place; an empty result
        // clears it.
        List<Pen> favoritePenList = PenDataManager.copyPenList(PenDataManager.getFavoritePenList(mContext));
        if (favoritePenList == null) {
            return;
        }
        mFavoriteBrushList.clear();
        for (Pen favoritePen : favoritePenList) {
            mFavoriteBrushList.add(new Pen(favoritePen));
        }
    }

    @Override
    public void initMenuStyle() {
        // Selection is matched to the current pen before the base styles run.
        checkFavoriteBrushSelect();
        super.initMenuStyle();
    }

    @Override
    public void initMenuTool() {
        mToolViewList.clear();
        mFavoriteBrushViewList.clear();

        mToolViewList.add(new SimpleToolView(mContext, 31));
        for (int i = 0; i < mFavoriteBrushList.size(); i++) {
            Pen pen = mFavoriteBrushList.get(i);

            // The view's type is derived from the pen type, so the base selection rule treats it
            // as a brush or a non-brush according to that derived value.
            FavoriteBrushToolView brushToolView = new FavoriteBrushToolView(mContext, EasyPickerUtils.transPenType2EasyToolType(pen.getPenType()));
            brushToolView.setIndex(i);
            brushToolView.setBrushStyle(pen);
            brushToolView.setPreviewStrokeView(pen);
            mFavoriteBrushViewList.add(brushToolView);
        }

        mToolViewList.addAll(mFavoriteBrushViewList);

        for (int i = 0; i < mToolViewList.size(); i++) {
            BaseToolView toolView = mToolViewList.get(i);
            toolView.setOnClickListener(v -> handleToolOperate(toolView));
        }
    }
}
