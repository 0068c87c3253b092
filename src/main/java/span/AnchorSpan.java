package span;

import android.text.NoCopySpan;

/**
 * Marks where the AI panel's content attaches in the input text; it is not copied with the text.
 */
public class AnchorSpan implements NoCopySpan {
}
