package com.android.notes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.table.component.TableSpan;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdExceptionUtils;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.BottomToolbar;
import java.util.regex.Pattern;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener,
        NotesInputConnection.OnBackspaceListener, TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {
    /**
     * Static, so shared by all instances; holds the last ACTION_DOWN position used for the up and
     * move thresholds.
     */
    private static float downY;
    private static float downX;
    public static String STATE_NEW = EditorActions.actionAdd;
    /**
     * STATE_EDIT is the view action, while MODE_EDIT is the edit action.
     */
    public static String STATE_EDIT = EditorActions.actionView;
    public static String MODE_EDIT = EditorActions.actionEdit;
    NotesSaveLoadHelper mNoteEditor;
    private SpeechHelper mSpeechHelper;
    private LayoutInflater layoutInflater;
    private PopupWindow mPopupWindow;
    Uri mNoteUri;
    private String mCurrentMode;
    private boolean mIsContextMenuItemClicked;
    private MotionEvent mLastTouchEvent;
    private LinedEditText mContentEditText;
    TitleEditText mTitleEditText;
    private CustomScrollView mScrollView;
    private FocusedEditState mFocusViewData;
    private AlertDialog mAlertDialog;
    private boolean mIsScrolling;
    private int mTouchPosition;
    private String tuyaSpanFile;
    private EditTuyaController tuyaController;
    boolean mIsActive;
    EditWidget mEditWidget;
    private Context mContext;
    private TextView mDateText;
    private BottomToolbar mBottomToolbar;
    private boolean mIsNoteSaving = false;
    private boolean mIsLocked = false;
    private boolean mIsRecordSpanMoving = false;
    private boolean mIsBusy = false;
    private boolean mHasCheckChanged = false;
    private RecordSpan mRecordSpan = null;
    private boolean hasPassword = false;
    private float mCurrentTouchX = 0.0F;
    private float mCurrentTouchY = 0.0F;
    private boolean mIsLongPress = false;
    private boolean mShouldStartTextDrag = false;
    private boolean mIsDrag = false;
    private boolean mIsLongTap = false;
    private ViewGroup mBottomSelectorContainer = null;

    private class NoteSavingListener implements NotesSaveLoadHelper.NoteSavingCallback {

        @Override
        public void onSaveFinished() {
            // The URI is taken before setEditMode runs. The summary and path updates go through
            // the UI handler and are dropped when there is none.
            mNoteUri = mNoteEditor.getNoteInfo().getUri();

            setEditMode(mNoteEditor.getState());
            if (mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSummaryView.setText(mNoteEditor.getNoteInfo().summary);
                        alarmHintText.setText(mNoteEditor.getNoteInfo().path);
                    }
                });
            }
        }

        @Override
        public void onSaveStarted() {
            NoteLog.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // Resets the counter and marks saving; touch handling on a tap clears mIsNoteSaving
            // again.
            activeNoteCount = 0;
            mIsNoteSaving = true;
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the clear-picture-cache action is handled; it evicts the bitmap cached for the
            // path in the "picture" extra.
            if (action.equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String path = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(path);
            }
        }

    }

    static class ColorShadowBuilder extends View.DragShadowBuilder {

        private Drawable shadowDrawable;

        ColorShadowBuilder(View view) {
            super(view);
            shadowDrawable = new ColorDrawable(Color.LTGRAY); // set shadow
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize,
                                           Point shadowTouchPoint) {

            int width = getView().getWidth();
            int height = getView().getHeight();

            shadowDrawable.setBounds(0, 0, width, height);

            // The shadow is half the view in each dimension, but the drawable is bounded to the
            // full view. A 400x200 view gives a 200x100 shadow showing only the top-left quarter
            // of the drawable.
            shadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * Define the status of editing text.
     */
    private class FocusedEditState {
        /**
         * Field initializers run before the constructor body, so the focused child is read once,
         * at the moment this object is built.
         */
        RelativeLayout focusedLayout = (RelativeLayout) mContentLayout2.getFocusedChild();
        LinedEditText mLinedEditText;
        int cursorPosition;

        /**
         * When the focused child is the content layout, the cursor defaults to the end of its
         * text. Otherwise mLinedEditText stays null and cursorPosition stays 0 until a setter is
         * called.
         */
        FocusedEditState() {
            if (null == mLinedEditText) {
                if (null != focusedLayout) {
                    if (focusedLayout.getId() == R.id.content) {
                        LinedEditText v = (LinedEditText) focusedLayout
                                .findViewById(R.id.line_edit_text);
                        mLinedEditText = v;
                        cursorPosition = mLinedEditText.getText()
                                .length();
                    }
                }
            } else {
                cursorPosition = mLinedEditText.getSelectionStart();
            }
        }

        public LinedEditText getEditText() {
            return mLinedEditText;
        }

        public void setCursorPosition(int offset) {
            cursorPosition = offset;
        }

        public void setEditText(LinedEditText editText) {
            mLinedEditText = editText;
        }
    }

    /**
     * Routes touches on the note body: doodle dialog, tables, checkbox toggles, picture and link
     * taps, record-span drags and long-press drags.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private Rect rectOfCurrentRecordSpanBack;
        private float xOfCurrentPictureOnScreenOfRecordDrag;
        private float yOfCurrentPictureOnScreenOfRecordDrag;
        private float lastXOfRecordDrag;
        private float lastYOfRecordDrag;
        private MotionEvent downEvent;

        private boolean mIsOnPictureTouched = false;

        // On ACTION_DOWN, finds out whether the touch lies on a doodle picture span.
        private void checkTuyaPictureTouched(MotionEvent event) {
            // Only ACTION_DOWN re-runs the hit test; later events of the gesture reuse its result,
            // so a drag that started on a picture keeps being forwarded.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mIsOnPictureTouched = false;
                int clickPosition = mContentEditText.getOffsetForPosition(event.getX(), event.getY());
                int maxLength = mContentEditText.length();
                EmptyNotesImageSpan[] pictureSpanList = mContentEditText.getEditableText().getSpans(0, mContentEditText.length(),
                        EmptyNotesImageSpan.class);
                for (EmptyNotesImageSpan it : pictureSpanList) {
                    int spanStart = mContentEditText.getEditableText().getSpanStart(
                            it);
                    int spanEnd = mContentEditText.getEditableText().getSpanEnd(it);
                    // The hit range includes both span ends; a picture span ending exactly at the
                    // end of the text never counts. The first matching span wins.
                    if (StaticUtils.isTuyaPicture(it.getFileName())
                            && (spanStart <= clickPosition)
                            && (clickPosition <= spanEnd)
                            && (spanEnd != maxLength)) {
                        mIsOnPictureTouched = true;
                        tuyaSpanFile = it.getFileName();
                        rectOfCurrentRecordSpanBack = it.getBounds2();
                        return;
                    }
                }
            }
        }

        // Forwards the touch to the doodle controller while its dialog is shown.
        private boolean handleTuyaTouch(MotionEvent event) {
            if (tuyaController == null) {
                return false;
            }
            boolean isPictureDialogShown = tuyaController.isShowing();
            if (isPictureDialogShown) {
                checkTuyaPictureTouched(event);
                if (mIsOnPictureTouched) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        openPicture(tuyaSpanFile);
                        xOfCurrentPictureOnScreenOfRecordDrag = event.getX();
                        lastXOfRecordDrag = xOfCurrentPictureOnScreenOfRecordDrag;
                        yOfCurrentPictureOnScreenOfRecordDrag = event.getY();
                        lastYOfRecordDrag = yOfCurrentPictureOnScreenOfRecordDrag;
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        lastXOfRecordDrag = event.getX();
                        lastYOfRecordDrag = event.getY();
                        downEvent = MotionEvent.obtain(event);
                    } else {
                        if (downEvent != null) {
                            // A pending cancel copy is replayed once as ACTION_MOVE at half the
                            // distance since the cancel. For example, tracked x 100, cancel at 100
                            // and the next event at 140 give a replayed x of 120. It is then
                            // dropped.
                            float midX = xOfCurrentPictureOnScreenOfRecordDrag + (event.getX() - lastXOfRecordDrag) / 2.0F;
                            float midY = yOfCurrentPictureOnScreenOfRecordDrag + (event.getY() - lastYOfRecordDrag) / 2.0F;
                            downEvent.setLocation(midX,
                                    (null != rectOfCurrentRecordSpanBack) ? midY - rectOfCurrentRecordSpanBack.top : midY);
                            downEvent.setAction(MotionEvent.ACTION_MOVE);
                            tuyaController.dispatchTouchEvent(downEvent);
                            downEvent = null;
                        }
                        // Tracked coordinates advance by the delta since the previous event rather
                        // than taking the raw value, so the cancel and replay above keep them
                        // continuous.
                        xOfCurrentPictureOnScreenOfRecordDrag += (event.getX() - lastXOfRecordDrag);
                        lastXOfRecordDrag = event.getX();
                        yOfCurrentPictureOnScreenOfRecordDrag += (event.getY() - lastYOfRecordDrag);
                        lastYOfRecordDrag = event.getY();
                    }
                    if (action != MotionEvent.ACTION_CANCEL) {
                        MotionEvent dispatchEvent = MotionEvent.obtain(event);
                        // Y is made relative to the picture's top bound when bounds were captured;
                        // otherwise the tracked screen position is sent unchanged.
                        dispatchEvent.setLocation(xOfCurrentPictureOnScreenOfRecordDrag,
                                (null != rectOfCurrentRecordSpanBack) ? yOfCurrentPictureOnScreenOfRecordDrag - rectOfCurrentRecordSpanBack.top
                                        : yOfCurrentPictureOnScreenOfRecordDrag);
                        tuyaController.dispatchTouchEvent(dispatchEvent);
                    }
                }
            }
            // Whenever the doodle dialog is showing, every touch is consumed, including touches
            // that miss the picture.
            return isPictureDialogShown;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Order matters: doodle dialog first, then tables, then active speech recognition,
            // which swallows all touches.
            if (handleTuyaTouch(event)) {
                return true;
            }
            if (onTableTouch(view, event)) {
                return true;
            }
            if ((mSpeechHelper != null)
                    && mSpeechHelper.isRecognizing()) {
                return true;
            }

            // Cancel coordinates are not recorded, so the last real touch position is kept.
            if (event.getAction() != MotionEvent.ACTION_CANCEL) {
                mCurrentTouchY = event.getY();
                mCurrentTouchX = event.getX();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    NoteLog.debug("EditWidgetFragment", "onTouch,ACTION_DOWN");
                    mIsLocked = false;
                    downY = event.getY();
                    downX = event.getX();
                    mShouldStartTextDrag = true;
                    mIsDrag = true;
                    mIsLongTap = false;
                    mLastTouchEvent = event;
                    String text = mContentEditText.getEditableText().toString();
                    int clickTouchPosition = mContentEditText.getOffsetForPosition(event.getX(), event.getY());
                    mTouchPosition = clickTouchPosition;
                    // The upper bound check keeps substring in range when the offset is the text
                    // length. Landing on either checkbox tag sets mIsLocked.
                    if ((clickTouchPosition >= 0)
                            && (clickTouchPosition + 1 <= text.length())
                            && NoteInfo.CHECKBOX_TAG.equals(text
                            .substring(clickTouchPosition,
                                    clickTouchPosition + 1))) {
                        mIsLocked = true;
                    } else if ((clickTouchPosition >= 0)
                            && (clickTouchPosition + 1 <= text.length())
                            && NoteInfo.UNCHECKBOX_TAG.equals(text.substring(clickTouchPosition,
                            clickTouchPosition + 1))) {
                        mIsLocked = true;
                    }
                    // Runs after the checkbox test so mIsLocked is already set even when the down
                    // is intercepted.
                    if (shouldInterceptDown(event)) {
                        return true;
                    }
                    int keyGrag = event.getFlags();
                    // 0x80000 marks a long press in the event flags
                    mIsLongPress = (keyGrag & 0x80000) == 0x80000;
                    mIsContextMenuItemClicked = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    mEditWidget.setRecordSpanTouched(false);
                    mIsRecordSpanMoving = false;
                    // Every up re-locks, whatever the down decided.
                    mIsLocked = true;
                    float clickY = event.getY();
                    if (mIsScrolling) {
                        if (STATE_EDIT.equals(mCurrentMode)) {
                            mEditWidget.refreshAudio();
                        }
                        mScrollView.unlockLayout();
                        mIsScrolling = false;
                    }
                    // In view mode, an up while the bottom selector is visible only hides it, with
                    // 200, and consumes the event.
                    if (EditorActions.actionView.equals(mCurrentMode)
                            && mBottomSelectorContainer != null
                            && mBottomSelectorContainer.getVisibility() == View.VISIBLE) {
                        hideBottomSelector(200);
                        return true;
                    }

                    if (STATE_NEW.equals(mNoteEditor.getState())) {
                        NoteLog.verboseIfEnabled("EditWidgetFragment", "ADD.changeLastEditTextLayoutParams");
                        expandContentHeight();
                    }
                    // Only vertical travel under 15 px counts as a tap. A larger travel goes to
                    // the record-span branch below.
                    if (Math.abs(clickY - downY) < 15.0F) {
                        NoteLog.debug("EditWidgetFragment", "onTouch,ACTION_UP state=" + mCurrentMode);
                        // Without focus state the up is left to the view's default handling.
                        if (mFocusViewData == null) {
                            NoteLog.debug("EditWidgetFragment", "ontouch, null == mFocusViewData, return false");
                            return false;
                        }
                        if (isClickNotesRecordSpanUp(event)) {
                            NoteLog.debug("EditWidgetFragment", "ontouch, isClickNotesRecordSpanUp, return true");
                            mIsRecordSpanMoving = false;
                            return true;
                        }
                        int clickPosition = mContentEditText.getOffsetForPosition(
                                event.getX(), event.getY());
                        boolean touchOutside;
                        if (view instanceof LinedEditText) {
                            mFocusViewData.setEditText((LinedEditText) view);
                            if (clickPosition < 0) {
                                NoteLog.debug("EditWidgetFragment", "clickPosition < 0 !!!");
                                return true;
                            }
                            int cursorPosition = mContentEditText
                                    .getSelectionStart();
                            boolean pictureHandled;
                            // A long tap skips picture handling so it cannot open a picture.
                            if (!mIsLongTap) {
                                pictureHandled = handlePictureSpanTouch(event);
                            } else {
                                pictureHandled = false;
                            }
                            if (pictureHandled) {
                                return pictureHandled;
                            }
                            // Location spans, table starts and a context-menu click consume the up
                            // without moving the cursor.
                            if (isClickOnLocationSpan(clickPosition) || isTableStartAt(clickPosition) || mIsContextMenuItemClicked) {
                                if ((mBottomSelectorContainer != null)
                                        && (mBottomSelectorContainer.getVisibility() == View.VISIBLE)
                                        && (!EditorActions.actionView.equals(mCurrentMode))) {
                                    hideBottomSelector(0);
                                }
                                return true;
                            }
                            NotesImageSpan[] imgSpan = mContentEditText.getEditableText()
                                    .getSpans(0, mContentEditText.getText().length(), NotesImageSpan.class);
                            new SpannableStringBuilder(mContentEditText.getEditableText().toString());
                            if (imgSpan.length > 0 && clickPosition >= 0) {
                                // a click right after an image on the left half of the screen
                                boolean breakFirstLine = false;
                                // In edit mode, a click landing exactly at an image's end on the
                                // left half of the screen selects the offset-in-span rule below.
                                if (mIsEditMode) {
                                    for (NotesImageSpan aImgSpan : imgSpan) {
                                        if (clickPosition == mContentEditText.getEditableText().getSpanEnd(aImgSpan)
                                                && event.getX() < mContext.getResources().getDisplayMetrics().widthPixels * 0.5) {
                                            breakFirstLine = true;
                                            break;
                                        }
                                    }
                                }

                                for (NotesImageSpan aImgSpan : imgSpan) {
                                    int imgSpanStart = mContentEditText.getEditableText()
                                            .getSpanStart(aImgSpan);
                                    int imgSpanEnd = mContentEditText.getEditableText()
                                            .getSpanEnd(aImgSpan);
                                    // Decides which spans reach the click handling below. In view
                                    // mode, the span must contain the click offset. In edit mode
                                    // without breakFirstLine, it must contain the offset one past
                                    // the click. In edit mode with breakFirstLine, it must contain
                                    // the click offset itself. Any other span is skipped.
                                    if ((mIsEditMode || imgSpanStart > clickPosition || clickPosition > imgSpanEnd)
                                            && (!mIsEditMode || !breakFirstLine
                                            || imgSpanStart > clickPosition || clickPosition > imgSpanEnd)) {
                                        if (!mIsEditMode || breakFirstLine) {
                                            continue;
                                        }
                                        if (imgSpanStart > clickPosition + 1 || clickPosition + 1 > imgSpanEnd) {
                                            continue;
                                        }
                                    }
                                    if (!isClickSpanBelowMargin(imgSpanEnd, event)) {
                                        NoteLog.debug("EditWidgetFragment", "----click imageSpan----start:" + imgSpanStart + "  end:" + imgSpanEnd
                                                + "  click:" + clickPosition + "  selectionStart:" + cursorPosition + "  getX:" + event.getX() + "  getY:"
                                                + event.getY());
                                        String editStr = mContentEditText.getEditableText()
                                                .toString();
                                        int checked; // 0=normal, 1=checked, 2=unchecked
                                        // A checkbox tag one past the click counts as clicked when
                                        // the touch is at line end, so a tap after an image on
                                        // that line still toggles it.
                                        if (mIsEditMode
                                                && ((clickPosition + 2) <= editStr.length())
                                                && NoteInfo.CHECKBOX_TAG.equals(editStr.substring(
                                                clickPosition + 1, clickPosition + 2))
                                                && isCursorAtLineEnd(event.getX(), event.getY(),
                                                clickPosition, imgSpanStart)) {
                                            checked = 1;
                                        } else if (mIsEditMode
                                                && ((clickPosition + 2) <= editStr.length())
                                                && NoteInfo.UNCHECKBOX_TAG.equals(editStr.substring(
                                                clickPosition + 1, clickPosition + 2))
                                                && isCursorAtLineEnd(event.getX(), event.getY(),
                                                clickPosition, imgSpanStart)) {
                                            checked = 2;
                                        } else {
                                            checked = 0;
                                        }
                                        int nextPosition = clickPosition + 1;

                                        // && binds tighter than ||, so this reads as (tag at the
                                        // click offset, within bounds) or checked == 1; the bounds
                                        // check does not guard the checked case.
                                        if (nextPosition <= editStr.length()
                                                && NoteInfo.CHECKBOX_TAG.equals(editStr.substring(
                                                clickPosition, nextPosition))
                                                || 1 == checked) {
                                            NoteLog.debug("EditWidgetFragment", "---click checkbox---");
                                            // With a password set, toggling is replaced by the
                                            // dialog and the event is consumed.
                                            if (hasPassword) {
                                                showDeleteDialog();
                                                return true;
                                            }
                                            if (1 == checked) {
                                                switchCheckboxImageSpan(false, false, nextPosition);
                                            } else {
                                                switchCheckboxImageSpan(false, false, clickPosition);
                                            }
                                            mHasCheckChanged = true;
                                            if (STATE_EDIT.equals(mCurrentMode)) {
                                                setModified(true);
                                                refreshCheckboxState();
                                            }
                                            // Returns false so the edit text still processes the
                                            // up after the toggle.
                                            return false;
                                        }

                                        if (nextPosition <= editStr.length()
                                                && NoteInfo.UNCHECKBOX_TAG.equals(editStr.substring(
                                                clickPosition, nextPosition))
                                                || (2 == checked)) {
                                            NoteLog.debug("EditWidgetFragment", "---click uncheckbox---");
                                            if (hasPassword) {
                                                showDeleteDialog();
                                                return true;
                                            }
                                            if (2 == checked) {
                                                switchCheckboxImageSpan(false, true, nextPosition);
                                            } else {
                                                switchCheckboxImageSpan(false, true, clickPosition);
                                            }
                                            mHasCheckChanged = true;
                                            if (STATE_EDIT.equals(mCurrentMode)) {
                                                setModified(true);
                                                refreshCheckboxState();
                                            }
                                            return false;
                                        }

                                        // Only spans longer than one character, touched below
                                        // their line and not by an edge swipe, are treated as a
                                        // picture touch.
                                        if ((imgSpanEnd - imgSpanStart) > 1
                                                && !isEdgeSwipe(event)
                                                && isTouchBelowLine(event.getY(), clickPosition, imgSpanStart)) {
                                            NoteLog.debug("EditWidgetFragment", "listener touch picture !");
                                            hideSoftKeyboard();
                                            int spanStart = mContentEditText.getEditableText().getSpanStart(aImgSpan);
                                            int spanEnd = mContentEditText.getEditableText().getSpanEnd(aImgSpan);
                                            // Needs a span of at least 30 characters (start + 15
                                            // <= end - 15), for example start 10 and end 40.
                                            // Either way the touch is consumed; the picture opens
                                            // only on a short tap. The file opened is the one
                                            // recorded by the last doodle hit test, not the file
                                            // of aImgSpan.
                                            if ((spanStart + 15) <= spanEnd - 15
                                                    && 0 <= spanStart
                                                    && 0 <= spanEnd
                                                    && spanEnd - 15 <= mContentEditText
                                                    .getText().toString().length()) {
                                                if (!mIsLongTap) {
                                                    openPicture(tuyaSpanFile);
                                                }
                                                return true;
                                            }
                                            NoteLog.debug("EditWidgetFragment", "onTouch : return true");
                                            return true;
                                        }
                                    }
                                }
                            }
                            if (mContentEditText.getAutoLinkMask() != 0) {
                                Spannable buffer = SpannableString.valueOf(mContentEditText.getText());
                                URLSpan[] links = mContentEditText.getUrls();
                                int len = links.length;

                                for (int i = 0; i < len; i++) {
                                    int start = buffer.getSpanStart(links[i]);
                                    int end = buffer.getSpanEnd(links[i]);

                                    // Skips empty or detached spans and those not covering the
                                    // click; the end offset is exclusive.
                                    if (end <= start || start < 0 || start > clickPosition
                                            || clickPosition >= end) {
                                        continue;
                                    }
                                    if (links[i].getURL().startsWith("tel:")) {
                                        boolean hasPhonePermission = false;
                                        if (PermissionUtils.requestReadPhoneStatePermission(mEditWidget)
                                                && PermissionUtils.requestCallPhonePermission(mEditWidget)) {
                                            hasPhonePermission = true;
                                        }
                                        NoteLog.debug("EditWidgetFragment", "===hasPhonePermission=" + hasPhonePermission);
                                        // For phone links, the touch is consumed only when a
                                        // permission request did not succeed; with both
                                        // permissions it returns false. Any other link returns
                                        // false on the first span hit.
                                        return !hasPhonePermission;
                                    }
                                    return false;
                                }

                                // Taps within 10 dp of the left edge are consumed when auto-link
                                // is on.
                                if (event.getX() < StaticUtils.dipToPx(mContext, 10)) {
                                    return true;
                                }
                            }
                            touchOutside = false;
                        } else {
                            // Outside the edit text, the same 10 dp left-edge rule applies before
                            // treating the tap as outside.
                            if (event.getX() < StaticUtils.dipToPx(mContext, 10)) {
                                return true;
                            }
                            NoteLog.debug("EditWidgetFragment", "---is Touching EditText Outside---");
                            touchOutside = true;
                        }
                        mIsNoteSaving = false;

                        if (hasPassword) {
                            showDeleteDialog();
                            return true;
                        }
                        if ((mBottomSelectorContainer != null)
                                && (mBottomSelectorContainer.getVisibility() == View.VISIBLE)
                                && (!EditorActions.actionView.equals(mCurrentMode))) {
                            // A long press or a handled picture touch hides the selector with 0;
                            // other taps hide the whole layout.
                            if (!mIsLongPress && !handlePictureSpanTouch(event)) {
                                hideBottomSelectorLayout(mBottomSelectorContainer, true);
                            } else {
                                hideBottomSelector(0);
                            }
                        }

                        // A checkbox right before or after the cursor position toggles as well
                        if ((mContentEditText.getAutoLinkMask() != 0) && !mIsEditMode
                                && !touchOutside && (clickPosition >= 0)) {
                            // The offset itself is tested before offset - 1, and checked before
                            // unchecked; the first match toggles and returns false.
                            if ((clickPosition + 1) <= mContentEditText.getText().length()) {
                                if (NoteInfo.CHECKBOX_TAG.equals(mContentEditText.getText()
                                        .toString().substring(clickPosition, clickPosition + 1))) {
                                    switchCheckboxImageSpan(false, false, clickPosition);
                                    mHasCheckChanged = true;
                                    if (STATE_EDIT.equals(mCurrentMode)) {
                                        setModified(true);
                                        refreshCheckboxState();
                                    }
                                    return false;
                                }
                                // The offset - 1 >= 0 test keeps substring from starting below
                                // zero at the start of the text.
                                if ((clickPosition - 1) >= 0
                                        && NoteInfo.CHECKBOX_TAG.equals(mContentEditText.getText()
                                        .toString().substring(clickPosition - 1, clickPosition))) {
                                    switchCheckboxImageSpan(false, false, clickPosition - 1);
                                    mHasCheckChanged = true;
                                    if (STATE_EDIT.equals(mCurrentMode)) {
                                        setModified(true);
                                        refreshCheckboxState();
                                    }
                                    return false;
                                }
                                if (NoteInfo.UNCHECKBOX_TAG.equals(mContentEditText.getText()
                                        .toString().substring(clickPosition, clickPosition + 1))) {
                                    switchCheckboxImageSpan(false, true, clickPosition);
                                    mHasCheckChanged = true;
                                    if (STATE_EDIT.equals(mCurrentMode)) {
                                        setModified(true);
                                        refreshCheckboxState();
                                    }
                                    return false;
                                }
                                if ((clickPosition - 1) >= 0
                                        && NoteInfo.UNCHECKBOX_TAG.equals(mContentEditText.getText()
                                        .toString().substring(clickPosition - 1, clickPosition))) {
                                    switchCheckboxImageSpan(false, true, clickPosition - 1);
                                    mHasCheckChanged = true;
                                    if (STATE_EDIT.equals(mCurrentMode)) {
                                        setModified(true);
                                        refreshCheckboxState();
                                    }
                                    return false;
                                }
                            }
                        }

                        // Must run before the title loses focusability below, because it depends
                        // on isFocusable still being true.
                        if ((mTitleEditText != null) && mTitleEditText.isFocusable()) {
                            refreshVoiceButtonState(mNoteEditor.getNoteInfo()
                                    .getLevel());
                        }

                        if (null != mTitleEditText) {
                            mTitleEditText.clearFocus();
                            mTitleEditText.setFocusable(false);
                            mTitleEditText.setFocusableInTouchMode(false);
                        }

                        // An outside tap moves the cursor to the end of the text; an inside tap
                        // uses the click offset, and a negative offset is consumed without
                        // reloading.
                        if (touchOutside) {
                            reloadEditor(mContentEditText.getText().length(), true);
                        } else {
                            if (clickPosition < 0) {
                                return true;
                            }
                            reloadEditor(clickPosition, true);
                        }
                        // Only an outside tap scrolls, so the cursor placed at the end becomes
                        // visible.
                        if (touchOutside) {
                            mScrollView.onScroll();
                        }
                    } else {
                        NoteLog.debug("EditWidgetFragment",
                                "onTouch,ACTION_UP,OutSide RecordSpan,mRecordSpanHorizontalMove:"
                                        + mIsRecordSpanMoving);
                        // Forwards the up to the record span only while it was being moved.
                        // Failures are logged and reported, not rethrown.
                        if (mIsRecordSpanMoving && (null != mRecordSpan)) {
                            try {
                                mRecordSpan.onTouch(null, event);
                            } catch (Exception ex) {
                                NoteLog.error("EditWidgetFragment", ex.getMessage());
                                VcdExceptionUtils.reportException("WidgetRecordSpanTouch", "IllegalArgumentException");
                            }
                        }
                        // In view mode or with a popup showing, the edit text is made unfocusable
                        // after a drag-sized up.
                        if ((EditorActions.actionView.equals(mCurrentMode) || isPopupShowing())
                                && mFocusViewData != null) {
                            View editTextView = mFocusViewData.getEditText();
                            if (null != editTextView) {
                                editTextView.setFocusable(false);
                                editTextView.setFocusableInTouchMode(false);
                            }
                        }
                    }
                    mIsRecordSpanMoving = false;
                    mIsContextMenuItemClicked = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // In view state, horizontal travel of 15 px or more is released unless a
                    // record span is playing or being moved.
                    if ((Math.abs(event.getX() - downX) >= 15.0F)
                            && EditorActions.actionView.equals(mNoteEditor.getState())) {
                        if (!isPlayingRecordSpan(mRecordSpan) && !mIsRecordSpanMoving) {
                            return false;
                        }
                    }
                    // Vertical travel of 5 px, a smaller limit than the 15 px tap test on up,
                    // releases the move unless a record span is moving.
                    if ((Math.abs(event.getY() - downY) >= 5.0F)
                            && (!mIsRecordSpanMoving)) {
                        return false;
                    }
                    // Audio stops only in the STATE_EDIT mode, and the layout is locked; both are
                    // undone on ACTION_UP when mIsScrolling is set.
                    if (isPlayingRecordSpan(mRecordSpan) && isClickNotesRecordSpanMove(event)) {
                        mIsScrolling = true;
                        if (STATE_EDIT.equals(mCurrentMode)) {
                            mEditWidget.stopAudio();
                        }
                        mScrollView.lockLayout();
                        return true;
                    }
                    if (mIsLongPress) {
                        mIsDrag = false;
                        if (mShouldStartTextDrag) {
                            mContentEditText.getOffsetForPosition(event.getX(), event.getY());
                            boolean isSpanPicture = handlePictureSpanTouch(event);

                            int cursorPosition = mContentEditText.getSelectionStart();
                            int secondPosition = mContentEditText.getSelectionEnd();

                            boolean hasImageTag;
                            // Bounds are checked before subSequence; an inverted or out-of-range
                            // selection counts as having no image tag.
                            if (cursorPosition >= 0
                                    && cursorPosition <= secondPosition
                                    && secondPosition <= mContentEditText.getText().length()) {
                                CharSequence selectText = mContentEditText.getText()
                                        .subSequence(cursorPosition, secondPosition);

                                // Non-greedy and case-insensitive; any match anywhere in the
                                // selection marks it as holding an image.
                                hasImageTag = Pattern.compile(
                                        "__END_OF_PART__IMG_.*?__END_OF_PART__",
                                        Pattern.CASE_INSENSITIVE).matcher(
                                        selectText).find();
                            } else {
                                hasImageTag = false;
                            }
                            // The external picture drag runs before the text drag, and both get
                            // the same flags.
                            startDragPictureToExternal(view, isSpanPicture, hasImageTag);
                            startDragText(view, isSpanPicture, hasImageTag);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    NoteLog.debug("EditWidgetFragment", "onTouch,ACTION_CANCEL");
                    // The record-span touched state is taken from the cancel position, while
                    // ACTION_UP always clears it.
                    boolean istouch = isTouchingRecordSpan(mContentEditText, event);
                    mEditWidget.setRecordSpanTouched(istouch);
                    mIsRecordSpanMoving = false;
                    if ((view instanceof LinedEditText)
                            && (isClickNotesRecordSpanCancel(event))) {
                        return true;
                    }
                    mIsContextMenuItemClicked = false;
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };
}
