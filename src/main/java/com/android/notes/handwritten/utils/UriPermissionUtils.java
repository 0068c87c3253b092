package com.android.notes.handwritten.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Lets the apps a share may go to read a file of the app's provider.
 */
public final class UriPermissionUtils {

    private UriPermissionUtils() {
    }

    /** Grants read access to the uri to every app that can take the intent (a chooser's target). */
    public static void grantUriPermission(Activity activity, Intent intent, Uri uri) {
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(
                target != null ? target : intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo app : apps) {
            activity.grantUriPermission(app.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
