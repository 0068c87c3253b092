package com.vivo.ipdf.cores.engine;

import android.os.ParcelFileDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * An open PDF document of {@link PdfiumCore}: its native pointer, the native pointers of the
 * pages loaded so far (by index) and the descriptor it was opened from.
 */
public class BarAnchorHelper {
    long nativeDocPtr;
    final Map<Integer, Long> nativePagesPtr = new HashMap<>();
    ParcelFileDescriptor parcelFileDescriptor;

    public boolean hasPage(int index) {
        return nativePagesPtr.containsKey(index);
    }

    public long getPagePtr(int index) {
        Long ptr = nativePagesPtr.get(index);
        return ptr != null ? ptr : 0L;
    }
}
