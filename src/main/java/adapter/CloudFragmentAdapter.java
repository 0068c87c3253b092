/*
 * Serves a fixed list of fragments to a view pager, with the list's size as the page count. A
 * cloud item fragment's tab title comes from the string resource it gives; any other fragment gets
 * an empty title.
 */
package adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.notes.cloudmanager.fragment.CloudItemsFragment;

import java.util.List;

/** The pages of a cloud screen's pager, one fragment each, titled by their lists. */
public class CloudFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final Context context;

    public CloudFragmentAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older mode, in which fragments learn their
        // visibility through setUserVisibleHint rather than through lifecycle limits.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
        this.context = context;
    }

    public Fragment getFragment(int position) {
        // Out-of-range positions give null instead of throwing, so getPageTitle returns an empty
        // title for them.
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = getFragment(position);
        return fragment instanceof CloudItemsFragment ? context.getString(((CloudItemsFragment) fragment).getTitleRes()) : "";
    }
}
