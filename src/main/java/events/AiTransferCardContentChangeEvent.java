package events;

/**
 * Posted on the event bus when the text of a meeting record (AI transfer card) was edited in its
 * detail page; the open detail screens enable saving.
 */
public class AiTransferCardContentChangeEvent {
    private final boolean changed;

    public AiTransferCardContentChangeEvent(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }
}
