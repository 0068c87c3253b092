/*
 * Shows the cloud recycle bin as a pager of selectable pages with a two-item bottom menu, built on
 * the select-activity base class that owns the toolbar, pager, bottom menu and select mode.
 * initViews builds the menu and sends its clicks to the current page fragment. loadData fills the
 * pager with new fragments or with those the FragmentManager already holds. refreshPageState
 * switches toolbar and bottom menu between normal mode and select mode (selectMode 2). On pads,
 * addHoverEffect keeps the menu item views in hoverTargets, which removeHoverEffect needs to
 * unregister them.
 */
package com.android.notes.cloudmanager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.notes.cloudmanager.fragment.CloudBaseFragment;
import com.android.notes.cloudmanager.fragment.RecycleBinFragment;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.widget.CloudSecondPageHoverHelper;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.HorizontalScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import jm.AppStateUtils;
import adapter.CloudFragmentAdapter;
import nc.AnimViewBean;
import docsync.CardProviderFactory;

/**
 * 回收站页面
 */
public class CloudRecyclerBinActivity extends CloudBaseSelectActivity {
    /**
     * Item views registered by addHoverEffect; stays null until that method reaches the pad branch
     * with a menu list, and removeHoverEffect does nothing while it is null.
     */
    private List hoverTargets;

    @Override
    protected void addHoverEffect() {
        // The base class hover setup runs first on every device; only the steps below are limited
        // to pads.
        super.addHoverEffect();
        if (!DeviceUtils3.isPad()) {
            LogUtils2.i("CloudRecyclerBinActivity", "<addHoverEffect> mActivity== null OR not table, return");
            return;
        }
        HoverEffect hoverEventHelper = getHoverEffect();
        // Without a base hover effect, a new one is built over the window's decor view; it is kept
        // only through the menu view it is attached to below.
        if (hoverEventHelper == null) {
            LogUtils2.i("CloudRecyclerBinActivity", "<addHoverEffect> hoverEffect == null, rebuild");
            hoverEventHelper = new HoverEffect((ViewGroup) getWindow().getDecorView());
        }
        if (linearMenuView != null) {
            VLinearMenuView menuView = linearMenuView;
            if (menuView.getListMenuNew() != null) {
                // Null menu entries are dropped before mapping, and the list is stored so
                // removeHoverEffect can pass the same views back.
                hoverTargets = menuView.getListMenuNew().stream().filter(Objects::nonNull).map(
                        MenuItem2::getItemView).collect(Collectors.toList());
                hoverEventHelper.addHoverTargets(hoverTargets, linearMenuView, new HorizontalScene(), 50, 50, 8);
                linearMenuView.setHoverEffect(hoverEventHelper);
            }
        }
    }

    @Override
    protected void initViews() {
        firstMenu = new MenuItem2(
                ResourceUtils2.buildMenuIcon(
                        ResourceUtils2.getDrawable(2131168586),
                        500, 2131101889,
                        ResourceUtils2.getTintList(2131757590, 2131757619),
                        2131232989),
                getString(2131757184), 0);

        secondMenu = new MenuItem2(
                ResourceUtils2.buildMenuIcon(
                        ResourceUtils2.getDrawable(2131168586),
                        500, 2131101889,
                        ResourceUtils2.getTintList(2131757590, 2131757556),
                        2131232873), getString(2131757183),
                1);

        linearMenuView.setShowPopItemIcon(true);
        // firstMenu is added first and secondMenu second, so clicks arrive at positions 0 and 1.
        linearMenuView.addMenuItem(firstMenu).addMenuItem(secondMenu);
        linearMenuView.setMenuItemListener(new VLinearMenuView.MenuItemListener() {
            @Override
            public void onItemClick(int position) {
                // Position 1 (secondMenu) calls reloadData on the visible page; any other
                // position, here 0 for firstMenu, calls loadMoreBatch.
                if (position == 1) {
                    getCurrentFragment().reloadData();
                } else {
                    getCurrentFragment().loadMoreBatch();
                }
            }
        });
        linearMenuView.setMode(3);
        linearMenuView.setSeletedState(false);
        linearMenuView.refreshMenuItems();
        linearMenuView.setMaxItems(5);
        // Both items start disabled; nothing in this class enables them again.
        firstMenu.setEnabled(false);
        secondMenu.setEnabled(false);
    }

