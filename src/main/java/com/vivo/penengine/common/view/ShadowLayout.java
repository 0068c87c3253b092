/*
 * Builds a container whose background is a generated bitmap: a rounded shape, optionally joined
 * with a triangular arrow, with one or more shadow layers behind it and a solid fill on top.
 * Attributes read at construction fill the shadow fields and a one-element shadow list, and
 * padding is derived from blur and offset so children sit inside the shadow margin. Setters update
 * fields and call invalidateShadow, which drops the background and sets a flag. The next onLayout
 * or onSizeChanged then rebuilds the bitmap through setBackgroundCompat, createShadowBitmap and
 * prepareShadowPath.
 */
package com.vivo.penengine.common.view;

import com.torviria.core.utils.VReflectionUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.torviria.core.utils.G2CornerUtil;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.engine.entity.Shadow;

import java.util.ArrayList;
import java.util.List;

/** 带阴影的容器 */
public class ShadowLayout extends FrameLayout {
    private static final float DEFAULT_BLUR_RADIUS = 2;// 默认模糊半径
    private static final float DEFAULT_SHADOW_OFFSET_X = 0;// 默认阴影在X轴的偏移量
    private static final float DEFAULT_SHADOW_OFFSET_Y = 0;// 默认阴影在Y轴的偏移量
    private static final float DEFAULT_SHADOW_RADIUS = 18;
    private static final int DEFAULT_SHADOW_COLOR = 0x22000000;// 默认阴影的颜色
    private static final int DEFAULT_BG_COLOR = Color.WHITE;// 默认内部背景的颜色

    /**
     * Defaults to true, so every onSizeChanged with a positive size rebuilds the bitmap even when
     * a background already exists.
     */
    private boolean mInvalidateShadowOnSizeChanged = true;// 改变大小时是否重新设置阴影
    /**
     * Set by invalidateShadow and cleared by whichever of onLayout or onSizeChanged rebuilds the
     * background first, so one request causes one rebuild.
     */
    private boolean mForceInvalidateShadow = false;// 强制重新刷新
    public enum RadiusMode {
        NONE(0),
        LEFT(1), TOP(2), RIGHT(3), BOTTOM(4),
        ALL(5);
        /**
         * Integer stored for each mode and matched against the radius_mode attribute value in
         * initAttributes.
         */
        final int nativeInt;

        RadiusMode(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }
    private RadiusMode mRadiusMode;
    /**
     * Corner radius read from attributes, kept so resetShadowRadius can restore it after
     * setShadowRadius changes mShadowRadius.
     */
    private float mOriginalShadowRadius;
    /**
     * Corner radius of the drawn shape, passed to prepareShadowPath; it does not affect padding.
     */
    private float mShadowRadius;
    private float mBlurRadius;
    private float mShadowOffsetX;
    private float mShadowOffsetY;
    private int mShadowColor;
    private int mBgColor;

    /** 是否需要画箭头 */
    private boolean mNeedArrow;
    private int mArrowGravity;
    private float mArrowOffset;// 偏移量
    /**
     * Recomputed in onSizeChanged and only returned by getTouchableRect here.
     */
    private final Rect mTouchableRect = new Rect();// 响应事件的矩形
    private List<Shadow> mShadowList = new ArrayList<>();

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the will-not-draw flag so the view goes through its own drawing pass instead of
        // being skipped as a pure container.
        setWillNotDraw(false);
        initView(context, attrs);
    }

    /**
     * 刷新本View的阴影
     */
    private void setBackgroundCompat(int w, int h) {
        setBackgroundCompat(w, h, mShadowList);
    }

    private void setBackgroundCompat(int w, int h, List<Shadow> shadows) {
        // Does nothing for a zero or negative size or an empty or null list, leaving whatever
        // background is set, possibly none after invalidateShadow.
        boolean set = w > 0 && h > 0 && shadows != null && !shadows.isEmpty();
        if (set) {
            Bitmap bitmap = createShadowBitmap(w, h, mShadowRadius, shadows);
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            setBackground(drawable);
        }
    }

