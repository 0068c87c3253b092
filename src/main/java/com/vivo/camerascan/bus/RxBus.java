/*
 * Routes posted events to annotated handler methods through one shared, serialized subject.
 * register scans a target's methods and, for each one marked Subscribe, subscribes a type-filtered
 * stream on the scheduler chosen from its priority. Each resulting Disposable is stored under the
 * target in subscriptions. post pushes an event into the subject, and every matching stream
 * invokes its method by reflection. unregister disposes all of a target's streams; register and
 * unregister both lock on the bus instance.
 */
package com.vivo.camerascan.bus;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.bus.event.EventTag;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * RxBus is a RxJava's wrapper.
 * <p>
 * 1.You can update view in {@link Subscribe#priority()}'s thread.
 * 2.You must call {@link #unregister(Object subscriber)} method in ur activity or fragment's onDestroy callback or other relative life cycle method.
 */

public final class RxBus {
    private static final String TAG = "a";
    private final Subject<Object> subject;
    /**
     * Keyed by the registered object itself, with one Disposable per Subscribe method. Entries are
     * added in onSubscribe and removed only by unregister. A target with no Subscribe methods
     * never gets an entry.
     */
    private final ArrayMap<Object, List<Disposable>> subscriptions;
    private static volatile RxBus instance;

    private RxBus() {
        // Serializing lets post be called from several threads at once. As a publish subject it
        // replays nothing, so events posted before a target registers never reach it.
        this.subject = PublishSubject.create().toSerialized();
        this.subscriptions = new ArrayMap<>();
    }

    /**
     * Double-checked lazy creation; the volatile field ensures that a thread seeing a non-null
     * instance also sees a fully constructed one.
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }


    public synchronized void register(final Object target) {
        // Only methods declared by the target's own class are scanned, so Subscribe methods
        // inherited from a superclass are never registered.
        Method[] methods = target.getClass().getDeclaredMethods();
        // Skipping a known target prevents each event from being delivered twice to the same
        // handler.
        if (subscriptions.containsKey(target)) {
            NoteLog.info(TAG, "observable has already register !");
            return;
        }
        for (Method method : methods) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                final Subscribe subscribe = method.getAnnotation(Subscribe.class);
                final Method infoMethod = method;
                // Every Subscribe method needs at least one parameter, because its first parameter
                // type is the event filter: a handler taking String only sees String events.
                Class<?> pt = method.getParameterTypes()[0];
                subject.ofType(pt)
                        .observeOn(createScheduler(subscribe.priority()))
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                List<Disposable> disposables;
                                // onSubscribe runs synchronously inside subscribe, still under the
                                // register lock. The list is created for the first method and
                                // reused for the target's later ones.
                                if (subscriptions.containsKey(target)) {
                                    disposables = subscriptions.get(target);
                                } else {
                                    disposables = new ArrayList<>();
                                }
                                disposables.add(d);
                                subscriptions.put(target, disposables);
                            }

                            @Override
                            public void onNext(Object o) {
                                try {
                                    // A non-empty tag filters only EventTag events by equal tag.
                                    // Other events of the parameter type still reach a tagged
                                    // handler, and an untagged handler gets every event of its
                                    // type.
                                    if (!TextUtils.isEmpty(subscribe.tag()) && o instanceof EventTag) {
                                        if (subscribe.tag().equals(((EventTag) o).getTag())) {
                                            infoMethod.setAccessible(true);
                                            infoMethod.invoke(target, o);
                                        }
                                    } else {
                                        infoMethod.setAccessible(true);
                                        infoMethod.invoke(target, o);
                                    }
                                } catch (Throwable throwable) {
                                    // A handler's own exception arrives wrapped by invoke, so only
                                    // its cause is carried into the RuntimeException.
                                    throw new RuntimeException(throwable.getCause());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                NoteLog.error(TAG, "RxBus catch an throwable, throwable = " + e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        }
    }

    // Maps the priority of a subscriber to the scheduler its events are delivered on
    private Scheduler createScheduler(int priority) {
        // Priority 1 runs the handler on the posting thread and 5 on the Android main thread. Any
        // value outside 0 to 5, such as 7, falls back to the single background thread, like 0.
        switch (priority) {
            case 0:
                return Schedulers.single();
            case 1:
                return Schedulers.trampoline();
            case 2:
                return Schedulers.newThread();
            case 3:
                return Schedulers.computation();
            case 4:
                return Schedulers.io();
            case 5:
                return AndroidSchedulers.mainThread();
            default:
                return Schedulers.single();
        }
    }

    public synchronized void unregister(Object target) {
        // Never-registered or already-unregistered targets return without effect.
        if (!subscriptions.containsKey(target)) return;
        for (Disposable disposable : subscriptions.get(target)) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        subscriptions.remove(target);
    }

    public void post(Object event) {
        try {
            subject.onNext(event);
        } catch (Exception e) {
            NoteLog.error(TAG, "post.exception = " + e);
        }
    }

    /**
     * RUNTIME retention is what lets register find the annotation by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Subscribe {
        int priority() default 0;

        String tag() default "";
    }


}
