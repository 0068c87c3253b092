package tododata;

import java.util.List;

/**
 * The to-do list's hand-made order while it is the chosen sort (mode 4): starting reads the
 * to-dos again from their store, so the list shows their stored order, and hands them to the page.
 */
public final class ColorSortManager {

    /** The page's side: where the to-dos come from and where the re-read list goes. */
    public interface Callback {
        void onResetStart();

        void onResetEnd();

        void onDataUpdated(List list);

        List getData();
    }

    private static final ColorSortManager INSTANCE = new ColorSortManager();
    private Callback callback;
    private boolean running;

    private ColorSortManager() {
    }

    public static ColorSortManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        if (callback == null) {
            return;
        }
        callback.onResetStart();
        callback.onDataUpdated(callback.getData());
        callback.onResetEnd();
    }

    public void stop() {
        running = false;
    }
}
