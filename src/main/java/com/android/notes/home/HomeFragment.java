/*
 * Shows the notes of the current folder and lets the user open, add, move and delete them.
 * onViewCreated observes the view model's card list and the sync-finished stream, registers a
 * content observer on the notes table and restores the saved folder. Content changes, push events,
 * finished syncs, moves and deletes mostly end in homeViewModel.reloadNotes(), and each load
 * arrives in onNotesLoaded. That method fills the adapter, updates the subtitle count, scrolls to
 * the top after a folder change and opens any note left pending. Multi-select is the
 * multiSelecting flag plus selectionHelper: entering it clears the picks and shows the bottom bar,
 * taps toggle notes, and move or delete ends it. onCreate must run before onCreateView, which uses
 * homeCloudSync, homeGuide and interactionHelper.
 */
package com.android.notes.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.EditNote;
import com.android.notes.Notes;
import com.android.notes.NotesFragment;
import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.home.view.recyclerview.HomeRecyclerView;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.sidebar.NotesFolderEntity;
import com.android.notes.utils.NoteEvent;
import com.android.notes.utils.NotesUtils;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eventbus.EventBus;
import notelist.NotesListAdapter;
import annotation.PushSyncSubscriber;
import push.PushSyncEvent;
import viewmodel.HomeViewModel;

