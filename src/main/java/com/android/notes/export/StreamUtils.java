/*
 * Copies bytes between streams through a 4096-byte buffer, and uses that copy to gather a whole
 * input stream into a byte array.
 */
package com.android.notes.export;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Reads to end of stream into memory. The input stream is not closed here, so the caller still
     * owns it.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toByteArray();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Returns the total number of bytes copied. Neither stream is flushed or closed.
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        long size = 0;
        byte[] buffer = new byte[4096];
        int read;
        while (-1 != (read = in.read(buffer))) {
            out.write(buffer, 0, read);
            size += read;
        }

        return size;
    }

}
