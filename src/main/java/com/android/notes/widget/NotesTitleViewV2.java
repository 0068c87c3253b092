/*
 * Toolbar used as a title bar with left and right buttons, a centered title, a logo and menu
 * items. initView configures the base toolbar once from both constructors and chooses between
 * check-box edit controls and text buttons based on AppStateUtils. Left and right button clicks go
 * to an EditModeListener set by the caller. The other public methods set titles, menu items, the
 * logo and click listeners through the base toolbar.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.view.VToolbarTitleView;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils2;
import com.torviria.widget.toolbar.VToolbar;

import platform.AppStateUtils;

public class NotesTitleViewV2 extends VToolbar {
    /**
     * Kept to resolve string resource ids in the int overloads below.
     */
    private Context context;
    private boolean titleDividerVisible = true;
    /**
     * May be null; clicks that arrive before setEditModeListener are dropped.
     */
    private EditModeListener editModeListener;

    public NotesTitleViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NotesTitleViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setVisibility(View.VISIBLE);
        bringToFront();
        s1(false, titleDividerVisible);
        setUseNewReqeustLayout(true);
        setCollapsingEnable(true);
        setNavigationIcon(0);

        // The edit check-box mode is read once here to decide the button setup; a later change of
        // that mode does not reconfigure this view.
        if (AppStateUtils.isEditCheckBoxMode()) {
            r1(true, 1);
            n1(false, 3913);
            o1(false, 0);
        } else {
            // Text buttons are set only outside check-box mode; the centre title below is set in
            // both cases.
            setLeftButtonText(this.context.getString(2131757786));
            setRightButtonText(this.context.getString(2131757784));
        }
        setCenterTitleText(this.context.getString(2131757324));
        // The lambdas read editModeListener at click time, so a listener set after construction
        // still receives clicks.
        setLeftButtonClickListener(v -> onLeftButtonClicked(v));
        setRightButtonClickListener(v -> onRightButtonClicked(v));

        afterInit();
    }

    private void afterInit() {
    }

    private void onLeftButtonClicked(View v) {
        if (editModeListener != null) {
            editModeListener.onLeftClick();
        }
    }

    private void onRightButtonClicked(View v) {
        if (editModeListener != null) {
            editModeListener.onRightClick();
        }
    }

    public void setupMenuItems() {
        // Both icons share size, color and the same color resource argument, and differ only in
        // their joined strings and their last resource id.
        int iconColor = ResourceUtils2.getInteger(2131361892);
        Drawable drawableStartSort = ResourceUtils2.getIconDrawable(ResourceUtils2.getDimen(2131168565),
                iconColor, 2131101924, ResourceUtils2.joinStrings(2131757591, 2131757642), 2131233685);
        Drawable drawableDateSort = ResourceUtils2.getIconDrawable(ResourceUtils2.getDimen(2131168565),
                iconColor, 2131101924, ResourceUtils2.joinStrings(2131757591, 2131757651), 2131233686);
        // The first item gets id 3873, the same id that switchSplitTitle passes to C1.
        addMenuItem(drawableStartSort, 3873, context.getString(2131755158));
        addMenuItem(drawableDateSort, 1, context.getString(2131755167));
    }

    /**
     * Adds an icon for the given item id and, if given, its title.
     *
     * @param icon   the item icon.
     * @param itemId the item's id.
     * @param title  title for the item.
     */
    public void addMenuItem(Drawable icon, int itemId, CharSequence title) {
        // The icon is always added; the title only when it is non-empty, so a null or empty title
        // skips y1.
        U(icon, itemId);
        if (!TextUtils.isEmpty(title)) {
            y1(itemId, title);
        }
    }

    /**
     * Sets the logo, the logo view's background and the logo description.
     *
     * @param drawable                the logo drawable, ignored if null.
     * @param allScanViewIconDrawable the logo view background.
     * @param decStr                  the logo description, ignored if empty.
     */
    public void setLogoAndDescription(Drawable drawable, Drawable allScanViewIconDrawable, CharSequence decStr) {
        if (drawable != null) {
            setLogo(drawable);
        }
        // The background is applied even when drawable is null, as long as the logo view exists.
        if (getLogoView() != null) {
            getLogoView().setBackground(allScanViewIconDrawable);
        }
        if (!TextUtils.isEmpty(decStr)) {
            setLogoDescription(decStr);
        }
    }

    public void switchSplitTitle(String title, final boolean isSpiltTitleMode) {
        LogUtils2.debug("NotesTitleViewV2", "switchSpiltTitle:" + title + ",isSpiltTitleMode:" + isSpiltTitleMode);
        // Uses item id 3873, the first item added by setupMenuItems, with the inverse of the split
        // flag.
        C1(3873, !isSpiltTitleMode);
        if (getLogoView() != null) {
            // The logo is hidden in split mode and shown otherwise.
            getLogoView().setVisibility(isSpiltTitleMode ? View.GONE : View.VISIBLE);
        }
        setTitle(title);
        // The subtitle is made visible in both modes.
        if (getSubtitleTextView() != null) {
            getSubtitleTextView().setVisibility(View.VISIBLE);
        }
    }

    public void setCenterTitleText(int resId) {
        setCenterTitleText(context.getString(resId));
    }

    public void setEditButtonVCheckBoxSelectType(int vCheckBoxSelectType) {
        p1(true,vCheckBoxSelectType);
    }

    public void setEditModeListener(EditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    public void setLeftButtonText(int resId) {
        setLeftButtonText(context.getString(resId));
    }

    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    /**
     * The same listener goes to the title, subtitle, right icon and logo view, so a tap on any of
     * them behaves the same.
     */
    public void setTitleLeftAreaClickListener(final View.OnClickListener clickListener) {
        if (getTitleTextView() != null) {
            getTitleTextView().setOnClickListener(clickListener);
        }
        if (getSubtitleTextView() != null) {
            getSubtitleTextView().setOnClickListener(clickListener);
        }
        // The right icon callback is wrapped so that a null clickListener is ignored there.
        setOnRightIconClickListener(new VToolbarTitleView.a_2() {
            @Override
            public void a(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        setLogoViewOnClickListener(clickListener);
    }


    /**
     * Receives the left and right button taps from the click listeners set in initView.
     */
    public interface EditModeListener {
        void onRightClick();

        void onLeftClick();
    }
}
