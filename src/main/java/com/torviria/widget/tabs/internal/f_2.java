/*
 * Binds a tab strip to a ViewPager2 through three listeners registered by a(): an adapter observer
 * that rebuilds every tab on any data change, a page callback that passes the new page position to
 * the strip, and a tab listener that moves the pager to the tab's position. The attached flag is
 * the shared state: a() returns at once while it is set, and the tab listener checks it, since b()
 * unregisters the page callback and adapter observer but leaves the tab listener on the strip. a()
 * must run after the pager has its adapter, because the adapter is read only there; an adapter set
 * later gets no observer.
 */
package com.torviria.widget.tabs.internal;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Keeps a tab strip and a ViewPager2 in step: a() builds one tab per page (the strategy gives
 * each its title), a tab selection turns the pager and a page change selects the tab.
 */
public class f_2 {

    /** Configures the tab of a page (its text). */
    public interface TabConfigurationStrategy {
        void onConfigureTab(VTabLayoutInternal.r_2 tab, int position);
    }

    private final VTabLayoutInternal tabLayout;
    private final ViewPager2 viewPager;
    private final TabConfigurationStrategy strategy;
    private boolean attached;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private RecyclerView.Adapter<?> adapter;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private VTabLayoutInternal.p_2 tabSelectedListener;

    public f_2(VTabLayoutInternal tabLayout, ViewPager2 viewPager, TabConfigurationStrategy strategy) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.strategy = strategy;
    }

    /** Attaches the strip to the pager. */
    public void a() {
        // Without this guard a second call would register a second observer and page callback, so
        // every rebuild and page change would be handled twice.
        if (attached) {
            return;
        }
        attached = true;
        populate();
        adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    populate();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    populate();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    populate();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    populate();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    populate();
                }
            });
        }
        viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The comparison skips the call when the strip already reports the new page as its
                // selected position.
                if (tabLayout.getSelectedTabPosition() != position) {
                    tabLayout.A4(position, true);
                }
            }
        });
        // The listener is kept across b() and a(), so a reattach reuses the one still on the strip
        // instead of adding another.
        if (tabSelectedListener == null) {
            tabLayout.n0(tabSelectedListener = new VTabLayoutInternal.p_2() {
                @Override
                public void onTabSelected(VTabLayoutInternal.r_2 tab) {
                    // The current-item check skips setCurrentItem when the pager is already on
                    // that page, and the attached check makes the listener do nothing after b().
                    if (attached && viewPager.getCurrentItem() != tab.i()) {
                        viewPager.setCurrentItem(tab.i(), true);
                    }
                }

                @Override
                public void onTabUnselected(VTabLayoutInternal.r_2 tab) {
                }

                @Override
                public void onTabReselected(VTabLayoutInternal.r_2 tab) {
                }
            });
        }
    }

    /** Detaches the strip: a page change no longer selects a tab. */
    public void b() {
        attached = false;
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        if (adapter != null) {
            // Unregisters from the adapter the observer was registered on, even if the pager has
            // since been given another one.
            adapter.unregisterAdapterDataObserver(adapterObserver);
            adapter = null;
        }
    }

    private void populate() {
        tabLayout.U0(false);
        // Every call throws away all tabs and adds one per adapter item, so any data change,
        // whatever its range, gives a full rebuild.
        tabLayout.removeAllTabs();
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        // A missing adapter counts as zero items, leaving the strip empty.
        int count = adapter != null ? adapter.getItemCount() : 0;
        for (int i = 0; i < count; i++) {
            VTabLayoutInternal.r_2 tab = tabLayout.addTab(null);
            strategy.onConfigureTab(tab, i);
        }
        if (count > 0) {
            // The pager's current item is clamped to the last tab: with 3 items and current item
            // 5, position 2 is passed; with no items the call is skipped, as count - 1 would be
            // -1.
            tabLayout.A4(Math.min(viewPager.getCurrentItem(), count - 1), false);
        }
        tabLayout.U0(true);
    }
}
