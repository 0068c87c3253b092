/*
 * Renders a recording attachment as a block card in the note editor and connects it to the
 * editor's span machinery: sizing, drawing, long-press menus, plain-text export and copying. The
 * record's fields live in a NotesRecordSpanData that the base class holds as view data, and nearly
 * every accessor reads through getViewData. computeBounds sets the size: the width comes from the
 * compact flag and the height is 62 dp or the convert-card height. drawRecordIcon records where
 * the card was drawn so callers can line up with it. A long press on a card whose file exists
 * first fills the menu through initMenuItems, then opens action mode, where canPerformOperation
 * screens copy, share and delete.
 */
package com.android.notes.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import callback.RecordCallback;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Toast;

import spanaction.SpanOperation;

import spanstate.SpanActionAware;
import spanstate.SpanContentAware;
import spanstate.SpanMarker;
import spanstate.SpanStateAware;
import spanstate.SpanVisibilityAware;

import spanmenu.ClickOperation;
import spanmenu.CopyOperation;
import spanmenu.DeleteOperation;
import spanmenu.SaveOperation;
import spanmenu.ShareOperation;
import spanmenu.SpanMenuBuilder;
import spanmenu.ContentLayoutHolder;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.span.adjust.SpanAdjustable;
import com.android.notes.span.attachment.AttachmentFileChecker;
import com.android.notes.span.attachment.BaseAttachSpan;
import com.android.notes.span.base.SpanDataProvider;
import com.android.notes.span.base.SpanValidator;
import com.android.notes.templet.TemplateSpanHolder;
import com.android.notes.templet.TempletUtils;
import com.android.notes.templet.span.BaseAttachTemplateSpan;
import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NetworkUtils;
import com.android.notes.utils.ResourceUtils;

import contentsource.SpanContentSource;

import feature.SpanFeature;

import recordui.RecordActionListener;
import recordui.RecordTextFormatter;

import cleaner.ActivityCleaner;

import spanapi.ExportableSpan;
import spanapi.LineFeedAware;
import spanapi.ResizableSpan;
import spanapi.SpanHolderAware;
import spanapi.XhtmlSpan;

import java.io.File;

import org.json.JSONObject;

/**
 * Block span that always takes a line of its own, since both line-feed hooks return true, and
 * whose shadow is scaled by half on each axis.
 */
