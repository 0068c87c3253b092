package com.android.notes.cloudmanager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.notes.cloudmanager.bean.TodoRecycleSelectableWrapper;
import com.android.notes.cloudmanager.fragment.CloudBaseFragment;
import com.android.notes.cloudmanager.fragment.NotesFragment;
import com.android.notes.cloudmanager.fragment.TodoFragment;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.widget.CloudSecondPageHoverHelper;
import com.android.notes.widget.navigation.CustomNavigationView;
import com.android.notes.widget.navigation.NavigationItemView;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.HorizontalScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import adapter.CloudFragmentAdapter;
import nc.AnimViewBean;
import docsync.CardProviderFactory;

/**
 * The activity is its own navigation listener, so loadData can register it and the pager follows
 * tab changes.
 */
public class CloudSpaceNotesActivity extends CloudBaseSelectActivity implements CustomNavigationView.OnItemSelectedListener {

    /**
     * Bottom menu item views registered for hover on pads; null until addHoverEffect reaches the
     * pad branch with a menu list.
     */
    private List hoverTargets;

    /**
     * The bottom system-bar inset becomes the navigation view's bottom padding, and the left and
     * right insets become contentLayout's side padding, keeping its top and bottom. Example:
     * insets (0, 0, 0, 48) give the navigation view 48 px bottom padding and contentLayout zero
     * side padding. The insets are returned as received.
     */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        androidx.core.graphics.Insets insets =
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The null checks let the listener run even when a view is absent.
        if (navigationView != null) {
            VViewUtils.setPaddingBottom(navigationView, insets.bottom);
        }
        if (contentLayout != null) {
            contentLayout.setPadding(insets.left,
                contentLayout.getPaddingTop(),
                insets.right,
                contentLayout.getPaddingBottom());
        }
        return windowInsets;
    }

    @Override
    protected void addHoverEffect() {
        // Base hover setup runs on every device, before the pad-only steps.
        super.addHoverEffect();
        if (!DeviceUtils3.isPad()) {
            LogUtils2.i("CloudSpaceNotesActivity", "<addHoverEffect> mActivity== null OR not table, return");
            return;
        }
        HoverEffect hoverEventHelper = getHoverEffect();
        // Without a base hover effect, a new one is built over the decor view; it is kept only
        // through the menu view it is attached to.
        if (hoverEventHelper == null) {
            LogUtils2.i("CloudSpaceNotesActivity", "<addHoverEffect> hoverEffect == null, rebuild");
            hoverEventHelper = new HoverEffect((ViewGroup) getWindow().getDecorView());
        }
        if (linearMenuView != null) {
            VLinearMenuView menuView = linearMenuView;
            if (menuView.getListMenuNew() != null) {
                // Null menu entries are skipped, and the list is stored so removeHoverEffect can
                // pass the same views back.
                hoverTargets = menuView.getListMenuNew().stream().filter(Objects::nonNull).map
                        (MenuItem2::getItemView).collect(Collectors.toList());
                hoverEventHelper.addHoverTargets(hoverTargets, linearMenuView, new HorizontalScene(), 50, 50, 8);
                linearMenuView.setHoverEffect(hoverEventHelper);
            }
        }
    }

    @Override
    protected void initViews() {
        secondMenu = new MenuItem2(
                ResourceUtils2.buildMenuIcon(
                        ResourceUtils2.getDrawable(2131168586),
                        500,
                        2131101889,
                        ResourceUtils2.getTintList(2131757590, 2131757556),
                        2131232873), getString(2131757183), 0);
        firstMenu = new MenuItem2(
                ResourceUtils2.buildMenuIcon(
                        ResourceUtils2.getDrawable(2131168586),
                        500,
                        2131101889,
                        ResourceUtils2.getTintList(2131757590, 2131757619),
                        2131232989), getString(2131757184), 1);
        linearMenuView.setShowPopItemIcon(true);
        // Only secondMenu is added, so the menu has a single item at position 0.
        linearMenuView.addMenuItem(secondMenu);
        linearMenuView.setMenuItemListener(new VLinearMenuView.MenuItemListener() {
            @Override
            public void onItemClick(int position) {
                // With one item, every click calls reloadData on the visible page, whatever the
                // position.
                getCurrentFragment().reloadData();
            }
        });
        linearMenuView.setMode(3);
        linearMenuView.setSeletedState(false);
        linearMenuView.refreshMenuItems();
        linearMenuView.setMaxItems(5);
        // The single item starts disabled; nothing in this class enables it again.
        secondMenu.setEnabled(false);
    }

    @Override
    protected void loadData() {
        FragmentManager fm = getSupportFragmentManager();
        // An empty list means a fresh start; otherwise the pages the FragmentManager restored
        // after recreation are reused.
        List<Fragment> fragments = fm.getFragments();
        if (fragments.isEmpty()) {
            List<Fragment> fragmentList = new ArrayList<>();
            CloudBaseFragment<AnimViewBean> normalNotesFragment = new NotesFragment();
            normalNotesFragment.setScrollHelper(scrollListener, 0);
            fragmentList.add(normalNotesFragment);
            CloudBaseFragment<TodoRecycleSelectableWrapper> todoNotesFragment = new TodoFragment();
            todoNotesFragment.setScrollHelper(scrollListener, 1);
            fragmentList.add(todoNotesFragment);
            // Export projects get no card page, so the pager has two pages there instead of three.
            if (!DisplayUtils.isExportProject()) {
                CloudBaseFragment cardNotesFragment = CardProviderFactory.createCardFragment();
                cardNotesFragment.setScrollHelper(scrollListener, 2);
                fragmentList.add(cardNotesFragment);
            }
            fragmentAdapter = new CloudFragmentAdapter(fm, fragmentList, this);
            viewPager.setAdapter(fragmentAdapter);
        } else {
            // Glide's manager fragment is not a page of the pager
            Fragment fragment = fm.findFragmentByTag("com.bumptech.glide.manager");
            if (fragment != null) {
                fragments.remove(fragment);
            }
            fragmentAdapter = new CloudFragmentAdapter(fm, fragments, this);
            viewPager.setAdapter(fragmentAdapter);
        }
        // Header shown and footer hidden for the normal state; toggleBottomMenu later hides the
        // header while the bottom menu is up.
        headerLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        // The listener is registered before setCurrentItem(0), so any callback from that call
        // already reaches onItemSelected.
        navigationView.setOnNavigationItemSelectedListener(this);
        navigationView.setCurrentItem(0);
    }

    @Override
    public void onItemSelected(View view, int position) {
        // Tab changes are ignored in select mode, so the visible page and its selection stay
        // fixed; otherwise the pager switches without smooth scrolling.
        if (selectMode != 2) {
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Reselecting a tab or leaving it needs no action.
     */
    @Override
    public void onItemReselected(View view, int position) {
    }

    @Override
    public void onItemUnselected(View view, int position) {
    }

    @Override
    protected void removeHoverEffect() {
        // Hover targets exist only on pads, so other devices return at once.
        if (!DeviceUtils3.isPad()) {
            LogUtils2.i("CloudSpaceNotesActivity", "<removeHoverEffect> not pad, return");
            return;
        }
        // hoverTargets stays null unless addHoverEffect built it, so there is nothing to remove.
        if (hoverTargets == null || linearMenuView == null) {
            LogUtils2.i("CloudSpaceNotesActivity", "<removeHoverEffect> mActivity or view == null");
            return;
        }
        // Removal uses the base class hoverEventHelper field; if it is null, the targets stay
        // registered and only a log line is written.
        CloudSecondPageHoverHelper hoverHelper = hoverEventHelper;
        if (hoverHelper != null) {
            hoverHelper.removeHoverTargets(hoverTargets, linearMenuView);
            linearMenuView.pauseHover();
        } else {
            LogUtils2.i("CloudSpaceNotesActivity", "<removeHoverEffect> HoverEventHelper null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener goes on the activity's content root, and applyWindowInsets pads the
        // navigation view and content layout from it.
        StatusBarUtils.setWindowInsetsListener(this, findViewById(android.R.id.content), this::applyWindowInsets);
    }

    @Override
    protected void toggleBottomMenu(boolean show) {
        super.toggleBottomMenu(show);
        headerLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void refreshPageState() {
        toolbar.e0();
        // selectMode 2 is the select state: navigation items are disabled, the left button selects
        // all and the right button cancels; any other value re-enables the items and restores back
        // navigation and the page title.
        if (selectMode == 2) {
            refreshTitleAndButtons();
            toolbar.setEditMode(true);
            for (NavigationItemView item : navigationView.getItems()) {
                item.setEnabled(false);
            }
            toolbar.setLeftButtonClickListener(selectAllClickListener);
            toolbar.setRightButtonEnable(true);
            toolbar.setRightButtonClickListener(cancelClickListener);
            toolbar.setRightButtonText(getString(2131757784));
            toolbar.setMainTitleViewCenter(false);
        } else {
            for (NavigationItemView item : navigationView.getItems()) {
                item.setEnabled(true);
            }
            // Select mode is switched off in the visible fragment too, so it matches the activity.
            getCurrentFragment().setSelectMode(false);
            toolbar.setEditMode(false);
            toolbar.setCenterText(getString(2131757907));
            toolbar.R1();
            toolbar.setLeftButtonIcon(2131233001);
            toolbar.setLeftButtonClickListener(backClickListener);
            toolbar.R(3878, 3878);
            toolbar.setMenuItemClickListener(menuItemClickListener);
            toolbar.setNavigationOnClickListener(backClickListener);
            toolbar.setMainTitleViewCenter(false);
        }

        // The bottom menu is toggled only when its visibility differs from the wanted one; for
        // example, a non-select mode with the menu already hidden makes no call and leaves the
        // header as it is.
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
}
