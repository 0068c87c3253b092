/*
 * Turns the given documents into content Uris and hands them all to ShareUtils in one send, then
 * tells the listener; nothing is kept between calls.
 */
package batch;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;

import docactions.DocumentActions;
import model.DocumentItem;
import sharing.ShareUtils;

/**
 * Shares one document, or the selected ones, with another app through the system chooser.
 */
public class BatchHelper {

    /** Told when a share has been handed over. */
    public interface Listener {
        void onOperationFinished();
    }

    private Activity activity;
    private Listener listener;

    public BatchHelper(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * With no activity or no items it returns at once, and the listener is not told.
     */
    public void perform(boolean editing, boolean allSelected, DocumentItem... items) {
        if (activity == null || items == null || items.length == 0) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (DocumentItem item : items) {
            uris.add(DocumentActions.getContentUri(item));
        }
        String mime = items.length == 1 ? ShareUtils.getMimeType(items[0].getType()) : "*/*";
        ShareUtils.sendFiles(activity, uris, mime);
        // Called as soon as sendFiles returns.
        if (listener != null) {
            listener.onOperationFinished();
        }
    }

    public void release() {
    }
}
