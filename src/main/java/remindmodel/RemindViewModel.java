package remindmodel;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the reminder screen: the values the caller passed in ("alarm_time", "alarm_mode",
 * "repeat_mode", "come_form", "alarm_info"), updated by its fragments, and returned as the
 * screen's result.
 */
public class RemindViewModel extends ViewModel {
    private final Bundle result = new Bundle();
    private final MutableLiveData<Bundle> data = new MutableLiveData<>();

    /** Merges the values into the result and tells the observers. */
    public void setData(Bundle bundle) {
        if (bundle != null) {
            result.putAll(bundle);
        }
        data.setValue(result);
    }

    public Bundle getResult() {
        return result;
    }

    public LiveData<Bundle> getData() {
        return data;
    }
}
