/*
 * Lays out a coordinator view that works with a VAppBarLayout child and finds the views around it
 * by resource ids read from XML attributes in the constructor. Getters look these views up lazily
 * and cache them. Scroll-view lookups are routed into the current page of a ViewPager or
 * ViewPager2, whose adapter must implement ViewPagerBlurAdapter, and fall back to the whole
 * layout. Touch and generic motion events are recorded into a MotionEventTracker before normal
 * dispatch, and checkMotionEventActionScroll reads that tracker. The app-bar helpers delegate to
 * the first VAppBarLayout child, which is also cached, and treat a missing app bar as idle,
 * collapsed-free or no-op.
 */
package com.torviria.widget.vcoordinatorlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.NoteSpanParser;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.vcoordinatorlayout.resources.AppBarOverscroll;

import motion.MotionEventTracker;
import movehelper.VMoveTargetViewTopLayoutMoveHelper;
import pagerblur.ViewPagerBlurAdapter;

/**
 * 与 VAppBarLayout 配合使用的协调布局：
 * 通过 id 查找顶部、底部、滚动等目标视图，并提供 appbarlayout 的滚动状态
 */

public class VCoordinatorLayout extends CoordinatorLayout {
    private static final String TAG = "VCoordinatorLayout";


    /**
     * Cached result of getTargetNestScroll; it is searched again only when it is null or a reset
     * lookup is requested.
     */
    protected View mTargetNestScroll;//滚动视图
    /**
     * Cached result of getTargetScrollView, refreshed under the same rule as the nested scroll
     * view.
     */
    protected View mTargetScrollView;//滚动视图
    private View mTargetTopBarView;//内容头部的布局
    private View mTargetBottomBarView;//内容底部的布局
    /** 目标viewpager */
    protected ViewGroup mTargetViewPager;
    /**
     * Cached blank view, resolved through the current-page lookup like the scroll views.
     */
    private View mTargetVBlankView;
    private View mTargetTopBarSearchViewResultAnchorBottomView;//搜索结果页面的底部需要依赖的view

    /**
     * Cached search-result pager; once findTargetView returns a non-null view it is never searched
     * again.
     */
    private ViewGroup mTitleAddmoreSearchViewResultViewPager;
    private View mTitleAddmoreSearchViewResultScrollView;
    /** 搜索结果页面的嵌套滚动视图 */
    private View mTitleAddmoreSearchViewResultNestScroll;
    /** 搜索顶部筛选添加更多内容 */
    protected View mTitleAddMoreView;
    /** 底部栏锚定的顶部视图 */
    private View mTargetBottomBarAnchorTopView;
    /**
     * Cached view found by mTargetTopBarAnchorBottomViewId, filled on the first successful lookup.
     */
    private View mTargetTopBarAnchorBottomView;
    /**
     * Toolbar cached by getVToolbar; once set, later calls return it without any search.
     */
    private VToolbar mVToolbar;

    /**
     * The no-argument getters pass false, so they return the cached view and search only while the
     * cache is still null.
     */
    public View getTargetNestScroll() {
        return getTargetNestScroll(false);
    }

    public View getTargetScrollView() {
        return getTargetScrollView(false);
    }

    /**
     * The result is an unchecked cast, so the caller's expected type must match the real view or
     * the assignment at the call site throws ClassCastException.
     */
    public <T> T getTargetVBlankView() {
        return getTargetVBlankView(false);
    }

    public <T extends View> T getTitleAddMoreSearchViewResultScrollView() {
        return getTitleAddMoreSearchViewResultScrollView(false);
    }

    public View getTitleAddmoreSearchViewResultNestScroll() {
        return getTitleAddmoreSearchViewResultNestScroll(false);
    }

    /** 嵌套滚动内容的Y轴偏移，默认为0 */
    public float getNestScrollTransContentY() {
        // The base layout reports no extra offset; subclasses may override this.
        return 0f;
    }

    /**
     * All view ids below default to -1 when the attribute is absent, and lookups by such an id
     * find nothing.
     */
    private int mTargetTopBarViewId;//顶部区域的id
    private int mTargetViewPagerId;//viewpageid
    private int mTargetNestScrollId;//View nest scroll id
    private int mTargetScrollViewId;//View scroll id
    private int mTargetVBlankViewId;//View vBLankView id
    private int mTargetBottomBarViewId;//TargetView中底部区域的id
    private int mTitleAddmoreSearchViewResultViewPagerId;//加载更多的搜索页面 id
    private int mTitleAddmoreSearchViewResultScrollViewId;//加载更多的搜索页面 id
    /**
     * Unlike the ids above, this one defaults to 0 and is filled lazily by
     * getTitleAddMoreSearchViewResultScrollViewWindowBgColorResId.
     */
    private int mTitleAddMoreSearchViewResultScrollViewWindowBgColorResId;//加载更多的搜索页面 的 可以滚动区域的背景使用
    private int mTitleAddmoreSearchViewResultNestScrollId;//加载更多的搜索页面 的 可以滚动内容的 嵌套滚动实体
    private int mTitleAddMoreViewLayoutResId;//加载更多布局的资源id
    private int mTargetTopBarAnchorBottomViewId;//TargetScrollView顶部需要跟随BottomView的view Id
    private int mTargetTopBarSearchViewResultAnchorBottomViewId;//搜索模式下，TargetScrollView顶部需要跟随BottomView的view Id
    /**
     * Read from the vtargetTopBarAnchorBottomViewFlag attribute; 0xFFFF is kept when the attribute
     * is absent.
     */
    private int mTargetTopBarAnchorBottomViewFlag = 0xFFFF;//flag
    private int mTargetBottomBarAnchorTopViewId;//底部栏锚定的顶部视图 Id
    private int mTargetBottomBarAnchorTopViewFlag = 0xFFFF;//flag
    private int mTitleAddMoreViewType = 0;//加载更多布局类型
    /**
     * Optional blur-target overrides; while they are null, the blur getters fall back to the
     * normal target views.
     */
    private View mCurBlurTargetScrollView;
    private View mCurBlurTargetNestScroll;
    private ViewGroup mCurBlurViewPager;

