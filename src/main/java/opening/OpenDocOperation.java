/*
 * Builds a view intent for a document's content URI and MIME type, starts whichever app handles
 * it, then dismisses the list fragment's loading dialog whether or not a viewer was found. The
 * activity and fragment are held until release drops them.
 */
package opening;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.android.notes.documents.DocumentListFragment;
import com.android.notes.utils.LogUtils2;

import docactions.DocumentActions;
import model.DocumentItem;
import sharing.ShareUtils;

/**
 * Opens a document in the app that views its type, then closes the list's loading dialog.
 */
public class OpenDocOperation {
    private static final String TAG = "OpenDocOperation";
    private Activity activity;
    private DocumentListFragment fragment;

    public OpenDocOperation(Activity activity, DocumentListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void open(DocumentItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(DocumentActions.getContentUri(item), ShareUtils.getMimeType(item.getType()));
        // Without this flag the viewer gets no read access to the content URI and could not open
        // the document.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils2.e(TAG, "no viewer for " + item.getType());
        }
        if (fragment != null) {
            fragment.dismissDialog();
        }
    }

    public void release() {
        activity = null;
        fragment = null;
    }
}
