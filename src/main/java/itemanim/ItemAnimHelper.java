package itemanim;

import android.os.Handler;
import android.os.Looper;

/**
 * The page whose list animates now: list animators post its end runnable on this handler once
 * their animations finish.
 */
public class ItemAnimHelper {
    private static final ItemAnimHelper INSTANCE = new ItemAnimHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable endRunnable;

    public static ItemAnimHelper getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setEndRunnable(Runnable endRunnable) {
        this.endRunnable = endRunnable;
    }

    public Runnable getEndRunnable() {
        return endRunnable;
    }
}
