package com.torviria.widget.tabs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torviria.widget.tabs.internal.VTabLayoutInternal;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.SegmentScene;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab layout of the component library: the tab strip plus its styling switches (background,
 * blur, scroll and animation styles) and a ViewPager binding whose tab titles come from the
 * configuration strategy or the pager's page titles.
 */
public class VTabLayout extends VTabLayoutInternal {

    /** Gives a page's tab its title. */
    public interface TabConfigurationStrategy {
        void onConfigureTab(r_2 tab, int position);
    }

    private TabConfigurationStrategy strategy;
    private boolean scrollEnabled = true;
    private boolean blurEnable;
    private boolean followSystemColor = true;
    private int moveType;
    private int animationType;
    private float titleScale = 1f;
    private HoverEffect hoverEffect;
    private ViewPager boundPager;
    private ViewPager.OnPageChangeListener pageListener;
    private p_2 tabListener;

    public VTabLayout(Context context) {
        super(context);
    }

    public VTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a tab with this title. */
    public r_2 Z3(String title) {
        return addTab(title);
    }

    /** Adds a tab with this title (older style). */
    public r_2 X3(String title) {
        return addTab(title);
    }

    /** Sets a tab's title. */
    public void t4(r_2 tab, String title) {
        if (tab != null) {
            tab.setText(title);
        }
    }

    /** Sets a tab's title; bold makes the title bold. */
    public void u4(r_2 tab, String title, boolean bold) {
        if (tab != null) {
            tab.setText(title);
            tab.i.getTextView().setTypeface(null, bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    /** Scales the tab titles (1 = normal); animate fades them to the new size. */
    public void i4(float scale, boolean animate) {
        titleScale = scale;
        for (int i = 0; i < getTabCount(); i++) {
            android.view.View titleView = getTabAt(i).i.getTextView();
            if (animate && isLaidOut()) {
                titleView.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
            } else {
                titleView.setScaleX(scale);
                titleView.setScaleY(scale);
            }
        }
    }

    public void setSelectTab(int index) {
        A4(index, isLaidOut());
    }

    public void setTabConfigurationStrategy(TabConfigurationStrategy strategy) {
        this.strategy = strategy;
    }

    /** Binds the strip to a ViewPager: one tab per page, kept in step both ways. */
    public void setupWithViewPager(final ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        U0(false);
        removeAllTabs();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            r_2 tab = addTab(adapter.getPageTitle(i));
            if (strategy != null) {
                strategy.onConfigureTab(tab, i);
            }
        }
        if (count > 0) {
            A4(viewPager.getCurrentItem(), false);
        }
        U0(true);
        if (boundPager != null && pageListener != null) {
            boundPager.removeOnPageChangeListener(pageListener);
        }
        boundPager = viewPager;
        if (pageListener == null) {
            pageListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (getSelectedTabPosition() != position) {
                        A4(position, true);
                    }
                }
            };
        }
        viewPager.addOnPageChangeListener(pageListener);
        if (tabListener != null) {
            return;
        }
        tabListener = new p_2() {
            @Override
            public void onTabSelected(r_2 tab) {
                if (boundPager != null && boundPager.getCurrentItem() != tab.i()) {
                    boundPager.setCurrentItem(tab.i(), true);
                }
            }

            @Override
            public void onTabUnselected(r_2 tab) {
            }

            @Override
            public void onTabReselected(r_2 tab) {
            }
        };
        n0(tabListener);
    }

    /** Whether the strip may scroll (off keeps every tab in view). */
    public void setScroll(boolean scroll) {
        this.scrollEnabled = scroll;
        if (!scroll) {
            setTabMode(MODE_FIXED);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        return scrollEnabled ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setMoveType(int type) {
        this.moveType = type;
    }

    public void setAnimationType(int type) {
        this.animationType = type;
    }

    public void setBackgroundColorResId(int resId) {
        setBackgroundResource(resId);
    }

    public void setBlurEnable(boolean enable) {
        this.blurEnable = enable;
    }

    public void setFollowSystemColor(boolean follow) {
        this.followSystemColor = follow;
    }

    /** Registers the tabs as hover targets of the effect. */
    public void setHoverEffect(HoverEffect effect) {
        if (hoverEffect != null) {
            hoverEffect.clearTargetsByParent(this);
        }
        hoverEffect = effect;
        if (effect != null) {
            List<android.view.View> views = new ArrayList<>();
            for (int i = 0; i < getTabCount(); i++) {
                views.add(getTabAt(i).i);
            }
            effect.addHoverTargets(views, this, new SegmentScene(), 0, 0, 8);
        }
    }
}
