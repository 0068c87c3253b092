/*
 * A compound widget view that inflates an attachment card with an icon, a title and two content
 * lines. The setters only store values, so callers must call refreshContent afterwards to show
 * them. setLarge applies the icon size and content padding at once. The card background and text
 * colors follow day/night mode through the Adaptive views and the stored background pair.
 */
package com.android.notes.appwidget.formatwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.notes.NotesBaseApplication;
import com.android.notes.appwidgets.R;
import com.android.notes.utils.ConfigChangeUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;

@RemoteViews.RemoteView
public class CustomAttachmentView extends RelativeLayout {
    private Context context;
    private Integer dayBackgroundResId;
    private Integer nightBackgroundResId;
    private ImageView iconView;
    private AdaptiveTextView tvTitle;
    private LinearLayout contentLayout;
    private AdaptiveTextView tvContentPartOne;
    private AdaptiveTextView tvContentPartTwo;
    private String title;
    private String content;
    private String secondContent;
    /**
     * In small mode the content lines stay hidden and the small icon size is used.
     */
    private boolean large = false;

    private int iconDrawable;

    public CustomAttachmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The context is injected before initView, which inflates and styles the child views.
        NotesBaseApplication.injectContext(this.context);
        initView(this.context);
    }

    private void initView(Context context) {
        LogUtils2.info("CustomAttachmentView", "initView");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated into this view before the findViewById calls below can
        // resolve the children.
        inflater.inflate(R.layout.appwidget_custom_attachment_view, this, true);
        iconView = findViewById(R.id.icon);
        tvTitle = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.content);
        tvContentPartOne = findViewById(R.id.tv_part_one);
        tvContentPartTwo = findViewById(R.id.tv_part_two);
        bindTextColors();
        // The title weight is set on its paint directly, replacing the weight the AdaptiveTextView
        // constructor applied.
        FontUtils.setPaintWeight(tvTitle.getPaint(), FontUtils.FontWeight.LEGACY_W800);

        setAdaptiveBackground(R.drawable.appwidget_attachment_card_bg, R.drawable.appwidget_attachment_card_night_bg);
    }

    private void bindTextColors() {
        // Day mode uses black for all three texts. Night mode uses a white title and gray content.
        tvTitle.setAdaptiveTextColor(Color.BLACK, Color.WHITE);
        tvContentPartOne.setAdaptiveTextColor(Color.BLACK, 0xFFA3A3A3);
        tvContentPartTwo.setAdaptiveTextColor(Color.BLACK, 0xFFA3A3A3);
    }

    /**
     * The large size sets the icon to widget_image_width and adds top and bottom padding to the
     * content. The small size changes only the icon, so padding set by an earlier large call
     * stays. Layout params are changed in place, which is why requestLayout follows.
     */
    private void updateIconSize() {
        Resources resources = context.getResources();
        if (large) {
            iconView.getLayoutParams().height = (int) resources.getDimension(R.dimen.widget_image_width);
            iconView.getLayoutParams().width = (int) resources.getDimension(R.dimen.widget_image_width);
            contentLayout.setPadding(0, (int) resources.getDimension(R.dimen.widget_tv_content_margin_top), 0, (int) resources.getDimension(R.dimen.widget_tv_content_margin_top));
        } else {
            iconView.getLayoutParams().height = (int) resources.getDimension(R.dimen.widget_image_small_width);
            iconView.getLayoutParams().width = (int) resources.getDimension(R.dimen.widget_image_small_width);
        }
        iconView.requestLayout();
        invalidate();
    }

    public void setLarge(boolean large) {
        this.large = large;
        updateIconSize();
    }

    /**
     * Calls super.setBackgroundResource so this class's override does not overwrite the day/night
     * pair.
     */
    public void setAdaptiveBackground(int day, int night) {
        dayBackgroundResId = day;
        nightBackgroundResId = night;
        if (ConfigChangeUtils.isNightMode(this.getContext())) {
            super.setBackgroundResource(night);
        } else {
            super.setBackgroundResource(day);
        }
    }

    /**
     * Pushes the stored fields into the views. An empty or null title hides the title. Each
     * content line shows only when it is non-empty and the view is large: with large false and
     * content "x", part one stays hidden.
     */
    public void refreshContent() {
        iconView.setImageResource(iconDrawable);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(VISIBLE);
        } else {
            tvTitle.setVisibility(GONE);
        }

        if (TextUtils.isEmpty(content) || !large) {
            tvContentPartOne.setVisibility(GONE);
        } else {
            tvContentPartOne.setText(content);
            tvContentPartOne.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(secondContent) || !large) {
            tvContentPartTwo.setVisibility(GONE);
        } else {
            tvContentPartTwo.setText(secondContent);
            tvContentPartTwo.setVisibility(View.VISIBLE);
        }

        invalidate();
    }

    public AdaptiveTextView getTvContentPartOne() {
        return tvContentPartOne;
    }

    public AdaptiveTextView getTvContentPartTwo() {
        return tvContentPartTwo;
    }

    public AdaptiveTextView getTvTitle() {
        return tvTitle;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the background resource for the new mode on a UI-mode change, if one was
        // stored.
        if (ConfigChangeUtils.isUiModeChanged(newConfig)) {
            if (ConfigChangeUtils.isNightConfiguration(newConfig)) {
                if (nightBackgroundResId != null) {
                    super.setBackgroundResource(nightBackgroundResId);
                }
            } else {
                if (dayBackgroundResId != null) {
                    super.setBackgroundResource(dayBackgroundResId);
                }
            }
        }
    }

    /**
     * Replaces both stored backgrounds with resid, so no separate night resource remains.
     */
    @Override
    public void setBackgroundResource(int resid) {
        dayBackgroundResId = resid;
        nightBackgroundResId = resid;
        super.setBackgroundResource(resid);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setSecondContent(String secondContent) {
        this.secondContent = secondContent;
    }

    public void setTvTitle(String title) {
        this.title = title;
    }

}
