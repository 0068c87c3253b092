/*
 * Checks that the TableTextChange copy constructor deep-copies beforeTable. After the source array
 * is edited, the copy still holds the old cell while the original change, which shares that array,
 * shows the edit. The afterTable that was never set stays null in the copy.
 */
package com.android.notes.command.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A5 table undo: a recorded change keeps its own copy of the tables it restores. */
public class TableTextChangeTest {

    @Test
    public void copiedChangeKeepsItsTablesWhenTheSourceIsEdited() {
        String[][] before = {{"a", "b"}, {"c", "d"}};
        TableTextChange change = new TableTextChange();
        change.setBeforeTable(before);
        change.setRowNo(1);
        change.setColumnNo(0);
        change.setBeforeText("c");

        TableTextChange copy = new TableTextChange(change);
        before[1][0] = "edited";

        assertEquals("c", copy.beforeTable[1][0]);
        assertEquals("edited", change.beforeTable[1][0]);
        assertNull(copy.afterTable);
        assertEquals(1, copy.rowNo);
        assertEquals("c", copy.beforeText);
    }
}
