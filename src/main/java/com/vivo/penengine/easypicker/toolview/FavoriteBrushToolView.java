/*
 * Picker slot for a saved favourite brush, clipped to a circle by an oval outline. It replaces the
 * brush layout with the favourite layout. detectFavoriteShow chooses between an empty placeholder
 * and the saved content with a stroke preview of the bound Pen. Hover scaling is measured from
 * mBaseScaleFactor, which scaleToolSizeAsSimpleIcon shrinks so the slot matches a plain icon.
 * BaseToolView exempts this class from the rule that selected tools do not grow on hover.
 */
package com.vivo.penengine.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.easypicker.helper.LocationHelper;
import com.vivo.penengine.toolpicker.view.PreviewStrokeView;

/**
 * 收藏的工具实体类
 */
@SuppressLint("ViewConstructor")
public class FavoriteBrushToolView extends ColorBrushToolView {

    /**
     * 当前收藏的下标
     */
    private int mIndex;

    private FrameLayout mEmptyFavoriteLayout;
    private ImageView mEmptyFavorite;
    private FrameLayout mBackground;
    private FrameLayout mFavoriteContent;
    private PreviewStrokeView mPreviewStrokeView;

    /**
     * Resting scale of the view; hover animates from it and back to it, so it must be updated
     * whenever the idle scale changes.
     */
    private float mBaseScaleFactor = 1.0f;

    public FavoriteBrushToolView(Context context, int type) {
        super(context, type);
        Resources resources = context.getResources();
        mToolWidth = resources.getDimension(R.dimen.easy_picker_favorite_background_size);
        mToolHeight = context.getResources().getDimension(R.dimen.easy_picker_favorite_background_size);
        // The oval outline plus setClipToOutline crops content and background to a circle of the
        // view's current size.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_easy_picker_favorite_brush, this, true);
    }

    @Override
    protected void bindView() {
        super.bindView();
        mEmptyFavoriteLayout = findViewById(R.id.favorite_empty_layout);
        mEmptyFavorite = findViewById(R.id.favorite_empty);
        mBackground = findViewById(R.id.favorite_background);
        mFavoriteContent = findViewById(R.id.favorite_content);
        mPreviewStrokeView = findViewById(R.id.brush_preview);
    }

    /**
     * 根据传入参数来决定当前收藏是否可用
     *
     * @param enable true-收藏可用 false-收藏不可用
     */
    public void detectFavoriteShow(boolean enable) {
        // The enabled flag also gates hover: BaseToolView skips the grow on hover enter while the
        // slot is disabled.
        setToolEnable(enable);
        if (enable) {
            mEmptyFavoriteLayout.setVisibility(GONE);
            mFavoriteContent.setVisibility(VISIBLE);
            mPreviewStrokeView.setVisibility(VISIBLE);
        } else {
            mEmptyFavoriteLayout.setVisibility(VISIBLE);
            mFavoriteContent.setVisibility(GONE);
            mPreviewStrokeView.setVisibility(GONE);
        }
    }

    @Override
    protected float getHoverEndValue() {
        // Grows to about 7/6 of the resting scale; e.g. with a base of 0.75 hover goes from 0.75
        // to about 0.875.
        return mBaseScaleFactor * 1.1666666f;
    }

    @Override
    protected float getHoverStartValue() {
        return mBaseScaleFactor;
    }

    @Override
    protected float getHoverCurValue() {
        return getScaleX();
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    protected void handleHoverUpdate(float value) {
        setScaleX(value);
        setScaleY(value);
    }

    /**
     * 将当前View的大小调整成简单ToolView的大小
     */
    public void scaleToolSizeAsSimpleIcon() {
        // Ratio of the plain icon size to the favourite background size, e.g. 36 over 48 gives
        // 0.75; stored as the base so later hover animations grow from and return to it.
        float ratio = getContext().getResources().getDimension(R.dimen.easy_picker_icon_size) /
                getContext().getResources().getDimension(R.dimen.easy_picker_favorite_background_size);
        mBaseScaleFactor = ratio;
        setScaleX(ratio);
        setScaleY(ratio);
    }

    /**
     * 设置当前收藏的下标
     *
     * @param index 当前收藏的下标
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * 当前收藏与指定画笔绑定，当前收藏展示图应与传入的笔刷对齐
     *
     * @param pen 画笔
     */
    public void setPreviewStrokeView(Pen pen) {
        mPreviewStrokeView.setPen(pen);
    }

    @Override
    public void setUnFixedViewStyle() {
        super.setUnFixedViewStyle();
        // Type 14 gets a transparent background; any other type is coloured by its selected and
        // night-mode state, so setToolSelected and setNightMode must be applied before this call.
        if (mToolType == 14) {
            mBackground.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (isToolSelected()) {
                if (mIsNightMode) {
                    mBackground.setBackgroundColor(getContext().getColor(
                            R.color.item_brush_favorites_pen_selected_background_night));
                } else {
                    mBackground.setBackgroundColor(getContext().getColor(
                            R.color.item_brush_favorites_pen_selected_background));
                }
            } else {
                if (mIsNightMode) {
                    mBackground.setBackgroundColor(getContext().getColor(
                            R.color.item_brush_favorites_pen_unselected_background_night));
                } else {
                    mBackground.setBackgroundColor(getContext().getColor(
                            R.color.item_brush_favorites_pen_unselected_background));
                }
            }
        }

        //图标显示
        int ideaLamp = mIsNightMode? R.drawable.ic_favorite_press_night:
                R.drawable.ic_favorite_press;
        int circleBg = mIsNightMode? R.drawable.ic_circle_bg_shape_night:
                R.drawable.ic_circle_bg_shape;
        // Pixel height of the full favourite background, passed on with the day or night drawables
        // for the empty-slot icon.
        int realHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.easy_picker_favorite_background_size);
        SymbolAdapterUtil.adapterToolPickerNoSymbolIconIfNeed(mEmptyFavorite,
                mEmptyFavoriteLayout, ideaLamp, circleBg, realHeight, 5);
    }

    @Override
    public void updateToolParams() {
        LocationHelper.getInstance().updateToolParams(this);
    }

}
