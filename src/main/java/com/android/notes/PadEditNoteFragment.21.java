package com.android.notes;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chooser.ChooserDialog;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceInfoUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VoiceAssistantReporter;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NotesImageView;
import com.android.notes.widget.NotesLineBackgroundSpan;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.torviria.widget.dividerline.VDivider;
import config.LogSwitch;
import editing.CurrentNoteRecorder;
import editing.NoteContentUtils;
import editing.NoteHolder;
import editing.PanelViewHelper;

import java.util.ArrayList;
import java.util.Calendar;

import stylebutton.FontStyleButton;
import stylebutton.OnStyleDragListener;

public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        BBKNoteAlarmTimePicker.OnDateTimeSetListener, ChooserDialog.ChooserListener {

    private LinearLayout toolbarLayout;
    private boolean isFullScreen;
    private CustomRelativeLayout mCenterPanel;
    private boolean firstTimeShown;
    private boolean isNewNote;
    private ImageView cameraIcon;
    private SymbolDraggableButton mSymbolButton;
    private SymbolDraggableButton leftSymbolButton;
    private SymbolDraggableButton symbolButton;
    private SymbolDraggableButton rightSymbolButton;
    private SymbolDraggableButton symbolButton2;
    private SymbolDraggableButton symbolButton3;
    private SymbolDraggableButton symbolButton6;
    private CharacterStyleDraggableButton underlineButton;
    private CharacterStyleDraggableButton characterStyleButton;
    private CustomRelativeLayout bottomContainer;
    private ViewStub mFooterStub;
    private int alignIconId;
    private PopupWindow popupWindow2;
    private ImageView previewImage2;
    private View.OnClickListener clickListener2;
    private VDivider topDivider;
    private VDivider bottomDivider;
    private int currentPosition;
    private ImageView checkImage;
    private int itemOffsetY;
    private int centerAlignBtnId;
    private int fontSizeResId;

    private boolean aiPanelShowing;
    private boolean aiPanelFlag;

    private boolean homeKeyPressed;

    public Pair contentPair;

    private Activity activity;
    private NotesImageView attachImageView;

    private View anchorView;

    private AIPadRootView aiRootView;

    @Override
    public void saveAndExit() {
        // When saving is not allowed, nothing else runs. The note stays in edit mode and the host
        // is not told.
        if (!canSave()) {
            return;
        }
        // The note is saved before edit mode ends, and the host hears of it last.
        saveNote();
        exitEditMode();
        editorHost.onEditFinished();
    }

    @Override
    protected void updateKeyboardState() {
        // The title is shown only for an empty note while the AI panel is not inflated or is in
        // state 0. A non-empty note always hides it.
        boolean isTitleRecordEmpty = NoteContentUtils.isNoteEmpty(noteEditorModel.getNoteInfo(), contentEditText, titleEditText);
        if (isTitleRecordEmpty) {
            // ai创作面板显示中，不显示标题
            if (aiRootView != null && aiRootView.getPanelState() != 0) {
                updateTitleVisibility(false);
            } else {
                updateTitleVisibility(true);
            }
        } else {
            updateTitleVisibility(false);
        }
    }

    @Override
    protected void applyVoiceCreate() {
        // Voice text is appended after existing content. An alarm string that is null, empty or
        // "None" counts as absent. A converted time of 0 or less counts as unparsable.
        String voiceCreateContent = voiceCreateInfo.getVoiceCreateContent();
        String voiceCreatePkg = voiceCreateInfo.getVoiceCreatePackage();
        String voiceCreateAlarm = voiceCreateInfo.getVoiceCreateAlarm();
        long alarmMillis = voiceCreateInfo.getCreateAlarmMillis();

        NoteLogger.d("PadEditNoteFragment", "---quick create note---mVoiceContent");
        if (voiceCreateContent != null && !"".equals(voiceCreateContent)) {
            // 插入内容
            Editable text = contentEditText.getEditableText();
            int cursorPos = contentEditText.getText().length();
            text.insert(cursorPos, voiceCreateContent);
            // Only this calling package sets the content source to 0.
            if (voiceCreatePkg != null && "com.example.scanner".equals(voiceCreatePkg)) {
                setContentSource(0);
            }

            if (voiceCreateAlarm != null && !"".equals(voiceCreateAlarm) && !"None".equals(voiceCreateAlarm)) {
                // 设置提醒时间
                long alarm = StaticUtils.convertTimeStringToTimeMillis(voiceCreateAlarm);
                if (alarm > 0) {
                    setAlarmTime(alarm);
                    if (voiceCreatePkg != null && "com.example.aivoice".equals(voiceCreatePkg)) {
                        VoiceAssistantReporter.reportResult(1003);
                    }
                } else {
                    if (voiceCreatePkg != null && "com.example.aivoice".equals(voiceCreatePkg)) {
                        VoiceAssistantReporter.reportResult(1004);
                    }
                }
            } else {
                // With no alarm string, a positive alarmMillis is still used as the alarm.
                if (alarmMillis > 0) {
                    // 闹钟为空但是带有时间
                    setAlarmTime(alarmMillis);
                } else {
                    if (voiceCreatePkg != null && "com.example.aivoice".equals(voiceCreatePkg)) {
                        VoiceAssistantReporter.reportResult(1001);
                    }
                }
            }
        } else {
            // Without content, a parsable alarm is still set. Result 1002 is reported for the
            // voice package whether or not the alarm was set.
            if (voiceCreateAlarm != null && !"".equals(voiceCreateAlarm) && !"None".equals(voiceCreateAlarm)) {
                // 设置提醒时间
                long alarm = StaticUtils.convertTimeStringToTimeMillis(voiceCreateAlarm);
                if (alarm > 0) {
                    setAlarmTime(alarm);
                }
            }
            if (voiceCreatePkg != null && "com.example.aivoice".equals(voiceCreatePkg)) {
                VoiceAssistantReporter.reportResult(1002);
            }
        }
    }


    @Override
    public TitleEditText getTitleEditText() {
        return titleEditText;
    }

    @Override
    protected void initSymbolButtons() {
        // The first call inflates the footer stub and wires listeners. Later calls take the early
        // branch and only re-find the buttons and reset their icons. symbolIconRes needs at least
        // 7 entries.
        if (this.mFooterStub == null) {
            this.mFooterStub = (ViewStub) this.rootView.findViewById(R.id.insertview_stub);
        }

        RelativeLayout layout = this.mCenterPanel;
        if (layout != null) {
            this.mSymbolButton = layout.findViewById(R.id.btn_symbol1);
            this.leftSymbolButton = this.mCenterPanel.findViewById(R.id.btn_symbol2);
            this.symbolButton = this.mCenterPanel.findViewById(R.id.btn_symbol3);
            this.rightSymbolButton = this.mCenterPanel.findViewById(R.id.btn_symbol4);
            this.symbolButton2 = this.mCenterPanel.findViewById(R.id.btn_symbol5);
            // Icon indexes follow the view ids, not the field names: btn_symbol6 (symbolButton6)
            // takes index 5 and btn_symbol7 (symbolButton3) takes index 6.
            this.symbolButton6 = this.mCenterPanel.findViewById(R.id.btn_symbol6);
            this.symbolButton3 = this.mCenterPanel.findViewById(R.id.btn_symbol7);
            this.mSymbolButton.setImageResource(symbolIconRes[0]);
            this.leftSymbolButton.setImageResource(symbolIconRes[1]);
            this.symbolButton.setImageResource(symbolIconRes[2]);
            this.rightSymbolButton.setImageResource(symbolIconRes[3]);
            this.symbolButton2.setImageResource(symbolIconRes[4]);
            this.symbolButton6.setImageResource(symbolIconRes[5]);
            this.symbolButton3.setImageResource(symbolIconRes[6]);
            AccessibilityUtils.setClassName(mSymbolButton, TextView.class);
            AccessibilityUtils.setClassName(leftSymbolButton, TextView.class);
            AccessibilityUtils.setClassName(symbolButton, TextView.class);
            AccessibilityUtils.setClassName(rightSymbolButton, TextView.class);
            AccessibilityUtils.setClassName(symbolButton2, TextView.class);
            AccessibilityUtils.setClassName(symbolButton6, TextView.class);
            AccessibilityUtils.setClassName(symbolButton3, TextView.class);
            return;
        }

        // A ViewStub can be inflated only once. Keeping mCenterPanel non-null sends every later
        // call to the rebind branch above.
        this.mCenterPanel = (CustomRelativeLayout) this.mFooterStub.inflate();
        this.mCenterPanel.setVisibilityListener(new CustomRelativeLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visible) {
                if (visible == View.VISIBLE) {
                    // The camera icon dims to 0.3 alpha while the insert panel is visible,
                    // matching the disabled-tool alpha in setToolEnabled.
                    cameraIcon.setAlpha(0.3f);
                } else {
                    cameraIcon.setAlpha(1.0f);
                }
            }
        });

        View view = this.mCenterPanel.findViewById(R.id.insertview_layout);
        // Setting a listener makes the panel background clickable, so taps on its empty area are
        // handled here.
        view.setOnClickListener(v -> consumeClick(v));

        TextView tv = this.mCenterPanel.findViewById(R.id.insertview_tv_title_5_0);
        FontUtils.setFontWeight(tv, FontUtils.FontWeight.LEGACY_W700);

        this.mCenterPanel.findViewById(R.id.btn_center_align_paragraph).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        View.OnClickListener listener= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StaticUtils.isFastClick()) {
                    return;
                }
                if (!checkEditable(1)) {
                    return;
                }
                int type = ((FontStyleButton) v).getType();
                NoteLogger.d("PadEditNoteFragment", "<onClick SymbolBtn> " + type);
                reportStyleButtonClick(type, false);

                int cursorPos = getCurrentLine();
                // Without a selection the paragraph at the cursor line is refreshed first. With a
                // selection the style is applied directly.
                if (!hasSelection()) {
                    refreshParagraph(cursorPos, true, true, true);
                }
                applyParagraphStyle(type);
                ((FontStyleButton) cameraIcon).setType(type);

            }
        };

        this.mSymbolButton = this.mCenterPanel.findViewById(R.id.btn_symbol1);
        this.leftSymbolButton = this.mCenterPanel.findViewById(R.id.btn_symbol2);
        this.symbolButton = this.mCenterPanel.findViewById(R.id.btn_symbol3);
        this.rightSymbolButton = this.mCenterPanel.findViewById(R.id.btn_symbol4);
        this.symbolButton2 = this.mCenterPanel.findViewById(R.id.btn_symbol5);
        this.symbolButton6 = this.mCenterPanel.findViewById(R.id.btn_symbol6);

        this.symbolButton3 = this.mCenterPanel.findViewById(R.id.btn_symbol7);


        // In large font mode the buttons' spacing is adjusted: +5dp, -2dp and -4dp left margins.
        // The params must be LinearLayout params, so these buttons must sit in a LinearLayout.
        if (FontUtils.isLargeFontMode()) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) rightSymbolButton.getLayoutParams();
            linearLayoutParams.leftMargin = DensityUtils.dp2px(5f);
            rightSymbolButton.setLayoutParams(linearLayoutParams);

            LinearLayout.LayoutParams linearLayoutParams1 = (LinearLayout.LayoutParams) symbolButton.getLayoutParams();
            linearLayoutParams1.leftMargin = DensityUtils.dp2px(-2f);
            symbolButton.setLayoutParams(linearLayoutParams1);

            LinearLayout.LayoutParams linearLayoutParams2 = (LinearLayout.LayoutParams) symbolButton6.getLayoutParams();
            linearLayoutParams2.leftMargin = DensityUtils.dp2px(-4f);
            symbolButton6.setLayoutParams(linearLayoutParams2);

        }
        this.mSymbolButton.setOnClickListener(listener);
        this.leftSymbolButton.setOnClickListener(listener);
        this.symbolButton.setOnClickListener(listener);
        this.rightSymbolButton.setOnClickListener(listener);
        this.symbolButton2.setOnClickListener(listener);
        this.symbolButton6.setOnClickListener(listener);
        this.symbolButton3.setOnClickListener(listener);
        OnStyleDragListener dragButtonListener = new OnStyleDragListener() {
            @Override
            public void onStyleDrag(FontStyleButton fontStyleButton) {
                int type = fontStyleButton.getType();
                ((FontStyleButton) cameraIcon).setType(type);
                reportStyleButtonClick(type, true);
            }
        };
        this.mSymbolButton.setOnStyleDragListener(dragButtonListener);
        this.leftSymbolButton.setOnStyleDragListener(dragButtonListener);
        this.symbolButton.setOnStyleDragListener(dragButtonListener);
        this.rightSymbolButton.setOnStyleDragListener(dragButtonListener);
        this.symbolButton2.setOnStyleDragListener(dragButtonListener);
        this.symbolButton6.setOnStyleDragListener(dragButtonListener);
        this.symbolButton3.setOnStyleDragListener(dragButtonListener);
        setViewsImportantForAccessibility(true);
    }

    @Override
    public void setToolEnabled(boolean enabled) {
        super.setToolEnabled(enabled);
        if (attachImageView != null) {
            // The attach image uses the same 1 / 0.3 alpha as the camera icon's enabled and dimmed
            // states.
            attachImageView.setAlpha(enabled ? 1f : 0.3f);
            attachImageView.setEnabled(enabled);
        }
    }

    @Override
    public ViewGroup getBottomFunctionLayout() {
        return bottomFunctionLayout;
    }

    @Override
    public com.android.notes.widget.ai.AIPanelListener getAIPanelListener() {
        // A new listener is built on each call. Queries return false while the controller or its
        // panel is null.
        return new com.android.notes.widget.ai.AIPanelListener() {
            @Override
            public boolean isShowingAIPanel() {
                NoteLogger.i("PadEditNoteFragment", "isShowingAIPanel");

                if (aiWriterController != null && aiWriterController.getPanel() != null) {
                    return aiWriterController.getPanel().isShowing();
                } else {
                    return false;
                }
            }

            @Override
            public boolean isAIGenerating() {
                if (aiWriterController != null && aiWriterController.getPanel() != null) {
                    return aiWriterController.getPanel().isGenerating();
                } else {
                    return false;
                }
            }

            @Override
            public void closeAICreatePanel(boolean isSave, int colseType, boolean cursorPos) {
                if (aiRootView == null) {
                    NoteLogger.d("PadEditNoteFragment", "closeAICreatePanel mAIPadRootView is NULL");
                    return;
                }
                NoteLogger.i("PadEditNoteFragment", "closeAICreatePanel getPanelState = " + aiRootView.getPanelState());
                // Panel state 0 is treated as closed here and in updateKeyboardState, so closing
                // an already closed panel does nothing.
                if (aiRootView.getPanelState() == 0) {
                    return;
                }
                // The flags are reset before the controller check, so they change even when
                // aiWriterController is null.
                aiPanelShowing = false;
                aiPanelFlag = true;
                {
                    bottomDivider.setVisibility(View.GONE);
                    // A nonzero close type brings the keyboard back and collapses any selection to
                    // its end.
                    if (colseType != 0) {
                        showSoftInput(true);
                        contentEditText.setSelection(contentEditText.getSelectionEnd());
                    }

                }
                if (aiWriterController != null) {
                    aiWriterController.closePanel();
                    hideAiPanel(cursorPos, colseType);
                    aiRootView.onPanelClosed();
                }
            }

            @Override
            public void refreshAIPanel() {
                if (aiWriterController != null && aiWriterController.getPanel() != null) {
                    aiWriterController.getPanel().refresh();
                }
            }

            @Override
            public void showAICreatePanel() {
                aiPanelShowing = true;
                aiPanelFlag = true;
                topDivider.setVisibility(View.GONE);
                {
                    NoteLogger.i("PadEditNoteFragment", "showAICreatePanel");
                    // The AI stub is inflated on first show only. The local aiRootView shadows the
                    // field, hence the qualified PadEditNoteFragment.this. bringToFront keeps the
                    // panel above its siblings.
                    if (aiRootView == null) {
                        ViewStub stupAIPadPanel = rootView.findViewById(R.id.view_sub_ai);
                        View aiRootView = stupAIPadPanel.inflate();
                        PadEditNoteFragment.this.aiRootView = aiRootView.findViewById(R.id.ai_longmenu);
                        PadEditNoteFragment.this.aiRootView.bringToFront();
                        PanelViewHelper.setup(PadEditNoteFragment.this.aiRootView);
                    }
                    // The root view is wired to the current editor, scroller, layouts and note
                    // guid before the writer panel starts.
                    aiRootView.setNightMode(0);
                    aiRootView.setCurNoteFragment(PadEditNoteFragment.this);
                    aiRootView.setContent(contentEditText);
                    aiRootView.setScrollView(scrollView);
                    aiRootView.setBottomFunctionLayout(bottomFunctionLayout);
                    aiRootView.setParentLayout((ViewGroup) rootView.findViewById(R.id.txt_root));
                    aiRootView.setDeviceState(ResponsiveUtils.getDeviceState(getContext()));
                    aiRootView.setNoteGuid(noteEditorModel.getNoteInfo().getGuid());
                    scrollView.setAIPanelRootView(aiRootView);
                    startAiWriterPanel();
                    onAIPanelShown();
                }
            }
        };
    }

    @Override
    public void onNoteInfoUpdated(NoteInfo info) {
        if (contentEditText == null) {
            return;
        }
        // Only encrypt flag 1 refreshes the layout. A null contentEditText means the views are not
        // built yet.
        if (info.getEncryptFlag() == 1) {
            updateLayoutVisibility();
        }
    }

    @Override
    protected void setImmersiveMode(boolean isImmersive) {
        // Immersive mode is forwarded only when hosted by Notes. The pending request is released
        // in either case.
        if (activity instanceof Notes) {
            ((Notes) activity).setImmersiveMode(isImmersive);
        }
        releasePendingRequest();
    }

    public int getLastSymbolType() {
        return itemOffsetY;
    }


    @Override
    protected boolean isActivityReady() {
        return activity instanceof Notes && ((Notes) activity).isReady();
    }

    @Override
    public void fadeOutLineBackgrounds() {
        Editable text = contentEditText.getEditableText();
        int textLength = contentEditText.length();
        NotesLineBackgroundSpan[] spans = text.getSpans(0, textLength, NotesLineBackgroundSpan.class);
        for (NotesLineBackgroundSpan span : spans) {
            // Each line background span gets its own animator from alpha 0x33 (51) to 0 over 250
            // ms. The span needs a setBackgroundAlpha(int) for ObjectAnimator to drive.
            ObjectAnimator animator = ObjectAnimator.ofInt(span, "backgroundAlpha", 0x33, 0);
            animator.setInterpolator(new PathInterpolator(0.4f, 0f, 0.6f, 1f));
            animator.addUpdateListener(updatedAnimator -> animateLineSpan(span, text, updatedAnimator));
            animator.setDuration(250).start();
        }
    }

    @Override
    public com.android.notes.widget.TitleViewCallback getNoteWidget() {
        return titleViewCallback;
    }

    public int getLastCursorPosition() {
        return centerAlignBtnId;
    }

    @Override
    public void setParameters(NoteHolder params) {
        String temp = "setParameter: folderId = " + params.folderId + ";id = " + params.id + ";mWidgetFrom = " + params.widgetFrom + ";launchMode = " + params.launchMode;
        NoteLogger.d("PadEditNoteFragment", temp);
        launchAction = params.launchAction;
        launchData = params.launchData;
        launchMode = params.launchMode;
        launchUri = params.launchUri;
        noteId = params.id;
        // The note id is recorded globally as a string as soon as parameters arrive.
        CurrentNoteRecorder.getInstance().setCurrentNoteId(String.valueOf(noteId));
        launchPosition = params.launchPosition;
        launchSource = params.launchSource;
        isNewNote = params.isNewNote;
        launchExtra = params.launchExtra;
        isFullScreen = params.isFullScreen;
        firstTimeShown = params.firstTimeShown;
        folderId = params.folderId;
        folderName = params.folderName;
        widgetFrom = params.widgetFrom;

        voiceCreateInfo = params.voiceCreateInfo;
        callingPackage = params.callingPackage;
        extraContent = params.extraContent;
        shareContent = params.shareContent;

        contentPair = params.firstMatchContent;
        // The log line runs only with logging enabled and a pair present. contentPair.second must
        // then be an ArrayList or null.
        if (LogSwitch.isEnabled() && contentPair != null) {
            NoteLogger.d("PadEditNoteFragment", "PadEditNoteFragment <setParameter> mId = " + noteId + ", firstMatchContentType = "
                    + contentPair.first + ", imageList:"
                    + (contentPair.second != null ? (Object) Integer.valueOf(((ArrayList) contentPair.second).size()) : "empty list"));
        }
    }

    @Override
    public void onDateTimeSet(BBKNoteAlarmTimePicker view, int year, int month, int day, int hour, int minute) {
        // Values are stored as given. Calendar.MONTH is zero-based, so month must already be 0–11.
        alarmCalendar.set(Calendar.YEAR, year);
        alarmCalendar.set(Calendar.MONTH, month);
        alarmCalendar.set(Calendar.DATE, day);
        alarmCalendar.set(Calendar.HOUR_OF_DAY, hour);
        alarmCalendar.set(Calendar.MINUTE, minute);
    }

    /**
     * position indexes the BitmapSpan array as getSpans returns it. When position is past the last
     * span, the text goes before the last character of the content. When the content has no
     * selection, it goes at the span's end. Otherwise it goes at the selection start.
     */
    public void insertTextAtSpan(String text, int position) {
        EditText editText = contentEditText;
        if (editText != null) {
            Editable editable = editText.getEditableText();
            final com.android.notes.insertbmpplus.BitmapSpan[] BUILDERS = editable.getSpans(0, contentEditText.getText().length(), com.android.notes.insertbmpplus.BitmapSpan.class);
            if (BUILDERS.length <= position) {
                int cursorPos = contentEditText.length() - 1;
                // A newline is prefixed unless the character just before the insert point is
                // already a newline. For "ab\n", cursorPos is 2, the preceding char is 'b', so
                // "\n" + text is inserted. cursorPos 0 always gets the prefix.
                String insertTxt = (cursorPos == 0
                        || (cursorPos > 0 && !"\n".equals(contentEditText.getText().toString().substring(cursorPos - 1, cursorPos)))) ? "\n" + text : text; // 如果光标前面就是换行，就不需要加换行符了
                insertTextWithHighlight(cursorPos, insertTxt);
            } else {
                com.android.notes.insertbmpplus.BitmapSpan builder_ = BUILDERS[position];
                int cursorPos = contentEditText.getEditableText().getSpanEnd(builder_);
                int selectionStart = contentEditText.getSelectionStart();
                // With no selection, the text always gets a leading newline. A span end of 0 falls
                // back to the same length - 1 position as the past-the-end case.
                if (selectionStart < 0) {
                    String insertTxt = "\n" + text;
                    insertTextWithHighlight(cursorPos > 0 ? cursorPos : contentEditText.length() - 1, insertTxt);
                } else {
                    String insertTxt = (selectionStart == 0
                            || (selectionStart > 0 && !"\n".equals(contentEditText.getText().toString().substring(selectionStart - 1, selectionStart)))) ? "\n" + text : text;
                    insertTextWithHighlight(selectionStart, insertTxt);
                }
            }
        }
    }

    public int getCursorPosition() {
        return alignIconId;
    }

    public int getLastSelectionType() {
        return fontSizeResId;
    }

    // Listens for the system dialog close broadcast (home key / recent apps)
    private class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any system dialog close releases the pending request, whatever the reason.
            releasePendingRequest();
            String reason = IntentExtrasReader.getStringExtra(intent, "reason", "");

            // The flag is read and then reset to false, so each broadcast consumes it once
            // whatever the reason turns out to be.
            isChangeTuya = NotesUtils.getBooleanPref(context, "isChangeTuya");
            NotesUtils.putBooleanPref(activity, "isChangeTuya", false);
            // String.valueOf maps a null reason to "null". The check therefore skips both a null
            // extra and the literal "null".
            if (!String.valueOf(reason).equals("null")) {
                if (reason.equals("homekey")) {
                    NoteLogger.d("PadEditNoteFragment", "---homekey has touched---");
                    LinedEditText editText = contentEditText;
                    if (editText != null) {
                        editText.setHomeKeyTimestamp(System.currentTimeMillis());
                    }
                    reportEditEvent(3);
                    homeKeyPressed = true;
                    // The chooser focus flag is cleared only when the reported ROM version is
                    // above 0 and below 4.0.
                    if (DeviceInfoUtils.getRomVersion() < 4.0f) {
                        if (DeviceInfoUtils.getRomVersion() > 0) {
                            DisplayUtils.isNoteChooserActivityFocus = false;
                            NoteLogger.d("PadEditNoteFragment", "homekey set isNoteChooserActivityFocus="
                                    + DisplayUtils.isNoteChooserActivityFocus);
                        }
                    }
                    // Both home and recent apps post message 4112 with a 300 ms delay, when the
                    // handler exists.
                    Handler handler = uiHandler;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(4112, 300);
                    }
                    com.android.notes.tuya.TuyaManager.getInstance().onUserLeave(activity);

                } else if (reason.equals("recentapps")) {
                    NoteLogger.d("PadEditNoteFragment", "---menukey has touched---");
                    homeKeyPressed = true;
                    Handler handler = uiHandler;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(4112, 300);
                    }
                    // recentAppsCount toggles between 0 and 1, so only every other recent-apps
                    // broadcast reports edit event 3. Home key reports on every broadcast.
                    if (recentAppsCount == 0) {
                        reportEditEvent(3);
                        recentAppsCount++;
                    } else {
                        recentAppsCount = 0;
                    }
                    com.android.notes.tuya.TuyaManager.getInstance().onUserLeave(activity);
                }
            }
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.example.cloud.action.CLEAR_NOTEPIC_CACH")) {
                // The cache entry is removed by path. A missing "picture" extra gives an empty
                // path.
                String picturePath = IntentExtrasReader.getStringExtra(intent, "picture", "");
                com.android.notes.insertbmpplus.BitmapCacheManager.getInstance().removeCache(picturePath);
            }
        }
    }

    private class EncryptionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only while this fragment is not resumed. A change made on this screen is
            // ignored here.
            if (isResumed()) {
                return;
            }
            // A missing "_id" yields -1 and matches only a note whose id is -1. A missing
            // "isEncrypted" is treated as encrypted.
            long id = intent.getLongExtra("_id", -1);
            if (id == noteId) {
                boolean isEncrypt = intent.getBooleanExtra("isEncrypted", true);
                if (isEncrypt) {
                    updateLayoutVisibility();
                } else {
                    showTitleMode();
                }
                NoteLogger.i("PadEditNoteFragment", "EncryptionChangeForOtherDetail : isEncrypt = " + isEncrypt);
                // The note is marked dirty and due for sync whichever way the flag changed.
                if(noteEditorModel != null && noteEditorModel.getNoteInfo() != null) {
                    noteEditorModel.getNoteInfo().setDirty(1);
                    noteEditorModel.getNoteInfo().setNeedSync(true);
                }
                isEncrypted = isEncrypt;
            }
        }
    }
}
