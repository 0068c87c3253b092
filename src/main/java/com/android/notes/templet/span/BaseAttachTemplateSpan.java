package com.android.notes.templet.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.android.notes.span.attachment.AttachmentFileChecker;
import com.android.notes.span.attachment.BaseAttachSpan;
import com.android.notes.templet.TemplateSpanHolder;
import com.android.notes.templet.viewdata.BaseSpanViewData;

import org.json.JSONObject;

import spanmenu.ContentLayoutHolder;
import spanpart.SpanPart;

/**
 * An attachment span drawn as a template card: it shows a drawable sized to the card and keeps
 * the card's data (BaseSpanViewData, which is also the attachment bean). Subclasses either
 * implement the attachment span's drawing and naming directly (drawContent2, measureWidth,
 * duplicateSpan, getDisplayName, createBaseJson) or through the card methods (drawContent,
 * getSizeWithMetrics, copyAttachSpan, getDisplayText, toJson), which each call the other side.
 */
public abstract class BaseAttachTemplateSpan extends BaseAttachSpan implements TemplateSpan {

    private Drawable spanDrawable;

    private BaseSpanViewData viewData;

    private int templateType;

    private int spanType;

    /** where the card's content was last drawn */
    private final Rect contentBounds = new Rect();

    /** where the card's drawable was last drawn */
    private final Rect drawRect = new Rect();

    private int verticalPadding;

    private boolean editable = true;

    private boolean selected;

    private int state;

    /** the menus and action mode the card opens in its editor */
    protected ContentLayoutHolder contentLayout = new ContentLayoutHolder();

    public BaseAttachTemplateSpan(Drawable drawable, BaseSpanViewData viewData) {
        this(drawable, viewData, 0);
    }

    public BaseAttachTemplateSpan(Drawable drawable, BaseSpanViewData viewData, int templateType) {
        super(viewData);
        this.spanDrawable = drawable;
        this.viewData = viewData;
        this.templateType = templateType;
        if (viewData != null) {
            this.spanType = viewData.getType();
        }
    }

    public Drawable getSpanDrawable() {
        return spanDrawable;
    }

    public void setSpanDrawable(Drawable drawable) {
        this.spanDrawable = drawable;
    }

    @Override
    public BaseSpanViewData getViewData() {
        return viewData;
    }

    public BaseSpanViewData getSpanData() {
        return viewData;
    }

    /** Puts new data behind the span; it is also the span's attachment bean. */
    public void updateViewData(BaseSpanViewData data) {
        this.viewData = data;
        setAttachmentBean(data);
    }

    @Override
    public int getTemplateType() {
        return templateType;
    }

    public int getSpanType() {
        return spanType;
    }

    public void setSpanType(int spanType) {
        this.spanType = spanType;
    }

    public Rect getContentBounds() {
        return contentBounds;
    }

    public void setContentBounds(int left, int top, int right, int bottom) {
        contentBounds.set(left, top, right, bottom);
    }

    public Rect getDrawRect() {
        return new Rect(drawRect);
    }

