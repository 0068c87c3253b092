package androidx.appcompat.widget.view;

import android.view.View;

/**
 * The title area of VToolbar; a_2 hears a tap on the icon at the end of the title.
 */
public final class VToolbarTitleView {

    /** Hears a tap on the title's end icon. */
    public interface a_2 {
        void a(View view);
    }

    private VToolbarTitleView() {
    }
}
