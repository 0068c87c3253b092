/*
 * Builds a title bar by inflating a fixed layout, hiding its parts, then showing only those that
 * the XML attributes give a value. The parts are a nav icon, logo, title, subtitle, three icon
 * actions, two text actions and a divider. An attribute left unset leaves its part GONE. Getters
 * hand out the child views so callers can add listeners or change content after construction.
 */
package com.android.notes.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;

public class VTitleBar extends FrameLayout {

    private ImageView navIcon;
    private ImageView logo;
    private TextView title;
    private TextView subtitle;
    private View titleContainer;

    private ImageView action;

    private ImageView action2;

    private ImageView action3;

    private TextView actionTextLeft;

    private TextView actionTextRight;

    private View divider;

    /**
     * Every constructor needs an AttributeSet and chains to the four-argument one with zero
     * default styles.
     */
    public VTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Must run first, because it assigns every view field the code below uses.
        inflateLayout(context);

        // Indices into R.styleable.VTitleBar
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VTitleBar);

        // A resource id of 0 means unset, and the part then stays hidden.
        int navSrc = ta.getResourceId(14, 0);
        int logoSrc = ta.getResourceId(12, 0);
        boolean clickable = ta.getBoolean(13, true);
        boolean dividerVisibility = ta.getBoolean(11, false);

        String title = ta.getString(19);
        // Default sizes are converted from sp to pixels. For example, 15 sp at a scaled density of
        // 2 gives 30 px, applied later with COMPLEX_UNIT_PX so it is not scaled twice.
        int titleSize = ta.getDimensionPixelSize(23,
                DisplayUtils.spToPx(getContext(), 15.0F));
        int titleColor = ta.getColor(22, Color.parseColor("#333333"));
        int titleStyle = ta.getInt(24, Typeface.BOLD);
        int titleAlign = ta.getInt(20, 0);
        boolean titleBgVisibility = ta.getBoolean(21, true);

        String subtitle = ta.getString(15);
        int subtitleSize = ta.getDimensionPixelSize(17,
                DisplayUtils.spToPx(getContext(), 12.0F));
        int subtitleColor = ta.getColor(16, Color.parseColor("#999999"));
        int subtitleStyle = ta.getInt(18, Typeface.NORMAL);

        int actionSrc = ta.getResourceId(0, 0);
        int action2Src = ta.getResourceId(1, 0);
        int action3Src = ta.getResourceId(2, 0);

        String actionLeftText = ta.getString(5);
        int actionLeftTextSize = ta.getDimensionPixelSize(7,
                DisplayUtils.spToPx(getContext(), 14.0F));
        int actionLeftTextColor = ta.getColor(3,
                getContext().getColor(R.color.vivo_theme_blue));
        int actionLeftTextStyle = ta.getInt(9, Typeface.NORMAL);
        String actionRightText = ta.getString(6);
        int actionRightTextSize = ta.getDimensionPixelSize(8,
                DisplayUtils.spToPx(getContext(), 14.0F));
        int actionRightTextColor = ta.getColor(4,
                getContext().getColor(R.color.vivo_theme_blue));
        int actionRightTextStyle = ta.getInt(10, Typeface.NORMAL);

        // All attributes are read before this point, since a recycled TypedArray must not be used
        // again.
        ta.recycle();

        // inflateLayout leaves the divider alone, so this line alone decides its visibility.
        divider.setVisibility(dividerVisibility ? VISIBLE : GONE);

        if (navSrc != 0) {
            navIcon.setVisibility(VISIBLE);
            navIcon.setImageResource(navSrc);
            // With clickable false the icon still shows but gets no listener.
            if (clickable) {
                navIcon.setOnClickListener(v -> onNavClicked(v));
            }
        }

        if (logoSrc != 0) {
            logo.setVisibility(VISIBLE);
            logo.setImageResource(logoSrc);
        }

        if (!TextUtils.isEmpty(title)) {
            this.title.setVisibility(VISIBLE);
            this.title.setText(title);
            this.title.setTextColor(titleColor);
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            this.title.setTypeface(Typeface.DEFAULT, titleStyle);

            titleContainer.setVisibility(VISIBLE);
            // Value 1 centres the title container in its parent and hides the subtitle. Any other
            // value keeps the inflated layout.
            if (titleAlign == 1) {
                this.subtitle.setVisibility(GONE);
                // This cast assumes the container's parent is a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
                params.removeRule(RelativeLayout.RIGHT_OF);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleContainer.setLayoutParams(params);
            }
        }

        if (!TextUtils.isEmpty(subtitle)) {
            this.subtitle.setVisibility(VISIBLE);
            this.subtitle.setText(subtitle);
            this.subtitle.setTextColor(subtitleColor);
            this.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
            this.subtitle.setTypeface(Typeface.DEFAULT, subtitleStyle);
        } else {
            // The background is applied only when no subtitle text is given, and only if the flag,
            // which defaults to true, is set.
            if (titleBgVisibility) {
                this.title.setBackgroundResource(R.drawable.shape_title_bg);
            }
        }

        // Each icon and text action is shown independently of the others.
        if (actionSrc != 0) {
            action.setVisibility(VISIBLE);
            action.setImageResource(actionSrc);
        }

        if (action2Src != 0) {
            action2.setVisibility(VISIBLE);
            action2.setImageResource(action2Src);
        }

        if (action3Src != 0) {
            action3.setVisibility(VISIBLE);
            action3.setImageResource(action3Src);
        }

        if (!TextUtils.isEmpty(actionLeftText)) {
            actionTextLeft.setVisibility(VISIBLE);
            actionTextLeft.setText(actionLeftText);
            actionTextLeft.setTextColor(actionLeftTextColor);
            actionTextLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionLeftTextSize);
            actionTextLeft.setTypeface(Typeface.DEFAULT, actionLeftTextStyle);
        }

        if (!TextUtils.isEmpty(actionRightText)) {
            actionTextRight.setVisibility(VISIBLE);
            actionTextRight.setText(actionRightText);
            actionTextRight.setTextColor(actionRightTextColor);
            actionTextRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionRightTextSize);
            actionTextRight.setTypeface(Typeface.DEFAULT, actionRightTextStyle);
        }
    }

    private void onNavClicked(View view) {
        // A context that is not itself an Activity, such as a wrapper, makes the click do nothing.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    private void inflateLayout(Context context) {
        // With attachToRoot true the layout's views become children of this frame, so the
        // findViewById calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        navIcon = findViewById(R.id.iv_nav);
        navIcon.setVisibility(GONE);
        logo = findViewById(R.id.iv_logo);
        logo.setVisibility(GONE);
        title = findViewById(R.id.tv_title);
        title.setVisibility(GONE);
        subtitle = findViewById(R.id.tv_subtitle);
        subtitle.setVisibility(GONE);
        titleContainer = findViewById(R.id.ly_title_container);
        titleContainer.setVisibility(GONE);
        action = findViewById(R.id.iv_action);
        action.setVisibility(GONE);
        action2 = findViewById(R.id.iv_action_2);
        action2.setVisibility(GONE);
        action3 = findViewById(R.id.iv_action_3);
        action3.setVisibility(GONE);
        actionTextLeft = findViewById(R.id.tv_left_text);
        actionTextLeft.setVisibility(GONE);
        actionTextRight = findViewById(R.id.tv_right_text);
        actionTextRight.setVisibility(GONE);
        divider = findViewById(R.id.ly_divider);
    }

    /**
     * The getters return the live child views, which may still be GONE, so a caller that fills one
     * in must also make it visible.
     */
    public ImageView getNavIconIV() {
        return navIcon;
    }

    public ImageView getLogoIV() {
        return logo;
    }

    public TextView getTitleTV() {
        return title;
    }

    public TextView getSubtitleTV() {
        return subtitle;
    }

    public View getTitleContainerLy() {
        return titleContainer;
    }

    public ImageView getActionIV() {
        return action;
    }

    public ImageView getAction2IV() {
        return action2;
    }

    public ImageView getAction3IV() {
        return action3;
    }

    public TextView getActionTextLeftTV() {
        return actionTextLeft;
    }

    public TextView getActionTextRightTV() {
        return actionTextRight;
    }
}
