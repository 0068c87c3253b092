package com.android.notes.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.Notes;
import com.android.notes.R;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.todo.view.ToDoItemTouchCallback;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ThreadUtils;
import com.torviria.widget.dialog.VDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * C1: the to-do tab, hosted by the home. The to-dos the create screen saves show in its list;
 * ticking, dragging and deleting a row there change the stored to-dos. A new to-do is stored
 * without a failure on the worker thread, shows once and is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class ToDoFragmentTest {
    private ContentResolver resolver;
    /**
     * Built by showTab; tearDown ends it when it is set.
     */
    private org.robolectric.android.controller.ActivityController<Notes> homeController;
    private Notes home;
    private ToDoFragment tab;
    /**
     * The tab's RecyclerView, found by id once the tab's view exists.
     */
    private RecyclerView list;

    /** Taps in a test come at once on the paused clock: each one is let through the fast-tap guard. */
    static void allowTap() {
        // A last click time of -1 makes any next tap look far from the previous one.
        ReflectionHelpers.setStaticField(com.android.notes.utils.StaticUtils.class, "lastClickTime", -1L);
        ReflectionHelpers.setStaticField(com.android.notes.utils.FastClickUtils.class, "lastClickTime", -1L);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.android.notes.utils.FastClickUtils.class, "clickTimes")).clear();
    }

    /** The home goes, so its tabs leave the event bus before the next test. */
    @After
    public void tearDown() {
        allowTap();
        if (homeController != null) {
            homeController.pause().stop().destroy();
            // the home's end stops the folder selector's thread: the next home gets a new one
            ReflectionHelpers.setStaticField(com.android.notes.folder.FolderSelectorHandler.class, "instance",
                    ReflectionHelpers.callConstructor(com.android.notes.folder.FolderSelectorHandler.class));
        }
    }

    @Before
    public void setUp() {
        allowTap();
        PrivacyUtils.setAuthState(RuntimeEnvironment.getApplication(), PrivacyUtils.AuthState.FULL_MODE);
        // The static tab index outlives a test in the JVM, so each home starts on tab 0.
        ReflectionHelpers.setStaticField(Notes.class, "currentTab", 0);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(VivoNotesContract.ToDo.CONTENT_URI, null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void showTab() {
        homeController = Robolectric.buildActivity(Notes.class).setup();
        home = homeController.get();
        tab = new ToDoFragment();
        // The fragment is added by hand into the home's content view, so the test holds this exact
        // instance.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // This runs after commitNow and idle, so the fragment's view exists; layout then binds the
        // rows that row() looks for.
        list = tab.getView().findViewById(R.id.id_7f090d02);
        layout();
    }

    /**
     * Idles first so posted adapter changes land, then forces a measure and a 1080 by 2000 layout,
     * so the visible rows get view holders.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
    }

    /**
     * Searches only laid-out children for the holder bound at this adapter position; a row that is
     * not on screen raises an AssertionError.
     */
    private ToDoAdapter.ToDoViewHolder row(int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof ToDoAdapter.ToDoViewHolder && holder.getBindingAdapterPosition() == position) {
                return (ToDoAdapter.ToDoViewHolder) holder;
            }
        }
        throw new AssertionError("no row " + position);
    }

    /**
     * Reads the column as a string, so numbers come back as text such as "1" or "2".
     */
    private String stored(String guid, String column) {
        try (Cursor c = resolver.query(VivoNotesContract.ToDo.CONTENT_URI, new String[] {column},
                VivoNotesContract.ToDo.GUID + "=?", new String[] {guid}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * One value serves as both the item order and the creation time.
     */
    private void seed(String guid, String content, long created) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.GUID, guid);
        values.put(VivoNotesContract.ToDo.CONTENT, content);
        values.put(VivoNotesContract.ToDo.TYPE, 0);
        values.put(VivoNotesContract.ToDo.ITEM_ORDER, created);
        values.put(VivoNotesContract.ToDo.CREATED_TIME, created);
        resolver.insert(VivoNotesContract.ToDo.CONTENT_URI, values);
    }

    @Test
    public void aTodoSavedOnTheCreateScreenShowsInTheList() throws Exception {
        // the app's worker thread, which the list stores on: what fails there is kept
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // A single worker thread; afterExecute records the failure argument whenever a task ends
        // with one.
        ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            protected void afterExecute(Runnable task, Throwable failure) {
                if (failure != null) {
                    failures.add(failure);
                }
            }
        };
        // Replaces the app's static executor, so store work runs on this worker and its failures
        // are recorded.
        ReflectionHelpers.setStaticField(ThreadUtils.class, "sExecutor", worker);
        showTab();
        tab.getView().findViewById(R.id.id_7f090083).performClick();
        // getNextStartedActivity returns the intent without starting anything; the test builds the
        // screen from that intent itself.
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(TodoCreateActivity.class.getName(), create.getComponent().getClassName());

        TodoCreateActivity screen = Robolectric.buildActivity(TodoCreateActivity.class, create).setup().get();
        RecyclerView rows = screen.findViewById(R.id.todo_recycler);
        ((TodoCreateAdapter) rows.getAdapter()).getData().get(0).content = "buy milk";
        allowTap();
        screen.findViewById(R.id.done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // stored, then the list takes the new to-do after its insert animation's delay
        worker.submit(() -> { }).get();
        // The empty task could finish only after every task queued before it on the single thread,
        // so the stores are done before the worker shuts down.
        worker.shutdown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout();

        assertTrue(failures.isEmpty());
        assertEquals(1, tab.adapter.getData().size());
        assertEquals("buy milk", ((ToDoBean) tab.adapter.getData().get(0)).content);
        assertEquals("buy milk", row(0).contentText.getText().toString());
        assertEquals(Integer.valueOf(1), tab.viewModel.getTodoCount().getValue());
        try (Cursor c = resolver.query(VivoNotesContract.ToDo.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void tickingDraggingAndDeletingChangeTheStoredTodos() {
        seed("g1", "buy milk", 3);
        seed("g2", "call mum", 2);
        seed("g3", "pay rent", 1);
        showTab();
        // All three seeded rows are open (TYPE 0), so all three are shown.
        assertEquals(3, tab.adapter.getItemCount());

        // tick the first row: it is stored done
        String first = ((ToDoBean) tab.adapter.getData().get(0)).todoGuid;
        allowTap();
        row(0).selectCheckBox.performClick();
        layout();
        // TYPE 1 is the stored done state; the row was seeded as 0.
        assertEquals("1", stored(first, VivoNotesContract.ToDo.TYPE));

        // drag the first open row below the second: its stored order falls after the other's
        ToDoItemTouchCallback drag = ReflectionHelpers.getField(tab, "swipeCallback");
        ToDoBean moved = (ToDoBean) tab.adapter.getData().get(0);
        ToDoBean other = (ToDoBean) tab.adapter.getData().get(1);
        // Select for drag, move, then clearView; the stored order is checked only after clearView,
        // once the drag is over.
        drag.onSelectedChanged(row(0), ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(list, row(0), row(1));
        layout();
        // After onMove the dragged row sits at position 1, so clearView is given that holder.
        drag.clearView(list, row(1));
        layout();
        // The other row now leads the list.
        assertEquals(other.todoGuid, ((ToDoBean) tab.adapter.getData().get(0)).todoGuid);
        assertTrue(Double.parseDouble(stored(moved.todoGuid, VivoNotesContract.ToDo.ITEM_ORDER))
                > Double.parseDouble(stored(other.todoGuid, VivoNotesContract.ToDo.ITEM_ORDER)));

        // delete a row through its swipe menu: it is stored deleted
        allowTap();
        // The tapped control in the row opens a confirmation dialog, which is read back as the
        // latest dialog.
        row(0).itemView.findViewById(R.id.id_7f090201).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // -1 is the platform's BUTTON_POSITIVE value, so the next click confirms the delete.
        allowTap();
        ((VDialog) confirm).getButton(-1).performClick();
        layout();
        // After the drag, row 0 is the other to-do, so that is the one stored with dirty 2.
        assertEquals("2", stored(other.todoGuid, VivoNotesContract.ToDo.DIRTY));
    }

    @Test
    public void theDeleteTipWithCloudSyncNamesThisDevice() {
        seed("g1", "buy milk", 1);
        // Cloud sync is turned on before the tab is shown; this is the state the delete tip is
        // checked under.
        com.android.notes.utils.NotesUtils.setCloudSyncOpen(true);
        showTab();
        allowTap();
        row(0).itemView.findViewById(R.id.id_7f090201).performClick();
        // the tip takes the device name its caller passes
        String tip = ((VDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString();
        // The tip is passed as the failure message, so a mismatch shows its full text.
        assertTrue(tip, tip.contains(home.getString(R.string.string_7f100331)));
    }
}
