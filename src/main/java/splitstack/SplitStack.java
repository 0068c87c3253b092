package splitstack;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vivo.rxui.view.splitview.impl.SplitView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments of a split view: one in the main pane, a stack in the sub pane, and which level
 * has the focus (1 the main pane, 2 the sub pane). Putting a fragment in the sub pane gives it the
 * focus; leaving the sub pane (focus 1) on a narrow window shows the main pane again.
 */
public class SplitStack {

    private final SplitView splitView;
    private final int mainContainerId;
    private final int subContainerId;
    private final List<Fragment> subFragments = new ArrayList<>();
    private Fragment mainFragment;
    private int focusLevel = 1;

    public SplitStack(SplitView splitView, int mainContainerId, int subContainerId) {
        this.splitView = splitView;
        this.mainContainerId = mainContainerId;
        this.subContainerId = subContainerId;
    }

    public void setMainFragment(Fragment fragment, String tag) {
        mainFragment = fragment;
        getFragmentManager().beginTransaction().replace(mainContainerId, fragment, tag).commitNowAllowingStateLoss();
    }

    /** Puts the fragment on top of the sub pane's stack, with the focus. */
    public void pushSubFragment(Fragment fragment) {
        addSubFragment(fragment, fragment.getClass().getSimpleName() + fragment.hashCode(), false, 2, true);
    }

    /**
     * Shows the fragment in the sub pane under the tag; clearStack drops the fragments shown there
     * before; with requestFocus the sub pane takes the focus (the given level).
     */
    public void addSubFragment(Fragment fragment, String tag, boolean clearStack, int level, boolean requestFocus) {
        if (clearStack) {
            subFragments.clear();
        }
        subFragments.remove(fragment);
        subFragments.add(fragment);
        getFragmentManager().beginTransaction()
                .replace(subContainerId, fragment, TextUtils.isEmpty(tag) ? null : tag)
                .commitNowAllowingStateLoss();
        if (requestFocus) {
            setFocusLevel(Math.max(2, level));
        }
    }

    public Fragment getTopMainFragment() {
        return mainFragment;
    }

    public Fragment getTopSubFragment() {
        return subFragments.isEmpty() ? null : subFragments.get(subFragments.size() - 1);
    }

    public int getFocusLevel() {
        return focusLevel;
    }

    public void setFocusLevel(int level) {
        if (focusLevel != level) {
            focusLevel = level;
            splitView.requestLayout();
        }
    }

    private FragmentManager getFragmentManager() {
        Context context = splitView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ((FragmentActivity) context).getSupportFragmentManager();
    }
}
