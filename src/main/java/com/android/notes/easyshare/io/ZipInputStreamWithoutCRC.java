/*
 * Wraps ZipInputStream so that an entry whose CRC does not match can still be read to its end.
 * getNextEntry records each entry's declared size, and if a ZipException is thrown it retries
 * once. read subtracts each returned count from that size. When the superclass reports an invalid
 * entry CRC, read returns the count still remaining, or -1 at the end, instead of failing.
 */
package com.android.notes.easyshare.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZipInputStreamWithoutCRC extends ZipInputStream {
    private long lenRemaining = 0;
    private int lenReaded = 0;

    public ZipInputStreamWithoutCRC(InputStream in) {
        super(in);
    }

    /* (non-Javadoc)
     * @see java.util.zip.ZipInputStream#getNextEntry()
     */
    @Override
    public ZipEntry getNextEntry() throws IOException {
        ZipEntry zeReslt = null;
        try {
            zeReslt = super.getNextEntry();
            if (zeReslt != null) {
                // getSize gives the declared uncompressed size, or -1 when the header does not
                // give one.
                lenRemaining = zeReslt.getSize();
            }
        } catch (ZipException e) {
            e.printStackTrace();
            if (zeReslt == null) {
                try {
                    // Single retry: if this second attempt throws anything at all, the original
                    // ZipException is rethrown instead.
                    zeReslt = super.getNextEntry();
                    if (zeReslt != null) {
                        lenRemaining = zeReslt.getSize();
                    }
                } catch (Throwable t) {
                    throw e;
                }
            }

        } catch (Exception e) {
            // Other non-IO exceptions are swallowed and null is returned, which ends loops that
            // stop on a null entry.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        }
        return zeReslt;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int lenReturn = 0;
        try {
            lenReaded = super.read(buffer, offset, length);
            lenRemaining -= lenReaded;
            lenReturn = lenReaded;
        } catch (ZipException e) {
            // only a crc mismatch is let through: it is thrown after the entry's last read has filled
            // the buffer, so those bytes count (once nothing remains, the end); any other fault stands
            if (e.getMessage() == null || !e.getMessage().startsWith("invalid entry CRC")) {
                throw e;
            }
            // Example: for a declared size of 100 with 96 bytes counted so far, a CRC error on
            // this call returns 4, and the next CRC error returns -1.
            lenReturn = lenRemaining > 0 ? (int) lenRemaining : -1;
            lenRemaining = 0;
        }

        return lenReturn;
    }

    @Override
    public void close() throws IOException {
        // Any exception from closing is ignored.
        try {
            super.close();
        } catch (Exception e) {

        }

    }
}
