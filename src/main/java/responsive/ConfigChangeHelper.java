package responsive;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.android.notes.utils.ApplicationUtils;

/**
 * Keeps the window of one registered {@link ResponsiveConfigListener} and tells it the new window
 * on each configuration change its owner passes on.
 */
public class ConfigChangeHelper {
    private ResponsiveConfigListener listener;
    private WindowInfo windowInfo;

    private Context context() {
        if (listener != null) {
            Activity activity = listener.getResponsiveSubject();
            if (activity != null) {
                return activity;
            }
            if (listener instanceof View) {
                return ((View) listener).getContext();
            }
        }
        return ApplicationUtils.getApplication();
    }

    /** Reads the listener's window now and hands it over. */
    public void register(ResponsiveConfigListener listener) {
        this.listener = listener;
        windowInfo = WindowInfo.from(context());
        if (listener != null) {
            listener.onBindWindowInfo(windowInfo);
        }
    }

    public WindowInfo getWindowInfo() {
        if (windowInfo == null) {
            windowInfo = WindowInfo.from(context());
        }
        return windowInfo;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        WindowInfo old = windowInfo;
        windowInfo = WindowInfo.from(context());
        if (listener != null) {
            listener.onResponsiveConfigChanged(newConfig, windowInfo, !windowInfo.equals(old));
        }
    }
}
