/*
 * Hosts the settings panel for the current drawing tool. It keeps one lazily built style block per
 * display style and swaps them when the tool changes. setStyle turns a source and brush type into
 * a display style, detaches the previous block and attaches the cached or new one, which then
 * receives all colour, size, tape, view-style and night-mode notifications. getDynamicAreaWidth
 * reports the width the panel needs for the current style and view style. The notify* and
 * onTool*Click methods also run the click hook set by setClickRunnable.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.notes.paintingkit.ui.toolbar.dynamicarea.BaseStyleBlock;

import com.android.notes.paintingkit.utils.PenTypeUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.toolbar.dynamicarea.EraserStyleBlock;
import com.android.notes.paintingkit.ui.toolbar.dynamicarea.PenStyleBlock;
import com.android.notes.paintingkit.ui.toolbar.dynamicarea.TapeStyleBlock;
import com.android.notes.paintingkit.ui.toolbar.dynamicarea.TextBoxStyleBlock;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

import com.android.notes.paintingkit.report.ToolbarReportManager;

public class DynamicArea extends FrameLayout {
    private static final String TAG = "DynamicArea";
    /**
     * Block that receives forwarded notifications. It is only replaced by a non-null block, so
     * after switching to style 3 it still points at the block that was just detached.
     */
    private BaseStyleBlock currentStyleBlock;
    private Runnable clickRunnable;
    private int viewStyle;
    /**
     * Cache from display style to its block, built on first use; style 3 has no entry.
     */
    private Map<Integer, BaseStyleBlock> styleBlockMap;
    private int itemShowStyle;
    /**
     * Style before the latest setStyle call. It is overwritten on every accepted call, even when
     * the style does not change.
     */
    private int lastItemShowStyle;
    private boolean styleChangeable = true;
    private boolean notePreSpliteAndLandScape;
    private int pageType;

    public DynamicArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Style 3 borrows the previous style's width. After pen (0) then brush 8, style 3 returns the
     * pen width. A second setStyle with brush 8 makes lastItemShowStyle 3 as well, and the width
     * becomes 0. The recursion is at most one level deep, because it only recurses when the
     * previous style is not 3.
     */
    private float getStyleWidth(int itemShowStyle) {
        boolean isLandScape = ScreenUtils.isLandscape(mContext);
        // 无样式时沿用上一次的样式宽度
        if (itemShowStyle == 3 && lastItemShowStyle != 3) {
            return getStyleWidth(lastItemShowStyle);
        }
        if (itemShowStyle == 2) {
            return mContext.getResources().getDimension(isLandScape ? R.dimen.paintingkit_dynamic_text_box_style_width : R.dimen.paintingkit_dynamic_text_box_style_portrait_width);
        }
        if (itemShowStyle == 1) {
            return mContext.getResources().getDimension(isLandScape ? R.dimen.paintingkit_dynamic_eraser_style_width : R.dimen.paintingkit_dynamic_eraser_style_portrait_width);
        }
        if (itemShowStyle == 0 || itemShowStyle == 4) {
            return mContext.getResources().getDimension(isLandScape ? R.dimen.paintingkit_dynamic_pen_style_width : R.dimen.paintingkit_dynamic_pen_style_portrait_width);
        }
        // none
        return 0f;
    }

    /**
     * Style 3, and any value other than 0 to 4, yields null and caches nothing, so setStyle keeps
     * its current block.
     */
    private BaseStyleBlock getOrCreateStyleBlock(int itemShowStyle) {
        if (styleBlockMap == null) {
            styleBlockMap = new HashMap<>();
        }
        BaseStyleBlock result = styleBlockMap.get(itemShowStyle);
        if (result == null) {
            Context context = getContext();
            if (itemShowStyle == 0) {
                result = new PenStyleBlock(context, this);
            } else if (itemShowStyle == 1) {
                result = new EraserStyleBlock(context, this);
            } else if (itemShowStyle == 2) {
                result = new TextBoxStyleBlock(context);
            } else if (itemShowStyle == 3) {
                result = null;
            } else if (itemShowStyle == 4) {
                result = new TapeStyleBlock(context, this);
            }
            if (result != null) {
                styleBlockMap.put(itemShowStyle, result);
            }
        }
        return result;
    }

    public float getDynamicAreaWidth(Activity activity) {
        if (mContext == null || getVisibility() == View.GONE) {
            return 0;
        }
        Resources resources = mContext.getResources();
        // 图片视图样式下使用图片样式的宽度
        if (viewStyle == 2) {
            // In picture view style, the eraser width applies when the style is eraser (1), or
            // when it is none (3) right after the eraser. Every other case uses the picture width.
            return resources.getDimension(itemShowStyle != 1 && (itemShowStyle != 3 || lastItemShowStyle != 1) ? R.dimen.paintingkit_dynamic_picture_style_width : R.dimen.paintingkit_dynamic_picture_style_eraser_width);
        }
        return getStyleWidth(itemShowStyle);
    }

    public void refreshStyleBlocks() {
        if (styleBlockMap != null) {
            // Only the block for the current style is refreshed, and only if it is a pen or tape
            // block.
            BaseStyleBlock penStyleBlock = styleBlockMap.get(itemShowStyle);
            if (penStyleBlock instanceof PenStyleBlock) {
                ((PenStyleBlock) penStyleBlock).refresh();
            }
            if (penStyleBlock instanceof TapeStyleBlock) {
                ((TapeStyleBlock) penStyleBlock).refresh();
            }
        }
    }

    /**
     * Unlike onPenColorChanged, this also runs the click hook, so it suits changes the user made
     * on the panel.
     */
    public void notifyPenColorChanged(int paramType, int paramValue) {
        if (currentStyleBlock != null) {
            currentStyleBlock.onPenColorChanged(paramType, paramValue);
        }
        if (clickRunnable != null) {
            clickRunnable.run();
        }
    }

    /** The pen's colour changed elsewhere: the shown block follows, without a click. */
    public void onPenColorChanged(int penType, int color) {
        if (currentStyleBlock != null) {
            currentStyleBlock.onPenColorChanged(penType, color);
        }
    }

    public void onPenSizeLevelChanged(int penType, int level) {
        if (currentStyleBlock != null) {
            currentStyleBlock.onPenSizeLevelChanged(penType, level);
        }
    }

    public void onTapeStyleChanged(int tapeStyle) {
        if (currentStyleBlock instanceof TapeStyleBlock) {
            ((TapeStyleBlock) currentStyleBlock).onTapePatternChanged(tapeStyle);
        }
    }

    /** Shows the current tool's panel, brought up to date. */
    public void showToolPanel() {
        setVisibility(View.VISIBLE);
        refreshStyleBlocks();
    }

    public void notifyParamChanged(int paramType, int paramValue) {
        if (currentStyleBlock != null) {
            currentStyleBlock.onParamChanged(paramType, paramValue);
        }
        if (clickRunnable != null) {
            clickRunnable.run();
        }
    }

    /**
     * When a block is present it must be a TapeStyleBlock, since it is cast without a check; a
     * block of another kind would make the cast throw.
     */
    public void notifyTapeChanged(int paramValue) {
        if (currentStyleBlock != null) {
            ((TapeStyleBlock) currentStyleBlock).onTapePatternChanged(paramValue);
        }
        if (clickRunnable != null) {
            clickRunnable.run();
        }
    }

    public int getItemShowStyle() {
        return itemShowStyle;
    }

    public int getPageType() {
        return pageType;
    }

    public void setStyleChangeable(boolean styleChangeable) {
        this.styleChangeable = styleChangeable;
    }

    /**
     * Maps inputs to a display style. sourceType 1 gives text box (2). For sourceType 0, brush 8
     * gives none (3), brushes 6 and 7 give eraser (1), pen types give 0 and brush 100 gives tape
     * (4). Any other combination leaves the style unchanged. It returns whether the style differs
     * from the one before this call, or false when style changes are blocked.
     */
    public boolean setStyle(int sourceType, int brushType, int pageType, boolean isNightMode) {
        LogUtils2.logInfo(TAG, "setStyle, changeType = " + sourceType + ", penType = " + brushType + ", pageType = " + pageType);
        // 文本块风格没有收起的时候不允许设置新风格
        if (!styleChangeable) {
            LogUtils2.logInfo(TAG, "setStyle: textbox has focus, unable to set");
            return false;
        }
        boolean showChanged = false;
        this.pageType = pageType;
        lastItemShowStyle = itemShowStyle;
        if (sourceType == 1) {
            itemShowStyle = 2;
        } else if (sourceType == 0) {
            if (brushType == 8) {
                itemShowStyle = 3;
            } else if (brushType != 6 && brushType != 7) {
                if (PenData.isPenType(brushType)) {
                    itemShowStyle = 0;
                    StatisticsUtils.reportEvent("040|119|3|7", true, "type", PenTypeUtils.toReportType(PenTypeUtils.toPenCategory(brushType)), "page_type", String.valueOf(pageType));
                } else if (brushType == 100) {
                    itemShowStyle = 4;
                }
            } else {
                itemShowStyle = 1;
                StatisticsUtils.reportEvent("040|119|3|7", true, "type", "6", "page_type", String.valueOf(pageType));
            }
        }
        // The old block is detached before the new one attaches, and it is told the incoming style
        // and brush. Detach still runs when the style is unchanged, and the same block is then
        // re-attached.
        if (currentStyleBlock != null) {
            currentStyleBlock.detach(this, itemShowStyle, brushType);
        }
        BaseStyleBlock styleBlock = getOrCreateStyleBlock(itemShowStyle);
        if (styleBlock != null) {
            styleBlock.attach(this, brushType);
            currentStyleBlock = styleBlock;
            // Page type 3 always forces night styling. Page type 2 gets it only when the caller
            // reports night mode. Nothing here switches night styling off.
            if (pageType == 3) {
                styleBlock.setNightModeStyle(true);
            }
            if (isNightMode && pageType == 2) {
                styleBlock.setNightModeStyle(true);
            }
        }
        showChanged = itemShowStyle != lastItemShowStyle;
        return showChanged;
    }

    /**
     * Runs the click hook first, then reports the click with this tool's event code and the
     * current page type.
     */
    public void onToolAClick(View view) {
        if (clickRunnable != null) {
            clickRunnable.run();
        }
        ToolbarReportManager.getInstance().reportClick(view, 10002, pageType);
    }

    public void onToolBClick(View view) {
        if (clickRunnable != null) {
            clickRunnable.run();
        }
        ToolbarReportManager.getInstance().reportClick(view, 10006, pageType);
    }

    public void onToolCClick(View view) {
        if (clickRunnable != null) {
            clickRunnable.run();
        }
        ToolbarReportManager.getInstance().reportClick(view, 10007, pageType);
    }

    public void setClickRunnable(Runnable clickRunnable) {
        this.clickRunnable = clickRunnable;
    }

    public void setNightModeStyle(boolean isNightMode) {
        if (currentStyleBlock != null) {
            currentStyleBlock.setNightModeStyle(isNightMode);
        }
    }

    public void setNotePreSpliteAndLandScape(boolean value) {
        this.notePreSpliteAndLandScape = value;
    }

    /**
     * Only page type 3 changes the block's look here; other page types are just stored.
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
        if (currentStyleBlock != null) {
            if (pageType == 3) {
                currentStyleBlock.setNightModeStyle(true);
            }
        }
    }

    public void setToolsForbidden(boolean toolsForbidden) {
        // Style 3 has no block of its own, so graying is skipped. The instanceof check also rules
        // out a null block.
        if (itemShowStyle == 3) {
            return;
        }
        if (currentStyleBlock instanceof BaseStyleBlock) {
            currentStyleBlock.setGray(toolsForbidden);
        }
    }

    /**
     * The stored split-landscape flag is passed along, so setNotePreSpliteAndLandScape must be
     * called first for the block to see the new value.
     */
    public void setViewStyle(int viewStyle) {
        this.viewStyle = viewStyle;
        if (currentStyleBlock != null) {
            currentStyleBlock.onViewStyleChanged(viewStyle, notePreSpliteAndLandScape);
        }
    }
}
