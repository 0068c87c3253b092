/*
 * Pager adapter over a fixed list of ready-made views: each page's view is added to the container
 * when shown, removed when dropped, and serves as its own page key.
 */
package com.android.notes.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pages;

    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        // The returned view is the key that isViewFromObject compares by identity.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj ;
    }
}
