package com.android.notes.utils;

/**
 * Receiver registration under this name; see {@link ReceiverRegistrar}.
 */
public class ReceiverUtils extends ReceiverRegistrar {
}
