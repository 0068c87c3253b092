package com.android.notes.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewConfiguration;

import cb.AttachmentSpan;
import cb.BlockSpan;
import cb.PlaceholderSpan;
import marker.SpanMarker;

import com.android.notes.NotesBaseApplication;
import com.android.notes.span.base.BaseImageSpan;
import com.android.notes.span.base.SpanDataProvider;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResourceUtils;

import spanbase.ExportableSpan;
import zc.RealBoundsProvider;

public class NotesErrorImageSpan extends BaseImageSpan implements ExportableSpan, RealBoundsProvider, SpanDataProvider, PlaceholderSpan, AttachmentSpan, BlockSpan, SpanMarker {
    /**
     * Square edge length for enlarged images outside synergy mode, 115dp converted to pixels once
     * at class load.
     */
    private static int defaultSize = DisplayUtils.dpToPx(NotesBaseApplication.getInstance(), 115);
    private boolean enlarged;
    private String holderText;
    private SpanClickListener listener;
    private int padding;
    /**
     * Written by draw and copied out by getRealBounds; it stays empty until the span has been
     * drawn.
     */
    private Rect realBounds;

    public interface SpanClickListener {
        void onHolderClick(String holderText);
    }

    public NotesErrorImageSpan(Context context, Bitmap bitmap, String holderText) {
        super(context, scaleBitmap(bitmap, false));
        this.enlarged = false;
        this.padding = DisplayUtils.dpToPx(4.0f);
        this.realBounds = new Rect();
        this.holderText = holderText;
        ViewConfiguration.get(NotesBaseApplication.getInstance());
    }

    /**
     * Only enlarged bitmaps are rescaled, to a square of defaultSize or the synergy size; others
     * keep their own pixel size, and null stays null.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, boolean enlarged) {
        if (bitmap == null) {
            return null;
        }
        if (enlarged) {
            int size = defaultSize;
            if (NoteSynergyHelper.getInstance().hasSynergy()) {
                size = ImageSpanLimits.synergyImageSize;
            }
            return Bitmap.createScaledBitmap(bitmap, size, size, true);
        }
        return bitmap;
    }

    /**
     * Copy constructor: reuses the source drawable, holder text and enlarged flag; the listener is
     * not carried over, and realBounds starts empty.
     */
    public NotesErrorImageSpan(NotesErrorImageSpan notesErrorImageSpan) {
        super(notesErrorImageSpan.getDrawable());
        this.enlarged = notesErrorImageSpan.enlarged;
        this.padding = DisplayUtils.dpToPx(4.0f);
        this.realBounds = new Rect();
        this.holderText = notesErrorImageSpan.holderText;
        ViewConfiguration.get(NotesBaseApplication.getInstance());
    }

    public NotesErrorImageSpan(Context context, Bitmap bitmap, String holderText, boolean enlarged) {
        super(context, scaleBitmap(bitmap, enlarged));
        this.enlarged = false;
        this.padding = DisplayUtils.dpToPx(4.0f);
        this.realBounds = new Rect();
        this.holderText = holderText;
        ViewConfiguration.get(NotesBaseApplication.getInstance());
        // Set last because the earlier assignment reset it to false; the bitmap was already scaled
        // using the argument value.
        this.enlarged = enlarged;
    }

    public void setListener(SpanClickListener spanClickListener) {
        this.listener = spanClickListener;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyClick() {
        SpanClickListener spanClickListener = this.listener;
        if (spanClickListener != null) {
            spanClickListener.onHolderClick(this.holderText);
        }
    }

    @Override
    public String getHolder() {
        // Wraps the holder text in end-of-part markers, e.g. "a.png" becomes
        // "__END_OF_PART__a.png__END_OF_PART__".
        return "__END_OF_PART__" + this.holderText + "__END_OF_PART__";
    }

    @Override
    public Rect getRealBounds() {
        // Returns a copy so callers cannot change the stored bounds.
        return new Rect(this.realBounds);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        int extraPadding;
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        // Bounds are filled in only when empty, so bounds left by an earlier draw are kept.
        if (drawable.getBounds().isEmpty()) {
            if (this.enlarged) {
                int size = NoteSynergyHelper.getInstance().hasSynergy() ? ImageSpanLimits.synergyImageSize : defaultSize;
                drawable.setBounds(0, 0, size, size);
            } else {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        }
        if (NoteSynergyHelper.getInstance().hasSynergy()) {
            extraPadding = this.padding;
        } else {
            extraPadding = 0;
        }
        // In synergy mode four paddings are added, matching the two-padding left offset used in
        // draw: a 100px image with 8px padding gives a width of 132px.
        int width = (drawable.getBounds().width() + (extraPadding * 4)) - 0;
        if (fontMetricsInt != null) {
            int height = drawable.getBounds().height();
            // Ascent and top of minus the image height with zero descent make the line exactly as
            // tall as the image, resting on the baseline.
            fontMetricsInt.ascent = -height;
            fontMetricsInt.descent = 0;
            fontMetricsInt.top = -height;
            fontMetricsInt.bottom = 0;
        }
        return width;
    }

    @Override
    public String getTypeName() {
        return "NotesErrorImageSpan";
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int offsetX;
        int offsetY;
        int size;
        Drawable drawable = getDrawable();
        // Bounds are reset on every draw, so a change of synergy mode resizes an enlarged image at
        // the next draw.
        if (this.enlarged) {
            if (NoteSynergyHelper.getInstance().hasSynergy()) {
                size = ImageSpanLimits.synergyImageSize;
            } else {
                size = defaultSize;
            }
            drawable.setBounds(0, 0, size, size);
        } else {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        canvas.save();
        // By default the image's bottom sits on the line bottom; alignment 1 lifts it by the font
        // descent, and 2 centers it between top and bottom.
        int drawTop = bottom - drawable.getBounds().bottom;
        int verticalAlignment = this.mVerticalAlignment;
        if (verticalAlignment == 1) {
            drawTop -= paint.getFontMetricsInt().descent;
        } else if (verticalAlignment == 2) {
            drawTop = top + (((bottom - top) / 2) - (drawable.getBounds().height() / 2));
        }
        int dpToPx = DisplayUtils.dpToPx(4.0f);
        if (NoteSynergyHelper.getInstance().hasSynergy()) {
            offsetX = this.padding * 2;
        } else {
            offsetX = 0;
        }
        // Enlarged images move up 6dp in synergy mode or 7dp otherwise; the rest move down 4dp.
        if (this.enlarged) {
            if (NoteSynergyHelper.getInstance().hasSynergy()) {
                offsetY = -DisplayUtils.dpToPx(6.0f);
            } else {
                offsetY = -DisplayUtils.dpToPx(7.0f);
            }
        } else {
            offsetY = dpToPx;
        }
        int shiftedTop = drawTop - ResourceUtils.getDimensionPixelSize(2131165686);
        int translateY = shiftedTop + offsetY;
        canvas.translate(x + offsetX, translateY);
        drawable.draw(canvas);
        canvas.restore();
        // Records the drawn rectangle in the coordinates passed to draw: x=10, offsetX=16,
        // translateY=50 and a 100px square give (26, 50, 126, 150).
        this.realBounds.set(((int) x) + offsetX, translateY, ((int) x) + drawable.getBounds().width() + offsetX, shiftedTop + offsetY + drawable.getBounds().height());
    }

    @Override
    public NotesErrorImageSpan duplicate() {
        return new NotesErrorImageSpan(this);
    }

    public String getHolderText() {
        return this.holderText;
    }

    @Override
    public void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    }
}
