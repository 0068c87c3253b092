/*
 * Keeps, under the instance lock, a map from each registered object to its subscriber methods,
 * found once by reflection at register time. post copies that map under the lock, then picks the
 * methods whose parameter type accepts the event and hands each delivery to the main looper, the
 * single I/O thread or runs it at once. Every delivery checks again that its subscriber is still
 * registered before invoking, so register and unregister can be called from any thread, even while
 * events are in flight.
 */
package eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An in-process event bus. A registered object's methods annotated with {@link Subscribe} or
 * {@link EventSubscribe} that take one parameter receive every posted event of that parameter's
 * type, on the thread their scheduler names: 5 the main thread, 4 a background I/O thread, any
 * other value the posting thread.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    public static final int SCHEDULER_IO = 4;
    public static final int SCHEDULER_MAIN = 5;

    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread, so I/O deliveries run one at a time in the order they were posted.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "eventbus_io");
        thread.setDaemon(true);
        return thread;
    });

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public static EventBus getInstance() {
        return DEFAULT;
    }

    /**
     * Subscribe wins when both annotations are present; -1 marks a method with neither.
     */
    private static int schedulerOf(Method method) {
        Subscribe subscribe = method.getAnnotation(Subscribe.class);
        if (subscribe != null) {
            return subscribe.scheduler();
        }
        EventSubscribe eventSubscribe = method.getAnnotation(EventSubscribe.class);
        return eventSubscribe != null ? eventSubscribe.scheduler() : -1;
    }

    public synchronized void register(Object subscriber) {
        // A second register of the same object is ignored, so its methods never run twice per
        // event.
        if (subscriber == null || subscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        // Walks up to, but not into, Object, so subscriber methods declared in superclasses are
        // found as well.
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (schedulerOf(method) >= 0 && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (this) {
            // Copied so handlers may register or unregister while the loop runs, and no handler
            // runs while holding the lock.
            targets = new ArrayList<>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> entry : targets) {
            final Object subscriber = entry.getKey();
            for (final Method method : entry.getValue()) {
                // isInstance accepts subtypes, so a method taking Object receives every event.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable delivery = () -> deliver(subscriber, method, event);
                int scheduler = schedulerOf(method);
                if (scheduler == SCHEDULER_MAIN) {
                    mainHandler.post(delivery);
                } else if (scheduler == SCHEDULER_IO) {
                    ioExecutor.execute(delivery);
                } else {
                    // The default scheduler 0, like any value other than 4 or 5, runs the handler
                    // now, so post returns only after it does.
                    delivery.run();
                }
            }
        }
    }

    private void deliver(Object subscriber, Method method, Object event) {
        synchronized (this) {
            // A subscriber unregistered after the post but before a queued delivery runs gets
            // nothing.
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "deliver " + event.getClass().getSimpleName() + " to " + method.getName() + " failed", e);
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Subscribe {
        int scheduler() default 0;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface EventSubscribe {
        int scheduler() default 0;
    }
}
