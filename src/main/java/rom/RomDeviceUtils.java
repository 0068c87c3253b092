package rom;

import android.content.Context;
import android.os.FtBuild;

/**
 * The kind of system the sheet runs on: the vendor's own ROM reports its version; any other
 * ("custom") system does not, and its sheets take the level-one corner radius.
 */
public final class RomDeviceUtils {

    private RomDeviceUtils() {
    }

    public static boolean isCustomRom() {
        return FtBuild.getRomVersion() <= 0f;
    }

    /** A custom system follows the fillet style only when it has the vendor's theme (ROM 15 or later). */
    public static boolean followsFilletStyle(Context context) {
        return FtBuild.getRomVersion() >= 15f;
    }

    public static boolean usesLevelOneRadius(Context context) {
        return !followsFilletStyle(context);
    }
}
