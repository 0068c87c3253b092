/*
 * Reports low storage when free space on external storage is at most 20 MB. It can also launch a
 * warning screen addressed by the LOW_MEMORY_WARNING action in another package, passing this app's
 * package name and the two title strings.
 */
package com.vivo.camerascan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.android.notes.utils.ApplicationHolder;
import com.android.notes.utils.NoteLog;

public class SpaceCheckUtils {
    //影像扫描
    public static boolean isLowStorage() {
        long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
        // 20 * 1024 * 1024 = 20971520 bytes, and exactly that amount still counts as low.
        long sLowStorageSpace = 20 * 1024 * 1024;
        return freeSpace <= sLowStorageSpace;
    }

    public static void showLackOfSpaceDialog(Activity activity, String title, String title_all) {
        Intent intent = new Intent("com.iqoo.secure.LOW_MEMORY_WARNING");
        intent.setPackage("com.iqoo.secure");
        intent.putExtra("pkg_name", ApplicationHolder.getAppContext(null).getPackageName());
        intent.putExtra("extra_loc", 1);
        intent.putExtra("tips_title", title);
        intent.putExtra("tips_title_all", title_all);
        try {
            // With an activity, the screen starts for result with request code 1000. Without one,
            // it starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK, and also
            // clears the task. Any launch failure is only logged.
            if (activity != null) {
                activity.startActivityForResult(intent, 1000);
            } else {
                Context context = ApplicationHolder.getAppContext(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            NoteLog.error("SpaceCheckUtils", "showDialogLackOfSpace: ex");
        }
    }
}
