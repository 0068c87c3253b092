/*
 * Base class for a single list row drawn as a ViewGroup, with a title, optional subtitle, summary,
 * icons, badge and one trailing widget slot (arrow, switch or a custom view). The constructor
 * picks a resource context, loads margins and divider sizes for the current style, then calls the
 * subclass hook initViews. Nearly every public or protected method first checks
 * isNewStyleSupported and otherwise forwards to mLegacyDelegate. Margins, the chosen widget type
 * and the divider rectangle are shared between the measure helpers, layoutDivider and onDraw.
 * Colours are re-applied when the night-mode bits of the configuration change, or on request
 * through updateSystemColor.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VColorUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.vbaseres.token.ColorType;
import com.torviria.vbaseres.token.SymbolType;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.controller.GridRuleProvider;
import com.torviria.widget.vclickdrawable.ClickCornerDrawable;
import com.torviria.widget.vclickdrawable.ClickDrawableConfig;

import accessibility.AccessibilityHelper;
import fontsymbol.FontSymbolManager;
import gridrule.GridRuleManager;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 对外提供ListItem控件.<br>
 */
public abstract class VListBase extends ViewGroup implements ListItemWidgetApi, GridRuleProvider {
    /**
     * Context used for every resource lookup; the constructor sets it to the passed context for
     * the 16.0 style and to ResMapManager.byRomVer(context) otherwise, so resources resolve
     * against that mapped context.
     */
    protected Context mContext;
    /**
     * 自定义控件禁用时是否同步更新透明度
     */
    private boolean mApplyAlphaOnState = true;
    /**
     * 当前卡片样式
     */
    protected int mCardStyle;
    /**
     * Loaded from the card-style bleed dimension in initCardBleed; setCardStyle uses it as the
     * card start and/or end margin for styles 1, 2 and 3, and stays 0 on the legacy path.
     */
    private int mCardBleedWidth;
    /**
     * 默认起始边距
     */
    protected int mDefaultMarginStart;
    protected boolean mStyleFlag;
    /**
     * 符号图标参数
     */
    protected boolean mSymbolFlagA;
    /**
     * Together with mSymbolFlagA, passed as the last two arguments of each
     * FontSymbolManager.createSymbol call that builds the arrow symbol in this class.
     */
    protected boolean mSymbolFlagB;
    /**
     * 是否为国内16.0风格
     */
    protected boolean mIsDomesticStyle16;

    /**
     * Reused colour map for vector recolouring: before each use it is cleared and filled with a
     * single "ARROW_RIGHT_NORMAL" entry, so a colour from an earlier call never carries over.
     */
    private HashMap mVectorColorMap = new HashMap<>();

    /**
     * Cached in the constructor; setViewDefaultColor uses it to choose the high-contrast arrow
     * colour and the vector-fill path for the arrow instead of a plain tint.
     */
    private boolean mIsVos6Greater;
    /**
     * 低版本实现细节,兼容处理
     */
    protected LegacyListItemDelegate mLegacyDelegate;
    protected ListItemExtension mExtension;
    protected ListItemAddon mAddon;
    /**
     * Cache for readNativeIdFlag: once it becomes true the meta-data is not read again, while a
     * false result is looked up again on the next call.
     */
    private boolean mIsNativeId;
    /**
     * Copied from VLogUtils.sIsDebugOn once, when the class is loaded; it only gates the error log
     * in getTextWidthWithDrawables.
     */
    protected static final boolean sDebugEnabled = VLogUtils.sIsDebugOn;
    /**
     * 是否为PAD设备
     */
    protected static boolean sIsPad = false;
    /**
     * Static and shared by every instance; written only by a constructor that takes the legacy
     * path, from the LegacyListItemDelegate constants.
     */
    public static int sFallbackWidth;
    public static int sFallbackHeight;

    /**
     * Reflection handles kept statically across all instances; each is looked up lazily and reused
     * once found, and stays null if a lookup throws, so it is tried again next time.
     */
    private static Method sMeasureTextMethod = null;
    private static Method sSolvedMeasureMethod = null;
    /**
     * 是否使用measureTextUseFLayout测量文本
     */
    protected static boolean mUseFLayoutMeasure = false;
    /**
     * Static start/end margins loaded by each new-style constructor from the style's dimension;
     * initMargins copies the phone or pad value into the per-instance margins.
     */
    public static int sMarginStartEnd;
    public static int sMarginStartEndPad;

    /**
     * Child views are created by subclasses through initViews and the create* hooks; most methods
     * here null-check them, because optional parts may never be created.
     */
    protected TextView mTitleView;
    protected TextView mSummaryView;
    protected TextView mSubtitleView;
    protected TextView mDescriptiveTitleView;
    protected ImageView mIconView;
    protected ImageView mNaviIconView;
    protected ImageView mBadgeView;
    protected ProgressBar mProgressBar;
    /**
     * Gap between the navi icon and the icon; getTitleWidgetWidth and
     * getMergeMarginIconAndNaviIcon add it only when both views are visible.
     */
    protected int mMarginIconNaviIcon;
    protected ImageView mArrowView;
    protected View mSwitchView;
    protected View mCustomWidgetView;
    /**
     * Widget slot type. The code here treats 2 as the arrow, 3 as the switch and 4 as a custom
     * view; any other value, including the starting 1, makes getMergeWidgetView and getWidgetWidth
     * report no widget.
     */
    protected int mWidgetType = 1;
    /**
     * When non-null, getBackground returns it and setBackgroundDrawable substitutes it for any
     * drawable passed in, so a plain setBackground call cannot replace it.
     */
    protected Drawable mCustomBackground;
    /**
     * Colour resource ids are kept so that refreshTextColors and setViewDefaultColor can resolve
     * them again after a theme or night-mode change; each is 0 until its setter or a subclass
     * assigns it.
     */
    protected int mTitleColorResId;

    protected int mSubtitleColorResId;

    protected int mDescriptiveTitleColorResId;

    protected int mSummaryColorResId;

    /**
     * Makes setCardStyle apply the card margin resource, or the default margin, only on its first
     * call; later style changes keep whatever margins are in place.
     */
    private boolean mCardMarginSet;
    /**
     * 圆角半径
     */
    protected float mCornerRadius;
    /**
     * 卡片起始与结束边距
     */
    protected int mCardMarginStart;
    protected int mCardMarginEnd;
    /**
     * Content start and end margins; initMargins seeds both from sMarginStartEnd or the pad value,
     * and each setter calls requestLayout.
     */
    protected int mMarginStart;
    protected int mMarginEnd;
    /**
     * Kept equal to the end margin minus mSwitchAdjust by initMargins, setMarginEnd and
     * setMarginStartAndEnd; for example a 24 px margin with a 6 px adjust leaves the switch 18 px
     * from the end. setMarginStart does not touch it.
     */
    protected int mSwitchEndMargin;
    /**
     * icon和标题的边距
     */
    protected int mIconTitleMargin;
    /**
     * 中间间距
     */
    protected int mMiddleMargin;
    /**
     * 摘要文本与右侧模块之间的间距
     */
    protected int mSummaryMarginEnd;
    /**
     * Amount subtracted from the end margin to get mSwitchEndMargin; loaded once in the
     * constructor from the style's switch-adjust dimension.
     */
    private int mSwitchAdjust;
    /**
     * 是否使用系统颜色
     */
    protected boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * 是否使用系统圆角
     */
    protected boolean mFollowSystemFillet = VThemeIconUtils.getFollowSystemFillet();
    /**
     * 是否应用全局主题
     */
    protected boolean mGlobalTheme = false;
    /**
     * 线的厚度
     */
    protected float mDividerHeight;
    /**
     * Holds a colour resource id, not a colour value; setDividerLineColor writes its argument here
     * and resolves it with VResUtils.getColor.
     */
    protected int mDividerColorResId = R.color.torviria_vlistitem_divider_color;
    /**
     * Set only under a global theme, when the theme divider identifier is found; while
     * mGlobalTheme is true onDraw skips the painted line, and layoutDivider places this view
     * instead.
     */
    protected Drawable mThemeDividerDrawable;
    protected View mThemeDividerView;
    /**
     * 分割线画笔
     */
    protected Paint mDividerPaint;
    /**
     * 分割线绘制区域
     */
    protected float mDividerLeft;
    /**
     * The divider rectangle is recomputed by layoutDivider as a strip of mDividerHeight at the
     * bottom edge, and onDraw paints it.
     */
    protected float mDividerTop;
    protected float mDividerRight;
    protected float mDividerBottom;
    /**
     * 设置圆角时，标识是否设置对应四角
     */
    private boolean mRoundTopLeft;
    /**
     * The four corner flags are passed, with mCornerRadius, to ClickCornerDrawable.setCornerRadii
     * in applyBackgroundDrawable; setCardStyle and setCornerRadiusAndRound write them.
     */
    private boolean mRoundTopRight;
    private boolean mRoundBottomLeft;
    private boolean mRoundBottomRight;
    /**
     * 是否展示分割线
     */
    protected boolean mShowDivider = false;
    /**
     * 分割线是否沿标题对齐
     */
    private boolean mDividerAlignTitle = true;
    /**
     * 上次设置的圆角
     */
    protected float mLastCornerRadius = mCornerRadius;
    /**
     * Set to true by onConfigurationChanged when the night-mode bits change, whether or not
     * mSkipColorUpdate suppresses the refresh.
     */
    protected boolean mNeedColorRefresh = true;
    /**
     * 为true时UI模式变化不刷新颜色
     */
    protected boolean mSkipColorUpdate;
    /**
     * -1 means not yet computed; applyAlphaForState fills it once, from the title text colour,
     * under a global theme, and never resets it, so later title colour changes do not change the
     * disabled alpha.
     */
    private int mDividerGrayValue = -1;
    private final int mArrowUpResId = R.drawable.torviria_vlistitem_icon_arrow_up_normal_rom14_0;
    private final int mArrowDownResId = R.drawable.torviria_vlistitem_icon_arrow_down_normal_rom14_0;
    private final int mArrowRightBlueResId = R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom14_0;
    /**
     * Chosen in setViewDefaultColor (high-contrast or normal arrow colour); refreshTextColors
     * tints the arrow with it outside the 16.0 style.
     */
    protected int mArrowColorResId;
    /**
     * Drawable resource for the arrow, loaded again on every recolour; it is 0 until a subclass
     * sets it.
     */
    protected int mArrowResId;
    /**
     * 当前夜间模式标识
     */
    protected int mUiMode;

