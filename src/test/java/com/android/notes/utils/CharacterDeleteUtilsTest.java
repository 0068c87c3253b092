package com.android.notes.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Backspace takes a whole character as the user sees it, however many chars it is written with. */
@RunWith(RobolectricTestRunner.class)
public class CharacterDeleteUtilsTest {

    @Test
    public void anEmojiJoinedOfSeveralCodePointsIsDeletedWhole() {
        // woman, zero width joiner, laptop: five chars, one character.
        String text = "ab\uD83D\uDC69\u200D\uD83D\uDCBB";
        assertTrue(CharacterDeleteUtils.isSpecialCodePoint(Character.codePointBefore(text, text.length())));
        assertArrayEquals(new int[]{2, text.length()}, CharacterDeleteUtils.getDeleteRange(text, text.length()));
    }

    @Test
    public void aLetterWithACombiningMarkGoesWithItsMark() {
        String text = "xe\u0301";
        assertArrayEquals(new int[]{1, 3}, CharacterDeleteUtils.getDeleteRange(text, 3));
        assertArrayEquals(new int[]{0, 0}, CharacterDeleteUtils.getDeleteRange(text, 0));
    }
}
