package syncdialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.notes.R;

/** Sync is turned on and the account's name is not known yet: the user confirms turning sync on. */
public class DialogTypeTwo extends SyncDialog {

    public DialogTypeTwo(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean accepts(boolean tokenInvalid, String phone, String name) {
        return !tokenInvalid;
    }

    @Override
    protected AlertDialog.Builder build(String account) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.sync_dialog_open)
                .setPositiveButton(R.string.dialog_agree_button, (d, w) -> answer(true))
                .setNegativeButton(R.string.cancel, (d, w) -> answer(false));
    }
}
