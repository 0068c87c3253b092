/*
 * Process-wide buffer of the last 100 debug lines. Each add stores "type:text" and drops the
 * oldest entry once the list passes MAX, and each read returns a copy.
 */
package com.vivo.vsync.sdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Keeps the latest debug messages of the link (type and text) for a debug view. */
public final class ChannelDebugControl {
    private static final int MAX = 100;
    private static final ChannelDebugControl INSTANCE = new ChannelDebugControl();
    private final LinkedList<String> mMessages = new LinkedList<>();

    private ChannelDebugControl() {
    }

    public static ChannelDebugControl getInstance() {
        return INSTANCE;
    }

    public void addDebugMsg(int type, String msg) {
        synchronized (mMessages) {
            mMessages.addLast(type + ":" + msg);
            if (mMessages.size() > MAX) {
                mMessages.removeFirst();
            }
        }
    }

    public List<String> getDebugMsgs() {
        synchronized (mMessages) {
            // This copy is taken under the same lock that addDebugMsg uses, so callers can iterate
            // it while new messages keep arriving.
            return new ArrayList<>(mMessages);
        }
    }
}
