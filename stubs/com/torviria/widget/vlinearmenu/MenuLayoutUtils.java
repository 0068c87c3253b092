package com.torviria.widget.vlinearmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRoundedCornerDrawable;

import responsive.WindowInfo;

/**
 * Stand-in for the widget SDK's layout table of the linear menu bar: how many items fit at a
 * breakpoint (5 up to the small level, 7 beyond), item widths, default tints, the default rounded
 * background and whether titles sit beside their icons.
 */
final class MenuLayoutUtils {

    private MenuLayoutUtils() {
    }

    static int getDefaultMaxItemCount(Context context, WindowInfo state, int breakPointLevel) {
        return breakPointLevel <= 2 ? 5 : 7;
    }

    /** The window's width: the bar may use all of it. */
    static int getMenuMaxWidth(Context context, WindowInfo state, int itemLayoutType, int itemCount) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getItemWidth(Context context, int minWidth, int breakPointLevel) {
        return minWidth > 0 ? minWidth : VPixelUtils.dp2Px(context, 56f);
    }

    static int getIconTintRes(Context context, float romVersion, int tintRes) {
        return tintRes != 0 ? tintRes : android.R.color.black;
    }

    static int getTitleTintRes(Context context, float romVersion, int tintRes) {
        return tintRes != 0 ? tintRes : android.R.color.black;
    }

    /** The default background is a rounded card in the bar's colours; any other is loaded as it is. */
    static Drawable loadBackground(VLinearMenuView view, int backgroundRes) {
        Context context = view.getContext();
        if (backgroundRes == R.drawable.torviria_vlinearmenu_background_rom13_5) {
            return new VRoundedCornerDrawable(0f,
                    VResUtils.getColor(context, MenuStyleUtils.getBackgroundColorRes(view)),
                    VResUtils.getColor(context, MenuStyleUtils.getStrokeColorRes(view)), 1f);
        }
        return VResUtils.getDrawable(context, backgroundRes);
    }

    /** Titles go beside their icons in the title-right layout, and in landscape when asked for. */
    static boolean isAdaptiveStyle(float romVersion, boolean useLandStyle, WindowInfo state, int menuType,
            int itemLayoutMode, boolean defaultItemLayout) {
        return itemLayoutMode == 2 || (useLandStyle && state != null && (state.windowStatus & 0xf0) != 0);
    }

    static void updateAnchorView(View anchor, boolean hasTitle, int menuType) {
        if (anchor instanceof LinearLayout) {
            ((LinearLayout) anchor).setGravity(Gravity.CENTER);
        }
    }

    /** Lays the icon and title out in a row (0) or a column (1). */
    static void updateTextSpace(View anchor, int orientation) {
        if (anchor instanceof LinearLayout) {
            ((LinearLayout) anchor).setOrientation(orientation);
        }
    }

    static boolean isImmersiveStyle(VLinearMenuView view) {
        return view.getLinearMenuType() == 1;
    }
}
