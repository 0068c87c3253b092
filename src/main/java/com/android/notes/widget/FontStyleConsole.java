/*
 * A scrolling text-formatting panel that inflates a layout with five character-style toggle
 * buttons, a radio group of eleven font sizes and a radio group of color swatches, and passes the
 * user's choices to a FontPanelListener. Taps, size checks and color clicks go through three
 * lambda fields into onStyleClick, onFontSizeChanged and onFontColorClick. Those methods turn view
 * IDs into listener calls, and the style toggles also send stats reports tagged with statSource.
 * Drag events from every button and group pass through one forwarder to an optional
 * StyleDragListener. The host pushes the current text state in through the setX methods and calls
 * onBreakPointChange when the layout changes, so padding, size spacing, swatch width and
 * horizontal scrolling are recomputed from the new width.
 */
package com.android.notes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import dragdrop.DragSource;
import dragdrop.StyleDragListener;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NoteStatsReporter;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.ScreenMetrics;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.CharacterStyleDraggableRadioButton;
import com.android.notes.widget.drag.CustomRadioGroup;
import com.android.notes.widget.drag.DraggableStyleButton;
import com.torviria.core.utils.G2CornerUtil;
import com.torviria.widget.responsive.grid.option.GridOp;
import com.torviria.widget.selection.VRadioButton;

import accessibility.ViewStateBinder;

import theme.ThemeColorManager;

/**
 * Extends ScrollView so the whole panel scrolls vertically, while the font-size row has its own
 * LockableHorizontalScrollView whose scrolling is switched on or off by width.
 */
public class FontStyleConsole extends ScrollView {
    private static final String TAG = "FontStyleConsole";

    private CharacterStyleDraggableButton boldButton;
    private CharacterStyleDraggableButton italicButton;
    private CharacterStyleDraggableButton underlineButton;
    private CharacterStyleDraggableButton strikethroughButton;
    private CharacterStyleDraggableButton highlightButton;
    /**
     * Null until setFontPanelListener is called. While it is null, all three input handlers log
     * and return, so taps made before wiring reach no callback.
     */
    private FontPanelListener fontPanelListener;
    /**
     * Optional drag target; styleDragForwarder checks it for null on every event, so it can be set
     * late or cleared.
     */
    private StyleDragListener styleDragListener;
    /**
     * Written by both setStyleDragListener and setFontPanelListener, so whichever ran last decides
     * the value. Passed as the first argument of every stats report from onStyleClick.
     */
    private String statSource;

    private CustomRadioGroup fontSizeGroup;
    /**
     * Besides holding the 10 button, its measured width is used in updateFontSizeSpacing as the
     * width of all eleven size buttons.
     */
    private CharacterStyleDraggableRadioButton fontSize10RadioButton;
    private CharacterStyleDraggableRadioButton fontSize12RadioButton;
    private CharacterStyleDraggableRadioButton fontSize14RadioButton;
    private CharacterStyleDraggableRadioButton fontSize16RadioButton;
    private CharacterStyleDraggableRadioButton fontSize18RadioButton;
    private CharacterStyleDraggableRadioButton fontSize20RadioButton;
    private CharacterStyleDraggableRadioButton fontSize24RadioButton;
    private CharacterStyleDraggableRadioButton fontSize36RadioButton;
    private CharacterStyleDraggableRadioButton fontSize48RadioButton;
    private CharacterStyleDraggableRadioButton fontSize64RadioButton;
    private CharacterStyleDraggableRadioButton fontSize72RadioButton;

    private CustomRadioGroup fontColorGroup;
    /**
     * Field initializers run after super() returns and before the constructor body calls
     * initViews. This value and the listener fields declared further down are therefore ready when
     * initViews wires them. It is subtracted twice, once per side, in both width calculations.
     */
    private int horizontalPadding = getResources().getDimensionPixelOffset(2131165463);
    /**
     * The swatch size read by createSolidDrawable and createColorDrawable. It must be set before
     * updateColorSwatches runs; setColorSwatchWidth changes it and then rebuilds every swatch.
     */
    private int swatchWidth;
    private int swatchHeight;
    /**
     * Check-icon drawable, built lazily on the first createColorDrawable call and kept for reuse;
     * each swatch draws a copy of it.
     */
    private Drawable baseDrawable;
    private View contentView;

    private View fontSizeContainer;
    private LockableHorizontalScrollView fontSizeScroller;
    /**
     * Set only by setHorizontalPadding. It picks between two default dimensions in
     * updateFontSizeSpacing and updateColorSwatchWidth, so it takes effect on the next
     * onBreakPointChange, not at once.
     */
    private boolean isFullScreen;

    public FontStyleConsole(Context context) {
        this(context, null);
    }

