package events;

import eventbus.EventBus;

/**
 * Posts the notes' events to the app's event bus, whose subscribers receive them.
 */
public final class NoteEventDispatcher {
    private static final NoteEventDispatcher INSTANCE = new NoteEventDispatcher();

    private NoteEventDispatcher() {
    }

    public static NoteEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
