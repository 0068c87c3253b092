package editing;

import android.view.View;

/**
 * Readies a panel laid over the editor: it takes the touches that fall on it, so they do not reach
 * the note below, and it stands above the editor's views.
 */
public final class PanelViewHelper {
    private PanelViewHelper() {
    }

    public static void setup(View panel) {
        if (panel != null) {
            panel.setClickable(true);
            panel.setElevation(Math.max(panel.getElevation(), 1f));
        }
    }
}
