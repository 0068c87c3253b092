/*
 * Wraps a gear seek bar in a compound font-size control with a title and start and end icons. The
 * icons come from styled attributes, and each tick gets an accessibility label for one of eleven
 * point sizes. The public setters forward to the inner views and skip the call when the seek bar
 * or title view is missing. The one exception is setEnabled, which calls into all child views
 * directly.
 */
package com.android.notes.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.ViewUtils2;
import com.torviria.widget.vgearseekbar.VGearSeekbarCompat;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeColorManager;

/**
 * @Description:字号设置控件
 */
public class FontSettingsSeekBar extends FrameLayout {

    private VGearSeekbarCompat gearSeekBar;
    private TextView titleView;
    private ImageView startIcon;
    private ImageView endIcon;

    public FontSettingsSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontSettingsSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FontSettingsSeekBar(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The attribute array is read only for the two icons and is recycled at the end of the
        // method; no read of it may move after recycle.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontSettingsSeekBar, defStyleAttr, defStyleRes);

        // The layout is inflated without a root and then added. findViewById below searches this
        // view's children, so addView must come first.
        View contentView = FrameLayout.inflate(context, 2131493168, null);
        addView(contentView);

        gearSeekBar = findViewById(R.id.cloud_sf_item_seekbar);
        gearSeekBar.G(false, true);
        titleView = findViewById(android.R.id.title);

        startIcon = findViewById(R.id.cloud_sf_item_start_icon);
        // Styleable index 1 feeds the start icon and index 0 the end icon.
        startIcon.setImageDrawable(typedArray.getDrawable(1));

        endIcon = findViewById(R.id.cloud_sf_item_end_icon);
        endIcon.setImageDrawable(typedArray.getDrawable(0));

        // The seek bar is linked to the two icons only when theme colors are on.
        if(ThemeColorManager.getInstance().isThemeColorEnabled()) {
            gearSeekBar.h(startIcon,endIcon);
        }
        typedArray.recycle();

        // Each size is put into a format string, so 14 becomes that resource's text filled with
        // "14". This gives one label per tick, eleven in all. setMax changes the tick count
        // separately from this list.
        int[] progressArray = {10, 12, 14, 16, 18, 20, 24, 36, 48, 64, 72};
        List<String> list = new ArrayList<>();
        for (int p : progressArray) {
            String progressTitle = context.getString(2131756054, String.valueOf(p));
            list.add(progressTitle);
        }
        gearSeekBar.setTickContentDes(list);
    }

    public VGearSeekbarCompat getGearSeekBar() {
        return gearSeekBar;
    }

    /**
     * Returns the seek bar's current tick level, or 0 when no seek bar exists.
     */
    public int getProgress() {
        if (gearSeekBar != null) {
            return gearSeekBar.getCurrentTickLevel();
        }
        return 0;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        gearSeekBar.setEnabled(enabled);
        startIcon.setEnabled(enabled);
        endIcon.setEnabled(enabled);
        ViewUtils2.setEnabledState(gearSeekBar, enabled ? 1 : 0);
    }

    public void setMax(int maxCount) {
        if (gearSeekBar != null) {
            gearSeekBar.setTickCount(maxCount);
        }
    }

    public void setProgress(int progress) {
        if (gearSeekBar != null) {
            gearSeekBar.b(progress, false);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
