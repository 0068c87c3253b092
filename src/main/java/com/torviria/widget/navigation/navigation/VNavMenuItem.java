/*
 * Builds one item of a navigation menu: an icon (optionally inside a container) and a label group
 * holding a small and a large text label, plus an optional active-indicator view and badge.
 * setChecked is the central layout routine. Setters that change the label mode, paddings, shifting
 * or whether the title is empty call refreshChecked, which re-runs setChecked with the stored
 * state. setChecked then rewrites icon margins, label visibility and scale, and starts the
 * indicator animation. The text sizes set by the two text-appearance setters feed
 * calculateTextScaleFactors, whose ratios setChecked uses. Orientation follows the responsive
 * state of the nearest ancestor VMenuViewLayout, which is found and cached on attach. Badges are
 * styled partly through reflection into VBadgeDrawable and then attached to the icon.
 */
package com.torviria.widget.navigation.navigation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.TextViewCompat;

import badge.BadgeAttacher;
import com.google.android.material.navigation.VNavigationBarItemViewInternal;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.navigation.NavMenuDimens;
import com.torviria.widget.navigation.R;
import com.torviria.widget.navigation.VMenuTextView;
import com.torviria.widget.navigation.VMenuViewLayout;
import com.torviria.widget.vbadgedrawable.VBadgeDrawable;
import internal.TextDrawableHelper;
import interpolator.FastOutSlowInCurve;
import motion.MotionResolver;
import resources.TextAppearance;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings({"RestrictedApi", "deprecation", "FieldDeclarations"})
public class VNavMenuItem extends FrameLayout implements VNavigationBarItemViewInternal {

    // Merged into the drawable state only when the item is clickable and checked;
    // onCreateDrawableState reserves one extra slot for it.
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    
    // Shared, stateless transition used when the indicator is not resized: it scales the width
    // from 0.4 to 1 and keeps the height.
    private static final ActiveIndicatorTransition DEFAULT_TRANSITION =
            new ActiveIndicatorTransition();
    // Chosen by updateTransition when isActiveIndicatorResized is true; it scales both axes alike,
    // so the square indicator made by updateActiveIndicatorSize in that case stays square.
    private static final ActiveIndicatorTransition LINKED_TRANSITION = new LinkedScaleTransition();

    // When non-null, getIconOrContainer returns this container, so icon margins and gravity are
    // applied to it instead of to the icon itself.
    private FrameLayout iconContainer;

    private ImageView icon;
    private LinearLayout iconLabelRoot;
    private ViewGroup labelGroup;
    // Both labels always receive the same text; which one is visible, and at what scale, is
    // decided by setChecked from the mode and the size ratios.
    private VMenuTextView smallLabel;
    private VMenuTextView largeLabel;

    // May be null; every method that touches the indicator checks for null first.
    private View activeIndicator;
    // Last orientation passed through setOrientation, either LinearLayout.VERTICAL or
    // LinearLayout.HORIZONTAL.
    private int itemOrientation;
    private int itemId;
    private int itemPosition;
    private Context context;

    // Selects the branch in setChecked: -1 scales between the labels (or acts like 0 when
    // shifting), 0 shows the large label only while checked, 1 keeps a label shown, and 2 hides
    // both labels; any other value changes no layout.
    private int labelVisibilityMode;

    // Only read in mode -1, where true makes the item behave like mode 0.
    private boolean shifting;
    // Read only through isMenuFixEnabled, which returns false unless the merged overseas ROM check
    // passes.
    private boolean menuFix;

    private int itemPaddingTop;
    private int itemPaddingBottom;
    // Equals large size / small size. For example, a small label of 12px and a large label of 14px
    // give 14/12 ≈ 1.167, inactiveToActiveRatio 12/14 ≈ 0.857, and textSizeDiff -2.
    private float activeToInactiveRatio;

    private float inactiveToActiveRatio;

    private CharSequence title;

    private Drawable iconDrawable;

    private Drawable tintedIconDrawable;

    private boolean checked;
    private boolean checkable;

    private ColorStateList iconTintList;

    // A value above zero marks a custom size from setIconSize; setIcon then stops applying its
    // drawable-based default size.
    private int iconSize;

    // Replaced on each animated check change; the previous animator is cancelled before the new
    // one starts.
    @Nullable private ValueAnimator activeAnimator;

    private ActiveIndicatorTransition activeTransition;

    // Indicator progress last applied, where 0 is the unchecked look and 1 the checked look. A new
    // animation starts from here, so an interrupted one continues from where it stopped.
    private float animatedProgress;
    // animateActiveIndicator animates only while this is true; otherwise it jumps straight to the
    // target progress.
    private boolean animateEnabled;

    // Added to the top margin of a checked item in mode -1 without shifting. With the 12px/14px
    // example it is -2, so the icon moves up 2px to make room for the larger label.
    private float textSizeDiff;

    private float iconTopMargin;

    private boolean enabled;

    private CharSequence selectedAccessibilityLabel;
    private CharSequence unselectedAccessibilityLabel;
    private CharSequence doubleClickLabel;

    // Last size passed to setFontSize; the text-appearance setters reapply it after replacing a
    // label's appearance.
    private int fontSize;

    private int activeIndicatorWidth;
    private int activeIndicatorHeight;
    private int activeIndicatorMarginHorizontal;

    private boolean activeIndicatorEnabled;
    private boolean activeIndicatorResizeable;

    @Nullable private VBadgeDrawable badge;

