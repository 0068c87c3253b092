/*
 * Finds the app's own receivers of the widget update action, and sends that action only to those
 * with placed widgets, each with exactly its widget ids.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Asks every app widget provider of the app to redraw (after start and account changes).
 */
public final class WidgetUpdater {
    private WidgetUpdater() {
    }

    public static void update(Context context) {
        if (context == null) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        // setPackage limits the lookup to this app's receivers.
        Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        List<android.content.pm.ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(query, PackageManager.GET_META_DATA);
        for (android.content.pm.ResolveInfo info : receivers) {
            ActivityInfo receiver = info.activityInfo;
            ComponentName provider = new ComponentName(receiver.packageName, receiver.name);
            int[] ids = manager.getAppWidgetIds(provider);
            // Providers with no placed widgets get no broadcast.
            if (ids == null || ids.length == 0) {
                continue;
            }
            // An explicit component, so only this provider receives the ids meant for it.
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    public static void onAccountChanged(Context context) {
        update(context);
    }
}
