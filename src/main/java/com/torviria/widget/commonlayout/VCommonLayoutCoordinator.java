/*
 * Builds a coordinator layout whose top bar, current scrolling content and optional bottom bar
 * share one CommonBlurLogic, so the bars' blur follows the content's scrolling. The constructor
 * reads styled attributes and inflates the top bar: a toolbar or tab layout, an add-more view and,
 * when needed, a search view. onFinishInflate creates the view pager blur manager and binds the
 * top anchor. The first onMeasure binds the bottom and search-result anchors and the first blur
 * target. Entering or leaving search swaps the view pager, scroll target, top anchor and adapter
 * item list between the main content and the search result content.
 */
package com.torviria.widget.commonlayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.torviria.core.blur.VBlurLinearLayout;
import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.navigation.VBottomNavigationView;
import com.torviria.widget.search.VSearchView;
import com.torviria.widget.smartrefresh.VSmartRefreshLayout;
import com.torviria.widget.vcoordinatorlayout.VAppBarLayout;
import com.torviria.widget.vcoordinatorlayout.VCoordinatorLayout;
import com.torviria.widget.vcoordinatorlayout.VToolbarBehavior;
import com.torviria.widget.vcoordinatorlayout.resources.HeaderBehavior;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.List;

import blurlogic.CommonBlurLogic;
import blurlogic.CommonLayoutHelper;
import floatutils.FloatUtils;
import viewpagerblur.ViewPagerBlurManager;
import blurdimens.BlurHelper;

/*
 * LayoutCoordinator
 * 主要作用:
 *      将title、topaddmore、标题栏、内容区域NestedScrollView、底部栏进行联动模糊
 */
@SuppressLint("CustomViewStyleable")
public class VCommonLayoutCoordinator extends VCoordinatorLayout implements CommonLayoutHelper.CommonLayoutHost {
    /**
     * Log tag used only by logTargetViewDetails.
     */
    private static final String TAG = "VCommonLayoutCoordinator";

