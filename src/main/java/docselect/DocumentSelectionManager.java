package docselect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import docactions.DocumentActions;
import model.DocumentItem;
import sharing.ShareUtils;

/**
 * The documents picked across the documents lists when another screen asks for documents
 * (select mode, e.g. to attach them): the selection, the picked rows' icons, and handing the
 * selection back to the asking screen.
 */
public final class DocumentSelectionManager {
    private static final DocumentSelectionManager INSTANCE = new DocumentSelectionManager();
    private final List<DocumentItem> selection = new ArrayList<>();
    private final boolean selectMode = false;
    private boolean allSelected;

    private DocumentSelectionManager() {
    }

    public static DocumentSelectionManager getInstance() {
        return INSTANCE;
    }

    /** No screen of this app asks the documents tab for documents, so it is never in select mode. */
    public boolean isSelectMode() {
        return selectMode;
    }

    public List<DocumentItem> getSelection() {
        return selection;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /** A picked row's icon shows as activated. */
    public void updateItemIcon(DocumentItem item, ImageView icon, boolean selected) {
        if (icon != null) {
            icon.setActivated(selected);
        }
        if (selected && !selection.contains(item)) {
            selection.add(item);
        } else if (!selected) {
            selection.remove(item);
        }
    }

    /** The picked documents' menu: send them back to the screen that asked. */
    public void showActionMenu(List<DocumentItem> items, View anchor) {
        if (!(anchor.getContext() instanceof Activity)) {
            return;
        }
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(android.R.string.ok);
        menu.setOnMenuItemClickListener(item -> {
            sendSelected((Activity) anchor.getContext(), items);
            return true;
        });
        menu.show();
    }

    /** Returns the documents to the asking screen as its result, and closes this one. */
    public void sendSelected(Activity activity, List<DocumentItem> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (DocumentItem item : items) {
            uris.add(DocumentActions.getContentUri(item));
        }
        if (!selectMode) {
            ShareUtils.sendFiles(activity, uris, "*/*");
            return;
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    public void release() {
        selection.clear();
        allSelected = false;
    }
}
