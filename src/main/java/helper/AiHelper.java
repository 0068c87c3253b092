package helper;

import android.view.View;

import com.android.notes.gptkit.GptAvailabilityChecker;

/**
 * The editor's AI panel: available when the AI service is, shown or hidden on request (the type
 * tells which part of the panel opens).
 */
public class AiHelper {
    private final View panel;

    public AiHelper(View panel) {
        this.panel = panel;
    }

    public boolean isAvailable() {
        return GptAvailabilityChecker.isAvailable();
    }

    public boolean isShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    public void updatePanel(boolean show, int type, boolean animate) {
        if (panel == null) {
            return;
        }
        if (animate) {
            if (show && panel.getVisibility() != View.VISIBLE) {
                panel.setAlpha(0f);
                panel.setVisibility(View.VISIBLE);
            }
            panel.animate().alpha(show ? 1f : 0f).withEndAction(() -> panel.setVisibility(show ? View.VISIBLE : View.GONE));
        } else {
            panel.setAlpha(1f);
            panel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
