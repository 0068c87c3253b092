package com.android.notes.span.adjust;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.android.notes.span.base.BaseReplacementSpan;
import com.android.notes.span.base.SpanDataProvider;

import java.util.Objects;

import org.apache.commons.lang3.tuple.Triple;

import spanapi.DividerStyleable;
import spanapi.ShaderAware;

/**
 * 可调整样式的 base Span
 */
public abstract class AdjustableSpan<T extends AdjustableSpan, B extends AdjustableSpanModel>
        extends BaseReplacementSpan implements SpanDataProvider, LineFeedAware, DividerStyleable, ShaderAware {

    private static final String TAG = "AdjustableSpan";

    /**
     * tag type
     */
    public static final String KEY_TYPE = "t";

    /**
     * tag color
     */
    public static final String KEY_COLOR = "c";

    /**
     * tag size
     */
    public static final String KEY_LEVEL = "l";

    /**
     * tag text
     */
    public static final String KEY_TEXT = "x";

    protected int mType;

    protected int mColor;

    /**
     * Level starts at 1; getLevel and setLevel read and write this field.
     */
    protected int mSize = 1;

    protected String mText;

    protected boolean mActivated = false;

    protected int mIndex = 0;

    private SpanAttribute originAttribute;

    private boolean mInsertedLineFeedAtStart, mInsertedLineFeedAtEnd;

    Point mDragPoint;

    /**
     * 获取当前span的占位内容
     *
     * @return 起始标签 + span json + 结束标签
     **/
    @Override
    public String getHolder() {
        // The placeholder is the manager's start tag, then this span's JSON, then the manager's
        // end tag, in that order.
        return new StringBuilder().append(getManager().getStartTag()).append(getSpanJsonString())
                .append(getManager().getEndTag()).toString();
    }

    /**
     * 获取该span对应的管理器
     */
    protected abstract AdjustableSpanManager getManager();

    /**
     * The span's data as JSON (type t, color c, level l, text x), written between the manager's
     * tags.
     */
    public abstract String getSpanJsonString();

    /**
     * Invoked when the level changes.
     */
    protected void relayout() {
    }

    /**
     * Determine if there is linefeed at the start of spans.
     *
     * @return true : have ,false : no
     */
    public boolean hasInsertedLineFeedAtStart() {
        return mInsertedLineFeedAtStart;
    }

    /**
     * Get the effective area of the shader ( excluding spanning)
     *
     * @return effective RIGHT value based on a left value of 0
     */
    @Override
    public int shaderWidth() {
        // Zero by default; overriding spans report the right edge measured from a left of 0.
        return 0;
    }

    /**
     * Save measurement information of dynamic text change span before span deleted.
     *
     * @return Text change span measurement information recorder object
     */
    protected MetricsSnapshot saveMetrics() {
        // The base class saves nothing and returns null; spans that change size override this
        // together with restoreMetrics.
        return null;
    }

    /**
     * Restore measurement information of dynamic text change span.
     */
    protected void restoreMetrics(MetricsSnapshot metrics) {
        // base class noop
    }

    /**
     * Draw horizontal and vertical arrows around the view.
     *
     * @param canvas the canvas
     * @param paint  the paint
     * @param bounds the bounds of all the shapes and arrow size
     */
    protected void drawArrows(Canvas canvas, Paint paint, final Rect bounds, int arrowSize, int arrowGap) {
        // Each arrow is a triangle with its base on a bounds edge, arrowSize wide and centered,
        // and its tip arrowGap outside that edge. For bounds (100,50)-(300,150), size 20 and gap
        // 12, the left arrow tips at (88,100) with its base from (100,90) to (100,110).
        float centerX = (bounds.left + bounds.right) * 1f / 2;
        float centerY = (bounds.top + bounds.bottom) * 1f / 2;

        final PointF leftPoint1 = new PointF(bounds.left - arrowGap, centerY);
        final PointF leftPoint2 = new PointF(bounds.left, centerY - arrowSize * 1f / 2);
        final PointF leftPoint3 = new PointF(bounds.left, centerY + arrowSize * 1f / 2);
        drawTriangle(canvas, paint, leftPoint1, leftPoint2, leftPoint3);

        final PointF rightPoint1 = new PointF(bounds.right + arrowGap, centerY);
        final PointF rightPoint2 = new PointF(bounds.right, centerY - arrowSize * 1f / 2);
        final PointF rightPoint3 = new PointF(bounds.right, centerY + arrowSize * 1f / 2);
        drawTriangle(canvas, paint, rightPoint1, rightPoint2, rightPoint3);

        final PointF upPoint1 = new PointF(centerX - arrowSize * 1f / 2, bounds.top);
        final PointF upPoint2 = new PointF(centerX + arrowSize * 1f / 2, bounds.top);
        final PointF upPoint3 = new PointF(centerX, bounds.top - arrowGap);
        drawTriangle(canvas, paint, upPoint1, upPoint2, upPoint3);

        final PointF downPoint1 = new PointF(centerX - arrowSize * 1f / 2, bounds.bottom);
        final PointF downPoint2 = new PointF(centerX + arrowSize * 1f / 2, bounds.bottom);
        final PointF downPoint3 = new PointF(centerX, bounds.bottom + arrowGap);
        drawTriangle(canvas, paint, downPoint1, downPoint2, downPoint3);
    }

    private void drawTriangle(Canvas canvas, Paint paint, PointF p1, PointF p2, PointF p3) {
        // The triangle is drawn by clipping to it and filling the clip with the paint's color, so
        // only that color matters. save/restore keeps the clip from affecting later drawing.
        canvas.save();
        final Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        canvas.clipPath(path);
        canvas.drawColor(paint.getColor());
        canvas.restore();
    }

    /**
     * Gets the attributes of the original span.
     *
     * @return the original span attributes
     */
    public SpanAttribute getOriginAttribute() {
        return originAttribute;
    }

    /**
     * Set the attributes of the original span.
     *
     * @param originAttribute the original span attributes
     */
    public void setOriginAttribute(SpanAttribute originAttribute) {
        this.originAttribute = originAttribute;
    }

    /**
     * 判断span是否相同 (基于 类,类型,层级,以及颜色)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdjustableSpan<?, ?> that = (AdjustableSpan<?, ?>) o;
        // Equality uses only class, type, level and color. Text, index, activation and line-feed
        // flags are ignored, and hashCode hashes the same fields so equal spans hash alike.
        return mType == that.mType && mSize == that.mSize && mColor == that.mColor;
    }

    public int getColor() {
        return mColor;
    }

    public int getIndex() {
        return mIndex;
    }

    public Integer getLevel() {
        return mSize;
    }

    public String getText() {
        return mText;
    }

    public int getType() {
        return mType;
    }

    public boolean hasInsertedLineFeedAtEnd() {
        return mInsertedLineFeedAtEnd;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), mType, mSize, mColor);
    }

    public boolean isActivited() {
        return mActivated;
    }

    /**
     * 判断当前span是否包含指定样式
     *
     * @param format span样式
     * @return true 表示匹配
     */
    protected boolean isEqual(Triple<Integer, Integer, Integer> format) {
        // A null format matches every span. In each position, -1 is a wildcard; any other value
        // must equal the type, level or color respectively.
        if (format == null) {
            return true;
        }
        if (format.getLeft() != -1 && format.getLeft() != getType()) {
            return false;
        }
        if (format.getMiddle() != -1 && format.getMiddle() != getLevel()) {
            return false;
        }
        if (format.getRight() != -1 && format.getRight() != getColor()) {
            return false;
        }
        return true;
    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        mColor = color;
    }

    public void setInsertedLineFeedAtEnd(boolean isInsertedLineFeedAtEnd) {
        mInsertedLineFeedAtEnd = isInsertedLineFeedAtEnd;
    }

    public void setInsertedLineFeedAtStart(boolean isInsertedLineFeedAtStart) {
        mInsertedLineFeedAtStart = isInsertedLineFeedAtStart;
    }

    /**
     * 设置层级
     */
    public void setLevel(int level) {
        // Setting the same level again returns early without calling relayout().
        if (mSize == level) {
            return;
        }
        mSize = level;
        relayout();
    }

    public static class SpanAttribute {
        private int type;
        private String startTag;
        private String endTag;

        /**
         * The argument order is start tag, type, end tag.
         */
        public SpanAttribute(String startTag, int type, String endTag) {
            this.startTag = startTag;
            this.type = type;
            this.endTag = endTag;
        }

        public String getEndTag2() {
            return endTag;
        }

        public int getType2() {
            return type;
        }

        public String getStartTag2() {
            return startTag;
        }
    }

    public abstract class MetricsSnapshot {
    }

}
