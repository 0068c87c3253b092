/*
 * Base for attachment spans that stand in for placeholder text in a note and draw the attachment
 * instead. getSize measures through the subclass's measureWidth, and draw records the drawn area.
 * draw then paints either a transparent slot while drag drawing is on, or the subclass content for
 * the current display state. Touch runs through a SpanTouchHandler: press down and long press set
 * pressed flags and redraw the span. The handler's show and dismiss events also switch paragraph
 * editing on a LinedEditText. The placeholder text is getPrefix, JSON body and getSuffix, wrapped
 * by the leading and trailing text.
 */
package com.android.notes.span.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import attachcore.AttachOption;
import attachcore.NoteSpanBase;
import attachcore.TouchableAttachment;

import attachmark.AttachmentMarker;

import spantouch.SpanTouchHandler;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.data.AttachmentBean;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.span.NotesAudioSpan;
import com.android.notes.span.NotesVideoSpan;
import com.android.notes.span.base.BaseReplacementSpan;
import com.android.notes.span.base.SpanDataProvider;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.widget.LinedEditText;

import selection.MultiSelectState;

import notecontent.NoteContentHelper;

import org.json.JSONException;
import org.json.JSONObject;

import spanapi.DividerStyleable;
import spanbase.ExportableSpan;
import spanapi.ShaderAware;
import spanapi.SpanGeometry;

/**
 * 附件Span基类，包含touch事件
 *
 */
public abstract class BaseAttachSpan extends BaseReplacementSpan implements SpanDataProvider, NoteSpanBase, TouchableAttachment, ExportableSpan, ShaderAware, AttachmentMarker, SpanGeometry {
    /**
     * Created in the constructor; attachOption adds options to it.
     */
    protected SpanTouchHandler touchHandler;
    /**
     * Set on each draw to the drawn area; getRealBounds hands out a copy.
     */
    private Rect bounds;
    /**
     * width and height are set by getSize and used for the draw bounds, the empty drawable and
     * createBitmapBuffer. height changes only when font metrics are given.
     */
    private int width;
    private int height;
    private Rect hitRect = new Rect();
    /**
     * Fully transparent; drawn in place of the content while dragEmpty is set.
     */
    private Drawable emptyDrawable = new ColorDrawable(0);
    private boolean dragEmpty = false;
    /**
     * pressed follows the handler's show and dismiss events; longPressed is set on press down and
     * cleared by cancelTouchFeedback. Either flag makes isPressed true.
     */
    private boolean pressed = false;
    private boolean longPressed = false;

    /**
     * markTempCopy sets filePath and hasTempCopy together; clearTempFlag resets only the flag.
     */
    protected String filePath = "";
    protected boolean hasTempCopy = false;
    protected boolean aiExecuteState = false;
    protected AttachmentBean attachmentBean;

    /**
     * bean must not be null, since its name is read at once. An empty name is only logged with a
     * stack trace, and the span is still built.
     */
    public BaseAttachSpan(AttachmentBean bean) {
        attachmentBean = bean;
        if (TextUtils.isEmpty(bean.getName())) {
            LogUtils2.error("BaseAttachSpan", "BaseAttachSpan: file name is null, "
                    + StatisticsUtils.getStackTraceString(new Exception("file name is null")));
        }
        initTouchHandler();
    }

    /**
     * The listener refers to this span, so show and dismiss always redraw this span in the given
     * edit text. initOptions runs last, after the handler exists, so options added there reach it.
     */
    private void initTouchHandler() {
        bounds = new Rect();
        touchHandler = new SpanTouchHandler();
        touchHandler.setStateListener(new SpanTouchHandler.StateListener() {
            @Override
            public void onDismiss(EditText editText, Object data) {
                setPressedState(false);
                if (editText instanceof LinedEditText) {
                    ((LinedEditText) editText).setCanEnterParagraphEdit(true);
                }
                NoteContentHelper.refreshSpan(BaseAttachSpan.this, BaseAttachSpan.this, editText.getEditableText());
            }

            @Override
            public void onShow(EditText editText, Object data) {
                setPressedState(true);
                if (editText instanceof LinedEditText) {
                    ((LinedEditText) editText).setCanEnterParagraphEdit(false);
                }
                NoteContentHelper.refreshSpan(BaseAttachSpan.this, BaseAttachSpan.this, editText.getEditableText());
            }
        });
        initOptions();
    }

