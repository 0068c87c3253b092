/*
 * Holds the shape, color and animation settings of a tool popup and turns them into a background
 * drawable and animations. BbkToolPopupWindow builds one with the no-argument constructor and
 * writes its package-private fields directly; the attribute constructors fill the same fields from
 * the same styleable. getBackgroundDrawable builds a rounded Material shape with an arrow on the
 * edge chosen by orientation, at position along that edge. createAnimation returns a
 * shrink-and-fade set pivoting near the arrow, and startSpringAnimations builds and starts scale
 * springs on a view.
 */
package com.vivo.widget.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapePath;

import anim.SpringAnimator;
import anim.ViewAnimProperty;

import physics.SpringForce;

public class ToolPopupUtil {
    /** The edge where the arrow should be displayed. */
    public enum Orientation {
        /**
         * The numbers match the integers the constructors map from the orientation attribute.
         */
        ORIENTATION_NONE(0),
        ORIENTATION_LEFT(1),
        ORIENTATION_TOP(2),
        ORIENTATION_RIGHT(3),
        ORIENTATION_BOTTOM(4);

        private int orientation;

        Orientation(int value) {
            orientation = value;
        }

        public int getOrientation() {
            return orientation;
        }
    }

    /** Defines the position of the arrow on an edge, relative to the length of that edge. */
    public enum Position {
        /**
         * Each value is a fraction of the edge's length, from 0 at its start to 1 at its end.
         */
        POSITION_ONE_EIGHTH(0.125f),
        POSITION_TWO_EIGHTH(0.25f),
        POSITION_FOUR_EIGHTH(0.5f),
        POSITION_SIX_EIGHTH(0.75f),
        POSITION_SEVEN_EIGHTH(0.875f);
        private float mPosition;

        Position(float position) {
            mPosition = position;
        }

        public float getPosition() {
            return mPosition;
        }
    }

    /**
     * An inner class, so it reads the enclosing instance's offset field.
     */
    public class ArrowEdgeTreatment extends EdgeTreatment {
        private final float arrowSize;
        /** The parallel position of the arrow's center, relative to the length of the edge. */
        private final float position;

        public ArrowEdgeTreatment(float arrowSize, float position) {
            this.arrowSize = arrowSize;
            this.position = position;
        }

        @Override
        public void getEdgePath(float length, float center, float interpolation, ShapePath shapePath) {
            // For example, with length 200, position 0.5 and offset 0 the arrow centers at 100;
            // with arrowSize 20 and interpolation 1 the path runs to 80, up to 100 at -20, back to
            // 120 and on to 200.
            float centerX = length * position + offset;

            // interpolation scales both the arrow's half-width and its height; at 0 all three
            // points lie on the edge, leaving it straight.
            shapePath.lineTo(centerX - arrowSize * interpolation, 0);
            shapePath.lineTo(centerX, -arrowSize * interpolation);
            shapePath.lineTo(centerX + arrowSize * interpolation, 0);
            shapePath.lineTo(length, 0);
        }
    }

    /**
     * Replaced on every getBackgroundDrawable call.
     */
    private MaterialShapeDrawable shapeDrawable;
    int backgroundColor;
    SpringAnimator scaleXSpring;
    SpringAnimator scaleYSpring;
    boolean elevationEnabled;
    float elevation;
    float maxWidth;
    float maxHeight;
    /**
     * Added to the arrow center; no shown code sets it to anything but 0.
     */
    private int offset;
    Orientation orientation;
    float position;
    float strokeWidth;
    int strokeColor;
    float cornerSize;
    float arrowSize;

    public ToolPopupUtil() {
        position = Position.POSITION_FOUR_EIGHTH.getPosition();
        this.offset = 0;
        orientation = ToolPopupUtil.Orientation.ORIENTATION_NONE;
        strokeWidth = 0.0f;
        strokeColor = 0;
        cornerSize = 15;
        arrowSize = 20;
        // true here, but the window constructor and the attribute constructors set it to false
        // when the attribute is absent.
        elevationEnabled = true;
        elevation = 0;
        maxWidth = Float.MAX_VALUE;
        maxHeight = Float.MAX_VALUE;
        scaleXSpring = null;
        scaleYSpring = null;
        backgroundColor  = Color.parseColor("#ffffff");
    }

