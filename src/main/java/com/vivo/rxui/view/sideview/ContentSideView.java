/*
 * Hosts a main-side fragment next to a content container and shows or hides that side inside an
 * enclosing parent side view. init reads the styled attributes, inflates content_side_view, wires
 * the divider lines, mask and toggle button, and picks a size-based or default init strategy.
 * addSideFragment commits the fragment and then runs initSide, which builds a SideInitParam, asks
 * the strategy for a start state and maps it to a show or hide call. Back presses and mask clicks
 * hide the parent side view first if it is showing, and only otherwise hide this one.
 * setParentSideView should run before initSide, because the parent feeds the init parameters and
 * getAvailableWidth.
 */
package com.vivo.rxui.view.sideview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import util.DensityUtils;
import util.Logger;
import util.ViewUtils;

import priority.PriorityConfig;

import com.torviria.core.utils.VFeatureUtils;
import com.vivo.libresponsive.R;
import com.vivo.responsivecore.DeviceInfo2;
import com.vivo.rxui.view.splitview.impl.SplitView;
import com.vivo.rxui.view.splitview.impl.StatusBarSideView;

import sizebased.DeviceKeys;
import sizebased.PriorityManager;

/**
 *可以添加左右fragment的，布局简单，{@link R.layout.content_side_view}
 */
public class ContentSideView extends SideView{
    private final String TAG="ContentSideView";

    public ContentSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public ContentSideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only a strictly positive translation counts; zero or a negative offset returns false.
     */
    public boolean isMainSideTranslated() {
        return mMainSideContainer.getTranslationX() > 0;
    }

    /**
     * 添加左右fragment
     * @param mainSideFragment 左边主fragment
     * @param supplementaryAreaFragment 右边副fragment
     */
    @Override
    public void addSideFragment(Fragment mainSideFragment, Fragment supplementaryAreaFragment) {
        // replaceSideFragment stores the fragment before its null checks, so initSide(null) still
        // runs when no transaction was committed; the null argument makes initSide fetch fresh
        // device info.
        replaceSideFragment(mainSideFragment, supplementaryAreaFragment);
        initSide(null);
    }

    /**
     * 替换左边主fragment
     * @param mainSideFragment 左边主fragment
     * @param supplementaryAreaFragment 不用
     */
    public void replaceSideFragment(Fragment mainSideFragment, Fragment supplementaryAreaFragment) {
        this.mSideFragment = mainSideFragment;
        if (mFragmentManager == null) {
            Logger.warn(TAG, "addSideFragment mFragmentManager is null!");
            return;
        }
        if (mSideFragment == null) {
            Logger.warn(TAG, "addSideFragment mSideFragment is null!");
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.main_side_content, mSideFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but this
        // replacement can then be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 处理后退事件，如外层有side view,先隐藏外层side view
     * @param keyCode
     * @param event
     * @return true:屏蔽后退事件
     */
    @Override
    public boolean doSideKeyEvent(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "doSideKeyEvent");
        // The key code is read from the event, not from the keyCode parameter.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The parent's side is hidden first; this side is hidden only when the parent's side
            // is already hidden. With no parent set, neither branch runs and false is returned so
            // the back event passes on.
            if (isSideShow()&&mSideView!=null&&mSideView.isSideShow()){
                mSideView.hideSide(true);
                return true;
            }else if(isSideShow()&&mSideView!=null&&mSideView.isSideHide()){
                hideSide(true);
                return true;
            }
        }
        Logger.debug(TAG, "doSideKeyEvent false");
        return false;
    }

    @Override
    protected int getAvailableWidth() {
        // The parent's recent priority result wins over the raw device width, rounded to whole
        // pixels: a result width of 412.6 gives 413.
        PriorityConfig mPriorityDelegate = mSideView != null ? mSideView.getRecentPriorityDelegate() : null;
        return mPriorityDelegate != null ? Math.round(mPriorityDelegate.getResult().getWidth()) : currentDeviceInfo.getWidth();
    }

