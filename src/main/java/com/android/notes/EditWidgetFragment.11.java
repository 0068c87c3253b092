package com.android.notes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.autolink.AutolinkDialogHandler;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.edit.BackspaceWatcher;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.javabean.NoteRef;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.table.component.TableSpan;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.tuya.TuyaSpan;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.StateButton;
import com.vivo.app.VivoContextListDialog;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 便签编辑界面
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, BackspaceWatcher.OnBackspaceListener,
        TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {

    private static final String TAG = "EditWidgetFragment";

    public static String STATE_NEW = EditorActions.ACTIONADD;

    public static String STATE_EDIT = EditorActions.ACTIONVIEW;

    public static String MODE_EDIT = EditorActions.ACTIONEDIT;

    private RelativeLayout headerLayout;

    private RelativeLayout rootLayout;

    private StateButton alarmOffButton;

    private StateButton alarmOnButton;

    private StateButton voiceButton;

    private StateButton toolButton;

    private ImageView attachmentIcon;

    private SeekBar fontSizeSeekBar;

    NotesSaveLoadHelper mNoteEditor; // 保存工具类

    private SpeechHelper speechHelper;

    private LayoutInflater layoutInflater; // 布局解析器

    private File pictureFile;

    private String cameraPath;

    Uri noteUri;  // 便签Uri

    private String currentMode; // 当前编辑模式

    private LinedEditText contentEditText;

    TitleEditText titleEditText; // 标题

    private CustomScrollView scrollView;

    private ImageView alarmIcon2;

    private FocusedEditState focusState; // 编辑控件焦点状态记录类

    private VivoContextListDialog contextDialog;

    private AlertDialog alertDialog;

    private VivoContextListDialog contextDialog2;

    private VivoContextListDialog contextDialogC;

    private VivoContextListDialog contextDialog3;

    private AlertDialog alertDialog2;

    private AlertDialog clearDialog;

    private AlertDialog dialogC;

    private String cameraThumbPath;

    private EmptyImageSpanEssentialUtils mImageTool;

    private TextView alarmModeText; // 闹钟模式

    private int alarmMode;  // 闹钟模式

    private long alarmTime;

    private String tuyaFileName;

    private String tuyaThumbName;

    private EditTuyaController tuyaController; // 涂鸦编辑器的controller

    private int insertPosition3;

    private RelativeLayout bottomSpacer;

    EditWidget editWidget;

    private Context context;

    private TextView primaryInfoText;

    private TextView alarmText;

    private LinearLayout alarmLayout;

    private LinearLayout contentLayout2; // 编辑控件

    private BottomToolbar bottomToolbar2; // 工具栏

    private BottomToolbar bottomToolbar3; // 工具栏

    private boolean keepOriginal = true;

    private boolean isSoftKeyboardVisible = false;

    private int attachmentCount = 0;  // 当前笔记的附件数量

    public boolean hasAlarm = false;

    private boolean alarmPending = false;

    private ViewGroup ContentViewLayoutMask = null;

    private boolean alarmDeleted = false;

    private class NoteStateListener implements NotesSaveLoadHelper.OnNoteStateListener {
        @Override
        public void onNoteLoaded() {
            noteUri = mNoteEditor.getNoteInfo().getNoteUri();
            setEditMode(mNoteEditor.getEditMode());
            // The info texts are set through mUiHandler. If it is null, they are not updated after
            // a load.
            if (mUiHandler != null) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        primaryInfoText.setText(mNoteEditor.getNoteInfo().primaryInfo);
                        secondaryInfoText.setText(mNoteEditor.getNoteInfo().secondaryInfo);
                    }
                });
            }
        }

        @Override
        public void onNoteSaving() {
            NoteLog.debug(TAG, "---enter onNoteSaving---");
            // Starting a save resets the shared edit count and marks the note as saving.
            EditWidgetFragment.editCount = 0;
            isNoteSaving = true;
        }
    }

    // 广播接收器
    private class clearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled. It drops the cached bitmap for the path given in the
            // picture extra.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String path = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(path);
            }
        }
    }

    static class ColorShadowBuilder extends View.DragShadowBuilder {

        private Drawable shadowDrawable;

        ColorShadowBuilder(View view) {
            super(view);
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        /**
         * The shadow is half the view's size in each direction, so a 200x100 view gives a 100x50
         * shadow. The gray drawable keeps full-view bounds, so it fills the whole shadow canvas.
         */
        @Override
        public void onProvideShadowMetrics(Point outShadowSize,
                                           Point outShadowTouchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();

            shadowDrawable.setBounds(0, 0, width, height);
            outShadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * 记录当前获得焦点的编辑控件及光标位置
     */
    private class FocusedEditState {
        LinedEditText mEditText;
        RelativeLayout mForcusedLayout;
        int cursorPosition;

        /**
         * The focused child of the content layout must be a RelativeLayout, or the cast throws.
         * Only a child with id content supplies its line edit text, and the cursor is placed at
         * the end of that text.
         */
        FocusedEditState() {
            mForcusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();

            if (mEditText == null) {
                if (mForcusedLayout != null) {
                    if (mForcusedLayout.getId() == R.id.content) {
                        View result = mForcusedLayout.findViewById(R.id.line_edit_text);
                        mEditText = (LinedEditText) result;
                        cursorPosition = mEditText.getText().length();
                    }
                }
            } else {
                cursorPosition = mEditText.getSelectionStart();
            }
        }

        public LinedEditText getEditText() {
            return mEditText;
        }

        public void setCursorPosition(int position) {
            cursorPosition = position;
        }

        public void setEditText(LinedEditText text) {
            this.mEditText = text;
        }

    }

    /**
     * 隐藏弹窗
     */
    public void dismissDialogs(int from) {
        if (contextDialog2 != null && contextDialog2.isShowing()) {
            contextDialog2.dismiss();
        }

        if (contextDialogC != null && contextDialogC.isShowing()) {
            contextDialogC.dismiss();
        }

        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.dismiss();
        }

        if (clearDialog != null && clearDialog.isShowing()) {
            clearDialog.dismiss();
        }

        if (dialogC != null && dialogC.isShowing()) {
            dialogC.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (contextDialog != null && contextDialog.isShowing()) {
            contextDialog.dismiss();
        }

        if (contextDialog3 != null && contextDialog3.isShowing()) {
            contextDialog3.dismiss();
        }

        AutolinkDialogHandler.dismissAll();
    }

    /**
     * 切换到编辑模式
     */
    public void switchToEditMode(boolean needSoftKeyboard, boolean needFocus) {
        // View state becomes edit mode and sets the edit flag. A new note stays in the new state
        // without refreshing the edit state. Any other mode becomes edit mode.
        if (STATE_EDIT.equals(currentMode)) {
            NoteLog.debug(TAG, "---change to edit mode---mPosition=" + mNoteEditor.getPendingFlag());
            setEditMode(MODE_EDIT);
            setEditModeFlag(true);
            editWidget.refreshEditState();
        } else if (STATE_NEW.equals(currentMode)) {
            setEditMode(STATE_NEW);
        } else {
            setEditMode(MODE_EDIT);
            editWidget.refreshEditState();
        }
        editWidget.isNeedSaveTempNote = true;
        editWidget.updateTitleBar();

        if (needFocus) { // 恢复焦点
            // The focus state is created once and reused on later switches to edit mode.
            if (focusState == null) {
                focusState = new FocusedEditState();
            }

            if (focusState.getEditText() != null) {
                focusState.getEditText().setFocusableInTouchMode(true);
                focusState.getEditText().setFocusable(true);
                focusState.getEditText().setLongClickable(true);
                focusState.getEditText().requestFocus();
                focusState.getEditText().setCursorVisible(true);
            }
        }
        bottomToolbar3.setVisibility(View.GONE);
        // In a free-form window the edit toolbar is hidden as well as the read toolbar.
        if (StaticUtils.isWindowModeFreeForm(editWidget)) {
            bottomToolbar2.setVisibility(View.GONE);
        } else {
            bottomToolbar2.setVisibility(View.VISIBLE);
        }
        updateInputMode();

        if (needSoftKeyboard) {
            showSoftKeyboard(contentEditText);
        }
    }

    /**
     * 便签阅读模式
     */
    public void switchToReadMode() {
        setEditMode(STATE_EDIT);
        bottomToolbar2.setVisibility(View.GONE);
        bottomToolbar3.setVisibility(View.VISIBLE);
        updateToggleButtons();
        editWidget.unlockPager();
    }

    /**
     * 根据是否有闹钟切换按钮显示
     */
    public void updateToggleButtons() {
        // With an alarm set, the off button is shown; without one, the on button is shown.
        if (hasAlarm) {
            alarmOnButton.setVisibility(View.GONE);
            alarmOffButton.setVisibility(View.VISIBLE);
        } else {
            alarmOnButton.setVisibility(View.VISIBLE);
            alarmOffButton.setVisibility(View.GONE);
        }
    }

    /**
     * 删除当前便签的确认对话框
     */
    private void showDeleteNoteDialog() {
        NoteLog.debug(TAG, "----deleteCurNote");
        String title = context.getString(R.string.dialog_del_message);
        // Exactly one of title and message carries the text. It is the message when auto sync is
        // on, and the title otherwise.
        alertDialog = new AlertDialog.Builder(editWidget)
                .setTitle(StaticUtils.isNoteAutoSyncOn(context) ? null : title)
                .setMessage(!StaticUtils.isNoteAutoSyncOn(context) ? null : title)
                .setPositiveButton(R.string.dialog_del_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        NoteLog.debug(TAG, " delete note");
                        // Only notes with a positive id, meaning stored ones, are changed. For any
                        // other note the dialog just closes.
                        if (mNoteEditor.getNoteInfo().getNoteId() > 0L) {
                            // In lock task mode with exactly one unsaved note, the click returns
                            // before anything is changed.
                            if (mNoteEditor.countUnsavedNotes() == 1 && PermissionUtils.isInLockTaskMode2()) {
                                return;
                            }
                            noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
                                    + mNoteEditor.getNoteInfo().getNoteId());
                            ContentValues values = new ContentValues();
                            // The delete is written as an update of these columns on the note's
                            // row, not as a row deletion.
                            values.put("has_passwd", 2);
                            values.put("dirty", 1);
                            values.put("curtimemillis", System.currentTimeMillis());
                            values.put("is_default", 0);
                            // The note's last time is copied out before the update, from the
                            // in-memory note info.
                            StaticUtils.lastTime = mNoteEditor.getNoteInfo().getLastTime();
                            context.getContentResolver().update(noteUri, values, null, null);
                            FileUtils2.getInstance(context);
                            // The id parsed here is the same note id used to build noteUri above.
                            long id = ContentUris.parseId(noteUri);
                            CalendarManager2.getInstance(context).submitChange(new NoteRef(3, id));
                            editWidget.setSavedPosition(-1);
                            editWidget.reloadNotes(mNoteEditor.getPendingFlag());
                            StaticUtils.flagE = false;
                            StaticUtils.sendShowEncryptedContent(context);
                            VoiceUtils.playDeleteSound();
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.delete_note_toast), Toast.LENGTH_SHORT)
                                    .show();
                            StaticUtils.notifyCloudDataChange();
                        }
                        alertDialog.cancel();
                    }
                })
                .setNegativeButton(R.string.dialog_del_cancle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                alertDialog.cancel();
                                enableButtons();
                            }
                        })
                .create();
        // Touching outside cancels the dialog without calling enableButtons, unlike the negative
        // button.
        alertDialog.setCanceledOnTouchOutside(true);
        showDialog(alertDialog);
    }

    /**
     * 恢复保存按钮和闹钟等控件的可用状态
     */
    private void enableButtons() {
        // With more than one child in the content layout, save is always enabled. With one child
        // in edit or new mode, save is disabled only when both the content and the title are
        // empty. Nothing changes if no edit text was recorded.
        int count = contentLayout2.getChildCount();
        if (count > 1) {
            editWidget.enableTitleSaveButton();
        } else {
            if (MODE_EDIT.equals(currentMode) || STATE_NEW.equals(currentMode)) {
                if (focusState.getEditText() != null) {
                    if (!(focusState.getEditText().getText().length() > 0) && !(titleEditText.getText().length() > 0)) {
                        editWidget.disableTitleSaveButton();
                    } else {
                        editWidget.enableTitleSaveButton();
                    }
                }
            } else {
                editWidget.enableTitleSaveButton();
            }
        }

        // 设置闹钟状态
        alarmText.setEnabled(true);
        alarmLayout.setEnabled(true);
        alarmIcon2.setEnabled(true);
        headerLayout.setEnabled(true);
        voiceButton.setClickable(true);
    }

    /**
     * 读取便签的闹钟时间和模式
     */
    private void setupAlarmTime(boolean needAsk) {
        NoteLog.debug(TAG, "---setNotesAlarmTime mNoteInfo.getHasAlarm()=" + mNoteEditor.getNoteInfo().getHasAlarm());
        if (mNoteEditor.hasAlarm()) {
            if (needAsk) { // 显示删除对话框
                hideSoftKeyboard();
                dismissDialogs(0);
                showDeleteAlarmDialog();
            } else {
                alarmTime = mNoteEditor.getNoteInfo().getAlarmTime();
                String modeStr = mNoteEditor.getNoteInfo().getStringValue("alarm_mode");
                // An empty alarm_mode keeps the previous alarmMode. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException.
                if (!TextUtils.isEmpty(modeStr)) {
                    alarmMode = Integer.parseInt(modeStr);
                }

                // Mode 1 shows ring. Every other value shows notification.
                if (alarmMode == 1) {
                    alarmModeText.setText(R.string.alarm_mode_ring);
                } else {
                    alarmModeText.setText(R.string.alarm_mode_notification);
                }
            }
        } else {
            if (mUiHandler != null) {
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An alarmTime of -1 is used when the note has no alarm.
                        alarmTime = -1L;

                        String modeStr = mNoteEditor.getNoteInfo().getStringValue("alarm_mode");
                        if (!TextUtils.isEmpty(modeStr)) {
                            alarmMode = Integer.parseInt(modeStr);
                        }
                        if (currentMode == EditorActions.ACTIONVIEW) {
                            alarmPending = false;
                        }
                    }
                }, 20L);
            }
        }
    }

    /**
     * 删除闹钟对话框
     */
    private void showDeleteAlarmDialog() {
        // A new delete-alarm dialog is built only when none is already showing.
        if (alertDialog2 == null || !alertDialog2.isShowing()) {
            if (mUiHandler != null) {
                // A zero delay still posts the work, so the dialog is built after the current
                // message finishes.
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog2 = new AlertDialog.Builder(editWidget)
                                .setTitle(context.getString(R.string.dialog_del_alarm))
                                .setPositiveButton(R.string.delete,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                mNoteEditor.clearAlarm();
                                                alarmDeleted = true;
                                                showAlarmTime(false, null, false);
                                                updateInputMode();
                                                // 查看状态下删除闹钟后立即保存
                                                if (STATE_EDIT.equals(currentMode)) {
                                                    saveNote();
                                                }
                                            }
                                        })
                                .setNegativeButton(R.string.dialog_del_cancle,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                enableButtons();
                                            }
                                        })
                                .create();
                        alertDialog2.setCanceledOnTouchOutside(true);
                        showDialog(alertDialog2);
                    }
                }, 0L);
            }
        }
    }

    /**
     * 添加涂鸦板元素
     */
    private void addTuyaSketch() {
        VivoDataReporter.report(
                context,
                "006|005|01|040",
                VivoDataReporter.PRIORITY_HIGH,
                null, null, false
        );
        hideSoftKeyboard();
        if (ContentViewLayoutMask != null && ContentViewLayoutMask.getVisibility() == View.VISIBLE) {
            hideBottomSelector(0);
        }
        // 检测插入数量和磁盘空间
        if (!checkAttachmentLimit(3)) {
            return;
        }

        initTuyaView();
        // If the board is already showing, no second sketch is inserted. The keyboard and selector
        // are still hidden.
        if (tuyaController.isShowing()) {
            return;
        }

        contentEditText.setCursorVisible(false);
        contentEditText.setPadding(
                contentEditText.getPaddingLeft(),
                contentEditText.getPaddingTop(),
                contentEditText.getPaddingRight(),
                0);

        // 延时加载
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String namePart = mImageTool.buildPhotoFileName(editWidget);
                tuyaFileName = namePart + "_tuya.jpg";
                tuyaThumbName = namePart + "_tuya_thumb.jpg";

                // 光标前不是换行时，span文本前补一个换行
                int start = contentEditText.getSelectionStart();
                int prev = start - 1;
                String spanText;
                int end;
                int inc;
                // A leading newline is added only when the character before the cursor is not
                // already a newline. Each marker is 15 characters, so the text is 30 characters
                // plus the name length, or 31 when the newline is added. The span then starts at
                // inc (0 or 1), so the added newline stays outside the TuyaSpan. At the start of
                // the text (prev = -1) the newline is always added.
                if (prev >= 0 && "\n".equals(contentEditText.getText().toString().substring(prev, start))) {
                    spanText = "__END_OF_PART__" + tuyaFileName + "__END_OF_PART__";
                    end = spanText.length();
                    inc = 0;
                } else {
                    spanText = "\n__END_OF_PART__" + tuyaFileName + "__END_OF_PART__";
                    end = spanText.length();
                    inc = 1;
                }

                String photoPath = FileUtils2.getInstance(editWidget).getPicturePath(".vivoNotes") + "/" + tuyaFileName;
                NoteLog.debug(TAG, "addTuya photoPath=" + photoPath);

                SpannableString content = new SpannableString(spanText);
                ColorDrawable drawable = new ColorDrawable();
                int tuyaHeight = tuyaController.computeTuyaHeight(contentEditText,
                        scrollView, rootLayout, editWidget.getTitleView(), bottomSpacer);
                drawable.setBounds(0, 0, (int) (StaticUtils.layoutContentWidth + 0.5f), tuyaHeight);
                TuyaSpan tuyaSpan = new TuyaSpan(editWidget, drawable, tuyaThumbName);
                tuyaSpan.setEditable(false);
                tuyaSpan.setOffset(0);
                tuyaSpan.setListener(tuyaSpanListener);
                content.setSpan(tuyaSpan, inc, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentEditText.getEditableText().insert(start, content);
                // The stored position is just past the inserted text, and the cursor goes one
                // character before it, on the last character of the span. With start 10 and
                // content length 40, insertPosition3 is 50 and the selection is 49.
                insertPosition3 = start + content.length();
                contentEditText.setSelection(insertPosition3 - 1);

                // 涂鸦板元素进入编辑模式
                tuyaController.enterTuyaMode(
                        SkinUtils.isSpecialSkinForEditor(mNoteEditor),
                        currentMode);
                tuyaController.setState("new");
                tuyaController.setContentSpan(content);
                editWidget.lockPager();
            }
        }, 200L);
    }

    /**
     * 编辑已有的涂鸦
     *
     * @param path 涂鸦路径
     */
    private void editTuyaSketch(String path) {
        NoteLog.debug(TAG, "editTuya " + path);
        initTuyaView();
        // Opening the sketch that is already loaded does nothing, and the current sketch is not
        // saved or left.
        if (tuyaController.isLoadedPath(path)) {
            return;
        }
        tuyaController.saveOnLeave();

        hideSoftKeyboard();
        if (ContentViewLayoutMask != null && ContentViewLayoutMask.getVisibility() == View.VISIBLE) {
            hideBottomSelector(0);
        }

        contentEditText.setCursorVisible(false);
        contentEditText.setFocusable(false);

        String fileName = new File(path).getName();
        tuyaFileName = fileName;
        String thumbName = tuyaThumbName = StaticUtils.toTuyaThumbPath(fileName);

        // 查找对应的图片span，替换为相同位置和大小的TuyaSpan
        EmptyNotesImageSpan imageSpan = findImageSpan(fileName);
        // If no image span matches, no sketch mode is entered. The keyboard, selector and focus
        // changes above have still been applied.
        if (imageSpan != null) {
            tuyaController.enterTuyaMode(
                    SkinUtils.isSpecialSkinForEditor(mNoteEditor),
                    currentMode);
            tuyaController.setState("edit");
            int start = contentEditText.getText().getSpanStart(imageSpan);
            // insertPosition3 is set to the end of the replaced span, matching the end position
            // used after a new sketch is added.
            int end = insertPosition3 = contentEditText.getText().getSpanEnd(imageSpan);
            Rect rect = imageSpan.getBounds2();
            layoutTuyaRect(rect);

            ColorDrawable d = new ColorDrawable(0);
            // The sketch keeps the image's height and takes the full layout width.
            // StaticUtils.layoutContentWidth plus 0.5 truncated rounds it to the nearest pixel, so
            // 719.6 becomes 720.
            d.setBounds(new Rect(0, 0, (int) (StaticUtils.layoutContentWidth + 0.5f), rect.bottom - rect.top));
            TuyaSpan tuyaSpan = new TuyaSpan(editWidget, d, thumbName);
            tuyaSpan.setOffset(0);
            tuyaSpan.setEditable(false);
            tuyaSpan.setListener(tuyaSpanListener);
            // The TuyaSpan is set over exactly the old image span's range before that span is
            // removed, so the marker text is never left without a span.
            contentEditText.getEditableText().setSpan(tuyaSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentEditText.getEditableText().removeSpan(imageSpan);
            scrollView.updateScrollState();
            editWidget.lockPager();
        }
    }

    /**
     * 计算涂鸦板在界面上的位置并加载涂鸦文件
     */
    private Rect layoutTuyaRect(Rect rect) {
        int top;
        int bottom;
        // In text mode the bottom spacer's height is added as an extra offset. With rect.top 100,
        // a spacer of 40 and top padding 20, the board top is 160. Otherwise it would be 120.
        if (isTextMode()) {
            top = rect.top + bottomSpacer.getHeight() + contentEditText.getPaddingTop();
            bottom = rect.bottom + bottomSpacer.getHeight() + contentEditText.getPaddingTop();
        } else {
            top = rect.top + contentEditText.getPaddingTop();
            bottom = rect.bottom + contentEditText.getPaddingTop();
        }
        Rect tuyaRect = new Rect(rect.left, top, rect.right, bottom);
        tuyaController.layoutAt(tuyaRect);

        String path = FileUtils2.getInstance(editWidget).getPicturePath(".vivoNotes") + "/" + tuyaFileName;
        tuyaController.loadTuya(path);
        return tuyaRect;
    }

    /**
     * 按文件名或缩略图名查找图片span
     *
     * @param fileName 文件名
     */
    private EmptyNotesImageSpan findImageSpan(String fileName) {
        String thumb = StaticUtils.toTuyaThumbPath(fileName);
        Editable editable = contentEditText.getEditableText();
        int length = contentEditText.length();
        EmptyNotesImageSpan[] spans = editable.getSpans(0, length, EmptyNotesImageSpan.class);
        int size = spans.length;
        for (int i = 0; i < size; i++) {
            EmptyNotesImageSpan imageSpan = spans[i];
            // A span matches by either the thumbnail name or the full file name. The first match
            // in getSpans order is returned, and null means none was found.
            if (thumb.equals(imageSpan.getFileName()) || fileName.equals(imageSpan.getFileName())) {
                return imageSpan;
            }
        }
        return null;
    }

    /**
     * 启动图库选择图片
     */
    private void launchGallery(Uri uri) {
        // In super power save mode, neither the gallery nor the camera is started.
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            Toast.makeText(editWidget, context.getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent("com.vivo.gallery.ACTION_PICK_MULTI");
            Bundle bundle = new Bundle();
            // 一次最多选10张，且总数不超过50
            if (50 - attachmentCount > 10) {
                bundle.putInt("get-multi-limit", 10);
            } else {
                bundle.putInt("get-multi-limit", 50 - attachmentCount);
            }
            intent.putExtras(bundle);
            intent.setType("image/*");
            // setFlags replaces any flags already set on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            isSoftKeyboardVisible = true;
            startActivityForResult(intent, 1);
            StaticUtils.overrideTaskOpenAnim(editWidget);
        } catch (ActivityNotFoundException e) {
            FfpmReporter.reportEventDetailed("10065_6", 2, 1, "10065_6_6",
                    "com.vivo.gallery.ACTION_PICK_MULTI", 6,
                    "Launch Gallery Fail! " + VcdAssistantUtils.getStackTraceString(e));
            NoteLog.e(TAG, "<launchGallery> ActivityNotFoundException e: " + e);
        }
    }

    /**
     * 启动相机拍照
     */
    private void launchCamera() {
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            Toast.makeText(editWidget, context.getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent("android.media.action.VIVO_IMAGE_CAPTURE");
        FileUtils2 fileUtil = FileUtils2.getInstance(context);
        cameraPath = fileUtil.getPicturePath(".vivoNotes") + "/"
                + fileUtil.generatePhotoName(editWidget.getApplicationContext()) + "_camara.jpg";
        // String.replace changes every "_camara" in the path, so a file ending "_camara.jpg" gets
        // the thumbnail path ending "_camara_thumb.jpg".
        cameraThumbPath = cameraPath.replace("_camara", "_camara_thumb");

        pictureFile = new File(cameraPath);
        // The output file is created before the camera starts. An IOException is only logged, and
        // the launch continues with the same URI.
        if (!pictureFile.exists()) {
            try {
                pictureFile.createNewFile();
            } catch (IOException e) {
                NoteLog.error(TAG, "---launchCamara IOException---", e);
            }
        }
        // Request code 2 is the camera result and 1 is the gallery result.
        intent.putExtra("output", fileUtil.createPhotoFileProviderUri(editWidget, intent, pictureFile, 2));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        isSoftKeyboardVisible = true;
        // Any exception from starting the camera is reported and logged, not only
        // ActivityNotFoundException.
        try {
            startActivityForResult(intent, 2);
            editWidget.overridePendingTransition(R.anim.camera_open_enter, R.anim.camera_open_exit);
        } catch (Exception e) {
            FfpmReporter.reportEventDetailed("10065_6", 2, 1, "10065_6_8",
                    "android.media.action.VIVO_IMAGE_CAPTURE", 8,
                    "Launch Camera Fail! " + VcdAssistantUtils.getStackTraceString(e));
            NoteLog.e(TAG, "<launchCamara> can't find app under AFW, Exception e: " + e);
        }
    }

    /**
     * 检查便签附件数量限制（最多50个）
     */
    private boolean checkAttachmentLimit(int requireSpace) {
        // Only parts whose marker name starts with IMG_ (in any case) are counted. The non-greedy
        // match keeps adjacent parts as separate hits. The count is rebuilt from the text on every
        // call, and launchGallery reuses it.
        Matcher matcher = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE)
                .matcher(contentEditText.getText().toString());
        attachmentCount = 0;
        while (matcher.find()) {
            attachmentCount++;
        }
        if (attachmentCount >= 50) {
            Toast.makeText(context, context.getString(R.string.max_attachment, 50), Toast.LENGTH_LONG).show();
            return false;
        }
        return checkDiskSpace(requireSpace);
    }

    /**
     * 检查存储是否挂载以及剩余空间是否足够
     */
    private boolean checkDiskSpace(int type) {
        String phonePath = FileUtils2.getInstance(context).getPhonePath();
        int sizeLimit = FileUtils2.sizeLimit;
        // Storage must be mounted before any free-space check. When it is not, a toast is shown
        // and the insert is refused.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, context.getString(R.string.dialog_storagemode),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // 录音需要的空间单独计算
        int availSize = type == 4 ? AudioRecorder2.minRecordSpace : sizeLimit;
        if (FileUtils2.getAvailableSize(phonePath) < availSize) {
            NoteLog.debug(TAG, "isDiskAvailable()---AvailableSize：" + FileUtils2.getAvailableSize(phonePath));
            StaticUtils.showFeatureTips(context, type);
            return false;
        }
        return true;
    }
}
