/*
 * Implements a horizontal bottom menu bar: menu items sit in a RecyclerView inside a container
 * that carries the rounded, tinted and blurred background, and items beyond the cap move into a
 * popup list behind a more button. Callers fill menuList and then call refreshMenuItems, which
 * sorts by order, splits the items into the bar list and the popup list, hands the bar list to the
 * inner MenuAdapter and builds or updates the VListPopupWindow. Widths come from grid breakpoint
 * callbacks that set floatWidth and immersiveWidth, which the adapter reads when it binds items,
 * while measuring adds bottom space from the insets captured in onApplyWindowInsets. Background
 * changes always land on the container and pass through the blur path, and the shadow is refreshed
 * on the frame after each global layout. Theme, night-mode and dynamic-color callbacks rebuild the
 * tints unless the caller set them explicitly.
 */
package com.torviria.widget.vlinearmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VFeatureUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNavigationBarUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewShadowUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.popup.ListPopupItem;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.controller.IGridRuleController;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.GridOp;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import blur.BlurOptimizeCallback;
import blur.BlurOptions;
import blur.BlurRadiusConfig;

import iconstyle.ThemeIconHelper;

import menuhost.MenuEntry;
import menuhost.MenuHost;
import menuhost.MenuHostRegistry;

import menuobserver.MenuObserver;

import popupstyle.PopupOffsetConfig;

import grid.GridContainer;
import grid.GridContainerImpl;
import grid.GridLayout;
import responsive.WindowInfo;
import responsivestate.ResponsiveManager;

/**
 * 底部按钮菜单：VLinearMenuView
 */
