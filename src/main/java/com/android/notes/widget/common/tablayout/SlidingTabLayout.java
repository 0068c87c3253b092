/*
 * Builds a LinearLayout strip of tabs inside a horizontal scroll view and paints the indicator
 * itself in onDraw. The method a wires the pager: an adapter over the fragment list, one TextView
 * tab per title, and a page listener that feeds position and offset to onDraw and, on selection,
 * recolours the tabs and centres the chosen one. select and the scroll callback both write
 * position and offset, and onDraw reads them.
 */
package com.android.notes.widget.common.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * A row of tab titles over a ViewPager. The pager gets one fragment per title; tapping a title
 * turns to its page, and an indicator under the titles slides along as the pages scroll.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Used for the selected tab's text and for the indicator; NORMAL_COLOR is for the other tabs.
     */
    private static final int SELECTED_COLOR = 0xFF456FFF;
    private static final int NORMAL_COLOR = 0x99000000;

    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager pager;
    /**
     * Page the indicator starts at; offset is the 0..1 fraction of the way towards the next page.
     */
    private int position;
    private float offset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, so the weight-1 tabs share it equally
        // when they fit.
        setFillViewport(true);
        // Layouts skip onDraw by default, and the indicator is painted there.
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /** Fills the pager with the fragments and shows one tab per title. */
    public void a(ViewPager viewPager, String[] titles, FragmentActivity activity, List<Fragment> fragments) {
        pager = viewPager;
        // Only the current page's fragment is resumed; the others stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int index) {
                return fragments.get(index);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int index) {
                // With fewer titles than fragments, the extra pages get no title and, since tabs
                // come from the titles, no tab.
                return index < titles.length ? titles[index] : null;
            }
        });
        strip.removeAllViews();
        // 16 dp horizontal and 8 dp vertical padding, in pixels.
        int pad = (int) (16 * density);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            final int index = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(index));
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                // pos is the page at the left during a scroll, so the indicator moves from tab pos
                // towards pos + 1 by posOffset.
                position = pos;
                offset = posOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                select(pos);
                View tab = strip.getChildAt(pos);
                if (tab != null) {
                    // Centres the tab: a view 1080 wide and a tab at 720 that is 360 wide give 720
                    // - 360 = 360; the scroll view clamps values out of range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        // Marks the pager's current page before any scroll event arrives.
        select(viewPager.getCurrentItem());
    }

    private void select(int selected) {
        position = selected;
        // Clearing offset snaps the indicator under the selected tab until the next scroll.
        offset = 0f;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setSelected(i == selected);
            tab.setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = strip.getChildAt(position);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = strip.getChildAt(position + 1);
        // Moves both edges towards the next tab: tabs at 0..360 and 360..720 at offset 0.5 give
        // 180..540.
        if (next != null && offset > 0f) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        // The indicator spans the middle third, so 180..540 becomes 300..420, drawn as a 3 dp bar
        // on the bottom edge with fully rounded ends.
        float inset = (right - left) / 3f;
        float height = 3 * density;
        float bottom = getHeight();
        canvas.drawRoundRect(left + inset, bottom - height, right - inset, bottom, height / 2, height / 2, indicatorPaint);
    }
}
