/*
 * Turns the platform edit text into a note editor whose text embeds marker tokens for recordings,
 * images, lists and tables. Key, selection and context-menu hooks keep the caret and selection off
 * those markers, refuse deleting or selecting record spans in some states, and report enter,
 * delete, copy, paste and selection changes to an OnTextViewChangeListener. Copy and cut rewrite
 * the clipboard with markers stripped, while StaticUtils.tempString keeps the marked-up text;
 * paste compares the two to choose what the listener gets. An input filter caps visible characters
 * at StaticUtils.maxValue, onDraw can rule lines under the text, and release drops every listener
 * set through the setters.
 */
package com.android.notes.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;

import com.android.notes.ComponentManager;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.span.LayoutMarkerSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.fontstyle.SelectionWatcher;
import com.android.notes.table.TableUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PictureModeManager;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.DataReporter;

import gesture.SpanGestureHandler;

import java.util.List;
import java.util.function.Supplier;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State such as the last selection bounds and the last refused record span is kept per instance,
 * but enterKeyDown is static and so one flag serves every instance.
 */
public class LinedEditText extends EditText {
    private static final String TAG = "LinedEditText";

    /**
     * Values for deleteState, chosen on a delete key-down by where the caret stood, and reset to
     * BACK_KEY_DOWN on the key-up.
     */
    private static final int BACK_KEY_DOWN = 0;
    private static final int DELETE_SINGLE_KEY_DOWN = 1;
    private static final int DELETE_CIRCLE_KEY_DOWN = 2;
    private static final int DELETE_SELECT_KEY_DOWN = 3;

    private int deleteState = 0;
    private AnimateImageView animateImage;
    /**
     * Selection start at the moment startSelectingText was chosen; onSelectionChanged uses it to
     * rebuild a manual selection on one side of a refused record span.
     */
    private int selectionStartSaved = 1;

    /**
     * True from an enter key-down until its key-up; set before any early return in onKeyDown, so
     * every enter press raises it.
     */
    public static boolean enterKeyDown = false;

    private OnTextViewChangeListener textViewChangeListener;
    private ClipboardManager clipboardManager;
    private Context appContext;
    private int pictureMode;
    private NotesInputConnection inputConnectionProxy;
    /**
     * The record span selectRecordSpan last refused; it stays set afterwards and is read by
     * onSelectionChanged and onTextContextMenuItem to find the span's bounds.
     */
    private RecordSpan selectedRecordSpan = null;
    /**
     * Raised by the startSelectingText menu item and lowered again once the platform has handled
     * it, so onSelectionChanged treats selections made in that window as manual; copy, cut, paste
     * and selectAll lower it too.
     */
    private boolean selectItemClicked = false;
    private Toast toast = null;
    /**
     * Bounds of the last non-empty selection; onSelectionChanged compares a new selection with
     * them to tell which edge was dragged.
     */
    private int preSelectStart = 1;
    private int preSelectEnd = 1;
    private int index;
    /**
     * True between beforeTextChanged and afterTextChanged; while it holds, dispatchTouchEvent
     * refuses touches.
     */
    private boolean textChanging = false;
    private boolean pointIntoViewEnabled = true;
    /** Whether a touch may put the text into paragraph edit; off while an attachment's long-press UI shows. */
    private boolean canEnterParagraphEdit = true;
    /**
     * Taken from PictureModeManager when a picture's context menu is built; its note type picks
     * the mode-switch item.
     */
    private NotesSaveLoadHelper pictureController;
    private boolean initialized = false;
    /** see every touch before the view handles it (FontStyleSpanHelper's simulated long press) */
    private final List<OnDispatchTouchEventListener> touchListeners = new CopyOnWriteArrayList<>();
    /**
     * Cleared by setCanShowContextMenu(false) and raised again by the next touch-down in
     * dispatchTouchEvent.
     */
    private boolean canShowContextMenu = true;
    /** Whether the selection's menu is up (between its action mode's start and end). */
    private boolean selectionMenuShowing;
    /**
     * Told when the selection's action mode is destroyed.
     */
    private OnSelectionRecycleListener selectionRecycleListener;
    private SpanGestureHandler spanGestureHandler;
    private TextInsertListener textInsertListener;
    private Runnable aiEditTextClickListener;
    /** The view that stands above the text in the editor. */
    private Supplier<View> topViewCandidate;
    private long homeKeyTimestamp;
    private List<View> bottomFunLayouts;

    /**
     * The input connection proxy is built without a target; onCreateInputConnection later points
     * it at the platform's connection, so the backspace listener set through setKeyboardLisetener
     * survives new connections.
     */
    public LinedEditText(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        appContext = context.getApplicationContext();
        inputConnectionProxy = new NotesInputConnection(null, true);
        clipboardManager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);

        if (toast == null) {
            new Toast(appContext);
            // One reusable toast: showToast changes its text and shows it again instead of making
            // a new toast each time.
            toast = Toast.makeText(appContext, "", Toast.LENGTH_SHORT);
        }

