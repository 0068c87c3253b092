/*
 * Builds the tape tool's dynamic-area block: three size views and three edge-pattern views, with
 * the tape's own color left untouched. initViews fills the two lists, and every other method
 * depends on that having run first. onEnter loads sizes, patterns and the selected slot from the
 * PenManager config. updateLayout decides which views and labels show. onClick applies, saves and
 * reports the user's choice. The two selected-index fields are shared by all of these, and -1
 * means nothing is selected.
 */
package com.android.notes.paintingkit.ui.toolbar.dynamicarea;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.paintingkit.utils.PenTypeUtils;
import com.android.notes.paintingkit.utils.PenUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenSettings;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.toolbar.DynamicArea;
import com.android.notes.paintingkit.ui.toolbar.PenSizeView;
import com.android.notes.paintingkit.ui.toolbar.TapePatternView;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.utils.DensityUtils2;
import com.torviria.core.utils.VViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.android.notes.paintingkit.manager.PenManager;

/**
 * Describe: 胶带的动态区
 * 胶带本身有颜色
 * 所以只需要提供样式：即胶带边缘花纹
 */

public class TapeStyleBlock extends BaseStyleBlock implements View.OnClickListener {

    private static final String TAG = "PenStyleBlock";

    /**
     * List order gives each pattern view its slot index: 0, 1, 2. selectedPatternIndex,
     * penConfig.getPatternIndex(i) and saveTapePattern all use the same slot index.
     */
    private List<TapePatternView> tapePatternViews;
    private List<PenSizeView> penSizeViews;
    /**
     * Either -1 or a position in penSizeViews. Both onClick and onEnter set it, and
     * onPenSizeLevelChanged clears it.
     */
    private int selectedPenSizeIndex = -1;
    private int selectedPatternIndex = -1;
    /**
     * Stays -1 until onEnter sets it. onClick uses it when saving a size and for the statistics
     * type, even if the current pen data reports another type.
     */
    private int penType = -1;
    private TextView penSizeLabel;
    private TextView tapeLabel;
    /**
     * Receives clicks on an item that is already selected, and provides the page type for
     * statistics.
     */
    private DynamicArea dynamicArea;

    public TapeStyleBlock(Context context, DynamicArea dynamicArea) {
        super(context);
        this.dynamicArea = dynamicArea;
    }

    @Override
    protected void initViews(View root) {
        penSizeLabel = findViewById(R.id.tv_dynamic_area_pen_size_label);
        tapeLabel = findViewById(R.id.tv_dynamic_area_tape_label);
        PenSizeView penSizeRegular = findViewById(R.id.iv_dynamic_area_pen_size_1);
        PenSizeView penSizeMedium = findViewById(R.id.iv_dynamic_area_pen_size_2);
        PenSizeView penSizeBold = findViewById(R.id.iv_dynamic_area_pen_size_3);

        // Regular, Medium and Bold become indices 0 to 2, and these match the config slots read by
        // getPenSize(i) and written by savePenSize.
        penSizeViews = new ArrayList<>();
        penSizeViews.add(penSizeRegular);
        penSizeViews.add(penSizeMedium);
        penSizeViews.add(penSizeBold);
        penSizeRegular.setOnClickListener(this);
        penSizeMedium.setOnClickListener(this);
        penSizeBold.setOnClickListener(this);

        ViewUtils2.setupTouchEffect(penSizeRegular);
        ViewUtils2.setupTouchEffect(penSizeMedium);
        ViewUtils2.setupTouchEffect(penSizeBold);

        Context mContext = this.mContext;
        // These accessibility labels pass the fixed values 1, 5 and 9 into one format string. They
        // do not follow the sizes that onEnter later assigns from the config.
        penSizeRegular.setContentDescription(mContext.getString(R.string.paintingkit_pdynamic_area_pen_size, 1));
        penSizeMedium.setContentDescription(mContext.getString(R.string.paintingkit_pdynamic_area_pen_size, 5));
        penSizeBold.setContentDescription(mContext.getString(R.string.paintingkit_pdynamic_area_pen_size, 9));

        TapePatternView iv_dynamic_area_tape_pattern_1 = findViewById(R.id.iv_dynamic_area_tape_pattern_1);
        TapePatternView iv_dynamic_area_tape_pattern_2 = findViewById(R.id.iv_dynamic_area_tape_pattern_2);
        TapePatternView iv_dynamic_area_tape_pattern_3 = findViewById(R.id.iv_dynamic_area_tape_pattern_3);
        // Same slot ordering as the size list, and all three views share this block's click
        // listener.
        tapePatternViews = new ArrayList<>();
        tapePatternViews.add(iv_dynamic_area_tape_pattern_1);
        tapePatternViews.add(iv_dynamic_area_tape_pattern_2);
        tapePatternViews.add(iv_dynamic_area_tape_pattern_3);
        iv_dynamic_area_tape_pattern_1.setOnClickListener(this);
        iv_dynamic_area_tape_pattern_2.setOnClickListener(this);
        iv_dynamic_area_tape_pattern_3.setOnClickListener(this);
    }


