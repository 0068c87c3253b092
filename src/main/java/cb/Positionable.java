package cb;

import android.text.Spannable;

/**
 * A span that has a plain-text form at its place in the text (for sharing and copying).
 */
public interface Positionable {

    String getRepresentation(Spannable text, int start);
}
