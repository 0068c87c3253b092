package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.VToolbarInternal;
import androidx.appcompat.widget.view.VToolbarTitleView;

/**
 * The title bar of the widget library. In normal mode it shows the inner bar (navigation button,
 * logo, title, subtitle and menu icons), or the title centred on its own. In edit mode it shows a
 * left button (a text or a select-all check state), a centred title and a right button instead.
 * A thin divider can run along its bottom; it can keep clear of the status and navigation bars.
 */
public class VToolbar extends FrameLayout {

    /** Check states of the left button in edit mode. */
    public static final int SELECT_ALL = 10;
    public static final int SELECT_PART = 20;
    public static final int SELECT_NONE = 30;

    private final float density;
    private final VToolbarInternal inner;
    private final TextView centerTitle;
    private final LinearLayout editBar;
    private final TextView leftButton;
    private final TextView editTitle;
    private final TextView rightButton;
    private final View divider;
    private VToolbarInternal.d_2 menuItemClickListener;
    private boolean editMode;
    private boolean centerTitleShown;
    private boolean dividerVisible = true;
    private boolean fitSystemBarHeight;
    private boolean fitSystemBarWidth = true;
    private boolean splitFragment;
    private boolean editOnlyShowNumber;
    private boolean collapsingEnable;
    private boolean useNewRequestLayout;
    private CharSequence title;
    private int topInset;

    public VToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        int barHeight = dp(56);

