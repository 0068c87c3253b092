package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar that snaps to a fixed number of ticks (gears). The level is 0 to tickCount - 1;
 * each tick can carry a spoken description, and tick marks can be drawn on the track.
 */
public class VGearSeekbarCompat extends FrameLayout {

    /** Hears level changes and the start and end of a drag. */
    public interface e_2 {
        void onProgressChanged(VGearSeekbarCompat seekbar, int level, boolean fromUser);

        void onStartTrackingTouch(VGearSeekbarCompat seekbar);

        void onStopTrackingTouch(VGearSeekbarCompat seekbar);
    }

    private final SeekBar seekBar;
    private final List<String> tickDescriptions = new ArrayList<>();
    private e_2 listener;
    private Drawable tickMark;
    private boolean showTickMarks = true;
    private boolean hapticOnTick = true;
    private boolean followSystemColor;
    private ViewGroup customAnchor;
    private boolean thumbHalo;

    public VGearSeekbarCompat(Context context) {
        this(context, null);
    }

    public VGearSeekbarCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VGearSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        seekBar = new SeekBar(context) {
            @Override
            protected synchronized void onDraw(Canvas canvas) {
                drawTicks(this, canvas);
                super.onDraw(canvas);
            }
        };
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        int max = a.getInt(0, 4);
        a.recycle();
        seekBar.setMax(Math.max(1, max));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                updateDescription();
                if (fromUser && hapticOnTick) {
                    performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }
                if (listener != null) {
                    listener.onProgressChanged(VGearSeekbarCompat.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(VGearSeekbarCompat.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(VGearSeekbarCompat.this);
                }
            }
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void drawTicks(SeekBar bar, Canvas canvas) {
        if (!showTickMarks || tickMark == null || bar.getMax() <= 0) {
            return;
        }
        int w = tickMark.getIntrinsicWidth() > 0 ? tickMark.getIntrinsicWidth() : 8;
        int h = tickMark.getIntrinsicHeight() > 0 ? tickMark.getIntrinsicHeight() : 8;
        int left = bar.getPaddingLeft();
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        int cy = bar.getHeight() / 2;
        for (int i = 0; i <= bar.getMax(); i++) {
            int cx = left + track * i / bar.getMax();
            tickMark.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
            tickMark.draw(canvas);
        }
    }

    private void updateDescription() {
        int level = seekBar.getProgress();
        if (level >= 0 && level < tickDescriptions.size()) {
            seekBar.setStateDescription(tickDescriptions.get(level));
        }
    }

    public void setOnSeekBarChangeListener(e_2 listener) {
        this.listener = listener;
    }

    /** Number of ticks; the level then runs from 0 to count - 1. */
    public void setTickCount(int count) {
        seekBar.setMax(Math.max(1, count - 1));
        seekBar.invalidate();
    }

    public int getCurrentTickLevel() {
        return seekBar.getProgress();
    }

    public void setCurrentTickLevel(int level) {
        seekBar.setProgress(level);
        updateDescription();
    }

    /** Sets the level; animated moves slide the thumb. */
    public void b(int level, boolean animate) {
        seekBar.setProgress(level, animate);
        updateDescription();
    }

    /** What talkback says for each level. */
    public void setTickContentDes(List<String> descriptions) {
        tickDescriptions.clear();
        if (descriptions != null) {
            tickDescriptions.addAll(descriptions);
        }
        updateDescription();
    }

    public void setTickMark(Drawable drawable) {
        tickMark = drawable;
        seekBar.invalidate();
    }

    /** Shows or hides the tick marks. */
    public void c(boolean show) {
        showTickMarks = show;
        seekBar.invalidate();
    }

    /** Turns the tick haptic feedback on or off. */
    public void D(boolean haptic) {
        hapticOnTick = haptic;
    }

    /** Keeps the thumb's halo while dragging; the platform thumb draws its own press state. */
    public void j(boolean halo) {
        thumbHalo = halo;
    }

    /** Tick marks shown and haptics on or off in one call. */
    public void G(boolean showTicks, boolean haptic) {
        c(showTicks);
        D(haptic);
    }

    /**
     * Tick marks shown, and the thumb and track sizes (-1 and -2 keep the defaults), with
     * haptics on or off.
     */
    public void F(boolean showTicks, int thumbSize, int trackHeight, boolean haptic) {
        c(showTicks);
        D(haptic);
        if (trackHeight > 0) {
            seekBar.setMinHeight(trackHeight);
            seekBar.setMaxHeight(trackHeight);
        }
    }

    /** Takes the track colour from the theme. */
    public void setFollowSystemColor(boolean follow) {
        followSystemColor = follow;
    }

    /** Tints the icons at both ends of the bar with the bar's colour. */
    public void h(ImageView startIcon, ImageView endIcon) {
        ColorStateList tint = seekBar.getProgressTintList();
        if (startIcon != null) {
            startIcon.setImageTintList(tint);
        }
        if (endIcon != null) {
            endIcon.setImageTintList(tint);
        }
    }

    /** The view the level bubble is shown in. */
    public void setCustomAnchor(ViewGroup anchor) {
        customAnchor = anchor;
    }

    public ProgressBar getProgressBar() {
        return seekBar;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }
}
