/*
 * Shows the tape tool as a shadow tool whose icon is one of the tape drawables from PenData,
 * chosen by a stored style index. Both style setters store the index so that updateNightIcon
 * redraws the same style later. The icon is the same in day and night mode.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;

import java.util.List;

/**
 * 创意胶带
 */
@SuppressLint("ViewConstructor")
public class TapeToolView extends ShadowToolView {
    private List<Integer> tapeDrawableIds = PenData.getTapeDrawableIds();
    /**
     * Zero shows the first tape drawable until a style is chosen.
     */
    private int tapeStyleIndex = 0;

    public TapeToolView(Context context, int toolType) {
        super(context, toolType);
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_color_brush_width);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_color_brush_height);
    }

    @Override
    public void updateIcon() {
        shadowView.setImageDrawable(getContext().getDrawable(R.drawable.paintingkit_ic_tape_shadow));
    }

    @Override
    public void updateNightIcon() {
        super.updateNightIcon();
        // The style index must lie within tapeDrawableIds, or List.get throws.
        iconView.setImageDrawable(getContext().getDrawable(tapeDrawableIds.get(tapeStyleIndex)));
    }

    public void selectTapeStyle(int tapeStyleIndex) {
        this.tapeStyleIndex = tapeStyleIndex;
        iconView.setImageResource(tapeDrawableIds.get(tapeStyleIndex));
    }
    public void setTapeStyle(PenData penData) {
        this.tapeStyleIndex = penData.getStyleIndex();
        iconView.setImageResource(tapeDrawableIds.get(tapeStyleIndex));
    }
}
