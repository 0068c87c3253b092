/*
 * Lists the notes of one folder, or of all folders, on the home screen, and runs the edit mode
 * that acts on a selection. A content observer on the notes URI marks the data stale and requeries
 * only while resumed; otherwise onResume requeries if the data is stale. NotesQueryTask delivers
 * rows to queryCallback, which builds cards for showNotes. showNotes replaces noteList, reports
 * the encrypted count to the home activity and refreshes the adapter and empty view. Taps open
 * EditNote, with a lock check first for encrypted notes. The four bar listeners change the
 * selected rows, then leave edit mode and requery.
 */
package com.android.notes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NoteData;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0 of the home screen: the notes of the selected folder (all notes by default), newest and
 * stick-top first as the provider sorts them. A tap opens the note; in edit mode taps select notes
 * for the bottom bar (delete, move, encrypt, stick top).
 */
public class NotesFragment extends Fragment {
    private static final String TAG = "NotesFragment";

    /**
     * Holds the cards in query order. Taps index into it by list position, and hasNotesData and
     * shouldAutoHideBill read it.
     */
    private final List<NotesCardBean> noteList = new ArrayList<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private View rootView;
    private ListView listView;
    private View emptyView;
    private NotesListAdapter adapter;

    private boolean editMode = false;
    private boolean itemClickLocked = false;
    /**
     * Starts true so the first onResume queries. queryNotesList clears it and the observer sets it
     * again.
     */
    private boolean dataChanged = true;
    /**
     * Folder shown by the list; -1 shows the notes of every folder.
     */
    private int folderId = -1;

