package spanapi;

import android.graphics.Rect;

/**
 * A span whose size follows the editor's width (a card that is measured again when the editor or
 * its compact mode changes): its bounds for the current width.
 */
public interface ResizableSpan {

    Rect computeBounds();
}
