/*
 * Checks list markers for numbered lists. Labels are built per style from a zero-based item index.
 * An indent offset moves a style through the number, letter and roman cycle. Each web name of a
 * style is registered in a lookup map.
 */
package com.android.notes.richedit.listmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;

import liststyle.ListStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A4 numbered lists: item labels per style, the style of a deeper indent, web names. */
@RunWith(RobolectricTestRunner.class)
public class NotesListStyleTest {

    @Test
    public void itemLabelsCountInTheirStyle() {
        // getLabel takes a zero-based index, so index 0 is shown as "1" and index 9 as "10".
        assertEquals("1", NotesListStyle.NUMBER.getMarker().getLabel(0));
        assertEquals("10", NotesListStyle.NUMBER.getMarker().getLabel(9));
        assertEquals("a", NotesListStyle.LETTER.getMarker().getLabel(0));
        assertEquals("z", NotesListStyle.LETTER.getMarker().getLabel(25));
        // Letters run out at index 25 ("z"), so index 26 goes on to two letters, "aa".
        assertEquals("aa", NotesListStyle.LETTER.getMarker().getLabel(26));
        assertEquals("iv", NotesListStyle.ROMAN.getMarker().getLabel(3));
        assertEquals("xiv", NotesListStyle.ROMAN.getMarker().getLabel(13));
        // getRepresentation adds ". " after the label, so index 1 of LETTER gives "b. "; NONE
        // gives an empty string.
        assertEquals("b. ", NotesListStyle.LETTER.getRepresentation(1, null));
        assertEquals("", NotesListStyle.NONE.getRepresentation(1, null));
    }

    @Test
    public void indentStepsCycleThroughNumberLetterRoman() {
        // The cycle wraps in both directions: LETTER moved by -2 lands on ROMAN, and BULLET moved
        // by 3 is expected to land on NUMBER.
        assertSame(NotesListStyle.LETTER, NotesListStyle.getStyleRelativeTo(NotesListStyle.NUMBER, 1));
        assertSame(NotesListStyle.ROMAN, NotesListStyle.getStyleRelativeTo(NotesListStyle.LETTER, -2));
        assertSame(NotesListStyle.NUMBER, NotesListStyle.getStyleRelativeTo(NotesListStyle.BULLET, 3));
        assertSame(NotesListStyle.ROMAN, NotesListStyle.getStyleForIndentLevel(5));
    }

    @Test
    public void everyWebNameOfAStyleIsRegistered() {
        HashMap<String, ListStyle> web = new HashMap<>();
        // register puts the style into the map under every web name it has, so both CSS names
        // resolve to LETTER, while toWeb gives back "lower-alpha".
        NotesListStyle.LETTER.register(web);
        assertSame(NotesListStyle.LETTER, web.get("lower-alpha"));
        assertSame(NotesListStyle.LETTER, web.get("lower-latin"));
        assertEquals("lower-alpha", NotesListStyle.LETTER.toWeb());
    }
}
