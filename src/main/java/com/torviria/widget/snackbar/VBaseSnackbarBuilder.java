/*
 * Builds, themes and shows a bottom snackbar. The constructor stores the anchor, message, duration
 * and a themed context. create() makes the VSnackbarInternal, finds its text and action views,
 * loads colors and the corner radius for the current ROM style, and places it bottom-centered with
 * a bottom margin. show() then recomputes the corner radius and applies theme colors, blur, text
 * size and weight before showing it. Theme colors arrive through the ISystemColorRom14 callbacks
 * this object hands to VThemeIconUtils.setSystemColorOS4. Those callbacks rebuild the background
 * from the shared backgroundColor, strokeColor and cornerRadius fields, and they dereference
 * snackbar and messageView, so they rely on create() having run.
 */
package com.torviria.widget.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.VBaseTransientBottomBarInternal;
import com.google.android.material.snackbar.VSnackbarContentLayoutInternal;
import com.google.android.material.snackbar.VSnackbarInternal;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.resmap.ResMapManager;

import blur.BlurOptimizeCallback;
import blur.BlurOptions;
import blur.BlurRadiusConfig;

public abstract class VBaseSnackbarBuilder implements VThemeIconUtils.ISystemColorRom14 {
    protected Context context;
    protected View anchorView;
    protected VSnackbarInternal snackbar;
    protected String message;
    protected int duration;
    protected TextView messageView;
    protected Button actionButton;
    /**
     * Passed to setSystemColorOS4 with each theme pass. setDayMode reapplies colors when it
     * changes.
     */
    protected boolean dayMode = true;

    // 默认：系统圆角， 默认值为true
    protected boolean useSystemFillet = true;
    // 默认：系统颜色， 默认为true
    protected boolean useSystemActionColor = true;
    // 默认false，取rom13.5中定义或rom16
    protected boolean customBackground = false;
    /**
     * The four colors are loaded in create(). backgroundColor is left untouched when
     * customBackground is true, so a color set beforehand survives.
     */
    protected int textColor;
    protected int actionTextColor;
    protected int backgroundColor;
    protected int strokeColor;
    /**
     * Written by create(), updateCornerRadius() and applyStyles(). Each drawable uses whatever
     * value is current when it is built.
     */
    protected float cornerRadius;
    /**
     * -1 means resolve a default inside create(). resolvedBottomOffset records the margin actually
     * applied.
     */
    protected int bottomOffset = -1;
    protected int resolvedBottomOffset = -1;
    protected boolean blurEnable = true;
    /**
     * 0 means use the default of 14 sp in applyStyles.
     */
    protected float textSize;

