/*
 * Plain mutable record of one note's text, font styling, lock flag, timestamps, sort order and
 * tag; the full constructor sets every field, while the package-private no-arg one leaves all but
 * locked at Java defaults.
 */
package com.android.notes.appwidget.paragraph;

public class NoteItem {
    public int id;
    public String text;
    public boolean bold;
    public boolean italic;
    public String fontFamily;
    public long createdAt;
    public boolean locked = false;
    public long updatedAt;
    public int sortOrder;
    public String tag;

    NoteItem() {
    }

    public NoteItem(int id, String text, boolean bold, boolean italic, String fontFamily, long createdAt, boolean locked, long updatedAt, int sortOrder, String tag) {
        this.id = id;
        this.text = text;
        this.bold = bold;
        this.italic = italic;
        this.fontFamily = fontFamily;
        this.createdAt = createdAt;
        this.locked = locked;
        this.updatedAt = updatedAt;
        this.sortOrder = sortOrder;
        this.tag = tag;
    }
}
