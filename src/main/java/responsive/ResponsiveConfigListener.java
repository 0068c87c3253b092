package responsive;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * A view that lays itself out by its window. It names the activity whose window counts, is handed
 * the window when it registers with a {@link ConfigChangeHelper}, and hears each configuration
 * change with the new window (changed: the window differs from before).
 */
public interface ResponsiveConfigListener {

    Activity getResponsiveSubject();

    void onResponsiveConfigChanged(Configuration newConfig, WindowInfo windowInfo, boolean changed);

    default void onBindWindowInfo(WindowInfo windowInfo) {
    }

    default void onWindowInfoChanged(WindowInfo windowInfo) {
    }
}
