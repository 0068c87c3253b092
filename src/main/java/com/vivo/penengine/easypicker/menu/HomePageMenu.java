/*
 * Builds and drives the home row of the picker: undo and redo, the eraser, pen and lasso views,
 * then a color view, a favorite view and a setting view. initMenuTool fills mToolViewList in that
 * order, with the brush views sorted so that the two recently used tools follow the first slot,
 * then wires clicks and hover callbacks and refreshes the favorite view. Clicks are routed by tool
 * type to undo, redo, the color menu, the favorite menu or a popup. A brush click switches pen,
 * reopens the brush popup on a repeat tap, or returns home while the brush-detail flag is set. The
 * other public methods keep selection, enable states, night mode, animation copies and the visible
 * brush area in step with the list.
 */
package com.vivo.penengine.easypicker.menu;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.easypicker.helper.BrushManager;
import com.vivo.penengine.easypicker.helper.EasyPickerUtils;
import com.vivo.penengine.easypicker.helper.LocationHelper;
import com.vivo.penengine.easypicker.helper.PopupWindowManager;
import com.vivo.penengine.easypicker.toolview.BaseToolView;
import com.vivo.penengine.easypicker.toolview.ColorBrushToolView;
import com.vivo.penengine.easypicker.toolview.EraserToolView;
import com.vivo.penengine.easypicker.toolview.FavoriteBrushToolView;
import com.vivo.penengine.easypicker.toolview.LassoToolView;
import com.vivo.penengine.easypicker.toolview.MoreColorToolView;
import com.vivo.penengine.easypicker.toolview.ShadowToolView;
import com.vivo.penengine.easypicker.toolview.SimpleToolView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页默认显示的菜单项
 */
public class HomePageMenu extends BaseMenu {

    /** 撤销 */
    private SimpleToolView mUndo;

    /** 重做 */
    private SimpleToolView mRedo;

    /** 颜色 */
    private MoreColorToolView mColor;

    /** 收藏 */
    private FavoriteBrushToolView mFavorite;

    /** 设置 */
    private SimpleToolView mSetting;

    /** 保存画笔详情界面的状态 */
    private boolean mShowBrushDetail = false;

    /**
     * Holds the eraser, pen and lasso views so that night mode, hover callbacks and release can
     * reach them directly. The same views also sit inside mToolViewList.
     */
    private final List<ShadowToolView> mBrushViewList = new ArrayList<>();
    /**
     * A copy of the pen last drawn on the favorite view. detectFavoriteToolView keeps showing it
     * while it is still a favorite, and it is cleared on rebuild or when no favorites remain.
     */
    private Pen mLastShowFavoritePen = null;

    public HomePageMenu(Context context) {
        super(context);
    }

    /**
     * 将画笔集合根据最近使用画笔按照规则进行排序
     *
     * @return 集合排序
     */
    private List<ShadowToolView> getSortedBrushToolViewList() {
        List<ShadowToolView> brushToolViewList = new ArrayList<>();

        // The eraser view gets type 0 or 1 according to isPointEraser(), and description type 6 or
        // 7 to match.
        EraserToolView easyEraser = new EraserToolView(mContext, BrushManager.isPointEraser() ? 0 : 1);
        brushToolViewList.add(easyEraser);
        AccessibilityUtil.setPenDescription(mContext, easyEraser, false, BrushManager.isPointEraser() ? 6 : 7);
        // Types 2 to 6 become ColorBrushToolViews styled from BrushManager.getTargetPen, and 7
        // becomes the lasso, so the list holds seven views: the eraser, 2 to 6, and the lasso.
        for (int i = 2; i < 8; i++) {
            if (i == 7) {
                LassoToolView view = new LassoToolView(mContext, 7);
                AccessibilityUtil.setPenDescription(mContext, view, false, 8);
                brushToolViewList.add(view);
            } else {
                ColorBrushToolView colorBrushToolView = new ColorBrushToolView(mContext, i);
                colorBrushToolView.setBrushStyle(BrushManager.getTargetPen(i));
                int penType=BrushManager.getTargetPen(i).getPenType();
                AccessibilityUtil.setPenDescription(mContext, colorBrushToolView, false, penType);
                brushToolViewList.add(colorBrushToolView);
            }
        }

        ShadowToolView recentToolView1 = null, recentToolView2 = null;
        // Only slots 0 and 1 of the recent array are read. Because of the else-if, a view matching
        // slot 0 is never also taken for slot 1.
        int[] recentUseBrushTool = EasyPickerUtils.getRecentUseBrushTool(mContext);
        for (ShadowToolView shadowToolView : brushToolViewList) {
            if (shadowToolView.getToolType() == recentUseBrushTool[0]) {
                recentToolView1 = shadowToolView;
            } else if (shadowToolView.getToolType() == recentUseBrushTool[1]) {
                recentToolView2 = shadowToolView;
            }
        }
        // Each view is removed before it is reinserted, so the size stays at seven. Example: with
        // [E,2,3,4,5,6,L] and recent {5,3}, the first move gives [E,5,2,3,4,6,L] and the second
        // gives [E,5,3,2,4,6,L]. If the eraser is the first recent tool, it moves off index 0.
        if (recentToolView1 != null) {
            brushToolViewList.remove(recentToolView1);
            brushToolViewList.add(1, recentToolView1);
        }
        if (recentToolView2 != null) {
            brushToolViewList.remove(recentToolView2);
            brushToolViewList.add(2, recentToolView2);
        }
        return brushToolViewList;
    }