        inner = new VToolbarInternal(context);
        inner.setOnMenuItemClickListener(item -> menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(item));
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        centerTitle = new TextView(context);
        centerTitle.setGravity(Gravity.CENTER);
        centerTitle.setSingleLine(true);
        centerTitle.setEllipsize(TextUtils.TruncateAt.END);
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTitle.setVisibility(GONE);
        LayoutParams centerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.CENTER_HORIZONTAL);
        addView(centerTitle, centerLp);

        editBar = new LinearLayout(context);
        editBar.setOrientation(LinearLayout.HORIZONTAL);
        editBar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(16);
        editBar.setPadding(pad, 0, pad, 0);
        leftButton = newButton(context);
        editTitle = new TextView(context);
        editTitle.setGravity(Gravity.CENTER);
        editTitle.setSingleLine(true);
        editTitle.setEllipsize(TextUtils.TruncateAt.END);
        editTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightButton = newButton(context);
        editBar.addView(leftButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editBar.addView(editTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        editBar.addView(rightButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editBar.setVisibility(GONE);
        addView(editBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        divider = new View(context);
        divider.setBackgroundColor(0x1F000000);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)), Gravity.BOTTOM));
    }

    private TextView newButton(Context context) {
        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF456FFF);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(dp(48));
        button.setMinHeight(dp(48));
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    private int dp(float value) {
        return (int) (value * density + 0.5f);
    }

    // ---- insets ----

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        topInset = fitSystemBarHeight ? insets.getSystemWindowInsetTop() : 0;
        int leftInset = fitSystemBarWidth ? insets.getSystemWindowInsetLeft() : 0;
        int rightInset = fitSystemBarWidth ? insets.getSystemWindowInsetRight() : 0;
        setPadding(leftInset, topInset, rightInset, 0);
        return insets;
    }

    /** Keeps the bar below the status bar. */
    public void setVToolbarFitSystemBarHeight(boolean fit) {
        fitSystemBarHeight = fit;
        requestApplyInsets();
    }

    /** Keeps the bar clear of the side navigation bar. */
    public void setVToolbarFitSystemBarWidth(boolean fit) {
        fitSystemBarWidth = fit;
        requestApplyInsets();
    }

    /** Height of the bar (measured, or the bar's own height before the first measure). */
    public int getVToolbarMeasureHeight() {
        int measured = getMeasuredHeight();
        return measured > 0 ? measured : dp(56) + topInset;
    }

    // ---- navigation, logo, title ----

    /**
     * Besides a drawable id, the library's preset back icon (3859), which screens pass as the
     * navigation icon, is taken.
     */
    public void setNavigationIcon(int resId) {
        if (resId == 3859) {
            resId = com.android.notes.R.drawable.common_icon_back;
        }
        inner.setNavigationIcon(resId == 0 || splitFragment ? null : getContext().getDrawable(resId));
    }

    public void setLeftButtonIcon(int resId) {
        setNavigationIcon(resId);
    }

    public void setNavigationContentDescription(CharSequence description) {
        inner.setNavigationContentDescription(description);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        inner.setNavigationOnClickListener(listener);
    }

    public void setLogo(Drawable logo) {
        inner.setLogo(logo);
    }

    public void setLogoDescription(CharSequence description) {
        inner.setLogoDescription(description);
    }

    /** The logo's view, or null while there is no logo. */
    public ImageView getLogoView() {
        return findChildOf(inner, ImageView.class, inner.getLogo());
    }

    public void setLogoViewOnClickListener(View.OnClickListener listener) {
        ImageView logo = getLogoView();
        if (logo != null) {
            logo.setOnClickListener(listener);
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        inner.setTitle(centerTitleShown ? null : title);
        centerTitle.setText(title);
    }

    public void setTitleTextColor(int color) {
        inner.setTitleTextColor(color);
        centerTitle.setTextColor(color);
        editTitle.setTextColor(color);
    }

    public void setSubtitle(CharSequence subtitle) {
        inner.setSubtitle(subtitle);
    }

    /** The title's view, or null while there is no title. */
    public TextView getTitleTextView() {
        return centerTitleShown ? centerTitle : findTextChild(inner.getTitle());
    }

    /** The subtitle's view; asked for before a subtitle is set, it is made with no visible text. */
    public TextView getSubtitleTextView() {
        if (TextUtils.isEmpty(inner.getSubtitle())) {
            inner.setSubtitle("\u200B");
        }
        return findTextChild(inner.getSubtitle());
    }

    private View layoutChangeHost;

    /** The layout (a common layout coordinator) whose size changes this toolbar follows. */
    public void bindLayoutChangeHost(View host) {
        layoutChangeHost = host;
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        TextView title = getTitleTextView();
        if (title != null) {
            title.setOnClickListener(listener);
        }
        centerTitle.setOnClickListener(listener);
    }

    /** The end icon of the title shares the title's tap. */
    public void setOnRightIconClickListener(VToolbarTitleView.a_2 listener) {
        TextView title = getTitleTextView();
        if (title != null) {
            title.setOnClickListener(listener == null ? null : listener::a);
        }
    }

    /** Shows the title centred on its own instead of beside the navigation button. */
    public void showCenterTitle(boolean show) {
        centerTitleShown = show;
        updateMode();
    }

    public void K1(boolean center) {
        showCenterTitle(center);
    }

    public void R1() {
        showCenterTitle(true);
    }

    /** The title centred in edit mode. */
    public void setCenterTitleText(CharSequence text) {
        editTitle.setText(text);
    }

    public void setCenterTitleClickListener(View.OnClickListener listener) {
        centerTitle.setOnClickListener(listener);
        editTitle.setOnClickListener(listener);
    }

    // ---- divider ----

    public void setTitleDividerVisibility(boolean visible) {
        dividerVisible = visible;
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleDividerVisible(boolean visible) {
        setTitleDividerVisibility(visible);
    }

    /** Shows the divider while the content below is scrolled. */
    public void updateScrollShadow(boolean scrolled) {
        divider.setVisibility(dividerVisible && scrolled ? VISIBLE : GONE);
    }

    // ---- menu ----

    public void setMenuItemClickListener(VToolbarInternal.d_2 listener) {
        menuItemClickListener = listener;
    }

    /** Adds an always-shown icon for the item id (or replaces the icon of that item). */
    public MenuItem addMenuIcon(Drawable icon, int itemId) {
        Menu menu = inner.getMenu();
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            item = menu.add(Menu.NONE, itemId, menu.size(), null);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        item.setIcon(icon);
        return item;
    }

    public void U(Drawable icon, int itemId) {
        addMenuIcon(icon, itemId);
    }

    public void T(Drawable icon) {
        addMenuIcon(icon, Menu.NONE);
    }

    /** Title (and spoken description) of a menu item. */
    public void y1(int itemId, CharSequence title) {
        MenuItem item = inner.getMenu().findItem(itemId);
        if (item != null) {
            item.setTitle(title);
            item.setContentDescription(title);
        }
    }

    /** Removes every menu item. */
    public void e0() {
        inner.getMenu().clear();
    }

    /** Adds the library's preset icon (3878, edit) as the menu item of that id. */
    public MenuItem R(int presetIcon, int itemId) {
        return addMenuIcon(getContext().getDrawable(presetIcon == 3878
                ? com.android.notes.R.drawable.handwritten_icon_edit_20 : presetIcon), itemId);
    }

    public void z1(int itemId, boolean visible) {
        C1(itemId, visible);
    }

    /** Shows or hides a menu item. */
    public void C1(int itemId, boolean visible) {
        MenuItem item = inner.getMenu().findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    // ---- edit mode ----

    public void setEditMode(boolean edit) {
        editMode = edit;
        updateMode();
    }

    /** Enters or leaves edit mode; the switch fades when animated. */
    public void s1(boolean edit, boolean animate) {
        boolean changed = edit != editMode;
        setEditMode(edit);
        if (animate && changed) {
            View shown = edit ? editBar : inner;
            shown.setAlpha(0f);
            shown.animate().alpha(1f).setDuration(200L).start();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean z0() {
        return editMode;
    }

    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
    }

    public CharSequence getLeftButtonText() {
        return leftButton.getText();
    }

    public void setLeftButtonContentDescription(CharSequence description) {
        leftButton.setContentDescription(description);
    }

    public void setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public void setRightButtonEnable(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public TextView getRightButton() {
        return rightButton;
    }

    /** Check state of the left button (SELECT_ALL, SELECT_PART or SELECT_NONE). */
    public void p1(boolean shown, int checkType) {
        leftButton.setVisibility(shown ? VISIBLE : GONE);
        leftButton.setSelected(checkType == SELECT_ALL);
        leftButton.setActivated(checkType == SELECT_PART);
    }

    public void setEditSelectState(boolean shown, int checkType) {
        p1(shown, checkType);
    }

    /** Left button as a check box of the given type. */
    public void r1(boolean shown, int checkType) {
        p1(shown, checkType);
    }

    /** Shows or hides the right button. */
    public void n1(boolean shown, int type) {
        rightButton.setVisibility(shown ? VISIBLE : GONE);
    }

    /** Shows or hides the centred title of edit mode. */
    public void o1(boolean shown, int type) {
        editTitle.setVisibility(shown ? VISIBLE : GONE);
    }

    /** In edit mode the centred title shows only the selected count. */
    public void setEditOnlyShowNumber(boolean onlyNumber) {
        editOnlyShowNumber = onlyNumber;
    }

    /** In a split screen the bar has no navigation button. */
    public void setSpliteFragment(boolean split) {
        splitFragment = split;
        updateMode();
    }

    public void setCollapsingEnable(boolean enable) {
        collapsingEnable = enable;
    }

    public void setUseNewReqeustLayout(boolean use) {
        useNewRequestLayout = use;
    }

    private void updateMode() {
        editBar.setVisibility(editMode ? VISIBLE : GONE);
        inner.setVisibility(editMode ? INVISIBLE : VISIBLE);
        centerTitle.setVisibility(!editMode && centerTitleShown ? VISIBLE : GONE);
        inner.setTitle(centerTitleShown ? null : title);
        if (splitFragment) {
            inner.setNavigationIcon(null);
        }
    }

    // ---- helpers ----

    private TextView findTextChild(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (int i = 0; i < inner.getChildCount(); i++) {
            View child = inner.getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), text)) {
                return (TextView) child;
            }
        }
        return null;
    }

    private static <T extends View> T findChildOf(ViewGroup group, Class<T> type, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) && ((ImageView) child).getDrawable() == drawable) {
                return type.cast(child);
            }
        }
        return null;
    }
}
