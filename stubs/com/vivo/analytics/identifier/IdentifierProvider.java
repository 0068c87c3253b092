package com.vivo.analytics.identifier;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's device-identifier source: set up once, then asked whether the
 * device supports the identifiers and for each of them.
 */
public interface IdentifierProvider {
    void init(Context context);

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    boolean isSupported();
}
