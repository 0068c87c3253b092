/*
 * Checks the effect to-do widget's content view inside a plain activity. Each test pushes lists of
 * to-do beans, then reads the child count and looks up rows by their guid tags. A shorter list
 * starts a removal animation, and the main-looper clock is advanced a second so that animation can
 * end. The second test turns the view inactive mid-animation before pushing a new list, and checks
 * that only that list's rows remain.
 */
package com.android.notes.appwidget.effectwidget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.notes.appwidget.effectwidget.entity.EffectTodoWidgetBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/**
 * I5: the effect to-do widget's list shows the to-dos pushed to it, one row each, and a to-do
 * ticked done leaves through the removal animation.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectTodoContentViewTest {

    /**
     * Every bean shares one color key; the creation time differs so the to-dos can be told apart
     * in order.
     */
    private static EffectTodoWidgetBean todo(String guid, String content, long created) {
        EffectTodoWidgetBean bean = new EffectTodoWidgetBean();
        bean.todoGuid = guid;
        bean.content = content;
        bean.colorKey = "color1";
        bean.createTime = created;
        return bean;
    }

    /** The widget's to-do area, laid out in a 600 x 300 window. */
    private static EffectTodoContentView shownContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EffectTodoContentView content = new EffectTodoContentView(activity);
        // The explicit 600 x 300 size gives the view real bounds to lay out rows in.
        activity.setContentView(content, new ViewGroup.LayoutParams(600, 300));
        // Runs the layout passes the setContentView call posted.
        shadowOf(Looper.getMainLooper()).idle();
        return content;
    }

    @Test
    public void showsTheTodosAndAnimatesATickedOneOut() {
        EffectTodoContentView content = shownContent();

        ArrayList<EffectTodoWidgetBean> two = new ArrayList<>();
        two.add(todo("g1", "buy milk", 2));
        two.add(todo("g2", "call mum", 1));
        content.setTodoList(two);
        // One row per to-do, with no header or placeholder rows.
        assertEquals(2, content.getChildCount());
        // Each row is tagged with its to-do's guid, which is how the tests find rows.
        assertNotNull(content.findViewWithTag("g1"));

        ArrayList<EffectTodoWidgetBean> one = new ArrayList<>();
        one.add(todo("g2", "call mum", 1));
        content.setTodoList(one);
        // Advancing the clock by a second lets the removal animation finish, so g1's row is gone
        // before the counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, content.getChildCount());
        assertNull(content.findViewWithTag("g1"));
        assertNotNull(content.findViewWithTag("g2"));
    }

    @Test
    public void aListPushedWhileARemovalRunsKeepsAllItsRows() {
        EffectTodoContentView content = shownContent();

        ArrayList<EffectTodoWidgetBean> two = new ArrayList<>();
        two.add(todo("g1", "buy milk", 2));
        two.add(todo("g2", "call mum", 1));
        content.setTodoList(two);
        ArrayList<EffectTodoWidgetBean> one = new ArrayList<>();
        one.add(todo("g2", "call mum", 1));
        content.setTodoList(one);
        // The widget goes inactive mid-animation and the next list is applied directly.
        content.onInactive(0);
        ArrayList<EffectTodoWidgetBean> next = new ArrayList<>();
        next.add(todo("g3", "pay rent", 4));
        next.add(todo("g4", "water plants", 3));
        // A list set right after onInactive should replace the rows even though the earlier
        // removal was cut short.
        content.setTodoList(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Exactly two children means neither g1 nor g2 was left behind from the interrupted
        // animation.
        assertEquals(2, content.getChildCount());
        assertNotNull(content.findViewWithTag("g3"));
        assertNotNull(content.findViewWithTag("g4"));
    }
}
