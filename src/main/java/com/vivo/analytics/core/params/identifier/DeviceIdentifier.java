/*
 * Contract for identifier sources: init with a context, check support, then read identifiers.
 */
package com.vivo.analytics.core.params.identifier;

import android.content.Context;

interface DeviceIdentifier {
    String getAAID();

    String getGUID();

    String getOAID();

    String getUDID();

    String getVAID();

    boolean init(Context context);

    boolean isSupported();
}
