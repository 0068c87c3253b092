/*
 * A block span that stands for a video in a note's text. Its size is the drawable's bounds, which
 * updateSize sets from the video data, the padding flag and the compact flag. measureWidth reports
 * that size to text layout. drawContent2 records where the span was laid out in bounds and writes
 * the span's character range back into the video data. The states tested by isErrorState,
 * isLoadingState and isPendingState shrink the size to the play icon. The span also supplies file
 * paths, JSON export, long-press operators and binding of an image view.
 */
package com.android.notes.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.ViewGroup;
import android.widget.EditText;

import spanhandler.AttachmentHandler;
import spanhandler.FileInfoProvider;
import marker.SpanMarker;

import operator.BasicOperator;
import operator.ExtraOperator;
import operator.MediaOperator;
import operator.NoteOperator;

import com.android.notes.R;
import com.android.notes.db.data.AttachmentBean;
import com.android.notes.span.attachment.BaseAttachSpan;
import com.android.notes.span.base.BaseResponse;
import com.android.notes.span.base.SpanDataProvider;
import com.android.notes.templet.SpanItem;
import com.android.notes.templet.TempletSizeHelper;
import com.android.notes.templet.TempletUtils;
import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.EditorStateHelper;
import com.android.notes.utils.FileExtensionUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.video.NotesVideoSpanData;
import com.android.notes.widget.AnimateImageView;

import ai.AIStateAware;

import java.io.File;

import kotlin.Unit;

import cb.Measurable;

import videoedit.PathUtils;
import videoedit.VideoOperator;

import org.json.JSONObject;

import spanbase.ExportableSpan;
import spanapi.HolderProvider;
import spancore.ImageLikeSpan;
import spancore.StyleSupportSpan;
import spancore.ViewDataHolder;

public class NotesVideoSpan extends BaseAttachSpan implements SpanItem, AIStateAware, ExportableSpan, ImageLikeSpan, ImageSpanLimits, HolderProvider, StyleSupportSpan, ViewDataHolder, SpanMarker, BaseResponse, AttachmentHandler, FileInfoProvider, Measurable {

    private boolean dragging;

    private boolean highlighted;

    /**
     * Used only by getState and setState. It is separate from the display state that drives
     * sizing.
     */
    private int state;

    /**
     * This field is volatile and is also accessed inside synchronized methods, so a value set on
     * one thread is visible on others.
     */
    private volatile boolean processing;

    private boolean compact;

    private boolean startSwitchPicMode;

    /**
     * Returned by getType and carried into spans made by copyWithSize.
     */
    private int type = 5;

    /**
     * Where drawContent2 last placed the video, including the padding offset. getRect returns this
     * same object, while copyBounds returns a copy.
     */
    private Rect bounds = new Rect();

    /**
     * setCachedRect copies values into this rect rather than keeping the caller's object.
     */
    private Rect cachedRect = new Rect();

    /**
     * Half of this value offsets the content to the right when padding is on.
     */
    private int horizontalPadding = ImageSpanLimits.SPAN_PADDING;

    /**
     * Starts equal to the horizontal padding. measureWidth adds it to the ascent, so the line is
     * taller than the video by this amount.
     */
    private int verticalPadding = horizontalPadding;

    /**
     * Returned as-is by getLeadingText. setLeadingText can replace the newline default.
     */
    private String leadingText = "\n";

    private String trailingText = "\n";

    /**
     * The same factor serves both shadowScaleX and shadowScaleY.
     */
    private float shadowScale = 0.5f;

    // Display state used for the last bounds calculation
    private int lastDisplayState = Integer.MIN_VALUE;

    /**
     * duplicateSpan and copyWithSize pass this same object to their copies, so a change made
     * through one span is visible through the others.
     */
    private NotesVideoSpanData videoData;

    /**
     * Set again by measure, which then resizes. It also widens getCursorLocation and shifts the
     * drawn left edge.
     */
    private boolean withPadding;

