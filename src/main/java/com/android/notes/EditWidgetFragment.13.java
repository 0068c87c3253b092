package com.android.notes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.command.CommandQueue;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.folder.FolderItem;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NoteSkinHelper;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.NotesLocationSpan;
import com.android.notes.table.TableUtils;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.table.TableEditor2;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdExceptionUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.StateButton;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditWidgetFragment extends NotesBaseFragment implements
        View.OnClickListener, View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener,
        NotesInputConnection.OnBackspaceListener, TableEditor2.ClickListener, LinedEditText.OnTextViewChangeListener {

    private static final String TAG = "EditWidgetFragment";

    Uri noteUri;
    TitleEditText titleEditText;
    EditWidget editWidget;
    NotesSaveLoadHelper noteEditor;
    private Context context;
    private int insertPosition = 0;
    private int attachmentCount = 0;
    private boolean isRecording = false;
    private boolean micPermissionAsked = false;
    private AlertDialog alertDialog2;

    private LinedEditText contentEditText;
    private AlertDialog clearDialog;
    private TableWrapperLayout tableLayout;

    private String action = STATE_EDIT ;
    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;
    public static String MODE_EDIT = EditorActions.actionEdit;

    private String currentMode;

    private LinearLayout alarmLayout;
    private LinearLayout editTitleInfoContainer;
    private LinearLayout toolbarLayout;
    private LinearLayout imageSelectorLayout;
    private LinearLayout remindLayout;
    private LinearLayout bottomTimeLayout;
    private ImageView alarmIcon2;
    private TextView alarmText;

    private TextView titleView;
    private TextView alarmHintText;
    private TextView dateText;
    private TextView folderLabel;

    private ImageView toolbarIcon;


    private LinearLayout fontBarLayout;

    private BottomToolbar bottomToolbar;
    private RelativeLayout headerLayout;
    private CustomScrollView scrollView;

    private RelativeLayout bottomSpacer;
    private RelativeLayout pictureContainer;
    private BottomToolbar bottomToolbar2;
    private BottomToolbar bottomToolbar3;

    private boolean isBusy = false;
    private boolean isLoading = false;
    private int bottomHeight = 48;
    private StateButton recordButton;
    private boolean hasPassword = false;
    private NoteSkinHelper backgroundHelper;
    private LayoutInflater layoutInflater;
    private File pictureFile;
    private PopupWindow popupWindow;
    private boolean isDarkTheme = false;
    private String cameraPath;
    private boolean contentHeightExpanded = false;
    private boolean isPasted = false;


    private int currentTextColor;
    private int currentRecorderColor;

    /**
     * The whole paste runs with CommandQueue suspended, and the text is then swapped from the prev
     * snapshot to the final text while the queue is resumed. CommandQueue therefore sees one
     * before-to-after change, not each insert and replace made along the way.
     */
    @Override
    public void onPaste(int start, int end, String text) {
        Editable prev = cloneEditable((EditText) contentEditText);

        String pasteText = text;
        if (pasteText != null) {
            NoteLog.d(TAG, "---onEditTextPaste  notes inner paste---selectionStart=" + start
                    + "---mClipText=" + pasteText);
            isPasted = true;
            // EDIT_LIMIT is checked only after the paste is applied. Exceeding it shows a toast
            // but keeps the pasted text.
            final int EDIT_LIMIT = 9999;
            final int PICTURE_LIMIT = 50;
            final int RECORD_LIMIT = 50;
            int left;
            int left2;
            try {
                // Suspended until the finally at 272, so the queue is resumed even if the paste
                // throws.
                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
                // replace and getSpans need start <= end. For example, 10 and 4 become 4 and 10.
                if (start > end) {
                    int temp = start;
                    start = end;
                    end = temp;
                }
                Pattern p = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__",
                        Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(contentEditText.getEditableText().toString());
                // Both counters are rebuilt on every paste, from the tags in the current text plus
                // those in the clip. For example, 45 existing image tags and 8 in the clip give
                // 53, which is more than 50, and left is 5.
                attachmentCount = 0;
                while (m.find()) {
                    attachmentCount++;
                }
                left = PICTURE_LIMIT - attachmentCount;
                Matcher imageSelector = p.matcher(pasteText);
                while (imageSelector.find()) {//clipboard contain img tag
                    attachmentCount++;
                }
                // Over the limit, every image tag in the clip is dropped, not just the excess.
                // left holds how many would still have fit, and the toast below shows it.
                if (attachmentCount > PICTURE_LIMIT) {
                    NoteLog.d(TAG, "--PastePIC-- clip + already =" + attachmentCount);
                    // The tag plus its trailing newline is removed first so no blank line is left
                    // behind. Then any tag without a newline is removed.
                    pasteText = pasteText.replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__\n", "")
                            .replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__", "");
                    // When the picture limit is exceeded, record tags are stripped from the clip
                    // as well. The record tag is passed to replaceAll and Pattern.compile, so it
                    // is read as a regular expression, not literal text.
                    String tablefirst = getRecordTag() + "\n";
                    String tableSecond = getRecordTag();
                    pasteText = pasteText.replaceAll(tablefirst, "");
                    pasteText = pasteText.replaceAll(tableSecond, "");
                }

                String tag = getRecordTag();
                Pattern mark = Pattern.compile(tag,
                        Pattern.CASE_INSENSITIVE);
                Matcher mm = mark.matcher(contentEditText.getEditableText().toString());
                // insertPosition is reused here as the record-tag count, the same way
                // attachmentCount counts pictures.
                insertPosition = 0;
                while (mm.find()) {
                    insertPosition++;
                }
                left2 = RECORD_LIMIT - insertPosition;
                Matcher rgex = mark.matcher(pasteText);
                while (rgex.find()) {
                    insertPosition++;
                }
                if (insertPosition > RECORD_LIMIT) {
                    // rgex was built over pasteText, so replaceAll resets it and removes every
                    // record tag from the clip. The stripped clip is stored in
                    // StaticUtils.tempText, which the NUMBER/BULLET checks below read.
                    CharSequence strReg = rgex.replaceAll("");
                    pasteText = (String) strReg;
                    StaticUtils.tempText = pasteText;
                }

                if (contentEditText.getEditableText().getSpans(start, end, LeadingMarginSpan.class).length > 0) {
                    NoteLog.d(TAG, "---paste location include leadingSpans---mClipText=" + pasteText);
                    // start >= end after the swap means start == end, so there is no selection.
                    // Only a single line of plain text with no tags or list characters, pasted
                    // without a selection, is replaced inline inside a list paragraph. Everything
                    // else goes to the new-paragraph branch.
                    boolean condition = !pasteText.contains("__END_OF_PART__")
                            && !pasteText.contains("__RECORD__")
                            && !pasteText.contains(NoteInfo.BULLET_CHAR)
                            && !pasteText.contains(NoteInfo.CIRCLE_CHAR)
                            && start >= end
                            && !pasteText.contains("\n")
                            && (StaticUtils.tempText == null
                            || (!StaticUtils.tempText.contains("NUMBER")
                            && !StaticUtils.tempText.contains("BULLET")));
                    if (condition) {
                        final String key = "EditWidgetFragment";
                        NoteLog.d(key, "---onEditTextPaste replace mClipText=" + pasteText
                                + "--where=" + start + " " + end);

                        contentEditText.getEditableText().replace(start, end, pasteText);

                    } else {
                        micPermissionAsked = true;
                        String key = "EditWidgetFragment";
                        NoteLog.d(key, "---onEditTextPaste insert double [Enter Key], selectionStart=" + start);
                        // Two newlines are inserted and the cursor is placed between them, so the
                        // clip starts on an empty paragraph with its leading span cleared.
                        insertText(start, "\n\n");
                        start += 1;
                        setCursorPosition(start);
                        clearParagraphSpan(start, start);

                        Editable editable = contentEditText.getEditableText();
                        // If the following paragraph is a checkbox line, a circle character with a
                        // placeholder image span is put at its start.
                        if (editable.getSpans(start + 1, start + 1, NotesCheckLeadingSpan.class).length > 0) {
                            insertText(start + 1, NoteInfo.CIRCLE_CHAR);
                            Bitmap board = getPlaceholderBitmap(false);
                            NotesImageSpan in = new NotesImageSpan(editWidget, board, 1);
                            Editable ss = contentEditText.getEditableText();
                            ss.setSpan(in, start + 1, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        key = "EditWidgetFragment";
                        NoteLog.d(key, "---onEditTextPaste insert mClipText=" + pasteText + "--where=" + start);
                        // If start has moved past the end of the text, the clip is appended
                        // instead and start moves to the new end.
                        if (start <= contentEditText.length()) {
                            contentEditText.getEditableText().insert(start, pasteText);
                        } else {
                            contentEditText.getEditableText().insert(contentEditText.length(), pasteText);
                            start = contentEditText.length();
                        }
                    }
                } else {
                    try {
                        if (!pasteText.contains("__END_OF_PART__") && !pasteText.contains("__RECORD__")
                                && !pasteText.contains(NoteInfo.BULLET_CHAR)
                                && !pasteText.contains(NoteInfo.CIRCLE_CHAR)
                                && (StaticUtils.tempText == null
                                || (!StaticUtils.tempText.contains("NUMBER")
                                && !StaticUtils.tempText.contains("BULLET")))) {
                            // Outside list paragraphs, plain text replaces the selection only when
                            // the range is inside the text. Otherwise nothing is pasted.
                            if (start >= 0 && start <= end && end <= contentEditText.getText().length()) {
                                contentEditText.getEditableText().replace(start, end, pasteText);
                            }
                        } else {
                            if (start > end) {
                                NoteLog.verboseIfEnabled(TAG, "[B180518-140]outOfBounds "
                                        + "selectionStart=" + start + "  selectionEnd="
                                        + end);
                                NoteLog.verboseIfEnabled(TAG, "IndexOutOfBoundsException :"
                                        + contentEditText.getText());
                            } else {
                                // Content with tags or list markers is wrapped in newlines so it
                                // forms its own paragraphs. start is then advanced past the
                                // leading newline, even when the replace was skipped.
                                contentEditText.getEditableText().replace(start, end, "\n" + pasteText + "\n");
                            }
                            start += 1;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        NoteLog.e(TAG, "" + e.getMessage());
                        VcdExceptionUtils.reportException("WidgetEditTextPaste", "IndexOutOfBoundsException");

                    }
                }
                removeSpanAt(start, null);
                addInsertedImageSpans(pasteText);
            } finally {
                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);

            }
            // prev is put back while the queue is suspended, and after is set once it is resumed,
            // so only that last setText is seen by CommandQueue. If cloneEditable returns null for
            // either snapshot, the swap is skipped and the edits stay as made.
            Editable after = cloneEditable((EditText) contentEditText);
            // The selection is read before setText resets it, then clamped to the new length.
            int pos = contentEditText.getSelectionStart();
            if (prev != null && after != null) {
                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
                contentEditText.setText(prev);
                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
                contentEditText.setText(after);
                pos = Math.min(pos, contentEditText.getEditableText().length());
                contentEditText.setSelection(pos);
            }
            expandContentHeight();
            NoteLog.d(TAG, "---onEditTextPaste after paste, mContent="
                    + contentEditText.getText().toString());

            int num = StaticUtils.countVisibleChars(contentEditText.getEditableText());
            // Returning here skips the picture and record toasts, so at most the word-limit toast
            // is shown.
            if (num > EDIT_LIMIT) {
                Toast.makeText(context,
                        context.getResources().getString(com.android.notes.R.string.reach_max_words),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (attachmentCount > PICTURE_LIMIT) {
                Toast.makeText(context,
                        context.getString(com.android.notes.R.string.can_not_paste, left), Toast.LENGTH_LONG).show();

            }
            if (insertPosition > RECORD_LIMIT) {
                Toast.makeText(context, context.getString(com.android.notes.R.string.record_can_not_paste, left2), Toast.LENGTH_LONG).show();
            }
        }
        // Reset even when text is null.
        isRecording = false;
    }

    @Override
    public void onCopy(int start, int end) {
        // The copied range is kept in StaticUtils.tempText. onPaste looks in it for NUMBER or
        // BULLET to decide whether to paste as separate paragraphs.
        StaticUtils.tempText = getTextRange(start, end, contentEditText.getEditableText());
        NoteLog.d(TAG, "---onEditTextCut,mCopyContentStyleForNotes=" + StaticUtils.tempText);
    }

    @Override
    public void onSelectionRefresh() {
        applySpanFlagsAtSelection(false);
        clearExtraParagraphSpace();

    }

    /**
     * One-shot: once contentHeightExpanded is true, later calls do nothing.
     */
    private void expandContentHeight() {
        if (contentEditText != null && !contentHeightExpanded) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            contentEditText.setLayoutParams(layoutParams);
            contentHeightExpanded = true;
        }
    }

    @Override
    public void onRecordSpanAffected() {
        releaseRecorder();
    }

    private class NoteSaveListener implements NotesSaveLoadHelper.SaveListener {
        @Override
        public void onNoteSaved() {
            noteUri = noteEditor.getNoteInfo().getUri();
            handleSaveResult(noteEditor.getSaveResult());
            // The labels are updated through uiHandler. Without a handler they are not refreshed,
            // though noteUri and the save result still are.
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().dateString);
                        alarmHintText.setText(noteEditor.getNoteInfo().timeString);
                    }
                });
            }
        }

        @Override
        public void onNoteSaving() {
            NoteLog.d(TAG, "---enter onNoteSaving---");
            // The change counter restarts at the beginning of each save.
            changeCount = 0;
            isSaving = true;
        }
    }

    private class PictureCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The picture extra is used as the key to drop one bitmap from GalleryBitmapCache.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picture = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().remove(picture);
            }
        }
    }

    /**
     * Captures the focused content layout and its editor. When found by layout, the cursor
     * defaults to the end of its text.
     */
    private class FocusedEditState {
        RelativeLayout focusedLayout;
        LinedEditText editText;
        int cursorPosition;

        FocusedEditState() {
            focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
            if (editText != null) {
                cursorPosition = editText.getSelectionStart();
            } else if (focusedLayout != null && focusedLayout.getId() == com.android.notes.R.id.content){
                editText = (LinedEditText) focusedLayout.findViewById(com.android.notes.R.id.line_edit_text);
                Editable editable = editText.getText();
                cursorPosition = editable.length();
            }
        }

        public LinedEditText getEditText() {
            return editText;
        }

        public void setCursorPosition(int position) {
            this.cursorPosition = position;
        }

        public void setEditText(LinedEditText editText) {
            this.editText = editText;
        }

    }

    /**
     * Moves the title info block from the header into the content container at index 0, so it
     * scrolls with the text. Content is then placed below it by id 74271.
     */
    private void showTitleInfoInEditState() {
        NoteLog.d(TAG, "<loadTitleInfoLayoutInEditState>");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomSpacer.getLayoutParams();
        // The BELOW rule referred to a sibling in the header, so it is dropped before the view
        // changes parent.
        lp.removeRule(RelativeLayout.BELOW);
        bottomSpacer.setLayoutParams(lp);

        RelativeLayout.LayoutParams scrollLp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        scrollLp.addRule(RelativeLayout.BELOW, com.android.notes.R.id.view_title_padding);
        scrollView.setLayoutParams(scrollLp);
        try {
            // addView throws if the view still has a parent, so it is removed from the header
            // first. Failures are only logged.
            headerLayout.removeView(bottomSpacer);
            pictureContainer.addView(bottomSpacer, 0);
        } catch (Exception e) {
            NoteLog.eWithTrace(TAG, "---loadTitleInfoLayoutInEditState addView Exception !---", e);
        }

        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
        contentLp.addRule(RelativeLayout.BELOW, 74271);
        contentEditText.setLayoutParams(contentLp);
        initTitleInfoViews();
    }

    /**
     * The reverse move: the title info sits fixed in the header at index 2 and the scroll view is
     * placed below it.
     */
    private void moveTitleInfoLayoutNotSlid(boolean ifRemoveFromTextContainer) {
        NoteLog.d(TAG, "<moveTitleInfoLayoutNotSlid> if remove from textContainer: " + ifRemoveFromTextContainer);
        try {
            // False when bottomSpacer has no parent yet, as when called from createEditView.
            if (ifRemoveFromTextContainer) {
                pictureContainer.removeView(bottomSpacer);
            }
            headerLayout.addView(bottomSpacer, 2);
        } catch (Exception e) {
            NoteLog.eWithTrace(TAG, "---moveTitleInfoLayoutNotSlid addView Exception !---", e);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomSpacer.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, com.android.notes.R.id.view_title_padding);
        bottomSpacer.setLayoutParams(lp);

        RelativeLayout.LayoutParams scrollLp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        scrollLp.addRule(RelativeLayout.BELOW, 74271);
        scrollView.setLayoutParams(scrollLp);
    }

    /**
     * Looks up the child views inside bottomSpacer and attaches click listeners. Notes with a
     * password hide the folder row instead of making it clickable.
     */
    private void initTitleInfoViews() {
        NoteLog.d(TAG, "initTitleInfoViews");
        titleEditText = (TitleEditText) bottomSpacer.findViewById(com.android.notes.R.id.title_edit_text);
        titleView = (TextView) bottomSpacer.findViewById(com.android.notes.R.id.date_view);
        alarmHintText = (TextView) bottomSpacer.findViewById(com.android.notes.R.id.time_view);
        dateText = (TextView) bottomSpacer.findViewById(com.android.notes.R.id.count_word_view);
        bottomTimeLayout = (LinearLayout) bottomSpacer.findViewById(com.android.notes.R.id.bottom_time_layout);
        bottomTimeLayout.setOnClickListener(this);
        alarmLayout = (LinearLayout) bottomSpacer.findViewById(com.android.notes.R.id.alarm_layout);
        alarmIcon2 = (ImageView) bottomSpacer.findViewById(com.android.notes.R.id.img_alarm);
        alarmText = (TextView) bottomSpacer.findViewById(com.android.notes.R.id.alarm_date_view);
        alarmLayout.setOnClickListener(this);
        alarmIcon2.setOnClickListener(this);
        alarmText.setOnClickListener(this);
        editTitleInfoContainer = (LinearLayout) bottomSpacer.findViewById(com.android.notes.R.id.folder_layout);
        folderLabel = (TextView) bottomSpacer.findViewById(com.android.notes.R.id.folder_name);
        toolbarIcon = (ImageView) bottomSpacer.findViewById(com.android.notes.R.id.folder_select_tip_icon);
        if (!hasPassword) {
            FolderItem folderItem = editWidget.getFolder();
            if (folderItem != null && !TextUtils.isEmpty(folderItem.getName())) {
                folderLabel.setText(folderItem.getName());
            }
            editTitleInfoContainer.setOnClickListener(this);
        } else {
            editTitleInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the editor view for one item and decides where the title info goes. It goes in the
     * header for view state without Buddhist years, and otherwise inside the content container.
     */
    public View createEditView(String s, int position) {
        View view = LayoutInflater.from(editWidget).inflate(com.android.notes.R.layout.edit_in_textactivity, null);
        pictureContainer = (RelativeLayout) view;
        contentEditText = (LinedEditText) view.findViewById(com.android.notes.R.id.line_edit_text);
        tableLayout = (TableWrapperLayout) view.findViewById(com.android.notes.R.id.table);
        tableLayout.setTableListener(new InnerTableListener());
        contentEditText.setOnFocusChangeListener(this::onEditFocusChange);

        bottomSpacer = (RelativeLayout) LayoutInflater.from(editWidget).inflate(com.android.notes.R.layout.edit_note_title_info_layout, null);
        // fixed id of the title info layout, used by the BELOW layout rules
        bottomSpacer.setId(74271);
        bottomSpacer.setOnClickListener(this);

        // currentMode, when set, takes precedence over action.
        String state = (currentMode != null) ? currentMode : action;
        NoteLog.d(TAG, "<getListItemForCreate> state: " + state);
        if (EditorActions.actionView.equals(state) && !StaticUtils.isBuddhistYearEnabled(editWidget)) {
            moveTitleInfoLayoutNotSlid(false);
        } else {
            pictureContainer.addView(bottomSpacer, 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, 74271);
            contentEditText.setLayoutParams(lp);
        }

        initTitleInfoViews();
        if (currentMode != null) {
            // Content is focusable only outside view state and when not busy. Title focus is only
            // ever turned off here.
            if (!(STATE_EDIT.equals(currentMode)) && !isBusy) {
                contentEditText.setFocusable(true);
                contentEditText.setFocusableInTouchMode(true);
            } else {
                contentEditText.setFocusable(false);
                contentEditText.setFocusableInTouchMode(false);
                titleEditText.setFocusable(false);
                titleEditText.setFocusableInTouchMode(false);
            }
        }

        if (MODE_EDIT.equals(currentMode) || STATE_NEW.equals(currentMode)) {
            contentEditText.requestFocus();
        }
        contentEditText.setOnTextViewChangeListener(this);
        titleEditText.setOnTextChangedListener(titleTextListener);

        contentEditText.setKeyboardLisetener(this);
        titleEditText.setKeyboardLisetener(this);

        contentEditText.setIndex(position);
        return view;
    }

    /**
     * No popup counts as not showing.
     */
    private Boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    protected void saveOrUpdateNote() {
        // Record spans are reset before the isLoading check, so this happens even when nothing is
        // saved.
        resetRecordSpans();
        if (!isLoading) {
            return;
        }

        if (MODE_EDIT.equals(currentMode) || STATE_EDIT.equals(currentMode)) {
            if (!EditorUtils.isNoteEmpty(noteEditor.getNoteInfo(), contentEditText, titleEditText)) {
                if (noteUri != null) {
                    // Only these columns are written directly through the ContentResolver, and
                    // only when noteUri is known.
                    ContentValues values = new ContentValues();
                    values.put("has_passwd", 2);
                    values.put("curtimemillis", System.currentTimeMillis());
                    values.put("is_default", 0);
                    StaticUtils.lastTime = noteEditor.getNoteInfo().getRemindTime();
                    context.getContentResolver().update(
                            noteUri, values, null, null);
                }
            } else {
                saveNote();
            }


        } else if (STATE_NEW.equals(currentMode)) {
            if (!EditorUtils.isNoteEmpty(noteEditor.getNoteInfo(), contentEditText, titleEditText)) {
                hideSoftKeyboard();
            } else {
                saveNote();
            }

        }
    }

    /**
     * The two span-style steps return early when the skin mode is unchanged, so calling this again
     * with the same skin is cheap for them.
     */
    private void applyTheme(int skinMode) {
        backgroundHelper.clearBackgrounds();
        backgroundHelper.applySkin(skinMode);
        backgroundHelper.setMarginBottomBaseLine(bottomHeight);
        refreshBottomLayout(skinMode);
        applyTextColor(skinMode);
        applyHintColor(skinMode);
        bottomToolbar2.applySkin(skinMode, true);
        bottomToolbar3.applySkin(skinMode, true);
        bottomToolbar.applySkin(skinMode, true);
        applyBackgroundColor(skinMode);
        applyRecorderSpanStyle(skinMode);
        applyBulletSpanStyle(skinMode);
        TableUtils.setTableSkin(contentEditText.getEditableText(), skinMode);

    }

    /**
     * Each layout is null-checked because it may not have been created when the skin is applied.
     */
    private void applyBackgroundColor(int skinMode) {
        if (null != toolbarLayout) {
            toolbarLayout.setBackgroundColor(SkinUtils.getPopWindowBgColor(skinMode));
        }
        if (null != remindLayout) {
            remindLayout.setBackgroundColor(SkinUtils.getPopWindowBgColor(skinMode));
        }
        if (null != imageSelectorLayout) {
            imageSelectorLayout.setBackgroundColor(SkinUtils.getPopWindowBgColor(skinMode));
        }
        if (null != fontBarLayout) {
            fontBarLayout.setBackgroundColor(SkinUtils.getPopWindowBgColor(skinMode));
        }
    }

    private void applyRecorderSpanStyle(int skinMode) {
        if (contentEditText == null) {
            NoteLog.d(TAG, "mContent is null, return");
            return;
        }

        // Spans are walked only when the skin changes. currentRecorderColor starts at 0, so a
        // first call with skin mode 0 does nothing.
        if (skinMode != currentRecorderColor) {
            RecordSpan[] recordSpans = contentEditText.getEditableText()
                    .getSpans(0, contentEditText.getText().length(), RecordSpan.class);

            for (RecordSpan span : recordSpans) {
                if (span != null) {
                    RecordInfo info = span.getRecord();
                    if (info != null) {
                        // info.endTime is assigned the skin mode. The span is set again at
                        // sampleRate for the tag's length so the editor redraws it.
                        info.endTime = skinMode;
                        span.updateRecord(info);
                        span.refreshSeekbar(false);
                        String recordTag = getRecordTag();

                        // Skipped when the span would end past the text.
                        if (info.sampleRate + recordTag.length() <= contentEditText.length()) {
                            contentEditText.getEditableText().setSpan(span, info.sampleRate,
                                    info.sampleRate + recordTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            currentRecorderColor = skinMode;
        }
    }

    private void applyBulletSpanStyle(int skinMode) {
        if (contentEditText == null) {
            NoteLog.d(TAG, "mContent is null, return");
            return;
        }

        if (skinMode != currentTextColor) {
            Editable e = contentEditText.getEditableText();
            int length = contentEditText.getText().length();
            NotesLocationSpan[] notesLocationSpans = e.getSpans(0, length, NotesLocationSpan.class);
            for (NotesLocationSpan notesLocationSpan : notesLocationSpans) {
                if (notesLocationSpan != null) {
                    notesLocationSpan.setIconTheme(skinMode);
                    // Setting the span again over its own range makes the editor redraw it with
                    // the new icon theme.
                    contentEditText.getEditableText().setSpan(notesLocationSpan, contentEditText.getEditableText().getSpanStart(notesLocationSpan)
                            , contentEditText.getEditableText().getSpanEnd(notesLocationSpan)
                            , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            currentTextColor = skinMode;
        }
    }

    @Override
    public void refreshVoiceButtonState() {
        if (recordButton == null) {
            NoteLog.e(TAG, "mEditVoiceBtn is null");
            return;
        }

        // The record button is left untouched in view mode.
        if (EditorActions.actionView.equals(currentMode)) {
            return;
        }

        int val = AudioRecorder2.getInstance().getState();
        NoteLog.d(TAG, "<updateRecordBtn> mRecorder.state: " + val);
        // states 2 and 4 mean a recording is running or paused
        if (val == 2 || val == 4) {
            recordButton.setImageResource(com.android.notes.R.drawable.vd_record_state_recording);
            recordButton.setClickable(false);
        } else {
            recordButton.setImageResource(isDarkTheme ? com.android.notes.R.drawable.sl_record_btn_white : com.android.notes.R.drawable.sl_record_btn);
            recordButton.setClickable(true);
        }
    }

    private void applyTextColor(int skinMode) {
        contentEditText.setTextColor(SkinUtils.getTextColor(skinMode));
        titleEditText.setTextColor(SkinUtils.getTextColor(skinMode));
    }

    private void applyHintColor(int skinMode) {
        titleEditText.setHintTextColor(SkinUtils.getHintColor(skinMode));
        alarmHintText.setTextColor(SkinUtils.getHintColor(skinMode));
        titleView.setTextColor(SkinUtils.getHintColor(skinMode));
        dateText.setTextColor(SkinUtils.getHintColor(skinMode));
    }

    private void refreshBottomLayout(int skinMode) {
        updateTitleHeight();
        backgroundHelper.applyBottomMargin();
    }
}
