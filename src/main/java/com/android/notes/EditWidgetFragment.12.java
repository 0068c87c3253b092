package com.android.notes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesLocationSpan;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.table.component.TableSpan;
import com.android.notes.tuya.EditTuyaView;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;
import java.lang.reflect.Method;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener, NotesInputConnection.OnBackspaceListener, TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {
    public static String STATE_NEW = EditorActions.actionAdd;
    private static final String TAG = "EditWidgetFragment";

    private int attachmentCount = 0;
    TitleEditText titleEditText;
    private CustomScrollView scrollView;
    private ViewGroup animatedLayout;
    private boolean editorActionFlag = false;
    private LinedEditText contentEditText;
    private RelativeLayout rootLayout;
    private LinearLayout toolbarLayout;
    NotesSaveLoadHelper noteEditor;

    private EditTuyaView tuyaView;

    private Context context;
    private SpeechHelper speechHelper;
    private LayoutInflater layoutInflater;
    private int editState = 0;

    private boolean keyboardHidden;

    EditWidget editWidget;

    private PopupWindow popupWindow;

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {
        @Override
        public void onSaveFinished() {
            // The uri and the bottom selector are updated on the calling thread. The title and
            // hint text are set through uiHandler, and that update is skipped when the handler is
            // null.
            noteUri = noteEditor.getNoteInfo().getUri();
            hideBottomSelector(noteEditor.getState());
            if (null != uiHandler) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().summary);
                        alarmHintText.setText(noteEditor.getNoteInfo().path);
                    }
                });
            }
        }

        @Override
        public void onSaveStarted() {
            NoteLog.debug(TAG, "---enter onNoteSaving---");
            // The counter is reset and the saving flag is set before the save work begins.
            activeNoteCount = 0;
            isNoteSaving = true;
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled. The cached bitmap for the "picture" path extra is
            // dropped.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String path = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(path);
            }
        }
    }

    static class ColorShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadowDrawable = new ColorDrawable(Color.LTGRAY);

        ColorShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();
            shadowDrawable.setBounds(0, 0, width, height);
            // The shadow is half the view's width and height while the drawable keeps full bounds.
            // Only its top-left quarter is drawn.
            shadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

    private class FocusedEditState {
        RelativeLayout focusedLayout;
        LinedEditText editText;
        int cursorPosition;

        FocusedEditState() {
            // The cursor goes to the end of the focused content row's text. If nothing is focused,
            // or the focused child is not R.id.content, editText stays null and cursorPosition
            // stays 0.
            focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
            if (null == editText) {
                if (null != focusedLayout && focusedLayout.getId() == R.id.content) {
                    editText = focusedLayout.findViewById(R.id.line_edit_text);
                    cursorPosition = editText.getText().length();
                }
            } else {
                cursorPosition = editText.getSelectionStart();
            }
        }

        public LinedEditText getEditText() {
            return editText;
        }

        public void setCursorPosition(int cursorPosition) {
            this.cursorPosition = cursorPosition;
        }

        public void setEditText(LinedEditText editText) {
            this.editText = editText;
        }

    }

    private void showSoftKeyboard(final LinedEditText editText) {
        // While the toolbar, the drawing view or the animated layout is visible, the keyboard is
        // hidden instead of shown.
        if (StaticUtils.isVisibilityEqual(toolbarLayout, View.VISIBLE)
                || StaticUtils.isVisibilityEqual(tuyaView, View.VISIBLE)
                || StaticUtils.isVisibilityEqual(animatedLayout, View.VISIBLE)) {
            hideSoftKeyboard();
            return;
        }

        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean flag = inputMethodManager.showSoftInput(editText, 0);
        if(flag){
            // The keyboard height is read 200 ms after the request, and only if showSoftInput
            // returned true. If the reflective call fails, the error is logged and keyboardHidden
            // keeps its old value.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Method method = inputMethodManager.getClass().getMethod("getInputMethodWindowVisibleHeight");
                        method.setAccessible(true);
                        int softKeyboardHeight = (int) method.invoke(inputMethodManager);

                        // A zero height means the keyboard is gone. Margins and the voice button
                        // are restored only once, because editState is set back to 0.
                        if (softKeyboardHeight == 0) {
                            keyboardHidden = true;
                            if (editState != 0) {
                                // 键盘消失后，恢复布局
                                StaticUtils.setViewMargins(rootLayout, 0, 0, 0, 0);
                                editState = 0;
                                refreshVoiceButtonState(noteEditor.getNoteInfo().getLevel());
                            }
                        } else {
                            keyboardHidden = false;
                        }
                    } catch (Exception e) {
                        NoteLog.errorWithTrace(TAG, "showInputKeyboard Exception ", e);
                    }
                }
            }, 200);
        }

    }

    private void hideSoftKeyboard() {
        if (null != scrollView) {
            ((InputMethodManager) editWidget.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        }
    }

    public void scrollToTop() {
        // Nothing is scrolled while speech recognition is running. The scroll is posted so it runs
        // after work already queued on the view.
        if (speechHelper != null && speechHelper.isRecognizing()) {
            return ;
        }
        if (null != scrollView) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollPage(View.FOCUS_UP);
                }
            });
        }
    }

    @Override
    public boolean onBackspace() {
        int titleSelStart = titleEditText.getSelectionStart();
        NoteLog.debug(TAG, "---onKeyboardBackspace---getSelectionStart()="
                + contentEditText.getSelectionStart() + ", titleSelStart=" + titleSelStart);
        // While the title has focus one character before its cursor is deleted. True is returned
        // even at position 0.
        if (titleEditText.hasFocus()) {
            NoteLog.debug(TAG, "is deleting TITLE");
            if ((titleSelStart - 1) >= 0) {
                titleEditText.getEditableText().delete(titleSelStart - 1, titleSelStart);
            }
            return true;
        }
        // A non-empty selection returns true without deleting anything.
        if (contentEditText.getSelectionStart() != contentEditText.getSelectionEnd()) {
            return true;
        }
        int type;
        LeadingMarginSpan[] spans = contentEditText
                .getEditableText()
                .getSpans(contentEditText.getSelectionStart(),
                        contentEditText.getSelectionStart(),
                        LeadingMarginSpan.class);
        RecordSpan[] mSpans = contentEditText
                .getEditableText()
                .getSpans(contentEditText.getSelectionStart(),
                        contentEditText.getSelectionStart(),
                        RecordSpan.class);
        EmptyNotesImageSpan[] mPictureSpans = contentEditText
                .getEditableText()
                .getSpans(contentEditText.getSelectionStart(),
                        contentEditText.getSelectionStart(),
                        EmptyNotesImageSpan.class);
        NotesLocationSpan[] mLocationSpans = contentEditText
                .getEditableText()
                .getSpans(contentEditText.getSelectionStart(),
                        contentEditText.getSelectionStart(),
                        NotesLocationSpan.class);
        TableSpan[] mTableSpan = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionStart(), TableSpan.class);

        if (spans != null && spans.length > 0) {
            type = StaticUtils.getSpanType(spans[0]);
        } else {
            type = -1;
        }
        // "__RECORD__\n" is 11 characters, hence the offset 10 + 1. With the cursor at 20 the text
        // from 9 to 20 is compared. If the character after the cursor is not a newline, or the
        // cursor is at the end, backspace only moves the cursor back one place. The newline after
        // the marker is kept.
        if (contentEditText.getSelectionStart() - 10 - 1 > 0
                && "__RECORD__\n".equals(contentEditText.getText()
                .toString()
                .substring(
                        contentEditText.getSelectionStart()
                                - 10 - 1,
                        contentEditText.getSelectionStart()))
                && (contentEditText.getSelectionStart() < contentEditText
                .getText().length()
                && '\n' != contentEditText
                .getText()
                .toString()
                .charAt(
                        contentEditText.getSelectionStart())
                || contentEditText
                .getSelectionStart() >= contentEditText
                .getText().length())) {
            NoteLog.debug(TAG, "---/n after record span shouldn't be deleted---");
            setCursorPosition(contentEditText.getSelectionStart() - 1);
            return true;
        }
        // Same rule for "__END_OF_PART__\n", which is 16 characters (15 + 1). If the cursor is
        // right after it and not before a newline, the cursor steps back and nothing is deleted.
        if (contentEditText.getSelectionStart()
                - 15 - 1 > 0
                && "__END_OF_PART__\n".equals(contentEditText
                .getText()
                .toString()
                .substring(
                        contentEditText.getSelectionStart()
                                - 15 - 1,
                        contentEditText.getSelectionStart()))
                && (contentEditText.getSelectionStart() < contentEditText
                .getText().length()
                && '\n' != contentEditText
                .getText()
                .toString()
                .charAt(
                        contentEditText.getSelectionStart())
                || contentEditText
                .getSelectionStart() >= contentEditText
                .getText().length())) {
            NoteLog.debug(TAG, "---/n after image span shouldn't be deleted---");
            setCursorPosition(contentEditText.getSelectionStart() - 1);
            return true;
        }

        // Only the first leading-margin span at the cursor decides the type. For types 7 and 8 the
        // three branches are tried in order, and each one ends the backspace.
        if (type == 8 || type == 7) {

            // A zero-width space before the cursor is deleted and then the paragraph span is
            // cleared with code 4.
            if (contentEditText.getSelectionStart() - 1 >= 0 && "\u200B".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart()))) {
                NoteLog.debug(TAG, "---delete extra space---onKeyDown");
                contentEditText.getEditableText().delete(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart());
                onSpanStateChanged(contentEditText.getSelectionStart(), 4);
                return true;
            } else if (contentEditText.getSelectionStart() - 2 >= 0 && "\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 2, contentEditText.getSelectionStart() - 1)) || contentEditText.getSelectionStart() == 1 && !"\u200B".equals(contentEditText.getText().toString().substring(0, 1))) {
                NoteLog.debug(TAG, "---add extra space---onKeyDown");
                contentEditText.getEditableText().replace(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart(), "\u200B");
                return true;
            } else if (contentEditText.getSelectionStart() - 1 >= 0 && "\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart())) || contentEditText.getSelectionStart() == 0) {
                NoteLog.debug(TAG, "---clear leadingSpan---onKeyDown");
                onSpanStateChanged(contentEditText.getSelectionStart(), 4);
                return true;
            }
        }
        // Both bounds take the selection start. The selection is already known to be collapsed
        // here, so the range is empty.
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionStart();
        if (contentEditText.hasRecordSpanInRange(start, end)) {
            onRecordSpanAffected();
        }
        if (contentEditText.isDeleteRecordSpan(start, end)) {
            return true;
        }
        // The order is record, then picture, then location, then table. Only the first span of the
        // first kind found is removed, and its whole range is deleted in one backspace.
        if (mSpans.length > 0) {
            NoteLog.debug(TAG, "is deleting RECORD, start="
                    + contentEditText.getEditableText().getSpanStart(mSpans[0])
                    + ", end="
                    + contentEditText.getEditableText().getSpanEnd(mSpans[0]));
            contentEditText.getEditableText().delete(
                    contentEditText.getEditableText().getSpanStart(mSpans[0]),
                    contentEditText.getEditableText().getSpanEnd(mSpans[0]));
        } else if (mPictureSpans.length > 0) {
            NoteLog.debug(TAG, "is deleting PICTURE, start="
                    + contentEditText.getEditableText().getSpanStart(
                    mPictureSpans[0])
                    + ", end="
                    + contentEditText.getEditableText().getSpanEnd(
                    mPictureSpans[0]));
            contentEditText.getEditableText().delete(
                    contentEditText.getEditableText().getSpanStart(
                            mPictureSpans[0]),
                    contentEditText.getEditableText().getSpanEnd(
                            mPictureSpans[0]));
        } else if (mLocationSpans.length > 0) {
            NoteLog.debug(TAG, "is deleting LOCATION, start="
                    + contentEditText.getEditableText().getSpanStart(
                    mLocationSpans[0])
                    + ", end="
                    + contentEditText.getEditableText().getSpanEnd(
                    mLocationSpans[0]));
            contentEditText.getEditableText().delete(
                    contentEditText.getEditableText().getSpanStart(
                            mLocationSpans[0]),
                    contentEditText.getEditableText().getSpanEnd(
                            mLocationSpans[0]));
        } else if (mTableSpan.length > 0) {
            NoteLog.debug(TAG, "is deleting Table, start="
                    + contentEditText.getEditableText().getSpanStart(
                    mTableSpan[0])
                    + ", end="
                    + contentEditText.getEditableText().getSpanEnd(
                    mTableSpan[0]));
            contentEditText.getEditableText().delete(
                    contentEditText.getEditableText().getSpanStart(
                            mTableSpan[0]),
                    contentEditText.getEditableText().getSpanEnd(
                            mTableSpan[0]));
        } else {
            NoteLog.debug(TAG, "is deleting WORD");
            // At position 0 nothing is deleted, yet true is still returned.
            if (start > 0) {
                contentEditText.getEditableText().delete(start - 1, start);
            }
        }
        return true;
    }


    @Override
    public void onSpanStateChanged(int selectionStart, int isDeleteChangeCheckbox) {
        NoteLog.debug(TAG, "---onEditTextDelete---selectionStart=" + selectionStart + "--isDeleteChangeCheckbox=" + isDeleteChangeCheckbox);
        // Code 4 clears the paragraph span over the current selection. Every code updates the
        // input mode.
        if (isDeleteChangeCheckbox == 4) {
            clearParagraphSpan(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
        }
        updateInputMode();
    }

    @Override
    public void onEnterKey(int selectionStart, boolean isDeleteChangeCheckbox) {
        // When true, the paragraph span is cleared and the method returns before the multi-window
        // check, the flag reset and the height update.
        if (isDeleteChangeCheckbox) {
            clearParagraphSpan(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
            return;
        }

        // Checklist continuation runs only when editorActionFlag is clear and the multi-window
        // rule allows it.
        if (null != contentEditText && !editorActionFlag && isEnterWhenMultiWindow(selectionStart)) {
            String text = contentEditText.getText().toString();
            if (text.lastIndexOf(NoteInfo.CIRCLE_CHAR, selectionStart) != -1 || text.lastIndexOf(NoteInfo.BULLET_CHAR, selectionStart) != -1) {
                // The search for a newline starts at selectionStart - 2 to skip the newline just
                // typed at selectionStart - 1. A circle or bullet after the newline it finds means
                // the previous line is a checklist line.
                if (((text.lastIndexOf(NoteInfo.CIRCLE_CHAR, selectionStart) > text.lastIndexOf("\n", selectionStart - 2)) || (text.lastIndexOf(NoteInfo.BULLET_CHAR, selectionStart) > text.lastIndexOf("\n", selectionStart - 2)))) {
                    NoteLog.debug(TAG, "---enter after checkbox---char before selection is:\"" + text.substring(selectionStart - 2, selectionStart - 1) + "\"");
                    // The character before the new newline is the marker itself, so that line had
                    // no text. If the cursor is before a newline or at the end, the marker and the
                    // new newline are removed, which ends the list. For "○\n" with the cursor at
                    // 2, range 0..2 is deleted.
                    if (NoteInfo.CIRCLE_CHAR.equals(text.substring(selectionStart - 2, selectionStart - 1)) || NoteInfo.BULLET_CHAR.equals(text.substring(selectionStart - 2, selectionStart - 1))) {
                        if (selectionStart + 1 <= contentEditText.getText().length() && "\n".equals(contentEditText.getText().toString().substring(selectionStart, selectionStart + 1)) || selectionStart == contentEditText.getText().length()) {
                            contentEditText.getEditableText().delete(selectionStart - 2, selectionStart);
                            clearParagraphSpan(selectionStart - 2, selectionStart - 2);
                            updateInputMode();
                            return;
                        }
                    }

                    NoteLog.debug(TAG, "---add checkbox---");
                    // The strike span is cut back to end before the new newline, so it does not
                    // carry into the new line. If the span starts after that point it is removed
                    // and not set again.
                    CheckedStrikeSpan[] mSpans = contentEditText.getEditableText().getSpans(selectionStart - 1, selectionStart, CheckedStrikeSpan.class);
                    int newSelectionEnd = selectionStart - 1;
                    if (null != mSpans && mSpans.length > 0) {
                        int spanStart = contentEditText.getEditableText().getSpanStart(mSpans[0]);
                        contentEditText.getEditableText().removeSpan(mSpans[0]);
                        if (spanStart > newSelectionEnd) { //选中项不包含该span
                            int spanEnd = contentEditText.getEditableText().getSpanEnd(mSpans[0]);
                            NoteLog.debug(TAG, "mSpans.length=" + mSpans.length + " | spanStart=" + spanStart + " | spanEnd=" + spanEnd + " | (selectionStart - 1)=" + newSelectionEnd);
                        } else {
                            contentEditText.getEditableText().setSpan(new CheckedStrikeSpan(), spanStart, newSelectionEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }

                    switchCheckboxImageSpan(true, false, selectionStart);
                    updateInputMode();
                    return;
                }
            }
            // These are the bounds of the new line. With a newline typed at 4 (selectionStart 5),
            // startSelection is 5. endSelection is the next newline, or the text length if there
            // is none.
            int startSelection = contentEditText.getEditableText().toString().lastIndexOf("\n", selectionStart - 1) + 1;
            int endSelection = contentEditText.getEditableText().toString().indexOf("\n", selectionStart);
            if (-1 == endSelection) {
                endSelection = contentEditText.getEditableText().length();
            }
            NotesFontSizeSpan[] nSpans = contentEditText.getEditableText().getSpans(selectionStart, selectionStart,
                    NotesFontSizeSpan.class);
            if (nSpans != null && nSpans.length > 0) {
                for (NotesFontSizeSpan span : nSpans) {
                    int spanStart = contentEditText.getEditableText().getSpanStart(span);
                    contentEditText.getEditableText().getSpanEnd(span);
                    int textSize = span.getFontSize();
                    contentEditText.getEditableText().removeSpan(span);

                    // The font size span is split in two. One span runs from its old start to
                    // startSelection - 1, leaving out the newline. The other covers the new line.
                    // Each gets its own span from getSpanAt(6, textSize).
                    contentEditText.getEditableText().setSpan(getSpanAt(6, textSize), spanStart, startSelection - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    contentEditText.getEditableText().setSpan(getSpanAt(6, textSize), startSelection, endSelection, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            LeadingMarginSpan[] spans = contentEditText
                    .getEditableText()
                    .getSpans(contentEditText.getSelectionStart(),
                            contentEditText.getSelectionStart(),
                            LeadingMarginSpan.class);
            int type;
            if (spans != null && spans.length > 0) {
                for (LeadingMarginSpan span : spans
                        ) {
                    type = StaticUtils.getSpanType(span);
                    // One zero-width space is inserted for each type 7 or 8 span at the cursor.
                    // Two such spans give two characters.
                    if (type == 7 || type == 8) {
                        NoteLog.debug(TAG, "---insert extra space---onEditTextEnter   mContent.getSelectionStart()=" + contentEditText.getSelectionStart());
                        insertText(contentEditText.getSelectionStart(), (CharSequence) "\u200B");
                    }
                }
            }
        }
        // Reached only at the end of the normal path. The early returns above leave
        // editorActionFlag unchanged.
        editorActionFlag = false;
        expandContentHeight();
        updateInputMode();
    }

    private boolean isEnterWhenMultiWindow(int selectionStart) {
        boolean isEnter = true;
        //小窗口模式下只能在最后一行出现checkBoxSpan
        if (StaticUtils.isInMultiWindowMode(editWidget)) {
            String text = contentEditText.getText().toString();
            NoteLog.verboseIfEnabled(TAG, "<isEditTextEnterWhenMultiWindow> selectionStart: " +
                    selectionStart + ",lastEnterIndex: " + text.lastIndexOf("\n"));
            // In multi-window mode enter counts only on the last line. For "ab\ncd\n" the last
            // newline is at 5, so selectionStart must be 6.
            if (text.lastIndexOf("\n") != selectionStart - 1) {
                isEnter = false;
            }

        }
        return isEnter;
    }

}
