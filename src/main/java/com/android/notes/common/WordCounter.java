package com.android.notes.common;

/**
 * Counts the words of a note's text (the editor's word count).
 */
public interface WordCounter {
    int count(CharSequence text);
}