    @Override
    protected void loadData() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // An empty list means a fresh start; after the activity is recreated, the FragmentManager
        // already holds the earlier pages and they are reused instead of building new ones.
        if (fragments.isEmpty()) {
            List<Fragment> fragmentList = new ArrayList<>();
            CloudBaseFragment<AnimViewBean> recyclerBinFragment = new RecycleBinFragment();
            // The second argument to setScrollHelper matches the page's index in fragmentList: 0
            // here, 1 for the card page.
            recyclerBinFragment.setScrollHelper(scrollListener, 0);
            recyclerBinFragment.setHeaderView(footerLayout);
            fragmentList.add(recyclerBinFragment);
            // In limited mode only the list page is added, so the pager has one page instead of
            // two.
            if (!AppStateUtils.isLimitedMode()) {
                CloudBaseFragment recyclerBinCardFragment = CardProviderFactory.createRecycleBinCardFragment();
                recyclerBinCardFragment.setHeaderView(footerLayout);
                recyclerBinCardFragment.setScrollHelper(scrollListener, 1);
                fragmentList.add(recyclerBinCardFragment);
            }
            fragmentAdapter = new CloudFragmentAdapter(fm, fragmentList, this);
            viewPager.setAdapter(fragmentAdapter);
        } else {
            fragmentAdapter = new CloudFragmentAdapter(fm, fragments, this);
            viewPager.setAdapter(fragmentAdapter);
        }
    }

    @Override
    protected void removeHoverEffect() {
        if (!DeviceUtils3.isPad()) {
            LogUtils2.i("CloudRecyclerBinActivity", "<removeHoverEffect> not pad, return");
            return;
        }
        // hoverTargets is null if addHoverEffect never built it, so there is nothing to remove.
        if (hoverTargets == null || linearMenuView == null) {
            LogUtils2.i("CloudRecyclerBinActivity", "<removeHoverEffect> mActivity or view == null");
            return;
        }
        // Removal uses the base class hoverEventHelper field; when it is null, the targets stay
        // registered and only a log line is written.
        CloudSecondPageHoverHelper hoverHelper = hoverEventHelper;
        if (hoverHelper != null) {
            hoverHelper.removeHoverTargets(hoverTargets, linearMenuView);
            linearMenuView.pauseHover();
        } else {
            LogUtils2.i("CloudRecyclerBinActivity", "<removeHoverEffect> HoverEventHelper null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuItemVisible(false);
        StatusBarUtils.applyPadding(this, contentLayout, false, true);
    }

    @Override
    protected void refreshPageState() {
        // Tab enabled state is updated on every refresh, before either branch reconfigures the
        // toolbar.
        updateTabEnabledState();
        toolbar.e0();
        // selectMode 2 is the select state: the left button selects all, the right button cancels,
        // and title and buttons come from refreshTitleAndButtons; any other value restores back
        // navigation and the page title.
        if (selectMode == 2) {
            refreshTitleAndButtons();
            toolbar.setEditMode(true);
            toolbar.setLeftButtonClickListener(selectAllClickListener);
            toolbar.setRightButtonEnable(true);
            toolbar.setRightButtonClickListener(cancelClickListener);
            toolbar.setRightButtonText(getString(2131757784));
            toolbar.setMainTitleViewCenter(false);
        } else {
            // Leaving select mode also switches it off in the visible fragment, so fragment and
            // activity agree.
            getCurrentFragment().setSelectMode(false);
            toolbar.setEditMode(false);
            toolbar.setCenterText(getString(2131756796));
            toolbar.setMainTitleViewCenter(false);
            toolbar.R1();
            toolbar.setLeftButtonIcon(2131233001);
            toolbar.setLeftButtonClickListener(backClickListener);
            toolbar.R(3878, 3878);
            toolbar.setMenuItemClickListener(menuItemClickListener);
            toolbar.setNavigationOnClickListener(backClickListener);
        }
        // The bottom menu is toggled only when its visibility differs from the wanted one; for
        // example, selectMode 2 with the menu already VISIBLE makes no toggleBottomMenu call.
        if (selectMode == 2) {
            if (linearMenuView.getVisibility() != View.VISIBLE) {
                toggleBottomMenu(true);
            }
        } else {
            if (linearMenuView.getVisibility() == View.VISIBLE) {
                toggleBottomMenu(false);
            }
        }
    }

    public void setMenuItemVisible(boolean visible) {
        toolbar.z1(3878, visible);
    }
}
