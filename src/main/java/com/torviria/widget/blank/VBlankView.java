/*
 * Shows an empty-state page inside a scroll view: an icon, a main text, an assist text, up to two
 * center buttons or one bottom button, all inflated from one layout. Settings arrive from XML
 * attributes in the constructor or from the nested Builder writing fields directly. They take
 * effect only when loadDimensions, refreshContent and updateSystemColors run, which happens on
 * first attach or in Builder.build. showBlank builds the icon, starts its animation and fades the
 * content in; dismiss stops it and either fades out or hides at once. onLayout and the responsive
 * callbacks then keep the center block placed, using top margins for page centering, bottom-button
 * room or picture mode.
 */
package com.torviria.widget.blank;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.torviria.core.utils.TorviRiaDebugUtils;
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
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import responsive.ConfigChangeHelper;
import responsive.GridContainer;
import responsive.ResponsiveConfigListener;
import responsive.WindowInfo;

/**
 * Implementing ResponsiveConfigListener is what lets configChangeHelper.register(this), called at
 * the end of refreshContent, deliver onResponsiveConfigChanged and onWindowInfoChanged;
 * getResponsiveSubject hands the helper the activity found in the constructor.
 */
public class VBlankView extends NestedScrollView implements ResponsiveConfigListener {

    public interface BlankViewListener {

    }

    /**
     * When true, and only while the window mode is 256 (see isPictureModeActive), picture mode
     * places the center block with getCenterOffset so it sits at the display's vertical middle
     * rather than the view's.
     */
    protected boolean forcePictureModeScreenCenter = false;
    
    /**
     * Both onAnimationEnd and onAnimationCancel zero the content alpha and set GONE, so a fade
     * that is interrupted still leaves the view hidden; showBlank relies on this when it cancels a
     * running hide before it shows again.
     */
    private Animator.AnimatorListener hideAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isHiding = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isHiding = false;
            hideContent();
            setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isHiding = false;
            hideContent();
            setVisibility(GONE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Taken from the context chain by findActivity and replaceable through Builder.setActivity; it
     * stays null when the context wraps no Activity, and getResponsiveSubject returns it
     * unchanged.
     */
    protected Activity activity;

    /**
     * Resource-mapped context used for nearly all resource and dimension lookups;
     * getBottomButtonMargin, updateSystemColors and isContentScrollable-related code use
     * getContext() instead, so the two can differ.
     */
    protected Context context;
    
    /**
     * Zero means no resource; when this is non-zero or iconLottieJson is non-empty,
     * initIconDrawable builds the icon from them and ignores blankIconDrawable.
     */
    protected int iconResource;
    
    protected String iconLottieJson;
    
    protected CharSequence blankText;
    
    protected CharSequence blankAssistText;
    
    protected CharSequence firstCenterButtonText;
    
    protected CharSequence secondCenterButtonText;
    
    /**
     * Read by addCenterButtons at the moment it runs; switchToHorizontal and switchToVertical
     * overwrite it and, when orientationSet is true, put the caller's value back afterwards.
     */
    protected int centerButtonOrientation = LinearLayout.VERTICAL;
    
    /**
     * When true and isPictureMode is false, refreshContent removes CENTER_VERTICAL from the center
     * block and onLayout positions it by top margin against the screen middle.
     */
    protected boolean pageCenterVertical = false;
    // 控件居中显示，默认为false
    protected int centerButtonColor;
    
    protected int bottomButtonColor;
    
    /**
     * Computed only in updatePictureMode from the window mode; while true, refreshContent and
     * onLayout skip the page-centering path even if pageCenterVertical is set.
     */
    protected boolean isPictureMode = false;
    
    /**
     * Read twice: showBlank registers a restart callback only when it is true, and that callback
     * checks it again at each animation end, so clearing it stops the loop after the current
     * cycle.
     */
    protected boolean alwaysAnimating = false;
    
    /**
     * Third argument to every setButtonColor call; Builder.setFollowSystemColor sets it together
     * with followSystemColor, while Builder.setButtonFollowColor changes it only when
     * followSystemColor is already true.
     */
    protected boolean buttonFollowColor = true;
    
    protected boolean followSystemColor = true;
    
    /**
     * Created lazily in initIconDrawable; stopped by dismiss and by onVisibilityChanged, and its
     * animation callbacks are cleared on detach and at the start of every showBlank.
     */
    protected BlankIconController blankIconController;
    
    protected Drawable blankIconDrawable;
    
    /**
     * Only used when the icon is built from blankIconDrawable; it is passed to
     * BlankIconController.createFromDrawable to say how that drawable should be handled.
     */
    protected boolean isLottieDrawable;
    
    /**
     * Lets showBlank run again while a show fade is still running, which isShowing would otherwise
     * block.
     */
    protected boolean forceShow = false;
    
    /**
     * True only between the start and the end or cancel of showAnimator; showBlank does nothing
     * while it is true unless forceShow is set.
     */
    protected boolean isShowing = false;
    
    /**
     * Set true when the hide fade starts and false when it ends or is cancelled.
     */
    protected boolean isHiding = false;
    
    /**
     * The forced screen-centre offset in updatePictureMode is applied only on the second and later
     * calls with a non-null WindowInfo; the flag is cleared at the end of each such call.
     */
    protected boolean isFirstUpdate = true;
    
    protected BlankButton firstCenterButton;
    
    protected BlankButton secondCenterButton;
    
    protected BlankButton bottomButton;
    
    /**
     * A sentinel of -1 means no custom color: refreshContent then uses the resource color on
     * domestic builds and leaves the theme color otherwise.
     */
    protected int blankTextColor = -1;
    
    protected int blankAssistTextColor = -1;
    
    /**
     * On non-overseas builds, true selects the pad main text size in loadTextSizes even on a
     * phone.
     */
    protected boolean isInPanel;
    
    /**
     * Guards the one-time setup in onAttachedToWindow and is never reset on detach; Builder.build
     * does not set it, so the first attach after build repeats the setup, which is harmless
     * because refreshContent clears both button layouts before rebuilding.
     */
    protected boolean isInitialized = false;
    
    /**
     * Chooses between a theme or resource background and Color.TRANSPARENT in applyRom14Colors,
     * applyNightColors and applyDefaultColors.
     */
    protected boolean followSystemBackground = true;
    
    protected boolean hasPendingUpdate = false;   
    
    /**
     * Added to every top margin onLayout computes for the center block, and also applied as this
     * view's own top margin by setTopSpace when page centering is off.
     */
    protected int topSpace = 0;
    
    /**
     * Enables the reflective spring call in setSpringEffect at first attach and makes onTouchEvent
     * handle touches even when nothing can scroll.
     */
    protected boolean needSpring = false;
    // 是否支持阻尼回弹效果
    protected boolean needSpringByNSL = false;
    // 是否支持NSL回弹效果
    protected boolean needDismissAnim = false;    
    
    /**
     * Passed to each center button through setUseDefaultColor when it is built; changing it
     * affects only buttons built later.
     */
    protected boolean useDefaultButtonColor = true;
    
    /**
     * -1 leaves font sizes as set; any other level makes refreshContent call
     * VFontSizeLimitUtils.resetFontsizeIfneeded on both texts after their size is applied.
     */
    protected int maxFontLevel = -1;
    
    /**
     * This and the four path and parameter fields below are copied into the icon controller only
     * when initIconDrawable builds a new one; changing them later has no effect until
     * iconDrawableInited is cleared.
     */
    protected HashMap svgPathMap;
    
    protected HashMap lottieKeyPathMap;
    
    private List svgPaths;
    
    private List lottieKeyPaths;
    
    private List lottieParams;
    
    /**
     * Room reserved under the center block for the bottom button, recomputed by refreshContent:
     * zero unless only a bottom button is shown, then that button's min height plus its bottom
     * margin.
     */
    protected int centerBottomMargin = 0;
    
    /**
     * Pixel size that overrides textSize when not -1; refreshContent applies it with
     * COMPLEX_UNIT_PX, so callers pass pixels, not sp.
     */
    protected int blankTextSize = -1;
    
    /**
     * Same rule as blankTextSize but for the assist text: -1 falls back to assistTextSize.
     */
    protected int blankAssistTextSizeOverride = -1;
    
    /**
     * Accessibility text for iconTextLayout, rebuilt from scratch by refreshContent, setBlankText
     * and setBlankAssistText; textMap keeps the last main and assist text so each setter can
     * rebuild the combined string alone.
     */
    protected StringBuilder contentDescriptionBuilder = new StringBuilder();
    // 无障碍
    protected Map textMap = new HashMap();
    // Map集合，存储值(key-value)
    protected boolean isOverseas = false;

    /**
     * Registered with this view at the end of each refreshContent and fed every configuration
     * change from onConfigurationChanged.
     */
    protected ConfigChangeHelper configChangeHelper = new ConfigChangeHelper();
    
    /**
     * Final root of the inflated layout; setRootViewOnClickListener attaches its listener here,
     * not to the scroll view itself.
     */
    private final View rootView;
    // 根父布局
    protected View contentView;
    // 内容父布局
    protected RelativeLayout blankCenterLayout;
    // 中间布局
    protected RelativeLayout iconTextLayout;
    // 图标+文字布局具体内容父布局
    protected ImageView iconView;
    // 图标
    protected TextView blankTextView;
    // 主文字内容
    protected TextView blankAssistTextView;
    // 辅助文字内容
    protected LinearLayout centerButtonLayout;
    // 空白页中间按钮布局
    protected RelativeLayout bottomOperateLayout;
    // 空白页底部按钮布局
    protected int operationButtonMarginTop;
    /**
     * Top margin of the second center button when buttons are stacked; loaded by
     * getOperationButtonMargin, so it follows the overseas and version checks there.
     */
    protected int secondButtonMarginTop;
    /**
     * Applied only in the vertical arrangement; the horizontal arrangement uses separate dimension
     * resources and then the width-equalizing listener in addCenterButtons.
     */
    protected int centerButtonMaxWidth;
    /**
     * This and the min height are applied to each center button only on non-overseas builds; the
     * min height is also set on the row when buttons are horizontal.
     */
    protected int centerButtonMinWidth;
    protected int centerButtonMinHeight;
    /**
     * Computed by getBottomButtonMargin from device type, orientation and navigation bar; applied
     * in refreshContent and again on window changes by updateBottomButton.
     */
    protected int bottomButtonMarginBottom;
    protected int bottomButtonMarginTop;
    /**
     * The bottom button is built only when this is non-empty, both center button texts are empty
     * and the build is not overseas.
     */
    protected CharSequence bottomButtonText;
    protected View.OnClickListener bottomButtonListener;
    /**
     * Kept so setRootViewOnClickListener can store it; rootView receives it immediately.
     */
    private View.OnClickListener rootViewClickListener;
    /**
     * Kept as a float but cast to int when applied as a margin, so fractional pixels are dropped.
     */
    protected float textMarginTop;
    /**
     * Loaded by loadDimensions from the pad or phone icon minimum dimension.
     */
    protected int iconMinSize;
    
    /**
     * Evaluated once in the constructor; when true, later-version dimensions are chosen for the
     * center button max width, second button margin and text top margin.
     */
    private boolean isVos6OrLater = false;
    
    protected float textSize;
    // 主文字内容大小
    protected float assistTextSize;
    // 辅助文字内容大小

   
    protected View.OnClickListener firstCenterButtonListener;
    // 第一个中间按钮的事件监听器
    protected View.OnClickListener secondCenterButtonListener;
    // 第二个中间按钮的事件监听器
    
    protected ValueAnimator showAnimator, hideAnimator;
    
    /**
     * Last WindowInfo delivered by a responsive callback; null until the first one, in which case
     * isPictureModeActive returns false.
     */
    protected WindowInfo windowInfo;
    // 窗口信息

    protected boolean iconDrawableInited;
    // 图标可否加载
    
    private boolean orientationSet = false;
    // 方向设置位true，方向没有设置为false
    private boolean isLayoutPending = false;

    /**
     * Code-created views pass null attributes, so every setting keeps its field default until the
     * Builder or setters change it.
     */
    public VBlankView(Context context) {
        this(context, null);
    }

    public VBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: the mapped context is resolved first because attribute reading,
     * findActivity and all later lookups use it, and isOverseas is set before inflation because
     * createThemedContext reads it. The view ends GONE, so nothing is visible until showBlank.
     */
    public VBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a global theme applied, the mapped context loads an isolated resource map so this
        // widget's resources resolve apart from the global theme.
        if (VGlobalThemeUtils.isApplyGlobalTheme(context)){
            this.context=ResMapManager.byRomVer(context).loadIsolateResourceXml(R.xml.resmap_isolate_vblank);
        }else {
            this.context = ResMapManager.byRomVer(context);  // 获取上下文环境
        }
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this,"6.1.0.3");
        activity = findActivity(this.context);
        // Writes a static field from an instance constructor, so every instance overwrites the
        // same value that Builder.resetStyle later reads.
        isVivoPhone = VDeviceUtils.isVivoPhone();

