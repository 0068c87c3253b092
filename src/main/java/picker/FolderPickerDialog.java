package picker;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.sidebar.NotesFolderEntity;

/**
 * The folder picker shown to move notes: the app's folder selector dialog, handing the chosen
 * folder to onFolderPicked (the folder's id and name; the guid where the folder has one).
 */
public abstract class FolderPickerDialog {
    private final FragmentActivity activity;
    private final long currentFolderId;

    protected FolderPickerDialog(FragmentActivity activity, long currentFolderId) {
        this.activity = activity;
        this.currentFolderId = currentFolderId;
    }

    /** Shows the picker for the notes; picking a folder calls onFolderPicked. */
    public void show(long[] noteIds) {
        FolderSelectorHandler.getInstance().show2(activity, noteIds, null, (int) currentFolderId,
                new FolderSelectorHandler.FolderSelectorCallback() {
                    @Override
                    public void onFolderChosen(long[] ids, long folderId, String folderName) {
                        NotesFolderEntity folder = folderdao.FolderDao.getInstance().getFolderById(folderId);
                        if (folder == null) {
                            folder = new NotesFolderEntity(folderId);
                        }
                        folder.setNewFolderName(folderName);
                        onFolderPicked(folder);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    protected abstract void onFolderPicked(NotesFolderEntity entity);
}
