package cloudspace;

import android.app.Activity;
import android.content.Intent;

import com.android.notes.cloudmanager.CloudSpaceSizeActivity;

/**
 * Opens the cloud space page. fromType tells the page which screen opened it (2 the phone's
 * history screen, 6 the tablet's).
 */
public class CloudSpaceLauncher {
    private static final CloudSpaceLauncher INSTANCE = new CloudSpaceLauncher();

    public static CloudSpaceLauncher getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity, int fromType) {
        Intent intent = new Intent(activity, CloudSpaceSizeActivity.class);
        intent.putExtra("from_type", fromType);
        activity.startActivity(intent);
    }
}
