/*
 * Adds, clears, recolors and rebuilds font style spans in the notes editor text. When isP2()
 * reports false, a styled run is wrapped in a pair of marker strings of the form
 * #_WSSSTART{...}WSSEND_# carrying WrapperSymbolSpans. When it reports true, FontStyleGroup spans
 * are expanded into concrete FontStyleable spans. A drag of a NewFontStyleDraggableButton goes
 * through onDragEnter, which previews the style and keeps an UndoManager, then onDragExit, which
 * undoes the preview, or onDragDrop. A drop starts a delayed, simulated long press that selects
 * the range and starts a SelectionWatcher, so the selection handles carry the style with them. One
 * shared instance holds the per-style color table, the apply-all flag, the color popup and its
 * views, the drag UndoManager and the simulated long-click flag.
 */
package com.android.notes.span.fontstyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.internal.util.ArrayUtils;
import com.android.notes.NotesBaseApplication;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesCheckboxImageSpan;
import com.android.notes.span.NotesFontColorSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesMarkableSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.span.adjust.AdjustableSpanRegistry;
import com.android.notes.span.base.BaseStyleSpan;
import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.span.drag.Markup;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.templet.TempletUtils;
import com.android.notes.templet.span.TemplateSpan;
import com.android.notes.undo.UiCommand;
import com.android.notes.utils.CloudSyncDisplayUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LayoutUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ThemeSettings;
import com.android.notes.utils.TitleResult;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.OnDispatchTouchEventListener;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;
import com.torviria.core.utils.G2CornerUtil;
import com.torviria.widget.selection.VRadioButton;

import dragdrop.DragManager;
import dragdrop.DragSource;

import editguard.EditGuard;

import fontconfig.FontStyleConfig;


import notecontent.NoteContentHelper;

import spanapi.DividerStyleable;
import spanbase.ExportableSpan;

import textspan.SpannableUtils;

import transition.PopupTransition;

