/*
 * Lays out one list row: optional navigation icon and icon at the start, a title with an optional
 * badge, a subtitle and a descriptive title stacked under it, and a summary text followed by an
 * arrow, switch or custom widget at the end. Each method first calls isNewStyleSupported and, when
 * it is false, forwards to the ListItemStyleDelegate built in the constructor. In the new style,
 * onMeasure measures the children and reads cached text widths, gets the free width from
 * calcAvailableWidth, caps text widths in adjustTextMaxWidths, then sets vertical padding and
 * minimum height in adjustMinimumHeight. onLayout places the children in a fixed order, because
 * later placements read the bounds of views placed earlier. Text setters raise the *WidthChanged
 * flags so the next measure pass recomputes only the widths that changed.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VTextUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.vbaseres.token.ColorType;
import com.torviria.vbaseres.token.SymbolType;
import com.torviria.widget.vclickdrawable.ListSelectorDrawable;

import java.util.Locale;

import symbol.FontSymbolManager;

/**
 * 列表项控件
 */
public class VListContent extends VListBase {

    /**
     * Cached full text widths of the title, subtitle, descriptive title and summary; each is only
     * recomputed in onMeasure while its matching *WidthChanged flag is true.
     */
    private int mTitleTextWidth;
    private int mSubtitleTextWidth;
    private int mDescriptiveTitleTextWidth;
    private int mSummaryTextWidth;
    /**
     * Selector background shared by setItemSelectorColor, setSelectorColor, onConfigurationChanged
     * and onVisibilityChanged; it is created on first use and reused after that.
     */
    private ListSelectorDrawable mDrawable;
    /**
     * Corner radius read from resources in initViews and never changed afterwards;
     * updateCardRadius only reapplies the card corners while mLastCornerRadius still equals this
     * value.
     */
    private float cornerRadius;
    /**
     * When true, adjustMinimumHeight does not use the shorter no-icon minimum height, and
     * onMeasure builds its height value from an EXACTLY measure spec of fixedItemHeight instead of
     * from the minimum height.
     */
    private boolean mDisableHeightAdjust = false;
    private int fixedItemHeight = 0;
    /**
     * When set, adjustMinimumHeight leaves the row's vertical padding alone; mMinHeightFixed does
     * the same for the minimum height.
     */
    private boolean mPaddingFixed = false;
    private boolean mMinHeightFixed = false;
    /**
     * Pressed and normal selector colors are stored exactly as passed in, so
     * onConfigurationChanged can resolve them again through VResUtils.getColor after a theme or
     * night-mode change.
     */
    private int mPressedColor = 0;
    private int mNormalColor = 0;
    /**
     * Bottom padding put on the title only while the title and subtitle are both visible;
     * updateTitleLayout then turns off the title's font padding and uses this value in its place.
     */
    private int titleSubtitlePadding = 0;
    /**
     * Gates every selector path: when false, showItemSelector and setSelectorColor clear the
     * background instead of installing mDrawable.
     */
    private boolean selectable = true;
    /**
     * These flags start true so the first onMeasure computes every visible text width before
     * anything is cached.
     */
    private boolean mTitleWidthChanged = true;
    private boolean mSubtitleWidthChanged = true;
    private boolean mDescriptiveTitleWidthChanged = true;
    private boolean mSummaryWidthChanged = true;
    /**
     * Paddings and minimum heights chosen in the constructor by style, pad or phone, and overseas
     * or domestic; on the legacy path they stay 0 because the constructor returns first.
     */
    private int multilinePadding;
    private int singlelinePadding;
    private int singlelineMinHeight;
    private int singlelineWithIconMinHeight;
    private int multilineMinHeight;
    private int descriptiveTitlePaddingTop;
    private int arrowPaddingTop;
    /**
     * One dp in pixels; onMeasure adds it to both the left text width and the summary width before
     * they are compared with the available width.
     */
    private int minPaddingPx;
    /**
     * Language seen last; onConfigurationChanged only redoes text line spacing when the new
     * locale's language differs from it.
     */
    private String currentLanguage;

