package task;

import java.util.ArrayList;
import java.util.List;

/**
 * A wait task: work handed to it is held until its owner is ready, then runPending runs it all,
 * in the order it came, and forgets it.
 */
public class AnimViewBean {
    private final List<Runnable> pending = new ArrayList<>();

    public synchronized void addPending(Runnable runnable) {
        pending.add(runnable);
    }

    /** Runs the held work; the argument is what the owner became ready with (may be null). */
    public void runPending(Object result) {
        List<Runnable> toRun;
        synchronized (this) {
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }
}
