package com.android.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.command.CommandQueue;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.editor.EditorController;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.multiscreen.MultiScreenInteractionHelper;
import com.android.notes.notetype.WidgetExhibitionBean;
import com.android.notes.notetype.WidgetExpressSMSBean;
import com.android.notes.notetype.WidgetShareBean;
import com.android.notes.notetype.WidgetUpnpBean;
import com.android.notes.notetype.WidgetVoiceCreateBean;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteSkinHelper;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.recorder.RecorderPresenter;
import com.android.notes.span.checklist.EditCheckListMoveHelper;
import com.android.notes.span.render.SpanRender;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.CheckBoxSpanHelper;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.SkinButton;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.VoiceAnimatedView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.StateButton;
import com.vivo.app.VivoContextListDialog;

/**
 * 主要界面EditWidget的Fragment
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, EditorController.Callback, TableSpan.ClickListener,
        LinedEditText.OnTextViewChangeListener {

    private final static String TAG = "EditWidgetFragment";

    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;

    private LinearLayout titleLayout;
    private ImageView alarmIcon;
    private ImageView centerIcon;
    private ImageView arrowIcon;
    private RelativeLayout headerLayout;
    private ViewStub lazyStub;
    private RelativeLayout contentLayout;
    private StateButton alarmButton;
    private StateButton pictureButton;
    private StateButton checkListButton;
    private StateButton voiceButton;
    NotesSaveLoadHelper noteEditor;
    private SpeechHelper speechHelper;
    Uri noteUri;
    private String mState;
    private String mCallerName;
    private LinedEditText contentEditText;
    TitleEditText titleEditText;
    private CustomScrollView scrollView;
    private ImageView openNoteLine;
    private SkinButton backButton;
    private SkinButton saveButton;
    private VivoContextListDialog mPictureDialog;
    private VivoContextListDialog mShareDialog;
    private AlertDialog mAlertDialog;
    private VivoContextListDialog mMoreDialog;
    private AudioRecorder2 mRecorderController;
    private RecordSpanHelper mSpanHelper;
    private TelephonyManager mPhoneManager;
    private int mLeadingSpanGap;
    private boolean mIsEditing;
    private EmptyImageSpanEssentialUtils mImageSpanReplace;
    private View rootView;
    private View toolbarView;
    private WidgetExhibitionBean mExhibitionBean;
    private NoteSkinHelper backgroundHelper;
    private WidgetVoiceCreateBean mVoiceCreateBean;
    private WidgetExpressSMSBean mExpressSMSBean;
    private WidgetShareBean mShareBean;
    private boolean isStarted;
    private int mSortOrder;
    private WidgetUpnpBean mUpnpBean;
    private TuyaSaveReceiver mBroadcastReceiver;
    private SpanRender spanHelper;
    private EditCheckListMoveHelper checkItemHelper;
    HomeKeyReceiver mStateListener;
    ClearPicCacheReceiver mClearPicCacheReceiver;
    EditWidget mEditWidget;
    private Context mContext;
    private TextView titleView;
    private TextView openNoteText;
    private TextView dateText;
    private BottomToolbar bottomToolbar2;

    private boolean mShouldKeep = true;
    private int mPosition = 0;
    private boolean mIsFromWidget = false;

    private boolean mIsLoading = false;
    private long mNumber = 0L;
    private boolean mIsSoftInputShow = false;

    private int mAttachmentCount = 0;
    public boolean mAlarmHasTyped = false;

    private boolean mNumberChanged = false;
    private boolean mIsRecording = false;
    private boolean mHasPassword = false;

    private boolean mEnableBottomMenu = true;
    private int mQuickLaunchFlag = -1;
    private int mAppWidgetState = 0;
    private boolean mOpenSoftKeyboard = true;

    private VoiceAnimatedView mVoiceAnimatedView = null;
    private int mNoteState = 0;
    private MultiScreenInteractionHelper mMultiScreenHelper = null;
    private String mAction = EditWidgetFragment.STATE_EDIT;

    public void restoreState(EditWidget.NoteItem noteItem) {
        mAction = noteItem.action;
        mPosition = noteItem.position;
        mQuickLaunchFlag = noteItem.launch;
        mAppWidgetState = noteItem.appWidgetState;
        mVoiceCreateBean = noteItem.voiceCreateBean;
        mOpenSoftKeyboard = noteItem.openSoftKeyboard;
        mExpressSMSBean = noteItem.expressSMSBean;
        mShareBean = noteItem.shareBean;
        mEnableBottomMenu = noteItem.enableBottomMenu;
        mSortOrder = noteItem.sortOrder;
        mUpnpBean = noteItem.upnpBean;
        mExhibitionBean = noteItem.exhibitionBean;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            mAction = args.getString("action", STATE_EDIT);
            mPosition = args.getInt("position", -1);
            mQuickLaunchFlag = args.getInt("launch", -1);
            mOpenSoftKeyboard = args.getBoolean("inputkeyboard", true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEditWidget = (EditWidget) activity;
        mContext = mEditWidget.getApplicationContext();

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        Logger.d(TAG, "<onCreate>");
        super.onCreate(savedInstance);
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.Note.CONTENT_URI, true,
                mCalendarChangeObserver);
        mLeadingSpanGap = mContext.getResources().getDimensionPixelSize(R.dimen.leadingspan_padding_start);

        getLifecycle().addObserver(new RecorderPresenter());
        mPhoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mRecorderController = AudioRecorder2.getInstance();
        mStateListener = new HomeKeyReceiver();
        mClearPicCacheReceiver = new ClearPicCacheReceiver();
        mBroadcastReceiver = new TuyaSaveReceiver();

        registerReceivers();

        initFontParameters();

        mImageSpanReplace = new EmptyImageSpanEssentialUtils(mContext);
        noteEditor = NotesSaveLoadHelper.createHelper();
        CommandQueue.getInstance().clear();
        speechHelper = SpeechHelper.getInstance();
        if (!StaticUtils.isOverseasRom() && NotesUtils.isInternetPermissionGranted(mContext)
                && PermissionUtils.checkAndRequestAllPermissions(mEditWidget, false)) {
            initSpeechSdk();
        }
        mEditWidget.getWindow().getDecorView().setOnDragListener(this);

        RecordUtils.clearWidthCache();
        initMultiScreenHelper();

    }

    static class ColorShadowBuilder extends View.DragShadowBuilder {

        private Drawable shadowDrawable;

        ColorShadowBuilder(View v) {
            super(v);
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_edit_note, null);
        toolbarView = rootView.findViewById(R.id.view_title_padding);
        mAction = mEditWidget.getAction();
        Logger.d(TAG, "<onCreateView> mAction=" + mAction + ", isFromHiboard=" + mEditWidget.isFromHiboard());
        initViews();

        initAlarmView();

        addEditLine();

        if (mAction.equals(STATE_NEW)) {
            enterEditMode();
            switchToEditMode(true, true);
            initCursor((Intent) null);
            updateTextSizes();
        } else if (mAction.equals(STATE_EDIT)) {
            exitEditMode();
            Intent intent = mEditWidget.getIntent();
            noteUri = intent.getData();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mCallerName = bundle.getString("context");
            }
            initCursor(intent);
        }

        registerSaveListener();

        mSpanHelper = new RecordSpanHelper(this);
        spanHelper = new SpanRender(this);
        checkItemHelper = new EditCheckListMoveHelper(spanHelper);
        backgroundHelper = new NoteSkinHelper(noteEditor, headerLayout, alarmIcon, centerIcon, arrowIcon);

        mShouldKeep = 1 == noteEditor.getNoteInfo().getType();
        if (STATE_EDIT.equals(mAction)) {
            loadNoteContent();
            mHasPassword = noteEditor.getNoteInfo().hasPassword();
            if (mHasPassword) {
                hidePanels();
            }
            // 编辑已有便签
            if (noteEditor.getPendingFlag() == mEditWidget.getPosition()) {
                String checkboxStyle = ComponentManager.getManager(1, this).serialize(
                        contentEditText.getText());
                VcdAssistantUtils.sendEventWithVarargs("015|000|02|040", true,
                        "is_form", TextUtils.isEmpty(checkboxStyle) ? "2" : "1",
                        "row_num", checkboxStyle, "note_num", String.valueOf(mNumber));
            }
        }

        initBottomBars();

        refreshNoteViews();

        refreshFolderLabel();
        loadHiboardSketch();
        if (mEditWidget.isEncrypted) {
            mEditWidget.isEncrypted = false;
        } else {
            showTransitionLayout2();
        }

        if (StaticUtils.isWindowModeFreeForm(mEditWidget)) {
            bottomToolbar2.setVisibility(View.GONE);
            setToolbarVisible(false);
            if (mOpenSoftKeyboard) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Logger.d(TAG, "change to floating window first time, show keyboard");
                        showSoftKeyboard(contentEditText);
                    }
                }, 400L);
            }
        }
        // 更新字体排版
        updateEditFrontLength();
        // 更新快捷模式
        applyEnterMode();

        mEditWidget.requestFolder();
        return rootView;
    }

    @Override
    public void onResume() {
        Logger.d(TAG,
                "---------onResume---------mUri=" + noteUri + ", mPosition=" + noteEditor.getPendingFlag());
        isStarted = false;
        super.onResume();
        mIsLoading = true;
        updateInputMode();
        mIsSoftInputShow = false;
        Intent intent = new Intent();
        intent.setAction("com.android.notes.action.minimize_window");
        mEditWidget.sendBroadcast(intent);

        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > 0 && mNoteState != 3
                        && mNoteState != 1 && mNoteState != 6
                        && mNoteState != 7) {
                    scrollView.adjustScroll();
                }
            }
        });

        if (STATE_NEW.equals(mState) && StaticUtils.isWindowModeFreeForm(mEditWidget)) {
            mQuickLaunchFlag = -1;
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        contentEditText.setFocusable(true);
                        contentEditText.setFocusableInTouchMode(true);
                        showSoftKeyboard(contentEditText);
                    }
                }, 300L);
            }
        }
        Logger.d(TAG, "onResume()");

        mSpanHelper.restoreAllRecordImageSpans();

        if (!PermissionUtils.hasPermission(mEditWidget, "android.permission.RECORD_AUDIO")) {
            if (mRecorderController != null) {
                mRecorderController.reset();
            }
        }
        if (uiHandler != null) {
            uiHandler.removeMessages(4097);
        }
        if (STATE_EDIT.equals(mState)) {
            titleEditText.clearFocus();
            titleEditText.setFocusable(false);
            titleEditText.setFocusableInTouchMode(false);
            mEditWidget.refreshTitleBar();
        }

        if (!EditorActions.actionView.equals(mState)) {
            contentEditText.requestLayout();
        }

        NotesUtils.deleteTempNotes();
        handleQuickLaunch(mQuickLaunchFlag);

        CheckBoxSpanHelper.setCheckBoxSize((int) (contentEditText.getLineHeight() * 1.1));
        if (mVoiceAnimatedView != null) {
            mVoiceAnimatedView.resumeIfPaused();
        }
        if (!EditorActions.actionAdd.equals(mState) && mEditWidget.isFromHiboard()) {
            Logger.d(TAG, "launch from hiboard, viewToEdit. mState=" + mState);
            reloadEditor(contentEditText.getText().length(), true);
            if (!mAlarmHasTyped) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showSoftKeyboard(contentEditText);
                    }
                }, 300L);
            }
        }
        // 恢复长按语音录音按钮状态image
        voiceButton.setActiveState(false);
        if (NotesUtils.isShowNotesDescribe(mContext) && NotesUtils.isEasySharePcSharing(mContext)) {
            if (mMultiScreenHelper != null) {
                mMultiScreenHelper.showDragTip();
            }
        }
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(mStateListener, filter);

        filter = new IntentFilter();
        filter.addAction("android.intent.action.FONT_CONFIG_CHANGED");
        filter.addAction("com.android.notes.colse.editnotes");
        filter.addAction("com.android.notes.action.FINISH_SELF");
        filter.addAction("android.settings.VisitMode.action.TURN_ON");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        mContext.registerReceiver(this.closeSelfReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        mContext.registerReceiver(this.mClearPicCacheReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction("com.vivo.notes.voice_share_note");
        filter.addAction("com.vivo.notes.voice_create_note");
        filter.addAction("com.vivo.notes.voice_cancel_note");
        filter.addAction("com.vivo.notes.voice_add_alarm");
        filter.addAction("com.vivo.notes.voice_save_note");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("desktop_type_changed_action");
        mContext.registerReceiver(this.mNotePadReceiver, filter);

        IntentFilter filter_save = new IntentFilter();
        filter_save.addAction("com.vivo.notes.SAVE_TUYA_ACTION");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter_save);

    }

    private void unregisterReceivers() {
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
        mContext.unregisterReceiver(this.mNotePadReceiver);
        if (mStateListener != null) {
            mContext.unregisterReceiver(mStateListener);
        }
        mContext.unregisterReceiver(this.closeSelfReceiver);
        if (mClearPicCacheReceiver != null) {
            mContext.unregisterReceiver(mClearPicCacheReceiver);
        }
    }

    public void showTransitionLayout2() {
        try {
            Logger.d(TAG, "showTransitionLayout()..");
            if (mAlarmHasTyped) {
                headerLayout.setVisibility(View.GONE);
                initTransitionLayout();
                contentLayout.setVisibility(View.VISIBLE);
                contentLayout.setBackgroundResource(R.drawable.skin_background_white);
            }
        } catch (Exception e) {
            Logger.e(TAG, "---showTransitionLayout Exception !---", e);
        }
    }

    private void initTransitionLayout() {
        if (contentLayout == null) {
            lazyStub.inflate();
            contentLayout = (RelativeLayout) rootView.findViewById(R.id.transition_layout);
            openNoteText = (TextView) rootView.findViewById(R.id.open_note);
            openNoteText.setOnClickListener(this);
            openNoteLine = (ImageView) rootView.findViewById(R.id.open_note_line);
            int width = (int) openNoteText.getPaint().measureText(mContext.getString(R.string.open_encryptedNote));
            openNoteLine.setMinimumWidth(width);
        }
    }

    private class FocusedEditState {
        LinedEditText editText;

        int cursorPosition;

        RelativeLayout focusedLayout;

        FocusedEditState() {
            focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
            if (editText == null) {
                if (focusedLayout != null && focusedLayout.getId() == R.id.content) {
                    editText = (LinedEditText) focusedLayout.findViewById(R.id.line_edit_text);
                    cursorPosition = editText.getText().length();
                }
            } else {
                cursorPosition = editText.getSelectionStart();
            }
        }

        public LinedEditText getEditText() {
            return editText;
        }

        public void setEditText(LinedEditText edittext) {
            this.editText = edittext;
        }

        public void setCursorPosition(int pos) {
            cursorPosition = pos;
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String uri = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(uri);
            }
        }

    }

    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveStarted() {
            Logger.d(TAG, "---enter onNoteSaving---");
            EditWidgetFragment.sChangeCount = 0;
            isNoteSaving = true;
        }

        @Override
        public void onSaveFinished() {
            noteUri = noteEditor.getNoteInfo().getNoteUri();
            hideBottomSelector(noteEditor.getState());
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(noteEditor.getNoteInfo().title);
                    alarmHintText.setText(noteEditor.getNoteInfo().date);
                }
            });
        }
    }
}
