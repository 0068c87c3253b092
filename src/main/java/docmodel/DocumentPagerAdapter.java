/*
 * Feeds a view pager its pages from two lists the caller passes in and keeps by reference:
 * fragments, indexed by page position, and titles, read at the same positions. It also hands the
 * blur logic the root view of the fragment at a position.
 */
package docmodel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;

import java.util.List;

import pagerblur.ViewPagerBlurAdapter;

/**
 * The documents tab's pages, one list per category, titled by the file sorts. The common layout
 * around the pager blurs its bars over the current page.
 */
public class DocumentPagerAdapter extends FragmentPagerAdapter implements ViewPagerBlurAdapter {
    private final List fragments;
    private final List titles;
    private VCommonLayoutCoordinator layoutCoordinator;

    public DocumentPagerAdapter(FragmentManager fm, int behavior, List fragments, List titles) {
        super(fm, behavior);
        this.fragments = fragments;
        this.titles = titles;
    }

    public void setLayoutCoordinator(VCommonLayoutCoordinator layoutCoordinator) {
        this.layoutCoordinator = layoutCoordinator;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list may be shorter than the fragments list; a position past its end gets a
        // null title instead of an exception, and a null element becomes the text "null".
        return position < titles.size() ? String.valueOf(titles.get(position)) : null;
    }

    @Override
    public View getBlurView(int position) {
        // Out-of-range positions give null, and so does a fragment whose view is not created yet,
        // so callers must handle null.
        return position >= 0 && position < fragments.size() ? ((Fragment) fragments.get(position)).getView() : null;
    }
}
