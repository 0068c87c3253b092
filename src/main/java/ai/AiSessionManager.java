package ai;

import android.content.Context;

import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.PrivacyUtils;

/**
 * Whether the AI functions may run: only once the user agreed to the full privacy terms (enabled)
 * and, in addition, while the app can reach the network (active).
 */
public class AiSessionManager {
    private static final AiSessionManager INSTANCE = new AiSessionManager();

    public static AiSessionManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        Context context = ApplicationUtils.getApplication();
        return context != null && PrivacyUtils.isFullMode(context);
    }

    public boolean isActive() {
        Context context = ApplicationUtils.getApplication();
        return isEnabled() && com.android.notes.utils.NetworkUtils.isNetworkConnected(context);
    }
}
