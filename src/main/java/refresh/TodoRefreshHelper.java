package refresh;

import android.content.Context;

import com.android.notes.NotesApplication;

import todo.TodoWidgetController;

/**
 * The to-do tab asks for a refresh when its list changes in a way the to-do widgets show (the
 * reason: 256 the add sheet opens, 32 a to-do comes to an empty list, 16 one comes above the
 * first row): the widgets are drawn again from the stored to-dos.
 */
public class TodoRefreshHelper {

    public static void requestRefresh(Context context, int reason, Object extra) {
        TodoWidgetController.getInstance().refresh(context != null ? context : NotesApplication.getInstance());
    }
}
