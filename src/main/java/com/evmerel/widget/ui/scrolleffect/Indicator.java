/*
 * Draws a page indicator that places itself near the bottom with FrameLayout layout params and
 * shows either a row of dots or a "current/total" text. Callers set the type and the page count,
 * and each of these reruns one layout routine that sets visibility and grows or shrinks the dot
 * list; dot mode switches itself to text above five pages. Scroll positions go to
 * updateByScrollDistance, which cross-fades the alpha of the current and next dot or rewrites the
 * text. setColor retints the dots and text either at once or through one reused ARGB animator
 * whose update listener applies each blended color, and it switches between two alpha sets
 * according to a pure-image flag. The current page, color and flag are fields shared by all these
 * paths.
 */
package com.evmerel.widget.ui.scrolleffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.ui.R;

import java.util.ArrayList;

public class Indicator extends FrameLayout {
    public static final String TAG = "Indicator";

    // 指示点色值属性动画
    public ValueAnimator mColorAnimator;
    /**
     * Registered only as the animator's update listener, so every blended frame goes through its
     * onAnimationUpdate.
     */
    public ColorAnimatorListener mColorAnimatorListener;

    // 指示类型
    public enum IndicatorType {
        POINT,
        NUMBER,
        NONE
    }
    /**
     * Starts as NONE, so nothing is shown until a caller sets a type and a page count above zero.
     */
    public IndicatorType mIndicatorType;

    public enum IndicatorPosition {
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }

    // 指示器指针颜色的alpha值
    public static final float POINTER_IMAGE_ALPHA_OTHER = 0.65f;
    public static final float POINTER_IMAGE_ALPHA_CURRENT = 1.0f;

    // 指示器文字颜色的alpha值
    public static final float NUMBER_TEXT_IMAGE_ALPHA_END = 0.85f;

    // 总页数
    public int mPageCount;
    // 当前页页码
    public int mCurrentPage;

    // 指示器 - 数字模式
    public TextView mNumberIndicatorTV;
    // 指示器 - 点模式
    public LinearLayout mPointIndicatorLL;
    /**
     * Holds the dots in page order, and index i is the dot for page i; it is kept the same length
     * as the LinearLayout's children.
     */
    public ArrayList<ImageView> mPointImageViewArrayList;