        // With null attributes, as from the Builder, the field initializers above remain the
        // defaults.
        if (attrs != null) {
            TypedArray ta = ResMapManager.obtainTypedArray(this.context, attrs, R.styleable.VBlankView, defStyleAttr, 0);
            iconResource = ta.getResourceId(R.styleable.VBlankView_iconImageResource, 0);
            iconLottieJson = ta.getString(R.styleable.VBlankView_iconLottieJson);
            blankText = ta.getString(R.styleable.VBlankView_blankText);
            blankAssistText = ta.getString(R.styleable.VBlankView_blankAssistText);
            firstCenterButtonText = ta.getString(R.styleable.VBlankView_firstCenterButtonText);
            secondCenterButtonText = ta.getString(R.styleable.VBlankView_secondCenterButtonText);
            centerButtonOrientation = ta.getInteger(R.styleable.VBlankView_centerButtonOrientation, LinearLayout.VERTICAL);
            pageCenterVertical = ta.getBoolean(R.styleable.VBlankView_pageCenterVertical, false);
            centerButtonColor = ta.getColor(R.styleable.VBlankView_centerButtonColor, 0);
            bottomButtonColor = ta.getColor(R.styleable.VBlankView_bottomButtonColor, 0);
            forcePictureModeScreenCenter = ta.getBoolean(R.styleable.VBlankView_forcePictureModeScreenCenter, false);
            isInPanel = ta.getBoolean(R.styleable.VBlankView_isInPanel, false);
            followSystemColor = ta.getBoolean(R.styleable.VBlankView_followSystemColor, true);
            this.needSpringByNSL = ta.getBoolean(R.styleable.VBlankView_vblankNeedSpringByNSL, false);
            ta.recycle();
        }
        // Fill-viewport stretches the child to at least the visible height, so the layout's
        // vertical centering and bottom alignment work against the visible area.
        setFillViewport(true);
        isOverseas = VReflectionUtils.isOverSeas();
        // Inflating with attachToRoot true returns the root passed in, so contentView is this
        // scroll view itself and the lookups below search its inflated subtree; the theme comes
        // from the constructor argument, not the mapped context.
        contentView = LayoutInflater.from(createThemedContext(context)).inflate(R.layout.vigour_default_blank_layout, this, true);
        rootView = contentView.findViewById(R.id.blank_root_view);
        blankCenterLayout = contentView.findViewById(R.id.blank_center);
        iconTextLayout = contentView.findViewById(R.id.blank_icon_text_layout);
        iconView = contentView.findViewById(R.id.blank_icon);
        blankTextView = contentView.findViewById(R.id.blank_text);
        blankAssistTextView = contentView.findViewById(R.id.blank_assist_text);
        centerButtonLayout = contentView.findViewById(R.id.blank_operate);
        bottomOperateLayout = contentView.findViewById(R.id.blank_bottom_operate);

        // Fades from 0 to 1 over 250 ms with a symmetric cubic curve; the update listener applies
        // the value as alpha to texts and buttons.
        showAnimator = ValueAnimator.ofFloat(0f, 1f);
        showAnimator.setDuration(250);
        showAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        showAnimator.addUpdateListener(showUpdateListener);
        showAnimator.addListener(showAnimatorListener);

