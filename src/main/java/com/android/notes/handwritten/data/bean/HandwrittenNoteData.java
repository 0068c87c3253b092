package com.android.notes.handwritten.data.bean;

/**
 * The stored data of a handwritten note.
 */
public interface HandwrittenNoteData {
}
