package com.android.notes.common;

/**
 * Operations on the open note. The editor keeps a slot for one; none of its members is called yet.
 */
public class NoteOperator {
}