/**
 * The home's list of notes: the notes of the folder shown, loaded by the view model, a title with
 * the folder, an add button, pull to sync, multi-select with moving and deleting. A tap opens the
 * note in the editor. The split home (BaseHomeSplitFragment) keeps an editor beside it.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /** The folder icon of the title, for the normal and the modal (phone) layout. */
    public interface IconStyle {
        /**
         * updateCurrentFolder sets this to a lambda that returns the folder's own icon resource
         * for either layout.
         */
        int getIconRes(boolean mobileModal);
    }

    /** The folder whose notes the list shows. */
    public class FolderViewModel {
        /**
         * Reads the current value of the view model's folder LiveData, which updateCurrentFolder
         * sets.
         */
        public NotesFolderEntity getCurrentFolder() {
            return homeViewModel.getCurrentFolder().getValue();
        }
    }

    /** What the multi-select holds, for the editor beside the list. */
    public static class SelectionState {
        /**
         * Keyed by note id, so a note is held at most once; the LinkedHashMap keeps picking order,
         * and getSelectedNotes returns the notes in that order.
         */
        private final Map<Long, NotesCardBean> selected = new LinkedHashMap<>();
        /**
         * Read by batchMoveNotes as the folder name shown in the move result toast.
         */
        private String targetFolderName;

        public void setTargetFolderName(String targetFolderName) {
            this.targetFolderName = targetFolderName;
        }

        public String getTargetFolderName() {
            return targetFolderName;
        }
    }

    /** The notes picked in multi-select. */
    public static class SelectionHelper {
        private final SelectionState state = new SelectionState();

        public SelectionState getSelectionState() {
            return state;
        }

        public Collection<NotesCardBean> getSelectedNotes() {
            // Returns a copy, so deleteNotes can loop over it while onNotesDeleted later clears
            // the map.
            return new ArrayList<>(state.selected.values());
        }

        public boolean isSelected(long noteId) {
            return state.selected.containsKey(noteId);
        }

        public void toggle(NotesCardBean card) {
            // The id is cast to long because the keys are Long; an int key would box to Integer
            // and never match. remove returns the card when it was picked, so only a null result
            // adds it: toggle A gives {A}, and toggling A again gives {}.
            if (state.selected.remove((long) card.getId()) == null) {
                state.selected.put((long) card.getId(), card);
            }
        }

        public void clear() {
            state.selected.clear();
        }
    }

    /**
     * Bound to the main looper, so notesObserver's onChange runs on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected HomeViewModel homeViewModel;
    protected NotesListAdapter notesAdapter;
    protected HomeRecyclerView homeRecyclerView;
    protected HomeGuide homeGuide;
    protected IconStyle iconStyle;
    protected boolean isMobileShowModalMode;
    protected View rootView;
    protected LinearLayout rootLayout;
    protected View listContainer;
    protected View headerView;
    protected View titleContainer;
    protected View toolbarIconView;
    protected View toolbarMenuView;
    protected View bottomBarLayout;
    protected TextView titleView;
    protected TextView titleTextView;
    protected TextView subtitleView;
    protected ImageView iconImageView;
    protected ImageView addImageView;
    protected final SelectionHelper selectionHelper = new SelectionHelper();
    /**
     * The same object the helper owns, so its picks and target folder name are shared state.
     */
    protected final SelectionState selectionState = selectionHelper.getSelectionState();
    protected final FolderViewModel folderViewModel = new FolderViewModel();
    /**
     * Package-private; created in onCreate together with its HomeInteraction.
     */
    InteractionHelper interactionHelper;

    private HomeCloudSync homeCloudSync;
    /**
     * Set by onFolderEnter and reset by the next onNotesLoaded, so only the first load after a
     * folder change scrolls the list to the top.
     */
    private boolean folderChanging;
    private boolean multiSelecting;
    /**
     * -1 means no note waits to be opened; enterFolderAndLoadNote sets it.
     */
    private long pendingNoteId = -1;
    private Runnable pendingFolderCallback;
    private AlertDialog messageDialog;
    /**
     * Fires for any change under the notes URI or below it, such as the notifyChange in
     * HomeUtils.refresh.
     */
    private final ContentObserver notesObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            onNotesUpdateInThisApplication();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model outlives a recreated view.
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        interactionHelper = new InteractionHelper(this, homeViewModel);
        homeCloudSync = new HomeCloudSync(this);
        getLifecycle().addObserver(homeCloudSync);
        homeGuide = new HomeGuide();
        getLifecycle().addObserver(homeGuide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a LinearLayout, or the cast below throws.
        rootView = inflater.inflate(R.layout.home_split_fragment, container, false);
        rootLayout = (LinearLayout) rootView;
        headerView = rootView.findViewById(R.id.header_view);
        titleContainer = rootView.findViewById(R.id.notes_title_container_1);
        iconImageView = rootView.findViewById(R.id.notes_item_icon);
        titleView = rootView.findViewById(R.id.title);
        // Another reference to the same TextView, not a second view.
        titleTextView = titleView;
        subtitleView = rootView.findViewById(R.id.subtitle);
        toolbarIconView = rootView.findViewById(R.id.notes_item_app_icon);
        toolbarMenuView = rootView.findViewById(R.id.notes_item_containerfuntion);
        addImageView = rootView.findViewById(R.id.sec_add_tv);
        listContainer = rootView.findViewById(R.id.list_container);
        bottomBarLayout = rootView.findViewById(R.id.bottom_bar);
        homeRecyclerView = rootView.findViewById(R.id.recycler_view);
        // All four views share this fragment as listener; onClick tells them apart by id.
        for (View v : new View[]{addImageView, toolbarIconView, toolbarMenuView, titleContainer}) {
            v.setOnClickListener(this);
        }
        rootView.findViewById(R.id.move_button).setOnClickListener(v -> moveSelectedNotes());
        rootView.findViewById(R.id.delete_button).setOnClickListener(v -> confirmDeleteSelected());

        Context context = requireContext();
        notesAdapter = new NotesListAdapter(context, homeRecyclerView);
        // Only the position is passed on; onListItemClick checks its bounds.
        notesAdapter.setOnItemClickListener((holder, position) -> onListItemClick(position));
        homeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The recycler view gets the activity only when the host is a Notes activity.
        if (getActivity() instanceof Notes) {
            homeRecyclerView.setActivity((Notes) getActivity());
        }
        // notesAdapter is the only adapter in the ConcatAdapter, so a holder's binding position is
        // a position in notesAdapter.
        homeRecyclerView.setAdapter(new ConcatAdapter(notesAdapter));
        // Only the start of a drag acts; the end of a drag (false) is ignored.
        homeRecyclerView.addDragCallback(1, (holder, dragging) -> {
            if (dragging) {
                onItemDragStarted(holder);
            }
        });
        // The refresh layout view must be a NestedScrollRefreshLoadMoreLayout, or the cast throws.
        homeCloudSync.init((NestedScrollRefreshLoadMoreLayout) rootView.findViewById(R.id.refresh_layout),
                homeRecyclerView, homeViewModel, interactionHelper.homeInteraction);
        homeGuide.setViews(context, addImageView, titleContainer, getActivity(), toolbarMenuView, homeRecyclerView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so the observers stop in onDestroyView and are not doubled
        // when the view is created again.
        homeViewModel.getNotesCardList().observe(getViewLifecycleOwner(), this::onNotesLoaded);
        interactionHelper.homeInteraction.syncFinished.observe(getViewLifecycleOwner(), finished -> onSyncFinished());
        // Registered per view and unregistered in onDestroyView; true also covers the URIs of
        // single notes.
        requireContext().getContentResolver().registerContentObserver(VivoNotesContract.Note.CONTENT_URI, true, notesObserver);
        long folderId = NotesUtils.getCurrentFolderId(requireContext());
        // A negative saved id, or a folder that no longer exists, falls back to the -1 entity,
        // which means all notes.
        NotesFolderEntity folder = folderId >= 0 ? folderdao.FolderDao.getInstance().getFolderById(folderId) : null;
        updateCurrentFolder(folder != null ? folder : new NotesFolderEntity(-1L));
    }

    @Override
    public void onDestroyView() {
        requireContext().getContentResolver().unregisterContentObserver(notesObserver);
        // The dialog is closed together with the view.
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void onNotesLoaded(List<NotesCardBean> cards) {
        notesAdapter.setNotes(cards, homeViewModel.getCurrentFolderId());
        if (folderChanging) {
            folderChanging = false;
            homeRecyclerView.scrollToPosition(0);
        }
        onNotesRefresh();
        // The pending fields are cleared before loadNote and the callback run, so a reload they
        // cause cannot open the note a second time.
        if (pendingNoteId != -1) {
            long noteId = pendingNoteId;
            Runnable callback = pendingFolderCallback;
            pendingNoteId = -1;
            pendingFolderCallback = null;
            loadNote(noteId, true);
            if (callback != null) {
                callback.run();
            }
        }
    }

    private void onListItemClick(int position) {
        if (position < 0 || position >= notesAdapter.getItemCount()) {
            return;
        }
        NotesCardBean card = notesAdapter.getItem(position);
        // In multi-select a tap picks or unpicks the note instead of opening it.
        if (multiSelecting) {
            selectionHelper.toggle(card);
            updateSelectionTitle();
            return;
        }
        onNoteItemClick(card, position);
    }

    @Override
    public void onClick(View v) {
        // The add button creates a note, the menu view switches multi-select on or off, and the
        // title returns to all notes.
        if (v.getId() == R.id.sec_add_tv) {
            newNote();
        } else if (v.getId() == R.id.notes_item_containerfuntion) {
            if (multiSelecting) {
                exitMultiSelect(true);
            } else {
                enterMultiSelect();
            }
        } else if (v.getId() == R.id.notes_title_container_1 || v.getId() == R.id.notes_item_icon) {
            onFolderExit();
        }
    }

    /** A tap on a note: the paired device and the reports hear of it, and the note opens. */
    protected void onNoteItemClick(NotesCardBean n, int clickNotePosition) {
        // A NotesCardBean is neither a FolderMoveRequest, a PushRequest nor a Boolean, so the
        // dispatcher posts it to generalEvent.
        interactionHelper.dispatcher.dispatch(n);
        startEditNote(n, clickNotePosition);
    }

    /** Opens the note in the editor screen. */
    protected void startEditNote(NotesCardBean n, int clickNotePosition) {
        Intent intent = new Intent(getActivity(), EditNote.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", clickNotePosition);
        bundle.putInt("_id", n.getId());
        intent.putExtras(bundle);
        // The data URI is the notes URI followed by the note id, and the same id also goes in the
        // "_id" extra.
        intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + n.getId()));
        intent.setAction(EditorActions.actionView);
        intent.putExtra("come_from", "com.notes.home");
        startActivity(intent);
    }

    /** Opens the note with the id, when the list holds it. */
    public void loadNote(long id, boolean isNeedToSelect) {
        NotesCardBean card = notesAdapter.findNoteCard(id);
        if (card != null) {
            // Position 0 is passed when the note is the adapter's current note, otherwise -1; a
            // note missing from the list opens nothing.
            startEditNote(card, notesAdapter.getCurrentNoteId() == id ? 0 : -1);
        }
    }

    /** A new note in the folder shown. */
    public void newNote() {
        homeViewModel.createNewNote();
    }

    /**
     * After notes were deleted, moved or copied the editor moves on to another note; this list
     * opens notes in their own screen, so there is none to move on to (-1).
     */
    protected int loadNextNote(List<Integer> operationNoteIds, boolean isNeedToSelect, boolean canRepeatNotes2, boolean z) {
        // Always -1.
        return -1;
    }

    /** Notes were deleted, moved or copied: the list is read again and the editor moves on. */
    protected int handleNotesOperated(List<Integer> noteIds, boolean isNeedToSelect, boolean z) {
        // The reload is started first; the return value is loadNextNote's.
        homeViewModel.reloadNotes();
        return loadNextNote(noteIds, isNeedToSelect, false, z);
    }

    /** Shows the folder and, once its notes are in, opens the note, then runs the callback. */
    protected void enterFolderAndLoadNote(long folderId, long noteId, Runnable callback) {
        // Set before the folder changes, and read by the next onNotesLoaded.
        pendingNoteId = noteId;
        pendingFolderCallback = callback;
        // Unlike onViewCreated, an unknown folder keeps the given id instead of falling back to
        // -1.
        NotesFolderEntity folder = folderId >= 0 ? folderdao.FolderDao.getInstance().getFolderById(folderId) : null;
        updateCurrentFolder(folder != null ? folder : new NotesFolderEntity(folderId));
    }

    /** Whether the editor takes the screen (small windows show list or editor). */
    protected void updateEditingState(Boolean editing) {
        homeViewModel.getEditModeState().setValue(editing);
    }

    /** A folder change is under way: the list goes back to its top once the notes are in. */
    protected void setFolderChanging(boolean changing) {
        folderChanging = changing;
    }

    protected void updateCurrentFolder(NotesFolderEntity folder) {
        // A negative id shows the app's main title instead of a folder name.
        String name = folder.getFolderId() < 0 ? getString(R.string.note_main_title) : folder.getFolderName();
        titleView.setText(name);
        iconStyle = mobileModal -> folder.getIconRes();
        homeViewModel.setCurrentFolder(folder);
    }

    public void onFolderEnter(NotesFolderEntity folderEntity) {
        setFolderChanging(true);
        // The id is stored through NotesUtils before the title and the view model change.
        NotesUtils.setCurrentFolderId(folderEntity.getFolderId());
        updateCurrentFolder(folderEntity);
    }

    /** Back from a folder to all notes; false when the list shows all notes already. */
    public boolean onFolderExit() {
        // -1 is the all-notes folder.
        if (homeViewModel.getCurrentFolderId() == -1L) {
            return false;
        }
        // Going back is entering the -1 folder, so the list also returns to its top once loaded.
        onFolderEnter(new NotesFolderEntity(-1L));
        return true;
    }

    protected void onFolderClick(NotesFolderEntity folderEntity) {
        onFolderEnter(folderEntity);
    }

    protected void onFolderClickFrom(NotesFolderEntity folderEntity, int fromSource) {
        onFolderEnter(folderEntity);
    }

    /** The notes changed in this app: the list is read again. */
    protected void onNotesUpdateInThisApplication() {
        homeViewModel.reloadNotes();
    }

    /** The list holds the loaded notes: the subtitle counts them. */
    protected void onNotesRefresh() {
        // Multi-select replaces this text with its pick count, and exitMultiSelect calls this
        // again to bring the count back.
        subtitleView.setText(String.valueOf(notesAdapter.getItemCount()));
    }

    public void checkCurrentNoteReload() {
        homeViewModel.reloadNotes();
    }

    /** A sync the user pulled for has finished. */
    public void onSyncFinished() {
        homeViewModel.reloadNotes();
    }

    @EventBus.EventSubscribe(scheduler = 5)
    @PushSyncSubscriber
    public void receivePushSyncEvent(PushSyncEvent pushSyncEvent) {
        // Push sync events reload the list just as content changes do.
        homeViewModel.reloadNotes();
    }

    /** A row is dragged: the list turns to multi-select with that note picked. */
    protected void onItemDragStarted(RecyclerView.ViewHolder vh) {
        // A selection that already exists is kept; only a drag from the normal list starts a new,
        // empty one.
        if (!multiSelecting) {
            enterMultiSelect();
        }
        int position = vh.getBindingAdapterPosition();
        if (position >= 0 && position < notesAdapter.getItemCount()) {
            NotesCardBean card = notesAdapter.getItem(position);
            // The check is needed because toggle would unpick a note that is already picked.
            if (!selectionHelper.isSelected(card.getId())) {
                selectionHelper.toggle(card);
            }
            updateSelectionTitle();
        }
    }

    private void enterMultiSelect() {
        multiSelecting = true;
        // Each multi-select session starts with nothing picked.
        selectionHelper.clear();
        bottomBarLayout.setVisibility(View.VISIBLE);
        // The edit mode state stays true for as long as multi-select lasts.
        homeViewModel.getEditModeState().setValue(true);
        updateSelectionTitle();
    }

    private void updateSelectionTitle() {
        // For example, with three notes picked the subtitle reads the selectNotes string, a space
        // and 3.
        subtitleView.setText(getString(R.string.selectNotes) + " " + selectionHelper.getSelectedNotes().size());
    }

    protected void exitMultiSelect(boolean animate) {
        multiSelecting = false;
        selectionHelper.clear();
        homeRecyclerView.clearMultiSelect();
        bottomBarLayout.setVisibility(View.GONE);
        homeViewModel.getEditModeState().setValue(false);
        // Restores the note count in the subtitle.
        onNotesRefresh();
    }

    protected void onCompleteEdit(boolean isFromCompleteItem) {
        exitMultiSelect(true);
    }

    protected void onNotesOperationDone() {
        exitMultiSelect(true);
    }

    protected void onNotesDeleted(boolean isScrollToTop) {
        // Ends without animation; the caller chooses whether the list scrolls to its top.
        exitMultiSelect(false);
        if (isScrollToTop) {
            homeRecyclerView.scrollToPosition(0);
        }
    }

    /** Copies of the selected notes are in: multi-select ends. */
    protected void onNotesCopied() {
        finishNotesCopy(false);
    }

    protected void finishNotesCopy(boolean isScrollToTop) {
        exitMultiSelect(false);
        // The copy path reloads here, while the delete path has deleteNotes reload after
        // onNotesDeleted.
        homeViewModel.reloadNotes();
        if (isScrollToTop) {
            homeRecyclerView.scrollToPosition(0);
        }
    }

    /** Picks a folder for the selected notes and moves them there. */
    private void moveSelectedNotes() {
        Collection<NotesCardBean> cards = selectionHelper.getSelectedNotes();
        // An empty selection, or a fragment with no activity, does nothing.
        if (cards.isEmpty() || getActivity() == null) {
            return;
        }
        // ids and guids are parallel arrays, so one index names the same card in both; folderIds
        // collects the source folders, and repeated folders count once.
        long[] ids = new long[cards.size()];
        String[] guids = new String[cards.size()];
        Set<Integer> folderIds = new java.util.HashSet<>();
        int i = 0;
        for (NotesCardBean card : cards) {
            ids[i] = card.getId();
            guids[i++] = card.getNoteGuid();
            folderIds.add(card.getFolderId());
        }
        new FolderMoveTask(this, getActivity(), homeViewModel.getCurrentFolderId(), ids, folderIds, guids, "home").show(ids);
    }

    /** Moves the notes to the folder named by the selection's target folder. */
    protected void batchMoveNotes(long[] noteIds, String[] noteGuids, long folderId, String folderGuid,
                                  Set movedFolderIds, String sourceTag) {
        Set<Long> oldFolderIds = new java.util.HashSet<>();
        // Each element is read as a Number and widened to long, so the Integer folder ids from
        // moveSelectedNotes become Long; any other element type throws ClassCastException.
        for (Object id : movedFolderIds) {
            oldFolderIds.add(((Number) id).longValue());
        }
        moveNotes(noteIds, folderId, selectionState.getTargetFolderName(), oldFolderIds);
    }

    protected void moveNotes(long[] arrayId, long toFolderId, String toFolderName, Set<Long> oldFolderIds) {
        Context context = requireContext();
        // The moved count from NotesFragment.moveNotes is used to build the toast text below.
        int moved = NotesFragment.moveNotes(context, arrayId, toFolderId);
        // Closes any dialog opened by showMessageDialog before the result is shown.
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        Toast.makeText(context, NotesFragment.moveResult(context, moved, toFolderName), Toast.LENGTH_SHORT).show();
        // The move event carries the target folder id.
        homeViewModel.getMoveEvent().setValue(new NoteEvent(NoteEvent.TYPE_MOVE, toFolderId));
        homeViewModel.reloadNotes();
    }

    /** A message that stays while a longer action (moving several notes) runs. */
    protected void showMessageDialog(String message) {
        // Only one message dialog is shown at a time; a new message replaces the old one.
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        messageDialog = new AlertDialog.Builder(requireContext()).setMessage(message).show();
    }

    private void confirmDeleteSelected() {
        if (selectionHelper.getSelectedNotes().isEmpty()) {
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.delete)
                .setPositiveButton(R.string.ok, new PositiveClickListener(this))
                .setNegativeButton(R.string.no, new NegativeClickListener(this))
                .show();
    }

    /** The user answered the delete question: true deletes the selected notes, false keeps them. */
    protected void deleteNotes(boolean confirmed) {
        // A declined prompt leaves the selection and multi-select as they are.
        if (!confirmed) {
            return;
        }
        NotesQueryTask task = new NotesQueryTask();
        // The notes are deleted one by one from a copy of the selection.
        for (NotesCardBean card : selectionHelper.getSelectedNotes()) {
            task.deleteNote(requireContext(), card);
        }
        // Multi-select ends and the picks are cleared before the list is read again.
        onNotesDeleted(false);
        homeViewModel.reloadNotes();
    }

    /** The note is being opened: it is kept as the home's current note. */
    protected void markNoteOpened(NotesCardBean card) {
        // Stores the card's id as the current note id through NotesUtils.
        NotesUtils.saveCurrentNoteId(card.getId());
    }
}
