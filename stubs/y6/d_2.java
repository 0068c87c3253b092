package y6;

import android.graphics.drawable.Drawable;

import com.torviria.widget.popup.a_2;

/**
 * Stand-in for the vendor list popup's item with an icon (minified name kept, as its caller
 * uses it): its title, its selected state, its icon, its red dot, whether it is enabled, and its
 * id (the title's string id).
 */
public class d_2 extends a_2 {

    public d_2(CharSequence title, Boolean selected, Drawable icon, boolean redDot, boolean enabled, int id) {
        super(title);
        setSelected(Boolean.TRUE.equals(selected));
        setIcon(icon);
        setRedDot(redDot);
        setEnabled(enabled);
        p(id);
    }
}
