/*
 * Lays out a toolbar's menu item views in a vertically centred LinearLayout and moves items that
 * don't fit into a "more" popup. New items go through createMenuItem, where handleStoreMenuItem
 * either diverts them into storeViews or lets addViewInOrder place them by order.
 * refreshStoreMenus later moves items between the bar and storeViews to match the toolbar's
 * current show count, and the more entry's click builds the popup from extraPopupItems followed by
 * storeViews. Expanded action views are inserted beside their item, and children flagged hidden
 * are parked in hiddenViews until the view is removed. Menu refreshes are batched by the
 * beginLayoutSuspension/endLayoutSuspension pair.
 */
package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.view.VMenuItemView;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VFeatureUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.popup.PopupMenuItem;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.ToolbarMenuUtils;
import com.torviria.widget.toolbar.ToolbarShowAsActionUtils;
import com.torviria.widget.toolbar.VToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import actionview.CollapsibleActionView;
import animation.AnimationEndListener;
import dimension.DimensionUtils;
import expanded.ExpandedViewHost;
import flags.ViewFlagUtils;
import linearmenu.LinearMenuItem;
import linearmenu.VLinearMenuView;
import menu.MenuItemImpl;

public class VActionMenuViewInternal extends LinearLayout implements View.OnClickListener, ExpandedViewHost {
    private static final String TAG = "VActionMenuViewInternal";
    private final boolean storeMenuEnabled = false;
    /**
     * Children detached by detachHiddenChildren while an expanded item view is shown;
     * restoreHiddenViews puts them back and empties the list.
     */
    private final List<View> hiddenViews = new ArrayList<>();
    /**
     * While true, requestMenuUpdate only sets updatePending, and endLayoutSuspension replays the
     * update afterwards.
     */
    private boolean updateSuspended = false;
    private boolean updatePending = false;
    /**
     * Menu items taken off the bar into the more popup. Items displaced from the end of the bar
     * are inserted at index 0, so the list keeps bar order; popup click positions index into it.
     */
    private final List<MenuItemImpl> storeViews = new ArrayList<>();
    /**
     * Popup entries listed before the stored items; their count splits popup click positions
     * between popupItemClickListener and storeViews.
     */
    private final List<PopupMenuItem> extraPopupItems = new ArrayList<>();
    /**
     * Last list passed to syncLinearMenuItems, used by selectLinearMenuItem to map a clicked
     * toolbar item back to its linear menu entry.
     */
    private List<LinearMenuItem> linearMenuList = new ArrayList<>();
    private MenuItemClickListener onMenuItemClickListener;
    private VListPopupWindow popupWindow;
    private final VToolbar toolbar;

    private final VToolbarInternal toolbarInternal;

    private k0_2 menuPresenter;
    private boolean overflowReserved;
    private boolean needsMenuRefresh;
    /**
     * Item whose action view was last expanded through expandItemActionView;
     * collapseItemActionView only acts on this item and clears it on success.
     */
    private MenuItemImpl expandedMenuItem;
    private View expandedActionView;
    private boolean needsFullMenuRefresh;

    public VActionMenuViewInternal(Context context, VToolbar toolbar, VToolbarInternal vToolbarInternal) {
        this(context, null, -1, -1, toolbar, vToolbarInternal);
        // The container id is set only on this path, after the full constructor has run with no
        // attributes and -1 style values.
        setId(R.id.torviria_vtoolbar_vtoolbarinternal_menulayout_container_rom14_0);
    }

