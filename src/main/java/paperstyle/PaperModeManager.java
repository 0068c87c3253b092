package paperstyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.notes.R;
import com.android.notes.handwritten.utils.NoteSettings;

/**
 * Whether a switch of the paper between bounded and unbounded is confirmed first: the first
 * switch asks (the answer is kept), later ones go through.
 */
public class PaperModeManager {
    private static final String KEY_CONFIRMED = "paper_mode_switch_confirmed";
    private static final PaperModeManager INSTANCE = new PaperModeManager();

    public static PaperModeManager getInstance() {
        return INSTANCE;
    }

    /** With always set, every switch asks; otherwise only until the user once confirmed. */
    public boolean shouldConfirm(boolean always) {
        return always || NoteSettings.getInstance("handwritten").getInt(KEY_CONFIRMED, 0) != 1;
    }

    /** Asks; on confirm the answer is kept and the listener is told. */
    public void showDialog(Context context, ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.handwritten_paper_switch_confirm)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    NoteSettings.getInstance("handwritten").putInt(KEY_CONFIRMED, 1);
                    listener.onConfirm(dialog);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public interface ConfirmListener {
        void onConfirm(DialogInterface dialog);
    }
}
