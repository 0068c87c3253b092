package refresh;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the to-do list's refresh once item animations are over. Message 1 means "animations
 * started": the refresh runs when they finish, or after {@link #FALLBACK_DELAY} at the latest.
 */
public class RefreshScheduler {
    private static final long FALLBACK_DELAY = 500L;
    private static final RefreshScheduler sInstance = new RefreshScheduler();

    private Runnable refreshTask;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sendEmptyMessageDelayed(2, FALLBACK_DELAY);
            } else if (msg.what == 2 && refreshTask != null) {
                refreshTask.run();
            }
        }
    };

    public static RefreshScheduler getInstance() {
        return sInstance;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setRefreshTask(Runnable refreshTask) {
        this.refreshTask = refreshTask;
    }
}
