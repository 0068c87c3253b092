package folder;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.sidebar.NotesFolderEntity;

import folderquery.FolderQueryHelper;

/**
 * The app's folder list under this name: each call goes to the one
 * {@link FolderSelectorHandler}, which keeps the folders loaded and watches the provider.
 */
public class FolderManager {
    private static final FolderManager INSTANCE = new FolderManager();

    private FolderManager() {
    }

    public static FolderManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        FolderSelectorHandler.getInstance().init();
    }

    public boolean isInitialized() {
        return FolderSelectorHandler.getInstance().isInitialized();
    }

    public String getFolderName(long folderId) {
        return FolderSelectorHandler.getInstance().getFolderName(folderId);
    }

    public void refreshFolders() {
        FolderSelectorHandler.getInstance().refreshFolderList();
    }

    /** A folder's row changed (e.g. from another device): the folder list is loaded again. */
    public void updateFolder(NotesFolderEntity folder) {
        FolderSelectorHandler.getInstance().refreshFolderList();
    }

    /** The folder named name, or null (folders here are one level deep, so level is always 1). */
    public NotesFolderEntity findFolder(String name, int level) {
        return FolderQueryHelper.queryFolderByName(name, -1);
    }

    /** The order a new folder takes: after every folder there is. */
    public double getNextFolderSequence(NotesFolderEntity parent) {
        return FolderQueryHelper.queryNextItemOrder();
    }

    /**
     * A new folder named name with the given guid and colour. With pending only the folder is
     * returned and the caller stores its row; else its row is stored here (last in order). With
     * notify the folder list is loaded again.
     */
    public NotesFolderEntity createFolder(NotesFolderEntity parent, String guid, String name, int color,
            boolean pending, boolean notify) {
        NotesFolderEntity folder = new NotesFolderEntity(guid);
        long now = System.currentTimeMillis();
        folder.setNewFolderName(name);
        folder.setFolderColor(color);
        folder.setCreateTime(now);
        folder.setUpdateTime(now);
        if (!pending) {
            ContentValues values = new ContentValues();
            values.put(VivoNotesContract.Folder.FOLDERNAME, name);
            values.put(VivoNotesContract.Folder.GUID, guid);
            values.put(VivoNotesContract.Folder.CREATETIME, now);
            values.put(VivoNotesContract.Folder.UPDATE_TIME, now);
            values.put(VivoNotesContract.Folder.FOLDERCOLOR, color);
            values.put(VivoNotesContract.Folder.ITEM_ORDER, getNextFolderSequence(parent));
            Uri uri = NotesBaseApplication.getInstance().getContentResolver()
                    .insert(VivoNotesContract.Folder.CONTENT_URI, values);
            if (uri != null) {
                folder.applyFolderId(ContentUris.parseId(uri));
            }
        }
        if (notify) {
            refreshFolders();
        }
        return folder;
    }
}
