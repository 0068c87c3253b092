/*
 * Compresses a byte array in memory into gzip format and returns the compressed bytes.
 */
package com.evmerel.cloud.bill.serve.helper;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor {
    public static byte[] gzip(byte[] unzipByte) throws Exception {
        GZIPOutputStream gos = null;
        ByteArrayOutputStream bos = null;

        try {
            bos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(bos);
            // A null input throws here, while an empty array still gives a complete gzip stream.
            gos.write(unzipByte, 0, unzipByte.length);
            gos.flush();
            // Closing writes the gzip trailer, so it has to come before toByteArray or the output
            // would be cut short.
            gos.close();

            return bos.toByteArray();
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (Exception ignored) {

                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ignored) {

                }
            }

        }
    }
}
