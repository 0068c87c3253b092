package settings;

/**
 * The doodle settings of the running app: the name of the drawing file the canvas has open.
 */
public class SettingsManager {
    private static final SettingsManager INSTANCE = new SettingsManager();
    private volatile String currentName;

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }
}
