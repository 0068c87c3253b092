package com.android.notes;

import android.Manifest;
import android.animation.Animator.AnimatorListener;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.ReplacementSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.notes.appwidget.WidgetAddHelper;
import com.android.notes.appwidget.WidgetNoteStore;
import com.android.notes.autolink.AutolinkDialogHandler;
import com.android.notes.autolink.NotesClickSpan;
import com.android.notes.command.CommandQueue;
import com.android.notes.command.TextCommand;
import com.android.notes.command.ToggleTextCommand;
import com.android.notes.command.table.TableTextChange;
import com.android.notes.command.table.TableTextCommand;
import com.android.notes.command.undo.UndoableCommand;
import com.android.notes.common.NoteOperator;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.export.ExportManager;
import com.android.notes.folder.FolderItem;
import com.android.notes.query.NoteData;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.AsyncBitmapLoader;
import com.android.notes.insertbmpplus.BitmapCacheHelper;
import com.android.notes.insertbmpplus.BitmapTransformer;
import com.android.notes.insertbmpplus.DynamicImageHelper;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.insertbmpplus.HalfBitmapCache;
import com.android.notes.javabean.NoteRef;
import com.android.notes.multiscreen.MultiScreenInteractionHelper;
import com.android.notes.noteseditor.AnimationHelper;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NoteEditorCallback;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NoteSkinHelper;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.noteseditor.imageselector.ImageSelectorAdapter;
import com.android.notes.noteseditor.imageselector.ImageSelectorHelper;
import com.android.notes.notetype.WidgetExhibitionBean;
import com.android.notes.notetype.WidgetExpressSMSBean;
import com.android.notes.notetype.WidgetShareBean;
import com.android.notes.notetype.WidgetUpnpBean;
import com.android.notes.notetype.WidgetVoiceCreateBean;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.recorder.RecorderListener;
import com.android.notes.recorder.RecorderPresenter;
import com.android.notes.share.NoteShareManager;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesBulletSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesLocationSpan;
import com.android.notes.span.NotesNumberedLeadingSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.span.ReplacementSpanListener;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.span.checklist.EditCheckListMoveHelper;
import com.android.notes.span.render.SpanRender;
import com.android.notes.table.TableLayout;
import com.android.notes.table.TableUtils;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.table.component.TableComponentManager;
import com.android.notes.table.component.TableSpan;
import com.android.notes.table.item.TableCell;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.tuya.editnote.EditTuyaView;
import com.android.notes.tuya.TuyaEditSpan;
import com.android.notes.tuya.TuyaSpan;
import com.android.notes.utils.AppUtils;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.CheckBoxSpanHelper;
import com.android.notes.utils.CommonUtils;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.ImmersiveHelper;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.PictureModeManager;
import com.android.notes.utils.PreferenceUtils;
import com.android.notes.utils.ReportHelper;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StorageManager2;
import com.android.notes.utils.TaskRunner;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.Triple;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VcdExceptionUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.vcd.VivoDataReporter;
import com.android.notes.widget.AnimateImageView;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NotesGridLayoutManager;
import com.android.notes.widget.PopupItemAdapter;
import com.android.notes.widget.SkinButton;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TextViewNumber;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.VoiceAnimatedView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.CustomHorizontalScrollView;
import com.android.notes.widget.bottomtool.ScrollTouchHandler;
import com.android.notes.widget.bottomtool.StateButton;
import com.android.notes.widget.common.list.ListAnimation;
import com.vivo.app.VivoContextListDialog;
import com.vivo.camerascan.CameraScanActivity;
import com.vivo.camerascan.bus.RxBus;
import com.vivo.provider.VivoSettings;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Unit;

/**
 * Editor fragment that is registered as its own listener for clicks, drags, alarm time changes,
 * backspace from the input connection, table clicks and text changes.
 */
public class EditWidgetFragment extends NotesBaseFragment
        implements View.OnClickListener, View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener,
        NotesInputConnection.OnBackspaceListener, TableSpan.ClickListener,
        LinedEditText.OnTextViewChangeListener {

    /**
     * Save callback that keeps the fragment's note state in step with the save helper.
     */
    private class NoteSavingListener implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveStarted() {
            Logger.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // activeNoteCount is static, so starting any save resets it for every instance of this
            // fragment.
            activeNoteCount = 0;
            isNoteSaving = true;
        }

        @Override
        public void onSaveFinished() {
            // noteUri is reread from the editor after each save, so later actions use the uri of
            // the note as saved.
            noteUri = noteEditor.getNoteInfo().getNoteUri();
            if (uiHandler != null) {
                // The text updates are posted to uiHandler, so they run on the looper that handler
                // was created on. If the handler is gone, the title and saved time are left as
                // they were.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().title);
                        alarmHintText.setText(noteEditor.getNoteInfo().getTimeText());
                    }
                });
            }
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is dereferenced directly, so an intent without an action would throw
            // here. The action string is matched exactly as written.
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                String filePath = intent.getStringExtra("picture");
                // Drops the cached bitmap stored under the file path given in the "picture" extra.
                GalleryBitmapCache.getInstance().removeBitmap(filePath);
            }
        }
    }

    /**
     * Drag shadow filled with a plain light grey instead of an image of the view.
     */
    static class ColorShadowBuilder extends View.DragShadowBuilder {

        private Drawable shadow;

        ColorShadowBuilder(View v) {
            super(v);
            shadow = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width = getView().getWidth();
            int height = getView().getHeight();

            shadow.setBounds(0, 0, width, height);
            // The reported shadow size is half the view in each direction. For example, a 200x100
            // view gives a 100x50 shadow.
            size.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadow.draw(canvas);
        }
    }

    // Tracks the edit text of the focused content block and its cursor position
    private class FocusedEditState {
        LinedEditText editText;
        int cursorPosition;
        RelativeLayout focusedLayout;

        /**
         * editText has no value yet when this runs, so the first branch is always taken. The
         * cursor is put at the end of the focused block's text.
         */
        FocusedEditState() {
            // The cast requires the focused child of contentLayout2 to be a RelativeLayout or
            // null; any other view type throws ClassCastException.
            focusedLayout = (RelativeLayout) contentLayout2.getFocusedChild();
            if (editText == null) {
                // Only a block with the content id yields an edit text. For anything else,
                // editText stays null and cursorPosition stays 0.
                if (focusedLayout != null && focusedLayout.getId() ==
                        com.android.notes.R.id.content) {
                    editText = (LinedEditText) focusedLayout.findViewById(com.android.notes.R.id.line_edit_text);
                    cursorPosition = editText.getText().length();
                }
            } else
                cursorPosition = editText.getSelectionStart();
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

    /**
     * These are static, so every instance of the fragment shares the last touch-down point.
     */
    private static float downX;
    private static float downY;
    /**
     * These are public, static and not final. They alias the EditorActions action strings and can
     * be reassigned from anywhere.
     */
    public static String STATE_NEW = EditorActions.actionAdd;
    public static String STATE_EDIT = EditorActions.actionView;
    public static String MODE_EDIT = EditorActions.actionEdit;
    public static int activeNoteCount = 0;
    private LinearLayout editTitleInfoContainer;
    private TextView dateText;
    private ImageView alarmIcon1;
    private LinearLayout alarmLayout;
    private LinearLayout voiceLayout;
    private ImageView openNoteLine;
    private ImageView toolbarIcon;
    private ImageView attachmentIcon;
    private RelativeLayout pictureContainer;
    /** Paints the pictures of the note's text into the scroll view, where their spans leave room. */
    private DynamicImageHelper imageHelper;
    private ViewStub tuyaViewStub;
    private RelativeLayout toolbarView;
    private RelativeLayout rootLayout;
    private BottomToolbar bottomToolbar;
    private StateButton desktopButton;
    private StateButton bottomToolFirst;
    private StateButton recordButton;
    private StateButton tuyaButton;
    private StateButton boldBtn;
    private StateButton bulletBtn;
    private StateButton numberBtn;
    private StateButton highlightBtn;
    private StateButton leftButton;
    private StateButton rightButton;
    private StateButton voiceInputButton;
    private StateButton pictureButton;
    private StateButton checklistButton;
    private StyleButton strikethroughButton;
    private StyleButton alignLeftButton;
    private StyleButton alignCenterButton;
    private StyleButton alignRightButton;
    private StyleButton fontColorButton;
    private ImageView arrowIcon;
    private ImageView clearIcon;
    private SeekBar fontSizeSeekBar;
    NotesSaveLoadHelper noteEditor;
    private NoteSkinHelper backgroundHelper;
    private LayoutInflater layoutInflater;
    private PopupWindow popupWindow;
    private File pictureFile;
    private String cameraPath;
    Uri noteUri;
    private String filePath;
    private boolean keyboardHidden;
    private MotionEvent lastMotionEvent;
    private String callerName;
    private long lastEditTime;
    private StateButton fontButton;
    private LinedEditText contentEditText;
    TitleEditText titleEditText;
    private CustomScrollView scrollView;
    private ScrollView scrollView2;
    private ImageView alarmIcon2;
    private ImageView arrowIcon2;
    private FocusedEditState focusState;
    private SkinButton confirmButton;
    private SkinButton cancelButton;
    private SkinButton skinWhiteButton;
    private SkinButton clearDialogsMethod;
    private SkinButton confirmButton2;
    private SkinButton cancelButton2;
    private SkinButton skinNewLeafButton;
    private SkinButton skinNewLetterButton;
    private SkinButton skinNewSodaButton;
    private SkinButton skinNewWhiteButton;
    private SkinButton skinGradPurpleButton;
    private SkinButton skinGradGreenButton;
    private SkinButton skinGradRedButton;
    private SkinButton skinGradBlueButton;
    private ImageButton closeButton;
    private StateButton boldButton;
    private StyleButton italicButton;
    private StyleButton underlineButton;
    private VivoContextListDialog contextDialog;
    private AlertDialog alertDialog;
    private VivoContextListDialog contextDialog2;
    private VivoContextListDialog vivoContextListDialog;
    private AlertDialog confirmDialog;
    private VivoContextListDialog vivoContextListDialog2;
    private AlertDialog deleteDialog;
    private AudioRecorder2 audioRecorder;
    private RecordSpanHelper recordManager;
    private TelephonyManager telephonyManager;
    private int sortOrder;
    private AlertDialog imageDialog;
    private AlertDialog clearDialog;
    private AlertDialog saveConfirmDialog;
    private AlertDialog micPermissionDialog;
    private AlertDialog permissionDialog;
    private AlertDialog storageAlertDialog;
    private String cameraThumbPath;
    private List<String> sketchPaths;
    private boolean isDeletingWaterMark;
    private EmptyImageSpanEssentialUtils imageInserter;
    private ProgressDialog progressDialog;
    private View bottomSpacer;
    private View styleLayoutPadding;
    private ArrayList<Uri> imageUris;
    private View exhibitionLayout;
    private WidgetExhibitionBean exhibitionBean;
    private LinearLayout imageSelectorLayout;
    private RecyclerView imageSelectorRecycler;
    private ImageSelectorAdapter imageSelectorAdapter;
    private SpeechHelper speechHelper;
    private LinearLayout remindLayout;
    private RelativeLayout bbkTimeParent;
    private BBKNoteAlarmTimePicker alarmTimePicker;
    private LinearLayout alarmModeLayout;
    private TextView alarmModeText;
    private int alarmMode;
    private long alarmTime;
    private Button alarmSetButton;
    private Button alarmCancelButton;
    private Calendar alarmCalendar;
    private LinearLayout fontBarLayout;
    private ImageTextButton speechButton;
    private WidgetVoiceCreateBean voiceCreateBean;
    private WidgetExpressSMSBean expressSmsBean;
    private WidgetShareBean shareBean;
    private ViewGroup animatedLayout;
    private TextView speechHintText;
    private TextViewNumber speechDurationText;
    private View speechFinishView;
    private boolean charStyleChanged;
    private boolean listStyleChanged;
    private int insertPosition;
    private int insertPosition2;
    private int insertPosition3;
    private WidgetUpnpBean upnpBean;
    private String noteState;
    private boolean focusFlag;
    private CharSequence savedText;
    private ImageTextButton recordTextButton;
    private EditTuyaView tuyaView;
    private String tuyaFileName;
    private String tuyaThumbName;
    private EditTuyaController tuyaController;
    private int clickOffset;
    private boolean isParamChange;
    private TuyaSaveReceiver tuyaSaveReceiver;
    private EditCheckListMoveHelper checkItemHelper;
    private SpanRender spanHelper;
    private int currentTextColor;
    private RelativeLayout contentLayout;
    private RelativeLayout headerLayout;
    private TableWrapperLayout tableWrapperLayout;
    private int scrollSaveOffset;
    HomeKeyReceiver stateListener;
    boolean newNote;
    boolean hasPassword;
    ClearPicCacheReceiver clearPicCacheReceiver;
    EditWidgetHost editWidget;
    private Context mContext;
    private TextView titleView;
    private TextView alarmHintText;
    private TextView alarmText;
    private TextView wordCountText;
    private LinearLayout toolbarLayout;
    private LinearLayout contentLayout2;
    private BottomToolbar bottomToolbar2;
    private BottomToolbar bottomToolbar3;
    private LinearLayout editSelectionContainer;
    private boolean inputKeyboard = true;
    private int attachmentCount = 0;
    private boolean isNoteSaving = false;
    private boolean isLocked = false;
    private boolean isBusy = false;
    private boolean hasCheckChanged = false;
    private boolean isSoftKeyboardVisible = false;
    private int editState = 0;
    private boolean otherTime = false;
    private boolean toolbarState = false;
    private long wordCount = 0L;
    private boolean isNewNote = false;
    private int panelHeight = 0;
    private int leadingMargin = 0;
    public boolean isEdited = false;
    private int initialFontType = 0;
    private boolean isRecording = false;
    private boolean copyOnClick = false;
    private boolean dragStarted = false;
    private boolean isRecordSpanMoving = false;
    private RecordSpan currentRecordSpan = null;
    private boolean micPermissionAsked = false;
    private boolean speechPending = false;
    private int bottomHeight = 48;
    private boolean isStarted = false;
    private boolean isScrolling = false;
    private boolean showToolbar = true;
    private int modState = 0;
    private float initialFontScale = 0.0F;
    private boolean isLongPress = false;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private int launchMode = -1;
    private int selectionStart = 0;
    private boolean canEdit = true;
    private boolean isInsertingCheckbox = false;
    private boolean isStartTuya = false;
    private int tuyaTextViewY = 0;
    private int predrawNum = 0;
    private VoiceAnimatedView recordIconView = null;
    private int lastAlarmMode = -1;
    private boolean consumeLongClick = false;
    private boolean isSaveAndBack = false;
    private boolean isRestoreTuya = false;
    private boolean hasSaved = false;
    private int screenshotState = 0;
    private int tuyaHeight = 0;
    private ArrayList<Uri> imageUriList = null;
    private boolean isCreatedNote = false;
    private ViewGroup overlayLayout = null;
    private StateButton dragSourceButton = null;
    private boolean showClickedView = false;
    private NoteOperator noteOperator = null;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    Toast.makeText(mContext,
                            mContext.getString(com.android.notes.R.string.dialog_save_note_content), Toast.LENGTH_SHORT).show();
                    break;
                case 7: {
                    // Content is replaced only when the share bean holds non-empty text. The note
                    // is then marked modified and the edit state refreshed.
                    String externalShareText = shareBean.getExternalShareText();
                    if (!TextUtils.isEmpty(externalShareText)) {
                        putSharedText(externalShareText);
                        setModified(true);
                        editWidget.updateTitleButtons();
                    }
                    break;
                }
                case 8:
                    updateInputMode();
                    break;
                case 4097:
                    // Refresh the recording time every second while recording
                    if (audioRecorder != null && audioRecorder.getState() == 1) {
                        audioRecorder.updateRecordTime();
                        uiHandler.sendEmptyMessageDelayed(4097, 1000L);
                    }
                    break;
                case 4098:
                    // This message reschedules itself every 500 ms with no stop condition here, so
                    // it repeats until it is removed from the queue.
                    updateSpeechDuration();
                    uiHandler.sendEmptyMessageDelayed(4098, 500L);
                    break;
                case 4099:
                    // message.obj must be non-null, or toString() throws.
                    dateText.setText(message.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    private boolean imageClick = false;
    private boolean needScroll = true;
    private TaskRunner.ResultCallback<Boolean> stampResultCallback = new TaskRunner.ResultCallback<Boolean>() {
        @Override
        public void onResult(final Boolean aBoolean) {
            // Once the activity is finishing, the result is dropped, and neither the title nor the
            // toast is updated.
            if (editWidget.isFinishing()) {
                return;
            }
            // runOnUiThread puts the title and toast work on the main thread, whichever thread
            // delivers the result.
            editWidget.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editWidget.showDefaultTitle();
                    // aBoolean is unboxed here, so a null result would throw. True selects
                    // already_stamp; false selects already_cancel_stamp.
                    String msg = aBoolean ? NotesApplication.getInstance().getResources().getString(com.android.notes.R.string.already_stamp) :
                            NotesApplication.getInstance().getResources().getString(com.android.notes.R.string.already_cancel_stamp);
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    private DialogInterface.OnClickListener permissionSettingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppDetailsSettings(mContext, mContext.getPackageName());
            onSettingsDialogConfirmed();
        }
    };
    private HashMap<String, RecordSpan> recorderMap = new HashMap<>();
    private int recordIndex = 0;
    private ReplacementSpanListener tuyaSpanListener = new ReplacementSpanListener() {
        @Override
        public void applyTuyaSpan(final ReplacementSpan span) {
            // The cast assumes this listener is only attached to TuyaEditSpan instances; any other
            // ReplacementSpan throws ClassCastException.
            TuyaEditSpan tuyaSpan = (TuyaEditSpan) span;
            Rect bound = tuyaSpan.getBound();
            final String thumbName = tuyaSpan.getThumbName();
            Logger.debug("EditWidgetFragment", "addTuya tuyaSpan onDraw " + (bound == null ? "null" : bound.toString()));
            // Only the span whose thumb name matches the current tuyaThumbName, and which has a
            // bound, gets the resize listener. All other spans are ignored.
            if (bound == null || tuyaThumbName == null || !tuyaThumbName.equals(thumbName)) {
                return;
            }
            layoutTuyaRect(bound);
            final String noteId = tuyaThumbName;
            // start and end are captured once, when the span is applied. Every replacement span
            // made while dragging is set on this same range.
            final int start = contentEditText.getEditableText().getSpanStart(span);
            final int end = contentEditText.getEditableText().getSpanEnd(span);
            // A new listener is installed each time the span is applied, so mTotalDragged starts
            // again from 0.
            tuyaController.setSizeChangeListener(new EditTuyaController.TuyaSizeListener() {
                private int mTotalDragged;
                private TuyaEditSpan mTuyaSpan = null;
                private ColorDrawable mColorGrawable = null;

                @Override
                public void onDragging(int drag, int layoutBottom, int offset) {
                    // Focus and cursor stay off while dragging so the edit text does not react to
                    // the drag gesture.
                    contentEditText.setFocusable(false);
                    contentEditText.setCursorVisible(false);
                    // 0: dragging the top edge
                    if (drag == 0) {
                        // Drag 0 moves the top edge. The view scrolls against the offset, and the
                        // new bottom is measured from the controller's drag bottom.
                        scrollView.scrollBy(0, -offset);
                        layoutBottom = tuyaController.getDragBottom() - offset;
                    }
                    if (span != null) {
                        // The original span and the previous replacement are both removed first,
                        // so only one tuya span covers the range at any time.
                        contentEditText.getEditableText().removeSpan(span);
                    }
                    if (mTuyaSpan != null) {
                        contentEditText.getEditableText().removeSpan(mTuyaSpan);
                    }
                    mColorGrawable = new ColorDrawable();
                    // Adding 0.5f before the int cast rounds the width to the nearest pixel. For
                    // example, 1079.6 becomes 1080.
                    Rect rect = new Rect(0, 0, (int) (AppUtils.layoutContentWidth + 0.5f), layoutBottom);
                    mColorGrawable.setBounds(rect);
                    mTuyaSpan = new TuyaEditSpan(editWidget.getApplicationContext(), mColorGrawable, noteId);
                    mTuyaSpan.setOffset(0);
                    mTuyaSpan.setHighlight(false);
                    contentEditText.getEditableText().setSpan(mTuyaSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The running total of offsets, not the latest step, is passed on to the image
                    // spans.
                    mTotalDragged += offset;
                    adjustImageSpans(noteId, mTotalDragged, drag);
                    // The scroll range is recomputed because the span's height has just changed.
                    scrollView.refreshScrollRange();
                }

                @Override
                public void onDragFinished() {
                    scrollView.finishDrag();
                    scrollView.refreshScrollRange();
                }

                @Override
                public int getTopLimit() {
                    int[] location = new int[2];
                    scrollView.getLocationInWindow(location);
                    // The top limit is the scroll view's y position in the window.
                    return location[1];
                }

                @Override
                public int getBottomLimit() {
                    int[] location = new int[2];
                    rootLayout.getLocationInWindow(location);
                    // The bottom limit is the root layout's top y position in the window.
                    return location[1];
                }

                // Shifts the image spans that follow the dragged tuya span
                private void adjustImageSpans(String thumbName, int totalDragged, int drag) {
                    Editable editable = contentEditText.getEditableText();
                    int length = contentEditText.length();
                    EmptyNotesImageSpan[] imgSpans = editable.getSpans(0, length, EmptyNotesImageSpan.class);
                    sortImageSpans(imgSpans);
                    int index = 0;
                    for (EmptyNotesImageSpan imgSpan : imgSpans) {
                        if (TextUtils.equals(imgSpan.getFileName(), thumbName)) {
                            break;
                        }
                        ++index;
                    }
                    if (index >= imgSpans.length) {
                        index = 0;
                    }
                    for (int i = 0, len = imgSpans.length; i < len; i++) {
                        EmptyNotesImageSpan imgSpan = imgSpans[i];
                        if (TextUtils.equals(imgSpan.getFileName(), thumbName)) {
                            continue;
                        }
                        // Only spans after the tuya span move: up for drag 0, down for drag 1. Any
                        // other drag value moves nothing. For example, with spans A, T, B, C and T
                        // matching, B and C are shifted and A is left alone.
                        if (drag == 0) {
                            if (i > index) {
                                imgSpan.setVerticalOffset(-totalDragged);
                            }
                        } else if (drag == 1) {
                            if (i > index) {
                                imgSpan.setVerticalOffset(totalDragged);
                            }
                        }
                    }
                }

                // Sorts the array in place by span start, because getSpans does not return spans
                // in position order. The bubble sort costs O(n²) getSpanStart calls.
                private void sortImageSpans(EmptyNotesImageSpan[] imgs) {
                    // bubble sort by span start
                    for (int i = 0, len = imgs.length; i < len - 1; i++) {
                        for (int j = 0; j < len - i - 1; j++) {
                            if (contentEditText.getText().getSpanStart(imgs[j]) >
                                    contentEditText.getText().getSpanStart(imgs[j + 1])) {
                                EmptyNotesImageSpan tmp = imgs[j];
                                imgs[j] = imgs[j + 1];
                                imgs[j + 1] = tmp;
                            }
                        }
                    }
                }
            });
        }
    };
    private boolean isExhibition = false;
    private ImageSelectorAdapter.ActionListener imageSelectorListener = new ImageSelectorAdapter.ActionListener() {
        @Override
        public void onImageSelected(int position, Uri uri) {
            Logger.debug("EditWidgetFragment",
                    "<mImageSelectorClickListener> OnItemClick, position:" + position + ", imageUri: " + uri);
            // Repeated fast taps are ignored, so one tap inserts one picture.
            if (AppUtils.isFastClick()) {
                return;
            }
            // The list is reused and always holds exactly the one tapped uri before it is handed
            // on.
            if (imageUris != null) {
                imageUris.clear();
            } else {
                imageUris = new ArrayList<>();
            }
            imageUris.add(uri);
            addPicturesFromGallery(imageUris, 0, 1);
        }

        @Override
        public void onTakePhoto() {
            // Open dialogs and the soft keyboard are cleared before leaving the editor for the
            // camera.
            dismissDialogs(0);
            hideSoftKeyboard();
            VivoDataReporter.reportSingleEvent(mContext, "007|001|01|040", VivoDataReporter.EVENT_TYPE_SINGLE, null, null,
                    Boolean.valueOf(false));
            launchCamera();
        }

        @Override
        public void onScannerClick() {
            // Open dialogs and the soft keyboard are cleared before the scan starts.
            dismissDialogs(0);
            hideSoftKeyboard();
            startCameraScan();
        }

        @Override
        public void onMoreClick() {
            // Open dialogs and the soft keyboard are cleared before the gallery picker opens on
            // external image storage.
            dismissDialogs(0);
            hideSoftKeyboard();
            VivoDataReporter.reportSingleEvent(mContext, "007|002|01|040", VivoDataReporter.EVENT_TYPE_SINGLE, null, null,
                    Boolean.valueOf(false));
            launchGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
    };
    private boolean longPressState = false;
    private StateButton toolbarButton;
    private boolean isInsertingTable = false;
    private String action = EditWidgetFragment.STATE_EDIT;
    boolean isFocusLocked;

    BroadcastReceiver noteActionReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NoteLog.d("EditWidgetFragment", "action========" + action);
            if (action.equals("android.intent.action.TIME_SET")) {
                if (!EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.noteState)) {
                    EditWidgetFragment.this.noteEditor.updateAlarm(EditWidgetFragment.this.noteEditor.getNoteInfo().getAlarmOldTime(), EditWidgetFragment.this.noteEditor.getDefaultFolderId());
                    EditWidgetFragment.this.alarmHintText.setText(EditWidgetFragment.this.noteEditor.getNoteInfo().getSummary());
                } else {
                    EditWidgetFragment.this.noteEditor.updateAlarm(EditWidgetFragment.this.noteEditor.getNoteInfo().getAlarmOldTime(), System.currentTimeMillis());
                    EditWidgetFragment.this.alarmHintText.setText(EditWidgetFragment.this.noteEditor.getNoteInfo().getSummary());
                }
                long alarmTime = EditWidgetFragment.this.noteEditor.getNoteInfo().getAlarmTime();
                if (alarmTime != -1) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(alarmTime);
                    String[] dateStrings = StaticUtils.formatDateStrings(EditWidgetFragment.this.editWidget, calendar);
                    if (alarmTime < System.currentTimeMillis()) {
                        dateStrings[0] = EditWidgetFragment.this.mContext.getString(R.string.timeout);
                        dateStrings[1] = EditWidgetFragment.this.mContext.getString(R.string.timeout);
                        EditWidgetFragment.this.noteEditor.getNoteInfo().setAlarmState(0);
                    }
                    EditWidgetFragment.this.showAlarmTime(true, dateStrings, true);
                }
            } else if (action.equals("com.vivo.notes.voice_share_note")) {
                if (EditWidgetFragment.STATE_EDIT.equals(EditWidgetFragment.this.noteState) && EditWidgetFragment.this.noteEditor.getPendingFlag() == EditWidgetFragment.this.editWidget.getCurrentPagerItem()) {
                    NoteLog.d("EditWidgetFragment", "---mPosition=" + EditWidgetFragment.this.noteEditor.getPendingFlag() + ", currentPosition=" + EditWidgetFragment.this.editWidget.getCurrentPagerItem() + ", mState=" + EditWidgetFragment.this.noteState);
                    Intent shareIntent = new Intent();
                    shareIntent.setClass(EditWidgetFragment.this.editWidget, NotesSharePreviewActivity.class);
                    String noteshareContent = EditWidgetFragment.this.contentEditText.getText().toString();
                    String shareTarget = intent.getStringExtra("voice_share_target");
                    String shareDirection = intent.getStringExtra("voice_share_direction");
                    if (noteshareContent != null) {
                        shareIntent.putExtra("modify_time", EditWidgetFragment.this.noteEditor.getNoteInfo().getModifyTime());
                        shareIntent.putExtra("noteInfo", EditWidgetFragment.this.noteEditor.getNoteInfo());
                        shareIntent.putExtra("isForShare", true);
                        shareIntent.putExtra("voice_share_target", shareTarget);
                        shareIntent.putExtra("voice_share_direction", shareDirection);
                        shareIntent.putExtra("android.intent.extra.TEXT", noteshareContent);
                        shareIntent.putExtra("style_position", EditWidgetFragment.this.getTextRange(-1, -1, EditWidgetFragment.this.contentEditText.getEditableText()));
                        EditWidgetFragment.this.startActivity(shareIntent);
                    }
                }
            } else if (action.equals("com.vivo.notes.voice_create_note")) {
                NoteLog.d("EditWidgetFragment", "---second turn after voice create, insert content=" + intent.getStringExtra("voice_create_content") + ", mState=" + EditWidgetFragment.this.noteState);
                if (EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.noteState)) {
                    String currentTitle = "";
                    String currentContent = "";
                    String newTitle = "";
                    String newContent = "";
                    if (EditWidgetFragment.this.titleEditText.getText() != null) {
                        currentTitle = EditWidgetFragment.this.titleEditText.getText().toString();
                    }
                    if (EditWidgetFragment.this.contentEditText.getText() != null) {
                        currentContent = EditWidgetFragment.this.contentEditText.getText().toString();
                    }
                    if (intent.getStringExtra("voice_create_title") != null) {
                        newTitle = intent.getStringExtra("voice_create_title");
                    }
                    if (intent.getStringExtra("voice_create_content") != null) {
                        newContent = intent.getStringExtra("voice_create_content");
                    }
                    if (intent.getStringExtra("voice_create_uri") != null) {
                        EditWidgetFragment.this.noteUri = Uri.parse(intent.getStringExtra("voice_create_uri"));
                        EditWidgetFragment.this.noteEditor.getNoteInfo().setNoteUri(EditWidgetFragment.this.noteUri);
                    }
                    if ((currentTitle + currentContent).equals(newTitle + newContent)) {
                        NoteLog.d("EditWidgetFragment", "VOICE_CREATE_ACTION, same content, do not insert");
                    } else {
                        if (!TextUtils.isEmpty(newTitle)) {
                            EditWidgetFragment.this.titleEditText.getEditableText().insert(EditWidgetFragment.this.titleEditText.getText().length(), newTitle);
                        }
                        if (!TextUtils.isEmpty(newContent)) {
                            EditWidgetFragment.this.contentEditText.getEditableText().insert(EditWidgetFragment.this.contentEditText.getText().length(), newContent);
                        }
                        VoiceUtils.respondResult(1001);
                    }
                }
            } else if (action.equals("com.vivo.notes.voice_cancel_note")) {
                if (EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.noteState) || EditWidgetFragment.MODE_EDIT.equals(EditWidgetFragment.this.noteState)) {
                    NoteLog.d("EditWidgetFragment", "---voice cancel action, mPosition=" + EditWidgetFragment.this.noteEditor.getPendingFlag() + ", mState=" + EditWidgetFragment.this.noteState);
                    if (!PermissionUtils.isInLockTaskMode2()) {
                        Intent goback = new Intent(EditWidgetFragment.this.editWidget, Notes.class);
                        goback.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        goback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EditWidgetFragment.this.startActivity(goback);
                    }
                    VoiceUtils.respondResult(1011);
                    EditWidgetFragment.this.clickTitleLeftButton();
                }
            } else if (action.equals("com.vivo.notes.voice_add_alarm")) {
                if (EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.noteState) || EditWidgetFragment.MODE_EDIT.equals(EditWidgetFragment.this.noteState)) {
                    NoteLog.d("EditWidgetFragment", "---voice add alarm action, mPosition=" + EditWidgetFragment.this.noteEditor.getPendingFlag() + ", mState=" + EditWidgetFragment.this.noteState);
                    long voiceAlarmTime = StaticUtils.convertTimeStringToMillis(intent.getStringExtra("voice_create_alarm"));
                    EditWidgetFragment.this.showReminder(voiceAlarmTime);
                    VoiceUtils.respondResult(1013);
                }
            } else if (action.equals("com.vivo.notes.voice_save_note")) {
                if (EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.noteState) || EditWidgetFragment.MODE_EDIT.equals(EditWidgetFragment.this.noteState)) {
                    NoteLog.d("EditWidgetFragment", "---voice save action, mPosition=" + EditWidgetFragment.this.noteEditor.getPendingFlag() + ", mState=" + EditWidgetFragment.this.noteState);
                    EditWidgetFragment.this.saveAndFinish();
                    VoiceUtils.respondResult(1007);
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (EditWidgetFragment.this.imageDialog != null && EditWidgetFragment.this.imageDialog.isShowing() && NetworkHelper.getInstance().getNetworkType() != -1) {
                    NoteLog.d("EditWidgetFragment", "<onReceive>, Network connected, NoNetWorkDialog dismiss.");
                    EditWidgetFragment.this.dismissDialog2(EditWidgetFragment.this.imageDialog);
                }
            } else if (action.equals("desktop_type_changed_action")) {
                NoteLog.d("EditWidgetFragment", "<onReceive>, desktop type changed.");
                if (StaticUtils.isExploreDesktop) {
                    EditWidgetFragment.this.desktopButton.setVisibility(View.GONE);
                } else {
                    EditWidgetFragment.this.desktopButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    BroadcastReceiver closeSelfReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            NoteLog.d("EditWidgetFragment", "---receive close self broadcast---" + intent.getAction());
            EditWidgetFragment.this.dismissDialog2(EditWidgetFragment.this.deleteDialog);
            if (intent.getAction().equals("com.android.notes.action.FINISH_SELF")) {
                if (EditWidgetFragment.this.isResumed()) {
                    EditWidgetFragment.this.closeNote();
                    EditWidgetFragment.this.editWidget.finishAffinity();
                }
            } else if (intent.getAction().equals("android.intent.action.FONT_CONFIG_CHANGED") || intent.getAction().equals("com.android.notes.colse.editnotes") || intent.getAction().equals("android.settings.VisitMode.action.TURN_ON")) {
                if (intent.getAction().equals("android.settings.VisitMode.action.TURN_ON")) {
                    if (Settings.System.getInt(context.getContentResolver(), VivoSettings.System.VISIT_MODE, 0) == 1) {
                        EditWidgetFragment.this.closeNote();
                        EditWidgetFragment.this.editWidget.finish();
                        return;
                    }
                    return;
                }
                EditWidgetFragment.this.closeNote();
                EditWidgetFragment.this.editWidget.finish();
            } else if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
                try {
                    int currentFontType = Settings.System.getInt(EditWidgetFragment.this.mContext.getContentResolver(), VivoSettings.System.BBK_CUR_FONT_TYPE);
                    float currentFontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
                    NoteLog.d("EditWidgetFragment", "mReceiverCloseSelf,CONFIGURATION_CHANGED,currentFontType:" + currentFontType + ",mInitialFontType:" + EditWidgetFragment.this.initialFontType + ",currentFontScale:" + currentFontScale + ",mInitialFontScale:" + EditWidgetFragment.this.initialFontScale);
                    if (currentFontType != EditWidgetFragment.this.initialFontType) {
                        EditWidgetFragment.this.editWidget.finish();
                    } else if (!StaticUtils.floatEquals(currentFontScale, EditWidgetFragment.this.initialFontScale)) {
                        EditWidgetFragment.this.editWidget.finish();
                    }
                } catch (Exception e) {
                    NoteLog.d("EditWidgetFragment", "mReceiverCloseSelf,exception:" + e);
                }
            }
        }
    };
    private ContentObserver alarmObserver = new ContentObserver(new Handler()) {
        @Override // android.database.ContentObserver
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            if (!EditWidgetFragment.STATE_EDIT.equals(EditWidgetFragment.this.noteState) || EditWidgetFragment.this.editWidget == null || EditWidgetFragment.this.editWidget.isFinishing()) {
                return;
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    Cursor cursor = null;
                    try {
                        try {
                            cursor = EditWidgetFragment.this.mContext.getContentResolver().query(EditWidgetFragment.this.noteUri, new String[]{"state", "alarmtime", "alarm_old_time"}, null, null, NotesUtils.getSortOrderClause());
                            if (EditWidgetFragment.this.editWidget != null && EditWidgetFragment.this.noteEditor != null && cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    EditWidgetFragment.this.noteEditor.restoreAlarmFromCursor(cursor);
                                    if (EditWidgetFragment.this.noteEditor.hasAlarm()) {
                                        Calendar calendar = Calendar.getInstance();
                                        if (EditWidgetFragment.this.noteEditor.hasAlarmOldTime()) {
                                            calendar.setTimeInMillis(EditWidgetFragment.this.noteEditor.getNoteInfo().getAlarmOldTime());
                                        } else {
                                            calendar.setTimeInMillis(EditWidgetFragment.this.noteEditor.getNoteInfo().getAlarmTime());
                                        }
                                        final String[] dateStrings = StaticUtils.formatDateStrings(EditWidgetFragment.this.mContext, calendar);
                                        if (EditWidgetFragment.this.noteEditor.getNoteInfo().getAlarmTime() < System.currentTimeMillis()) {
                                            dateStrings[0] = EditWidgetFragment.this.mContext.getString(R.string.timeout);
                                            dateStrings[1] = EditWidgetFragment.this.mContext.getString(R.string.timeout);
                                            EditWidgetFragment.this.noteEditor.getNoteInfo().setAlarmState(0);
                                        }
                                        EditWidgetFragment.this.editWidget.runOnUiThread(new Runnable() {
                                            @Override // java.lang.Runnable
                                            public void run() {
                                                EditWidgetFragment.this.showAlarmTime(true, dateStrings, false);
                                            }
                                        });
                                    }
                                }
                            }
                            if (cursor == null) {
                                return;
                            }
                        } catch (Exception e) {
                            NoteLog.d("EditWidgetFragment", "---ContentObserver Exception:" + e);
                            e.printStackTrace();
                            if (cursor == null) {
                                return;
                            }
                        }
                        cursor.close();
                    } catch (Throwable th) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw th;
                    }
                }
            });
        }
    };
    private TextWatcher contentWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private int changeStart;
        private int changeCount;
        private UndoableCommand pendingCommand;
        private CharSequence lastText = "";
        private boolean pendingEnter = false;
        private CharSequence textBeforeChange = null;

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.changeStart = start;
            this.changeCount = after;
            if (EditWidgetFragment.this.hasEditWidget()) {
                this.textBeforeChange = s.subSequence(0, s.length());
                if (CommandQueue.getInstance().isEmpty()) {
                    if (EditWidgetFragment.this.isInsertingTable) {
                        TableTextChange tableTextChange = new TableTextChange();
                        tableTextChange.setChangeType(1);
                        this.pendingCommand = new TableTextCommand(tableTextChange, EditWidgetFragment.this.tableWrapperLayout, EditWidgetFragment.this.contentEditText);
                    } else {
                        this.pendingCommand = new TextCommand(EditWidgetFragment.this.contentEditText);
                    }
                }
            }
            // Text typed right at an end-of-part marker needs line breaks around it afterwards
            this.pendingEnter = NotesUtils.endsWithText(EditWidgetFragment.this.contentEditText.getText(), start, "__END_OF_PART__") && after > 0;
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before > 0) {
                EditWidgetFragment.this.setTextDeleted(true);
            }
            if (EditWidgetFragment.this.hasEditWidget() && EditWidgetFragment.this.tableWrapperLayout.getVisibility() != View.VISIBLE && this.textBeforeChange != null && CommandQueue.getInstance().isEmpty()) {
                NoteLog.d("EditWidgetFragment", "CommandQueue.isReady!");
                if (before < 0 || count < 0) {
                    return;
                }
                CharSequence oldText = this.textBeforeChange;
                CharSequence newText = s.subSequence(0, s.length());
                UndoableCommand command = this.pendingCommand;
                if (command != null) {
                    ((TextCommand) command).initCommand(oldText, newText, start, before, count, s.length());
                } else {
                    this.pendingCommand = new TextCommand(oldText, newText, start, before, count, EditWidgetFragment.this.contentEditText);
                }
                CommandQueue.getInstance().addCommand(this.pendingCommand);
                if (EditWidgetFragment.this.editWidget != null) {
                    EditWidgetFragment.this.editWidget.updateTitleButtons();
                }
            }
            // Reset the line spacing so the edit text re-lays out its lines
            float lineSpacingExtra = EditWidgetFragment.this.contentEditText.getLineSpacingExtra();
            float lineSpacingMultiplier = EditWidgetFragment.this.contentEditText.getLineSpacingMultiplier();
            EditWidgetFragment.this.contentEditText.setLineSpacing(0.0f, 1.0f);
            EditWidgetFragment.this.contentEditText.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            EditWidgetFragment.this.updateWordCount(s);
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
            if (!EditWidgetFragment.this.noteEditor.getNoteInfo().isModified() && (EditWidgetFragment.MODE_EDIT.equals(EditWidgetFragment.this.noteState) || EditWidgetFragment.STATE_NEW.equals(EditWidgetFragment.this.noteState))) {
                EditWidgetFragment.this.setModified(true);
            }
            if (EditWidgetFragment.this.hasEditWidget()) {
                CommandQueue.getInstance().restoreSelection();
                if (!CommandQueue.getInstance().isEmpty() && !ToggleTextCommand.isEnabled()) {
                    this.lastText = EditWidgetFragment.this.contentEditText.getText().toString();
                    if (this.lastText.length() <= 0 && EditWidgetFragment.this.isTextOnly()) {
                        EditWidgetFragment.this.editWidget.enableTitleSaveButton();
                    } else if (EditorUtils.isNoteEmpty(EditWidgetFragment.this.noteEditor.getNoteInfo(), EditWidgetFragment.this.contentEditText, EditWidgetFragment.this.titleEditText)) {
                        EditWidgetFragment.this.editWidget.disableTitleSaveButton();
                    } else {
                        EditWidgetFragment.this.editWidget.enableTitleSaveButton();
                    }
                    NoteLog.d("EditWidgetFragment", "afterTextChanged return");
                    return;
                }
            }
            // Text typed right after a record placeholder is moved to a new line
            boolean recordEnterInserted = false;
            if (this.changeStart - 10 >= 0) {
                String content = EditWidgetFragment.this.contentEditText.getText().toString();
                if ("__RECORD__".equals(content.substring(this.changeStart - 10, this.changeStart))) {
                    boolean followedByEnter = this.changeStart < EditWidgetFragment.this.contentEditText.length()
                            && "\n".equals(EditWidgetFragment.this.contentEditText.getText().toString().substring(this.changeStart, this.changeStart + 1));
                    if (!followedByEnter) {
                        EditWidgetFragment.this.contentEditText.removeTextChangedListener(EditWidgetFragment.this.contentWatcher);
                        EditWidgetFragment.this.insertText(this.changeStart, (CharSequence) "\n");
                        EditWidgetFragment.this.contentEditText.addTextChangedListener(EditWidgetFragment.this.contentWatcher);
                        NoteLog.d("EditWidgetFragment", "---afterTextChanged---insert [Enter Key] 1---");
                        recordEnterInserted = true;
                    }
                }
            }
            if (!recordEnterInserted && this.pendingEnter) {
                if (!NotesUtils.startsWithText(EditWidgetFragment.this.contentEditText.getText(), this.changeStart, "__END_OF_PART__")
                        && !NotesUtils.startsWithText(EditWidgetFragment.this.contentEditText.getText(), this.changeStart, "\n")) {
                    EditWidgetFragment.this.contentEditText.removeTextChangedListener(EditWidgetFragment.this.contentWatcher);
                    EditWidgetFragment.this.insertText(this.changeStart, (CharSequence) "\n");
                    int min = Math.min(EditWidgetFragment.this.contentEditText.length(), this.changeStart + this.changeCount + 1);
                    if (!NotesUtils.startsWithText(EditWidgetFragment.this.contentEditText.getText(), min, "\n")) {
                        EditWidgetFragment.this.insertText(min, (CharSequence) "\n");
                    }
                    Selection.setSelection(EditWidgetFragment.this.contentEditText.getText(), this.changeStart + this.changeCount + 1);
                    EditWidgetFragment.this.contentEditText.addTextChangedListener(EditWidgetFragment.this.contentWatcher);
                }
                this.pendingEnter = false;
            }
            int wordCount = StaticUtils.countVisibleChars((CharSequence) EditWidgetFragment.this.contentEditText.getText().toString());
            this.selectionStart = EditWidgetFragment.this.focusState.getEditText().getSelectionStart();
            this.selectionEnd = EditWidgetFragment.this.focusState.getEditText().getSelectionEnd();
            if (wordCount <= 0 && EditWidgetFragment.this.isTextOnly()) {
                if (!EditorUtils.isNoteEmpty(EditWidgetFragment.this.noteEditor.getNoteInfo(), EditWidgetFragment.this.contentEditText, EditWidgetFragment.this.titleEditText)) {
                    EditWidgetFragment.this.editWidget.enableTitleSaveButton();
                } else {
                    EditWidgetFragment.this.editWidget.disableTitleSaveButton();
                }
            } else {
                // Warn at 9999 characters and cut back anything typed beyond that
                if (this.lastText.length() < 9999) {
                    EditWidgetFragment.activeNoteCount = 0;
                } else if (wordCount == 9999 && EditWidgetFragment.activeNoteCount == 0 && !EditWidgetFragment.this.isNoteSaving && !EditWidgetFragment.STATE_EDIT.equals(EditWidgetFragment.this.noteState)) {
                    Toast.makeText(EditWidgetFragment.this.editWidget, EditWidgetFragment.this.mContext.getResources().getString(R.string.reach_max_words), Toast.LENGTH_SHORT).show();
                    EditWidgetFragment.activeNoteCount = 0;
                    if (EditWidgetFragment.this.speechHelper != null && EditWidgetFragment.this.speechHelper.isRecognizing()) {
                        NoteLog.d("EditWidgetFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                        EditWidgetFragment.this.speechHelper.stopRecognize();
                    }
                } else if (wordCount >= 10000 && !EditWidgetFragment.STATE_EDIT.equals(EditWidgetFragment.this.noteState)) {
                    Toast.makeText(EditWidgetFragment.this.editWidget, EditWidgetFragment.this.mContext.getResources().getString(R.string.reach_max_words), Toast.LENGTH_SHORT).show();
                    EditWidgetFragment.activeNoteCount = 1;
                    int editEnd = this.selectionEnd;
                    int startIndex = editEnd - (wordCount - 9999);
                    if (startIndex < editEnd && startIndex >= 0) {
                        NoteLog.d("EditWidgetFragment", "---afterTextChanged replace startIndex=" + startIndex + " editEnd=" + this.selectionEnd);
                        EditWidgetFragment.this.focusState.getEditText().getText().replace(startIndex, this.selectionEnd, "");
                    }
                    if (EditWidgetFragment.this.speechHelper != null && EditWidgetFragment.this.speechHelper.isRecognizing()) {
                        NoteLog.d("EditWidgetFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                        EditWidgetFragment.this.speechHelper.stopRecognize();
                    }
                }
                if (EditorUtils.isNoteEmpty(EditWidgetFragment.this.noteEditor.getNoteInfo(), EditWidgetFragment.this.contentEditText, EditWidgetFragment.this.titleEditText)) {
                    EditWidgetFragment.this.editWidget.disableTitleSaveButton();
                } else {
                    EditWidgetFragment.this.editWidget.enableTitleSaveButton();
                }
            }
            EditWidgetFragment.this.editWidget.updateTitleButtons();
            EditWidgetFragment.this.updateInputMode();
            EditWidgetFragment.this.requestContentLayout();
        }
    };
    private int editFrontLength = 0;
    private int editAfterLength = 0;
    private boolean isPasted = false;

    private StateButton stateButton;
    private AlertDialog confirmDialog2;

    private View rootView;

    private View.OnClickListener styleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Character buttons set mCharStyleChanged and list buttons set mListStyleChanged.
            // Neither flag is ever cleared in this listener.
            int viewId = v.getId();
            Logger.debug("EditWidgetFragment", "Style Button is clicked,viewId=" + viewId);
            switch (viewId) {
                case R.id.style_button_bold: {
                    updateBoldButton();
                    charStyleChanged = true;
                    break;
                }
                case R.id.style_button_italic: {
                    updateItalicButton();
                    charStyleChanged = true;
                    break;
                }
                case R.id.style_button_highlight: {
                    updateHighlightButton();
                    charStyleChanged = true;
                    break;
                }
                case R.id.style_button_underline: {
                    updateUnderlineButton();
                    charStyleChanged = true;
                    break;
                }
                case R.id.style_button_strikethrough: {
                    updateStrikeButton();
                    charStyleChanged = true;
                    break;
                }
                case R.id.style_button_bullet: {
                    onBulletButtonClicked();
                    listStyleChanged = true;
                    break;
                }
                case R.id.style_button_number: {
                    handleEnterKey();
                    listStyleChanged = true;
                    break;
                }
                // Closing only switches panels and sets neither style flag.
                case R.id.close_btn: {
                    switchToTargetPanel();
                    break;
                }
                // Any other view id is ignored.
                default:
                    break;
            }
        }
    };
    private boolean mIsContextMenuItemClicked;
    private AlertDialog mAlertDialog;
    private int mTouchPosition;
    private String tuyaSpanFile;
    private RecordSpan mRecordSpan = null;
    private boolean mShouldStartTextDrag = false;
    private boolean mIsDrag = false;
    private boolean mIsLongTap = false;
    private ViewGroup mBottomSelectorContainer = null;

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
                int clickPosition = contentEditText.getOffsetForPosition(event.getX(), event.getY());
                int maxLength = contentEditText.length();
                EmptyNotesImageSpan[] pictureSpanList = contentEditText.getEditableText().getSpans(0, contentEditText.length(),
                        EmptyNotesImageSpan.class);
                for (EmptyNotesImageSpan it : pictureSpanList) {
                    int spanStart = contentEditText.getEditableText().getSpanStart(
                            it);
                    int spanEnd = contentEditText.getEditableText().getSpanEnd(it);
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
            if ((speechHelper != null)
                    && speechHelper.isRecognizing()) {
                return true;
            }

            // Cancel coordinates are not recorded, so the last real touch position is kept.
            if (event.getAction() != MotionEvent.ACTION_CANCEL) {
                lastTouchY = event.getY();
                lastTouchX = event.getX();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    NoteLog.debug("EditWidgetFragment", "onTouch,ACTION_DOWN");
                    isLocked = false;
                    downY = event.getY();
                    downX = event.getX();
                    mShouldStartTextDrag = true;
                    mIsDrag = true;
                    mIsLongTap = false;
                    lastMotionEvent = event;
                    String text = contentEditText.getEditableText().toString();
                    int clickTouchPosition = contentEditText.getOffsetForPosition(event.getX(), event.getY());
                    mTouchPosition = clickTouchPosition;
                    // The upper bound check keeps substring in range when the offset is the text
                    // length. Landing on either checkbox tag sets mIsLocked.
                    if ((clickTouchPosition >= 0)
                            && (clickTouchPosition + 1 <= text.length())
                            && NoteInfo.CHECKBOX_TAG.equals(text
                            .substring(clickTouchPosition,
                                    clickTouchPosition + 1))) {
                        isLocked = true;
                    } else if ((clickTouchPosition >= 0)
                            && (clickTouchPosition + 1 <= text.length())
                            && NoteInfo.UNCHECKBOX_TAG.equals(text.substring(clickTouchPosition,
                            clickTouchPosition + 1))) {
                        isLocked = true;
                    }
                    // Runs after the checkbox test so mIsLocked is already set even when the down
                    // is intercepted.
                    if (shouldInterceptDown(event)) {
                        return true;
                    }
                    int keyGrag = event.getFlags();
                    // 0x80000 marks a long press in the event flags
                    isLongPress = (keyGrag & 0x80000) == 0x80000;
                    mIsContextMenuItemClicked = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    editWidget.setPagerInterceptTouch(false);
                    isRecordSpanMoving = false;
                    // Every up re-locks, whatever the down decided.
                    isLocked = true;
                    float clickY = event.getY();
                    if (isScrolling) {
                        if (STATE_EDIT.equals(noteState)) {
                            editWidget.refreshAudio();
                        }
                        scrollView.finishDrag();
                        isScrolling = false;
                    }
                    // In view mode, an up while the bottom selector is visible only hides it, with
                    // 200, and consumes the event.
                    if (EditorActions.actionView.equals(noteState)
                            && mBottomSelectorContainer != null
                            && mBottomSelectorContainer.getVisibility() == View.VISIBLE) {
                        hideBottomSelector(200);
                        return true;
                    }

                    if (STATE_NEW.equals(noteEditor.getState())) {
                        NoteLog.verboseIfEnabled("EditWidgetFragment", "ADD.changeLastEditTextLayoutParams");
                        expandContentHeight();
                    }
                    // Only vertical travel under 15 px counts as a tap. A larger travel goes to
                    // the record-span branch below.
                    if (Math.abs(clickY - downY) < 15.0F) {
                        NoteLog.debug("EditWidgetFragment", "onTouch,ACTION_UP state=" + noteState);
                        // Without focus state the up is left to the view's default handling.
                        if (focusState == null) {
                            NoteLog.debug("EditWidgetFragment", "ontouch, null == mFocusViewData, return false");
                            return false;
                        }
                        if (isClickNotesRecordSpanUp(event)) {
                            NoteLog.debug("EditWidgetFragment", "ontouch, isClickNotesRecordSpanUp, return true");
                            isRecordSpanMoving = false;
                            return true;
                        }
                        int clickPosition = contentEditText.getOffsetForPosition(
                                event.getX(), event.getY());
                        boolean touchOutside;
                        if (view instanceof LinedEditText) {
                            focusState.setEditText((LinedEditText) view);
                            if (clickPosition < 0) {
                                NoteLog.debug("EditWidgetFragment", "clickPosition < 0 !!!");
                                return true;
                            }
                            int cursorPosition = contentEditText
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
                                        && (!EditorActions.actionView.equals(noteState))) {
                                    hideBottomSelector(0);
                                }
                                return true;
                            }
                            NotesImageSpan[] imgSpan = contentEditText.getEditableText()
                                    .getSpans(0, contentEditText.getText().length(), NotesImageSpan.class);
                            new SpannableStringBuilder(contentEditText.getEditableText().toString());
                            if (imgSpan.length > 0 && clickPosition >= 0) {
                                // a click right after an image on the left half of the screen
                                boolean breakFirstLine = false;
                                // In edit mode, a click landing exactly at an image's end on the
                                // left half of the screen selects the offset-in-span rule below.
                                if (isTextMode()) {
                                    for (NotesImageSpan aImgSpan : imgSpan) {
                                        if (clickPosition == contentEditText.getEditableText().getSpanEnd(aImgSpan)
                                                && event.getX() < mContext.getResources().getDisplayMetrics().widthPixels * 0.5) {
                                            breakFirstLine = true;
                                            break;
                                        }
                                    }
                                }

                                for (NotesImageSpan aImgSpan : imgSpan) {
                                    int imgSpanStart = contentEditText.getEditableText()
                                            .getSpanStart(aImgSpan);
                                    int imgSpanEnd = contentEditText.getEditableText()
                                            .getSpanEnd(aImgSpan);
                                    // Decides which spans reach the click handling below. In view
                                    // mode, the span must contain the click offset. In edit mode
                                    // without breakFirstLine, it must contain the offset one past
                                    // the click. In edit mode with breakFirstLine, it must contain
                                    // the click offset itself. Any other span is skipped.
                                    if ((isTextMode() || imgSpanStart > clickPosition || clickPosition > imgSpanEnd)
                                            && (!isTextMode() || !breakFirstLine
                                            || imgSpanStart > clickPosition || clickPosition > imgSpanEnd)) {
                                        if (!isTextMode() || breakFirstLine) {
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
                                        String editStr = contentEditText.getEditableText()
                                                .toString();
                                        int checked; // 0=normal, 1=checked, 2=unchecked
                                        // A checkbox tag one past the click counts as clicked when
                                        // the touch is at line end, so a tap after an image on
                                        // that line still toggles it.
                                        if (isTextMode()
                                                && ((clickPosition + 2) <= editStr.length())
                                                && NoteInfo.CHECKBOX_TAG.equals(editStr.substring(
                                                clickPosition + 1, clickPosition + 2))
                                                && isCursorAtLineEnd(event.getX(), event.getY(),
                                                clickPosition, imgSpanStart)) {
                                            checked = 1;
                                        } else if (isTextMode()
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
                                            hasCheckChanged = true;
                                            if (STATE_EDIT.equals(noteState)) {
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
                                            hasCheckChanged = true;
                                            if (STATE_EDIT.equals(noteState)) {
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
                                            int spanStart = contentEditText.getEditableText().getSpanStart(aImgSpan);
                                            int spanEnd = contentEditText.getEditableText().getSpanEnd(aImgSpan);
                                            // Needs a span of at least 30 characters (start + 15
                                            // <= end - 15), for example start 10 and end 40.
                                            // Either way the touch is consumed; the picture opens
                                            // only on a short tap. The file opened is the one
                                            // recorded by the last doodle hit test, not the file
                                            // of aImgSpan.
                                            if ((spanStart + 15) <= spanEnd - 15
                                                    && 0 <= spanStart
                                                    && 0 <= spanEnd
                                                    && spanEnd - 15 <= contentEditText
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
                            if (contentEditText.getAutoLinkMask() != 0) {
                                Spannable buffer = SpannableString.valueOf(contentEditText.getText());
                                URLSpan[] links = contentEditText.getUrls();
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
                                        if (PermissionUtils.requestReadPhoneStatePermission(editWidget)
                                                && PermissionUtils.requestCallPhonePermission(editWidget)) {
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
                        isNoteSaving = false;

                        if (hasPassword) {
                            showDeleteDialog();
                            return true;
                        }
                        if ((mBottomSelectorContainer != null)
                                && (mBottomSelectorContainer.getVisibility() == View.VISIBLE)
                                && (!EditorActions.actionView.equals(noteState))) {
                            // A long press or a handled picture touch hides the selector with 0;
                            // other taps hide the whole layout.
                            if (!isLongPress && !handlePictureSpanTouch(event)) {
                                hideBottomSelectorLayout(mBottomSelectorContainer, true);
                            } else {
                                hideBottomSelector(0);
                            }
                        }

                        // A checkbox right before or after the cursor position toggles as well
                        if ((contentEditText.getAutoLinkMask() != 0) && !isTextMode()
                                && !touchOutside && (clickPosition >= 0)) {
                            // The offset itself is tested before offset - 1, and checked before
                            // unchecked; the first match toggles and returns false.
                            if ((clickPosition + 1) <= contentEditText.getText().length()) {
                                if (NoteInfo.CHECKBOX_TAG.equals(contentEditText.getText()
                                        .toString().substring(clickPosition, clickPosition + 1))) {
                                    switchCheckboxImageSpan(false, false, clickPosition);
                                    hasCheckChanged = true;
                                    if (STATE_EDIT.equals(noteState)) {
                                        setModified(true);
                                        refreshCheckboxState();
                                    }
                                    return false;
                                }
                                // The offset - 1 >= 0 test keeps substring from starting below
                                // zero at the start of the text.
                                if ((clickPosition - 1) >= 0
                                        && NoteInfo.CHECKBOX_TAG.equals(contentEditText.getText()
                                        .toString().substring(clickPosition - 1, clickPosition))) {
                                    switchCheckboxImageSpan(false, false, clickPosition - 1);
                                    hasCheckChanged = true;
                                    if (STATE_EDIT.equals(noteState)) {
                                        setModified(true);
                                        refreshCheckboxState();
                                    }
                                    return false;
                                }
                                if (NoteInfo.UNCHECKBOX_TAG.equals(contentEditText.getText()
                                        .toString().substring(clickPosition, clickPosition + 1))) {
                                    switchCheckboxImageSpan(false, true, clickPosition);
                                    hasCheckChanged = true;
                                    if (STATE_EDIT.equals(noteState)) {
                                        setModified(true);
                                        refreshCheckboxState();
                                    }
                                    return false;
                                }
                                if ((clickPosition - 1) >= 0
                                        && NoteInfo.UNCHECKBOX_TAG.equals(contentEditText.getText()
                                        .toString().substring(clickPosition - 1, clickPosition))) {
                                    switchCheckboxImageSpan(false, true, clickPosition - 1);
                                    hasCheckChanged = true;
                                    if (STATE_EDIT.equals(noteState)) {
                                        setModified(true);
                                        refreshCheckboxState();
                                    }
                                    return false;
                                }
                            }
                        }

                        // Must run before the title loses focusability below, because it depends
                        // on isFocusable still being true.
                        if ((titleEditText != null) && titleEditText.isFocusable()) {
                            refreshVoiceButtonState();
                        }

                        if (null != titleEditText) {
                            titleEditText.clearFocus();
                            titleEditText.setFocusable(false);
                            titleEditText.setFocusableInTouchMode(false);
                        }

                        // An outside tap moves the cursor to the end of the text; an inside tap
                        // uses the click offset, and a negative offset is consumed without
                        // reloading.
                        if (touchOutside) {
                            reloadEditor(contentEditText.getText().length(), true);
                        } else {
                            if (clickPosition < 0) {
                                return true;
                            }
                            reloadEditor(clickPosition, true);
                        }
                        // Only an outside tap scrolls, so the cursor placed at the end becomes
                        // visible.
                        if (touchOutside) {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    } else {
                        NoteLog.debug("EditWidgetFragment",
                                "onTouch,ACTION_UP,OutSide RecordSpan,mRecordSpanHorizontalMove:"
                                        + isRecordSpanMoving);
                        // Forwards the up to the record span only while it was being moved.
                        // Failures are logged and reported, not rethrown.
                        if (isRecordSpanMoving && (null != mRecordSpan)) {
                            try {
                                mRecordSpan.onTouch(null, event);
                            } catch (Exception ex) {
                                NoteLog.error("EditWidgetFragment", ex.getMessage());
                                VcdExceptionUtils.reportException("WidgetRecordSpanTouch", "IllegalArgumentException");
                            }
                        }
                        // In view mode or with a popup showing, the edit text is made unfocusable
                        // after a drag-sized up.
                        if ((EditorActions.actionView.equals(noteState) || isPopupShowing())
                                && focusState != null) {
                            View editTextView = focusState.getEditText();
                            if (null != editTextView) {
                                editTextView.setFocusable(false);
                                editTextView.setFocusableInTouchMode(false);
                            }
                        }
                    }
                    isRecordSpanMoving = false;
                    mIsContextMenuItemClicked = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // In view state, horizontal travel of 15 px or more is released unless a
                    // record span is playing or being moved.
                    if ((Math.abs(event.getX() - downX) >= 15.0F)
                            && EditorActions.actionView.equals(noteEditor.getState())) {
                        if (!isPlayingRecordSpan(mRecordSpan) && !isRecordSpanMoving) {
                            return false;
                        }
                    }
                    // Vertical travel of 5 px, a smaller limit than the 15 px tap test on up,
                    // releases the move unless a record span is moving.
                    if ((Math.abs(event.getY() - downY) >= 5.0F)
                            && (!isRecordSpanMoving)) {
                        return false;
                    }
                    // Audio stops only in the STATE_EDIT mode, and the layout is locked; both are
                    // undone on ACTION_UP when mIsScrolling is set.
                    if (isPlayingRecordSpan(mRecordSpan) && isClickNotesRecordSpanMove(event)) {
                        isScrolling = true;
                        if (STATE_EDIT.equals(noteState)) {
                            editWidget.stopAudio();
                        }
                        scrollView.startDrag();
                        return true;
                    }
                    if (isLongPress) {
                        mIsDrag = false;
                        if (mShouldStartTextDrag) {
                            contentEditText.getOffsetForPosition(event.getX(), event.getY());
                            boolean isSpanPicture = handlePictureSpanTouch(event);

                            int cursorPosition = contentEditText.getSelectionStart();
                            int secondPosition = contentEditText.getSelectionEnd();

                            boolean hasImageTag;
                            // Bounds are checked before subSequence; an inverted or out-of-range
                            // selection counts as having no image tag.
                            if (cursorPosition >= 0
                                    && cursorPosition <= secondPosition
                                    && secondPosition <= contentEditText.getText().length()) {
                                CharSequence selectText = contentEditText.getText()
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
                    boolean istouch = isTouchingRecordSpan(contentEditText, event);
                    editWidget.setPagerInterceptTouch(istouch);
                    isRecordSpanMoving = false;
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

    private static final String TAG = "EditWidgetFragment";

    private StateButton attachButton;
    private TextView folderLabel;
    private TextView textView;
    private boolean isDarkTheme = false;
    private boolean editorActionFlag = false;

    private boolean alarmDeleted = false;

    private boolean longPressed = false;
    private boolean contextMenuPending = false;
    private AlertDialog alertDialog2;

    private int editMode = 0;
    private int selectionEnd = 0;

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NoteLog.debug(TAG, "----------OnLongClickListener-state:" + noteState);
            // The picture mode manager uses the last touch-down point to decide whether a context
            // menu should open for what was pressed.
            PictureModeManager pictureModeManager = PictureModeManager.getInstance();
            contextMenuPending = pictureModeManager.handleLongClick(contentEditText, downX, downY, editWidget, EditWidgetFragment.this);
            // In view mode with no pending menu, a long press on an open bottom selector only
            // closes it. Outside view mode, a locked note swallows the long press.
            if (STATE_EDIT.equals(noteState) && !contextMenuPending) {
                if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
                    hideBottomSelector(200);
                    return true;
                }
            } else {
                if (isLocked) {
                    return true;
                }
            }
            longPressed = true;

            if (contextMenuPending) {
                // showContextMenu(float, float) exists from API 24 on. Older releases open the
                // menu without a position.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentEditText.showContextMenu(downX, downY);
                } else {
                    contentEditText.showContextMenu();
                }

                return true;
            }

            if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE && !EditorActions.actionView.equals(noteState)) {
                if (isLongPress) {
                    hideBottomSelector(200);
                } else {
                    hideBottomSelectorLayout(overlayLayout, true);
                }
            }

            // Returns consumeLongClick, so the EditText's own long-click handling runs unless that
            // flag is set.
            return consumeLongClick;
        }

    };

    private View.OnTouchListener touchListener2 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int flags = event.getFlags();
                // Always returns false, so this only records the long-press flag of the down event
                // and leaves handling to others.
                isLongPress = (flags & 0x80000) == 524288;
            }
            return false;
        }
    };

    private View.OnClickListener backgroundClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The current colour is backed up before the new one is set.
            noteEditor.backupColor();

            switch (v.getId()) {
                case R.id.note_skin_yellow:
                    noteEditor.setNoteColor(1);
                    break;

                case R.id.note_skin_green:
                    noteEditor.setNoteColor(4);
                    break;

                case R.id.note_skin_white:
                    noteEditor.setNoteColor(5);
                    break;

                case R.id.note_skin_leaf:
                    noteEditor.setNoteColor(3);
                    break;

                case R.id.note_skin_grad_green:
                    noteEditor.setNoteColor(13);
                    break;

                case R.id.note_skin_grad_purple:
                    noteEditor.setNoteColor(12);
                    break;

                case R.id.note_skin_grad_red:
                    noteEditor.setNoteColor(14);
                    break;

                case R.id.note_skin_grad_blue:
                    noteEditor.setNoteColor(15);
                    break;

                case R.id.note_skin_new_flower:
                    noteEditor.setNoteColor(6);
                    break;

                case R.id.note_skin_new_leaf:
                    noteEditor.setNoteColor(7);
                    break;

                case R.id.note_skin_new_letter:
                    noteEditor.setNoteColor(8);
                    break;

                case R.id.note_skin_new_boat:
                    noteEditor.setNoteColor(9);
                    break;

                case R.id.note_skin_new_soda:
                    noteEditor.setNoteColor(10);
                    break;

                case R.id.note_skin_new_white:
                    noteEditor.setNoteColor(11);
                    break;

                // Unknown ids get the same colour value as the white skin.
                default:
                    noteEditor.setNoteColor(5);
                    break;
            }
            updateSkinSelection();

            NoteLog.debug(TAG, "mBGBtnListener() & setCurrentBG()");
            applyTheme(noteEditor.getNoteInfo().getLevel());
            backgroundHelper.applyBottomMarginOffset(ImmersiveHelper.getImmersiveHeight(editWidget));

            resetRecorderState();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            editWidget.refreshTitle();
            // Every skin change marks the note favourite and sets isBusy. Only in view mode is the
            // note saved at once.
            noteEditor.getNoteInfo().setFavorite(true);
            isBusy = true;
            if (EditorActions.actionView.equals(noteState)) {
                saveNote();
            }
        }
    };

    private AlertDialog deleteDialog2 = null;

    private FolderSelectorHandler.FolderSelectorCallback folderCallback = new FolderSelectorHandler.FolderSelectorCallback() {
        @Override
        public void onFolderChosen(long[] originNoteIds, long newFolderId, String folderName) {
            try {
                NoteInfo noteInfo = noteEditor.getNoteInfo();

                // With a created time of 0 there is no row to update under that id, so only the
                // label and the folder id kept through setSize change.
                if (noteInfo.getCreatedTime() == 0) {
                    folderLabel.setText(folderName);
                    noteInfo.setSize(newFolderId);
                    return;
                }


                final String fail = mContext.getString(R.string.moveSingleNoteFail);
                // The row URI is the note content URI with the created time appended as its id.
                Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteEditor.getNoteInfo().getCreatedTime());

                int ret = 0;
                if (uri != null) {
                    NoteLog.debug(TAG, "the uri is " + uri);
                    ContentValues values = new ContentValues();

                    values.put("folderID", newFolderId);
                    // dirty marks the row as changed. When the note has a password, the password
                    // flag is cleared on the move.
                    values.put("dirty", 1);

                    if (hasPassword) {
                        values.put("has_passwd", 0);
                    }
                    int rowsUpdate = editWidget.getContentResolver().update(uri, values, null, null);

                    // The move counts as done only if at least one row was updated. Only then is
                    // the folder id stored on the note and the folder requested again.
                    if (rowsUpdate > 0) {
                        ret = 1;
                    } else {
                        NoteLog.debug(TAG, "the move fail!");
                    }
                } else {
                    NoteLog.debug(TAG, "the url is null");
                }


                final String messageToast;
                if (ret != 0) {
                    messageToast = mContext.getString(R.string.moveSingleNoteSuccess) + " " + folderName;
                    noteEditor.getNoteInfo().setSize(newFolderId);
                    if (editWidget != null) {
                        editWidget.requestFolder();
                    }
                } else {
                    messageToast = mContext.getString(R.string.moveSingleNoteFail);
                }
                Toast tipToast = Toast.makeText(editWidget, messageToast, Toast.LENGTH_SHORT);

                tipToast.show();
                hideSoftKeyboard();
            } catch (Exception e) {
                NoteLog.debug(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
                final String fail = mContext.getString(R.string.moveSingleNoteFail);
                Toast tipToast = Toast.makeText(editWidget, fail, Toast.LENGTH_SHORT);
                tipToast.show();
            }
        }

        @Override
        public void onCancelled() {
            hideSoftKeyboard();
        }
    };

    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the drawing view is shown or speech is being recognized, every touch is
            // consumed and the text can't be edited.
            if (StaticUtils.isVisibilityEqual(tuyaView, View.VISIBLE)) {
                return true;
            }

            if (speechHelper != null && speechHelper.isRecognizing()) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // downX and downY are static and are also read by the long-click listener to
                    // place the context menu.
                    downY = event.getY();
                    downX = event.getX();
                    int flags = event.getFlags();
                    isLongPress = (flags & 0x80000) == 524288;
                    break;

                case MotionEvent.ACTION_UP:
                    float upY = event.getY();
                    if (EditorActions.actionView.equals(noteState)) {
                        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
                            hideBottomSelector(200);
                            return true;
                        } else {
                            showSoftKeyboard(contentEditText);
                        }
                    } else {
                        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
                            if (isLongPress) {
                                hideBottomSelector(200);
                            } else {
                                hideBottomSelectorLayout(overlayLayout, true);
                            }
                        }
                    }

                    // Less than 15 pixels of vertical travel counts as a tap, not a scroll. A
                    // locked note then goes to handleLockedTouch and the touch is consumed.
                    if (Math.abs(upY - downY) < 15) {//means no scroll
                        if (hasPassword) {
                            handleLockedTouch();
                            return true;
                        } else {
                            // The editor is reloaded with the cursor at the end of the content.
                            // Focus then moves to the title and the bottom toolbar hides.
                            reloadEditor(contentEditText.getText().length(), false);
                            titleEditText.setFocusable(true);
                            titleEditText.setFocusableInTouchMode(true);
                            titleEditText.requestFocus();
                            hideBottomToolbar();
                        }
                    }
                    // Returns false so the EditText still receives the up event.
                    return false;
                default:
                    break;
            }

            return false;
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            NoteLog.debug(TAG, "--onEditorAction-- click");
            // IME_NULL moves focus from the title to the content. In free-form window mode the
            // bottom toolbar stays hidden.
            if (actionId == EditorInfo.IME_NULL) {
                if (titleEditText != null) {
                    titleEditText.clearFocus();
                }
                if (null != contentEditText) {
                    contentEditText.setCursorVisible(true);
                    contentEditText.requestFocus();
                    if (StaticUtils.isWindowModeFreeForm(editWidget)) {
                        bottomToolbar2.setVisibility(View.GONE);
                    } else {
                        bottomToolbar2.setVisibility(View.VISIBLE);
                    }
                    setToolbarVisible(true);
                }
                editorActionFlag = true;
                return true;
            }
            return false;
        }
    };

    private ThreadPoolUtils.ResultCallback<String> locationCallback = new ThreadPoolUtils.ResultCallback<String>() {

        @Override
        public void onResult(final String locationName) {
            // Skipped when the activity is gone or finishing. The text edit is posted with
            // runOnUiThread so it runs on the UI thread.
            if (null != editWidget && !editWidget.isFinishing()) {
                editWidget.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Builds a line of newline, space, marker, name, marker, space, newline.
                        // The leading newline is added only when the cursor is at 0 or the
                        // previous character is not a newline. With the cursor at 5 after a letter
                        // and a 4-character name, 10 characters go in at 5 and the span covers 6
                        // to 14.
                        StringBuilder stringBuilder = new StringBuilder();
                        int start = contentEditText.getSelectionStart();
                        int spanStart = start;
                        if (start > 0) {
                            String pre = contentEditText.getText().toString().substring(start - 1, start);
                            //if pre is not Newline add a newline.
                            if (!pre.contains("\n")) {
                                stringBuilder.append("\n");
                                spanStart = start + 1;
                            }
                        } else if (start == 0) {
                            stringBuilder.append("\n");
                            spanStart = start + 1;
                        }

                        stringBuilder.append(" ").append((char) 0x25b6).append(locationName)
                                .append((char) 0x25c0).append(" ").append("\n");
                        String location = stringBuilder.toString();

                        //start to add new line Location text.
                        contentEditText.getEditableText().insert(start, location);
                        int len = location.length();
                        NotesLocationSpan notesLocationSpan = new NotesLocationSpan((int) mContext.getResources().getDimension(R.dimen.lined_edit_text_start_padding));
                        notesLocationSpan.setIconTheme(noteEditor.getNoteInfo().getLevel());
                        // The end start + len - 1 leaves the final newline outside the span.
                        // spanStart skips the leading newline when one was added.
                        contentEditText.getEditableText().setSpan(notesLocationSpan, spanStart, start + len - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 9999 acts as the character ceiling. Near it, speech recognition is
                        // cancelled and both selection counters are resynced to the real cursor
                        // instead of being advanced by the inserted length.
                        if (selectionStart + len + 1 >= 9999) {
                            NoteLog.debug(TAG, "mLocationCallBack Maximum number of characters reached!");
                            if (speechHelper != null) {
                                speechHelper.cancelRecognize();
                            }
                            selectionStart = contentEditText.getSelectionStart();
                            selectionEnd = selectionStart;
                        } else {
                            selectionStart += len;
                            selectionEnd += len;
                        }
                        clearParagraphSpan(spanStart, spanStart + 1);
                    }
                });
            }
        }
    };

    public EditWidgetFragment() {
        editMode = 0;
    }

    @Override
    public NotesSaveLoadHelper getEditorHelper() {
        return noteEditor;
    }

    /**
     * Returning true for every event, including ACTION_DRAG_STARTED, keeps this view receiving
     * later events up to the drop.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                NoteLog.debug(TAG, "onDrag: start");
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                NoteLog.debug(TAG, "onDrag: enter");
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                NoteLog.debug(TAG, "onDrag: exit");
                break;
            case DragEvent.ACTION_DROP:
                NoteLog.debug(TAG, "onDrag: drop");
                // Drops are applied only in edit or add mode. In view mode they are logged and
                // ignored.
                if (EditorActions.actionEdit.equals(noteState) || EditorActions.actionAdd.equals(noteState)) {
                    NoteLog.debug(TAG, "mState" + noteState);
                    handleDrop(event);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                NoteLog.debug(TAG, "onDrag: end");
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                NoteLog.debug(TAG, "onDrag: location");
            default:
                break;
        }
        return true;
    }

    private void handleDrop(DragEvent event) {
        ClipData clipData = event.getClipData();
        ClipDescription clipDescription = event.getClipDescription();
        if (clipData == null) {
            NoteLog.debug(TAG, "onDrop clipData");
            return;
        }
        int count = clipData.getItemCount();

        if (count <= 0) {
            return;
        }
        NoteLog.debug(TAG, "onDrop: count = " + count);

        // A fresh list per drop, so images from an earlier drop are never added again.
        imageUris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ClipData.Item item = clipData.getItemAt(i);
            // A null item ends the whole drop before any collected image is inserted.
            if (item == null) {
                return;
            }

            CharSequence text = item.getText();
            if (text != null) {
                NoteLog.debug(TAG, "onDrop: text = " + text.toString());
                // Text items are inserted at the current cursor, one after another, and only when
                // the cursor lies within the text.
                if (contentEditText.getSelectionStart() >= 0 && contentEditText.getSelectionStart() <= contentEditText.length()) {
                    contentEditText.getEditableText().insert(contentEditText.getSelectionStart(), text);
                }
            } else if (item.getUri() != null) {
                // URI items need the description to read their MIME type. Without it they are
                // skipped.
                if (clipDescription == null) {
                    continue;
                }
                String mime = clipDescription.getMimeType(i);
                // Only MIME types whose top-level type is image are kept. Any other URI shows a
                // toast and the loop goes on.
                if (mime.substring(0, mime.indexOf("/")).equals("image")) {
                    Uri uri = item.getUri();
                    NoteLog.debug(TAG, "onDrop: uri = " + uri);
                    imageUris.add(uri);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.only_support_text_picture), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // In free-form window mode, collected images are not inserted.
        if (!StaticUtils.isWindowModeFreeForm(editWidget)) {
            addPicturesFromGallery(imageUris, 0, imageUris.size());
        }
    }

    /**
     * 录音时更新录音spans信息
     */
    private void updateRecordSpans() {
        RecordSpan[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        boolean isPlaying = false;
        ArrayList<String> currSpanList = new ArrayList<>();
        for (RecordSpan span : spans) {
            if (span == null) {
                continue;
            }
            int oldStart;
            int oldEnd;
            int newStart = contentEditText.getEditableText().getSpanStart(span);
            int newEnd = contentEditText.getEditableText().getSpanEnd(span);
            RecordInfo info = span.getRecord();
            NoteLog.debug(TAG, "updateRecordAfterTextChanged,recordIndex:" + span.getRecordPath());
            if (info != null) {
                oldStart = info.sampleRate;
                oldEnd = info.channels;
                NoteLog.debug(TAG, "updateRecordAfterTextChanged,oldStart:" + oldStart + ",oldEnd:" + oldEnd
                        + ",newStart:" + newStart + ",newEnd:" + newEnd);
                // The span's current start and end are written into the sampleRate and channels
                // fields, which this method uses to hold the span range. The old values are only
                // logged.
                info.sampleRate = newStart;
                info.channels = newEnd;
                info.endTime = noteEditor.getNoteInfo().getLevel();  //当前皮肤号
                // If any span has a duration of 19, the record button is left unchanged below.
                if (info.duration == 19) {
                    isPlaying = true;
                }
                currSpanList.add(span.getRecordPath());
            }

            span.updateRecord(info);
        }

        // The button is reset only when the controller reports status 3 and no span matched the
        // duration check above.
        if (null != audioRecorder && audioRecorder.getRecordStatus() == 3
                && !isPlaying && null != recordButton) {
            NoteLog.debug(TAG, "updateRecordAfterTextChanged, change icon from Playing to Insert");
            recordButton.setImageResource(isDarkTheme ? R.drawable.sl_record_btn_white : R.drawable.sl_record_btn);
            recordButton.setClickable(true);
        }

        Iterator<Map.Entry<String, RecordSpan>> iterator = recorderMap.entrySet().iterator();
        while (null != iterator && iterator.hasNext()) {
            Map.Entry<String, RecordSpan> entry = iterator.next();
            if (null == entry) {
                continue;
            }
            String recorderIndex = entry.getKey();
            if (!currSpanList.contains(recorderIndex)) {
                RecordSpan recordSpan = recorderMap.get(recorderIndex);
                // Recording is paused and all spans are reset only on overseas ROMs, and only when
                // the vanished span is in state 2 or 4. The map entry is removed in every case.
                if (null != recordSpan && StaticUtils.isOverseasRom()
                        && (recordSpan.getRecordState() == 2 || recordSpan.getRecordState() == 4)) {
                    if (null != audioRecorder) {
                        audioRecorder.pauseRecording();
                    }
                    resetRecordSpans();
                    NoteLog.debug(TAG, "进入到删除录音部分" + recorderIndex);
                }
                recorderMap.remove(recorderIndex);
                NoteLog.debug(TAG, "updateRecordAfterTextChanged, remove recordIndex:" + recorderIndex);
                // Removing through the map while its entry-set iterator is live would make the
                // next call to next() throw ConcurrentModificationException, so the iterator is
                // restarted after each removal. Entries seen again are skipped because their keys
                // are still in currSpanList.
                iterator = recorderMap.entrySet().iterator();
            }
        }
    }

    /**
     * 记录当前页面记录span
     */
    public void cacheRecordSpans() {
        Editable editable = contentEditText.getEditableText();
        int len = contentEditText.getText().length();
        RecordSpan[] spans = editable.getSpans(0, len, RecordSpan.class);
        for (RecordSpan recordSpan : spans) {
            if (recordSpan != null) {
                // Keyed by record path, so two spans with the same path keep only the later one.
                recorderMap.put(recordSpan.getRecordPath(), recordSpan);
            }
        }
    }

    TitleEditText.TextChangedListener titleTextListener2 = new TitleEditText.TextChangedListener() {
        @Override
        public void onPaste(int start, int end, String _TextStr) {
            NoteLog.debug(TAG, "---onTitleEditTextPaste---");
            if (start < 0 || end < 0) {
                return;
            }
            // A start past the end is moved to one before the end and the range is collapsed, so
            // the paste becomes an insert there.
            if (start > titleEditText.length()) {
                start = titleEditText.length() - 1;
                end = start;
            }
            if (TextUtils.isEmpty(_TextStr)) {
                return;
            }
            if (titleEditText != null) {
                titleEditText.getEditableText().replace(start, end, _TextStr);
            }
        }

        @Override
        public void onTextChanged2(int start, int before, String s, String editable) {
            NoteLog.debug(TAG, "Note title has changed, mState=" + noteState);
            // Title edits mark the note modified only in new or edit mode.
            if (STATE_NEW.equals(noteState) || MODE_EDIT.equals(noteState)) {
                setModified(true);
                CharSequence text = titleEditText.getText();
                // The title holds at most 64 characters. With 70, the first 64 and the last 6 are
                // passed to fillNoteText separately.
                if (text.length() > 64) {
                    Toast.makeText(mContext, R.string.edit_title_reach_max_words, Toast.LENGTH_SHORT).show();
                    String sufS_str = text.subSequence(64, text.length()).toString();
                    String _TextStr = text.subSequence(0, 64).toString();
                    fillNoteText(start, before, _TextStr, sufS_str);
                }
            }
        }

        @Override
        public void onHasTextChanged(boolean showSaveIcon) {
            // Spaces, newlines, zero-width spaces and the circle and bullet characters don't count
            // as content. A body made only of these leaves the save button disabled unless the
            // title reports text.
            String contentTxt = contentEditText.getText().toString().replaceAll(" |\n|\u200B|" + NoteInfo.CIRCLE_CHAR + "|" + NoteInfo.BULLET_CHAR, "");

            if (showSaveIcon || contentTxt.length() > 0) {
                editWidget.enableTitleSaveButton();
            } else {
                editWidget.disableTitleSaveButton();
            }
        }
    };

    private float spanDownY = 0, spanDownX = 0;

    private String mIntentAction = STATE_EDIT;

    private MultiScreenInteractionHelper multiScreenHelper = null;
    private void initMultiScreenHelper() {
        NoteLog.debug(TAG, "initMultiScreenInteractionHelper");
        multiScreenHelper = new MultiScreenInteractionHelper(editWidget, null);
    }

    private LinearLayout titleLayout;
    private ImageView alarmIcon;
    private ImageView centerIcon;
    private ViewStub lazyStub;
    private StateButton alarmButton;
    private StateButton checkListButton;
    private StateButton voiceButton;
    private SkinButton backButton;
    private SkinButton saveButton;
    private VivoContextListDialog mPictureDialog;
    private VivoContextListDialog mShareDialog;
    private VivoContextListDialog mMoreDialog;
    private int mLeadingSpanGap;
    private boolean mIsEditing;
    private TextView openNoteText;

    private boolean mShouldKeep = true;
    private boolean mIsFromWidget = false;
    private long mNumber = 0L;
    public boolean mAlarmHasTyped = false;

    private boolean mNumberChanged = false;

    private boolean mEnableBottomMenu = true;
    private int mQuickLaunchFlag = -1;
    private boolean mOpenSoftKeyboard = true;
    private int mNoteState = 0;

    public void restoreState(EditWidget.NoteItem noteItem) {
        action = noteItem.action;
        position = noteItem.position;
        mQuickLaunchFlag = noteItem.operation;
        appWidgetMode = noteItem.sourceType;
        voiceCreateBean = noteItem.voiceCreateBean;
        mOpenSoftKeyboard = noteItem.showInputKeyboard;
        expressSmsBean = noteItem.expressSMSBean;
        shareBean = noteItem.shareBean;
        mEnableBottomMenu = noteItem.enableBottomMenu;
        sortOrder = noteItem.noteId;
        upnpBean = noteItem.upnpBean;
        exhibitionBean = noteItem.exhibitionBean;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            action = args.getString("action", STATE_EDIT);
            position = args.getInt("position", -1);
            mQuickLaunchFlag = args.getInt("launch", -1);
            mOpenSoftKeyboard = args.getBoolean("inputkeyboard", true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        editWidget = (EditWidgetHost) activity;
        mContext = editWidget.getApplicationContext();

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        Logger.debug(TAG, "<onCreate>");
        super.onCreate(savedInstance);
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.Note.CONTENT_URI, true,
                alarmObserver);
        mLeadingSpanGap = mContext.getResources().getDimensionPixelSize(R.dimen.leadingspan_padding_start);

        getLifecycle().addObserver(new RecorderPresenter());
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        audioRecorder = AudioRecorder2.getInstance();
        stateListener = new HomeKeyReceiver();
        clearPicCacheReceiver = new ClearPicCacheReceiver();
        tuyaSaveReceiver = new TuyaSaveReceiver();

        registerReceivers();

        initFontParameters();

        imageInserter = new EmptyImageSpanEssentialUtils(mContext);
        noteEditor = NotesSaveLoadHelper.createHelper();
        CommandQueue.getInstance().clear();
        speechHelper = SpeechHelper.getInstance();
        if (!StaticUtils.isOverseasRom() && NotesUtils.isInternetPermissionGranted(mContext)
                && PermissionUtils.checkAndRequestAllPermissions(editWidget, false)) {
            initSpeechSdk();
        }
        editWidget.getWindow().getDecorView().setOnDragListener(this);

        RecordUtils.clearWidthCache();
        initMultiScreenHelper();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_edit_note, null);
        toolbarView = rootView.findViewById(R.id.view_title_padding);
        action = editWidget.getAction();
        Logger.debug(TAG, "<onCreateView> mAction=" + action + ", isFromHiboard=" + editWidget.isFromHiboard());
        initViews();

        addEditLine();

        if (action.equals(STATE_NEW)) {
            enterEditMode();
            switchToEditMode(true, true);
            initCursor((Intent) null);
            updateTextSizes();
        } else if (action.equals(STATE_EDIT)) {
            exitEditMode();
            Intent intent = editWidget.getIntent();
            noteUri = intent.getData();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                callerName = bundle.getString("context");
            }
            initCursor(intent);
        }

        registerSaveListener();

        recordManager = new RecordSpanHelper(this);
        spanHelper = new SpanRender(this);
        checkItemHelper = new EditCheckListMoveHelper(spanHelper);
        backgroundHelper = new NoteSkinHelper(noteEditor, headerLayout, alarmIcon, centerIcon, arrowIcon);

        mShouldKeep = 1 == noteEditor.getNoteInfo().getType();
        if (STATE_EDIT.equals(action)) {
            loadNoteContent();
            hasPassword = noteEditor.getNoteInfo().hasPassword();
            if (hasPassword) {
                hidePanels();
            }
            // 编辑已有便签
            if (noteEditor.getPendingFlag() == editWidget.getPosition()) {
                String checkboxStyle = ComponentManager.getManager(1, this).serialize(
                        contentEditText.getText());
                VcdAssistantUtils.sendEventWithVarargs("015|000|02|040", true,
                        "is_form", TextUtils.isEmpty(checkboxStyle) ? "2" : "1",
                        "row_num", checkboxStyle, "note_num", String.valueOf(mNumber));
            }
        }

        // After the note is loaded, so the picker starts at its reminder.
        initAlarmView();

        initBottomBars();

        refreshNoteViews();

        refreshFolderLabel();
        loadHiboardSketch();
        if (editWidget.mIsEncrypted) {
            editWidget.mIsEncrypted = false;
        } else {
            showTransitionLayout();
        }

        if (StaticUtils.isWindowModeFreeForm(editWidget)) {
            bottomToolbar2.setVisibility(View.GONE);
            setToolbarVisible(false);
            if (mOpenSoftKeyboard) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Logger.debug(TAG, "change to floating window first time, show keyboard");
                        showSoftKeyboard(contentEditText);
                    }
                }, 400L);
            }
        }
        // 更新字体排版
        updateEditFrontLength();
        // 更新快捷模式
        applyEnterMode();

        editWidget.requestFolder();
        return rootView;
    }

    @Override
    public void onResume() {
        Logger.debug(TAG,
                "---------onResume---------mUri=" + noteUri + ", mPosition=" + noteEditor.getPendingFlag());
        isStarted = false;
        super.onResume();
        isLoading = true;
        updateInputMode();
        isSoftKeyboardVisible = false;
        Intent intent = new Intent();
        intent.setAction("com.android.notes.action.minimize_window");
        editWidget.sendBroadcast(intent);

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

        if (STATE_NEW.equals(noteState) && StaticUtils.isWindowModeFreeForm(editWidget)) {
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
        Logger.debug(TAG, "onResume()");

        recordManager.restoreAllRecordImageSpans();

        if (!PermissionUtils.hasPermission(editWidget, "android.permission.RECORD_AUDIO")) {
            if (audioRecorder != null) {
                audioRecorder.reset();
            }
        }
        if (uiHandler != null) {
            uiHandler.removeMessages(4097);
        }
        if (STATE_EDIT.equals(noteState)) {
            titleEditText.clearFocus();
            titleEditText.setFocusable(false);
            titleEditText.setFocusableInTouchMode(false);
            editWidget.refreshTitleBar();
        }

        if (!EditorActions.actionView.equals(noteState)) {
            contentEditText.requestLayout();
        }

        NotesUtils.deleteTempNotes();
        handleQuickLaunch(mQuickLaunchFlag);

        CheckBoxSpanHelper.setCheckBoxSize((int) (contentEditText.getLineHeight() * 1.1));
        if (recordIconView != null) {
            recordIconView.resumeIfPaused();
        }
        if (!EditorActions.actionAdd.equals(noteState) && editWidget.isFromHiboard()) {
            Logger.debug(TAG, "launch from hiboard, viewToEdit. mState=" + noteState);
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
            if (multiScreenHelper != null) {
                multiScreenHelper.showDragTip();
            }
        }
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(stateListener, filter);

        filter = new IntentFilter();
        filter.addAction("android.intent.action.FONT_CONFIG_CHANGED");
        filter.addAction("com.android.notes.colse.editnotes");
        filter.addAction("com.android.notes.action.FINISH_SELF");
        filter.addAction("android.settings.VisitMode.action.TURN_ON");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        mContext.registerReceiver(this.closeSelfReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        mContext.registerReceiver(this.clearPicCacheReceiver, filter);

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
        mContext.registerReceiver(this.noteActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter filter_save = new IntentFilter();
        filter_save.addAction("com.vivo.notes.SAVE_TUYA_ACTION");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(tuyaSaveReceiver, filter_save);

    }

    private void unregisterReceivers() {
        if (tuyaSaveReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(tuyaSaveReceiver);
        }
        mContext.unregisterReceiver(this.noteActionReceiver);
        if (stateListener != null) {
            mContext.unregisterReceiver(stateListener);
        }
        mContext.unregisterReceiver(this.closeSelfReceiver);
        if (clearPicCacheReceiver != null) {
            mContext.unregisterReceiver(clearPicCacheReceiver);
        }
    }

    public void showTransitionLayout() {
        try {
            Logger.debug(TAG, "showTransitionLayout()..");
            if (mAlarmHasTyped) {
                headerLayout.setVisibility(View.GONE);
                initTransitionLayout();
                contentLayout.setVisibility(View.VISIBLE);
                contentLayout.setBackgroundResource(R.drawable.skin_background_white);
            }
        } catch (Exception e) {
            Logger.errorWithTrace(TAG, "---showTransitionLayout Exception !---", e);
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

	static {
		// The three fields below have no initializers, so the values set here survive; adding "=
		// null" to their declarations would wipe them, since static initializers run in textual
		// order.
		STATE_NEW = EditorActions.actionAdd;
		STATE_EDIT = EditorActions.actionView;
		MODE_EDIT = EditorActions.actionEdit;
	}
	private AlertDialog messageDialog;

	private boolean keepOriginal = true;

	private boolean isLoading = false;

	private boolean isRecordingVoice = false;

	private boolean expressCreatePending = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NoteLog.debug("EditWidgetFragment", "----onActivityResult--requestCode="
				+ requestCode + ", resultCode=" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			boolean hasPermission = PermissionUtils
					.hasWriteStoragePermission(mContext);
			switch (requestCode) {
			case 2: // picture taken with the camera
				if (!hasPermission) {
					editWidget.finish();
				}
				editWidget.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				insertCameraPicture();
				editWidget.overridePendingTransition(0,
						R.anim.camera_close_exit);
				break;
			case 105: // folder chosen for the note
				try {
                    if(editWidget == null) {
                        return ;
                    }
					String moveSingleNoteFail = mContext.getString(R.string.moveSingleNoteFail);
                    String moveSingleNoteSuccess;
					boolean success = true;

					long selectFolderID = data.getLongExtra("selectFolderID",
							0);
					String selectFolderName = data.getStringExtra("selectFolderName");
					Uri url = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
							+ noteEditor.getNoteInfo().getNoteId());
					// The folder id and success toast follow only from a provider update that
					// changed at least one row.
					if (url != null) {
                        NoteLog.debug("EditWidgetFragment", "the uri is " + url);
						ContentValues values = new ContentValues();
						values.put("folderID",
								selectFolderID);
						values.put("dirty", 1);
						// A note moved while it has a password is stored with has_passwd cleared.
						if (hasPassword) {
							values.put("has_passwd", 0);
						}
						int result = editWidget.getContentResolver().update(url, values, null, null);
						if (result <= 0) {
                            NoteLog.debug("EditWidgetFragment", "the move fail!");
							success = false;
						}
					} else {
                        NoteLog.debug("EditWidgetFragment", "the url is null");
						success = false;
					}
					String tip;
					if (success) {
						moveSingleNoteSuccess = mContext.getString(R.string.moveSingleNoteSuccess);
						tip = moveSingleNoteSuccess + " " + selectFolderName;
						// The in-memory note is updated only after the database update succeeded,
						// keeping both in step.
						noteEditor.getNoteInfo().setFolderId(selectFolderID);
                        if(editWidget != null) {
                            editWidget.requestFolder();
                        }
					}else {
						tip = moveSingleNoteFail;
					}

					Toast.makeText(editWidget, tip,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
                    NoteLog.debug("EditWidgetFragment", "onActivityResult---REQUEST_FOLDERID---FAIL");
					String moveSingleNoteFail = mContext.getString(R.string.moveSingleNoteFail);
					Toast.makeText(editWidget, moveSingleNoteFail, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				noteEditor.lockNote();
				break;
			case 5:
				noteEditor.unlockNote();
				break;
			case 8:
				encryptNote();
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 9:
				StaticUtils.sendShowEncryptedContent(mContext);
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 10: // password checked before editing
				headerLayout.setVisibility(View.VISIBLE);
				initTransitionLayout();
				contentLayout.setVisibility(View.GONE);
				StaticUtils.flagE = false;
				editWidget.refreshTitle();
                StaticUtils.sendBlurEncryptedContent(mContext);
				if(editWidget.shouldShowSoftInput()) {
					// The keyboard is shown 300 ms after unlocking, not at once.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showSoftKeyboard(contentEditText);
						}
					}, 300);
				}
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 11:
				decryptNote();
				addWidgetToDesktop();
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 22: // table inserted
				if (!hasPermission) {
					editWidget.finish();
				}
				// A negative start means no selection, so no paragraph span is cleared and nothing
				// is saved.
				int selectionStart = ComponentManager.getManager(1, this)
						.getSelectionRange(contentEditText)[0];
				NoteLog.debug("EditWidgetFragment", "onActivityResult table startPos:" + selectionStart);
				if (selectionStart >= 0) {
					clearParagraphSpan(selectionStart, selectionStart + 1);
					// Only in view mode is the note saved right away after a table is inserted.
					if (EditorActions.actionView.equals(noteState)) {
						setModified(true);
						saveNote();
					}
				}
				TableUtils.setTableSkin(contentEditText.getEditableText(), noteEditor
						.getNoteInfo().getSkin());
				expandContentHeight();
				break;
			case 1: // pictures picked from the gallery
				if (!hasPermission) {
					editWidget.finish();
				}
				int count = 0;
				// Without a stream extra the count stays 0 and no picture task is created.
				if (data.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
					count = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
							.size();
					imageUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				}
                NoteLog.debug("EditWidgetFragment", "----onActivityResult---count:" + count);
				addPicturesFromGallery(imageUris, 0, count);
				break;
			case 3: { // reminder set
				// A missing extra yields -1, which is passed on to showReminder as is.
				long alarmTime = data.getLongExtra("alarmTimeMillis", -1);

				if (TextUtils.equals(noteState, STATE_NEW)
						|| TextUtils.equals(noteState, MODE_EDIT)) {
					editWidget
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
											| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				int alarmmode = data.getIntExtra("alarmMode", 0);
				// The alarm mode is stored on the note as its decimal string.
				noteEditor.getNoteInfo().setProperty("alarm_mode", String.valueOf(alarmmode));
				showReminder(alarmTime);
				editWidget.refreshTitle();
			} break;
			case 12:
				editWidget.overridePendingTransition(0,
						R.anim.camera_close_exit);
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case 2:
				// A cancelled capture deletes the file prepared for the photo.
				FileUtils2.getInstance(mContext).deleteFile(cameraPath);
				if (null != editWidget) {
					editWidget.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
									| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					editWidget.overridePendingTransition(0,
							R.anim.camera_close_exit);
				}
				break;
			case 3:
				if (TextUtils.equals(noteState, STATE_NEW)
						|| TextUtils.equals(noteState, MODE_EDIT)) {
					if (editWidget != null) {
						editWidget
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
												| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
				// Asking consumes the pending flag, so only the first cancelled reminder can
				// discard the express note; later cancels just close the picker.
				if (hasPendingExpressContent() && data != null) {
					long alarmTime = data.getLongExtra("alarmTimeMillis", -1);

					// An alarm time of exactly 0 drops the just-created express note and closes
					// the screen; a missing extra gives -1 and keeps the note.
					if (alarmTime == 0 && editWidget != null) {
						if (noteEditor.getNoteInfo().getNoteUri() != null) {
							editWidget.getContentResolver().delete(noteEditor.getNoteInfo().getNoteUri(),
									null, null);
						}
						editWidget.finish();
					}
				}
				break;
			case 4:
				noteEditor.lockNote();
				break;
			case 5:
				noteEditor.unlockNote();
				break;
			case 8:
			case 9:
			case 11:
				StaticUtils.overrideTaskCloseAnim(editWidget);
				break;
			case 10:
				StaticUtils.flagE = false;
				if (editWidget != null) {
					// A cancelled password check returns to a fresh Notes task and closes this
					// screen.
					Intent intent = new Intent(editWidget, Notes.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					editWidget.startActivity(intent);
					StaticUtils.overrideTaskCloseAnim(editWidget);
					editWidget.finish();
				}
				break;
			case 12:
				editWidget.overridePendingTransition(0,
						R.anim.camera_close_exit);
				break;
			default:
				break;
			}
		}
	}

	// True only the first time it is asked while express content is waiting to be created.
	private boolean hasPendingExpressContent() {
		// The flag is cleared only when content is actually present, so a call made before the
		// content arrives does not use up the one-time answer.
		boolean pending = expressCreatePending;
		boolean hasContent = (expressSmsBean != null && !TextUtils
				.isEmpty(expressSmsBean.getExpressCreateContent()));

		if (pending && hasContent) {
			expressCreatePending = false;
		}
		return pending && hasContent;
	}

	@Override
	public void onPause() {
		NoteLog.debug("EditWidgetFragment", "---onPause---");
		isStarted = true;
		super.onPause();

		isLoading = false;
		dismissDialogs(0);
		hideSoftKeyboard();

		if (STATE_EDIT.equals(noteState)) {
			if (scrollView != null) {
				scrollView.setFocusable(true);
				scrollView.setFocusableInTouchMode(true);
				scrollView.requestFocus();
			}
		}
		// States 1 to 4 keep the recorder running across pause; any other state resets it. State 1
		// also posts message 0x1001 when a handler exists.
		if (audioRecorder.getState() != 1
				&& audioRecorder.getState() != 4
				&& audioRecorder.getState() != 2
				&& audioRecorder.getState() != 3
				) {
			audioRecorder.reset();
		}else{
            if(audioRecorder.getState() == 1){
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(0x1001);
				}
			}
		}
		if ((this.speechHelper != null) && (this.speechHelper.isRecognizing())) {
			this.speechHelper.stopRecognize();
		}

		if ((this.overlayLayout != null)
				&& (0 == this.overlayLayout.getVisibility())) {
			hideBottomSelector(50);
		}
		if (imageUriList != null && imageSelectorAdapter != null) {
			// Clearing the list and passing it back leaves the selector adapter empty after pause.
			imageUriList.clear();
			imageSelectorAdapter.setImages(imageUriList);
		}
		setEditable(false);
		if (multiScreenHelper != null) {
			multiScreenHelper.onPause();
		}
	}

	@Override
	public void onStop() {
		NoteLog.debug("EditWidgetFragment", "---onStop---");
		super.onStop();
		// Dialogs are cancelled on stop so they do not outlive the visible screen.
		if (contextDialog != null) {
			contextDialog.cancel();
		}
		if (confirmDialog != null) {
			confirmDialog.cancel();
		}
	}

	private void insertCameraPicture() {
        NoteLog.debug("EditWidgetFragment", "onActivityResult  REQUEST_CAMARA = mPhotoPath=" + cameraPath);

		// The background task reads this local copy because cameraPath is overwritten with the
		// span's directory a few lines below, before the task may run.
		String path = cameraPath;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				StaticUtils.createAllThumbnails(mContext, path);
                FileUtils2.getInstance(mContext).copyPicIfScoped(path);
			}
		});

		EmptyNotesImageSpan span = imageInserter.createSpan(cameraPath, 2,
				8, keepOriginal);
		cameraPath = imageInserter.getLastDirectory();
		Editable e = contentEditText.getEditableText();
		int where = contentEditText.getSelectionStart();

		// The image is inserted only when a directory is known; with no span, a language-specific
		// placeholder named after the file is shown and the failure is reported.
		if (cameraPath != null) {
            if (span == null) {
                if(LanguageUtils.isChineseSimplified()) {
                    NoteLog.debug("EditWidgetFragment", "emptyImageSpan2 == nullmPhotoPath=" + cameraPath);
					addPictureImageSpan(
							EmptyImageSpanEssentialUtils.getFileName(cameraPath),
							BitmapFactory.decodeResource(getResources(),
									R.drawable.file_not_exist_chinese));
                    VcdExceptionUtils.reportException("WidgetAddPictureFormCarmera", "NullPointerException");

                } else {
                    NoteLog.debug("EditWidgetFragment", "emptyImageSpan2 == nullmPhotoPath=" + cameraPath);
					addPictureImageSpan(
							EmptyImageSpanEssentialUtils.getFileName(cameraPath),
							BitmapFactory.decodeResource(getResources(),
									R.drawable.file_not_exist_eng));
                    VcdExceptionUtils.reportException("WidgetAddPictureFormCarmera", "NullPointerException");

                }
            } else {
                String insert;
                int checkStringLenth = 0;

                File file = new File(cameraPath, span.getFileName());
                // Nothing is inserted if the captured file is not on disk at the expected path.
                if (file.exists()) {
                    if (!NotesUtils.endsWithText(contentEditText.getText(), where, "\n")
                            && !NotesUtils.endsWithText(contentEditText.getText(), where, "__END_OF_PART__")) {
                        // Without a preceding newline or part marker the image gets its own line:
                        // for "a.jpg" the insert is "\n__END_OF_PART__a.jpg__END_OF_PART__", with
                        // the span starting at 1 so the newline stays plain text.
                        insert = "\n" + "__END_OF_PART__" + file.getName() + "__END_OF_PART__";
                        where++;
                        checkStringLenth = 1;
                    } else {
                        insert = "__END_OF_PART__" + file.getName() + "__END_OF_PART__";
                    }

                    SpannableString ss = new SpannableString(insert);
                    ss.setSpan(span, checkStringLenth, insert.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A negative selection start means there is no cursor, so the image is
                    // appended at the end of the text instead.
                    if (contentEditText.getSelectionStart() >= 0) {
                        NoteLog.debug("EditWidgetFragment", "---insert [Enter Key] 3=" + insert
                                + "---SelectionStart="
                                + contentEditText.getSelectionStart());
                        e.insert(contentEditText.getSelectionStart(),
                                ss);
                    } else {
                        NoteLog.debug("EditWidgetFragment", "---insert [Enter Key] 4="  + insert
                                + "---"
                        );
                        e.insert(contentEditText.getText().length(),
                                ss);
                    }
                    // The line break goes right after the first occurrence of the inserted marker
                    // text in the content.
                    NotesUtils.appendLineBreak(contentEditText, contentEditText.getText().toString().
                            indexOf(insert) + insert.length());
                    clearParagraphSpan(where, where);
                }
            }
		}
	}

	/**
	 * Builds one task per index in [start, end); with start equal to end no task is queued. Tasks
	 * are queued in index order and handed over together.
	 */
	private void addPicturesFromGallery(final ArrayList<Uri> uris, int start,
			int end) {
		ArrayList<ThreadPoolUtils.BackgroundTask> tasks =
				new ArrayList<ThreadPoolUtils.BackgroundTask>();

		for (int i = start; i < end; i++) {
            NoteLog.debug("EditWidgetFragment", "----addPictureFormGallary---i:" + i);

			// Each task keeps its own index; the one with index end - 1 is treated as the last
			// picture.
			final int index = i;
			tasks.add(new ThreadPoolUtils.BackgroundTask() {
				@Override
				public Object doInBackground() {
					return loadPicture();
				}
				public Triple loadPicture() {
					String picPathFromList = StaticUtils.getImagePathFromList(editWidget,
							uris, index);
                    NoteLog.debug("EditWidgetFragment", "addPictureFormGallary: path=" + picPathFromList);
					if (picPathFromList != null) {
						Triple triple = imageInserter.createSpanWithPath(
								picPathFromList, 4, 8, keepOriginal);
						EmptyNotesImageSpan emptyImageSpan = null;
						if (triple != null) {
							emptyImageSpan = (EmptyNotesImageSpan) triple.first;
						}
						String photoPath = "";
						if (triple != null) {
							photoPath = (String) triple.second;
						}
						String copyPath = null;
						if (emptyImageSpan != null) {
							copyPath = emptyImageSpan.getFileName();
						}
                        NoteLog.debug("EditWidgetFragment", "cpoyPath="+copyPath);
						if (!StaticUtils.isValidPicName(picPathFromList, copyPath)) {
							Toast.makeText(editWidget, mContext.getString(R.string.fail_to_load_image),
									Toast.LENGTH_SHORT).show();
							return null;
						}
						AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(
								mContext, picPathFromList, copyPath);
						// On a cache miss the bitmap is loaded into the cache and read again; it
						// can still be null afterwards.
						Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(picPathFromList);
						if (pic == null) {
							asyncBitmapLoader.loadIntoCache();
							pic = GalleryBitmapCache.getInstance().getBitmap(picPathFromList);
						} else if (pic != null
								&& !pic.isRecycled()) {
                            NoteLog.debug("EditWidgetFragment", "pic != null");
						}
						// The picked file is copied to the path chosen by the span helper;
						// thumbnail work for that path is scheduled separately below.
						if (photoPath != null) {
							FileUtils2 fileUtils2 = FileUtils2.getInstance(
									mContext);
                            NoteLog.debug("EditWidgetFragment", "addPictureFormGallary: mPhotoPath=" + photoPath);
							fileUtils2.copyFileChecked(new File(picPathFromList),
									new File(photoPath));

						} else {
							if (pic == null) {
                                NoteLog.error("EditWidgetFragment", "pic is null");
							} else if (photoPath == null) {
                                NoteLog.error("EditWidgetFragment", "mPhotoPath is null");
							}
						}
						final String thumbnailPath = photoPath;
						ThreadPoolUtils.execute(() -> {
							StaticUtils.createAllThumbnails(mContext, thumbnailPath);
							FileUtils2.getInstance(mContext).copyPicIfScoped(thumbnailPath);
						});

						// Result holds the copied file name, its span (may be null) and the source
						// path; null means the picture could not be resolved.
						return new Triple<String, EmptyNotesImageSpan,
								String>(copyPath, emptyImageSpan, picPathFromList);
					}
					return null;
				}

				@Override
				public void onPostExecute(Object result) {
					insertPicture((Triple<String, EmptyNotesImageSpan, String>) result);
				}

				public void insertPicture(Triple<String, EmptyNotesImageSpan, String> result) {
					NoteLog.debug("EditWidgetFragment", "onEnd start " + index);
					int checkStringLenth = 0;
					if (result != null) {
						String copyPath = result.first;
						EmptyNotesImageSpan emptyImageSpan = result.second;
						String picDirectory = result.third;
						Editable e = contentEditText.getEditableText();
						int where = contentEditText.getSelectionStart();

						String insert;
						if (!NotesUtils.endsWithText(contentEditText.getText(), where, "\n")
								&& !NotesUtils.endsWithText(contentEditText.getText(), where, "__END_OF_PART__")) {
							insert = "\n" + "__END_OF_PART__" + copyPath + "__END_OF_PART__";
                            checkStringLenth = 1;
                            where ++ ;
						} else {
							insert = "__END_OF_PART__" + copyPath + "__END_OF_PART__";
						}

						if (emptyImageSpan != null) {
							// Only the last picture is marked checked and animated into place,
							// using the last URI of the list.
							if (index == end - 1) {
								emptyImageSpan.setChecked(true);
							}
							SpannableString ss = new SpannableString(insert);
							ss.setSpan(emptyImageSpan, checkStringLenth,
									insert.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							if (contentEditText.getSelectionStart() >= 0) {
                                NoteLog.debug("EditWidgetFragment", "---insert [Enter Key]=" + insert
                                        + "---SelectionStart="
                                        + contentEditText.getSelectionStart());
								e.insert(
										contentEditText.getSelectionStart(), ss);
							} else {
                                NoteLog.debug("EditWidgetFragment", "---insert [Enter Key] 2=" + insert
                                        + "---"
                                );
								e.insert(contentEditText.getText().length(), ss);
							}
							if (index == end - 1) {
								AnimateImageView animImg = AnimateImageView.create(mContext, pictureContainer);
								String curInsert = insert;

								uiHandler.post(() -> {
									animImg.load(contentEditText, emptyImageSpan, uris.get(uris.size() - 1))
											.jumpInto(()->{
												// The line break is added after the animation
												// finishes, just past the inserted marker text.
												int contentCursor = contentEditText.getText().toString().indexOf(curInsert)
														+ curInsert.length();
												NotesUtils.appendLineBreak(contentEditText, contentCursor);
												return null;
											});
								});
							}
						} else {
							if(LanguageUtils.isChineseSimplified()) {
								addPictureImageSpan(
										EmptyImageSpanEssentialUtils
												.getFileName(picDirectory),
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.file_not_exist_chinese));
                                FfpmReporter.report("10065_17", 2, 1, "10065_17_1", 1,
                                        "insert image failed, image path=" + picDirectory);
							} else {
								addPictureImageSpan(
										EmptyImageSpanEssentialUtils
												.getFileName(picDirectory),
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.file_not_exist_eng));
                                FfpmReporter.report("10065_17", 2, 1, "10065_17_1", 1,
                                        "insert image failed, image path=" + picDirectory);
							}
						}
						clearParagraphSpan(where, where);
						expandContentHeight();
					} else {
						Toast.makeText(EditWidgetFragment.this.editWidget,
								EditWidgetFragment.this.mContext.getString(R.string.fail_to_load_image),
								Toast.LENGTH_SHORT).show();
					}
					NoteLog.debug("EditWidgetFragment", "onEnd end " + index);
				}
			});
		}
		ThreadPoolUtils.executeSequentially(tasks, editWidget);
	}
    private StateButton btnSpeech;
    private StateButton alarmOnButton;
    private StateButton btnPen;

    private StateButton btnEraser;
    private StyleButton bulletButton2;
    private StateButton btnUndo;
    private StateButton btnSketchMode;
    private Button setButton, cancelButton3;
    private List<String> attachmentPaths;

    private boolean isNoBackKey = false;
    private int editCount = 0;
    private int appWidgetMode = 0;
    private static final int END_MODE = 0;
    private static final int REMIND_MODE = 7;
    private static final int REMIND_TUYA = 8;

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
        if (recordIconView != null) {
            recordIconView.endVoiceAnimation();
        }
        if (tableWrapperLayout != null) {
            tableWrapperLayout.clearTable();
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
        synchronized (EmptyImageSpanEssentialUtils.class) {
            if (EmptyImageSpanEssentialUtils.pendingPaths != null) {//清空pendingPaths
                EmptyImageSpanEssentialUtils.pendingPaths.clear();
            }
        }
        // Assumes initViews ran and context was set; both are used without null checks.
        contentLayout2.removeAllViews();
        rootView = null;
        mContext.getContentResolver().unregisterContentObserver(alarmObserver);

        if ((progressDialog != null) && progressDialog.isShowing()) {//释放进度条
            progressDialog.dismiss();
        }
        resetRecordSpans();
        recorderMap.clear();
        imageHelper.release();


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
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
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

            SpannableStringBuilder spannedContent = applyImageSpans(autoLink);

            contentEditText.setText(spannedContent);


            setEditTitle(noteEditor.getNoteInfo().getTag());

            // Span cleanup and loading placeholders run after setText, because they act on the
            // text now in the editor.
            removeSpanAt(-1, null);
            addLoadingImageSpans();
        } finally {
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
        }
    }


    public void addEditLine() {
        // editCount is the index for the new line, then advanced, so lines get 0, 1, 2, ... in
        // creation order.
        View editLine = createEditView("", editCount);
        editCount++;
        imageHelper = new DynamicImageHelper(scrollView, contentEditText, mContext);
        scrollView.setImageHelper(imageHelper);
        titleEditText.setOnTouchListener(editTouchListener);
        titleEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so the selection menu is suppressed only
                // in view mode.
                boolean isViewMode = EditorActions.actionView.equals(noteState);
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
        alarmOffButton = rootView.findViewById(R.id.view_note_decrypt);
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
        alarmOffButton.setOnClickListener(this);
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
        bottomHeight = StaticUtils.dipToPx(mContext, bottomHeight);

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

                        refreshVoiceButtonState();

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
        if (EditorActions.actionEdit.equals(noteState)
                && !StaticUtils.isVisibilityEqual(tuyaView, View.VISIBLE)) {
            // Both coordinates must reach the threshold, e.g. with an offset of 1800 both scrollX
            // and scrollY must be at least 1800.
            if (scrollX >= scrollSaveOffset && scrollY >= scrollSaveOffset) {
                NoteLog.d("EditWidgetFragment", "onScrollSave");
                saveAndFinish();
                NotesUtils.saveBoolean(mContext, "save_note", true);
            }
        }
    }

    private void initTuyaView() {
        // A ViewStub can be inflated only once, so the doodle view is built on first use and
        // reused after that.
        if (tuyaView == null) {
            ViewStub stub = rootView.findViewById(R.id.edit_tuya_view_stub);
            tuyaView = (EditTuyaView) stub.inflate();
            tuyaController = new EditTuyaController(tuyaView);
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
        alarmTimePicker.setIs24HourView(DateFormat.is24HourFormat(mContext));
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
            finalHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.title_view_height);
        } else {
            finalHeight = StaticUtils.getStatusBarHeight(editWidget) + mContext.getResources().getDimensionPixelOffset(R.dimen.title_view_height);
        }
        // Skin 8 adds 24 dp more, e.g. 72 px extra at density 3.
        if (noteEditor.getNoteInfo().getSkinIndex() == 8) {
            finalHeight = finalHeight + StaticUtils.dipToPx(mContext, 24);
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
        // reapplied from the skin index. The reminder panel that the quick launch opens starts at
        // the pick-up time.
        if (expServerName != null) {
            contentEditText.setText(expServerName);
            noteEditor.setNoteColor(9);
            applyTheme(noteEditor.getNoteInfo().getSkinIndex());
            if (expressSmsBean.getExpressAlarmTimeMillis() > 0) {
                Time time = new Time();
                time.set(expressSmsBean.getExpressAlarmTimeMillis());
                alarmTimePicker.setDate(time.year, time.month, time.monthDay, time.hour, time.minute, this);
            }
        }
    }


    private void applyShareData() {
        // The note is switched to the new state before any shared data is filled in.
        if (appWidgetMode == 3) {// 分享外部数据
            // A share into an existing note keeps the note and its title and adds to its text.
            boolean toExistingNote = STATE_EDIT.equals(action);
            if (!toExistingNote) {
                setEditMode(EditWidgetFragment.STATE_NEW);
            }

            String externalShareTitle = shareBean.getExternalShareTitle();
            if (!toExistingNote && !TextUtils.isEmpty(externalShareTitle)) {
                titleEditText.setText(externalShareTitle);
                // The note is marked modified only when a non-empty value was actually applied.
                setModified(true);
            }

            String externalShareText = shareBean.getExternalShareText();
            if (!TextUtils.isEmpty(externalShareText)) {
                putSharedText(externalShareText);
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
                if (toExistingNote || noteEditor.getNoteInfo().isAppendAtEnd()) {
                    contentEditText.setSelection(contentEditText.getText().length());
                }
                imageUris = new ArrayList<>();
                imageUris.addAll(shareImgs);
                StaticUtils.computeLayoutSizes(editWidget);

                int addImageCount = imageUris.size();
                boolean overLimit = false;
                // At most 10 images are inserted, e.g. 13 shared images insert indices 0-9 and
                // show the limit toast.
                if (addImageCount > 10) {//限制插入的图片
                    addImageCount = 10;
                    overLimit = true;
                    NoteLog.d("EditWidgetFragment", "initExternalShareData share image over 10!");
                }
                addPicturesFromGallery(imageUris, 0, addImageCount);
                setModified(true);
                if (overLimit) {
                    Toast.makeText(editWidget,
                            mContext.getString(R.string.share_to_note_image_limit_text),
                            Toast.LENGTH_LONG).show();
                }
            }
            updateInputMode();
        }
    }



    /** The shared text is the new note's text, or a new paragraph after an existing note's text. */
    private void putSharedText(String text) {
        if (STATE_EDIT.equals(action) && contentEditText.length() > 0) {
            contentEditText.append("\n" + text);
        } else {
            contentEditText.setText(text);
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
            if(TextUtils.isEmpty(noteEditor.getNoteInfo().getTag())) {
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
    public static String STATE_ADD = EditorActions.actionAdd;
    private StateButton bottomToolSecond;
    private StyleButton boldButton2;
    private StyleButton boldButton3;
    private AlertDialog dialogC;
    private boolean shareExportBusy;
    public boolean alarmEnabled = false;
    int pendingAction = 0;
    private boolean isExiting = false;
    private ArrayList<Uri> imageUriTempList;

    /*弹出底部按钮和之前弹出按钮逻辑有区别
     * 需要判断当前是否有弹出窗口以及当前弹出窗口*/
    private void showBottomSelector(StateButton selectorBtn, ViewGroup newSelectorLayout) {
        // Two pieces of state are kept: the active button and the open panel. A repeat tap on the
        // same button toggles it, while a new button deactivates the old one. A repeat tap on a
        // visible panel hides it, and any other panel replaces the one that is open. Editing is
        // switched off before any of this.
        NoteLog.debug("EditWidgetFragment", "showBottomSelectorLayout selectorBtn = " + selectorBtn + " newSelectorLayout = " + newSelectorLayout);
        setEditable(false);
        if (dragSourceButton == null) {
            dragSourceButton = selectorBtn;
            dragSourceButton.setActiveState(true);
        } else {
            // 判断点击按钮是否为同一个按钮，如果是同一个则设置按钮是否开启
            if (dragSourceButton.equals(selectorBtn)) {
                if (dragSourceButton.getActiveState()) {
                    // 按钮开启状态，则关闭按钮状态
                    selectorBtn.setActiveState(false);
                } else {
                    // 按钮未开启状态，则打开按钮
                    selectorBtn.setActiveState(true);
                }
            } else {
                // 不是同一按钮,将之前按钮置为未激活状态
                dragSourceButton.setActiveState(false);
                selectorBtn.setActiveState(true);
            }
        }
        if (overlayLayout == null) {
            overlayLayout = newSelectorLayout;
            showSpecialBottomSelectorAnimation();
        } else {
            if (overlayLayout.equals(newSelectorLayout)) {
                // 如果为同一窗口且可见，则隐藏
                if (overlayLayout.getVisibility() == View.VISIBLE) {
                    // View mode and long press use the slide-out. Otherwise the panel goes at once
                    // and the keyboard is brought back.
                    if (EditorActions.actionView.equals(noteState) || isLongPress) {
                        hideBottomSelector(250);
                    } else {
                        hideBottomSelectorLayout(newSelectorLayout, true);
                    }
                    // Returns before the tracking fields are rewritten. hideBottomSelectorLayout
                    // has already cleared overlayLayout, and a slide-out clears it only at its
                    // end.
                    return;
                } else {
                    showSpecialBottomSelectorAnimation();
                }
            } else {
                // 隐藏原窗口，显示当前窗口
                hideBottomSelectorLayout(overlayLayout, false);
                showBottomSelectorAnimation(newSelectorLayout);
            }
        }

        // Both are recorded after showing, so the next call can tell a repeat tap on the same
        // button or panel from a switch.
        dragSourceButton = selectorBtn;
        overlayLayout = newSelectorLayout;
    }

    private void showBottomSelectorAnimation(ViewGroup selectorLayout) {
        NoteLog.debug("EditWidgetFragment", "showBottomSelectorAnimation selectorLayout = " + selectorLayout);
        overlayLayout = selectorLayout;
        hideSoftKeyboard();
        // Resets translation and alpha, because the hide animations leave the panel moved or
        // faded.
        overlayLayout.setTranslationY(0);
        overlayLayout.setAlpha(1f);

        // The time picker's parent is resized to the window before the reminder panel shows.
        if (overlayLayout == remindLayout) {
            NotesUtils.adjustViewHeight(bbkTimeParent, editWidget);
        }

        // Images are loaded only when the image panel opens. A non-empty cached list is reused,
        // but a null or empty one triggers a fresh load each time.
        if (overlayLayout.equals(imageSelectorLayout)) {
            // 只有打开图片窗口时才会去加载缓存
            if (imageUriList != null && !imageUriList.isEmpty()) {
                if (imageSelectorAdapter != null) {
                    imageSelectorAdapter.setImages(imageUriList);
                }
            } else {
                ImageSelectorHelper.loadImages(mContext, uris -> {
                    setImageUrisAsync(uris);
                });
            }
        }

        // The font bar is sized through its scroll container, which has to be visible first. The
        // container holds every panel, and hiding the font bar hides it too.
        scrollView2.setVisibility(View.VISIBLE);
        if (overlayLayout == fontBarLayout) {
            NotesUtils.adjustGroupHeight(scrollView2, editWidget);
        } else {
            NotesUtils.adjustGroupHeight(overlayLayout, editWidget);
        }
        // 设置控件可见
        overlayLayout.setVisibility(View.VISIBLE);
        // The keyboard height becomes the bottom margin of the root, so the panel takes the space
        // the keyboard held.
        int keyboardHeight = ImmersiveHelper.getImmersiveHeight(editWidget);
        NoteLog.debug("EditWidgetFragment", "<showBottomSelectorLayout> keyboardHeight: " + keyboardHeight);
        backgroundHelper.applyBottomMarginOffset(keyboardHeight);
        StaticUtils.setViewMargins(rootLayout, 0, 0, 0, keyboardHeight);
        AnimationHelper.getInstance().fadeIn(overlayLayout);
        scrollView.setIsAutoAdjustArea(true);
        // This path leaves no pending keyboard state, unlike the value 7 set in
        // showSpecialBottomSelectorAnimation.
        editState = 0;
    }

    private void setImageUrisAsync(ArrayList<Uri> uris) {
        // The loader result is stored first and the adapter is then updated on the UI thread, so
        // the callback may arrive on any thread.
        imageUriList = uris;
        // 切换到 UI 线程刷新图片
        editWidget.runOnUiThread(() -> refreshCachedPictures());
    }

    private void refreshCachedPictures() {
        if (imageSelectorAdapter != null) {
            imageSelectorAdapter.setImages(imageUriList);
        }
    }

    /**
     * 键盘未收起时只收起键盘并记录状态，否则以滑动动画显示底部选择栏
     */
    private void showSpecialBottomSelectorAnimation() {
        NoteLog.debug("EditWidgetFragment", "<showSpecialBottomSelectorAnimation>");
        overlayLayout.setTranslationY(0);
        overlayLayout.setAlpha(1f);

        if (overlayLayout == remindLayout) {
            NotesUtils.adjustViewHeight(bbkTimeParent, editWidget);
        }
        // The panel shows now only if the root already reaches the screen bottom, the window is
        // split, or the keyboard is known to be hidden. Otherwise the keyboard is only closed and
        // the panel is not made visible on this path. The root's bottom is taken on the screen: its
        // parent page starts below the title bar.
        int[] rootOnScreen = new int[2];
        rootLayout.getLocationOnScreen(rootOnScreen);
        if (rootOnScreen[1] + rootLayout.getHeight() >= DisplayHelper.getInstance().getScreenHeight() || StaticUtils.isInMultiWindowMode(editWidget) || keyboardHidden) {
            hideSoftKeyboard();
            scrollView2.setVisibility(View.VISIBLE);
            if (overlayLayout.equals(imageSelectorLayout)) {
                // 只有打开图片窗口时才会去加载缓存
                if (imageUriList != null && !imageUriList.isEmpty()) {
                    if (imageSelectorAdapter != null) {
                        imageSelectorAdapter.setImages(imageUriList);
                    }
                } else {
                    ImageSelectorHelper.loadImages(mContext, uris -> {
                        setImageUris(uris);
                    });
                }
            }
            // 设置控件可见
            overlayLayout.setVisibility(View.VISIBLE);
            if (overlayLayout == fontBarLayout) {
                NotesUtils.adjustGroupHeight(scrollView2, editWidget);
            } else {
                NotesUtils.adjustGroupHeight(overlayLayout, editWidget);
            }
            int keyboardHeight = ImmersiveHelper.getImmersiveHeight(editWidget);
            backgroundHelper.applyBottomMarginOffset(keyboardHeight);
            StaticUtils.setViewMargins(rootLayout, 0, 0, 0, keyboardHeight);

            AnimationHelper.getInstance().slideTranslateNoListener(overlayLayout, 0, keyboardHeight, 300);
            // The root moves by the keyboard height plus bottomHeight. For example, a keyboard
            // height of 800 gives a slide of 848 over 300 ms.
            AnimationHelper.getInstance().slideUp(rootLayout, keyboardHeight + bottomHeight, 300);
        } else {
            // 隐藏键盘
            hideSoftKeyboard();
            // editState 7 records that this panel is still to be shown once the keyboard has
            // closed. Auto-adjusting of the scroll area stays off until then.
            editState = 7;
            scrollView.setIsAutoAdjustArea(false);
        }
    }

    private void setImageUris(ArrayList<Uri> uris) {
        imageUriList = uris;
        editWidget.runOnUiThread(() -> refreshCachedPicturesOnUi());
    }

    private void refreshCachedPicturesOnUi() {
        if (imageSelectorAdapter != null) {
            imageSelectorAdapter.setImages(imageUriList);
        }
    }

    /**
     * 隐藏已经显示的底部选择栏，并恢复布局位置
     *
     * @param selectorLayout 选择栏布局
     * @param showSoftInput 是否显示软键盘
     */
    private void hideBottomSelectorLayout(ViewGroup selectorLayout, boolean showSoftInput) {
        // Hides at once with no slide. dragSourceButton must already be set, because it is used
        // here without a null check. With the keyboard in use outside view mode and multi-window,
        // the bottom margin is kept and editState becomes 8. Otherwise the margin is reset and the
        // voice button is refreshed. overlayLayout is always null on return.
        overlayLayout = selectorLayout;
        dragSourceButton.setActiveState(false);
        if (overlayLayout == fontBarLayout) {
            scrollView2.setVisibility(View.GONE);
        }
        overlayLayout.setVisibility(View.GONE);
        // show SoftInput control
        if(showSoftInput){
            showSoftKeyboard(contentEditText);
        }
        AnimationHelper.getInstance().fadeOutFast(overlayLayout);
        if (!EditorActions.actionView.equals(noteState) && !StaticUtils.isInMultiWindowMode(editWidget) && !keyboardHidden) {
            editState = 8;
        } else {
            StaticUtils.setViewMargins(rootLayout, 0, 0, 0, 0);
            editState = 0;
            refreshVoiceButtonState();
        }
        overlayLayout = null;
    }

    private void hideBottomSelector(int delayMills) {
        backgroundHelper.applyBottomMargin();
        if (dragSourceButton != null) {
            dragSourceButton.setActiveState(false);
        }
        StaticUtils.setViewMargins(rootLayout, 0, 0, 0, 0);
        int keyboardHeight = ImmersiveHelper.getImmersiveHeight(editWidget);
        AnimationHelper.getInstance().slideUp(rootLayout, -keyboardHeight, delayMills);
        // Visibility and editState change only when the slide ends. overlayLayout is not cleared
        // here, so the next showBottomSelector call for the same panel finds it hidden and shows
        // it again.
        AnimationHelper.getInstance().slideTranslateWithListener(overlayLayout, 1, keyboardHeight, delayMills, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // overlayLayout is read when the animation ends, not when it starts, so it may
                // have been changed or cleared in the meantime.
                if (overlayLayout != null && overlayLayout == fontBarLayout) {
                    scrollView2.setVisibility(View.GONE);
                }
                if (overlayLayout != null) {
                    overlayLayout.setVisibility(View.GONE);
                }

                backgroundHelper.applyBottomMargin();
                editState = 0;
                refreshVoiceButtonState();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * 显示更多菜单
     */
    public void showMoreMenu(View anchor) {
        // The item order fixes the click positions: 0 shares and 1 exports.
        List<String> moreItems = new ArrayList<>();
        String itemShare = mContext.getString(R.string.dialog_share);
        moreItems.add(itemShare);
        String itemExport = mContext.getString(R.string.view_note_export);
        moreItems.add(itemExport);

        boolean isZH = LanguageUtils.isFlagEnabled();
        int vOffset = 0;
        // The offset is in dp and converted below: -100 when the language flag is set, -96
        // otherwise.
        int hOffset = isZH ? -100 : -96;

        final ListPopupWindow popup = new ListPopupWindow(editWidget);
        popup.setAdapter(new PopupItemAdapter(mContext, moreItems));
        popup.setAnchorView(anchor);
        popup.setVerticalOffset(vOffset);
        popup.setHorizontalOffset(StaticUtils.dipToPx(mContext, hOffset));
        popup.setAnimationStyle(R.style.vigour_editnote_list_popwindow_animation);
        popup.setBackgroundDrawable(mContext.getDrawable(R.drawable.vigour_popup_background));
        popup.setModal(true);
        popup.setWidth(StaticUtils.dipToPx(mContext, 126));


        if (!StaticUtils.isFtOs12OrLater()) {
            popup.setListSelector(mContext.getResources().getDrawable(R.drawable.list_popupwindow_ripple_bg, null));
        }

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "4");
                        shareOrExportNote(true);
                        break;
                    case 1:
                        //导出
                        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "8");
                        shareOrExportNote(false);
                        break;
                    default:
                        break;
                }
                // Dismisses only while the activity is still alive.
                if (popup.isShowing() && !editWidget.isFinishing() && !editWidget.isDestroyed()) {
                    popup.dismiss();
                }
            }
        });

        // The list view exists only after show(), so it is configured afterwards. The popup is not
        // shown once the activity is finishing or destroyed.
        if (!editWidget.isFinishing() && !editWidget.isDestroyed()) {
            popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            popup.show();
            popup.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            popup.getListView().setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * true shares and false exports. Dialogs and the recorder are released first. The request is
     * refused under the super power save property or when external storage is not mounted. While
     * shareExportBusy is set (until the chooser has been opened), a repeat request is dropped
     * without a message.
     */
    public void shareOrExportNote(boolean b) {
        dismissDialogs(0);
        releaseRecorder();
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            Toast.makeText(editWidget, mContext.getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!shareExportBusy) {
                shareExportBusy = true;
                if (b) {
                    shareNote();
                } else {
                    exportNote();
                }
                StaticUtils.isShareOrExport = true;
                shareExportBusy = false;
            }
        } else {
            Toast.makeText(editWidget, mContext.getString(R.string.dialog_storagemode), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        NoteLog.debug("EditWidgetFragment", "onClick");
        final int id = v.getId();
        // The fast-click check runs before the switch, so a rapid repeat of any button is ignored.
        if (StaticUtils.isFastClick()) {
            return;
        }
        switch (id) {
            case R.id.view_note_decrypt:
                onDecryptClick();
                break;
            case R.id.edit_note_reminder:
                VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "5");
                VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "6");
                // The reminder panel is built on first use only.
                if (remindLayout == null) initAlarmView();
                showBottomSelector(voiceButton, remindLayout);
                handleEditEntry(false);
                break;
            case R.id.edit_note_photo:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "3");
                // When the storage permission is not yet granted, the action stops and nothing is
                // inserted.
                if (!PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                    break;
                }
                insertPhoto(v);
                break;
            case R.id.edit_note_skin:
            case R.id.view_note_skin:
                refreshBottomButtons();
                break;
            case R.id.edit_note_style:
                com.android.notes.vcd.DataReporter.reportTraceImmediateEvent(mContext, "006|007|01|040", com.android.notes.vcd.DataReporter.priorityHigh, null, null, Boolean.valueOf(false));
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "1");
                if (toolbarLayout == null) initFontStyleBar();
                showBottomSelector(btnEraser, toolbarLayout);
                resetStyleButtons();
                contentEditText.getSelectionStart();
                contentEditText.getSelectionEnd();
                // Stops the keyboard from opening on focus while the style bar is shown.
                contentEditText.setShowSoftInputOnFocus(false);
                refreshEditText();
                break;
            case R.id.edit_note_table:
                if (!PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                    break;
                }
                insertTable();
                break;
            case R.id.edit_note_todo_icon:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "2");
                insertEnterKey();
                break;
            case R.id.edit_note_tuya:
                if (!PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                    break;
                }
                addTuyaSketch();
                break;
            case R.id.edit_note_voice:
                if (!PermissionUtils.requestNotesPermissions(editWidget)) {
                    break;
                }
                // For new users, the microphone dialog comes before the voice bar is ever shown.
                if (NotesUtils.isNewUsers(mContext) && NotesUtils.isMicrophonePermission(mContext)) {
                    showMicPermissionDialog();
                } else {
                    if (voiceLayout == null) initVoiceBar();
                    showBottomSelector(recordButton, voiceLayout);
                }
                break;
            case R.id.view_note_reminder:
                if (remindLayout == null) initAlarmView();
                showBottomSelector(bottomToolFirst, remindLayout);
                handleEditEntry(false);
                break;
            case R.id.open_note:
                launchSettings(10);
                break;
            case R.id.alarm_date_view:
            case R.id.alarm_time_view:
            case R.id.alarm_expired:
            case R.id.img_alarm:
            case R.id.alarm_layout:
                handleEditEntry(true);
                break;
            case R.id.folder_layout:
                showFolderChooser();
                break;
            case R.id.bottom_time_layout:
                // The time dialog is blocked while speech recognition is running.
                if (null != speechHelper && speechHelper.isRecognizing()) {
                    return;
                }
                NotesUtils.showNoteTimeDialog(editWidget, this);
                VcdAssistantUtils.sendEventWithVarargs("013|014|01|040", true, new String[0]);
                break;
            case R.id.btn_cancel:
                // Cancel discards the chosen time. The mode picked in the dialog stays only in the
                // alarmMode field.
                alarmTime = 0;
                if (isLongPress) {
                    hideBottomSelector(200);
                } else if (EditorActions.actionView.equals(noteState)) {
                    hideBottomSelectorLayout(remindLayout, false);
                } else {
                    hideBottomSelector(200);
                }
                break;
            case R.id.btn_set: {
                // Only Set stores the picker time, and it saves the mode index as a string under
                // "alarm_mode".
                alarmTime = alarmTimePicker.getTimeInMillis();
                noteEditor.getNoteInfo().setProperty("alarm_mode", String.valueOf(alarmMode));
                showReminder(alarmTime);
                editWidget.enableTitleSaveButton();

                if (isLongPress) {
                    hideBottomSelector(200);
                } else if (EditorActions.actionView.equals(noteState)) {
                    hideBottomSelectorLayout(remindLayout, false);
                } else {
                    hideBottomSelector(200);
                }

                break;
            }
            case R.id.alarm_mode_layout:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "5-1");
                popupAlarmModeDialog();
                break;
            case R.id.speech_button:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "7");
                // A zero duration hides the panel at once before speech input starts.
                hideBottomSelector(0);
                onSpeechClick();
                break;
            case R.id.tv_speech_finish:
                if (null != speechHelper) {
                    NoteLog.verboseIfEnabled("EditWidgetFragment", "<onClick> speech_finish, cancleRecognize.");
                    speechHelper.cancelRecognize();
                }
                break;
            case R.id.view_note_delete:
                confirmDelete();
                break;
            case R.id.view_note_encrypt:
                onEncryptClick();
                break;
            case R.id.view_note_desktop:
                onDesktopClick();
                break;
            case R.id.view_note_more:
                showMoreMenu(v);
                break;
            case R.id.record_button:
                VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "4");
                hideBottomSelector(250);
                insertRecord();
                break;
            default:
                break;
        }
    }

    private void popupAlarmModeDialog() {
        NoteLog.debug("EditWidgetFragment", "popupAlarmModeDialog");
        final ArrayList<String> items = new ArrayList<>();
        final String modeNotification = getString(R.string.alarm_mode_notification);
        final String modeRing = getString(R.string.alarm_mode_ring);
        items.add(modeNotification);
        items.add(modeRing);

        AlertDialog.Builder alarmModeDialog = new AlertDialog.Builder(editWidget)
                .setPositiveButton(null, null).setNegativeButton(null, null);
        String[] modes = new String[items.size()];
        items.toArray(modes);

        alarmModeDialog.setSingleChoiceItems(modes, Math.min(alarmMode, modes.length), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String clickName = items.get(which);
                NoteLog.debug("EditWidgetFragment", "popupAlarmModeDialog onItemClick clickName: " + clickName);
                alarmModeText.setText(clickName);
                // alarmMode is the list index: 0 is notification and 1 is ring. It reaches the
                // note only through Set.
                alarmMode = which;
                dialog.dismiss();
            }
        });
        alarmModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        AlertDialog modeDialog = alarmModeDialog.create();
        modeDialog.setCanceledOnTouchOutside(true);
        showDialog(modeDialog);
    }

    /**
     * onEncryptClick
     */
    private void onEncryptClick() {
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "8");
        refreshWidgetState();
    }

    /**
     * onDesktopClick
     */
    private void onDesktopClick() {
        // This is a 900 ms debounce. If the clock reads earlier than lastEditTime, the second
        // condition lets the click through. For example, last 10,000 and now 10,500 is ignored,
        // while now 10,900 proceeds.
        if (System.currentTimeMillis() - lastEditTime < 900L && System.currentTimeMillis() > lastEditTime) {
            NoteLog.debug("EditWidgetFragment", " too fast, return!");
            return;
        }
        // Only accepted clicks move the timestamp, so rejected taps do not extend the wait.
        lastEditTime = System.currentTimeMillis();
        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "3");
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "7");
        releaseRecorder();
        // With the alarm flag set, a confirm dialog is shown instead of adding the widget straight
        // away.
        if (alarmEnabled) {
            showDecryptConfirmDialog();
        } else {
            addWidgetToDesktop();
        }
    }

    /**
     * onDecryptClick
     */
    private void onDecryptClick() {
        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "2");
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "8");
        releaseRecorder();
        decryptNote();
    }

    public void onStampClick() {
        NotesUtils.toggleStamp(EditWidgetFragment.this, stampResultCallback);
        VcdAssistantUtils.sendEventWithVarargs("013|019|01|040", true, "module_name", "1");
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "2");
    }
    private StyleButton bulletButton;
    private StyleButton numberButton;
    private StyleButton highlightButton;
    private StateButton btnRedo;
    private StateButton deleteButton;
    private int currentTableIndex = -1;
    private ImageView clearButton;
    private DialogInterface.OnClickListener clearConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // The preference is written before onSpeechClick runs again, and every permission and
            // network check is repeated.
            NotesUtils.editAccessTipsPrefs(mContext);
            onSpeechClick();
        }
    };
    boolean dirty;

    private void confirmDelete() {
        // Open dialogs are closed and playback stopped before any delete prompt.
        dismissDialogs(0);
        releaseRecorder();
        if (contentEditText != null) {
            Editable editable = contentEditText.getEditableText();
            // The delete prompts are skipped when isDeleteRecordSpan reports true for the whole
            // text.
            if (!contentEditText.isDeleteRecordSpan(0, editable.toString().length())) {
                if (NotesUtils.shouldShowRecentlyDeleteDialog()) {
                    int style = R.style.NoteAlertDialog;
                    if (StaticUtils.isFtOs12OrLater()) {
                        style = StaticUtils.getAlertDialogStyle(false);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(editWidget, style);
                    builder.setMessage(mContext.getString(R.string.recycle_bin_folder_dialog_tip_text_single,
                            60)).setPositiveButton(R.string.bill_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotesUtils.saveRecentlyDeleteDialogTime(NotesApplication.getInstance(),
                                    "recently_delete_dialog_time");
                            showDeleteNoteDialog();
                        }
                    }).setCancelable(false);
                    AlertDialog deleteNoteDialog = builder.create();
                    showDialog(deleteNoteDialog);
                } else {
                    showDeleteNoteDialog();
                }
            }
        }
        // These events are sent on every call, whether or not a dialog was shown.
        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "5");
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "9");
    }

    private void insertRecord() {
        Logger.debug("EditWidgetFragment", "EditWidgetFragment,insert a new NotesRecordSpan");
        // Recording is refused during an active phone call.
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            Logger.debug("EditWidgetFragment", "EditWidgetFragment,mTelephonyManager.getCallState():" + telephonyManager.getCallState());
            String callNotRecord = mContext.getResources().getString(R.string.call_not_record);
            Toast.makeText(mContext, callNotRecord, Toast.LENGTH_SHORT).show();
        } else {
            if (PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                if (PermissionUtils.requestNotesPermissions(editWidget)) {
                    if (StaticUtils.isRecordLimitReached(mContext, contentEditText)) {
                        Logger.debug("EditWidgetFragment", "EditWidgetFragment,insert a new NotesRecordSpan, exceed 50 records");
                        return;
                    } else {
                        VivoDataReporter.reportTraceImmediateEvent(mContext,
                                "006|004|01|040", VivoDataReporter.priorityLow, null, null, false);
                        startOrdinaryRecord();
                    }
                }
                // This runs whenever storage permission passes, even if notes permissions were
                // refused. It is skipped only when the record limit is reached.
                expandContentHeight();
            }
        }

    }

    private void refreshWidgetState() {
        // Nothing happens for a note that has not been saved yet.
        if (noteUri == null) {
            return;
        }
		VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "2");
        Map<Integer, Integer> widgetNoteMap = WidgetNoteStore.getInstance(mContext).getWidgetNoteMap();
        releaseRecorder();
        boolean isWidgetNote = false;
        for (Integer noteId : widgetNoteMap.values()) {
            // The id is compared as a long, and the loop stops at the first widget showing this
            // note.
            if (noteId == ContentUris.parseId(noteUri)) {
                isWidgetNote = true;
                break;
            }
        }
        // A note bound to a widget gets the confirm dialog. Any other note opens the system lock
        // settings with request code 8.
        if (!isWidgetNote) {
            launchSettings(8);
        } else {
            showEncryptConfirmDialog();
        }
    }

    private void insertPhoto(View v) {
        VivoDataReporter.reportTraceImmediateEvent(mContext,
                "006|003|01|040", VivoDataReporter.priorityHigh, null, null, false);
        hideSoftKeyboard();
        dismissDialogs(0);
        // Edit mode is switched on before the attachment limit check, so it stays on even if the
        // limit stops the picker.
        switchToEditMode(false, true);
        if (!checkAttachmentLimit(2)) {
            return;
        }
        if (imageSelectorLayout == null) {
            initImageSelector();
        }
        showBottomSelector(btnUndo, imageSelectorLayout);
    }

    /**
     * Checks run in this order: an active call, storage permission, internet permission, then
     * network. Each failure shows feedback and stops.
     */
    private void onSpeechClick() {
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            Logger.debug("EditWidgetFragment", "TelephonyManager.getCallState is CALL_STATE_OFFHOOK");
            String callNotRecord = mContext.getResources().getString(R.string.call_not_record);
            Toast.makeText(mContext, callNotRecord, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
            return;
        }
        if (!NotesUtils.isInternetPermissionGranted(mContext)) {
            Logger.debug("EditWidgetFragment", "onClick speechBtn, internet permission is not allow!!!");
            showInternetPermissionDialog();
            return;
        } else if (NetworkHelper.getInstance().getNetworkType() == -1) {
            Logger.debug("EditWidgetFragment", "onClick speechBtn, Network is not connected, return!");
            showNetDisconnectDialog();
            return;
        } else {

            if (speechHelper == null) {
                speechHelper = SpeechHelper.getInstance();
            }
            if (contentEditText != null) {
                Logger.debug("EditWidgetFragment", "EditNoteFragment,insert a new NotesRecordSpan,editLength:"
                        + contentEditText.length());
                if (speechHelper.isSpeechStoreEnabled()) {
                    getRecordTag();
                }
            }
            // The record limit applies only when speech storing is on, since only then is a record
            // span inserted.
            if (speechHelper.isSpeechStoreEnabled()
                    && StaticUtils.isRecordLimitReached(mContext, contentEditText)) {
                Logger.debug("EditWidgetFragment", "EditNoteFragment,insert a new NotesRecordSpan, exceed 50 records");
                return;
            }

            attachSpeechListener();
            if (speechHelper.isReady()) {
                startSpeechRecord();
            } else {
                Logger.debug("EditWidgetFragment", "onClick speechBtn, the speechSDK need to init!");
                if (PermissionUtils.checkAndRequestAllPermissions(editWidget, true)) {
                    // This marks that a speech start was requested while the SDK was not ready.
                    speechPending = true;
                    initSpeechSdk();
                }
            }
        }
    }

    private void showNetDisconnectDialog() {
        Logger.debug("EditWidgetFragment", "<showNetDisconnectDialog>");
        // An already showing dialog is not shown again, and nothing is shown while the activity is
        // finishing.
        if (imageDialog != null && imageDialog.isShowing()) {
            return;
        }
        imageDialog = NetworkHelper.getInstance().createNoNetworkDialogSafe(editWidget, imageDialog);
        if (imageDialog != null && !editWidget.isFinishing()) {
            imageDialog.show();
        }
    }

    /*
     * show the dialog when the speech input's internet permission is not allowed.
     */
    private void showInternetPermissionDialog() {
        if (confirmDialog2 != null && confirmDialog2.isShowing()) {
            return;
        }
        confirmDialog2 = NetworkHelper.getInstance().createNetworkPermissionDialog(editWidget, confirmDialog2, clearConfirmListener);
        if (confirmDialog2 != null && !editWidget.isFinishing()) {
            confirmDialog2.show();
        }
    }

    private void setCurrentRecordSpan(RecordSpan span) {
        currentRecordSpan = span;
        recordManager.setRecordSpan(currentRecordSpan);
    }

    @Override
    public void resetRecordSpans() {
        recordManager.refreshStopRecording();
    }

    public void releaseRecorder() {
        recordManager.refreshStopPlayingBeforeDelete();
    }

    private void startOrdinaryRecord() {
        Logger.debug("EditWidgetFragment", "<startOrdinaryRecord>");
        if (!RecordUtils.isDiskAvailable2()) {
            Logger.debug("EditWidgetFragment", "Disk storage is insufficient, return");
            return;
        }

        // The previous span is fetched so its seekbar can be turned off before a new span replaces
        // it.
        currentRecordSpan = recordManager.getRecordSpan();
        if (currentRecordSpan != null) {
            currentRecordSpan.refreshSeekbar(false);
        }
        resetRecordSpans();

        if (null != recordButton) {
            recordButton.setImageResource(R.drawable.vd_record_state_recording);
            recordButton.setClickable(false);
        }

        if (audioRecorder != null) {
            audioRecorder.reset();
        }
        // The index is set to 0 for an ordinary recording and to 1 for speech, matching the flag
        // passed to insertRecordImageSpan.
        currentTableIndex = 0;
        insertRecordImageSpan(0);
        // After a successful insertRecordImageSpan, currentRecordSpan is the new span, and
        // recording goes to the file name created for it there.
        if (currentRecordSpan != null) {
            RecordInfo recordInfo = currentRecordSpan.getRecord();
            recordManager.startRecordingInside(recordInfo.sourcePath);
        } else {
            Logger.error("EditWidgetFragment", "startOrdinaryRecord mImageSpan is null!");
        }
        alarmDeleted = true;
    }

    private void startSpeechRecord() {
        Logger.debug("EditWidgetFragment", "<startSpeechRecord>");
        resetRecordSpans();
        currentTableIndex = 1;

        String recordName;
        // A record span and its file exist only when speech storing is enabled. Otherwise only a
        // file name is created for the session and nothing is inserted into the text.
        if (speechHelper.isSpeechStoreEnabled()) {
            insertRecordImageSpan(1);
            currentRecordSpan = recordManager.getRecordSpan();
            recordName = currentRecordSpan.getRecord().sourcePath;
        } else {
            recordName = RecordUtils.createRecordFileName(editWidget);
        }

        if (speechHelper.isLocationShownEnabled()) {
            StaticUtils.startLocationLookup(locationCallback);
        }

        speechHelper.startSession(recordName);
        // The cursor position is captured as an empty range just before recognition starts.
        selectionStart = contentEditText.getSelectionStart();
        selectionEnd = selectionStart;
        speechHelper.startRecognize();

        if (animatedLayout == null) {
            initSpeechBar();
        }
        recordIconView.init(mContext);
        recordIconView.beginVoiceAnimation();

        onToolbarClickStub(animatedLayout);
        // 屏蔽键盘弹出
        contentEditText.setShowSoftInputOnFocus(false);
        // Earlier pending 4098 messages are removed first, so only one is queued.
        uiHandler.removeMessages(4098);
        uiHandler.sendEmptyMessage(4098);
        setToolbarVisible(false);
        // The screen stays on for the whole speech session.
        editWidget.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        alarmDeleted = true;
    }

    private void insertRecordImageSpan(int recordFlag) {
        if (contentEditText == null) {
            Logger.error("EditWidgetFragment", "<insertNotesRecordSpan> mContent is null, return!");
            return;
        }
        RecordSpan imageSpan;
        Resources res = mContext.getResources();
        Drawable d = res.getDrawable(R.drawable.vd_add_recorder_icon);
        int recordWidth = RecordUtils.getEditTextWidthFor(mContext, (int) noteEditor.getNoteInfo().getNoteId());
        int recordHeight = StaticUtils.dipToPx(mContext, 70);
        Logger.debug("EditWidgetFragment", "insertRecordImageSpan,recordWidth:" + recordWidth + ",recordHeight:"
                + recordHeight + ",mRecordCurIndex:" + recordIndex);
        d.setBounds(0, 0, recordWidth, recordHeight);
        StringBuilder insertRecordBuilder = new StringBuilder();

        int startIndex = 0;
        int curSelectStart = contentEditText.getSelectionStart();
        // position of the record tag once the optional leading line break is inserted
        int recordStart = curSelectStart;
        // A line break is added before the tag unless the character just before the cursor is
        // already one, so the tag always starts a line. startIndex and recordStart shift by one to
        // match.
        if (curSelectStart > 0) {
            String preText = contentEditText.getText().toString().substring(curSelectStart - 1,
                    curSelectStart);
            if (!preText.contains("\n")) {
                Logger.debug("EditWidgetFragment", "insertRecordImageSpan,insert [Enter Key]");
                insertRecordBuilder.append("\n");
                startIndex = 1;
                recordStart++;
            }
        } else if (curSelectStart == 0) {
            Logger.debug("EditWidgetFragment", "insertRecordImageSpan at first,insert [Enter Key]");
            insertRecordBuilder.append("\n");
            startIndex = 1;
            recordStart++;
        } else {
            Logger.error("EditWidgetFragment", "curSelectStart < 0,insert failed!");
            return;
        }

        String notesRecordTag = getRecordTag();
        insertRecordBuilder.append(notesRecordTag).append("\n");
        RecordInfo record = new RecordInfo();

        record.format = createNewRecordName();
        record.width = 0;
        record.height = 0;
        record.bitRate = 0;
        // sampleRate and channels hold the tag's start and end offsets in the editor text, not
        // audio values. For example, with the cursor at 10 after a non-newline character and a
        // 5-character tag, the inserted text is "\n" + tag + "\n", the span covers 1..6 of that
        // string, and sampleRate is 11 and channels is 16 once it is inserted at 10.
        record.sampleRate = recordStart;
        record.channels = record.sampleRate + notesRecordTag.length();
        record.hdEnabled = false;
        // startTime carries recordFlag (0 for an ordinary recording, 1 for speech) and endTime
        // carries the note id. Readers of RecordInfo must use these fields the same way.
        record.duration = 2;
        record.startTime = recordFlag;
        record.endTime = (int) noteEditor.getNoteInfo().getNoteId();
        record.sourcePath = RecordUtils.createRecordFileName(editWidget);

        int leftPadding = (int) NotesApplication.getInstance().getResources()
                .getDimension(R.dimen.lined_edit_text_start_padding);
        imageSpan = new RecordSpan(editWidget, d, ImageSpan.ALIGN_BASELINE, record, leftPadding);
        SpannableString spanString = new SpannableString(insertRecordBuilder);
        spanString
                .setSpan(imageSpan, startIndex, startIndex + notesRecordTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The manager must hold the new span before text is inserted, because startOrdinaryRecord
        // reads the span back from it to get the file path.
        setCurrentRecordSpan(imageSpan);
        imageSpan.setListener(recordManager);
        imageSpan.refreshSeekbar(true);

        // The map is keyed by record.format. If the name is a duplicate, the first span stays
        // mapped and the new one is not stored.
        if (!recorderMap.containsKey(record.format)) {
            Logger.debug("EditWidgetFragment", "insertRecordImageSpan,spanStart:" + curSelectStart + ",imageSpan"
                    + imageSpan + ",recordIndex:" + record.format + ",recordName:" + record.sourcePath);
            recorderMap.put(record.format, imageSpan);
        }
        contentEditText.setSelectItemClickSate(false);
        Logger.debug("EditWidgetFragment", "--insert RECORD TAG, recordSpanStart=" + record.sampleRate + " recordSpanEnd=" + record.channels);
        contentEditText.getEditableText().insert(curSelectStart, spanString);
        // This is applied only to the first character of the tag.
        clearParagraphSpan(record.sampleRate, record.sampleRate + 1);
    }

    private void resetRecorder() {
        recordManager.refreshPlayTime();
    }

    public void launchSettings(int requestCode) {
        Logger.debug("EditWidgetFragment", "---launchSettings---requestCode:" + requestCode);
        final ComponentName cn = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        final Intent intent = new Intent();
        intent.setComponent(cn);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.notes");
        intent.putExtras(bundle);
        try {
            // The open animation runs only if the settings screen started. A missing activity is
            // only logged.
            this.startActivityForResult(intent, requestCode);
            StaticUtils.overrideTaskOpenAnim(editWidget);
        } catch (ActivityNotFoundException anf) {
            Logger.debug("EditWidgetFragment", "==launchSettings=ActivityNotFoundException");
        }
    }

    // update notes when tuya been modified
    private void updateTuya(Intent intent) {
        setModified(true);

        Logger.debug("EditWidgetFragment", "updateTuya, mState=" + noteState);
        String tuyaPath = intent.getStringExtra("tuya");

        boolean isEmpty = intent.getBooleanExtra("isEmpty", false);
        Logger.debug("EditWidgetFragment", "updateTuya, tuyaPath=" + tuyaPath + ", isEmpty=" + isEmpty);

        isEdited = intent.getBooleanExtra("isChange", false);

        if (tuyaPath != null && !tuyaPath.equals("") && !TextUtils.isEmpty(tuyaPath)) {
            if (isEmpty) {
                // when tuya content is empty,should remove the tuya
                String contentStr = EditWidgetFragment.this.contentEditText.getText().toString();
                if (tuyaPath != null && !"".equals(tuyaPath)) {
                    String tuyaName = tuyaPath.substring(tuyaPath.indexOf("IMG"));
                    Logger.debug("EditWidgetFragment", "---replace tuyaPath to empty=" + tuyaName);
                    int start = 0;
                    if (EditorActions.actionView.equals(noteState)) {
                        // In the empty case, the tuya text is removed along with 15 characters on
                        // each side of its name. For example, a 20-character name at index 40
                        // clears 25..75. tuyaPath must contain "IMG" and the name must appear in
                        // the text with 15 characters before it, or the offsets go out of range.
                        // The reload start is nonzero only in view mode.
                        start = contentStr.indexOf(tuyaName) - 15;
                    }
                    reloadEditor(start, true);
                    contentEditText.getEditableText().replace(contentStr.indexOf(tuyaName) - 15, contentStr.indexOf(tuyaName) + tuyaName.length()
                                    + 15,
                            "");
                }
                this.isNoteSaving = false;
            } else {
                // when content is not empty, modify the tuyaPath

                final String fileName = EmptyImageSpanEssentialUtils.getFileName(tuyaPath);
                String[] path = null;
                if (fileName != null) {
                    path = imageInserter.resolvePaths(fileName);
                }
                String orign = null;
                if (path != null) {
                    orign = path[0];
                }
                String tuyapath = null;
                if (path != null) {
                    tuyapath = path[1];
                }
                // tuyaPath is switched to the second resolved path only when both resolved paths
                // are non-blank. The replacement span is always built from the first path.
                if (orign != null && !TextUtils.isEmpty(orign.trim()) && tuyapath != null && !TextUtils.isEmpty(tuyapath.trim())) {
                    tuyaPath = tuyapath;
                }

                EmptyNotesImageSpan pictureSpan = findImageSpan(fileName);
                if (pictureSpan != null) {
                    int start = EditWidgetFragment.this.contentEditText.getEditableText()
                            .getSpanStart(pictureSpan);
                    int end = EditWidgetFragment.this.contentEditText.getEditableText()
                            .getSpanEnd(pictureSpan);

                    EmptyNotesImageSpan span = imageInserter.createSpan(orign, 2, 8);
                    if(span != null) {
                        span.setColor(0);
                        // The new span is attached over the same range before the old one is
                        // removed, so the range is never left without an image span.
                        contentEditText.getEditableText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        EditWidgetFragment.this.contentEditText.getEditableText().removeSpan(pictureSpan);
                    }
                    EditTuyaController.deleteTuyaCache(fileName);
                    imageInserter.submitPicture(tuyapath, orign);
                    scrollView.refreshScrollRange();
                }
                setCursorPosition(insertPosition3);
                // This keeps the text ending with a line break after the image.
                if (!this.contentEditText.getText().toString().endsWith("\n")) {
                    insertText(this.contentEditText.length(), "\n");
                }
                Logger.debug("EditWidgetFragment", "update tuyaPath=" + tuyaPath);

                // A save happens here only if the editor reported a change and the note is being
                // viewed, not edited.
                if (this.isEdited && STATE_EDIT.equals(noteState)) {
                    saveNote();
                }
                updateInputMode();
            }
        }
    }

    private void refreshTuyaSpan(Intent intent) {
        String tuyaPath = intent.getStringExtra("tuya");
        if (!TextUtils.isEmpty(tuyaPath)) {
            String fileName = EmptyImageSpanEssentialUtils.getFileName(tuyaPath);
            String[] path = imageInserter.resolvePaths(fileName);
            String sourcePath = null;
            // Unlike updateTuya, this assumes resolvePaths returns a non-null array for the file
            // name.
            sourcePath = path[0];
            EmptyNotesImageSpan pictureSpan = findImageSpan(fileName);
            if (pictureSpan != null) {
                int start = EditWidgetFragment.this.contentEditText.getEditableText()
                        .getSpanStart(pictureSpan);
                int end = EditWidgetFragment.this.contentEditText.getEditableText()
                        .getSpanEnd(pictureSpan);

                EmptyNotesImageSpan span = imageInserter.createSpan(sourcePath, 2, 8);
                if (span != null) {
                    span.setColor(0);
                    contentEditText.getEditableText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    EditWidgetFragment.this.contentEditText.getEditableText().removeSpan(pictureSpan);
                }
                refreshEditText();
                setCursorPosition(insertPosition3);
                scrollView.refreshScrollRange();
            }
        }
    }

    private void removeTuyaSpan(Intent intent) {
        String tuyaPath = intent.getStringExtra("tuya");
        String tuyaContent = intent.getStringExtra("tuya_content");
        if (!TextUtils.isEmpty(tuyaPath)) {
            String fileName = EmptyImageSpanEssentialUtils.getFileName(tuyaPath);
            EmptyNotesImageSpan pictureSpan = findImageSpan(fileName);
            if (pictureSpan != null) {
                int start = EditWidgetFragment.this.contentEditText.getEditableText()
                        .getSpanStart(pictureSpan);
                int end = EditWidgetFragment.this.contentEditText.getEditableText()
                        .getSpanEnd(pictureSpan);
                // The removal range grows by one at each end where tuya_content starts or ends
                // with a line break. For example, span 10..20 with content "\n…\n" checks 9..21.
                // Text is removed only on an exact match, but the span is always removed.
                if (tuyaContent != null) {
                    if(tuyaContent.startsWith("\n")) {
                        start -= 1;
                    }
                    if(tuyaContent.endsWith("\n")) {
                        end += 1;
                    }

                    String spanContent = contentEditText.getEditableText().subSequence(start, end).toString();
                    if(tuyaContent.equals(spanContent)) {
                        contentEditText.getEditableText().replace(start, end, "");
                    }
                }
                EditWidgetFragment.this.contentEditText.getEditableText().removeSpan(pictureSpan);
                EditWidgetFragment.this.contentEditText.setCursorVisible(true);
                scrollView.refreshScrollRange();
            }
        }

    }

    private void addEditItem(View layout, int mPosition) {
        LinedEditText editText = (LinedEditText) layout.findViewById(R.id.line_edit_text);

        updateTextSizes();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (focusState == null) {
            focusState = new FocusedEditState();
        }
        // A negative position appends the item at the end with the cursor at the end of its text.
        // Otherwise the item is inserted at that index.
        if (mPosition < 0) {
            String content = editText.getText().toString();
            contentLayout2.addView(layout, params);
            editText.setOnTouchListener(touchListener);
            editText.setOnLongClickListener(longClickListener);
            editText.addTextChangedListener(contentWatcher);
            editText.setOnDragListener(this);
            editText.setSelection(content.length());
            focusState.setEditText(editText);
            focusState.setCursorPosition(content.length());
        } else {
            contentLayout2.addView(layout, mPosition, params);
            editText.setOnTouchListener(touchListener);
            editText.setOnLongClickListener(longClickListener);
            editText.addTextChangedListener(contentWatcher);
            editText.setOnDragListener(this);
            editText.append("");
            focusState.setEditText(editText);
        }
        // Only in add and edit modes does the item become focusable and take focus. In other modes
        // the cursor is hidden and focus is refused.
        if (MODE_EDIT.equals(noteState) || STATE_NEW.equals(noteState)) {
            if (focusState.getEditText() != null) {
                focusState.getEditText().setCursorVisible(true);
                focusState.getEditText().setFocusableInTouchMode(true);
                focusState.getEditText().setFocusable(true);
                focusState.getEditText().requestFocus();
            }
        } else {
            if (focusState.getEditText() != null) {
                focusState.getEditText().setCursorVisible(false);
                focusState.getEditText().setFocusableInTouchMode(false);
                focusState.getEditText().setFocusable(false);
            }
        }
    }

    private StateButton alarmOffButton;

    private StateButton toolButton;

    private VivoContextListDialog contextDialogC;

    private VivoContextListDialog contextDialog3;

    private TextView primaryInfoText;  // 当前笔记的附件数量

    public boolean hasAlarm = false;

    private boolean alarmPending = false;

    private ViewGroup ContentViewLayoutMask = null;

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

        AutolinkDialogHandler.dismissDialog();
    }

    /**
     * 切换到编辑模式
     */
    public void switchToEditMode(boolean needSoftKeyboard, boolean needFocus) {
        // View state becomes edit mode and sets the edit flag. A new note stays in the new state
        // without refreshing the edit state. Any other mode becomes edit mode.
        if (STATE_EDIT.equals(noteState)) {
            NoteLog.debug(TAG, "---change to edit mode---mPosition=" + noteEditor.getPendingFlag());
            setEditMode(MODE_EDIT);
            setEditModeFlag(true);
            editWidget.updateTitleButtons();
        } else if (STATE_NEW.equals(noteState)) {
            setEditMode(STATE_NEW);
        } else {
            setEditMode(MODE_EDIT);
            editWidget.updateTitleButtons();
        }
        editWidget.mIsNeedSaveTempNote = true;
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
        String title = mContext.getString(R.string.dialog_del_message);
        // Exactly one of title and message carries the text. It is the message when auto sync is
        // on, and the title otherwise.
        alertDialog = new AlertDialog.Builder(editWidget)
                .setTitle(StaticUtils.getNoteAutoSyncOn(mContext) ? null : title)
                .setMessage(!StaticUtils.getNoteAutoSyncOn(mContext) ? null : title)
                .setPositiveButton(R.string.dialog_del_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        NoteLog.debug(TAG, " delete note");
                        // Only notes with a positive id, meaning stored ones, are changed. For any
                        // other note the dialog just closes.
                        if (noteEditor.getNoteInfo().getNoteId() > 0L) {
                            // In lock task mode with exactly one unsaved note, the click returns
                            // before anything is changed.
                            if (noteEditor.countUnsavedNotes() == 1 && PermissionUtils.isInLockTaskMode2()) {
                                return;
                            }
                            noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
                                    + noteEditor.getNoteInfo().getNoteId());
                            ContentValues values = new ContentValues();
                            // The delete is written as an update of these columns on the note's
                            // row, not as a row deletion.
                            values.put("has_passwd", 2);
                            values.put("dirty", 1);
                            values.put("curtimemillis", System.currentTimeMillis());
                            values.put("is_default", 0);
                            // The note's last time is copied out before the update, from the
                            // in-memory note info.
                            StaticUtils.lastTime = noteEditor.getNoteInfo().getLastTime();
                            mContext.getContentResolver().update(noteUri, values, null, null);
                            FileUtils2.getInstance(mContext);
                            // The id parsed here is the same note id used to build noteUri above.
                            long id = ContentUris.parseId(noteUri);
                            CalendarManager2.getInstance(mContext).submitChange(new NoteRef(3, id));
                            editWidget.setSavedPosition(-1);
                            editWidget.reloadNotes(noteEditor.getPendingFlag());
                            StaticUtils.flagE = false;
                            StaticUtils.sendShowEncryptedContent(mContext);
                            VoiceUtils.playDeleteSound();
                            Toast.makeText(mContext,
                                    mContext.getResources().getString(R.string.delete_note_toast), Toast.LENGTH_SHORT)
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
            if (MODE_EDIT.equals(noteState) || STATE_NEW.equals(noteState)) {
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
        NoteLog.debug(TAG, "---setNotesAlarmTime mNoteInfo.getHasAlarm()=" + noteEditor.getNoteInfo().getHasAlarm());
        if (noteEditor.hasAlarm()) {
            if (needAsk) { // 显示删除对话框
                hideSoftKeyboard();
                dismissDialogs(0);
                showDeleteAlarmDialog();
            } else {
                alarmTime = noteEditor.getNoteInfo().getAlarmTime();
                String modeStr = noteEditor.getNoteInfo().getStringValue("alarm_mode");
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
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An alarmTime of -1 is used when the note has no alarm.
                        alarmTime = -1L;

                        String modeStr = noteEditor.getNoteInfo().getStringValue("alarm_mode");
                        if (!TextUtils.isEmpty(modeStr)) {
                            alarmMode = Integer.parseInt(modeStr);
                        }
                        if (noteState == EditorActions.actionView) {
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
            if (uiHandler != null) {
                // A zero delay still posts the work, so the dialog is built after the current
                // message finishes.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog2 = new AlertDialog.Builder(editWidget)
                                .setTitle(mContext.getString(R.string.dialog_del_alarm))
                                .setPositiveButton(R.string.delete,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                noteEditor.clearAlarm();
                                                alarmDeleted = true;
                                                showAlarmTime(false, null, false);
                                                updateInputMode();
                                                // 查看状态下删除闹钟后立即保存
                                                if (STATE_EDIT.equals(noteState)) {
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
        VivoDataReporter.reportTraceImmediateEvent(
                mContext,
                "006|005|01|040",
                VivoDataReporter.EVENT_TYPE_SINGLE,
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
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String namePart = imageInserter.buildPhotoFileName(editWidget);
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
                int tuyaHeight = tuyaController.getTuyaHeight(contentEditText,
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
                        SkinUtils.isSpecialSkinForEditor(noteEditor),
                        noteState);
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
                    SkinUtils.isSpecialSkinForEditor(noteEditor),
                    noteState);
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
            scrollView.refreshScrollRange();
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
            Toast.makeText(editWidget, mContext.getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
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
            Toast.makeText(editWidget, mContext.getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent("android.media.action.VIVO_IMAGE_CAPTURE");
        FileUtils2 fileUtil = FileUtils2.getInstance(mContext);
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
            Toast.makeText(mContext, mContext.getString(R.string.max_attachment, 50), Toast.LENGTH_LONG).show();
            return false;
        }
        return checkDiskSpace(requireSpace);
    }

    /**
     * 检查存储是否挂载以及剩余空间是否足够
     */
    private boolean checkDiskSpace(int type) {
        String phonePath = FileUtils2.getInstance(mContext).getPhonePath();
        int sizeLimit = FileUtils2.sizeLimit;
        // Storage must be mounted before any free-space check. When it is not, a toast is shown
        // and the insert is refused.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, mContext.getString(R.string.dialog_storagemode),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // 录音需要的空间单独计算
        int availSize = type == 4 ? AudioRecorder2.minRecordSpace : sizeLimit;
        if (FileUtils2.getAvailableSize(phonePath) < availSize) {
            NoteLog.debug(TAG, "isDiskAvailable()---AvailableSize：" + FileUtils2.getAvailableSize(phonePath));
            StaticUtils.showFeatureTips(mContext, type);
            return false;
        }
        return true;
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

        final InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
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
                                refreshVoiceButtonState();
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
                    scrollView.pageScroll(View.FOCUS_UP);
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
        EmptyNotesImageSpan[] pictureSpans = contentEditText
                .getEditableText()
                .getSpans(contentEditText.getSelectionStart(),
                        contentEditText.getSelectionStart(),
                        EmptyNotesImageSpan.class);
        NotesLocationSpan[] locationSpans = contentEditText
                .getEditableText()
                .getSpans(contentEditText.getSelectionStart(),
                        contentEditText.getSelectionStart(),
                        NotesLocationSpan.class);
        TableSpan[] tableSpans = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionStart(), TableSpan.class);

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
                onListDelete(contentEditText.getSelectionStart(), 4);
                return true;
            } else if (contentEditText.getSelectionStart() - 2 >= 0 && "\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 2, contentEditText.getSelectionStart() - 1)) || contentEditText.getSelectionStart() == 1 && !"\u200B".equals(contentEditText.getText().toString().substring(0, 1))) {
                NoteLog.debug(TAG, "---add extra space---onKeyDown");
                contentEditText.getEditableText().replace(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart(), "\u200B");
                return true;
            } else if (contentEditText.getSelectionStart() - 1 >= 0 && "\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart())) || contentEditText.getSelectionStart() == 0) {
                NoteLog.debug(TAG, "---clear leadingSpan---onKeyDown");
                onListDelete(contentEditText.getSelectionStart(), 4);
                return true;
            }
        }
        // Both bounds take the selection start. The selection is already known to be collapsed
        // here, so the range is empty.
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionStart();
        if (contentEditText.hasRecordSpanInRange(start, end)) {
            onPlayingRecordDeleted();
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
        } else if (pictureSpans.length > 0) {
            NoteLog.debug(TAG, "is deleting PICTURE, start="
                    + contentEditText.getEditableText().getSpanStart(
                    pictureSpans[0])
                    + ", end="
                    + contentEditText.getEditableText().getSpanEnd(
                    pictureSpans[0]));
            contentEditText.getEditableText().delete(
                    contentEditText.getEditableText().getSpanStart(
                            pictureSpans[0]),
                    contentEditText.getEditableText().getSpanEnd(
                            pictureSpans[0]));
        } else if (locationSpans.length > 0) {
            NoteLog.debug(TAG, "is deleting LOCATION, start="
                    + contentEditText.getEditableText().getSpanStart(
                    locationSpans[0])
                    + ", end="
                    + contentEditText.getEditableText().getSpanEnd(
                    locationSpans[0]));
            contentEditText.getEditableText().delete(
                    contentEditText.getEditableText().getSpanStart(
                            locationSpans[0]),
                    contentEditText.getEditableText().getSpanEnd(
                            locationSpans[0]));
        } else if (tableSpans.length > 0) {
            NoteLog.debug(TAG, "is deleting Table, start="
                    + contentEditText.getEditableText().getSpanStart(
                    tableSpans[0])
                    + ", end="
                    + contentEditText.getEditableText().getSpanEnd(
                    tableSpans[0]));
            contentEditText.getEditableText().delete(
                    contentEditText.getEditableText().getSpanStart(
                            tableSpans[0]),
                    contentEditText.getEditableText().getSpanEnd(
                            tableSpans[0]));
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
    public void onListDelete(int selectionStart, int isDeleteChangeCheckbox) {
        NoteLog.debug(TAG, "---onEditTextDelete---selectionStart=" + selectionStart + "--isDeleteChangeCheckbox=" + isDeleteChangeCheckbox);
        // Code 4 clears the paragraph span over the current selection. Every code updates the
        // input mode.
        if (isDeleteChangeCheckbox == 4) {
            clearParagraphSpan(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
        }
        updateInputMode();
    }

    @Override
    public void onEnter(int selectionStart, boolean isDeleteChangeCheckbox) {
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
    private LinearLayout bottomTimeLayout;
    private boolean contentHeightExpanded = false;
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
            int recordsLeft;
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
                recordsLeft = RECORD_LIMIT - insertPosition;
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
                Toast.makeText(mContext,
                        mContext.getResources().getString(com.android.notes.R.string.reach_max_words),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (attachmentCount > PICTURE_LIMIT) {
                Toast.makeText(mContext,
                        mContext.getString(com.android.notes.R.string.can_not_paste, left), Toast.LENGTH_LONG).show();

            }
            if (insertPosition > RECORD_LIMIT) {
                Toast.makeText(mContext, mContext.getString(com.android.notes.R.string.record_can_not_paste, recordsLeft), Toast.LENGTH_LONG).show();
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
    public void onSelectionUpdated() {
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
    public void onPlayingRecordDeleted() {
        releaseRecorder();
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
        tableWrapperLayout = (TableWrapperLayout) view.findViewById(com.android.notes.R.id.table);
        tableWrapperLayout.setTableListener(new InnerTableListener());
        contentEditText.setOnFocusChangeListener(this::onEditFocusChange);

        bottomSpacer = (RelativeLayout) LayoutInflater.from(editWidget).inflate(com.android.notes.R.layout.edit_note_title_info_layout, null);
        // fixed id of the title info layout, used by the BELOW layout rules
        bottomSpacer.setId(74271);
        bottomSpacer.setOnClickListener(this);

        // currentMode, when set, takes precedence over action.
        String state = (noteState != null) ? noteState : action;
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
        if (noteState != null) {
            // Content is focusable only outside view state and when not busy. Title focus is only
            // ever turned off here.
            if (!(STATE_EDIT.equals(noteState)) && !isBusy) {
                contentEditText.setFocusable(true);
                contentEditText.setFocusableInTouchMode(true);
            } else {
                contentEditText.setFocusable(false);
                contentEditText.setFocusableInTouchMode(false);
                titleEditText.setFocusable(false);
                titleEditText.setFocusableInTouchMode(false);
            }
        }

        if (MODE_EDIT.equals(noteState) || STATE_NEW.equals(noteState)) {
            contentEditText.requestFocus();
        }
        contentEditText.setOnTextViewChangeListener(this);
        titleEditText.setOnTextChangedListener(titleTextListener2);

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

        if (MODE_EDIT.equals(noteState) || STATE_EDIT.equals(noteState)) {
            if (!EditorUtils.isNoteEmpty(noteEditor.getNoteInfo(), contentEditText, titleEditText)) {
                if (noteUri != null) {
                    // Only these columns are written directly through the ContentResolver, and
                    // only when noteUri is known.
                    ContentValues values = new ContentValues();
                    values.put("has_passwd", 2);
                    values.put("curtimemillis", System.currentTimeMillis());
                    values.put("is_default", 0);
                    StaticUtils.lastTime = noteEditor.getNoteInfo().getRemindTime();
                    mContext.getContentResolver().update(
                            noteUri, values, null, null);
                }
            } else {
                saveNote();
            }


        } else if (STATE_NEW.equals(noteState)) {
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
        if (EditorActions.actionView.equals(noteState)) {
            return;
        }

        int recorderState = AudioRecorder2.getInstance().getState();
        NoteLog.d(TAG, "<updateRecordBtn> mRecorder.state: " + recorderState);
        // states 2 and 4 mean a recording is running or paused
        if (recorderState == 2 || recorderState == 4) {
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
    private ImageTextButton recordButton2;

    /**
     * Shows the alarm chip using alarmTime[0] as the date and alarmTime[1] as the time. The array
     * must therefore hold at least two entries even though only a non-zero length is checked. When
     * show is false, or the array is null or empty, the chip is hidden and the hint is shown
     * instead.
     */
    private void showAlarmTime(boolean show, final String[] alarmTime, boolean anim) {
        Logger.debug("EditWidgetFragment", "---showAlarmTime---show:" + show);
        String todayDay = DateUtils.formatDateTime(editWidget, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE);

        // Adding one day through Calendar rolls over month and year boundaries, so the 31st of
        // December yields the 1st of January for the "tomorrow" comparison.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrowDay = DateUtils.formatDateTime(editWidget, calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE);
        String timeText = "";
        TextPaint alarmPaint = alarmText.getPaint();
        if (show && null != alarmTime && alarmTime.length > 0) {

            // This comparison runs before the today and tomorrow checks, so a date part equal to
            // the time part always shows the timeout text.
            if (alarmTime[0].equals(alarmTime[1])) {
                Calendar alarmCalendar = Calendar.getInstance();
                if (noteEditor.hasAlarmOldTime()) {
                    alarmCalendar.setTimeInMillis(noteEditor.getNoteInfo().getNewAlarmTime());
                } else {
                    alarmCalendar.setTimeInMillis(noteEditor.getNoteInfo().getAlarmTime());
                }
                timeText = mContext.getResources().getString(R.string.timeout);
                alarmText.setText(timeText);
            } else if (alarmTime[0].equals(todayDay)) {
                timeText = StaticUtils.convertBuddhistYear(mContext,
                        mContext.getResources().getString(R.string.today)) + " " + alarmTime[1];
                alarmText.setText(timeText);

            } else if (alarmTime[0].equals(tomorrowDay)) {
                timeText = StaticUtils.convertBuddhistYear(mContext,
                        mContext.getResources().getString(R.string.tomorrow_alarm)) + " " + alarmTime[1];
                alarmText.setText(timeText);
            } else {
                // Any other date is shown in full, followed by two spaces and the time.
                timeText = StaticUtils.convertBuddhistYear(mContext, alarmTime[0]) + "  " + alarmTime[1];
                alarmText.setText(timeText);
            }
            if (anim) {
                // The animated width is the measured text plus 32dp of padding. For example, text
                // measuring 120px on a 3x density screen gives 120 + 96 = 216px.
                float alarmWidth = alarmPaint.measureText(timeText)
                        + StaticUtils.dipToPx(mContext, 32);
                animateWidth(alarmLayout, alarmWidth);
            } else {
                alarmLayout.setVisibility(View.VISIBLE);
            }

        } else {
            alarmLayout.setVisibility(View.GONE);
            alarmHintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the font style bar from its stub. A ViewStub can be inflated only once, so this and
     * the other init*Bar methods must run at most once per view.
     */
    private void initFontStyleBar() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.font_style_stub);
        toolbarLayout = (LinearLayout) stub.inflate();
        toolbarLayout.setBackgroundColor(SkinUtils.getPopWindowBgColor(noteEditor.getNoteInfo().getSkinType()));

        boldButton3 = (StyleButton) toolbarLayout.findViewById(R.id.style_button_bold);
        italicButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_italic);
        underlineButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_underline);
        boldButton2 = (StyleButton) toolbarLayout.findViewById(R.id.style_button_strikethrough);
        bulletButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_bullet);
        numberButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_number);
        // The bullet and numbered-list buttons share one label string, so the suffixes "1" and "2"
        // keep their accessibility descriptions distinct.
        String dotTv = mContext.getResources().getString(R.string.note_edit_bar_bullet_point) + "1";
        bulletButton.setContentDescription(dotTv);
        String numberTv = mContext.getResources().getString(R.string.note_edit_bar_bullet_point) + "2";
        numberButton.setContentDescription(numberTv);
        highlightButton = (StyleButton) toolbarLayout.findViewById(R.id.style_button_highlight);
        closeButton = (ImageButton) toolbarLayout.findViewById(R.id.close_btn);
        clearButton = (ImageView) toolbarLayout.findViewById(R.id.font_small_size_icon);
        attachmentIcon = (ImageView) toolbarLayout.findViewById(R.id.font_large_size_icon);
        fontSizeSeekBar = (SeekBar) toolbarLayout.findViewById(R.id.seek_bar);

        // Each style button's type is what styleButtonClickListener receives. The type values are
        // not in id order (the highlight button gets 5, the bullet button 7), so they must be
        // changed together with the listener.
        boldButton3.setType(1);
        italicButton.setType(2);
        underlineButton.setType(3);
        boldButton2.setType(4);
        bulletButton.setType(7);
        numberButton.setType(8);
        highlightButton.setType(5);
        boldButton3.setOnClickListener(styleButtonClickListener);
        italicButton.setOnClickListener(styleButtonClickListener);
        underlineButton.setOnClickListener(styleButtonClickListener);
        boldButton2.setOnClickListener(styleButtonClickListener);
        bulletButton.setOnClickListener(styleButtonClickListener);
        numberButton.setOnClickListener(styleButtonClickListener);
        highlightButton.setOnClickListener(styleButtonClickListener);
        closeButton.setOnClickListener(styleButtonClickListener);

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply a size and mark the note dirty. Programmatic progress
                // changes leave the dirty flag untouched.
                if (fromUser) {
                    applyFontSize(progress);
                    focusFlag = true;
                    setDirtyFlagOn(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int skinType = noteEditor.getNoteInfo().getSkinType();
        // Skin 9, and skin 5 in night mode, switch every style button and both size icons to their
        // white vector variants.
        if(9 == skinType || (5 == skinType && StaticUtils.isNightMode)){
            boldButton3.setUseVectorIcon(true);
            italicButton.setUseVectorIcon(true);
            underlineButton.setUseVectorIcon(true);
            boldButton2.setUseVectorIcon(true);
            highlightButton.setUseVectorIcon(true);
            bulletButton.setUseVectorIcon(true);
            numberButton.setUseVectorIcon(true);
            clearButton.setImageResource(R.drawable.vd_font_small_size_white);
            attachmentIcon.setImageResource(R.drawable.vd_font_large_size_white);
        }
    }

    /**
     * Speech views are looked up from rootView after the stub is inflated. A tap on the speech
     * panel or on its finish view is routed to onClick.
     */
    private void initSpeechBar() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.speech_layout_stub);
        animatedLayout = (LinearLayout) stub.inflate();
        speechHintText = (TextView) rootView.findViewById(R.id.tv_speech_status);
        speechDurationText = (TextViewNumber) rootView.findViewById(R.id.tv_speech_duration);
        recordIconView = (VoiceAnimatedView) rootView.findViewById(R.id.view_speech_animated);
        speechFinishView = rootView.findViewById(R.id.tv_speech_finish);
        animatedLayout.setOnClickListener(this);
        speechFinishView.setOnClickListener(this);
    }

    /**
     * Builds the skin picker. The accessibility suffix on each button does not match its setType
     * value, so each one must be edited on its own.
     */
    private void initSkinBar() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.skin_layout_stub);
        fontBarLayout = (LinearLayout) stub.inflate();
        fontBarLayout.setBackgroundColor(SkinUtils.getPopWindowBgColor(noteEditor.getNoteInfo().getSkinType()));
        confirmButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_yellow);
        String newLeaflabel = mContext.getString(R.string.note_edit_bar_skin) + "7";
        confirmButton.setContentDescription(newLeaflabel);
        skinWhiteButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_white);
        String newPinkLabel = mContext.getString(R.string.note_edit_bar_skin) + "1";
        skinWhiteButton.setContentDescription(newPinkLabel);
        cancelButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_leaf);
        String newBlueLabel = mContext.getString(R.string.note_edit_bar_skin) + "8";
        cancelButton.setContentDescription(newBlueLabel);
        clearDialogsMethod = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_green);
        String newLabel = mContext.getString(R.string.note_edit_bar_skin) + "9";
        clearDialogsMethod.setContentDescription(newLabel);
        confirmButton2 = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_flower);
        String newOrangeLabel = mContext.getString(R.string.note_edit_bar_skin) + "2";
        confirmButton2.setContentDescription(newOrangeLabel);
        skinNewLeafButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_leaf);
        String newGreenLabel = mContext.getString(R.string.note_edit_bar_skin) + "3";
        skinNewLeafButton.setContentDescription(newGreenLabel);
        skinNewLetterButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_letter);
        String skinNewLetter = mContext.getString(R.string.note_edit_bar_skin) + "4";
        skinNewLetterButton.setContentDescription(skinNewLetter);
        cancelButton2 = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_boat);
        String skinNewBoat = mContext.getString(R.string.note_edit_bar_skin) + "5";
        cancelButton2.setContentDescription(skinNewBoat);
        skinNewSodaButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_soda);
        String skinNewSoda = mContext.getString(R.string.note_edit_bar_skin) + "6";
        skinNewSodaButton.setContentDescription(skinNewSoda);
        skinNewWhiteButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_new_white);
        String skinNewWhite = mContext.getString(R.string.note_edit_bar_skin) + "10";
        skinNewWhiteButton.setContentDescription(skinNewWhite);
        skinGradPurpleButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_grad_purple);
        String gradPurpleLabel = mContext.getString(R.string.note_edit_bar_skin) + "11";
        skinGradPurpleButton.setContentDescription(gradPurpleLabel);
        skinGradGreenButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_grad_green);
        String gradGreenLabel = mContext.getString(R.string.note_edit_bar_skin) + "12";
        skinGradGreenButton.setContentDescription(gradGreenLabel);
        skinGradRedButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_grad_red);
        String gradRedLabel = mContext.getString(R.string.note_edit_bar_skin) + "13";
        skinGradRedButton.setContentDescription(gradRedLabel);
        skinGradBlueButton = (SkinButton) fontBarLayout.findViewById(R.id.note_skin_grad_blue);
        String gradBlueLabel = mContext.getString(R.string.note_edit_bar_skin) + "14";
        skinGradBlueButton.setContentDescription(gradBlueLabel);

        // These type values must match the cases in updateSkinSelection and setSkinDeactivated, or
        // the wrong button will be highlighted.
        confirmButton.setType(1);
        skinWhiteButton.setType(5);
        cancelButton.setType(3);
        clearDialogsMethod.setType(4);
        confirmButton2.setType(6);
        skinNewLeafButton.setType(7);
        skinNewLetterButton.setType(8);
        cancelButton2.setType(9);
        skinNewSodaButton.setType(10);
        skinNewWhiteButton.setType(11);
        skinGradPurpleButton.setType(12);
        skinGradGreenButton.setType(13);
        skinGradRedButton.setType(14);
        skinGradBlueButton.setType(15);
        // The selection is applied after every button has its type and before the listeners are
        // attached.
        updateSkinSelection();
        confirmButton.setOnClickListener(backgroundClickListener);
        cancelButton.setOnClickListener(backgroundClickListener);
        clearDialogsMethod.setOnClickListener(backgroundClickListener);
        skinWhiteButton.setOnClickListener(backgroundClickListener);
        confirmButton2.setOnClickListener(backgroundClickListener);
        skinNewLeafButton.setOnClickListener(backgroundClickListener);
        skinNewLetterButton.setOnClickListener(backgroundClickListener);
        cancelButton2.setOnClickListener(backgroundClickListener);
        skinNewSodaButton.setOnClickListener(backgroundClickListener);
        skinNewWhiteButton.setOnClickListener(backgroundClickListener);
        skinGradPurpleButton.setOnClickListener(backgroundClickListener);
        skinGradGreenButton.setOnClickListener(backgroundClickListener);
        skinGradRedButton.setOnClickListener(backgroundClickListener);
        skinGradBlueButton.setOnClickListener(backgroundClickListener);
        StaticUtils.switchViewNightMode(fontBarLayout, 0);
    }

    private void initImageSelector() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.image_selector_layout_view_stub);
        imageSelectorLayout = (LinearLayout) stub.inflate();
        imageSelectorLayout.setBackgroundColor(SkinUtils.getPopWindowBgColor(noteEditor.getNoteInfo().getSkinType()));
        imageSelectorRecycler = imageSelectorLayout.findViewById(R.id.image_selector_recycler_view);
        imageSelectorAdapter = new ImageSelectorAdapter(mContext, imageSelectorListener);
        // The image selector shows four columns.
        NotesGridLayoutManager layoutManager = new NotesGridLayoutManager(mContext, 4);
        imageSelectorRecycler.setLayoutManager(layoutManager);
        imageSelectorRecycler.setAdapter(imageSelectorAdapter);
    }

    private void initVoiceBar() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.voice_layout_stub);
        voiceLayout = (LinearLayout) stub.inflate();
        voiceLayout.setBackgroundColor(SkinUtils.getPopWindowBgColor(noteEditor.getNoteInfo().getSkinType()));

        speechButton = (ImageTextButton) voiceLayout.findViewById(R.id.speech_button);
        recordButton2 = (ImageTextButton) voiceLayout.findViewById(R.id.record_button);
        // On overseas ROMs the speech button is hidden and gets no click listener. Only the record
        // button stays active.
        if (StaticUtils.isOverseasRom()) {
            speechButton.setVisibility(View.GONE);
        } else {
            speechButton.setVisibility(View.VISIBLE);
            speechButton.setOnClickListener(this);
            speechButton.setText(R.string.do_speech);
            speechButton.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
            speechButton.setImgResource(R.drawable.vd_speech_btn);
        }
        recordButton2.setOnClickListener(this);
        recordButton2.setText(R.string.record_title);
        recordButton2.setTextColor(ResourceUtils.getColorRes(R.color.title_back_color));
        recordButton2.setImgResource(R.drawable.vd_record_btn);

    }

    /**
     * @desc:根据当前编辑便签的皮肤设置选择skinButton
     */
    public void updateSkinSelection() {
        int id = noteEditor.getNoteInfo().getSkinType();
        switch (id) {
            case 1:
                confirmButton.setActiveState(true);
                break;
            case 3:
                cancelButton.setActiveState(true);
                break;
            case 4:
                clearDialogsMethod.setActiveState(true);
                break;
            case 5:
                skinWhiteButton.setActiveState(true);
                break;
            case 6:
                confirmButton2.setActiveState(true);
                break;
            case 7:
                skinNewLeafButton.setActiveState(true);
                break;
            case 8:
                skinNewLetterButton.setActiveState(true);
                break;
            case 9:
                cancelButton2.setActiveState(true);
                break;
            case 10:
                skinNewSodaButton.setActiveState(true);
                break;
            case 11:
                skinNewWhiteButton.setActiveState(true);
                break;
            case 12:
                skinGradPurpleButton.setActiveState(true);
                break;
            case 13:
                skinGradGreenButton.setActiveState(true);
                break;
            case 14:
                skinGradRedButton.setActiveState(true);
                break;
            case 15:
                skinGradBlueButton.setActiveState(true);
                break;
            default:
                skinWhiteButton.setActiveState(true);
                break;
        }
        // After a skin change, the new skin is activated above, and then the old skin's button is
        // cleared and the navigation bar recoloured.
        if (noteEditor.isColorChanged()) {
            if (StaticUtils.hasNavigationBar()) {
                editWidget.getWindow().setNavigationBarColor(
                        SkinUtils.getPopWindowBgColor(noteEditor.getNoteInfo().getSkinType()));
            }
            setSkinDeactivated(noteEditor.getNoteInfo().getOldSkinType());
        }
    }

    /**
     * Clears the highlight for one skin type. Types without a button, including 2, do nothing.
     */
    public void setSkinDeactivated(int id) {
        switch (id) {
            case 1:
                confirmButton.setActiveState(false);
                break;
            case 3:
                cancelButton.setActiveState(false);
                break;
            case 4:
                clearDialogsMethod.setActiveState(false);
                break;
            case 5:
                skinWhiteButton.setActiveState(false);
                break;
            case 6:
                confirmButton2.setActiveState(false);
                break;
            case 7:
                skinNewLeafButton.setActiveState(false);
                break;
            case 8:
                skinNewLetterButton.setActiveState(false);
                break;
            case 9:
                cancelButton2.setActiveState(false);
                break;
            case 10:
                skinNewSodaButton.setActiveState(false);
                break;
            case 11:
                skinNewWhiteButton.setActiveState(false);
                break;
            case 12:
                skinGradPurpleButton.setActiveState(false);
                break;
            case 13:
                skinGradGreenButton.setActiveState(false);
                break;
            case 14:
                skinGradRedButton.setActiveState(false);
                break;
            case 15:
                skinGradBlueButton.setActiveState(false);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the note before leaving; returns true when the back press is consumed here.
     */
    public boolean handleBackPressed() {
        // Back presses are consumed in this order: an active speech panel, then an open bottom
        // selector, then the tuya controller. Only when none of them consumes it does the save
        // logic run.
        if (animatedLayout != null && animatedLayout.getVisibility() == View.VISIBLE) {
            if (speechHelper != null) {
                speechHelper.stopRecognize();
            }
            return true;
        }

        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            hideBottomSelector(200);
            return true;
        }
        if (tuyaController != null && tuyaController.handleBackPressed()) {
            return true;
        }

        Logger.debug("EditWidgetFragment", "---saveBeforeBackPressed---isVisible:" + isLoading);
        // The note stays editable only while no save path is running.
        setEditable(!isLoading);
        NoteInfo info = noteEditor.getNoteInfo();
        if (isLoading) {
            resetRecordSpans();
            dismissDialogs(0);
            if (STATE_EDIT.equals(noteState) || MODE_EDIT.equals(noteState)) {
                // Clearing an empty sketch consumes the back press before any save happens.
                if (clearEmptySketch()) {
                    return true;
                }
                if (!EditorUtils.isNoteEmpty(info, contentEditText, titleEditText)) {
                    // A non-empty note with a known uri is updated in place through the content
                    // resolver instead of being saved again.
                    if (this.noteUri != null) {
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", Integer.valueOf(2));
                        values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));
                        values.put("is_default", Integer.valueOf(0));
                        // The remind time is copied into StaticUtils.lastTime just before the row
                        // update.
                        StaticUtils.lastTime = info.getRemindTime();
                        mContext.getContentResolver().update(this.noteUri, values, null, null);
                    }
                } else {
                    saveNote();
                }

                // In app widget mode 7, completion is broadcast only to receivers holding the
                // export permission, and then the activity finishes.
                if (appWidgetMode == 7) {
                    Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
                    mContext.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
                    editWidget.finish();
                }
            } else if (STATE_NEW.equals(noteState)) {
                // A new note goes through saveNote only when it is empty.
                if (EditorUtils.isNoteEmpty(info, contentEditText, titleEditText)) {
                    saveNote();
                }
            }
            // After this path the activity no longer needs to save a temporary note.
            this.editWidget.mIsNeedSaveTempNote = false;
            notifyNoteListAnimate();
        }
        // A free-form window closes its whole task. False is still returned, so the caller's
        // default back handling continues.
        if (null != editWidget && StaticUtils.isWindowModeFreeForm(editWidget)) {
            Logger.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            editWidget.finishAffinity();
        }
        return false;
    }

    /**
     * Posts at most one list animation on RxBus. Nothing happens without a noteEditor or
     * editWidget.
     */
    private void notifyNoteListAnimate() {

        if (null == noteEditor || null == editWidget) {
            return;
        }

        Logger.debug("EditWidgetFragment", "<notifyNoteListAnimate> mHasModified: " + alarmDeleted);
        boolean isConstantsEmpty = EditorUtils.isNoteEmpty(noteEditor.getNoteInfo(), contentEditText, titleEditText);
        ListAnimation listAnimation = editWidget.getListWidget();

        // A pending animation whose timestamp matches this note's creation time is re-posted
        // unchanged and takes precedence.
        if (listAnimation.getType() != 0
                && listAnimation.getTimestamp() == noteEditor.getNoteInfo().createdTime) {
            RxBus.getInstance().post(listAnimation);
            return;
        }
        // Otherwise an animation is posted only when the note is empty and alarmDeleted is set.
        // Type 1 is used for an add action and type 2 for any other action.
        if (isConstantsEmpty && alarmDeleted) {
            int type = 1;
            if (!editWidget.getAction().equals(EditorActions.actionAdd)) {
                type = 2;
            }
            ListAnimation listAnimation1 = new ListAnimation(type, editWidget.getPosition());
            RxBus.getInstance().post(listAnimation1);
        }
    }

    private void shareNote() {
        Logger.debug("EditWidgetFragment", "---shareNote()---");
        NoteShareManager.getInstance().shareNote4(editWidget, recorderMap,
                noteEditor.getNoteInfo(), contentEditText, titleEditText);
    }

    private void exportNote() {
        Logger.debug("EditWidgetFragment", "---exportNote()---");
        ExportManager.getInstance().showExportOptions(editWidget, recorderMap,
                noteEditor.getNoteInfo(), contentEditText, titleEditText);
    }

    /**
     * Writes the picked date and time into alarmCalendar, which must already exist. monthOfYear
     * uses Calendar's zero-based months. Seconds and milliseconds keep whatever values they had
     * before.
     */
    @Override
    public void onTimeChanged(BBKNoteAlarmTimePicker view, int year, int monthOfYear,
                              int dayOfMonth, int hourOfDay, int minute) {
        alarmCalendar.set(Calendar.YEAR, year);
        alarmCalendar.set(Calendar.MONTH, monthOfYear);
        alarmCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarmCalendar.set(Calendar.MINUTE, minute);
    }

    /**
     * Makes every tuya span across the whole content editable again.
     */
    public void clearTuyaSpans() {
        TuyaSpan[] spans = contentEditText.getText().getSpans(0, contentEditText.length(), TuyaSpan.class);
        for (TuyaSpan span : spans) {
            span.setEditable(true);
        }
    }

    /**
     * Whether the doodle board is open over the note.
     */
    public boolean isPaintNote() {
        return tuyaController != null && tuyaController.isShowing();
    }

    /**
     * A null sequence leaves the count text unchanged. The count is of visible characters only,
     * and it is formatted into dateText through the count_note_word string.
     */
    private void updateWordCount(CharSequence seq) {
        if (seq != null) {
            wordCount = StaticUtils.countVisibleChars(seq);
            String wordSize = String.format(mContext.getResources().getString(R.string.count_note_word),
                    Long.valueOf(wordCount));
            dateText.setText(wordSize);
        }
    }
    private boolean selectionSuppressed;

    private boolean hasEditWidget() {
        // True only when a widget exists and is attached to this fragment.
        return editWidget != null && editWidget.isCurrentFragmentShowing(this);
    }

    /**
     * A pending microphone-permission prompt consumes exactly one call: the flag is cleared and
     * this pass makes no span changes.
     */
    private void checkLeadingSpan() {
        if (micPermissionAsked) {
            micPermissionAsked = false;
            return;
        }
        int selectionParagraphStart;
        int selectionParagraphEnd;
        int selectionStart = contentEditText.getSelectionStart();
        String TextString = contentEditText.getEditableText().toString();
        // Paragraph bounds around the caret. For "ab\ncd" with the caret at 4, the start is
        // lastIndexOf('\n', 3) + 1 = 3, and the end falls back to the text length 5 because no
        // newline follows. With the caret at 0, lastIndexOf returns -1, so the start is 0.
        selectionParagraphStart = TextString.lastIndexOf("\n", selectionStart - 1) + 1;
        selectionParagraphEnd = contentEditText.getEditableText().toString().indexOf("\n", selectionStart);
        if (-1 == selectionParagraphEnd) {
            selectionParagraphEnd = contentEditText.getEditableText().length();
        }
        LeadingMarginSpan[] styleables = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, LeadingMarginSpan.class);
        if (styleables.length == 0) {
            return;
        }
        // Exactly one leading span that covers the whole paragraph means the paragraph is
        // consistent. Any other layout goes to the repair branch below.
        if (!(styleables.length > 1) && contentEditText.getEditableText().getSpanStart(styleables[0]) <= selectionParagraphStart
                && contentEditText.getEditableText().getSpanEnd(styleables[0]) >= selectionParagraphEnd) {
            if (StaticUtils.getSpanType(styleables[0]) == 9) {
                // A type 9 paragraph whose text has neither BULLET_CHAR nor CIRCLE_CHAR loses its
                // paragraph spans. This is skipped while Enter is held or a checkbox is being
                // inserted, because the marker may not be in the text yet.
                if (!LinedEditText.enterKeyDown && !isInsertingCheckbox && ((selectionParagraphStart <= selectionParagraphEnd) &&
                        !contentEditText.getText().toString().substring(selectionParagraphStart, selectionParagraphEnd).contains(NoteInfo.BULLET_CHAR)) &&
                        !contentEditText.getText().toString().substring(selectionParagraphStart, selectionParagraphEnd).contains(NoteInfo.CIRCLE_CHAR)) {
                    NoteLog.debug("EditWidgetFragment", "---need update checkLeadingSpan---selectionParagraphStart=" + selectionParagraphStart + " selectionParagraphEnd=" + selectionParagraphEnd
                            + " spanEnd=" + contentEditText.getEditableText().getSpanEnd(styleables[0]) + " nextEnter=" + contentEditText.getEditableText().toString().indexOf("\n", selectionStart));
                    clearParagraphSpan(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
                    // The spans list is a snapshot, so removing spans inside the loop does not
                    // disturb the iteration.
                    CheckedStrikeSpan[] styleableStrikeSpans = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, CheckedStrikeSpan.class);
                    if (styleableStrikeSpans != null && styleableStrikeSpans.length > 0) {
                        for (CheckedStrikeSpan styleableStrikeSpan : styleableStrikeSpans) {
                            int strikeSpanStart = contentEditText.getEditableText().getSpanStart(styleableStrikeSpan);
                            int greySpanEnd = contentEditText.getEditableText().getSpanEnd(styleableStrikeSpan);
                            contentEditText.getEditableText().removeSpan(styleableStrikeSpan);
                            // A strike span ending exactly at this paragraph's start belongs to
                            // the line above. It is put back one character shorter so it stops
                            // before that '\n'. For example, a span 0..6 with the paragraph
                            // starting at 6 becomes 0..5. An empty span shrinks below its start
                            // and is dropped. Spans not ending there stay removed.
                            if (greySpanEnd == selectionParagraphStart && --greySpanEnd >= strikeSpanStart) {
                                //setSpans in the last char before '\n' in current paragraph
                                NoteLog.debug("EditWidgetFragment", "---updateParagraphSpanAfterTextChanged reset strikeSpan, strikeSpanStart=" + strikeSpanStart + " greySpanEnd=" + greySpanEnd);
                                contentEditText.getEditableText().setSpan(new CheckedStrikeSpan(), strikeSpanStart, greySpanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }

            }
        } else {
            NoteLog.debug("EditWidgetFragment", "---need update span " + "  styleables.length:" + styleables.length + " paragraphStart:"
                    + selectionParagraphStart + " paragraphEnd:" + selectionParagraphEnd + " SpanStart:" + contentEditText.getEditableText().getSpanStart(styleables[0]) + " SpanEnd:" + contentEditText.getEditableText().getSpanEnd(styleables[0]));
            LeadingMarginSpan[] potentialSpans = null;
            // Guards the caret+1 lookup so it never reads past the end of the text.
            if (selectionStart + 1 <= contentEditText.length()) {
                potentialSpans = contentEditText.getEditableText().getSpans(selectionStart, selectionStart + 1, LeadingMarginSpan.class);
            }
            if (potentialSpans != null && potentialSpans.length > 0) {
                for (LeadingMarginSpan potentialSpan : potentialSpans) {
                    //update spans after enter    the new spans before \n
                    int spanType = StaticUtils.getSpanType(potentialSpan);
                    int spanStart = contentEditText.getEditableText().getSpanStart(potentialSpan);
                    int spanEnd = contentEditText.getEditableText().getSpanEnd(potentialSpan);
                    contentEditText.getEditableText().removeSpan(potentialSpan);
                    // A span that now contains '\n' straddles a freshly entered line break. It is
                    // cut to start just after the first newline at or after the caret, so the new
                    // line keeps the same style type. The part before the break is rebuilt below.
                    if (contentEditText.getEditableText().toString().substring(spanStart, spanEnd).contains("\n")) {
                        spanStart = contentEditText.getEditableText().toString().indexOf("\n", selectionStart) + 1;
                        NoteLog.debug("EditWidgetFragment", "---reset spans after enter  spanStart:" + spanStart + " spanEnd:" + spanEnd);
                        if (spanStart < spanEnd)
                            contentEditText.getEditableText().setSpan(getSpanAt(spanType, -1), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            // if los text span, restore the span
            selectionParagraphStart = contentEditText.getText().toString().lastIndexOf("\n", selectionStart - 1) + 1;
            selectionParagraphStart = selectionParagraphStart == -1 ? 0 : selectionParagraphStart;
            LeadingMarginSpan[] leftSpans = null;
            // With the caret at 0 there is no preceding text to restore, so no left spans are
            // collected.
            if (selectionStart - 1 >= 0) {
                leftSpans = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphStart + 1, LeadingMarginSpan.class);
            }
            if (leftSpans != null && leftSpans.length > 0) {
                for (LeadingMarginSpan leftSpan : leftSpans) {
                    int spanType = StaticUtils.getSpanType(leftSpan);
                    int spanStart = contentEditText.getEditableText().getSpanStart(leftSpan);
                    contentEditText.getEditableText().getSpanEnd(leftSpan);
                    contentEditText.getEditableText().removeSpan(leftSpan);
                    //restore or update span of left text
                    int leftSpanEnd = contentEditText.getEditableText().toString().indexOf("\n", selectionStart);
                    leftSpanEnd = leftSpanEnd == -1 ? contentEditText.length() : leftSpanEnd;
                    NoteLog.debug("EditWidgetFragment", "---reset left spans    spanStart:" + spanStart + " spanEnd:" + leftSpanEnd);
                    if (spanStart < leftSpanEnd) {
                        contentEditText.getEditableText().setSpan(getSpanAt(spanType, -1), spanStart, leftSpanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // For type 9, all strike spans in the paragraph collapse into one. It runs
                    // from the start of the last one visited to the new paragraph end.
                    if (spanType == 9) {
                        CheckedStrikeSpan[] strikeSpans = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, CheckedStrikeSpan.class);
                        if (strikeSpans != null && strikeSpans.length > 0) {
                            int strikeSpanStart = selectionParagraphStart;
                            for (CheckedStrikeSpan strikeSpan : strikeSpans) {
                                strikeSpanStart = contentEditText.getEditableText().getSpanStart(strikeSpan);
                                contentEditText.getEditableText().removeSpan(strikeSpan);
                            }
                            contentEditText.getEditableText().setSpan(new CheckedStrikeSpan(), strikeSpanStart, leftSpanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        }

        // if los span when cursor moves to a leading num paragraph, restore the span
        LeadingMarginSpan[] leadingSpans = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, LeadingMarginSpan.class);
        if (leadingSpans != null && leadingSpans.length > 0) {
            // Two adjacent type 8 paragraphs are merged into one span, from this span's start to
            // the next one's end. The next paragraph is taken to begin at paragraphEnd + 1, just
            // past the '\n'. This is skipped while Enter is held.
            if (8 == StaticUtils.getSpanType(leadingSpans[0]) && !LinedEditText.enterKeyDown) {
                int nextEnter = selectionParagraphEnd + 1;
                if (nextEnter < contentEditText.length()) {
                    LeadingMarginSpan[] stylesLeft = contentEditText.getEditableText().getSpans(nextEnter, nextEnter, LeadingMarginSpan.class);
                    if (stylesLeft != null && stylesLeft.length > 0 && 8 == StaticUtils.getSpanType(stylesLeft[0])) {
                        int mergeStart = contentEditText.getEditableText().getSpanStart(leadingSpans[0]);
                        int mergeEnd = contentEditText.getEditableText().getSpanEnd(stylesLeft[0]);
                        NoteLog.debug("EditWidgetFragment", "---merge same number spans---spanStart:" + mergeStart + " nextSpanEnd:" + mergeEnd);
                        contentEditText.getEditableText().removeSpan(leadingSpans[0]);
                        contentEditText.getEditableText().removeSpan(stylesLeft[0]);
                        contentEditText.getEditableText().setSpan(getSpanAt(8, -1), mergeStart, mergeEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
    }


    private void updateFontSizeSpan() {
        int selectionStart = contentEditText.getSelectionStart();
        int selectionParagraphStart = contentEditText.getEditableText().toString().lastIndexOf("\n", selectionStart - 1) + 1;
        int selectionParagraphEnd = contentEditText.getEditableText().toString().indexOf("\n", selectionStart);
        if (-1 == selectionParagraphEnd) {
            selectionParagraphEnd = contentEditText.getEditableText().length();
        }
        NotesFontSizeSpan[] samSizeSpans = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, NotesFontSizeSpan.class);
        // Keeps at most one font size span per paragraph. With no span, the paragraph is left as
        // it is.
        if (samSizeSpans.length == 0) {
            return;
        }
        int finalSize = 1;
        if (samSizeSpans.length == 1) {
            // A single span that starts inside the paragraph is removed. A single span that starts
            // at the paragraph start but ends early is extended to the paragraph end with the same
            // size level.
            if (contentEditText.getEditableText().getSpanStart(samSizeSpans[0]) > selectionParagraphStart) {
                contentEditText.getEditableText().removeSpan(samSizeSpans[0]);
            } else if (contentEditText.getEditableText().getSpanEnd(samSizeSpans[0]) < selectionParagraphEnd && contentEditText.getEditableText().getSpanStart(samSizeSpans[0]) == selectionParagraphStart) {
                int spanStart = contentEditText.getEditableText().getSpanStart(samSizeSpans[0]);
                int SizeLevel = samSizeSpans[0].getFontSize();
                contentEditText.getEditableText().removeSpan(samSizeSpans[0]);
                contentEditText.getEditableText().setSpan(getSpanAt(6, SizeLevel), spanStart, selectionParagraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else if (samSizeSpans.length >= 2) {
            // several font sizes in one paragraph: keep the size of the earliest span for the whole paragraph
            int earliestStart = selectionParagraphEnd;
            for (NotesFontSizeSpan samSizeSpan : samSizeSpans) {
                // The earliest start wins; on a tie, the first one returned wins. For example,
                // spans 3..5 at size 2 and 5..9 at size 4 in paragraph 3..9 become one size 2 span
                // over 3..9. If every span starts at the paragraph end, the start never moves and
                // the size stays 1.
                if (contentEditText.getEditableText().getSpanStart(samSizeSpan) < earliestStart) {
                    earliestStart = contentEditText.getEditableText().getSpanStart(samSizeSpan);
                    finalSize = samSizeSpan.getFontSize();
                }
                contentEditText.getEditableText().removeSpan(samSizeSpan);
            }
            NoteLog.debug("EditWidgetFragment", "---have more than one font size, finalSize=" + finalSize + " selectionParagraphStart=" + selectionParagraphStart + " selectionParagraphEnd=" + selectionParagraphEnd);
            contentEditText.getEditableText().setSpan(getSpanAt(6, finalSize), selectionParagraphStart, selectionParagraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    private void clearExtraParagraphSpace() {
        // Acts only in edit or new-note mode.
        if (MODE_EDIT.equals(noteState) || STATE_NEW.equals(noteState)) {
            if (contentEditText == null) {
                return;
            }
            LeadingMarginSpan[] checkBoxSpans = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
            int Paragraph = contentEditText.getText().toString().lastIndexOf("\n", contentEditText.getSelectionStart() - 1) + 1;
            if (checkBoxSpans != null && checkBoxSpans.length > 0) {
                // Only the first leading span at the selection decides the type. Types 7 and 8
                // drive the bullet and number buttons.
                int spanType = StaticUtils.getSpanType(checkBoxSpans[0]);
                Paragraph = (-1 == Paragraph) ? 0 : Paragraph;
                if (spanType == 7 || spanType == 8) {
                    // a bullet or number paragraph that starts with a single space loses that space
                    if (Paragraph + 1 <= contentEditText.getText().length() && " ".equals(contentEditText.getText().toString().substring(Paragraph, Paragraph + 1))) {
                        // Deletes the leading space only when exactly one space is there. Two or
                        // more spaces, or a lone space at the very end of the text, are left
                        // unchanged.
                        if (Paragraph + 2 <= contentEditText.getText().length() && !" ".equals(contentEditText.getText().toString().substring(Paragraph + 1, Paragraph + 2))) {
                            NoteLog.debug("EditWidgetFragment", "---clear extra space---clearCurrentParagraphExtraSpace");
                            contentEditText.getEditableText().delete(Paragraph, Paragraph + 1);
                        }
                    }
                }
            }
        }
    }

    public void applySpanFlagsAtSelection(boolean clear) {
        if (contentEditText != null) {
            collectStyleStates(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd(), clear);
            // Button icons are refreshed only while the toolbar is visible.
            if (toolbarLayout != null && toolbarLayout.getVisibility() == View.VISIBLE) {
              resetStyleButtons();
            }
        }
    }

    private void collectStyleStates(int selectionStart, int selectionEnd, boolean cursorChanged) {
        SpanCountProvider[] styleables = contentEditText.getEditableText().getSpans(selectionStart, selectionEnd, SpanCountProvider.class);

        // State per span type 1..9. The default is 0 (off), except type 6, which holds a font size
        // level and defaults to 1.
        SparseArray<Object> stateArray = new SparseArray<>(9);
        for (int i = 1; i <= 9; i++) {
            stateArray.put(i, 0);
        }
        stateArray.put(6, 1);
        if (styleables == null || styleables.length <= 0) {
            setStyleButtonStates(stateArray);
            return;
        }

        for (int i = 0; i < styleables.length; i++) {
            int type = styleables[i].count();
            int flags = contentEditText.getEditableText().getSpanFlags(styleables[i]);
            int spanStart = contentEditText.getEditableText().getSpanStart(styleables[i]);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(styleables[i]);
            // Types 1..5 are character styles. They count as active only when the span covers the
            // whole selection.
            if (type <= 5 && spanStart <= selectionStart && selectionEnd <= spanEnd) {
                if (selectionStart == selectionEnd) {
                    // With a collapsed caret, the style is shown as off in two cases. One is a
                    // caret at the start of a span not flagged INCLUSIVE_INCLUSIVE. The other is a
                    // caret at the end of an EXCLUSIVE_EXCLUSIVE span.
                    if ((spanStart == selectionStart && contentEditText.getEditableText().getSpanFlags(styleables[i]) != Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            || (spanEnd == selectionStart && contentEditText.getEditableText().getSpanFlags(styleables[i]) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)) {
                        //caret location's letter's style
                        //remain default
                    } else {
                        stateArray.put(type, 1);
                    }
                } else {
                    stateArray.put(type, 1);
                }
            } else if (type == 6) {
                if (spanStart <= selectionStart && selectionEnd <= spanEnd) {
                    stateArray.put(type, ((NotesFontSizeSpan) styleables[i]).getFontSize());
                } else {
                    // -1 marks a size span that does not cover the selection. setStyleButtonStates
                    // then leaves the seek bar where it is. If several size spans exist, the last
                    // one visited sets the value.
                    stateArray.put(type, -1);
                }
            } else if (type >= 7 && type <= 9) {
                if (spanStart <= selectionStart && selectionEnd <= spanEnd) {
                    stateArray.put(type, 1);
                }
            }

            // Runs for every span found, including those that do not cover the selection.
            updateSpanFlag(type, flags, spanStart, spanEnd, selectionStart, selectionEnd, styleables[i], cursorChanged);
        }

        setStyleButtonStates(stateArray);
    }

    private void updateSpanFlag(int spanType, int flag, int spanStart, int spanEnd, int selectionStart, int selectionEnd, SpanCountProvider span, boolean cursorChanged) {
        SpanCountProvider CMSpan = getSpanAt(spanType, spanType == 6 ? ((NotesFontSizeSpan) span).getFontSize() : -1);
        // When getSpanAt builds no span for the type, nothing is changed.
        if (CMSpan == null) {
            return;
        }
        try {
            // On a cursor move, the only change is dropping empty spans; flags are left alone.
            if (cursorChanged) {
                // an empty span is dropped when the cursor moves
                if (spanStart == spanEnd) {
                    contentEditText.getEditableText().removeSpan(span);
                }
                return;
            }
            // A non-empty character-style span flagged INCLUSIVE_INCLUSIVE is replaced by a new
            // span flagged EXCLUSIVE_INCLUSIVE. Text typed at its start then stays unstyled, while
            // text typed at its end extends it. Paragraph spans (7..9) and font size spans (6)
            // keep their flags.
            if (spanStart < spanEnd && flag == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
                if (spanType == 7 || spanType == 8
                        || spanType == 9 || spanType == 6) {
                    // paragraph and font size spans keep their flags
                } else {
                    contentEditText.getEditableText().removeSpan(span);
                    contentEditText.getEditableText().setSpan(CMSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            NoteLog.debug("EditWidgetFragment", "---updateSpanFlag FAILED!---" + e);
            e.printStackTrace();
        }

    }

    private void setStyleButtonStates(SparseArray<Object> stateArray) {

        // The type 9 button is updated even when there is no toolbar; the loop below leaves type 9
        // to its default case.
        boolean active = ((int) stateArray.get(9, 0)) == 1;
        bulletButton2.setActiveState(active);
        if (toolbarLayout == null) {
            return;
        }
        for (int buttonId = 1; buttonId <= 9; buttonId++) {
            active = ((int) stateArray.get(buttonId, 0)) == 1;
            switch (buttonId) {
                case 1:
                    boldButton3.setActiveState(active);
                    break;
                case 2:
                    italicButton.setActiveState(active);
                    break;
                case 3:
                    underlineButton.setActiveState(active);
                    break;
                case 4:
                    boldButton2.setActiveState(active);
                    break;
                case 5:
                    highlightButton.setActiveState(active);
                    break;
                case 6:
                    int curFontSize = ((int) stateArray.get(buttonId, 1));
                    // The seek bar is moved only for a real size, and only when it differs from
                    // the current position.
                    if (-1 != curFontSize &&  fontSizeSeekBar.getProgress() != curFontSize) {
                        fontSizeSeekBar.setProgress(curFontSize);
                    }
                    break;
                case 7:
                    bulletButton.setActiveState(active);

                    break;
                case 8:
                    numberButton.setActiveState(active);
                    break;
                default:
                    break;
            }
        }
    }

    private void resetStyleButtons() {
        if (toolbarLayout == null) {
            return;
        }
        // Type 6 has a seek bar instead of an icon button, and type 9 is not refreshed here.
        for (int buttonId = 1; buttonId <= 8; buttonId++) {
            switch (buttonId) {
                case 1:
                    boldButton3.updateIcon();
                    break;
                case 2:
                    italicButton.updateIcon();
                    break;
                case 3:
                    underlineButton.updateIcon();
                    break;
                case 4:
                    boldButton2.updateIcon();
                    break;
                case 5:
                    highlightButton.updateIcon();
                    break;
                case 7:
                    bulletButton.updateIcon();
                    break;
                case 8:
                    numberButton.updateIcon();
                    break;
                default:
                    break;
            }
        }
    }

    public void setSuppressSelection(boolean suppress) {
        if (suppress)
        this.selectionSuppressed = false;
    }

    private void updateBoldButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        // The selection can run backwards, so the range is ordered before getSpans.
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] boldSpans = contentEditText.getEditableText().getSpans(start, end, NotesBoldSpan.class);
        applyFontStyle(boldButton3, boldSpans);
    }

    private void updateItalicButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] italicSpans = contentEditText.getEditableText().getSpans(start, end, NotesItalicSpan.class);
        applyFontStyle(italicButton, italicSpans);
    }

    private void updateUnderlineButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] underlineSpans = contentEditText.getEditableText().getSpans(start, end, NotesUnderlineSpan.class);
        applyFontStyle(underlineButton, underlineSpans);
    }

    private void updateStrikeButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] strikeSpans = contentEditText.getEditableText().getSpans(start, end, NotesStrikethroughSpan.class);
        // Strikethrough state drives boldButton2, the same button that type 4 drives in
        // setStyleButtonStates.
        applyFontStyle(boldButton2, strikeSpans);
    }

    private void updateHighlightButton() {
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        if (start > end) {
            int temp = end;
            end = start;
            start = temp;
        }

        SpanCountProvider[] highlightSpans = contentEditText.getEditableText().getSpans(start, end, NotesHighlightSpan.class);
        applyFontStyle(highlightButton, highlightSpans);
    }

    private void onBulletButtonClicked() {
        int paragraphEnd = contentEditText.getSelectionStart();
        // "__END_OF_PART__" is 15 characters long and "__RECORD__" is 10. If either marker occurs
        // in that many characters right before the caret, a '\n' is inserted first. The paragraph
        // style then starts on a fresh line after the marker, and the caret index moves past the
        // inserted newline.
        if (paragraphEnd - 15 > 0 && contentEditText.getText().toString().substring(paragraphEnd - 15, paragraphEnd).contains("__END_OF_PART__")) {
            NoteLog.debug("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonBullet---");
            String END_TAG = "\n";
            contentEditText.getEditableText().insert(paragraphEnd++, END_TAG);
        } else if (paragraphEnd - 10 > 0 && contentEditText.getText().toString().substring(paragraphEnd - 10, paragraphEnd).contains("__RECORD__")) {
            NoteLog.debug("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonBullet---");
            String END_TAG = "\n";
            contentEditText.getEditableText().insert(paragraphEnd++, END_TAG);
        }
        LeadingMarginSpan[] styleables = contentEditText.getEditableText().getSpans(paragraphEnd, contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
        // Every bullet span in the whole text is passed along, not only those in the selection.
        SpanCountProvider[] circleObjs = contentEditText.getEditableText().getSpans(0, contentEditText.length(), NotesBulletSpan.class);
        applyParagraphStyle(bulletButton, styleables, circleObjs);
        refreshEditText();
    }

    private StyleButton stylebutton;

    private void handleEnterKey() {
        // The window length equals the marker length: "__END_OF_PART__" is 15 characters and
        // "__RECORD__" is 10, so contains() matches only when a marker ends exactly at the cursor.
        int start = contentEditText.getSelectionStart();
        //在图片PART后按Enter,先插入换行
        if ((start - 15 > 0)
                && (contentEditText.getText().toString().substring(start - 15, start)
                .contains("__END_OF_PART__"))) {
            // A line break is inserted first and start moves past it, so the span lookup below
            // begins after the break and not on the line holding the image or record marker.
            contentEditText.getEditableText().insert(start, "\n");
            start = start + 1;
            NoteLog.d("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonNumber---");
            //在Record其后按Enter,先插入换行
        } else if ((start - 10 > 0)
                && (contentEditText.getText().toString().substring(start - 10, start)
                .contains("__RECORD__"))) {
            contentEditText.getEditableText().insert(start, "\n");
            NoteLog.d("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonNumber---");
            start = start + 1;
        }

        LeadingMarginSpan spans[] = contentEditText.getEditableText().getSpans(start, contentEditText.getSelectionEnd(),
                LeadingMarginSpan.class);

        // Only spans over the selection are toggled, but every numbered span in the whole text is
        // passed so neighbouring numbered paragraphs can be merged.
        SpanCountProvider[] spansNumber = contentEditText.getEditableText().getSpans(0, contentEditText.length(),
                NotesNumberedLeadingSpan.class);
        applyParagraphStyle(numberButton, spans, spansNumber);

        refreshEditText();
    }

    private void applyFontStyle(StyleButton button, SpanCountProvider[] paragraphStyleSpans) {
        NoteLog.d("EditWidgetFragment", "------Touch Font StyleButton------" + "selectionStart:" + contentEditText.getSelectionStart() +
                " selectionEnd:" + contentEditText.getSelectionEnd() + " isActive:" + button.getActiveState() + " type:" + button.getType());

        Map<String, String> map = new HashMap<>();
        map.put("status", button.getActiveState() ? "1" : "0");
        map.put("type", Integer.toString(button.getType()));
        DataReporter.reportTraceImmediateEvent(mContext,
                "010|002|01|040", DataReporter.priorityLow, map, null, false);
        setModified(true);

        int start = contentEditText.getSelectionStart(); //记录选中文字的起始点
        int end = contentEditText.getSelectionEnd(); //记录选中文字的结束点

        int spanStart = 0;
        int spanEnd = 0;

        int spanStartMin = 0;
        int spanEndMax = 0;

        // Selection start can exceed end for a backward selection; both are ordered before
        // comparing with span bounds.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        if (button.getActiveState() == true) {
            if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
                spanStart = contentEditText.getEditableText().getSpanStart(paragraphStyleSpans[0]); //找到当前Span起始点位置
                spanEnd = contentEditText.getEditableText().getSpanEnd(paragraphStyleSpans[0]); //找到当前Span结束点位置

                NoteLog.d("EditWidgetFragment", "--------processFontStyleButtonTouchEvent---reset span---" + "spanStart:" + spanStart + " spanEnd:" + spanEnd);

                contentEditText.getEditableText().removeSpan(paragraphStyleSpans[0]); //先删除当前Span

                //如果没有选中文字，则应该在此span的前面和后面分别创建span
                if (start == end) {
                    if (start == spanEnd) {
                        // Each range gets its own getSpanAt call; a Spannable holds one range per
                        // span object, so reusing one object would move it instead of adding a
                        // range.
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), start, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else {
                    //选中文字的左端点和当前Span的起始点重合，则在后端新增Span
                    if (spanStart == start && spanEnd > end) {
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    //选中文字的右端点和当前Span的结束点重合，则在前端新增Span
                    else if (spanStart < start && spanEnd == end) {
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    //选中的文字在这个Span的中间，则在前端和后端都新增span
                    else if (spanStart < start && spanEnd > end) {
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }

                button.setActiveState(false);
            }
        } else {
            if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
                //获取所有选中字串里面的spans，找到最小起始点和最大结束点
                spanStartMin = start;
                spanEndMax = end;
                for (int i = 0; i < paragraphStyleSpans.length; i++) {
                    spanStart = contentEditText.getEditableText().getSpanStart(paragraphStyleSpans[i]);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(paragraphStyleSpans[i]);
                    // 光标后已有该类型span时，只更改span标志位
                    if (start == end && spanStart == end && spanStart >= 0) {
                        NoteLog.d("EditWidgetFragment", "---same span after cursor, change span flag---");
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpans[i]);
                        contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        button.setActiveState(true);
                        return;
                    }

                    if (spanStart < spanStartMin) {
                        spanStartMin = spanStart;
                    }

                    if (spanEnd > spanEndMax) {
                        spanEndMax = spanEnd;
                    }

                    contentEditText.getEditableText().removeSpan(paragraphStyleSpans[i]);//先删除所有选中部分的Spans
                }
            } else {
                spanStartMin = start;
                spanEndMax = end;
            }

            NoteLog.d("EditWidgetFragment", "---processFontStyleButtonTouchEvent, setSpan spanStartMin=" + spanStartMin + " spanEndMax=" + spanEndMax);

            //必须防止超出contentEditText.getText().length()的情况
            try {
                // The bounds check avoids setSpan throwing past the text end. An empty range gets
                // an inclusive zero-length span so the next typed character takes the style. The
                // button turns active even when neither range is valid.
                if (spanStartMin >= 0 && spanStartMin < spanEndMax && spanEndMax <= contentEditText.getText().length()) {
                    contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStartMin, spanEndMax, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (spanStartMin >= 0 && spanStartMin == spanEndMax && spanEndMax <= contentEditText.getText().length()) {//针对空span的情况
                    contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), spanStartMin, spanEndMax, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                button.setActiveState(true);
            } catch (Exception e) {
                NoteLog.d("EditWidgetFragment", "processFontStyleButtonTouchEvent add span" + e);
            }
        }
    }

    /**
     * Touch和快捷键事件处理的抽象
     *
     * @param paragraphStyleSpans 当前被选中的所有Span
     * @param spansNumber 编号段落Span，用于合并前后段落
     */
    private void applyParagraphStyle(StyleButton button, LeadingMarginSpan[] paragraphStyleSpans, SpanCountProvider[] spansNumber) {
        NoteLog.d("EditWidgetFragment", "--------Touch Paragraph StyleButton------" + "selectionStart:" + contentEditText.getSelectionStart() +
                " selectionEnd:" + contentEditText.getSelectionEnd() + " isActive:" + button.getActiveState() + " type:" + button.getType());

        // 类型9的按钮不上报点击状态
        if (9 != button.getType()) {
            Map<String, String> map = new HashMap<>();
            map.put("status", button.getActiveState() ? "1" : "0");
            map.put("type", Integer.toString(button.getType()));
            DataReporter.reportTraceImmediateEvent(mContext,
                    "010|001|01|040", DataReporter.priorityLow, map, null, false);
        }
        setModified(true);

        Editable text = contentEditText.getEditableText();
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();

        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        /** 功能描述：
         * 删除当前光标所在段落的LeadingMarginSpan（一些情况下，会合并）
         */
        int spanStart = 0;
        int spanEnd = 0;
        int type = -1;
        // An active button only clears styles when a span is actually found; otherwise it stays
        // active.
        if (button.getActiveState() == true) {
            if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
                clearParagraphSpan(start, end);
                cleanSelectionCheckbox(start, end);
                button.setActiveState(false);
            }
        } else {
            int mFirstEnter = -1;
            int mLastEnter = -1;
            int mNextEnter = -1;
            int mFinalStart = 0;
            int mFinalEnd = 0;

            mLastEnter = contentEditText.getEditableText().toString().lastIndexOf("\n", start - 1); //找到选区前的上一个换行符
            mNextEnter = contentEditText.getEditableText().toString().indexOf("\n", end); //找到下一个段落的第一个换行符

            if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
                int index = 1;
                for (LeadingMarginSpan paragraphStyleSpan : paragraphStyleSpans) {
                    type = StaticUtils.getSpanType(paragraphStyleSpan);
                    spanStart = contentEditText.getEditableText().getSpanStart(paragraphStyleSpan); //找到当前Span起始点位置
                    spanEnd = contentEditText.getEditableText().getSpanEnd(paragraphStyleSpan); //找到当前Span结束点位置

                    NoteLog.d("EditWidgetFragment", "---------processParagraphStyleButtonTouchEvent--------span\u6570\u91cf:" + index + " type:" + type + " spanStart:" + spanStart + " spanEnd:" + spanEnd);
                    //1、span起点在选区之后，删除span，后半部分有换行则重建
                    if (spanStart > start && spanEnd > end) {
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpan);
                        //后半部分有换行
                        String t = contentEditText.getEditableText().toString().substring(end, spanEnd);
                        if (t.contains("\n")) {
                            // The part after the selection is restyled from the character
                            // following the next newline, so the selected paragraph stays
                            // unstyled.
                            text.setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }                    //2、span在选区之内，则删除
                    else if (spanStart >= start && spanEnd <= end) {
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpan);
                    }                    //3.选区在span之内，删除span；前后部分存在换行符则分别重建
                    else if ((spanStart <= start && spanEnd >= end)) {
                        //删除当前的span
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpan);

                        boolean isFirstParagraph = false;
                        boolean isLastParagraph = false;

                        //处理前半部分
                        String t = contentEditText.getEditableText().toString().substring(spanStart, start);
                        if (!t.contains("\n")) {
                            isFirstParagraph = true;
                        }

                        //处理后半部分
                        t = contentEditText.getEditableText().toString().substring(end, spanEnd);
                        if (!t.contains("\n")) {
                            isLastParagraph = true;
                        }

                        NoteLog.d("EditWidgetFragment", "---reset span---" + "spanStart:" + spanStart + " spanEnd:" + spanEnd + " isFirstParagraph:" + isFirstParagraph +
                                " isLastParagraph:" + isLastParagraph);
                        //选区段落占据整个span
                        if (isFirstParagraph && isLastParagraph) {
                            //不重建span
                        }
                        //为后半部分重建Span
                        else if (isFirstParagraph && !isLastParagraph) {
                            if (mNextEnter < spanEnd) {
                                text.setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                        //为前半部分重建Span
                        else if (!isFirstParagraph && isLastParagraph) {
                            text.setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        //选区在中间部分，前后都重建Span
                        else {
                            NoteLog.d("EditWidgetFragment", "------middle paragraph-----mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
                            text.setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            text.setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else if (spanStart < start && spanEnd < end) {
                        contentEditText.getEditableText().removeSpan(paragraphStyleSpan);

                        //前半部分有换行
                        String t = contentEditText.getEditableText().toString().substring(spanStart, start);
                        if (t.contains("\n")) {
                            text.setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                    index++;
                }
                cleanSelectionCheckbox(start, end);
            }
            //删除已有的span后，重新获取选区的start和end，按当前段落整体处理
            start = contentEditText.getSelectionStart();
            end = contentEditText.getSelectionEnd();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }
            // Paragraph bounds: the character after the previous newline (or 0) up to the next
            // newline (or the text length). Example: "ab\ncd\nef" with the caret at 4 gives [3,
            // 5), the text "cd". With start 0, lastIndexOf gets fromIndex -1 and returns -1.
            mFirstEnter = text.toString().lastIndexOf("\n", start - 1); //找到当前被选中段落前的换行符
            mNextEnter = text.toString().indexOf("\n", end); //找到下一个段落的第一个换行符

            mFinalStart = 0;
            mFinalEnd = 0;
            if (mFirstEnter != -1) {
                mFinalStart = mFirstEnter + 1;
            }
            if (mNextEnter != -1) {
                mFinalEnd = mNextEnter;
            } else {
                mFinalEnd = contentEditText.length();
            }

            NoteLog.d("EditWidgetFragment", "----------active paragraph span 1----mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd + " mLastEnter:" + mFirstEnter + " mNextEnter:" + mNextEnter);

            //与上一段或下一段相邻的编号span合并到当前段落
            if (spansNumber != null && spansNumber.length > 0) {
                for (int i = 0; i < spansNumber.length; i++) {
                    spanStart = contentEditText.getEditableText().getSpanStart(spansNumber[i]);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(spansNumber[i]);
                    // A numbered span ending on the newline just before this paragraph, or
                    // starting right after the newline that ends it, is removed and its range
                    // taken into the new span, so adjacent numbered paragraphs become one span.
                    if (mFirstEnter != -1 && mFirstEnter == spanEnd) {
                        NoteLog.d("EditWidgetFragment", "---merge last paragraph span---");
                        contentEditText.getEditableText().removeSpan(spansNumber[i]);
                        mFinalStart = spanStart;

                    } else if (mNextEnter != -1 && mNextEnter + 1 == spanStart) {
                        NoteLog.d("EditWidgetFragment", "---merge next paragraph span---");
                        contentEditText.getEditableText().removeSpan(spansNumber[i]);
                        mFinalEnd = spanEnd;
                    }
                }
            }

            NoteLog.d("EditWidgetFragment", "----------active paragraph span 2----mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd);

            //段落内已有段落样式时不再新建
            LeadingMarginSpan[] tmpLine = contentEditText.getEditableText().getSpans(mFinalStart, mFinalEnd, LeadingMarginSpan.class);
            if (tmpLine != null && tmpLine.length > 0) {
                return;
            }

            //新建span，类型对应传入的对象类型
            contentEditText.getEditableText().setSpan(getSpanAt(button.getType(), -1), mFinalStart, mFinalEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            /* 功能描述：
            * 1、类型7、8：在空段落或换行处插入一个无宽字符，用于达成段落样式；
            * 2、类型9：在选区处添加复选框*/
            if (button.getType() == 7 || button.getType() == 8) {
                if (mFinalStart == mFinalEnd) {
                    NoteLog.d("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent1");
                    insertText(mFinalStart, (CharSequence) "\u200b");
                } else if (mFinalEnd - 1 >= 0 && mFinalEnd <= contentEditText.getText().length() &&
                        "\n".equals(contentEditText.getEditableText().toString().substring(mFinalEnd - 1, mFinalEnd))) {
                    NoteLog.d("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent2");
                    insertText(mFinalEnd, (CharSequence) "\u200b");
                } else if (mFinalStart >= 0 && mFinalStart + 1 <= contentEditText.getText().length() &&
                        "\n".equals(contentEditText.getEditableText().toString().substring(mFinalStart, mFinalStart + 1))) {
                    NoteLog.d("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent3");
                    insertText(mFinalStart, (CharSequence) "\u200b");
                }
            } else if (button.getType() == 9) {
                addSelectionCheckbox(start, end);
            }

            //段落内包含图片和录音span时，清除它们的段落样式
            String t = contentEditText.getEditableText().toString().substring(mFinalStart, mFinalEnd);
            if (t.contains("__END_OF_PART__")) {
                final NotesImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(mFinalStart, mFinalEnd, NotesImageSpan.class);
                for (NotesImageSpan imageSpan : imageSpans) {
                    final int mediaStart = contentEditText.getEditableText().getSpanStart(imageSpan);
                    final int mediaEnd = contentEditText.getEditableText().getSpanEnd(imageSpan);

                    if (mediaEnd - mediaStart > 1) {
                        NoteLog.d("EditWidgetFragment", "---add paragraph span include image, clear paragraph span of image---" + "spanStart=" + mediaStart + " spanEnd=" + mediaEnd);
                        clearParagraphSpan(mediaStart, mediaEnd);
                    }
                }
            }

            t = contentEditText.getEditableText().toString().substring(mFinalStart, mFinalEnd);
            if (t.contains("__RECORD__")) {
                final RecordSpan[] recordSpans = contentEditText.getEditableText().getSpans(mFinalStart, mFinalEnd, RecordSpan.class);
                for (RecordSpan recordSpan : recordSpans) {
                    final int mediaStart = contentEditText.getEditableText().getSpanStart(recordSpan);
                    final int mediaEnd = contentEditText.getEditableText().getSpanEnd(recordSpan);

                    if (mediaEnd - mediaStart > 1) {
                        NoteLog.d("EditWidgetFragment", "---add paragraph span include record, clear paragraph span of image---" + "spanStart=" + mediaStart + " spanEnd=" + mediaEnd);
                        clearParagraphSpan(mediaStart, mediaEnd);
                    }
                }
            }

            setSelectionRange(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
        }
    }

    // 清除录音和图片PART所在段落的段落样式
    public void clearMarkedParagraphs() {
        // Without DOTALL, ".*" does not cross line breaks, so an image part is matched from its
        // first to its last marker on one line only. Either alternative is matched on its own.
        Pattern pat = Pattern.compile("__RECORD__|__END_OF_PART__.*__END_OF_PART__");
        Matcher m = pat.matcher(contentEditText.getText().toString());
        int start;
        int end;
        while (m.find()) {
            start = m.start();
            // One extra character takes in the newline after the marker; the length check drops a
            // match that ends at the very end of the text.
            end = m.end() + 1;
            if (start >= 0 && end >= 0 && end <= contentEditText.length()) {
                clearParagraphSpan(start, end);
            }
        }
    }

    /**
     * 清理当前光标处段落存在段落样式
     *
     * @param start
     * @param end
     */
    public void clearParagraphSpan(int start, int end) {

        // Any runtime exception, such as substring failing when the range reaches outside the
        // first span, is only logged; by then the span may already be removed.
        try {
        // Only the first LeadingMarginSpan touching the range is removed; its paragraphs outside
        // the selection get fresh spans of the same type.
        LeadingMarginSpan paragraphStyleSpans[] = contentEditText.getEditableText().getSpans(start, end, LeadingMarginSpan.class);

        /** 功能描述：
         * 删除当前光标所在段落的第一个LeadingMarginSpan
         */
        int spanStart = 0;
        int spanEnd = 0;
        int type = -1; //记录被删Span类型

        if (paragraphStyleSpans != null && paragraphStyleSpans.length > 0) {
            spanStart = contentEditText.getEditableText().getSpanStart(paragraphStyleSpans[0]);
            spanEnd = contentEditText.getEditableText().getSpanEnd(paragraphStyleSpans[0]);
            type = StaticUtils.getSpanType(paragraphStyleSpans[0]);
            contentEditText.getEditableText().removeSpan(paragraphStyleSpans[0]);

            // Example: text "one\ntwo\nsix" under one span [0, 11), caret at 5: mLastEnter 3 and
            // mNextEnter 7, so the head is rebuilt as [0, 3), the tail as [8, 11), and "two" loses
            // the style.
            int mLastEnter = contentEditText.getEditableText().toString().lastIndexOf("\n", start - 1); //找到选区前的上一个换行符
            int mNextEnter = contentEditText.getEditableText().toString().indexOf("\n", end); //找到下一个段落的第一个换行符

            boolean isFirstParagraph = false;
            boolean isLastParagraph = false;

            //处理前半部分
            String t = contentEditText.getEditableText().toString().substring(spanStart, start);
            if (!t.contains("\n")) {
                isFirstParagraph = true;
            }

            //处理后半部分
            t = contentEditText.getEditableText().toString().substring(end, spanEnd);
            if (!t.contains("\n")) {
                isLastParagraph = true;
            }

            NoteLog.d("EditWidgetFragment", "---clearCurrentParagraphSpan---" + "spanStart:" + spanStart + " spanEnd:" + spanEnd +
                    " isFirstParagraph:" + isFirstParagraph + " isLastParagraph:" + isLastParagraph);
            //选区段落占据整个span
            if (isFirstParagraph && isLastParagraph) {
                //不重建span
            }
            //为后半部分重建Span
            else if (isFirstParagraph && !isLastParagraph) {
                // Both guards keep the rebuilt tail non-empty; with no following newline
                // mNextEnter is -1 and the tail would start at 0.
                if (mNextEnter < spanEnd) {
                    NoteLog.d("EditWidgetFragment", "------include first paragraph-----setSpan:" + (mNextEnter + 1) + " " + spanEnd);
                    if (mNextEnter + 1 < spanEnd) {
                        contentEditText.getEditableText().setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            //为前半部分重建Span
            else if (!isFirstParagraph && isLastParagraph) {
                NoteLog.d("EditWidgetFragment", "------include last paragraph-----setSpan:" + spanStart + " " + mLastEnter);
                if (spanStart < mLastEnter) {
                    contentEditText.getEditableText().setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            //选区在中间部分，前后都重建Span
            else {
                // When the paragraph after the selection begins with another newline (a blank
                // line), the tail span starts one further. Example: "a\nb\n\nc" with the caret in
                // "b" gives mNextEnter 3; index 4 is also '\n', so the tail span becomes [5, 7)
                // over "c".
                int tmpFix = mNextEnter + 1;
                NoteLog.d("EditWidgetFragment", "------middle paragraph-----setSpan:" + spanStart + " " + mLastEnter + "/" + tmpFix + " " + spanEnd);
                contentEditText.getEditableText().setSpan(getSpanAt(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (tmpFix < spanEnd) {
                    //下一段落开头还有换行时，起点右移
                    if ('\n' == contentEditText.getEditableText().charAt(tmpFix)) {
                        NoteLog.d("EditWidgetFragment", "-----exist extra enter, shift right------");
                        mNextEnter = tmpFix;
                    }
                    contentEditText.getEditableText().setSpan(getSpanAt(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            //清除段落格式，同时清除复选框格式
            cleanSelectionCheckbox(start, end);
            //清理段落后刷新编辑框
            refreshEditText();
          }
        } catch (Exception e) {
          NoteLog.d("EditWidgetFragment", "---clearCurrentParagraphSpan Exception---" + e);
          e.printStackTrace();
        }
    }
    private boolean stateFlag;

    /**
     * Removes checkbox characters from every line touched by start..end and clears checked
     * strike-through spans in that range. Each deleted character pulls the selection bounds back
     * so they keep covering the same text.
     */
    private void cleanSelectionCheckbox(final int start, final int end) {
        int searchStart = 0;
        Editable editable = contentEditText.getEditableText();
        // Only a start of 2 or more searches backwards. The scan then begins at the newline before
        // the first selected line, or at 0 when none exists.
        if (start - 1 > 0) {
            searchStart = editable.toString().lastIndexOf("\n", start - 1);
        }
        if (searchStart < 0) {
            searchStart = 0;
        }
        NoteLog.debug("EditWidgetFragment", "---cleanSelectionCheckbox   selectionStart=" + start
                + " selectionEnd=" + end + " searchStart=" + searchStart);
        // When end reaches the end of the text this pre-check is skipped. Otherwise the method
        // returns untouched if neither tag appears between the line start and end.
        if (end < contentEditText.getText().length()) {
            if (!editable.toString().substring(searchStart, end).contains(NoteInfo.TAG_CHECKED)
                    && !editable.toString().substring(searchStart, end).contains(NoteInfo.TAG_UNCHECKED)) {
                return;
            }
        }
        int startTemp = start;
        int endTemp = end;
        // Strike-through spans are dropped before any character is deleted, because deletion
        // shifts the offsets of everything after it.
        final Object[] oldSpan = contentEditText.getEditableText().getSpans(start, end, CheckedStrikeSpan.class);
        for (CheckedStrikeSpan checkedStrikeSpan : (CheckedStrikeSpan[]) oldSpan) {
            contentEditText.getEditableText().removeSpan(checkedStrikeSpan);
        }
        while (searchStart < endTemp) {
            int lengthBullet = editable.toString().indexOf(NoteInfo.TAG_CHECKED, searchStart);
            int lengthUncheck = editable.toString().indexOf(NoteInfo.TAG_UNCHECKED, searchStart);
            // Picks whichever tag occurs first. The result is -1 only when neither tag is found.
            if (lengthBullet < 0 || lengthUncheck < 0) {
                if (lengthBullet < 0) {
                    lengthBullet = lengthUncheck >= 0 ? lengthUncheck : -1;
                }
            } else {
                lengthBullet = lengthBullet <= lengthUncheck ? lengthBullet : lengthUncheck;
            }
            // Tags at or past endTemp lie outside the selection, so they end the scan.
            if (lengthBullet >= 0 && lengthBullet < endTemp) {
                final Object[] oldSpans = contentEditText.getEditableText().getSpans(lengthBullet, lengthBullet, NotesImageSpan.class);
                for (NotesImageSpan notesImageSpan : (NotesImageSpan[]) oldSpans) {
                    int is = contentEditText.getEditableText().getSpanStart(notesImageSpan);
                    // A character is deleted only when an image span starts exactly at the tag. A
                    // tag without one is stepped over and the bounds stay unchanged.
                    if (is == lengthBullet) {
                        contentEditText.getEditableText().removeSpan(notesImageSpan);
                        NoteLog.debug("EditWidgetFragment", "---clean Checkbox---" + contentEditText.getText().toString().substring(lengthBullet, lengthBullet + 1));
                        contentEditText.getEditableText().delete(lengthBullet, lengthBullet + 1);
                        // Example: start=10, end=20, tag at 12. After deletion startTemp stays 10
                        // and endTemp becomes 19. A tag at 5 would give 9 and 19.
                        if (lengthBullet < startTemp) {
                            startTemp--;
                        }
                        endTemp--;
                    }
                }
                try {
                    setSelectionRange(startTemp, endTemp);
                } catch (Exception e) {
                }
                searchStart = lengthBullet + 1;
            } else {
                break;
            }
        }
    }

    /**
     * Puts an unchecked checkbox character at the start of every line from the one holding start
     * through end. Lines that already begin with either tag are skipped by the loop.
     */
    private void addSelectionCheckbox(final int start, final int end) {
        int searchStart = -1;
        Bitmap bitmap = getPlaceholderBitmap(false);
        // This flag is true only while the inserts below run.
        this.isInsertingCheckbox = true;
        if (start - 1 > 0) {
            searchStart = contentEditText.getEditableText().toString().lastIndexOf("\n", start - 1);
        } else if (start == 1 && contentEditText.getEditableText().toString().charAt(0) == '\n') {
            NoteLog.debug("EditWidgetFragment", "---insert TAG_UNCHECKED, addSelectionCheckbox---");
            contentEditText.getEditableText().insert(1, NoteInfo.TAG_UNCHECKED);
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed beside the checkbox does not
            // join its image span.
            contentEditText.getEditableText().setSpan(
                    new NotesImageSpan(this.editWidget, bitmap, 1), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchStart = 2;
        }
        NoteLog.debug("EditWidgetFragment", "---addSelectionCheckbox---searchStart=" + searchStart + " selectionEnd=" + end);
        // No earlier newline was found, or start was 0, or start was 1 without a leading newline.
        // In each case the first line gets a tag at offset 0.
        if (searchStart == -1) {
            NoteLog.debug("EditWidgetFragment", "---insert TAG_UNCHECKED, addSelectionCheckbox 2---");
            contentEditText.getEditableText().insert(0, NoteInfo.TAG_UNCHECKED);
            contentEditText.getEditableText().setSpan(
                    new NotesImageSpan(this.editWidget, bitmap, 1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchStart = 1;
        }
        int endTemp = end;
        while (searchStart < endTemp) {
            // When no newline remains, indexOf returns -1, this becomes 0, and the check below
            // ends the loop.
            searchStart = contentEditText.getEditableText().toString().indexOf("\n",
                    searchStart) + 1;
            if (searchStart <= 0 || searchStart > endTemp) {
                break;
            }
            // Checking the length first keeps substring from running past the text. An empty last
            // line still receives a tag.
            if (searchStart >= contentEditText.length()
                    || (!NoteInfo.TAG_UNCHECKED.equals(contentEditText.getText().toString().substring(
                    searchStart, searchStart + 1)) && !NoteInfo.TAG_CHECKED.equals(contentEditText.getText()
                    .toString().substring(searchStart, searchStart + 1)))) {
                NoteLog.debug("EditWidgetFragment", "---insert TAG_UNCHECKED, addSelectionCheckbox 3---");
                contentEditText.getEditableText().insert(searchStart, NoteInfo.TAG_UNCHECKED);
                contentEditText.getEditableText().setSpan(
                        new NotesImageSpan(this.editWidget, bitmap, 1), searchStart,
                        searchStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Step past the checkbox character of this line and widen the range by one
            searchStart++;
            endTemp++;
        }
        this.isInsertingCheckbox = false;
    }

    /**
     * Applies the seek bar's font size to every whole line touched by the selection. spanType 1
     * only removes the existing size spans.
     */
    private void applyFontSize(int spanType) {
        Map<String, String> params = new HashMap<>();
        params.put("type", Integer.toString(spanType));
        DataReporter.reportTraceImmediateEvent(this.mContext, "010|003|01|040", DataReporter.priorityLow, params, null, false);
        Editable editable = contentEditText.getEditableText();
        int selectionStart = contentEditText.getSelectionStart();
        int selectionEnd = contentEditText.getSelectionEnd();
        // A selection dragged backwards has start after end; swapping keeps the line search below
        // valid.
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // Widens the selection to whole lines. In "ab\ncd\nef" with the cursor at 4, mLastEnter=2
        // and mNextEnter=5, giving the range 3..5 ("cd"). A start of 0 makes lastIndexOf return
        // -1, so the range starts at 0.
        int mLastEnter = editable.toString().lastIndexOf(
                "\n", selectionStart - 1);
        int mNextEnter = editable.toString().indexOf(
                "\n", selectionEnd);
        int mFinalStart = -1 != mLastEnter ? mLastEnter + 1 : 0;
        int mFinalEnd = -1 != mNextEnter ? mNextEnter : contentEditText.length();
        NoteLog.debug("EditWidgetFragment", "--------Touch FontSize SeekBar-----selectionStart:"
                + selectionStart + " selectionEnd:" + selectionEnd + " mLastEnter:"
                + mLastEnter + " mNextEnter:" + mNextEnter + " mFinalStart:" + mFinalStart
                + " mFinalEnd:" + mFinalEnd + " Progress:" + fontSizeSeekBar.getProgress());
        // Only size spans overlapping the original selection are removed, not every span in the
        // widened range.
        Object[] oldSpans = contentEditText.getEditableText().getSpans(selectionStart,
                selectionEnd, NotesFontSizeSpan.class);
        if (oldSpans.length > 0) {
            for (Object span : oldSpans) {
                editable.removeSpan(span);
            }
        }
        // Each line gets its own span, ending at its newline or at mFinalEnd. "ab\ncd" over 0..5
        // yields spans 0..2 and 3..5, then stops at 6. An empty line gets a zero-length span.
        if (spanType != 1) {
            while (mFinalStart <= mFinalEnd) {
                int lastEnter = contentEditText.getEditableText().toString()
                        .indexOf("\n", mFinalStart);
                if (lastEnter < 0) {
                    lastEnter = mFinalEnd;
                }
                if (mFinalStart <= lastEnter) {
                    // With SPAN_INCLUSIVE_INCLUSIVE, text typed at either edge of a
                    // line keeps the new size.
                    editable.setSpan(getSpanAt(6, fontSizeSeekBar.getProgress()), mFinalStart, lastEnter,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                mFinalStart = lastEnter + 1;
            }
            // The line heights change with the font size, so the editor is measured again and the
            // content height expanded.
            measureEditText();
            expandContentHeight();
        }
    }

    /**
     * Title-bar back action. It leaves edit mode, saves the note or updates the new note's row,
     * then chooses which screen to return to.
     */
    public void clickTitleLeftButton() {
        NoteLog.debug("EditWidgetFragment", "<clickTitleLeftButton>");
        resetRecordSpans();
        titleEditText.setFocusable(false);
        titleEditText.setFocusableInTouchMode(false);
        titleEditText.setCursorVisible(false);
        dismissDialogs(0);
        setEditModeFlag(false);
        setEditable(false);
        NoteInfo noteInfo = noteEditor.getNoteInfo();
        // For a new note that has content, only the row is updated through the content resolver.
        // saveNote is not called on this path.
        if (EditorActions.actionAdd.equals(action)
                && !EditorUtils.isNoteEmpty(noteInfo, contentEditText, titleEditText)) {
            if (noteUri != null) {
                ContentValues values = new ContentValues();
                values.put("has_passwd", 2);
                values.put("curtimemillis", System.currentTimeMillis());
                values.put("is_default", 0);
                StaticUtils.lastTime = noteInfo.getRemindTime();
                int updateNote = mContext.getContentResolver().update(noteUri, values, null, null);
                NoteLog.debug("EditWidgetFragment", "clickTitleLeftButton delete note, count:" + updateNote);
            }
        } else {
            // When clearEmptySketch returns true the method returns here, without saving or
            // finishing the activity.
            if (clearEmptySketch()) {
                return;
            }
            saveNote();
            StaticUtils.notifyCloudDataChange();
        }
        // Mode 7 sends a completion broadcast that only receivers holding the given permission
        // get. It then finishes without relaunching the list.
        if (appWidgetMode == 7) {
            Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
            mContext.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
            this.editWidget.finish();
            return;
        }
        if (editWidget == null) {
            NoteLog.error("EditWidgetFragment", "clickTitleLeftButton() : mActivity == null");
            return;
        }
        // In a free-form window, finishAffinity closes every activity of this task, not just this
        // one.
        if (StaticUtils.isWindowModeFreeForm(editWidget)) {
            NoteLog.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            this.editWidget.finishAffinity();
            return;
        }
        if (STATE_EDIT.equals(noteState) && !editWidget.isFromHiboard()) {
            // Opened from an alarm screen: the flag is set and the activity finishes, so the alarm
            // screen shows again instead of the list.
            if (callerName != null && (callerName.equals("AlarmDialogActivity")
                    || callerName.equals("AlarmActivity"))) {
                StaticUtils.returnToAlarm = true;
                this.editWidget.finish();
                return;
            }
            // The list is relaunched as the only activity of a fresh task. This is skipped while
            // the device is in lock task mode.
            if (!PermissionUtils.isInLockTaskMode2()) {
                Intent listIntent = new Intent(editWidget, Notes.class);
                listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(listIntent);
            }
        }
        this.editWidget.finish();
        notifyNoteListAnimate();
    }

    /**
     * Save-and-exit action. Some exits finish the activity; the in-app path switches back to read
     * mode instead.
     */
    public void saveAndFinish() {
        // The sketch controller gets its back handling before anything is saved.
        EditTuyaController editTuyaController = this.tuyaController;
        if (editTuyaController != null) {
            editTuyaController.handleBackPressed();
        }
        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            hideBottomSelector(200);
        }
        setEditable(false);
        resetRecordSpans();
        titleEditText.setFocusable(false);
        titleEditText.setFocusableInTouchMode(false);
        titleEditText.setCursorVisible(false);
        // Stats are sent before saveNote, so edit_after reflects the text as it is being saved.
        reportEditStats();
        saveNote();
        StaticUtils.notifyCloudDataChange();
        // Hiboard and mode 7 leave right after saving, skipping the keyboard, focus and
        // modified-flag resets below.
        if (editWidget.isFromHiboard()) {
            editWidget.finish();
            return;
        }
        if (appWidgetMode == 7) {
            Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
            mContext.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
            this.editWidget.finish();
            return;
        }
        hideSoftKeyboard();
        if (StaticUtils.isWindowModeFreeForm(editWidget)) {
            NoteLog.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            Toast.makeText(this.mContext, mContext.getResources().getString(R.string.notes_saved), Toast.LENGTH_SHORT).show();
            this.editWidget.finishAffinity();
            return;
        }
        focusState.getEditText().setCursorVisible(false);
        focusState.getEditText().setFocusableInTouchMode(false);
        focusState.getEditText().setFocusable(false);
        editWidget.mIsNeedSaveTempNote = false;
        setModified(false);
        // Without a note row there is no id to return or show in read mode.
        if (noteUri == null) {
            return;
        }
        // Mode 2 hands the note id back to the app widget configuration caller as the result.
        if (this.appWidgetMode == 2) {
            NoteLog.debug("EditWidgetFragment", "---EditWidget From AppWidgetConfig---");
            Intent appWidgetIntent = new Intent();
            appWidgetIntent.putExtra("noteId", ContentUris.parseId(noteUri));
            editWidget.setResult(Activity.RESULT_OK, appWidgetIntent);
            editWidget.finish();
        } else if (appWidgetMode == 8) {
            // Mode 8 queues a widget task keyed by the note's creation time and refreshes the
            // exhibition widget.
            WidgetAddHelper.getInstance().addWidgetTask((int) noteEditor.getNoteInfo().getCreatedTime(), SystemClock.elapsedRealtime());
            StaticUtils.sendWidgetUpdateForId(mContext, exhibitionBean.getExhibitionWidgetId());
            editWidget.finish();
        } else {
            // Read mode comes back after 150 ms, and the fragment list is rebuilt after 500 ms.
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchToReadMode();
                        editWidget.refreshTitleBar();
                    }
                }, 150);
            }
            if (noteUri != null && uiHandler != null) {
                // The pager stays locked until the list rebuild runs. The rebuild is skipped if
                // the activity is gone or finishing by then.
                editWidget.lockPager();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (editWidget == null || editWidget.isDestroyed()
                                || editWidget.isFinishing()) {
                            return;
                        }
                        editWidget.setFragmentLists(noteEditor.getPendingFlag(), ContentUris.parseId(noteUri), (titleEditText.getVisibility() == View.GONE));
                        editWidget.unlockPager();
                    }
                }, 500);
            }
        }
        // A new note whose alarm was deleted gets a list animation, keyed by its position and
        // creation time.
        if (alarmDeleted && editWidget != null && EditorActions.actionAdd.equals(editWidget.getAction())) {
            this.editWidget.setListWidget(new ListAnimation(1, this.editWidget.getPosition(), this.noteEditor.getNoteInfo().createdTime));
        }
    }

    /**
     * Edit statistics event. Yes/no fields use "1" for true and "2" for false.
     */
    private void reportEditStats() {
        editAfterLength = contentEditText.getText().length();
        HashMap<String, String> map = new HashMap<>();
        map.put("paste", isPasted ? "1" : "2");
        map.put("edit_front", String.valueOf(editFrontLength));
        map.put("edit_after", String.valueOf(editAfterLength));
        String remindMode = noteEditor.getNoteInfo().getBackupAttribute("alarm_mode");
        // alarm_mode 0 or missing reports "1", any other number reports "2". A non-numeric value
        // makes parseInt throw.
        if (!TextUtils.isEmpty(remindMode)) {
            map.put("remind_type", Integer.parseInt(remindMode) == 0 ? "1" : "2");
        } else {
            map.put("remind_type", "1");
        }
        FolderItem folderItem = editWidget.getFolder();
        // Folder id 0 counts as not grouped, the same as no folder.
        if (folderItem != null && folderItem.getId() != 0L) {
            map.put("if_group", "1");
        } else {
            map.put("if_group", "2");
        }
        map.put("revoke", dirty ? "1" : "2");
        map.put("recovery", isFocusLocked ? "1" : "2");
        VcdAssistantUtils.sendEventWithParams("006|009|01|040", true, map);
    }

    /**
     * Keeps the previous length when the note has no content.
     */
    private void updateEditFrontLength() {
        String content = noteEditor.getNoteInfo().getContent();
        if (content != null) {
            editFrontLength = content.length();
        }
    }

    // True when the touch lies in the outer tenth of the screen width on the side given by the layout flag
    private boolean isEdgeSwipe(MotionEvent event) {
        boolean isEdge = false;
        // With a 1080 px wide display the edge is x < 108 or x > 972.
        if (featureEnabled) {
            isEdge = event.getX() < 0.1 * mContext.getResources().getDisplayMetrics().widthPixels;
        } else {
            isEdge = event.getX() > 0.9 * mContext.getResources().getDisplayMetrics().widthPixels;
        }
        return isEdge;
    }

    /**
     * Handles ACTION_DOWN on a recording span and returns true only when the touch is forwarded to
     * that span. Touches below the span, inside its X area, or on an edge swipe return false.
     */
    private boolean isClickNotesRecordSpanDown(MotionEvent event) {
        NoteLog.debug("EditWidgetFragment", "---isClickNotesRecordSpanDown---");
        int clickPositionDown = contentEditText.getOffsetForPosition(event.getX(), event.getY());
        // With featureEnabled the offset is shifted by 10 and also matches one character before
        // spanStart.
        if (featureEnabled) {
            clickPositionDown = clickPositionDown + 10;
        }
        RecordSpan[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan imageSpan : spans) {
            int spanStart = contentEditText.getEditableText().getSpanStart(imageSpan);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(imageSpan);
            NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,spanStart:" + spanStart + ",spanEnd:" + spanEnd + ",clickPositionDown:" + clickPositionDown + ",index:" + imageSpan.getRecordPath() + ",YCoord:" + event.getY());
            // spanStart..spanEnd is inclusive at both ends.
            if ((!this.featureEnabled && clickPositionDown >= 0 && clickPositionDown >= spanStart && clickPositionDown <= spanEnd) || ((this.featureEnabled && clickPositionDown + 1 >= spanStart && clickPositionDown + 1 <= spanEnd) || (this.featureEnabled && clickPositionDown >= spanStart && clickPositionDown <= spanEnd))) {
                if (isClickSpanBelowMargin(spanEnd, event)) {
                    return false;
                }
                if (imageSpan.isInsideSpan(event.getX())) {
                    NoteLog.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }
                this.currentRecordSpan = this.recordManager.getRecordSpan();
                RecordSpan recordSpan = this.currentRecordSpan;
                // currentRecordSpan is refreshed from recordManager before comparing paths.
                if (recordSpan != null) {
                    if (!imageSpan.getRecordPath().equals(recordSpan.getRecordPath())) {
                        // Switching to a different recording needs a touch on its record button
                        // that is not an edge swipe.
                        if (!imageSpan.isTouchOnRecordButton(event.getX()) || isEdgeSwipe(event)) {
                            return false;
                        }
                        // In states 2, 4, 18 and 19 the record button is restored and the spans
                        // reset before the switch.
                        if (this.currentRecordSpan.getRecord().duration == 2 || this.currentRecordSpan.getRecord().duration == 4 || this.currentRecordSpan.getRecord().duration == 18 || this.currentRecordSpan.getRecord().duration == 19) {
                            StateButton stateButton = this.recordButton;
                            if (stateButton != null) {
                                stateButton.setImageResource(this.isDarkTheme ? R.drawable.sl_record_btn_white : R.drawable.sl_record_btn);
                                this.recordButton.setClickable(true);
                            }
                            resetRecordSpans();
                        }
                        setCurrentRecordSpan(imageSpan);
                        NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan:" + this.currentRecordSpan);
                    } else if (this.currentRecordSpan.getRecord().duration != 2 && this.currentRecordSpan.getRecord().duration != 4 && this.currentRecordSpan.getRecord().duration != 18 && this.currentRecordSpan.getRecord().duration != 19) {
                        return false;
                    }
                }
                // With no recording tracked, the touched span becomes the current one.
                if (this.currentRecordSpan == null) {
                    setCurrentRecordSpan(imageSpan);
                    NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan == null,mImageSpan:" + this.currentRecordSpan);
                }
                if (isEdgeSwipe(event)) {
                    return false;
                }
                // The span's onTouch receives a null view and only the event.
                imageSpan.onTouch(null, event);
                return true;
            }
        }
        return false;
    }

    public static String defaultMode = EditorActions.actionAdd;
    private int position = 0;
    private boolean stateChanged = false;
    private boolean viewsReady = false;
    private String clickedSpanPath;
    /**
     * Previous touch position. isClickNotesRecordSpanCancel hit-tests with it.
     */
    private float xCoord = 0;

    private float yCoord = 0;

    /**
     * Handles ACTION_UP over a record span. It returns true when the touch was handed to a span.
     * It returns false to leave the event to normal handling: for a touch inside the span per
     * isInsideSpan, an edge swipe, or a different current span where the touch misses the record
     * button.
     */
    private boolean isClickNotesRecordSpanUp(MotionEvent event) {
        NoteLog.debug("EditWidgetFragment", "---isClickNotesRecordSpanUp---");
        int clickPositionUp = (contentEditText).getOffsetForPosition(event.getX(), event.getY());
        // While featureEnabled is set (logged as isRTL), the hit offset is shifted by 10, and the
        // test below also accepts offset+1. For example, offset 40 becomes 50 and matches spans
        // covering 50 or 51.
        if (featureEnabled) {
            clickPositionUp = clickPositionUp + 10;
        }
        RecordSpan[] spansUp = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan span : spansUp) {
            int spanStartUp = contentEditText.getEditableText().getSpanStart(span);
            int spanEndUp = contentEditText.getEditableText().getSpanEnd(span);

            NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,spanStart:" + spanStartUp + ",spanEnd:" + spanEndUp + ",clickPositionUp:" +
                    clickPositionUp + ",index:" + span.getRecordPath() + ",span:" + span + ",isRTL:" + featureEnabled);
            // Span bounds count as inclusive at both ends. Without featureEnabled, a negative
            // offset never matches.
            if ((!featureEnabled && clickPositionUp >= 0 && (clickPositionUp >= spanStartUp && clickPositionUp <= spanEndUp) )
                    || (featureEnabled && clickPositionUp+1 >= spanStartUp && clickPositionUp+1 <= spanEndUp)
                    || (featureEnabled && clickPositionUp >= spanStartUp && clickPositionUp <= spanEndUp)) {
                if (span.isInsideSpan(event.getX())) {
                    NoteLog.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }
                currentRecordSpan = recordManager.getRecordSpan();
                if (currentRecordSpan != null && !TextUtils.equals(span.getRecordPath(), currentRecordSpan.getRecordPath())) {
                    if (span.isTouchOnRecordButton(event.getX()) && !isEdgeSwipe(event)) {
                        // For these record modes, the record button gets its clickable image back
                        // and all record spans are reset before the touched span becomes current.
                        if (currentRecordSpan.getRecord().duration == 2 ||
                                currentRecordSpan.getRecord().duration == 4 ||
                                currentRecordSpan.getRecord().duration == 18 ||
                                currentRecordSpan.getRecord().duration == 19) {
                            if (recordButton != null) {
                                recordButton.setImageResource(
                                        isDarkTheme ? R.drawable.sl_record_btn_white : R.drawable.sl_record_btn);
                                recordButton.setClickable(true);
                            }
                            resetRecordSpans();
                        }
                        setCurrentRecordSpan(span);
                        NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan:" + currentRecordSpan);
                    } else {
                        return false;
                    }
                }
                if (currentRecordSpan == null) {
                    setCurrentRecordSpan(span);
                    NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan == null,mImageSpan:" + currentRecordSpan);
                }
                if (isEdgeSwipe(event)) {
                    return false;
                } else {
                    if (!isClickSpanBelowMargin(spanEndUp, event)) {
                        span.onTouch(null, event);
                        // When the selection covers the whole span, the cursor moves just past it,
                        // clamped to the text length. For example, span 5..12 in a 12-char text
                        // puts the cursor at 12, not 13.
                        if ((contentEditText).getSelectionStart() <= spanStartUp &&  spanEndUp <=  contentEditText.getSelectionEnd()) {
                            int spanEndPosition = spanEndUp + 1;
                            spanEndPosition = spanEndPosition > contentEditText.getText().length() ? contentEditText.getText().length() : spanEndPosition;
                            setCursorPosition(spanEndPosition);
                        }
                        return true;
                    } else if (isRecordSpanMoving) {
                        span.onTouch(null, event);
                        if ((contentEditText).getSelectionStart() <= spanStartUp &&  spanEndUp <=  contentEditText.getSelectionEnd()) {
                            int spanEndPosition = spanEndUp + 1;
                            spanEndPosition = spanEndPosition > contentEditText.getText().length() ? contentEditText.getText().length() : spanEndPosition;
                            setCursorPosition(spanEndPosition);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * ACTION_CANCEL counterpart. The hit offset comes from the stored xCoord/yCoord, not from the
     * cancel event's position. The x checks on the span below still read the cancel event. No
     * featureEnabled shift is applied here.
     */
    private boolean isClickNotesRecordSpanCancel(MotionEvent event) {
        float xPosition = xCoord;
        float yPosition = yCoord;
        NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanCancel mPreTouchPositionX:" + xPosition + " mPreTouchPositionY:" + yPosition);
        int clickPositionCancel = (contentEditText).getOffsetForPosition(xPosition, yPosition);
        RecordSpan[] spansCancel = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan span : spansCancel) {
            int spanStartCancel = contentEditText.getEditableText().getSpanStart(span);
            int spanEndCancel = contentEditText.getEditableText().getSpanEnd(span);

            NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanCancel,ACTION_CANCEL,spanStart:" + spanStartCancel + ",spanEnd:" + spanEndCancel + ",clickPositionCancel:" +
                    clickPositionCancel + ",index:" + span.getRecordPath() + ",span:" + span + ",XCoord:" + event.getX() + ",YCoord:" + event.getY());
            if ((!featureEnabled && clickPositionCancel >= 0 && (clickPositionCancel >= spanStartCancel && clickPositionCancel <= spanEndCancel))
                    || (featureEnabled && (clickPositionCancel+1 >= spanStartCancel && clickPositionCancel+1 <= spanEndCancel))
                    || (featureEnabled && (clickPositionCancel >= spanStartCancel && clickPositionCancel <= spanEndCancel))) {
                if (span.isInsideSpan(event.getX())) {
                    NoteLog.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }
                currentRecordSpan = recordManager.getRecordSpan();
                //对于非长按的RECORDSPAN,此时手指没有抬起而ACTION_CANCEL异常消息到达,操作currentRecordSpan但不setCurrentRecordSpan
                if (currentRecordSpan != null && !TextUtils.equals(span.getRecordPath(), currentRecordSpan.getRecordPath())
                        && !span.isTouchOnRecordButton(event.getX())) {
                    // This replays the stored down event, not the cancel event parameter.
                    currentRecordSpan.onTouch(null, lastMotionEvent);
                    return false;
                }
                if (currentRecordSpan == null) {
                    setCurrentRecordSpan(span);
                    NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanCancel,ACTION_CANCEL,mImageSpan == null,mImageSpan:" + currentRecordSpan);
                }
                if (isEdgeSwipe(event)) {
                    return false;
                } else {
                    // Both branches pass the cancel to the current span and consume it. Only a
                    // touch within the margin also makes the touched span current.
                    if (!isClickSpanBelowMargin(spanEndCancel, event)) {
                        currentRecordSpan.onTouch(null, event);
                        setCurrentRecordSpan(span);
                        return true;
                    } else {
                        currentRecordSpan.onTouch(null, event);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * ACTION_MOVE handling. Once a move has begun and a current span exists, every later move goes
     * straight to that span without hit testing.
     */
    private boolean isClickNotesRecordSpanMove(MotionEvent event) {
        currentRecordSpan = recordManager.getRecordSpan();
        NoteLog.debug("EditWidgetFragment", "mRecordSpanHorizontalMove=" + isRecordSpanMoving + ", mImageSpan=" + currentRecordSpan);
        if (isRecordSpanMoving && currentRecordSpan != null) {
            editWidget.setPagerInterceptTouch(true);
            currentRecordSpan.onTouch(null, event);
            return true;
        }
        int clickPositionMove = (contentEditText).getOffsetForPosition(event.getX(), event.getY());
        RecordSpan[] spansMove = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan span : spansMove) {
            int spanStart = contentEditText.getEditableText().getSpanStart(span);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            if ((!featureEnabled && clickPositionMove >= 0 && (clickPositionMove >= spanStart && clickPositionMove <= spanEnd))
                    || (featureEnabled && (clickPositionMove+1 >= spanStart && clickPositionMove+1 <= spanEnd))
                    || (featureEnabled && (clickPositionMove >= spanStart && clickPositionMove <= spanEnd))) {
                if (isClickSpanBelowMargin(spanEnd, event)) {
                    return false;
                } else {
                    if (span.isInsideSpan(event.getX())) {
                        NoteLog.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                        return false;
                    }
                    if (currentRecordSpan != null && !TextUtils.equals(span.getRecordPath(), currentRecordSpan.getRecordPath())
                            && !span.isTouchOnRecordButton(event.getX())) {
                        return false;
                    } else {
                        NoteLog.debug("EditWidgetFragment", "isClickNotesRecordSpanMove,ACTION_MOVE,spanStart:" + spanStart + ",spanEnd:" + spanEnd + ",clickPositionMove:" +
                                clickPositionMove + ",index:" + span.getRecordPath() + ",XCoord:" + event.getX());
                        // The pager is told to intercept only when the finger is vertically within
                        // the span's line. isRecordSpanMoving is set either way.
                        boolean isClickInRecordSpan = isMoveRecordSpan(spanEnd, event);
                        if (isClickInRecordSpan) {
                            editWidget.setPagerInterceptTouch(true);
                        }
                        isRecordSpanMoving = true;

                        setCurrentRecordSpan(span);
                        span.onTouch(null, event);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the touch lies more than 10px plus 16dp below the bottom of the line holding
     * spanPosition. For example, a line bottom of 300px at density 3 gives a threshold of 358px.
     * False when the view, event or layout is missing.
     */
    private boolean isClickSpanBelowMargin(int spanPosition, MotionEvent event) {
        if (contentEditText == null || event == null) {
            return false;
        }
        Layout editTextLayout = contentEditText.getLayout();
        if (editTextLayout == null) {
            return false;
        }
        int line = editTextLayout.getLineForOffset(spanPosition);
        Rect recordSpanRect = new Rect();
        editTextLayout.getLineBounds(line, recordSpanRect);
        NoteLog.debug("EditWidgetFragment", "isClickSpanBelowMargin,yPos:" + event.getY() + ",recordSpanRectTop:" + recordSpanRect.top + ",recordSpanRectBottom:" + recordSpanRect.bottom);
        boolean isClickInSpanBelowMargin = event.getY() > recordSpanRect.bottom + 10 + StaticUtils.dipToPx(mContext, 16);
        return isClickInSpanBelowMargin;
    }

    /**
     * True when the touch y lies between the top and bottom of the line holding position, both
     * ends inclusive. False when the view, event or layout is missing.
     */
    private boolean isMoveRecordSpan(int position, MotionEvent event) {
        if (contentEditText == null || event == null) {
            return false;
        }
        Layout editTextLayout = contentEditText.getLayout();
        if (editTextLayout == null) {
            return false;
        }
        int line = editTextLayout.getLineForOffset(position);
        Rect recordSpanRect = new Rect();
        editTextLayout.getLineBounds(line, recordSpanRect);
        NoteLog.debug("EditWidgetFragment", "isMoveRecordSpan,yPos:" + event.getY() + ",recordSpanRectTop:"
                + recordSpanRect.top + ",recordSpanRectBottom:" + recordSpanRect.bottom);
        boolean moveInRecordSpan = event.getY() >= recordSpanRect.top
                && event.getY() <= recordSpanRect.bottom;
        return moveInRecordSpan;
    }

    /**
     * Starts a global drag of the selected text. It does nothing outside edit or add mode, or when
     * isinpicture or isdrag is set. The argument order is (isdrag, isinpicture).
     */
    private void startDragText(View v, boolean isdrag, boolean isinpicture) {
        if (!(EditorActions.actionEdit.equals(noteState) || EditorActions.actionAdd.equals(noteState)) || isinpicture || isdrag) {
            return;
        }
        NoteLog.debug("EditWidgetFragment", "<startDragText>");
        // Replaces the process-wide VM policy with one that has no checks. The change outlives
        // this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        try {
            int start = contentEditText.getSelectionStart();
            int end = contentEditText.getSelectionEnd();
            CharSequence selectText = "";
            // This guards subSequence against a missing (-1) or reversed selection. In those cases
            // selectText stays empty.
            if (start >= 0 && start <= end && end <= contentEditText.getText().length()) {
                selectText = contentEditText.getText().subSequence(start, end);
            }
            selectText = selectText.toString().replaceAll("__RECORD__", ""); // remove the record span tag "__RECORD__"
            ClipData.Item item = new ClipData.Item(selectText);
            ClipDescription des = new ClipDescription("drag text",
                    new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
            ClipData cd = new ClipData(des, item);
            ColorShadowBuilder myShadow;
            // A drag starts only for a non-empty selection that contains the touched offset. For
            // example, selection 4..9 drags for any clickOffset from 4 to 9, but not for 10.
            if (start != end && (start <= clickOffset && clickOffset <= end)) {
                myShadow = new ColorShadowBuilder(v);
                v.startDrag(cd, myShadow, null, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
                dragStarted = false;
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("EditWidgetFragment", "---startDragText Exception !---", e);
        }
    }

    /**
     * The argument order is (isinpicture, isdrag), the reverse of startDragText. This runs only in
     * edit or add mode, and only when one of the two flags is set.
     */
    private void startDragPictureToExternal(View v, boolean isinpicture, boolean isdrag) {
        if (!(EditorActions.actionEdit.equals(noteState) || EditorActions.actionAdd.equals(noteState)))
            return;
        if (!(isinpicture || isdrag))
            return;
        NoteLog.debug("EditWidgetFragment", "<startDragPictureToExternal>");
        // Replaces the process-wide VM policy with one that has no checks. The change stays in
        // effect after this method returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        try {
            cameraPath = FileUtils2.getInstance(mContext).getPicturePath(".vivoNotes") + "/" + clickedSpanPath;
            pictureFile = new File(cameraPath);
            Uri uri = Uri.fromFile(pictureFile);
            ClipData.Item item = new ClipData.Item(uri);
            ClipDescription des = new ClipDescription("drag image", new String[]{"image/*"});
            ClipData cd = new ClipData(des, item);
            ColorShadowBuilder myShadow = new ColorShadowBuilder(v);
            v.startDrag(cd, myShadow, null,
                    View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
            dragStarted = false;
        } catch (Exception e) {
            NoteLog.errorWithTrace("EditWidgetFragment", "---startDragPicture Exception !---", e);
        }
    }

    /**
     * The dialog is built once and reused on later calls. The positive button runs restoreNote;
     * the negative one only dismisses.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(editWidget)
                    .setMessage(R.string.dialog_delete_forever)
                    .setPositiveButton(R.string.tuya_next_step,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    restoreNote();
                                }
                            })
                    .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
        }
        deleteDialog.setCanceledOnTouchOutside(true);
        showDialog(deleteDialog);
    }

    /**
     * The database update runs off the UI thread. The row is matched with the note's created time
     * as _id. Its password flag is cleared, it is marked dirty and its folder is set to 0.
     */
    private void restoreNote() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("has_passwd", 0);
                values.put("dirty", 1);
                values.put("folderID", 0);
                mContext.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values,
                        "_id=?", new String[]{String.valueOf(noteEditor.getNoteInfo().getCreatedTime())});
                long noteId = noteEditor.getNoteInfo().getCreatedTime();
                long alarmTime = noteEditor.getNoteInfo().getAlarmId();
                // Only a note with a positive alarm id gets its calendar entry resubmitted.
                if (alarmTime > 0) {
                    NoteLog.debug("EditWidgetFragment", "reset calender, noteId=" + noteId + ", alarmTime=" + alarmTime);
                    String content = noteEditor.getNoteInfo().getContent();
                    NoteRef noteResetCalender = new NoteRef(1, noteId, content, alarmTime);
                    CalendarManager2.getInstance(mContext).submitChange(noteResetCalender);
                }
                // UI work is skipped once the activity is gone or finishing. Otherwise the saved
                // position is cleared to -1 and the notes are reloaded.
                if (null != editWidget && !editWidget.isFinishing()) {
                    editWidget.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            editWidget.setSavedPosition(-1);
                            editWidget.reloadNotes( noteEditor.getPendingFlag());

                            Toast.makeText(mContext, mContext.getString(R.string.restore_note_to_home_string), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        });
    }

    /**
     * Puts editable into tv so tv can detect URLs, then copies each URL range onto editable as a
     * NotesClickSpan. The offsets come from tv's text, so they match editable only while both hold
     * the same characters. As a side effect, tv's text is replaced. Empty ranges are skipped, and
     * a failing span creation skips only that link.
     */
    private SpannableStringBuilder addAutoLinks(SpannableStringBuilder editable, LinedEditText tv) {
        tv.setText(editable);
        final Spannable span = SpannableString.valueOf(tv.getText());
        final URLSpan[] urls = tv.getUrls();
        for (URLSpan urlSpan : urls) {
            int start = span.getSpanStart(urlSpan);
            int end = span.getSpanEnd(urlSpan);
            if (end > start) {
                try {
                    NotesClickSpan clickSpan = NotesClickSpan.create(urlSpan.getURL(), null);
                    editable.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception exp) {
                    NoteLog.debug("EditWidgetFragment", "---addAutolink FAILED---");
                    exp.printStackTrace();
                }
            }
        }
        return editable;
    }

    private void updateTextSizes() {
        try {
            CheckBox CheckBoxView = contentEditText.findViewById(R.id.checkbox);
            float fontScaleOffset = StaticUtils.fontScaleBig;
            final float contentSize = mContext.getResources().getDimension(R.dimen.content_text_size);
            final float titleSize = mContext.getResources().getDimension(R.dimen.edit_title_text_size);
            float density = mContext.getResources().getDisplayMetrics().scaledDensity;
            // Converts px to the sp unit that setTextSize takes by default. For example, 48px at
            // font scale 1.0 and scaledDensity 3 gives 16sp.
            contentEditText.setTextSize((contentSize * fontScaleOffset) / density);
            titleEditText.setTextSize((titleSize * fontScaleOffset) / density);
            if (CheckBoxView != null && CheckBoxView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) CheckBoxView.getLayoutParams();
                // The checkbox top margin is 45% of the line height above font scale 1.3,
                // otherwise 35%. A 60px line height gives 27 or 21.
                if (fontScaleOffset > 1.3) {
                    layoutParams.topMargin = (int) (contentEditText.getLineHeight() * 0.45);
                } else {
                    layoutParams.topMargin = (int) (contentEditText.getLineHeight() * 0.35);
                }
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * With isInsert, adds an unchecked marker at start. Otherwise the marker at start is checked
     * or unchecked and its item moved by checkItemHelper. Taps inside the fast-click window are
     * dropped before anything is reported.
     */
    private void switchCheckboxImageSpan(boolean isInsert, boolean isChecked, int start) {
        if (StaticUtils.isFastClick()) {
            NoteLog.debug("EditWidgetFragment", "<switchCheckboxImageSpan> isFastClick");
            return;
        }
        NoteLog.debug("EditWidgetFragment", "---switchCheckboxImageSpan---" + "isInsert=" + isInsert + " isChecked=" + isChecked + " spanStart=" + start);
        Map<String, String> traceParams = new HashMap<>();
        traceParams.put("status", isChecked ? "1" : "0");
        DataReporter.reportTraceImmediateEvent(mContext, "006|002|01|040", DataReporter.priorityLow, traceParams, null, false);

        Editable contextNotes = contentEditText.getEditableText();
        // Toggling needs start at a line start (offset 0, or right after '\n') that holds a
        // NotesCheckLeadingSpan. Anything else is left untouched.
        if (!isInsert) {
            NotesCheckLeadingSpan[] spans = contentEditText
                    .getEditableText().getSpans(start, start + 1, NotesCheckLeadingSpan.class);
            if ((start > 0 && '\n' != contextNotes.charAt(start - 1)) || spans == null || spans.length == 0) {
                NoteLog.debug("EditWidgetFragment", "---switchCheckboxImageSpan not a checkbox---");
                return;
            }
        }

        NotesImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(start, start + 1,
                NotesImageSpan.class);
        // insert or delete a checkbox in the first column
        if (isInsert) {
            // Any marker image already at start is dropped. The inserted circle char then gets an
            // unchecked placeholder image.
            if (imageSpans.length > 0) {
                contextNotes.removeSpan(imageSpans[0]);
            }

            contextNotes.insert(start, NoteInfo.CIRCLE_CHAR);

            NotesImageSpan imageSpan = new NotesImageSpan(editWidget, getPlaceholderBitmap(false), 1);
            contextNotes.setSpan(imageSpan, start, start + 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
        // check or uncheck the checkbox
        if (isChecked) {
            try {

                // Sync on the command queue is suspended while the item is moved and its marker
                // rewritten.
                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
                // sink the checked item first
                int nextCheckItemStart = checkItemHelper.sinkCheckedItem(contextNotes, start);
                // -1 from the helper means the item cannot be moved. The text is not edited
                // further.
                if (nextCheckItemStart == -1) {
                    NoteLog.debug("EditWidgetFragment", "<sinkCheckedItem> invalid op");
                    return;
                }
                if (imageSpans.length > 0) {
                    contextNotes.removeSpan(imageSpans[0]);
                }
                // set checked symbol
                contextNotes.replace(nextCheckItemStart, nextCheckItemStart + 1, NoteInfo.BULLET_CHAR);
                NotesImageSpan imageSpan = new NotesImageSpan(editWidget,
                        getPlaceholderBitmap(true), 1);
                contextNotes.setSpan(imageSpan, nextCheckItemStart, nextCheckItemStart + 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The strike runs from the marker to the next newline, or to the end of the text
                // when none follows. For example, marker 10 and newline 18 give 10..18.
                // EXCLUSIVE_INCLUSIVE lets text typed at the end of the strike extend it.
                int endPos = contextNotes.toString().indexOf("\n", nextCheckItemStart);
                if (endPos > nextCheckItemStart) {
                    contextNotes.setSpan(new CheckedStrikeSpan(), nextCheckItemStart, endPos, Editable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    contextNotes.setSpan(new CheckedStrikeSpan(), nextCheckItemStart, contextNotes.length(), Editable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
            } catch (Exception e) {
                NoteLog.error("EditWidgetFragment", "---sinkCheckedItem FAILED---" + e);
            }
        } else {
            try {

                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
                // float the unchecked item
                int nextCheckItemStart = checkItemHelper.floatUncheckedItem(contextNotes, start);
                if (nextCheckItemStart == -1) {
                    NoteLog.debug("EditWidgetFragment", "<floatUncheckedItem> invalid op");
                    return;
                }
                if (imageSpans.length > 0) {
                    contextNotes.removeSpan(imageSpans[0]);
                }

                // set unchecked symbol
                contextNotes.replace(nextCheckItemStart, nextCheckItemStart + 1, NoteInfo.CIRCLE_CHAR);
                NotesImageSpan imageSpan = new NotesImageSpan(editWidget,
                        getPlaceholderBitmap(false), 1);
                contextNotes.setSpan(imageSpan, nextCheckItemStart, nextCheckItemStart + 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // remove all the CheckedStrikeSpan on this line
                CheckedStrikeSpan[] strikes = contentEditText.getEditableText().getSpans(
                        nextCheckItemStart, nextCheckItemStart + 1, CheckedStrikeSpan.class);
                for (CheckedStrikeSpan strike : strikes)
                    contextNotes.removeSpan(strike);

                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
            } catch (Exception e) {
                NoteLog.error("EditWidgetFragment", "---floatUncheckedItem FAILED---" + e);
            }
        }
    }

    private void insertEnterKey() {
        int spanStart = contentEditText.getSelectionStart();
        if (NotesUtils.endsWithText(contentEditText.getEditableText(), spanStart,
                "__END_OF_PART__") && NotesUtils.startsWithText(
                contentEditText.getEditableText(), spanStart, "__END_OF_PART__")) {
            Logger.debug("EditWidgetFragment", "---contains TAG, insert [Enter Key]---");
            contentEditText.getEditableText().insert(spanStart, "\n\n");
            spanStart += 1;
        } else if (!NotesUtils.endsWithText(contentEditText.getEditableText(), spanStart,
                "__END_OF_PART__")) {
            // The recording tag must lie within the 10 characters before the cursor, and the check
            // runs only when more than 10 characters come before it.
            if (spanStart - 1 * 10 > 0 && contentEditText.getText().toString()
                    .substring(spanStart - 1 * 10, spanStart)
                    .contains("__RECORD__")) {
                Logger.debug("EditWidgetFragment", "---contains TAG, insert [Enter Key]---");
                contentEditText.getEditableText().insert(spanStart, "\n");
                spanStart += 1;
            } else if (spanStart - 1 * 2 > 0 && contentEditText.getText().toString()
                    .substring(spanStart - 1 * 2, spanStart).contains("\u25c0 ")
                    || TableUtils.isCursorAfterTableEnd(contentEditText)) {
                Logger.debug("EditWidgetFragment", "---contains TAG, insert [Enter Key]---");
                contentEditText.getEditableText().insert(spanStart, "\n");
                spanStart += 1;
            }
        } else {
            Logger.debug("EditWidgetFragment", "---contains TAG, insert [Enter Key]---");
            contentEditText.getEditableText().insert(spanStart, "\n");
            spanStart += 1;
        }

        // List spans are looked up only from just past the inserted newline to the selection end,
        // while checklist spans are collected across the whole text.
        final LeadingMarginSpan[] listSpans = contentEditText.getEditableText().getSpans(spanStart,
                contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
        SpanCountProvider[] checkSpan = contentEditText.getEditableText().getSpans(0,
                contentEditText.length(), NotesCheckLeadingSpan.class);
        applyParagraphStyle(bulletButton2, listSpans, checkSpan);
    }

    private SpannableStringBuilder applyImageSpans(SpannableStringBuilder builder) {
        // A note with a thumbnail is returned unstyled. If reading the thumbnail throws, the
        // exception is only logged and the markers are styled anyway.
        try {
            if (noteEditor.getNoteInfo().getThumbnail() != null) {
                return builder;
            }
        } catch (Exception e) {
            Logger.debug("EditWidgetFragment", "---FONT_STYLE_POSITION DOES NOT EXISTS!---");
        }
        String position = NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR;
        Pattern pattern = Pattern.compile(position);
        String regexString = builder.toString();
        Matcher spannables = pattern.matcher(builder);
        Bitmap bulletCheckedBitmap = getPlaceholderBitmap(true);
        Bitmap bulletUncheckedBitmap = getPlaceholderBitmap(false);
        // Both check states share the indent computed from the checked bitmap
        int textIndent = bulletCheckedBitmap.getWidth() + leadingMargin;
        while (spannables.find()) {
            final int start = spannables.start();
            // setSpan does not change the text, so offsets from the snapshot string stay valid
            // while the matcher walks the builder. end is -1 when the marker is on the last line,
            // and the else branches then stretch the spans to the end of the text.
            final int end = regexString.indexOf("\n", start);
            if (NoteInfo.BULLET_CHAR.equals(spannables.group())) {
                builder.setSpan(new NotesImageSpan(editWidget, bulletCheckedBitmap,
                        ImageSpan.ALIGN_BASELINE), start, spannables.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The leading span is inclusive at both ends, so text typed at either edge of the
                // paragraph stays indented. The strike span is exclusive at its start, so text
                // typed before the marker is not struck, but text added at the end is.
                if (end > start) {
                    builder.setSpan(
                            new NotesCheckLeadingSpan(leadingMargin, textIndent),
                            start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new CheckedStrikeSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(
                            new NotesCheckLeadingSpan(leadingMargin, textIndent),
                            start, regexString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new CheckedStrikeSpan(), start, regexString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                builder.setSpan(
                        new NotesImageSpan(editWidget, bulletUncheckedBitmap, ImageSpan.ALIGN_BASELINE),
                        start, spannables.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (end > start) {
                    builder.setSpan(
                            new NotesCheckLeadingSpan(leadingMargin, textIndent),
                            start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(
                            new NotesCheckLeadingSpan(leadingMargin, textIndent),
                            start, regexString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return builder;
    }

    private void addPictureImageSpan(String imageName, Bitmap bitmap) {
        if (imageName == null) {
            Logger.error("EditWidgetFragment", "pictureName is null,return!");
            return;
        }
        Editable content = contentEditText.getEditableText();
        int start = content.toString().indexOf(imageName);
        while (-1 != start) {
            try {
                // The span covers 15 characters on each side of the name. If fewer than 15 come
                // before it, or the end runs past the text, setSpan throws and the loop stops, so
                // later occurrences get no span.
                content.setSpan(new NotesImageSpan(mContext, bitmap), start - 15, (start + imageName.length() + 15),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching again from start + 1 finds every occurrence, including overlapping
                // ones.
                start = content.toString().indexOf(imageName, start + 1);
            } catch (Exception e) {
                Logger.debug("EditWidgetFragment", "---addPictureImageSpan FAILED---" + "mContent=" + contentEditText.getText().toString());
                e.printStackTrace();
                break;
            }
        }
    }

    private void addInsertedImageSpans(String contentFile) {
        String noteFile = null;
        Matcher matcherSpan = NoteInfo.IMG_PATTERN.matcher(contentEditText.getText().toString());
        while (matcherSpan.find()) {
            String[] paths = imageInserter.resolvePaths(matcherSpan.group().replaceAll("__END_OF_PART__", ""));
            EmptyNotesImageSpan imageSpan = null;
            noteFile = paths != null ? paths[0] : null;
            contentFile = paths != null ? paths[1] : null;
            // Both resolved paths must be non-blank for an image span to be created. Otherwise the
            // language-specific missing-file image is used.
            if (!(contentFile == null || contentFile.trim().equals(""))) {
                if (!TextUtils.isEmpty(contentFile) && !(noteFile == null || noteFile.trim().equals(""))
                        && !TextUtils.isEmpty(noteFile)) {
                    imageSpan = imageInserter.createSpan(contentFile, 2, 8, keepOriginal);
                    // cameraPath keeps the directory from the last span created.
                    cameraPath = imageInserter.getLastDirectory();
                }
            }
            if (imageSpan != null) {
                contentEditText.getEditableText().setSpan(imageSpan, matcherSpan.start(),
                        matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (LanguageUtils.isChineseSimplified()) {
                    contentEditText.getEditableText().setSpan(new NotesImageSpan(mContext,
                                    BitmapFactory.decodeResource(mContext.getResources(), R.drawable.file_not_exist_chinese)),
                            matcherSpan.start(), matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentEditText.getEditableText().setSpan(new NotesImageSpan(mContext,
                                    BitmapFactory.decodeResource(mContext.getResources(), R.drawable.file_not_exist_eng)),
                            matcherSpan.start(), matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
    }

    private void addLoadingImageSpans() {
        if (contentEditText == null) {
            Logger.error("EditWidgetFragment", "<addLoadingImageSpan> mContent is null, return!");
            return;
        }
        int i = 1;
        // Matches are found in the note's stored content, but the spans go onto the edit text at
        // the same offsets, so both must hold identical text. A failure on one match is logged and
        // reported, and the loop moves on to the next match.
        Matcher matcherSpan = NoteInfo.IMG_PATTERN.matcher(noteEditor.getNoteInfo().getContent());
        while (matcherSpan.find()) {
            try {
                String imageName = matcherSpan.group().replaceAll("__END_OF_PART__", "");
                // i starts at 1 and advances on every match, including failed ones. The value
                // logged below is already one ahead of the one passed here.
                EmptyNotesImageSpan photoSpan = imageInserter.loadSpan(imageName, i++, keepOriginal);

                if (photoSpan != null) {
                    Logger.debug("EditWidgetFragment", " i = " + i + "  photoSpan = " + photoSpan.getFileName());
                    contentEditText.getEditableText().setSpan(photoSpan, matcherSpan.start(), matcherSpan.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    if (LanguageUtils.isChineseSimplified()) {
                        contentEditText.getEditableText().setSpan(new NotesImageSpan(mContext,
                                        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.file_not_exist_chinese)),
                                matcherSpan.start(), matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ReportHelper.reportEvent("10065_17", 2, 1, "10065_17_2", 1, "load image failed, image imageName=" + imageName);
                    } else {
                        contentEditText.getEditableText().setSpan(new NotesImageSpan(mContext,
                                        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.file_not_exist_eng)),
                                matcherSpan.start(), matcherSpan.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ReportHelper.reportEvent("10065_17", 2, 1, "10065_17_2", 1, "load image failed, image imageName=" + imageName);
                    }
                }
            } catch (Exception e) {
                Logger.error("EditWidgetFragment", "<addLoadingImageSpan> Exception e: " + e);
                e.printStackTrace();
                int textLength = -1;
                if (contentEditText != null) {
                    textLength = contentEditText.length();
                }
                VcdAssistantUtils.reportError(406,
                        "addLoadingImageSpan error, text length: " + textLength + ", Exception: " + VcdAssistantUtils.getStackTraceString(e));
            }
        }
    }

    private boolean isCursorAtLineEnd(float startX, float startY, int paragraphStart, int paragraphEnd) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // True only for a touch past 85% of the screen width, so beyond x = 918 on a 1080 px
        // display. The paragraph must also be one character long, and the touch must be more than
        // 30 px below that line's bottom. Without a layout the answer is false.
        if (startX > 0.85 * dm.widthPixels && featureEnabled && paragraphEnd - paragraphStart == 1) {
            Layout layout = contentEditText.getLayout();
            if (layout == null) {
                return false;
            }
            Rect bounds = new Rect();
            int endLine = layout.getLineForOffset(paragraphStart);
            layout.getLineBounds(endLine, bounds);
            if (startY > (bounds.bottom + 30)) {
                return true;
            }

        }
        return false;
    }

    private boolean isTouchBelowLine(float startY, int paragraphStart, int paragraphEnd) {
        // Anything other than a one-character paragraph with the feature on counts as below. A
        // touch exactly at the line's bottom also counts as below.
        if (featureEnabled && paragraphEnd - paragraphStart == 1) {
            Layout layout = contentEditText.getLayout();
            if (layout == null) {
                return false;
            }
            Rect bounds = new Rect();
            int endLine = layout.getLineForOffset(paragraphStart);
            layout.getLineBounds(endLine, bounds);
            return !(startY < bounds.bottom);
        }
        return true;
    }

    private String getTextRange(int paragraphStart, int paragraphEnd,
                                Editable editText) {
        return spanHelper.getAllStyleSpanPosition(paragraphStart, paragraphEnd, editText);
    }

    private void removeSpanAt(int startPosition, String paragraph) {
        spanHelper.applyStyleSpans(startPosition);
    }

    private SpanCountProvider getSpanAt(int startOffset, int endOffset) {
        return spanHelper.createStyleSpan(startOffset, endOffset);
    }

    /**
     * Returns the smallest positive integer, as a string, that is not yet a key of recorderMap.
     * Keys "1", "2" and "4" give "3"; an empty map gives "1".
     */
    private String createNewRecordName() {
        String recorderNewName = null;
        int recorderNewIndex = 1;
        do {
            recorderNewName = String.valueOf(recorderNewIndex);
            recorderNewIndex++;
        } while (recorderMap.containsKey(recorderNewName));
        Logger.debug("EditWidgetFragment", "createNewRecordDisplayName,newRecordName:" + recorderNewName);
        return recorderNewName;
    }

    private void switchToTargetPanel() {
        btnEraser.setActiveState(false);
        editState = 2;
        // measure(0, 0) asks for the unconstrained size, so the height is known even if the
        // toolbar has not been laid out.
        toolbarLayout.measure(0, 0);
        int toolbarHeight = toolbarLayout.getMeasuredHeight();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) styleLayoutPadding.getLayoutParams();
        lp.height = panelHeight;
        styleLayoutPadding.setLayoutParams(lp);
        styleLayoutPadding.setVisibility(View.VISIBLE);

        // The root takes the full panel height as its bottom margin, then slides up by panelHeight
        // - toolbarHeight. For example, 800 and 144 give a 656 px slide over 200 ms.
        StaticUtils.setViewMargins(rootLayout, 0, 0, 0, panelHeight);

        int offset = (panelHeight - toolbarHeight);
        int duration = 200;
        AnimationHelper.getInstance().slideUp(rootLayout, offset, duration);
        AnimationHelper.getInstance().slideTranslate(styleLayoutPadding, 0, offset, duration);
        AnimationHelper.getInstance().fadeOut(toolbarLayout, new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toolbarLayout.setVisibility(View.GONE);
                showSoftKeyboard(contentEditText);
                // In multi-window mode the panel state is undone once the fade ends: the margin is
                // cleared, editState goes back to 0 and the padding view is hidden.
                if (StaticUtils.isInMultiWindowMode(editWidget)) {
                    StaticUtils.setViewMargins(rootLayout, 0, 0, 0, 0);
                    editState = 0;
                    styleLayoutPadding.setVisibility(View.GONE);
                    refreshVoiceButtonState();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    private void onToolbarClickStub(final View panelView) {
        hideSoftKeyboard();
        // Without a handler, nothing happens beyond hiding the keyboard. Otherwise the panel is
        // shown 100 ms after the hide request.
        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    panelView.setVisibility(View.VISIBLE);
                    panelView.measure(0, 0);
                    // This local height shadows the panelHeight field. The margin offset is the
                    // part of the panel height beyond bottomHeight.
                    int panelHeight = panelView.getMeasuredHeight();
                    backgroundHelper.applyBottomMarginOffset(panelHeight - bottomHeight);

                    if (panelView == animatedLayout) {
                        // At a selectionStart of 9998 or more, recognition is cancelled and the
                        // panel is not animated. With no speechHelper the code falls through and
                        // the panel still animates.
                        if (selectionStart + 1 >= 9999) {
                            Logger.debug("EditWidgetFragment", "<showTargetLayoutAnimation> "
                                    + "Maximum number of characters reached!");
                            if (speechHelper != null) {
                                speechHelper.cancelRecognize();
                                return;
                            }
                        }

                        // The range is checked against the current text length because the
                        // selection fields are read only when this delayed task runs.
                        if (selectionStart >= 0 && selectionStart <= selectionEnd
                                && selectionEnd <= contentEditText.getText().length()) {
                            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
                            // Replacing the selection with a space and then deleting that space
                            // leaves the selected text removed and the cursor at selectionStart.
                            // The suspend and resume flags wrap both edits together.
                            contentEditText.getEditableText().replace(selectionStart, selectionEnd, " ");
                            contentEditText.getEditableText().delete(selectionStart, selectionStart + 1);
                            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
                        }
                    }

                    PathInterpolator CUSTOM_DUR = new PathInterpolator(0.28f, 0.81f, 0.36f, 1f);
                    final ObjectAnimator objectAnim = ObjectAnimator
                            .ofFloat(panelView, "translationY", panelHeight, 0.0F).setDuration(300);
                    objectAnim.setInterpolator(CUSTOM_DUR);
                    objectAnim.addListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    objectAnim.start();
                }
            }, 100L);
        }
    }

    private void hideTargetLayoutAnimation(final View animatedLayout) {
        // This uses the last measured height, so the panel must already have been measured, as
        // onToolbarClickStub does.
        int height = animatedLayout.getMeasuredHeight();
        int duration = 250;
        PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animatedLayout, "translationY", 0.0f, height).setDuration(duration);
        objectAnimator.setInterpolator(pathInterpolator);
        objectAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                refreshVoiceButtonState();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatedLayout.setVisibility(View.GONE);
                restoreEditorState();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
        // Only panels other than the animatedLayout field bring the keyboard back, 120 ms later.
        // That panel instead gets restoreEditorState when its slide ends.
        if (animatedLayout != this.animatedLayout) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyboard(contentEditText);
                }
            }, 120);
        }
    }

    public void requestEditorFocus() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(contentEditText);
            }
        }, 120);
    }

    private void hideToolPanel(boolean showSoftKeyboard) {
        // Does nothing unless the font bar is visible. The slide and the fade start together and
        // last the same 250 ms, but only the slide uses the custom curve.
        if (fontBarLayout != null && fontBarLayout.getVisibility() == View.VISIBLE) {
            backgroundHelper.setMarginBottomBaseLine(bottomHeight);
            refreshVoiceButtonState();
            int height = fontBarLayout.getMeasuredHeight();
            int duration = 250;
            PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1f);
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofFloat(fontBarLayout, "translationY", 0.0f, height).setDuration(duration);
            ObjectAnimator fadeAnimator = ObjectAnimator
                    .ofFloat(fontBarLayout, "alpha", 1, 0).setDuration(duration);
            objectAnimator.setInterpolator(pathInterpolator);
            objectAnimator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (EditorActions.actionView.equals(noteState)) {
                        applyTheme(noteEditor.getNoteInfo().getLevel());
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fontBarLayout.setVisibility(View.GONE);
                    // The keyboard and edit mode come back only after the slide ends, and only
                    // when requested.
                    if (showSoftKeyboard) {
                        showSoftKeyboard(contentEditText);
                        switchToEditMode(true, true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            objectAnimator.start();
            fadeAnimator.start();
        }
    }

    private Bitmap getPlaceholderBitmap(boolean checked) {
        return spanHelper.getCheckBoxBitmap(checked);
    }

    private void refreshEditText() {
        // Forces the text view layout to refresh so the spans are redrawn
        try {
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
            // setTextKeepState keeps the selection while the text is set again. The suspend and
            // resume flags wrap the reset.
            contentEditText.setTextKeepState(contentEditText.getEditableText());
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
        } catch (Exception e) {
            Logger.debug("EditWidgetFragment", "---refreshEditText FAILED---" + e);
            e.printStackTrace();
        }
    }

    private void measureEditText() {
        contentEditText.measure(0, 0);
    }

    private void restoreEditorState() {
        // The selection is read before the view is reconfigured and reapplied at the end.
        // setTextIsSelectable(false) comes before setMovementMethod because it replaces the
        // movement method; in the other order the arrow-key method would be lost.
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        contentEditText.setShowSoftInputOnFocus(true);
        contentEditText.setTextIsSelectable(false);
        contentEditText.setMovementMethod(ArrowKeyMovementMethod.getInstance());

        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        contentEditText.setClickable(true);
        contentEditText.setLongClickable(true);
        contentEditText.setCursorVisible(true);
        contentEditText.requestFocus();
        setSelectionRange(start, end);
    }

    private void updateInputMode() {
        // Acts only for the widget whose position matches the pending flag.
        if (noteEditor.getPendingFlag() == editWidget.getPosition()) {
            if (EditorUtils.isNoteEmpty(noteEditor.getNoteInfo(), contentEditText, titleEditText)) {
                editWidget.enableTitleSaveButton();
            } else {
                editWidget.disableTitleSaveButton();
            }
        }
    }
    private AlertDialog encryptConfirmDialog;
    private boolean isOpeningPicture;
    private boolean isFirstShow = true;

    /**
     * Chooses one of three scanner entry points, and all of them use request code 12, so results
     * arrive on the same path. Without camera permission, the first path only requests it with
     * code 132 and starts nothing.
     */
    private void startCameraScan() {
        if (CommonUtils.isAiServiceSupported(mContext)) {
            if (PermissionUtils.hasPermission(mContext, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(mContext, CameraScanActivity.class);
                intent.putExtra("from_activity", "com.android.notes.EditWidget");
                startActivityForResult(intent, 12);
                // The transition is overridden right after the start call so the camera animation
                // replaces the default one.
                editWidget.overridePendingTransition(R.anim.camera_open_enter, R.anim.camera_open_exit);
            } else {
                List<String> requiredPermissions = new ArrayList<String>();
                requiredPermissions.add(Manifest.permission.CAMERA);
                PermissionUtils.requestDeniedFragmentPermissions(this, requiredPermissions, 132);
            }
        } else if (StaticUtils.isVtouchSupported(mContext) &&
                StaticUtils.isActivityResolvable(mContext, StaticUtils.createVtouchLauncherIntent())) {
            Intent intent = StaticUtils.createVtouchLauncherIntent();
            intent.putExtra("mode", 103);
            intent.putExtra("come_from", "fromNote");
            intent.putExtra("from_activity", "com.android.notes.EditWidget");
            startActivityForResult(intent, 12);
            editWidget.overridePendingTransition(R.anim.camera_open_enter, R.anim.camera_open_exit);
        } else {
            Intent intent = new Intent();
            intent.setClassName("com.vivo.scanner", "com.vivo.scanner.view.SingleModelActivity");
            intent.putExtra("mode", 103);
            intent.putExtra("come_from", "fromNote");
            intent.putExtra("from_activity", "com.android.notes.EditWidget");
            startActivityForResult(intent, 12);
            editWidget.overridePendingTransition(R.anim.camera_open_enter, R.anim.camera_open_exit);
        }
    }

    /**
     * Runs one action for a quick-launch mode (10 doodle, 12 dictation and 14 table run what their
     * toolbar buttons run); other modes do nothing. The early returns below for modes 4 and 5
     * (access tips pending, or an off-hook call) leave mQuickLaunchFlag unchanged, because they
     * skip the reset at the end.
     */
    public void handleQuickLaunch(int quickLaunchMode) {
        if (quickLaunchMode > 0) {
            Logger.debug("EditWidgetFragment", "---quick launch num=" + quickLaunchMode);
        }

        if (NotesUtils.shouldPopupAccessTips(mContext)
                && (4 == quickLaunchMode || 5 == quickLaunchMode)) {
            return;
        }

        switch (quickLaunchMode) {
            case 1:
                VivoDataReporter.reportTraceImmediateEvent(mContext, "016|005|01|040", VivoDataReporter.priorityHigh, null, null, false);
                insertEnterKey();
                break;
            case 2:
                VivoDataReporter.reportTraceImmediateEvent(mContext, "016|003|01|040", VivoDataReporter.priorityHigh, null, null, false);
                launchCamera();
                break;
            case 3:
                if (LaunchFromUtils.notesSource != "short_cut") {
                    VivoDataReporter.reportTraceImmediateEvent(mContext, "016|001|01|040", VivoDataReporter.priorityHigh, null, null, false);
                }
                break;
            case 4: {
                Logger.debug("EditWidgetFragment", "EditWidgetFragment,insert a new NotesRecordSpan");
                // Recording is refused while a call is off-hook; a toast is shown and nothing is
                // prepared.
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Logger.debug("EditWidgetFragment", "EditWidgetFragment,mTelephonyManager.getCallState():" + telephonyManager.getCallState());
                    String toast = mContext.getResources().getString(R.string.call_not_record);
                    Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                // prepareForRecord runs before the permission check, so it also runs when
                // recording does not start.
                prepareForRecord();
                LinedEditText editText = this.contentEditText;
                if (editText != null) {
                    editText.toString().length();
                }

                // Recording only starts when requestNotesPermissions returns true.
                if (PermissionUtils.requestNotesPermissions(editWidget)) {
                    if (LaunchFromUtils.notesSource != "short_cut") {
                        VivoDataReporter.reportTraceImmediateEvent(mContext, "016|004|01|040", VivoDataReporter.priorityHigh, null, null, false);
                        startOrdinaryRecord();
                    }
                }
            }
            break;
            case 5:
                if (PermissionUtils.isPermissionNotRequired(editWidget)) {
                    VivoDataReporter.reportTraceImmediateEvent(mContext, "016|002|01|040", VivoDataReporter.priorityHigh, null, null, false);
                    // remindLayout is created lazily, and it must exist before it is passed to
                    // showBottomSelector.
                    if (remindLayout == null) {
                        initAlarmView();
                    }
                    showBottomSelector(voiceButton, remindLayout);
                    setupAlarmTime(false);
                }
                break;
            case 9:
                startCameraScan();
                break;
            case 6: {
                // Mode 6 reads voiceCreateBean, so the bean must be set before this mode is
                // dispatched.
                String voiceContent = voiceCreateBean.getVoiceCreateContent();
                String voiceCreatePackage = voiceCreateBean.getVoiceCreatePackage();
                String voiceAlarmTime = voiceCreateBean.getVoiceCreateAlarm();
                long voiceCreateAlarmMillis = voiceCreateBean.getCreateAlarmMillis();

                Logger.debug("EditWidgetFragment", "---quick create note---mVoiceContent=" + voiceContent +
                        ", mCreateAlarmPackage=" + voiceCreatePackage +
                        ", mVoiceAlarm=" + voiceAlarmTime +
                        ", mCreateAlarmMillis=" + voiceCreateAlarmMillis);

                // The title goes into the title field.
                if (!TextUtils.isEmpty(voiceCreateBean.getVoiceCreateTitle())) {
                    titleEditText.getEditableText().insert(titleEditText.getText().length(), voiceCreateBean.getVoiceCreateTitle());
                }
                // Voice text is appended at the end of the content. When it comes from the scanner
                // package, the cursor then moves to the start.
                if (voiceContent != null && !"".equals(voiceContent)) {
                    contentEditText.getEditableText().insert(contentEditText.getText().length(), voiceContent);
                    if (voiceCreatePackage != null && "com.vivo.scanner".equals(voiceCreatePackage)) {
                        setCursorPosition(0);
                    }

                    // A usable alarm string takes precedence over the millisecond value. Null, ""
                    // or "None" fall back to voiceCreateAlarmMillis. For the aivoice package, 1003
                    // is sent when the string parses to a positive time and 1004 when it does not.
                    // 1001 is sent when there is no string and millis is 0 or less. A positive
                    // millis sends no code.
                    if (voiceAlarmTime != null && !"".equals(voiceAlarmTime) &&
                            !"None".equals(voiceAlarmTime)) {
                        long reminderTime = StaticUtils.convertTimeStringToMillis(voiceAlarmTime);
                        if (reminderTime > 0) {
                            showReminder(reminderTime);
                            if (voiceCreatePackage != null && "com.vivo.aivoice".equals(voiceCreatePackage)) {
                                VoiceUtils.respondResult(1003);
                            }
                        } else {
                            if (voiceCreatePackage != null && "com.vivo.aivoice".equals(voiceCreatePackage)) {
                                VoiceUtils.respondResult(1004);
                            }
                        }
                    } else {
                        if (voiceCreateAlarmMillis > 0) {
                            showReminder(voiceCreateAlarmMillis);
                        } else {
                            if (voiceCreatePackage != null && "com.vivo.aivoice".equals(voiceCreatePackage)) {
                                VoiceUtils.respondResult(1001);
                            }
                        }
                    }
                } else {
                    // With no voice text, only the alarm string is used and the millisecond value
                    // is ignored. The aivoice package always gets 1002 here, whether or not a
                    // reminder was set.
                    if (voiceAlarmTime != null && !"".equals(voiceAlarmTime) &&
                            !"None".equals(voiceAlarmTime)) {
                        long reminderTime = StaticUtils.convertTimeStringToMillis(voiceAlarmTime);
                        if (reminderTime > 0) {
                            showReminder(reminderTime);
                        }
                    }
                    if (voiceCreatePackage != null && "com.vivo.aivoice".equals(voiceCreatePackage)) {
                        VoiceUtils.respondResult(1002);
                    }
                }
                break;
            }
            case 11:
                // The alarm entry opens the reminder panel, as the reminder button does.
                if (remindLayout == null) {
                    initAlarmView();
                }
                showBottomSelector(voiceButton, remindLayout);
                setupAlarmTime(false);
                break;
            case 10:
                if (PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                    addTuyaSketch();
                }
                break;
            case 12:
                onSpeechClick();
                break;
            case 14:
                if (PermissionUtils.requestStoragePermissionOnQ(editWidget)) {
                    insertTable();
                }
                break;
            default:
                break;
        }
        // The reset keeps a handled mode from being run again, but none of the early returns above
        // reach it.
        mQuickLaunchFlag = -1;
    }

    private void addWidgetToDesktop() {
        Logger.debug("EditWidgetFragment", "---fixToDesktop---id:" + noteEditor.getNoteInfo().getCreatedTime());
        // The cast keeps only the low 32 bits of the created time, so this task id can differ from
        // the long note_id extra sent below. The task is registered before the broadcast goes out.
        WidgetAddHelper.getInstance().addWidgetTask((int) noteEditor.getNoteInfo().getCreatedTime(), SystemClock.elapsedRealtime());
        Intent intent = new Intent("vivo.intent.action.WIDGET_ADD");
        intent.putExtra("packageName", "com.android.notes");
        intent.putExtra("className", "com.android.notes.EditNote");
        intent.putExtra("widgetPackageName", "com.android.notes");
        intent.putExtra("widgetClassName", "com.android.notes.appwidget.ExhibitionAppWidgetProvider");
        intent.putExtra("note_id", noteEditor.getNoteInfo().getCreatedTime());
        mContext.sendBroadcast(intent);
        Toast.makeText(mContext, mContext.getString(R.string.create_widget_success), Toast.LENGTH_SHORT).show();
    }

    private void showDecryptConfirmDialog() {
        // Stored in clearDialog so the negative button can dismiss this exact instance.
        clearDialog = new AlertDialog.Builder(editWidget)
                .setTitle(R.string.create_widget)
                .setMessage(R.string.create_widget_decrypt)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        launchSettings(11);
                    }
                })
                .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog2(clearDialog);
                    }
                })
                .create();
        showDialog(clearDialog);
    }

    private void showEncryptConfirmDialog() {
        // Stored in a field so the negative button can dismiss this exact instance.
        encryptConfirmDialog = new AlertDialog.Builder(editWidget)
                .setTitle(R.string.encrypt_note_dialog_title)
                .setMessage(R.string.encrypt_note_dialog_content)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        launchSettings(8);
                    }
                })
                .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog2(encryptConfirmDialog);
                    }
                })
                .create();
        showDialog(encryptConfirmDialog);
    }

    /**
     * The created time is used as the row id in the note URI, so ContentUris.parseId below returns
     * that same value. The row is updated before the calendar change. A calendar failure is only
     * logged and does not undo the decryption.
     */
    private void decryptNote() {
        Uri u = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteEditor.getNoteInfo().getCreatedTime());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 0);
        values.put("dirty", 1);
        // lastTime is captured before the update, while noteInfo still holds the reminder.
        StaticUtils.lastTime = noteEditor.getNoteInfo().getRemindTime();
        mContext.getContentResolver().update(u, values, null, null);
        alarmEnabled = false;
        alarmOnButton.setVisibility(View.VISIBLE);
        alarmOffButton.setVisibility(View.GONE);
        StaticUtils.sendShowEncryptedContent(mContext);
        try {
            long oldCalAlarm = noteEditor.getNoteInfo().getAlarmId();
            // The calendar is only touched when the note has an alarm id above 0.
            if (oldCalAlarm > 0) {
                NoteRef noteRef = new NoteRef(1, ContentUris.parseId(u), noteEditor.getNoteInfo().getContent(), oldCalAlarm);
                CalendarManager2.getInstance(mContext).submitChange(noteRef);
            }
        } catch (Exception e) {
            Logger.debug("EditWidgetFragment", "decryptNote, delete calender FAILED!+" + e);
        }
    }

    /**
     * Mirror of decryptNote with the flags inverted. Note that the calendar NoteRef here is built
     * without the note content.
     */
    private void encryptNote() {
        Uri u = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteEditor.getNoteInfo().getCreatedTime());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 1);
        values.put("dirty", 1);
        StaticUtils.lastTime = noteEditor.getNoteInfo().getRemindTime();
        mContext.getContentResolver().update(u, values, null, null);
        alarmEnabled = true;
        alarmOnButton.setVisibility(View.GONE);
        alarmOffButton.setVisibility(View.VISIBLE);
        // The note list is reloaded only when this screen was opened with a searchText extra.
        if (editWidget.getIntent().getStringExtra("searchText") != null) {
            editWidget.reloadNotes(noteEditor.getPendingFlag());
        }
        StaticUtils.flagE = false;
        StaticUtils.sendBlurEncryptedContent(mContext);
        try {
            long oldCalAlarm = noteEditor.getNoteInfo().getAlarmId();
            if (oldCalAlarm > 0) {
                NoteRef noteRef = new NoteRef(3, ContentUris.parseId(u));
                CalendarManager2.getInstance(mContext).submitChange(noteRef);
            }
        } catch (Exception e) {
            Logger.debug("EditWidgetFragment", "encryptNote, delete calender FAILED!+" + e);
        }
    }

    /**
     * Syncs the current record span with the recorder state. Only these duration pairs change:
     * 2->4 in state 4, 18->19 in state 3, 19->18 in state 2, and 4->2 in state 1. Any other value
     * is left as is. When the span has no record, the method returns before releaseRecorder.
     */
    @Override
    public void onRecordStateChanged(int state) {
        this.currentRecordSpan = recordManager.getRecordSpan();
        if (currentRecordSpan != null && audioRecorder != null) {
            Logger.debug("EditWidgetFragment", "onStateChanged,recordState:" + audioRecorder.getRecordState());
            RecordInfo record = currentRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            record.endTime = noteEditor.getNoteInfo().getLevel();
            // 4: recording paused
            if (audioRecorder.getRecordState() == 4) {

                Logger.debug("EditWidgetFragment", "Recorder.RECORDING_PAUSE_STATE:4");
                if (uiHandler != null) {
                    Logger.debug("EditWidgetFragment", "onStateChanged,removeMessages,MSG_UPDATE_NOTIFY_RECORD_TIME");
                    // 4097: record time notification update
                    uiHandler.removeMessages(4097);
                    // Passing null removes every pending message and runnable on uiHandler, not
                    // just 4097. This includes a posted title update.
                    uiHandler.removeCallbacksAndMessages(null);
                }

                if (record.duration == 2) {
                    record.duration = 4;
                    currentRecordSpan.updateRecord(record);
                }

                setModified(true);
                resetRecorder();
            } else if (audioRecorder.getRecordState() == 3) {

                if (record.duration == 18) {
                    record.duration = 19;
                    currentRecordSpan.updateRecord(record);
                }
                resetRecorder();
            } else if (audioRecorder.getRecordState() == 2) {

                if (record.duration == 19) {
                    record.duration = 18;
                    currentRecordSpan.updateRecord(record);
                }

                resetRecorder();
            } else if (audioRecorder.getRecordState() == 1) {

                if (record.duration == 4) {
                    record.duration = 2;
                    currentRecordSpan.updateRecord(record);
                }

                resetRecorder();
                if (isStarted) {
                    // Removing before sending keeps at most one pending 4097.
                    uiHandler.removeMessages(4097);
                    uiHandler.sendEmptyMessage(4097);
                }
            }
        } else if (audioRecorder != null && audioRecorder.getRecordState() == 0) {
            audioRecorder.prepareRecording();
        }
        if (audioRecorder != null) {
            audioRecorder.releaseRecorder();
        }
    }

    @Override
    public void onRecordError(int error) {
        Logger.debug("EditWidgetFragment", "onError,error:" + error);
        resetRecordSpans();
    }

    @Override
    public void onRecordStopped() {
        recordManager.refreshPlayComplete();
    }

    /**
     * On any failure the defaults stay: type 0 and scale 0.0f. If the font type read throws, the
     * scale is not read either.
     */
    private void initFontParameters() {
        try {
            initialFontType = Settings.System
                    .getInt(mContext.getContentResolver(), VivoSettings.System.BBK_CUR_FONT_TYPE);
            initialFontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
            Logger.debug("EditWidgetFragment", "initFontParameters,mInitialFontType:" + initialFontType + ",mInitialFontScale:" + initialFontScale);
        } catch (Exception e) {
            Logger.debug("EditWidgetFragment", "initFontParameters,exception:" + e);
        }
    }

    private void updateSpans(Editable editText) {
        spanHelper.processInvalidRecordTagsBeforeSave(editText);
    }

    /**
     * Positions outside 0..length are ignored silently. A 5-character text accepts 0 through 5.
     */
    private void setCursorPosition(int position) {
        try {
            if (position >= 0 && position <= contentEditText.getText().length()) {
                contentEditText.setSelection(position);
            }
        } catch (Exception e) {
            Logger.debug("EditWidgetFragment", "---setNotesSelection FAILED!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Requires 0 <= start <= end <= length. A reversed range such as (4, 2) is ignored, not
     * swapped.
     */
    private void setSelectionRange(int startPos, int endPos) {
        try {
            if (startPos >= 0 && startPos <= endPos && endPos <= contentEditText.getText().length()) {
                contentEditText.setSelection(startPos, endPos);
            }
        } catch (Exception e) {
            Logger.debug("EditWidgetFragment", "---setNotesSelection FAILED 2!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Opens a picture by its file name under the ".vivoNotes" picture folder. "_tuya" files go to
     * the sketch editor, and all others go to a gallery view action along with every picture in
     * the note.
     */
    private void openPicture(String pictureName) {
        if (pictureName == null) {
            return;
        }
        Logger.debug("EditWidgetFragment", "onTouch : pictureName=" + pictureName);
        FileUtils2 fileUtils = FileUtils2.getInstance(this.mContext);
        cameraPath = fileUtils.getPicturePath(".vivoNotes") + "/" + pictureName;
        pictureFile = new File(cameraPath);
        if (!pictureFile.exists()) {
            // fall back to the thumbnail when the original image is missing
            if (cameraPath.contains("_gallery")) {
                pictureFile = new File(cameraPath.replace("_gallery", "_gallery_thumb"));
            } else if (cameraPath.contains("_camara")) {
                pictureFile = new File(cameraPath.replace("_camara", "_camara_thumb"));
            }
        }

        // Reached when neither the original nor the thumbnail exists as a regular file.
        if (pictureFile == null || (pictureFile != null && !pictureFile.exists()) || !pictureFile.isFile()) {
            return;
        }

        if (cameraPath.contains("_tuya")) {
            // A thumbnail name is mapped back to the full "_tuya" file before editing. That full
            // file is not checked for existence again.
            if (cameraPath.contains("_tuya_thumb")) {
                cameraPath = cameraPath.replace("_tuya_thumb", "_tuya");
                pictureFile = new File(cameraPath);
            }
            // With a password set, the delete dialog is shown and the sketch editor is not opened.
            if (hasPassword) {
                showDeleteDialog();
                return;
            }
            if (!isOpeningPicture) {
                isOpeningPicture = true;
                editTuyaSketch(cameraPath);
                isOpeningPicture = false;
            }

        } else {
            // Viewing is blocked while the super power save property is on.
            if (SystemProperties.getBoolean("sys.super_power_save", false)) {
                Toast.makeText(mContext, mContext.getString(R.string.super_saver_mode), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isOpeningPicture) {
                isOpeningPicture = true;
                Intent intent = new Intent();
                intent.setAction("com.vivo.gallery.ACTION_VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Uri dataUri = fileUtils.createPhotoFileProviderUri(editWidget, intent, pictureFile, 1);
                // setFlags replaces the FLAG_ACTIVITY_CLEAR_TASK flag added above.
                // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content
                // URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                intent.setDataAndType(dataUri, "image/*");
                Bundle bundle = new Bundle();
                ArrayList<String> imageUris = new ArrayList<>();
                Matcher m = NoteInfo.IMG_PATTERN.matcher(contentEditText.getText().toString());
                EmptyImageSpanEssentialUtils emptyImageSpanEssentialUtils = new EmptyImageSpanEssentialUtils(mContext);
                // collect every picture of the note so the gallery can page through them
                while (m.find()) {
                    // The part marker is stripped so that only the file name remains.
                    String imageName = m.group().replaceAll("__END_OF_PART__", "");
                    String imagePath = fileUtils.getPicturePath(".vivoNotes") + "/" + imageName;
                    boolean isRootExist = emptyImageSpanEssentialUtils.isRootExist(mContext, imageName);
                    Logger.verbose("EditWidgetFragment", "isRootExist=" + isRootExist);
                    // The same thumbnail fallback as for the tapped picture is applied to each
                    // entry.
                    if (!isRootExist) {
                        if (imagePath.contains("_gallery")) {
                            imagePath = imagePath.replace("_gallery", "_gallery_thumb");
                        } else if (imagePath.contains("_camara")) {
                            imagePath = imagePath.replace("_camara", "_camara_thumb");
                        }
                    }
                    Uri uri = fileUtils.createPhotoFileProviderUri(editWidget, intent, new File(imagePath), 1);
                    // A content URI string is used when the provider gives one; otherwise the
                    // plain path stays in the list.
                    if (uri != null) {
                        imagePath = uri.toString();
                    }
                    Logger.verbose("EditWidgetFragment", "--jumpToPhoto-- : path=" + imagePath + "  uri=" + dataUri.toString());
                    imageUris.add(imagePath);
                }
                // indexOf compares strings. It gives -1 when the tapped picture's URI string is
                // not among the collected entries, and -1 is passed on as is.
                int imageIndex = imageUris.indexOf(dataUri.toString());
                Logger.debug("EditWidgetFragment", "---image uri=" + dataUri.toString() + " index=" + imageIndex);
                bundle.putStringArrayList("ImagesUri", imageUris);
                bundle.putInt("Index", imageIndex);
                intent.putExtras(bundle);
                intent.putExtra("BBKNotes", true);

                // Launch failures are only logged, and no message is shown to the user.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.debug("EditWidgetFragment", "com.vivo.gallery.ACTION_VIEW FAILED!!!" + e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.debug("EditWidgetFragment", "com.vivo.gallery.ACTION_VIEW FAILED!!!" + e);
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A click counts as landing on a location span when it hits the span's end offset
     * (featureEnabled) or its start offset (otherwise). The loop stops at the first match, and the
     * method returns false when there are no location spans.
     */
    private boolean isClickOnLocationSpan(int clickPosition) {
        Editable tempEditable = contentEditText.getEditableText();
        int leng = contentEditText.getText().length();
        boolean ret = false;
        NotesLocationSpan[] locationSpans = tempEditable.getSpans(0, leng,
                com.android.notes.span.NotesLocationSpan.class);
        for (NotesLocationSpan span : locationSpans) {
            if ((featureEnabled
                    && clickPosition == contentEditText.getEditableText().getSpanEnd(span))
                    || (!featureEnabled
                            && clickPosition == contentEditText.getEditableText().getSpanStart(span))) {
                ret = true;
                break;
            }
        }
        Logger.debug("EditWidgetFragment", "onClickOnLocationSpan ret:" + ret + " clickPosition:" + clickPosition);
        return ret;
    }

    /**
     * Finds the picture span whose padded bounds contain the touch point and records its file name
     * in clickedSpanPath. The method returns true even when copyOnClick is false, because only
     * opening the picture depends on that flag.
     */
    private boolean handlePictureSpanTouch(MotionEvent event) {
        SpannableStringBuilder builder = new SpannableStringBuilder(contentEditText.getEditableText().toString());
        for (EmptyNotesImageSpan span : contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(),
                EmptyNotesImageSpan.class)) {
            if (span.getPaddedBounds(contentEditText).contains((int) event.getX(), (int) event.getY())) {
                hideSoftKeyboard();
                // skip the "__END_OF_PART__" markers around the file name
                int spanStartIndex = contentEditText.getEditableText().getSpanStart(span) + 15;
                int spanEndIndex = contentEditText.getEditableText().getSpanEnd(span) - 15;
                // If the offsets fall outside the text or cross each other, the touch is not
                // claimed and clickedSpanPath keeps its previous value.
                if (spanStartIndex < 0 || spanEndIndex > contentEditText.getEditableText().length()
                        || spanStartIndex > spanEndIndex) {
                    return false;
                }
                // The substring is taken from a plain copy of the text, so only characters are
                // read and no spans come along.
                clickedSpanPath = builder.toString().substring(spanStartIndex, spanEndIndex);
                if (copyOnClick) {
                    openPicture(clickedSpanPath);
                }
                return true;
            }
        }
        return false;
    }

    public String getContentText() {
        if (contentEditText != null) {
            return contentEditText.getText().toString();
        }
        return null;
    }

    public String getTitleText() {
        if (titleEditText != null) {
            return titleEditText.getText().toString();
        }
        return null;
    }

    public Uri getPhotoUri() {
        return noteUri;
    }

    /**
     * Only the first non-null source is used, in the order text, then single photo path, then
     * photo list. Nothing is inserted while contentEditText is null.
     */
    public void addContentFromScanner(String exContent, String takenPhotoPath, String[] list) {
        Logger.debug("EditWidgetFragment", "---addContentFromScanner()---");
        if (contentEditText != null) {
            if (null != exContent) {
                Logger.verboseIfEnabled("EditWidgetFragment", "noteContent= " + exContent);
                // Text goes at the cursor if it lies within the content. Otherwise it goes at
                // StaticUtils.negativeOne if that is in range, and otherwise at the end.
                if (contentEditText.getSelectionStart() >= 0
                        && contentEditText.getSelectionStart() <= contentEditText.length()) {
                    Logger.debug("EditWidgetFragment",
                            "getSelectionStart(" + contentEditText.getSelectionStart() + ") >= 0");
                    contentEditText.getEditableText().insert(contentEditText.getSelectionStart(), exContent);
                } else if (StaticUtils.negativeOne >= 0
                        && StaticUtils.negativeOne <= contentEditText.length()) {
                    Logger.debug("EditWidgetFragment", "SCANNER_SELECTION_START(" + StaticUtils.negativeOne + ") >= 0");
                    contentEditText.getEditableText().insert(StaticUtils.negativeOne, exContent);
                } else if (contentEditText.length() >= 0) {
                    Logger.debug("EditWidgetFragment", "content.length(" + contentEditText.getText().length() + ") >= 0");
                    contentEditText.getEditableText().insert(contentEditText.getText().length(), exContent);
                }
                // In view mode typing does not mark the note modified, so the text is saved now.
                if (EditorActions.actionView.equals(noteState)) {
                    setModified(true);
                    saveNote();
                }
            } else if (null != takenPhotoPath) {
                VcdAssistantUtils.sendEventWithVarargs("006|016|27|040", true, "pic_num", "1", "txt_num", "0");
                addPictureFromScanner(takenPhotoPath);
            } else if (list != null) {
                VcdAssistantUtils.sendEventWithVarargs("006|016|27|040", true, "pic_num",
                        String.valueOf(list.length), "txt_num", "0");
                addPicturesFromGallery(list, 0, list.length);
            }
        }
        // The stored scanner position is reset to -1 on every call, even when nothing was
        // inserted, so a stale position is never reused on a later call.
        StaticUtils.negativeOne = -1;
    }

    /**
     * Builds one task per index in [start, endIndex) and runs them one after another on
     * editWidget. Each task loads and copies its picture in doInBackground, then inserts the span
     * in onPostExecute. Running them in sequence keeps the images in list order.
     */
    private void addPicturesFromGallery(String[] list, int start, int endIndex) {
        ArrayList<ThreadPoolUtils.BackgroundTask> tasks = new ArrayList<>();
        for (int i = start; i < endIndex; i++) {
            Logger.debug("EditWidgetFragment", "----addPictureFormGallary---i:" + i);
            final int b = i;
            tasks.add(new ThreadPoolUtils.BackgroundTask() {
                @Override
                public void onPostExecute(Object result) {
                    insertPictureSpan((Triple<String, EmptyNotesImageSpan, String>) result);
                }

                @Override
                public Object doInBackground() {
                    return loadPicture();
                }

                public Triple<String, EmptyNotesImageSpan, String> loadPicture() {
                    String picturePath = list[b];
                    Logger.debug("EditWidgetFragment", "addPictureFormGallary: path=" + picturePath);
                    if (null != picturePath) {
                        // The first element of the triple is the span and the second is the path
                        // the picture is copied to. A null triple gives a null span and an empty
                        // copy path.
                        Triple triple = imageInserter.createSpanWithPath(picturePath,
                                4, 8, keepOriginal);
                        EmptyNotesImageSpan emptyImageSpan = triple != null ? (EmptyNotesImageSpan) triple.first : null;
                        String photoPath = triple != null ? (String) triple.second : "";
                        String copyPath = (emptyImageSpan != null ? emptyImageSpan.getFileName() : null);
                        Logger.debug("EditWidgetFragment", "cpoyPath=" + copyPath);
                        // If the name check fails, the task returns null, and insertPictureSpan
                        // then shows the load-failure toast for that index.
                        if (!StaticUtils.isValidPicName(picturePath, copyPath)) {
                            Toast.makeText(editWidget, mContext.getString(R.string.fail_to_load_image),
                                    Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        AsyncBitmapLoader i = new AsyncBitmapLoader(mContext, picturePath, copyPath);
                        Bitmap bitmap = GalleryBitmapCache.getInstance().getBitmap(picturePath);
                        // The bitmap is loaded into the shared cache only on a miss, then read
                        // back from the cache.
                        if (null == bitmap) {
                            i.loadIntoCache();
                            bitmap = GalleryBitmapCache.getInstance().getBitmap(picturePath);
                        } else if (null != bitmap && !bitmap.isRecycled()) {
                            Logger.debug("EditWidgetFragment", "pic != null");
                        }
                        if (photoPath != null) {
                            StorageManager2 manager = StorageManager2.getInstance(mContext);
                            Logger.debug("EditWidgetFragment", "addPictureFormGallary: mPhotoPath=" + photoPath);
                            manager.copyFileChecked(new File(picturePath), new File(photoPath));
                        } else if (bitmap == null) {
                            Logger.error("EditWidgetFragment", "pic is null");
                        } else if (photoPath == null) {
                            Logger.error("EditWidgetFragment", "mPhotoPath is null");
                        }
                        // Thumbnails and the scoped-storage copy run as a separate pool task, so
                        // they do not hold up the span insertion that follows.
                        ThreadPoolUtils.execute(() -> this.saveMediaCopy(photoPath));

                        return new Triple<String, EmptyNotesImageSpan, String>(copyPath, emptyImageSpan, picturePath);
                    }
                    return null;
                }

                private void saveMediaCopy(String photoPath) {
                    StaticUtils.createAllThumbnails(mContext, photoPath);
                    StorageManager2.getInstance(mContext).copyPicIfScoped(photoPath);
                }

                // Inserts one picture at the cursor. The span always covers exactly marker + name
                // + marker. Any newline added before or after the markers stays outside the span,
                // so the touch lookup can strip 15 characters from each end.
                public void insertPictureSpan(Triple<String, EmptyNotesImageSpan, String> triple) {
                        Logger.debug("EditWidgetFragment", "onEnd start " + b);
                        if (triple != null) {
                            String copyPath = triple.first;
                            EmptyNotesImageSpan emptyImageSpan = triple.second;
                            String picPath = triple.third;
                            Editable tempEditable = contentEditText.getEditableText();
                            int leng = contentEditText.getSelectionStart();
                            String imageBrake = null;
                            int start = 0;
                            int end = 0;
                            // If the character before the cursor is already a newline, no leading
                            // newline is added. Otherwise one is prepended so the picture starts
                            // on its own line.
                            boolean isEnterKeyBackSpace = leng - 1 >= 0
                                    && "\n".equals(contentEditText.getText().toString().substring(leng - 1, leng));
                            if (isEnterKeyBackSpace) {
                                // Only the last picture of the batch gets a trailing newline.
                                // Earlier pictures are followed directly by the next one.
                                if (b == insertPosition2 - 1 || (0 == insertPosition2 && b == endIndex - 1)) {
                                    imageBrake = "__END_OF_PART__" + copyPath
                                            + "__END_OF_PART__" + "\n";
                                    start = 0;
                                    // Example with a 5-character name: the text is 31 characters
                                    // long, and the span is [0, 35 - 5) = [0, 30), which leaves
                                    // out the trailing newline.
                                    end = imageBrake.length() + start - 1;
                                } else {
                                    imageBrake = "__END_OF_PART__" + copyPath
                                            + "__END_OF_PART__";
                                    start = 0;
                                    end = imageBrake.length() + start;
                                }
                            } else {
                                if (b == insertPosition2 - 1 || (0 == insertPosition2 && b == endIndex - 1)) {
                                    imageBrake = "\n" + "__END_OF_PART__"
                                            + copyPath + "__END_OF_PART__" + "\n";
                                    start = 1;
                                    // Example with a 5-character name: the text is 37 characters
                                    // long, and the span is [1, 36). The newline on each side
                                    // stays outside the span.
                                    end = imageBrake.length() + start - 2;
                                } else {
                                    imageBrake = "\n" + "__END_OF_PART__"
                                            + copyPath + "__END_OF_PART__";
                                    start = 1;
                                    end = imageBrake.length() + start - 1;
                                }
                                // The leading newline moves the picture one character forward, so
                                // the paragraph clearing below targets the start of the picture
                                // text.
                                leng += 1;
                            }
                            if (emptyImageSpan != null) {
                                SpannableString fileDisplayName = new SpannableString(imageBrake);
                                fileDisplayName.setSpan(emptyImageSpan, start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (contentEditText.getSelectionStart() >= 0) {
                                    Logger.debug("EditWidgetFragment",
                                            "---insert [Enter Key]=" + imageBrake + "---SelectionStart="
                                            + contentEditText.getSelectionStart());
                                    tempEditable.insert(contentEditText.getSelectionStart(),
                                            fileDisplayName);
                                } else {
                                    Logger.debug("EditWidgetFragment",
                                            "---insert [Enter Key] 2=" + imageBrake + "---");
                                    tempEditable.insert(contentEditText.getText().length(),
                                            fileDisplayName);
                                }
                            } else {
                                // When no span could be created, a placeholder bitmap is inserted
                                // under the picture's file name instead. The drawable is chosen by
                                // whether the language is Simplified Chinese.
                                if (LanguageUtils.isChineseSimplified()) {
                                    addPictureImageSpan(EmptyImageSpanEssentialUtils.getFileName(picPath),
                                            BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_chinese));
                                } else {
                                    addPictureImageSpan(EmptyImageSpanEssentialUtils.getFileName(picPath),
                                            BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_eng));
                                }
                            }
                            // leng was taken before the insertion, plus one when a newline was
                            // prepended.
                            clearParagraphSpan(leng, leng);
                            expandContentHeight();
                        } else {
                            Toast.makeText(editWidget, mContext.getString(R.string.fail_to_load_image),
                                    Toast.LENGTH_SHORT).show();
                        }
                        Logger.debug("EditWidgetFragment", "onEnd end " + b);
                    }
            });
        }
        ThreadPoolUtils.executeSequentially(tasks, editWidget);
    }

    /**
     * This is the single-picture path, run synchronously on the calling thread. Unlike the gallery
     * path, the picture always gets a trailing newline.
     */
    private void addPictureFromScanner(String scannerPath) {
        Logger.debug("EditWidgetFragment", "addPictureFormScanner  picturePath=" + scannerPath);
        if (scannerPath != null) {
            pictureFile = new File(scannerPath);
            EmptyNotesImageSpan emptyImageSpan = imageInserter.createSpan(scannerPath, 4,
                    8, keepOriginal);
            // The copy destination comes from the inserter's last directory after createSpan.
            // Everything below depends on it being non-null.
            cameraPath = imageInserter.getLastDirectory();
            String copyPath = emptyImageSpan != null ? emptyImageSpan.getFileName() : null;
            Logger.debug("EditWidgetFragment", "cpoyPath=" + copyPath);
            AsyncBitmapLoader i = new AsyncBitmapLoader(mContext, scannerPath, copyPath);
            Bitmap bitmap = GalleryBitmapCache.getInstance().getBitmap(scannerPath);
            if (null == bitmap) {
                i.loadIntoCache();
                bitmap = GalleryBitmapCache.getInstance().getBitmap(scannerPath);
            } else if (null != bitmap && !bitmap.isRecycled()) {
                Logger.debug("EditWidgetFragment", "pic != null");
            }
            if (cameraPath != null) {
                StorageManager2 manager = StorageManager2.getInstance(mContext);
                Logger.debug("EditWidgetFragment", "addPictureFormScanner: mPhotoPath=" + cameraPath);
                manager.copyFileChecked(new File(scannerPath), new File(cameraPath));
            } else if (bitmap == null) {
                Logger.error("EditWidgetFragment", "pic is null");
            } else if (cameraPath == null) {
                Logger.error("EditWidgetFragment", "mPhotoPath is null");
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    StaticUtils.createAllThumbnails(mContext, cameraPath);
                    StorageManager2.getInstance(mContext).copyPicIfScoped(cameraPath);
                }
            });

            Editable tempEditable = contentEditText.getEditableText();
            int leng = contentEditText.getSelectionStart();
            String imageBrake = null;
            int start = 0;
            int end = 0;
            if (null != cameraPath) {
                // A null span with a known destination falls back to the placeholder image and is
                // reported as an exception.
                if (emptyImageSpan == null) {
                    if (LanguageUtils.isChineseSimplified()) {
                        Logger.debug("EditWidgetFragment", "emptyImageSpan == nullmPhotoPath=" + cameraPath);
                        addPictureImageSpan(EmptyImageSpanEssentialUtils.getFileName(cameraPath),
                                BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_chinese));
                        VcdExceptionUtils.reportException("WidgetAddPictureFormScanner", "NullPointerException");
                    } else {
                        Logger.debug("EditWidgetFragment", "emptyImageSpan == nullmPhotoPath=" + cameraPath);
                        addPictureImageSpan(EmptyImageSpanEssentialUtils.getFileName(cameraPath),
                                BitmapFactory.decodeResource(getResources(), R.drawable.file_not_exist_eng));
                        VcdExceptionUtils.reportException("WidgetAddPictureFormScanner", "NullPointerException");
                    }
                } else {
                    File file = new File(cameraPath);
                    // The span text is inserted only when the copied file exists. Otherwise the
                    // method ends without inserting anything and without showing a message.
                    if (file.exists()) {
                        Logger.debug("EditWidgetFragment", "addPictureFormScanner  mSelectionStart=" + leng);
                        boolean isEnterKeyBackSpace = leng - 1 >= 0
                                && "\n".equals(contentEditText.getText().toString().substring(leng - 1, leng));
                        if (isEnterKeyBackSpace) {
                            imageBrake = "__END_OF_PART__"
                                    + file.getName() + "__END_OF_PART__" + "\n";
                            start = 0;
                            // Example with a 5-character name: the text is 31 characters long, and
                            // the span is [0, 30).
                            end = imageBrake.length() + start - 1;
                        } else {
                            imageBrake = "\n" + "__END_OF_PART__"
                                    + file.getName() + "__END_OF_PART__" + "\n";
                            start = 1;
                            // Example with a 5-character name: the text is 37 characters long, and
                            // the span is [1, 36).
                            end = imageBrake.length() + start - 2;
                            leng += 1;
                        }
                        SpannableString ss = new SpannableString(imageBrake);
                        ss.setSpan(emptyImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (contentEditText.getSelectionStart() >= 0) {
                            Logger.debug("EditWidgetFragment",
                                    "---insert [Enter Key] 3=" + imageBrake + "---SelectionStart="
                                            + contentEditText.getSelectionStart());
                            tempEditable.insert(contentEditText.getSelectionStart(), ss);
                        } else {
                            Logger.debug("EditWidgetFragment", "---insert [Enter Key] 4=" + imageBrake + "---");
                            tempEditable.insert(contentEditText.getText().length(), ss);
                        }
                        clearParagraphSpan(leng, leng);
                    }
                }
            }
        }
    }

    public String getNoteType() {
        return noteState;
    }

    /**
     * A dialog is shown or dismissed only while the activity is alive, because doing this on a
     * finishing or destroyed activity window can throw.
     */
    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && editWidget != null && !editWidget.isFinishing() && !editWidget.isDestroyed()) {
            dialog.show();
        }
    }

    private void dismissDialog2(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && editWidget != null && !editWidget.isFinishing() && !editWidget.isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the title of the note loaded for this page in the title field; the field is left alone
     * when it already holds that title.
     */
    public void applyTitle(NoteData note) {
        if (note == null || titleEditText == null) {
            return;
        }
        String title = note.editTitle != null ? note.editTitle : "";
        if (!TextUtils.equals(titleEditText.getText(), title)) {
            titleEditText.setText(title);
        }
    }

    /**
     * Opens the picture of the span in an image editor, which saves it in place; the span shows
     * the edited picture once the note is drawn again.
     */
    @Override
    public void insertImage(EmptyNotesImageSpan selectedSpan) {
        if (selectedSpan == null || TextUtils.isEmpty(selectedSpan.getFileName())) {
            return;
        }
        FileUtils2 fileUtil = FileUtils2.getInstance(mContext);
        File picture = new File(fileUtil.getPicturePath(".vivoNotes") + "/" + selectedSpan.getFileName());
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(fileUtil.createPhotoFileProviderUri(editWidget, intent, picture, 2), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NoteLog.e(TAG, "<insertImage> no image editor: " + e);
        }
    }

    /** The focused edit state follows the content while it has focus. */
    private void onEditFocusChange(View view, boolean hasFocus) {
        if (hasFocus && focusState != null && view instanceof LinedEditText) {
            focusState.setEditText((LinedEditText) view);
        }
    }

    /** The text a record stands as in the note's content. */
    private String getRecordTag() {
        return "__RECORD__";
    }

    /** A copy of the edit text's text with its spans, or null when it has none. */
    private Editable cloneEditable(EditText editText) {
        Editable text = editText.getText();
        return text == null ? null : Editable.Factory.getInstance().newEditable(text);
    }

    /**
     * After entering edit mode by a tap (cursor shown where tapped) or a long press (no cursor,
     * the selection handles are shown), the cursor and the undo/redo buttons follow.
     */
    private void updateEditState(boolean showCursor, boolean isTap) {
        contentEditText.setCursorVisible(showCursor);
        editWidget.updateTitleButtons();
    }

    /** The bottom bars take the note's skin. */
    private void initBottomBars() {
        int skinMode = noteEditor.getNoteInfo().getSkinType();
        bottomToolbar.applySkin(skinMode, true);
        bottomToolbar2.applySkin(skinMode, true);
        bottomToolbar3.applySkin(skinMode, true);
    }

    /** Before a recording starts: playback stops and the keyboard goes. */
    private void prepareForRecord() {
        releaseRecorder();
        hideSoftKeyboard();
    }

    @Override
    public void prepareForPlayback() {
        releaseRecorder();
    }

    @Override
    public void resetRecorderState() {
        resetRecorder();
    }

    /** Height in dp of a record span in this editor. */
    @Override
    public int getDefaultRequestCode() {
        return 70;
    }

    /** When the more menu closes, the title buttons show the editor's state again. */
    private void refreshMenu(boolean showing) {
        if (!showing) {
            editWidget.updateTitleButtons();
        }
    }

    /** A checkbox ticked while viewing is saved at once. */
    private void refreshCheckboxState() {
        saveNote();
    }

    /** Saves the note before the page is closed from outside (finish, visit mode, font change). */
    private void closeNote() {
        autoSave();
    }

    /** Whether the note holds only text: no pictures, attachments or records. */
    private boolean isTextOnly() {
        return attachmentCount == 0 && recorderMap.isEmpty();
    }

    /** Whether the record of the span is playing (states 18 and 19). */
    private boolean isPlayingRecordSpan(RecordSpan span) {
        if (span == null || span.getRecord() == null) {
            return false;
        }
        int state = span.getRecord().duration;
        return state == 18 || state == 19;
    }

    /** Whether the touch lies on a record span of the edit text. */
    private boolean isTouchingRecordSpan(LinedEditText editText, MotionEvent event) {
        int offset = editText.getOffsetForPosition(event.getX(), event.getY());
        if (offset < 0) {
            return false;
        }
        RecordSpan[] spans = editText.getEditableText().getSpans(offset, offset, RecordSpan.class);
        for (RecordSpan span : spans) {
            if (span.isInsideSpan(event.getX())) {
                return true;
            }
        }
        return false;
    }

    /** Downs go to the doodle view while it is shown. */
    private boolean shouldInterceptDown(MotionEvent event) {
        return tuyaView != null && tuyaView.getVisibility() == View.VISIBLE;
    }

    /** After the user went to the app settings from the permission dialog, the dialogs close. */
    private void onSettingsDialogConfirmed() {
        dismissDialogs(0);
    }

    private boolean textDeleted;

    private void setTextDeleted(boolean deleted) {
        textDeleted = deleted;
    }

    /** A tap on a locked note asks for the password. */
    private void handleLockedTouch() {
        launchSettings(10);
    }

    private void setDirtyFlagOn(boolean dirty) {
        setModified(dirty);
    }

    /** Set for a right-to-left layout, where touch offsets are matched one character later. */
    private final boolean featureEnabled = StaticUtils.isRtlLayout();

    public void updateFolderLabel(FolderItem folderInfo) {
        if (folderInfo != null) {
            this.folderLabel.setText(folderInfo.getName());
        }
    }

    /**
     * Each of these actions runs only in edit or add mode, and only when the style becomes active.
     */
    public void onStyleStateChanged(boolean isActive, int stypeId) {
        switch (stypeId) {
            case 131:
                if ((EditorActions.actionEdit.equals(noteState)
                        || EditorActions.actionAdd.equals(noteState)) && isActive) {
                    startCameraScan();
                }
                break;
            case 132:
                if ((EditorActions.actionEdit.equals(noteState)
                        || EditorActions.actionAdd.equals(noteState)) && isActive) {
                    onSpeechClick();
                }
                break;
            case 128:
                if ((EditorActions.actionEdit.equals(noteState)
                        || EditorActions.actionAdd.equals(noteState)) && isActive) {
                    if (4 == editWidget.mOperation) {
                        startOrdinaryRecord();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showFolderChooser() {
        FolderSelectorHandler.getInstance().show2(editWidget, new long[]{noteEditor.getNoteInfo()
                .getId()}, toolbarIcon, (int) noteEditor.getNoteInfo().getSortKey(), folderCallback);
        hideSoftKeyboard();
    }

    /**
     * The command queue is suspended for the insert and resumed after it. Keep the two calls
     * paired, or later edits run with the queue still suspended.
     */
    public void insertText(int index, CharSequence text) {
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
        contentEditText.getEditableText().insert(index, text);
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
    }

    /**
     * Switches to edit mode and shows the keyboard. While auto-link is on, the text is first
     * rebuilt from the stored note content with plain cursor movement.
     */
    public void reloadEditor(int position, boolean isTap) {
        if (EditorActions.actionView.equals(noteState)) {
            switchToEditMode(true, true);
        }
        if (contentEditText.getAutoLinkMask() != 0) {
            contentEditText.setAutoLinkMask(0);
            contentEditText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            SpannableStringBuilder builder = applyImageSpans(new SpannableStringBuilder(noteEditor.getNoteInfo().getContent()));
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
            contentEditText.setText(builder);
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
            removeSpanAt(-1, (String) null);
            addInsertedImageSpans(builder.toString());
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
            refreshEditText();
            CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
            // For position 0, the cursor is placed at 1 first, and then the requested position is
            // applied.
            if (position == 0) {
                setCursorPosition(1);
            }
            setCursorPosition(position);
        }
        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        showSoftKeyboard(contentEditText);
        // In free-form window mode, the bottom toolbar is hidden. Otherwise it is shown.
        if (StaticUtils.isWindowModeFreeForm(editWidget)) {
            bottomToolbar2.setVisibility(View.GONE);
            setToolbarVisible(false);
        } else {
            bottomToolbar2.setVisibility(View.VISIBLE);
            setToolbarVisible(true);
        }
        expandContentHeight();
        // A long press passes false as the first argument, and a plain tap passes true.
        if (longPressed) {
            updateEditState(false, isTap);
        } else {
            updateEditState(true, isTap);
        }
        editWidget.lockPager();
        // The limit toast appears when there are more than 9999 visible characters (10000 or
        // more). activeNoteCount then blocks repeats until the next save resets it.
        if (9999 < StaticUtils.countVisibleChars((CharSequence) contentEditText.getText()
                .toString()) && activeNoteCount == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.reach_max_words),
                    Toast.LENGTH_SHORT).show();
            activeNoteCount = 1;
        }
        dismissDialogs(0);
    }

    /**
     * The note is marked modified only on a real change. When there is no stored title, an empty
     * entry does not count as a change. When there is a stored title, any difference, including
     * clearing it, does.
     */
    public void updateNoteTitle() {
        Logger.debug("EditWidgetFragment", "---updateNoteTitle---");
        if (titleEditText != null) {

            String originalTitle = noteEditor.getNoteInfo().getTag();
            String title = titleEditText.getText().toString();
            if (originalTitle == null) {
                if (!TextUtils.isEmpty(title)) {
                    setModified(true);
                    noteEditor.getNoteInfo().setTag(title);
                }
            } else if (!originalTitle.equals(title)) {
                setModified(true);
                noteEditor.getNoteInfo().setTag(title);
            }
        }
    }

    public void setEditTitle(String content) {
        Logger.debug("EditWidgetFragment", "---setEditTitle---");
        if (titleEditText != null) {
            titleEditText.setText(content);
        }
    }

    private void hideBottomToolbar() {
        bottomToolbar2.setVisibility(View.GONE);
        setToolbarVisible(false);
    }

    public void applyPhotoUri() {
        noteEditor.getNoteInfo().setNoteUri(noteUri);
        noteEditor.getNoteInfo().setDirty(false);
    }

    private void refreshNoteViews() {
        titleView.setText(noteEditor.getNoteInfo().title);
        alarmHintText.setText(noteEditor.getNoteInfo().getTimeText());
        String infoText = String.format(mContext.getResources().getString(R.string.count_note_word),
                wordCount);
        dateText.setText(infoText);
        // The last edit time is reset whenever the views are refreshed.
        lastEditTime = 0;
        // Alarm state is shown only in view mode.
        if (STATE_EDIT.equals(noteState)) {
            if (noteEditor.hasAlarm()) {
                showAlarmTime(true, noteEditor.getNoteInfo().getAlarmParts(), false);
            } else {
                showAlarmTime(false, null, false);
            }
        }
    }

    private void refreshFolderLabel() {
        applyTheme(noteEditor.getNoteInfo().getSkinType());
    }

    public static int saveCount = 0;
    private StateButton toolUnderlineButton;
    private StateButton toolSpeechButton;
    private StateButton btnPosition;
    private StateButton timeButton;
    private StateButton dateButton;
    private StateButton penButton;
    private StateButton eraserButton;

    private AlertDialog tipsDialog;
    private VivoContextListDialog contextListDialog;
    private boolean isSaved = false;
    private int wordsNumber = 0;
    private boolean attaGridviewFlag = false;
    private long usedValue = 0L;
    public boolean isLocal = false;
    private boolean confirmDialogRequested = false;
    private boolean focusChange = false;
    private boolean isInsertTable = false;

    private boolean isAlarmDeleted = false;


    private void initCursor(Intent intent) {
        Logger.debug("EditWidgetFragment", "<initCursor>");
        noteEditor.setState(noteState);
        noteEditor.setPendingFlag(this.position);

        // The query depends on the entry source. Recycle-bin notes only need dirty<2. Hiboard
        // notes must also be unlocked (has_passwd<2), have is_default=3 and use id sort order.
        // Other notes use dirty<2 and has_passwd<2. A null intent loads with no filter.
        if (intent != null) {

            String searchConditon = "";
            if (editWidget.mIsRecyle) {
                noteEditor.loadNote(intent.getStringExtra("searchText"), "dirty<2", "", sortOrder);
            } else if (editWidget.isFromHiboard()) {
                searchConditon = "dirty<2 AND has_passwd<2 AND is_default=3";
                noteEditor.loadNote("", searchConditon, NotesUtils.getIdSortOrder(), sortOrder);
            } else {
                noteEditor.loadNote(intent.getStringExtra("searchText"), "dirty<2 AND has_passwd<2", "", sortOrder);
            }
            noteUri = noteEditor.getNoteInfo().getUri();
            // isLocal is true only when the stored local state is exactly 1.
            isLocal = noteEditor.getNoteInfo().getLocalState() == 1;
            switchToReadMode();
            wordsNumber = 0;
        } else
            noteEditor.loadNote("", "", "", sortOrder);

        List<? extends EditWidget.NoteItem> noteList = editWidget.getNoteList();
        // Writes the loaded id and local flag back into the list entry only when mLocalPosition is
        // a valid index, so an empty list or a position of -1 is ignored.
        if (null != noteList && !noteList.isEmpty() && position >= 0 && position < noteList.size()) {
            noteList.get(position).noteId = (int) noteEditor.getNoteInfo().getNoteId();
            noteList.get(position).isLocal = isLocal;
        }
    }

    private void enterEditMode() {
        setEditMode(STATE_NEW);
        setEditModeFlag(true);
        if (!StaticUtils.isWindowModeFreeForm(editWidget)) {
            // Without free-form windowing, the keyboard is forced hidden only for launchMode 5 or
            // 2. In free-form windows it is always forced hidden.
            if (5 == launchMode || 2 == launchMode) {
                editWidget.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } else {
            editWidget.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        bottomToolbar2.setVisibility(View.VISIBLE);
        setToolbarVisible(true);
    }

    private void exitEditMode() {
        setEditMode(STATE_EDIT);
        setEditModeFlag(false);

        // Leaving edit mode resets the shared saveCount and marks the note as saved.
        saveCount = 0;
        isSaved = true;
        editWidget.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void showReminder(long alarmTime) {
        // -1 means no alarm, and nothing is shown. The three strings are ordered date, time,
        // weekday.
        if (alarmTime != -1) {

            noteEditor.setAlarmTime(alarmTime);
            isAlarmDeleted = true;
            String[] alarmShowTimes = {
                    DateUtils.formatDateTime(mContext, alarmTime, DateUtils.FORMAT_SHOW_DATE),
                    DateUtils.formatDateTime(mContext, alarmTime, DateUtils.FORMAT_SHOW_TIME),
                    DateUtils.formatDateTime(mContext, alarmTime, DateUtils.FORMAT_SHOW_WEEKDAY) };// UI上的提醒时间文字
            // An alarm time that is now or already past shows the timeout text in all three
            // fields.
            if (alarmTime <= System.currentTimeMillis()) {
                alarmShowTimes[0] = mContext.getString(R.string.timeout);
                alarmShowTimes[1] = mContext.getString(R.string.timeout);
                alarmShowTimes[2] = mContext.getString(R.string.timeout);
            }
            showAlarmTime(true, alarmShowTimes, true);
        }
    }

    private void saveNote() {
        doSave(false);
    }

    private void doSave(boolean isDraft) {
        this.updateNoteTitle();
        if (contentEditText != null) {
            Editable editable;
            // Works on a copy of the editor text. If the copy fails, nothing is saved and only a
            // log entry is written.
            try {
                editable = Editable.Factory.getInstance().newEditable(contentEditText.getEditableText());
            } catch (Exception e) { // not to notify user, just log it
                Logger.error("EditWidgetFragment", "doHelpSave exception, " + e.toString());
                return;
            }

            noteEditor.getNoteInfo().setContent(editable.toString());
            noteEditor.getNoteInfo().setUri(noteUri);
            noteEditor.getNoteInfo().setEdited(isEdited);
            noteEditor.getNoteInfo().setAttachmentFlag(attaGridviewFlag);
            noteEditor.getNoteInfo().setAttachmentPaths(attachmentPaths);
            // is_default=3 marks notes created from Hiboard. The Hiboard query in initCursor and
            // the check in clearEmptySketch select on this same value.
            if (editWidget.isFromHiboard()) {
                noteEditor.getNoteInfo().setIsDefault(3);
            }

            // Spans and the font style range are taken from the same copy that supplied the
            // content string, so all three describe the same text.
            updateSpans(editable);
            noteEditor.setState(noteState);
            noteEditor.setFontStylePosition(getTextRange(-1, -1, editable));

            noteEditor.doSave2(isDraft);
        } else {
            Logger.error("EditWidgetFragment", "doSave mContent is empty");
        }
    }

    /**
     * 初始化工具条
     */
    public void refreshBottomButtons() {
        // Returns early when the view has not been inflated yet. The skin bar is created on first
        // use.
        if (rootView == null) {
            Logger.error("EditWidgetFragment", "changeSkinOperation fragment is not initialized, layout is null!");
            return;
        }
        if (fontBarLayout == null) {
            initSkinBar();
        }
        if (EditorActions.actionView == noteState) {
            showBottomSelector(boldButton, fontBarLayout);
        } else {
            showBottomSelector(btnSketchMode, fontBarLayout);
        }
        VcdAssistantUtils.sendEventWithVarargs("015|000|01|040", true, "module_name", "6");
        VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "7");
    }

    public void onMenuDismiss() {
        refreshMenu(false);
    }

    public void hidePanels() {
        rootLayout.setVisibility(View.GONE);
        editTitleInfoContainer.setVisibility(View.GONE);
    }

    /**
     * 标记内容是否已修改
     */
    private void setModified(boolean modified) {
        noteEditor.getNoteInfo().setModified(modified);
        // Only a true value sets isAlarmDeleted. Passing false leaves it as it was.
        if (modified) {
            isAlarmDeleted = true;
        }
    }

    /**
     * 切换当前编辑状态
     */
    private void setEditMode(String state) {
        // Repeating the current state does nothing, so noteEditor and BitmapTransformer are only
        // updated on a real change. state must not be null.
        if (state.equals(noteState)) {
            return;
        }
        noteState = state;
        noteEditor.setState(state);
        BitmapTransformer.setMode(state);
    }

    private void updateSpeechDuration() {
        String curTime = StaticUtils.formatMinSec(speechHelper.getRecordDuration());
        Logger.verboseIfEnabled("EditWidgetFragment", "<updateSpeechDuration> recordCurTime: " + curTime);
        speechDurationText.setText(curTime);
    }

    public void registerSaveListener() {
        noteEditor.setCallback(new NoteSavingListener());
    }

    /**
     * 记录是否处于编辑模式
     */
    private void setEditModeFlag(boolean newFlag) {
        // VoiceUtils.isInEditMode is static, and it is written only when hasEditWidget returns
        // true.
        if(hasEditWidget()) {
            Logger.debug("EditWidgetFragment", "isInEditMode=" + newFlag);
            VoiceUtils.isInEditMode = newFlag;
        }
    }

    public void attachSpeechListener() {
        SpeechRecognizeCallback callback = new SpeechRecognizeCallback();
        if (speechHelper != null)
            speechHelper.setCallback(callback);
    }

    /**
     * 根据语音识别的结果输出到相应的EditActivity中的内容
     */
    private void fillNoteText(int start, int length, String title, String content) {
        if (!TextUtils.isEmpty(title) && null != titleEditText) {
            titleEditText.setText(title);
            // Titles where start + length exceeds 64 put the cursor at the end of the title.
            // Otherwise the cursor goes to start + length.
            if (start + length > 64) {
                titleEditText.setSelection(titleEditText.length());
            } else {
                titleEditText.setSelection(start + length);
            }
        }
        if (!TextUtils.isEmpty(content) && null != titleEditText) {
            // Recognized content is placed at the very start of the body, followed by a newline.
            contentEditText.getEditableText().insert(0, content + "\n");
        }
    }

    /**
     * 判定标题是否为空。
     * 
     * @return
     */
    public boolean isTitleEmpty() {
        // A missing title view, a null editable or blank text all count as empty.
        if (null == titleEditText)
            return true;
        return (null == titleEditText.getEditableText() || StaticUtils.isBlankText(titleEditText.getEditableText().toString()));
    }

    /**
     * 内容保存。
     */
    public void autoSave() {
        // Saves only in add or edit state, and only when the note is marked modified. It saves as
        // a draft, whereas saveNote saves with isDraft false.
        if (STATE_NEW.equals(noteState) || MODE_EDIT.equals(noteState)) {
            if (null != noteEditor && null != noteEditor.getNoteInfo() && noteEditor.getNoteInfo().isModified()) {
                Logger.debug("EditWidgetFragment", "doSaveTask start");
                long saveNoteStartTime = System.currentTimeMillis();
                doSave(true);
                Logger.debug("EditWidgetFragment", "doSaveTask end, " + (System.currentTimeMillis() - saveNoteStartTime));
            }
        }
    }

    private void setToolbarVisible(boolean visible) {
        if (editWidget != null) {
            editWidget.setRightIconVisible(visible);
        }
    }

    public void initSpeechSdk() {
        Logger.debug("EditWidgetFragment", "<initSpeechSDK>");
        // The shared SpeechHelper instance is fetched on first use. init runs on every call.
        if (null != speechHelper) {
            speechHelper.init();
        } else {
            Logger.debug("EditWidgetFragment", "<initSpeechSDK> mSpeechHelper == null, init!");
            speechHelper = SpeechHelper.getInstance();
            speechHelper.init();
        }
    }

    private void showClearHiboardDialog() {
        Logger.debug("EditWidgetFragment", "<showHiboardClearDialog>");
        int theme = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(true)
                : R.style.NoteAlertDialog;
        // Not cancelable, so the only way out is the button, which deletes the note if it has a
        // uri and then finishes the activity.
        AlertDialog hiboardClearDialog = new AlertDialog.Builder(editWidget, theme)
                .setTitle(R.string.tips)
                .setMessage(R.string.clean_reset_make_memorandum)
                .setPositiveButton(R.string.bill_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri noteUri = noteEditor.getNoteInfo().getUri();
                        Logger.debug("EditWidgetFragment", "<showHiboardClearDialog> delete empty note from hiboard, uri=" + noteUri);
                        if (noteUri != null) {
                            NotesApplication.getInstance().getContentResolver().delete(noteUri, null, null);
                        }
                        editWidget.finish();
                    }
                }).setCancelable(false)
                .create();
        hiboardClearDialog.show();
    }

    private boolean clearEmptySketch() {
        boolean handled = false;
        // Acts only for Hiboard notes with is_default 3, and only when EditorUtils.isNoteEmpty
        // reports false. It returns true when it has shown the dialog or deleted the note.
        if (editWidget.isFromHiboard() && 3 == noteEditor.getNoteInfo().getIsDefault()) {
            if (!EditorUtils.isNoteEmpty(noteEditor.getNoteInfo(), contentEditText, titleEditText)) {
                // 第一次出现清空对话框时弹框提示，之后直接删除便签并结束该Activity
                boolean isNeedShowDialog = (Boolean) PreferenceUtils.getPreference(NotesApplication.getInstance(),
                        "hiboard_preference", "is_need_show_clear_dialog", true);
                if (isNeedShowDialog) {
                    showClearHiboardDialog();
                    // The flag is cleared right after the first dialog, so the dialog appears at
                    // most once. Later calls delete the note and finish straight away.
                    PreferenceUtils.commitPreference(NotesApplication.getInstance(), "hiboard_preference",
                            "is_need_show_clear_dialog", false);
                } else {
                    Uri noteUri = noteEditor.getNoteInfo().getUri();
                    Logger.debug("EditWidgetFragment", "<showHiboardClearDialog> delete empty note from hiboard, uri=" + noteUri);
                    if (noteUri != null) {
                        NotesApplication.getInstance().getContentResolver().delete(noteUri, null, null);
                    }
                    editWidget.finish();
                }
                handled = true;
            }
        }
        Logger.debug("EditWidgetFragment", "<clearHiboardSketchIfNeed> result=" + handled);
        return handled;
    }

    private void loadHiboardSketch() {
        // The stored Hiboard sketch is loaded only for new notes from Hiboard. It is marked
        // modified so autoSave will store it, and the preference is then emptied so the text is
        // loaded only once.
        if (editWidget.isFromHiboard() && STATE_NEW.equals(action)) {
            String sketchText = (String) PreferenceUtils.getPreference(NotesApplication.getInstance(), "hiboard_preference",
                    "sketch_text", "");
            if (!TextUtils.isEmpty(sketchText)) {
                Logger.debug("EditWidgetFragment", "load hiboard sketch old sp");
                contentEditText.setText(sketchText);
                setModified(true);
                setCursorPosition(contentEditText.getText().length());
                PreferenceUtils.commitPreference(NotesApplication.getInstance(), "hiboard_preference",
                        "sketch_text", "");
            }
        }
    }

    public void requestContentLayout() {
        contentEditText.requestLayout();
    }

    /**
     * 分屏后更新显示
     */
    public void updateAfterConfigurationChanged() {
        updateTitleHeight();
        // The width cache is cleared before the record spans are reset and updated, so they are
        // measured again for the new window size.
        RecordUtils.clearWidthCache();
        resetRecordSpans();
        recordManager.updateRecordSpans();

        TableUtils.reloadTableOnConfigurationChanged(contentEditText);

        // In view state, the title area is made slidable or fixed depending on multi-window mode
        // and on whether bottomSpacer currently sits in pictureContainer. Any other state switches
        // to edit mode and hides the toolbar in free-form windows.
        if (EditorActions.actionView.equals(noteState)) {
            if (StaticUtils.isInMultiWindowMode(editWidget) && pictureContainer != bottomSpacer.getParent()) {
                Logger.debug("EditWidgetFragment", "<updateAfterConfigurationChanged> title area need to slide.");
                showTitleInfoInEditState();
            }

            if (!StaticUtils.isInMultiWindowMode(editWidget) && pictureContainer == bottomSpacer.getParent()) {
                Logger.debug("EditWidgetFragment", "<updateAfterConfigurationChanged> title area remove slippability.");
                moveTitleInfoLayoutNotSlid(true);
                initTitleInfoViews();
            }
        } else {
            switchToEditMode(false, true);
            if (StaticUtils.isWindowModeFreeForm(editWidget)) {
                this.setToolbarVisible(false);
            } else {
                this.setToolbarVisible(true);
            }
        }

        if (null != overlayLayout && overlayLayout.getVisibility() == View.VISIBLE) {
            hideBottomSelector(0);
        }
    }

    private TableSpan findTableSpanAt(MotionEvent event) {
        return findSpanAt(event, TableSpan.class);
    }

    /**
     * Returns the first span of the given class, in getSpans order, whose range contains the
     * touched offset, or null if there is none. Both ends of the range count as inside. With
     * featureEnabled set, a touch also matches when the offset one past it falls in the range, and
     * the pos >= 0 guard is not applied.
     */
    private <T> T findSpanAt(MotionEvent event, Class<T> spanClass) {
        T[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), spanClass);
        int pos = contentEditText.getOffsetForPosition(event.getX(), event.getY());
        for (T span : spans) {
            int spanStart = contentEditText.getEditableText().getSpanStart(span);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            // Example: a span covering 10..20 matches pos 9 only with featureEnabled (9 + 1 = 10),
            // while pos 20 matches in both modes.
            if ((!featureEnabled && pos >= 0 && pos >= spanStart && pos <= spanEnd)
                    || (featureEnabled && pos + 1 >= spanStart && pos + 1 <= spanEnd)
                    || (featureEnabled && pos >= spanStart && pos <= spanEnd)) {
                Logger.debug("EditWidgetFragment", "is click on: " + spanClass);
                return span;
            }
        }
        return null;
    }

    // 点击touch位置是否在span上，若是则将touch event交给span
    private boolean onTableTouch(View v, MotionEvent event) {
        if (!scrollView.isTableTouchEnabled())
            return false;
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && !consumeLongClick) {
            return false;
        }
        TableSpan span = findTableSpanAt(event);
        if (span == null) {
            consumeLongClick = false;
            return false;
        }

        consumeLongClick = true;
        // When the tag stored on tableLayout under this key equals the span's start offset, the
        // event is consumed here and not passed on to the span.
        Object startTag = tableWrapperLayout.getTag(50331648);
        if (startTag instanceof Integer && (Integer) startTag == contentEditText.getText().getSpanStart(span)) {
            return true;
        }

        // The static downY field is not written here. The down position is kept in spanDownX and
        // spanDownY for the move case.
        int touchY = (int) event.getY();
        int touchX = (int) event.getX();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            spanDownY = touchY;
            spanDownX = touchX;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (EditorActions.actionView.equals(getNoteType())) {
                editWidget.unlockPager();
            }
            consumeLongClick = false;
            break;

        case MotionEvent.ACTION_MOVE:
            // If the vertical distance from the down point is larger than the horizontal one, the
            // scroll view's parent may intercept again, so vertical scrolling keeps working.
            float deltaY = touchY - spanDownY;
            if (Math.abs(touchX - spanDownX) < Math.abs(deltaY)) {
                scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            // A horizontal drag inside the table's height that the span cannot take locks the
            // pager and stops the scroll view from intercepting. ACTION_UP or ACTION_CANCEL
            // unlocks the pager again in view state.
            if (EditorActions.actionView.equals(getNoteType())
                    && touchY <= span.getBottom()
                    && !span.canDragTo(touchX)) {
                editWidget.lockPager();
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
            break;

        default:
            break;
        }
        return span.onTouch(v, event);
    }

    private boolean isTableStartAt(int offset) {
        boolean ret = false;

        TableSpan[] spans = this.contentEditText.getEditableText().getSpans(0,
                this.contentEditText.getText().length(), TableSpan.class);
        for (TableSpan span : spans) {
            // With featureEnabled the offset is matched against each table span's end. Without it,
            // it is matched against the span's start.
            if (featureEnabled && offset == contentEditText.getEditableText().getSpanEnd(span)
                    || (!featureEnabled && offset == contentEditText.getEditableText().getSpanStart(span))) {
                ret = true;
                break;
            }
        }

        Logger.debug("EditWidgetFragment", "isClickOnTableStart ret:" + ret + " clickPosition:" + offset);
        return ret;
    }

    /**
     * Inserts a table at the cursor.
     */
    private void insertTable() {
        VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "8");
        dismissDialogs(0);
        switchToEditMode(false, true);

        // check if the total attachments have exceeded the limit
        if (!checkAttachmentLimit(3)) {
            return;
        }

        if (TableUtils.isTableLimitReached(mContext, contentEditText)) {
            Logger.debug("EditWidgetFragment", "insert a new NotesTableSpan, exceed 50 tables");
            return;
        }

        // isInsertTable stays true until the posted runnable runs. handleSpan is called in a later
        // message, after insertTableAtCursor has returned.
        isInsertTable = true;
        TableComponentManager tcm = (TableComponentManager) ComponentManager.getManager(1, this);
        final SpanCountProvider newSpan = tcm.insertTableAtCursor();
        // launchMode goes back to -1 after a table is inserted, so a later enterEditMode no longer
        // applies the launch-specific keyboard mode.
        launchMode = -1;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                isInsertTable = false;
                tcm.handleSpan(newSpan);
            }
        });
    }

    @Override
    public EditText getEditText() {
        return contentEditText;
    }

    @Override
    public void onClick2(ReplacementSpan span) {
        // Fast repeated clicks, and clicks on password-protected notes, are ignored.
        if (StaticUtils.isFastClick())
            return;
        if (hasPassword)
            return;

        ComponentManager.getManager(1, this).handleSpan((SpanCountProvider) span);
        Logger.debug("EditWidgetFragment", "<onClickTableSpan>");

    }

    public int getElapsedTime() {
        // The long difference is truncated to int. Example: maxValue 600 and usedValue 150 give
        // 450.
        return (int) (StaticUtils.maxValue - usedValue);
    }

    @Override
    public SpanRender getSpanStyleHelper() {
        return spanHelper;
    }

    @Override
    public RecordSpan getCurrentRecordSpan() {
        return recordManager.getRecordSpan();
    }

    @Override
    public RecorderListener getRecorderListener() {
        return recordManager;
    }

    @Override
    public HashMap<String, RecordSpan> getRecordSpanMap() {
        return recorderMap;
    }

    @Override
    public int getRecordMode() {
        return currentTableIndex;
    }

    /**
     * Over 150 ms the view's width grows from 0 to maxRight, its height stays 22 dp, and
     * alarmLayout fades in at the same time. Example: halfway through, with maxRight 200, the
     * width is 100.
     */
    private void animateWidth(final View start, final float maxRight) {
        RelativeLayout.LayoutParams arlp = (RelativeLayout.LayoutParams) start.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue != null) {
                    float value = (float) animatedValue;
                    arlp.width = (int) (maxRight * value);
                    arlp.height = StaticUtils.dipToPx(mContext, 22);
                    alarmLayout.setAlpha(value);
                    start.requestLayout();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                alarmLayout.setVisibility(View.VISIBLE);
                if (null != uiHandler) {
                    // The icon appears after 100 ms and the text after 150 ms. Both are skipped
                    // when uiHandler is null.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alarmIcon2.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alarmText.setVisibility(View.VISIBLE);
                        }
                    }, 150);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void showMicPermissionDialog() {
        // The dialog is built once and reused on later calls. Agree stores that it need not be
        // shown again, and cancel only dismisses it.
        if (null == micPermissionDialog) {
            micPermissionDialog = new AlertDialog.Builder(editWidget).setTitle(R.string.permission_statement)
                    .setMessage(R.string.microphone_permission_declaration)
                    .setPositiveButton(R.string.dialog_agree_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotesUtils.saveMicrophonePermission(mContext, false);
                        }
                    }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog2(micPermissionDialog);
                        }
                    }).create();
        }
        showDialog(micPermissionDialog);
    }

    protected boolean isTextMode() {
        // True in both edit and add states.
        return EditorActions.actionEdit.equals(noteState) || EditorActions.actionAdd.equals(noteState);
    }
    private boolean pictureModeChanged = false;
    private StateButton actionButton;
    private StateButton optionButton;
    private StateButton toggleButton;
    private StateButton modeButton;

    @Override
    public void insertTable(final TableSpan span) {
        // An open overlay is closed first so the table overlay is not shown on top of it.
        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            hideBottomSelector(0);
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
                tableWrapperLayout.setTableSkin(noteEditor.getNoteInfo().getSkinType());
                // The touched cell's y is passed before its x.
                tableWrapperLayout.setTableData(tableData, StaticUtils.displayWidth, p.y, p.x);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)tableWrapperLayout.getLayoutParams();
                // The wrapper's own margins are subtracted so the cells land on the span's drawn
                // position.
                lp.setMarginStart(point.x - TableWrapperLayout.marginLeft);
                lp.topMargin = point.y - TableWrapperLayout.marginTop;
                // the tag keeps the span start of the table being edited
                tableWrapperLayout.setTag(0x3000000, contentEditText.getText().getSpanStart(span));
                tableWrapperLayout.setLayoutParams(lp);
                tableWrapperLayout.setVisibility(View.VISIBLE);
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
            if (tableWrapperLayout.getVisibility() == View.VISIBLE) {
                TableComponentManager comp = (TableComponentManager)ComponentManager.getManager(1, null);
                TableSpan span = comp.replaceTableSpan(contentEditText, tableWrapperLayout.getTableData(), -1);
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
                TableTextCommand cmd = new TableTextCommand(new TableTextChange(textChange), tableWrapperLayout,
                        contentEditText);
                // Without a snapshot, the whole current text serves as the old text.
                CharSequence oldText = savedText != null ? savedText : contentEditText.getText().subSequence(0,
                        contentEditText.getText().length());
                CharSequence text = comp.replaceTableContent(contentEditText, tableWrapperLayout.getTableData(), -1);
                // Becomes the old text of the next table change.
                savedText = text;
                int expectTag = 0;
                // A missing tag, or the -1 written when the table closes, gives a start of 0.
                Object object = tableWrapperLayout.getTag(0x03000000);
                if (object instanceof Integer) {
                    expectTag = (Integer)object;
                    expectTag = expectTag >= 0 ? expectTag : 0;
                }

                // The command is dropped and logged when the start lies past the new text.
                if (expectTag <= text.length()) {
                    cmd.initCommand(oldText, text, expectTag, 0, 0, text.length());
                    cmd.setExpectedTag(expectTag);
                    CommandQueue.getInstance().addCommand(cmd);
                    if (EditWidgetFragment.this.editWidget != null) {
                        EditWidgetFragment.this.editWidget.updateTitleButtons();
                    }
                } else {
                    Logger.debug("EditWidgetFragment", "<InnerTableFocusChangedListener onTableTextChanged> start > length");
                }
            }
        }

        @Override
        public void onFocusItemChanged(TableCell cell) {
        }

        @Override
        public void onAvailableWordsChanged(int availableWords) {
            Resources res = mContext.getResources();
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

    private class SpeechRecognizeCallback implements NoteEditorCallback {

        @Override
        public void onNoteIdChanged(long l) {
            // The cast applies to l before the division, so 7500 gives 7. Values beyond int range
            // wrap and may turn negative. Only 0 to 10 seconds are shown.
            int second = (int)l / 1000;
            if (second > 10 || second < 0) {
                return;
            }
            Resources res = mContext.getResources();
            speechHintText.setText(String.format(res.getString(R.string.can_also_say_x_seconds), second));
        }

        @Override
        public void onResult(boolean finalResult, String mResult) {
            try {
                // A reversed range is collapsed to its start before replacing.
                if (selectionStart > selectionEnd) {
                    Logger.error("EditWidgetFragment", "<SpeechRecognizeCallBack getResult> start > end, end = start!");
                    selectionEnd = selectionStart;
                }

                contentEditText.getEditableText().replace(selectionStart, selectionEnd, mResult);

                // selectionStart stays fixed and the end follows the cursor, so each later result
                // replaces the range from the same start.
                selectionEnd = contentEditText.getSelectionStart();
                Logger.verboseIfEnabled("EditWidgetFragment", "<SpeechRecognizeCallBack getResult> start: " + selectionStart
                        + ", end: " + selectionEnd);
            } catch (Exception e) {
                Logger.error("EditWidgetFragment", "<SpeechRecognizeCallBack getResult> e: " + e);
                e.printStackTrace();
                int contentLength = contentEditText.length();
                Logger.debug("EditWidgetFragment", "<SpeechRecognizeCallBack getResult> Exception start: " + selectionStart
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
                        + ", input Pkgname: " + StaticUtils.getDefaultInputMethodPackage(mContext)
                        + ", isShowInputKeyboard: " + isShowInputKeyboard + ", screenHeight: " + screenHeight
                        + ", scollViewHeight: " + scrollViewHeight + ". ";
                VcdAssistantUtils.reportError(603, tipsInfo
                        + VcdAssistantUtils.getStackTraceString(e));
            }
        }

        @Override
        public void onReset() {
            Logger.verboseIfEnabled("EditWidgetFragment", "<SpeechRecognizeCallBack onRecognizeEnd>.");

            if (recordIconView != null) {
                recordIconView.endVoiceAnimation();
            } else {
                Logger.error("EditWidgetFragment", "<SpeechRecognizeCallBack onRecognizeEnd> mSpeechAnimatedView == null!");
            }

            hideTargetLayoutAnimation(animatedLayout);
            speechHintText.setText(mContext.getString(R.string.please_speak));
            uiHandler.removeMessages(4098);
            speechDurationText.setText("00:00");
            if (speechHelper != null && speechHelper.isSpeechStoreEnabled()) {
                recordManager.getRecordSpan();
                if (currentRecordSpan != null) {
                    RecordInfo info = currentRecordSpan.getRecord();
                    // A record in state 2 moves to state 3, and the note is marked modified.
                    if (info != null && info.duration == 2) {
                        info.duration = 3;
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
            Logger.debug("EditWidgetFragment", "<onInitFailed> unable to speech.");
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
            Logger.debug("EditWidgetFragment", "<onRecognizeError> code: " + errorCode + ", msg: " + errorStr);
            // Codes 15000 to 15999 get a network toast. Network type -1 selects the "networking
            // failed" text.
            if (errorCode >= 15000 && errorCode <= 15999) {
                if (NetworkHelper.getInstance().getNetworkType() == -1) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.networking_failed_and_dictation_was_not_possible),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.network_abnormal_unable_to_dictation), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // Other codes toast only when isStarted is false.
                if (!isStarted) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.network_abnormal_unable_to_dictation), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

    }

    private void removePicture(final EmptyNotesImageSpan span) {
        span.removeSpan(contentEditText.getEditableText());
        setModified(true);
        // Removal is saved at once.
        saveNote();
    }

    @Override
    public void removeImage(EmptyNotesImageSpan selectedSpan) {
        VcdAssistantUtils.sendEventWithVarargs("054|001|01|040", true, "module_name", "4");
        // The span is looked up by file name, so the one actually in the text is animated and
        // removed. Removal runs only after the delete animation ends.
        EmptyNotesImageSpan findSpan = EmptyImageSpanEssentialUtils.findSpan(contentEditText.getEditableText(),
            selectedSpan.getFileName());
        if (findSpan != null) {
            AnimateImageView photoView = AnimateImageView.create(mContext, (ViewGroup)contentEditText.getParent());

            findSpan.removeAfterAnimation(contentEditText, photoView, () -> removePicture(findSpan));
        } else {
            Logger.debug("EditWidgetFragment", "EmptyImageSpan is null");
        }

    }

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
            Logger.debug("EditWidgetFragment", "<switchPictureMode> mSmallPicture: " + keepOriginal);
            animatePictureModeChange(span);
        }
    }

    /**
     * Fades the text and images out over 200 ms, switches the mode, then moves a copy of the image
     * from its old rect to its new one.
     */
    private void animatePictureModeChange(EmptyNotesImageSpan span) {
        AnimateImageView imageView = AnimateImageView.create(mContext, pictureContainer);
        imageView.load(contentEditText, span, null);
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
                Rect startRect = new Rect(span.getBounds2());
                applyPictureMode();
                // Posted so the new layout is in place before the span is looked up again.
                uiHandler.post(() -> moveToNewPosition(span, imageView, startRect));
            }

            // the span is rebuilt after the mode change, so look it up again before animating to it
            private void moveToNewPosition(EmptyNotesImageSpan oldSpan, AnimateImageView view, Rect startRect) {
                BitmapCacheHelper.getInstance(mContext).clearAllCache();
                HalfBitmapCache.getInstance().clearAllCache();
                EmptyNotesImageSpan newSpan = EmptyImageSpanEssentialUtils.findSpan(
                        contentEditText.getEditableText(), oldSpan.getFileName());
                if (newSpan != null) {
                    Rect endRect = EmptyImageSpanEssentialUtils.getSpanBounds(newSpan, scrollView);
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
        contentEditText.setBitmapsEnabled(keepOriginal);
        scrollView.refreshContent();
    }

    private void animateImageSwitch(AnimateImageView view, Rect startRect, Rect endRect, EmptyNotesImageSpan span) {
        scrollView.setAnimating(true);
        view.switchMode(startRect, endRect, span, 0, alpha -> onImageAlphaUpdate(alpha),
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
        scrollView.smoothScrollTo(0, span.getTextOffset(contentEditText).y - titleEditText.getHeight() * 2);
    }

    /**
     * Acts only while the floating table is visible: writes its data back into the span and closes
     * it. Saving happens only when editable is true.
     */
    @Override
    public void setEditable(boolean editable) {
        if (tableWrapperLayout.getVisibility() == View.VISIBLE) {
            TableComponentManager comp = (TableComponentManager)ComponentManager.getManager(1, null);
            comp.setData(tableWrapperLayout.getTableData());
            comp.replaceTableSpan(contentEditText, tableWrapperLayout.getTableData(), -1);
            setModified(true);
            if (editable == true) {
                saveNote();
            }

            // -1 marks that no table is being edited.
            tableWrapperLayout.setTag(0x3000000, -1);
            tableWrapperLayout.dismissToolbar();
            tableWrapperLayout.setVisibility(View.GONE);
            contentEditText.setPointIntoViewEnabled(true);
        }
    }

    @Override
    public int getEditorType() {
        return noteEditor.getNoteInfo().getSkinType();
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
                Logger.debug("EditWidgetFragment", "---homekey has touched---");
                // Only ROM versions strictly between 0 and 4 clear flagF.
                if (StaticUtils.getRomVersion() < 4.0f
                        && StaticUtils.getRomVersion() > 0.0f) {
                    StaticUtils.flagF = false;
                    Logger.debug("EditWidgetFragment", "homekey set isNoteChooserActivityFocus="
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
                    Logger.debug("EditWidgetFragment", "mDialog != null..");
                    dismissDialog2(deleteDialog);
                }
                if (isNewNote) {
                    Logger.debug("EditWidgetFragment", "mKeyHomeFlag..");
                    // On the home key, one outcome is taken in this order: a showing progress
                    // dialog finishes the activity, a visible keyboard finishes and removes the
                    // task, otherwise edit or new mode saves and finishes only when appWidgetMode
                    // is 2.
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        Logger.debug("EditWidgetFragment", "mActivity.finish()..");
                        editWidget.finish();
                    } else if (isSoftKeyboardVisible) {
                        Logger.debug("EditWidgetFragment",
                            "---home--- camera or gallery in background, finsh and remove Task!");
                        editWidget.finishAndRemoveTask();
                    } else if (MODE_EDIT.equals(noteState)
                            || STATE_NEW.equals(noteState)) {

                        Logger.debug("EditWidgetFragment", "EDIT.equals(mState)..");
                        if (!isSoftKeyboardVisible) {
                            Logger.debug("EditWidgetFragment", "!mLaunchPicFlag..");
                            if (alarmEnabled) {
                                StaticUtils.flagD = true;
                            }
                            if (appWidgetMode == 2) {
                                Logger.debug("EditWidgetFragment",
                                        "From AppWidgetConfig == is New");
                                saveAndFinish();
                            }
                        }
                    }
                }
            } else if (reason.equals("recentapps")) {
                Logger.debug("EditWidgetFragment", "---menukey has touched---");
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
}
