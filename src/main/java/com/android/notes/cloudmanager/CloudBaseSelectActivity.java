/*
 * Base activity for a tabbed selection screen over cloud list fragments: onCreate wires the
 * toolbar, tab layout, view pager and bottom linear menu, then gates the content behind a privacy
 * check before calling the subclass hooks initViews, loadData and refreshPageState in that order.
 * The selectMode field is switched by the toolbar menu, the cancel button, back presses and
 * fragment callbacks, and each switch is followed by refreshPageState and a call into the current
 * fragment. Scroll events from the fragments' recycler views are turned into blur alphas for the
 * header and secondary header, which are stored per page and restored when the pager moves. The
 * bottom menu slides in and out with two shared translate animations, and on pads hover effects
 * are added at creation and removed on destroy.
 */
package com.android.notes.cloudmanager;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.VToolbarInternal;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.notes.R;
import com.android.notes.cloudmanager.fragment.CloudBaseFragment;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.widget.CloudSecondPageHoverHelper;
import com.android.notes.widget.NotesVToolbar;
import com.android.notes.widget.NotesViewPager;
import com.android.notes.widget.ViewPagerScroller;
import com.android.notes.widget.navigation.CustomNavigationView;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.responsive.VGridFrameLayout;
import com.torviria.widget.tabs.VTabLayout;
import com.torviria.widget.tabs.internal.VTabLayoutInternal;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.app.HoverFragmentActivity;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.scene.SegmentScene;

import java.util.ArrayList;
import java.util.List;

import adapter.CloudFragmentAdapter;
import blur.BlurCallback2;
import blur.BlurHelper;
import feature.FeatureManager;
import model.SelectableItem;
import privacy.PrivacyCallback;
import cloudlist.CloudSelectCallback;
import theme.ThemeColorManager;