    public void release() {

    }

    /**
     * 点击切换胶带花纹
     */
    private void selectTapePattern(TapePatternView view, int index) {
        if (view == null) {
            return;
        }
        view.setSelected(true);
        PenManager penManager = PenManager.getInstance();
        PenData penData = penManager.getCurrentPenData(mContext);
        int patternIndex = view.getPatternIndex();
        if (penData != null) {
            penManager.setTapePatternIndex(mContext, patternIndex);
            penManager.saveTapePattern(getContext(), index, patternIndex);
        }
    }


    @Override
    public void onPenSizeLevelChanged(int penType, int sizeLevel) {
        // Called when the size changes from outside this block. If the selected preset no longer
        // matches, it is deselected so no preset looks chosen. Example: slot 1 holds size 5 and
        // the new level is 7, so slot 1 is deselected and the index becomes -1. If the level is 5,
        // nothing changes. When nothing is selected, a matching preset is not reselected, and
        // penType is only logged.
        LogUtils2.debug(TAG, "onPenSizeLevelChanged, penType = " + penType + ", size = " + sizeLevel + ", selectedIndex=" + selectedPenSizeIndex);
        if (selectedPenSizeIndex != -1) {
            PenSizeView sizeView = penSizeViews.get(selectedPenSizeIndex);
            if (sizeView.getPenSize() != sizeLevel) {
                sizeView.setSelected(false);
                selectedPenSizeIndex = -1;
            } else {
                LogUtils2.debug(TAG, "onPenSizeLevelChanged: same size, return");
            }
        }
    }

    public void onTapePatternChanged(int index) {
        // Follows the same rule for patterns. A different pattern index clears the selected slot,
        // and a match leaves it as it is.
        LogUtils2.debug(TAG, "onTapePatternChanged, index= " + index + ", selectedIndex=" + selectedPatternIndex);
        if (selectedPatternIndex != -1) {
            TapePatternView tapePatternView = tapePatternViews.get(selectedPatternIndex);
            if (tapePatternView.getPatternIndex() != index) {
                tapePatternView.setSelected(false);
                selectedPatternIndex = -1;
            }
        } else {
            LogUtils2.debug(TAG, "onPenColorChanged: same color");
        }
    }

    @Override
    public void onEnter(ViewGroup container, int penType) {
        super.onEnter(container, penType);
        DensityUtils2.adaptView(this, 11);
        // Must be stored before any click, because onClick saves sizes and reports statistics
        // under this type.
        this.penType = penType;
        PenData penData = PenManager.getInstance().getPenData(mContext, penType);
        PenSettings.PenConfig penConfig = PenManager.getInstance().getPenConfig(getContext(), penType);
        LogUtils2.debug(TAG, "enter, penType = " + penType + ", config = " + penConfig);
        // When the config is missing, the views and both selection indices keep whatever state
        // they had before.
        if (penConfig != null) {
            // Reset here so only a match found in the loops below counts as selected.
            selectedPenSizeIndex = -1;
            selectedPatternIndex = -1;
            for (int i = 0; i < penSizeViews.size(); i++) {
                PenSizeView penSizeView = penSizeViews.get(i);
                penSizeView.setPenSize(penConfig.getPenSize(i));
                // A slot is selected only if the config marks it selected and its size equals the
                // pen's current size. Example: sizes [3,5,9], selected slot 1 and pen size 5
                // selects view 1. A pen size of 6 selects nothing.
                boolean selected = (penConfig.getSelectedSizeIndex() == i && penSizeView.getPenSize() == penData.getPenSize());
                penSizeView.setSelected(selected);
                if (selected) {
                    selectedPenSizeIndex = i;
                    LogUtils2.debug(TAG, "enter: needSelect sizeview index = " + i);
                }
            }
            for (int i = 0; i < tapePatternViews.size(); i++) {
                TapePatternView patternView = tapePatternViews.get(i);
                // A config pattern outside the range of tape patterns falls back to the slot's own
                // position. With 3 patterns, a value of -1 or 7 for slot 2 becomes 2.
                int patternIndex = penConfig.getPatternIndex(i);
                if (patternIndex < 0 || patternIndex >= PenData.getTapePatterns().size()) {
                    patternIndex = i;
                }
                patternView.setCurPatternIndex(patternIndex);
                // Uses the same rule as sizes: the config's selected slot and the pen's current
                // pattern must agree.
                boolean selected = (penConfig.getSelectedPatternIndex() == i && patternView.getPatternIndex() == penData.getPatternIndex());
                patternView.setSelected(selected);
                if (selected) {
                    selectedPatternIndex = i;
                    LogUtils2.debug(TAG, "enter: needSelect patternView index = " + i);
                }
            }
        }
    }