    // 颜色值保留，用于判断是否需要进行颜色渐变
    public int mCurrentColor = Color.WHITE;
    /**
     * Selects which alpha pair is used: 0.55/0.2 when true, 1.0/0.65 when false; it only changes
     * inside setColor.
     */
    public boolean mIsPureImage = true;
    public static final float POINTER_PURE_IMAGE_VIEW_ALPHA_OTHER = 0.2f;
    public static final float POINTER_PURE_IMAGE_VIEW_ALPHA_CURRENT = 0.55f;
    public static final float NUMBER_TEXT_PURE_IMAGE_VIEW_ALPHA_END = 0.35f;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor path ends in init, which builds both child views and the animator before
     * any setter can run.
     */
    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init();
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // 设置Indicator位置及大小
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.indicator_bottom_margin);
        layoutParams.rightMargin = layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.indicator_left_and_right_margin);
        // These params must be set before setIndicatorPosition runs below, because that method
        // reads and casts getLayoutParams.
        setLayoutParams(layoutParams);

        // 指示器数字部分
        mNumberIndicatorTV = new TextView(getContext());
        mNumberIndicatorTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mNumberIndicatorTV.setText("00/00");
        mNumberIndicatorTV.setGravity(Gravity.CENTER);
        mNumberIndicatorTV.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mNumberIndicatorTV.setTextColor(Color.WHITE);
        // The text starts at the non-pure "other" alpha of 0.65; the NUMBER_TEXT_* alphas are
        // applied only when setColor flips the pure-image flag.
        mNumberIndicatorTV.setAlpha(POINTER_IMAGE_ALPHA_OTHER);
        mNumberIndicatorTV.setTypeface(Typeface.DEFAULT_BOLD);
        mNumberIndicatorTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.indicator_text_size));
        addView(mNumberIndicatorTV);

        // 指示器圆点部分
        mPointIndicatorLL = new LinearLayout(getContext());
        LayoutParams pointIndicatorLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointIndicatorLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.indicator_dot_margin_bottom);
        pointIndicatorLayoutParams.rightMargin = pointIndicatorLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.indicator_dot_margin_right);
        mPointIndicatorLL.setLayoutParams(pointIndicatorLayoutParams);
        mPointIndicatorLL.setOrientation(LinearLayout.HORIZONTAL);
        addView(mPointIndicatorLL);
        mPointImageViewArrayList = new ArrayList<>();

        // 指示器类型
        mIndicatorType = IndicatorType.NONE;
        // 总页数
        mPageCount = 0;
        // 当前页页码
        mCurrentPage = 0;
        // 设置Indicator位置及大小
        setIndicatorPosition(IndicatorPosition.BOTTOM_CENTER);

        // 颜色渐变处理
        mColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, Color.WHITE);
        mColorAnimatorListener = new ColorAnimatorListener();
        mColorAnimator.addUpdateListener(mColorAnimatorListener);
        // The animator is built once and reused; setColor only swaps its start and end colors, so
        // the 100 ms duration applies to every fade.
        mColorAnimator.setDuration(100);
    }

    /**
     * 根据指示的类型和页数，决定指示器的可见性及页数
     */
    private void updateIndicatorLayout() {
        // 指示器模式只表现为 NUMBER 或者 POINT 或者不显示
        if (mPageCount > 5 && mIndicatorType == IndicatorType.POINT) {
            // 5页以上为数字模式
            setIndicatorType(IndicatorType.NUMBER);
        }

        // 根据总页数设置圆点指示器的页数
        if (mPageCount == 0) {
            // A page count of zero hides both views whatever the type, and it leaves existing dots
            // in the list untouched.
            mNumberIndicatorTV.setVisibility(GONE);
            mPointIndicatorLL.setVisibility(GONE);
            return;
        }

        int realPointImageViewCount = mPointImageViewArrayList.size();

        switch (mIndicatorType) {
            case NONE:
                mNumberIndicatorTV.setVisibility(GONE);
                mPointIndicatorLL.setVisibility(GONE);
                break;

            case NUMBER:
                mPointIndicatorLL.setVisibility(GONE);
                mNumberIndicatorTV.setVisibility(VISIBLE);
                break;

            case POINT:
                // 图片个数不够，增加；图片个数过多，删除
                if (mPageCount < realPointImageViewCount) {
                    // Removes from the end down to the new count; for example, 5 dots and 3 pages
                    // removes index 4 and then index 3, so the indices still to be visited stay
                    // valid.
                    for (int i = realPointImageViewCount - 1; i >= mPageCount; i--) {
                        ImageView viewToRemove = mPointImageViewArrayList.get(i);
                        mPointImageViewArrayList.remove(viewToRemove);
                        mPointIndicatorLL.removeView(viewToRemove);
                    }
                } else {
                    for (int i = realPointImageViewCount; i < mPageCount; i++) {
                        // The dot that used to be last had its end margin cleared, so it gets the
                        // between-dot spacing back before a new dot is appended after it.
                        if (i > 0) {
                            ((LinearLayout.LayoutParams) mPointImageViewArrayList.get(i - 1).getLayoutParams())
                                    .setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.indicator_dot_between_margin));
                        }
                        ImageView pointerImageView = new ImageView(getContext());
                        // These FrameLayout params are later cast to LinearLayout.LayoutParams, so
                        // that cast relies on addView replacing them with the container's own
                        // type.
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        layoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.indicator_dot_between_margin));
                        pointerImageView.setLayoutParams(layoutParams);
                        pointerImageView.setImageResource(R.drawable.indicator_normal_point);
                        if (mIsPureImage) {
                            // A new dot takes the "current" alpha only if its index equals
                            // mCurrentPage, so dots added after scrolling still mark the right
                            // page.
                            pointerImageView.setAlpha(i == mCurrentPage ? POINTER_PURE_IMAGE_VIEW_ALPHA_CURRENT : POINTER_PURE_IMAGE_VIEW_ALPHA_OTHER);
                        } else {
                            pointerImageView.setAlpha(i == mCurrentPage ? POINTER_IMAGE_ALPHA_CURRENT : POINTER_IMAGE_ALPHA_OTHER);
                        }
                        // New dots are tinted with the last committed color, so they match the
                        // dots that already exist.
                        pointerImageView.getDrawable().setTint(mCurrentColor);
                        mPointImageViewArrayList.add(pointerImageView);
                        mPointIndicatorLL.addView(pointerImageView);
                    }
                }
                if (mPointImageViewArrayList.size() > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPointImageViewArrayList.get(mPointImageViewArrayList.size() - 1).getLayoutParams();
                    // The last dot keeps no trailing margin, so the row's width is exactly dots
                    // plus gaps between them.
                    layoutParams.setMarginEnd(0);
                }
                mNumberIndicatorTV.setVisibility(GONE);
                mPointIndicatorLL.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * 设置颜色
     * @param newColor  新颜色
     * @param newIsPureImage    新颜色是否为纯色图
     * @param isScroll  是否为滑动
     * @param currentPage   当前页
     */
    public void setColor(int newColor, boolean newIsPureImage, boolean isScroll, int currentPage) {
        // An equal color returns at once, so a change of the pure-image flag alone is not applied
        // until the color also changes.
        if (mCurrentColor == newColor) {
            return;
        }

        if (mIsPureImage != newIsPureImage) {
            if (newIsPureImage) {
                if (mIndicatorType != IndicatorType.NUMBER) {
                    if (mIndicatorType == IndicatorType.POINT) {
                        for (int i = 0; i < mPointImageViewArrayList.size(); i++) {
                            if (currentPage != i) {
                                mPointImageViewArrayList.get(i).setAlpha(POINTER_PURE_IMAGE_VIEW_ALPHA_OTHER);
                            }
                        }
                        // In dot mode, currentPage must index an existing dot; every other dot
                        // gets the dim pure-image alpha.
                        mPointImageViewArrayList.get(currentPage).setAlpha(POINTER_PURE_IMAGE_VIEW_ALPHA_CURRENT);
                    }
                } else {
                    mNumberIndicatorTV.setAlpha(NUMBER_TEXT_PURE_IMAGE_VIEW_ALPHA_END);
                }
            } else {
                if (mIndicatorType != IndicatorType.NUMBER) {
                    if (mIndicatorType == IndicatorType.POINT) {
                        for (int i = 0; i < mPointImageViewArrayList.size(); i++) {
                            if (currentPage != i) {
                                mPointImageViewArrayList.get(i).setAlpha(POINTER_IMAGE_ALPHA_OTHER);
                            }
                        }
                        mPointImageViewArrayList.get(currentPage).setAlpha(POINTER_IMAGE_ALPHA_CURRENT);
                    }
                } else {
                    mNumberIndicatorTV.setAlpha(NUMBER_TEXT_IMAGE_ALPHA_END);
                }
            }

            // In NONE mode no alpha is touched, but the flag is still stored, and later dots are
            // created with the matching alpha pair.
            mIsPureImage = newIsPureImage;
        }

        if (isScroll) {
            if (mColorAnimator.isRunning()) {
                // Cancelling first and starting from mCurrentColor means a new fade begins at the
                // last target color, not at the partly blended color on screen.
                mColorAnimator.cancel();
            }
            mColorAnimatorListener.setColor(newColor);
            mColorAnimator.setObjectValues(mCurrentColor, newColor);
            mColorAnimator.start();
        } else {
            // The immediate path tints every dot and the text no matter which type is shown, so a
            // later switch of type keeps the new color.
            for (ImageView imageView : mPointImageViewArrayList) {
                imageView.getDrawable().setTint(newColor);
            }
            mNumberIndicatorTV.setTextColor(newColor);
        }
        // Stored for both paths, so this field holds the target color even while the fade is still
        // running.
        mCurrentColor = newColor;
    }

    /**
     * 设置位置
     * @param indicatorPosition 位置
     */
    public void setIndicatorPosition(IndicatorPosition indicatorPosition) {
        // Assumes the params set in init are still in place, or are FrameLayout params set by a
        // parent.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        switch (indicatorPosition) {
            case BOTTOM_CENTER:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // Text gravity changes only if the type is already NUMBER when this is called; if
                // the type changes later, the text keeps its old gravity.
                if (mIndicatorType == IndicatorType.NUMBER) {
                    mNumberIndicatorTV.setGravity(Gravity.CENTER);
                }
                break;

            case BOTTOM_RIGHT:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                if (mIndicatorType == IndicatorType.NUMBER) {
                    mNumberIndicatorTV.setGravity(Gravity.END);
                }
                break;
        }
        setLayoutParams(layoutParams);
        requestLayout();
    }

    /**
     * 设置指示器的类型
     * @param indicatorType 指示器的类型
     */
    public void setIndicatorType(IndicatorType indicatorType) {
        mIndicatorType = indicatorType;
        // Setting the type reruns the layout step, which can replace a POINT request with NUMBER.
        updateIndicatorLayout();
    }

    /**
     * 设置页数
     * @param pageCount 指示器的总页数
     */
    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        updateIndicatorLayout();
    }

    /**
     * 通过滑动距离更新指示器
     * @param positionX 横轴滑动距离
     * @param pageWidth 一页占的横轴距离
     */
    public void updateByScrollDistance(int positionX, int pageWidth) {
        // Integer division gives the page and the remainder gives the fraction. For example, 1500
        // px with 1000 px pages gives page 1 and offset 0.5.
        mCurrentPage = positionX / pageWidth;
        float positionOffset = (float) (positionX % pageWidth) / pageWidth;
        // Only the current dot and the next dot change here; any other dot keeps the alpha it last
        // had.
        if (mIndicatorType == IndicatorType.POINT) {
            ImageView firstPointerView = mPointImageViewArrayList.get(mCurrentPage);
            float firstPointerViewAlpha;
            float startAlpha;
            float endAlpha;
            if (mIsPureImage) {
                startAlpha = POINTER_PURE_IMAGE_VIEW_ALPHA_CURRENT;
                endAlpha = POINTER_PURE_IMAGE_VIEW_ALPHA_OTHER;
                // Fades the current dot from 0.55 toward 0.2 as the offset grows; at offset 0.5
                // this gives 0.55 - 0.35 * 0.5 = 0.375.
                firstPointerViewAlpha =
                        POINTER_PURE_IMAGE_VIEW_ALPHA_CURRENT - (POINTER_PURE_IMAGE_VIEW_ALPHA_CURRENT - POINTER_PURE_IMAGE_VIEW_ALPHA_OTHER) * positionOffset;
                firstPointerView.setAlpha(firstPointerViewAlpha);
            } else {
                startAlpha = POINTER_IMAGE_ALPHA_CURRENT;
                endAlpha = POINTER_IMAGE_ALPHA_OTHER;
                // With offset 0.5 this gives 1.0 - 0.35 * 0.5 = 0.825, and the next dot rises to
                // 0.65 + 0.175 = 0.825, so the two dots cross halfway through the scroll.
                firstPointerViewAlpha =
                        POINTER_IMAGE_ALPHA_CURRENT - (POINTER_IMAGE_ALPHA_CURRENT - POINTER_IMAGE_ALPHA_OTHER) * positionOffset;
                firstPointerView.setAlpha(firstPointerViewAlpha);
            }
            // On the last page there is no next dot, so only the current dot fades.
            if (mPointImageViewArrayList.size() > mCurrentPage + 1) {
                ImageView nextPointerView = mPointImageViewArrayList.get(mCurrentPage + 1);
                float nextPointerViewAlpha = endAlpha + (startAlpha - endAlpha) * positionOffset;
                nextPointerView.setAlpha(nextPointerViewAlpha);
                VivoLog.e(TAG, "firstPointerView.getAlpha() " + firstPointerView.getAlpha()
                        + " nextPointerView.getAlpha() " + nextPointerView.getAlpha());
            }
        } else if (mIndicatorType == IndicatorType.NUMBER) {
            StringBuilder sb = new StringBuilder();
            sb.append(mCurrentPage + 1);
            sb.append("/");
            sb.append(mPageCount);
            // Text is set only when it differs, so scroll frames that stay on the same page do not
            // reset the TextView.
            if (!sb.toString().contentEquals(mNumberIndicatorTV.getText())) {
                mNumberIndicatorTV.setText(sb.toString());
            }
        }
    }

    private class ColorAnimatorListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Holds the target color of the running fade; setColor writes it before each start.
         */
        public int color;

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * Applies the stored target color to the views of the current type; with NONE it does
         * nothing.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (mIndicatorType == IndicatorType.NUMBER) {
                mNumberIndicatorTV.setTextColor(color);
            } else if (mIndicatorType == IndicatorType.POINT) {
                for (ImageView imageView : mPointImageViewArrayList) {
                    imageView.getDrawable().setTint(color);
                }
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The ArgbEvaluator gives a boxed Integer packed as ARGB, and it is unboxed here to a
            // color int.
            int currentColor = (int) animation.getAnimatedValue();
            // Only the views of the current type are tinted on each frame; setColor's immediate
            // path, by contrast, tints both.
            if (mIndicatorType == IndicatorType.NUMBER) {
                mNumberIndicatorTV.setTextColor(currentColor);
            } else if (mIndicatorType == IndicatorType.POINT) {
                for (ImageView imageView : mPointImageViewArrayList) {
                    imageView.getDrawable().setTint(currentColor);
                }
            }
        }
    }
}
