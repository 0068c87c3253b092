package com.android.notes.paintingkit.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.AppHolder;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.paintingkit.ui.easypicker.listener.MenuListener;
import com.android.notes.paintingkit.ui.easypicker.listener.PopupListener;
import com.android.notes.paintingkit.ui.easypicker.toolview.BaseToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.MoreColorToolView;
import com.android.notes.paintingkit.ui.toolbar.GridColorSelectView;
import com.android.notes.paintingkit.ui.toolbar.PenSettingProgressView;
import com.android.notes.paintingkit.utils.ActivityCleaner;
import com.android.notes.paintingkit.utils.PenTypeUtils;
import com.android.notes.paintingkit.utils.PenUtils;
import com.android.notes.utils.StatisticsUtils;
import com.vivo.penengine.common.util.BrushSizeUtil;

/**
 * The painting kit's popups and reports. Popups: a pen's settings (its size level and alpha), the
 * colour palette of the easy picker, the guide tips and the eraser's note; one of each kind shows
 * at a time. Reports: toolbar clicks, the page shown, the pen in use and the app drawn for.
 */
public class ToolbarReportManager {
    private static final ToolbarReportManager INSTANCE = new ToolbarReportManager();

    private Context context;
    private MenuListener menuListener;
    private PopupListener popupListener;
    private boolean nightMode;
    private PopupWindow penPopup;
    private PopupWindow toolPopup;
    private PopupWindow operationPopup;
    private String appPackage;

    private ToolbarReportManager() {
    }

    public static ToolbarReportManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    public void setPopupListener(PopupListener listener) {
        popupListener = listener;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    // region popups

    private PopupWindow popup(View content) {
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(nightMode ? Color.DKGRAY : Color.WHITE));
        return window;
    }

    private static void dismiss(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * The settings of the pen type under the anchor: the size level (seek bar in level steps) and,
     * for the pens with a colour, the alpha. Changes go to the pen as they are made.
     */
    public void showPenPopup(View anchor, int penType, int pageType) {
        dismissPenPopup();
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        Context ctx = anchor.getContext();
        PenData pen = PenManager.getInstance().getPenData(ctx, penType);
        if (pen == null || PenUtils.hasNoToolPanel(penType)) {
            return;
        }
        PenSettingProgressView settings = new PenSettingProgressView(ctx, null);
        settings.setPenType(penType);
        settings.setPenSizeLevel(pen.getSizeLevel(), Math.max(BrushSizeUtil.getPenSizeLevelCount(penType), 1));
        settings.setCurAlphaProgress(pen.getAlpha(), pen.getAlphaMax());
        settings.setProgressColor(PenUtils.convertColor(pen.getColor()));
        settings.setOnProgressChangedListener(new PenSettingProgressView.OnSettingChangeListener() {
            @Override
            public void onSizeChanged(int sizeLevel) {
            }

            @Override
            public void onSizeChangeFinished(int sizeLevel) {
                PenManager.getInstance().setPenSize(ctx, penType, sizeLevel);
            }

            @Override
            public void onAlphaChangeFinished(int progress, int progressPercent) {
                PenManager.getInstance().setPenAlpha(ctx, penType, progress);
            }
        });
        penPopup = popup(settings);
        penPopup.showAsDropDown(anchor);
        StatisticsUtils.reportEvent("040|119|2|7", true, "type", PenTypeUtils.getReportName(penType),
                "page_type", String.valueOf(pageType));
    }

    public void dismissPenPopup() {
        dismiss(penPopup);
        penPopup = null;
    }

    /**
     * A tool's popup in the easy picker: the palette entry opens the colour grid, whose pick goes
     * to the popup listener; a brush opens its pen's settings.
     */
    public void showToolPopup(BaseToolView tool, int pageType) {
        dismissPopup();
        if (tool == null || tool.getWindowToken() == null) {
            return;
        }
        if (tool instanceof MoreColorToolView) {
            Context ctx = tool.getContext();
            GridColorSelectView grid = new GridColorSelectView(ctx, null);
            grid.setNumColumns(12);
            grid.setOnGridColorSelectListener((color, pos) -> {
                dismissPopup();
                if (popupListener != null) {
                    popupListener.onPopupItemSelected(ctx, color, "", String.valueOf(pos));
                }
            });
            toolPopup = popup(grid);
            toolPopup.setWidth(ctx.getResources().getDisplayMetrics().widthPixels / 2);
            toolPopup.showAsDropDown(tool);
        } else {
            showPenPopup(tool, PenUtils.toolTypeToPenType(tool.getToolType()), pageType);
        }
    }

    /** Closes the easy picker's popups. */
    public void dismissPopup() {
        dismiss(toolPopup);
        toolPopup = null;
        dismissPenPopup();
    }

    private void showNote(View anchor, String text) {
        dismissOperationPopup();
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        TextView note = new TextView(anchor.getContext());
        note.setText(text);
        note.setPadding(24, 16, 24, 16);
        note.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
        operationPopup = popup(note);
        operationPopup.showAsDropDown(anchor, 0, 0, Gravity.START);
    }

    /**
     * The stylus guide under the pen's button: the lasso's tip for the lasso (8), else the pen's.
     * Showing the first guide marks it shown.
     */
    public void showGuideTip(View anchor, int penType) {
        if (anchor == null) {
            return;
        }
        Context ctx = anchor.getContext();
        showNote(anchor, ctx.getString(penType == 8 ? R.string.paintingkit_guide_lasso : R.string.paintingkit_guide_pen));
        if (penType != 8) {
            ActivityCleaner.setFirstGuideShown(ctx, true);
        }
    }

    /** Tells under the eraser that it erases tapes only. */
    public void showEraseSnackBar(Context ctx, View anchor, int pageType) {
        showNote(anchor, ctx.getString(R.string.paintingkit_erase_tape_only));
        StatisticsUtils.reportEvent("040|119|4|7", true, "page_type", String.valueOf(pageType));
    }

    public void dismissOperationPopup() {
        dismiss(operationPopup);
        operationPopup = null;
    }

    // endregion

    // region reports

    /** A click on a toolbar button; tool names the button (a tool type or an action). */
    public void reportClick(View view, int tool, int pageType) {
        StatisticsUtils.reportEvent("040|119|1|10", true,
                "type", PenTypeUtils.getReportName(tool), "page_type", String.valueOf(pageType));
    }

    public void reportPageShow(int pageType) {
        if (appPackage != null) {
            StatisticsUtils.reportEvent("040|119|0|7", true, "page_type", String.valueOf(pageType), "pkg", appPackage);
            return;
        }
        StatisticsUtils.reportEvent("040|119|0|7", true, "page_type", String.valueOf(pageType));
    }

    public void reportCurrentPen(int penType, int pageType) {
        StatisticsUtils.reportEvent("040|119|3|7", true, "type", PenTypeUtils.getReportName(penType),
                "page_type", String.valueOf(pageType));
    }

    /** The app the kit draws for; later reports of the page name it. */
    public void onAppHolderChanged(AppHolder holder, int pageType) {
        appPackage = holder == null ? null : holder.getPackageName();
        if (appPackage != null) {
            StatisticsUtils.reportEvent("040|119|5|7", true, "page_type", String.valueOf(pageType), "pkg", appPackage);
        }
    }

    // endregion

    /** Closes every popup and forgets the picker's listeners. */
    public void release() {
        dismissPopup();
        dismissOperationPopup();
        menuListener = null;
        popupListener = null;
    }
}