    /**
     * Both references are compared by identity and replaced together. The method returns true only
     * when at least one of them changed, so callers can skip redundant work. Passing two nulls
     * clears the overrides and makes the blur getters fall back again.
     */
    public boolean setCurBlurTargetView(View mCurBlurTargetNestScroll, View mCurBlurTargetScrollView) {
        if(this.mCurBlurTargetNestScroll != mCurBlurTargetNestScroll || this.mCurBlurTargetScrollView != mCurBlurTargetScrollView){
            this.mCurBlurTargetScrollView = mCurBlurTargetScrollView;
            this.mCurBlurTargetNestScroll = mCurBlurTargetNestScroll;
            return true;
        }
        return false;
    }
    public View getCurBlurTargetNestScroll() {
        return mCurBlurTargetNestScroll == null? getTargetNestScroll():mCurBlurTargetNestScroll;
    }
    public ViewGroup getCurBlurViewPager() {
        // Unlike the other blur getters, this one has no fallback and returns null until
        // setCurBlurViewPager is called.
        return mCurBlurViewPager;
    }
    public void setCurBlurViewPager(ViewGroup v) {
        mCurBlurViewPager = v;
    }
    public View getCurBlurTargetScrollView() {
        return mCurBlurTargetScrollView == null? getTargetScrollView():mCurBlurTargetScrollView;
    }

    public int getTitleAddMoreSearchViewResultScrollViewWindowBgColorResId() {
        // When VResUtils.isAvailableResId rejects the stored id, for example when the attribute
        // was absent and 0 was stored, the id is taken from NoteSpanParser using the toolbar. It
        // is written back into the field, so later calls reuse it instead of asking again.
        return VResUtils.isAvailableResId(mTitleAddMoreSearchViewResultScrollViewWindowBgColorResId)?mTitleAddMoreSearchViewResultScrollViewWindowBgColorResId:(mTitleAddMoreSearchViewResultScrollViewWindowBgColorResId = NoteSpanParser.getWindowBgColorResId(getVToolbar()));
    }

    /**
     * Returns true only when the last recorded event is an action scroll, an app bar exists, and
     * the given view cannot scroll further in the requested direction. The parameter shadows the
     * field, so the passed view is checked and it must be non-null for a nonzero direction. A
     * direction of 0 always yields false.
     */
    public boolean checkMotionEventActionScroll(int direction, View mTargetScrollView) {
        if(!getMotionEvent().isActionScroll()){
            return false;
        }
        VAppBarLayout appBarLayout = getAppBarLayout();
        if(appBarLayout == null){
            return false;
        }
        if (direction < 0) {
            // For upward scrolling, a negative current app-bar offset rejects the check before the
            // view is even tested.
            if(appBarLayout.getCurrentOffset() < 0){
                return false;
            }
            return !mTargetScrollView.canScrollVertically(-1);
        } else if(direction > 0) {
            return !mTargetScrollView.canScrollVertically(1);
        }
        return false;
    }

