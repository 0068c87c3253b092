/*
 * Shows a one-page screen for restoring recycled cloud data, built on CloudBaseSelectActivity.
 * initViews builds two bottom menu items, both disabled at first, whose clicks call the current
 * fragment. loadData then gives the view pager an adapter holding either a new
 * RestoreRecycleDataFragment or the fragments the manager already has. refreshPageState switches
 * the toolbar and bottom menu between selection mode 2 and normal browsing. On pads,
 * addHoverEffect stores the menu item views in hoverTargets, and removeHoverEffect later
 * unregisters those same views, so it has an effect only after a successful add.
 */
package com.android.notes.setting.restore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.notes.cloudmanager.CloudBaseSelectActivity;
import com.android.notes.cloudmanager.fragment.CloudBaseFragment;
import com.android.notes.cloudsync.restore.RestoreRecycleDataFragment;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.StatusBarUtils;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.HorizontalScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import adapter.CloudFragmentAdapter;

import nc.AnimViewBean;

public class RestoreRecycleDataActivity extends CloudBaseSelectActivity {
    private static final String TAG = "RestoreRecycleDataActivity";

    /**
     * Item views of the bottom menu registered for hover; stays null until addHoverEffect runs on
     * a pad with menu items, and removeHoverEffect does nothing while it is null.
     */
    private List hoverTargets;

    @Override
    protected void addHoverEffect() {
        // The base hover setup runs first on every device; only the extra menu targets below are
        // limited to pads.
        super.addHoverEffect();
        if (!DeviceUtils3.isPad()) {
            LogUtils2.log(TAG, "<addHoverEffect> mActivity== null OR not table, return");
            return;
        }
        HoverEffect hoverEffect = getHoverEffect();
        // If the base class has no HoverEffect, a new one is built on the window's decor view;
        // this local instance is the one attached to the menu at the end.
        if (hoverEffect == null) {
            LogUtils2.log(TAG, "<addHoverEffect> hoverEffect == null, rebuild");
            hoverEffect = new HoverEffect((ViewGroup) getWindow().getDecorView());
        }
        // Without a menu view or its item list there is nothing to register, so hoverTargets keeps
        // its previous value.
        if (linearMenuView == null || linearMenuView.getListMenuNew() == null) {
            return;
        }

        // Null menu entries are dropped before mapping, so each remaining item contributes its
        // item view, in menu order.
        hoverTargets = linearMenuView.getListMenuNew().stream().filter(Objects::nonNull)
            .map(MenuItem2::getItemView).collect(Collectors.toList());
        HorizontalScene horizontalScene = new HorizontalScene();
        hoverEffect.addHoverTargets(hoverTargets, linearMenuView, horizontalScene, 50, 50, 8);
        linearMenuView.setHoverEffect(hoverEffect);
    }

    @Override
    protected void initViews() {
        // The two items are created with indexes 0 and 1 and added in that order.
        firstMenu = new MenuItem2(
            ResourceUtils2.createMenuIcon(ResourceUtils2.getDimen(2131168586),
                500, 2131101889, ResourceUtils2.formatString(2131757590, 2131757619),
                2131232989),
            getString(2131757184), 0);

        secondMenu = new MenuItem2(
            ResourceUtils2.createMenuIcon(ResourceUtils2.getDimen(2131168586),
                500, 2131101889, ResourceUtils2.formatString(2131757590, 2131757556),
                2131232873),
            getString(2131757183), 1);

        linearMenuView.setShowPopItemIcon(true);
        linearMenuView.addMenuItem(firstMenu)
            .addMenuItem(secondMenu);
        linearMenuView.setMenuItemListener(new VLinearMenuView.MenuItemListener() {
            @Override
            public void onItemClick(int index) {

                // Index 1 calls reloadData on the current fragment; every other index, including
                // 0, calls loadMoreBatch.
                if (index == 1) {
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

        // Both items start disabled, and nothing in this class enables them.
        firstMenu.setEnabled(false);
        secondMenu.setEnabled(false);
    }

    @Override
    protected void loadData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // An empty manager means a first start, so one new fragment is built. It receives the
        // shared scroll listener with index 0 and footerLayout as its header view.
        if (fragmentList.isEmpty()) {
            List<Fragment> viewPageList = new ArrayList<>();
            CloudBaseFragment<AnimViewBean> recycleDataFragment = new RestoreRecycleDataFragment();
            recycleDataFragment.setScrollHelper(scrollListener, 0);
            recycleDataFragment.setHeaderView(footerLayout);
            viewPageList.add(recycleDataFragment);

            fragmentAdapter = new CloudFragmentAdapter(fragmentManager, viewPageList, this);
            viewPager.setAdapter(fragmentAdapter);
        } else {

            // After recreation the manager already holds the restored fragments. Reusing that list
            // keeps a second RestoreRecycleDataFragment from being added.
            fragmentAdapter = new CloudFragmentAdapter(fragmentManager, fragmentList, this);
            viewPager.setAdapter(fragmentAdapter);
        }

    }

    @Override
    protected void removeHoverEffect() {
        // Mirrors the guards in addHoverEffect: not a pad, or no targets or menu view, means
        // nothing to remove.
        if (!DeviceUtils3.isPad()) {
            LogUtils2.log(TAG, "<removeHoverEffect> not pad, return");
            return;
        }
        if (hoverTargets == null || linearMenuView == null) {
            LogUtils2.log(TAG, "<removeHoverEffect> mActivity or view == null");
            return;
        }
        // Targets are removed through hoverEventHelper, not the HoverEffect used when adding; if
        // the helper is null, this only logs.
        if (hoverEventHelper != null) {
            hoverEventHelper.removeHoverTargets(hoverTargets, linearMenuView);
            linearMenuView.pauseHover();
        } else {
            LogUtils2.log(TAG, "<removeHoverEffect> HoverEventHelper null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar menu is hidden as soon as the base activity is created.
        setToolbarMenuVisible(false);
        StatusBarUtils.setStatusBarStyle(this, contentLayout, false, true);
    }

    @Override
    protected void refreshPageState() {
        // Tab state is updated before the mode branch, whichever mode is active.
        updateTabEnabledState();
        toolbar.e0();
        // Mode 2 is the selection state: an edit-mode toolbar with select-all on the left and a
        // cancel button on the right.
        if (selectMode == 2) {
            refreshTitleAndButtons();
            toolbar.setEditMode(true);
            toolbar.setLeftButtonClickListener(selectAllClickListener);
            toolbar.setRightButtonEnable(true);
            toolbar.setRightButtonClickListener(cancelClickListener);
            toolbar.setRightButtonText(getString(2131757784));
            toolbar.setMainTitleViewCenter(false);
        } else {
            // Outside mode 2 the current fragment also leaves select mode, and the left button and
            // navigation both use backClickListener.
            getCurrentFragment().setSelectMode(false);
            toolbar.setEditMode(false);
            toolbar.setCenterText(getString(2131757357));
            toolbar.setMainTitleViewCenter(false);
            toolbar.R1();
            toolbar.setLeftButtonIcon(2131233001);
            toolbar.setLeftButtonClickListener(backClickListener);
            toolbar.R(3878,
                3878);
            toolbar.setMenuItemClickListener(menuItemClickListener);
            toolbar.setNavigationOnClickListener(backClickListener);
        }
        // The bottom menu is visible only in mode 2. Comparing current visibility first means
        // toggleBottomMenu is called only when the state actually changes.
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

    /**
     * Forwards the flag to the toolbar; onCreate calls it with false.
     */
    public void setToolbarMenuVisible(boolean visible) {
        toolbar.z1(3878, visible);
    }
}
