/*
 * Walks the phone screens by simulated touches and checks every clickable view on each screen
 * reached. The walk taps a control, and next() then builds whatever activity that tap started from
 * its intent. assertUsable() gathers faults through collectFaults(), which uses touched() to find
 * the view that a touch at a point would go to. touch() dispatches a down and an up at a view's
 * centre through its root view, then moves the clock one second forward and settles.
 * forgetCachedState runs before and after the test and resets static fields of PrivacyUtils and
 * Notes.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.notes.utils.PrivacyUtils;
import com.android.notes.widget.NotesTitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * On a phone of 360 x 740 dp, the screens a user reaches by touch from the start (the agreement, the home's two
 * tabs, the editor, the settings and the bills) give each control room, keep it on the screen and let a touch
 * at its middle reach it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-mdpi")
public class PhoneWalkTest {

    /**
     * Static fields outlive a single test in one JVM. Resetting authState to null and currentTab
     * to 0 on both sides keeps this test from inheriting or leaving that state.
     */
    @Before
    @After
    public void forgetCachedState() {
        ReflectionHelpers.setStaticField(PrivacyUtils.class, "authState", null);
        ReflectionHelpers.setStaticField(Notes.class, "currentTab", 0);
    }

    @Test
    public void eachControlFromTheStartHasRoomOnTheScreenAndTakesATouch() {
        // Scoped storage is set before the first launch. The first Notes activity starts the
        // screen that next() builds as the agreement, whose agree button is tapped.
        NotesHomeTest.useScopedStorage();
        Activity agreement = next(Robolectric.buildActivity(Notes.class).create().get());
        assertUsable(agreement);
        touch(agreement.findViewById(R.id.agree));
        // The database is reset after agreeing and before the home is built from the intent that
        // the agreement started.
        NotesHomeTest.freshDatabase();
        Notes notes = (Notes) next(agreement);
        assertUsable(notes);
        touch(notes.findViewById(R.id.btn_new_note));
        assertUsable(next(notes));
        NotesTitleView title = notes.findViewById(R.id.title_layout).findViewById(R.id.note_title);
        // iconViews is a private array of the title's icons; the RIGHT_ICON_SEC entry is tapped
        // and must start another screen.
        touch(ReflectionHelpers.<View[]>getField(title, "iconViews")[NotesTitleView.RIGHT_ICON_SEC]);
        assertUsable(next(notes));
        touch(notes.findViewById(R.id.folder));
        assertUsable(notes);
        ListView folders = notes.findViewById(R.id.note_folder_list);
        // getChildAt indexes only the visible rows, so adapter position 2 becomes a child index by
        // subtracting the first visible position; with first visible 0 it is child 2.
        touch(folders.getChildAt(2 - folders.getFirstVisiblePosition()));
        assertUsable(next(notes));
        // The same conversion applies to the second-to-last entry: with 10 entries and first
        // visible 3, it is child 10 - 2 - 3 = 5.
        touch(folders.getChildAt(folders.getCount() - 2 - folders.getFirstVisiblePosition()));
        assertUsable(next(notes));
    }

    /** The screen the activity started, set up as the system would. */
    private static Activity next(Activity from) {
        // When the tap started nothing, intent is null and the next line throws. settle() in the
        // finally runs even when building fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            NotesHomeTest.settle();
        }
    }

    /** A finger down and up at the middle of the view, a second after the last touch. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch point is the view's centre in window coordinates, the same frame the root view
        // receives events in.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moving the clock one second forward separates this tap in time from the next one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        NotesHomeTest.settle();
    }

    private static void assertUsable(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<String> faults = new ArrayList<>();
        collectFaults(root, root, false, faults);
        // An empty fault list prints as "[]", so on failure the message lists every fault found,
        // labelled with the activity's class name.
        assertEquals(activity.getClass().getSimpleName(), "[]", faults.toString());
    }

    /**
     * A shown control is at fault when it has no width or height, when it reaches past the screen though no list
     * or pager scrolls it there, or when touches across the middle of its part on the screen all go to other views.
     */
    private static void collectFaults(View root, View view, boolean scrolled, List<String> faults) {
        // A hidden view is skipped together with all of its children, because the early return
        // stops the descent.
        if (!view.isShown()) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int right = at[0] + view.getWidth();
        int bottom = at[1] + view.getHeight();
        // Only clickable views, or views with a click listener, are checked, and never the root
        // itself.
        if (view != root && (view.isClickable() || view.hasOnClickListeners())) {
            String where = view + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add("no room: " + where);
            } else if (!scrolled && (at[0] < 0 || at[1] < 0 || right > root.getWidth() || bottom > root.getHeight())) {
                faults.add("off the screen: " + where);
            } else if (right > 0 && bottom > 0 && at[0] < root.getWidth() && at[1] < root.getHeight()) {
                int left = Math.max(0, at[0]);
                int width = Math.min(root.getWidth(), right) - left;
                int y = (Math.max(0, at[1]) + Math.min(root.getHeight(), bottom)) / 2;
                View reached = null;
                for (int quarter = 1; quarter <= 3 && reached == null; quarter++) {
                    reached = touched(root, left + width * quarter / 4, y);
                    // A probe counts when it lands on this view or a descendant. The loop climbs
                    // parents until it meets the view or runs out of parents.
                    while (reached != null && reached != view) {
                        reached = reached.getParent() instanceof View ? (View) reached.getParent() : null;
                    }
                }
                if (reached == null) {
                    // The message names the view that a touch at the middle reaches instead.
                    faults.add("covered: " + where + " by " + touched(root, left + width / 2, y));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children inherit the scrolled flag when this group is a list, can scroll either way
            // on either axis, or has ViewPager in its class name.
            boolean scrolls = scrolled || view instanceof AbsListView || view.canScrollHorizontally(1)
                    || view.canScrollHorizontally(-1) || view.canScrollVertically(1) || view.canScrollVertically(-1)
                    || view.getClass().getName().contains("ViewPager");
            for (int i = 0; i < group.getChildCount(); i++) {
                collectFaults(root, group.getChildAt(i), scrolls, faults);
            }
        }
    }

    /** The view a touch at x, y goes to: the topmost child under it that takes touches, as ViewGroup dispatches. */
    private static View touched(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Edges are inclusive on the left and top and exclusive on the right and bottom. Views
        // that are not VISIBLE take no touches, and neither do their children.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
            // List.sort is stable, so children are ordered by Z and keep their drawing order
            // within equal Z. They are tried from the last, so the topmost, latest-drawn child
            // wins.
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (int i = children.size() - 1; i >= 0; i--) {
                View child = touched(children.get(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // When no child takes the touch, the view itself takes it only if it is clickable,
        // long-clickable or has a click listener. A null return sends the caller on to its next
        // candidate.
        return view.isClickable() || view.isLongClickable() || view.hasOnClickListeners() ? view : null;
    }
}
