package com.android.notes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.common.NoteOperator;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteSkinHelper;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.noteseditor.imageselector.ImageSelectorAdapter;
import com.android.notes.notetype.WidgetExhibitionBean;
import com.android.notes.notetype.WidgetExpressSMSBean;
import com.android.notes.notetype.WidgetShareBean;
import com.android.notes.notetype.WidgetUpnpBean;
import com.android.notes.notetype.WidgetVoiceCreateBean;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;
import com.android.notes.span.ReplacementSpanListener;
import com.android.notes.span.checklist.EditCheckListMoveHelper;
import com.android.notes.span.render.SpanRender;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.table.TableEditor2;
import com.android.notes.tuya.EditTuyaController;
import com.android.notes.tuya.EditTuyaView;
import com.android.notes.tuya.TuyaEditSpan;
import com.android.notes.utils.AppUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.TaskRunner;
import com.android.notes.vcd.VivoDataReporter;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.SkinButton;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TextViewNumber;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.VoiceAnimatedView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.StateButton;
import com.vivo.app.VivoContextListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Editor fragment that is registered as its own listener for clicks, drags, alarm time changes,
 * backspace from the input connection, table clicks and text changes.
 */
public class EditWidgetFragment extends NotesBaseFragment
        implements View.OnClickListener, View.OnDragListener, BBKNoteAlarmTimePicker.OnTimeChangedListener,
        NotesInputConnection.OnBackspaceListener, TableEditor2.ClickListener,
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
            hideBottomSelector(noteEditor.getState());
            if (uiHandler != null) {
                // The text updates are posted to uiHandler, so they run on the looper that handler
                // was created on. If the handler is gone, the title and alarm hint are left as
                // they were.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteEditor.getNoteInfo().title);
                        alarmHintText.setText(noteEditor.getNoteInfo().alarmHint);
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
    private StyleButton boldButton;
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
    EditWidget editWidget;
    private Context mContext;
    private TextView titleView;
    private TextView alarmHintText;
    private TextView alarmText;
    private TextView wordCountText;
    private TextView statusText;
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
                        contentEditText.setText(externalShareText);
                        setModified(true);
                        refreshEditState();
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
                    statusText.setText(message.obj.toString());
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
            NotesUtils.openAppSettings(mContext);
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
                                imgSpan.offsetY(-totalDragged);
                            }
                        } else if (drag == 1) {
                            if (i > index) {
                                imgSpan.offsetY(totalDragged);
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
    private ImageSelectorAdapter.OnItemClickListener imageSelectorListener = new ImageSelectorAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, Uri uri) {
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
        public void onCameraClick() {
            // Open dialogs and the soft keyboard are cleared before leaving the editor for the
            // camera.
            dismissDialogs(0);
            hideSoftKeyboard();
            VivoDataReporter.reportSingleEvent(mContext, "007|001|01|040", VivoDataReporter.EVENT_TYPE_SINGLE, null, null,
                    Boolean.valueOf(false));
            launchCamera();
        }

        @Override
        public void onScanClick() {
            // Open dialogs and the soft keyboard are cleared before the scan starts.
            dismissDialogs(0);
            hideSoftKeyboard();
            startCameraScan();
        }

        @Override
        public void onGalleryClick() {
            // Open dialogs and the soft keyboard are cleared before the gallery picker opens on
            // external image storage.
            dismissDialogs(0);
            hideSoftKeyboard();
            VivoDataReporter.reportSingleEvent(mContext, "007|002|01|040", VivoDataReporter.EVENT_TYPE_SINGLE, null, null,
                    Boolean.valueOf(false));
            openImagePicker(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
    };
    private boolean longPressState = false;
}
