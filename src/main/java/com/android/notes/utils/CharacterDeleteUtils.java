package com.android.notes.utils;

import android.icu.text.BreakIterator;

/**
 * Backspace over a character that is written with several code points or chars (an emoji with
 * its modifiers and joiners, a flag, a keycap, a letter with combining marks, a syllable of
 * Indic scripts): the whole character is deleted, as the user sees it, instead of its last char.
 */
public class CharacterDeleteUtils {

    /** The platform's grapheme boundaries are available on every supported version. */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isEnabled() {
        return true;
    }

    /** A code point that may end a character of several code points. */
    public static boolean isSpecialCodePoint(int codePoint) {
        if (Character.isSupplementaryCodePoint(codePoint)) {
            return true;
        }
        if (codePoint == 0x200D || codePoint == 0x20E3 || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)) {
            return true;
        }
        switch (Character.getType(codePoint)) {
            case Character.NON_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.COMBINING_SPACING_MARK:
            case Character.FORMAT:
                return true;
            default:
                break;
        }
        // Symbols that take emoji modifiers, and the scripts whose syllables join several letters.
        return (codePoint >= 0x2600 && codePoint <= 0x27BF) || (codePoint >= 0x0900 && codePoint <= 0x0DFF)
                || (codePoint >= 0x0E00 && codePoint <= 0x0EFF) || (codePoint >= 0x1000 && codePoint <= 0x109F);
    }

    public static boolean isComplexCharacter(int codePoint) {
        return isSpecialCodePoint(codePoint);
    }

    /**
     * The range {start, end} of the character that ends at offset; start equals end when there is
     * nothing before the offset.
     */
    public static int[] getDeleteRange(CharSequence text, int offset) {
        if (text == null || offset <= 0) {
            return new int[]{0, 0};
        }
        int end = Math.min(offset, text.length());
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text.toString());
        int start = iterator.preceding(end);
        if (start == BreakIterator.DONE || start < 0) {
            start = Math.max(0, end - Character.charCount(Character.codePointBefore(text, end)));
        }
        return new int[]{start, end};
    }
}
