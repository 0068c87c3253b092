/*
 * Hosts a vertically scrolling console of four tabbed panels of draggable style buttons: font
 * styles, symbols, dividers and templates. The font style panel is found in the layout inflated at
 * construction. The other three are inflated from view stubs the first time their tab is selected
 * or their button list is requested, then cached in fields. A tab selection hides the current
 * panel root, shows the chosen one and reports that tab's key as a statistics event. Button clicks
 * are filtered for fast repeats and turned into fixed integer codes for the registered panel
 * listener, while drag start and end go to a separate drag listener.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dragdrop.DragSource;
import dragdrop.StyleDragListener;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenMetrics;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.widget.drag.DividerDraggableButton;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.android.notes.widget.drag.TemplateDraggableButton;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.widget.responsive.grid.option.GridOp;

import java.util.ArrayList;
import java.util.List;

import appstate.AppStateUtils;
import theme.ThemeColorManager;

/**
 * Extends ScrollView so the whole console scrolls vertically, and setFillViewport in initView
 * stretches its child to the viewport height.
 */
public class EffectPacksConsole extends ScrollView {

    private static final String TAG = "EffectPacksConsole";

    /**
     * Codes passed to onDividerClick. They are not contiguous and are not positions in
     * mDividerButtons, which holds the divider buttons in a different order.
     */
    public static final int DIVIDER_SINGLE_LINE_INDEX = 13;
    public static final int DIVIDER_DOUBLE_LINE_INDEX = 15;
    public static final int DIVIDER_CIRCLE_INDEX = 16;
    public static final int DIVIDER_THIN_LINE_INDEX = 63;

    /**
     * Codes passed to onSymbolClick, listed in the same order as the buttons in mSymbolButtons.
     */
    public static final int SYMBOL_TODO_INDEX = 26;
    public static final int SYMBOL_CALENDAR_INDEX = 27;
    public static final int SYMBOL_TIME_INDEX = 28;
    public static final int SYMBOL_PEOPLE_INDEX = 29;
    public static final int SYMBOL_TRIANGLE_INDEX = 50;
    public static final int SYMBOL_STAR_INDEX = 51;
    public static final int SYMBOL_SQUARE_INDEX = 52;
    public static final int SYMBOL_TASK_INDEX = 62;

    /**
     * Codes passed to onFontStyleClick. The reset code is -1, and the others fall between 30 and
     * 34.
     */
    public static final int FONT_STYLE_SIZE_UP_INDEX = 31;
    public static final int FONT_STYLE_SIZE_DOWN_INDEX = 30;
    public static final int FONT_STYLE_UNDERLINE_INDEX = 32;
    public static final int FONT_STYLE_CENTER_INDEX = 33;
    public static final int FONT_STYLE_RIGHT_INDEX = 34;
    public static final int FONT_STYLE_RESET_INDEX = -1;

    /**
     * Codes passed to onTemplateClick. Unlike the other groups they run from 0 to 3.
     */
    public static final int TEMPLATE_POEM_INDEX = 0;
    public static final int TEMPLATE_SHOPPING_INDEX = 1;
    public static final int TEMPLATE_TOUR_INDEX = 2;
    public static final int TEMPLATE_RECIPE_INDEX = 3;

    /**
     * Tab keys sent as the type value of the panel statistics event, one for each tab position
     * from 0 to 3 in order.
     */
    public static final String TAB_1 = "1";
    public static final String TAB_2 = "2";
    public static final String TAB_3 = "3";
    public static final String TAB_4 = "4";

    /**
     * Tab bar whose select listener calls selectTab with positions 0 to 3.
     */
    private EffectPacksIndicator mTabIndicator;
    /**
     * Stubs for the three lazily built panels. Each is inflated once by its getInit method, and
     * after that only the panel root field is used.
     */
    private ViewStub mSymbolStub;
    private ViewStub mDividerStub;
    private ViewStub mTemplateStub;
    /**
     * Panel roots stay null until built, so a non-null root marks that panel's buttons as already
     * wired.
     */
    private View mFontStylePanelRoot;
    private View mSymbolPanelRoot;
    private View mDividerPanelRoot;
    private View mTemplatePanelRoot;
    /**
     * The panel currently visible. It starts as the font style panel and is hidden first on every
     * tab change.
     */
    private View mCurrentPanelRoot;
    private LockableHorizontalScrollView mTabScroll;//tab标签栏的滚动视图
    /**
     * Horizontal scrollers for each panel. They are null until their panel is built, and
     * setScrollableByWidth tolerates that.
     */
    private LockableHorizontalScrollView mFontStyleScroll;
    private LockableHorizontalScrollView mSymbolScroll;
    private LockableHorizontalScrollView mDividerScroll;
    private LockableHorizontalScrollView mTemplateScroll;
    /**
     * Button lists filled when their panel is built. The template panel keeps no such list.
     */
    private List<DividerDraggableButton> mDividerButtons;
    private List<SymbolDraggableButton> mSymbolButtons;
    private List<NewFontStyleDraggableButton> mFontStyleButtons;

