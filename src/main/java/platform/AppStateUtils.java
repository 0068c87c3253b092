package platform;

/**
 * The app state (appstate.AppStateUtils) with the title bar's question: whether edit mode shows
 * the vendor's select-all check box instead of text buttons. That check box is a vendor ROM
 * feature an ordinary phone does not have.
 */
public class AppStateUtils extends appstate.AppStateUtils {

    public static boolean isEditCheckBoxMode() {
        return false;
    }
}