    /**
     * Each shorter constructor passes null attributes or zero style values down the chain, ending
     * in the four-argument constructor.
     */
    public VCommonLayoutCoordinator(Context context) {
        this(context, null);
    }
    public VCommonLayoutCoordinator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public VCommonLayoutCoordinator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }
    /**
     * Only the first three arguments reach super; defStyleRes is used only by loadAttrs.
     * Attributes must load before the top views, because loadTopTargetView reads mTitletype,
     * mTitleLogoType and the custom layout ids that loadAttrs fills.
     */
    public VCommonLayoutCoordinator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        loadAttrs(attrs, defStyleAttr, defStyleRes);
        loadTopTargetView();
    }

    /**
     * Created with this host during field initialization, which runs after the super constructor
     * and before loadAttrs. Its initialize and bindCoordinator calls wait until the first measure.
     */
    private CommonBlurLogic mCommonBlurLogic = new CommonBlurLogic(this);

    /**
     * Layout inflated into the custom toolbar stub for every title type except 5 and 6.
     */
    private int mCustomVToolbarLayoutId;
    /**
     * Used instead of mCustomVTabLayoutLayoutId when the title type is 6.
     */
    private int mCustomVTabLayoutLayoutIconId;
    private int mCustomVTabLayoutLayoutId;
    //标题栏样式
    protected int mTitletype = 0;
    // 根据mTitleLogoType区分标题样式(1表示使用logo样式)
    private int mTitleLogoType = 0;
    // 顶部合并栏view布局id
    protected int mTopviewLayoutIdByTitleType;

    /**
     * Set to the add-more view when the add-more type is 1; otherwise getSearchView inflates it
     * lazily. The search state queries cast it to VSearchView.
     */
    protected View mSearchView;
    /**
     * Found after the top layout is inflated, and null if that layout has no such container;
     * addChildViewToTopTargetAddMoreContainer then does nothing.
     */
    protected FrameLayout mTopTargetAddMoreContainer;
    /**
     * Cached on first lookup by getToolbarDivider.
     */
    private View mToolbarDivider;
    /**
     * Typed as Object and holds a ViewPagerBlurManager once loadViewPager creates one. Each use
     * checks instanceof, so calls made before then have no effect.
     */
    private Object mViewPagerBlurManager;
    /**
     * Set only when BarAnchorHelper returns a positive tab layout id.
     */
    private View mVTabLayout;

    /**
     * Read by isRefreshScrollByTop; the setter assigns it only when the value changes.
     */
    private boolean isRefreshScrollByTop = true;

    /**
     * Comes from the attribute, or from BlurHelper's default. It is also the fallback when the
     * coordinator has no total-padding tag.
     */
    private int vscrollBlurPaddingBottom;
    private int vscrollBlurPaddingTop;

    /**
     * Within this class, only setVSearchViewInSearchStart changes this, setting it to false when
     * search starts with a mask view.
     */
    private boolean isRefreshBottomViewBlurALpha = true;
    private boolean isNeverRefreshBottomViewBlur = false;
    private boolean isNeverRefreshTopViewBlur = false;
    private boolean isRefreshTopViewBlurALpha = true;
    /**
     * Comes from the attribute and defaults to false. Only its getter reads it here.
     */
    private boolean vblurRefreshByAppbarLayoutOffsetChanged = false;

    /**
     * Never reset, so the anchor and blur setup in onMeasure runs once per instance, even across
     * detach and reattach.
     */
    private boolean hasInitByOnMeasure = false;

    // viewpager适配器
    private List<Object> mViewPagerAdapterItems = new ArrayList<>();
    // 顶部合并栏搜索结果的viewpager适配器
    private List<Object> mTitleAddmoreSearchViewResultViewPagerAdapterItems = new ArrayList<>();

    /**
     * 根据编排特性属性赋值
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    private void loadAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Defaults: title type 0, no logo, the built-in toolbar and tab layouts, paddings from
        // BlurHelper, and both scroll view padding flags true. Title types 5 and 6 take the same
        // tab layout attribute. The typed array is recycled at the end.
        TypedArray arr = mContext.obtainStyledAttributes(attrs, R.styleable.VCommonLayoutCoordinator, defStyleAttr, defStyleRes);
        mTitletype = arr.getInt(R.styleable.VCommonLayoutCoordinator_vtitleType, 0);
        mTitleLogoType = arr.getInt(R.styleable.VCommonLayoutCoordinator_titleLogoType, 0);
        mCustomVToolbarLayoutId = arr.getResourceId(R.styleable.VCommonLayoutCoordinator_vcustomVToolbarLayoutId, R.layout.child_top_viewstub_inflateview_vtoolbar);
        mCustomVTabLayoutLayoutId = arr.getResourceId(R.styleable.VCommonLayoutCoordinator_vcustomVTabLayoutId, R.layout.child_top_viewstub_inflateview_vtablyout);
        mCustomVTabLayoutLayoutIconId = arr.getResourceId(R.styleable.VCommonLayoutCoordinator_vcustomVTabLayoutId, R.layout.child_top_viewstub_inflateview_vtablyout);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        vscrollBlurPaddingTop = arr.getDimensionPixelOffset(R.styleable.VCommonLayoutCoordinator_vscrollBlurPaddingTop, BlurHelper.getDefaultBlurPaddingTop(getContext()));
        vscrollBlurPaddingBottom = arr.getDimensionPixelOffset(R.styleable.VCommonLayoutCoordinator_vscrollBlurPaddingBottom, BlurHelper.getDefaultBlurPaddingBottom(getContext()));
        // These two flags are declared further down without initializers, so the values read here
        // are kept after construction.
        vscrollViewPaddingTopView = arr.getBoolean(R.styleable.VCommonLayoutCoordinator_vscrollViewPaddingTopView, true);
        vscrollViewPaddingBottomView = arr.getBoolean(R.styleable.VCommonLayoutCoordinator_vscrollViewPaddingBottomView, true);
        vblurRefreshByAppbarLayoutOffsetChanged = arr.getBoolean(R.styleable.VCommonLayoutCoordinator_vblurRefreshByAppbarLayoutOffsetChanged, false);
        arr.recycle();
    }

    /**
     * 根据标题类型加载顶部栏布局及其子view
     */
    protected void loadTopTargetView() {
        // BarAnchorHelper chooses the layout from this coordinator's state. If the id is not a
        // usable resource, nothing is inflated, and the add-more view, tab layout and container
        // stay unset.
        mTopviewLayoutIdByTitleType = BarAnchorHelper.getTopViewLayoutId(this);
        if (!VResUtils.isAvailableResId(mTopviewLayoutIdByTitleType)) {
            return;
        }
        // With a root and no attach flag, inflate attaches the layout to this coordinator and
        // returns the root. The next line therefore narrows the result to the top bar view by its
        // id.
        View inflate = LayoutInflater.from(mContext).inflate(mTopviewLayoutIdByTitleType, this);
        inflate = VViewUtils.findViewById(inflate, getTargetTopBarViewId());
        final View vToolbarContentView;
        // Title types 5 and 6 fill the tab layout stub as the toolbar content, using the plain or
        // icon tab layout id. Every other type fills the custom toolbar stub.
        if (mTitletype == 5) {
            vToolbarContentView = VViewUtils.inflateVS(inflate, R.id.orginui_vcommonlayout_toptargetview_vtablayout_viewsub, mCustomVTabLayoutLayoutId);
        } else if (mTitletype == 6) {
            vToolbarContentView = VViewUtils.inflateVS(inflate, R.id.orginui_vcommonlayout_toptargetview_vtablayout_viewsub, mCustomVTabLayoutLayoutIconId);
        } else {
            vToolbarContentView = VViewUtils.inflateVS(inflate, R.id.orginui_vcommonlayout_toptargetview_customvtoolbar_viewsub, mCustomVToolbarLayoutId);
        }
        // Registers the content with the coordinator's toolbar behavior as type 1, initializes it,
        // and turns the title logo on only when mTitleLogoType is 1.
        VToolbarBehavior.setEnabledInCoordinator(vToolbarContentView, true);
        VToolbarBehavior.setToolbarType(vToolbarContentView, 1);
        VToolbarBehavior.initToolbar(vToolbarContentView);
        VToolbarBehavior.setTitleLogo(vToolbarContentView, mTitleLogoType == 1);
        // mTitleAddMoreView is not declared in this class. It receives whatever add-more layout
        // BarAnchorHelper picks for the current state.
        final int addmoreViewType = BarAnchorHelper.getAddMoreViewLayoutId(this);
        mTitleAddMoreView = VViewUtils.inflateVS(inflate, R.id.orginui_vcommonlayout_toptargetview_addmoreview_viewstub, addmoreViewType);
        final int vTabLayoutViewType = BarAnchorHelper.getTabLayoutLayoutId(this);
        // A tab layout is inflated only for a positive layout id; zero or negative leaves
        // mVTabLayout null.
        if (vTabLayoutViewType > 0) {
            mVTabLayout = VViewUtils.inflateVS(inflate, R.id.orginui_vcommonlayout_toptargetview_vtablayout_viewsub, vTabLayoutViewType);
        }
        // Add-more type 1 makes the add-more view the search view, so getSearchView never inflates
        // a separate one.
        if (getTitleAddMoreViewType() == 1) {
            mSearchView = mTitleAddMoreView;
        }
        // Searched from the whole coordinator, not only from the top bar.
        mTopTargetAddMoreContainer = (FrameLayout) VViewUtils.findViewById(this, R.id.torviria_vcommonlayout_topaddmoreview_container);
        // Bound after all stubs are filled, so the behavior sees the final toolbar content.
        VToolbarBehavior.bindToolbar(this, vToolbarContentView);
        // When the top bar is a blur layout with blur params, its blur alpha is fixed at 240.
        if (inflate instanceof VBlurLinearLayout) {
            VBlurLinearLayout vBlurLinearLayout = ((VBlurLinearLayout) inflate);
            if (vBlurLinearLayout.getBlurParams() != null) {
                vBlurLinearLayout.getBlurParams().setBlurAlpha(240);
            }
        }
    }

    /**
     * Runs after the XML children are added, so loadViewPager can find declared view pagers. It
     * then binds the top bar's bottom anchor (true marks the top side) and hooks the toolbar's
     * layout changes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadViewPager();
        BarAnchorHelper.initBarAnchorView(true, getTargetTopBarAnchorBottomViewId(), getTargetTopBarAnchorBottomViewFlag(), this);
        resetFilterBreakPoint_bindNewViewLayoutChange();
    }

    /**
     * If search has not started, the search-result anchor is hidden. Accessibility focus visits
     * the top bar before both the main and search-result scroll content. The toolbar host binding
     * is then repeated before the superclass attaches.
     */
    @Override
    public void onAttachedToWindow() {
        if (!isVSearchViewInSearchByStart()) {
            View targetTopBarSearchViewResultAnchorBottomView = getTargetTopBarSearchViewResultAnchorBottomView();
            VViewUtils.setVisibility(targetTopBarSearchViewResultAnchorBottomView, View.GONE);
        }
        VViewUtils.setAccessibilityTraversalBefore(getTargetTopBarView(), getCurBlurTargetNestScroll());
        VViewUtils.setAccessibilityTraversalBefore(getTargetTopBarView(), getTitleAddmoreSearchViewResultNestScroll());
        resetFilterBreakPoint_bindNewViewLayoutChange();
        super.onAttachedToWindow();
    }

    /**
     * Measuring the children first lets the one-time anchor setup run against measured views.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initBarAnchorVieByOnMeasure();
    }

    /**
     * 仅在首次测量时初始化顶部、底部锚点view及模糊逻辑
     */
    private void initBarAnchorVieByOnMeasure() {
        // Later measure passes return here at once.
        if (hasInitByOnMeasure) {
            return;
        }
        hasInitByOnMeasure = true;
        //可选的底部栏目标view,如BottomNavigationView
        BarAnchorHelper.initBarAnchorView(false, getTargetBottomBarAnchorTopViewId(), getTargetBottomBarAnchorTopViewFlag(), this);
        // 可选的搜索结果顶部锚点view
        BarAnchorHelper.initBarAnchorView(true, getTargetTopBarSearchViewResultAnchorBottomViewId(), getTargetTopBarAnchorBottomViewFlag(), this);
        // Runs after both anchor bindings and passes the current anchors to switchBlurCalculator.
        initBluTopBottomView();
    }

    /**
     * 初始化模糊逻辑,并切换到当前的滚动内容view
     */
    private void initBluTopBottomView() {
        // The blur logic is initialized and bound to this coordinator before the first target
        // switch uses it.
        mCommonBlurLogic.initialize(mContext);
        mCommonBlurLogic.bindCoordinator(this);
        // At first setup, force and updateAppbar are both false, so the initial binding neither
        // forces a refresh nor changes the appbar.
        switchBlurCalculator(getCurBlurTargetNestScroll(), getCurBlurTargetScrollView(), getTargetTopBarAnchorBottomView(), getTargetBottomBarAnchorTopView(), false, false);
        // Without a bottom bar, the blur still works for the top; only the gravity fix is skipped.
        View targetBottomBarView = getTargetBottomBarView();
        if (targetBottomBarView == null) {
            return;
        }
        // 将底部栏定在底部
        ViewGroup.LayoutParams layoutParams = targetBottomBarView.getLayoutParams();
        // Only CoordinatorLayout params carry gravity. setLayoutParams, which requests a new
        // layout, is called only when the gravity actually differs from bottom and horizontal
        // center.
        if ((layoutParams instanceof CoordinatorLayout.LayoutParams)) {
            CoordinatorLayout.LayoutParams layoutParams_s = (CoordinatorLayout.LayoutParams) layoutParams;
            if (layoutParams_s.gravity != (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
                layoutParams_s.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                targetBottomBarView.setLayoutParams(layoutParams_s);
            }
        }
    }

    /**
     * Inflates the search view lazily, and only when the title shows a search menu; it starts
     * INVISIBLE. Otherwise the current mSearchView is returned, possibly null. The unchecked cast
     * means a wrong T fails at the caller.
     */
    public <T extends View> T getSearchView() {
        if (isTitleShowSearchMenu()) {
            if (mSearchView == null) {
                mSearchView = VViewUtils.inflateVS(getTargetTopBarView(), R.id.orginui_vcommonlayout_toptargetview_vtoobar_vsearchview_viewsub, BarAnchorHelper.getSearchViewLayoutId(-1));
                mSearchView.setVisibility(View.INVISIBLE);
            }
        }
        return (T) mSearchView;
    }

    /**
     * Null when no tab layout was inflated.
     */
    public <T extends View> T getTabLayoutView() {
        return (T) mVTabLayout;
    }

    /**
     * toolbar底部横线view
     * @return
     */
    public View getToolbarDivider() {
        // A failed lookup leaves the field null, so the next call searches again.
        if(mToolbarDivider == null){
            mToolbarDivider = findViewById(R.id.orginui_vcommonlayout_toptargetview_vtoobar_divider);
        }
        return mToolbarDivider;
    }

    public FrameLayout getTopTargetAddMoreViewContainer() {
        return mTopTargetAddMoreContainer;
    }

    /**
     * 向顶部合并栏容器添加子view,并让顶部模糊栏处理该view
     */
    public void addChildViewToTopTargetAddMoreContainer(View view, FrameLayout.LayoutParams params) {
        // Ignored when there is no container. Otherwise the view is added and, if the top bar is a
        // blur layout, registered as a blur child so the bar's blur accounts for it.
        FrameLayout topTargetAddMoreContainer = mTopTargetAddMoreContainer;
        if (topTargetAddMoreContainer == null) {
            return;
        }
        topTargetAddMoreContainer.addView(view, params);
        View targetTopBarView = getTargetTopBarView();
        if (!(targetTopBarView instanceof VBlurLinearLayout)) {
            return;
        }
        ((VBlurLinearLayout) targetTopBarView).addBlurChildView(view);
    }

    /**
     * Sets the header behavior's offset, then dispatches the same offset so appbar listeners see
     * it. Does nothing without an appbar or behavior.
     */
    public void customScrollOffset(int offset) {
        VAppBarLayout appBarLayout = getAppBarLayout();
        if (appBarLayout == null) {
            return;
        }
        HeaderBehavior vAppbarBehavior = appBarLayout.getVAppbarBehavior();
        if (vAppbarBehavior == null) {
            return;
        }
        vAppbarBehavior.setTopAndBottomOffset(offset);
        appBarLayout.dispatchOffsetChanged(offset);
    }

    /**
     * Same as the two-argument form with flag false.
     */
    public void customOverScrollOffset(int offset) {
        customOverScrollOffset(offset, false);
    }

    public void customOverScrollOffset(int offset, boolean flag) {
        VAppBarLayout appBarLayout = getAppBarLayout();
        if (appBarLayout == null) {
            return;
        }
        HeaderBehavior vAppbarBehavior = appBarLayout.getVAppbarBehavior();
        if (vAppbarBehavior == null) {
            return;
        }
        vAppbarBehavior.customOverScrollOffset(this, appBarLayout, offset, flag);
    }

    /**
     * Reads an Integer tag on this coordinator and falls back to the configured padding. For
     * example, with no tag and a padding of 24, the result is 24.
     */
    public int getVScrollBlurPaddingBottomTotal() {
        return VViewUtils.getTag(this, R.id.orginui_vcommonlayout_toptargetview_blur_paddingbottom_total, Integer.valueOf(vscrollBlurPaddingBottom)).intValue();
    }

    public int getVScrollBlurPaddingTopTotal() {
        return VViewUtils.getTag(this, R.id.orginui_vcommonlayout_toptargetview_blur_paddingtop_total, Integer.valueOf(vscrollBlurPaddingTop)).intValue();
    }

    /**
     * 存在viewpager时,创建viewpager模糊管理器(仅创建一次)
     */
    public void  loadViewPager(){
        // Does nothing when neither the main nor the search-result view pager exists. The manager
        // is created at most once, then pointed at the pager that matches the current search
        // state.
        if(getTargetViewPager()==null&&getTitleAddmoreSearchViewResultViewPager()==null){
            return;
        }
        // 防重复对象调用
       if(mViewPagerBlurManager!=null){
           return;
       }
       mViewPagerBlurManager = new ViewPagerBlurManager(this);
       switchViewPagerForVSearchView(isVSearchViewInsearchPreStart());
    }

    @Override
    public float getNestScrollTransContentY() {
        // Zero when no blur logic exists; isTargetNestScrollStateIdle treats zero as idle.
        return mCommonBlurLogic==null?0:mCommonBlurLogic.getNestScrollTransContentY();
    }

    @Override
    public void mergeScrollViewPaddingTopBottom(VCommonLayoutCoordinator commonLayoutCoordinator, View scrollView, int scrollViewPaddingTop, boolean useStandPadding, int expandLayoutToHeight) {
        // Acts only for scroll views other than the target scroll view. The padding is measured
        // from the top bar and its anchor when useStandPadding is true, otherwise from the bottom
        // bar and its anchor, and is then applied to the target scroll view.
        if (scrollView != getTargetScrollView()) {
            int barPadding = useStandPadding
                    ? CommonLayoutHelper.calculateBarPadding(this, getTargetTopBarView(), getTargetTopBarView(), getTargetTopBarAnchorBottomView(), null)
                    : CommonLayoutHelper.calculateBarPadding(this, getTargetBottomBarView(), getTargetBottomBarView(), getTargetBottomBarAnchorTopView(), null);
            BarAnchorHelper.mergeScrollViewPadding(this, getTargetScrollView(), barPadding, useStandPadding, expandLayoutToHeight);
        }
    }

    @Override
    public void updateVFastScrollbarPadding (View scrollView, Rect marginRect,Rect paddingRect){
        // Copies the given margin and padding to the target scroll view's fast scrollbar, but only
        // when another scroll view reports them.
        final View targetScrollView = getTargetScrollView();
        if (scrollView != targetScrollView) {
            BarAnchorHelper.updateFastScrollbarPadding(targetScrollView, marginRect, paddingRect);
        }
    }

    /**
     * Cached flag that setBottomTargetViewDividerVisibility keeps in step with the bottom bar.
     */
    public boolean isBottomTargetViewDividerVisibility() {
        return mBottomTargetViewDividerVisibility;
    }

    public boolean isNeverRefreshBottomViewBlur() {
        return isNeverRefreshBottomViewBlur;
    }

    public boolean isNeverRefreshTopViewBlur() {
        return isNeverRefreshTopViewBlur;
    }

    public boolean isRefreshBottomViewBlurAlpha() {
        return isRefreshBottomViewBlurALpha;
    }

    public boolean isRefreshTopViewBlurAlpha() {
        return isRefreshTopViewBlurALpha;
    }

    public int getVscrollBlurPaddingBottom() {
        return vscrollBlurPaddingBottom;
    }

    public int getVscrollBlurPaddingTop() {
        return vscrollBlurPaddingTop;
    }

    /**
     * 更新目标滚动view的内边距
     * @param searchResultContentScrollView
     * @param searchResultContentNestScroll
     */
    public void updateTargetScrollViewPadding(View searchResultContentScrollView, View searchResultContentNestScroll) {
        // Delegates to the blur logic, passing this coordinator as host.
        mCommonBlurLogic.updateTargetScrollViewPadding(this, searchResultContentScrollView, searchResultContentNestScroll);
    }

    /**
     * Set only by loadAttrs from its attribute, defaulting to true.
     */
    private boolean vscrollViewPaddingTopView;

    private boolean vscrollViewPaddingBottomView;

    public boolean isVscrollViewPaddingBottomView() {
        return vscrollViewPaddingBottomView;
    }

    public boolean isVscrollViewPaddingTopView() {
        return vscrollViewPaddingTopView;
    }

    @Override
    public <T extends View> T findTargetView(@IdRes int resId, View parentDefault, boolean findInCache) {
        return super.findTargetView(resId, parentDefault, findInCache);
    }

    /**
     * Returns the live list, not a copy. setViewPagerAdapterItems refills the same instance.
     */
    public List<Object> getViewPagerAdapterItems() {
        return mViewPagerAdapterItems;
    }

    public List<Object> getTitleAddMoreSearchViewResultViewPagerAdapterItems() {
        return mTitleAddmoreSearchViewResultViewPagerAdapterItems;
    }

    public boolean isRefreshScrollByTop() {
        return isRefreshScrollByTop;
    }

    /**
     * Despite the getter-style name, this sets the flag through setRefreshScrollByTop.
     */
    @Deprecated
    public void isRefreshScrollByTop(boolean refreshScrollByTop) {
        setRefreshScrollByTop(refreshScrollByTop);
    }

    public boolean isVblurRefreshByAppbarLayoutOffsetChanged() {
        return vblurRefreshByAppbarLayoutOffsetChanged;
    }

    /**
     * Like the other search queries, this may inflate the search view through getSearchView. It
     * assumes that view is a VSearchView.
     */
    public boolean isSearchViewUseMaskView() {
        View searchView = getSearchView();
        if (searchView == null) return false;
        return ((VSearchView) searchView).getSearchListMask() != null;
    }

    /**
     * Idle means the content translation is exactly zero.
     */
    public boolean isTargetNestScrollStateIdle() {
        return  0 == getNestScrollTransContentY();
    }

    public boolean isTopTargetViewDividerVisibility() {
        return mTopTargetViewDividerVisibility;
    }

    public boolean isVSearchViewAnimRunning() {
        // 搜索框动画是否正在执行
        View searchView = getSearchView();
        if (searchView == null) return false;
        return ((VSearchView) searchView).isAnimRunning();
    }

    @Deprecated
    public boolean isVSearchViewInSearch() {
        return isVSearchViewInSearchAftAnimEnd();
    }

    /**
     * True only once the enter animation has finished, unlike isVSearchViewInsearchPreStart, which
     * turns true as search starts.
     */
    public boolean isVSearchViewInSearchAftAnimEnd() {
        View searchView = getSearchView();
        if (searchView == null) return false;
        return ((VSearchView) searchView).isInSearchAftAnimEnd();
    }

    @Override
    public boolean isVSearchViewInsearchPreStart() {
        View searchView = getSearchView();
        if (searchView == null) return false;
        return ((VSearchView) searchView).isInSearchPreStart();
    }

    /**
     * A search click is handled only while the appbar is idle. If search has already started, the
     * content state does not matter. Otherwise the content must also be idle. For example, appbar
     * idle, no search, content translated 12 px: false.
     */
    public boolean isVSearchViewProcessSearchClick() {
        boolean isAppbarLayoutStateIdle = isAppbarLayoutStateIdle();
        if (!isAppbarLayoutStateIdle) return false;
        if (isVSearchViewInsearchPreStart()) {
            return true;
        }
        boolean isTargetNestScrollStateIdle = isTargetNestScrollStateIdle();
        if (!isTargetNestScrollStateIdle) return false;
        return true;
    }

    /**
     * 打印当前模糊目标view和状态,仅在调试模式下生效
     */
    public void logTargetViewDetails() {
        // Logs at error level, and only when debug logging is on. Each target view is shown with
        // its text1 tag, then the flags and the blur percentages and alphas from the blur logic.
        if (!VLogUtils.sIsDebugOn) {
            return;
        }
        VLogUtils.e(TAG,
                "logTarget: sb = " + new StringBuffer().append("\ntarget{")
                .append("\n------>getTargetTopView  = " + mCommonBlurLogic.getTargetTopView() + ",\u3010"
                + String.valueOf((Object) VViewUtils.getTag(mCommonBlurLogic.getTargetTopView(), android.R.id.text1, null)) + "\u3011;")
                .append("\n------>getTargetTopBarAnchorBottomView  = " + mCommonBlurLogic.getTargetTopBarAnchorBottomView() + ",\u3010"
                + String.valueOf((Object) VViewUtils.getTag(mCommonBlurLogic.getTargetTopBarAnchorBottomView(), android.R.id.text1, null)) + "\u3011;")
                .append("\n------>getTargetNestScroll  = " + mCommonBlurLogic.getTargetNestScroll() + ",\u3010"
                + String.valueOf((Object) VViewUtils.getTag(mCommonBlurLogic.getTargetNestScroll(), android.R.id.text1, null)) + "\u3011;")
                .append("\n------>getTargetScrollView  = " + mCommonBlurLogic.getTargetScrollView() + ",\u3010"
                + String.valueOf((Object) VViewUtils.getTag(mCommonBlurLogic.getTargetScrollView(), android.R.id.text1, null)) + "\u3011;")
                .append("\n------>getTargetBottomBarAnchorTopView  = " + mCommonBlurLogic.getTargetBottomBarAnchorTopView() + ",\u3010"
                + String.valueOf((Object) VViewUtils.getTag(mCommonBlurLogic.getTargetBottomBarAnchorTopView(), android.R.id.text1, null)) + "\u3011;")
                .append("\n------>getTargetBottomView  = " + mCommonBlurLogic.getTargetBottomView() + ",\u3010"
                + String.valueOf((Object) VViewUtils.getTag(mCommonBlurLogic.getTargetBottomView(), android.R.id.text1, null)) + "\u3011;")
                .append("\n}").append("\nboolean{")
                .append("\n------>isRefreshTopViewBlurAlpha  = " + isRefreshTopViewBlurAlpha() + ";")
                .append("\n------>isRefreshScrollByTop  = " + isRefreshScrollByTop() + ";")
                .append("\n------>isRefreshBottomViewBlurAlpha  = " + isRefreshBottomViewBlurAlpha() + ";")
                .append("\n------>isNeverRefreshBottomViewBlur  = " + isNeverRefreshBottomViewBlur() + ";")
                .append("\n------>isTopTargetViewDividerVisibility  = " + isTopTargetViewDividerVisibility() + ";")
                .append("\n------>isBottomTargetViewDividerVisibility  = " + isBottomTargetViewDividerVisibility() + ";")
                .append("\n------>isSearchViewUseMaskView  = " + isSearchViewUseMaskView() + ";")
                .append("\n------>isVSearchViewInsearchPreStart  = " + isVSearchViewInsearchPreStart() + ";")
                .append("\n------>isVSearchViewInSearchByEnd  = " + isVSearchViewInSearchByEnd() + ";").append("\n}")
                .append("\nblur{").append("\n------>getTopBlurPercentByCallback  = " + mCommonBlurLogic.getTopBlurPercentByCallback() + ";")
                .append("\n------>getBottomBlurPercentByCallback  = " + mCommonBlurLogic.getBottomBlurPercentByCallback() + ";")
                .append("\n------>getTopViewBlurAlpha  = " + mCommonBlurLogic.getTopViewBlurAlpha() + ";")
                .append("\n------>getBottomViewBlurAlpha  = " + mCommonBlurLogic.getBottomViewBlurAlpha() + ";").append("\n}"));
    }

    /**
     * Kept as an alias that sets the top bar divider.
     */
    @Deprecated
    public void setBlurLinearLayoutDividerVisibility(boolean visibility) {
        setTopTargetViewDividerVisibility(visibility);
    }

    /**
     *
     * @param bottomViewFlag true表示显示底部栏分割线
     */
    public void setBottomTargetViewDividerVisibility(boolean bottomViewFlag) {
        // Returns early when the flag is unchanged, so the bar is not touched. Only blur layouts
        // and bottom navigation views get the divider call; other bar types just update the flag.
        if(mBottomTargetViewDividerVisibility == bottomViewFlag){
            return;
        }
        mBottomTargetViewDividerVisibility = bottomViewFlag;
        View targetBottomBarView = getTargetBottomBarView();
        if (targetBottomBarView instanceof VBlurLinearLayout) {
            ((VBlurLinearLayout) targetBottomBarView).setDividerVisibility(bottomViewFlag);
        } else if ((targetBottomBarView instanceof VBottomNavigationView)) {
            ((VBottomNavigationView) targetBottomBarView).setDividerLineVisibility(bottomViewFlag);
        }
    }

    public void setNeverRefreshBottomViewBlur(boolean neverRefreshBottomViewBlur) {
        this.isNeverRefreshBottomViewBlur = neverRefreshBottomViewBlur;
    }

    public void setNeverRefreshTopViewBlur(boolean neverRefreshTopViewBlur) {
        this.isNeverRefreshTopViewBlur = neverRefreshTopViewBlur;
    }

    public void setRefreshBottomViewBlurAlpha(boolean refreshBottomViewBlur) {
        this.isRefreshBottomViewBlurALpha = refreshBottomViewBlur;
    }

    public void setRefreshScrollByTop(boolean refreshScrollByTop) {
        if (this.isRefreshScrollByTop == refreshScrollByTop) {
            return;
        }
        this.isRefreshScrollByTop = refreshScrollByTop;
    }

    public void setRefreshTopViewBlurAlpha(boolean isRefreshTopViewBlurALpha) {
        this.isRefreshTopViewBlurALpha = isRefreshTopViewBlurALpha;
    }

    /**
     * Only stores the value; nothing here reapplies padding or refreshes the blur.
     */
    public void setScrollBlurPaddingBottom(int vscrollBlurPaddingBottom) {
        this.vscrollBlurPaddingBottom = vscrollBlurPaddingBottom;
    }

    public void setScrollBlurPaddingTop(int vscrollBlurPaddingTop) {
        this.vscrollBlurPaddingTop = vscrollBlurPaddingTop;
    }

    /**
     * 设置快速滑动条
     * @param scrollView
     * @param fastScrollerBar
     */
    public void setScrollViewFastScroller(View scrollView, Object fastScrollerBar) {
        // Stored as a tag on the scroll view itself, so whatever reads that tag later finds the
        // bar.
        VViewUtils.setTag(scrollView, R.id.orginui_vcommonlayout_targetscrollview_fastscrollbar, fastScrollerBar);
    }

    /**
     * 设置搜索结果viewpager adapter数据项
     *
     * @param items
     * @param <T>
     */
    public <T> void setTitleAddMoreSearchViewResultViewPagerAdapterItems(List<T> items) {
        // Items passed before loadViewPager creates the manager are dropped, not kept for later.
        if (!(mViewPagerBlurManager instanceof ViewPagerBlurManager)) {
            return;
        }
        // Copies the items into the retained list, then pushes the list for the current search
        // state to the manager.
        VCollectionUtils.clearAndAddAll(mTitleAddmoreSearchViewResultViewPagerAdapterItems, items);
        //同步参数给listener
        refreshViewpagerBlurManangerItems();
    }

    /**
     * Returns early when unchanged; only a blur layout top bar gets the divider call.
     */
    public void setTopTargetViewDividerVisibility(boolean topTargetViewFlag) {
        if(mTopTargetViewDividerVisibility == topTargetViewFlag){
            return;
        }
        mTopTargetViewDividerVisibility = topTargetViewFlag;
        View targetTopBarView = getTargetTopBarView();
        if (targetTopBarView instanceof VBlurLinearLayout) {
            ((VBlurLinearLayout) targetTopBarView).setDividerVisibility(mTopTargetViewDividerVisibility);
        }
    }

    /**
     * Both divider flags default to true. Field initializers run before the constructor body.
     */
    private boolean mTopTargetViewDividerVisibility = true;
    private boolean mBottomTargetViewDividerVisibility = true;

    public <T> void setViewPagerAdapterItems(List<T> items) {
        if (!(mViewPagerBlurManager instanceof ViewPagerBlurManager)) {
            return;
        }
        VCollectionUtils.clearAndAddAll(mViewPagerAdapterItems, items);
        //同步参数给listener
        refreshViewpagerBlurManangerItems();
    }

    /**
     * Uses force and updateAppbar both true.
     */
    public void showTargetScrollViewBlankView(boolean isShow, boolean isSearchpopListener) {
        showTargetScrollViewBlankView(isShow, isSearchpopListener, true, true);
    }

    /**
     * Showing uses the current blur target content and the blank view as the scroll target. Hiding
     * goes back to the target nested scroll and scroll view. Both cases use the normal top and
     * bottom anchors.
     */
    public void showTargetScrollViewBlankView(boolean isShow, boolean isSearchpopListener, boolean force, boolean updateAppbar) {
        View targetVBlankView = null;
        View nestView = null;
        View anchorBottomView = null;
        View anchorTopView = null;
        if (isShow) {
            if (!isSearchpopListener) {
                nestView = getCurBlurTargetNestScroll();
                targetVBlankView = (View) getTargetVBlankView();
                anchorBottomView = getTargetTopBarAnchorBottomView();
                anchorTopView = getTargetBottomBarAnchorTopView();
            } else {
                nestView = getTitleAddmoreSearchViewResultNestScroll(true);
                anchorBottomView = getTargetTopBarSearchViewResultAnchorBottomView();
            }
        }else{
            if (!isSearchpopListener) {
                nestView = getTargetNestScroll(true);
                targetVBlankView = getTargetScrollView(true);
                anchorBottomView = getTargetTopBarAnchorBottomView();
                anchorTopView = getTargetBottomBarAnchorTopView();
            } else {
                nestView = getTitleAddmoreSearchViewResultNestScroll(true);
                anchorBottomView = getTargetTopBarSearchViewResultAnchorBottomView();
            }
        }
        // When isSearchpopListener is true, targetVBlankView is never assigned, so only the main
        // content path reaches this block.
        if (targetVBlankView != null&&nestView!=null) {
            //标记下,当前已经设置了空白view
            VViewUtils.setTag(nestView, R.id.orginui_vcommonlayout_targetscrollview_had_showblankview_tagid_scrolllayout, isShow);
            // The blank or restored view becomes the blur scroll target, with the caller's force
            // and appbar choices.
            switchBlurCalculator(nestView, targetVBlankView, anchorBottomView, anchorTopView, force, updateAppbar);
        }
    }

    public static void forceAppbarNoScrollByShowBlankView(View scrollView, boolean isShow, boolean isSearchpopListener) {
        if(scrollView==null){
            return;
        }
        // Overscroll is turned off only when a blank view is shown for the search popup; every
        // other combination keeps it on.
        boolean canScroll = true;
        if (!isShow || !isSearchpopListener) {
            canScroll = true;
        } else {
            canScroll = false;
        }
        // Only these three layout types are handled; other scroll views are left unchanged.
        if (scrollView instanceof VSmartRefreshLayout) {
            VSmartRefreshLayout smartRefreshLayout = (VSmartRefreshLayout) scrollView;
            smartRefreshLayout.setOverScrollEnabled(canScroll);
        } else if (scrollView instanceof NestedScrollLayout) {
            NestedScrollLayout nestedScrollLayout = (NestedScrollLayout) scrollView;
            nestedScrollLayout.setTopOverScrollEnable(canScroll);
            nestedScrollLayout.setBottomOverScrollEnable(canScroll);
        } else if (scrollView instanceof NestedScrollRefreshLoadMoreLayout) {
            NestedScrollRefreshLoadMoreLayout nestedScrollLayout = (NestedScrollRefreshLoadMoreLayout) scrollView;
            nestedScrollLayout.setTopOverScrollEnable(canScroll);
            nestedScrollLayout.setBottomOverScrollEnable(canScroll);
        }
    }

    /**
     * Uses force and updateAppbar both true.
     */
    public void switchBlurCalculator(View nestScroll, View scrollView) {
        switchBlurCalculator(nestScroll, scrollView, true, true);
    }

    /**
     * Uses force true.
     */
    public void switchBlurCalculator(View nestScroll, View scrollView, boolean updateAppbar) {
        switchBlurCalculator(nestScroll, scrollView, true, updateAppbar);
    }

    /**
     * @param nestScroll
     * @param scrollView
     * @param force
     * @param updateAppbar
     */
    public void switchBlurCalculator(View nestScroll, View scrollView, boolean force, boolean updateAppbar) {
        // While the search has finished entering, the top blur edge anchors to the search result
        // anchor; otherwise it anchors to the normal top bar anchor. The 2- and 3-argument
        // overloads always pass force as true.
        View topBarAnchorBottomView = isVSearchViewInSearchAftAnimEnd() ? getTargetTopBarSearchViewResultAnchorBottomView() : getTargetTopBarAnchorBottomView();
        // The bottom edge always uses the normal bottom bar anchor.
        View bottomBarAnchorTopView = getTargetBottomBarAnchorTopView();
        // The blur logic gets the new targets first, so its next calculation uses them.
        mCommonBlurLogic.switchBlurTarget(nestScroll, scrollView, topBarAnchorBottomView, bottomBarAnchorTopView, force);
        // Scroll view and search result state are refreshed only when setCurBlurTargetView reports
        // true.
        if (setCurBlurTargetView(nestScroll, scrollView)) {
            updateScrollViewAndResult();
        }
        // Runs last and reads mTargetScrollView.
        checkAppbarExpandedBySwitchTarget(updateAppbar);
    }

    /**
     * @param nestScroll
     * @param scrollView
     * @param topAnchorView
     * @param bottomNavigationView
     * @param force
     * @param updateAppbar
     */
    public void switchBlurCalculator(View nestScroll, View scrollView, View topAnchorView, View bottomNavigationView, boolean force, boolean updateAppbar) {
        // Like the four-argument form, except the caller supplies both anchors and search state is
        // not consulted.
        mCommonBlurLogic.switchBlurTarget(nestScroll, scrollView, topAnchorView, bottomNavigationView, force);
        if (setCurBlurTargetView(nestScroll, scrollView)) {
            updateScrollViewAndResult();
        }
        checkAppbarExpandedBySwitchTarget(updateAppbar);
    }

    /**
     * 根据当前滚动view能否滚动,决定appbar是否展开
     *
     * @param updateAppbar
     */
    private void checkAppbarExpandedBySwitchTarget(boolean updateAppbar) {
        // Skipped unless asked, or when there is no target scroll view or appbar.
        if (!updateAppbar) return;
        if (mTargetScrollView == null) return;
        VAppBarLayout appBarLayout = getAppBarLayout();
        if (appBarLayout == null) return;
        // canScrollVertically(-1) is true when content lies above the visible part. The four
        // branches reduce to this: expand when the content is at its top, collapse otherwise. For
        // example, a list at its top with more rows below expands.
        final boolean canScrollUp = mTargetScrollView.canScrollVertically(-1);
        final boolean canScrollDown = mTargetScrollView.canScrollVertically(1);
        if (!canScrollUp && !canScrollDown) {
            // 上下都不可滚
            appBarLayout.setExpandedState(true, false);
        } else if (!canScrollUp && canScrollDown) {
            // 不可上滑，可以下滑
            appBarLayout.setExpandedState(true, false);
        } else if (canScrollUp && !canScrollDown) {//可以向上滚 但是不可向下
            appBarLayout.setExpandedState(false, false);
        } else {
            // 可以上滑，可以下滑
            appBarLayout.setExpandedState(false, false);
        }
    }

    public int getTitletype() {
        return mTitletype;
    }

    /**
     * Without a toolbar nothing is bound; both onFinishInflate and onAttachedToWindow call this.
     */
    protected void resetFilterBreakPoint_bindNewViewLayoutChange() {
        if (getVToolbar() == null) return;
        getVToolbar().bindLayoutChangeHost(this);
    }

    /**
     * 根据当前是否处于搜索,同步对应的viewpager adapter数据项
     */
    public void refreshViewpagerBlurManangerItems() {
        // Builds a fresh list from the item set that matches the search state. An empty result
        // returns early, so the manager keeps its previous items. For example, entering search
        // with no result items leaves the main items in place.
        if (!(mViewPagerBlurManager instanceof ViewPagerBlurManager)) {
            return;
        }
        List<Object> tempListAdapter = new ArrayList<>();
        final boolean vSearchViewInsearchPreStart = isVSearchViewInsearchPreStart();
        if (vSearchViewInsearchPreStart) {
            //处于搜索的时候,使用搜索结果的viewpager
            if (getTitleAddmoreSearchViewResultViewPager() != null) {
                tempListAdapter.addAll(mTitleAddmoreSearchViewResultViewPagerAdapterItems);
            }
        } else {
            if (getTargetViewPager() != null) {
                tempListAdapter.addAll(mViewPagerAdapterItems);
            }
        }
        if (VCollectionUtils.isEmpty(tempListAdapter)) {
            return;
        }
        ((ViewPagerBlurManager) mViewPagerBlurManager).setAdapterItems(tempListAdapter);
    }

    /**
     * 触发模糊的方法
     */
    public void refreshCalculateScroll() {
        // Asks the blur logic to recalculate from the current scroll state.
        if (mCommonBlurLogic == null) return;
        mCommonBlurLogic.refreshCalculateScroll();
    }

    /**
     * @param oldviewPager
     */
    public void removePager(Object oldviewPager) {
        // No effect until the manager exists.
        if (!(mViewPagerBlurManager instanceof ViewPagerBlurManager)) {
            return;
        }
        ((ViewPagerBlurManager) mViewPagerBlurManager).removePager(oldviewPager);
    }

    public void removeAllPager() {
        // No effect until the manager exists.
        if (!(mViewPagerBlurManager instanceof ViewPagerBlurManager)) {
            return;
        }
        ((ViewPagerBlurManager) mViewPagerBlurManager).removeAllPager();
    }

    /**
     * 自动切换viewpager
     */
    public void switchViewPagerForVSearchView(boolean vSearchViewInsearchPreStart) {
        // Picks the search-result pager while search has started, otherwise the main pager. The
        // chosen pager may be null if only the other one exists, and it is still set as current.
        // The manager is switched, then its items are resynced.
        if (getTitleAddmoreSearchViewResultViewPager() == null && getTargetViewPager() == null) {
            return;
        }
        ViewGroup targetViewPager = null;
        if (vSearchViewInsearchPreStart) {
            targetViewPager = getTitleAddmoreSearchViewResultViewPager();
        } else {
            targetViewPager = getTargetViewPager();
        }
        setCurBlurViewPager(targetViewPager);
        if (mViewPagerBlurManager instanceof ViewPagerBlurManager) {
            ((ViewPagerBlurManager) mViewPagerBlurManager).switchViewPager(targetViewPager, vSearchViewInsearchPreStart);
        }
        refreshViewpagerBlurManangerItems();
    }

    /**
     * No effect until the manager exists.
     */
    public void updateViewPagerByPageOnViewCreated(View fragmentView) {
        if (!(mViewPagerBlurManager instanceof ViewPagerBlurManager)) {
            return;
        }
        ((ViewPagerBlurManager) mViewPagerBlurManager).updateByPageOnViewCreated(fragmentView);
    }

    /**
     * When the third argument is false, visibility follows the alpha (GONE at 0, VISIBLE
     * otherwise) and the alpha is reset to 1. When it is true, the alpha is applied as given. The
     * anchor is then shown at once in search, or outside search hidden at 0; for example 0.4
     * leaves it visible at 0.4.
     */
    public void setVSearchViewInSearchByAnimateRunning(boolean vSearchViewInsearchPreStart, float blurPercentAlphaByCallback, boolean isEnter) {
        if (!isEnter) {
            View targetTopBarSearchViewResultAnchorBottomView = getTargetTopBarSearchViewResultAnchorBottomView();
            if (FloatUtils.isEqual(blurPercentAlphaByCallback, 0)) {
                VViewUtils.setVisibility(targetTopBarSearchViewResultAnchorBottomView, View.GONE);
            } else {
                VViewUtils.setVisibility(targetTopBarSearchViewResultAnchorBottomView, View.VISIBLE);
            }
            VViewUtils.setTransitionAlpha(targetTopBarSearchViewResultAnchorBottomView, 1);
            return;
        }
        View targetTopBarSearchViewResultAnchorBottomView = getTargetTopBarSearchViewResultAnchorBottomView();
        VViewUtils.setTransitionAlpha(targetTopBarSearchViewResultAnchorBottomView, blurPercentAlphaByCallback);
        if (vSearchViewInsearchPreStart) {
            // 搜索模式,提前显示该布局
            VViewUtils.setVisibility(targetTopBarSearchViewResultAnchorBottomView, View.VISIBLE);
        } else {
            if (FloatUtils.isEqual(blurPercentAlphaByCallback, 0)) {
                VViewUtils.setVisibility(targetTopBarSearchViewResultAnchorBottomView, View.GONE);
            } else {
                VViewUtils.setVisibility(targetTopBarSearchViewResultAnchorBottomView, View.VISIBLE);
            }
        }
    }

    /**
     * Maps to setVSearchViewInSearchEnd with no animation.
     */
    @Deprecated
    public void setVSearchViewInSearch(boolean searchIng) {
        setVSearchViewInSearchEnd(searchIng, false);
    }

    /**
     * 搜索开始阶段的状态切换
     * @param vSearchViewInsearchPreStart 是否进入搜索
     * @param touchSearch_viewPagerAdapter_beInit 是否使用动画
     */
    public void setVSearchViewInSearchStart(boolean vSearchViewInsearchPreStart, boolean touchSearch_viewPagerAdapter_beInit) {
        // Proceeds only when the add-more view is the search view or the title shows a search
        // menu.
        if (getTitleAddMoreViewType() != 1) {
            // 当前必须是搜索模式
            if (!isTitleShowSearchMenu()) return;
        }
        // Repeated calls with the current state do nothing.
        if (isVSearchViewInSearchByStart() == vSearchViewInsearchPreStart) return;
        // Mirrors the search state in a tag on this coordinator.
        VViewUtils.setTag(this, com.torviria.widget.vcoordinatorlayout.R.id.torviria_vcoordinatorlayout_vsearchview_active_rom14_0, vSearchViewInsearchPreStart);
        setIsVSearchViewInSearchByStart(vSearchViewInsearchPreStart);
        // With animation, entering starts the anchor at alpha 0 and leaving starts it at 1.
        // Without animation, the final value is applied directly: entering passes (true, 1,
        // false), which makes the anchor VISIBLE at alpha 1.
        if (touchSearch_viewPagerAdapter_beInit) {
            setVSearchViewInSearchByAnimateRunning(vSearchViewInsearchPreStart, vSearchViewInsearchPreStart ? 0 : 1, touchSearch_viewPagerAdapter_beInit);
        } else {
            setVSearchViewInSearchByAnimateRunning(vSearchViewInsearchPreStart, !vSearchViewInsearchPreStart ? 0 : 1, touchSearch_viewPagerAdapter_beInit);
        }
        // With a search mask view, bottom bar blur alpha refresh is switched off for the search.
        if (vSearchViewInsearchPreStart) {
            if (isSearchViewUseMaskView()) {
                setRefreshBottomViewBlurAlpha(false);
            }
        }
    }

    /**
     * 搜索结束阶段的状态切换:切换viewpager、滚动布局和模糊目标
     */
    public void setVSearchViewInSearchEnd(boolean searchIng, boolean isAnim) {
        // Same gate as setVSearchViewInSearchStart.
        if (getTitleAddMoreViewType() != 1) {
            // 当前没搜索功能模式
            if (!isTitleShowSearchMenu()) return;
        }
        // Repeated calls with the current state do nothing.
        if (isVSearchViewInSearchByEnd() == searchIng) return;
        // Mirrors the search state in the same tag used by setVSearchViewInSearchStart.
        VViewUtils.setTag(this, com.torviria.widget.vcoordinatorlayout.R.id.torviria_vcoordinatorlayout_vsearchview_active_rom14_0, searchIng);
        setIsVSearchViewInSearchByEnd(searchIng);
        // 设置viewpager
        switchViewPagerForVSearchView(searchIng);

        // In search, the blur targets the search-result scroll content and search anchor;
        // otherwise the main content and top bar anchor. The bottom anchor stays the same either
        // way.
        View scrollView = null;
        View nestView = null;
        View anchorBottom = null;
        View anchorTop = getTargetBottomBarAnchorTopView();
        if (searchIng) {
            anchorBottom = getTargetTopBarSearchViewResultAnchorBottomView();
            scrollView = getTitleAddMoreSearchViewResultScrollView(true);
            nestView = getTitleAddmoreSearchViewResultNestScroll(true);
        } else {
            anchorBottom =  getTargetTopBarAnchorBottomView();
            scrollView = getTargetScrollView(true);
            nestView = getTargetNestScroll(true);
        }
        // Brings the start state in line. It returns early when start already matches, so calling
        // Start before End does not run it twice.
        setVSearchViewInSearchStart(searchIng, isAnim);
        // 切换模糊目标
        switchBlurCalculator(nestView, scrollView, anchorBottom, anchorTop, true, false);
        // Ends at alpha 1 in search and 0 outside. Without animation, leaving search sets the
        // anchor to GONE.
        float setEnd = searchIng ? 1 : 0;
        setVSearchViewInSearchByAnimateRunning(searchIng, setEnd, isAnim);
        // While in search, the appbar keeps its state during finger scrolling; leaving search
        // releases it.
        if (getAppBarLayout() != null) {
            if (searchIng) {
                getAppBarLayout().setMustKeepAppbarStateByFingerScroll(true);
            } else {
                getAppBarLayout().setMustKeepAppbarStateByFingerScroll(false);
            }
        }
    }
}