    public void setDrawRect(Rect rect) {
        drawRect.set(rect);
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Drawable getDrawable() {
        return spanDrawable;
    }

    /** Adds a part of the card's content to its content layout. */
    protected void addPart(SpanPart part) {
        contentLayout.addPart(part);
    }

    public void setContentLayout(ContentLayoutHolder contentLayout) {
        this.contentLayout = contentLayout;
    }

    /** Where the card's content was last drawn (the same as getContentBounds). */
    public Rect getBounds() {
        return contentBounds;
    }

    public void setBoundsAt(int left, int top, int right, int bottom) {
        setContentBounds(left, top, right, bottom);
    }

    public void setTouchRect(Rect rect) {
        setDrawRect(rect);
    }

    /** The width a card may take: the editor's content width. */
    protected int getAvailableWidth() {
        return AttachmentFileChecker.getAttachWidth(false);
    }

    /** The card's size for the given display state. */
    protected Rect getSizeRect(Paint paint, int displayState) {
        return computeBounds();
    }

    /** The card's bounds on its line: its size with the vertical padding above and below. */
    protected Rect computeLineBounds(BaseSpanViewData data, int lineHeight) {
        Rect bounds = computeBounds();
        return new Rect(0, 0, bounds.width(), bounds.height() + 2 * verticalPadding);
    }

    /** The width the span reports for a card of the given size. */
    protected int getMeasuredWidth(Rect size) {
        return size.width();
    }

    protected int measureWidth(Rect bounds) {
        return getMeasuredWidth(bounds);
    }

    /** Offset of the card's start within the span's range (0 when the card starts the range). */
    public int getSpanStartOffset() {
        return viewData != null ? Math.max(0, viewData.getStart()) : 0;
    }

    /** A copy of this card for another layout, with its size. */
    public TemplateSpanHolder createTemplateSpan(int lineWidth, int width, int height) {
        return wrapTemplateSpan(copyAttachSpan());
    }

    protected TemplateSpanHolder wrapTemplateSpan(BaseAttachSpan span) {
        Rect bounds = computeBounds();
        return new TemplateSpanHolder(span, bounds.width(), bounds.width(), bounds.height());
    }

    /** The card's size: the drawable's bounds. */
    public Rect computeBounds() {
        return spanDrawable != null ? new Rect(spanDrawable.getBounds()) : new Rect();
    }

    protected int getBoundsWidth() {
        return computeBounds().width();
    }

    protected int getBoundsHeight() {
        return computeBounds().height();
    }

    /** The tag the card is saved with; the prefix by default. */
    protected String getHolderTag() {
        return getPrefix();
    }

    protected String getTypeTitle() {
        return getTypeName();
    }

    /** The label written in the card's export. */
    protected String getLabel() {
        return getTypeTitle();
    }

    protected int getSpanWidth() {
        return getBoundsWidth();
    }

    protected int getSpanHeight() {
        return getBoundsHeight();
    }

    @Override
    protected String getSuffix() {
        return getHolderTag();
    }

    @Override
    protected String getAltText() {
        return getTypeTitle();
    }

    /** The card as plain text, for sharing and copying. */
    public String getRepresentation(Spannable text, int offset) {
        return viewData != null ? viewData.getRepresentation(text, offset) : "";
    }

    // ----- the card side, each calling the attachment side unless a subclass draws the card itself

    public void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        drawContent2(getDisplayState(), canvas, text, start, end, x, top, y, bottom, paint);
    }

    public int getSizeWithMetrics(int lineHeight, Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        return measureWidth(getDisplayState(), paint, text, start, end, fm);
    }

    public BaseAttachSpan copyAttachSpan() {
        return duplicateSpan();
    }

    public String getDisplayText() {
        return getDisplayName();
    }

    protected JSONObject toJson() {
        return createBaseJson();
    }

    // ----- the attachment side, each calling the card side unless a subclass implements it

    @Override
    public void drawContent2(int displayState, Canvas canvas, CharSequence text, int start, int end, float x,
            int top, int y, int bottom, Paint paint) {
        drawContent(canvas, text, start, end, x, top, y, bottom, paint);
    }

    @Override
    public int measureWidth(int displayState, Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fontMetricsInt) {
        int lineHeight = fontMetricsInt != null ? fontMetricsInt.bottom - fontMetricsInt.top : 0;
        return getSizeWithMetrics(lineHeight, paint, text, start, end, fontMetricsInt);
    }

    @Override
    public BaseAttachSpan duplicateSpan() {
        return copyAttachSpan();
    }

    @Override
    public String getDisplayName() {
        return getDisplayText();
    }

    @Override
    protected JSONObject createBaseJson() {
        return toJson();
    }

    @Override
    public void setFileName(String fileName) {
        if (viewData != null) {
            viewData.setName(fileName);
        }
    }

    /** Draws the card at the top left of the canvas (for a drag shadow or an export). */
    @Override
    public void drawToBitmap(Canvas canvas) {
        if (spanDrawable == null) {
            return;
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (canvas.getWidth() > 0 && canvas.getHeight() > 0 && config != null) {
            spanDrawable.draw(canvas);
        }
    }
}
