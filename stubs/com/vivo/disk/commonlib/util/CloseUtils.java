package com.vivo.disk.commonlib.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the cloud-disk SDK's close helper: closes a stream, passing on its failure; null is
 * ignored.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }
}