    public VCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Delegates with the theme's coordinatorLayoutStyle attribute as the default style source.
        this(context, attrs, R.attr.coordinatorLayoutStyle);
    }

    public VCoordinatorLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ROM version is read before the attributes and is later exposed through
        // getRomVersion.
        mRomVersion = VRomVersionUtils.getMergedRomVersion(mContext);
        TypedArray a;
        // Without a theme attribute, the library's default style resource supplies the defaults;
        // with one, the theme attribute alone provides them.
        if (defStyleAttr == 0) {
            a = context.obtainStyledAttributes(attrs, R.styleable.VCoordinatorLayout, defStyleAttr, R.style.Torviria_VCoordinatorLayout_CoordinatorLayout);
        } else {
            a = context.obtainStyledAttributes(attrs, R.styleable.VCoordinatorLayout, defStyleAttr, 0);
        }

        isScrollViewClipChildren = a.getBoolean(R.styleable.VCoordinatorLayout_vIsScrollViewClipChildren,false);
        isAppbarLayoutBehaviorInterceptTouchEvent = a.getBoolean(R.styleable.VCoordinatorLayout_vappbarLayoutBehaviorInterceptTouchEvent,true);

        /** 获取targetView的各个元素的id，如：TopBarView(顶部区域)、TargetScrollView(ScrollView 滚动布局)、BottomBarView（BottomView 底部区域） */
        isTargetScrollViewBelowBarLayout = a.getBoolean(R.styleable.VCoordinatorLayout_visTargetScrollViewBelowBarLayout, false);
        isTargetScrollViewCheckItemDecoration = a.getBoolean(R.styleable.VCoordinatorLayout_vIsTargetScrollViewCheckItemDecoration, false);
        // This value is attached as a tag to the scroll view on every getTargetScrollView call.
        vIsTargetScrollViewItemDecorationDrawableString = a.getBoolean(R.styleable.VCoordinatorLayout_vIsTargetScrollViewItemDecorationDrawableString, false);
        mTargetTopBarViewId = a.getResourceId(R.styleable.VCoordinatorLayout_vtargetTopBarViewId, -1);
        mTargetViewPagerId = a.getResourceId(R.styleable.VCoordinatorLayout_vtargetViewPagerId, -1);//mTargetViewPagerId
        mTargetNestScrollId = a.getResourceId(R.styleable.VCoordinatorLayout_vtargetNestScrollId, -1);//scrollview id
        mTargetScrollViewId = a.getResourceId(R.styleable.VCoordinatorLayout_vtargetScrollViewId, -1);//scrollview id
        mTargetVBlankViewId = a.getResourceId(R.styleable.VCoordinatorLayout_vtargetVBlankViewId, -1);//vBlankView id
        mTargetBottomBarViewId = a.getResourceId(R.styleable.VCoordinatorLayout_vtargetBottomBarViewId, -1);
        mTitleAddMoreViewType = a.getInt(R.styleable.VCoordinatorLayout_vtitleAddMoreViewType, 0);
        mTitleAddmoreSearchViewResultViewPagerId = a.getResourceId(R.styleable.VCoordinatorLayout_vtitleAddMoreSearchViewResultViewPagerId, -1);
        mTitleAddmoreSearchViewResultScrollViewId = a.getResourceId(R.styleable.VCoordinatorLayout_vtitleAddMoreSearchViewResultScrollViewId, -1);
        mTitleAddMoreSearchViewResultScrollViewWindowBgColorResId = a.getResourceId(R.styleable.VCoordinatorLayout_vtitleAddMoreSearchViewResultScrollViewWindowBgColorResId, 0);
        mTitleAddmoreSearchViewResultNestScrollId = a.getResourceId(R.styleable.VCoordinatorLayout_vtitleAddMoreSearchViewResultNestScrollId, -1);
        mTitleAddMoreViewLayoutResId = a.getResourceId(R.styleable.VCoordinatorLayout_vtitleAddMoreViewLayoutResId, -1);
        mTitleShowSearchMenu = a.getBoolean(R.styleable.VCoordinatorLayout_vtitleShowSearchMenu, false);
        mTitleVTabLayoutResId = a.getResourceId(R.styleable.VCoordinatorLayout_vtitleVTabLayoutResId, -1);

        // The attribute is combined with the platform default using AND, so when the default is
        // false overscroll stays off whatever the XML says. When the default is true, the
        // attribute alone decides.
        mAppbarLayoutOvserScrollEnable = a.getBoolean((R.styleable.VCoordinatorLayout_vappbarLayoutOvserScrollEnable), VCoordinatorLayoutDefaults.isOvserScrollEnabledByDefault(mContext));
        mAppbarLayoutOvserScrollEnable = mAppbarLayoutOvserScrollEnable && VCoordinatorLayoutDefaults.isOvserScrollEnabledByDefault(mContext);
        mAppbarLayoutOvserScrollOffsetDown = a.getDimensionPixelSize(R.styleable.VCoordinatorLayout_vappbarLayoutOvserScrollOffsetDown, VCoordinatorLayoutDefaults.getOvserScrollOffsetDownDefault(mContext));
        // The offset is clamped to zero or more only while overscroll is enabled and is forced to
        // 0 otherwise. For example, -8 becomes 0, and 24 stays 24 only if overscroll is on.
        mAppbarLayoutOvserScrollOffsetDown = mAppbarLayoutOvserScrollEnable?Math.max(mAppbarLayoutOvserScrollOffsetDown, 0):0;
        vappbarLayoutExpandedCollapsedDragEnable = a.getBoolean(R.styleable.VCoordinatorLayout_vappbarLayoutExpandedCollapsedDragEnable, false);
        mTargetTopBarAnchorBottomViewId = a.getResourceId(R.styleable.VCoordinatorLayout_vtargetTopBarAnchorBottomViewId, -1);
        mTargetTopBarSearchViewResultAnchorBottomViewId = a.getResourceId(R.styleable.VCoordinatorLayout_vtargetTopBarSearchViewResultAnchorBottomViewId, -1);
        mTargetTopBarAnchorBottomViewFlag = a.getInt(R.styleable.VCoordinatorLayout_vtargetTopBarAnchorBottomViewFlag, 0xFFFF);
        mTargetBottomBarAnchorTopViewId = a.getResourceId(R.styleable.VCoordinatorLayout_vtargetBottomBarAnchorTopViewId, -1);
        mTargetBottomBarAnchorTopViewFlag = a.getInt(R.styleable.VCoordinatorLayout_vtargetBottomBarAnchorTopViewFlag, 0xFFFF);

        // Both breakpoints stay at -1 when their attributes are absent.
        mbreakPointHeightDimenKeepCollapsed = a.getDimensionPixelSize(R.styleable.VCoordinatorLayout_vbreakPointHeightDimenKeepCollapsed, -1);
        mbreakPointKeepWidthLevelCollapsed = a.getInt(R.styleable.VCoordinatorLayout_vbreakPointKeepWidthLevelCollapsed, -1);
        // Recycling must come after the last read, because the TypedArray cannot be used once it
        // is recycled.
        a.recycle();
    }

    /**
     * Set once in the constructor from VRomVersionUtils; there is no setter.
     */
    private float mRomVersion;
    public float getRomVersion() {
        return mRomVersion;
    }

    /** 数据条目较少时是否保持appbarlayout展开 */
    private boolean visKeepAppbarlayoutExpandedByItemCountLess = true;

    /**
     * First VAppBarLayout found among the direct children. Every assignment in this class is in
     * getAppBarLayout, so once it is found it is never replaced.
     */
    private VAppBarLayout mAppBarLayout;
    /** 是否展示更多（loadFooter） */
    private boolean isshowLoadFooter = false;

    private boolean mViewPagerScolledCheckExpanded = false;

    /**
     * Search-state flags that only this class or subclasses change, through the protected setters.
     */
    private boolean isVSearchViewInSearchByEnd = false;
    private boolean isVSearchViewInSearchByStart = false;

    public void setViewPagerScolledCheckExpanded(boolean checkExpanded) {
        mViewPagerScolledCheckExpanded = checkExpanded;
    }

    public boolean isViewPagerScolledCheckExpanded() {
        // While a search started from the start side is active, the pager check is reported as off
        // regardless of the stored flag.
        if(isVSearchViewInSearchByStart){
            return false;
        }
        return mViewPagerScolledCheckExpanded;
    }

    /**
     * Plain stored mode value; this class only keeps it for callers and does not interpret it.
     */
    private int mViewPagerScrollingBlurAlphaMode = 0;

    public void setViewPagerScrollingBlurAlphaMode(int viewPagerScrollingBlurAlphaMode) {
        mViewPagerScrollingBlurAlphaMode = viewPagerScrollingBlurAlphaMode;
    }

    public int getViewPagerScrollingBlurAlphaMode() {
        return mViewPagerScrollingBlurAlphaMode;
    }

    public void setVisKeepAppbarlayoutExpandedByItemCountLess(boolean iskeep) {
        visKeepAppbarlayoutExpandedByItemCountLess = iskeep;
    }

    public boolean isKeepAppbarlayoutExpandedByItemCountLess() {
        return visKeepAppbarlayoutExpandedByItemCountLess;
    }

    /**
     * 设置是否显示 footer
     *
     * @param state
     */
    public void setshowLoadFooter(boolean state) {
        isshowLoadFooter = state;
    }

    public boolean isshowLoadFooter() {
        // The footer is reported only when an app bar exists, even if the flag was set to true.
        if(getAppBarLayout() == null){
            return false;
        }
        return isshowLoadFooter;
    }

    public boolean isVSearchViewInSearchByEnd() {
        return isVSearchViewInSearchByEnd;
    }

    protected void setIsVSearchViewInSearchByEnd(boolean isVSearchViewInSearchByEnd) {
        this.isVSearchViewInSearchByEnd = isVSearchViewInSearchByEnd;
    }

    public boolean isVSearchViewInSearchByStart() {
        return isVSearchViewInSearchByStart;
    }

    protected void setIsVSearchViewInSearchByStart(boolean isVSearchViewInSearchByStart) {
        this.isVSearchViewInSearchByStart = isVSearchViewInSearchByStart;
    }

    /**
     * The base class always returns false. refreshExpandedCollapsed and
     * setExpandedByTargetScrollViewScrollTopBack consult it, so a subclass that returns true
     * blocks both from changing the app bar.
     */
    public boolean isVSearchViewInsearchPreStart() {
        return false;
    }

    /** 重新通过id查找滚动视图和搜索结果视图 */
    public void updateScrollViewAndResult() {
        // Forces a fresh lookup of all four views, which is needed after the current pager page
        // changes, since the cached views belong to the old page.
        getTargetScrollView(true);
        getTargetNestScroll(true);
        getTitleAddmoreSearchViewResultNestScroll(true);
        getTitleAddMoreSearchViewResultScrollView(true);
    }

    /** findViewInCurrentPage 中会调用 findViewById操作view，需要及时更新 */
    public View getTargetNestScroll(boolean bresetFind) {
        // Main-page mode: the search goes through the target pager's current page, not the
        // search-result pager.
        mTargetNestScroll = findViewInCurrentPage(false,mTargetNestScrollId, mTargetNestScroll, bresetFind);
        return mTargetNestScroll;
    }

    public View getTargetScrollView(boolean bresetFind) {
        mTargetScrollView = findViewInCurrentPage(false,mTargetScrollViewId, mTargetScrollView, bresetFind);
        // The tag is reapplied even when the cached view is returned, so the scroll view always
        // carries the current flag value.
        VViewUtils.setTag(mTargetScrollView, com.torviria.core.R.id.torviria_vcore_targetscrollview_itemdecoration_drawacontent_rom16_0, vIsTargetScrollViewItemDecorationDrawableString);
        return mTargetScrollView;
    }

    public <T> T getTargetVBlankView(boolean bresetFind) {
        mTargetVBlankView  = findViewInCurrentPage(false,mTargetVBlankViewId, mTargetVBlankView, bresetFind);
        return (T) mTargetVBlankView;
    }

    public <T extends View> T getTitleAddMoreSearchViewResultScrollView(boolean bresetFind) {
        // Search-result mode: the lookup goes through the search-result pager instead of the main
        // pager.
        mTitleAddmoreSearchViewResultScrollView  = findViewInCurrentPage(true,mTitleAddmoreSearchViewResultScrollViewId, mTitleAddmoreSearchViewResultScrollView, bresetFind);
        return (T) mTitleAddmoreSearchViewResultScrollView;
    }

    public View getTitleAddmoreSearchViewResultNestScroll(boolean bresetFind) {
        mTitleAddmoreSearchViewResultNestScroll  = findViewInCurrentPage(true,mTitleAddmoreSearchViewResultNestScrollId, mTitleAddmoreSearchViewResultNestScroll, bresetFind);
        return mTitleAddmoreSearchViewResultNestScroll;
    }

    //bfindSearchResultMode 用于区分是获取主页的，还是搜索结果页面的
    private <T extends View> View findViewInCurrentPage(boolean bfindSearchResultMode, int viewId, T view, boolean bresetFind) {
        // A cached view is returned unless a reset is requested. Otherwise, with no pager the
        // whole layout is searched. With a ViewPager or ViewPager2, the current page's root comes
        // from the adapter, that page is searched first, and the whole layout is searched as a
        // fallback.
        if (view == null || bresetFind) {
            ViewGroup targetViewPager = bfindSearchResultMode?getTitleAddmoreSearchViewResultViewPager():getTargetViewPager();
            if (targetViewPager == null) {
                return VViewUtils.findViewById(this, viewId);
            }
            // Stays -1 for pager-less or unrecognised ViewGroups; in that case the adapter is null
            // too, so the index is never used.
            int currentIndex = -1;
            Object adapter = null;
            ViewPagerBlurAdapter viewPagerBlurAdapter = null;
            if(targetViewPager instanceof ViewPager){
                ViewPager vp = (ViewPager) targetViewPager;
                currentIndex = vp.getCurrentItem();
                adapter = vp.getAdapter();
                if(adapter instanceof ViewPagerBlurAdapter){
                    viewPagerBlurAdapter = (ViewPagerBlurAdapter) adapter;
                }
            }else if (targetViewPager instanceof ViewPager2) {
                //添加viewpage2分支
                ViewPager2 vp2 = (ViewPager2) targetViewPager;
                currentIndex = vp2.getCurrentItem();
                adapter  = vp2.getAdapter();
                if(adapter instanceof ViewPagerBlurAdapter){
                    viewPagerBlurAdapter = (ViewPagerBlurAdapter) adapter;
                }
            }
            //viewpager 的 adapter 必须实现模糊切换接口
            if(adapter != null && viewPagerBlurAdapter==null){
                throw new RuntimeException("请在ViewPager的Adapter中实现 " +
                        "IVCommonLayoutViewpagerSwitchBlurCallback 接口;viewpager=" + VResUtils.getIdResNameByValue(targetViewPager));
            }
            // For example, when page 2 is showing, getBlurView(2) supplies that page's root; a
            // null root falls back to the whole-layout search.
            View currentView = viewPagerBlurAdapter==null?null:viewPagerBlurAdapter.getBlurView(currentIndex);
            if (currentView == null) {
                return VViewUtils.findViewById(this, viewId);
            }
            // Restricting the first search to the current page keeps a same-id view in another
            // page from being chosen. The layout-wide search only covers views that are outside
            // the page.
            View targetView = VViewUtils.findViewById(currentView, viewId);
            if (targetView == null) {
                targetView = VViewUtils.findViewById(this, viewId);
            }
            return targetView;
        } else {
            return view;
        }
    }


    /**
     * With search false, a cached non-null view is returned as is; with search true, the lookup
     * always repeats. The result is an unchecked cast to the caller's type.
     */
    public <T extends View> T findTargetView(int viewId, View targetView, boolean search) {
        if (targetView == null || search) {
            targetView = VViewUtils.findViewById(this,viewId);
        }
        return (T) targetView;
    }

    /**
     * Returns null at once for an id that VResUtils.isAvailableResId rejects. Otherwise each pass
     * searches the current root and then climbs one parent. With times = 5 that covers this layout
     * plus up to four ancestors, stopping early at a non-View parent.
     */
    protected View findViewByLooperParent(int viewId,int times) {
        if(!VResUtils.isAvailableResId(viewId)){
            return null;
        }
        View foundView = null;
        View searchRoot = this;
        for (int i = 0;i < times;i++){
            foundView = VViewUtils.findViewById(searchRoot,viewId);
            if(foundView != null){
                break;
            }else{
                ViewParent viewParent =  searchRoot.getParent();
                if(viewParent instanceof View){
                    searchRoot = (View) viewParent;
                }else{
                    break;
                }
            }
        }
        if(foundView == null){
            // 未找到时通过activity去查询
            foundView = VViewUtils.findViewById(VViewUtils.getActivityFromContext(mContext),viewId);
        }
        return foundView;
    }

    /**
     * The bottom bar may live outside this layout, so a local miss triggers the ancestor and
     * activity search. While nothing is found, every call repeats the whole search.
     */
    public View getTargetBottomBarView() {
        mTargetBottomBarView = findTargetView(mTargetBottomBarViewId, mTargetBottomBarView, false);
        if(mTargetBottomBarView == null){
            // 向上遍历父布局查找
            mTargetBottomBarView = findViewByLooperParent(mTargetBottomBarViewId, 5);
        }
        return mTargetBottomBarView;
    }

    public View getTargetTopBarView() {
        // Cached after the first successful lookup and never searched again afterwards.
        return mTargetTopBarView = findTargetView(mTargetTopBarViewId,mTargetTopBarView, false);
    }

    public int getTargetTopBarViewId() {
        return mTargetTopBarViewId;
    }
    public int getTargetNestScrollId() {
        return mTargetNestScrollId;
    }
    public int getTargetScrollViewId() {
        return mTargetScrollViewId;
    }

    public int getTargetVBlankViewId() {
        return mTargetVBlankViewId;
    }

    public boolean isTitleShowSearchMenu() {
        return mTitleShowSearchMenu;
    }

    public int getTitleVTabLayoutResId() {
        return mTitleVTabLayoutResId;
    }

    public int getTargetViewPagerId() {
        return mTargetViewPagerId;
    }

    public ViewGroup getTargetViewPager(){
       // The id must name a ViewGroup, since the result is cast to one.
       return mTargetViewPager = (ViewGroup) findTargetView(mTargetViewPagerId, mTargetViewPager, false);
    }

    public int getTitleAddmoreSearchViewResultViewPagerId() {
        return mTitleAddmoreSearchViewResultViewPagerId;
    }

    public ViewGroup getTitleAddmoreSearchViewResultViewPager(){
        return mTitleAddmoreSearchViewResultViewPager = (ViewGroup) findTargetView(mTitleAddmoreSearchViewResultViewPagerId, mTitleAddmoreSearchViewResultViewPager, false);
    }

    public int getTitleAddmoreSearchViewResultScrollViewId() {
        return mTitleAddmoreSearchViewResultScrollViewId;
    }

    public int getTitleAddmoreSearchViewResultNestScrollId() {
        return mTitleAddmoreSearchViewResultNestScrollId;
    }

    public int getTitleAddMoreViewType() {
        return mTitleAddMoreViewType;
    }

    public int getTitleAddMoreViewLayoutResId() {
        return mTitleAddMoreViewLayoutResId;
    }

    public <T extends View> T getTitleAddMoreView() {
        // Returns the field without any lookup; nothing in this class assigns it, so it stays null
        // unless a subclass sets it.
        return (T) mTitleAddMoreView;
    }

    /** 先按固定id查找，再从顶部区域及其子view中查找 VToolbar */
    public VToolbar getVToolbar() {
        // The fixed toolbar id inside this layout is tried first, and a hit is cached for later
        // calls.
        if(mVToolbar == null){
            mVToolbar = (VToolbar) findViewById(R.id.orginui_vcommonlayout_toptargetview_vtoobar);
        }
        if(mVToolbar != null){
            return mVToolbar;
        }
        // Without the fixed-id toolbar, the configured top bar is the next place to look; a null
        // top bar means no toolbar.
        View targetTopBarView = getTargetTopBarView();
        if(targetTopBarView == null){
            return null;
        }
        if(targetTopBarView instanceof VToolbar){
            mVToolbar = (VToolbar) targetTopBarView;
        }else if(!(targetTopBarView instanceof ViewGroup)){
            return null;
        }
        ViewGroup group = (ViewGroup) targetTopBarView;
        // Only direct children are scanned, and there is no break, so with several VToolbar
        // children the last one wins.
        for(int i = 0;i < group.getChildCount();i++){
            View child = group.getChildAt(i);
            if(child instanceof VToolbar){
                mVToolbar = (VToolbar) child;
            }
        }
        return mVToolbar;
    }

    public boolean isTargetScrollViewCheckItemDecoration() {
        return isTargetScrollViewCheckItemDecoration;
    }

    public boolean isTargetScrollViewBelowBarLayout() {
        return isTargetScrollViewBelowBarLayout;
    }

    /** 是否使用了VCollapsingToolbarLayout */
    public boolean isUseAppbarLayoutCollatoolbarLayout() {
        // Reports true only when an app bar exists and it holds a collapsing toolbar layout.
        VAppBarLayout appBarLayout = getAppBarLayout();
        if(appBarLayout == null){
            return false;
        }
        return appBarLayout.getCollapsingToolbarLayout()!=null;
    }

    public boolean isScrollViewClipChildren() {
        return isScrollViewClipChildren;
    }

    public void setScrollViewClipChildren(boolean scrollViewClipChildren) {
        isScrollViewClipChildren = scrollViewClipChildren;
    }

    private boolean isScrollViewClipChildren = false;

    private boolean mTitleShowSearchMenu;

    /**
     * Final; it is set only in the constructor from the visTargetScrollViewBelowBarLayout
     * attribute.
     */
    private final boolean isTargetScrollViewBelowBarLayout;// targetScrollView内容是否在targetTopBarView下方
    private boolean isTargetScrollViewCheckItemDecoration ;// targetScrollView的item是否检查规则
    private boolean vIsTargetScrollViewItemDecorationDrawableString;// 以tag设置给targetScrollView的ItemDecoration绘制标记

    public int getTargetTopBarAnchorBottomViewId() {
        return mTargetTopBarAnchorBottomViewId;
    }

    public int getTargetTopBarSearchViewResultAnchorBottomViewId() {
        return mTargetTopBarSearchViewResultAnchorBottomViewId;
    }

    public int getTargetTopBarAnchorBottomViewFlag() {
        return mTargetTopBarAnchorBottomViewFlag;
    }

    public int getTargetTopBarSearchViewResultAnchorBottomViewFlag() {
        return mTargetTopBarAnchorBottomViewFlag;
    }

    public int getTargetBottomBarAnchorTopViewId() {
        return mTargetBottomBarAnchorTopViewId;
    }

    public int getTargetBottomBarViewId() {
        return mTargetBottomBarViewId;
    }

    public int getTargetBottomBarAnchorTopViewFlag() {
        return mTargetBottomBarAnchorTopViewFlag;
    }

    private int mTitleVTabLayoutResId;

    /**
     * Fed by the three dispatch overrides below and read by checkMotionEventActionScroll to tell
     * whether the latest event was a scroll action.
     */
    private MotionEventTracker mMotionEvent = new MotionEventTracker();

    public MotionEventTracker getMotionEvent() {
        return mMotionEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logging runs only while the move helper's DEBUG switch is on.
        if(VMoveTargetViewTopLayoutMoveHelper.DEBUG){
            VLogUtils.e(TAG, "dispatchTouchEvent: sb2 = " + new StringBuffer().append("event  = " + ev + ";").append("event  = " + ev.getAction()+ "---"+ MotionEvent.actionToString(ev.getAction())+ ";"));
        }
        // The event is recorded before super dispatch, so any code reached during that dispatch,
        // such as checkMotionEventActionScroll, sees the current event.
        mMotionEvent.record(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        // The value returned by super is discarded, and the insets received are handed back
        // unchanged to the caller.
        super.dispatchApplyWindowInsets(insets);
        return insets;
    }

    @Override
    protected boolean dispatchGenericPointerEvent(MotionEvent event) {
        if(VMoveTargetViewTopLayoutMoveHelper.DEBUG) {
            VLogUtils.e(TAG, " onGenericMotionEvent: sb1 = " + new StringBuffer().append("event  = " + event + ";").append("event  = " + event.getAction() + "---" + MotionEvent.actionToString(event.getAction()) + ";"));
        }
        // Generic pointer events are recorded too, so wheel-type scroll actions reach the tracker,
        // not just touches.
        mMotionEvent.record(event);
        return super.dispatchGenericPointerEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if(VMoveTargetViewTopLayoutMoveHelper.DEBUG) {
            VLogUtils.e(TAG, "onGenericMotionEvent: sb0 = " + new StringBuffer().append("event  = " + ev + ";").append("event  = " + ev.getAction() + "---" + MotionEvent.actionToString(ev.getAction()) + ";"));
        }
        mMotionEvent.record(ev);
        return super.dispatchGenericMotionEvent(ev);
    }

    /**
     * Only direct children are checked, and the first VAppBarLayout found is kept. With none, null
     * is returned and the next call scans again.
     */
    public VAppBarLayout getAppBarLayout() {
        if(mAppBarLayout != null){
            return mAppBarLayout;
        }
        for(int i = 0,count = getChildCount();i < count;i++){
            View child = getChildAt(i);
            if(child instanceof VAppBarLayout){
                mAppBarLayout = (VAppBarLayout) child;
                break;
            }
        }
        return mAppBarLayout;
    }

    /**
     * Returns null without an app bar; otherwise the app bar builds its overscroll helper for this
     * layout.
     */
    public AppBarOverscroll getAppBarOverscroll(){
        VAppBarLayout appBarLayout = getAppBarLayout();
        if(appBarLayout == null){
            return null;
        }
        return appBarLayout.getOverscroll(this);
    }

    public View getTargetTopBarAnchorBottomView() {
        // Cached once found; a null result leaves the next call free to search again.
        return mTargetTopBarAnchorBottomView = findTargetView(mTargetTopBarAnchorBottomViewId, mTargetTopBarAnchorBottomView, false);
    }

    public View getTargetBottomBarAnchorTopView() {
        return mTargetBottomBarAnchorTopView = findTargetView(mTargetBottomBarAnchorTopViewId, mTargetBottomBarAnchorTopView, false);
    }

    public View getTargetTopBarSearchViewResultAnchorBottomView() {
        return mTargetTopBarSearchViewResultAnchorBottomView
            = findTargetView(mTargetTopBarSearchViewResultAnchorBottomViewId, mTargetTopBarSearchViewResultAnchorBottomView, false);
    }

    /**
     * The setter below can change this flag after construction, while the down offset stays at the
     * value fixed in the constructor.
     */
    private boolean mAppbarLayoutOvserScrollEnable;

    public boolean isAppbarLayoutOvserScrollEnable() {
        return mAppbarLayoutOvserScrollEnable;
    }

    public void setAppbarLayoutOvserScrollEnable(boolean enable) {
        mAppbarLayoutOvserScrollEnable = enable;
    }

    private int mAppbarLayoutOvserScrollOffsetDown;

    public int getAppbarLayoutOvserScrollOffsetDown() {
        return mAppbarLayoutOvserScrollOffsetDown;
    }

    private boolean vappbarLayoutExpandedCollapsedDragEnable;

    public boolean isVAppbarLayoutExpandedCollapsedDragEnable() {
        return vappbarLayoutExpandedCollapsedDragEnable;
    }

    public void setCheckTargetViewLayoutChangeClose(boolean isCheckTargetLayoutChangClosed) {
        this.isCheckTargetLayoutChangClosed = isCheckTargetLayoutChangClosed;
    }

    public boolean isCheckTargetViewLayoutChangeClosed() {
        return isCheckTargetLayoutChangClosed;
    }

    /**
     * Defaults to true until setCheckTargetViewLayoutChangeClose changes it.
     */
    private boolean isCheckTargetLayoutChangClosed = true;
    //保持折叠状态的断点高度与宽度等级
    private int mbreakPointHeightDimenKeepCollapsed = -1;
    /**
     * Both breakpoints are overwritten in the constructor from attributes; -1 remains when an
     * attribute is absent.
     */
    private int mbreakPointKeepWidthLevelCollapsed = -1;
    private boolean isAppbarLayoutBehaviorInterceptTouchEvent = true;

    public int getBreakPointHeightDimenKeepCollapsed() {
        return mbreakPointHeightDimenKeepCollapsed;
    }

    public int getBreakPointKeepWidthLevelCollapsed() {
        return mbreakPointKeepWidthLevelCollapsed;
    }

    /**
     * 将appbarlayout设置为展开状态
     * @return  true是展开
     */
    public boolean setExpandedByTargetScrollViewScrollTopBack() {
        // Returns true only when it actually asks for expansion. That needs an app bar that allows
        // expansion, is neither refreshing nor scaling, and is not in search pre-start.
        VAppBarLayout appBarLayout = getAppBarLayout();
        if(appBarLayout == null){
            return false;
        }
        if(!appBarLayout.isExpandAllowed()){
            return false;
        }
        boolean isRefreshing = appBarLayout.isRefreshing();
        boolean updateScalePen = appBarLayout.isScaling();

        if(!isRefreshing && !updateScalePen){
            if(isVSearchViewInsearchPreStart()){
                return false;
            }
            appBarLayout.setExpanded(true);
            return true;
        }
        return false;
    }

    /** 刷新appbarlayout的展开还是收缩,根据滚动视图当前是不是滚动顶部 */
    public void refreshExpandedCollapsed(View scrollableView, boolean animate) {
        // Does nothing with a null view, a missing app bar, an app bar that is refreshing or
        // scaling, or during search pre-start.
        VAppBarLayout appBarLayout = getAppBarLayout();
        if(scrollableView == null){
            return;
        }
        if(appBarLayout == null){
            return;
        }
        boolean isRefreshing = appBarLayout.isRefreshing();
        boolean updateScalePen = appBarLayout.isScaling();

        if(isRefreshing || updateScalePen){
            return;
        }
        if(isVSearchViewInsearchPreStart()){
            return;
        }
        // A view that cannot scroll toward its start is at the top. Such a list expands the app
        // bar, and a list scrolled down by any amount collapses it.
        boolean isAtTop = !scrollableView.canScrollVertically(-1);
        if (isAtTop) {
            appBarLayout.setExpandedAnimated(true,animate);
        } else {
            appBarLayout.setExpandedAnimated(false,animate);
        }
    }

    public void setAppbarLayoutBehaviorInterceptTouchEvent(boolean open_intercept) {
        isAppbarLayoutBehaviorInterceptTouchEvent = open_intercept;
    }

    public boolean isAppbarLayoutBehaviorInterceptTouchEvent() {
        return isAppbarLayoutBehaviorInterceptTouchEvent;
    }

    public void setSnapExpandedCollapsedEnable(boolean setSnapExpandedCollapsedEnable) {
        VAppBarLayout appBarLayout = getAppBarLayout();
        if(appBarLayout == null){
            return;
        }
        appBarLayout.setSnapExpandedCollapsedEnable(setSnapExpandedCollapsedEnable);
    }

    /**
     * Without an app bar, snapping is reported as enabled.
     */
    public boolean isSnapExpandedCollapsedEnable() {
        VAppBarLayout appBarLayout = getAppBarLayout();
        if(appBarLayout == null){
            return true;
        }
        return appBarLayout.isSnapExpandedCollapsedEnabled();
    }

    public boolean isAppbarLayoutStateIdle(){
        VAppBarLayout appBarLayout = getAppBarLayout();
        if(appBarLayout == null){
            // Without an app bar, the state is reported as idle, so callers waiting for idle are
            // not blocked.
            return true;
        }
        return appBarLayout.isIdle();
    }

    public boolean isNestScrollStateIdle(){
        VAppBarLayout appBarLayout = getAppBarLayout();
        if(appBarLayout == null){
            // The nested-scroll check follows the same rule and reports idle when no app bar
            // exists.
            return true;
        }
        return appBarLayout.isNestScrollIdle(this);
    }
}
