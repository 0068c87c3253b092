package draft;

/**
 * Which symbol style new to-dos are saved with.
 */
public class ColorKeyAllocator {

    /**
     * New style: a to-do that does not end a sentence ('!', '.', their full-width forms or '。')
     * is saved with the default symbol state.
     */
    public static boolean isNewSymbolStyle() {
        return true;
    }
}
