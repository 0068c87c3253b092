package utils;

import com.android.notes.utils.DeviceUtils3;

/**
 * The device checks under the name the writing panel imports: those of {@link DeviceUtils3}, plus
 * the medium (foldable inner) screen and the newer UI style.
 */
public class DeviceUtil2 extends DeviceUtils3 {

    public static boolean isMediumScreen() {
        return isFoldDevice();
    }

    public static boolean isNewUiStyle() {
        return isNewStyle();
    }
}
