package alarm;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.android.notes.appwidgets.alarm.AlarmInfo;

import java.util.function.BiConsumer;

/**
 * The result of the alarm screen: a confirmed result carries the picked alarm as the
 * "alarmInfo" extra, which goes to the handler with the result.
 */
public final class AlarmResultCallbacks {
    private AlarmResultCallbacks() {
    }

    public static ActivityResultCallback<ActivityResult> wrap(BiConsumer<ActivityResult, AlarmInfo> handler) {
        return result -> {
            Intent data = result.getData();
            if (result.getResultCode() != Activity.RESULT_OK || data == null) {
                return;
            }
            AlarmInfo alarmInfo = data.getParcelableExtra("alarmInfo");
            if (alarmInfo != null) {
                handler.accept(result, alarmInfo);
            }
        };
    }
}
