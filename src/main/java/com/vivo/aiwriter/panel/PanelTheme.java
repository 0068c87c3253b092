/*
 * Holds the pixel sizes and color resource ids that a panel is styled with, and is built only
 * through Builder. Each size setter converts its value from the given TypedValue unit to pixels at
 * once, and build() copies the fields into a new theme, replacing each field still at 0 with a
 * default. Size defaults are in dp and depend on a screen class read when the Builder is created;
 * color defaults are the three resource constants. Because 0 means unset, a size or color of 0
 * cannot be requested, except for the two output-view heights, which have no default and stay 0.
 */
package com.vivo.aiwriter.panel;

import android.content.Context;
import android.util.TypedValue;

import com.vivo.aiwriter.R;

import util.DensityUtils;
import utils.DeviceUtil2;

/** @noinspection FieldCanBeLocal*/
public final class PanelTheme {

    /**
     * Fallback resource ids used by build() when the matching color field is 0.
     */
    public static final int DEFAULT_OUTPUT_BORDER_COLOR_ID = R.color.ai_panel_out_background;
    public static final int DEFAULT_STOP_BTN_TEXT_COLOR_ID = R.color.ai_button_text_color;
    public static final int DEFAULT_STOP_BTN_BG_COLOR_ID = R.color.ai_button_bg_color;

    /**
     * Every size field holds pixels, already converted by Builder.
     */
    public int inputBoxMaxHeight;
    public int inputBoxTextSize;
    public int maxHeightInCmd;
    public int minHeightInCmd;
    public int maxHeightInGenerating;
    public int minHeightInGenerating;
    public int maxHeightInOutputView;
    public int minHeightInOutputView;
    public int firstShowWantHeight;
    /**
     * These three fields hold color resource ids, not color values.
     */
    public int outputTextViewBorderColorId;
    public int stopGeneratingBtnTextColorId;
    public int stopGeneratingBtnBgColorId;
    public int maxWidthInPanel;

