package com.android.notes.common;

/**
 * The word counter a view holds for its drag helper: it counts through the editor's counter once
 * one is set, and before that counts every character that is not white space.
 */
public class WordCounterImpl implements WordCounter {
    private WordCounter wordCounter;

    public void setWordCounter(WordCounter wordCounter) {
        this.wordCounter = wordCounter;
    }

    @Override
    public int count(CharSequence text) {
        if (text == null) {
            return 0;
        }
        if (wordCounter != null) {
            return wordCounter.count(text);
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                count++;
            }
        }
        return count;
    }
}
