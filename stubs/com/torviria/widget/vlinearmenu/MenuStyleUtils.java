package com.torviria.widget.vlinearmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;

import responsive.WindowInfo;

/**
 * Stand-in for the widget SDK's style table of the linear menu bar: the sizes, colours and shadow
 * of the bar and its items. One plain style for every ROM version and window: an immersive bar
 * (type 1) 56dp high, 24dp icons, 12sp one-line titles.
 */
final class MenuStyleUtils {

    private MenuStyleUtils() {
    }

    static int getDefaultMenuType(float romVersion) {
        return 1;
    }

    static boolean isAvoidSystemBar(Context context) {
        return true;
    }

    static int getStrokeColorRes(VLinearMenuView view) {
        return android.R.color.darker_gray;
    }

    static int getBackgroundColorRes(VLinearMenuView view) {
        return android.R.color.background_light;
    }

    /** The given size, else 24dp. */
    static int getIconSize(Context context, WindowInfo state, int menuType, int size) {
        return size > 0 ? size : VPixelUtils.dp2Px(context, 24f);
    }

    static int getMoreButtonWidth(Context context) {
        return VPixelUtils.dp2Px(context, 64f);
    }

    static int getFloatCornerRadius(Context context, boolean fillet) {
        return VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5);
    }

    static int getImmersiveCornerRadius(Context context) {
        return 0;
    }

    static int getDefaultMaxFontLevel(Context context, WindowInfo state) {
        return 5;
    }

    static int getRecyclerViewHeight(Context context, WindowInfo state, int menuType, boolean adaptive) {
        return VPixelUtils.dp2Px(context, 56f);
    }

    static float[] getLightSourceGeometry(float romVersion) {
        return new float[]{0f, 0f};
    }

    static float[] getLightSourceAlpha(Context context, float romVersion, int menuType) {
        return new float[]{0f, 0.1f};
    }

    static float getElevation(Context context, float romVersion, int menuType) {
        return VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_elevation_rom13_5);
    }

    static int getShadowColor(Context context, float romVersion, int menuType) {
        return Color.argb(0x33, 0, 0, 0);
    }

    /** The title's one-line width, at most textMaxWidth (and the limit, when one is given). */
    static int measureTextWidth(MenuItem2 item, TextView textView, int textMaxWidth, int textWidthLimit) {
        int width = (int) Math.ceil(getTextOneLineWidth(textView, item.getTitle()));
        if (textWidthLimit > 0) {
            width = Math.min(width, textWidthLimit);
        }
        return Math.min(width, textMaxWidth);
    }

    static float getTextOneLineWidth(TextView textView, CharSequence text) {
        return text == null ? 0f : textView.getPaint().measureText(text, 0, text.length());
    }

    /** The icon-and-title group fills the bar's height, so it sits in the middle. */
    static void updateAnchorViewStyle(View anchor, boolean hasTitle, WindowInfo state, int menuType, float romVersion) {
        anchor.setMinimumHeight(getRecyclerViewHeight(anchor.getContext(), state, menuType, false));
    }

    static void applyTitleStyle(TextView titleView, WindowInfo state, int menuType, float romVersion) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    static int getTitleMargin(Context context, WindowInfo state, int menuType) {
        return VPixelUtils.dp2Px(context, 2f);
    }

    static int getTitleMaxLines(Context context, WindowInfo state, int menuType) {
        return 1;
    }

    static int getItemHorizontalPadding(Context context) {
        return VPixelUtils.dp2Px(context, 4f);
    }
}
