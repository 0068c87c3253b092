package syncdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.android.notes.R;

/** Sync is turned on for a known account: the user confirms syncing all notes with it. */
public class DialogTypeOne extends SyncDialog {

    /** 1: all notes are synced. */
    private final int syncScope;

    public DialogTypeOne(Activity activity, int syncScope) {
        super(activity);
        this.syncScope = syncScope;
    }

    @Override
    protected boolean accepts(boolean tokenInvalid, String phone, String name) {
        return !tokenInvalid && syncScope == 1 && (!TextUtils.isEmpty(phone) || !TextUtils.isEmpty(name));
    }

    @Override
    protected AlertDialog.Builder build(String account) {
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.sync_dialog_account, account))
                .setPositiveButton(R.string.dialog_agree_button, (d, w) -> answer(true))
                .setNegativeButton(R.string.cancel, (d, w) -> answer(false));
    }
}
