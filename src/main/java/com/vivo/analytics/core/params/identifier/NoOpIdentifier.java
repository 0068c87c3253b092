/*
 * Fallback source used when no identifier library is available. init and isSupported report false,
 * and every identifier reads as an empty string.
 */
package com.vivo.analytics.core.params.identifier;

import android.content.Context;

class NoOpIdentifier implements DeviceIdentifier {
    @Override
    public boolean init(Context context) {
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getVAID() {
        return "";
    }

    @Override
    public String getAAID() {
        return "";
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public String getGUID() {
        return "";
    }
}