    /**
     * Private, so themes come only from build().
     */
    private PanelTheme() {
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public String toString() {
        // Lists nine of the thirteen fields; minHeightInCmd, both output-view heights and
        // maxWidthInPanel are left out.
        return "PanelTheme{" +
                "inputBoxMaxHeight=" + inputBoxMaxHeight +
                ", inputBoxTextSize=" + inputBoxTextSize +
                ", maxHeightInCmd=" + maxHeightInCmd +
                ", maxHeightInGenerating=" + maxHeightInGenerating +
                ", minHeightInGenerating=" + minHeightInGenerating +
                ", firstShowWantHeight=" + firstShowWantHeight +
                ", outputTextViewBorderColorId=" + outputTextViewBorderColorId +
                ", stopGeneratingBtnTextColorId=" + stopGeneratingBtnTextColorId +
                ", stopGeneratingBtnBgColorId=" + stopGeneratingBtnBgColorId +
                '}';
    }

    /**
     * Collects optional values; build() fills any field left at 0.
     */
    public static class Builder {
        public int inputBoxMaxHeight;
        public int inputBoxTextSize;
        public int maxHeightInCmd;
        public int minHeightInCmd;
        public int maxHeightInGenerating;
        public int minHeightInGenerating;
        public int maxHeightInOutputView;
        public int minHeightInOutputView;
        public int firstShowWantHeight;
        public int outputTextViewBorderColorId;
        public int stopGeneratingBtnTextColorId;
        public int stopGeneratingBtnBgColorId;
        public int maxWidthInPanel;
        /**
         * Used by every size setter and by build() for unit conversion.
         */
        public Context context;

        /**
         * Screen-class defaults in dp, fixed in the constructor.
         */
        private final int maxHeightInGeneratingInDeviceType;
        private final int minHeightInGeneratingInDeviceType;
        private final int maxHeightInCmdInDeviceType;

        public Builder(Context context) {
            this.context = context;
            // Example: on a medium screen with nothing set, build() gives maxHeightInGenerating
            // 476 dp, minHeightInGenerating 290 dp and maxHeightInCmd 290 dp, each converted to
            // pixels. A screen that is neither large nor medium gets 514, 340 and 340.
            if (DeviceUtil2.isLargeScreen()) {
                // 输出默认值
                maxHeightInGeneratingInDeviceType = 460;
                minHeightInGeneratingInDeviceType = 340;
                // 输入信号框默认值
                maxHeightInCmdInDeviceType = 340;
            } else if (DeviceUtil2.isMediumScreen()) {
                // 输出默认值
                maxHeightInGeneratingInDeviceType = 476;
                minHeightInGeneratingInDeviceType = 290;
                // 输入信号框默认值
                maxHeightInCmdInDeviceType = 290;
            } else {
                // 输出
                maxHeightInGeneratingInDeviceType = 514;
                minHeightInGeneratingInDeviceType = 340;
                // 输入信号框
                maxHeightInCmdInDeviceType = 340;
            }
        }

        /**
         * Each call creates a new theme, so calling build() again after more setters gives a
         * second theme and leaves the first unchanged.
         */
        public PanelTheme build() {
            final PanelTheme theme = new PanelTheme();
            theme.inputBoxTextSize = inputBoxTextSize == 0 ? DensityUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 14) : inputBoxTextSize;
            theme.inputBoxMaxHeight = inputBoxMaxHeight == 0 ? DensityUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 58) : inputBoxMaxHeight;
            theme.maxHeightInCmd = maxHeightInCmd == 0 ? DensityUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, maxHeightInCmdInDeviceType) : maxHeightInCmd;
            // minHeightInCmd and firstShowWantHeight fall back to the same screen-class value as
            // maxHeightInCmd.
            theme.minHeightInCmd = minHeightInCmd == 0 ? DensityUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, maxHeightInCmdInDeviceType) : minHeightInCmd;
            theme.maxHeightInGenerating = maxHeightInGenerating == 0 ? DensityUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, maxHeightInGeneratingInDeviceType) : maxHeightInGenerating;
            theme.minHeightInGenerating = minHeightInGenerating == 0 ? DensityUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, minHeightInGeneratingInDeviceType) : minHeightInGenerating;
            // The output-view heights are copied as they are, so an unset one stays 0.
            theme.maxHeightInOutputView = maxHeightInOutputView;
            theme.minHeightInOutputView = minHeightInOutputView;
            theme.firstShowWantHeight = firstShowWantHeight == 0 ? DensityUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, maxHeightInCmdInDeviceType) : firstShowWantHeight;
            theme.outputTextViewBorderColorId = outputTextViewBorderColorId == 0 ? DEFAULT_OUTPUT_BORDER_COLOR_ID : outputTextViewBorderColorId;
            theme.stopGeneratingBtnTextColorId = stopGeneratingBtnTextColorId == 0 ? DEFAULT_STOP_BTN_TEXT_COLOR_ID : stopGeneratingBtnTextColorId;
            theme.stopGeneratingBtnBgColorId = stopGeneratingBtnBgColorId == 0 ? DEFAULT_STOP_BTN_BG_COLOR_ID : stopGeneratingBtnBgColorId;
            // The default width is 486 dp on every screen class.
            theme.maxWidthInPanel = maxWidthInPanel == 0 ? DensityUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 486) : maxWidthInPanel;
            return theme;
        }

        /**
         * Converts at call time with the Builder's context, and a later call overwrites the
         * earlier value; every size setter below works the same way.
         */
        public Builder firstShowWangHeight(int complexUnit, int firstShowWantHeight) {
            this.firstShowWantHeight = DensityUtils.applyDimension(context, complexUnit, firstShowWantHeight);
            return this;
        }

        public Builder inputBoxMaxHeight(int complexUnit, int inputBoxMaxHeight) {
            this.inputBoxMaxHeight = DensityUtils.applyDimension(context, complexUnit, inputBoxMaxHeight);
            return this;
        }

        public Builder inputBoxTextSize(int complexUnit, int inputBoxTextSize) {
            this.inputBoxTextSize = DensityUtils.applyDimension(context, complexUnit, inputBoxTextSize);
            return this;
        }

        public Builder maxHeightInCmd(int complexUnit, int maxHeightInCmd) {
            this.maxHeightInCmd = DensityUtils.applyDimension(context, complexUnit, maxHeightInCmd);
            return this;
        }

        public Builder maxHeightInGenerating(int complexUnit, int maxHeightInGenerating) {
            this.maxHeightInGenerating = DensityUtils.applyDimension(context, complexUnit, maxHeightInGenerating);
            return this;
        }

        public Builder maxHeightInOutputView(int complexUnit, int maxHeightInOutputView) {
            this.maxHeightInOutputView = DensityUtils.applyDimension(context, complexUnit, maxHeightInOutputView);
            return this;
        }

        public Builder maxWidthInPanel(int complexUnit, int maxWidthInPanel) {
            this.maxWidthInPanel = DensityUtils.applyDimension(context, complexUnit, maxWidthInPanel);
            return this;
        }

        public Builder minHeightInCmd(int complexUnit, int minHeightInCmd) {
            this.minHeightInCmd = DensityUtils.applyDimension(context, complexUnit, minHeightInCmd);
            return this;
        }

        public Builder minHeightInGenerating(int complexUnit, int minHeightInGenerating) {
            this.minHeightInGenerating = DensityUtils.applyDimension(context, complexUnit, minHeightInGenerating);
            return this;
        }

        public Builder minHeightInOutputView(int complexUnit, int minHeightInOutputView) {
            this.minHeightInOutputView = DensityUtils.applyDimension(context, complexUnit, minHeightInOutputView);
            return this;
        }

        /**
         * Color setters store resource ids unchanged, with no unit conversion.
         */
        public Builder outputTextViewBorderColorId(int textViewBorderColorId) {
            this.outputTextViewBorderColorId = textViewBorderColorId;
            return this;
        }

        public Builder stopGeneratingBtnBgColorId(int stopGeneratingBtnBgColorId) {
            this.stopGeneratingBtnBgColorId = stopGeneratingBtnBgColorId;
            return this;
        }

        public Builder stopGeneratingBtnTextColorId(int stopGeneratingBtnTextColorId) {
            this.stopGeneratingBtnTextColorId = stopGeneratingBtnTextColorId;
            return this;
        }
    }
}
