/*
 * Draws a pie or ring from a PieData's single data set inside the view's padding and extra
 * margins, with a vertical legend that either overlays the pie or takes a strip beside it. Setters
 * store style and state, and most of them ask for no redraw; setData and the highlight call
 * invalidate. onDraw lays out the box, walks the entries once to draw each slice and its value
 * text, then paints the hole, the center text and the legend. The ChartAnimator's phase scales
 * every sweep, and each frame it produces triggers a redraw.
 */
package com.android.notes.chart.github.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.android.notes.chart.github.charting.animation.ChartAnimator;
import com.android.notes.chart.github.charting.animation.Easing;
import com.android.notes.chart.github.charting.components.Description;
import com.android.notes.chart.github.charting.components.Legend;
import com.android.notes.chart.github.charting.data.PieData;
import com.android.notes.chart.github.charting.data.PieDataSet;
import com.android.notes.chart.github.charting.data.PieEntry;
import com.android.notes.chart.github.charting.highlight.Highlight;
import com.android.notes.chart.github.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A pie (or, with a hole, a ring) chart: one slice per entry, its angle in proportion to the
 * entry's value, drawn clockwise from the rotation angle; the legend stands beside the pie. An
 * animation along y grows all slices together from nothing.
 */
public class PieChart extends View {
    /**
     * Its y phase, from 0 to 1 while animating, multiplies every slice's sweep in onDraw.
     */
    private final ChartAnimator animator;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint entryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBox = new RectF();
    private final Path path = new Path();

