/*
 * The instance method shows a dialog prefilled with the file's base name, and its OK button runs
 * the static renameTo, which also works without the dialog. The listener hears only a successful
 * rename, and release dismisses a dialog that is still open.
 */
package docrename;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.notes.R;

import java.io.File;

import docstore.DocumentRepository;
import model.DocumentItem;

/**
 * Renames a document: a dialog holds its name (without the extension); the file is renamed on
 * the disk, a starred document keeps its star, and MediaStore is told of both paths.
 */
public class ShareHelper {

    /** Told when a rename is done. */
    public interface Listener {
        void onOperationDone();
    }

    private final Activity activity;
    private final Listener listener;
    private AlertDialog dialog;

    public ShareHelper(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void rename(DocumentItem item, Runnable onDone) {
        if (item == null || item.getPath() == null) {
            return;
        }
        File file = new File(item.getPath());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        EditText input = new EditText(activity);
        // Requiring dot > 0 keeps a name such as ".notes" whole; for "report.pdf" the field shows
        // "report".
        input.setText(dot > 0 ? name.substring(0, dot) : name);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.string_7f100376)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // onDone runs after OK whether or not the rename worked; the listener runs
                    // only on success.
                    if (renameTo(item, input.getText().toString()) && listener != null) {
                        listener.onOperationDone();
                    }
                    if (onDone != null) {
                        onDone.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    /** Renames the file to newName plus its old extension; false when the name is taken or empty. */
    public static boolean renameTo(DocumentItem item, String newName) {
        // A slash is refused so that the new name cannot move the file into another folder.
        if (TextUtils.isEmpty(newName) || newName.contains("/")) {
            return false;
        }
        File file = new File(item.getPath());
        String type = item.getType();
        // The extension comes from the item's type, not from the old file name: newName "plan"
        // with type "pdf" gives "plan.pdf" in the same folder, and an empty type adds no dot.
        File target = new File(file.getParentFile(), TextUtils.isEmpty(type) ? newName : newName + "." + type);
        // An existing target is never overwritten, and a failed File.renameTo returns false with
        // nothing changed.
        if (target.exists() || !file.renameTo(target)) {
            return false;
        }
        // Stars are keyed by path, so the star has to move from the old path to the new one.
        if (DocumentRepository.getInstance().isStarred(file.getPath())) {
            DocumentRepository.getInstance().setStarred(file.getPath(), false);
            DocumentRepository.getInstance().setStarred(target.getPath(), true);
        }
        // Both paths are scanned so that MediaStore drops the old entry and adds the new one.
        MediaScannerConnection.scanFile(com.android.notes.NotesBaseApplication.getInstance(),
                new String[]{file.getPath(), target.getPath()}, null, null);
        return true;
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
