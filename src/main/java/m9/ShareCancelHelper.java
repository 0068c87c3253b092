package m9;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Cancels a touch-share run's notification (the id its cancel action carries).
 */
public class ShareCancelHelper {
    private static final ShareCancelHelper INSTANCE = new ShareCancelHelper();

    public static ShareCancelHelper getInstance() {
        return INSTANCE;
    }

    public void cancel(Context context, int notifyId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }
}
