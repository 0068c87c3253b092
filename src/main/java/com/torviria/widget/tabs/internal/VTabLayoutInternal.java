/*
 * Keeps a horizontally scrolling row of tab views in a LinearLayout strip and draws an indicator
 * under the selected tab from the strip's dispatchDraw. addTab builds the r_2 model and its
 * TabView, gives it its position and selects the first tab added. Clicks, G1 and A4 all go through
 * selectTab, which recolours the tabs, moves or slides the indicator and tells the p_2 listeners,
 * unless U0 has switched callbacks off. The indicator's edges are kept in fields that an animation
 * interpolates; a left edge of -1 means "draw under the selected tab's current bounds".
 */
package com.torviria.widget.tabs.internal;

import android.animation.ValueAnimator;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip of the component library: a horizontally scrollable row of tab views with an
 * indicator under the selected tab. Tabs (r_2) carry a text and their position; selection
 * changes go to the registered p_2 listeners. In fixed mode (MODE_FIXED) the tabs share the
 * width, in scrollable mode they keep their own width and the strip scrolls.
 */
public class VTabLayoutInternal extends HorizontalScrollView {
    /**
     * Scrollable tabs wrap their content; fixed tabs split the strip's width by equal weight.
     */
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    /** A tab of the strip. */
    public static class r_2 {
        /** The tab's view. */
        public TabView i;
        /** The same view, as the icon tab layout reads it. */
        public TabView view;
        /**
         * Set by addTab; while it is null, isSelected is false and select does nothing.
         */
        VTabLayoutInternal parent;
        CharSequence text;
        Object tag;
        /**
         * Stays -1 until addTab gives the tab its index.
         */
        int position = -1;

        /** The tab's position in the strip. */
        public int i() {
            return position;
        }

        public CharSequence getText() {
            return text;
        }

        public r_2 setText(CharSequence text) {
            // Pushes the new text to the tab's view, including its content description, once a
            // view exists.
            this.text = text;
            if (i != null) {
                i.update();
            }
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public r_2 setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Compares positions, not identity, with the layout's selected tab.
         */
        public boolean isSelected() {
            return parent != null && parent.getSelectedTabPosition() == position;
        }

        public void select() {
            if (parent != null) {
                parent.G1(this);
            }
        }
    }

    /** Follows tab selection. */
    public interface p_2 {
        void onTabSelected(r_2 tab);

        void onTabUnselected(r_2 tab);

        void onTabReselected(r_2 tab);
    }

    /** The view of one tab: its text, centred. */
    public static class TabView extends LinearLayout {
        final TextView textView;
        r_2 tab;

        public TabView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // 12 dp of side padding, which is 36 px at density 3.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(pad, 0, pad, 0);
            setClickable(true);
            setFocusable(true);
        }

        public TextView getTextView() {
            return textView;
        }

        void update() {
            textView.setText(tab != null ? tab.text : null);
            setContentDescription(tab != null ? tab.text : null);
        }
    }

    private final LinearLayout strip;
    private final List<r_2> tabs = new ArrayList<>();
    private final List<p_2> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private r_2 selected;
    private int tabMode = MODE_FIXED;
    private int indicatorHeight;
    /**
     * -1 marks "no animated position", and drawIndicator then takes the selected tab's own left
     * and right edges.
     */
    private float indicatorLeft = -1;
    private float indicatorRight = -1;
    /**
     * When false, the selection still changes, but no listener is called and the indicator jumps
     * instead of sliding.
     */
    private boolean selectionCallbacksEnabled = true;
    private ValueAnimator indicatorAnimator;
    private int selectedColor = 0xFF000000;
    private int normalColor = 0x80000000;