        // Mirror of the show animation, from 1 to 0 with the same duration and curve, used only
        // when needDismissAnim is set.
        hideAnimator = ValueAnimator.ofFloat(1f, 0f);
        hideAnimator.setDuration(250);
        hideAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        hideAnimator.addUpdateListener(hideUpdateListener);
        hideAnimator.addListener(hideAnimatorListener);
        setVisibility(GONE);
        VLogUtils.d("VBaseBlankView", "vblank_6.1.0.3");
        isVos6OrLater = VRomVersionUtils.isGreaterThanVos6_0(this.context);
        // Tags the view with a core-library id so other code can recognise it as a blank view.
        VViewUtils.setTag(this, com.torviria.core.R.id.torviria_vcore_isblankview_rom16_0, Boolean.TRUE);
    }
    // 根据布局模式切换中间按钮的排列方向
    private void applyLayoutMode(LayoutMode mode){
        if (mode == VBlankView.LayoutMode.HORIZONTAL && centerButtonLayout.getOrientation()!=LinearLayout.HORIZONTAL) { // 判断布局方向是否与当前方向一致
            switchToHorizontal(); // 切换到横向布局
        } else if (mode == VBlankView.LayoutMode.VERTICAL && centerButtonLayout.getOrientation()!=LinearLayout.VERTICAL){
            switchToVertical(); // 切换到纵向布局并设置图标可见
            VViewUtils.setVisibility(iconView,VISIBLE);
        }
    }
    // 中间按钮添加
    private void addCenterButtons() {
        centerButtonLayout.setVisibility(View.VISIBLE);
        // 设置中间按钮布局可见
        if (!isOverseas){
            VViewUtils.setMarginTop(centerButtonLayout,operationButtonMarginTop);
        }
        // 设置中间按钮布局上边距
        centerButtonLayout.setOrientation(centerButtonOrientation);
        // 设置中间按钮布局的排列方向
        if (!TextUtils.isEmpty(firstCenterButtonText)) {
            // Style 0 is used on overseas builds, 3 on domestic phones and 5 on domestic pads; the
            // same choice is repeated for the second button.
            int style = 0;
            if(!isOverseas){
                style = 3;
                if(VDeviceUtils.isPad()){
                    style = 5;
                }
            }
            firstCenterButton = BlankButton.create(context, style);
            // 创建BlankButton中间button
            firstCenterButton.setUseDefaultColor(useDefaultButtonColor);
            firstCenterButton.setButtonColor(centerButtonColor, context.getResources()
                    .getDimensionPixelSize(R.dimen.torviria_blank_button_corner_rom13_5), buttonFollowColor);
            if (!isOverseas){
                firstCenterButton.setMinHeight(centerButtonMinHeight);
                firstCenterButton.setMinWidth(centerButtonMinWidth);
            }
            firstCenterButton.setText(firstCenterButtonText);
            // 设置第一个中间按钮的文本字符
            firstCenterButton.getView().setOnClickListener(firstCenterButtonListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Stacked buttons fill the width up to centerButtonMaxWidth; side-by-side buttons wrap
            // their width, fill the row height and use a horizontal max width, while the row keeps
            // the button min height.
            if (centerButtonOrientation == LinearLayout.VERTICAL) {
                firstCenterButton.setMaxWidth(centerButtonMaxWidth);
                // 如果中间按钮纵向排列，设置第一个中间按钮最大宽度
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                firstCenterButton.setMaxWidth(context.getResources()
                        .getDimensionPixelSize(!isOverseas ? R.dimen.torviria_blank_center_button_horizontal_max_width_rom13_5 : R.dimen.torviria_blank_center_button_horizontal_max_width_vos6_0));
                centerButtonLayout.setMinimumHeight(centerButtonMinHeight);
                // 如果中间按钮横向排列，设置第一个中间按钮最大宽度
            }
            firstCenterButton.getView().setLayoutParams(params); // 设置按钮布局参数
            centerButtonLayout.addView(firstCenterButton.getView());
            // 添加第一个中间按钮
        }
        if (!TextUtils.isEmpty(this.secondCenterButtonText)) {
            int style = 0;
            if(!isOverseas){
                style = 3;
                if(VDeviceUtils.isPad()){
                    style = 5;
                }
            }
            secondCenterButton = BlankButton.create(context, style);
            // 创建BlankButton中间button
            secondCenterButton.setUseDefaultColor(useDefaultButtonColor);
            secondCenterButton.setButtonColor(centerButtonColor, context.getResources()
                    .getDimensionPixelSize(R.dimen.torviria_blank_button_corner_rom13_5), buttonFollowColor);
            if (!isOverseas){
                secondCenterButton.setMinHeight(centerButtonMinHeight);
                secondCenterButton.setMinWidth(centerButtonMinWidth);
            }
            secondCenterButton.setText(secondCenterButtonText);
            // 设置第二个中间按钮的文本字符
            secondCenterButton.getView().setOnClickListener(secondCenterButtonListener);
            // Two parameter objects receive the same sizes and margins; which one is attached
            // depends on the app's target SDK below.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 定义宽高
            LinearLayout.LayoutParams secondButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // delta is the gap between side-by-side buttons and margin the page's side margin; the
            // width-equalizing listener below uses both.
            int delta = context.getResources()
                    .getDimensionPixelSize(!isOverseas ? R.dimen.torviria_blank_button_margin_left_rom13_5 : R.dimen.torviria_blank_button_margin_left_vos6_0);
            int margin = context.getResources()
                    .getDimensionPixelSize(!isOverseas ? R.dimen.torviria_blank_margin_rom13_5 : R.dimen.torviria_blank_margin_vos6_0);
            // Stacked: the second button gets secondButtonMarginTop below the first, and its max
            // width is capped only in the domestic style.
            if (centerButtonOrientation == LinearLayout.VERTICAL) {
                secondButtonParams.topMargin = secondButtonMarginTop;
                params.topMargin = secondButtonMarginTop;
                if(VRomVersionUtils.isDomesticStyle(context)) {
                    secondCenterButton.setMaxWidth(centerButtonMaxWidth);
                }
                // 如果中间按钮纵向排列，设置第二个中间按钮最大宽度
            } else {
                secondButtonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                secondButtonParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                centerButtonLayout.setMinimumHeight(centerButtonMinHeight);
                // In right-to-left layouts the second button sits left of the first, so the gap
                // goes on its right side instead.
                if (isRtlLayout()) {
                    secondButtonParams.rightMargin = delta;
                    params.rightMargin = delta;
                } else {
                    secondButtonParams.leftMargin = delta;
                    params.leftMargin = delta;
                }
                if (!isOverseas){
                    secondCenterButton.setMaxWidth(
                            context.getResources().getDimensionPixelSize(R.dimen.torviria_blank_center_button_horizontal_max_width_rom13_5));
                }
                // Equalizes side-by-side widths after the first layout. Example with content width
                // 1080, margin 48, delta 24: minBtnW is (1080 - 96 - 24) / 2 = 480. Widths 300 and
                // 400 differ, and 480 exceeds both, so both become 400. Widths 500 and 450 give a
                // total of 1070, and 480 does not exceed 500, so both are capped at and set to
                // 480.
                if (firstCenterButton != null) {
                    // 横向排列时在布局完成后统一两个按钮的宽度
                    secondCenterButton.getView()
                            .getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (firstCenterButton != null && secondCenterButton != null) {
                                        View firstBtn = firstCenterButton.getView();
                                        View secondBtn = secondCenterButton.getView();
                                        int firstBtnW = firstBtn.getWidth();
                                        int secondBtnW = secondBtn.getWidth();
                                        // If both widths are still zero nothing is resized, yet
                                        // the listener is still removed below, so equalization is
                                        // tried only on the first global layout after both buttons
                                        // exist.
                                        if(firstBtnW > 0 || secondBtnW > 0) {
                                            int totalW = margin * 2 + delta + firstBtnW + secondBtnW;
                                            if (firstBtnW > 0 && (secondBtnW != firstBtnW || totalW > contentView.getWidth())) {
                                                int minBtnW = (contentView.getWidth() - margin * 2 - delta) / 2;
                                                if (minBtnW > firstBtnW && minBtnW > secondBtnW) {
                                                    int maxBtnW = Math.max(firstBtnW, secondBtnW);
                                                    ViewGroup.LayoutParams layoutParams = secondBtn.getLayoutParams();
                                                    layoutParams.width = maxBtnW;
                                                    secondBtn.setLayoutParams(layoutParams);
                                                    layoutParams = firstBtn.getLayoutParams();
                                                    layoutParams.width = maxBtnW;
                                                    firstBtn.setLayoutParams(layoutParams);
                                                } else {
                                                    firstCenterButton.setMaxWidth(minBtnW);
                                                    secondCenterButton.setMaxWidth(minBtnW);
                                                    ViewGroup.LayoutParams layoutParams = firstBtn.getLayoutParams();
                                                    layoutParams.width = minBtnW;
                                                    firstBtn.setLayoutParams(layoutParams);
                                                    layoutParams = secondBtn.getLayoutParams();
                                                    layoutParams.width = minBtnW;
                                                    secondBtn.setLayoutParams(layoutParams);
                                                }
                                            }
                                        }
                                        secondBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            });
                }
            }
            // Apps targeting an SDK above 23 get the MarginLayoutParams object; older targets get
            // the LinearLayout variant.
            if (this.getContext().getApplicationInfo().targetSdkVersion > 23) {
                secondCenterButton.getView().setLayoutParams(params);
            } else {
                secondCenterButton.getView().setLayoutParams(secondButtonParams);
            }
            // 设置第二个按钮LayoutParams
            centerButtonLayout.addView(secondCenterButton.getView());
        }
        // 添加第二个中间按钮
    }

    // 根据高度确定空白布局，而不是布局方向
    private LayoutMode getLayoutModeForHeight(int contentHeight, int visibleHeight) {
        VLogUtils.i("VBaseBlankView","canScroll:" + (contentHeight>visibleHeight) + ", contentHeight = " + contentHeight + 
            ", visibleHeight = " + visibleHeight + ", getOrientation = " + centerButtonLayout.getOrientation());
        if (contentHeight > visibleHeight) {
            return VBlankView.LayoutMode.HORIZONTAL; // 如果内容高度大于可视高度，使用横向布局
        } else {
            return VBlankView.LayoutMode.VERTICAL; // 否则使用垂直布局
        }
    }

    // 窗口信息存在且窗口模式为 256 时返回 true
    private boolean isPictureModeActive() {
        return windowInfo != null &&
            windowInfo.getWindowMode() == 256;
    }

    /**
     * Posted from onLayout after a size change when isFeatureOffice6_0 holds and no layout is
     * pending. Because fill-viewport makes the child at least as tall as the viewport, equal
     * heights mean the content fits, and the arrangement is then left alone while icon visibility
     * is still rechecked.
     */
    private void updateLayoutForHeight() {
        // 获取第一个子视图（通常是内容容器）
        View childView = getChildAt(0);
        if (childView == null) {
            return; // 如果没有子视图，直接返回
        }
        int visibleHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int contentHeight = childView.getHeight(); 
        VBlankView.LayoutMode mode = getLayoutModeForHeight(contentHeight,visibleHeight);
        // 根据 contentHeight 和 visibleHeight 判断是否需要切换布局
        if(contentHeight != visibleHeight){
            applyLayoutMode(mode); // 应用新的布局模式
        }
        // 针对竖排不隐藏图标
        updateIconVisibility(visibleHeight);
    }

    // 加载文字尺寸及上边距
    private void loadTextSizes(Context context,AttributeSet attrs){
        TypedArray ta = createThemedContext(context).obtainStyledAttributes(attrs, R.styleable.VBlankView);
        // 获取系统定义的样式属性,attrs签名中的自定义样式,传递了一个包含属性集合的资源ID
        textSize = ta.getDimension(R.styleable.VBlankView_vblankTextSize, context.getResources().getDimension(R.dimen.torviria_blank_text_size_rom13_5));
        if (!isOverseas && (VDeviceUtils.isPad() || isInPanel)) {
            textSize = this.context.getResources().getDimensionPixelSize(R.dimen.torviria_pad_blank_text_size_rom13_5);
        }
        if(isOverseas && VDeviceUtils.isPad()){
            textSize = this.context.getResources().getDimensionPixelSize(R.dimen.torviria_pad_blank_text_size_rom13_5);
        }
        assistTextSize = ta.getDimension(R.styleable.VBlankView_vblankAssistTextSize, context.getResources().getDimension(R.dimen.torviria_blank_assist_text_size_rom13_5));
        if (!isOverseas && VDeviceUtils.isPad()) {
            assistTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.torviria_pad_blank_assist_text_size_rom13_5);
        }
        if(isOverseas && VDeviceUtils.isPad()){
            assistTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.torviria_pad_blank_assist_text_size_rom13_5);
        }
        boolean isLandscape = VViewUtils.isScreenOrientationLand(this.context);
        textMarginTop = ta.getDimension(R.styleable.VBlankView_vblankTextMarginTop, context.getResources().getDimension(R.dimen.torviria_blank_text_margin_top_rom13_5));
        if (VDeviceUtils.isPad()) {
            textMarginTop = this.context.getResources().getDimensionPixelSize(R.dimen.torviria_pad_blank_text_margin_top_rom13_5);
        }else if(isLandscape){
            textMarginTop = this.context.getResources().getDimensionPixelSize(R.dimen.torviria_blank_text_horizontal_margin_top_rom13_5);
        }
        ta.recycle();
    }

    /**
     * Called through the dynamic-color callback on overseas builds: the assist text takes the
     * neutral dynamic color at index 70, and the background the neutral color at index 99 unless
     * followSystemBackground is off.
     */
    private void applyRom14Colors() {
        int assistTextColor = VThemeIconUtils.getMyDynamicColorByType(context,
            VThemeIconUtils.MY_NEUTRAL,
            VThemeIconUtils.MY_INDEX_70);
        if (blankAssistTextView != null) {
            blankAssistTextView.setTextColor(assistTextColor);
        }
        if (followSystemBackground) {
            setBackgroundColor(VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_99));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Night variant: the assist text takes the neutral color at index 50, and the background a
     * resource color rather than a dynamic one.
     */
    private void applyNightColors() {
        int assistTextColor = VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_NEUTRAL,
                VThemeIconUtils.MY_INDEX_50);
        if (blankAssistTextView != null) {
            blankAssistTextView.setTextColor(assistTextColor);
        }
        if (followSystemBackground) {
            setBackgroundColor(VResUtils
                    .getColor(context,
                            R.color.torviria_vblank_background_color_vos5_0));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Restores only the background; text colors keep whatever refreshContent or an earlier
     * callback set.
     */
    private void applyDefaultColors() {
        // 当前系统颜色还原为默认颜色时，设置默认值(资源文件中的颜色)
        if (followSystemBackground) {
            setBackgroundColor(VResUtils
                    .getColor(context,
                            R.color.torviria_vblank_background_color_vos5_0));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // 布局管理
    private void switchToHorizontal() {
        if(orientationSet){
            int data=centerButtonOrientation;
            centerButtonLayout.removeAllViews();
            centerButtonOrientation = LinearLayout.HORIZONTAL;
            addCenterButtons();
            centerButtonOrientation=data;
        }else{
            centerButtonLayout.removeAllViews();
            centerButtonOrientation = LinearLayout.HORIZONTAL;
            addCenterButtons();
        }
    }
    /**
     * Same pattern as switchToHorizontal, forcing a vertical rebuild and keeping an explicitly
     * chosen orientation stored.
     */
    private void switchToVertical() {
        if(orientationSet){
            int data=centerButtonOrientation;
            centerButtonLayout.removeAllViews();
            centerButtonOrientation = LinearLayout.VERTICAL;
            addCenterButtons();
            centerButtonOrientation=data;
        }else{
            centerButtonLayout.removeAllViews();
            centerButtonOrientation = LinearLayout.VERTICAL;
            addCenterButtons();
        }
    }
    // 动画列表
    private ValueAnimator.AnimatorUpdateListener showUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (float)animation.getAnimatedValue();
            blankTextView.setAlpha(v);
            blankAssistTextView.setAlpha(v);
            if (firstCenterButton != null) {
                firstCenterButton.getView().setAlpha(v);
            }
            if (secondCenterButton != null) {
                secondCenterButton.getView().setAlpha(v);
            }
            if (bottomButton != null) {
                bottomButton.getView().setAlpha(v);
            }
        }
    };

    /**
     * Making the view VISIBLE at the start, not the end, lets the fade be seen; both end and
     * cancel force full alpha, so a show cut short, for example by onVisibilityChanged, still
     * leaves readable content.
     */
    private Animator.AnimatorListener showAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isShowing = true;
            if (iconView != null) {
                iconView.setAlpha(1f);
                // 设置透明度，像素类型必须为float类型
            }
            setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isShowing = false;
            showContent();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isShowing = false;
            showContent();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Fades the icon, both texts and the center buttons; hideContent then zeroes everything,
     * bottom button included, when the animation finishes.
     */
    private ValueAnimator.AnimatorUpdateListener hideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (float)animation.getAnimatedValue();
            blankTextView.setAlpha(v);
            blankAssistTextView.setAlpha(v);
            if (iconView != null) {
                iconView.setAlpha(v);
            }
            if (firstCenterButton != null) {
                firstCenterButton.getView().setAlpha(v);
            }
            if (secondCenterButton != null) {
                secondCenterButton.getView().setAlpha(v);
            }
        }
    };
    // 将内容透明度设为0
    private void hideContent() {
        blankTextView.setAlpha(0f);
        blankAssistTextView.setAlpha(0f);
        if (firstCenterButton != null) {
            firstCenterButton.getView().setAlpha(0f);
        }
        if (secondCenterButton != null) {
            secondCenterButton.getView().setAlpha(0f);
        }
        if (bottomButton != null) {
            bottomButton.getView().setAlpha(0f);
        }
    }
    // 将内容透明度设为1
    private void showContent() {
        blankTextView.setAlpha(1f);
        blankAssistTextView.setAlpha(1f);
        if (firstCenterButton != null) {
            firstCenterButton.getView().setAlpha(1f);
        }
        if (secondCenterButton != null) {
            secondCenterButton.getView().setAlpha(1f);
        }
        if (bottomButton != null) {
            bottomButton.getView().setAlpha(1f);
        }
    }

    // 白天模式
    private void disableForceDark() {
        VReflectionUtils.setNightMode(this, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    /**
     * Hides the icon only in the horizontal arrangement when the visible height is below 171 dp.
     * Example: if dp2Px multiplies by a density of 3, the threshold is 513 px, so a visible height
     * of 480 px hides the icon and 600 px shows it.
     */
    private void updateIconVisibility(int visibleHeight) {
        int orientation = centerButtonLayout.getOrientation();
        if (orientation != LinearLayout.HORIZONTAL) {
            VViewUtils.setVisibility(iconView, VISIBLE);
            return; // 纵向布局下图标始终可见
        }

        // 定义显示图标的最小可视高度
        int MIN_VISIBLE_HEIGHT_DP = 171;
        int MIN_VISIBLE_HEIGHT_PX = VPixelUtils.dp2Px(MIN_VISIBLE_HEIGHT_DP);

        // 根据可视高度决定图标的可见性
        int visibility;
        if (visibleHeight < MIN_VISIBLE_HEIGHT_PX) {
            // 当可视高度小于最小高度时，隐藏图标
            visibility = GONE;
        } else {
            // 当可视高度大于或等于最小高度时，显示图标
            visibility = VISIBLE;
        }
        // 设置图标的可见性
        VViewUtils.setVisibility(iconView, visibility);
    }

    /**
     * Static, so it is shared by all instances and set by each constructor; Builder.resetStyle
     * passes it to setUseDefaultButtonColor.
     */
    private static boolean isVivoPhone = true;

    /**
     * A window is tall when its height is more than half the display's real height. Example: 1300
     * of 2400 is 0.54, so true; 1200 of 2400 is exactly 0.5, so false.
     */
    private boolean isTallWindow(WindowInfo windowInfo) {
        int fullScreenHeight = getFullScreenHeight();
        if ((float)windowInfo.windowHeight / fullScreenHeight > 0.5f) {
            return true;
        } else {
            return false;
        }
    }
    // 获取页面中心偏移距离
    protected int getCenterOffset() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int[] location = new int[2];
        getLocationInWindow(location);
        return dm.heightPixels / 2 - location[1] - blankCenterLayout.getHeight() / 2;
    }

    /**
     * Stops the icon, cancels a running show (whose cancel handler first restores full alpha) and
     * then either restarts the hide fade from 1 or sets GONE. With the fade on, the view still
     * becomes GONE once the hide listener runs.
     */
    public void dismiss() {
        if (blankIconController != null) {
            blankIconController.stop();
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (needDismissAnim) {
            if (hideAnimator != null) {
                if (hideAnimator.isRunning()) {
                    hideAnimator.cancel();
                }
                hideAnimator.start();
                // 隐藏后内容消失
            }
        } else if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }
    // 查找Activity
    public Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
    // 创建主题容器
    protected ContextThemeWrapper createThemedContext(Context context) {
        int theme = R.style.VBlank_Domestic;
        if (isOverseas) {
            theme = R.style.VBlank_Common_Vos5_0;
            if (VRomVersionUtils.isGreaterThanVos6_0(context)) {
                theme = VDeviceUtils.isPad() ? R.style.VBlank_Common_pad_Vos7_0 :
                    R.style.VBlank_Common_Vos7_0;
            } else if (VRomVersionUtils.isGreaterThanVos5_0(context)) {
                theme = R.style.VBlank_Common_Vos6_0;
            }
        }
        return new ContextThemeWrapper(context, theme);
    }
    // 元素资源尺寸管理
    protected void loadDimensions() {
        iconMinSize = context.getResources().getDimensionPixelSize(VDeviceUtils.isPad() ?
            R.dimen.torviria_pad_blank_icon_min_rom13_5 :
            R.dimen.torviria_blank_icon_min_rom13_5);

        getOperationButtonMargin();

        centerButtonMinWidth =
            context.getResources().getDimensionPixelSize(VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_center_button_min_width_rom13_5 :
                R.dimen.torviria_blank_center_button_min_width_rom13_5);
        centerButtonMaxWidth = context.getResources().getDimensionPixelSize(VDeviceUtils.isPad() ?
            R.dimen.torviria_pad_blank_center_button_max_width_rom13_5
            : isVos6OrLater ? R.dimen.torviria_blank_center_button_max_width_vos_7_0
                : R.dimen.torviria_blank_center_button_max_width_rom13_5
        );
        centerButtonMinHeight = context.getResources().getDimensionPixelSize(VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_center_button_min_height_rom13_5 :
            R.dimen.torviria_blank_center_button_min_height_rom13_5);

        bottomButtonMarginTop = context.getResources()
            .getDimensionPixelSize(VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_bottom_button_margint_rom13_5 :
                R.dimen.torviria_blank_bottom_button_margint_rom13_5);
        getBottomButtonMargin();

        loadTextSizes(context, null);
    }
    // 图标初始化
    protected void initIconDrawable() {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VBaseBlankView", "initIconDrawable-mInitIconDrawable:" + iconDrawableInited + ",mBlankIconResource:" + iconResource + ",mIconLottieJson:" + iconLottieJson);
        }
        // A new controller is built only after the flag was cleared or when none exists
        // yet. A resource id or lottie json takes precedence over blankIconDrawable.
        if (!iconDrawableInited || blankIconController == null) {
            if (iconResource != 0 || !TextUtils.isEmpty(iconLottieJson)) {
                blankIconController = BlankIconController.createFromResource(this.context, iconResource, iconLottieJson);
                // 用静态方法构造实例，创建图标控制器BlankIconController
            } else {
                blankIconController = BlankIconController.createFromDrawable(this.context, blankIconDrawable, isLottieDrawable);
            }
            if (svgPaths != null) {
                blankIconController.setSvgPaths(svgPaths);
            }
            if (svgPathMap != null) {
                blankIconController.setSvgPathMap(svgPathMap);
            }
            if (lottieKeyPathMap != null) {
                blankIconController.setLottieKeyPathMap(lottieKeyPathMap);
            }
            if (lottieKeyPaths != null) {
                blankIconController.setLottieKeyPaths(lottieKeyPaths);
            }

            if (lottieParams != null) {
                blankIconController.setLottieParams(lottieParams);
            }

            if (blankIconController != null) {
                blankIconController.setFollowSystemColor(followSystemColor);
            }
            iconView.setImageDrawable(blankIconController.getDrawable());
            iconDrawableInited = true;
        }
    }

    /**
     * Rebuilds all visible content from the fields. Both button layouts and the button references
     * are cleared first, so calling it repeatedly does not stack buttons. Center buttons win over
     * the bottom button, and the bottom button is skipped on overseas builds. It ends by resetting
     * the center block's margins and rule, then registering for responsive callbacks.
     */
    protected void refreshContent() {
        centerButtonLayout.removeAllViews();
        bottomOperateLayout.removeAllViews();
        centerButtonLayout.setVisibility(View.GONE);
        bottomOperateLayout.setVisibility(View.GONE);
        firstCenterButton = null;
        secondCenterButton = null;
        bottomButton = null;
        centerBottomMargin = 0;
        contentDescriptionBuilder.setLength(0); // 清空无障碍文本
        if (!TextUtils.isEmpty(blankText)) {
            // Inside an indenting GridContainer the grid already provides the side insets, so the
            // text's own start and end margins are zeroed.
            if (getParent() instanceof GridContainer
                    && ((GridContainer) getParent()).isGridIndent()) {
                RelativeLayout.LayoutParams blankTextViewLayoutParams = (RelativeLayout.LayoutParams) blankTextView
                        .getLayoutParams();
                blankTextViewLayoutParams.setMarginStart(0);
                blankTextViewLayoutParams.setMarginEnd(0);
            }
            if (blankTextSize != -1) {
                blankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, blankTextSize);
            } else {
                blankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (maxFontLevel != -1) {
                VFontSizeLimitUtils.resetFontsizeIfneeded(context, blankTextView, maxFontLevel); // 重置字体大小
            }
            blankTextView.setText(blankText);
            textMap.put("blank_text", blankText);
            contentDescriptionBuilder.append(blankText);
            blankTextView.setVisibility(View.VISIBLE);
            // A custom color wins; otherwise domestic builds use the resource color and overseas
            // builds keep the themed one.
            if (blankTextColor != -1) {
                blankTextView.setTextColor(blankTextColor);
            } else if (!isOverseas) {
                blankTextView.setTextColor(context.getResources().getColor(R.color.torviria_vblank_text_color_rom13_5));
            }
            if (!isOverseas) {
                VViewUtils.setMarginTop(blankTextView, (int)textMarginTop);
            }
        } else {
            blankTextView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(blankAssistText)) {
            if (getParent() instanceof GridContainer
                    && ((GridContainer) getParent()).isGridIndent()) {
                RelativeLayout.LayoutParams blankTextViewLayoutParams = (RelativeLayout.LayoutParams) blankAssistTextView
                        .getLayoutParams();
                blankTextViewLayoutParams.setMarginStart(0);
                blankTextViewLayoutParams.setMarginEnd(0);
            }
            blankAssistTextView.setText(blankAssistText);
            textMap.put("blank_assist_text", blankAssistText);
            // The assist text follows a newline; when the main text is empty the description
            // therefore begins with that newline.
            contentDescriptionBuilder.append("\n").append(blankAssistText);
            if (blankAssistTextSizeOverride != -1) {
                blankAssistTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, blankAssistTextSizeOverride);
            } else {
                blankAssistTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, assistTextSize);
            }
            if (maxFontLevel != -1) {
                VFontSizeLimitUtils.resetFontsizeIfneeded(context, blankAssistTextView, maxFontLevel);
            }
            if (blankAssistTextColor != -1) {
                blankAssistTextView.setTextColor(blankAssistTextColor);
            } else if (!isOverseas) {
                blankAssistTextView.setTextColor(context.getResources()
                        .getColor(R.color.torviria_vblank_assist_text_color_rom13_5));
            }
            blankAssistTextView.setVisibility(View.VISIBLE);
        } else {
            blankAssistTextView.setVisibility(GONE);
        }
        // When both texts are empty the description is not updated, so iconTextLayout keeps
        // whatever it had before.
        if (contentDescriptionBuilder.length() > 0) {
            // TalkBack 文字阅读
            iconTextLayout.setContentDescription(contentDescriptionBuilder.toString());
        }
        if (!TextUtils.isEmpty(firstCenterButtonText) || !TextUtils.isEmpty(secondCenterButtonText)) {
            addCenterButtons();
        } else if (!TextUtils.isEmpty(bottomButtonText) && !isOverseas) {
            // The reserve equals the bottom button's min height plus its bottom margin; for
            // example 40 + 24 gives 64 px, which is used below as both the top and bottom margin
            // of the center block so it stays centered in the space above the button.
            centerBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_height_rom13_5) + context.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_marginb_rom13_5);
            bottomOperateLayout.setVisibility(View.VISIBLE);
            VViewUtils.setMarginBottom(bottomOperateLayout, bottomButtonMarginBottom);
            VViewUtils.setMarginTop(bottomOperateLayout, bottomButtonMarginTop);
            // Min width, max width and the layout width all use the same dimension, which fixes
            // the button's width; it is aligned to the bottom of bottomOperateLayout.
            bottomButton = BlankButton.create(context, 4);
            bottomButton.setButtonColor(bottomButtonColor, context.getResources()
                    .getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_corner_rom13_5), buttonFollowColor);
            bottomButton.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_height_rom13_5));
            bottomButton.setMinWidth(context.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_width_rom13_5));
            bottomButton.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_width_rom13_5));
            bottomButton.setText(bottomButtonText);
            bottomButton.getView().setOnClickListener(bottomButtonListener);
            RelativeLayout.LayoutParams bottomButtonParams = new RelativeLayout.LayoutParams(context.getResources()
                    .getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_width_rom13_5), ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomOperateLayout.addView(bottomButton.getView(), bottomButtonParams);
            // 底部按钮添加至布局
        }
        ViewGroup.LayoutParams blankCenterLayoutParams = blankCenterLayout.getLayoutParams();
        if (blankCenterLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)blankCenterLayoutParams;
            // Both margins get the reserve first; the branch below then decides whether the
            // layout's centering rule or onLayout's top margin positions the block.
            rlp.bottomMargin = rlp.topMargin = centerBottomMargin;
            // Page centering drops CENTER_VERTICAL and zeroes the top margin so onLayout can place
            // the block by top margin alone.
            if (pageCenterVertical && !isPictureMode) {
                rlp.topMargin = 0;
                rlp.removeRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                rlp.topMargin = centerBottomMargin;
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            blankCenterLayout.setLayoutParams(rlp);
        }
        configChangeHelper.register(this);
    }
    // 判断内容区域是否可滚动
    public boolean isContentScrollable() {
        boolean allowScroll = false;
        View view = this.getChildAt(0);
        if (view != null) {
            int childMeasuredHeight = view.getHeight();
            if (getHeight() < childMeasuredHeight + getPaddingTop() + getPaddingBottom()) {
                allowScroll = true;
            } else {
                allowScroll = false;
            }
        }
        return allowScroll;
    }
    // 方向布局判断
    protected boolean isRtlLayout() {
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return direction == View.LAYOUT_DIRECTION_RTL || getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
    // 获取辅助文本布局
    public TextView getBlankAssistTextView() {
        return blankAssistTextView;
    }
    // 获取中心布局
    public View getBlankCenterLayout() {
        return blankCenterLayout;
    }
    // 获取主文字上边距
    protected void getBlankTextMarginTop() {
        boolean isLandscape = VViewUtils.isScreenOrientationLand(context);
        textMarginTop = context.getResources().getDimensionPixelSize(VDeviceUtils.isPad() ?
            R.dimen.torviria_pad_blank_text_margin_top_rom13_5 :
            isLandscape ?
                R.dimen.torviria_blank_text_horizontal_margin_top_rom13_5 :
                R.dimen.torviria_blank_text_margin_top_rom13_5);
        if(isVos6OrLater){
            textMarginTop = context.getResources().getDimensionPixelSize(R.dimen.torviria_blank_text_margin_top_vos7_0);
        }
    }
    // 获取主要文本布局
    public TextView getBlankTextView() {
        return blankTextView;
    }
    // 获取底部按钮外边距
    protected void getBottomButtonMargin() {
        int dimenId = R.dimen.torviria_blank_bottom_button_marginb_rom13_5;
        if (VDeviceUtils.isPad()) {
            if (getContext() instanceof Activity) {
                int orientation = getContext().getResources().getConfiguration().orientation;
                boolean hasNavigationBar = VNavigationBarUtils.isNavigationBarShow((Activity)getContext());
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dimenId = hasNavigationBar ?
                        R.dimen.torviria_pad_blank_bottom_button_marginb_has_navigation_landscape_rom13_5 :
                        R.dimen.torviria_pad_blank_bottom_button_marginb_no_navigation_landscape_rom13_5;
                } else {
                    dimenId = hasNavigationBar ?
                        R.dimen.torviria_pad_blank_bottom_button_marginb_has_navigation_portrait_rom13_5 :
                        R.dimen.torviria_pad_blank_bottom_button_marginb_no_navigation_portrait_rom13_5;
                }
            }
        }
        bottomButtonMarginBottom = context.getResources().getDimensionPixelSize(dimenId);
    }
    // 获取底部按钮
    public View getBottomButtonView() {
        // Returns null before refreshContent builds the bottom button or when center buttons took
        // its place.
        if (bottomButton != null && bottomButton.getView() != null) {
            return bottomButton.getView();
        }
        return null;
    }
    // 获取中间按钮布局
    public View getCenterButtonLayout() {
        return centerButtonLayout;
    }

    public View getFirstCenterButtonView() {
        if (firstCenterButton != null && firstCenterButton.getView() != null) {
            return firstCenterButton.getView();
        }
        return null;
    }

    /**
     * Uses reflection to reach the window manager service and call its freeform-task method by
     * name, returning the first task bundle. Any failure is logged and yields null, as does an
     * empty list.
     */
    protected Bundle getFreeModeBundle() {
        // 通过反射获取自由窗口任务列表中的第一项
        List<Bundle> freeformTasks;
        Bundle freeBundle = null;
        try {
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWMS = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService");
            getWMS.setAccessible(true);
            Object wms = getWMS.invoke(windowManagerGlobalClass);
            Method getFreeTask = wms.getClass().getDeclaredMethod("getVivoFreeformTasks");
            getFreeTask.setAccessible(true);
            freeformTasks = (List<Bundle>)getFreeTask.invoke(wms);
            if (!VCollectionUtils.isEmpty(freeformTasks)) {
                freeBundle = freeformTasks.get(0);
            }
        } catch (Exception e) {
            VLogUtils.d("VBaseBlankView", "getFreeModeBundle error");
        }
        return freeBundle;
    }
    // 根据窗口信息获取屏幕高度
    protected int getFullScreenHeight() {
        WindowManager windowManager = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        android.graphics.Rect outBounds = new android.graphics.Rect();
        Point outSize = new Point();
        display.getRealSize(outSize);
        outBounds.set(0, 0, outSize.x, outSize.y);
        return outBounds.height();
    }
    // 获取图标视图
    public View getIconView() {
        return iconView;
    }
    // 布局边距
    protected void getOperationButtonMargin() {
        boolean isLandscape = VViewUtils.isScreenOrientationLand(context);
        operationButtonMarginTop = context.getResources().getDimensionPixelSize(VDeviceUtils.isPad() ?
            R.dimen.torviria_pad_blank_button_margin_top_rom13_5 :
            isLandscape ?
                R.dimen.torviria_blank_button_horizontal_margin_top_rom13_5 :
                R.dimen.torviria_blank_button_margin_top_rom13_5);
        int secondButtonMarginTopRes = !isOverseas ? R.dimen.torviria_blank_second_button_margin_top_os_6_0
            : isVos6OrLater ? R.dimen.torviria_blank_second_button_margin_top_vos7_0 : R.dimen.torviria_blank_second_button_margin_top_vos6_0;
        secondButtonMarginTop = context.getResources().getDimensionPixelSize(secondButtonMarginTopRes);
    }

    @Override
    public Activity getResponsiveSubject() {
        return activity;
    }
    // 获取第二个按钮
    public View getSecondCenterButtonView() {
        if (secondCenterButton != null && secondCenterButton.getView() != null) {
            return secondCenterButton.getView();
        }
        return null;
    }

    /**
     * The field is stored before updatePictureMode runs because that method reads this.windowInfo
     * for the forced-centre offset and through isPictureModeActive. Margins and bottom-button
     * spacing are refreshed only on domestic builds.
     */
    @Override
    public void onResponsiveConfigChanged(Configuration newConfig, WindowInfo windowInfo, boolean changed) {
        this.windowInfo = windowInfo;
        updatePictureMode(windowInfo);
        if (!isOverseas) {
            updateMargins(windowInfo);
            updateBottomButton(windowInfo);
        }
    }

    /**
     * Only overseas builds do anything here; the utility calls one of the three callbacks, and
     * domestic builds keep the background from the layout or theme.
     */
    protected void updateSystemColors() {
        if(getContext() != null){
            if (isOverseas) {
                VThemeIconUtils.setSystemColorOS4(getContext(), followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setMyDynamicColor() {
                        applyRom14Colors();
                    }
                    @Override
                    public void setMyDynamicColorNightMode() {
                        applyNightColors();
                    }
                    @Override
                    public void setViewDefaultColor() {
                        applyDefaultColors();
                    }
                });
            }
        }
    }

    /**
     * Runs once per instance. The order is spring effect, force-dark off, text weight, dimensions,
     * content, then colors, so content is built from freshly loaded sizes. A later reattach skips
     * all of it and keeps the existing content.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInitialized) {
            // 判断视图是否已初始化
            setSpringEffect(true);
            disableForceDark();
            updateTextWeight();
            loadDimensions();
            // 加载视图尺寸
            refreshContent();
            // 刷新视图内容
            updateSystemColors();
            // 更新视图颜色
            isInitialized = true;
            // 视图已初始化
        }
    }

    /**
     * Icon color following is reapplied each time. Under isFeatureOffice6_0, the icon is shown
     * again and the buttons are rebuilt; without an explicit orientation they go back to vertical,
     * and onLayout may later switch them to horizontal if the content overflows.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChangeHelper.onConfigurationChanged(newConfig);
        updateSystemColors(); // 更新系统颜色
        if (blankIconController != null) { // 检查图标控制器是否为空
            blankIconController.setFollowSystemColor(followSystemColor); // 设置图标是否跟随系统颜色
        }
        if(VFeatureUtils.isFeatureOffice6_0() && !isLayoutPending){
            VViewUtils.setVisibility(iconView, VISIBLE); // 显示图标
            if(orientationSet){
                centerButtonLayout.removeAllViews();
                addCenterButtons();
            }else {
                centerButtonOrientation = LinearLayout.VERTICAL;
                centerButtonLayout.removeAllViews();
                addCenterButtons();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag makes the next initIconDrawable of this instance create a new
        // controller.
        iconDrawableInited = false;
        // 图标可否加载初始化
        if (blankIconController != null) {
            blankIconController.clearAnimationCallbacks();
        }
        // 清除图标动画回调
    }

    /**
     * Three exclusive cases place the center block: page centering, bottom-button reserve, then
     * forced picture-mode screen centering. Every write first checks that the top margin actually
     * changes, because setLayoutParams requests another layout and unconditional writes would
     * relayout on every pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom); // 调用父类的布局方法
        if(changed && VFeatureUtils.isFeatureOffice6_0() && !isLayoutPending){
            // Posted so the arrangement check runs after this layout pass completes and reads
            // finished heights rather than ones still being computed.
            post(() -> updateLayoutForHeight()); // 更新布局以适应新高度
        }
        VLogUtils.d("VBaseBlankView", "onLayout-mPageCenterVertical:" + pageCenterVertical + " centerBottom is " + centerBottomMargin);
        if (pageCenterVertical && !isPictureMode) {
            int contentHeight = blankCenterLayout.getHeight(); // 获取中心布局的高度
            int layoutHeight = bottom - top; // 计算布局高度
            // The height left for centering excludes the bottom-button reserve and topSpace; only
            // when the block fits in it is screen centering attempted.
            int pageCenterHeight = layoutHeight - centerBottomMargin - topSpace; // 计算下边距及顶部距离后的高度
            if (pageCenterHeight > contentHeight) { // 判断页面居中高度是否大于内容高度
                int windowCenter = getFullScreenHeight() / 2; // 获取全屏高度的一半
                int[] layoutLocationArr = {0, 0}; // 初始化位置数组
                getLocationOnScreen(layoutLocationArr); // 获取屏幕位置
                int layoutTopMargin = layoutLocationArr[1]; // 获取布局在屏幕上的Y坐标

                if (layoutTopMargin >= 0) {
                    // The view must span the screen's middle for screen centering; otherwise the
                    // block is centered within the view by the fallback below.
                    if (layoutTopMargin < windowCenter && layoutTopMargin + layoutHeight > windowCenter) { // 判断布局是否跨过屏幕中心
                        int[] blankCenterLocationArr = {0, 0}; // 初始化中心布局位置数组
                        blankCenterLayout.getLocationOnScreen(blankCenterLocationArr); // 获取中心布局屏幕位置
                        int contentScreenY = blankCenterLocationArr[1]; // 获取中心布局屏幕Y坐标
                        int pageCenterY = windowCenter - contentHeight / 2; // 计算页面中心位置
                        // Example: screen 2400 gives windowCenter 1200; view top 200 and block 600
                        // give offset 1200 - 200 - 300 = 700. With pageCenterHeight 2000 the block
                        // fits, so its top margin becomes 700 and it spans 900 to 1500 on screen,
                        // centered at 1200.
                        int offset = windowCenter - layoutLocationArr[1] - contentHeight / 2; // 计算偏移量

                        if (VLogUtils.sIsDebugOn) {
                            VLogUtils.d("VBaseBlankView", "windowCenter : " + windowCenter + " layoutHeight : " + layoutHeight + " contentHeight : " + contentHeight + " layoutScreenY : " + layoutLocationArr[1] + " | contentScreenY : " + contentScreenY + " pageCenterY : " + pageCenterY + " centerMarginTop : " + offset + "_vblank_6.1.0.3");
                        }

                        // An offset at or beyond either edge of the free space would push the
                        // block outside its room, so the in-view fallback is used instead.
                        if (offset <= 0 || offset >= pageCenterHeight - contentHeight) {
                            ViewGroup.LayoutParams params = blankCenterLayout.getLayoutParams(); // 获取布局参数
                            if (params instanceof RelativeLayout.LayoutParams) { // 检查布局参数类型
                                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) params;
                                int centerMarginTop = layoutHeight - contentHeight;
                                int marginTop = centerMarginTop / 2;
                                // Fallback: half the free space, unless that would not clear the
                                // reserve. Example: layoutHeight 1000, block 600 and reserve 250
                                // give 400 free; half is 200, which is at most 250, so the margin
                                // is 400 - 250 = 150, leaving the reserve below.
                                if (marginTop <= centerBottomMargin) {
                                    marginTop = centerMarginTop - centerBottomMargin;
                                }
                                marginTop += topSpace;
                                if (rp.topMargin != marginTop) {
                                    rp.bottomMargin = centerBottomMargin;
                                    rp.topMargin = marginTop;
                                    rp.removeRule(RelativeLayout.CENTER_VERTICAL);
                                    blankCenterLayout.setLayoutParams(rp);
                                }
                            }
                        } else if (blankCenterLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams && ((RelativeLayout.LayoutParams) blankCenterLayout.getLayoutParams()).topMargin != offset + topSpace) {
                            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) blankCenterLayout.getLayoutParams();
                            rp.bottomMargin = centerBottomMargin;
                            rp.topMargin = offset + topSpace;
                            rp.removeRule(RelativeLayout.CENTER_VERTICAL);
                            blankCenterLayout.setLayoutParams(rp);
                        }
                    } else {
                        ViewGroup.LayoutParams params = blankCenterLayout.getLayoutParams(); // 获取布局参数
                        if (params instanceof RelativeLayout.LayoutParams) { // 检查布局参数类型
                            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) params;
                            int centerMarginTop = layoutHeight - contentHeight;
                            int marginTop = centerMarginTop / 2;
                            if (marginTop <= centerBottomMargin) {
                                marginTop = centerMarginTop - centerBottomMargin;
                            }
                            marginTop += topSpace;
                            if (rp.topMargin != marginTop) {
                                rp.bottomMargin = centerBottomMargin;
                                rp.topMargin = marginTop;
                                rp.removeRule(RelativeLayout.CENTER_VERTICAL);
                                blankCenterLayout.setLayoutParams(rp);
                            }
                        }
                    }
                } else {
                    // A negative screen y means the view starts above the screen, and the block is
                    // left where it is.
                    VLogUtils.d("VBaseBlankView", "onLayout layoutLocation[1] is " + layoutTopMargin);
                }
            } else {
                // The block does not fit, so it is pinned at topSpace from the top.
                ViewGroup.LayoutParams params = blankCenterLayout.getLayoutParams(); // 获取布局参数
                if (params instanceof RelativeLayout.LayoutParams && ((RelativeLayout.LayoutParams) params).topMargin != topSpace) {
                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) params;
                    rp.bottomMargin = centerBottomMargin;
                    rp.topMargin = topSpace;
                    rp.removeRule(RelativeLayout.CENTER_VERTICAL);
                    blankCenterLayout.setLayoutParams(rp);
                }
            }
        } else if (centerBottomMargin > 0) {
            int contentHeight = blankCenterLayout.getHeight();
            // Example: height 1500, topSpace 0, block 600 and reserve 200 leave 900, which is at
            // least 400, so the block is centered with a 200 bottom margin.
            int layoutVisibleHeight = bottom - top - topSpace - contentHeight;
            if (layoutVisibleHeight >= centerBottomMargin * 2) {
                ViewGroup.LayoutParams params = blankCenterLayout.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) params;
                    if (rp.topMargin != -1) {
                        rp.bottomMargin = centerBottomMargin;
                        // -1 marks the centering state, so the check above can tell that it is
                        // already applied on later passes.
                        rp.topMargin = -1;
                        rp.addRule(RelativeLayout.CENTER_VERTICAL);
                        blankCenterLayout.setLayoutParams(rp);
                    }
                }
            } else {
                ViewGroup.LayoutParams params = blankCenterLayout.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) params;
                    // Example: height 900, block 600 and reserve 200 leave 300, less than 400, so
                    // the top margin is max(300 - 200, 0) = 100; the block spans 100 to 700 and
                    // the bottom 200 stays free for the button.
                    int marginTop = topSpace + Math.max(layoutVisibleHeight - centerBottomMargin, 0);
                    if (rp.topMargin != marginTop) {
                        rp.bottomMargin = centerBottomMargin;
                        rp.topMargin = marginTop;
                        rp.removeRule(RelativeLayout.CENTER_VERTICAL);
                        blankCenterLayout.setLayoutParams(rp);
                    }
                }
            }
        } else if (isPictureMode && forcePictureModeScreenCenter && isPictureModeActive()){
            // Picture mode with forced screen centering places the block at getCenterOffset plus
            // topSpace.
            int offset = getCenterOffset() + topSpace;
            ViewGroup.LayoutParams params = blankCenterLayout.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) params;
                if (rp.topMargin != offset) {
                    rp.bottomMargin = centerBottomMargin;
                    rp.topMargin = offset;
                    rp.removeRule(RelativeLayout.CENTER_VERTICAL);
                    blankCenterLayout.setLayoutParams(rp);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no spring option and nothing to scroll, the gesture is declined, so the scroll view
        // neither drags nor consumes it.
        if (!needSpring && !needSpringByNSL && !isContentScrollable()) {
            return false; // 如果不需要弹簧效果且内容不可滚动，则不处理触摸事件
        }
        return super.onTouchEvent(ev); // 其他情况下调用父类的触摸事件处理方法
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility); // 调用父类的可见性变化处理方法
        // This callback also fires when an ancestor's visibility changes; any non-visible state
        // stops the icon and cancels a running show, whose cancel handler restores full alpha.
        if (visibility != View.VISIBLE) { // 检查视图是否不可见
            if (blankIconController != null) { // 检查图标控制器是否为空
                blankIconController.stop(); // 停止图标动画
            }
            if (showAnimator != null && showAnimator.isRunning()) { // 检查显示动画是否正在运行
                showAnimator.cancel(); // 取消显示动画
            }
        }
    }

    /**
     * Domestic builds use weight 60 on both texts, through the pad helper or the phone helper.
     * Overseas builds use 500 for the main text from merged version 6, and pads then set 600 for
     * the main text and 500 for the assist text.
     */
    protected void updateTextWeight() {
        if (!isOverseas) {
            if (VDeviceUtils.isPad()) {
                VTextWeightUtils.setTextWeightRom14(blankTextView, 60);
                VTextWeightUtils.setTextWeightRom14(blankAssistTextView, 60);
            } else {
                VTextWeightUtils.setTextWeight60(blankTextView);
                VTextWeightUtils.setTextWeight60(blankAssistTextView);
            }
        } else {
            if(VRomVersionUtils.getMergedRomVersion(context) >= 6) {
                VTextWeightUtils.setTextWeightCustom(blankTextView, 500);
            }
            if (VDeviceUtils.isPad()) {
                VTextWeightUtils.setTextWeightCustom(blankTextView, 600);
                VTextWeightUtils.setTextWeightCustom(blankAssistTextView, 500);
            }
        }
    }

    /**
     * Same as onResponsiveConfigChanged except that text and button margins are not recomputed.
     */
    @Override
    public void onWindowInfoChanged(WindowInfo windowInfo) {
        this.windowInfo = windowInfo;
        updatePictureMode(windowInfo);
        if (!isOverseas) {
            updateBottomButton(windowInfo);
        }
    }

    /**
     * Skipped while a show fade is running unless forceShow is set. The sequence builds the icon
     * if needed, cancels a running hide, resets alpha, hides, scrolls to the top, restarts the
     * icon and starts the fade, which makes the view visible at its first frame. Old callbacks are
     * cleared first so repeated calls do not stack restart callbacks.
     */
    public void showBlank() {        
        if (!isShowing || forceShow) {
            initIconDrawable();
            if (hideAnimator != null && hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }
            hideContent();
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
            }
            scrollTo(0, 0); // 视图滚动
            if (blankIconController != null) {
                blankIconController.clearAnimationCallbacks();
                if (alwaysAnimating) {
                    Animatable2.AnimationCallback callback = new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            if (alwaysAnimating) {
                                blankIconController.start();
                            }
                        }
                    };
                    blankIconController.registerAnimationCallback(callback);
                    // 完成动画再次重头开始播
                }
                blankIconController.start();
            }
            showAnimator.start();
            // 渐显动画
        }
    }

    /**
     * Only the bottom margin is refreshed, and only when a bottom button text exists; the button
     * itself is not rebuilt.
     */
    protected void updateBottomButton(WindowInfo windowInfo) {
        if (!TextUtils.isEmpty(bottomButtonText)) {
            getBottomButtonMargin();
            VViewUtils.setMarginBottom(bottomOperateLayout, bottomButtonMarginBottom);
        }
    }

    /**
     * Applies at once, but only overseas builds react, since updateSystemColors does nothing
     * otherwise.
     */
    public void setBackgroundFollowSystemColor(boolean followSystemBackground) {
        this.followSystemBackground = followSystemBackground;
        updateSystemColors();
    }
    // 配置辅助文本
    public void setBlankAssistText(CharSequence blankAssistText) {
        this.blankAssistText = blankAssistText;
        if (!TextUtils.isEmpty(blankAssistText)) {
            blankAssistTextView.setText(this.blankAssistText);
            blankAssistTextView.setVisibility(VISIBLE);
            contentDescriptionBuilder.setLength(0);
            String blankTextStr = "";
            if (textMap.get("blank_text") != null) {
                blankTextStr = " " + textMap.get("blank_text");
            }
            contentDescriptionBuilder.append(blankTextStr).append("\n").append(blankAssistText);
            textMap.put("blank_assist_text", blankAssistText);
            if (iconTextLayout != null && contentDescriptionBuilder.length() > 0) {
                // TalkBack 文字阅读
                iconTextLayout.setContentDescription(contentDescriptionBuilder.toString());
            }
        } else {
            blankAssistTextView.setVisibility(GONE);
        }
    }
    // 配置主要文本
    public void setBlankText(CharSequence blankText) {
        this.blankText = blankText;
        blankTextView.setText(blankText);
        contentDescriptionBuilder.setLength(0);
        contentDescriptionBuilder
            .append(blankText)
            .append(textMap.get("blank_assist_text") != null? " " + textMap.get("blank_assist_text"):"");
        textMap.put("blank_text", blankText);
        if (iconTextLayout != null && contentDescriptionBuilder.length() > 0) {
            iconTextLayout.setContentDescription(contentDescriptionBuilder.toString());
        }
    }

    public void setBlankViewListener(BlankViewListener mListener) {
    }

    // 配置底部按钮点击监听器
    public void setBottomButtonClickListener(View.OnClickListener listener) {
        bottomButtonListener = listener;
        if (bottomButton != null && bottomButton.getView() != null) {
            bottomButton.getView().setOnClickListener(bottomButtonListener); // 添加点击事件监听器
        }
    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    /**
     * This and the two setters below only store the value and do not clear iconDrawableInited, so
     * they reach the icon only when initIconDrawable next builds a controller.
     */
    public void setLottieKeyPathMap(HashMap<String[], Integer> lottieKeyPathMap) {
        this.lottieKeyPathMap = lottieKeyPathMap;
    }

    public void setLottieKeyPaths(List<String[]> lottieKeyPaths) {
        this.lottieKeyPaths = lottieKeyPaths;
    }

    public void setLottieParams(List<Object> lottieParams) {
        this.lottieParams = lottieParams;
    }
    /**
     * 支持文字字号配置
     * @param maxFontLevel 可接受的文字字号等级，-1表示走默认字号标准。
     */
    public void setMaxFontLevel(int maxFontLevel) {
        // Read by refreshContent, so a new level shows only after the next refresh or build.
        this.maxFontLevel = maxFontLevel;
    }

    public void setNeedDismissAnim(boolean need) {
        needDismissAnim = need;
    }

    /**
     * Read at first attach by setSpringEffect and on every touch; changing it after attach affects
     * touch handling but not the spring call already made.
     */
    public void setNeedSpring(boolean need) {
        needSpring = need;
    }

    public void setNeedSpringByNSL(boolean needSpringByNSL) {
        this.needSpringByNSL = needSpringByNSL;
    }

    public void setNestedScrollEnable(boolean enabled) {
        setNeedSpring(enabled);
    }

    /**
     * Only stored; refreshContent and onLayout read it later, and setTopSpace checks it, so set it
     * before calling setTopSpace.
     */
    public void setPageCenterVertical(boolean pageCenter) {
        this.pageCenterVertical = pageCenter;
    }
    // 配置根视图点击监听器
    public void setRootViewOnClickListener(View.OnClickListener rootClickListener) {
        this.rootViewClickListener = rootClickListener;
        if (rootView != null) {
            rootView.setOnClickListener(rootViewClickListener);
        }
    }

    /**
     * Calls a boolean method of that name on this view through the reflection helper, and only
     * when needSpring is set.
     */
    protected void setSpringEffect(Boolean enabled) {
        if (!needSpring) {
            return;
        }
        String methodName = "setSpringEffect";
        Class clz[] = {boolean.class};
        Object value[] = {enabled};
        VReflectionUtils.invokeMethod(this, methodName, clz, value);
    }

    public void setSvgPathMap(HashMap<String, Integer> svgPathMap) {
        this.svgPathMap = svgPathMap;
    }

    public void setSvgPaths(List<String> svgPaths) {
        this.svgPaths = svgPaths;
    }

    /**
     * 设置顶部间距，页面未垂直居中时同时设为视图的顶部外边距。
     * @param topSpace 顶部间距
     */
    public void setTopSpace(int topSpace) {
        if (!pageCenterVertical) { // 如果不是页面垂直居中
            VViewUtils.setMarginTop(this, topSpace); // 设置视图顶部外边距
        }
        this.topSpace = topSpace;
    }
    // 配置是否使用默认按钮颜色
    public void setUseDefaultButtonColor(boolean useDefaultButtonColor) {
        this.useDefaultButtonColor = useDefaultButtonColor;
    }
    // 更新外边距
    protected void updateMargins(WindowInfo windowInfo) {
        getOperationButtonMargin();
        getBlankTextMarginTop();
        VViewUtils.setMarginTop(blankTextView, (int)textMarginTop);
        VViewUtils.setMarginTop(centerButtonLayout, operationButtonMarginTop);
        if (!TextUtils.isEmpty(secondCenterButtonText) && secondCenterButton != null) {
            if (centerButtonLayout.getOrientation() == LinearLayout.VERTICAL) {
                VViewUtils.setMarginTop(secondCenterButton.getView(), secondButtonMarginTop);
            } else {
                VViewUtils.setMarginTop(secondCenterButton.getView(), 0);
            }
        }
    }
    // 根据窗口信息更新图片模式
    public void updatePictureMode(WindowInfo windowInfo) {
        if (windowInfo == null) { // 检查窗口信息是否为空
            return;
        }
        boolean newIsPictureMode = false; // 初始化新的图片模式状态
        int windowMode = windowInfo.getWindowMode(); // 获取窗口模式
        if (windowMode == 256 || windowMode == 2) {
            newIsPictureMode = true; // 设置新的图片模式状态为true
        } else if (windowMode == 4) {
            newIsPictureMode = isTallWindow(windowInfo); // 检查是否为高窗口
        }
        if (isPictureMode != newIsPictureMode) { // 如果图片模式状态发生变化
            isPictureMode = newIsPictureMode; // 更新图片模式状态
            if (pageCenterVertical) { // 如果页面垂直居中
                VLogUtils.i(" updatePictureMode :" + windowInfo.toString() + "_vblank_6.1.0.3"); // 打印窗口信息
                ViewGroup.LayoutParams params = blankCenterLayout.getLayoutParams(); // 获取布局参数
                if (params instanceof RelativeLayout.LayoutParams) { // 检查布局参数类型
                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) params;
                    rp.topMargin = rp.bottomMargin = centerBottomMargin;
                    if (isPictureMode) { // 如果为图片模式
                        if (!forcePictureModeScreenCenter || !isPictureModeActive()) { // 如果不强制屏幕居中
                            rp.addRule(RelativeLayout.CENTER_VERTICAL); // 设置内容居中
                        } else if (!isFirstUpdate){ // 强制屏幕居中并且不是第一次更新
                            // Only mode 256 uses a real offset; a negative offset falls back to
                            // CENTER_VERTICAL, and the comparison is against the reserve the top
                            // margin was just reset to.
                            int offset = this.windowInfo.getWindowMode() == 256?getCenterOffset():0;
                            if(offset < 0){
                                if (rp.topMargin != offset) {
                                    rp.addRule(RelativeLayout.CENTER_VERTICAL);
                                }
                            } else if (rp.topMargin != offset) {
                                rp.bottomMargin = centerBottomMargin;
                                rp.topMargin = offset;
                                rp.removeRule(RelativeLayout.CENTER_VERTICAL);
                                blankCenterLayout.setLayoutParams(rp);
                            }
                        }
                    } else { // 如果不为图片模式
                        // Leaving picture mode removes the centering rule and zeroes the top
                        // margin, handing placement back to onLayout's page-centering branch.
                        rp.topMargin = 0; // 设置顶部外边距为0
                        rp.removeRule(RelativeLayout.CENTER_VERTICAL); // 移除垂直居中规则
                    }
                    blankCenterLayout.setLayoutParams(rp); // 设置布局参数
                }
            }
        }
        isFirstUpdate = false; // 标记首次更新
    }

    /**
     * Arrangement chosen by getLayoutModeForHeight and applied by applyLayoutMode.
     */
    enum LayoutMode {HORIZONTAL, VERTICAL}

    /**
     * Builder setters write straight into the target view's fields and skip silently when no view
     * exists; nothing changes on screen until build. The weak reference is held only by the
     * builder, since the view keeps its own context.
     */
    public static class Builder {
        private WeakReference<Context> contextWeakReference;
        private VBlankView vBlankView;

        public Builder(Context context) {
            contextWeakReference = new WeakReference<>(context);
            if (contextWeakReference.get() != null) {
                vBlankView = new VBlankView(contextWeakReference.get());
            }
        }

        /**
         * Reconfigures an existing view; build then reloads dimensions, rebuilds content and
         * reapplies colors on it.
         */
        public Builder(VBlankView blankView) {
            vBlankView = blankView;
        }

        /**
         * Mirrors the content steps of the first attach but leaves out the spring effect,
         * force-dark and text weight, and does not show the view; showBlank is still needed.
         */
        public VBlankView build() {
            vBlankView.loadDimensions();
            vBlankView.refreshContent();
            vBlankView.updateSystemColors();
            return vBlankView;
        }
        // 重置风格
        public Builder resetStyle() {
            setLottieJson("");
            setIconResource(0);
            setText("");
            setAssistText("");
            setCenterButton("", "", null, null);
            setButtonOrientation(LinearLayout.VERTICAL);
            setPageCenter(false);
            setCenterButtonColor(0);
            setBottomButton("", null);
            setBottomButtonColor(0);
            setButtonFollowColor(true);
            setBlankIconDrawable(null);
            setBlankTextColor(-1);
            setBlankAssistTextColor(-1);
            setBlankTextSize(-1);
            setBlankAssistTextSize(-1);
            setAlwaysAnimating(false);
            setUseDefaultButtonColor(isVivoPhone);
            setMaxFontLevel(-1);
            setBackgroundFollowSystemColor(true);
            setLottieParams(null);
            return this;
        }

        public Builder setActivity(Activity activity) {
            if (vBlankView != null) {
                vBlankView.activity = activity;
            }
            return this;
        }

        public Builder setAlwaysAnimating(boolean alwaysAnimating) {
            if (vBlankView != null) {
                vBlankView.alwaysAnimating = alwaysAnimating;
            }
            return this;
        }

        public Builder setAssistText(CharSequence text) {
            if (vBlankView != null) {
                vBlankView.blankAssistText = text;
            }
            return this;
        }
        // 背景是否跟随系统
        public Builder setBackgroundFollowSystemColor(boolean followSystemColor) {
            if (vBlankView != null) {
                vBlankView.followSystemBackground = followSystemColor;
            }
            return this;
        }
        // 次要文字颜色设置
        public Builder setBlankAssistTextColor(int textColorResId) {
            if (vBlankView != null) {
                vBlankView.blankAssistTextColor = textColorResId;
            }
            return this;
        }
        // 次要文字大小设置
        public Builder setBlankAssistTextSize(int textSize) {
            if (vBlankView != null) {
                vBlankView.blankAssistTextSizeOverride = textSize;
            }
            return this;
        }

        /**
         * Always clears iconDrawableInited, but the drawable is used only when iconResource is 0
         * and iconLottieJson is empty.
         */
        public Builder setBlankIconDrawable(Drawable drawable) {
            if (vBlankView != null) {
                vBlankView.blankIconDrawable = drawable;
                vBlankView.iconDrawableInited = false;
            }
            return this;
        }

        public Builder setBlankTextColor(int textColorResId) {
            if (vBlankView != null) {
                vBlankView.blankTextColor = textColorResId;
            }
            return this;
        }

        public Builder setBlankTextSize(int textSize) {
            if (vBlankView != null) {
                vBlankView.blankTextSize = textSize;
            }
            return this;
        }
        // 底部按钮设置
        public Builder setBottomButton(CharSequence buttonText, View.OnClickListener listener) {
            if (vBlankView != null) {
                vBlankView.bottomButtonText = buttonText;
                vBlankView.bottomButtonListener = listener;
            }
            return this;
        }

        public Builder setBottomButtonColor(int buttonColorResId) {
            if (vBlankView != null) {
                vBlankView.bottomButtonColor = buttonColorResId;
            }
            return this;
        }

        /**
         * Ignored while followSystemColor is false; setFollowSystemColor called later overwrites
         * it.
         */
        @Deprecated
        public Builder setButtonFollowColor(boolean buttonFollowColor) {
            if (vBlankView != null && vBlankView.followSystemColor) {
                vBlankView.buttonFollowColor = buttonFollowColor;
            }
            return this;
        }

        /**
         * Marks the orientation as chosen, so the switch methods and onConfigurationChanged
         * restore this value instead of replacing it.
         */
        public Builder setButtonOrientation(int orientation) {
            if (vBlankView != null) {
                vBlankView.orientationSet=true;
                vBlankView.centerButtonOrientation = orientation;
            }
            return this;
        }
        // 中间按钮设置
        public Builder setCenterButton(CharSequence firstButtonText, CharSequence secondButtonText,
                View.OnClickListener firstListener, View.OnClickListener secondListener) {
            if (vBlankView != null) {
                vBlankView.firstCenterButtonText = firstButtonText;
                vBlankView.secondCenterButtonText = secondButtonText;
                vBlankView.firstCenterButtonListener = firstListener;
                vBlankView.secondCenterButtonListener = secondListener;
            }
            return this;
        }

        public Builder setCenterButtonColor(int buttonColorResId) {
            if (vBlankView != null) {
                vBlankView.centerButtonColor = buttonColorResId;
            }
            return this;
        }
        // 全局色设置
        public Builder setFollowSystemColor(boolean followSystemColor) {
            if (vBlankView != null) {
                vBlankView.followSystemColor = followSystemColor;
                vBlankView.buttonFollowColor = followSystemColor;
            }
            return this;
        }
        // 图片模式下是否强制屏幕居中
        public Builder setForcePictureModeScreenCenter(boolean forcePictureModeScreenCenter) {
            if (vBlankView != null) {
                vBlankView.forcePictureModeScreenCenter = forcePictureModeScreenCenter;
            }
            return this;
        }
        // 图标设置
        public Builder setIconResource(int resId) {
            if (vBlankView != null && vBlankView.iconResource != resId) {
                vBlankView.iconResource = resId;
                vBlankView.iconDrawableInited = false;
            }
            return this;
        }

        public Builder setIsInPanel(boolean isInPanel) {
            if (vBlankView != null) {
                vBlankView.isInPanel = isInPanel;
            }
            return this;
        }

        public Builder setIsLottieDrawable(boolean isLottieDrawable) {
            if (vBlankView != null) {
                vBlankView.isLottieDrawable = isLottieDrawable;
            }
            return this;
        }

        /**
         * The argument must be non-null because equals is called on it; a changed value clears
         * iconDrawableInited so the icon is rebuilt.
         */
        public Builder setLottieJson(String lottieJson) {
            if (vBlankView != null && !lottieJson.equals(vBlankView.iconLottieJson)) {
                vBlankView.iconLottieJson = lottieJson;
                vBlankView.iconDrawableInited = false;
            }
            return this;
        }

        public Builder setLottieKeyPathMap(HashMap<String[], Integer> lottieKeyPathMap) {
            if (vBlankView != null) {
                vBlankView.lottieKeyPathMap = lottieKeyPathMap;
            }
            return this;
        }

        public Builder setLottieKeyPaths(List<String[]> lottieKeyPaths) {
            if (vBlankView != null) {
                vBlankView.lottieKeyPaths = lottieKeyPaths;
            }
            return this;
        }

        /**
         * Goes through the view's setter, which only stores the list for the next controller
         * build.
         */
        public Builder setLottieParams(List<Object> lottieParams) {
            if (vBlankView != null) {
                vBlankView.setLottieParams(lottieParams);
            }
            return this;
        }

        public Builder setMaxFontLevel(int level) {
            if (vBlankView != null) {
                vBlankView.maxFontLevel = level;
            }
            return this;
        }

        public Builder setPageCenter(boolean pageCenterVertical) {
            if (vBlankView != null) {
                vBlankView.pageCenterVertical = pageCenterVertical;
            }
            return this;
        }

        public Builder setSvgPathMap(HashMap<String, Integer> svgPathMap) {
            if (vBlankView != null) {
                vBlankView.svgPathMap = svgPathMap;
            }
            return this;
        }

        public Builder setSvgPaths(List<String> svgPaths) {
            if (vBlankView != null) {
                vBlankView.svgPaths = svgPaths;
            }
            return this;
        }
        // 中要文字设置
        public Builder setText(CharSequence text) {
            if (vBlankView != null) {
                vBlankView.blankText = text;
            }
            return this;
        }

        public Builder setUseDefaultButtonColor(boolean useDefaultButtonColor) {
            if (vBlankView != null) {
                vBlankView.useDefaultButtonColor = useDefaultButtonColor;
            }
            return this;
        }
    }
}
