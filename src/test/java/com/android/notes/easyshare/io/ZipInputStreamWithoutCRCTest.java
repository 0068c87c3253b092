/*
 * Builds a one-entry zip, cuts it off inside the entry's data and checks that
 * ZipInputStreamWithoutCRC reports the short entry by throwing IOException rather than ending the
 * read normally.
 */
package com.android.notes.easyshare.io;

import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipInputStreamWithoutCRCTest {

    @Test
    public void anEntryCutShortIsAFailureNotData() throws IOException {
        byte[] content = "0123456789".getBytes("UTF-8");
        ZipEntry entry = new ZipEntry("note.txt");
        // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
        // rejects it.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        CRC32 crc = new CRC32();
        crc.update(content);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(entry);
            out.write(content);
        }
        // the stream ends four bytes into the entry's data
        int dataStart = zip.toString("ISO-8859-1").indexOf("0123456789");
        // Keeps the headers and only 0123 of the ten declared bytes.
        byte[] cut = Arrays.copyOf(zip.toByteArray(), dataStart + 4);

        ZipInputStreamWithoutCRC in = new ZipInputStreamWithoutCRC(new ByteArrayInputStream(cut));
        in.getNextEntry();
        byte[] buffer = new byte[8];
        // Reaching -1 without an exception would let the six missing bytes pass as a complete
        // entry.
        assertThrows(IOException.class, () -> {
            while (in.read(buffer) != -1) {
            }
        });
    }
}
