package penengine;

import android.app.Activity;
import android.content.res.Configuration;

import com.vivo.penengine.manager.PenEngineManager;

/**
 * Readies the pen engine for a drawing screen: the engine is set up for the app and draws in the
 * screen's night mode.
 */
public class PenEngineHelper {

    public void init(Activity activity) {
        PenEngineManager.init(activity.getApplication());
        boolean night = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        PenEngineManager.setNightModeEnable(night);
    }
}