    /**
     * Both touch hooks return false without calling super. The base Behavior's touch handling
     * therefore never sees these events.
     */
    protected static class NonSwipeBehavior extends VBaseTransientBottomBarInternal.Behavior {
        public NonSwipeBehavior() {}

        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
            return false;  // 禁止滑动消失
        }
    }

    /**
     * Walks up the parent chain and returns the first CoordinatorLayout. A FrameLayout with the
     * content id is returned at once. Any other FrameLayout is remembered, and each one overwrites
     * the last, so the outermost is the fallback. Example: an anchor in a plain FrameLayout under
     * a CoordinatorLayout yields the CoordinatorLayout. A null view or a chain with neither type
     * yields null.
     */
    protected static ViewGroup findParentLayout(View view) {
        ViewGroup selectedView = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    selectedView = (ViewGroup) view;
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return selectedView;
    }

    public VBaseSnackbarBuilder(Context context, View view, String text, int duration) {
        anchorView = view;
        this.message = text;
        this.duration = duration;
        // Without a global theme, the context is replaced by one mapped for the ROM version, so
        // every later resource lookup goes through it.
        this.context = VGlobalThemeUtils.isApplyGlobalTheme(context) ? context : ResMapManager.byRomVer(context);
        VLogUtils.d("vsnackbar_6.0.2.5");
    }

    /**
     * Context.getDisplay exists only from API 30, so older versions report false. It throws for
     * contexts not tied to a display, and that is also reported as false.
     */
    protected boolean isOnFlipSecondaryDisplay() {
        Display display = null;
        boolean isOnFlipSecondaryDisplay = false;
        try {
            display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? context.getDisplay() : null;
        } catch (Exception e) {
            VLogUtils.d("mContext.getDisplay() == null, pkgName = " + context.getPackageName());
            return false;
        }
        if (display != null && VDeviceUtils.isFlip() && display.getDisplayId() == 1) {
            isOnFlipSecondaryDisplay = true;
        }
        return isOnFlipSecondaryDisplay;
    }

    /**
     * Called from show() after updateCornerRadius(). The theme pass comes first and builds the
     * background drawable. Blur, font size and weight are then layered on top.
     */
    private void applyStyles() {
        VThemeIconUtils.setSystemColorOS4(context, dayMode, this);

        if (!VRomVersionUtils.isDomesticStyle(context)) {
            if (VRomVersionUtils.isGreaterThanVos5_0(context)) {
                cornerRadius = VPixelUtils.dp2Px(context, 17f);
            } else {
                cornerRadius = VPixelUtils.dp2Px(context, 10f);
            }
        }

        // On the domestic style with blur on, the blur is clipped to the current cornerRadius. A
        // strength of 20 is passed on style 16 and 10 otherwise.
        if (VRomVersionUtils.isDomesticStyle(context) && blurEnable) {
            BlurRadiusConfig config = new BlurRadiusConfig(cornerRadius);
            BlurOptions options = new BlurOptions();
            options.setRadiusConfig(config);
            options.setBlurMode(0);
            VBlurUtils.setBlurEffect(snackbar.getView(), VRomVersionUtils.isDomesticStyle16(context) ? 20 : 10, options, false, blurEnable, VGlobalThemeUtils.isApplyGlobalTheme(context), false, 0, 1, new BlurOptimizeCallback() {
                @Override
                public void onBlurResult(boolean success) {
                    // A failed blur reruns the theme pass to restore the solid background. On
                    // success the background is cleared to transparent, unless customBackground is
                    // set.
                    if (!success) {
                        VThemeIconUtils.setSystemColorOS4(context, dayMode, VBaseSnackbarBuilder.this);
                    } else {
                        if (!customBackground) {
                            snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            });
        }

        // 当前在第二屏，字号使用14
        if (isOnFlipSecondaryDisplay()) {
            // On the flip secondary display both texts use a fixed 14 dip, which ignores the
            // user's font scale. Otherwise only the message is sized, in sp.
            if (actionButton != null) {
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else {
            float textSize = this.textSize == 0 ? 14 : this.textSize;
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        if (VRomVersionUtils.isDomesticStyle(context)) {
            if (VRomVersionUtils.isOverSeas()) {
                VTextWeightUtils.setTextWeightCustom(messageView, 500);
                VTextWeightUtils.setTextWeightCustom(actionButton, 600);
            } else {
                // rom13及以上使用65字重
                if (VRomVersionUtils.getMergedRomVersion(context) >= 13.0f) {
                    VTextWeightUtils.setTextWeight65(messageView);
                    if (actionButton != null) {
                        if (VRomVersionUtils.isDomesticStyle16(context)) {
                            VTextWeightUtils.setTextWeight75(actionButton);
                        } else {
                            VTextWeightUtils.setTextWeight65(actionButton);
                        }
                    }
                }
            }
        } else {
            VTextWeightUtils.setTextWeightCustom(messageView, 400);
            if (VRomVersionUtils.isGreaterThanVos5_0(context)) {
                VTextWeightUtils.setTextWeightCustom(actionButton, 500);
            } else {
                VTextWeightUtils.setTextWeightCustom(actionButton, 400);
            }
        }

        // Only style 16 applies the large-font limit. Overseas builds also pass base sizes of 14
        // and 15.
        if (VRomVersionUtils.isDomesticStyle16(context)) {
            // 设置snackbar大字适配
            if (VRomVersionUtils.isOverSeas()) {
                VFontSizeLimitUtils.resetFontsizeIfneeded(context, messageView, 14f, 6);
                if (actionButton != null) {
                    VFontSizeLimitUtils.resetFontsizeIfneeded(context, actionButton, 15f, 6);
                }
            } else {
                VFontSizeLimitUtils.resetFontsizeIfneeded(context, messageView, 6);
                if (actionButton != null) {
                    VFontSizeLimitUtils.resetFontsizeIfneeded(context, actionButton, 6);
                }
            }
        }
    }

    /**
     * Must run before show(), setAction() and setSplitScreen(), which all do nothing while
     * snackbar is null.
     */
    public VBaseSnackbarBuilder create() {
        if (context != null) {
            // 使用VSnackbarInternal
            snackbar = VSnackbarInternal.make(anchorView, message, duration);
        }

        // 文字
        messageView =  snackbar.getView().findViewById(R.id.vsnackbar_text);
        // 行为按钮
        actionButton = snackbar.getView().findViewById(R.id.vsnackbar_action);

        // 颜色
        if (VRomVersionUtils.isDomesticStyle16(context)) {
            textColor = context.getResources().getColor(R.color.torviria_vsnackbar_text_color_rom16_0);
            actionTextColor = context.getResources().getColor(R.color.torviria_vsnackbar_action_text_color_rom16_0);
            if (!customBackground) {
                // Versions above Vos 6.0 on non-pad devices use their own background color. All
                // other style-16 devices share one.
                if (VRomVersionUtils.isGreaterThanVos6_0(context) && !VDeviceUtils.isPad()) {
                    backgroundColor = context.getResources().getColor(R.color.torviria_vsnackbar_background_color_vos7_0);
                } else {
                    backgroundColor = context.getResources().getColor(R.color.torviria_vsnackbar_background_color_rom_16_0);
                }
            }
            strokeColor = context.getResources().getColor(R.color.torviria_vsnackbar_background_stroke_color_rom16_0);
        } else {
            textColor = context.getResources().getColor(R.color.torviria_vsnackbar_text_color_rom13_5);
            actionTextColor = context.getResources().getColor(R.color.torviria_vsnackbar_action_text_color_rom13_5);
            if (!customBackground) {
                backgroundColor = context.getResources().getColor(R.color.torviria_vsnackbar_background_color_rom13_5);
            }
            strokeColor = context.getResources().getColor(R.color.torviria_vsnackbar_background_stroke_color_rom13_5);
        }

        // 圆角
        if (VRomVersionUtils.isDomesticStyle(context)) {
            cornerRadius = context.getResources().getDimension(R.dimen.torviria_snackbar_background_corner_rom13_5);
        } else {
            if (VRomVersionUtils.isGreaterThanVos5_0(context)) {
                cornerRadius = VPixelUtils.dp2Px(context, 18f);
            } else {
                cornerRadius = VPixelUtils.dp2Px(context, 10f);
            }
        }

        // 获取内容根布局
        VSnackbarContentLayoutInternal contentLayout = (VSnackbarContentLayoutInternal) ((VSnackbarInternal.SnackbarLayout) snackbar.getView()).getChildAt(0);

        // The action button gets a transparent background. Force-dark is disabled from API 29, so
        // the system does not recolor its themed text.
        if (actionButton instanceof Button) {
            actionButton.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                actionButton.setForceDarkAllowed(false);
            }
        }

        int bottomOffset =  this.bottomOffset;
        // Without a caller-set offset, the margin is 20 dp on the flip secondary display.
        // Otherwise it comes from a dimen chosen by version and pad.
        if (bottomOffset == -1) {
            if (isOnFlipSecondaryDisplay()) {
                bottomOffset = VPixelUtils.dp2Px(context, 20f);
            } else {
                bottomOffset = context.getResources().getDimensionPixelSize(VRomVersionUtils.isGreaterThanVos6_0(context) && !VDeviceUtils.isPad() ? R.dimen.torviria_snackbar_bottom_distance_overseas : R.dimen.torviria_snackbar_bottom_distance_rom13_5);
            }
        }
        resolvedBottomOffset = bottomOffset;
        // The layout params are cast to the parent's type, either CoordinatorLayout or
        // FrameLayout. The snackbar is then centered at the bottom with wrap-content width and the
        // resolved margin. Other parents keep their default placement.
        if (VBaseSnackbarBuilder.findParentLayout(anchorView) instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
                    ((VSnackbarInternal.SnackbarLayout)snackbar.getView()).getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lp.bottomMargin = bottomOffset;
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            snackbar.getView().setLayoutParams(lp);
        } else if (VBaseSnackbarBuilder.findParentLayout(anchorView) instanceof FrameLayout) {
            android.widget.FrameLayout.LayoutParams lp =
                    (android.widget.FrameLayout.LayoutParams)snackbar.getView().getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lp.bottomMargin = bottomOffset;
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            snackbar.getView().setLayoutParams(lp);
        }

        snackbar.setAnimationMode(1);

        return this;
    }

    /**
     * The domestic style draws a border and rounds the radius down to int, so 17.6 becomes 17. The
     * GradientDrawable path ignores borderColor and borderWidth.
     */
    protected Drawable createBackground(int backgroundColor, int borderColor, int borderWidth, float radius) {
        Drawable backgroundDrawable;
        if (VRomVersionUtils.isDomesticStyle(context)) {
            backgroundDrawable = new DomesticRoundRectDrawable(backgroundColor, borderColor, borderWidth, (int) radius);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(radius);
            drawable.setColor(backgroundColor);
            backgroundDrawable = drawable;
        }
        return backgroundDrawable;
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    protected void updateCornerRadius() {
        if (VRomVersionUtils.isDomesticStyle(context)) {
            if (VRomVersionUtils.isDomesticStyle15(context)) {
                // rom15
                cornerRadius = VThemeIconUtils.getFilletByStyle(context, 101, useSystemFillet);
            } else if (useSystemFillet) {
                // System fillet levels map as follows: 3 gives 34 dp, 2 gives 24 dp, 0 gives 6 dp,
                // and any other level, including 1, gives 17 dp.
                switch (VThemeIconUtils.getSystemFilletLevel()) {
                    case 3:
                        cornerRadius = VPixelUtils.dp2Px(context, 34f);
                        break;
                    case 2:
                        cornerRadius = VPixelUtils.dp2Px(context, 24f);
                        break;
                    case 0:
                        cornerRadius = VPixelUtils.dp2Px(context, 6f);
                        break;
                    default:
                        cornerRadius = VPixelUtils.dp2Px(context, 17f);
                        break;
                }
            }
        } else {
            if (VRomVersionUtils.isGreaterThanVos5_0(context)) {
                cornerRadius = VPixelUtils.dp2Px(context, 17f);
            } else {
                cornerRadius = VPixelUtils.dp2Px(context, 10f);
            }
        }
        // Before create() only the field changes. Afterwards the snackbar's own corner is updated
        // too.
        if (snackbar != null) {
            snackbar.setBackgroundCorner(cornerRadius);
        }
    }

    public boolean isShown() {
        if (snackbar != null) {
            return snackbar.isShown();
        }
        return false;
    }

    public VBaseSnackbarBuilder setAction(CharSequence text, final View.OnClickListener listener) {
        if (snackbar != null) {
            snackbar.setAction(text, listener);
        }
        return this;
    }

    public VBaseSnackbarBuilder setBottomOffset(int bottomOffset){
        this.bottomOffset = bottomOffset;
        return this;
    }

    public void setDayMode(boolean dayMode) {
        // Colors are reapplied only when the mode actually changes and a snackbar already exists.
        if (this.dayMode != dayMode) {
            this.dayMode = dayMode;
            if (snackbar != null) {
                VThemeIconUtils.setSystemColorOS4(context, dayMode, this);
            }
        }
    }

    public VBaseSnackbarBuilder setSplitScreen(boolean isSplitScreen, int windowingMode) {
        if (snackbar != null) {
            snackbar.setSplitScreen(isSplitScreen, windowingMode);
        }
        return this;
    }

    public void show() {
        if (snackbar != null) {
            // The radius is settled first so that the theme drawable and the blur config built in
            // applyStyles both use it.
            updateCornerRadius();
            applyStyles();
            snackbar.show();
        }
    }


    @Override
    public void setMyDynamicColor() {
        // The day and night variants are identical. Only the action text color changes.
        int myDynamicColor = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_50);
        if (actionButton != null) {
            actionButton.setTextColor(myDynamicColor);
        }
    }

    @Override
    public void setMyDynamicColorNightMode() {
        int myDynamicColor = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_50);
        if (actionButton != null) {
            actionButton.setTextColor(myDynamicColor);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColors) {
        // Without a custom background and outside the domestic style, the background comes from
        // the system palette. Otherwise the color from create() is used. The border is 0.33 dp on
        // the domestic style and 1 dp elsewhere.
        int color = !customBackground && !VRomVersionUtils.isDomesticStyle(context) ? systemColors[5] : backgroundColor;
        Drawable backgroundDrawable = createBackground(color, strokeColor, VPixelUtils.dp2Px(context, VRomVersionUtils.isDomesticStyle(context) ? 0.33f : 1.0f),cornerRadius);
        snackbar.getView().setBackground(backgroundDrawable);

        if (actionButton != null) {
            actionButton.setTextColor(VThemeIconUtils.overlayColorWhite(systemColors[2]));
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColors) {
        // The night variant differs from the day one only in which palette entry is used for the
        // background.
        int color = !customBackground && !VRomVersionUtils.isDomesticStyle(context) ? systemColors[6] : backgroundColor;
        Drawable backgroundDrawable = createBackground(color, strokeColor, VPixelUtils.dp2Px(context, VRomVersionUtils.isDomesticStyle(context) ? 0.33f : 1.0f),cornerRadius);
        snackbar.getView().setBackground(backgroundDrawable);

        if (actionButton != null) {
            actionButton.setTextColor(VThemeIconUtils.overlayColorWhite(systemColors[2]));
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        // Action text uses the theme attribute when useSystemActionColor is set, falling back to
        // the theme main color. This path always draws a 1 dp border.
        messageView.setTextColor(textColor);

        if (useSystemActionColor) {
            actionTextColor = VThemeIconUtils.getThemeColor(context,
                    "torviria.snackbar.actionview_textcolor", VThemeIconUtils.getThemeMainColor(context));
        }

        if (actionButton != null) {
            actionButton.setTextColor(actionTextColor);
        }

        // 设置背景drawable
        Drawable backgroundDrawable = createBackground(backgroundColor, strokeColor, VPixelUtils.dp2Px(context, 1.0f),cornerRadius);
        snackbar.getView().setBackground(backgroundDrawable);

        // From ROM 13, a system primary color other than -1 overrides the action color set above,
        // but only while system color mode is on.
        if (romVersion >= 13.0f) {
            boolean systemColorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
            int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
            if (systemColorModeEnable && systemPrimaryColor != -1) {
                if (actionButton != null) {
                    actionButton.setTextColor(systemPrimaryColor);
                }
            }
        }
    }

    @Override
    public void setViewDefaultColor() {
        messageView.setTextColor(textColor);

        // Under a global theme the action color lookup is skipped, so the resource color from
        // create() stays in place.
        if (!VGlobalThemeUtils.isApplyGlobalTheme(context)) {
            // 未开启全局色彩，设置来源颜色
            if (useSystemActionColor) {
                actionTextColor = VThemeIconUtils.getThemeColor(context,
                        "torviria.snackbar.actionview_textcolor", VThemeIconUtils.getThemeMainColor(context));
            }
        }

        if (actionButton != null) {
            actionButton.setTextColor(actionTextColor);
        }

        // 设置背景drawable
        Drawable backgroundDrawable;
        backgroundDrawable = createBackground(this.backgroundColor, strokeColor, VPixelUtils.dp2Px(context, VRomVersionUtils.isDomesticStyle(context) ? 0.33f : 1.0f),cornerRadius);
        snackbar.getView().setBackground(backgroundDrawable);
    }
}
