package com.vivo.ai.gptlinksdk;

import android.os.Bundle;

/**
 * Handles, in this process, the functions it claims instead of sending them to a remote.
 */
public interface LocalHandler {
    boolean willHandle(String funcId);

    IGptLinkRequest onLocalCall(String funcId, String name, Bundle params, IGptLinkCallback callback);
}
