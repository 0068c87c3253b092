package viewmodel;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Hands out a page's view models: activity-scoped ones live as long as the activity, app-scoped
 * ones are shared by every page of the process.
 */
public class ViewModelProviderHelper {
    private static final ViewModelStore APP_STORE = new ViewModelStore();
    private static final ViewModelStoreOwner APP_OWNER = () -> APP_STORE;

    public <T extends ViewModel> T getActivityScoped(ComponentActivity activity, Class<T> vmClass) {
        return new ViewModelProvider(activity).get(vmClass);
    }

    public <T extends ViewModel> T getAppScoped(Class<T> vmClass) {
        return new ViewModelProvider(APP_OWNER).get(vmClass);
    }
}