    /**
     * 将指定笔移动到集合中布局指定位置
     *
     * @param easyPenType 笔的类型
     */
    public void bringTargetBrushToFront(int easyPenType) {
        // Eraser types are never moved.
        if (EasyPickerUtils.isEraser(easyPenType)) {
            return;
        }

        BaseToolView targetToolView = null;
        for (BaseToolView toolView : mToolViewList) {
            // The candidates are views of type 8 or below that are not favorite views; if several
            // match, the last one is used.
            if (toolView.getToolType() > 8 || toolView instanceof FavoriteBrushToolView) {
                continue;
            }
            if (toolView.getToolType() == easyPenType) {
                targetToolView = toolView;
            }
        }
        // Index 3 of mToolViewList is where initMenuTool placed the most recent brush, since undo
        // and redo occupy indexes 0 and 1. Removing first shifts later views left before the
        // insert.
        mToolViewList.remove(targetToolView);
        mToolViewList.add(3, targetToolView);
    }

    /**
     * 更新颜色选择按钮点击可用状态
     */
    public void checkMoreColorEnable() {
        mColor.checkEnable();
    }

    /**
     * 设置匹配选中的画笔显示状态
     */
    public void checkSelectBrush() {
        // Favorite views are skipped so that detectFavoriteToolView alone controls the favorite's
        // selection.
        int easyPenType = EasyPickerUtils.getCurrentBrushType();
        for (BaseToolView toolView : mToolViewList) {
            if (toolView instanceof FavoriteBrushToolView) {
                continue;
            }
            toolView.setToolSelectedIfTarget(easyPenType);
        }
    }

    /**
     * 更新撤销、重做按钮可用点击状态
     *
     * @param undoEnable 撤销是否可用
     * @param redoEnable 重做是否可用
     */
    public void checkUndoRedoEnable(boolean undoEnable, boolean redoEnable) {
        mUndo.setToolEnable(undoEnable);
        mRedo.setToolEnable(redoEnable);
    }

    /**
     * 检测收藏视图的样式展示
     */
    public void detectFavoriteToolView() {
        // Example: with favorites [A,B] and a current pen equal to B, the view shows B as
        // selected. If the current pen matches neither, the view keeps its last pen while that pen
        // is still a favorite; otherwise it shows A, unselected.
        List<Pen> favoritePenList = PenDataManager.getFavoritePenList(mContext);
        if (!favoritePenList.isEmpty()) {
            Pen selectPen = BrushManager.getCurrentPen();
            boolean isCurrentPenFavorite = false;
            Pen targetPen = null;
            for (Pen favoritePen : favoritePenList) {
                if (Pen.isEqual(selectPen, favoritePen)) {
                    isCurrentPenFavorite = true;
                    break;
                }
            }
            if (isCurrentPenFavorite) {
                targetPen = new Pen(selectPen);
            } else {
                if (mLastShowFavoritePen != null) {
                    // 上次展示的收藏笔仍在收藏中时保持原样展示
                    boolean isLastShowPenFavorite = false;
                    for (Pen favoritePen : favoritePenList) {
                        if (Pen.isEqual(mLastShowFavoritePen, favoritePen)) {
                            isLastShowPenFavorite = true;
                            break;
                        }
                    }
                    if (!isLastShowPenFavorite) {
                        targetPen = new Pen(favoritePenList.get(0));
                    }
                } else {
                    targetPen = new Pen(favoritePenList.get(0));
                }
            }
            // targetPen stays null only when the current pen is not a favorite and the last shown
            // pen still is, so the view keeps its previous drawing.
            if (targetPen != null) {
                // The type follows the pen shown, which is why handleToolOperate matches the
                // favorite by identity rather than by type.
                mFavorite.setToolType(EasyPickerUtils.transPenType2EasyToolType(targetPen.getPenType()));
                mFavorite.setBrushStyle(targetPen);
                mFavorite.setPreviewStrokeView(targetPen);
                mFavorite.setFixedViewStyle();
                mLastShowFavoritePen = new Pen(targetPen);
            }

            mFavorite.setToolSelected(isCurrentPenFavorite);
            mFavorite.detectFavoriteShow(true);
        } else {
            // Type 14 is the same type initMenuTool gives the favorite view.
            mFavorite.setToolType(14);
            mFavorite.detectFavoriteShow(false);
            mLastShowFavoritePen = null;
        }
    }

