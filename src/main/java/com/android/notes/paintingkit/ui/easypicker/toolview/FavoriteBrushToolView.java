/*
 * A circular favorite-pen tool that keeps the brush view's hooks but shows the pen through a
 * favorites item view instead of the tinted color layer. The view is clipped to an oval filling
 * its bounds, and its hover scale grows to 7/6 rather than the base 1.25. Selection is shown on
 * the item view each time updateNightIcon runs, and an index is stored for callers.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.toolbar.PenFavoritesSideItemView;

import com.android.notes.paintingkit.ui.easypicker.helper.BrushToolManager;

@SuppressLint("ViewConstructor")
public class FavoriteBrushToolView extends ColorBrushToolView {
    private PenFavoritesSideItemView favoriteItemView;
    private int index;

    public FavoriteBrushToolView(Context context, int toolType) {
        super(context, toolType);
        float width = context.getResources().getDimension(R.dimen.easy_picker_favorite_background_size);
        // Width and height are both set to the same dimension, so the oval outline becomes a
        // circle.
        toolWidth = width;
        toolHeight = width;
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is recomputed from the view's current size whenever the outline is
                // queried.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        };
        setOutlineProvider(viewOutlineProvider);
        setClipToOutline(true);
    }

    @Override
    protected void findViews() {
        super.findViews();
        favoriteItemView = findViewById(R.id.easy_picker_favorite_brush_view);
    }

    @Override
    protected void applyScale(float scaleValue) {
        setScaleX(scaleValue);
        setScaleY(scaleValue);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_favorite_brush_view, this, true);
    }

    @Override
    protected float getHoverStartValue() {
        return 1f;
    }

    @Override
    protected float getHoverEndValue() {
        // About 1.167, a smaller hover growth than the base 1.25.
        return 7f / 6f;
    }

    @Override
    protected float getHoverCurValue() {
        return getScaleX();
    }

    public int getIndex() {
        return index;
    }

    /**
     * After the inherited icon update, the item view is refreshed from the current selected flag,
     * so a selection change shows only once this is called.
     */
    @Override
    public void updateNightIcon() {
        super.updateNightIcon();
        if (favoriteItemView != null) {
            favoriteItemView.setPenSelected(isToolSelected());
        }
    }

    @Override
    public void registerSelf() {
        BrushToolManager.getInstance().registerTool(this);
    }

    /**
     * Replaces the parent version entirely: the inherited color layer is neither tinted nor given
     * alpha, and the whole PenData goes to the item view.
     */
    @Override
    public void setBrushStyle(PenData penData) {
        if (favoriteItemView != null) {
            favoriteItemView.setPenData(penData);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
