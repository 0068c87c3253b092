package panellayout;

import android.view.View;

/** Lays the AI panel out over the editor; its root view follows the layout through LayoutCallback. */
public class PanelLayoutManager {

    /** What the panel's root view is told of its layout and lifetime. */
    public interface LayoutCallback {
        void hide();

        void release();

        void onLayoutChanged(View child, int l, int t, int w, int h, boolean ime, boolean isSplitMode, boolean isTextSelectMode);

        boolean handleBackPressed();

        void onSplitModeChanged(boolean isSplitMode, int screenWidth, int totalWidth, int splitMargin);
    }
}
