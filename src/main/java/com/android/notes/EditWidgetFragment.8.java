package com.android.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.command.CommandQueue;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.multiscreen.MultiScreenInteractionHelper;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteSkinHelper;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.notetype.WidgetExpressSMSBean;
import com.android.notes.notetype.WidgetShareBean;
import com.android.notes.notetype.WidgetUpnpBean;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.table.component.TableSpan;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.tuya.EditTuyaView;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.PictureModeManager;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.SkinButton;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.VoiceAnimatedView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.CustomHorizontalScrollView;
import com.android.notes.widget.bottomtool.ScrollTouchHandler;
import com.android.notes.widget.bottomtool.StateButton;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EditWidgetFragment extends NotesBaseFragment
        implements View.OnClickListener, View.OnDragListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener,
        NotesInputConnection.OnBackspaceListener,
        TableSpan.ClickListener, LinedEditText.OnTextViewChangeListener {

    public static String STATE_NEW = EditorActions.actionAdd;// 新建便签
    private LinearLayout contentLayout2;
    private RelativeLayout headerLayout;
    private ViewStub lazyStub;

    private RelativeLayout rootLayout; // 底部工具栏的父布局
    private BottomToolbar bottomToolbar2;
    private BottomToolbar bottomToolbar3;
    private BottomToolbar bottomToolbar;
    private CustomScrollView scrollView;
    private ScrollView scrollView2;
    private View styleLayoutPadding;

    private StateButton bottomToolFirst;
    private StateButton boldButton;
    private StateButton btnSpeech;
    private StateButton desktopButton;
    private StateButton decryptButton;
    private StateButton alarmOnButton;
    private StateButton btnPen;

    private StateButton btnEraser;
    private StyleButton bulletButton2;
    private StateButton voiceButton;
    private StateButton btnUndo;
    private StateButton alarmButton;
    private StateButton recordButton;
    private StateButton tuyaButton;
    private StateButton btnSketchMode;

    private LinedEditText contentEditText;
    private ImageView openNoteLine;
    private ImageView alarmIcon;
    private ImageView centerIcon;
    private ImageView arrowIcon;
    private SkinButton clearDialogsMethod;
    private SkinButton confirmButton2;
    private SkinButton cancelButton2;
    private RelativeLayout bbkTimeParent;
    private BBKNoteAlarmTimePicker alarmTimePicker;
    private LinearLayout remindLayout;
    private LinearLayout alarmModeLayout;
    private TextView alarmModeText;
    private Button setButton, cancelButton3;
    private TableWrapperLayout tableLayout;

    private AlertDialog imageDialog;
    private AlertDialog confirmDialog2;
    private ProgressDialog progressDialog;
    private View rootView;
    private View toolbarView;
    private String currentMode;
    NotesSaveLoadHelper noteEditor;
    TitleEditText titleEditText;// 便签编辑界面标题
    EditWidget editWidget;
    private EmptyImageSpanEssentialUtils imageInserter;
    private List<String> attachmentPaths;
    private Calendar alarmCalendar;
    private SpeechHelper speechHelper;
    private ArrayList<Uri> imageUris; // 图片uri集合
    private LayoutInflater layoutInflater;// 加载布局解释器，从xml布局解析成对应的View
    private Context context;

    private boolean isBusy = false;
    private HashMap<String, RecordSpan> recorderMap = new HashMap<>();

    private boolean isNoBackKey = false;

    private int attachmentCount = 0;
    private int editCount = 0;
    private int alarmMode;
    private long alarmTime;
    private int bottomHeight = 48; // 工具栏的高度
    private boolean hasPassword = false;
    private int appWidgetMode = 0;
    private EditTuyaView tuyaView;//涂鸦界面
    private EditTuyaController tuyaController;//涂鸦控制类
    private int scrollSaveOffset; // 底部布局的top，作为滚动自动保存的阈值
    private WidgetExpressSMSBean expressSmsBean;
    private WidgetShareBean shareBean;
    private WidgetUpnpBean upnpBean;
    private VoiceAnimatedView voiceAnimView = null;
    private NoteSkinHelper backgroundHelper;
    private int editState = 0;
    private static final int END_MODE = 0;
    private static final int REMIND_MODE = 7;
    private static final int REMIND_TUYA = 8;
    private ViewGroup animatedLayout;
    private ViewGroup overlayLayout = null;
    private MultiScreenInteractionHelper multiScreenHelper = null;

    // 记录当前获得焦点的编辑框及光标位置
    private class FocusedEditState {
        /**
         * This initializer runs when the object is built, so it captures whichever child of
         * contentLayout2 has focus at that moment; contentLayout2 must already be set by
         * initViews.
         */
        RelativeLayout focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
        LinedEditText editText = null;
        int cursorPosition = 0;

        FocusedEditState() {
            if (this.editText == null) {
                // Only a focused R.id.content row yields an edit text, with the cursor placed at
                // the end of its text; otherwise getEditText() returns null and the cursor stays
                // 0, so callers must handle null.
                if (focusedLayout != null && focusedLayout.getId() == R.id.content) {
                    this.editText = (LinedEditText) focusedLayout.findViewById(R.id.line_edit_text);
                    this.cursorPosition = this.editText.getText().length();
                }
            } else {
                this.cursorPosition = this.editText.getSelectionStart();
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

    // 收到清除图片缓存的广播时，移除对应图片的缓存
    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; the "picture" extra is the key of the cached bitmap to
            // drop.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String picture = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(picture);
            }
        }
    }

    // 保存便签时的回调
    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {


        @Override
        public void onSaveStarted() {
            NoteLog.d("EditWidgetFragment", "---enter onNoteSaving---");
            // The active count is reset and the saving flag raised before the save runs, so other
            // code can see a save is in progress.
            activeNoteCount = 0;
            isNoteSaving = true;

        }

        @Override
        public void onSaveFinished() {

            // noteUri and edit mode are refreshed first, so a new note gets its saved uri before
            // the title and alarm hint are redrawn.
            noteUri = noteEditor.getNoteInfo().getNoteUri();
            setEditMode(noteEditor.getState());
            // uiHandler is nulled in onDestroyView, so a save that finishes after the view is gone
            // skips the UI update.
            if (uiHandler != null) {
                uiHandler.post(() -> {
                    titleView.setText(noteEditor.getNoteInfo().title);
                    alarmHintText.setText(noteEditor.getNoteInfo().alarmHint);
                });
            }
        }
    }

    private View.OnTouchListener touchListener2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 只检测DOWN事件，记录事件是否带有 0x80000 标志
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int flags = event.getFlags();
                // Only DOWN updates isLongPress, so the value holds for the whole gesture;
                // returning false lets the click still reach onClick.
                isLongPress = (flags & 0x80000) == 0x80000;
            }
            return false;
        }
    };


    // 拖拽时显示浅灰色的阴影
    static class ColorShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadowDrawable = new ColorDrawable(Color.LTGRAY);

        ColorShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();
            shadowDrawable.setBounds(0, 0, width, height);
            // The shadow is half the view's size in each direction, e.g. a 200x80 view gives a
            // 100x40 shadow.
            outShadowSize.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public void onDestroyView() { //calls when fragment view destroy
        NoteLog.d("EditWidgetFragment", " WidgetFragment onDestroy()!");

        // Dialogs are closed while their window still exists, before the view is torn down.
        dismissDialogs();
        NotesUtils.dismissNoteTimeDialog();
        if (uiHandler != null) {
            // Pending posts (save callbacks, delayed keyboard and image inserts) are dropped, and
            // the null marks the view as gone for later callbacks.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (speechHelper != null) {
            speechHelper.clearCallback();
        }
        if (voiceAnimView != null) {
            voiceAnimView.endVoiceAnimation();
        }
        if (tableLayout != null) {
            tableLayout.clearTable();
        }
        // super runs last so the cleanup above still sees the live views.
        super.onDestroyView();
    }

    private void dismissDialogs() {
        dismissDialogs(0);
        dismissDialog(imageDialog);
        dismissDialog(confirmDialog2);
        dismissDialog(progressDialog);
    }

    private void dismissDialog(Dialog dialog) {
        // Null-safe; only a dialog that is showing is dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        NoteLog.d("EditWidgetFragment", "--onDestroy--");
        super.onDestroy();

        // The bitmap cache is a shared singleton, so it is cleared and its pool closed only if
        // nobody released it yet.
        if (!GalleryBitmapCache.isReleased()) {
            GalleryBitmapCache.getInstance().clearAllCache2();

            GalleryBitmapCache.getInstance().closeThreadPool2();
        }
        // pendingPaths is static and outlives this fragment, so it is cleared here.
        if (EmptyImageSpanEssentialUtils.pendingPaths != null) {//清空pendingPaths
            EmptyImageSpanEssentialUtils.pendingPaths.clear();
        }
        // Assumes initViews ran and context was set; both are used without null checks.
        contentLayout2.removeAllViews();
        rootView = null;
        context.getContentResolver().unregisterContentObserver(alarmObserver);

        if ((progressDialog != null) && progressDialog.isShowing()) {//释放进度条
            progressDialog.dismiss();
        }
        resetRecordSpans();
        recorderMap.clear();


        unregisterReceivers();
        if (!PictureModeManager.isReleased()) {
            PictureModeManager.getInstance().release();
        }
        if (multiScreenHelper != null) {
            multiScreenHelper = null;
        }
    }

    public void loadNoteContent() {  // 便签界面加载内容
        try {
            // The queue is suspended while the editor text is rebuilt; the finally block resumes
            // it even on the early return or an exception.
            CommandQueue.getInstance().addCommand(CommandQueue.flagSuspend);
            String content = noteEditor.getNoteInfo().getContent();
            // With null content the editor keeps its current text and title.
            if (content == null) {
                NoteLog.i("EditWidgetFragment", "setViewEditTextContent == null");
                return;
            }

            // The link mask and movement method are set before setText so the links in the new
            // text are clickable.
            contentEditText.setAutoLinkMask(Linkify.ALL);
            contentEditText.setMovementMethod(LinkMovementMethod.getInstance());
            NoteLog.d("EditWidgetFragment", "setViewEditTextContent() & setCurrentBG()");
            SpannableStringBuilder autoLink = addAutoLinks(new SpannableStringBuilder(content), contentEditText);

            updateTextSizes();

            SpannableStringBuilder content2 = applyImageSpans(autoLink);

            contentEditText.setText(content2);


            setEditTitle(noteEditor.getNoteInfo().getTitle());

            // Span cleanup and loading placeholders run after setText, because they act on the
            // text now in the editor.
            removeSpanAt(-1, null);
            addLoadingImageSpans();
        } finally {
            CommandQueue.getInstance().addCommand(CommandQueue.flagResume);
        }
    }


    public void addEditLine() {
        // editCount is the index for the new line, then advanced, so lines get 0, 1, 2, ... in
        // creation order.
        View editLine = createEditView("", editCount);
        editCount++;
        titleEditText.setOnTouchListener(editTouchListener);
        titleEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so the selection menu is suppressed only
                // in view mode.
                boolean isViewMode = EditorActions.actionView.equals(currentMode);
                return isViewMode;
            }
        });

        titleEditText.setOnEditorActionListener(editorActionListener);
        addEditItem(editLine, -1);

    }


    /**
     * @Description: 初始化界面控件
     */

    public void initViews() {

        layoutInflater = editWidget.getLayoutInflater();

        // Each field is bound by the id below; the id, not the field name, decides which control
        // it holds.
        lazyStub = rootView.findViewById(R.id.transition_layout_view_stub);
        contentLayout2 = rootView.findViewById(R.id.main_area);

        headerLayout = rootView.findViewById(R.id.content_layout);
        bottomToolbar2 = rootView.findViewById(R.id.bottom_edit_view);
        bottomToolbar3 = rootView.findViewById(R.id.bottom_normal_view);
        rootLayout = rootView.findViewById(R.id.bottom_func_layout);
        bottomToolbar = rootView.findViewById(R.id.tuya_bottom_bar);
        scrollView = rootView.findViewById(R.id.main_area_scroll);
        scrollView2=rootView.findViewById(R.id.skin_vertical_scrollview);
        styleLayoutPadding = rootView.findViewById(R.id.view_style_layout_padding);
        scrollView2.setOverScrollMode(View.OVER_SCROLL_NEVER);

        bottomToolFirst = rootView.findViewById(R.id.view_note_reminder);
        boldButton = rootView.findViewById(R.id.view_note_skin);
        btnSpeech = rootView.findViewById(R.id.view_note_delete);
        desktopButton = rootView.findViewById(R.id.view_note_desktop);
        decryptButton = rootView.findViewById(R.id.view_note_decrypt);
        alarmOnButton = rootView.findViewById(R.id.view_note_encrypt);
        btnPen = rootView.findViewById(R.id.view_note_more);

        btnEraser = rootView.findViewById(R.id.edit_note_style);
        bulletButton2 = rootView.findViewById(R.id.edit_note_todo_icon);
        bulletButton2.setType(9);
        voiceButton = rootView.findViewById(R.id.edit_note_reminder);
        btnUndo = rootView.findViewById(R.id.edit_note_photo);
        alarmButton = rootView.findViewById(R.id.edit_note_table);
        recordButton = rootView.findViewById(R.id.edit_note_voice);
        tuyaButton = rootView.findViewById(R.id.edit_note_tuya);
        btnSketchMode = rootView.findViewById(R.id.edit_note_skin);

        bottomToolFirst.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        btnSpeech.setOnClickListener(this);
        desktopButton.setOnClickListener(this);
        decryptButton.setOnClickListener(this);
        alarmOnButton.setOnClickListener(this);
        btnPen.setOnClickListener(this);

        btnEraser.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        bulletButton2.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        tuyaButton.setOnClickListener(this);
        btnSketchMode.setOnClickListener(this);

        // Only these five buttons feed touchListener2, so isLongPress reflects the last DOWN on
        // one of them.
        btnEraser.setOnTouchListener(touchListener2);
        btnUndo.setOnTouchListener(touchListener2);
        voiceButton.setOnTouchListener(touchListener2);
        recordButton.setOnTouchListener(touchListener2);
        btnSketchMode.setOnTouchListener(touchListener2);

        // Single calls are synchronized, but iterating the list still needs a synchronized block
        // on it.
        attachmentPaths = Collections.synchronizedList(new ArrayList<String>());//创建了一个线程安全的 List 集合。

        scrollView.setOnTouchListener(touchListener);
        alarmIcon = rootView.findViewById(R.id.top_background);
        centerIcon = rootView.findViewById(R.id.middle_background);
        arrowIcon = rootView.findViewById(R.id.bottom_background);
        StaticUtils.switchViewNightMode(headerLayout, 0);

        // Animations left from an earlier init are cleared before the layouts are reused.
        if (animatedLayout != null) {
            animatedLayout.clearAnimation();
            animatedLayout = null;
        }

        if (overlayLayout != null) {
            remindLayout.clearAnimation();
            overlayLayout = null;
        }
        // The desktop button is hidden below Android N (API 24) and when isExploreDesktop is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || StaticUtils.isExploreDesktop) {
            desktopButton.setVisibility(View.GONE);
        }
        // Converts the 48 dp default to pixels, e.g. 144 px at density 3; running this twice would
        // convert an already converted value.
        bottomHeight = StaticUtils.dipToPx(context, bottomHeight);

        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The toolbar's current top becomes the autosave threshold used by saveOnScroll.
                scrollSaveOffset = top;

                // The background baseline is updated only when the measured toolbar height
                // actually changes.
                if (bottomHeight != v.getMeasuredHeight()) {
                    bottomHeight = v.getMeasuredHeight();
                    backgroundHelper.setMarginBottomBaseLine(bottomHeight);
                }

                // A growing bottom edge plays the selector animation in remind mode; a shrinking
                // one ends REMIND_TUYA once, resetting margins and returning to END_MODE.
                if (bottom > oldBottom) {
                    if (editState == REMIND_MODE) {
                        showBottomSelectorAnimation(overlayLayout);
                    }

                } else if (bottom < oldBottom) {

                    if (editState == REMIND_TUYA) {
                        StaticUtils.setViewMargins(rootLayout, 0, 0, 0, 0);
                        editState = END_MODE;

                        refreshVoiceButtonState(noteEditor.getNoteInfo().getSkinIndex());

                    }
                }

            }
        });
        // This local hides the scrollView field; it is the horizontal toolbar scroller, not the
        // main content scroller.
        CustomHorizontalScrollView scrollView = rootView.findViewById(R.id.edit_horizontal_scrollview);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Create ScrollTouchHandler, set scroll listener
        ScrollTouchHandler scrollTouchHandler = new ScrollTouchHandler();
        scrollTouchHandler.setScrollListener((scrollX, scrollY) -> saveOnScroll(scrollX, scrollY));
        scrollView.setOnScrollSaver(scrollTouchHandler);

    }

    // 滚动超过阈值时自动保存
    private void saveOnScroll(float scrollX, float scrollY) {
        // No autosave when opened from hiboard.
        if (editWidget.isFromHiboard()) {
            return;
        }
        // Autosave only applies in edit mode while the doodle view is not shown.
        if (EditorActions.actionEdit.equals(currentMode)
                && !StaticUtils.isVisibilityEqual(tuyaView, View.VISIBLE)) {
            // Both coordinates must reach the threshold, e.g. with an offset of 1800 both scrollX
            // and scrollY must be at least 1800.
            if (scrollX >= scrollSaveOffset && scrollY >= scrollSaveOffset) {
                NoteLog.d("EditWidgetFragment", "onScrollSave");
                saveAndFinish();
                NotesUtils.saveBoolean(context, "save_note", true);
            }
        }
    }

    private void initTuyaView() {
        // A ViewStub can be inflated only once, so the doodle view is built on first use and
        // reused after that.
        if (tuyaView == null) {
            ViewStub stub = rootView.findViewById(R.id.edit_tuya_view_stub);
            tuyaView = (EditTuyaView) stub.inflate();
            tuyaController = tuyaView.getController();
            tuyaController.attachViews(editWidget.getTuyaTitleLayout(), bottomToolbar);
            tuyaController.bindBottomViews(editWidget.getTitleView(),
                    rootView.findViewById(R.id.edit_horizontal_scrollview),
                    bottomToolbar3);
        }
    }

    //初始化闹钟界面
    private void initAlarmView() {
        // No guard here: after inflate the stub leaves the hierarchy, so this must run only once
        // per view.
        ViewStub remindStub = rootView.findViewById(R.id.remind_layout_view_stub);
        remindLayout = (LinearLayout) remindStub.inflate();
        remindLayout.setBackgroundColor(SkinUtils.getPopWindowBgColor(noteEditor.getNoteInfo().getSkinIndex()));
        alarmTimePicker = rootView.findViewById(R.id.bbktimePicker);
        alarmTimePicker.setCyclic(false);
        alarmModeLayout = rootView.findViewById(R.id.alarm_mode_layout);
        alarmModeText = rootView.findViewById(R.id.alarm_mode);
        alarmTimePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        alarmCalendar = Calendar.getInstance();
        String alarmModeStr = noteEditor.getNoteInfo().getStringValue("alarm_mode");
        // An empty value keeps the previous alarmMode; a non-numeric one throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(alarmModeStr)) {
            alarmMode = Integer.parseInt(alarmModeStr);
        }

        if (noteEditor.hasAlarm()) {
            alarmTime = noteEditor.getNoteInfo().getAlarmTime();
        } else {
            // -1 means no alarm, and the picker then starts at the current time.
            alarmTime = -1L;
        }
        Time time = new Time();
        if (alarmTime != -1L) {
            time.set(alarmTime);
        } else {
            time.setToNow();
        }

        int mYear = time.year;
        // Time.month is 0-based (0-11) while monthDay is 1-based.
        int mMonth = time.month;
        int mDay = time.monthDay;
        int mHour = time.hour;
        int mMinute = time.minute;

        // 初始化datetimePicker
        alarmTimePicker.setDate(mYear, mMonth, mDay, mHour, mMinute, this);
        View remindDividerLine = rootView.findViewById(R.id.divider_line);
        if (StaticUtils.isNightMode) {
            remindDividerLine.setBackgroundColor(getResources().getColor(R.color.create_note_fill_color, null));
        }
        StaticUtils.switchViewNightMode(remindDividerLine, 0);
        setButton = rootView.findViewById(R.id.btn_set);
        cancelButton3 = rootView.findViewById(R.id.btn_cancel);
        setButton.setOnClickListener(this);
        cancelButton3.setOnClickListener(this);

        // The mode row is shown only for platform-signed builds; mode 1 shows the ring label, any
        // other value the notification label.
        if (StaticUtils.isPlatformSignature()) {
            alarmModeLayout.setOnClickListener(this);
            if (alarmMode == 1) {
                alarmModeText.setText(R.string.alarm_mode_ring);
            } else {
                alarmModeText.setText(R.string.alarm_mode_notification);
            }
        } else {
            alarmModeLayout.setVisibility(View.GONE);
        }
        bbkTimeParent = rootView.findViewById(R.id.bbk_time_parent);
    }


    private void updateTitleHeight() {
        int finalHeight;
        // A freeform window leaves out the status bar, e.g. 72 px status bar + 168 px title = 240
        // px otherwise.
        if (StaticUtils.isWindowModeFreeForm(editWidget)) {
            finalHeight = context.getResources().getDimensionPixelOffset(R.dimen.title_view_height);
        } else {
            finalHeight = StaticUtils.getStatusBarHeight(editWidget) + context.getResources().getDimensionPixelOffset(R.dimen.title_view_height);
        }
        // Skin 8 adds 24 dp more, e.g. 72 px extra at density 3.
        if (noteEditor.getNoteInfo().getSkinIndex() == 8) {
            finalHeight = finalHeight + StaticUtils.dipToPx(context, 24);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarView.getLayoutParams();
        layoutParams.height = finalHeight;
        toolbarView.setLayoutParams(layoutParams);
    }

    // 根据启动来源填充外部传入的数据
    private void applyEnterMode() {
        // Only modes 5, 3 and 7 pull in outside data; any other value leaves the editor as loaded.
        switch (appWidgetMode) {
            case 5:
                applyExpressContent();
                break;
            case 3:
                applyShareData();
                break;
            case 7:
                applyUpnpDocData();
                break;
            default:
                break;
        }
    }


    private void applyExpressContent() {
        String expServerName = expressSmsBean.getExpressCreateContent();
        // Only non-null express content replaces the text; color 9 is set, then the theme is
        // reapplied from the skin index.
        if (expServerName != null) {
            contentEditText.setText(expServerName);
            noteEditor.setNoteColor(9);
            applyTheme(noteEditor.getNoteInfo().getSkinIndex());
        }
    }


    private void applyShareData() {
        // The note is switched to the new state before any shared data is filled in.
        if (appWidgetMode == 3) {// 分享外部数据
            setEditMode(EditWidgetFragment.STATE_NEW);

            String externalShareTitle = shareBean.getExternalShareTitle();
            if (!TextUtils.isEmpty(externalShareTitle)) {
                titleEditText.setText(externalShareTitle);
                // The note is marked modified only when a non-empty value was actually applied.
                setModified(true);
            }

            String externalShareText = shareBean.getExternalShareText();
            if (!TextUtils.isEmpty(externalShareText)) {
                contentEditText.setText(externalShareText);
                setModified(true);
            }


            // 在后台线程读取分享的文本文件
            Uri shareTxtUri = shareBean.getExternalShareTXTUri();
            // The text file is read off the main thread; message 7 is removed before sending so
            // only one stays queued.
            if (shareTxtUri != null) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        String shareTxtStr = StaticUtils.readTextFile(shareTxtUri);
                        shareBean.setExternalShareText(shareTxtStr);
                        uiHandler.removeMessages(7);
                        uiHandler.sendEmptyMessage(7);
                    }
                });
            }


            ArrayList<Uri> shareImgs = shareBean.getExternalShareImages();
            if (shareImgs != null && !shareImgs.isEmpty()) {
                // With append-at-end the cursor moves to the end first, so images go after the
                // existing text.
                if (noteEditor.getNoteInfo().isAppendAtEnd()) {
                    contentEditText.setSelection(contentEditText.getText().length());
                }
                imageUris = new ArrayList<>();
                imageUris.addAll(shareImgs);
                StaticUtils.computeLayoutSizes(editWidget);

                int addImageCount = imageUris.size();
                boolean out10 = false;
                // At most 10 images are inserted, e.g. 13 shared images insert indices 0-9 and
                // show the limit toast.
                if (addImageCount > 10) {//限制插入的图片
                    addImageCount = 10;
                    out10 = true;
                    NoteLog.d("EditWidgetFragment", "initExternalShareData share image over 10!");
                }
                addPicturesFromGallery(imageUris, 0, addImageCount);
                setModified(true);
                if (out10) {
                    Toast.makeText(editWidget,
                            context.getString(R.string.share_to_note_image_limit_text),
                            Toast.LENGTH_LONG).show();
                }
            }
            updateInputMode();
        }
    }



    private void applyUpnpDocData() {
        NoteLog.d("EditWidgetFragment", "<initUpnpDocShare> isFromUpnp: " + (appWidgetMode == 7));
        if (appWidgetMode == 7) {
            // When the check fails nothing is filled in, title and images included.
            if (!checkAttachmentLimit(2)) {
                return;
            }

            // 标题
            String upnpDocShareTitle = upnpBean.getUpnpDocTitle();
            // 图片数据
            final ArrayList<Uri> upnpDocShareImgs = upnpBean.getUpnpDocShareImages();

            // An existing title is kept; the shared title only fills an empty one.
            if(TextUtils.isEmpty(noteEditor.getNoteInfo().getTitle())) {
                titleEditText.setText(upnpDocShareTitle);
            }
            reloadEditor(contentEditText.getText().length(), true);

            // The keyboard and the image insertion are delayed 300 ms so they run after the editor
            // reload above.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyboard(contentEditText);
                }
            }, 300);

            if (upnpDocShareImgs != null && !upnpDocShareImgs.isEmpty()) {
                imageUris = new ArrayList<Uri>();
                imageUris.addAll(upnpDocShareImgs);
                StaticUtils.computeLayoutSizes(editWidget);
                final int addPicCount = imageUris.size();

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addPicturesFromGallery(imageUris, 0, addPicCount);
                    }
                }, 300);

                setModified(true);
            }
        }
    }


    private void handleEditEntry(boolean isFromRecent) {
        // Nothing happens when this permission check fails or while speech recognition is running.
        if (PermissionUtils.isPermissionNotRequired(editWidget)) {
            if (speechHelper != null && speechHelper.isRecognizing()) {
                return;
            }

            VcdAssistantUtils.sendEventWithVarargs("006|013|01|040",
                    true, "module_name", "5");

            // A note with a password opens the dialog instead of the alarm setup.
            if (hasPassword) {
                showDeleteDialog();
            } else {

                setupAlarmTime(isFromRecent);
            }
        }
    }

}