    private void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }

    /**
     * The span covers only the content. Leading and trailing text are inserted afterwards, and the
     * exclusive-exclusive flags keep them outside the span. For example, leading "A", 10 content
     * characters and trailing "B" give 12 characters, with the span at 1..11.
     */
    private SpannableStringBuilder buildSpannableString(StringBuilder content) {
        String prefix = getLeadingText();
        String suffix = getTrailingText();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        spannableString.setSpan(this, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.insert(0, prefix);
        spannableString.insert(spannableString.length(), suffix);
        return spannableString;
    }

    /**
     * Starts the handler's long press only when the edit text exists and the attachment file is on
     * disk. Otherwise it returns false and leaves the pressed state unchanged.
     */
    private boolean defaultLongClick(EditText editText, SpanDataProvider dataProvider, int localX, int localY) {
        boolean fileExist = FileUtils.getInstance(NotesBaseApplication.getInstance().getApplicationContext()).isFileExists(getFilePath());
        LogUtils2.debug("BaseAttachSpan", "defaultLongClick: et : " + editText + ", fileExists = " + fileExist);
        if (editText == null || !fileExist) {
            return false;
        }
        setPressedState(true);
        touchHandler.startLongPress(editText, this, localX, localY, null);
        return true;
    }

    private StringBuilder buildHolderText(String body) {
        return new StringBuilder().append(getPrefix()).append(body).append(getSuffix());
    }

    public abstract int measureWidth(int displayState, Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt);

    protected abstract String getPrefix();

    /** The text put before the span when it is built into a spannable (none by default). */
    public String getLeadingText() {
        return "";
    }

    /** The text put after the span when it is built into a spannable (none by default). */
    public String getTrailingText() {
        return "";
    }

    /**
     * Clears longPressed on every attachment span in the text that reports pressed, and redraws
     * each one. The pressed flag set by the handler is left alone.
     */
    @Override
    public void cancelTouchFeedback(EditText editText) {
        if (editText == null) {
            LogUtils2.debug("BaseAttachSpan", "cancelTouchFeedback et is null");
            return;
        }
        BaseAttachSpan[] spans = editText.getText().getSpans(0, editText.length(), BaseAttachSpan.class);
        for (BaseAttachSpan span : spans) {
            if (span.isPressed()) {
                span.setLongPressed(false);
                NoteContentHelper.refreshSpan(span, span, editText.getEditableText());
            }
        }
    }

    /**
     * A null option is ignored; this is returned so calls can be chained.
     */
    public final BaseAttachSpan attachOption(AttachOption option) {
        if (option == null) {
            LogUtils2.debug("BaseAttachSpan", "attachOption: option is null");
            return this;
        }
        touchHandler.addOption(option);
        return this;
    }

    /** Adds the span's long-press options with attachOption (none by default). */
    public void initOptions() {
    }

    /**
     * Final, so every subclass records its hit and draw bounds the same way from the size measured
     * in getSize.
     */
    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float xAxis, int top, int y, int bottom, Paint paint) {
        bounds.set((int) xAxis, top, (int) (width + xAxis), height + top);
        hitRect.set((int) xAxis, top, (int) (width + xAxis), height + top);
        // The transparent slot is placed so its bottom sits one font descent above the line
        // bottom. For example, bottom 100, slot height 40 and descent 8 give a y offset of 52.
        if (dragEmpty) {
            Drawable drawable = emptyDrawable;
            canvas.save();
            canvas.translate(xAxis, bottom - drawable.getBounds().bottom - paint.getFontMetricsInt().descent);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            drawContent2(getDisplayState(), canvas, text, start, end, xAxis, top, y, bottom, paint);
        }
    }

    public final void beginTouch() {
        touchHandler.begin();
    }

    public final void endTouch() {
        touchHandler.end();
    }

    /**
     * Uses the last measured size; Bitmap.createBitmap throws when width or height is 0, so the
     * span must have been measured with font metrics first.
     */
    public Bitmap createBitmapBuffer() {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public String getHolder() {
        return buildHolderText(getBodyJson()).toString();
    }

    @Override
    public Rect getRealBounds() {
        return new Rect(bounds);
    }

    /**
     * Height is the font's bottom minus its top when metrics are given; for example, top -30 and
     * bottom 10 give 40. Without metrics, the previous height is kept. The empty drawable is
     * resized to match on every call.
     */
    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        width = measureWidth(getDisplayState(), paint, text, start, end, fontMetricsInt);
        if (fontMetricsInt != null) {
            height = fontMetricsInt.bottom - fontMetricsInt.top;
        }
        emptyDrawable.setBounds(0, 0, width, height);
        return width;
    }

    public SpannableStringBuilder buildSpannable() {
        return buildSpannableString(buildHolderText(getBodyJson()));
    }

    /**
     * Uses the given name as the JSON filename instead of the bean's name, and leaves the bean
     * unchanged.
     */
    public SpannableStringBuilder buildSpannableWithName(String name) {
        return buildSpannableString(buildHolderText(toJsonString(name)));
    }

    public abstract void drawToBitmap(Canvas canvas);

    public abstract void drawContent2(int displayState, Canvas canvas, CharSequence text, int start, int end, float xAxis, int top, int y, int bottom, Paint paint);

    /**
     * The subclass makes the copy. That copy gets a new AttachmentBean constructed from this
     * span's bean, and a null from duplicateSpan is returned as is.
     */
    @Override
    public BaseAttachSpan duplicate() {
        BaseAttachSpan duplicateSpan = duplicateSpan();
        if (duplicateSpan == null) {
            return null;
        }
        AttachmentBean attachmentBean = new AttachmentBean(this.attachmentBean);
        duplicateSpan.setAttachmentBean(attachmentBean);
        return duplicateSpan;
    }

    @Override
    public void needDrayEmptySpan(boolean isNeed) {
        dragEmpty = isNeed;
    }

    public abstract BaseAttachSpan duplicateSpan();

    @Override
    public boolean onSpanDrag(SpanDataProvider dataProvider, EditText editText, MotionEvent motionEvent) {
        // Ends the handler's touch before the default drag handling runs.
        endTouch();
        return SpanDataProvider.super.onSpanDrag(dataProvider, editText, motionEvent);
    }

    /**
     * The checks below test dataProvider, not this span. Audio and video report a click event, and
     * divider styles let the parent keep intercepting touches. Record and video skip the haptic
     * feedback. The result comes from defaultLongClick.
     */
    @Override
    public boolean onSpanLongPress(EditText editText, SpanDataProvider dataProvider, int localX, int localY) {
        LogUtils2.debug("BaseAttachSpan", "onSpanLongPress: this : " + this);
        //附件长按点击数据上报
        if (dataProvider instanceof NotesAudioSpan) {
            AttachmentFileChecker.reportClickEvent("2","1");
        } else if (dataProvider instanceof NotesVideoSpan) {
            AttachmentFileChecker.reportClickEvent("2","7");
        }

        //长按时禁止父布局拦截触摸事件
        if (!(dataProvider instanceof DividerStyleable)) {
            editText.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!(dataProvider instanceof NotesRecordSpan)
                && !(dataProvider instanceof NotesVideoSpan)) {
            editText.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        return defaultLongClick(editText, dataProvider, localX, localY);
    }

    @Override
    public boolean onSpanPressDown(SpanDataProvider dataProvider, MotionEvent event, EditText editText) {
        // Marks the long-press highlight and redraws at once; the method always returns false.
        setLongPressed(true);
        NoteContentHelper.refreshSpan(this, this, editText.getEditableText());
        return false;
    }

    @Override
    public boolean onSpanPressUp(SpanDataProvider dataProvider, MotionEvent event, EditText editText) {
        // Outside multi-select, lifting the finger clears the long-press highlight on every
        // pressed attachment span.
        boolean isMultiSelecting = MultiSelectState.isMultiSelecting();
        if (!isMultiSelecting)
            cancelTouchFeedback(editText);
        return false;
    }

    @Override
    public boolean onSpanSingleTap(SpanDataProvider dataProvider, MotionEvent event) {
        return false;
    }

    protected abstract String getAltText();

    protected abstract JSONObject createBaseJson();

    public AttachmentBean getAttachmentBean() {
        return attachmentBean;
    }

    /** The attachment's file: its name in the notes' folder for its type. */
    public String getFilePath() {
        return FileUtils.getInstance(getAppContext()).getNotesResPath(".vivoNotes", getFileType()) + "/" + attachmentBean.getName();
    }

    public abstract FileUtils.TYPE getFileType();

    protected Context getAppContext() {
        return NotesBaseApplication.getInstance().getApplicationContext();
    }

    /**
     * Returns 0 when the file exists; otherwise the result depends on the bean's download status.
     * Status 0 or 6 gives 100 under synergy. Without synergy, status 6 gives 1, and status 0 gives
     * 1 with a resource key or -1 without. Statuses 1, 2 and 3 give 100, 4 gives 1, 5 gives -1 and
     * any other status gives 100. No bean and no file give -1.
     */
    public int getDisplayState() {
        int displayState = -1;
        if (FileUtils.getInstance(NotesBaseApplication.getInstance().getApplicationContext()).isFileExists(getFilePath())) {
            displayState = 0;
        } else if (attachmentBean != null) {
            if (attachmentBean.getDownloadStatus() == 0 || attachmentBean.getDownloadStatus() == 6) {
                if (!NoteSynergyHelper.getInstance().hasSynergy()) {
                    if (!TextUtils.isEmpty(attachmentBean.getResourceKey()) || attachmentBean.getDownloadStatus() != 0) {
                        return 1;
                    }
                } else {
                    return 100;
                }
            } else if (attachmentBean.getDownloadStatus() == 1 || attachmentBean.getDownloadStatus() == 2 || attachmentBean.getDownloadStatus() == 3) {
                return 100;
            } else if (attachmentBean.getDownloadStatus() == 4) {
                return 1;
            } else {
                if (attachmentBean.getDownloadStatus() != 5) {
                    return 100;
                }
            }
        }
        return displayState;
    }

    @Override
    public void setAIExecuteState(boolean isExecute) {
        this.aiExecuteState = isExecute;
    }

    protected abstract String getSuffix();

    public String getBodyJson() {
        return toJsonString(attachmentBean.getName());
    }

    /**
     * Starts from the subclass's base JSON, or an empty object when that is null, then adds
     * filename, name and alt. putOpt skips null values, so a null name leaves that key out. On a
     * JSONException, the error is logged and the object built so far is returned.
     */
    public String toJsonString(String fileName) {
        JSONObject json = createBaseJson();
        if (json == null) {
            json = new JSONObject();
        }

        try {
            LogUtils2.debug("BaseAttachSpan", "getJsonString: mAttachmentBean= " + attachmentBean);
            json.putOpt("filename", fileName);
            json.putOpt("name", getDisplayName());
            json.putOpt("alt", getAltText());
        } catch (JSONException e) {
            LogUtils2.exception("BaseAttachSpan", "getJsonString: ", e);
        }

        return json.toString();
    }

    public SpanTouchHandler getTouchHelper() {
        return touchHandler;
    }

    public abstract String getDisplayName();

    /**
     * Moves the last drawn top-left corner into the parent's coordinates. It adds padding start,
     * padding top, the view's top, and the start and top margins. For example, hit corner (20,
     * 50), padding 16/8, view top 100 and margins 12/4 give (48, 162). The layout params must be
     * MarginLayoutParams.
     */
    public Point getAnchorPoint(EditText editText) {
        if (hitRect == null) {
            return new Point();
        }
        Point anchor = new Point(hitRect.left, hitRect.top);
        anchor.offset(editText.getPaddingStart(), editText.getPaddingTop() + editText.getTop());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        anchor.offset(params.getMarginStart(), params.topMargin);
        return anchor;
    }

    public void setAttachmentBean(AttachmentBean attachmentBean) {
        this.attachmentBean = attachmentBean;
    }

    public abstract void setFileName(String fileName);

    /**
     * Uses the file's MD5 when one is returned, and otherwise falls back to the bean name. For
     * example, name "a.m4a" with no MD5 gives "a.m4a.temp".
     */
    public String getTempCopyName() {
        String md5 = FileUtils.getInstance(NotesBaseApplication.getInstance().getApplicationContext()).getFileMd5(getFilePath());
        if (md5 == null && attachmentBean != null) {
            md5 = attachmentBean.getName();
        }
        LogUtils2.debug("BaseAttachSpan", "getTempCopyName: md5 = " + md5);
        return md5 + ".temp";
    }

    public boolean isPressed() {
        return pressed || longPressed;
    }

    protected void clearTempFlag() {
        hasTempCopy = false;
    }

    /**
     * Stores the temp name in filePath; getFilePath still builds its path from the bean name.
     */
    protected void markTempCopy(String tempName) {
        hasTempCopy = true;
        filePath = tempName;
    }

    protected void setPressedState(boolean pressed) {
        this.pressed = pressed;
    }
}
