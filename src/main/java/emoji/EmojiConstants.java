package emoji;

/**
 * Markers of an emoji or inline object in a note's stored content: EMOJI_START, one character of
 * the kind, EMOJI_END. Text previews replace each such marker with a tab.
 */
public final class EmojiConstants {
    public static final String EMOJI_START = "\u0382";
    public static final String EMOJI_CHARS = "\u0380";
    public static final String EMOJI_END = "\u0382";

    private EmojiConstants() {
    }
}
