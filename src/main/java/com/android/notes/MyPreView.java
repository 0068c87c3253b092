/*
 * A stroke-preview view that draws one fixed zigzag line with a Paint whose width, color, path
 * effect and mask filter are set by callers. The constructor picks the zigzag's points from the
 * display width in pixels: widths 480, 540, 720, 1080 and 1440 have hard-coded points, and any
 * other width leaves the path empty, so nothing is drawn. setStrokeAndType and
 * setMaskFilterAndType both go through setPaintType, which maps a type number to one of the apply
 * methods and then invalidates, so onDraw repaints with the changed paint.
 */
package com.android.notes;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class MyPreView extends View {

    /**
     * Shared by onDraw and every style method; the styles change it in place, so each type change
     * starts from whatever width, color and filter earlier calls left.
     */
    private Paint paint;
    Path path;
    private int screenWidth;

    /**
     * Rebuilt on each applyBlurDashStyle call, because its dot shape depends on the stroke width
     * at that moment.
     */
    private PathEffect dashEffect;
    /**
     * Last filter given to setMaskFilterAndType, or null until then; styles that reapply it clear
     * the paint's mask filter while it is null.
     */
    private MaskFilter maskFilter;

    /**
     * Stamps the ring shape every 15 px along the line, bending each stamp to the curve; it can be
     * built at field setup because buildRingPath is static and ignores the paint.
     */
    private PathEffect ringDashEffect =
            new PathDashPathEffect(buildRingPath(), 15, 0,
                    PathDashPathEffect.Style.MORPH);
    /**
     * Stamps a radius-25 disc every 5 px; with a spacing much smaller than the 50 px diameter, the
     * discs overlap into a thick beaded line.
     */
    private PathEffect dotDashEffect =
            new PathDashPathEffect(buildCirclePath(), 5, 0,
                    PathDashPathEffect.Style.MORPH);
    /**
     * Splits the line into 1 px segments, each pushed off by up to 1 px, which roughens the edge
     * slightly.
     */
    PathEffect discreteEffect =
            new DiscretePathEffect(1, 1);
    /**
     * Radius-300 corner rounding shared by the ring and dot styles; the other styles build their
     * own radius-100 rounding.
     */
    PathEffect cornerEffect =
            new CornerPathEffect(300);

    public MyPreView(Context context) {
        this(context, null);
    }

    public MyPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke style with round joins and caps, so the zigzag's vertices and both ends are
        // rounded.
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        path = new Path();
        // Picks the point set. For example, a 720 px screen starts the line at (200, 84) and a
        // 1080 px screen at (300, 126), about 1.5 times as far.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth == 480) {
            path.moveTo(140, 50);
            path.lineTo(190, 20);
            path.lineTo(240, 50);
            path.lineTo(290, 20);
            path.lineTo(340, 70);
        } else if (screenWidth == 720) {
            path.moveTo(200, 84);
            path.lineTo(277, 29);
            path.lineTo(350, 84);
            path.lineTo(425, 29);
            path.lineTo(525, 94);
        } else if (screenWidth == 1080) {
            path.moveTo(300, 126);
            path.lineTo(415, 44);
            path.lineTo(525, 126);
            path.lineTo(638, 44);
            path.lineTo(788, 141);
        } else if (screenWidth == 1440) {
            path.moveTo(400, 168);
            path.lineTo(550, 59);
            path.lineTo(700, 168);
            path.lineTo(850, 59);
            path.lineTo(1050, 188);
        }
        // This check stands apart from the chain above, but 540 matches none of those widths, so
        // at most one point set is ever added.
        if (getResources().getDisplayMetrics().widthPixels == 540) {
            path.moveTo(140, 60);
            path.lineTo(210, 20);
            path.lineTo(280, 60);
            path.lineTo(350, 20);
            path.lineTo(420, 60);
        }
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /**
     * Sets the width before the type, so type 0 widens the new width and types 2 and unknown size
     * their dots from it. Example: (6, 0) leaves a stroke width of 8.
     */
    public void setStrokeAndType(int number, int type) {
        paint.setStrokeWidth(number);
        setPaintType(type);
        invalidate();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Stores the filter before the type is applied: types 0, 1 and 6 reapply it, types 2, 3 and 5
     * replace it with their own blur, and type 4 keeps the filter just set.
     */
    public void setMaskFilterAndType(int type, MaskFilter filter) {
        paint.setMaskFilter(filter);
        maskFilter = filter;
        setPaintType(type);
        invalidate();
    }

    /**
     * Picks the dot stamp from the stroke width: the index is width/8 on screens 1440 px or wider,
     * and width/2 otherwise. Example: stroke 9 gives index 4 (radius 4 at 7,7) on a 1080 px screen
     * and index 1 (radius 2 at 2,2) on a 1440 px screen; an index of 9 or more falls to the
     * radius-6 default.
     */
    private Path buildDotPath() {
        Path path = new Path();
        int strokeWidth = 0;
        if (paint != null) {
            strokeWidth = (int) paint.getStrokeWidth();
        }
        int index;
        int width = getResources().getDisplayMetrics().widthPixels;
        if (width >= 1440) {
            index = strokeWidth / 8;
        } else {
            index = strokeWidth / 2;
        }
        switch (index) {
            case 0:
                path.addCircle(0.0f, 0.0f, 2, Path.Direction.CW);
                break;
            case 1:
                path.addCircle(2.0f, 2.0f, 2, Path.Direction.CW);
                break;
            case 2:
                path.addCircle(4.0f, 4.0f, 2, Path.Direction.CW);
                break;
            case 3:
                path.addCircle(6.0f, 6.0f, 2, Path.Direction.CW);
                break;
            case 4:
                path.addCircle(7.0f, 7.0f, 4, Path.Direction.CW);
                break;
            case 5:
                path.addCircle(8.0f, 8.0f, 4, Path.Direction.CW);
                break;
            case 6:
                path.addCircle(9.0f, 9.0f, 4, Path.Direction.CW);
                break;
            case 7:
                path.addCircle(10.0f, 10.0f, 6, Path.Direction.CW);
                break;
            case 8:
                path.addCircle(11.0f, 11.0f, 6, Path.Direction.CW);
                break;
            default:
                path.addCircle(12.0f, 12.0f, 6, Path.Direction.CW);
        }

        // Every stamp also gets an oval bounded by x ±2 and y ±4 at the origin.
        RectF rectf = new RectF(-2, 4, 2, -4);
        path.addOval(rectf, Path.Direction.CW);
        return path;
    }
    private static Path buildRingPath() {
        Path path = new Path();
        path.addCircle(0, 0, 30, Path.Direction.CW);
        RectF rectf = new RectF(-10, 30, 10, -30);
        path.addOval(rectf, Path.Direction.CW);
        return path;
    }
    private static Path buildCirclePath() {
        Path path = new Path();
        path.addCircle(0, 0, 25, Path.Direction.CW);
        return path;
    }

    private void setPaintType(int type) {
        // Types 1, 2, 3, 5, 6 and unknown values switch to a software layer, which mask filters need
        // on hardware-accelerated canvases before API 28. Nothing here switches back to hardware.
        switch (type) {
            case 0:
                applyWidenStyle();
                break;
            case 1:
                applyCornerMaskStyle();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                break;
            case 2:
                applyBlurDashStyle();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                break;
            case 3:
                applyBlurStyle();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                break;
            case 4:
                applyRingComposeStyle();
                break;
            case 5:
                applyDotBlurStyle();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                break;
            case 6:
                applyCornerStyle();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                break;
            // Unknown type values get the same paint as type 2.
            default:
                applyBlurDashStyle();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                break;
        }
    }

    /**
     * Radius-100 corners with the stored mask filter, the same paint settings as type 1.
     */
    private void applyCornerStyle() {

        PathEffect cornerEffect =
                new CornerPathEffect(100);
        paint.setPathEffect(cornerEffect);
        paint.setMaskFilter(maskFilter);
    }

    private void applyBlurDashStyle() {
        // ROTATE turns each dot to the line's direction on API 23 and later; older versions use
        // MORPH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dashEffect =
                    new PathDashPathEffect(buildDotPath(), 5, 0,
                            PathDashPathEffect.Style.ROTATE);
        } else {
            dashEffect =
                    new PathDashPathEffect(buildDotPath(), 5, 0,
                            PathDashPathEffect.Style.MORPH);
        }

        // A ComposePathEffect applies its inner effect first, so the line is roughened before the
        // dots are stamped along it.
        PathEffect e = new ComposePathEffect(dashEffect, discreteEffect);  //虚线效果和离散效果
        paint.setPathEffect(e);
        //模糊效果
        BlurMaskFilter filter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);

        paint.setMaskFilter(filter);
    }

    /**
     * Anti-aliasing is turned off, and a radius-10 blur gives a soft, marker-like stroke.
     */
    private void applyBlurStyle() {
        paint.setAntiAlias(false);
        PathEffect cornerEffect =
                new CornerPathEffect(100);
        paint.setPathEffect(cornerEffect);
        BlurMaskFilter filter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(filter);
    }


    /**
     * The compose order roughens first, then rounds the corners, then stamps rings along the
     * result.
     */
    private void applyRingComposeStyle() {
        PathEffect multi =
                new ComposePathEffect(ringDashEffect, cornerEffect);
        PathEffect effect = new ComposePathEffect(multi, discreteEffect);
        paint.setPathEffect(effect);
    }

    /**
     * Adds 2 to whatever width is current. setStrokeAndType resets the width first, but
     * setMaskFilterAndType with type 0 widens again: 8 becomes 10.
     */
    private void applyWidenStyle() {
        float width = paint.getStrokeWidth();
        width += 2;
        paint.setStrokeWidth(width);
        PathEffect cornerEffect =
                new CornerPathEffect(100);
        paint.setPathEffect(cornerEffect);
        paint.setMaskFilter(maskFilter);
    }

    private void applyCornerMaskStyle() {
        PathEffect cornerEffect =
                new CornerPathEffect(100);
        paint.setPathEffect(cornerEffect);
        paint.setMaskFilter(maskFilter);
    }

    /**
     * The same chain as the ring style, but with the 5 px disc stamp and a radius-5 blur on top.
     */
    private void applyDotBlurStyle() {
        PathEffect multi =
                new ComposePathEffect(dotDashEffect, cornerEffect);
        PathEffect effect =
                new ComposePathEffect(multi, discreteEffect);
        paint.setPathEffect(effect);
        //模糊效果
        BlurMaskFilter filter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(filter);
    }
}
