package syncdialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * One dialog of the chain that turns cloud sync on: the first dialog that fits the account's state
 * shows, the others hand on to the next; the user's answer goes to the listener (true: sync on).
 */
public abstract class SyncDialog {

    public interface Listener {
        void onResult(boolean isChecked);
    }

    protected final Activity activity;
    private Listener listener;
    private SyncDialog next;
    private AlertDialog dialog;

    protected SyncDialog(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setNext(SyncDialog next) {
        this.next = next;
    }

    public void show(boolean tokenInvalid, String phone, String name) {
        if (accepts(tokenInvalid, phone, name)) {
            if (activity != null && !activity.isFinishing()) {
                dialog = build(phone != null && !phone.isEmpty() ? phone : name).create();
                dialog.show();
            }
        } else if (next != null) {
            next.show(tokenInvalid, phone, name);
        }
    }

    protected abstract boolean accepts(boolean tokenInvalid, String phone, String name);

    protected abstract AlertDialog.Builder build(String account);

    protected void answer(boolean isChecked) {
        if (listener != null) {
            listener.onResult(isChecked);
        }
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (next != null) {
            next.release();
        }
    }
}
