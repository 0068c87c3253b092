package chooser;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A list of choices in a dialog; the listener hears the index of the one picked.
 */
public class ChooserDialog {

    public interface ChooserListener {
        void onMenuItemSelected(int item);
    }

    private final AlertDialog dialog;

    public ChooserDialog(Context context, CharSequence[] items, ChooserListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setItems(items, (d, which) -> listener.onMenuItemSelected(which))
                .create();
    }

    public void show() {
        dialog.show();
    }
}
