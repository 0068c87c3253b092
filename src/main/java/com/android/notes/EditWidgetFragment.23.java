package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.command.CommandQueue;
import com.android.notes.command.table.TableTextChange;
import com.android.notes.command.table.TableTextCommand;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.edit.EditEventHandler;
import com.android.notes.insertbmpplus.BitmapCacheHelper;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.insertbmpplus.HalfBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteEditorCallback;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.table.TableLayout;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.table.component.TableComponentManager;
import com.android.notes.table.component.TableSpan;
import com.android.notes.table.item.TableCell;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.AnimateImageView;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TextViewNumber;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.VoiceAnimatedView;
import com.android.notes.widget.bottomtool.StateButton;

import kotlin.Unit;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.TimePickerListener, EditEventHandler.OnBackspaceListener, TableSpan.ClickListener,
        LinedEditText.OnTextViewChangeListener {

    public static String STATE_NEW = EditorActions.actionAdd;
    public static String MODE_EDIT = EditorActions.actionEdit;

    NotesSaveLoadHelper noteEditor;

    public static int activeNoteCount = 0;
    TitleEditText titleEditText;
    private TextView alarmHintText;
    private TextViewNumber speechDurationText;
    private TextView speechHintText;
    private TextView titleView;

    private boolean keepOriginal = true;
    private boolean isNoteSaving = false;
    private VoiceAnimatedView voiceAnimView = null;
    private ProgressDialog progressDialog = null;

    private ViewGroup animatedLayout = null;
    private ViewGroup overlayLayout = null;

    Uri noteUri;

    private String currentMode;
    private boolean isNewNote = false;
    private int selectionStart = 0;
    private int selectionEnd = 0;
    private CharSequence savedText;
    private long lastEditTime;
    private RecordSpanHelper recordManager;
    private boolean speechPending = false;
    private int leadingMargin;

    private ImageView clearButton;
    private AlertDialog deleteDialog;
    private RecordSpan currentRecordSpan = null;
    private EditTuyaController tuyaController;

    private boolean isSoftKeyboardVisible = false;
    private AlertDialog alertDialog2;

    private SpeechHelper speechHelper;

    private int appWidgetMode = 0;

    private LinedEditText contentEditText;
    private CustomScrollView scrollView;
    private RelativeLayout pictureContainer;
    private LinearLayout contentLayout2;
    private TableWrapperLayout tableLayout;
    private Context context;
    EditWidget editWidget;
    public boolean alarmEnabled = false;
    private boolean isEdited = false;
    private boolean isStarted;
    private boolean pictureModeChanged = false;

    private StateButton toolbarButton;
    private StateButton actionButton;
    private StateButton optionButton;
    private StateButton toggleButton;
    private StateButton modeButton;

    @Override
    public void insertTable(final TableSpan span) {
        // An open overlay is closed first so the table overlay is not shown on top of it.
        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            setEditMode(0);
        }
        reloadEditor(0, true);
        // Point-into-view stays off while the floating table is shown; setEditable turns it back
        // on when the table is committed.
        contentEditText.setPointIntoViewEnabled(false);
        // Posted so the span's origin and the edit text's padding and top are read after layout.
        contentEditText.post(new Runnable() {
            @Override
            public void run() {
                // The inline span is disabled while the floating table stands in for it.
                span.disable();
                // This snapshot becomes the "old text" of the first table undo command.
                savedText = contentEditText.getText().subSequence(0, contentEditText.getText().length());
                // Span origin is moved into the parent's coordinates. For example, origin (10,
                // 200) with padding start 16, padding top 8 and top 40 gives (26, 248).
                Point point = new Point(span.getOrigin());
                point.offset(contentEditText.getPaddingStart(), contentEditText.getPaddingTop()
                    + contentEditText.getTop());
                StaticUtils.displayWidth = getElapsedTime();
                String[][] tableData = span.getCells();
                Point p = span.getTouchedCell();
                tableLayout.setTableSkin(noteEditor.getNoteInfo().getSkinType());
                // The touched cell's y is passed before its x.
                tableLayout.setTableData(tableData, StaticUtils.displayWidth, p.y, p.x);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)tableLayout.getLayoutParams();
                // The wrapper's own margins are subtracted so the cells land on the span's drawn
                // position.
                lp.setMarginStart(point.x - TableWrapperLayout.marginLeft);
                lp.topMargin = point.y - TableWrapperLayout.marginTop;
                // the tag keeps the span start of the table being edited
                tableLayout.setTag(0x3000000, contentEditText.getText().getSpanStart(span));
                tableLayout.setLayoutParams(lp);
                tableLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Any focus change of the content edit text, gained or lost, commits an open table without
     * saving.
     */
    void onViewFocusChanged(View view, boolean hasFocus) {
        if (view == contentEditText) {
            setEditable(false);
        }
    }

    class InnerTableListener implements TableLayout.TableChangeListener {
        @Override
        public void onCleared() {
            if (tableLayout.getVisibility() == View.VISIBLE) {
                TableComponentManager comp = (TableComponentManager)ComponentManager.getManager(1, null);
                TableSpan span = comp.replaceTableSpan(contentEditText, tableLayout.getTableData(), -1);
                if (span != null) {
                    span.disable();
                }
            }
        }

        @Override
        public void onTableTextChanged(TableTextChange textChange) {
            // A command is recorded only while the command queue is empty. Otherwise this change
            // updates neither the text nor savedText here.
            if (hasEditWidget() && CommandQueue.getInstance().isEmpty()) {
                TableComponentManager comp = (TableComponentManager)ComponentManager.getManager(1, null);
                setModified(true);
                TableTextCommand cmd = new TableTextCommand(new TableTextChange(textChange), tableLayout,
                        contentEditText);
                // Without a snapshot, the whole current text serves as the old text.
                CharSequence oldText = savedText != null ? savedText : contentEditText.getText().subSequence(0,
                        contentEditText.getText().length());
                CharSequence text = comp.replaceTableContent(contentEditText, tableLayout.getTableData(), -1);
                // Becomes the old text of the next table change.
                savedText = text;
                int expectTag = 0;
                // A missing tag, or the -1 written when the table closes, gives a start of 0.
                Object object = tableLayout.getTag(0x03000000);
                if (object instanceof Integer) {
                    expectTag = (Integer)object;
                    expectTag = expectTag >= 0 ? expectTag : 0;
                }

                // The command is dropped and logged when the start lies past the new text.
                if (expectTag <= text.length()) {
                    cmd.initCommand2(oldText, text, expectTag, 0, 0, text.length());
                    cmd.setExpectedTag(expectTag);
                    CommandQueue.getInstance().addCommand(cmd);
                    if (EditWidgetFragment.this.editWidget != null) {
                        EditWidgetFragment.this.editWidget.updateTitleButtons();
                    }
                } else {
                    Logger.d("EditWidgetFragment", "<InnerTableFocusChangedListener onTableTextChanged> start > length");
                }
            }
        }

        @Override
        public void onFocusItemChanged(TableCell cell) {
        }

        @Override
        public void onAvailableWordsChanged(int availableWords) {
            Resources res = context.getResources();
            // Shown count is 9999 minus the words still available. For example, 9000 available
            // shows 999.
            String number = String.format(res.getString(R.string.count_note_word), (9999 - availableWords));
            // Only the latest count message stays queued.
            uiHandler.removeMessages(4099);
            Message msg = Message.obtain();
            msg.obj = number;
            msg.what = 4099;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveStarted() {
            Logger.d("EditWidgetFragment", "---enter onNoteSaving---");
            // Resets the shared static counter whenever any save begins.
            activeNoteCount = 0;
            isNoteSaving = true;
        }

        @Override
        public void onSaveFinished() {
            // The URI is read after saving, so a new note picks up the URI it was just given.
            noteUri = noteEditor.getNoteInfo().getUri();
            setEditMode(noteEditor.getState());

            // With no handler, the title and alarm labels are not refreshed.
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().titleText);
                        alarmHintText.setText(noteEditor.getNoteInfo().alarmText);
                    }
                });
            }
        }

    }

    private class SpeechRecognizeCallback implements NoteEditorCallback {

        @Override
        public void onNoteIdChanged(long l) {
            // The cast applies to l before the division, so 7500 gives 7. Values beyond int range
            // wrap and may turn negative. Only 0 to 10 seconds are shown.
            int second = (int)l / 1000;
            if (second > 10 || second < 0) {
                return;
            }
            Resources res = context.getResources();
            String format = String.format(res.getString(R.string.can_also_say_x_seconds), second);
            speechHintText.setText(format);
        }

        @Override
        public void onResult(boolean finalResult, String mResult) {
            try {
                // A reversed range is collapsed to its start before replacing.
                if (selectionStart > selectionEnd) {
                    Logger.e("EditWidgetFragment", "<SpeechRecognizeCallBack getResult> start > end, end = start!");
                    selectionEnd = selectionStart;
                }

                contentEditText.getEditableText().replace(selectionStart, selectionEnd, mResult);

                // selectionStart stays fixed and the end follows the cursor, so each later result
                // replaces the range from the same start.
                selectionEnd = contentEditText.getSelectionStart();
                Logger.vIfEnabled("EditWidgetFragment", "<SpeechRecognizeCallBack getResult> start: " + selectionStart
                        + ", end: " + selectionEnd);
            } catch (Exception e) {
                Logger.e("EditWidgetFragment", "<SpeechRecognizeCallBack getResult> e: " + e);
                e.printStackTrace();
                int contentLength = contentEditText.length();
                Logger.d("EditWidgetFragment", "<SpeechRecognizeCallBack getResult> Exception start: " + selectionStart
                        + ", end: " + selectionEnd + ", length: " + contentLength);
                // After a failure, the range is pulled back inside the text: a start past the end
                // moves both to the cursor, otherwise only the end is clamped.
                if (selectionStart >= contentLength) {
                    selectionStart = contentEditText.getSelectionStart();
                    selectionEnd = selectionStart;
                } else if (selectionEnd > contentLength) {
                    selectionEnd = contentLength;
                }

                int screenHeight = editWidget.getWindow().getDecorView().getHeight();
                int scrollViewHeight = scrollView.getHeight();
                // The keyboard counts as shown when the scroll view is under 67% of the window
                // height. For example, a 2400 px window gives 1608 px.
                final double exceptHeight = screenHeight * 0.67;
                boolean isShowInputKeyboard = (scrollViewHeight < exceptHeight);
                String tipsInfo = "SpeechRecognizeCallBack getResult, content length: " + contentLength
                        + ", input Pkgname: " + StaticUtils.getDefaultInputMethodPackage(context)
                        + ", isShowInputKeyboard: " + isShowInputKeyboard + ", screenHeight: " + screenHeight
                        + ", scollViewHeight: " + scrollViewHeight + ". ";
                VcdAssistantUtils.reportError(603, tipsInfo
                        + VcdAssistantUtils.getStackTraceString(e));
            }
        }

        @Override
        public void onReset() {
            Logger.vIfEnabled("EditWidgetFragment", "<SpeechRecognizeCallBack onRecognizeEnd>.");

            if (voiceAnimView != null) {
                voiceAnimView.endVoiceAnimation();
            } else {
                Logger.e("EditWidgetFragment", "<SpeechRecognizeCallBack onRecognizeEnd> mSpeechAnimatedView == null!");
            }

            hideTargetLayoutAnimation(animatedLayout);
            speechHintText.setText(context.getString(R.string.please_speak));
            uiHandler.removeMessages(4098);
            speechDurationText.setText("00:00");
            if (speechHelper != null && speechHelper.isSpeechStoreEnabled()) {
                recordManager.getRecordSpan();
                if (currentRecordSpan != null) {
                    RecordInfo info = currentRecordSpan.getRecord();
                    // A record in state 2 moves to state 3, and the note is marked modified.
                    if (info != null && info.state == 2) {
                        info.state = 3;
                        currentRecordSpan.updateRecord(info);
                        setModified(true);
                    }
                }
                resetRecorder();
            }

            setToolbarVisible(true);
            // Keep-screen-on is cleared when recognition ends.
            editWidget.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onAttributeChanged(int attri, String value) {
            Logger.d("EditWidgetFragment", "<onInitFailed> unable to speech.");
        }

        @Override
        public void onFinish() {
            // The pending flag is consumed once, so message 8 is sent at most once per request.
            if (speechPending) {
                speechPending = false;
                uiHandler.sendEmptyMessage(8);
            }
        }

        @Override
        public void onAttributeRemoved(int errorCode, String errorStr) {
            Logger.d("EditWidgetFragment", "<onRecognizeError> code: " + errorCode + ", msg: " + errorStr);
            // Codes 15000 to 15999 get a network toast. Network type -1 selects the "networking
            // failed" text.
            if (errorCode >= 15000 && errorCode <= 15999) {
                if (NetworkHelper.getInstance().getNetworkType() == -1) {
                    Toast.makeText(context,
                            context.getString(R.string.networking_failed_and_dictation_was_not_possible),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.network_abnormal_unable_to_dictation), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // Other codes toast only when isStarted is false.
                if (!isStarted) {
                    Toast.makeText(context,
                            context.getString(R.string.network_abnormal_unable_to_dictation), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

    }

    /**
     * Captures the focused content line and a cursor position at the end of its text.
     */
    private class FocusedEditState {
        RelativeLayout focusedLayout = null;
        LinedEditText editText;
        int cursorPosition;

        FocusedEditState() {
            // The focused child must be a RelativeLayout or null, or the cast throws.
            focusedLayout = (RelativeLayout)contentLayout2.getFocusedChild();
            if (editText == null) {
                // Only a child with id content supplies an edit text. Otherwise editText stays
                // null and cursorPosition stays 0.
                if (focusedLayout != null && focusedLayout.getId() == R.id.content) {
                    editText = focusedLayout.findViewById(R.id.line_edit_text);
                    cursorPosition = editText.getText().length();
                }
            } else {
                cursorPosition = editText.getSelectionStart();
            }
        }

        public void setEditText(LinedEditText editText) {
            this.editText = editText;
        }

        public LinedEditText getEditText() {
            return editText;
        }

        public void setCursorPosition(int position) {
            cursorPosition = position;
        }

    }

    private void removePicture(final EmptyNotesImageSpan span) {
        span.removeSpan(contentEditText.getEditableText());
        setModified(true);
        // Removal is saved at once.
        saveNote();
    }

    @Override
    public void insertImage(EmptyNotesImageSpan selectedSpan) {
        VcdAssistantUtils.sendEventWithVarargs("054|001|01|040", true, "module_name", "4");
        // The span is looked up by file name, so the one actually in the text is animated and
        // removed. Removal runs only after the delete animation ends.
        EmptyNotesImageSpan findSpan = EmptyImageSpanEssentialUtils.findSpan(contentEditText.getEditableText(),
            selectedSpan.getFileName());
        if (findSpan != null) {
            AnimateImageView photoView = AnimateImageView.create(context, (ViewGroup)contentEditText.getParent());

            findSpan.animateDelete(contentEditText, photoView, () -> removePicture(findSpan));
        } else {
            Logger.d("EditWidgetFragment", "EmptyImageSpan is null");
        }

    }

    @Override
    public void switchPictureMode(EmptyNotesImageSpan span) {
        // A null span leaves the picture mode unchanged.
        if (span != null) {
            keepOriginal ^= true;
            // Picture mode 1 means keepOriginal is true, and 0 means false.
            noteEditor.getNoteInfo().setPictureMode(keepOriginal ? 1 : 0);
            noteEditor.getNoteInfo().setChanged(true);
            pictureModeChanged = true;
            if (keepOriginal) {
                VcdAssistantUtils.sendEventWithVarargs("054|001|01|040", true, "module_name", "1");
            } else {
                VcdAssistantUtils.sendEventWithVarargs("054|001|01|040", true, "module_name", "2");
            }
            Logger.d("EditWidgetFragment", "<switchPictureMode> mSmallPicture: " + keepOriginal);
            animatePictureModeChange(span);
        }
    }

    /**
     * Fades the text and images out over 200 ms, switches the mode, then moves a copy of the image
     * from its old rect to its new one.
     */
    private void animatePictureModeChange(EmptyNotesImageSpan span) {
        AnimateImageView imageView = AnimateImageView.create(context, pictureContainer);
        imageView.bindImage(contentEditText, span, null);
        imageView.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scrollAnimator = ObjectAnimator.ofFloat(scrollView, "imageAlpha", 1.0f, 0.0f);
        ObjectAnimator editAnimator = ObjectAnimator.ofFloat(contentEditText, "alpha", 1.0f, 0.0f);
        set.setDuration(200L);
        if (keepOriginal) {
            set.setInterpolator(new PathInterpolator(0.5f, 0.55f, 0.4f, 1.0f));
        } else {
            set.setInterpolator(new PathInterpolator(0.28f, 0.38f, 0.23f, 0.99f));
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Editing is blocked while the fade runs.
                contentEditText.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The old rect is copied before applyPictureMode relayouts the content.
                Rect startRect = new Rect(span.getImageRect());
                applyPictureMode();
                // Posted so the new layout is in place before the span is looked up again.
                uiHandler.post(() -> moveToNewPosition(span, imageView, startRect));
            }

            // the span is rebuilt after the mode change, so look it up again before animating to it
            private void moveToNewPosition(EmptyNotesImageSpan oldSpan, AnimateImageView view, Rect startRect) {
                BitmapCacheHelper.getInstance(context).clearCache();
                HalfBitmapCache.getInstance().clearCache();
                EmptyNotesImageSpan newSpan = EmptyImageSpanEssentialUtils.findSpan(
                        contentEditText.getEditableText(), oldSpan.getFileName());
                if (newSpan != null) {
                    Rect endRect = EmptyImageSpanEssentialUtils.getSpanRect(newSpan, scrollView);
                    animateImageSwitch(view, startRect, endRect, newSpan);
                } else {
                    // With no matching span there is no move, and editing is re-enabled here.
                    contentEditText.setEnabled(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade re-enables editing.
                contentEditText.setEnabled(true);
            }
        });
        set.play(scrollAnimator).with(editAnimator);
        set.start();
    }

    private void applyPictureMode() {
        contentEditText.setSmallPictureMode(keepOriginal);
        scrollView.refreshContent();
    }

    private void animateImageSwitch(AnimateImageView view, Rect startRect, Rect endRect, EmptyNotesImageSpan span) {
        scrollView.setAnimating(true);
        view.startTransition(startRect, endRect, span, 0, alpha -> onImageAlphaUpdate(alpha),
                () -> onImageAnimationEnd(endRect, startRect, span));
    }

    /**
     * The callback is typed to return Unit, and null is what is returned.
     */
    private Unit onImageAlphaUpdate(Float alpha) {
        scrollView.setImageAlpha(alpha);
        contentEditText.setAlpha(alpha);
        return null;
    }

    private Unit onImageAnimationEnd(Rect endRect, Rect startRect, EmptyNotesImageSpan span) {
        // Scrolls only when the image moved up, that is, when the end center lies above the start
        // center.
        if (endRect.centerY() < startRect.centerY()) {
            uiHandler.post(() -> scrollToImage(span));
        }
        scrollView.setAnimating(false);
        return null;
    }

    private void scrollToImage(EmptyNotesImageSpan span) {
        // Leaves two title heights above the image. For example, y 1200 with a 60 px title scrolls
        // to 1080.
        scrollView.smoothScrollToPosition(0, span.getPosition(contentEditText).y - titleEditText.getHeight() * 2);
    }

    /**
     * Acts only while the floating table is visible: writes its data back into the span and closes
     * it. Saving happens only when editable is true.
     */
    @Override
    public void setEditable(boolean editable) {
        if (tableLayout.getVisibility() == View.VISIBLE) {
            TableComponentManager comp = (TableComponentManager)ComponentManager.getManager(1, null);
            comp.setData(tableLayout.getTableData());
            comp.replaceTableSpan(contentEditText, tableLayout.getTableData(), -1);
            setModified(true);
            if (editable == true) {
                saveNote();
            }

            // -1 marks that no table is being edited.
            tableLayout.setTag(0x3000000, -1);
            tableLayout.dismissToolbar();
            tableLayout.setVisibility(View.GONE);
            contentEditText.setPointIntoViewEnabled(true);
        }
    }

    @Override
    public int getEditorType() {
        return noteEditor.getNoteInfo().getSkinType();
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cached bitmap is keyed by the picture path in the extra.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String mPicturePath = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(mPicturePath);
            }
        }

    }

    private class TuyaSaveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored without an edit widget.
            if (!hasEditWidget()) {
                return;
            }
            if ("com.vivo.notes.SAVE_TUYA_ACTION".equals(intent.getAction())) {
                // op_type 2 updates and saves, 3 removes and saves, and 0 refreshes without
                // saving. The default 1 changes no span.
                int op_type = intent.getIntExtra("op_type", 1);
                boolean is_hide_tuya_view = intent.getBooleanExtra("is_hide_tuya_view", true);
                if (is_hide_tuya_view && isTextMode()) {
                    contentEditText.setFocusable(true);
                    contentEditText.setCursorVisible(true);
                    contentEditText.setFocusableInTouchMode(true);
                    contentEditText.requestFocus();
                }
                if (op_type == 2) {
                    updateTuya(intent);
                    doSave(true);
                } else if (op_type == 3) {
                    removeTuyaSpan(intent);
                    doSave(true);
                } else if (op_type == 0) {
                    refreshTuyaSpan(intent);
                }
                if (is_hide_tuya_view == true) {
                    // Closing the drawing view restores a 150 dp bottom padding on the content.
                    contentEditText.setPadding(
                        contentEditText.getPaddingLeft(),
                        contentEditText.getPaddingTop(),
                        contentEditText.getPaddingRight(),

                            StaticUtils.dipToPx(context, 150));
                    if (tuyaController != null) {
                        tuyaController.hide();
                    }
                    // Outside text mode the pager is unlocked; in text mode the keyboard is shown.
                    if (isTextMode() == false) {
                        if (editWidget != null) {
                            editWidget.unlockPager();
                        }
                    }
                    if (isTextMode() == true) {
                        showSoftKeyboard(contentEditText);
                    }
                }
            }
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String reason = intent.getStringExtra("reason");
            // The "isChangeTuya" flag is read and cleared on every broadcast, before the reason is
            // checked.
            isEdited = NotesUtils.getBooleanPref(context, "isChangeTuya");
            NotesUtils.saveBoolean(context, "isChangeTuya", false);
            // String.valueOf turns a missing reason into "null", so such broadcasts stop here.
            if (String.valueOf(reason).equals("null")) {
                return;
            }
            if (reason.equals("homekey")) {
                Logger.d("EditWidgetFragment", "---homekey has touched---");
                // Only ROM versions strictly between 0 and 4 clear flagF.
                if (StaticUtils.getRomVersion() < 4.0f
                        && StaticUtils.getRomVersion() > 0.0f) {
                    StaticUtils.flagF = false;
                    Logger.d("EditWidgetFragment", "homekey set isNoteChooserActivityFocus="
                            + StaticUtils.flagF);
                }

                if (uiHandler != null) {
                    // flagE is set now and again 300 ms later.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StaticUtils.flagE = true;
                        }
                    }, 300);
                }
                isNewNote = true;
                StaticUtils.flagE = true;
                if (deleteDialog != null) {
                    Logger.d("EditWidgetFragment", "mDialog != null..");
                    dismissDialog2(deleteDialog);
                }
                if (isNewNote) {
                    Logger.d("EditWidgetFragment", "mKeyHomeFlag..");
                    // On the home key, one outcome is taken in this order: a showing progress
                    // dialog finishes the activity, a visible keyboard finishes and removes the
                    // task, otherwise edit or new mode saves and finishes only when appWidgetMode
                    // is 2.
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        Logger.d("EditWidgetFragment", "mActivity.finish()..");
                        editWidget.finish();
                    } else if (isSoftKeyboardVisible) {
                        Logger.d("EditWidgetFragment",
                            "---home--- camera or gallery in background, finsh and remove Task!");
                        editWidget.finishAndRemoveTask();
                    } else if (MODE_EDIT.equals(currentMode)
                            || STATE_NEW.equals(currentMode)) {

                        Logger.d("EditWidgetFragment", "EDIT.equals(mState)..");
                        if (!isSoftKeyboardVisible) {
                            Logger.d("EditWidgetFragment", "!mLaunchPicFlag..");
                            if (alarmEnabled) {
                                StaticUtils.flagD = true;
                            }
                            if (appWidgetMode == 2) {
                                Logger.d("EditWidgetFragment",
                                        "From AppWidgetConfig == is New");
                                saveAndFinish();
                            }
                        }
                    }
                }
            } else if (reason.equals("recentapps")) {
                Logger.d("EditWidgetFragment", "---menukey has touched---");
                if (uiHandler != null) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StaticUtils.flagE = true;
                        }
                    }, 300);
                }
                // Recent apps closes both dialogs.
                dismissDialog2(deleteDialog);
                dismissDialog2(progressDialog);
            }
        }

    }

    /**
     * Drag shadow drawn as a plain light gray fill.
     */
    static class ColorShadowBuilder extends View.DragShadowBuilder {

        private Drawable shadowDrawable;

        ColorShadowBuilder(View view) {
            super(view);
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            int width, height;
            width = getView().getWidth();
            height = getView().getHeight();
            shadowDrawable.setBounds(0, 0, width, height);
            // The shadow is half the view's size: a 400x100 view gives 200x50. The drawable keeps
            // the full bounds, and the touch point is left as passed in.
            outShadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }

    }
}