    /**
     * Chains to the three-argument constructor with no default style attribute.
     */
    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Chains to the full constructor with no default style resource.
     */
    public VListContent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 初始化用户在xml文件中的配置，若不配置使用默认值
     */
    public VListContent(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The base class runs before the style check, so fields it owns, such as
        // mIsDomesticStyle16, sIsPad and mContext, are already usable below.
        super(context, attrs, defStyle, defStyleRes);
        // Legacy path: the same delegate is stored in both fields and the constructor returns at
        // once, so no new-style dimension or XML attribute is read here; the delegate handles
        // them.
        if (!isNewStyleSupported(context)) {
            mLegacyDelegate = mStyleDelegate = new ListItemStyleDelegate(context, attrs, defStyle, defStyleRes, this);
            return;
        }
        // The domestic 16 style picks pad or phone dimensions, then overseas or domestic resources
        // inside each pair; the other styles only distinguish pad from phone.
        if (mIsDomesticStyle16) {
            if (sIsPad) {
                multilinePadding = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_muliline_pad_padding_vos7_0 : R.dimen.torviria_vlistitem_content_muliline_pad_padding_rom16_0);
                singlelinePadding = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_singleline_pad_padding_vos7_0 : R.dimen.torviria_vlistitem_content_singleline_pad_padding_rom16_0);
                singlelineMinHeight = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_singleline_pad_min_height_vos7_0 : R.dimen.torviria_vlistitem_content_singleline_pad_min_height_rom16_0);
                singlelineWithIconMinHeight = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_singleline_with_icon_pad_min_height_vos7_0 : R.dimen.torviria_vlistitem_content_singleline_with_icon_pad_min_height_rom16_0);
                multilineMinHeight = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_multiline_pad_min_height_vos7_0 : R.dimen.torviria_vlistitem_content_multiline_pad_min_height_rom16_0);
            } else {
                multilinePadding = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_muliline_padding_vos7_0 : R.dimen.torviria_vlistitem_content_muliline_padding_rom16_0);
                singlelinePadding = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_singleline_padding_vos7_0 : R.dimen.torviria_vlistitem_content_singleline_padding_rom16_0);
                singlelineMinHeight = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_singleline_min_height_vos7_0 : R.dimen.torviria_vlistitem_content_singleline_min_height_rom16_0);
                singlelineWithIconMinHeight = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_singleline_with_icon_min_height_vos7_0 : R.dimen.torviria_vlistitem_content_singleline_with_icon_min_height_rom16_0);
                multilineMinHeight = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_content_multiline_min_height_vos7_0 : R.dimen.torviria_vlistitem_content_multiline_min_height_rom16_0);
            }
            titleSubtitlePadding = VResUtils.getDimensionPixelSize(context, VReflectionUtils.isOverSeas() ? R.dimen.torviria_vlistitem_title_subtitle_font_padding_vos7_0 : R.dimen.torviria_vlistitem_title_subtitle_font_padding_rom16_0);
            descriptiveTitlePaddingTop = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistitem_content_descriptive_title_padding_top);
            arrowPaddingTop = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_content_arrow_padding_top);
        } else {
            multilinePadding = VResUtils.getDimensionPixelSize(context, sIsPad ? R.dimen.torviria_vlistitem_content_muliline_pad_padding_rom16_0 : R.dimen.torviria_vlistitem_content_muliline_padding_rom13_5);
            singlelinePadding = VResUtils.getDimensionPixelSize(context, sIsPad ? R.dimen.torviria_vlistitem_content_singleline_pad_padding_rom13_5 : R.dimen.torviria_vlistitem_content_singleline_padding_rom13_5);
            singlelineMinHeight = VResUtils.getDimensionPixelSize(context, sIsPad ? R.dimen.torviria_vlistitem_content_singleline_pad_min_height_rom13_5 : R.dimen.torviria_vlistitem_content_singleline_min_height_rom13_5);
            singlelineWithIconMinHeight = VResUtils.getDimensionPixelSize(context, sIsPad ? R.dimen.torviria_vlistitem_content_singleline_with_icon_pad_min_height_rom16_0 : R.dimen.torviria_vlistitem_content_singleline_with_icon_min_height_rom13_5);
            multilineMinHeight = VResUtils.getDimensionPixelSize(context, sIsPad ? R.dimen.torviria_vlistitem_content_multiline_pad_min_height_rom13_5 : R.dimen.torviria_vlistitem_content_multiline_min_height_rom13_5);
            titleSubtitlePadding = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistitem_title_subtitle_font_padding_rom13_5);
            descriptiveTitlePaddingTop = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistitem_content_descriptive_title_padding_top);
            arrowPaddingTop = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_content_arrow_padding_top);
        }
        // For example, at a density of 3 this gives 3 px of slack per text width.
        minPaddingPx = VPixelUtils.dp2Px(context, 1);
        currentLanguage = Locale.getDefault().getLanguage();
        // The TypedArray is recycled at the end of this constructor; every attribute below is read
        // only when present, so the base class defaults stay in place otherwise.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListContent, defStyle, 0);
        if (typedArray.hasValue(R.styleable.VListContent_isFastDraw)) {
            mFastDraw = typedArray.getBoolean(R.styleable.VListContent_isFastDraw, false);
        }
        if (typedArray.hasValue(R.styleable.VListContent_isAutoRefreshEnabled)) {
            mAutoRefreshEnabled = typedArray.getBoolean(R.styleable.VListContent_isAutoRefreshEnabled, false);
        }
        // The arrow child is created hidden before any setter below adds icons or text views, so
        // it comes first in the child order, which also sets drawing order.
        initArrowView();
        if (typedArray.hasValue(R.styleable.VListContent_icon)) {
            int icon_id = typedArray.getResourceId(R.styleable.VListContent_icon, 0);
            Drawable iconDrawable = VResUtils.getDrawable(mContext, icon_id);
            setIcon(iconDrawable);
        }
        if (typedArray.hasValue(R.styleable.VListContent_icon_size)) {
            // The size is read as a plain int and converted from dp in setIconSize; zero, negative
            // or missing values (-1) leave the icon at its default size.
            int iconSize = typedArray.getInt(R.styleable.VListContent_icon_size, -1);
            if (iconSize > 0) {
                setIconSize(iconSize);
            }
        }
        if (typedArray.hasValue(R.styleable.VListContent_title)) {
            CharSequence title = typedArray.getText(R.styleable.VListContent_title);
            setTitle(title);
        }
        if (typedArray.hasValue(R.styleable.VListContent_subtitle)) {
            CharSequence subtitle = typedArray.getText(R.styleable.VListContent_subtitle);
            setSubtitle(subtitle);
        }
        // Must run after the title and subtitle are set, because setDescriptiveTitle does nothing
        // unless both views already exist and are visible.
        if (typedArray.hasValue(R.styleable.VListContent_descriptiveTitle)) {
            CharSequence descriptiveTitle = typedArray.getText(R.styleable.VListContent_descriptiveTitle);
            setDescriptiveTitle(descriptiveTitle);
        }
        // Read even when the attribute is absent; false then only hides an existing badge view and
        // never creates one.
        boolean showBadge = typedArray.getBoolean(R.styleable.VListContent_showBadge, false);
        setBadgeVisible(showBadge);
        if (typedArray.hasValue(R.styleable.VListContent_summary)) {
            CharSequence summary = typedArray.getText(R.styleable.VListContent_summary);
            setSummary(summary);
        }
        // Type 4 takes a custom layout and does nothing without widgetLayout; any other value, 1
        // by default, goes straight to setWidgetType.
        if (typedArray.hasValue(R.styleable.VListContent_contentWidgetType)) {
            int tempContentWidgetType = typedArray.getInt(R.styleable.VListContent_contentWidgetType, 1);
            if (tempContentWidgetType == 4) {//自定义组件
                if (typedArray.hasValue(R.styleable.VListContent_widgetLayout)) {
                    int widget_View_id = typedArray.getResourceId(R.styleable.VListContent_widgetLayout, 0);
                    setCustomWidgetLayout(tempContentWidgetType, widget_View_id);
                }
            } else {
                setWidgetType(tempContentWidgetType);
            }
        }
        // Only true installs the selector here; false only clears the selectable flag, which later
        // selector calls then respect.
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelector)) {
            selectable = typedArray.getBoolean(R.styleable.VListContent_showItemSelector, false);
            if (selectable) {
                showItemSelector();
            }
        }
        // The color goes through setSelectorColor, so it takes effect only while selectable is
        // true; white falls back to the drawable's default colors.
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelectorColor)) {
            int pressedColor = typedArray.getColor(R.styleable.VListContent_showItemSelectorColor, Color.WHITE);
            setSelectorColor(pressedColor);
        }

        if (typedArray.hasValue(R.styleable.VListContent_vlistitem_card_style)) {
            int cardStyle = typedArray.getInt(R.styleable.VListContent_vlistitem_card_style, 0);
            if (cardStyle != 0) {
                // 当配置了卡片样式后，不显示自绘分割线
                mShowDivider = false;
                // Any non-zero card style turns off the self-drawn divider first, then applies the
                // style.
                setCardStyle(cardStyle);
            }
        }
        if (typedArray.hasValue(R.styleable.VListContent_isNativeId)) {
            mUseNativeId = typedArray.getBoolean(R.styleable.VListContent_isNativeId, false);
            if (mUseNativeId) {
                // Switches the ids of the title and summary that already exist; views created
                // later read mUseNativeId themselves.
                setNativeId(true);
            }
        }
        if (typedArray.hasValue(R.styleable.VListContent_vmarginIconAndNaviIcon)) {
            setMarginIconAndNaviIcon(typedArray.getDimensionPixelSize(R.styleable.VListContent_vmarginIconAndNaviIcon, 0));
        }
        typedArray.recycle();
    }

    /**
     * 添加列表项右侧的箭头视图
     */
    private void initArrowView() {
        // Creates the arrow once and keeps it GONE; setting the widget type decides when it shows,
        // and layoutArrow places it.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.initArrowView();
            return;
        }
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabledState(mArrowView, false);
            }
            // The newest ROM check wins; otherwise the F-layout flag picks the newer arrow asset,
            // and every remaining case uses the oldest one.
            int lightResId;
            if (VRomVersionUtils.isGreaterThanVos6_0(mContext)) {
                lightResId = R.drawable.torviria_vlistitem_content_icon_arrow_right_normal_vos7_0;
            } else if (mUseFLayoutMeasure) {
                lightResId = R.drawable.torviria_vlistitem_content_icon_arrow_right_normal_rom14_0;
            } else {
                lightResId = R.drawable.torviria_vlistitem_icon_arrow_normal_rom13_0;
            }
            // Without a global theme and with F-layout measuring, the arrow is a symbol-font
            // drawable when symbols are enabled at version 2 or higher, else the bitmap resource;
            // any other case asks VGlobalThemeUtils for a themed identifier based on lightResId.
            if (!mGlobalTheme && mUseFLayoutMeasure) {
                mArrowResId = lightResId;
                if (FontSymbolManager.isSymbolEnabled() && FontSymbolManager.getInstance().getSymbolVersion() > 1) {
                    Drawable drawable = (Drawable) FontSymbolManager.getInstance().getSymbolDrawable(mContext, new FontSymbolManager.SymbolConfig().setSymbolCode(1074472).setSymbolType(SymbolType.VLISTITEM_ARROW).setColorType(ColorType.ICON_G6).setTintEnabled(true).setMirrorEnabled(true), mFastDraw, mAutoRefreshEnabled);
                    mArrowView.setImageDrawable(drawable);
                } else {
                    Drawable drawable = VResUtils.getDrawable(mContext, mArrowResId);
                    // The bitmap arrow is tinted with a fixed arrow color only outside the
                    // domestic 16 style; on that style the resource is used untinted.
                    if (!VRomVersionUtils.isDomesticStyle16(mContext)) {
                        mArrowColorResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                        drawable = VViewUtils.tintDrawableColor(drawable, ColorStateList.valueOf(VResUtils.getColor(mContext, mArrowColorResId)), PorterDuff.Mode.SRC_IN);
                    }
                    mArrowView.setImageDrawable(drawable);
                }
            } else {
                mArrowResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, lightResId, true, "vigour_ic_btn_arrow_light", "drawable", "vivo");
                mArrowView.setImageResource(mArrowResId);
            }
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vlistitem_6.1.0.8", "mFastDraw: " + mFastDraw + ", mAutoRefreshEnabled: " + mAutoRefreshEnabled);
            }
            // Default layout params are only a placeholder; the arrow's real bounds come from
            // layoutArrow during onLayout.
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mArrowView, lp);
        }
    }

    /**
     * Builds the title view once; other code uses mTitleView without a null check, so it has to
     * exist before the first measure pass.
     */
    private void initTitleView() {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.initTitleView();
            return;
        }
        if (mTitleView == null) {
            mTitleView = new ClickableSpanTextView(mContext);
            // The platform id is used when this row or the context asks for native ids, so code
            // that looks up android.R.id.title can find the view.
            if (mUseNativeId || readNativeIdFlag(mContext)) {
                mTitleView.setId(android.R.id.title);
            } else {
                mTitleView.setId(R.id.title);
            }
            mTitleView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabledState(mTitleView, false);
            }
            // Text size rules: domestic 16 style uses 17sp on overseas phones and 16sp otherwise;
            // other styles use 17sp overseas, 15sp on pads and 16sp on phones.
            if (mIsDomesticStyle16) {
                if (VReflectionUtils.isOverSeas() && !sIsPad) {
                    mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                } else {
                    mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            } else if (VReflectionUtils.isOverSeas()) {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            } else {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sIsPad ? 15 : 16);
            }
            if (mIsDomesticStyle16) {
                mTitleColorResId = VReflectionUtils.isOverSeas() ? R.color.torviria_vlistitem_content_title_color_vos7_0 : R.color.torviria_vlistitem_content_title_color_rom16_0;
            } else {
                mTitleColorResId = (sIsPad||mUseFLayoutMeasure) ? R.color.torviria_vlistitem_content_title_color_rom14_0 : R.color.torviria_vlistitem_content_title_color_rom13_0;
            }
            // The chosen color resource can be swapped for a global-theme identifier before it is
            // resolved into a color.
            mTitleColorResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, mTitleColorResId, mGlobalTheme, "vigour_text_color_primary_light", "color", "vivo");
            mTitleView.setTextColor(VResUtils.getColor(mContext, mTitleColorResId));
            VTextUtils.adjustLineSpace(mContext, mTitleView, 4.5f);
            // Overseas builds use weight 400; domestic builds use the shared weight-60 helper.
            if (VReflectionUtils.isOverSeas()) {
                VTextWeightUtils.setTextWeightCustom(mTitleView, 400);
            } else {
                VTextWeightUtils.setTextWeight60(mTitleView);
            }
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mTitleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mTitleView, lp);
        }
    }

    /**
     * 调整一行最小高度
     */
    private void adjustMinimumHeight(int availWidth, int leftLayoutWidth, int rightLayoutWidth, int titleWidth) {
        // Decides the vertical padding and the minimum row height from what is visible and whether
        // text wraps; it needs the max widths set by adjustTextMaxWidths in the same measure pass.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.adjustMinimumHeight(availWidth, leftLayoutWidth, rightLayoutWidth, titleWidth);
            return;
        }
        int minHeight;
        int verticalPadding = 0;
        //没有图标且右侧组件类型为1或2时
        boolean noIconWithWidget = false;
        // Only a row with no icon and no navigation icon whose widget type is 1 or 2 can use the
        // shorter single-line minimum height.
        if (!isViewVisible(mIconView) && !isViewVisible(mNaviIconView)) {
            noIconWithWidget = mWidgetType == 1 || mWidgetType == 2;
        }
        //自动换行
        boolean hasMultLine = false;
        // Both the title and subtitle must be visible to count as a subtitle row; a subtitle alone
        // takes the single-line path below.
        boolean hasSubtitle = (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE && mTitleView.getVisibility() == View.VISIBLE);
        if (hasSubtitle) {
            minHeight = multilineMinHeight;
            // If the two text sides together do not fit, or the subtitle contains an explicit
            // newline, the row gets multiline padding; otherwise it gets single-line padding.
            if (leftLayoutWidth + rightLayoutWidth >= availWidth) {
                verticalPadding = multilinePadding;
            } else if (mSubtitleView.getVisibility() == View.VISIBLE) {
                if (mSubtitleView.getText().toString().contains("\n")) {
                    verticalPadding = multilinePadding;
                } else {
                    verticalPadding = singlelinePadding;
                }
            }
        } else {
            // Example: on the domestic 16 style, with no icon and widget type 1, the shorter
            // singlelineMinHeight is used unless height adjustment is disabled; adding an icon
            // switches to singlelineWithIconMinHeight.
            if (mIsDomesticStyle16) {
                minHeight = noIconWithWidget && !mDisableHeightAdjust ? singlelineMinHeight : singlelineWithIconMinHeight;
            } else {
                minHeight = sIsPad ? singlelineMinHeight : noIconWithWidget && !mDisableHeightAdjust ? singlelineMinHeight : singlelineWithIconMinHeight;
            }
            // Wrapping is detected by comparing measured text widths with the max widths
            // adjustTextMaxWidths just set: a title of 500 px against a max of 400 px counts as
            // multiline.
            hasMultLine = titleWidth > mTitleView.getMaxWidth() || (mSummaryView != null && rightLayoutWidth > mSummaryView.getMaxWidth());
            if (sDebugEnabled) {
                VLogUtils.i("vlistitem_6.1.0.8", "titleWidth:" + titleWidth + " title max:" + mTitleView.getMaxWidth() + " summaryWidth:" + rightLayoutWidth + " summary max:" + (mSummaryView != null ? mSummaryView.getMaxWidth() : 0) + " hasMultiLine:" + hasMultLine);
            }
            // A visible switch keeps single-line rows at zero vertical padding, even overseas.
            boolean hasRightWidgetSwitch = mSwitchView != null && mSwitchView.getVisibility() == View.VISIBLE;//换行文本和开关组件
            // When nothing wraps, only overseas rows without a switch get single-line padding; the
            // domestic 16 style also leaves pads at zero, while the other styles do not look at
            // the device type.
            if (mIsDomesticStyle16) {
                if (hasMultLine) {
                    verticalPadding = multilinePadding;
                } else if (VReflectionUtils.isOverSeas() && !hasRightWidgetSwitch && !sIsPad) {
                    verticalPadding = singlelinePadding;
                }
            } else {
                if (hasMultLine) {
                    verticalPadding = multilinePadding;
                } else if (VReflectionUtils.isOverSeas() && !hasRightWidgetSwitch) {
                    verticalPadding = singlelinePadding;
                }
            }
        }
        // Padding is set before the height floors below, and each floor adds verticalPadding
        // twice, once for the top and once for the bottom.
        if (!mPaddingFixed) {
            setPaddingRelative(getPaddingStart(), verticalPadding, getPaddingEnd(), verticalPadding);
        }
        // A title-only row needs at least its measured title height plus both paddings: a 22 px
        // title with 12 px padding raises a 40 px minimum to 46 px.
        if (mTitleView.getVisibility() != View.GONE && (mSubtitleView == null || mSubtitleView.getVisibility() == View.GONE)) {
            //单行
            int h = mTitleView.getMeasuredHeight() + verticalPadding + verticalPadding;
            if (minHeight < h) {
                minHeight = h;
            }
        }

        // With a title visible, the stacked title and subtitle heights are counted together; a
        // subtitle without a title counts alone.
        if (mSubtitleView != null && mSubtitleView.getVisibility() != View.GONE) {
            int h;
            if (mTitleView.getVisibility() != View.GONE) {
                //标题+附标题
                h = mTitleView.getMeasuredHeight() + mSubtitleView.getMeasuredHeight() + verticalPadding + verticalPadding;
                if (minHeight < h) {
                    minHeight = h;
                }
            } else {
                h = mSubtitleView.getMeasuredHeight() + verticalPadding + verticalPadding;
                if (minHeight < h) {
                    minHeight = h;
                }
            }
        }

        // The descriptive block stacks title, descriptive title and subtitle with two
        // descriptiveTitlePaddingTop gaps; it reads mSubtitleView directly, which
        // setDescriptiveTitle only allows to show when the subtitle is visible.
        if (mDescriptiveTitleView != null && mDescriptiveTitleView.getVisibility() != View.GONE) {
            //标题+描述性文本+描述性下标题
            int h = descriptiveTitlePaddingTop * 2 + mTitleView.getMeasuredHeight() + mSubtitleView.getMeasuredHeight() + mDescriptiveTitleView.getMeasuredHeight() + verticalPadding + verticalPadding;
            if (minHeight < h) {
                minHeight = h;
            }
        }

        // Summary, icon, navigation icon and custom widget each also set a floor of their own
        // height plus both paddings; the tallest floor wins.
        if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
            int h = mSummaryView.getMeasuredHeight() + verticalPadding + verticalPadding;
            if (minHeight < h) {
                minHeight = h;
            }
        }

        if (isViewVisible(mIconView)) {
            int h = mIconView.getMeasuredHeight() + verticalPadding + verticalPadding;
            if (minHeight < h) {
                minHeight = h;
            }
        }

        if (isViewVisible(mNaviIconView)) {
            int h = mNaviIconView.getMeasuredHeight() + verticalPadding + verticalPadding;
            if (minHeight < h) {
                minHeight = h;
            }
        }
        if (isViewVisible(mCustomWidgetView)) {
            int h = mCustomWidgetView.getMeasuredHeight() + verticalPadding + verticalPadding;
            if (minHeight < h) {
                minHeight = h;
            }
        }
        // Card margins are added after all floors, so the content area stays the computed height
        // inside the card insets.
        minHeight += mCardMarginStart + mCardMarginEnd;
        // The minimum height is what onMeasure later reads back through getSuggestedMinimumHeight,
        // unless it has been fixed elsewhere.
        if (!mMinHeightFixed) {
            setMinimumHeight(minHeight);
        }
    }

    /**
     * 调整标题、副标题、描述性标题及描述文本的最大宽度
     *
     * @param availWidth       可用的宽度
     * @param leftLayoutWidth  左侧标题区域占用宽度
     * @param rightLayoutWidth 右侧描述文本占用宽度
     * @param titlewidth       标题右侧角标占用的宽度
     */
    private void adjustTextMaxWidths(int availWidth, int leftLayoutWidth, int rightLayoutWidth, int titlewidth) {
        // Splits availWidth between the start text block and the end summary by setting max widths
        // and measuring each view again; titlewidth is the badge width passed in by onMeasure and
        // is taken off the title only in the domestic 16 branch.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.adjustTextMaxWidths(availWidth, leftLayoutWidth, rightLayoutWidth);
            return;
        }
        // The 35% cap is used only by the older-style branch when one side needs more than two
        // lines.
        float textMaxRatio = 0.35f;
        int textMaxWidth = Math.round(availWidth * textMaxRatio);
        if (mIsDomesticStyle16) {
            int summaryMargin = 0;
            //计算描述的Margin
            if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {  //当前右侧值存在
                // The summary margin is mMarginEnd for widget type 1 and mSummaryMarginEnd for any
                // other type; it stays 0 when no summary is visible.
                if (mWidgetType == 1) {
                    summaryMargin = mMarginEnd;
                } else {
                    summaryMargin = mSummaryMarginEnd;
                }
            }
            //计算主标题起始位置Margin
            int titleMargin = 0;
            // The title starts mIconTitleMargin after a visible icon or navigation icon, otherwise
            // mMarginStart after the padding.
            if (isViewVisible(mIconView) || isViewVisible(mNaviIconView)) {
                titleMargin = mIconTitleMargin;
            } else {
                titleMargin = mMarginStart;
            }
            int totalWidth = leftLayoutWidth + rightLayoutWidth;
            // When both sides fit, each view gets exactly its own width as its max, and the title
            // gives up the badge width.
            if (totalWidth <= availWidth) {//描述和主标题都能完整显示
                if (mTitleView != null) {
                    mTitleView.setMaxWidth(leftLayoutWidth - titlewidth);
                    measureViewWidth(mTitleView, leftLayoutWidth - titlewidth);
                }
                if (mSubtitleView != null) {
                    mSubtitleView.setMaxWidth(leftLayoutWidth);
                    measureViewWidth(mSubtitleView, leftLayoutWidth);
                }
                if (mDescriptiveTitleView != null) {
                    mDescriptiveTitleView.setMaxWidth(leftLayoutWidth);
                    measureViewWidth(mDescriptiveTitleView, leftLayoutWidth);
                }
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(rightLayoutWidth);
                    measureViewWidth(mSummaryView, rightLayoutWidth);
                }
            } else if (totalWidth > availWidth) {  //描述和主标题要省略
                // Overflow, case 1: if the summary plus its margin plus the widget take less than
                // half the row, the summary keeps its full width and the start texts get the rest;
                // row 1000, summary 200, margin 30, widget 50 gives 280 < 500, so the title gets
                // availWidth - 200 - badge.
                if (rightLayoutWidth + summaryMargin + getWidgetWidth() < (0.5f * getMeasuredWidth())) { //描述能自适应的情况下
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(rightLayoutWidth);
                        measureViewWidth(mSummaryView, rightLayoutWidth);
                    }
                    int maxWidth = availWidth - rightLayoutWidth;
                    if (mTitleView != null) {
                        mTitleView.setMaxWidth(maxWidth - titlewidth);
                        measureViewWidth(mTitleView, maxWidth - titlewidth);
                    }
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(maxWidth);
                        measureViewWidth(mSubtitleView, maxWidth);
                    }
                    if (mDescriptiveTitleView != null) {
                        mDescriptiveTitleView.setMaxWidth(maxWidth);
                        measureViewWidth(mDescriptiveTitleView, maxWidth);
                    }
                } else if (leftLayoutWidth + titleMargin + getIconWidth() + getNaviIconWidth() < (0.5f * getMeasuredWidth())) { //主标题能自适应的情况下

                    if (mTitleView != null) {
                        mTitleView.setMaxWidth(leftLayoutWidth - titlewidth);
                        measureViewWidth(mTitleView, leftLayoutWidth - titlewidth);
                    }
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(leftLayoutWidth);
                        measureViewWidth(mSubtitleView, leftLayoutWidth);
                    }
                    if (mDescriptiveTitleView != null) {
                        mDescriptiveTitleView.setMaxWidth(leftLayoutWidth);
                        measureViewWidth(mDescriptiveTitleView, leftLayoutWidth);
                    }
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(availWidth - leftLayoutWidth);
                        measureViewWidth(mSummaryView, availWidth - leftLayoutWidth);
                    }
                } else {
                    //描述文本最大宽度
                    int maxwidth = Math.round((getMeasuredWidth() - mMiddleMargin) * 0.5f) - getWidgetWidth() - summaryMargin;

                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxwidth);
                        measureViewWidth(mSummaryView, maxwidth);
                    }

                    int maxmainwidth = Math.round((getMeasuredWidth() - mMiddleMargin) * 0.5f) - getIconWidth() - getNaviIconWidth() - titleMargin;
                    if (mTitleView != null) {
                        mTitleView.setMaxWidth(maxmainwidth - titlewidth);
                        measureViewWidth(mTitleView, maxmainwidth - titlewidth);
                    }
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(maxmainwidth);
                        measureViewWidth(mSubtitleView, maxmainwidth);
                    }
                    if (mDescriptiveTitleView != null) {
                        mDescriptiveTitleView.setMaxWidth(maxmainwidth);
                        measureViewWidth(mDescriptiveTitleView, maxmainwidth);
                    }
                }
            }
            // The domestic 16 style ends here; the code below serves only the older styles.
            return;
        }
        //左边长度+右边的长度 大于parent可用长度，且至少一边不小于可用长度
        if (leftLayoutWidth + rightLayoutWidth > availWidth && (leftLayoutWidth >= availWidth || rightLayoutWidth >= availWidth)) {
            //左边长度和右边长度都不小于可用长度--则平分可用长度长度
            if (leftLayoutWidth >= availWidth && rightLayoutWidth >= availWidth) {
                // When both sides alone fill the row, each side simply gets half: an availWidth of
                // 600 gives 300 each.
                int maxWidth = Math.round(availWidth * 0.5f);
                mTitleView.setMaxWidth(maxWidth);
                measureViewWidth(mTitleView, maxWidth);
                if (mSubtitleView != null) {
                    mSubtitleView.setMaxWidth(maxWidth);
                    measureViewWidth(mSubtitleView, maxWidth);
                }
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureViewWidth(mSummaryView, maxWidth);
                }
                if (sDebugEnabled) {
                    VLogUtils.d("vlistitem_6.1.0.8", "divide equally:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                //左边宽度不小于可用长度，右边宽度小于可用长度
                if (leftLayoutWidth >= availWidth) {
                    // The right side is narrower than availWidth here, so maxWidth is positive and
                    // the division below is safe.
                    int maxWidth = availWidth - rightLayoutWidth;
                    //递增到另一部分不能换两行
                    int l = leftLayoutWidth / maxWidth;
                    int m = leftLayoutWidth % maxWidth;
                    if (l > 2 || (l == 2 && m != 0)) {
                        // Example: availWidth 600, summary 300, left 1000 gives maxWidth 300 and l
                        // = 3; the summary is over the 35% cap of 210, so it is cut to 210 and the
                        // left side gets 390.
                        if (rightLayoutWidth > textMaxWidth) {
                            if (mSummaryView != null) {
                                mSummaryView.setMaxWidth(textMaxWidth);
                                measureViewWidth(mSummaryView, textMaxWidth);
                            }
                            maxWidth = availWidth - textMaxWidth;
                        } else {
                            if (mSummaryView != null) {
                                mSummaryView.setMaxWidth(rightLayoutWidth);
                                measureViewWidth(mSummaryView, rightLayoutWidth);
                            }
                        }
                    } else {
                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth(rightLayoutWidth);
                            measureViewWidth(mSummaryView, rightLayoutWidth);
                        }
                    }
                    mTitleView.setMaxWidth(maxWidth);
                    measureViewWidth(mTitleView, maxWidth);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(maxWidth);
                        measureViewWidth(mSubtitleView, maxWidth);
                    }
                    if (sDebugEnabled) {
                        VLogUtils.d("vlistitem_6.1.0.8", "leftTextWidth >= availableWidth line:" + l + " mod:" + m + " summaryWidth:" + rightLayoutWidth + " maxLength:" + textMaxWidth + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                    }
                } else {//右边宽度不小于可用长度，左边宽度小于可用长度
                    // Mirror case: the summary fills the row, so the left side keeps its width
                    // unless the summary would need more than two lines and the left side is over
                    // the 35% cap, in which case the left is cut to the cap.
                    int maxWidth = availWidth - leftLayoutWidth;
                    //递增到另一部分不能换两行
                    int l = rightLayoutWidth / maxWidth;
                    int m = rightLayoutWidth % maxWidth;
                    if (l > 2 || (l == 2 && m != 0)) {
                        if (leftLayoutWidth > textMaxWidth) {
                            mTitleView.setMaxWidth(textMaxWidth);
                            measureViewWidth(mTitleView, textMaxWidth);
                            if (mSubtitleView != null) {
                                mSubtitleView.setMaxWidth(textMaxWidth);
                                measureViewWidth(mSubtitleView, textMaxWidth);
                            }
                            maxWidth = availWidth - textMaxWidth;
                        } else {
                            mTitleView.setMaxWidth(leftLayoutWidth);
                            measureViewWidth(mTitleView, leftLayoutWidth);
                            if (mSubtitleView != null) {
                                mSubtitleView.setMaxWidth(leftLayoutWidth);
                                measureViewWidth(mSubtitleView, leftLayoutWidth);
                            }
                        }
                    } else {
                        mTitleView.setMaxWidth(leftLayoutWidth);
                        measureViewWidth(mTitleView, leftLayoutWidth);
                        if (mSubtitleView != null) {
                            mSubtitleView.setMaxWidth(leftLayoutWidth);
                            measureViewWidth(mSubtitleView, leftLayoutWidth);
                        }
                    }
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxWidth);
                        measureViewWidth(mSummaryView, maxWidth);
                    }
                    if (sDebugEnabled) {
                        VLogUtils.d("vlistitem_6.1.0.8", "summaryWidth >= availableWidth line:" + l + " mod:" + m + " summaryWidth:" + rightLayoutWidth + " maxLength:" + textMaxWidth + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                    }
                }
            }
        } else {
            // Either both sides fit or both overflow while each is narrower than availWidth; the
            // longer side is the one limited to half of availWidth.
            int maxWidth;
            int maxLength = Math.round(availWidth * 0.5f);
            //主标题区域不短于描述文本时，限制描述文本宽度
            if (leftLayoutWidth >= rightLayoutWidth) {
                //描述文本较长时，Summary取maxLength最大长度
                if (rightLayoutWidth >= maxLength) {
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxLength);
                        measureViewWidth(mSummaryView, maxLength);
                    }
                    maxWidth = availWidth - maxLength;
                } else {
                    //Summary取实际占用宽度
                    maxWidth = availWidth - rightLayoutWidth;
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(rightLayoutWidth);
                        measureViewWidth(mSummaryView, rightLayoutWidth);
                    }
                }
                mTitleView.setMaxWidth(maxWidth);
                measureViewWidth(mTitleView, maxWidth);
                if (mSubtitleView != null) {
                    mSubtitleView.setMaxWidth(maxWidth);
                    measureViewWidth(mSubtitleView, maxWidth);
                }
                if (sDebugEnabled) {
                    VLogUtils.d("vlistitem_6.1.0.8", "isTitleLayoutLonger summaryWidth:" + rightLayoutWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                //主标题区域短于描述文本时，限制主标题宽度
                if (leftLayoutWidth > maxLength) {
                    //主标题长度较长时，取maxLength最大长度
                    mTitleView.setMaxWidth(maxLength);
                    measureViewWidth(mTitleView, maxLength);
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(maxLength);
                        measureViewWidth(mSubtitleView, maxLength);
                    }
                    maxWidth = availWidth - maxLength;
                } else {
                    //主标题取实际占用宽度
                    maxWidth = availWidth - leftLayoutWidth;
                    if (mSubtitleView != null) {
                        mSubtitleView.setMaxWidth(leftLayoutWidth);
                        measureViewWidth(mSubtitleView, leftLayoutWidth);
                    }
                    mTitleView.setMaxWidth(leftLayoutWidth);
                    measureViewWidth(mTitleView, leftLayoutWidth);
                }
                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureViewWidth(mSummaryView, maxWidth);
                }
                if (sDebugEnabled) {
                    VLogUtils.d("vlistitem_6.1.0.8", "TitleLayoutLess leftTextWidth:" + leftLayoutWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            }
        }
    }

    /**
     * 计算主标题和副标题可用宽度
     */
    private int calcAvailableWidth() {
        // Returns the row's measured width minus the padding and everything that is not title or
        // summary text: icons, title start margin, widget, summary end margin and the gap between
        // the two text sides.
        if (!isNewStyleSupported(mContext)) {
            return mStyleDelegate.calcAvailableWidth();
        }
        int iconWidth = 0;//图标宽度
        int naviIconWidth = 0;//导航icon宽度
        int titleMarginStart = 0;//主标题Margin
        int widgetWidth = 0;//右侧组件
        int summaryMarginEnd = 0;//右侧描述文本Margin
        int rightBadgeWidth = 0;//角标宽度及间距
        // The gap between the text sides is mMiddleMargin by default; with no summary and widget
        // type 1 it becomes mMarginEnd.
        int paddingMarginEnd = this.mMiddleMargin;//右侧文字margin
        if (isViewVisible(mIconView)) {
            // The icon's own start margin is counted together with the icon; the navigation icon
            // width comes from the base helper.
            iconWidth = mIconView.getMeasuredWidth() + mMarginStart;
        }
        if (isViewVisible(mNaviIconView)) {
            naviIconWidth = getNaviIconWidth();
        }
        if (isViewVisible(mBadgeView)) {
            rightBadgeWidth = mBadgeView.getMeasuredWidth() + mBadgeMargin;
        }
        if (isViewVisible(mIconView) || isViewVisible(mNaviIconView)) {
            titleMarginStart = mIconTitleMargin;
        } else {
            titleMarginStart = mMarginStart;
        }
        widgetWidth = getWidgetWidth();
        if (isViewVisible(mSummaryView)) {
            if (mWidgetType == 1) {
                summaryMarginEnd = mMarginEnd;
            } else {
                summaryMarginEnd = mSummaryMarginEnd;
            }
        } else {
            if (mWidgetType == 1) {
                paddingMarginEnd = mMarginEnd;
            }
        }
        int determineWidth;
        // The domestic 16 style leaves the badge out here because adjustTextMaxWidths takes it off
        // the title max instead; the other styles subtract it here.
        if (mIsDomesticStyle16) {
            determineWidth = iconWidth + naviIconWidth + titleMarginStart + widgetWidth + summaryMarginEnd + paddingMarginEnd;
        } else {
            determineWidth = iconWidth + naviIconWidth + titleMarginStart + widgetWidth + summaryMarginEnd + paddingMarginEnd + rightBadgeWidth;
        }
        // Example: width 1080, icon 60 plus start 40, title margin 32, no widget, summary margin
        // 24, middle gap 40 and no padding gives 1080 - 196 = 884; the result is not clamped and
        // can be negative on very narrow rows.
        int availWidth = getMeasuredWidth() - determineWidth - getPaddingStart() - getPaddingEnd();
        if (sDebugEnabled) {
            StringBuffer sb = new StringBuffer();
            sb.append("iconWidth  = " + iconWidth + ";");
            sb.append("naviIconWidth  = " + naviIconWidth + ";");
            sb.append("titleMarginStart  = " + titleMarginStart + ";");
            sb.append("widgetWidth  = " + widgetWidth + ";");
            sb.append("badgeWidth  = " + rightBadgeWidth + ";");
            sb.append("summaryMarginEnd  = " + summaryMarginEnd + ";");
            sb.append("listContentWidth  = " + getMeasuredWidth() + ";");
            sb.append("availableWidth  = " + availWidth + ";");
            sb.append("text  = " + mTitleView.getText() + ";");
            VLogUtils.d("vlistitem_6.1.0.8", "calcAvailableWidth: sb = " + sb);
        }
        return availWidth;
    }

    /**
     * 布局箭头
     */
    private void layoutArrow() {
        // Places the arrow against the end edge, inset by the padding and mMarginEnd, and on the
        // left in RTL.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutArrow();
            return;
        }
        final int height = getMeasuredHeight();
        if (isLayoutRtl()) {//兼容Rtl语言环境
            int start = getPaddingEnd() + mMarginEnd;
            // arrowPaddingTop is passed as the top offset, which moves the arrow down inside the
            // card area instead of centering it on the full height.
            layoutChildVertically(mArrowView, start, start + mArrowView.getMeasuredWidth(), height, arrowPaddingTop);
        } else {
            int end = getWidth() - getPaddingEnd() - mMarginEnd;
            layoutChildVertically(mArrowView, end - mArrowView.getMeasuredWidth(), end, height, arrowPaddingTop);
        }
    }

    /**
     * 布局角标
     */
    private void layoutBadge() {
        // Puts the badge mBadgeMargin past the title's end edge, centered on the title's measured
        // height; the title must already be laid out, and no badge is placed while the title is
        // GONE.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutBadge();
            return;
        }
        //兼容Rtl语言环境
        if (isLayoutRtl()) {
            // The badge size comes from its layout params (mBadgeSize, set in createBadgeView),
            // not from its measured size.
            ViewGroup.LayoutParams lp = mBadgeView.getLayoutParams();
            if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                int end = mTitleView.getLeft() - mBadgeMargin;
                int top = mTitleView.getTop() + (mTitleView.getMeasuredHeight() - lp.height) / 2;
                mBadgeView.layout(end - lp.width, top, end, top + lp.height);
            }
        } else {
            ViewGroup.LayoutParams lp = mBadgeView.getLayoutParams();
            if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
                int start = mTitleView.getRight() + mBadgeMargin;
                int top = mTitleView.getTop() + (mTitleView.getMeasuredHeight() - lp.height) / 2;
                mBadgeView.layout(start, top, start + lp.width, top + lp.height);
            }
        }
    }

    /**
     * 给view分配位置
     */
    private int layoutChildVertically(View child, int left, int right, int parentHeight, int cardTopOffset) {
        // Centers a child vertically inside the area left after the card margins and the top
        // offset, then lays it out between left and right; it returns the measured width.
        if (!isNewStyleSupported(mContext)) {
            return mStyleDelegate.layoutChildVertically(child, left, right, parentHeight);
        }
        int contentHeight = child.getMeasuredHeight();
        int childWidth = child.getMeasuredWidth();
        // Example: height 200, child 40, card margins 10 and 10, offset 0 gives a top of (200 - 40
        // - 20) / 2 + 10 = 80; an offset of 20 gives (200 - 40 - 20 - 20) / 2 + 10 + 20 = 90.
        int paddingTop = (parentHeight - contentHeight - mCardMarginStart - mCardMarginEnd - cardTopOffset) / 2 + mCardMarginStart + cardTopOffset;
        // A custom widget whose layout params use MATCH_PARENT for height skips centering and
        // fills the row between its top and bottom padding.
        if (child == mCustomWidgetView && child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            paddingTop = getPaddingTop();
            contentHeight = parentHeight - getPaddingTop() - getPaddingBottom();
        }
        child.layout(left, paddingTop, right, paddingTop + contentHeight);
        return childWidth;
    }

    /**
     * 布局组件
     */
    private void layoutCustomWidget() {
        // Places the custom widget at the end edge like the arrow, but with no top offset.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutCustomWidget();
            return;
        }
        //兼容Rtl语言环境
        if (isLayoutRtl()) {
            int start = getPaddingEnd() + mMarginEnd;
            layoutChildVertically(mCustomWidgetView, start, start + mCustomWidgetView.getMeasuredWidth(), getMeasuredHeight(), 0);
        } else {
            int end = getWidth() - getPaddingEnd() - mMarginEnd;
            layoutChildVertically(mCustomWidgetView, end - mCustomWidgetView.getMeasuredWidth(), end, getMeasuredHeight(), 0);
        }
    }

    /**
     * 布局描述性标题
     */
    private void layoutDescriptiveTitle() {
        // Lays out title, descriptive title and subtitle as one vertically centered stack; it
        // reads the title's left and right edges, so layoutTitle must run first, and it overrides
        // the positions layoutSubtitle set earlier in the same pass.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutSubtitle();
            return;
        }
        int computeUsedWidth = 0;
        int arrowMaxEnd = 0;
        int summaryMaxEnd = 0;
        int switchMaxEnd = 0;

        // 兼容RTL
        if (isLayoutRtl()) {
            //应用右侧MarinEnd
            computeUsedWidth = getPaddingEnd() + mMarginEnd;
            int levelRight = mTitleView.getRight();
            int titleHeight = mTitleView.getMeasuredHeight();//titleHeight
            int subTitleHeight = mSubtitleView.getMeasuredHeight(); //SubtitleHeight
            int descriptiveTitle = mDescriptiveTitleView.getMeasuredHeight();
            // Stack top is (height - all three text heights - two descriptiveTitlePaddingTop gaps
            // - card margins) / 2 + the top card margin.
            int titleTopMargin = (getMeasuredHeight() - titleHeight - subTitleHeight - descriptiveTitle - descriptiveTitlePaddingTop * 2 - mCardMarginStart - mCardMarginEnd) / 2 + mCardMarginStart;
            mTitleView.layout(mTitleView.getLeft(), titleTopMargin, levelRight, titleTopMargin + mTitleView.getMeasuredHeight());
            mDescriptiveTitleView.layout(levelRight - mDescriptiveTitleView.getMeasuredWidth(), mTitleView.getBottom() + descriptiveTitlePaddingTop, levelRight, mTitleView.getBottom() + descriptiveTitlePaddingTop + mDescriptiveTitleView.getMeasuredHeight());
            //副标题
            int subLeft = mDescriptiveTitleView.getBottom() + descriptiveTitlePaddingTop;
            // In RTL the subtitle's left edge is pushed right so it stays mMiddleMargin clear of
            // the arrow, summary and switch, and at least the end padding plus mMarginEnd from the
            // left edge.
            int subRight = levelRight - mSubtitleView.getMeasuredWidth();
            if (isViewVisible(mArrowView)) {
                arrowMaxEnd = mArrowView.getRight() + mMiddleMargin;
                if (subRight < arrowMaxEnd) {
                    //副标题过长,缩短
                    subRight = arrowMaxEnd;
                }
            }
            if (isViewVisible(mSummaryView)) {
                summaryMaxEnd = mSummaryView.getRight() + mMiddleMargin;
                if (subRight < summaryMaxEnd) {
                    subRight = summaryMaxEnd;
                }
            }
            if (isViewVisible(mSwitchView)) {
                switchMaxEnd = mSwitchView.getRight() + mMiddleMargin;
                if (subRight < switchMaxEnd) {
                    subRight = switchMaxEnd;
                }
            }
            if (subRight < computeUsedWidth) {
                subRight = computeUsedWidth;
            }
            mSubtitleView.layout(subRight, subLeft, levelRight, subLeft + mSubtitleView.getMeasuredHeight());

        } else {
            //应用右侧MarinEnd
            computeUsedWidth = getPaddingEnd() + mMarginEnd;
            int levelLeft = mTitleView.getLeft();
            int titleHeight = mTitleView.getMeasuredHeight();//titleHeight
            int subTitleHeight = mSubtitleView.getMeasuredHeight(); //SubtitleHeight
            int descriptiveTitle = mDescriptiveTitleView.getMeasuredHeight(); //DescriptiveTitleHeight
            int titleTopMargin = (getMeasuredHeight() - titleHeight - subTitleHeight - descriptiveTitle - descriptiveTitlePaddingTop * 2 - mCardMarginStart - mCardMarginEnd) / 2 + mCardMarginStart;
            mTitleView.layout(levelLeft, titleTopMargin, mTitleView.getRight(), titleTopMargin + mTitleView.getMeasuredHeight());
            mDescriptiveTitleView.layout(levelLeft, mTitleView.getBottom() + descriptiveTitlePaddingTop, levelLeft + mDescriptiveTitleView.getMeasuredWidth(), mTitleView.getBottom() + descriptiveTitlePaddingTop + mDescriptiveTitleView.getMeasuredHeight());

            //副标题
            int subLeft = mDescriptiveTitleView.getBottom() + descriptiveTitlePaddingTop;
            // In LTR the subtitle's right edge is pulled left of the arrow, summary and switch by
            // mMiddleMargin, and never past the width minus the end padding and mMarginEnd.
            int subRight = levelLeft + mSubtitleView.getMeasuredWidth();
            if (isViewVisible(mArrowView)) {
                arrowMaxEnd = mArrowView.getLeft() - mMiddleMargin;
                if (subRight > arrowMaxEnd) {
                    //副标题过长,缩短
                    subRight = arrowMaxEnd;
                }
            }
            if (isViewVisible(mSummaryView)) {
                summaryMaxEnd = mSummaryView.getLeft() - mMiddleMargin;
                if (subRight > summaryMaxEnd) {
                    subRight = summaryMaxEnd;
                }
            }
            if (isViewVisible(mSwitchView)) {
                switchMaxEnd = mSwitchView.getLeft() - mMiddleMargin;
                if (subRight > switchMaxEnd) {
                    subRight = switchMaxEnd;
                }
            }
            if (subRight > getWidth() - computeUsedWidth) {
                subRight = getWidth() - computeUsedWidth;
            }
            mSubtitleView.layout(levelLeft, subLeft, subRight, subLeft + mSubtitleView.getMeasuredHeight());
        }
    }

    /**
     * 布局图标，如果图标和导航图标都存在，图标位于导航图标之后
     */
    private void layoutIcon() {
        // Places the icon at the start edge, moved past the navigation icon's width when that is
        // visible, so the order from the start is navigation icon then icon.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutIcon();
            return;
        }
        if (isViewVisible(mNaviIconView)) {
            //兼容Rtl语言环境
            if (isLayoutRtl()) {
                int end = getWidth() - getPaddingStart() - mMarginStart;
                end -= getNaviIconWidth();
                int lbStart = end - mIconView.getMeasuredWidth();
                layoutChildVertically(mIconView, lbStart, end, getMeasuredHeight(), 0);
            } else {
                int start = getPaddingStart() + mMarginStart;
                start += getNaviIconWidth();
                layoutChildVertically(mIconView, start, start + mIconView.getMeasuredWidth(), getMeasuredHeight(), 0);
            }
        } else {
            //兼容Rtl语言环境
            if (isLayoutRtl()) {
                int end = getWidth() - getPaddingStart() - mMarginStart;
                int lbStart = end - mIconView.getMeasuredWidth();
                layoutChildVertically(mIconView, lbStart, end, getMeasuredHeight(), 0);
            } else {
                int start = getPaddingStart() + mMarginStart;
                layoutChildVertically(mIconView, start, start + mIconView.getMeasuredWidth(), getMeasuredHeight(), 0);
            }
        }
    }

    /**
     * 布局导航图标
     */
    private void layoutNaviIcon() {
        // Places the navigation icon at the start edge, inset by the padding and mMarginStart.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutNaviIcon();
            return;
        }
        //兼容Rtl语言环境
        if (isLayoutRtl()) {
            int end = getWidth() - getPaddingStart() - mMarginStart;
            int lbStart = end - mNaviIconView.getMeasuredWidth();
            layoutChildVertically(mNaviIconView, lbStart, end, getMeasuredHeight(), 0);
        } else {
            int start = getPaddingStart() + mMarginStart;
            layoutChildVertically(mNaviIconView, start, start + mNaviIconView.getMeasuredWidth(), getMeasuredHeight(), 0);
        }
    }


    /**
     * 布局副的标题
     */
    private void layoutSubtitle() {
        // Stacks the subtitle under the title and centers both together, or centers the subtitle
        // alone when no title is visible; its end edge is then clipped by the trailing views
        // already placed.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutSubtitle();
            return;
        }
        int defaultIconMarginStart = 0;//RTL时副标题的结束位置
        int computeUsedWidth = 0;
        int widgetMinWidth = 0;
        int arrowMaxEnd = 0;
        int summaryMaxEnd = 0;
        int switchMaxEnd = 0;
        int titleTopMargin = 0;//标题的起始位置
        int subTitleTopMargin = 0;//副标题的起始位置
        int subLeft = 0;
        int levelLeft = 0;
        int levelRight = 0;
        int subTitleHeight = 0;
        // The view nearest the title's start, which is the icon when one is visible, decides where
        // a title-less subtitle begins.
        View leftIconView = getTitleStartToEnd();
        // 兼容RTL
        if (isLayoutRtl()) {
            //应用右侧MarinEnd
            computeUsedWidth = getPaddingEnd() + mMarginEnd;
            //此处判断Title是否出现
            if (isViewVisible(mTitleView)) {
                // The title is laid out again at the new top so the title and subtitle pair is
                // centered as one block; subLeft becomes the subtitle's top.
                defaultIconMarginStart = mTitleView.getRight();//titleRight
                int titleHeight = mTitleView.getMeasuredHeight();//titleHeight
                subTitleHeight = mSubtitleView.getMeasuredHeight(); //SubtitleHeight
                titleTopMargin = (getMeasuredHeight() - titleHeight - subTitleHeight - mCardMarginStart - mCardMarginEnd) / 2 + mCardMarginStart;
                mTitleView.layout(mTitleView.getLeft(), titleTopMargin, defaultIconMarginStart, titleTopMargin + mTitleView.getMeasuredHeight());
                subLeft = mTitleView.getBottom();
            } else {
                // With no title in RTL, the subtitle's right edge is the icon's left minus
                // mIconTitleMargin, or the width minus the padding and mMarginStart.
                defaultIconMarginStart = getWidth() - getPaddingStart();
                //计算左侧图标(或者导航icon)出现时的起始位置
                if (isViewVisible(leftIconView)) {
                    defaultIconMarginStart = leftIconView.getLeft();
                    defaultIconMarginStart -= mIconTitleMargin;
                } else {
                    defaultIconMarginStart -= mMarginStart;
                }
                subTitleHeight = mSubtitleView.getMeasuredHeight();
                subTitleTopMargin = (getMeasuredHeight() - subTitleHeight - mCardMarginStart - mCardMarginEnd) / 2 + mCardMarginStart;
                subLeft = subTitleTopMargin;
            }
            // levelRight is the subtitle's left edge in RTL; each check below only moves it right,
            // so the largest limit wins.
            levelRight = defaultIconMarginStart - mSubtitleView.getMeasuredWidth();
            if (isViewVisible(mArrowView)) {
                arrowMaxEnd = mArrowView.getRight() + mMiddleMargin;
                if (levelRight < arrowMaxEnd) {
                    levelRight = arrowMaxEnd;
                }
            }

            //Widget存在时，副标题不覆盖Widget
            if (!mIsDomesticStyle16 && isViewVisible(mCustomWidgetView)) {
                widgetMinWidth = mCustomWidgetView.getRight() + mMiddleMargin;
                if (levelRight < widgetMinWidth) {
                    levelRight = widgetMinWidth;
                }
            }
            if (isViewVisible(mSummaryView)) {
                summaryMaxEnd = mSummaryView.getRight() + mMiddleMargin;
                if (levelRight < summaryMaxEnd) {
                    levelRight = summaryMaxEnd;
                }
            }
            //此处考虑开关组件的宽度
            if (isViewVisible(mSwitchView)) {
                switchMaxEnd = mSwitchView.getRight() + mMiddleMargin;
                if (levelRight < switchMaxEnd) {
                    levelRight = switchMaxEnd;
                }
            }
            if (levelRight < computeUsedWidth) {
                levelRight = computeUsedWidth;
            }
            mSubtitleView.layout(levelRight, subLeft, defaultIconMarginStart, subLeft + mSubtitleView.getMeasuredHeight());

        } else {
            //应用右侧MarinEnd
            computeUsedWidth = getPaddingEnd() + mMarginEnd;
            //此处判断Title是否出现
            if (isViewVisible(mTitleView)) {
                // In LTR the subtitle shares the title's left edge, and its top is the title's new
                // bottom.
                levelLeft = mTitleView.getLeft();//titleLeft
                int titleHeight = mTitleView.getMeasuredHeight();//titleHeight
                subTitleHeight = mSubtitleView.getMeasuredHeight(); //SubtitleHeight
                titleTopMargin = (getMeasuredHeight() - titleHeight - subTitleHeight - mCardMarginStart - mCardMarginEnd) / 2 + mCardMarginStart;
                mTitleView.layout(levelLeft, titleTopMargin, mTitleView.getRight(), titleTopMargin + mTitleView.getMeasuredHeight());
                subLeft = mTitleView.getBottom();
            } else {
                //计算左侧图标(或者导航icon)出现时的起始位置
                defaultIconMarginStart = getPaddingStart();
                if (isViewVisible(leftIconView)) {
                    levelLeft = leftIconView.getRight();
                    levelLeft += mIconTitleMargin;
                } else {
                    levelLeft = defaultIconMarginStart + mMarginStart;
                }
                subTitleHeight = mSubtitleView.getMeasuredHeight();
                subTitleTopMargin = (getMeasuredHeight() - subTitleHeight - mCardMarginStart - mCardMarginEnd) / 2 + mCardMarginStart;
                subLeft = subTitleTopMargin;
            }
            // levelRight starts at the full subtitle width and each trailing view can only shorten
            // it; the smallest limit wins.
            levelRight = levelLeft + mSubtitleView.getMeasuredWidth();
            if (isViewVisible(mArrowView)) {
                arrowMaxEnd = mArrowView.getLeft() - mMiddleMargin;
                if (levelRight > arrowMaxEnd) {
                    levelRight = arrowMaxEnd;
                }
            }
            //Widget存在时，副标题不覆盖Widget
            if (!mIsDomesticStyle16 && isViewVisible(mCustomWidgetView)) {
                widgetMinWidth = mCustomWidgetView.getLeft() - mMiddleMargin;
                if (levelRight > widgetMinWidth) {
                    levelRight = widgetMinWidth;
                }
            }
            if (isViewVisible(mSummaryView)) {
                summaryMaxEnd = mSummaryView.getLeft() - mMiddleMargin;
                if (levelRight > summaryMaxEnd) {
                    levelRight = summaryMaxEnd;
                }
            }
            if (isViewVisible(mSwitchView)) {
                switchMaxEnd = mSwitchView.getLeft() - mMiddleMargin;
                if (levelRight > switchMaxEnd) {
                    levelRight = switchMaxEnd;
                }
            }
            if (levelRight > getWidth() - computeUsedWidth) {
                levelRight = getWidth() - computeUsedWidth;
            }
            mSubtitleView.layout(levelLeft, subLeft, levelRight, subLeft + mSubtitleView.getMeasuredHeight());
        }
    }

    /**
     * Places the summary before the first visible trailing view, checked in the order arrow,
     * custom widget, switch, with mSummaryMarginEnd between them; with none visible it sits
     * mMarginEnd from the padded edge.
     */
    private void layoutSummary() {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutSummary();
            return;
        }
        //兼容Rtl语言环境
        if (isLayoutRtl()) {
            int start = getPaddingEnd();
            int defaultMarginEnd = 0;
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                start = mArrowView.getRight();
                defaultMarginEnd = mSummaryMarginEnd;
            } else if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != View.GONE) {
                start = mCustomWidgetView.getRight();
                defaultMarginEnd = mSummaryMarginEnd;
            } else if (mSwitchView != null && mSwitchView.getVisibility() != View.GONE) {
                start = mSwitchView.getRight();
                defaultMarginEnd = mSummaryMarginEnd;
            } else {
                defaultMarginEnd = mMarginEnd;
            }
            start += defaultMarginEnd;
            layoutChildVertically(mSummaryView, start, start + mSummaryView.getMeasuredWidth(), getMeasuredHeight(), 0);
        } else {
            int end = getWidth() - getPaddingEnd();
            int defaultMarginEnd = 0;
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                end = mArrowView.getLeft();
                defaultMarginEnd = mSummaryMarginEnd;
            } else if (mCustomWidgetView != null && mCustomWidgetView.getVisibility() != View.GONE) {
                end = mCustomWidgetView.getLeft();
                defaultMarginEnd = mSummaryMarginEnd;
            } else if (mSwitchView != null && mSwitchView.getVisibility() != View.GONE) {
                end = mSwitchView.getLeft();
                defaultMarginEnd = mSummaryMarginEnd;
            } else {
                defaultMarginEnd = mMarginEnd;
            }
            end -= defaultMarginEnd;
            layoutChildVertically(mSummaryView, end - mSummaryView.getMeasuredWidth(), end, getMeasuredHeight(), 0);
        }
    }

    /**
     * Places the switch at the end edge, inset by the padding and mSwitchEndMargin.
     */
    private void layoutSwitch() {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutSwitch();
            return;
        }
        //兼容Rtl语言环境
        if (isLayoutRtl()) {
            int start = getPaddingEnd() + mSwitchEndMargin;
            layoutChildVertically(mSwitchView, start, start + mSwitchView.getMeasuredWidth(), getMeasuredHeight(), 0);
        } else {
            int end = getWidth() - getPaddingEnd() - mSwitchEndMargin;
            layoutChildVertically(mSwitchView, end - mSwitchView.getMeasuredWidth(), end, getMeasuredHeight(), 0);
        }
    }

    /**
     * Places the title mIconTitleMargin after the leading icon, or mMarginStart after the padding,
     * and centers it alone; layoutSubtitle and layoutDescriptiveTitle move it again when they run.
     */
    private void layoutTitle() {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.layoutTitle();
            return;
        }
        View leftIconView = getTitleStartToEnd();
        //兼容Rtl语言环境
        if (isLayoutRtl()) {
            int end = getWidth() - getPaddingStart();
            if (leftIconView != null) {
                end = leftIconView.getLeft();
                end -= mIconTitleMargin;
            } else {
                end -= mMarginStart;
            }
            layoutChildVertically(mTitleView, end - mTitleView.getMeasuredWidth(), end, getMeasuredHeight(), 0);
        } else {
            int start = getPaddingStart();
            if (leftIconView != null) {
                start = leftIconView.getRight();
                start += mIconTitleMargin;
            } else {
                start += mMarginStart;
            }
            layoutChildVertically(mTitleView, start, start + mTitleView.getMeasuredWidth(), getMeasuredHeight(), 0);
        }
    }

    /**
     * 对各子view进行测量
     */
    private void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures each visible child with the row's own specs; text views are measured again with
        // capped widths in adjustTextMaxWidths.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.measureChildren(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (isViewVisible(mSummaryView)) {
            measureChildView(mSummaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (VViewUtils.isVisibility(mArrowView)) {
            measureChildView(mArrowView, widthMeasureSpec, heightMeasureSpec);
        }
        if (VViewUtils.isVisibility(mSwitchView)) {
            measureChildView(mSwitchView, widthMeasureSpec, heightMeasureSpec);
        }
        if (VViewUtils.isVisibility(mCustomWidgetView)) {
            measureChildView(mCustomWidgetView, widthMeasureSpec, heightMeasureSpec);
        }
        if (VViewUtils.isVisibility(mNaviIconView)) {
            measureChildView(mNaviIconView, widthMeasureSpec, heightMeasureSpec);
        }
        if (VViewUtils.isVisibility(mIconView)) {
            measureChildView(mIconView, widthMeasureSpec, heightMeasureSpec);
        }

        if (VViewUtils.isVisibility(mBadgeView)) {
            measureChildView(mBadgeView, widthMeasureSpec, heightMeasureSpec);
        }

        if (VViewUtils.isVisibility(mTitleView)) {
            measureChildView(mTitleView, widthMeasureSpec, heightMeasureSpec);
        }

        if (VViewUtils.isVisibility(mSubtitleView)) {
            measureChildView(mSubtitleView, widthMeasureSpec, heightMeasureSpec);
        }

        if (VViewUtils.isVisibility(mDescriptiveTitleView)) {
            measureChildView(mDescriptiveTitleView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 获取标题起始侧显示的icon或icon_navi
     */
    private View getTitleStartToEnd() {
        // The icon wins when both icons are visible because layoutIcon places it after the
        // navigation icon, so it is the one next to the title; null means no leading icon.
        View ret = null;
        if (isViewVisible(mIconView) && isViewVisible(mNaviIconView)) {
            ret = mIconView;
        } else if (isViewVisible(mIconView)) {
            ret = mIconView;
        } else if (isViewVisible(mNaviIconView)) {
            ret = mNaviIconView;
        }

        return ret;
    }

    /**
     * 更新卡片样式的圆角
     */
    private void updateCardRadius() {
        // Recomputes the card corner radius when the row follows the system fillet, and reapplies
        // it only if the radius changed.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.updateCardRadius();
            return;
        }
        if (mFollowSystemFillet) {
            int newRadius;
            // Domestic ROM 15 or later, and overseas builds newer than 6.0, take the radius from
            // the theme utilities; older ones map the system fillet level to 4, 17 or 24 dp for
            // levels 0, 2 and 3, and 12 dp for any other level.
            if ((!VReflectionUtils.isOverSeas() && VRomVersionUtils.getMergedRomVersion(mContext) >= 15.0f) || VRomVersionUtils.isGreaterThanVos6_0(mContext)) {
                newRadius = VThemeIconUtils.getFilletByStyle(mContext, 100, mFollowSystemFillet);
            } else {
                int vigourFillet = VThemeIconUtils.getSystemFilletLevel();
                switch (vigourFillet) {
                    case 0:
                        newRadius = VPixelUtils.dp2Px(mContext, 4);
                        break;
                    case 2:
                        newRadius = VPixelUtils.dp2Px(mContext, 17);
                        break;
                    case 3:
                        newRadius = VPixelUtils.dp2Px(mContext, 24);
                        break;
                    default:
                        newRadius = VPixelUtils.dp2Px(mContext, 12);
                        break;
                }
            }
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vlistitem_6.1.0.8", "newRadius:" + newRadius + " mCurrentRadius:" + mCornerRadius + " mCardStyle:" + mCardStyle);
            }
            if (newRadius != mCornerRadius) {
                mCornerRadius = newRadius;
                // Corners are reapplied only for card rows whose last radius still equals the
                // initial cornerRadius; style 1 passes true for all four flags, style 2 for the
                // first two and style 3 for the last two.
                if (mCardStyle != 0 && mLastCornerRadius == cornerRadius) {
                    setCornerRadiusAndRound(mCornerRadius, mCardStyle == 2 || mCardStyle == 1, mCardStyle == 2 || mCardStyle == 1, mCardStyle == 3 || mCardStyle == 1, mCardStyle == 3 || mCardStyle == 1);
                }
            }
        }
    }

    /**
     * 更新标题与副标题之间的间距
     */
    @Override
    protected void updateTitleLayout() {
        // Called from setSubtitle: while both the title and subtitle are visible, font padding is
        // swapped for a fixed bottom gap, and any other case restores the plain title.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.updateTitleLayout();
            return;
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("vlistitem_6.1.0.8", "updateTitlePosition " + mTitleView.getText() + ",mSubtitleView=" + mSubtitleView);
        }
        if (mTitleView != null && mSubtitleView != null) {
            boolean allShow = mTitleView.getVisibility() == View.VISIBLE && mSubtitleView.getVisibility() == View.VISIBLE;
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vlistitem_6.1.0.8", "updateTitlePosition " + mTitleView.getText() + " allShow");
            }
            if (allShow) {
                mTitleView.setIncludeFontPadding(false);
                mTitleView.setPadding(0, 0, 0, titleSubtitlePadding);
            } else {
                mTitleView.setIncludeFontPadding(true);
                mTitleView.setPadding(0, 0, 0, 0);
            }
        } else if (mTitleView != null) {
            mTitleView.setIncludeFontPadding(true);
            mTitleView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 初始化描述性标题
     */
    protected void initDescriptiveTitleView() {
        // Builds the descriptive title once, hidden; it has no legacy check because
        // setDescriptiveTitle only calls it on the domestic 16 style.
        if (mDescriptiveTitleView == null) {
            mDescriptiveTitleView = new ClickableSpanTextView(mContext);
            mDescriptiveTitleView.setId(R.id.descriptiveTitle);
            mDescriptiveTitleView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabledState(mDescriptiveTitleView, false);
            }
            // Overseas phones get 15sp; every other case gets 12sp.
            if (VReflectionUtils.isOverSeas() && !sIsPad) {
                mDescriptiveTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                mDescriptiveTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            mDescriptiveTitleColorResId = R.color.torviria_vlistitem_subtitle_color_rom13_0;
            mDescriptiveTitleColorResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, mDescriptiveTitleColorResId, mGlobalTheme, "vigour_preference_summary_ex_text_color", "color", "vivo");
            mDescriptiveTitleView.setTextColor(VResUtils.getColor(mContext, mDescriptiveTitleColorResId));
            VTextUtils.adjustLineSpace(mContext, mDescriptiveTitleView, 4.5f);
            if (VReflectionUtils.isOverSeas()) {
                VTextWeightUtils.setTextWeightCustom(mDescriptiveTitleView, 500);
            } else {
                VTextWeightUtils.setTextWeight60(mDescriptiveTitleView);
            }
            mDescriptiveTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mDescriptiveTitleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mDescriptiveTitleView, lp);
        }
    }

    @Override
    public void setItemSelectorColor(int pressedColor, int normalColor) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setItemSelectorColor(pressedColor, normalColor);
            return;
        }
        // Passes the current selectable flag on, so this overload never changes whether the card
        // can be selected.
        setItemSelectorColor(pressedColor,normalColor,selectable);
    }

    @Override
    public void setItemSelectorColor(int pressedColor, int normalColor,boolean cardSelectable) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setItemSelectorColor(pressedColor, normalColor,cardSelectable);
            return;
        }
        // The two values are treated as color resource ids and resolved here;
        // onConfigurationChanged resolves them again later.
        mPressedColor = pressedColor;
        mNormalColor = normalColor;
        int ncolor1 = VResUtils.getColor(mContext, mPressedColor);
        int ncolor2 = VResUtils.getColor(mContext, mNormalColor);
        // The first call makes the row clickable and builds the drawable with the current card
        // style; later calls keep the drawable and only update its card style.
        if (mDrawable == null) {
            setClickable(true);
            mDrawable = new ListSelectorDrawable(mContext, mCardStyle,cardSelectable);
        }else{
            mDrawable.setCardStyle(mCardStyle);
        }
        // Custom colors are skipped under a global theme or when both resolve to 0, so the
        // drawable keeps its own defaults.
        if (!mGlobalTheme && (ncolor1 != 0 || ncolor2 != 0)) {
            mDrawable.setPressedColor(ColorStateList.valueOf(ncolor1));
            mDrawable.setNormalColor(ColorStateList.valueOf(ncolor2));
        }
        mDrawable.setSelectable(cardSelectable);
        setBackground(mDrawable);
        mDrawable.setAnimateEnabled(false);
    }

    /**
     * 设置icon资源以及大小，如果根据主题色着色两个颜色的话指定normalColor
     */
    public void setIconSizeWithAutoSize(int iconSize, int normalColor) {
        // Converts the dp size to pixels and hands normalColor to the auto-size helper; the legacy
        // delegate only takes the size.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setIconSize(iconSize);
            return;
        }
        createIconView();
        iconSize = VPixelUtils.dp2Px(mContext, iconSize);
        VViewUtils.viewAutoSize(mIconView, iconSize, iconSize, normalColor);
        VViewUtils.setScaleType(mIconView, ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Navigation icon version of the same size and color handling.
     */
    public void setNaviIconSizeWithAutoSize(int iconSize, int normalColor) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setNaviIconSize(iconSize);
            return;
        }
        createNaviIconView();
        iconSize = VPixelUtils.dp2Px(mContext, iconSize);
        VViewUtils.viewAutoSize(mNaviIconView, iconSize, iconSize, normalColor);
        VViewUtils.setScaleType(mNaviIconView, ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * 获取默认的箭头ImageView
     */
    @Override
    public ImageView getArrowView() {
        if (!isNewStyleSupported(mContext)) {
            return mStyleDelegate.getArrowView();
        }
        return super.getArrowView();
    }

    /**
     * 获取自定义的组件View
     */
    @Override
    public View getCustomWidget() {
        if (!isNewStyleSupported(mContext)) {
            return mStyleDelegate.getCustomWidget();
        }
        return super.getCustomWidget();
    }

    @Override
    public TextView getSubtitleView() {
        if (!isNewStyleSupported(mContext)) {
            return mStyleDelegate.getSubtitleView();
        }
        return super.getSubtitleView();
    }

    @Override
    public TextView getSummaryView() {
        if (!isNewStyleSupported(mContext)) {
            return mStyleDelegate.getSummaryView();
        }
        return super.getSummaryView();
    }

    @Override
    public View getSwitchView() {
        if (!isNewStyleSupported(mContext)) {
            return mStyleDelegate.getSwitchView();
        }
        return mSwitchView;
    }

    @Override
    public TextView getTitleView() {
        if (!isNewStyleSupported(mContext)) {
            return mStyleDelegate.getTitleView();
        }
        return mTitleView;
    }

    /**
     * 获取组件最大占用宽度
     */
    public float getWidgetMaxWidth() {
        // Half the row minus the middle margin, minus the end margin: width 1080, middle 40, end
        // 48 gives 520 - 48 = 472.
        return (getMeasuredWidth() - this.mMiddleMargin) * 0.5f - mMarginEnd;
    }

    /**
     * 默认使用白色高亮
     *
     * @param color 按下反馈颜色
     */
    public void setSelectorColor(int color) {
        // Applies the selector only while selectable is true; white uses the drawable's default
        // colors, and any other color sets the pressed color.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setSelectorColor(color);
            return;
        }
        if (selectable) {
            setClickable(true);
            if (mDrawable == null) {
                if (color == Color.WHITE) {
                    mDrawable = new ListSelectorDrawable(mContext);
                } else {
                    mDrawable = new ListSelectorDrawable(mContext, color);
                }
            } else {
                // On an existing drawable the pressed color changes only outside a global theme
                // and only for a non-white color.
                if (!mGlobalTheme && color != Color.WHITE) {
                    mDrawable.setPressedColor(ColorStateList.valueOf(color));
                }
            }
            // The normal color is reset on every call, before the drawable is installed as the
            // background with animation off.
            mDrawable.setNormalColor(ColorStateList.valueOf(VResUtils.getColor(mContext, Color.WHITE)));
            mDrawable.setAnimateEnabled(false);
            setBackground(mDrawable);
        } else {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vlistitem_6.1.0.8", "showListItemSelector, but mIsSelectable is false");
            }
            setBackground(null);
        }
    }

    @Override
    public void resetItemSelector() {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.resetItemSelector();
            return;
        }
        // Rebuilds the selector with white values and the current selectable flag; setSelectable
        // calls this after the flag changes.
        setItemSelectorColor(Color.WHITE, Color.WHITE);
    }

    @Override
    public void showItemSelector() {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.showItemSelector();
            return;
        }
        // Installs the default selector or clears the background, depending on selectable.
        if (selectable) {
            setSelectorColor(Color.WHITE);
        } else {
            setBackground(null);
        }
    }

    /**
     * 创建角标View
     */
    @Override
    protected void createBadgeView() {
        // Builds the badge once as a tinted oval drawable; if the resource is not a
        // GradientDrawable or tinting throws, the same resource is used untinted.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.createBadgeView();
            return;
        }
        if (mBadgeView == null) {
            mBadgeView = new ImageView(mContext);
            mBadgeView.setId(R.id.badge);
            mBadgeView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabledState(mBadgeView, false);
            }
            try {
                GradientDrawable gradientDrawable;
                if (mIsDomesticStyle16) {
                    gradientDrawable = (GradientDrawable) VResUtils.getDrawable(mContext, R.drawable.torviria_vlistitem_badge_background);
                    gradientDrawable.setColor(VResUtils.getColor(mContext, VReflectionUtils.isOverSeas() ? R.color.torviria_vlistitem_badge_color_vos7_0 : R.color.torviria_vlistitem_badge_color_rom16_0));
                } else {
                    gradientDrawable = (GradientDrawable) VResUtils.getDrawable(mContext, R.drawable.torviria_vlistitem_badge_background_rom13_0);
                    gradientDrawable.setColor(VResUtils.getColor(mContext, R.color.torviria_vlistitem_badge_color_rom13_0));

                }
                mBadgeView.setImageDrawable(gradientDrawable);
            } catch (Exception e) {
                VLogUtils.e("vlistitem_6.1.0.8", "addBadgeView error:", e);
                if (mIsDomesticStyle16) {
                    mBadgeView.setImageDrawable(VResUtils.getDrawable(mContext, R.drawable.torviria_vlistitem_badge_background));
                } else {
                    mBadgeView.setImageDrawable(VResUtils.getDrawable(mContext, R.drawable.torviria_vlistitem_badge_background_rom13_0));
                }
            }

            // The square mBadgeSize params are what layoutBadge reads for the badge's bounds.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mBadgeSize, mBadgeSize);
            addView(mBadgeView, lp);
        }
    }

    /**
     * 创建图标View
     */
    @Override
    protected void createIconView() {
        // Builds the icon view once, hidden, with the platform icon id; setIcon and the size
        // setters call this first.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.createIconView();
            return;
        }
        if (mIconView == null) {
            mIconView = new ImageView(mContext);
            mIconView.setId(android.R.id.icon);
            mIconView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabledState(mIconView, isEnabled());
            }
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mIconView, lp);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The base class runs before the legacy check, so both paths get its handling.
        super.onConfigurationChanged(newConfig);
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.onConfigurationChanged(newConfig);
            return;
        }
        // Colors are refreshed only when a refresh is pending, and the flag is cleared first so
        // each pending refresh runs once; mSkipColorUpdate blocks the whole refresh.
        if (mNeedColorRefresh) {
            mNeedColorRefresh = false;
            if (!mSkipColorUpdate) {
                if (mDrawable != null) {
                    int ncolor1 = VResUtils.getColor(mContext, mPressedColor);
                    int ncolor2 = VResUtils.getColor(mContext, mNormalColor);
                    // Stored colors win when either one resolves to non-zero; otherwise domestic
                    // 15 card rows fall back to the shared pressed and normal color resources.
                    if (!mGlobalTheme && (ncolor1 != 0 || ncolor2 != 0)) {
                        mDrawable.setPressedColor(ColorStateList.valueOf(ncolor1));
                        mDrawable.setNormalColor(ColorStateList.valueOf(ncolor2));
                    } else if (!mGlobalTheme && VListBase.isDomesticStyle15(mContext) && mCardStyle != 0) {
                        mDrawable.setPressedColor(ColorStateList.valueOf(VResUtils.getColor(mContext, SwitchButtonHelper.getPressedColorResId())));
                        mDrawable.setNormalColor(ColorStateList.valueOf(VResUtils.getColor(mContext, SwitchButtonHelper.getNormalColorResId())));
                    }
                    mDrawable.updateColors(mContext);
                    setBackground(mDrawable);
                }
                if (mShowDivider) {
                    mDividerPaint.setColor(VResUtils.getColor(mContext, mDividerColorResId));
                }
            }
        }
        // Line spacing is reapplied to each existing text view only when the new language is
        // non-empty and differs from the cached one.
        String newLanguage = newConfig.locale.getLanguage();

        if (VStringUtils.isNotEmpty(newLanguage)) {
            if (!newLanguage.equals(currentLanguage)) {
                currentLanguage = newLanguage;
                if (mTitleView != null) {
                    VTextUtils.adjustLineSpace(mContext, mTitleView, 4.5f);
                }
                if (null != mSubtitleView) {
                    VTextUtils.adjustLineSpace(mContext, mSubtitleView, 4.5f);
                }
                if (mDescriptiveTitleView != null) {
                    VTextUtils.adjustLineSpace(mContext, mDescriptiveTitleView, 4.5f);
                }
                if (null != mSummaryView) {
                    VTextUtils.adjustLineSpace(mContext, mSummaryView, 4.5f);
                }
            }
        }
    }

    /**
     * layout子view
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Order matters: leading icons first, trailing views next, summary after them because it
        // reads their edges, then title, subtitle and descriptive title (each reading the title),
        // and the badge last beside the title's final position.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.onLayout(changed, left, top, right, bottom);
            return;
        }
        if (isViewVisible(mNaviIconView)) {
            layoutNaviIcon();
        }
        if (isViewVisible(mIconView)) {
            layoutIcon();
        }
        if (isViewVisible(mArrowView)) {
            //先重置为继承方向，再设置为当前布局方向
            boolean isLayoutRtl = isLayoutRtl();
            mArrowView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
            mArrowView.setLayoutDirection(isLayoutRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            layoutArrow();
        }
        if (isViewVisible(mCustomWidgetView)) {
            layoutCustomWidget();
        }
        if (isViewVisible(mSwitchView)) {
            layoutSwitch();
        }
        if (isViewVisible(mSummaryView)) {
            layoutSummary();
        }
        if (isViewVisible(mTitleView)) {
            layoutTitle();
        }
        if (isViewVisible(mSubtitleView)) {
            layoutSubtitle();
        }
        if (isViewVisible(mDescriptiveTitleView)) {
            layoutDescriptiveTitle();
        }
        if (isViewVisible(mBadgeView)) {
            layoutBadge();
        }
        layoutDivider();
    }

    /**
     * 测量自身大小
     */
    @Override
    protected void onMeasure(int rawWidthMeasure, int rawHeightMeasure) {
        // The base measure runs first; the legacy delegate returns a height, and 0 means the
        // default height is used.
        super.onMeasure(rawWidthMeasure, rawHeightMeasure);
        if (!isNewStyleSupported(mContext)) {
            int height = mStyleDelegate.onMeasure(rawWidthMeasure, rawHeightMeasure);
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), rawWidthMeasure), height == 0 ? getDefaultSize(getSuggestedMinimumHeight(), ViewGroup.LayoutParams.WRAP_CONTENT) : height);
            return;
        }
        // Children are measured before any width is read, so cached widths and measured heights
        // are valid for the rest of the pass.
        measureChildren(rawWidthMeasure, rawHeightMeasure);
        int finalHeight = 0; //最终测量的高度

        int badgesWidth = 0; //角标宽度
        int titleWith = 0; //标题的宽度（不含角标）
        int mTitleContentWidth = 0; //标题及角标的宽度
        int mSubtitleContentWidth = 0; //副标题的宽度
        int mDescriptiveTitleContentWidth = 0; //描述性标题的宽度
        int mSummaryContentWidth = 0; //描述文本的宽度
        int paddingSumWidth = minPaddingPx; //间距
        int availWidth; //可用宽度

        // Badge width counts its margin too, and is added to the title's content width.
        if (mBadgeView != null && mBadgeView.getVisibility() == View.VISIBLE) {
            badgesWidth = mBadgeView.getMeasuredWidth() + mBadgeMargin;
        }
        if (mTitleView != null && mTitleView.getVisibility() == View.VISIBLE) {
            // Example: a title of 300 px with a 16 px badge and an 8 px margin gives
            // mTitleContentWidth 324, while titleWith stays 300 for the wrap test in
            // adjustMinimumHeight.
            if (mTitleWidthChanged) {
                mTitleTextWidth = (int) getTextWidthWithDrawables(mTitleView);
                mTitleWidthChanged = false;
            }
            mTitleContentWidth = mTitleTextWidth;
            titleWith = mTitleContentWidth;
            mTitleContentWidth += badgesWidth;
        }
        if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE) {
            if (mSubtitleWidthChanged) {
                mSubtitleTextWidth = (int) getTextWidthWithDrawables(mSubtitleView);
                mSubtitleWidthChanged = false;
            }
            mSubtitleContentWidth = mSubtitleTextWidth;
        }
        if (mDescriptiveTitleView != null && mDescriptiveTitleView.getVisibility() == View.VISIBLE) {
            if (mDescriptiveTitleWidthChanged) {
                mDescriptiveTitleTextWidth = (int) getTextWidthWithDrawables(mDescriptiveTitleView);
                mDescriptiveTitleWidthChanged = false;
            }
            mDescriptiveTitleContentWidth = mDescriptiveTitleTextWidth;
        }
        // The summary width gets the one-dp slack; with a density of 3 a 200 px summary counts as
        // 203.
        if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {
            if (mSummaryWidthChanged) {
                mSummaryTextWidth = (int) getTextWidthWithDrawables(mSummaryView);
                mSummaryWidthChanged = false;
            }
            mSummaryContentWidth = mSummaryTextWidth;
            mSummaryContentWidth += paddingSumWidth;
        }
        int summaryWidth = mSummaryContentWidth;
        // The left text width is the widest of title plus badge, subtitle and descriptive title,
        // plus the same slack.
        int textMaxWidth = Math.max(Math.max(mTitleContentWidth, mSubtitleContentWidth), mDescriptiveTitleContentWidth);
        textMaxWidth += paddingSumWidth;
        if (sDebugEnabled) {
            VLogUtils.d("vlistitem_6.1.0.8", "badgeWidth:" + badgesWidth + " titleAndBadgeWidth:" + mTitleContentWidth + " subtitleWidth:" + mSubtitleContentWidth + " descriptiveTitleWidth:" + mDescriptiveTitleContentWidth + " summaryWidth:" + summaryWidth + " leftTextWidth:" + textMaxWidth + ", descriptiveTitleWidth:" + mDescriptiveTitleContentWidth + " text:" + mTitleView.getText());
        }
        //默认可用的宽度
        availWidth = calcAvailableWidth();
        //调整文本最大宽度
        adjustTextMaxWidths(availWidth, textMaxWidth, summaryWidth, badgesWidth);
        //调整高度
        adjustMinimumHeight(availWidth, textMaxWidth, summaryWidth, titleWith);
        // With height adjustment disabled, a height different from fixedItemHeight replaces the
        // computed value with an EXACTLY spec built from fixedItemHeight.
        if (mDisableHeightAdjust) {
            int heightMeasure = getMeasuredHeight(); //获取原先的高度
            if (heightMeasure != fixedItemHeight) {
                finalHeight = MeasureSpec.makeMeasureSpec(fixedItemHeight, MeasureSpec.EXACTLY);
            }
            if (sDebugEnabled)
                VLogUtils.i("vlistitem_6.1.0.8", "getminHeight:" + getMinimumHeight() + " mDisableHeightAdjust:" + mDisableHeightAdjust + " fixItemHeight:" + fixedItemHeight + " currentHeight:" + heightMeasure + " title:" + mTitleView.getText());
        }
        // Otherwise the height comes from the suggested minimum height, which includes the minimum
        // set by adjustMinimumHeight; the width follows the parent's width spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), rawWidthMeasure), finalHeight == 0 ? getDefaultSize(getSuggestedMinimumHeight(), ViewGroup.LayoutParams.WRAP_CONTENT) : finalHeight);
        //测量分割线
        if (mThemeDividerView != null) {
            measureChildView(mThemeDividerView, rawWidthMeasure, rawHeightMeasure);
        }
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Each time the row becomes visible it recomputes the card radius, refreshes system
        // colors, and copies the selected state into the selector drawable.
        super.onVisibilityChanged(changedView, visibility);
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.onVisibilityChanged(changedView, visibility);
            return;
        }
        //当VISIBLE时
        if (visibility == VISIBLE) {
            //重新计算下圆角
            updateCardRadius();
            updateSystemColor();
            if (isSelected() && getBackground() != null && mDrawable != null && selectable) {
                mDrawable.setItemSelected(isSelected());
            }
        }
    }


    /**
     * 创建导航图标View
     */
    @Override
    protected void createNaviIconView() {
        // Builds the navigation icon view once, hidden; setNaviIcon and the size setters call this
        // first.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.createNaviIconView();
            return;
        }
        if (mNaviIconView == null) {
            mNaviIconView = new ImageView(mContext);
            mNaviIconView.setId(R.id.navi_icon);
            mNaviIconView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabledState(mNaviIconView, false);
            }
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mNaviIconView, lp);
        }
    }

    /**
     * 创建副标题View
     */
    @Override
    protected void createSubtitleView() {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.createSubtitleView();
            return;
        }
        // Builds the subtitle once, hidden; text size is 13sp on overseas pads, 14sp on overseas
        // phones and 11sp on domestic builds.
        if (mSubtitleView == null) {
            mSubtitleView = new ClickableSpanTextView(mContext);
            mSubtitleView.setId(R.id.subtitle);
            mSubtitleView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabledState(mSubtitleView, false);
            }
            if (VReflectionUtils.isOverSeas()) {
                mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sIsPad ? 13 : 14);
            } else {
                mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }
            if (mIsDomesticStyle16) {
                mSubtitleColorResId = VReflectionUtils.isOverSeas() ? R.color.torviria_vlistitem_subtitle_color_vos7_0 : R.color.torviria_vlistitem_subtitle_color_rom16_0;
            } else {
                mSubtitleColorResId = R.color.torviria_vlistitem_subtitle_color_rom13_0;
            }
            mSubtitleColorResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, mSubtitleColorResId, mGlobalTheme, "vigour_preference_summary_ex_text_color", "color", "vivo");
            mSubtitleView.setTextColor(VResUtils.getColor(mContext, mSubtitleColorResId));
            VTextUtils.adjustLineSpace(mContext, mSubtitleView, 4.5f);
            if (VReflectionUtils.isOverSeas()) {
                VTextWeightUtils.setTextWeightCustom(mSubtitleView, 400);
            } else {
                VTextWeightUtils.setTextWeight55(mSubtitleView);
            }
            mSubtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mSubtitleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mSubtitleView, lp);
        }
    }

    /**
     * 创建描述文本View
     */
    @Override
    protected void createSummaryView() {
        // Builds the summary once, hidden, with the platform summary id when native ids are on; it
        // is end-aligned so short text sits against the trailing views.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.createSummaryView();
            return;
        }
        if (mSummaryView == null) {
            mSummaryView = new ClickableSpanTextView(mContext);
            mSummaryView.setId(mUseNativeId ? android.R.id.summary : R.id.summary);
            mSummaryView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setViewEnabledState(mSummaryView, false);
            }
            // Summary text size rules: domestic 16 style uses 14sp on overseas phones and 13sp
            // otherwise; other styles use 14sp overseas, 12sp on pads and 13sp on phones.
            if (mIsDomesticStyle16) {
                if (VReflectionUtils.isOverSeas() && !sIsPad) {
                    mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }
            } else {
                if (VReflectionUtils.isOverSeas()) {
                    mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sIsPad ? 12 : 13);
                }
            }

            if (mIsDomesticStyle16) {
                mSummaryColorResId = VReflectionUtils.isOverSeas() ? R.color.torviria_vlistitem_summary_color_vos7_0 : R.color.torviria_vlistitem_summary_color_rom16_0;
            } else {
                mSummaryColorResId = sIsPad ? R.color.torviria_vlistitem_summary_color_pad_rom13_0 : R.color.torviria_vlistitem_summary_color_rom13_0;
            }
            mSummaryColorResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, mSummaryColorResId, mGlobalTheme, "preference_summary_text_color", "color", "vivo");
            mSummaryView.setTextColor(VResUtils.getColor(mContext, mSummaryColorResId));
            VTextUtils.adjustLineSpace(mContext, mSummaryView, 4.5f);
            if (VReflectionUtils.isOverSeas()) {
                VTextWeightUtils.setTextWeightCustom(mSummaryView, 400);
            } else {
                VTextWeightUtils.setTextWeight55(mSummaryView);
            }
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mSummaryView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mSummaryView, lp);
        }
    }

    /**
     * 设置是否显示角标
     */
    @Override
    public void setBadgeVisible(boolean visible) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setBadgeVisible(visible);
            return;
        }
        // The badge view is only created to show it; hiding when none exists does nothing.
        if (visible) {
            createBadgeView();
        }
        if (mBadgeView != null) {
            mBadgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 自定义左侧图标
     */
    @Override
    public void setCustomIconView(ImageView iconView) {
        // The default icon is created first so there is always one to remove; the replacement
        // keeps its own id, or gets the platform icon id when it has none, and is made visible.
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setCustomIconView(iconView);
            return;
        }
        createIconView();
        if (mIconView != null) {
            removeView(mIconView);
            this.mIconView = iconView;
            mIconView.setId(this.mIconView.getId() == View.NO_ID ? android.R.id.icon : this.mIconView.getId());
            mIconView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            // The replacement is added as a child here, so it must not already have a parent, or
            // addView throws.
            addView(mIconView, lp);
        }
    }

    /**
     * 自定义导航图标
     */
    @Override
    public void setCustomNaviIconView(ImageView naviIconView) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setCustomNaviIconView(naviIconView);
            return;
        }
        // Same swap for the navigation icon; a replacement without an id gets the default
        // navigation icon id.
        createNaviIconView();
        if (mNaviIconView != null) {
            removeView(mNaviIconView);
            this.mNaviIconView = naviIconView;
            this.mNaviIconView.setId(this.mNaviIconView.getId() == View.NO_ID ? R.id.navi_icon : mNaviIconView.getId());//以外部设置的Id为为主
            mNaviIconView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(mNaviIconView, lp);
        }
    }

    @Override
    public void setDescriptiveTitle(CharSequence descriptiveTitle) {
        // Only the domestic 16 style supports a descriptive title, and only while the title and
        // subtitle are both visible; in every other case the call is ignored.
        if (!mIsDomesticStyle16) {
            return;
        }
        if (mTitleView != null && mTitleView.getVisibility() == View.VISIBLE) {
            if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(descriptiveTitle)) {
                    initDescriptiveTitleView();
                }
                if (mDescriptiveTitleView != null) {
                    // Empty text hides the existing view, and the width flag makes the next
                    // measure pass read the new text.
                    mDescriptiveTitleView.setVisibility(TextUtils.isEmpty(descriptiveTitle) ? View.GONE : View.VISIBLE);
                    mDescriptiveTitleView.setText(descriptiveTitle);
                    mDescriptiveTitleWidthChanged = true;
                }
            }
        }
    }

    /**
     * 设置是否跟随系统圆角
     *
     * @param follow 是否跟随系统圆角
     */
    @Override
    public void setFollowFillet(boolean follow) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setFollowFillet(follow);
            return;
        }
        // The radius is recomputed only when the follow setting actually changes.
        if (mFollowSystemFillet != follow) {
            mFollowSystemFillet = follow;
            updateCardRadius();
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setIcon(icon);
            return;
        }
        // A null drawable hides the icon; any other drawable shows it.
        createIconView();
        VViewUtils.setVisibility(mIconView, icon == null ? View.GONE : View.VISIBLE);
        VViewUtils.setImageDrawable(mIconView, icon);
    }

    @Override
    public void setIconSize(int iconSize) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setIconSize(iconSize);
            return;
        }
        // The size is in dp and converted to pixels before being set on both width and height.
        createIconView();
        iconSize = VPixelUtils.dp2Px(mContext, iconSize);
        VViewUtils.setWidthHeight(mIconView, iconSize, iconSize);
        VViewUtils.setScaleType(mIconView, ImageView.ScaleType.FIT_CENTER);
    }


    /**
     * 设置是否启用原生的id
     * 启用：android:id = “@android:id/title”和“@android:id/summary”
     * 不启用：android:id = “@id/title”和“@id/summary”
     */
    public void setNativeId(boolean nativeId) {
        // Title and summary ids switch between platform and library ids; views created later read
        // this flag when they are built.
        this.mUseNativeId = nativeId;
        if (mTitleView != null) {
            mTitleView.setId(nativeId ? android.R.id.title : R.id.title);
        }
        if (mSummaryView != null) {
            mSummaryView.setId(mUseNativeId ? android.R.id.summary : R.id.summary);
        }
    }

    @Override
    public void setNaviIcon(Drawable naviIcon) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setNaviIcon(naviIcon);
            return;
        }
        // A null drawable hides the navigation icon; any other drawable shows it.
        createNaviIconView();
        VViewUtils.setVisibility(mNaviIconView, naviIcon == null ? View.GONE : View.VISIBLE);
        VViewUtils.setImageDrawable(mNaviIconView, naviIcon);
    }

    @Override
    public void setNaviIconSize(int iconSize) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setNaviIconSize(iconSize);
            return;
        }
        createNaviIconView();
        iconSize = VPixelUtils.dp2Px(mContext, iconSize);
        VViewUtils.setWidthHeight(mNaviIconView, iconSize, iconSize);
        VViewUtils.setScaleType(mNaviIconView, ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * 设置是否启用列表项的点击选中效果
     *
     * @param isSelectable 是否启用
     */
    public void setSelectable(boolean isSelectable) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setSelectable(isSelectable);
            return;
        }
        // The selector is rebuilt only when the flag actually changes.
        if (selectable != isSelectable) {
            selectable = isSelectable;
            resetItemSelector();
        }
    }

    /**
     * 设置 副标题文本颜色
     */
    @Override
    public void setSubTitleColorResId(int colorId) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setSubTitleColorResId(colorId);
            return;
        }
        super.setSubTitleColorResId(colorId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setSubtitle(subtitle);
            return;
        }
        // A subtitle view is created only for non-empty text; empty text hides an existing one,
        // and updateTitleLayout then fixes the title's bottom padding.
        if (!TextUtils.isEmpty(subtitle)) {
            createSubtitleView();
        }
        if (mSubtitleView != null) {
            mSubtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            mSubtitleView.setText(subtitle);
            mSubtitleWidthChanged = true;
            updateTitleLayout();
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setSummary(summary);
            return;
        }
        // Raising the flag makes the next onMeasure re-read the summary width instead of using the
        // cached one.
        super.setSummary(summary);
        mSummaryWidthChanged = true;
    }

    /**
     * 设置 描述文本颜色
     */
    @Override
    public void setSummaryColorResId(int colorId) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setSummaryColorResId(colorId);
            return;
        }
        super.setSummaryColorResId(colorId);
    }

    public void setSymbolIconSize(int iconSize) {
        // -1 is passed as the normal color for symbol icons.
        setIconSizeWithAutoSize(iconSize, -1);
    }

    public void setSymbolNaviIconSize(int naviIconSize) {
        setNaviIconSizeWithAutoSize(naviIconSize, -1);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setTitle(title);
            return;
        }
        // Raising the flag makes the next onMeasure re-read the title width.
        super.setTitle(title);
        mTitleWidthChanged = true;
    }

    /**
     * 设置 标题文本颜色
     */
    @Override
    public void setTitleColorResId(int colorId) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setTitleColorResId(colorId);
            return;
        }
        super.setTitleColorResId(colorId);
    }

    /**
     * 标题超出最大行数省略
     */
    @Override
    public void setTitleViewEllipsize(TextUtils.TruncateAt ellipsize) {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.setTitleViewEllipsize(ellipsize);
            return;
        }
        // Forces a single line, so the ellipsis applies to the first line.
        if (mTitleView != null) {
            mTitleView.setMaxLines(1);
            mTitleView.setEllipsize(ellipsize);
        }
    }

    @Override
    protected void initViews() {
        if (!isNewStyleSupported(mContext)) {
            mStyleDelegate.initViews();
            return;
        }
        // The resource radius seeds the fixed baseline, the current radius and the last-applied
        // radius, so updateCardRadius reapplies corners until a different radius has been applied.
        float radius = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_card_style_corner);
        cornerRadius = radius;
        mCornerRadius = radius;
        mLastCornerRadius = radius;
        initTitleView();
    }
}
