/*
 * Draws a circular magnifier over a captured screenshot. It copies a 47-pixel square around the
 * touch point and scales it up to fill the view. Around it, it draws a ring in the colour of the
 * pixel under the touch point, plus a crosshair. Callers hand over the bitmap with setScreenshot,
 * then move the point with setTouchPoint, which recomputes the source and destination rectangles
 * that onDraw reads. getCentralColor samples that same point, and releaseScreenshot recycles the
 * bitmap and drops the reference.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;

import com.android.notes.paintingkit.R;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.ViewUtils2;

public class ColorPickerView extends View {
    
    private Paint borderPaint;
    private Paint ringPaint;
    private Paint innerRingPaint;
    private Paint crossPaint;
    private Path borderPath;
    private Path circlePath;
    private Bitmap screenshot;
    private Rect srcRect;
    private Rect dstRect;

    private int curWidth;
    private int curHeight;
    private float circleR;
    private int innerRadius;
    private int borderWidth;
    private int ringWidth;
    private int innerRingWidth;
    private int crossWidth;
    private int crossLength;
    private float centerX;
    private float centerY;
    private float scale;
    
    private int screenshotWidth;
    private int screenshotHeight;
    
    private float touchX;
    private float touchY;

    private static final int HIGHLIGHT_COLOR = Color.valueOf(1, 1, 1, 0.2f).toArgb();
    private static final int BORDER_COLOR = Color.valueOf(0, 0, 0, 0.1f).toArgb();


    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds srcRect (screenshot pixels) and dstRect (view pixels) from the touch point. Where the
     * 47-pixel window runs past the screenshot's top or left edge, only the part inside the image
     * is copied, and it is shifted in the view by the clipped amount. The touch point therefore
     * keeps the same magnified position instead of the picture sliding.
     */
    private void updateDrawRects() {
        int left = (int) touchX;
        int top = (int) touchY;
        final int maxSrcLen = 47;
        // 别从中心点往外变采集,按左上角的方式采集
        int baseLeft = left - (maxSrcLen / 2);
        int baseTop = top - (maxSrcLen / 2);
        // 采集区域,能在可用范围内,就是指定区域,如果是在边缘的就是可用范围
        left = Math.max(baseLeft, 0); // 不能小于原图中的左上角
        top = Math.max(baseTop, 0); // 不能小于原图中的左上角
        // Width is bounded by both the image's right edge and what is left of the 47-pixel window.
        // For touchX 10 and a 1000-pixel-wide image, baseLeft is -13 and left is 0, so width =
        // min(1000, 47 - 13) = 34. For touchX 995, baseLeft is 972 and width = min(28, 47) = 28.
        int width = Math.min(screenshotWidth - left, maxSrcLen - (left - baseLeft));
        int height = Math.min(screenshotHeight - top, maxSrcLen - (top - baseTop));
        // The clipped amount is scaled into view space. In the touchX 10 case, dstLeft is 13 *
        // scale, so the 34 copied columns fill the right part of the circle and the empty strip
        // sits on the left.
        int dstLeft = (int) ((left - baseLeft) * scale);
        int dstTop = (int) ((top - baseTop) * scale);
        int dstRight = (int) (dstLeft + width * scale);
        int dstBottom = (int) (dstTop + height * scale);
        dstRect.set(dstLeft, dstTop, dstRight, dstBottom);
        srcRect.set(left, top, left + width, top + height);
    }

    private void initView() {
        ViewUtils2.setViewMode(this, 0);
        // The view is a fixed 152dp square holding a circle of radius 76dp centred in it. The
        // magnified image is clipped at innerRadius + borderWidth (64dp), and the coloured ring
        // sits between that and the outer edge.
        this.curWidth = DensityUtils2.dpToPx(152);
        this.curHeight = DensityUtils2.dpToPx(152);
        this.circleR = DensityUtils2.dpToPx(76);
        this.innerRadius = DensityUtils2.dpToPx(60);
        this.borderWidth = DensityUtils2.dpToPx(4);
        this.ringWidth = DensityUtils2.dpToPx(10);
        this.innerRingWidth = DensityUtils2.dpToPx(2);
        this.crossWidth = DensityUtils2.dpToPx(1);
        this.crossLength = DensityUtils2.dpToPx(20);
        this.centerX = this.centerY = this.circleR;
        // Maps the 47-pixel source window onto the full view width, so the window's middle (23.5
        // pixels in) lands on the view centre. At a density of 3, 152dp is 456px and scale is
        // about 9.7.
        this.scale = this.curWidth * 1.0f / 47;
        // 图片截取
        srcRect = new Rect();
        dstRect = new Rect();
        // 外环
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
        borderPaint.setColor(BORDER_COLOR);
        // 内环
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(this.ringWidth + 0.5f);
        // 内环中白色边界环
        innerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setStrokeWidth(this.innerRingWidth);
        innerRingPaint.setColor(Color.WHITE);
        // 十字
        crossPaint = new Paint();
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(this.crossWidth);
        crossPaint.setColor(0xFF999999);
        circlePath = new Path();
        // Outer clip used for the ring and crosshair; its radius equals half the view width.
        circlePath.addCircle(this.centerX, this.centerY, this.circleR, Path.Direction.CW);
        borderPath = new Path();
        // Clip for the magnified image; the semi-transparent border is drawn on this circle's
        // inner band.
        borderPath.addCircle(this.centerX, this.centerY, this.innerRadius + this.borderWidth, Path.Direction.CW);
        setBackgroundResource(R.drawable.paintingkit_bg_color_picker);
    }

    public boolean hasScreenshot() {
        return screenshot != null && !screenshot.isRecycled();
    }
    
    public void releaseScreenshot() {
        if (hasScreenshot()) {
            screenshot.recycle();
        }
        screenshot = null;
    }

    /**
     * The bitmap must be non-null, because its size is read at once. The recorded size bounds the
     * clamp in updateDrawRects, so set the screenshot before calling setTouchPoint.
     */
    public void setScreenshot(Bitmap bitmap) {
        this.screenshot = bitmap;
        screenshotWidth = screenshot.getWidth();
        screenshotHeight = screenshot.getHeight();
    }
    
    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
        updateDrawRects();
        invalidate();
    }
    
    /**
     * With no live bitmap, white is returned, and onDraw then paints the ring white.
     */
    public int getCentralColor() {
        if (!hasScreenshot()) {
            return Color.WHITE;
        }
        // The touch point must lie inside the screenshot, because Bitmap.getPixel rejects
        // coordinates outside the bitmap. The float coordinates are truncated the same way as in
        // updateDrawRects, so the sampled pixel is the one under the crosshair.
        return screenshot.getPixel((int)touchX, (int)touchY);
    }

    public float getCircleR() {
        return circleR;
    }

    public int getCurHeight() {
        return curHeight;
    }

    public int getCurWidth() {
        return curWidth;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return super.onDragEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 先画放大的截图
        canvas.save();
        canvas.clipPath(borderPath);
        if (hasScreenshot()) {
            canvas.drawBitmap(screenshot, srcRect, dstRect, null);
        }
        // Restoring drops the smaller image clip, so the ring and crosshair that follow can reach
        // out to circleR.
        canvas.restore();
        // 再画装饰，不然放大图会挡住
        canvas.clipPath(circlePath);
        // 挑色的圈按挑选的颜色显示
        ringPaint.setColor(getCentralColor());
        // Resets the stroke on every draw to one pixel wider than the ring, replacing the width
        // set in initView.
        ringPaint.setStrokeWidth(this.ringWidth + 1.0f);
        // The stroke is centred on this radius and is ringWidth + 1 wide. It therefore runs from
        // about 0.75px inside the border circle's outer edge to just under innerRadius +
        // borderWidth + ringWidth (74dp), so no gap shows between border and ring.
        canvas.drawCircle(centerX, centerY, innerRadius + borderWidth + (ringWidth - 0.5f) / 2, ringPaint);
        // 内环半透明黑色边框
        canvas.drawCircle(centerX, centerY, innerRadius + borderWidth / 2.0f, borderPaint);
        // 十字横线
        canvas.drawLine(centerX - crossLength / 2.0f, centerY, centerX + crossLength / 2.0f, centerY, crossPaint);
        // 十字竖线
        canvas.drawLine(centerX, centerY - crossLength / 2.0f, centerX, centerY + crossLength / 2.0f, crossPaint);
    }

    public void setIsNightMode(boolean isNightMode) {
    }
}
