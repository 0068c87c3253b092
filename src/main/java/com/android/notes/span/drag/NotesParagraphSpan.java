/*
 * Attaches one span to each newline-separated paragraph of a note editor and lets that span drive
 * drag-and-drop inside it. `initParagraph` splits the text on newlines, picks a paragraph type
 * from markers in each piece, and sets a fresh span over each piece. During a drag,
 * `onDragLocation` records the pointer in the shared `CURRENT_POINTER` and calls `moveCursor`,
 * which hides every paragraph's bar and animates this one in through `showParagraphCursor`.
 * `drawLeadingMargin` then works out the paragraph bounds and the bar rectangle on each layout
 * pass and paints the bar. `onDragEnter` and `onDragExit` preview or remove a dragged character
 * style with a cross-fade, and `onDragDrop` inserts dividers, symbols, templates or font styles.
 * Static fields (editor reference, drag data type, pointer) are shared by all instances.
 */
package com.android.notes.span.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import androidx.annotation.Keep;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.span.adjust.AdjustableSpanRegistry;
import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;
import com.android.notes.symbol.NotesSymbolSpan;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.templet.SpanItem;
import com.android.notes.templet.TempletUtils;
import com.android.notes.templet.span.TemplateSpan;
import com.android.notes.undo.UiCommand;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.TextStyleUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LayoutUtils;
import com.android.notes.utils.SpanEditUtils;
import com.android.notes.widget.AnimateImageView;
import com.android.notes.widget.DividerAnimatorView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;

import dragdrop.DragManager;
import dragdrop.DragSource;

import dragevent.DragEventUtils;

import editguard.EditGuard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import selection.SelectionModeStatus;

import spanapi.DividerStyleable;
import spanapi.HolderProvider;

/**
 * Leading-margin span with zero margin: it only draws (the paragraph bar) and reacts to drag
 * events. Bounds and state are filled in by layout drawing, so most geometry is valid only after
 * the paragraph has been drawn once.
 */
public class NotesParagraphSpan implements LeadingMarginSpan, DragExecutable {
    /**
     * Editor text length above which style preview and wipe skip the cross-fade and change spans
     * directly, so no overlay copy of the paragraph is built.
     */
    public static final int MAX_ANIM_TEXT_COUNT = 20000;
    private static final String TAG = "NotesParagraphSpan";
    private static final boolean DEBUG = false;
    /**
     * Shared by all instances: last drag pointer, with raw x and y clamped into scrolled content
     * coordinates. `drawLeadingMargin` tests image and item rectangles against it.
     */
    private static final PointF CURRENT_POINTER = new PointF();
    /**
     * Gap in dp between the bottom of the last paragraph and the bar drawn below it.
     */
    public static final int PARAGRAPH_SPACE_DP = 2;
    /**
     * Line bounds of the paragraph's first line, taken from the layout. When the line holding the
     * span end is drawn, `bottom` is extended to that line's bottom, so after a full draw it
     * covers the whole paragraph.
     */
    private final Rect mBounds = new Rect();
    @Deprecated
    private int mStart;
    @Deprecated
    private int mEnd;
    /**
     * Static and replaced by every constructor call and every `loadEditText`, so it points at the
     * editor most recently used. It is weak so this class does not keep the view alive.
     */
    private static WeakReference<LinedEditText> sWeakEditText;
    private boolean mIsParaSelected = false;
    /**
     * Paragraph paint alpha from 0 to 255, applied in `drawLeadingMargin` and animated through
     * `setParaAlpha` during style cross-fades.
     */
    private int mParaAlpha = 0xff;
    private boolean mShowCursor = false;
    /**
     * Bar alpha, animated from 0 to 255 or back by `mCursorAnimator` through `setCursorAlpha`, and
     * used when the bar is painted.
     */
    private int mCursorAlpha = 0;
    private int mParaType = ParaType.PLAIN_TEXT;
    /**
     * Only stored and returned here; -1 until `setContinueOrder` is called.
     */
    private int mContinueOrder = -1;
    /**
     * Recomputed on a first-line draw while the bar is shown; true when the paragraph ends exactly
     * at the end of the text.
     */
    private boolean mIsLastPara = false;
    /**
     * Set when a style-preview fade starts; true only for a forward run. `onDragExit` reads it to
     * decide whether to notify a style change.
     */
    private boolean mIsApplyStyle = false;
    /**
     * Where the bar is painted. It is rebuilt when the paragraph's last line is drawn and reused
     * for every later line draw.
     */
    private Rect mDividerRect = new Rect();
    /**
     * -1 means not loaded yet; it is read once from a dimension resource on the first draw.
     */
    private int mParaCursorHeight = -1;
    /**
     * -1 means not loaded yet; it is read once from a color resource on the first bar draw.
     */
    private int mParaCursorColor = -1;
    /**
     * Created lazily by `dispatchStartInitParagraph` and bound to the editor current at that
     * moment.
     */
    private static SelectionModeStatus sSelectionActionModeStatus;
    /**
     * Nonzero while a drag is in progress (see `getIsDragging`); zero means idle.
     */
    private static int sDataType;
    private ObjectAnimator mPulse;
    private ObjectAnimator mCursorAnimator;
    private ObjectAnimator mWipeStyleAnimator;
    private ObjectAnimator mApplyStyleAnimator;
    /**
     * True from the start of the bar fade until it ends or is cancelled. It lets `drawCursor` keep
     * painting while the bar fades out after `mShowCursor` has turned false.
     */
    private boolean mCursorAnimating;

