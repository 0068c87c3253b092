package events;

/**
 * Posted when a text of a meeting card is tapped in the note: the open meeting sheet scrolls to
 * the item that holds it.
 */
public class AiTransferTextClickEvent {
    private final String content;

    public AiTransferTextClickEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
