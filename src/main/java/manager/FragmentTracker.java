package manager;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * The editor fragment in front, held weakly so a closed editor is not kept.
 */
public final class FragmentTracker {
    private static final FragmentTracker INSTANCE = new FragmentTracker();
    private WeakReference<Fragment> current = new WeakReference<>(null);

    private FragmentTracker() {
    }

    public static FragmentTracker getInstance() {
        return INSTANCE;
    }

    public void track(Fragment fragment) {
        current = new WeakReference<>(fragment);
    }

    public Fragment getCurrent() {
        return current.get();
    }
}
