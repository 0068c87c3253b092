package noteevents;

/**
 * A text sent to the open note (a warning the editor shows).
 */
public class TextEvent {
    private final String text;

    public TextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
