/*
 * Embeds a transcription-transfer attachment in a note's editable text as a fixed-size span,
 * backed by an AITransferSpanData that holds the source file name, digest and counts. create sets
 * the size from the measured name width and AITransferParser.HEIGHT and attaches the current
 * owner's refresh callback. measureWidth and drawContent2 lay the span out and draw it, recording
 * its text range in the data. refreshOriginalSummary rewrites matching spans and their resources
 * rows. getRepresentation rebuilds plain text from the transcript file, and onSpanLongPress opens
 * an action menu when that file exists.
 */
package com.android.notes.aitransfer;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.EditText;

import spanaction.SpanOperation;

import spanapi.ExportableSpan;
import spanapi.SpanCallback;
import spanapi.SpanEditable;
import spanapi.SpanPresenter;
import spanapi.SpanSizer;

import spanpart.DigestPart;
import spanpart.PicturePart;
import spanpart.RecordPart;
import spanpart.TitlePart;

import com.android.notes.AiCreationOwner;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.db.data.AttachmentBean;
import com.android.notes.recorder.RecordFileNameHelper;
import com.android.notes.span.adjust.AdjustAware;
import com.android.notes.span.attachment.AttachmentFileChecker;
import com.android.notes.span.attachment.BaseAttachSpan;
import com.android.notes.span.base.SpanActionHandler;
import com.android.notes.span.base.SpanDataProvider;
import com.android.notes.templet.TemplateItem;
import com.android.notes.templet.span.BaseAttachTemplateSpan;
import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.ThreadUtils;

import ai.AIStateAware;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import meetdata.MeetContentItem;
import spanstate.SpanMarker;
import meetdata.TransferDataLoader;

import recordreport.AINotesRecordSpanUtils;

import transfer.AITransferParser;

import anchor.BarAnchorHelper;

import spanexport.SpanContentProvider;
import spanexport.SpanEditListener;
import spanexport.SpanHitTester;

public class AITransferSpan extends BaseAttachTemplateSpan implements AIStateAware, ExportableSpan, SpanContentProvider, SpanDataProvider, SpanActionHandler, AdjustAware, SpanMarker, SpanPresenter, SpanSizer, SpanEditable, SpanEditListener, SpanCallback, SpanHitTester {

    /**
     * Held only for getMode and setMode.
     */
    private int mode;
    /**
     * Notified after refreshOriginalSummary changes this span's data. It is copied to duplicates
     * and stays null when create finds no current owner.
     */
    private BarAnchorHelper refreshCallback;
    /**
     * Pixel value of 4dp, converted once in the constructor and added below the line top when
     * drawContent2 sets the bounds.
     */
    private int margin;
    /**
     * Chooses the draw height in drawContent2: 0 places the drawing near the line bottom, 1 also
     * lifts it by the font descent, and 2 centres it between top and bottom.
     */
    private int alignMode = 0;
    /**
     * Reused on every draw instead of being allocated each time. It holds where the drawable was
     * painted and is handed over as the touch rect.
     */
    private Rect drawRect = new Rect();
    private boolean selected = false;


    /**
     * Sets span type 6, the same type AITransferSpanData passes to its base, and converts the
     * margin once. It then reports an event with the scene and whether any recordings exist; null
     * data skips only the report.
     */
    public AITransferSpan(Drawable d, AITransferSpanData attachmentBean) {
        super(d, attachmentBean);
        setSpanType(6);
        margin = DisplayUtils.dpToPx(4.0F);
        if (attachmentBean != null) {
            AINotesRecordSpanUtils.reportEvent(attachmentBean.getScene(), attachmentBean.getRecordNum() > 0);
        }
    }

    // The long-press menu accepts every entry for this span.
    private static boolean isAlwaysAllowed(SpanOperation operation) {
        return true;
    }

