package viewpagerblur;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the pager of a common layout: when a page is selected, or a page's view is created,
 * the layout's bars switch their blur to that page's scroll views.
 */
public class ViewPagerBlurManager {
    private final VCommonLayoutCoordinator coordinator;
    private final List<Object> adapterItems = new ArrayList<>();
    private final List<ViewGroup> pagers = new ArrayList<>();
    private ViewGroup currentPager;

    public ViewPagerBlurManager(VCommonLayoutCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    /** The pages (usually fragments) of the current pager, in order. */
    public void setAdapterItems(List<Object> items) {
        adapterItems.clear();
        adapterItems.addAll(items);
    }

    public List<Object> getAdapterItems() {
        return adapterItems;
    }

    public void switchViewPager(ViewGroup viewPager, boolean inSearch) {
        currentPager = viewPager;
        if (viewPager == null || pagers.contains(viewPager)) {
            return;
        }
        pagers.add(viewPager);
        if (viewPager instanceof ViewPager) {
            ((ViewPager) viewPager).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onPageChanged(viewPager);
                }
            });
        } else if (viewPager instanceof ViewPager2) {
            ((ViewPager2) viewPager).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    onPageChanged(viewPager);
                }
            });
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
            onPageChanged(currentPager);
        }
    }

    public void removePager(Object viewPager) {
        pagers.remove(viewPager);
        if (currentPager == viewPager) {
            currentPager = null;
        }
    }

    public void removeAllPager() {
        pagers.clear();
        currentPager = null;
    }
}
