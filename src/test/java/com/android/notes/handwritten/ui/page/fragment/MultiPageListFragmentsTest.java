/*
 * Exercises the all-pages and book-pages list fragments of the page panel, each hosted in a bare
 * FragmentActivity. The show helper installs a listener that records taps as "book/page/number"
 * strings and hands over the note's pages. It then adds the fragment and lays the list out tall
 * enough to bind every row. Later changes reach the lists only as ActionEvents posted on the
 * default EventBus, each followed by draining the main looper. The host is torn down after every
 * test so that the fragments leave the bus.
 */
package com.android.notes.handwritten.ui.page.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.handwritten.data.bean.HandwrittenPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import adapter.PageListAdapter;
import drag.PageDragCallback;
import event.ActionEvent;
import event.PageActionData;
import eventbus.EventBus;

/**
 * The page panel's two lists, set up as the panel does it (setPageData with the note's pages, a
 * row listener): all pages, and the book's pages; a tap on a row reports the page, and the lists
 * follow the note's changes posted on the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPageListFragmentsTest {

    /**
     * Taps in the order they happen, each as "bookGuid/pageGuid/pageNumber".
     */
    private final List<String> clicked = new ArrayList<>();
    /**
     * Set by show; closeHost assumes every test calls show, since it dereferences this.
     */
    private ActivityController<FragmentActivity> host;

    @After
    public void closeHost() {
        // the lists leave the event bus with their host
        host.pause().stop().destroy();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the listener and the page data before the fragment is added, so both are in place when
     * its list is built. The current page is the first one.
     */
    private RecyclerView show(BasePageFragment fragment, List<HandwrittenPage> pages) {
        fragment.setOnPageItemListener(new PageListAdapter.PageItemListener() {
            @Override
            public void onMoreClick(View anchorView, HandwrittenPage page, int position, int tabPosition) {
            }

            @Override
            public void onPageClick(String bookGuid, String pageGuid, int pageNumber) {
                clicked.add(bookGuid + "/" + pageGuid + "/" + pageNumber);
            }
        });
        fragment.setPageData("note", pages, pages.get(0).getGuid(), 300, 400, 20);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        RecyclerView list = activity.findViewById(R.id.multi_page_list);
        // Exact specs of 1080 by 4000 give enough height to bind each row of these short lists, so
        // the holders below are not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Builds pages p0, p1 and so on, with page type 1 for a true flag and 0 otherwise;
     * pages(false, true, false) gives p0 of type 0, p1 of type 1 and p2 of type 0.
     */
    private static List<HandwrittenPage> pages(boolean... book) {
        List<HandwrittenPage> pages = new ArrayList<>();
        for (int i = 0; i < book.length; i++) {
            HandwrittenPage page = new HandwrittenPage("p" + i);
            page.setPageType(book[i] ? 1 : 0);
            pages.add(page);
        }
        return pages;
    }

    /**
     * Drains the looper after posting, so that any handler work the event triggers is done before
     * the caller asserts.
     */
    private static void post(String action, Object data) {
        EventBus.getDefault().post(new ActionEvent(action, data));
        idle();
    }

    @Test
    public void allPagesListShowsEveryPageAndDropsADeletedOne() {
        HandwrittenMultiPageListFragment fragment = new HandwrittenMultiPageListFragment();
        RecyclerView list = show(fragment, pages(false, true, false));
        assertEquals(3, list.getAdapter().getItemCount());

        // Row 2 of the unfiltered list is p2, so the tap reports its position 2.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.multi_page_item_image).performClick();
        assertEquals("note/p2/2", clicked.get(0));

        // Names the deleted page by guid p1; after the event the three rows drop to two.
        PageActionData deleted = new PageActionData("note", 1);
        deleted.setPageGuid("p1");
        post("action_delete_multi_page", deleted);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void pageDroppedOnTheLoadingRowStaysInPlace() {
        List<HandwrittenPage> pages = pages(false, true, false);
        HandwrittenMultiPageListFragment fragment = new HandwrittenMultiPageListFragment();
        show(fragment, pages);
        // The drag listener is private, so reflection reads the drag callback's listener field to
        // call it directly.
        PageDragCallback.PageDragListener listener =
                ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "dragCallback"), "listener");
        // the loading row after the last page sits at the list's size
        listener.onItemMoved(0, pages.size());
        idle();
        // The page list is checked for p0 still first and for its size of 3.
        assertEquals("p0", pages.get(0).getGuid());
        assertEquals(3, pages.size());
    }

    @Test
    public void bookListShowsOnlyBookPagesNumberedInTheNote() {
        // Pages p0 and p2 are book pages, so the book list holds two rows; its second row is p2.
        List<HandwrittenPage> pages = pages(true, false, true);
        HandwrittenMultiBookListFragment fragment = new HandwrittenMultiBookListFragment();
        RecyclerView list = show(fragment, pages);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // The number shown is the page's place in the whole note counted from 1, so p2 shows "3"
        // rather than its row position.
        assertEquals("3", ((TextView) second.findViewById(R.id.multi_page_item_number)).getText().toString());

        // a tap reports the page's place in the note
        second.findViewById(R.id.multi_page_item_image).performClick();
        // The reported number is p2's 0-based index in the note, 2, not its row in the book list.
        assertEquals("note/p2/2", clicked.get(0));

        // a page taken out of the book leaves the list; an empty book shows the empty view
        pages.get(0).setPageType(0);
        post("action_multi_book_page", pages.get(0));
        assertEquals(1, list.getAdapter().getItemCount());
        pages.get(2).setPageType(0);
        post("action_multi_book_page", pages.get(2));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.multi_page_empty_view).getVisibility());
    }
}