    @Override
    protected void handleMsg(SideMessage msgData) {
        // Messages that arrive during an animation or before a fragment is set are dropped, not
        // queued.
        if (isInAnimMove()) {
            Logger.warn(TAG, "handleMsg is inAnim!");
            return ;
        }
        if (mSideFragment == null) {
            Logger.warn(TAG, "is not initSide!");
            return;
        }
        mMainSideContainer.setVisibility(View.VISIBLE);
        mContentContainer.setVisibility(View.VISIBLE);
        //忽略外层set的按钮
        mSideControlButton.setVisibility(GONE);
        //是否支持滑动
        boolean enableSlide = msgData.enableSlide;
        //是否有动画
        boolean animate = msgData.animate;
        //是否有回弹动画
        boolean isSpringAnimate= msgData.springAnimate;
        Logger.info(TAG, "handleMessage enableSlide:" + enableSlide + ",animate:" + animate + ",msgCode:" + msgData.msgCode+",isSpringAnimate:"+isSpringAnimate);
        Logger.debug(TAG, "mContentSideView=" + mContentSideView);
        // Code 2 starts showing and code 6 starts hiding. Any other code only makes both
        // containers visible.
        switch (msgData.msgCode) {
            case 2:
                showSideStart(animate, enableSlide,isSpringAnimate);
                break;
            case 6:
                hideSideStart(animate, enableSlide,isSpringAnimate);
                break;
            default:
                break;
        }
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        mContext = context;
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        mFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SideViewAttr, 0, 0);
        //遮罩颜色
        mMaskColor = ta.getDrawable(R.styleable.SideViewAttr_maskColor_content_side);
        //竖屏的副侧宽度
        portraitSideWidth = ta.getDimensionPixelSize(R.styleable.SideViewAttr_portraitSideWidth_content_side,DensityUtils.dp2px(mContext, 320));
        //横屏副侧宽度
        landscapeSideWidth = ta.getDimensionPixelSize(R.styleable.SideViewAttr_landscapeSideWidth_content_side,DensityUtils.dp2px(mContext, 320));

        //副屏状态：收起或者展开
        mPhoneContentState = ta.getInt(R.styleable.SideViewAttr_phone_contentState_content_side, 2);
        //直板机显示横屏的遮罩方式:0：收起次侧边窗时不遮罩，1：收起次侧边窗时遮罩
        phoneMaskViewType = ta.getInt(R.styleable.SideViewAttr_phone_maskViewType_content_side,0);

        //竖折叠时折叠屏显示竖屏布局副屏状态：收起或者展开，以便适配折叠屏形态，优先级高于竖屏布局方式
        mPortraitContentState = ta.getInt(R.styleable.SideViewAttr_portrait_contentState_content_side,0);
        // When the unfold attribute is absent, the unfolded portrait state copies the portrait
        // state.
        mUnfoldPortraitContentState = ta.getInt(R.styleable.SideViewAttr_unfold_portrait_contentState_content_side,mPortraitContentState);


        // The default mask type depends on the state: an unset portrait state reads as 0, which
        // makes the mask type default to 1; any other state defaults it to 0.
        if(mPortraitContentState==0){
            portraitMaskViewType=ta.getInt(R.styleable.SideViewAttr_portrait_maskViewType_content_side,1);
        }else{
            portraitMaskViewType=ta.getInt(R.styleable.SideViewAttr_portrait_maskViewType_content_side,0);
        }
        //展开时遮罩方式:0：收起次侧边窗时不遮罩，1：收起次侧边窗时遮罩
        unfoldPortraitMaskViewType=ta.getInt(R.styleable.SideViewAttr_unfold_portrait_maskViewType_content_side,portraitMaskViewType);
        //横折叠时折叠屏显示横屏布局副屏状态：收起或者展开，以便适配折叠屏形态，优先级高于横屏布局方式
        mLandscapeContentState = ta.getInt(R.styleable.SideViewAttr_landscape_contentState_content_side,1);
        // The landscape state defaults to 1, so with both attributes unset the landscape mask type
        // resolves to 0 below.
        mUnfoldLandscapeContentState = ta.getInt(R.styleable.SideViewAttr_unfold_landscape_contentState_content_side,mLandscapeContentState);

        if(mLandscapeContentState==0){
            landscapeMaskViewType=ta.getInt(R.styleable.SideViewAttr_landscape_maskViewType_content_side,1);
        }else{
            landscapeMaskViewType=ta.getInt(R.styleable.SideViewAttr_landscape_maskViewType_content_side,0);
        }

