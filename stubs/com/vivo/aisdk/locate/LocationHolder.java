package com.vivo.aisdk.locate;

/**
 * Stand-in for the AI SDK's holder of the device's last located city. The SDK's location service
 * is not here, so no city is known (null).
 */
public final class LocationHolder {
    private static final LocationHolder INSTANCE = new LocationHolder();
    private String city;

    public static LocationHolder getInstance() {
        return INSTANCE;
    }

    public String getCity() {
        return city;
    }
}
