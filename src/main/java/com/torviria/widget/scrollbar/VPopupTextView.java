/*
 * Single-line popup label for the fast scroller whose text color or rounded background follows the
 * system or dynamic theme. The style type given at construction decides what updateStyle
 * refreshes: 1 refreshes only the text color, 2 only the background, and any other value nothing.
 * updateStyle runs on every visibility change, so the colors are recomputed each time the popup is
 * shown or hidden. Each refresh passes a callback to the theme utilities, which choose the branch
 * that supplies the color; the result is then written into the view.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import common.ColorHelper;

public class VPopupTextView extends TextView {
    private Context context;
    private VRoundedCornerDrawable backgroundDrawable;
    /**
     * Background color set by the theme callback and applied through backgroundDrawable.
     */
    private int backgroundColor;
    private Context overlayContext;
    /**
     * Color resource used as the background fallback; a value of 0 or less selects the default
     * thumb color resource.
     */
    private int fastThumbDrawableResId;
    private int styleType;

    public VPopupTextView(Context context, Context overlayContext, int fastScrollType) {
        super(context);
        this.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.setIncludeFontPadding(false);
        this.setSingleLine(true);
        // The text size is read as raw pixels from the dimension resource.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.vfastscroll_popupview_text_size_rom13_5));
        VTextWeightUtils.setTextWeight70(this);
        VReflectionUtils.setNightMode(this, 0);
        this.context = context;
        this.overlayContext = overlayContext;
        this.styleType = fastScrollType;
    }

    private void updateBackground() {
        // The callback only sets backgroundColor; the drawable is built or updated afterwards from
        // that value.
        VThemeIconUtils.setSystemColorOS4(this.context, true, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setViewDefaultColor() {
                VPopupTextView.this.updateBackgroundColor();
            }

            @Override
            public void setSystemColorRom13AndLess(float roundValue) {
                // Starts from the default color, then, at a round value of 13 or above, switches
                // to the system primary color when system color mode is on and that color is not
                // -1.
                VPopupTextView.this.updateBackgroundColor();
                if (roundValue >= 13.0F) {
                    boolean isUseSystemColor = VThemeIconUtils.isSystemColorModeEnable();
                    int systemAppContentColor = VThemeIconUtils.getSystemPrimaryColor();
                    if (isUseSystemColor && systemAppContentColor != -1) {
                        VPopupTextView.this.backgroundColor = systemAppContentColor;
                    }
                }

            }

            @Override
            public void setSystemColorByDayModeRom14(int[] SystemColorRomArray) {
                // Day mode takes element 2 of the system color array and night mode element 1, so
                // the array needs at least three and two entries respectively.
                VPopupTextView.this.backgroundColor = SystemColorRomArray[2];
            }

            @Override
            public void setSystemColorNightModeRom14(int[] SystemColorRomArray) {
                VPopupTextView.this.backgroundColor = SystemColorRomArray[1];
            }

            @Override
            public void setMyDynamicColor() {
                // Dynamic backgrounds use the primary palette at index 40 by day and 80 at night.
                VPopupTextView.this.backgroundColor = VThemeIconUtils.getMyDynamicColorByType(VPopupTextView.this.context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
            }

            @Override
            public void setMyDynamicColorNightMode() {
                VPopupTextView.this.backgroundColor = VThemeIconUtils.getMyDynamicColorByType(VPopupTextView.this.context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80);
            }
        });
        // The corner radius is recomputed on each refresh; an existing drawable is updated in
        // place instead of being replaced.
        int radius = VThemeIconUtils.getFilletByStyle(this.context, 100, true);
        if (this.backgroundDrawable != null) {
            this.backgroundDrawable.setRadius(radius);
            this.backgroundDrawable.setColor(this.backgroundColor);
        } else {
            this.backgroundDrawable = new VRoundedCornerDrawable(radius, this.backgroundColor);
        }

        this.setBackground(this.backgroundDrawable);
    }

    private void updateTextColor() {
        VThemeIconUtils.setSystemColorOS4(this.context, true, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setViewDefaultColor() {
                // The default text color is the theme value under the popup text key, falling back
                // to one of two color resources chosen by isOverSeas.
                if (VReflectionUtils.isOverSeas()) {
                    VPopupTextView.this.setTextColor(VThemeIconUtils.getThemeColor(VPopupTextView.this.context, "torviria.scrollbar.popupview.text_color", VPopupTextView.this.context.getResources().getColor(R.color.torviria_vscrollbar_popupView_text_color_vos6_0)));
                } else {
                    VPopupTextView.this.setTextColor(VThemeIconUtils.getThemeColor(VPopupTextView.this.context, "torviria.scrollbar.popupview.text_color", VPopupTextView.this.context.getResources().getColor(R.color.torviria_vscrollbar_popupView_text_color_rom13_5)));
                }

            }

            @Override
            public void setSystemColorRom13AndLess(float roundValue) {
                if (roundValue >= 13.0F) {
                    boolean isUseSystemColor = VThemeIconUtils.isSystemColorModeEnable();
                    int systemAppContentColor = VThemeIconUtils.getSystemPrimaryColor();
                    // The text color changes only when system color mode is on, the primary is not
                    // -1, ColorHelper counts it as dark with 70, and night mode is off; otherwise
                    // the current color stays.
                    if (isUseSystemColor && systemAppContentColor != -1 && ColorHelper.isDarkColor(systemAppContentColor, 70) && !VThemeIconUtils.isNightMode(VPopupTextView.this.context)) {
                        VPopupTextView.this.setTextColor(-1);
                    }
                }

            }

            @Override
            public void setSystemColorByDayModeRom14(int[] SystemColorRomArray) {
                VPopupTextView.this.setTextColor(VPopupTextView.this.context.getResources().getColor(R.color.torviria_vscrollbar_popupView_text_color_special_rom14_0));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] SystemColorRomArray) {
                VPopupTextView.this.setTextColor(VPopupTextView.this.context.getResources().getColor(R.color.torviria_vscrollbar_popupView_text_color_special_rom14_0));
                // Night mode first applies the special color, then replaces it when the system
                // colors count as black.
                if (VThemeIconUtils.isBlackSystemColor(SystemColorRomArray)) {
                    VPopupTextView.this.setTextColor(-16777216);
                }

            }

            @Override
            public void setMyDynamicColor() {
                // Dynamic text uses primary index 100 by day and 20 at night.
                VPopupTextView.this.setTextColor(VThemeIconUtils.getMyDynamicColorByType(VPopupTextView.this.context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_100));
            }

            @Override
            public void setMyDynamicColorNightMode() {
                VPopupTextView.this.setTextColor(VThemeIconUtils.getMyDynamicColorByType(VPopupTextView.this.context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_20));
            }
        });
    }

    private void updateBackgroundColor() {
        // Both branches read the same theme key; only the fallback color resource differs.
        if (this.fastThumbDrawableResId > 0) {
            this.backgroundColor = VThemeIconUtils.getThemeColor(this.context, "torviria.scrollbar.popupview.background_color", this.context.getResources().getColor(this.fastThumbDrawableResId));
        } else {
            this.backgroundColor = VThemeIconUtils.getThemeColor(this.context, "torviria.scrollbar.popupview.background_color", this.context.getResources().getColor(R.color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
        }

    }

    protected void updateStyle() {
        // Type 0 and unknown values leave the view as it is; case 2 comes last, so it cannot fall
        // through.
        switch (this.styleType) {
        case 0:
        default:
            break;
        case 1:
            this.updateTextColor();
            break;
        case 2:
            this.updateBackground();
        }

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        this.updateStyle();
    }

    public void setFastThumbDrawableResId(int fastThumbDrawableResId) {
        this.fastThumbDrawableResId = fastThumbDrawableResId;
        // Rebuilds the background at once, whatever the style type.
        this.updateBackground();
    }
}
