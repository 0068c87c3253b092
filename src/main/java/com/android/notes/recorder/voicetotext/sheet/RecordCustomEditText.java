/*
 * Text field for recorded or converted text, with its own touch, scroll-into-view and key
 * handling. When its context is an EditorMarker it enters limited mode: text is selectable, cut
 * and paste are removed from the selection menu, and no soft keyboard connection is made. Single
 * taps are forwarded to an OnTapListener, and Enter inside a styled paragraph splits it while
 * keeping the paragraph's alignment, then reports the split to a ParagraphSplitListener. Scrolling
 * a position into view goes through a reflection-based path that falls back to the stock TextView
 * behaviour when it throws.
 */
package com.android.notes.recorder.voicetotext.sheet;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.TextStyleUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.CharacterDeleteUtils;
import com.android.notes.utils.RectHolder;
import com.torviria.widget.motiontext.VLuminEditText;

import editor.EditorMarker;

import textspan.SpannableUtils;

import texthelper.TextEditHelper;

public class RecordCustomEditText extends VLuminEditText implements GestureDetector.OnGestureListener {
    private static final String TAG = "CONVERT_" + RecordCustomEditText.class.getSimpleName();
    /**
     * Set once in initView, and read by onCheckIsTextEditor and onCreateInputConnection to block
     * keyboard input.
     */
    private boolean limitedMode = false;
    private GestureDetector gestureDetector;
    private NotesRecordSpanData recordSpanData;
    private OnTapListener tapListener;
    private ParagraphSplitListener keyDownListener;
    /**
     * Reused cursor rectangle, filled on each scroll-into-view request.
     */
    private RectHolder tempRect = new RectHolder();

