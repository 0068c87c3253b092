package jm;

/**
 * App-wide state under the name the cloud and AI search screens call: the same as
 * {@link appstate.AppStateUtils}. In limited mode (the user agreed only to the basic, offline
 * service) nothing is fetched from the cloud and notes are kept out of the online AI search.
 */
public class AppStateUtils extends appstate.AppStateUtils {

    public static boolean isLimitedMode() {
        return isBasicMode();
    }

    public static boolean shouldHideNotes() {
        return isBasicMode();
    }
}