    /**
     * Hides the bar on every paragraph span of the editor; a view that is not an `EditText` is
     * ignored. `showParagraphCursor` returns at once for spans already hidden, so only a visible
     * bar actually fades.
     */
    private static void clearCursor(View v, int cursorPosition) {
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            Editable editable = editText.getEditableText();
            NotesParagraphSpan[] paras = editable.getSpans(0, editable.length(),
                    NotesParagraphSpan.class);
            for (NotesParagraphSpan para : paras) {
                para.showParagraphCursor(false, editText, cursorPosition);
            }
        }
    }

    /**
     * 将文本按行拆分为段落，并为每个段落设置 NotesParagraphSpan
     */
    public static void initParagraph(boolean isFirstInsert, LinedEditText editText, Editable editable) {
        LogUtils.info(TAG, "<initParagraph>");
        // Spans are not rebuilt while a drag is active, because drag handlers hold references to
        // the current spans.
        if (getIsDragging()) {
            return;
        }

        if (editText == null || editable == null) {
            return;
        }

        // remove previous paragraph spans if any
        NotesParagraphSpan[] spans = editable.getSpans(0, editable.length(), NotesParagraphSpan.class);
        if (spans != null && spans.length > 0) {
            for (NotesParagraphSpan span : spans) {
                editable.removeSpan(span);
            }
        }

        String fullString = editable.toString();
        // The limit -1 keeps trailing empty strings, so "a\n" yields ["a", ""]. This gives one
        // piece per line, including a final empty line.
        String[] paragraphs = fullString.split("\n", -1);

        // for empty text
        if (paragraphs.length == 0) {
            NotesParagraphSpan paragraphSpan = new NotesParagraphSpan(ParaType.PLAIN_TEXT, editText);
            editable.setSpan(paragraphSpan, 0, fullString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return;
        }

        // for else
        int index = -1;
        for (String textItem : paragraphs) {
            int paragraphType;
            if (textItem.isEmpty()) {
                paragraphType = ParaType.EMPTY_LINE;
                // An empty line starts just after the previous newline, one past the previous end;
                // e.g. a leading "\n" gives -1 → 0, a zero-length span at 0.
                index++;
            } else {
                // The search starts at the previous newline and a piece holds no newline, so the
                // first match is this piece's own occurrence even when the same text appears
                // earlier. A negative start is treated as 0 by `indexOf`.
                index = fullString.indexOf(textItem, index);

                // Markers are checked in this order and the first match wins; e.g. a line
                // containing both image and record markers becomes `IMAGE` or `TUYA`, never
                // `RECORD`.
                if (textItem.contains("__END_OF_PART__")) {
                    if (textItem.contains("_tuya")) {
                        // tuya handwriting image
                        paragraphType = ParaType.TUYA;
                    } else {
                        // normal image
                        paragraphType = ParaType.IMAGE;
                    }
                } else if (textItem.contains("__RECORD__")) {
                    paragraphType = ParaType.RECORD;
                } else if (textItem.contains(" \u2a3c") && textItem.contains("\u2a3d ")) {
                    paragraphType = ParaType.TABLE;
                } else if (textItem.contains("#_DVDST")) {
                    paragraphType = ParaType.DIVIDER;
                } else if (textItem.contains("#_TEMPLATE_START")) {
                    paragraphType = ParaType.TEMPLATE;
                } else if (textItem.contains("#_VIDEO_START")) {
                    paragraphType = ParaType.VIDEO;
                } else if (textItem.contains("#_AUDIO_START")) {
                    paragraphType = ParaType.AUDIO;
                } else if (textItem.contains("#_TRANSFER_START")) {
                    paragraphType = ParaType.AI_TRANSFER;
                } else {
                    paragraphType = ParaType.PLAIN_TEXT;
                }
            }
            NotesParagraphSpan paragraphSpan = new NotesParagraphSpan(paragraphType, editText);
            // Inclusive on both ends, so text typed at either edge of the paragraph extends this
            // span.
            editable.setSpan(paragraphSpan, index, index + textItem.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            index = index + textItem.length();
        }
        // after finishing all item paragraph set, should set last empty paragraph
        if (index <= fullString.length() - 1 && "\n".equals(fullString.substring(index, index + 1))) {
            NotesParagraphSpan lastParagraphSpan = new NotesParagraphSpan(ParaType.EMPTY_LINE, editText);
            editable.setSpan(lastParagraphSpan, index, fullString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * @return true if the paragraph cursor should be shown for this drag
     */
    public static boolean shouldShowParagraphCursor(DragAndDropEvent event, View v) {
        // Style-button drags show the bar only for divider and template styles. Dragged spans show
        // it for everything except symbol spans, and text drags always show it.
        boolean shouldShow = false;
        DragSource dragSource = DragManager.getCurrentDrag();
        ClipData data = event.getClipData();

        // With no clip text and no drag data type set, nothing to show.
        if (!DragEventUtils.hasClipText(data) && !getIsDragging()) {
            return false;
        }

        if (isDraggableStyleButton(event, dragSource)) {
            Object span = dragSource.getStyle();
            if (span instanceof NotesDividerSpan || span instanceof TemplateSpan) {
                LogUtils.info(TAG, "shouldShowParagraphCursor: " + "DividerSpan" + " or " + "TemplateSpan");
                shouldShow = true;
            }
            return shouldShow;
        } else if (isDraggingSpan(event)) {
            if (DragEventUtils.getDraggingSpan() instanceof NotesDividerSpan) {
                return true;
            }
            if (DragEventUtils.getDraggingSpan() instanceof NotesSymbolSpan) {
                LogUtils.info(TAG, "shouldShowParagraphCursor: " + "SymbolSpan");
                return shouldShow;
            }
            return true;

        } else if (DragEventUtils.isDraggingText(event)) {
            return true;
        }
        return shouldShow;
    }

    /**
     * Call this function when paragraph initialization starts and when it finishes.
     */
    public static void dispatchStartInitParagraph() {
        LinedEditText editText = getEditText();
        if (editText == null) {
            return;
        }
        if (sSelectionActionModeStatus == null) {
            sSelectionActionModeStatus = new SelectionModeStatus(editText);
        }
        sSelectionActionModeStatus.start();
    }

    public static void dispatchFinishInitParagraph() {
        if (sSelectionActionModeStatus != null) {
            sSelectionActionModeStatus.finish();
        }
    }

    private static boolean isDraggingSpan(DragAndDropEvent event) {
        return DragEventUtils.isDraggingSpan(event);
    }

    /**
     * A style-button drag is recognised by the "text/style" MIME type on the clip description
     * together with a current drag source.
     */
    private static boolean isDraggableStyleButton(DragAndDropEvent event, DragSource btnSource) {
        ClipDescription description = event.getClipDescription();
        return description != null && description.hasMimeType("text/style")
                && btnSource != null;
    }

    public static boolean getIsDragging() {
        // Any nonzero data type counts as dragging; `setDataType(0)` ends it.
        return getDataType() != 0;
    }

    private static boolean isSymbol(int currentType) {
        // Data types in the inclusive ranges 25..29 and 50..52 count as symbol drags for
        // `needBlockTextChange`.
        return (currentType >= 25 && currentType <= 29) ||
                (currentType >= 50 && currentType <= 52);
    }

    public static boolean needBlockTextChange() {
        // Blocks text changes for every active drag except the symbol ranges: type 0 → false, 26 →
        // false, 30 → true.
        int dataType = getDataType();
        if (dataType != 0 && !isSymbol(dataType)) {
            return true;
        }
        return false;
    }

    public static int getDataType() {
        return sDataType;
    }

    public static void setDataType(int dataType) {
        // Written only when the value changes.
        if (sDataType != dataType) {
            sDataType = dataType;
        }
    }

    public static LinedEditText getEditText() {
        // Requires a prior constructor call or `loadEditText`, since the static reference starts
        // null. It returns null once the editor has been garbage collected.
        return sWeakEditText.get();
    }

    public static void loadEditText(LinedEditText touchedET) {
        // A null editor is logged and still stored, so later `getEditText` calls return null.
        if (touchedET == null) {
            LogUtils.error(TAG, "NotesParagraphSpan: editText == null ");
        }
        sWeakEditText = new WeakReference<>(touchedET);
    }

    public static void peekResult(EditText touchedEt) {
    }

    /**
     * Move the cursor when the user drags around the image.
     *
     * @param v
     * @param y
     * @param startIndex the cursor position to select
     */
    private void moveCursor(View v, int y, DragAndDropEvent event, int startIndex) {
        EditText touchedEt = (EditText) v;
        // Converts the view-relative y into scrolled content coordinates before comparing with
        // `mBounds`.
        int tY = (int) clampY(y, touchedEt); //y
        // Moves the bar only when the pointer is in the lower half of this paragraph. Bounds
        // 100..160 give a center of 130, so y 120 returns without change.
        int mBoundsC = (mBounds.top + mBounds.bottom) / 2;
        if (tY < mBoundsC) {
            return;
        }

        // Clears all bars first so that only this paragraph shows one; `showParagraphCursor` on
        // this span then fades it in and moves the selection to `startIndex`.
        clearCursor(touchedEt, startIndex);
        showParagraphCursor(true, touchedEt, startIndex);
    }

    private void setSelection(int offset) {
        LogUtils.info(TAG, "setSelection " + offset);
        setSelection(offset, offset);
    }

    private void setSelection(int start, int end) {
        LogUtils.info(TAG, "setSelection" + " " + "start" + ": " + start + ", " + "end" + ": " + end);
        EditText editText = getEditText();
        if (editText != null) {
            editText.setFocusable(true);
            editText.requestFocus();
            editText.setSelection(start, end);
        }
    }

    public void moveCursor(EditText touchedEt, PointF lastPointF) {
        // 移动划线到实时光标位置
        int startIndex = calculateCursorPosition(touchedEt, lastPointF);
        clearCursor(touchedEt, startIndex);
        showParagraphCursor(true, touchedEt, startIndex);
    }


    /**
     * Hides the bar on every paragraph span of the editor. Each span works out its own cursor
     * offset from the pointer before the hide call.
     */
    public static void clearCursor(View v, PointF lastPointF) {
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            Editable editable = editText.getEditableText();
            NotesParagraphSpan[] paras = editable.getSpans(0, editable.length(),
                    NotesParagraphSpan.class);
            for (NotesParagraphSpan para : paras) {
                int startIndex = para.calculateCursorPosition(editText, lastPointF);
                para.showParagraphCursor(false, editText, startIndex);
            }
        }
    }

    /**
     * Rebuilds paragraphs for the remembered editor; does nothing while dragging or once the
     * editor is gone.
     */
    public static void initParagraph(boolean isFirstInsert) {
        LogUtils.info(TAG, "<initParagraph>");
        LinedEditText editText = getEditText();
        if (getIsDragging() || editText == null) {
            return;
        }

        Editable editable = editText.getText();
        initParagraph(isFirstInsert, editText, editable);
    }

    /**
     * Besides storing the type, this repoints the shared static editor reference at `touchedET`,
     * affecting every static helper and instance.
     */
    public NotesParagraphSpan(int paraType, LinedEditText touchedET) {
        mParaType = paraType;
        if (touchedET == null) {
            LogUtils.error(TAG, "NotesParagraphSpan: editText == null ");
        }
        sWeakEditText = new WeakReference<>(touchedET);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, final int x, final int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Sets the shared paint's alpha from `mParaAlpha`, which the style cross-fade raises from
        // 0 to 255.
        p.setAlpha(mParaAlpha);
        int paraEnd = end;
        int paraStart = start;
        Spanned spanned = (Spanned) text;
        int spanEnd = spanned.getSpanEnd(this);
        int spanStart = spanned.getSpanStart(this);
        int line = layout.getLineForOffset(paraStart);
        EmptyNotesImageSpan[] emptyNotesImageSpans = null;
        SpanItem[] spanItems = null;
        // On the first line, stores the start and first-line bounds. Image spans and `SpanItem`s
        // inside the paragraph are gathered only while the bar shows, since they are needed only
        // to position it.
        if (first) {
            mStart = paraStart;
            layout.getLineBounds(line, mBounds);
            if (mShowCursor) {
                int length = getEditText().getText().length();
                // Compares against the whole editor text, so only the final paragraph qualifies.
                mIsLastPara = length == paraEnd;
                emptyNotesImageSpans = spanned.getSpans(spanStart, spanEnd,
                        EmptyNotesImageSpan.class);
                spanItems = spanned.getSpans(spanStart, spanEnd, SpanItem.class);
            }
        }

        // record, Divider cursor show after item
        if (mParaCursorHeight == -1) {
            mParaCursorHeight = NotesBaseApplication.getInstance().getApplicationContext()
                    .getResources().getDimensionPixelSize(R.dimen.note_paragraph_cursor_height);
        }
        boolean inImages = false;
        // Runs only with two or more image spans. The loop stops before the last one, so a pointer
        // over the last image falls through to the default placement.
        if (emptyNotesImageSpans != null && emptyNotesImageSpans.length > 1) {
            for (int i = 0; i < emptyNotesImageSpans.length - 1; i++) {
                EmptyNotesImageSpan lastImageSpan = emptyNotesImageSpans[i];
                Rect displayRect = lastImageSpan.getDisplayRectCopy();
                inImages = displayRect
                        .contains((int) CURRENT_POINTER.x, (int) CURRENT_POINTER.y);
                if (inImages) {
                    mDividerRect = new Rect(mBounds);
                    // The bar starts one bar height below the image's bottom and is one bar height
                    // tall: image bottom 500 and height 4 give a rect of 504..508.
                    mDividerRect.bottom = mDividerRect.top = displayRect.bottom + mParaCursorHeight;
                    mDividerRect.bottom += mParaCursorHeight;
                    break;
                }
            }
        }

        // Same hit test against `SpanItem` rectangles; a match here overwrites any image match.
        if (spanItems != null && spanItems.length > 1) {
            for (int i = 0; i < spanItems.length - 1; i++) {
                SpanItem spanItem = spanItems[i];
                Rect displayRect = spanItem.getRect();
                inImages = displayRect
                        .contains((int) CURRENT_POINTER.x, (int) CURRENT_POINTER.y);
                if (inImages) {
                    mDividerRect = new Rect(mBounds);
                    mDividerRect.bottom = mDividerRect.top = displayRect.bottom + mParaCursorHeight;
                    mDividerRect.bottom += mParaCursorHeight;
                    break;
                }
            }
        }

        // The span ends on this line, so this is the paragraph's last line. The bounds bottom
        // grows to this line's bottom, and the bar rect is set here unless a hovered image or item
        // already placed it.
        if (spanEnd == paraEnd) {
            mEnd = paraEnd;
            mBounds.bottom = bottom;
            drawParagraphRect(c, p);
            if (inImages) {
                LogUtils.info(TAG, hashCode() + "<drawLeadingMargin> inImages " + mDividerRect);
            } else if (mIsLastPara) {
                // Last paragraph: the bar sits `PARAGRAPH_SPACE_DP` below the text and is one bar
                // height tall. Bottom 300, 2dp as 6px and height 4 give 306..310.
                mDividerRect = new Rect(mBounds);
                mDividerRect.bottom += DisplayUtils.dpToPx(PARAGRAPH_SPACE_DP);
                mDividerRect.bottom = mDividerRect.top = mDividerRect.bottom;
                mDividerRect.bottom += mParaCursorHeight;
            } else {
                // Other paragraphs: the bar fills the band from two to one bar heights above the
                // paragraph bottom. Bottom 300 and height 4 give 292..296.
                mDividerRect = new Rect(mBounds);
                mDividerRect.top = mDividerRect.bottom - mParaCursorHeight * 2;
                mDividerRect.bottom -= mParaCursorHeight;
            }
        }

        // Painted on every line draw while shown, using the most recently computed rect.
        if (mShowCursor) {
            this.drawCursor(c, p, mDividerRect);
        }
    }

    /**
     * Outlines `mBounds` with a 2px stroke in the given color, then puts the paint's style and
     * color back.
     */
    public void drawParagraphRect(Canvas canvas, Paint paint, int color) {
        Paint.Style lastStyle = paint.getStyle();
        int lastColor = paint.getColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0F);
        paint.setColor(color);
        canvas.drawRect(mBounds, paint);
        paint.setStyle(lastStyle);
        paint.setColor(lastColor);
    }

    private void drawParagraphRect(Canvas canvas, Paint paint) {
    }

    /**
     * 段落在文本中的区间
     *
     * @return result.x 段落span的开始位置, result.y 段落span的结束位置
     */
    public Point getScope(Editable e) {
        // Both values are -1 when this span is not attached to `e`, per the `Spanned` contract.
        Point scope = new Point();
        scope.x = e.getSpanStart(this);
        scope.y = e.getSpanEnd(this);
        return scope;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Zero indent: the span only draws and never shifts text.
        return 0;
    }

    public Rect getBounds() {
        // Returns a copy, so callers cannot change the stored bounds.
        return new Rect(mBounds);
    }

    /**
     * Offset where a drop inserts content. It is this paragraph's end if its bar shows, the
     * previous paragraph's end if that one's bar shows, and otherwise this paragraph's end. With A
     * at 0..4 showing the bar, a drop on B at 5..9 gives 4.
     */
    public int getParaCursor(Editable e) {
        int paraCursor = getScope(e).y;
        if (mShowCursor) {
            return paraCursor;
        }

        NotesParagraphSpan preParagraph = getPreParagraph(e);
        if (preParagraph == null) {
            return paraCursor;
        }

        return preParagraph.mShowCursor ? preParagraph.getScope(e).y : paraCursor;
    }

    public NotesParagraphSpan getPreParagraph(Editable e) {
        // Queries spans over 0 up to one before this start, which skips the separating newline,
        // and takes the last element returned. A paragraph at offset 0 has no predecessor.
        int position = getScope(e).x;
        // 如果是首段落，返回null
        int paraStart = position - 1;
        if (paraStart < 0) {
            return null;
        }

        NotesParagraphSpan[] previous = e.getSpans(0, paraStart, NotesParagraphSpan.class);
        if (previous.length < 1) {
            return null;
        }

        return previous[previous.length - 1];
    }

    public NotesParagraphSpan getNextParagraph(Editable e) {
        // Queries from one past this end, skipping the newline, to the text end and returns the
        // first element. Null when `end + 1` passes the text length.
        int position = getScope(e).y;
        // 最后一个段落，返回null
        int paraStart = position + 1;
        if (paraStart > e.length()) {
            return null;
        }

        NotesParagraphSpan[] next = e.getSpans(paraStart, e.length(), NotesParagraphSpan.class);

        return next[0];
    }

    /**
     * 当前段落是否可选
     *
     * @return true or false
     */
    private boolean checkCurrentParaIsSelectable() {
        // 判断是否当前段落包含对应span，录音
        EditText editText = sWeakEditText.get();
        // With no editor the paragraph is treated as selectable.
        if (null == editText) {
            LogUtils.error(TAG, "<checkCurrentParaIsSelectable> editText == null");
            return true;
        }
        // Only record paragraphs can be unselectable: any record span in range whose data is
        // associated with a recording blocks selection.
        if (mParaType == ParaType.RECORD) {
            Editable editable = editText.getEditableText();
            NotesRecordSpan[] recordSpan = editable.getSpans(
                    editable.getSpanStart(this), editable.
                            getSpanEnd(this), NotesRecordSpan.class);
            for (NotesRecordSpan span : recordSpan) {
                NotesRecordSpanData data = span.getRecordData();
                if (data != null && data.isAssociateRecord()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onDragEnter(View v, DragAndDropEvent event) {
        if (!(v instanceof LinedEditText)) {
            return;
        }
        LinedEditText editText = (LinedEditText) v;
        Editable editable = editText.getEditableText();

        log("<onDragEnter>");
        DragSource dragSource = DragManager.getCurrentDrag();
        if (isDraggableStyleButton(event, dragSource)) {
            getScope(editable);
            Object span = dragSource.getStyle();
            if (span instanceof NotesDividerSpan || span instanceof NotesSymbolSpan || span instanceof TemplateSpan) {
                // nothing to do
            } else if (dragSource instanceof NewFontStyleDraggableButton) {
                addFontStyleWithAnimation(editText, dragSource, this);
            } else if (span instanceof CharacterStyle && span instanceof DividerStyleable
                    && getParaType() == ParaType.PLAIN_TEXT) {
                // For long text the style is applied at once, without building the overlay copy.
                if (editText.getEditableText().length() > MAX_ANIM_TEXT_COUNT) {
                    LogUtils.info(TAG, "<onDragEnter> applyStyle without anim");
                    applyStyle(editText, span, dragSource);
                    return;
                }
                applyStyleWithAnimation(editText, new SpanAnimateListener() {
                    @Override
                    public void onStart(boolean isReversing) {
                        // The style is applied when the fade starts, so the restyled paragraph
                        // fades in underneath while the overlay of the old text fades out.
                        mIsApplyStyle = !isReversing;
                        if (!isReversing) {
                            applyStyle(editText, span, dragSource);
                        }
                    }

                    @Override
                    public void onEnd(boolean isReversing) {
                    }
                });
            }
        } else {
            isDraggingSpan(event);
        }
    }

    @Override
    public void onDragExit(View v, DragAndDropEvent event) {
        if (!(v instanceof EditText)) {
            return;
        }
        EditText editText = (EditText) v;
        Editable editable = editText.getEditableText();

        log("<onDragExit>");
        DragSource dragSource = DragManager.getCurrentDrag();
        if (isDraggableStyleButton(event, dragSource)) {
            getScope(editable);
            Object span = dragSource.getStyle();
            if (span instanceof NotesDividerSpan || span instanceof NotesSymbolSpan || span instanceof TemplateSpan) {
                // nothing to do
            } else if (dragSource instanceof NewFontStyleDraggableButton) {
                dragExitWithAnimation(editText, dragSource, this);
            } else if (span instanceof CharacterStyle && span instanceof DividerStyleable
                    && getParaType() == ParaType.PLAIN_TEXT) {
                if (editText.getEditableText().length() > MAX_ANIM_TEXT_COUNT) {
                    LogUtils.info(TAG, "<onDragExit> wipeStyle without anim");
                    wipeStyle(editText, span, dragSource);
                    return;
                }
                wipeStyleWithAnimation(editText, new SpanAnimateListener() {
                    @Override
                    public void onStart(boolean isReversing) {
                        LogUtils.info(TAG, "(NotesParagraphSpan.java:1130) <onDragExit> CommandQueue.DOING");
                        // A preview had run, so a style change is announced before the wipe.
                        if (mIsApplyStyle) {
                            TempletUtils.notifyStyleChanged();
                        }
                        if (!isReversing) {
                            wipeStyle(editText, span, dragSource);
                        }
                    }

                    @Override
                    public void onEnd(boolean isReversing) {
                    }
                });
            }
        } else {
            isDraggingSpan(event);
        }
    }

    @Override
    public boolean onDragDrop(View v, DragAndDropEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        log("<onDragDrop>");
        LinedEditText editText = (LinedEditText) v;
        DragSource dragSource = DragManager.getCurrentDrag();
        if (isDraggableStyleButton(event, dragSource)) {
            Object span = dragSource.getStyle();
            // The insertion point follows the visible bar, which may belong to the previous
            // paragraph (see `getParaCursor`).
            int paraCursor = getParaCursor(editText.getEditableText());
            Point scope = getScope(editText.getEditableText());
            Point touchPosition = new Point((int) event.getX(), (int) event.getY());

            if (span instanceof NotesDividerSpan) {
                NotesDividerSpan dividerSpan = (NotesDividerSpan) span;
                // A non-negative result from `findSpanPosition` replaces the bar offset.
                int insertPos = SpanEditUtils.findSpanPosition(editText, paraCursor);
                if (insertPos >= 0) {
                    paraCursor = insertPos;
                }

                // The divider's target height is its holder height plus the layout's extra line
                // spacing.
                int itemHeight = ((HolderProvider) span).getHeight() + (int) editText.getLayout().getSpacingAdd();
                Rect targetRect = getLineBounds(editText.getLayout(), paraCursor);
                int lineHeight = targetRect.height();
                targetRect.top = targetRect.bottom;
                targetRect.bottom += itemHeight;

                // On an empty line the target moves up one line height, so the divider lands on
                // the empty line itself: 140..200 becomes 100..160.
                if (mParaType == ParaType.EMPTY_LINE) {
                    targetRect.offset(0, -lineHeight);
                }
                Point sourceSize = new Point();
                Point offsetAdjust = new Point();
                dragSource.measureShadow(sourceSize, offsetAdjust);
                LogUtils.debug(TAG, "<onDragDrop> shadowSize: " + sourceSize);
                int startX = (int) event.getX();
                int startY = (int) event.getY();
                // The animation starts from the drop point with the shadow's size.
                Rect startRect = new Rect(startX, startY, startX + sourceSize.x, startY + sourceSize.y);

                AdjustableSpanRegistry.adjust(NotesDividerSpan.class, dividerSpan, editText, paraCursor);

                // The offset is clamped to the text length; insert offset 10 in 10 characters
                // gives 10.
                int cursorPosition = Math.min(paraCursor + 1, editText.length());
                TempletUtils.setCursorRange(cursorPosition, cursorPosition);
                editText.setSelection(Math.min(editText.getEditableText().getSpanEnd(dividerSpan), editText.getText().length()));

                // Moves the start rect into the parent's coordinates: down by the editor's top,
                // left by the shadow's touch offset plus the layout margin, and up by the touch
                // offset's y.
                Rect convertRect = new Rect(startRect);
                int vUpper = editText.getTop();
                int leftMargin = LayoutUtils.getInstance().getMarginOffset();
                convertRect.top += vUpper;
                convertRect.bottom += vUpper;
                convertRect.offset(-offsetAdjust.x + leftMargin, -offsetAdjust.y);

                // The target rect is moved into the same parent coordinates with `clampToParent`.
                Rect viewRect = new Rect(targetRect);
                clampToParent(viewRect, editText);

                // The overlay view is added to the editor's parent, so it can move across the
                // editor bounds while the divider animates.
                DividerAnimatorView animateImageView = DividerAnimatorView
                        .attachTo(NotesBaseApplication.getInstance().getApplicationContext(),
                                (ViewGroup) editText.getParent());
                animateImageView.setType(dragSource.getType());
                animateImageView.setVisibility(View.VISIBLE);

                AnimateImageView.RectEvaluator evaluator = new AnimateImageView.RectEvaluator();
                // Each frame interpolates the overlay between the two rects. At the end the
                // overlay is detached and, after 100 ms, the view scrolls to the selection.
                dividerSpan.jumpInto(editText, startRect, targetRect, new SpanAnimateListener() {
                    @Override
                    public void onUpdate(ValueAnimator animator) {
                        float fraction = animator.getAnimatedFraction();
                        animateImageView.updateLayout(evaluator.evaluate(fraction, convertRect, viewRect), fraction);
                    }

                    @Override
                    public void onEnd(boolean isReversing) {
                        animateImageView.detach();
                        editText.postDelayed(() -> {
                            TextStyleUtils.smoothScrollToSelection(editText.getScrollView(), editText,
                                    editText.getSelectionStart(), 0.0F, 300, false, true, 3, 2, null, null);
                        }, 100);
                    }
                });
            } else if (span instanceof NotesSymbolSpan) {
                // The symbol is applied as a zero-length range at the text offset under the drop
                // point, then all symbols of that type are refreshed.
                int startTouchOffset = editText.getOffsetForPosition(event.getX(), event.getY());
                NotesSymbolSpan symbolSpan = (NotesSymbolSpan) span;
                AdjustableSpanRegistry.applySymbol(NotesSymbolSpan.class, editText, symbolSpan.getType(),
                        symbolSpan.getColor(), symbolSpan.getLevel(), startTouchOffset, startTouchOffset);
                AdjustableSpanRegistry.refreshSymbol(editText, editText.getText(), symbolSpan.getType());
                editText.postDelayed(() -> {
                    TextStyleUtils.smoothScrollToSelection(editText.getScrollView(), editText,
                            editText.getSelectionStart(), 0.0F, 300, false, true, 3, 2, null, null);
                }, 100);
            } else if (span instanceof TemplateSpan) {
                TemplateSpan templateSpan = (TemplateSpan) span;
                // The template goes at the position `SpanEditUtils` finds from the bar offset for
                // divider and highlight span types.
                TempletUtils.insertTemplate(editText, templateSpan, SpanEditUtils
                        .findSpanPositionForTypes(editText, paraCursor, DividerStyleable.class, NotesHighlightSpan.class));
            } else if (dragSource instanceof NewFontStyleDraggableButton) {
                addDragBtnDisappearAnim(dragSource, event, editText, null);
                FontStyleSpanHelper.onDragDrop(editText, dragSource, scope, touchPosition);
            } else if (span instanceof CharacterStyle && span instanceof DividerStyleable) {
                addDragBtnDisappearAnim(dragSource, event, editText, null);
                // Empty paragraphs and zero-length scopes get only the button fade-out, with no
                // menu.
                if (scope.x == scope.y || getParaType() == ParaType.EMPTY_LINE) {
                    LogUtils.info(TAG, "(NotesParagraphSpan.java:1256) <onDragDrop> empty paragraph or single cursor " + scope);
                } else {
                    // After 600 ms a context menu appears. Its action reclamps the scope to the
                    // current length, which may have changed during the delay, selects the
                    // paragraph and starts watching that selection for the dragged style.
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FontStyleSpanHelper.showSelectionContextMenu(editText, scope, touchPosition, new IActionCustomer<Point, Point>() {
                                @Override
                                public void onAction(Point t, Point u) {
                                    int startOffset = Math.min(scope.x, editText.getEditableText().length());
                                    int endOffset = Math.min(scope.y, editText.getEditableText().length());
                                    editText.setSelection(startOffset, endOffset);
                                    editText.setCursorVisible(true);
                                    FontStyleSpanHelper.startNormalSelectionWatch(editText, (DividerStyleable) span, dragSource, startOffset, endOffset);
                                }
                            });
                        }
                    }, 600);
                }
            }
        }
        return true;
    }

    /**
     * Previews a font-style button on plain-text or empty-line paragraphs. The helper's enter hook
     * runs when a forward fade starts, or at once for long text. A reverse end announces a style
     * change.
     */
    private void addFontStyleWithAnimation(LinedEditText editText, DragSource dragSource, NotesParagraphSpan paraSpan) {
        if (getParaType() == ParaType.PLAIN_TEXT || getParaType() == ParaType.EMPTY_LINE) {
            if (editText.getEditableText().length() > MAX_ANIM_TEXT_COUNT) {
                LogUtils.info(TAG, "<addFontStyleWithAnimation> enter without anim");
                FontStyleSpanHelper.onDragEnter(editText, dragSource, paraSpan);
                return;
            }
            applyStyleWithAnimation(editText, new SpanAnimateListener() {
                @Override
                public void onStart(boolean isReversing) {
                    if (!isReversing) {
                        FontStyleSpanHelper.onDragEnter(editText, dragSource, paraSpan);
                    }
                }

                @Override
                public void onEnd(boolean isReversing) {
                    if (isReversing) {
                        TempletUtils.notifyStyleChanged();
                    }
                }
            });
        }
    }

    /**
     * Mirror of `addFontStyleWithAnimation`: the helper's exit hook runs at the start of a forward
     * wipe fade, or at once for long text. Other paragraph types are ignored.
     */
    public void dragExitWithAnimation(EditText editText, DragSource dragSource, NotesParagraphSpan paraSpan) {
        LogUtils.info(TAG, "<dragExitWithAnimation>" + "," + "type:" + getParaType());
        if (getParaType() == ParaType.PLAIN_TEXT || getParaType() == ParaType.EMPTY_LINE) {
            if (editText.getEditableText().length() > MAX_ANIM_TEXT_COUNT) {
                LogUtils.info(TAG, "<dragExitWithAnimation> exit without anim");
                FontStyleSpanHelper.onDragExit(dragSource);
                return;
            }
            wipeStyleWithAnimation(editText, new SpanAnimateListener() {
                @Override
                public void onStart(boolean isReversing) {
                    if (!isReversing) {
                        FontStyleSpanHelper.onDragExit(dragSource);
                    }
                }

                @Override
                public void onEnd(boolean isReversing) {
                }
            });
        }
    }

    private float clampX(float x, EditText editText) {
        x = Math.max(0, x - editText.getTotalPaddingLeft());
        x = Math.min(editText.getWidth() - editText.getTotalPaddingRight() - 1, x);
        return x + editText.getScrollX();
    }

    /**
     * Maps a view y to content y: subtract top padding, clamp to 0 through height minus bottom
     * padding minus 1, then add scroll. y 50, top padding 20, height 400, bottom padding 20 and
     * scroll 300 give 30, then 330.
     */
    private float clampY(float y, EditText editText) {
        y = Math.max(0, y - editText.getTotalPaddingTop());
        y = Math.min(editText.getHeight() - editText.getTotalPaddingBottom() - 1, y);
        return y + editText.getScrollY();
    }

    /**
     * Moves a layout-space rect into the parent's coordinates: right by the layout margin plus
     * start padding, and down by top padding plus the editor's top. A null rect is ignored.
     */
    public void clampToParent(Rect rect, EditText editText) {
        if (rect == null) {
            return;
        }

        int leftMargin = LayoutUtils.getInstance().getMarginOffset();
        rect.offset(leftMargin + editText.getPaddingStart(), editText.getPaddingTop() + editText.getTop());
    }

    @Override
    public void onCursorChange(View v, boolean show) {
        log("<onCursorChange> show: " + show);
    }

    @Override
    public boolean onDragLocation(View v, DragAndDropEvent event, PointF currentPointF) {
        try {
            EditGuard.getInstance().setState(EditGuard.STATE_DOING);
            if (!(v instanceof EditText)) {
                return false;
            }

            EditText edit = (EditText) v;
            // Holds the event's raw y in view coordinates.
            int firstVisibleLine = (int) event.getY();
            // Feeds `drawLeadingMargin`'s hit tests with raw x and content-clamped y.
            CURRENT_POINTER.set(event.getX(), clampY(firstVisibleLine, edit));
            LogUtils.info(TAG, hashCode() + "<onDragLocation> mCurrentPointer " + CURRENT_POINTER + ", " + firstVisibleLine);
            DragSource source = DragManager.getCurrentDrag();
            if (isDraggableStyleButton(event, source)) {
                Object span = source.getStyle();
                // Divider and template buttons move the bar only in the lower half of the
                // paragraph (see the private `moveCursor`), passing the current selection start.
                if (span instanceof NotesDividerSpan || span instanceof TemplateSpan) {
                    moveCursor(v, firstVisibleLine, event, edit.getSelectionStart());
                } else if (span instanceof NotesSymbolSpan) {
                    return false;
                } else {
                    // Other style buttons draw no bar; the location is accepted only for a
                    // `CharacterStyle`.
                    return span instanceof CharacterStyle;
                }
            } else if (isDraggingSpan(event)) {
                if (DragEventUtils.getDraggingSpan() instanceof NotesDividerSpan) {
                    moveCursor(edit, currentPointF);
                } else if (DragEventUtils.getDraggingSpan() instanceof NotesSymbolSpan) {
                    return false;
                } else {
                    moveCursor(edit, currentPointF);
                }
            } else if (DragEventUtils.isDraggingText(event)) {
                moveCursor(edit, currentPointF);
            } else {
                return false;
            }
        } finally {
            EditGuard.getInstance().setState(EditGuard.STATE_DONE);
        }

        return true;
    }

    public boolean isValid() {
        // `mBounds` starts as an empty rect, so this stays false until a drawn line gives it
        // height.
        return mBounds.top != mBounds.bottom;
    }

    public boolean isEmpty(EditText et) {
        // Also true for a detached span, whose start and end are both -1.
        Point scope = getScope(et.getEditableText());
        return scope.x == scope.y;
    }

    public void setParaIsSelect(boolean isParaSelected) {
        mIsParaSelected = isParaSelected;
    }

    public boolean getParaIsSelect() {
        return mIsParaSelected;
    }

    @Deprecated
    public int getStart() {
        return mStart;
    }

    @Deprecated
    public int getEnd() {
        return mEnd;
    }

    public int getParaType() {
        return mParaType;
    }

    public boolean isParaSelectEnable() {
        return checkCurrentParaIsSelectable();
    }

    public int getContinueOrder() {
        return mContinueOrder;
    }

    public void setContinueOrder(int order) {
        mContinueOrder = order;
    }

    @Keep
    public void setParaAlpha(float percent) {
        mParaAlpha = (int) (percent * 0xFF);
        EditText editText = getEditText();
        if (editText != null) {
            EditGuard.getInstance().setState(EditGuard.STATE_DOING);
            LogUtils.info(TAG, "(NotesParagraphSpan.java:471) <setParaAlpha> CommandQueue.DOING");

            int paragraphStart = editText.getSelectionStart();
            int paragraphEnd = editText.getSelectionEnd();

            EditGuard.getInstance().begin(UiCommand.REFRESH_CONTENT);
            editText.setTextKeepState(editText.getEditableText());
            EditGuard.getInstance().end(UiCommand.REFRESH_CONTENT);

            if (paragraphStart >= 0 && paragraphEnd >= 0 && paragraphStart <= paragraphEnd) {
                editText.setSelection(paragraphStart, paragraphEnd);
            }
            EditGuard.getInstance().setState(EditGuard.STATE_DONE);
        }

    }

    /**
     * Builds an overlay view placed over this paragraph's bounds. It holds a copy of the paragraph
     * text plus a newline, with paragraph spans stripped so the copy carries none of these spans.
     */
    private TextView createFakeEditText(EditText editText, Point scope) {
        LogUtils.info(TAG, "<createFakeEditText> scope: " + scope);
        TextView fakeMaxedEditText = LinedEditText.createFakeView(editText, this.getLocation(editText), mBounds);
        // Font padding is turned off for paragraphs after the first, so the copy lines up with the
        // real text.
        if (scope.x != 0) {
            fakeMaxedEditText.setIncludeFontPadding(false);
        }
        // A scope outside the text, for example -1 from a detached span, returns the overlay
        // without text.
        if (scope.x < 0 || scope.x > editText.getText().length() || scope.y < 0 || scope.y > editText.getText().length()) {
            return fakeMaxedEditText;
        }

        SpannableStringBuilder paragraphText = new SpannableStringBuilder(editText.getEditableText().subSequence(scope.x, scope.y));
        paragraphText.append("\n");
        // remove all sub paragraphs
        NotesParagraphSpan[] subParagraphs = paragraphText.getSpans(0, paragraphText.length(), NotesParagraphSpan.class);
        for (NotesParagraphSpan subParagraph : subParagraphs) {
            paragraphText.removeSpan(subParagraph);
        }
        fakeMaxedEditText.setText(paragraphText);

        return fakeMaxedEditText;
    }

    public Point getLocation(EditText editText) {
        // Top-left of `mBounds` moved into the parent's coordinates by the editor's left and top
        // plus its start and top padding.
        Point point = new Point(mBounds.left, mBounds.top);
        point.offset(editText.getLeft() + editText.getPaddingStart(), editText.getTop() + editText.getPaddingTop());
        return point;
    }

    /**
     * Cross-fade over 150 ms. The real paragraph's alpha runs from 0 to 1 while the overlay's
     * alpha runs from 1 to 0. At the end the overlay is hidden and removed from its parent, and
     * the paragraph alpha is set back to full.
     */
    private ObjectAnimator alphaPara(View fakePara) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "paraAlpha", 0f, 1f);
        alpha.setDuration(150L);
        alpha.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f));
        alpha.addUpdateListener(animation -> fakePara.setAlpha(1f - (Float) animation.getAnimatedValue()));
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
                LogUtils.info(TAG, "<alpha onAnimationStart>" + " " + "isReverse" + ": " + isReverse);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                LogUtils.info(TAG, "<alpha onAnimationEnd>" + " " + "isReverse" + ": " + isReverse);
                fakePara.setVisibility(View.GONE);
                ((ViewGroup) fakePara.getParent()).removeView(fakePara);
                setParaAlpha(1);
            }
        });
        return alpha;
    }

    private void applyStyleWithAnimation(EditText editText, SpanAnimateListener animateListener) {
        // A running wipe is cancelled first so the two fades never overlap. Cancelling also
        // delivers the wipe's end callbacks, which clears `mWipeStyleAnimator` and removes its
        // overlay.
        if (mWipeStyleAnimator != null && mWipeStyleAnimator.isRunning()) {
            LogUtils.info(TAG, "<applyStyleWithAnimation>" + " " + "-" + " " + "fontDrag- mWipeStyleAnimator isRunning, reverse");
            mWipeStyleAnimator.cancel();
        }

        LogUtils.info(TAG, "<applyStyleWithAnimation>" + " " + "make" + " " + "new" + " " + "mApplyStyleAnimator");
        // A fresh overlay is built from the paragraph's current text for each fade.
        TextView fakePara = createFakeEditText(editText, getScope(editText.getEditableText()));
        mApplyStyleAnimator = alphaPara(fakePara);
        mApplyStyleAnimator.addUpdateListener(animation -> {
            if (animateListener != null) {
                animateListener.onUpdate(animation);
            }
        });
        mApplyStyleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReversing) {
                LogUtils.info(TAG, "<applyStyleWithAnimation onAnimationStart>" + " " + "isReverse" + ": " + isReversing);
                if (animateListener != null) {
                    animateListener.onStart(isReversing);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReversing) {
                LogUtils.info(TAG, "<applyStyleWithAnimation onAnimationEnd>" + " " + "isReverse" + ": " + isReversing);
                if (animateListener != null) {
                    animateListener.onEnd(isReversing);
                }
                // Cleared on end so the next running check only sees a live animator.
                mApplyStyleAnimator = null;
            }
        });
        mApplyStyleAnimator.start();
    }

    private void wipeStyleWithAnimation(EditText editText, SpanAnimateListener animateListener) {
        // Mirror of `applyStyleWithAnimation`: a running apply fade is cancelled before the wipe
        // fade starts.
        if (mApplyStyleAnimator != null && mApplyStyleAnimator.isRunning()) {
            LogUtils.info(TAG, "<wipeStyleWithAnimation> - fontDrag- mApplyStyleAnimator isRunning, reverse");
            mApplyStyleAnimator.cancel();
        }

        LogUtils.info(TAG, "<wipeStyleWithAnimation>" + " " + "make" + " " + "new" + " " + "mWipeStyleAnimator");
        TextView fakePara = createFakeEditText(editText, getScope(editText.getEditableText()));
        mWipeStyleAnimator = alphaPara(fakePara);
        mWipeStyleAnimator.addUpdateListener(animation -> {
            if (animateListener != null) {
                animateListener.onUpdate(animation);
            }
        });
        mWipeStyleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReversing) {
                LogUtils.info(TAG, "<wipeStyleWithAnimation onAnimationStart>" + " " + "isReverse" + ": " + isReversing);
                if (animateListener != null) {
                    animateListener.onStart(isReversing);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReversing) {
                LogUtils.info(TAG, "<wipeStyleWithAnimation onAnimationEnd>" + " " + "isReverse" + ": " + isReversing);
                if (animateListener != null) {
                    animateListener.onEnd(isReversing);
                }
                mWipeStyleAnimator = null;
            }
        });
        mWipeStyleAnimator.start();
    }

    private void addPulse(ObjectAnimator pulseAnimator, EditText editText, Point scope, Object delimiter) {
        Layout layout = editText.getLayout();
        if (layout == null) {
            return;
        }

        // extra height gained when the delimiter span is applied to the scope
        int extra = measureHeight(editText.getEditableText(), layout, style -> {
            SpannableString styled = new SpannableString(style);
            styled.setSpan(delimiter, scope.x, scope.y, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return styled;
        }) - mBounds.height();

        PulseWidget view = PulseWidget.obtain(editText, 0);
        pulseAnimator.addUpdateListener(animation -> view.setHeight((int) (extra * animation.getAnimatedFraction())));
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                if (isReverse) {
                    return;
                }
                view.attach(NotesParagraphSpan.this);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                view.remove();
            }
        });
    }

    /**
     * Removes every span of the delimiter's supported style class inside the paragraph, then
     * reattaches the markups that `applyStyle` stored on the drag source. Removal must come first,
     * or the restored spans would be stripped again.
     */
    private void wipeStyle(EditText editText, Object delimiter, DragSource dragSource) {
        LogUtils.info(TAG, "<wipeStyle> ");
        Editable editable = editText.getEditableText();
        Point scope = getScope(editable);
        Class clazz = ((DividerStyleable) delimiter).getSupportedStyle();
        CharacterStyle[] styles = (CharacterStyle[]) editable.getSpans(scope.x, scope.y, clazz);
        for (CharacterStyle old : styles) {
            editable.removeSpan(old);
        }

        ArrayList markups = (ArrayList) dragSource.getTag();
        if (markups != null && !markups.isEmpty()) {
            for (Markup item : (ArrayList<Markup>) markups) {
                // reset style, when drag exit
                item.attach(editable);
            }
        }
    }

    /**
     * Runs once `EditGuard` allows it. Existing spans of the supported class are recorded with
     * their ranges and removed, and the list is kept on the drag source for `wipeStyle`. The
     * dragged span is then set over the paragraph.
     */
    private void applyStyle(LinedEditText editText, Object delimiter, DragSource dragSource) {
        EditGuard.getInstance().runWhenReady(editText, () -> {
            Editable editable = editText.getEditableText();

            Point scope = getScope(editable);
            LogUtils.info(TAG, "<applyStyle> scope.x=" + scope.x + ", scope.y=" + scope.y);
            Class clazz = ((DividerStyleable) delimiter).getSupportedStyle();
            CharacterStyle[] styles = (CharacterStyle[]) editable.getSpans(scope.x, scope.y, clazz);
            List<Markup> markups = new ArrayList<>();
            for (CharacterStyle old : styles) {
                markups.add(new Markup(old, editable.getSpanStart(old), editable.getSpanEnd(old)));
                editable.removeSpan(old);

            }
            dragSource.setTag(markups);

            int flag;
            // An empty paragraph gets mark-point (inclusive on both ends), so typed text takes the
            // style. Otherwise point-point (exclusive start, inclusive end) extends the style only
            // to text typed at the end.
            if (scope.x == scope.y) {
                flag = Spanned.SPAN_MARK_POINT;
            } else {
                flag = Spanned.SPAN_POINT_POINT;
            }
            // A font-size span also goes through the editor's own font-size call before being set.
            if (delimiter instanceof NotesFontSizeSpan) {
                int size = ((NotesFontSizeSpan) delimiter).getFontSize();
                editText.applyFontSize(size, scope.x, scope.y);
            }
            editText.getEditableText().setSpan(delimiter, scope.x, scope.y, flag);
        });
    }

    private int calculateCursorPosition(EditText editText, PointF raw) {
        return DragEventUtils.calculateCursor(editText, this, raw);
    }

    /**
     * Bounds of the layout line containing the offset.
     */
    private Rect getLineBounds(Layout layout, int startIndex) {
        int currentLine = layout.getLineForOffset(startIndex);
        Rect bounds = new Rect();
        layout.getLineBounds(currentLine, bounds);
        return bounds;
    }

    private void log(String desc) {
    }

    /**
     * start the paragraph cursor animation
     *
     * @param show show the cursor
     * @param et   editText
     */
    public void showParagraphCursor(boolean show, EditText et, int cursorPosition) {
        // No effect when the state is unchanged, so repeated calls during a drag do not restart
        // the fade.
        if (mShowCursor == show) {
            return;
        }
        onCursorChange(et, show);
        mShowCursor = show;

        LogUtils.info(TAG, "<showParagraphCursor> show: " + show);
        LogUtils.info(TAG, "<showParagraphCursor> setSelection: " + cursorPosition);

        // A fade still running is reversed rather than replaced. Hiding while the bar fades in
        // runs it back toward 0, and the selection is not moved in this case.
        if (mCursorAnimator != null && mCursorAnimator.isRunning()) {
            mCursorAnimator.reverse();
        } else {
            // 150 ms linear fade of `cursorAlpha`: 0→255 when showing, 255→0 when hiding.
            mCursorAnimator = ObjectAnimator.ofInt(this, "cursorAlpha",
                    show ? 0 : 255,
                    show ? 255 : 0);

            mCursorAnimator.setDuration(150L);
            Interpolator linearInterpolator = new LinearInterpolator();
            mCursorAnimator.setInterpolator(linearInterpolator);

            // When showing, the text caret is hidden and the selection moves to the bar's offset.
            if (mShowCursor) {
                et.setCursorVisible(false);
                et.setSelection(cursorPosition);
            }

            // Each frame removes this span and sets it back with the same range and flags, which
            // makes the editor redraw the paragraph. If the stored range is invalid, the text is
            // re-set instead.
            mCursorAnimator.addUpdateListener((ValueAnimator animation) -> {
                EditGuard.getInstance().setState(EditGuard.STATE_DOING);
                LogUtils.info(TAG, "(NotesParagraphSpan.java:860) <showParagraphCursor> CommandQueue.DOING");
                Editable editable = et.getEditableText();
                int removedStart = editable.getSpanStart(this);
                int removedleEnd = editable.getSpanEnd(this);
                int removedLineFlag = editable.getSpanFlags(this);
                editable.removeSpan(this);
                if (removedStart < 0 || removedStart > removedleEnd || removedleEnd > editable.length()) {
                    LogUtils.info(TAG, "<showParagraphCursor> span " + this + " has bean removed: " + removedStart + ", " + removedleEnd);
                    et.setTextKeepState(et.getEditableText());
                } else {
                    editable.setSpan(this, removedStart, removedleEnd, removedLineFlag);
                }

                EditGuard.getInstance().setState(EditGuard.STATE_DONE);
            });

            mCursorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    mCursorAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    // Cleared on end and on cancel, so the next call builds a new animator.
                    mCursorAnimator = null;
                    mCursorAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    mCursorAnimator = null;
                    mCursorAnimating = false;
                }
            });
            mCursorAnimator.start();
        }
    }

    @Keep
    public void setCursorAlpha(int cursorAlpha) {
        mCursorAlpha = cursorAlpha;
    }

    private void drawCursor(Canvas c, Paint p, Rect bounds) {
        // Paints while the bar is shown or still fading, so a fade-out stays visible to the end.
        if (!mShowCursor && !mCursorAnimating) {
            return;
        }
        Paint.Style lastStyle = p.getStyle();
        int lastColor = p.getColor();
        // Filled rect in the lazily loaded bar color at the current bar alpha; the paint's style
        // and color are put back afterwards.
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(1.0F);

        if (mParaCursorColor == -1) {
            mParaCursorColor = ResourcesCompat.getColor(NotesBaseApplication.getInstance().getApplicationContext().getResources(), R.color.color_FF666666, null);
        }
        p.setColor(mParaCursorColor);
        p.setAlpha(mCursorAlpha);
        c.drawRect(bounds, p);

        p.setStyle(lastStyle);
        p.setColor(lastColor);
    }

    /**
     * Fades out the button's drag shadow at the drop point over 350 ms, together with a loaded
     * view animation, then releases the overlay.
     */
    private void addDragBtnDisappearAnim(DragSource buttonSource, DragAndDropEvent event, EditText touchedET, SpanAnimateListener animateListener) {
        Point shadowSize = new Point();
        Point offset = new Point();
        buttonSource.measureShadow(shadowSize, offset);
        float scaleX, scaleY;
        // Ratio of the touch offset to the shadow size. A 100×40 shadow with offset 50×20 gives
        // 0.5 each, so the rect moves by -50,-20 and sits under the finger.
        scaleX = offset.x * 1F / shadowSize.x;
        scaleY = offset.y * 1F / shadowSize.y;
        Drawable buttonDrawable = buttonSource.getShadow();
        int startX = (int) event.getX();
        int startY = (int) event.getY();
        Rect startRect = new Rect(startX, startY, startX + shadowSize.x, startY + shadowSize.y);
        Rect targetRect = new Rect(startRect);
        int upper = touchedET.getTop();
        int leftMarge = LayoutUtils.getInstance().getMarginOffset();
        targetRect.top += upper;
        targetRect.bottom += upper;
        targetRect.offset(-(int) (shadowSize.x * scaleX) + leftMarge, -(int) (shadowSize.y * scaleY));
        // With no shadow drawable, the listener, if any, receives an immediate `onEnd(true)`.
        if (buttonDrawable == null && animateListener != null) {
            LogUtils.info(TAG, "<addDragBtnDisappearAnim> buttonDrawable is null.");
            animateListener.onEnd(true);
        }
        AnimateImageView animateImageView = AnimateImageView.create(NotesBaseApplication.getInstance().getApplicationContext(), (ViewGroup) touchedET.getParent());
        animateImageView.setVisibility(View.VISIBLE);
        animateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        animateImageView.setDrawableRect(targetRect, buttonDrawable);
        Animation drawableAnim = AnimationUtils.loadAnimation(NotesBaseApplication.getInstance().getApplicationContext(), R.anim.record_drag_btn_disappear_anim);
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animateImageView, "alpha", 1f, 0f);
        scaleAnim.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        scaleAnim.setDuration(350);
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation);
                if (animateListener != null) {
                    animateListener.onStart(isReverse);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation);
                if (animateListener != null) {
                    animateListener.onEnd(isReverse);
                }

                animateImageView.release();
            }
        });
        animateImageView.startAnimation(drawableAnim);
        scaleAnim.start();
    }

    private Layout getLayout(EditText et) {
        if (et.getLayout() == null) {
            ReflectUtils.invokeMethod(et, TextView.class, "assumeLayout", null, null);
        }

        return et.getLayout();
    }

    private int measureHeight(Editable e, Layout l, PreStyle preStyle) {
        CharSequence upper = e.toString();
        CharSequence lower = (preStyle == null ? upper : preStyle.pre(upper));
        DynamicLayout layout = new DynamicLayout(lower, l.getPaint(), l.getWidth(),
                l.getAlignment(), l.getSpacingMultiplier(), l.getSpacingAdd(), true);

        Rect bounds = getLineBounds(layout, getScope(e).x);
        bounds.bottom = layout.getLineBottom(layout.getLineForOffset(getScope(e).y));

        return bounds.height();
    }

    @Override
    public String toString() {
        return "Paragraph: {hash: " + hashCode() + ", index: " + mStart + "-" + mEnd + ", bounds: " + mBounds + "} ";
    }

    private interface PreStyle {
        CharSequence pre(CharSequence style);
    }

    /**
     * Values assigned by `initParagraph` from line markers; `EMPTY_LINE` is -1 and the rest are
     * non-negative.
     */
    public interface ParaType {
        int PLAIN_TEXT = 0;
        int IMAGE = 1;
        int RECORD = 2;
        int TABLE = 3;
        int DIVIDER = 4;
        int TEMPLATE = 5;
        int TUYA = 6;
        int AUDIO = 7;
        int VIDEO = 8;
        int EMPTY_LINE = -1;
        int AI_TRANSFER = 9;
    }
}
