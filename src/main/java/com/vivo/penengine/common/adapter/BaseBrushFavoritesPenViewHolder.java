/*
 * Holds the views of one favorite-pen row and animates two pieces of its state: the background
 * color of the pen area, which shows selected or unselected, and the scale and visibility of the
 * remove button, which shows edit mode. Callers pass both the new state and the previous one. A
 * change runs an animation, while an unchanged state ends any running animation and applies the
 * final look directly. Each kind of animation keeps a single animator field, and every new start
 * first ends the one still running. setPen picks the pen images by type and tints the color layer.
 */
package com.vivo.penengine.common.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AnimationUtils;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.toolpicker.view.PreviewStrokeView;

public class BaseBrushFavoritesPenViewHolder extends RecyclerView.ViewHolder {

    /**
     * View references are looked up once by id in the constructor. The adapter reads removeView
     * and penTypeRootLayout directly to attach click listeners.
     */
    public SymbolImageView removeView;
    public ImageView penImageViewShadow;
    public ImageView penImageViewBasic;
    public ImageView penImageViewColor;
    public FrameLayout penTypeRootLayout;
    public PreviewStrokeView penImageViewSizeLevel;

    /**
     * These hold the latest animator of each kind, so the next transition or a direct state change
     * can end it first. They are null until the first animation.
     */
    private ValueAnimator scaleAnimator;
    private ValueAnimator colorAnimator;

