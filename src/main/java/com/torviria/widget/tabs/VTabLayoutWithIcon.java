/*
 * Wraps a VTabLayout on the start side and a horizontal strip of up to three ImageView icons on
 * the end side inside one RelativeLayout, and draws the shared background layer and the bottom
 * divider itself. The constructor builds all children through initView, but only when attributes
 * are given; most public methods then expect those children to exist. Background color, blur and
 * divider interact: setBlurEnable's callback restores the cached background color, setDividerAlpha
 * puts the layered background in place, and onConfigurationChanged reapplies all of them when the
 * UI mode changes. For the collapsing tab style, coordinator scroll offsets drive the tab layout's
 * collapse progress and scale all three icons together. Accessibility delegates on the icons and
 * on the tab layout share one timestamp to detect a quick focus move from an icon to the tabs.
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.tabs.internal.VTabLayoutInternal;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.SingleScene;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 带有图标的tablayout控件
 * 可以在tablayout右侧显示最多3个icon
 */
public class VTabLayoutWithIcon extends RelativeLayout implements viewsize.ViewSizeCollector, coordinator.ScrollBehaviorOwner {

    /**
     * Read from the tab layout in initView; when false, setCoordinatorOffsetChanged ignores every
     * scroll offset.
     */
    private boolean isCollapsingTabLayout;
    /**
     * Context wrapped by ResMapManager.byRomVer; all resource lookups in this class go through it
     * rather than through getContext().
     */
    private Context context;
    //全局主题
    private boolean isGlobalThemeApplied = false;
    private VTabLayout tabLayout;
    /**
     * UI mode at the last applied configuration; onConfigurationChanged compares against it so
     * that colors are refreshed only when the mode actually changes.
     */
    private int lastUiMode;
    /**
     * The first icon is added last to the container, so it sits at the end edge, with the second
     * and third before it.
     */
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    /**
     * Horizontal holder of the three icons, kept GONE until at least one icon is visible (see
     * updateIconContainerVisibility).
     */
    private LinearLayout iconContainer;
    /**
     * 图标展开时的宽度
     */
    private float expandIconWidth;
    /**
     * 图标收缩时的宽度
     */
    private float collapseIconWidth;
    /**
     * Elapsed-realtime stamp of the last accessibility focus loss on an icon, reset to 0 after any
     * icon or tab focus gain; the tab layout delegate reads and clears it.
     */
    private long lastAccessibilityEventTime = 0;
    /**
     * Field initializers run right after the super constructor and before the constructor body, so
     * getContext() is already set here and this flag holds its value before initView passes it to
     * setBlurEnable.
     */
    private boolean blurEnabled = VBlurUtils.isTorviRiaSupportBlur(getContext()) && VBlurUtils.getGlobalViewBlurEnabled();
    private boolean isOverSeas;