    public RecordCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        gestureDetector = new GestureDetector(getContext(), this);
        FontUtils.applyDefaultFontToTextView(this,
                FontUtils.FontWeight.LEGACY_W500);
        if (getContext() instanceof EditorMarker) {
            limitedMode = true;
            installActionModeCallback();
        }
    }

    private void installActionModeCallback() {
        setTextIsSelectable(true);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Removing cut and paste leaves copy-style actions only, matching the read-only
                // limited mode.
                menu.removeItem(android.R.id.cut);
                menu.removeItem(android.R.id.paste);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false; // indicate no changes
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    @Override
    public boolean bringPointIntoView(int offset) {
        // The flag named rtl is passed on as requestRectangleOnScreen's immediate argument; with
        // fromDetected true and fromKB false, the scroll also requires the view itself to be
        // focused.
        return bringPointIntoViewSafe(offset, true, true, false, false, true, 1f, 0,
                2, 0);
    }

    @Override
    public int getOffsetForPosition(float x, float y) {
        int position = -1;
        try {
            // Forces a layout through reflection when none exists yet, so super can map the
            // coordinates.
            if (getLayout() == null) {
                ReflectUtils.on(this).call("assumeLayout");
            }
            position = super.getOffsetForPosition(x, y);
            CharSequence text = getText();
            // Moves the offset forward past skippable characters, so a tap never lands in front of
            // one; it stops at the end of the text.
            while (position >= 0 && text != null
                    && position < text.length() && SpannableUtils.isSkippableChar(text.charAt(position))) {
                position++;
            }
        } catch (Exception e) {
            // If the layout step or the lookup throws before a position is found, the result stays
            // -1.
            LogUtils2.error(TAG, "---getOffsetForPosition FAILED!!! Exception !---", e);
        }
        return position;
    }

    public int getOffsetSkippingZeroWidth(float x, float y) {
        int position = -1;
        try {
            if (getLayout() == null) {
                ReflectUtils.on(this).call("assumeLayout");
            }
            position = super.getOffsetForPosition(x, y);
            // skip zero width spaces in a row
            CharSequence text = getText();
            // Only U+200B is skipped here; for example, in "a", two zero-width spaces, then "b", a
            // tap mapped to offset 1 moves on to offset 3.
            while (position >= 0 && text != null && position < text.length()
                    && text.charAt(position) == '\u200b') {
                position++;
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "---getOffsetForPosition FAILED!!! Exception !---", e);
        }
        return position;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // In limited mode the view claims not to be a text editor, so the input method does not
        // treat it as one.
        if (limitedMode) {
            return false;
        }
        return super.onCheckIsTextEditor();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (limitedMode) {
            // With no input connection, a soft keyboard cannot change the text.
            return null;
        }
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returning false leaves the tap unconsumed, so the normal cursor and selection handling
        // still runs.
        if (tapListener == null) {
            return false;
        }
        tapListener.onTap(e);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, but its result is ignored and super always handles
        // the event as well.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public boolean bringPointIntoViewSafe(int offset, boolean rtl, boolean setDeferScroll, boolean fromKB,
            boolean fromUndo, boolean fromDetected, float heightRatio, int lineIndex, int extraLine, int extraSpaceTop) {
        boolean ret;
        try {
            ret = bringPointIntoViewInternal(offset, rtl, setDeferScroll, fromKB, fromUndo, fromDetected, heightRatio, lineIndex, extraLine, extraSpaceTop);
        } catch (Exception ex) {
            LogUtils2.error(TAG, "bringPointIntoView: ", ex);
            // Any failure, including a missing reflected field, falls back to the stock TextView
            // scroll for the same offset.
            ret = super.bringPointIntoView(offset);
        }
        return ret;
    }

    private boolean bringPointIntoViewInternal(int offset, boolean rtl, boolean setDeferScroll, boolean fromKB,
                                               boolean fromUndo, boolean fromDetected, float heightRatio,
                                               int lineIndex, int extraLine, int extraSpaceTop)
            throws IllegalAccessException, NoSuchFieldException {
        int length = length();
        // An offset equal to the length is allowed, because the cursor can sit after the last
        // character.
        if (offset > length) {
            LogUtils2.debug(TAG, "bringPointIntoViewInternal: wrong offset = " + offset + ", length = " + length());
            return false;
        }
        boolean scrolled = false;
        if (isLayoutRequested() && !fromUndo) {
            // While a layout is pending, the offset is stored in TextView's own deferred-scroll
            // field so the framework scrolls there after layout; undo skips this and scrolls now.
            ReflectUtils.setFieldValue(this, TextView.class,
                    "mDeferScroll", offset);
            LogUtils2.debug(TAG, "bringPointIntoViewInternal: should defer scroll");
            return false;
        }
        // A keyboard-driven request counts as focused even if the view does not hold focus.
        boolean isFocused = fromKB || hasFocus();
        if (!isFocused) {
            LogUtils2.debug(TAG, "bringPointIntoView: no focus");
            return false;
        }
        if (getLayout() == null) {
            if (fromUndo) {
                // Undo forces a layout so its scroll can go ahead; other callers give up when
                // there is no layout.
                TextStyleUtils.ensureLayout(this);
            } else {
                LogUtils2.debug(TAG, "bringPointIntoViewInternal: layout null");
                return false;
            }
        }
        // The bottom margin is lineIndex plus 64dp; with the default lineIndex of 0 and a density
        // of 3, that is 192 pixels.
        int paddingBottom = lineIndex + DensityUtils.dp2px(getContext(), 64);
        TextStyleUtils.computeCursorRect(tempRect, this, offset, heightRatio, setDeferScroll,
                0, 0, paddingBottom, extraLine);
        // The rectangle is computed in every case, but the scroll is only requested for detected
        // calls that come from the keyboard or have focus.
        if (fromDetected && (fromKB || isFocused())) {
            scrolled = requestRectangleOnScreen(tempRect.rect, rtl);
        }
        LogUtils2.debug(TAG, "bringPointIntoViewInternal: return " + scrolled);
        return scrolled;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        Editable editable = getEditableText();
        // Selection indices are read first, but with no event the stock handling runs instead of
        // the custom rules.
        if (event == null) {
            return super.onKeyDown(keyCode, event);
        }
        TextEditHelper uiTextHelper =
                new TextEditHelper(this);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                // When the edit helper handles the delete itself, false is returned and the stock
                // handling is skipped.
                if (uiTextHelper.handleDeleteKey(this, editable, selectionStart, selectionEnd)) {
                    return false;
                }
                if (CharacterDeleteUtils.isSupported() && selectionStart == selectionEnd
                        && selectionStart > 0) {
                    int codepointBefore = Character.codePointBefore(editable, selectionStart);
                    if (CharacterDeleteUtils.isSpecialCodePoint(codepointBefore)) {
                        int[] info = CharacterDeleteUtils.getDeleteRange(editable, selectionStart);
                        int deleteStart = info[0];
                        int deleteEnd = info[1];
                        if (deleteStart < deleteEnd) {
                            editable.delete(deleteStart, deleteEnd);
                        }
                        // The key is consumed even when the computed range is empty, so the stock
                        // delete does not remove part of the sequence.
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                if (selectionStart != selectionEnd) {
                    // With text selected, Enter is reported as unhandled and the stock handling
                    // does not run.
                    return false;
                }
                textstyle.NotesStyleableSpan[] spans = editable.getSpans(selectionStart,
                        selectionStart, textstyle.NotesStyleableSpan.class);
                if (spans.length == 0) {
                    LogUtils2.debug(TAG, "doKeyEnterInStyledParagraph: no spans");
                    break;
                }
                int spanStart = editable.getSpanStart(spans[0]);
                int spanEnd = editable.getSpanEnd(spans[0]);
                // Only a cursor strictly inside the styled span splits it; at either edge the
                // stock Enter behaviour applies.
                if (selectionStart <= spanStart || selectionStart >= spanEnd) {
                    break;
                }
                // The start is taken before the insert and the end after it, so the range covers
                // both halves of the split paragraph.
                int prevParagraphStart = SpannableUtils.getParagraphStart(editable, selectionStart);
                editable.insert(selectionStart, "\n");
                int nextParagraphEnd = SpannableUtils.getParagraphEnd(editable,
                        selectionStart + 1);
                // The first span's alignment is applied to both new paragraphs, and the listener
                // is told only when applying it succeeds.
                if (uiTextHelper.applyAlignment(spans[0].getTextAlignment(),
                        prevParagraphStart, nextParagraphEnd, false, true)) {
                    if (keyDownListener != null) {
                        keyDownListener.onParagraphSplit();
                    }
                    return true;
                }
                // The key is consumed either way, so the stock handling never inserts a second
                // newline.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setNotesRecordSpanData(NotesRecordSpanData recordData) {
        this.recordSpanData = recordData;
    }

    public void setEditSingleTapUpCallback(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setOnKeyDownCallback(
            ParagraphSplitListener callback) {
        this.keyDownListener = callback;
    }
    public interface OnTapListener {
        void onTap(MotionEvent event);
    }

    public interface ParagraphSplitListener {
        void onParagraphSplit();
    }
}
