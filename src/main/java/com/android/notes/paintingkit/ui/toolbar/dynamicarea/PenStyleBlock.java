/*
 * Builds and drives the pen part of the drawing toolbar's dynamic area: three pen-size buttons and
 * three pen-colour buttons, all routed to one click handler. onEnter loads the sizes and colours
 * for the current pen type and marks which buttons are selected; onClick and selectDefaultColorBtn
 * change the selection and save or broadcast it through PenManager; the onPen*Changed callbacks
 * clear a highlight that no longer matches the pen. updateVisibility then shows either every
 * button or only the selected ones. The two selected-index fields are the shared state: -1 means
 * nothing is highlighted, otherwise they index into the matching view list.
 */
package com.android.notes.paintingkit.ui.toolbar.dynamicarea;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.paintingkit.utils.PenTypeUtils;
import com.android.notes.paintingkit.utils.PenUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.common.entity.PenSettings;
import com.android.notes.paintingkit.ui.toolbar.DynamicArea;
import com.android.notes.paintingkit.ui.toolbar.PenColorView;
import com.android.notes.paintingkit.ui.toolbar.PenSizeView;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.utils.DensityUtils2;
import com.torviria.core.utils.VViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.android.notes.paintingkit.manager.PenManager;

public class PenStyleBlock extends BaseStyleBlock implements View.OnClickListener {

    /**
     * Raw lists holding PenSizeView and PenColorView objects in layout order. Every cast and index
     * below assumes exactly the three entries added in initViews.
     */
    private List penSizeViews;
    private List penColorViews;
    private TextView penSizeLabel;
    private TextView penColorLabel;
    /**
     * Index into penSizeViews of the highlighted size button, or -1 when none is highlighted.
     * selectedColorIndex plays the same role for penColorViews.
     */
    private int selectedSizeIndex = -1;
    private int selectedColorIndex = -1;
    private DynamicArea dynamicArea;
    /**
     * Tool id recorded in onEnter and passed to PenManager notifications. It stays -1 until the
     * block has been entered once.
     */
    private int penType = -1;

    public PenStyleBlock(Context context, DynamicArea dynamicArea) {
        super(context);
        this.dynamicArea = dynamicArea;
    }

    @Override
    protected void initViews(View view) {
        // Collects the three size views and three colour views into lists so later code can loop
        // and index over them, and registers this block as the click listener for every one of
        // them.
        penSizeLabel = findViewById(R.id.tv_dynamic_area_pen_size_label);
        penColorLabel = findViewById(R.id.tv_dynamic_area_pen_color_label);
        PenSizeView sizeView1 = findViewById(R.id.iv_dynamic_area_pen_size_1);
        PenSizeView sizeView2 = findViewById(R.id.iv_dynamic_area_pen_size_2);
        PenSizeView sizeView3 = findViewById(R.id.iv_dynamic_area_pen_size_3);
        penSizeViews = new ArrayList();
        penSizeViews.add(sizeView1);
        penSizeViews.add(sizeView2);
        penSizeViews.add(sizeView3);
        sizeView1.setOnClickListener(this);
        sizeView2.setOnClickListener(this);
        sizeView3.setOnClickListener(this);
        ViewUtils2.setNotRecyclable(sizeView1);
        ViewUtils2.setNotRecyclable(sizeView2);
        ViewUtils2.setNotRecyclable(sizeView3);
        // Each size button gets an accessibility label built from the same string resource with a
        // different fixed number argument.
        sizeView1.setContentDescription(mContext.getString(R.string.paintingkit_pdynamic_area_pen_size, 1));
        sizeView2.setContentDescription(mContext.getString(R.string.paintingkit_pdynamic_area_pen_size, 4));
        sizeView3.setContentDescription(mContext.getString(R.string.paintingkit_pdynamic_area_pen_size, 6));
        
        PenColorView penColorView1 = findViewById(R.id.iv_dynamic_area_pen_color_1);
        PenColorView penColorView2 = findViewById(R.id.iv_dynamic_area_pen_color_2);
        PenColorView penColorView3 = findViewById(R.id.iv_dynamic_area_pen_color_3);
        penColorViews = new ArrayList();
        penColorViews.add(penColorView1);
        penColorViews.add(penColorView2);
        penColorViews.add(penColorView3);
        penColorView1.setOnClickListener(this);
        penColorView2.setOnClickListener(this);
        penColorView3.setOnClickListener(this);
    }

    /**
     * Passes the night-mode flag on to every size and colour button so their own drawing follows
     * the block's theme.
     */
    @Override
    public void setNightModeStyle(boolean isNightMode) {
        super.setNightModeStyle(isNightMode);

        for (PenSizeView penSizeView : (List<PenSizeView>) penSizeViews) {
            penSizeView.setIsUseNightModeStyle(isNightMode);
        }

        for (PenColorView penColorView : (List<PenColorView>) penColorViews) {
            penColorView.setIsUseNightModeStyle(isNightMode);
        }
    }