    public BaseBrushFavoritesPenViewHolder(@NonNull View itemView) {
        super(itemView);
        removeView = itemView.findViewById(R.id.remove_view);
        penImageViewColor = itemView.findViewById(R.id.pen_imageView_color);
        penImageViewShadow = itemView.findViewById(R.id.pen_imageView_shadow);
        penImageViewBasic = itemView.findViewById(R.id.pen_imageView_basic);
        penImageViewSizeLevel = itemView.findViewById(R.id.pen_size_level);
        penTypeRootLayout = itemView.findViewById(R.id.pen_type_root_layout);
        // Clips the pen area to a rounded rectangle that fills the view, with the corner radius
        // read from a dimension resource. The outline only clips because setClipToOutline is
        // enabled below.
        penTypeRootLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        itemView.getContext().getResources()
                                .getDimension(R.dimen.item_brush_favorites_pen_root_size));
            }
        });
        penTypeRootLayout.setClipToOutline(true);
    }

    private void backgroundColorAnimator(int checkedColor, int unCheckedColor, boolean isChecked,
            View view) {
        // Ending, rather than cancelling, lets the old animator's end listener write its final
        // color before the new animator takes over. This way two animators never write the
        // background at the same time.
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.end();
        }
        // A checked row animates from the unchecked color to the checked one, and an unchecked row
        // does the reverse.
        if (isChecked) {
            colorAnimator = AnimationUtils.getColorValueAnimation(unCheckedColor, checkedColor, 250,
                    AnimationUtils.SECOND_INTERPOLATOR);
        } else {
            colorAnimator = AnimationUtils.getColorValueAnimation(checkedColor, unCheckedColor, 250,
                    AnimationUtils.SECOND_INTERPOLATOR);
        }
        colorAnimator.addUpdateListener(
                (animation) -> view.setBackgroundColor((Integer) animation.getAnimatedValue()));
        colorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Applies the starting color at once, so the view never shows a stale color before
                // the first frame.
                if (isChecked) {
                    view.setBackgroundColor(unCheckedColor);
                } else {
                    view.setBackgroundColor(checkedColor);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isChecked) {
                    view.setBackgroundColor(checkedColor);
                } else {
                    view.setBackgroundColor(unCheckedColor);
                }
            }

            // Cancel is treated as end, so the view always lands on the target color.
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        colorAnimator.start();
    }

    /**
     * 展示动画
     */
    private void removeViewAnimator(final boolean show, View view) {
        // Ends a running scale animation so its end listener sets visibility before the new one
        // starts.
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.end();
        }
        scaleAnimator = AnimationUtils.getTemplateValueAnimation(show, 250,
                AnimationUtils.DEFAULT_INTERPOLATOR);
        scaleAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            view.setScaleX(value);
            view.setScaleY(value);
        });
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When showing, the view becomes visible at scale zero so it grows from nothing.
                // When hiding, it stays visible until the end listener sets it GONE.
                if (show) {
                    view.setVisibility(View.VISIBLE);
                    view.setScaleX(0.0f);
                    view.setScaleY(0.0f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleAnimator.start();
    }

    /**
     * Tints the image with the pen color and sets its opacity to alpha divided by maxAlpha. For
     * example, alpha 128 with maxAlpha 255 gives about 0.5.
     */
    private void setColorFilter(ImageView view, int color, float alpha, float maxAlpha) {
        if (view == null) {
            return;
        }
        view.setColorFilter(color);
        view.setAlpha(alpha / maxAlpha);
    }

    /**
     * Only a difference between isLastSelected and isChecked animates. Otherwise the color is set
     * directly.
     */
    public void animateBackground(int checkedColor, int unCheckedColor, boolean isChecked,
            boolean isLastSelected) {
        if (isChecked) {
            // 选中
            if (!isLastSelected) {
                // 上次没有选中
                backgroundColorAnimator(checkedColor, unCheckedColor, true, penTypeRootLayout);
            } else {
                // The leftover animation is ended before the color is set, because its end
                // listener runs during end() and would otherwise overwrite the color set on the
                // next line.
                if (colorAnimator != null && colorAnimator.isRunning()) { //如果动画正在执行，立即取消动画
                    colorAnimator.end();
                }
                penTypeRootLayout.setBackgroundColor(checkedColor);
            }
        } else {
            if (isLastSelected) {
                backgroundColorAnimator(checkedColor, unCheckedColor, false, penTypeRootLayout);
            } else {
                if (colorAnimator != null && colorAnimator.isRunning()) { //如果动画正在执行，立即取消动画
                    colorAnimator.end();
                }
                penTypeRootLayout.setBackgroundColor(unCheckedColor);
            }
        }
    }

    /**
     * Entering or leaving edit mode animates the remove button's scale. Staying in the same mode
     * snaps it either to full size and visible, or to zero size and gone.
     */
    public void animateRemoveView(boolean isEdit, boolean isLastEdit) {
        if (isEdit) {
            // 编辑状态
            if (!isLastEdit) {
                // 上次不是编辑状态
                removeViewAnimator(true, removeView);
            } else {
                // Ended first so the old animator's end listener cannot override the values set
                // below.
                if (scaleAnimator != null && scaleAnimator.isRunning()) {
                    scaleAnimator.end(); //如果动画正在执行，立即取消动画
                }
                removeView.setVisibility(View.VISIBLE);
                removeView.setScaleX(1);
                removeView.setScaleY(1);
            }
        } else {
            // 非编辑状态
            if (isLastEdit) {
                removeViewAnimator(false, removeView);
            } else {
                if (scaleAnimator != null && scaleAnimator.isRunning()) {
                    scaleAnimator.end(); //如果动画正在执行，立即取消动画
                }
                removeView.setVisibility(View.GONE);
                removeView.setScaleX(0);
                removeView.setScaleY(0);
            }
        }
    }

    /**
     * Does nothing for a null pen or context. Pen types 1 to 5 each select a basic, a shadow and a
     * color image, with a night variant only for the basic image. Any other type keeps the images
     * already on the views.
     */
    public void setPen(Pen pen, Context context, boolean nightMode) {
        if (pen == null || context == null) {
            return;
        }
        switch (pen.getPenType()) {
            case 1: {
                penImageViewBasic.setImageResource(
                        nightMode ? R.drawable.ic_ball_point_pen_night :
                                R.drawable.ic_ball_point_pen);
                penImageViewShadow.setImageResource(R.drawable.ic_ball_point_pen_shadow);
                penImageViewColor.setImageResource(R.drawable.ic_ball_point_pen_color);
            }
            break;
            case 2: {
                penImageViewBasic.setImageResource(
                        nightMode ? R.drawable.ic_fountain_pen_night : R.drawable.ic_fountain_pen);
                penImageViewShadow.setImageResource(R.drawable.ic_fountain_pen_shadow);
                penImageViewColor.setImageResource(R.drawable.ic_fountain_pen_color);
            }
            break;
            case 3: {
                penImageViewBasic.setImageResource(
                        nightMode ? R.drawable.ic_mark_pen_night : R.drawable.ic_mark_pen);
                penImageViewShadow.setImageResource(R.drawable.ic_mark_pen_shadow);
                penImageViewColor.setImageResource(R.drawable.ic_mark_pen_color);
            }
            break;
            case 4: {
                penImageViewBasic.setImageResource(
                        nightMode ? R.drawable.ic_pencil_night : R.drawable.ic_pencil);
                penImageViewShadow.setImageResource(R.drawable.ic_pencil_shadow);
                penImageViewColor.setImageResource(R.drawable.ic_pencil_color);
            }
            break;
            case 5: {
                penImageViewBasic.setImageResource(
                        nightMode ? R.drawable.ic_watercolor_pen_night : R.drawable.ic_watercolor_pen);
                penImageViewShadow.setImageResource(R.drawable.ic_watercolor_pen_shadow);
                penImageViewColor.setImageResource(R.drawable.ic_watercolor_pen_color);
            }
            break;
        }

        // The size preview and the color tint are applied for every pen type, including types the
        // switch does not match.
        penImageViewSizeLevel.setPen(pen);
        setColorFilter(penImageViewColor, pen.getPenColor(), pen.getPenAlpha(),
                pen.getMaxAlpha());
    }
}
