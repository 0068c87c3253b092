/*
 * Shows a confirm dialog for a non-empty list of documents and passes a copy of that list to the
 * callback when OK is pressed; release closes the dialog if it is still showing.
 */
package picker;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.notes.R;

import java.util.ArrayList;
import java.util.List;

import model.DocumentItem;

/**
 * Asks where the selected documents go (another app's folder, chosen through the share sheet);
 * the callback gets the documents once the user goes on.
 */
public class FolderPicker {

    public interface Callback {
        void onPicked(List<DocumentItem> items);
    }

    private final Activity activity;
    private final Callback callback;
    private AlertDialog dialog;

    public FolderPicker(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(List<DocumentItem> items) {
        // Null or empty input shows nothing, and the callback never runs.
        if (items == null || items.isEmpty()) {
            return;
        }
        // The list is copied so that later changes to the caller's list do not alter what the
        // callback receives.
        final List<DocumentItem> picked = new ArrayList<>(items);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.string_7f100379)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onPicked(picked))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
