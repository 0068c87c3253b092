package reminder;

import android.content.Context;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import alarm.AlarmTimeFormatter;

/**
 * The reminder service of the app, started once the user agreed to the protocol and allowed
 * network access (again after the user unlocks a file-encrypted device): the notes' future alarms
 * are scheduled again and the missed ones posted. Starting it twice does nothing.
 */
public class ReminderManager {
    private static final String TAG = "ReminderManager";

    private static volatile ReminderManager sInstance;

    private Context mContext;
    private boolean mInitialized;

    private ReminderManager() {
    }

    public static ReminderManager getInstance() {
        if (sInstance == null) {
            synchronized (ReminderManager.class) {
                if (sInstance == null) {
                    sInstance = new ReminderManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mInitialized || context == null) {
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mInitialized = true;
        LogUtils2.d(TAG, "init");
        ThreadUtils.runAsync(AlarmTimeFormatter::initBootTask);
    }

    public void initialize(Context context) {
        init(context);
    }
}
