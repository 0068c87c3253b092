package draft;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.android.notes.todo.entity.TodoCreateBean;
import com.android.notes.utils.LogUtils2;

import java.util.List;

/**
 * Keeps the rows of the to-do create screen while it is stopped, so that an unfinished entry
 * survives the process; cleared once the entry is saved or cancelled.
 */
public class TodoDraftStore {
    private static final String TAG = "TodoDraftStore";
    private static final String PREFS = "todo_create_draft";
    private static final String KEY_DRAFT = "draft";

    private static SharedPreferences sPrefs;

    public static void init(Context context, String from) {
        LogUtils2.debug(TAG, "init from " + from);
        sPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(List<TodoCreateBean> list) {
        if (sPrefs == null) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeTypedList(list);
            sPrefs.edit().putString(KEY_DRAFT, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
        } finally {
            parcel.recycle();
        }
    }

    public static void clear(String from) {
        LogUtils2.debug(TAG, "clear from " + from);
        if (sPrefs != null) {
            sPrefs.edit().remove(KEY_DRAFT).apply();
        }
    }
}