    /**
     * Makes the line reserve the whole span height above the baseline: ascent and top become minus
     * size.bottom, and descent and bottom become 0. For example, a size rect with bottom 120 gives
     * ascent -120 and descent 0.
     */
    @Override
    public int measureWidth(int index, Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect size = getSizeRect(null, index);
        if (fm != null) {
            fm.ascent = -size.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return getMeasuredWidth(size);
    }


    /**
     * The transparent ColorDrawable carries no content; its bounds fix the span size, computed the
     * same way as createBounds. The refresh callback comes from whatever owner
     * AttachmentFileChecker reports as current, if there is one.
     */
    public static AITransferSpan create(AITransferSpanData attachmentBean) {
        Drawable d = new ColorDrawable(0);
        Rect rect = new Rect(0, 0, RecordFileNameHelper.measureNameWidth(NotesBaseApplication.getInstance().getApplicationContext()), AITransferParser.HEIGHT);
        d.setBounds(rect);
        AITransferSpan aiNotesRecordSpan = new AITransferSpan(d, attachmentBean);
        AiCreationOwner currentOwner = AttachmentFileChecker.getCurrentOwner();
        if (currentOwner != null) {
            aiNotesRecordSpan.setRefreshCallback(currentOwner.getRefreshCallback());
        }
        return aiNotesRecordSpan;
    }

    /**
     * Recomputed on each call, so getSpanHeight, getSpanWidth and measure follow any change in the
     * measured name width.
     */
    @Override
    public Rect createBounds() {
        return new Rect(0, 0, RecordFileNameHelper.measureNameWidth(getAppContext()), AITransferParser.HEIGHT);
    }

    /**
     * Returns true when at least one AITransferSpan in the EditText's text names the given
     * original file, and updates every match, not only the first. An empty or null digest is
     * stored as the encoding of an empty string. In that case onlyPic becomes 1 when there are
     * pictures but no recordings: picNum 2 with recordNum 0 gives onlyPic 1. A non-empty digest
     * always leaves onlyPic 0.
     */
    public static boolean refreshOriginalSummary(EditText editText, String originalFileName, String digest, int picNum, int recordNum) {
        if (editText == null || TextUtils.isEmpty(originalFileName)) {
            LogUtils2.warn("AITransferSpan", "refreshOriginalSummary: check params");
            return false;
        }
        Editable editable = editText.getEditableText();
        boolean find = false;
        boolean onlyPic = false;

        if (TextUtils.isEmpty(digest)) {
            digest = "";
            onlyPic = picNum > 0 && recordNum == 0;
        }

        // The digest is stored URL-safe Base64 encoded.
        String base64Text = Base64.getUrlEncoder().encodeToString(digest.getBytes(StandardCharsets.UTF_8));
        // Spans without AITransferSpanData are skipped, because getSpanData returns null for any
        // other view-data type.
        AITransferSpan[] spans = editable.getSpans(0, editable.length(), AITransferSpan.class);
        for (AITransferSpan span : spans) {
            if (span == null || span.getSpanData() == null) {
                continue;
            }
            AITransferSpanData spanData = span.getSpanData();
            if (TextUtils.equals(spanData.getOriginalFileName(), originalFileName)) {
                spanData.setRecordNum(recordNum);
                spanData.setPicNum(picNum);
                spanData.setOnlyPic(onlyPic ? 1 : 0);
                spanData.setDigest(base64Text);
                // Each matching span gets its own timestamp, and the same value is written to that
                // file's resources row.
                long updateTime = System.currentTimeMillis();
                spanData.setUpdateTime(updateTime);
                find = true;
                // The database write is queued with ThreadUtils.runAsync, so it may finish after
                // this method has returned.
                updateResourceRecord(originalFileName, updateTime);
                span.updateViewData(spanData);
                // With no callback, the data still changes but no refresh is requested.
                BarAnchorHelper callback = span.getRefreshCallback();
                if (callback != null) {
                    callback.onRefresh(span);
                    callback.refresh();
                }
            }
        }
        return find;
    }

    /**
     * Marks every resources row whose name exactly equals the file name as dirty with a changed
     * file entity, and sets both its text update time and update time to the given value.
     */
    private static void updateResourceRecord(String originalFileName, long updateTime) {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("dirty", 1);
                values.put("resource_file_entity_change", 1);
                values.put("resource_text_update_time", updateTime);
                values.put("update_time", updateTime);
                NotesBaseApplication.getInstance().getApplicationContext().getContentResolver().update(VivoNotesContract.Resources.CONTENT_URI, values,
                        "name = ?", new String[]{originalFileName});
            }
        });
    }

    /**
     * Same start marker that AITransferSpanData.getSpanTagString puts before the JSON content tag.
     */
    @Override
    protected String getPrefix() {
        return "#_TRANSFER_START";
    }

    /**
     * Same end marker that AITransferSpanData.getSpanTagString puts after the JSON content tag.
     */
    @Override
    protected String getSuffix() {
        return "TRANSFER_END_#";
    }

    /**
     * Joins the transfer text folder and the original file name, the same path getRepresentation
     * loads from. It returns an empty string when there is no span data, and onSpanLongPress
     * checks this path for existence.
     */
    @Override
    public String getFilePath() {
        return getSpanData() != null ? FileUtils.getInstance(NotesBaseApplication.getInstance().getApplicationContext()).getTransferTextPath() + "/" + getSpanData().getOriginalFileName() : "";
    }

    /**
     * The file name is taken only from the span data, so this override ignores its argument.
     */
    @Override
    public void setFileName(String fileName) {
    }

    @Override
    public String getTitle() {
        AITransferSpanData viewData = getSpanData();
        return viewData == null ? "" : viewData.getDisplayNameFromFileName();
    }

    @Override
    protected int getSpanHeight() {
        Rect rect = createBounds();
        return rect.height();
    }

    @Override
    protected int getSpanWidth() {
        Rect rect = createBounds();
        return rect.width();
    }

    @Override
    public FileUtils.TYPE getFileType() {
        return FileUtils.TYPE.TYPE_TRANSFER_TEXT;
    }

    @Override
    public String getAltText() {
        return "";
    }

    /**
     * Adds parts in display order: the title, the digest only when one is stored, the records only
     * when recordNum is positive, and the pictures always. It adds nothing when attachmentBean is
     * not AITransferSpanData.
     */
    @Override
    public void addSpanParts() {
        AttachmentBean viewData = attachmentBean;
        AITransferSpanData aiNotesRecordSpanData = null;
        if (viewData instanceof AITransferSpanData) {
            aiNotesRecordSpanData = (AITransferSpanData) viewData;
        }

        if (aiNotesRecordSpanData == null) {
            return;
        }
        boolean isDigestEmpty = TextUtils.isEmpty(aiNotesRecordSpanData.getDigest());
        addPart(new TitlePart());
        if (!isDigestEmpty) {
            addPart(new DigestPart());
        }
        if (aiNotesRecordSpanData.getRecordNum() > 0) {
            addPart(new RecordPart());
        }
        addPart(new PicturePart());
    }


    /**
     * Narrows the base view data to this type. Callers must handle the null returned for any other
     * type, which replaces a failing cast.
     */
    @Override
    public AITransferSpanData getSpanData() {
        BaseSpanViewData viewData = super.getSpanData();
        if (viewData instanceof AITransferSpanData) {
            return (AITransferSpanData) viewData;
        } else {
            LogUtils2.info("AITransferSpan", "getViewData null, else will case ClassCastException");
            return null;
        }
    }

    @Override
    public BaseAttachSpan duplicateSpan() {
        return null;
    }

    /**
     * Null when there is no span data; otherwise the same JSON that getSpanTagString wraps in
     * markers.
     */
    @Override
    protected JSONObject createBaseJson() {
        return getSpanData() != null ? getSpanData().getContentTag() : null;
    }

    /**
     * Copies the data through the copy constructor and goes through create, which reports an event
     * and may attach the current owner's callback. The result then gets this span's own callback
     * instead, even when that is null.
     */
    @Override
    public AITransferSpan duplicate() {
        AITransferSpan aiNotesRecordSpan = create(new AITransferSpanData(getSpanData()));
        aiNotesRecordSpan.setRefreshCallback(refreshCallback);
        return aiNotesRecordSpan;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean select) {
        selected = select;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Takes the size from this span's bounds, or from the drawable's bounds while the span's own
     * are still empty. It moves that size to the top-left corner of the base class result when
     * that result is non-empty. For example, a 300x120 size and a base rect at (16, 400) give (16,
     * 400, 316, 520).
     */
    @Override
    public Rect getRealBounds() {
        Rect rect;
        if (getBounds().isEmpty() && getDrawable() != null && !getDrawable().getBounds().isEmpty()) {
            rect = new Rect(getDrawable().getBounds());
        } else {
            rect = new Rect(getBounds());
        }
        Rect res = super.getRealBounds();
        if (res != null && !res.isEmpty()) {
            int top = res.top;
            int left = res.left;
            rect.set(left, top, left + rect.width(), top + rect.height());
        }
        return rect;
    }


    /**
     * True only once the content layout exists and reports content.
     */
    public boolean isReady() {
        return contentLayout != null && contentLayout.hasContent();
    }

    /**
     * The result list is read right after load(false) returns; if the loader has not called back
     * by then, the initial empty list makes this return an empty string. Otherwise the text is
     * built in this order: the first summary item with text, prefixed by its label; a speech-text
     * heading; then each paragraph's title and content on separate lines.
     */
    @Override
    public String getRepresentation(Spannable spanned, int start) {
        StringBuilder res = new StringBuilder();
        Context context = NotesBaseApplication.getInstance().getApplicationContext();
        AITransferSpanData transferSpanData = getSpanData();
        if (transferSpanData == null) {
            return res.toString();
        }
        AtomicReference<List<MeetContentItem>> rst = new AtomicReference<>(new ArrayList<>());
        TransferDataLoader parser = new TransferDataLoader(context, FileUtils.getInstance(context).getTransferTextPath() + "/" + transferSpanData.getOriginalFileName(), rst::set);
        parser.load(false);
        List<MeetContentItem> meetDataListBeans = rst.get();
        if (meetDataListBeans == null || meetDataListBeans.isEmpty()) {
            LogUtils2.warn("AITransferSpan", "getRepresentation: meetDataListBeans  isEmpty");
            return res.toString();
        }
        // Item type 1 is the summary, type 3 a transcribed paragraph.
        for (int i = 0; i < meetDataListBeans.size(); i++) {
            MeetContentItem meetDataListBean = meetDataListBeans.get(i);
            if (meetDataListBean.getType() == 1 && !TextUtils.isEmpty(meetDataListBean.getText())) {
                res.append(ResourceUtils.getString(R.string.txt_summary_description) + meetDataListBean.getText());
                res.append("\n");
                // Only the first summary with non-empty text is used.
                break;
            }
        }
        res.append(ResourceUtils.getString(R.string.txt_speech_text_desc));
        res.append("\n");
        for (int i = 0; i < meetDataListBeans.size(); i++) {
            try {
                MeetContentItem meetDataListBean = meetDataListBeans.get(i);
                if (meetDataListBean.getType() == 3) {
                    if (!TextUtils.isEmpty(meetDataListBean.getTitle())) {
                        res.append(meetDataListBean.getTitle());
                        res.append("\n");
                    }
                    if (!TextUtils.isEmpty(meetDataListBean.getContent())) {
                        res.append(meetDataListBean.getContent().toString());
                        res.append("\n");
                    }
                }
            } catch (Exception e) {
                // A failure on one item is logged and skipped, so the remaining paragraphs are
                // still written.
                LogUtils2.error("AITransferSpan", "---getRepresentation--- error", e);
            }
        }
        String rstpText = res.toString();
        // An empty result becomes a single newline, the same text getPlaceholder returns.
        return !TextUtils.isEmpty(rstpText) ? rstpText : "\n";
    }

    @Override
    public String getTypeName() {
        return "AITransferSpan";
    }


    /**
     * Moves the span's bounds to margin pixels below the line top and stores start and end in the
     * data, so the last drawn text range can be read back from it. It then picks the draw height
     * from alignMode.
     */
    @Override
    public void drawContent2(int lineIndex, Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Rect bound = getDrawable().getBounds();
        setBoundsAt((int) x, top + margin, (int) (x + bound.width()), top + margin + bound.height());
        AITransferSpanData transferSpanData = getSpanData();
        if (transferSpanData != null) {
            transferSpanData.aiTransferSpanStart = start;
            transferSpanData.aiTransferSpanEnd = end;
        }
        // Mode 0 position: with bottom 500, drawable bottom 120 and 10dp equal to 30px, this gives
        // 500 - 120 - 30 = 350.
        int tempy = bottom - bound.bottom - DisplayUtils.dpToPx(10.0F);
        if (alignMode == 1) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            tempy -= fm.descent;
        } else if (alignMode == 2) {
            tempy = top + (bottom - top) / 2 - bound.height() / 2;
        }
        drawRect.set((int) x, tempy, (int) (x) + bound.width(), tempy + bound.height());
        // The touch rect is the painted rectangle, which can differ from the bounds set above
        // because alignMode moves the drawing.
        setTouchRect(drawRect);
        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, tempy);
        getDrawable().draw(canvas);
        canvas.restore();
        if (getSpanData() != null) {
            getSpanData().setStart(start);
            getSpanData().setEnd(end);
        }
    }

    /**
     * Resets the drawable to freshly computed bounds, so its size follows the current name width.
     */
    public void measure() {
        Rect rect = createBounds();
        getDrawable().setBounds(rect);
    }

    @Override
    public String getPlaceholder() {
        return "\n";
    }

    @Override
    protected String getLabel() {
        return getDisplayName();
    }

    @Override
    public String getDisplayName() {
        AITransferSpanData viewData = getSpanData();
        return viewData == null ? "" : viewData.getDisplayNameFromFileName();
    }

    @Override
    public TemplateItem findTemplateItem(int position, int x, int y) {
        return null;
    }

    /**
     * Shows the menu only when an EditText is given and a file exists at getFilePath; otherwise it
     * returns false and leaves the press unhandled. Before showing, it sets the pressed state,
     * starts touch handling and rebuilds the parts. The menu covers this span's current start and
     * end in the text and allows every operation.
     */
    @Override
    public boolean onSpanLongPress(EditText e, SpanDataProvider spanDataProvider, int rawX, int rawY) {
        boolean fileExists = FileUtils.getInstance(NotesBaseApplication.getInstance().getApplicationContext()).isFileExists(getFilePath());
        LogUtils2.debug("AITransferSpan", "defaultLongClick: et : " + e + ", fileExists = " + fileExists);
        if (e != null && fileExists) {
            setPressedState(true);
            beginTouch();
            addSpanParts();
            contentLayout.showActionMode(e, this, e.getEditableText().getSpanStart(this), e.getEditableText().getSpanEnd(this), AITransferSpan::isAlwaysAllowed);
            return true;
        }
        return false;
    }

    public BarAnchorHelper getRefreshCallback() {
        return refreshCallback;
    }

    public void setRefreshCallback(BarAnchorHelper refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

}