    public VActionMenuViewInternal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbar toolbar, VToolbarInternal toolbarInternal) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.toolbarInternal = toolbarInternal;
        this.toolbar = toolbar;

        initLayout();

        // Turning off child and padding clipping lets scaled and translated item views draw past
        // this layout's bounds during animateItemVisibility.
        VViewUtils.setClipChildrenClipToPadding(this, false);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returns this class's LayoutParams so inflated children carry itemType, menuItem and
        // hidden; checkLayoutParams accepts only that type.
        return new VActionMenuViewInternal.LayoutParams(getContext(), attrs);
    }

    /**
     * Gives the index of an existing item's view, or clamps insertPosition into 0..childCount; for
     * example, Integer.MAX_VALUE with 3 children gives 3, and -5 gives 0.
     */
    private int resolveInsertIndex(int itemId, int insertPosition) {
        final int existingIndex = indexOfMenuItem(itemId);
        if (existingIndex >= 0) {
            return existingIndex;
        }
        int childCount = getChildCount();
        int insertIndex = insertPosition;
        if (childCount <= insertPosition) {
            insertIndex = childCount;
        } else if (insertPosition < 0) {
            insertIndex = 0;
        }
        return insertIndex;
    }

    private void initLayout() {
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Returns true when the item was put into storeViews instead of on the bar, so createMenuItem
     * skips adding its view. The bar counts as full when one more child would pass the show count:
     * with show count 4 and 4 children, 4 < 5 diverts the item.
     */
    private boolean handleStoreMenuItem(MenuItemImpl menuItem) {
        if (!VFeatureUtils.isFeatureOffice6_0()) {
            VLogUtils.e(TAG, "Not Office_6_0,Storage menu is not supported.");
            return false;
        }

        if (!toolbar.isStoreMenuEnabled()) {
            return false;
        }

        // True when adding this item as another child would exceed the toolbar's current show
        // count.
        boolean handlerMenu = toolbarInternal.getCurrentMenuShowCount() < getChildCount() + 1;
        boolean isTargetVisibility = menuItem.getItemId() == VMOREMAPPINGID;
        // The popup is created lazily, once, the first time an item would overflow or the more
        // entry itself is added.
        if ((handlerMenu || isTargetVisibility) && popupWindow == null) {
            popupWindow = new VListPopupWindow(getContext());
            popupWindow.setMenuMode(0);
            popupWindow.initStyle();
        }

        if (!handlerMenu) {
            return false;
        }

        MenuItemImpl lastMenuItem = getLastMenu();
        if (lastMenuItem == null) {
            return false;
        }

        // Adding the more entry to a full bar: the last visible item is moved to the front of
        // storeViews and false is returned, so the more entry takes its slot through the normal
        // ordered insert.
        if (isTargetVisibility && lastMenuItem.getItemId() != VMOREMAPPINGID) {
            removeMenuItemView(lastMenuItem.getItemId());
            storeViews.add(0, lastMenuItem);
            return false;
        }

        if (isNonMovableItem(menuItem)) {
            return false;
        }

        // The item is kept only in storeViews, and a more entry is requested if the bar does not
        // already end with one.
        storeViews.add(menuItem);

        if (lastMenuItem.getItemId() != VMOREMAPPINGID) {
            toolbar.addMenuItem(3923, VMOREMAPPINGID, 65535);
        }

        return true;
    }

    /**
     * The more entry is recognised by both its id and a show-as-action value computed from
     * ToolbarShowAsActionUtils; a null item is never a store entry.
     */
    private boolean isStoreEntry(MenuItemImpl menuItem) {
        return menuItem != null && menuItem.getShowAsAction() == ToolbarShowAsActionUtils.getShowAsAction(3923, this.mContext, 14.0F)
                && menuItem.getItemId() == VMOREMAPPINGID;
    }

    /**
     * Items that must stay on the bar: the more and search ids, id 3889, and any item whose view
     * is not a VMenuItemView.
     */
    private boolean isNonMovableItem(MenuItemImpl menuItem) {
        return menuItem.getItemId() == VMOREMAPPINGID
                || menuItem.getItemId() == VSEARCHMAPPINGID
                || menuItem.getItemId() == 3889
                || !(menuItem.getItemView() instanceof VMenuItemView);
    }

    // 动态刷新菜单
    private void refreshStoreMenus(int showMenuCount) {

        MenuItemImpl lastMenuItem = getLastMenu();
        // True when there are no extra popup entries, so an empty storeViews leaves the more entry
        // with nothing to show.
        boolean isPopupMore = com.torviria.core.utils.VCollectionUtils.isEmpty(extraPopupItems);
        boolean isCurrentStoreMenu = isStoreEntry(lastMenuItem);
        // Positive means too many items are visible, negative means there is room; for example, 6
        // visible with showMenuCount 4 gives 2.
        int handlerMenuCount = getVisibleMenuCount().size() - showMenuCount;
        if (getChildCount() == 0) {
            return;
        }
        // Counts already match: only a now-empty more entry is removed, and only when no extra
        // popup entries exist and the last item is the store entry.
        if (handlerMenuCount == 0) {
            if (com.torviria.core.utils.VCollectionUtils.isEmpty(storeViews)) {
                if (isPopupMore
                        && isCurrentStoreMenu) {
                    removeMenuItemView(lastMenuItem.getItemId());
                }
            }
            return;
        }

        VLogUtils.i(TAG, "refreshStoreMenus: MaxShowMenuCount = " + toolbar.getMaxShowMenuCount()
                + ", VisibleMenuCount = " + getVisibleMenuCount() + ", handlerMenuCount = " + handlerMenuCount);
        if (handlerMenuCount < 0) {
            Iterator<MenuItemImpl> iteratorStore = storeViews.iterator();
            while (iteratorStore.hasNext()) {
                MenuItemImpl menuItem = iteratorStore.next();
                iteratorStore.remove();
                // Re-setting the icon from its own getter runs before the view is put back on the
                // bar.
                menuItem.setIcon(menuItem.getIcon());
                addItemView(menuItem);
                // Once the bar is full again, restoring stops. The one exception is when the more
                // entry was last, there are no extra popup entries and one stored item remains;
                // then the more entry is removed and the loop continues to restore that item.
                if (getVisibleMenuCount().size() == showMenuCount) {
                    if (isPopupMore && isCurrentStoreMenu && storeViews.size() == 1) {
                        removeMenuItemView(lastMenuItem.getItemId());
                    } else {
                        return;
                    }
                }
            }
            if (com.torviria.core.utils.VCollectionUtils.isEmpty(storeViews)) {
                if (isPopupMore && isCurrentStoreMenu) {
                    removeMenuItemView(lastMenuItem.getItemId());
                }
            }
        } else {

            // Walks visible items from the end of the bar. visibleMenuItems shrinks as items are
            // moved, so it doubles as the running visible count.
            List<MenuItemImpl> visibleMenuItems = getVisibleMenuCount();
            Collections.reverse(visibleMenuItems);
            Iterator<MenuItemImpl> iterator = visibleMenuItems.iterator();
            while (iterator.hasNext()) {
                MenuItemImpl menuItem = iterator.next();
                if (menuItem == null) {
                    continue;
                }
                // At the target count a more entry must still fit. If the bar's last item is
                // movable, the current candidate is also stored, and a more entry is added when
                // the bar does not already end with one.
                if (visibleMenuItems.size() == showMenuCount) {
                    MenuItemImpl lastMenuItem1 = getLastMenu();
                    if (lastMenuItem1.getItemId() != VMOREMAPPINGID) {
                        if (!isNonMovableItem(lastMenuItem1)) {
                            iterator.remove();
                            removeMenuItemView(menuItem.getItemId());
                            storeViews.add(0, menuItem);
                        }
                        toolbar.addMenuItem(3923, VMOREMAPPINGID, 65535);
                    }
                    break;
                } else {
                    // The more and search entries are stepped over, not moved, so the walk can
                    // reach the items before them.
                    if (menuItem.getItemId() == VMOREMAPPINGID
                            || menuItem.getItemId() == VSEARCHMAPPINGID) {
                        continue;
                    }
                    if (!isNonMovableItem(menuItem)) {
                        iterator.remove();
                        removeMenuItemView(menuItem.getItemId());
                        storeViews.add(0, menuItem);
                    } else {
                        // The first other non-movable item ends the walk, leaving the bar possibly
                        // above the target count.
                        break;
                    }
                }

            }
        }
    }

    /**
     * Walks children from the end so removeViewAt does not shift indexes still to be visited.
     * Expanded action views (itemType 2) are never detached even when flagged hidden.
     */
    private void detachHiddenChildren() {
        for (int j = getChildCount() - 1; j >= 0; j--) {
            View child = getChildAt(j);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.itemType == 2) {
                continue;
            }
            if (lp.hidden) {
                removeViewAt(j);
                hiddenViews.add(child);
            }
        }
    }


    private static final int VMOREMAPPINGID = 65521;
    private static final int VSEARCHMAPPINGID = 3873;
    private AdapterView.OnItemClickListener popupItemClickListener;
    /**
     * Removes every item whose own item type is 1 (the type syncLinearMenuItems gives linear menu
     * items) from the bar, from the given list and from the popup. Removal from a list returned by
     * getCurrentMenuItems only changes that copy, while passing storeViews changes the field.
     */
    private void removeStoreMenuItems(List<MenuItemImpl> menuItems) {
        if (VCollectionUtils.isEmpty(menuItems)) {
            return;
        }
        Iterator<MenuItemImpl> iterator = menuItems.iterator();
        while (iterator.hasNext()) {
            MenuItemImpl menuItem = iterator.next();
            if (menuItem == null || menuItem.getItemType() != 1) {
                continue;
            }
            removeMenuItemView(menuItem.getItemId());
            iterator.remove();
            if (popupWindow != null) {
                popupWindow.removeItemById(menuItem.getItemId());
            }
        }

    }

    /**
     * Puts a stored item's view back at its ordered position as a plain menu item child (itemType
     * 1).
     */
    private void addItemView(MenuItemImpl menuItem) {
        final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.menuItem = menuItem;
        lp.itemType = 1;
        addViewInOrder(menuItem.getItemView(), menuItem.getOrder(), lp);
    }

    /**
     * Acts only when the presenter's c() view exists and its a() flags hold both 1 and 32. Below 4
     * shown items g(this) is called; otherwise i(this) is called, and the view's width is set from
     * the show count when the width flag is present.
     */
    private void updateMenuPresenterWidth(int showMenuCount) {
        View expandedView = getMenuPresenter().c();
        if (expandedView == null) {
            return;
        }

        int itemFlag = getMenuPresenter().a();
        if (!VStringUtils.hasFlag(itemFlag, 1)) {
            return;
        }

        if (!VStringUtils.hasFlag(itemFlag, 32)) {
            return;
        }

        if (showMenuCount < 4) {
            getMenuPresenter().g(this);
        } else {
            getMenuPresenter().i(this);
            if (ViewFlagUtils.hasWidthFlag(itemFlag)) {
                VViewUtils.setWidth(expandedView, DimensionUtils.toPixels(showMenuCount, mContext));
            }
        }
    }

    /**
     * Uses expandedMenuItem, or else the first current item with an unexpanded action view whose
     * action flags hold both 1 and 32. It is collapsed below 4 shown items and expanded from 4
     * upward, with the width set from the count when the width flag is present.
     */
    private void updateExpandedActionView(int showMenuCount) {
        MenuItemImpl expandMenuItem = expandedMenuItem;
        if (expandMenuItem == null) {
            List<MenuItemImpl> menuItems = getCurrentMenuItems();
            for (int i = 0; i < com.torviria.core.utils.VCollectionUtils.size(menuItems); ++i) {
                MenuItemImpl menuItem = com.torviria.core.utils.VCollectionUtils.getItem(menuItems, i);
                if (menuItem != null && menuItem.getActionView() != null && !menuItem.isActionViewExpanded()) {
                    int itemFlag = menuItem.getActionFlags();
                    if (VStringUtils.hasFlag(itemFlag, 1) &&
                            VStringUtils.hasFlag(itemFlag, 32)) {
                        expandMenuItem = menuItem;
                        break;
                    }
                }
            }

            if (expandMenuItem == null) {
                return;
            }
        }
        if (showMenuCount < 4) {
            expandMenuItem.collapseActionView();
        } else {
            expandMenuItem.expandActionView();
            if (ViewFlagUtils.hasWidthFlag(expandMenuItem.getActionFlags())) {
                VViewUtils.setWidth(expandMenuItem.getActionView(), DimensionUtils.toPixels(showMenuCount, mContext));
            }
        }
    }

    /**
     * Returns false when there is nothing to list, so onClick continues with normal click
     * handling. Callers reach this only after checking popupWindow is non-null.
     */
    private boolean showStoreMenuPopup(View anchorView) {

        VLogUtils.e(TAG, "showPopupMenuItemPopwindow: mStoreViews = " + storeViews.size());
        if (com.torviria.core.utils.VCollectionUtils.isEmpty(storeViews)
                && com.torviria.core.utils.VCollectionUtils.isEmpty(extraPopupItems)) {
            return false;
        }
        final List<PopupMenuItem> popupMenuItems = new ArrayList<>();
        for (int i = 0; i < storeViews.size(); i++) {
            PopupMenuItem popupMenuItem = new PopupMenuItem();
            MenuItemImpl menuItemImpl = storeViews.get(i);
            if (menuItemImpl != null) {
                if (!TextUtils.isEmpty(menuItemImpl.getTitleText())) {
                    popupMenuItem.setTitle(menuItemImpl.getTitleText().toString());
                }
                popupMenuItem.setItemId(menuItemImpl.getItemId());
                popupMenuItem.setIcon(menuItemImpl.getIcon());
                popupMenuItem.setType(menuItemImpl.getType());
                popupMenuItem.setEnabled(menuItemImpl.isEnabled());
                popupMenuItems.add(popupMenuItem);
            }
        }
        // With extra entries present, they stay first and the stored items are appended after
        // them, which the click handler below relies on.
        if(!com.torviria.core.utils.VCollectionUtils.isEmpty(extraPopupItems)) {
            popupWindow.setMenuItems(extraPopupItems);
            popupWindow.addMenuItems(popupMenuItems);
        } else {
            popupWindow.setMenuItems(popupMenuItems);
        }

        popupWindow.setAnchorView(anchorView);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VLogUtils.e(TAG, "onItemClick: id = " + id);
                // Positions below the extra-entry count go to popupItemClickListener. The rest map
                // into storeViews; for example, with 2 extra entries, position 3 is storeViews[1].
                int popItemCount = extraPopupItems.isEmpty() ? 0 : extraPopupItems.size();
                if (position <= popItemCount - 1) {
                    if (popupItemClickListener != null) {
                        popupItemClickListener.onItemClick(parent, view, position, id);
                    }
                } else {
                    MenuItemImpl menuItem = storeViews.get(position - popItemCount);
                    // Item type 0 is a normal menu item for the click listener; any other type is
                    // routed back to the linear menu.
                    if (menuItem.getItemType() == 0) {
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(menuItem);
                        }
                    } else {
                        selectLinearMenuItem(menuItem);
                    }
                }
                popupWindow.setItemCount(popupMenuItems.size());
                popupWindow.dismissPopup();
            }
        });

        popupWindow.show();
        return true;
    }


    /**
     * True as soon as one child is visible; false for an empty layout.
     */
    public boolean hasVisibleChildren() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = VViewUtils.getChildAt(this, i);
            if (VViewUtils.isVisibility(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both parameters are ignored; the refresh always uses the toolbar's current show count.
     */
    public void onStoreMenuUpdated(final int TYPE_STORE_MENU, final int showMax) {
        final int showMenuCount = toolbarInternal.getCurrentMenuShowCount();
        refreshStoreMenus(showMenuCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * A full refresh also marks needsFullMenuRefresh and needsMenuRefresh before updating. While
     * suspended, the request is only recorded and later replayed as a full refresh whatever was
     * asked.
     */
    public void requestMenuUpdate(boolean fullRefresh) {
        if (!updateSuspended) {
            if (fullRefresh) {
                needsFullMenuRefresh = true;
                needsMenuRefresh = true;
            }
            refreshMenu(fullRefresh);
        } else {
            updatePending = true;
        }
    }

    /**
     * Suspends updates around the presenter call, so requests made during it collapse into one
     * follow-up full refresh in endLayoutSuspension.
     */
    private void refreshMenu(boolean fullRefresh) {
        beginLayoutSuspension();
        getMenuPresenter().updateMenuView(fullRefresh);
        endLayoutSuspension();
    }

    /**
     * An expanded action view is collapsed before its item view is removed. Returns false when no
     * item has the id or the item has no view.
     */
    public boolean removeMenuItemView(int id) {
        final MenuItemImpl menuItem = ToolbarMenuUtils.findMenuItemById(this, id);

        if (menuItem == null) {
            return false;
        }

        if (menuItem.isActionViewExpanded()) {
            menuItem.collapseActionView();
        }

        View resetView = menuItem.getItemView();
        if (resetView == null) {
            return false;
        }
        VViewUtils.removeView(this, resetView);
        return true;
    }

    /**
     * Scans children from the last one backward and inserts after the last child whose order is at
     * most itemOrder. For example, orders [1, 5, 9] with new order 6 give index 2, so the result
     * is [1, 5, 6, 9]. Equal orders go after existing ones, children without a menu item are
     * skipped, and order 65535 always appends.
     */
    private void addViewInOrder(View resetView, int itemOrder, LayoutParams layoutParams) {
        final int childCount = getChildCount();
        int insertIndex = 0;
        for (int i = childCount; i >= 0; --i) {
            // At i == 0 this asks for index -1, which ViewGroup.getChildAt answers with null,
            // ending the scan with insertIndex still 0 (front of the bar).
            View currentView = getChildAt(i - 1);
            if (currentView == null) {
                break;
            }
            if (itemOrder == 65535) {
                insertIndex = childCount;
                break;
            }
            MenuItemImpl menuItem = ToolbarMenuUtils.getMenuItem(currentView);
            if (menuItem == null || menuItem.getOrder() > itemOrder) {
                continue;
            }
            insertIndex = i;
            break;
        }

        addView(resetView, insertIndex, layoutParams);
    }

    /**
     * 同步vlinearmenu的菜单项
     *
     * @param listMenus vlinearmenu的menuList
     */
    private void syncLinearMenuItems(List<LinearMenuItem> listMenus) {
        for (int i = 0; i < listMenus.size(); i++) {
            LinearMenuItem listMenu = listMenus.get(i);
            int menuItemId = listMenu.getItemId();
            MenuItemImpl menuItem = com.torviria.widget.toolbar.ToolbarMenuUtils.findMenuItemById(this, menuItemId);
            boolean isExistPopupMenu = popupWindow != null && popupWindow.findItemById(menuItemId) != null;
            // An existing toolbar item is reused and its title cleared. An item present only in
            // the popup is left alone. Otherwise a new item is created with order 65535 minus the
            // max show count and marked type 1, and createMenuItem may still store it instead of
            // showing it.
            if (menuItem != null || isExistPopupMenu) {
                if (menuItem == null) {
                    continue;
                }
                menuItem.setTitle(null);
            } else {
                int order = 65535 - toolbar.getMaxShowMenuCount();

                menuItem = createMenuItem(menuItemId, order, listMenu.getTitle(), 0);
                menuItem.setItemType(1);
            }

            if (listMenu.getIcon() == null) {
                menuItem.setIconRes(listMenu.getIconResId(), toolbarInternal.m());
            } else {
                menuItem.setIconDrawable(listMenu.getIcon(), toolbarInternal.m());
            }

            // The content text falls back to the title when the linear item has no description.
            menuItem.setContentText(TextUtils.isEmpty(listMenu.getDescription()) ? listMenu.getTitle() : listMenu.getDescription());

            VReflectionUtils.setNightMode(menuItem.getItemView(), 0);

            VLogUtils.d(TAG, "addVLinearMenu: Vtoolbar menuItemId = " + menuItemId + ", listMenu = " + listMenu
                    + ", Title = " + listMenu.getTitle()
                    + " ContentDescription = " + menuItem.getContentText());
        }

        // Kept for selectLinearMenuItem, which maps a toolbar click back to the linear menu entry.
        linearMenuList = listMenus;
    }

    /**
     * Removes every linear menu entry sharing the clicked item's id from the toolbar's
     * VLinearMenuView.
     */
    private void selectLinearMenuItem(MenuItemImpl menuItem) {
        for (LinearMenuItem linearMenuItem : linearMenuList) {
            if (linearMenuItem.getItemId() == menuItem.getItemId()) {
                toolbar.getVLinearMenuView().removeMenuItem(linearMenuItem);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * A missing view or animation type -256 completes at once with a null animator. Otherwise the
     * view is measured; if that gives no width, the animation waits for the next frame and uses
     * the laid-out size.
     */
    public void animateMenuItem(final MenuItemImpl menuItem, final boolean show, final int animationType, final AnimationEndListener listener) {
        final View resetView = menuItem.getItemView();
        if (resetView == null || animationType == -256) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        int[] resetViewWidthHeight = VViewUtils.getViewMeasureWidthHeight(resetView, 0, 0);
        if (resetViewWidthHeight[0] > 0) {
            animateItemVisibility(menuItem, show, animationType, resetViewWidthHeight, listener);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    final int[] resViewWidthHeight = VViewUtils.getViewWidthHeight(resetView);
                    animateItemVisibility(menuItem, show, animationType, resViewWidthHeight, listener);
                }
            });
        }

    }

    /**
     * Only animation type 1 animates; any other type reports completion right away. The listener
     * is not attached to the animator set.
     */
    private void animateItemVisibility(final MenuItemImpl menuItem, boolean show, final int animationType, int[] resetViewWidthHeight, AnimationEndListener listener) {
        final View resetView = menuItem.getItemView();
        if (resetView == null) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }

        if (animationType != 1) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }

        int translateWidth = resetViewWidthHeight[0];
        float[] translateValue = new float[2];
        // Showing slides the following items from one item-width to the right back to 0; hiding
        // slides them out by that width, so they follow the item as it appears or disappears.
        if (show) {
            translateValue[0] = translateWidth;
            translateValue[1] = 0f;
        } else {
            translateValue[0] = 0f;
            translateValue[1] = translateWidth;
        }

        float[] alphaScale = show ? new float[]{0f, 1f} : new float[]{1f, 0f};
        // 透明度
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(resetView, "alpha", alphaScale);
        // 缩放
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(resetView, "scaleX", alphaScale);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(resetView, "scaleY", alphaScale);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        // 300 ms over a cubic Bezier curve; alpha, scaleX and scaleY share the same 0-to-1 or
        // 1-to-0 values.
        animatorSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        animatorSet.playTogether(alphaAnimator, scaleAnimatorY, scaleAnimatorX);

        // Items after the animated one in the bar each get a translationX animator in the same
        // set.
        final List<MenuItemImpl> subsequentItems = ToolbarMenuUtils.getSubsequentItems(this, menuItem);
        for (MenuItemImpl item : subsequentItems) {
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(item.getItemView(), "translationX", translateValue);
            animatorSet.playTogether(translateAnimator);
        }

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Translation is reset to 0 when the set ends, so the final positions come from
                // layout, not from the animation.
                for (int i = 0; i < subsequentItems.size(); i++) {
                    final MenuItemImpl item = com.torviria.core.utils.VCollectionUtils.getItem(subsequentItems, i);
                    if (item == null) {
                        continue;
                    }
                    View itemView = item.getItemView();
                    if (itemView == null) {
                        continue;
                    }
                    VViewUtils.setTranslationX(itemView, 0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Not counted: a nested begin returns early without clearing updatePending, and the first
     * endLayoutSuspension call resumes updates.
     */
    public void beginLayoutSuspension() {
        if (updateSuspended) {
            return;
        }
        updateSuspended = true;
        updatePending = false;
    }

    public void endLayoutSuspension() {
        updateSuspended = false;
        // Any request made while suspended is replayed once as a full refresh.
        if (updatePending) {
            updatePending = false;
            requestMenuUpdate(true);
        }
    }

    /**
     * Rebuilds store and linear menu state. It runs only when the feature and store menu are on
     * and type is non-negative. It dismisses an open popup, drops linear (type 1) items from the
     * bar and from storeViews, and rebalances against the current show count. In search mode it
     * hides the linear menu and copies its items into the bar.
     */
    public void refreshMenuItems(int type) {
        if (!VFeatureUtils.isFeatureOffice6_0()) {
            return;
        }

        if (!toolbar.isStoreMenuEnabled()) {
            return;
        }

        if (type < 0) {
            return;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        removeStoreMenuItems(getCurrentMenuItems());
        removeStoreMenuItems(storeViews);

        refreshStoreMenus(toolbarInternal.getCurrentMenuShowCount());

        VLinearMenuView linearMenuView = toolbar.getVLinearMenuView();
        if (linearMenuView == null) {
            return;
        }
        boolean isSearchMode = toolbar.isSearchMode();
        linearMenuView.setMenuVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        if (isSearchMode) {
            syncLinearMenuItems(linearMenuView.getMenuList());
        }
    }

    // 添加view
    @Override
    public void addExpandedActionView(final View itemView) {
        expandedActionView = itemView;
        final LayoutParams lp = getExpandedActionViewLayoutParams();
        lp.hidden = true;
        expandedActionView.setLayoutParams(lp);
        // Inserted at the index of the presenter's j() item if it is on the bar, otherwise
        // appended, because Integer.MAX_VALUE is clamped to the child count.
        final int insertIdx = resolveInsertIndex(getMenuPresenter().j(), Integer.MAX_VALUE);
        VViewUtils.addView(this, expandedActionView, insertIdx, lp);
        requestLayout();
    }

    // 移除view
    @Override
    public void removeExpandedActionView(final View itemView) {
        indexOfChild(itemView);
        VViewUtils.removeView(this, itemView);
        requestLayout();
        expandedActionView = null;
    }

    // 移除menuItem view
    @Override
    public void removeExpandedItemView(final MenuItemImpl menuItem) {
        final View actionView = menuItem.getActionView();
        final int idx = indexOfChild(actionView);
        VViewUtils.removeView(this, actionView);
        restoreHiddenViews(idx);
        requestLayout();
    }

    // 添加menuItem view
    @Override
    public void addExpandedItemView(final MenuItemImpl menuItem) {
        final View actionView = menuItem.getActionView();
        final LayoutParams lp = getExpandedActionViewLayoutParams();
        lp.menuItem = menuItem;
        actionView.setLayoutParams(lp);
        VViewUtils.addView(this, actionView, VViewUtils.indexOfChild(this, menuItem.getItemView()), lp);
        detachHiddenChildren();
        requestLayout();
    }

    /**
     * itemType 2 marks expanded action views; getCurActiveActionView and detachHiddenChildren both
     * look for it.
     */
    private LayoutParams getExpandedActionViewLayoutParams() {
        final LayoutParams lp = generateDefaultLayoutParams();
        lp.itemType = 2;
        return lp;
    }

    // 恢复
    private void restoreHiddenViews(final int atIndex) {
        for (int i = hiddenViews.size() - 1; i >= 0; i--) {
            final View v = hiddenViews.get(i);
            addView(v, atIndex);
        }
        hiddenViews.clear();
    }

    public boolean isActionViewSaveFromParentEnabled() {
        return actionViewSaveFromParentEnabled;
    }

    private boolean actionViewSaveFromParentEnabled = false;

    /**
     * Does nothing when the value is unchanged; otherwise the new value is passed to the
     * toolbarInternal items through ToolbarMenuUtils.
     */
    public void setActionViewSaveFromParentEnabled(boolean enabled) {
        if (this.actionViewSaveFromParentEnabled == enabled) {
            return;
        }
        this.actionViewSaveFromParentEnabled = enabled;
        ToolbarMenuUtils.setSaveFromParentEnabled(toolbarInternal, enabled);
    }

    public void setOverflowReserved(boolean reserved) {
        overflowReserved = reserved;
    }

    public boolean isOverflowButtonVisible() {
        return false;
    }

    /**
     * Passes the style array to C on each VMenuItemView child; other children are left alone.
     */
    public void applyMenuItemStyle(TypedArray typedArray, boolean isVXToolbarStyle) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof VMenuItemView) {
                VMenuItemView vMenuItemView = (VMenuItemView) child;
                vMenuItemView.C(typedArray, isVXToolbarStyle);
            }
        }
    }

    public boolean hideOverflowMenu() {
        return false;
    }

    /**
     * Any item change marks the menu for refresh and asks for a full update, which waits if
     * updates are suspended.
     */
    public void onItemChanged(MenuItemImpl item) {
        needsMenuRefresh = true;
        requestMenuUpdate(true);
    }

    // 创建并添加menuItem
    public MenuItemImpl createMenuItem(final int id, final int order, final CharSequence itemTitle,
                                       final int flag) {
        final MenuItemImpl menuItem = new MenuItemImpl(getContext());
        menuItem.init(id, order, itemTitle, toolbarInternal);
        menuItem.setShowAsAction(17);
        menuItem.setExtraFlag(flag);

        final String contentDescription = ToolbarMenuUtils.getDescriptionForId(mContext, id);
        if (VStringUtils.isNotEmpty(contentDescription)) {
            VViewUtils.setContentDescription(menuItem.getItemView(), contentDescription);
        }
        menuItem.setOnClickListener(this);
        if (VRomVersionUtils.isDomesticStyle(getContext()) && menuItem.getItemId() != VSEARCHMAPPINGID) {
            VViewUtils.setClickAnimByTouchListener(menuItem.getItemView());
        }

        final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.menuItem = menuItem;
        lp.itemType = 1;
        final boolean added = handleStoreMenuItem(menuItem);
        if (!added) {
            addViewInOrder(menuItem.getItemView(), order, lp);
        }

        return menuItem;
    }

    @Override
    public void removeAllViews() {
        // Stored items are cleared with the children, so storeViews never outlives the bar it was
        // taken from.
        storeViews.clear();
        super.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        final MenuItemImpl menuItem = ToolbarMenuUtils.getMenuItem(v);
        if (menuItem == null) {
            return;
        }

        // A false result means an active collapsible view is animating or has just been collapsed,
        // and that collapse uses up this click.
        boolean result = tryCollapseActionView();
        if (!result) {
            return;
        }

        // The more entry opens the popup only when the store menu is enabled and the popup has
        // entries; otherwise it falls through like a normal item.
        if (menuItem.getItemId() == VMOREMAPPINGID
                && popupWindow != null
                && toolbar.isStoreMenuEnabled()
                && showStoreMenuPopup(menuItem.getItemView())) {
            return;
        }

        // Linear menu items are removed from the linear menu and then still reported to the click
        // listener.
        if (menuItem.getItemType() == 1) {
            selectLinearMenuItem(menuItem);
        } else {
            if (onMenuItemClickListener == null) {
                return;
            }
        }

        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(menuItem);
        }
    }

    /**
     * Returns true when the click may go ahead: no expanded action view, one that is not
     * collapsible, or one that refuses to collapse.
     */
    public boolean tryCollapseActionView() {
        View activeActionView = getCurActiveActionView();
        if (activeActionView == null) {
            return true;
        }
        if (!(activeActionView instanceof CollapsibleActionView)) {
            return true;
        }

        CollapsibleActionView collapsibleActionView = (CollapsibleActionView) activeActionView;
        // 可能展开动画执行中
        if (collapsibleActionView.isAnimating()) {
            return false;
        }

        if (!collapsibleActionView.canCollapse()) {
            return true;
        }

        collapsibleActionView.collapse();
        return false;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean result = super.drawChild(canvas, child, drawingTime);
        // When the toolbar asks for it, each child is invalidated after drawing, so it is redrawn
        // on the next frame.
        if (toolbar.shouldInvalidateMenuChildren()) {
            child.invalidate();
        }
        return result;
    }

    /**
     * Only the item recorded by expandItemActionView can be collapsed here; the presenter call
     * runs with updates suspended.
     */
    public boolean collapseItemActionView(MenuItemImpl menuItem) {
        if (expandedMenuItem != menuItem) {
            return false;
        }

        beginLayoutSuspension();
        boolean collapsed = getMenuPresenter().e(this, menuItem);
        endLayoutSuspension();
        if (collapsed) {
            expandedMenuItem = null;
        }

        return collapsed;
    }

    /**
     * On success the item is recorded so collapseItemActionView accepts it later.
     */
    public boolean expandItemActionView(MenuItemImpl menuItem) {
        beginLayoutSuspension();
        boolean expanded = getMenuPresenter().d(this, menuItem);
        endLayoutSuspension();
        if (expanded) {
            expandedMenuItem = menuItem;
        }
        return expanded;
    }

    public MenuItem findMenuItem(final int id) {
        return com.torviria.widget.toolbar.ToolbarMenuUtils.findMenuItemById(this, id);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        LayoutParams params;
        // Horizontal layouts wrap both dimensions; vertical ones fill the width.
        if (getOrientation() == HORIZONTAL) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    /**
     * Prefers the data held by a VMenuItemView, then a MenuItem stored under the item data tag;
     * returns null otherwise, including for an index with no child.
     */
    public MenuItem getItemDataAt(final int index) {
        final View item = getChildAt(index);
        if (item instanceof VMenuItemView) {
            return ((VMenuItemView) item).getItemData();
        }

        final Object dataObj = VViewUtils.getTag(item, R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0);
        if (dataObj instanceof MenuItem) {
            return (MenuItem) dataObj;
        }
        return null;
    }

    // 获取id通过view
    public int getItemIdForView(View itemView) {
        if (itemView == null) {
            return -1;
        }

        if (itemView.getParent() != this) {
            return -1;
        }

        final Object dataObj = VViewUtils.getTag(itemView, R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0);
        if (dataObj instanceof MenuItemImpl) {
            return ((MenuItemImpl) dataObj).getItemId();
        }

        if (!(itemView.getLayoutParams() instanceof LayoutParams)) {
            return -1;
        }

        LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
        MenuItemImpl menuItem = layoutParams.getMenuItem();
        if (menuItem != null) {
            return menuItem.getItemId();
        }

        return -1;
    }

    // 获取menuItem不包括隐藏的
    public List<MenuItemImpl> getCurrentMenuItems() {
        List<MenuItemImpl> menuItems = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            final MenuItemImpl menuItem = ToolbarMenuUtils.getMenuItem(getChildAt(i));
            if (menuItem != null) {
                com.torviria.core.utils.VCollectionUtils.addItem(menuItems, menuItem);
            }
        }

        return menuItems;
    }

    // 获取所有隐藏的view
    @Override
    public List<View> getHiddenViews() {
        return hiddenViews;
    }

    public List<MenuItemImpl> getStoreViews() {
        return storeViews;
    }

    // 获取所有menuItem,包括隐藏的
    public List<MenuItemImpl> getAllMenuItem() {
        List<MenuItemImpl> allMenuItems = new ArrayList<>();
        com.torviria.core.utils.VCollectionUtils.addAll(allMenuItems, getCurrentMenuItems());
        com.torviria.core.utils.VCollectionUtils.addAll(allMenuItems, getHideMenuItem());
        return allMenuItems;
    }

    // 获取隐藏的menuItem
    public List<MenuItemImpl> getHideMenuItem() {
        List<MenuItemImpl> hideMenuItem = new ArrayList<>();
        for (int i = 0; i < com.torviria.core.utils.VCollectionUtils.size(hiddenViews); i++) {
            View hideView = com.torviria.core.utils.VCollectionUtils.getItem(hiddenViews, i);
            MenuItemImpl menuItem = ToolbarMenuUtils.getMenuItem(hideView);
            com.torviria.core.utils.VCollectionUtils.addItem(hideMenuItem, menuItem);

        }
        return hideMenuItem;
    }

    // 获取所有可见的menuItem
    public List<MenuItemImpl> getVisibleMenuCount() {
        List<MenuItemImpl> menuItems = getAllMenuItem();
        List<MenuItemImpl> visibleMenuItems = new ArrayList<>();
        for (MenuItemImpl menuItem : menuItems) {
            if (menuItem != null && !menuItem.isVisible()) {
                continue;
            }
            visibleMenuItems.add(menuItem);
        }
        return visibleMenuItems;
    }

    // 获取当前展开的actionView
    public View getCurActiveActionView() {
        View result = null;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = VViewUtils.getChildAt(this, i);
            if (child != null && child.getLayoutParams() instanceof LayoutParams) {
                if (((LayoutParams) child.getLayoutParams()).getItemType() == 2) {
                    result = child;
                    break;
                }
            }
        }
        return result;
    }

    // 获取最后1个menuItem不包含隐藏的
    public MenuItemImpl getLastMenu() {
        int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            MenuItemImpl menuItem = ToolbarMenuUtils.getMenuItem(getChildAt(i));
            if (menuItem != null && menuItem.isVisible()) {
                return menuItem;
            }
        }
        return null;
    }

    /**
     * Ids of children placed after the first expanded action view. Later itemType 2 children are
     * skipped, and a child without an item yields -1.
     */
    public List<Integer> getActiveActionViewEndItemIds() {
        List<Integer> activeActionViewEndItemIds = new ArrayList<>();
        int expandIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = VViewUtils.getChildAt(this, i);
            if (child == null || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }

            if (((LayoutParams) child.getLayoutParams()).getItemType() == 2) {
                if (expandIndex < 0) {
                    expandIndex = i;
                }
                continue;
            }

            if (expandIndex >= 0) {
                activeActionViewEndItemIds.add(getItemIdForView(child));
            }
        }

        return activeActionViewEndItemIds;
    }

    // 获取menuId的Index
    public int indexOfMenuItem(int id) {
        MenuItemImpl menuItem = getMenuItemById(id);
        if (menuItem == null) {
            return -1;
        }

        int actionViewIndex = indexOfChild(menuItem.getItemView());
        return actionViewIndex < 0 ? 0 : actionViewIndex;
    }

    public MenuItemImpl getMenuItemById(int id) {
        return com.torviria.widget.toolbar.ToolbarMenuUtils.findMenuItemById(this, id);
    }

    public k0_2 getMenuPresenter() {
        return menuPresenter;
    }

    public void setMenuPresenter(k0_2 menuPresenter) {
        this.menuPresenter = menuPresenter;
    }

    /**
     * Runs only when the feature is on; the action view is updated before the presenter's width.
     */
    public void updateExpandedViews(int showMenuCount) {
        if (!VFeatureUtils.isFeatureOffice6_0()) {
            return;
        }
        updateExpandedActionView(showMenuCount);
        updateMenuPresenterWidth(showMenuCount);
    }

    public static interface MenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setPopupWindowItemClickListener(AdapterView.OnItemClickListener listener) {
        this.popupItemClickListener = listener;
    }

    /**
     * itemType is 0 by default, 1 for menu item views added here and 2 for expanded action views.
     * hidden marks children that detachHiddenChildren parks.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public int itemType = 0;

        public int gravity;

        public MenuItemImpl menuItem;

        public boolean hidden = false;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * Only this constructor sets gravity; params inflated from attributes keep 0.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
            this.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        }


        public MenuItemImpl getMenuItem() {
            return menuItem;
        }

        public int getItemType() {
            return itemType;
        }
    }

}