    /**
     * Only removes a stale highlight: if the highlighted colour button's colour no longer equals
     * the pen's new colour, it is unselected and the index becomes -1. A matching colour button is
     * never selected here.
     */
    @Override
    public void onPenColorChanged(int penType, int drawColor) {
        LogUtils2.debug("PenStyleBlock", "onPenColorChanged, penType = " + penType + ", color = " + drawColor + ", selectedIndex=" + selectedColorIndex);
        super.onPenColorChanged(penType, drawColor);

        if (selectedColorIndex != -1) {
            PenColorView preColorView = (PenColorView) penColorViews.get(selectedColorIndex);
            if (!PenUtils.isSameColor(preColorView.getDrawColor(), drawColor)) {
                preColorView.setColorSelected(false);
                selectedColorIndex = -1;
            } else {
                LogUtils2.debug("PenStyleBlock", "onPenColorChanged: same color");
            }
        }
    }
    
    @Override
    public void onPenSizeLevelChanged(int penType, int size) {
        LogUtils2.debug("PenStyleBlock", "onPenSizeLevelChanged, penType = " + penType + ", size = " + size + ", selectedIndex=" + selectedSizeIndex);
        if (selectedSizeIndex != -1) {
            PenSizeView preSizeView = ((PenSizeView) penSizeViews.get(selectedSizeIndex));
            if (preSizeView.getPenSize() != size) {
                preSizeView.setSelected(false);
                selectedSizeIndex = -1;
            } else {
                LogUtils2.debug("PenStyleBlock", "onPenSizeLevelChanged: same size, return");
            }
        }
    }

    /**
     * Fills the buttons from the pen config of the entered tool and recomputes both selections
     * from scratch.
     */
    @Override
    public void onEnter(ViewGroup dynamicAreaArea, int currentToolId) {
        super.onEnter(dynamicAreaArea, currentToolId);

        DensityUtils2.adjustForStyle(this, 11);
        penType = currentToolId;

        PenData penData = PenManager.getInstance().getPenDataByType(mContext, currentToolId);
        PenSettings.PenConfig penConfig = PenManager.getInstance().getPenConfig(getContext(), currentToolId);
        LogUtils2.debug("PenStyleBlock", "enter, penType = " + currentToolId + ", config = " + penConfig);
        // With no config the method returns before the indices are reset, so the selection from
        // the previous entry is kept.
        if (penConfig == null) {
            return;
        }

        selectedSizeIndex = -1;
        selectedColorIndex = -1;

        for (int i = 0; i < penSizeViews.size(); i++) {
            PenSizeView penSizeView = ((PenSizeView) penSizeViews.get(i));
            int penSize = penConfig.getSize(i);
            penSizeView.setPenSize(penSize);

            // A size button is selected only when the config names its index and its size also
            // equals the stored pen size. For example, if the config names index 1 but the pen's
            // saved size differs from size 1, no size button is highlighted.
            boolean needSelect = penConfig.getSelectedSizeIndex() == i && penSizeView.getPenSize() == penData.getPenSize();
            penSizeView.setSelected(needSelect);
            if (needSelect) {
                selectedSizeIndex = i;
                LogUtils2.debug("PenStyleBlock", "enter: needSelect sizeview index = " + i);
            }
        }

        for (int i = 0; i < penColorViews.size(); i++) {
            PenColorView penColorView = ((PenColorView) penColorViews.get(i));
            // Config colours are forced to full opacity (alpha 255) before they are shown and
            // compared.
            int drawColor = PenUtils.withAlpha(penConfig.getColor(i), 255);

            penColorView.setDrawColor(drawColor);
            // The colour rule matches the size rule: the config's selected index must equal i, and
            // the pen's saved colour must match this button's colour.
            boolean needSelect = penConfig.getSelectedColorIndex() == i && PenUtils.isSameColor(penData.getColor(), penColorView.getDrawColor());
            penColorView.setColorSelected(needSelect);
            if (needSelect) {
                selectedColorIndex = i;
                LogUtils2.debug("PenStyleBlock", "enter: needSelect colorView index = " + i);
            }
        }
    }

    @Override
    public void onExit(ViewGroup dynamicAreaArea, int oldToolId, int newToolId) {
        super.onExit(dynamicAreaArea, oldToolId, newToolId);
    }

