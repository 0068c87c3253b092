package androidx.appcompat.widget;

import android.content.Context;
import android.view.MenuItem;
import android.widget.Toolbar;

/**
 * The inner bar of VToolbar: navigation button, logo, title, subtitle and the menu icons (the
 * platform toolbar, so it works under any theme).
 */
public class VToolbarInternal extends Toolbar {

    /** Hears a tap on a menu icon. */
    public interface d_2 {
        boolean onMenuItemClick(MenuItem item);
    }

    public VToolbarInternal(Context context) {
        super(context);
    }
}