    @Override
    public void updateLayout(int penType, boolean isChangeBoldRec) {
        super.updateLayout(penType, isChangeBoldRec);
        // Pen type 1 counts as tips style. The labels show only with tips style on a wide screen,
        // and isChangeBoldRec hides them in every case.
        boolean isTipsStyle = penType == 1;
        boolean isWideScreen = ScreenUtils.isWideScreen(mContext);
        boolean showPenSizeLabel = isTipsStyle && isWideScreen;
        int textVisibility = isChangeBoldRec || !showPenSizeLabel ? View.GONE : View.VISIBLE;
        if (penSizeLabel != null) {
            penSizeLabel.setVisibility(textVisibility);
        }
        if (tapeLabel != null) {
            tapeLabel.setVisibility(textVisibility);
        }

        if (tapePatternViews != null && !tapePatternViews.isEmpty()) {
            TapePatternView patternView = tapePatternViews.get(0);
            if (patternView != null && patternView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams viewLayoutParams = (ViewGroup.MarginLayoutParams) patternView.getLayoutParams();
                // The first pattern gets an 18dp start margin in tips style on a narrow screen,
                // where the labels are hidden. Every other case uses 12dp.
                float marinstart = (!showPenSizeLabel && isTipsStyle) ? 18.0F : 12.0F;
                viewLayoutParams.setMarginStart(DensityUtils2.dpToPx(marinstart));
                patternView.setLayoutParams(viewLayoutParams);
            }
        }
        // TipStyle显示全部的笔尖，否则默认只显示选择的
        if (penSizeViews != null && !penSizeViews.isEmpty()) {
            // Records whether any selected size view was shown, so that the fallback below can
            // keep the row from being empty.
            boolean hasSelected = false;
            for (int i = 0; i < penSizeViews.size(); i++) {
                PenSizeView sizeView = penSizeViews.get(i);
                if (sizeView != null) {
                    // showPenSizeLabel already implies isTipsStyle, so this test reduces to tips
                    // style. Every view is shown, and views after the first get the standard item
                    // margin.
                    if (showPenSizeLabel || isTipsStyle) {
                        sizeView.setVisibility(View.VISIBLE);
                        if (i > 0) {
                            VViewUtils.setMarginStart(sizeView, mContext.getResources().getDimensionPixelSize(R.dimen.paintingkit_dynamic_area_item_start_margin));
                        }

                    } else {
                        // Outside tips style, only views that report isPenSelected stay visible,
                        // with no start margin.
                        boolean showView = sizeView.isPenSelected();
                        sizeView.setVisibility(showView ? View.VISIBLE : View.GONE);
                        if (showView) {
                            VViewUtils.setMarginStart(sizeView, DensityUtils2.dpToPxInt(0));
                            hasSelected = true;
                        }
                    }
                }
            }
            // In practice this means not tips style with nothing selected. The first size view is
            // shown, and its margin is left as it was.
            if (!showPenSizeLabel && !isTipsStyle && !hasSelected) {
                PenSizeView regularLine = penSizeViews.get(0);
                regularLine.setVisibility(View.VISIBLE);
            }
        }
        if (tapePatternViews != null && !tapePatternViews.isEmpty()) {
            // Handles patterns the same way as sizes, except that visible patterns in this mode
            // get a 10dp start margin.
            boolean hasSelected = false;
            for (int i = 0; i < tapePatternViews.size(); i++) {
                TapePatternView tapePatternView = tapePatternViews.get(i);
                if (tapePatternView != null) {
                    if (showPenSizeLabel || isTipsStyle) {
                        tapePatternView.setVisibility(View.VISIBLE);
                        if (i > 0) {
                            VViewUtils.setMarginStart(tapePatternView, mContext.getResources().getDimensionPixelSize(R.dimen.paintingkit_dynamic_area_item_start_margin));
                        }

                    } else {
                        boolean showView = tapePatternView.isPenSelected();
                        tapePatternView.setVisibility(showView ? View.VISIBLE : View.GONE);
                        if (showView) {
                            VViewUtils.setMarginStart(tapePatternView, DensityUtils2.dpToPxInt(10));
                            hasSelected = true;
                        }
                    }
                }
            }
            // Patterns use the same fallback as sizes, but this also sets the first pattern's 10dp
            // margin.
            if (!showPenSizeLabel && !isTipsStyle && !hasSelected) {
                TapePatternView patternView = tapePatternViews.get(0);
                patternView.setVisibility(View.VISIBLE);
                VViewUtils.setMarginStart(patternView, DensityUtils2.dpToPxInt(10));
            }
        }
    }

