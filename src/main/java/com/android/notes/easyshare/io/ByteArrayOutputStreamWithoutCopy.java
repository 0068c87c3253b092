/*
 * Exposes a ByteArrayOutputStream's internal buffer and byte count, so callers can read the
 * written data without the copy that toByteArray makes.
 */
package com.android.notes.easyshare.io;

import java.io.ByteArrayOutputStream;

public class ByteArrayOutputStreamWithoutCopy extends ByteArrayOutputStream {

    public ByteArrayOutputStreamWithoutCopy(int size) {
        super(size);
    }

    public int getLength() {
        return count;
    }


    public byte[] getBuffer() {
        return buf;
    }
}
