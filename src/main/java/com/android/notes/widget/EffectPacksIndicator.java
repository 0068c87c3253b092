/*
 * Shows four tab choices in a horizontal row and tracks the selected one by index in
 * currentPosition, from 0 to 3. A click first passes a fast-click guard. The tab's view id is then
 * mapped to an index, and if that index differs from the current one, the code runs
 * updateSelection, notifies the listener, and only then stores the new index. updateSelection
 * reads currentPosition as the old index, so it can animate the old tab's card out while the new
 * one animates in. Each card uses a delayed layout transition plus a label color animator. Theme
 * changes come in through updateStyle, which resets card corners and recolors the icons and the
 * selected label.
 */
package com.android.notes.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.ChangeBounds;
import androidx.transition.ChangeTransform;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.android.notes.R;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.TextSizeUtils;
import com.torviria.core.utils.G2CornerUtil;

import theme.ThemeColorManager;
import accessibility.ViewStateBinder;

public class EffectPacksIndicator extends LinearLayout {
    /**
     * Cubic Bézier easing with control points (0.25, 0.1) and (0.25, 1.0). The layout transitions
     * and the label color animators share it, so both move on the same curve.
     */
    private static final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    private View firstTab;
    private View firstCard;
    private NotesSymbolImageView firstIcon;
    private TextView firstLabel;

    private View secondTab;
    private View secondCard;
    private NotesSymbolImageView secondIcon;
    private TextView secondLabel;

    private View thirdTab;
    private View thirdCard;
    private NotesSymbolImageView thirdIcon;
    private TextView thirdLabel;

    private View fourthTab;
    private View fourthCard;
    private NotesSymbolImageView fourthIcon;
    private TextView fourthLabel;

    /**
     * Index of the selected tab: 0 first, 1 second, 2 third, 3 fourth. It starts at 0 to match the
     * first tab being marked selected in initViews.
     */
    private int currentPosition = 0;
    /**
     * May stay null. onTabClick checks it before calling, and resetTab does not call it.
     */
    private OnTabSelectListener tabSelectListener;

    public interface OnTabSelectListener {
        void onTabSelected(int position);

    }

    public EffectPacksIndicator(Context context, AttributeSet attrs) {
        // Passes a style attribute of -1 so that both constructors end in initViews.
        this(context, attrs, -1);
    }

