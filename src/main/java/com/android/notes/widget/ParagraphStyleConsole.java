/*
 * Builds a vertically scrolling paragraph-formatting panel with three button rows: alignment,
 * bullet type, and clear/split. Each tap is forwarded to a ParagraphPanelListener that the host
 * sets. Alignment buttons go through toolbarClickListener and the other buttons through
 * onViewClick; while no listener is set, both log the tap and drop it. Selection state lives only
 * in the button views. The host pushes the current paragraph state in with setAlignment and
 * setBullet, and a tap updates that state locally before notifying the listener. Minimum widths
 * and scroll locking come from ScreenMetrics at construction, and applyGridOption refreshes them
 * when the grid changes.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.ScreenMetrics;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.TextSizeUtils;
import com.torviria.core.utils.G2CornerUtil;
import com.torviria.widget.responsive.grid.option.GridOp;

import accessibility.ViewStateBinder;

import theme.ThemeColorManager;

public class ParagraphStyleConsole extends ScrollView {
    private static final String TAG = "ParagraphStyleConsole";

    /**
     * Callbacks sent by this panel. Alignment codes are 0 for left, 1 for center and 2 for right.
     * Bullet codes are 1 for dot, 2 for number and 3 for checkbox. isChecked is false when the
     * tapped bullet was already selected.
     */
    public interface ParagraphPanelListener {
        void onAlignmentSelected(int alignmentType);
        void onBulletSelected(int bulletType, boolean isChecked);
        void onClearClicked();
        void onSplitClicked();
    }

    private LinearLayout alignmentGroup;
    /**
     * Each button row sits in its own lockable horizontal scroller, and setScrollableByWidth
     * switches that scroller's scrolling on or off.
     */
    private LockableHorizontalScrollView alignmentScroll;
    private LinearLayout bulletGroup;
    private LockableHorizontalScrollView bulletScroll;
    private NotesSymbolImageView leftAlignButton;
    private NotesSymbolImageView centerAlignButton;
    private NotesSymbolImageView rightAlignButton;
    private View bulletDotButton;
    private View bulletNumberButton;
    private View bulletCheckButton;
    private LinearLayout indentGroup;
    private LockableHorizontalScrollView indentScroll;
    /**
     * Stays null until setOnParagraphPanelListener is called, and every tap is ignored while it is
     * null.
     */
    private ParagraphPanelListener paragraphPanelListener;
    private View paddingContainer;

    /**
     * Handles the alignment buttons. It marks the tapped view as the only selected child of the
     * row, reports the tap, then sends that button's alignment code. A child with any other id
     * still changes the selection but notifies nothing.
     */
    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (paragraphPanelListener == null) {
                LogUtils2.warn(TAG, "<onCheckedChanged> mOnParagraphPanelListener == null");
                return;
            }
            // Re-enables every child of the row at alpha 1.0 and selects only the tapped one. This
            // undoes the dimmed state left by setAlignment(3) before the new choice is sent.
            setButtonsEnabled(true, v.getId());
            int viewId = v.getId();
            if (viewId == R.id.align_center) {
                reportOperation("7", true);
                paragraphPanelListener.onAlignmentSelected(1);
            } else if (viewId == R.id.align_right) {
                reportOperation("8", true);
                paragraphPanelListener.onAlignmentSelected(2);
            } else if (viewId == R.id.align_left) {
                reportOperation("6", true);
                paragraphPanelListener.onAlignmentSelected(0);
            }
        }
    };

    private View.OnClickListener viewClickListener;

    public ParagraphStyleConsole(Context context) {
        this(context, null);
    }

    public ParagraphStyleConsole(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ParagraphStyleConsole(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before initViews, because initViews attaches this listener to the
        // bullet, clear and split buttons. Done afterwards, those buttons would get a null click
        // listener.
        viewClickListener = v -> onViewClick(v);
        initViews();
    }

    // Minimum width of a button group: the screen width minus the side margins on both sides.
    private int computeMinWidth(int gridLevel) {
        // Grid level 3 or higher uses the 8dp margin, and lower levels use the 6dp one. Example:
        // on a 1080 px screen with a margin that resolves to 24 px, the result is 1080 - 2 * 24 =
        // 1032.
        float horizontalPadding = gridLevel > 2
                ? NotesBaseApplication.getInstance().getResources().getDimension(R.dimen.grid_side_margin_8dp)
                : NotesBaseApplication.getInstance().getResources().getDimension(R.dimen.grid_side_margin_6dp);
        // On screens that are not large, the 8dp margin is used whatever the grid level.
        if (!DeviceUtils3.isLargeScreen()) {
            horizontalPadding = NotesBaseApplication.getInstance().getResources()
                    .getDimension(R.dimen.grid_side_margin_8dp);
        }
        // The cast truncates, so a fractional margin rounds the width down.
        return (int) (ScreenMetrics.screenWidth - 2 * horizontalPadding);
    }

    /**
     * Inflates the layout into this view and wires every control. It must run after
     * viewClickListener is set. It must also run before updateBackgrounds, which dereferences the
     * button fields assigned here.
     */
    private void initViews() {
        inflate(getContext(), R.layout.notes_layout_paragraph_console, this);
        // No overscroll glow or stretch shows at the edges.
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        paddingContainer = findViewById(R.id.padding_container);
        float horizontalPadding;
        // A display scale at or above 1.0 gets the wider 8dp side padding, and a scale below 1.0
        // gets the 6dp one; PhotosConsole applies the same rule.
        if (DisplayUtils2.getScale() >= 1.0f) {
            horizontalPadding = NotesBaseApplication.getInstance().getResources()
                    .getDimension(R.dimen.grid_side_margin_8dp);
        } else {
            horizontalPadding = NotesBaseApplication.getInstance().getResources()
                    .getDimension(R.dimen.grid_side_margin_6dp);
        }
        paddingContainer.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);

        alignmentGroup = (LinearLayout) findViewById(R.id.alignment_button_group);
        alignmentScroll = (LockableHorizontalScrollView) findViewById(R.id.console_alignment_scroll);
        // The initial scroll lock uses the current width; applyGridOption re-evaluates it for all
        // three rows later.
        setScrollableByWidth(ScreenMetrics.currentWidth, alignmentScroll);

        leftAlignButton = (NotesSymbolImageView) findViewById(R.id.align_left);
        centerAlignButton = (NotesSymbolImageView) findViewById(R.id.align_center);
        rightAlignButton = (NotesSymbolImageView) findViewById(R.id.align_right);

        // The same theme corner radius is applied to the alignment, bullet and indent groups.
        float cornerRadius = ThemeColorManager.getInstance().getCornerRadius(11);
        G2CornerUtil.setViewG2Corner(alignmentGroup, cornerRadius);

        bulletGroup = (LinearLayout) findViewById(R.id.bullet_button_group);
        bulletScroll = (LockableHorizontalScrollView) findViewById(R.id.console_bullet_scroll);
        setScrollableByWidth(ScreenMetrics.currentWidth, bulletScroll);
        G2CornerUtil.setViewG2Corner(bulletGroup, cornerRadius);

        indentGroup = (LinearLayout) findViewById(R.id.indent_button_group);
        indentScroll = (LockableHorizontalScrollView) findViewById(R.id.console_indent_scroll);
        setScrollableByWidth(ScreenMetrics.currentWidth, indentScroll);
        G2CornerUtil.setViewG2Corner(indentGroup, cornerRadius);

        // Only ImageView children of the alignment row get the click listener, so a child of any
        // other type never triggers an alignment callback.
        for (int i = 0; i < alignmentGroup.getChildCount(); i++) {
            if (alignmentGroup.getChildAt(i) instanceof ImageView) {
                final ImageView imageView = (ImageView) alignmentGroup.getChildAt(i);
                imageView.setOnClickListener(toolbarClickListener);
                // The supplier reads isSelected each time it is called, so it follows later
                // setSelected calls from taps, setAlignment and setButtonsEnabled.
                ViewStateBinder.bindSelected(imageView, () -> imageView.isSelected());
            }
        }

        NotesSymbolTextView alignLeftSymbol = (NotesSymbolTextView) findViewById(R.id.align_left_symbol);
        NotesSymbolTextView alignCenterSymbol = (NotesSymbolTextView) findViewById(R.id.align_center_symbol);
        NotesSymbolTextView alignRightSymbol = (NotesSymbolTextView) findViewById(R.id.align_right_symbol);

        String alignLeftDesc = getResources().getString(R.string.align_left);
        String alignRightDesc = getResources().getString(R.string.align_right);

        // In right-to-left layouts the left and right buttons swap their icons and descriptions.
        if (DisplayUtils.isRtl()) {
            leftAlignButton.setContentDescription(alignRightDesc);
            rightAlignButton.setContentDescription(alignLeftDesc);
            leftAlignButton.setSymbolTextAndSrc(
                    ResourceUtils2.formatString(R.string.bbk_icon_symbol_icon_type, R.string.icon_name_text_align_right),
                    R.drawable.symbol_list_text_align_right);
            rightAlignButton.setSymbolTextAndSrc(
                    ResourceUtils2.formatString(R.string.bbk_icon_symbol_icon_type, R.string.icon_name_text_align_left),
                    R.drawable.symbol_list_text_align_left);
            // The symbol labels also take direction-specific icons; the left symbol only changes
            // its default drawable, while the center and right symbols get new symbol text as
            // well.
            alignLeftSymbol.setDefaultSrc(R.drawable.symbol_list_text_layout_all_right);
            alignCenterSymbol.setSymbolTextAndSrc(
                    ResourceUtils2.formatString(R.string.bbk_icon_symbol_icon_type, R.string.icon_name_text_layout_all_center),
                    R.drawable.symbol_list_text_justify_center);
            alignRightSymbol.setSymbolTextAndSrc(
                    ResourceUtils2.formatString(R.string.bbk_icon_symbol_icon_type, R.string.icon_name_text_layout_right_rtl),
                    R.drawable.symbol_list_text_layout_right_rtl);
        } else {
            leftAlignButton.setContentDescription(alignLeftDesc);
            rightAlignButton.setContentDescription(alignRightDesc);
            leftAlignButton.setSymbolTextAndSrc(
                    ResourceUtils2.formatString(R.string.bbk_icon_symbol_icon_type, R.string.icon_name_text_align_left),
                    R.drawable.symbol_list_text_align_left);
            rightAlignButton.setSymbolTextAndSrc(
                    ResourceUtils2.formatString(R.string.bbk_icon_symbol_icon_type, R.string.icon_name_text_align_right),
                    R.drawable.symbol_list_text_align_right);
            alignLeftSymbol.setDefaultSrc(R.drawable.symbol_list_text_layout_all_left);
            alignCenterSymbol.setSymbolTextAndSrc(
                    ResourceUtils2.formatString(R.string.bbk_icon_symbol_icon_type, R.string.icon_name_text_layout_all_left),
                    R.drawable.symbol_list_text_justify_left);
            alignRightSymbol.setSymbolTextAndSrc(
                    ResourceUtils2.formatString(R.string.bbk_icon_symbol_icon_type, R.string.icon_name_text_layout_all_right),
                    R.drawable.symbol_list_text_layout_right);
        }

        // All three bullet buttons share viewClickListener, and onViewClick tells them apart by
        // view id.
        bulletDotButton = findViewById(R.id.bullet_dot);
        bulletDotButton.setOnClickListener(viewClickListener);
        ViewStateBinder.bindSelected(bulletDotButton, () -> isBulletDotSelected());

        bulletNumberButton = findViewById(R.id.bullet_number);
        bulletNumberButton.setOnClickListener(viewClickListener);
        ViewStateBinder.bindSelected(bulletNumberButton, () -> isBulletNumberSelected());

        bulletCheckButton = findViewById(R.id.bullet_checkbox);
        bulletCheckButton.setOnClickListener(viewClickListener);
        ViewStateBinder.bindSelected(bulletCheckButton, () -> isBulletCheckSelected());

        // Clear and split are one-shot buttons with no selection binding.
        findViewById(R.id.indent_clear).setOnClickListener(viewClickListener);
        findViewById(R.id.indent_split).setOnClickListener(viewClickListener);

        // Reads the same three symbol views again as TextViews, so their size cap and bold weight
        // are set in one place.
        TextView[] paragraphTexts = new TextView[]{
                (TextView) findViewById(R.id.align_left_symbol),
                (TextView) findViewById(R.id.align_center_symbol),
                (TextView) findViewById(R.id.align_right_symbol)
        };
        TextSizeUtils.limitTextSize(3, paragraphTexts);
        FontUtils.FontWeight boldFontWeight = FontUtils.FontWeight.LEGACY_W650;
        FontUtils.applyDefaultFontToTextView(paragraphTexts[0], boldFontWeight);
        FontUtils.applyDefaultFontToTextView(paragraphTexts[1], boldFontWeight);
        FontUtils.applyDefaultFontToTextView(paragraphTexts[2], boldFontWeight);
        // Sets the group minimum widths for the current grid level at startup; applyGridOption
        // does it again when the grid changes.
        applyMinWidth(ScreenMetrics.getGridLevel());
        updateBackgrounds();
    }

    private boolean isBulletDotSelected() {
        return bulletDotButton.isSelected();
    }

    private boolean isBulletNumberSelected() {
        return bulletNumberButton.isSelected();
    }

    private boolean isBulletCheckSelected() {
        return bulletCheckButton.isSelected();
    }

    /**
     * Drops fast repeated taps and taps made while no listener is set, then either toggles the
     * tapped bullet or fires clear or split. At most one bullet stays selected. Example: tapping
     * an unselected dot selects it, clears number and checkbox, and calls onBulletSelected(1,
     * true). Tapping the selected dot again deselects it and calls onBulletSelected(1, false).
     */
    private void onViewClick(View v) {
        if (FastClickUtils.isKeyFastClick(v)) {
            LogUtils2.info(TAG, "<onClick> fast click");
            return;
        }
        if (paragraphPanelListener == null) {
            LogUtils2.warn(TAG, "<onClick> mOnParagraphPanelListener == null");
            return;
        }
        LogUtils2.info(TAG, "<onClick> click: " + v.toString());
        int viewId = v.getId();
        // Computed before any setSelected call, so it is the inverse of the state the view had
        // before this tap.
        boolean isSelected = !v.isSelected();

        if (viewId == R.id.bullet_dot) {
            reportOperation("2", isSelected);
            bulletDotButton.setSelected(isSelected);
            bulletNumberButton.setSelected(false);
            bulletCheckButton.setSelected(false);
            paragraphPanelListener.onBulletSelected(1, isSelected);
        } else if (viewId == R.id.bullet_number) {
            reportOperation("3", isSelected);
            bulletDotButton.setSelected(false);
            bulletNumberButton.setSelected(isSelected);
            bulletCheckButton.setSelected(false);
            paragraphPanelListener.onBulletSelected(2, isSelected);
        } else if (viewId == R.id.bullet_checkbox) {
            reportOperation("9", isSelected);
            bulletDotButton.setSelected(false);
            bulletNumberButton.setSelected(false);
            bulletCheckButton.setSelected(isSelected);
            paragraphPanelListener.onBulletSelected(3, isSelected);
        } else if (viewId == R.id.indent_clear) {
            // Clear and split have no toggle state, so their statistics event always carries the
            // selected flag.
            reportOperation("5", true);
            paragraphPanelListener.onClearClicked();
        } else if (viewId == R.id.indent_split) {
            reportOperation("4", true);
            paragraphPanelListener.onSplitClicked();
        }
    }

    /**
     * Sends one statistics event with the button's operation id. oper_type is "1" when isSelected
     * is true and "3" when it is false.
     */
    private static void reportOperation(String operationId, boolean isSelected) {
        StatisticsUtils.reportEvent("040|83|13|10", true, "btm_name", operationId, "oper_type", isSelected ? "1" : "3");
    }

    /**
     * Applies the enabled flag and an alpha of 1.0 or 0.3 to every child of the alignment row. It
     * then selects only the child whose id equals selectedViewId. setAlignment passes -1 so that
     * none of the three alignment buttons is selected.
     */
    private void setButtonsEnabled(boolean enabled, int selectedViewId) {
        for (int i = 0; i < alignmentGroup.getChildCount(); i++) {
            View childView = alignmentGroup.getChildAt(i);
            childView.setEnabled(enabled);
            childView.setAlpha(enabled ? 1.0f : 0.3f);
            childView.setSelected(childView.getId() == selectedViewId);
        }
    }

    /**
     * The null checks let this run even when a group was not found in the inflated layout.
     */
    private void applyMinWidth(int gridLevel) {
        int minWidth = computeMinWidth(gridLevel);
        if (alignmentGroup != null) {
            alignmentGroup.setMinimumWidth(minWidth);
        }
        if (bulletGroup != null) {
            bulletGroup.setMinimumWidth(minWidth);
        }
        if (indentGroup != null) {
            indentGroup.setMinimumWidth(minWidth);
        }
    }

    // Scrolling is only enabled when the available width is narrower than the screen width.
    private void setScrollableByWidth(int width, LockableHorizontalScrollView scrollView) {
        boolean shouldScroll = width < ScreenMetrics.screenWidth;
        if (scrollView == null) {
            return;
        }
        scrollView.setScrollable(shouldScroll);
    }

    /**
     * Picks the dark or light drawable from the theme's night mode; call it again after a theme
     * change to restyle the buttons. The clear and split buttons keep their layout backgrounds.
     */
    public void updateBackgrounds() {
        int backgroundRes = ThemeColorManager.getInstance().isNightMode() ? R.drawable.notes_edit_panel_paragraph_dark
                : R.drawable.notes_edit_panel_paragraph;
        leftAlignButton.setBackgroundResource(backgroundRes);
        centerAlignButton.setBackgroundResource(backgroundRes);
        rightAlignButton.setBackgroundResource(backgroundRes);
        // Clearing first resets the view's stored background resource id. setBackgroundResource
        // then reloads the drawable even when the id is the same as before.
        bulletDotButton.setBackground(null);
        bulletDotButton.setBackgroundResource(backgroundRes);
        bulletNumberButton.setBackground(null);
        bulletNumberButton.setBackgroundResource(backgroundRes);
        bulletCheckButton.setBackground(null);
        bulletCheckButton.setBackgroundResource(backgroundRes);
    }

    /**
     * Replaces the side padding set in initViews with the caller's value, truncated to whole
     * pixels.
     */
    public void applyPadding(float horizontalPadding, boolean useLineSpacing) {
        if (paddingContainer != null) {
            paddingContainer.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);
        }
    }

    /**
     * Maps an alignment code from the host onto the row. 4 enables all buttons with none selected,
     * and 3 disables and dims all of them. 1 and 2 select center and right, and any other value
     * selects left. Unlike a tap, this never calls the listener.
     */
    public void setAlignment(int alignment) {
        if (alignment == 4) {
            setButtonsEnabled(true, -1);
        } else if (alignment == 3) {
            setButtonsEnabled(false, -1);
        } else if (alignment == 1) {
            setButtonsEnabled(true, R.id.align_center);
        } else if (alignment == 2) {
            setButtonsEnabled(true, R.id.align_right);
        } else {
            setButtonsEnabled(true, R.id.align_left);
        }
    }

    /**
     * Sets the bullet buttons to match a type code without notifying the listener. 1, 2 and 3
     * select dot, number and checkbox; any other value clears all three.
     */
    public void setBullet(int bulletType) {
        if (bulletType == 1) {
            bulletDotButton.setSelected(true);
            bulletNumberButton.setSelected(false);
            bulletCheckButton.setSelected(false);
        } else if (bulletType == 2) {
            bulletDotButton.setSelected(false);
            bulletNumberButton.setSelected(true);
            bulletCheckButton.setSelected(false);
        } else if (bulletType == 3) {
            bulletDotButton.setSelected(false);
            bulletNumberButton.setSelected(false);
            bulletCheckButton.setSelected(true);
        } else {
            bulletDotButton.setSelected(false);
            bulletNumberButton.setSelected(false);
            bulletCheckButton.setSelected(false);
        }
    }

    public void setOnParagraphPanelListener(ParagraphPanelListener listener) {
        paragraphPanelListener = listener;
    }

    /**
     * Recomputes the group minimum widths from the breakpoint level. It then re-decides scrolling
     * for all three rows from the grid layout's width instead of the screen's current width.
     */
    public void applyGridOption(GridOp gridOp) {
        applyMinWidth(gridOp.getBreakPoint().getLevel());
        int screenWidth = gridOp.getGridLayout().getWidth();
        setScrollableByWidth(screenWidth, alignmentScroll);
        setScrollableByWidth(screenWidth, bulletScroll);
        setScrollableByWidth(screenWidth, indentScroll);
    }
}
