/*
 * Shows a floating ring-shaped tool picker over the host activity's decor view and drives its pen
 * tools, menus and undo/redo. A stylus gesture callback toggles it: showing places the ring at the
 * newest hover or drawing point, builds the brush menu into PickerContainers and plays the show
 * animation, and hiding animates out and then removes the view. The brush, color, favorite and
 * property menus share one MenuListener, and BrushToolManager lays out each one. AnimationConfig
 * runs every menu switch, scroll snap and back-home step, and most actions are refused while one
 * is running. PenManager pen events and TuyaSettings drawing events update the brush menu while it
 * is shown.
 */
package com.android.notes.paintingkit.ui.easypicker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.android.notes.paintingkit.utils.ImageCacheHelper;
import com.android.notes.paintingkit.utils.NightModeUtils;
import com.android.notes.paintingkit.utils.PenTypeUtils;
import com.android.notes.paintingkit.utils.PenUtils;
import com.android.notes.paintingkit.utils.PictureModeUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.easypicker.toolview.BaseToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.FavoriteBrushToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.ShadowToolView;
import com.android.notes.paintingkit.utils.DensityUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.torviria.core.utils.VBlurUtils;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.listener.UndoRedoClickListener;

import java.util.ArrayList;
import java.util.List;

import com.android.notes.paintingkit.manager.PenManager;
import graffiti.TuyaSettings;

import com.android.notes.paintingkit.ui.easypicker.listener.PopupListener;

import com.android.notes.paintingkit.ui.easypicker.helper.AnimationConfig;
import com.android.notes.paintingkit.ui.easypicker.helper.BrushToolManager;
import com.android.notes.paintingkit.report.ToolbarReportManager;

import com.android.notes.paintingkit.ui.easypicker.listener.MenuListener;

import com.android.notes.paintingkit.ui.easypicker.menu.BaseMenu;
import com.android.notes.paintingkit.ui.easypicker.menu.BrushMenu;
import com.android.notes.paintingkit.ui.easypicker.menu.ColorMenu;
import com.android.notes.paintingkit.ui.easypicker.menu.FavoriteMenu;
import com.android.notes.paintingkit.ui.easypicker.menu.PropertyMenu;

public class EasyPicker extends FrameLayout {

    /**
     * 主容器，装载brushView
     */
    private PickerContainer primaryContainer;

    /**
     * 次级容器，装载shadow
     */
    private PickerContainer shadowContainer;

    /**
     * 画笔选择界面分割线View
     */
    private DividerView divider;

    /**
     * 遮罩View，处理悬停事件
     */
    private View maskView;

    /**
     * Used for resources, system services, settings and every PenManager call.
     */
    private final Context context;

    /**
     * Menu whose tools take taps and drive refresh calls. It changes only when a menu-switch
     * animation ends, or directly on show, so it still points at the old menu during a switch.
     */
    private BaseMenu currentMenu;

    private ColorMenu colorMenu;

    private PropertyMenu propertyMenu;

    private FavoriteMenu favoriteMenu;

    private BrushMenu brushMenu;

    /**
     * Rebuilt by initMenus in a fixed order: brush, color, favorite, property. Night mode updates
     * and release go through this list.
     */
    private final List<BaseMenu> menus = new ArrayList<>();

    /**
     * Fully transparent fill with a shadow layer, so drawing it paints only the shadow around the
     * background path.
     */
    private Paint shadowPaint;

    private Paint fillPaint;

    /**
     * Shared BrushToolManager singleton that holds the ring's center, angles, background and
     * visible paths for every menu.
     */
    private BrushToolManager pickerGeometry;

    /**
     * ToolbarReportManager singleton, set in initPopupWindowManager on each show. Methods that
     * dismiss popups expect it to be set already.
     */
    private ToolbarReportManager popupWindowManager;

    /**
     * Set only when null inside getCandidateBasePoint and cleared in finishScrolling, so it keeps
     * the first candidate of one shown session.
     */
    private PointF candidateBasePoint;

    /**
     * 最后一次悬停点
     */
    private Pair<Long, PointF> lastTouchPoint;

    /**
     * Reused on every onDraw; it is reset and refilled from the geometry's background path each
     * frame.
     */
    private final Path clipPath;

    /**
     * Becomes true once rotateTools accepts a drag rotation, and false again only when the
     * scroll-finish animation calls back. While it is true, stylus gestures are ignored and
     * ACTION_UP ends the scroll instead of tapping.
     */
    private boolean scrolling;

    /**
     * Whether the last ACTION_DOWN landed in the visible part of the shadow container. Only then
     * do MOVE events rotate the ring.
     */
    private boolean touchInShadow;

    private ActivityManager activityManager;

    /**
     * canUndoFlag and canRedoFlag are read instead of TuyaSettings only when useCustomUndo is
     * true.
     */
    private boolean canUndoFlag;

    private boolean canRedoFlag;

    /**
     * Last system blur setting seen; onConfigurationChanged compares against it to decide whether
     * to refresh the UI.
     */
    private int blurSwitch;

    /**
     * Ring angle from the last accepted scroll step, or from ACTION_DOWN. Each MOVE's delta is
     * measured from it.
     */
    private float lastAngle;

    /**
     * Set to -1 when no valid press is in progress; onTouchEvent then consumes the remaining
     * events of that gesture without acting on them.
     */
    private long lastTouchTime = -1;

    private float downX = -1;

    private float downY = -1;

    /**
     * Resource offsets added to the candidate base point before the picker is located.
     */
    private float offsetX;

    private float offsetY;

    private StateListener stateListener;

    /**
     * Double-click mode read from system settings and refreshed by the observer. Only 1 and 2 let
     * a double click do anything.
     */
    private int switchSetting;

    /**
     * Tool picked for double-click mode 2, refreshed by the observer. The value -1 is logged as
     * not specified and blocks that mode.
     */
    private int customSwitchTool;

    private ContentObserver settingsObserver;

    /**
     * 页面类型
     */
    private int pageType = -1;

    /**
     * The picker is enabled only while both this flag and notesEnabled are true. Both start true.
     */
    private boolean settingsEnabled = true;
    private boolean notesEnabled = true;

    /**
     * 涂鸦回调
     */
    private final TuyaSettings.TapeListener drawingListener = new TuyaSettings.TapeListener() {
        @Override
        public void onHoverMove(int x, int y) {
            lastTouchPoint = new Pair<>(System.currentTimeMillis(), new PointF(x, y));
        }

        @Override
        public void onDismissRequest() {
            // Cleared so the next show cannot reuse this hover point and falls back to the last
            // operate point or the default point.
            lastTouchPoint = null;
            detachEasyPicker(false);
        }

        @Override
        public void onTapeChanged(String pkg, int action, Object data) {
            updateUndoRedoState();
        }

        @Override
        public void onTapeDeleted(String pkg, int action, Object data) {
            updateUndoRedoState();
        }

        @Override
        public void onEraseNoneTape() {
        }

        @Override
        public void onStepChanged(StepType stepType) {
            updateUndoRedoState();
        }

        @Override
        public void onTapeShowStateChanged(TapeRedrawReason reason) {
        }
    };