    /**
     * Its bounds are the span's size. duplicateSpan shares this drawable, so resizing either span
     * resizes both.
     */
    private Drawable drawable;

    /**
     * Read from TempletSizeHelper once at construction. setContainerWidth and copyWithSize can
     * change it afterwards.
     */
    private int containerWidth;

    private Paint spanPaint;

    /**
     * The icon dimension plus one special line width, computed once. This is the size used in
     * placeholder states.
     */
    private int playIconWidth;

    private int playIconHeight;

    public NotesVideoSpan(NotesVideoSpanData notesVideoSpanData, boolean withPadding, Drawable drawable) {
        // The base class receives the same data object, so both levels hold one shared reference.
        super(notesVideoSpanData);
        this.videoData = notesVideoSpanData;
        this.withPadding = withPadding;
        this.drawable = drawable;
        this.containerWidth = TempletSizeHelper.getContainerWidth();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.spanPaint = paint;
        paint.setColor(-65536);
        this.playIconWidth = 0 + ResourceUtils.getDimenPixelSize(R.dimen.video_play_icon_width) + ResourceUtils.getDimenPixelSize(R.dimen.global_special_line_width);
        this.playIconHeight = 0 + ResourceUtils.getDimenPixelSize(R.dimen.video_play_icon_height) + ResourceUtils.getDimenPixelSize(R.dimen.global_special_line_width);
    }

    /**
     * Returns the size for a display state. For -1, 1 and 100 it trims the Rect from getBounds in
     * place to the icon size, keeping the top-left corner; for example, 0,0,600,400 with a 48x48
     * icon becomes 0,0,48,48. For any other state it reruns updateSize only when the state differs
     * from the previous call.
     */
    private Rect resolveBounds(int displayState) {
        Rect rectBounds = this.drawable.getBounds();
        if (displayState != -1 && displayState != 1 && displayState != 100) {
            if (displayState != this.lastDisplayState) {
                updateSize();
                rectBounds = this.drawable.getBounds();
            }
        } else {
            // Placeholder states only show the play icon
            rectBounds.set(rectBounds.left, rectBounds.top, rectBounds.left + this.playIconWidth, rectBounds.top + this.playIconHeight);
        }
        // The state is recorded after either branch. So a placeholder call counts as a change when
        // a valid state follows, and the full video size is restored.
        this.lastDisplayState = displayState;
        return rectBounds;
    }

    private void bindImageView(AnimateImageView animateImageView, EditText editText, ImageSpanLimits.SpanListener spanListener) {
        // The delete action set here forwards to the listener through notifyDelete.
        animateImageView.bindSpan(editText, this, null).setOnDeleteAction(() -> notifyDelete(spanListener));
    }