public abstract class CloudBaseSelectActivity extends HoverFragmentActivity implements CloudSelectCallback,
        CloudBaseFragment.CloudItemActionListener {
    /**
     * Current selection state; 0 is the normal browsing state and 2 is set when the toolbar menu
     * enters recycler mode, and tabs are disabled in every state other than 0.
     */
    protected int selectMode = 0;

    protected NotesVToolbar toolbar;
    protected LinearLayout headerLayout;
    protected LinearLayout footerLayout;
    protected VLinearMenuView linearMenuView;
    protected VTabLayout tabLayout;
    protected NotesViewPager viewPager;
    protected CloudFragmentAdapter fragmentAdapter;
    protected CustomNavigationView navigationView;
    protected MenuItem2 firstMenu;
    protected MenuItem2 secondMenu;
    protected View shadowView;
    protected RelativeLayout contentLayout;
    /**
     * Last blur alpha applied to the secondary header and header for each pager page, indexed by
     * page position; pages at index 3 or above are neither recorded nor restored.
     */
    protected float[] secondaryAlphas = new float[3];
    protected float[] headerAlphas = new float[3];
    private RelativeLayout secondaryHeader;

    /**
     * Set only after VBlurUtils reports a successful blur setup, so until then each update retries
     * setBlurEffect instead of only changing the alpha.
     */
    private boolean secondaryBlurDone;

    private boolean headerBlurDone;

    private TranslateAnimation hideAnimation;

    private TranslateAnimation showAnimation;

    protected CloudSecondPageHoverHelper hoverEventHelper;

    private List hoverRegistered;

    private List hoverTargetItems;

    private Configuration lastConfiguration;

    private VGridFrameLayout gridFrameLayout;

    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    protected View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getCurrentFragment().getNoteCount() == 0) {
                return;
            }
            // The button label doubles as the state: if it currently reads select_all, the tap
            // selects everything and relabels to select_none, otherwise it deselects and relabels
            // back.
            boolean isSelectAll = getString(R.string.select_all).contentEquals(toolbar.getLeftButtonText());
            toolbar.setLeftButtonText(isSelectAll ? getString(R.string.select_none) : getString(R.string.select_all));
            getCurrentFragment().selectAll(isSelectAll);
        }
    };

    protected VToolbarInternal.d_2 menuItemClickListener = new VToolbarInternal.d_2() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            // Returning false for a rapid repeat tap leaves the menu event unconsumed and the mode
            // unchanged.
            if (StaticUtils.isFastClick()) {
                return false;
            }

            // Recycler mode is entered only when the current page has notes; with zero notes the
            // click is not consumed and selectMode stays as it was.
            int noteCount = getCurrentFragment().getNoteCount();
            if (noteCount != 0) {
                selectMode = 2;
                refreshPageState();
                getCurrentFragment().enterRecyclerMode(true);
                return true;
            }
            return false;
        }
    };

    protected View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StaticUtils.isFastClick()) {
                return;
            }
            // The mode is reset before refreshPageState so the subclass redraws the normal state,
            // and the fragment then clears its own selection.
            selectMode = 0;
            refreshPageState();
            getCurrentFragment().exitSelectMode();
        }
    };

    /**
     * Shared by all pages; the blur helper and the 12dp paddings are created once and reused for
     * every scroll event.
     */
    protected RecyclerScrollListener scrollListener = new RecyclerScrollListener() {
        private final BlurHelper blurHelper = new BlurHelper();
        private final int paddingHorizontal = VResUtils.dp2Px(12);
        private final int paddingVertical = VResUtils.dp2Px(12);
        // Routes alphas computed by the fragment's loader back into this activity so they are both
        // applied and stored for the current page.
        private final BlurCallback2 blurCallback = new BlurCallback2() {
            @Override
            public void onSecondaryBlurChanged(float blurAlpha) {
                updateSecondaryBlur(blurAlpha);
            }

            @Override
            public void onHeaderBlurChanged(float blurAlpha) {
                updateHeaderBlur(blurAlpha);
            }
        };

        @Override
        public void onRecyclerScrolled(final RecyclerView recyclerView, final float currentDx, final int pos) {
            // Scrolls reported by off-screen pages are dropped, so only the visible page drives
            // the header blur.
            if (viewPager == null || viewPager.getCurrentItem() != pos) {
                return;
            }
            getCurrentFragment().getPendingLoader().updateBlurOnScroll(recyclerView, paddingHorizontal, paddingVertical,
                    secondaryHeader, headerLayout, currentDx, blurCallback);
        }

        @Override
        public void onRecyclerScrollEnd(final RecyclerView recyclerView, final int firstVisible, final int lastVisible,
                                        final int pos) {
            if (viewPager == null || viewPager.getCurrentItem() != pos) {
                return;
            }
            // At scroll end the loader recomputes the final alpha without a scroll delta, settling
            // the blur after a fling.
            getCurrentFragment().getPendingLoader().updateBlurOnScrollEnd(recyclerView, paddingHorizontal, paddingVertical,
                    secondaryHeader, headerLayout, blurCallback);
        }
    };

    /**
     * Implemented by the activity and called by fragments, which pass their own page position so
     * events can be matched to the pager.
     */
    public interface RecyclerScrollListener {
        void onRecyclerScrolled(final RecyclerView recyclerView, final float currentDx, final int pos);

        void onRecyclerScrollEnd(final RecyclerView recyclerView, final int firstVisible,
                                 final int lastVisible, final int pos);
    }

    /**
     * Called only after privacy authorization, before loadData and refreshPageState; it must set
     * fragmentAdapter, firstMenu and secondMenu, which later code dereferences.
     */
    protected abstract void initViews();

    protected abstract void loadData();

    /**
     * Called after every selectMode change; subclasses redraw toolbar, tabs and menu from
     * selectMode.
     */
    protected abstract void refreshPageState();

    protected void updateSecondaryBlur(float secondaryBlurAlpha) {
        if (secondaryHeader ==  null) {
            return;
        }
        if (BlurSupportUtils.isSupported()) {
            // Blur setup is asynchronous; the requested alpha is applied in
            // applySecondaryBlurCallback only if setup succeeds.
            if (!secondaryBlurDone) {
                VBlurUtils.setBlurEffect(secondaryHeader, 2, null, false,
                        true, false, false,
                        isSuccess -> {
                            applySecondaryBlurCallback(secondaryBlurAlpha, isSuccess);
                        });
            } else {
                applyBlurAlpha(secondaryHeader, secondaryBlurAlpha);
            }

            // Stores the alpha under the current page so onPageSelected can restore it; with 3
            // slots, a current item of 3 or more is skipped.
            if (secondaryAlphas != null && viewPager != null && viewPager.getCurrentItem() < secondaryAlphas.length) {
                secondaryAlphas[viewPager.getCurrentItem()] = secondaryBlurAlpha;
            }
        } else {
            // Without blur support the header gets the plain background colour and no alpha is
            // stored.
            applyDefaultBackground(secondaryHeader);
        }
    }

    protected void toggleBottomMenu(boolean hideMenu) {
        // The panel height is the slide distance, but it only takes effect on the first call
        // because setupMenuAnimations builds each animation once.
        int tabPadding = getResources().getDimensionPixelSize(R.dimen.cloud_bottom_panel_height);
        setupMenuAnimations(tabPadding, hideMenu);

        // true slides the menu in (showAnimation makes it visible when it starts), false slides it
        // out and hides it when the animation ends.
        if (hideMenu) {
            linearMenuView.startAnimation(showAnimation);
        } else {
            linearMenuView.startAnimation(hideAnimation);
        }
    }

    protected void updateTabEnabledState() {
        // Assumes the tab layout's first child is the LinearLayout that holds one view per tab.
        LinearLayout tabContainer = (LinearLayout) tabLayout.getChildAt(0);
        // Tabs are dimmed to 0.3 alpha and made unclickable in any mode but 0, so the page cannot
        // change while items are selected.
        tabLayout.setAlpha(selectMode == 0 ? 1.0f : 0.3f);

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tab = tabContainer.getChildAt(i);
            if (tab != null) {
                tab.setClickable(selectMode == 0);
            }
        }
    }

    protected void refreshTitleAndButtons() {
        // getTotalCount returns the current fragment's getSelectedCount, so the title and menu
        // enablement follow that value.
        int selectedCount = getTotalCount();
        updateMenuVisibility(selectedCount);

        // A count of 0 shows the cloud_empty_recycler string; otherwise select_count is formatted
        // with the number, e.g. 3 gives the 3-item title.
        String title = (selectedCount == 0) ? getString(R.string.cloud_empty_recycler) : getString(R.string.select_count, selectedCount);
        toolbar.setCenterTitleText(title);

        // Compares the fragment's selected count with its note count: with 5 notes and 5 selected
        // the button offers select_none, with 3 of 5 it offers select_all.
        if(getTotalCount() == getSelectedCount()) {
            toolbar.setLeftButtonText(getString(R.string.select_none));
            toolbar.setLeftButtonContentDescription(getString(R.string.select_none));
        } else {
            toolbar.setLeftButtonText(getString(R.string.select_all));
            toolbar.setLeftButtonContentDescription(getString(R.string.select_all));
        }

        // Only in mode 2 is the fragment told whether everything is selected.
        if (selectMode == 2) {
            getCurrentFragment().setSelectMode(getTotalCount() == getSelectedCount());
        }
    }

    //---------------------------------------------------------------
    // 生命周期 回调
    //---------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_center);

        headerLayout = findViewById(R.id.header_layout);
        StaticUtils.initNightMode();
        contentLayout = findViewById(R.id.content_layout);
        StaticUtils.setDefaultColorForVivo(this);
        // A copy of the starting configuration is kept so onConfigurationChanged can diff each new
        // configuration against the previous one.
        lastConfiguration = new Configuration();
        lastConfiguration.setTo(getResources().getConfiguration());
        toolbar = findViewById(R.id.second_page_toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android Q and later the system is asked not to draw a contrast scrim behind the
            // navigation bar.
            getWindow().setNavigationBarContrastEnforced(false);
        }
        toolbar.setVToolbarFitSystemBarHeight(true);
        TextView linearLayoutText = this.findViewById(R.id.text_layout);
        FontUtils.applyDefaultFontToPaint(linearLayoutText.getPaint(), FontUtils.FontWeight.LEGACY_W550);

        viewPager = findViewById(R.id.view_pager);

        // While swiping and after a page change, the blur stored for the target page is reapplied
        // so each tab keeps its own header look.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Positions past the 3 stored slots are ignored to avoid reading beyond the
                // arrays.
                if (position >= secondaryAlphas.length) {
                    return;
                }
                updateSecondaryBlur(secondaryAlphas[position]);
                updateHeaderBlur(headerAlphas[position]);
            }

            @Override
            public void onPageSelected(int position) {
                if (position >= secondaryAlphas.length) {
                    return;
                }
                updateSecondaryBlur(secondaryAlphas[position]);
                updateHeaderBlur(headerAlphas[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        navigationView = findViewById(R.id.custom_navigationView);
        navigationView.setSelectedIndex(0);
        footerLayout = findViewById(R.id.footer_layout);
        if (DisplayUtils.isExportProject()) {
            footerLayout.setVisibility(View.GONE);
        }
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setBlurEnable(false);
        tabLayout.setBackgroundColorResId(android.R.color.transparent);
        // 二级界面背景
        secondaryHeader = findViewById(R.id.secondary_header);

        // Z-order matters: the secondary header, then the main header, are raised above the
        // scrolling content so blur and background draw over it.
        secondaryHeader.bringToFront();
        headerLayout.bringToFront();

        // Tab titles come from fragmentAdapter.getPageTitle via setTabTitle, so the adapter must
        // exist when the tab layout asks for titles.
        tabLayout.setTabConfigurationStrategy(this::setTabTitle);
        DisplayUtils.switchNightmode(tabLayout, 0);
        // Keeps up to 3 neighbouring pages alive, matching the 3 blur-alpha slots kept per page.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(1);
        tabLayout.setIndicatorHeight(DisplayUtils.dpToPx(this, 5));
        tabLayout.setScroll(false);

        // The listener only clears its firstSelection flag on the first selection; unselect and
        // reselect do nothing.
        tabLayout.n0(new VTabLayoutInternal.p_2() {
            private boolean firstSelection = true;

            @Override
            public void onTabSelected(VTabLayoutInternal.r_2 tabItem) {
                if (firstSelection) {
                    firstSelection = false;
                }
            }

            @Override
            public void onTabUnselected(VTabLayoutInternal.r_2 tabItem) {

            }

            @Override
            public void onTabReselected(VTabLayoutInternal.r_2 tabItem) {
            }
        });

        this.viewPager.setScanScroll(false);
        ViewPagerScroller viewPagerScroller = new ViewPagerScroller(this);
        // Replaces the ViewPager's private mScroller field by reflection so page changes use
        // ViewPagerScroller.
        ReflectUtils.of(viewPager).setField("mScroller", viewPagerScroller);
        // 底部菜单
        linearMenuView = findViewById(R.id.linear_menu);
        linearMenuView.bringToFront();
        shadowView = findViewById(R.id.shadow_view);
        // Runs the subclass init now if authorized, or after the privacy dialog succeeds; the
        // views above must already be looked up because the callbacks use them.
        initAfterPrivacyCheck();

        // Starting both headers at alpha 0 gives them the opaque background colour until the user
        // scrolls.
        updateSecondaryBlur(0f);
        updateHeaderBlur(0f);
        addHoverEffect();

        // Assigned after initAfterPrivacyCheck, so any fetchGridIndent call made synchronously
        // during initViews or loadData takes the dimension fallback.
        gridFrameLayout = findViewById(R.id.grid_frame_layout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Theme colours are reapplied only when the diff contains the 0x80000000 bit;
        // lastConfiguration is then updated so the next diff starts from this one.
        if ((newConfig.diff(lastConfiguration) & 0x80000000) != 0) {
            initThemeColor();
        }
        lastConfiguration.setTo(newConfig);
    }

    @Override
    public void onBackPressed() {
        CloudBaseFragment currentFragment = getCurrentFragment();
        // With no current fragment (no adapter yet) back falls through to the default handling.
        if (currentFragment == null) {
            super.onBackPressed();
            LogUtils2.error("RecycleBinActivity", "onBackPressed getCurrentPage is null, return.");
            return;
        }
        boolean isRecycleMode = currentFragment.isRecyclerMode();
        // In recycler mode back leaves selection and stays on screen; only outside it does back
        // close the activity.
        if (isRecycleMode) {
            selectMode = 0;
            refreshPageState();
            getCurrentFragment().exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeHoverEffect();
        // Only animations that have been started are cancelled, so their end listeners stop
        // touching the menu after destroy.
        if (hideAnimation != null && hideAnimation.hasStarted()) {
            hideAnimation.cancel();
        }
        if (showAnimation != null && showAnimation.hasStarted()) {
            showAnimation.cancel();
        }
        ActivityCleaner.clear();
    }

    @Override
    public void onItemSelected(SelectableItem item, int count) {
    }

    @Override
    public void onSelectionModeChanged(int mode) {
        // refreshPageState runs only on a real change, but in mode 2 the title refresh and
        // exitRecyclerMode happen on every call.
        if (mode != selectMode) {
            selectMode = mode;
            refreshPageState();
        }

        if (selectMode == 2) {
            refreshTitleAndButtons();
            getCurrentFragment().exitRecyclerMode();
        }
    }

    @Override
    public void onTrashRequested() {
        // A trash request makes the current page reload its data from scratch.
        getCurrentFragment().reloadData();
    }

    @Override
    public void onRestoreRequested() {
        // A restore request asks the current page to load its next batch.
        getCurrentFragment().loadMoreBatch();
    }

    //---------------------------------------------------------------
    // 布局
    //---------------------------------------------------------------

    private void adjustContentPadding(boolean shouldDuck) {
        // Type 1 menus pad the content instead: with navigation mode 0 the bottom padding becomes
        // the nav bar height when ducking and 0 otherwise.
        boolean isVertical = linearMenuView.getLinearMenuType() == 1;
        if (isVertical) {
            int navigationBarHeight = StatusBarUtils.getNavigationBarHeight();
            int gestureMode = StatusBarUtils.getNavigationMode(this, navigationBarHeight);
            if (gestureMode == 0) {
                DensityUtils2.setPaddingBottom(contentLayout, shouldDuck ? navigationBarHeight : 0.0f);
            }
        } else if (!(this instanceof CloudRecyclerBinActivity)) {
            int navBarHeightNoGestureMode = StatusBarUtils.getNavigationBarHeightNoGesture(this);
            if (navBarHeightNoGestureMode > 0) {
                int menuHeight = getResources().getDimensionPixelSize(R.dimen.linear_menu_height);
                DensityUtils2.setHeight(linearMenuView, shouldDuck ? menuHeight + navBarHeightNoGestureMode : menuHeight);
            }
        }
    }

    /**
     * Fallback used when blur is unsupported: clears any blur material and paints the solid
     * background colour.
     */
    private void applyDefaultBackground(View targetView) {
        VBlurUtils.clearMaterial(targetView);
        targetView.setBackgroundColor(getColor(R.color.background));
    }

    /**
     * Returns the current fragment's note count, not its selection; used as the total in the
     * all-selected comparisons.
     */
    private int getSelectedCount() {
        return getCurrentFragment().getNoteCount();
    }

    /**
     * Returns the current fragment's selected count; used as the count in the title, menu
     * enablement and all-selected checks.
     */
    private int getTotalCount() {
        return getCurrentFragment().getSelectedCount();
    }

    @Override
    public HoverEventHelper setHoverEventHelper() {
        // Kept in a field so removeHoverEffect can unregister through the same helper.
        hoverEventHelper = new CloudSecondPageHoverHelper(getApplicationContext());
        return hoverEventHelper;
    }

    protected void addHoverEffect() {
        // Hover effects are only set up on pads; other devices skip both adding and removing.
        if (!DeviceUtils3.isPad()) {
            LogUtils2.debug("RecycleBinActivity", "<addHoverEffect> mActivity== null OR not table, return");
            return;
        }
        // If the framework has no hover effect yet, one is built over the window's decor view.
        HoverEffect hoverEffect = getHoverEffect();
        if (hoverEffect == null) {
            LogUtils2.debug("RecycleBinActivity", "<addHoverEffect> hoverEffect == null, rebuild");
            hoverEffect = new HoverEffect((ViewGroup) getWindow().getDecorView());
        }
        if (toolbar != null) {
            hoverEffect.addVToolbar(toolbar);
        } else {
            LogUtils2.debug("RecycleBinActivity", "<addHoverEffect> mTitleView == null");
        }
        if (navigationView != null) {
            List items = navigationView.getItems();
            if (items != null) {
                // The navigation items are copied into hoverTargetItems so removal later passes
                // the same list that was registered.
                hoverTargetItems = new ArrayList(items);
                hoverEffect.addHoverTargets(hoverTargetItems, navigationView, new SegmentScene(), 66, 66, 8);
            }
        }
    }

    protected void removeHoverEffect() {
        if (!DeviceUtils3.isPad()) {
            LogUtils2.debug("RecycleBinActivity", "<removeHoverEffect> not pad, return");
            return;
        }
        // Removal needs the registered item list, the toolbar and the helper; if any is missing
        // only a debug line is logged.
        if (hoverTargetItems != null && toolbar != null) {
            if (hoverEventHelper != null) {
                hoverEventHelper.removeVToolBar(toolbar);
                hoverEventHelper.removeHoverTargets(hoverTargetItems, navigationView);
            } else {
                LogUtils2.debug("RecycleBinActivity", "<removeHoverEffect> HoverEventHelper null");
            }
        } else {
            LogUtils2.debug("RecycleBinActivity", "<removeHoverEffect> mActivity or view == null");
        }
    }

    //---------------------------------------------------------------
    // GETTER
    //---------------------------------------------------------------
    public CloudBaseFragment getCurrentFragment() {
        int currentPage = viewPager.getCurrentItem();
        // Returns null until a subclass sets fragmentAdapter; onBackPressed checks for this, while
        // most other callers call the result directly.
        if (fragmentAdapter == null) {
            return null;
        } else {
            return (CloudBaseFragment) fragmentAdapter.getFragment(currentPage);
        }
    }

    public void fetchGridIndent(CloudBaseFragment.GridIndentCallback callback) {
        // A null callback is ignored and never called.
        if (callback == null) {
            return;
        }

        // Without the grid layout the callback gets the fixed note_show_horizontal_padding
        // dimension right away.
        if (gridFrameLayout == null) {
            callback.onIndentChanged(getResources().getDimensionPixelSize(R.dimen.note_show_horizontal_padding));
            return;
        }

        // Deferred with post, so the callback runs later on the UI thread rather than within this
        // call.
        gridFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                // Uses the grid indent only when the system supports it and it is enabled;
                // otherwise the layout's start padding is reported.
                if (gridFrameLayout.isSystemIndentSupport() && gridFrameLayout.isGridIndent()) {
                    callback.onIndentChanged(gridFrameLayout.getGridIndent());
                } else {
                    callback.onIndentChanged(gridFrameLayout.getPaddingStart());
                }
            }
        });
    }

    public View getTitleView() {
        return toolbar;
    }

    private void initAfterPrivacyCheck() {
        // Until privacy is granted the content is hidden; a refusal in the dialog finishes the
        // activity.
        if (!PrivacyUtils.isAuthorized(this)) {
            contentLayout.setVisibility(View.GONE);
            NotesUtils.showPrivacyDialog(this, false, new PrivacyCallback() {
                @Override
                public void onPrivacyResult(boolean isSuccess) {
                    LogUtils2.info("RecycleBinActivity", "privacy result" + isSuccess);
                    if (isSuccess) {
                        contentLayout.setVisibility(View.VISIBLE);
                        // Both branches run the same sequence: FeatureManager init is handed to
                        // ThreadUtils.execute, then initViews, loadData, refreshPageState and
                        // initThemeColor run on this thread in that order.
                        ThreadUtils.execute(() -> initPrivacyComponents());
                        initViews();
                        loadData();
                        refreshPageState();
                        initThemeColor();
                    } else {
                        finish();
                    }
                }

                @Override
                public IBinder asBinder() {
                    // The callback is used as a plain local object, so no binder is returned.
                    return null;
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            ThreadUtils.execute(() -> initPrivacyComponents());
            initViews();
            loadData();
            refreshPageState();
            initThemeColor();
        }
    }

    private void updateHeaderBlur(float headerBlurAlpha) {
        // On blur-capable devices the shadow under the header is shown only while the header alpha
        // is above 0.
        if (BlurSupportUtils.isSupported()) {
            if (shadowView != null) {
                shadowView.setVisibility(headerBlurAlpha > 0f ? View.VISIBLE : View.GONE);
            }
        }
        if (headerLayout == null) {
            return;
        }

        if (BlurSupportUtils.isSupported()) {
            // Same retry pattern as the secondary header: blur setup is asynchronous and
            // headerBlurDone is set only on success.
            if (!headerBlurDone) {
                VBlurUtils.setBlurEffect(headerLayout, 0, null, false,
                        true, false,
                        false,
                        isSuccess -> applyHeaderBlurCallback(headerBlurAlpha, isSuccess));
            } else {
                applyBlurAlpha(headerLayout, headerBlurAlpha);
            }
            // Stores the alpha under the current page for later restore; indexes of 3 or more are
            // skipped.
            if (headerAlphas != null && viewPager != null && viewPager.getCurrentItem() < headerAlphas.length) {
                headerAlphas[viewPager.getCurrentItem()] = headerBlurAlpha;
            }
        } else {
            applyDefaultBackground(headerLayout);
        }
    }

    private void setTabTitle(VTabLayoutInternal.r_2 t, int position) {
        // Casts the adapter's page title to String before handing it to the tab layout.
        tabLayout.t4(t, (String) fragmentAdapter.getPageTitle(position));
    }

    private void applyHeaderBlurCallback(float headerBlurAlpha, boolean isSuccess) {
        // A failed setup leaves the flag false so the next update retries setBlurEffect.
        if (isSuccess) {
            applyBlurAlpha(headerLayout, headerBlurAlpha);
            headerBlurDone = true;
        }
    }

    private void applySecondaryBlurCallback(float secondaryBlurAlpha, boolean isSuccess) {
        if (isSuccess) {
            applyBlurAlpha(secondaryHeader, secondaryBlurAlpha);
            secondaryBlurDone = true;
        }
    }

    private void updateMenuVisibility(int selectedCount) {
        // Both bottom menu items are enabled only when the given count is nonzero.
        boolean hasSelection = selectedCount != 0;
        firstMenu.setEnabled(hasSelection);
        secondMenu.setEnabled(hasSelection);
    }

    private void applyBlurAlpha(View blurTarget, float headerBlurAlpha) {
        // Alpha 0 means fully opaque background colour; any other value, e.g. 0.5, clears the
        // colour and lets the blur material show at that alpha.
        if (0.0f == headerBlurAlpha) {
            blurTarget.setBackgroundColor(getColor(R.color.background));
        } else {
            blurTarget.setBackgroundColor(Color.TRANSPARENT);
            VBlurUtils.setMaterialAlpha(blurTarget, headerBlurAlpha);
        }
    }

    private static void initPrivacyComponents() {
        FeatureManager.getInstance().init();
    }

    private void setupMenuAnimations(int bottomPadding, boolean hideMenu) {
        // Each animation is built once with the distance from the first call; later calls reuse
        // it.
        if (hideAnimation == null) {
            hideAnimation = new TranslateAnimation(0f, 0f, 0f, bottomPadding);
            hideAnimation.setDuration(200);
            hideAnimation.setInterpolator(new AccelerateInterpolator());
        }

        if (showAnimation == null) {
            showAnimation = new TranslateAnimation(0f, 0f, bottomPadding, 0f);
            showAnimation.setDuration(200);
            showAnimation.setInterpolator(new DecelerateInterpolator());
        }

        // Listeners are replaced on every call so they capture the latest hideMenu value.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When hideMenu is true, a finished slide-out chains into the slide-in; otherwise
                // the content padding is reset, the menu is hidden and both items disabled.
                if (hideMenu) {
                    linearMenuView.startAnimation(showAnimation);
                } else {
                    adjustContentPadding(false);
                    linearMenuView.setVisibility(View.GONE);
                    secondMenu.setEnabled(false);
                    firstMenu.setEnabled(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The menu is made visible and padded at the start of the slide-in so it is drawn
                // while moving, with items enabled by the current selected count.
                if (hideMenu) {
                    adjustContentPadding(true);
                    int selectedCount = getTotalCount();
                    linearMenuView.setVisibility(View.VISIBLE);
                    updateMenuVisibility(selectedCount);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initThemeColor() {
        LogUtils2.debug("RecycleBinActivity", "--<initThemeColor>--");
        // The theme colour is applied to both toolbar button texts; a null toolbar is skipped.
        int tbBackColor = ThemeColorManager.getInstance().getThemeColor(false);
        if (toolbar != null) {
            toolbar.setLeftButtonTextColor(tbBackColor);
            toolbar.setRightButtonTextColor(tbBackColor);
        }
    }
}