        //展开时遮罩方式:0：收起次侧边窗时不遮罩，1：收起次侧边窗时遮罩
        unfoldLandscapeMaskViewType=ta.getInt(R.styleable.SideViewAttr_unfold_landscape_maskViewType_content_side,landscapeMaskViewType);
        //侧边窗分割线颜色
        lineColor = ta.getDrawable(R.styleable.SideViewAttr_lineColor_content_side);
        //侧边窗分割线宽度
        lineWidth = ta.getDimensionPixelSize(R.styleable.SideViewAttr_lineWidth_content_side,2);
        //折叠屏展开侧边窗分割线宽度
        unfoldLineWidth = ta.getDimensionPixelSize(R.styleable.SideViewAttr_unfold_lineWidth_content_side,lineWidth);
        //是否显示分割线
        lineVisible = ta.getInt(R.styleable.SideViewAttr_lineVisibility_content_side,View.VISIBLE);
        //收起侧边窗后遮罩层拖动模式
        slideModel=ta.getInt(R.styleable.SideViewAttr_slideModel_content_side,1);
        //折叠屏展开侧边窗后遮罩层拖动模式
        unfoldSlideModel=ta.getInt(R.styleable.SideViewAttr_unfold_slideModel_content_side,slideModel);
        //是否显示状态栏分割线
        statusBarLine = ta.getBoolean(R.styleable.SideViewAttr_statusBarLine_content_side, false);
        // 是否开启分级联动
        mIsSizeBaseEnabled = ta.getBoolean(R.styleable.SideViewAttr_isSizeBaseEnabled, false);
        // Size-based linkage needs both the attribute and the feature check. The navigation
        // auto-switch default then follows that combined result.
        mIsSizeBaseEnabled = mIsSizeBaseEnabled && VFeatureUtils.isFeatureOffice6_0();
        // 开启分级联动后，默认开启导航栏自适应开关
        mIsAutoSwitchNavigation = ta.getBoolean(R.styleable.SideViewAttr_enableAutoSwitchNavigation, mIsSizeBaseEnabled);
        // currentDeviceInfo must be non-null before setupSizeBasedConfig reads it below.
        if(currentDeviceInfo==null){
            currentDeviceInfo=getDeviceInfo(getContext());
        }
        // The resize and template attributes are read only in size-based mode; otherwise
        // mIsMainSideResizeable keeps whatever value it already had.
        if (mIsSizeBaseEnabled) {
            // 是否开启次侧用量调整功能
            mIsMainSideResizeable = ta.getBoolean(R.styleable.SideViewAttr_isMainSideResizeable, true);
            // 优先满足次侧布局方式
            mCurrentTemplateMode = ta.getInt(R.styleable.SideViewAttr_sidePriorityTemplateMode, 0);
            // 优先满足次侧布局配置
            String strategy = ta.getString(R.styleable.SideViewAttr_contentSizeBaseStrategyConfig);
            setupSizeBasedConfig(currentDeviceInfo, mCurrentTemplateMode, strategy);
        }
        // All attribute reads must come before recycle; the TypedArray cannot be used afterwards.
        ta.recycle();
        // The layout is attached to this view, so the findViewById lookups that follow only work
        // after this call.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.content_side_view, this, true);
        mMainSideContainer=(LinearLayout)findViewById(R.id.main_side_container_side);
        mMainSide=(FrameLayout)findViewById(R.id.main_side_content);
        mContentContainer=(FrameLayout)findViewById(R.id.container_side_content);
        mSideControlButton=(AlphaAnimImageView)findViewById(R.id.btn_toggle_side);
        mMaskView=findViewById(R.id.view_portrait_mask);
        mMainSideLine=findViewById(R.id.main_side_line);
        mSupplySideLine = findViewById(R.id.supply_side_line);
        mStatusBarSideView = new StatusBarSideView(mContext, mMainSideLine, mMaskView, statusBarLine, maskClick);
        // The resize handle is looked up and given its drag callback only when resizing is
        // enabled, so it stays unset otherwise.
        if(mIsMainSideResizeable) {
            mMainSideResizeHandleView=contentView.findViewById(R.id.content_side_resize_handle_view);
            mMainSideResizeHandleView.setDragCallback(mMainSideDragCallback);
        }
        if (lineColor != null) {
            mMainSideLine.setBackground(lineColor);
            mSupplySideLine.setBackground(lineColor);
        } else {
            ViewUtils.setupDefaultStyle(mMainSideLine);
            mMainSideLine.setBackgroundColor(getResources().getColor(R.color.default_sideview_line));
            ViewUtils.setupDefaultStyle(mSupplySideLine);
            mSupplySideLine.setBackgroundColor(getResources().getColor(R.color.default_sideview_line));
        }
        // Both lines are given the same LayoutParams object, with its width set from
        // getLineWidth(). When the lines are GONE they keep their inflated params.
        if (lineVisible != View.GONE) {
            ViewGroup.LayoutParams lp = mMainSideLine.getLayoutParams();
            lp.width = getLineWidth();
            mMainSideLine.setLayoutParams(lp);
            mSupplySideLine.setLayoutParams(lp);
        }
        mSideControlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "ContentSideView mSideControlButton click");
                toggleSide(true);
            }
        });

        if(mMaskColor!=null){
            mMaskView.setBackground(mMaskColor);
        }else{
            mMaskView.setBackgroundColor(getResources().getColor(R.color.default_side_mask));
        }

        // A listener set from outside replaces the default behaviour. The default acts only when
        // the mask is clickable and not in edit mode, and it uses the same parent-first order as
        // doSideKeyEvent.
        mMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "MaskView click:"+mMaskViewClikable+","+isEdit+", maskViewOnClickListener : " + maskViewOnClickListener);
                if (maskViewOnClickListener != null) {
                    maskViewOnClickListener.onClick(v);
                } else if(mMaskViewClikable&&!isEdit){
                    if(mSideView!=null&&mSideView.isSideShow()){
                        mSideView.hideSide(true);
                    }else if(isSideShow()&&mSideView!=null&&mSideView.isSideHide()){
                        hideSide(true);
                    }
                }
            }
        });
        // The view is made focusable, including in touch mode, and takes focus, because a view
        // must hold focus to receive key events.
        setFocusableInTouchMode(true);
        setFocusable(true);
        requestFocus();
        requestFocusFromTouch();
        mIsRtl= ViewUtils.isRtl();
        // Half the system touch slop is used, so a scaled slop of 16 px becomes 8 px.
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop()/2;
        Logger.info(TAG, "mTouchSlop : " + mTouchSlop);
        // The split view is sized to fill the content container in both directions before it is
        // added.
        if (mContentSplitView) {
            mSplitView = new SplitView(context, attrs, this);
            ViewGroup.LayoutParams layoutParams=mSplitView.getLayoutParams();
            if(layoutParams==null){
                layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            }else{
                layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mSplitView.setLayoutParams(layoutParams);
            mContentContainer.addView(mSplitView);
        }
        if (mIsSizeBaseEnabled) {
            updateInitSideStrategy(new SizeBasedSideStrategy());
        } else {
            updateInitSideStrategy(new DefaultSideStrategy());
        }
        // 外部注入优先满足动态配置
        if (mMainSideSizeDimensionConfig != null && initSideStrategy != null) {
            if (initSideStrategy instanceof PriorityManager) {
                PriorityManager tmpPriorityManager = (PriorityManager) initSideStrategy;
                tmpPriorityManager.setPriorityLayoutConfig(mMainSideSizeDimensionConfig);
            }
        }
        // Line and mask styling are passed to the status-bar view only when it reports itself
        // enabled.
        if (mStatusBarSideView.isEnabled()) {
            mStatusBarSideView.setLineColor(lineColor);
            mStatusBarSideView.setLineWidth(lineWidth);
            mStatusBarSideView.setLineVisibility(lineVisible);
            mStatusBarSideView.setMaskColor(mMaskColor);
        }
    }

    @Override
    protected void statusViewMove(float positionOffset) {
        // In size-based mode the status-bar view does not follow the slide offset.
        if (mIsSizeBaseEnabled) {
            return;
        }
        super.statusViewMove(positionOffset);
    }

    @Override
    protected DeviceKeys setupPriorityConfig(DeviceKeys mConfig) {
        // The config is returned unchanged, so no per-device adjustment happens here.
        return mConfig;
    }

    /**
     * 初始化侧边窗状态
     * @param deviceInfo
     */
    @Override
    protected void initSide(DeviceInfo2 deviceInfo) {
        // Nothing is initialised until a fragment has been set.
        if (mSideFragment == null) {
            return;
        }
        if (deviceInfo == null) {
            currentDeviceInfo = getDeviceInfo(getContext());
        } else {
            currentDeviceInfo = deviceInfo;
        }
        boolean isStateChange=false;
        // A state change is flagged only when both the previous and current orientation are
        // portrait, the responsive state differs, and a previous state was recorded (non-zero).
        // For example, a previous state of 2 and a current state of 3 in portrait sets the flag;
        // on the first call the stored state is 0, so it does not.
        if (ORIENTATION == Configuration.ORIENTATION_PORTRAIT
                && currentDeviceInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT
                && currentDeviceInfo.getResponsiveState() != mResponsiveState && mResponsiveState != 0) {
            isStateChange =true;
        }
        // The stored values are updated only after the comparison, so the next call compares
        // against this one.
        ORIENTATION = currentDeviceInfo.getOrientation();
        mResponsiveState = currentDeviceInfo.getResponsiveState();
        int sideType=getSideShowType();
        Logger.info(TAG, "initSide deviceInfo:" + currentDeviceInfo.toString()+",stateChanged:"+isStateChange+","+mEnableSlide + "," + isEdit + "," + sideType + ",ORIENTATION=" + ORIENTATION+",mContentSideView="+ mContentSideView);
        // SideDynamicState is created once and, when the strategy is a PriorityManager, linked to
        // it.
        if (mSideDynamicState == null) {
            mSideDynamicState = new SideDynamicState(mContext, this.getClass().getSimpleName(), mNeedRecordAdjustSideWidth);
            if (initSideStrategy != null) {
                if (initSideStrategy instanceof PriorityManager) {
                    mSideDynamicState.setPriorityManager((PriorityManager) initSideStrategy);
                }
            }
        }
        if (initSideStrategy != null) {
            SideInitParam initParam = new SideInitParam().setSideShowType(sideType)
                    .setEnableSlide(mEnableSlide)
                    .setEdit(isEdit)
                    .setStateChanged(isStateChange)
                    .setSaveCompressState(mSaveCompressState)
                    .setContentSide(true)
                    .setParentSideView(mSideView)
                    .setCurrentState(mCurrentState)
                    .setAutoSwitchNavigation(mIsAutoSwitchNavigation)
                    .setPhoneSupplySideWidthProp(phoneSupplySideWidthProp)
                    .setPortraitSideWidth(portraitSideWidth)
                    .setLandscapeSideWidth(landscapeSideWidth)
                    .setAutoSwitchNavigation(mIsAutoSwitchNavigation)
                    .setSizeDimensionConfig(mMainSideSizeDimensionConfig)
                    .setSideDynamicState(mSideDynamicState);
            initSideParam = initParam;
            int initState = 0;
            // The order of steps differs by mode. Size-based mode gets the start state first, then
            // computes the priority width from getAvailableWidth() and sizes the side from that
            // result. Default mode sizes the side before calling onInit.
            if (mIsSizeBaseEnabled) {
                initState = initSideStrategy.onInit(this, currentDeviceInfo, initSideParam);
                mRecentLayoutDelegate = tryUpdatePriorityWidth(getAvailableWidth());
                updateSideWidth(ORIENTATION, sideType, initSideParam);
                if (mIsAutoSwitchNavigation) {
                    setupNavigationView();
                }
            } else {
                updateSideWidth(ORIENTATION, sideType, initParam);
                initState = initSideStrategy.onInit(this, currentDeviceInfo, initSideParam);
            }

            Logger.info(TAG, "initSide initState:" + initState + ",initSideParam:" + initSideParam.toString());
            // Start states map as 1 to show, 0 to hide, 2 to show the supply side and 3 to hide
            // it; any other value hides. None of these are animated.
            switch (initState) {
                case 1:
                    showSide(false, true);
                    break;
                case 0:
                    hideSide(false, true);
                    break;
                case 2:
                    showSupplySide(false, true);
                    break;
                case 3:
                    hideSupplySide(false, true);
                    break;
                default:
                    hideSide(false, true);
                    break;
            }
        }
    }

    @Override
    protected boolean isInit() {
        // The check only looks at the fragment reference, so it is true even when the fragment
        // transaction was skipped.
        if (mSideFragment != null) {
            Logger.debug(TAG, "isInit:true");
            return true;
        }
        Logger.debug(TAG, "isInit:false");
        return false;
    }

    /**
     * 设置外层的sideview
     * @param sideView
     */
    public void setParentSideView(SideView sideView) {
        // The parent is used by the back handling, the mask clicks, getAvailableWidth and the init
        // parameters, so it only takes effect in initialisation if set before initSide runs.
        this.mSideView=sideView;
    }
}
