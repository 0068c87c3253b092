package android.os;

/**
 * Stand-in for the vendor's build-information extension of the framework. It reads the same
 * system properties the app reads elsewhere; on an ordinary phone they are unset, so the ROM
 * version is 0, the OS name and version are empty and the build is not an overseas one.
 */
public class FtBuild {

    public static float getRomVersion() {
        String version = SystemProperties.get("ro.vivo.rom.version", "");
        int start = version.indexOf('_');
        try {
            return version.isEmpty() ? 0f : Float.parseFloat(version.substring(start + 1));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static String getOsName() {
        return SystemProperties.get("ro.vivo.os.name", "");
    }

    public static String getOsVersion() {
        return SystemProperties.get("ro.vivo.os.version", "");
    }

    public static String getProductName() {
        return SystemProperties.get("ro.vivo.product.model", Build.MODEL);
    }

    public static boolean isOverSeas() {
        return "yes".equals(SystemProperties.get("ro.vivo.product.overseas", ""));
    }
}
