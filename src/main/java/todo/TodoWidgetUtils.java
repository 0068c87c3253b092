package todo;

import android.content.ContentUris;
import android.content.Context;

import com.android.notes.db.VivoNotesContract;

import cloudsync.CloudSyncHelper;

/**
 * A to-do changed from a widget: the to-do screens are told and the change goes to the cloud.
 */
public final class TodoWidgetUtils {

    private TodoWidgetUtils() {
    }

    public static void syncTodo(Context context, long todoId) {
        context.getContentResolver().notifyChange(
                ContentUris.withAppendedId(VivoNotesContract.ToDo.CONTENT_URI, todoId), null);
        CloudSyncHelper.sync(context);
    }
}
