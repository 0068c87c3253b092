/*
 * Offers sign-in again when the account's token has expired, keeping sync off whichever button is
 * pressed.
 */
package syncdialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.notes.R;

import account.AccountManager;

/** The account's sign-in expired: sync stays off, and the user may sign in again. */
public class DialogTypeThree extends SyncDialog {

    public DialogTypeThree(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean accepts(boolean tokenInvalid, String phone, String name) {
        // Phone and name are ignored, so an invalid token is accepted even when the account is
        // known.
        return tokenInvalid;
    }

    @Override
    protected AlertDialog.Builder build(String account) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.sync_dialog_login)
                .setPositiveButton(R.string.click_msg_login, (d, w) -> {
                    // The listener hears false before the sign-in screen opens, so the sync switch
                    // is reported off while the user signs in.
                    answer(false);
                    AccountManager.getInstance().login(activity.getPackageName(), "login", "1", activity);
                })
                .setNegativeButton(R.string.cancel, (d, w) -> answer(false));
    }
}
