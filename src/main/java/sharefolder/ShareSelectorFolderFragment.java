/*
 * Lists note folders to pick a destination from. onResume starts an asynchronous query of the
 * folder table. FolderQueryHandler hands the cursor to setFolders, which rebuilds the two parallel
 * lists behind the adapter. A tap on a row opens the note list for the folder id at that index.
 * Index 0 is always the all-notes row with id -1, followed by the folders, newest first.
 */
package sharefolder;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.BundleArgUtils;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The first page of "insert into an existing note": the folders to pick from, all notes first.
 * Picking one opens the selector's note list (tag "SelectorListFragment") for that folder, which
 * takes the folder id as key_selected_fold_id (-1 for all notes) and the recorder flag on.
 */
public class ShareSelectorFolderFragment extends Fragment {
    private static final String TAG = "ShareSelectorFolderFragment";
    private static final String NOTE_LIST_FRAGMENT = "com.android.notes.share.selector.SelectorNoteListFragment";

    /**
     * folderNames backs the adapter directly, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced; folderIds must stay index-aligned with it.
     */
    private final List<String> folderNames = new ArrayList<>();
    private final List<Long> folderIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private FolderQueryHandler queryHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code rather than inflated, and gets the standard list id.
        ListView listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, folderNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check keeps a tap from reading past folderIds.
                if (position >= 0 && position < folderIds.size()) {
                    openNoteList(folderIds.get(position));
                }
            }
        });
        // The handler is created only here, so refreshList does nothing until the view has been
        // created.
        queryHandler = new FolderQueryHandler(inflater.getContext().getContentResolver());
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Reads the folders again (after one was created elsewhere); the list shows them once the
     * query returns.
     */
    public void refreshList() {
        // Before onCreateView there is no handler, and the call is a no-op.
        if (queryHandler == null) {
            return;
        }
        // Only id and name are projected, in that order, which is why setFolders reads columns 0
        // and 1. Sorting by create time descending puts the newest folders first.
        queryHandler.startQuery(0, null, VivoNotesContract.Folder.CONTENT_URI,
                new String[]{VivoNotesContract.Folder.ID, VivoNotesContract.Folder.FOLDERNAME}, null, null,
                VivoNotesContract.Folder.CREATETIME + " DESC");
    }

    private void setFolders(Cursor cursor) {
        // Both lists are rebuilt on every query result, so repeated refreshes do not duplicate
        // rows. With two folders in the cursor, the ids become -1 followed by those two ids.
        folderNames.clear();
        folderIds.clear();
        folderNames.add(getString(R.string.all_notes));
        folderIds.add(-1L);
        // A null cursor still leaves the all-notes row.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                folderIds.add(cursor.getLong(0));
                // The stored name of folder 0 stays as it is; it is shown as the folder lists show it.
                folderNames.add(cursor.getLong(0) == 0 ? getString(R.string.no_group) : cursor.getString(1));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openNoteList(long folderId) {
        LogUtils2.i(TAG, "openNoteList: folderId=" + folderId);
        FragmentManager fragmentManager = getParentFragmentManager();
        Fragment noteList;
        try {
            // The note list class is instantiated by name through the fragment factory. If that
            // fails, the tap is only logged and nothing opens.
            noteList = fragmentManager.getFragmentFactory().instantiate(requireContext().getClassLoader(), NOTE_LIST_FRAGMENT);
        } catch (Fragment.InstantiationException e) {
            LogUtils2.e(TAG, "openNoteList: no note list", e);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("key_selected_fold_id", folderId);
        // The recorder flag is copied from this fragment's own arguments and is false when they
        // lack it.
        bundle.putBoolean("key_from_sound_recorder",
                BundleArgUtils.getBoolean(getArguments(), "key_from_sound_recorder", false));
        noteList.setArguments(bundle);
        // This fragment is hidden, not removed, and the transaction goes on the back stack, so
        // Back pops the note list and shows this list again. The note list is added to the
        // container holding this fragment's view, so getView must be non-null when this runs.
        fragmentManager.beginTransaction()
                .hide(this)
                .add(((View) getView().getParent()).getId(), noteList, "SelectorListFragment")
                .addToBackStack(null)
                .commit();
    }

    private class FolderQueryHandler extends AsyncQueryHandler {
        FolderQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            try {
                // A result arriving after the fragment is detached is dropped, since setFolders
                // calls getString, which needs an attached fragment.
                if (isAdded()) {
                    setFolders(cursor);
                }
            } finally {
                // The cursor is closed in every case, including when the result is dropped or
                // setFolders throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
