/*
 * Exercises the notebook editor's page panel and page copying under Robolectric. Two tests open a
 * new notebook, add pages or open the panel with the paging button, and force a layout on the
 * panel's RecyclerView before reading it. They check the page counter text, the list size and, at
 * phone size, where the panel lies. The third test calls NoteDbHelper.copyPage directly on files
 * it writes under NoteSaver paths, with no activity at all.
 */
package com.android.notes.handwritten.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.ui.page.widget.MultiPageView;

import java.io.File;
import java.nio.file.Files;

import db.NoteDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's page panel (MultiPageView with its two lists): the paging button opens it beside
 * the canvas with the notebook's pages; a tap on one shows that page, and its more menu deletes a
 * page from the notebook.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwrittenPagePanelTest {

    /**
     * Ten rounds of looper draining with 20 ms sleeps, plus one final drain so anything posted
     * during the last sleep also runs before the test reads the views.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forces a measure and layout at 600 by 4000 pixels so the list binds its rows. With a height
     * this large, the holders for a few pages all exist for findViewHolderForAdapterPosition.
     */
    private static RecyclerView pageList(HandwrittenEditActivity activity) {
        RecyclerView list = activity.findViewById(R.id.multi_page_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        return list;
    }

    /** A new notebook's editor, as the list's "new" opens it. */
    private static ActivityController<HandwrittenEditActivity> openNewNotebook() {
        NoteHandwrittenBean bean = new NoteHandwrittenBean("", "");
        bean.setNewFlag(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandwrittenEditActivity.class)
                .putExtra("note", bean).putExtra("paper_width", 600).putExtra("paper_height", 800);
        // Unlike the helper in the insert test, this one does not idle; callers idle after taking
        // the activity.
        ActivityController<HandwrittenEditActivity> controller = Robolectric.buildActivity(HandwrittenEditActivity.class, intent).setup();
        return controller;
    }

    @Test
    public void panelListsThePagesOpensOneAndDeletesOne() {
        ActivityController<HandwrittenEditActivity> controller = openNewNotebook();
        HandwrittenEditActivity activity = controller.get();
        idle();
        // A new notebook starts with one page, so two taps on add page make three and leave the
        // counter on the last, 3/3.
        activity.findViewById(R.id.handwritten_editor_add_page).performClick();
        activity.findViewById(R.id.handwritten_editor_add_page).performClick();
        idle();
        TextView pageNumber = activity.findViewById(R.id.handwritten_editor_page_number);
        assertEquals("3/3", pageNumber.getText().toString());

        activity.findViewById(R.id.handwritten_editor_paging).performClick();
        idle();
        MultiPageView panel = activity.findViewById(R.id.handwritten_editor_multi_page);
        assertTrue(panel.isExpanded());
        RecyclerView list = pageList(activity);
        assertEquals(3, list.getAdapter().getItemCount());

        // Tapping the first row's image switches the editor to page one, shown as 1/3.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.multi_page_item_image).performClick();
        idle();
        assertEquals("1/3", pageNumber.getText().toString());

        // the second page's more menu: add, copy, clear, delete
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.multi_page_item_more).performClick();
        idle();
        // The more menu appears as a PopupWindow; its list is either found by the standard list id
        // inside the content, or is the content view itself.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(android.R.id.list);
        if (items == null) {
            items = (ListView) menu.getContentView();
        }
        // Position 3 is the fourth entry, delete. Deleting page two of three leaves two pages with
        // page one still shown, so the counter reads 1/2.
        items.performItemClick(null, 3, 3);
        idle();
        assertEquals("1/2", pageNumber.getText().toString());
        assertEquals(2, pageList(activity).getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    /** A page copied again after its thumbnail is gone (the page was cleared) keeps no old thumbnail for the paste. */
    @Test
    public void aPageCopiedAgainWithoutAThumbnailKeepsNoOldOne() throws Exception {
        HandwrittenPage page = new HandwrittenPage("page-1");
        File data = new File(NoteSaver.getPageDataPath("note-1", "page-1"));
        File thumbnail = new File(NoteSaver.getThumbnailPath("note-1", "page-1"));
        data.getParentFile().mkdirs();
        thumbnail.getParentFile().mkdirs();
        // Writes one-byte page data and thumbnail files so the first copy has both to take.
        Files.write(data.toPath(), new byte[]{1});
        Files.write(thumbnail.toPath(), new byte[]{2});
        assertTrue(NoteDbHelper.getInstance().copyPage("note-1", page));
        // With the thumbnail deleted before the second copy, the assertion expects no file named
        // thumbnail in the copied page's directory afterwards. A thumbnail from the first copy
        // must therefore not survive the second.
        thumbnail.delete();
        assertTrue(NoteDbHelper.getInstance().copyPage("note-1", page));
        assertFalse(new File(NoteDbHelper.getCopiedPageDir("page-1"), "thumbnail").exists());
    }

    /** At phone size the opened panel lies fully on the screen at its right edge, its pages not cut off. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void panelOpensOnTheScreenAtPhoneSize() {
        ActivityController<HandwrittenEditActivity> controller = openNewNotebook();
        HandwrittenEditActivity activity = controller.get();
        idle();
        activity.findViewById(R.id.handwritten_editor_paging).performClick();
        idle();
        MultiPageView panel = activity.findViewById(R.id.handwritten_editor_multi_page);
        assertTrue(panel.isExpanded());
        // Screen positions of the panel and of its first page row.
        int[] at = new int[2];
        panel.getLocationOnScreen(at);
        RecyclerView list = activity.findViewById(R.id.multi_page_list);
        View first = list.getLayoutManager().findViewByPosition(0);
        int[] page = new int[2];
        first.getLocationOnScreen(page);
        // The row must not start left of the screen's edge, and the panel's right edge must equal
        // its parent's width, meaning it sits flush at the parent's right side.
        assertTrue(page[0] >= 0);
        assertEquals(((View) panel.getParent()).getWidth(), at[0] + panel.getWidth());
        controller.pause().stop().destroy();
    }
}