    private TextAppearance badgeTextAppearance;
    private @Px int badgeCornerRadius;
    private int badgeRadius;
    private @Px int badgeHorizontalOffset;
    private @Px int badgeVerticalOffset;
    private float badgeTextSize;
    // Cached by findMenuViewLayout. onConfigurationChanged and isLandscapeLayout use it without a
    // null check, so they rely on the lookup done in onAttachedToWindow.
    private VMenuViewLayout menuViewLayout;
    @Nullable private CharSequence badgeContentDescription;
    // When non-empty, setTitle leaves the content description alone, and accessibility text is
    // built from this label instead of the title.
    @Nullable private CharSequence contentDescriptionLabel;

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        // Rebuilds the drawable state so the background reflects the change.
        refreshDrawableState();
    }

    // Called directly and through refreshChecked, so it must give the same layout each time it is
    // called with the same stored state. It sets pivots, moves the indicator toward the new state,
    // applies the per-mode layout, and then updates the drawable state and the selection.
    public void setChecked(boolean checked) {
        this.checked = checked;
		// The pivots sit at the horizontal center and on the text baseline, so scaling grows or
		// shrinks each label around its baseline; integer division rounds down, e.g. width 75
		// gives a pivot at 37.
		largeLabel.setPivotX((float)(largeLabel.getWidth() / 2));
        largeLabel.setPivotY((float)largeLabel.getBaseline());
        smallLabel.setPivotX((float)(smallLabel.getWidth() / 2));
        smallLabel.setPivotY((float)smallLabel.getBaseline());
        // The target is 1 when checked and 0 when not; the indicator either animates there or
        // jumps, depending on animateActiveIndicator's conditions.
        animateActiveIndicator(checked ? 1.0F : 0.0F);
        switch(labelVisibilityMode) {
        case -1:
            if (shifting) {
                if(checked) {
                    // 49 is Gravity.TOP | Gravity.CENTER_HORIZONTAL (48 | 1), which keeps the icon
                    // at the top with the label below. 17, used for the unchecked case, is
                    // Gravity.CENTER (16 | 1), which centers the icon when no label shows.
                    setIconMargins(getIconOrContainer(), itemPaddingTop, 49);
                    setLabelPaddingBottom(labelGroup, itemPaddingBottom);
                    largeLabel.setVisibility(VISIBLE);
                }else {
                    setIconMargins(getIconOrContainer(), itemPaddingTop, 17);
                    setLabelPaddingBottom(labelGroup, 0);
                    largeLabel.setVisibility(View.INVISIBLE);
                }
                // In shifting mode only the large label is ever shown.
                smallLabel.setVisibility(View.INVISIBLE);
            }else {
                setLabelPaddingBottom(labelGroup, itemPaddingBottom);
                if(checked) {
                    // For example, padding 8 with textSizeDiff -2 gives a top margin of (int)(8 -
                    // 2) = 6.
                    setIconMargins(getIconOrContainer(), (int)((float)itemPaddingTop + textSizeDiff), 49);
                    // Ratio 1 means both labels are the same size; the labels then keep their
                    // current scale and visibility.
                    if(!nearlyEquals(activeToInactiveRatio, 1.0f)) {
                        applyScaleAndVisibility(largeLabel, 1.0f, 1.0f, VISIBLE);
                        VMenuTextView inactiveLabel = smallLabel;
                        float scale = activeToInactiveRatio;
                        // The hidden small label is scaled by large/small so it already matches
                        // the large label's size; the 12px/14px example gives 1.167.
                        applyScaleAndVisibility(inactiveLabel, scale, scale, View.INVISIBLE);
                    }
                }else {
                    setIconMargins(getIconOrContainer(), itemPaddingTop, 49);
                    if(inactiveToActiveRatio != 1.0f) {
                        float scale = inactiveToActiveRatio;
                        // The hidden large label is scaled by small/large (0.857 in the example)
                        // so it matches the small label's size.
                        applyScaleAndVisibility(largeLabel, scale, scale, View.INVISIBLE);
                        applyScaleAndVisibility(smallLabel, 1.0f, 1.0f, VISIBLE);
                    }
                }
            }
            break;
        case 0:
            // Only the checked item shows a label; the unchecked icon is centered and its label
            // padding is dropped.
            if (checked) {
                setIconMargins(getIconOrContainer(), itemPaddingTop, 49);
                setLabelPaddingBottom(labelGroup, itemPaddingBottom);
                largeLabel.setVisibility(VISIBLE);
            } else {
                setIconMargins(getIconOrContainer(), itemPaddingTop, 17);
                setLabelPaddingBottom(labelGroup, 0);
                largeLabel.setVisibility(View.INVISIBLE);
            }

            smallLabel.setVisibility(View.INVISIBLE);
            break;
        // Labeled mode: the icon is centered with zero margin, and the visible label is the small
        // one when sizes match and the large one otherwise.
        case 1:
            if (checked) {
                if (nearlyEquals(activeToInactiveRatio, 1.0F)) {
                    smallLabel.setVisibility(VISIBLE);
                } else {
                    largeLabel.setVisibility(VISIBLE);
                }

                setIconMargins(getIconOrContainer(), 0, 17);
                if (!nearlyEquals(activeToInactiveRatio, 1.0F)) {
                    applyScaleAndVisibility(largeLabel, 1.0F, 1.0F, VISIBLE);
                    applyScaleAndVisibility(
                            smallLabel, activeToInactiveRatio, activeToInactiveRatio, View.INVISIBLE);
                }
            } else {
                if (nearlyEquals(activeToInactiveRatio, 1.0F)) {
                    smallLabel.setVisibility(VISIBLE);
                } else {
                    largeLabel.setVisibility(VISIBLE);
                }

                setIconMargins(getIconOrContainer(), 0, 17);
                // When the sizes differ, the small label is shown at full scale and the large
                // label is hidden at the small label's size.
                if (!nearlyEquals(inactiveToActiveRatio, 1.0F)) {
                    applyScaleAndVisibility(
                            largeLabel, inactiveToActiveRatio, inactiveToActiveRatio, View.INVISIBLE);
                    applyScaleAndVisibility(smallLabel, 1.0F, 1.0F, VISIBLE);
                }
            }

            // Uses the same label choice as above: the checked item's label scrolls as a marquee
            // unless it already has focus, and an unchecked label is cut with an end ellipsis.
            if (checked) {
                if (nearlyEquals(activeToInactiveRatio, 1.0F)) {
                    if (!smallLabel.isFocused()) {
                        setMarquee(smallLabel);
                    }
                } else if (!largeLabel.isFocused()) {
                    setMarquee(largeLabel);
                }
            } else if (nearlyEquals(activeToInactiveRatio, 1.0F)) {
                setSingleLineEllipsis(smallLabel);
            } else {
                setSingleLineEllipsis(largeLabel);
            }

            // The label group collapses to GONE when the title is null or empty, so it takes no
            // space under the icon.
            if (smallLabel.getText() != null && !smallLabel.getText().equals("")) {
                labelGroup.setVisibility(VISIBLE);
            } else {
                labelGroup.setVisibility(View.GONE);
            }
            break;
        case 2:
            // No labels: the icon is centered and both labels are GONE, so they take no layout
            // space.
            setIconMargins(getIconOrContainer(), itemPaddingTop, Gravity.CENTER);
            largeLabel.setVisibility(View.GONE);
            smallLabel.setVisibility(View.GONE);
            break;
        // Unknown modes change no layout, but the drawable state and the selection below still
        // update.
        default:
        }
        refreshDrawableState();
        // isSelected, set here, decides which click action onInitializeAccessibilityNodeInfo
        // reports.
        setSelected(checked);
    }

    public void setContentCheckedLabel(CharSequence checkedLabel) {
        // Becomes the click-action label that onInitializeAccessibilityNodeInfo adds while the
        // item is not selected.
        unselectedAccessibilityLabel = checkedLabel;
    }

    public void setContentDesLabel(CharSequence selectedLabel) {
        // Becomes the click-action label used while the item is selected and the ancestor menu
        // layout has an operation listener.
        selectedAccessibilityLabel = selectedLabel;
    }

    public void setDoubleClickLabel(CharSequence doubleClickLabel) {
        this.doubleClickLabel = doubleClickLabel;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Mirrors the state onto both labels and the icon. An enabled item shows the hand pointer
        // icon for mouse pointers; a disabled one clears it.
        super.setEnabled(enabled);
        this.enabled = enabled;
        smallLabel.setEnabled(enabled);
        largeLabel.setEnabled(enabled);
        icon.setEnabled(enabled);
        if (enabled) {
            ViewCompat.setPointerIcon(
                    this, PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND));
        } else {
            ViewCompat.setPointerIcon(this, null);
        }
    }

    // Ignored when given the same Drawable instance. The original is kept in iconDrawable, but a
    // wrapped, mutated copy (built from the constant state when there is one) is shown and tinted,
    // so the tint does not reach other users of the same drawable.
    public void setIcon(Drawable icon) {
        if (icon != iconDrawable) {
            iconDrawable = icon;
            if (icon != null) {
                Drawable.ConstantState state = icon.getConstantState();

                if (state != null) {
                    icon = state.newDrawable();
                }

                icon = DrawableCompat.wrap(icon).mutate();
                tintedIconDrawable = icon;
                if (iconTintList != null) {
                    DrawableCompat.setTintList(icon, iconTintList);
                }
            }

            // The default size is picked from the drawable's class only when no custom size is
            // set; a null icon skips the sizing and clears the image.
            if (!hasCustomIconSize() && icon != null) {
                applyIconSize(getIconSizeForDrawable(context, icon));
            }
            this.icon.setImageDrawable(icon);
        }
    }

    public void setTitle(CharSequence title) {
        // True only when the title switches between empty and non-empty, e.g. null to "Home" but
        // not "Home" to "Mail"; only then does refreshChecked run again to update label group
        // visibility.
        boolean titleVisibilityChanged = TextUtils.isEmpty(title) != TextUtils.isEmpty(this.title);
        this.title = title;

        smallLabel.setText(title);
        largeLabel.setText(title);

        // The content description follows the title unless an explicit label has been set.
        if (TextUtils.isEmpty(contentDescriptionLabel)) {
            this.setContentDescription(title);
        }
        if (titleVisibilityChanged) {
            refreshChecked();
        }
    }

    public void setIcon(int icon) {
        // Resolves the id with the view context and then goes through the same identity check as
        // the Drawable overload.
        setIcon(getContext().getDrawable(icon));
    }

    // Applies to the current tinted copy right away; if no icon is set yet, setIcon applies the
    // stored list later. Passing null clears the tint.
    public void setIconTintList(@Nullable ColorStateList tintList) {
        iconTintList = tintList;
        if (tintedIconDrawable != null) {
            DrawableCompat.setTintList(tintedIconDrawable, iconTintList);
            tintedIconDrawable.invalidateSelf();
        }
    }

    // A positive size stops setIcon from resizing automatically. The cast requires the icon's
    // parent to be a FrameLayout.
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
        iconParams.width = iconSize;
        iconParams.height = iconSize;
        icon.setLayoutParams(iconParams);
    }

    protected int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }

    protected int getItemBackgroundResId() {
        return R.drawable.mtrl_navigation_bar_item_background;
    }

    public void setItemBackground(int background) {
        // A resource id of 0 clears the background.
        setItemBackground(
                background == 0 ? null : ContextCompat.getDrawable(getContext(), background));
    }

    // Sets a new mutated copy from the constant state, so state changes on this item do not affect
    // other items sharing the drawable; a drawable with no constant state is set as it is.
    public void setItemBackground(@Nullable Drawable background) {
        ViewCompat.setBackground(
                this,
                background != null && background.getConstantState() != null
                        ? background.getConstantState().newDrawable().mutate()
                        : background);
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public int getItemOrientation() {return itemOrientation;}

    public void setItemId(int itemId) {
        this.itemId = itemId;
        // The menu item id also becomes the view id, so a view lookup by the menu id finds this
        // item.
        setId(itemId);
    }

    public void setItemPosition(int position) {
        itemPosition = position;
    }

    public void setTextColor(int color) {

    }

    public void setTextColor(ColorStateList color) {
        // Null is ignored and both labels keep their current colors.
        if (color != null) {
            smallLabel.setTextColor(color);
            largeLabel.setTextColor(color);
        }
    }

    // After the appearance is applied, the stored font-size limit is reapplied and the scale
    // ratios are recomputed from both labels' current sizes. The ratios match the final sizes only
    // once both the active and the inactive appearance have been set.
    public void setTextAppearanceActive(int textAppearance) {
        TextViewCompat.setTextAppearance(largeLabel, textAppearance);
        if (!VDeviceUtils.isAarOverSeas()) {
            setFontSize(fontSize, largeLabel);
        }
        calculateTextScaleFactors(smallLabel.getTextSize(), largeLabel.getTextSize());
        if (!VDeviceUtils.isAarOverSeas()) {
            if (VDeviceUtils.isPad()) {
                VTextWeightUtils.setTextWeight65(largeLabel);
            } else {
                VTextWeightUtils.setTextWeight70(largeLabel);
            }
        }
    }

    // Same steps as setTextAppearanceActive, but for the small, inactive label.
    public void setTextAppearanceInactive(int textAppearance) {
        TextViewCompat.setTextAppearance(smallLabel, textAppearance);
        if (!VDeviceUtils.isAarOverSeas()) {
            setFontSize(fontSize, smallLabel);
        }
        calculateTextScaleFactors(smallLabel.getTextSize(), largeLabel.getTextSize());
        if (!VDeviceUtils.isAarOverSeas()) {
            if (VDeviceUtils.isPad()) {
                VTextWeightUtils.setTextWeight65(smallLabel);
            } else {
                VTextWeightUtils.setTextWeight70(smallLabel);
            }
        }
    }

    public void setMaxWidth(int maxWidth) {
        if (smallLabel != null) {
            smallLabel.setMaxWidth(maxWidth);
        }
        if (largeLabel != null) {
            largeLabel.setMaxWidth(maxWidth);
        }
    }

    // Does nothing when the value is unchanged; otherwise it re-runs the checked layout.
    public void setShifting(boolean shifting) {
        if (this.shifting != shifting) {
            this.shifting = shifting;
            refreshChecked();
        }
    }

    // Order matters: the transition and the indicator size depend on the mode (resizing applies
    // only in mode 2), and refreshChecked then animates using the new transition.
    public void setLabelVisibilityMode(int mode) {
        if (labelVisibilityMode != mode) {
            labelVisibilityMode = mode;
            updateTransition();
            updateActiveIndicatorSize(getWidth());
            refreshChecked();
        }
    }

    public void setItemPaddingTop(@Px int paddingTop) {
        // Skips the re-layout when the value is unchanged; setItemPaddingBottom below follows the
        // same rule.
        if (itemPaddingTop != paddingTop) {
            this.itemPaddingTop = paddingTop;
            refreshChecked();
        }
    }


    public void setItemPaddingBottom(@Px int paddingBottom) {
        if (itemPaddingBottom != paddingBottom) {
            this.itemPaddingBottom = paddingBottom;
            refreshChecked();
        }
    }

    // Each indicator dimension setter recomputes the size with getWidth(), which is 0 before the
    // first layout; onSizeChanged reapplies the size once the real width is known.
    public void setActiveIndicatorWidth(int width) {
        this.activeIndicatorWidth = width;
        updateActiveIndicatorSize(getWidth());
    }

    public void setActiveIndicatorHeight(int height) {
        this.activeIndicatorHeight = height;
        updateActiveIndicatorSize(getWidth());
    }

    public void setActiveIndicatorMarginHorizontal(@Px int marginHorizontal) {
        this.activeIndicatorMarginHorizontal = marginHorizontal;
        updateActiveIndicatorSize(getWidth());
    }

    // The flag is stored even without an indicator view, and animateActiveIndicator checks it
    // before animating.
    public void setActiveIndicatorEnabled(boolean enabled) {
        this.activeIndicatorEnabled = enabled;
        if (activeIndicator != null) {
            activeIndicator.setVisibility(enabled ? View.VISIBLE : View.GONE);
            requestLayout();
        }
    }

    // Does nothing when there is no indicator view.
    public void setActiveIndicatorDrawable(@Nullable Drawable drawable) {
        if (activeIndicator == null) {
            return;
        }
        activeIndicator.setBackgroundDrawable(drawable);
    }

    public void setActiveIndicatorResizeable(boolean resizeable) {
        // Only stored; it takes effect at the next updateTransition or updateActiveIndicatorSize,
        // which run on a mode change or a size change.
        activeIndicatorResizeable = resizeable;
    }

    /**
     * @return A drawable of the current active indicator, or {@code null} if there is no active
     *     indicator view.
     */
    @Nullable
    public Drawable getActiveIndicatorDrawable() {
        return activeIndicator == null ? null : activeIndicator.getBackground();
    }

    // Attaches right away when the icon view exists; the drawable is kept either way and returned
    // by getBadge.
    public void setBadge(@NonNull VBadgeDrawable badgeDrawable) {
        badge = badgeDrawable;
        if (icon != null) {
            updateBadge(icon);
        }
    }

    public void setBadgeContentDescription(CharSequence badgeContentDescription) {
        this.badgeContentDescription = badgeContentDescription;
    }

    public VBadgeDrawable getBadge() {
        return badge;
    }

    public ImageView getIcon() {
        return icon;
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // Asks the parent class for one extra slot to hold state_checked, which is merged in only
        // when the item is clickable and checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isClickable()) {
            if (checked) {
                mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            }
        }
        return drawableState;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // The title is the base description. With a visible badge it becomes "label, badge
        // description", using contentDescriptionLabel when that is non-empty and the title
        // otherwise.
        info.setContentDescription(getTitle());
        if (badge != null && badge.isVisible()) {
            CharSequence title = getTitle();

            if (!TextUtils.isEmpty(contentDescriptionLabel)) {
                info.setContentDescription(contentDescriptionLabel + ", " + badgeContentDescription);
            } else {
                info.setContentDescription(title + ", " + badgeContentDescription);
            }
        }

        AccessibilityNodeInfoCompat infoCompat = AccessibilityNodeInfoCompat.wrap(info);
        // Reports a single row (row 0, span 1) whose column index is the item's position among
        // visible sibling items, with the selection flag attached.
        infoCompat.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(0, 1, this.getItemVisiblePosition(), 1, false, this.isSelected()));
        // A selected item is announced as clickable only when the ancestor menu layout has an
        // operation listener; otherwise the click action is removed. An unselected item always
        // gets a click action with its own label.
        if(this.isSelected()) {
            if(this.checkOperationListener()) {
                infoCompat.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK.getId(), this.selectedAccessibilityLabel));
            }
            else {
                infoCompat.setClickable(false);
                infoCompat.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
            }
        }
        else {
            infoCompat.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK.getId(), this.unselectedAccessibilityLabel));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Walks up to the nearest VMenuViewLayout and caches it; the result is used without a null
        // check, so the item must sit under such a layout.
        VMenuViewLayout menuView = findMenuViewLayout(this);
        updateResponsiveLayout(menuView.getResponsiveState().getLayoutInfo().getLayoutMode());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the layout cached on attach to reapply orientation and margins for the new
        // configuration.
        updateResponsiveLayout(menuViewLayout.getResponsiveState().getLayoutInfo().getLayoutMode());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = w;
        // Posted so the indicator is resized after the current layout pass instead of changing
        // layout params during onSizeChanged; w is copied into a final local for the runnable.
        post(
                new Runnable() {
                    @Override
                    public void run() {
                        updateActiveIndicatorSize(width);
                    }
                });
    }

    // The minimum width is the larger of the icon width (including badge overhang) and the label
    // group width plus its side margins; e.g. icon 24 and label 40 with no margins give 40.
    @Override
    protected int getSuggestedMinimumWidth() {
        LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) labelGroup.getLayoutParams();
        int labelWidth = labelGroup.getMeasuredWidth() + labelParams.leftMargin + labelParams.rightMargin;


        return Math.max(getSuggestedIconWidth(), labelWidth);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) labelGroup.getLayoutParams();

        return getSuggestedIconHeight() + labelParams.topMargin + labelGroup.getMeasuredHeight() + labelParams.bottomMargin;
    }

    public TextView getSmallLabel() {
        return smallLabel;
    }

    public TextView getLargeLabel() {
        return largeLabel;
    }

    public CharSequence getTitle() {
        return title;
    }

    // Passes the value straight to both labels; the next setChecked call overrides it.
    public void setTitleVisiable(int visiable) {
        largeLabel.setVisibility(visiable);
        smallLabel.setVisibility(visiable);
    }

    // Counts earlier siblings that are VNavMenuItem and VISIBLE, e.g. [A visible, B gone, this]
    // gives 1. The parent must be a ViewGroup.
    private int getItemVisiblePosition() {
        ViewGroup parent = (ViewGroup) getParent();
        final int indexOfChild = parent.indexOfChild(this);

        int visiblePosition = 0;
        View child;
        for (int i = 0; i < indexOfChild; i++) {
            child = parent.getChildAt(i);
            if (child instanceof VNavMenuItem && child.getVisibility() == View.VISIBLE) {
                visiblePosition++;
            }
        }
        return visiblePosition;
    }

    // Passes a null context to FrameLayout; it inflates nothing and leaves every field at its
    // default.
    protected VNavMenuItem() {
        super(null);
    }

    // The value is stored for updateResponsiveLayout, which derives the vertical-layout top margin
    // from it through NavMenuDimens. It is applied at once when the root exists; otherwise it is
    // only logged.
    public void setIconTopMargin(int topMargin) {
        this.iconTopMargin = topMargin;
        LinearLayout root = this.iconLabelRoot;
        if(root != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)root.getLayoutParams();
            layoutParams.topMargin = topMargin;
            this.iconLabelRoot.setLayoutParams(layoutParams);
            return;
        }

        VLogUtils.d("VNavigationBarItemViewInternal", "setIconTopMargin mRoot null");
    }

    // The gap goes into the top margin for a vertical root and into the left margin for a
    // horizontal one, and the other margin is set to zero.
    public void setIconLabelGap(int gap) {
        if (labelGroup == null) {
            VLogUtils.d("VNavigationBarItemViewInternal", "setIconLabelGap() labelGroup null");
            return;
        }
        LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) labelGroup.getLayoutParams();
        if (iconLabelRoot.getOrientation() == LinearLayout.HORIZONTAL) {
            labelParams.topMargin = 0;
            labelParams.leftMargin = gap;
        } else {
            labelParams.topMargin = gap;
            labelParams.leftMargin = 0;
        }
        labelGroup.setLayoutParams(labelParams);
    }

    @Deprecated
    public void setLabelTopMargin(int margin) {
        setIconLabelGap(margin);
    }

    public void setOrientation(int orientation) {
        // On a merged overseas ROM the orientation is reapplied even when it is unchanged, so the
        // gap and gravity are refreshed; elsewhere an unchanged orientation returns early. Both
        // paths stop when the root or the label group is missing.
        if (VDeviceUtils.isAarOverSeasMergeRom(VRomVersionUtils.getMergedRomVersion(context))) {
            if (iconLabelRoot == null || labelGroup == null) {
                return;
            }
        } else {
            if (iconLabelRoot == null || labelGroup == null || iconLabelRoot.getOrientation() == orientation) {
                return;
            }
        }
        itemOrientation = orientation;
        // The gap is resolved through the resource map for the merged ROM version.
        int labelGap = getResources()
                .getDimensionPixelSize(ResMapManager.byRomVer(context)
                .getResMapId(NavMenuDimens.getLabelGapResId(VRomVersionUtils.getMergedRomVersion(context))));
        iconLabelRoot.setOrientation(orientation);
        // Vertical: the label sits below the icon, centered horizontally with the gap as its top
        // margin, and the icon container is centered too.
        if (orientation == LinearLayout.VERTICAL) {
            LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) labelGroup.getLayoutParams();
            labelParams.gravity = Gravity.CENTER_HORIZONTAL;
            labelParams.topMargin = labelGap;
            labelParams.leftMargin = 0;
            labelGroup.setLayoutParams(labelParams);
            if (iconContainer != null) {
                LinearLayout.LayoutParams iconContainerParams = (LinearLayout.LayoutParams) iconContainer.getLayoutParams();
                iconContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
                iconContainer.setLayoutParams(iconContainerParams);
            }
        } else {
            // Horizontal: the label sits beside the icon, centered vertically with the gap as its
            // left margin.
            LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) labelGroup.getLayoutParams();
            labelParams.gravity = Gravity.CENTER_VERTICAL;
            labelParams.topMargin = 0;
            labelParams.leftMargin = labelGap;
            labelGroup.setLayoutParams(labelParams);
        }
    }

    private static void applyScaleAndVisibility(View v, float scaleX, float scaleY, int visibility) {
        v.setScaleX(scaleX);
        v.setScaleY(scaleY);
        v.setVisibility(visibility);
    }

    // Sets the top and bottom margins to the same value. setLayoutParams is skipped when nothing
    // changes, which avoids a needless layout request. The view's parent must be a LinearLayout.
    private static void setIconMargins(View view, int marginTop, int gravity) {
        LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        if (iconLayoutParams.topMargin == marginTop
                && iconLayoutParams.bottomMargin == marginTop
                && iconLayoutParams.gravity == gravity) {
            return;
        } else {
            iconLayoutParams.topMargin = marginTop;
            iconLayoutParams.bottomMargin = marginTop;
            iconLayoutParams.gravity = gravity;
            view.setLayoutParams(iconLayoutParams);
            return;
        }
    }

    // Replaces only the bottom padding and keeps the other three.
    private static void setLabelPaddingBottom(View view, int newBottomPadding) {
        view.setPadding(
                view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), newBottomPadding);
    }

    // Does nothing without a badge or an icon view. Clipping is turned off on this item so the
    // badge can draw outside the icon. Both radius calls write the same cornerRadius field, so
    // badgeRadius is the value left there. The default text appearance is created once and then
    // reused.
    private void updateBadge(View iconView) {
        if (!hasBadge()) {
            return;
        }
        if (iconView != null) {
            // Set the clipChildren and clipToPadding settings to false so the badge will be
            // positioned outside of the clipping boundary.
            setClipChildren(false);
            setClipToPadding(false);

            setBadgeCornerRadiusAndInvalidate(badge, badgeCornerRadius);
            if(badgeTextAppearance==null){
                badgeTextAppearance = new TextAppearance(getContext(), com.torviria.widget.vbadgedrawable.R.style.TorviRia_VBadgeDrawable_TextApperance_Rom13_5);
            }
            setBadgeTextAppearance(badge,badgeTextAppearance);
            badge.setHorizontalOffset(badgeHorizontalOffset);
            badge.setVerticalOffset(badgeVerticalOffset);
            setBadgeTextSize(badge,badgeTextSize);
            setBadgeCornerRadius(badge,badgeRadius);
            setBadgeTypeface(badge, VTextWeightUtils.getTextWeight55());
            BadgeAttacher.attach(badge, iconView, getBadgeAnchor(iconView));
        }
    }

    public void setMenuFix(boolean enable) {
        // Read only through isMenuFixEnabled.
        menuFix = enable;
    }

    public boolean isMenuFixEnabled() {
        // Returns false unless the merged ROM is overseas, regardless of menuFix.
        if (!VDeviceUtils.isAarOverSeasMergeRom(VRomVersionUtils.getMergedRomVersion(context))) {
            return false;
        }
        return menuFix;
    }

    private void updateActiveIndicatorSize(int availableWidth) {
        if (activeIndicator == null) {
            return;
        }

        // The width is capped by the space left after both margins; e.g. configured width 64,
        // available width 100 and margin 24 give min(64, 52) = 52.
        int width =
                Math.min(activeIndicatorWidth, availableWidth - (activeIndicatorMarginHorizontal * 2));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activeIndicator.getLayoutParams();
        // When resized, the height equals the width, making the indicator square; otherwise the
        // configured height is used.
        params.height = isActiveIndicatorResized() ? width : activeIndicatorHeight;
        params.width = width;
        activeIndicator.setLayoutParams(params);
    }

    // Picks the linked (both axes) transition only when the indicator is resized; otherwise it
    // uses the width-only default.
    private void updateTransition() {
        if (isActiveIndicatorResized()) {
            activeTransition = LINKED_TRANSITION;
        } else {
            activeTransition = DEFAULT_TRANSITION;
        }
    }


    private boolean hasBadge() {
        return badge != null;
    }

    private boolean hasCustomIconSize() {
        // Zero, the default, and negative values mean no custom size.
        return iconSize > 0;
    }

    // The ratios need non-zero sizes; a zero size yields an infinite or NaN ratio.
    private void calculateTextScaleFactors(float smallLabelSize, float largeLabelSize) {
        textSizeDiff = smallLabelSize - largeLabelSize;
        activeToInactiveRatio = largeLabelSize * 1.0F / smallLabelSize;
        inactiveToActiveRatio = smallLabelSize * 1.0F / largeLabelSize;
    }

    // Touches the layout params only when the width or height differs; the params must be
    // FrameLayout.LayoutParams.
    private void applyIconSize(int iconSize) {
        final int mIconSizeWidth = icon.getLayoutParams().width;
        final int mIconSizeHeight = icon.getLayoutParams().height;
        if (mIconSizeWidth != iconSize || mIconSizeHeight != iconSize) {
            LayoutParams newIconLp = (LayoutParams) icon.getLayoutParams();
            newIconLp.width = iconSize;
            newIconLp.height = iconSize;
            icon.setLayoutParams(newIconLp);
        }
    }

    // Ratios come from float division, so a tolerance of 1e-6 treats values such as 0.9999999 as
    // 1.
    private static boolean nearlyEquals(float a, float b) {
        return Math.abs(a - b) < 0.000001;
    }

    // Makes the label single-line, scrolling and focusable. Any exception is logged and ignored,
    // which can leave only part of the settings applied.
    public void setMarquee(TextView textView) {
        VLogUtils.d("VNavMenuItem", "setMarquee view=" + textView);
        try {
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        } catch (Exception e) {
            VLogUtils.d("VNavMenuItem", "setMarquee error:" + e);
        }
    }

    // Limits the label to one line cut with a trailing ellipsis.
    public void setSingleLineEllipsis(TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
    }

    public void setFontSize(int fontSize, TextView text) {
        // The size is stored even when the view or the context is null, so later text-appearance
        // changes can reuse it.
        this.fontSize = fontSize;
        if(text != null && this.context != null) {
            VFontSizeLimitUtils.resetFontsizeIfneeded(this.context, text, fontSize);
        }
    }

    public void updateResponsiveLayout(int responsiveState) {
        // Passes true as isMenuFix, so the menuFix flag is not consulted on this path.
        boolean isLandScape = isLandscapeLayout(getContext(), responsiveState, true);
        setOrientation(!isLandScape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        VViewUtils.setMarginStart(labelGroup, (!isLandScape) ? 0 : VPixelUtils.dp2Px(context, 8.0F));
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) iconLabelRoot.getLayoutParams();
        // Landscape: the root fills the height with zero top margin and is centered vertically,
        // and the label gets an 8dp start margin. Portrait: the root wraps its content and gets a
        // top margin from NavMenuDimens.
        if (isLandScape) {
            linearParams.height = LayoutParams.MATCH_PARENT;
            linearParams.topMargin = 0;
            iconLabelRoot.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            linearParams.height = LayoutParams.WRAP_CONTENT;
            linearParams.topMargin = NavMenuDimens.getIconTopMargin(context, iconTopMargin, isLandScape);
        }
        iconLabelRoot.setLayoutParams(linearParams);
    }

    // Checks in order: no menu fix gives portrait; a pad in window mode 1 or 16 gives landscape;
    // responsive state 2 or 4 gives portrait and 8 gives landscape; anything else follows the
    // screen orientation.
    public boolean isLandscapeLayout(Context context, int responsiveState, boolean isMenuFix) {
        if (!isMenuFix) {
            return false;
        }
        boolean isSmallWindow = false;
        int windowMode = menuViewLayout.getResponsiveState().getWindowMode();
        if(windowMode ==1 || windowMode ==16){
            isSmallWindow = true;
        }
        if (VDeviceUtils.isPad() && isSmallWindow) {
            return true;
        }
        if (responsiveState == 2 || responsiveState == 4) {
            return false;
        } else if (responsiveState == 8) {
            return true;
        }
        return !VDisplayUtils.isScreenOrientationPortrait(context);

    }

    private void animateActiveIndicator(final float toProgress) {
        // Animates only when the indicator is enabled, animation is enabled and the view has been
        // laid out; otherwise the final state is applied at once.
        if (activeIndicatorEnabled && animateEnabled && ViewCompat.isLaidOut(this)) {
            if (activeAnimator != null) {
                activeAnimator.cancel();
                activeAnimator = null;
            }

            // Starts from the last applied progress, so unchecking an item that is at 0.3 animates
            // from 0.3 to 0.
            activeAnimator = ValueAnimator.ofFloat(animatedProgress, toProgress);
            activeAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            setActiveIndicatorProgress(value, toProgress);
                        }
                    });

            // Easing and duration come from theme attributes, falling back to a fast-out-slow-in
            // curve and an integer resource.
            activeAnimator.setInterpolator(
                    MotionResolver.resolveInterpolator(
                            getContext(),
                            R.attr.motionEasingStandard,
                            createFastOutSlowInInterpolator()));
            activeAnimator.setDuration(
                    MotionResolver.resolveDuration(
                            getContext(), R.attr.motionDurationLong1, getResources().getInteger(R.integer.material_motion_duration_long_1)));
            activeAnimator.start();
        } else {
            setActiveIndicatorProgress(toProgress, toProgress);
        }
    }

    // Builds the curve through its public no-argument constructor; on failure the error is logged
    // and null is returned.
    private TimeInterpolator createFastOutSlowInInterpolator() {
        Object fastOutSlowInInterpolator = null;
        try {
            Class<?> clazz = FastOutSlowInCurve.class;
            Constructor<?> constructor = clazz.getConstructor();
            fastOutSlowInInterpolator = (Object) constructor.newInstance();
        } catch (Exception exc) {
            VLogUtils.d("VNavigationBarItemViewInternal", "reflectFastOutSlowInInterpolator error:" + exc.toString());
        }
        return (TimeInterpolator) fastOutSlowInInterpolator;
    }

    private void refreshChecked() {
        // Re-runs the full checked layout with the current state.
        setChecked(checked);
    }

    private int getSuggestedIconWidth() {
        // The badge overhang is its minimum width minus its horizontal offset, and each side uses
        // the larger of the overhang and its margin; e.g. width 16 and offset 4 give 12 per side,
        // so a 24px icon gives 48.
        int badgeWidth =
                badge == null ? 0 : (badge.getMinimumWidth() - badge.getHorizontalOffset());
        LinearLayout.LayoutParams iconContainerLp = (LinearLayout.LayoutParams) getIconOrContainer().getLayoutParams();
        int iconMarginHorizontal = Math.max(badgeWidth, iconContainerLp.leftMargin);
        iconMarginHorizontal += Math.max(badgeWidth, iconContainerLp.rightMargin);
        return icon.getMeasuredWidth() + iconMarginHorizontal;
    }

    // Drawables whose class name contains FontSymbolDrawable or FontSymbolSpan get the rom16 icon
    // size dimension; all others get the rom15 one.
    private int getIconSizeForDrawable(Context context, Drawable iconDrawable) {
        if (!iconDrawable.getClass().getName().contains("FontSymbolDrawable") && !iconDrawable.getClass().getName().contains("FontSymbolSpan")) {
            int iconSizeId = R.dimen.design_bottom_navigation_icon_size_rom15_0;
            return VResUtils.getDimensionPixelSize(context, iconSizeId);
        }
        int iconSizeId = R.dimen.design_bottom_navigation_icon_size_rom16_0;
        return VResUtils.getDimensionPixelSize(context, iconSizeId);

    }

    // Adds the icon's measured width, the larger of half the badge height and the top margin, and
    // half the badge height again; e.g. 24, badge height 16 and margin 4 give 24 + 8 + 8 = 40.
    private int getSuggestedIconHeight() {
        int badgeHeight = 0;
        if (badge != null) {
            badgeHeight = badge.getMinimumHeight() / 2;
        }
        LinearLayout.LayoutParams iconContainerLp = (LinearLayout.LayoutParams) getIconOrContainer().getLayoutParams();
        int iconMarginVertical = Math.max(badgeHeight, iconContainerLp.topMargin);
        return icon.getMeasuredWidth() + iconMarginVertical + badgeHeight;
    }

    private View getIconOrContainer() {
        return iconContainer == null ? icon : iconContainer;
    }

    // Returns true only when an ancestor VMenuViewLayout exists and has a non-null operation
    // listener.
    private boolean checkOperationListener() {
        VMenuViewLayout layout = findMenuViewLayout(this);
        if (layout != null) {
            return layout.getOperationListener() != null;
        }
        return false;
    }

    // Recursively climbs the parents until it finds a VMenuViewLayout and caches the first one
    // found, so later calls return at once. When none is found it returns null and the cache stays
    // empty, so the next call climbs again.
    private VMenuViewLayout findMenuViewLayout(View view) {
        if (menuViewLayout == null) {
            if (view != null) {
                if (view instanceof VMenuViewLayout) {
                    menuViewLayout = (VMenuViewLayout) view;
                    return menuViewLayout;
                }
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    return findMenuViewLayout((View) parent);
                }
                return null;
            }
            return menuViewLayout;
        }
        return menuViewLayout;
    }

    // Resizing applies only in mode 2, where no labels are shown, and only when resizing is
    // allowed.
    private boolean isActiveIndicatorResized() {
        return activeIndicatorResizeable && labelVisibilityMode == 2;
    }

    // Passes the icon's parent as the anchor only when the icon itself is badged and BadgeAttacher
    // uses a compat parent; otherwise it passes null.
    private FrameLayout getBadgeAnchor(View iconView) {
        return iconView == icon && BadgeAttacher.USE_COMPAT_PARENT ? (FrameLayout) icon.getParent() : null;
    }

    // Progress is recorded even without an indicator view, so the next animation starts from the
    // right value.
    private void setActiveIndicatorProgress(float progress, float toProgress) {
        if (activeIndicator != null) {
            activeTransition.applyTo(progress, toProgress, activeIndicator);
        }
        this.animatedProgress = progress;
    }

    // Reaches the private textPaint through VBadgeDrawable's private textDrawableHelper. Any
    // failure, such as a missing field, is logged and the typeface is left unchanged.
    private void setBadgeTypeface(VBadgeDrawable vBadgeDrawable, Typeface typeface){
        try {
            Field fieldHelper = VBadgeDrawable.class.getDeclaredField("textDrawableHelper");
            fieldHelper.setAccessible(true);
            TextDrawableHelper textDrawableHelper = (TextDrawableHelper) fieldHelper.get(vBadgeDrawable);

            Field fieldPaint = TextDrawableHelper.class.getDeclaredField("textPaint");
            fieldPaint.setAccessible(true);
            TextPaint textPaint = (TextPaint) fieldPaint.get(textDrawableHelper);

            if(textPaint!=null){
                textPaint.setTypeface(typeface);

            }
        }
        catch (Exception e) {
            VLogUtils.e(e.getMessage());
        }

    }

    public void setBadgeTextSize(VBadgeDrawable vBadgeDrawable,float size){
        try {
            Field fieldHelper = VBadgeDrawable.class.getDeclaredField("textDrawableHelper");
            fieldHelper.setAccessible(true);
            TextDrawableHelper textDrawableHelper = (TextDrawableHelper) fieldHelper.get(vBadgeDrawable);

            Field fieldPaint = TextDrawableHelper.class.getDeclaredField("textPaint");
            fieldPaint.setAccessible(true);
            TextPaint textPaint = (TextPaint) fieldPaint.get(textDrawableHelper);

            if(textPaint!=null){
                int maxLargeFontSize = 4;
                // The size first goes through the font-size limit utility with 4 as its maximum
                // argument, and the result is set on the badge's text paint.
                size = VFontSizeLimitUtils.getFontSizeIfNeeded(context, size, maxLargeFontSize);
                textPaint.setTextSize(size);
            }
        }
        catch (Exception e) {
            VLogUtils.e(e.getMessage());
        }
    }

    // Invokes the badge's declared setTextAppearance(TextAppearance) method reflectively; any
    // exception is logged.
    public void setBadgeTextAppearance(VBadgeDrawable vBadgeDrawable, TextAppearance textAppearance)
    {
        try
        {
            Method method = VBadgeDrawable.class.getDeclaredMethod("setTextAppearance", TextAppearance.class);

            method.setAccessible(true);
            method.invoke(vBadgeDrawable, textAppearance);
        }
        catch (Exception e)
        {
            VLogUtils.e(e.getMessage());
        }
    }

    // Writes the cornerRadius field without invalidating the drawable.
    public void setBadgeCornerRadius(VBadgeDrawable vBadgeDrawable,int radius){
        try {
            Field field = VBadgeDrawable.class.getDeclaredField("cornerRadius");
            field.setAccessible(true);
            field.set(vBadgeDrawable, radius);
        }
        catch (Exception e) {
            VLogUtils.e(e.getMessage());
        }
    }

    public void setBadgeCornerRadiusAndInvalidate(VBadgeDrawable vBadgeDrawable,int radius)
    {
        try
        {
            Field field = VBadgeDrawable.class.getDeclaredField("cornerRadius");

            field.setAccessible(true);
            field.set(vBadgeDrawable, radius);
        }
        catch (Exception e)
        {
            VLogUtils.e(e.getMessage());
        }
        // Invalidates the badge even when the field write above failed.
        vBadgeDrawable.invalidateSelf();
    }

    // The base transition fades the indicator and scales its width with progress.
    private static class ActiveIndicatorTransition {
        protected float computeAlpha(float progress, float toProgress) {
            // The fade window depends on direction. Toward 1, alpha rises from 0 at progress 0 to
            // 1 at 0.2, e.g. 0.1 gives 0.5. Toward 0, alpha is (progress - 0.8) / 0.2 above 0.8
            // and 0 below it, e.g. 0.9 gives 0.5. Here toAlpha is a progress bound, not an alpha
            // value.
            float fromProgress = toProgress == 0 ? 0.8f : 0;
            float toAlpha = toProgress == 0 ? 1f : 0.2f;

            if (progress < fromProgress) {
                return 0f;
            }
            if (progress > toAlpha) {
                return 1f;
            }
            return (progress - fromProgress) / (toAlpha - fromProgress);
        }
        protected float computeScaleX(float progress, float toProgress) {
            // Maps progress 0..1 linearly to scale 0.4..1; e.g. 0.5 gives 0.7.
            return (progress * 0.6f) + 0.4f;
        }
        protected float computeScaleY(float progress, float toProgress) {
            return 1f;
        }
        /**
         * Applies both scales and the alpha for one animation frame.
         */
        public void applyTo(float progress, float toProgress, View indicator) {
            indicator.setScaleX(computeScaleX(progress, toProgress));
            indicator.setScaleY(computeScaleY(progress, toProgress));
            indicator.setAlpha(computeAlpha(progress, toProgress));
        }
    }

    private static final class LinkedScaleTransition extends ActiveIndicatorTransition {
        @Override
        protected float computeScaleY(float progress, float toProgress) {
            return computeScaleX(progress, toProgress);
        }
    }
}