    public FontStyleConsole(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FontStyleConsole(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The three listener fields are built once, so removing and re-adding them (as setFontSize
     * does) restores the same instances.
     */
    private final OnClickListener styleClickListener = v -> onStyleClick(v);

    private final RadioGroup.OnCheckedChangeListener fontSizeCheckListener = (group, checkedId) -> onFontSizeChanged(group, checkedId);

    private final OnClickListener fontColorClickListener = v -> onFontColorClick(v);

    /**
     * The order of steps matters. The layout must be inflated before any findViewById. swatchWidth
     * and swatchHeight must be read before updateColorSwatches. bindFontSizeButtons must assign
     * the size-button fields before updateButtonBackgrounds dereferences them.
     */
    private void initViews() {
        View.inflate(getContext(), 2131493148, this);

        // Turns off the overscroll effect for the outer vertical scroll.
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        contentView = findViewById(2131298149);
        // One themed radius, taken at index 11, is applied to the size container and the two other
        // containers found below.
        float radius = ThemeColorManager.getInstance().getCornerRadius(11);
        fontSizeContainer = findViewById(2131297439);
        fontSizeScroller = findViewById(2131297438);
        G2CornerUtil.setViewG2Corner(fontSizeContainer, radius);
        // Uses the current width at inflation time; onBreakPointChange repeats this with the grid
        // width later.
        setScrollableForScreen(ScreenMetrics.currentWidth, fontSizeScroller);
        G2CornerUtil.setViewG2Corner(findViewById(2131297409), radius);
        G2CornerUtil.setViewG2Corner(findViewById(2131297404), radius);

        float padding;
        // The display scale picks which of two padding dimensions is applied to both sides of the
        // content view. onBreakPointChange may later replace this padding using breakpoint rules
        // instead.
        if (DisplayUtils2.getDisplayScale() >= 1.0f) {
            padding = NotesBaseApplication.getInstance().getResources().getDimension(2131165664);
        } else {
            padding = NotesBaseApplication.getInstance().getResources().getDimension(2131165663);
        }
        contentView.setPadding((int) padding, 0, (int) padding, 0);

        // The five style buttons are wired the same way: a built icon drawable, the shared click
        // listener, the drag forwarder, and a ViewStateBinder binding that reads the button's
        // selected flag each time it is queried.
        boldButton = findViewById(2131297033);
        int iconSize = ResourceUtils2.getDimensionPixelSize(2131168573);
        Drawable boldDrawable = ResourceUtils2.createIconDrawable(iconSize, 500, 2131101700, null, ResourceUtils2.combineStrings(2131757591, 2131757577), 2131232968);
        boldButton.setImageDrawable(boldDrawable);
        boldButton.setOnClickListener(styleClickListener);
        boldButton.setOnStyleDragListener(styleDragForwarder);
        ViewStateBinder.bindState(boldButton, this::isBoldSelected);

        italicButton = findViewById(2131297035);
        Drawable italicDrawable = ResourceUtils2.createIconDrawable(iconSize, 500, 2131101700, null, ResourceUtils2.combineStrings(2131757591, 2131757579), 2131232970);
        italicButton.setImageDrawable(italicDrawable);
        italicButton.setOnClickListener(styleClickListener);
        italicButton.setOnStyleDragListener(styleDragForwarder);
        ViewStateBinder.bindState(italicButton, this::isItalicSelected);

        underlineButton = findViewById(2131297037);
        Drawable underlineDrawable = ResourceUtils2.createIconDrawable(iconSize, 500, 2131101700, null, ResourceUtils2.combineStrings(2131757591, 2131757582), 2131232983);
        underlineButton.setImageDrawable(underlineDrawable);
        underlineButton.setOnClickListener(styleClickListener);
        underlineButton.setOnStyleDragListener(styleDragForwarder);
        ViewStateBinder.bindState(underlineButton, this::isUnderlineSelected);

        strikethroughButton = findViewById(2131297036);
        Drawable strikethroughDrawable = ResourceUtils2.createIconDrawable(iconSize, 500, 2131101700, null, ResourceUtils2.combineStrings(2131757591, 2131757581), 2131232982);
        strikethroughButton.setImageDrawable(strikethroughDrawable);
        strikethroughButton.setOnClickListener(styleClickListener);
        strikethroughButton.setOnStyleDragListener(styleDragForwarder);
        ViewStateBinder.bindState(strikethroughButton, this::isStrikethroughSelected);

        highlightButton = findViewById(2131297034);
        // The highlight icon uses its own factory, which takes an extra color resource and the
        // icon size, unlike the other four style icons.
        Drawable highlightDrawable = ResourceUtils2.createHighlightIconDrawable(500, 2131101700, 2131101701, null, ResourceUtils2.combineStrings(2131757591, 2131757578), 2131232969, iconSize, false);
        highlightButton.setImageDrawable(highlightDrawable);
        highlightButton.setOnClickListener(styleClickListener);
        highlightButton.setOnStyleDragListener(styleDragForwarder);
        ViewStateBinder.bindState(highlightButton, this::isHighlightSelected);

        fontSizeGroup = findViewById(2131298899);
        // This checked-change listener is the one setFontSize removes and restores around
        // programmatic checks.
        fontSizeGroup.setOnCheckedChangeListener(fontSizeCheckListener);
        fontSizeGroup.setOnStyleDragListener(styleDragForwarder);

        fontColorGroup = findViewById(2131298898);
        // Colors are reported through a per-item click listener that reads the group's checked ID
        // at click time, not through a checked-change callback.
        fontColorGroup.setItemOnClickListener(fontColorClickListener);
        fontColorGroup.setOnStyleDragListener(styleDragForwarder);

        swatchWidth = getResources().getDimensionPixelOffset(2131165666);
        swatchHeight = getResources().getDimensionPixelOffset(2131165665);

        // Must run before updateButtonBackgrounds at the end of this method, and before any
        // updateFontSizeSpacing call, because both use the size-button fields it fills.
        bindFontSizeButtons();
        updateColorSwatches();

        // The two heading labels get content descriptions, a size limit through
        // TextSizeUtils.limitTextSize with 3, and the default font at the LEGACY_W650 weight.
        TextView[] tvArr = new TextView[]{findViewById(2131299714), findViewById(2131299713)};
        tvArr[0].setContentDescription(getContext().getString(2131755106));
        tvArr[1].setContentDescription(getContext().getString(2131755964));
        TextSizeUtils.limitTextSize(3, tvArr);
        FontUtils.FontWeight mediumWeight = FontUtils.FontWeight.LEGACY_W650;
        FontUtils.applyDefaultFontToTextView(tvArr[0], mediumWeight);
        FontUtils.applyDefaultFontToTextView(tvArr[1], mediumWeight);

        // Gives the size container an initial minimum width from the current breakpoint level,
        // before any grid callback arrives.
        updateContainerMinWidth(ScreenMetrics.getBreakPointLevel());
        updateButtonBackgrounds();
    }

    /**
     * RadioGroup reports -1 when nothing is checked, which never equals a child ID, so this
     * returns false for every swatch after clearCheck.
     */
    private boolean isFontColorChecked(VRadioButton child) {
        return fontColorGroup.getCheckedRadioButtonId() == child.getId();
    }

    /**
     * Each size predicate compares the group's checked ID with one fixed button ID. They are
     * handed to ViewStateBinder.bindState as suppliers, so the checked state is read when it is
     * queried, not copied once.
     */
    private boolean isFontSize14Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298777;
    }

    private boolean isFontSize16Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298778;
    }