    /**
     * 菜单回调
     */
    private final MenuListener menuListener = new MenuListener() {
        @Override
        public void showToolPopup(BaseToolView toolView) {
            ToolbarReportManager.getInstance().showToolPopup(toolView, pageType);
        }

        @Override
        public void showPropertyMenu() {
            showMenu(propertyMenu);
        }

        @Override
        public void backHome() {
            showMenu(brushMenu);
        }

        @Override
        public void backHomeAfterSelect(int type) {
            showBrushForTool(type);
        }

        @Override
        public void onBrushVisibleAreaChange(Path visibleArea) {
            // Clips the shadow container to the brush menu's new visible area. Without this,
            // shadow tools would draw outside it.
            if (shadowContainer != null) {
                shadowContainer.setVisiblePath(visibleArea);
                shadowContainer.updateClipRegion();
            }

            if (divider != null) {
                // 分割线角度偏移
                divider.setRotation(brushMenu.getRotationAngle() + 90.0F - 7.44F);
            }
        }

        @Override
        public void redo() {
            // With useCustomUndo the click goes to the external listener, and nothing happens if
            // that listener is null. Otherwise TuyaSettings redoes directly. The statistics event
            // is sent in both cases.
            if (useCustomUndo) {
                if (undoRedoListener != null) {
                    undoRedoListener.onRedoClick();
                }
            } else {
                TuyaSettings.getInstance().redo();
            }
            StatisticsUtils.reportEvent("040|121|1|10", true,
                    "page_type", pageType + "",
                    "btm_name", "12");

        }

        @Override
        public void showColorMenu() {
            StatisticsUtils.reportEvent("040|121|1|10", true,
                    "page_type", pageType + "",
                    "btm_name", "9");
            showMenu(colorMenu);
        }

        @Override
        public void showFavoriteMenu() {
            StatisticsUtils.reportEvent("040|121|1|10", true,
                    "page_type", pageType + "",
                    "btm_name", "10");
            showMenu(favoriteMenu);
        }

        @Override
        public void switchPen(int pen) {
            EasyPicker.this.switchPen(pen);
        }

        @Override
        public void updateFavoriteMenu() {
            favoriteMenu.updateFavorites();
            favoriteMenu.refreshTools();
        }

        @Override
        public void undo() {
            if (useCustomUndo) {
                if (undoRedoListener != null) {
                    undoRedoListener.onUndoClick();
                }
            } else {
                TuyaSettings.getInstance().undo();
            }
            StatisticsUtils.reportEvent("040|121|1|10", true,
                    "page_type", pageType + "",
                    "btm_name", "11");
        }
    };

    /**
     * Only the color menu handles popup selections. While any other menu is current, the selection
     * is dropped.
     */
    private PopupListener popupListener = new PopupListener() {
        @Override
        public void onPopupItemSelected(Context context, int flag, String title, String content) {
            if (currentMenu == colorMenu) {
                colorMenu.onPopupItemSelected(flag);
            }
        }
    };
    private boolean nightMode;
    private boolean useCustomUndo;
    private UndoRedoClickListener undoRedoListener;

    /**
     * 笔相关监听
     */
    private PenManager.PenListener penStateListener = new PenManager.PenListener() {

        @Override
        public void onPenChanged(PenData oldPen, PenData newPen) {
            // A special pen on either side of the change triggers a full relayout with the new
            // pen's state. For example, special to normal passes false.
            if (PenUtils.isSpecialPen(oldPen.getPenType()) || PenUtils.isSpecialPen(newPen.getPenType())) {
                nightModeOrPenChanged(PenUtils.isSpecialPen(newPen.getPenType()));
            }
            brushMenu.updateSelectedPen();
            brushMenu.updatePenPreview();
            brushMenu.updateFavoriteBrushes();

            // The current menu is refreshed as well, since it may not be the brush menu.
            currentMenu.refreshTools();
            currentMenu.layoutTools();
        }

        @Override
        public void onPenListChanged() {
        }

        @Override
        public void onFavoritePenRemoved(PenData pen) {
            onFavoriteBrushCountChange(false);
        }

        @Override
        public void onPenSizeChanged(int penSize) {
            if (currentMenu == propertyMenu) {
                propertyMenu.updatePenSize();
            }
            brushMenu.updatePenSize(penSize);
        }

        @Override
        public void onFavoritePenAdded(PenData pen) {
            onFavoriteBrushCountChange(true);
        }

        @Override
        public void onEraserTypeChanged(boolean eraserType) {
            // Only the first tool that is an eraser has its type swapped: 6 when PenManager
            // reports a medium eraser, otherwise 7.
            for (BaseToolView brushToolView : brushMenu.getTools()) {
                if (PenUtils.isEraser(brushToolView.getToolType())) {
                    brushToolView.setToolType(PenManager.getInstance().isMediumEraser(context) ? 6 : 7);
                    break;
                }
            }
        }

        @Override
        public void onPenColorChanged(int penColor, int penColorLevel) {
            if (currentMenu == colorMenu) {
                colorMenu.refreshSelectedColor();
            }
            brushMenu.updatePenColor(penColor, penColorLevel);
        }
    };

    private VivoStylusGestureManager.OnGestureCallback gestureCallback;

    public EasyPicker(Context context) {
        this(context, null);
    }

    public EasyPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. It inflates the layout into this view and prepares the geometry
     * and mask. Menus and paints are created later, by setEasyPickerEnabled(true).
     */
    public EasyPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forcing left-to-right keeps child placement from being mirrored under right-to-left
        // locales.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
        this.context = context;

        // 渲染视图
        LayoutInflater.from(context).inflate(R.layout.painting_kit_easy_picker_layout, this, true);
        this.clipPath = new Path();