public class VLinearMenuView extends LinearLayout implements VThemeIconUtils.ISystemColorRom14, Choreographer.FrameCallback,
        ViewTreeObserver.OnGlobalLayoutListener, IGridRuleController, BreakPointChangeListener, MenuHost {

    private static final String TAG = "VLinearMenuView";

    /**
     * Default cap, in dp, on an item title's display width; bindMenuViewHolder converts
     * itemTextMaxDisplayWidth to pixels before using it as the text limit in the immersive layout.
     */
    private static final int DEFAULT_TEXT_MAX_DISPLAY_WIDTH = VRomVersionUtils.isOverSeas() ? 81 : 74;

    /**
     * Kept from the constructor argument; most resource and style lookups in this class go through
     * it rather than getContext().
     */
    protected Context context = null;
    private float romVersion; // rom版本号
    /**
     * Night-mode bits of the last configuration seen; onConfigurationChanged compares against them
     * so the recolor runs only when night mode actually flips.
     */
    private int uiMode;
    /*数据源列表*/
    private List menuList = new ArrayList<>();
    /*当前可见按钮列表*/
    private List visibleMenuList = new ArrayList<>();
    /*更多按钮下弹窗菜单列表*/
    private List moreMenuList = new ArrayList<>();
    /*最多显示按钮数量*/
    private int maxItemCount;
    /*是否使用默认最大显示按钮数*/
    private boolean useDefaultMaxItemCount = true;
    /**
     * -1 means derive the flag from the menu type: initRoundRect and tintDefaultBackground then
     * use 0 for the float bar and 11 for the immersive bar. Any other value is passed to the
     * background drawable as is.
     */
    private int hideStrokeFlag = -1;
    private int itemTextMaxDisplayWidth = DEFAULT_TEXT_MAX_DISPLAY_WIDTH;
    /*item布局UI样式*/
    private int itemLayoutUIMode = 3;
    /*只有图标不显示文本的布局*/
    private int iconOnlyItemLayoutRes = 0;
    /*浮窗和沉浸式模式底部布局*/
    private int titleBottomItemLayoutRes = 0;
    /*顶部栏模式布局*/
    private int titleRightItemLayoutRes = 0;
    /*菜单按钮icon颜色*/
    private ColorStateList menuIconTint;
    private int menuItemIconTintRes;
    /**
     * Stays true until setMenuIconTint is called; while true, night-mode and theme-color callbacks
     * rebuild menuIconTint from menuItemIconTintRes or from dynamic colors.
     */
    private boolean iconTintFollowsDefault = true;
    /*菜单按钮文字颜色*/
    private ColorStateList menuTitleTint;
    private int menuItemTitleTintRes;
    /**
     * Stays true until setMenuTitleTint is called; while true, the same callbacks that rebuild
     * icon tints also rebuild menuTitleTint.
     */
    private boolean titleTintFollowsDefault = true;
    /*···图标*/
    private Drawable moreIcon;
    /**
     * Shown on the more button and used as its content description, but only applied when
     * updateMoreBtnVisibility or initAccessibility run.
     */
    private String moreTitle = null;
    /*按钮间间距*/
    private int itemSpace = 0;
    /**
     * Upper font level for titles; shrinkTitleText uses it to size its shrink step when the system
     * font level is above it, with -1 meaning no cap there.
     */
    private int maxFontLevel;
    /**
     * Recomputed by refreshMenuItems as menuList size > maxItemCount; it drives the more button,
     * the popup, how items are split and the end margins set in bindMenuViewHolder.
     */
    private boolean isOverflowing = false; // 更多按钮是否显示
    /**
     * Receives click and check callbacks; every notify helper checks it for null before calling
     * it.
     */
    private MenuItemListener itemClickListener;
    /*弹窗菜单选中状态*/
    private int menuChoiceMode = 0;
    /*弹窗最大宽度*/
    private int popMaxWidth;
    /*弹窗最小宽度*/
    private int popMinWidth;
    /*弹窗垂直Y偏移*/
    private int popVerticalOffset;
    /*弹窗水平偏移x*/
    private int popHorizontalOffset;
    private int popVerticalOffsetValue;
    private int popHorizontalOffsetValue;
    private VListPopupWindow popupWindow;
    /*弹窗菜单选项左边icon加载开关*/
    private boolean showPopItemIconFlag = true;
    private int popupAnimationStyle = 0;
    private Drawable popupBackground = null;
    /**
     * Window status captured each time the popup is shown.
     */
    public int lastWindowStatus;
    /*item的marginStart和marginEnd*/
    private int itemPaddingStart = 0;
    private int itemPaddingEnd = 0;
    private int cornerRadius = 0;
    private int immersiveCornerRadius = 0;
    private boolean filletEnabled = true;
    /**
     * 0 is the floating bar with all corners rounded and side margins, 1 the immersive bar with
     * only the top corners rounded; most layout, blur and style choices branch on it.
     */
    private int linearMenuType;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NestedScrollLayout nestedScrollLayout;
    private VLinearMenuMaxWidthLayout recyclerViewContainer;
    private MenuAdapter adapter;
    private int dimLayerEndColor = R.color.torviria_vlinearmenu_item_dim_layer_end_color_rom13_5; // 抽菜单暗化色
    private int menuItemMinWidth;
    private boolean applyGlobalTheme = false;
    /*默认背景资源*/
    private int defaultBackgroundRes;
    private Drawable customBackground; // 自定义的背景
    private boolean cardStyle = false;
    private int customBgSolidColor = 0;
    private int customBgStrokeColor = 0;
    private boolean nightModeFollowConfigFlag = true;
    private ViewAnimationManager viewAnimationManager;
    private boolean updateShadowByAnimation;
    /**
     * Replaced with a fresh responsive state on every configuration change; item caps, icon sizes,
     * popup alignment and the large-screen checks read it.
     */
    private WindowInfo responsiveState;
    private boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    /*横屏下更换样式*/
    private boolean useLandStyle = false;
    /**
     * Constructed with this view; the recycler view is handed to it in the constructor once
     * initViews has created it.
     */
    private HoverHelper hoverHelper = new HoverHelper(this);
    private boolean avoidSystemBar;
    private boolean fitSystemBarHeight = false;
    private int navBarHeight;
    /**
     * Last insets seen by onApplyWindowInsets; only its bottom edge is read, by
     * getBottomInsetHeight.
     */
    private Rect windowInsetsRect = new Rect();
    /**
     * Alignment computed when the popup was built; onConfigurationChanged dismisses a showing
     * popup when this no longer matches isPopupAlignEnd.
     */
    private boolean popupAlignEnd;
    private int materialUIMode = 0;
    private boolean customBackgroundBlur = false;
    private BlurOptions blurParams = new BlurOptions();
    /**
     * Result of the last blur callback; setVLinearMenuViewBlureAlpha pushes alpha into the blur
     * material only while this is true.
     */
    private boolean blurSuccess = false;
    private boolean viewBlurEnabled = VBlurUtils.getGlobalBlurEnabled(getContext());
    /**
     * Visibility last dispatched to this view, which includes ancestor changes and so can differ
     * from getVisibility(); updateElevationShadow does nothing unless it is VISIBLE.
     */
    private int dispatchVisibility = 0;
    /**
     * Global rect used for the last shadow update; an unchanged rect makes updateElevationShadow
     * return early.
     */
    private Rect lastShadowRect = new Rect();
    private WindowManager windowManager;
    /**
     * Real display size, filled once by getScreenWidthHeight and reused afterwards.
     */
    private Rect screenRect = new Rect();
    /**
     * Bottom padding used in place of the system inset when fitSystemBarHeight is false.
     */
    private int customBottomPadding;
    /**
     * Full measured width captured at the last breakpoint change; the adapter uses it as the
     * container width for the immersive bar.
     */
    private int immersiveWidth;
    private boolean autoAdjustItemWidth = false;
    private int floatWidth = 0; // 浮窗模式下 recyclerView 的宽度
    private View moreBtnContainer;
    private TextView moreTitleView;
    /**
     * Width given to the more button; the adapter subtracts it from the container width when items
     * overflow and falls back to the style value while it is still 0.
     */
    private int moreBtnWidth = 0;
    private GridContainerImpl gridContainer;
    private boolean isComponentGridRule;
    /**
     * Starts at 2 so the constructor can derive a default item cap before any breakpoint callback
     * has run.
     */
    private int curBreakPointLevel = 2;
    private GridRule gridRule;
    private MenuObserver menuListener;
    /**
     * Lazily created wrapper with id -1 around the more button's views, used only to toggle its
     * enabled and selected look.
     */
    private MenuItem2 moreMenuItem;
    private ImageButton moreIconButton;
    /**
     * Guards initAccessibility so the more button's accessibility setup runs once.
     */
    private boolean accessibilityInitialized = false;
    /**
     * Lower bound for setMoreBtnWidth, loaded lazily the first time the more button is shown.
     */
    private int moreBtnMinWidth;
    private View moreItemRoot;
    private View moreAnchorView;

    public VLinearMenuView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.VLinearMenu_Widget);
        VLogUtils.i(TAG,
                "VLinearMenuView: vlinearmenu_6.1.0.2-\u5468\u4e00 \u4e0b\u5348 2026-01-26 20:27:20.458 CST +0800");
        // Context and ROM version are needed by everything below, so they are set first; the menu
        // type defaults from the ROM version and may be overridden by the vLinearMenuType
        // attribute in readAttributes.
        this.context = context;
        romVersion = VRomVersionUtils.getMergedRomVersion(context);
        linearMenuType = MenuStyleUtils.getDefaultMenuType(getRomVersion());
        applyGlobalTheme = isGlobalThemeApplied();
        responsiveState = ResponsiveManager.getResponsiveState(this.context);
        // The initial item cap uses the default breakpoint level 2; onBreakPointChange and
        // onConfigurationChanged recompute it later while useDefaultMaxItemCount stays true.
        maxItemCount = MenuLayoutUtils.getDefaultMaxItemCount(context, responsiveState, curBreakPointLevel);
        avoidSystemBar = MenuStyleUtils.isAvoidSystemBar(this.context);
        navBarHeight = VResUtils.getDimensionPixelSize(this.context, R.dimen.torviria_vlinearmenu_default_adaptersystembar_height_rom13_5);
        // Attributes must be read before initViews, which loads the background from
        // defaultBackgroundRes and needs the item layout resources.
        readAttributes(attrs, 0, R.style.VLinearMenu_Widget);
        initViews();
        // The grid container and component grid rule are created after the views exist;
        // bindGridRule registers this view for breakpoint callbacks.
        gridContainer = new GridContainerImpl(this, true, context, null, 0, 0);
        initGridRule(new GridRule.Builder().reference("component").build());
        dispatchVisibility = getVisibility();
        // initViews has assigned recyclerView by now, so the hover helper can track it.
        hoverHelper.setRecyclerView(recyclerView);
        hoverHelper.init();
        viewAnimationManager = new ViewAnimationManager(this);
        viewAnimationManager.setHoverHelper(hoverHelper);

        VReflectionUtils.setNightMode(this, 0);
        VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.1.0.2");
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, true, "GridView");

        VViewUtils.setOnClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // moreBtnContainer was found in initViews; the default click handler below opens the
        // overflow popup through clickShowWindow.
        VViewUtils.setClickAnimByTouchListener(moreBtnContainer); // 增加触摸朦板动画
        setMoreBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShowWindow();
            }
        });

        // These lookups cache the more button's children for sizing, tinting, accessibility and
        // the lazily created moreMenuItem.
        moreItemRoot = moreBtnContainer.findViewById(R.id.item_root);
        moreAnchorView = moreBtnContainer.findViewById(R.id.item_anchorview);
        moreIconButton = (ImageButton) moreBtnContainer.findViewById(R.id.icon);
        moreTitleView = (TextView) moreBtnContainer.findViewById(R.id.title);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 当前布局模式下是否使用的是默认 item 布局
     */
    private boolean isDefaultItemLayout() {
        // True only when the layout for the current mode is the library default: mode 1 the
        // icon-only layout, mode 2 the title-right layout, mode 3 either title-bottom layout,
        // float or immersive; any other mode counts as custom. onCreateViewHolder swaps between
        // the float and immersive layouts only when this holds.
        int mode = itemLayoutUIMode;
        if (mode == 1) {
            if (iconOnlyItemLayoutRes != R.layout.torviria_vlinearmenu_icon_only_item_rom13_5) {
                return false;
            }
        } else if (mode == 2) {
            if (titleRightItemLayoutRes != R.layout.torviria_vlinearmenu_title_right_item_rom13_5) {
                return false;
            }
        } else {
            if (mode != 3) {
                return false;
            }
            if (titleBottomItemLayoutRes != R.layout.torviria_vlinearmenu_title_bottom_item_float_rom13_5
                    && titleBottomItemLayoutRes != R.layout.torviria_vlinearmenu_title_bottom_item_immersive_rom13_5) {
                return false;
            }
        }
        return true;
    }

    private void logBlurState(String tag, Drawable back) {
        // Builds the log only with debug logging on; it reports the blur flags and, for a
        // rounded-corner background, its stroke and solid state.
        if (!VLogUtils.sIsDebugOn)
            return;
        StringBuffer sb = new StringBuffer();
        sb.append("isBlurSuccess  = " + blurSuccess + ";");
        sb.append("isViewBlurEnabled  = " + viewBlurEnabled + ";");
        sb.append("isApplyGlobalTheme  = " + applyGlobalTheme + ";");
        sb.append("isSuportCustomBackgroundBlur  = " + customBackgroundBlur + ";");
        sb.append("background  = " + VStringUtils.getObjectSimpleName(back) + ";");
        sb.append("blurAlpha  = " + getBlurParams().getBlurAlpha() + ";");
        if (back instanceof VRoundedCornerDrawable) {
            VRoundedCornerDrawable roundedCornerDrawable = (VRoundedCornerDrawable) back;
            sb.append("strokeAlpha  = " + roundedCornerDrawable.getStrokeAlphaPlus() + ";");
            sb.append("strokeHideFlag  = " + roundedCornerDrawable.getHideStrokeFlag() + ";");
            sb.append("strokeWidth  = " + roundedCornerDrawable.getStrokeWidth() + ";");
            sb.append("strokeColor  = " + Integer.toHexString(roundedCornerDrawable.getStrokeColor().getDefaultColor()) + ";");
            sb.append("solidColor  = " + Integer.toHexString(roundedCornerDrawable.getSolidColor().getDefaultColor()) + ";");
        }
        VLogUtils.d(TAG, tag + ": sb = " + sb);
    }

    private int adjustHeightSpec(int heightMeasureSpec) {
        // Raises the height to at least the suggested minimum plus the bottom inset while keeping
        // the incoming mode; for example an exact spec of 100 px with a minimum of 120 px and a 48
        // px inset becomes exact 168 px.
        int recyclerViewMaxHeight = getSuggestedMinimumHeight();
        int preBottomOffset = getBottomInsetHeight(VNavigationBarUtils.getGestureMode(context));
        recyclerViewMaxHeight += preBottomOffset;
        // Immersive: the inset becomes padding inside the container that carries the background
        // (see setBackgroundFinal), so the background reaches the bottom edge. Float: the inset
        // pads this view instead, leaving the rounded container above it.
        if (linearMenuType == 1) {// immersive 底部贴边
            VViewUtils.setPaddingRelative(this, getPaddingStart(), getPaddingTop(), getPaddingEnd(), 0);
            VViewUtils.setPaddingRelative(recyclerViewContainer, getPaddingStart(), getPaddingTop(), getPaddingEnd(), preBottomOffset);
        } else {
            VViewUtils.setPaddingRelative(this, getPaddingStart(), getPaddingTop(), getPaddingEnd(), preBottomOffset);
            VViewUtils.setPaddingRelative(recyclerViewContainer, getPaddingStart(), getPaddingTop(), getPaddingEnd(), 0);
        }
        return View.MeasureSpec.makeMeasureSpec(Math.max(View.MeasureSpec.getSize(heightMeasureSpec), recyclerViewMaxHeight),
                View.MeasureSpec.getMode(heightMeasureSpec));
    }

    /**
     * Float bars blur with all four corners rounded. Immersive bars round only the top two
     * corners, matching initRoundRect.
     */
    private void applyBlurBackground(final Drawable background) {
        // Effect type 1 with one radius for the float bar, type 0 with top-only radii for the
        // immersive bar; the corner config is stored in blurParams before setBlurEffect reads it.
        int menuType = this.linearMenuType;
        int blurEffectType = menuType == 0 ? 1 : 0;
        BlurRadiusConfig gradientRadiusConfig = menuType == 0 ? new BlurRadiusConfig(cornerRadius)
                : new BlurRadiusConfig(immersiveCornerRadius, immersiveCornerRadius, 0.0f, 0.0f);
        getBlurParams().setCornerRadius(gradientRadiusConfig);
        getBlurParams().setColorMode(0);
        // 默认背景，或者支持自定义背景模糊的情况
        boolean noGlobalTheme = isDefaultBackgroundResource() || customBackgroundBlur;
        // Any earlier blur material is cleared first so effects are not stacked. The seventh
        // argument is true only when the background is neither the default one nor allowed to blur
        // as a custom one.
        VBlurUtils.clearMaterial(recyclerViewContainer);
        VBlurUtils.setBlurEffect(recyclerViewContainer, blurEffectType, getBlurParams(), false, viewBlurEnabled, applyGlobalTheme, !noGlobalTheme, getMaterialUIMode(),
                1, new BlurOptimizeCallback() {
            @Override
            public void onBlurResult(boolean isSuccess) {
                logBlurState("refreshBlurBackground", background);
                // On failure the drawable passed in is installed, so the bar is not left without a
                // visible background.
                blurSuccess = isSuccess;
                if (!isSuccess) {// 模糊失败，则立即恢复背景图
                    setBackgroundFinal(background);
                } else {// 模糊成功
                    // On success the solid fill is made fully transparent so the blur shows
                    // through; the stroke keeps alpha 1 on the float bar and min(1, blurAlpha) on
                    // the immersive bar, a negative blurAlpha counting as 1. If the background is
                    // not a rounded-corner drawable, setBlurAlpha fails and a transparent drawable
                    // replaces it.
                    float blurAlpha = getBlurParams().getBlurAlpha();
                    blurAlpha = blurAlpha < 0 ? 1.0f : blurAlpha;
                    float strokeAlpha = (getLinearMenuType() == 1) ? Math.min(1.0f, blurAlpha) : 1.0f;
                    boolean success = setBlurAlpha(strokeAlpha, 0.0f);
                    VLogUtils.d(TAG, "refreshBlurBackground, isSuccess =" + success);
                    if (!success) {
                        setBackgroundFinal(new ColorDrawable(Color.TRANSPARENT)); // 透明背景，以显示模糊背景
                    }
                }
            }
        });
    }

    private void refreshItemLayout() {
    }

    private static void tintPopupItems(VListPopupWindow popupWindow, ColorStateList iconTint) {
        // Re-tints the start and end icons of every popup entry in place with SRC_IN; used after a
        // tint change because the popup entries hold their own drawables.
        if (popupWindow == null)
            return;
        List listPopupWindowItems = popupWindow.getListItems();
        for (int i = 0; i < VCollectionUtils.size(listPopupWindowItems); i++) {
            ListPopupItem listPopupWindowItem = (ListPopupItem) VCollectionUtils.getItem(listPopupWindowItems, i);
            VViewUtils.tintDrawableColor(listPopupWindowItem.getIcon(), iconTint, PorterDuff.Mode.SRC_IN);
            VViewUtils.tintDrawableColor(listPopupWindowItem.getEndIcon(), iconTint, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setupRecyclerView() {
        // The horizontal layout manager and the adapter are created once and reused; later calls
        // only re-attach them and refresh the more button margin and any showing popup. The
        // constructor, refreshMenuItems, setLinearMenuType and a posted task in
        // onConfigurationChanged all come through here.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        if (adapter == null) {
            adapter = new MenuAdapter(recyclerView);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // 设置更多按钮的外边距
        updateMoreBtnMargin();

        updatePopupVisibility();
    }

    // =========================================================================================主题颜色================================================================================
    private void refreshBackgroundColor() {
        // Only the library's default background is recolored; with a custom drawable or resource,
        // or no background yet, nothing changes. Colors come from MenuStyleUtils and go through
        // tintDefaultBackground, where colors set by setCustomBackgroundColor take precedence.
        if (!isDefaultBackgroundResource())
            return;

        if (getBackground() == null) {
            return;
        }

        int bgStrokeColorRes = MenuStyleUtils.getStrokeColorRes(this);
        tintDefaultBackground(VResUtils.getColor(context, MenuStyleUtils.getBackgroundColorRes(this)),
                VResUtils.getColor(context, bgStrokeColorRes));
    }

    private void updateMaxItemCount() {
        // Recomputes the default cap for the current breakpoint and re-splits the items only when
        // the value changed, so repeated callbacks with the same result do no layout work.
        if (context == null) {
            VLogUtils.e(TAG, "resetDefItemMaxCounts mContext is null.");
            return;
        }
        int curItemMaxCount = MenuLayoutUtils.getDefaultMaxItemCount(context, responsiveState, curBreakPointLevel);
        if (curItemMaxCount != maxItemCount) {
            maxItemCount = curItemMaxCount;
            refreshMenuItems();
        }
    }

    private void applyDimColors(int startColor, int endColor) {
    }

    private void onFitStateChanged(boolean showFlag, boolean curMinFlag) {
    }

    /**
     * 底部按钮位于浮窗模式时，更改底部更多按钮宽度
     */
    private void updateFloatMoreBtnWidth() {
        // Gives the more button an equal share of the float width, e.g. floatWidth 1000 px over 5
        // slots gives 200 px; a cap of 0 or less returns early instead of dividing by it.
        if (linearMenuType == 0 && floatWidth > 0) {
            int maxItemCount = getMaxItemCount();
            if (maxItemCount <= 0)
                return;
            setMoreBtnWidth(floatWidth / maxItemCount);
        }
    }

    private void refreshMoreBtnVisibility() {
        if (linearMenuType != 0)
            return;
        if (!VViewUtils.isVisibility(moreBtnContainer)) {
            return;
        }
        refreshItemLayout();
    }

    private void updateImmersiveMoreBtnWidth() {
        // Same as updateFloatMoreBtnWidth but for the immersive bar, sharing immersiveWidth over
        // maxItemCount slots.
        if (linearMenuType == 1 && immersiveWidth > 0) {
            int maxItemCount = getMaxItemCount();
            if (maxItemCount <= 0)
                return;
            setMoreBtnWidth(immersiveWidth / maxItemCount);
        }
    }

    /**
     * 设置视图的无障碍属性
     *
     * @param view      目标视图
     * @param isChecked 是否为选中状态
     */
    private void setupAccessibilityDelegate(final View view, final boolean isChecked) {
        // Announces the view as a Button. A checked item is reported neither checkable nor
        // selected and loses its click action; a disabled one loses its click and long-click
        // actions and is marked not clickable; otherwise it is marked clickable.
        if (null == view) {
            return;
        }

        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());

                if (isChecked) {
                    info.setCheckable(false);
                    info.setSelected(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    return;
                }
                if (!info.isEnabled()) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                } else {
                    info.setClickable(true);
                }
            }
        });
    }

    private void bindMoreBtnInfo() {
        // Styles the more button with the adapter's helpers so it matches the bar items: an anchor
        // view with a title, the icon size for the current type and the title style for the
        // adaptive or non-adaptive layout. Nothing happens before the adapter exists.
        MenuAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.updateAnchorView(moreAnchorView, true);
            int moreIconSize = MenuStyleUtils.getIconSize(context, responsiveState, linearMenuType, 0);
            this.adapter.updateIconSize(moreIconButton, moreIconSize);
            this.adapter.updateTitleStyle(moreTitleView, isAdaptiveStyle());
        }
    }

    /**
     * Spreads the free width evenly over the items. Float example: container 1000, item 150, 4
     * items, space 10, start and end 20 gives free = 1000 - 600 - 30 - 40 = 330, so each item is
     * 150 + 82 = 232. With no items or no free space the base width is returned.
     */
    private int computeItemWidth(int containerWidth, int itemWidth, int itemCount, int space, int itemStart, int itemEnd, int menuType) {
        if (itemCount <= 0) {
            onFitStateChanged(false, false);
            return itemWidth;
        }
        int freeSpace = containerWidth - itemWidth * itemCount - space * (itemCount - 1) // 空间宽度
                - itemStart - itemEnd; // recyclerView 边距宽度
        // The immersive bar gives items no start or end margin (see bindMenuViewHolder), so the
        // subtracted padding is added back: the example above gives free 370 and width 242.
        if (menuType == 1) {
            freeSpace = freeSpace + itemStart + itemEnd;
        }

        if (freeSpace <= 0) {
            return itemWidth;
        }
        return itemWidth + freeSpace / itemCount;
    }

    private void updateMoreBtnVisibility() {
        // Only a visibility change does extra work: turning visible registers the button for hover
        // and sets up accessibility once, turning hidden just hides it. Title and style are
        // refreshed on every call while overflowing.
        View moreBtnContainer = this.moreBtnContainer;
        if (moreBtnContainer == null) {
            return;
        }

        int oldVisibility = moreBtnContainer.getVisibility();
        if (isOverflowing) {
            bindMoreBtnInfo();
            moreTitleView.setText(moreTitle);
            if (moreBtnMinWidth == 0) {
                moreBtnMinWidth = MenuStyleUtils.getMoreButtonWidth(context);
            }
            if (oldVisibility != View.VISIBLE) {
                this.moreBtnContainer.setVisibility(View.VISIBLE);
                hoverHelper.addHoverView(this.moreBtnContainer);
                initAccessibility();
            }
        } else if (oldVisibility != View.GONE) {
            this.moreBtnContainer.setVisibility(View.GONE);
        }
    }

    private void setPopupHorizontalOffset(int defaultOffsetRes) {
        // Precedence: a nonzero attribute offset wins and is set as the actual offset; otherwise
        // popHorizontalOffsetValue if nonzero, else the resource from PopupOffsetConfig, is set as
        // the default offset.
        if (popHorizontalOffset == 0) {
            if (popHorizontalOffsetValue == 0) {
                popupWindow.setDefaultHorizontalOffset(VResUtils.getDimensionPixelSize(context, defaultOffsetRes));
            } else {
                popupWindow.setDefaultHorizontalOffset(popHorizontalOffsetValue);
            }
        } else {
            popupWindow.setHorizontalOffset(popHorizontalOffset);
        }
    }

    private void setPopupVerticalOffset(int defaultOffsetRes) {
        // Same precedence as setPopupHorizontalOffset, applied to the vertical offset.
        if (popVerticalOffset == 0) {
            if (popVerticalOffsetValue == 0) {
                popupWindow.setDefaultVerticalOffset(VResUtils.getDimensionPixelSize(context, defaultOffsetRes));
            } else {
                popupWindow.setDefaultVerticalOffset(popVerticalOffsetValue);
            }
        } else {
            popupWindow.setVerticalOffset(popVerticalOffset);
        }
    }

    private void updateMoreBtnMargin() {
        // In the float bar an overflowing list hands its end padding to the more button, because
        // bindMenuViewHolder gives the last list item no end margin in that case. The immersive
        // bar uses no end margin; when it is not overflowing the margin is left as it was.
        if (linearMenuType == 0) {
            if (isOverflowing) {
                VViewUtils.setMarginEnd(moreBtnContainer, this.itemPaddingEnd);
            } else {
                VViewUtils.setMarginEnd(moreBtnContainer, 0);
            }
        } else if (isOverflowing) {
            VViewUtils.setMarginEnd(moreBtnContainer, 0);
        }
    }

    /**
     * 获取圆角 drawable
     *
     * @return 圆角 drawable
     */
    private static VRoundedCornerDrawable getRoundedCornerDrawable(Drawable drawable) {
        // Unwraps the drawable with VViewUtils.getRoundDrawable and returns null unless the result
        // is a VRoundedCornerDrawable, so callers can stop early on any other background.
        drawable = VViewUtils.getRoundDrawable(drawable);
        if (!(drawable instanceof VRoundedCornerDrawable)) {
            return null;
        }

        return (VRoundedCornerDrawable) drawable;
    }

    /**
     * Sorts menuList in place by order and records each item's sorted index as its position;
     * Collections.sort is stable, so items with equal order keep their insertion order. Items are
     * split by index, not visibility: with maxItemCount 5 and 7 items, indexes 0 to 3 stay on the
     * bar and 4 to 6 go to the popup, leaving the fifth slot for the more button. Both target
     * lists must be cleared first, as refreshMenuItems does.
     */
    private void sortAndDistributeItems() {
        // 根据按钮显示优先级排序
        Collections.sort(menuList, new Comparator<MenuItem2>() {
            @Override
            public int compare(MenuItem2 o1, MenuItem2 o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        /*将排序好的MenuItem数据源分为visibleMenuList和moreMenuList*/
        for (int i = 0; i < VCollectionUtils.size(menuList); i++) {
            MenuItem2 menuItem = (MenuItem2) VCollectionUtils.getItem(menuList, i);
            if (menuItem != null) {
                menuItem.setPosition(i);
                if (!isOverflowing) {
                    visibleMenuList.add(menuItem);
                } else {
                    if (i < maxItemCount - 1)
                        visibleMenuList.add(menuItem);
                    else
                        moreMenuList.add(menuItem);
                }
            }
        }
    }

    private void clickShowWindow() {
        // Offsets, anchor, choice mode and entries are rebuilt on every open so checked states and
        // alignment are current. The offset array holds the horizontal resource at index 0 and the
        // vertical one at 1. The more button is marked selected before show; the dismiss listener
        // set in initPopupWindow clears it.
        if (popupWindow == null || moreBtnContainer == null) {
            VLogUtils.e(TAG, "showPopByClick popupWindow or mMoreBtnContainer is null. ");
            return;
        }
        popupWindow.setAnimationMode(popupAlignEnd ? 3 : 1);
        int[] popMargin = PopupOffsetConfig.getInstance().getOffsetRes(context, romVersion, getLinearMenuType());
        setPopupHorizontalOffset(popMargin[0]);
        setPopupVerticalOffset(popMargin[1]);
        popupWindow.setAnchorView(moreBtnContainer);
        popupWindow.setSelectedChoiceMode(menuChoiceMode);
        syncPopupItems(moreMenuList);
        setMoreBtnSelected(true);
        popupWindow.show();
    }

    private void tintDefaultBackground(int bgColor, int bgStrokeColor) {

        // Only the default rounded-corner background is tinted. If either custom color is nonzero,
        // both custom values replace the arguments together, even when one of them is 0. The
        // stroke width is kept, the hide-stroke flag is reapplied and the blur is refreshed
        // against the tinted drawable.
        if (!isDefaultBackgroundResource())
            return;

        VRoundedCornerDrawable bg = getRoundedCornerDrawable(getBackground());
        if (bg == null) {
            return;
        }

        if (customBgSolidColor != 0 || customBgStrokeColor != 0) {// 使用开发者设置的背景色
            bgStrokeColor = customBgStrokeColor;
            bgColor = customBgSolidColor;
        }

        VViewUtils.setRoundDrawableColor(bg, bgColor, bg.getStrokeWidth(), bgStrokeColor);

        VLogUtils.d(TAG, "tintDefaultBgColor, getHideStrokeFlag() = " + getHideStrokeFlag());
        if (getHideStrokeFlag() == -1) {
            bg.setHideStrokeFlag(linearMenuType == 0 ? 0 : 11);
        } else {
            bg.setHideStrokeFlag(getHideStrokeFlag());
        }

        setBackgroundFinal(bg);

        applyBlurBackground(getBackground());
    }

    private int getAdaptiveGridWidth() {
        // Chooses a bar width from the grid layout: layout 2 the small width, 4 the medium width
        // or the large one for device type 2, 8 the large width, each with its own margin and
        // further margin in dp. Width statuses are then adjusted by device type below, and a width
        // still at -1 falls back to computeAdaptiveItemWidth(0).
        int gridWidth = -1, normalMargin = -1, normalAdapterSplitWindowWidth = -1, barExcessWidth;
        WindowInfo windowInfo = ResponsiveManager.getResponsiveState(context);
        GridLayout gridLayout = windowInfo.getGridLayout();
        if (gridLayout != null) {
            VLogUtils.d(TAG, "getAdaptiveGridWidth, gridLayout.getLayout()=" + gridLayout.getLayout() + ", mResponsiveState.mDeviceType =" + windowInfo.deviceType);
            if (gridLayout.getLayout() == 2) {
                gridWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_small_vlinearmenu_width_rom16_0);//小布局网格宽度
                normalMargin = VPixelUtils.dp2Px(context, 40.0f);
                normalAdapterSplitWindowWidth = VPixelUtils.dp2Px(context, 48.0f);
            } else if (gridLayout.getLayout() == 4) {
                if (windowInfo.deviceType == 2) {
                    gridWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_large_vlinearmenu_width_rom16_0);
                    normalMargin = VPixelUtils.dp2Px(context, 48.0f);
                } else {
                    gridWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_medium_vlinearmenu_width_rom16_0);//中布局网格宽度
                    normalMargin = VPixelUtils.dp2Px(context, 40.0f);
                }
                normalAdapterSplitWindowWidth = VPixelUtils.dp2Px(context, 48.0f);
            } else if (gridLayout.getLayout() == 8) {
                gridWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_large_vlinearmenu_width_rom16_0);//大布局网格宽度
                normalMargin = VPixelUtils.dp2Px(context, 48.0f);
                normalAdapterSplitWindowWidth = VPixelUtils.dp2Px(context, 60.0f);
            }
        }

        int screenWidth = VDeviceUtils.getScreenWidth(context);
        if (VReflectionUtils.isOverSeas()) {
            barExcessWidth = VPixelUtils.dp2Px(11.0f);
        } else {
            barExcessWidth = VPixelUtils.dp2Px(context, 10.0f);
        }
        VLogUtils.d(TAG, "screenWidth =" + screenWidth + ", normalMargin =" + normalMargin + ", barExcessWidth =" + barExcessWidth + ", gridWidth =" + gridWidth + ", splitScreenMargin =" + normalAdapterSplitWindowWidth);
        int needWidth;
        VLogUtils.d(TAG, "mResponsiveState.mWindowStatus =" + windowInfo.windowStatus);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            int parentWidth = ((ViewGroup) parent).getWidth();//父布局最大宽度
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            if (layoutParams != null) {
                int requestWidth = gridWidth + normalMargin;
                VLogUtils.d(TAG, "getAdaptiveGridWidth requestWidth = " + requestWidth + ", parentWidth = " + parentWidth);
                // When width plus margin exceeds the parent, e.g. 700 + 120 against a parent of
                // 780, the width becomes 780 - 120 = 660 and is returned at once; a non-positive
                // result falls back to computeAdaptiveItemWidth(0).
                if (parentWidth > 0 && requestWidth > parentWidth) {// 底部菜单实际宽度 + marginHorizontal > 父布局最大宽度
                    gridWidth = parentWidth - normalMargin;
                    VLogUtils.d(TAG, "getAdaptiveGridWidth kuanduxiaoyufubujvkuandu, gridWidth = parentWidth - normalMargin, gridWidth =" + gridWidth);
                    if (gridWidth <= 0) {
                        gridWidth = computeAdaptiveItemWidth(0);
                    }
                    return gridWidth;
                }
            }
        }
        int deviceType = windowInfo.deviceType;
        if (deviceType == 8) {
            int windowStatus = windowInfo.windowStatus;
            // For device type 8, a window status with any of the 0xf0 bits set other than 16
            // replaces the width outright with screen width minus the further margin.
            if ((windowStatus & 0xf0) != 0 && windowStatus != 16) {
                gridWidth = screenWidth - normalAdapterSplitWindowWidth;
                VLogUtils.d(TAG, "getAdaptiveGridWidth splitScreen, foldable unfold, gridWidth =" + gridWidth);
            }
        } else if (deviceType == 1 || deviceType == 4 || deviceType == 2) {
            int windowStatus = windowInfo.windowStatus;
            // Device types 1, 4 and 2 under the same status test only shrink: the width is capped
            // at screen width minus the further margin.
            if ((windowStatus & 0xf0) != 0 && windowStatus != 16) {
                needWidth = screenWidth - normalAdapterSplitWindowWidth;
                if (gridWidth > needWidth) {
                    gridWidth = needWidth;
                }
                VLogUtils.d(TAG, "getAdaptiveGridWidth splitScreen, phone or tablet, gridWidth =" + gridWidth + ", needWidth =" + needWidth);
            }
        }
        if (gridWidth == -1) {
            gridWidth = computeAdaptiveItemWidth(0);
        }
        VLogUtils.d(TAG, "getAdaptiveGridWidth final gridWidth = " + gridWidth);
        return gridWidth;
    }

    private Rect getScreenWidthHeight() {
        // Uses the display's real metrics, which include system bar areas, and caches them in
        // screenRect; later calls return the cached rect.
        if (!screenRect.isEmpty()) {
            return screenRect;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        screenRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        return screenRect;
    }

    private static ColorStateList generateMenuColorStates(int color) {
        // Builds a five-entry state list from one color, with the second and fourth entries at 30%
        // alpha; generateStateListColors maps the entries to states.
        int alphaColor = VViewUtils.colorPlusAlpha(color, 0.3f);
        return VViewUtils.generateStateListColors(color, alphaColor, color, VViewUtils.colorPlusAlpha(color, 0.3f), color);
    }

    private static ColorStateList generateColorStates(Context context, int colorRes) {
        // Returns null for an unusable resource id, so the caller's tint field becomes null rather
        // than a list built from a missing color.
        if (!VResUtils.isAvailableResId(colorRes)) {
            return null;
        }
        return generateMenuColorStates(VResUtils.getColor(context, colorRes));
    }

    private int computeAdaptiveItemWidth(int itemLayoutType) {
        // Starts from the menu max width for the visible item count; a negative value or a custom
        // minimum item width returns it unchanged. With default paddings and the default cap, a
        // shortfall smaller than the cap is absorbed by widening: width 1000, item 200, cap 5 and
        // paddings totalling 4 give freeSpace -4, and since 4 < 5 the result is 1004.
        int itemWidth = MenuLayoutUtils.getMenuMaxWidth(context, responsiveState, itemLayoutType, VCollectionUtils.size(visibleMenuList));
        if (itemWidth < 0) {
            return itemWidth;
        }
        if (menuItemMinWidth > 0) { // 设置 item 最小宽度后，直接使用
            return itemWidth;
        }
        int defaultItemStart = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_item_first_padding_start_rom13_5);
        int defaultItemEnd = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_item_end_padding_end_rom13_5);
        int customerItemStart = context.getResources().getDimensionPixelOffset(R.dimen.torviria_vlinearmenu_item_first_padding_start_rom13_5);
        int customerItemEnd = context.getResources().getDimensionPixelOffset(R.dimen.torviria_vlinearmenu_item_end_padding_end_rom13_5);
        // Paddings count as default if they match either the pixel-size or the pixel-offset form
        // of the default dimensions, which can differ because one rounds and the other truncates.
        if ((itemPaddingStart == defaultItemStart && itemPaddingEnd == defaultItemEnd)
                || (customerItemStart == itemPaddingStart && customerItemEnd == itemPaddingEnd)) {
            // item 数量不是推荐数量时不进行调整
            int curItemMaxCount = MenuLayoutUtils.getDefaultMaxItemCount(context, responsiveState, curBreakPointLevel);
            if (curItemMaxCount != maxItemCount) {
                return itemWidth;
            }

            int realItemWidth = MenuLayoutUtils.getItemWidth(context, menuItemMinWidth, curBreakPointLevel);
            int freeSpace = itemWidth - (realItemWidth * maxItemCount + defaultItemStart + defaultItemEnd);
            if (freeSpace < 0 && Math.abs(freeSpace) < maxItemCount) {
                itemWidth = itemWidth - freeSpace;
            }
        }
        return itemWidth;
    }

    private void syncPopupItems(List menuItemList) {
        // Builds a fresh entry list for the popup from the given items, copying title, enabled and
        // checked state, and an icon only while showPopItemIconFlag is set. Null items are
        // skipped, so popup positions match list indexes only while the list holds no nulls.
        if (popupWindow == null) {
            return;
        }
        List listPopupWindowItems = new ArrayList<>();
        for (int i = 0; i < VCollectionUtils.size(menuItemList); i++) {
            MenuItem2 menuItem = (MenuItem2) VCollectionUtils.getItem(menuItemList, i);
            if (menuItem != null) {
                ListPopupItem listPopupWindowItem = new ListPopupItem(menuItem.getTitle());
                listPopupWindowItems.add(listPopupWindowItem);
                listPopupWindowItem.setEnabled(menuItem.isEnabled());
                listPopupWindowItem.setTitle(menuItem.getTitle());
                listPopupWindowItem.setSelected(menuItem.isChecked());
                listPopupWindowItem.setIcon(showPopItemIconFlag ? MenuItem2.resolveIcon(menuItem, getContext()) : null);
            }
        }
        popupWindow.setListItems(listPopupWindowItems);
    }

    private int getBottomInsetHeight(int gestureMode) {
        // Without fitSystemBarHeight the custom padding is used. Otherwise the bottom inset is
        // used, except that an immersive adaptive-style bar in gesture mode with system-bar
        // avoidance takes at least navBarHeight: inset 0 and navBarHeight 48 give 48.
        if (!fitSystemBarHeight) {
            return customBottomPadding;
        }
        int bottomInset = windowInsetsRect.bottom;
        return linearMenuType == 1 && gestureMode > 0 && avoidSystemBar && isAdaptiveStyle()
                ? Math.max(windowInsetsRect.bottom, navBarHeight) : bottomInset;
    }

    /**
     * More-type items (type 1) look selected while the popup is showing or a click is pending. In
     * modes 0 and 2 the view mirrors the item's checked flag. In single mode only the last checked
     * non-more item in menuList is shown selected, so with A and B both checked only B lights up.
     * State is written only when it differs from the view's.
     */
    private void updateItemSelection(MenuItem2 item, View itemView, boolean isClickPending) {
        if (item == null) {
            VLogUtils.w(TAG, "selectedBottomMenuNotMore: this button is null or moreMenu");
            // A null item still clears the view's selection, so a recycled view does not keep an
            // earlier highlight.
            itemView.setSelected(false);
            return;
        }
        boolean noneMode = menuChoiceMode == 0;
        boolean toggleMode = menuChoiceMode == 2;
        if (item.getItemType() == 1) {
            if ((popupWindow == null || !popupWindow.isShowing()) && !isClickPending) {
                item.setSelectedState(false);
            } else {
                item.setSelectedState(true);
            }
            return;
        } else if (noneMode) {
            if (itemView.isSelected() != item.isChecked()) {
                item.setSelectedState(item.isChecked());
            }
            return;
        } else if (toggleMode) {
            if (itemView.isSelected() != item.isChecked()) {
                item.setSelectedState(item.isChecked());
            }
            return;
        }
        // 查找最后一个已选中的按钮
        MenuItem2 selectedButton = null;
        for (int i = 0; i < VCollectionUtils.size(menuList); i++) {
            MenuItem2 tempButton = (MenuItem2) VCollectionUtils.getItem(menuList, i);
            if (tempButton != null && tempButton.getItemType() != 1 && tempButton.isChecked()) {
                selectedButton = tempButton;
            }
        }

        boolean isSelected = item == selectedButton;
        if (itemView.isSelected() != isSelected) {
            item.setSelectedState(isSelected);
        }
    }

    /**
     * Mode 2 flips the pressed item and reports it. Otherwise every non-more item is rewritten: in
     * single mode (1) only the pressed one ends checked, in mode 0 all end unchecked, and only
     * items whose state changed are reported. Single-mode example: A checked, tap B, then A
     * reports false and B reports true.
     */
    private void selectMenuItem(MenuItem2 button) {
        if (button == null || button.getItemType() == 1) {
            VLogUtils.w(TAG, "selectedBottomMenuNotMore: this button is null or moreMenu");
            return;
        }
        boolean singleMode = menuChoiceMode == 1;
        if (menuChoiceMode == 2) { // 切换型
            button.setChecked(!button.isChecked());
            notifyItemCheckedChanged(button, button.isChecked());
            return;
        }
        for (int i = 0; i < VCollectionUtils.size(menuList); i++) {
            MenuItem2 tmpButton = (MenuItem2) VCollectionUtils.getItem(menuList, i);
            if (tmpButton == null || tmpButton.getItemType() == 1) {
                continue;
            }
            boolean oldIsChecked = tmpButton.isChecked();
            boolean isChecked = singleMode && button == tmpButton;
            tmpButton.setChecked(isChecked);
            if (isChecked != oldIsChecked) {
                notifyItemCheckedChanged(tmpButton, tmpButton.isChecked());
            }
        }
    }

    /**
     * Reads the styleable attributes with the library style as default and recycles the array
     * before resolving global theme colors, which need no attributes.
     */
    private void readAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VLinearMenuView, defStyleAttr, defStyleRes);

        /*横屏下更换样式*/
        useLandStyle = typedArray.getBoolean(R.styleable.VLinearMenuView_isUseLandStyleWhenOrientationLand, false);

        fitSystemBarHeight = typedArray.getBoolean(R.styleable.VLinearMenuView_isLinearMenuViewFitSystemBarHeight, false);

        cardStyle = typedArray.getBoolean(R.styleable.VLinearMenuView_vIsCardStyle, false);
        // The attribute overrides the ROM-based menu type set in the constructor.
        linearMenuType = typedArray.getInt(R.styleable.VLinearMenuView_vLinearMenuType, linearMenuType);

        /*设置菜单选项layout*/
        iconOnlyItemLayoutRes = typedArray.getResourceId(R.styleable.VLinearMenuView_icon_only_itemLayout, R.layout.torviria_vlinearmenu_icon_only_item_rom13_5);
        titleBottomItemLayoutRes = typedArray.getResourceId(R.styleable.VLinearMenuView_title_buttom_itemLayout, R.layout.torviria_vlinearmenu_title_bottom_item_float_rom13_5);
        titleRightItemLayoutRes = typedArray.getResourceId(R.styleable.VLinearMenuView_title_right_itemLayout, R.layout.torviria_vlinearmenu_title_right_item_rom13_5);

        /*背景可配置项*/
        defaultBackgroundRes = typedArray.getResourceId(R.styleable.VLinearMenuView_android_background, R.drawable.torviria_vlinearmenu_background_rom13_5);

        // Tint resources pass through MenuLayoutUtils with the ROM version, 0 meaning no attribute
        // was given.
        menuItemIconTintRes = MenuLayoutUtils.getIconTintRes(context, romVersion, typedArray.getResourceId(R.styleable.VLinearMenuView_menuItemIconTint, 0));
        menuItemTitleTintRes = MenuLayoutUtils.getTitleTintRes(context, romVersion, typedArray.getResourceId(R.styleable.VLinearMenuView_menuItemTitleTint, 0));

        menuIconTint = generateColorStates(context, menuItemIconTintRes);
        menuTitleTint = generateColorStates(context, menuItemTitleTintRes);

        /*设置item间间距*/
        itemSpace = (int) typedArray.getDimension(R.styleable.VLinearMenuView_vitemSpace,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_item_space_rom13_5));
        itemPaddingStart = (int) typedArray.getDimension(R.styleable.VLinearMenuView_paddingStart,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_item_first_padding_start_rom13_5));
        itemPaddingEnd = (int) typedArray.getDimension(R.styleable.VLinearMenuView_paddingEnd,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_item_end_padding_end_rom13_5));
        /*设置更多···按钮的图标*/
        moreIcon = typedArray.getDrawable(R.styleable.VLinearMenuView_iconmore);
        /*设置弹窗属性*/
        popMaxWidth = (int) typedArray.getDimension(R.styleable.VLinearMenuView_pop_maxPopWidth,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_pop_item_maxWidth_rom13_5));
        popMinWidth = (int) typedArray.getDimension(R.styleable.VLinearMenuView_pop_minPopWidth,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_pop_item_minWidth_rom13_5));
        popVerticalOffset = (int) typedArray.getDimension(R.styleable.VLinearMenuView_pop_verticalOffset,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_pop_verticalOffset_rom13_5));
        popHorizontalOffset = (int) typedArray.getDimension(R.styleable.VLinearMenuView_pop_horizontalOffset,
                VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_pop_horizontalOffset_rom13_5));
        popupBackground = typedArray.getDrawable(R.styleable.VLinearMenuView_pop_Background);

        /*是否是大圆角*/
        filletEnabled = typedArray.getBoolean(R.styleable.VLinearMenuView_filletEnable, true);
        // With fillet enabled the radius always comes from MenuStyleUtils and the cornerRadius
        // attribute is ignored.
        if (filletEnabled) {
            cornerRadius = MenuStyleUtils.getFloatCornerRadius(context, true);
        } else {
            cornerRadius = (int) typedArray.getDimension(R.styleable.VLinearMenuView_cornerRadius,
                    VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5));
        }

        /*沉浸式背景圆角*/
        immersiveCornerRadius = MenuStyleUtils.getImmersiveCornerRadius(context);

        // The legacy canSelect flag only sets the default: true gives single choice (1), false
        // none (0); an explicit menuChoiceMode attribute wins.
        int defaultChoiceMode = typedArray.getBoolean(R.styleable.VLinearMenuView_canSelect, false) ? 1 : 0;
        menuChoiceMode = typedArray.getInt(R.styleable.VLinearMenuView_menuChoiceMode, defaultChoiceMode);
        int defaultMaxFontLevel = MenuStyleUtils.getDefaultMaxFontLevel(context, responsiveState);
        maxFontLevel = typedArray.getInteger(R.styleable.VLinearMenuView_maxFontLevel, defaultMaxFontLevel);
        typedArray.recycle();

        // Under a global theme both tint resources are swapped for the theme's text_menu_color,
        // and one three-entry state list, two entries at 30% alpha, is shared by icons and titles.
        if (applyGlobalTheme) {
            menuItemIconTintRes = VGlobalThemeUtils.getGlobalIdentifier(context, menuItemIconTintRes, true, "text_menu_color");
            menuItemTitleTintRes = VGlobalThemeUtils.getGlobalIdentifier(context, menuItemTitleTintRes, true, "text_menu_color");
            int iconColor = VResUtils.getColor(context, menuItemIconTintRes);
            int iconAlphaColor = VViewUtils.colorPlusAlpha(iconColor, 0.3f);
            menuIconTint = VViewUtils.generateStateListColors(iconAlphaColor, iconAlphaColor, iconColor);
            menuTitleTint = menuIconTint;
        }
    }

    private void initAccessibility() {
        // Hides the more button's icon, title and anchor subtree from accessibility and lets the
        // container speak moreTitle as one button. It runs once, from updateMoreBtnVisibility the
        // first time the button is shown.
        if (accessibilityInitialized) return;
        accessibilityInitialized = true;
        VViewUtils.setImportantForAccessibility(moreIconButton, IMPORTANT_FOR_ACCESSIBILITY_NO);
        VViewUtils.setImportantForAccessibility(moreTitleView, IMPORTANT_FOR_ACCESSIBILITY_NO);
        VViewUtils.setImportantForAccessibility(moreAnchorView, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        moreBtnContainer.setContentDescription(moreTitle);
        setupAccessibilityDelegate(moreBtnContainer, false);
    }

    private void initPopupWindow() {
        // Without overflow the popup reference is dropped. An existing popup only gets fresh
        // entries, so width, animation and background settings are applied just once, at creation.
        if (!isOverflowing) {
            popupWindow = null;
            return;
        }
        if (popupWindow != null) {
            syncPopupItems(moreMenuList);
            return;
        }
        popupWindow = new VListPopupWindow(context);
        syncPopupItems(moreMenuList);
        popupAlignEnd = isPopupAlignEnd();
        if (popupAnimationStyle != 0) {
            popupWindow.setAnimationStyle(popupAnimationStyle);
        } else {
            popupWindow.setAnimationMode(popupAlignEnd ? 3 : 1);
        }

        popupWindow.setMaxWidth(popMaxWidth);
        popupWindow.setMinWidth(popMinWidth);

        // refreshMenuItems fills moreMenuList through sortAndDistributeItems before calling this;
        // the first overflow item's icon size sets the size for all popup icons.
        MenuItem2 firstMoreItem = (MenuItem2) moreMenuList.get(0);
        if (firstMoreItem != null && firstMoreItem.getIconSize() > 0) {
            popupWindow.setItemIconSize(firstMoreItem.getIconSize());
        }

        if (popupBackground != null) {
            popupWindow.setBackgroundDrawable(popupBackground);
        }

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes moreMenuList directly, matching the order built by
                // syncPopupItems. The click is handled as a selection and a click notification
                // before the popup is dismissed.
                popupWindow.setItemClicked(position, true);
                popupWindow.setItemHovered(position, false);

                MenuItem2 menuItem = (MenuItem2) VCollectionUtils.getItem(moreMenuList, position);
                selectMenuItem(menuItem);
                notifyItemClicked(menuItem);
                popupWindow.dismissPopup();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clearing the more button's selected look here pairs with
                // setMoreBtnSelected(true) in clickShowWindow.
                setMoreBtnSelected(false);
            }
        });

        popupWindow.setPopupStateListener(new VListPopupWindow.PopupStateListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onShow() {
                lastWindowStatus = responsiveState.windowStatus;
            }
        });
    }

    private void initRoundRect() {

        // Only the default rounded-corner background gets radii and the hide-stroke flag. It is
        // called from onFinishInflate, setLinearMenuType, the radius setters and configuration
        // changes so both are reapplied; G2 corners on the container are set only for corners with
        // a positive radius, and the blur is refreshed last.
        if (!isDefaultBackgroundResource())
            return;

        VRoundedCornerDrawable backgroundDrawable = getRoundedCornerDrawable(getBackground());
        if (backgroundDrawable == null) {
            return;
        }

        int radius;
        float topRadius, bottomRadius;
        if (linearMenuType == 0) {// 浮窗圆角：各角 radius=cornerRadius
            radius = this.cornerRadius;
            topRadius = radius;
            bottomRadius = topRadius;
        } else {// 沉浸式圆角：上方 radius=immersiveCornerRadius，下方 radius=0
            radius = immersiveCornerRadius;
            topRadius = radius;
            bottomRadius = 0f;
        }

        VViewUtils.setCornerRadii(backgroundDrawable, topRadius, topRadius, bottomRadius, bottomRadius);
        VLogUtils.d(TAG, "initRoundRect, getHideStrokeFlag() = " + getHideStrokeFlag());
        // -1 picks the default flag by menu type, as in tintDefaultBackground.
        if (getHideStrokeFlag() == -1) {
            backgroundDrawable.setHideStrokeFlag(linearMenuType == 0 ? 0 : 11);
        } else {
            backgroundDrawable.setHideStrokeFlag(getHideStrokeFlag());
        }
        setBackgroundFinal(backgroundDrawable);
        G2CornerUtil.setViewG2Corner(recyclerViewContainer, radius, topRadius > 0, topRadius > 0, bottomRadius > 0, bottomRadius > 0);

        applyBlurBackground(getBackground());
    }

    private void initViews() {
        // The inflated container holds the nested scroll layout and the recycler view. The
        // recycler view is set up before moreBtnContainer is looked up, and the background is
        // loaded last, once the container it is placed on exists.
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBaselineAligned(false);

        LayoutInflater.from(context)
                .inflate(R.layout.torviria_vlinearmenu_container_recyclerview_rom13_5, this, true);
        recyclerViewContainer = (VLinearMenuMaxWidthLayout) findViewById(R.id.vlinearmenuview_recyclerview_container);
        nestedScrollLayout = (NestedScrollLayout) findViewById(R.id.vlinearmenuview_nested_scroll_layout);
        /*所有子view禁用无障碍朗读*/
        recyclerView = (RecyclerView) findViewById(R.id.vlinearmenuview_recyclerview);
        VViewUtils.setImportantForAccessibility(recyclerView, IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The recycler view reports no class name and no click action, so only the item views set
        // up in bindMenuViewHolder are announced.
        recyclerView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                info.setClassName("");
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        });
        setupRecyclerView();
        moreBtnContainer = findViewById(R.id.vlinearmenuview_more_btn);
        setDimLayerEndColor(dimLayerEndColor);
        /*初始化 uiMode*/
        uiMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // A width change rebinds every item, since bindMenuViewHolder derives item and text widths
        // from the current bar width.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect oldRect = new Rect(oldLeft, oldTop, oldRight, oldBottom);
                Rect newRect = new Rect(left, top, right, bottom);
                if (oldRect.width() != newRect.width()) {
                    if (adapter == null) {
                        return;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        /*初始化背景*/
        setBackgroundFinal(MenuLayoutUtils.loadBackground(this, defaultBackgroundRes));
    }

    private void updateRecyclerHeight(int menuType) {
        // Sets a minimum height rather than a fixed one, so taller content can still grow; the
        // value depends on menu type and the adaptive style.
        int recyclerViewHeight = MenuStyleUtils.getRecyclerViewHeight(context, responsiveState, menuType, isAdaptiveStyle());
        VViewUtils.setMinimumHeight(recyclerView, recyclerViewHeight);
    }

    private void notifyMoreItemClick(MenuItem2 button) {
        if (itemClickListener != null && button != null)
            itemClickListener.onMoreMenuClick(button);
    }

    private void setBackgroundFinal(Drawable drawable) {
        // Every background ends up on the container: this view's own background is cleared so
        // nothing draws behind the rounded, blurred container, and getBackground is overridden to
        // read the container's.
        super.setBackground(null);
        if (recyclerViewContainer != null) {
            recyclerViewContainer.setBackground(drawable);
        }
    }

    private void setFloatMarginHorizontal(int marginDimen) {
        // Side margins apply only to the float bar's container; the immersive container keeps the
        // full width.
        if (linearMenuType == 0) {/*沉浸式状态下不处理*/
            if (recyclerViewContainer != null && recyclerViewContainer.getLayoutParams() != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerViewContainer.getLayoutParams();
                layoutParams.setMarginStart(marginDimen);
                layoutParams.setMarginEnd(marginDimen);
                recyclerViewContainer.setLayoutParams(layoutParams);
            }
        }
    }

    private void setMoreBtnWidth(int width) {
        // Skips when the layout already has this width, otherwise stores max(width,
        // moreBtnMinWidth) in both the layout params and moreBtnWidth.
        if (moreItemRoot != null && moreItemRoot.getLayoutParams() != null) {
            ViewGroup.LayoutParams lp = moreItemRoot.getLayoutParams();
            if (lp.width == width) {
                return;
            }
            if (width < moreBtnMinWidth) {
                width = moreBtnMinWidth;
            }
            lp.width = width;
            moreBtnWidth = width;
        }
    }

    private void notifyItemClicked(MenuItem2 menuItem) {
        // Each click fires three callbacks in order: onItemClick with the item's order,
        // onMenuItemClick, then onMoreMenuClick through notifyMoreItemClick, for bar and popup
        // items alike.
        if (itemClickListener != null && menuItem != null) {
            itemClickListener.onItemClick(menuItem.getOrder()); //底部菜单点击事件回调
            itemClickListener.onMenuItemClick(menuItem);
            notifyMoreItemClick(menuItem);
        }
    }

    private void notifyItemCheckedChanged(MenuItem2 menuItem, boolean isChecked) {
        if (itemClickListener != null && menuItem != null) {
            itemClickListener.onCheckedChanged(menuItem, isChecked);
        }
    }

    private boolean isPopupAlignEnd() {
        // End alignment applies to device types 8 and 2 in window status 1 or 16; it selects popup
        // animation mode 3 instead of 1.
        if ((responsiveState.getDeviceType() == 8 || responsiveState.getDeviceType() == 2)
                && (responsiveState.getWindowStatus() == 1 || responsiveState.getWindowStatus() == 16)) {
            return true;
        }
        return false;
    }

    // =========================================================================================公开方法================================================================================

    public void refreshWindowInsets() {
        // Without fitSystemBarHeight only a relayout is needed, since adjustHeightSpec then uses
        // customBottomPadding. Otherwise the root's current insets are dispatched down the tree
        // again so onApplyWindowInsets can update windowInsetsRect; with no insets available
        // nothing happens.
        if (!fitSystemBarHeight) {
            requestLayout();
            return;
        }
        View contentView = getRootView();
        if (contentView == null) {
            return;
        }
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(contentView);
        if (windowInsets == null) {
            return;
        }
        ViewCompat.dispatchApplyWindowInsets(contentView, windowInsets);
    }

    protected void updatePopupVisibility() {
        // A showing popup follows the more button: it is re-anchored and shown again while the
        // button is visible and dismissed when it is not.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (VViewUtils.isVisibility(moreBtnContainer)) {
                popupWindow.setAnchorView(moreBtnContainer);
                popupWindow.show();
            } else {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 删除菜单按钮
     */
    public void clearMenus() {
        // Only the lists are emptied; the adapter keeps its own copy, so the bar shows the old
        // items until refreshMenuItems runs.
        menuList.clear();
        moreMenuList.clear();
        visibleMenuList.clear();
    }

    public void updateElevationShadow() {
        // Runs only while attached, with a container, and while the dispatched visibility is
        // VISIBLE.
        if (recyclerViewContainer == null || !isAttachedToWindow() || getDispatchVisibility() != VISIBLE) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, hashCode() + "-resetElevationShadow: " + "mRecyclerViewContainer = " + recyclerViewContainer
                        + ";isAttachedToWindow = " + isAttachedToWindow()
                        + ";getDispatchVisibility = " + getDispatchVisibility() + ";" + new Exception().getStackTrace()[1].getMethodName());
            }
            return;
        }

        View shadowContainer = recyclerViewContainer;
        Rect curGlobalVisibleRect = new Rect();
        boolean isGlobalVisibleRect = shadowContainer.getGlobalVisibleRect(curGlobalVisibleRect);
        if (VLogUtils.sIsDebugOn) {
            StringBuffer sb = new StringBuffer();
            sb.append("【curGlobalVisibleRect  = " + curGlobalVisibleRect + ";");
            sb.append("isGlobalVisibleRect  = " + isGlobalVisibleRect + ";");
            sb.append("equals  = " + lastShadowRect.equals(curGlobalVisibleRect) + ";】");
            VLogUtils.d(TAG, hashCode() + "-resetElevationShadow: sb = " + sb);
        }
        if (!isGlobalVisibleRect || curGlobalVisibleRect.width() == 0 || curGlobalVisibleRect.height() == 0) {//不可见或者宽高为0，使用屏幕一半大小作为兜底位置
            Rect rect = getScreenWidthHeight();
            curGlobalVisibleRect.set(0, 0, rect.width() / 2, rect.height() / 2);
        }
        if (curGlobalVisibleRect.width() <= 0 || curGlobalVisibleRect.height() <= 0) {//宽高无效
            return;
        }
        if (lastShadowRect.equals(curGlobalVisibleRect)) {//位置并没有变化，不刷新阴影
            return;
        }
        // The rect is recorded before the shadow calls, so the same position is not retried even
        // when setting the light source fails.
        lastShadowRect.set(curGlobalVisibleRect);
        // The float bar places the light source from the container's global top-left and the ROM's
        // geometry; when both light-source calls succeed the style elevation is used, otherwise a
        // fixed elevation and, from API 28, a spot shadow color. The immersive bar uses its own
        // fixed elevation.
        if (linearMenuType == 0) {
            int[] displayRound = {curGlobalVisibleRect.left, curGlobalVisibleRect.top};
            float[] lightSourceGeometry = MenuStyleUtils.getLightSourceGeometry(getRomVersion());
            boolean isSetViewLightSourceGeometrySuccess = VViewShadowUtils.setViewLightSourceGeometry(shadowContainer, displayRound[0], displayRound[1],
                    lightSourceGeometry[0], lightSourceGeometry[1]);
            float[] lightSourceRadiaAlpha = MenuStyleUtils.getLightSourceAlpha(context, romVersion, linearMenuType);
            boolean isSetViewLightSourceAlphaSuccess = VViewShadowUtils.setViewLightSourceAlpha(shadowContainer, lightSourceRadiaAlpha[0], lightSourceRadiaAlpha[1]);
            if (isSetViewLightSourceGeometrySuccess && isSetViewLightSourceAlphaSuccess) {
                VViewShadowUtils.resetShadowDefaultColor(shadowContainer);
                VViewShadowUtils.setViewElevation(shadowContainer, MenuStyleUtils.getElevation(context, romVersion, linearMenuType));
                shadowContainer.invalidate();
            } else {
                VViewShadowUtils.setViewElevation(shadowContainer, VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_elevation_rom13_5));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    shadowContainer.setOutlineSpotShadowColor(MenuStyleUtils.getShadowColor(context, romVersion, linearMenuType));
                }
            }
        } else {
            VViewShadowUtils.setViewElevation(shadowContainer, VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlinearmenu_immersive_elevation_rom16_0));
        }
    }

    /**
     * 设置默认背景的填充色和描边色
     */
    public void setCustomBackgroundColor(int solidColor, int strokeColor) {
        // The colors are stored, so later tints after night-mode or dynamic-color changes keep
        // using them; passing 0 for both returns to theme colors on the next tint.
        customBgSolidColor = solidColor;
        customBgStrokeColor = strokeColor;
        tintDefaultBackground(solidColor, strokeColor);
    }

    public VLinearMenuView setMenuItemListener(MenuItemListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public VLinearMenuView setMenuList(List menuItems) {
        // Replaces the source list's contents; the bar does not change until refreshMenuItems is
        // called.
        VCollectionUtils.clearAndAddAll(menuList, menuItems);
        return this;
    }

    public void selectItemCheckedAt(int index, boolean isChecked) {
        // The index is into menuList, which refreshMenuItems sorts by order, so after the first
        // refresh it refers to the sorted position.
        selectItemChecked((MenuItem2) VCollectionUtils.getItem(menuList, index), isChecked);
    }

    /**
     * 添加单个按钮
     *
     * @param item 按钮
     */
    public VLinearMenuView addMenuItem(MenuItem2 item) {
        // Items already present by equals are ignored; as with setMenuList, nothing is shown until
        // refreshMenuItems.
        if (menuList.contains(item)) {
            return this;
        }
        menuList.add(item);
        return this;
    }

    /**
     * 设置更多
     *
     * @param icon  更多 button 图标
     * @param title 更多 button 描述
     */
    public void setMoreButton(Drawable icon, String title) {
        // Stored only; the title reaches the button on the next updateMoreBtnVisibility and
        // becomes the content description in initAccessibility.
        moreIcon = icon;
        moreTitle = title;
    }

    public boolean isAdaptiveStyle() {
        // Depends on ROM version, the landscape option, responsive state, menu type, layout mode
        // and whether that mode uses its default layout; it decides which title margin
        // updateTitleStyle sets and part of the bottom inset rule.
        return MenuLayoutUtils.isAdaptiveStyle(romVersion, useLandStyle, responsiveState, linearMenuType, itemLayoutUIMode, isDefaultItemLayout());
    }

    public boolean setSolidAlpha(float alpha) {
        // Returns false when the background is not a rounded-corner drawable; a negative alpha
        // leaves the fill unchanged but still returns true.
        Drawable drawable = VViewUtils.getRoundDrawable(getBackground());
        if (!(drawable instanceof VRoundedCornerDrawable)) {
            return false;
        }
        VRoundedCornerDrawable rcd = (VRoundedCornerDrawable) drawable;
        if (alpha >= 0) {
            rcd.setSolidAlphaPlus(alpha);
        }
        return true;
    }

    @Override
    public void bindGridRule(GridRule gridRule) {
        // Registers this view for breakpoint callbacks before binding the rule; the rule counts as
        // this component's own when it references "component" with id 0 or this view's id.
        gridRule.addBreakPointListener(getBreakPointChangeListener());
        getGridContainer().bindGridRule(gridRule);
        isComponentGridRule = TextUtils.equals(gridRule.getReference(), "component") && (gridRule.getReferenceComponentId() == 0 || gridRule.getReferenceComponentId() == getId());
        this.gridRule = gridRule;
    }

    public boolean setStrokeAlpha(float alpha) {
        // A negative alpha keeps the current stroke and still returns true, which
        // setViewBlurEnabled relies on to restore only the fill.
        Drawable drawable = VViewUtils.getRoundDrawable(getBackground());
        if (!(drawable instanceof VRoundedCornerDrawable)) {
            return false;
        }
        VRoundedCornerDrawable rcd = (VRoundedCornerDrawable) drawable;
        if (alpha >= 0) {
            rcd.setStrokeAlphaPlus(alpha);
        }
        return true;
    }

    public boolean setBlurAlpha(float strokeAlpha, float solidAlpha) {
        // The stroke is touched only after the solid alpha succeeded; both fail together for a
        // non-rounded background.
        if (!setSolidAlpha(solidAlpha)) {
            return false;
        }
        return setStrokeAlpha(strokeAlpha);
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        return super.dispatchApplyWindowInsets(insets);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Posted from onGlobalLayout, so the shadow is refreshed on a frame after each layout
        // pass.
        updateElevationShadow();
    }

    public void pauseHover() {
        hoverHelper.pause();
    }

    /**
     * 展示浮窗动画
     */
    public void showAnimation(boolean show, int delay) {
        animateVisibility(show, delay, true);
    }

    /**
     * 以动画形式显示或隐藏本浮窗
     *
     * @param show       true：显示动画；false：隐藏动画
     * @param delay      动画延时
     * @param scale 是否需要执行缩放动画
     */
    public void animateVisibility(boolean show, int delay, boolean scale) {
        viewAnimationManager.playAnimation(show, delay, scale);
    }

    public void resumeHover() {
        hoverHelper.resume();
    }

    /**
     * 获取设置的背景
     *
     * @return 背景
     */
    @Override
    public Drawable getBackground() {
        // Reports the container's drawable, because setBackgroundFinal keeps this view's own
        // background empty; every tint and blur path reads the background through here.
        if (recyclerViewContainer == null) {
            return null;
        }
        return recyclerViewContainer.getBackground();
    }

    public BlurOptions getBlurParams() {
        // Recreated if null, so callers always get a usable options object.
        if (blurParams == null) {
            blurParams = new BlurOptions();
        }
        return blurParams;
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        return this;
    }

    public int getContentLayoutContainerVisibility() {
        return recyclerViewContainer.getVisibility();
    }

    public int getContentLayoutVisibility() {
        return recyclerView.getVisibility();
    }

    public int getCurBreakPointLevel() {
        return curBreakPointLevel;
    }

    public int getDispatchVisibility() {
        return dispatchVisibility;
    }

    @Override
    public GridContainer getGridContainer() {
        return gridContainer;
    }

    public int getHideStrokeFlag() {
        return hideStrokeFlag;
    }

    public int getItemTextMaxDisplayWidth() {
        return itemTextMaxDisplayWidth;
    }

    public int getLinearMenuType() {
        return linearMenuType;
    }

    /**
     * 获取底部菜单按钮列表
     */
    @Deprecated
    public List<MenuItem2> getListMenu() {
        return menuList;
    }

    /**
     * 获取底部菜单按钮列表
     */
    public List<MenuItem2> getListMenuNew() {
        // Returns a copy, so callers can change it without touching menuList.
        List<MenuItem2> menus = new ArrayList<>();
        if (menuList != null) {
            menus.addAll(menuList);
        }
        return menus;
    }

    protected int getMaterialUIMode() {
        return materialUIMode;
    }

    public int getMaxFontLevel() {
        return maxFontLevel;
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    @Override
    public List<MenuEntry> getMenuList() {
        // Active only behind the feature check; returns the adapter's items, meaning the bar items
        // without the popup entries, as a new list.
        if (!VFeatureUtils.isFeatureOffice6_0()) {
            return Collections.emptyList();
        }
        if (adapter != null) {
            List<MenuEntry> itemList = new ArrayList<>();
            for (MenuItem2 item : (List<MenuItem2>) adapter.getMenuItems()) {
                itemList.add(item);
            }
            return itemList;
        }
        return Collections.emptyList();
    }

    public int getMenuSelectedChoiceMode() {
        return menuChoiceMode;
    }

    public VListPopupWindow getPopupWindow() {
        return popupWindow;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ViewGroup getRecyclerViewContainer() {
        return recyclerViewContainer;
    }

    /**
     * 获取阴影刷新延时时间
     */
    protected long getRefreshShadowDelay() {
        // Delay passed to Choreographer in onGlobalLayout; 0 here, and subclasses may override it.
        return 0L;
    }

    public WindowInfo getResponsiveState() {
        return responsiveState;
    }

    /**
     * 获取UI版本
     */
    public float getRomVersion() {
        return romVersion;
    }

    public View getView() {
        return this;
    }

    public ViewAnimationManager getViewAnimationMananger() {
        return viewAnimationManager;
    }

    /**
     * 设置某个按钮是否可用
     *
     * @param index   按钮索引
     * @param enabled 是否可用
     */
    public void setItemEnabled(int index, boolean enabled) {
        // Bar items occupy the first indexes of the sorted menuList, so the same index refreshes
        // the adapter; a popup item's change shows the next time the popup is opened, since its
        // entries are rebuilt then.
        MenuItem2 item = (MenuItem2) VCollectionUtils.getItem(menuList, index);
        if (item == null) {
            return;
        }
        item.setEnabled(enabled);
        if (adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * 替换 MenuItem
     *
     * @param index    要替换的索引
     * @param menuItem 需要替换的 MenuItem
     */
    /** Shows or hides the item at index; the menu lays its items out again. */
    public void setItemVisible(int index, boolean visible) {
        MenuItem2 item = (MenuItem2) VCollectionUtils.getItem(menuList, index);
        if (item != null) {
            item.setVisible(visible);
            refreshMenuItems();
        }
    }

    public void replaceMenuItem(int index, MenuItem2 menuItem) {
        // Ignored when nothing is at the index or the replacement is null; otherwise the item is
        // swapped in and the whole split is recomputed, so a different order value can move it.
        MenuItem2 item = (MenuItem2) VCollectionUtils.getItem(menuList, index);
        if (item == null || menuItem == null)
            return;
        VCollectionUtils.replaceIndex(menuList, index, menuItem);
        refreshMenuItems();
    }

    public boolean isCardStyle() {
        return cardStyle;
    }

    @Override
    public void performMenuClick(MenuEntry menuEntry) {
        // Looks the item up by id in the adapter's list, so only items currently on the bar can be
        // clicked this way; it then runs the same selection and notification as a tap.
        if (!VFeatureUtils.isFeatureOffice6_0()) {
            return;
        }
        if (menuEntry == null) {
            return;
        }
        int itemId = menuEntry.getItemId();
        if (adapter == null) {
            return;
        }
        adapter.onClickMenu(itemId);
    }

    @Override
    public void setMenuVisibility(int visibility) {
        if (!VFeatureUtils.isFeatureOffice6_0()) {
            return;
        }
        setVisibility(visibility);
    }

    /**
     * 刷新菜单项
     */
    public void refreshMenuItems() {
        // Order matters: the lists are cleared before sortAndDistributeItems appends to them,
        // isOverflowing is set before the more button, the split and the popup read it, and
        // setupRecyclerView guarantees the adapter exists before setData. Overflow counts every
        // item in menuList, visible or not: 6 items with a cap of 5 overflow even if one is
        // hidden.
        visibleMenuList.clear();
        moreMenuList.clear();
        isOverflowing = VCollectionUtils.size(menuList) > maxItemCount;
        updateMoreBtnVisibility();
        sortAndDistributeItems();
        setupRecyclerView();
        adapter.setData(visibleMenuList, itemLayoutUIMode, itemSpace, linearMenuType);
        updateRecyclerHeight(linearMenuType);
        initPopupWindow();
        refreshMoreBtnVisibility();
    }

    @Override
    public void setMenuListener(MenuObserver listener) {
        if (!VFeatureUtils.isFeatureOffice6_0()) {
            return;
        }
        this.menuListener = listener;
    }

    /**
     * 设置某个按钮的选中状态
     *
     * @param button    菜单按钮
     * @param isChecked 是否选中
     */
    public void selectItemChecked(MenuItem2 button, boolean isChecked) {
        if (button == null) {
            return;
        }
        // Uses the item's setSelectChecked instead of the choice-mode logic in selectMenuItem,
        // then rebuilds the whole bar so the new state is drawn.
        button.setSelectChecked(isChecked);
        refreshMenuItems();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Collects the bottom space from the result: API 30 and newer read only navigation bar
        // insets, API 29 the system window insets object, older releases the per-side getters. A
        // relayout is requested only when the rect changed.
        WindowInsets result = super.onApplyWindowInsets(insets);
        StringBuffer sb = new StringBuffer();
        sb.append("fitSystemBarHeight  = " + fitSystemBarHeight + ";");
        sb.append("avoidanceBar  = " + avoidSystemBar + ";");
        sb.append("linearMenuType  = " + linearMenuType + ";");
        sb.append("SDK_INT  = " + Build.VERSION.SDK_INT + ";");
        sb.append("curRect  = " + windowInsetsRect + ";");
        Rect toRect = new Rect(); //负责存储底栏新的rect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Insets navigationBarInsets = result.getInsets(WindowInsets.Type.navigationBars());
            toRect.set(navigationBarInsets.left, navigationBarInsets.top, navigationBarInsets.right, navigationBarInsets.bottom);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Insets systemWindowInsets = result.getSystemWindowInsets();
            toRect.set(systemWindowInsets.left, systemWindowInsets.top, systemWindowInsets.right, systemWindowInsets.bottom);
        } else {
            toRect.set(result.getSystemWindowInsetLeft(), result.getSystemWindowInsetTop(),
                    result.getSystemWindowInsetRight(), result.getSystemWindowInsetBottom());
        }
        sb.append("toRect  = " + toRect + ";");
        VLogUtils.i(TAG, "onApplyWindowInsets: sb = " + sb);
        if (!windowInsetsRect.equals(toRect)) {//更新rect
            windowInsetsRect.set(toRect);
            requestLayout();
        }
        return result;
    }

    // =========================================================================================生命周期================================================================================

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clipping is turned off on the parent, this view and the container so the container's
        // elevation shadow can draw outside their bounds. The global layout listener added below
        // drives the shadow refresh and is removed again in onDetachedFromWindow.
        VViewUtils.setClipChildrenClipToPadding(getParent(), false);
        VViewUtils.setClipChildrenClipToPadding(this, false);
        VViewUtils.setClipChildrenClipToPadding(recyclerViewContainer, false);
        updateRecyclerHeight(linearMenuType);

        refreshWindowInsets();

        getViewTreeObserver().addOnGlobalLayoutListener(this);

        resumeHover();
        MenuHostRegistry.getInstance().register(this);
    }

    @Override
    public void onBreakPointChange(GridOp grid) {
        // Derives the float content width and side margins from the breakpoint level and the
        // measured width, while immersiveWidth always takes the full width. Levels 1 and 2 use the
        // breakpoint's dp margin on each side: width 1080 with a 72 px margin gives floatWidth
        // 936. Levels 4 and 8 center a fixed width; other levels use margin 0 and keep the
        // previous floatWidth.
        if (grid == null || grid.getBreakPoint() == null) {
            return;
        }
        curBreakPointLevel = grid.getBreakPoint().getLevel();
        int vLinearMenuViewWidth = getMeasuredWidth(); /*VLinearMenuView网格布局的宽度*/
        immersiveWidth = vLinearMenuViewWidth;
        int marginHorizontal;/*VLinearMenuView网格布局距离父容器的左右边距*/
        if (curBreakPointLevel == 1) {
            marginHorizontal = VResUtils.dp2Px(grid.getBreakPoint().getMargin());
            floatWidth = vLinearMenuViewWidth - marginHorizontal * 2;
        } else if (curBreakPointLevel == 2) {
            marginHorizontal = VResUtils.dp2Px(grid.getBreakPoint().getMargin());
            floatWidth = vLinearMenuViewWidth - marginHorizontal * 2;
        } else if (curBreakPointLevel == 4) {
            marginHorizontal = VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_vlinearmenu_float_min_margin_horizontal_rom16_0);
            // On device type 2 the large width is used and centered when it fits with the minimum
            // margins on both sides, otherwise the bar fills the width minus both minimum margins.
            // Example: width 1000, large 800, minimum 40: 880 fits, so the margin is (1000 - 800)
            // / 2 = 100.
            if (responsiveState != null && responsiveState.getDeviceType() == 2) {
                int largeWidth = VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_large_vlinearmenu_width_rom16_0);
                floatWidth = largeWidth;
                int doubleMargin = marginHorizontal * 2;
                if (vLinearMenuViewWidth >= largeWidth + doubleMargin) {
                    marginHorizontal = (vLinearMenuViewWidth - largeWidth) / 2;
                } else {
                    floatWidth = vLinearMenuViewWidth - doubleMargin;
                }
            } else {
                floatWidth = VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_medium_vlinearmenu_width_rom16_0);
                marginHorizontal = (vLinearMenuViewWidth - floatWidth) / 2;
            }
        } else if (curBreakPointLevel == 8) {
            floatWidth = VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_large_vlinearmenu_width_rom16_0);
            marginHorizontal = (vLinearMenuViewWidth - floatWidth) / 2;
        } else {
            marginHorizontal = 0;
        }
        setFloatMarginHorizontal(marginHorizontal);

        // Cap and more button width are updated after the widths, since the more button width
        // divides the new width by the new cap.
        if (useDefaultMaxItemCount) {
            updateMaxItemCount();
        }

        if (linearMenuType == 0) {
            updateFloatMoreBtnWidth();
        } else {
            updateImmersiveMoreBtnWidth();
        }

        VLogUtils.d(TAG, "onBreakPointChange: " + "mCurBreakPointLevel=" + curBreakPointLevel + " vLinearMenuViewWidth=" + vLinearMenuViewWidth + " marginHorizontal=" + marginHorizontal + " mImmersiveWidth=" + immersiveWidth + " mFloatWidth=" + floatWidth + " mLinearMenuType=" + linearMenuType + " isUseDefaultMaxItemCount=" + useDefaultMaxItemCount);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The responsive state is refreshed first because the item cap, heights and popup
        // alignment below read it.
        super.onConfigurationChanged(newConfig);

        gridContainer.onConfigurationChanged(newConfig);
        responsiveState = ResponsiveManager.getResponsiveState(context);

        int newMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // Recolors only while following the configuration and when the night bits changed; tints
        // set through setMenuIconTint or setMenuTitleTint are kept.
        if (nightModeFollowConfigFlag && uiMode != newMode) {
            uiMode = newMode;
            setDimLayerEndColor(dimLayerEndColor); /*设置抽菜单暗化色*/
            refreshBackgroundColor();
            // 暗黑模式发生了变化，如果用户没有指定 icon 和 title 的颜色，则重新生成一套
            if (iconTintFollowsDefault) {
                menuIconTint = generateColorStates(context, menuItemIconTintRes);
                tintPopupItems(popupWindow, menuIconTint); /*弹窗菜单icon设置*/
            }
            if (titleTintFollowsDefault) {
                menuTitleTint = generateColorStates(context, menuItemTitleTintRes);
            }
        }

        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        if (useLandStyle) {
            updateRecyclerHeight(linearMenuType);
        }

        if (useDefaultMaxItemCount) {
            updateMaxItemCount();
        }

        boolean isRefresh = false;
        // A changed fillet radius rebuilds the corners; if the hide-stroke flag was set
        // explicitly, initRoundRect runs anyway so the flag is reapplied, but not twice in one
        // pass.
        if (filletEnabled && linearMenuType == 0) {
            int newCornerRadius = MenuStyleUtils.getFloatCornerRadius(context, true);
            if (this.cornerRadius != newCornerRadius) {
                this.cornerRadius = newCornerRadius;
                initRoundRect();
                isRefresh = true;
            }
        }

        if (getHideStrokeFlag() != -1 && !isRefresh) {
            VLogUtils.d(TAG, "onConfigurationChanged, initRoundRect()");
            initRoundRect(); /*重新初始化圆角；目的是能够根据setHideStrokeFlag生效*/
        }
        // Re-attaching the adapter is posted so it runs after this configuration pass.
        post(new Runnable() {
            @Override
            public void run() {
                setupRecyclerView();
            }
        });

        // 弹窗对齐方式发生变化时，关闭正在显示的弹窗
        if (popupAlignEnd != isPopupAlignEnd()) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupAlignEnd = isPopupAlignEnd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the listener, hover and host registration made in onAttachedToWindow before the
        // superclass detaches.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        pauseHover();
        MenuHostRegistry.getInstance().unregister();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRoundRect();
    }

    @Override
    public void onGlobalLayout() {
        // Every layout schedules the shadow refresh; updateElevationShadow skips positions it has
        // already handled.
        Choreographer.getInstance().postFrameCallbackDelayed(this, getRefreshShadowDelay());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is enlarged for the bottom inset before measuring; filterBreakPoint from
        // the grid controller runs after the superclass measure.
        heightMeasureSpec = adjustHeightSpec(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        filterBreakPoint(LinearLayout.LayoutParams.WRAP_CONTENT, null, null, null);
        resumeHover();
    }

    /**
     * 视图容器附加到窗口时或父容器visible改变时触发该方法
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The dispatched visibility includes ancestor changes and gates updateElevationShadow,
        // which is called right away.
        dispatchVisibility = visibility;
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.i(TAG, hashCode() + "-onVisibilityChanged: changedView = " + changedView + "; dispatchVisibility = " + dispatchVisibility + ";" + "curView = " + getVisibility());
        }
        updateElevationShadow();
    }

    public void setAdapterSystemBavigationBar(boolean avoidSystemBar) {
        // Changes whether the immersive bar reserves at least navBarHeight in gesture mode; the
        // relayout lets adjustHeightSpec pick it up.
        this.avoidSystemBar = avoidSystemBar;
        requestLayout();
    }

    @Override
    public void setBackground(Drawable background) {
        // Any background set from outside goes through the blur path: it is installed only if the
        // blur fails, otherwise the container's current background gets blur alphas.
        // setBackgroundResource reaches here too, because View.setBackgroundResource calls
        // setBackground.
        applyBlurBackground(background);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Recording the resource first lets isDefaultBackgroundResource tell whether the default
        // drawable is in use.
        defaultBackgroundRes = resId;
        super.setBackgroundResource(resId);
    }

    public void setCardStyle(boolean cardStyle) {
        // Theme colors are reselected only on a real change and once the context is set.
        if (this.cardStyle == cardStyle) {
            return;
        }
        this.cardStyle = cardStyle;
        if (context == null) {
            return;
        }
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
    }

    public void setContentLayoutContainerVisibility(int visible) {
        VViewUtils.setVisibility(recyclerViewContainer, visible);
    }

    public void setContentLayoutVisibility(int visible) {
        VViewUtils.setVisibility(recyclerView, visible);
    }

    @Deprecated
    public void setCornerRadius(int rad) {
        setFloatCornerRadius(rad);
    }

    /**
     * 设置底部padding
     *
     * @param bottom recyclerView距离底部的距离
     */
    public void setCustomBottomPadding(int bottom) {
        customBottomPadding = bottom;
    }

    /**
     * 设置自定义的背景
     */
    public void setCustomLinearMenuViewBackground(Drawable background) {
        // A non-null drawable makes isDefaultBackgroundResource false, which stops the default
        // tinting and rounding.
        this.customBackground = background;
        applyBlurBackground(background);
    }

    public void setDimLayerEndColor(int endColor) {
        dimLayerEndColor = endColor;
        applyDimColors(0xFFFFFF, VResUtils.getColor(context, endColor));
    }

    public void setFitSystemBarHeight(boolean fit) {
        this.fitSystemBarHeight = fit;
        // Switches the bottom space between system insets and customBottomPadding;
        // refreshWindowInsets fetches insets when they are needed.
        refreshWindowInsets();
    }

    public void setFloatCornerRadius(int cornerRadius) {
        // Only a changed radius rebuilds the background; while filletEnabled,
        // onConfigurationChanged resets it to the style value when the two differ.
        if (this.cornerRadius == cornerRadius) {
            return;
        }
        this.cornerRadius = cornerRadius;
        initRoundRect();
    }

    /**
     * 设置隐藏边框标识，会影响到背景的绘制
     */
    public void setHideStrokeFlag(@VRoundedCornerDrawable.StrokeHideFlag int hideFlag) {
        // Stored only. It takes effect on the next initRoundRect or tintDefaultBackground.
        hideStrokeFlag = hideFlag;
        VLogUtils.d(TAG, "setHideStrokeFlag:" + hideFlag);
    }

    public void setHoverEffect(Object object) {
        hoverHelper.setHoverEffect(object);
    }

    /**
     * 设置浮窗hover效果开关
     */
    public void setHoverEffectEnable(boolean enabled) {
        hoverHelper.setHoverEnabled(enabled);
    }

    public void setImersiveCornerRadius(int cornerRadius) {
        if (this.immersiveCornerRadius == cornerRadius) {
            return;
        }
        this.immersiveCornerRadius = cornerRadius;
        initRoundRect();
    }

    /**
     * 指定 item 布局样式
     */
    public void setItemLayoutUIMode(int layoutUIMode) {
        // Only stores the mode; refreshMenuItems and setLinearMenuType pass it to the adapter as
        // the view type.
        if (itemLayoutUIMode == layoutUIMode) {
            return;
        }
        itemLayoutUIMode = layoutUIMode;
    }

    /**
     * 设置按钮间距
     */
    public void setItemSpace(int space) {
        itemSpace = space;
        // The adapter takes the spacing only through setData, so items pick it up on the next
        // refreshMenuItems or setLinearMenuType.
        requestLayout();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItemTextMaxDisplayWidth(int textMaxDisplayWidth) {
        // Honored only under the domestic style-16 ROM check, otherwise the value is ignored; it
        // is a dp value used by the immersive title width logic.
        if (this.itemTextMaxDisplayWidth == textMaxDisplayWidth) {
            return;
        }
        if (VRomVersionUtils.isDomesticStyle16(getContext())) {
            this.itemTextMaxDisplayWidth = textMaxDisplayWidth;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置底部菜单格式类型：0 浮窗模式，1 沉浸式模式
     */
    public void setLinearMenuType(int menuType) {
        // On ROMs above 6.0 a float request becomes immersive. Height, corners, colors and adapter
        // data are then rebuilt for the new type while the current split is kept.
        if (VRomVersionUtils.isGreaterThanVos6_0(getContext()) && menuType == 0) {
            menuType = 1;
        }
        linearMenuType = menuType;

        updateRecyclerHeight(menuType);
        initRoundRect(); /*重新初始化圆角；目的是能够根据setHideStrokeFlag生效*/
        refreshBackgroundColor();
        setupRecyclerView();
        adapter.setData(visibleMenuList, itemLayoutUIMode, itemSpace, linearMenuType);
        invalidate();
        refreshItemLayout();
    }

    public void setMaterialUIMode(int materialUIMode) {
        // The material mode is passed to setBlurEffect, so the blur is reapplied on change.
        if (this.materialUIMode == materialUIMode) {
            return;
        }
        this.materialUIMode = materialUIMode;
        applyBlurBackground(getBackground());
    }

    /**
     * 设置最大字体等级
     */
    public void setMaxFontLevel(int maxLevel) {
        // Stores the level for later binds and applies it at once to the titles of the bar items.
        maxFontLevel = maxLevel;

        if (VCollectionUtils.isEmpty(menuList) || context == null) {
            return;
        }
        for (int i = 0; i < VCollectionUtils.size(menuList); i++) {
            MenuItem2 itemButton = (MenuItem2) VCollectionUtils.getItem(visibleMenuList, i);
            if (itemButton != null) {
                VFontSizeLimitUtils.resetFontsizeIfneeded(context, itemButton.getTitleView(), maxLevel);
            }
        }
    }

    /**
     * 设置显示按钮的最大个数
     *
     * @param maxCount 最大个数
     */
    public void setMaxItems(int maxCount) {
        // An explicit cap turns off the default cap for good, so breakpoint and configuration
        // changes no longer change it.
        useDefaultMaxItemCount = false;
        if (maxItemCount == maxCount) {
            return;
        }
        maxItemCount = maxCount;
        refreshMenuItems();
    }

    /**
     * 设置底部菜单按钮的 icon 颜色
     */
    public void setMenuIconTint(ColorStateList menuIconTint) {
        // Switches off theme-driven icon tints and applies the list to the icons of bar items with
        // tinting enabled; the more button picks it up in setMoreBtnSelected.
        this.menuIconTint = menuIconTint;
        iconTintFollowsDefault = false;
        if (VCollectionUtils.isEmpty(menuList) || context == null) {
            return;
        }
        for (int i = 0; i < VCollectionUtils.size(menuList); i++) {
            MenuItem2 itemButton = (MenuItem2) VCollectionUtils.getItem(visibleMenuList, i);
            if (itemButton == null || !itemButton.isTintEnabled()) {
                continue;
            }
            VViewUtils.setImageTintList(itemButton.getIconView(), this.menuIconTint);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMenuItemMinWidth(int minWidth) {
        if (this.menuItemMinWidth == minWidth) {
            return;
        }
        this.menuItemMinWidth = minWidth;
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置按钮选中类型
     */
    public void setMenuSelectedChoiceMode(int choiceMode) {
        // 0 none, 1 single, 2 toggle, as handled by selectMenuItem and updateItemSelection; the
        // popup and the bar are both refreshed.
        this.menuChoiceMode = choiceMode;
        if (popupWindow != null) {
            popupWindow.setSelectedChoiceMode(choiceMode);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置底部菜单按钮的文本颜色
     */
    public void setMenuTitleTint(ColorStateList menuTitleTint) {
        // Switches off theme-driven title colors and applies the list to the titles of bar items
        // with tinting enabled.
        this.menuTitleTint = menuTitleTint;
        titleTintFollowsDefault = false;
        if (VCollectionUtils.isEmpty(menuList) || context == null) {
            return;
        }
        for (int i = 0; i < VCollectionUtils.size(menuList); i++) {
            MenuItem2 itemButton = (MenuItem2) VCollectionUtils.getItem(visibleMenuList, i);
            if (itemButton == null || !itemButton.isTintEnabled()) {
                continue;
            }
            VViewUtils.setTextColor(itemButton.getTitleView(), this.menuTitleTint);
        }
    }

    /**
     * 指定 item 布局样式
     */
    @Deprecated
    public void setMode(int mode) {
        setItemLayoutUIMode(mode);
    }

    public void setMoreBtnClickListener(View.OnClickListener clickListener) {
        if (moreBtnContainer == null) {
            VLogUtils.e(TAG, "setMoreBtnClickListener mMoreBtnContainer is null. ");
            return;
        }
        moreBtnContainer.setOnClickListener(clickListener);
    }

    public void setMoreBtnSelected(boolean isSelected) {
        // The wrapper is bound to the more button's views the first time it is needed. Selected
        // also means disabled, so the button cannot reopen the popup while it shows; the dismiss
        // listener passes false to enable it again. Current tints are reapplied on each call.
        if (moreBtnContainer == null) {
            VLogUtils.e(TAG, "setMoreBtnEnabled mMoreBtnContainer is null. ");
            return;
        }

        if (moreMenuItem == null) {
            moreMenuItem = new MenuItem2(-1);
            moreMenuItem.bindViews(moreBtnContainer, moreItemRoot, moreAnchorView, moreIconButton, moreTitleView);
        }

        VViewUtils.setImageTintList(moreIconButton, menuIconTint);
        VViewUtils.setTextColor(moreTitleView, menuTitleTint);
        moreMenuItem.setEnabled(!isSelected);
        moreMenuItem.setSelectedState(isSelected);
    }

    @Override
    public void setMyDynamicColor() {
        // The neutral palette supplies the colors: level 99 fills the float bar and 95 the
        // immersive one, the stroke is level 10 at 15% alpha, and default-following tints are
        // rebuilt from level 10.
        int dynamic_primary_color_level_10 = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        int dynamic_primary_color_level_99 = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_99);
        int dynamic_primary_color_level_95 = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_95);
        int dynamic_default_color_dividing_line = VViewUtils.colorPlusAlpha(dynamic_primary_color_level_10, 0.15f); // 背景描边色

        // 背景色
        tintDefaultBackground(!MenuLayoutUtils.isImmersiveStyle(this) ? dynamic_primary_color_level_99 : dynamic_primary_color_level_95,
                dynamic_default_color_dividing_line);

        /*抽菜单暗化色*/
        applyDimColors(Color.TRANSPARENT, dynamic_primary_color_level_99);

        // icon 图标颜色
        if (iconTintFollowsDefault) {
            menuIconTint = generateMenuColorStates(dynamic_primary_color_level_10);
            tintPopupItems(popupWindow, menuIconTint); /*弹窗菜单icon设置*/
        }
        if (titleTintFollowsDefault) {
            menuTitleTint = generateMenuColorStates(dynamic_primary_color_level_10);
        }
    }

    @Override
    public void setMyDynamicColorNightMode() {
        // Night variant: the fill keeps the style's background color, the stroke is neutral level
        // 90 at 20% alpha and default-following tints use level 90.
        int dynamic_primary_color_level_90 = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_90);
        // 背景色
        tintDefaultBackground(VResUtils.getColor(getContext(), MenuStyleUtils.getBackgroundColorRes(this)),
                VViewUtils.colorPlusAlpha(VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL,
                        VThemeIconUtils.MY_INDEX_90), 0.2f));

        /*抽菜单暗化色*/
        applyDimColors(Color.TRANSPARENT, VResUtils.getColor(context, dimLayerEndColor));

        if (iconTintFollowsDefault) {
            menuIconTint = generateMenuColorStates(dynamic_primary_color_level_90);
            tintPopupItems(popupWindow, menuIconTint); /*弹窗菜单icon设置*/
        }
        if (titleTintFollowsDefault) {
            menuTitleTint = generateMenuColorStates(dynamic_primary_color_level_90);
        }
    }

    public void setNightModeFollowConfigurationChange(boolean followSystemMode) {
        nightModeFollowConfigFlag = followSystemMode;
    }

    public void setPopupMenuBackground(Drawable drawable) {
        // Read only when the popup is first created in initPopupWindow.
        popupBackground = drawable;
    }

    /**
     * 设置按钮选中类型
     *
     * @param canSelect 废弃接口，建议使用{@link #setMenuSelectedChoiceMode(int)}
     */
    @Deprecated
    public void setSeletedState(boolean canSelect) {
        // Only the field changes; an existing popup takes the new choice mode at the next
        // clickShowWindow.
        this.menuChoiceMode = canSelect ? 1 : 0;
    }

    public void setShowAnimationListener(ViewAnimationManager.ShowAnimationListener showAnimationListener) {
        if (viewAnimationManager == null) {
            return;
        }
        viewAnimationManager.setShowAnimationListener(showAnimationListener);
    }

    public void setShowPopItemIcon(boolean showFlag) {
        // Read when popup entries are rebuilt, which happens on each open.
        showPopItemIconFlag = showFlag;
    }

    public void setSuportCustomBackgroundBlur(boolean suportCustomBackgroundBlur) {
        // Lets a custom background blur like the default one; the blur is reapplied on change.
        if (suportCustomBackgroundBlur == customBackgroundBlur) {
            return;
        }
        customBackgroundBlur = suportCustomBackgroundBlur;
        applyBlurBackground(getBackground());
    }

    public void setSupportAutoAdjustItemWidth(boolean supportFlexMenuItemWidth) {
        // Like setItemTextMaxDisplayWidth, honored only under the domestic style-16 ROM check.
        if (autoAdjustItemWidth == supportFlexMenuItemWidth) {
            return;
        }
        if (VRomVersionUtils.isDomesticStyle16(getContext())) {
            autoAdjustItemWidth = supportFlexMenuItemWidth;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示与隐藏时阴影是否更新
     */
    public void setUpdateShadowByAnimationUpdate(boolean updateShadow) {
        updateShadowByAnimation = updateShadow;
    }

    public void setUseLandStyleWhenOrientationLand(boolean canUseLandWidth) {
        if (useLandStyle == canUseLandWidth) {
            return;
        }
        useLandStyle = canUseLandWidth;
        refreshMenuItems();
    }

    public void setVLinearMenuViewBlureAlpha(float alpha) {
        // The float bar always keeps alpha 1. The value reaches the blur material only after a
        // successful blur, while the stroke alpha is set either way: an immersive bar with blur
        // success and 0.6 gets 0.6 on both.
        if (getLinearMenuType() == 0) {
            alpha = 1.0f;
        }
        if (blurParams.getBlurAlpha() == alpha) {
            return;
        }
        if (blurSuccess) {
            blurParams.setBlurAlpha(alpha);
            VBlurUtils.setMaterialAlpha(recyclerViewContainer, alpha);
        }
        logBlurState("setVLinearMenuViewBlureAlpha", getBackground());

        setStrokeAlpha(alpha);
    }

    public void setVLinearMenuViewBlureContentType(int menuVLinearMenuContentBlurType) {
        // The content type is stored in blurParams and the blur is run again with it.
        blurParams.setContentType(menuVLinearMenuContentBlurType);
        applyBlurBackground(getBackground());
    }

    public void setViewBlurEnabled(boolean enable) {
        // Disabling blur makes the fill opaque again while -1 leaves the stroke alpha as it is;
        // the default colors are then reapplied.
        viewBlurEnabled = enable;
        if (!enable) { // 不显示模糊的时候 alpha 恢复正常
            setBlurAlpha(-1.0f, 1.0f);
        }
        refreshBackgroundColor();
    }

    @Override
    public void setViewDefaultColor() {
        // Restores the non-dynamic colors: the default background tint and tints rebuilt from the
        // resource ids, unless the caller set them.
        refreshBackgroundColor();
        setDimLayerEndColor(dimLayerEndColor); /*设置抽菜单暗化色*/
        if (iconTintFollowsDefault) {
            menuIconTint = generateColorStates(context, menuItemIconTintRes);
            tintPopupItems(popupWindow, menuIconTint); /*弹窗菜单icon设置*/
        }
        if (titleTintFollowsDefault) {
            menuTitleTint = generateColorStates(context, menuItemTitleTintRes);
        }
    }

    public boolean isGlobalThemeApplied() {
        return VGlobalThemeUtils.isApplyGlobalTheme(context);
    }

    /**
     * 获取Blur效果是否成功
     */
    public boolean isBlurSuccess() {
        return blurSuccess;
    }

    /**
     * 获取阴影是否随着动画而更新
     */
    public boolean isUpdateShadowByAnimation() {
        return updateShadowByAnimation;
    }

    /**
     * 判断当前背景是否是默认背景
     *
     * @return 布尔类型标志位
     */
    boolean isDefaultBackgroundResource() {
        // True only while the background resource is the library default and no custom drawable
        // was set; rounding, tinting and blur of the default look depend on it.
        return defaultBackgroundRes == R.drawable.torviria_vlinearmenu_background_rom13_5 && customBackground == null;
    }

    /**
     * Binds the bar items, computing each width from the container width set by the breakpoint
     * callback. It holds a private copy of the list given to setData and caches text measurements
     * (totalTextWidth, overflowCount, maxTextWidth, autoWidthAvailable) computed when position 0
     * binds and reused for later positions.
     */
    private final class MenuAdapter extends RecyclerView.Adapter {
        private int menuType;
        /**
         * Layout mode from itemLayoutUIMode; it is the same for every position, so all holders
         * share one layout.
         */
        private int viewType;
        private int itemSpacing;
        /**
         * Number of visible entries in menuItems; width sharing divides by it rather than by the
         * item count, since hidden items stay in the list.
         */
        private int visibleItemCount;
        private int maxTextWidth; // 当前状态下文本的最大宽度
        private List menuItems = new ArrayList<>();
        /*当前是否是点击动作*/
        private boolean isClickPending = false;
        private int pendingPosition = 0;
        private boolean autoWidthAvailable = true; // 当前状态下 item 是否可以自适应宽度
        private int totalTextWidth = 0; // 超出限制宽度的文本所占用的总宽度
        private int overflowCount = 0; // 超出限制宽度的文本 item 的个数
        private RecyclerView recyclerView;

        private MenuAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        private Drawable getItemIcon(MenuItem2 menuItem) {
            // Prefers the drawable set on the item and falls back to loading its icon resource.
            Drawable resDrawable = menuItem.getIcon();
            if (resDrawable == null) {
                int iconRes = menuItem.getIconRes();
                resDrawable = VResUtils.getDrawable(getContext(), iconRes);
            }
            return resDrawable;
        }

        private MenuItem2 findMenuById(int id) {
            // Linear search of the bar items by id; popup items are not in this list.
            if (menuItems != null && !menuItems.isEmpty()) {
                for (MenuItem2 item : (List<MenuItem2>) menuItems) {
                    if (item.getItemId() == id) {
                        return item;
                    }
                }
                return null;
            }
            VLogUtils.d(TAG, "getMenuByOrder mMenuList == null || mMenuList.isEmpty().");
            return null;
        }

        private List getMenuItems() {
            return menuItems;
        }

        private int getMoreButtonWidth() {
            // Falls back to the style width when moreBtnWidth has not been set yet and stores it
            // back in the shared field.
            if (moreBtnWidth == 0) {
                moreBtnWidth = MenuStyleUtils.getMoreButtonWidth(getContext());
            }
            return moreBtnWidth;
        }

        private int countVisibleItems() {
            int count = 0;
            for (int i = 0; i < VCollectionUtils.size(menuItems); i++) {
                MenuItem2 itemButton = (MenuItem2) VCollectionUtils.getItem(menuItems, i);
                if (itemButton != null) {
                    count += itemButton.isVisible() ? 1 : 0;
                }
            }
            return count;
        }

        private boolean canAutoAdjustWidth(TextView textView, int textMaxWidth, int textWidthLimit, int padding, int avgWidth, int spareAvgWidth) {
            // False when any visible item fits the equal share (avgWidth) but is wider than the
            // reduced share (spareAvgWidth), since shrinking it would cut text that fitted. With
            // an equal share of 250 and a reduced share of 233, an item needing 240 blocks
            // redistribution.
            boolean available = true;
            if (textView != null && menuItems != null) {
                for (int i = 0; i < menuItems.size(); i++) {
                    MenuItem2 item = (MenuItem2) menuItems.get(i);
                    if (item != null && item.isVisible()) {
                        int itemWidth = MenuStyleUtils.measureTextWidth(item, textView, textMaxWidth, textWidthLimit) + padding * 2;
                        if (itemWidth <= avgWidth && itemWidth > spareAvgWidth) {
                            available = false;
                        }
                    }
                }
            }
            return available;
        }

        private boolean isLargeScreen() {
            // Device type 2 always counts as large; type 1 counts when its width class is 1 or its
            // window status is 16; any other type counts only if it is 4 or 8.
            if (responsiveState == null) {
                return false;
            }
            int widthSizeClass = ResponsiveManager.getWidthSizeClass(responsiveState.widthSize);
            return responsiveState.deviceType == 2 || (responsiveState.deviceType == 1
                    ? widthSizeClass == 1 || responsiveState.windowStatus == 16
                    : responsiveState.deviceType == 4 || responsiveState.deviceType == 8);
        }

        private void onClickMenu(int id) {
            // Shared by taps and performMenuClick: applies the choice mode, then fires the click
            // callbacks.
            MenuItem2 menuItem = findMenuById(id);
            if (menuItem == null) {
                VLogUtils.d(TAG, "onClickMenu menuItem == null.");
                return;
            }
            selectMenuItem(menuItem);
            notifyItemClicked(menuItem);
        }

        private void updateAnchorView(View view, boolean hasTitle) {
            if (view == null) {
                return;
            }
            MenuStyleUtils.updateAnchorViewStyle(view, hasTitle, responsiveState, menuType, getRomVersion());
            MenuLayoutUtils.updateAnchorView(view, hasTitle, menuType);
        }

        private void setData(List visibleMenuList, int itemLayoutType, int space, int linearMenuType) {
            // Copies the list and settings; the visible count is recounted because hidden items
            // stay in the list.
            viewType = itemLayoutType;
            menuType = linearMenuType;
            itemSpacing = space;
            VCollectionUtils.clearAndAddAll(menuItems, visibleMenuList);
            visibleItemCount = countVisibleItems();
        }

        private void updateIconSize(View view, int size) {
            // A size of 0 keeps the layout's own size; otherwise the square size is passed through
            // MenuStyleUtils for the current type and responsive state.
            if (view == null || size == 0) {
                return;
            }
            int finalSize = MenuStyleUtils.getIconSize(context, responsiveState, menuType, size);
            VViewUtils.setWidthHeight(view, finalSize, finalSize);
        }

        private void setScaleType(ImageView imageView, ImageView.ScaleType scaleType) {
            if (imageView == null || scaleType == null) {
                return;
            }
            imageView.setScaleType(scaleType);
        }

        private void updateTitleStyle(TextView titleView, boolean isAdaptiveStyle) {
            // From API 35 the title measures by its bounds and shifts for start overhang so glyph
            // edges are not clipped. The adaptive style gives the title a start margin and no top
            // margin and the other style the reverse, so a recycled view never keeps both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                titleView.setUseBoundsForWidth(true);
                titleView.setShiftDrawingOffsetForStartOverhang(true);
                titleView.setElegantTextHeight(true);
            }
            if (VRomVersionUtils.isDomesticStyle16(getContext())) {
                titleView.setTypeface(VTextWeightUtils.getRobotoTypeface(500));
            } else {
                VTextWeightUtils.setTextWeightRom14(titleView, 50);
            }
            MenuStyleUtils.applyTitleStyle(titleView, responsiveState, menuType, getRomVersion());
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            VFontSizeLimitUtils.resetFontsizeIfneeded(context, titleView, maxFontLevel);
            VViewUtils.setMarginStart(titleView, isAdaptiveStyle ? MenuStyleUtils.getTitleMargin(context, responsiveState, menuType) : 0);
            VViewUtils.setMarginTop(titleView, !isAdaptiveStyle ? MenuStyleUtils.getTitleMargin(context, responsiveState, menuType) : 0);
        }

        private void onMoreButtonClick() {
        }

        private void applyItemWidth(MenuViewHolder viewHolder, int itemWidth) {
            if (viewHolder == null)
                return;
            viewHolder.menuTittle.setMaxLines(MenuStyleUtils.getTitleMaxLines(context, responsiveState, menuType));
            VViewUtils.setWidth(viewHolder.menuParent, itemWidth);
        }

        /**
         * 统计以平均宽度展示时超出宽度的文本 item 个数及其总宽度
         *
         * @param textView       文本view
         * @param textMaxWidth   文本最大显示宽度
         * @param textWidthLimit 文本限制宽度
         * @param padding        item 左右的间隔
         * @param avgWidth       平均分配的宽度
         */
        private void computeOverflowText(TextView textView, int textMaxWidth, int textWidthLimit, int padding, int avgWidth) {
            // Resets and refills totalTextWidth and overflowCount from all visible items; an item
            // overflows when its measured text plus both paddings exceeds avgWidth. With a share
            // of 250 and items needing 300, 120, 200 and 180, one item overflows with a total of
            // 300.
            if (textView == null || menuItems == null)
                return;

            totalTextWidth = 0;
            overflowCount = 0;
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItem2 item = (MenuItem2) menuItems.get(i);
                if (item == null || !item.isVisible())
                    continue;
                int itemWidth = MenuStyleUtils.measureTextWidth(item, textView, textMaxWidth, textWidthLimit) + padding * 2;
                if (itemWidth > avgWidth) {
                    totalTextWidth += itemWidth;
                    overflowCount++;
                }
            }
        }

        /**
         * 计算小于最大显示宽度的文本宽度中的最大值
         *
         * @param textView       文本view
         * @param textMaxWidth   文本最大显示宽度
         * @param textWidthLimit 文本限制宽度
         */
        private void computeMaxTextWidth(TextView textView, int textMaxWidth, int textWidthLimit) {
            // Finds the widest title still below textMaxWidth; titles at or above the cap are
            // ignored.
            if (textView == null || menuItems == null)
                return;

            maxTextWidth = 0;
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItem2 item = (MenuItem2) menuItems.get(i);
                if (item == null || !item.isVisible())
                    continue;
                int width = MenuStyleUtils.measureTextWidth(item, textView, textMaxWidth, textWidthLimit);
                if (width < textMaxWidth && width > maxTextWidth) {
                    maxTextWidth = width;
                }
            }
        }

        /**
         * 文本单行宽度超过显示宽度时调整文字
         *
         * @param menuViewHolder item viewHolder
         * @param menuItem       item 需要展示的数据
         * @param itemWidth      文本可显示的宽度
         */
        private void adjustTitleIfNeeded(MenuViewHolder menuViewHolder, MenuItem2 menuItem, int itemWidth) {
            // Shrinks only when the single-line text width exceeds the width available; empty
            // titles are left alone.
            if (menuViewHolder == null || menuViewHolder.menuTittle == null || menuItem == null || TextUtils.isEmpty(menuItem.getTitle())) {
                return;
            }

            int textOneLineNeedWidth = (int) MenuStyleUtils.getTextOneLineWidth(menuViewHolder.menuTittle, menuItem.getTitle());
            if (textOneLineNeedWidth > itemWidth) {
                shrinkTitleText(itemWidth, menuViewHolder, menuItem);
            }
            VLogUtils.d(TAG, "onBindViewHolder " + "isSupportAutoAdjustItemWidth" + " = " + autoAdjustItemWidth + ", textOneLineNeedWidth = " + textOneLineNeedWidth + ", itemTextWidthByLimit = " + itemWidth);
        }

        /**
         * 缩小文字一个字号；海外版本缩小后仍超出时设置为 2 行显示
         *
         * @param itemWidth      文本可显示的宽度
         * @param menuViewHolder item viewHolder
         * @param menuItem       item 需要展示的数据
         */
        private void shrinkTitleText(int itemWidth, MenuViewHolder menuViewHolder, MenuItem2 menuItem) {
            if (itemWidth <= 0 || menuItem == null || TextUtils.isEmpty(menuItem.getTitle()) || menuViewHolder == null || menuViewHolder.menuTittle == null) {
                return;
            }

            // Marks the item adjusted so the caller does not overwrite the title afterwards, then
            // lowers the size by one scaled-pixel step; when the system font level is above
            // maxFontLevel the step uses the capped scale times density instead of scaledDensity.
            menuItem.setTextAdjusted(true);

            float initTextSize = menuViewHolder.menuTittle.getTextSize();
            float initScaleDensity = getContext().getResources().getConfiguration().fontScale;
            float mDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
            if (maxFontLevel != -1 && VFontSizeLimitUtils.getCurFontLevel(getContext()) > maxFontLevel) { // 当前字体等级大于可显示的最大字体等级，按照对应字体等级的大小进行计算
                mDensity = VFontSizeLimitUtils.getCurrentLimitScale(getContext(), maxFontLevel) * getContext().getResources().getDisplayMetrics().density;
            }

            if (menuViewHolder.menuTittle.getTextSize() < initTextSize) {
                VLogUtils.d(TAG, "dealTextSizeAndMaxLines, holder.menuTittle.getTextSize() < initTextSize, return");
                return;
            }

            VViewUtils.setTextSize(menuViewHolder.menuTittle, 0, menuViewHolder.menuTittle.getTextSize() - mDensity * 1.0f);

            if (VRomVersionUtils.isOverSeas()) {
                // 文本缩小 1 个字号之后，如果依然超出范围，需要将 maxLine 设置为 2
                int textOneLineWidth = (int) MenuStyleUtils.getTextOneLineWidth(menuViewHolder.menuTittle, menuItem.getTitle());
                if (itemWidth < textOneLineWidth) {
                    int defaultItemMarginBottom = VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_vlinearmenu_item_margin_bottom_immersive_rom16_0);
                    VViewUtils.setPaddingBottom(menuViewHolder.menuTittle, defaultItemMarginBottom);
                    menuViewHolder.menuTittle.setMaxLines(2);
                }
                VLogUtils.d(TAG, "dealTextSizeAndMaxLines " + "displayWidth" + " = " + itemWidth + ", textOneLineWidth = " + textOneLineWidth + ", finalScaleDensity = " + mDensity);
            }
            if (VViewUtils.isVisibility(menuViewHolder.menuTittle) && menuItem.isTextAdjusted()) {
                menuViewHolder.menuTittle.setText(menuItem.getTitle());
            }
        }

        private MenuItem2 findMoreItem() {
            // Returns the first type-1 item; the search stops at the first null entry.
            for (int i = 0; i < VCollectionUtils.size(menuItems); i++) {
                MenuItem2 item = (MenuItem2) VCollectionUtils.getItem(menuItems, i);
                if (item == null) {
                    return null;
                }
                if (item.getItemType() == 1) {
                    return item;
                }
            }
            return null;
        }

        /**
         * 获取去除浮窗左右边距后的内容宽度
         *
         * @param originWidth 容器宽度
         * @return 内容宽度
         */
        private int getContentWidth(int originWidth) {
            // The float bar loses its start and end padding; the immersive bar uses the full
            // width.
            return linearMenuType == 0 ? originWidth - itemPaddingStart - itemPaddingEnd : originWidth;
        }

        /**
         * Sets up one bar item: icon, title visibility, margins, width, title fit, accessibility,
         * clicks, tints and selection. The width base is floatWidth or immersiveWidth minus the
         * more button when overflowing; before the first breakpoint callback it is 0 and binding
         * stops early.
         */
        public void bindMenuViewHolder(MenuViewHolder menuViewHolder, int position) {
            final MenuItem2 menuItem = (MenuItem2) VCollectionUtils.getItem(menuItems, position);
            if (menuItem == null) {
                return;
            }
            int maxWidth = linearMenuType == 0 ? floatWidth : immersiveWidth;
            if (isOverflowing) {
                maxWidth -= getMoreButtonWidth();
            }
            VLogUtils.d(TAG, "onBindViewHolder, containerWidth =" + maxWidth);

            if (maxWidth <= 0) { /*未初始化之前先不绘制*/
                return;
            }
            int itemCount = getItemCount();
            if (menuViewHolder.menuIcon != null)
                menuViewHolder.menuIcon.setImageDrawable(MenuItem2.resolveIcon(menuItem, getContext()));
            updateIconSize(menuViewHolder.menuIcon, menuItem.getIconSize());
            VViewUtils.setVisibility(menuViewHolder.menuTittle, TextUtils.isEmpty(menuItem.getTitle()) ? View.GONE : View.VISIBLE);

            // 计算item的边距
            if (position == 0) {
                // Only the float bar pads the first item's start; later visible items are spaced
                // by itemSpacing and hidden ones get no gap.
                VViewUtils.setMarginStart(menuViewHolder.menuContainer, linearMenuType == 0 ? itemPaddingStart : 0);
            } else {
                VViewUtils.setMarginStart(menuViewHolder.menuContainer, menuItem.isVisible() ? itemSpacing : 0);
            }

            if (position == itemCount - 1) {// 最后一个按钮
                // When overflowing, the end padding belongs to the more button (see
                // updateMoreBtnMargin), so the last list item gets none.
                if (isOverflowing) {
                    VViewUtils.setMarginEnd(menuViewHolder.menuContainer, 0);
                } else {
                    VViewUtils.setMarginEnd(menuViewHolder.menuContainer, linearMenuType == 0 ? itemPaddingEnd : 0);
                }
            } else {
                VViewUtils.setMarginEnd(menuViewHolder.menuContainer, 0);
            }

            int itemEndOffset = MenuStyleUtils.getItemHorizontalPadding(context);
            VViewUtils.setPaddingRelativeStartEnd(menuViewHolder.menuParent, itemEndOffset, itemEndOffset);

            updateAnchorView(menuViewHolder.listMiddleView, VViewUtils.isVisibility(menuViewHolder.menuTittle));

            if (VViewUtils.isVisibility(menuViewHolder.menuTittle)) {
                boolean isAdaptiveStyle = isAdaptiveStyle(); /*自适应样式*/
                updateTitleStyle(menuViewHolder.menuTittle, isAdaptiveStyle);
                MenuLayoutUtils.updateTextSpace(menuViewHolder.listMiddleView, isAdaptiveStyle ? 0 : 1);
            }

            // Reset before the width logic; shrinkTitleText sets it again if the title has to
            // shrink.
            menuItem.setTextAdjusted(false);

            int itemWidth = MenuLayoutUtils.getItemWidth(context, menuItemMinWidth, curBreakPointLevel);
            if (visibleItemCount <= 0) {
                return;
            }

            // The detailed sizing runs only under the domestic style-16 check with the
            // title-bottom layout; other setups use computeItemWidth and set the title directly.
            if (VRomVersionUtils.isDomesticStyle16(getContext()) && viewType == 3) {
                boolean isLargeScreen = isLargeScreen();
                // Large screens with one item: the container takes the whole content width and the
                // tappable area a fixed dp width, 264 dp or, for device types 8 and 2, 310 dp when
                // the responsive state is known.
                if (isLargeScreen && visibleItemCount == 1) {
                    int startWidth = getContentWidth(maxWidth);
                    int parentWidth = VResUtils.dp2Px(menuType == 0 ? 158 : 226);

                    if (responsiveState != null) {
                        if (responsiveState.getDeviceType() != 8 && responsiveState.getDeviceType() != 2) {
                            parentWidth = VResUtils.dp2Px(264);
                        } else {
                            parentWidth = VResUtils.dp2Px(310);
                        }
                    }
                    VViewUtils.setWidth(menuViewHolder.menuContainer, startWidth);
                    VViewUtils.setWidth(menuViewHolder.menuParent, parentWidth);
                    adjustTitleIfNeeded(menuViewHolder, menuItem, parentWidth - 2 * itemEndOffset);
                } else if (isLargeScreen && visibleItemCount == 2) {
                    int startWidth = getContentWidth(maxWidth);
                    int parentWidth = VResUtils.dp2Px(menuType == 0 ? 158 : 226);
                    int width = startWidth / 2;
                    if (parentWidth > width) {
                        parentWidth = width;
                    }

                    VViewUtils.setWidth(menuViewHolder.menuContainer, width);
                    VViewUtils.setWidth(menuViewHolder.menuParent, parentWidth);
                    adjustTitleIfNeeded(menuViewHolder, menuItem, parentWidth - 2 * itemEndOffset);
                } else if (isLargeScreen && visibleItemCount == 3) {
                    int width = getContentWidth(maxWidth) / 3;
                    VViewUtils.setWidth(menuViewHolder.menuContainer, width);
                    VViewUtils.setWidth(menuViewHolder.menuParent, width);
                    adjustTitleIfNeeded(menuViewHolder, menuItem, width - 2 * itemEndOffset);
                } else if (linearMenuType == 1) {
                    int textMaxWidth = VResUtils.dp2Px(itemTextMaxDisplayWidth);
                    int doublePadding = itemEndOffset * 2;
                    int itemTextWidthByLimit = itemWidth - doublePadding;
                    int startWidth = getContentWidth(maxWidth);
                    int parentWidth = startWidth / visibleItemCount;
                    // Overflow totals are computed once per pass, when position 0 binds, and
                    // reused for later positions.
                    if (position == 0) {
                        computeOverflowText(menuViewHolder.menuTittle, textMaxWidth, itemTextWidthByLimit, itemEndOffset, parentWidth);
                    }
                    int textWidth;
                    if (overflowCount == 0) { /*没有需要挤压空间的文字*/
                        textWidth = parentWidth - doublePadding;
                    } else {
                        int spareWidth = startWidth - totalTextWidth;
                        int lessCount = visibleItemCount - overflowCount;
                        int avgWidth;
                        // If every item overflows there is nothing to redistribute, so auto width
                        // is turned off.
                        if (lessCount <= 0) {
                            autoWidthAvailable = false;
                            avgWidth = 0;
                        } else {
                            avgWidth = spareWidth / lessCount;
                            if (position == 0) {
                                autoWidthAvailable = canAutoAdjustWidth(menuViewHolder.menuTittle, textMaxWidth, itemTextWidthByLimit, itemEndOffset, parentWidth, avgWidth);
                            }
                        }
                        textWidth = MenuStyleUtils.measureTextWidth(menuItem, menuViewHolder.menuTittle, textMaxWidth, itemTextWidthByLimit);
                        if (autoWidthAvailable) {
                            if (textWidth <= parentWidth - doublePadding) {
                                textWidth = avgWidth - doublePadding;
                            }
                        } else if (textWidth >= textMaxWidth) {
                            textWidth = textMaxWidth;
                        } else {
                            if (maxTextWidth == 0) {
                                computeMaxTextWidth(menuViewHolder.menuTittle, textMaxWidth, itemTextWidthByLimit);
                            }
                            textWidth = maxTextWidth;
                        }
                        parentWidth = textWidth + doublePadding;
                    }
                    VViewUtils.setWidth(menuViewHolder.menuParent, parentWidth);
                    adjustTitleIfNeeded(menuViewHolder, menuItem, textWidth);
                } else {
                    int width = computeItemWidth(maxWidth, itemWidth, visibleItemCount, itemSpacing, itemPaddingStart, itemPaddingEnd, menuType);
                    applyItemWidth(menuViewHolder, width);
                    adjustTitleIfNeeded(menuViewHolder, menuItem, width - 2 * itemEndOffset);
                }
            } else {
                applyItemWidth(menuViewHolder, computeItemWidth(maxWidth, itemWidth, visibleItemCount, itemSpacing, itemPaddingStart, itemPaddingEnd, menuType));
                menuViewHolder.menuTittle.setText(menuItem.getTitle());
            }

            // A title not shrunk above still needs its text; a shrunk one was already set in
            // shrinkTitleText.
            if (VViewUtils.isVisibility(menuViewHolder.menuTittle) && !menuItem.isTextAdjusted()) {
                menuViewHolder.menuTittle.setText(menuItem.getTitle());
            }

            VViewUtils.setImportantForAccessibility(menuViewHolder.menuIcon, IMPORTANT_FOR_ACCESSIBILITY_NO);
            VViewUtils.setImportantForAccessibility(menuViewHolder.menuTittle, IMPORTANT_FOR_ACCESSIBILITY_NO);
            VViewUtils.setImportantForAccessibility(menuViewHolder.listMiddleView, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            // The item root is the single accessible node, described by the title or, without one,
            // by the item's content description.
            menuViewHolder.menuParent.setContentDescription(VStringUtils.isEmpty(menuItem.getTitle()) ? menuItem.getContentDescription() : menuItem.getTitle());
            setupAccessibilityDelegate(menuViewHolder.menuParent, menuItem.isChecked());
            // 更多按钮
            if (menuItem.getItemType() == 1) {
                // A more-type item reports the click at once; handling runs now if the view is
                // attached, otherwise after a post with isClickPending set so updateItemSelection
                // keeps it selected meanwhile.
                menuViewHolder.menuParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MenuItem2 moreMenuItem = findMoreItem();
                        notifyMoreItemClick(moreMenuItem);
                        if (v.getWindowToken() != null) {
                            onMoreButtonClick();
                            return;
                        }
                        isClickPending = true;
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                isClickPending = false;
                                onMoreButtonClick();
                            }
                        });
                    }
                });
                // After each bind, a posted check notices when a showing popup is anchored to a
                // view other than this item's anchor.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        MenuItem2 moreMenuItem = findMoreItem();
                        if (popupWindow != null && popupWindow.isShowing() && moreMenuItem.getAnchorView() != popupWindow.getAnchorView() && !isClickPending) { // more 按钮位置发生移动
                            onMoreButtonClick();
                        }
                    }
                });
            } else {
                // Regular items are looked up by id at click time, so the click acts on whatever
                // item holds that id in the current list.
                menuViewHolder.menuParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickMenu(menuItem.getItemId());
                    }
                });
            }

            VViewUtils.setClickAnimByTouchListener(menuViewHolder.menuParent); /*增加触摸朦板动画*/

            // Hidden items stay in the list but are collapsed to zero size, which keeps adapter
            // positions aligned with menuItems.
            VViewUtils.setVisibility(menuViewHolder.menuContainer, menuItem.isVisible() ? View.VISIBLE : View.GONE);
            if (!menuItem.isVisible()) VViewUtils.setWidthHeight(menuViewHolder.menuContainer, 0, 0);
            menuItem.bindViews(menuViewHolder.menuContainer, menuViewHolder.menuParent, menuViewHolder.listMiddleView, menuViewHolder.menuIcon, menuViewHolder.menuTittle);

            // 按钮属性设置
            if (menuItem.isTintEnabled()) {
                // On the domestic style-16 ROM a themable icon is tinted as a drawable and
                // centered; otherwise the image view gets the tint list. Items with tinting off
                // have both tints cleared so recycled views do not keep them.
                if (VRomVersionUtils.isDomesticStyle16(getContext())) {
                    Drawable resDrawable = getItemIcon(menuItem);
                    if (ThemeIconHelper.isSupported() && ThemeIconHelper.getInstance().canTint(resDrawable) && menuIconTint != null) {
                        ThemeIconHelper.getInstance().tintDrawable(resDrawable, 0, menuIconTint);
                        setScaleType(menuViewHolder.menuIcon, ImageView.ScaleType.CENTER);
                    } else {
                        VViewUtils.setImageTintList(menuViewHolder.menuIcon, menuIconTint);
                    }
                } else {
                    VViewUtils.setImageTintList(menuViewHolder.menuIcon, menuIconTint);
                }
                VViewUtils.setTextColor(menuViewHolder.menuTittle, menuTitleTint);
            } else {
                VViewUtils.setImageTintList(menuViewHolder.menuIcon, null);
                VViewUtils.setTextColor(menuViewHolder.menuTittle, null);
            }

            menuItem.setEnabled(menuItem.isEnabled());
            updateItemSelection(menuItem, menuViewHolder.menuContainer, isClickPending);

            VViewUtils.setViewAlpha(menuViewHolder.menuParent, menuItem.getAlpha());
            // The bind listener runs last, after all library styling, so it can override any of
            // it.
            if (menuItem.getOnBindListener() != null) {
                menuItem.getOnBindListener().onBind(menuItem);
            }
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType 1 selects the icon-only layout, 2 title-right, 3 title-bottom; for 3 the
            // default layout is swapped for the immersive or float variant by menu type, while a
            // custom layout is used as given. Other values use the title-bottom resource.
            int layoutResId = titleBottomItemLayoutRes;
            if (viewType == 1) {
                layoutResId = iconOnlyItemLayoutRes;
            } else if (viewType == 2) {
                layoutResId = titleRightItemLayoutRes;
            } else if (viewType == 3) {
                layoutResId = titleBottomItemLayoutRes;
                if (isDefaultItemLayout()) {
                    layoutResId = menuType == 1 ? R.layout.torviria_vlinearmenu_title_bottom_item_immersive_rom13_5
                            : R.layout.torviria_vlinearmenu_title_bottom_item_float_rom13_5;
                }
            }

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(layoutResId, parent, false);
            return new MenuViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return VCollectionUtils.size(menuItems);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMenuViewHolder((MenuViewHolder) holder, position);
        }
    }

    /**
     * All callbacks are optional defaults; notifyItemClicked calls onItemClick, onMenuItemClick
     * and onMoreMenuClick in that order for each click.
     */
    public interface MenuItemListener {
        default void onMenuItemClick(MenuItem2 menuItem) {
        }

        default void onMoreMenuClick(MenuItem2 menuItem) {
        }

        default void onCheckedChanged(MenuItem2 menuItem, boolean isChecked) {
        }

        default void onItemClick(int order) {
        }
    }

    /**
     * menuContainer is the inflated root, menuParent its item_root child that receives width,
     * padding, clicks and accessibility, and listMiddleView the anchor view.
     */
    private final class MenuViewHolder extends RecyclerView.ViewHolder {
        private ImageButton menuIcon;
        private TextView menuTittle;
        private View menuContainer;
        private View menuParent;
        private View listMiddleView;

        private MenuViewHolder(View itemView) {
            super(itemView);
            menuIcon = (ImageButton) itemView.findViewById(R.id.icon);
            menuTittle = (TextView) itemView.findViewById(R.id.title);
            menuContainer = itemView;
            menuParent = itemView.findViewById(R.id.item_root);
            listMiddleView = itemView.findViewById(R.id.item_anchorview);
        }
    }
}