    /**
     * 生成画笔视图的复制集合，供动画使用
     */
    public List<BaseToolView> generateBrushToolCopyForAnimator(boolean lastNightMode) {
        // New views are built only for brush entries (type 8 or below and not a favorite view), in
        // mToolViewList order.
        List<BaseToolView> toolCopyList = new ArrayList<>();
        for (BaseToolView toolView : mToolViewList) {
            if (toolView.getToolType() > 8 || toolView instanceof FavoriteBrushToolView) {
                continue;
            }

            ShadowToolView shadowToolViewCopy;
            if (EasyPickerUtils.isEraser(toolView.getToolType())) {
                shadowToolViewCopy = new EraserToolView(toolView.getContext(), toolView.getToolType());
            } else if (toolView.getToolType() == 7) {
                shadowToolViewCopy = new LassoToolView(toolView.getContext(), toolView.getToolType());
            } else {
                ColorBrushToolView colorBrushToolView = new ColorBrushToolView(toolView.getContext(), toolView.getToolType());
                colorBrushToolView.setBrushStyle(BrushManager.getTargetPen(toolView.getToolType()));
                shadowToolViewCopy = colorBrushToolView;
            }
            // Each copy takes the source's selection and angle and the given lastNightMode rather
            // than the current mode. Its real offset and shadow alpha are then set equal to their
            // targets before the styles and parameters are applied.
            shadowToolViewCopy.setToolSelected(toolView.isToolSelected());
            shadowToolViewCopy.setToolRealAngle(toolView.getToolRealAngle());
            VReflectionUtils.setNightMode(shadowToolViewCopy, 0);
            shadowToolViewCopy.setNightMode(lastNightMode);
            shadowToolViewCopy.setBrushRealOffsetTop(shadowToolViewCopy.getBrushTargetOffsetTop());
            shadowToolViewCopy.setBrushRealShadowAlpha(shadowToolViewCopy.getBrushTargetShadowAlpha());
            shadowToolViewCopy.setUnFixedViewStyle();
            shadowToolViewCopy.setFixedViewStyle();
            shadowToolViewCopy.updateToolParams();
            toolCopyList.add(shadowToolViewCopy);
        }
        return toolCopyList;
    }

    /**
     * 获取颜色工具取色器的角度
     *
     * @return 角度
     */
    public float getColorToolAngle() {
        return mColor.getToolRealAngle();
    }

    @Override
    public void handleNightModeChange(boolean isNightMode) {
        // The brush views are also in mToolViewList, so the base loop sets their mode a second
        // time; the base call is still needed for the non-brush views.
        for (ShadowToolView shadowToolView : mBrushViewList) {
            shadowToolView.setNightMode(isNightMode);
        }
        super.handleNightModeChange(isNightMode);
    }

    @Override
    protected void handleToolOperate(BaseToolView operateToolView) {
        // The base call runs before the enable check, so a click on a disabled tool still updates
        // mIsRepeatOperate and selection.
        super.handleToolOperate(operateToolView);
        if (!operateToolView.isToolEnable()) {
            return;
        }
        // The favorite is matched by identity before the type switch, because
        // detectFavoriteToolView changes its type.
        if (operateToolView == mFavorite) {
            mToolOperateCallback.showFavoriteMenu();
            return;
        }
        int operateToolType = operateToolView.getToolType();
        // Types 11, 12, 13 and 15 are those that initMenuTool gives undo, redo, color and setting.
        if (operateToolType == 11) {
            mToolOperateCallback.undo();
        } else if (operateToolType == 12) {
            mToolOperateCallback.redo();
        } else if (operateToolType == 13) {
            mToolOperateCallback.showColorMenu();
        } else if (operateToolType == 15) {
            PopupWindowManager.getInstance().handleOperate(mSetting);
        } else if (isShowBrushDetail()) {
            mToolOperateCallback.backHomeAfterSelect(operateToolView.getToolType());
        } else if (mIsRepeatOperate) {
            PopupWindowManager.getInstance().handleOperate(operateToolView);
        } else {
            mToolOperateCallback.switchPen(operateToolType);
            // Types 7, 1 and 0 are the lasso and the two eraser types built in
            // getSortedBrushToolViewList.
            if(operateToolType == 7
                    ||operateToolType == 1
                    ||operateToolType == 0){
                VCodeUtils.setRecordState(false);
            }
        }
    }