    private PieData data;
    private Highlight[] indicesToHighlight;
    private OnChartValueSelectedListener selectionListener;
    /**
     * Margins in pixels, added to the padding; b sets them from dp values.
     */
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    /**
     * Kept between 0 and 0.999 by its setter.
     */
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    /**
     * Percent of the outer radius; 50 makes the hole half as wide as the pie.
     */
    private float holeRadiusPercent = 50f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    /**
     * Degrees clockwise from the positive x axis, as Canvas arcs count them, so 270 starts the
     * first slice at twelve o'clock.
     */
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private boolean drawEntryLabels = true;
    /**
     * With both flags at their defaults, slices show their raw values rather than percentages.
     */
    private boolean usePercentValues = false;
    private boolean displayPercentage = true;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // postInvalidate rather than invalidate, so a frame update from any thread redraws
                // the view.
                postInvalidate();
            }
        });
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        holePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(dp(13f));
        entryLabelPaint.setTextAlign(Paint.Align.CENTER);
        entryLabelPaint.setColor(Color.WHITE);
        entryLabelPaint.setTextSize(dp(13f));
        legendPaint.setTextSize(dp(10f));
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(dp(12f));
    }

    /**
     * Converts dp to pixels with the display density, e.g. 13 dp is 26 px at density 2.0.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Extra space around the chart, in dp: left, top, right, bottom. */
    public void b(float left, float top, float right, float bottom) {
        extraLeft = dp(left);
        extraTop = dp(top);
        extraRight = dp(right);
        extraBottom = dp(bottom);
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // Values below 0 become 0 and values of 1 or more become 0.999, e.g. 1.5 is stored as
        // 0.999.
        if (coef < 0f) {
            coef = 0f;
        }
        if (coef >= 1f) {
            coef = 0.999f;
        }
        dragDecelerationFrictionCoef = coef;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextPaint.setTypeface(typeface);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holePaint.setColor(color);
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        // Java's % keeps the sign, so 450 becomes 90 while -90 stays -90, which on the canvas
        // points the same way as 270.
        rotationAngle = angle % 360f;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Grows the slices from nothing over the given time, along the easing curve. */
    public void a(int durationMillis, Easing.EasingFunction easing) {
        // Only the y phase is animated; onDraw reads it to scale the sweeps, so all slices grow at
        // once from zero.
        animator.animateY(durationMillis, easing);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelPaint.setColor(color);
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelPaint.setTypeface(typeface);
    }

    /** The text size of the slice labels, in dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelPaint.setTextSize(dp(size));
    }

    /** Whether the values written on the slices are their shares of the total, in percent. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** Whether the values are written on the slices at all. */
    public void setIsDisplayPercentage(boolean display) {
        displayPercentage = display;
    }

    public void setData(PieData data) {
        this.data = data;
        // Old highlight indices refer to the previous entries, so they are dropped along with
        // them.
        indicesToHighlight = null;
        if (data != null) {
            // The value text takes its size (in dp), colour and typeface from the data, replacing
            // the constructor's defaults.
            valuePaint.setTextSize(dp(data.getValueTextSize()));
            valuePaint.setColor(data.getValueTextColor());
            valuePaint.setTypeface(data.getValueTypeface());
        }
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Highlights the given values; null clears the highlight. */
    public void a(Highlight[] highs) {
        indicesToHighlight = highs;
        invalidate();
    }

    private boolean isHighlighted(int index) {
        if (indicesToHighlight == null) {
            return false;
        }
        for (Highlight h : indicesToHighlight) {
            // A highlight matches a slice when its value, cast to int, equals the slice's entry
            // index; null items are skipped.
            if (h != null && (int) h.a() == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = set.getYValueSum();
        // Nothing is drawn without entries or with a total of zero or less, which also keeps the
        // division by sum below away from zero.
        if (entries.isEmpty() || sum <= 0f) {
            return;
        }

        float left = getPaddingLeft() + extraLeft;
        float top = getPaddingTop() + extraTop;
        float right = getWidth() - getPaddingRight() - extraRight;
        float bottom = getHeight() - getPaddingBottom() - extraBottom;
        float legendWidth = legendWidth(entries);
        // A vertical legend drawn outside the pie takes a strip of legendWidth from the side it is
        // aligned to; other alignments and orientations leave the box whole.
        if (!legend.isDrawInsideEnabled()
                && legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                right -= legendWidth;
            } else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                left += legendWidth;
            }
        }
        float shift = dp(set.getSelectionShift());
        // The selection shift is kept free so a highlighted slice, drawn that much larger, still
        // fits, e.g. a 400 by 300 box with a 12 px shift gives a radius of 150 - 12 = 138.
        float radius = Math.min(right - left, bottom - top) / 2f - shift;
        // A box too small for the shift draws nothing.
        if (radius <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        // With the default 50 percent a 138 px pie gets a 69 px hole; without a hole the slices
        // are wedges from the centre.
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float phase = animator.getPhaseY();
        float space = dp(set.getSliceSpace());

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            // Each sweep is the entry's share of 360 degrees scaled by the phase, e.g. values 30
            // and 10 give 270 and 90 at phase 1 but 135 and 45 at phase 0.5, so a half-done
            // animation fills half the circle.
            float sweep = Math.abs(entries.get(i).b()) / sum * 360f * phase;
            if (sweep > 0f) {
                // A highlighted slice is drawn on a circle larger by the shift, so it stands out
                // past its neighbours, while its inner edge stays on the hole.
                float r = isHighlighted(i) ? radius + shift : radius;
                circleBox.set(cx - r, cy - r, cx + r, cy + r);
                // The slice space is an arc length turned into degrees at this radius, e.g. 4 px
                // at radius 138 is about 1.66 degrees; a lone slice gets no gap.
                float gap = entries.size() > 1 ? (float) Math.toDegrees(space / r) : 0f;
                // arcTo draws nothing for a whole turn (its ends meet), so a lone slice stops short of 360.
                float drawSweep = Math.min(Math.max(sweep - gap, 0.1f), 359.99f);
                slicePaint.setColor(set.getColor(i));
                path.reset();
                // A ring slice is the outer arc forward, then the inner arc backward, and close
                // joins the ends, so the path encloses only the band between the two circles.
                if (holeRadius > 0f) {
                    // The slice starts half a gap after its angle and is a whole gap shorter, so
                    // the gap is split evenly between its two neighbours.
                    path.arcTo(circleBox, angle + gap / 2f, drawSweep);
                    RectF inner = new RectF(cx - holeRadius, cy - holeRadius, cx + holeRadius, cy + holeRadius);
                    path.arcTo(inner, angle + gap / 2f + drawSweep, -drawSweep);
                } else {
                    // A plain wedge starts at the centre, so close draws its second straight edge
                    // back to it.
                    path.moveTo(cx, cy);
                    path.arcTo(circleBox, angle + gap / 2f, drawSweep);
                }
                path.close();
                canvas.drawPath(path, slicePaint);
                // The text sits midway between the hole and the outer edge, at the middle of the
                // full sweep rather than the shortened one.
                drawSliceText(canvas, entries.get(i), sum, cx, cy, (radius + holeRadius) / 2f,
                        angle + sweep / 2f);
            }
            // The angle advances by the full sweep even when the slice was too small to draw, so
            // later slices stay in place.
            angle += sweep;
        }
        // The hole is filled after the slices; a fully transparent hole colour skips this and
        // leaves the background showing through the ring.
        if (holeRadius > 0f && Color.alpha(holePaint.getColor()) != 0) {
            canvas.drawCircle(cx, cy, holeRadius, holePaint);
        }
        if (drawHole && drawCenterText && centerText.length() > 0) {
            // Shifting the baseline by minus half of ascent plus descent centres the glyphs
            // vertically on cy.
            canvas.drawText(centerText.toString(), cx, cy - (centerTextPaint.ascent()
                    + centerTextPaint.descent()) / 2f, centerTextPaint);
        }
        // The legend uses the box after any strip was taken from it, so it lands in that strip.
        drawLegend(canvas, set, entries, left, top, right, bottom, legendWidth);
    }

    private void drawSliceText(Canvas canvas, PieEntry entry, float sum, float cx, float cy,
            float distance, float middleAngle) {
        double rad = Math.toRadians(middleAngle);
        // Canvas y grows downward, so positive angles turn clockwise, matching the arcs.
        float x = cx + (float) (distance * Math.cos(rad));
        float y = cy + (float) (distance * Math.sin(rad));
        if (displayPercentage) {
            // In percent mode 10 of a total of 40 becomes 25 and goes through the data's value
            // formatter; otherwise the raw value is written with String.valueOf, e.g. 30.0.
            float value = usePercentValues ? Math.abs(entry.b()) / sum * 100f : entry.b();
            String text = usePercentValues ? data.getValueFormatter().a(value) : String.valueOf(value);
            canvas.drawText(text, x, y, valuePaint);
            // The label goes one text line below the value; with values hidden it takes the
            // value's place.
            y += valuePaint.getTextSize();
        }
        if (drawEntryLabels && entry.getLabel() != null) {
            canvas.drawText(entry.getLabel(), x, y, entryLabelPaint);
        }
    }

    private float legendWidth(List<PieEntry> entries) {
        float formSize = dp(8f);
        float width = 0f;
        for (PieEntry entry : entries) {
            String label = entry.getLabel() == null ? "" : entry.getLabel();
            // Each row is an 8 dp marker, one x entry space and the label; the widest row sets the
            // width, and one more x entry space is added after it.
            width = Math.max(width, formSize + dp(legend.getXEntrySpace()) + legendPaint.measureText(label));
        }
        return width + dp(legend.getXEntrySpace());
    }

    private void drawLegend(Canvas canvas, PieDataSet set, List<PieEntry> entries, float left,
            float top, float right, float bottom, float legendWidth) {
        // Only a vertical legend whose marker form is not NONE is drawn here.
        if (legend.getForm() == Legend.LegendForm.NONE
                || legend.getOrientation() != Legend.LegendOrientation.VERTICAL) {
            return;
        }
        float formSize = dp(8f);
        // Rows are as tall as the larger of marker and text, plus the y entry space.
        float lineHeight = Math.max(formSize, legendPaint.getTextSize()) + dp(legend.getYEntrySpace());
        float height = lineHeight * entries.size();
        float x;
        // RIGHT places the legend just past the shrunk box and LEFT in the strip taken from the
        // left; any other alignment centres it over the box.
        if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = right + dp(legend.getXEntrySpace());
        } else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
            x = left - legendWidth;
        } else {
            x = (left + right - legendWidth) / 2f;
        }
        float y;
        // CENTER centres the whole column vertically; BOTTOM offsets it up from the bottom and any
        // other alignment down from the top, by the legend's y offset.
        if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER) {
            y = (top + bottom - height) / 2f;
        } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            y = bottom - height - dp(legend.getYOffset());
        } else {
            y = top + dp(legend.getYOffset());
        }
        for (int i = 0; i < entries.size(); i++) {
            float centerY = y + lineHeight * i + lineHeight / 2f;
            slicePaint.setColor(set.getColor(i));
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2f, centerY, formSize / 2f, slicePaint);
            } else if (legend.getForm() != Legend.LegendForm.EMPTY) {
                canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, slicePaint);
            }
            String label = entries.get(i).getLabel();
            if (label != null) {
                canvas.drawText(label, x + formSize + dp(legend.getXEntrySpace()),
                        centerY - (legendPaint.ascent() + legendPaint.descent()) / 2f, legendPaint);
            }
        }
    }
}
