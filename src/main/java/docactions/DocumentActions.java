package docactions;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.notes.documents.DocumentListFragment;

import java.util.List;

import batch.BatchHelper;
import docrename.ShareHelper;
import move.MoveHelper;
import opening.OpenDocOperation;
import star.StarHelper;
import model.DocumentItem;

/**
 * The actions on local documents that a documents list offers: share, rename, open, star and
 * move, each made for the list that asks, and the rules of its star entry.
 */
public final class DocumentActions {
    private DocumentActions() {
    }

    /** The MediaStore content Uri of a document. */
    public static Uri getContentUri(DocumentItem item) {
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), item.getId());
    }

    public static BatchHelper createBatchHelper(Activity activity, BatchHelper.Listener listener) {
        return new BatchHelper(activity, listener);
    }

    public static ShareHelper createRenameHelper(Activity activity, ShareHelper.Listener listener) {
        return new ShareHelper(activity, listener);
    }

    public static OpenDocOperation createOpenHelper(Activity activity, DocumentListFragment fragment) {
        return new OpenDocOperation(activity, fragment);
    }

    public static StarHelper createStarHelper(Activity activity, StarHelper.Listener listener) {
        return new StarHelper(listener);
    }

    public static MoveHelper createMoveHelper(Activity activity, DocumentListFragment fragment) {
        return new MoveHelper(activity, fragment);
    }

    /** True when there is at least one document and every one is starred. */
    public static boolean isAllStarred(List<DocumentItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (DocumentItem item : items) {
            if (item.getFlag() != 1) {
                return false;
            }
        }
        return true;
    }

    /** A star can be taken off a document whose file is still there. */
    public static boolean canUnstarAll(List<DocumentItem> items) {
        for (DocumentItem item : items) {
            if (item.getPath() == null || !new java.io.File(item.getPath()).exists()) {
                return false;
            }
        }
        return true;
    }
}