    /**
     * Container whose left and right padding is set in initView and again in updateLayoutPadding.
     */
    private View mContentContainer;

    /**
     * Either listener may be null. Clicks are then logged and dropped, and drag events are not
     * forwarded.
     */
    private OnEffectPacksPanelListener mOnEffectPacksPanelListener;
    private StyleDragListener mOnDragStyleListener;

    /**
     * Inner panel layouts that receive the computed minimum width. The font style panel takes that
     * width on its root instead.
     */
    private LinearLayout mSymbolPanelLayout;
    private LinearLayout mDividerPanelLayout;
    private LinearLayout mTemplatePanelLayout;


    /**
     * Every constructor funnels into the three-argument one, so initView runs exactly once per
     * instance.
     */
    public EffectPacksConsole(Context context) {
        this(context, null);
    }

    public EffectPacksConsole(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EffectPacksConsole(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Builds the whole console during construction, so the font style panel and tab bar exist
        // before any listener is set.
        initView();
    }

    /**
     * Returns the screen width minus equal left and right padding. Pad padding is used when
     * deviceType is above 2 or the device is not a phone; otherwise the phone padding is used. For
     * example, a 1080 px screen with 24 px padding gives 1080 - 2 * 24 = 1032 px.
     */
    private int computeButtonWidth(int deviceType) {
        float paddingLR;
        if (deviceType > 2) {
            paddingLR = NotesBaseApplication.getInstance().getResources().
                    getDimension(R.dimen.effect_console_padding_left_pad);
        } else {
            paddingLR = NotesBaseApplication.getInstance().getResources().
                    getDimension(R.dimen.effect_console_padding_left);
        }
        // This check runs after the deviceType branch and overrides it, so a non-phone device gets
        // pad padding even when deviceType is 2 or less.
        if (!DeviceUtils3.isPhone()) {
            paddingLR = NotesBaseApplication.getInstance().getResources().
                    getDimension(R.dimen.effect_console_padding_left_pad);
        }

        // The cast truncates any fraction, so 1032.6 becomes 1032.
        return (int) (ScreenMetrics.screenWidth - 2 * paddingLR);
    }

    private void initView() {

        // Inflates the layout with this view as parent, so the panels, stubs and tab views looked
        // up below are descendants of this console.
        View root = inflate(getContext(), R.layout.view_effect_console, this);
        // Stretches the child to fill the viewport height and turns off the overscroll effect.
        setFillViewport(true);
        setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        this.mContentContainer = root.findViewById(R.id.font_style_scroll_crl);
        float paddingLR;
        // A split ratio of at least 1.0 selects pad padding. This test uses the split ratio,
        // whereas computeButtonWidth decides by device type.
        if (DisplayUtils2.getSplitRatio() >= 1.0f) {
            paddingLR = NotesBaseApplication.getInstance().getResources().
                    getDimension(R.dimen.effect_console_padding_left_pad);
        } else {
            paddingLR = NotesBaseApplication.getInstance().getResources().
                    getDimension(R.dimen.effect_console_padding_left);
        }
        // Only left and right padding change here; top and bottom keep their layout values.
        // updateLayoutPadding later sets top and bottom to zero.
        mContentContainer.setPadding((int) paddingLR, mContentContainer.getPaddingTop(),
                (int) paddingLR, mContentContainer.getPaddingBottom());
        // The font style panel is built eagerly and becomes the current panel, so selectTab always
        // has a non-null panel to hide.
        mFontStylePanelRoot = getInitFontStylePanelRoot();
        mCurrentPanelRoot = mFontStylePanelRoot;
        // The stubs must be found here, before any tab selection, because the getInit methods
        // inflate them through these fields.
        mSymbolStub = findViewById(R.id.symbol_stub);
        mDividerStub = findViewById(R.id.divider_stub);
        mTemplateStub = findViewById(R.id.template_stub);

        mTabIndicator = findViewById(R.id.tab_indicator);
        mTabScroll = findViewById(R.id.tab_scroll);
        // Tab bar scrolling starts from the current window width, and onBreakPointChanged
        // recomputes it later.
        setScrollableByWidth(ScreenMetrics.windowWidth, mTabScroll);

        // Gives the tab indicator a transparent rounded background whose corner radius comes from
        // the theme color manager.
        float pixFloat = ThemeColorManager.getInstance().getCornerRadius(11);
        VRoundedCornerDrawable mRoundBg = new VRoundedCornerDrawable(pixFloat,
                getContext().getResources().getColor(R.color.color_transparent, null));
        mRoundBg.setDrawG2RoundRectRadii(true);
        mTabIndicator.setBackground(mRoundBg);
        // The indicator's split style uses the same split ratio threshold as the padding above.
        mTabIndicator.setSplitIsNormal(DisplayUtils2.getSplitRatio() >= 1.0f);
        // updateStyle receives the inverse of AppStateUtils.isEnabled().
        if (AppStateUtils.isEnabled()) {
            mTabIndicator.updateStyle(false);
        } else {
            mTabIndicator.updateStyle(true);
        }
        // Reports the first tab once at build time, which matches the font style panel shown by
        // default.
        reportPanelType(TAB_1);

        // Tab selection is wired last, after every field that selectTab uses has been set.
        mTabIndicator.setOnTabSelectListener(this::selectTab);
    }

    /**
     * Hides the current panel, then builds or fetches the panel for the position, shows it,
     * records it as current and reports its tab key. For example, position 2 inflates the divider
     * stub on first use and reports "3". For any other position the current panel is hidden and
     * nothing is shown.
     */
    private void selectTab(int position) {
        // Hiding comes before showing, so reselecting the same tab hides the same root and then
        // makes it visible again.
        mCurrentPanelRoot.setVisibility(GONE);
        if (position == 0) {
            View root = getInitFontStylePanelRoot();
            root.setVisibility(VISIBLE);
            mCurrentPanelRoot = root;
            reportPanelType(TAB_1);
        } else if (position == 1) {
            View root = getInitSymbolPanelRoot();
            root.setVisibility(VISIBLE);
            mCurrentPanelRoot = root;
            reportPanelType(TAB_2);
        } else if (position == 2) {
            View root = getInitDividerPanelRoot();
            root.setVisibility(VISIBLE);
            mCurrentPanelRoot = root;
            reportPanelType(TAB_3);
        } else if (position == 3) {
            View root = getInitTemplatePanelRoot();
            root.setVisibility(VISIBLE);
            mCurrentPanelRoot = root;
            reportPanelType(TAB_4);
        }
    }

    /**
     * These initializers run after the ScrollView super constructor and before initView. They are
     * therefore already set when initView builds the font style panel and attaches them to its
     * buttons.
     */
    private View.OnClickListener mFontStyleClickListener = EffectPacksConsole.this::onFontStyleButtonClick;
    private View.OnClickListener mSymbolClickListener = EffectPacksConsole.this::onSymbolButtonClick;
    private View.OnClickListener mDividerClickListener = EffectPacksConsole.this::onDividerButtonClick;
    private View.OnClickListener mTemplateClickListener = EffectPacksConsole.this::onTemplateButtonClick;
    /**
     * One drag listener is attached to every button. It reads mOnDragStyleListener at event time,
     * so a listener set after the panels are built still receives events.
     */
    private StyleDragListener mDragStyleListener = new StyleDragListener() {
        @Override
        public void onDragStart(DragSource dragSource) {
            if (mOnDragStyleListener != null) {
                mOnDragStyleListener.onDragStart(dragSource);
            }
        }

        @Override
        public void onDragEnd(DragSource dragSource, boolean success) {
            if (mOnDragStyleListener != null) {
                mOnDragStyleListener.onDragEnd(dragSource, success);
            }
        }
    };

    /**
     * Drops repeated fast clicks first, then requires a panel listener, then maps the clicked
     * view's id to a font style code. Ids other than the six font style buttons are ignored.
     */
    private void onFontStyleButtonClick(View view) {
        if (FastClickUtils.isKeyFastClick(view)) {
            LogUtils2.info(TAG, "<onClick> fast click");
            return;
        }
        LogUtils2.info(TAG, "<onClick> click: " + view.toString());
        if (mOnEffectPacksPanelListener == null) {
            LogUtils2.info(TAG, "<onClick> mOnEffectPacksPanelListener == null");
            return;
        }

        int id = view.getId();
        if (id == R.id.cp_underLine) {
            mOnEffectPacksPanelListener.onFontStyleClick(view, FONT_STYLE_UNDERLINE_INDEX);
        } else if (id == R.id.cp_left) {
            mOnEffectPacksPanelListener.onFontStyleClick(view, FONT_STYLE_CENTER_INDEX);
        } else if (id == R.id.cp_center) {
            mOnEffectPacksPanelListener.onFontStyleClick(view, FONT_STYLE_RIGHT_INDEX);
        } else if (id == R.id.cp_sizeUp) {
            mOnEffectPacksPanelListener.onFontStyleClick(view, FONT_STYLE_SIZE_UP_INDEX);
        } else if (id == R.id.cp_sizeDown) {
            mOnEffectPacksPanelListener.onFontStyleClick(view, FONT_STYLE_SIZE_DOWN_INDEX);
        } else if (id == R.id.cp_erase) {
            // The erase button sends the -1 reset code.
            mOnEffectPacksPanelListener.onFontStyleClick(view, FONT_STYLE_RESET_INDEX);
        }
    }

    /**
     * Uses the same fast-click filter and listener check as the font style handler. Each of the
     * eight symbol ids sends its own code; for example, cp_star sends 51.
     */
    private void onSymbolButtonClick(View view) {
        if (FastClickUtils.isKeyFastClick(view)) {
            LogUtils2.info(TAG, "<onClick> fast click");
            return;
        }
        LogUtils2.info(TAG, "<onClick> click: " + view.toString());
        if (mOnEffectPacksPanelListener == null) {
            LogUtils2.info(TAG, "<onClick> mOnEffectPacksPanelListener == null");
            return;
        }

        int id = view.getId();

        if (id == R.id.cp_todo) {
            mOnEffectPacksPanelListener.onSymbolClick(view, SYMBOL_TODO_INDEX);
        } else if (id == R.id.cp_calendar) {
            mOnEffectPacksPanelListener.onSymbolClick(view, SYMBOL_CALENDAR_INDEX);
        } else if (id == R.id.cp_time) {
            mOnEffectPacksPanelListener.onSymbolClick(view, SYMBOL_TIME_INDEX);
        } else if (id == R.id.cp_people) {
            mOnEffectPacksPanelListener.onSymbolClick(view, SYMBOL_PEOPLE_INDEX);
        } else if (id == R.id.cp_triangle) {
            mOnEffectPacksPanelListener.onSymbolClick(view, SYMBOL_TRIANGLE_INDEX);
        } else if (id == R.id.cp_star) {
            mOnEffectPacksPanelListener.onSymbolClick(view, SYMBOL_STAR_INDEX);
        } else if (id == R.id.cp_square) {
            mOnEffectPacksPanelListener.onSymbolClick(view, SYMBOL_SQUARE_INDEX);
        } else if (id == R.id.cp_task) {
            mOnEffectPacksPanelListener.onSymbolClick(view, SYMBOL_TASK_INDEX);
        }
    }

    /**
     * Maps the four divider ids to their codes; for example, divider_thin_line sends 63. Any other
     * id is ignored.
     */
    private void onDividerButtonClick(View view) {
        if (FastClickUtils.isKeyFastClick(view)) {
            LogUtils2.info(TAG, "<onClick> fast click");
            return;
        }
        LogUtils2.info(TAG, "<onClick> click: " + view.toString());
        if (mOnEffectPacksPanelListener == null) {
            LogUtils2.info(TAG, "<onClick> mOnEffectPacksPanelListener == null");
            return;
        }

        int id = view.getId();
        if (id == R.id.cp_single) {
            mOnEffectPacksPanelListener.onDividerClick(view, DIVIDER_SINGLE_LINE_INDEX);
        } else if (id == R.id.cp_double) {
            mOnEffectPacksPanelListener.onDividerClick(view, DIVIDER_DOUBLE_LINE_INDEX);
        } else if (id == R.id.cp_circle) {
            mOnEffectPacksPanelListener.onDividerClick(view, DIVIDER_CIRCLE_INDEX);
        } else if (id == R.id.divider_thin_line) {
            mOnEffectPacksPanelListener.onDividerClick(view, DIVIDER_THIN_LINE_INDEX);
        }
    }

    /**
     * Maps the four template ids to codes 0 to 3. The order of the checks does not matter, because
     * each id matches only one branch.
     */
    private void onTemplateButtonClick(View view) {
        if (FastClickUtils.isKeyFastClick(view)) {
            LogUtils2.info(TAG, "<onClick> fast click");
            return;
        }
        LogUtils2.info(TAG, "<onClick> click: " + view.toString());
        if (mOnEffectPacksPanelListener == null) {
            LogUtils2.info(TAG, "<onClick> mOnEffectPacksPanelListener == null");
            return;
        }

        int id = view.getId();
        if (id == R.id.template_shopping) {
            mOnEffectPacksPanelListener.onTemplateClick(view, TEMPLATE_SHOPPING_INDEX);
        } else if (id == R.id.template_tour) {
            mOnEffectPacksPanelListener.onTemplateClick(view, TEMPLATE_TOUR_INDEX);
        } else if (id == R.id.template_poem) {
            mOnEffectPacksPanelListener.onTemplateClick(view, TEMPLATE_POEM_INDEX);
        } else if (id == R.id.template_recipe) {
            mOnEffectPacksPanelListener.onTemplateClick(view, TEMPLATE_RECIPE_INDEX);
        }


    }

    /**
     * Sends one statistics event with the given tab key as its type value, under a fixed event id
     * string.
     */
    private void reportPanelType(String type) {
        StatisticsUtils.reportEvent("040|69|6|7", true, "type", type);
    }

    /**
     * Finds the font style panel in the layout already inflated, not through a stub, then wires
     * its six buttons. The null check guards all of this setup, so later calls return the cached
     * root without attaching listeners again or rebuilding mFontStyleButtons.
     */
    public View getInitFontStylePanelRoot() {
        if (mFontStylePanelRoot == null) {
            LogUtils2.debug(TAG, "getInitFontStylePanelRoot");
            mFontStylePanelRoot = this.findViewById(R.id.font_style_panel_root);
            mFontStyleScroll = this.findViewById(R.id.font_style_scroll);
            NewFontStyleDraggableButton underLine = mFontStylePanelRoot.findViewById(R.id.cp_underLine);
            NewFontStyleDraggableButton left = mFontStylePanelRoot.findViewById(R.id.cp_left);
            NewFontStyleDraggableButton center = mFontStylePanelRoot.findViewById(R.id.cp_center);
            NewFontStyleDraggableButton sizeUp = mFontStylePanelRoot.findViewById(R.id.cp_sizeUp);
            NewFontStyleDraggableButton sizeDown = mFontStylePanelRoot.findViewById(R.id.cp_sizeDown);
            NewFontStyleDraggableButton erase = mFontStylePanelRoot.findViewById(R.id.cp_erase);
            // Right-to-left layouts get the ldrtl icon variants. The choice is made once at build
            // time, so a later change of direction does not swap the icons.
            if (DisplayUtils.isRtl()) {
                underLine.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_underline_check_ldrtl_blue));
                left.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_left_align_check_ldrtl_blue));
                center.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_center_align_check_ldrtl_blue));
                sizeUp.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_size_up_check_ldrtl_blue));
                sizeDown.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_size_down_check_ldrtl_blue));
                erase.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_erase_check_ldrtl_blue));
            } else {
                underLine.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_underline_blue));
                left.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_left_align_blue));
                center.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_center_align_blue));
                sizeUp.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_size_up_blue));
                sizeDown.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_size_down_blue));
                erase.setImageDrawable(getContext().getDrawable(R.mipmap.ic_notes_effect_console_erase_blue));
            }

            // Each button gets both a click listener and a drag listener. A click goes through the
            // fast-click filter, while drags go to mDragStyleListener.
            underLine.setOnClickListener(mFontStyleClickListener);
            left.setOnClickListener(mFontStyleClickListener);
            center.setOnClickListener(mFontStyleClickListener);
            sizeUp.setOnClickListener(mFontStyleClickListener);
            sizeDown.setOnClickListener(mFontStyleClickListener);
            erase.setOnClickListener(mFontStyleClickListener);

            underLine.setOnStyleDragListener(mDragStyleListener);
            left.setOnStyleDragListener(mDragStyleListener);
            center.setOnStyleDragListener(mDragStyleListener);
            sizeUp.setOnStyleDragListener(mDragStyleListener);
            sizeDown.setOnStyleDragListener(mDragStyleListener);
            erase.setOnStyleDragListener(mDragStyleListener);

            // Callers of getFontStyleDraggableButtons see the buttons in this order: underline,
            // left, center, size up, size down, erase.
            mFontStyleButtons = new ArrayList<>();
            mFontStyleButtons.add(underLine);
            mFontStyleButtons.add(left);
            mFontStyleButtons.add(center);
            mFontStyleButtons.add(sizeUp);
            mFontStyleButtons.add(sizeDown);
            mFontStyleButtons.add(erase);

            // Accessibility services describe each button as a TextView.
            AccessibilityUtils.setAccessibilityClassName(underLine, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(left, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(center, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(sizeUp, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(sizeDown, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(erase, TextView.class);

            // The minimum width uses the current device type; onBreakPointChanged later replaces
            // it using the breakpoint level.
            int buttonWidth = computeButtonWidth(ScreenMetrics.getDeviceType());
            mFontStylePanelRoot.setMinimumWidth(buttonWidth);
            setScrollableByWidth(ScreenMetrics.windowWidth, mFontStyleScroll);
        }
        return mFontStylePanelRoot;
    }

    /**
     * Builds the font style panel if needed, so the returned list is not null.
     */
    public List<NewFontStyleDraggableButton> getFontStyleDraggableButtons() {
        if (mFontStyleButtons == null) {
            getInitFontStylePanelRoot();
        }
        return mFontStyleButtons;
    }

    /**
     * Inflates the symbol stub on the first call and caches the result. The null check prevents a
     * second inflate, which would fail because the stub has already been replaced in its parent.
     */
    public View getInitSymbolPanelRoot() {
        if (mSymbolPanelRoot == null) {
            LogUtils2.debug(TAG, "getInitSymbolPanelRoot");
            mSymbolPanelRoot = mSymbolStub.inflate();
            // For this panel the minimum width goes on this inner layout, not on the panel root.
            mSymbolPanelLayout = mSymbolPanelRoot.findViewById(R.id.panel);
            mSymbolScroll = mSymbolPanelRoot.findViewById(R.id.symbol_panel_scroll);
            SymbolDraggableButton todo = mSymbolPanelRoot.findViewById(R.id.cp_todo);
            SymbolDraggableButton calendar = mSymbolPanelRoot.findViewById(R.id.cp_calendar);
            SymbolDraggableButton time = mSymbolPanelRoot.findViewById(R.id.cp_time);
            SymbolDraggableButton people = mSymbolPanelRoot.findViewById(R.id.cp_people);
            SymbolDraggableButton triangle = mSymbolPanelRoot.findViewById(R.id.cp_triangle);
            SymbolDraggableButton star = mSymbolPanelRoot.findViewById(R.id.cp_star);
            SymbolDraggableButton square = mSymbolPanelRoot.findViewById(R.id.cp_square);
            SymbolDraggableButton task = mSymbolPanelRoot.findViewById(R.id.cp_task);

            todo.setOnClickListener(mSymbolClickListener);
            calendar.setOnClickListener(mSymbolClickListener);
            time.setOnClickListener(mSymbolClickListener);
            people.setOnClickListener(mSymbolClickListener);
            triangle.setOnClickListener(mSymbolClickListener);
            star.setOnClickListener(mSymbolClickListener);
            square.setOnClickListener(mSymbolClickListener);
            task.setOnClickListener(mSymbolClickListener);

            todo.setOnStyleDragListener(mDragStyleListener);
            calendar.setOnStyleDragListener(mDragStyleListener);
            time.setOnStyleDragListener(mDragStyleListener);
            people.setOnStyleDragListener(mDragStyleListener);
            triangle.setOnStyleDragListener(mDragStyleListener);
            star.setOnStyleDragListener(mDragStyleListener);
            square.setOnStyleDragListener(mDragStyleListener);
            task.setOnStyleDragListener(mDragStyleListener);

            mSymbolButtons = new ArrayList<>();
            mSymbolButtons.add(todo);
            mSymbolButtons.add(calendar);
            mSymbolButtons.add(time);
            mSymbolButtons.add(people);
            mSymbolButtons.add(triangle);
            mSymbolButtons.add(star);
            mSymbolButtons.add(square);
            mSymbolButtons.add(task);

            AccessibilityUtils.setAccessibilityClassName(todo, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(calendar, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(time, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(people, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(triangle, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(star, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(square, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(task, TextView.class);

            int buttonWidth = computeButtonWidth(ScreenMetrics.getDeviceType());
            mSymbolPanelLayout.setMinimumWidth(buttonWidth);
            setScrollableByWidth(ScreenMetrics.windowWidth, mSymbolScroll);

        }
        return mSymbolPanelRoot;
    }

    /**
     * Calling this inflates the symbol stub even if the symbol tab was never selected.
     */
    public List<SymbolDraggableButton> getSymbolDraggableButtons() {
        if (mSymbolButtons == null) {
            getInitSymbolPanelRoot();
        }
        return mSymbolButtons;
    }

    /**
     * Follows the same lazy, inflate-once pattern as the symbol panel, for the four divider
     * buttons.
     */
    public View getInitDividerPanelRoot() {
        if (mDividerPanelRoot == null) {
            LogUtils2.debug(TAG, "getInitDividerPanelRoot");
            mDividerPanelRoot = mDividerStub.inflate();
            mDividerPanelLayout = mDividerPanelRoot.findViewById(R.id.divider_panel);
            mDividerScroll = mDividerPanelRoot.findViewById(R.id.divider_panel_scroll);
            DividerDraggableButton singleLine = mDividerPanelRoot.findViewById(R.id.cp_single);
            DividerDraggableButton doubleLine = mDividerPanelRoot.findViewById(R.id.cp_double);
            DividerDraggableButton circle = mDividerPanelRoot.findViewById(R.id.cp_circle);
            DividerDraggableButton divider_thin_line = mDividerPanelRoot.findViewById(R.id.divider_thin_line);

            singleLine.setOnClickListener(mDividerClickListener);
            doubleLine.setOnClickListener(mDividerClickListener);
            circle.setOnClickListener(mDividerClickListener);
            divider_thin_line.setOnClickListener(mDividerClickListener);

            singleLine.setOnStyleDragListener(mDragStyleListener);
            doubleLine.setOnStyleDragListener(mDragStyleListener);
            circle.setOnStyleDragListener(mDragStyleListener);
            divider_thin_line.setOnStyleDragListener(mDragStyleListener);

            // The list order is single line, thin line, double line, circle. This differs both
            // from the order the buttons are looked up and from their code values.
            mDividerButtons = new ArrayList<>();
            mDividerButtons.add(singleLine);
            mDividerButtons.add(divider_thin_line);
            mDividerButtons.add(doubleLine);
            mDividerButtons.add(circle);

            AccessibilityUtils.setAccessibilityClassName(singleLine, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(doubleLine, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(circle, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(divider_thin_line, TextView.class);

            int buttonWidth = computeButtonWidth(ScreenMetrics.getDeviceType());
            mDividerPanelLayout.setMinimumWidth(buttonWidth);
            setScrollableByWidth(ScreenMetrics.windowWidth, mDividerScroll);
        }
        return mDividerPanelRoot;
    }

    /**
     * Inflates the divider stub if needed, so the returned list is not null.
     */
    public List<DividerDraggableButton> getDividerDraggableButtons() {
        if (mDividerButtons == null) {
            getInitDividerPanelRoot();
        }
        return mDividerButtons;
    }

    /**
     * Inflates the template stub only once, like the other stub panels, but keeps no button list.
     * The template buttons are reachable only through the view hierarchy.
     */
    public View getInitTemplatePanelRoot() {
        if (mTemplatePanelRoot == null) {
            LogUtils2.debug(TAG, "getInitTemplatePanelRoot");
            mTemplatePanelRoot = mTemplateStub.inflate();
            mTemplatePanelLayout = mTemplatePanelRoot.findViewById(R.id.template_panel);
            mTemplateScroll = mTemplatePanelRoot.findViewById(R.id.template_panel_scroll);
            TemplateDraggableButton poemButton = mTemplatePanelRoot.findViewById(R.id.template_poem);
            TemplateDraggableButton shoppingList = mTemplatePanelRoot.findViewById(R.id.template_shopping);
            TemplateDraggableButton tourPlan = mTemplatePanelRoot.findViewById(R.id.template_tour);
            TemplateDraggableButton recipe = mTemplatePanelRoot.findViewById(R.id.template_recipe);

            poemButton.setOnClickListener(mTemplateClickListener);
            shoppingList.setOnClickListener(mTemplateClickListener);
            tourPlan.setOnClickListener(mTemplateClickListener);
            recipe.setOnClickListener(mTemplateClickListener);

            poemButton.setOnStyleDragListener(mDragStyleListener);
            shoppingList.setOnStyleDragListener(mDragStyleListener);
            tourPlan.setOnStyleDragListener(mDragStyleListener);
            recipe.setOnStyleDragListener(mDragStyleListener);

            AccessibilityUtils.setAccessibilityClassName(poemButton, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(shoppingList, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(tourPlan, TextView.class);
            AccessibilityUtils.setAccessibilityClassName(recipe, TextView.class);

            int buttonWidth = computeButtonWidth(ScreenMetrics.getDeviceType());
            mTemplatePanelLayout.setMinimumWidth(buttonWidth);
            setScrollableByWidth(ScreenMetrics.windowWidth, mTemplateScroll);
        }
        return mTemplatePanelRoot;
    }

    /**
     * Resets tab state in the indicator only; this method itself touches no panel field.
     */
    public void resetTabs() {
        mTabIndicator.resetTab();
    }

    /**
     * Sets equal left and right padding and zeroes top and bottom, and passes normal to the
     * indicator's split style. The float is truncated, so 24.7 becomes 24. A null view is skipped.
     */
    public void updateLayoutPadding(float padding, boolean normal) {
        if (mContentContainer != null) {
            mContentContainer.setPadding((int) padding, 0, (int) padding, 0);
        }
        if (mTabIndicator != null) {
            mTabIndicator.setSplitIsNormal(normal);
        }
    }

    /**
     * Recomputes the minimum width from the breakpoint level and applies it to each panel already
     * built and to the tab indicator. It then re-evaluates horizontal scrolling of all five
     * scrollers against the grid layout width. Panels not built yet are skipped and get their
     * width from screen metrics when they are built.
     */
    public void onBreakPointChanged(GridOp gridOp) {
        int buttonWidth = computeButtonWidth(gridOp.getBreakPoint().getLevel());
        if (mFontStylePanelRoot != null) {
            mFontStylePanelRoot.setMinimumWidth(buttonWidth);
        }
        if (mSymbolPanelLayout != null) {
            mSymbolPanelLayout.setMinimumWidth(buttonWidth);
        }
        if (mDividerPanelLayout != null) {
            mDividerPanelLayout.setMinimumWidth(buttonWidth);
        }
        if (mTemplatePanelLayout != null) {
            mTemplatePanelLayout.setMinimumWidth(buttonWidth);
        }
        if (mTabIndicator != null) {
            mTabIndicator.setMinimumWidth(buttonWidth);
        }
        // The grid layout width in pixels is the value that setScrollableByWidth compares with the
        // screen width.
        int widthValue = gridOp.getGridLayout().getWidth();
        DisplayUtils.pxToDp(widthValue);
        LogUtils2.debug(TAG, "updateViewBreakPoint widthValue = " + widthValue);
        // Scrollers of panels not built yet are null, and setScrollableByWidth ignores them.
        setScrollableByWidth(widthValue, mFontStyleScroll);
        setScrollableByWidth(widthValue, mSymbolScroll);
        setScrollableByWidth(widthValue, mDividerScroll);
        setScrollableByWidth(widthValue, mTemplateScroll);
        setScrollableByWidth(widthValue, mTabScroll);
    }

    // Scrolling is only enabled while the given width is smaller than the screen width
    private void setScrollableByWidth(int screenWidth, LockableHorizontalScrollView scrollView) {
        // setScrollable receives true only for a strictly smaller width. With a 1080 px screen, a
        // width of 900 gives true and 1080 gives false.
        boolean lockScroll = screenWidth < ScreenMetrics.screenWidth;
        if (scrollView == null) {
            return;
        }
        scrollView.setScrollable(lockScroll);
    }

    /**
     * Stored here and read at event time by mDragStyleListener. Passing null stops the forwarding.
     */
    public void setOnDragStyleListener(StyleDragListener listener) {
        mOnDragStyleListener = listener;
    }

    /**
     * Passing null makes button clicks log a message and return without dispatching.
     */
    public void setOnEffectPacksPanelListener(OnEffectPacksPanelListener listener) {
        mOnEffectPacksPanelListener = listener;
    }

    /**
     * Receives clicks from the four panels with the clicked view and the matching code constant.
     * The int argument is that code, not a view id.
     */
    public interface OnEffectPacksPanelListener {

        void onFontStyleClick(View view, int id);

        void onSymbolClick(View view, int id);

        void onDividerClick(View view, int id);

        void onTemplateClick(View view, int id);
    }
}
