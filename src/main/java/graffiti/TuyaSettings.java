package graffiti;

/**
 * Stylus state for the doodle tools: whether a stylus is connected and whether only the pen may
 * draw.
 */
public final class TuyaSettings {
    private static final TuyaSettings INSTANCE = new TuyaSettings();

    private volatile boolean stylusConnected;
    private volatile boolean onlyPenGraffitiEnabled;

    private TuyaSettings() {
    }

    public static TuyaSettings getInstance() {
        return INSTANCE;
    }

    public void setStylusConnected(boolean connected) {
        stylusConnected = connected;
    }

    public boolean isStylusConnected() {
        return stylusConnected;
    }

    public void setOnlyPenGraffitiEnabled(boolean enabled) {
        onlyPenGraffitiEnabled = enabled;
    }

    public boolean isOnlyPenGraffitiEnabled() {
        return onlyPenGraffitiEnabled;
    }
}
