package popup;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The menu that drops from the editor's edit button; it follows the button when the title bar is
 * laid out again.
 */
public class EditMenuPopup extends PopupWindow {

    public void hideMenu() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void updateAnchor(View anchor) {
        if (isShowing() && anchor != null) {
            update(anchor, getWidth(), getHeight());
        }
    }
}
