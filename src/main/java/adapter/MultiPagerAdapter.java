/*
 * Hands a ViewPager2 the fragments it was given. The list's size is the tab count, and each
 * position returns the fragment stored there, the same instance every time.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/** The page panel's tabs: one list fragment per tab, in the given order. */
public class MultiPagerAdapter extends FragmentStateAdapter {
    /**
     * A raw list kept as passed; every element must be a Fragment, since createFragment casts it.
     */
    private final List fragments;

    public MultiPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List fragments) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
