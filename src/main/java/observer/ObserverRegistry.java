package observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The observers of the notes' data; an editor leaves it when it is destroyed.
 */
public final class ObserverRegistry {
    private static final ObserverRegistry INSTANCE = new ObserverRegistry();
    private final List<Object> observers = new ArrayList<>();

    private ObserverRegistry() {
    }

    public static ObserverRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void unregister(Object observer) {
        observers.remove(observer);
    }
}
