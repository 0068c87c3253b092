package transfer;

import android.content.Context;
import android.content.Intent;

import com.android.notes.utils.ApplicationUtils;

/**
 * Moving to-dos out of the app: to the private second space (a vendor feature absent here) or to
 * the calendar, which the system confirms in its transfer dialog. Each target is offered only
 * when the device has it.
 */
public class TransferManager {
    /** The system's transfer confirmation dialog. */
    private static final String ACTION_CONFIRM = "com.vivo.intent.action.TRANSFER_CONFIRM";

    private static final TransferManager INSTANCE = new TransferManager();

    private TransferManager() {
    }

    public static TransferManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to connect to in advance: the targets are looked up when asked for. */
    public static void init() {
    }

    public boolean isXSpaceSupported() {
        return false;
    }

    /** The calendar transfer, offered when the system's confirmation dialog is present. */
    public boolean isCalendarSupported() {
        Context context = ApplicationUtils.getApplication();
        return context != null
                && new Intent(ACTION_CONFIRM).resolveActivity(context.getPackageManager()) != null;
    }

    /** The intent of the confirmation dialog: its title, message and confirm button text. */
    public Intent createConfirmIntent(String title, String content, String confirmText) {
        Intent intent = new Intent(ACTION_CONFIRM);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("confirm_text", confirmText);
        return intent;
    }
}
