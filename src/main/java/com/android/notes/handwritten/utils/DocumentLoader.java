package com.android.notes.handwritten.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the open handwritten documents to draw themselves again, e.g. after a night-mode change.
 */
public class DocumentLoader {
    private static final DocumentLoader INSTANCE = new DocumentLoader();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static DocumentLoader getInstance() {
        return INSTANCE;
    }

    public void register(Runnable listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Runnable listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