public class NotesRecordSpan extends BaseAttachTemplateSpan
        implements SpanFeature, ExportableSpan, ResizableSpan,
        SpanDataProvider, SpanValidator, SpanAdjustable,
        SpanMarker, SpanContentAware, SpanStateAware, SpanActionAware,
        SpanHolderAware, SpanVisibilityAware, LineFeedAware, XhtmlSpan, SpanContentSource {
    /**
     * Passed to setVerticalPadding by every constructor.
     */
    private static final int PADDING_TOP_BOTTOM = 4;

    /**
     * Shared with duplicates and template copies. When it reports active, getSpanStartOffset
     * returns 0 and createTemplateSpan switches to a blank drawable.
     */
    private RecordActionListener mListener;
    /**
     * Reused on every draw to hold the card's on-canvas rectangle, so drawing creates no new Rect.
     */
    private Rect mDrawBounds = new Rect();

    /**
     * Told the current record name whenever notifyNameCallback is called.
     */
    private RecordNameCallback mNameCallback;
    /**
     * Chooses vertical placement in drawRecordIcon. 0 anchors the card 10 dp above the line
     * bottom, 1 also lifts it by the font descent, and 2 centers it. Only the bitmap constructor
     * sets 2, and nothing in this class sets 1.
     */
    private int mPositionFrom = 0;

    @Override
    public boolean endWithLineFeed() {
        return true;
    }

    @Override
    public float shadowScaleX() {
        return 0.5f;
    }

    @Override
    public float shadowScaleY() {
        return 0.5f;
    }
    @Override
    public boolean startWithLineFeed() {
        return true;
    }

    /**
     * Receives the record name after notifyNameCallback runs.
     */
    public interface RecordNameCallback {
        void onRecordRenamed(String newName);
    }

    /**
     * Copies recordName into the data's name and sets mPadding to 4 dp, the offset drawRecordIcon
     * adds below the line top for the content bounds.
     */
    public NotesRecordSpan(Drawable drawable, NotesRecordSpanData t) {
        super(drawable, t);
        t.setName(t.recordName);
        setVerticalPadding(PADDING_TOP_BOTTOM);
        mPadding = DisplayUtils.dpToPx(4.0F);
        ViewConfiguration.get(NotesBaseApplication.getInstance().getApplicationContext());

    }

    /**
     * Same as the first constructor, except n is forwarded to the base class; createTemplateSpan
     * passes getTemplateType() here.
     */
    public NotesRecordSpan(Drawable drawable, NotesRecordSpanData t, int n) {
        super(drawable, t, n);
        t.setName(t.recordName);
        setVerticalPadding(PADDING_TOP_BOTTOM);
        mPadding = DisplayUtils.dpToPx(4.0F);
        ViewConfiguration.get(NotesBaseApplication.getInstance().getApplicationContext());

    }

    /**
     * Wraps the bitmap in a BitmapDrawable. mPadding stays 0, and mPositionFrom becomes 2, so this
     * span is drawn centered in its line.
     */
    public NotesRecordSpan(Context context, Bitmap bitmap, NotesRecordSpanData t) {
        super(new BitmapDrawable(context.getResources(), bitmap), t);
        t.setName(t.recordName);
        mPositionFrom = 2;
        setVerticalPadding(PADDING_TOP_BOTTOM);
        ViewConfiguration.get(NotesBaseApplication.getInstance());

    }

    /**
     * True only for record state 2 or 18; missing data counts as not special.
     */
    private boolean isRecordStateSpecial(NotesRecordSpanData data) {
        if (data == null) {
            return false;
        }
        int recordState = data.recordState;
        return recordState == 2
                || recordState == 18;
    }


    /**
     * Carried over by duplicate, copyAttachSpan and createTemplateSpan.
     */
    private boolean checked;
    /**
     * Stored and returned as is; this class never interprets it.
     */
    private int state;
    private ActivityCleaner contentHolder;

    /**
     * Run by the menu's ClickOperation through runClickAction; a null value makes the click do
     * nothing.
     */
    private Runnable clickAction;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    private void runClickAction() {
        if (clickAction != null) {
            clickAction.run();
        }
    }

    public void setEditable(boolean editable) {

    }


    /**
     * Filter handed to showActionMode. If isValidState passes, copy, share and delete are refused
     * with a toast. States 4 and 2 get the online wording and every other state gets the broken
     * wording. Any other operation, or any state that isValidState rejects, is allowed. For
     * example, state 4 with a CopyOperation shows the online copy message and returns false, while
     * state 0 returns true for everything.
     */
    private boolean canPerformOperation(SpanOperation operation) {
        if (isValidState()) {
            boolean isOnline = getRecordState() == 4
                    || getRecordState() == 2;

            // Missing data yields state -1, which passes isValidState, so copy is refused with the
            // broken message.
            if (operation instanceof CopyOperation) {
                Toast.makeText(
                        NotesBaseApplication.getInstance().getTopActivity(),
                        isOnline
                                ? R.string.text_copy_a_online_record_file
                                : R.string.text_copy_a_broken_record_file,
                        Toast.LENGTH_SHORT
                ).show();
                return false;
            } else if (operation instanceof ShareOperation) {
                Toast.makeText(
                        NotesBaseApplication.getInstance().getTopActivity(),
                        isOnline
                                ? R.string.text_forward_a_online_record_file
                                : R.string.text_forward_a_broken_record_file,
                        Toast.LENGTH_SHORT
                ).show();
                return false;
            } else if (operation instanceof DeleteOperation) {
                Toast.makeText(
                        NotesBaseApplication.getInstance().getTopActivity(),
                        isOnline
                                ? R.string.text_delete_a_online_record_file
                                : R.string.text_delete_a_broken_record_file,
                        Toast.LENGTH_SHORT
                ).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves drawable choice and sizing to RecordFileNameHelper.createSpan.
     */
    public static NotesRecordSpan fromData(NotesRecordSpanData t) {
        return RecordFileNameHelper.createSpan(t);
    }

    /**
     * Uses a transparent ColorDrawable sized to the helper's maximum width and to the card height.
     * Layout can then reserve the card's space without any image.
     */
    public static NotesRecordSpan createPlaceholder(NotesRecordSpanData t) {
        Drawable drawable = new ColorDrawable(0);
        Context appContext = NotesBaseApplication.getInstance().getApplicationContext();
        int maxWidth = RecordFileNameHelper.getMaxWidth(appContext);
        drawable.setBounds(0, 0, maxWidth,
                DisplayUtils.dpToPx(appContext, t.isShowConvertCard() ? RecordCardSpec.CONVERT_CARD_HEIGHT : 62));
        return new NotesRecordSpan(drawable, t);
    }

    /**
     * Same height rule as computeBounds; missing data gives 62 dp.
     */
    private int getCardHeight() {
        NotesRecordSpanData data = getViewData();
        return DisplayUtils.dpToPx(data != null && data.isShowConvertCard()
                ? RecordCardSpec.CONVERT_CARD_HEIGHT : 62.0F);
    }

    /**
     * Both variants derive from the available width minus the template's horizontal padding;
     * mIsCompact picks which helper applies.
     */
    private int getCardWidth() {
        if (mIsCompact) {
            return RecordFileNameHelper.getCompactWidth(getAvailableWidth(), TempletUtils.getHorizontalPadding());
        } else {
            return RecordFileNameHelper.getNormalWidth(getAvailableWidth(), TempletUtils.getHorizontalPadding());
        }
    }

    private boolean isTypeTwo() {
        NotesRecordSpanData data = getRecordData();
        return data != null && data.recordType == 2;
    }

    private boolean isTypeThree() {
        NotesRecordSpanData data = getRecordData();
        return data != null && data.recordType == 3;
    }

    /**
     * False for states 0, 3, 15, 19, 20 and 21. Every other value counts as valid, including the
     * -1 that getRecordState returns for missing data.
     */
    private boolean isValidState() {
        int recordState = getRecordState();
        return recordState != 0
                && recordState != 15
                && recordState != 3
                && recordState != 21
                && recordState != 19
                && recordState != 20;
    }

    private boolean isAssociateData(NotesRecordSpanData recordData) {
        if (recordData == null) {
            return false;
        }
        return recordData.isAssociateRecord();
    }

    /**
     * Unlike copyAttachSpan, this builds a new data object through the copy constructor. The
     * drawable, listener, compact flag and checked flag carry over; the click action, index and
     * name callback do not.
     */
    @Override
    public NotesRecordSpan duplicate() {
        // 创建新数据对象，复用原有数据
        NotesRecordSpanData data = new NotesRecordSpanData(this.getRecordData());
        // 创建新 Span，复用原 Drawable
        NotesRecordSpan copy = new NotesRecordSpan(
                getSpanDrawable(),
                data
        );
        // 复制所有关键配置
        copy.setChecked(this.checked);
        // setCompact acts only on a change, so passing true here resizes the drawable that both
        // spans share to the compact card size.
        copy.setCompact(this.mIsCompact);
        copy.setListener(this.mListener);
        return copy;
    }

    @Override
    public String getReplacement() {
        return "";
    }

    public int getIndex() {
        return index;
    }

    public boolean isAssociate() {
        return isAssociateData(getRecordData());
    }

    /**
     * Builds a plain-text form of the card. The first line is the localized record label and the
     * display name, followed by a summary block and a text block. Each block appears only when
     * non-empty and goes through RecordTextFormatter. ss and offset do not affect the result.
     */
    @Override
    public String getRepresentation(Spannable ss, int offset) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ResourceUtils.getStringRes(R.string.file_type_record));
        stringBuilder.append(getRecordData().getDisplayNameFromFileName());
        stringBuilder.append("\n");
        NotesRecordSpanData recordData = getRecordData();
        // The summary text is appended without a trailing newline, so the text block header
        // follows it directly.
        if (!TextUtils.isEmpty(recordData.getRecordTextSummary())) {
            stringBuilder.append(ResourceUtils.getStringRes(R.string.record_summarize));
            stringBuilder.append("\n");
            stringBuilder.append(RecordTextFormatter.format(recordData.getRecordTextSummary()));
        }
        NotesRecordSpanData data = getRecordData();
        if (!TextUtils.isEmpty(data.getRecordTextContent())) {
            stringBuilder.append(ResourceUtils.getStringRes(R.string.record_text));
            stringBuilder.append("\n");
            stringBuilder.append(RecordTextFormatter.format(data.getRecordTextContent()));
        }
        return stringBuilder.toString();
    }

    @Override
    public void drawContent(Canvas canvas, CharSequence text,
                            int start, int end,
                            float x, int top, int y, int bottom,
                            Paint paint) {
        // Draws with this span's stored index, not a value from the layout.
        drawRecordIcon(index, canvas, text, start, end, x, top, y, bottom, paint);
    }

    public void reset() {

    }

    @Override
    protected String getHolderTag() {
        return "__RECORD__";
    }

    @Override
    protected String getPrefix() {
        return "";
    }

    @Override
    public boolean isBlockSpan() {
        return true;
    }

    /**
     * Opens the menu only when an editor is given and the file at getRecordFilePath exists;
     * otherwise it returns false. The pressed state and touch begin first. initMenuItems must fill
     * the options before showActionMode reads them, and canPerformOperation then filters each
     * chosen operation.
     */
    @Override
    public boolean onSpanLongPress(final EditText et, SpanDataProvider spanDataProvider, int start, int end) {
        boolean existA = FileUtils
                .getInstance(NotesBaseApplication.getInstance().getApplicationContext())
                .isFileExists(getRecordFilePath());

        LogUtils2.debug("NotesRecordSpan", "defaultLongClick: et : " + et + ", fileExists = " + existA);
        // Reported on every long press, whether or not the menu opens.
        AttachmentFileChecker.report("2", "4");
        if (et != null && (existA)) {
            //launch action mode
            setPressedState(true);
            beginTouch();
            initMenuItems();
            contentLayout.showActionMode(et, this, start, end, operation -> canPerformOperation(operation));
            return true;
        }
        return false;
    }

    public void setRecordData(NotesRecordSpanData data) {
        updateViewData(data);
    }

    /**
     * Narrows the base view data to the record type. Returns null with a warning when the data is
     * absent or of another type. Several getters below dereference the result without a check.
     */
    @Override
    public NotesRecordSpanData getViewData() {
        BaseSpanViewData spanViewData = super.getViewData();
        if (spanViewData instanceof NotesRecordSpanData) {
            return (NotesRecordSpanData) spanViewData;
        }
        LogUtils2.warn("NotesRecordSpan", "getViewData null, else will case ClassCastException");
        return null;
    }

    /**
     * Unlike duplicate, the new span shares this span's data object and drawable, so edits to one
     * span's data show in the other.
     */
    @Override
    public BaseAttachSpan copyAttachSpan() {
        NotesRecordSpan recordSpan = new NotesRecordSpan(getSpanDrawable(), getViewData());
        recordSpan.setListener(getListener());
        recordSpan.setCompact(mIsCompact);
        recordSpan.setChecked(checked);
        return recordSpan;
    }

    @Override
    public FileUtils.TYPE getFileType() {
        return FileUtils.TYPE.TYPE_RECORD;
    }

    /**
     * An associate record is always visible. Otherwise the record must have recordIsAssociated
     * set, and either the network is connected or the device passes
     * DeviceTypeChecker.isTargetDevice().
     */
    public boolean isAssociatedVisible() {
        NotesRecordSpanData recordData = getViewData();
        if (recordData == null) {
            return false;
        }
        if (recordData.isAssociateRecord()) {
            return true;
        }
        boolean isAssociatedVisible = recordData.recordIsAssociated
                && (NetworkUtils.isNetworkConnected(NotesBaseApplication.getInstance())
                || DeviceTypeChecker.isTargetDevice());
        return isAssociatedVisible;
    }

    /**
     * Display name plus the suffix for the record name, with every ':' turned into '-'. For
     * example, a display name of "a:b" becomes "a-b" followed by the suffix.
     */
    @Override
    public String getFileKey() {
        return (getViewData().getDisplayNameFromFileName() + RecordFileNameHelper.getFileSuffix(getRecordName())).replaceAll(":","-");
    }

    @Override
    protected String getTypeTitle() {
        return ResourceUtils.getStringRes(R.string.record);
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }


    public void setNameCallback(RecordNameCallback callback) {
        this.mNameCallback = callback;
    }

    public RecordActionListener getListener() {
        return mListener;
    }

    public void setListener(RecordActionListener listener) {
        this.mListener = listener;
    }

    /** The ceiling bar's controls act on this card's recording through its action listener. */
    public RecordCallback getRecordCallback() {
        // Null when no listener is set or when the listener does not implement RecordCallback.
        return mListener instanceof RecordCallback ? (RecordCallback) mListener : null;
    }

    /** Where the card was last drawn in its editor; the ceiling bar lines up with it. */
    public Rect getCeilingSpanOffset() {
        // Returns a copy, so callers cannot move the reused mDrawBounds. All values are zero until
        // the first draw.
        return new Rect(mDrawBounds);
    }

    /** The card's own area, its left the card's inset. */
    public Rect getDarkSpanPadding() {
        // A new Rect on each call, with left and top at 0.
        return computeBounds();
    }

    /**
     * Record types 2 and 3 both count.
     */
    public boolean isMediaRecord() {
        return isTypeTwo() || isTypeThree();
    }

    /**
     * False when no content layout has been attached yet.
     */
    public boolean isActionModeShowing() {
        ContentLayoutHolder holder = contentLayout;
        return holder != null && holder.isShowing();
    }

    public boolean isInSpecialRecordState() {
        return isRecordStateSpecial(getRecordData());
    }

    @Override
    public void onTitleChanged(String newTitle) {

    }


    public void setIndex(int index) {
        this.index = index;
    }


    public ActivityCleaner getContentHolder() {
        return contentHolder;
    }

    public void setContentHolder(ActivityCleaner contentHolder) {
        this.contentHolder = contentHolder;
    }

    public NotesRecordSpanData getRecordData() {
        return getViewData();
    }

    public void setClickAction(Runnable clickAction) {
        this.clickAction = clickAction;
    }

    @Override
    public String getTypeName() {
        return "NotesRecordSpan";
    }

    @Override
    public String getHolder() {
        return "__RECORD__";
    }

    /**
     * Writes to the data object itself, so every span sharing that object, such as one made by
     * copyAttachSpan, sees the new background.
     */
    @Override
    public void setSkinBackground(int background) {
        NotesRecordSpanData spanData = getViewData();
        spanData.noteSkinBg = background;
        setEditable(false);
    }


    /**
     * Compares record names, so two distinct spans over the same recording match.
     */
    public boolean isSameRecord(NotesRecordSpan recordSpan) {
        if (recordSpan == null) {
            return false;
        }
        return this.getTitle().equals(recordSpan.getTitle());
    }

    @Override
    public boolean isCompact() {
        return mIsCompact;
    }

    /**
     * Resizes only when switching into compact mode. The drawable keeps its left and top edges and
     * gets the compact width and the card height. Switching back only clears the flag; measure()
     * restores the normal size.
     */
    @Override
    public void setCompact(boolean isCompact) {
        if (mIsCompact != isCompact) {
            mIsCompact = isCompact;
            if (isCompact) {
                Drawable drawable = getSpanDrawable();
                if (drawable != null) {
                    Rect bounds = drawable.getBounds();
                    int left = bounds.left;
                    int top = bounds.top;
                    int right = left + getCardWidth();
                    int bottom = top + getCardHeight();
                    drawable.setBounds(left, top, right, bottom);
                }
            }
        }
    }

    /**
     * Also moves the drawable to origin 0,0 and applies the current width mode.
     */
    public void measure() {
        Rect bounds = computeBounds();
        getSpanDrawable().setBounds(bounds);
    }

    /**
     * Joins the record directory, the record name and its suffix. An empty name yields an empty
     * string instead of a path.
     */
    @Override
    public String getRecordFilePath() {
        String recordName = getRecordName();
        if (!TextUtils.isEmpty(recordName)) {
            FileUtils fileUtils = FileUtils
                    .getInstance(NotesBaseApplication.getInstance().getApplicationContext());
            String dir = fileUtils.getNotesRecordPath("/.vivoNotes/record");
            return dir + File.separator + recordName + RecordFileNameHelper.getFileSuffix(recordName);
        }
        return "";
    }

    /**
     * Returns null without data. When the name derived from the file is empty, it falls back to
     * the localized record label plus recordIndex.
     */
    public String getDisplayName() {
        NotesRecordSpanData data = getViewData();
        if (data != null) {
            String title = data.getDisplayNameFromFileName();
            if (TextUtils.isEmpty(title)) {
                title = NotesBaseApplication.getInstance().getResources()
                        .getString(R.string.record) + data.recordIndex;
                // Only the fallback is cut. For example, "Record" plus index "12345678901" has 17
                // characters and becomes "Record123456789...".
                if (title.length() > 15) {
                    title = title.substring(0, 15) + "...";
                }
            }
            return title;
        } else {
            return null;
        }
    }

    /**
     * Sends the name currently stored on the data, so call it after the data is renamed.
     */
    public void notifyNameCallback() {
        if (mNameCallback != null) {
            mNameCallback.onRecordRenamed(getRecordName());
        }
    }

    public String getRecordIndex() {
        return getViewData().recordIndex;
    }

    public String getTitle() {
        return getViewData().recordName;
    }

    /**
     * Read by getCardWidth to choose compact or normal width.
     */
    private boolean mIsCompact;

    public int getDuration() {
        return getViewData().recordDuration;
    }


    /**
     * Returns -1 when there is no data, which isValidState then treats as valid.
     */
    public int getRecordState() {
        NotesRecordSpanData data = getRecordData();
        return data != null ? data.recordState : -1;
    }

    public String getRecordName() {
        return getViewData().recordName;
    }

    /**
     * Uses the content bounds recorded at the last draw, so it is false before any draw has set a
     * matching height; the plain 62 dp card also gives false.
     */
    public boolean isCardHeightDefault() {
        Rect realBounds = getContentBounds();
        if (realBounds == null) {
            return false;
        }
        return realBounds.height() == DisplayUtils.dpToPx(RecordCardSpec.CONVERT_CARD_HEIGHT);
    }


    /**
     * Offset added below the line top for content bounds; zero for bitmap-built spans.
     */
    private int mPadding;

    /**
     * Sized from the current width mode and convert-card flag; the span's position plays no part.
     */
    @Override
    public Rect computeBounds() {
        int width = getCardWidth();
        NotesRecordSpanData data = getViewData();
        int height = DisplayUtils.dpToPx(data != null && data.isShowConvertCard() ? RecordCardSpec.CONVERT_CARD_HEIGHT : 62.0F);
        return new Rect(0, 0, width, height);
    }

    /**
     * Content bounds start at x, sit mPadding below top and take the drawable's size;
     * getRealBounds and isCardHeightDefault read them. The draw top is then chosen by
     * mPositionFrom. A BitmapDrawable whose bitmap is missing or recycled is logged instead of
     * drawn.
     */
    @Override
    public void drawRecordIcon(int index, Canvas canvas, CharSequence text,
                               int start, int end,
                               float x, int top, int y, int windowBottom, Paint paint) {

        Rect originBounds = getSpanDrawable().getBounds();
        int startX = (int) x;
        setContentBounds(startX, top + mPadding, (int) (originBounds.width() + x), top + originBounds.height() + mPadding);
        NotesRecordSpanData data = getViewData();
        if (data != null) {
            // Stores the span's text range on the data on every draw, so the range follows edits.
            data.recordSpanStart = start;
            data.recordSpanEnd = end;
        }
        // Puts the drawable's bottom edge plus 10 dp above the window bottom. For example, with
        // windowBottom 500, bounds bottom 186 and 10 dp equal to 30 px, drawTop is 284.
        int drawTop = windowBottom - originBounds.bottom - DisplayUtils.dpToPx(10.0F);
        if (mPositionFrom == 1) {
            drawTop -= paint.getFontMetricsInt().descent;
        } else if (mPositionFrom == 2) {
            // Centers the card between top and windowBottom. For example, top 100, windowBottom
            // 400 and height 186 give 100 + 150 - 93 = 157.
            drawTop = top + (windowBottom - top) / 2 - originBounds.height() / 2;
        }
        // 绘制区域复用成员变量
        mDrawBounds.set(startX, drawTop, startX + originBounds.width(), drawTop + originBounds.height());
        setDrawRect(mDrawBounds);
        // The translate is undone by restore, so later drawing on this canvas is not shifted.
        canvas.save();
        canvas.translate(x, drawTop);
        Drawable drawable = getSpanDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                drawable.draw(canvas);
            } else {
                LogUtils2.error("NotesRecordSpan", "drawInternal: bitmap isRecycled");
            }
        } else {
            drawable.draw(canvas);
        }
        canvas.restore();
        if (getViewData() != null) {
            getViewData().setStart(start);
            getViewData().setEnd(end);
        }
    }


    /**
     * Makes the line exactly as tall as the card. Ascent and top become minus the card's bottom,
     * and descent and bottom become 0, so the card sits wholly above the baseline. For example, a
     * bounds bottom of 186 gives an ascent of -186.
     */
    @Override
    public int getSizeWithMetrics(int lineHeight, Paint paint, CharSequence text,
                                  int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = computeLineBounds(getRecordData(), lineHeight);
        if (fm != null) {
            fm.ascent = -bounds.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return measureWidth(bounds);
    }

    @Override
    protected JSONObject toJson() {
        return null;
    }

    public void clearCache() {

    }

    @Override
    public String getDisplayText() {
        NotesRecordSpanData data = getViewData();
        if (data == null) {
            return "";
        }
        return data.getDisplayNameFromFileName();
    }

    @Override
    protected int getBoundsHeight() {
        return computeBounds().height();
    }

    @Override
    protected int getBoundsWidth() {
        return computeBounds().width();
    }

    /**
     * Drops any start offset while the listener is active.
     */
    @Override
    public int getSpanStartOffset() {
        if (mListener != null && mListener.isActive()) {
            return 0;
        }
        return super.getSpanStartOffset();
    }

    /**
     * Takes its size from the content bounds set during drawing, or from the drawable bounds when
     * nothing has been drawn yet. It then moves the rect to the base class's position when that
     * position is non-empty. For example, empty content bounds, a 900x186 drawable and a base at
     * (40,300) give (40,300,940,486).
     */
    @Override
    public Rect getRealBounds() {
        Rect rect;
        if (getContentBounds().isEmpty() && getSpanDrawable() != null && !getSpanDrawable().getBounds().isEmpty()) {
            rect = new Rect(getSpanDrawable().getBounds());
        } else {
            rect = new Rect(getContentBounds());
        }
        // When the base bounds are null or empty, the rect keeps the position of whichever source
        // supplied its size.
        Rect realBounds = super.getRealBounds();
        if (realBounds != null && !realBounds.isEmpty()) {
            int top = realBounds.top;
            int left = realBounds.left;
            rect.set(left, top, left + rect.width(), top + rect.height());
        }
        return rect;
    }

    /**
     * Reads attachmentBean rather than getViewData and does nothing without record data. The
     * builder is attached first, then copy, share, delete and click. Share and delete receive a
     * flag that is true when the record text digest is non-empty.
     */
    @Override
    public void initMenuItems() {
        NotesRecordSpanData data = attachmentBean instanceof NotesRecordSpanData ? (NotesRecordSpanData) attachmentBean : null;
        if (data == null) {
            return;
        }
        boolean isOnError = !data.isRecordTextDigestEmpty();

        SpanMenuBuilder builder = new SpanMenuBuilder();
        builder.setEnabled(true);
        attachOption(builder);
        attachOption(new CopyOperation());
        attachOption(new ShareOperation("file", isOnError));
        attachOption(new DeleteOperation("file", isOnError));

        attachOption(new ClickOperation(
                this::runClickAction
        ));
        // The save option appears only when the text digest is non-empty.
        if (isOnError) {
            attachOption(new SaveOperation());
        }
    }

    @Override
    public String replaceText(String value) {
        return "";
    }

    /**
     * When the start offset is 0, the new span draws a blank ColorDrawable of the given width and
     * height. Otherwise it reuses this span's drawable. Both cases carry over the listener,
     * compact flag, checked flag and click action, and share the data object.
     */
    @Override
    public TemplateSpanHolder createTemplateSpan(int lineWidth, int width, int height) {
        NotesRecordSpan span;
        if (getSpanStartOffset() == 0) {
            ColorDrawable drawable = new ColorDrawable();
            drawable.setBounds(0, 0, width, height);
            span = new NotesRecordSpan(drawable, getViewData(), getTemplateType());
        } else {
            span = new NotesRecordSpan(getSpanDrawable(), getViewData(), getTemplateType());
        }
        span.setListener(getListener());
        span.setCompact(mIsCompact);
        span.setChecked(checked);
        span.setClickAction(clickAction);
        return super.wrapTemplateSpan(span);
    }

    /**
     * Stored on the shared data object, like the background in setSkinBackground.
     */
    public void setTextUpdateTime(long textUpdateTime) {
        NotesRecordSpanData data = getViewData();
        data.textUpdateTime = textUpdateTime;
    }

    public long getTextUpdateTime() {
        NotesRecordSpanData data = getViewData();
        return data.textUpdateTime;
    }

    /**
     * Passed to drawRecordIcon by drawContent; changed only through setIndex.
     */
    private int index;

}
