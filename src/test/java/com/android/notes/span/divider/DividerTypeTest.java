/*
 * Round-trips each listed DividerType constant through its saved name and back. It also checks the
 * fallbacks: the unknown int 42 gets the name "line", and the unknown name "wavy" gets
 * DEFAULT_DIVIDER.
 */
package com.android.notes.span.divider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A4 dividers: the type names a divider is saved under in the note and read back from. */
@RunWith(RobolectricTestRunner.class)
public class DividerTypeTest {

    @Test
    public void everyDividerTypeReadsBackFromItsSavedName() {
        int[] types = {DividerType.LINE, DividerType.SHOELACE, DividerType.SMILE, DividerType.AI_MEETING,
                DividerType.SIMULTANEOUS_INTERPRETATION, DividerType.DOTTED};
        for (int type : types) {
            assertEquals(type, DividerType.getDividerTypeInt(DividerType.getDividerTypeString(type)));
        }
        // SHOELACE is saved under "xxoo", so saved names need not match the constant names.
        assertEquals("xxoo", DividerType.getDividerTypeString(DividerType.SHOELACE));
    }

    @Test
    public void unknownTypesFallBack() {
        assertEquals("line", DividerType.getDividerTypeString(42));
        assertEquals(DividerType.DEFAULT_DIVIDER, DividerType.getDividerTypeInt("wavy"));
    }
}
