package navigation;

import android.view.View;

import com.vivo.responsivecore.DeviceInfo2;
import com.vivo.rxui.view.sideview.SideView;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a side view's toggle button shows, by the navigation views registered with it: while one
 * is registered the navigation is shown beside the content and the toggle is hidden (state 2);
 * without one the toggle follows the preference (state 1).
 */
public class NavigationControlDelegate {

    private final SideView sideView;
    private final List<View> navigationViews = new ArrayList<>();

    public NavigationControlDelegate(SideView sideView) {
        this.sideView = sideView;
    }

    public void registerNavigationView(View view) {
        if (view != null && !navigationViews.contains(view)) {
            navigationViews.add(view);
        }
    }

    public void unregisterNavigationView(View view) {
        navigationViews.remove(view);
    }

    public int getNavigationState(DeviceInfo2 deviceInfo) {
        return navigationViews.isEmpty() ? 1 : 2;
    }
}