    /**
     * 创建阴影
     *
     * @param shadowRadius 圆角大小
     */
    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float shadowRadius,
                                      List<Shadow> shadows) {
        Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight,
                Bitmap.Config.ARGB_8888);
        // The bitmap is ARGB_8888 and starts fully transparent, so only the shadow and the fill
        // painted below become visible.
        final Canvas canvas = new Canvas(output);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        Shadow magicShadow = shadows.get(0);
        // With several shadows, the one with the largest radius plus absolute Y offset sets the
        // inset; if that search returns null, the first shadow is kept.
        if (shadows.size() > 1) {
            Shadow maxShadow = getMaxShadowRadiusAndOffsetY(shadows);
            if (maxShadow != null) {
                magicShadow = maxShadow;
            }
        }
        float maxShadowRadius = magicShadow.getShadowRadius();
        float maxoffsetY = magicShadow.getOffsetY();
        float maxoffsetX = magicShadow.getOffsetX();

        // The shape is inset from each edge by the chosen shadow's radius, then by the absolute
        // offset on that axis on both sides. For example, 200x100, radius 6, offsetY -4, offsetX 0
        // gives left 6, top 10, right 194, bottom 90.
        float magicRectTop = maxShadowRadius;
        float magicRectBottom = shadowHeight - maxShadowRadius;
        float magicRectLeft = maxShadowRadius;
        float magicRectRight = shadowWidth - maxShadowRadius;
        if (maxoffsetY > 0) {
            magicRectTop += maxoffsetY;
            magicRectBottom -= maxoffsetY;
        } else if (maxoffsetY < 0) {
            magicRectTop += Math.abs(maxoffsetY);
            magicRectBottom -= Math.abs(maxoffsetY);
        }
        if (maxoffsetX > 0) {
            magicRectLeft += maxoffsetX;
            magicRectRight -= maxoffsetX;
        } else if (maxoffsetX < 0) {
            magicRectLeft += Math.abs(maxoffsetX);
            magicRectRight -= Math.abs(maxoffsetX);
        }
        RectF magicRect = new RectF(magicRectLeft, magicRectTop, magicRectRight, magicRectBottom);

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        // A transparent fill makes drawPath render only the shadow layer, not the shape itself.
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setStyle(Paint.Style.FILL);

        // 画内层的阴影
        Path shadowPath = prepareShadowPath(magicRect, shadowRadius);

        // 遍历所有的阴影效果
        for (Shadow shadow : shadows) {
            shadowPaint.setShadowLayer(shadow.getShadowRadius(), shadow.getOffsetX(),
                    shadow.getOffsetY(), shadow.getShadowColor());
            canvas.drawPath(shadowPath, shadowPaint);
            // Cleared after each pass so the next shadow's parameters do not combine with this
            // one.
            shadowPaint.clearShadowLayer();
        }

        // 画内层的背景
        shadowPaint.setColor(mBgColor);
        // The fill rect comes from the view's padding and current width and height, not from the
        // inset rect above, and is drawn last so it covers the shadow under the shape.
        RectF innerRect = new RectF(this.getPaddingLeft(), this.getPaddingTop(),
                this.getWidth() - this.getPaddingRight(),
                this.getHeight() - this.getPaddingBottom());
        Path innershadowPath = prepareShadowPath(innerRect, shadowRadius);
        canvas.drawPath(innershadowPath, shadowPaint);
        return output;
    }

    private Shadow getMaxShadowRadiusAndOffsetY(List<Shadow> shadows) {
        Shadow shadow = null;
        if (shadows != null && !shadows.isEmpty()) {
            // Starts at 0 with a strict comparison, so ties keep the earlier shadow, and null is
            // returned when no shadow scores above 0. Example: (radius 4, offsetY 3) scores 7 and
            // beats (radius 6, offsetY 0) scoring 6.
            float radiusAndOffsetY = 0;
            for (Shadow s : shadows) {
                float current = s.getShadowRadius() + Math.abs(s.getOffsetY());
                if (current > radiusAndOffsetY) {
                    radiusAndOffsetY = current;
                    shadow = s;
                }
            }
        }
        return shadow;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        try {
            // Dimensions come back in pixels; the dp defaults are converted with DisplayUtil so
            // both paths share one unit.
            mOriginalShadowRadius = mShadowRadius = a.getDimension(R.styleable.ShadowLayout_shadow_radius,
                    DisplayUtil.dp2px(context, DEFAULT_SHADOW_RADIUS));
            mBlurRadius = a.getDimension(R.styleable.ShadowLayout_blur_radius,
                    DisplayUtil.dp2px(context, DEFAULT_BLUR_RADIUS));
            mShadowOffsetX = a.getDimension(R.styleable.ShadowLayout_shadow_offset_x,
                    DisplayUtil.dp2px(context, DEFAULT_SHADOW_OFFSET_X));
            mShadowOffsetY = a.getDimension(R.styleable.ShadowLayout_shadow_offset_y,
                    DisplayUtil.dp2px(context, DEFAULT_SHADOW_OFFSET_Y));
            mShadowColor = a.getColor(R.styleable.ShadowLayout_shadow_color, DEFAULT_SHADOW_COLOR);

            // Must run after the blur, offset and color fields above are read, because the single
            // default Shadow is built from them.
            resetShadowList();

            mBgColor = a.getColor(R.styleable.ShadowLayout_bg_color, DEFAULT_BG_COLOR);

            // Values 1 to 4 and 0 map to their modes, and any other integer, including 5, falls
            // through to ALL.
            int aInt = a.getInt(R.styleable.ShadowLayout_radius_mode, RadiusMode.NONE.nativeInt);
            if (aInt == RadiusMode.LEFT.nativeInt) {
                mRadiusMode = RadiusMode.LEFT;
            } else if (aInt == RadiusMode.TOP.nativeInt) {
                mRadiusMode = RadiusMode.TOP;
            } else if (aInt == RadiusMode.RIGHT.nativeInt) {
                mRadiusMode = RadiusMode.RIGHT;
            } else if (aInt == RadiusMode.BOTTOM.nativeInt) {
                mRadiusMode = RadiusMode.BOTTOM;
            } else if (aInt == RadiusMode.NONE.nativeInt) {
                mRadiusMode = RadiusMode.NONE;
            } else {
                mRadiusMode = RadiusMode.ALL;
            }

            mNeedArrow = a.getBoolean(R.styleable.ShadowLayout_need_shadow_arrow, false);
            // Stored as read; only setArrow limits gravity to LEFT, TOP, RIGHT or BOTTOM.
            mArrowGravity = a.getInt(R.styleable.ShadowLayout_shadow_arrow_gravity, Gravity.BOTTOM);
            mArrowOffset = a.getDimension(R.styleable.ShadowLayout_shadow_arrow_offset, 0);
        } finally {
            a.recycle();
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        initAttributes(context, attrs);
        // Padding depends on the blur and offsets just read, so it must follow initAttributes.
        refreshPadding();
    }

    private void resetShadowList() {
        // Replaces the list with a new one, so any list passed to setShadowList is discarded
        // whenever this runs.
        mShadowList = new ArrayList<>();
        mShadowList.add(new Shadow(mBlurRadius, mShadowOffsetX, mShadowOffsetY, mShadowColor));
    }

    @SuppressLint("RtlHardcoded")
    private Path prepareShadowPath(RectF rect, float radiusSize) {
        Path path = null;
        // Each mode passes a different set of four flags to the corner utility; NONE and any
        // unmatched mode pass all true, and ALL passes all false.
        if (mRadiusMode == RadiusMode.ALL) {
            path = G2CornerUtil.getG2RoundConerPath(rect.left, rect.top, rect.right, rect.bottom, radiusSize,
                    false, false, false, false);
        } else if (mRadiusMode == RadiusMode.LEFT) {
            path = G2CornerUtil.getG2RoundConerPath(rect.left, rect.top, rect.right, rect.bottom, radiusSize,
                    false, true, true, false);
        } else if (mRadiusMode == RadiusMode.TOP) {
            path = G2CornerUtil.getG2RoundConerPath(rect.left, rect.top, rect.right, rect.bottom, radiusSize,
                    false, false, true, true);
        } else if (mRadiusMode == RadiusMode.RIGHT) {
            path = G2CornerUtil.getG2RoundConerPath(rect.left, rect.top, rect.right, rect.bottom, radiusSize,
                    true, false, false, true);
        } else if (mRadiusMode == RadiusMode.BOTTOM) {
            path = G2CornerUtil.getG2RoundConerPath(rect.left, rect.top, rect.right, rect.bottom, radiusSize,
                    true, true, false, false);
        } else {
            path = G2CornerUtil.getG2RoundConerPath(rect.left, rect.top, rect.right, rect.bottom, radiusSize,
                    true, true, true, true);
        }

        if (mNeedArrow && getContext() != null) {
            int arrowWidth = getContext().getResources().getDimensionPixelSize(R.dimen.popup_window_arrow_width);
            int arrowHeight = getContext().getResources().getDimensionPixelSize(R.dimen.popup_window_arrow_height);
            // The arrow base is arrowWidth wide, centred on the chosen side and shifted by
            // mArrowOffset. For TOP with rect left 0, width 100, arrowWidth 20 and offset 5, the
            // base runs from x 35 to 55 on the top edge and the tip sits at x 45, arrowHeight
            // above it.
            float spacing = arrowWidth / 2.0f;
            PointF top = new PointF(rect.left + rect.width() / 2.0f - spacing, rect.bottom);
            PointF bottom = new PointF(rect.left + rect.width() / 2.0f + spacing, rect.bottom);
            PointF end = new PointF(rect.left + rect.width() / 2.0f, rect.bottom + arrowHeight);
            if (mArrowGravity == Gravity.LEFT) {
                top.x = rect.left;
                top.y = rect.top + rect.height() / 2.0f - spacing - mArrowOffset;

                bottom.x = rect.left;
                bottom.y = rect.top + rect.height() / 2.0f + spacing - mArrowOffset;


                end.x = rect.left - arrowHeight;
                end.y = rect.top + rect.height() / 2.0f - mArrowOffset;
            } else if (mArrowGravity == Gravity.TOP) {
                top.x = rect.left + rect.width() / 2.0f - spacing - mArrowOffset;
                top.y = rect.top;

                bottom.x = rect.left + rect.width() / 2.0f + spacing - mArrowOffset;
                bottom.y = rect.top;

                end.x = rect.left + rect.width() / 2.0f - mArrowOffset;
                end.y = rect.top - arrowHeight;
            } else if (mArrowGravity == Gravity.RIGHT) {
                top.x = rect.right;
                top.y = rect.top + rect.height() / 2.0f - spacing - mArrowOffset;

                bottom.x = rect.right;
                bottom.y = rect.top + rect.height() / 2.0f + spacing - mArrowOffset;

                end.x = rect.right + arrowHeight;
                end.y = rect.top + rect.height() / 2.0f - mArrowOffset;
            } else {
                top.x = rect.left + rect.width() / 2.0f - spacing - mArrowOffset;
                top.y = rect.bottom;

                bottom.x = rect.left + rect.width() / 2.0f + spacing - mArrowOffset;
                bottom.y = rect.bottom;

                end.x = rect.left + rect.width() / 2.0f - mArrowOffset;
                end.y = rect.bottom + arrowHeight;
            }
            Path tempPath = new Path();
            tempPath.moveTo(top.x, top.y);
            tempPath.lineTo(bottom.x, bottom.y);
            tempPath.lineTo(end.x, end.y);
            tempPath.lineTo(top.x, top.y);

            // The triangle is merged into the rounded path so the shadow and fill treat both as
            // one outline.
            path.op(tempPath, Path.Op.UNION);
            return path;
        }
        return path;
    }

    /**
     * 更新内部控件的padding，防止阴影出界
     */
    private void refreshPadding() {
        // Each side gets blur plus the absolute offset on its axis, truncated toward zero: blur
        // 4.7 and offsetX -3 give 7 on left and right.
        int paddingLeft = (int) (mBlurRadius + Math.abs(mShadowOffsetX));
        int paddingTop = (int) (mBlurRadius + Math.abs(mShadowOffsetY));
        int paddingRight = (int) (mBlurRadius + Math.abs(mShadowOffsetX));
        int paddingBottom = (int) (mBlurRadius + Math.abs(mShadowOffsetY));
        // 更新padding
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public int getArrowGravity() {
        return mArrowGravity;
    }

    /**
     * Read from resources on each call rather than cached, matching the value prepareShadowPath
     * uses.
     */
    public int getArrowHeight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.popup_window_arrow_height);
    }

    public float getArrowOffset() {
        return mArrowOffset;
    }

    public int getArrowWidth() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.popup_window_arrow_width);
    }

    public float getBlurRadius() {
        return mBlurRadius;
    }

    public RadiusMode getRadiusMode() {
        return mRadiusMode;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    public Rect getTouchableRect() {
        return mTouchableRect;
    }

    /**
     * 刷新阴影
     */
    public void invalidateShadow() {
        mForceInvalidateShadow = true;
        // Removing the background makes the onSizeChanged check see null, and the flag makes
        // onLayout rebuild even when the size is unchanged.
        setBackground(null);
        requestLayout();
        invalidate();
    }

    public boolean needArrow() {
        return mNeedArrow;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mForceInvalidateShadow) {
            mForceInvalidateShadow = false;
            // Width and height come from the layout bounds, so the bitmap matches the size just
            // assigned.
            setBackgroundCompat(right - left, bottom - top);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by start padding on both horizontal sides and by top padding on both vertical
        // sides.
        mTouchableRect.set(getPaddingStart(), getPaddingTop(), getWidth() - getPaddingStart(),
                getHeight() - getPaddingTop());

        // Rebuilds only for a positive size, and only when there is no background,
        // rebuild-on-resize is on, or a rebuild was requested.
        if (w > 0 && h > 0 && (getBackground() == null || mInvalidateShadowOnSizeChanged || mForceInvalidateShadow)) {
            mForceInvalidateShadow = false;
            setBackgroundCompat(w, h);
        }
    }

    public void resetShadowRadius() {
        setShadowRadius(mOriginalShadowRadius);
    }

    @SuppressLint("RtlHardcoded")
    public void setArrow(boolean needArrow, int gravity, float offset) {
        // Any other gravity, such as Gravity.CENTER, leaves all arrow fields unchanged and
        // triggers no redraw.
        if (gravity == Gravity.LEFT || gravity == Gravity.TOP
                || gravity == Gravity.RIGHT || gravity == Gravity.BOTTOM) {
            mNeedArrow = needArrow;
            mArrowGravity = gravity;
            mArrowOffset = offset;
            invalidateShadow();
        }
    }

    public void setBgColor(int bgColor) {
        // Returning early on an equal color avoids a needless bitmap rebuild.
        if (mBgColor == bgColor) {
            return;
        }
        this.mBgColor = bgColor;
        invalidateShadow();
    }

    public void setBlurRadius(float blurRadius) {
        // Blur changes the default shadow, the padding and the bitmap, so all three steps run in
        // this order.
        mBlurRadius = blurRadius;
        resetShadowList();
        refreshPadding();
        invalidateShadow();
    }

    /**
     * 改变大小时是否重新设置阴影。
     */
    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        this.mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged;
    }

    public void setIsNightMode(boolean isNightMode) {
        // Routed through setBgColor, so switching to a mode whose color is already set does
        // nothing.
        setBgColor(getContext().getColor(isNightMode ? R.color.shadow_bg_night_color : R.color.shadow_bg_color));
    }

    public void setRadiusMode(RadiusMode radiusMode) {
        if (mRadiusMode == radiusMode) {
            return;
        }
        mRadiusMode = radiusMode;
        invalidateShadow();
    }

    public void setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
        resetShadowList();
        invalidateShadow();
    }

    public void setShadowList(List<Shadow> shadowList) {
        // Stores the given list without triggering a redraw; it is used at the next rebuild unless
        // a later resetShadowList replaces it.
        mShadowList = shadowList;
    }

    public void setShadowOffset(float offsetX, float offsetY) {
        // Offsets feed the default shadow, the padding and the bitmap, so the same three steps as
        // setBlurRadius follow.
        mShadowOffsetX = offsetX;
        mShadowOffsetY = offsetY;
        resetShadowList();
        refreshPadding();
        invalidateShadow();
    }

    public void setShadowRadius(float shadowRadius) {
        mShadowRadius = shadowRadius;
        invalidateShadow();
    }
}