    private final ContentObserver noteObserver = new ContentObserver(uiHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            dataChanged = true;
            // While the fragment is not resumed, a change is only remembered, and onResume then
            // runs one query however many changes came in.
            if (isResumed()) {
                queryNotesList();
            }
        }
    };

    public final View.OnClickListener deleteClickListener = v -> deleteSelectedNotes();

    public final View.OnClickListener moveClickListener = v -> moveSelectedNotes();

    public final View.OnClickListener encryptClickListener = v -> encryptSelectedNotes();

    public final View.OnClickListener topClickListener = v -> toggleStickTop();

    private final QueryCallback queryCallback = new QueryCallback() {
        @Override
        public void onLoaded(Cursor cursor) {
            // The task closes the cursor when this returns, so the rows are read here.
            List<NotesCardBean> cards = new ArrayList<>();
            // moveToFirst is false for an empty cursor, so no card is built and the list is
            // cleared.
            if (cursor.moveToFirst()) {
                do {
                    NoteData noteData = NotesQueryTask.cursorToNote(cursor);
                    cards.add(new NotesCardBean(noteData));
                } while (cursor.moveToNext());
            }
            showNotes(cards);
        }

        @Override
        public void onEmpty() {
            showNotes(new ArrayList<>());
        }

        @Override
        public void onError(int errorCode) {
            // A failed query clears the list instead of keeping old rows, so the empty view shows.
            NoteLog.error(TAG, "query notes failed: " + errorCode);
            showNotes(new ArrayList<>());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notes, container, false);
        listView = rootView.findViewById(R.id.notes_fragment_list);
        emptyView = rootView.findViewById(R.id.empty_view);
        adapter = new NotesListAdapter(requireContext(), -1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onNoteClicked);
        // A long press enters edit mode if needed and then always toggles the pressed note, so the
        // first long press selects it.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (!editMode) {
                changeEditView();
            }
            toggleSelected(position);
            return true;
        });
        // The quick-entry buttons are wired only when the host is the Notes home, which owns their
        // listener.
        if (getActivity() instanceof Notes) {
            for (int entry : new int[]{R.id.quick_entry_do_check_list, R.id.quick_entry_do_bill,
                    R.id.quick_entry_do_scanner, R.id.quick_entry_do_speech, R.id.quick_entry_do_alarm}) {
                rootView.findViewById(entry).setOnClickListener(((Notes) getActivity()).quickEntryClickListener);
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The observer is registered in onAttach rather than with the view, so changes are caught
        // even while the view is destroyed. true also reports changes to single-note URIs below
        // this one.
        context.getContentResolver().registerContentObserver(VivoNotesContract.Note.CONTENT_URI, true, noteObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getContext() != null) {
            getContext().getContentResolver().unregisterContentObserver(noteObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        queryNotesListIfChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the views are dropped; the adapter and noteList survive. That is why
        // updateEmptyView and invokeIfAlive check for null views.
        rootView = null;
        listView = null;
        emptyView = null;
    }

    /**
     * Queries the notes of the current folder (mode 0 for all notes, 1 for one folder).
     */
    public void queryNotesList() {
        // Without an activity nothing is queried, and dataChanged stays true so the next resume
        // retries.
        if (getActivity() == null) {
            return;
        }
        dataChanged = false;
        NotesQueryTask task = folderId < 0
                ? new NotesQueryTask(queryCallback, 0)
                : new NotesQueryTask(queryCallback, 1, folderId);
        task.startQuery();
    }

    public void queryNotesListIfChanged() {
        if (dataChanged) {
            queryNotesList();
        }
    }

    private void showNotes(List<NotesCardBean> cards) {
        noteList.clear();
        noteList.addAll(cards);
        // Example: three cards of which two are encrypted set the home's count to 2 before its
        // right button is refreshed.
        if (getActivity() instanceof Notes) {
            int encrypted = 0;
            for (NotesCardBean card : cards) {
                encrypted += card.isEncrypted() ? 1 : 0;
            }
            ((Notes) getActivity()).setEncryptedCount(encrypted);
            ((Notes) getActivity()).updateRightButton();
        }
        if (adapter != null) {
            // The adapter gets its own copy, so clearing noteList on the next load cannot change
            // the rows it is drawing.
            adapter.setCards(new ArrayList<>(noteList));
        }
        notifyAdapterChanged();
    }

    public List<NotesCardBean> getNoteList() {
        return noteList;
    }

    public boolean hasNotesData() {
        return !noteList.isEmpty();
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(noteList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The tab became visible.
     */
    public void onViewReady() {
        updateEmptyView();
    }

    /**
     * The folder the home screen selected; the list follows it.
     */
    public void onPlaceholderInt(int folderSelection) {
        // Picking the folder already shown skips the query.
        if (folderSelection != folderId) {
            folderId = folderSelection;
            queryNotesList();
        }
    }

    public void onPrepareRefresh() {
        queryNotesList();
    }

    /**
     * A tap on the tab: back to the top of the list while the view exists.
     */
    public void invokeIfAlive() {
        // A tap that arrives after the view is gone is ignored.
        if (listView != null && isAdded()) {
            listView.smoothScrollToPosition(0);
        }
    }

    public void resetItemClickLock(boolean hasFocus) {
        // The lock set when a note opens is lifted only once the window has focus again, which
        // blocks repeated taps in the meantime.
        if (hasFocus) {
            itemClickLocked = false;
        }
    }

    public boolean handleBackPressed() {
        // In edit mode, back only leaves edit mode; false lets the activity handle back.
        if (editMode) {
            changeNormalView();
            return true;
        }
        return false;
    }

    /**
     * Encrypted notes show their content in the list, so it is blurred when the app leaves.
     */
    public boolean shouldAutoHideBill() {
        for (NotesCardBean card : noteList) {
            if (card.isEncrypted()) {
                return true;
            }
        }
        return false;
    }

    public void maybeShowBillGuide() {
        updateEmptyView();
    }

    /**
     * Enters edit mode (long press, the title's edit button); once in it, the title's left button
     * comes here again to select all notes, or none when all are selected.
     */
    public void changeEditView() {
        if (editMode) {
            // Example: with 3 of 5 selected this selects all; with 5 of 5 it clears the selection.
            adapter.selectAll(adapter.getSelectedCount() < noteList.size());
            updateToolbarState();
            return;
        }
        editMode = true;
        // Edit mode always starts with nothing selected.
        adapter.selectAll(false);
        if (getActivity() instanceof Notes) {
            ((Notes) getActivity()).enterEditMode();
        }
        showEditBar(true);
        updateToolbarState();
    }

    public void changeNormalView() {
        // The home is told about the exit only when edit mode was on, so calling this outside edit
        // mode does not exit twice.
        if (editMode && getActivity() instanceof Notes) {
            ((Notes) getActivity()).exitEditMode();
        }
        editMode = false;
        adapter.selectAll(false);
        showEditBar(false);
        updateToolbarState();
    }

    /** The home's edit bar (delete, move, encrypt, stick top) takes the navigation's place. */
    private void showEditBar(boolean show) {
        if (getActivity() instanceof Notes) {
            Notes home = (Notes) getActivity();
            // The translation is reset so the bar appears at its laid-out place even if it had
            // been moved.
            home.markupViewParent.setTranslationY(0);
            home.markupViewParent.setVisibility(show ? View.VISIBLE : View.GONE);
            home.animateNavigationView(!show);
        }
    }

    /**
     * Opens the lock-screen verification for the home's result; 2002 turns on the cloud sync of
     * encrypted notes once verified (Notes.onActivityResult).
     */
    public void showPage(int requestCode) {
        if (getActivity() instanceof Notes) {
            ((Notes) getActivity()).launchSettingsForResult(requestCode);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The edit bar acts on the selection; it is enabled only while notes are selected. The title
     * shows the count and offers to select all, or none when all are selected.
     */
    public void updateToolbarState() {
        notifyAdapterChanged();
        if (editMode && getActivity() instanceof Notes) {
            Notes home = (Notes) getActivity();
            int count = adapter.getSelectedCount();
            // Example: 2 of 5 selected enables the bar, shows the count text and offers select
            // all.
            if (count > 0) {
                home.enableBottomButtons();
                home.setCenterText(getString(R.string.selectedNotesItems, count));
            } else {
                home.disableBottomButtons();
                home.setCenterText(getString(R.string.selectNotes));
            }
            // Select all is offered while any note is unselected, so an empty list shows unselect
            // all.
            home.setLeftButtonText(getString(count < noteList.size() ? R.string.title_select_all : R.string.title_unselect_all));
        }
    }

    private void toggleSelected(int position) {
        // The card is looked up in the adapter by list position, and selection is kept by note id.
        NotesCardBean card = adapter.getCard(position);
        adapter.setSelected(card.getId(), !adapter.isSelected(card.getId()));
        updateToolbarState();
    }

    private void onNoteClicked(AdapterView<?> parent, View view, int position, long id) {
        if (editMode) {
            toggleSelected(position);
            return;
        }
        // A second tap while a note is opening, or a position past the end of the list, is
        // dropped.
        if (itemClickLocked || position >= noteList.size()) {
            return;
        }
        // Set before opening; only resetItemClickLock clears it.
        itemClickLocked = true;
        // An encrypted note opens only once the lock is passed (openLockLauncher).
        if (noteList.get(position).isEncrypted()) {
            // The position is remembered because the lock result comes back later, to
            // openLockLauncher.
            lockedOpenPosition = position;
            NotesUtils.startPasswordVerify(openLockLauncher);
            return;
        }
        openNote(position);
    }

    private void openNote(int position) {
        NotesCardBean card = noteList.get(position);
        Intent intent = new Intent(getActivity(), EditNote.class);
        Bundle bundle = new Bundle();
        // The note is passed both as an id extra and in the data URI, together with the view
        // action and the home as its origin.
        bundle.putInt("position", position);
        bundle.putInt("_id", card.getId());
        intent.putExtras(bundle);
        intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + card.getId()));
        intent.setAction(EditorActions.actionView);
        intent.putExtra("come_from", "com.notes.home");
        startActivity(intent);
    }

    public void launchNewNote() {
        Intent intent = new Intent(getActivity(), EditNote.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
        // While all folders are shown, a new note goes to folder 0.
        bundle.putLong("folderid", folderId < 0 ? 0L : folderId);
        intent.putExtras(bundle);
        intent.setAction(EditorActions.actionAdd);
        intent.putExtra("come_from", "com.notes.home");
        startActivity(intent);
    }

    private void deleteSelectedNotes() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Each selected card is deleted through the query task, then edit mode ends and the list
        // requeries. An empty selection just leaves edit mode.
        NotesQueryTask task = new NotesQueryTask();
        for (NotesCardBean card : adapter.getSelectedCards()) {
            task.deleteNote(context, card);
        }
        changeNormalView();
        queryNotesList();
    }

    /**
     * Moves the selected notes into the folder picked in the folder selector.
     */
    private void moveSelectedNotes() {
        FragmentActivity activity = getActivity();
        ArrayList<Long> selected = adapter.getSelectedIds();
        if (activity == null || selected.isEmpty()) {
            return;
        }
        // The boxed selection is copied into a primitive array for the folder selector.
        long[] ids = new long[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i);
        }
        FolderSelectorHandler.getInstance().show2(activity, ids, null, folderId, new FolderSelectorHandler.FolderSelectorCallback() {
            @Override
            public void onFolderChosen(long[] noteIds, long targetFolderId, String folderName) {
                // The moved count is the sum of update row counts, so notes whose rows are gone
                // are not counted.
                int moved = moveNotes(activity, noteIds, targetFolderId);
                Toast.makeText(activity, moveResult(activity, moved, folderName), Toast.LENGTH_SHORT).show();
                changeNormalView();
                queryNotesList();
            }

            // Cancelling keeps edit mode and the selection as they were.
            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Same row change as moving one note from the home screen: new folder, dirty, no password.
     */
    public static int moveNotes(Context context, long[] noteIds, long targetFolderId) {
        int moved = 0;
        for (long noteId : noteIds) {
            ContentValues values = new ContentValues();
            values.put("folderID", targetFolderId);
            values.put("dirty", 1);
            // has_passwd 0 replaces any earlier value, including the 2 that moveNoteToRecycle
            // writes.
            values.put("has_passwd", 0);
            moved += context.getContentResolver().update(
                    Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId), values, null, null);
        }
        // The cloud is notified once for the whole batch, and only if some row changed.
        if (moved > 0) {
            StaticUtils.notifyCloudDataChange();
        }
        return moved;
    }

    /** Encrypting (or, when every selected note is encrypted, decrypting) asks for the lock first. */
    private void encryptSelectedNotes() {
        if (!adapter.getSelectedCards().isEmpty()) {
            NotesUtils.startPasswordVerify(lockLauncher);
        }
    }

    /** The toast after a move: how many notes went to the folder, or that none did. */
    public static String moveResult(Context context, int moved, String folderName) {
        // Example: 3 moved gives the plural text with the count followed by the folder name. 1
        // gives the single text, a space and the name. 0 gives the failure text.
        return moved > 1 ? context.getString(R.string.moveNotesSuccess, moved) + folderName
                : moved > 0 ? context.getString(R.string.moveSingleNoteSuccess) + " " + folderName
                : context.getString(R.string.moveSingleNoteFail);
    }

    /** The encrypted note tapped last, opened once the lock is passed. */
    private int lockedOpenPosition = -1;

    /**
     * registerForActivityResult must be called before the fragment is created, which these field
     * initializers satisfy.
     */
    private final ActivityResultLauncher<Intent> openLockLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The position is checked again because the list may have reloaded and shrunk
                // while the lock screen was up.
                if (result.getResultCode() == Activity.RESULT_OK
                        && lockedOpenPosition >= 0 && lockedOpenPosition < noteList.size()) {
                    openNote(lockedOpenPosition);
                }
            });

    private final ActivityResultLauncher<Intent> lockLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Context context = getContext();
                // A cancelled lock or a detached fragment changes nothing and keeps edit mode.
                if (result.getResultCode() != Activity.RESULT_OK || context == null) {
                    return;
                }
                ArrayList<NotesCardBean> cards = adapter.getSelectedCards();
                boolean encrypt = false;
                for (NotesCardBean card : cards) {
                    // Example: if any selected note is unencrypted, all of them are encrypted;
                    // only when every one is already encrypted are they all decrypted.
                    encrypt |= !card.isEncrypted();
                }
                for (NotesCardBean card : cards) {
                    ContentValues values = new ContentValues();
                    values.put("isEncrypted", encrypt ? 1 : 0);
                    values.put("dirty", 1);
                    context.getContentResolver().update(
                            Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + card.getId()), values, null, null);
                }
                // Unlike moveNotes, the cloud is notified without checking the update counts.
                StaticUtils.notifyCloudDataChange();
                changeNormalView();
                queryNotesList();
            });

    /**
     * Sticks the selection on top, or takes it off when every selected note is already on top.
     */
    private void toggleStickTop() {
        Context context = getContext();
        ArrayList<NotesCardBean> cards = adapter.getSelectedCards();
        if (context == null || cards.isEmpty()) {
            return;
        }
        boolean allOnTop = true;
        for (NotesCardBean card : cards) {
            // One note not on top makes allOnTop false, so a mixed selection is put on top.
            allOnTop &= card.isStickTop();
        }
        long now = System.currentTimeMillis();
        for (NotesCardBean card : cards) {
            ContentValues values = new ContentValues();
            values.put("is_stick_top", allOnTop ? 0 : 1);
            values.put("curtimemillis", card.getCurrentTime());
            // Taking notes off the top resets their top sort time to their own time. Putting them
            // on top sets it to now plus a fixed offset, so notes stuck later get larger values.
            values.put("time_for_top_sort", allOnTop ? card.getCurrentTime() : now + 3153600000000L);
            values.put("dirty", 1);
            context.getContentResolver().update(
                    Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + card.getId()), values, null, null);
        }
        // As with the other bar actions, the updates are followed by leaving edit mode and a fresh
        // query.
        changeNormalView();
        queryNotesList();
    }
}
