package com.android.notes.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.notes.Notes;
import com.android.notes.R;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import eventbus.EventBus;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** C1: the to-do tab's pop-up add sheet, in the home that hosts the tab. */
@RunWith(RobolectricTestRunner.class)
public class ToDoFragmentNexTest {
    /**
     * Kept so tearDown can end the home that shownTab built; it stays null when a test built none.
     */
    private org.robolectric.android.controller.ActivityController<Notes> homeController;

    @Before
    public void setUp() {
        ToDoFragmentTest.allowTap();
        PrivacyUtils.setAuthState(RuntimeEnvironment.getApplication(), PrivacyUtils.AuthState.FULL_MODE);
        // A static field lives across tests in the JVM, so each home starts from tab index 0.
        ReflectionHelpers.setStaticField(Notes.class, "currentTab", 0);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        RuntimeEnvironment.getApplication().getContentResolver().delete(VivoNotesContract.ToDo.CONTENT_URI, null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ToDoFragmentTest.allowTap();
        if (homeController != null) {
            // Ending the home takes its tab off the event bus. The static FolderSelectorHandler is
            // then replaced, because the old one's thread ends with the home.
            homeController.pause().stop().destroy();
            ReflectionHelpers.setStaticField(com.android.notes.folder.FolderSelectorHandler.class, "instance",
                    ReflectionHelpers.callConstructor(com.android.notes.folder.FolderSelectorHandler.class));
        }
    }

    /** The to-do tab alone in the home, laid out. */
    private ToDoFragmentNex shownTab() {
        homeController = Robolectric.buildActivity(Notes.class).setup();
        ToDoFragmentNex tab = new ToDoFragmentNex();
        // commitNow adds the tab at once, so its view exists before idle runs the work it posted.
        homeController.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    @Test
    public void theCloseButtonClosesTheSheet() {
        ToDoFragmentNex tab = shownTab();
        tab.showAddPopup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.isPopupShowing());

        tab.getPopupView().findViewById(R.id.todo_btn_close_popup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(tab.isPopupShowing());
    }

    /** A dialog over the home pauses the tab without stopping it; once it closes, the tab takes pushed syncs again. */
    @Test
    public void theTabTakesPushedSyncsAgainAfterAPause() {
        ToDoFragmentNex tab = shownTab();
        homeController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the bus's private subscriber map; finding the tab as a key means it is still
        // registered after the resume.
        Map<?, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "subscribers");
        assertTrue(subscribers.containsKey(tab));
    }

    @Test
    public void twoTodosTypedInTheSheetAreAddedAndStored() {
        ToDoFragmentNex tab = shownTab();

        // what startCreateTodo does on a tablet
        tab.showAddPopup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.isPopupShowing());
        View sheet = tab.getPopupView();
        ((EditText) sheet.findViewById(R.id.todo_edit_add_1_today).findViewById(R.id.todo_edit_add)).setText("call mum");
        ((EditText) sheet.findViewById(R.id.todo_edit_add_2_plans).findViewById(R.id.todo_edit_add)).setText("book train");
        sheet.findViewById(R.id.todo_btn_add_all).performClick();
        // Passes a second of clock time, so work posted with a delay also runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(tab.isPopupShowing());
        Set<String> listed = new HashSet<>();
        // Contents are compared as sets, so the order in which the two rows are listed does not
        // matter.
        for (Object bean : tab.adapter.getData()) {
            listed.add(((com.android.notes.todo.entity.ToDoBean) bean).content);
        }
        assertEquals(Set.of("call mum", "book train"), listed);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI,
                new String[] {VivoNotesContract.ToDo.CONTENT}, null, null, null)) {
            // Exactly two stored rows, since setUp emptied the table.
            assertEquals(2, c.getCount());
            Set<String> stored = new HashSet<>();
            while (c.moveToNext()) {
                stored.add(c.getString(0));
            }
            assertEquals(listed, stored);
        }
    }
}
