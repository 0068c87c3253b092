package upgrade;

/**
 * Whether the settings screens ask the app store for a new version when they open.
 */
public class UpgradeConfig {
    public static final boolean ENABLED = true;
}
