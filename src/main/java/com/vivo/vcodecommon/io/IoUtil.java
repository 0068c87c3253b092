package com.vivo.vcodecommon.io;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers of the telemetry SDK. */
public final class IoUtil {
    private IoUtil() {
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the stream is done with either way
        }
    }
}
