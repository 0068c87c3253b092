package flow;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import tasks.TaskResult;

/**
 * Runs the move-out tasks (each a {@code Callable<TaskResult>}) one after another on an I/O
 * thread and emits their results in order; the next task starts only when the stream asks for it.
 */
public class ItemObservable {
    @SuppressWarnings("unchecked")
    public static Flowable<Object> fromList(List<Object> tasks) {
        return Flowable.fromIterable(tasks)
                .concatMap(task -> Flowable.fromCallable((Callable<TaskResult>) task), 1)
                .map(result -> (Object) result)
                .subscribeOn(Schedulers.io());
    }
}
