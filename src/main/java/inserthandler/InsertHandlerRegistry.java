package inserthandler;

import android.util.SparseArray;

import com.android.notes.sdk.insert.phonemeeting.PhoneMeetingInsertHandler;

/**
 * The insert handler of each app id NotesInsertService accepts; other ids are refused
 * ("illegal app id").
 */
public class InsertHandlerRegistry {
    public static final int APP_ID_PHONE_MEETING = 1;

    private static final SparseArray<InsertHandler> HANDLERS = new SparseArray<>();

    static {
        HANDLERS.put(APP_ID_PHONE_MEETING, new PhoneMeetingInsertHandler());
    }

    public static InsertHandler getHandler(int appId) {
        return HANDLERS.get(appId);
    }
}
