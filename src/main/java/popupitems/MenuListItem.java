package popupitems;

import android.graphics.drawable.Drawable;

/**
 * An entry of a documents list's context menu: its title, and whether it shows a red dot, an
 * icon and as selected.
 */
public class MenuListItem extends com.torviria.widget.popup.a_2 {

    public MenuListItem(CharSequence title, Boolean redDot, Drawable icon, Boolean selected) {
        super(title);
        setIcon(icon);
        setRedDot(Boolean.TRUE.equals(redDot));
        setSelected(Boolean.TRUE.equals(selected));
    }
}