    /**
     * Passes defStyleAttr 0; the tab layout style comes only from the XML "style" attribute read
     * in the three-argument constructor.
     */
    public VTabLayoutWithIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabLayoutWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = ResMapManager.byRomVer(context);
        isGlobalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(this.context);
        isOverSeas = VRomVersionUtils.isOverSeas();
        // When attrs is null, initView never runs, so tabLayout, iconContainer and the three icons
        // stay null and the methods that touch them cannot be used.
        if (attrs != null) {
            int defaultStyle = R.style.Vigour_Widget_VTabLayout_Title;
            // The "style" attribute is read with a null namespace; a layout without it gets
            // Vigour_Widget_VTabLayout_Title.
            int styleID = attrs.getAttributeResourceValue(null, "style", defaultStyle);
            initView(styleID);
        }
    }

    /**
     * Per-icon maps used by setTintedIconDrawable; every value is overwritten with the current
     * fill color before the vector is recolored, so only the keys carry over between calls.
     */
    private HashMap firstIconFillMap = new HashMap();
    private HashMap secondIconFillMap = new HashMap();
    private HashMap thirdIconFillMap = new HashMap();
    /**
     * Current icon fill color, re-read from resources in initView and on each UI mode change.
     */
    private int iconFillColor;

    private final StringBuilder sb = new StringBuilder();
    private boolean isCardStyle = false;
    //tabLayout的tab样式类型
    protected int tabLayoutType = 10;
    //背景shape drawable id
    private int backgroundResId;
    //分隔线绘制高度
    private float dividerHeight = 0;
    //分隔线颜色资源id
    private int dividerColorResId;
    //是否显示底部分隔线
    private boolean showDivider = true;
    //缓存下背景色，在非全局主题且非模糊透底风格下应用
    private int backgroundColorResIdValue;
    //是否为内嵌toolBar风格
    private boolean embedToolBar = false;
    //分隔线画笔
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //分隔线当前透明度
    private float dividerAlpha = 1f;

    /**
     * These add overrides pass straight through to RelativeLayout and add no behavior of their
     * own.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        return super.addViewInLayout(child, index, params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    /**
     * 获取tablayout
     *
     * @return VTabLayout
     */
    public VTabLayout getVTabLayout() {
        return tabLayout;
    }

    /**
     * 获取第一个icon
     *
     * @return ImageView
     */
    public ImageView getFirstIconView() {
        return firstIcon;
    }

    /**
     * 获取第二个icon
     *
     * @return ImageView
     */
    public ImageView getSecondIconView() {
        return secondIcon;
    }

    /**
     * 获取第三个icon
     *
     * @return ImageView
     */
    public ImageView getThirdIconView() {
        return thirdIcon;
    }

    /**
     * Always returns null; this class keeps no mask view.
     */
    @Deprecated
    public View getMaskView() {
        return null;
    }

    /**
     * 使用系统屏幕密度将px转换为dp
     *
     * @param px 要转换的px值
     * @return 转换后的dp值
     */
    private int pxToDp(int px) {
        // Uses the system-wide density, not this view's context; e.g. 96 px at density 3.0 gives
        // round(32.0) = 32 dp, and 100 px gives round(33.33) = 33 dp.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(px / density);
    }

    /**
     * Optional hover effect shared with the tab layout; icon hover targets are registered only on
     * pads (see updateHoverTarget).
     */
    private HoverEffect hoverEffect;
    private int orientation;
    /**
     * Title tab start/end padding; initView subtracts it from the first-icon end padding to get
     * the icon container's right margin.
     */
    private int tabPaddingStartEnd;
    private int iconPaddingStartEnd;
    private int firstIconPaddingEnd;
    private int firstIconPaddingEndLandscape;
    private int titleTabPaddingStartEnd;
    private int iconPaddingLandscape;

    // VCoordinatorLayout滚动行为
    coordinator.ScrollBehavior scrollBehavior = new coordinator.ScrollBehavior();

    /**
     * 返回跟随VCoordinatorLayout滚动的行为
     *
     * @return VCoordinatorLayoutBehavior的滚动行为
     */
    @Override
    public coordinator.ScrollBehavior getScrollBehavior(float scrollOffset, int orientation) {
        // The same ScrollBehavior instance is returned on every call, re-marked as following the
        // scroll with this view as its target; both arguments are ignored.
        scrollBehavior.setFollowScroll(true);
        scrollBehavior.setTarget(this);
        return scrollBehavior;
    }

    @Override
    public void collectViewSizes(List left, List top, List right, View paintView) {
        // paintView is cast without a check, so callers must pass a VTabLayoutWithIcon.
        VTabLayoutWithIcon owner = (VTabLayoutWithIcon) paintView;
        VTabLayout mtTbLTabLayout = this.tabLayout;
        // Tabs are collected first, in index order, skipping tabs without a view; the three icons
        // follow whether or not they are visible, and Defaults.complete finishes the lists with
        // the owner.
        for (int i = 0; i < mtTbLTabLayout.getTabCount(); i++) {
            VTabLayoutInternal.TabView tabView = mtTbLTabLayout.getTabAt(i).view;
            if (tabView != null) {
                collectViewSize(tabView, left, top, right);
            }
        }

        collectViewSize(firstIcon, left, top, right);
        collectViewSize(secondIcon, left, top, right);
        collectViewSize(thirdIcon, left, top, right);
        viewsize.ViewSizeCollector.Defaults.complete(left, top, right, owner);
    }

    @Override
    public void onScrollOffsetChanged(float scrollOffset, int orientation) {
        // Only the offset is forwarded; the orientation argument is not used.
        setCoordinatorOffsetChanged(scrollOffset);
    }

    /**
     * Ignores the given view; no mask view is stored.
     */
    @Override
    public void setMaskView(View masKView) {
    }

    /**
     * Appends to three parallel lists: the view itself, then its width and its height converted
     * from px to dp with this view's context. As called from collectViewSizes, left receives
     * views, top widths and right heights, so index i in each list refers to the same view.
     */
    private void collectViewSize(View view, List tabView, List tabViewWidth, List tabViewHeight) {
        VCollectionUtils.addItem(tabView, view);
        int[] size = VViewUtils.getViewWidthHeight(view);
        int size_width = VPixelUtils.px2dp(context, size[0]);
        int size_height = VPixelUtils.px2dp(context, size[1]);
        VCollectionUtils.addItem(tabViewWidth, size_width);
        VCollectionUtils.addItem(tabViewHeight, size_height);
    }

    /**
     * 重写配置更改，记录横竖屏方向，深浅色模式变化时刷新模糊、图标颜色和内嵌toolBar样式
     * @param newConfig The new device configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is only recorded here; the icon container and icon sizes computed in
        // initView are not rebuilt.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
        }
        // Runs on any uiMode change, such as switching between light and dark mode. Blur is
        // reapplied first so its callback can restore the background color, then the icon color,
        // icons and divider are refreshed.
        if (lastUiMode != newConfig.uiMode) {
            setBlurEnable(blurEnabled);
            iconFillColor = VResUtils.getColor(context, R.color.torviria_vtablayout_icon_fill_color_rom16_0);
            // Only visible icons with a recorded drawable resource are retinted; hidden ones keep
            // their old drawable.
            if (firstIcon != null && firstIcon.getVisibility() == VISIBLE && firstIconResId != 0) {
                setTintedIconDrawable(firstIconResId, firstIconFillMap, iconFillColor, firstIcon);
            }
            if (secondIcon != null && secondIcon.getVisibility() == VISIBLE && secondIconResId != 0) {
                setTintedIconDrawable(secondIconResId, secondIconFillMap, iconFillColor, secondIcon);
            }
            if (thirdIcon != null && thirdIcon.getVisibility() == VISIBLE && thirdIconResId != 0) {
                setTintedIconDrawable(thirdIconResId, thirdIconFillMap, iconFillColor, thirdIcon);
            }
            if (dividerColorResId != 0) {
                updateDividerColor(dividerAlpha);
            }
            // Calling setEmbedToolBar(true) again clears the blur and background that
            // setBlurEnable above may have put back.
            if (embedToolBar) {
                setEmbedToolBar(true);
            }
            // Stored last, so a later configuration with the same mode skips this whole block.
            lastUiMode = newConfig.uiMode;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 分隔线高度有效且不超出视图高度时在底部绘制
        if (showDivider && dividerHeight > 0 && dividerHeight <= getHeight()) {
            // E.g. with a view height of 150 px and dividerHeight 3, the rectangle spans y 147 to
            // 150 across the full width.
            canvas.drawRect(0, getHeight() - dividerHeight, getWidth(), getHeight(), dividerPaint);
        }
    }

    /**
     * 初始化tabLayout与右侧的图标容器
     */
    private void initView(int defStyleAttr) {
        // The orientation at creation time chooses the tab minimum height used for the icon
        // container below.
        orientation = context.getResources().getConfiguration().orientation;
        // The style resource read in the constructor is passed as the tab layout's fourth
        // constructor argument; the collapsing flag and type read right after drive the rest of
        // this method.
        tabLayout = new VTabLayout(context, null, 0, defStyleAttr);
        int tabId = R.id.vigour_tabLayout;
        tabLayout.setId(tabId);
        // The wrapper itself is hidden from accessibility services while the tab layout is exposed
        // and ordered before this view in traversal.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        tabLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        VViewUtils.setAccessibilityTraversalBefore(tabLayout, this);
        isCollapsingTabLayout = tabLayout.isCollapsingTabLayout();
        tabLayoutType = tabLayout.getTabLayoutType();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VTabLayoutWithIcon", "initView isCollapsingTabLayout:" + isCollapsingTabLayout + ", mTabLayoutType:" + tabLayoutType);
        }
        LayoutParams params;
        // For type 10 the tab layout wraps its content; any other type stretches to the parent
        // width, still bounded by the START_OF rule added later.
        if (tabLayoutType == 10) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        //透明背景色
        tabLayout.setBackgroundColorResId(0);
        // The tab layout's own system color following, blur and background are all switched off,
        // so only this view's background and divider are seen.
        tabLayout.setFollowSystemBackgroundColor(false);
        tabLayout.setBlurEnable(false);
        tabLayout.setBackground(null);
        //背景shape不需要tablayout单独处理，由本控件绘制
        backgroundResId = VRomVersionUtils.isAarOverSeas() ?
                R.drawable.torviria_vtablayout_background_solid_vos5_0
                : R.drawable.torviria_vtablayout_background_solid_rom13_0;
        // Divider height: the overseas dimension first, otherwise the pad dimension on pads,
        // otherwise the phone dimension.
        dividerHeight = VRomVersionUtils.isOverSeas() ? VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_divider_height_vos5_0) : (VDeviceUtils.isPad() ? VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_divider_height_pad_rom15_0) : VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_divider_height_rom13_5));
        //分隔线颜色
        dividerColorResId = VGlobalThemeUtils.getGlobalIdentifier(context, R.color.torviria_vtablayout_divider_color_rom13_0, isGlobalThemeApplied, "vigour_tmbsel_text_color_light", "color", "vivo");
        // The paint color is set before the first draw, using the initial alpha of 1.
        updateDividerColor(dividerAlpha);
        addView(tabLayout, params);
        // Baseline for onConfigurationChanged, so a first configuration callback with the same
        // mode does nothing.
        lastUiMode = context.getResources().getConfiguration().uiMode;
        isCardStyle = tabLayout.isCardStyle();
        // Cached so setBlurEnable's callback can restore the matching card or normal color when
        // blur does not take effect.
        backgroundColorResIdValue = isCardStyle ? R.color.torviria_vtablayout_bg_card_color_rom13_0 : R.color.torviria_vtablayout_bg_color_rom13_0;

        //图标容器高度默认是tablayout高度加tablayout的上下padding
        int iconContainerHeight = VPixelUtils.dp2Px(tabLayout.getTabMinHeightDp(orientation)) + tabLayout.getPaddingTop() + tabLayout.getPaddingBottom();
        tabPaddingStartEnd = VResUtils.getDimensionPixelSize(context, VRomVersionUtils.isOverSeas() ? R.dimen.torviria_vtablayout_title_tab_padding_start_end_vos7_0 : R.dimen.torviria_vtablayout_title_tab_padding_start_end_rom16_0);
        titleTabPaddingStartEnd = tabPaddingStartEnd;
        // The landscape icon padding dimension fills both fields regardless of the current
        // orientation.
        iconPaddingStartEnd = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_icon_padding_start_end_landscape);
        iconPaddingLandscape = iconPaddingStartEnd;
        // Must run before the icon layout params below, which take their width from
        // expandIconWidth.
        updateIconSizes();
        firstIconPaddingEnd = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_first_icon_padding_end);
        firstIconPaddingEndLandscape = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_first_icon_padding_end_landscape);

        iconContainer = new LinearLayout(context);
        //默认隐藏，有图标显示时再显示
        iconContainer.setVisibility(GONE);
        // The id is set before the tab layout's START_OF rule refers to it; that rule is added to
        // the same params object the tab layout already holds, so it applies at the next layout.
        int iconContainerId = R.id.right_linear_layout;
        iconContainer.setId(iconContainerId);
        iconContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams iconContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, iconContainerHeight);
        // E.g. a first-icon end padding of 24 px and a tab padding of 16 px leave an 8 px margin;
        // pads use the landscape padding in either orientation.
        iconContainerParams.rightMargin = (VDeviceUtils.isPad() ? firstIconPaddingEndLandscape : firstIconPaddingEnd) - tabPaddingStartEnd;
        int gravity = Gravity.CENTER_VERTICAL;
        // On domestic style 16 the icons sit at the container bottom instead of its vertical
        // center.
        if (VRomVersionUtils.isDomesticStyle16(context)) {
            gravity = Gravity.BOTTOM;
        }
        iconContainer.setGravity(gravity);
        //tablayout位于iconContainer之前
        params.addRule(RelativeLayout.START_OF, iconContainerId);
        iconFillColor = VResUtils.getColor(context, R.color.torviria_vtablayout_icon_fill_color_rom16_0);

        firstIcon = new ImageView(context);
        VViewUtils.setClickAnimByTouchListener(firstIcon);
        firstIcon.setScaleType(ImageView.ScaleType.CENTER);
        firstIcon.setId(R.id.vigour_first_icon);
        firstIcon.setVisibility(GONE);
        // Only domestic style 16 with type 10 gives the icons the fixed coordinator height; the
        // container keeps the height computed above.
        iconContainerHeight = VRomVersionUtils.isDomesticStyle16(context) && tabLayoutType == 10 ? VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_coordinator_main_height_rom16_0) : iconContainerHeight;
        // Every icon starts at the expanded width; collapsing later changes only their scale, not
        // their layout size.
        RelativeLayout.LayoutParams firstIconParams = new RelativeLayout.LayoutParams((int) expandIconWidth, iconContainerHeight);
        firstIcon.setMaxWidth(iconContainerHeight);

        secondIcon = new ImageView(context);
        VViewUtils.setClickAnimByTouchListener(secondIcon);
        secondIcon.setId(R.id.vigour_second_icon);
        secondIcon.setScaleType(ImageView.ScaleType.CENTER);
        secondIcon.setVisibility(GONE);
        RelativeLayout.LayoutParams secondIconParams = new RelativeLayout.LayoutParams((int) expandIconWidth, iconContainerHeight);

        thirdIcon = new ImageView(context);
        VViewUtils.setClickAnimByTouchListener(thirdIcon);
        thirdIcon.setId(R.id.vigour_third_icon);
        thirdIcon.setScaleType(ImageView.ScaleType.CENTER);
        thirdIcon.setVisibility(GONE);
        RelativeLayout.LayoutParams thirdIconParams = new RelativeLayout.LayoutParams((int) expandIconWidth, iconContainerHeight);
        // 第一个icon位于最右侧
        iconContainer.addView(thirdIcon, thirdIconParams);
        iconContainer.addView(secondIcon, secondIconParams);
        iconContainer.addView(firstIcon, firstIconParams);
        VViewUtils.setAccessibilityTraversalBefore(iconContainer, this);

        // focusable
        firstIcon.setFocusable(true);
        secondIcon.setFocusable(true);
        thirdIcon.setFocusable(true);

        // The container hugs the parent end, and its bottom lines up with the tab layout's bottom.
        iconContainerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        iconContainerParams.addRule(RelativeLayout.ALIGN_BOTTOM, tabId);
        addView(iconContainer, iconContainerParams);

        // The icon delegates record focus loss and the tab layout delegate reads that record; see
        // the two methods below.
        setAccessibilityEventListener(firstIcon);
        setAccessibilityEventListener(secondIcon);
        setAccessibilityEventListener(thirdIcon);
        setTabLayoutAccessibilityListener(tabLayout);
        tabLayout.setHoverEffect(hoverEffect);
        // Applies the initial blur flag; if blur does not take effect and no global theme is
        // applied, the callback paints the cached background color.
        setBlurEnable(blurEnabled);
    }

    /**
     * Stamps the time when an icon loses accessibility focus and resets it to 0 when an icon gains
     * focus, so only a loss not followed by another icon focus stays pending.
     */
    private void setAccessibilityEventListener(View view) {
        view.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                super.sendAccessibilityEventUnchecked(host, event);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
                    lastAccessibilityEventTime = SystemClock.elapsedRealtime();
                } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    lastAccessibilityEventTime = 0;
                }
            }
        });
    }

    /**
     * On each focus event bubbling up from a tab, the gap since the last icon focus loss is
     * measured and the stamp cleared. A gap under 20 ms calls handleFastAccessibilityFocus; e.g. a
     * loss at 10000 ms and a tab focus at 10012 ms give 12. With the stamp at 0, the gap equals
     * the whole elapsed realtime, so it is never treated as fast.
     */
    private void setTabLayoutAccessibilityListener(VTabLayout mTabLayout) {
        mTabLayout.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                boolean result = super.onRequestSendAccessibilityEvent(host, child, event);
                if (AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED == event.getEventType()) {
                    // 图标失去焦点后很快tablayout获得焦点时通知tablayout
                    long eventGap = SystemClock.elapsedRealtime() - lastAccessibilityEventTime;
                    lastAccessibilityEventTime = 0;
                    if (eventGap < 20) {
                        mTabLayout.handleFastAccessibilityFocus();
                    }
                    if (VLogUtils.sIsDebugOn) {
                        VLogUtils.i("VTabLayoutWithIcon", "onRequestSendAccessibilityEvent(), time gap:" + eventGap);
                    }
                }
                return result;
            }
        });
    }

    /**
     * 更新icon的大小
     */
    private void updateIconSizes() {
        // Non-type-10 layouts use one sub-icon width for both states, so expand and collapse
        // widths match and the collapse scale stays 1; type 10 picks the overseas or domestic
        // expand and collapse widths.
        int expandWidthResId, collapseWidthResId;
        if (tabLayoutType != 10) {
            expandWidthResId = R.dimen.torviria_vtablayout_sub_icon_width_rom16_0;
            collapseWidthResId = R.dimen.torviria_vtablayout_sub_icon_width_rom16_0;
            expandIconWidth = VResUtils.getDimensionPixelOffset(context, expandWidthResId);
            collapseIconWidth = VResUtils.getDimensionPixelOffset(context, collapseWidthResId);
        } else {
            // 定义展开和收缩状态下图标的宽度资源ID
            expandWidthResId = isOverSeas ? R.dimen.torviria_vtablayout_expand_icon_width_vos7_0 : R.dimen.torviria_vtablayout_expand_icon_width_rom16_0;
            collapseWidthResId = isOverSeas ? R.dimen.torviria_vtablayout_collapse_icon_width_vos7_0 : R.dimen.torviria_vtablayout_collapse_icon_width_rom16_0;
            expandIconWidth = VResUtils.getDimensionPixelOffset(context, expandWidthResId);
            collapseIconWidth = VResUtils.getDimensionPixelOffset(context, collapseWidthResId);
        }
    }

    /**
     * 设置第一个icon的点击事件
     *
     * @param firstIconListener 第一个icon的点击事件
     */
    public void setFirstIconListener(OnClickListener firstIconListener) {
        // These listener setters need initView to have run, since the icons are null otherwise.
        firstIcon.setOnClickListener(firstIconListener);
    }

    /**
     * 设置第二个icon的点击事件
     *
     * @param secondIconListener 第二个icon的点击事件
     */
    public void setSecondIconListener(OnClickListener secondIconListener) {
        secondIcon.setOnClickListener(secondIconListener);
    }

    /**
     * 设置第三个icon的点击事件
     *
     * @param thirdIconListener 第三个icon的点击事件
     */
    public void setThirdIconIconListener(OnClickListener thirdIconListener) {
        thirdIcon.setOnClickListener(thirdIconListener);
    }

    /**
     * 是否显示第一个icon
     *
     * @param visibility 是否显示icon
     */
    public void setFirstIconVisible(int visibility) {
        // Returning on an unchanged value avoids re-registering the hover target and re-checking
        // the container.
        if (firstIcon.getVisibility() == visibility) {
            return;
        }
        // After the change, the hover target is updated first, then the container is shown or
        // hidden to match all three icons.
        VViewUtils.setVisibility(firstIcon, visibility);
        updateHoverTarget(firstIcon);
        updateIconContainerVisibility();
    }

    /**
     * 是否显示第二个icon
     *
     * @param visibility 是否显示icon
     */
    public void setSecondIconVisible(int visibility) {
        if (secondIcon.getVisibility() == visibility) {
            return;
        }
        VViewUtils.setVisibility(secondIcon, visibility);
        updateHoverTarget(secondIcon);
        updateIconContainerVisibility();
    }

    /**
     * 是否显示第三个icon
     *
     * @param visibility 是否显示icon
     */
    public void setThirdIconVisible(int visibility) {
        if (thirdIcon.getVisibility() == visibility) {
            return;
        }
        VViewUtils.setVisibility(thirdIcon, visibility);
        updateHoverTarget(thirdIcon);
        updateIconContainerVisibility();
    }

    /**
     * 空实现
     *
     * @param buttonListener {@link TabButtonClickListener}
     */
    public void setOnTabButtonClickListener(TabButtonClickListener buttonListener) {
    }

    /**
     * Drawable resource ids reused on UI mode changes to rebuild tinted icons; 0 means there is no
     * icon to retint.
     */
    private int firstIconResId, secondIconResId, thirdIconResId;

    /**
     * Loads the drawable from resources on each call. Only on domestic style 16 with a non-empty
     * fill map is every map entry set to iconColor and the vector recolored through
     * VSvgColorUtils; otherwise the drawable is shown as loaded.
     */
    private void setTintedIconDrawable(int iconResId, HashMap iconFillMap, int iconColor, ImageView icon) {
        Drawable mainDrawable = context.getResources().getDrawable(iconResId);
        if (VRomVersionUtils.isDomesticStyle16(context) && iconFillMap.size() > 0) {
            for (String key : (Set<String>) iconFillMap.keySet()) {
                iconFillMap.put(key, iconColor);
            }
            mainDrawable = VSvgColorUtils.getVectorDrawableAfterFillColor(mainDrawable, iconFillMap);
        }
        icon.setImageDrawable(mainDrawable);
    }

    /**
     * 设置tablayout的上边距
     *
     * @param paddingTop tablayout上边距
     */
    public void setTabLayoutPaddingTop(int paddingTop) {
        // Only the top padding changes; the icon container height derived from the tab paddings in
        // initView is not recomputed.
        tabLayout.setPadding(tabLayout.getPaddingStart(), paddingTop, tabLayout.getPaddingEnd(), tabLayout.getPaddingBottom());
    }

    /**
     * 设置tablayout的下边距
     *
     * @param paddingBottom 设置tablayout下边距
     */
    public void setTabLayoutPaddingBottom(int paddingBottom) {
        tabLayout.setPadding(tabLayout.getPaddingStart(), tabLayout.getPaddingTop(), tabLayout.getPaddingEnd(), paddingBottom);
    }

    public void setBlurAlpha(float alpha) {
        // The same alpha goes to the blur material and to the divider, so both fade together.
        VBlurUtils.setMaterialAlpha(this, alpha);
        setDividerAlpha(alpha);
    }


    /**
     * 折叠样式下根据滚动进度更新tablayout及图标缩放
     *
     * @param offsetProgress 滚动进度
     */
    public void setCoordinatorOffsetChanged(float offsetProgress) {
        // Non-collapsing styles log and ignore every offset.
        if (!isCollapsingTabLayout) {
            VLogUtils.d("VTabLayoutWithIcon", "setCoordinatorOffsetChanged isCollapsingTabLayout = false");
            return;
        }
        if (tabLayout != null) {
            // The tab layout collapses first, then the icons are scaled with the same progress.
            tabLayout.setCollapseProgress(offsetProgress, false);
            updateIconScaleByProgress(offsetProgress);
        }
    }

    /**
     * Sets pivot and scale only; the layout size is untouched, so neighboring views do not move.
     */
    private void setIconScale(ImageView icon, float centerX, float centerY, float scale) {
        if (icon != null) {
            icon.setPivotX(centerX);
            icon.setPivotY(centerY);
            icon.setScaleX(scale);
            icon.setScaleY(scale);
        }
    }

    // 以 end 为基准按进度偏移，结果限制在 [start, end] 区间内
    private float interpolate(float start, float end, double progress) {
        // Worked example with start 20 and end 30: progress 0 gives 30; progress -0.5 gives -5 +
        // 30 = 25; progress -2 gives 10, clamped to 20; progress 0.3 gives 33, clamped to 30.
        float result = (float) ((end - start) * progress) + end;
        if (result < start) {
            return start;
        }
        if (result > end) {
            return end;
        }
        return result;
    }

    /**
     * 更新图标缩放
     */
    private void updateIconScaleByProgress(double progress) {
        if (firstIcon == null) {
            VLogUtils.e("IconAnimation", "ImageView is null. Aborting update.");
            return;
        }

        // The collapse width is the lower bound and the expand width the upper bound; the result
        // is truncated to an int.
        int imageWidth = (int) interpolate(collapseIconWidth, expandIconWidth, progress);

        // 以 firstIcon 的 Drawable 尺寸作为基准
        Drawable drawable = firstIcon.getDrawable();
        // baseWidth and baseHeight serve only as a validity check and for logging; the scale
        // depends on imageWidth alone.
        int baseWidth;
        int baseHeight;
        if (drawable != null) {
            // A drawable without an intrinsic size reports -1, which falls through to the view
            // size below.
            baseWidth = drawable.getIntrinsicWidth();
            baseHeight = drawable.getIntrinsicHeight();

            // 原始尺寸无效时退而使用 ImageView 的当前宽高
            if (baseWidth <= 0 || baseHeight <= 0) {
                baseWidth = firstIcon.getWidth(); // 注意：View 的 width/height 可能为 0
                baseHeight = firstIcon.getHeight();
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d("VTabLayoutWithIcon", "Intrinsic dimensions invalid, using view dimensions: " + baseWidth + "x" + baseHeight);
                }
            }

            // 再次确保最终用于计算的基准尺寸有效
            if (baseWidth > 0 && baseHeight > 0) {
                // 计算缩放因子
                float scale = (float) imageWidth / expandIconWidth;
                // The pivot is the centre of the first icon view and is applied to all three
                // icons, which share the same layout width and height.
                float centerX = firstIcon.getWidth() / 2f;
                float centerY = firstIcon.getHeight() / 2f;

                // 以图片中心点为轴缩放
                setIconScale(firstIcon, centerX, centerY, scale);
                // All three icons get one scale; e.g. expandIconWidth 30 and imageWidth 25 give 25
                // / 30 ≈ 0.833, and equal expand and collapse widths give exactly 1.
                setIconScale(secondIcon, centerX, centerY, scale);
                setIconScale(thirdIcon, centerX, centerY, scale);
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d("VTabLayoutWithIcon", "Scaling: BaseW=" + baseWidth + ", TargetW=" + imageWidth + ", Scale=" + scale);
                }
            } else {
                // 如果获取到的原始尺寸和View尺寸都无效，无法进行等比缩放
                VLogUtils.e("VTabLayoutWithIcon", "Both intrinsic and view dimensions are invalid. Aborting update.");
            }
        } else {
            // When the first icon has no drawable, no icon is scaled, even if the second or third
            // has one.
            VLogUtils.w("VTabLayoutWithIcon", "Drawable is null. Cannot update icon.");
        }
    }

    public void setMaterialGroupId(int id) {
        // Forced material background updates are switched off before the group id is assigned.
        VBlurUtils.setMaterialForceUpdateBg(this, false);
        VBlurUtils.setMaterialGroupId(this, id);
    }

    public void setBlurEnabled(boolean blurEnabled) {
        // Same as setBlurEnable.
        setBlurEnable(blurEnabled);
    }

    /**
     * Interface without methods; setOnTabButtonClickListener ignores any instance.
     */
    public interface TabButtonClickListener {
    }

    /**
     * 设置卡片样式
     */
    public void setCardStyle(boolean isCardStyle) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VTabLayoutWithIcon", "setCardStyle:" + isCardStyle);
        }
        // The flag is read back from the tab layout, so the stored value follows what the tab
        // layout actually applied.
        tabLayout.setCardStyle(isCardStyle);
        this.isCardStyle = tabLayout.isCardStyle();
        backgroundColorResIdValue = this.isCardStyle ? R.color.torviria_vtablayout_bg_card_color_rom13_0 : R.color.torviria_vtablayout_bg_color_rom13_0;
        // The chosen card or normal color is cached and, without global theme or blur, painted
        // right away.
        setBackgroundColorResId(backgroundColorResIdValue);
    }

    private void updateIconContainerVisibility() {
        boolean firstVisible = VViewUtils.isVisibility(firstIcon);
        boolean secondVisible = VViewUtils.isVisibility(secondIcon);
        boolean thirdVisible = VViewUtils.isVisibility(thirdIcon);
        // E.g. only the third icon visible still shows the container; it becomes GONE only when
        // all three are hidden.
        boolean isAnyIconVisible = firstVisible || secondVisible || thirdVisible;
        if (isAnyIconVisible) {
            VViewUtils.setVisibility(iconContainer, VISIBLE);
        } else {
            VViewUtils.setVisibility(iconContainer, GONE);
        }
    }

    /**
     * 设置tabLayout根布局背景色
     * ps: 如果启用了全局主题或模糊透底则背景色无效
     *
     * @param colorResId 背景色资源
     */
    public void setBackgroundColorResId(int colorResId) {
        // Cached before the early return, so a later blur failure can still restore this color.
        backgroundColorResIdValue = colorResId;
        if (isGlobalThemeApplied || blurEnabled) {
            return;
        }
        int color = VResUtils.getColor(context, colorResId);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VTabLayoutWithIcon", "setBackgroundColorResId color: #" + Integer.toHexString(color));
        }
        updateBackgroundDrawableColor(color);
    }

    /**
     * 更新背景drawable的颜色
     */
    private void updateBackgroundDrawableColor(int colorInt) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VTabLayoutWithIcon", "updateBackgroundDrawableColor: #" + Integer.toHexString(colorInt));
        }
        LayerDrawable backgroundDrawable;
        Drawable mBackground = getBackground();
        // The current background is reused when it is already a LayerDrawable; the layer resource
        // must hold a GradientDrawable under R.id.vtablayout_background_drawable, or the casts
        // below fail.
        if (mBackground instanceof LayerDrawable) {
            backgroundDrawable = (LayerDrawable) mBackground;
        } else {
            backgroundDrawable = (LayerDrawable) VResUtils.getDrawable(context, backgroundResId);
        }
        //更新背景色
        GradientDrawable backgroundShapeDrawable = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.vtablayout_background_drawable);
        backgroundShapeDrawable.setColor(colorInt);
        setBackground(backgroundDrawable);
    }

    public void setEmbedToolBar(boolean isEmbedToolBar) {
        // The flag is kept so that onConfigurationChanged and applyDividerAlpha respect the
        // embedded style.
        this.embedToolBar = isEmbedToolBar;
        if (isEmbedToolBar) {
            // Blur is switched off and the background cleared; the icon container also loses its
            // end margin, so the icons reach the end edge.
            setBlurEnable(false);
            setBackground(null);
            //去掉 iconContainer marginEnd
            if (iconContainer != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMarginEnd(0);
                    iconContainer.setLayoutParams(layoutParams);
                }
            }
        }
        if (tabLayout != null) {
            tabLayout.setEmbedToolBar(isEmbedToolBar);
            // The tab layout's own divider is hidden in both cases; this view draws the only
            // divider in onDraw.
            tabLayout.setDividerAlpha(0f);
        }
    }

    /**
     * 设置分割线透明度
     *
     * @param alpha 透明度
     */
    public void setDividerAlpha(float alpha) {
        // The color is read from the current divider resource on each call.
        applyDividerAlpha(alpha, VResUtils.getColor(context, dividerColorResId));
    }

    private void applyDividerAlpha(float alphaValue, int colorValue) {
        if (!showDivider) {
            VLogUtils.d("VTabLayoutWithIcon", "isShowDivider is false");
            return;
        }
        // Even with an alpha change, a LayerDrawable background is put in place, except in the
        // embedded toolbar style, whose cleared background is kept. When
        // showDivider is false, neither the background nor the paint changes.
        LayerDrawable backgroundDrawable;
        Drawable mBackground = getBackground();
        if (mBackground instanceof LayerDrawable) {
            backgroundDrawable = (LayerDrawable) mBackground;
        } else {
            backgroundDrawable = (LayerDrawable) VResUtils.getDrawable(context, backgroundResId);
        }
        if (!embedToolBar) {
            setBackground(backgroundDrawable);
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VTabLayoutWithIcon", "setDividerAlpha:" + alphaValue + " dividerColor:" + Integer.toHexString(VViewUtils.colorPlusAlpha(colorValue, alphaValue)) + " mDividerHeight:" + dividerHeight);
        }
        updateDividerColor(alphaValue);
    }

    /**
     * 修改底部分割线画笔的透明度、颜色，并刷新view
     *
     * @param alphaValue 透明度
     */
    private void updateDividerColor(float alphaValue) {
        if (context != null) {
            // Stored so a UI mode change can redraw the divider with the same alpha.
            dividerAlpha = alphaValue;
            dividerPaint.setColor(VViewUtils.colorPlusAlpha(VResUtils.getColor(context, dividerColorResId), alphaValue));
            // Invalidating makes onDraw repaint the divider with the new paint color.
            invalidate();
        }
    }

    public void setBlurEnable(boolean enable) {
        this.blurEnabled = enable;
        // The numeric and boolean arguments are passed to VBlurUtils as-is; only the blur flag and
        // the global theme flag vary, and the outcome arrives through the callback.
        VBlurUtils.setBlurEffect(this, 2, false, blurEnabled, isGlobalThemeApplied, false, 1, new blur.BlurOptimizeCallback() {
            @Override
            public void onBlurResult(boolean isBlurEnabled) {
                // 模糊未生效且非全局主题时还原背景色
                if (!isBlurEnabled && !isGlobalThemeApplied) {
                    setBackgroundColorResId(backgroundColorResIdValue);
                }
            }
        });
    }

    /**
     * 设置分隔线高度
     *
     * @param dividerHeight 分隔线高度
     */
    public void setDividerHeight(float dividerHeight) {
        // No redraw is requested here; the new height shows on the next draw, and a height above
        // the view height draws no divider.
        this.dividerHeight = dividerHeight;
    }

    /**
     * 设置悬停效果
     *
     * @param effect 悬停效果对象
     */
    public void setHoverEffect(HoverEffect effect) {
        // Stored so icons that become visible later are registered through updateHoverTarget.
        hoverEffect = effect;
        // 同步TabLayout的悬停效果
        if (tabLayout != null) {
            tabLayout.setHoverEffect(effect);
        }
        updateHoverTarget(firstIcon);
        updateHoverTarget(secondIcon);
        updateHoverTarget(thirdIcon);
    }

    /**
     * 更新单个图标视图的悬停效果目标
     * 当图标视图的可见性发生变化时，重新更新悬停目标区域
     *
     * @param iconView 需要更新悬停目标的图标视图
     */
    private void updateHoverTarget(View iconView) {
        // Only pads with a hover effect register targets; every other device returns here.
        if (!VDeviceUtils.isPad() || hoverEffect == null || iconView == null) {
            return;
        }
        if (iconView.getVisibility() == VISIBLE) {
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            int viewW = iconView.getWidth();
            int viewH = iconView.getHeight();
            // An icon not yet laid out reports 0, so the fixed layout size set in initView is
            // used; e.g. width 0 with lp.width 144 px at density 3 gives 48 dp.
            if(viewW < 1 && lp.width > 0) {
                viewW = lp.width;
            }
            if(viewH < 1 && lp.height > 0) {
                viewH = lp.height;
            }
            int hoverW = pxToDp(viewW);
            int hoverH = pxToDp(viewH);
            // If either side is below 1 dp, nothing is registered and target positions are not
            // refreshed.
            if(hoverW < 1 || hoverH < 1) {
                return;
            }
            // The smaller side serves as both hover width and height; e.g. 48 x 56 dp gives a 48
            // dp square target.
            int hoverSize = Math.min(hoverW, hoverH);
            hoverEffect.addHoverTarget(iconView, new SingleScene(), hoverSize, hoverSize, 8);
        } else {
            // A hidden icon has its hover targets cleared; positions are refreshed below in both
            // the visible and hidden cases.
            hoverEffect.clearTargetsByParent(iconView);
        }
        hoverEffect.updateTargetsPosition(iconView);
    }
}
