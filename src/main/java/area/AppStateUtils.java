package area;

import com.android.notes.utils.DisplayUtils;

/**
 * App-wide state under the name the 2x2 shorthand widget calls: the same as
 * {@link appstate.AppStateUtils}, plus the account area.
 */
public class AppStateUtils extends appstate.AppStateUtils {

    /** The user account (and its cloud) is offered in the home market only, not in export builds. */
    public static boolean isAccountSupportArea() {
        return !DisplayUtils.isExportProject();
    }
}
