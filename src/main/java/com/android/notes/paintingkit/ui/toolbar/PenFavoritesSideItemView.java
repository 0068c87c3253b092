/*
 * Shows one favorite pen as a round preview tile. The tile has a background that marks selection,
 * a clipped area holding a pen style preview and a stroke preview, and optional collect and delete
 * icons. Construction reads sizes and icon flags from attributes, inflates the child layout into
 * this view, then applies sizes, margins and visibility. applyLayout needs both the values and the
 * child views, so that order matters. setPenData feeds a PenData to both previews, setPenSelected
 * swaps the background and collect icon drawables, and the delete icon can fade in or out over 200
 * ms.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.animation.AnimationUtils2;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.torviria.core.utils.VViewUtils;

public class PenFavoritesSideItemView extends ConstraintLayout {

    /**
     * All sizes are pixels read from attributes, with defaults converted from dp.
     */
    private int itemTopMargin;
    private int itemContentSize;
    private int itemBgSize;
    private int penHeight;
    private int collectIconSize;
    private int penStrokeWidth;
    private int penStrokeHeight;

    /**
     * Set from attributes. showDeleteIcon gates setDeleteIconVisible, and showCollectIcon gates
     * the drawable swap in setPenSelected.
     */
    private boolean showCollectIcon;
    private boolean showDeleteIcon;

    private View itemBaseBg;
    private LinearLayout penStyleContent;
    private PenStyleView penStyleView;
    private PenStrokeView penStrokeView;
    private ImageView collectIcon;
    private ImageView deleteIcon;

    public PenFavoritesSideItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenFavoritesSideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initViews(Context context) {
        // ViewGroups skip onDraw by default; clearing this flag lets this view draw.
        setWillNotDraw(false);
        // With attachToRoot true the inflater returns this view itself. The next line therefore
        // clears this view's background, and the lookups search the inflated children.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.paintingkit_pen_favorites_item_view, this, true);
        rootView.setBackground(null);
        itemBaseBg = rootView.findViewById(R.id.item_base_bg);
        penStyleContent = rootView.findViewById(R.id.ll_pen_style_content);
        penStrokeView = rootView.findViewById(R.id.pen_stroke);
        penStyleView = rootView.findViewById(R.id.pen_style);
        collectIcon = rootView.findViewById(R.id.iv_collect);
        deleteIcon = rootView.findViewById(R.id.iv_delete);

        // 根据布局方向选择删除按钮的水平偏移
        int deleteImgXOffset = DisplayUtils.isRtl() ? R.dimen.paintingkit_favorites_side_view_item_delete_img_x_offset_rtl : R.dimen.paintingkit_favorites_side_view_item_delete_img_x_offset;
        deleteIcon.setTranslationX(getResources().getDimensionPixelOffset(deleteImgXOffset));
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaintingkitPenFavoritesSideItemView);
            itemTopMargin = typedArray.getDimensionPixelOffset(R.styleable.PaintingkitPenFavoritesSideItemView_paintingkit_item_top_margin, 0);
            showCollectIcon = typedArray.getBoolean(R.styleable.PaintingkitPenFavoritesSideItemView_paintingkit_item_is_show_collect_icon, false);
            showDeleteIcon = typedArray.getBoolean(R.styleable.PaintingkitPenFavoritesSideItemView_paintingkit_item_is_show_delete_icon, false);
            itemBgSize = typedArray.getDimensionPixelOffset(R.styleable.PaintingkitPenFavoritesSideItemView_paintingkit_item_view_bg_size, DensityUtils2.dp2px(35f));
            // The content square is 3dp smaller than the background. With the 35dp default it is
            // 32dp, leaving 1.5dp of background on each side.
            itemContentSize = itemBgSize - DensityUtils2.dp2px(3f);
            penHeight = typedArray.getDimensionPixelOffset(R.styleable.PaintingkitPenFavoritesSideItemView_paintingkit_item_pen_height, DensityUtils2.dp2px(50f));
            collectIconSize = typedArray.getDimensionPixelOffset(R.styleable.PaintingkitPenFavoritesSideItemView_paintingkit_item_collect_icon_size, DensityUtils2.dp2px(12f));
            penStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.PaintingkitPenFavoritesSideItemView_paintingkit_item_pen_stroke_width, DensityUtils2.dp2px(18f));
            penStrokeHeight = typedArray.getDimensionPixelOffset(R.styleable.PaintingkitPenFavoritesSideItemView_paintingkit_item_pen_stroke_height, DensityUtils2.dp2px(9f));
        } catch (Exception e) {
            // On failure the error is logged and fields not yet read keep zero or false; the views
            // are still inflated and laid out below.
            LogUtils2.error("PenFavoritesSideItemView", e.getMessage());
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        // initViews must run before applyLayout, which reads the child views found there.
        initViews(context);
        applyLayout();
    }

    private void applyLayout() {
        // 设置顶部间距
        if (itemBaseBg != null) {
            VViewUtils.setMarginTop(itemBaseBg, itemTopMargin);
        }
        if (collectIcon != null) {
            collectIcon.setVisibility(showCollectIcon ? VISIBLE : GONE);
        }
        if (deleteIcon != null) {
            deleteIcon.setVisibility(showDeleteIcon ? VISIBLE : GONE);
        }

        // 背景尺寸
        if (itemBaseBg != null) {
            VViewUtils.setWidthHeight(itemBaseBg, itemBgSize, itemBgSize);
        }


        // 笔样式预览区
        if (penStyleContent != null) {
            VViewUtils.setWidthHeight(penStyleContent, itemContentSize, itemContentSize);
            // The corner radius is the full side length, more than half of it. Clipping to this
            // outline keeps both previews inside the rounded shape.
            penStyleContent.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), itemContentSize);
                }
            });
            penStyleContent.setClipToOutline(true);
        }
        if (penStyleView != null) {
            // The style preview receives the configured pen height.
            penStyleView.setCurItemHeight(penHeight);
        }

        // 收藏图标
        if (collectIcon != null) {
            VViewUtils.setWidthHeight(collectIcon, collectIconSize, collectIconSize);
        }

        if (penStrokeView != null) {
            VViewUtils.setWidthHeight(penStrokeView, penStrokeWidth, penStrokeHeight);
        }
    }

    /**
     * 设置删除图标可见性
     */
    public void setDeleteIconVisible(boolean visible, boolean shouldAnim) {
        // Nothing happens unless the delete icon was enabled through attributes and exists. A call
        // that matches the current state still runs the fade.
        if (showDeleteIcon && deleteIcon != null) {
            if (shouldAnim) {
                // Showing fades alpha from 0 to 1 and hiding fades from 1 to 0, over 200 ms.
                ValueAnimator valueAnimator = AnimationUtils2.createValueAnimator(visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f, 200L, AnimationUtils2.DEFAULT_INTERPOLATOR);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (float) animator.getAnimatedValue();
                        deleteIcon.setAlpha(value);
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The icon becomes visible at the start in both directions, so a fade-in
                        // can be seen and an icon that was GONE can still fade out.
                        deleteIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Only a hiding run ends with GONE; a showing run leaves the icon visible
                        // at alpha 1.
                        if (!visible) {
                            deleteIcon.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationRepeat(Animator animator) {}
                });
                valueAnimator.start();
            } else {
                // Visibility changes at once, and alpha is reset to fully opaque.
                deleteIcon.setAlpha(1.0f);
                deleteIcon.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * 设置是否显示收藏样式
     */
    public void setIsShowCollectIcon(boolean isShowCollectIcon) {
        // The flag is stored too, so later setPenSelected calls keep updating the collect icon
        // drawable.
        this.showCollectIcon = isShowCollectIcon;
        if (collectIcon != null) {
            collectIcon.setVisibility(isShowCollectIcon ? View.VISIBLE : View.GONE);
        }
    }

    public void setPenData(PenData penData) {
        // A null pen leaves both previews as they were.
        if (penData == null) {
            return;
        }

        if (penStrokeView != null) {
            // The stroke preview gets the pen type, stroke level and the full PenData; the style
            // preview below gets the type, color and alpha.
            penStrokeView.setPenStrokeType(penData.getPenType());
            penStrokeView.setPenStrokeLevel(penData.getStrokeLevel());
            penStrokeView.setPen(penData);
        }

        if (penStyleView != null) {
            penStyleView.setPenStyleType(penData.getPenType());
            penStyleView.setPenStyleColor(penData.getColor());
            penStyleView.setPenStyleAlpha(penData.getAlpha());
        }
    }

    public void setPenSelected(boolean selected) {
        if (itemBaseBg != null) {
            // The selection state picks between the selected and normal background drawables.
            itemBaseBg.setBackground(mContext.getDrawable(selected ? R.drawable.paintingkit_item_pen_favorites_select_bg :
                    R.drawable.paintingkit_item_pen_favorites_normal_bg));
        }

        // The collect drawable is swapped only while the collect icon is enabled, so a hidden icon
        // keeps its old drawable.
        if (showCollectIcon && collectIcon != null) {
            collectIcon.setImageDrawable(mContext.getDrawable(selected ? R.drawable.paintingkit_favorite_ic_collect_scale_selected :
                    R.drawable.paintingkit_favorite_ic_collect_scale));
        }
    }
}
