package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The scheduler the move-out results are handled on: one thread, so results come in order.
 */
public class SchedulerProvider {
    public static Scheduler scheduler() {
        return Schedulers.single();
    }
}
