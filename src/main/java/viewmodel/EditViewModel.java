package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The editor page's state that its panels watch: a touch anywhere on the page (panels close on it).
 */
public class EditViewModel extends ViewModel {
    private final MutableLiveData<Boolean> touchEvent = new MutableLiveData<>();

    public MutableLiveData<Boolean> getTouchEvent() {
        return touchEvent;
    }
}