    private boolean isFontSize18Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298779;
    }

    private boolean isFontSize20Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298780;
    }

    private boolean isFontSize24Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298781;
    }

    private boolean isFontSize36Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298782;
    }

    private boolean isFontSize48Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298783;
    }

    private boolean isFontSize64Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298784;
    }

    private boolean isFontSize72Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298785;
    }

    private boolean isFontSize10Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298775;
    }

    private boolean isFontSize12Checked() {
        return fontSizeGroup.getCheckedRadioButtonId() == 2131298776;
    }

    /**
     * The style predicates likewise read the live selected flag, so setBold and the other setters
     * are reflected without rebinding.
     */
    private boolean isBoldSelected() {
        return boldButton.isSelected();
    }

    private boolean isItalicSelected() {
        return italicButton.isSelected();
    }

    private boolean isUnderlineSelected() {
        return underlineButton.isSelected();
    }

    private boolean isStrikethroughSelected() {
        return strikethroughButton.isSelected();
    }

    private boolean isHighlightSelected() {
        return highlightButton.isSelected();
    }

    /**
     * The fast-click filter runs before the listener null check, so a rapid second tap is dropped
     * even when a listener is set. Unknown IDs match no branch and do nothing.
     */
    private void onStyleClick(View v) {
        if (FastClickUtils.isKeyFastClick(v)) {
            LogUtils2.info(TAG, "<onClick> fast click");
            return;
        }
        LogUtils2.info(TAG, "<onClick> click: " + v.toString());
        if (fontPanelListener == null) {
            LogUtils2.info(TAG, "<onClick> mFontPanelListener ==null");
            return;
        }

        int id = v.getId();
        if (id == 2131297033) {
            // isSelected is read after the listener call, so the report reflects the state the
            // listener left. If bold ends up selected, apply-bold is sent; if not, cancel-bold.
            // The same pattern is used for each style below.
            fontPanelListener.onBoldClick(boldButton);
            if (boldButton.isSelected()) {
                NoteStatsReporter.report(statSource, "bold", "apply-bold");
            } else {
                NoteStatsReporter.report(statSource, "bold", "cancel-bold");
            }
        } else if (id == 2131297035) {
            fontPanelListener.onItalicClick(italicButton);
            if (italicButton.isSelected()) {
                NoteStatsReporter.report(statSource, "italic", "apply-italic");
            } else {
                NoteStatsReporter.report(statSource, "italic", "cancel-italic");
            }
        } else if (id == 2131297037) {
            fontPanelListener.onUnderlineClick(underlineButton);
            if (underlineButton.isSelected()) {
                NoteStatsReporter.report(statSource, "underline", "apply-underline");
            } else {
                NoteStatsReporter.report(statSource, "underline", "cancel-underline");
            }
        } else if (id == 2131297036) {
            fontPanelListener.onStrikethroughClick(strikethroughButton);
            if (strikethroughButton.isSelected()) {
                NoteStatsReporter.report(statSource, "strikethrough", "apply-strikethrough");
            } else {
                NoteStatsReporter.report(statSource, "strikethrough", "cancel-strikethrough");
            }
        } else if (id == 2131297034) {
            fontPanelListener.onHighlightClick(highlightButton);
            if (highlightButton.isSelected()) {
                NoteStatsReporter.report(statSource, "highlight", "apply-highlight");
            } else {
                NoteStatsReporter.report(statSource, "highlight", "cancel-highlight");
            }
        }
    }

    /**
     * Maps the checked button ID to its point size. A checkedId of -1, as after clearCheck,
     * matches no branch and sends no callback.
     */
    private void onFontSizeChanged(android.widget.RadioGroup group, int checkedId) {
        if (fontPanelListener == null) {
            LogUtils2.info(TAG, "<onCheckedChanged> font size > mFontPanelListener ==null");
            return;
        }
        if (checkedId == 2131298775) {
            fontPanelListener.onFontSizeSelected(10);
        } else if (checkedId == 2131298776) {
            fontPanelListener.onFontSizeSelected(12);
        } else if (checkedId == 2131298777) {
            fontPanelListener.onFontSizeSelected(14);
        } else if (checkedId == 2131298778) {
            fontPanelListener.onFontSizeSelected(16);
        } else if (checkedId == 2131298779) {
            fontPanelListener.onFontSizeSelected(18);
        } else if (checkedId == 2131298780) {
            fontPanelListener.onFontSizeSelected(20);
        } else if (checkedId == 2131298781) {
            fontPanelListener.onFontSizeSelected(24);
        } else if (checkedId == 2131298782) {
            fontPanelListener.onFontSizeSelected(36);
        } else if (checkedId == 2131298783) {
            fontPanelListener.onFontSizeSelected(48);
        } else if (checkedId == 2131298784) {
            fontPanelListener.onFontSizeSelected(64);
        } else if (checkedId == 2131298785) {
            fontPanelListener.onFontSizeSelected(72);
        }
    }

    /**
     * The clicked view is not examined; the group's checked ID decides the index. The nine swatch
     * IDs map in order to indices 0 to 8, the same order as the color array entries in
     * updateColorSwatches, and no checked ID means no callback.
     */
    private void onFontColorClick(View v) {
        if (fontPanelListener == null) {
            LogUtils2.info(TAG, "<onCheckedChanged> font color > mFontPanelListener ==null");
            return;
        }

        int checkedId = fontColorGroup.getCheckedRadioButtonId();
        if (checkedId == 2131298766) {
            fontPanelListener.onFontColorSelected(0);
        } else if (checkedId == 2131298767) {
            fontPanelListener.onFontColorSelected(1);
        } else if (checkedId == 2131298768) {
            fontPanelListener.onFontColorSelected(2);
        } else if (checkedId == 2131298769) {
            fontPanelListener.onFontColorSelected(3);
        } else if (checkedId == 2131298770) {
            fontPanelListener.onFontColorSelected(4);
        } else if (checkedId == 2131298771) {
            fontPanelListener.onFontColorSelected(5);
        } else if (checkedId == 2131298772) {
            fontPanelListener.onFontColorSelected(6);
        } else if (checkedId == 2131298773) {
            fontPanelListener.onFontColorSelected(7);
        } else if (checkedId == 2131298774) {
            fontPanelListener.onFontColorSelected(8);
        }
    }

    /**
     * isFullScreen chooses which default dimension serves as the lower bound for the width.
     */
    private void updateColorSwatchWidth(int screenWidth) {
        int defaultSwatchWidth = getResources().getDimensionPixelOffset(isFullScreen ? 2131165667 : 2131165666);
        // Nine swatches in a row with 2dp gaps between them
        int buttonWidth = (screenWidth - horizontalPadding * 2 - contentView.getPaddingStart() * 2 - DisplayUtils.dpToPx(2.0f) * 8) / 9;
        // The computed width wins only when it is larger than the default. Example: 1080 px width,
        // horizontalPadding 40, paddingStart 48 and 2dp = 6 px gives (1080 - 80 - 96 - 48) / 9 =
        // 95 after integer division; if the default is 90, swatches become 95 px wide.
        if (buttonWidth > defaultSwatchWidth) {
            setColorSwatchWidth(buttonWidth);
        } else {
            setColorSwatchWidth(defaultSwatchWidth);
        }
    }

    /**
     * The height is re-read from the same dimension initViews used, so only the width changes.
     * Every swatch drawable is then rebuilt with the new size.
     */
    private void setColorSwatchWidth(int width) {
        swatchWidth = width;
        swatchHeight = getResources().getDimensionPixelOffset(2131165665);
        updateColorSwatches();
    }

    /**
     * Spreads eleven buttons over the width with ten gaps between them. isFullScreen picks the
     * default gap, which is used whenever the computed gap is smaller.
     */
    private void updateFontSizeSpacing(int screenWidth) {
        int defaultFontSizeSpacing = getResources().getDimensionPixelOffset(isFullScreen ? 2131165669 : 2131165668);
        int buttonWidth = fontSize10RadioButton.getWidth();
        int fallbackWidth = DisplayUtils.dpToPx(24.0f);
        // A width of 10px or less means the button has not been laid out yet
        int mRb10Width = buttonWidth <= 10 ? fallbackWidth : buttonWidth;
        // Example: 1080 px width, button width 72, horizontalPadding 40, paddingStart 48 gives
        // (1080 - 792 - 80 - 96) / 10 = 11 px per gap, which is used only if it exceeds the
        // default.
        int fontSizeSpace = (screenWidth - (mRb10Width * 11) - (horizontalPadding * 2) - contentView.getPaddingStart() * 2) / 10;
        LogUtils2.debug(TAG, "updateFontSizeSpace  space = " + fontSizeSpace + "   horizontalSpace = " + defaultFontSizeSpacing + ", mRb10.getWidth() = " + fontSize10RadioButton.getWidth() + " isFullScreen = " + isFullScreen);
        if (fontSizeSpace > defaultFontSizeSpacing) {
            setFontSizeDividerWidth(fontSizeSpace);
        } else {
            setFontSizeDividerWidth(defaultFontSizeSpacing);
        }
    }

    /**
     * calculateContainerWidth is evaluated even when the container is null; only the setter call
     * is skipped.
     */
    private void updateContainerMinWidth(int breakPoint) {
        int minWidth = calculateContainerWidth(breakPoint);
        if (fontSizeContainer != null) {
            fontSizeContainer.setMinimumWidth(minWidth);
        }
    }

    /**
     * Scrolling is enabled only when the given width is below ScreenMetrics.fullWidth. For
     * example, a 700 px column against a 1080 px full width needs a scrollable row; at full width
     * the row is locked.
     */
    private void setScrollableForScreen(int screenWidth, LockableHorizontalScrollView mScroller) {
        boolean needScroll = screenWidth < ScreenMetrics.fullWidth;
        if (mScroller == null) {
            return;
        }
        mScroller.setScrollable(needScroll);
    }

    /**
     * Builds the checked-state swatch: a colored rectangle at swatch size with the check icon
     * drawn centred on top.
     */
    private Drawable createColorDrawable(int color) {
        GradientDrawable colorLayer = new GradientDrawable();
        colorLayer.setColor(color);
        colorLayer.setShape(GradientDrawable.RECTANGLE);
        colorLayer.setSize(swatchWidth, swatchHeight);
        // The check icon is created on the first call and cached for later calls.
        if (baseDrawable == null) {
            int iconSize = ResourceUtils2.getDimensionPixelSize(2131168572);
            baseDrawable = ResourceUtils2.createCheckedIconDrawable(iconSize, 350, 2131101927, ResourceUtils2.combineStrings(2131757591, 2131757580), 2131233842);
        }
        Drawable baseLayer;
        // When a ConstantState exists, newDrawable gives each swatch its own instance, so mutate()
        // on it leaves the cached icon and other swatches untouched. Without one, the cached
        // drawable itself is mutated and used.
        if (baseDrawable.getConstantState() != null){
            baseLayer = baseDrawable.getConstantState().newDrawable().mutate();
        } else {
            baseLayer = baseDrawable.mutate();
        }
        // Layer 0 is the color and layer 1 is the icon; the index 1 in the next calls refers to
        // the icon.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorLayer, baseLayer});
        // The check icon sits centred on the color. setLayerSize keeps
        // the icon at its intrinsic size instead of stretching it to the swatch.
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
        layerDrawable.setLayerSize(1, baseLayer.getIntrinsicWidth(), baseLayer.getIntrinsicHeight());
        return layerDrawable;
    }

    /**
     * Builds the unchecked-state swatch: a plain rectangle of the same size as the checked
     * version, so the button keeps its size when toggled.
     */
    private Drawable createSolidDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setSize(swatchWidth, swatchHeight);
        return drawable;
    }

    /**
     * Breakpoint levels above 2 select one padding dimension and levels 2 and below the other.
     * Non-adaptive devices always get the first, whatever the level. The result is fullWidth minus
     * padding on both sides, truncated: for example, 1080 - 2 × 48.0 = 984.
     */
    private int calculateContainerWidth(int deviceType) {
        float minPadding;
        if (deviceType > 2) {
            minPadding = NotesBaseApplication.getInstance().getResources().getDimension(2131165664);
        } else {
            minPadding = NotesBaseApplication.getInstance().getResources().getDimension(2131165663);
        }
        if (!DeviceUtils3.isAdaptiveDevice()) {
            minPadding = NotesBaseApplication.getInstance().getResources().getDimension(2131165664);
        }
        return (int) (ScreenMetrics.fullWidth - minPadding * 2.0f);
    }

    /**
     * Picks the night or day color array and gives each child of the color group a state-list
     * drawable built from the entry at its own index. A missing entry becomes transparent.
     */
    private void updateColorSwatches() {
        int defaultColor = getResources().getColor(android.R.color.transparent, null);
        android.content.res.TypedArray colorArray;
        if (DisplayUtils.sIsNightMode) {
            colorArray = getResources().obtainTypedArray(2130903065);
        } else {
            colorArray = getResources().obtainTypedArray(2130903064);
        }

        int count = fontColorGroup.getChildCount();
        for (int index = 0; index < count; index++) {
            int swatchColor = colorArray.getColor(index, defaultColor);
            Drawable normalDrawable = createSolidDrawable(swatchColor);
            Drawable selectedDrawable = createColorDrawable(swatchColor);
            StateListDrawable stateDrawable = new StateListDrawable();
            // The unchecked state maps to the plain swatch and the checked state to the swatch
            // with the check icon.
            stateDrawable.addState(new int[]{-android.R.attr.state_checked}, normalDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
            VRadioButton child = (VRadioButton) fontColorGroup.getChildAt(index);
            child.setVButtonDrawable(stateDrawable);
            // The lambda captures this child, so each swatch's binding checks its own ID against
            // the group.
            ViewStateBinder.bindState(child, () -> isFontColorChecked(child));
        }
        // The TypedArray is recycled once, after the loop, since every read happens inside it.
        colorArray.recycle();
    }

    /**
     * Caches the eleven size buttons and binds each to its predicate. updateButtonBackgrounds and
     * updateFontSizeSpacing depend on these fields.
     */
    private void bindFontSizeButtons() {
        fontSize10RadioButton = findViewById(2131298775);
        fontSize12RadioButton = findViewById(2131298776);
        fontSize14RadioButton = findViewById(2131298777);
        fontSize16RadioButton = findViewById(2131298778);
        fontSize18RadioButton = findViewById(2131298779);
        fontSize20RadioButton = findViewById(2131298780);
        fontSize24RadioButton = findViewById(2131298781);
        fontSize36RadioButton = findViewById(2131298782);
        fontSize48RadioButton = findViewById(2131298783);
        fontSize64RadioButton = findViewById(2131298784);
        fontSize72RadioButton = findViewById(2131298785);

        ViewStateBinder.bindState(fontSize10RadioButton, this::isFontSize10Checked);
        ViewStateBinder.bindState(fontSize12RadioButton, this::isFontSize12Checked);
        ViewStateBinder.bindState(fontSize14RadioButton, this::isFontSize14Checked);
        ViewStateBinder.bindState(fontSize16RadioButton, this::isFontSize16Checked);
        ViewStateBinder.bindState(fontSize18RadioButton, this::isFontSize18Checked);
        ViewStateBinder.bindState(fontSize20RadioButton, this::isFontSize20Checked);
        ViewStateBinder.bindState(fontSize24RadioButton, this::isFontSize24Checked);
        ViewStateBinder.bindState(fontSize36RadioButton, this::isFontSize36Checked);
        ViewStateBinder.bindState(fontSize48RadioButton, this::isFontSize48Checked);
        ViewStateBinder.bindState(fontSize64RadioButton, this::isFontSize64Checked);
        ViewStateBinder.bindState(fontSize72RadioButton, this::isFontSize72Checked);
    }

    /**
     * One fixed forwarder is registered on every button and group in initViews.
     * setStyleDragListener can therefore swap or clear the real target later without rewiring any
     * child.
     */
    private final StyleDragListener styleDragForwarder = new StyleDragListener() {
        @Override
        public void onDragStart(DragSource source) {
            if (styleDragListener != null) {
                styleDragListener.onDragStart(source);
            }
        }

        @Override
        public void onDragEnd(DragSource button, boolean actionUp) {
            if (styleDragListener != null) {
                styleDragListener.onDragEnd(button, actionUp);
            }
        }
    };

    private final int cornerRadius = 11;

    private final int gridColumns = 9;

    /**
     * Besides the drag target, this overwrites statSource, which setFontPanelListener also sets.
     */
    public void setStyleDragListener(StyleDragListener listener, String source) {
        styleDragListener = listener;
        statSource = source;
    }

    public void setFontPanelListener(FontPanelListener listener, String source) {
        fontPanelListener = listener;
        statSource = source;
    }

    /**
     * Public, so it can re-apply the theme-based backgrounds after construction. The theme flag
     * chooses one of two background resources for all five style buttons.
     */
    public void updateButtonBackgrounds() {
        int backgroundRes = ThemeColorManager.getInstance().isThemeEnabled()
                ? 2131232984
                : 2131232985;
        // The current background is cleared before the resource is set on each style button.
        boldButton.setBackground(null);
        boldButton.setBackgroundResource(backgroundRes);
        italicButton.setBackground(null);
        italicButton.setBackgroundResource(backgroundRes);
        underlineButton.setBackground(null);
        underlineButton.setBackgroundResource(backgroundRes);
        strikethroughButton.setBackground(null);
        strikethroughButton.setBackgroundResource(backgroundRes);
        highlightButton.setBackground(null);
        highlightButton.setBackgroundResource(backgroundRes);

        // Each size button gets a selector built from two drawables: one from
        // DisplayUtils.createDynamicDrawable and one loaded directly from resources. The resource
        // IDs step by two per size.
        fontSize10RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233848),
                getResources().getDrawable(2131233847, null)));
        fontSize12RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233850),
                getResources().getDrawable(2131233849, null)));
        fontSize14RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233852),
                getResources().getDrawable(2131233851, null)));
        fontSize16RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233854),
                getResources().getDrawable(2131233853, null)));
        fontSize18RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233856),
                getResources().getDrawable(2131233855, null)));
        fontSize20RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233858),
                getResources().getDrawable(2131233857, null)));
        fontSize24RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233860),
                getResources().getDrawable(2131233859, null)));
        fontSize36RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233862),
                getResources().getDrawable(2131233861, null)));
        fontSize48RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233864),
                getResources().getDrawable(2131233863, null)));
        fontSize64RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233866),
                getResources().getDrawable(2131233865, null)));
        fontSize72RadioButton.setVButtonDrawable(DisplayUtils.createDynamicSelector(
                DisplayUtils.createDynamicDrawable(mContext, 2131233868),
                getResources().getDrawable(2131233867, null)));
    }

    /**
     * The padding is applied at once, but the flag only matters at the next onBreakPointChange.
     * That call may also reset this padding to the breakpoint default if they differ.
     */
    public void setHorizontalPadding(float padding, boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (contentView != null) {
            contentView.setPadding((int) padding, 0, (int) padding, 0);
        }
    }

    /**
     * Gaps between size buttons come from a divider drawable with the given width and zero height,
     * replaced on every call.
     */
    public void setFontSizeDividerWidth(int width) {
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setSize(width, 0);
        fontSizeGroup.setDividerDrawable(dividerDrawable);
    }

    /**
     * The padding is reset first so that updateFontSizeSpacing and updateColorSwatchWidth read the
     * new paddingStart. All four later steps use the grid layout's width, not the screen width.
     */
    public void onBreakPointChange(GridOp gridOp) {
        int breakPoint = gridOp.getBreakPoint().getLevel();
        int columnWidth = gridOp.getGridLayout().getWidth();

        float currentPadding = contentView.getPaddingStart();
        float defaultPadding;
        // Same rule as calculateContainerWidth: levels up to 2 use one dimension and higher levels
        // the other, and non-adaptive devices always use the second.
        if (breakPoint <= 2) {
            defaultPadding = NotesBaseApplication.getInstance().getResources().getDimension(2131165663);
        } else {
            defaultPadding = NotesBaseApplication.getInstance().getResources().getDimension(2131165664);
        }
        if (!DeviceUtils3.isAdaptiveDevice()) {
            defaultPadding = NotesBaseApplication.getInstance().getResources().getDimension(2131165664);
        }
        LogUtils2.debug(TAG, "onBreakPointChange  paddingStart = " + currentPadding + "   defaultPadding = " + defaultPadding + ", isNeed= " + (currentPadding != defaultPadding));
        // Float comparison of the two paddings: the padding is rewritten only when the start
        // padding differs from the chosen default.
        if (currentPadding != defaultPadding) {
            contentView.setPadding((int) defaultPadding, 0, (int) defaultPadding, 0);
        }

        updateFontSizeSpacing(columnWidth);
        updateColorSwatchWidth(columnWidth);
        updateContainerMinWidth(breakPoint);
        setScrollableForScreen(columnWidth, fontSizeScroller);
    }

    /**
     * Only sets the selected flag; no listener callback or stats report follows. The same holds
     * for the other style setters below.
     */
    public void setBold(boolean selected) {
        boldButton.setSelected(selected);
    }

    /**
     * Maps a color value back to its swatch by comparing it with each palette entry in order; the
     * first match wins. An unmatched color checks the first swatch, so some swatch is always
     * checked afterwards.
     */
    @SuppressLint("ResourceType")
    public void setFontColor(int color) {
        int fallbackColor;
        android.content.res.TypedArray colorArray;
        if (DisplayUtils.sIsNightMode) {
            // The fallback color is returned for any index the array lacks, so such a slot matches
            // only this exact fallback value.
            fallbackColor = getResources().getColor(2131099942);
            colorArray = getResources().obtainTypedArray(2130903065);
        } else {
            fallbackColor = getResources().getColor(2131099941);
            colorArray = getResources().obtainTypedArray(2130903064);
        }
        // The group is cleared before the new check so that only one swatch ends up checked.
        fontColorGroup.setOnCheckedChangeListener(null);
        fontColorGroup.clearCheck();
        if (color == colorArray.getColor(0, fallbackColor)) {
            fontColorGroup.check(2131298766);
        } else if (color == colorArray.getColor(1, fallbackColor)) {
            fontColorGroup.check(2131298767);
        } else if (color == colorArray.getColor(2, fallbackColor)) {
            fontColorGroup.check(2131298768);
        } else if (color == colorArray.getColor(3, fallbackColor)) {
            fontColorGroup.check(2131298769);
        } else if (color == colorArray.getColor(4, fallbackColor)) {
            fontColorGroup.check(2131298770);
        } else if (color == colorArray.getColor(5, fallbackColor)) {
            fontColorGroup.check(2131298771);
        } else if (color == colorArray.getColor(6, fallbackColor)) {
            fontColorGroup.check(2131298772);
        } else if (color == colorArray.getColor(7, fallbackColor)) {
            fontColorGroup.check(2131298773);
        } else if (color == colorArray.getColor(8, fallbackColor)) {
            fontColorGroup.check(2131298774);
        } else {
            fontColorGroup.check(2131298766);
        }
        fontColorGroup.setItemOnClickListener(fontColorClickListener);
        colorArray.recycle();
    }

    /**
     * Selects the button for a known size and falls back to the 16 button for anything else. For
     * example, setFontSize(15) checks 16. The checked-change listener is detached during
     * clearCheck and check so this programmatic change does not call onFontSizeSelected back.
     */
    public void setFontSize(int size) {
        fontSizeGroup.setOnCheckedChangeListener(null);
        fontSizeGroup.clearCheck();
        if (size == 10) {
            fontSizeGroup.check(2131298775);
        } else if (size == 12) {
            fontSizeGroup.check(2131298776);
        } else if (size == 14) {
            fontSizeGroup.check(2131298777);
        } else if (size == 16) {
            fontSizeGroup.check(2131298778);
        } else if (size == 18) {
            fontSizeGroup.check(2131298779);
        } else if (size == 20) {
            fontSizeGroup.check(2131298780);
        } else if (size == 24) {
            fontSizeGroup.check(2131298781);
        } else if (size == 36) {
            fontSizeGroup.check(2131298782);
        } else if (size == 48) {
            fontSizeGroup.check(2131298783);
        } else if (size == 64) {
            fontSizeGroup.check(2131298784);
        } else if (size == 72) {
            fontSizeGroup.check(2131298785);
        } else {
            fontSizeGroup.check(2131298778);
        }
        LogUtils2.debug(TAG, "<setFontSize> font size: " + size);
        fontSizeGroup.setOnCheckedChangeListener(fontSizeCheckListener);
    }

    public void setHighlight(boolean selected) {
        highlightButton.setSelected(selected);
    }

    public void setItalic(boolean selected) {
        italicButton.setSelected(selected);
    }

    public void setStrikethrough(boolean selected) {
        strikethroughButton.setSelected(selected);
    }

    public void setUnderline(boolean selected) {
        underlineButton.setSelected(selected);
    }

    /**
     * Callbacks for panel input. colorIndex runs 0 to 8 by swatch position. sizeSpValue is always
     * one of 10, 12, 14, 16, 18, 20, 24, 36, 48, 64 or 72. The style callbacks receive the tapped
     * button.
     */
    public interface FontPanelListener {
        void onBoldClick(DraggableStyleButton button);
        void onItalicClick(DraggableStyleButton button);
        void onUnderlineClick(DraggableStyleButton button);
        void onStrikethroughClick(DraggableStyleButton button);
        void onFontColorSelected(int colorIndex);
        void onFontSizeSelected(int sizeSpValue);
        void onHighlightClick(DraggableStyleButton button);
    }
}