    @Override
    public void initMenuStyle() {
        // Selection and color enable state are set first, and each shadow view's real offset and
        // alpha are set equal to their targets, before the base styling runs.
        checkSelectBrush();
        checkMoreColorEnable();

        for (BaseToolView baseToolView : mToolViewList) {
            if (baseToolView instanceof ShadowToolView) {
                ((ShadowToolView) baseToolView).setBrushRealOffsetTop(((ShadowToolView) baseToolView).getBrushTargetOffsetTop());
                ((ShadowToolView) baseToolView).setBrushRealShadowAlpha(((ShadowToolView) baseToolView).getBrushTargetShadowAlpha());
            }
        }
        super.initMenuStyle();
    }

    @Override
    public void initMenuTool() {
        mToolViewList.clear();
        mBrushViewList.clear();

        // The brush views are rebuilt and sorted on every call, so recent-use order is applied
        // again on each rebuild.
        mBrushViewList.addAll(getSortedBrushToolViewList());
        mUndo = new SimpleToolView(mContext, 11);
        mRedo = new SimpleToolView(mContext, 12);
        mColor = new MoreColorToolView(mContext, 13);
        mFavorite = new FavoriteBrushToolView(mContext, 14);
        mSetting = new SimpleToolView(mContext, 15);
        mFavorite.setContentDescription(mContext.getString(R.string.brush_favorites_title));
        // Order: undo, redo, seven brush views, color, favorite, setting.
        // bringTargetBrushToFront's index 3 depends on undo and redo coming first.
        mToolViewList.add(mUndo);
        mToolViewList.add(mRedo);
        mToolViewList.addAll(mBrushViewList);
        mToolViewList.add(mColor);
        mToolViewList.add(mFavorite);
        mToolViewList.add(mSetting);

        for (BaseToolView toolView : mToolViewList) {
            toolView.setOnClickListener(v -> handleToolOperate(toolView));
        }
        for (ShadowToolView shadowToolView : mBrushViewList) {
            // Hovering over a brush refreshes the parameters of every view through
            // updateMenuParams; release later removes these callbacks.
            shadowToolView.setOnBrushHoverCallback(this::updateMenuParams);
        }

        mFavorite.scaleToolSizeAsSimpleIcon();
        // Cleared so that detectFavoriteToolView picks the pen for the new favorite view instead
        // of keeping the old one.
        mLastShowFavoritePen = null;
        detectFavoriteToolView();
    }

    /**
     * 获取保存画笔详情界面的状态
     *
     * @return true - 当前页面已显示画笔详情 false - 不显示
     */
    public boolean isShowBrushDetail() {
        return mShowBrushDetail;
    }

    @Override
    public void release() {
        // Only the hover callbacks are removed; the lists and the click listeners are left as they
        // are.
        for (ShadowToolView shadowToolView : mBrushViewList) {
            shadowToolView.setOnBrushHoverCallback(null);
        }
    }

    /**
     * 设置保存画笔详情界面的状态
     *
     * @param isShowBrushDetail 是否正在显示画笔的详细面板
     */
    public void setIsShowBrushDetail(boolean isShowBrushDetail) {
        mShowBrushDetail = isShowBrushDetail;
    }

    /**
     * 显示自定义颜色选择框
     */
    public void triggerColorSelectPopupWindow() {
        PopupWindowManager.getInstance().handleOperate(mColor);
    }

    /**
     * 更新笔样式可见区域
     */
    public void updateBrushVisibleArea() {
        // Does nothing until a callback has been registered.
        if (mToolOperateCallback != null) {
            mToolOperateCallback.onBrushVisibleAreaChange(LocationHelper.getInstance().getBrushContainerPath(mToolViewList));
        }
    }
}
