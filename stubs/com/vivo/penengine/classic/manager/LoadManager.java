package com.vivo.penengine.classic.manager;

import android.content.Context;

/**
 * Stand-in for the classic pen engine's loader. The classic engine is a separate engine package
 * that the phone loads at run time; no phone this app runs on carries it, so loading it fails and
 * the classic wrappers (com.vivo.penengine.classic.impl) take their "engine is not available" path.
 */
public final class LoadManager {
    private LoadManager() {
    }

    public static boolean initLoad(Context context) {
        return false;
    }
}