import undo.UndoManager;
import com.android.notes.command.TextCommand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class FontStyleSpanHelper {

    private static final String FONT_STYLE_LOG_TAG = "FontStyleTag";
    /**
     * Matches exactly one marker: the fixed start and end tokens around a JSON object with integer
     * keys "f", "c" and "p", in that order, each value optionally negative. A marker with its keys
     * in another order, or with spaces inside, does not match. setFontStyleSpan parses the object.
     * getInnerContent, getInnerContentP2, getTextWithoutMarkers and isOnlyWrapperSymbols use the
     * regex to find or strip markers.
     */
    private static final String WRAPER_SYMBOL_REGEX =
            "#_WSSSTART\\{\"f\":-?\\d+,\"c\":-?\\d+,\"p\":-?\\d+\\}WSSEND_#";

    // set while the text is changed by style processing rather than by the user
    private static boolean noUserChangeTextProcess;
    /**
     * Shared config handed to FontStyleGroup.applyStyles each time refreshFontStyleSpans expands a
     * group into concrete spans.
     */
    private static final FontStyleConfig fontStyleConfig = FontStyleConfig.getInstance();
    private static final int defaultHeightPx = DisplayUtils.dpToPx(38.0F);
    /**
     * Weak references, so the singleton does not keep the views reachable; setViews sets them and
     * reset clears them.
     */
    private WeakReference<TextView> textViewRef;
    /**
     * The popup built by createFontStylePopup, held weakly. dismissPopup dismisses it and nulls
     * this reference along with colorRadioGroup and applyAllButton, which belong to the popup's
     * content view.
     */
    private WeakReference<PopupWindow> popupWindowRef;
    /**
     * Views inside the current popup. They are null when no popup was built, or after
     * dismissPopup. onApplyAllClick and onColorChecked check for that and then do nothing.
     */
    private RadioGroup colorRadioGroup;
    private ImageView applyAllButton;
    /**
     * Set by onDragEnter so that a drag preview can be taken back. onDragExit and
     * tryResetNoteContent undo through it; onDragDrop and clearDragState drop it.
     */
    private UndoManager undoManager;
    private TextCommand dragCommand;
    private WeakReference<CustomScrollView> scrollViewRef;
    /**
     * Color used for new styled text of each style type, read through getColorByType. Key -1 is
     * the type that clears styles. putColor changes one entry, replaceColorMap sets every existing
     * entry to one color, and resetColorMap clears and refills the table.
     */
    private final HashMap<Integer, Integer> colorMap = new HashMap<Integer, Integer>() {
        {
            Integer noneType = -1;
            int defaultColor = ColorTable.DEFAULT;
            put(noneType, defaultColor);
            put(30, ColorTable.HIGHLIGHT);
            put(34, defaultColor);
            put(31, ColorTable.ALT);
            put(32, defaultColor);
            put(33, defaultColor);
            put(35, ColorTable.ACCENT);
            put(5, ColorTable.TAG);
        }
    };
    /**
     * Last style type applied or picked, written through setLastFontType by drops, long presses,
     * button updates and addFontStyleSpanDeferred.
     */
    private int lastFontType = -1;
    /**
     * True while one color is applied to every styled span. setApplyAllColor and
     * applyColorToAllText set it; resetColorMap clears it. showFontStyleEditPop shows the
     * apply-all button as selected from it.
     */
    private boolean applyAllColor = false;
    /**
     * True from the start of a simulated long press or selection watch until the watch stops or
     * fails a range check; read through isSimulatedLongClick.
     */
    private boolean simulatedLongClick = false;

    /**
     * Private, so Holder.INSTANCE is the only instance.
     */
    private FontStyleSpanHelper() {}

    /**
     * Builds the checked-state icon for a color radio button: a 20 dp square with 2 dp corners in
     * bgColor, with a drawable resource layered on top of it. With a null context the resource
     * cannot be loaded, so an empty LayerDrawable is returned instead.
     */
    public static Drawable createColorIconDrawable(int bgColor, Context context) {
        if (context == null) {
            return new LayerDrawable(new Drawable[0]);
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DisplayUtils.dpToPx(2.0F));
        background.setColor(bgColor);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setSize(DisplayUtils.dpToPx(20.0F), DisplayUtils.dpToPx(20.0F));
        Drawable checkMarker = ContextCompat.getDrawable(context, 2131233414);
        return new LayerDrawable(new Drawable[]{background, checkMarker});
    }

    private static boolean isEmptySpan(Spannable text, DividerStyleable span) {
        // Used by clearZeroStyleSpan to pick out spans that cover no characters.
        return text.getSpanStart(span) == text.getSpanEnd(span);
    }

    /**
     * Starts watching the selection handles over a range that is already wrapped by a start and an
     * end marker, so that moving a handle re-wraps the new range. point holds the two selection
     * ends in either order. The call stops at once, clearing the long-click flag, unless the
     * editor is a LinedEditText and the range is non-empty and within the text. The watcher's
     * inner methods use the markers it holds, its watched range and the button's last span.
     */
    public static void startSelectionWatch(EditText editText, WrapperSymbolSpan startSymbolSpan,
            WrapperSymbolSpan endSymbolSpan, Point point, NewFontStyleDraggableButton draggableButton) {
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2001) <startSelectionWatchChangeListener>");
        int selStart = Math.min(point.x, point.y);
        int selEnd = Math.max(point.x, point.y);
        if (!(editText instanceof LinedEditText) || selStart < 0 || selStart == selEnd
                || selEnd > editText.getEditableText().length()) {
            getInstance().setSimulatedLongClick(false);
            return;
        }
        FontStyleSpanInfo lastSpan = draggableButton.getLastSpan();
        LinedEditText linedEditText = (LinedEditText) editText;
        // Only one watcher runs per editor, so any running one is stopped before this one is
        // built.
        linedEditText.stopSelectionWatcher();
        SelectionWatcher watcher = new SelectionWatcher(lastSpan) {
            /**
             * 取消选择对之前的span标记造成的影响,避免一些预期外的问题
             */
            private void undoSpan(int sStart, int sEnd) {
                // Removes the extra spans that the current start marker laid down, then every
                // DividerStyleable in the watched range. It then wraps sStart..sEnd in new markers
                // of the same style type and color; addFontStyleSpanAt also swaps the watcher's
                // markers for the new ones. A failure is only logged, so any steps already done
                // stay done.
                try {
                    WrapperSymbolSpan tempStartSpan = getStartSpan();
                    for (DividerStyleable span : tempStartSpan.getExtras()) {
                        linedEditText.getEditableText().removeSpan(span);
                    }
                    FontStyleSpanHelper.removeSpansInRange(linedEditText.getEditableText(), getStartPos(), getEndPos(),
                            DividerStyleable.class);
                    FontStyleSpanHelper.addFontStyleSpanAt(linedEditText, sStart, sEnd, tempStartSpan.getStyleType(),
                            tempStartSpan.getColor(), this);
                } catch (Exception e) {
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1626) <onSelectionChange> " + e);
                }
            }

            /**
             * 应用新的标记
             */
            private void applyStyleAt(LinedEditText linedEditText, int sStart, int sEnd,
                    NewFontStyleDraggableButton draggableButton, WrapperSymbolSpan currentStartSpan) {
                // 刷新样式中的span
                FontStyleSpanHelper.refreshFontStyleSpans(linedEditText, Math.min(getStartPos(), sStart),
                        Math.max(getStartPos(), sStart));
                // Each boundary is refreshed between its old and new position in whichever order
                // they lie. For example, an old start of 10 and a new start of 4 refresh 4 to 10,
                // while equal positions make refreshFontStyleSpans return at once. The new range
                // is styled only after both refreshes.
                FontStyleSpanHelper.refreshFontStyleSpans(linedEditText, Math.min(getEndPos(), sEnd),
                        Math.max(getEndPos(), sEnd));
                FontStyleUtils.applyStyle(linedEditText, sStart, sEnd, draggableButton,
                        currentStartSpan.getStyleType(), getOriginalSpan(), this, false);
                // Puts every FontStyleable and FontStyleGroup span back to exclusive-inclusive
                // flags, so text typed at the end of a styled run joins it and text typed at its
                // start does not.
                SpannableUtils.refreshSpanFlags(linedEditText.getText(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE,
                        FontStyleable.class, FontStyleGroup.class);
            }

            private void restoreSpans() {
                // Puts both markers back in state 1 and swaps each for the copy that reapplySpan
                // sets. reapplySpan gives null for a marker that is no longer in the text, and
                // that null is stored.
                if (getStartSpan() != null && getEndSpan() != null) {
                    getStartSpan().setState(1);
                    getEndSpan().setState(1);
                    setStartSpan((WrapperSymbolSpan) FontStyleSpanHelper.reapplySpan(linedEditText, getStartSpan()));
                    setEndSpan((WrapperSymbolSpan) FontStyleSpanHelper.reapplySpan(linedEditText, getEndSpan()));
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1571) <viewSpan> ");
                }
            }

            // Called with the new handle positions. The watch ends when the selection runs past
            // the text, leaves the watched span or is invalid. Unchanged positions only restore
            // the markers. When isP2() is true the style is applied to the new range in place and
            // a selection menu is started. Otherwise the old markers are replaced around the new
            // range and the selection is moved past them.
            @Override
            public void onSelectionChange(int sStart, int sEnd) {
                LogUtils2.i(FONT_STYLE_LOG_TAG,
                        "(FontStyleSpanHelper.java:1576) <onSelectionChange> wrapper/ start " + sStart + " end " + sEnd);
                // Any open color popup closes before the change is handled.
                FontStyleSpanHelper.getInstance().dismissPopup();
                if (isBeyondText(sStart, sEnd) || isOutsideSpan(sStart, sEnd) || isInvalidRange(sStart, sEnd)) {
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1579) <onSelectionChange> stopWatchSelection");
                    linedEditText.stopSelectionWatcher();
                    FontStyleSpanHelper.getInstance().setSimulatedLongClick(false);
                    return;
                }
                if (isSamePosition(sStart, sEnd)) {
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1584) <onSelectionChange> samePosition");
                    restoreSpans();
                    return;
                }
                if (CloudSyncDisplayUtils.isP2()) {
                    applySpanWatch(sStart, sEnd);
                    final int start = getStartPos();
                    final int end = getEndPos();
                    linedEditText.getExtendedPaddingBottom();
                    // The menu is anchored at the center of the line that holds the end of the
                    // range, or at (0, 0) while the editor has no layout yet.
                    Layout textLayout = linedEditText.getLayout();
                    Point toolbarAnchor;
                    if (textLayout != null) {
                        final int endLine = textLayout.getLineForOffset(end);
                        Rect lineBounds = new Rect();
                        textLayout.getLineBounds(endLine, lineBounds);
                        toolbarAnchor = new Point(lineBounds.centerX(), lineBounds.centerY());
                    } else {
                        toolbarAnchor = new Point(0, 0);
                    }
                    FontStyleSpanHelper.showSelectionMenu(linedEditText, new Point(start, end), toolbarAnchor);
                } else {
                    // The old markers go and the new range is wrapped before the selection is
                    // moved, so the offsets below must allow for the marker text.
                    undoSpan(sStart, sEnd);
                    // The selection start is pushed right by one marker length when it moved
                    // before the old start; otherwise the end is pulled left by one marker length
                    // when it moved past the old end. For example, with 30-character markers, an
                    // old range of 40 to 80 and a new selection of 20 to 80 give 50 to 80.
                    int textLen = startSymbolSpan.getHolder().length();
                    int newStart = sStart;
                    int newEnd = sEnd;
                    if (newStart < getStartPos()) {
                        newStart = sStart + textLen;
                    } else if (newEnd > getEndPos()) {
                        newEnd = sEnd - textLen;
                    }
                    if (newEnd < newStart) {
                        // Swaps newStart and newEnd without a temporary variable. For example,
                        // newStart = 9 and newEnd = 4 give tmp = 13, then newEnd = 9 and newStart = 4.
                        int tmp = newStart + newEnd;
                        newEnd = tmp - newEnd;
                        newStart = tmp - newEnd;
                    }
                    LogUtils2.i(FONT_STYLE_LOG_TAG,
                            "(FontStyleSpanHelper.java:1618) <onSelectionChange> newStart " + newStart + " newEnd " + newEnd);
                    // The flag is raised before the action, so the selection change it triggers
                    // counts as part of this long press. Action 32 is
                    // AccessibilityNodeInfo.ACTION_LONG_CLICK. After it, the computed selection is
                    // set and the watched range follows it.
                    FontStyleSpanHelper.getInstance().setSimulatedLongClick(true);
                    linedEditText.performAccessibilityAction(32, null);
                    FontStyleSpanHelper.setNotesSelectionRange(linedEditText, newStart, newEnd);
                    range(newStart, newEnd);
                }
            }

            /**
             * 根据选择位置应用展示span
             */
            private void applySpanWatch(int sStart, int sEnd) {
                // Nothing happens once the watcher has lost its start marker. Otherwise
                // applyStyleAt runs through EditGuard.runGuarded with the marker taken now.
                WrapperSymbolSpan currentStartSpan = getStartSpan();
                if (currentStartSpan != null) {
                    EditGuard.getInstance().runGuarded(linedEditText,
                            () -> applyStyleAt(linedEditText, sStart, sEnd, draggableButton, currentStartSpan));
                }
            }

            // When the watch ends the markers return to state 1, the long-click flag is cleared,
            // and the button's collected spans and the hover state are dropped.
            @Override
            public void onStop() {
                restoreSpans();
                FontStyleSpanHelper.getInstance().setSimulatedLongClick(false);
                draggableButton.clearSpans();
                FontStyleUtils.closeHover(linedEditText.getEditableText());
            }
        };
        // The markers are in state 2 while the watch runs; restoreSpans sets them back to 1 when
        // it ends.
        startSymbolSpan.setState(2);
        endSymbolSpan.setState(2);
        // reapplySpan replaces each marker with a new span object, so the watcher must keep the
        // returned spans, not the ones passed in.
        watcher.setStartSpan((WrapperSymbolSpan) reapplySpan(linedEditText, startSymbolSpan));
        watcher.setEndSpan((WrapperSymbolSpan) reapplySpan(linedEditText, endSymbolSpan));
        watcher.range(point.x, point.y);
        watcher.setLastSpan(lastSpan);
        // This watcher reacts without delay; the tag watcher is delayed when isP2() is false, and
        // the normal watcher is always delayed.
        watcher.setUseDelay(false);
        getInstance().setSimulatedLongClick(true);
        linedEditText.startSelectionWatcher(watcher);
    }

    /**
     * Copies start..end with its spans and drops each marker string found in it, keeping the text
     * between markers. For example, a range holding two markers around "abc" gives "abc". A marker
     * cut by either end of the range does not match the regex, so its text stays.
     */
    public static Editable getTextWithoutMarkers(Spannable text, int start, int end) {
        final int len = text.length();
        start = Math.min(start, end);
        // Orders the bounds and caps end at the text length; if start itself is past the length,
        // end takes start's value.
        end = Math.max(start, Math.min(end, len));
        CharSequence selected = FontStyleUtils.subSequenceWithSpans(text, start, end);
        Matcher matcher = Pattern.compile(WRAPER_SYMBOL_REGEX).matcher(selected);
        SpannableStringBuilder spanRemoved = new SpannableStringBuilder();
        int lastEnd = 0;
        while (matcher.find()) {
            int curMatchStart = matcher.start();
            int curMatchEnd = matcher.end();
            SpannableUtils.appendText(spanRemoved, selected.subSequence(lastEnd, curMatchStart), false);
            lastEnd = curMatchEnd;
        }
        SpannableUtils.appendText(spanRemoved, selected.subSequence(lastEnd, selected.length()), false);
        return spanRemoved;
    }

    /**
     * Runs after the delayed long press. It finds the first FontStyleSpanInfo that the selection
     * start or end falls strictly inside. Unless that span's style type is -1, 35 or 5, it records
     * the type and opens the color popup for the span at x. An offset sitting exactly on a span
     * edge does not count, so a press at the edge of styled text opens nothing.
     */
    private static void dealWithLongPressFontStyle(LinedEditText linedEditText, Context context, float x,
            IActionCustomer action) {
        int selectionStart = linedEditText.getSelectionStart();
        int selectionEnd = linedEditText.getSelectionEnd();
        Editable text = linedEditText.getEditableText();
        FontStyleSpanInfo[] tagSpans = text.getSpans(selectionStart, selectionEnd, FontStyleSpanInfo.class);
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "<dealWithLongPressFontStyle> " + joinObjects(selectionStart, selectionEnd, tagSpans.length));
        for (FontStyleSpanInfo tagSpan : tagSpans) {
            if (tagSpan == null) {
                continue;
            }
            int tagStart = text.getSpanStart(tagSpan);
            int tagEnd = text.getSpanEnd(tagSpan);
            boolean isSpanContained = isStrictlyInside(selectionStart, Math.min(tagStart, tagEnd), Math.max(tagStart, tagEnd))
                    || isStrictlyInside(selectionEnd, Math.min(tagStart, tagEnd), Math.max(tagStart, tagEnd));
            LogUtils2.i(FONT_STYLE_LOG_TAG, "<dealWithLongPressFontStyle> "
                    + joinObjects(tagStart, tagEnd, "|", selectionStart, selectionEnd, isSpanContained));
            if (isSpanContained && tagSpan.getStyleType() != -1 && tagSpan.getStyleType() != 35
                    && tagSpan.getStyleType() != 5) {
                LogUtils2.i(FONT_STYLE_LOG_TAG, "<dealWithLongPressFontStyle> " + joinObjects(tagStart, tagEnd, tagSpan));
                setLastFontType(tagSpan.getStyleType());
                getInstance().showFontStyleEditPop(context, linedEditText, (int) x, tagSpan, action);
                return;
            }
        }
    }

    /**
     * Watches the handles over a FontStyleSpanInfo range so that the span follows the selection. A
     * null point or an empty range ends it at once with the long-click flag cleared. When isP2()
     * is false the span is rebuilt at each change around any replacement spans. When it is true,
     * style type 30 is applied with the watcher's original span and a selection menu is started.
     */
    public static void startTagSelectionWatch(LinedEditText linedEditText, FontStyleSpanInfo tagSpan, Point point,
            NewFontStyleDraggableButton draggableButton) {
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:1681) <startSelectionWatchChangeListener> ITagSpan " + point);
        if (point == null || point.x == point.y) {
            getInstance().setSimulatedLongClick(false);
            return;
        }
        SelectionWatcher watcher = new SelectionWatcher(tagSpan) {
            // Applies style type 30, using the watcher's original span, to the new range.
            private void applyDeferredStyle(LinedEditText linedEditText, int sStart, int sEnd,
                    NewFontStyleDraggableButton draggableButton) {
                FontStyleUtils.applyStyle(linedEditText, sStart, sEnd, draggableButton, 30, getOriginalSpan(), this,
                        false);
            }

            // Removes the FontStyleSpanInfo spans in the old watched range, TemplateSpans
            // excepted, and lays copies of the original span over the new range. The copies go
            // only on the parts not covered by a replacement span, and a part whose start passes
            // its end is dropped.
            private void replaceWithTags(int sStart, int sEnd) {
                Editable editable = linedEditText.getEditableText();
                ReplacementSpan[] replacementSpans = editable.getSpans(sStart, sEnd, ReplacementSpan.class);
                ArrayList<Point> segments = new ArrayList<>();
                // Each replacement span is handled on its own. One span at 15 to 16 in a selection
                // of 10 to 30 gives parts 10 to 14 and 17 to 30; with no replacement span the
                // whole selection is one part.
                if (replacementSpans.length > 0) {
                    for (ReplacementSpan replacementSpan : replacementSpans) {
                        int spanStart = editable.getSpanStart(replacementSpan);
                        int spanEnd = editable.getSpanEnd(replacementSpan);
                        if (sStart <= spanStart && sEnd >= spanEnd) {
                            // replacementSpan 完全包含于 selectRange --> 截取 selectRange 被 replacementSpan 分隔的部分
                            segments.add(new Point(sStart, spanStart - 1));
                            segments.add(new Point(spanEnd + 1, sEnd));
                        } else if (sStart <= spanStart) {
                            // replacementSpan 部分包含于 selectRange(前部分) --> 截取 selectRange 前部分
                            segments.add(new Point(sStart, spanStart - 1));
                        } else if (sEnd >= spanEnd) {
                            // replacementSpan 部分包含于 selectRange(后部分) --> 截取 selectRange 后部分
                            segments.add(new Point(spanEnd + 1, sEnd));
                        }
                    }
                } else {
                    segments.add(new Point(sStart, sEnd));
                }
                LogUtils2.i(FONT_STYLE_LOG_TAG,
                        "(FontStyleSpanHelper.java:1720) <onSelectionChange> start " + sStart + "  end " + sEnd);
                ExportableSpan oldFontSpan = (FontStyleSpanInfo) getOriginalSpan();
                FontStyleSpanHelper.clearSpans(linedEditText, getStartPos(), getEndPos());
                for (Point segment : segments) {
                    if (segment.x <= segment.y) {
                        FontStyleSpanInfo newTagSpan = (FontStyleSpanInfo) oldFontSpan.duplicate();
                        linedEditText.getEditableText().setSpan(newTagSpan, segment.x, segment.y,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }

            // Makes the first FontStyleSpan in the old range the watcher's last span, then applies
            // the style through EditGuard.runGuarded.
            private void onSelectionChangeP2(int sStart, int sEnd) {
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2404) <onSelectionChangeP2> " + getOriginalSpan());
                FontStyleSpan[] spans = linedEditText.getEditableText().getSpans(getStartPos(), getEndPos(),
                        FontStyleSpan.class);
                if (spans != null && spans.length > 0) {
                    setLastSpan(spans[0]);
                }
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2409) <onSelectionChangeP2> " + getOriginalSpan());
                EditGuard.getInstance().runGuarded(linedEditText,
                        () -> applyDeferredStyle(linedEditText, sStart, sEnd, draggableButton));
            }

            // Ends the watch when the selection is out of range. Otherwise the change is applied
            // only when the positions moved and start is not past end; a repeat of the same
            // position is just logged.
            @Override
            public void onSelectionChange(int sStart, int sEnd) {
                FontStyleSpanHelper.getInstance().dismissPopup();
                if (isOutsideSpan(sStart, sEnd) || isInvalidRange(sStart, sEnd) || isBeyondText(sStart, sEnd)) {
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1840) <onSelectionChange>  stopWatchSelection "
                            + FontStyleSpanHelper.joinObjects(getStartPos(), getEndPos(), sStart, sEnd));
                    linedEditText.stopSelectionWatcher();
                    FontStyleSpanHelper.getInstance().setSimulatedLongClick(false);
                } else if (!isSamePosition(sStart, sEnd) && sStart <= sEnd) {
                    if (CloudSyncDisplayUtils.isP2()) {
                        onSelectionChangeP2(sStart, sEnd);
                        if (CloudSyncDisplayUtils.isP2()) {
                            linedEditText.getExtendedPaddingBottom();
                            Layout textLayout = linedEditText.getLayout();
                            Point toolbarAnchor;
                            if (textLayout != null) {
                                final int endLine = textLayout.getLineForOffset(getEndPos());
                                Rect lineBounds = new Rect();
                                textLayout.getLineBounds(endLine, lineBounds);
                                toolbarAnchor = new Point(lineBounds.centerX(), lineBounds.centerY());
                            } else {
                                toolbarAnchor = new Point(0, 0);
                            }
                            FontStyleSpanHelper.showSelectionMenu(linedEditText, new Point(getStartPos(), getEndPos()),
                                    toolbarAnchor);
                        } else {
                            FontStyleSpanHelper.getInstance().setSimulatedLongClick(true);
                            linedEditText.performAccessibilityAction(32, null);
                            FontStyleSpanHelper.setNotesSelectionRange(linedEditText, getStartPos(), getEndPos());
                        }
                    } else {
                        // Without isP2() the span is rebuilt right away and the watched range
                        // follows the selection.
                        replaceWithTags(sStart, sEnd);
                        range(sStart, sEnd);
                    }
                } else {
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2370) <onSelectionChange> same position");
                }
            }

            // On stop only the long-click flag is cleared; the spans set during the watch stay.
            @Override
            public void onStop() {
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1890) <onStop> BACKGROUND "
                        + FontStyleSpanHelper.joinObjects(getStartPos(), getEndPos()));
                FontStyleSpanHelper.getInstance().setSimulatedLongClick(false);
            }
        };
        watcher.range(point.x, point.y);
        // When isP2() is false, the watcher delays its reaction to handle moves.
        watcher.setUseDelay(!CloudSyncDisplayUtils.isP2());
        getInstance().setSimulatedLongClick(true);
        linedEditText.startSelectionWatcher(watcher);
    }

    public static int getColorByType(int styleType) {
        // Falls back to ColorTable.DEFAULT for a style type with no entry, so an unknown type
        // never gives null.
        Integer color = getInstance().colorMap.get(styleType);
        return color == null ? ColorTable.DEFAULT : color.intValue();
    }

    private static int getSpanStartOf(EditText editText, FontStyleSpan span) {
        // Sort key for getInnerContentOfSpan.
        return editText.getEditableText().getSpanStart(span);
    }

    /**
     * Watches the handles over a plain character-style span taken from dragSource, so the span
     * follows the selection. On each change, spans of the span's supported style class in the old
     * range are removed, and copies of the original span are set over the new range, split around
     * any replacement spans. For a NotesFontColorSpan, every Markup in the drag source's tag list
     * is attached to the text first.
     */
    public static void startNormalSelectionWatch(LinedEditText linedEditText, DividerStyleable span,
            DragSource dragSource, int start, int end) {
        SelectionWatcher watcher = new SelectionWatcher(span) {
            @Override
            public void onSelectionChange(int sStart, int sEnd) {
                LogUtils2.i(FONT_STYLE_LOG_TAG,
                        "(FontStyleSpanHelper.java:2458) <onSelectionChange> " + FontStyleSpanHelper.joinObjects(sStart, sEnd));
                if (isOutsideSpan(sStart, sEnd) || isInvalidRange(sStart, sEnd) || isBeyondText(sStart, sEnd)) {
                    linedEditText.stopSelectionWatcher();
                    FontStyleSpanHelper.getInstance().setSimulatedLongClick(false);
                    return;
                }
                Editable editable = linedEditText.getEditableText();
                ReplacementSpan[] replacementSpans = editable.getSpans(sStart, sEnd, ReplacementSpan.class);
                ArrayList<Point> segments = new ArrayList<>();
                // Unlike the tag watcher, these parts stop and resume exactly on the replacement
                // span's edges: a selection of 10 to 30 with a span at 15 to 16 gives 10 to 15 and
                // 16 to 30.
                if (replacementSpans.length > 0) {
                    for (ReplacementSpan replacementSpan : replacementSpans) {
                        int spanStart = editable.getSpanStart(replacementSpan);
                        int spanEnd = editable.getSpanEnd(replacementSpan);
                        if (sStart <= spanStart && sEnd >= spanEnd) {
                            // replacementSpan 完全包含于 selectRange --> 截取 selectRange 被 replacementSpan 分隔的部分
                            segments.add(new Point(sStart, spanStart));
                            segments.add(new Point(spanEnd, sEnd));
                        } else if (sStart <= spanStart) {
                            // replacementSpan 部分包含于 selectRange(前部分) --> 截取 selectRange 前部分
                            segments.add(new Point(sStart, spanStart));
                        } else if (sEnd >= spanEnd) {
                            // replacementSpan 部分包含于 selectRange(后部分) --> 截取 selectRange 后部分
                            segments.add(new Point(spanEnd, sEnd));
                        }
                    }
                } else {
                    segments.add(new Point(sStart, sEnd));
                }
                // Checked after the parts are built; equal or reversed positions change nothing.
                if (isSamePosition(sStart, sEnd) || sStart > sEnd) {
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "<startSelectionWatchChangeListener> same position, return.");
                    return;
                }
                ExportableSpan oldNormalSpan = (DividerStyleable) getOriginalSpan();
                // The style class comes from the watched span, so only spans of its own kind are
                // cleared from the old range.
                Class clz = span.getSupportedStyle();
                LogUtils2.i(FONT_STYLE_LOG_TAG, "<startSelectionWatchChangeListener> styleClz " + clz);
                CharacterStyle[] oldStyles = (CharacterStyle[]) linedEditText.getEditableText()
                        .getSpans(getStartPos(), getEndPos(), clz);
                for (CharacterStyle style : oldStyles) {
                    // A failure on one span is logged and the loop goes on with the rest.
                    try {
                        linedEditText.getEditableText().removeSpan(style);
                    } catch (IllegalArgumentException e) {
                        LogUtils2.e(FONT_STYLE_LOG_TAG, "oldStyles.length is exception " + e);
                    }
                }
                if (span instanceof NotesFontColorSpan) {
                    Object tagObject = dragSource.getTag();
                    if (tagObject instanceof ArrayList) {
                        for (Object tagValue : (ArrayList) tagObject) {
                            if (tagValue instanceof Markup) {
                                ((Markup) tagValue).attach(linedEditText.getEditableText());
                            }
                        }
                    }
                }
                for (Point segment : segments) {
                    if (segment.x <= segment.y) {
                        // Inclusive-inclusive, so text typed at either edge of a part takes the
                        // style.
                        DividerStyleable normalSpan = (DividerStyleable) oldNormalSpan.duplicate();
                        linedEditText.getEditableText().setSpan(normalSpan, segment.x, segment.y,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                range(sStart, sEnd);
            }

            @Override
            public void onStop() {
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1982) <onStop> NORMAL "
                        + FontStyleSpanHelper.joinObjects(getStartPos(), getEndPos()));
                FontStyleSpanHelper.getInstance().setSimulatedLongClick(false);
            }
        };
        watcher.range(start, end);
        watcher.setUseDelay(true);
        getInstance().setSimulatedLongClick(true);
        linedEditText.startSelectionWatcher(watcher);
    }

    /**
     * Unchecked-state icon: the same 20 dp square with rounded corners as createColorIconDrawable,
     * without the layered drawable.
     */
    public static Drawable createColorSwatch(int bgColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dpToPx(2.0F));
        drawable.setColor(bgColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setSize(DisplayUtils.dpToPx(20.0F), DisplayUtils.dpToPx(20.0F));
        return drawable;
    }

    /**
     * Clears every font style from the paragraphs the range touches. It removes tag spans,
     * highlights, DividerStyleable, FontStyleable and FontStyleGroup spans, then the marker text,
     * and then checkbox images when isP2() is false. The range is first widened by
     * getParagraphBounds, so a FontStyleSpan that only partly overlaps it is covered too.
     */
    private static void clearFontStyleSpans(Editable editable, int start, int end, LinedEditText linedEditText) {
        final Point paragraphBounds = getParagraphBounds(editable, start, end);
        removeSpansInRange(editable, paragraphBounds.x, paragraphBounds.y, FontStyleTagSpan.class);
        removeSpansInRange(editable, paragraphBounds.x, paragraphBounds.y, NotesHighlightSpan.class);
        removeSpansInRange(linedEditText.getEditableText(), paragraphBounds.x, paragraphBounds.y, DividerStyleable.class);
        SpannableUtils.removeSpansOfClass(linedEditText.getText(), paragraphBounds.x, paragraphBounds.y,
                FontStyleable.class);
        SpannableUtils.removeSpansOfClass(linedEditText.getText(), paragraphBounds.x, paragraphBounds.y,
                FontStyleGroup.class);
        // Deleting the marker text shifts later offsets, so it runs after the span removals that
        // use the same bounds.
        removeWrapperSymbols(editable, paragraphBounds.x, paragraphBounds.y);
        if (!CloudSyncDisplayUtils.isP2()) {
            cleanupCheckboxes(linedEditText, paragraphBounds.x, paragraphBounds.y);
        }
    }

    /**
     * Removes spans of clazz that overlap start..end and puts back copies on the parts outside the
     * range, so only the range loses the style. Replacement spans and font size spans are never
     * touched, and neither is BaseStyleSpan when isP2() is true. clazz must be a DividerStyleable
     * type, or the array cast fails.
     */
    public static void removeSpansInRange(Spannable editable, int start, int end, Class clazz) {
        if (clazz == null) {
            return;
        }
        DividerStyleable[] findTargetSpans = (DividerStyleable[]) editable.getSpans(start, end, clazz);
        for (int i = 0, count = findTargetSpans.length; i < count; i++) {
            ExportableSpan osSpan = findTargetSpans[i];
            if (osSpan instanceof ReplacementSpan || osSpan instanceof NotesFontSizeSpan) {
                continue;
            }
            if (CloudSyncDisplayUtils.isP2() && osSpan instanceof BaseStyleSpan) {
                continue;
            }
            int spanStart = editable.getSpanStart(osSpan);
            int spanEnd = editable.getSpanEnd(osSpan);
            editable.removeSpan(osSpan);
            // An empty span sitting exactly at an empty range is just dropped.
            if (spanStart == spanEnd && start == end && spanStart == start) {
                continue;
            }
            // With a non-empty range, the head before start and the tail after end are kept. For
            // example, a span from 5 to 20 and a range from 8 to 12 become spans at 5 to 8 and 12
            // to 20.
            if (start != end) {
                if (start > spanStart) {
                    editable.setSpan(osSpan.duplicate(), spanStart, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                if (spanEnd > end) {
                    editable.setSpan(osSpan.duplicate(), end, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else if (start > spanStart && start < spanEnd) {
                // Cursor strictly inside the span: it is split at the cursor. The left half grows
                // only at its start and the right half only at its end, so text typed at the
                // cursor is in neither.
                editable.setSpan(osSpan.duplicate(), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                editable.setSpan(osSpan.duplicate(), start, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1082) <tryRemoveSubFontStyleSpan> -|- "
                        + joinObjects(spanStart, start, start, end));
            } else if (end == spanEnd) {
                // Cursor at the span end: the span is set back whole but stops growing at its end,
                // so text typed there is unstyled.
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1084) <tryRemoveSubSpanForTagSpan> In the End");
                editable.setSpan(osSpan.duplicate(), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (start == spanStart) {
                // Cursor at the span start: the span is set back whole but stops growing at its
                // start.
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1087) <tryRemoveSubSpan> At the beginning");
                editable.setSpan(osSpan.duplicate(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * Returns the first span of clz, in getSpans order, whose range contains start, both ends
     * included. In right-to-left layout the offset just after start is checked first, so an offset
     * one before a span also finds it. In left-to-right layout a negative start finds nothing.
     */
    public static Object findSpanAt(EditText editText, int start, Class clz) {
        Editable editable = editText.getEditableText();
        int llen = editText.getText().length();
        Object[] osSpanArray = editable.getSpans(0, llen, clz);
        boolean rtl = isRtlLayout();
        for (Object osSpan : osSpanArray) {
            int spanStart = editText.getEditableText().getSpanStart(osSpan);
            int spanEnd = editText.getEditableText().getSpanEnd(osSpan);
            if (!rtl && start >= 0 && start >= spanStart && start <= spanEnd) {
                return osSpan;
            }
            if (rtl && start + 1 >= spanStart && start + 1 <= spanEnd) {
                return osSpan;
            }
            if (rtl && start >= spanStart && start <= spanEnd) {
                return osSpan;
            }
        }
        return null;
    }

    private static void removeWrapperSpan(Editable editable, WrapperSymbolSpan wrapper) {
        removeWrapperSymbolSpan(editable, wrapper);
    }

    public static void removeSelectedSpans(EditText editText, Class clazz) {
        // Same as removeSpansInRange over the current selection.
        if (clazz == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        removeSpansInRange(editText.getEditableText(), start, end, clazz);
    }

    /**
     * 通过定位字符位置查找有效的文字和span
     */
    public static Point getInnerContentOfSpan(EditText editText, int start, int end) {
        // With no FontStyleSpan in the range, the range itself is searched for markers. Otherwise
        // the FontStyleSpan that starts first is used, and the text between its own markers is
        // returned, so a selection touching a styled group selects that group's inner text.
        FontStyleSpan[] spans = editText.getEditableText().getSpans(start, end, FontStyleSpan.class);
        if (spans == null || spans.length <= 0) {
            return getInnerContentFromText(editText, start, end);
        }
        Arrays.sort(spans, Comparator.comparingInt(span -> getSpanStartOf(editText, span)));
        FontStyleSpan updateSpan = spans[0];
        return getInnerContentFromText(editText, editText.getEditableText().getSpanStart(updateSpan),
                editText.getEditableText().getSpanEnd(updateSpan));
    }

    /**
     * Touch listener body for showContextMenuWithDelay. Any touch marks the pending menu as
     * cancelled, and the event is never consumed.
     */
    private static boolean markTouched(AtomicBoolean isUseTouch, View ignored, MotionEvent motionEvent) {
        isUseTouch.set(true);
        return false;
    }

    /**
     * Takes a FontStyleSpanInfo off the selected part of its range and puts copies back on the
     * parts outside it. The copies' flags decide which edges grow when text is typed there. A
     * cursor at the span start, or outside it, leaves the span removed.
     */
    private static void removeTagSpanPart(EditText editText, FontStyleSpanInfo styleSpanInfo) {
        if (styleSpanInfo == null) {
            return;
        }
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        int spanStart = editText.getEditableText().getSpanStart(styleSpanInfo);
        int spanEnd = editText.getEditableText().getSpanEnd(styleSpanInfo);
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:933) <tryRemoveSubSpanForTagSpan> "
                + "selectionStart : " + selectionStart + "  selectionEnd  " + selectionEnd + ", spanStart " + spanStart
                + " spanEnd " + spanEnd);
        editText.getEditableText().removeSpan(styleSpanInfo);
        // 如果选择区域不为空，分段进行处理
        if (selectionStart != selectionEnd) {
            // For example, a span from 5 to 20 with a selection of 8 to 12 gives copies at 5 to 8
            // and 12 to 20, each growing only at its end.
            if (selectionStart > spanStart) {
                FontStyleSpanInfo newStyleSpanInfo = (FontStyleSpanInfo) styleSpanInfo.duplicate();
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:943) removeSubSpan - add span back from "
                        + spanStart + " to " + selectionStart);
                editText.getEditableText().setSpan(newStyleSpanInfo, spanStart, selectionStart,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > selectionEnd) {
                FontStyleSpanInfo newStyleSpanInfo = (FontStyleSpanInfo) styleSpanInfo.duplicate();
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:949) removeSubSpan - add span back from "
                        + selectionEnd + " to " + spanEnd);
                editText.getEditableText().setSpan(newStyleSpanInfo, selectionEnd, spanEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else if (selectionStart > spanStart && selectionStart < spanEnd) {
            // Cursor inside: the left copy grows at neither edge and the right copy only at its
            // end, so text typed at the cursor joins the right part only if typed at its end.
            FontStyleSpanInfo newStyleSpanInfo = (FontStyleSpanInfo) styleSpanInfo.duplicate();
            editText.getEditableText().setSpan(newStyleSpanInfo, spanStart, selectionStart,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            newStyleSpanInfo = (FontStyleSpanInfo) styleSpanInfo.duplicate();
            editText.getEditableText().setSpan(newStyleSpanInfo, selectionStart, spanEnd,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (selectionEnd == spanEnd || selectionEnd == spanEnd + 1) {
            // Cursor at the span end or one past it: the span is set back whole but grows at
            // neither edge, so typing after it is unstyled.
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:961) <tryRemoveSubSpanForTagSpan> span in the end");
            editText.getEditableText().setSpan(styleSpanInfo.duplicate(), spanStart, spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 查找样式参与的特殊字符内部的内容
     */
    public static Point getInnerContent(Editable text, int start, int end) {
        // Narrows start..end to the text between markers. With two or more markers, the result
        // runs from the end of the first to the start of the last. If the range holds only
        // markers, the result is the empty point just after the first one. For example, text M1 +
        // "abc" + M2 at offset 0, with 30-character markers, gives 30 to 33.
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:583) <getInnerContent> " + joinObjects(start, end, text.length()));
        // After these two lines end is at most the text length, and start is at most end.
        start = Math.min(Math.min(start, text.length()), end);
        end = Math.max(start, Math.min(end, text.length()));
        CharSequence selected = text.subSequence(start, end);
        Matcher matcher = Pattern.compile(WRAPER_SYMBOL_REGEX).matcher(selected);
        int innerStart = start;
        int innerEnd = end;
        if (!isOnlyWrapperSymbols(text, start, end)) {
            int count = 0;
            int minMatchEnd = Integer.MAX_VALUE;
            int maxMatchStart = 0;
            // If matching throws, the clamped range is kept as the result.
            try {
                while (matcher.find()) {
                    minMatchEnd = Math.min(minMatchEnd, matcher.end());
                    maxMatchStart = Math.max(maxMatchStart, matcher.start());
                    count++;
                }
                if (count > 1) {
                    innerEnd = start + maxMatchStart;
                    innerStart = start + minMatchEnd;
                } else {
                    if (minMatchEnd < end) {
                        innerStart = start + minMatchEnd;
                    }
                    if (maxMatchStart > innerStart) {
                        innerEnd = innerStart + maxMatchStart;
                    }
                }
                LogUtils2.i(FONT_STYLE_LOG_TAG,
                        "(FontStyleSpanHelper.java:721) <getInnerContent> inner " + joinObjects(innerStart, innerEnd, count));
            } catch (Exception e) {
                // 如果查找异常，则使用原值
                LogUtils2.e(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:723) <getInnerContent> " + e);
            }
        } else {
            if (matcher.find()) {
                // Only markers: the empty point just after the first one. For example, two
                // 30-character markers starting at 100 give 130 to 130.
                innerStart = start + matcher.end();
                innerEnd = innerStart;
            }
            LogUtils2.i(FONT_STYLE_LOG_TAG,
                    "(FontStyleSpanHelper.java:730) <getInnerContent> inner " + joinObjects(innerStart, innerEnd));
        }
        // Ordered, so x is never greater than y even when the sums above cross.
        return new Point(Math.min(innerStart, innerEnd), Math.max(innerStart, innerEnd));
    }

    private static void setSelectionAndWatch(LinedEditText linedEditText, Point range,
            WrapperSymbolSpan startSymbolSpan, WrapperSymbolSpan endSymbolSpan,
            NewFontStyleDraggableButton draggableButton, Point touchPoint, Point tapPoint) {
        // Callback of the simulated long press over a freshly wrapped range: the range is
        // selected, then watched.
        linedEditText.setSelection(range.x, range.y);
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1702) <setSelection> " + range);
        startSelectionWatch(linedEditText, startSymbolSpan, endSymbolSpan, range, draggableButton);
    }

    public static void tryResetNoteContent() {
        // Undoes the last drag preview if an UndoManager is kept. onDragEnter calls this first, so
        // a preview from an earlier entry goes before a new one is drawn.
        UndoManager undoManager = getInstance().getUndoManager();
        if (undoManager != null) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1336) <tryResetNoteContent> undo ");
            undoManager.undo();
        }
    }

    /**
     * 通过范围查找span包绕的部分
     */
    public static Point getInnerContentFromText(EditText editText, int start, int end) {
        return getInnerContent(editText.getEditableText(), start, end);
    }

    private static void showContextMenuForSpan(FontStyleSpanInfo lastSpan, LinedEditText linedEditText, Point range,
            NewFontStyleDraggableButton draggableButton, Point touchPoint, Point tapPoint) {
        // Long-press callback for a drop when the button has no markers. With no span recorded on
        // the button, the flag is cleared and nothing happens. Otherwise the range, moved off any
        // replacement span, is selected, and the unadjusted range is watched with that span.
        if (lastSpan == null) {
            getInstance().setSimulatedLongClick(false);
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1715) showContextMenu <run> lastSpan is NULL");
            return;
        }
        Point adjustedRange = getAdjustedRange(linedEditText.getEditableText(), range.x, range.y);
        setNotesSelectionRange(linedEditText, adjustedRange.x, adjustedRange.y);
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1721) <setSelection> " + joinObjects(range, adjustedRange));
        startTagSelectionWatch(linedEditText, lastSpan, range, draggableButton);
    }

    /**
     * Rebuilds FontStyleGroup spans from the FontStyleable spans in start..end, after
     * removeStyleSpans has run for the color, italic, bold, underline and size classes. The range
     * is walked in runs. Runs holding a marker are left alone. A run with both a tag span and a
     * group only copies its font sizes into that group. Any other run gets a new group built from
     * every FontStyleable in it, replacing its old groups.
     */
    public static void rebuildFontStyleGroups(EditText editText, int start, int end) {
        if (editText == null || editText.getText() == null) {
            return;
        }
        final Editable text = editText.getText();
        start = Math.min(start, end);
        end = Math.max(start, end);
        SpannableUtils.removeStyleSpans(text, start, end,
                NotesFontColorSpan.class,
                NotesItalicSpan.class,
                NotesBoldSpan.class,
                NotesUnderlineSpan.class,
                NotesFontSizeSpan.class);
        int to;
        for (; start < end; start = to) {
            // A run ends at the nearer of the next FontStyleable boundary and the next
            // WrapperSymbolSpan boundary, so each run has one fixed set of both.
            to = Math.min(text.nextSpanTransition(start, end, FontStyleable.class),
                    text.nextSpanTransition(start, end, WrapperSymbolSpan.class));
            if (text.getSpans(start, to, WrapperSymbolSpan.class).length > 0) {
                LogUtils2.i(FONT_STYLE_LOG_TAG, "some WrapperSymbolSpan span already stays here, ignore");
            } else {
                FontStyleTagSpan[] tagSpans = text.getSpans(start, to, FontStyleTagSpan.class);
                FontStyleGroup[] fontStyleGroups = text.getSpans(start, to, FontStyleGroup.class);
                if (tagSpans.length > 0 && fontStyleGroups.length > 0) {
                    FontStyleable[] sizeSpans = text.getSpans(start, to, NotesFontSizeSpan.class);
                    FontStyleGroup fontStyleGroup = fontStyleGroups[0];
                    for (FontStyleable sizeSpan : sizeSpans) {
                        fontStyleGroup.putStyle(sizeSpan.getStyleType(), sizeSpan.getStyleValue());
                    }
                } else {
                    FontStyleGroup newFontStyleGroup = new FontStyleGroup(editText);
                    for (FontStyleable styleSpan : text.getSpans(start, to, FontStyleable.class)) {
                        newFontStyleGroup.putStyle(styleSpan.getStyleType(), styleSpan.getStyleValue());
                    }
                    SpannableUtils.removeStyleSpans(text, start, to, FontStyleGroup.class);
                    // The new group goes only where the predicate accepts, that is where the
                    // offered range lies inside its lower and upper bounds.
                    SpannableUtils.applyStyleIfNeeded(text, FontStyleGroup.class, start, to,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE, () -> supplyGroup(newFontStyleGroup), true,
                            (Predicate<SpannableUtils.Range>) range -> isGroupRangeInside(range));
                }
            }
        }
    }

    /**
     * Same marker search as getInnerContent, without the only-markers case. An empty range is
     * returned at once, and the end is capped at the text length. For example, M1 + "abc" + M2
     * starting at 0, with 30-character markers, gives 30 to 33. If matching throws, the capped
     * range is returned.
     */
    public static Point getInnerContentP2(Editable text, int start, int end) {
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:583) <getInnerContentP2> " + joinObjects(start, end));
        if (start == end) {
            return new Point(start, end);
        }
        int innerStart = Math.min(start, end);
        int innerEnd = Math.max(innerStart, Math.min(end, text.length()));
        CharSequence selected = text.subSequence(innerStart, innerEnd);
        try {
            Matcher matcher = Pattern.compile(WRAPER_SYMBOL_REGEX).matcher(selected);
            int count = 0;
            int minMatchEnd = Integer.MAX_VALUE;
            int maxMatchStart = 0;
            while (matcher.find()) {
                minMatchEnd = Math.min(minMatchEnd, matcher.end());
                maxMatchStart = Math.max(maxMatchStart, matcher.start());
                count++;
            }
            if (count > 1) {
                innerEnd = innerStart + maxMatchStart;
                innerStart += minMatchEnd;
            } else {
                if (minMatchEnd < innerEnd) {
                    innerStart += minMatchEnd;
                }
                if (maxMatchStart > innerStart) {
                    innerEnd = innerStart + maxMatchStart;
                }
            }
            LogUtils2.i(FONT_STYLE_LOG_TAG,
                    "(FontStyleSpanHelper.java:558) <getInnerContentP2> inner " + joinObjects(innerStart, innerEnd, count));
        } catch (Exception e) {
            LogUtils2.e(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:560) <getInnerContentP2> " + e);
        }
        return new Point(Math.min(innerStart, innerEnd), Math.max(innerStart, innerEnd));
    }

    /**
     * Runs 600 ms after a drop. It stops when the editor was touched in the meantime, or when the
     * text length changed so the range may not fit. With markers on the button, it selects the
     * content inside them and starts the long press that then watches the markers. Without
     * markers, an empty range gets a type-30 highlight inserted at the cursor, and a non-empty one
     * starts the long press that watches the button's last span.
     */
    private static void showContextMenu(LinedEditText linedEditText, OnDispatchTouchEventListener touchListener,
            AtomicBoolean isUseTouch, int lastDocLen, Point range, Point touchPoint,
            NewFontStyleDraggableButton draggableButton) {
        // The touch listener is removed first, whichever way this ends.
        linedEditText.removeTouchListener(touchListener);
        if (isUseTouch.get()) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "showContextMenu isUseTouch true");
            return;
        }
        int length = linedEditText.getEditableText().length();
        if (lastDocLen != length) {
            return;
        }
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:1765) showContextMenu <run> " + joinObjects(range, touchPoint, length));
        // The range is capped at the current length in case it reached past the end.
        int start = Math.min(range.x, length);
        int end = Math.min(range.y, length);
        FontStyleSpanInfo lastSpan = draggableButton.getLastSpan();
        if (draggableButton.hasSymbolSpans()) {
            WrapperSymbolSpan startSymbolSpan = draggableButton.getStartSymbolSpan();
            WrapperSymbolSpan endSymbolSpan = draggableButton.getEndSymbolSpan();
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1769) <showContextMenu> typeOfSymbol "
                    + joinObjects(startSymbolSpan, endSymbolSpan));
            // The button's markers are cleared here, so a later drop cannot reuse them.
            draggableButton.setStartSymbolSpan(null);
            draggableButton.setEndSymbolSpan(null);
            if (startSymbolSpan != null && endSymbolSpan != null) {
                Point selection = getInnerContentOfSpan(linedEditText, start, end);
                // Markers with nothing between them: the cursor is put there and no menu is shown.
                if (selection.x == selection.y) {
                    linedEditText.setSelection(selection.x, selection.y);
                    getInstance().setSimulatedLongClick(false);
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1886) <run> selection.x == selection.y");
                    return;
                }
                showSelectionContextMenu(linedEditText, selection, touchPoint,
                        (IActionCustomer<Point, Point>) (point, tapPoint) -> setSelectionAndWatch(linedEditText,
                                selection, startSymbolSpan, endSymbolSpan, draggableButton, point, tapPoint));
            }
        } else {
            if (start == end) {
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1905) <run> start == end");
                FontStyleUtils.insertHighlight(linedEditText.getEditableText(), getColorByType(30), draggableButton,
                        null, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                getInstance().setSimulatedLongClick(false);
                return;
            }
            showSelectionContextMenu(linedEditText, range, touchPoint,
                    (IActionCustomer<Point, Point>) (point, tapPoint) -> showContextMenuForSpan(lastSpan,
                            linedEditText, range, draggableButton, point, tapPoint));
        }
    }

    public static void updateButtonState(NewFontStyleDraggableButton button, int fontType, int color) {
        // A differing color alone also triggers the update, but only the type is passed to the
        // button; the type is also recorded as lastFontType.
        if (fontType != button.getFontType() || button.getColor() != color) {
            button.setFontTypeAndUpdate(fontType);
            setLastFontType(fontType);
        }
    }

    public static FontStyleSpanHelper getInstance() {
        // Holder idiom: the instance is built when Holder is first used, and JVM class
        // initialisation makes that happen once.
        return Holder.INSTANCE;
    }

    /**
     * Toggles apply-all from the popup button. Selecting it recolors every styled span in the text
     * with the checked radio's color and sets the button icon for that radio. Deselecting it
     * restores the default color table without recoloring the text. The caller's action then gets
     * the color and the new state, templates are laid out again, and the text action mode closes.
     */
    private void onApplyAllClick(LinedEditText linedEditText, IActionCustomer action, View view) {
        ImageView button = applyAllButton;
        if (button == null) {
            return;
        }
        button.setSelected(!button.isSelected());
        int checkedId = this.colorRadioGroup.getCheckedRadioButtonId();
        int selectedColor = ColorTable.getColorByRadioId(checkedId);
        if (applyAllButton.isSelected()) {
            applyAllButton.setImageResource(ColorTable.getApplyAllIcon(checkedId));
            applyColorToAllText(linedEditText, selectedColor);
        } else {
            resetColorMap();
        }
        if (action != null) {
            action.onAction(selectedColor, applyAllButton.isSelected());
        }
        // 字体样式修改后重新排版
        TempletUtils.relayoutTemplates(linedEditText.getEditableText(), ThemeSettings.getInstance().getCurrentTheme());
        linedEditText.stopTextActionMode();
        StatisticsUtils.report("040|83|16|10", true, "type", "1");
    }

    public static void replaceColorMap(int newColor) {
        // Every existing key is set to newColor; no key is added or removed.
        getInstance().colorMap.replaceAll(
                (BiFunction<Integer, Integer, Integer>) (key, value) -> replaceWithColor(newColor, key, value));
    }

    /**
     * Handles a color pick in the popup. In apply-all mode every styled span in the text takes the
     * color. Otherwise only the styled spans within the selection taken before the change are
     * recolored, and style type 30's entry is updated for future highlights. Nothing happens once
     * the popup views have been cleared.
     */
    private void onColorChecked(LinedEditText linedEditText, IActionCustomer action, RadioGroup radioGroup,
            int radioButtonId) {
        if (this.colorRadioGroup != null && applyAllButton != null) {
            int selectedColor = ColorTable.getColorByRadioId(radioGroup.getCheckedRadioButtonId());
            int beforeStart = linedEditText.getSelectionStart();
            int beforeEnd = linedEditText.getSelectionEnd();
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2432) <onCheckedChanged> color " + selectedColor);
            if (applyAllButton.isSelected()) {
                applyAllButton.setImageResource(ColorTable.getApplyAllIcon(radioButtonId));
                applyColorToAllText(linedEditText, selectedColor);
            } else {
                applyColorToAllDeferred(linedEditText, beforeStart, beforeEnd, selectedColor);
                putColor(30, selectedColor);
            }
            if (action != null) {
                action.onAction(selectedColor, applyAllButton.isSelected());
            }
            // 字体样式修改后重新排版
            TempletUtils.relayoutTemplates(linedEditText.getEditableText(), ThemeSettings.getInstance().getCurrentTheme());
            linedEditText.stopTextActionMode();
            // 字体颜色点击统计
            if (radioButtonId == 2131297424) {
                // The five radio ids are those of the popup's buttons, reported in order as 1 to
                // 5; any other id reports nothing.
                StatisticsUtils.report("040|83|14|10", true, "btm_name", "1", "type", "1");
            } else if (radioButtonId == 2131297425) {
                StatisticsUtils.report("040|83|14|10", true, "btm_name", "2", "type", "1");
            } else if (radioButtonId == 2131297426) {
                StatisticsUtils.report("040|83|14|10", true, "btm_name", "3", "type", "1");
            } else if (radioButtonId == 2131297427) {
                StatisticsUtils.report("040|83|14|10", true, "btm_name", "4", "type", "1");
            } else if (radioButtonId == 2131297428) {
                StatisticsUtils.report("040|83|14|10", true, "btm_name", "5", "type", "1");
            }
        }
    }

    public static void putColor(int styleType, int color) {
        // Sets the color for one style type, adding the key if it is absent.
        getInstance().colorMap.put(styleType, color);
    }

    /**
     * Widens start..end to the nearest NotesParagraphSpan edges: the largest span start at or
     * before start, and the smallest span end at or after end, the two possibly from different
     * spans, falling back to 0 and the text length. For example, paragraph spans at 0 to 10 and 10
     * to 25 with a range of 12 to 14 give 10 to 25. A null editable or an invalid range is
     * returned unchanged.
     */
    public static Pair<Integer, Integer> getParagraphRange(Editable editable, int start, int end) {
        if (editable != null && start >= 0 && end >= 0 && start <= end) {
            int paragraphEnd = editable.length();
            NotesParagraphSpan[] spans = editable.getSpans(0, editable.length(), NotesParagraphSpan.class);
            int paragraphStart = 0;
            for (NotesParagraphSpan span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if (spanStart <= start) {
                    paragraphStart = Math.max(paragraphStart, spanStart);
                }
                if (spanEnd >= end) {
                    paragraphEnd = Math.min(paragraphEnd, spanEnd);
                }
            }
            return new Pair<>(paragraphStart, paragraphEnd);
        }
        return new Pair<>(start, end);
    }

    private static boolean checkTouchMoved(Point coordinate, AtomicBoolean isUseTouch, View view, MotionEvent event) {
        // Any event away from the recorded coordinate cancels the pending long press; an event
        // exactly there does not. The event is never consumed.
        if (event.getX() != coordinate.x || event.getY() != coordinate.y) {
            isUseTouch.set(true);
        }
        return false;
    }

    /**
     * Syncs the button with the style at the selection. This is skipped during a paragraph drag,
     * any other drag or the divider animation, and in view mode or without focus. Each tag span
     * overlapping the selection updates the button in turn, so the last one wins. When none
     * overlaps, the FontStyleSpanInfo at the selection end decides: its type if it starts before
     * the selection and reaches its end, otherwise type -1 with its color. With no such span the
     * button resets.
     */
    public static void refreshButtonState(LinedEditText linedEditText, NewFontStyleDraggableButton button, String mode) {
        if (!NotesParagraphSpan.getIsDragging() && linedEditText != null && button != null
                && DragManager.getCurrentDrag() == null
                && !EditGuard.getInstance().isCommandRunning(UiCommand.DIVIDER_ANIM_IN)) {
            int selStart = Math.min(linedEditText.getSelectionStart(), linedEditText.getSelectionEnd());
            int selEnd = Math.max(linedEditText.getSelectionStart(), linedEditText.getSelectionEnd());
            if (selStart >= 0 && selEnd >= 0 && !"view".equals(mode) && linedEditText.hasFocus()) {
                FontStyleTagSpan[] tagSpans = linedEditText.getEditableText().getSpans(selStart, selEnd,
                        FontStyleTagSpan.class);
                if (tagSpans != null && tagSpans.length > 0) {
                    // count drives the stream, so peek runs for every overlapping span, and a
                    // count of zero means none overlaps.
                    if (Arrays.stream(tagSpans).filter(span -> isSpanOverlapping(linedEditText, selEnd, selStart, span))
                            .peek(span -> refreshButtonForSpan(linedEditText, button, span)).count() == 0L) {
                        FontStyleSpanInfo tagSpan = (FontStyleSpanInfo) findSpanAt(linedEditText, selEnd,
                                FontStyleSpanInfo.class);
                        if (tagSpan != null) {
                            int spanStart = linedEditText.getEditableText().getSpanStart(tagSpan);
                            int spanEnd = linedEditText.getEditableText().getSpanEnd(tagSpan);
                            if (spanStart < selStart && selEnd <= spanEnd) {
                                updateButtonState(button, tagSpan.getStyleType(), tagSpan.getBgColor());
                            } else {
                                updateButtonState(button, -1, tagSpan.getBgColor());
                            }
                        } else {
                            updateButtonState(button, -1, ColorTable.DEFAULT);
                        }
                    }
                } else {
                    FontStyleSpanInfo tagSpan = (FontStyleSpanInfo) findSpanAt(linedEditText, selEnd,
                            FontStyleSpanInfo.class);
                    if (tagSpan != null) {
                        int spanStart = linedEditText.getEditableText().getSpanStart(tagSpan);
                        int spanEnd = linedEditText.getEditableText().getSpanEnd(tagSpan);
                        if (spanStart < selStart && selEnd <= spanEnd) {
                            updateButtonState(button, tagSpan.getStyleType(), tagSpan.getBgColor());
                        } else {
                            updateButtonState(button, -1, tagSpan.getBgColor());
                        }
                    } else {
                        updateButtonState(button, -1, ColorTable.DEFAULT);
                    }
                }
            }
        }
    }

    /**
     * Widens start..end to cover the paragraphs of each FontStyleSpan that overlaps it, not
     * counting spans that only touch an edge. The start is set to one past findParagraphStart's
     * result. The end is pushed out once more if a FontStyleSpan crosses the new end.
     */
    private static Point getParagraphBounds(Editable editable, int start, int end) {
        int boundStart = Math.min(start, end);
        int boundEnd = Math.max(start, end);
        for (FontStyleSpan span : editable.getSpans(start, end, FontStyleSpan.class)) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if (spanStart != end && spanEnd != start) {
                boundStart = Math.min(boundStart, SpannableUtils.findParagraphStart(editable, spanStart) + 1);
                boundEnd = Math.max(boundEnd, SpannableUtils.findParagraphEnd(editable, spanEnd));
            }
        }
        FontStyleSpan[] spans = editable.getSpans(boundEnd, boundEnd, FontStyleSpan.class);
        if (spans.length > 0) {
            int spanStart = editable.getSpanStart(spans[0]);
            int spanEnd = editable.getSpanEnd(spans[0]);
            if (spanStart < boundEnd && spanEnd > boundEnd) {
                boundEnd = Math.max(boundEnd, SpannableUtils.findParagraphEnd(editable, spanEnd));
            }
        }
        return new Point(boundStart, boundEnd);
    }

    private static boolean isPointInSpan(Point point, EmptyNotesImageSpan span) {
        // Hit test of a point against a copy of the span's display rectangle, edges included.
        Rect rect = span.getDisplayRectCopy();
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2056) <run> " + rect);
        return isPointInRect(point, rect);
    }

    private static void updateButtonForSpan(EditText editText, FontStyleTagSpan tagSpan,
            NewFontStyleDraggableButton button) {
        // An empty tag span with no matching marker next to it is stale: tag spans in the
        // selection are removed and the button resets. Otherwise the button takes the span's tag
        // type and color.
        int spanStart = editText.getEditableText().getSpanStart(tagSpan);
        int spanEnd = editText.getEditableText().getSpanEnd(tagSpan);
        boolean isEmpty = spanStart == spanEnd;
        boolean noTagWrapper = hasNoTagWrapper(editText, spanStart, spanEnd, tagSpan.getTagType());
        if (isEmpty && noTagWrapper) {
            removeSelectedSpans(editText, FontStyleTagSpan.class);
            updateButtonState(button, -1, ColorTable.DEFAULT);
        } else {
            updateButtonState(button, tagSpan.getTagType(), tagSpan.getTagColor());
        }
    }

    public static boolean isApplyAllColor() {
        return getInstance().applyAllColor;
    }

    private static void simulateLongPressStep3(AtomicBoolean isTouchUsed, LinedEditText editText,
            OnDispatchTouchEventListener touchListener, IActionCustomer onSelectionChangeListener,
            Point rangePoint, Point touchPoint) {
        // Step 3 of the simulated long press, 1.5 s after it began: unless the editor was touched
        // or its context is no longer supported, the callback gets the range and touch point, and
        // the touch listener is removed.
        if (isTouchUsed.get()) {
            LogUtils2.w(FONT_STYLE_LOG_TAG, "simulateLongPressWay2: use touch stop 3");
            editText.removeTouchListener(touchListener);
            return;
        }
        if (!NotesUtils.isSupportedContext(editText.getContext())) {
            return;
        }
        if (onSelectionChangeListener != null) {
            onSelectionChangeListener.onAction(rangePoint, touchPoint);
        }
        editText.removeTouchListener(touchListener);
    }

    public static String joinObjects(Object... objects) {
        // Joins the values with a space after each one, trailing space included, so (3, 7) gives
        // "3 7 ". A null array gives "NULL".
        if (objects == null) {
            return "NULL";
        }
        StringBuilder builder = new StringBuilder();
        Arrays.stream(objects).forEach(obj -> appendWithSpace(builder, obj));
        return builder.toString();
    }

    private static void simulateLongPressStep2(AtomicBoolean isTouchUsed, LinedEditText editText,
            OnDispatchTouchEventListener touchListener, IActionCustomer onSelectionChangeListener,
            Point rangePoint, Point touchPoint) {
        // Step 2: unless cancelled, both drag handles are turned on and step 3 follows 500 ms
        // later.
        if (isTouchUsed.get()) {
            LogUtils2.w(FONT_STYLE_LOG_TAG, "simulateLongPressWay2: use touch stop 2");
            editText.removeTouchListener(touchListener);
            return;
        }
        if (!NotesUtils.isSupportedContext(editText.getContext())) {
            return;
        }
        editText.setDragHandles(true, true);
        editText.postDelayed(() -> simulateLongPressStep3(isTouchUsed, editText, touchListener,
                onSelectionChangeListener, rangePoint, touchPoint), 500L);
    }

    /**
     * True when styling must not be applied to start..to. Invalid input counts as true, as does
     * any NotesMarkableSpan or NotesDividerSpan in the range.
     */
    private static boolean hasSpecialSpanInRange(EditText editText, int start, int to) {
        if (editText == null || start < 0 || to < 0 || start > to) {
            return true;
        }
        Editable text = editText.getEditableText();
        NotesMarkableSpan[] specialSpans = text.getSpans(start, to, NotesMarkableSpan.class);
        if (specialSpans != null && specialSpans.length > 0) {
            return true;
        }
        // cannot add color to the divider span
        NotesDividerSpan[] dividers = text.getSpans(start, to, NotesDividerSpan.class);
        return dividers != null && dividers.length > 0;
    }

    private static void simulateLongPressStep1(AtomicBoolean isTouchUsed, LinedEditText editText,
            OnDispatchTouchEventListener touchListener, Point touchPoint, Point selPoint,
            IActionCustomer onSelectionChangeListener) {
        // Step 1: unless cancelled, the editor takes focus and selects the range, and step 2
        // follows 500 ms later.
        if (isTouchUsed.get()) {
            LogUtils2.w(FONT_STYLE_LOG_TAG, "simulateLongPressWay2: use touch stop 1");
            editText.removeTouchListener(touchListener);
            return;
        }
        if (!NotesUtils.isSupportedContext(editText.getContext())) {
            return;
        }
        // A touch point that lands on an EmptyNotesImageSpan's rectangle ends the long press here,
        // without selecting anything.
        int offset = editText.getOffsetForPosition(touchPoint.x, touchPoint.y);
        EmptyNotesImageSpan[] spans = editText.getEditableText().getSpans(offset, offset, EmptyNotesImageSpan.class);
        if (spans.length > 0 && Arrays.stream(spans).filter(Objects::nonNull)
                .anyMatch(span -> isPointInSpan(touchPoint, span))) {
            editText.removeTouchListener(touchListener);
            return;
        }
        editText.requestFocus();
        setNotesSelectionRange(editText, selPoint.x, selPoint.y);
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1783) <simulateLongPressWay2> " + selPoint);
        editText.postDelayed(() -> simulateLongPressStep2(isTouchUsed, editText, touchListener,
                onSelectionChangeListener, selPoint, touchPoint), 500L);
    }

    public static String getSpecialSpanRegex() {
        // Alternatives for embedded object markers, each a fixed opening and closing token around
        // the shortest text between them, plus a bare record token. needInsertEnter looks for them
        // next to a selection.
        return "__END_OF_PART__IMG(.*?)__END_OF_PART__|#_TEMPLATE_START.*?TEMPLATE_END_#| \u2a3c.*?\u2a3d |#_DVDST.*?DVDEN_#|__RECORD__";
    }

    private static FontStyleGroup supplyGroup(FontStyleGroup group) {
        // Supplier body for applyStyleIfNeeded: each place it applies within one call gets this
        // same group instance.
        return group;
    }

    public static boolean isInNoUserChangeTextProcess() {
        // Logged on every read.
        LogUtils2.i(FONT_STYLE_LOG_TAG, "inNoUserChangeTextProcess = " + noUserChangeTextProcess);
        return noUserChangeTextProcess;
    }

    private static boolean isGroupRangeInside(SpannableUtils.Range range) {
        // Predicate for applyStyleIfNeeded: accepts a range only when it lies within its lower and
        // upper bounds.
        return range.start >= range.lower && range.end <= range.upper;
    }

    private static boolean isBetween(int value, int start, int end) {
        // Inclusive and order-free: isBetween(5, 9, 2) is true.
        return Math.min(start, end) <= value && value <= Math.max(start, end);
    }

    private static Integer replaceWithColor(int color, Integer key, Integer value) {
        // Key and old value are ignored, so replaceAll sets every entry to color.
        return color;
    }

    private static boolean isPointInRect(Point point, Rect rect) {
        return point != null && rect != null
                && isBetween(point.x, rect.left, rect.right)
                && isBetween(point.y, rect.top, rect.bottom);
    }

    private static boolean isSpanOverlapping(LinedEditText linedEditText, int selEnd, int selStart,
            FontStyleTagSpan tagSpan) {
        return linedEditText.getEditableText().getSpanStart(tagSpan) < selEnd
                && linedEditText.getEditableText().getSpanEnd(tagSpan) > selStart;
    }

    private static boolean isStrictlyInside(int inner, int start, int end) {
        // Both ends excluded and order-free: isStrictlyInside(5, 5, 9) is false,
        // isStrictlyInside(6, 9, 5) is true.
        return Math.min(start, end) < inner && inner < Math.max(start, end);
    }

    private static void refreshButtonForSpan(LinedEditText linedEditText, NewFontStyleDraggableButton button,
            FontStyleTagSpan tagSpan) {
        updateButtonForSpan(linedEditText, tagSpan, button);
    }

    /**
     * Builds a new color popup, closing any earlier one first, and stores its radio group and
     * apply-all button in the shared fields. At font scales above FontUtils.fontScales[5], one
     * child view is set to 184 dp tall. The popup wraps its content (-2 is WRAP_CONTENT), is
     * focusable, touchable outside, and never needs the input method. Its radio buttons get state
     * drawables from a typed color array, which is recycled afterwards.
     */
    private PopupWindow createFontStylePopup(Context context) {
        dismissPopup();
        View contentView = View.inflate(context, 2131493343, null);
        G2CornerUtil.setViewG2Corner(contentView, DensityUtils.dp2px(15.0F));
        if (StaticUtils.getFontScale() > FontUtils.fontScales[5]) {
            ((FrameLayout.LayoutParams) contentView.findViewById(2131298933).getLayoutParams()).height =
                    DisplayUtils.dpToPx(184.0F);
        }
        PopupWindow popupWindow = new PopupWindow(contentView, -2, -2, true);
        popupWindow.setOverlapAnchor(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setBackgroundDrawable(null);
        colorRadioGroup = (RadioGroup) contentView.findViewById(2131297429);
        VRadioButton[] buttons = {(VRadioButton) contentView.findViewById(2131297424),
                (VRadioButton) contentView.findViewById(2131297425), (VRadioButton) contentView.findViewById(2131297426),
                (VRadioButton) contentView.findViewById(2131297427), (VRadioButton) contentView.findViewById(2131297428)};
        applyAllButton = (ImageView) contentView.findViewById(2131297430);
        DisplayUtils.switchNightmode(applyAllButton, 0);
        TypedArray typedArray = context.getResources().obtainTypedArray(2130903103);
        setRadioButtonDrawables(buttons, typedArray, context);
        typedArray.recycle();
        popupWindowRef = new WeakReference<>(popupWindow);
        return popupWindow;
    }

    private static void appendWithSpace(StringBuilder builder, Object obj) {
        builder.append(obj);
        builder.append(" ");
    }

    public static boolean isRtlLayout() {
        return DisplayUtils.isRtl();
    }

    /**
     * Decides whether a newline must go before and after start..end. One goes before when a
     * special marker ends at start or one before it and the character before start is not a
     * newline. One goes after when a marker begins at end or one past it and the next character is
     * not a newline. The search stops at the first marker touching either side, so only the
     * earlier one is reported. Invalid ranges give false for both.
     */
    private static TitleResult needInsertEnter(EditText editText, int start, int end) {
        CharSequence text = editText.getEditableText();
        int length = text.length();
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:687) <needInsertEnter> START " + joinObjects(start, end, length));
        if (start <= end && end <= length && start >= 0) {
            Matcher matcher = Pattern.compile(getSpecialSpanRegex()).matcher(text);
            boolean specialAfter = false;
            boolean specialBefore = false;
            while (matcher.find()) {
                int matchStart = matcher.start();
                int matchEnd = matcher.end();
                if (matchStart == end || matchStart == end + 1) {
                    specialAfter = true;
                    break;
                }
                if (matchEnd == start || matchEnd == start - 1) {
                    specialBefore = true;
                    break;
                }
            }
            boolean noEnterBefore = !"\n".contentEquals(text.subSequence(Math.max(0, start - 1), start));
            boolean noEnterAfter = !"\n".contentEquals(text.subSequence(end, Math.min(end + 1, length)));
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:698) <needInsertEnter> END "
                    + joinObjects(start, end, specialBefore, specialAfter, "||", noEnterBefore, noEnterAfter));
            return new TitleResult(specialBefore && noEnterBefore, specialAfter && noEnterAfter, null);
        }
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:688) <needInsertEnter> start > end || end > length || start < 0 || end < 0");
        return new TitleResult(Boolean.FALSE, Boolean.FALSE, null);
    }

    private static boolean isOnlyWrapperSymbols(Editable text, int start, int end) {
        // True when the trimmed range is two or more markers back to back and nothing else; bad
        // bounds give false.
        if (start < 0 || start > end || end > text.length()) {
            return false;
        }
        String selected = text.subSequence(start, end).toString().trim();
        return Pattern.compile("^(" + WRAPER_SYMBOL_REGEX + "){2,}$").matcher(selected).find();
    }

    public static boolean isFontStyleEnabled() {
        return true;
    }

    public static boolean isOnlyWrapperSymbolsInText(EditText editText, int start, int end) {
        return isOnlyWrapperSymbols(editText.getEditableText(), start, end);
    }

    /**
     * Looks for marker spans on the characters just before start and just after to. Bad input,
     * empty text or no marker on either side gives true. Otherwise the result is false when the
     * marker before is not secondary and has this style type, or when the marker after is not
     * primary and has this style type.
     */
    private static boolean hasNoTagWrapper(EditText editText, int start, int to, int styleType) {
        Editable editable = editText.getEditableText();
        int length = editable.length();
        if (start > to || to > length || start < 0 || length == 0) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2378) "
                    + "<noTagWrapper> start > end || end > length || start < 0 || end < 0");
            return true;
        }
        int beforeEndPos = Math.max(0, start - 1);
        int afterStartPos = Math.min(to + 1, length);
        WrapperSymbolSpan[] beforeWrappers = editable.getSpans(beforeEndPos, beforeEndPos, WrapperSymbolSpan.class);
        WrapperSymbolSpan[] afterWrappers = editable.getSpans(afterStartPos, afterStartPos, WrapperSymbolSpan.class);
        if (beforeWrappers.length < 1 && afterWrappers.length < 1) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2406) <noTagWrapper> has no tag in start and end");
            return true;
        }
        boolean beforeStartNoPrimary = true;
        boolean afterStartNoSecondary = true;
        if (beforeWrappers.length > 0) {
            WrapperSymbolSpan span = beforeWrappers[0];
            beforeStartNoPrimary = span.isSecondary() || span.getStyleType() != styleType;
        }
        if (afterWrappers.length > 0) {
            WrapperSymbolSpan span = afterWrappers[0];
            afterStartNoSecondary = span.isPrimary() || span.getStyleType() != styleType;
        }
        return beforeStartNoPrimary && afterStartNoSecondary;
    }

    // rebuilds the range without wrapper symbols, keeping other replacement spans
    private static void removeWrapperSymbols(Editable editable, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int next;
        for (int pos = start; pos < end; pos = next) {
            // Walks replacement-span runs. A run under a replacement span other than a marker is
            // copied with that span set on it again. A run under a marker is dropped. Plain runs
            // are copied through String.valueOf, so any spans on them are lost.
            next = editable.nextSpanTransition(pos, end, ReplacementSpan.class);
            ReplacementSpan[] spans = editable.getSpans(pos, next, ReplacementSpan.class);
            if (spans.length > 0) {
                if (!(spans[0] instanceof WrapperSymbolSpan)) {
                    int length = builder.length();
                    builder.append(editable.subSequence(pos, next));
                    builder.setSpan(spans[0], length, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                builder.append("").append(String.valueOf(editable.subSequence(pos, next)));
            }
        }
        // The range shrinks by the dropped markers' length, so every offset after it moves left.
        editable.replace(start, end, builder);
    }

    public static void applyFontStyleToSelection(LinedEditText linedEditText,
            NewFontStyleDraggableButton draggableButton) {
        // Non-isP2() styling of the current selection; applyFontStyleRange uses the selection
        // itself on that path.
        applyFontStyleRange(linedEditText, draggableButton, linedEditText.getSelectionStart(),
                linedEditText.getSelectionEnd());
    }

    /**
     * True only for an associated record span that starts at offset 0, with the start also at 0;
     * getAdjustedRange then moves the start past it.
     */
    private static boolean isRecordSpanAtStart(ReplacementSpan replacementSpan, int spanStart, int selectionStart) {
        // 如果选中区域尚未删除的片段被录音占有（不能选择录音），取录音之后的起始位置
        return selectionStart == 0 && selectionStart == spanStart
                && replacementSpan instanceof NotesRecordSpan && ((NotesRecordSpan) replacementSpan).isAssociate();
    }

    /**
     * 文字拖动完成后，对收集的按钮生效
     */
    public static void onDragDrop(LinedEditText linedEditText, Object object, Point point, Point touchPoint) {
        // point is the drop range. Drops onto special spans are ignored. A drop onto the single
        // final newline styles it directly. Otherwise hover is switched off, the type is recorded
        // and the editor focused. Type -1 only moves the cursor to the range end; any other type
        // opens the delayed menu over the button's content selection, or over the drop range. The
        // UndoManager is then dropped, so the preview stays as the result.
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1746) <onDragDrop> " + point);
        if (object instanceof NewFontStyleDraggableButton) {
            if (hasSpecialSpanInRange(linedEditText, point.x, point.y)) {
                return;
            }
            Editable editable = linedEditText.getEditableText();
            NewFontStyleDraggableButton draggableButton = (NewFontStyleDraggableButton) object;
            if (point.y == editable.length() && point.x == point.y - 1
                    && "\n".contentEquals(editable.subSequence(point.x, point.y))) {
                FontStyleUtils.applyButtonStyle(linedEditText, point.x, point.y, draggableButton, false);
                getInstance().setUndoManager(null);
                return;
            }
            FontStyleUtils.setHoverState(editable, false);
            final int fontType = draggableButton.getFontType();
            setLastFontType(fontType);
            linedEditText.requestFocus();
            linedEditText.setCursorVisible(true);
            if (fontType != -1) {
                // 对选中部分设定属性（选择菜单）
                Point selectionRange = draggableButton.getDragContentSelection();
                showContextMenuWithDelay(linedEditText, draggableButton,
                        selectionRange != null ? selectionRange : point, touchPoint);
            } else {
                setNotesSelection(linedEditText, point.y);
            }
        }
        // 清理撤销管理器
        getInstance().setUndoManager(null);
    }

    public static void applyFontStyleRange(LinedEditText linedEditText, NewFontStyleDraggableButton draggableButton,
            int start, int end) {
        SpannableUtils.removeStyleSpans(linedEditText.getText(), start, end,
                NotesFontColorSpan.class,
                NotesItalicSpan.class,
                NotesBoldSpan.class,
                NotesUnderlineSpan.class,
                NotesFontSizeSpan.class,
                NotesStrikethroughSpan.class);
        if (CloudSyncDisplayUtils.isP2()) {
            EditGuard.getInstance().runGuarded(linedEditText,
                    () -> applyFontStyleAfterDelay(linedEditText, start, end, draggableButton));
        } else {
            addFontStyleSpan(linedEditText, draggableButton);
        }
    }

    private static void applyFontStyleAfterDelay(LinedEditText linedEditText, int start, int end,
            NewFontStyleDraggableButton draggableButton) {
        Pair<Integer, Integer> expandedRange = getParagraphRange(linedEditText.getText(), start, end);
        rebuildFontStyleGroups(linedEditText, expandedRange.first, expandedRange.second);
        refreshFontStyleSpans(linedEditText, start, end);
        FontStyleUtils.applyButtonStyle(linedEditText, start, end, draggableButton, false);
    }

    /**
     * 正在被拖动的文字设置对应属性，仅供文字预览
     */
    public static void onDragEnter(LinedEditText linedEditText, Object object, NotesParagraphSpan paragraphSpan) {
        // Previews the dragged style on the paragraph under the pointer. Any earlier preview is
        // undone before the new UndoManager is set. Paragraphs holding special spans get no
        // preview. Type -1 clears styles. Type 30 adds a highlight, or takes the group path when
        // isP2() is true. Types that ColorTable.isWrapperStyle accepts wrap the paragraph.
        if (object instanceof NewFontStyleDraggableButton) {
            tryResetNoteContent();
            // The text before the preview is kept, so onDragExit and the next onDragEnter can
            // take the preview back.
            getInstance().setUndoManager(new UndoManager(linedEditText));
            NewFontStyleDraggableButton draggableButton = (NewFontStyleDraggableButton) object;
            final int fontType = draggableButton.getFontType();
            Editable text = linedEditText.getEditableText();
            int start = paragraphSpan.getScope(text).x;
            int to = paragraphSpan.getScope(text).y;
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1272) <onDragEnter> " + joinObjects(start, to));
            if (hasSpecialSpanInRange(linedEditText, start, to)) {
                return;
            }
            // The color comes from the table for the button's type before any change is made.
            final int newColor = getColorByType(fontType);
            if (-1 == fontType) {
                EditGuard.getInstance().runGuarded(linedEditText,
                        () -> clearFontStyleSpans(text, start, to, linedEditText));
            } else if (30 == fontType) {
                if (CloudSyncDisplayUtils.isP2()) {
                    addFontStyleSpanByDrag(linedEditText, start, to, draggableButton, newColor);
                } else {
                    NotesHighlightSpan highlightSpan = new NotesHighlightSpan(newColor);
                    text.setSpan(highlightSpan, start, to, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    draggableButton.setLastSpan(highlightSpan);
                    if (!CloudSyncDisplayUtils.isP2()) {
                        cleanupCheckboxes(linedEditText, start, to);
                    }
                }
            } else if (ColorTable.isWrapperStyle(fontType)) {
                addFontStyleSpanByDrag(linedEditText, start, to, draggableButton, newColor);
            }
        }
    }

    public static void applyFontStyleToFocused(LinedEditText linedEditText,
            NewFontStyleDraggableButton draggableButton) {
        // Without focus the range is 0 to 0.
        applyFontStyleRange(linedEditText, draggableButton,
                linedEditText.hasFocus() ? linedEditText.getSelectionStart() : 0,
                linedEditText.hasFocus() ? linedEditText.getSelectionEnd() : 0);
    }

    /**
     * Clearing path for a drop or a button click. DividerStyleable spans are removed over the
     * selection, marker text over the widened paragraph bounds, and checkbox images too when
     * isP2() is false.
     */
    private static void clearSpansDeferred(Editable editable, int start, int end, LinedEditText linedEditText) {
        Point paragraphBounds = getParagraphBounds(editable, start, end);
        removeSelectedSpans(linedEditText, DividerStyleable.class);
        removeWrapperSymbols(editable, paragraphBounds.x, paragraphBounds.y);
        if (!CloudSyncDisplayUtils.isP2()) {
            cleanupCheckboxes(linedEditText, paragraphBounds.x, paragraphBounds.y);
        }
    }

    /**
     * 拖出收集按钮的范围，移出上次设置的属性
     */
    public static void onDragExit(Object object) {
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1885) <onDragExit> ");
        if (object instanceof NewFontStyleDraggableButton) {
            // Undoes the preview drawn by onDragEnter and resets template state. Only a
            // NewFontStyleDraggableButton with a kept UndoManager does anything.
            UndoManager undoManager = getInstance().getUndoManager();
            if (undoManager != null) {
                undoManager.undo();
                TempletUtils.resetTemplateState();
            }
        }
    }

    /**
     * 对选中部分设置属性
     */
    private static void addFontStyleSpan(LinedEditText linedEditText, NewFontStyleDraggableButton draggableButton) {
        // Applies the button's style to the current selection. The button type goes through
        // ColorTable.toStyleType, and the color is taken for that mapped type. A negative
        // selection end, or any NotesMarkableSpan in the selection, stops it before the text
        // changes.
        linedEditText.requestFocus();
        final int fontType = draggableButton.getFontType();
        final int newFontType = ColorTable.toStyleType(fontType);
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:411) <addFontStyleSpan> " + joinObjects(fontType, newFontType));
        int newColor = getColorByType(newFontType);
        int selectionStart = linedEditText.getSelectionStart();
        int selectionEnd = linedEditText.getSelectionEnd();
        Editable editable = linedEditText.getEditableText();
        if (selectionStart < 0 || selectionEnd < 0) {
            return;
        }
        NotesMarkableSpan[] specialSpans = editable.getSpans(selectionStart, selectionEnd, NotesMarkableSpan.class);
        if (specialSpans != null && specialSpans.length > 0) {
            return;
        }
        EditGuard.getInstance().runGuarded(linedEditText, () -> addFontStyleSpanDeferred(newFontType, linedEditText,
                editable, selectionStart, selectionEnd, newColor, draggableButton, fontType));
    }

    private static void addFontStyleSpanDeferred(int newFontType, LinedEditText linedEditText, Editable editable,
            int selectionStart, int selectionEnd, int newColor, NewFontStyleDraggableButton draggableButton,
            int fontType) {
        // Type -1 clears. Type 30 replaces any highlight in the selection with one new highlight.
        // Types that isWrapperStyle accepts are wrapped. Other types change nothing, but the
        // original button type, not the mapped one, is still recorded.
        if (-1 == newFontType) {
            EditGuard.getInstance().runGuarded(linedEditText,
                    () -> clearSpansDeferred(editable, selectionStart, selectionEnd, linedEditText));
        } else if (30 == newFontType) {
            NotesHighlightSpan[] highlightSpans = editable.getSpans(selectionStart, selectionEnd,
                    NotesHighlightSpan.class);
            for (NotesHighlightSpan highlightSpan : highlightSpans) {
                removeTagSpanPart(linedEditText, highlightSpan);
            }
            editable.setSpan(new NotesHighlightSpan(newColor), selectionStart, selectionEnd,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            if (!CloudSyncDisplayUtils.isP2()) {
                cleanupCheckboxes(linedEditText, selectionStart, selectionEnd);
            }
        } else if (ColorTable.isWrapperStyle(newFontType)) {
            addFontStyleSpanByRange(linedEditText, draggableButton, newColor);
        }
        setLastFontType(fontType);
    }

    /**
     * 在成对的WrapperSymbolSpan之间设置FontStyleSpan
     */
    public static void setFontStyleGroupSpan(Editable editable, int start, int end) {
        // Replaces the FontStyleSpans in the range with one per marker pair. Marker positions are
        // paired in order, first with second, third with fourth, and each FontStyleSpan runs from
        // the left marker's start to the right marker's end, holding the tag spans between. An odd
        // count leaves the range with no FontStyleSpan at all, since the old ones were already
        // removed.
        SpannableUtils.removeSpansOfClasses(editable, start, end, FontStyleSpan.class);
        List spanPositions = SpannableUtils.collectSpanPositions(editable, start, end, WrapperSymbolSpan.class, true);
        if (spanPositions.size() % 2 == 1) {
            LogUtils2.i(FONT_STYLE_LOG_TAG,
                    "setFontStyleGroupSpan failed, it is impossible that the number of WrapperSymbolSpans is odd");
            return;
        }
        for (int i = 0; i < spanPositions.size(); i += 2) {
            int leftStart = ((SpannableUtils.SpanPosition) spanPositions.get(i)).getStart();
            int next = i + 1;
            int rightEnd = ((SpannableUtils.SpanPosition) spanPositions.get(next)).getEnd();
            FontStyleTagSpan[] betweenStyles = editable.getSpans(leftStart, rightEnd, FontStyleTagSpan.class);
            editable.setSpan(new FontStyleSpan(
                    (WrapperSymbolSpan) ((SpannableUtils.SpanPosition) spanPositions.get(i)).getSpan(), betweenStyles,
                    (WrapperSymbolSpan) ((SpannableUtils.SpanPosition) spanPositions.get(next)).getSpan()),
                    leftStart, rightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // 设定属性，添加新标记
    private static void addFontStyleSpanAt(EditText editText, int start, int end, int styleType, int color,
            SelectionWatcher watcher) {
        // Wraps start..end, moved off any replacement span, in a new marker pair in state 2, and
        // lays the style spans on each part that splitIntoParts finds between them. With a
        // watcher, its old markers are deleted from the text and the new ones take their place.
        Point range = getAdjustedRange(editText.getEditableText(), start, end);
        start = range.x;
        end = range.y;
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:882) <addNewFontStyleSpan> fixed start end "
                + joinObjects(start, end, styleType, color));
        if (start < 0 || end < 0) {
            return;
        }
        WrapperSymbolSpan startSpan = new WrapperSymbolSpan(styleType, 0, color, 2);
        SpannableStringBuilder builder = new SpannableStringBuilder(startSpan.getHolder());
        builder.setSpan(startSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        WrapperSymbolSpan endSpan = new WrapperSymbolSpan(styleType, 1, color, 2);
        SpannableStringBuilder endStyleSpanBuilder = new SpannableStringBuilder(endSpan.getHolder());
        endStyleSpanBuilder.setSpan(endSpan, 0, endStyleSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableUtils.appendText(builder, editText.getText().subSequence(start, end), false);
        SpannableUtils.appendText(builder, endStyleSpanBuilder, false);
        for (Point part : (ArrayList<Point>) splitIntoParts(builder)) {
            appendFontStyleWithDefault(builder, startSpan, styleType, part.x, part.y, color);
        }
        // The text grows by both marker lengths, so offsets after start move right.
        editText.getText().replace(start, end, builder);
        if (watcher != null) {
            // The old markers are deleted after the replace, which moves offsets again; the
            // watcher then holds the new marker spans.
            removeWrapperSymbolSpan(editText.getEditableText(), watcher.getStartSpan());
            removeWrapperSymbolSpan(editText.getEditableText(), watcher.getEndSpan());
            watcher.setStartSpan(startSpan);
            watcher.setEndSpan(endSpan);
        }
    }

    private static void applyFontStyleByDragDeferred(LinedEditText linedEditText, int start, int end,
            NewFontStyleDraggableButton draggableButton) {
        // Same as applyFontStyleAfterDelay, except that applyButtonStyle is told whether the range
        // is non-empty.
        Pair<Integer, Integer> expandedRange = getParagraphRange(linedEditText.getText(), start, end);
        rebuildFontStyleGroups(linedEditText, expandedRange.first, expandedRange.second);
        refreshFontStyleSpans(linedEditText, start, end);
        FontStyleUtils.applyButtonStyle(linedEditText, start, end, draggableButton, start != end);
    }

    /**
     * Replaces a span with a new span from duplicate over the same range, flags
     * exclusive-exclusive, and returns it. A span no longer in the text gives null. Callers must
     * switch to the returned span.
     */
    private static DividerStyleable reapplySpan(EditText editText, DividerStyleable span) {
        int spanStart = editText.getEditableText().getSpanStart(span);
        int spanEnd = editText.getEditableText().getSpanEnd(span);
        if (spanStart >= 0 && spanEnd >= 0 && spanEnd <= editText.getEditableText().length()) {
            editText.getEditableText().removeSpan(span);
            DividerStyleable newSpan = (DividerStyleable) span.duplicate();
            editText.getEditableText().setSpan(newSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return newSpan;
        }
        return null;
    }

    /**
     * 对有效部分设定属性，采用旧的span包裹逻辑,与onDragExit连用
     */
    private static void appendFontStyleWithSymbols(EditText editText, int selectionStart, int selectionEnd,
            NewFontStyleDraggableButton draggableButton, int newColor) {
        // Wraps the selection's text in a new marker pair in state 1, stores the pair on the
        // button for showContextMenu, and selects the text between the markers. A selection of one
        // or two newlines becomes a single newline placed before the start marker, with nothing
        // between the markers. A selection of only markers is kept before the new pair in the same
        // way.
        Point range = getAdjustedRange(editText.getEditableText(), selectionStart, selectionEnd);
        selectionStart = range.x;
        selectionEnd = range.y;
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:882) <addNewFontStyleSpan> fixed start end "
                + joinObjects(selectionStart, selectionEnd));
        if (selectionStart < 0 || selectionEnd < 0) {
            return;
        }
        long startMills = System.currentTimeMillis();
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:689) <addNewFontStyleSpan> startTime = " + startMills);
        int fontType = draggableButton.getType();
        CharSequence selectedText = editText.getEditableText().subSequence(selectionStart, selectionEnd);
        boolean needANewLine = false;
        if ("\n".contentEquals(selectedText) || "\n\n".contentEquals(selectedText)) {
            if ("\n\n".contentEquals(selectedText)) {
                selectedText = "\n";
            }
            needANewLine = true;
        }
        int addPosition = needANewLine ? selectedText.length() : 0;
        boolean needAddEnter = needANewLine || isOnlyWrapperSymbolsInText(editText, selectionStart, selectionEnd);
        WrapperSymbolSpan startSpan = new WrapperSymbolSpan(fontType, 0, newColor, 1);
        SpannableStringBuilder builder = new SpannableStringBuilder(startSpan.getHolder());
        builder.setSpan(startSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startSymbolLen = startSpan.getHolder().length();
        WrapperSymbolSpan endSpan = new WrapperSymbolSpan(fontType, 1, newColor, 1);
        SpannableStringBuilder endStyleSpanBuilder = new SpannableStringBuilder(endSpan.getHolder());
        endStyleSpanBuilder.setSpan(endSpan, 0, endStyleSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        draggableButton.setStartSymbolSpan(startSpan);
        draggableButton.setEndSymbolSpan(endSpan);
        if (needAddEnter) {
            builder.insert(0, selectedText).append(endStyleSpanBuilder);
        } else {
            SpannableUtils.appendText(builder, selectedText, false);
            SpannableUtils.appendText(builder, endStyleSpanBuilder, false);
        }
        // Tag spans copied in with the selected text are cleared, and checkbox images too when
        // isP2() is false, before the new style is laid down.
        removeSpansInRange(builder, 0, builder.length(), FontStyleTagSpan.class);
        if (!CloudSyncDisplayUtils.isP2()) {
            cleanSelectionCheckbox(builder, 0, builder.length());
        }
        for (Point segment : (ArrayList<Point>) splitIntoParts(builder)) {
            appendFontStyleWithDefault(builder, startSpan, fontType, segment.x, segment.y, newColor);
        }
        editText.getEditableText().replace(selectionStart, selectionEnd, builder);
        // For example, a plain selection of 10 to 15 with 30-character markers gives a new
        // selection of 40 to 45, the original text inside the markers. A single newline at 10
        // gives the empty point 41 to 41.
        int start = Math.min(startSymbolLen + selectionStart + addPosition, editText.getEditableText().length());
        int end = builder.length() + selectionStart - endStyleSpanBuilder.length();
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:659) <addNewFontStyleSpan> replace "
                + joinObjects(selectionStart, selectionEnd, start, end));
        // 设置文字选中状态
        setNotesSelectionRange(editText, start, end);
        editText.setCursorVisible(true);
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:747) <addNewFontStyleSpan> DONE from "
                + joinObjects(startMills, "to", System.currentTimeMillis(), ", TOTAL COST mills ",
                        System.currentTimeMillis() - startMills));
    }

    private static NotesFontColorSpan createDefaultFontColorSpan() {
        return new NotesFontColorSpan(ColorTable.AUTO);
    }

    public static void resetPopup() {
        getInstance().dismissPopup();
    }

    /**
     * Applies a wrapper style to the selection. When a special marker sits against either side
     * with no newline between, a newline is inserted there first. With isP2() every group in the
     * text is rebuilt and the range restyled; otherwise the selection's inner content is wrapped
     * in markers.
     */
    private static void addFontStyleSpanByRange(LinedEditText linedEditText,
            NewFontStyleDraggableButton draggableButton, int newColor) {
        int selectionStart = linedEditText.getSelectionStart();
        int selectionEnd = linedEditText.getSelectionEnd();
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:534) <addNewFontStyleSpan> BEFORE " + joinObjects(selectionStart, selectionEnd));
        TitleResult insertEnter = needInsertEnter(linedEditText, selectionStart, selectionEnd);
        if ((Boolean) insertEnter.first) {
            // Inserting before the selection shifts both ends by one; the insert after the end
            // leaves them as they are.
            linedEditText.getEditableText().insert(selectionStart, "\n");
            selectionStart++;
            selectionEnd++;
        }
        if ((Boolean) insertEnter.second) {
            linedEditText.getEditableText().insert(selectionEnd, "\n");
        }
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:545) <addNewFontStyleSpan> BEHIND " + joinObjects(selectionStart, selectionEnd));
        if (CloudSyncDisplayUtils.isP2()) {
            rebuildFontStyleGroups(linedEditText, 0, linedEditText.length());
            refreshFontStyleSpans(linedEditText, selectionStart, selectionEnd);
            FontStyleUtils.applyButtonStyle(linedEditText, selectionStart, selectionEnd, draggableButton, false);
        } else {
            Point innerRange = getInnerContentFromText(linedEditText, selectionStart, selectionEnd);
            appendFontStyleWithSymbols(linedEditText, innerRange.x, innerRange.y, draggableButton, newColor);
        }
        SpannableUtils.refreshSpanFlags(linedEditText.getText(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE,
                FontStyleable.class, FontStyleGroup.class);
    }

    private static boolean isColorRangeInside(SpannableUtils.Range range) {
        return range.start >= range.lower && range.end <= range.upper;
    }

    private void dismissPopup() {
        // Dismisses and forgets the popup and its views. It runs before a popup is built and on
        // every watched selection change, so the popup's listeners find null views afterwards.
        WeakReference<PopupWindow> windowRef = this.popupWindowRef;
        if (windowRef != null) {
            PopupWindow window = windowRef.get();
            if (window != null) {
                window.dismiss();
            }
        }
        this.popupWindowRef = null;
        colorRadioGroup = null;
        applyAllButton = null;
    }

    private static void addFontStyleSpanByDrag(LinedEditText linedEditText, int selectionStart, int selectionEnd,
            NewFontStyleDraggableButton draggableButton, int newColor) {
        // Drag-preview form of addFontStyleSpanByRange over an explicit range, without the newline
        // step. Concrete styles in the range are removed, then either the group path runs through
        // EditGuard.runGuarded when isP2() is true, or the inner content is wrapped in markers.
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:534) <addNewFontStyleSpanByDrag> "
                + joinObjects(selectionStart, selectionEnd));
        SpannableUtils.removeStyleSpans(linedEditText.getText(), selectionStart,
                selectionEnd, NotesFontColorSpan.class,
                NotesItalicSpan.class, NotesBoldSpan.class, NotesUnderlineSpan.class,
                NotesFontSizeSpan.class, NotesStrikethroughSpan.class);
        if (CloudSyncDisplayUtils.isP2()) {
            EditGuard.getInstance().runGuarded(linedEditText,
                    () -> applyFontStyleByDragDeferred(linedEditText, selectionStart, selectionEnd, draggableButton));
        } else {
            Point innerRange = getInnerContentFromText(linedEditText, selectionStart, selectionEnd);
            appendFontStyleWithSymbols(linedEditText, innerRange.x, innerRange.y, draggableButton, newColor);
        }
        SpannableUtils.refreshSpanFlags(linedEditText.getText(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE,
                FontStyleable.class, FontStyleGroup.class);
    }

    private static NotesFontColorSpan createSecondaryFontColorSpan() {
        return new NotesFontColorSpan(ColorTable.BLUE);
    }

    public static void removeWrapperSymbolSpans(Editable editable, int start, int end) {
        // Deletes every marker span found in the range together with its text; each deletion reads
        // the marker's offsets afresh, so earlier deletions do not misplace later ones.
        WrapperSymbolSpan[] spans = editable.getSpans(start, end, WrapperSymbolSpan.class);
        if (spans == null) {
            return;
        }
        Arrays.stream(spans).forEach(span -> removeWrapperSpan(editable, span));
    }

    public static FontStyleTagSpan appendFontStyle(Spannable text, WrapperSymbolSpan wrapperSpan, int styleType,
            int start, int end, int color, int flags) {
        // The isP2() variant is called with the default-size step on; the base variant always has
        // it.
        if (CloudSyncDisplayUtils.isP2()) {
            return appendFontStyleWithLayout(text, wrapperSpan, styleType, start, end, color, flags, true);
        }
        return appendBaseFontStyle(text, wrapperSpan, styleType, start, end, color, flags);
    }

    private static boolean isSecondaryColorRangeInside(SpannableUtils.Range range) {
        return range.start >= range.lower && range.end <= range.upper;
    }

    public static void removeWrapperSymbolSpan(Editable editable, WrapperSymbolSpan span) {
        // Deletes the marker's text along with the span. A marker no longer in the text has
        // negative offsets and is only logged.
        if (span == null) {
            return;
        }
        int spanStart = editable.getSpanStart(span);
        int spanEnd = editable.getSpanEnd(span);
        if (spanStart >= 0 && spanEnd >= 0) {
            editable.removeSpan(span);
            editable.delete(spanStart, spanEnd);
            LogUtils2.i(FONT_STYLE_LOG_TAG,
                    "(FontStyleSpanHelper.java:1656) <removeWrapperSymbolSpan> " + joinObjects(spanStart, spanEnd));
        } else {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1906) <removeWrapperSymbolSpan> span out of range");
        }
    }

    public static FontStyleTagSpan appendFontStyleWithDefault(SpannableStringBuilder builder,
            WrapperSymbolSpan wrapperSpan, int styleType, int start, int end, int color) {
        // Inclusive-inclusive, so text typed at either edge of the part takes the style.
        return appendFontStyle(builder, wrapperSpan, styleType, start, end, color, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    private static NotesFontSizeSpan createDefaultFontSizeSpanAlt() {
        return new NotesFontSizeSpan(16);
    }

    public static void resetColorMap() {
        // Clears apply-all and fills the table with its fixed values again; keys added by putColor
        // are removed.
        getInstance().applyAllColor = false;
        getInstance().colorMap.clear();
        getInstance().colorMap.put(-1, 0);
        getInstance().colorMap.put(30, ColorTable.HIGHLIGHT);
        HashMap<Integer, Integer> colorMap = getInstance().colorMap;
        Integer styleType = 34;
        int defaultColor = ColorTable.DEFAULT;
        colorMap.put(styleType, defaultColor);
        getInstance().colorMap.put(31, ColorTable.ALT);
        getInstance().colorMap.put(32, defaultColor);
        getInstance().colorMap.put(33, defaultColor);
        getInstance().colorMap.put(35, ColorTable.BLUE);
        getInstance().colorMap.put(5, ColorTable.TAG);
        LogUtils2.i(FONT_STYLE_LOG_TAG, "<resetColorMap> ");
    }

    /**
     * 非P2样式下的文字样式
     */
    public static FontStyleTagSpan appendBaseFontStyle(Spannable text, WrapperSymbolSpan wrapperSpan, int styleType,
            int start, int end, int color, int flags) {
        // Lays the spans for one style type on start..end and records them as extras of the
        // marker, which is how undoSpan finds them to remove. Types 31 to 35 each add their own
        // mix of bold, italic, color, size and a FontStyleTagSpan, which is returned. Any other
        // type gets only the size step and returns null. Color and size are skipped while
        // FontStyleUtils.isStyleDisabled() is true.
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:776) <appendBaseFontStyle> " + joinObjects(start, end));
        NotesBoldSpan styleBold = new NotesBoldSpan();
        NotesItalicSpan styleItalic = new NotesItalicSpan();
        FontStyleTagSpan tagSpan;
        switch (styleType) {
            case 31: {
                text.setSpan(styleBold, start, end, flags);
                NotesFontColorSpan colorSpan = new NotesFontColorSpan(ColorTable.ALT);
                text.setSpan(colorSpan, start, end, flags);
                tagSpan = new FontStyleTagSpan(ColorTable.ACCENT, 6, 31);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(styleBold, colorSpan, tagSpan);
                break;
            }
            case 32:
                text.setSpan(styleBold, start, end, flags);
                tagSpan = new FontStyleTagSpan(color, 2, 32);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(styleBold, tagSpan);
                break;
            case 33: {
                text.setSpan(styleBold, start, end, flags);
                text.setSpan(styleItalic, start, end, flags);
                NotesFontColorSpan colorSpan = new NotesFontColorSpan(ColorTable.AUTO);
                text.setSpan(colorSpan, start, end, flags);
                tagSpan = new FontStyleTagSpan(0, 0, 33);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(styleBold, styleItalic, colorSpan, tagSpan);
                break;
            }
            case 34:
                text.setSpan(styleBold, start, end, flags);
                text.setSpan(styleItalic, start, end, flags);
                if (!FontStyleUtils.isStyleDisabled()) {
                    SpannableUtils.applyStyleIfNeeded(text, NotesFontColorSpan.class, start, end, flags,
                            () -> createDefaultFontColorSpan(), true,
                            (Predicate<SpannableUtils.Range>) range -> isColorRangeInside(range));
                }
                tagSpan = new FontStyleTagSpan(ColorTable.ACCENT, 7, 34, color);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(styleBold, styleItalic, tagSpan);
                break;
            case 35:
                // Type 35 takes bold and italic off the range instead of adding them, keeping them
                // on any parts outside.
                removeSpansInRange(text, start, end, NotesBoldSpan.class);
                removeSpansInRange(text, start, end, NotesItalicSpan.class);
                if (!FontStyleUtils.isStyleDisabled()) {
                    SpannableUtils.applyStyleIfNeeded(text, NotesFontColorSpan.class, start, end, flags,
                            () -> createSecondaryFontColorSpan(), true,
                            (Predicate<SpannableUtils.Range>) range -> isSecondaryColorRangeInside(range));
                    SpannableUtils.applyStyleIfNeeded(text, NotesFontSizeSpan.class, start, end, flags,
                            () -> createDefaultFontSizeSpanAlt(), true,
                            (Predicate<SpannableUtils.Range>) range -> isSizeRangeInside(range));
                }
                tagSpan = new FontStyleTagSpan(ColorTable.MUTED, 2, 35, color);
                tagSpan.setTagColor(color);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(tagSpan);
                break;
            default:
                tagSpan = null;
                break;
        }
        // Size 16 is set only where isFontSizeDefault accepts: inside the bounds when the range
        // has no size span, or where its last size span is 14.
        if (!FontStyleUtils.isStyleDisabled()) {
            SpannableUtils.applyStyleIfNeeded(text, NotesFontSizeSpan.class, start, end, flags,
                    () -> createDefaultFontSizeSpan(), true,
                    (Predicate<SpannableUtils.Range>) range -> isFontSizeDefault(range));
        }
        return tagSpan;
    }

    private static boolean isSizeRangeInside(SpannableUtils.Range range) {
        return range.start >= range.lower && range.end <= range.upper;
    }

    /**
     * Regenerates concrete spans from the FontStyleGroup spans in start..end. removeStyleSpans
     * runs first for the color, italic, bold, underline, size and group classes. Then each run
     * under a group has its first group apply its styles with the shared config. An empty or
     * reversed range, or null text, does nothing.
     */
    public static void refreshFontStyleSpans(LinedEditText linedEditText, int start, int end) {
        if (start >= end) {
            return;
        }
        final Editable text = linedEditText.getText();
        if (text == null) {
            return;
        }
        SpannableUtils.removeStyleSpans(text, start, end,
                NotesFontColorSpan.class,
                NotesItalicSpan.class,
                NotesBoldSpan.class,
                NotesUnderlineSpan.class,
                NotesFontSizeSpan.class,
                FontStyleGroup.class);
        int newStart;
        for (; start < end; start = newStart) {
            // Runs end at each group boundary, so every run lies under one fixed set of groups.
            newStart = text.nextSpanTransition(start, end, FontStyleGroup.class);
            FontStyleGroup[] groups = text.getSpans(start, newStart, FontStyleGroup.class);
            if (groups.length > 0) {
                groups[0].applyStyles(text, fontStyleConfig, start, newStart);
            }
        }
        SpannableUtils.refreshSpanFlags(text, Spanned.SPAN_EXCLUSIVE_INCLUSIVE, FontStyleable.class,
                FontStyleGroup.class);
    }

    /**
     * P2样式下的文字样式
     */
    public static FontStyleTagSpan appendFontStyleWithLayout(Spannable text, WrapperSymbolSpan wrapperSpan,
            int styleType, int start, int end, int color, int flags, boolean applyDefaultSize) {
        // The isP2() variant of appendBaseFontStyle. An empty range with exclusive-exclusive flags
        // returns null before any span is made. Type 31 takes the given color, or ColorTable.ALT
        // when it is Integer.MIN_VALUE. The final size step runs only when applyDefaultSize is
        // true.
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1075) <appendBaseFontStyle> " + joinObjects(start, end));
        if (start == end && flags == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
            return null;
        }
        NotesBoldSpan styleBold = new NotesBoldSpan();
        NotesItalicSpan styleItalic = new NotesItalicSpan();
        FontStyleTagSpan tagSpan;
        switch (styleType) {
            case 31:
                text.setSpan(styleBold, start, end, flags);
                if (!FontStyleUtils.isStyleDisabled()) {
                    SpannableUtils.applyStyleIfNeeded(text, NotesFontColorSpan.class, start, end, flags,
                            () -> createFontColorSpanFor(color), true,
                            (Predicate<SpannableUtils.Range>) range -> isP2AccentColorRangeInside(range));
                }
                tagSpan = new FontStyleTagSpan(ColorTable.ACCENT, 6, 31, color);
                tagSpan.setTagColor(color);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(styleBold, tagSpan);
                break;
            case 32:
                text.setSpan(styleBold, start, end, flags);
                tagSpan = new FontStyleTagSpan(color, 2, 32, color);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(styleBold, tagSpan);
                break;
            case 33:
                text.setSpan(styleBold, start, end, flags);
                text.setSpan(styleItalic, start, end, flags);
                if (!FontStyleUtils.isStyleDisabled()) {
                    SpannableUtils.applyStyleIfNeeded(text, NotesFontColorSpan.class, start, end, flags,
                            () -> createP2BoldItalicColorSpan(), true,
                            (Predicate<SpannableUtils.Range>) range -> isP2BoldItalicColorRangeInside(range));
                }
                tagSpan = new FontStyleTagSpan(0, 0, 33, color);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(styleBold, styleItalic, tagSpan);
                break;
            case 34:
                text.setSpan(styleBold, start, end, flags);
                text.setSpan(styleItalic, start, end, flags);
                if (!FontStyleUtils.isStyleDisabled()) {
                    SpannableUtils.applyStyleIfNeeded(text, NotesFontColorSpan.class, start, end, flags,
                            () -> createP2EmphasisColorSpan(), true,
                            (Predicate<SpannableUtils.Range>) range -> isP2EmphasisColorRangeInside(range));
                }
                tagSpan = new FontStyleTagSpan(ColorTable.ACCENT, 7, 34, color);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(styleBold, styleItalic, tagSpan);
                break;
            case 35:
                removeSpansInRange(text, start, end, NotesBoldSpan.class);
                removeSpansInRange(text, start, end, NotesItalicSpan.class);
                if (!FontStyleUtils.isStyleDisabled()) {
                    SpannableUtils.applyStyleIfNeeded(text, NotesFontColorSpan.class, start, end, flags,
                            () -> createP2SecondaryFontColorSpan(), true,
                            (Predicate<SpannableUtils.Range>) range -> isP2SecondaryColorRangeInside(range));
                    SpannableUtils.applyStyleIfNeeded(text, NotesFontSizeSpan.class, start, end, flags,
                            () -> createP2DefaultFontSizeSpan(), true,
                            (Predicate<SpannableUtils.Range>) range -> isP2SizeRangeInside(range));
                }
                tagSpan = new FontStyleTagSpan(ColorTable.MUTED, 2, 35, color);
                tagSpan.setTagColor(color);
                text.setSpan(tagSpan, start, end, flags);
                wrapperSpan.addExtras(tagSpan);
                break;
            default:
                tagSpan = null;
                break;
        }
        if (applyDefaultSize && !FontStyleUtils.isStyleDisabled()) {
            SpannableUtils.applyStyleIfNeeded(text, NotesFontSizeSpan.class, start, end, flags,
                    () -> createP2FontSizeSpan(), true,
                    (Predicate<SpannableUtils.Range>) range -> isFontSizeFourteen(range));
        }
        return tagSpan;
    }

    private static NotesFontSizeSpan createDefaultFontSizeSpan() {
        return new NotesFontSizeSpan(16);
    }

    public static void setApplyAllColor(int newColor, boolean hasApplyAllColor) {
        // Turning apply-all on sets every table entry to newColor; turning it off restores the
        // table's fixed values.
        getInstance().applyAllColor = hasApplyAllColor;
        if (hasApplyAllColor) {
            replaceColorMap(newColor);
        } else {
            resetColorMap();
        }
    }

    public static void applyColorToAllText(LinedEditText linedEditText, int newColor) {
        // Recolors all styled spans over the whole text, then turns apply-all on, which also sets
        // every table entry to newColor.
        applyColorToAllDeferred(linedEditText, 0, linedEditText.getEditableText().length(), newColor);
        setApplyAllColor(newColor, true);
        getInstance().applyAllColor = true;
    }

    private static boolean isFontSizeDefault(SpannableUtils.Range range) {
        // Accepts the range when it has no size span and lies within its bounds, or when the last
        // size span found there has size 14.
        NotesFontSizeSpan[] sizeSpans = range.text.getSpans(range.start, range.end, NotesFontSizeSpan.class);
        if (sizeSpans.length == 0) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "no font size here");
            return range.start >= range.lower && range.end <= range.upper;
        }
        LogUtils2.i(FONT_STYLE_LOG_TAG, "the font size = " + sizeSpans[sizeSpans.length - 1].getFontSize());
        return sizeSpans[sizeSpans.length - 1].getFontSize() == 14;
    }

    public static void setFontStyleSpan(Spannable text) {
        // Rebuilds marker spans from the text. All WrapperSymbolSpans in it are removed, then
        // every marker string found gets a new span built from its "f", "c" and "p" values, passed
        // in the order f, p, c. A marker whose object fails to parse is logged and gets no span.
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:838) <setFontStyleSpan> WrapperSymbolSpan");
        clearStyleSpan(text, 0, text.length(), WrapperSymbolSpan.class);
        String testText = text.toString();
        Matcher matcher = Pattern.compile(WRAPER_SYMBOL_REGEX, Pattern.DOTALL).matcher(testText);
        while (matcher.find()) {
            int curMatchStart = matcher.start();
            int curMatchEnd = matcher.end();
            String group = matcher.group().replaceAll("#_WSSSTART|WSSEND_#", "");
            try {
                JSONObject jsonObject = new JSONObject(group);
                int f = jsonObject.getInt("f");
                int c = jsonObject.getInt("c");
                int p = jsonObject.getInt("p");
                text.setSpan(new WrapperSymbolSpan(f, p, c), curMatchStart, curMatchEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                LogUtils2.e(FONT_STYLE_LOG_TAG, "setFontStyleSpan", e);
            }
        }
    }

    public static void applyColorToAllDeferred(LinedEditText linedEditText, int rangeStart, int rangeEnd,
            int newColor) {
        if (linedEditText == null) {
            return;
        }
        EditGuard.getInstance().runGuarded(linedEditText,
                () -> applyColorToAllInternal(linedEditText, rangeStart, rangeEnd, newColor));
    }

    private static boolean isP2EmphasisColorRangeInside(SpannableUtils.Range range) {
        return range.start >= range.lower && range.end <= range.upper;
    }

    public static void setNoUserChangeTextProcess(boolean inProcess) {
        FontStyleSpanHelper.noUserChangeTextProcess = inProcess;
    }

    private static NotesFontColorSpan createFontColorSpanFor(int newColor) {
        // Integer.MIN_VALUE gives ColorTable.ALT; any other value is used as given.
        return new NotesFontColorSpan(newColor == Integer.MIN_VALUE ? ColorTable.ALT : newColor);
    }

    /**
     * Removes checkbox image spans, and their one-character text, from the range, searching from
     * the newline before start so that a checkbox at the line start is found. It returns early
     * when the range ends before the text end and holds neither check tag. CheckedStrikeSpans in
     * the range are removed first.
     */
    private static void cleanSelectionCheckbox(Editable editable, int start, int end) {
        int beforeStart = start - 1;
        // The newline at or before start - 1; for start 0 or 1, or with no newline before, the
        // search begins at 0.
        int searchStart = Math.max(beforeStart > 0 ? editable.toString().lastIndexOf("\n", beforeStart) : 0, 0);
        LogUtils2.i(FONT_STYLE_LOG_TAG, "---cleanSelectionCheckbox   selectionStart=" + start + " selectionEnd=" + end
                + " searchStart=" + searchStart);
        end = Math.min(end, editable.length());
        String allSelected = editable.toString().substring(searchStart, end);
        if (end < editable.length() && !allSelected.contains(NoteInfo.CHECK_START_TAG)
                && !allSelected.contains(NoteInfo.CHECK_END_TAG)) {
            return;
        }
        final CheckedStrikeSpan[] spans = editable.getSpans(start, end, CheckedStrikeSpan.class);
        for (CheckedStrikeSpan itemSpan : spans) {
            editable.removeSpan(itemSpan);
        }
        int checkStart;
        // Each pass finds the nearer of the next start tag and the next end tag. An image span
        // starting exactly there is removed with its character, and the next pass begins one past
        // that position.
        for (; searchStart < end; searchStart = checkStart + 1) {
            // 收集两个标签中第一个出现的位置
            checkStart = editable.toString().indexOf(NoteInfo.CHECK_START_TAG, searchStart);
            int checkEndTagStart = editable.toString().indexOf(NoteInfo.CHECK_END_TAG, searchStart);
            if (checkStart >= 0 && checkEndTagStart >= 0) {
                checkStart = Math.min(checkStart, checkEndTagStart);
            } else if (checkStart < 0) {
                if (checkEndTagStart >= 0) {
                    checkStart = checkEndTagStart;
                } else {
                    checkStart = -1;
                }
            }
            if (checkStart < 0 || checkStart >= end) {
                break;
            }
            for (NotesImageSpan checkSpan : editable.getSpans(checkStart, checkStart, NotesImageSpan.class)) {
                if (editable.getSpanStart(checkSpan) == checkStart) {
                    editable.removeSpan(checkSpan);
                    editable.delete(checkStart, checkStart + 1);
                    // A deleted character before start pulls start back by one, and end always
                    // moves back by one, so both still cover the same text.
                    if (checkStart < start) {
                        start--;
                    }
                    end--;
                }
            }
        }
    }

    private static boolean isP2AccentColorRangeInside(SpannableUtils.Range range) {
        return range.start >= range.lower && range.end <= range.upper;
    }

    public static void setLastFontType(int lastFontType) {
        getInstance().lastFontType = lastFontType;
    }

    private static void cleanupCheckboxes(EditText editText, int start, int to) {
        // Removes the checkbox images in the range, then the BaseStyleSpans there, keeping trimmed
        // copies outside it.
        cleanSelectionCheckbox(editText.getEditableText(), start, to);
        clearSpansWithTagWrapper(editText.getEditableText(), start, to, BaseStyleSpan.class);
    }

    private static NotesFontColorSpan createP2SecondaryFontColorSpan() {
        return new NotesFontColorSpan(ColorTable.BLUE);
    }

    /**
     * Removes spans of clazz that overlap start..end and puts back copies outside it, leaving a
     * one-character gap on each side: a span at 0 to 20 with a range of 5 to 10 becomes 0 to 4 and
     * 11 to 20. Null text, a null class or an invalid range removes nothing.
     */
    public static void clearSpansWithTagWrapper(Editable textN, int start, int end, Class clazz) {
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:1142) <clearSpansWithTagWrapper> " + joinObjects(start, end, clazz));
        if (textN != null && start <= end && start >= 0 && clazz != null) {
            DividerStyleable[] ranges = (DividerStyleable[]) textN.getSpans(start, end, clazz);
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1148) <clearSpansWithTagWrapper> "
                    + joinObjects(clazz.getSimpleName(), "has", ranges.length));
            for (int i = 0, len = ranges.length; i < len; i++) {
                ExportableSpan range = ranges[i];
                int rangeStart = textN.getSpanStart(range);
                int rangeEnd = textN.getSpanEnd(range);
                textN.removeSpan(range);
                if (start > rangeStart) {
                    ExportableSpan newSpan = (ExportableSpan) range.duplicate();
                    textN.setSpan(newSpan, rangeStart, start - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1164) <clearSpansWithTagWrapper> "
                            + joinObjects("add back", rangeStart, start - 1));
                }
                if (rangeEnd > end) {
                    ExportableSpan newSpan = (ExportableSpan) range.duplicate();
                    textN.setSpan(newSpan, end + 1, rangeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1168) <clearSpansWithTagWrapper> "
                            + joinObjects("add back", end + 1, rangeEnd));
                }
            }
            return;
        }
        ArrayUtils.emptyArray(FontStyleSpanInfo.class);
    }

    private static boolean isP2SecondaryColorRangeInside(SpannableUtils.Range range) {
        return range.start >= range.lower && range.end <= range.upper;
    }

    private static void setNotesSelection(EditText editText, int start) {
        // Moves the cursor only when start is within the text; any failure is logged.
        try {
            if (start >= 0 && start <= editText.getText().length()) {
                LogUtils2.i(FONT_STYLE_LOG_TAG, "setNotesSelection start=" + start);
                editText.setSelection(start);
            }
        } catch (Exception e) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "---setNotesSelection FAILED!---" + e);
        }
    }

    public static void clearStyleSpan(Spannable editable, int start, int end, Class clazz) {
        // Removes every span of clazz overlapping the range, without keeping outside parts. clazz
        // must be a DividerStyleable type, or the cast fails and is logged.
        try {
            DividerStyleable[] findTargetSpans = (DividerStyleable[]) editable.getSpans(start, end, clazz);
            if (findTargetSpans != null) {
                Arrays.stream(findTargetSpans).forEach(span -> editable.removeSpan(span));
                LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1127) <clearStyleSpan> "
                        + joinObjects("remove", clazz.getSimpleName()));
            }
        } catch (Exception e) {
            LogUtils2.e(FONT_STYLE_LOG_TAG, "<clearStyleSpan> run exception", e);
        }
    }

    private static NotesFontSizeSpan createP2DefaultFontSizeSpan() {
        return new NotesFontSizeSpan(16);
    }

    public static void setNotesSelectionRange(EditText editText, int start, int end) {
        // Ignored unless 0 <= start <= end <= length; a reversed range is not swapped.
        try {
            if (start >= 0 && start <= end && end <= editText.getText().length()) {
                LogUtils2.i(FONT_STYLE_LOG_TAG, "setNotesSelection start=" + start + ", end=" + end);
                editText.setSelection(start, end);
            }
        } catch (Exception e) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "---setNotesSelection FAILED 2!---" + e);
        }
    }

    public static FontStyleSpanInfo[] clearSpans(EditText editText, int selectionStart, int selectionEnd) {
        // Removes the FontStyleSpanInfo spans in the range, except TemplateSpans, and returns all
        // that were found, template spans included. A failure gives an empty array.
        try {
            FontStyleSpanInfo[] spans = editText.getEditableText().getSpans(selectionStart, selectionEnd,
                    FontStyleSpanInfo.class);
            for (FontStyleSpanInfo span : spans) {
                if (!(span instanceof TemplateSpan)) {
                    editText.getEditableText().removeSpan(span);
                }
            }
            return spans;
        } catch (Exception e) {
            LogUtils2.e(FONT_STYLE_LOG_TAG, "<clearSpans> run exception", e);
            return ArrayUtils.emptyArray(FontStyleSpanInfo.class);
        }
    }

    private static boolean isP2SizeRangeInside(SpannableUtils.Range range) {
        return range.start >= range.lower && range.end <= range.upper;
    }

    public static void setRadioButtonDrawables(VRadioButton[] buttons, TypedArray typedArray, Context context) {
        // Gives button i the color at index i of the typed array, falling back to a color
        // resource, with a checked icon and a plain swatch for the unchecked state.
        int defaultColor = ContextCompat.getColor(context, 2131099941);
        for (int i = 0; i < buttons.length; i++) {
            StateListDrawable drawable = new StateListDrawable();
            Drawable uncheckedDrawable = createColorSwatch(typedArray.getColor(i, defaultColor));
            Drawable checkedDrawable = createColorIconDrawable(typedArray.getColor(i, defaultColor), context);
            drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
            drawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
            buttons[i].setVButtonDrawable(drawable);
        }
    }

    public static String removeWrapperSymbolText(CharSequence text) {
        // Strips marker text from a plain string; each start token is removed together with the
        // text up to the nearest end token. Null gives an empty string.
        if (text == null) {
            return "";
        }
        return Pattern.compile("#_WSSSTART.*?WSSEND_#", Pattern.DOTALL).matcher(text).replaceAll("");
    }

    private static NotesFontSizeSpan createP2FontSizeSpan() {
        return new NotesFontSizeSpan(16);
    }

    private static void showContextMenuWithDelay(LinedEditText linedEditText,
            NewFontStyleDraggableButton draggableButton, Point range, Point touchPoint) {
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:1990) <showContextMenu> "
                + joinObjects(range, touchPoint, linedEditText.getEditableText().length()));
        if (linedEditText.getText() == null) {
            return;
        }
        final int lastDocLen = linedEditText.getText().length();
        final AtomicBoolean isUseTouch = new AtomicBoolean(false);
        final OnDispatchTouchEventListener dispatchTouchListener =
                (view, event) -> markTouched(isUseTouch, view, event);
        linedEditText.addTouchListener(dispatchTouchListener);
        linedEditText.postDelayed(() -> showContextMenu(linedEditText, dispatchTouchListener, isUseTouch, lastDocLen,
                range, touchPoint, draggableButton), 600L);
    }

    public static void clearZeroStyleSpan(Spannable editable, int start, int end, Class clazz) {
        // Removes only the spans of clazz in the range that cover no characters; a failure is
        // logged.
        try {
            DividerStyleable[] findTargetSpans = (DividerStyleable[]) editable.getSpans(start, end, clazz);
            if (findTargetSpans != null) {
                Arrays.stream(findTargetSpans).filter(span -> isEmptySpan(editable, span))
                        .forEach(span -> editable.removeSpan(span));
                LogUtils2.i(FONT_STYLE_LOG_TAG, "<clearZeroStyleSpan> " + joinObjects("remove", clazz.getSimpleName()));
            }
        } catch (Exception e) {
            LogUtils2.e(FONT_STYLE_LOG_TAG, "<clearZeroStyleSpan> run exception", e);
        }
    }

    private static boolean isFontSizeFourteen(SpannableUtils.Range range) {
        // Same test as isFontSizeDefault: accepted when there is no size span and the range lies
        // within its bounds, or when the last size span found there is 14.
        NotesFontSizeSpan[] sizeSpans = range.text.getSpans(range.start, range.end, NotesFontSizeSpan.class);
        if (sizeSpans.length == 0) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "no font size here");
            return range.start >= range.lower && range.end <= range.upper;
        }
        LogUtils2.i(FONT_STYLE_LOG_TAG, "font size here = " + sizeSpans[sizeSpans.length - 1].getFontSize());
        return sizeSpans[sizeSpans.length - 1].getFontSize() == 14;
    }

    public static void dealWithLongPressDelayed(Context context, LinedEditText linedEditText, float x,
            IActionCustomer action) {
        // Does nothing with a null context or editor, or for a click that StaticUtils.isFastClick
        // reports as fast; otherwise the long press is handled 300 ms later, reading the selection
        // as it is then.
        if (context == null || linedEditText == null) {
            return;
        }
        if (StaticUtils.isFastClick()) {
            return;
        }
        linedEditText.postDelayed(() -> dealWithLongPressFontStyle(linedEditText, context, x, action), 300L);
    }

    private static NotesFontColorSpan createP2BoldItalicColorSpan() {
        return new NotesFontColorSpan(ColorTable.AUTO);
    }

    public static void showSelectionContextMenu(LinedEditText linedEditText, Point rangePoint, Point coordinate,
            IActionCustomer onSelectionChangeListener) {
        // Turns off the editor's own context menu, then starts the simulated long press.
        linedEditText.setCanShowContextMenu(false);
        startLongPressWatch(linedEditText, rangePoint, coordinate, onSelectionChangeListener);
    }

    private static boolean isP2BoldItalicColorRangeInside(SpannableUtils.Range range) {
        return range.start >= range.lower && range.end <= range.upper;
    }

    private static void showSelectionMenu(LinedEditText linedEditText, Point selectedRange, Point anchorPoint) {
        // Same long press as showSelectionContextMenu, with no callback and the editor's context
        // menu left as it is.
        startLongPressWatch(linedEditText, selectedRange, anchorPoint, null);
    }

    /**
     * Moves the range ends off replacement spans so that none is split. A start strictly inside a
     * span moves to its end, an end strictly inside moves to its start, and both inside collapse
     * to the span end. An associated record span at offset 0 also pushes the start past it. Ends
     * are capped at the text length and ordered. For example, a span at 10 to 12 and a range of 11
     * to 20 give 12 to 20. Negative input is returned unchanged.
     */
    public static Point getAdjustedRange(Editable editable, int start, int end) {
        if (editable != null && start >= 0 && end >= 0) {
            ReplacementSpan[] spans = editable.getSpans(start, end, ReplacementSpan.class);
            int newStart = Math.min(start, editable.length());
            int newEnd = Math.min(end, editable.length());
            for (ReplacementSpan span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                boolean startInside = isStrictlyInside(newStart, spanStart, spanEnd);
                boolean endInside = isStrictlyInside(newEnd, spanStart, spanEnd);
                if (startInside && endInside) {
                    newStart = spanEnd;
                    newEnd = newStart;
                } else if (startInside) {
                    newStart = spanEnd;
                } else if (endInside) {
                    newEnd = spanStart;
                }
                if (isRecordSpanAtStart(span, spanStart, newStart)) {
                    newStart = spanEnd;
                }
            }
            int min = Math.min(newStart, newEnd);
            int max = Math.max(newStart, newEnd);
            return new Point(Math.min(editable.length(), min), Math.min(editable.length(), max));
        }
        return new Point(start, end);
    }

    private static NotesFontColorSpan createP2EmphasisColorSpan() {
        return new NotesFontColorSpan(ColorTable.AUTO);
    }

    /**
     * Starts the three-step simulated long press: 500 ms later step 1 selects the range, then step
     * 2 turns on the handles, then step 3 calls the listener, each 500 ms apart. Any touch away
     * from coordinate cancels the remaining steps. Null views or points, or a negative range end,
     * do nothing.
     */
    public static void startLongPressWatch(LinedEditText linedEditText, Point rangePoint, Point coordinate,
            IActionCustomer onSelectionChangeListener) {
        if (linedEditText != null && rangePoint != null && coordinate != null && rangePoint.x >= 0
                && rangePoint.y >= 0) {
            final AtomicBoolean isUseTouch = new AtomicBoolean(false);
            final OnDispatchTouchEventListener dispatchTouchListener =
                    (view, event) -> checkTouchMoved(coordinate, isUseTouch, view, event);
            linedEditText.addTouchListener(dispatchTouchListener);
            linedEditText.postDelayed(() -> simulateLongPressStep1(isUseTouch, linedEditText, dispatchTouchListener,
                    coordinate, rangePoint, onSelectionChangeListener), 500L);
        }
    }

    public static Point getAdjustedSelection(EditText editText) {
        // The current selection moved off any replacement span; a null editor gives 0 to 0.
        if (editText == null) {
            return new Point(0, 0);
        }
        return getAdjustedRange(editText.getEditableText(), editText.getSelectionStart(), editText.getSelectionEnd());
    }

    /**
     * Recolors every FontStyleSpanInfo in the range, then rebuilds all marker spans from the whole
     * text. The selection is restored shifted by how much the color's text length changed before
     * it. While this runs noUserChangeTextProcess is true. Checkbox spans are rebuilt at the end
     * when the text held a check tag.
     */
    private static void applyColorToAllInternal(LinedEditText linedEditText, int rangeStart, int rangeEnd,
            int newColor) {
        String rawContent = linedEditText.getText().toString();
        boolean hasCheck = rawContent.contains(NoteInfo.CHECK_START_TAG) || rawContent.contains(NoteInfo.CHECK_END_TAG);
        noUserChangeTextProcess = true;
        long startMills = System.currentTimeMillis();
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2506) <applyColorToAll> start mills: " + startMills);
        FontStyleSpanInfo[] fontStyleSpans = linedEditText.getEditableText().getSpans(rangeStart, rangeEnd,
                FontStyleSpanInfo.class);
        int beforeStart = linedEditText.getSelectionStart();
        int beforeEnd = linedEditText.getSelectionEnd();
        // the color is stored as text in the wrapper symbols, so its length shifts the selection
        int colorLength = String.valueOf(newColor).length();
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2522) <applyColorToAll> before sel "
                + joinObjects(beforeStart, beforeEnd, newColor, colorLength));
        int offset = 0;
        for (FontStyleSpanInfo fontStyleSpanInfo : fontStyleSpans) {
            if (fontStyleSpanInfo == null) {
                continue;
            }
            int spanStart = linedEditText.getEditableText().getSpanStart(fontStyleSpanInfo);
            int spanEnd = linedEditText.getEditableText().getSpanEnd(fontStyleSpanInfo);
            int styleType = fontStyleSpanInfo.getStyleType();
            // Only types 31 to 34 starting at or before the selection end count. A span ending
            // before the selection end counts the length change twice, otherwise once. For
            // example, a new color 10 characters long replacing one of 9 adds 2 for a span that
            // ends before the selection end.
            if (styleType >= 31 && styleType <= 34 && spanStart <= beforeEnd) {
                offset += spanEnd < beforeEnd
                        ? (colorLength - String.valueOf(fontStyleSpanInfo.getBgColor()).length()) * 2
                        : colorLength - String.valueOf(fontStyleSpanInfo.getBgColor()).length();
            }
            // The span is removed and its duplicate, made after setBgColor, is applied to the same
            // range.
            fontStyleSpanInfo.setBgColor(newColor);
            linedEditText.getEditableText().removeSpan(fontStyleSpanInfo);
            ((FontStyleSpanInfo) fontStyleSpanInfo.duplicate()).applyTo(linedEditText, spanStart, spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int textLength = linedEditText.getEditableText().length();
        // The whole text is copied, its markers parsed again by setFontStyleSpan, and written back
        // in one replace.
        Spannable newText = FontStyleUtils.copyRange(linedEditText.getEditableText(), 0, textLength);
        setFontStyleSpan(newText);
        FontStyleUtils.replaceRange(linedEditText, 0, textLength, newText, false);
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2540) <applyColorToAll> color offset ===== " + offset);
        int afterStart = Math.min(beforeStart + offset, newText.length());
        int afterEnd = Math.min(beforeEnd + offset, newText.length());
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:2544) <applyColorToAll> after sel " + joinObjects(afterStart, afterEnd));
        setNotesSelectionRange(linedEditText, Math.min(afterStart, afterEnd), Math.max(afterStart, afterEnd));
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2529) <applyColorToAll> end, cost "
                + (System.currentTimeMillis() - startMills));
        // 关闭hover
        FontStyleUtils.closeHover(linedEditText.getEditableText());
        SpannableUtils.refreshSpanFlags(linedEditText.getText(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE,
                FontStyleable.class, FontStyleGroup.class);
        noUserChangeTextProcess = false;
        if (hasCheck) {
            LogUtils2.w(FONT_STYLE_LOG_TAG, "applyColorToAll: has check , reset check style ");
            SpannableUtils.removeCheckboxSpans(linedEditText.getText(), NotesCheckboxImageSpan.class,
                    CheckedStrikeSpan.class, NotesCheckLeadingSpan.class);
            NoteContentHelper.rebuildCheckSpans(linedEditText.getText(), null);
        }
    }

    /**
     * 全局搜索文本中的特殊标记，之后的字符才能作为span的展示，避免多余的部分点出contextMenu
     *
     * @return start！=0的点集合
     */
    public static ArrayList splitIntoParts(SpannableStringBuilder sb) {
        // Returns the stretches of the builder between markers and other special tokens, where the
        // style spans go. A stretch is added only when the match does not start at 0, the previous
        // match did not end at the text end, and the stretch is non-empty; an empty stretch is
        // also kept when the builder is exactly two markers, apart from an optional newline at
        // each end. Text after the last match is never returned. For example, M1 + "abc" + M2 with
        // 30-character markers gives one part, 30 to 33.
        ArrayList<Point> points = new ArrayList<>();
        boolean isOnlySymbol = Pattern.compile("^\n?(#_WSSSTART.*?WSSEND_#){2}\n?$").matcher(sb).find();
        Matcher matcher = Pattern.compile(
                "\n?#_WSSSTART.*?WSSEND_#|__END_OF_PART__IMG(.*?)__END_OF_PART__| \u2a3c.*?\u2a3d |#_DVDST.*?DVDEN_#|#_TEMPLATE_START.*?TEMPLATE_END_#|#_SYMST.*?SYMEN_#|__RECORD__",
                Pattern.DOTALL).matcher(sb);
        int lastEnd = 0;
        while (matcher.find()) {
            int curMatchStart = matcher.start();
            int curMatchEnd = matcher.end();
            if (curMatchStart != 0 && lastEnd < sb.length() && (lastEnd != curMatchStart || isOnlySymbol)) {
                points.add(new Point(lastEnd, curMatchStart));
            }
            lastEnd = curMatchEnd;
        }
        return points;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void dismissPopupIfShowing() {
        // Unlike dismissPopup, this keeps the popup reference and its views.
        WeakReference<PopupWindow> windowRef = this.popupWindowRef;
        if (windowRef != null) {
            PopupWindow window = windowRef.get();
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        }
    }

    public boolean isSimulatedLongClick() {
        return simulatedLongClick;
    }

    public void setViews(CustomScrollView scrollView, TextView textView) {
        textViewRef = new WeakReference<>(textView);
        scrollViewRef = new WeakReference<>(scrollView);
    }

    public void setSimulatedLongClick(boolean simulatedLongClick) {
        this.simulatedLongClick = simulatedLongClick;
        LogUtils2.i(FONT_STYLE_LOG_TAG, "<setIsSimulatedLongClick> " + this.simulatedLongClick);
    }

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    /** The text as it was when a style drag started, for the editor's undo of the drop. */
    public void setDragCommand(TextCommand dragCommand) {
        this.dragCommand = dragCommand;
    }

    /** A style drag ended or left the text: its preview and start state go. */
    public static void clearDragState() {
        getInstance().undoManager = null;
        getInstance().dragCommand = null;
    }

    public void showFontStyleEditPop(Context context, LinedEditText linedEditText, int xPos,
            FontStyleSpanInfo tagSpan, IActionCustomer action) {
        if (!CloudSyncDisplayUtils.isP2()) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2332) <showFontStyleEditPop> not p2");
            return;
        }
        if (tagSpan == null) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2558) <showFontStyleEditPop> ITagSpan is NULL");
            return;
        }
        int spanStart = linedEditText.getEditableText().getSpanStart(tagSpan);
        int spanEnd = linedEditText.getEditableText().getSpanEnd(tagSpan);
        if (spanStart == spanEnd) {
            LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2849) <showFontStyleEditPop> EMPTY_SPAN");
            return;
        }
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2336) <showFontStyleEditPop> spanStart " + spanStart
                + " spanEnd " + spanEnd);
        PopupWindow window = createFontStylePopup(context);
        final int checkedId = ColorTable.getRadioIdByColor(tagSpan.getBgColor());
        // The listener is detached before check, so the initial check does not recolor anything.
        colorRadioGroup.setOnCheckedChangeListener(null);
        colorRadioGroup.check(checkedId);
        FontStyleSpanHelper helper = this;
        View.OnClickListener applyAllListener = view -> helper.onApplyAllClick(linedEditText, action, view);
        applyAllButton.setOnClickListener(applyAllListener);
        boolean hasApplyAllColor = isApplyAllColor();
        LogUtils2.i(FONT_STYLE_LOG_TAG, "<showFontStyleEditPop> hasApplyAllColor " + hasApplyAllColor);
        applyAllButton.setSelected(hasApplyAllColor);
        if (hasApplyAllColor) {
            applyAllButton.setImageResource(ColorTable.getApplyAllIcon(checkedId));
        }
        RadioGroup.OnCheckedChangeListener colorListener =
                (radioGroup, radioButtonId) -> helper.onColorChecked(linedEditText, action, radioGroup, radioButtonId);
        colorRadioGroup.setOnCheckedChangeListener(colorListener);
        int[] point = new int[2];
        linedEditText.getLocationInWindow(point);
        LogUtils2.i(FONT_STYLE_LOG_TAG,
                "(FontStyleSpanHelper.java:2544) <showFontStyleEditPop> point : " + Arrays.toString(point));
        Layout textLayout = linedEditText.getLayout();
        if (textLayout == null) {
            linedEditText.getExtendedPaddingBottom();
        }
        Rect lineBounds = new Rect();
        if (textLayout != null) {
            textLayout.getLineBounds(textLayout.getLineForOffset(linedEditText.getSelectionEnd()), lineBounds);
            int margin = DisplayUtils.dpToPx(context, 10);
            lineBounds.top -= margin;
            lineBounds.bottom += margin;
        }
        int[] positionInfo = new int[4];
        AdjustableSpanRegistry.positionPopup(positionInfo, lineBounds, spanStart, spanEnd, linedEditText, window, false);
        // When an x position is given, outside pad layout, in left-to-right layout both the
        // popup's transition origin and x shift by the side width minus 118 dp.
        if (xPos != 0 && !DeviceUtils3.isPadLayout()) {
            int offsetX;
            if (DisplayUtils.isRtl()) {
                offsetX = 0;
            } else {
                offsetX = LayoutUtils.getInstance().getSideWidth() - DisplayUtils.dpToPx(118.0F);
            }
            positionInfo[2] += offsetX;
            xPos += offsetX;
        }
        PopupTransition popupTransition = new PopupTransition(positionInfo[2], positionInfo[3]);
        window.setEnterTransition(popupTransition);
        window.setExitTransition(popupTransition);
        if (xPos != 0 && !DeviceUtils3.isPadLayout()) {
            // In split screen, x is pulled back so the popup ends at least 24 dp before the screen
            // width.
            if (ScreenUtils.isSplitScreen(NotesBaseApplication.getInstance().getTopActivity())) {
                int screenWidth = LayoutUtils.getInstance().getScreenWidth();
                int popViewWidth = window.getContentView().getMeasuredWidth();
                int popOffset = DisplayUtils.dpToPx(24.0F);
                if (popViewWidth + xPos + popOffset > screenWidth) {
                    xPos = screenWidth - popViewWidth - popOffset;
                }
            }
            window.showAtLocation(linedEditText, Gravity.START | Gravity.TOP, xPos, positionInfo[1]);
        } else {
            window.showAtLocation(linedEditText, Gravity.TOP, 0, positionInfo[1]);
        }
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        window.update();
        LogUtils2.i(FONT_STYLE_LOG_TAG, "(FontStyleSpanHelper.java:2561) <showFontStyleEditPop> end");
    }

    public void reset() {
        // Drops the view references and the long-click flag, and closes the popup.
        textViewRef = null;
        scrollViewRef = null;
        setSimulatedLongClick(false);
        dismissPopup();
    }

    /**
     * Holds the single instance returned by getInstance.
     */
    private abstract static class Holder {
        public static final FontStyleSpanHelper INSTANCE = new FontStyleSpanHelper();
    }
}
