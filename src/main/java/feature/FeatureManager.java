package feature;

import com.android.notes.utils.AppContextHolder;

import cloud.CloudSyncHelper;

/**
 * The parts of the app that may start only once the user agreed to the privacy terms: the cloud
 * sync set-up.
 */
public final class FeatureManager {
    private static final FeatureManager INSTANCE = new FeatureManager();

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        CloudSyncHelper.init(AppContextHolder.getContext());
    }
}
