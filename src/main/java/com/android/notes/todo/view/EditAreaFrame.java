/*
 * A text view that draws a rectangular frame around its own bounds, with a gap cut into the top
 * edge. The gap sits segmentLength in from the leading side: from the left in left-to-right
 * layouts and from the right in RTL. gapWidth starts at 0, which draws an unbroken top edge until
 * setGapWidth is called. Stroke width and segment length come from dimension resources when the
 * view is constructed.
 */
package com.android.notes.todo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;

public class EditAreaFrame extends AppCompatTextView {
    private Paint paint;

    /**
     * 线段长度
     */
    private float segmentLength = 10;

    /**
     * 线段之间的空隙
     */
    private float gapWidth;

    /**
     * 线宽
     */
    private float strokeWidth;

    /**
     * Kept so initPaint can resolve the stroke and segment dimensions.
     */
    private Context context;

    public EditAreaFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditAreaFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        // Replaces the field default of 10 for segmentLength with the resource value.
        strokeWidth = context.getResources().getDimension(R.dimen.item_title_frame_stroke);
        segmentLength = context.getResources().getDimension(R.dimen.item_title_frame_segment);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The frame is drawn after the text, so it lies on top of it.
        super.onDraw(canvas);
        // getWidth() is the view's own width, independent of its position in the parent.
        int width = getWidth();
        int height = getHeight();

        //绘制顶部线框
        if (!DisplayUtils.isRtl()) {
            // Left-to-right: a short segment from 0 to segmentLength, then a gap, then the rest.
            // For example, width 300, segment 10 and gap 50 draw 0–10 and 60–300.
            canvas.translate(0, strokeWidth / 2);
            // 顶部左侧线段
            canvas.drawLine(0, 0, segmentLength, 0, paint);
            // 顶部右侧线段
            canvas.drawLine(segmentLength + gapWidth, 0, width, 0, paint);
        } else {
            // RTL mirror of the same edge: with width 300, segment 10 and gap 50 it draws 0–240
            // and 290–300, so the gap sits 10 px in from the right.
            canvas.translate(0, strokeWidth / 2);
            // 顶部左侧线段
            canvas.drawLine(0, 0, width - segmentLength - gapWidth, 0, paint);
            // 顶部右侧线段
            canvas.drawLine(width - segmentLength, 0, width, 0, paint);
        }

        // 右侧线段
        canvas.translate(-strokeWidth / 2, -strokeWidth / 2);
        // The translations add up, so the net offset is (-stroke/2, 0) here, then (0, -stroke/2)
        // for the bottom edge and (stroke/2, 0) for the left edge. Each edge is pulled inward by
        // half a stroke so the whole line stays inside the view and is not clipped.
        canvas.drawLine(width, 0, width, height, paint);

        //绘制底部线框
        canvas.translate(strokeWidth / 2, -strokeWidth / 2);

        // 底部线段
        canvas.drawLine(width, height, 0, height, paint);

        // 左侧线段
        canvas.translate(strokeWidth / 2, strokeWidth / 2);
        canvas.drawLine(0, height, 0, 0, paint);
    }

    /**
     * 设置顶部线框的空隙宽度.
     *
     * @param gapWidth 空隙宽度
     */
    public void setGapWidth(float gapWidth) {
        // Request a redraw so the new gap is shown.
        this.gapWidth = gapWidth;
        // Requests a redraw so the new gap is shown.
        invalidate();
    }
}
