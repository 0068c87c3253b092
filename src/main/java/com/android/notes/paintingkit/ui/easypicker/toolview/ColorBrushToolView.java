/*
 * Shows a pen tool as stacked images: an inherited shadow image, an inherited icon that switches
 * between day and night drawables, and a color layer that is tinted and made translucent to match
 * the pen's color and alpha. The drawables are chosen by toolType, which must be 1 to 5 for
 * anything to change. setBrushStyle is the usual entry point and applies a PenData's color
 * followed by its alpha range.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;

@SuppressLint("ViewConstructor")
public class ColorBrushToolView extends ShadowToolView {

    protected ImageView colorImage;

    /**
     * Last applied alpha together with the maximum it is measured against; the ratio of the two
     * becomes the color layer's view alpha.
     */
    protected int brushAlpha = 100;

    protected int brushAlphaMax = 255;

    /**
     * Sizes are assigned after the super constructor, so they override anything set during
     * inflation.
     */
    public ColorBrushToolView(Context context, int toolType) {
        super(context, toolType);
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_color_brush_width);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_color_brush_height);
    }

    @Override
    protected void findViews() {
        super.findViews();
        colorImage = findViewById(R.id.easy_picker_brush_tool_color);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.paintingkit_easy_picker_brush_tool_view, this, true);
    }

    /**
     * Types 1 to 5 pick matching shadow and color drawables; any other type leaves both images
     * unchanged.
     */
    @Override
    public void updateIcon() {
        if (shadowView != null) {
            if (toolType == 1) {
                shadowView.setImageDrawable(getContext().getDrawable(R.drawable.ic_ball_point_pen_shadow));
            } else if (toolType == 2) {
                shadowView.setImageDrawable(getContext().getDrawable(R.drawable.ic_fountain_pen_shadow));
            } else if (toolType == 5) {
                shadowView.setImageDrawable(getContext().getDrawable(R.drawable.ic_watercolor_pen_shadow));
            } else if (toolType == 3) {
                shadowView.setImageDrawable(getContext().getDrawable(R.drawable.ic_mark_pen_shadow));
            } else if (toolType == 4) {
                shadowView.setImageDrawable(getContext().getDrawable(R.drawable.ic_pencil_shadow));
            }
        }
        if(colorImage != null){
            if (toolType == 1) {
                colorImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_ball_point_pen_color));
            } else if (toolType == 2) {
                colorImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_fountain_pen_color));
            } else if (toolType == 5) {
                colorImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_watercolor_pen_color));
            } else if (toolType == 3) {
                colorImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_mark_pen_color));
            } else if (toolType == 4) {
                colorImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_pencil_color));
            }
        }
    }

    /**
     * Day or night drawable is chosen from nightMode, which must already be set for the right
     * variant to show.
     */
    @Override
    public void updateNightIcon() {
        super.updateNightIcon();
        if (iconView != null) {
            if (toolType == 1) {
                iconView.setImageDrawable(nightMode ? getContext()
                        .getDrawable(R.drawable.ic_ball_point_pen_night) : getContext()
                        .getDrawable(R.drawable.ic_ball_point_pen));
            } else if (toolType == 2) {
                iconView.setImageDrawable(nightMode ? getContext()
                        .getDrawable(R.drawable.ic_fountain_pen_night) : getContext()
                        .getDrawable(R.drawable.ic_fountain_pen));
            } else if (toolType == 5) {
                iconView.setImageDrawable(nightMode ? getContext()
                        .getDrawable(R.drawable.ic_watercolor_pen_night) : getContext()
                        .getDrawable(R.drawable.ic_watercolor_pen));
            } else if (toolType == 3) {
                iconView.setImageDrawable(nightMode ? getContext()
                        .getDrawable(R.drawable.ic_mark_pen_night) : getContext()
                        .getDrawable(R.drawable.ic_mark_pen));
            } else if (toolType == 4) {
                iconView.setImageDrawable(nightMode ? getContext()
                        .getDrawable(R.drawable.ic_pencil_night) : getContext()
                        .getDrawable(R.drawable.ic_pencil));
            }
        }
    }

    /**
     * The view alpha is brushAlpha divided by maxBrushAlpha in float; for example 100 over 255
     * gives about 0.39. A max of 0 yields Infinity or NaN rather than an exception.
     */
    public void setBrushAlphaRange(int brushAlpha, int maxBrushAlpha) {
        this.brushAlpha = brushAlpha;
        this.brushAlphaMax = maxBrushAlpha;
        if (colorImage != null) {
            colorImage.setAlpha(brushAlpha * 1.f / maxBrushAlpha);
        }
    }

    /**
     * Uses the maximum stored by the last setBrushAlphaRange, or 255 if none has been set.
     */
    public void setBrushAlphaStyle(int alpha) {
        this.brushAlpha = alpha;
        if (colorImage != null) {
            colorImage.setAlpha(alpha * 1.f / brushAlphaMax);
        }
    }

    /**
     * ImageView.setColorFilter with a color tints the drawable using SRC_ATOP, so the drawable's
     * shape is kept and filled with drawColor.
     */
    public void setBrushColorStyle(int drawColor) {
        if (colorImage != null) {
            colorImage.setColorFilter(drawColor);
        }
    }

    public void setBrushStyle(PenData penData) {
        setBrushColorStyle(penData.getColor());
        setBrushAlphaRange(penData.getAlpha(), penData.getMaxAlpha());
    }

}
