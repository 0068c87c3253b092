/*
 * A process-wide singleton list of receiver objects, guarded by the instance lock so any thread
 * may register or unregister.
 */
package event;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects that take the editor's events while they are registered.
 */
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final List<Object> receivers = new ArrayList<>();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object receiver) {
        // contains uses equals, so registering the same object twice, or one equal to it, keeps a
        // single entry.
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregister(Object receiver) {
        receivers.remove(receiver);
    }
}
