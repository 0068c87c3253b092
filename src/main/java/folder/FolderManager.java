package folder;

import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.sidebar.NotesFolderEntity;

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
}