    private void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Sets the font metrics so the line rises above the baseline by rect.bottom plus the vertical
     * padding, with no descent. This seats the video above the baseline. The width in placeholder
     * states is the icon width plus 10dp; in valid states it is getCursorLocation.
     */
    @Override
    public int measureWidth(int displayState, Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Rect rect = resolveBounds(displayState);
        if (fontMetricsInt != null) {
            int ascent = -rect.bottom - this.verticalPadding;
            fontMetricsInt.ascent = ascent;
            fontMetricsInt.descent = 0;
            fontMetricsInt.top = ascent;
            fontMetricsInt.bottom = 0;
        }
        return !isValidState() ? rect.width() + DisplayUtils.dpToPx(10.0f) : getCursorLocation();
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Declared with a Unit return type so it can serve as the delete action that setOnDeleteAction
     * takes.
     */
    private static Unit notifyDelete(ImageSpanLimits.SpanListener spanListener) {
        spanListener.onDelete();
        return null;
    }

    @Override
    protected String getPrefix() {
        return "#_VIDEO_START";
    }

    @Override
    public Rect getCachedRect() {
        // Returns a copy so callers cannot change the cached rect; getRect instead returns the
        // live rect.
        return new Rect(this.cachedRect);
    }

    @Override
    public void setViewData(BaseSpanViewData baseSpanViewData) {
        // The cast means any view data other than NotesVideoSpanData throws. The same object is
        // then passed on as the attachment bean, which also copies its download status.
        this.videoData = (NotesVideoSpanData) baseSpanViewData;
        setAttachmentBean(baseSpanViewData);
    }

    @Override
    public boolean hasPadding() {
        return this.withPadding;
    }

    @Override
    public String getThumbnailPath() {
        // The thumbnail path is the video file's own path from getImageFilePath.
        return getImageFilePath();
    }

    @Override
    public void setAttachmentBean(AttachmentBean attachmentBean) {
        this.attachmentBean = attachmentBean;
        // Keeps the video data's download status in step with the bean. This requires videoData to
        // be set.
        this.videoData.setDownloadStatus(attachmentBean.getDownloadStatus());
    }

    @Override
    public String getFilePath() {
        return FileExtensionUtils.getPath(getAppContext(), this.videoData.getName());
    }

    @Override
    public void setDisplayName(String displayName) {
        NotesVideoSpanData notesVideoSpanData = this.videoData;
        if (notesVideoSpanData != null) {
            notesVideoSpanData.setShowName(displayName);
        }
    }

    /**
     * Converts the top-left of the last drawn bounds into parent coordinates. It adds the
     * EditText's start and top padding, its top, and its start and top margins; for example,
     * bounds at (30,100), padding 16/8, top 200 and margins 12/4 give (58,312). This requires the
     * layout params to be MarginLayoutParams.
     */
    @Override
    public Point getLocationInParent(EditText editText) {
        Point point = new Point(this.bounds.left, this.bounds.top);
        point.offset(editText.getPaddingStart(), editText.getPaddingTop() + editText.getTop());
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        point.offset(marginLayoutParams.getMarginStart(), marginLayoutParams.topMargin);
        return point;
    }

    @Override
    public NotesVideoSpanData getViewData() {
        return this.videoData;
    }

    @Override
    public Rect copyBounds() {
        return new Rect(this.bounds);
    }

    public boolean isErrorState() {
        return getDisplayState() == -1;
    }

    public boolean isLoadingState() {
        return getDisplayState() == 1;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    public boolean isPendingState() {
        return getDisplayState() == 100;
    }

    public boolean isSwitchPicMode() {
        return this.startSwitchPicMode;
    }

    @Override
    public boolean isCompact() {
        return this.compact;
    }

    @Override
    public void setCompact(boolean compact) {
        // Resizes only on an actual change, which avoids recomputing the size for repeated calls.
        if (compact != this.compact) {
            this.compact = compact;
            updateSize();
        }
    }

    public void setTrailingText(String text) {
        this.trailingText = text;
    }

    public void setLeadingText(String text) {
        this.leadingText = text;
    }

    public void setShadowScale(float shadowScale) {
        this.shadowScale = shadowScale;
    }

    @Override
    public String getLeadingText() {
        return this.leadingText;
    }

    @Override
    public String getTrailingText() {
        return this.trailingText;
    }

    /**
     * Deletes the span's text and puts the cursor where the span began. getSpanStart returns -1
     * for a span that is not attached, so the range check skips it.
     */
    @Override
    public void removeFromEditable(Editable editable) {
        if (editable != null) {
            int spanStart = editable.getSpanStart(this);
            int spanEnd = editable.getSpanEnd(this);
            if (spanStart >= 0 && spanEnd <= editable.length() && spanStart <= spanEnd) {
                editable.delete(spanStart, spanEnd);
                Selection.setSelection(editable, spanStart);
            }
        }
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean isDragging() {
        return this.dragging;
    }

    @Override
    public void setCachedRect(Rect rect) {
        this.cachedRect.set(rect);
    }

    @Override
    public float getBaselineRatio() {
        return 0.0f;
    }

    @Override
    public FileUtils.TYPE getFileType() {
        return FileUtils.TYPE.TYPE_VIDEO;
    }

    @Override
    public Rect getRect() {
        return this.bounds;
    }

    /**
     * With padding, adds three fifths of the horizontal padding using integer math; for example,
     * width 600 and padding 20 give 612. Without padding it returns the plain width.
     */
    public int getCursorLocation() {
        Rect rectBounds = this.drawable.getBounds();
        boolean padded = this.withPadding;
        int width = rectBounds.width();
        return padded ? width + ((this.horizontalPadding * 3) / 5) : width;
    }

    @Override
    public int getHeight() {
        return this.drawable.getBounds().height();
    }

    @Override
    public String getImageFilePath() {
        File file = FileExtensionUtils.getFile(getAppContext(), this.videoData.getName());
        return file == null ? "" : file.getPath();
    }

    @Override
    public String getRepresentation(Spannable spannable, int index) {
        return null;
    }

    /**
     * Starts from the drawable bounds when nothing has been drawn yet and the drawable has a size;
     * otherwise it starts from the last drawn bounds. If the base class gives a non-empty rect,
     * the size is kept and moved to that rect's origin, shifted the way drawContent2 shifts it.
     * Without padding, the 0.5 added to the int left is lost in the cast, so the left edge stays
     * put.
     */
    @Override
    public Rect getRealBounds() {
        Rect rect;
        Drawable drawable = this.drawable;
        if (drawable != null && !drawable.getBounds().isEmpty() && this.bounds.isEmpty()) {
            rect = new Rect(this.drawable.getBounds());
        } else {
            rect = new Rect(this.bounds);
        }
        Rect realBounds = super.getRealBounds();
        if (realBounds != null && !realBounds.isEmpty()) {
            int top = (int) (realBounds.top + this.verticalPadding / 2.0f);
            int left;
            if (this.withPadding) {
                left = realBounds.left + this.horizontalPadding / 2;
            } else {
                left = (int) (realBounds.left + 0.5f);
            }
            rect.set(left, top, rect.width() + left, rect.height() + top);
        }
        return rect;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public Class getSupportedStyle() {
        return NotesVideoSpan.class;
    }

    @Override
    public String getTypeName() {
        return "NotesVideoSpan";
    }

    @Override
    public int getWidth() {
        return this.bounds.width();
    }

    @Override
    public void setFileName(String fileName) {
        this.videoData.setName(fileName);
    }

    @Override
    public void attachImageView(EditText editText, AnimateImageView animateImageView, ImageSpanLimits.SpanListener spanListener) {
        if (animateImageView != null) {
            animateImageView.post(() -> bindImageView(animateImageView, editText, spanListener));
        }
    }

    @Override
    public int getContainerWidth() {
        return this.containerWidth;
    }

    @Override
    public boolean isHighlighted() {
        return this.highlighted;
    }

    /**
     * The copy shares the video data and drawable. Type, compact, the leading and trailing text
     * and the shadow scale start from their defaults.
     */
    @Override
    public BaseAttachSpan duplicateSpan() {
        return new NotesVideoSpan(this.videoData, this.withPadding, this.drawable);
    }

    @Override
    public boolean onSpanLongPress(EditText editText, SpanDataProvider spanDataProvider, int start, int end) {
        // Ends the touch, attaches the operators and updates the editor state with the current
        // template mode before the base handling runs.
        endTouch();
        initOptions();
        EditorStateHelper.getInstance().update(editText, editText, TempletUtils.getCurrentMode());
        return super.onSpanLongPress(editText, spanDataProvider, start, end);
    }

    @Override
    public String getShowName(String name) {
        // The argument is not consulted; the name always comes from the video data.
        return this.videoData.getShowName();
    }

    @Override
    public boolean isBlockSpan() {
        return true;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public float shadowScaleX() {
        return this.shadowScale;
    }

    @Override
    public float shadowScaleY() {
        return this.shadowScale;
    }

    @Override
    protected String getSuffix() {
        return "VIDEO_END_#";
    }

    @Override
    public void initOptions() {
        // Five operators are attached in this order, and two of them take the "media" argument.
        attachOption(new VideoOperator());
        attachOption(new BasicOperator());
        attachOption(new MediaOperator("media"));
        attachOption(new NoteOperator("media"));
        attachOption(new ExtraOperator());
    }

    @Override
    public synchronized boolean isProcessing() {
        return this.processing;
    }

    @Override
    public synchronized void setProcessing(boolean processing) {
        this.processing = processing;
    }

    /**
     * The copy is backed by a blank ColorDrawable sized to width and height, so its size is fixed
     * by the caller rather than by updateSize. It shares the video data and padding flag and
     * carries over the type and container width.
     */
    @Override
    public SpanItem copyWithSize(int index, int width, int height) {
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setBounds(0, 0, width, height);
        NotesVideoSpan notesVideoSpan = new NotesVideoSpan(this.videoData, this.withPadding, colorDrawable);
        notesVideoSpan.setType(getType());
        notesVideoSpan.setContainerWidth(getContainerWidth());
        return notesVideoSpan;
    }

    @Override
    public int getType() {
        return this.type;
    }

    /**
     * Records layout only; nothing is painted on the canvas here. The top moves down by half the
     * vertical padding, truncated. The left moves by half the horizontal padding using integer
     * division, or without padding x plus 0.5 is truncated, so x 12.6 gives 13. The start and end
     * written into the video data keep its range in step with the text.
     */
    @Override
    public void drawContent2(int displayState, Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int boundsTop = (int) (top + this.verticalPadding / 2.0f);
        int boundsLeft = (int) (x + (this.withPadding ? this.horizontalPadding / 2 : 0.5f));
        Rect rect = resolveBounds(displayState);
        this.bounds.set(boundsLeft, boundsTop, rect.width() + boundsLeft, rect.height() + boundsTop);
        BaseSpanViewData notesVideoSpanData = this.videoData;
        if (notesVideoSpanData != null) {
            notesVideoSpanData.setStart(start);
            this.videoData.setEnd(end);
        }
    }

    @Override
    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    @Override
    public String getDisplayName() {
        NotesVideoSpanData notesVideoSpanData = this.videoData;
        return notesVideoSpanData == null ? "" : notesVideoSpanData.getShowName();
    }

    @Override
    public void drawToBitmap(Canvas canvas) {
    }

    @Override
    public void measure(boolean withPadding) {
        LogUtils2.debug("NotesVideoSpan", "measure " + withPadding);
        // The flag is stored before updateSize because the computed size depends on it.
        this.withPadding = withPadding;
        updateSize();
    }

    @Override
    public String getFileName() {
        File file = FileExtensionUtils.getFile(getAppContext(), this.videoData.getName());
        return file == null ? "" : file.getName();
    }

    @Override
    protected String getAltText() {
        return getAppContext().getString(R.string.addType_video);
    }

    @Override
    public void setStartSwitchPicMode(boolean startSwitchPicMode) {
        LogUtils2.debug("NotesVideoSpan", "setStartSwitchPicMode " + startSwitchPicMode);
        this.startSwitchPicMode = startSwitchPicMode;
    }

    @Override
    protected JSONObject createBaseJson() {
        return this.videoData.toJSON();
    }

    @Override
    public void drawContent(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    }

    /**
     * Runs only in valid states. It sizes the drawable from (0,0) using PathUtils and stores that
     * size in the video data. In placeholder states it leaves the bounds as resolveBounds set
     * them.
     */
    public void updateSize() {
        if (isValidState()) {
            Point point = PathUtils.computeVideoSize(this.videoData, this.withPadding, this.compact);
            this.drawable.setBounds(0, 0, point.x, point.y);
            NotesVideoSpanData notesVideoSpanData = this.videoData;
            if (notesVideoSpanData != null) {
                notesVideoSpanData.setVideoShowWH(point.x, point.y);
            }
        }
    }

    public boolean isValidState() {
        int displayState = getDisplayState();
        // States -1, 1 and 100 are the placeholder states and count as invalid; every other value
        // counts as valid.
        return (displayState == -1 || displayState == 1 || displayState == 100) ? false : true;
    }
}