    public VTabLayoutInternal(Context context) {
        this(context, null);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width so that fixed-mode weights have room to share.
        setFillViewport(true);
        // Drawing the indicator after the children puts it over the tab views.
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                drawIndicator(canvas, this);
            }
        };
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setWillNotDraw(false);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF456FFF);
        setMinimumHeight((int) (40 * getResources().getDisplayMetrics().density));
    }

    /** Adds a tab with this text at the end. */
    public r_2 addTab(CharSequence text) {
        r_2 tab = new r_2();
        tab.parent = this;
        tab.text = text;
        TabView view = new TabView(getContext());
        view.tab = tab;
        tab.i = view;
        tab.view = view;
        view.update();
        view.setOnClickListener(v -> G1(tab));
        // The index is the list size before adding, so positions run 0, 1, 2 in the order tabs are
        // added.
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(view, tabLayoutParams());
        updateColors();
        // The first tab added becomes selected, which fires the listener callbacks if they are
        // enabled.
        if (selected == null) {
            G1(tab);
        }
        return tab;
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // Zero width with weight 1 makes fixed tabs equal: three tabs in a 900 px strip get 300 px
        // each.
        return tabMode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Clears the tabs and the selection without calling any listener; the listeners stay
     * registered.
     */
    public void removeAllTabs() {
        strip.removeAllViews();
        tabs.clear();
        selected = null;
        indicatorLeft = indicatorRight = -1;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public r_2 getTabAt(int index) {
        // Indices out of range give null, which selectTab ignores.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /** The tab at index (null when out of range). */
    public r_2 X0(int index) {
        return getTabAt(index);
    }

    public int getSelectedTabPosition() {
        return selected != null ? selected.position : -1;
    }

    /** Adds a selection listener. */
    public void n0(p_2 listener) {
        // Null listeners and listeners already registered are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(p_2 listener) {
        listeners.remove(listener);
    }

    /** Switches the selection callbacks (and the indicator animation) on or off. */
    public void U0(boolean enable) {
        selectionCallbacksEnabled = enable;
    }

    /** Selects the tab. */
    public void G1(r_2 tab) {
        selectTab(tab, true);
    }

    /**
     * Selecting the current tab only sends onTabReselected; otherwise the selection, the colours
     * and the indicator change before any listener hears of it.
     */
    void selectTab(r_2 tab, boolean animate) {
        if (tab == null) {
            return;
        }
        r_2 old = selected;
        if (old == tab) {
            if (selectionCallbacksEnabled) {
                // Iterating over a copy lets a listener add or remove listeners during its
                // callback.
                for (p_2 l : new ArrayList<>(listeners)) {
                    l.onTabReselected(tab);
                }
            }
            return;
        }
        selected = tab;
        updateColors();
        // Sliding needs a laid-out strip, because the animation reads the target view's left and
        // right edges.
        moveIndicator(animate && selectionCallbacksEnabled && isLaidOut());
        if (selectionCallbacksEnabled) {
            // Each listener gets onTabUnselected for the old tab, if there was one, and then
            // onTabSelected for the new one.
            for (p_2 l : new ArrayList<>(listeners)) {
                if (old != null) {
                    l.onTabUnselected(old);
                }
                l.onTabSelected(tab);
            }
        }
    }

    /** Selects the tab at index, with the indicator sliding when smooth. */
    public void A4(int index, boolean smooth) {
        selectTab(getTabAt(index), smooth);
    }

    public void setTabMode(int mode) {
        if (tabMode == mode) {
            return;
        }
        tabMode = mode;
        // Existing tab views get new layout params, so the new mode applies to them too.
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    public int getTabMode() {
        return tabMode;
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        strip.invalidate();
    }

    public void setSelectedIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        strip.invalidate();
    }

    public void setTabTextColors(int normal, int selectedColor) {
        this.normalColor = normal;
        this.selectedColor = selectedColor;
        updateColors();
    }

    private void updateColors() {
        for (r_2 t : tabs) {
            // Also sets the view's selected state, which a state-list background can react to.
            t.i.textView.setTextColor(t == selected ? selectedColor : normalColor);
            t.i.setSelected(t == selected);
        }
    }

    private void moveIndicator(boolean animate) {
        if (selected == null) {
            return;
        }
        final View v = selected.i;
        // Without animation, or with no earlier indicator position, the marker makes the next draw
        // place the indicator under the tab at once, and the strip does not scroll.
        if (!animate || indicatorLeft < 0) {
            indicatorLeft = -1;
            strip.invalidate();
            return;
        }
        // Starts from where the indicator is now, even partway through an earlier slide, which is
        // cancelled just below.
        final float fromL = indicatorLeft;
        final float fromR = indicatorRight;
        if (indicatorAnimator != null) {
            indicatorAnimator.cancel();
        }
        indicatorAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(250);
        indicatorAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            // Each frame reads the tab's edges again: going from 0..100 toward 200..300, fraction
            // 0.5 gives 100..200.
            indicatorLeft = fromL + (v.getLeft() - fromL) * fraction;
            indicatorRight = fromR + (v.getRight() - fromR) * fraction;
            strip.invalidate();
        });
        indicatorAnimator.start();
        // Centres the tab: a tab at left 400 with width 100 in a 300 px layout gives 400 - 100 =
        // 300; negative values clamp to 0.
        int scrollTo = v.getLeft() - (getWidth() - v.getWidth()) / 2;
        smoothScrollTo(Math.max(0, scrollTo), 0);
    }

    private void drawIndicator(Canvas canvas, View stripView) {
        if (selected == null || indicatorHeight <= 0) {
            return;
        }
        View v = selected.i;
        // Outside an animation the edges are read from the tab on every draw, so the indicator
        // follows layout changes.
        boolean animating = indicatorAnimator != null && indicatorAnimator.isRunning();
        if (!animating || indicatorLeft < 0) {
            indicatorLeft = v.getLeft();
            indicatorRight = v.getRight();
        }
        // A quarter of the width is cut from each side, so the indicator spans the middle half: a
        // tab from 0 to 200 gets an indicator from 50 to 150.
        float inset = (indicatorRight - indicatorLeft) / 4f;
        float bottom = stripView.getHeight();
        // Sits on the strip's bottom edge, with a corner radius of half its height so both ends
        // are round.
        canvas.drawRoundRect(indicatorLeft + inset, bottom - indicatorHeight, indicatorRight - inset, bottom,
                indicatorHeight / 2f, indicatorHeight / 2f, indicatorPaint);
    }
}