        // Adds 8 dp of extra space to every line on top of the normal height (multiplier 1); the
        // rules in onDraw follow the resulting line bounds.
        setLineSpacing(StaticUtils.dipToPx(appContext, 8), 1);
        // setFilters replaces the whole filter array, so this length filter is the only one, and
        // any filter set from layout attributes is dropped.
        InputFilter[] filters = {new MaxLengthInputFilter()};
        setFilters(filters);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                selectionMenuShowing = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                selectionMenuShowing = false;
                if (selectionRecycleListener != null) {
                    selectionRecycleListener.onRecycle();
                }
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Raised for every edit, including edits made by the listeners and the key
                // handling in this class, and lowered once the edit is done.
                textChanging = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textChanging = false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listeners see the touch first; one that returns true takes it.
        boolean handled = false;
        // Every listener is called even after one returns true, since the results are OR-ed; the
        // copy-on-write list lets a listener remove itself while the loop runs.
        for (OnDispatchTouchEventListener listener : touchListeners) {
            handled |= listener.onDispatchTouchEvent(this, event);
        }
        // The span gesture handler is asked only when no listener took the touch; if it takes it,
        // the view never sees the touch.
        if (handled || (spanGestureHandler != null && spanGestureHandler.onTouchEvent(event))) {
            return true;
        }
        // A new press of the user ends a context menu block set for a simulated long press.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            canShowContextMenu = true;
        }
        // While an edit is in progress the touch is refused without reaching the platform, though
        // a touch-down has already lifted the context menu block.
        if (textChanging) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    public void addTouchListener(OnDispatchTouchEventListener listener) {
        // Null and duplicates are ignored, so a listener added twice is still called once per
        // touch.
        if (listener != null && !touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    public void removeTouchListener(OnDispatchTouchEventListener listener) {
        touchListeners.remove(listener);
    }

    /** While false, a long press builds no context menu (until the user's next press). */
    public void setCanShowContextMenu(boolean canShow) {
        canShowContextMenu = canShow;
    }

    /**
     * The simulated long press shows the selection's handles: with a selection, the view takes
     * focus and sets the selection again, which brings its handles up.
     */
    public void setDragHandles(boolean showStart, boolean showEnd) {
        // Without a selection nothing happens, whatever the flags ask for.
        if ((showStart || showEnd) && hasSelection()) {
            requestFocus();
            setSelection(getSelectionStart(), getSelectionEnd());
        }
    }

    /** The text's layout, built first if the view has none yet. */
    public Layout getLayoutEx() {
        if (getLayout() == null) {
            // Invokes TextView's assumeLayout by reflection to build the layout now; the result is
            // whatever getLayout returns after that, so callers still have to handle null.
            ReflectUtils.invokeMethod(this, TextView.class, "assumeLayout", null, null);
        }
        return getLayout();
    }

    /** The height of the selection handle hanging below the caret's line. */
    public int getTotalHandleHeight() {
        Drawable handle = getTextSelectHandle();
        // A theme without a selection handle drawable gives 0.
        return handle == null ? 0 : handle.getIntrinsicHeight();
    }

    /** The scroll view the text scrolls in: the nearest scrolling parent, or null. */
    public View getScrollView() {
        // Walks up the parents while they are views and returns the first ScrollView,
        // NestedScrollView or HorizontalScrollView; a parent that scrolls any other way is passed
        // over.
        ViewParent parent = getParent();
        while (parent instanceof View) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView
                    || parent instanceof HorizontalScrollView) {
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Before a font size is set on [start, end), the sizes standing there are taken off, so one
     * size holds for the range; the lines then measure anew.
     */
    public void applyFontSize(int size, int start, int end) {
        Editable editable = getEditableText();
        // An out-of-range or reversed range changes nothing; start equal to end is accepted and
        // only finds spans touching that point.
        if (editable == null || start < 0 || end > editable.length() || start > end) {
            return;
        }
        NotesFontSizeSpan[] spans = editable.getSpans(start, end, NotesFontSizeSpan.class);
        for (NotesFontSizeSpan span : spans) {
            // A span stays only when it has the same size and lies wholly inside the range; e.g.
            // for size 20 on [5, 10), a size-20 span on [6, 9) stays, while a size-20 span on [3,
            // 9) or a size-16 span on [6, 9) is removed, and the part of [3, 9) outside the range
            // loses its size as well.
            if (span.getFontSize() != size || editable.getSpanStart(span) < start
                    || editable.getSpanEnd(span) > end) {
                editable.removeSpan(span);
            }
        }
        // Lines whose height depended on the removed spans are measured again on the next layout
        // pass.
        requestLayout();
    }

    /**
     * A text view that draws like the edit text (size, typeface, colour, line spacing), placed in
     * the edit text's parent at location with the width of bounds; it starts empty.
     */
    public static TextView createFakeView(EditText editText, Point location, Rect bounds) {
        TextView fake = new TextView(editText.getContext());
        // The size is copied in pixels, so the fake view matches exactly with no unit conversion.
        fake.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
        fake.setTypeface(editText.getTypeface());
        fake.setTextColor(editText.getCurrentTextColor());
        fake.setLineSpacing(editText.getLineSpacingExtra(), editText.getLineSpacingMultiplier());
        fake.setLetterSpacing(editText.getLetterSpacing());
        // Padding is zeroed so location marks where the text itself begins.
        fake.setPadding(0, 0, 0, 0);
        // The width is fixed to the bounds and the height follows the text; the margins carry the
        // location.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = location.x;
        params.topMargin = location.y;
        // When the parent is not a ViewGroup, the view is returned without being attached
        // anywhere.
        if (editText.getParent() instanceof ViewGroup) {
            ((ViewGroup) editText.getParent()).addView(fake, params);
        }
        return fake;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int idx) {
        index = idx;
    }

    public void setPointIntoViewEnabled(boolean enabled) {
        pointIntoViewEnabled = enabled;
    }

    public void setCanEnterParagraphEdit(boolean canEnter) {
        canEnterParagraphEdit = canEnter;
    }

    @Override
    public boolean bringPointIntoView(int offset) {
        // Returning false tells the caller no scroll happened, so while disabled the platform
        // never scrolls to the caret.
        if (pointIntoViewEnabled) {
            return super.bringPointIntoView(offset);
        } else {
            return false;
        }
    }

    public boolean isSelectionMenuShowing() {
        return selectionMenuShowing;
    }

    public void setOnSelectionRecycleListener(OnSelectionRecycleListener listener) {
        selectionRecycleListener = listener;
    }

    /** The gestures on the text's spans take each touch before the text does. */
    public void setOnSpanGestureHandler(SpanGestureHandler handler) {
        spanGestureHandler = handler;
    }

    public void setTextInsertListener(TextInsertListener listener) {
        textInsertListener = listener;
    }

    public void setAIEditTextClickListener(Runnable listener) {
        aiEditTextClickListener = listener;
    }

    public void setTopViewCandidate(Supplier<View> candidate) {
        topViewCandidate = candidate;
    }

    /** The function bars at the bottom of the editor. */
    public void setBottomFunLayoutList(List<View> views) {
        bottomFunLayouts = views;
    }

    public void setHomeKeyTimestamp(long timestamp) {
        homeKeyTimestamp = timestamp;
    }

    /** A note in the recycle bin is read, not typed into: focus brings up no keyboard. */
    public void setIsRecycle(boolean isRecycle) {
        setShowSoftInputOnFocus(!isRecycle);
    }

    /** The editor goes: the text lets go of its watchers and listeners. */
    public void release() {
        // The current selection watcher is stopped before the other references are dropped.
        stopSelectionWatcher();
        touchListeners.clear();
        textViewChangeListener = null;
        selectionRecycleListener = null;
        spanGestureHandler = null;
        textInsertListener = null;
        aiEditTextClickListener = null;
        topViewCandidate = null;
        bottomFunLayouts = null;
    }

    public void setOnTextViewChangeListener(OnTextViewChangeListener textViewChangeListener) {
        this.textViewChangeListener = textViewChangeListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The range checked for record spans before a delete; it stays 0 for other keys and when
        // there is no listener.
        int dealActionstart = 0;
        int dealActionend = 0;

        Logger.d(TAG, "keyCode =" + keyCode);
        // Horizontal arrow keys are reported as consumed whatever the platform returned, so they
        // never pass on to the parent's handling such as focus moves.
        if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            boolean touch = super.onKeyDown(keyCode, event);
            Logger.d(TAG, "onKeyDown KEYCODE_DPAD_RIGHT touch =" + touch);
            return true;
        }

        if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
            boolean touch = super.onKeyDown(keyCode, event);
            Logger.d(TAG, "onKeyDown KEYCODE_DPAD_LEFT touch =" + touch);
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER: {
                enterKeyDown = true;
                // Type of the first leading-margin span at the caret, or -1 with none; types 8 and
                // 7 take the list handling below.
                LeadingMarginSpan[] lead = getEditableText().getSpans(getSelectionStart(), getSelectionStart(), LeadingMarginSpan.class);
                int beforeLeadType = -1;
                if (lead != null && lead.length > 0) {
                    beforeLeadType = StaticUtils.getSpanType(lead[0]);
                }
                // list line whose cursor is at the end of the line
                if ((beforeLeadType == 8 || beforeLeadType == 7)
                        && (getSelectionStart() + 1 > getText().length()
                        || "\n".equals(getText().toString().substring(getSelectionStart(), getSelectionStart() + 1)))) {
                    // After a zero-width space, e.g. caret 3 in "A\n" plus that space, the space
                    // is deleted instead of a newline being typed, and the listener gets onEnter
                    // with fromKeyDown true.
                    if (getSelectionStart() - 1 >= 0 && "\u200B".equals(getText().toString().substring(
                                getSelectionStart() - 1, getSelectionStart()))) {
                        Logger.d(TAG, "---delete extra space 1---onKeyDown");
                        getEditableText().delete(getSelectionStart() - 1, getSelectionStart());
                        if (textViewChangeListener != null) {
                            textViewChangeListener.onEnter(getSelectionStart(), true);
                        }
                        return true;
                    } else if ((getSelectionStart() - 1 >= 0 && "\n".equals(getText().toString().
                            substring(getSelectionStart() - 1, getSelectionStart()))) || (getSelectionStart() == 0)) {
                        // Caret at 0 or right after a newline, an empty list line: no newline is
                        // typed and only onEnter with fromKeyDown true goes out; the key is
                        // consumed even with no listener.
                        Logger.d(TAG, "---clear leadingSpan 2---onKeyDown");
                        if (textViewChangeListener != null) {
                            textViewChangeListener.onEnter(getSelectionStart(), true);
                        }
                        return true;
                    }
                }
            }
            // Other enter presses fall through to the platform, which types the newline; onKeyUp
            // then sends onEnter with fromKeyDown false.
            break;
            // All delete handling below needs a listener; with none, the platform deletes as
            // usual.
            case KeyEvent.KEYCODE_DEL:
                Logger.d("NotesRecordSpan", "onKeyDown,start:" + getSelectionStart() + ",end:" + getSelectionEnd());
                if (textViewChangeListener != null) {
                    if (getSelectionStart() == getSelectionEnd()) {
                        LeadingMarginSpan[] lead = getEditableText().getSpans(getSelectionStart(), getSelectionStart(), LeadingMarginSpan.class);
                        int beforeLeadType = -1;
                        if (lead != null && lead.length > 0) {
                            beforeLeadType = StaticUtils.getSpanType(lead[0]);
                        }
                        if (getSelectionStart() - 1 >= 0 && "\n".equals(getText().toString().substring(getSelectionStart() - 1, getSelectionStart()))
                                && getEditableText().getSpans(getSelectionStart() - 2, getSelectionStart() - 1, NotesCheckLeadingSpan.class).length > 0
                                && !"_".equals(getText().toString().substring(getSelectionStart() - 2, getSelectionStart() - 1))) {
                            // Caret right after a newline whose previous character carries a
                            // NotesCheckLeadingSpan and isn't an underscore: only the state is
                            // marked and the delete goes on.
                            deleteState = DELETE_SINGLE_KEY_DOWN;
                        } else if ((getSelectionStart() - 1 >= 0) && (NoteInfo.CIRCLE_CHAR.equals(getText().toString().substring(getSelectionStart() - 1, getSelectionStart()))
                                || NoteInfo.BULLET_CHAR.equals(getText().toString().substring(getSelectionStart() - 1, getSelectionStart())))) {
                            // Caret right after a circle or bullet character: the state is marked
                            // and the delete goes on.
                            deleteState = DELETE_CIRCLE_KEY_DOWN;
                        } else if ((getSelectionStart() - 10 - 1 > 0) && "__RECORD__\n".equals(getText().toString().substring(getSelectionStart() - 10 - 1, getSelectionStart()))
                                && ((getSelectionStart() < getText().length() && '\n' != getText().toString().charAt(getSelectionStart()))
                                || (getSelectionStart() >= getText().length()))) {
                            // Caret just past "__RECORD__\n" with a non-newline or the text's end
                            // after it: nothing is deleted and the caret steps back; e.g.
                            // "x__RECORD__\nab" with caret 12 moves to 11. The check needs start
                            // minus 11 above 0, so a token at offset 0 is not caught.
                            Logger.d(TAG, "---/n after record span shouldn't be deleted---");
                            setNotesSelection(getSelectionStart() - 1);
                            return true;
                        } else if ((getSelectionStart() - 15 - 1 > 0) && "__END_OF_PART__\n".equals(getText().toString().substring(getSelectionStart() - 15 - 1, getSelectionStart()))
                                && ((getSelectionStart() < getText().length() && '\n' != getText().toString().charAt(getSelectionStart()))
                                || (getSelectionStart() >= getText().length()))) {
                            // The same rule for "__END_OF_PART__\n", 16 characters before the
                            // caret: the newline is kept and the caret moves back one.
                            Logger.d(TAG, "---/n after image span shouldn't be deleted---");
                            setNotesSelection(getSelectionStart() - 1);
                            return true;
                        } else if ((getSelectionStart() - 2 - 1 > 0) && "\u25C0 \n".equals(getText().toString().substring(getSelectionStart() - 2 - 1, getSelectionStart()))
                                && ((getSelectionStart() < getText().length() && '\n' != getText().toString().charAt(getSelectionStart()))
                                || (getSelectionStart() >= getText().length()))) {
                            // The same rule for a three-character marker (a marker character, a
                            // space and a newline) before the caret.
                            Logger.d(TAG, "---/n after location span shouldn't be deleted---");
                            setNotesSelection(getSelectionStart() - 1);
                            return true;
                        } else if ((getSelectionStart() - 2 - 1 > 0) && "\u2A3D \n".equals(getText().toString().substring(getSelectionStart() - 2 - 1, getSelectionStart()))
                                && ((getSelectionStart() < getText().length() && '\n' != getText().toString().charAt(getSelectionStart()))
                                || (getSelectionStart() >= getText().length()))) {
                            // The same rule for the second three-character marker with its space
                            // and newline.
                            Logger.d(TAG, "---/n after table span shouldn't be deleted---");
                            setNotesSelection(getSelectionStart() - 1);
                            return true;
                        } else if (beforeLeadType == 8 || beforeLeadType == 7) {
                            if (getSelectionStart() - 1 >= 0 && "\u200B".equals(getText().toString()
                                        .substring(getSelectionStart() - 1, getSelectionStart()))) {
                                // In a list line, a zero-width space right before the caret is
                                // deleted instead, and the listener gets onListDelete with action
                                // 4.
                                Logger.d(TAG, "---delete extra space---onKeyDown");
                                getEditableText().delete(getSelectionStart() - 1, getSelectionStart());
                                textViewChangeListener.onListDelete(getSelectionStart(), 4);
                                return true;
                            } else if ((getSelectionStart() - 2 >= 0 && "\n".equals(getText().toString()
                                        .substring(getSelectionStart() - 2, getSelectionStart() - 1))) || ((getSelectionStart() == 1)
                                            && !"\u200B".equals(getText().toString().substring(0, 1)))) {
                                // Caret after the first character of a line (the character two
                                // back is a newline, or caret 1 with no leading zero-width space):
                                // that character becomes a zero-width space, so the line keeps a
                                // placeholder; e.g. "\nA" with caret 2 becomes "\n" plus the
                                // space.
                                Logger.d(TAG, "---add extra space---onKeyDown");
                                getEditableText().replace(getSelectionStart() - 1, getSelectionStart(), "\u200B");
                                return true;
                            } else if ((getSelectionStart() - 1 >= 0 && "\n".equals(getText().toString()
                                        .substring(getSelectionStart() - 1, getSelectionStart()))) || (getSelectionStart() == 0)) {
                                // Caret at a line start, after a newline or at 0: the listener
                                // gets onListDelete with action 4 and the key is consumed.
                                Logger.d(TAG, "---clear leadingSpan---onKeyDown");
                                textViewChangeListener.onListDelete(getSelectionStart(), 4);
                                return true;
                            }
                        }

                        // For a collapsed caret the check range is one and two before the caret,
                        // e.g. caret 7 gives 6 and 5.
                        dealActionstart = getSelectionEnd() - 1;
                        dealActionend = dealActionstart - 1;
                    } else if (getSelectionStart() < getSelectionEnd()) {
                        // A selection is checked over its own bounds and marked as a selection
                        // delete.
                        dealActionstart = getSelectionStart();
                        dealActionend = getSelectionEnd();
                        deleteState = DELETE_SELECT_KEY_DOWN;
                    }

                    // A record span in state 18 or 19 in the range makes the listener get
                    // onPlayingRecordDeleted; the delete still goes on.
                    if (hasRecordSpanInRange(dealActionstart, dealActionend)) {
                        textViewChangeListener.onPlayingRecordDeleted();
                    }

                    // A record span in state 2 or 4 in the range blocks the delete, with the toast
                    // shown by isDeleteRecordSpan.
                    if (isDeleteRecordSpan(dealActionstart, dealActionend)) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        // Keys not consumed above go to the platform, which performs the actual insert or delete.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true at the first record span in the range whose state is 2 or 4, after showing the
     * not_delete_recording toast and logging its bounds; spans in other states never block.
     */
    public boolean isDeleteRecordSpan(int dealActionstart, int dealActionend) {
        RecordSpan[] recordSpans = getEditableText().getSpans(
                dealActionstart, dealActionend, RecordSpan.class);
        for (final RecordSpan recordSpan : recordSpans) {
            if (recordSpan != null) {
                int recordState = recordSpan.getRecordState();
                if (recordState == 2 || recordState == 4) {
                    showToast(appContext.getResources().getString(R.string.not_delete_recording));
                    Logger.d(TAG, "isDeleteRecordSpan, spanStart=" + getEditableText().getSpanStart(recordSpan)
                            + ", end=" + getEditableText().getSpanEnd(recordSpan));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for any record span getSpans finds in the range, whatever its state.
     */
    public boolean containsRecordSpan(int start, int end) {
        return getEditableText().getSpans(start, end, RecordSpan.class).length > 0;
    }

    /**
     * True when any record span in the range is in state 18 or 19; unlike isDeleteRecordSpan it
     * shows nothing.
     */
    public boolean hasRecordSpanInRange(int dealActionstart, int dealActionend) {
        RecordSpan[] recordSpans = getEditableText().getSpans(
                dealActionstart, dealActionend, RecordSpan.class);
        for (final RecordSpan recordSpan : recordSpans) {
            if ((recordSpan != null) && ((recordSpan.getRecordState() == 18)
                        || (recordSpan.getRecordState() == 19))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first record span in the range in state 2 or 4 (not_select_recording
     * toast) or 18 (not_select_playing toast), storing it in selectedRecordSpan; other states,
     * including 19, are not refused.
     */
    private boolean selectRecordSpan(int selStart, int selEnd) {
        RecordSpan[] recordSpans = getEditableText().getSpans(
                    selStart, selEnd, RecordSpan.class);
        for (final RecordSpan recordSpan : recordSpans) {
            if (recordSpan != null) {
                int recordState = recordSpan.getRecordState();
                if (recordState == 2 || recordState == 4) {
                    showToast(appContext.getResources().getString(R.string.not_select_recording));
                    selectedRecordSpan = recordSpan;
                    return true;
                }
                if (recordState == 18) {
                    showToast(appContext.getResources().getString(R.string.not_select_playing));
                    selectedRecordSpan = recordSpan;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Every enter key-up sends onEnter with fromKeyDown false, even after the key-down
                // already sent it with true and consumed the key.
                enterKeyDown = false;
                if (textViewChangeListener != null) {
                    int cursor = getSelectionStart();
                    textViewChangeListener.onEnter(cursor, false);
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                // The delete state lasts only while the key is down.
                deleteState = BACK_KEY_DOWN;
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The one watcher that follows this text's selection while a styled range is resized; a new
     * one stops the one before.
     */
    private SelectionWatcher selectionWatcher;

    /**
     * Only one watcher runs at a time: the previous one is stopped before the new one starts on
     * the current text; null just stops the current one.
     */
    public void startSelectionWatcher(SelectionWatcher watcher) {
        stopSelectionWatcher();
        selectionWatcher = watcher;
        if (watcher != null) {
            watcher.start(getText());
        }
    }

    public void stopSelectionWatcher() {
        // The field is cleared before stop is called, so a stop that calls back into this method
        // finds null and nothing is stopped twice.
        SelectionWatcher watcher = selectionWatcher;
        selectionWatcher = null;
        if (watcher != null) {
            watcher.stop();
        }
    }

    /** Closes the selection's action mode (the platform keeps this to subclasses). */
    @Override
    public void stopTextActionMode() {
        super.stopTextActionMode();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {

        Logger.d(TAG, "==onSelectionChanged=== selStart:" + selStart + ",selEnd:" + selEnd
                + ",mPreSelectStart:" + preSelectStart + ",mPreSelectEnd:" + preSelectEnd);
        // -1 when the start edge moved left since the last non-empty selection, 1 when the end
        // edge moved right, otherwise 0; e.g. from [5, 9) to [3, 9) gives -1, to [5, 12) gives 1,
        // and the start is checked first when both moved.
        int dragDirection = 0;
        // double click to select text
        if (selStart < selEnd) {
            if (preSelectStart > selStart) {
                dragDirection = -1;
            } else if (preSelectEnd < selEnd) {
                dragDirection = 1;
            }
            // Only non-empty selections update the saved bounds, so caret moves in between keep
            // the last selection's edges.
            preSelectStart = selStart;
            preSelectEnd = selEnd;
        }

        try {
            // A collapsed caret inside the text, not at its end, is nudged off markers; the text's
            // end is left alone.
            if (selStart == selEnd && selStart >= 0 && selEnd < getText().toString().length()) {
                LeadingMarginSpan[] selSpansBegin = null;
                int beyondLeadType = -1;
                selSpansBegin = getEditableText()
                    .getSpans(selStart, selEnd, LeadingMarginSpan.class);

                if (selSpansBegin != null && selSpansBegin.length > 0) {
                    beyondLeadType = StaticUtils.getSpanType(selSpansBegin[0]);
                }
                // Caret right before a bullet or circle steps past it by one; returning here skips
                // the platform call and onSelectionUpdated for the old position, since
                // setSelection runs this method again for the new one.
                if (NotesUtils.startsWithText(getText(), selEnd, NoteInfo.BULLET_CHAR) ||
                    NotesUtils.startsWithText(getText(), selEnd, NoteInfo.CIRCLE_CHAR)) {
                    setNotesSelection(selEnd + 1);
                    return;
                } else if (NotesUtils.startsWithText(getText(), selEnd, " \u2A3C") ||
                    NotesUtils.startsWithText(getText(), selEnd, " \u25B6")) {
                    // Caret before a space and one of the two marker characters steps past both,
                    // e.g. caret 4 becomes 6.
                    setNotesSelection(selEnd + 2);
                    return;
                } else if (NotesUtils.startsWithText(getText(), selEnd, "__END_OF_PART__") &&
                    NotesUtils.endsWithText(getText(), selEnd, "\n")) {
                    // Caret before "__END_OF_PART__" where endsWithText finds a newline before it
                    // goes back one, unless the character before the caret is a bullet or circle;
                    // no return, so the rest still runs.
                    if (!NoteInfo.BULLET_CHAR.equals(getText().toString().substring(selEnd  - 1, selEnd)) &&
                    !NoteInfo.CIRCLE_CHAR.equals(getText().toString().substring(selEnd  - 1, selEnd))) {
                    setNotesSelection(selEnd - 1);
                    }
                } else if (beyondLeadType == 7 || beyondLeadType == 8) {
                    // In a list line (type 7 or 8), a caret at the line start sitting before a
                    // zero-width space moves past it.
                    if (((selStart - 1 >= 0) && "\n".equals(getText().
                        toString().substring(selStart - 1, selStart)))
                        || (selStart == 0)) {
                        if (NotesUtils.startsWithText(getText(), selEnd, "\u200B")) {
                            setNotesSelection(selStart + 1);
                        }
                    }
                } else if (beyondLeadType == -1) {
                    // With no leading span, a caret exactly at a record span's sort key jumps 10
                    // characters ahead (as many as "__RECORD__" has), but only if the text reaches
                    // that far.
                    RecordSpan[] beyondRecordSpans = getEditableText().getSpans(
                                selEnd, getText().toString().length(), RecordSpan.class);
                    for (final RecordSpan beyondSpan : beyondRecordSpans) {
                        if (selEnd == beyondSpan.getRecordSortKey() && selEnd + 10 <= getText().length()) {
                            setNotesSelection(selEnd + 10);
                            return;
                        }
                    }
                }
            } else if (selStart < selEnd && selStart >= 0) {
                LeadingMarginSpan[] selSpansBegin = null;
                LeadingMarginSpan[] selSpansEnd = null;
                RecordSpan[] recordSpans = null;
                int selSpanBeginType = -1;
                int selSpanEndType = -1;
                selSpansBegin = getEditableText().getSpans(selStart, selStart, LeadingMarginSpan.class);
                selSpansEnd = getEditableText().getSpans(selEnd, selEnd, LeadingMarginSpan.class);
                // Record spans are looked for only on the character right after the selection's
                // end.
                if ((selEnd + 1) <= getText().toString().length()) {
                    recordSpans = getEditableText().getSpans(selEnd, selEnd + 1, RecordSpan.class);
                }

                if (selSpansBegin != null && selSpansBegin.length > 0) {
                    selSpanBeginType = StaticUtils.getSpanType(selSpansBegin[0]);
                }
                if (selSpansEnd != null && selSpansEnd.length > 0) {
                    selSpanEndType = StaticUtils.getSpanType(selSpansEnd[0]);
                }

                //double click to select the text between two leadingspans in a new line.
                if ((selEnd + 1) <= getText().toString().length() && (NoteInfo.CIRCLE_CHAR.equals(
                            getText().toString().substring(selEnd, selEnd + 1)) ||
                            NoteInfo.BULLET_CHAR.equals(getText().toString().substring(selEnd,
                            selEnd + 1)))) {
                    // A selection ending right before a bullet or circle pulls its end back by
                    // one, e.g. [2, 8) becomes [2, 7).
                    setNotesSelectionRange(selStart, selEnd - 1);
                } else if ((selStart - 10) >= 0 && "__RECORD__".equals(getText().toString().
                            substring(selStart - 10, selStart))) {
                    Logger.d(TAG, "---selection start shouldn't locate after record---");
                    // A selection starting right after "__RECORD__" moves its start forward by
                    // one.
                    setNotesSelectionRange(selStart + 1, selEnd);
                } else if (recordSpans != null && recordSpans.length > 0) {
                    if (selEnd - 1 < 0 || (!NoteInfo.CIRCLE_CHAR.equals(getText().toString().
                                substring(selEnd - 1, selEnd)) && !NoteInfo.BULLET_CHAR.equals(
                                getText().toString().substring(selEnd - 1, selEnd)) && !"\u200B".equals(getText().toString().
                                substring(selEnd - 1, selEnd)))) {
                        // With a record span on the next character and the selection's last
                        // character neither bullet, circle nor zero-width space, an end equal to
                        // the span's sort key is pulled back by one.
                        for (final RecordSpan span : recordSpans) {
                            if (selEnd >= 1 && selEnd == span.getRecordSortKey()) {
                                setNotesSelectionRange(selStart, selEnd - 1);
                            }
                        }
                    }
                } else if (selSpanBeginType >= 7 || selSpanEndType >= 7) {
                    // A start at a list line's beginning on a zero-width space moves past it.
                    if (selSpanBeginType == 7 || selSpanBeginType == 8) {
                        if (((selStart - 1 >= 0) && "\n".equals(getText().
                            toString().substring(selStart - 1, selStart))) || (selStart == 0)) {
                            if ("\u200B".equals(getText().toString().substring(selStart,
                                        selStart + 1))) {
                                setNotesSelectionRange(selStart + 1, selEnd);
                            }
                        }
                    }
                    if (selSpanEndType == 7 || selSpanEndType == 8) {
                        // An end right after a newline, with a space next, grows by one to take in
                        // the space; an end at the text's end throws here and is caught below.
                        if ((selEnd - 1 >= 0) && "\n".equals(getText()
                            .toString().substring(selEnd - 1, selEnd))
                            && " ".equals(getText().toString().substring(selEnd, selEnd + 1))) {
                                setNotesSelectionRange(selStart, selEnd + 1);
                        }
                    }

                }

            }
        } catch (Exception e) {
            // Any index error from the substring checks above is logged and ends the adjustments;
            // the record checks below still run.
            Logger.d(TAG, "---onSelectionChanged Exception---" + e.toString());
            e.printStackTrace();
        }

        try {
            // A manual selection over a refused record span is rebuilt from selectionStartSaved to
            // one side of it; e.g. span [20, 30) with saved start 40 gives [30, 40], with 10 gives
            // [10, 19], and with 30 a caret at 30.
            if (selectItemClicked && (selStart >= 0 && selStart < selEnd) && selectRecordSpan(selStart, selEnd)) {
                if (selectedRecordSpan != null) {
                    int selSpanStart = -1;
                    int selSpanEnd = -1;
                    selSpanStart = getEditableText().getSpanStart(selectedRecordSpan);
                    selSpanEnd = getEditableText().getSpanEnd(selectedRecordSpan);
                    /* select text manually */
                    Logger.d(TAG, "==onSelectionChanged,select manually=== selStart="
                            + selStart + ",selEnd=" + selEnd
                            + ",selSpanStart=" + selSpanStart + " selSpanEnd=" + selSpanEnd
                            + ",mSelectionStart:" + selectionStartSaved);
                    if (selectionStartSaved > selSpanEnd) {
                        setNotesSelectionRange(selSpanEnd, selectionStartSaved);
                    } else if (selectionStartSaved < selSpanStart) {
                        setNotesSelectionRange(selectionStartSaved, selSpanStart - 1);
                    } else if (selectionStartSaved == selSpanEnd) {
                        setNotesSelection(selectionStartSaved);
                    }
                }
            } else if ((selStart >= 0 && selStart < selEnd) && selectRecordSpan(selStart, selEnd)) {
                if (selectedRecordSpan != null) {
                    int selSpanStart = -1;
                    int selSpanEnd = -1;
                    selSpanStart = getEditableText().getSpanStart(selectedRecordSpan);
                    selSpanEnd = getEditableText().getSpanEnd(selectedRecordSpan);
                    /* double click to select text */
                    Logger.d(TAG, "==onSelectionChanged, double click=== selStart="
                             + selStart + ",selEnd=" + selEnd
                             + ",selSpanStart=" + selSpanStart + " selSpanEnd=" + selSpanEnd
                             + ",mPreSelectStart:" + preSelectStart + ",mPreSelectEnd:" + preSelectEnd
                             + ",dragDirection:" + dragDirection);
                    if (dragDirection == -1) { // drag to left
                        setNotesSelectionRange(selSpanEnd + 1, selEnd);
                    } else if (dragDirection == 1) { // drag to right
                        setNotesSelectionRange(selStart, selSpanStart - 1);
                        selEnd = selSpanStart - 1;
                    } else if (dragDirection == 0) {
                        if (selEnd == selSpanEnd) { // drag to right
                            int tempSelEnd = selSpanEnd + 1;
                            if (tempSelEnd > getText().length()) {
                                setNotesSelection(getText().length());
                            } else {
                                setNotesSelection(tempSelEnd);
                            }
                        } else if (selEnd > selSpanEnd) { // drag to left
                            setNotesSelectionRange(selStart, selSpanStart - 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure here is logged and the platform is still told of the selection below.
            Logger.errorWithTrace(TAG, "---onSelectionChanged Record Exception---", e);
        }

        // Reached unless a caret nudge above returned early; the platform hears of the selection
        // before the listener does.
        super.onSelectionChanged(selStart, selEnd);
        if (textViewChangeListener != null) {
            textViewChangeListener.onSelectionUpdated();
        }
    }

    public void setAnimateImage(AnimateImageView ai) {
        animateImage = ai;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
        // The block lasts only until the next touch-down resets the flag in dispatchTouchEvent.
        if (!canShowContextMenu) {
            return;
        }
        PictureModeManager manager = PictureModeManager.getInstance();
        // Items are added only for a long press on a picture, as PictureModeManager reports; ids
        // 1, 2 and 3 are what handleContextMenuAction switches on.
        if (manager.isLongClickPicture()) {
            DataReporter.reportTraceImmediateEvent(appContext, "054|001|02|040",
                    DataReporter.priorityHigh, null, null, false);
            pictureController = manager.getNoteEditorManager();
            // The note type picks the mode-switch item: 0 offers small_picture_mode, 1 offers
            // big_picture_mode, any other type gets no switch item.
            pictureMode = pictureController
                    .getNoteInfo().getType();
            // The header title is set only when that platform check is false.
            if (!StaticUtils.isFtOs12OrLater()) {
                menu.setHeaderTitle(appContext.getString(R.string.picture_mode_title));
            }
            if (pictureMode == 0) {
                menu.add(0, 1, 0,
                        appContext.getString(R.string.small_picture_mode))
                        .setIcon(R.drawable.vd_smallpic_mode_switch)
                        .setOnMenuItemClickListener(menuItemClickListener);
            } else if (pictureMode == 1) {
                menu.add(0, 1, 0,
                        appContext.getString(R.string.big_picture_mode))
                        .setIcon(R.drawable.vd_picture_big_mode)
                        .setOnMenuItemClickListener(menuItemClickListener);
            }
            menu.add(0, 2, 0,
                    appContext.getString(R.string.dialog_share))
                    .setIcon(R.drawable.vd_smallpic_share)
                    .setOnMenuItemClickListener(menuItemClickListener);
            menu.add(0, 3, 0, appContext.getString(R.string.delete))
                    .setIcon(R.drawable.vd_smallpic_delete)
                    .setOnMenuItemClickListener(menuItemClickListener);
        }
        // The platform adds its own items after these.
        super.onCreateContextMenu(menu);
    }

    /**
     * Maps the picture menu ids to PictureModeManager: 1 notifies a picture edit, 2 shares unless
     * the sys.super_power_save property is true (then a super_saver_mode toast shows instead), 3
     * notifies a delete; other ids do nothing.
     */
    private void handleContextMenuAction(int itemId) {
        PictureModeManager manager = PictureModeManager.getInstance();
        switch (itemId) {
            case 1:
                // switch mode
                manager.notifyPictureEdit();
                break;
            case 2:
                VcdAssistantUtils.sendEventWithVarargs("054|001|01|040", true,
                        "module_name", "3");

                // when super power save mode is enabled, don't share the note picture
                 if (SystemProperties.getBoolean("sys.super_power_save", false)) {
                     Toast.makeText(appContext , appContext.getResources().
                         getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
                 } else {
                     manager.sharePicture();
                 }
                break;
            case 3:
                manager.notifyPictureDelete();
                break;
            default:
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        Logger.d(TAG, "==onTextContextMenuItem===id:" + id + " selStart="
            + selStart + " selEnd=" + selEnd);

        // Ordered so selStart is never above selEnd in the listener calls below, since a
        // selection's anchor can sit after its end.
        if (selStart > selEnd) {
            int temp = selEnd;
            selEnd = selStart;
            selStart = temp;
        }
        // Select all over a text holding a refused record span: plain selection starts instead,
        // and the side of the span the caret was on is selected; with span [20, 30), caret 40
        // gives [30, length] and caret 10 gives [0, 19], while a caret inside the span keeps what
        // the platform chose.
        if (id == android.R.id.selectAll && selectRecordSpan(0, getText().toString().length())) {
            // Lowered first so the selection the platform makes is treated as a double click, not
            // a manual one, in onSelectionChanged.
            setSelectItemClickSate(false);
            super.onTextContextMenuItem(android.R.id.startSelectingText);

            if (selectedRecordSpan != null && selStart <= selEnd) {
                int selSpanStart = -1;
                int selSpanEnd = -1;
                selSpanStart = getEditableText().getSpanStart(selectedRecordSpan);
                selSpanEnd = getEditableText().getSpanEnd(selectedRecordSpan);
                if (selStart > selSpanEnd) {
                    setNotesSelectionRange(selSpanEnd, getText().toString().length());
                } else if (selStart < selSpanStart) {
                    setNotesSelectionRange(0, selSpanStart - 1);
                }
            }

            return true;
        } else if (id == android.R.id.startSelectingText) {
            setSelectItemClickSate(true);
            // Remembered so onSelectionChanged can rebuild a manual selection around a record
            // span.
            selectionStartSaved = selStart;
        }

        boolean ret = false;
        // Copy, cut and paste are kept from the platform here because the switch below calls it
        // itself at its own step, after onCopy for copy and cut, and never for paste.
        if (id != android.R.id.paste && id != android.R.id.copy && id != android.R.id.cut) {
            ret = super.onTextContextMenuItem(id);
        }

        if (id != android.R.id.startSelectingText) {
            switch (id) {
                case android.R.id.copy:
                    setSelectItemClickSate(false);

                    if (textViewChangeListener != null) {
                        // The listener sees the range before the platform copies it.
                        textViewChangeListener.onCopy(selStart, selEnd);
                    }

                    ret = super.onTextContextMenuItem(id);

                    ClipData clipContent = clipboardManager.getPrimaryClip();
                    CharSequence copyStr = null;
                    if (clipContent != null && clipContent.getItemCount() > 0) {
                        ClipData.Item item = clipContent.getItemAt(0);
                        copyStr = (item != null) ? item.getText() : null;
                    }

                    if (copyStr != null) {
                        StaticUtils.tempString = copyStr.toString();
                        // The clip is rewritten as plain text: image parts from
                        // "__END_OF_PART__IMG_" to the next "__END_OF_PART__" (shortest match, any
                        // case) and every "__RECORD__" are removed, then other markup becomes
                        // spaces; tempString keeps the marked-up copy for a later paste to
                        // compare.
                        String separator = "__END_OF_PART__IMG_.*?__END_OF_PART__";
                        Pattern pattern = Pattern.compile(separator, Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(StaticUtils.tempString);
                        String newString = matcher.replaceAll("");
                        String recordSeparator = "__RECORD__";
                        newString = newString.replaceAll(recordSeparator, "");
                        newString = stripMarkupTags(newString);
                        ClipData clip = ClipData.newPlainText("notes text", newString);
                        try {
                            // A failure is only logged, so the clipboard keeps the platform's
                            // unstripped copy.
                            clipboardManager.setPrimaryClip(clip);
                        } catch (Exception e) {
                            Logger.errorWithTrace(TAG, "---setPrimaryClip Exception !---", e);
                        }
                    }
                    break;
                case android.R.id.selectAll:
                    setSelectItemClickSate(false);
                    break;
                case android.R.id.cut:
                    setSelectItemClickSate(false);

                    int dealActionstart = selStart;
                    int dealActionend = selEnd;

                    // As with the delete key, state 18 or 19 in the range tells the listener, and
                    // state 2 or 4 refuses the cut before anything is removed.
                    if (hasRecordSpanInRange(dealActionstart, dealActionend)) {
                        if (textViewChangeListener != null) {
                            textViewChangeListener.onPlayingRecordDeleted();
                        }
                    }

                    if (isDeleteRecordSpan(dealActionstart, dealActionend)) {
                        return true;
                    }

                    // The listener sees the range before the platform cuts it.
                    if (textViewChangeListener != null) {
                        textViewChangeListener.onCopy(selStart, selEnd);
                    }

                    ret = super.onTextContextMenuItem(id);

                    ClipData cutContent = clipboardManager.getPrimaryClip();
                    CharSequence cutStr = null;
                    if (cutContent != null && cutContent.getItemCount() > 0) {
                        ClipData.Item item = cutContent.getItemAt(0);
                        cutStr = (item != null) ? item.getText() : null;
                    }

                    if (cutStr != null) {
                        // The cut text is stripped and kept exactly as for copy.
                        StaticUtils.tempString = cutStr.toString();
                        String str_ic = "__END_OF_PART__IMG_.*?__END_OF_PART__";
                        Pattern p_ic = Pattern.compile(str_ic, Pattern.CASE_INSENSITIVE);
                        Matcher m_ic = p_ic.matcher(StaticUtils.tempString);
                        String s_ic = m_ic.replaceAll("");
                        String str_r = "__RECORD__";
                        s_ic = s_ic.replaceAll(str_r, "");
                        s_ic = stripMarkupTags(s_ic);
                        ClipData clip_ic = ClipData.newPlainText("notes text", s_ic);
                        try {
                            clipboardManager.setPrimaryClip(clip_ic);
                        } catch (Exception e) {
                            Logger.errorWithTrace(TAG, "---setPrimaryClip Exception !---", e);
                        }
                    }
                    break;
                case android.R.id.paste:
                    setSelectItemClickSate(false);
                    CharSequence mClipText = null;
                    // The last text copied or cut here, with markers; stripped the same way, it
                    // equals the clipboard when nothing else has been copied since.
                    String tempText = StaticUtils.tempString;
                    String mCopyContentForNotes = null;
                    if (tempText != null) {
                        String str_ic = "__END_OF_PART__IMG_.*?__END_OF_PART__";
                        Pattern p_ic = Pattern.compile(str_ic, Pattern.CASE_INSENSITIVE);
                        Matcher m_ic = p_ic.matcher(tempText);
                        String s_ic = m_ic.replaceAll("");
                        String str_r = "__RECORD__";
                        s_ic = s_ic.replaceAll(str_r, "");
                        mCopyContentForNotes = stripMarkupTags(s_ic);
                    }

                    ClipData newClip = clipboardManager.getPrimaryClip();
                    if (newClip != null) {
                        // Only the first clip item is used, coerced to text.
                        mClipText = newClip.getItemAt(0).coerceToText(NotesApplication.getInstance());
                        Logger.debugVerbose(TAG, "---onTextContextMenuItem---mText="
                                         + mCopyContentForNotes + ", mClipText=" + mClipText);

                        if (mCopyContentForNotes != null && mClipText != null) {
                            // Same text as the last copy here: the listener gets the marked-up
                            // tempString instead of the plain clip; a different clip is passed as
                            // is and StaticUtils.tempText is cleared.
                            if (mCopyContentForNotes.equals(mClipText)) {
                                Logger.d(TAG, "onPaste: mCopyContentForNotes == mClipText");
                                if (textViewChangeListener != null) {
                                    textViewChangeListener.onPaste(getSelectionStart(),
                                        getSelectionEnd(), StaticUtils.tempString);
                                }
                            } else {
                                Logger.d(TAG, "onPaste: mCopyContentForNotes != mClipText");
                                StaticUtils.tempText = null;
                                if (textViewChangeListener != null) {
                                    textViewChangeListener.onPaste(getSelectionStart(),
                                            getSelectionEnd(), mClipText.toString());
                                }
                            }
                        } else if (mCopyContentForNotes != null && mClipText == null) {
                            // A clip that coerces to no text falls back to tempString.
                            if (textViewChangeListener != null) {
                                textViewChangeListener.onPaste(getSelectionStart(), getSelectionEnd(),
                                        StaticUtils.tempString);
                            }
                        } else if (mCopyContentForNotes == null && mClipText != null) {
                            if (textViewChangeListener != null) {
                                textViewChangeListener.onPaste(getSelectionStart(), getSelectionEnd(), mClipText.toString());
                            }
                        }
                    }
                    // Paste always reports handled and the platform never pastes; with no clip at
                    // all nothing is pasted.
                    ret = true;
                    break;
                default:
                    break;
            }
        } else {
            // After the platform starts selecting, a one-character selection on a marker becomes a
            // caret: before "__E" it stays at the start, after "T__" or on a bullet or circle it
            // goes to the end, and before a bullet or circle it goes two back from the end, e.g.
            // [5, 6) gives 4.
            setSelectItemClickSate(false);
            try {
                if (getSelectionEnd() - getSelectionStart() == 1) {
                    if ((getSelectionStart() + 3) <= getText().toString().length() && "__E".
                        equals(getText().toString().substring(getSelectionStart(), getSelectionStart() + 3))) {
                        setNotesSelection(getSelectionStart());
                    } else if ((getSelectionStart() - 2 >= 0) && "T__".equals(getText().toString().
                        substring(getSelectionStart() - 2, getSelectionEnd()))) {
                        setNotesSelection(getSelectionEnd());
                    } else if (NoteInfo.CIRCLE_CHAR.equals(getText().toString().substring(
                        getSelectionStart(), getSelectionEnd())) || NoteInfo.BULLET_CHAR.equals(
                        getText().toString().substring(getSelectionStart(), getSelectionEnd()))) {
                        setNotesSelection(getSelectionEnd());
                    } else if ((getSelectionEnd() + 1) <= getText().toString().length() && (NoteInfo.CIRCLE_CHAR.
                            equals(getText().toString().substring(getSelectionEnd(), getSelectionEnd() + 1)) ||
                            NoteInfo.BULLET_CHAR.equals(getText().toString().substring(getSelectionEnd(),
                            getSelectionEnd() + 1)))) {
                        setNotesSelection(getSelectionEnd() - 2);
                    }
                }

            } catch (Exception e) {
                // Index errors from the substring checks are logged and the platform's selection
                // stays.
                Logger.d(TAG, "---startSelectingText Exception---" + e.toString());
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Replaces the internal markup tokens of a note with spaces.
     */
    private String stripMarkupTags(String text) {
        StringBuilder builder = new StringBuilder();
        // An alternation regex of the tokens; the marker strings are trimmed so only their
        // non-space character is matched, and these entries go in unquoted.
        builder.append("_TAG_OF_NORMAL_").append("|")
                .append(NoteInfo.BULLET_CHAR).append("|")
                .append(NoteInfo.CIRCLE_CHAR).append("|")
                .append("__END_OF_CONTENT__").append("|")
                .append("__RECORD__").append("|")
                .append("\u200B").append("|")
                .append("\u25C0 ".trim()).append("|")
                .append(" \u25B6".trim()).append("|")
                .append(" \u2A3C".trim()).append("|")
                .append("\u2A3D ".trim()).append("|")
                .append(TableUtils.cellSeparator).append("|")
                .append(TableUtils.rowSeparator).append("|")
                .append(TableUtils.newlineMarker);
        // Each component name joins the alternation quoted, so it matches literally; a null or
        // empty list adds nothing.
        ComponentManager componentManager = ComponentManager.getManager(0, null);
        List<String> names = componentManager.getNames();
        if (names != null && names.size() > 0) {
            for (String name : names) {
                builder.append("|").append(Pattern.quote(name));
            }
        }
        // Each match becomes one space and both ends are trimmed, so a token at the start or end
        // leaves no space there.
        return text.replaceAll(builder.toString(), " ").trim();
    }

    /**
     * Caps the note's visible characters at StaticUtils.maxValue, counting the text that stays on
     * both sides of the range being replaced.
     */
    class MaxLengthInputFilter implements InputFilter {
        public MaxLengthInputFilter() {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // null keeps the input as is, so deletions and empty inserts always pass.
            if (TextUtils.isEmpty(source) || (start == end)) {
                return null;
            }

            // Room left for the edit: the maximum minus the visible characters before dstart and
            // after dend; the replaced part does not count. E.g. maximum 100 with 60 before and 35
            // after leaves 5.
            int prohibitedLength = StaticUtils.maxValue - StaticUtils.countVisibleChars(dest.subSequence(0, dstart))
                                   - StaticUtils.countVisibleChars(dest.subSequence(dend, dest.length()));

            Logger.debugVerbose("LinedEditText_temp", "max length filter available:" + prohibitedLength);
            // No room: the whole input is dropped with the reach_max_words toast.
            if (prohibitedLength <= 0) {
                Toast.makeText(NotesApplication.getInstance(), NotesApplication.getInstance().getString(R.string.reach_max_words),
                        Toast.LENGTH_SHORT).show();
                return "";
            }

            int safeLength = 0; //the length of allowed input chars

            //get the count of safe chars
            int i = start;
            // Walks the source until the room is filled with printable characters; non-printable
            // ones pass without counting.
            while ((safeLength < prohibitedLength) && (i < end)) {
                if (StaticUtils.isPrintableChar(source.charAt(i))) {
                    safeLength++;
                }
                i++;
            }

            // The room filled up: the input is cut at i, after any non-printable characters that
            // follow; e.g. room 2 and "abc" keep "ab", and the toast shows only when a printable
            // character was actually cut.
            if (safeLength == prohibitedLength) {
                if (i < end) {
                    while ((i < end) && !(StaticUtils.isPrintableChar(source.charAt(i)))) {
                        i++;
                    }
                    if (i < end) {
                        Toast.makeText(NotesApplication.getInstance(), NotesApplication.getInstance().getString(R.string.reach_max_words),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return source.subSequence(start, i);
            } else {
                // Everything fit, so the source is kept unchanged.
                return null;
            }
        }
    }

    public void setSelectItemClickSate(boolean selectItemClicked) {
        this.selectItemClicked = selectItemClicked;
    }

    /**
     * Shared by the picture menu items; every click is reported as consumed.
     */
    private final MenuItem.OnMenuItemClickListener menuItemClickListener =
        new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            handleContextMenuAction(id);
            return true;
        }
    };


    /** The selection's menu closed. */
    public interface OnSelectionRecycleListener {
        void onRecycle();
    }

    /** Text put into the editor at start, to be shown as newly inserted. */
    public interface TextInsertListener {
        void onTextInsert(int start, CharSequence text);
    }

    public interface OnTextViewChangeListener {
        /**
         * This class passes action 4 on each call.
         */
        void onListDelete(int cursor, int action);

        /**
         * text is either the marked-up StaticUtils.tempString or the clipboard's own text.
         */
        void onPaste(int selStart, int selEnd, String text);

        /**
         * Called for the enter key; fromKeyDown is true when the key down already handled it.
         */
        void onEnter(int cursor, boolean fromKeyDown);

        /**
         * Called before the platform copies or cuts [selStart, selEnd].
         */
        void onCopy(int selStart, int selEnd);

        /**
         * Called after the platform handles a selection change that no caret nudge cut short.
         */
        void onSelectionUpdated();

        /**
         * Called when a delete or cut covers a record span in state 18 or 19.
         */
        void onPlayingRecordDeleted();
    }

    private void showToast(CharSequence text) {
        // Reuses the toast built in the constructor; nothing shows if it is null.
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    private void setNotesSelection(int index1) {
        try {
            // Positions outside [0, length] are ignored rather than passed to setSelection; any
            // exception is logged and swallowed.
            if (index1 >= 0 && index1 <= getText().length()) {
                setSelection(index1);
            }
        } catch (Exception e) {
            Logger.d(TAG, "---setNotesSelection FAILED!---" + e);
            e.printStackTrace();
        }
    }

    private void setNotesSelectionRange(int index1, int index2) {
        try {
            // Only a forward range inside the text is applied, so arithmetic such as a span start
            // of 0 minus 1 is dropped without effect.
            if (index1 >= 0 && index1 <= index2 && index2 <= getText().length()) {
                setSelection(index1, index2);
            }
        } catch (Exception e) {
            Logger.d(TAG, "---setNotesSelection FAILED 2!---" + e);
            e.printStackTrace();
        }
    }

    @Override
    public int getOffsetForPosition(float x, float y) {
        // -1 is returned when the platform throws, so callers must handle -1.
        int out = -1;
        try {
            out = super.getOffsetForPosition(x, y);
        } catch (Exception e) {
            Logger.errorWithTrace(TAG, "---getOffsetForPosition FAILED!!! Exception !---",
                                  e);
        }
        return out;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The proxy is always returned; it is pointed at the platform's new connection when there
        // is one, and otherwise keeps its previous target.
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target != null) {
            inputConnectionProxy.setTarget(target);
        }
        return inputConnectionProxy;
    }

    public void setKeyboardLisetener(NotesInputConnection.OnBackspaceListener l) {
        // The listener stays on the proxy across new input connections.
        inputConnectionProxy.setBackspaceListener(l);
    }

    public void setBitmapsEnabled(boolean enabled) {
        // Sets the small-picture flag on every empty-image span, then replaces the layout marker
        // span over the whole text and requests layout and a redraw.
        EmptyNotesImageSpan[] spans = getEditableText().getSpans(0,
                getText().length(), EmptyNotesImageSpan.class);
        for (EmptyNotesImageSpan span : spans) {
            span.setSmallPic(enabled);
        }
        refreshLineSpans();
        requestLayout();
        invalidate();
    }

    /** The cards changed size (a recording turned to text): lay the text out and draw it again. */
    public void refreshSpans() {
        requestLayout();
        invalidate();
    }

    /** The text's area across the editor, at the height of the given span bounds. */
    public Rect getContentOffset(Rect spanBounds) {
        // Left and right come from the compound padding, so drawables beside the text lie outside
        // the rect.
        return new Rect(getCompoundPaddingLeft(), spanBounds.top, getWidth() - getCompoundPaddingRight(), spanBounds.bottom);
    }

    /** The note paper's line texture: 0 is plain paper, any other draws a rule under each line. */
    private int lineStyle;
    private final Paint linePaint = new Paint();

    public void updateLineStyle(int texture) {
        // Redraws only when the texture actually changes.
        if (lineStyle != texture) {
            lineStyle = texture;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rules need a layout to find the lines.
        if (lineStyle != 0 && getLayout() != null) {
            // The rules take the hint colour.
            linePaint.setColor(getCurrentHintTextColor());
            int left = getCompoundPaddingLeft();
            int right = getWidth() - getCompoundPaddingRight();
            int descent = (int) getPaint().descent();
            for (int i = 0; i < getLineCount(); i++) {
                // getLineBounds returns the line's baseline; adding the descent puts the rule at
                // the bottom of the glyphs, e.g. baseline 120 and descent 9 draw at 129.
                int y = getLineBounds(i, null) + descent;
                canvas.drawLine(left, y, right, y, linePaint);
            }
        }
        // The rules are drawn first so the text lies over them.
        super.onDraw(canvas);
    }

    public void refreshLineSpans() {
        // Covers the whole text with a single marker span.
        setLineSpan(0, length());
    }

    public void setLineSpan(int start, int end) {
        Editable editable = getEditableText();
        // Every marker span is removed before the new one is set, so only one remains; the
        // exclusive flags keep text typed at either edge outside it.
        LayoutMarkerSpan[] oldSpans = editable.getSpans(0, length(), LayoutMarkerSpan.class);
        for (LayoutMarkerSpan span : oldSpans) {
            editable.removeSpan(span);
        }

        LayoutMarkerSpan newSpan = new LayoutMarkerSpan();
        editable.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