    /**
     * View mode 1 is treated as pen-case mode: every button is shown. In any other mode only the
     * selected buttons are shown, with the first button as a fallback.
     */
    @Override
    public void updateVisibility(int viewMode, boolean isOpenColorCaseMainUI) {
        super.updateVisibility(viewMode, isOpenColorCaseMainUI);

        boolean isPenCaseMode = viewMode == 1;
        boolean isNightMode = ScreenUtils.isNightMode(mContext);
        // The size and colour labels appear only when night mode, pen-case mode and a closed
        // colour-case main UI all hold; otherwise they are GONE.
        boolean needShowGranularity = isNightMode && isPenCaseMode;

        int granularityViewVisibility = (!isOpenColorCaseMainUI && needShowGranularity) ? View.VISIBLE:View.GONE;
        if (penSizeLabel != null) {
            penSizeLabel.setVisibility(granularityViewVisibility);
        }
        if (penColorLabel != null) {
            penColorLabel.setVisibility(granularityViewVisibility);
        }
        
        if (penColorViews != null && !penColorViews.isEmpty()) {
            View firstPenColorView = (PenColorView) penColorViews.get(0);
            if (firstPenColorView != null && firstPenColorView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) firstPenColorView.getLayoutParams());
                // The first colour button's start margin is 18dp only in pen-case mode without the
                // labels (day mode); in every other case it is 12dp. Outside pen-case mode the
                // colour loop below may override it with 10dp.
                layoutParams.setMarginStart(DensityUtils2.dp2px(!needShowGranularity && isPenCaseMode ? 18.0F : 12.0F));
                firstPenColorView.setLayoutParams(layoutParams);
            }
        }

        if (penSizeViews != null && !penSizeViews.isEmpty()) {
            boolean isGroupShow = false;
            for (int i = 0; i < penSizeViews.size(); i++) {
                PenSizeView penSizeView = (PenSizeView) penSizeViews.get(i);
                if (penSizeView != null) {
                    if (isPenCaseMode) {
                        penSizeView.setVisibility(View.VISIBLE);
                        if (i > 0) {
                            // In pen-case mode every button after the first gets the shared item
                            // spacing; the first keeps its own margin.
                            VViewUtils.setMarginStart(penSizeView, mContext.getResources().getDimensionPixelSize(
                                    R.dimen.paintingkit_dynamic_area_item_start_margin));
                        }
                    } else {
                        // Outside pen-case mode each size button's own selected state decides
                        // whether it shows. A shown one has its start margin reset to 0.
                        boolean isChoseSize = penSizeView.isPenSelected();
                        penSizeView.setVisibility(isChoseSize ? View.VISIBLE : View.GONE);
                        if (isChoseSize) {
                            VViewUtils.setMarginStart(penSizeView, DensityUtils2.dp2pxInt(0));
                            isGroupShow = true;
                        }
                    }
                }
            }
            // 兜底，没有选中的粒度时展示第一个
            if (!isPenCaseMode && !isGroupShow) {
                ((PenSizeView) penSizeViews.get(0)).setVisibility(View.VISIBLE);
            }
        }

        // Same show-all or show-selected logic for colour buttons, but a shown selected colour
        // gets a 10dp start margin.
        if (penColorViews != null && !penColorViews.isEmpty()) {
            boolean isGroupShow = false;
            for (int i = 0; i < penColorViews.size(); i++) {
                PenColorView penColorView = (PenColorView) penColorViews.get(i);
                if (penColorView != null) {
                    if (isPenCaseMode) {
                        penColorView.setVisibility(View.VISIBLE);
                        if (i > 0) {
                            VViewUtils.setMarginStart(penColorView, mContext.getResources().getDimensionPixelSize(
                                    R.dimen.paintingkit_dynamic_area_item_start_margin));
                        }
                    } else {
                        boolean isChoseColor = penColorView.isColorSelected();
                        penColorView.setVisibility(isChoseColor ? View.VISIBLE : View.GONE);
                        if (isChoseColor) {
                            VViewUtils.setMarginStart(penColorView, DensityUtils2.dp2pxInt(10));
                            isGroupShow = true;
                        }
                    }
                }
            }
            // 兜底，没有默认颜色，取第一个展示
            if (!isPenCaseMode && !isGroupShow) {
                // Fallback colour button also gets the 10dp margin, unlike the size fallback
                // above, which keeps whatever margin it had.
                View penColorView = (PenColorView) penColorViews.get(0);
                penColorView.setVisibility(View.VISIBLE);
                VViewUtils.setMarginStart(penColorView, DensityUtils2.dp2pxInt(10));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.paintingkit_dynamic_area_pen;
    }

    /**
     * Highlights the colour button, then saves the colour and notifies listeners only when it
     * differs from the current pen's colour. The save is keyed by the current pen data's type,
     * while the notification uses the penType field set in onEnter.
     */
    private void applyPenColor(PenColorView colorView, int index) {
        if (colorView == null) {
            return;
        }
        
        colorView.setColorSelected(true);

        PenManager penManager = PenManager.getInstance();
        PenData currentPenData = penManager.getCurrentPenData(mContext);
        int color = colorView.getDrawColor();

        if (currentPenData != null) {
            if (!PenUtils.isSameColor(currentPenData.getColor(), color)) {
                // 画笔颜色变化，保存颜色值
                penManager.savePenColor(mContext, currentPenData.getPenType(), color, "common", "");
                // 通知画笔颜色变化
                penManager.notifyPenColorSelected(getContext(), penType, index, color);
            }
        }
    }

    /**
     * Moves the colour selection to the first button, applies its colour, then passes the button
     * to the dynamic area's tool-A handler.
     */
    public void selectDefaultColorBtn() {
        if (dynamicArea == null) {
            return;
        }

        if (penColorViews == null || penColorViews.size() <= 0) {
            return;
        }
        
        PenColorView penColorView = (PenColorView) penColorViews.get(0);
        if (penColorView == null) {
            return;
        }

        // Math.max turns -1 into 0, so with nothing selected this unselects button 0, and
        // applyPenColor then selects it again. When the index is already 0, this block is skipped
        // and button 0 is just reapplied.
        if (selectedColorIndex != 0 && selectedColorIndex < penColorViews.size()) {
            ((PenColorView) penColorViews.get(Math.max(selectedColorIndex, 0))).setColorSelected(false);
            selectedColorIndex = 0;
        }

        applyPenColor(penColorView, selectedColorIndex);
        dynamicArea.onToolAClick(penColorView);
    }

    /**
     * A tap on a new button moves the selection and saves or broadcasts the value. A tap on the
     * already selected button is forwarded to the dynamic area instead (tool A for colours, tool B
     * for sizes). Every tap on either kind of button is then reported to statistics.
     */
    @Override
    public void onClick(View view) {
        PenManager manager = PenManager.getInstance();
        boolean bClick = false;
        int value = 0;
        int index = -1;
        if (view instanceof PenColorView) {
            bClick = true;
            PenColorView penColorView = (PenColorView) view;
            index = penColorViews.indexOf(penColorView);
            LogUtils2.debug("PenStyleBlock", "onClick: PenColorView index=" + index + ", mSelectedColorIndex=" + selectedColorIndex);
            if (selectedColorIndex != index) {
                if (selectedColorIndex != -1) {
                    ((PenColorView) penColorViews.get(selectedColorIndex)).setColorSelected(false);
                }
                selectedColorIndex = index;
                // The previous colour button was unselected just above, so at most one colour
                // button stays highlighted.
                applyPenColor(penColorView, selectedColorIndex);
            } else {
                dynamicArea.onToolAClick(penColorView);
                selectedColorIndex = index;
            }
            value = penColorView.getDrawColor();
        } else if (view instanceof PenSizeView) {
            bClick = true;
            PenSizeView penSizeView = (PenSizeView) view;
            index = penSizeViews.indexOf(penSizeView);
            LogUtils2.debug("PenStyleBlock", "onClick: PenSizeView index=" + index + ", mSelectedSizeIndex=" + selectedSizeIndex);
            if (selectedSizeIndex != index) {
                if (selectedSizeIndex != -1) {
                    ((PenSizeView) penSizeViews.get(selectedSizeIndex)).setSelected(false);
                }
                penSizeView.setSelected(true);
                selectedSizeIndex = index;

                PenData currentPenData = manager.getCurrentPenData(mContext);
                int penSize = penSizeView.getPenSize();

                if (currentPenData != null) {
                    // Saving happens only when the size really changes, but the size notification
                    // below fires for every newly selected index.
                    if (currentPenData.getPenSize() != penSize) {
                        // 画笔粒度变化，保存粒度值
                        manager.savePenSize(mContext, currentPenData.getPenType(), penSize);
                    }
                }
                // 通知画笔粒度变化
                manager.notifyPenSizeSelected(getContext(), penType, index, penSize);
            } else {
                dynamicArea.onToolBClick(penSizeView);
                selectedSizeIndex = index;
            }
            // value holds the chosen colour or pen size for the statistics report below.
            value = penSizeView.getPenSize();
        }

        if (bClick) {
            // Reports the button kind (1 for size, 2 for colour). The value is the size level that
            // PenUtils derives from the pen type for a size, or the raw colour int for a colour.
            int type = manager.getCurrentPenType(mContext);
            // 埋点按钮点击事件
            StatisticsUtils.report("040|119|3|10", true,
                    "type", PenTypeUtils.getPenTypeName(PenTypeUtils.getPenTypeCode(type)),
                    "page_type", String.valueOf(dynamicArea.getPageType()),
                    "btm_name", String.valueOf(view instanceof PenSizeView ? 1 : 2),
                    "value", String.valueOf(view instanceof PenSizeView ? PenUtils.getPenSizeLevel(type, value) : value));
        }
    }
}