    public EffectPacksIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the field initializers, so clickListener is already set when initViews hands
        // it to the tabs.
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);

        // Inflates the tab layout as children of this view, and every findViewById below looks up
        // those children.
        LayoutInflater.from(getContext()).inflate(R.layout.effect_pack_selector_indicator, this);
        firstTab = findViewById(R.id.effect_3cake);
        // Only the first tab starts selected, matching currentPosition 0. The others keep the
        // default unselected state.
        firstTab.setSelected(true);
        firstTab.setOnClickListener(clickListener);
        // Registers the tab with ViewStateBinder together with a check of currentPosition against
        // this tab's index.
        ViewStateBinder.bindSelectedState(firstTab, this::isFirstSelected);
        firstCard = findViewById(R.id.effect_3cake_card);
        // Rounds the card with the theme corner radius, which updateStyle can later replace with
        // 0.
        setCardRadius(firstCard);
        firstIcon = findViewById(R.id.effect_3cake_icon);
        firstLabel = findViewById(R.id.effect_3cake_text);

        secondTab = findViewById(R.id.none);
        secondTab.setOnClickListener(clickListener);
        ViewStateBinder.bindSelectedState(secondTab, this::isSecondSelected);
        secondCard = findViewById(R.id.none_card);
        setCardRadius(secondCard);
        secondIcon = findViewById(R.id.none_icon);
        secondLabel = findViewById(R.id.none_text);

        thirdTab = findViewById(R.id.effect_oscar);
        thirdTab.setOnClickListener(clickListener);
        ViewStateBinder.bindSelectedState(thirdTab, this::isThirdSelected);
        thirdCard = findViewById(R.id.effect_oscar_card);
        setCardRadius(thirdCard);
        thirdIcon = findViewById(R.id.effect_oscar_icon);
        thirdLabel = findViewById(R.id.effect_oscar_text);

        fourthTab = findViewById(R.id.effect_coconut_milk);
        fourthTab.setOnClickListener(clickListener);
        ViewStateBinder.bindSelectedState(fourthTab, this::isFourthSelected);
        fourthCard = findViewById(R.id.effect_coconut_milk_card);
        setCardRadius(fourthCard);
        fourthIcon = findViewById(R.id.effect_coconut_milk_icon);
        fourthLabel = findViewById(R.id.effect_coconut_milk_text);

        // The first label gets the heavier weight because tab 0 starts selected. updateSelection
        // applies the same rule on every change: heavy for the selected label, lighter for the
        // others.
        FontUtils.applyDefaultFontToTextView(firstLabel, FontUtils.FontWeight.OOS4_W700);
        FontUtils.applyDefaultFontToTextView(secondLabel, FontUtils.FontWeight.LEGACY_W650);
        FontUtils.applyDefaultFontToTextView(thirdLabel, FontUtils.FontWeight.LEGACY_W650);
        FontUtils.applyDefaultFontToTextView(fourthLabel, FontUtils.FontWeight.LEGACY_W650);
        TextSizeUtils.applyMaxFontLevel(3, firstLabel, secondLabel, thirdLabel, fourthLabel);
        // Colors the selected label and all four icons for the current theme. currentPosition is
        // still 0 here, so the first label is the one colored.
        updateTextColors();
    }

    /**
     * Each of these four predicates is handed to ViewStateBinder for one tab and compares
     * currentPosition with that tab's fixed index.
     */
    private boolean isFirstSelected() {
        return currentPosition == 0;
    }

    private boolean isSecondSelected() {
        return 1 == currentPosition;
    }

    private boolean isThirdSelected() {
        return 2 == currentPosition;
    }

    private boolean isFourthSelected() {
        return 3 == currentPosition;
    }

    /**
     * Rejects fast repeat clicks, maps the clicked view id to an index, and ignores clicks on the
     * tab already selected. It then updates the visuals, notifies the listener and stores the
     * index, in that order.
     */
    private void onTabClick(View view) {
        if (FastClickUtils.isKeyFastClick(view)) {
            LogUtils2.info("EffectPacksIndicator", "<onClick> fast click");
            return;
        }
        LogUtils2.info("EffectPacksIndicator", "<onClick> click: " + view.toString());

        // Because this starts from currentPosition, an unrecognized id maps to the current tab and
        // is dropped by the equality check below.
        int targetPosition = currentPosition;
        if (view.getId() == R.id.effect_3cake) {
            targetPosition = 0;
        } else if (view.getId() == R.id.none) {
            targetPosition = 1;
        } else if (view.getId() == R.id.effect_oscar) {
            targetPosition = 2;
        } else if (view.getId() == R.id.effect_coconut_milk) {
            targetPosition = 3;
        }

        // Example: with tab 2 selected, tapping the effect_oscar view gives targetPosition 2 and
        // returns here with no animation and no callback.
        if (targetPosition == currentPosition) {
            LogUtils2.info("EffectPacksIndicator", "<onClick> targetPosition == mCurrentPosition");
            return;
        }
        // Must run before currentPosition is updated, because updateSelection uses it to find the
        // tab being deselected.
        updateSelection(targetPosition);

        if (null != tabSelectListener) {
            tabSelectListener.onTabSelected(targetPosition);
        }
        // Stored last, so the listener runs while currentPosition still holds the previous index.
        currentPosition = targetPosition;
    }

    /**
     * One listener is shared by all four tabs, and onTabClick tells them apart by view id.
     */
    private final OnClickListener clickListener = this::onTabClick;

    private void setCardRadius(View view) {
        // This is the same radius updateStyle uses for its rounded style, so both paths give the
        // cards the same corners.
        int radius = ThemeColorManager.getInstance().getCornerRadius(6);
        G2CornerUtil.setViewG2Corner(view, radius);
    }

    /**
     * Hiding uses GONE, so the fourth tab takes no space in the row while hidden.
     */
    public void setFourthTabVisible(boolean isVisible) {
        if (fourthTab != null) {
            fourthTab.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Picks the label for currentPosition and paints it, plus all four icons, with the theme's
     * normal color. That is the dark-style resource when the theme is dark, otherwise the neutral
     * control one. Labels of unselected tabs keep whatever color they already have.
     */
    public void updateTextColors() {
        TextView textView;
        if (currentPosition == 0) {
            textView = firstLabel;
        } else if (currentPosition == 1) {
            textView = secondLabel;
        } else if (currentPosition == 2) {
            textView = thirdLabel;
        } else if (currentPosition == 3) {
            textView = fourthLabel;
        } else {
            textView = null;
        }

        int normalColor;
        if (ThemeColorManager.getInstance().isDarkStyle()) {
            normalColor = R.color.oplus_color_primary_surface_dark;
        } else {
            normalColor = R.color.oplus_color_tertiary_neutral_control_bottom_nagra;
        }

        textView.setTextColor(getResources().getColor(normalColor, null));
        firstIcon.setSymbolColor(getResources().getColor(normalColor, null));
        secondIcon.setSymbolColor(getResources().getColor(normalColor, null));
        thirdIcon.setSymbolColor(getResources().getColor(normalColor, null));
        fourthIcon.setSymbolColor(getResources().getColor(normalColor, null));
    }

    /**
     * Repaints the tabs in the current theme. The plain style (true) shows the cards square; the
     * rounded style (false) gives them the theme's corner radius.
     */
    public void updateStyle(boolean plainStyle) {
        // Example: updateStyle(true) sets radius 0 on all four cards. updateStyle(false) restores
        // the same radius that setCardRadius applied in initViews.
        int radius = plainStyle ? 0 : ThemeColorManager.getInstance().getCornerRadius(6);
        for (View card : new View[]{firstCard, secondCard, thirdCard, fourthCard}) {
            G2CornerUtil.setViewG2Corner(card, radius);
        }
        // Recolors as well, since the theme's dark or light style may have changed along with the
        // corners.
        updateTextColors();
    }

    /** Selects the first tab again, without telling the listener. */
    public void resetTab() {
        // Skipped when the first tab is already selected, which avoids animating the first card
        // out and back in.
        if (currentPosition != 0) {
            // Animates from the current tab to tab 0 before storing 0, because updateSelection
            // needs the old index, as in onTabClick.
            updateSelection(0);
            currentPosition = 0;
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        tabSelectListener = listener;
    }

    /**
     * Restyles all four tabs for targetPosition, then animates only two cards: the one at the old
     * currentPosition out, and the one at targetPosition in. Example: moving from 0 to 3 shrinks
     * and fades out firstCard while fourthCard grows and fades in. The second and third tabs only
     * get their font weight and selected state reset.
     */
    private void updateSelection(int targetPosition) {
        boolean matchFirst = targetPosition == 0;
        boolean matchSecond = targetPosition == 1;
        boolean matchThird = targetPosition == 2;
        boolean matchFourth = targetPosition == 3;

        // The selected label gets the heavier weight and every other label the lighter one,
        // matching the setup in initViews.
        FontUtils.applyDefaultFontToTextView(firstLabel, matchFirst ? FontUtils.FontWeight.OOS4_W700 : FontUtils.FontWeight.LEGACY_W650);
        FontUtils.applyDefaultFontToTextView(secondLabel, matchSecond ? FontUtils.FontWeight.OOS4_W700 : FontUtils.FontWeight.LEGACY_W650);
        FontUtils.applyDefaultFontToTextView(thirdLabel, matchThird ? FontUtils.FontWeight.OOS4_W700 : FontUtils.FontWeight.LEGACY_W650);
        FontUtils.applyDefaultFontToTextView(fourthLabel, matchFourth ? FontUtils.FontWeight.OOS4_W700 : FontUtils.FontWeight.LEGACY_W650);
        firstTab.setSelected(matchFirst);
        secondTab.setSelected(matchSecond);
        thirdTab.setSelected(matchThird);
        fourthTab.setSelected(matchFourth);

        View newCard = null;
        TextView newLabel = null;
        NotesSymbolImageView newIcon = null;
        if (matchFirst) {
            newCard = firstCard;
            newLabel = firstLabel;
            newIcon = firstIcon;
        } else if (matchSecond) {
            newCard = secondCard;
            newLabel = secondLabel;
            newIcon = secondIcon;
        } else if (matchThird) {
            newCard = thirdCard;
            newLabel = thirdLabel;
            newIcon = thirdIcon;
        } else if (matchFourth) {
            newCard = fourthCard;
            newLabel = fourthLabel;
            newIcon = fourthIcon;
        }

        // An out-of-range currentPosition leaves these null, and animateTab then returns without
        // doing anything.
        View oldCard = null;
        TextView oldLabel = null;
        NotesSymbolImageView oldIcon = null;

        if (currentPosition == 0) {
            oldCard = firstCard;
            oldLabel = firstLabel;
            oldIcon = firstIcon;
        } else if (currentPosition == 1) {
            oldCard = secondCard;
            oldLabel = secondLabel;
            oldIcon = secondIcon;
        } else if (currentPosition == 2) {
            oldCard = thirdCard;
            oldLabel = thirdLabel;
            oldIcon = thirdIcon;
        } else if (currentPosition == 3) {
            oldCard = fourthCard;
            oldLabel = fourthLabel;
            oldIcon = fourthIcon;
        }

        // Animates the old tab out first, then the new tab in.
        animateTab(oldCard, oldLabel, oldIcon, false);
        animateTab(newCard, newLabel, newIcon, true);
    }

    /**
     * Returns early if any of the three views is missing. Otherwise it sets the card's starting
     * scale and begins a delayed transition on this view so the current state is captured. It then
     * applies the end state, which the transition animates to over 200 ms.
     */
    private void animateTab(View card, TextView label, View icon, boolean selected) {
        if (null == card || label == null || icon == null) {
            return;
        }
        // Sets the start scale: 0.9 for a card being selected, 1.0 for one being deselected. This
        // must happen before beginDelayedTransition so the transition records it as the starting
        // value.
        card.setScaleY(selected ? 0.9f : 1.0f);
        card.setScaleX(selected ? 0.9f : 1.0f);

        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .addTransition(new ChangeTransform())
                .addTransition(new ChangeBounds())
                .setDuration(200L);
        TransitionManager.beginDelayedTransition(this, set.setInterpolator(interpolator));

        card.setVisibility(selected ? VISIBLE : GONE);

        // Example: a selected card goes from scale 0.9 to 1.0 and fades in as it becomes VISIBLE.
        // A deselected card goes from 1.0 to 0.9 and fades out as it turns GONE.
        card.setScaleY(selected ? 1.0f : 0.9f);
        card.setScaleX(selected ? 1.0f : 0.9f);

        // The icon is shown on the selected tab and hidden on the deselected one, under the same
        // transition.
        icon.setVisibility(selected ? VISIBLE : GONE);

        int normalColor;
        if (ThemeColorManager.getInstance().isDarkStyle()) {
            normalColor = R.color.oplus_color_primary_surface_dark;
        } else {
            normalColor = R.color.oplus_color_tertiary_neutral_control_bottom_nagra;
        }

        int selectedColor = R.color.oplus_color_surface_white;

        // Animates the label's textColor property between two colors, and selected swaps the start
        // and end. For a selected tab it runs from surface white to the normal color. For a
        // deselected tab it runs from the normal color to surface white.
        ObjectAnimator textColorAnim = ObjectAnimator.ofArgb(label, "textColor",
                getResources().getColor(selected ? selectedColor : normalColor, null),
                getResources().getColor(!selected ? selectedColor : normalColor, null));
        // Uses the same curve and 200 ms as the layout transition, so the label color and the card
        // move together.
        textColorAnim.setInterpolator(interpolator);
        textColorAnim.setDuration(200L);
        textColorAnim.start();
    }

    /**
     * Sets only the first and fourth labels to 11 or 10 sp. It then runs
     * TextSizeUtils.applyMaxFontLevel on those two labels again, as initViews did, once their
     * sizes have changed.
     */
    public void setSplitIsNormal(boolean isNormal) {
        if (isNormal) {
            firstLabel.setTextSize(11.0f);
            fourthLabel.setTextSize(11.0f);
        } else {
            firstLabel.setTextSize(10.0f);
            fourthLabel.setTextSize(10.0f);
        }
        TextSizeUtils.applyMaxFontLevel(3, firstLabel, fourthLabel);
    }
}