        initViews();
    }

    /**
     * 挂载到窗口
     */
    private void attachToDecor() {
        // The guard avoids adding the view to the decor twice. A view that already has a parent
        // cannot be added again.
        if (isAttachedToWindow()) {
            LogUtils2.d("EasyPicker", "failed to attach : already show");
            return;
        }

        // Failures are only logged. The state listener is told about the show only after addView
        // succeeds.
        try {
            FrameLayout decor = PenUtils.getDecorView(context);
            if (decor == null) {
                LogUtils2.d("EasyPicker", "failed to attach : decor view is null");
                return;
            }

            decor.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            LogUtils2.d("EasyPicker", "success attach : to decor view");

            if (stateListener != null) {
                stateListener.onEasyPickerShow();
            }
        } catch (Exception e) {
            LogUtils2.d("EasyPicker", "failed to attach : " + e.getMessage());
        }
    }

    /**
     * 显示工具选择视图
     */
    private void showBrushForTool(int newType) {
        // A second back-home request during the running animation is dropped.
        if (AnimationConfig.isDetailBackHomeRunning()) {
            return;
        }

        // 取消提示信息
        popupWindowManager.dismissPopup();

        // Brushes hidden in the home layout are added to the container for the duration of the
        // animation. When it ends, onBackHomeEnd rebuilds the content from brushMenu.getTools()
        // alone, which drops them again.
        List<BaseToolView> hidenBrushes = brushMenu.getHiddenBrushes(nightMode);
        for (BaseToolView hidenBrush : hidenBrushes) {
            primaryContainer.addView(hidenBrush);
        }

        brushMenu.selectTool(newType);
        pickerGeometry.layoutMenu(brushMenu);
        brushMenu.layoutTools();
        brushMenu.updateShadowTools();

        List<BaseToolView> allBrushes = new ArrayList<>();
        allBrushes.addAll(brushMenu.getTools());
        allBrushes.addAll(hidenBrushes);
        // Selection is marked on both visible and hidden brushes so the animation shows the new
        // tool selected wherever it appears.
        for (BaseToolView allBrush : allBrushes) {
            allBrush.setToolSelectedIfTarget(newType);
        }

        pickerGeometry.updateBrushArea(false, brushMenu, brushMenu.hasFavoriteBrush());

        // 更新笔属性
        PenManager.getInstance().setPenType(context, PenUtils.toolTypeToPenType(newType));

        StatisticsUtils.reportEvent("040|121|1|10", true,
                "page_type", pageType + "",
                "btm_name", PenTypeUtils.getBtmName(newType));

        AnimationConfig.playDetailBackHomeAnimation(this, brushMenu.getTools(), hidenBrushes, () -> onBackHomeEnd());
    }

    /**
     * 注册涂鸦轨迹监听
     */
    private void registerDrawingListener() {
        TuyaSettings.getInstance().addTapeListener(drawingListener);
    }

    /**
     * canRedo and canUndo read the flags set through setCanRedo and setCanUndo while useCustomUndo
     * is true, and ask TuyaSettings otherwise.
     */
    private boolean canRedo() {
        if (useCustomUndo) {
            return canRedoFlag;
        }
        return TuyaSettings.getInstance().canRedo();
    }

    private boolean canUndo() {
        if (useCustomUndo) {
            return canUndoFlag;
        }
        return TuyaSettings.getInstance().canUndo();
    }

    private void handleTap(float x, float y) {
        // A tap must end within 150 ms of ACTION_DOWN and stay within 20 px on each axis and 20 px
        // in straight-line distance. For example, dx = 15 and dy = 15 passes the axis checks but
        // measures about 21.2 px, so it is rejected.
        if (System.currentTimeMillis() - lastTouchTime > 150) {
            return;
        }

        // 处理位移误差
        if (Math.abs(x - downX) > 20) {
            return;
        }

        if (Math.abs(y - downY) > 20) {
            return;
        }

        // 处理距离误差
        double distance = Math.sqrt(Math.pow(Math.abs(x - downX), 2) + Math.pow(Math.abs(y - downY), 2));
        if ((float) distance > 20) {
            return;
        }

        // In the brush menu, a tap inside the visible shadow region is tested only against shadow
        // tools. If none is hit, the method still returns and no ring tool is tried.
        if (currentMenu == brushMenu && shadowContainer.isPointVisible(x, y)) {
            shadowLabel:
            for (BaseToolView brush : brushMenu.getTools()) {
                if (brush instanceof ShadowToolView) {
                    if (PenUtils.isInShadowTool(x, y, pickerGeometry.getCenter(), (ShadowToolView) brush)) {
                        brush.performClick();
                        break shadowLabel;
                    }
                }
            }
            return;
        }

        toolLabel:
        for (BaseToolView toolView : currentMenu.getTools()) {
            // Tools whose type PenUtils treats as selected are skipped in the brush menu, so
            // tapping them does nothing here.
            if (currentMenu == brushMenu) {
                if (PenUtils.isSelectedType(toolView.getToolType())) {
                    continue;
                }
            }

            // A hit is any point closer to the tool's base position than half the tool width.
            // Tools are tried in list order and the first hit wins.
            if (PenUtils.distance(x, y, toolView.getToolBaseX(), toolView.getToolBaseY()) < toolView.getToolWidth() / 2.0F) {
                toolView.performClick();
                break toolLabel;
            }
        }
    }

    /**
     * 小窗口下处理触摸坐标
     * 映射到小窗口内坐标位置
     */
    private boolean adjustForFreeform(PointF xy) {
        if (!PictureModeUtils.isInFreeform(context)) {
            return false;
        }
        Pair freeFormInfo = PictureModeUtils.getFreeformInfo(context);
        if (freeFormInfo == null) {
            LogUtils2.d("EasyPicker", "failed to get freeform task info");
            return true;
        }

        Rect taskRect = (Rect) freeFormInfo.first;
        float scale = (Float) freeFormInfo.second;
        if (taskRect == null) {
            LogUtils2.d("EasyPicker", "failed to get freeform task bound");
            return true;
        }

        xy.x = (xy.x - taskRect.left) / scale;
        xy.y = (xy.y - taskRect.top) / scale;
        return true;
    }

    /**
     * Returns null unless PenUtils says task bounds are needed, or when no running task can be
     * read. Otherwise it takes the first task from getRunningTasks(1), the most recent one, and
     * looks up its bounds by task id.
     */
    private Rect getTaskBounds() {
        if (!PenUtils.needTaskBounds(context)) {
            return null;
        }

        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
        if (taskInfos == null || taskInfos.isEmpty()) {
            LogUtils2.d("EasyPicker", "failed to get task info list");
            return null;
        }

        return PenUtils.getTaskBounds(taskInfos.get(0).taskId);
    }

    /**
     * 创建遮罩View
     */
    private void ensureMaskView() {
        if (maskView == null) {
            maskView = new View(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            maskView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 确认几何坐标系
     */
    private void ensurePickerGeometry() {
        // Initialized once per EasyPicker, even though the instance is a shared singleton.
        if (pickerGeometry == null) {
            pickerGeometry = BrushToolManager.getInstance();
            pickerGeometry.init(context);
        }
    }

    /**
     * 注册数据监听
     */
    private void registerListeners() {
        PenManager.getInstance().addPenListener(penStateListener);
        initPopupWindowManager();
        initSettings();
        registerSettingsObserver();
        ImageCacheHelper.setState(2);
    }

    /**
     * 反注册数据监听
     */
    private void finishScrolling() {
        PenManager.getInstance().removePenListener(penStateListener);
        unregisterSettingsObserver();
        candidateBasePoint = null;
        ImageCacheHelper.setState(0);
    }

    /**
     * Handles a stylus double click. Mode 1 switches back to the last pen. Mode 2 switches to the
     * custom tool, toggling back to the last pen when the custom tool is already current. A custom
     * tool that has no switch type shows a popup instead. Returns true when the gesture was used,
     * even if it only falls back to the brush menu.
     */
    private boolean handleDoubleClickGesture() {
        if (!isAttachedToWindow()) {
            LogUtils2.d("EasyPicker", "double click failed : easy picker not show");
            return false;
        }
        if (switchSetting != 2 && switchSetting != 1) {
            LogUtils2.d("EasyPicker", "double click failed : switch not open - " + switchSetting);
            return false;
        }
        if (switchSetting == 2 && customSwitchTool == -1) {
            LogUtils2.d("EasyPicker", "double click failed : not specify custom switch");
            return false;
        }
        // Both pen types are mapped into switch types. A last type of -1 means no last pen is
        // recorded.
        int currentType = PenTypeUtils.toSwitchType(PenManager.getInstance().getCurrentPen(context).getPenType());
        int targetType = PenTypeUtils.toSwitchType(PenManager.getInstance().getLastPenType(context));
        LogUtils2.d("EasyPicker", "double click : " + currentType + " - " + targetType);
        if (targetType == -1) {
            if (switchSetting == 1) {
                LogUtils2.d("EasyPicker", "double click switch last failed : not specify last type");
                return false;
            }
            // In mode 2 with no last pen, the custom tool seeds the last pen type. A later double
            // click can then toggle back to it.
            targetType = PenTypeUtils.customToSwitchType(customSwitchTool);
            PenManager.getInstance().setLastPenType(context, PenTypeUtils.switchTypeToPenType(targetType));
            LogUtils2.d("EasyPicker", "double click init custom switch tool type : " + targetType);
        }
        int toolType = 7;
        // A switch to the same tool is refused, except in mode 2 when customSwitchTool is 6 or 7.
        // Those values take the popup paths below.
        if (currentType == targetType) {
            if (switchSetting == 1) {
                LogUtils2.d("EasyPicker", "double click switch last failed : same tool");
                return false;
            }
            if (customSwitchTool != 6 && customSwitchTool != 7) {
                LogUtils2.d("EasyPicker", "double click switch custom failed : same tool");
                return false;
            }
        }
        if (switchSetting == 1) {
            if (!PenTypeUtils.isBrushType(targetType)) {
                LogUtils2.d("EasyPicker", "double click switch last failed : target tool type not brush");
                return false;
            }
            LogUtils2.d("EasyPicker", "double click switch last success : " + targetType);
        } else {
            // A custom tool with no switch type, shown by -1, opens a popup instead of switching.
            // Value 6 opens the current tool's popup in the brush menu; any other value opens the
            // palette popup.
            int customType = PenTypeUtils.customToSwitchType(customSwitchTool);
            LogUtils2.d("EasyPicker", "double click switch custom target : " + customType);
            if (customType == -1) {
                int currentToolType = PenManager.getInstance().getCurrentToolType(context);
                if (customSwitchTool == 6) {
                    if (currentMenu == brushMenu) {
                        // While a detail view is open, the double click only returns home with the
                        // current tool selected.
                        if (brushMenu.isDetailShowing()) {
                            showBrushForTool(currentToolType);
                            return true;
                        }
                        popupWindowManager.dismissPopup();
                        for (BaseToolView toolView : currentMenu.getTools()) {
                            if (currentToolType == toolView.getToolType()) {
                                ToolbarReportManager.getInstance().showToolPopup(toolView, pageType);
                                return true;
                            }
                        }
                        return false;
                    }
                    showMenu(brushMenu);
                    LogUtils2.d("EasyPicker", "double click show prop but no brush show : back default");
                    return true;
                }
                if (currentMenu == brushMenu) {
                    if (brushMenu.isDetailShowing()) {
                        showBrushForTool(currentToolType);
                        return true;
                    }
                    // Only the first selected tool is checked. Its popup opens only if it is a
                    // color brush.
                    for (BaseToolView toolView : brushMenu.getTools()) {
                        if (!toolView.isToolSelected()) {
                            continue;
                        }
                        if (PenUtils.isColorBrush(toolView.getToolType())) {
                            ToolbarReportManager.getInstance().showToolPopup(brushMenu.getColorToolView(), pageType);
                            LogUtils2.d("EasyPicker", "double click show palette success : default menu");
                            return true;
                        }
                        LogUtils2.d("EasyPicker", "double click show palette failed : not color brush");
                        break;
                    }
                    return false;
                }
                if (currentMenu == colorMenu) {
                    ToolbarReportManager.getInstance().showToolPopup(colorMenu.getPaletteToolView(), pageType);
                    LogUtils2.d("EasyPicker", "double click show palette success : color menu");
                    return true;
                }
                showMenu(brushMenu);
                LogUtils2.d("EasyPicker", "double click show palette failed : no color show in menu, back default");
                return true;
            }
            // If the current pen already has the custom type, targetType keeps the last pen type.
            // For example, with custom X: current X switches to the last pen, and current Y
            // switches to X.
            if (currentType != customType) {
                targetType = customType;
            }
            LogUtils2.d("EasyPicker", "double click switch custom success : " + targetType);
        }
        LogUtils2.d("EasyPicker", "handleDoubleClickGesture: targetSwitchToolType=" + targetType);
        // toolType starts at 7. A target of 6 keeps 7 unless PenManager reports a medium eraser,
        // which gives 6. Any other target is converted through its pen type.
        if (targetType == 6) {
            if (PenManager.getInstance().isMediumEraser(context)) {
                toolType = 6;
            }
        } else {
            toolType = PenUtils.penTypeToToolType(PenTypeUtils.switchTypeToPenType(targetType));
        }
        // Pens are switched only from the brush menu. Anywhere else the picker returns to the
        // brush menu and still reports the gesture as handled.
        if (currentMenu == brushMenu) {
            if (brushMenu.isDetailShowing()) {
                showBrushForTool(toolType);
            } else {
                popupWindowManager.dismissPopup();
                switchPen(toolType);
                LogUtils2.d("EasyPicker", "double click switch success : " + toolType);
            }
        } else {
            LogUtils2.d("EasyPicker", "double click switch failed : try switch brush in error scene");
            showMenu(brushMenu);
        }
        return true;
    }

    private void onScrollEnd() {
        // Called on ACTION_UP while scrolling and on every ACTION_CANCEL, so the guard turns the
        // cancel case into a no-op when no drag started.
        if (!scrolling) {
            return;
        }
        // The geometry decides whether the drag stopped at the scrolled end. It snaps the ring
        // there and resizes the brush area. scrolling stays true until the snap animation ends.
        boolean scrollEnd = pickerGeometry.checkScrollEnd(brushMenu);
        pickerGeometry.finishScroll(brushMenu, scrollEnd);
        pickerGeometry.updateBrushArea(scrollEnd, brushMenu, brushMenu.hasFavoriteBrush());
        AnimationConfig.playScrollFinishAnimation(this, brushMenu, () -> onScrollFinishEnd(scrollEnd));
    }

    private void initViews() {
        // ViewGroups skip onDraw by default. Clearing the flag lets onDraw paint the shadowed
        // background path.
        setWillNotDraw(false);
        offsetX = context.getResources().getDimension(R.dimen.easy_picker_location_offset_x);
        offsetY = context.getResources().getDimension(R.dimen.easy_picker_location_offset_y);
        ensurePickerGeometry();
        ensureMaskView();
    }

    private void initMenus() {
        // Menus and the divider are created only once. The list is cleared and refilled, so
        // repeated enabling neither duplicates entries nor loses the fixed order.
        if (brushMenu == null) {
            brushMenu = new BrushMenu(context);
        }
        if (colorMenu == null) {
            colorMenu = new ColorMenu(context);
        }
        if (favoriteMenu == null) {
            favoriteMenu = new FavoriteMenu(context);
        }
        if (propertyMenu == null) {
            propertyMenu = new PropertyMenu(context);
        }
        menus.clear();
        menus.add(brushMenu);
        menus.add(colorMenu);
        menus.add(favoriteMenu);
        menus.add(propertyMenu);
        for (BaseMenu menu : menus) {
            menu.setMenuListener(menuListener);
        }
        if (divider == null) {
            divider = new DividerView(context);
            divider.refreshColor();
        }
        LogUtils2.d("EasyPicker", "init menu");
    }

    /**
     * Prepares a menu right before it is shown. It resets favorite state, sends statistics, and
     * for the brush menu resets divider alpha and scroll state and re-reads undo/redo. Then tools
     * are built, the geometry lays out the menu, and the menu positions its tools.
     */
    private void updateMenuInfo(BaseMenu menu) {
        if (menu instanceof FavoriteMenu) {
            favoriteMenu.resetState();
            StatisticsUtils.reportEvent("040|121|2|7", true,
                    "page_type", pageType + "",
                    "type", "10");
        }
        if (menu instanceof ColorMenu) {
            StatisticsUtils.reportEvent("040|121|2|7", true,
                    "page_type", pageType + "",
                    "type", "9");
        }
        menu.initData();
        if (menu == brushMenu) {
            setDividerAlpha(1.0F);
            brushMenu.setScrolled(false);
            brushMenu.updateUndoRedo(canUndo(), canRedo());
        }
        // Night mode is read from the context here, not from the cached nightMode field.
        menu.setNightMode(NightModeUtils.isNightMode(context));
        menu.initTools();
        pickerGeometry.layoutMenu(menu);
        menu.layoutTools();
        LogUtils2.d("EasyPicker", "menu update info : " + menu.getClass().getName());
    }

    private void initPaints() {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
        }
        // The shadow has a 22 dp blur and a 4 dp downward offset. Because its color is 0, only the
        // shadow is visible outside the fill drawn over it.
        if (shadowPaint == null) {
            shadowPaint = new Paint();
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(0);
            shadowPaint.setShadowLayer(DensityUtils.dp2px(context, 22.0F), 0.0F,
                    DensityUtils.dp2px(context, 4.0F), context.getColor(R.color.easy_picker_shadow_color));
        }
        // The background color is re-read on every call, so it follows the current configuration.
        int backgroundColor = context.getColor(R.color.easy_picker_background_color);
        fillPaint.setColor(backgroundColor);
    }

    /**
     * The shared popup manager is reinitialized with this picker's listeners on every show.
     */
    private void initPopupWindowManager() {
        popupWindowManager = ToolbarReportManager.getInstance();
        popupWindowManager.init(getContext());
        popupWindowManager.setMenuListener(menuListener);
        popupWindowManager.setPopupListener(popupListener);
        LogUtils2.d("EasyPicker", "init popup window manager");
    }

    /**
     * Takes a fresh snapshot of the double-click settings, blur setting and night mode, then
     * applies them. updateUI uses fillPaint, so initPaints must already have run.
     */
    private void initSettings() {
        switchSetting = PenUtils.getDoubleClickSwitch(context);
        customSwitchTool = PenUtils.getDoubleClickCustomTool(context);
        blurSwitch = VBlurUtils.getSystemBlurSwitchByConfig(context);
        nightMode = NightModeUtils.isNightMode(context);
        updateUI();
    }

    /**
     * Rebuilds the view tree from the brush menu's tools only, which removes the hidden brushes
     * added for the animation.
     */
    private void onBackHomeEnd() {
        brushMenu.setScrolled(false);
        setPickerToolContent(brushMenu.getTools());
    }

    private void onScrollFinishEnd(boolean scrollEnd) {
        scrolling = false;
        brushMenu.setScrolled(scrollEnd);
    }

    /**
     * onFavoriteIncreaseEnd and onFavoriteDecreaseEnd each act only when their own transition
     * happened. playFavoriteCountAnimation is handed both callbacks with their flags.
     */
    private void onFavoriteIncreaseEnd(boolean increased) {
        if (increased) {
            brushMenu.setFavoriteExpanded(true);
            setPickerToolContent(brushMenu.getTools());
        }
    }

    private void onFavoriteDecreaseEnd(boolean decreased) {
        if (decreased) {
            brushMenu.setFavoriteExpanded(false);
            setPickerToolContent(brushMenu.getTools());
        }
    }

    /**
     * A hover outside the picker area disables hover on the tools of all four menus. Returning
     * false leaves the event unconsumed.
     */
    private boolean onMaskHover(View view, MotionEvent event) {
        boolean outside = pickerGeometry.isOutside(event.getX(), event.getY());
        for (BaseToolView toolView : brushMenu.getTools()) {
            toolView.setHoverEnable(!outside);
        }
        for (BaseToolView toolView : colorMenu.getTools()) {
            toolView.setHoverEnable(!outside);
        }
        for (BaseToolView toolView : favoriteMenu.getTools()) {
            toolView.setHoverEnable(!outside);
        }
        for (BaseToolView toolView : propertyMenu.getTools()) {
            toolView.setHoverEnable(!outside);
        }
        return false;
    }

    /**
     * The only place currentMenu changes after a switch. The view tree is then reduced to the new
     * menu's tools.
     */
    private void onMenuSwitched(BaseMenu menu) {
        currentMenu = menu;
        setPickerToolContent(menu.getTools());
    }

    /**
     * Picks the point the picker is placed around: the newer of the last hover point and
     * TuyaSettings' last operate point, else whichever exists, else the canvas default. For
     * example, hover at t = 1000 and an operate point at t = 1200 selects the operate point. Equal
     * times keep the hover point, because the comparison is strict.
     */
    private PointF getCandidateBasePoint() {
        Pair<Long, PointF> hoverPoint = this.lastTouchPoint;
        PointF point;
        if (hoverPoint != null) {
            point = hoverPoint.second;
        } else {
            point = null;
        }
        Pair lastOperatePoint = TuyaSettings.getInstance().getLastOperatePoint();
        if (lastOperatePoint != null) {
            if (point == null) {
                point = (PointF) lastOperatePoint.second;
                LogUtils2.d("EasyPicker", "get candidate from last operate point");
            } else if ((Long) lastOperatePoint.first > this.lastTouchPoint.first) {
                point = (PointF) lastOperatePoint.second;
                LogUtils2.d("EasyPicker", "get candidate from more last operate point");
            } else {
                LogUtils2.d("EasyPicker", "get candidate from hover point");
            }
        }
        if (point == null) {
            point = TuyaSettings.getInstance().getDefaultPoint(context);
            LogUtils2.d("EasyPicker", "get candidate from default");
        }
        // Only the first candidate of a session is stored. The returned point is recomputed on
        // every call either way.
        if (candidateBasePoint == null) {
            candidateBasePoint = point;
            LogUtils2.d("EasyPicker", "re get candidate base point : " + candidateBasePoint);
        }
        return point;
    }

    /**
     * 收藏笔数量变化
     */
    private void onFavoriteBrushCountChange(boolean added) {
        if (currentMenu == brushMenu) {
            int count = PenManager.getInstance().getFavoriteBrushCount(context);
            // The two flags cannot both be true, because one needs count == 0 and the other needs
            // count == 1.
            boolean decreasedToZero = count == 0 && !added;
            boolean increasedToOne = count == 1 && added;
            if (decreasedToZero) {
                LogUtils2.d("EasyPicker", "onFavoriteBrushCountChange: decrease to 0");
            } else if (increasedToOne) {
                LogUtils2.d("EasyPicker", "onFavoriteBrushCountChange: increase to 1");
            }
            if (!decreasedToZero && !increasedToOne) {
                brushMenu.updateFavoriteBrushes();
            } else {
                popupWindowManager.dismissPopup();
                pickerGeometry.layoutMenu(brushMenu);
                brushMenu.layoutTools();
                brushMenu.updateShadowTools();
                pickerGeometry.updateBrushArea(false, brushMenu, increasedToOne);
                AnimationConfig.playFavoriteCountAnimation(this, brushMenu.getFavoriteBrushes(), increasedToOne,
                        () -> onFavoriteIncreaseEnd(increasedToOne), () -> onFavoriteDecreaseEnd(decreasedToZero));
            }
        }
    }

    /**
     * Relayouts the brush menu for the new special-pen state and rebuilds the view tree, without
     * animating.
     */
    private void nightModeOrPenChanged(boolean specialPen) {
        pickerGeometry.layoutMenu(brushMenu);
        brushMenu.setSpecialPenMode(specialPen);
        pickerGeometry.updateBrushArea(false, brushMenu, brushMenu.hasFavoriteBrush());
        setPickerToolContent(brushMenu.getTools());
    }

    private void detachFromDecor() {
        try {
            FrameLayout decor = PenUtils.getDecorView(context);
            if (decor == null) {
                LogUtils2.d("EasyPicker", "failed to detach : decor view is null");
                return;
            }
            // finishScrolling runs only after a successful removeView. If the decor is missing or
            // removal throws, the listeners stay registered.
            decor.removeView(this);
            LogUtils2.d("EasyPicker", "success to detach : from decor view");
            finishScrolling();
        } catch (Exception e) {
            LogUtils2.d("EasyPicker", "failed to detach : " + e.getMessage());
        }
    }

    private void registerSettingsObserver() {
        if (settingsObserver == null) {
            // Created once and reused. It runs on the main looper, and each change refreshes only
            // the setting whose URI matched.
            settingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange);
                    if (Settings.System.getUriFor("vivo_stylus_double_click_self_select").equals(uri)) {
                        switchSetting = PenUtils.getDoubleClickSwitch(context);
                    } else if (Settings.System.getUriFor("vivo_stylus_double_click_self_select_custom_tool").equals(uri)) {
                        customSwitchTool = PenUtils.getDoubleClickCustomTool(context);
                    }
                }
            };
        }
        // Both double-click keys are observed with descendant notification enabled.
        // unregisterSettingsObserver removes both registrations together.
        context.getContentResolver()
                .registerContentObserver(Settings.System.getUriFor("vivo_stylus_double_click_self_select"), true, settingsObserver);
        context.getContentResolver()
                .registerContentObserver(Settings.System.getUriFor("vivo_stylus_double_click_self_select_custom_tool"),
                        true, settingsObserver);
    }

    private void registerGestureCallback() {
        if (gestureCallback == null) {
            // Created once. Gestures are ignored while the drawing view is unfocused, while a
            // scroll is active, or during a menu-switch, scroll-finish or back-home animation.
            gestureCallback = new VivoStylusGestureManager.OnGestureCallback() {
                @Override
                public boolean onGesture(int gesture) {
                    if (!TuyaSettings.getInstance().isFocused()) {
                        LogUtils2.d("EasyPicker", "gesture ignore : vivo note not focus");
                        return false;
                    }
                    if (scrolling) {
                        LogUtils2.d("EasyPicker", "gesture ignore : mScrolling");
                        return false;
                    }
                    if (AnimationConfig.isMenuSwitching()) {
                        LogUtils2.d("EasyPicker", "gesture ignore : menu is switching");
                        return false;
                    }
                    if (AnimationConfig.isScrollFinishRunning()) {
                        LogUtils2.d("EasyPicker", "gesture ignore : scrollFinishAnimation is running");
                        return false;
                    }
                    if (AnimationConfig.isDetailBackHomeRunning()) {
                        LogUtils2.d("EasyPicker", "gesture ignore : detailBackHomeAnimation is running");
                        return false;
                    }
                    // Gesture 3 is handled as a double click.
                    if (gesture == 3) {
                        return handleDoubleClickGesture();
                    }
                    // Gesture 32, logged as a light pinch, toggles the picker. Show/hide and
                    // menu-switch animations are cancelled first. detachEasyPicker still refuses
                    // while AnimationConfig reports any animation running.
                    if (gesture == 32) {
                        LogUtils2.d("EasyPicker", "onGesture: light pinch");
                        AnimationConfig.cancelShowHideAnimation();
                        AnimationConfig.cancelMenuSwitchAnimation();
                        if (isAttachedToWindow()) {
                            detachEasyPicker(false);
                        } else {
                            // Listeners are registered on every show and removed again by
                            // finishScrolling after the detach.
                            registerListeners();
                            showEasyPickerWithDefaultMenu();
                        }
                        return true;
                    }
                    return false;
                }
            };
        }
        VivoStylusGestureManager.getInstance(context).registerGestureCallback(gestureCallback);
        LogUtils2.d("EasyPicker", "register gesture callback");
    }

    private boolean handleScroll(float x, float y) {
        // Only the brush ring scrolls.
        if (currentMenu != brushMenu) {
            return false;
        }
        float angle = pickerGeometry.getAngle(x, y);
        float delta = angle - lastAngle;
        // A 2-degree dead zone applies before scrolling starts. lastAngle is not updated inside
        // the dead zone, so small moves add up until they reach 2 degrees from the down angle.
        if (!scrolling && Math.abs(delta) < 2.0F) {
            return false;
        }
        popupWindowManager.dismissPopup();
        lastAngle = angle;
        // 跨越0度时修正角度差
        if (Math.abs(delta) > 180.0F) {
            if (delta > 0.0F) {
                delta -= 360.0F;
            } else {
                delta += 360.0F;
            }
        }
        // When rotateTools refuses the rotation, scrolling is left unchanged and the tools are not
        // laid out again.
        if (pickerGeometry.rotateTools(brushMenu.getTools(), delta)) {
            scrolling = true;
            brushMenu.layoutTools();
            brushMenu.updateShadowTools();
            return true;
        }
        return false;
    }

    private void setupMaskHover() {
        // Installed on every show, replacing the previous listener on the same mask view.
        maskView.setOnHoverListener((view, event) -> onMaskHover(view, event));
    }

    private void showEasyPickerWithDefaultMenu() {
        LogUtils2.d("EasyPicker", "showEasyPickerWithDefaultMenu: ");
        // The candidate is copied so adding the offsets does not change the stored hover point.
        PointF basePoint = new PointF(getCandidateBasePoint());
        basePoint.x += offsetX;
        basePoint.y += offsetY;
        Rect taskBounds;
        // Task bounds are used only outside freeform mode, where the point was not already mapped
        // into the window.
        if (!adjustForFreeform(basePoint)) {
            taskBounds = getTaskBounds();
        } else {
            taskBounds = null;
        }
        Rect canvasBounds = new Rect();
        TuyaSettings.getInstance().getCanvasBounds(canvasBounds);
        // The canvas bounds are shifted by the task origin so they share a coordinate space with
        // the base point before locate runs.
        if (taskBounds != null) {
            canvasBounds.left += taskBounds.left;
            canvasBounds.right += taskBounds.left;
            canvasBounds.top += taskBounds.top;
            canvasBounds.bottom += taskBounds.top;
        }
        pickerGeometry.locate(basePoint, canvasBounds);
        PointF center = pickerGeometry.getCenter();
        // The center is shifted back by the task origin because the view's pivot uses its own
        // window coordinates. The show animation scales around this pivot.
        if (taskBounds != null) {
            center.x -= (float) taskBounds.left;
            center.y -= (float) taskBounds.top;
        }
        setPivotX(center.x);
        setPivotY(center.y);
        setupMaskHover();
        // Assigns currentMenu directly, with no switch animation, then lays out the brush menu and
        // resets it.
        updateMenuInfo(currentMenu = brushMenu);
        pickerGeometry.resetMenu(brushMenu);
        setPickerToolContent(brushMenu.getTools());
        attachToDecor();
        AnimationConfig.playShowAnimation(this);
        LogUtils2.d("EasyPicker", "real show easy picker");
    }

    private void showMenu(BaseMenu menu) {
        // A switch requested while another is running is dropped.
        if (AnimationConfig.isMenuSwitching()) {
            return;
        }
        popupWindowManager.dismissPopup();
        updateMenuInfo(menu);
        // Both menus' tools stay in the tree during the animation. onMenuSwitched later reduces
        // the tree to the new menu and updates currentMenu.
        List<BaseToolView> tools = new ArrayList<>();
        tools.addAll(currentMenu.getTools());
        tools.addAll(menu.getTools());
        setPickerToolContent(tools);
        pickerGeometry.prepareMenu(menu);
        AnimationConfig.playMenuSwitchAnimation(this, currentMenu, menu, () -> onMenuSwitched(menu));
    }

    /**
     * Enabling creates paints and menus and registers the gesture and drawing listeners. Disabling
     * only unregisters them and does not hide a picker that is already shown.
     */
    private void setEasyPickerEnabled(boolean enabled) {
        LogUtils2.d("EasyPicker", "setEasyPickerEnabled = " + enabled);
        if (enabled) {
            initPaints();
            initMenus();
            registerGestureCallback();
            registerDrawingListener();
        } else {
            unregisterGestureCallback();
            unregisterDrawingListener();
        }
    }

    /**
     * Rebuilds the whole view tree from the given tools. Favorite and plain tools go into the
     * primary container, and shadow tools into the shadow container. The favorite check comes
     * first.
     */
    private void setPickerToolContent(List<BaseToolView> list) {
        // Containers and tools are detached from their old parents first, since a view that still
        // has a parent cannot be added again.
        removeAllViews();
        if (primaryContainer == null) {
            primaryContainer = new PickerContainer(context);
            primaryContainer.installHoverListener();
        }
        primaryContainer.removeAllViews();
        if (shadowContainer == null) {
            shadowContainer = new PickerContainer(context);
        }
        shadowContainer.removeAllViews();
        for (BaseToolView toolView : list) {
            if (toolView instanceof FavoriteBrushToolView) {
                primaryContainer.addView(toolView);
                continue;
            }
            if (toolView instanceof ShadowToolView) {
                shadowContainer.addView(toolView);
                continue;
            }
            primaryContainer.addView(toolView);
        }
        // The divider and shadow container are added only when shadow tools exist. They go after
        // the tools, so they draw above them.
        if (shadowContainer.getChildCount() != 0) {
            pickerGeometry.layoutDivider(divider);
            primaryContainer.addView(divider);
            primaryContainer.addView(shadowContainer);
            brushMenu.updateShadowTools();
        }
        addView(primaryContainer);
        // The mask is added last, above everything, so it gets hover events.
        addView(maskView);
        updateVisiblePath();
    }

    /**
     * Rotates the ring to the tool and animates it, then stores the matching pen type. Stores the
     * pen through PenManager, which reports the change back through penStateListener.
     */
    private void switchPen(int toolType) {
        LogUtils2.d("EasyPicker", "switch to : " + toolType);
        pickerGeometry.switchPen(brushMenu, toolType);
        AnimationConfig.playSwitchPenAnimation(brushMenu);
        PenManager.getInstance().setPenType(context, PenUtils.toolTypeToPenType(toolType));
        StatisticsUtils.reportEvent("040|121|1|10", true,
                "page_type", pageType + "",
                "btm_name", PenTypeUtils.getBtmName(toolType));
    }

    private void unregisterDrawingListener() {
        TuyaSettings.getInstance().removeTapeListener(drawingListener);
    }

    private void unregisterSettingsObserver() {
        Context ctx = context;
        // A null observer means registerSettingsObserver never ran, so there is nothing to remove.
        if (ctx != null && ctx.getContentResolver() != null && settingsObserver != null) {
            context.getContentResolver().unregisterContentObserver(settingsObserver);
        }
    }

    private void unregisterGestureCallback() {
        VivoStylusGestureManager.getInstance(context).unregisterGestureCallback(gestureCallback);
        LogUtils2.d("EasyPicker", "unregister gesture callback");
    }

    private void updateUI() {
        LogUtils2.d("EasyPicker", "updateUI, night mode : " + nightMode);
        // Pushes the cached night mode to every menu, the popup manager and the divider. The
        // background color is re-read because color resources resolve against the current
        // configuration.
        for (BaseMenu menu : menus) {
            menu.setNightMode(nightMode);
        }
        ToolbarReportManager popupManager = this.popupWindowManager;
        if (popupManager != null) {
            popupManager.setNightMode(nightMode);
        }
        DividerView dividerView = this.divider;
        if (dividerView != null) {
            dividerView.refreshColor();
        }
        int backgroundColor = context.getColor(R.color.easy_picker_background_color);
        fillPaint.setColor(backgroundColor);
        invalidate();
    }

    private void updateUndoRedoState() {
        // Skipped unless the picker is attached and the brush menu is current. updateMenuInfo
        // re-reads undo/redo whenever the brush menu is shown again.
        if (isAttachedToWindow()) {
            BrushMenu menu = brushMenu;
            if (menu != null && currentMenu == menu) {
                menu.updateUndoRedo(canUndo(), canRedo());
                brushMenu.refreshTools();
            }
        }
    }

    public void detachEasyPicker(boolean touchOutside) {
        // Refused when not shown or while any animation runs. The state listener and popup
        // dismissal happen before the hide animation, and the view is removed from the decor only
        // when it ends.
        if (!isAttachedToWindow()) {
            LogUtils2.d("EasyPicker", "detachEasyPicker: failed to detach, not show");
            return;
        }
        if (AnimationConfig.isAnimationRunning()) {
            LogUtils2.d("EasyPicker", "detachEasyPicker: failed to detach, animation running");
            return;
        }
        LogUtils2.d("EasyPicker", "detachEasyPicker, touchOutside = " + touchOutside);
        if (stateListener != null) {
            stateListener.onEasyPickerHide(touchOutside);
        }
        ToolbarReportManager popupManager = this.popupWindowManager;
        if (popupManager != null) {
            popupManager.dismissPopup();
        }
        AnimationConfig.playHideAnimation(this, () -> detachFromDecor());
    }

    public void hide() {
        detachEasyPicker(false);
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
        LogUtils2.d("EasyPicker", "register easy picker state change listener");
    }

    /**
     * When attached, cleanup goes through the animated detach, so finishScrolling runs after the
     * hide animation. Otherwise it runs at once. Menus are released and the list is emptied, so
     * initMenus must run again before the picker is reused.
     */
    public void release() {
        if (isAttachedToWindow()) {
            detachEasyPicker(false);
        } else {
            finishScrolling();
        }
        AnimationConfig.release();
        unregisterGestureCallback();
        unregisterDrawingListener();
        stateListener = null;
        for (BaseMenu menu : menus) {
            menu.release();
        }
        menus.clear();
        LogUtils2.d("EasyPicker", "finish release");
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean isNightMode = NightModeUtils.isNightMode(context);
        int systemBlurSwitch = VBlurUtils.getSystemBlurSwitchByConfig(context);
        // The UI is refreshed only when the blur setting or night mode actually changed.
        if (systemBlurSwitch != blurSwitch || nightMode != isNightMode) {
            blurSwitch = systemBlurSwitch;
            nightMode = isNightMode;
            updateUI();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shadow is drawn first and the opaque fill over it, both from the same background
        // path, so only the shadow's outer part stays visible.
        clipPath.reset();
        clipPath.addPath(pickerGeometry.getBackgroundPath());
        canvas.drawPath(clipPath, shadowPaint);
        canvas.drawPath(clipPath, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every press starts by invalidating the previous one. Fields are restored only if this
        // press is accepted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = -1;
            downY = -1;
            lastTouchTime = -1;
            // A press outside the picker hides it, re-applies the current pen to TuyaSettings and
            // returns false. Returning false on ACTION_DOWN means this view gets no more events
            // from that gesture.
            if (pickerGeometry.isOutside(event.getX(), event.getY())) {
                AnimationConfig.cancelShowHideAnimation();
                detachEasyPicker(true);
                PenData currentPen = PenManager.getInstance().getCurrentPen(context);
                TuyaSettings.getInstance().applyPen(currentPen);
                return false;
            }
            // During an animation the press is consumed but lastTouchTime stays -1, so the rest of
            // the gesture is ignored.
            if (AnimationConfig.isAnimationRunning()) {
                return true;
            }
            downX = event.getX();
            downY = event.getY();
            lastTouchTime = System.currentTimeMillis();
            lastAngle = pickerGeometry.getAngle(downX, downY);
            // Touching the shadow area cancels a running scroll snap, so a new drag can start from
            // the current position.
            touchInShadow = shadowContainer.isPointVisible(event.getX(), event.getY());
            if (touchInShadow) {
                AnimationConfig.cancelScrollFinishAnimation();
            }
            return true;
        }
        if (lastTouchTime == -1) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // MOVE rotates the ring only for presses that began in the shadow area.
            if (touchInShadow) {
                handleScroll(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // An UP ends a scroll if one started, and is otherwise tested as a tap.
            if (scrolling) {
                onScrollEnd();
            } else {
                handleTap(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            onScrollEnd();
        }
        return true;
    }

    /**
     * These flags take effect only while useCustomUndo is true. Each call refreshes the buttons if
     * the brush menu is shown.
     */
    public void setCanRedo(boolean canRedo) {
        this.canRedoFlag = canRedo;
        updateUndoRedoState();
    }

    public void setCanUndo(boolean canUndo) {
        this.canUndoFlag = canUndo;
        updateUndoRedoState();
    }

    /**
     * Requires the divider, which initMenus creates when the picker is enabled.
     */
    public void setDividerAlpha(float alpha) {
        divider.setAlpha(alpha);
    }

    /**
     * The picker is enabled only when both the notes flag and the settings flag are true. Each
     * setter re-applies the combined value.
     */
    public void setIsEasyPickerEnabledInNotes(boolean enabled) {
        this.notesEnabled = enabled;
        setEasyPickerEnabled(settingsEnabled && notesEnabled);
    }

    public void setIsEasyPickerEnabledInSettings(boolean enabled) {
        this.settingsEnabled = enabled;
        setEasyPickerEnabled(settingsEnabled && notesEnabled);
    }

    /**
     * Reaches the brush menu only if it already exists. Statistics events read the field directly.
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
        BrushMenu menu = brushMenu;
        if (menu != null) {
            menu.setPageType(pageType);
        }
    }

    /**
     * Requires primaryContainer, which setPickerToolContent creates. It clips the container to the
     * geometry's visible path and redraws.
     */
    public void updateVisiblePath() {
        primaryContainer.setVisiblePath(pickerGeometry.getVisiblePath());
        primaryContainer.updateClipRegion();
        invalidate();
    }

    /**
     * Show is reported only after the picker is added to the decor. Hide is reported before the
     * hide animation; touchOutside is true only for a press outside the picker.
     */
    public interface StateListener {
        void onEasyPickerHide(boolean touchOutside);

        void onEasyPickerShow();
    }

}
