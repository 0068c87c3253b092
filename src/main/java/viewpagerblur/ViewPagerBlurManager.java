/*
 * switchViewPager hooks a page-change listener onto each new ViewPager or ViewPager2 and makes
 * that pager current. Listeners of earlier pagers stay attached, but onPageChanged ignores every
 * pager that is not current. removePager and removeAllPager detach the listeners kept in
 * pagerListeners.
 */
package viewpagerblur;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the pager of a common layout: when a page is selected, or a page's view is created,
 * the layout's bars switch their blur to that page's scroll views.
 */
public class ViewPagerBlurManager {
    private final VCommonLayoutCoordinator coordinator;
    private final List<Object> adapterItems = new ArrayList<>();
    private final List<ViewGroup> pagers = new ArrayList<>();
    /**
     * The listener object is kept per pager so that unregisterPager can pass the same instance
     * back to detach it.
     */
    private final Map<ViewGroup, Object> pagerListeners = new HashMap<>();
    private ViewGroup currentPager;

    public ViewPagerBlurManager(VCommonLayoutCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    /** The pages (usually fragments) of the current pager, in order. */
    public void setAdapterItems(List<Object> items) {
        adapterItems.clear();
        // The items are copied, so later changes to the caller's list do not show here.
        adapterItems.addAll(items);
    }

    public List<Object> getAdapterItems() {
        return adapterItems;
    }

    public void switchViewPager(ViewGroup viewPager, boolean inSearch) {
        // This is set before the checks: null clears the current pager, and a known pager becomes
        // current again without a second listener. A group of neither pager type is recorded but
        // gets no listener.
        currentPager = viewPager;
        if (viewPager == null || pagers.contains(viewPager)) {
            return;
        }
        pagers.add(viewPager);
        if (viewPager instanceof ViewPager) {
            ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onPageChanged(viewPager);
                }
            };
            pagerListeners.put(viewPager, listener);
            ((ViewPager) viewPager).addOnPageChangeListener(listener);
        } else if (viewPager instanceof ViewPager2) {
            ViewPager2.OnPageChangeCallback callback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    onPageChanged(viewPager);
                }
            };
            pagerListeners.put(viewPager, callback);
            ((ViewPager2) viewPager).registerOnPageChangeCallback(callback);
        }
    }

    private void unregisterPager(Object viewPager) {
        // remove returns null for a pager without a listener, so neither branch matches and
        // nothing is detached.
        Object listener = pagerListeners.remove(viewPager);
        if (viewPager instanceof ViewPager && listener instanceof ViewPager.OnPageChangeListener) {
            ((ViewPager) viewPager).removeOnPageChangeListener((ViewPager.OnPageChangeListener) listener);
        } else if (viewPager instanceof ViewPager2 && listener instanceof ViewPager2.OnPageChangeCallback) {
            ((ViewPager2) viewPager).unregisterOnPageChangeCallback((ViewPager2.OnPageChangeCallback) listener);
        }
    }

    private void onPageChanged(ViewGroup viewPager) {
        if (viewPager == currentPager) {
            coordinator.switchBlurCalculator(coordinator.getTargetNestScroll(true),
                    coordinator.getTargetScrollView(true));
        }
    }

    public void updateByPageOnViewCreated(View fragmentView) {
        if (currentPager != null) {
            // This reruns the switch for the current pager, so a page whose view is created after
            // its selection still gets the blur.
            onPageChanged(currentPager);
        }
    }

    public void removePager(Object viewPager) {
        pagers.remove(viewPager);
        unregisterPager(viewPager);
        // The current pager is cleared only when it is the very pager being removed.
        if (currentPager == viewPager) {
            currentPager = null;
        }
    }

    public void removeAllPager() {
        for (ViewGroup pager : pagers) {
            unregisterPager(pager);
        }
        // Each unregisterPager call has already emptied its entry in pagerListeners, and pagers is
        // cleared only after the loop.
        pagers.clear();
        currentPager = null;
    }
}
