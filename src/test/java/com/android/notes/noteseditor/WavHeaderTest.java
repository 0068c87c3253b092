/*
 * Checks the 44-byte header made for 320044 bytes in all against the standard WAV layout. The RIFF
 * size is total minus 8 (320036), the data size is total minus 44 (320000), and the byte rate is
 * 16000 × 1 channel × 2 bytes = 32000.
 */
package com.android.notes.noteseditor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** K1: the header written in front of a recording's 16 kHz mono 16-bit PCM data. */
public class WavHeaderTest {

    /**
     * Reads an unsigned little-endian 32-bit value; masking each byte with 0xffL stops negative
     * bytes from sign-extending.
     */
    private static long le32(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    @Test
    public void headerDescribesTheDataThatFollowsIt() {
        byte[] h = new WavHeader(320044L).getHeader();
        assertEquals(44, h.length);
        assertEquals("RIFF", new String(h, 0, 4));
        assertEquals(320036L, le32(h, 4));
        assertEquals("WAVEfmt ", new String(h, 8, 8));
        assertEquals(1, h[22]);
        assertEquals(16000L, le32(h, 24));
        assertEquals(32000L, le32(h, 28));
        assertEquals(2, h[32]);
        assertEquals(16, h[34]);
        assertEquals("data", new String(h, 36, 4));
        assertEquals(320000L, le32(h, 40));
    }
}