    /**
     * Chains to the four-argument constructor with no default style attribute or resource.
     */
    public VListBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout through setCustomWidgetLayout and installs the result as the type 4
     * custom widget.
     */
    public void setCustomWidgetView(int layoutResId) {
        setCustomWidgetLayout(4, layoutResId);
    }

    public VListBase(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Installs the view as the type 4 widget; on the new-style path a null view throws
     * IllegalArgumentException from setWidgetView.
     */
    public void setCustomWidgetView(View view) {
        setWidgetView(4, view);
    }

    public VListBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The style must be known before mContext is chosen, because it decides between the raw
        // context and the mapped one.
        mIsDomesticStyle16 = isDomesticStyle16(context);
        mContext = mIsDomesticStyle16 ? context : ResMapManager.byRomVer(context);
        // Legacy path: only the static fallback size is recorded and the constructor stops, so
        // margins, the divider and initViews are all skipped and later calls are forwarded to
        // mLegacyDelegate.
        if (!isNewStyleSupported(context)) {
            sFallbackWidth = LegacyListItemDelegate.FALLBACK_WIDTH;
            sFallbackHeight = LegacyListItemDelegate.FALLBACK_HEIGHT;
            return;
        }
        // Global theme and version flags are read first, because initDivider, applyAlphaForState
        // and updateSystemColor branch on them.
        mGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        mIsVos6Greater = VRomVersionUtils.isGreaterThanVos6_0(mContext);
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.1.0.8");
        // The 16.0 style picks each dimension from one of two resource sets, depending on
        // VReflectionUtils.isOverSeas; the other branch below uses the 13.5 resources.
        if (mIsDomesticStyle16) {
            mIconTitleMargin = VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_icon_title_margin_vos7_0 : R.dimen.torviria_vlistitem_icon_title_margin_rom16_0);
            sMarginStartEnd = VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_margin_start_end_vos7_0 : R.dimen.torviria_vlistitem_margin_start_end_rom16_0);
            sMarginStartEndPad = VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_margin_start_end_pad_vos7_0 : R.dimen.torviria_vlistitem_margin_start_end_pad_rom16_0);
            // Static and overwritten by every constructor run; initMargins, initDivider and the
            // middle margin below all depend on it, so it must be set before them.
            sIsPad = VDeviceUtils.isPad();
            if (sIsPad) {
                mMiddleMargin = VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_middle_margin_pad_vos7_0 : R.dimen.torviria_vlistitem_middle_margin_pad_rom16_0);
            } else {
                mMiddleMargin = VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_middle_margin_vos7_0 : R.dimen.torviria_vlistitem_middle_margin_rom16_0);
            }
            mSummaryMarginEnd = VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_summary_margin_end_vos7_0 : R.dimen.torviria_vlistitem_summary_margin_end_rom16_0);
            mSwitchAdjust = VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_switch_adjust_vos7_0 : R.dimen.torviria_vlistitem_switch_adjust_rom16_0);
            mBadgeMargin = VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_title_badge_margin_vos7_0 : R.dimen.torviria_vlistitem_title_badge_margin_rom16_0);
            mBadgeSize = VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_badge_size_vos7_0: R.dimen.torviria_vlistitem_badge_size_rom16_0);
        } else {
            mIconTitleMargin = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_icon_title_margin_rom13_5);
            sMarginStartEnd = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_margin_start_end_rom13_5);
            sMarginStartEndPad = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_margin_start_end_pad_rom13_5);
            sIsPad = VDeviceUtils.isPad();
            // Pad devices get the pad middle margin resource; others get a phone margin resource.
            mMiddleMargin = VResUtils.getDimensionPixelSize(mContext, sIsPad ? R.dimen.torviria_vlistitem_middle_margin_pad_rom13_5 : mIsDomesticStyle16 ? R.dimen.torviria_vlistitem_middle_margin_rom16 : R.dimen.torviria_vlistitem_middle_margin_rom13_5);
            mSummaryMarginEnd = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_summary_margin_end_rom13_5);
            mSwitchAdjust = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_switch_adjust_rom13_5);
            mBadgeMargin = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_title_badge_margin_rom13_5);
            mBadgeSize = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_badge_size_rom13_5);
        }
        // Turns on the reflective FLayout measurement in getTextWidthWithDrawables for every
        // instance when the merged ROM version is at least 14.0 or the new style is supported.
        mUseFLayoutMeasure = VRomVersionUtils.getMergedRomVersion(context) >= 14.0f || isNewStyleSupported(mContext);
        // Order matters: initMargins needs sIsPad, the static margins and mSwitchAdjust from
        // above; initDivider needs sIsPad and mGlobalTheme; initViews runs after both, so
        // subclasses see margins and the divider ready.
        initMargins();
        initDivider();
        initCardBleed();
        initViews();
        // ViewGroups skip onDraw by default; without this the painted divider would never appear.
        setWillNotDraw(false);
        Configuration configuration = mContext.getResources().getConfiguration();
        mUiMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        VReflectionUtils.setNightMode(this, 0);
        // Grid attributes are parsed last, against this view, using the same style arguments the
        // constructor received.
        gridAttrParse(attrs, defStyleAttr, defStyleRes);
        VLogUtils.d("VListBase", "vlistitem_6.1.0.8");
    }

    /**
     * 标题与badge的间距
     */
    protected int mBadgeMargin;
    /**
     * badge 控件尺寸
     */
    protected int mBadgeSize;

    /**
     * 标题区图标与badge的宽度
     */
    protected int getTitleWidgetWidth() {
        // Adds up the horizontal space used by the leading icons and badge. Example: both icons
        // visible with mMarginStart 24, gap 8, navi 20, icon 40, plus a visible badge 10 wide with
        // margin 4, gives 24 + 8 + 20 + 40 + 14 = 106. The badge is counted even when no icon
        // shows, while mMarginStart is added only when at least one icon is visible.
        int width = 0;
        if (isViewVisible(mNaviIconView) || isViewVisible(mIconView)) {
            width += mMarginStart;
            if (isViewVisible(mNaviIconView) && isViewVisible(mIconView)) {
                width += mMarginIconNaviIcon;
            }
            width += isViewVisible(mNaviIconView) ? mNaviIconView.getMeasuredWidth() : 0;
            width += (mIconView != null && mIconView.getVisibility() == View.VISIBLE) ? mIconView.getMeasuredWidth() : 0;
        }
        width += (mBadgeView != null && mBadgeView.getVisibility() == View.VISIBLE) ? mBadgeView.getMeasuredWidth() + mBadgeMargin : 0;
        return width;
    }

    /**
     * 是否为国内15.0风格
     */
    public static boolean isDomesticStyle15(Context context) {
        return VRomVersionUtils.isDomesticStyle15(context);
    }

    /**
     * Loads the bleed width used by the card styles; on the legacy path it stays 0.
     */
    private void initCardBleed() {
        if (!isNewStyleSupported(mContext)) {
            return;
        }
        mCardBleedWidth = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_card_style_bleed);
    }

    /**
     * 初始化分割线画笔
     */
    private void initDivider() {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.initDivider();
            return;
        }
        // Divider shown by default on merged ROM 15 or later, or when isGreaterThanVos6_0 holds;
        // setCardEdgeFlags and setCardStyle can switch it later.
        mShowDivider = VRomVersionUtils.getMergedRomVersion(mContext) >= 15 || VRomVersionUtils.isGreaterThanVos6_0(mContext);
        if (mIsDomesticStyle16) {
            if (sIsPad) {
                mDividerHeight = mContext.getResources().getDimensionPixelSize(VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_divider_line_height_pad_vos7_0 : R.dimen.torviria_vlistitem_divider_line_height_pad_rom16_0);
            } else {
                mDividerHeight = mContext.getResources().getDimensionPixelSize(VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_divider_line_height_vos7_0 : R.dimen.torviria_vlistitem_divider_line_height_rom16_0);
            }
            mDividerColorResId = R.color.torviria_vlistitem_divider_color;
        } else {
            if (sIsPad) {
                mDividerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_vlistitem_divider_line_height_pad_rom15_0);
            } else {
                mDividerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_vlistitem_divider_line_height_rom13_5);
            }
            mDividerColorResId = R.color.torviria_vlistitem_divider_color;
        }
        // The paint is created before the theme branch, so it exists even under a global theme,
        // where onDraw does not use it but setDividerLineColor and updateSystemColor still write
        // to it.
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Under a global theme onDraw never paints the line, so the divider can only appear
        // through this inflated child view; when the identifier lookup returns 0 no divider view
        // is created.
        if (mGlobalTheme) {
            int resourceId = VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_linear_view_divider_light", "drawable", "vivo");
            if (resourceId != 0) {
                mThemeDividerView = LayoutInflater.from(mContext).inflate(R.layout.torviria_card_theme_divider_rom15_0, this, false);
                addView(mThemeDividerView);
                // A failure while loading the theme drawable is only logged; the divider view then
                // stays attached, with no background.
                try {
                    mThemeDividerDrawable = VResUtils.getDrawable(getContext(), resourceId);
                    if (mThemeDividerDrawable != null) {
                        mThemeDividerView.setBackground(mThemeDividerDrawable);
                    }
                } catch (Exception e) {
                    VLogUtils.e("vlistitem_6.1.0.8", "GlobalTheme getDrawable error:", e);
                }
            }
        }
        // The later setAntiAlias(false) cancels the ANTI_ALIAS_FLAG given to the constructor, so
        // the divider strip is drawn without edge smoothing.
        mDividerPaint.setColor(VResUtils.getColor(mContext, mDividerColorResId));
        mDividerPaint.setStrokeWidth(mDividerHeight);
        mDividerPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setAntiAlias(false);
    }


    /**
     * 初始化起始与结束边距
     */
    private void initMargins() {
        // Phone and pad use different static margins; the switch margin is always derived by
        // subtracting mSwitchAdjust.
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.initMargins();
            return;
        }
        if (sIsPad) {
            mMarginStart = sMarginStartEndPad;
            mMarginEnd = sMarginStartEndPad;
            mSwitchEndMargin = sMarginStartEndPad - mSwitchAdjust;
        } else {
            mMarginStart = sMarginStartEnd;
            mMarginEnd = sMarginStartEnd;
            mSwitchEndMargin = sMarginStartEnd - mSwitchAdjust;
        }
        // Kept so that setCardStyle, outside the 15.0 style, can restore the original start
        // margin.
        mDefaultMarginStart = mMarginStart;
    }

    /**
     * 添加自定义挂件
     */
    private void attachCustomWidgetView(int id) {
        // Any previous parent is detached first, because ViewGroup.addView throws
        // IllegalStateException for a child that already has a parent.
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.attachCustomWidgetView(id);
            return;
        }
        if (mCustomWidgetView == null) {
            return;
        }
        if (mCustomWidgetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCustomWidgetView.getParent()).removeView(mCustomWidgetView);
        }
        // The given id is applied before attaching, so lookups by id find the widget;
        // setWidgetView passes the view's own id, or R.id.widget when it has none.
        mCustomWidgetView.setId(id);
        // Layout params the view already carries are kept; otherwise it gets this group's default
        // params.
        LayoutParams params = mCustomWidgetView.getLayoutParams() != null ? mCustomWidgetView.getLayoutParams() : generateDefaultLayoutParams();
        addView(mCustomWidgetView, params);
    }

    /**
     * 按需创建拨动开关
     */
    private void createSwitchView() {
        // Creates the switch lazily, once; it starts GONE and gets its follow-system-colour
        // setting and disabled state at creation, and setWidgetView makes it visible.
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.createSwitchView();
            return;
        }
        if (mSwitchView == null) {
            mSwitchView = SwitchButtonHelper.createSwitch(mContext);
            if (!isEnabled()) {
                mSwitchView.setEnabled(false);
            }
            SwitchButtonHelper.setFollowSystemColor(mSwitchView, mFollowSystemColor);
            mSwitchView.setId(R.id.switch_btn);
            mSwitchView.setVisibility(View.GONE);
            LayoutParams params = generateDefaultLayoutParams();
            addView(mSwitchView, params);
        }
    }

    /**
     * 是否走新版实现
     */
    public boolean isNewStyleSupported(Context context) {
        // The central switch between the new implementation and mLegacyDelegate: it is true unless
        // VReflectionUtils.isOverSeas holds and isGreaterThanVos6_0 does not. It is evaluated on
        // every call, not cached.
        return !VReflectionUtils.isOverSeas() || VRomVersionUtils.isGreaterThanVos6_0(context);
    }

    /**
     * 获取nativeID 读取Application标签值
     */
    protected boolean readNativeIdFlag(Context context) {
        // Reads the application meta-data key "torviria.listitem.nativeId" and parses it with
        // Boolean.parseBoolean, so "true" in any letter case gives true and any other text gives
        // false. A missing bundle, key or empty value returns the cached flag. Any exception, such
        // as PackageManager.NameNotFoundException, is swallowed and only logged when debug logging
        // is on.
        if (mIsNativeId) {
            return mIsNativeId;
        }
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                Object objValue = bundle.get("torviria.listitem.nativeId");
                if (objValue != null) {
                    String value = objValue.toString();
                    if (!TextUtils.isEmpty(value)) {
                        mIsNativeId = Boolean.parseBoolean(value);
                        VLogUtils.i("getIsNativeID mIsNativeID : " + mIsNativeId);
                        return mIsNativeId;
                    }
                }
            }
        } catch (Exception e) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.e("vlistitem_6.1.0.8", "getIsNativeID error = ", e);
            }
        }
        return mIsNativeId;
    }

    /**
     * 是否为国内16.0风格
     */
    public boolean isDomesticStyle16(Context context) {
        return VRomVersionUtils.isDomesticStyle16(context);
    }

    /**
     * 文字、摘要可调整宽度的View测量宽度
     */
    protected void measureViewWidth(TextView widthView, int maxWidth) {
        // AT_MOST lets the text come out narrower than maxWidth, and an UNSPECIFIED height lets it
        // take its natural height for that width. A null view is ignored.
        if (widthView == null) {
            return;
        }
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.measureViewWidth(widthView, maxWidth);
            return;
        }
        widthView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * 获取顾及左右图标的总宽度
     */
    protected float getTextWidthWithDrawables(TextView widthView) {
        // Returns the text width plus the widths of the left and right compound drawables. When
        // mUseFLayoutMeasure is set, the width comes from Paint.measureTextUseFLayout, looked up
        // through reflection; any reflection failure falls back to Paint.measureText.
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getTextWidthWithDrawables(widthView);
        }
        Paint paint = widthView.getPaint();
        String text = widthView.getText().toString();

        float textWidth;
        if (mUseFLayoutMeasure) {
            try {
                // On API 33 the hidden method is looked up only if the TextView's
                // isSolvedMeasureTextUseFLayoutNE returns true; if it has never been found, the
                // invoke below runs on a null handle, throws, and the catch uses Paint.measureText
                // instead.
                if (Build.VERSION.SDK_INT == 33) {
                    if (sSolvedMeasureMethod == null) {
                        sSolvedMeasureMethod = TextView.class.getDeclaredMethod("isSolvedMeasureTextUseFLayoutNE", new Class[]{});
                        sSolvedMeasureMethod.setAccessible(true);
                    }
                    boolean isUse = (boolean) sSolvedMeasureMethod.invoke(widthView, new Object[]{});
                    if (isUse && sMeasureTextMethod == null) {
                        sMeasureTextMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", new Class[]{String.class});
                        sMeasureTextMethod.setAccessible(true);
                    }
                } else if (sMeasureTextMethod == null) {
                    sMeasureTextMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", new Class[]{String.class});
                    sMeasureTextMethod.setAccessible(true);
                }
                // The reflective result is turned into a String and parsed back, so any numeric
                // return type becomes a float.
                textWidth = Float.parseFloat(sMeasureTextMethod.invoke(paint, text).toString());
            } catch (Exception e) {
                textWidth = paint.measureText(text);
                if (sDebugEnabled) {
                    VLogUtils.e("VListBase", "measureTextUseFLayout error:" + e.getMessage());
                }
            }
        } else {
            textWidth = paint.measureText(text);
        }
        // getCompoundDrawables returns left, top, right, bottom, so indexes 0 and 2 are the
        // horizontal ones. Example: text 100 px with a 24 px left drawable and 8 px padding gives
        // 132.
        Drawable[] drawables = widthView.getCompoundDrawables();
        int drawablePadding = widthView.getCompoundDrawablePadding();
        if (drawables[0] != null) {
            textWidth += drawables[0].getIntrinsicWidth() + drawablePadding;
        }
        if (drawables[2] != null) {
            textWidth += drawables[2].getIntrinsicWidth() + drawablePadding;
        }
        return textWidth;
    }

    @Override
    public boolean isLayoutRtl() {
        // Compares the resolved layout direction directly; layoutDivider uses it to mirror the
        // divider.
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }


    /**
     * 初始化子控件
     */
    protected abstract void initViews();

    /**
     * 更新View的被禁用态
     */
    protected void setViewEnabledState(View view, boolean enabled) {
        // Alpha is applied before setEnabled; a null view is skipped.
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setViewEnabledState(view, enabled);
            return;
        }
        if (view != null) {
            applyAlphaForState(view, enabled);
            view.setEnabled(enabled);
        }
    }

    /**
     * 根据可用状态更新透明度
     */
    protected void applyAlphaForState(View view, boolean enabled) {
        // Disabled alpha depends on the theme: under a global theme it is 0.45 when the title
        // colour's gray value is above ClickDrawableConfig.GRAY_THRESHOLD and 0.4 otherwise;
        // without one it is 0.4 at night and 0.3 by day. Enabled is 1.0 in every case. Under a
        // global theme the first call reads mTitleView's colour, so the title view must exist by
        // then.
        if (view == null) {
            VLogUtils.d("vlistitem_6.1.0.8", "view is null");
            return;
        }
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.applyAlphaForState(view,enabled);
            return;
        }
        if (mGlobalTheme) {
            if (mDividerGrayValue == -1) {
                mDividerGrayValue = (int) VColorUtils.getColorGray(mTitleView.getCurrentTextColor());
            }
            if (mDividerGrayValue > ClickDrawableConfig.GRAY_THRESHOLD) {
                view.setAlpha(enabled ? 1.0f : 0.45f);
            } else {
                view.setAlpha(enabled ? 1.0f : 0.4f);
            }
        } else {
            if (VThemeIconUtils.isNightMode(mContext)) {
                view.setAlpha(enabled ? 1.0f : 0.4f);
            } else {
                view.setAlpha(enabled ? 1.0f : 0.3f);
            }
        }
    }


    /**
     * 判断控件的可见性
     */
    public boolean isViewVisible(View view) {
        // Visibility is decided by ViewVisibilityHelper for this parent; a null view is passed
        // through to it.
        return ViewVisibilityHelper.isVisible(this, view);
    }


    /**
     * 手动更新控件颜色
     */
    protected void updateSystemColor() {
        // On the new path this only acts when VReflectionUtils.isOverSeas holds;
        // VThemeIconUtils.setSystemColorOS4 then calls one of three callbacks (day dynamic, night
        // dynamic or default resources).
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.updateSystemColor();
            return;
        }
        if (VReflectionUtils.isOverSeas()) {
            VThemeIconUtils.setSystemColorOS4(this.mContext, this.mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setMyDynamicColor() {
                    //白天模式
                    int titleColor = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
                    VViewUtils.setTextColor(mTitleView, titleColor);

                    int otherColor = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_70);
                    VViewUtils.setTextColor(mSubtitleView, otherColor);
                    VViewUtils.setTextColor(mDescriptiveTitleView, otherColor);
                    VViewUtils.setTextColor(mSummaryView, otherColor);
                    if (mArrowView != null && !mGlobalTheme) {
                        // The arrow becomes a font symbol when symbols are enabled and the symbol
                        // version is above 1; otherwise the vector arrow's "ARROW_RIGHT_NORMAL"
                        // fill is replaced. Under a global theme the arrow is left as it is.
                        if (FontSymbolManager.isSymbolEnabled() && FontSymbolManager.getInstance().getSymbolVersion() > 1) {
                            Drawable drawable = (Drawable) FontSymbolManager.getInstance().createSymbol(mContext,
                                    new FontSymbolManager.SymbolBuilder()
                                            .setHookId(1074472)
                                            .setSymbolType(SymbolType.VLISTITEM_ARROW)
                                            .setColorType(ColorType.ICON_G6)
                                            .setPrimaryFlag(true)
                                            .setSecondaryFlag(true),
                                    mSymbolFlagA, mSymbolFlagB);
                            FontSymbolManager.getInstance().setSymbolColor(drawable, 0, otherColor);
                            mArrowView.setImageDrawable(drawable);
                        } else {
                            Drawable drawable = VResUtils.getDrawable(mContext, mArrowResId);
                            if (mVectorColorMap != null) {
                                mVectorColorMap.clear();
                                mVectorColorMap.put("ARROW_RIGHT_NORMAL", otherColor);
                            }
                            drawable = VSvgColorUtils.getVectorDrawableAfterFillColor(drawable, mVectorColorMap);
                            mArrowView.setImageDrawable(drawable);
                        }
                    }
                    if (mDividerPaint != null) {
                        int dividerColor = VResUtils.setAlphaComponent(titleColor, 38);
                        mDividerPaint.setColor(dividerColor);
                    }
                }

                @Override
                public void setMyDynamicColorNightMode() {
                    //深色模式下
                    int titleColor = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_90);
                    VViewUtils.setTextColor(mTitleView, titleColor);

                    int otherColor = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_50);
                    VViewUtils.setTextColor(mSubtitleView, otherColor);
                    VViewUtils.setTextColor(mDescriptiveTitleView, otherColor);
                    VViewUtils.setTextColor(mSummaryView, otherColor);
                    if (mArrowView != null && !mGlobalTheme) {
                        if (FontSymbolManager.isSymbolEnabled() && FontSymbolManager.getInstance().getSymbolVersion() > 1) {
                            Drawable drawable = (Drawable) FontSymbolManager.getInstance().createSymbol(mContext,
                                    new FontSymbolManager.SymbolBuilder()
                                            .setHookId(1074472)
                                            .setSymbolType(SymbolType.VLISTITEM_ARROW)
                                            .setColorType(ColorType.ICON_G6)
                                            .setPrimaryFlag(true)
                                            .setSecondaryFlag(true),
                                    mSymbolFlagA, mSymbolFlagB);
                            FontSymbolManager.getInstance().setSymbolColor(drawable, 0, otherColor);
                            mArrowView.setImageDrawable(drawable);
                        } else {
                            Drawable drawable = VResUtils.getDrawable(mContext, mArrowResId);
                            if (mVectorColorMap != null) {
                                mVectorColorMap.clear();
                                mVectorColorMap.put("ARROW_RIGHT_NORMAL", otherColor);
                            }
                            drawable = VSvgColorUtils.getVectorDrawableAfterFillColor(drawable, mVectorColorMap);
                            mArrowView.setImageDrawable(drawable);
                        }
                    }
                    if (mDividerPaint != null) {
                        int dividerColor = VResUtils.setAlphaComponent(titleColor, 51);
                        mDividerPaint.setColor(dividerColor);
                    }
                }

                @Override
                public void setViewDefaultColor() {
                    try {
                        VViewUtils.setTextColorResId(mTitleView, mTitleColorResId);
                        VViewUtils.setTextColorResId(mSubtitleView, mSubtitleColorResId);
                        VViewUtils.setTextColorResId(mDescriptiveTitleView, mDescriptiveTitleColorResId);
                        VViewUtils.setTextColorResId(mSummaryView, mSummaryColorResId);
                        if (mArrowView != null && mArrowView.getVisibility() == View.VISIBLE) {
                            Drawable drawable = VResUtils.getDrawable(mContext, mArrowResId);
                            boolean highContrast = AccessibilityHelper.getInstance().isHighContrast(mContext);
                            if (mIsVos6Greater && highContrast) {
                                mArrowColorResId = R.color.torviria_vlistitem_arrow_color_accessbility_vos7_0;
                            } else {
                                mArrowColorResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                            }
                            if (!mGlobalTheme) {
                                if (mIsVos6Greater) {
                                    if (FontSymbolManager.isSymbolEnabled()) {
                                        if (FontSymbolManager.getInstance().getSymbolVersion() > 1) {
                                            Drawable symbolDrawable = (Drawable) FontSymbolManager.getInstance().createSymbol(mContext,
                                                    new FontSymbolManager.SymbolBuilder()
                                                            .setHookId(1074472)
                                                            .setSymbolType(SymbolType.VLISTITEM_ARROW)
                                                            .setColorType(ColorType.ICON_G6)
                                                            .setPrimaryFlag(true)
                                                            .setSecondaryFlag(true),
                                                    mSymbolFlagA, mSymbolFlagB);
                                            // The symbol is coloured explicitly only in high
                                            // contrast; otherwise it keeps the colour its ICON_G6
                                            // colour type gives it.
                                            if (highContrast) {
                                                FontSymbolManager.getInstance().setSymbolColor(symbolDrawable, 0, mContext.getResources().getColor(R.color.torviria_vlistitem_arrow_color_accessbility_vos7_0));
                                            }
                                            mArrowView.setImageDrawable(symbolDrawable);
                                            // Leaves the callback, so the vector recolouring below
                                            // is skipped for the symbol case.
                                            return;
                                        }
                                    }
                                    if (mVectorColorMap != null) {
                                        mVectorColorMap.clear();
                                        mVectorColorMap.put("ARROW_RIGHT_NORMAL", mContext.getResources().getColor(mArrowColorResId));
                                    }
                                    drawable = VSvgColorUtils.getVectorDrawableAfterFillColor(drawable, mVectorColorMap);
                                    mArrowView.setImageDrawable(drawable);
                                } else {
                                    if (FontSymbolManager.isSymbolEnabled()) {
                                        if (FontSymbolManager.getInstance().getSymbolVersion() > 1) {
                                            Drawable symbolDrawable = (Drawable) FontSymbolManager.getInstance().createSymbol(mContext,
                                                    new FontSymbolManager.SymbolBuilder()
                                                            .setHookId(1074472)
                                                            .setSymbolType(SymbolType.VLISTITEM_ARROW)
                                                            .setColorType(ColorType.ICON_G6)
                                                            .setPrimaryFlag(true)
                                                            .setSecondaryFlag(true),
                                                    mSymbolFlagA, mSymbolFlagB);
                                            mArrowView.setImageDrawable(symbolDrawable);
                                            return;
                                        }
                                    }
                                    // Without isGreaterThanVos6_0 the plain drawable is tinted
                                    // with SRC_IN, which keeps its shape and replaces its colour.
                                    drawable = VViewUtils.tintDrawableColor(drawable, ColorStateList.valueOf(VResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN);
                                    mArrowView.setImageDrawable(drawable);
                                }
                            } else {
                                // Under a global theme the arrow drawable is shown untinted, so
                                // the theme's own resource colours apply.
                                mArrowView.setImageDrawable(drawable);
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception, for example from a missing resource, is only logged;
                        // views updated before the failure keep their new colours.
                        VLogUtils.d("vlistitem_6.1.0.8", "setViewDefaultColor failed");
                    }
                }
            });
        }
    }

    /**
     * 设置圆角及对应四角
     *
     * @param cornerRadius 圆角像素
     * @param roundTopLeft 是否设置圆角
     */
    protected void setCornerRadiusAndRound(float cornerRadius, boolean roundTopLeft, boolean roundTopRight, boolean roundBottomRight, boolean roundBottomLeft) {
        // Stores the radius and corner flags, then sets the current background again, so
        // setBackgroundDrawable sends them through applyBackgroundDrawable into a
        // ClickCornerDrawable. With no background nothing is re-applied until one is set.
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setCornerRadiusAndRound(cornerRadius, roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);
            return;
        }
        mCornerRadius = cornerRadius;
        mRoundTopLeft = roundTopLeft;
        mRoundTopRight = roundTopRight;
        mRoundBottomRight = roundBottomRight;
        mRoundBottomLeft = roundBottomLeft;
        Drawable drawable = getBackground();
        if (drawable != null) {
            setBackground(drawable);
        }
    }


    /**
     * 更新标题区域布局
     */
    protected abstract void updateTitleLayout();

    @Override
    public void setCardMarginStart(int marginStart) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setCardMarginStart(marginStart);
            return;
        }
        // Only stored; it does not trigger a layout pass here.
        mCardMarginStart = marginStart;
    }

    @Override
    public void setCardMarginEnd(int marginEnd) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setCardMarginEnd(marginEnd);
            return;
        }
        mCardMarginEnd = marginEnd;
    }

    @Override
    public void setCardEdgeFlags(boolean isHasTopLine, boolean isHasBottomLine) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setCardEdgeFlags(isHasTopLine, isHasBottomLine);
            return;
        }
        // The first flag decides whether the divider is drawn at all; the second decides whether
        // it starts at the title edge (true) or spans the full width (false) in layoutDivider.
        mShowDivider = isHasTopLine;
        mDividerAlignTitle = isHasBottomLine;
    }

    @Override
    public void setCardRadius(float radius, boolean isTopLeftEdge, boolean isTopRightEdge, boolean isBottomRightEdge, boolean isBottomLeftEdge) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setCardRadius(radius, isTopLeftEdge, isTopRightEdge, isBottomRightEdge, isBottomLeftEdge);
            return;
        }
        // The radius is recorded as the last one used before being applied with the given corner
        // flags.
        mCornerRadius = radius;
        mLastCornerRadius = mCornerRadius;
        setCornerRadiusAndRound(mCornerRadius, isTopLeftEdge, isTopRightEdge, isBottomRightEdge, isBottomLeftEdge);
    }

    @Override
    public void setCustomWidgetLayout(final int integer, int id) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setCustomWidgetLayout(integer, id);
            return;
        }
        // Inflating with a null root drops the root's layout_ attributes, so
        // attachCustomWidgetView gives it default layout params. The first argument is the widget
        // type passed on to setWidgetView.
        View v = LayoutInflater.from(mContext).inflate(id, null);
        if (v == null) {
            return;
        }
        setWidgetView(integer, v);
    }

    @Override
    public ImageView getArrowView() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getArrowView();
        }
        return mArrowView;
    }

    @Override
    public Drawable getBackground() {
        // Routes through getBackgroundDrawableInternal, so a custom item background is reported
        // even if the View's own background differs.
        return getBackgroundDrawableInternal();
    }

    protected Drawable getBackgroundDrawableInternal() {
        if (mCustomBackground != null) {
            return mCustomBackground;
        }
        return super.getBackground();
    }

    @Override
    public ImageView getBadgeView() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getBadgeView();
        }
        // On the new path createBadgeView here does nothing, so this returns whatever mBadgeView a
        // subclass has created, possibly null.
        createBadgeView();
        return mBadgeView;
    }

    /**
     * 获取Badge view的区域
     */
    protected int getBageWidth() {
        // Badge width plus mBadgeMargin when it is VISIBLE, else 0; for example 10 + 4 = 14.
        int badgeWidth = 0;
        if (mBadgeView != null && mBadgeView.getVisibility() == View.VISIBLE) {
            badgeWidth = mBadgeView.getMeasuredWidth() + mBadgeMargin;
        }
        return badgeWidth;
    }

    @Override
    public View getCustomWidget() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getCustomWidget();
        }
        return mCustomWidgetView;
    }

    /**
     * 获取描述性标题
     */
    public TextView getDescriptiveTitleView() {
        return mDescriptiveTitleView;
    }

    /**
     * 获取栅格规则
     */
    @Override
    public GridRule getGridRule() {
        // The grid rule is looked up in GridRuleManager by this view, the same key gridAttrParse
        // registered attributes under.
        return GridRuleManager.getInstance().getGridRule(getView());
    }

    @Override
    public ImageView getIconView() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getIconView();
        }
        createIconView();
        return mIconView;
    }

    /**
     * 获取icon view的宽度
     */
    protected int getIconWidth() {
        // Icon width plus mMarginStart when the icon is visible; for example 40 + 24 = 64, else 0.
        int iconWidth = 0;
        if (isViewVisible(mIconView)) {
            iconWidth = mIconView.getMeasuredWidth();
            iconWidth += mMarginStart;
        }
        return iconWidth;
    }

    public int getMarginIconAndNaviIcon() {
        return mMarginIconNaviIcon;
    }

    /**
     * 获取icon view和naviIcon view之间的间距
     */
    protected int getMergeMarginIconAndNaviIcon() {
        // The gap counts only when both icons are visible, so a lone icon adds no spacing.
        int margin = 0;
        if (isViewVisible(mIconView) && isViewVisible(mNaviIconView)) {
            margin = mMarginIconNaviIcon;
        }
        return margin;
    }

    /**
     * 获取实际展示的挂件view
     *
     * @return 返回widgetType所展示对应的控件
     */
    protected View getMergeWidgetView() {
        // Returns the widget only when its type matches mWidgetType and it is visible; for example
        // type 3 with the switch hidden gives null.
        View widgetView = null;
        switch (mWidgetType) {
            case 2:
                widgetView = isViewVisible(mArrowView) ? mArrowView : null;
                break;
            case 3:
                widgetView = isViewVisible(mSwitchView) ? mSwitchView : null;
                break;
            case 4:
                widgetView = isViewVisible(mCustomWidgetView) ? mCustomWidgetView : null;
                break;
            default:
                break;

        }
        return widgetView;
    }


    public ImageView getNaviIconView() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getNaviIconView();
        }
        createNaviIconView();
        return mNaviIconView;
    }

    /**
     * 获取naviIcon view的宽度
     */
    protected int getNaviIconWidth() {
        // Navi icon width plus the icon gap when the icon is also visible; for example 20 + 8 =
        // 28, or 20 alone when only the navi icon shows.
        if (!isViewVisible(mNaviIconView)) {
            return 0;
        }
        int naviIconWidth;
        naviIconWidth = mNaviIconView.getMeasuredWidth();
        naviIconWidth += getMergeMarginIconAndNaviIcon();
        return naviIconWidth;
    }

    @Override
    public TextView getSubtitleView() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getSubtitleView();
        }
        createSubtitleView();
        return mSubtitleView;
    }

    @Override
    public TextView getSummaryView() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getSummaryView();
        }
        createSummaryView();
        return mSummaryView;
    }

    @Override
    public TextView getTitleView() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getTitleView();
        }
        return mTitleView;
    }

    public View getView() {
        return this;
    }

    protected int getWidgetMeasureHeight() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getWidgetMeasureHeight();
        }
        // Index 1 of VViewUtils.getViewWidthHeight is the height of the visible widget chosen by
        // getMergeWidgetView.
        return VViewUtils.getViewWidthHeight(getMergeWidgetView())[1];
    }

    protected int getWidgetMeasureWidth() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getWidgetMeasureWidth();
        }
        // Index 0 of the same pair is the width.
        return VViewUtils.getViewWidthHeight(getMergeWidgetView())[0];
    }

    public int getWidgetType() {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getWidgetType();
        }
        return mWidgetType;
    }

    /**
     * 获取挂件宽度。
     *
     * @return 挂件宽度，挂件未显示或无挂件时，都返回0。
     */
    protected int getWidgetWidth() {
        // Counts the widget plus its end margin whenever it is not GONE, so an INVISIBLE widget
        // still takes space. The switch uses mSwitchEndMargin and the others mMarginEnd; for
        // example a 52 px switch with an 18 px margin gives 70.
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.getWidgetWidth();
        }
        int widgetWidth = 0;
        switch (mWidgetType) {
            case 4:
                if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != View.GONE) {
                    widgetWidth = mCustomWidgetView.getMeasuredWidth() + mMarginEnd;
                }
                break;
            case 2:
                if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                    widgetWidth = mArrowView.getMeasuredWidth() + mMarginEnd;
                }
                break;
            case 3:
                if (mSwitchView != null && mSwitchView.getVisibility() != View.GONE) {
                    widgetWidth = mSwitchView.getMeasuredWidth() + mSwitchEndMargin;
                }
                break;

            default:
                break;
        }
        return widgetWidth;
    }

    public void gridAttrParse(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Registers this view's grid attributes with GridRuleManager; getGridRule later reads them
        // back by the same view.
        GridRuleManager.getInstance().parseAttrs(getView(), attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置widget类型和对应的view
     */
    @Override
    public void setWidgetView(int type, View view) {
        // Switches the trailing widget. Type 4 requires a view and is reprocessed every time, so a
        // new custom view replaces the old one; any other type is ignored if it is already
        // current, and its view argument is unused. In the end all three widgets get a visibility,
        // so only the chosen one shows.
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setWidgetView(type, view);
            return;
        }
        if (type == 4 && view == null) {
            throw new IllegalArgumentException("custom view can't be null");
        }

        if (mWidgetType == type && type != 4) {
            return;
        }

        mWidgetType = type;
        int arrowVisible = View.GONE;
        int switchVisible = View.GONE;
        int customVisible = View.GONE;
        switch (mWidgetType) {
            case 4:
                // The previous custom view is detached from its parent before the field is
                // replaced.
                if (mCustomWidgetView != null && (mCustomWidgetView.getParent() instanceof ViewGroup)) {
                    ((ViewGroup) mCustomWidgetView.getParent()).removeView(mCustomWidgetView);
                }
                mCustomWidgetView = view;
                // 自定义控件无法直接setEnabled置灰，禁用时手动处理
                if (!isEnabled()) {
                    if (mApplyAlphaOnState) {
                        applyAlphaForState(mCustomWidgetView, false);
                    }
                    mCustomWidgetView.setEnabled(false);
                }
                // The view's own id is kept, and R.id.widget is used only when it has none.
                attachCustomWidgetView(mCustomWidgetView.getId() != View.NO_ID ? mCustomWidgetView.getId() : R.id.widget);
                customVisible = View.VISIBLE;
                break;
            case 2:
                arrowVisible = View.VISIBLE;
                break;
            case 3:
                // The switch is created on first use, so a row that never chooses type 3 has no
                // switch child.
                createSwitchView();
                switchVisible = View.VISIBLE;
                break;
            default:
                break;
        }
        // The former custom view stays in the field even after another type is chosen; it is only
        // set to GONE here.
        if (mSwitchView != null) {
            mSwitchView.setVisibility(switchVisible);
        }
        if (mArrowView != null) {
            mArrowView.setVisibility(arrowVisible);
        }
        if (mCustomWidgetView != null) {
            mCustomWidgetView.setVisibility(customVisible);
        }
    }

    /**
     * Empty hook; getSubtitleView returns mSubtitleView as it is unless a subclass fills it here.
     */
    protected void createSubtitleView() {

    }

    protected void createIconView() {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.createIconView();
        }
    }

    protected void createNaviIconView() {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.createNaviIconView();
        }
    }

    protected void createBadgeView() {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.createBadgeView();
            return;
        }
    }

    /**
     * setSummary calls this only for a non-empty summary, so the summary view is built on demand.
     */
    protected abstract void createSummaryView();

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only the night-mode bits are compared, so orientation or font changes do not trigger a
        // colour refresh here.
        super.onConfigurationChanged(newConfig);
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.onConfigurationChanged(newConfig);
            return;
        }
        int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mode != mUiMode) {
            mUiMode = mode;
            mNeedColorRefresh = true;
            // When mSkipColorUpdate is set, colours are left as they are even though the mode
            // change has been recorded.
            if (!mSkipColorUpdate) {
                refreshTextColors();
            }
        }
    }


    /**
     * UI模式变化时刷新文本及箭头颜色
     */
    private void refreshTextColors() {
        // Re-resolves the saved colour resources for the current night mode. Only views that are
        // VISIBLE are updated, so views hidden now keep their old colours until they are refreshed
        // again.
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.refreshTextColors();
            return;
        }
        // 标题颜色
        if (mTitleView != null && mTitleView.getVisibility() == View.VISIBLE) {
            mTitleView.setTextColor(VResUtils.getColor(mContext, mTitleColorResId));
        }
        // 副标题颜色
        if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE) {
            mSubtitleView.setTextColor(VResUtils.getColor(mContext, mSubtitleColorResId));
        }
        if (mDescriptiveTitleView != null && mDescriptiveTitleView.getVisibility() == View.VISIBLE) {
            mDescriptiveTitleView.setTextColor(VResUtils.getColor(mContext, mDescriptiveTitleColorResId));
        }
        // 摘要颜色
        if (this.mSummaryView != null && this.mSummaryView.getVisibility() == View.VISIBLE) {
            this.mSummaryView.setTextColor(VResUtils.getColor(mContext, mSummaryColorResId));
        }
        if (mArrowView != null && this.mArrowView.getVisibility() == View.VISIBLE) {
            Drawable arrowNormalDrawable = VResUtils.getDrawable(mContext, mArrowResId);
            if (mGlobalTheme) {
                mArrowView.setImageDrawable(arrowNormalDrawable);
            } else {
                if (!VRomVersionUtils.isDomesticStyle16(mContext)) {
                    // Outside the 16.0 style the arrow is first tinted with mArrowColorResId; in
                    // both cases it is then passed to the symbol builder as its default drawable.
                    arrowNormalDrawable = VViewUtils.tintDrawableColor(arrowNormalDrawable, ColorStateList.valueOf(VResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN);
                }
                arrowNormalDrawable = (Drawable) FontSymbolManager.getInstance().createSymbol(mContext,
                        new FontSymbolManager.SymbolBuilder()
                                .setHookId(1074472)
                                .setSymbolType(SymbolType.VLISTITEM_ARROW)
                                .setColorType(ColorType.ICON_G6)
                                .setPrimaryFlag(true)
                                .setSecondaryFlag(true)
                                .setDefaultDrawable(arrowNormalDrawable)
                        , mSymbolFlagA, mSymbolFlagB);
                mArrowView.setImageDrawable(arrowNormalDrawable);
            }
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The divider is painted only when it is shown and no global theme is active; otherwise
        // the theme divider view handles it.
        super.onDraw(canvas);
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.onDraw(canvas);
            return;
        }

        if (mShowDivider && !mGlobalTheme) {
            VReflectionUtils.setCanvasNightMode(canvas, 0);
            // A filled rectangle from the bounds computed in layoutDivider; it stays empty until
            // that method has run with a non-zero size.
            canvas.drawRect(mDividerLeft, mDividerTop, mDividerRight, mDividerBottom, mDividerPaint);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // View.setBackground goes through this method, so a custom item background replaces any
        // drawable passed in.
        Drawable usedDrawable = drawable;
        if (mCustomBackground != null) {
            usedDrawable = mCustomBackground;
        }
        if (!isNewStyleSupported(mContext)) {
            setBackgroundDrawableInternal(usedDrawable);
            return;
        }
        // On the new path the corner radii are pushed into a ClickCornerDrawable before it becomes
        // the background.
        applyBackgroundDrawable(usedDrawable);
        setBackgroundDrawableInternal(usedDrawable);
    }

    protected void setBackgroundDrawableInternal(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    private boolean applyBackgroundDrawable(Drawable background) {
        if (!isNewStyleSupported(mContext)) {
            return mLegacyDelegate.applyBackgroundDrawable(background);
        }
        // Only a ClickCornerDrawable gets the radii; the float radius is cut to an int, so 12.7
        // becomes 12. Other drawables are left untouched and false is returned.
        if (background instanceof ClickCornerDrawable) {
            ClickCornerDrawable rippleDrawable = (ClickCornerDrawable) background;
            rippleDrawable.setCornerRadii((int) mCornerRadius, mRoundTopLeft, mRoundTopRight, mRoundBottomRight, mRoundBottomLeft);
            return true;
        }
        return false;
    }


    /**
     * 设置卡片样式
     */
    @Override
    public void setCardStyle(int style) {
        // In the 15.0 style the card type sets the bleed margins, divider flags and rounded
        // corners. Style 1 bleeds on both sides with all corners round and no divider; style 2
        // bleeds at the start with top corners round and a divider; style 3 bleeds at the end with
        // bottom corners round and no divider; other values are flat with a divider.
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setCardStyle(style);
            return;
        }
        if (isDomesticStyle15(mContext)) {
            mCardStyle = style;
            switch (mCardStyle) {
                case 2:
                    setCardMarginStart(mCardBleedWidth);
                    setCardMarginEnd(0);
                    setCardEdgeFlags(true, true);
                    mRoundTopLeft = true;
                    mRoundTopRight = true;
                    mRoundBottomLeft = false;
                    mRoundBottomRight = false;
                    break;
                case 3:
                    setCardMarginStart(0);
                    setCardMarginEnd(mCardBleedWidth);
                    setCardEdgeFlags(false, true);
                    mRoundTopLeft = false;
                    mRoundTopRight = false;
                    mRoundBottomLeft = true;
                    mRoundBottomRight = true;
                    break;
                case 1:
                    setCardMarginStart(mCardBleedWidth);
                    setCardMarginEnd(mCardBleedWidth);
                    setCardEdgeFlags(false, true);
                    mRoundTopLeft = true;
                    mRoundTopRight = true;
                    mRoundBottomLeft = true;
                    mRoundBottomRight = true;
                    break;
                default:
                    setCardMarginStart(0);
                    setCardMarginEnd(0);
                    setCardEdgeFlags(true, true);
                    mRoundTopLeft = false;
                    mRoundTopRight = false;
                    mRoundBottomLeft = false;
                    mRoundBottomRight = false;
                    break;
            }

            // Content margins change only on the first call, so later style switches keep margins
            // a caller may have set.
            if (!mCardMarginSet) {
                setMarginStartAndEnd(VResUtils.getDimensionPixelSize(mContext, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_card_margin_start_end_vos7_0 : R.dimen.torviria_vlistitem_card_margin_start_end_rom15_0));
                mCardMarginSet = true;
            }
            applyCardStyle();
        } else if (!mCardMarginSet) {
            setMarginStartAndEnd(mDefaultMarginStart);
            applyDefaultStyle();
            mCardMarginSet = true;
        }
    }


    /**
     * 设置自定义背景
     */
    public void setCustomItemBackground(Drawable customBackground) {
        // Setting the same instance again does nothing; passing null clears the custom background
        // and also removes the current one.
        if (mCustomBackground == customBackground) {
            return;
        }
        mCustomBackground = customBackground;
        setBackgroundDrawable(customBackground);
    }

    /**
     * 设置widget的整体状态
     *
     * @param enable 是否可用
     */
    protected void setCustomWidgetEnable(boolean enable) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setCustomWidgetEnable(enable);
            return;
        }
        // Only the direct children of a ViewGroup custom widget are toggled here. A non-group
        // widget is toggled as a whole.
        if (!(mCustomWidgetView instanceof ViewGroup)) {
            if (mCustomWidgetView != null) {
                mCustomWidgetView.setEnabled(enable);
                if (mApplyAlphaOnState) {
                    applyAlphaForState(mCustomWidgetView, enable);
                }
            }
            return;
        }
        // The group view itself keeps its own enabled state and alpha, and a group with no
        // children leaves everything unchanged.
        ViewGroup vp = (ViewGroup) mCustomWidgetView;
        int count = vp.getChildCount();
        if (count > 0) {
            View child;
            for (int i = 0; i < count; i++) {
                child = vp.getChildAt(i);
                child.setEnabled(enable);
                if (mApplyAlphaOnState) {
                    // 更新View透明度
                    applyAlphaForState(child, enable);
                }
            }
        }
    }

    /**
     * 设置描述性标题的textColor
     */
    public void setDescriptiveTitleColorResId(int resid) {
        // No style check here; the id is stored only when the view exists, so a later refresh uses
        // the old id if the view was missing.
        if (mDescriptiveTitleView != null) {
            mDescriptiveTitleColorResId = resid;
            mDescriptiveTitleView.setTextColor(VResUtils.getColorStateList(mContext, resid));
        } else {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vlistitem_6.1.0.8", "setDescriptiveTitleColorResId mDescriptiveTitleView is null");
            }
        }
    }

    /**
     * 设置分割线的颜色
     */
    @Override
    public void setDividerLineColor(int color) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setDividerLineColor(color);
            return;
        }
        // The argument is treated as a colour resource id, not an ARGB value; the new colour shows
        // on the next draw.
        mDividerColorResId = color;
        mDividerPaint.setColor(VResUtils.getColor(mContext, color));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first, so isEnabled already returns the new state inside the child updates.
        // The switch is toggled without an alpha change.
        super.setEnabled(enabled);
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setEnabled(enabled);
            return;
        }
        setViewEnabledState(mTitleView, enabled);
        setViewEnabledState(mSubtitleView, enabled);
        setViewEnabledState(mDescriptiveTitleView, enabled);
        setViewEnabledState(mSummaryView, enabled);
        setViewEnabledState(mNaviIconView, enabled);
        setViewEnabledState(mIconView, enabled);
        setViewEnabledState(mBadgeView, enabled);
        setViewEnabledState(mProgressBar, enabled);
        setViewEnabledState(mArrowView, enabled);
        setCustomWidgetEnable(enabled);
        if (mSwitchView != null) {
            mSwitchView.setEnabled(enabled);
        }
    }

    @Override
    public void setFollowFillet(boolean isEnable) {
        // On the new path this does nothing.
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setFollowFillet(isEnable);
        }
    }

    @Override
    public void setFollowSystemColor(boolean followSystemColor) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setFollowSystemColor(followSystemColor);
            return;
        }
        // Only an actual change recolours the views and the switch.
        if (mFollowSystemColor != followSystemColor) {
            mFollowSystemColor = followSystemColor;
            updateSystemColor();
            if (mSwitchView != null) {
                SwitchButtonHelper.setFollowSystemColor(mSwitchView, mFollowSystemColor);
            }
        }
    }

    @Override
    public void setMarginEnd(int marginEnd) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setMarginEnd(marginEnd);
            return;
        }
        mMarginEnd = marginEnd;
        // The switch margin follows the new end margin minus mSwitchAdjust.
        mSwitchEndMargin = marginEnd - mSwitchAdjust;
        requestLayout();
    }

    @Override
    public void setMarginIconAndNaviIcon(int marginIconAndNaviIcon) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setMarginIconAndNaviIcon(marginIconAndNaviIcon);
            return;
        }
        // An unchanged gap returns early, so no layout pass is requested.
        if (mMarginIconNaviIcon == marginIconAndNaviIcon) {
            return;
        }
        this.mMarginIconNaviIcon = marginIconAndNaviIcon;
        requestLayout();
    }

    @Override
    public void setMarginStart(int marginStart) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setMarginStart(marginStart);
            return;
        }
        this.mMarginStart = marginStart;
        requestLayout();
    }

    @Override
    public void setMarginStartAndEnd(int margin) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setMarginStartAndEnd(margin);
            return;
        }
        // Sets both margins, derives the switch margin and requests layout; setCardStyle uses it
        // for the card margin.
        mMarginStart = margin;
        mMarginEnd = margin;
        mSwitchEndMargin = margin - mSwitchAdjust;
        requestLayout();
    }

    /**
     * 为true时主动刷新颜色
     */
    public void setPreferenceUpdateColor(boolean updateColor) {
        // False does nothing; true recolours immediately through updateSystemColor.
        if (!updateColor) {
            return;
        }
        // 当前主动刷新颜色
        updateSystemColor();
    }

    /**
     * 设置副标题的textColor
     */
    public void setSubTitleColorResId(int resid) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setSubTitleColorResId(resid);
            return;
        }
        // The id is stored only when the subtitle view exists.
        if (mSubtitleView != null) {
            mSubtitleColorResId = resid;
            mSubtitleView.setTextColor(VResUtils.getColorStateList(mContext, resid));
        } else {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vlistitem_6.1.0.8", "setSubTitleColorResId mSubtitleView is null");
            }
        }
    }

    /**
     * 设置副标题最大行数
     *
     * @param rowCount 最大行数
     */
    public void setSubtitleMaxline(int rowCount) {
        // getSubtitleView may create the view first; END ellipsizing is added only when none is
        // set, so a caller's own choice is kept.
        VViewUtils.setMaxLines(getSubtitleView(), rowCount);
        if (VViewUtils.getEllipsize(getSubtitleView()) == null) {
            VViewUtils.setEllipsize(getSubtitleView(), TextUtils.TruncateAt.END);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setSummary(summary);
            return;
        }
        // An empty summary never creates the view; it only hides one that already exists.
        if (!TextUtils.isEmpty(summary)) {
            createSummaryView();
        }
        if (mSummaryView != null) {
            mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
            mSummaryView.setText(summary);
        }
    }

    /**
     * 设置摘要的textColor
     */
    public void setSummaryColorResId(int resid) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setSummaryColorResId(resid);
            return;
        }
        if (mSummaryView != null) {
            // The id is stored only when the summary view exists.
            mSummaryColorResId = resid;
            mSummaryView.setTextColor(VResUtils.getColorStateList(mContext, resid));
        } else {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vlistitem_6.1.0.8", "setSummaryColorResId mSummaryView is null");
            }
        }
    }

    /**
     * 设置摘要显示最大行数
     *
     * @param summaryMaxline 行数
     */
    public void setSummaryMaxline(int summaryMaxline) {
        // Same rule as for the subtitle: the view is obtained first, and END ellipsizing is added
        // only when no ellipsize is set.
        VViewUtils.setMaxLines(getSummaryView(), summaryMaxline);
        if (VViewUtils.getEllipsize(getSummaryView()) == null) {
            VViewUtils.setEllipsize(getSummaryView(), TextUtils.TruncateAt.END);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setTitle(title);
            return;
        }
        // mTitleView is used without a null check, so initViews must have created it; an empty
        // title hides it, and updateTitleLayout runs after the text change.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mTitleView.setText(title);
        updateTitleLayout();
    }

    /**
     * 设置标题的textColor
     */
    public void setTitleColorResId(int resid) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setTitleColorResId(resid);
            return;
        }
        if (mTitleView != null) {
            // The id is stored only when the title view exists.
            mTitleColorResId = resid;
            mTitleView.setTextColor(VResUtils.getColorStateList(mContext, resid));
        } else {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vlistitem_6.1.0.8", "setTitleColorResId mTitleView is null");
            }
        }
    }

    /**
     * 设置标题最大行数
     *
     * @param rowCount 最大行数
     */
    public void setTitleMaxLine(int rowCount) {
        // Same max-line and END ellipsize rule as the subtitle.
        VViewUtils.setMaxLines(getTitleView(), rowCount);
        if (VViewUtils.getEllipsize(getTitleView()) == null) {
            VViewUtils.setEllipsize(getTitleView(), TextUtils.TruncateAt.END);
        }
    }

    @Override
    public void setWidgetType(int widgetType) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.setWidgetType(widgetType);
            return;
        }
        // Type 4 needs a view, so it must go through setWidgetView or setCustomWidgetView instead;
        // other types pass a null view.
        if (widgetType == 4) {
            throw new IllegalArgumentException("this interface can only pass default types");
        }

        setWidgetView(widgetType, null);
    }

    /**
     * 测量子view
     *
     * @param child 要测量的view
     */
    protected void measureChildView(View child, int widthMeasureSpec, int heightMeasureSpec) {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.measureChildView(child, widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Measures a child against this view's own measured size minus padding, so
        // setMeasuredDimension must have run first. MATCH_PARENT becomes EXACTLY; for example 360
        // px wide with 16 px padding on each side gives 328. Other sizes use getChildMeasureSpec.
        // With no layout params, both axes use AT_MOST of the remaining space.
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            VLogUtils.d("vlistitem_6.1.0.8", "getLayoutParams is null , childMeasure error");
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST));
            return;
        }
        child.measure(lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY) : ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width), lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY) : ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
    }


    /**
     * 重新确定分割线的绘制区域
     */
    protected void layoutDivider() {
        if (!isNewStyleSupported(mContext)) {
            mLegacyDelegate.layoutDivider();
            return;
        }
        // Nothing is computed until this view has a non-zero measured size.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            if (isLayoutRtl()) {
                // 分割线左顶点
                mDividerLeft = 0;
                // 分割线右顶点
                if (mDividerAlignTitle) {
                    if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                        mDividerRight = mTitleView.getRight();
                    } else if (mSubtitleView != null && mSubtitleView.getVisibility() != View.GONE) {
                        mDividerRight = mSubtitleView.getRight();
                    }
                } else {
                    mDividerRight = getMeasuredWidth();
                }
            } else {
                // 分割线右顶点
                mDividerRight = getMeasuredWidth();

                // In LTR it runs from the title's left edge, or the subtitle's, to the full width;
                // if neither shows, the previous left bound stays.
                if (mDividerAlignTitle) {
                    if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                        mDividerLeft = mTitleView.getLeft();
                    } else if (mSubtitleView != null && mSubtitleView.getVisibility() != View.GONE) {
                        mDividerLeft = mSubtitleView.getLeft();
                    }
                } else {
                    mDividerLeft = 0;
                }
            }

            // The strip is mDividerHeight tall at the bottom; for example a height of 56 with a 1
            // px line gives 55 to 56.
            mDividerTop = getMeasuredHeight() - mDividerHeight;
            mDividerBottom = getMeasuredHeight();
            if (mShowDivider && mThemeDividerView != null) {
                // 关闭clipToPadding，使主题分割线可绘制在padding区域
                setClipToPadding(false);
                mThemeDividerView.setVisibility(View.VISIBLE);
                int marginLeft = (int) mDividerLeft;
                int marginRight = (int) mDividerRight;
                // The theme divider view spans the same horizontal bounds and sits on the bottom
                // edge at its own measured height.
                mThemeDividerView.layout(marginLeft, getMeasuredHeight() - mThemeDividerView.getMeasuredHeight(), marginRight, getMeasuredHeight());
            } else if (mThemeDividerView != null) {
                // With the divider hidden, clipping to padding is turned back on and the theme
                // view is set to GONE.
                setClipToPadding(true);
                mThemeDividerView.setVisibility(View.GONE);
            }
        }
    }
}