    public ToolPopupUtil(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.BbkToolPopupWindowStyle);
    }

    public ToolPopupUtil(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        this(context, attrs, defStyleAttr,
                R.style.BbkToolPopupWindow_Vigour);
    }

    public ToolPopupUtil(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        // Repeats the no-argument defaults so each attribute read below has a fallback.
        position = Position.POSITION_FOUR_EIGHTH.getPosition();
        this.offset = 0;
        orientation = Orientation.ORIENTATION_NONE;
        strokeWidth = 0.0f;
        strokeColor = 0;
        cornerSize = 15;
        arrowSize = 20;
        elevationEnabled = true;
        elevation = 0;
        maxWidth = Float.MAX_VALUE;
        maxHeight = Float.MAX_VALUE;
        scaleXSpring = null;
        scaleYSpring = null;
        backgroundColor  = Color.parseColor("#ffffff");

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BbkToolPopupWindow, defStyleAttr, defStyleRes);
        cornerSize = a.getDimension(R.styleable.BbkToolPopupWindow_toolCornerSize, cornerSize);
        arrowSize = a.getDimension(R.styleable.BbkToolPopupWindow_toolArrowSize, arrowSize);
        strokeWidth = a.getDimension(R.styleable.BbkToolPopupWindow_toolStrokeWidth, strokeWidth);
        strokeColor = a.getColor(R.styleable.BbkToolPopupWindow_toolStrokeColor, strokeColor);
        backgroundColor = a.getColor(R.styleable.BbkToolPopupWindow_toolBackgroundColor, backgroundColor);
        elevation = a.getDimension(R.styleable.BbkToolPopupWindow_toolElevation, elevation);
        // Defaults to false when the attribute is missing, not to the true set above.
        elevationEnabled = a.getBoolean(R.styleable.BbkToolPopupWindow_toolElevationEnable, false);

        // Same mapping as the window constructor: 1 to 4 pick an edge, and anything else gives
        // ORIENTATION_NONE.
        switch (a.getInt(R.styleable.BbkToolPopupWindow_toolOrientation, Orientation.ORIENTATION_NONE.getOrientation())) {
            case 1:
                orientation = Orientation.ORIENTATION_LEFT;
                break;
            case 2:
                orientation = Orientation.ORIENTATION_TOP;
                break;
            case 3:
                orientation = Orientation.ORIENTATION_RIGHT;
                break;
            case 4:
                orientation = Orientation.ORIENTATION_BOTTOM;
                break;
            case 0:
            default:
                orientation = Orientation.ORIENTATION_NONE;
                break;
        }
        position = a.getFloat(R.styleable.BbkToolPopupWindow_toolPosition, Position.POSITION_FOUR_EIGHTH.getPosition());
        a.recycle();
    }

    private AnimationSet createShowAnimation(ToolPopupUtil.Orientation orientation, float position) {
        Animation scaleAnim = null;
        // Pivots are fractions of the parent's size placed at the arrow's edge; with position
        // 0.25, TOP pivots at (0.25, 0), LEFT at (0, 0.75), RIGHT at (1, 0.25) and BOTTOM at
        // (0.75, 1).
        switch (orientation) {
            case ORIENTATION_TOP:
                // Every case scales from full size to 0.8; only the pivot differs.
                scaleAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                        Animation.RELATIVE_TO_PARENT, position, Animation.RELATIVE_TO_PARENT, 0);
                break;
            case ORIENTATION_LEFT:
                scaleAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f - position);
                break;
            case ORIENTATION_RIGHT:
                scaleAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                        Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, position);
                break;
            case ORIENTATION_BOTTOM:
                scaleAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                        Animation.RELATIVE_TO_PARENT, 1.0f - position, Animation.RELATIVE_TO_PARENT, 1);
                break;
            default:
                scaleAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                        Animation.RELATIVE_TO_PARENT, position, Animation.RELATIVE_TO_PARENT, position);
                break;
        }
        // The fade lasts 350 ms, so the whole set ends 50 ms after the scale.
        scaleAnim.setDuration(300L);
        // cubic-bezier(0.25,0.1,0.25,1)
        scaleAnim.setInterpolator(new PathInterpolator(0.25f, 0.10f, 0.25f, 1.00F));

        Animation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(350L);
        // cubic-bezier(0.36,0.30,0.10,1)
        alphaAnim.setInterpolator(new PathInterpolator(0.36f, 0.30f, 0.10f, 1f));

        // false keeps each child's own interpolator instead of sharing the set's.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);
        return animSet;
    }

    private void initSpringAnimations(View view) {
        final float scaleFactor = 0.8f;
        // Both axes get the same 0.8 and 1.0 scale values and an identical spring force.
        scaleXSpring = new SpringAnimator(view, ViewAnimProperty.SCALE_X, scaleFactor, 1.0f, 0.0f,
                new SpringForce(50.0, 6.0));
        scaleYSpring = new SpringAnimator(view, ViewAnimProperty.SCALE_Y, scaleFactor, 1.0f, 0.0f,
                new SpringForce(50.0, 6.0));
    }

    public AnimationSet createAnimation() {
        return createShowAnimation(orientation, position);
    }

    public float getArrowSize() {
        return arrowSize;
    }

    public Drawable getBackgroundDrawable() {
        ShapeAppearanceModel.Builder builder = ShapeAppearanceModel.builder();
        // All four corners get the same rounding.
        builder.setAllCornerSizes(cornerSize);
        ToolPopupUtil.ArrowEdgeTreatment arrow = new ToolPopupUtil.ArrowEdgeTreatment(arrowSize, position);
        // ORIENTATION_NONE leaves every edge straight, giving a plain rounded rectangle.
        switch (this.orientation) {
            case ORIENTATION_LEFT:
                builder.setLeftEdge(arrow);
                break;
            case ORIENTATION_RIGHT:
                builder.setRightEdge(arrow);
                break;
            case ORIENTATION_BOTTOM:
                builder.setBottomEdge(arrow);
                break;
            case ORIENTATION_TOP:
                builder.setTopEdge(arrow);
                break;
            default:
                // Do nothing
                break;
        }
        ShapeAppearanceModel shapeAppearanceModel = builder.build();
        shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        // The fill takes the background tint and the outline takes the stroke width and color.
        shapeDrawable.setPaintStyle(Paint.Style.FILL_AND_STROKE);
        shapeDrawable.setTint(backgroundColor);
        shapeDrawable.setStroke(strokeWidth, strokeColor);
        // The drawable draws its own shadow rather than relying on the platform's.
        shapeDrawable.setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS);
        // Elevation, and so the shadow, is applied only when enabled.
        if (elevationEnabled) {
            shapeDrawable.setElevation(elevation);
        }
        return shapeDrawable;
    }

    public void startSpringAnimations(View view) {
        // Springs are rebuilt on every call, so they always target the view passed in.
        initSpringAnimations(view);
        scaleXSpring.start();
        scaleYSpring.start();
    }
}
