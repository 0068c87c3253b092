/*
 * Hosts a two-tab pager of page thumbnails, with an all-pages list and a book list, for a
 * handwritten note, and turns item taps into callbacks and editing events. The views are set up
 * when the view is built. setupPages must run before anything that touches the two list fragments,
 * setWidth must run before setNoteData so the computed sizes reach them, and setNoteData supplies
 * the page list, note id and PageAdapter that the per-page menu reads. Menu actions post
 * ActionEvents on the EventBus, except copy, which keeps a clone in copiedPage for a later paste.
 * Scrolling in either list feeds a shared callback that drives the tab bar's blur and divider.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager2.widget.ViewPager2;

import event.ActionEvent;
import event.PageActionData;

import eventbus.EventBus;

import db.NoteDbHelper;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.ui.adapter.PageAdapter;
import com.android.notes.handwritten.ui.page.HandwrittenNoteEditorFragment;
import com.android.notes.handwritten.ui.page.fragment.HandwrittenMultiBookListFragment;
import com.android.notes.handwritten.ui.page.fragment.HandwrittenMultiPageListFragment;
import com.android.notes.handwritten.ui.page.widget.base.BaseMultiView;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.handwritten.utils.DimenUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.BlurSupportUtils;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.tabs.VTabLayout;
import com.torviria.widget.tabs.internal.VTabLayoutInternal;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import check.PageEditChecker;

import java.util.ArrayList;
import java.util.List;

import adapter.MultiPagerAdapter;
import adapter.PageListAdapter;

import blur.BlurCallback2;
import blur.BlurHelper;

import com.torviria.widget.popup.PopupMenuItem;

public class MultiPageView extends BaseMultiView {

    private VTabLayout tabLayout;
    private ViewPager2 viewPager;
    private VDivider divider;
    private NestedScrollLayout nestedScrollLayout;
    private HandwrittenMultiPageListFragment pageListFragment;
    private HandwrittenMultiBookListFragment bookListFragment;
    private com.torviria.widget.tabs.internal.f_2 tabMediator;
    /**
     * Index 0 is the all-pages list and index 1 the book list, which is why tabPosition 1 and
     * pager position 1 both mean the book tab throughout this class.
     */
    private List fragments;
    private String noteId;
    /**
     * Same list object passed in setNoteData; the menu uses it for bounds checks, the last-page
     * flag, the one-page delete rule and the paste target.
     */
    private List pageList;
    private Fragment parentFragment;
    private PageAdapter pageAdapter;
    private PageListAdapter.PageItemListener itemListener;
    /**
     * Volatile because copyPageIfAllowed may write it from the task given to ThreadUtils.execute,
     * while showMoreMenu and pastePage read it from menu code.
     */
    private volatile HandwrittenPage copiedPage;
    /**
     * Only the most recent popup is held; showMoreMenu replaces it and onMoreMenuDismiss sets it
     * back to null.
     */
    private VListPopupWindow moreMenuPopup;
    private MultiPagerAdapter pagerAdapter;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Set by setWidth and handed to the fragments only inside setNoteData, so they stay 0 if
     * setWidth has not run first.
     */
    private int innerWidth = 0;
    private int pageHeight = 0;
    private int pageSpacing = 0;
    /**
     * True once the blur material has been applied to the tab bar, so later offsets only change
     * its alpha; resetTitleBackground clears it so the effect is applied again later.
     */
    private boolean titleBlurApplied = false;

    /**
     * 滚动监听回调
     */
    public interface OnPageScrollListener {
        void onScrollProgressChanged(RecyclerView recyclerView, float verticalOffset);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * Shared by both list fragments, so scrolling either list moves the same blur state; both
     * paths report progress through blurCallback to setTitleDynamicBlur.
     */
    private final OnPageScrollListener scrollCallback = new OnPageScrollListener() {
        private final BlurHelper blurHelper = new BlurHelper();
        // Offset of 12 dp handed to BlurHelper with every update, in pixels for the current
        // density.
        private final int offsetPx = VResUtils.dp2Px(12);
        private final BlurCallback2 blurCallback = new BlurCallback2() {
            @Override
            public void onBlurProgress(float progress) {
                setTitleDynamicBlur(progress);
            }

            @Override
            public void onBlurEnd(float progress) {
            }
        };

        @Override
        public void onScrollProgressChanged(RecyclerView view, float verticalOffset) {
            blurHelper.updateBlurByProgress(view, offsetPx, 0, tabLayout, null, verticalOffset, blurCallback);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            blurHelper.updateBlurByScroll(view, offsetPx, 0, tabLayout, null, blurCallback);
        }
    };

    public MultiPageView(Context context) {
        this(context, null);
    }

    public MultiPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initActivity(context);
    }

    /**
     * Inflates the layout into this view and caches its children; every later method relies on
     * these four fields being non-null.
     */
    private void initActivity(Context context) {
        LinearLayout.inflate(context, R.layout.handwritten_multi_page, this);
        tabLayout = findViewById(R.id.multi_page_tab);
        viewPager = findViewById(R.id.view_pager);
        divider = findViewById(R.id.multi_page_divider);
        nestedScrollLayout = findViewById(R.id.nested_scroll_ayout);
        DimenUtils.setTopMargin(tabLayout, 0);
        DimenUtils.setTopMargin(viewPager, 0);
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child, so the
        // instanceof check guards against a layout where that is not the case.
        View child = viewPager.getChildAt(0);
        if (child != null && child instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) child;
            recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // ViewPager2 snaps its list to the pages itself: a second snap helper on it throws.
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            nestedScrollLayout.setIsViewPager(true);
            nestedScrollLayout.setIsDisplacement(false);
            nestedScrollLayout.setVivoPagerSnapHelper(pagerSnapHelper);
        }
    }

    /**
     * Builds both list fragments, the pager adapter, tab titles and all listeners; called once per
     * parent fragment, whose child fragment manager and lifecycle then own the pages.
     */
    public void setupPages(Fragment parentFragment) {
        this.parentFragment = parentFragment;
        fragments = new ArrayList();
        pageListFragment = new HandwrittenMultiPageListFragment();
        pageListFragment.setOnPageScrollListener(scrollCallback);
        fragments.add(pageListFragment);
        bookListFragment = new HandwrittenMultiBookListFragment();
        bookListFragment.setOnPageScrollListener(scrollCallback);
        fragments.add(bookListFragment);
        pagerAdapter = new MultiPagerAdapter(parentFragment.getChildFragmentManager(), parentFragment.getLifecycle(), fragments);
        // Stops ViewPager2 from saving its own instance state, so it does not try to restore pages
        // into the adapter created here.
        viewPager.setSaveEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setFollowSystemColor(false);
        List<String> tabTitles = new ArrayList();
        tabTitles.add(activity.getResources().getString(R.string.handwritten_multi_tab_all));
        tabTitles.add(activity.getResources().getString(R.string.handwritten_multi_tab_book));
        for (String title : tabTitles) {
            tabLayout.Z3(title);
        }
        tabLayout.setTabMode(1);
        tabLayout.setIndicatorHeight(DisplayUtils.dp2px(activity, 6));
        tabLayout.setMoveType(0);
        // The lambda looks up each tab's title by position, so tabTitles must stay in the same
        // order as the fragments list.
        tabMediator = new com.torviria.widget.tabs.internal.f_2(tabLayout, viewPager, (tab, position) -> {
            bindTabTitle(tabTitles, tab, position);
        });
        viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Switching to the book tab asks that fragment to check for and show its empty
                // state.
                if (position == 1) {
                    bookListFragment.showEmptyStateIfNeeded();
                }
            }
        });
        tabMediator.a();
        tabLayout.n0(new VTabLayoutInternal.p_2() {
            @Override
            public void onTabReselected(VTabLayoutInternal.r_2 tab) {
            }

            @Override
            public void onTabSelected(VTabLayoutInternal.r_2 tab) {
                // Reports a statistics event whose value is derived from the selected tab.
                StatisticsUtils.reportEvent("040|102|13|10", true, "btm_name", String.valueOf(tab.i() + 1));
            }

            @Override
            public void onTabUnselected(VTabLayoutInternal.r_2 tab) {
            }
        });
        // With only two pages, a limit of 1 keeps the unselected tab's fragment alive, so updates
        // sent to it while hidden are not lost.
        viewPager.setOffscreenPageLimit(1);
        pageListFragment.setOnPageItemListener(new PageListAdapter.PageItemListener() {
            @Override
            public void onRestoreWidth() {
                // Undoes the screen-wide sizing applied in onPageOpen.
                setViewWidth(viewPager, multiWidth);
                setViewWidth(MultiPageView.this, multiWidth);
            }

            @Override
            public void onMoreClick(View anchorView, HandwrittenPage page, int position, int tabPosition) {
                // The last-page flag is computed against pageList, so setNoteData must have run
                // before a more button can be tapped.
                showMoreMenu(anchorView, page, position, position == pageList.size() - 1, tabPosition);
            }

            @Override
            public void onDragStateChanged(boolean selected) {
                // While an item is being dragged, pager swipes are turned off so the drag is not
                // taken as a tab change.
                viewPager.setUserInputEnabled(!selected);
            }

            @Override
            public void onPageClick(String bookGuid, String pageGuid, int pageNumber) {
                if (itemListener != null) {
                    // The outward callback receives this view's noteId in place of the fragment's
                    // bookGuid.
                    itemListener.onPageClick(noteId, pageGuid, pageNumber);
                }
            }

            @Override
            public void onPageOpen(String bookGuid, String pageGuid, int pageNumber) {
                if (itemListener != null) {
                    itemListener.onPageOpen(noteId, pageGuid, pageNumber);
                }
                // Opening a page widens this view and the pager to the full screen width;
                // onRestoreWidth sets them back to multiWidth.
                setViewWidth(MultiPageView.this, DensityUtils.getScreenWidth(activity));
                setViewWidth(viewPager, DensityUtils.getScreenWidth(activity));
            }
        });
        bookListFragment.setOnPageItemListener(new PageListAdapter.PageItemListener() {
            @Override
            public void onMoreClick(View anchorView, HandwrittenPage page, int position, int tabPosition) {
                showMoreMenu(anchorView, page, position, position == pageList.size() - 1, tabPosition);
            }

            @Override
            public void onPageClick(String bookGuid, String pageGuid, int pageNumber) {
                if (itemListener != null) {
                    itemListener.onPageClick(noteId, pageGuid, pageNumber);
                }
            }
        });
        // Offset 0 sets the unscrolled look: divider hidden and, where blur applies, the solid
        // title color.
        setTitleDynamicBlur(0.0f);
    }

    /**
     * Tears down in order: removes both fragments, clears listeners, unregisters the page callback
     * and drops references. Afterwards the fragment fields are null, so refreshPageList and
     * resumePages do nothing.
     */
    public void release() {
        LogUtils2.info("MultiPageView", "---onDestroy---");
        try {
            FragmentTransaction trans = parentFragment.getChildFragmentManager().beginTransaction();
            if (pageListFragment != null) {
                trans.remove(pageListFragment);
            }
            if (bookListFragment != null) {
                trans.remove(bookListFragment);
            }
            // commitAllowingStateLoss lets the removal go through even after the parent has saved
            // its state; any failure is logged and teardown continues.
            trans.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils2.error("MultiPageView", "---onDestroy--- e:" + e);
        }
        List list = fragments;
        if (list != null) {
            list.clear();
        }
        if (pageListFragment != null) {
            pageListFragment.setOnPageItemListener(null);
            pageListFragment = null;
        }
        if (bookListFragment != null) {
            bookListFragment.setOnPageItemListener(null);
            bookListFragment = null;
        }
        if (viewPager != null) {
            // Unregistered before viewPager is set to null, since the same callback object was
            // registered in setupPages.
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (tabMediator != null) {
            tabMediator.b();
            tabMediator = null;
        }
        if (tabLayout.getParent() != null) {
            ((ViewGroup) tabLayout.getParent()).removeView(tabLayout);
        }
        pagerAdapter = null;
    }

    /**
     * Passes the title at the tab's position in the list along with the tab.
     */
    private void bindTabTitle(List<String> list, VTabLayoutInternal.r_2 tab, int position) {
        tabLayout.u4(tab, list.get(position), false);
    }

    /**
     * Does nothing when the view has no layout params yet, so widths set before it is attached are
     * dropped.
     */
    private void setViewWidth(View view, int viewWidth) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = viewWidth;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the menu for one page from its state: add is left out on the book tab, copy and
     * delete only appear for pages not from another book, and paste only once something has been
     * copied. A null page shows nothing.
     */
    private void showMoreMenu(final View anchorView, final HandwrittenPage page, final int pageNumber, final boolean isLastPage, final int tabPosition) {
        if (page == null) {
            return;
        }
        HandwrittenPage.BookInfo bookInfo = page.getBookInfo();
        // Pages whose BookInfo is null count as belonging to this book.
        final int isOtherBook = bookInfo != null && bookInfo.isFromOtherBook() ? 1 : 0;
        final List menuItems = new ArrayList();
        if (tabPosition != 1) {
            menuItems.add(new PopupMenuItem(activity.getString(R.string.handwritten_multi_item_more_add), false, null, false, true, 0));
        }
        if (isOtherBook == 0) {
            menuItems.add(new PopupMenuItem(activity.getString(R.string.handwritten_multi_item_more_copy), false, null, false, true, 1));
        }
        if (copiedPage != null) {
            menuItems.add(new PopupMenuItem(activity.getString(R.string.handwritten_multi_item_more_paste), false, null, false, true, 2));
        }
        // The live editor state is used for the page currently open in the editor
        boolean isEmptyPage = pageAdapter.getPageHolder(pageNumber) == null || pageNumber != pageAdapter.getEditView().getCurrentPagePosition() ? page.isEmpty() : pageAdapter.isPageEmpty(pageNumber);
        // Clear is always listed; only its fifth constructor argument changes, false for an empty
        // page and true otherwise.
        if (isEmptyPage) {
            menuItems.add(new PopupMenuItem(activity.getString(R.string.handwritten_multi_item_more_clear), false, null, false, false, 3));
        } else {
            menuItems.add(new PopupMenuItem(activity.getString(R.string.handwritten_multi_item_more_clear), false, null, false, true, 3));
        }
        if (isOtherBook == 0) {
            // Delete follows the same pattern: its fifth argument is false when only one page
            // remains, and its fourth follows the red-notify setting.
            if (pageList.size() == 1) {
                menuItems.add(new PopupMenuItem(activity.getString(R.string.handwritten_multi_item_more_delete), false, null, !NoteSettings.isRedNotifyCancelled(), false, 4));
            } else {
                menuItems.add(new PopupMenuItem(activity.getString(R.string.handwritten_multi_item_more_delete), false, null, !NoteSettings.isRedNotifyCancelled(), true, 4));
            }
        }
        moreMenuPopup = new VListPopupWindow(activity);
        moreMenuPopup.U0(menuItems);
        moreMenuPopup.setAnchorView(anchorView);
        moreMenuPopup.N0(GuidGenerator.dp2px(activity, 20));
        moreMenuPopup.setAnimationStyle(R.style.pad_notes_edit_add_accessory_anim);
        moreMenuPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.handwritten_paper_style_popup));
        moreMenuPopup.setModal(true);
        if (!GuidGenerator.useSystemSelector()) {
            moreMenuPopup.setListSelector(activity.getResources().getDrawable(R.drawable.handwritten_sl_list_popup_hover_state_bg, null));
        }
        // The listener captures menuItems, page, pageNumber and isEmptyPage as they were when the
        // menu was built, so a later click acts on that snapshot.
        moreMenuPopup.setOnItemClickListener((parent, view, position, id) -> {
           onMoreMenuItemClick(menuItems, page, pageNumber, isEmptyPage, tabPosition, parent, view, position, id);
        });
        // Shows only while the activity is alive and this popup is not already up; the list view
        // is only read after show(), and a failure there is just logged.
        if (moreMenuPopup != null && !moreMenuPopup.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            moreMenuPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            moreMenuPopup.S0(150);
            moreMenuPopup.show();
            try {
                moreMenuPopup.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            } catch (Exception e) {
                LogUtils2.warn("MultiPageView", "mMoreBtnListPopupWindow set setOverScrollMode failed ", e);
            }
        }
        // Set after show(), so every way of closing the popup runs onMoreMenuDismiss.
        moreMenuPopup.setOnDismissListener(() -> {
            onMoreMenuDismiss();
        });
    }

    /**
     * Routes a click by the clicked item's number to one handler per action, then dismisses the
     * popup if it is still showing and the activity is alive.
     */
    private void onMoreMenuItemClick(List menuItems, HandwrittenPage page, int pageNumber, boolean isEmptyPage, int tabPosition, AdapterView<?> parent, View view, int position, long id) {
        com.torviria.widget.popup.a_2 item = (com.torviria.widget.popup.a_2) menuItems.get(position);
        if (item.l()) {
            switch (item.a()) {
                case 0:
                    onAddPage(page);
                    break;
                case 1:
                    onCopyPage(pageNumber, isEmptyPage, page);
                    break;
                case 2:
                    pastePage(pageNumber, tabPosition);
                    break;
                case 3:
                    onClearPage(page);
                    break;
                case 4:
                    onDeletePage(page);
                    break;
            }
            if (moreMenuPopup != null && moreMenuPopup.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                moreMenuPopup.dismiss();
            }
        }
    }

    /**
     * The first dismissal with the red notify still on turns the setting off for good and posts
     * one event so other views can drop it as well.
     */
    private void onMoreMenuDismiss() {
        if (!NoteSettings.isRedNotifyCancelled()) {
            NoteSettings.setRedNotifyCancelled(true);
            EventBus.getInstance().post(new ActionEvent("action_multi_cancle_red_notify", null));
        }
        moreMenuPopup = null;
    }

    /**
     * Each action reports its own statistics value and posts the note id and page guid; the actual
     * change happens in whoever handles the event.
     */
    private void onAddPage(HandwrittenPage page) {
        StatisticsUtils.reportEvent("040|102|16|10", true, "btm_name", "2");
        PageActionData data = new PageActionData(noteId, page.getGuid());
        EventBus.getInstance().post(new ActionEvent("action_multi_add_page_click", data));
    }

    private void onClearPage(HandwrittenPage page) {
        StatisticsUtils.reportEvent("040|102|16|10", true, "btm_name", "5");
        PageActionData data = new PageActionData(noteId, page.getGuid());
        EventBus.getInstance().post(new ActionEvent("action_multi_clear_page_click", data));
    }

    private void onDeletePage(HandwrittenPage page) {
        StatisticsUtils.reportEvent("040|102|16|10", true, "btm_name", "6");
        PageActionData data = new PageActionData(noteId, page.getGuid());
        EventBus.getInstance().post(new ActionEvent("action_multi_delete_page_click", data));
    }

    /**
     * Returns quietly, with no statistics event, when pageNumber is outside the current page list.
     */
    private void onCopyPage(int pageNumber, boolean isEmptyPage, final HandwrittenPage page) {
        if (pageNumber < 0 || pageNumber >= pageList.size()) {
            return;
        }
        StatisticsUtils.reportEvent("040|102|16|10", true, "btm_name", "3");
        // The copy work runs in the task handed to ThreadUtils.execute, so copiedPage may be set
        // only some time after the menu closes.
        ThreadUtils.execute(() -> {
           copyPageIfAllowed(isEmptyPage, page);
        });
    }

    /**
     * An empty page that passes PageEditChecker is cloned without a database copy. Any other page,
     * or an empty page that fails the check, is cloned only if NoteDbHelper.copyPage returns true;
     * otherwise copiedPage keeps its previous value.
     */
    private void copyPageIfAllowed(boolean isEmptyPage, HandwrittenPage page) {
        if (isEmptyPage && new PageEditChecker(noteId, page).check()) {
            copiedPage = page.clone();
        } else if (NoteDbHelper.getInstance().copyPage(noteId, page)) {
            copiedPage = page.clone();
        }
    }

    /**
     * Posts the guid of the page at pageNumber as the paste target together with the copied page;
     * on the book tab the copied page's type is first set to 1.
     */
    private void pastePage(int pageNumber, int tabPosition) {
        StatisticsUtils.reportEvent("040|102|16|10", true, "btm_name", "4");
        if (tabPosition == 1) {
            copiedPage.setPageType(tabPosition);
        }
        PageActionData data = new PageActionData(noteId, ((HandwrittenPage)pageList.get(pageNumber)).getGuid(), copiedPage);
        EventBus.getInstance().post(new ActionEvent("action_multi_paste_page_click", data));
    }

    /**
     * Runs as the callback of setBlurEffect; the applied flag is only set when material blur was
     * actually used, so a refused blur is tried again on the next call.
     */
    private void applyBlurAlpha(float verticalOffset, boolean useMaterial) {
        if (useMaterial) {
            VBlurUtils.setMaterialAlpha(tabLayout, verticalOffset);
            titleBlurApplied = true;
        }
    }

    /**
     * Applies the title bar look for a scroll offset: the tab bar is always brought to the front
     * and the divider only shows once content has scrolled under it.
     */
    private void setTitleDynamicBlur(float verticalOffset) {
        tabLayout.bringToFront();
        if (verticalOffset > 0.0f) {
            divider.bringToFront();
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        // Blur is only used for the editor fragment on devices that support it; every other case
        // falls back to a plain background.
        boolean isEditFragment = parentFragment instanceof HandwrittenNoteEditorFragment;
        if (BlurSupportUtils.isBlurSupported() && isEditFragment) {
            // At exactly zero the bar gets the solid status-bar color; any scroll makes the
            // background transparent so the blur underneath shows through.
            if (0.0f == verticalOffset) {
                tabLayout.setBackgroundColor(activity.getColor(R.color.handwritten_status_bar_color));
            } else {
                tabLayout.setBackgroundColor(0);
            }
            if (!titleBlurApplied) {
                VBlurUtils.setBlurEffect(tabLayout, 2, null, false, true, false, false, useMaterial -> applyBlurAlpha(verticalOffset, useMaterial));
            } else {
                VBlurUtils.setMaterialAlpha(tabLayout, verticalOffset);
            }
        } else {
            resetTitleBackground();
        }
    }

    private void resetTitleBackground() {
        VBlurUtils.clearMaterial(tabLayout);
        titleBlurApplied = false;
        // The editor fragment uses the main view background color and any other parent uses the
        // white-grey theme color.
        int colorId = activity.getColor(parentFragment instanceof HandwrittenNoteEditorFragment ? R.color.handwritten_main_view_background_color : R.color.handwritten_theme_white_grey);
        tabLayout.setBackgroundColor(colorId);
    }

    public void dismissMoreMenu() {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    public void refreshPageList() {
        if (pageListFragment != null) {
            pageListFragment.refreshList();
        }
    }

    /**
     * Refills the list given to setNoteData in place and pushes the new pages to both fragments;
     * nothing happens until setNoteData has supplied a list or when list is null.
     */
    public void setPageList(List list) {
        if (pageList != null && list != null) {
            pageList.clear();
            pageList.addAll(list);
            pageListFragment.refreshPages(list);
            bookListFragment.updatePages(list);
        }
    }

    public void refreshPageData() {
        pageListFragment.refreshList();
    }

    /**
     * The page list is only updated in box mode while the book list is always updated, then the
     * title bar is forced into its scrolled look with offset 1.
     */
    public void onPageImageUpdated(String imgPath, boolean forcedClose, boolean boxMode) {
        if (boxMode) {
            pageListFragment.updatePageImage(imgPath, forcedClose);
        }
        bookListFragment.updatePageImage(imgPath, forcedClose);
        setTitleDynamicBlur(1.0f);
    }

    /**
     * Both fragments receive the same list object plus the current innerWidth, pageHeight and
     * pageSpacing, so call setWidth first for non-zero sizes.
     */
    public void setNoteData(String noteId, List list, String path, PageAdapter adapter) {
        this.noteId = noteId;
        pageList = list;
        pageAdapter = adapter;
        pageListFragment.setPageData(noteId, list, path, innerWidth, pageHeight, pageSpacing);
        bookListFragment.setPageData(this.noteId, pageList, path, innerWidth, pageHeight, pageSpacing);
    }

    /**
     * Picks the icon and the statistics type from the current expanded state before the transition
     * starts, then hands the animator on to animateTransition.
     */
    public void onPagingAnimUpdate(ValueAnimator valueAnimator, View measureView, View boxMode, ImageView imgPath, boolean forcedClose) {
        if (!expanded) {
            StatisticsUtils.reportEvent("040|102|12|10", true, "btm_name", "3", "type", "1");
            imgPath.setImageDrawable(activity.getDrawable(R.drawable.ic_vd_editoption_yellow_paging));
        } else {
            StatisticsUtils.reportEvent("040|102|12|10", true, "btm_name", "3", "type", "2");
            imgPath.setImageDrawable(activity.getDrawable(R.drawable.ic_vd_editoption_paging));
        }
        animateTransition(valueAnimator, measureView, boxMode, forcedClose);
    }

    public void resumePages() {
        if (pageListFragment != null) {
            pageListFragment.refreshList();
        }
        if (bookListFragment != null) {
            bookListFragment.refreshList();
        }
    }

    public void setNoteMultilayerInfo(HandwrittenNote.MultiLayerManager multiLayerManager) {
        pageListFragment.setNoteMultilayerInfo(multiLayerManager);
        bookListFragment.setNoteMultilayerInfo(multiLayerManager);
    }

    public void setOnMultiPageItemListener(PageListAdapter.PageItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * updateLayoutWidth runs first because every size below is computed from multiWidth. The book
     * tab uses a factor of 0.6353 for height and the other tab 1.463, with larger side spacing on
     * large screens.
     */
    public void setWidth(int tabPosition) {
        updateLayoutWidth();
        if (ScreenUtils.isLargeScreen(activity)) {
            if (tabPosition == 1) {
                pageSpacing = DisplayUtils.dp2px(activity, 101);
                // Example: multiWidth 1000 with pageSpacing 200 gives innerWidth 600, so
                // pageHeight is (int) 877.8 = 877 on the all-pages tab, or (int) 381.18 = 381 on
                // the book tab.
                innerWidth = multiWidth - (pageSpacing * 2);
                pageHeight = (int) (innerWidth * 0.6353f);
            } else {
                pageSpacing = DisplayUtils.dp2px(activity, 132);
                innerWidth = multiWidth - (pageSpacing * 2);
                pageHeight = (int) (innerWidth * 1.463f);
            }
        } else if (tabPosition == 1) {
            pageSpacing = DisplayUtils.dp2px(activity, 25);
            innerWidth = multiWidth - (pageSpacing * 2);
            pageHeight = (int) (innerWidth * 0.6353f);
        } else {
            pageSpacing = DisplayUtils.dp2px(activity, 56);
            innerWidth = multiWidth - (pageSpacing * 2);
            pageHeight = (int) (innerWidth * 1.463f);
        }
        // All four views get the same width so the tabs, divider and pages line up.
        setViewWidth(tabLayout, multiWidth);
        setViewWidth(divider, multiWidth);
        setViewWidth(viewPager, multiWidth);
        setViewWidth(this, multiWidth);
    }

    @Override
    protected void applyPhoneLayout() {
        // On phones the width comes from a fixed dimension resource rather than from measurement.
        multiWidth = getResources().getDimensionPixelSize(R.dimen.handwritten_multi_page_width);
    }
}