    @Override
    public void onExit(ViewGroup container, int penType, int currentPenType) {
        // Only delegates to the base class; this block keeps its selection state after exit.
        super.onExit(container, penType, currentPenType);
    }

    @Override
    public int getLayoutId() {
        // This layout must provide every id that initViews looks up.
        return R.layout.paintingkit_dynamic_area_tape;
    }

    @Override
    public void onClick(View view) {
        // value holds the number reported to statistics: the 1-based pattern for pattern clicks,
        // or the raw size for size clicks.
        int index, value = 0;
        boolean needStatistic = false;
        PenManager penManager = PenManager.getInstance();
        boolean isSelectPatternView = view instanceof TapePatternView;
        if (isSelectPatternView) {
            TapePatternView patternView = (TapePatternView) view;
            // index is the view's position in its list, and that is also its config slot.
            index = tapePatternViews.indexOf(patternView);
            LogUtils2.debug(TAG, "onClick: TapePatternView index=" + index + ", mSelectedColorIndex=" + selectedPatternIndex);
            // Clicking a different pattern deselects the old one, if any, and applies the new one.
            // Clicking the selected pattern again goes to dynamicArea.onToolCClick and saves
            // nothing.
            if (selectedPatternIndex != index) {
                if (selectedPatternIndex != -1) {
                    tapePatternViews.get(selectedPatternIndex).setSelected(false);
                }
                selectTapePattern(patternView, index);
            } else {
                dynamicArea.onToolCClick(patternView);
            }
            // Set after both branches, because selectTapePattern does not record the selection
            // itself.
            selectedPatternIndex = index;
            // Reported as a 1-based value, so pattern index 0 is reported as 1.
            value = (patternView.getPatternIndex() + 1);
            needStatistic = true;
        } else if (view instanceof PenSizeView) {
            PenSizeView sizeView = (PenSizeView) view;
            index = penSizeViews.indexOf(sizeView);
            LogUtils2.debug(TAG, "onClick: PenSizeView index=" + index + ", mSelectedSizeIndex=" + selectedPenSizeIndex);
            // A new slot applies its size to the current pen only when the size differs. The slot
            // is saved under this block's penType in every case, even without pen data.
            if (selectedPenSizeIndex != index) {
                if (selectedPenSizeIndex != -1) {
                    penSizeViews.get(selectedPenSizeIndex).setSelected(false);
                }
                sizeView.setSelected(true);
                selectedPenSizeIndex = index;
                PenData penData = penManager.getCurrentPenData(mContext);
                int sizeLevel = sizeView.getPenSize();
                if (penData != null && penData.getPenSize() != sizeLevel) {
                    penManager.setPenSize(mContext, penData.getPenType(), sizeLevel);
                }
                penManager.savePenSize(getContext(), penType, index, sizeLevel);
            } else {
                // A repeated click on the selected size goes to dynamicArea.onToolBClick instead.
                dynamicArea.onToolBClick(sizeView);
                selectedPenSizeIndex = index;
            }
            value = sizeView.getPenSize();
            needStatistic = true;
        }
        // Sent only for clicks on a size or pattern view. btm_name is 1 for size and 3 for
        // pattern. For a size click, the raw size is turned into a level for this penType before
        // it is reported.
        if (needStatistic) {
            boolean isSelectPenSize = view instanceof PenSizeView;
            StatisticsUtils.reportEvent("040|119|3|10", true, "type", PenTypeUtils.getTypeName(PenTypeUtils.toToolType(penType)), "page_type", String.valueOf(dynamicArea.getPageType()), "btm_name", String.valueOf((isSelectPenSize ? 1 : 3)), "value", String.valueOf(isSelectPenSize ? PenUtils.getSizeLevel(penType, value) : value));
        }
    }

    @Override
    public void setNightModeStyle(boolean isNightMode) {
        super.setNightModeStyle(isNightMode);
        // Walks both lists, so initViews must already have filled them.
        for (PenSizeView penSizeView : penSizeViews) {
            penSizeView.setIsUseNightModeStyle(isNightMode);
        }

        for (TapePatternView tapePatternView : tapePatternViews) {
            tapePatternView.setIsUseNightModeStyle(isNightMode);
        }
    }
}
