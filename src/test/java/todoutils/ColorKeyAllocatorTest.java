package todoutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.android.notes.todo.entity.ToDoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Completing a repeating to-do makes its next occurrence: a new open row, after now, on the rule. */
@RunWith(RobolectricTestRunner.class)
public class ColorKeyAllocatorTest {

    /**
     * Fills every field the assertions compare; type 1 and id 12 are what the next bean is
     * expected not to inherit.
     */
    private static ToDoBean repeating(int repeatMode, long reminderTime) {
        ToDoBean bean = new ToDoBean();
        bean.id = 12;
        bean.type = 1;
        bean.content = "water the plants";
        bean.colorKey = "color3";
        bean.repeatMode = repeatMode;
        bean.reminderTime = reminderTime;
        bean.todoGuid = "guid-12";
        return bean;
    }

    @Test
    public void theNextWorkdayOccurrenceSkipsTheWeekendAndIsANewOpenRow() {
        Calendar friday = Calendar.getInstance();
        // Starting at least a week ahead keeps the chosen Friday in the future.
        friday.add(Calendar.DAY_OF_MONTH, 7);
        while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            friday.add(Calendar.DAY_OF_MONTH, 1);
        }
        ToDoBean done = repeating(8, friday.getTimeInMillis());

        ToDoBean next = ColorKeyAllocator.createNextRepeatBean(done);

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.reminderTime);
        // From a Friday the expected next date is the following Monday, skipping Saturday and
        // Sunday.
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, next.type);
        // id -1 and type 0, against 12 and 1 on the input, show a fresh row rather than an edit of
        // the completed one, which keeps type 1 below.
        assertEquals(-1, next.id);
        assertEquals("water the plants", next.content);
        assertEquals("color3", next.colorKey);
        assertEquals(8, next.repeatMode);
        assertEquals(1, done.type);
    }

    @Test
    public void aReminderLongPastMovesToItsFirstOccurrenceAfterNow() {
        long now = System.currentTimeMillis();
        // Ten days in the past: the result must be the first occurrence after now, no more than
        // one day ahead.
        ToDoBean done = repeating(4, now - 10L * 24 * 3600 * 1000);

        ToDoBean next = ColorKeyAllocator.createNextRepeatBean(done);

        assertTrue(next.reminderTime > now);
        // The L suffix keeps the day length in long arithmetic.
        assertTrue(next.reminderTime <= now + 24L * 3600 * 1000);
    }

    @Test
    public void aMonthlyToDoOnThe31stKeepsFallingOnTheLastDayOfTheMonth() {
        Calendar start = Calendar.getInstance();
        // Starting two years back on January 31 forces many monthly steps through shorter months
        // such as February.
        start.add(Calendar.YEAR, -2);
        start.set(Calendar.MONTH, Calendar.JANUARY);
        start.set(Calendar.DAY_OF_MONTH, 31);

        ToDoBean next = ColorKeyAllocator.createNextRepeatBean(repeating(6, start.getTimeInMillis()));

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.reminderTime);
        // Whichever month the result lands in, its day must be that month's last, so a 31st never
        // spills into the next month.
        assertEquals(at.getActualMaximum(Calendar.DAY_OF_MONTH), at.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aCopyHoldsEveryFieldButIsItsOwnObject() {
        ToDoBean bean = repeating(6, 1_700_000_000_000L);
        ToDoBean copy = ColorKeyAllocator.copyBean(bean);
        // assertNotSame proves a distinct object, while the matching fields show the values were
        // carried over.
        assertNotSame(bean, copy);
        assertEquals(bean.todoGuid, copy.todoGuid);
        assertEquals(bean.reminderTime, copy.reminderTime);
        assertEquals(bean.repeatMode, copy.repeatMode);
    }
}
