package cloudspace;

import android.app.Activity;
import android.content.Context;

import com.android.notes.utils.DisplayUtils;

/**
 * The cloud space row and tips card of the "my" page: whether cloud space is offered here, and
 * the cloud space page they open (from_type 4 from the row, 5 from the tips card).
 */
public class CloudSpaceHelper {

    public static boolean isCloudSpaceSupported(Context context) {
        return context != null && !DisplayUtils.isExportProject();
    }

    public static void openCloudSpace(Activity activity) {
        CloudSpaceLauncher.getInstance().open(activity, 4);
    }

    public static void openCloudSpaceFromTips(Activity activity) {
        CloudSpaceLauncher.getInstance().open(activity, 5);
    }
}
