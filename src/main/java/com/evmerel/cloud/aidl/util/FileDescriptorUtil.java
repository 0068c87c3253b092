/*
 * Wraps a received ParcelFileDescriptor in an InputStream that closes the descriptor when the
 * stream is closed.
 */
package com.evmerel.cloud.aidl.util;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class FileDescriptorUtil {
    public FileDescriptorUtil() {
    }

    public static InputStream toInputStream(ParcelFileDescriptor fileDescriptor) {
        return new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
    }
}
