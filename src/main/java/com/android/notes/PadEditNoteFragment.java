package com.android.notes;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import com.android.notes.span.SearchTextHighLightColorSpan;
import com.android.notes.utils.ConfigChangeUtils;
import android.view.inputmethod.InputMethodManager;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.notetype.WidgetExpressSMSBean;
import com.android.notes.notetype.WidgetShareBean;
import com.android.notes.notetype.WidgetUpnpBean;
import com.android.notes.notetype.WidgetVoiceCreateBean;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentResultListener;
import java.util.function.Supplier;
import com.android.notes.widget.EditorHistoryLayout;

import textrange.TextRangeUtils;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.richedit.listmarker.NotesListStyle;
import com.android.notes.share.FileType;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.adjust.DragEventTracker;
import com.android.notes.span.adjust.SpanDragDispatcher;
import com.android.notes.span.adjust.SpanTextChangeHandler;
import spanapi.DividerStyleable;
import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.span.drag.DragAndDropEvent;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;
import com.android.notes.span.fontstyle.FontStyleTextHelper;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.table.TableLayout;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.templet.TempletTextUtils;
import com.android.notes.templet.TempletUtils;
import com.android.notes.utils.AlarmPermissionChecker;
import com.android.notes.utils.CacheUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.NoteDataManager;
import com.android.notes.utils.CommonUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.NetworkStateHelper;
import com.android.notes.utils.LongClickHelper;
import com.android.notes.utils.ThemeUtils;
import com.android.notes.utils.KeyboardUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.VoiceResultHelper;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.NetworkTypeUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.ComplexSplashView;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.input.NotesInputConnection;
import com.android.notes.home.HomeFragment;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.DividerDraggableButton;
import com.android.notes.widget.drag.DraggableStyleButton;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.android.notes.widget.drag.TemplateDraggableButton;
import com.android.notes.widget.NoteWidgetHelper;
import com.android.notes.widget.WidgetConfig;
import com.torviria.widget.button.VButton;
import com.vivo.camerascan.utils.ToastUtils;

import command.CommandExecutor;
import com.android.notes.command.CommandQueue;
import com.android.notes.command.TextCommand;
import com.android.notes.command.undo.UndoableCommand;

import dragdrop.DragHelper;

import dragdrop.ViewAnimationUtils;

import com.android.notes.templet.span.TemplateSpan;

import chooser.ChooserDialog;
import java.util.ArrayList;
import java.util.Calendar;

import listspan.ChartSpan;
import listspan.ListSpan;

import mergecommand.MergeOptions;
import mergecommand.MergeTextCommand;

import com.android.notes.noteseditor.NotesSaveLoadHelper;

import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordSpanHelper;

import screenshot.ColorHelper;

import textclean.TextCleaner;

import touch.TouchAreaUtils;

import voiceshare.VoiceShareHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Layout;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import com.android.notes.aiwriter.AiWriterController;
import com.android.notes.insertbmpplus.GalleryBitmapCache;
import com.android.notes.span.adjust.SpanAdjustHelper;
import com.android.notes.synergy.SynergyNoteUtils;
import com.android.notes.tuya.editnote.TuyaEditHelper;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.widget.NotesLineBackgroundSpan;
import com.android.notes.widget.SimpleSeekBarChangeListener;
import com.torviria.widget.dividerline.VDivider;
import broadcast.LocalBroadcaster;
import refresh.Refreshable;
import com.android.notes.span.fontstyle.FontStyleSpan;
import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;
import com.android.notes.richedit.NotesAlignment;
import com.android.notes.utils.ColorUtils;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.SplitScreenUtils;
import com.android.notes.widget.NotesScaleTextView;
import com.torviria.core.utils.VBlurUtils;
import com.vivo.rxui.view.splitview.impl.SplitView;
import com.vivo.rxui.view.splitview.impl.d_2;
import gesture.SpanGestureHandler;
import java.util.Arrays;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.TypeEvaluator;
import android.graphics.Color;
import android.widget.HorizontalScrollView;
import com.android.notes.paintingkit.ui.toolbar.PaintingToolbar;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.widget.NotesImageView;
import com.android.notes.widget.common.list.ListSelectionHelper;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.app.HoverFragmentActivity;
import com.vivo.widget.hover.scene.HorizontalScene;
import eventbus.EventBus;
import java.util.List;
import android.content.ContentUris;
import android.graphics.PorterDuff;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import com.torviria.widget.popup.PopupMenuItem;
import com.android.notes.recorder.NotesRecordSpan;
import android.text.style.ImageSpan;
import android.text.SpannableString;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordUtils;
import android.text.style.LeadingMarginSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.graphics.Typeface;
import anchor.BarAnchorHelper;
import android.widget.AdapterView;
import com.airbnb.lottie.LottieAnimationView;
import com.android.notes.appwidget.WidgetNoteStore;
import com.android.notes.utils.AccountUtils;
import com.android.notes.utils.ActivityResultState;
import com.android.notes.utils.CloudSyncHelper;
import com.android.notes.utils.StringResUtils;
import com.android.notes.vcd.NotesStatistics;
import com.torviria.widget.popup.VListPopupWindow;
import com.vivo.penengine.R;
import java.util.Iterator;
import common.DateTimeFormatter;
import common.ExperimentManager;
import content.ContentChecker;
import core.NoteHolder;
import intent.IntentFactory;
import share.CloudShareManager;
import span.ColorSpan;
import android.view.LayoutInflater;
import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.recorder.ceiling.CeilingRecordHolderLayout;
import com.android.notes.span.divider.DividerColor;
import com.android.notes.span.fontstyle.FontStyleHelper;
import com.android.notes.utils.BackgroundExecutor;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.Triple;
import com.android.notes.utils.ConfigLoader;
import com.android.notes.utils.DelayUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LayoutDirectionUtils;
import com.android.notes.utils.SpanUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.StoragePermissionChecker;
import com.android.notes.utils.ViewDependencyUtils;
import com.android.notes.widget.NotesGridLayoutManager;
import android.graphics.drawable.StateListDrawable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.Button;
import android.widget.ImageButton;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.widget.NotesNightImageView;
import com.torviria.widget.selection.VRadioButton;
import dragdrop.StyleDragListener;
import dragdrop.DragSource;
import android.graphics.drawable.LayerDrawable;
import android.text.style.ReplacementSpan;
import menu.MenuAdapter;
import com.torviria.widget.dialog.DialogBuilder;
import helper.AiHelper;
import com.android.notes.table.component.TableSpan;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.StyleConfigUtils;
import com.android.notes.utils.DimensUtils;
import com.vivo.widget.hover.base.HoverEventHelper;
import folder.FolderManager;
import java.util.Map;
import menu.MenuItemInfo;
import popup.PopupMenuAdapter;

import android.util.Pair;
import android.widget.CheckBox;
import com.android.notes.templet.CustomFrameLayout;
import com.torviria.widget.selection.VCheckBox;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.android.notes.recorder.RecordTextWatcher;
import com.android.notes.recorder.voicetotext.sheet.AiEditSheet;
import com.android.notes.recorder.voicetotext.sheet.TextEditSheet;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.ToolbarPopupHelper;
import com.vivo.app.VivoContextListDialog;
import com.vivo.widget.hover.scene.SegmentScene;
import editcache.EditCacheManager;
import noteedit.ReportDataGenerator;
import popup.PopupManager;
import textstyle.TextStyleApplier;
import theme.ThemeColorManager;
import tuyatrace.TuyaTrace;
import java.util.HashMap;
import java.util.Objects;
import java.util.stream.Collectors;
import android.os.SystemProperties;
import android.widget.RadioGroup;
import com.android.notes.ocrfeatures.widget.PhotoViewActivity;
import com.android.notes.span.adjust.AdjustableSpan;
import com.android.notes.span.adjust.SpanColorOption;
import com.android.notes.span.divider.DividerStyleMapping;
import com.android.notes.span.divider.LineDividerSpan;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import calendar.CalendarPermissionHelper;
import popupanim.PopupScaleTransition;
import symbolstyle.DividerColorUtils;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import com.android.notes.export.ExportManager;
import com.android.notes.templet.TempletScrollHelper;
import com.android.notes.share.NoteShareManager;
import java.util.function.BiConsumer;
import noteedit.EditorToolHelper;
import noteedit.SyncState;
import noteevents.TextEvent;
import synergystate.SynergyStateMachine;
import synergystates.IdleState;
import android.graphics.Bitmap;
import androidx.core.content.res.ResourcesCompat;
import com.android.notes.utils.ViewTreeUtils;
import noteedit.ThemeHelper;
import editor.EditItem;
import editor.EditorManager;
import com.android.notes.utils.HandlerUtils;
import com.android.notes.utils.NightModeUtils;
import android.animation.AnimatorInflater;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import com.android.notes.gptkit.GptAvailabilityChecker;
import com.android.notes.utils.ViewLayoutUtils;
import com.android.notes.utils.TalkBackUtils;
import com.android.notes.widget.ScrollChangeListener;
import com.android.notes.widget.bottomtool.CustomHorizontalScrollView;
import java.util.Collections;
import com.android.notes.widget.bottomtool.ScrollTouchHandler;
import android.content.ContentValues;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.NoteTrackingState;
import widget.WidgetUpdater;
import sync.SyncCallback;
import passencrypt.PassEncryptionSettings;
import fileselect.FileSelectionParser;
import java.util.Timer;
import java.util.TimerTask;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import androidx.lifecycle.ViewModelProvider;
import com.android.notes.utils.BitmapCache;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecorderPresenter;
import com.android.notes.sidebar.NotesFolderEntity;
import com.android.notes.span.adjust.AdjustSpanRegistry;
import com.android.notes.templet.TemplateManager;
import com.android.notes.tuya.editnote.DoodleEditController;
import com.android.notes.utils.PaintToolHandler;
import com.android.notes.utils.ScreenLayoutManager;
import com.android.notes.utils.UiThreadUtils;
import com.android.notes.widget.ai.BaseAIRootView;
import com.vivo.responsivecore.ResponsiveState;
import alarm.AlarmResultCallbacks;
import download.FileDownloadManager;
import edit.EditSessionHelper;
import event.EventDispatcher;
import com.android.notes.span.NotesNumberedLeadingSpan;
import manager.FragmentTracker;
import manager.NoteActionManager;
import media.MediaCache;
import com.android.notes.paintingkit.report.ToolbarReportManager;
import popup.EditMenuPopup;
import task.BackgroundTaskRunner;
import viewmodel.HomeViewModel;
import android.os.Handler;
import com.android.notes.insertbmpplus.HalfBitmapCache;
import com.android.notes.insertbmpplus.BitmapCacheHelper;
import com.android.notes.search.split.SearchSplitActivity;
import com.android.notes.tuya.TuyaManager;
import com.android.notes.utils.InputMethodHelper;
import com.android.notes.utils.LineHeightHelper;
import com.android.notes.utils.PendingTaskHelper;
import com.android.notes.utils.ResourceManager;
import com.android.notes.widget.InterceptFrameLayout;
import com.android.notes.widget.OnDispatchTouchEventListener;
import com.android.notes.widget.PadCustomScrollView;
import animation.AnimationHelper;
import drawing.DrawingCache;
import editaction.EditActionHelper;
import editcore.EditCache;
import editcore.EditState;
import editcore.NoteStateChecker;
import graffiti.TuyaSettings;
import java.util.HashSet;
import navigation.NoteNavigator;
import observer.ObserverRegistry;
import com.android.notes.paintingkit.manager.PenManager;
import presenter.EditPresenter;
import viewmodel.EditViewModel;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.NinePatchDrawable;
import com.android.notes.utils.DrawableUtils;
import com.android.notes.utils.SharedPreferencesUtils;
import com.android.notes.widget.TextViewNumber;
import com.android.notes.widget.VoiceAnimatedView;
import com.torviria.core.utils.VReflectionUtils;
import lifecycle.NoteLifecycleTracker;
import push.PushSyncEvent;
import annotation.PushSyncSubscriber;
import sync.SyncEvent;
import com.android.notes.utils.DeviceInfoUtils;
import com.android.notes.utils.VoiceAssistantReporter;
import config.LogSwitch;
import editing.CurrentNoteRecorder;
import editing.PanelViewHelper;
import styledialog.StylePickerDialog;
import styleitem.StyleItem;

public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        BBKNoteAlarmTimePicker.OnTimeChangedListener, ChooserDialog.ChooserListener,
        LinedEditText.OnTextViewChangeListener, NotesInputConnection.OnBackspaceListener, AiCreationOwner {
    /**
     * These fields are static, so every instance shares the last drag offset and raw x.
     */
    // Fields that the pieces use and none of them declared.
    private WidgetExpressSMSBean mExpressSource;
    private WidgetShareBean mShareData;
    private WidgetUpnpBean upnpDocHelper;
    private WidgetVoiceCreateBean voiceCreateInfo;
    private Calendar alarmCalendar;
    private ViewGroup attachmentContainer;
    private PadNotesEditTitleView cachedTitleView;
    private View contentScrollView;
    private List<View> contentViews = new ArrayList<>();
    private Dialog currentDialog;
    private View dragContainer;
    private EditorHistoryLayout editorHistoryLayout;
    private View floatPanel;
    private String folderName;
    private View fontPanelRoot;
    private NewFontStyleDraggableButton fontStyleButton;
    private NewFontStyleDraggableButton[] fontStyleButtons;
    private NewFontStyleDraggableButton fontStyleEntry;
    private View mAlarmView;
    private View mBottomView;
    private TextView mDateView;
    private View mDesktopView;
    private ViewGroup.MarginLayoutParams mEditTextParams;
    private Dialog mPermissionDialog;
    private View mSearchPanel;
    private View mStylePanel;
    private View mTemplateView;
    private View mTitleHintView;
    private View mToolkitView;
    private Point mTouchPoint = new Point();
    private ViewGroup menuContainer;
    private NoteInfo noteInfo;
    private List<View> panelViews = new ArrayList<>();
    private View pendingAnimLayout;
    private View pendingAnimLayout2;
    private Dialog popupDialog;
    private ActivityResultLauncher<Intent> resultLauncher;
    private Dialog saveDialog;
    private List<View> scrollContainers;
    private View secondaryPanel;
    private View templateView;
    private View titleHintView;
    private Supplier<View> topViewSupplier;
    private EditorHistoryLayout undoRedoBar;
    private Handler workHandler;
    private String action;
    private TextView actionTextView;
    private View animateImageView;
    private int bottomBarMode;
    private View bottomBarView;
    private View bottomToolbar1;
    private View bottomToolbar2;
    private View characterStyleDraggable;
    private RelativeLayout.LayoutParams contentLayoutParams;
    private String currentMode;
    private int currentStyle;
    private boolean customStyle;
    private TextView deleteTextView;
    private boolean displayFlagEnabled;
    private int dividerColorValue;
    private int editAction;
    private String editState;
    private int editStatus;
    private View fashLayout;
    private View fontStyleDraggableButton;
    private LinearLayout formatBarLayout;
    private int frontLengthValue;
    private int functionType;
    private boolean hasPendingInsert;
    private View headerLayout;
    private TextView headerSubtitleView;
    private TextView headerTitleView;
    private int initialStyle;
    private boolean isReadOnly;
    private boolean mBgChanged;
    private int mBgColor;
    private boolean mCheckboxClicked;
    private boolean mClearPassword;
    private int[] mDividerPanelDrawableId;
    private int mDownPosition;
    private int mDragScrollRange;
    private boolean mDragSpanChanged;
    private boolean mFinishOnSave;
    private PopupWindow mFloatingPopup;
    private boolean mHadSelection;
    private boolean mHasLineBreakChange;
    private boolean mHasSelectedImage;
    private boolean mHasSelectedText;
    private String mInitialState;
    private boolean mIsClickCandidate;
    private boolean mIsDragScrolling;
    private boolean mIsFromThirdParty;
    private boolean mIsHorizontalSlide;
    private boolean mIsInputLocked;
    private boolean mIsLongClickPic;
    private boolean mIsLongPressed;
    private boolean mIsNoteEncrypted;
    private boolean mIsParaMultiSelect;
    private boolean mIsParagraphEdit;
    private boolean mIsRightClickInSelection;
    private boolean mIsRtlLayout;
    private boolean mIsTextSelecting;
    private boolean mIsToolkitMode;
    private boolean mIsTouchDown;
    private boolean mIsWindowObscured;
    private boolean mLongClickBlocked;
    private boolean mLongClickResult;
    private float mMaxTouchY;
    private float mMinTouchY;
    private boolean mNeedResetScroll;
    private int mPanelType;
    private int mPanelTypeAlarm;
    private int mPanelTypeAlarmQuick;
    private int mPanelTypeMore;
    private int mPanelTypeStyle;
    private String mPictureName;
    private String mRecordPath;
    private int mRecordSpanState;
    private int mSelectedBgColor;
    private int mSymbolPanelDrawableId;
    private View mTemplateAnchor;
    private int mTextChangeSource;
    private int mTitleDownOffset;
    private boolean mTitleEditDone;
    private boolean mTouchReleased;
    private int mUpAction;
    private int mWordCount;
    private View mainToolButton;
    private int measuredHeightPx;
    private LinearLayout menuLayout;
    private TextView menuTextView;
    private boolean needReapplyStyle;
    private boolean needShowKeyboard;
    private boolean needsSave;
    private boolean noteDeleted;
    private View notesText;
    private int[] panelDrawableId;
    private boolean paragraphSelectMode;
    private boolean recovered;
    private LinearLayout reminderLayout;
    private boolean revoked;
    private static float sDownRawY;
    private static boolean sDragEventPending;
    private int selectedAlarmMode;
    private View stateButton1;
    private View stateButton11;
    private View stateButton13;
    private View stateButton2;
    private View stateButton3;
    private View stateButton5;
    private View stateButton6;
    private View stateButton7;
    private View statusText;
    private View symbolImageView;
    private int textAfterCount;
    private View toolbarIcon;
    private boolean transitionEnabled;
    private boolean viewCreated;
    private String viewType;
    private TextView accentTextView;
    private AiWriterController aiWriterController;
    private View alarmButton;
    private Button alarmCancelButton;
    private LinearLayout alarmLayout;
    private LinearLayout alarmModeLayout;
    private TextView alarmModeText;
    private RelativeLayout alarmRightLayout;
    private Button alarmSetButton;
    private TextView alarmStatusView;
    private long alarmTime;
    private BBKNoteAlarmTimePicker alarmTimePicker;
    private View boldStyleButton;
    private LinearLayout bottomBarLayout;
    private Dialog bottomDialog;
    private View bottomPanel;
    private View bulletStyleButton;
    private CeilingRecordHolderLayout ceilingRecordHolder;
    private AudioRecorder2 mRecorderManager;
    /** Where the picked pictures come from, for the attachment handler. */
    private int mMaterialScene;
    /** What the home handed the editor (setParameters). */
    private String launchAction;
    private String launchData;
    private int launchMode;
    private Uri launchUri;
    private int launchPosition;
    private Bundle launchExtra;
    private String callingPackage;
    private String extraContent;
    private String shareContent;
    /** The accent colour of the alarm panel's buttons. */
    private int themeColor = ThemeColorManager.getInstance().getThemeColor(false);
    private LinearLayout colorPanel;
    private boolean contentChanged;
    private TextView dateText;
    private View dependencyView;
    private View doodleButton;
    private ViewGroup editContainer;
    private ViewGroup editorContainer;
    private View extraStyleButton;
    private View extraToolbar;
    private int finishState;
    private float folderId;
    private View folderView;
    private CharacterStyleDraggableButton font15TimesImage;
    private View headerTypeView;
    private View headerView;
    private View imageButton;
    private View indentStyleButton;
    private boolean inputPending;
    private boolean inRecycleBin;
    private boolean isChangeTuya;
    private boolean isDialogPending;
    private boolean isEncryptedNote;
    private boolean isFragmentActive;
    private boolean isFragmentVisible;
    private boolean isFullScreenMode;
    private boolean isPaused;
    private boolean isPinned;
    private boolean isRestricted;
    private boolean isSecureMode;
    private boolean isSplitScreen;
    private boolean isWidgetEntry;
    private View italicStyleButton;
    private VButton listenButton;
    private View listenLayout;
    private View loadingRetryLayout;
    private long mAlarmTime;
    private AudioManager mAudioManager;
    private View mBottomBar;
    private View mBottomBarDivider;
    private EditSessionHelper mEditSessionHelper;
    private Dialog menuPopupWindow;
    private boolean mGoEncryptNote;
    private boolean mHasModified;
    private EmptyImageSpanEssentialUtils mInsertBitmapHelper;
    private boolean mIsEditing;
    private boolean mIsLocked;
    private boolean mIsReadOnly;
    private boolean mIsSaved;
    private boolean mIsSwitching;
    private HomeViewModel mNotesViewModel;
    private Dialog moreDialog;
    private boolean mReturnedFromChild;
    private boolean mShouldRefocus;
    private boolean mShouldSave;
    private PopupWindow mSpanAdjustPopup;
    private boolean mStopDisconnectSyncer;
    private ThemeHelper mThemeHelper;
    private int mTouchedIndex;
    private ImageView navBackButton;
    private View numberStyleButton;
    private View paletteButton;
    private int pendingAction;
    private boolean pendingSave;
    private int pendingScrollState;
    private boolean pendingState;
    private FrameLayout popupAnchorLayout;
    private TextView primaryTextView;
    private int recentAppsCount;
    private View recordButton;
    private TextView reminderTextView;
    private TextView remindText;
    private int requestCode;
    private boolean resumedOnce;
    private TextView saveButton;
    private CustomScrollView scrollContainer;
    private TextView secondaryTextView;
    private ArrayList segmentStyleItems;
    private ArrayList shareImageList;
    private SpanGestureHandler spanGestureHandler;
    private View stateButton10;
    private View stateButton12;
    private View stateButton14;
    private View stateButton4;
    private View stateButton8;
    private View stateButton9;
    private View strikeStyleButton;
    private LinearLayout styleButtonsLayout;
    private StylePickerDialog styleDialog;
    private TextView summaryText;
    private View tableButton;
    private View tagView;
    private templategrid.TemplateGridAdapter templateAdapter;
    /** The template types of the grid: those of the bottom panel's template buttons. */
    private final List<Integer> templateData = Arrays.asList(0, 1, 2, 3);
    private LinearLayout templateContainer;
    private View templatePanel;
    private TextView timeText;
    private LinearLayout titleBarLayout;
    private ArrayList topStyleItems;
    private View touchContainer;
    private View underlineStyleButton;
    private View undoButton;
    private ViewGroup voicePanel;
    private int alarmMode;
    private StyleButton colorButton1;
    private StyleButton colorButton10;
    private StyleButton colorButton11;
    private StyleButton colorButton12;
    private StyleButton colorButton13;
    private StyleButton colorButton14;
    private StyleButton colorButton2;
    private StyleButton colorButton3;
    private StyleButton colorButton4;
    private StyleButton colorButton5;
    private StyleButton colorButton6;
    private StyleButton colorButton7;
    private StyleButton colorButton8;
    private StyleButton colorButton9;
    private RelativeLayout contentRoot;
    private int[] dividerImageIds;
    private int editMode;
    private ImageView loadingProgress;
    private int mLaunchSource;
    private int mPendingAction;
    private String mPicturePath;
    private View noiseView;
    private TextView recorderStateTips;
    private View recorderTime;
    private int[] symbolIconRes;
    private TableWrapperLayout tableLayout;
    private int widgetFrom;
    private static int dragOffset = 0;
    private static float touchRawX;
    private boolean mIsPaused;
    private ImageView mFullScreenIcon;
    private boolean mIsBackPressed;
    private MotionEvent mDownEvent;
    private ImageView mShareIcon;
    private long mLastClickTime;
    private ImageView mAlarmIcon;
    private Dialog mFirstDialog;
    private StyleButton mBoldButton;
    private ImageView mLockIcon;
    private Dialog mSecondDialog;
    private StyleButton mItalicButton;
    private ImageView mLabelIcon;
    private Dialog mNoNetworkDialog;
    private StyleButton mUnderlineButton;
    private ImageView mBgIcon;
    private Dialog mMenuDialog;
    private StyleButton mStrikeButton;
    private ImageView mMoreIcon;
    private ColorHelper mScreenShotHelper;
    private WidgetConfig mCommandHelper;
    private StyleButton mColorButton;
    private StyleButton mHighlightButton;
    private ImageView mScreenShotIcon;
    private CharacterStyleDraggableButton mCharacterStyleButton;
    private SeekBar mSeekBar;
    private LinearLayout mSeekBarLayout;
    private CustomRelativeLayout mTopLayout;
    private CustomRelativeLayout mMiddleLayout;
    private CustomRelativeLayout mBottomLayout;
    private ImageView mSeekBarIcon;
    private View mDividerView;
    private ViewStub mToolStub;
    private LinearLayout mToolLayout;
    private AIPadRootView aiRootView;
    private View mShadeView;
    private Activity activity;
    private VButton mDoneButton;
    private AppCompatSeekBar mSizeSeekBar;
    private BottomToolbar mBottomToolbar;
    private SymbolDraggableButton mSymbolButton;
    private View mLineView;
    private View mSpaceView;
    private View mCoverView;
    private View[] mToolViews;
    private int mToolbarHeight;
    private PadNotesEditTitleView titleView;
    private LinearLayout mStyleLayout;
    private int mScreenWidth;
    private int mKeyboardHeight;
    private ViewStub mStyleStub;
    private boolean mHasShownGuide = false;
    private float alphaValue = 0.0F;
    private float mDownY = 0.0F;

    private final IActionCustomer<CharSequence, Boolean> mCommandListener = (sequence, flag) -> handleTextChanged(sequence, flag);

    private boolean isFullScreen = false;
    private boolean isEncrypted = true;
    private boolean firstTimeShown = false;
    private boolean homeKeyPressed = false;
    private boolean mIsCursorReady = true;
    private boolean mIsLayoutPending = false;
    private boolean mIsPasting = false;
    private boolean fullScreenBusy = true;
    int dialogPosition = 0;
    private boolean isPageEdited = false;
    private boolean finishAffinityOnExit = false;
    private boolean mIsEditable = true;
    private boolean aiPanelFlag = false;

    private final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            onceOnResumeIdle(false);
            return false;
        }
    };
    private FragmentResultListener editResultListener = new FragmentResultListener() {

        @Override
        public void onFragmentResult(String requestKey, Bundle result) {
            NoteLogger.debug("PadEditNoteFragment", "onFragmentResult: " + System.currentTimeMillis());
            // Results for other request keys are ignored.
            if (!requestKey.equals("edit_note_fragment")) {
                return;
            }
            if (result != null) {
                boolean isListInEditStatus = IntentExtrasReader.getBoolean(result, "isListInEditStatus", false);
                NoteLogger.debug("PadEditNoteFragment", "onFragmentResult: isListInEditStatus=" + isListInEditStatus);
                if (isListInEditStatus) {
                    onStopEditing();
                }
                if (result.containsKey("showShade")) {
                    if (IntentExtrasReader.getBoolean(result, "showShade", false)) {
                        updateLayoutVisibility();
                    } else {
                        showTitleMode();
                    }
                }
                // An encryption update applies only when "isEncrypted" is present (not -1) and the
                // open note's id is in "update_ids". 1 means encrypted.
                if (result.containsKey("update_ids")) {
                    int isEncrypted = IntentExtrasReader.getInt(result, "isEncrypted", -1);
                    ArrayList<Integer> updateIds = IntentExtrasReader.getIntegerArrayList(result, "update_ids", null);
                    if (updateIds == null) return;
                    NotesSaveLoadHelper slh = mSLHelper;
                    if (slh == null) {
                        return;
                    }
                    long id = slh.getNoteInfo().getId();
                    boolean exist = false;
                    for (int i : updateIds) {
                        if (id == i) {
                            exist = true;
                            break;
                        }
                    }
                    if (isEncrypted > -1 && mSLHelper != null && updateIds.size() > 0 && exist) {
                        mSLHelper.getNoteInfo().setHasPasswd(isEncrypted);
                        mIsNoteEncrypted = isEncrypted == 1;
                    }
                }
            }
        }
    };
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // This runs only when both bottoms are non-zero, so the first layout is skipped, and
            // the bottom grew. For example, 1200 -> 1800 scrolls to the cursor unless panel type
            // is 1, 3, 6 or 7 or the AI helper is showing.
            if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > 0)) {
                if (mPanelType != 3 && mPanelType != 1 && mPanelType != 6 && mPanelType != 7
                        && !getAiHelper().isShowing()) {
                    mLinedEditText.bringPointIntoView(mLinedEditText.getSelectionEnd());
                }
            }
            // The pending-layout flag is cleared on every layout change, whether or not it
            // scrolled.
            mIsLayoutPending = false;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private void refreshAfterFullScreen(View view) {
            if (isResumed()) {
                view.requestLayout();
            }
        }

        @Override
        public void onClick(View view) {
            NoteLogger.debug("PadEditNoteFragment", "click full or back btn, mIsFullScreenDisplay is "
                    + isFullScreen);
            onNavigateBack();
            dismissAllPopups(0);
            releasePendingRequest();

            // On a large screen already in full-screen view, this click only clears highlights and
            // refreshes the view 200 ms later, if still resumed.
            if (isFullScreen && ScreenUtils.isLargeScreen(getActivity())) {
                clearSearchHighlight();
                view.postDelayed(() -> refreshAfterFullScreen(view), 200);
                return;
            }
            // On small screens or in full screen, an unedited page goes straight back. An edited
            // page exits edit and then continues to the view change below.
            if (ResponsiveUtils.isSmallScreen(getActivity()) || isFullScreen) {
                clearSearchHighlight();
                if (mIsParagraphEdit) {
                    exitParagraphEdit(false, false);
                }
                // The scroll to top waits 250 ms so it runs after exit handling. It checks that
                // the view still exists.
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mScrollView) {
                            mScrollView.scrollTo(0, 0);
                        }
                    }
                }, 250);
                mIsBackPressed = true;
                if (!isPageEdited) {
                    getActivity().onBackPressed();
                    return;
                }
                exitEdit(0);
            }
            updatePressedState(0, null, true);
            {
                if (mIsParagraphEdit) {
                    exitParagraphEdit(false, false);
                }
                // The view changes in whichever direction toggles full screen. Each direction
                // reports its own event value.
                if (isFullScreen) {
                    exitFullScreen();
                    FeatureUnlockUtils.reportEvent("040|104|6|10", true, "btm_name", "2");
                } else {
                    if (!DeviceUtils3.isFoldDevice()) {
                        NoteWidgetHelper.sNeedRefresh = false;
                    }
                    isFullScreen = true;
                    setImmersiveMode(true);
                    FeatureUnlockUtils.reportEvent("040|104|6|10", true, "btm_name", "1");
                }
            }
            // Third-party launches also leave the activity after the view change.
            if (mIsFromThirdParty) {
                getActivity().onBackPressed();
            }
            setImmersiveMode(false);
            FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "12", "page_type", String.valueOf(getPageType()));
        }
    };
    private View.OnClickListener dismissClickListener = view -> onResetClick(view);
    private View.OnClickListener mAction2Listener = view -> onTuyaClick(view);
    private View.OnClickListener leftArrowClickListener = view -> onRichTextClick(view);
    private View.OnClickListener mAction4Listener = view -> onToolbarActionClick(view);
    private View.OnClickListener mAction5Listener = view -> onToolbarExtraClick(view);
    private View.OnClickListener mEditorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleEditClick();
        }
    };
    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissAllPopups(0);
            updatePressedState(view.getId(), null, true);
            if (!canShowBgBubble()) {
                return;
            }
            clearSearchHighlight();
            prepareBgBubble();
            mBgColor = mSLHelper.getNoteInfo().getSkin();
            mSelectedBgColor = mBgColor;
            // The background style byte is read only from a 4-byte extra, at index 1. Otherwise 0
            // is used.
            byte[] iv = mSLHelper.getNoteInfo().getMargins();
            byte siv = 0;
            if (iv != null && iv.length == 4) {
                siv = iv[1];
            }
            if (mEditBubble == null) {
                showEditBubble(mSelectedBgColor, siv);
            } else {
                // An existing bubble is reused and re-anchored instead of being rebuilt.
                mEditBubble.setColors(mSelectedBgColor, siv);
                mEditBubble.setListener(mBubbleListener);
            }
            mEditBubble.setAnchorView(titleView.getEditBtn());
            setImmersiveMode(false);
            FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "11", "page_type", String.valueOf(getPageType()));
        }
    };
    private final ThreadPoolUtils.Callback mShareCallback = new ThreadPoolUtils.Callback() {
        public void showResult(Boolean success) {
            // The toast and content refresh run on the UI thread, and are skipped once the
            // activity is finishing.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = success.booleanValue()
                                ? NotesApplication.getInstance().getResources().getString(2131755367)
                                : NotesApplication.getInstance().getResources().getString(2131755363);
                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                        notifyContentChanged(true);
                    }
                });
            }
        }

        public void onSuccess(Object result) {
            showResult((Boolean) result);
        }
    };
    private DialogInterface.OnClickListener dialogClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtils.openAppDetailsSettings(mContext, mContext.getPackageName());
                    dialog.dismiss();
                }
            };
    private View.OnClickListener mScreenShotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllPopups(0);
            // The helper is created on first use and kept until a layout pass finds it not
            // showing.
            if (mScreenShotHelper == null) {
                mScreenShotHelper = new ColorHelper(activity, PadEditNoteFragment.this);
            }
            // A selected screenshot button cancels the pending request instead of starting a
            // capture.
            if (titleView.getScreenShotBtn().isSelected()) {
                releasePendingRequest();
                return;
            }
            // If a capture is already running, the new one is marked pending and started after 500
            // ms.
            if (mScreenShotHelper.isCapturing()) {
                mScreenShotHelper.setPending(true);
                clearSearchHighlight();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mScreenShotHelper != null) {
                            mScreenShotHelper.setPending(false);
                            mScreenShotHelper.startCapture();
                        }
                    }
                }, 500);
            } else {
                mScreenShotHelper.startCapture();
            }
        }
    };
    private View.OnClickListener mEditModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FeatureUnlockUtils.reportClick("040|96|1|10", true);
            // The command helper is dismissed before toggling edit mode.
            if (mCommandHelper != null && mCommandHelper.isShowing()) {
                mCommandHelper.dismiss();
            }
            if ("view".equals(mState)) {
                enterEditMode(false, true, true, false);
            } else {
                exitEditMode();
            }
        }
    };
    private final View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            int action = event.getAction();
            DragEventTracker.getInstance().track(mTitleEditText, event);
            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED: {
                    // Entering or dropping clears the pending drag flag. Locations are refused
                    // while the splash view animates.
                    sDragEventPending = false;
                    return true;
                }
                case DragEvent.ACTION_DRAG_LOCATION: {
                    ComplexSplashView splashView = mSplashView;
                    if (splashView != null && splashView.isAnimating()) {
                        return false;
                    }
                    return acceptDragLocation(event.getClipDescription());
                }
                case DragEvent.ACTION_DROP: {
                    sDragEventPending = false;
                    final PointF location = getTouchLocation(view, event);
                    dispatchExternalDrop(view, new DragAndDropEvent(event), location);
                    return true;
                }
            }
            return true;
        }
    };

    private final View.OnDragListener contentDragListener = new View.OnDragListener() {
        private boolean cursorVisibleBefore;
        private NotesParagraphSpan currentParagraphSpan;
        private NotesParagraphSpan pendingSpan;
        private int selectionAtDragStart;
        private boolean isLabelDrag;
        private boolean isNotesItemDrag;
        private Rect dragRect = new Rect();
        private boolean keyboardShown = false;
        private DragAndDropEvent dragEvent;

        private void finishDrag(final NotesParagraphSpan span, final View view, DragAndDropEvent event, final PointF location) {
            mIsCursorReady = false;
            // The pending flag is cleared first, so any retry or scroll callback that arrives
            // later skips finishDrag.
            mDragSpanChanged = false;
            if (mIsDragScrolling) {
                mIsDragScrolling = false;
                mScrollView.finishDrag();
            }
            NotesParagraphSpan.setDataType(0);
            resetDragState();
            NotesParagraphSpan.clearCursor(view, location);
            DraggableStyleButton currentButton = (DraggableStyleButton) DragHelper.getDragSource();
            boolean result = event.getResult();
            boolean isFuncBtn = currentButton != null;
            if (isFuncBtn) {
                currentButton.onDragDrop(result);
            }
            // Symbol and divider buttons restore the cursor visibility seen at drag start. For all
            // other drags the saved keyboard state is dropped, so the keyboard is not shown again.
            if (currentButton instanceof SymbolDraggableButton || currentButton instanceof DividerDraggableButton) {
                mLinedEditText.setCursorVisible(cursorVisibleBefore);
            } else {
                keyboardShown = false;
            }
            FontStyleSpanHelper.getInstance().setDragCommand(null);
            DragHelper.setCurrentButton(null);
            // The template check is captured before the current button is cleared, because the
            // delayed block runs after DragHelper no longer holds it.
            final boolean tpt = currentButton instanceof TemplateDraggableButton;
            // Focus and keyboard restore, paragraph re-init and the content-changed notice wait
            // 300 ms after the drag. Template drags skip the focus restore.
            mHandler.postDelayed(() -> {
                if (!tpt) {
                    mLinedEditText.setFocusable(true);
                    if (keyboardShown) {
                        mLinedEditText.requestFocus();
                        showSoftInput(mLinedEditText);
                    }
                    keyboardShown = false;
                }
                ViewAnimationUtils.resetCursorState(mLinedEditText);
                refreshAfterDrag();
                mScrollView.finishDrag();
                NotesParagraphSpan.initParagraph("view".equals(mInitialState));
                setDragStyleActive(false);
                setDeleting(false);
                if (isFuncBtn) {
                    notifyContentChanged(true);
                } else {
                    NoteLogger.debug("PadEditNoteFragment", "<onDrag> not drag style button");
                }
            }, 300);
        }

        private void dispatchDrag(final View v, final DragAndDropEvent event, PointF location) {
            dispatchExternalDrop(v, event, location);
        }

        private void postDispatchDrag(final View v, final DragAndDropEvent event, PointF location) {
            mHandler.post(() -> dispatchDrag(v, event, location));
        }

        private void invalidateLayout(CharSequence sequence, Boolean result) {
            if (rootView != null) {
                rootView.invalidate();
            }
        }

        private void onDropScrollDone(final NotesParagraphSpan span, final View view, final PointF location,
                                      Boolean canScrollDown, Float diff) {
            if (mScrollView != null) {
                mScrollView.finishDrag();
                mScrollView.finishDrag();
            }
            // finishDrag runs only while a span change is still pending and the callback reports
            // no positive diff. Because finishDrag clears the flag, a later retry does nothing.
            if (mDragSpanChanged && (diff == null || diff <= 0)) {
                finishDrag(span, view, dragEvent, location);
            }
        }

        private void onDropScrollDoneRtl(final NotesParagraphSpan span, final View view, final PointF location,
                                         Boolean canScrollDown, Float diff) {
            if (mScrollView != null) {
                mScrollView.finishDrag();
                mScrollView.finishDrag();
            }
            if (mDragSpanChanged && (diff == null || diff <= 0)) {
                finishDrag(span, view, dragEvent, location);
            }
        }

        private void retryFinishDrag(final NotesParagraphSpan span, final View view, final PointF location) {
            NoteLogger.debug("PadEditNoteFragment", "<onDrag> fool proofing call：：： mDragSpanChanged " + mDragSpanChanged);
            if (mDragSpanChanged) {
                finishDrag(span, view, dragEvent, location);
            }
        }

        @Override
        public boolean onDrag(final View view, DragEvent event) {
            NoteLogger.debug("PadEditNoteFragment", "<onDrag> action=" + event.getAction() + ", selection "
                    + mLinedEditText.getSelectionStart());
            // Blocked or locked editing refuses the whole drag and shows the same toast.
            if (isDragBlocked()) {
                ToastUtils.INSTANCE.showToastResource(2131755257, 0);
                return false;
            }
            if (isEditLocked()) {
                ToastUtils.INSTANCE.showToastResource(2131755257, 0);
                return false;
            }
            if (!isFragmentValid() || rootView == null) {
                NoteLogger.error("PadEditNoteFragment", "onDrag invalid fragment! mainView: " + rootView +
                        " fragmentStatus: " + getFragmentStatus());
                return false;
            }
            // Permissions are requested for every event. They are released only at
            // ACTION_DRAG_ENDED.
            DragAndDropPermissions dragAndDropPermissions = activity.requestDragAndDropPermissions(event);
            dismissAllPopups(0);
            final PointF location = getTouchLocation(view, event);
            dragEvent = new DragAndDropEvent(event);
            int action = dragEvent.getAction();
            updateDragEvent(view, dragEvent);
            int offset = mLinedEditText.getOffsetForPosition(location.x, location.y);
            ClipDescription clipDescription = null;
            try {
                clipDescription = dragEvent.getClipDescription();
                DragEventTracker.getInstance().track(mLinedEditText, event);
                // The label and notes-item flags are read only on ACTION_DRAG_STARTED. They
                // persist through the whole drag and decide at ACTION_DRAG_ENDED whether
                // finishDrag runs.
                if (action == DragEvent.ACTION_DRAG_STARTED) {
                    isLabelDrag = clipDescription != null && clipDescription.hasMimeType("Label/Drag");
                    isNotesItemDrag = clipDescription != null && clipDescription.hasMimeType("notes/item");
                }
                // Clips that are neither "text/style" nor "text/span" come from outside the
                // paragraph machinery and are handled here before any paragraph span lookup.
                if (clipDescription != null
                        && !clipDescription.hasMimeType("text/style")
                        && !clipDescription.hasMimeType("text/span")) {
                    if (action == DragEvent.ACTION_DROP) {
                        sDragEventPending = false;
                        // dragEvent is replaced, not changed, by the next callback, so the posted
                        // dispatch keeps this one.
                        DragAndDropEvent e = dragEvent;
                        // The drop is dispatched only after exitTuya completes, and is posted to
                        // the handler rather than run inline.
                        exitTuya(false, () -> postDispatchDrag(view, e, location));
                        return acceptExternalDrop(clipDescription);
                    }
                    if (clipDescription.hasMimeType("text/plain")
                            || clipDescription.hasMimeType("image/*")
                            || clipDescription.hasMimeType("audio/*")
                            || clipDescription.hasMimeType("video/*")
                            || clipDescription.hasMimeType("record/*")
                            || !ViewAnimationUtils.isInternalClip(dragEvent.getClipData())) {
                        // For these external clips only ACTION_DRAG_LOCATION moves the caret to
                        // the hovered offset. Every other action returns true so the view keeps
                        // receiving the drag.
                        if (action != DragEvent.ACTION_DRAG_LOCATION) {
                            return true;
                        }
                        Selection.setSelection(mLinedEditText.getText(), offset);
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                NoteLogger.exception("PadEditNoteFragment", "onDrag Exception ", e);
            }
            setDragStyleActive(dragEvent.getLocalState() instanceof DraggableStyleButton);
            NotesParagraphSpan paragraphSpan = findParagraphSpan(dragEvent);
            // With no paragraph span under the point, only EXITED and ENDED go on to the switch.
            // For a drop the drag cursor is cleared first. The result is whether a paragraph drag
            // is in progress.
            if (paragraphSpan == null
                    && DragEvent.ACTION_DRAG_EXITED != action
                    && DragEvent.ACTION_DRAG_ENDED != action) {
                if (DragEvent.ACTION_DROP == action) {
                    NotesParagraphSpan.clearCursor(view, location);
                }
                return NotesParagraphSpan.getIsDragging();
            }
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    FeatureUnlockUtils.updatePageType(getPageType());
                    if (view.equals(mLinedEditText)) {
                        reportDragEvent(dragEvent);
                    }
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DRAG_STARTED");
                    mLinedEditText.setShowSoftInputOnFocus(false);
                    cursorVisibleBefore = mLinedEditText.isCursorVisible();
                    mLinedEditText.getLocalVisibleRect(dragRect);
                    // The scroll range is content height minus viewport height. For example, 3000
                    // - 1200 gives 1800 px that auto-scroll may cover.
                    mDragScrollRange = mLinedEditText.getMeasuredHeight() - mScrollView.getHeight();
                    // Outside selection mode the selection is placed at the drag start offset so
                    // the drag has an anchor.
                    if (!isInSelectionMode()) {
                        setSelectionForDrag(false, true, offset);
                    }
                    final int screenH = activity.getWindow().getDecorView().getHeight();
                    final int h = rootView.getHeight();
                    // The keyboard counts as shown when the main view is shorter than 70% of the
                    // decor height. For example, with a 2000 px screen the limit is 1400, so a
                    // 1300 px main view counts as keyboard shown. finishDrag uses this to decide
                    // whether to show the keyboard again.
                    keyboardShown = h < (screenH * 0.7);
                    NoteLogger.trace("PadEditNoteFragment", "ACTION_DRAG_STARTED isKeyboardShow: "
                            + keyboardShown + ", screenHeight: " + screenH + ", mainViewHeight: " + h);
                    if (clipDescription != null) {
                        // For "text/span" drags, the data type and starting selection are recorded
                        // and true is returned to accept the drag.
                        if (clipDescription.hasMimeType("text/span")) {
                            NotesParagraphSpan.setDataType(25);
                            selectionAtDragStart = mLinedEditText.getSelectionStart();
                            clearSearchHighlight();
                            return true;
                        } else if (clipDescription.hasMimeType("text/style")) {
                            DraggableStyleButton currentStyleButton = (DraggableStyleButton) DragHelper.getDragSource();
                            selectionAtDragStart = mLinedEditText.getSelectionStart();
                            if (currentStyleButton != null) {
                                if (view.equals(mLinedEditText)) {
                                    currentStyleButton.onDragStart();
                                }
                                if (currentStyleButton instanceof DraggableStyleButton) {
                                    DraggableStyleButton button = currentStyleButton;
                                    button.setStartSelection(mLinedEditText.getSelectionStart(),
                                            mLinedEditText.getSelectionEnd());
                                    showAlignmentView(currentStyleButton.getViewId());
                                }
                            }
                            NotesParagraphSpan.setDataType(DragHelper.getDataType(DragHelper.getDragSource()));
                            clearSearchHighlight();
                            if (mIsParagraphEdit) {
                                exitParagraphEdit(false, true);
                            }
                            // New-font-style drags snapshot the whole text into a
                            // TextCommand before any style is applied, so the drag can be
                            // undone as one step. Selection handles and the context menu are
                            // turned off for the drag.
                            if (currentStyleButton instanceof NewFontStyleDraggableButton) {
                                mLinedEditText.stopTextActionMode();
                                mLinedEditText.setCanShowContextMenu(false);
                                dismissActionMode();
                                TextCommand command = new TextCommand(mLinedEditText);
                                final EditText t = mLinedEditText;
                                Editable text = Editable.Factory.getInstance().newEditable(t.getEditableText());
                                command.initCommand(text, text, 0, 0, text.length(), text.length());
                                FontStyleSpanHelper.getInstance().setDragCommand(command);
                            }
                            return true;
                        }
                    }
                    // Drags with no clip description, or with another type, are refused at start.
                    return false;
                }
                case DragEvent.ACTION_DRAG_LOCATION: {
                    // Locations are refused while the splash view animates.
                    ComplexSplashView splashView = mSplashView;
                    if (splashView != null && splashView.isAnimating()) {
                        return false;
                    }
                    autoScrollForDrag(dragRect, dragEvent);
                    // While auto-scrolling, external clips are judged by acceptDragLocation and
                    // internal ones are kept. No span enter or exit happens during scrolling.
                    if (mIsDragScrolling) {
                        if (!ViewAnimationUtils.isInternalClip(dragEvent.getClipData())
                                && !NotesParagraphSpan.getIsDragging()) {
                            return acceptDragLocation(clipDescription);
                        }
                        return true;
                    }
                    if (!ViewAnimationUtils.isInternalClip(dragEvent.getClipData())
                            && !NotesParagraphSpan.getIsDragging()) {
                        return acceptDragLocation(clipDescription);
                    }

                    // When the pointer moves to another paragraph span, the old one receives
                    // onDragExit before the new one receives onDragEnter. This event then returns
                    // true without calling onDragLocation.
                    if (currentParagraphSpan != paragraphSpan) {
                        if (currentParagraphSpan != null && (currentParagraphSpan.isValid()
                                || currentParagraphSpan.isEmpty(mLinedEditText))) {
                            currentParagraphSpan.onDragExit(view, dragEvent);
                            currentParagraphSpan = null;
                        }

                        if (canDragEnter(paragraphSpan, dragEvent)
                                && (paragraphSpan.isValid()
                                || paragraphSpan.isEmpty(mLinedEditText))) {
                            paragraphSpan.onDragEnter(view, dragEvent);
                            currentParagraphSpan = paragraphSpan;
                        }
                        return true;
                    }
                    // Status 2 becomes 3 here: the span drag is cancelled and this paragraph is
                    // remembered. While status is 3 and a divider is being dragged over the same
                    // paragraph, locations are swallowed.
                    if (SpanDragDispatcher.getDispatchStatus() == 2) {
                        SpanDragDispatcher.setDispatchStatus(3);
                        cancelSpanDrag();
                        pendingSpan = paragraphSpan;
                    } else if (SpanDragDispatcher.getDispatchStatus() == 3
                            && SpanDragDispatcher.getDraggingSpan() instanceof NotesDividerSpan
                            && pendingSpan == paragraphSpan
                            && SpanDragDispatcher.getDraggingSpan() instanceof NotesDividerSpan) {
                        NoteLogger.debug("PadEditNoteFragment", "span is not dragged and still here");
                        return true;
                    }
                    boolean isDrag = paragraphSpan.onDragLocation(view, dragEvent, location);
                    if (view.equals(mScrollView)) {
                        return true;
                    }
                    return isDrag;
                }
                case DragEvent.ACTION_DROP: {
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DROP");
                    currentParagraphSpan = null;
                    // A drop in "view" state needs a current drag button. Any span except a
                    // divider or embed switches to edit mode first.
                    if ("view".equals(mState)) {
                        if (DragHelper.getDragSource() == null) {
                            NoteLogger.error("PadEditNoteFragment", " DragHelper.getDragSource() == null");
                            return false;
                        }
                        final Object span = DragHelper.getDragSource().getStyle();
                        if (!(span instanceof NotesDividerSpan) && !(span instanceof TemplateSpan)) {
                            enterEditMode(false, true, true, false);
                        }
                    }
                    // A divider drop back onto the paragraph it was cancelled over is consumed
                    // without moving anything.
                    if (SpanDragDispatcher.getDispatchStatus() == 3
                            && SpanDragDispatcher.getDraggingSpan() instanceof NotesDividerSpan
                            && pendingSpan == paragraphSpan) {
                        NoteLogger.debug("PadEditNoteFragment", "span is not dropped and still here");
                        pendingSpan = null;
                        return true;
                    }
                    pendingSpan = null;
                    // The shared down coordinates are set to the drop point so dragOffset reflects
                    // where the item landed.
                    BaseNoteFragment.sDownX = dragEvent.getX();
                    BaseNoteFragment.sDownY = dragEvent.getY();
                    dragOffset = mLinedEditText.getOffsetForPosition(sDownX, sDownY);
                    boolean result;
                    if (ViewAnimationUtils.isAttachmentDrag(dragEvent)) {
                        int dropOffset = ViewAnimationUtils.getDropOffset(mLinedEditText, paragraphSpan, location);
                        DividerStyleable dataSpan = ViewAnimationUtils.getDragSpan();
                        SpanDragDispatcher.getDraggingSpan();
                        // Divider and embed spans are moved directly to the drop offset. Other
                        // attachments go through dropAttachment with a scroll callback.
                        if (dataSpan instanceof NotesDividerSpan) {
                            SpanDragDispatcher.moveSpan(NotesDividerSpan.class,
                                    SpanDragDispatcher.getDraggingSpan(), mLinedEditText, dropOffset);
                        } else if (dataSpan instanceof TemplateSpan) {
                            SpanDragDispatcher.moveSpan(TemplateSpan.class,
                                    SpanDragDispatcher.getDraggingSpan(), mLinedEditText, dropOffset);
                        } else {
                            // mDragSpanChanged marks that finishDrag must wait for the drop-scroll
                            // callback. ACTION_DRAG_ENDED also checks it before finishing.
                            mDragSpanChanged = true;
                            NotesParagraphSpan.clearCursor(view, location);
                            ViewAnimationUtils.dropAttachment(mScrollView, mLinedEditText,
                                    dropOffset, paragraphSpan.getScope(mLinedEditText.getEditableText()),
                                    dragEvent,
                                    mDragScrollCallback, (IActionCustomer<Boolean, Float>) (canScrollDown, diff) ->
                                            onDropScrollDone(paragraphSpan, view, location, canScrollDown, diff));
                        }
                        result = true;
                    } else if (ViewAnimationUtils.isTextDrag(dragEvent)) {
                        NotesParagraphSpan.clearCursor(view, location);
                        int dropOffset = ViewAnimationUtils.getDropOffset(mLinedEditText, paragraphSpan, location);
                        ViewAnimationUtils.dropText(mLinedEditText, dragEvent, dropOffset,
                                paragraphSpan.getScope(mLinedEditText.getEditableText()),
                                (IActionCustomer<Boolean, Float>) (canScrollDown, diff) ->
                                        onDropScrollDoneRtl(paragraphSpan, view, location, canScrollDown, diff));
                        result = true;
                    } else {
                        result = paragraphSpan.onDragDrop(view, dragEvent);
                        NoteLogger.debug("PadEditNoteFragment", "<onDrag> expense " + result);
                    }
                    // The drop is recorded even when it failed. Only a successful drop marks
                    // content and spans as changed.
                    NoteLogger.debug("PadEditNoteFragment", "drop at " + dragOffset + ", result " + result);
                    if (result) {
                        mSLHelper.getNoteInfo().setEdited(true);
                        mSLHelper.getNoteInfo().setEdited(true);
                    }
                    // The dispatch status returns to 0 after every drop that reaches this point.
                    SpanDragDispatcher.setDispatchStatus(0);
                    return result;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    sDragEventPending = false;
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DRAG_ENDED isLabelDrag = " + isLabelDrag);
                    // Label and notes-item drags only release their permissions. They return false
                    // and skip finishDrag.
                    if (isLabelDrag || isNotesItemDrag) {
                        if (dragAndDropPermissions != null) {
                            dragAndDropPermissions.release();
                        }
                        return false;
                    } else {
                        // With no span change pending the drag finishes now. Otherwise a retry
                        // runs after 300 ms, in case the scroll callback never finished it.
                        if (!mDragSpanChanged) {
                            finishDrag(paragraphSpan, view, dragEvent, location);
                        } else {
                            mHandler.postDelayed(
                                    () -> retryFinishDrag(paragraphSpan, view, location), 300);
                        }
                        if (ViewAnimationUtils.isTextDrag(dragEvent)) {
                            mLinedEditText.setCursorVisible(true);
                        }

                        if (dragAndDropPermissions != null) {
                            dragAndDropPermissions.release();
                        }
                        NotesParagraphSpan.dispatchFinishInitParagraph();
                        return true;
                    }
                }
                case DragEvent.ACTION_DRAG_ENTERED: {
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DRAG_ENTERED");
                    NotesParagraphSpan.setDataType(DragHelper.getDataType(DragHelper.getDragSource()));
                    if (!(DragHelper.getDragSource() instanceof DividerDraggableButton)) {
                        mLinedEditText.setFocusable(true);
                        mLinedEditText.setCursorVisible(true);
                        mLinedEditText.setFocusableInTouchMode(true);
                        mLinedEditText.requestFocus();
                    }
                    return true;
                }
                case DragEvent.ACTION_DRAG_EXITED: {
                    NoteLogger.debug("PadEditNoteFragment", "ACTION_DRAG_EXITED");
                    if (currentParagraphSpan != null) {
                        currentParagraphSpan.onDragExit(view, dragEvent);
                        currentParagraphSpan = null;
                    }
                    NotesParagraphSpan.clearCursor(view, location);
                    FontStyleSpanHelper.clearDragState();
                    DraggableStyleButton currentStyleButton = (DraggableStyleButton) DragHelper.getDragSource();
                    if (currentStyleButton instanceof DraggableStyleButton) {
                        Point startSelection = currentStyleButton.getStartSelection();
                        // The selection saved at drag start is restored only in edit state,
                        // clamped to at least 0.
                        if (startSelection != null && isEditState()) {
                            int start = Math.max(startSelection.x, 0);
                            int end = Math.max(startSelection.y, 0);
                            restoreSelection(start, end);
                            mLinedEditText.setCursorVisible(true);
                        }
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    };

    private boolean hasPendingResult = false;

    /** Whether the list update posted by this editor (notifyNoteListAnimate) is still pending for that note. */
    boolean hasPendingResult(long noteId) {
        return hasPendingResult && mSLHelper != null && mSLHelper.getNoteInfo().getId() == noteId;
    }
    BroadcastReceiver generalReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NoteLogger.debug("PadEditNoteFragment", "action========" + intent.getAction());
            // On time, date, region or date-format changes the date line is rebuilt. In "add"
            // state the current time is used as the modified time.
            if (action.equals(
                    "android.intent.action.TIME_SET") || action.equals(
                    "android.intent.action.DATE_CHANGED") || action.equals(
                    "android.settings.ACTION_AREA_SETTINGS_CHANGED") || action.equals(
                    "android.settings.ACTION_THAI_CALENDAR_CHANGED") || action.equals(
                    "android.settings.ACTION_DATE_FORMAT_CHANGED")) {

                if (mSLHelper == null || mSLHelper.getNoteInfo() == null) {
                    NoteLogger.error("PadEditNoteFragment", "onReceive mSLHelper or NoteInfo is NULL");
                    return;
                } else if (!"add".equals(mState)) {
                    mSLHelper.updateAlarm(mSLHelper.getNoteInfo().getAlarmOldTime(), mSLHelper.getDefaultFolderId());
                    mDateView.setText(mSLHelper.getNoteInfo().getFormattedDate());
                } else {
                    mSLHelper.updateAlarm(mSLHelper.getNoteInfo().getAlarmOldTime(), System.currentTimeMillis());
                    mDateView.setText(mSLHelper.getNoteInfo().getFormattedDate());
                }

                long alarmTime = mSLHelper.getNoteInfo().getAlarmTime();
                // A past alarm shows the expired text in both fields and resets the alarm state to
                // 0. An alarm of -1 means no alarm and is skipped.
                if (alarmTime != -1) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(alarmTime);
                    String[] alarmStr = StaticUtils.formatDateStrings(mContext, calendar);
                    if (alarmTime < System.currentTimeMillis()) {
                        alarmStr[0] = mContext.getString(2131757260);
                        alarmStr[1] = mContext.getString(2131757260);
                        mSLHelper.getNoteInfo().setAlarmState(0);
                    }
                    updateAlarmView(true, alarmStr, true);
                }
            } else if (action.equals("com.vivo.notes.voice_share_note")) {
                if (VoiceShareHelper.canShare(activity, mLinedEditText)) {
                    String app = IntentExtrasReader.getString(intent, "voice_share_target", "");
                    String direction = IntentExtrasReader.getString(intent, "voice_share_direction", "");
                    VoiceShareHelper.shareNote(activity, true, FileType.PIC, mSLHelper.getNoteInfo(), app, direction,
                            TempletUtils.getShareText(PadEditNoteFragment.this.mLinedEditText));
                } else {
                    VoiceResultHelper.sendResult(1010);
                }
            } else if (action.equals("com.vivo.notes.voice_cancel_note")) {
                if ("add".equals(mState) || "edit".equals(mState)) {
                    NoteLogger.debug("PadEditNoteFragment", "---voice cancel action, mPosition=" + mSLHelper.getPendingFlag()
                            + ", mState=" + mState);
                    // With no list beneath the editor in its task, the list activity is started with
                    // FLAG_ACTIVITY_CLEAR_TASK and FLAG_ACTIVITY_NEW_TASK
                    // before the editor exits.
                    if (activity.isTaskRoot()) {
                        Intent listIntent = new Intent(activity, Notes.class);
                        listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(listIntent);
                    }
                    VoiceResultHelper.sendResult(1011);
                    exitEdit(0);
                }
            } else if (action.equals("com.vivo.notes.voice_add_alarm")) {
                NoteLogger.debug("PadEditNoteFragment", "---voice add alarm action, mPosition=" + mSLHelper.getPendingFlag()
                        + ", mState=" + mState);
                String alarmTimeStr = IntentExtrasReader.getString(intent, "voice_create_alarm", "");
                long alarmTime = StaticUtils.convertTimeStringToMillis(alarmTimeStr);
                setAlarm(alarmTime);
                VoiceResultHelper.sendResult(1013);
            } else if (action.equals("com.vivo.notes.voice_save_note")) {
                if ("add".equals(mState) || "edit".equals(mState)) {
                    NoteLogger.debug("PadEditNoteFragment", "---voice save action, mPosition=" + mSLHelper.getPendingFlag()
                            + ", mState=" + mState);
                    saveNote();
                    VoiceResultHelper.sendResult(1007);
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // The no-network dialog closes only after a refresh reports a network type other
                // than -1.
                if (mNoNetworkDialog != null && mNoNetworkDialog.isShowing()) {
                    NetworkStateHelper.refresh();
                    if (NetworkTypeUtils.getNetworkType() != -1) {
                        NoteLogger.debug("PadEditNoteFragment", "<onReceive>, Network connected, NoNetWorkDialog dismiss.");
                        dismissDialog(mNoNetworkDialog);
                    }
                }
            } else if (action.equals("desktop_type_changed_action")) {
                NoteLogger.debug("PadEditNoteFragment", "<onReceive>, desktop type changed.");
                if (DisplayUtils.sIsExploreDesktop) {
                    mDesktopView.setVisibility(View.GONE);
                } else {
                    mDesktopView.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("com.android.settings.privacy.decrypt")) {
                // Decryption clears the flag. The title view is refreshed only while the fragment
                // is attached.
                mSLHelper.getNoteInfo().setHasPasswd(0);
                mIsNoteEncrypted = false;
                if (PadEditNoteFragment.this.isAdded()) {
                    NoteLogger.info("PadEditNoteFragment", "onReceive: hide");
                    PadEditNoteFragment.this.showTitleMode();
                }
            }
        }
    };

    private ContentObserver contentObserver = new ContentObserver(mHandler) {

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made by this app are delivered too.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Alarm and state are re-read only in "view" state with a live activity. The query
            // runs on the thread pool and view updates are posted back to the UI thread.
            if (!"view".equals(mState) || activity == null || activity.isFinishing()) {
                return;
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Cursor c = null;
                    try {
                        c = mContext.getContentResolver().query(noteUri, new String[]{"state", "alarmtime",
                                "alarm_old_time", "isEncrypted"}, null, null, NotesUtils.getSortOrderClause());
                        if (activity != null && mSLHelper != null && c != null && c.getCount() > 0) {
                            while (c.moveToNext()) {
                                mSLHelper.restoreAlarmFromCursor(c);
                                if (mSLHelper.hasAlarm()) {
                                    Calendar calendar = Calendar.getInstance();
                                    // A snoozed alarm shows its snooze time. The past-time check
                                    // still uses the original alarm time.
                                    if (mSLHelper.hasAlarmOldTime()) {
                                        calendar.setTimeInMillis(mSLHelper.getNoteInfo().getAlarmOldTime());
                                    } else {
                                        calendar.setTimeInMillis(mSLHelper.getNoteInfo().getAlarmTime());
                                    }
                                    final String[] isoAlarm = StaticUtils.formatDateStrings(mContext, calendar);
                                    // A past alarm replaces all three display strings and resets
                                    // the alarm state.
                                    if (mSLHelper.getNoteInfo().getAlarmTime() < System.currentTimeMillis()) {
                                        isoAlarm[0] = mContext.getString(2131757260);
                                        isoAlarm[1] = mContext.getString(2131757260);
                                        isoAlarm[2] = mContext.getString(2131757260);
                                        mSLHelper.getNoteInfo().setAlarmState(0);
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateAlarmView(true, isoAlarm, false);
                                        }
                                    });
                                }
                                mSLHelper.getNoteInfo().setState(c.getInt(c.getColumnIndex("state")));
                            }
                        }
                    } catch (Exception e) {
                        NoteLogger.exception("PadEditNoteFragment", "---ContentObserver Exception:", e);
                    } finally {
                        // The cursor is closed on every path, including after an exception.
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            });
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        private int startPos, stopPos, changeStart, changeCount;
        private UndoableCommand commandHolder;
        private CharSequence previousText = "";
        private boolean pendingBreakAfterPart = false;
        private boolean pendingBreakAfterVideo = false;
        private CharSequence previousSequence = null;

        @Override
        public void afterTextChanged(Editable s) {
            if (!mIsParagraphEdit && !SpanDragDispatcher.isAdjusting()) {
                FontStyleTextHelper.restoreStyles(mLinedEditText, previousSequence, this);
            }
            SpanTextChangeHandler.insertPlainText(mLinedEditText, s, changeStart, changeCount);
            if (s != null) {
                mWordCount = mWordCounter.count(s);
                updateWordCount(mWordCount);
            }
            // Only changes with source -1 made outside a paragraph drag are treated as user edits.
            // Those set the dirty flags, add line breaks and refresh the toolbars. Other sources
            // only refresh the finish status at the end.
            if (mTextChangeSource == -1 && !NotesParagraphSpan.getIsDragging()) {
                // Dirty flags are set only in "edit" or "add" state, and only once: the check
                // skips calls when the flag is already set.
                if (!mSLHelper.getNoteInfo().isContentChanged() && ("edit".equals(mState) || "add".equals(mState))) {
                    setContentChanged(true);
                }
                if (!mSLHelper.getNoteInfo().isContentChanged() && ("edit".equals(mState) || "add".equals(mState))) {
                    setContentChanged(true);
                }

                if (isUndoEnabled()) {
                    updateUndoButtons();
                    // While the undo queue is not ready and no command is executing, only the
                    // finish status is refreshed. The line-break repair and toolbar refresh below
                    // are skipped.
                    if (!CommandQueue.getInstance().isEmpty() && !CommandExecutor.isExecuting()) {
                        // The assignment stores the current text in previousText as part of the
                        // emptiness test.
                        if ((previousText = mLinedEditText.getText().toString()).length() <= 0 && isContentEmpty()) {
                            updateFinishStatus(false);
                        } else {
                            NoteInfo info = mSLHelper.getNoteInfo();
                            if (!isNoteEmpty()) {
                                // Done is enabled only when input is not locked and the AI panel
                                // is absent or in state 0.
                                if (!mIsInputLocked && (aiRootView == null || aiRootView.getPanelState() == 0)) {
                                    updateFinishStatus(true);
                                } else {
                                    updateFinishStatus(false);
                                }
                            } else {
                                updateFinishStatus(false);
                            }
                        }
                        NoteLogger.debug("PadEditNoteFragment", "afterTextChanged return");
                        return;
                    }
                }

                // Keep a line break right behind an audio or record block.
                boolean lineBreakInserted = false;
                // The window check needs changeStart - 11 >= 0 because "AUDIO_END_#" is 11
                // characters. For example, changeStart 40 compares characters 29..39. No newline
                // is added when the character at changeStart is already "\n".
                if (changeStart - 11 >= 0 && changeStart <= mLinedEditText.length()
                        && "AUDIO_END_#".equals(mLinedEditText.getText().toString().substring(changeStart - 11, changeStart))
                        && !(changeStart < mLinedEditText.length()
                        && (changeStart < mLinedEditText.length()
                        && "\n".equals(mLinedEditText.getText().toString().substring(changeStart, changeStart + 1))))) {
                    // The watcher is detached while the newline is inserted so the insertion does
                    // not re-enter afterTextChanged and insert again. It must be re-added in the
                    // same order, or all later edits lose tracking.
                    mLinedEditText.removeTextChangedListener(textWatcher);
                    insertText(changeStart, "\n");
                    mLinedEditText.addTextChangedListener(textWatcher);
                    NoteLogger.debug("PadEditNoteFragment", "---afterTextChanged---insert [Enter Key] 1---");
                    lineBreakInserted = true;
                }
                // This is the same rule for the 10-character "__RECORD__" marker. For example,
                // changeStart 30 compares characters 20..29. It is skipped when the audio branch
                // already inserted a newline, so one change adds at most one break here.
                if (!lineBreakInserted && changeStart - 10 >= 0 && changeStart <= mLinedEditText.length()
                        && "__RECORD__".equals(mLinedEditText.getText().toString().substring(changeStart - 10, changeStart))
                        && !(changeStart < mLinedEditText.length()
                        && (changeStart < mLinedEditText.length()
                        && "\n".equals(mLinedEditText.getText().toString().substring(changeStart, changeStart + 1))))) {
                    mLinedEditText.removeTextChangedListener(textWatcher);
                    insertText(changeStart, "\n");
                    mLinedEditText.addTextChangedListener(textWatcher);
                    NoteLogger.debug("PadEditNoteFragment", "---afterTextChanged---insert [Enter Key] 1---");
                    lineBreakInserted = true;
                }
                // The span, part and video break rules run only when neither marker rule fired.
                // Only the first matching branch runs.
                if (!lineBreakInserted) {
                    int start = SpanTextChangeHandler.insertLineFeedIfNeeded(mLinedEditText.getText(), changeStart, changeCount);
                    if (start != -1) {
                        NoteLogger.debug("PadEditNoteFragment", "---afterTextChanged---insert [Enter Key] for span around");
                        mLinedEditText.removeTextChangedListener(textWatcher);
                        insertText(start, "\n");
                        mLinedEditText.addTextChangedListener(textWatcher);
                    } else if (NotesUtils.startsWithText(mLinedEditText.getText(), changeStart,
                            "__END_OF_PART__") && !NotesUtils.endsWithText(mLinedEditText.getText(), changeStart,
                            "__END_OF_PART__") && !NotesUtils.endsWithText(
                            mLinedEditText.getText(), changeStart, "\n")) {
                        mLinedEditText.removeTextChangedListener(textWatcher);
                        insertText(changeStart, "\n");
                        Selection.setSelection(mLinedEditText.getText(), changeStart);
                        mLinedEditText.addTextChangedListener(textWatcher);
                    } else if (pendingBreakAfterPart) {
                        if (!NotesUtils.startsWithText(mLinedEditText.getText(), changeStart, "__END_OF_PART__")
                                && !NotesUtils.startsWithText(mLinedEditText.getText(), changeStart, "#_VIDEO_START")
                                && !NotesUtils.startsWithText(mLinedEditText.getText(), changeStart, "\n")) {
                            mLinedEditText.removeTextChangedListener(this);
                            insertText(changeStart, "\n");
                            // Once a newline is inserted at changeStart, the typed text moves one
                            // place right, so its end is changeStart + changeCount + 1. That value
                            // is clamped to the length. For example, changeStart 50 and
                            // changeCount 3 give stop 54. A second newline closes the typed text
                            // if none follows.
                            final int stop = Math.min(mLinedEditText.length(), changeStart + changeCount + 1);
                            if (!NotesUtils.startsWithText(mLinedEditText.getText(), stop, "\n")) {
                                insertText(stop, "\n");
                            }
                            // The caret goes after the typed text, which is now shifted by the
                            // leading newline.
                            Selection.setSelection(mLinedEditText.getText(), changeStart + changeCount + 1);
                            mLinedEditText.addTextChangedListener(this);
                        }
                        pendingBreakAfterPart = false;
                    } else if (pendingBreakAfterVideo) {
                        if (!NotesUtils.startsWithText(mLinedEditText.getText(), changeStart, "__END_OF_PART__")
                                && !NotesUtils.startsWithText(mLinedEditText.getText(), changeStart, "#_VIDEO_START")
                                && !NotesUtils.endsWithText(mLinedEditText.getText(), changeStart + changeCount + 1, "\n")) {
                            mLinedEditText.removeTextChangedListener(this);
                            insertText(changeStart + changeCount, "\n");
                            Selection.setSelection(mLinedEditText.getText(), changeStart + changeCount);
                            mLinedEditText.addTextChangedListener(this);
                        }
                        pendingBreakAfterVideo = false;
                    }
                }

                // The word count decides which finish-status rule applies. Non-empty content also
                // requires input not to be locked, which the empty-content branch does not check.
                int segIdx = mWordCount;
                startPos = mFocusViewData.getFocusView().getSelectionStart();
                stopPos = mFocusViewData.getFocusView().getSelectionEnd();
                if (segIdx > 0 || !isContentEmpty()) {
                    if (!isNoteEmpty()) {
                        if (!mIsInputLocked && (aiRootView == null || aiRootView.getPanelState() == 0)) {
                            NoteLogger.debug("PadEditNoteFragment", "updateFinishStatus16");
                            updateFinishStatus(true);
                        } else {
                            updateFinishStatus(false);
                        }
                    } else {
                        updateFinishStatus(false);
                    }
                } else {
                    if (!isNoteEmpty()
                            && (aiRootView == null || aiRootView.getPanelState() == 0)) {
                        updateFinishStatus(true);
                    } else {
                        updateFinishStatus(false);
                    }
                }

                refreshToolbar();
                refreshUndoState();
                notifyContentChanged(true);
                TempletUtils.refresh(mLinedEditText, 0);

                // Paragraph spans are re-initialised only when a newline was added or removed, to
                // avoid recomputing them on every keystroke.
                if (mHasLineBreakChange) {
                    NotesParagraphSpan.initParagraph(!isEditState());
                }
                return;
            }
            // For non-user changes, finish status still follows canFinish. With content present it
            // also requires input not to be locked.
            if (mWordCount <= 0 && isContentEmpty()) {
                updateFinishStatus(!isNoteEmpty());
            } else {
                updateFinishStatus(!isNoteEmpty()
                        && !mIsInputLocked);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // changeCount stores the inserted length ("after"), not the removed length.
            // afterTextChanged therefore treats [changeStart, changeStart + changeCount) as the
            // new text.
            changeStart = start;
            changeCount = after;
            SpanTextChangeHandler.recordTextEdit(s, start, count, after);
            // after == 0 means a pure deletion. Only the first RecordSpan found in the deleted
            // range is reported to the record helper.
            if (after == 0) {
                RecordSpan[] spans = mLinedEditText.getEditableText().getSpans(start, start + count, RecordSpan.class);
                if (spans != null && spans.length > 0) {
                    if (mRecordSpanHelper != null) {
                        mRecordSpanHelper.onSpanDeleted(spans[0]);
                    }
                }
            }
            // The full old text is copied before the edit happens. onTextChanged needs it both as
            // the undo "old text" and to find newlines in the removed part, which s no longer
            // holds.
            if (isUndoEnabled()) {
                previousSequence = s.subSequence(0, s.length());
                previousSequence = TempletTextUtils.copyText(previousSequence);
                // A new command is created only while the queue is ready. Otherwise commandHolder
                // keeps whatever it held before.
                if (CommandQueue.getInstance().isEmpty()) {
                    if (mIsToolkitMode) {
                        MergeOptions options = new MergeOptions();
                        options.setMode(1);
                        commandHolder = new MergeTextCommand(options, mToolkitView, mLinedEditText);
                    } else {
                        commandHolder = new TextCommand(mLinedEditText);
                    }
                }
            }

            // The part flag depends on a marker just before the edit point. The video flag, set
            // next, depends on a marker just after the replaced range (start + count). Both need
            // after > 0, so a deletion never sets them.
            if (after > 0
                    && (NotesUtils.endsWithText(mLinedEditText.getText(), start, "__END_OF_PART__")
                    || NotesUtils.endsWithText(mLinedEditText.getText(), start, "VIDEO_END_#"))) {
                pendingBreakAfterPart = true;
            } else {
                pendingBreakAfterPart = false;
            }

            if (after > 0 && (NotesUtils.startsWithText(mLinedEditText.getText(), start + count,
                    "__END_OF_PART__") || NotesUtils.startsWithText(mLinedEditText.getText(), start + count,
                    "VIDEO_END_#"))) {
                pendingBreakAfterVideo = true;
            } else {
                pendingBreakAfterVideo = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before > 0) {
                // Any removal marks the editor as deleting. finishDrag resets it after a drag.
                setDeleting(true);
            }
            // The record-span state is computed lazily, only while it is 0. It becomes 1 when any
            // call-record span exists and 2 otherwise, and it is not recomputed here after that.
            if (mRecordSpanState == 0) {
                RecordSpan[] spans = mLinedEditText.getText().getSpans(0, mLinedEditText.length(), RecordSpan.class);
                mRecordSpanState = 2;
                for (RecordSpan span : spans) {
                    if (span.isCallRecord()) {
                        mRecordSpanState = 1;
                        break;
                    }
                }
            }

            try {
                // Line breaks in either the inserted text or the removed text (taken from
                // previousSequence) set mHasLineBreakChange. afterTextChanged uses this to re-init
                // paragraph spans. A null or short previousSequence only logs the exception.
                mHasLineBreakChange = s.subSequence(start, start + count).toString().contains("\n");
                if (before > 0) {
                    mHasLineBreakChange |=
                            previousSequence.subSequence(start, start + before).toString().contains("\n");
                }
            } catch (Exception e) {
                NoteLogger.exception("PadEditNoteFragment", "<onTextChanged> run exception", e);
            }
            if (count > 0) {
                // Text typed while the current record has state 2 and there is no call-record span
                // is tied to the recording at its current position. Otherwise the helper only
                // shifts its spans for the insertion.
                if (mRecordSpanState != 1 && mRecorderManager != null
                        && mRecordSpanHelper != null && mRecordPath != null
                        && mRecorderManager.getRecordingState() == 2) {
                    mRecordSpanHelper.insertRecordText(mLinedEditText.getEditableText(), start, start + count,
                            mRecordPath, mRecorderManager.getRecordedTime());
                } else if (mRecordSpanHelper != null) {
                    mRecordSpanHelper.onTextInserted(mLinedEditText.getEditableText(), start, count);
                }
            }
            if (isUndoEnabled()
                    && mToolkitView.getVisibility() != View.VISIBLE
                    && previousSequence != null && CommandQueue.getInstance().isEmpty()) {
                NoteLogger.debug("PadEditNoteFragment", "CommandQueue.isReady!");
                // Negative lengths are dropped before any command is built or queued.
                if (before < 0 || count < 0) {
                    return;
                }
                CharSequence oldText = previousSequence;
                CharSequence newText = s.subSequence(0, s.length());
                final UndoableCommand cmd = commandHolder;
                // The command prepared in beforeTextChanged is filled in here. Without one, a
                // fresh command is built, and the synergy customer is attached only when synergy
                // is active.
                if (cmd != null) {
                    ((TextCommand) cmd).initCommand(oldText, newText, start, before, count, s.length());
                } else {
                    TextCommand command = new TextCommand(
                            oldText, newText, start, before, count, mLinedEditText);
                    commandHolder = command;
                }

                // Changes that only alter styles are kept off the undo queue. The undo buttons are
                // still refreshed.
                if (!FontStyleTextHelper.isStyleOnly(Editable.Factory.getInstance().newEditable(s))) {
                    CommandQueue.getInstance().addCommand(commandHolder);
                }
                updateUndoButtons();
            }

            // Resetting the spacing forces the layout to re-measure the lines.
            float spacing = mLinedEditText.getLineSpacingExtra();
            float mul = mLinedEditText.getLineSpacingMultiplier();
            mLinedEditText.setLineSpacing(0f, 1.0f);
            mLinedEditText.setLineSpacing(spacing, mul);

            notifyContentChanged(true);
        }

    };

    private int editFrontLength = 0;
    private int editAfterLength = 0;

    private boolean mIsStyleChanging = false;
    private View.OnClickListener mStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            NoteLogger.debug("PadEditNoteFragment", "Style Button is clicked,viewId=" + id);
            // One id opens the extra styles view. Every other id toggles a character style or
            // applies a list style, and unknown ids do nothing.
            if (id != 2131296871) {
                switch (id) {
                    case 2131299091:
                        toggleStyle(mBoldButton, 1);
                        break;
                    case 2131299092:
                        applyListStyle(NotesListStyle.BULLET);
                        break;
                    case 2131299093:
                        toggleStyle(mHighlightButton, 5);
                        break;
                    case 2131299094:
                        toggleStyle(mItalicButton, 2);
                        break;
                    case 2131299095:
                        applyListStyle(NotesListStyle.NUMBER);
                        break;
                    case 2131299096:
                        toggleStyle(mStrikeButton, 4);
                        break;
                    case 2131299097:
                        toggleStyle(mUnderlineButton, 3);
                        break;
                    default:
                        break;
                }
                return;
            }
            onStyleMoreClick();
        }
    };
    private View.OnTouchListener mEditorTouchListener = new View.OnTouchListener() {
        private boolean handledSlide = false;
        private float dx = 0f, dy = 0f;

        // List spans take the touch first. Chart spans are tried only when no list span matched.
        private boolean dispatchSpanTouch(final MotionEvent event, int position) {
            final ListSpan listSpan = findSpanAt(position, ListSpan.class);
            if (listSpan != null) {
                return listSpan.handleTouch(event);
            }
            final ChartSpan span = findSpanAt(position, ChartSpan.class);
            if (span == null) {
                return false;
            }
            return span.handleTouch(event);
        }

        // The title loses focus and focusability before the content click, so focus moves to the
        // content.
        private void handleClickAt(int position, boolean special, boolean isScreenTouch, boolean isTouchEvent, boolean isFromTouch) {
            if (mTitleEditText != null && mTitleEditText.isFocusable()) {
                applyTitleColor(mSLHelper.getNoteInfo().getSkin());
            }

            if (mTitleEditText != null) {
                mTitleEditText.clearFocus();
                mTitleEditText.setFocusable(false);
                mTitleEditText.setFocusableInTouchMode(false);
            }

            // With an external keyboard and the special flag, the click runs even for a negative
            // position and then scrolls to the cursor. Touch type 1 falls back to the normal path
            // instead. Fast repeat clicks are ignored on both paths.
            if (special && KeyboardUtils.isExternalKeyboard(mContext) && (mRecordSpanHelper == null || mRecordSpanHelper.getTouchType() != 1)) {
                if (StaticUtils.isFastClick()) {
                    return;
                }
                handleContentClick(position, isScreenTouch, true, true, true, isTouchEvent, isFromTouch);
                mLinedEditText.bringPointIntoView(mLinedEditText.getSelectionEnd());
            } else {
                if (position < 0) {
                    return;
                }
                if (StaticUtils.isFastClick()) {
                    return;
                }
                handleContentClick(position, true, true, true, false, isTouchEvent, isFromTouch);
                // The rich toolbar refreshes only for non-touch input or touch-originated clicks,
                // and not while the AI panel is showing or after a long press.
                if ((!isTouchEvent || isFromTouch) && !isAiPanelShowing() && !mIsLongPressed) {
                    refreshRichToolbar(position);
                }
            }
        }

        private boolean handleSlideMove(MotionEvent event, View view, int position) {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                return false;
            }
            mMaxTouchY = Math.max(mMaxTouchY, event.getY());
            mMinTouchY = Math.min(mMinTouchY, event.getY());
            dx = Math.abs(event.getX() - sDownX);
            dy = Math.max(dy, Math.abs(event.getY() - sDownY));
            // In "view" state, a first horizontal move counts as a slide when dy < 15, dx exceeds
            // the touch slop and dx > dy. The slide locks scrolling. After it, MOVE returns true
            // and UP returns false.
            if ("view".equals(mState)
                    && (!handledSlide)
                    && dy < 15
                    && dx > ViewConfiguration.get(mContext).getScaledTouchSlop()
                    && dx > dy
                    && (mRecordSpanHelper == null || mRecordSpanHelper.getTouchType() == 0)) {
                NoteLogger.trace("PadEditNoteFragment", "ACTION_MOVE HorizontalSlide --- dx: " + dx + ", dy: " + dy);
                handledSlide = true;
                mScrollView.startDrag();
            }
            // A horizontal move of 80 px or more with vertical drift under the touch slop enters
            // paragraph edit. If paragraph edit is already on, it extends the selection instead.
            // This happens once per gesture, guarded by mIsHorizontalSlide.
            if ((Math.abs(event.getX() - sDownX) >= 80)
                    && dy < ViewConfiguration.get(mContext).getScaledTouchSlop() && !mIsHorizontalSlide) {
                if (enterParagraphEdit(event, view, position)) {
                    NoteLogger.trace("PadEditNoteFragment", "ACTION_MOVE for -ParasEdit- enterParagraphEdit 1 ");
                    mIsParaMultiSelect = true;
                    mIsHorizontalSlide = true;
                    return true;
                } else if (mIsParagraphEdit) {
                    NoteLogger.trace("PadEditNoteFragment", "ACTION_MOVE for -ParasEdit- selectParagraph 2 ");
                    mIsParaMultiSelect = true;
                    selectParagraph(event, view, position);
                    mIsHorizontalSlide = true;
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            boolean consumed = false;

            NoteLogger.debug("PadEditNoteFragment", "onTouch panel v = " + view);

            recordTouch(ev);
            final PointF location = getTouchLocation(view, ev);
            mTouchPoint.set((int) ev.getX(), (int) ev.getY());
            int position = mLinedEditText.getOffsetForPosition(location.x, location.y);
            // isStylus holds whether the event comes from a mouse source.
            boolean isStylus = ev.isFromSource(InputDevice.SOURCE_MOUSE);
            ev.getActionMasked();
            boolean hasEventConsumed = false;
            if (!mIsFromThirdParty) {
                if (isStylus) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // A secondary-button press is not consumed, so the editor's own handling
                        // runs.
                        if ((ev.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
                            NoteLogger.debug("PadEditNoteFragment", "onTouchEvent: RIGHT click");
                            return false;
                        }
                        // A press inside an existing selection is deferred to ACTION_UP, so the
                        // selection survives. It runs on UP only if the selection menu is not
                        // showing.
                        boolean isInSelection =
                                mLinedEditText.hasSelection() && position >= mLinedEditText.getSelectionStart()
                                        && position <= mLinedEditText.getSelectionEnd();
                        if (!isInSelection) {
                            handleContentClick(position, true, false, true, false, isStylus, true);
                            hasEventConsumed = true;
                        } else {
                            mIsRightClickInSelection = true;
                        }
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (mIsRightClickInSelection && !mLinedEditText.isSelectionMenuShowing()) {
                            handleContentClick(position, true, false, true, false, isStylus, true);
                            hasEventConsumed = true;
                        }
                        mIsRightClickInSelection = false;
                    }
                }
                updatePressedState(view.getId(), ev, false);

                // Handlers are tried in a fixed order: list and chart spans, then tables and other
                // spans, then slide and drag. The first one that handles the event ends this
                // method.
                if (dispatchSpanTouch(ev, position)) {
                    return true;
                }

                if (handleTableTouch(view, ev, location) || handleSpanTouch(view, ev, position)) {
                    return true;
                }
                // A handled drag touch returns false so the editor still receives the event.
                if (!handleSlideMove(ev, view, position) && handleDragTouch(view, ev, position)) {
                    return false;
                }
            }

            // Cancel events leave the last position unchanged.
            if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
                mDownY = ev.getY();
                alphaValue = ev.getX();
            }

            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP: {
                    mTouchReleased = true;
                    mHadSelection = mLinedEditText.hasSelection();
                    mIsHorizontalSlide = false;
                    float y = ev.getY();
                    if (mIsParaMultiSelect) {
                        mScrollView.finishDrag();
                    }
                    if (handledSlide) {
                        return false;
                    }
                    if (mNeedResetScroll) {
                        "view".equals(getCurrentState());
                        mScrollView.finishDrag();
                        mNeedResetScroll = false;
                    }
                    if (quitParaMultiSelect()) {
                        NoteLogger.trace("PadEditNoteFragment", "ACTION_UP, -ParasEdit- quit para multi select.");
                        return true;
                    }
                    if ("view".equals(mState)) {
                        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
                            hideSearchPanel(200);
                            return true;
                        }
                    }
                    if ("add".equals(mSLHelper.getState())) {
                        NoteLogger.trace("PadEditNoteFragment", "ADD.changeLastEditTextLayoutParams");
                        changeLastEditTextLayoutParams();
                    }
                    // A release counts as a tap only when it stays within 15 px of both the
                    // highest and lowest y seen since down. For example, with min 100 and max 112,
                    // an UP at 108 is a tap.
                    if (Math.abs(y - mMaxTouchY) < 15
                            && Math.abs(y - mMinTouchY) < 15) {
                        NoteLogger.debug("PadEditNoteFragment", "onTouch,ACTION_UP state=" + mState);

                        if (mIsFromThirdParty) {
                            onLockedClick();
                            return true;
                        }
                        ensureEditable();
                        if (!canEdit()) {
                            return true;
                        }

                        if (checkExitTuya(ev)) {
                            NoteLogger.debug("PadEditNoteFragment", "checkExitTuya consume up event");
                            return true;
                        }

                        if (handleTableClick(ev, view, position)) {
                            return false;
                        }
                        if (mIsParaMultiSelect) {
                            return false;
                        }
                        BaseNoteFragment.TextEditState focusData = mFocusViewData;
                        if (focusData == null) {
                            NoteLogger.debug("PadEditNoteFragment",
                                    "ontouch, null == mFocusViewData, return false");
                            return false;
                        }

                        boolean clickOutSide;

                        // For the content editor the tap is hit-tested against menus, checkboxes,
                        // images and links before a plain click. Taps on other views count as
                        // outside the text.
                        if (view instanceof LinedEditText) {
                            focusData.setFocusView((LinedEditText) view);
                            if (position < 0) {
                                NoteLogger.debug("PadEditNoteFragment", "clickPosition < 0 !!!");
                                return true;
                            }

                            DragEventTracker.reset(mLinedEditText);
                            int selectionStart = mLinedEditText.getSelectionStart();

                            // Taps over a menu or outside the text area are consumed unless a long
                            // press is active.
                            if (!mIsLongPressed && (isMenuShowing(ev) || !TouchAreaUtils.isInTextArea(mLinedEditText, ev))) {
                                consumed = true;
                            }

                            if (consumed) {
                                return consumed;
                            }

                            // After a long press on a font-style run, releasing shows the
                            // font-style bubble instead of a click.
                            if (mIsLongPressed && isOnFontStyle(ev.getX(), ev.getY(), position)) {
                                showFontStyleBubble(ev.getX());
                                NoteLogger.debug("PadEditNoteFragment",
                                        "(PadEditNoteFragment.java:11599) <onTouch> ACTION_UP but long touch font style");
                                return true;
                            }

                            if (isParagraphArrowClick(position)
                                    || isFoldArrowClick(position)) {
                                return true;
                            }

                            if (mIsLongClickPic) {
                                return true;
                            }

                            NotesImageSpan[] imageSpans =
                                    mLinedEditText.getEditableText()
                                            .getSpans(0, mLinedEditText.getText().length(), NotesImageSpan.class);

                            if (imageSpans.length > 0) {
                                boolean isOnImageBottom = false;
                                // In right-to-left layout, a tap that resolves to the end offset
                                // of an image span and lies in the left half of the screen counts
                                // as on the image bottom. That flag then changes which offset the
                                // span loop below tests.
                                if (mIsRtlLayout) {
                                    for (final NotesImageSpan span : imageSpans) {
                                        if (position == mLinedEditText.getEditableText().getSpanEnd(span)
                                                && ev.getX() < (mContext.getResources().getDisplayMetrics().widthPixels * 0.5)) {
                                            isOnImageBottom = true;
                                            break;
                                        }
                                    }
                                }

                                // The three nested tests pick which image spans a tap can hit. In
                                // left-to-right layout a span qualifies when the position lies in
                                // [spanStart, spanEnd]. In right-to-left layout a span qualifies
                                // when the tap counted as "on image bottom" and the position lies
                                // in that range. Otherwise it qualifies when position + 1 lies in
                                // that range. Every other span is skipped with continue.
                                for (NotesImageSpan span : imageSpans) {
                                    if (mIsRtlLayout
                                            || mLinedEditText.getEditableText().getSpanStart(span) > position
                                            || position > mLinedEditText.getEditableText().getSpanEnd(span)) {
                                        if (!mIsRtlLayout || !isOnImageBottom
                                                || mLinedEditText.getEditableText().getSpanStart(span) > position
                                                || position > mLinedEditText.getEditableText().getSpanEnd(span)) {
                                            if (!mIsRtlLayout
                                                    || isOnImageBottom
                                                    || mLinedEditText.getEditableText().getSpanStart(span) > position + 1
                                                    || position + 1 > mLinedEditText.getEditableText().getSpanEnd(span)) {
                                                continue;
                                            }
                                        }
                                    }

                                    final int end = mLinedEditText.getEditableText().getSpanEnd(span);
                                    if (isOutsideImage(end, ev)) {
                                        continue;
                                    }

                                    NoteLogger.debug("PadEditNoteFragment",
                                            "----click imageSpan----start:" + mLinedEditText.getEditableText()
                                                    .getSpanStart(span) + "  end:" + mLinedEditText
                                                    .getEditableText().getSpanEnd(span)
                                                    + "  click:" + position + "  selectionStart:"
                                                    + selectionStart + "  getX:" + ev.getX()
                                                    + "  getY:" + ev.getY());

                                    final String textContent = mLinedEditText.getEditableText().toString();
                                    boolean clickCheckBox = false;
                                    boolean clickButton = false;
                                    // In right-to-left layout the checkbox or arrow flag sits one
                                    // character after the position. It counts only when the hit
                                    // test passes.
                                    if (mIsRtlLayout && position + 2 <= textContent.length()
                                            && NoteInfo.CHECKBOX_TAG.equals(textContent.substring(position + 1, position + 2))
                                            && isCheckboxHit(ev.getX(), ev.getY(), position,
                                            mLinedEditText.getEditableText().getSpanStart(span))) {
                                        clickCheckBox = true;
                                    } else if (mIsRtlLayout && position + 2 <= textContent.length()
                                            && NoteInfo.UNCHECKBOX_TAG.equals(textContent.substring(position + 1, position + 2))
                                            && isCheckboxHit(ev.getX(), ev.getY(), position,
                                            mLinedEditText.getEditableText().getSpanStart(span))) {
                                        clickButton = true;
                                    }
                                    // Checkbox and arrow flags toggle at position, or at position
                                    // + 1 for the right-to-left hit. In "view" state the change is
                                    // saved at once. Arrows are also blocked for third-party or
                                    // non-editable notes.
                                    if ((position + 1 <= textContent.length() && NoteInfo.CHECKBOX_TAG.equals(
                                            textContent.substring(position, position + 1)))
                                            || clickCheckBox) {
                                        NoteLogger.debug("PadEditNoteFragment", "---click checkbox---");
                                        if (clickCheckBox) {
                                            toggleCheckbox(false, false, position + 1);
                                        } else {
                                            toggleCheckbox(false, false, position);
                                        }

                                        mCheckboxClicked = true;

                                        if ("view".equals(mState)) {
                                            setContentChanged(true);
                                            setContentChanged(true);
                                            saveInViewMode();
                                        }
                                        return false;
                                    } else if ((position + 1 <= textContent.length()
                                            && NoteInfo.UNCHECKBOX_TAG.equals(textContent.substring(position,
                                            position + 1)))
                                            || clickButton) {
                                        if (mIsFromThirdParty) {
                                            onLockedClick();
                                            return true;
                                        }
                                        ensureEditable();
                                        if (!canEdit()) {
                                            return true;
                                        }

                                        if (clickButton) {
                                            toggleCheckbox(false, true, position + 1);
                                        } else {
                                            toggleCheckbox(false, true, position);
                                        }

                                        mCheckboxClicked = true;

                                        if ("view".equals(mState)) {
                                            setContentChanged(true);
                                            setContentChanged(true);
                                            saveInViewMode();
                                        }
                                        return false;
                                    }

                                    if (mLinedEditText.getEditableText().getSpanEnd(span)
                                            - mLinedEditText.getEditableText().getSpanStart(span) > 1
                                            && !isTuyaTouch(ev)
                                            && isImageHit(ev.getY(), position,
                                            mLinedEditText.getEditableText().getSpanStart(span))) {
                                        NoteLogger.debug("PadEditNoteFragment", "listener touch picture !");
                                        clearSearchHighlight();
                                        // The image opens only for spans at least 30 characters
                                        // long, since start + 15 must not pass end - 15. For
                                        // example, start 200 and end 230 passes, while end 229
                                        // does not. The event is consumed in every case once the
                                        // image was hit.
                                        if (mLinedEditText.getEditableText().getSpanStart(span) + 15
                                                <= mLinedEditText.getEditableText().getSpanEnd(span) - 15) {
                                            // Negative span bounds, or an end - 15 that runs past
                                            // the text length, return before opening the image.
                                            // They still consume the tap.
                                            if (mLinedEditText.getEditableText().getSpanStart(span) < 0
                                                    || mLinedEditText.getEditableText().getSpanEnd(span) < 0
                                                    || mLinedEditText.getEditableText().getSpanEnd(span) - 15
                                                    > mLinedEditText.getText().toString().length()) {
                                                return true;
                                            }
                                            if (!mIsLongPressed) {
                                                openPicture(mLinedEditText.getText().toString().substring(
                        mLinedEditText.getEditableText().getSpanStart(span) + 15,
                        mLinedEditText.getEditableText().getSpanEnd(span) - 15), ev);
                                            }
                                        }
                                        return true;
                                    }
                                }
                            }

                            // With auto-link on, links are left to the framework, and taps within
                            // 10 dp of the left edge are consumed.
                            if (mLinedEditText.getAutoLinkMask() != 0) {
                                if (isOnLink(position)) {
                                    return false;
                                }
                                if (ev.getX() < DisplayUtils.dpToPx(mContext, 10)) {
                                    return true;
                                }
                            }
                            clickOutSide = false;
                        } else {
                            if (ev.getX() < DisplayUtils.dpToPx(mContext, 10)) {
                                return true;
                            }
                            NoteLogger.debug("PadEditNoteFragment", "---is Touching EditText Outside---");
                            clickOutSide = true;
                        }

                        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE
                                && !"view".equals(mState)) {
                            if (!mIsWindowObscured && !isMenuShowing(ev)) {
                                hideSearchPanelAnimated(mSearchPanel, true);
                            } else {
                                hideSearchPanel(0);
                            }
                        }

                        if (mLinedEditText.getAutoLinkMask() != 0) {
                            // Link clicks are handled here only in left-to-right layout, inside
                            // the editor, and with a valid offset.
                            if (!mIsRtlLayout && !clickOutSide && position >= 0
                                    && position + 1 <= mLinedEditText.getText().length()
                                    && handleLinkClick(position)) {
                                return false;
                            }
                        }
                        // An outside tap goes down the "special" path, and a tap at y >= 0 counts
                        // as a screen touch.
                        handleClickAt(position, clickOutSide, location.y >= 0.0F, isStylus, hasEventConsumed);
                    } else if ("view".equals(mState)) {
                        BaseNoteFragment.TextEditState focusData = mFocusViewData;
                        if (focusData != null) {
                            View focusView = focusData.getFocusView();
                            if (focusView != null) {
                                focusView.setFocusable(false);
                                focusView.setFocusableInTouchMode(false);
                            }
                        }
                    }
                    resetLongPress();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (handledSlide) {
                        return true;
                    }
                    if (handleMoveEvent(view, ev, position)) {
                        return true;
                    }
                    if (mIsParaMultiSelect) {
                        mScrollView.startDrag();
                        return true;
                    }
                    // Mouse moves never cancel the click candidate. Touch moves past the slop in
                    // either direction do.
                    if (!ev.isFromSource(android.view.InputDevice.SOURCE_MOUSE)
                            && (dx > ViewConfiguration.get(mContext).getScaledTouchSlop()
                            || dy > ViewConfiguration.get(mContext).getScaledTouchSlop())) {
                        mIsClickCandidate = false;
                    }
                    if (mUpAction != 0) {
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    int sStart = mLinedEditText.getSelectionStart();
                    int sEnd = mLinedEditText.getSelectionEnd();
                    // Selected text is read only for a valid range (0 <= start <= end <= length).
                    // Otherwise it is null, so mHasSelectedText becomes false.
                    CharSequence selecChars = sStart >= 0 && sStart <= sEnd
                            && sEnd <= mLinedEditText.getText().length()
                            ? TextCleaner.clean(TextRangeUtils.subSequence(mLinedEditText.getText(), sStart, sEnd))
                            : null;

                    mHasSelectedText = !TextUtils.isEmpty(selecChars);

                    if (sStart == sEnd) {
                        mHasSelectedImage = false;
                    } else {
                        EmptyNotesImageSpan[] spans = mLinedEditText.getEditableText()
                                .getSpans(sStart, sEnd, EmptyNotesImageSpan.class);
                        mHasSelectedImage = spans != null && spans.length > 0;
                    }

                    mIsCursorReady = true;
                    mTouchReleased = false;
                    mDownEvent = ev;
                    sDownY = ev.getY();
                    sDownX = ev.getX();
                    mMaxTouchY = ev.getY();
                    mMinTouchY = ev.getY();
                    dragOffset = position;
                    touchRawX = ev.getRawX();
                    sDownRawY = ev.getRawY();

                    mIsTouchDown = true;
                    mIsClickCandidate = true;
                    mIsLongPressed = false;
                    handledSlide = false;
                    dy = 0f;
                    dx = 0f;
                    String text = mLinedEditText.getEditableText().toString();
                    mDownPosition = position;
                    mScrollView.finishDrag();
                    // A press on a checkbox or arrow flag character shows no pressed state and
                    // counts as already released.
                    if (position >= 0 && (position + 1) <= text.length()
                            && NoteInfo.CHECKBOX_TAG.equals(text.substring(position, position + 1))) {
                        mTouchReleased = true;
                        mLinedEditText.setPressed(false);
                    } else if (position >= 0 && (position + 1 <= text.length())
                            && NoteInfo.UNCHECKBOX_TAG.equals(text.substring(position, position + 1))) {
                        mTouchReleased = true;
                        mLinedEditText.setPressed(false);
                    } else {
                        mLinedEditText.setPressed(true);
                    }
                    onTouchDown(view, ev, position);

                    // The obscured state is taken from bit 0x80000 of the down event's flags.
                    // Long-press, multi-select and pending-tap state are reset for the new
                    // gesture.
                    mIsWindowObscured = (ev.getFlags() & 0x80000) == 0x80000;
                    resetLongPress();
                    mIsParaMultiSelect = false;
                    mUpAction = 0;
                    cancelPendingTap();
                    // The down event may be consumed here, after all per-gesture state above has
                    // been reset.
                    if (handleDownEvent(view, ev, location)) {
                        return true;
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    NoteLogger.debug("PadEditNoteFragment", "onTouch,ACTION_CANCEL");
                    if (checkExitTuya(ev)) {
                        NoteLogger.debug("PadEditNoteFragment", "checkExitTuya consume cancel event");
                        return true;
                    }

                    cancelTouch(mLinedEditText, ev, position);
                    resetLongPress();

                    if (quitParaMultiSelect()) {
                        NoteLogger.trace("PadEditNoteFragment",
                                "ACTION_CANCEL, quit para multi select.");
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            return false;

        }
    };

    private BaseNoteFragment.PendingEditState pendingEditState = null;
    /** Hears the open table's changes (the base's TableCallback). */
    private TableLayout.TableChangeListener mTableListener;

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        private void showContextMenuAtTouch() {
            mLinedEditText.showContextMenu(sDownX, sDownY);
            mLinedEditText.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public boolean onLongClick(View v) {
            NoteLogger.debug("PadEditNoteFragment",
                    "----------OnLongClickListener-state:" + mState + ", tuyaEditing=" + isTuyaEditing());

            // A title long click is handled before the content checks. Non-editor views return
            // false.
            if (v instanceof TitleEditText && handleLongClickTitle(v)) {
                return true;
            }

            if (!(v instanceof LinedEditText)) {
                return false;
            }

            // Long presses are consumed without action while blocked, while text is being
            // selected, or during tuya editing.
            if (mLongClickBlocked || mIsTextSelecting) {
                return true;
            }

            mHadSelection = false;
            if (isTuyaEditing()) {
                return true;
            }

            resetLongPress();
            // A simulated long press in edit state outside selection mode returns false, so the
            // normal long-click path does not run.
            if (FontStyleSpanHelper.getInstance().isSimulatedLongClick() && isEditState() && !isInSelectionMode()) {
                NoteLogger.debug("PadEditNoteFragment",
                        "(PadEditNoteFragment.java:12404) <onLongClick> Simulated to the long press，return");
                return false;
            }

            mIsLongPressed = true;
            LongClickHelper helper = LongClickHelper.getInstance();
            // The picture check runs before the state checks, and its result decides below whether
            // a context menu appears.
            mIsLongClickPic = helper.handleLongClick(mLinedEditText, sDownX, sDownY, activity, PadEditNoteFragment.this);
            if ("view".equals(mState)) {
                if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
                    hideSearchPanel(200);
                    return true;
                }
                if (isSearchMode()) {
                    return true;
                }

                if (mIsParagraphEdit) {
                    return true;
                }

                // In "view" state a long press enters edit mode, unless the search panel, search
                // mode or paragraph edit takes it first. Showing the keyboard is skipped for
                // pictures.
                enterEditFromLongClick(false, !mIsLongClickPic);
            } else {
                boolean flag = mTouchReleased;
            }

            NoteLogger.debug("PadEditNoteFragment",
                    "(PadEditNoteFragment.java:12503) <onLongClick> " + FontStyleSpanHelper.joinObjects(
                            sDownX, sDownY, mIsLongClickPic, mIsParagraphEdit, mIsHorizontalSlide));
            if (mIsLongClickPic) {
                if (!mIsParagraphEdit && !mIsHorizontalSlide) {
                    // For pictures the context menu opens at the down point after the next layout,
                    // because entering edit mode may have moved the content.
                    postAfterLayout(() -> showContextMenuAtTouch());
                    return true;
                }

                NoteLogger.debug("PadEditNoteFragment",
                        "<OnLongClickListener> Long ClickPic, IsParagraphEdit: " + mIsParagraphEdit
                                + ", mIsHorizontalSlide: " + mIsHorizontalSlide);
                return true;
            }
            if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE
                    && !"view".equals(mState)) {
                if (mIsWindowObscured) {
                    hideSearchPanel(200);
                } else {
                    hideSearchPanelAnimated(mSearchPanel, true);
                }
            }
            NoteLogger.debug("PadEditNoteFragment",
                    "(PadEditNoteFragment.java:12162) <onLongClick>  FontStyle end");

            if (handleLongClickTitle(v)) {
                return true;
            }

            return mLongClickResult;
        }
    };

    private View.OnTouchListener mFlagTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int flags = event.getFlags();
                // The obscured bit is recorded on down. Returning false leaves the touch to the
                // view.
                mIsWindowObscured = (flags & 0x80000) == 0x80000;
            }
            return false;
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The current background is saved before it changes. Unknown ids fall back to color 5,
            // the same as the last listed button.
            mSLHelper.backupColor();
            switch (v.getId()) {
                case 2131298306:
                    mSLHelper.setNoteColor(15);
                    break;
                case 2131298307:
                    mSLHelper.setNoteColor(13);
                    break;
                case 2131298308:
                    mSLHelper.setNoteColor(12);
                    break;
                case 2131298309:
                    mSLHelper.setNoteColor(14);
                    break;
                case 2131298310:
                    mSLHelper.setNoteColor(4);
                    break;
                case 2131298311:
                    mSLHelper.setNoteColor(3);
                    break;
                case 2131298312:
                    mSLHelper.setNoteColor(9);
                    break;
                case 2131298313:
                    mSLHelper.setNoteColor(6);
                    break;
                case 2131298314:
                    mSLHelper.setNoteColor(7);
                    break;
                case 2131298315:
                    mSLHelper.setNoteColor(8);
                    break;
                case 2131298316:
                    mSLHelper.setNoteColor(10);
                    break;
                case 2131298317:
                    mSLHelper.setNoteColor(11);
                    break;
                case 2131298318:
                    mSLHelper.setNoteColor(5);
                    break;
                case 2131298319:
                    mSLHelper.setNoteColor(1);
                    break;
                default:
                    mSLHelper.setNoteColor(5);
                    break;
            }

            applyBackground();
            NoteLogger.debug("PadEditNoteFragment", "mBGBtnListener() & setCurrentBG()");
            setCurrentBG(mSLHelper.getNoteInfo().getSkin(), mSLHelper.getNoteInfo().getSkin());
            refreshThemeColor(ThemeUtils.getThemeColor(activity));

            updateBgSelection();

            mSLHelper.getNoteInfo().setEdited(true);
            mSLHelper.getNoteInfo().setModified(true);
            mBgChanged = true;
            // In "view" state a background change is saved immediately.
            if ("view".equals(mState)) {
                saveInViewMode();
            }
        }
    };

    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mIsParagraphEdit) {
                exitParagraphEdit(false, false);
            }
            dismissToolPanels();
            if (handleTitleTouch(v, event, false)) {
                return true;
            }
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    final float x = event.getX();
                    final float y = event.getY();
                    if ("view".equals(mState)) {
                        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
                            hideSearchPanel(200);
                            return true;
                        }

                        // In "view" state the keyboard is shown unless a mouse event occurs while
                        // the keyboard is locked.
                        if (!event.isFromSource(android.view.InputDevice.SOURCE_MOUSE) || !isKeyboardLocked()) {
                            showSoftInput(mLinedEditText);
                        }
                    } else {
                        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
                            if (mIsWindowObscured) {
                                hideSearchPanel(200);
                            } else {
                                hideSearchPanelAnimated(mSearchPanel, true);
                            }
                        }
                    }

                    // Only a release within 15 px of the down point in both axes counts as a title
                    // tap.
                    if (Math.abs(y - sDownY) < 15
                            && Math.abs(x - sDownX) < 15) {
                        if (mIsFromThirdParty) {
                            onLockedClick();
                            return true;
                        }
                        ensureEditable();
                        getAiHelper().updatePanel(false, 1, false);
                        if (!canEdit()) {
                            return true;
                        }
                        if (!DeviceUtils.isSimpleMode()) {
                            // In non-simple mode the content caret goes to the end first. Focus
                            // then moves to the title, so the title ends up focused.
                            setCursorToEnd(mLinedEditText.getText().length(), false,
                                    !isKeyboardLocked(),
                                    !isKeyboardLocked());
                        }
                        DragEventTracker.reset(mTitleEditText);
                        mTitleEditText.setFocusable(true);
                        mTitleEditText.setFocusableInTouchMode(true);
                        mTitleEditText.setCursorVisible(true);
                        mTitleEditText.requestFocus();
                        // Edit tools are hidden and shown again to refresh them for the title.
                        hideEditTools();
                        showEditTools();
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    sDownY = event.getY();
                    sDownX = event.getX();
                    dragOffset = mLinedEditText.getOffsetForPosition(sDownX, sDownY);
                    // The obscured bit and title offset are saved on down for the tap and
                    // long-click checks.
                    mIsWindowObscured = (event.getFlags() & 0x80000) == 0x80000;
                    mTitleDownOffset = mTitleEditText.getOffsetForPosition(event.getX(), event.getY());
                    break;
                default:
                    break;
            }

            return false;
        }
    };
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            NoteLogger.debug("PadEditNoteFragment", "--onEditorAction-- click");
            // Only IME_NULL is consumed. It moves focus from the title to the content and marks
            // the title as done. Other actions go to the default handling.
            if (actionId == EditorInfo.IME_NULL) {
                if (mTitleEditText != null) {
                    mTitleEditText.clearFocus();
                }
                if (mLinedEditText != null) {
                    mLinedEditText.setCursorVisible(true);
                    mLinedEditText.requestFocus();
                    mTitleHintView.setVisibility(View.GONE);
                    updateTitleState(true);
                }

                mTitleEditDone = true;
                return true;
            } else {
                return false;
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // While previewing, only the preview is refreshed. If the helper is no longer showing,
            // its reference is dropped, so the next click creates a new one.
            if (mScreenShotHelper != null) {
                if (mScreenShotHelper.isPreviewing()) {
                    mScreenShotHelper.refreshPreview();
                    return;
                }
                if (!mScreenShotHelper.isShowing()) {
                    mScreenShotHelper = null;
                    return;
                }
                int width = activity.getWindow().getDecorView().getWidth();
                int height = activity.getWindow().getDecorView().getHeight();
                // An active capture is resized to the current decor size after each layout.
                mScreenShotHelper.updateSize(width, height);
            }
        }
    };

    private RelativeLayout blurLayout;
    private View dividerView;
    private VDivider topDivider;
    private VDivider bottomDivider;
    private BottomToolbar bottomToolbar;
    private CharacterStyleDraggableButton fontColorButton;


    SystemDialogReceiver closeSystemDialogsReceiver;
    ClearPicCacheReceiver clearCacheReceiver;
    private BroadcastReceiver encryptionReceiver;
    private boolean isPageSwitched;

    private FrameLayout contentContainer;
    private FrameLayout contentContainer3;
    private ImageView previewImage;
    private FrameLayout frameContainer;

    private CustomRelativeLayout bottomContainer;
    private View bottomPanelContent;
    private ImageView anchorIcon;
    private boolean aiPanelShowing;
    private PopupWindow moreMenuPopup2;

    private AppCompatSeekBar styleSeekBar;
    private AppCompatSeekBar alphaSeekBar;

    private int fontSizeResId;
    private int centerAlignBtnId;
    private int defaultColor;
    private int currentFontSize;

    private boolean isTuyaEditing() {
        TuyaEditHelper tuyaHelper = tuyaController;
        return tuyaHelper != null && tuyaHelper.isEditing();
    }

    private void collapseEditorPanel() {
        refreshTuyaBtnState();
    }

    private void bindAiPanelListener() {
        aiRootView.setListener(getAIPanelListener());
    }

    private void startCmdPanel() {
        // An existing controller is reused unless it is missing or already dismissed.
        if (aiWriterController == null || aiWriterController.isDismissed()) {
            aiWriterController = new AiWriterController(this.activity, mLinedEditText, this, this.aiRootView);
        }
        NoteLogger.debug("PadEditNoteFragment", "---startCmdPanel--- mAiWriterController = " + aiWriterController);
        aiWriterController.show();
    }

    private ValueAnimator createMarginAnimator(boolean expanded) {
        int computeTopOffset = computeTopOffset(expanded);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer3.getLayoutParams();
        // The animation runs from the current top margin, so a new animator started mid-way
        // continues from where the last one stopped.
        ValueAnimator marginAnimator = ValueAnimator.ofInt(layoutParams.topMargin, computeTopOffset);
        marginAnimator.setDuration(250L);
        marginAnimator.setInterpolator(new PathInterpolator(0.46f, 0.7f, 0.25f, 1.0f));
        marginAnimator.addUpdateListener(animation -> updateTopMargin(layoutParams, animation));
        marginAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                // Both cancel and end snap to the target margin, so an interrupted animation never
                // leaves the container at an in-between offset.
                layoutParams.topMargin = computeTopOffset;
                contentContainer3.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                layoutParams.topMargin = computeTopOffset;
                contentContainer3.setLayoutParams(layoutParams);
            }
        });
        return marginAnimator;
    }
    private boolean hasScrolled;

    private void updateDividerVisibility() {
        if (!BlurSupportUtils.isBlurSupported() || mSLHelper == null || mSLHelper.getSkin() == null) {
            return;
        }
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
        // Only topDivider is null-checked here. bottomDivider is used under the same condition, so
        // the two must be set together.
        if (this.topDivider == null) {
            return;
        }
        // The top divider is used only in normal mode. Full screen or an open AI panel moves it to
        // the bottom. Either divider shows only after scrolling, and only while aiPanelFlag is
        // false.
        if (!isFullScreenMode && !aiPanelShowing) {
            this.bottomDivider.setVisibility(View.GONE);
            this.topDivider.setVisibility((!aiPanelFlag && hasScrolled)
                ? View.VISIBLE
                : View.GONE);
        } else {
            this.topDivider.setVisibility(View.GONE);
            this.bottomDivider.setVisibility((!aiPanelFlag && hasScrolled)
                ? View.VISIBLE
                : View.GONE);
        }
    }

    private void scrollToLine(int offset) {
        LinedEditText lineEdit = mLinedEditText;
        if (lineEdit != null) {
            Layout layoutEx = lineEdit.getLayout();
            int lineForOffset = layoutEx.getLineForOffset(offset);
            // This scrolls to the bottom of the line above the offset's line, so that line ends up
            // at the top. The first line maps to 0.
            int lineBottom = lineForOffset == 0 ? 0 : layoutEx.getLineBottom(lineForOffset - 1);
            // smoothScrollByOffset is relative, so the current scrollY is subtracted. Example:
            // previous line bottom 120, spacing 8, header 200, scrollY 150 gives a scroll of 178.
            mScrollView.smoothScrollBy(0, (lineBottom + ((int) mLinedEditText.getLineSpacingExtra()) + headerView.getHeight()) - mScrollView.getScrollY());
        }
    }

    private void unregisterReceivers() {
        mContext.unregisterReceiver(generalReceiver);
        if (closeSystemDialogsReceiver != null) {
            mContext.unregisterReceiver(closeSystemDialogsReceiver);
        }
        if (clearCacheReceiver != null) {
            mContext.unregisterReceiver(clearCacheReceiver);
        }
        if (encryptionReceiver != null) {
            LocalBroadcaster.getInstance(mContext).unregisterReceiver(encryptionReceiver);
        }
    }

    private void schedulePopupUpdate() {
        if (!ResponsiveUtils.isResponsiveDevice(activity)) {
            return;
        }
        FrameLayout layout = popupAnchorLayout;
        if (layout == null) {
            return;
        }
        // The post defers the width read until after layout. updatePopupWidth checks its
        // conditions again because they may have changed by then.
        layout.post(() -> updatePopupWidth());
    }

    private Drawable buildColorDrawable(int colorInt) {
        TypedArray matchColors;
        TypedArray tintColors;
        // Night and day mode read different array pairs, so each pair must keep the same order.
        if (DisplayUtils.sIsNightMode) {
            matchColors = mContext.getResources().obtainTypedArray(2130903065);
            tintColors = mContext.getResources().obtainTypedArray(2130903063);
        } else {
            matchColors = mContext.getResources().obtainTypedArray(2130903064);
            tintColors = mContext.getResources().obtainTypedArray(2130903062);
        }
        int colorIndex = 0;
        // The first array is matched against colorInt at indices 0..8. A color with no match falls
        // back to index 0 and the same button id as index 0.
        if (colorInt == matchColors.getColor(0, this.defaultColor)) {
            this.centerAlignBtnId = 2131297369;
        } else if (colorInt == matchColors.getColor(1, this.defaultColor)) {
            this.centerAlignBtnId = 2131297370;
            colorIndex = 1;
        } else if (colorInt == matchColors.getColor(2, this.defaultColor)) {
            this.centerAlignBtnId = 2131297371;
            colorIndex = 2;
        } else if (colorInt == matchColors.getColor(3, this.defaultColor)) {
            this.centerAlignBtnId = 2131297372;
            colorIndex = 3;
        } else if (colorInt == matchColors.getColor(4, this.defaultColor)) {
            this.centerAlignBtnId = 2131297373;
            colorIndex = 4;
        } else if (colorInt == matchColors.getColor(5, this.defaultColor)) {
            this.centerAlignBtnId = 2131297374;
            colorIndex = 5;
        } else if (colorInt == matchColors.getColor(6, this.defaultColor)) {
            this.centerAlignBtnId = 2131297375;
            colorIndex = 6;
        } else if (colorInt == matchColors.getColor(7, this.defaultColor)) {
            this.centerAlignBtnId = 2131297376;
            colorIndex = 7;
        } else if (colorInt == matchColors.getColor(8, this.defaultColor)) {
            this.centerAlignBtnId = 2131297377;
            colorIndex = 8;
        } else {
            this.centerAlignBtnId = 2131297369;
        }
        Drawable tintedIcon = DrawableCompat.wrap(mContext.getResources().getDrawable(2131233423));
        // The tint comes from the second array at the matched index, so both arrays must be
        // parallel and hold at least nine entries.
        tintedIcon.setTint(tintColors.getColor(colorIndex, this.defaultColor));
        // As a side effect, this also restyles fontColorButton and sets its color index. It is not
        // just a drawable builder.
        this.fontColorButton.setBackground(mContext.getResources().getDrawable(2131231698));
        this.fontColorButton.setFontColor(colorIndex);
        matchColors.recycle();
        tintColors.recycle();
        return tintedIcon;
    }

    private void updateBlurLayoutHeight(ViewGroup.LayoutParams params, ValueAnimator animator) {
        Object animatedValue = animator.getAnimatedValue();
        if (animatedValue instanceof Integer) {
            // Non-Integer animated values are ignored, leaving the height unchanged.
            params.height = (Integer) animatedValue;
            blurLayout.setLayoutParams(params);
        }
    }

    private void updatePopupWidth() {
        if (!ResponsiveUtils.isResponsiveDevice(activity)) {
            return;
        }
        if (popupAnchorLayout == null) {
            return;
        }
        if (this.moreMenuPopup2 != null && this.moreMenuPopup2.isShowing()) {
            // -2 is WRAP_CONTENT. Only the width follows the anchor.
            this.moreMenuPopup2.update(popupAnchorLayout.getWidth(), -2);
        }
    }

    private int computeTopOffset(boolean expanded) {
        // This returns 0 when the fragment is not attached, because getResources() would throw
        // there.
        if (isAdded() && !isDetached()) {
            int statusBarHeight;
            int dimensionPixelSize;
            if (expanded) {
                statusBarHeight = DisplayUtils.getStatusBarHeight(mContext);
                dimensionPixelSize = getResources().getDimensionPixelSize(2131167691);
            } else {
                // Collapsed offset = dimen + 7dp + dimen + status bar. Expanded offset = status
                // bar + the same dimen. So collapsed is larger by the first dimen plus 7dp.
                statusBarHeight = getResources().getDimensionPixelSize(2131165610) + DisplayUtils.dpToPx(7.0F)
                        + getResources().getDimensionPixelSize(2131167691);
                dimensionPixelSize = DisplayUtils.getStatusBarHeight(mContext);
            }
            return statusBarHeight + dimensionPixelSize;
        }
        return 0;
    }

    private void saveBeforeBack(NoteInfo data) {
        boolean deleted = isSqlDeleted();
        Uri uri = noteUri;
        // The note is saved only when a URI exists and the row is not deleted. The edit time and
        // the "save_note" pref are recorded either way.
        if (uri != null && !deleted) {
            SynergyNoteUtils.saveEmptyNote(mContext, uri, data, false);
        } else {
            NoteLogger.error("PadEditNoteFragment", "---saveBeforeBackPressed--- saveEmptyNote failed, isSqlDelete = " + deleted);
        }
        DisplayUtils.NOTE_EDIT_TIME = data.getModifiedTime();
        NotesUtils.saveBoolean(activity, "save_note", true);
    }

    private boolean selectAllIfFocused() {
        EditText text = mLinedEditText;
        // Select-all applies only while the editor has focus. false lets the caller handle the
        // action otherwise.
        if (text != null && text.isFocused()) {
            mLinedEditText.selectAll();
            return true;
        }
        return false;
    }

    private boolean undoIfAvailable() {
        if (this.titleView != null && this.titleView.getUndoBtn() != null) {
            // This returns true only when undo actually ran, so callers can tell whether the
            // action was consumed. The panel is dismissed before undoing, and immersive mode is
            // left afterwards.
            if (this.titleView.getUndoBtn().isEnabled()) {
                dismissPanelOnTouch(2131297822, null, true);
                CommandQueue.getInstance().undo();
                setImmersiveMode(false);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void dismissPanel() {
        hidePanel(false);
    }

    private Drawable createColorSwatch(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(DisplayUtils.dpToPx(1.0F), mContext.getResources().getColor(2131099830, null));
        // The swatch is an 8x18dp rectangle with a 1dp outline.
        drawable.setSize(DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(18.0F));
        return drawable;
    }

    private void onCameraSensorChanged(boolean active) {
        // Only the open event triggers a reaction. Closing is just logged.
        if (active) {
            NoteLogger.debug("PadEditNoteFragment", "camera sensor--open");
            onCameraOpened();
        } else {
            NoteLogger.debug("PadEditNoteFragment", "camera sensor--close");
        }
    }

    /** Dismisses a dialog that is showing; a null one is ignored. */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Dismisses a dialog that is showing and, when asked, forgets it as the current dialog. */
    private void dismissDialog(Dialog dialog, boolean clearCurrent) {
        dismissDialog(dialog);
        if (clearCurrent && currentDialog == dialog) {
            currentDialog = null;
        }
    }

    /** Shows a dialog unless it is showing already or the host is going away. */
    private void showDialog(Dialog dialog) {
        Activity host = getActivity();
        if (dialog != null && !dialog.isShowing() && host != null && !host.isFinishing() && !host.isDestroyed()) {
            dialog.show();
        }
    }

    /** Inserts text into the content without recording it as an edit of its own. */
    public void insertText(int index, CharSequence text) {
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
        mLinedEditText.getEditableText().insert(index, text);
        CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
    }

    private void showSoftInput(LinedEditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
    }

    /** Shows the keyboard for the content, or hides it. */
    private void showSoftInput(boolean show) {
        if (show) {
            showSoftInput(mLinedEditText);
        } else {
            hideSoftInput();
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && rootView != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /** Focuses the content and shows the keyboard after {@code delay} ms. */
    private void requestEditorFocus(int delay) {
        mHandler.postDelayed(() -> showSoftInput(mLinedEditText), delay);
    }

    private int getSelectionStart() {
        return mLinedEditText.getSelectionStart();
    }

    private int getSelectionEnd() {
        return mLinedEditText.getSelectionEnd();
    }

    @Override
    public boolean isContentEmpty() {
        return mLinedEditText == null || TextUtils.isEmpty(mLinedEditText.getText());
    }

    private boolean isNoteEmpty() {
        return isContentEmpty() && (mTitleEditText == null || TextUtils.isEmpty(mTitleEditText.getText()));
    }

    /** True while the note is being added or edited, not only viewed. */
    private boolean isEditState() {
        return !EditorActions.actionView.equals(mState);
    }

    private boolean isContentFocused() {
        return mLinedEditText != null && mLinedEditText.hasFocus();
    }

    /** Marks the note as changed (or not) since it was last saved. */
    private void setContentChanged(boolean changed) {
        mSLHelper.getNoteInfo().setEdited(changed);
    }

    private void setNeedSave(boolean needSave) {
        needsSave = needSave;
    }

    private void setAlarmTime(long alarmTime) {
        mSLHelper.setAlarmTime(alarmTime);
    }

    /** Enables the title bar's done button when the note can be finished. */
    private void updateFinishStatus(boolean canFinish) {
        if (titleView != null) {
            titleView.updateFinishTextColor(ConfigChangeUtils.isNightMode(mContext), canFinish);
        }
    }

    /** Fades the search panel out over {@code duration} ms, then hides it. */
    private void hideSearchPanel(int duration) {
        hideSearchPanelAnimated(mSearchPanel, duration > 0, duration);
    }

    private void hideSearchPanelAnimated(View panel, boolean animate) {
        hideSearchPanelAnimated(panel, animate, 200);
    }

    private void hideSearchPanelAnimated(View panel, boolean animate, int duration) {
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!animate) {
            panel.setVisibility(View.GONE);
            return;
        }
        panel.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
            panel.setVisibility(View.GONE);
            panel.setAlpha(1f);
        }).start();
    }

    /** Takes the search matches' colour off the content. */
    private void clearSearchHighlight() {
        if (mLinedEditText == null) {
            return;
        }
        Editable text = mLinedEditText.getEditableText();
        for (SearchTextHighLightColorSpan span : text.getSpans(0, text.length(), SearchTextHighLightColorSpan.class)) {
            text.removeSpan(span);
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH")) {
                // A missing extra yields an empty path, which is passed to the cache as is.
                String picPath = IntentExtrasReader.getStringExtra(intent, "picture", "");
                GalleryBitmapCache.getInstance().removeBitmap(picPath);
            }
        }
    }

    private static void refreshDraggableView(View v) {
        // Views that do not implement Refreshable are left unchanged.
        if (v instanceof Refreshable) {
            ((Refreshable) v).refresh();
        }
    }

    private void applyBackground(final int skinType, final boolean isPaper) {
        NotesSaveLoadHelper helper = mSLHelper;
        if (helper == null) {
            NoteLogger.error("PadEditNoteFragment", "setBackGround() mSLHelper is null");
            return;
        }
        // The skin type must be set before the primary and secondary colors are read from the
        // skin.
        helper.setNoteColor(skinType);
        this.isPaper = isPaper;
        NoteLogger.debug("PadEditNoteFragment", "setBackGround() skintype: " + skinType + " ,isPaper :" + isPaper);
        applyToolbarColors(mSLHelper.getSkin().getPrimaryColor(), mSLHelper.getSkin().getSecondaryColor());
        applySkin();
        // Marking the skin changed and dirty and setting contentChanged makes the new background
        // count as an edit.
        mSLHelper.getSkin().setSkinChanged(true);
        mSLHelper.getSkin().setDirty(true);
        contentChanged = true;
        // View mode is refreshed before the relayout, so the layout uses the refreshed view.
        if ("view".equals(mState)) {
            refreshViewMode();
        }
        refreshLayout(true);
        if (titleView != null) {
            boolean isDarkSkin = ListenerUtils.isDarkSkin(skinType);
            titleView.updateIcons(isDarkSkin, isTuyaEditing());
        }
    }

    private void reportToolbarClick(int buttonId, boolean isLongClick) {
        String longClick;
        if (isLongClick) {
            longClick = "2";
        } else {
            longClick = "1";
        }

        String pageType = FeatureUnlockUtils.getPageType();
        // Only ids 0..2 are reported, as "4-1".."4-3". Other ids send nothing. oper_type is "2"
        // for a long click and "1" for a short one.
        switch (buttonId) {
            case 0: {
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", "4-1", "oper_type", longClick, "page_type", pageType);
                break;
            }
            case 1: {
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", "4-2", "oper_type", longClick, "page_type", pageType);
                break;
            }
            case 2: {
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", "4-3", "oper_type", longClick, "page_type", pageType);
                break;
            }
        }
    }

    private void showToolbarPanel() {
        frameContainer.bringToFront();
        setViewsImportantForAccessibility(false);
        initTemplatePanel();
        setPanelVisibility(bottomContainer, bottomPanelContent, anchorIcon);
        FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "4", "oper_type", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
    }

    private void reportEditExit() {
        // Nothing is reported in full-screen mode, but both flags are still reset, so the next
        // session starts clean.
        if (!isFullScreenMode) {
            FeatureUnlockUtils.reportExit(getReportNoteId(),
                    isPageSwitched ? "1" : "2", isPageEdited, contentChanged);
        }
        isPageSwitched = false;
        isPageEdited = false;
    }

    private void applyKeyedSpan(int spanResId, SpanColorOption spanWrapper) {
        // This applies to the current selection. When nothing is selected, start equals end.
        SpanAdjustHelper.applySpan(FontStyleSpan.class, mLinedEditText, spanResId, spanWrapper.getKeyInt(),
                1, mLinedEditText.getSelectionStart(), mLinedEditText.getSelectionEnd());
    }

    private void restoreEditorPanel() {
        refreshTuyaBtnState();
    }

    private void resetImagePreview() {
        previewImage.setVisibility(View.GONE);
        ((FrameLayout.LayoutParams)contentContainer.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private int getFontSizeResId(int fontSize) {
        int iconResId;
        switch (fontSize) {
            case 10:
                // This writes fontSizeResId as a side effect and returns only the icon. Sizes not
                // listed return the same icon as size 15.
                fontSizeResId = 2131297383;
                iconResId = 2131231910;
                break;
            case 12:
                fontSizeResId = 2131297384;
                iconResId = 2131231911;
                break;
            case 15:
                fontSizeResId = 2131297385;
                iconResId = 2131231912;
                break;
            case 16:
                fontSizeResId = 2131297386;
                iconResId = 2131231913;
                break;
            case 18:
                fontSizeResId = 2131297387;
                iconResId = 2131231914;
                break;
            case 20:
                fontSizeResId = 2131297388;
                iconResId = 2131231915;
                break;
            case 24:
                fontSizeResId = 2131297389;
                iconResId = 2131231916;
                break;
            case 36:
                fontSizeResId = 2131297390;
                iconResId = 2131231917;
                break;
            case 48:
                fontSizeResId = 2131297391;
                iconResId = 2131231918;
                break;
            case 64:
                fontSizeResId = 2131297392;
                iconResId = 2131231919;
                break;
            case 72:
                fontSizeResId = 2131297393;
                iconResId = 2131231920;
                break;
            default:
                // unknown sizes keep the current button id
                iconResId = 2131231912;
                break;
        }
        return iconResId;
    }

    private static void applyButtonState(int buttonId, boolean isSelected, NewFontStyleDraggableButton draggableButton) {
        draggableButton.setColorAndUpdate(buttonId, isSelected);
    }

    // Checks whether any visible toolbar button lies within the fixed strip near the right edge.
    private boolean isOverlappingToolbar(int toolbarHeight, int buttonSize, int itemSize, int rightMargin, View[] leftGroup, View[] rightGroup) {
        int padding = mContext.getResources().getDimensionPixelSize(2131167329);
        // The strip spans 7dp horizontally, from toolbarHeight-133dp-padding to
        // toolbarHeight-126dp-padding. All rectangles share the vertical range 0..100, so only
        // horizontal overlap decides the result. At density 1 with toolbarHeight 1000 and padding
        // 0, the strip is 867..874.
        Rect screenShareRect = new Rect(toolbarHeight - DensityUtils.dpToPx(133.0f) - padding, 0,
                toolbarHeight - DensityUtils.dpToPx(126.0f) - padding, 100);

        Rect buttonBounds = new Rect();
        int unifiedButtonWidth = DensityUtils.dpToPx(30.0f);
        int unifiedItemWidth = DensityUtils.dpToPx(26.0f);
        int currentX = 0;

        for (View button : leftGroup) {
            if (button.getVisibility() == View.VISIBLE) {
                // Left buttons take 30dp each, tested with a 5dp inset on each side, so 20dp
                // counts as the hit area. The next button starts 30dp + buttonSize later. Hidden
                // buttons take no space.
                buttonBounds.set(currentX + DensityUtils.dpToPx(5.0f), 0,
                        currentX + unifiedButtonWidth - DensityUtils.dpToPx(5.0f), 100);
                if (screenShareRect.intersect(buttonBounds)) {
                    return true;
                }
                currentX += unifiedButtonWidth + buttonSize;
            }
        }
        // The right group starts after the left group plus rightMargin. Its items take 26dp each
        // with a 9dp inset, so only 8dp counts.
        currentX += rightMargin;

        for (View item : rightGroup) {
            if (item.getVisibility() == View.VISIBLE) {
                buttonBounds.set(currentX + DensityUtils.dpToPx(9.0f), 0,
                        currentX + unifiedItemWidth - DensityUtils.dpToPx(9.0f), 100);
                if (screenShareRect.intersect(buttonBounds)) {
                    return true;
                }
                currentX += unifiedItemWidth + itemSize;
            }
        }
        return false;
    }

    private static void updateLineBackground(NotesLineBackgroundSpan span, Editable editable, ValueAnimator animator) {
        span.setBackgroundAlpha((Integer) animator.getAnimatedValue());
        int spanStart = editable.getSpanStart(span);
        int spanEnd = editable.getSpanEnd(span);
        // getSpanStart and getSpanEnd return -1 once the span has been detached, so the bounds
        // check skips stale spans. Setting the span again over its own range with
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE makes the text report a change, so the new alpha
        // is redrawn. The span is removed once the animation reaches alpha 0.
        if (spanStart >= 0 && spanEnd <= editable.length() && spanStart <= spanEnd) {
            editable.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (((Integer) animator.getAnimatedValue()).intValue() == 0) {
                editable.removeSpan(span);
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener createColorSeekListener(final TextView textView1, final TextView textView2, final TextView textView3, final int selectedColor, final int unselectedColor, final AdjustableSpan editingSpan, final ImageView imageView) {
        SeekBar seekBar = this.alphaSeekBar;
        SimpleSeekBarChangeListener listener = new SimpleSeekBarChangeListener() {
            /** Whether the last progress change came from the user. */
            private boolean fromUser;

            private boolean isFromUser() {
                return fromUser;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean changedByUser) {
                fromUser = changedByUser;
                // Progress 0..2 highlights one of three labels with selectedColor and dims the others with
                // unselectedColor. Higher values change no label, but the adjustment below still runs.
                switch (progress) {
                    case 0: {
                        textView1.setTextColor(selectedColor);
                        textView2.setTextColor(unselectedColor);
                        textView3.setTextColor(unselectedColor);
                        break;
                    }
                    case 1: {
                        textView1.setTextColor(unselectedColor);
                        textView2.setTextColor(selectedColor);
                        textView3.setTextColor(unselectedColor);
                        break;
                    }
                    case 2: {
                        textView1.setTextColor(unselectedColor);
                        textView2.setTextColor(unselectedColor);
                        textView3.setTextColor(selectedColor);
                        break;
                    }
                }

                boolean adjusted;
                // With imageView selected, only the selection is adjusted, and the skin is marked
                // dirty on change. Otherwise the whole text is adjusted up to Integer.MAX_VALUE.
                if (imageView.isSelected()) {
                    PadEditNoteFragment fragment = PadEditNoteFragment.this;
                    adjusted = SpanAdjustHelper.adjustSelection(fragment, fragment.mLinedEditText, 1, fragment.adjustTarget, progress,
                            fragment.currentFontSize, true);
                    if (adjusted) {
                        NotesSaveLoadHelper helper = PadEditNoteFragment.this.mSLHelper;
                        if (helper != null) {
                            helper.getSkin().setDirty(true);
                        }
                    }
                } else {
                    BaseNoteFragment base = PadEditNoteFragment.this;
                    adjusted = SpanAdjustHelper.adjustAll(base, base.mLinedEditText, SpanAdjustHelper.getDefaultType(), progress,
                            Integer.MAX_VALUE);
                }
                if (adjusted) {
                    PadEditNoteFragment.this.setContentChanged(true);
                    PadEditNoteFragment.this.refreshToolbar(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                // Progress is reported 1-based. Type "3" marks this bar and "2" the style bar.
                FeatureUnlockUtils.reportEvent("040|83|15|3353", true, "oper_type", isFromUser() ? "1" : "2", "btm_name", String.valueOf(seekBar.getProgress() + 1), "type","3");
            }
        };
        // The listener is installed on the bar here as well as returned, so callers need not set
        // it again.
        seekBar.setOnSeekBarChangeListener(listener);
        return listener;
    }

    private SeekBar.OnSeekBarChangeListener createStyleSeekListener(final TextView textView1, final TextView textView2, final TextView textView3, final TextView textView4, final int selectedColor, final int unselectedColor, final AdjustableSpan editingSpan, final ImageView imageView) {
        SeekBar seekBar = this.styleSeekBar;
        SimpleSeekBarChangeListener listener = new SimpleSeekBarChangeListener() {
            /** Whether the last progress change came from the user. */
            private boolean fromUser;

            private boolean isFromUser() {
                return fromUser;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean changedByUser) {
                fromUser = changedByUser;
                super.onProgressChanged(seekBar, progress, changedByUser);
                // The style bar has four positions, 0..3, each highlighting one label.
                switch (progress) {
                    case 0: {
                        textView1.setTextColor(selectedColor);
                        textView2.setTextColor(unselectedColor);
                        textView3.setTextColor(unselectedColor);
                        textView4.setTextColor(unselectedColor);
                        break;
                    }
                    case 1: {
                        textView1.setTextColor(unselectedColor);
                        textView2.setTextColor(selectedColor);
                        textView3.setTextColor(unselectedColor);
                        textView4.setTextColor(unselectedColor);
                        break;
                    }
                    case 2: {
                        textView1.setTextColor(unselectedColor);
                        textView2.setTextColor(unselectedColor);
                        textView3.setTextColor(selectedColor);
                        textView4.setTextColor(unselectedColor);
                        break;
                    }
                    case 3: {
                        textView1.setTextColor(unselectedColor);
                        textView2.setTextColor(unselectedColor);
                        textView3.setTextColor(unselectedColor);
                        textView4.setTextColor(selectedColor);
                        break;
                    }
                }

                boolean adjusted;
                if (imageView.isSelected()) {
                    PadEditNoteFragment fragment = PadEditNoteFragment.this;
                    adjusted = SpanAdjustHelper.adjustSelection(fragment, fragment.mLinedEditText, 0, fragment.adjustTarget, progress,
                            fragment.currentFontSize, true);
                    if (adjusted) {
                        NotesSaveLoadHelper helper = PadEditNoteFragment.this.mSLHelper;
                        if (helper != null) {
                            helper.getSkin().setDirty(true);
                        }
                    }
                } else {
                    BaseNoteFragment base = PadEditNoteFragment.this;
                    adjusted = SpanAdjustHelper.adjustAll(base, base.mLinedEditText, SpanAdjustHelper.getDefaultType(), progress,
                            Integer.MAX_VALUE);
                }
                if (adjusted) {
                    PadEditNoteFragment.this.setContentChanged(true);
                    PadEditNoteFragment.this.refreshToolbar(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                FeatureUnlockUtils.reportEvent("040|83|15|3353", true, "oper_type", isFromUser() ? "1" : "2", "btm_name", String.valueOf(seekBar.getProgress() + 1), "type", "2");
            }
        };
        seekBar.setOnSeekBarChangeListener(listener);
        return listener;
    }

    private boolean isDarkTheme;
    private ImageView undoIcon;
    private ImageView deleteButton;
    private Dialog deleteDialog;
    private CharacterStyleDraggableButton strikeButton;
    private View overlayView;
    private int toolbarHeight;
    private int toolbarMargin;
    private ImageView attachImage;
    private LinearLayout extraPanel;
    private View fontType31View;
    private View fontType32View;
    private View fontType33View;
    private View fontType34View;
    private View fontType35View;
    private View fontType36View;
    private View[] fontItemViews;
    private NotesScaleTextView reminderText;
    private NotesScaleTextView charCountView;
    private int itemOffsetY;
    private int alignIconId;
    private CharacterStyleDraggableButton boldButton3;
    private CharacterStyleDraggableButton italicButton;
    private CharacterStyleDraggableButton underlineButton;
    private CharacterStyleDraggableButton characterStyleButton;
    private ViewGroup rootLayout;
    private boolean alignmentAllowed = true;
    private boolean alignmentEnabled = true;

    /**
     * 根据滚动距离设置标题栏的模糊透明度
     */
    private void updateTitleBarBlur(boolean enable) {
        // When enable is false nothing is touched, so the previous background, alpha and clipping
        // stay as they were.
        if (enable) {
            // Clears any solid background so only the blur material's alpha changes with scroll.
            blurLayout.setBackgroundColor(0);
            // Alpha ramps linearly over the first 12dp of scroll. For example, a scrollY equal to
            // 6dp in pixels gives 0.5, and 12dp or more gives 1. Zero or negative scroll gives 0.
            if (mScrollView.getScrollY() > 0) {
                if (mScrollView.getScrollY() < DisplayUtils.dpToPx(12.0F)) {
                    VBlurUtils.setMaterialAlpha(blurLayout, (float) mScrollView.getScrollY() / DisplayUtils.dpToPx(12.0F));
                } else {
                    VBlurUtils.setMaterialAlpha(blurLayout, 1.0F);
                }
            } else {
                VBlurUtils.setMaterialAlpha(blurLayout, 0.0F);
            }
            // Lets children of the root layout draw outside their bounds.
            rootLayout.setClipChildren(false);
        }
    }

    /**
     * Every bar is optional. Null bars are skipped, and the rest all get the same theme background
     * colour.
     */
    private void updateBarBackgrounds(int theme) {
        LinearLayout formatLayout = formatBarLayout;
        if (formatLayout != null) {
            formatLayout.setBackgroundColor(ColorUtils.getBackgroundColor(theme));
        }
        LinearLayout titleLayout = titleBarLayout;
        if (titleLayout != null) {
            titleLayout.setBackgroundColor(ColorUtils.getBackgroundColor(theme));
        }
        LinearLayout bottomLayout = bottomBarLayout;
        if (bottomLayout != null) {
            bottomLayout.setBackgroundColor(ColorUtils.getBackgroundColor(theme));
        }
        LinearLayout toolLayout = this.mToolbarLayout;
        if (toolLayout != null) {
            toolLayout.setBackgroundColor(ColorUtils.getBackgroundColor(theme));
        }
    }

    private void showAlignmentView(int id) {
        View[] views = this.fontItemViews;
        // Acts only when the array exists and every item is present. An empty array passes
        // allMatch, so nothing gets hidden.
        if (views != null && Arrays.stream(views).allMatch(view -> isViewPresent(view))) {
            // Hides all items first, so at most one is visible afterwards. An id outside the cases
            // leaves all of them hidden.
            BaseNoteFragment.hideViews(this.fontItemViews);
            switch (id) {
                case 2131297406:
                    fontType31View.setVisibility(View.VISIBLE);
                    break;
                case 2131297408:
                    fontType32View.setVisibility(View.VISIBLE);
                    break;
                case 2131297410:
                    fontType33View.setVisibility(View.VISIBLE);
                    break;
                case 2131297412:
                    fontType34View.setVisibility(View.VISIBLE);
                    break;
                case 2131297414:
                    fontType35View.setVisibility(View.VISIBLE);
                    break;
                case 2131297416:
                    fontType36View.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 添加编辑框
     *
     * @param view  需要添加的editText所在的view
     * @param index 在容器中的位置，小于0时添加到末尾
     */
    private void addEditorView(View view, int index) {
        LinedEditText editText = (LinedEditText) view.findViewById(2131297915);
        prepareEditor();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The shared edit state is created on first use so the first editor has somewhere to be
        // recorded.
        if (mFocusViewData == null) {
            mFocusViewData = new BaseNoteFragment.TextEditState();
        }
        // A negative index appends the editor at the end and moves the cursor to the end of its
        // text, recording that position. Any other index inserts the editor at that index without
        // recording a cursor position.
        if (index < 0) {
            String editTextString = editText.getText().toString();
            editorContainer.addView(view, layoutParams);
            editText.setSelection(editTextString.length());
            mFocusViewData.setFocusView(editText);
            mFocusViewData.setCursorPosition(editTextString.length());
        } else {
            editorContainer.addView(view, index, layoutParams);
            editText.append("");
            mFocusViewData.setFocusView(editText);
        }
        editText.setOnTouchListener(mEditorTouchListener);
        editText.setOnTextViewChangeListener(this);
        // Each call creates a new handler and replaces the field, so spanGestureHandler always
        // refers to the most recently added editor.
        editText.setOnSpanGestureHandler(spanGestureHandler = new SpanGestureHandler(editText));
        spanGestureHandler.addGestureListener(swipeListener);
        spanGestureHandler.addGestureListener(pinchListener);
        spanGestureHandler.addGestureListener(longPressListener);
        editText.setOnLongClickListener(longClickListener);
        // The title view's listeners are set again on every call. The title uses dragListener,
        // while the editor and the scroll view share contentDragListener.
        titleView.setOnLongClickListener(longClickListener);
        editText.addTextChangedListener(textWatcher);
        editText.setOnDragListener(contentDragListener);
        titleView.setOnDragListener(dragListener);
        mScrollView.setOnDragListener(contentDragListener);
    }

    private float getSplitProportion() {
        float proportion = 1.0f;
        // A Notes activity without a split view or view holder keeps the default proportion of
        // 1.0.
        if (activity instanceof Notes) {
            SplitView splitView = ((Notes) activity).getSplitView();
            if (splitView != null) {
                d_2 splitViewHolder = splitView.getSplitViewHolder();
                if (splitViewHolder != null) {
                    proportion = splitViewHolder.L();
                }
            }
        } else {
            proportion = SplitScreenUtils.getSplitProportion(activity);
        }
        NoteLogger.d("PadEditNoteFragment", "current split proportion is : " + proportion);
        return proportion;
    }

    private void notifyEntireView(int theme) {
        refreshThemeColor(theme);
    }

    private static boolean rejectTouch(View v, MotionEvent event) {
        return false;
    }

    private void updateLayoutForSplit(boolean needSoft) {
        toolbarHeight = mContext.getResources().getDimensionPixelSize(2131165615);
        toolbarMargin = mContext.getResources().getDimensionPixelSize(2131165612);

        // When finishAffinityOnExit is true this reduces to needSoft: immersiveMode is forced
        // false only when both flags are true. In every other case it comes from
        // NotesUtils.isImmersiveMode(context). For example, finishAffinityOnExit true with
        // needSoft false still asks NotesUtils.
        boolean immersiveMode = finishAffinityOnExit && (!finishAffinityOnExit || needSoft) ?
                false : activity instanceof Notes && ((Notes) activity).isImmersiveMode();
        // isDarkTheme is always the negation of immersiveMode. The divider alpha, the toolbar
        // height, the reported state, the attach icon and the overlay description below all key
        // off this one flag.
        isDarkTheme = !immersiveMode;
        if (isDarkTheme) {
            // Divider alpha is 0.3 outside night mode, unless the skin type is 9. Night mode or
            // skin type 9 gives 0.52.
            if (!DisplayUtils.sIsNightMode && mSLHelper.getNoteInfo().getSkinType() != 9) {
                bottomDivider.setAlpha(0.3F);
                topDivider.setAlpha(0.3F);
            } else {
                bottomDivider.setAlpha(0.52f);
                topDivider.setAlpha(0.52f);
            }
            setToolbarHeight(0);
            FeatureUnlockUtils.reportEvent("040|83|30|7", true, "state", "1");
            attachImage.setImageResource(2131233478);
        } else {
            setToolbarHeight(toolbarHeight);
            FeatureUnlockUtils.reportEvent("040|83|30|7", true, "state", "2");
            attachImage.setImageResource(2131233480);
        }

        AccessibilityUtils.setContentDescription(overlayView, getString(!isDarkTheme ? 2131755059 : 2131755075));
    }

    private void setToolbarHeight(int toolbarHeight) {
    }

    /**
     * The fade starts from the panel's current alpha, so a reversal mid-fade carries on from where
     * it stopped. Hiding takes 150ms with no delay; showing takes 200ms after a 100ms delay.
     */
    private ObjectAnimator createAlphaAnimator(boolean isToHide) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(extraPanel, "alpha", extraPanel.getAlpha(), isToHide ? 0.0f : 1.0f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(isToHide ? 150L : 200L);
        alphaAnimator.setStartDelay(isToHide ? 0L : 100L);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is made visible only when showing, so the fade-in can be seen. When
                // hiding, it stays visible until the end.
                if (!isToHide) {
                    extraPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both snap alpha and visibility to the target. A cancelled fade
                // therefore never leaves the panel half transparent or visible at alpha 0.
                extraPanel.setAlpha(isToHide ? 0 : 1);
                if (isToHide) {
                    extraPanel.setVisibility(View.GONE);
                } else {
                    extraPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                extraPanel.setAlpha(isToHide ? 0 : 1);
                if (isToHide) {
                    extraPanel.setVisibility(View.GONE);
                } else {
                    extraPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        return alphaAnimator;
    }

    /**
     * 删除空笔记的操作
     *
     * @param noteInfo 空笔记实体
     */
    private void deleteEmptyNote(NoteInfo noteInfo) {
        int deletedCount = 0;
        boolean isSqlDeleted = isSqlDeleted();
        if (noteUri != null && !isSqlDeleted) {
            deletedCount = SynergyNoteUtils.saveEmptyNote(mContext, noteUri, noteInfo, true);
        } else {
            NoteLogger.e("PadEditNoteFragment", "---clickTitleLeftButton--- saveEmptyNote failed, isSqlDelete = " + isSqlDeleted);
        }
        // Logged in both cases; a count of 0 means nothing was written.
        NoteLogger.d("PadEditNoteFragment", "clickTitleLeftButton delete note, count:" + deletedCount);
    }

    private static boolean acceptTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * 更新格式按钮的状态
     *
     * @param formatStyle 格式类型和格式状态对应的map
     */
    private void updateFormatButtons(SparseArray<Integer> formatStyle) {
        for (int index = 0; index < formatStyle.size(); index++) {
            int key = formatStyle.keyAt(index);
            // A value of 1 means the format is active. A missing value reads as 0, which means
            // inactive.
            boolean isActivated = formatStyle.get(key, 0) == 1;
            switch (key) {
                case 7:
                case 8:
                case 59:
                    // 根据选中文字的链接类型更新图标
                    if (!"view".equals(mState)) {
                        int textType = getLinkType(getSelectionStart(), getSelectionEnd());
                        if (textType == 1) {
                            deleteButton.setImageDrawable(mContext.getResources().getDrawable(2131233307));
                            itemOffsetY = 2131296765;
                        } else if (textType == 2) {
                            deleteButton.setImageDrawable(mContext.getResources().getDrawable(2131233310));
                            itemOffsetY = 2131296771;
                        } else if (textType == 3) {
                            deleteButton.setImageDrawable(mContext.getResources().getDrawable(2131233308));
                            itemOffsetY = 2131296767;
                        } else {
                            deleteButton.setImageDrawable(mContext.getResources().getDrawable(2131233306));
                            itemOffsetY = 2131296769;
                        }
                    }
                    break;
                case 1:
                    boldButton3.setSelected(isActivated);
                    break;
                case 2:
                    italicButton.setSelected(isActivated);
                    break;
                case 3:
                    underlineButton.setSelected(isActivated);
                    break;
                case 4:
                    strikeButton.setSelected(isActivated);
                    break;
                case 5:
                    characterStyleButton.setSelected(isActivated);
                    break;
                case 6: {
                    // The size defaults to 1 when absent. The same value drives both the icon and
                    // the stored font size.
                    int selectedFontSize = formatStyle.get(key, 1);
                    font15TimesImage.setImageDrawable(mContext.getResources().getDrawable(getFontSizeResId(selectedFontSize)));
                    font15TimesImage.setFontSize(selectedFontSize);
                    break;
                }
                case 9:
                    // In read-only mode the undo icon is always disabled and alignmentEnabled is
                    // left unchanged. Otherwise an active state disables it, and an inactive state
                    // enables it only when alignmentAllowed is set.
                    if (!mIsReadOnly) {
                        if (isActivated) {
                            undoIcon.setAlpha(0.3F);
                            undoIcon.setEnabled(false);
                            alignmentEnabled = false;
                        } else {
                            undoIcon.setAlpha(alignmentAllowed ? 1.0F : 0.3F);
                            undoIcon.setEnabled(alignmentAllowed);
                            alignmentEnabled = true;
                        }
                    } else {
                        undoIcon.setAlpha(0.3F);
                        undoIcon.setEnabled(false);
                    }
                    break;
                case 17:
                case 18:
                case 19:
                case 20:
                case 21: {
                    // Alignment is recomputed from the current selection instead of the map value.
                    // An unrecognised alignment keeps the current icon but sets alignIconId to -1.
                    int startPos = getSelectionStart();
                    int endPos = getSelectionEnd();
                    int horizontalAlignment = getAlignment(startPos, endPos);
                    if (horizontalAlignment == NotesAlignment.ALIGN_CENTER.toInt()) {
                        undoIcon.setImageDrawable(mContext.getResources().getDrawable(2131231855));
                        alignIconId = 2131296512;
                    } else if (horizontalAlignment == NotesAlignment.ALIGN_OPPOSITE.toInt()) {
                        undoIcon.setImageDrawable(mContext.getResources().getDrawable(2131231856));
                        alignIconId = 2131296514;
                    } else if (horizontalAlignment == NotesAlignment.ALIGN_NONE.toInt()
                            || horizontalAlignment == NotesAlignment.ALIGN_NORMAL.toInt()) {
                        undoIcon.setImageDrawable(mContext.getResources().getDrawable(2131231854));
                        alignIconId = 2131296513;
                    } else {
                        alignIconId = -1;
                    }
                    break;
                }
                case 22: {
                    // The colour is not updated while a paragraph is being dragged or in "view"
                    // mode. When the cursor is hidden, the colour is read but not applied.
                    if (!NotesParagraphSpan.getIsDragging() && !"view".equals(mState)) {
                        int textColor = formatStyle.get(key, 2131099912);
                        if (mLinedEditText.isCursorVisible()) {
                            fontColorButton.setImageDrawable(buildColorDrawable(textColor));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void reportBottomButtonClick(int preOrNextCursor, boolean isClickCursor) {
        // oper_type is "2" when isClickCursor is set and "1" otherwise. Values 32, 33, 34, 31, 30
        // and -1 map to btm_name "1-1" through "1-6"; any other value reports nothing.
        String clickType = isClickCursor ? "2" : "1";
        String pageType = FeatureUnlockUtils.getPageType();
        if (preOrNextCursor == 32) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-1",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == 33) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-2",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == 34) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-3",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == 31) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-4",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == 30) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-5",
                    "oper_type", clickType,
                    "page_type", pageType);
        } else if (preOrNextCursor == -1) {
            FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                    "btm_name", "1-6",
                    "oper_type", clickType,
                    "page_type", pageType);
        }
    }

    /**
     * Showing slides from -30 to 0 and hiding slides from 0 to -30, both over 300ms. Unlike the
     * alpha animator, the start value is fixed, so reversing mid-slide jumps to the start offset.
     */
    private ObjectAnimator createTranslateAnimator(boolean isToHide) {
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(extraPanel, "translationY", isToHide ? 0.0F : -30F, isToHide ? -30F : 0.0F);
        translateAnimator.setInterpolator(new PathInterpolator(0.33F, 0F, 0.33F, 1F));
        translateAnimator.setDuration(300L);
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                extraPanel.setTranslationY(isToHide ? 0.0F : -30F);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel pin the final offset so the panel rests exactly at 0 or -30.
                extraPanel.setTranslationY(isToHide ? -30F : 0.0F);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                extraPanel.setTranslationY(isToHide ? -30F : 0.0F);
            }
        });
        return translateAnimator;
    }

    private void refreshEditor() {
        onTitleRightSaveClick();
    }

    /**
     * Linear interpolation, applied per axis. For example, fraction 0.5 between (0,0) and (10,20)
     * gives (5,10). Fractions outside 0..1 extrapolate past the end points.
     */
    private static PointF interpolatePoint(float fraction, PointF startValue, PointF endValue) {
        return new PointF(startValue.x + (fraction * (endValue.x - startValue.x)), startValue.y + (fraction * (endValue.y - startValue.y)));
    }
    private static final String TAG = "PadEditNoteFragment";

    private static final String CLICK_NAME_1 = "1";
    private static final String CLICK_NAME_2 = "2";
    private static final String CLICK_NAME_3 = "3";
    private static final String CLICK_NAME_4 = "4";
    private static final String CLICK_NAME_5 = "5";
    private static final String CLICK_NAME_8 = "8";

    private static final String CLICK_NAME_2_1 = "2-1";
    private static final String CLICK_NAME_2_2 = "2-2";
    private static final String CLICK_NAME_2_3 = "2-3";
    private static final String CLICK_NAME_2_4 = "2-4";
    private static final String CLICK_NAME_2_5 = "2-5";
    private static final String CLICK_NAME_2_6 = "2-6";
    private static final String CLICK_NAME_2_7 = "2-7";

    private static final String CLICK_NAME_3_1 = "3-1";
    private static final String CLICK_NAME_3_2 = "3-2";
    private static final String CLICK_NAME_3_3 = "3-3";
    private static final String CLICK_NAME_3_4 = "3-4";

    private static final float TOOLBAR_MARGIN_OFFSET_DP = 0.5f;
    private static final int MAX_ITERATION = 10;

    private boolean mIsDragging = false;

    // view
    private HorizontalScrollView toolbarScroll;
    private RelativeLayout bottomLayout3;

    private LinearLayout toolbarLayout, headerBarLayout;
    private List hoverTargetList;

    private ImageView redoButton, redoIcon;
    private ImageView leadingIcon;
    private ImageView alignLeftIcon;
    private LinearLayout indentRow, alignRow, highlightRow, colorRow, fontRow, layoutGroupY, layoutGroupZ;
    private LinearLayout leftPaddingLayout;
    private ImageView iconF, bulletIcon, cameraIcon, backIcon, anchorArrowTwo, anchorImageK;
    private ViewStub toolbarStub;
    private PaintingToolbar paintingToolbar;

    private VButton actionButton;
    private NotesImageView attachImageView;
    private LayoutTransition layoutTransition;
    private PathInterpolator interpolator;
    private ValueAnimator panelAnimator;

    /**
     * Lays out the top toolbar for the current window width. If every visible button fits with its
     * default end margin, the spare width is spread evenly and touch scrolling is blocked. If not,
     * the scroll arrows are shown and the margins are tuned step by step. The painting toolbar
     * always gets the same width at the end.
     */
    private void updateTopButtonsStyle() {
        int leftGroupMargin;
        int startMargin;
        float splitProportion;
        int margin;
        int iteration;
        int tunedLeftMargin;
        int tunedRightMargin;
        NoteLogger.info(TAG, "updateTopButtonsStyle() called");

        ResponsiveState displayInfo = ResponsiveUtils.getResponsiveState(activity);
        int currentSizeClass = displayInfo.getStatus();
        NoteLogger.info(TAG, "updateTopButtonsStyle() called orientation = " + getResources().getConfiguration().orientation);

        // ---------- 设置控件可见性 ----------
        bottomLayout3.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        leadingIcon.setVisibility(View.GONE);
        redoIcon.setVisibility(View.VISIBLE);
        alignLeftIcon.setVisibility(View.VISIBLE);

        // ---------- 准备视图数组和基础尺寸 ----------
        View[] leftGroup = new View[]{attachImageView, mainToolButton, cameraIcon, backIcon, anchorIcon};
        View[] rightGroup = new View[]{fontRow, layoutGroupY, layoutGroupZ, colorRow, highlightRow, alignRow, indentRow, extraStyleButton, deleteButton, undoIcon, iconF, bulletIcon, redoIcon};

        int toolbarMinPadding = mContext.getResources().getDimensionPixelSize(2131167329);
        int toolbarRightMargin = mContext.getResources().getDimensionPixelSize(2131167331);
        // ---------- 根据模式计算边距 ----------
        if (currentSizeClass == 16 && isSyncing()) {
            leftGroupMargin = mContext.getResources().getDimensionPixelSize(2131165604);
            startMargin = mContext.getResources().getDimensionPixelSize(2131165602);
            margin = mContext.getResources().getDimensionPixelSize(2131165600);
        } else {
            leftGroupMargin = mContext.getResources().getDimensionPixelSize(2131165603);
            startMargin = mContext.getResources().getDimensionPixelSize(2131165601);
            margin = mContext.getResources().getDimensionPixelSize(2131165599);
        }

        // Width assumed for every visible leftGroup item: 30dp. Every visible rightGroup item counts as 26dp.
        int leftButtonWidth = ScreenUtils.dp2px(30.0F);
        int rightItemWidth = ScreenUtils.dp2px(26.0F);

        // ---------- 计算全部可见视图所需总宽度 ----------
        int totalWidth = 0;
        for (int i = 0; i < leftGroup.length; i++) {
            View v = leftGroup[i];
            if (v.getVisibility() == View.VISIBLE) {
                totalWidth += leftButtonWidth + leftGroupMargin;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.setMarginEnd(leftGroupMargin);
                v.setLayoutParams(lp);
            }
        }
        for (int i = 0; i < rightGroup.length; i++) {
            View v = rightGroup[i];
            if (v.getVisibility() == View.VISIBLE) {
                totalWidth += rightItemWidth + margin;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.setMarginEnd(margin);
                v.setLayoutParams(lp);
            }
        }

        // 更新左侧和滚动条边距
        ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) leftPaddingLayout.getLayoutParams();
        leftParams.setMarginStart(startMargin);
        leftPaddingLayout.setLayoutParams(leftParams);
        ViewGroup.MarginLayoutParams scrollParams = (ViewGroup.MarginLayoutParams) toolbarScroll.getLayoutParams();
        scrollParams.setMarginEnd(toolbarRightMargin);
        toolbarScroll.setLayoutParams(scrollParams);

        // ---------- 计算屏幕可用宽度（考虑分屏比例） ----------
        mIsDragging = true;
        // Adds the start margin of leftPaddingLayout plus one extra 26dp slot on top of the items
        // and their margins.
        int totalRequiredWidth = totalWidth + startMargin + rightItemWidth;
        int screenWidth = ScreenUtils.getScreenWidth(mContext); // 默认屏幕宽度
        // When not syncing, a split proportion other than 1 takes that share of the screen.
        // Example: width 2560 and proportion 1.5 give 2560 / 2.5 * 1.5 = 1536.
        if (!isSyncing()) {
            // 分屏模式下按比例计算可用宽度
            int containerWidth = ScreenUtils.getScreenWidth(mContext);
            splitProportion = getSplitProportion();
            if (splitProportion != 1.0f) {
                screenWidth = (int) ((containerWidth / (splitProportion + 1.0f)) * splitProportion);
            }
        }

        // 判断按钮是否超出可用宽度
        boolean needWideMargin = false;
        // Overflow is measured against the width left after the minimum padding and the right
        // margin.
        if (totalRequiredWidth > screenWidth - toolbarMinPadding - toolbarRightMargin) {
            if (currentSizeClass == 16 && isSyncing()) {
                needWideMargin = false; // 特殊情况不处理
            } else {
                needWideMargin = true;
            }
        }

        if (needWideMargin) {
            bottomLayout3.setVisibility(View.VISIBLE);
            redoIcon.setVisibility(View.GONE);
            alignLeftIcon.setVisibility(View.GONE);
            leadingIcon.setVisibility(View.VISIBLE);
            int smallMargin = mContext.getResources().getDimensionPixelSize(2131167330);
            scrollParams.setMarginEnd(smallMargin);
            toolbarScroll.setLayoutParams(scrollParams);
            // Returning false lets the scroll view handle touches itself, so the row can be
            // scrolled by hand.
            toolbarScroll.setOnTouchListener((v, event) -> isScrollableView(v, event));

            HoverEffect hoverEffect = null;
            Activity activity = this.activity;
            if (activity instanceof Notes) {
                hoverEffect = ((Notes) this.activity).getHoverEffect();
            }
            HoverEffect finalHoverEffect = hoverEffect;
            toolbarScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                /**
                 * @param scrollX 新的x坐标
                 * @param oldScrollX 老的x坐标
                 */
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The start-side fade shows only once the row has been scrolled away from its
                    // left edge.
                    if (toolbarScroll.getScrollX() <= 0) {
                        redoButton.setVisibility(View.GONE);
                    } else {
                        // 如果x左边有隐藏的view且未显示，显示
                        redoButton.setVisibility(View.VISIBLE);
                    }
                    // The end-side fade hides once the content's right edge is inside the visible
                    // window. Hover targets are moved on every scroll in both cases so they follow
                    // the buttons.
                    if (toolbarScroll.getChildAt(0).getRight() <= toolbarScroll.getWidth() + toolbarScroll.getScrollX()) {
                        leadingIcon.setVisibility(View.GONE);
                        if (finalHoverEffect != null) {
                            finalHoverEffect.updateTargetsPosition(toolbarLayout);
                        }
                    } else {
                        leadingIcon.setVisibility(View.VISIBLE);
                        if (finalHoverEffect != null) {
                            finalHoverEffect.updateTargetsPosition(toolbarLayout);
                        }
                    }
                }
            });

            // 迭代调整边距以最大化显示按钮
            iteration = 0;
            tunedRightMargin = margin;
            tunedLeftMargin = leftGroupMargin;
            while (true) {
                if (isOverlappingToolbar(screenWidth, tunedLeftMargin, tunedRightMargin, startMargin, leftGroup, rightGroup)) {
                    break;
                }
                // 根据屏幕方向微调边距
                if (ScreenUtils.isLandscape(mContext)) {
                    tunedLeftMargin += ScreenUtils.dp2px(TOOLBAR_MARGIN_OFFSET_DP);
                    tunedRightMargin += ScreenUtils.dp2px(TOOLBAR_MARGIN_OFFSET_DP);
                } else {
                    tunedLeftMargin -= ScreenUtils.dp2px(TOOLBAR_MARGIN_OFFSET_DP);
                    tunedRightMargin -= ScreenUtils.dp2px(TOOLBAR_MARGIN_OFFSET_DP);
                }
                iteration++;
                if (iteration > MAX_ITERATION) {
                    tunedLeftMargin = leftGroupMargin;
                    break;
                }
            }
            // Margins are rewritten only when the search ended on a new value.
            if (leftGroupMargin != tunedLeftMargin) {
                for (int i = 0; i < leftGroup.length; i++) {
                    View v = leftGroup[i];
                    if (v.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        lp.setMarginEnd(tunedLeftMargin);
                        v.setLayoutParams(lp);
                    }
                }
                for (int i = 0; i < rightGroup.length; i++) {
                    View v = rightGroup[i];
                    if (v.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        lp.setMarginEnd(tunedRightMargin);
                        v.setLayoutParams(lp);
                    }
                }
            }
            getScrollView();
        } else {
            // 无需扩大边距，直接计算均匀分配边距
            toolbarScroll.setOnTouchListener((v, event) -> isEditButton(v, event));
            // Example: 1536 - 24 - 16 - 32 = 1464. With 3 leftGroup and 10 rightGroup items visible, 1464 - 90 -
            // 260 = 1114. After one more 26dp slot, 1088 / 13 gives a margin of 83. At least one
            // item must be visible, or the division by a zero count throws.
            int availableWidth = screenWidth - toolbarRightMargin - startMargin - toolbarMinPadding;
            int itemCount = 0;
            for (int i = 0; i < leftGroup.length; i++) {
                if (leftGroup[i].getVisibility() == View.VISIBLE) {
                    availableWidth -= leftButtonWidth;
                    itemCount++;
                }
            }
            for (int i = 0; i < rightGroup.length; i++) {
                if (rightGroup[i].getVisibility() == View.VISIBLE) {
                    availableWidth -= rightItemWidth;
                    itemCount++;
                }
            }
            int equalMargin = (availableWidth - rightItemWidth) / itemCount;
            // Every item gets the even margin here, hidden ones included, unlike the visible-only
            // loops above.
            for (int i = 0; i < leftGroup.length; i++) {
                View v = leftGroup[i];
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.setMarginEnd(equalMargin);
                v.setLayoutParams(lp);
            }
            for (int i = 0; i < rightGroup.length; i++) {
                View v = rightGroup[i];
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.setMarginEnd(equalMargin);
                v.setLayoutParams(lp);
            }

        }
        if (paintingToolbar != null) {
            paintingToolbar.layoutToolbarForActivity();
            paintingToolbar.requestLayout();
        }
    }

    private static boolean handleDragToolbarTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Update step of the panel resize. Here targetWidth and targetHeight are the target size. Only the
     * height follows the animated point. If reading the value throws, pointF keeps the target
     * point, so the check below still ends the animation.
     */
    private void animateDrawableWithAlpha(int targetWidth, int targetHeight, View shownView, View hiddenView,
                                          ValueAnimator animator) {
        PointF pointF = new PointF((float) targetWidth, (float) targetHeight);
        try {
            pointF = (PointF) animator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = shownView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = (int) pointF.y;
                shownView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            NoteLogger.error(TAG, "<setPanelVisibility> run exception", e);
        }
        // The swap happens on the first frame only. After that hiddenView is already gone.
        if (hiddenView.getVisibility() != View.GONE) {
            hiddenView.setVisibility(View.GONE);
            shownView.setVisibility(View.VISIBLE);
        }
        // Appearing and disappearing transitions (types 2 and 3) come back on once the size is
        // reached or the animator has stopped.
        if (shownView.getWidth() == targetWidth || shownView.getHeight() == targetHeight
                || !animator.isRunning() || pointF.x == (float) targetWidth || pointF.y == (float) targetHeight) {
            layoutTransition.enableTransitionType(2);
            layoutTransition.enableTransitionType(3);
        }
    }

    /**
     * oper_type is "2" when isOf is true, otherwise "1". Types 4 and 5 map to 2-6 and 2-5 in that
     * order. Any other type reports nothing.
     */
    private void reportStyleButtonClick(int type, boolean isOf) {
        String oper_type;
        if (isOf) {
            oper_type = "2";
        } else {
            oper_type = "1";
        }
        String page_type = FeatureUnlockUtils.getPageType();
        switch (type) {
            case 0:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_1, "oper_type", oper_type, "page_type", page_type);
                break;
            case 1:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_2, "oper_type", oper_type, "page_type", page_type);
                break;
            case 2:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_3, "oper_type", oper_type, "page_type", page_type);
                break;
            case 3:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_4, "oper_type", oper_type, "page_type", page_type);
                break;
            case 4:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                        "btm_name", CLICK_NAME_2_6, "oper_type", oper_type, "page_type", page_type);
                break;
            case 5:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_5, "oper_type", oper_type, "page_type", page_type);
                break;
            case 6:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_7, "oper_type", oper_type, "page_type", page_type);
                break;
            default:
                break;
        }
    }

    private static boolean handleShiftToolbarTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Here startWidth and startHeight are the start size, and the view's current size is the target.
     * If they already match, the views are swapped at once and no animator is made.
     */
    private void startPanelResizeAnimation(View view, int startWidth, int startHeight, View hiddenView) {
        int height = view.getHeight();
        int width = view.getWidth();
        NoteLogger.info(TAG, "<setPanelVisibility> new width, height " + width + ", " + height);
        boolean sameWidth = startWidth == width;
        if (sameWidth && startHeight == height) {
            hiddenView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            layoutTransition.enableTransitionType(2);
            layoutTransition.enableTransitionType(3);
            return;
        }
        // Runs 350ms from the start point to the current size. The interpolator is created once
        // and reused. The listener keeps the target size read at this moment, not any later size.
        panelAnimator = ValueAnimator.ofObject((TypeEvaluator<PointF>) (fraction, start, end)
                -> interpolatePoint(fraction, start, end), new PointF((float) startWidth, (float) startHeight), new PointF((float) width, (float) height)).setDuration(350);
        {
            if (interpolator == null) {
                interpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
            }
            panelAnimator.setInterpolator(interpolator);
        }
        panelAnimator.addUpdateListener((value) -> this.animateDrawableWithAlpha(width, height, view, hiddenView, value));
        panelAnimator.start();
    }

    /**
     * The index maps out of order: 0 to 3-3, 1 to 3-1, 2 to 3-2, 3 to 3-4. Other indexes report
     * nothing.
     */
    private void reportTrackClick(int index, boolean oper_type) {
        String operType;
        if (oper_type) {
            operType = "2";
        } else {
            operType = "1";
        }
        String pageType = FeatureUnlockUtils.getPageType();
        switch (index) {
            case 0:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_3_3, "oper_type", operType, "page_type", pageType);
                break;
            case 1:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_3_1, "oper_type", operType, "page_type", pageType);
                break;
            case 2:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_3_2, "oper_type", operType, "page_type", pageType);
                break;
            case 3:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_3_4, "oper_type", operType, "page_type", pageType);
                break;
            default:
                break;
        }
    }

    /**
     * Setting the span again with
     * SPAN_EXCLUSIVE_EXCLUSIVE makes the editable notify its watchers, so the new value is
     * drawn. With no editor, the value still changes but nothing is redrawn.
     */
    private void mapAttributes(NotesLineBackgroundSpan notesLineBackgroundSpan, int start, int end,
                               ValueAnimator valueAnimator) {
        notesLineBackgroundSpan.setBackgroundAlpha((Integer) valueAnimator.getAnimatedValue());
        if (mLinedEditText != null) {
            mLinedEditText.getEditableText().setSpan(notesLineBackgroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void clickConfirmButton() {
        actionButton.performClick();
    }

    private boolean applyStyleOne() {
        return performStyleAction(R.id.bold, boldButton3, 1, CLICK_NAME_1);
    }

    /**
     * Registers two hover groups: the toolbar buttons inside toolbarLayout, and the two scroll
     * arrows inside bottomLayout3. The field keeps only the first list, because the second is a
     * local with the same name.
     */
    private void addToolbarHoverEffect() {
        if (activity == null) {
            NoteLogger.info(TAG, "<addToolBtnHoverEffect> not table, return");
            return;
        }
        HoverEffect effect = null;
        if (activity instanceof HoverFragmentActivity) {
            effect = ((HoverFragmentActivity) activity).getHoverEffect();
        }
        if (effect != null) {
            hoverTargetList = Arrays.asList(
                    attachImageView, mainToolButton, cameraIcon,
                    backIcon, anchorIcon, fontRow, layoutGroupY, layoutGroupZ,
                    colorRow, highlightRow, alignRow,
                    indentRow, extraStyleButton, deleteButton,
                    undoIcon, iconF, bulletIcon,
                    redoIcon, alignLeftIcon);

            effect.addHoverTargets(hoverTargetList, toolbarLayout,
                    new HorizontalScene(), 36, 36, 8);

            // 滚动箭头按钮的悬停效果
            List hoverTargetList = Arrays.asList(anchorArrowTwo, anchorImageK);
            effect.addHoverTargets(hoverTargetList, bottomLayout3,
                    new HorizontalScene(), 36, 36, 8);
        }
    }

    /**
     * Same as mapAttributes, but it updates the line value instead of the background value.
     */
    private void mapColorAttributes(NotesLineBackgroundSpan notesLineBackgroundSpan, int start, int end,
                               ValueAnimator valueAnimator) {
        notesLineBackgroundSpan.setTextAlpha((Integer) valueAnimator.getAnimatedValue());
        if (mLinedEditText != null) {
            mLinedEditText.getEditableText().setSpan(notesLineBackgroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Returns true for any non-null view, whatever its visibility.
     */
    private static boolean getViewVisibility(View view) {
        return view != null;
    }


    /**
     * Builds the edge fades for the note's background color: transparent, then half alpha, then
     * full, left to right, at 18 x 46 dp. The default skin uses the resource drawable instead. The
     * start-side view is rotated 180 so its fade points the other way.
     */
    private void updateScrollFadeDrawables() {
        int color;
        color = ListenerUtils.getBackgroundColor(mSLHelper.getNoteInfo().getSkin());

        Drawable fadeDrawable = new GradientDrawable();
        ((GradientDrawable) fadeDrawable).setColors(new int[]{0,
                Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)), color});
        ((GradientDrawable) fadeDrawable).setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        ((GradientDrawable) fadeDrawable).setShape(GradientDrawable.RECTANGLE);
        ((GradientDrawable) fadeDrawable).setSize(DisplayUtils.dpToPx(18), DisplayUtils.dpToPx(46));
        Drawable drawable = getActivity().getResources().getDrawable(2131231699, null);
        leadingIcon.setImageDrawable(ListenerUtils.isDefaultSkin(getCurrentSkin()) ? drawable : fadeDrawable);
        redoButton.setRotation(180);
        redoButton.setImageDrawable(ListenerUtils.isDefaultSkin(getCurrentSkin()) ? drawable : fadeDrawable);
    }

    /**
     * Drag reports always send oper_type "2". Toolbar items and character-style buttons report
     * under different event ids. A drag from any other source reports nothing.
     */
    private void reportDragEvent(DragAndDropEvent dragAndDropEvent) {
        String pageType = FeatureUnlockUtils.getPageType();
        if (dragAndDropEvent.getLocalState() == mainToolButton) {
            FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", CLICK_NAME_1, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == cameraIcon) {
            FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", CLICK_NAME_2, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == anchorIcon) {
            FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", CLICK_NAME_4, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == backIcon) {
            FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", CLICK_NAME_3, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == characterStyleButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_1, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == boldButton3) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_2, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == italicButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_3, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == underlineButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_4, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == fontColorButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_5, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == characterStyleButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_8, "oper_type", CLICK_NAME_2, "page_type", pageType);
        }
    }

    /**
     * Scrolls the content vertically only. The x position is pinned at 0.
     */
    private void animateScroll(ValueAnimator valueAnimator) {
        if (contentScrollView != null) {
            contentScrollView.scrollTo(0, (int) valueAnimator.getAnimatedValue());
        }
    }

    private static boolean isScrollableView(View view, MotionEvent motionEvent) {
        return false;
    }

    private boolean applyStyleSix() {
        return performStyleAction(R.id.strike, strikeButton, 5, "13");
    }

    private static void mapValueAttributes(AnimatorSet animatorSet) {
        animatorSet.start();
    }

    private static boolean isEditButton(View view, MotionEvent motionEvent) {
        return true;
    }

    private boolean applyStyleThree() {
        return performStyleAction(R.id.italic, italicButton, 2, CLICK_NAME_3);
    }

    /**
     * 隐藏隐藏的面板并重置状态
     */
    private void hideHiddenPanelAndReset() {
        if (headerBarLayout != null) {
            headerBarLayout.setVisibility(View.GONE);
        }
        mSLHelper.getNoteInfo().setAlarmTime(0L);
        mSLHelper.getNoteInfo().setChanged(true);
    }

    /**
     * 更新内容容器的顶部边距
     *
     * @param layoutParams 内容容器的布局参数
     * @param animation    动画数值
     */
    private void setPaddingForAnimation(RelativeLayout.LayoutParams layoutParams, ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        if (animatedValue instanceof Integer) {
            int topValue = (Integer) animatedValue;
            layoutParams.topMargin = topValue;
            contentContainer3.setLayoutParams(layoutParams);
        }
    }

    /**
     * Posts one list update when the note can be saved and was modified. New notes post action 1.
     * Others post action 2 with their id. Once hasPendingResult is set, later calls post nothing
     * while it stays true.
     */
    private void notifyNoteListAnimate() {
        if (mSLHelper == null) {
            return;
        }
        NoteLogger.info(TAG, "<notifyNoteListAnimate> mHasModified: " + mHasModified);
        if (canSave()) {
            if (mHasModified && !hasPendingResult) {
                hasPendingResult = true;
                ListSelectionHelper listSelectionHelper;
                listSelectionHelper = new ListSelectionHelper();
                int status = 1;
                if (!"add".equals(mState)) {
                    listSelectionHelper.setNoteId(mSLHelper.getNoteInfo().getId());
                    status = 2;
                }
                listSelectionHelper.setAction(status);
                EventBus.getInstance().post(listSelectionHelper);
            }
        }

    }

    /**
     * Order matters. View mode and the tool-button check can refuse before anything changes.
     * Otherwise the panel is dismissed and the toolbar refreshed before the style is applied. Two
     * events are then reported, each with the current page type.
     */
    private boolean performStyleAction(int styleId, DraggableStyleButton button, int startOffset, String clickCode) {
        // 查看模式不可编辑
        if ("view".equals(viewType)) {
            return false;
        }
        // A false result here stops the action and it returns false.
        if (!handleToolButtonClick()) {
            return false;
        }
        dismissPanelOnTouch(styleId, null, true);

        refreshToolbarState();

        applyButtonStyle(button);
        FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", clickCode, "oper_type", CLICK_NAME_1, "page_type", FeatureUnlockUtils.getCurrentPageType());
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
        return true;
    }
    private CustomRelativeLayout mCenterPanel;
    private CustomRelativeLayout dividerPanel;
    private CustomRelativeLayout fontStylePanel;
    private LinearLayout audioLayout;
    private NotesScaleTextView scaleTextView;
    private LottieAnimationView loadingAnimation;
    private ValueAnimator fadeAnimator = ValueAnimator.ofInt();
    private SeekBar fontSizeSeekBar;
    private int currentTextColor;
    private TypedArray lightDividerStyles;
    private TipPresenter tipPresenter;
    private VListPopupWindow moreMenuPopup;
    private View anchorView;
    private View bodyView;
    private View middlePanelContent;
    private View bottomShadowView;
    private long lastClickTime;

    /**
     * Builds a 300 ms animator that resizes the blur layout from its current measured height to a
     * target height. The non-editable target adds a second dimension and 7 dp on top of the
     * editable one. The returned animator is not started here.
     */
    private ValueAnimator createHeightAnimator(boolean isEditableState) {
        final int height;
        if (isEditableState) {
            height = getResources().getDimensionPixelSize(2131167691) + DisplayUtils.getStatusBarHeight(mContext);
        } else {
            height = getResources().getDimensionPixelSize(2131167691) + DisplayUtils.getStatusBarHeight(mContext) + getResources().getDimensionPixelSize(2131165610) + DisplayUtils.dpToPx(7f);
        }

        // The same LayoutParams instance is mutated on every frame and then set again, so the
        // layout request sees the new height.
        final ViewGroup.LayoutParams params = blurLayout.getLayoutParams();
        final int startHeight = blurLayout.getMeasuredHeight();

        ValueAnimator animator = ValueAnimator.ofInt(startHeight, height);
        animator.setDuration(300);

        animator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.33F, 1.0F));

        animator.addUpdateListener(animation -> applyAnimatedHeight(params, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                params.height = height;
                blurLayout.setLayoutParams(params);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                params.height = height;
                blurLayout.setLayoutParams(params);
            }
        });


        return animator;
    }

    /**
     * Only Integer frame values are applied; any other value leaves the height unchanged.
     */
    private void applyAnimatedHeight(ViewGroup.LayoutParams params, ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        if (animatedValue instanceof Integer) {
            params.height = (int) animatedValue;
            blurLayout.setLayoutParams(params);
        }
    }


    /**
     * Checks the views in a fixed priority order and returns the first visible one, or null when
     * none is visible.
     */
    private View findVisibleToolbar() {
        if (null != bodyView && bodyView.getVisibility() == View.VISIBLE) {
            return bodyView;
        }
        if (null != middlePanelContent && middlePanelContent.getVisibility() == View.VISIBLE) {
            return middlePanelContent;
        }
        if (null != bottomPanelContent && bottomPanelContent.getVisibility() == View.VISIBLE) {
            return bottomPanelContent;
        }
        if (null != bottomShadowView && bottomShadowView.getVisibility() == View.VISIBLE) {
            return bottomShadowView;
        }
        return null;
    }

    /**
     * Each visible panel becomes INVISIBLE, so it keeps its layout space, while its content view
     * becomes GONE. A content view must be set whenever its panel is, as it is used without a null
     * check.
     */
    private void hideVisiblePanels() {
        RelativeLayout centerLayout = mCenterPanel;
        if (centerLayout != null && centerLayout.getVisibility() == View.VISIBLE) {
            mCenterPanel.setVisibility(View.INVISIBLE);
            bodyView.setVisibility(View.GONE);
        }
        RelativeLayout dividerLayout = dividerPanel;
        if (dividerLayout != null && dividerLayout.getVisibility() == View.VISIBLE) {
            dividerPanel.setVisibility(View.INVISIBLE);
            middlePanelContent.setVisibility(View.GONE);
        }
        RelativeLayout fontStyleLayout = fontStylePanel;
        if (fontStyleLayout != null && fontStyleLayout.getVisibility() == View.VISIBLE) {
            fontStylePanel.setVisibility(View.INVISIBLE);
            bottomPanelContent.setVisibility(View.GONE);
        }
        RelativeLayout containerLayout = bottomContainer;
        if (containerLayout != null && containerLayout.getVisibility() == View.VISIBLE) {
            bottomContainer.setVisibility(View.INVISIBLE);
            bottomShadowView.setVisibility(View.GONE);
        }
    }

    /**
     * Theme 9 tints the icon; any other theme clears the filter so an earlier tint does not stay
     * on a reused icon.
     */
    private void tintIconForTheme(ImageView icon) {
        if (mSLHelper.getNoteInfo().getSkin() == 9) {
            int tintColor = getResources().getColor(2131100550);
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        } else {
            icon.clearColorFilter();
        }

    }

    private boolean checkStyleButtonSelected() {
        return performStyleAction(2131297168, characterStyleButton, 4, "8");
    }

    private boolean isStyleButtonChecked() {
        return performStyleAction(2131297156, underlineButton, 3, "4");
    }

    private void updateButtonBackgrounds(int currentTheme) {
        if (currentTheme == 9) {
            boldButton3.setBackgroundResource(2131232838);
            italicButton.setBackgroundResource(2131232838);
            underlineButton.setBackgroundResource(2131232838);
            characterStyleButton.setBackgroundResource(2131232838);
            strikeButton.setBackgroundResource(2131232838);
            extraStyleButton.setBackgroundResource(2131232838);
        } else {
            boldButton3.setBackgroundResource(2131232837);
            italicButton.setBackgroundResource(2131232837);
            underlineButton.setBackgroundResource(2131232837);
            characterStyleButton.setBackgroundResource(2131232837);
            strikeButton.setBackgroundResource(2131232837);
            extraStyleButton.setBackgroundResource(2131232837);
        }

    }

    private void applyThemeResources(int currentTheme) {
        // Light resources apply only when night mode is off and the theme is not 9; either
        // condition selects the other set.
        if (!DisplayUtils.sIsNightMode && currentTheme != 9) {
            loadingAnimation.setAnimation(2131689483);
            bottomDivider.setDividerColor(mContext.getResources().getColor(2131100090, null));
            topDivider.setDividerColor(mContext.getResources().getColor(2131100090, null));
            attachImage.setImageResource(isDarkTheme ? 2131233478 : 2131233480);
        } else {
            loadingAnimation.setAnimation(2131689484);
            bottomDivider.setDividerColor(mContext.getResources().getColor(2131100091, null));
            topDivider.setDividerColor(mContext.getResources().getColor(2131100091, null));
            attachImage.setImageResource(isDarkTheme ? 2131233479 : 2131233481);
        }
    }

    private void applyNoteLayout() {
        applyLayout(mSLHelper.getNoteInfo().getTexture(), mSLHelper.getNoteInfo().getMargins());
    }

    /**
     * Without the permission, nothing happens. Restricted notes take the restricted path, and the
     * alarm mode changes only if the note is still editable after prepareEdit.
     */
    private void handleOpenAction(boolean e) {
        if (PermissionUtils.hasWriteStoragePermission(activity)) {
            FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "5", "page_type", FeatureUnlockUtils.getCurrentPageType());
            if (isRestricted) {
                onRestrictedAction();
            } else {
                prepareEdit();
                if (!checkEditable()) {
                    return;
                }
                updateAlarmMode(e);
            }

        }
    }

    private void fillExpressContent() {
        String expressContent = mExpressSource.getExpressCreateContent();
        // A null express content leaves the note type and layout as they are.
        if (null != expressContent) {
            mLinedEditText.setText(expressContent);
            // The content type is set before the layout is applied, so applyLayout sees the
            // express note.
            mSLHelper.getNoteInfo().setNoteType(9);
            applyLayout(mSLHelper.getNoteInfo().getTexture(), mSLHelper.getNoteInfo().getMargins());
        }
    }

    private void enterAddMode() {
        setEditMode("add");
        setEditing(true);
        if (DeviceUtils.needsAdjustResize()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Toggles are ignored while the fade runs. The announcement is made after the flip, so it
     * names the new state.
     */
    private void toggleViewMode() {

        if (fadeAnimator.isRunning()) return;

        isDarkTheme = !isDarkTheme;

        AccessibilityUtils.announce(overlayView, getString(isDarkTheme ? 2131755075 : 2131755059));
    }

    /**
     * Recolours every ColorSpan in the whole text and then records the colour. When the colour
     * equals currentTextColor, nothing is touched.
     */
    private void applyTextColor(int selectedColor) {

        if (null == mLinedEditText) {
            NoteLogger.d("PadEditNoteFragment", "mLinedEditText is null, return");
            return;
        }
        if (selectedColor != currentTextColor) {
            Editable editable = mLinedEditText.getEditableText();
            int end = mLinedEditText.getText().length();
            ColorSpan[] colorSpans = editable.getSpans(0, end, ColorSpan.class);
            for (ColorSpan colorSpan : colorSpans) {
                if (null == colorSpan) {
                    continue;
                }
                colorSpan.setColor(selectedColor);
                // Setting the span again at its own start and end marks it changed so the new
                // colour is drawn. It also leaves its flags as exclusive-exclusive.
                mLinedEditText.getEditableText().setSpan(colorSpan, mLinedEditText.getEditableText().getSpanStart(colorSpan), mLinedEditText.getEditableText().getSpanEnd(colorSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // This is updated even when the text holds no ColorSpan, so a later call with the same
            // colour does nothing.
            currentTextColor = selectedColor;
        }

    }

    /**
     * This acts only in pad mode and only for notes of content type 1.
     */
    private void refreshDisplayIfNeeded() {
        if (NotesApplication.getInstance().isPadMode()) {
            NotesSaveLoadHelper holder = mSLHelper;
            if (null != holder && null != holder.getNoteInfo() && mSLHelper.getNoteInfo().getNoteType() == 1) {
                updateLayoutVisibility();
            }
        }

    }

    private static void noOpView(View ignored) {

    }

    private void refreshNoteView() {
        primaryTextView.setText(mSLHelper.getNoteInfo().getSummary());
        secondaryTextView.setText(mSLHelper.getNoteInfo().getTimeText());
        updateLayoutVisibility();
        // Resetting to 0 lets the first more-action click after a refresh pass the 900 ms
        // throttle.
        lastClickTime = 0;
        if ("view".equals(mState)) {
            if (mSLHelper.getNoteInfo().getAttachmentPaths() != null && !mSLHelper.getNoteInfo().getAttachmentPaths().isEmpty()) {
                updateAttachmentState(true, mSLHelper.getNoteInfo().getAttachmentPaths(), false);
            } else {
                updateAttachmentState(false, null, false);
            }
        }
    }

    private void refreshEmptyHint() {
        // The empty hint shows only when the text is empty and the note has no attachments.
        if (ContentChecker.isEmpty(mLinedEditText.getEditableText()) && mSLHelper.getNoteInfo().getHasPhoto() == 0) {
            audioLayout.setVisibility(View.VISIBLE);
            if (ExperimentManager.getInstance().isEnabled()) {
                scaleTextView.setVisibility(View.VISIBLE);
            } else {
                scaleTextView.setVisibility(View.GONE);
            }
        } else {
            audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When e is true, the content takes the full decor width; otherwise it takes the split share.
     */
    private void adjustContentWidth(boolean e) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        int totalWidth = activity.getWindow().getDecorView().getWidth();
        float barWidthRatio = getSplitProportion();
        if (e) {
            params.width = activity.getWindow().getDecorView().getWidth();
        } else {

            // The content width is the share ratio/(ratio+1) of the window width. For example,
            // 2000 px with ratio 0.5 gives 2000/1.5*0.5 = 666 after the int cast truncates 666.67.
            // Before the decor view is laid out, its width is 0, so the result is 0.
            params.width = (int) ((totalWidth / (barWidthRatio + 1)) * barWidthRatio);
        }
    }

    /**
     * Does nothing without a note URI. If any home-screen widget shows this note, removal needs
     * confirmation first; otherwise action 8 runs directly.
     */
    private void removeFromWidgetIfExists() {
        if (noteUri == null) {
            return;
        }
        boolean imputWidgetInfo = false;
        FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "2");
        dismissPanel();
        Iterator iterator = WidgetNoteStore.getInstance(mContext).getWidgetNoteMap().values().iterator();
        while (iterator.hasNext()) {
            // Widget map values are unboxed as Integer, so each must be a non-null Integer. The
            // int id is widened to long for the comparison with the URI id.
            if (((Integer) iterator.next()).intValue() == ContentUris.parseId(noteUri)) {
                imputWidgetInfo = true;
                break;
            }
        }
        if (imputWidgetInfo) {
            confirmRemoveWidgetNote();
        } else {
            performAction(8);
        }
    }

    private void onNoteInfoClicked(View e) {
        NotesStatistics.reportEvent(mContext, "006|003|01|040", NotesStatistics.TYPE_DEFAULT, null, null, false);
        dismissAllPopups(0);
        hideInputPanels(false, true);
        if (!checkActionAllowed(2)) {
            return;
        }
        // The template grid is built once, on first use, and reused after that.
        if (null == mTemplateView) {
            initTemplateGrid();
        }
        showTemplatePopup(mTemplateAnchor, mTemplateView);
    }

    private void onDeleteMenuClicked() {
        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "8");
        removeFromWidgetIfExists();

    }

    private void onConfirmEnable(DialogInterface dialog, int which) {
        shareNote(true);
        FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "5");
    }

    private void onConfirmExport(DialogInterface dialog, int which) {
        onExportMenuClicked();
    }

    private void onCancelDisable(DialogInterface dialog, int which) {
        shareNote(false);
        FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "6");
    }

    private void clearPendingFlag(DialogInterface dialog, int which) {
        isDialogPending = false;
    }

    private void refreshReminderText() {
        long r = mSLHelper.getNoteInfo().getAlarmTime();
        // An alarm time of 0 or less, or a restricted note, hides the reminder bar.
        if (mSLHelper.getNoteInfo().getAlarmTime() > 0 && !isRestricted) {
            headerBarLayout.setVisibility(View.VISIBLE);
            reminderText.setText(String.format("%s %s", mContext.getResources().getString(2131755638), DateTimeFormatter.format(r, mContext)));
        } else {
            headerBarLayout.setVisibility(View.GONE);
        }
    }

    private void syncNightModeState() {
        // The split layout is refreshed only when the stored theme flag matches the current night
        // mode.
        if (isDarkTheme == ConfigChangeUtils.isNightMode(mContext)) {
            updateLayoutForSplit(false);
        }
    }

    private static void noOpViewSecond(View ignored) {

    }

    private static void noOpIntegerPair(Integer x, Integer y) {

    }

    private static boolean isNotNull(View e) {
        return e != null;
    }

    private static void noOpIntegerBoolean(Integer e, Boolean l) {

    }

    /**
     * The order is: close popups, report, request permission, check the insert is allowed, then
     * open. When the permission request is shown or the insert is refused, nothing opens.
     */
    private void openPickerIfAvailable(String page_type) {
        dismissAllPopups(0);
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "3-1", "page_type", page_type);
        if (!PermissionUtils.isPermissionNotRequired(activity)) {
            if (!PermissionUtils.requestNotesPermissions(activity)) {
                return;
            }
        }
        if (!checkInsertAllowed(2)) {
            return;
        }
        // While the tip is pending, the tip is shown instead, and the picker is neither opened nor
        // reported on this click.
        if (null != tipPresenter && tipPresenter.hasTip(TipPresenter.TIP_KEY)
                && tipPresenter.shouldShow(TipPresenter.TIP_KEY)) {
            tipPresenter.showTip(TipPresenter.TIP_KEY, visible -> onCameraSensorChanged(visible));

        } else {
            openPicker();
            reportInsert("1");
        }
    }

    private void onAlarmMenuClicked() {
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "13");
        dismissAllPopups(0);
        if (!PermissionUtils.isPermissionNotRequired(activity)) {

            if (!PermissionUtils.requestNotesPermissions(activity)) {
                return;
            }
        }
        if (!checkInsertAllowed(10)) {
            return;
        }
        prepareInsert();
        updateDialog(mMenuDialog, false);
        insertSelected();
        reportInsert("6");
    }

    /**
     * The index position selects the item from items. Disabled items return at once and leave the popup
     * open.
     */
    private void onPopupItemClick(List items, AdapterView parent, View view, int position, long id) {
        com.torviria.widget.popup.a_2 item = (com.torviria.widget.popup.a_2) items.get(position);
        if (!item.l()) {
            return;
        }
        switch (item.a()) {

            case 2131755217:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "13");
                onDeleteMenuClicked();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "3");
                break;

            case 2131755549:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "13");
                trackAndCloseMenu();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "4");
                break;

            case R.string.delete:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "14");
                deleteNoteContent();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "2");
                break;

            case 2131755810:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "11");
                // The flag is set before any confirm dialog, so the dialog callback sees the new
                // value.
                mIsEditable = true;
                if (NotesUtils.needShowConfirmDialog(activity)) {
                    NotesUtils.showConfirmDialog(activity, (dialog, which) -> onConfirmEnable(dialog, which), null);
                    // Returning here skips the popup dismissal below, so the popup stays until the
                    // dialog is answered.
                    return;
                }
                shareNote(true);
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "5");
                break;

            case 2131756408: {
                boolean checked = mSLHelper.getNoteInfo().isShared();
                startActivityForResult(IntentFactory.getInstance().createShareIntent(mContext.getString(2131756408), StringResUtils.getString(checked ? 2131756424 : 2131756413)), 107);
                // The pending flag is set after the share screen starts, so it marks the open
                // request 107 result.
                ActivityResultState.pending = true;
                break;
            }
            case 2131756417:
                CloudShareManager.getInstance().setCallback(new ShareCancelCallback(this));
                CloudShareManager.getInstance().cancelShare(activity, mSLHelper.getNoteInfo());
                break;
            case 2131756601:
                // Without a share source, the popup is left open and nothing is reported.
                if (null == mSLHelper || null == mSLHelper.getNoteInfo()) {
                    return;
                }
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "8");
                if (NotesUtils.needShowConfirmDialog(activity)) {
                    NotesUtils.showConfirmDialog(activity, (dialog, which) -> onConfirmExport(dialog, which), null);
                    return;
                }
                onExportMenuClicked();
                break;

            case 2131756610:
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "15");
                showNoteInfoDialog();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "8");
                break;

            case 2131756612:
                onThrottledMoreClick();
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "7");
                break;

            case 2131757446:
                FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "8");
                FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "12");
                mIsEditable = false;
                if (NotesUtils.needShowConfirmDialog(activity)) {
                    NotesUtils.showConfirmDialog(activity, (dialog, which) -> onCancelDisable(dialog, which), null);
                    return;
                }
                shareNote(false);
                FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "6");
                break;

            default:
                break;
        }
        // The popup is only dismissed while the activity is alive, since dismissing a window of a
        // finishing or destroyed activity can throw.
        if (moreMenuPopup.isShowing()) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                moreMenuPopup.dismiss();
            }
        }

    }

    /**
     * Clicks less than 900 ms after the last accepted one are dropped. With lastClickTime 1000, a
     * click at 1500 is ignored and one at 1900 is accepted, because 900 is not under 900. If the
     * clock reads at or before lastClickTime, the click is accepted, so a clock moved backwards
     * cannot lock the menu.
     */
    private void onThrottledMoreClick() {
        long now = System.currentTimeMillis();
        // Ignore repeated clicks within 900 ms
        if (now - lastClickTime < 900 && now > lastClickTime) {
            NoteLogger.d("PadEditNoteFragment", " too fast, return!");
        } else {
            lastClickTime = now;
            FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "3");
            FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "7");
            dismissPanel();

            if (isSplitScreen) {

                openMoreActionInSplit();
            } else {

                openMoreAction();
            }
        }
    }

    private void trackAndCloseMenu() {
        FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "2");
        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "8");
        dismissPanel();
        performPendingAction();
    }

    /**
     * Not logged in starts login and skips the export report. The permission guide is shown at
     * most once, because its flag is cleared right after. On the click that shows the guide, no
     * export starts.
     */
    private void onExportMenuClicked() {
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "5", "page_type", FeatureUnlockUtils.getCurrentPageType());
        if (!AccountUtils.isLoggedIn(activity)) {
            AccountUtils.startLogin(activity);
        } else {
            // The alarm views are built lazily on the first logged-in export.
            if (null == mAlarmView) {
                initAlarmViews();
            }
            if (CloudSyncHelper.getInstance(activity).isSyncEnabled()) {
                if (!PermissionUtils.hasWriteStoragePermission(activity)) {
                    if (NotesUtils.needShowGuide(mContext)) {
                        AlarmPermissionChecker.showPermissionGuide(activity);
                        NotesUtils.setNeedShowGuide(mContext, false);
                    } else {
                        startExport(false);
                    }
                } else {
                    startExport(false);
                }

            } else {
                startExport(false);
            }
            FeatureUnlockUtils.reportEvent("040|83|7|10", true, "btm_name", "1");

        }
    }

    private void deleteNoteContent() {
        dismissAllPopups(0);
        dismissPanel();

        LinedEditText text = mLinedEditText;
        if (text != null) {
            // Content is deleted only when no recording stands in the whole text.
            if (!text.hasRecordSpanInRange(0, text.getEditableText().toString().length())) {
                deleteContent();
            }
        }
        FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "5");
        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "9");
    }

    private void onAudioAction() {
        // Without the permission, only the dialog is updated and nothing is inserted or reported.
        if (!AlarmPermissionChecker.checkPermission(activity)) {
            updateDialog(mMenuDialog, false);

        } else {
            if (!checkInsertAllowed(7)) {
                return;
            }
            FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "14", "page_type", FeatureUnlockUtils.getPageType());
            prepareInsert();
            insertAudio();
            reportInsert("8");
        }
    }

    /**
     * Fades the preview view that matches a font button. Type -1 maps to index 5, 30 to 4, 31 to
     * 3, 32 to 0, 33 to 1 and 34 to 2. The array must hold at least 6 views. Hidden views and
     * non-font buttons are left alone.
     */
    private void updateFontButtonAlpha(DraggableStyleButton btn, View[] fontViews, float alpha) {
        if (!(btn instanceof NewFontStyleDraggableButton)) return;
        int fontType = ((NewFontStyleDraggableButton) btn).getFontType();
        if (fontType == -1) {
            if (fontViews[5].getVisibility() == View.VISIBLE) fontViews[5].setAlpha(alpha);
            return;
        }
        switch (fontType) {
            case 30:
                if (fontViews[4].getVisibility() == View.VISIBLE) fontViews[4].setAlpha(alpha);
                break;
            case 31:
                if (fontViews[3].getVisibility() == View.VISIBLE) fontViews[3].setAlpha(alpha);
                break;
            case 32:
                if (fontViews[0].getVisibility() == View.VISIBLE) fontViews[0].setAlpha(alpha);
                break;
            case 33:
                if (fontViews[1].getVisibility() == View.VISIBLE) fontViews[1].setAlpha(alpha);
                break;
            case 34:
                if (fontViews[2].getVisibility() == View.VISIBLE) fontViews[2].setAlpha(alpha);
                break;
            default:
                break;
        }
    }

    /**
     * Null views are skipped, so optional views can be passed.
     */
    private void bindClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    private TextView titleLabel;

    private RoundRecyclerView templateRecyclerView;

    private StyleButton styleButton;

    private LinearLayout contentRow;

    private ImageView dateIcon;

    private AppCompatSeekBar lineSpacingSeekBar;

    private Dialog confirmDialog;

    private PopupWindow popupWindow2;

    private String[] moreMenuTitles;
    /**
     * Threshold for onScrollSave; both the x and y coordinates are compared against it.
     */
    private int lastScrollY;

    /** The skin picked last in the style picker. */
    private int skinType;

    private void onSkinChanged(int skinType, boolean keyboardVisible) {
        if (!isAdded()) {
            NoteLogger.e("PadEditNoteFragment", "<onSkin> fragment not add");
            return;
        }
        NoteLogger.d("PadEditNoteFragment", "<onSkin> skinType: " + skinType);
        // Without a data manager this returns before skinType is stored, so colors, background and
        // status bar keep the old skin.
        if (mSLHelper == null) {
            return;
        }
        // Unless the item is checked, the note goes back to skin 0.
        int skinIndex = keyboardVisible ? skinType : 0;
        mSLHelper.setNoteColor(resolveSkin(skinIndex));
        this.skinType = skinType;
        applySkinColors(skinType);
        applyBackground(skinType, keyboardVisible);
        boolean isDef = ListenerUtils.isDefaultSkin(getCurrentSkin());
        // A note with its own skin colours the status bar with it.
        activity.getWindow().setStatusBarColor(isDef ? Color.TRANSPARENT : ListenerUtils.getSkinColor(getCurrentSkin()));
        if (DisplayUtils.sIsNightMode) {
            StatusBarUtils.applyNightStyle(this.activity);
        } else {
            StatusBarUtils.applyDayStyle(this.activity);
        }
    }

    private void setBlurBackground(boolean keyboardVisible) {
        if (keyboardVisible) {
            // Only the keyboard-visible case changes anything; false leaves background, blur and
            // clipping as they were. setClipChildren(false) lets children draw outside the root
            // bounds.
            blurLayout.setBackgroundColor(0);
            VBlurUtils.setMaterialAlpha(blurLayout, 0.0f);
            rootLayout.setClipChildren(false);
        }
    }

    private void applyNoteSkinBg(int details) {
        if (mLinedEditText == null) {
            NoteLogger.d("PadEditNoteFragment", "mLinedEditText is null, return");
            return;
        }

        // Spans are rewritten only when the background changes. currentSkinBg is updated after the
        // loop, so a repeat call with the same value only refreshes the ceiling layout.
        if (details != currentSkinBg) {
            NotesRecordSpan[] spans = mLinedEditText.getEditableText().getSpans(0, mLinedEditText.getText().length(), NotesRecordSpan.class);
            for (NotesRecordSpan recordSpan : spans) {
                if (recordSpan != null) {
                    NotesRecordSpanData data = recordSpan.getRecordData();
                    if (data != null) {
                        data.noteSkinBg = details;
                        recordSpan.setRecordData(data);
                        recordSpan.setSkinBackground(details);
                        String start = getRecordPlaceholder();
                        // The span is re-attached over the placeholder only while it still fits
                        // the text. Example: a 1-char placeholder at start 10 in text of length 10
                        // is skipped, but its data keeps the new background.
                        if (data.recordSpanStart + start.length() <= mLinedEditText.length()) {
                            Editable editable = mLinedEditText.getEditableText();
                            int currentStart = data.recordSpanStart;
                            editable.setSpan(recordSpan, currentStart, currentStart + start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            currentSkinBg = details;
        }
        if (ceilingRecordHolder != null) {
            ceilingRecordHolder.updateRecordBG();
        }
    }

    private void applyDividerSpan(int style) {
        if (!canEdit(1)) {
            return;
        }
        // Style 2 draws a yellow divider; every other style is red.
        DividerColor color = DividerColor.RED;
        if (style == 2) {
            color = DividerColor.YELLOW;
        }
        int selectionCountAfter = mLinedEditText.getSelectionEnd();
        SpanUtils.removeSpansAt(mLinedEditText, selectionCountAfter, com.android.notes.span.NotesUnderlineSpan.class, com.android.notes.span.NotesHighlightSpan.class, com.android.notes.span.NotesMarkableSpan.class);
        int isDragEvent = com.android.notes.span.adjust.SpanAdjustHelper.insertSpan(NotesDividerSpan.class, mLinedEditText, style, color.getKeyInt(), 1, mLinedEditText.getSelectionStart(), mLinedEditText.getSelectionEnd());
        if (isDragEvent >= 0) {
            // A non-negative result places the caret one past it, clamped to the text length
            // (result 9 in text of length 9 puts it at 9). A negative result leaves the selection
            // as it was.
            selectionCountAfter = Math.min(isDragEvent + 1, mLinedEditText.length());
            setContentSelection(selectionCountAfter, selectionCountAfter);
        }
        setContentChanged(true);
        setNeedSave(true);
    }

    private void applyParagraphStyle(int style) {
        if (!canEdit(1)) {
            return;
        }
        prepareParagraphChange();
        // Style 1 maps to PRIMARY, 2 to SECONDARY, anything else to NORMAL.
        paragraph.ParagraphStyle span = paragraph.ParagraphStyle.NORMAL;
        if (style == 1) {
            span = paragraph.ParagraphStyle.PRIMARY;
        } else if (style == 2) {
            span = paragraph.ParagraphStyle.SECONDARY;
        }
        paragraph.ParagraphStyle finalSpan = span;
        // Posted to the content view, so the span is applied after the changed and need-save flags
        // below are set. finalSpan exists because the lambda needs an effectively final value.
        mLinedEditText.post(() -> applyKeyedSpan(style, finalSpan));
        setContentChanged(true);
        setNeedSave(true);
    }

    private void setEditResultListener() {
        getParentFragmentManager().clearFragmentResult("edit_note_fragment");
        // Registered with this fragment as lifecycle owner, so results stop arriving once it is
        // destroyed.
        getParentFragmentManager().setFragmentResultListener("edit_note_fragment", this, editResultListener);
    }

    private void checkPermissionAndSave() {
        // Returns only when all three permission checks fail; any one passing is enough.
        if (!PermissionUtils.hasWriteStoragePermission(mContext)
                && !StoragePermissionChecker.isGranted(mContext)
                && !PermissionUtils.hasWriteStoragePermission(mContext)) {
            NoteLogger.d("PadEditNoteFragment", "Permission Denied");
            return;
        }
        // Only edit mode 3 continues. The action becomes "view" when the share target exists,
        // otherwise "add".
        if (editMode == 3) {
            switchAction(isShareToExist() ? "view" : "add");
            // Auto-save state picks the path. Disabled and unconfirmed saves with a pending flag.
            // Enabled but unconfirmed saves and shows the confirm dialog only if the save
            // succeeded. Enabled and confirmed saves with true. Disabled but confirmed saves
            // nothing. saveResult is written only by the first two.
            if (!NotesUtils.isAutoSaveEnabled(mContext) && !NotesUtils.isAutoSaveConfirmed(mContext)) {
                pendingSave = true;
                saveResult = trySave(false);
            } else if (NotesUtils.isAutoSaveEnabled(mContext) && !NotesUtils.isAutoSaveConfirmed(mContext)) {
                prepareSave();
                if (saveResult = trySave(false)) {
                    NotesUtils.showAutoSaveDialog(this.activity, null, this::clearPendingFlag);
                }
            } else if (NotesUtils.isAutoSaveEnabled(mContext) && NotesUtils.isAutoSaveConfirmed(mContext)) {
                prepareSave();
                trySave(true);
            }
            updateKeyboardState();
        }
    }

    // Saves the note once both scroll distances reach the threshold while in edit mode.
    private void onScrollSave(float currentX, float currentY) {
        if ("edit".equals(mState) && !isSaveBlocked()) {
            // Both coordinates are compared with the same lastScrollY. The save runs only when
            // neither is below it, and the pref is set true afterward.
            if (currentY < lastScrollY || currentX < lastScrollY) {
                return;
            }
            NoteLogger.d("PadEditNoteFragment", "onScrollSave");
            saveNote();
            NotesUtils.saveBoolean(mContext, "save_note", true);
        }
    }

    private void onceOnResumeIdle(boolean showTuya) {
        NoteLogger.d("PadEditNoteFragment", "onceOnResumeIdle(), [smart-wake], performEnterFullScreen=" + mIsPasting);
        // On resume while pasting, view mode switches at once and the editor panel collapses 500
        // ms later. Otherwise only the tuya button state is refreshed.
        if (mIsPasting) {
            switchViewMode(showTuya);
            DelayUtils.postDelayed(this::collapseEditorPanel, 500);
        } else {
            refreshTuyaBtnState();
        }
    }

    /**
     * finishMode 0 finishes the activity. Editing is switched off before the note is saved or
     * discarded.
     */
    private void onTitleLeftButtonClick(int finishMode) {
        prepareExitEdit();
        NoteLogger.d("PadEditNoteFragment", "<clickTitleLeftButton>");
        hideEditPanels();
        dismissAllPopups(0);
        mTitleEditText.setFocusable(false);
        mTitleEditText.setFocusableInTouchMode(false);
        mTitleEditText.setCursorVisible(false);
        mLinedEditText.setShowSoftInputOnFocus(false);
        mLinedEditText.clearFocus();
        setTuyaEnabled(false);
        setEditable(false);

        com.android.notes.templet.TempletHelper.hide(templateView);
        refreshMenuState();
        session.EditSessionManager.release();

        titleView.setTitleNormalMode(Boolean.TRUE);
        NoteInfo noteInfo = mSLHelper.getNoteInfo();
        // A new note with no content is discarded rather than saved. The empty note is deleted on
        // a background thread only if a cache exists and it is not already removed. Then the note
        // is finished with state 2.
        if ("add".equals(action) && !notecheck.NoteContentChecker.hasContent(noteInfo, mLinedEditText, mTitleEditText)) {
            if (noteUri != null && !isNoteRemoved()) {
                DisplayUtils.NOTE_EDIT_TIME = noteInfo.getModifyTime();
                BackgroundExecutor.execute(() -> deleteEmptyNote(noteInfo));
            }
            noteInfo.setState(2);
            finishNewNote(noteInfo);
        } else {
            reportEditEvent(2);
            saveContent();
        }
        StaticUtils.notifyCloudDataChange();
        NotesUtils.saveBoolean(this.activity, "save_note", false);

        // In multi-window mode outside view mode, the keyboard is hidden and the calling thread
        // then blocks for 500 ms before the activity is finished.
        if (!"view".equals(mState) && StaticUtils.isInMultiWindowMode(this.activity)) {
            hideSoftInput();
            try {
                Thread.currentThread();
                Thread.sleep(500);
            } catch (Exception e) {
                NoteLogger.e("PadEditNoteFragment", e.toString());
            }
        }

        if (activity != null) {
            // Any other finishMode keeps the activity open and falls through to the list animation
            // and preview mode.
            if (finishMode == 0) {
                activity.finish();
            }
            // In a freeform window, finishMode 0 also finishes the whole affinity and returns
            // early, skipping notifyNoteListAnimate and setPreviewMode. The toast shows only when
            // finishAffinityOnExit is set and the title label is enabled.
            if (StaticUtils.isWindowModeFreeForm(this.activity) && finishMode == 0) {
                NoteLogger.d("PadEditNoteFragment", "is Floating Window, finishAffinity");
                if (finishAffinityOnExit && titleLabel.isEnabled()) {
                    Toast.makeText(mContext, mContext.getResources().getString(2131756609), Toast.LENGTH_SHORT).show();
                }
                activity.finishAffinity();
                return;
            }
            notifyNoteListAnimate();
        }
        setPreviewMode(true);
    }

    private void onTitleRightSaveClick() {
        // Invalid content leaves the editor as it is and only posts message 4104.
        if (mLinedEditText == null || !mLinedEditText.isAttachedToWindow()) {
            mHandler.sendEmptyMessage(4104);
            return;
        }
        prepareExitEdit();
        NoteLogger.d("PadEditNoteFragment", "clickTitleRightSaveButton exitTuya");
        setTuyaEnabled(false);
        // While recording is kept, the edit panels and the ceiling layout stay open.
        if (!isCeilingRecording) {
            hideEditPanels();
            if (ceilingRecordHolder != null)
                ceilingRecordHolder.dismiss();
        }
        setEditable(false);
        com.android.notes.templet.TempletHelper.hide(templateView);
        FontStyleHelper.finishEditing(mLinedEditText);
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomPanel(200);
        }

        mTitleEditText.setFocusable(false);
        mTitleEditText.setFocusableInTouchMode(false);
        mTitleEditText.setCursorVisible(false);

        reportEditEvent(1);
        // Runs before saveContent. Moving it after would save content ahead of the commit.
        com.android.notes.span.adjust.SpanAdjustHelper.commit(this, mLinedEditText);

        saveContent();
        StaticUtils.notifyCloudDataChange();
        this.hideSoftInput();

        mLinedEditText.setCursorVisible(false);
        mLinedEditText.setFocusableInTouchMode(false);
        mLinedEditText.setFocusable(false);

        titleView.setTitleNormalMode(Boolean.TRUE);
        refreshTitleButtons();

        NotesParagraphSpan.initParagraph(true);

        // Dirty flags are cleared only after the save and the cloud notify.
        setContentChanged(false);
        setNeedSave(false);
        setPreviewMode(true);
        refreshMenuState();
        refreshToolbar();
        refreshLayoutState();
        // In a freeform window with finishAffinityOnExit set, saving also ends the task, with a
        // toast.
        if (finishAffinityOnExit && StaticUtils.isWindowModeFreeForm(this.activity)) {
            NoteLogger.d("PadEditNoteFragment", "is Floating Window, finishAffinity");
            Toast.makeText(mContext, mContext.getResources().getString(2131756609), Toast.LENGTH_SHORT).show();
            this.activity.finishAffinity();
        }
    }

    private void showMoreMenu(View anchorView) {
        String title = mTitleEditText.getText().toString();
        String content = mLinedEditText.getText().toString();
        // A title and content that are both blank after trimming disable the two items built with
        // hasTitle || hasContent.
        boolean hasTitle = !TextUtils.isEmpty(title.trim());
        boolean hasContent = !TextUtils.isEmpty(content.trim());
        List<PopupMenuItem> moreList = new ArrayList<>();

        moreList.add(new PopupMenuItem(mContext.getString(2131756601), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233753), false, true, 2131756601));
        moreList.add(new PopupMenuItem(mContext.getString(R.string.delete), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233265), false, true, R.string.delete));
        // In restricted mode the pin/unpin item and one other item are left out, and the last item
        // is swapped. Otherwise that last item is added only when the entry is available.
        boolean isSimpleMode = IntentFactory.getInstance().isSimpleMode();
        if (!isSimpleMode) {
            if (isPinned) {
                moreList.add(new PopupMenuItem(mContext.getString(2131755549), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233262), false, true, 2131755549));
            } else {
                moreList.add(new PopupMenuItem(mContext.getString(2131755217), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233383), false, true, 2131755217));
            }
        }
        moreList.add(new PopupMenuItem(mContext.getString(2131755810), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233797), false, hasTitle || hasContent, 2131755810));
        moreList.add(new PopupMenuItem(mContext.getString(2131757446), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233388), false, hasTitle || hasContent, 2131757446));
        if (!isSimpleMode) {
            moreList.add(new PopupMenuItem(mContext.getString(2131756612), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233725), false, true, 2131756612));
        }
        moreList.add(new PopupMenuItem(mContext.getString(2131756610), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233585), false, true, 2131756610));
        if (IntentFactory.getInstance().isSimpleMode()) {
            moreList.add(new PopupMenuItem(mContext.getString(2131756417), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233521), false, true, 2131756417));
        } else if (noteUri != null) {
            moreList.add(new PopupMenuItem(mContext.getString(2131756408), Boolean.FALSE, AppCompatResources.getDrawable(mContext, 2131233518), false, true, 2131756408));
        }

        // Horizontal offset in dp: 10 for RTL, -118 for LTR.
        int listWidth;
        if (LayoutDirectionUtils.isRtl()) {
            listWidth = 10;
        } else {
            listWidth = -118;
        }
        moreMenuPopup = new VListPopupWindow(activity);
        moreMenuPopup.setMenuItems(moreList);
        moreMenuPopup.setAnchorView(anchorView);
        moreMenuPopup.setVerticalOffset(DisplayUtils.dpToPx(activity, 12));
        moreMenuPopup.setHorizontalOffset(DisplayUtils.dpToPx(activity, listWidth));
        moreMenuPopup.setAnimationStyle(2131821681);
        moreMenuPopup.setBackgroundDrawable(activity.getDrawable(2131234150));
        moreMenuPopup.setModal(true);
        // Dismissing the popup clears the more button's selected state.
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.getMoreBtn().setActiveState(false);
            }
        });
        View contentView = LayoutInflater.from(mContext)
                .inflate(2131493123, (ViewGroup) null);
        // Popup width is the widest template row, measured once per entry of moreMenuTitles with
        // an unspecified spec. An empty array gives width 0.
        int maxItemWidth = 0;
        String[] menuTitles = this.moreMenuTitles;
        for (final String str : menuTitles) {
            TextView textView = (TextView) contentView.findViewById(2131296358);
            ImageView imageView = (ImageView) contentView.findViewById(2131296357);
            imageView.setImageResource(2131233585);
            textView.setText(str);
            int widthMeasureSpec = 0;
            int heightMeasureSpec = 0;
            contentView.measure(widthMeasureSpec, heightMeasureSpec);
            maxItemWidth = Math.max(maxItemWidth, contentView.getMeasuredWidth());
        }
        moreMenuPopup.setWidth(maxItemWidth);
        moreMenuPopup.setListSelector(mContext.getResources().getDrawable(2131232866, activity.getTheme()));
        moreMenuPopup.setOnItemClickListener((adapterView, view, position, id) ->
                onPopupItemClick(moreList, adapterView, view, position, id));
    }

    private void initTemplateGrid() {
        // A ViewStub leaves the hierarchy after its first inflate, so this must run only once per
        // root view. A second call finds no stub.
        templateContainer = (LinearLayout) ((ViewStub) rootView.findViewById(2131297595)).inflate();
        templateContainer.setBackgroundColor(ListenerUtils.getSkinColor(mSLHelper.getNoteInfo().getSkin()));
        templateRecyclerView = (RoundRecyclerView) templateContainer.findViewById(2131297596);
        // Four-column grid. The container background follows the note's skin color.
        NotesGridLayoutManager layoutManager = new NotesGridLayoutManager(mContext, 4);
        templateAdapter = new templategrid.TemplateGridAdapter(mContext, templateData, layoutManager);
        templateRecyclerView.setLayoutManager(layoutManager);
        templateRecyclerView.setAdapter(templateAdapter);
    }

    private void clickSaveButton(View view) {
        contentRow.callOnClick();
    }

    private void scrollToRight() {
        if (toolbarScroll != null) {
            // This scrolls to the right end of the toolbar.
            toolbarScroll.fullScroll(View.FOCUS_RIGHT);
        }
    }

    private void openRichTextInsert() {
        NoteLogger.d("PadEditNoteFragment", "openRichTextInsert exitTuya");
        exitTuya(false, null);
        showPopupMenu();
    }

    private void updateDividerColorTint() {
        TypedArray typedArray;
        int colorViewId = 0;

        // The eight button ids map to color indexes 1 to 8; any other id leaves index 0.
        switch (centerAlignBtnId) {
            case 2131297370:
                colorViewId = 1;
                break;
            case 2131297371:
                colorViewId = 2;
                break;
            case 2131297372:
                colorViewId = 3;
                break;
            case 2131297373:
                colorViewId = 4;
                break;
            case 2131297374:
                colorViewId = 5;
                break;
            case 2131297375:
                colorViewId = 6;
                break;
            case 2131297376:
                colorViewId = 7;
                break;
            case 2131297377:
                colorViewId = 8;
                break;
            default:
                break;
        }
        // Night mode reads a separate color array from day mode.
        if (DisplayUtils.sIsNightMode) {
            typedArray = mContext.getResources().obtainTypedArray(2130903063);
        } else {
            typedArray = mContext.getResources().obtainTypedArray(2130903062);
        }
        // defaultColor is used when the chosen index holds no color. The array is recycled right
        // after the read.
        int color = typedArray.getColor(colorViewId, defaultColor);
        typedArray.recycle();
        Drawable tintDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(mContext.getResources().getDrawable(2131233423));
        tintDrawable.setTint(color);
        fontColorButton.setImageDrawable(tintDrawable);
    }

    private void setPanelVisibility(final View operationPanel, final View panelArrow, final View view) {
        if (null == operationPanel || null == panelArrow) {
            NoteLogger.w("PadEditNoteFragment", "setPanelVisibility view is null, return");
            return;
        }
        ViewGroup.LayoutParams lp = operationPanel.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        operationPanel.setLayoutParams(lp);

        final int[] panelPos = new int[2];
        final int[] arrowPos = new int[2];
        final int footerHeight = BaseNoteFragment.getPanelOffset();
        final int offset = DisplayUtils.dpToPx(2.0F) + footerHeight;
        if (!ConfigLoader.isLoaded()) {
            ConfigLoader.load();
        }

        // 按钮位置
        ViewDependencyUtils.addDependency(view, operationPanel, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                // measure(0, 0) is an unspecified measure. It yields the panel's own width only
                // because the layout width was forced to WRAP_CONTENT above.
                operationPanel.measure(0, 0);
                // Centers the panel on the anchor. Example: rawX 400, measured width 300 and
                // padding start 16 give 400 - 150 + 16 = 266.
                panelPos[0] = rawX - operationPanel.getMeasuredWidth() / 2 + view.getPaddingStart();
            }
        });

        ViewDependencyUtils.addDependency(dependencyView, operationPanel, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                // Clamps the centered x. It is never left of the dependency's x minus padding and
                // never past the root's right edge (root 1000, width 300, x 800 becomes 700). If
                // it is still negative, it falls back to a fixed dimension minus padding.
                if (panelPos[0] < rawX - view.getPaddingStart()) {
                    panelPos[0] = rawX - view.getPaddingStart();
                }
                NoteLogger.d("PadEditNoteFragment", "<apply> dependencyX " + rawX + ", " + panelPos[0]);
                int[] tempLocation = new int[2];
                dependencyView.getLocationInWindow(tempLocation);
                int panelWidth = operationPanel.getMeasuredWidth();
                if (panelPos[0] + panelWidth > rootView.getWidth()) {
                    panelPos[0] = rootView.getWidth() - panelWidth;
                }
                if (panelPos[0] < 0) {
                    panelPos[0] = StringResUtils.getDimension(2131167329) - view.getPaddingStart();
                }
                view.setX(panelPos[0]);
            }
        });

        ViewDependencyUtils.addDependency(view, operationPanel, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                panelPos[1] = (rawY + dependencyView.getHeight()) - view.getPaddingTop() + footerHeight;
                view.setY(panelPos[1]);
            }
        });

        ViewDependencyUtils.addDependency(view, panelArrow, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(2131167548);
                // Centers the arrow under the anchor and keeps it at 0 or to the right. Example:
                // rawX 400, anchor width 48 and arrow size 24 give 400 + 24 - 12 = 412.
                arrowPos[0] = Math.max(0, (rawX + (dependencyView.getWidth() / 2)) - (dimensionPixelSize / 2));
                view.setX(arrowPos[0]);
            }
        });

        ViewDependencyUtils.addDependency(view, panelArrow, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                mContext.getResources().getDimensionPixelSize(2131167547);
                // offset is footerHeight plus 2 dp, so the arrow sits 2 dp lower than the panel's
                // y above.
                arrowPos[1] = (rawY + dependencyView.getHeight()) - view.getPaddingTop() + offset;
                view.setY(arrowPos[1]);
            }
        });

        // Types 2 and 3 are LayoutTransition.APPEARING and DISAPPEARING. They are re-enabled on
        // every call because the swap branch below turns them off.
        layoutTransition.enableTransitionType(2);
        layoutTransition.enableTransitionType(3);
        // A tap while the panel is shown closes it. Any running animation is cancelled first, and
        // toolbar touches then go to rejectTouch.
        if (operationPanel.getVisibility() == View.VISIBLE) {

            if (panelAnimator != null && panelAnimator.isRunning()) {
                panelAnimator.cancel();
            }
            operationPanel.setVisibility(View.INVISIBLE);
            panelArrow.setVisibility(View.INVISIBLE);
            toolbarLayout.setOnTouchListener((v, event) -> rejectTouch(v, event));
            restoreToolbar();
            setViewsImportantForAccessibility(true);
            return;
        }
        if (findVisibleToolbar() == null) {
            // The pivot is the arrow position relative to the panel, so scaling grows out of the
            // arrow. It reads the arrays written by the dependency listeners; if those have not
            // run yet, both entries are 0.
            operationPanel.setPivotX(arrowPos[0] - panelPos[0]);
            operationPanel.setPivotY(arrowPos[1] - panelPos[1]);
            operationPanel.setVisibility(View.VISIBLE);
            panelArrow.setVisibility(View.VISIBLE);
            toolbarLayout.setOnTouchListener((v, event) -> acceptTouch(v, event));
        } else {
            // Another toolbar is already open, so the panel swaps in without appear/disappear
            // transitions. They are turned back on only when no visible layout is found.
            layoutTransition.disableTransitionType(2);
            layoutTransition.disableTransitionType(3);
            View visibleLayout = findVisibleLayout();
            if (visibleLayout == null) {
                operationPanel.setVisibility(View.VISIBLE);
                layoutTransition.enableTransitionType(2);
                layoutTransition.enableTransitionType(3);
            } else {
                final int oldHeight = visibleLayout.getHeight();
                final int oldWidth = visibleLayout.getWidth();
                NoteLogger.d("PadEditNoteFragment", "<setPanelVisibility> old width, height " + oldWidth + ", " + oldHeight);
                operationPanel.setVisibility(View.INVISIBLE);
                // The old size is captured before the panel hides, and the animation is posted so
                // it starts after this call returns.
                mHandler.post(() -> animatePanelVisibility(operationPanel, oldWidth, oldHeight, visibleLayout));
            }
            operationPanel.setScaleX(1.0f);
            operationPanel.setScaleY(1.0f);
            operationPanel.setAlpha(1.0f);
        }
    }
    private VDivider dividerLine;
    private NotesNightImageView leftArrowImage;
    private NotesNightImageView rightArrowImage;
    private ViewStub paintingToolbarStub;
    private StyleButton listButton;
    private StyleButton checklistButton;
    private StyleButton numberedListButton;
    private StyleButton mUnderlineStyleButton;
    private StyleButton boldButton;
    private StyleButton headingTwoButton;
    private ImageButton backButton;
    private ImageView fontLargeIcon;
    private ImageView fontSmallIcon;
    private ImageView editHistoryIcon;
    private ViewStub contentStub;
    private Dialog alarmDialog;
    private PopupWindow popupWindow;
    private int currentPosition;


    /**
     * Fades the AI panel out while the edit area animates back, starting after 250 ms and running
     * for 350 ms, so the cleanup below happens about 600 ms after the call.
     */
    private void hideAiPanel(final boolean isTitle, int type) {
        // Captured before the fade starts; the end callback must use the selection state from
        // before the panel hid, not the state after the animations finish.
        final boolean isSelection = mLinedEditText.hasSelection();//隐藏前记录正文的选中状态
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(aiRootView, "alpha", 1f, 0f);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The flag is cleared first so that refreshEditState and the later update calls
                // already treat the panel as closed.
                aiPanelFlag = false;
                refreshEditState();
                aiRootView.setVisibility(View.GONE);

                // The controller receives the pre-hide selection flag plus isTitle and type; the
                // panel is reset only after that, so the controller still sees its contents.
                onAiPanelHidden(isSelection, isTitle);
                getAiRootView().reset();

                updateDividerVisibility();
                updateKeyboardState();
                titleView.setRightBtnGroupVisible(View.VISIBLE);
            }
        });
        animatorSet.setInterpolator(getPanelInterpolator());
        animatorSet.setDuration(350L);
        animatorSet.playTogether(fadeOut, createEditAnimatorSet(false));
        animatorSet.setStartDelay(250L);
        animatorSet.start();
    }

    /**
     * 延迟加载toolbar;
     */
    private void initPaintingToolbar() {
        // A ViewStub can be inflated only once; a second inflate throws, so this null check is
        // what keeps the inflation to a single call.
        if (paintingToolbar == null) {
            paintingToolbarStub.inflate();
            // These ids exist in the hierarchy only after the stub has inflated.
            paintingToolbar = (PaintingToolbar) rootView.findViewById(2131298463);
            dividerLine = (VDivider) rootView.findViewById(2131298464);
            paintingToolbar.setNormalNoteUseNightMode(ListenerUtils.isNightStyle(mSLHelper.getNoteInfo().getSkin()));
            paintingToolbar.setPageType(2);

            // Night mode and page type are set before the icons are drawn, so they follow them.
            paintingToolbar.updateToolbarIcons();
            //是否开启笔手写；
            TuyaSettings opt = TuyaSettings.getInstance();
            // The pen-only option is read from the display setting once, when the toolbar is first
            // created.
            opt.setOnlyPenGraffitiEnabled(DisplayUtils.isOnlyPenGraffitiEnable(activity));
            updateTopButtonsStyle();
        }
    }

    /**
     * Used as a click listener so taps are swallowed instead of reaching the views behind.
     */
    private static void consumeClick(View v) {
        // 仅消费点击事件，不做处理
    }

    /**
     * Recursively enables or disables every descendant. Nested groups only get setEnabled; leaf
     * views also get alpha 1 or 0.3. A null group returns without changing alignmentAllowed.
     */
    private void setChildrenEnabled(ViewGroup group, boolean enabled) {
        if (group == null) {
            return;
        }

        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setEnabled(enabled);
                setChildrenEnabled((ViewGroup) child, enabled);
            } else {
                // The continue also skips the alpha change, so this button keeps both its enabled
                // state and its look while the title has focus.
                if (enabled && child.getId() == 2131297137 && mTitleEditText != null
                        && mTitleEditText.isFocused()) {
                    //编辑标题时该按钮状态不变
                    continue;
                }

                // On enabling, this button follows alignmentEnabled instead of the requested
                // value.
                if (enabled && child.getId() == 2131297141) {
                    child.setEnabled(alignmentEnabled);
                    child.setAlpha(alignmentEnabled ? 1f : 0.3f);
                } else {
                    child.setEnabled(enabled);
                    child.setAlpha(enabled ? 1f : 0.3f);
                }
            }
        }

        // Written at every recursion level, always with the same value.
        alignmentAllowed = enabled;
    }

    /**
     * Moves the cursor to the end of the content only when the activity is ready and the TuYa
     * button exists and is not selected; any missing view skips the move silently.
     */
    private void moveCursorToEndIfNeeded() {
        if (isActivityReady()) {
            if (titleView != null && titleView.getTuYaBtn() != null
                    && !titleView.getTuYaBtn().isSelected()) {
                if (mLinedEditText != null) {
                    moveCursor(mLinedEditText.length(), true, false, false);
                }
            }
        }
    }

    private void onResetClick(View view) {
        undoIfAvailable();
        hideToolbarPopup();
    }

    private void onTuyaClick(View view) {
        tryHideOverlay();
        hideToolbarPopup();
    }

    /**
     * Style 9 selects a separate color pair for the reminder and character count. Views that do
     * not exist yet are skipped.
     */
    private void applyTextColors(int style) {
        if (mLinedEditText != null) {
            mLinedEditText.setTextColor(ListenerUtils.getContentColor(style));
        }
        if (reminderText != null) {
            if (style == 9) {
                reminderText.setTextColor(getResources().getColor(2131101194));
            } else {
                reminderText.setTextColor(getResources().getColor(2131099940));
            }
        }
        if (charCountView != null) {
            if (style == 9) {
                charCountView.setTextColor(getResources().getColor(2131101194));
            } else {
                charCountView.setTextColor(getResources().getColor(2131099940));
            }
        }
        if (mTitleEditText != null) {
            mTitleEditText.setTextColor(ListenerUtils.getTitleColor(style));
        }
    }

    /**
     * Same pattern as applyTextColors: style 9 picks the alternate resource for each view, and
     * null views are skipped.
     */
    private void applyHintAndIconColors(int style) {
        if (mTitleEditText != null) {
            if (style == 9) {
                mTitleEditText.setHintTextColor(mContext.getResources().getColor(2131101191));
            } else {
                mTitleEditText.setHintTextColor(mContext.getResources().getColor(2131100087));
            }
        }
        if (dateText != null) {
            dateText.setTextColor(ListenerUtils.getInfoColor(style));
        }
        if (timeText != null) {
            timeText.setTextColor(ListenerUtils.getInfoColor(style));
        }
        if (remindText != null) {
            if (style == 9) {
                remindText.setTextColor(mContext.getResources().getColor(2131101113));
            } else {
                remindText.setTextColor(mContext.getResources().getColor(2131101116));
            }
        }
        if (summaryText != null) {
            if (style == 9) {
                summaryText.setTextColor(mContext.getResources().getColor(2131101113));
            } else {
                summaryText.setTextColor(mContext.getResources().getColor(2131101116));
            }
        }
        if (headerBarLayout != null) {
            if (style == 9) {
                headerBarLayout.setBackgroundResource(2131232677);
            } else {
                headerBarLayout.setBackgroundResource(2131232676);
            }
        }
        if (audioLayout != null) {
            if (style == 9) {
                audioLayout.setBackgroundResource(2131232677);
            } else {
                audioLayout.setBackgroundResource(2131232676);
            }
        }
        if (leftArrowImage != null) {
            if (style == 9) {
                leftArrowImage.setImageResource(2131233255);
            } else {
                leftArrowImage.setImageResource(2131233254);
            }
        }
        if (rightArrowImage != null) {
            if (style == 9) {
                rightArrowImage.setImageResource(2131233255);
            } else {
                rightArrowImage.setImageResource(2131233254);
            }
        }
    }

    private void openRichTextInsert2() {
        NoteLogger.debug(TAG, "openRichTextInsert exitTuya");
        // exitTuya runs before the menu is shown, so the menu opens outside TuYa mode.
        exitTuya(false, null);
        showMoreMenuDialog();
    }


    /**
     * Only title edits set a flag here. A null isTitleChanged throws when unboxed.
     */
    private void handleTextChanged(CharSequence s, Boolean isTitleChanged) {
        if (isTitleChanged) {
            setTitleChanged(true);
        }
    }

    private static void consumeTemplateClick(View ignored) {
        // 仅消费点击事件，不做处理
    }

    private void pickImageFromGallery() {
        String source_type = FeatureUnlockUtils.getPageType();
        // requestCode is set before any check, so it has already changed even when a check below
        // returns early.
        requestCode = 256;
        if (!PermissionUtils.isPermissionNotRequired(activity) &&
                !PermissionUtils.hasWriteStoragePermission(activity)) {
            return;
        }

        if (!checkStorage(50, 20)) {
            return;
        }
        // The event is reported before canInsert, so attempts that canInsert rejects are still
        // counted.
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "3", "page_type", source_type);

        if (!canInsert(2)) {
            return;
        }

        if (isActivityReady()) {
            KeyboardUtils.hideKeyboard(activity);
            // The toolbar is hidden only when the host is a Notes activity.
            if (activity instanceof com.android.notes.Notes)
                ((com.android.notes.Notes) activity).setToolbarShown(false);
        }
        collapsePanels();
        // The current dialog is hidden before the picker opens over it.
        setDialogVisible(currentDialog, false);
        startImagePicker(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private void finishTitleThenRun(Runnable finalRunnable, boolean runNow) {
        if (titleView != null) {
            // performClick runs the finish button's listener synchronously, so the title is
            // finished before the runnable.
            titleView.getFinishTv().performClick();
        }
        // The runnable runs here only when runNow is false and the runnable is non-null.
        if (!runNow && finalRunnable != null) {
            finalRunnable.run();
        }
    }

    /**
     * Builds one StateListDrawable per button from color index i of attrArray; defaultColor is
     * used where that color is undefined. The checked state is added first because a
     * StateListDrawable uses the first state that matches.
     */
    private void applyRadioButtonDrawables(VRadioButton[] radioButtons, TypedArray attrArray, Context context, boolean isSelected) {
        // A style set that was not loaded leaves the buttons' own drawables.
        if (attrArray == null) {
            return;
        }
        for (int i = 0; i < radioButtons.length; i++) {
            StateListDrawable stateDrawable = new StateListDrawable();
            Drawable normalDrawable = createColorDot(attrArray.getColor(i, defaultColor));
            Drawable selectedDrawable = createTintedDrawable(attrArray.getColor(i, defaultColor), context, isSelected);
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
            stateDrawable.addState(new int[]{-android.R.attr.state_checked}, normalDrawable);
            radioButtons[i].setVButtonDrawable(stateDrawable);
        }
    }

    /**
     * Inflates the alarm stub, so this may run only once per view hierarchy.
     */
    private void initAlarmViews() {
        alarmLayout = (LinearLayout) ((ViewStub) rootView.findViewById(2131298711)).inflate();
        alarmLayout.setBackgroundColor(ListenerUtils.getBackgroundColor(mSLHelper.getNoteInfo().getSkin()));
        alarmTimePicker = (BBKNoteAlarmTimePicker) rootView.findViewById(2131296633);

        alarmModeLayout = (LinearLayout) rootView.findViewById(2131296505);
        alarmModeText = (TextView) rootView.findViewById(2131296504);

        alarmTimePicker.setIs24HourView(DateFormat.is24HourFormat(mContext));

        alarmCalendar = Calendar.getInstance();
        String  alarm_mode = NotesUtils.getStringPref(mContext, "alarm_mode");
        // An empty or missing alarm_mode keeps the current alarmMode. A non-numeric value throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(alarm_mode)) {
            alarmMode = Integer.parseInt(alarm_mode);
        }

        if (mSLHelper.hasAlarm()) {
            alarmTime = mSLHelper.getNoteInfo().getAlarmTime();
        } else {
            // -1 marks "no alarm", and the picker then starts at the current time.
            alarmTime = -1;
        }
        Time setTime = new Time();
        if (alarmTime == -1) {
            setTime.setToNow();
        } else {
            setTime.set(alarmTime);
        }

        // Time.month is zero-based (January is 0) and is passed on unchanged.
        alarmTimePicker.setDate(setTime.year, setTime.month, setTime.monthDay,
                setTime.hour, setTime.minute, this);

        View timePickerHeader = rootView.findViewById(2131297062);
        // Only the night color is set explicitly; switchNightmode runs in both modes.
        if (DisplayUtils.sIsNightMode) {
            timePickerHeader.setBackgroundColor(mContext.getResources().getColor(
                    2131099946, null));
        }
        DisplayUtils.switchNightmode(timePickerHeader, 0);

        alarmSetButton = (Button) rootView.findViewById(2131296756);
        alarmCancelButton = (Button) rootView.findViewById(2131296736);

        alarmSetButton.setOnClickListener(this);
        alarmCancelButton.setOnClickListener(this);

        // Without the platform signature the mode row is hidden and never gets a click listener.
        if (StaticUtils.isPlatformSignature()) {
            alarmModeLayout.setOnClickListener(this);


            if (alarmMode == 1) {
                alarmModeText.setText(2131755353);
            } else {
                alarmModeText.setText(2131755351);
            }
        } else {
            alarmModeLayout.setVisibility(View.GONE);
        }

        alarmRightLayout = (RelativeLayout) rootView.findViewById(2131296629);
    }

    private void onRichTextClick(View view) {
        hideToolbarPopup();

        // Reported before the rich-text menu opens; immersive mode is turned off after it.
        FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "16");
        openRichTextInsert2();
        setImmersiveMode(false);
    }

    /**
     * Fades the history layout and its icon to 0 over 300 ms and then sets them to GONE so they
     * take no touches. Cancel ends in the same state as a normal end. Only editorHistoryLayout is
     * null-checked.
     */
    private void hideEditorHistory() {
        if (editorHistoryLayout != null) {
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(editorHistoryLayout, "alpha", 1f, 0f);
            ObjectAnimator hideIconAnimator = ObjectAnimator.ofFloat(editHistoryIcon, "alpha", 1f, 0f);

            AnimatorSet visibleAnimator = new AnimatorSet();
            visibleAnimator.setInterpolator(new LinearInterpolator());
            visibleAnimator.setDuration(300L);
            visibleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    editorHistoryLayout.setAlpha(1f);
                    editHistoryIcon.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    editorHistoryLayout.setAlpha(0f);
                    editHistoryIcon.setAlpha(0f);
                    editorHistoryLayout.setVisibility(View.GONE);
                    editHistoryIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    editorHistoryLayout.setAlpha(0f);
                    editHistoryIcon.setAlpha(0f);
                    editorHistoryLayout.setVisibility(View.GONE);
                    editHistoryIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            visibleAnimator.playTogether(hideAnimator, hideIconAnimator);
            visibleAnimator.start();
        }
    }

    private void showEditorHistory() {
        // Skipped only when the layout is already visible at full alpha. A partly faded layout
        // restarts from alpha 0.
        if (editorHistoryLayout.getVisibility() != View.VISIBLE || editorHistoryLayout.getAlpha() != 1f) {
            NoteLogger.debug(TAG, "playEditorHistoryVisibleAnimator");
            ObjectAnimator visibleAnimator = ObjectAnimator.ofFloat(editorHistoryLayout, "alpha", 0f, 1f);
            ObjectAnimator visibleIconAnimator = ObjectAnimator.ofFloat(editHistoryIcon, "alpha", 0f, 1f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(300L);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    editorHistoryLayout.setAlpha(0f);
                    editHistoryIcon.setAlpha(0f);
                    editorHistoryLayout.setVisibility(View.VISIBLE);
                    editHistoryIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    editorHistoryLayout.setAlpha(1f);
                    editHistoryIcon.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled show leaves both views fully visible rather than half faded.
                    editorHistoryLayout.setAlpha(1f);
                    editHistoryIcon.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.playTogether(visibleAnimator, visibleIconAnimator);
            animatorSet.start();
        }
    }

    private void dismissDialogsAndPanels() {
        // Popups are dismissed first, then the delete and alarm dialogs.
        dismissAllPopups(0);
        dismissDialog(deleteDialog);
        dismissDialog(alarmDialog);
    }

    /**
     * Idempotent: the stub is looked up once, and an existing bottomContainer returns early
     * because the stub cannot inflate twice.
     */
    private void initTemplatePanel() {
        if (contentStub == null) {
            contentStub = (ViewStub) rootView.findViewById(2131297871);
        }

        if (bottomContainer != null) {
            return;
        }

        bottomContainer = (CustomRelativeLayout) contentStub.inflate();

        bottomContainer.setVisibilityListener(new CustomRelativeLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    // The anchor icon is dimmed while the template panel is visible.
                    anchorIcon.setAlpha(0.3f);
                } else {
                    anchorIcon.setAlpha(1f);
                }
            }
        });
        View templateTitle = bottomContainer.findViewById(2131297972);
        // The title swallows clicks so they do not fall through to the editor below.
        templateTitle.setOnClickListener(PadEditNoteFragment::consumeTemplateClick);

        TextView tvTemplateTitle = (TextView) bottomContainer.findViewById(2131299554);
        FontUtils.setFontWeight(tvTemplateTitle, FontUtils.FontWeight.LEGACY_W700);
        bottomContainer.findViewById(2131297470);

        // 模板按钮点击事件
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button given this listener must be a DraggableStyleButton, or this cast throws.
                int type = ((DraggableStyleButton) v).getType();
                NoteLogger.debug(TAG, "<onClick TemplateBtn> " + type);
                // Tracked before canInsert, so blocked inserts are still reported.
                reportTrackClick(type, false);
                if (!canInsert(5)) {
                    return;
                }
                int selectionStart = getCursorPosition();
                // When the cursor is not ready it is placed at the current position, so the
                // template has an insertion point.
                if (!isCursorReady()) {
                    moveCursor(selectionStart, true, false, false);
                }
                TempletUtils.insertTemplate(mLinedEditText, TempletUtils.createSpan(type), mLinedEditText.getSelectionStart());
                ((DraggableStyleButton) anchorIcon).setType(type);
                setViewsImportantForAccessibility(true);
            }
        };
        TemplateDraggableButton plan = (TemplateDraggableButton) bottomContainer.findViewById(2131299245);
        TemplateDraggableButton progress = (TemplateDraggableButton) bottomContainer.findViewById(2131299246);
        TemplateDraggableButton calendar = (TemplateDraggableButton) bottomContainer.findViewById(2131299247);
        TemplateDraggableButton webLink = (TemplateDraggableButton) bottomContainer.findViewById(2131299249);
        plan.setOnClickListener(onClickListener);
        progress.setOnClickListener(onClickListener);
        calendar.setOnClickListener(onClickListener);
        webLink.setOnClickListener(onClickListener);
        AccessibilityUtils.setClassName(plan, TextView.class);
        AccessibilityUtils.setClassName(progress, TextView.class);
        AccessibilityUtils.setClassName(calendar, TextView.class);
        AccessibilityUtils.setClassName(webLink, TextView.class);

        StyleDragListener styleDragListener = new StyleDragListener() {
            @Override
            public void onDragEnd(DragSource source, boolean handled) {
            }

            @Override
            public void onDragStart(DragSource styleBtn) {
                int type = styleBtn.getType();
                ((DraggableStyleButton) (anchorIcon)).setType(type);
                if (FastClickUtils.isFastClickWithin(this, 100L)) {
                    return;
                }
                PadEditNoteFragment.this.reportTrackClick(type, true);
            }
        };
        plan.setOnStyleDragListener(styleDragListener);
        progress.setOnStyleDragListener(styleDragListener);
        calendar.setOnStyleDragListener(styleDragListener);
        webLink.setOnStyleDragListener(styleDragListener);
    }

    /**
     * Inflates the style stub, so this runs once. mStyleClickListener must be assigned before the
     * call, because its value at this moment is what the buttons keep.
     */
    private void initStyleButtons() {
        styleButtonsLayout = (LinearLayout) ((ViewStub) rootView.findViewById(2131297420)).inflate();
        styleButtonsLayout.setBackgroundColor(ListenerUtils.getBackgroundColor(mSLHelper.getNoteInfo().getSkin()));
        boldButton = (StyleButton) styleButtonsLayout.findViewById(2131299091);
        headingTwoButton = (StyleButton) styleButtonsLayout.findViewById(2131299094);
        mUnderlineStyleButton = (StyleButton) styleButtonsLayout.findViewById(2131299097);
        listButton = (StyleButton) styleButtonsLayout.findViewById(2131299096);
        checklistButton = (StyleButton) styleButtonsLayout.findViewById(2131299092);
        numberedListButton = (StyleButton) styleButtonsLayout.findViewById(2131299095);
        // 无障碍对这两个控件的文字描述
        String a11yChecklistDescription = mContext.getResources().getString(2131756577) + "1";
        checklistButton.setContentDescription(a11yChecklistDescription);
        String a11yOrderListDescription = mContext.getResources().getString(2131756577) + "2";
        numberedListButton.setContentDescription(a11yOrderListDescription);

        styleButton = (StyleButton) styleButtonsLayout.findViewById(2131299093);
        backButton = (ImageButton) styleButtonsLayout.findViewById(2131296871);
        fontSmallIcon = (ImageView) styleButtonsLayout.findViewById(2131297397);
        fontLargeIcon = (ImageView) styleButtonsLayout.findViewById(2131297379);
        fontSizeSeekBar = (SeekBar) styleButtonsLayout.findViewById(2131298895);
        boldButton.setType(1);
        headingTwoButton.setType(2);
        mUnderlineStyleButton.setType(3);
        listButton.setType(4);
        checklistButton.setType(7);
        numberedListButton.setType(8);
        styleButton.setType(5);

        boldButton.setOnClickListener(mStyleClickListener);
        headingTwoButton.setOnClickListener(mStyleClickListener);
        mUnderlineStyleButton.setOnClickListener(mStyleClickListener);
        listButton.setOnClickListener(mStyleClickListener);
        checklistButton.setOnClickListener(mStyleClickListener);
        numberedListButton.setOnClickListener(mStyleClickListener);
        styleButton.setOnClickListener(mStyleClickListener);
        backButton.setOnClickListener(mStyleClickListener);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                // Only user drags change the font size and mark the note changed; programmatic
                // progress updates are ignored.
                if (isFromUser) {
                    mLinedEditText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_LEVELS_SP[Math.max(0, Math.min(progress, FONT_SIZE_LEVELS_SP.length - 1))]);
                    setContentChanged(true);
                    updateSaveButton(true);
                }
            }
        });

        int style = mSLHelper.getNoteInfo().getSkin();
        // Style 9 always gets night-mode buttons; styles 5 and 101 get them only when sIsNightMode
        // is set.
        if (9 == style || (5 == style && DisplayUtils.sIsNightMode)
                || (101 == style && DisplayUtils.sIsNightMode)) {
            boldButton.setIsDarkMode(true);
            headingTwoButton.setIsDarkMode(true);
            mUnderlineStyleButton.setIsDarkMode(true);
            listButton.setIsDarkMode(true);
            styleButton.setIsDarkMode(true);
            checklistButton.setIsDarkMode(true);
            numberedListButton.setIsDarkMode(true);
            // There is no else branch, so the other styles keep the icons from the freshly
            // inflated layout.
            fontSmallIcon.setImageResource(2131233427);
            fontLargeIcon.setImageResource(2131233425);
        }
    }
    private RelativeLayout createItemLayout;
    private StyleButton headerTypeButton;

    private ImageView closeImageView;
    private ImageView moreIcon;
    private Dialog pendingDialog;

    private RelativeLayout bottomLayout2;
    private RelativeLayout.LayoutParams topLayoutParams;
    private RelativeLayout.LayoutParams bottomLayoutParams;
    private LinearLayout titleRowLayout;
    private LinearLayout featureLayout;

    private void playToolbarChangeAnimator(final boolean showToolbar) {
        // Only paintingToolbar and extraPanel are checked. blurLayout and dividerLine are used
        // without a check, so both must already be bound when this runs.
        if (this.paintingToolbar == null || this.extraPanel == null) {
            return;
        }
        NoteLogger.i("PadEditNoteFragment", "playToolbarChangeAnimator " + showToolbar);
        AnimatorSet animatorSet = new AnimatorSet();
        PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0.0f, 0.33f, 1.0f);
        ObjectAnimator toolbarFade = ObjectAnimator.ofFloat(this.paintingToolbar, "alpha", showToolbar ? 0.0f : 1.0f, showToolbar ? 1.0f : 0.0f);
        // Timing is asymmetric. The incoming view fades over 300ms while the outgoing one fades
        // over 150ms, so the outgoing view is gone before the incoming one is fully opaque.
        toolbarFade.setDuration(showToolbar ? 300L : 150L);
        toolbarFade.setInterpolator(new LinearInterpolator());
        ObjectAnimator toolbarSlide = ObjectAnimator.ofFloat(this.paintingToolbar, "translationY", showToolbar ? 30.0f : 0.0f, showToolbar ? 0.0f : 30.0f);
        toolbarSlide.setDuration(300L);
        toolbarSlide.setInterpolator(pathInterpolator);
        ObjectAnimator panelFade = ObjectAnimator.ofFloat(this.extraPanel, "alpha", showToolbar ? 1.0f : 0.0f, showToolbar ? 0.0f : 1.0f);
        panelFade.setDuration(showToolbar ? 150L : 300L);
        panelFade.setInterpolator(new LinearInterpolator());
        ObjectAnimator panelSlide = ObjectAnimator.ofFloat(this.extraPanel, "translationY", showToolbar ? 0.0f : -30.0f, showToolbar ? -30.0f : 0.0f);
        panelSlide.setDuration(300L);
        panelSlide.setInterpolator(pathInterpolator);
        // Target height of blurLayout once the switch finishes. Showing the toolbar gives 47dp
        // plus the shared dimension and the status bar. Hiding it swaps 47dp for another dimension
        // plus 7dp. Both cases add the status bar height, so the layout must be recomputed if that
        // height changes.
        int targetHeight = showToolbar ? DisplayUtils.dpToPx(47.0f) + getResources().getDimensionPixelSize(2131167691) + DisplayUtils.getStatusBarHeight(this.activity) : getResources().getDimensionPixelSize(2131165610) + DisplayUtils.dpToPx(7.0f) + getResources().getDimensionPixelSize(2131167691) + DisplayUtils.getStatusBarHeight(this.activity);
        final ViewGroup.LayoutParams layoutParams = this.blurLayout.getLayoutParams();
        // Starts from the current measured height, not a fixed value, so a switch begun during
        // another switch continues from where the layout is. Before the first layout pass this is
        // 0.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(this.blurLayout.getMeasuredHeight(), targetHeight);
        heightAnimator.setDuration(300L);
        heightAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.33f, 1.0f));
        final int endHeight = targetHeight;
        heightAnimator.addUpdateListener(valueAnimator -> updateBlurLayoutHeight(layoutParams, valueAnimator));
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                if (showToolbar) {
                    PadEditNoteFragment.this.paintingToolbar.setTranslationY(30.0f);
                    PadEditNoteFragment.this.paintingToolbar.setAlpha(0.0f);
                    PadEditNoteFragment.this.paintingToolbar.setVisibility(View.VISIBLE);
                    PadEditNoteFragment.this.extraPanel.setTranslationY(0.0f);
                    PadEditNoteFragment.this.extraPanel.setAlpha(1.0f);
                    return;
                }
                // When hiding the toolbar the divider goes away at the start. When showing it, the
                // divider only comes back at the end or on cancel.
                PadEditNoteFragment.this.dividerLine.setVisibility(View.GONE);
                PadEditNoteFragment.this.paintingToolbar.setTranslationY(0.0f);
                PadEditNoteFragment.this.paintingToolbar.setAlpha(1.0f);
                PadEditNoteFragment.this.extraPanel.setTranslationY(-30.0f);
                PadEditNoteFragment.this.extraPanel.setAlpha(0.0f);
                PadEditNoteFragment.this.extraPanel.setVisibility(View.VISIBLE);
            }

            // Cancel applies exactly the same final state as onAnimationEnd. An interrupted switch
            // therefore never leaves half-faded, offset or wrongly visible views. Keep these two
            // callbacks in step when editing either.
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                layoutParams.height = endHeight;
                PadEditNoteFragment.this.blurLayout.setLayoutParams(layoutParams);
                if (showToolbar) {
                    PadEditNoteFragment.this.paintingToolbar.setTranslationY(0.0f);
                    PadEditNoteFragment.this.paintingToolbar.setAlpha(1.0f);
                    PadEditNoteFragment.this.dividerLine.setVisibility(View.VISIBLE);
                    PadEditNoteFragment.this.extraPanel.setTranslationY(-30.0f);
                    PadEditNoteFragment.this.extraPanel.setAlpha(0.0f);
                    PadEditNoteFragment.this.extraPanel.setVisibility(View.GONE);
                    return;
                }
                PadEditNoteFragment.this.paintingToolbar.setTranslationY(30.0f);
                PadEditNoteFragment.this.paintingToolbar.setAlpha(0.0f);
                PadEditNoteFragment.this.paintingToolbar.setVisibility(View.GONE);
                PadEditNoteFragment.this.extraPanel.setTranslationY(0.0f);
                PadEditNoteFragment.this.extraPanel.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                layoutParams.height = endHeight;
                PadEditNoteFragment.this.blurLayout.setLayoutParams(layoutParams);
                if (showToolbar) {
                    PadEditNoteFragment.this.paintingToolbar.setTranslationY(0.0f);
                    PadEditNoteFragment.this.paintingToolbar.setAlpha(1.0f);
                    PadEditNoteFragment.this.dividerLine.setVisibility(View.VISIBLE);
                    PadEditNoteFragment.this.extraPanel.setTranslationY(-30.0f);
                    PadEditNoteFragment.this.extraPanel.setAlpha(0.0f);
                    PadEditNoteFragment.this.extraPanel.setVisibility(View.GONE);
                    return;
                }
                PadEditNoteFragment.this.paintingToolbar.setTranslationY(30.0f);
                PadEditNoteFragment.this.paintingToolbar.setAlpha(0.0f);
                PadEditNoteFragment.this.paintingToolbar.setVisibility(View.GONE);
                PadEditNoteFragment.this.extraPanel.setTranslationY(0.0f);
                PadEditNoteFragment.this.extraPanel.setAlpha(1.0f);
            }
        });
        animatorSet.playTogether(toolbarSlide, toolbarFade, panelSlide, panelFade, heightAnimator);
        animatorSet.start();
    }

    /**
     * Binds every header view from createItemLayout, so createItemLayout must be inflated before
     * this is called.
     */
    private void initTitleInfoViews() {
        NoteLogger.i("PadEditNoteFragment","initTitleInfoViews");
        this.mTitleEditText = this.createItemLayout.findViewById(2131299347);
        FontUtils.setTypefaceWeight(this.mTitleEditText, FontUtils.FontWeight.LEGACY_W700, false);
        this.bottomLayout2 = (RelativeLayout) this.createItemLayout.findViewById(2131297352);
        this.bottomLayout2.setOnClickListener(this);
        // Both casts require the parents of these views to be RelativeLayouts. Any other parent
        // type throws a ClassCastException.
        this.topLayoutParams = (RelativeLayout.LayoutParams) this.mTitleEditText.getLayoutParams();
        this.bottomLayoutParams = (RelativeLayout.LayoutParams) this.bottomLayout2.getLayoutParams();
        this.headerTitleView = (TextView) this.createItemLayout.findViewById(2131297012);
        this.headerSubtitleView = (TextView) this.createItemLayout.findViewById(2131299307);
        this.actionTextView = (TextView) this.createItemLayout.findViewById(2131296970);
        this.actionTextView.setOnClickListener(this);
        AccessibilityUtils.setHeading(this.actionTextView);
        FontUtils.setFontWeight(this.actionTextView, FontUtils.FontWeight.LEGACY_W550);
        this.titleRowLayout = (LinearLayout) this.createItemLayout.findViewById(2131296706);
        this.featureLayout = (LinearLayout) this.createItemLayout.findViewById(2131296971);
        this.headerBarLayout = (LinearLayout) this.createItemLayout.findViewById(2131297129);
        this.moreIcon = this.createItemLayout.findViewById(2131296800);
        this.reminderText = this.createItemLayout.findViewById(2131296916);
        this.audioLayout = (LinearLayout) this.createItemLayout.findViewById(2131296948);
        this.leftArrowImage = this.createItemLayout.findViewById(2131296918);
        this.rightArrowImage = this.createItemLayout.findViewById(2131297007);
        this.charCountView = this.createItemLayout.findViewById(2131296949);
        NotesNightImageView findViewById = this.createItemLayout.findViewById(2131296801);
        this.scaleTextView = this.createItemLayout.findViewById(2131296833);
        ImageView findViewById2 = this.createItemLayout.findViewById(2131297720);
        // The feature row and the view bound just above are shown only when AI is enabled.
        // Otherwise they are GONE and take no space.
        if (CommonUtils.isAiServiceSupported(mContext)) {
            this.featureLayout.setVisibility(View.VISIBLE);
            findViewById2.setVisibility(View.VISIBLE);
        } else {
            this.featureLayout.setVisibility(View.GONE);
            findViewById2.setVisibility(View.GONE);
        }
        this.titleRowLayout.setOnClickListener(this);
        this.menuLayout = (LinearLayout) this.createItemLayout.findViewById(2131296503);
        this.closeImageView = this.createItemLayout.findViewById(2131297600);
        this.menuTextView = (TextView) this.createItemLayout.findViewById(2131296500);
        AccessibilityUtils.setHeading(this.menuTextView);
        FontUtils.setFontWeight(this.menuTextView, FontUtils.FontWeight.LEGACY_W550);
        this.menuLayout.setOnClickListener(this);
        this.closeImageView.setOnClickListener(this);
        this.menuTextView.setOnClickListener(this);
        this.moreIcon.setOnClickListener(this);
        findViewById.setOnClickListener(this);
        this.scaleTextView.setOnClickListener(this);
        this.reminderLayout = (LinearLayout) this.createItemLayout.findViewById(2131297946);
        this.deleteTextView = (TextView) this.createItemLayout.findViewById(2131298290);
        FontUtils.setFontWeight(this.deleteTextView, FontUtils.FontWeight.LEGACY_W600);
        // In read-only mode the delete view gets no click listener and the reminder row is hidden.
        if (!this.mIsReadOnly) {
            this.deleteTextView.setOnClickListener(this);
        } else {
            this.reminderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The keyboard is hidden before the insert panel opens, and immersive mode is turned off
     * afterwards.
     */
    private void onInsertClick(View view) {
        hideSoftInput();
        FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "16");
        openRichTextInsert();
        setImmersiveMode(false);
    }

    final void popMoreBtnMenu(View view) {
        NoteLogger.i("PadEditNoteFragment", "<popMoreBtnMenu>");
        showMoreMenu(view);
        VListPopupWindow vListPopupWindow = this.moreMenuPopup;
        // Skipped when the popup is null, already showing, or the activity is finishing or
        // destroyed, so no window is shown on an activity that is going away.
        if (vListPopupWindow != null && !vListPopupWindow.isShowing() && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.titleView.getMoreBtn().setActiveState(true);
            this.moreMenuPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            this.moreMenuPopup.show();
            // A failure here is only logged, so the menu stays shown.
            try {
                this.moreMenuPopup.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            } catch (Exception e) {
                NoteLogger.e("PadEditNoteFragment", "mMoreBtnListPopupWindow set setOverScrollMode failed ", e);
            }
        }
    }

    private void initEditFrontLength() {
        this.editFrontLength = this.frontLengthValue;
    }

    private void onToolbarItemClick(final View view) {
        hideSoftInput();
        dismissPanelOnTouch(view.getId(), null, true);
        // Panels are dismissed even when the note is not editable. Only the font panel reset and
        // the insert action are skipped.
        if (!isEditable()) {
            return;
        }
        closeFontPanel();
        resetPanels();
        // The insert action is deferred by 50ms, and isAdded() guards against the fragment having
        // been detached in that time. The report events and setImmersiveMode(false) below run
        // before it.
        mHandler.postDelayed(() -> {
            if (isAdded()) {
                onInsertClick(view);
            }
        }, 50L);
        FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "7");
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "10", "page_type", String.valueOf(getPageType()));
        setImmersiveMode(false);
    }

    private void showShareMenu(View view) {
        // The order of these two strings defines the click indexes below: index 0 calls
        // shareNote(true) and index 1 calls shareNote(false).
        List itemNames = new ArrayList();
        itemNames.add(this.mContext.getString(2131755810));
        itemNames.add(this.mContext.getString(2131757446));
        // The horizontal offset is mirrored for right-to-left layouts: -100dp in RTL and -96dp
        // otherwise, with a fixed 126dp width.
        int offsetDp = LayoutDirectionUtils.isRtl() ? -100 : -96;
        final VListPopupWindow vListPopupWindow = new VListPopupWindow(this.activity);
        vListPopupWindow.setAdapter(new com.android.notes.widget.PopupItemAdapter(this.mContext, itemNames));
        vListPopupWindow.setAnchorView(view);
        vListPopupWindow.setVerticalOffset(0);
        vListPopupWindow.setHorizontalOffset(DisplayUtils.dpToPx(this.mContext, offsetDp));
        vListPopupWindow.setAnimationStyle(2131821678);
        vListPopupWindow.setBackgroundDrawable(this.mContext.getDrawable(2131234150));
        vListPopupWindow.setModal(true);
        vListPopupWindow.setWidth(DisplayUtils.dpToPx(this.mContext, 126));
        if (!StaticUtils.isOS11()) {
            vListPopupWindow.setListSelector(this.mContext.getResources().getDrawable(2131232143, null));
        }
        vListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "4");
                    PadEditNoteFragment.this.shareNote(true);
                } else if (position == 1) {
                    FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "8");
                    PadEditNoteFragment.this.shareNote(false);
                }
                // Dismisses only while still showing and while the activity is alive. If shareNote
                // finished the activity, the dismiss is skipped.
                if (vListPopupWindow.isShowing() && !PadEditNoteFragment.this.activity.isFinishing() && !PadEditNoteFragment.this.activity.isDestroyed()) {
                    vListPopupWindow.dismiss();
                }
            }
        });
        // The list view is only touched after show(). The popup is not shown at all when the
        // activity is finishing or destroyed.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            vListPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            vListPopupWindow.show();
            vListPopupWindow.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            vListPopupWindow.getListView().setVerticalScrollBarEnabled(false);
        }
    }

    private void showDeleteDialog() {
        Dialog dialog = this.pendingDialog;
        // Skips when a delete dialog is already up. The builder runs in a posted task (delay 0),
        // so it runs after the current call returns, not inline.
        if (dialog == null || !dialog.isShowing()) {
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    PadEditNoteFragment padEditNoteFragment = PadEditNoteFragment.this;
                    padEditNoteFragment.pendingDialog = new DialogBuilder(padEditNoteFragment.activity, -3).setTitleText(PadEditNoteFragment.this.mContext.getString(2131755766)).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            NoteDeleteHelper.moveNoteToRecycle(mContext, mSLHelper.getNoteInfo().getGuid(), String.valueOf(mNoteId));
                            PadEditNoteFragment.this.noteDeleted = true;
                            PadEditNoteFragment.this.updateKeyboardState();
                            if ("view".equals(PadEditNoteFragment.this.currentMode)) {
                                PadEditNoteFragment.this.enterEditMode();
                            }
                            PadEditNoteFragment.this.closeEditor(true);
                        }
                    }).setNegativeButton(2131755768, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PadEditNoteFragment.this.enableAllButtons();
                        }
                    }).create();
                    PadEditNoteFragment.this.pendingDialog.setCanceledOnTouchOutside(true);
                    PadEditNoteFragment.this.showDialog(PadEditNoteFragment.this.pendingDialog);
                }
            }, 0);
        }
    }

    private void showAiPanelAnimated() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.aiRootView, "alpha", 0.0f, 1.0f);
        fadeIn.setInterpolator(getPanelInterpolator());
        // Runs on every frame. It rebinds the note id and flag and re-adds the view through the
        // layout helper each time, so both calls must tolerate repeats.
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                PadEditNoteFragment.this.aiRootView.bindData(PadEditNoteFragment.this.mNoteId, PadEditNoteFragment.this.mSLHelper.getNoteInfo().getAiNoteFlag());
                PadEditNoteFragment.this.attachAiRootView();
            }
        });
        fadeIn.addListener(new AnimatorListenerAdapter() {

            private void resetAiRootView() {
                if (PadEditNoteFragment.this.aiRootView != null) {
                    PadEditNoteFragment.this.aiRootView.reset();
                }
            }

            // Clears aiPanelFlag and removes the view through the layout helper. The view is reset
            // 50ms later, so reset runs after the removal has been processed. resetAiRootView
            // checks for null because the field may be cleared by then.
            @Override
            public void onAnimationEnd(Animator animator) {
                PadEditNoteFragment.this.aiPanelFlag = false;
                PadEditNoteFragment.this.aiRootView.bindData(PadEditNoteFragment.this.mNoteId, PadEditNoteFragment.this.mSLHelper.getNoteInfo().getAiNoteFlag());
                PadEditNoteFragment.this.detachAiRootView();
                PadEditNoteFragment.this.updateDividerVisibility();
                PadEditNoteFragment.this.aiRootView.postDelayed(() -> resetAiRootView(), 50L);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                PadEditNoteFragment.this.prepareAiPanel();
                PadEditNoteFragment.this.updateTitleVisibility(false);
                PadEditNoteFragment.this.titleView.setRightBtnGroupVisible(View.GONE);
                PadEditNoteFragment.this.aiRootView.bindData(PadEditNoteFragment.this.mNoteId, PadEditNoteFragment.this.mSLHelper.getNoteInfo().getAiNoteFlag());
                PadEditNoteFragment.this.aiRootView.setVisibility(View.VISIBLE);
            }
        });
        // AnimatorSet.setDuration overrides the duration of every child, so the fade and
        // createEditAnimatorSet(true) both run for 350ms.
        animatorSet.setDuration(350L);
        animatorSet.playTogether(fadeIn, createEditAnimatorSet(true));
        // The AI view is attached straight away, but the animation starts 150ms later on the UI
        // handler. For that gap the view sits in the layout before onAnimationStart makes it
        // visible.
        attachAiRootView();
        mHandler.postDelayed(() -> startAnimatorSet(animatorSet), 150L);
    }

    /**
     * In edit mode the AI button state is false whenever aiHelperField is null.
     */
    private void refreshTitleState() {
        boolean isEncrypted = ListenerUtils.isEncrypted(this.mSLHelper.getNoteInfo().getHasPasswd());
        if (this.mIsReadOnly) {
            this.titleView.setTitleBtnEnable(!isEncrypted);
        } else {
            AiHelper aiHelper = getAiHelper();
            this.titleView.updateEditButtons(isEncrypted, aiHelper != null && aiHelper.isAvailable());
        }
    }

    /**
     * The signature matches DialogInterface.OnClickListener, so this can be passed as a method
     * reference.
     */
    private void onSkipConfirmed(DialogInterface dialogInterface, int i) {
        dismissPanelOnTouch(2131297352, null, true);
        refreshContent();
    }

    private void popupAlarmModeDialog() {
        NoteLogger.i("PadEditNoteFragment", "popupAlarmModeDialog");
        final List modeNames = new ArrayList();
        modeNames.add(getString(2131755351));
        modeNames.add(getString(2131755353));
        DialogBuilder builder = new DialogBuilder(this.activity, -2);
        String[] modeItems = (String[]) modeNames.toArray(new String[modeNames.size()]);
        // The preselected index is capped at modeItems.length, which is 2 here. The list holds two
        // entries.
        builder.setSingleChoiceItems(modeItems, Math.min(this.selectedAlarmMode, modeItems.length), new DialogInterface.OnClickListener() {

            // The clicked index (which) indexes the same list, so selectedAlarmMode stores the position,
            // and the label shown comes from that position.
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String modeName = (String) modeNames.get(which);
                NoteLogger.i("PadEditNoteFragment", "popupAlarmModeDialog onItemClick clickName: " + modeName);
                PadEditNoteFragment.this.alarmModeText.setText(modeName);
                PadEditNoteFragment.this.selectedAlarmMode = which;
                dialogInterface.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        showDialog(dialog);
    }

    /**
     * Each call builds a new dialog and overwrites mFirstDialog, so the cancel button dismisses
     * whichever dialog was created last.
     */
    private void showFirstDialog() {
        this.mFirstDialog = new DialogBuilder(this.activity, -2).setTitle(2131755671).setMessage(2131755673).setPositiveButton(2131755764, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PadEditNoteFragment.this.performAction(11);
            }
        }).setNegativeButton(2131755768, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PadEditNoteFragment padEditNoteFragment = PadEditNoteFragment.this;
                padEditNoteFragment.dismissDialog(padEditNoteFragment.mFirstDialog);
            }
        }).create();
        showDialog(this.mFirstDialog);
    }

    /**
     * A null context yields an empty LayerDrawable, so callers always get a non-null drawable.
     * Otherwise the result is a 20dp square with 2dp corners filled with
     * color. An overlay sits on top of it, and the overlay differs only when night mode is on
     * and nightOverlay is true.
     */
    private Drawable createColorDrawable(int color, Context context, boolean nightOverlay) {
        if (context == null) {
            return new LayerDrawable(new Drawable[0]);
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((float) DisplayUtils.dpToPx(2.0f));
        gradientDrawable.setColor(color);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setSize(DisplayUtils.dpToPx(20.0f), DisplayUtils.dpToPx(20.0f));
        return new LayerDrawable(new Drawable[]{gradientDrawable, context.getDrawable(DisplayUtils.sIsNightMode && nightOverlay ? 2131233316 : 2131233315)});
    }

    /**
     * Throws ClassCastException if the span is not a TableSpan.
     */
    private void applyTableSpan(final ReplacementSpan replacementSpan) {
        TableCellLocator.create(1, this).locate((TableSpan) replacementSpan);
    }

    /**
     * Returns false with no side effects if the title view or redo button is missing or the redo
     * button is disabled. It returns true only after the redo has run.
     */
    private boolean tryRedo() {
        PadNotesEditTitleView padNotesEditTitleView = this.titleView;
        if (padNotesEditTitleView == null || padNotesEditTitleView.getRedoBtn() == null || !this.titleView.getRedoBtn().isEnabled()) {
            return false;
        }
        dismissPanelOnTouch(2131297798, null, true);
        CommandQueue.getInstance().redo();
        setImmersiveMode(false);
        return true;
    }

    /**
     * Each call builds a new dialog and overwrites mSecondDialog, so the cancel button dismisses
     * whichever dialog was created last.
     */
    private void showSecondDialog() {
        this.mSecondDialog = new DialogBuilder(this.activity, -2).setTitle(2131755887).setMessage(2131755790).setPositiveButton(2131755764, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PadEditNoteFragment.this.performAction(8);
            }
        }).setNegativeButton(2131755768, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PadEditNoteFragment padEditNoteFragment = PadEditNoteFragment.this;
                padEditNoteFragment.dismissDialog(padEditNoteFragment.mSecondDialog);
            }
        }).create();
        showDialog(this.mSecondDialog);
    }
    private static final int PICK_IMAGE = 17;
    private static final int ALARM = 273;

    private LinearLayout mExtraPanel;


    private ImageView checkImage;

    private PopupMenuAdapter menuAdapter;

    private LinearLayout extraToolsLayout;
    private ImageTextButton primaryActionButton;
    private ImageTextButton secondaryActionButton;

    private SymbolDraggableButton symbolButton;


    private void initUpnpShareDocument() {
        NoteLogger.d("PadEditNoteFragment", "<initUpnpDocShare> isFromUpnp: " + (widgetFrom == 7));
        // This proceeds when any one of the three access checks passes. Without all of them it
        // returns before reading widgetFrom.
        if (!android.os.Environment.isExternalStorageManager() && !StoragePermissionChecker.isGranted(mContext)
                && !PermissionUtils.hasWriteStoragePermission(mContext)) {
            NoteLogger.d("PadEditNoteFragment", "Permission Denied");
            return;
        }
        if (widgetFrom == 7) {
            // If the editor cannot be prepared, nothing from the shared document is applied.
            if (!prepareContentEdit(2)) {
                return;
            }
            String docTitle = upnpDocHelper.getUpnpDocTitle();
            ArrayList<Uri> docUris = upnpDocHelper.getUpnpDocShareImages();

            // The document title is used only when the note has no title yet, so an existing title
            // is kept.
            if (TextUtils.isEmpty(mSLHelper.getNoteInfo().getTitle())) {
                mTitleEditText.setText(docTitle);
            }
            requestContentFocus(mLinedEditText.getText().length(), true, false, false);
            // The change flags are set whenever docUris is non-empty, even if filtering leaves
            // nothing to insert.
            if (!(docUris == null || docUris.isEmpty())) {
                shareImageList = new ArrayList<>();
                shareImageList.addAll(filterImageUris(docUris));
                StaticUtils.computeLayoutSizes(activity);
                int nextIndex = shareImageList.size();
                // The full filtered list is passed. Three surviving uris give insertImages(list,
                // 0, 3).
                insertImages(shareImageList, 0, nextIndex);
                setDataChanged(true);
                setNeedSave(true);
            }
        }
    }

    // Applies the alarm picked on the alarm screen
    private void handleAlarmResult(ActivityResult result, AlarmInfo alarmInfo) {
        applyAlarm(alarmInfo);
    }

    // 底部字体样式 ICON 初始颜色
    private void applyFontStyleColors() {
        StyleConfigUtils.Configs styleConfigs = ConfigLoader.getConfigs();
        if (styleConfigs == null || styleConfigs.fontStyle == null) {
            return;
        }
        if (fontStyleButtons == null) {
            return;
        }
        boolean isApply = styleConfigs.fontStyle.apply == 1;
        int IconColor = styleConfigs.fontStyle.getConfigColor();
        // The span helper receives the colour even when apply is not 1. The buttons are recoloured
        // only when it is 1.
        FontStyleSpanHelper.setApplyAllColor(IconColor, isApply);
        if (isApply) {
            Arrays.stream(fontStyleButtons).forEach(
                    button -> applyButtonState(IconColor, isApply, button));
        }
    }

    private void showBottomBar() {
        // bringToFront raises frameContainer above its siblings, so the panel it holds is drawn on
        // top.
        frameContainer.bringToFront();
        setViewsImportantForAccessibility(false);
        initFontStylePanel();
        setPanelVisibility(fontStylePanel, bodyView, secondaryPanel);
        FeatureUnlockUtils.reportEvent("040|69|2|10", true,
                "btm_name", "1",
                "oper_type", "1",
                "page_type", String.valueOf(getPageType()));
    }

    private void initExtraButtons() {
        // A ViewStub can be inflated only once. After that it leaves its parent, and a second
        // inflate of the same stub throws.
        ViewStub viewStub = rootView.findViewById(R.id.extra_tools_layout);
        extraToolsLayout = (LinearLayout) viewStub.inflate();
        extraToolsLayout.setBackgroundColor(ListenerUtils.getBgColor(mSLHelper.getNoteInfo().getSkin()));
        primaryActionButton = extraToolsLayout.findViewById(R.id.m_inner_tool_extra_primary);
        secondaryActionButton = extraToolsLayout.findViewById(R.id.m_inner_tool_extra_secondary);
        // In export builds the primary button stays hidden and gets no click listener.
        if (DisplayUtils.isExportProject()) {
            primaryActionButton.setVisibility(View.GONE);
        } else {
            primaryActionButton.setVisibility(View.VISIBLE);
            primaryActionButton.setOnClickListener(this);
            primaryActionButton.setText(R.string.insert_fingerprint);
            primaryActionButton.setTextColor(StringResUtils.getColor(R.color.forestgreen));
            primaryActionButton.setImgResource(R.drawable.note_ic_insert_fp);
        }
        secondaryActionButton.setOnClickListener(this);
        secondaryActionButton.setText(R.string.k_33_insert_symbol);
        secondaryActionButton.setTextColor(StringResUtils.getColor(R.color.forestgreen));
        secondaryActionButton.setImgResource(R.drawable.note_ic_insert_emoji);
    }


    /**
     * 处理触摸事件
     * @param v 视图
     * @param event 触摸事件
     * @return 是否终止事件分发
     *     ACTION_DOWN时延迟20ms 处理
     */
    private boolean handleFloatingTouch(View v, MotionEvent event) {
        View visibleView = findVisibleLayout();
        if (visibleView != null && visibleView.getVisibility() == View.VISIBLE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN schedules work. The panel check runs 20 ms later, after this
                // dispatch has finished.
                rootView.postDelayed(() -> handleTouchAfterDelay(v, event), 20L);
            }
        }
        // This always returns false, so the event is never consumed and the touched view still
        // gets it.
        return false;
    }

    /**
     * 延迟后处理触摸逻辑
     * @param v 视图
     * @param event 触摸事件
     */
    private void handleTouchAfterDelay(View v, MotionEvent event) {
        dismissPanelOnTouch(v.getId(), event, false);
    }

    private void registerReceivers() {
        IntentFilter closeDialogsFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // These receivers are registered on appContext, so they must also be unregistered through
        // appContext.
        mContext.registerReceiver(closeSystemDialogsReceiver, closeDialogsFilter);
        IntentFilter clearCacheFilter = new IntentFilter();
        clearCacheFilter.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        mContext.registerReceiver(clearCacheReceiver, clearCacheFilter);
        IntentFilter generalFilter = new IntentFilter();
        generalFilter.addAction("android.intent.action.TIME_SET");
        generalFilter.addAction("android.intent.action.DATE_CHANGED");
        generalFilter.addAction("android.settings.ACTION_AREA_SETTINGS_CHANGED");
        generalFilter.addAction("android.settings.ACTION_DATE_FORMAT_CHANGED");
        generalFilter.addAction("android.settings.ACTION_THAI_CALENDAR_CHANGED");
        generalFilter.addAction("com.vivo.notes.voice_share_note");
        generalFilter.addAction("com.vivo.notes.voice_cancel_note");
        generalFilter.addAction("com.vivo.notes.voice_add_alarm");
        generalFilter.addAction("com.vivo.notes.voice_save_note");
        generalFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        generalFilter.addAction("desktop_type_changed_action");
        generalFilter.addAction("com.android.settings.privacy.decrypt");
        mContext.registerReceiver(generalReceiver, generalFilter);
        new IntentFilter().addAction("com.vivo.notes.SAVE_TUYA_ACTION");
        encryptionReceiver = new EncryptionChangeReceiver();
        // Encryption changes arrive only as local broadcasts from inside the app.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(encryptionReceiver, new IntentFilter("encryption_change"));
    }

    // Shows the note details (times, word count, folder) in a dialog
    private void showNoteInfoDialog() {
        View view = LayoutInflater.from(activity).inflate(2131493417, null, false);
        TextView createLabel = view.findViewById(2131296979);
        FontUtils.FontWeight weight = FontUtils.FontWeight.LEGACY_W550;
        FontUtils.setFontWeight(createLabel, weight);
        TextView createText = view.findViewById(2131296978);
        FontUtils.setFontWeight(createText, weight);
        FontUtils.setFontWeight(view.findViewById(2131299611), weight);
        TextView modifyText = view.findViewById(2131299610);
        FontUtils.setFontWeight(modifyText, weight);
        FontUtils.setFontWeight(view.findViewById(2131299277), weight);
        TextView countText = view.findViewById(2131299276);
        FontUtils.setFontWeight(countText, weight);
        FontUtils.setFontWeight(view.findViewById(2131299002), weight);
        TextView folderText = view.findViewById(2131299001);
        FontUtils.setFontWeight(folderText, weight);
        FontUtils.setFontWeight(view.findViewById(2131298328), weight);
        TextView sourceText = view.findViewById(2131298327);
        FontUtils.setFontWeight(sourceText, weight);
        String createTime = StaticUtils.formatDateAndTime(activity, mSLHelper.getNoteInfo().getCreateTime());
        String modifyTime = StaticUtils.formatDateAndTime(activity, mSLHelper.getNoteInfo().getModifyTime());
        String wordCount = String.valueOf(mWordCounter.count(mSLHelper.getNoteInfo().getContent()));
        String folderName = FolderManager.getInstance().getFolderName(mSLHelper.getNoteInfo().getFolderId());
        String source = mSLHelper.getNoteInfo().getSource();
        createText.setText(createTime);
        modifyText.setText(modifyTime);
        countText.setText(wordCount);
        sourceText.setText(source);
        // When the folder name is null or empty, the layout's default text is kept.
        if (!TextUtils.isEmpty(folderName)) {
            folderText.setText(folderName);
        }
        DialogBuilder builder = new DialogBuilder(activity, -2);
        builder.setTitle(2131756610).setView(view).setCancelable(true);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        showManagedDialog(dialog);
        // The window exists only after show, so the WRAP_CONTENT (-2) size is set here and again
        // after layout.
        dialog.getWindow().setLayout(-2, -2);
        dialogPosition = 0;
        // re-applies the wrap-content size once the content has been laid out
        view.post(() -> dialog.getWindow().setLayout(-2, -2));
    }

    private void initWidgetFrom() {
        NoteLogger.d("PadEditNoteFragment", "<initWidgetFrom> mWidgetFrom: " + widgetFrom);
        switch (widgetFrom) {
            case 3:
                // The widget-create path is posted, so it runs on a later pass of the main loop
                // after the current setup finishes.
                editorContainer.post(() -> handleWidgetCreate());
                break;
            case 5:
                handleWidgetEntry();
                break;
            case 6:
                // This path only sets the flag and does no work here.
                isWidgetEntry = true;
                break;
            case 7:
                initUpnpShareDocument();
                break;
            default:
                break;
        }
    }

    // Clears the hover targets that still reference the title view
    private void clearHoverTargets() {
        // Hover cleanup happens only when hosted by Notes and a hover effect exists. Otherwise
        // nothing is cleared.
        if (activity instanceof Notes) {
            HoverEffect hoverEffect = ((Notes) activity).getHoverEffect();
            if (hoverEffect != null) {
                hoverEffect.clearTargetsByParent(titleView);
                hoverEffect.removeBbkTitleView(titleView);
                try {
                    // The hover helper's private fields are reached by reflection. Any failure
                    // lands in the catch below and is only logged. The public clearTargetsByParent
                    // and removeBbkTitleView calls above have already run by then.
                    HoverEventHelper hoverEventHelper = ReflectUtils.getFieldValue(hoverEffect,
                            "mHoverEventHelper", HoverEventHelper.class);
                    if (hoverEventHelper != null) {
                        List mTargets = ReflectUtils.getDeclaredFieldValue(hoverEventHelper, "mTargets",
                                List.class, HoverEventHelper.class);
                        if (mTargets != null) {
                            NoteLogger.d("PadEditNoteFragment", "mTargets clear");
                            // This empties every hover target held by the helper, not only the
                            // ones under titleView.
                            mTargets.clear();
                        } else {
                            NoteLogger.d("PadEditNoteFragment", "mTargets is null");
                        }

                        Map targetInformation = ReflectUtils.getDeclaredFieldValue(hoverEventHelper,
                                "mTargetInformation", Map.class, HoverEventHelper.class);
                        if (targetInformation != null) {
                            // The title view's entry is removed from the map, and its list is also
                            // cleared in case something else still holds a reference to it.
                            List targets = (List) targetInformation.remove(titleView);
                            if (targets != null) {
                                NoteLogger.d("PadEditNoteFragment", "mTargetInformation mTargets clear");
                                targets.clear();
                            } else {
                                NoteLogger.d("PadEditNoteFragment", "mTargetInformation mTargets is null");
                            }
                        }
                        Map stayInformation = ReflectUtils.getDeclaredFieldValue(hoverEventHelper,
                                "mStayInformation", Map.class, HoverEventHelper.class);
                        NoteLogger.d("PadEditNoteFragment", "mStayInformation " + stayInformation);
                        if (stayInformation != null) {
                            // Removing the title view's entry from stayInformation is the point
                            // of this step. The returned value is not used.
                            Boolean stayBoolean = (Boolean) stayInformation.remove(titleView);
                        }
                    } else {
                        NoteLogger.d("PadEditNoteFragment", "hoverEventHelper is null");
                    }
                } catch (Exception e) {
                    NoteLogger.e("PadEditNoteFragment", "hoverEventHelper is error " + e.getMessage());
                }
            } else {
                NoteLogger.d("PadEditNoteFragment", "hovereffect is null");
            }
        }
    }


    private void showPopupMenu() {
        // Calling this while the popup is showing closes it instead of opening a second one.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
            return;
        }
        View layout = LayoutInflater.from(activity).inflate(R.layout.recycle_view_layout, null);
        int[] xyWindow = new int[2];
        // The popup anchors to redoIcon when it is shown, otherwise to anchorArrowTwo.
        if (redoIcon.getVisibility() == View.VISIBLE) {
            redoIcon.getLocationInWindow(xyWindow);
        } else {
            anchorArrowTwo.getLocationInWindow(xyWindow);
        }
        // 这里采取用 Dialog 根据弹窗位置进行平移的方式。
        moreDialog = new Dialog(activity);
        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_LAYOUT_NO_LIMITS keeps the window from being clamped to the screen, so the computed
        // x and y offsets are applied as given.
        moreDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        moreDialog.setContentView(layout);
        moreDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.getWindow().getAttributes().width = DisplayUtils.dpToPx(288.0F);
        moreDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        moreDialog.getWindow().setWindowAnimations(2131821650);
        moreDialog.getWindow().setGravity(Gravity.TOP | Gravity.START);
        if (DisplayUtils.isRtl()) {
            moreDialog.getWindow().getAttributes().x = xyWindow[0];
        } else {
            // The dialog uses TOP|START gravity, so x is measured from the left edge. In LTR it is
            // shifted 195dp left of the anchor. For example, an anchor at 1800px at density 2
            // gives 1800 − 390 = 1410px. In RTL the anchor x is used unchanged.
            moreDialog.getWindow().getAttributes().x = xyWindow[0] - DimensUtils.dp2px(195f);
        }
        moreDialog.getWindow().getAttributes().y = xyWindow[1] - DimensUtils.dp2px(4f);
        moreDialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch with negative y lies above the dialog's window. It dismisses the popup
                // and is consumed. Other outside touches are left to setCanceledOnTouchOutside.
                if (event != null && event.getY() < 0) {
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Every dismiss path restores both icons, matching the dimming applied after show.
        moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setViewDimmed(redoIcon, false);
                setViewDimmed(anchorArrowTwo, false);
            }
        });
        RecyclerView recyclerView = layout.findViewById(R.id.popup_recycleview);
        // The grid has three columns, so the three items below fill one row.
        recyclerView.setLayoutManager(new NotesGridLayoutManager(mContext, 3));
        List<MenuItemInfo> list = new ArrayList<>();
        list.add(new MenuItemInfo(R.drawable.all_toolbar_photo_20, R.string.insert_image, true));
        list.add(new MenuItemInfo(R.drawable.all_toolbar_camera_20, R.string.camera_shoot, true));
        list.add(new MenuItemInfo(R.drawable.all_toolbar_alarm_20, R.string.alert, true));
        menuAdapter = new PopupMenuAdapter(activity, list);
        menuAdapter.setOnItemClickListener(new PopupMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FeatureUnlockUtils.setPageSource(String.valueOf(getPageType()));
                FeatureUnlockUtils.markMenuClicked();

                // If the content is not focused, the cursor moves to the end of the content first,
                // so any insertion lands in the body.
                if (!isContentFocused()) {
                    requestContentFocus(mLinedEditText.length(), true, false, false);
                }
                String insert = FeatureUnlockUtils.getInsertFrom();
                // Items are matched by title resource, not by position, so the list order can
                // change without breaking the switch.
                switch (list.get(position).getTitleRes()) {
                    case R.string.insert_image:
                        if (NotesUtils.isInRestrictedWindow(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                        } else if (NotesUtils.needShowConfirmDialog(activity)) {
                            NotesUtils.showConfirmDialog(activity, (dialog, which) -> pickImageFromGallery(), null);
                        } else {
                            pickImageFromGallery();
                        }
                        break;
                    case R.string.camera_shoot:
                        // pendingAction is set before any tip or permission dialog, so it is
                        // already in place whichever branch runs.
                        pendingAction = PICK_IMAGE;
                        if (NotesUtils.isInRestrictedWindow(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                        } else if (NotesUtils.needShowConfirmDialog(activity)) {
                            NotesUtils.showConfirmDialog(activity, (dialog, which) -> openPickerIfAvailable(insert), null);
                        } else {
                            openPickerIfAvailable(insert);
                        }
                        break;
                    case R.string.alert:
                        pendingAction = ALARM;
                        // The restricted tip is shown only when the new VTouch path is unsupported
                        // or cannot be resolved, and the window is restricted.
                        if ((!StaticUtils.isVtouchSupported(mContext)
                                || !StaticUtils.isActivityResolvable(mContext, StaticUtils.createVtouchLauncherIntent()))
                                && NotesUtils.isInRestrictedWindow(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                        } else if (NotesUtils.needShowConfirmDialog(activity)) {
                            NotesUtils.showConfirmDialog(activity, (dialog, which) -> onAlarmMenuClicked(), null);
                        } else {
                            onAlarmMenuClicked();
                        }
                        break;
                    default:
                }
            }
        });
        recyclerView.setAdapter(menuAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets 4dp on every side, so adjacent items sit 8dp apart.
                outRect.top = DisplayUtils.dpToPx(4.0F);
                outRect.bottom = DisplayUtils.dpToPx(4.0F);
                outRect.left = DisplayUtils.dpToPx(4.0F);
                outRect.right = DisplayUtils.dpToPx(4.0F);
            }
        });
        DialogUtils.safeShow(moreDialog, activity);
        setViewDimmed(redoIcon, true);
        setViewDimmed(anchorArrowTwo, true);
    }

    private View getAnchorView() {
        // The anchor priority is an expanded recording layout, then a visible extra panel, then
        // the note widget. If none is present, this returns null.
        if (ceilingRecordHolder != null && ceilingRecordHolder.isCeiling()) {
            return ceilingRecordHolder;
        }
        if (mExtraPanel != null && mExtraPanel.getVisibility() == View.VISIBLE) {
            return mExtraPanel;
        }
        return getNoteWidget() != null ? (View) getNoteWidget() : null;
    }

    /**
     * Follows encryption changes made to this note from another screen.
     */
    private class EncryptionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while this fragment is resumed. Only a change made elsewhere,
            // while this screen is in the background, updates it.
            if (isResumed()) {
                return;
            }
            // A missing id becomes -1. A missing isEncrypted extra is treated as encrypted.
            long noteId = intent.getLongExtra("_id", -1);
            if (noteId == PadEditNoteFragment.this.mNoteId) {
                boolean isEncrypt = intent.getBooleanExtra("isEncrypted", true);
                if (isEncrypt) {
                    updateLayoutVisibility();
                } else {
                    showTitleMode();
                }
                NoteLogger.i("PadEditNoteFragment", "EncryptionChangeForOtherDetail : isEncrypt = " + isEncrypt);
                if (mSLHelper != null && mSLHelper.getNoteInfo() != null) {
                    // The note is marked dirty and changed, so the new encryption state counts as
                    // an edit.
                    mSLHelper.getNoteInfo().setDirty(1);
                    mSLHelper.getNoteInfo().setChanged(true);
                }
                isEncryptedNote = isEncrypt;
            }
        }
    }

    public Pair contentPair;

    private CustomFrameLayout interceptLayout;

    private  List hoverBottomViews;

    private VLinearMenuView linearMenuView;

    private SymbolDraggableButton leftSymbolButton, rightSymbolButton, symbolButton2, symbolButton3, symbolButton6;

    private int pageType;

    public int getPageType() {
        return pageType;
    }

    @Override
    public void addTuya(boolean enable) {
        NoteLogger.d("PadEditNoteFragment", "addTuya");
        if ( tuyaController != null) {
            tuyaController.attach(activity);
        }
        tuyaController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showTuYaHint();
            }
        });
        super.addTuya(enable);
    }

    @Override
    protected void setIntercept(boolean intercept){
        if(interceptLayout != null){
            interceptLayout.setIntercept(intercept);
        }
    }

    public Pair getSplitPair() {
        return contentPair;
    }

    // Restores the last saved changes of the note if there are any; returns whether a restore was started
    public boolean restoreLastSavedNote(final Runnable runBack) {
        // A restore starts only when a helper exists and reports an unsaved change. The page is
        // marked edited at once, before the restore callback runs. On a false return runBack is
        // not run here, so the caller must run it.
        if (contentChanged && canSave()) {
            saveNote();
            finishTitleThenRun(runBack, true);
            isPageEdited = true;
            return true;
        }
        NoteLogger.d("PadEditNoteFragment", "<isNeedRestoreLastSaveChangedNote> not need restore");
        return false;
    }

    @Override
    protected void updateTextSizes() {
        try {
            CheckBox checkBox = (VCheckBox) mLinedEditText.findViewById(com.vivo.connect.R.id.checkbox);
            float curFontSize;
            float fontSizeScale = DisplayUtils.sSuperBigFontScale;
            // Only the "add" action uses the user's font-size setting, converting it from sp to
            // px. Every other action uses a fixed dimension.
            if ("add".equals(action)) {
                curFontSize = DisplayUtils.sp2px(mContext, FontUtils.getFontSizeSp(mContext));
            } else {
                curFontSize = mContext.getResources().getDimension(2131165447);
            }
            float titleFontSize = mContext.getResources().getDimension(2131165638);
            float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
            // setTextSize takes sp, so the scaled pixel size is divided by scaledDensity to get sp
            // back. For example, 48 px at scale 1.25 with scaledDensity 3.0 gives 20 sp.
            mLinedEditText.setTextSize(curFontSize * fontSizeScale / scaledDensity);
            mTitleEditText.setTextSize(titleFontSize * fontSizeScale / scaledDensity);
            NoteLogger.d("PadEditNoteFragment", "lineHeight = " + mLinedEditText.getLineHeight() + ",1 DP =" + DisplayUtils.dpToPx(1F));
            FontUtils.setFontWeight(mLinedEditText, FontUtils.FontWeight.LEGACY_W500);
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams checkBoxLayoutParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                // checkbox top margin follows the line height
                if (fontSizeScale >   1.3) {
                    checkBoxLayoutParams.topMargin = (int) (mLinedEditText.getLineHeight() * 0.45);
                } else {
                    checkBoxLayoutParams.topMargin = (int) (mLinedEditText.getLineHeight() * 0.35);

                }
            }

        } catch (Exception e) {
        }
    }

    private void showMoreMenuDialog() {
        // A second tap while the dialog is showing closes it and returns, so dialogs never stack.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
            return;
        }
        final View popupView = LayoutInflater.from(activity).inflate(2131493530, null);

        int[] location = new int[2];
        // The anchor is alignLeftIcon when it is visible, otherwise anchorImageK. Both icons are
        // dimmed while the dialog shows and undimmed in the dismiss listener.
        if (alignLeftIcon.getVisibility() == View.VISIBLE) {
            alignLeftIcon.getLocationInWindow(location);
        } else {
            anchorImageK.getLocationInWindow(location);
        }
        moreDialog = new Dialog(activity);
        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This lets the window be placed by raw x/y even where it would cross the screen edge.
        moreDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        moreDialog.setContentView(popupView);
        moreDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        moreDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = moreDialog.getWindow().getAttributes();
        params.width = DisplayUtils.dpToPx(288f);

        moreDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        moreDialog.getWindow().setWindowAnimations(2131821650);
        moreDialog.getWindow().setGravity(Gravity.TOP | Gravity.START);
        if (DisplayUtils.isRtl()) {
            moreDialog.getWindow().getAttributes().x = location[0];
        } else {
            // With START gravity, shifting left by 252dp leaves the right edge of the 288dp-wide
            // dialog 36dp to the right of the anchor's left edge.
            moreDialog.getWindow().getAttributes().x = location[0] - DensityUtils.dp2px(252f);
        }

        // The dialog's top sits 4dp above the anchor's top.
        moreDialog.getWindow().getAttributes().y = location[1] - DensityUtils.dp2px(4F);
        // A touch with negative y is above the dialog's own window. It dismisses the dialog and is
        // consumed, and all other touches pass through unhandled.
        moreDialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean interceptAndDismissDialogAction = false;
                if (motionEvent != null && motionEvent.getY() < 0 && moreDialog != null && moreDialog.isShowing()) {
                    interceptAndDismissDialogAction = true;
                    moreDialog.dismiss();
                }
                return interceptAndDismissDialogAction;
            }
        });
        moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setViewDimmed(alignLeftIcon, false);
                setViewDimmed(anchorImageK, false);
            }
        });
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new NotesGridLayoutManager(mContext, 3));
        ArrayList<MenuItemInfo> list = new ArrayList<>();
        list.add(new MenuItemInfo(2131231928, 2131757225, true));
        // The camera item is always listed, but it is disabled when camera mode is 1 or 2. The
        // grid therefore keeps the same three cells.
        if (getCameraMode() != 1 && getCameraMode() != 2) {
            list.add(new MenuItemInfo(2131233718, 2131756877, true));
        } else {
            list.add(new MenuItemInfo(2131233718, 2131756877, false));
        }
        list.add(new MenuItemInfo(2131231922, 2131755410, true));

        menuAdapter = new PopupMenuAdapter(activity, list);
        recyclerView.setAdapter(menuAdapter);
        // Each cell gets 4dp on every side, so neighbouring cells end up 8dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = DisplayUtils.dpToPx(4F);
                outRect.bottom = DisplayUtils.dpToPx(4F);
                outRect.left = DisplayUtils.dpToPx(4F);
                outRect.right = DisplayUtils.dpToPx(4F);
            }
        });
        menuAdapter.setOnItemClickListener(new PopupMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // If the content field has no focus, the cursor moves to the end of the content
                // first, so inserted items land after the existing text.
                FeatureUnlockUtils.setPageSource(FeatureUnlockUtils.getCurrentPageType());
                if (!isContentFocused()) {
                    moveCursor(mLinedEditText.length(), true, false, false);
                }
                FeatureUnlockUtils.markMenuClicked();
                // Clicks are dispatched by the item's title resource, not by position, so
                // reordering the list does not change behaviour.
                switch (list.get(position).getTitleRes()) {
                    case 2131755410:
                        // editAction is set before the checks, so it stays recorded even when a
                        // restriction or confirmation stops the action.
                        editAction = 4096;
                        if (NotesUtils.isInRestrictedWindow(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                            return;
                        }
                        // When confirmation is needed, the action runs only from the dialog's
                        // positive button, and the menu click returns without acting.
                        if (NotesUtils.needShowConfirmDialog(activity)) {
                            NotesUtils.showConfirmDialog(activity, (dialog, which) -> onAudioAction(), null);
                            return;
                        }
                        onAudioAction();
                        break;

                    case 2131756220: {
                        Context context = mContext;
                        Toast.makeText(context, context.getResources().getString(2131757259), Toast.LENGTH_LONG).show();
                        dismissDialog(moreDialog, false);
                        break;
                    }

                    case 2131756330:
                        reportMoreMenuClick("10");
                        break;

                    case 2131756877:
                        editAction = 1;
                        reportMoreMenuClick("3");
                        if (NotesUtils.isInRestrictedWindow(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                            return;
                        }
                        if (NotesUtils.needShowConfirmDialog(activity)) {
                            NotesUtils.showConfirmDialog(activity, (dialog, which) -> openCamera(false), null);
                            return;
                        }
                        openCamera(false);
                        break;

                    case 2131756976: {
                        editAction = 273;
                        boolean supportVtouch = StaticUtils.isVtouchSupported(mContext) && StaticUtils.isActivityResolvable(mContext, StaticUtils.createVtouchLauncherIntent());
                        // The restriction check is skipped when the new VTouch is supported and an
                        // activity resolves its intent.
                        if (!supportVtouch && NotesUtils.isInRestrictedWindow(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                            return;
                        }
                        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "13");
                        dismissAllPopups(0);
                        // If a permission request is needed and not yet granted, the click ends
                        // here and the menu is left open.
                        if (!PermissionUtils.isPermissionNotRequired(activity)) {
                            if (!PermissionUtils.requestNotesPermissions(activity)) {
                                return;
                            }
                        }
                        // Each insert type passes its own code to checkCanInsert. A refusal
                        // returns before the dialog is dismissed.
                        if (!checkCanInsert(10)) {
                            return;
                        }
                        hideSoftInput();
                        dismissDialog(moreDialog, false);
                        startVTouch();
                        reportMoreMenuClick("6");
                        break;
                    }
                    case 2131757225:
                        editAction = 257;
                        if (!PermissionUtils.isPermissionNotRequired(activity)) {
                            if (!PermissionUtils.requestNotesPermissions(activity)) {
                                return;
                            }
                        }
                        if (!checkCanInsert(4)) {
                            return;
                        }
                        // The dialog is dismissed before the image flow starts, and the click is
                        // reported only after addImage is called.
                        dismissDialog(moreDialog, false);
                        addImage();
                        reportMoreMenuClick("5");
                        break;

                    case 2131757387:
                        editAction = 272;
                        if (!PermissionUtils.isPermissionNotRequired(activity)) {
                            if (!PermissionUtils.requestNotesPermissions(activity)) {
                                return;
                            }
                        }
                        if (!checkCanInsert(6)) {
                            return;
                        }
                        dismissDialog(moreDialog, false);
                        addTuya(true);
                        reportMoreMenuClick("4");
                        break;

                    default:
                        break;
                }
            }
        });
        DialogUtils.show(moreDialog, activity);
        setViewDimmed(alignLeftIcon, true);
        setViewDimmed(anchorImageK, true);
    }

    /**
     * Returns false unless the activity is Notes and both its split view and split view holder
     * exist.
     */
    private boolean isSplitViewOpen() {
        if ((activity instanceof Notes)) {
            SplitView splitView = ((Notes) activity).getSplitView();
            if (splitView != null) {
                com.vivo.rxui.view.splitview.impl.SplitViewHolder splitViewHolder = splitView.getSplitViewHolder();

                if (splitViewHolder != null) {
                    return splitViewHolder.isSplitMode();
                }
            }
        }
        return false;
    }

    private static void clearNotesUtils() {
        NotesUtils.clearTempState();
    }

    /**
     * Detaches the listeners on the editor views so they stop calling back into this fragment.
     * Every view touched here must already be bound. Only the span handler, table layout, seek
     * bars and symbol buttons are null-checked.
     */
    private void clearClickListeners() {
        touchContainer.setOnTouchListener(null);
        mLinedEditText.setOnTouchListener(null);
        mLinedEditText.setOnClickListener(null);
        bottomLayout2.setOnClickListener(null);
        editContainer.setOnClickListener(null);
        closeImageView.setOnClickListener(null);

        spanGestureHandler = null;

        if (tableLayout != null) {
            tableLayout.clearTable();
        }

        mTitleEditText.setOnTouchListener(null);
        mTitleEditText.setOnClickListener(null);
        mTitleEditText.setOnEditorActionListener(null);
        mLinedEditText.setOnLongClickListener(null);
        mLinedEditText.setOnDragListener(null);

        dragContainer.setOnDragListener(null);
        mLinedEditText.setOnFocusChangeListener(null);
        checklistButton.setOnClickListener(null);
        imageButton.setOnClickListener(null);
        doodleButton.setOnClickListener(null);
        recordButton.setOnClickListener(null);
        tableButton.setOnClickListener(null);
        alarmButton.setOnClickListener(null);
        styleButton.setOnClickListener(null);
        undoRedoBar.getEditRevocationBtn().setOnClickListener(null);
        undoRedoBar.getEditRestoreBtn().setOnClickListener(null);
        boldStyleButton.setOnClickListener(null);
        underlineStyleButton.setOnClickListener(null);
        headerTypeButton.setOnClickListener(null);
        italicStyleButton.setOnClickListener(null);
        strikeStyleButton.setOnClickListener(null);
        bulletStyleButton.setOnClickListener(null);
        numberStyleButton.setOnClickListener(null);
        indentStyleButton.setOnClickListener(null);
        attachImageView.setOnClickListener(this);
        tagView.setOnClickListener(null);
        cameraIcon.setOnClickListener(null);
        anchorIcon.setOnClickListener(null);
        backIcon.setOnClickListener(null);
        folderView.setOnClickListener(null);

        boldButton3.setOnClickListener(null);
        italicButton.setOnClickListener(null);
        underlineButton.setOnClickListener(null);
        strikeButton.setOnClickListener(null);
        fontColorButton.setOnClickListener(null);
        undoIcon.setOnClickListener(null);
        deleteButton.setOnClickListener(null);
        iconF.setOnClickListener(null);
        bulletIcon.setOnClickListener(null);
        characterStyleButton.setOnClickListener(null);
        paletteButton.setOnClickListener(null);
        fontRow.setOnClickListener(null);
        layoutGroupY.setOnClickListener(null);
        layoutGroupZ.setOnClickListener(null);
        colorRow.setOnClickListener(null);
        indentRow.setOnClickListener(null);
        highlightRow.setOnClickListener(null);
        anchorArrowTwo.setOnClickListener(null);
        anchorImageK.setOnClickListener(null);
        redoIcon.setOnClickListener(null);
        alignLeftIcon.setOnClickListener(null);

        boldStyleButton.setOnTouchListener(null);
        underlineStyleButton.setOnTouchListener(null);
        italicStyleButton.setOnTouchListener(null);
        bulletStyleButton.setOnTouchListener(null);
        indentStyleButton.setOnTouchListener(null);
        overlayView.setOnTouchListener(null);

        if (lineSpacingSeekBar != null) {
            lineSpacingSeekBar.setOnSeekBarChangeListener(null);
        }

        if (alphaSeekBar != null) {
            alphaSeekBar.setOnSeekBarChangeListener(null);
        }

        if (fontSizeSeekBar != null) {
            fontSizeSeekBar.setOnSeekBarChangeListener(null);
        }
        clearDragListeners();
    }

    /**
     * Any symbol button may be null and is then skipped. Each non-null button loses both its click
     * and its style-drag listener.
     */
    private void clearDragListeners() {
        if(mSymbolButton != null){
            mSymbolButton.setOnClickListener(null);
            mSymbolButton.setOnStyleDragListener(null);
        }
        if(leftSymbolButton != null){
            leftSymbolButton.setOnClickListener(null);
            leftSymbolButton.setOnStyleDragListener(null);
        }
        if(symbolButton != null){
            symbolButton.setOnClickListener(null);
            symbolButton.setOnStyleDragListener(null);
        }
        if(rightSymbolButton != null){
            rightSymbolButton.setOnClickListener(null);
            rightSymbolButton.setOnStyleDragListener(null);
        }
        if(symbolButton2 != null){
            symbolButton2.setOnClickListener(null);
            symbolButton2.setOnStyleDragListener(null);
        }
        if(symbolButton6 != null){
            symbolButton6.setOnClickListener(null);
            symbolButton6.setOnStyleDragListener(null);
        }
        if(symbolButton3 != null){
            symbolButton3.setOnClickListener(null);
            symbolButton3.setOnStyleDragListener(null);
        }
    }

    /**
     * Does nothing without a title view. Hover effects are registered only when the activity is
     * Notes and its helper is a BlurHoverEffect. The bottom-menu and toolbar groups are skipped
     * when their list or container is null.
     */
    private void addTitleEffect() {
        if (titleView == null) {
            return;
        }
        if (activity instanceof Notes) {
            HoverEventHelper hoverEventHelper = ((Notes) activity).getHoverEventHelper();
            if (hoverEventHelper instanceof com.android.notes.widget.BlurHoverEffect) {
                com.android.notes.widget.BlurHoverEffect blurHoverEffect = (com.android.notes.widget.BlurHoverEffect) hoverEventHelper;
                blurHoverEffect.addHoverViews(Arrays.asList(new View[]{titleView.getBackBtn(),
                        titleView.getUndoBtn(),
                        titleView.getRedoBtn(),
                        titleView.getTuYaBtn(),
                        titleView.getAddAccessoryBtn(),
                        titleView.getEditBtn(),
                        titleView.getMoreBtn(),
                        titleView.getScreenShotBtn()
                }), titleView);
                if (hoverBottomViews != null && linearMenuView != null) {
                    blurHoverEffect.addHoverViews(hoverBottomViews, linearMenuView);
                }

                if (hoverTargetList != null && toolbarLayout != null) {
                    blurHoverEffect.addHoverViews(hoverTargetList, toolbarLayout);
                }
                blurHoverEffect.addHoverViews(Arrays.asList(new View[]{alignLeftIcon, anchorImageK}), bottomLayout3);
            } else {
                NoteLogger.e("PadEditNoteFragment", "addTitleEffect hovereffect is null");
            }
        }
    }

    private void showStylePanelU() {
        // The frame is brought to the front before the panel is shown, so the panel draws above
        // the editor. The views beneath are then hidden from accessibility.
        frameContainer.bringToFront();
        setViewsImportantForAccessibility(false);
        initSymbolButtons();
        setPanelVisibility(mCenterPanel, middlePanelContent, cameraIcon);
        // btm_name "2" marks this panel and "3" the one in showStylePanelW. Keep the two distinct
        // so reports can tell them apart.
        FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "2", "oper_type", "1", "page_type",FeatureUnlockUtils.getCurrentPageType());
    }

    private void showStylePanelW() {
        frameContainer.bringToFront();
        setViewsImportantForAccessibility(false);
        initDividerButtons();
        setPanelVisibility(dividerPanel, bottomShadowView, backIcon);
        FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "3", "oper_type", "1", "page_type",FeatureUnlockUtils.getCurrentPageType());
    }

    /**
     * Builds a new 20dp square with 2dp rounded corners in the given color on every call. No
     * drawable is shared between callers.
     */
    private Drawable createColorDot(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(2F));
        gradientDrawable.setColor(color);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setSize(DisplayUtils.dpToPx(20F), DisplayUtils.dpToPx(20F));
        return gradientDrawable;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    private boolean isTabletLayout() {
        return util.DeviceUtils.isPad();
    }

    private void reapplyStyles() {
        // Moves the cursor to the end of the content with all three flags set.
        moveCursor(mLinedEditText.length(), true, true, true);
    }
    private ImageView iconView;
    private ImageView secondIconView;
    private Dialog extraDialog;
    private RelativeLayout bottomLayout;
    private StyleButton secondStyleButton;
    private long editStartTime;
    private ImageView backgroundImage;
    private ImageView editImage;
    private ToolbarPopupHelper actionHandler;
    private VivoContextListDialog firstContextDialog;
    private VivoContextListDialog secondContextDialog;
    private int titleOffsetY;
    private int itemOffsetX;
    private int titleOffsetX;
    private View contentView;
    private boolean readOnlyMode = false;
    private View.OnClickListener titleClickListener;
    private View.OnClickListener menuClickListener;
    private View.OnTouchListener touchListener;

    /**
     * Returns true when back was consumed here: the template panel was closed, a drawing was
     * finished, or there is no note holder. Returns false while syncing and after a full exit.
     */
    public boolean saveBeforeBack() {
        if (isSyncing()) {
            return false;
        }

        stopActiveInput();
        NoteLogger.debug(TAG, "--saveBeforeBackPressed--");

        // The order sets priority: an open template panel is closed first, then active drawing is
        // finished. Each of these ends the back handling without saving the note.
        if (templatePanel != null && templatePanel.getVisibility() == View.VISIBLE) {
            closeTemplatePanel(templatePanel, true);
            return true;
        }
        if (tuyaController != null && tuyaController.isEditing()) {
            finishTuyaEditing(true, false);
            // The drawing result is copied into the note and its editing flag cleared before the
            // edit state is updated, so a later save sees the finished drawing.
            mSLHelper.getNoteInfo().setCurTuYaName(tuyaController.getTuyaInfo());
            mSLHelper.getNoteInfo().setCurTuYaEditing(false);
            NoteSynergyHelper.getInstance().updateCurrentEditTuYa(null);
            updateEditState(true);
            refreshTuyaState();
            return true;
        }

        NoteLogger.debug(TAG, "---saveBeforeBackPressed---isVisible:" + isFragmentVisible);
        // This runs before the note holder check, so visibility listeners hear about the back
        // press even when there is no note.
        onBackVisibilityChanged(!isFragmentVisible);
        if (mSLHelper == null) {
            return true;
        }
        NoteInfo note = mSLHelper.getNoteInfo();
        if (isFragmentVisible) {
            finishInput();
            dismissAllPopups(0);
            // In edit and view mode an unchanged note goes through deleteEmptyNote. Any change is
            // saved with save state 2. Other modes save nothing here, but the list animation is
            // still notified.
            if ("edit".equals(mState) || "view".equals(mState)) {
                if (isNoteEmpty()) {
                    deleteEmptyNote();
                } else {
                    if (saveDialog != null) {
                        ThreadUtils.execute(() -> processSavedNote(note));
                    }
                    note.setSaveState(2);
                    saveNote();
                }
            } else if ("add".equals(mState)) {
                if (isNoteEmpty()) {
                    deleteEmptyNote();
                    // Only the add-mode unchanged path sets the "save_note" preference.
                    NotesUtils.saveBoolean(activity, "save_note", true);
                } else {
                    note.setSaveState(2);
                    saveNote();
                }
            }
            notifyNoteListAnimate();
        }
        updateEditState(true);
        reportEditExit();
        if (mThemeHelper != null) {
            mThemeHelper.release();
        }
        // The report runs only for an empty note or one that needs no save. A missing title or
        // content editor counts as blank, so a null title editor with content "  " passes true as
        // the last argument.
        if (isNoteEmpty() || !needsSave) {
            // last argument: both title and content are blank
            reportNoteExit("add".equals(editState), "2", !((mTitleEditText != null
                    && !TextUtils.isEmpty(mTitleEditText.getText().toString().trim()))
                    || (mLinedEditText != null
                    && !TextUtils.isEmpty(mLinedEditText.getText().toString().trim()))));
        }
        reportEditEvent(2);
        onBackFinished();
        return false;
    }

    public void showTransitionLayout() {
        try {
            Intent mIntent = activity.getIntent();
            String comeFrom = IntentExtrasReader.getStringExtra(mIntent, "come_from", "");
            boolean firstTimeCheck = IntentExtrasReader.getBooleanExtra(mIntent, "first_time_check", true);
            boolean showTransition = true;
            // The transition is skipped when transitions are disabled. It is also skipped when
            // this is not the first showing and the launch is not a widget launch with the first
            // check still pending. Showing it clears firstTimeShown, so the first-showing path
            // runs once.
            if ((!firstTimeShown && (!TextUtils.equals(comeFrom, "noteswidget") || !firstTimeCheck))
                    || !transitionEnabled) {
                showTransition = false;
            } else {
                firstTimeShown = false;
            }
            if (showTransition) {
                updateLayoutVisibility();
                if (firstTimeCheck) {
                    // The confirm click is posted to the button's queue, so it runs after the
                    // current layout work. It happens only when the intent's first check is still
                    // true.
                    actionButton.post(() -> clickConfirmButton());
                }
            } else if (firstTimeShown || (TextUtils.equals(comeFrom, "noteswidget") && !firstTimeCheck)) {
                if (transitionEnabled) {
                    updateLayoutVisibility();
                }
            }
            // The flag is written back to the activity intent, so later calls with the same intent
            // never post the confirm click again.
            mIntent.putExtra("first_time_check", false);
        } catch (Exception e) {
            // Any failure here is logged and swallowed. Entering the editor is not blocked by it.
            NoteLogger.logException(TAG, "---showTransitionLayout Exception !---", e);
        }
    }

    public boolean isTuyaEditing2() {
        return mScreenShotHelper != null && mScreenShotHelper.isActive();
    }

    /**
     * Skipped when there is no content editor, its text is null, or the fragment is hidden. Most
     * flags are encoded "1" for yes and "2" for no. The text and AI edit flags use "1" and "0".
     */
    protected void reportEditEvent(int type) {
        if (mLinedEditText == null || mLinedEditText.getText() == null || this.isHidden()) {
            return;
        }
        editAfterLength = textAfterCount;
        HashMap<String, String> reportData = new HashMap<>();
        reportData.put("paste", mIsStyleChanging ? "1" : "2");
        reportData.put("edit_front", String.valueOf(editFrontLength));
        reportData.put("edit_after", String.valueOf(editAfterLength));
        reportData.put("save_type", String.valueOf(type));
        String remindTypeStr = mSLHelper.getNoteInfo().getStringValue("alarm_mode");
        if (!TextUtils.isEmpty(remindTypeStr)) {
            // alarm_mode "0" and a missing value both report remind_type "1". Any other integer
            // reports "2".
            reportData.put("remind_type", Integer.parseInt(remindTypeStr) == 0 ? "1" : "2");
        } else {
            reportData.put("remind_type", "1");
        }
        reportData.put("revoke", revoked ? "1" : "2");
        reportData.put("recovery", recovered ? "1" : "2");
        // The time is measured since the last report or edit start. For example, a start at 10000
        // ms and a report at 25000 ms gives "15000".
        reportData.put("time", String.valueOf(System.currentTimeMillis() - editStartTime));
        reportData.put("if_text_edit", TextEditSheet.edited.get() ? "1" : "0");
        reportData.put("if_ai_edit", AiEditSheet.edited.get() ? "1" : "0");
        reportData.put("note_guid", mSLHelper.getNoteInfo().getGuid());
        // These static edit flags are cleared after being read, and the start time is reset. The
        // next report then counts only edits made after this one.
        TextEditSheet.edited.set(false);
        AiEditSheet.edited.set(false);
        editStartTime = System.currentTimeMillis();
        ReportDataGenerator dataManager = new ReportDataGenerator(mSLHelper.getNoteInfo().getStatisticsInfo());
        try {
            // A failure in generateData is logged, and the event is still reported below.
            dataManager.generateData(reportData);
        } catch (Exception e) {
            NoteLogger.logException(TAG, "generateData error", e);
        }
        FeatureUnlockUtils.reportEvent("006|009|01|040", true, reportData);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void setTitleAreaEnable(boolean enable) {
        NoteLogger.debug(TAG, "setTitleAreaEnable isEnabled = " + enable + ";isTuyaEnterEditing = " + isTuyaEnterEditing());
        // Enabling is ignored while drawing editing is being entered. Disabling always applies.
        if (enable && isTuyaEnterEditing()) {
            return;
        }
        setChildrenEnabled(this.titleView, enable);
        updateTitleVisibility(enable);
        refreshTitleButtons();
        setChildrenEnabled(extraPanel, enable);
    }

    public View inflateEditView(String mode) {
        View editView = LayoutInflater.from(this.activity).inflate(2131493121, null);
        RelativeLayout editRoot = (RelativeLayout) editView;
        mLinedEditText = editView.findViewById(R.id.id_content);
        initContentEdit();
        mLinedEditText.setOnSelectionRecycleListener(new LinedEditText.OnSelectionRecycleListener() {
            @Override
            public void onRecycle() {
                onSelectionRecycled();
            }
        });
        if (null != mLinedEditText) {
            RecordTextWatcher recordWatcher = new RecordTextWatcher();
            recordWatcher.setTracking(true);
            mLinedEditText.addTextChangedListener(recordWatcher);
        }

        mLinedEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                releasePendingRequest();
            }
        });
        FontUtils.setFontWeight(mLinedEditText.getPaint(), FontUtils.FontWeight.LEGACY_W500);
        NotesParagraphSpan.loadEditText(mLinedEditText);
        contentLayoutParams = ((RelativeLayout.LayoutParams) mLinedEditText.getLayoutParams());

        tableLayout = editView.findViewById(R.id.table_layout);
        tableLayout.setTableListener(mTableListener = new BaseNoteFragment.TableCallback());
        mLinedEditText.setOnFocusChangeListener(this::onEditFocusChange);
        mLinedEditText.setTextInsertListener(this::insertTextWithHighlight);
        createItemLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(2131493127, null);
        // fixed id so the content editor can be laid out below this header
        createItemLayout.setId(74271);
        createItemLayout.setOnClickListener(this);
        initTitleInfoViews();
        NoteLogger.debug(TAG, "<getListItemForCreate> state: " + (mState != null ? mState : editState));
        // The header is inserted as the first child. The BELOW rule below must use the same id
        // passed to setId above.
        editRoot.addView(createItemLayout, 0);
        RelativeLayout.LayoutParams createLayoutParams = (RelativeLayout.LayoutParams) mLinedEditText.getLayoutParams();
        createLayoutParams.addRule(RelativeLayout.BELOW, 74271);
        mLinedEditText.setLayoutParams(createLayoutParams);
        mLinedEditText.setAIEditTextClickListener(() -> createAIPanel(2));
        setupContentEdit();
        if (mState != null) {
            // View mode or read-only makes both editors unfocusable. Otherwise only the content
            // editor is made focusable, and the title keeps its focusability. A null noteMode
            // leaves focusability untouched.
            if ("view".equals(mState) || readOnlyMode) {
                mLinedEditText.setFocusable(false);
                mLinedEditText.setFocusableInTouchMode(false);
                mTitleEditText.setFocusable(false);
                mTitleEditText.setFocusableInTouchMode(false);
            } else {
                mLinedEditText.setFocusable(true);
                mLinedEditText.setFocusableInTouchMode(true);
            }
        }
        if ("edit".equals(mState) || "add".equals(mState)) {
            mLinedEditText.requestFocus();
        }
        mLinedEditText.setOnTextViewChangeListener(this);
        mTitleEditText.setOnTextChangedListener(textChangedListener);
        mLinedEditText.setKeyboardLisetener(this);
        mTitleEditText.setKeyboardLisetener(this);
        return editView;
    }

    public void scheduleSelectionRestore(int lineIndex) {
        // The scroll runs 300 ms later on the content editor's queue, not immediately.
        mLinedEditText.postDelayed(() -> scrollToLine(lineIndex), 300L);
    }

    @Override
    protected void hideEditTools() {
        extraToolbar.setVisibility(View.GONE);
        setToolbarVisible(false);
    }

    /**
     * Returns false when alignment is not allowed, the title has focus, or a layout is visible and
     * no drag is in progress. While dragging, the panel is dismissed and true is returned.
     */
    public boolean handleToolButtonClick() {
        if (!alignmentAllowed) {
            NoteLogger.warn(TAG, "mToolButtonFontLayout is unclickable");
            return false;
        }
        if (mTitleEditText != null && mTitleEditText.hasFocus()) {
            return false;
        }
        if (findVisibleLayout() != null) {
            if (mIsDragging) {
                dismissPanelOnTouch(0, null, true);
                return true;
            }
            return false;
        }
        return true;
    }

    public void restoreCursorPosition() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 将光标默认定位至最后一行
                int selection = mLinedEditText.getSelectionStart();
                // A selection of 0, or -1 when there is none, moves the cursor to the end of the
                // text. Any other position is kept.
                if (selection <= 0) {
                    moveCursorTo(mLinedEditText.length(), true, null);
                } else {
                    moveCursorTo(selection, true, null);
                }
            }
        });
    }

    @Override
    public void onFinishEditing() {
        finishTuyaEditing(true, false);
        this.titleView.setTitleBtnEnable(true);
        // After drawing ends, the title buttons are re-enabled and the layout stops intercepting
        // touches.
        interceptLayout.setIntercept(false);
    }

    @Override
    protected void onStopEditing() {
        super.onStopEditing();
        hideEditorHistory();
    }

    public FrameLayout getFrameContainer() {
        return contentContainer;
    }

    public void setFontPanelVisible(boolean visible) {
        // Only hiding does anything here. Passing true is a no-op.
        if (!visible) {
            NoteWidgetHelper.getInstance().detachPanel(fontPanelRoot, contentRow);
        }
    }

    public void onPauseNote() {
        adjustBottomSpacing();
        EditCacheManager.clear();
        TextStyleApplier.reset(mLinedEditText);
        refreshEditorState();
        if (null != templatePanel && templatePanel.getVisibility() == View.VISIBLE) {
            hideTemplatePanel(0);
        }
        clearSelectionState();
    }

    @Override
    protected void setParaEditMode(boolean paraEditMode) {
        this.titleView.setParaEditNormalMode(paraEditMode);
        // Both arrows are disabled and dimmed to alpha 0.3 in paragraph edit mode. Both alpha
        // expressions give the same result.
        anchorArrowTwo.setEnabled(!paraEditMode);
        anchorArrowTwo.setAlpha(((paraEditMode) ? 0.3f : 1f));
        anchorImageK.setEnabled(!paraEditMode);
        anchorImageK.setAlpha(((!paraEditMode) ? 1f : 0.3f));
    }

    @Override
    protected void resetTitleView() {
        this.titleView.setTitleNormalMode(true);
    }

    @Override
    public void resetBackButton() {
        if (navBackButton == null) {
            return;
        }
        navBackButton.setImageResource(2131233748);
        // The back button gets a new image and is left non-clickable.
        navBackButton.setClickable(false);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void notifyActivity() {
        if (activity instanceof Notes) {
            ((Notes) activity).handleEditNotify();
        }
    }

    public void setItemOffsetX(int itemOffsetX) {
        this.itemOffsetX = itemOffsetX;
    }

    public void setItemOffsetY(int itemOffsetY) {
        this.itemOffsetY = itemOffsetY;
    }

    @Override
    public void applyThemeColor(int[] colorArr) {
        super.applyThemeColor(colorArr);
        ThemeColorManager.getInstance().setThemeColor(themeColor);
        if (actionButton != null) {
            actionButton.setTextColor(themeColor);
            actionButton.setStrokeColor(themeColor);
        }
        if (accentTextView != null) {
            accentTextView.setTextColor(themeColor);
        }
    }

    @Override
    public void dismissAllPopups(int type) {
        if (actionHandler != null) {
            actionHandler.dismiss();
        }
        if (firstContextDialog != null && firstContextDialog.isShowing()) {
            firstContextDialog.dismiss();
        }
        if (secondContextDialog != null && secondContextDialog.isShowing()) {
            secondContextDialog.dismiss();
        }
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        if (mFirstDialog != null && mFirstDialog.isShowing()) {
            mFirstDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (moreMenuPopup2 != null && moreMenuPopup2.isShowing()) {
            moreMenuPopup2.dismiss();
        }
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
        if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
            menuPopupWindow.dismiss();
        }
        // Unlike the others, this popup and the dialogs in dismissPendingDialogs are dismissed
        // without checking isShowing first.
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
        }
        dismissDropdownPopup();
        PopupManager.dismissAll();
        dismissCommonPopups();
    }

    @Override
    public boolean isViewMode() {
        return "view".equals(mState);
    }

    public void setTitleOffsetX(int titleOffsetX) {
        this.titleOffsetX = titleOffsetX;
    }

    @Override
    protected boolean isFloatingMode() {
        if (activity instanceof Notes) {
            return StaticUtils.isWindowModeFreeForm(activity);
        }
        // Only a Notes host can be floating. Any other activity reports false.
        return false;
    }

    @Override
    public void saveBeforeSwitchNote(Runnable runnable) {
        // The base class handles the switch first. Pending edits are then committed, and an open
        // AI panel is closed.
        super.saveBeforeSwitchNote(runnable);
        NoteLogger.debug(TAG, "saveBeforeSwitchNote");
        commitPendingEdits();
        if (isAiPanelShowing()) {
            hideAiPanel(false, 0);
        }
    }

    public void addHoverEffect(PadNotesEditTitleView titleView) {
        // Hover targets are added only when hosted by Notes. A missing hover effect is logged, and
        // no targets are added.
        if (activity instanceof Notes) {
            HoverEffect hoverEffect = ((Notes) activity).getHoverEffect();
            if (hoverEffect != null) {
                // The buttons come from the titleView field, while the parameter is passed as
                // their container.
                hoverEffect.addHoverTargets(
                        Arrays.asList(
                                this.titleView.getBackBtn(),
                                this.titleView.getUndoBtn(),
                                this.titleView.getRedoBtn(),
                                this.titleView.getTuYaBtn(),
                                this.titleView.getTuyaSettingBtn(),
                                this.titleView.getAddAccessoryBtn(),
                                this.titleView.getEditBtn(),
                                this.titleView.getMoreBtn(),
                                this.titleView.getFinishTv(),
                                this.titleView.getScreenShotBtn()
                        ),
                        titleView,
                        new SegmentScene(),
                        36,
                        36,
                        8
                );
                if (linearMenuView != null && linearMenuView.getListMenuNew() != null) {
                    // Null menu items are filtered out before their views are collected for hover.
                    hoverBottomViews = linearMenuView.getListMenuNew().stream()
                            .filter(Objects::nonNull)
                            .map(MenuItem2::getItemView)
                            .collect(Collectors.toList());
                    NoteLogger.debug("PadEditNoteFragment", "<addHoverEffect> mHoverBottomViews: " + hoverBottomViews.size());
                    hoverEffect.addHoverTargets(hoverBottomViews, linearMenuView, new HorizontalScene(), 50, 50, 8);
                    linearMenuView.setHoverEffect(hoverEffect);
                }
            } else {
                NoteLogger.error(TAG, "addTitleEffect hovereffect is null");
            }
        }
    }

    @Override
    public ViewGroup getEditContainer() {
        return rootLayout;
    }

    public void setTitleOffsetY(int titleOffsetY) {
        this.titleOffsetY = titleOffsetY;
    }

    @Override
    protected void dismissDropdownPopup() {
        if (popupWindow2 != null && popupWindow2.isShowing()) {
            popupWindow2.dismiss();
        }
    }

    @Override
    public ViewGroup getCreateItemLayout() {
        return createItemLayout;
    }

    public void showReminderText(String text) {
        // Empty text or a missing reminder view leaves the current reminder display unchanged.
        if (!TextUtils.isEmpty(text) && reminderTextView != null) {
            reminderTextView.setText(text);
            reminderTextView.setTextColor(NotesApplication.getInstance().getResources().getColor(2131100054));
            Drawable drawable = NotesApplication.getInstance().getResources().getDrawable(2131233795);
            reminderTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            refreshReminderLayout();
        }
    }

    @Override
    protected void dismissPendingDialogs() {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
        }
    }

    protected AnimatorSet createEditAnimatorSet(boolean isEditMode) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The four animators run together. The caller decides when the set starts.
        animatorSet.playTogether(createAlphaAnimator(isEditMode), createTranslateAnimator(isEditMode),
                createHeightAnimator(isEditMode), createMarginAnimator(isEditMode));
        return animatorSet;
    }

    public ImageView getSecondIconView() {
        return secondIconView;
    }

    @Override
    protected void hideOverlayLayout() {
        if (fontStylePanel != null && fontStylePanel.getVisibility() == View.VISIBLE) {
            fontStylePanel.setVisibility(View.GONE);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    @Override
    protected void onTuyaBtnClick(View view) {
        TuyaTrace.record(TAG, "onTuyaBtnClick");
        commitPendingEdits();
        hideSoftInput();
        // A selected button means drawing is active, so the click exits it instead of entering.
        if (view.isSelected()) {
            NoteLogger.debug(TAG, "onTuyaBtnClick exitTuya");
            exitTuya(true, null);
            TuyaTrace.finish();
        } else {
            beforeEnterTuya();
            String lastTuyaPath;
            // A previous drawing is reopened only in view mode. Edit mode always starts a new
            // drawing.
            if (isViewMode() && tuyaController != null) {
                lastTuyaPath = tuyaController.getLastTuyaPath();
            } else {
                lastTuyaPath = "";
            }
            TuyaTrace.record(TAG, "onTuyaBtnClick isViewState=" + isViewMode() + ", lastTuyaPath=" + lastTuyaPath);
            // For a non-empty note the cursor is moved to the end first, so the drawing is placed
            // after the existing content at the selection end.
            if (!isNoteEmpty()) {
                setCursorPosition(mLinedEditText.length());
            }
            prepareInsertPosition(mLinedEditText.getSelectionEnd(), true, false, false);
            // reopen the last drawing in view mode, otherwise start a new one
            if (!TextUtils.isEmpty(lastTuyaPath)) {
                openTuya(lastTuyaPath, true);
            } else {
                startNewTuya(true);
            }
        }
    }

    private RelativeLayout alarmPanel;
    private TypedArray darkDividerStyles;

    /**
     * 内容区左右边距 px
     */
    private int horizontalMarginPx;
    private SymbolDraggableButton mSymbolIconButton3;
    private CharacterStyleDraggableButton mFontIconButton;
    private int selectedCheckerId;
    private int selectedSelectorId;
    private boolean mStatusFlag = false;
    public boolean needsFocusRestore = false;
    private float mOffsetValue = 0.0F;
    TextView.OnEditorActionListener mEditorActionListener;

    /**
     * Routes a permission result by request code. Most codes resume the action saved in
     * mPendingAction.
     */
    public void handlePermissionResult(boolean isGranted, int requestCode) {
        NoteLogger.debug("PadEditNoteFragment", "9958--requestCode : " + requestCode + " isGranted : " + isGranted);
        switch (requestCode) {
            case 126:
            case 135:
            case 136:
            case 137:
                // 授权后继续执行之前被挂起的操作
                if (mPendingAction == 1) {
                    showAlarm();
                } else if (mPendingAction == 16) {
                    showCalendarSettings();
                } else if (mPendingAction == 17) {
                    showClockSettings();
                } else if (mPendingAction == 256) {
                    pickImageFromGallery();
                } else if (mPendingAction == 272) {
                    capturePicture(true);
                } else if (mPendingAction == 257) {
                    selectPicture();
                } else if (mPendingAction == 273) {
                    scanCode();
                } else if (mPendingAction == 4096) {
                    handleCalendarEvents();
                } else if (mPendingAction == 4112) {
                    shareNote(mIsEditable);
                }

                break;
            case 131:
                // Runs only in edit or add mode, only when granted, and only when action 16 is
                // pending.
                if (("edit".equals(mState) || "add".equals(mState)) && isGranted && mPendingAction == 16) {
                    showCalendarSettings();
                    needsFocusRestore = true;
                }
                break;
            case 132:
                if (("edit".equals(mState) || "add".equals(mState)) && isGranted) {
                    scanCode();
                }
                break;
            case 128:
                if (("edit".equals(mState) || "add".equals(mState)) && isGranted) {
                    // The permission dialog is dismissed before the pending action resumes.
                    // needsFocusRestore is set even when no listed action is pending.
                    dismissDialog(mPermissionDialog, false);
                    if (mPendingAction == 1) {
                        showAlarm();
                    } else if (mPendingAction == 16) {
                        showCalendarSettings();
                    }
                    needsFocusRestore = true;
                }
                break;
            case 129:
                NoteLogger.debug(TAG, "<afterPermissionRequest> calendar granted: " + isGranted);
                // The delay depends on the grant result, and dismissal is posted rather than run
                // at once. If mHandler is null, the panel stays open and only a warning is logged.
                long delay = CalendarPermissionHelper.getPostDelay(activity,isGranted);
                if (mHandler != null) {
                    mHandler.postDelayed(this::dismissPanel,delay);
                } else {
                    NoteLogger.warn(TAG,"<afterPermissionRequest> mHandler is null");
                }
                break;
        }
    }

    public CharacterStyleDraggableButton getCharacterStyleButton(){
        return mFontIconButton;
    }

    @Override
    protected void showTitleMode() {
        initSecondaryLayout();
        rootLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        alarmPanel.setVisibility(View.GONE);
    }

    @Override
    protected void handleExternalShare() {
        String newTxt = mShareData.getExternalShareText();
        // Null or empty share text ends the method, and the title is ignored even when one was
        // given.
        if (TextUtils.isEmpty(newTxt)) {
            return;
        }
        String newTitle = mShareData.getExternalShareTitle();
        insertExternalShare(newTitle, newTxt);
        updateKeyboardState();
    }

    /**
     * Returns the inherited mCharacterStyleButton, not mFontIconButton.
     */
    public CharacterStyleDraggableButton getCharacterStyleButtonAlt() {
        return mCharacterStyleButton;
    }

    @Override
    public void dismissPopupIfShowing() {
        if (mCommandHelper != null && mCommandHelper.isShowing()) {
            mCommandHelper.dismiss();
        }
    }

    @Override
    public int getKeyboardOffset(boolean isShown) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)contentContainer3.getLayoutParams();
        int topMargin = computeTopOffset(isShown);
        return topMargin - params.topMargin;
    }

    @Override
    protected void openPicture(String path, MotionEvent event) {
        // The touch index is reset before any early return, so a null path still clears it.
        mTouchedIndex = -1;
        if (path == null) return;

        NoteLogger.debug(TAG,"onTouch : pictureName=" + path);

        FileUtils fileUtils = FileUtils.getInstance(mContext);
        // path is relative to the notes directory.
        mPictureName = path;
        mPicturePath = fileUtils.getNotesPath(".vivoNotes") + "/" + path;
        File picFile = new File(mPicturePath);
        // If the full image is missing, gallery and camera images fall back to their thumbnail.
        // For example, "a_gallery.jpg" becomes "a_gallery_thumb.jpg". mPicturePath keeps the full
        // path and only picFile changes.
        if (!picFile.exists()) {
            if (mPicturePath.contains("_gallery")) {
                String thubPath = mPicturePath.replace("_gallery", "_gallery_thumb");
                picFile = new File(thubPath);
            } else if (mPicturePath.contains("_camara")) {
                String thubPath = mPicturePath.replace("_camara", "_camara_thumb");
                picFile = new File(thubPath);
            }
        }
        // A directory at this path counts as missing.
        if (!picFile.exists() || !picFile.isFile()) {
            // 图片文件不存在
            Toast.makeText(mContext, mContext.getString(R.string.fail_to_load_image), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // A tuya thumbnail path is mapped back to the full image. Both mPicturePath and
            // picFile then point to "_tuya".
            if (mPicturePath != null && mPicturePath.contains("_tuya")) {
                if (mPicturePath.contains("_tuya_thumb")) {
                    mPicturePath = mPicturePath.replace("_tuya_thumb", "_tuya");
                    picFile = new File(mPicturePath);
                }
                // A locked note goes to handleLockedEdit and never reaches the tuya editor.
                if (mIsLocked) {
                    handleLockedEdit();
                    return;
                }
                prepareTuyaEdit();
                if (!canEditTuya()) {
                    return;
                }
                editTuya(mPicturePath, false);
            } else {
                // Super power save blocks the viewer with a toast.
                if (SystemProperties.getBoolean("sys.super_power_save", false)) {
                    Toast.makeText(mContext, mContext.getString(R.string.pad_super_pwsave_tips), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                ArrayList<String> imageList = new ArrayList<>();
                Pattern p = NoteInfo.PICTURE_PATTERN;
                // This collects every picture in the note text in order. A null editor gives empty
                // text, so the list then holds only the touched picture.
                Matcher m = p.matcher(mLinedEditText != null ? mLinedEditText.getText().toString() : "");
                while (m.find()) {
                    String relativePath = m.group();
                    // The pattern has no regex metacharacters, so replaceAll removes it literally.
                    String absPath = relativePath.replaceAll("__END_OF_PART__", "");
                    String imagePath = fileUtils.getNotesPath(".vivoNotes") +
                            "/" + absPath;
                    imageList.add(imagePath);
                }

                // The touched picture is added even when the text did not match it, so the viewer
                // always has it.
                if (!imageList.contains(mPicturePath)) imageList.add(mPicturePath);

                Bundle args = new Bundle();
                int position = imageList.indexOf(fileUtils.getNotesPath(".vivoNotes") + "/"
                        + mPictureName);
                args.putStringArrayList("ImagesUri", imageList);
                args.putInt("Index", position);
                intent.putExtras(args);
                intent.putExtra("BBKNotes", true);

                args.putStringArrayList("ImagesUri", imageList);
                intent.setClass(activity, PhotoViewActivity.class);
                // This is cleared before the launch and stays cleared even if the launch throws.
                mShouldSave = false;

                // A launch failure is only logged and the user sees nothing.
                try {
                    activity.startActivityForResult(intent,
                            3000);
                } catch (Exception e) {
                    NoteLogger.exception(TAG,
                            "com.vivo.gallery.ACTION_VIEW FAILED!!!", e);
                }
            }
        }
    }

    /**
     * Builds and shows the style popup for a symbol span or a split-line span anchored on the
     * editor. edittingSpan must not be null.
     */
    /** The span whose style popup is open, and the style its kind had when the popup opened. */
    AdjustableSpan adjustTarget;
    private final SpanAdjustHelper.SpanState mSpanState = new SpanAdjustHelper.SpanState();

    protected void showSpanAdjustPopup(boolean isOpenSymbolEditPop, boolean isOpenSplitLineEditPop, AdjustableSpan edittingSpan, int padding, int margin, Rect rect, boolean cursorVisible) {
        final boolean isSymbolPopup = isOpenSymbolEditPop;
        final boolean isSplitLinePopup = isOpenSplitLineEditPop;
        adjustTarget = edittingSpan;

        RelativeLayout symbolSpanLayout, itemLayout, applyAllLayout;
        TextView spanLevelTv1, spanLevelTv2, spanLevelTv3;
        TextView lineLevelTv1, lineLevelTv2, lineLevelTv3, alertSpanTv;
        final ImageView applyIconImage;
        RadioGroup styleContainer;
        VRadioButton moveRb, grayRb, blueRb, orangeRb, blackRb;
        SeekBar.OnSeekBarChangeListener styleSeekListener;
        SeekBar.OnSeekBarChangeListener colorSeekListener;

        NoteLogger.debug(TAG,"span = " + edittingSpan + ", isOpenSymbolEditPop= " + isOpenSymbolEditPop + ", isOpenSplitLineEditPop= " + isOpenSplitLineEditPop);
        // Any earlier popup is dismissed first, so only one adjust popup exists at a time.
        if (mSpanAdjustPopup != null) {
            mSpanAdjustPopup.dismiss();
            mSpanAdjustPopup =null;
        }
        // The flag stays false while the new popup is being built and is set to true only after it
        // is shown.
        SpanAdjustHelper.setPopupShowing(false);

        View view = View.inflate(activity, R.layout.practical_edit_pop_layout, null);
        mSpanAdjustPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mSpanAdjustPopup.setOverlapAnchor(true);

        // From here on, currentFontSize holds the color int that tints both seek bar thumbs.
        currentFontSize = edittingSpan.getColor();
        boolean isLineDivider = edittingSpan instanceof LineDividerSpan;
        if (isLineDivider && !DisplayUtils.sIsNightMode) {
            SpanColorOption currentStyle = DividerStyleMapping.getColorStyle(currentFontSize);
            //浅色模式下灰色分割线以黑色显示
            if (DividerColor.GRAY.equals(currentStyle)) {
                currentFontSize = DividerColor.BLACK.getColorInt();
            }
        }
        symbolSpanLayout = (RelativeLayout) view.findViewById(R.id.symbol_style_layout);
        lineSpacingSeekBar = (AppCompatSeekBar) view.findViewById(R.id.style_seek_bar);
        // The style bar has levels 0 to 3 and the alpha bar has levels 0 to 2. The level labels
        // below cover only 0 to 2.
        lineSpacingSeekBar.setMax(3);
        DisplayUtils.switchNightmode(lineSpacingSeekBar, 0);
        lineSpacingSeekBar.setThumb(createDotDrawable(currentFontSize));
        alertSpanTv = (TextView) view.findViewById(R.id.span_style_title);
        FontUtils.setTypefaceWeight(alertSpanTv, FontUtils.FontWeight.LEGACY_W650);
        spanLevelTv1 = (TextView) view.findViewById(R.id.span_level_tv1);
        spanLevelTv2 = (TextView) view.findViewById(R.id.span_level_tv2);
        spanLevelTv3 = (TextView) view.findViewById(R.id.span_level_tv3);
        itemLayout = (RelativeLayout) view.findViewById(R.id.split_line_layout);
        alphaSeekBar = (AppCompatSeekBar) view.findViewById(R.id.alpha_button);
        DisplayUtils.switchNightmode(alphaSeekBar, 0);
        alphaSeekBar.setThumb(createDotDrawable(currentFontSize));
        alphaSeekBar.setMax(2);
        int splitLevel;
        // Both bars receive the same span level. The alpha bar's max is 2, so a level of 3 is
        // clamped and shows as 2 there.
        lineSpacingSeekBar.setProgress(splitLevel = edittingSpan.getLevel());
        alphaSeekBar.setProgress(splitLevel);
        lineLevelTv1 = (TextView) view.findViewById(R.id.alpha_low_tv);
        lineLevelTv2 = (TextView) view.findViewById(R.id.alpha_medium_tv);
        lineLevelTv3 = (TextView) view.findViewById(R.id.alpha_high_tv);

        TextView symbolSpanTitle = (TextView) view.findViewById(R.id.title);

        TextView selectedLevelTv;
        int defaultColor = mContext.getResources().getColor(R.color.default_span_param_color);
        int selectedColor = mContext.getResources().getColor(R.color.default_span_param_selected_color);
        // A level outside 0 to 2 leaves all three line labels in the default color.
        switch (edittingSpan.getLevel()) {
            case 0:
                selectedLevelTv = lineLevelTv1;
                selectedLevelTv.setTextColor(selectedColor);
                break;
            case 1:
                selectedLevelTv = lineLevelTv2;
                selectedLevelTv.setTextColor(selectedColor);
                break;
            case 2:
                selectedLevelTv = lineLevelTv3;
                selectedLevelTv.setTextColor(selectedColor);
                break;
        }
        applyAllLayout = (RelativeLayout) view.findViewById(R.id.apply_all_layout);
        FontUtils.setPaintWeight(alertSpanTv.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(spanLevelTv1.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(spanLevelTv2.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(spanLevelTv3.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(lineLevelTv3.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(lineLevelTv1.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        FontUtils.setPaintWeight(lineLevelTv2.getPaint(), FontUtils.FontWeight.LEGACY_W650);

        applyIconImage = (ImageView) view.findViewById(R.id.apply_icon_all);
        DisplayUtils.switchNightmode(applyIconImage, 0);

        // The listener is called once by hand with fromUser false so the labels match the span
        // level. If both flags are true, the split-line block below sets the title and visibility
        // last.
        if (isSymbolPopup) {
            symbolSpanLayout.setVisibility(View.VISIBLE);
            symbolSpanTitle.setText(mContext.getResources().getText(R.string.span_style_title));
            itemLayout.setVisibility(View.INVISIBLE);
            styleSeekListener = createStyleSeekListener(alertSpanTv, spanLevelTv1, spanLevelTv2, spanLevelTv3, selectedColor, defaultColor, edittingSpan, applyIconImage);
            styleSeekListener.onProgressChanged(lineSpacingSeekBar, edittingSpan.getLevel(), false);
        }
        styleContainer = (RadioGroup) view.findViewById(R.id.radio_group);
        if (isSplitLinePopup) {
            itemLayout.setVisibility(View.VISIBLE);
            symbolSpanTitle.setText(mContext.getResources().getText(R.string.split_line_style_title));
            symbolSpanLayout.setVisibility(View.INVISIBLE);
            colorSeekListener = createColorSeekListener(lineLevelTv1, lineLevelTv2, lineLevelTv3, selectedColor, defaultColor, edittingSpan, applyIconImage);
            colorSeekListener.onProgressChanged(alphaSeekBar, edittingSpan.getLevel(), false);
        }
        // Above the sixth font scale step, the radio group and apply-all row get fixed margins.
        if (StaticUtils.getFontScale() > FontUtils.fontScales[5]) {
            ((ViewGroup.MarginLayoutParams) styleContainer.getLayoutParams()).topMargin = DisplayUtils.dpToPx(10f);
            ((ViewGroup.MarginLayoutParams) applyAllLayout.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(10f);
            ((ViewGroup.MarginLayoutParams) applyAllLayout.getLayoutParams()).topMargin = DisplayUtils.dpToPx(30f);
        }
        // Buttons go in the order gray, blue, orange, mint, black. applyRadioButtonDrawables
        // receives them in that order.
        VRadioButton[] lineStyleRbList = new VRadioButton[5];
        grayRb = (VRadioButton) view.findViewById(R.id.line_gray);
        blueRb = (VRadioButton) view.findViewById(R.id.line_blue);
        orangeRb = (VRadioButton) view.findViewById(R.id.line_orange);
        moveRb = (VRadioButton) view.findViewById(R.id.line_mint);
        blackRb = (VRadioButton) view.findViewById(R.id.line_black);
        lineStyleRbList[0] = grayRb;
        lineStyleRbList[1] = blueRb;
        lineStyleRbList[2] = orangeRb;
        lineStyleRbList[3] = moveRb;
        lineStyleRbList[4] = blackRb;

        // The dark style set is used only for a split-line popup on a LineDividerSpan in light
        // mode. Every other case uses the light set.
        if (isSplitLinePopup && !DisplayUtils.sIsNightMode && edittingSpan instanceof LineDividerSpan) {
            applyRadioButtonDrawables(lineStyleRbList, darkDividerStyles, mContext, false);
        } else {
            applyRadioButtonDrawables(lineStyleRbList, lightDividerStyles, mContext, false);
        }
        // These defaults only last until check(checkerId) runs the listener. After that they
        // follow the checked button.
        selectedCheckerId = R.id.line_gray;
        selectedSelectorId = R.drawable.btn_icon_all_check;
        applyIconImage.setImageResource(R.drawable.btn_icon_all_check);
        // A tap toggles apply-to-all and always marks the editor as changed. The icon is swapped
        // only when it becomes selected.
        applyIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLinedEditText != null) {
                    setContentChanged(true);
                }
                applyIconImage.setSelected(!applyIconImage.isSelected());
                if (applyIconImage.isSelected()) {
                    applyIconImage.setImageResource(selectedSelectorId);
                    NoteLogger.debug(TAG,"apply one style to all spans ");
                }

                // The level is read from whichever bar belongs to the open popup type.
                int level = isSymbolPopup ? lineSpacingSeekBar.getProgress() : alphaSeekBar.getProgress();
                SpanColorOption style;
                if (isSymbolPopup) {
                    style = DividerColorUtils.getColorStyleByCheckerId(selectedCheckerId);
                } else {
                    style = DividerStyleMapping.getColorStyleByCheckerId(selectedCheckerId);
                }
                SpanAdjustHelper.applyStyleToAll(PadEditNoteFragment.this, mLinedEditText, isSymbolPopup ? 0 : 1,
                        mSpanState, level, style.getKeyInt(), applyIconImage.isSelected());
                if (isSplitLinePopup) {
                    FeatureUnlockUtils.reportEvent("040|83|16|10",true,"type","3");
                } else if (isSymbolPopup) {
                    FeatureUnlockUtils.reportEvent("040|83|16|10",true,"type","2");
                }
            }
        });

        // The initial state comes from SpanAdjustHelper. setSelected does not run the click
        // listener.
        applyIconImage.setSelected(SpanAdjustHelper.isApplyToAll());

        // This listener is registered before styleContainer.check(checkerId) below, so that
        // initial check already runs it. It then writes the span's current style back through
        // SpanAdjustHelper. If the layout had already checked the same id, RadioGroup does not
        // fire it.
        styleContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedCheckerId = checkedId;
                SpanColorOption currentColorStyle;
                if (isSymbolPopup) {
                    currentColorStyle = DividerColorUtils.getColorStyleByCheckerId(selectedCheckerId);
                } else {
                    currentColorStyle = DividerStyleMapping.getColorStyleByCheckerId(selectedCheckerId);
                }

                // The thumb color is recomputed from the chosen style. In light mode, a gray
                // divider is again shown as black.
                currentFontSize = currentColorStyle.getKeyInt();
                if (edittingSpan instanceof LineDividerSpan && !DisplayUtils.sIsNightMode
                        && currentColorStyle.equals(DividerColor.GRAY)) {
                    currentFontSize = DividerColor.BLACK.getColorInt();
                }
                if (isSymbolPopup) {
                    selectedSelectorId = DividerColorUtils.getSelectorIdByColorStyle(currentColorStyle);
                } else {
                    selectedSelectorId = DividerStyleMapping.getSelectorIdByColorStyle(currentColorStyle);
                }
                int level = isSymbolPopup ? lineSpacingSeekBar.getProgress() : alphaSeekBar.getProgress();
                boolean updated = false;
                // With apply-to-all selected, every span of this kind is restyled. Otherwise only
                // SpanAdjustHelper's current span changes. Type 0 means symbol spans and type 1
                // means split lines.
                if (applyIconImage.isSelected()) {
                    updated = SpanAdjustHelper.applyStyleToAll(PadEditNoteFragment.this, mLinedEditText, isSymbolPopup ? 0 : 1,
                            mSpanState, level, currentColorStyle.getKeyInt(), true);
                    applyIconImage.setImageResource(selectedSelectorId);
                } else {
                    updated = SpanAdjustHelper.applyStyleToSpan(PadEditNoteFragment.this, mLinedEditText, SpanAdjustHelper.getCurrentSpan(), level, currentColorStyle.getKeyInt());
                }
                if (SpanAdjustHelper.isStyleChanged(mSpanState, isSymbolPopup ? 0 : 1, applyIconImage.isSelected(), currentFontSize, level)) {
                    if (mLinedEditText != null) {
                        setContentChanged(true);
                    }
                }

                // Content and save state are only touched when the helper reports that a span
                // really changed.
                if (updated) {
                    PadEditNoteFragment.this.setContentChanged(true);
                    PadEditNoteFragment.this.updateSaveState(true);
                }

                lineSpacingSeekBar.setThumb(createDotDrawable(PadEditNoteFragment.this.currentFontSize));
                alphaSeekBar.setThumb(createDotDrawable(PadEditNoteFragment.this.currentFontSize));
                String subType;
                if (isSplitLinePopup) {
                    subType = "3";
                } else if (isSymbolPopup) {
                    subType = "2";
                } else {
                    subType = "-1";
                }
                // 上报选中的颜色按钮
                if (checkedId == R.id.line_gray) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","1","type",subType);
                } else if (checkedId == R.id.line_blue) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","2","type",subType);
                } else if (checkedId == R.id.line_orange) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","3","type",subType);
                } else if (checkedId == R.id.line_mint) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","4","type",subType);
                } else if (checkedId == R.id.line_black) {
                    FeatureUnlockUtils.reportEvent("040|83|14|10",true,"btm_name","5","type",subType);
                }
            }
        });

        int color = edittingSpan.getColor();
        int checkerId;
        if (isSymbolPopup) {
            checkerId = DividerColorUtils.getCheckerIdByColor(color);
        } else {
            checkerId = DividerStyleMapping.getCheckerIdByColor(color);
        }
        // This check triggers the listener above. That replaces the default selectedCheckerId and
        // selectedSelectorId with the values for the span's own color.
        styleContainer.check(checkerId);

        // location[0] and location[1] are the show position. location[2] and location[3] are the
        // pivot for the scale transition.
        int[] location = new int[4];
        SpanAdjustHelper.computePopupLocation(location, rect, padding, margin, mLinedEditText, mSpanAdjustPopup, isSymbolPopup);

        PopupScaleTransition anim = new PopupScaleTransition(location[2], location[3]);
        mSpanAdjustPopup.setEnterTransition(anim);
        mSpanAdjustPopup.setExitTransition(anim);
        mSpanAdjustPopup.showAtLocation(mLinedEditText, Gravity.NO_GRAVITY, location[0],
                location[1]);
        // The input method mode is set after showing, and update() applies it to the live window.
        mSpanAdjustPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mSpanAdjustPopup.update();
        // On dismiss, helper state 2 is reset to 0. The panel drawable follows the chosen color
        // only when apply-to-all is selected, and falls back to id 0 otherwise. Cursor visibility
        // is restored to what the caller passed.
        mSpanAdjustPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                NoteLogger.debug(TAG,"onDismiss pop window");
                if (SpanAdjustHelper.getState() == 2) {
                    SpanAdjustHelper.setState(0);
                }
                if (applyIconImage.isSelected()) {
                    if (isSymbolPopup) {
                        mSymbolPanelDrawableId = DividerColorUtils.getPanelDrawableId(selectedCheckerId);
                    } else {
                        mDividerPanelDrawableId = DividerStyleMapping.getPanelDrawbleID(
                                selectedCheckerId);
                    }
                } else {
                    if (isSymbolPopup) {
                        mSymbolPanelDrawableId = DividerColorUtils.getPanelDrawableId(0);
                    } else {
                        mDividerPanelDrawableId = DividerStyleMapping.getPanelDrawbleID(0);
                    }
                }
                mLinedEditText.setCursorVisible(cursorVisible);

            }
        });
        if (mSpanAdjustPopup.isShowing()) {
            NoteLogger.debug(TAG,"pop window showing = " + mSpanAdjustPopup.isShowing());
        }
        SpanAdjustHelper.setPopupShowing(true);
    }

    public void refreshSkin(){
        // Skinning needs the content root. Skin buttons are created lazily on the first call.
        if (contentRoot == null) {
            NoteLogger.error(TAG,
                    "changeSkinOperation fragment is not initialized, layout is null!");
            return;
        }

        if (colorPanel == null) {
            initSkinButtons();
        }
        // The skin buttons' panel and the page take the note's skin.
        colorPanel.setBackgroundColor(ListenerUtils.getSkinColor(mSLHelper.getNoteInfo().getSkinId()));
        applyNoteSkinBg(getCurrentSkin());

        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "6");
        FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "7");
    }

    @Override
    public ViewGroup getRootLayout() {
        return contentRoot;
    }

    @Override
    protected void applyHorizontalMargin(int marginDp) {
        // This does nothing until mEditText exists. The top, editor and bottom params must already
        // be set.
        if (mLinedEditText == null) {
            return;
        }
        horizontalMarginPx = DisplayUtils.dpToPx(marginDp);

        topLayoutParams.setMarginStart(horizontalMarginPx);
        topLayoutParams.setMarginEnd(horizontalMarginPx);
        mTopLayout.setLayoutParams(topLayoutParams);

        mEditTextParams.setMarginStart(horizontalMarginPx);
        mEditTextParams.setMarginEnd(horizontalMarginPx);
        mLinedEditText.setLayoutParams(mEditTextParams);

        bottomLayoutParams.setMarginStart(horizontalMarginPx);
        bottomLayoutParams.setMarginEnd(horizontalMarginPx);
        bottomLayout2.setLayoutParams(bottomLayoutParams);


        if (ceilingRecordHolder != null) {
            ceilingRecordHolder.updateRecordLayout();
        }

        //AI功能菜单
        if (aiRootView != null){
            ViewGroup.LayoutParams layoutParams = aiRootView.getLayoutParams();
            // Only FrameLayout params get the margins. Other params are set back unchanged.
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                frameParams.setMarginStart(horizontalMarginPx+DisplayUtils.dpToPx(10f));
                frameParams.setMarginEnd(horizontalMarginPx+DisplayUtils.dpToPx(10f));
            }
            aiRootView.setLayoutParams(layoutParams);
        }
    }
    private ViewGroup highlightContainer;
    private StyleButton boldButton2;
    private ViewStub blurStub;
    private View bottomSpacer;

    public View findVisibleLayout() {
        // Panels are checked in a fixed order and the first visible one wins. The caller hides
        // only that one, so at most one panel closes per focus gain.
        if (fontStylePanel != null && fontStylePanel.getVisibility() == View.VISIBLE) {
            return fontStylePanel;
        }

        if (mCenterPanel != null && mCenterPanel.getVisibility() == View.VISIBLE) {
            return mCenterPanel;
        }

        if (bottomContainer != null && bottomContainer.getVisibility() == View.VISIBLE) {
            return bottomContainer;
        }

        if (dividerPanel != null && dividerPanel.getVisibility() == View.VISIBLE) {
            return dividerPanel;
        }

        return null;
    }

    @Override
    protected void updateTitleVisibility(boolean show) {
        // Nothing happens until title view, session and both edit fields exist.
        if (titleView != null && mSLHelper != null && mLinedEditText != null && mTitleEditText != null) {
            boolean emptyNote = isNoteEmpty();
            // finishState moves between 1 and 2 only here. It drops from 2 to 1 when checkContent
            // turns false and rises from 1 to 2 when show is still true. Each move calls
            // updateFinishState once.
            if (finishState == 2 && !emptyNote) {
                finishState = 1;
                updateFinishStatus(false);
            }

            // A request to show is cancelled whenever checkContent reports false.
            show = show && emptyNote;
            if (show && finishState == 1) {
                finishState = 2;
                updateFinishStatus(true);
            }

            titleView.updateFinishTextColor(isNoteEmpty(), show);
        }
    }

    @Override
    public boolean isSyncing() {
        SyncState currentState = syncState;
        return currentState != null && currentState.isSyncing();
    }

    @Override
    public void editTuya(String text, boolean realPlay) {
        NoteLogger.debug("PadEditNoteFragment", "editTuya");
        if (tuyaController != null) {
            tuyaController.attach(activity);
            // The hint is shown again each time the handwriting popup is dismissed. The listener
            // is set before super.editTuya runs.
            tuyaController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showTuYaHint();
                }
            });
        }

        super.editTuya(text, realPlay);
    }

    /**
     * Focusable-in-touch-mode is cleared too, otherwise a tap would give the field focus again.
     */
    public void disableEditFocus() {
        if (mLinedEditText != null) {
            mLinedEditText.clearFocus();
            mLinedEditText.setFocusable(false);
            mLinedEditText.setFocusableInTouchMode(false);
        }

        if (mTitleEditText != null) {
            mTitleEditText.clearFocus();
            mTitleEditText.setFocusable(false);
            mTitleEditText.setFocusableInTouchMode(false);
        }
    }

    public void onMarkNotesClick() {
        NoteLogger.debug("PadEditNoteFragment", "mark notes btn click");
        NotesUtils.toggleStamp(mSLHelper, mShareCallback::showResult);
        FeatureUnlockUtils.reportEvent("013|019|01|040", true, "module_name", "1");
        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "2");
    }

    @Override
    public void refreshView() {
        reloadNote();
        invalidateContent();
    }

    @Override
    protected void setBackgroundAlpha(int alpha) {
        if (backgroundImage == null) {
            return;
        }
        Drawable background = backgroundImage.getBackground();
        // Only BitmapDrawable layers take the alpha. Other layers, and a background that is not a
        // LayerDrawable, are left unchanged.
        if (background != null && background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            int layerCount = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < layerCount; i++) {
                if (layerDrawable.getDrawable(i) instanceof BitmapDrawable) {
                    ((BitmapDrawable) layerDrawable.getDrawable(i)).setAlpha(alpha);
                }
            }
        }
    }

    public void onNoteTextReceived(TextEvent event) {
        if (event != null) {
            String message = event.getText();
            showTextWarning(message);
        }
    }

    public void onAddNoteClick() {
        // The recorder is stopped and the exiting flag set even when there is no save callback and
        // the method returns early.
        if (mRecorderManager != null) {
            mRecorderManager.stopRecording();
        }
        setExiting(true);
        if (mSLHelper == null) {
            return;
        }

        boolean emptyNote;
        // A title with any non-whitespace text makes the note non-empty, without checking the
        // content. Otherwise a missing or whitespace-only content field counts as empty.
        if (mTitleEditText != null && !TextUtils.isEmpty(mTitleEditText.getText().toString().trim())) {
            emptyNote = false;
        } else {
            emptyNote = mLinedEditText == null || TextUtils.isEmpty(mLinedEditText.getText().toString().trim());
        }

        // The first argument is true only when openMode is "add".
        saveAndReport("add".equals(mState), "4", emptyNote);
        exitEdit();
    }

    @Override
    protected void enableAllButtons() {
        NoteLogger.debug("PadEditNoteFragment", "==enableAllButton==");
        // With more than one child the title is always shown. In edit or add state it is hidden
        // only when both editor and title are empty. If there is no editor, the title visibility
        // is not updated.
        if (editContainer.getChildCount() > 1) {
            updateTitleVisibility(true);
        } else if ("edit".equals(mState) || "add".equals(mState)) {
            if (mLinedEditText != null) {
                if (mLinedEditText.getText().length() <= 0 && mTitleEditText.getText().length() <= 0) {
                    updateTitleVisibility(false);
                } else {
                    updateTitleVisibility(true);
                }
            }
        } else {
            updateTitleVisibility(true);
        }
        undoButton.setEnabled(true);
        redoButton.setEnabled(true);
        closeImageView.setEnabled(true);
        rootLayout.setEnabled(true);
        titleBarLayout.setClickable(true);
    }

    @Override
    protected void inflateButtonStub() {
        if (listenLayout == null) {
            return;
        }

        // The stub is inflated only while listenButton is null, because a ViewStub cannot be
        // inflated a second time. The stub is looked up lazily on the first call.
        if (listenButton == null) {
            if (blurStub != null) {
                blurStub.inflate();
                listenButton = (VButton) listenLayout.findViewById(R.id.listen);
            } else {
                blurStub = listenLayout.findViewById(R.id.listen_blur_layout);
                blurStub.inflate();
                listenButton = (VButton) listenLayout.findViewById(R.id.listen);
            }
        }
    }

    @Override
    protected void showSecondaryDialog() {
        // A dialog that is already showing is not rebuilt. The previous instance is passed in, and
        // show is skipped while the activity is finishing.
        if (alarmDialog != null && alarmDialog.isShowing()) {
            return;
        }
        alarmDialog = DialogUtils.getInstance().createSecondaryDialog(activity, alarmDialog, dialogClickListener);
        if (alarmDialog != null && !activity.isFinishing()) {
            alarmDialog.show();
        }
    }

    public void setupEditListeners() {
        View editView = inflateEditView("");

        mTitleEditText.setOnTouchListener(editTouchListener);
        mTitleEditText.setOnEditorActionListener(editorActionListener);
        mTitleEditText.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so default text selection does not start
                // while in "view" state.
                return "view".equals(mState);
            }
        });
        addEditorView(editView, -1);
        mTitleEditText.setOnFocusChangeListener(this::onEditFocusChange);
        // setHandwritingBoundsOffsets exists from API 34. Zero offsets keep stylus handwriting to
        // each field's own bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mTitleEditText.setHandwritingBoundsOffsets(0.0F, 0.0F, 0.0F, 0.0F);
            mLinedEditText.setHandwritingBoundsOffsets(0.0F, 0.0F, 0.0F, 0.0F);
        }

        mTitleEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                releasePendingRequest();
            }
        });
        ViewCompat.setAccessibilityDelegate(mTitleEditText, new AccessibilityDelegateCompat() {
            @Override
            public boolean performAccessibilityAction(View host,
                                                      int action, Bundle args) {
                // With TalkBack on, any accessibility action makes the title focusable again, for
                // example after disableEditFocus. The cursor is placed at the end of the text.
                if (AccessibilityUtils.talkBackEnabled) {
                    mTitleEditText.setFocusable(true);
                    mTitleEditText.setFocusableInTouchMode(true);
                    mTitleEditText.setSelection(mTitleEditText.getText().length());
                    mTitleEditText.setCursorVisible(true);
                    mTitleEditText.requestFocus();
                }
                return super.performAccessibilityAction(host, action, args);

            }
        });
        EditorToolHelper.init(activity, mScrollView, mLinedEditText, contentView, null, (BiConsumer<Integer, Integer>) (itemId, styleId) -> onToolItemClick(itemId, styleId),
                (IActionCustomer<Integer, Boolean>) (styleId, execAfterUI) -> onToolAction(styleId, execAfterUI));
        mLinedEditText.setBottomFunLayoutList(Collections.<View>singletonList(getBottomFunctionLayout()));
    }

    void onEditFocusChange(View v, final boolean hasFocus) {
        if (hasFocus) {
            // Focus on either field closes whichever bottom panel is open.
            View visibleLayout = findVisibleLayout();
            if (visibleLayout != null) {
                visibleLayout.setVisibility(View.GONE);
            }
            showEditorHistory();
        }

        NoteLogger.debug("PadEditNoteFragment", "Synergy_Notes onFocusChange v:" + v + " hasFocus:" + hasFocus);
        releasePendingRequest();
        boolean synergyCompleted = SynergyStateMachine.getInstance().getCurrentState() instanceof IdleState && !SynergyStateMachine.getInstance().isStopped();
        if (!synergyCompleted) {
            setToolbarExpanded(false);
        }
        setToolbarExpanded(false);

        // Deferred with post, so the selection is read after the current focus event has been
        // handled.
        v.post(new Runnable() {
            @Override
            public void run() {
                // Focused field: -1 none, 0 content, 1 title
                int focusedField = -1;
                int selStart = 0;
                int selEnd = 0;
                if (v == mLinedEditText) {
                    if (hasFocus) {
                        mLinedEditText.setFocusable(true);
                        selStart = mLinedEditText.getSelectionStart();
                        selEnd = mLinedEditText.getSelectionEnd();
                        // A negative index means there is no selection. It is reset to 0 so the
                        // note and synergy always receive indices of 0 or more.
                        if (selStart < 0 || selEnd < 0) {
                            mLinedEditText.setSelection(0);
                            mLinedEditText.requestFocus();
                            selStart = 0;
                            selEnd = 0;
                        }
                        if (mLinedEditText != null && !mIsReadOnly && !isHandwritingMode()) {
                            mLinedEditText.setCursorVisible(true);
                        }
                        TempletScrollHelper.scrollToCursor(mLinedEditText, mScrollView);
                        focusedField = 0;
                    } else {
                        mLinedEditText.clearFocus();
                    }
                    NoteLogger.debug("PadEditNoteFragment", "<onFocusChange> selectionEnd: " + selEnd + ", mState: " + mState);

                } else if (v == mTitleEditText) {
                    if (hasFocus) {
                        // While the title has focus, attach and highlight are disabled and dimmed
                        // to 0.3, and alignment is not allowed.
                        attachImageView.setEnabled(false);
                        attachImageView.setAlpha(0.3f);
                        highlightContainer.setEnabled(false);
                        highlightContainer.setAlpha(0.3f);
                        alignmentAllowed = false;
                        focusedField = 1;
                        selStart = mTitleEditText.getSelectionStart();
                        selEnd = mTitleEditText.getSelectionEnd();
                        if (selStart < 0 || selEnd < 0) {
                            mTitleEditText.setSelection(0);
                            selStart = 0;
                            selEnd = 0;
                        }
                    } else {
                        // On title blur, attach stays disabled in read-only or tuya mode.
                        // Highlight and alignment are always restored.
                        if (!(mIsReadOnly || isTuyaMode())) {
                            attachImageView.setEnabled(true);
                            attachImageView.setAlpha(1f);
                        }
                        highlightContainer.setEnabled(true);
                        highlightContainer.setAlpha(1f);
                        alignmentAllowed = true;
                    }
                    NoteLogger.debug("PadEditNoteFragment", "<onFocusChange> mTitleEdit selectionEnd: " + selEnd + ", mState: " + mState);
                }
                // The note keeps focus type and selection only when a session and note exist.
                // Synergy is updated either way.
                if (mSLHelper != null && mSLHelper.getNoteInfo() != null) {
                    mSLHelper.getNoteInfo().setSelectionLocate(focusedField);
                    mSLHelper.getNoteInfo().setSelectionStart(selStart);
                    mSLHelper.getNoteInfo().setSelectionEnd(selEnd);
                }
                NoteSynergyHelper.getInstance().updateSelection(focusedField, selStart, selEnd);
            }
        });
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    @Override
    public void updateToolbarState(final SparseArray styleState) {
        updateFormatButtons(styleState);
        Integer defaultState = 0;
        // Key 9 drives the header button and view even when styleToolbar is null. A missing key
        // reads as 0, which means inactive.
        boolean hasHeaderType1 = ((Integer) styleState.get(9, defaultState)).intValue() == 1;
        headerTypeButton.setActiveState(hasHeaderType1);
        headerTypeView.setSelected(hasHeaderType1);
        if (boldButton == null) {
            return;
        }
        // Ids 1 to 21 are scanned but only 1 to 8 map to controls. The rest fall to default and
        // are ignored.
        for (int id = 1; id <= 21; id++) {
            boolean isActive = ((Integer) styleState.get(id, defaultState)).intValue() == 1;
            switch (id) {
                case 1:
                    boldButton.setActiveState(isActive);
                    break;
                case 2:
                    headingTwoButton.setActiveState(isActive);
                    break;
                case 3:
                    mUnderlineStyleButton.setActiveState(isActive);
                    break;
                case 4:
                    listButton.setActiveState(isActive);
                    break;
                case 5:
                    styleButton.setActiveState(isActive);
                    break;
                case 6:
                    // Key 6 carries a size value, not an on/off flag, and defaults to 1 when
                    // absent. -1 leaves the bar where it is, and the progress is written only when
                    // it differs.
                    int fontSizeChecked = (Integer) styleState.get(id, Integer.valueOf(1));
                    if (-1 != fontSizeChecked) {
                        if (fontSizeSeekBar.getProgress() != fontSizeChecked) {
                            fontSizeSeekBar.setProgress(fontSizeChecked);
                        }
                    }
                    break;
                case 7:
                    checklistButton.setActiveState(isActive);
                    break;
                case 8:
                    boldButton2.setActiveState(isActive);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void showConfirmDialog() {
        // The dialog is built once and reused on later calls. The positive button clears the
        // network tip flag before requesting permissions.
        if (confirmDialog == null) {
            confirmDialog = new DialogBuilder(activity, -2).setTitle(2131756771)
                    .setMessage(2131756386)
                    .setPositiveButton(2131755752, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotesUtils.editAccessTipsPrefs(mContext);
                            PermissionUtils.requestNotesPermissions(activity);
                        }
                    })
                    .setNegativeButton(2131755768, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog(confirmDialog);
                        }
                    }).create();
        }

        showDialogSafely(confirmDialog);
    }

    public void refreshEditorState() {
        if (mLinedEditText != null) {
            BitmapCacheHelper.getInstance(mContext).clearAllCache();
            HalfBitmapCache.getInstance().clearAllCache();
            if (aiRootView != null) {
                // The AI panel works on the refreshed editor.
                aiRootView.setContent(mLinedEditText);
                aiRootView.setScrollView(mScrollView);
            }
            // Runs 50 ms later. isAdded guards against the fragment having been detached during
            // the delay.
            mLinedEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // The picture caches were cleared above: the pictures are drawn again.
                    mLinedEditText.invalidate();
                    refreshToolbar();
                    if (mScrollView != null) {
                        mScrollView.refreshContent();
                    }
                    refreshTopButtons();
                    if (titleView != null && syncState != null) {
                        boolean noContent = isNoteEmpty();
                        titleView.updateIcons(noContent, syncState.isSyncing());
                    }
                    onEditorRefreshed();
                }

            }, 50);
        }

        // While syncing, icons are set at once instead of waiting for the delayed refresh.
        if (titleView != null && syncState != null && syncState.isSyncing()) {
            boolean noContent = isNoteEmpty();
            titleView.updateIcons(noContent, true);
        }

        if (syncState != null && aiRootView != null) {
            if (syncState.isSyncing()) {
                aiRootView.setActive(true);
            } else {
                aiRootView.setActive(false);
            }
        }
    }

    @Override
    protected void adjustBottomSpacing() {
        int spacingHeight = 0;
        // Only note type 8 gets 24 dp of bottom spacing. Every other note type gets 0.
        if (!(mSLHelper == null || mSLHelper.getNoteInfo() == null) && mSLHelper.getNoteInfo().getNoteType() == 8) {
            spacingHeight += DisplayUtils.dpToPx(NotesApplication.getAppContext(), 24);
        }
        if (bottomSpacer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomSpacer.getLayoutParams();
            params.height = spacingHeight;
            bottomSpacer.setLayoutParams(params);
        }
    }

    @Override
    protected void showNetDisconnectDialog() {
        NoteLogger.debug("PadEditNoteFragment", "<showNetDisconnectDialog>");
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        deleteDialog = DialogUtils.getInstance().createNetDisconnectDialog(activity, deleteDialog);
        if (deleteDialog != null && !activity.isFinishing()) {
            deleteDialog.show();
        }
    }

    public void shareNote(boolean fromSynergy) {
        dismissAllPopups(0);
        // The pending action is set before the permission check, so it is already in place when
        // the method returns there.
        pendingAction = 4112;
        if (!PermissionUtils.isPermissionNotRequired(activity) && !PermissionUtils.requestNotesPermissions(activity)) {
            return;
        }

        // The draft is saved before the power-save and storage checks, so it is saved even when
        // sharing is refused.
        saveDraft();
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            Toast.makeText(mContext, mContext.getString(2131757202), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the exact "mounted" state passes. Read-only mounted storage also shows the toast.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Toast.makeText(mContext, mContext.getString(2131755814), Toast.LENGTH_LONG).show();
            return;
        }

        NoteLogger.debug("PadEditNoteFragment", "R.id.share_btn ");
        hideSoftInput();
        // A synergy request shares as an image. Otherwise the export share is used.
        if (fromSynergy) {
            NoteShareManager.getInstance().shareNote4(activity, new HashMap<>(), mSLHelper.getNoteInfo(), mLinedEditText, mTitleEditText);
        } else {
            ExportManager.getInstance().showExportOptions(activity, new HashMap<>(), mSLHelper.getNoteInfo(), mLinedEditText, mTitleEditText);
        }
        DisplayUtils.isNoteChooserActivityFocus = true;
    }

    public boolean onKeyboardTab() {
        boolean isIntercept = false;
        if (mTitleEditText != null && mTitleEditText.hasFocus()) {
            int start = mTitleEditText.getSelectionStart();
            int end = mTitleEditText.getSelectionEnd();

            // The selection is deleted first, so the four spaces replace it at its start. With no
            // selection they are inserted at the cursor.
            if (start != end) {
                mTitleEditText.getEditableText().delete(start, end);
            }
            mTitleEditText.getEditableText().insert(start, "    ");
            isIntercept = true;
        } else if (mLinedEditText != null && mLinedEditText.hasFocus()) {
            int start = mLinedEditText.getSelectionStart();
            int end = mLinedEditText.getSelectionEnd();
            if (start != end) {
                mLinedEditText.getEditableText().delete(start, end);
            }
            mLinedEditText.getEditableText().insert(start, "    ");
            isIntercept = true;
        }
        NoteLogger.debug("PadEditNoteFragment", "onKeyboardTab isIntercept = " + isIntercept);
        // True only when the title or the content had focus and the tab was consumed.
        return isIntercept;
    }

    @Override
    protected boolean isToolbarHidden() {
        // Only GONE counts as hidden. An INVISIBLE layout returns false.
        return bottomLayout != null && bottomLayout.getVisibility() == View.GONE;
    }
    public static final String ADD_MODE = "add";
    public static final String VIEW_MODE = "view";

    private boolean mAlignmentAllow = true;
    private boolean mAlignmentEnabled = true;

    private PadNotesEditTitleView mEditTitleView;
    private ViewGroup mHighlightContainer;
    private ViewGroup mContentContainer2;
    private LinearLayout mHeaderBarLayout;
    private PaintingToolbar mPaintingToolbar;
    private ViewStub mContentStub;
    private VLinearMenuView mLinearMenuView;
    private RelativeLayout mRootLayout;
    Activity mActivity;
    /** Taps counted on a dialog's title. */
    int mClickPosition;
    private FrameLayout mContentContainer;
    private ImageView mPreviewImageView;
    private ImageView mBtnRedo;
    private ImageView mBtnUndo;
    private LinearLayout mToolbarLayout;
    private ImageView mAlarmButton;
    private ImageView mButtonAdd;
    private ImageView mButtonRemove;
    private ImageView mDeleteButton;

    private int editStyle;
    private LayoutTransition mLayoutTransition;

    @Override
    protected void onSkinChanged(int newSkinType, int i11) {
        // The helper is reset before the new colors are set. It is applied to mSkinTarget only
        // after the draggable views have been refreshed.
        ViewTreeUtils.forEachView(getRootLayout(), view -> refreshDraggableView(view));
        com.android.notes.templet.TempletHelper.applyNoteColor(mLinedEditText, newSkinType);
        contentRoot.setBackgroundColor(ListenerUtils.getSkinColor(newSkinType));
        updateTextColor(newSkinType);
        applyTextColors(newSkinType);
        applyHintAndIconColors(newSkinType);
        mEditTitleView.updateDarkMode(newSkinType);
        if (mBottomToolbar != null) {
            mBottomToolbar.updateSkin(newSkinType, true);
        }
        if (bottomToolbar != null) {
            bottomToolbar.updateSkin(newSkinType, true);
        }
        applyThemeBackground(newSkinType);
        applyNoteSkinBg(newSkinType);
        applyTextColor(newSkinType);
        TextStyleApplier.applySkin(mLinedEditText.getEditableText(), newSkinType);
        mScrollView.invalidate();
        updateThemeResources(newSkinType);
        updateButtonBackgrounds(newSkinType);
        updateBackgroundColor(newSkinType);
        updateScrollIndicators();
        tintIconForTheme(mBoldButton);
        tintIconForTheme(mItalicButton);
        tintIconForTheme(mUnderlineButton);
        tintIconForTheme(mStrikeButton);
        tintIconForTheme(mCharacterStyleButton);
        tintIconForTheme(alignmentButton);
        tintIconForTheme(mBtnUndo);
        tintIconForTheme(mDeleteButton);
        tintIconForTheme(mBtnRedo);
        tintIconForTheme(mAlarmButton);
        tintIconForTheme(mButtonAdd);
        tintIconForTheme(mButtonRemove);

        editPresenter.refreshSkin();
        if (mPaintingToolbar != null) {
            mPaintingToolbar.setNormalNoteUseNightMode(ListenerUtils.isNightSkin(mSLHelper.getNoteInfo().getSkin()));
        }
        // Skin 9 uses a different background for the more icon.
        if (mSLHelper.getNoteInfo().getSkin() == 9) {
            this.mMoreIcon.setBackgroundResource(2131231906);
        } else {
            this.mMoreIcon.setBackgroundResource(2131231905);
        }
        // Skin type 101 turns child clipping off and applies the blur. Other skins clear the blur
        // material. Without blur support, neither branch runs and clipping is left as it was.
        if (BlurSupportUtils.isBlurSupported() && mSLHelper.getNoteInfo().getSkinType() != 101) {
            mRootLayout.setClipChildren(true);
            VBlurUtils.clearMaterial(blurLayout);
        } else if (BlurSupportUtils.isBlurSupported() && mSLHelper.getNoteInfo().getSkinType() == 101) {
            mRootLayout.setClipChildren(false);
            VBlurUtils.setBlurEffect(blurLayout, 2, null, false, true, false, false, this::updateTitleBarBlur);
        }
        updateDividerVisibility();
    }

    public void dismissEditing() {
        EditorManager editorManager = mEditorManager;
        if (editorManager != null) {
            editorManager.hidePopup();
        }
        restoreScrollPosition();
        dismissPopupIfShowing();
    }

    @Override
    public void onMenuItemSelected(int item) {
        // Item 0 saves the current note first and refreshes the theme color only after that. Every
        // other item goes to the title's left-button handler.
        if (item == 0) {
            saveBeforeSwitchNote(() -> refreshThemeColor(item));
        } else {
            onTitleLeftButtonClick(item);
        }
    }

    @Override
    public void setEditViewsEnabled(boolean enable, boolean isNormalMode) {
        for (int i = 0; i < mContentContainer2.getChildCount(); i++) {
            View view = mContentContainer2.getChildAt(i);
            // the focused title keeps its state when the views are enabled
            if (view != null && (!enable || view.getId() != 2131297137
                    || (mTitleEditText == null || !mTitleEditText.isFocused()))) {
                view.setEnabled(enable);
                view.setAlpha(enable ? 1.0f : 0.3f);
            }
        }
        for (int i = 0; i < mHighlightContainer.getChildCount(); i++) {
            // When enabling, this child follows mAlignmentEnabled instead of enable. Disabling
            // always turns it off.
            if (enable && mHighlightContainer.getChildAt(i).getId() == 2131297141) {
                mHighlightContainer.getChildAt(i).setEnabled(mAlignmentEnabled);
                mHighlightContainer.getChildAt(i).setAlpha(mAlignmentEnabled ? 1.0f : 0.3f);
            } else {
                mHighlightContainer.getChildAt(i).setEnabled(enable);
                mHighlightContainer.getChildAt(i).setAlpha(enable ? 1.0f : 0.3f);
            }
        }
        mAlignmentAllow = enable;
        // A locked note keeps add and remove disabled even when enable is true.
        if (mIsLocked) {
            mButtonAdd.setEnabled(false);
            mButtonAdd.setAlpha(0.3f);
            mButtonRemove.setEnabled(false);
            mButtonRemove.setAlpha(0.3f);
        } else {
            mButtonAdd.setEnabled(enable);
            mButtonAdd.setAlpha(enable ? 1.0f : 0.3f);
            mButtonRemove.setEnabled(enable);
            mButtonRemove.setAlpha(enable ? 1.0f : 0.3f);
        }

        if (!isNormalMode) {
            mEditTitleView.getTuYaBtn().setEnabled(enable);
            mEditTitleView.getAddAccessoryBtn().setEnabled(enable);
            mEditTitleView.getAddAccessoryBtn().setClickable(enable);
            // In this mode the guideline settings view is clickable exactly when the other buttons
            // are disabled. The screenshot button stays enabled whatever enable is.
            mEditTitleView.getTuyaGuidelineSettingsView().setClickable(!enable);
            mEditTitleView.getTuyaGuidelineSettingsView().getTuyaSettingBtn().setEnabled(enable);
            mEditTitleView.getScreenShotBtn().setEnabled(true);
        } else {
            mEditTitleView.getAddAccessoryBtn().setClickable(false);
            mEditTitleView.getTuyaGuidelineSettingsView().setClickable(true);
            mEditTitleView.getTuyaGuidelineSettingsView().getTuyaSettingBtn().setEnabled(true);
            mEditTitleView.getScreenShotBtn().setEnabled(false);
        }
        // Side views are hidden only when disabling. Enabling does not bring them back.
        if (!enable) {
            hideSideViews();
        }
    }

    public void showBottomMenu() {
        mBottomBar.setVisibility(View.GONE);
        if (mBottomBarDivider != null) {
            mBottomBarDivider.setVisibility(View.GONE);
        }
        ViewStub stub = (ViewStub) rootView.findViewById(2131298691);
        // A ViewStub removes itself from the hierarchy when inflated, so the menu is built only on
        // the first call. Later calls only hide the bottom bar and its divider.
        if (stub != null) {
            mLinearMenuView = (VLinearMenuView) stub.inflate().findViewById(2131298127);
            MenuItem2 firstItem = new MenuItem2(ResourcesCompat.getDrawable(mContext.getResources(),
                    2131232862, null), mContext.getResources().getString(2131756870), 1);
            MenuItem2 secondItem = new MenuItem2(ResourcesCompat.getDrawable(mContext.getResources(),
                    2131232916, null), mContext.getResources().getString(2131756871), 0);
            mLinearMenuView.setShowPopItemIcon(true);
            mLinearMenuView.addMenuItem(firstItem).addMenuItem(secondItem);
            // Position 1 goes to the primary handler and every other position to the secondary
            // one.
            mLinearMenuView.setMenuItemListener(new VLinearMenuView.MenuItemListener() {
                @Override
                public void onMenuItemClick(MenuItem2 menuItem) {
                    if (menuItem.getOrder() == 1) {
                        PadEditNoteFragment.this.recoverFromRecycleBin();
                    } else {
                        PadEditNoteFragment.this.deleteFromRecycleBin();
                    }
                }
            });
            mLinearMenuView.setMode(3);
            mLinearMenuView.setSeletedState(false);
            mLinearMenuView.refreshMenuItems();
            mLinearMenuView.setMaxItems(5);
            // Both items receive the same accessibility description string.
            if (secondItem.getIconView() != null) {
                secondItem.getIconView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                AccessibilityUtils.setAccessibilityDescription(secondItem.getItemView(), mContext.getResources().getString(2131755049));
            }
            if (firstItem.getIconView() != null) {
                firstItem.getIconView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                AccessibilityUtils.setAccessibilityDescription(firstItem.getItemView(), mContext.getResources().getString(2131755049));
            }
        }
    }

    @Override
    public void quitTuya() {
        exitTuya(false, () -> refreshEditor());
    }

    public void setEditStyle(int editStyle) {
        this.editStyle = editStyle;
    }

    @Override
    public void setEditStyleEnhanced(boolean showIme, boolean focus, boolean showCursor, boolean fromUser) {
        NoteLogger.d("PadEditNoteFragment", "setEditStyleEnhanced, showIME= " + showIme
                + ", focus= " + focus + ", showCursor= " + showCursor
                + ";mState = " + mState);
        // View mode needs the full edit setup. Add mode stays in add, and any other state is
        // switched to edit.
        if (VIEW_MODE.equals(mState)) {
            NoteLogger.d("PadEditNoteFragment", "---change to edit mode---mPosition=" + mSLHelper.getPendingFlag());
            switchState("edit");
            initEditState();
            setEditing(true);
            refreshEditState();
        } else if (ADD_MODE.equals(mState)) {
            switchState("add");
        } else {
            switchState("edit");
        }

        mEditTitleView.setTitleNormalMode(false);

        updateTitleState();
        if (focus && !mIsReadOnly) {
            // The edit state is created lazily, but it may still have no focused editor, in which
            // case nothing gets focus.
            if (mFocusViewData == null) {
                mFocusViewData = new BaseNoteFragment.TextEditState();
            }
            LinedEditText contentEditor = mFocusViewData.getFocusView();
            if (contentEditor != null) {
                // Focusability is restored first because requestFocus fails on a view that is not
                // focusable in touch mode.
                if (!contentEditor.isFocusableInTouchMode()) {
                    contentEditor.setFocusableInTouchMode(true);
                }
                if (!contentEditor.isFocusable()) {
                    contentEditor.setFocusable(true);
                }
                if (!contentEditor.isLongClickable()) {
                    contentEditor.setLongClickable(true);
                }
                contentEditor.requestFocus();
                if (contentEditor.isCursorVisible() != showCursor) {
                    contentEditor.setCursorVisible(showCursor);
                }
            }
        }
        bottomToolbar.setVisibility(View.GONE);
        mBottomToolbar.setVisibility(View.GONE);
        updateKeyboardState();
        // The soft keyboard is never requested from here in add mode. In multi-window without a
        // split view, it is shown after a 500 ms delay instead of at once.
        if (showIme && !isActivityReady() && !mState.equals(ADD_MODE)) {
            if (StaticUtils.isInMultiWindowMode(mActivity) && !isSplitViewOpen()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftInput(mLinedEditText);
                    }
                }, 500);
            } else {
                showSoftInput(mLinedEditText);
            }
        }
    }

    @Override
    public void onClickTableSpan(ReplacementSpan replacementSpan) {
        // ignore repeated clicks
        if (StaticUtils.isFastClick()) {
            return;
        }
        // Table spans are not opened while a note switch is in progress.
        if (mIsSwitching) {
            return;
        }
        EditItem currentItem = mEditorManager.getCurrentItem();
        // Editing a table is refused in preview mode and while the current item is being edited
        // with an active selection.
        if (isInPreviewMode(mContext) || (currentItem != null && currentItem.isEditing() && mEditorManager.isSelecting())) {
            return;
        }
        runWhenEditable(() -> editTableSpan(replacementSpan));
        NoteLogger.d("PadEditNoteFragment", "<onClickTableSpan>");
    }

    @Override
    public void onTuyaSwitchProgress(final float progress) {
        if (mContentContainer != null && mPreviewImageView != null) {
            boolean syncing = isSyncing();
            // The snapshot is taken only at the transition's starting edge: progress 1.0 when
            // syncing and 0.0 when not. The matching finishing edge is checked further down with
            // the values reversed.
            if ((Float.compare(progress, 1.0f) == 0 && syncing)
                    || (Float.compare(progress, 0.0f) == 0 && !syncing)) {
                // The event parameter is "1" while syncing and "2" otherwise.
                String[] params = new String[]{"btm_name", isSyncing() ? "1" : "2"};
                FeatureUnlockUtils.reportEvent("040|83|25|10", true, params);
                if (syncing) {
                    mPreviewImageView.bringToFront();
                } else {
                    mContentContainer.bringToFront();
                }
                blurLayout.bringToFront();
                mPreviewImageView.setVisibility(View.VISIBLE);
                // A container with zero width or height cannot be drawn into a bitmap. This return
                // leaves the whole method, so on that frame the alpha values, the tuya controller
                // and the edit area are not updated either.
                if (mContentContainer.getWidth() <= 0 || mContentContainer.getHeight() <= 0) {
                    resetImagePreview();
                    return;
                }
                // show a snapshot of the content while the transition runs
                Bitmap bitmap = StaticUtils.captureViewBitmap(mContentContainer);
                if (bitmap == null) {
                    resetImagePreview();
                    return;
                }
                // The preview is pinned to the snapshot's width so the image keeps its size while
                // adjustContentWidth changes the real content's layout.
                mPreviewImageView.getLayoutParams().width = bitmap.getWidth();
                mPreviewImageView.setImageBitmap(bitmap);
                adjustContentWidth(Float.compare(progress, 1.0f) == 0);

                saveScrollPosition();
                mLinedEditText.postDelayed(() -> dispatchToolbarUpdate(), 800);
            }
            // Only one layer fades. When syncing, the preview's alpha follows progress and the
            // content stays opaque; otherwise the reverse. At progress 0.4 while syncing, the
            // preview is at 0.4 and the content at 1.0.
            mPreviewImageView.setAlpha(syncing ? progress : 1.0f);
            mContentContainer.setAlpha(syncing ? 1.0f : progress);
            if ((Float.compare(progress, 0.0f) == 0 && syncing)
                    || (Float.compare(progress, 1.0f) == 0 && !syncing)) {
                resetImagePreview();
                // The image is cleared from the view before the bitmap is recycled, so the view
                // never holds a recycled bitmap. The cast holds because the drawable was set
                // through setImageBitmap.
                if (mPreviewImageView != null && mPreviewImageView.getDrawable() != null) {
                    BitmapDrawable drawable = (BitmapDrawable) mPreviewImageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    mPreviewImageView.setImageBitmap(null);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
        if (tuyaController != null) {
            tuyaController.onTransitionProgress(progress, isSyncing());
        }
        if (mLinedEditText != null) {
            mLinedEditText.updateLineStyle(mSLHelper.getNoteInfo().getTexture());
        }
        updateEditArea(true);
        if (mScrollView != null) {
            mScrollView.refreshScrollRange();
        }
    }

    @Override
    protected void adjustDialogWindow(Dialog dialog, boolean fullParent) {
        if (fullParent) {
            DialogUtils.applyFullParent(dialog, mActivity);
        } else {
            DialogUtils.applyDefault(dialog, mActivity);
        }
    }

    @Override
    protected boolean saveAndFinishEdit() {
        // A tuya edit that cannot exit blocks saving before any state is touched.
        if (tuyaController != null && tuyaController.isEditing() && !tuyaController.canExit()) {
            return false;
        }
        prepareSave();
        if (mEditTitleView != null && mEditTitleView.getFinishTv() != null) {
            dismissPanelOnTouch(mEditTitleView.getFinishTv().getId(), null, true);
        }
        // The edit flag is cleared and prepareSave has already run even if canSave then fails and
        // false is returned.
        setEditFlag(false);
        if (!canSave()) {
            return false;
        }
        // Views are re-enabled before the locked or unlocked branch, so a locked note still has
        // add and remove disabled afterwards.
        setEditViewsEnabled(true, false);
        onNoteSaved();
        if (mIsLocked) {
            exitLockedMode(false, true);
        } else {
            quitTuya();
            NotesUtils.saveBoolean(mActivity, "save_note", true);
            // The theme helper is created on first use and reused on later saves.
            if (mThemeHelper != null) {
                mThemeHelper.apply();
            } else {
                mThemeHelper = new ThemeHelper(mSLHelper, mTitleEditText, mLinedEditText, null);
                mThemeHelper.apply();
            }
        }
        if (mDeleteButton != null) {
            mDeleteButton.setImageResource(2131233306);
        }
        if (mSLHelper != null) {
            Bundle bundle = new Bundle();
            // The note id is narrowed to int, so the "notes_fragment" listener must read
            // "currentId" with getInt.
            bundle.putInt("currentId", (int) mSLHelper.getNoteInfo().getId());
            bundle.putBoolean("updateId", true);
            getParentFragmentManager().setFragmentResult("notes_fragment", bundle);
        }
        setImmersiveMode(false);
        // finish() does not stop this method: the change check, the report and mIsSaved still run
        // afterwards.
        if (mFinishOnSave) {
            mActivity.finish();
        }
        // The note is compared with the editors only after the save steps above have run.
        boolean bChanged = !noteedit.NoteContentComparator.isSameContent(mSLHelper.getNoteInfo(), mLinedEditText, mTitleEditText);
        reportSaveEvent(ADD_MODE.equals(mState), "1", bChanged);
        mIsSaved = true;
        return true;
    }

    @Override
    public CustomScrollView getScrollView() {
        return mScrollView;
    }

    @Override
    protected void onNoteSaved() {
    }

    @Override
    public void exitFullScreen() {
        NoteLogger.d("PadEditNoteFragment", "exitFullScreen");
        // This does nothing unless full screen is active, so the image caches are cleared only on
        // a real exit.
        if (!isFullScreen) {
            return;
        }
        isFullScreen = false;
        setImmersiveMode(false);
        BitmapCacheHelper.getInstance(mContext).clearAllCache();
        HalfBitmapCache.getInstance().clearAllCache();
    }

    @Override
    protected void onBottomNavChanged(boolean vBottomNavChange) {
    }

    public void hideToolbars() {
        // INVISIBLE keeps the layout's space, while the toolbar below is removed with GONE.
        if (findVisibleLayout() != null) {
            findVisibleLayout().setVisibility(View.INVISIBLE);
        }
        final View toolbar = findVisibleToolbar();
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        if (mToolbarLayout != null) {
            // Each call installs a new touch listener, replacing any earlier one.
            mToolbarLayout.setOnTouchListener((v, event) -> disallowTouch(v, event));
        }
    }
    private ViewStub fontStyleStub;
    /**
     * 字体默认入口
     */
    private View defaultFontView;
    /**
     * This marker is shown when the font type is 30.
     */
    private View fifthTabView;
    // 字体样式按钮图标资源
    private int[] buttonImageResIds;

    /**
     * The first call inflates the font style panel and wires its six buttons. Later calls only
     * refresh the marker of the current font type.
     */
    @Override
    protected void initFontStylePanel() {
        if (fontStyleStub == null) {
            fontStyleStub = contentContainer.findViewById(2131297868);
        }
        // Once the panel and all six marker views exist, this only refreshes which marker is
        // visible and returns, so the stub is never inflated twice.
        if(fontStylePanel!=null && fontItemViews!=null && Arrays.stream(fontItemViews).allMatch(p -> isNotNull(p))){
            hideViews(fontItemViews); // 恢复默认状态
            // 选中当前字体样式
            int currentFontType = fontStyleEntry.getFontType();
            // Type -1 shows the default marker and types 30 to 34 each show their own marker. Any
            // other type leaves every marker hidden after hideViews.
            if (currentFontType != -1) {
                switch (currentFontType) {
                    case 30:
                        fifthTabView.setVisibility(View.VISIBLE);
                        break;
                    case 31:
                        fontType31View.setVisibility(View.VISIBLE);
                        break;
                    case 32:
                        anchorView.setVisibility(View.VISIBLE);
                        break;
                    case 33:
                        fontType33View.setVisibility(View.VISIBLE);
                        break;
                    case 34:
                        fontType34View.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                defaultFontView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // If the panel exists but a marker view is missing, return instead of inflating, because a
        // ViewStub can be inflated only once.
        if (fontStylePanel != null) {
            return;
        }
        fontStylePanel = (CustomRelativeLayout) fontStyleStub.inflate();
        fontStylePanel.setVisibilityListener(new CustomRelativeLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The entry is dimmed to 0.3 while the panel is visible and returns to 1 for any
                // other visibility.
                if (visibility == View.VISIBLE) {
                    fontStyleEntry.setAlpha(0.3f);
                } else {
                    fontStyleEntry.setAlpha(1f);
                }
            }
        });

        View emptySpace = fontStylePanel.findViewById(2131297969);
        // Setting a click listener makes this view clickable, so taps on the blank area are
        // consumed here instead of reaching views underneath.
        emptySpace.setOnClickListener(view -> noOpView(view));

        FontUtils.setFontWeight(fontStylePanel.findViewById(2131299554),
                FontUtils.FontWeight.LEGACY_W700);
        fontStylePanel.findViewById(2131299278).setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        final NewFontStyleDraggableButton btn1 = fontStylePanel.findViewById(2131297406);
        final NewFontStyleDraggableButton btn2 = fontStylePanel.findViewById(2131297408);
        final NewFontStyleDraggableButton btn3 = fontStylePanel.findViewById(2131297410);
        final NewFontStyleDraggableButton btn4 = fontStylePanel.findViewById(2131297412);
        final NewFontStyleDraggableButton btn5 = fontStylePanel.findViewById(2131297414);
        final NewFontStyleDraggableButton btn6 = fontStylePanel.findViewById(2131297416);
        fontStyleButtons = new NewFontStyleDraggableButton[]{btn1, btn2, btn3, btn4, btn5, btn6};

        DisplayUtils.switchNightmode(btn1, 0);
        DisplayUtils.switchNightmode(btn2, 0);
        DisplayUtils.switchNightmode(btn3, 0);
        DisplayUtils.switchNightmode(btn4, 0);
        DisplayUtils.switchNightmode(btn5, 0);
        DisplayUtils.switchNightmode(btn6, 0);

        // 无障碍播报
        AccessibilityUtils.setClassName(btn1, TextView.class);
        AccessibilityUtils.setClassName(btn2, TextView.class);
        AccessibilityUtils.setClassName(btn3, TextView.class);
        AccessibilityUtils.setClassName(btn4, TextView.class);
        AccessibilityUtils.setClassName(btn5, TextView.class);
        AccessibilityUtils.setClassName(btn6, TextView.class);

        anchorView = fontStylePanel.findViewById(2131297407);
        fontType33View = fontStylePanel.findViewById(2131297409);
        fontType34View = fontStylePanel.findViewById(2131297411);
        fontType31View = fontStylePanel.findViewById(2131297413);
        fifthTabView = fontStylePanel.findViewById(2131297415);
        defaultFontView = fontStylePanel.findViewById(2131297417);

        // hideViews resets this array and the drag listener passes it on, so it must hold all six
        // markers. The check above requires every entry to be non-null.
        fontItemViews = new View[]{anchorView,
                fontType33View, fontType34View, fontType31View,
                fifthTabView, defaultFontView};

        // buttonImageResIds must hold at least six entries, in the same order as btn1 to btn6.
        btn1.setImageResource(buttonImageResIds[0]);
        btn2.setImageResource(buttonImageResIds[1]);
        btn3.setImageResource(buttonImageResIds[2]);
        btn4.setImageResource(buttonImageResIds[3]);
        btn5.setImageResource(buttonImageResIds[4]);
        btn6.setImageResource(buttonImageResIds[5]);

        // All six buttons share this listener. Clicks from other view types are ignored, and
        // isClickAllowed(1) throttles repeats.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof NewFontStyleDraggableButton) {
                    // 检测是否为有效点击
                    if (!isClickAllowed(1)) {
                        return;
                    }
                    showAlignmentView(v.getId());
                    NewFontStyleDraggableButton fontStyleBtn = (NewFontStyleDraggableButton) v;
                    int fontStyleType = fontStyleBtn.getType();
                    NoteLogger.d("PadEditNoteFragment", "<onClick fontStyleBtn> " + fontStyleType);
                    reportBottomButtonClick(fontStyleType, false);
                    // 更新字体样式
                    fontStyleEntry.setFontTypeAndUpdate(fontStyleType);
                    if (paragraphSelectMode) {
                        for (NotesParagraphSpan paragraphSpan : getSelectedParagraphs()) {
                            // Only paragraphs of type 0 get the style, and null entries are
                            // skipped. Each range is selected through spanManager before the style
                            // is applied to it.
                            if (paragraphSpan == null || paragraphSpan.getParaType() != 0) {
                                continue;
                            }
                            int from = paragraphSpan.getScope(mLinedEditText.getEditableText()).x;
                            int to = paragraphSpan.getScope(mLinedEditText.getEditableText()).y;
                            mLinedEditText.setSelection(from, to);
                            FontStyleSpanHelper.applyFontStyleToSelection(mLinedEditText, fontStyleBtn);
                        }
                    } else {
                        // In view mode the editor first enters edit mode and puts the caret at the
                        // end, so the style is applied at the end of the text.
                        if ("view".equals(mState)) {
                            int length = mLinedEditText.getEditableText().toString().trim().length();
                            enterEditMode(length, true, true, true);
                            mLinedEditText.setSelection(mLinedEditText.length());
                        }
                        prepareFontStyleChange();
                        FontStyleSpanHelper.applyFontStyleToFocused(mLinedEditText, fontStyleBtn);
                    }
                    // 标记内容已修改
                    mSLHelper.getNoteInfo().setModified(true);
                    onFontStyleApplied();
                }
            }
        };
        btn1.setOnClickListener(listener);
        btn2.setOnClickListener(listener);
        btn3.setOnClickListener(listener);
        btn4.setOnClickListener(listener);
        btn5.setOnClickListener(listener);
        btn6.setOnClickListener(listener);
        StyleDragListener styleDragListener = new StyleDragListener() {
            @Override
            public void onDragEnd(DragSource button, boolean isFingerDownTriggered) {
                updateFontButtonAlpha((DraggableStyleButton) button, fontItemViews, 1.0f);
            }

            @Override
            public void onDragStart(DragSource button) {
                // The font type is updated before reporting and the mode switch, so the drag
                // starts with the new type.
                int fontStyleType = button.getType();
                fontStyleEntry.setFontTypeAndUpdate(fontStyleType); // 更新字体样式
                // The drag is reported only when FastClickUtils does not flag it within 100 ms.
                if (!FastClickUtils.isFastClickWithin(this, 100L)) {
                    reportBottomButtonClick(fontStyleType, true);
                }
                if ("view".equals(mState)) {
                    switchToEditMode(false, true);
                }
                // Alpha 0.3 set here is reset to 1.0 in onDragEnd, so the two calls must stay
                // paired.
                updateFontButtonAlpha((DraggableStyleButton) button, fontItemViews, 0.3f);
            }
        };
        btn1.setOnStyleDragListener(styleDragListener);
        btn2.setOnStyleDragListener(styleDragListener);
        btn3.setOnStyleDragListener(styleDragListener);
        btn4.setOnStyleDragListener(styleDragListener);
        btn5.setOnStyleDragListener(styleDragListener);
        btn6.setOnStyleDragListener(styleDragListener);

        // Only the first four buttons follow pen support. btn5 and btn6 keep the visibility they
        // were inflated with.
        boolean hasPenFeature = DeviceUtils.isPenSupported();
        int visibility = hasPenFeature ? View.VISIBLE : View.GONE;
        btn1.setVisibility(visibility);
        btn2.setVisibility(visibility);
        btn3.setVisibility(visibility);
        btn4.setVisibility(visibility);

        setViewsImportantForAccessibility(true);
    }

    @Override
    protected void updateLayoutVisibility() {
        initSecondaryLayout();
        hideInputPanels();
        // 当面板不在最顶层时, 将其置于最顶层.
        if (contentContainer != null && contentContainer.indexOfChild(alarmPanel)
                != contentContainer.getChildCount() - 1) {
            alarmPanel.bringToFront();
        }
        rootLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        dismissDialogsAndPanels();
        alarmPanel.setVisibility(View.VISIBLE);
        // Immersive mode and a hidden bottom bar apply only when encryption is enabled, the
        // activity is not in multi-window and no sync is running. Otherwise the bottom bar is
        // shown.
        if (NotesUtils.isEncryptedFolderMode(mContext) && !ResponsiveUtils.isInMultiWindow(getActivity())
                && !isSyncing()) {
            setImmersiveMode(true);
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReminderUpdated(long[] nli, long alertTime, String remindStr) {
        super.onReminderUpdated(nli, alertTime, remindStr);
        // Non-positive note ids skip the cached note info update entirely.
        if (mNoteId > 0L) {
            // Only the first id equal to noteId updates the cached note info. nli must be non-null
            // when noteId is positive, and an empty array changes nothing.
            for (int i = 0; i < nli.length; i++) {
                if (nli[i] == mNoteId && mSLHelper.getNoteInfo() != null) {
                    mSLHelper.getNoteInfo().setAlarmTime(alertTime);
                    mSLHelper.getNoteInfo().alarmHint = remindStr;
                    return;
                }
            }
        }
    }

    public void dismissPanelOnTouch(int action, MotionEvent ev, boolean
            refreshSpan) {
        // This runs on ACTION_DOWN, or whenever refreshSpan is true regardless of the event.
        if (((ev != null) && (ev.getAction() == MotionEvent.ACTION_DOWN)) || refreshSpan) {
            if (findVisibleLayout() != null) {
                // Cancelling first stops the animator from acting on the panel after it is hidden.
                if (null != panelAnimator && panelAnimator.isRunning()) {
                    panelAnimator.cancel();
                }
                findVisibleLayout().setVisibility(View.INVISIBLE);

                View visibleToolbar = findVisibleToolbar();
                if (null != visibleToolbar) {
                    visibleToolbar.setVisibility(View.GONE);
                }

                // After the panel is hidden, touches on the toolbar layout go to forwardTouch.
                toolbarLayout.setOnTouchListener((view, event) -> forwardTouch(view, event));
                onPanelHidden();
            }
        }
        // Accessibility importance is restored on every call, whether or not a panel was hidden.
        setViewsImportantForAccessibility(true);
    }

    /**
     * Each call rebuilds both style item lists and creates a new picker dialog.
     */
    protected void setupStyleMenus(int shadow, int paddingBottom) {
        // Shadow values above 100 switch the dialog to custom style.
        customStyle = shadow > 100;
        // Existing lists are cleared and refilled rather than replaced, so any other holder of the
        // same list sees the new items.
        if (topStyleItems == null) {
            topStyleItems = new ArrayList<>();
        } else {
            topStyleItems.clear();
        }
        // 区分夜间模式和日间模式
        if (NightModeUtils.isNightMode(mContext)) {
            topStyleItems.add(new StyleItem(2131232955,
                    2131232956, false,
                    101,
                    shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        } else {
            topStyleItems.add(new StyleItem(2131232967, 2131232968,
                    false, 101,
                    shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        }
        topStyleItems.add(new StyleItem(2131232960,
                2131232961,
                false, 102,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        topStyleItems.add(new StyleItem(2131232971,
                2131232972,
                false, 103,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        topStyleItems.add(new StyleItem(2131232964,
                2131232965,
                false, 104,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        topStyleItems.add(new StyleItem(2131232958,
                2131232959,
                false, 105,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        if (segmentStyleItems == null) {
            segmentStyleItems = new ArrayList<>();
        } else {
            segmentStyleItems.clear();
        }
        // Items are listed in this order, not sorted by their values (3, 1, 4, 8, 6, ...).
        segmentStyleItems.add(new StyleItem(2131232208,
                2131232209,
                false,
                3,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232229,
                2131232230,
                false, 1,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232191,
                2131232192,
                false, 4,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232220,
                2131232221,
                false,
                8,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232214,
                2131232215,
                false,
                6,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232217,
                2131232218,
                false, 7,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232223,
                2131232224,
                false,
                10,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232211,
                2131232212,
                false,
                9,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232185,
                2131232186,
                false,
                12,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232182,
                2131232183,
                false,
                13,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232188,
                2131232189,
                false,
                14,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new StyleItem(2131232179,
                2131232180,
                false,
                15,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        styleDialog = new StylePickerDialog(activity, segmentStyleItems
                , topStyleItems, this::onTopStyleChanged,
                this::onSegmentStyleChanged,
                this::onStyleDialogShow,
                this::onStyleDialogHide,
                contentContainer);
        styleDialog.setBottomPadding(paddingBottom);
        styleDialog.setSelectedStyle(toStyleValue(mSLHelper.getNoteInfo().getDataStyle()));
        styleDialog.setCustomStyle(customStyle);
        styleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The value is "0" when the style was left unchanged and "1" when it was changed.
                String jsonLayoutName = initialStyle == currentStyle ? "0" : "1";
                FeatureUnlockUtils.reportEvent("040|69|1|14",
                        true,
                        "style", String.valueOf(currentStyle), // 修改后的样式
                        "if_modify", jsonLayoutName // 是否修改了样式
                );
            }
        });
    }

    public void enterFullScreen(boolean isMain) {
        // While fullScreenBusy is set, only mIsPasting is flagged and both the focus handling and
        // the delayed restore are skipped. The log line below runs in both cases.
        if (fullScreenBusy) {
            mIsPasting = true;
        } else {
            onHasFocusChanged(isMain);
            // 延迟 500ms 执行
            HandlerUtils.postDelayed(this::restoreEditorPanel,
                    500);
        }
        NoteLogger.d("PadEditNoteFragment", "performEnterFullScreen(), [smart-wake] set perform enter");
    }

    @Override
    public boolean exitTuya(boolean needSave, Runnable performNext) {
        NoteLogger.d("PadEditNoteFragment", "exitTuya");
        return super.exitTuya(needSave, performNext);
    }

    public void createAIPanel(int from) {
        if (aiRootView != null) {
            NoteLogger.d("PadEditNoteFragment", "createAI panelState = " + aiRootView.getPanelState()
                    + ";from = " + from);
            // Only panel state 0 lets the panel open again. With no aiRootView yet, the panel
            // always opens.
            if (aiRootView.getPanelState() != 0) {
                return;
            }
        }
        if (paragraphSelectMode) {
            switchParagraphSelectMode(false, false);
        }
        hideSideViews();
        if ("view".equals(mState)) {
            enterEditMode(0, true, false, false);
            // The whole text is selected except one trailing newline. For example, "ab\n" (length
            // 3) selects 0 to 2, and "ab" also selects 0 to 2.
            if (mLinedEditText.length() > 0 && mLinedEditText.getText().toString().endsWith("\n")) {
                mLinedEditText.setSelection(0, mLinedEditText.length() - 1);
            } else {
                mLinedEditText.setSelection(0, mLinedEditText.length());
            }
        }
        getAIPanelListener().showAICreatePanel();
    }
    // region ========== Fields ==========
    private LinearLayout orderLayout;
    private TypedArray dividerColorArray;
    private LinearLayout colorLayout;
    private TypedArray panelDrawableArray;
    private CustomHorizontalScrollView simplifyScrollView;
    private LinearLayout checkLayout;
    private boolean isCeilingRecording;
    private CustomFrameLayout contentFrame;
    private ImageView titleSizeButton;
    private ImageView increaseIndentButton;
    private ImageView decreaseIndentButton;
    private ImageView highlightButton;
    private ImageView leftChangeTabButton;
    private StyleButton styleButton1;
    private ImageView rightChangeTabButton;
    private StyleButton styleButton2;
    private ImageView checkListButton;
    private StyleButton styleButton3;
    private ImageView checkDeleteButton;
    private StyleButton styleButton4;
    private ImageView startTabIndicator;
    private StyleButton styleButton7;
    private ImageView endTabIndicator;
    private StyleButton styleButton8;
    private RelativeLayout bottomToolbarLayout;
    private StyleButton styleButton5;
    private ImageView toolChangeButton;
    private StyleButton insertButton;
    private HorizontalScrollView bottomToolbarScroll;
    private CharacterStyleDraggableButton codeButton;
    private LinearLayout codeLayout;
    private View keyboardSaveView;
    // 标题栏
    private LinearLayout ceilingCard;
    private TextView ceilingCardText;
    private LinearLayout ceilingCardLayout;
    private LottieAnimationView recorderAnimView;
    private ImageView ceilingCardClose;
    private View ceilingCardContainer;
    private ViewGroup simplifyTabGroup;
    private LinearLayout simplifyBarGroup;
    private View titleBackgroundView;
    private LinearLayout controlBar;
    private FrameLayout appBarBottom;
    private View bubbleDivider;
    private View bubbleView;
    private ViewStub controlBarStyle2Stub;
    private View blockTouchView;
    private ViewStub appBarHeaderStub;
    private ImageView lineAdjustButton;
    private View editorSpace;
    private boolean isContentScrolled;
    private ImageView equipmentButton;
    private FrameLayout alphaContainer;
    private ImageView importantButton;
    private ImageView titleIcon;
    private BottomToolbar secondBottomToolbar;
    private int firstToolViewId;
    private int secondToolViewId;
    private int thirdToolViewId;
    private NotesImageView gptAssistButton;
    private int fourthToolViewId;
    private int fifthToolViewId;
    private RelativeLayout titleMaterialLayout;
    private int toolIconRes;
    private VDivider titleDivider;
    private ImageView syncButton;
    private int dividerColor;
    private VDivider touchDivider;
    private ImageView openFlagButton;
    private ImageView watermarkButton;
    private CharacterStyleDraggableButton alignmentButton;
    private View dragView;
    private ImageView shortcutButton;
    private CharacterStyleDraggableButton colorButton;
    private ImageView settingButton;
    private LinearLayout titleSizeLayout;
    private RelativeLayout backgroundLayout;
    private LinearLayout alignmentLayout;
    private ViewStub tipsStub;
    private LinearLayout lineLayout;
    private int[] flagIconIds;
    private boolean isFullScreenDisplay;
    // endregion


    /** Binds the editor's views found under the given root. */
    void initViewBindings(View view) {
        rootView = view;
        initViews();
    }

    public void initViews() {
        // Looks up and wires every view of the pad editor and positions the title area under the
        // status bar. The editor from editorManager must be non-null here, since getMode() is
        // called on it without a check. The listener fields handed to titleView below are read
        // once at that point, so assigning them after this method does not rebind the title bar
        // buttons.
        tipsStub = (ViewStub) rootView.findViewById(R.id.inflate_tips);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.background);
        appBarHeaderStub = rootView.findViewById(R.id.app_bar_header);
        // 标题栏
        titleView = rootView.findViewById(R.id.title_layout);
        titleMaterialLayout = rootView.findViewById(R.id.titleMaterial);
        topDivider = rootView.findViewById(R.id.vDivider);
        bottomDivider = rootView.findViewById(R.id.vDividerForTouch);
        loadingProgress = rootView.findViewById(R.id.loading_view);
        symbolImageView = rootView.findViewById(R.id.loading_symbol);
        statusText = rootView.findViewById(R.id.loading_text);
        notesText = rootView.findViewById(R.id.notes_text);
        loadingRetryLayout = rootView.findViewById(R.id.loading_retry_layout);
        // A tap on the retry area is handled by this fragment's onClick.
        loadingRetryLayout.setOnClickListener(this);

        // Moves the title material to the end of its parent's child list, so it draws above the
        // content beneath it.
        titleMaterialLayout.bringToFront();

        int statusBarHeight = DisplayUtils.getStatusBarHeight(mContext);
        // The title bar sits just below the status bar. The background spans both and is padded by
        // the status bar height, so its content lines up with the title bar. For example, a 24px
        // status bar and a 56px title bar give a 24px top margin and an 80px background with 24px
        // top padding.
        ViewLayoutUtils.setHeight(titleView, getResources().getDimensionPixelSize(
                R.dimen.note_editview_title_bar_height));

        ViewLayoutUtils.setTopMargin(titleView, statusBarHeight);

        ViewLayoutUtils.setHeight(titleBackgroundView, getResources().getDimensionPixelSize(
                R.dimen.note_editview_title_bar_height) + statusBarHeight);
        ViewLayoutUtils.setTopPadding(titleBackgroundView, statusBarHeight);
        // 101: the mode in which the title bar uses the blur material
        if (BlurSupportUtils.isBlurSupported() && mEditorManager.getEditor().getMode() == 101) {
            // The blur callback passes the glass flag to setBlurBackground. Without blur, the
            // background clips its children instead.
            VBlurUtils.setBlurEffect(titleMaterialLayout, 2, null, false, true, false, false, isGlass -> setBlurBackground(isGlass));
        } else {
            backgroundLayout.setClipChildren(true);
        }
        cachedTitleView = titleView;
        mEditTitleView = titleView;
        titleView.setIsFullScreenDisplay(isFullScreenDisplay);
        editorHistoryLayout = titleView.getEditorHistoryLy();
        titleIcon = titleView.findViewById(R.id.icon_layout);
        dragView = rootView.findViewById(R.id.pad_drag_view);
        headerLayout = rootView.findViewById(R.id.header_cover_layout);
        bottomToolbar1 = rootView.findViewById(R.id.bottombar);
        mBottomBar = bottomToolbar1;
        secondBottomToolbar = rootView.findViewById(R.id.bottombar2);
        mBottomToolbar = secondBottomToolbar;
        contentRoot = rootView.findViewById(R.id.content_root);
        bottomToolbar2 = rootView.findViewById(R.id.bottom_bar_alpha);
        controlBar = rootView.findViewById(R.id.control_bar);
        controlBarStyle2Stub = rootView.findViewById(R.id.control_bar_style2);
        scrollContainer = rootView.findViewById(R.id.content_one_scroll_view);
        appBarBottom = rootView.findViewById(R.id.app_bar_bottom);
        // appBarBottom starts below the status bar, the title bar, the header height and a further
        // 7dp. For example, with a 24px status bar, a 56px title bar, a 40px header and 7dp = 14px
        // at density 2, the margin is 134px.
        ViewLayoutUtils.setTopMargin(appBarBottom, getResources().getDimensionPixelSize(R.dimen
                .note_all_hb_height) + DisplayUtils.dpToPx(7.0f) + getResources()
                .getDimensionPixelSize(R.dimen.note_editview_title_bar_height) + statusBarHeight);

        // The control bar starts exactly where the title bar ends.
        ViewLayoutUtils.setTopMargin(controlBar, statusBarHeight + getResources().getDimensionPixelSize(R.dimen
                .note_editview_title_bar_height));
        scrollContainer.setWordCounter(mWordCounter);
        scrollContainer.addScrollChangeListener(new ScrollChangeListener() {
            @Override
            public void onScrollChanged(View v, int l, int t, int oldl, int oldt, int h, boolean clamped) {
                ScrollChangeListener.super.onScrollChanged(v, l, t, oldl, oldt, h, clamped);
                if (BlurSupportUtils.isBlurSupported()) {
                    // The material alpha only ramps up in mode 101 with content scrolled past the
                    // top. Any other mode, or t <= 0, resets it to fully transparent.
                    if (mEditorManager.getEditor().getMode() == 101 && t > 0) {
                        // fade the blur material in over the first 12dp of scrolling
                        if (t < DisplayUtils.dpToPx(12f)) {
                            // The cast to float before dividing keeps this from being integer
                            // division, which would give 0 for every t below the threshold. For
                            // example, at a density of 3, 12dp is 36px, so t = 9 gives alpha 0.25
                            // and t = 18 gives 0.5.
                            float alpha = (float) t / (DisplayUtils.dpToPx(12f));
                            VBlurUtils.setMaterialAlpha(titleMaterialLayout, alpha);
                        } else {
                            VBlurUtils.setMaterialAlpha(titleMaterialLayout, 1.0f);
                        }
                    } else {
                        VBlurUtils.setMaterialAlpha(titleMaterialLayout, 0.0f);
                    }
                }
                // This is recomputed on every scroll event, so the divider follows the current
                // position. It is true only while the content sits below its top (t > 0).
                isContentScrolled = t > 0;
                updateDividerVisibility();
            }
        });

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollContainer
                .getLayoutParams();
        // The scroll container's bottom margin is forced to 0 regardless of what the layout file
        // sets.
        layoutParams.bottomMargin = 0;
        scrollContainer.setLayoutParams(layoutParams);
        // This assumes the first child of the scroll container is a CustomFrameLayout. Any other
        // child type throws ClassCastException here.
        contentFrame = (CustomFrameLayout) scrollContainer.getChildAt(0);

        bottomBarView = rootView.findViewById(R.id.bottom_touch_for_splitmode);
        mScrollView = rootView.findViewById(R.id.tip_layout);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A ViewStub can inflate only once, because it removes itself from its parent when
        // inflated and a second inflate() throws. The null check lets initViews run again without
        // touching the stub.
        if (ceilingRecordHolder == null) {
            ceilingRecordHolder = (CeilingRecordHolderLayout) ((ViewStub) rootView.findViewById(R.id.recorder_layout_p)).inflate();
        }

        ceilingCard = rootView.findViewById(R.id.ceiling_card);
        ceilingCardLayout = rootView.findViewById(R.id.ceiling_card_lay);
        ceilingCardText = rootView.findViewById(R.id.ceiling_card_text);
        animateImageView = rootView.findViewById(R.id.ceiling_card_icon);
        ViewAnimationUtils.initAnimation(animateImageView);

        // The label passed to the node is chosen when the node info is built, not when the
        // delegate is installed, so it follows the current value of isCeilingRecording.
        ViewCompat.setAccessibilityDelegate(ceilingCardLayout, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Returns before touching the extras or the label when no node info is supplied.
                if (info == null) {
                    return;
                }
                // The role description is added only when the node carries an extras bundle.
                if (info.getExtras() != null) {
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", getString(R.string.role_card));
                }
                if (!isCeilingRecording) {
                    info.setContentDescription(getText(R.string.ceiling_start_record));
                } else {
                    info.setContentDescription(getText(R.string.ceiling_start_record_pause));
                }
            }
        });

        recorderAnimView = rootView.findViewById(R.id.recorder_img);
        ceilingCardClose = rootView.findViewById(R.id.ceiling_card_close);
        ceilingCardContainer = rootView.findViewById(R.id.ceiling_card_layout);
        simplifyTabGroup = rootView.findViewById(R.id.tab_group_simplify);
        simplifyBarGroup = rootView.findViewById(R.id.simplify_bar_group);
        // The role is set before the visibility check. When the assistant is unavailable, GONE
        // also removes the button from layout.
        TalkBackUtils.setImageButtonRole(gptAssistButton = rootView.findViewById(R.id.gpt_assist_style2));
        if (!GptAvailabilityChecker.isAvailable()) {
            gptAssistButton.setVisibility(View.GONE);
        }
        TalkBackUtils.setButtonRole(fontStyleDraggableButton = rootView.findViewById(R.id.font_style_adjust));
        TalkBackUtils.setButtonRole(lineAdjustButton = rootView.findViewById(R.id.lineadjust));
        TalkBackUtils.setButtonRole(equipmentButton = rootView.findViewById(R.id.equipment));
        TalkBackUtils.setButtonRole(importantButton = rootView.findViewById(R.id.important));

        fashLayout = rootView.findViewById(R.id.fash_layout);
        TalkBackUtils.setButtonRole(characterStyleDraggable = rootView.findViewById(R.id.drawer_add_rich_text));
        boldButton = rootView.findViewById(R.id.drawer_bold);
        underlineButton = rootView.findViewById(R.id.drawer_underline);
        italicButton = rootView.findViewById(R.id.drawer_italic);
        alignmentButton = rootView.findViewById(R.id.drawer_alignment);
        colorButton = rootView.findViewById(R.id.drawer_color);
        TalkBackUtils.setButtonRole(alignmentButton);
        titleSizeButton = rootView.findViewById(R.id.titlesize);
        titleSizeLayout = rootView.findViewById(R.id.titlesize_layout);
        alignmentLayout = rootView.findViewById(R.id.alignment_layout);
        lineLayout = rootView.findViewById(R.id.line_layout);
        orderLayout = rootView.findViewById(R.id.order_layout);
        checkLayout = rootView.findViewById(R.id.check_layout);
        colorLayout = rootView.findViewById(R.id.color_layout);
        TalkBackUtils.setButtonRole(increaseIndentButton = rootView.findViewById(R.id.increaseindent));
        decreaseIndentButton = rootView.findViewById(R.id.decreaseindent);
        highlightButton = rootView.findViewById(R.id.highlight);
        codeButton = rootView.findViewById(R.id.code);
        codeLayout = rootView.findViewById(R.id.code_layout);
        toolbarIcon = rootView.findViewById(R.id.toolchange2);
        keyboardSaveView = rootView.findViewById(R.id.keyboard_save);
        leftChangeTabButton = rootView.findViewById(R.id.leftchangetab);
        rightChangeTabButton = rootView.findViewById(R.id.rightchangetab);
        bottomToolbarLayout = rootView.findViewById(R.id.bottom_toolbar_layout);
        toolChangeButton = rootView.findViewById(R.id.toolchange);
        bottomToolbarScroll = rootView.findViewById(R.id.bottom_toolbar2_scroll);

        // 进行变色
        DisplayUtils.switchNightmode(alignmentButton, 0);
        DisplayUtils.switchNightmode(boldButton, 0);
        DisplayUtils.switchNightmode(underlineButton, 0);
        DisplayUtils.switchNightmode(italicButton, 0);
        DisplayUtils.switchNightmode(codeButton, 0);
        DisplayUtils.switchNightmode(colorButton, 0);
        DisplayUtils.switchNightmode(toolbarIcon, 0);

        // 根据从左到右排版切换对应的图片
        if (DisplayUtils.isRtl()) {
            endTabIndicator = rootView.findViewById(R.id.rightchangetab_indicator);
            startTabIndicator = rootView.findViewById(R.id.leftchangetab_indicator);
        } else {
            startTabIndicator = rootView.findViewById(R.id.rightchangetab_indicator);
            endTabIndicator = rootView.findViewById(R.id.leftchangetab_indicator);
        }

        checkListButton = rootView.findViewById(R.id.check_list);
        checkDeleteButton = rootView.findViewById(R.id.check_del);

        // TalkBack is checked only once, here. Turning it on or off later does not change the
        // accessibility importance of the ceiling card views or the save view's click handler.
        if (TalkBackUtils.isTalkBackEnabled) {
            ceilingCardClose.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ceilingCardLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            keyboardSaveView.setOnClickListener(view -> {
                clickSaveButton(view);
            });
        }

        bubbleDivider = rootView.findViewById(R.id.pad_bubble_divider);
        bubbleView = rootView.findViewById(R.id.pad_bubble);
        blockTouchView = rootView.findViewById(R.id.block_touch);
        editorSpace = rootView.findViewById(R.id.editor_space);
        alphaContainer = rootView.findViewById(R.id.rv_alpha);

        // Child views added to alphaContainer animate in, and removed ones animate out, with no
        // start delay, overriding the default delays. With the change animators set to null, the
        // remaining siblings move to their new positions without animating.
        layoutTransition = new LayoutTransition();

        Animator animatorin = AnimatorInflater.loadAnimator(mContext, R.animator
                .animator_insert_local_anim);
        Animator animatordis = AnimatorInflater.loadAnimator(mContext, R.animator
                .animator_remove_local_anim);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animatordis);
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animatorin);//消息出现的动画
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
        layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        layoutTransition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        layoutTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);

        alphaContainer.setLayoutTransition(layoutTransition);
        stateButton1 = rootView.findViewById(R.id.pad_list_voice);
        stateButton2 = rootView.findViewById(R.id.pad_voice_send);
        stateButton3 = rootView.findViewById(R.id.pad_ceiling_enter);
        stateButton4 = rootView.findViewById(R.id.scrolltotop_recorder);
        stateButton5 = rootView.findViewById(R.id.editor_loader_exit_esc);

        stateButton6 = rootView.findViewById(R.id.editor_risk_warning_confirm);
        stateButton7 = rootView.findViewById(R.id.pad_input_method_switch);
        stateButton8 = rootView.findViewById(R.id.pad_flag_one);
        stateButton9 = rootView.findViewById(R.id.pad_flag_two);
        stateButton10 = rootView.findViewById(R.id.pad_flag_three);
        stateButton11 = rootView.findViewById(R.id.pad_flag_four);
        stateButton12 = rootView.findViewById(R.id.pad_flag_five);
        stateButton13 = rootView.findViewById(R.id.pad_bubble_close);
        stateButton14 = rootView.findViewById(R.id.pad_bubble_flag);
        insertButton = rootView.findViewById(R.id.insert);
        insertButton.setType(9);
        attachImage = rootView.findViewById(R.id.attach_image);
        overlayView = rootView.findViewById(R.id.overlay_view);
        paintingToolbarStub = rootView.findViewById(R.id.painting_toolbar_stub);
        alignLeftIcon = rootView.findViewById(R.id.align_left_icon);
        alignRow = rootView.findViewById(R.id.align_row);
        anchorIcon = rootView.findViewById(R.id.anchor_icon);
        attachImageView = rootView.findViewById(R.id.attach_image_view);
        backIcon = rootView.findViewById(R.id.back_icon);
        bottomLayout3 = rootView.findViewById(R.id.bottom_layout3);
        bottomToolbar = rootView.findViewById(R.id.bottom_toolbar);
        bulletIcon = rootView.findViewById(R.id.bullet_icon);
        cameraIcon = rootView.findViewById(R.id.camera_icon);
        colorRow = rootView.findViewById(R.id.color_row);
        dateIcon = rootView.findViewById(R.id.date_icon);
        deleteButton = rootView.findViewById(R.id.delete_button);
        extraStyleButton = rootView.findViewById(R.id.extra_style_button);
        fontColorButton = rootView.findViewById(R.id.font_color_button);
        fontRow = rootView.findViewById(R.id.font_row);
        highlightRow = rootView.findViewById(R.id.highlight_row);
        iconF = rootView.findViewById(R.id.icon_f);
        indentRow = rootView.findViewById(R.id.indent_row);
        layoutGroupY = rootView.findViewById(R.id.layout_group_y);
        layoutGroupZ = rootView.findViewById(R.id.layout_group_z);
        leftPaddingLayout = rootView.findViewById(R.id.left_padding_layout);
        mToolkitView = rootView.findViewById(R.id.toolkit_view);
        mainToolButton = rootView.findViewById(R.id.main_tool_button);
        primaryTextView = rootView.findViewById(R.id.primary_text_view);
        redoIcon = rootView.findViewById(R.id.redo_icon);
        secondaryTextView = rootView.findViewById(R.id.secondary_text_view);
        toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
        toolbarScroll = rootView.findViewById(R.id.toolbar_scroll);
        undoIcon = rootView.findViewById(R.id.undo_icon);
        editorContainer = rootView.findViewById(R.id.editor_container);
        layoutStub = rootView.findViewById(R.id.alarm_panel_stub);
        bindArrowIcons();

        bindClickListener(ceilingCardLayout);
        bindClickListener(stateButton1);
        bindClickListener(stateButton2);
        bindClickListener(stateButton3);
        bindClickListener(stateButton4);
        bindClickListener(stateButton5);
        bindClickListener(stateButton6);
        bindClickListener(stateButton7);
        bindClickListener(editorHistoryLayout.getEditRevocationBtn());
        bindClickListener(editorHistoryLayout.getEditRestoreBtn());
        bindClickListener(stateButton8);
        bindClickListener(stateButton10);
        bindClickListener(insertButton);
        bindClickListener(stateButton9);
        bindClickListener(stateButton11);
        bindClickListener(stateButton12);
        bindClickListener(stateButton13);
        bindClickListener(stateButton14);
        // 给目前标题栏添加的动作赋值
        titleView.setButtonClickListener(0, clickListener);
        titleView.setButtonClickListener(1, dismissClickListener);
        titleView.setButtonClickListener(2, mAction2Listener);
        titleView.setButtonClickListener(3, view -> onTuyaBtnClick(view));
        titleView.setButtonClickListener(5, clickListener2);
        titleView.setButtonClickListener(6, mAction5Listener);
        titleView.setButtonClickListener(7, mEditorClickListener);
        titleView.setButtonClickListener(8, mScreenShotClickListener);
        titleView.setButtonClickListener(9, mEditModeClickListener);
        // The screenshot button shows only when screenshots are supported and secure mode is off.
        // The icon margin below depends on support alone, not on secure mode.
        titleView.getScreenShotBtn().setVisibility(ResponsiveUtils.isScreenShotSupported(activity) && !isSecureMode
                ? View.VISIBLE : View.GONE);
        titleView.updateIconMargin(ResponsiveUtils.isScreenShotSupported(activity));


        bindClickListener(gptAssistButton);
        bindClickListener(fontStyleDraggableButton);
        bindClickListener(lineAdjustButton);
        bindClickListener(equipmentButton);
        bindClickListener(importantButton);
        // 工具栏
        bindClickListener(characterStyleDraggable);
        bindClickListener(boldButton);
        bindClickListener(underlineButton);
        bindClickListener(italicButton);
        bindClickListener(alignmentButton);
        bindClickListener(colorButton);
        bindClickListener(titleSizeButton);

        bindClickListener(increaseIndentButton);
        bindClickListener(decreaseIndentButton);
        bindClickListener(highlightButton);

        bindClickListener(codeButton);
        bindClickListener(toolbarIcon);
        bindClickListener(titleSizeLayout);
        bindClickListener(alignmentLayout);
        bindClickListener(lineLayout);
        bindClickListener(orderLayout);
        bindClickListener(colorLayout);

        bindClickListener(codeLayout);

        bindClickListener(checkListButton);
        bindClickListener(checkDeleteButton);
        bindClickListener(leftChangeTabButton);
        bindClickListener(rightChangeTabButton);

        // Only these five flag buttons get the flag touch listener; stateButton11 and
        // stateButton13 do not.
        stateButton8.setOnTouchListener(mFlagTouchListener);
        stateButton10.setOnTouchListener(mFlagTouchListener);
        stateButton9.setOnTouchListener(mFlagTouchListener);
        stateButton12.setOnTouchListener(mFlagTouchListener);
        stateButton14.setOnTouchListener(mFlagTouchListener);

        updateLayoutForSplit(true);

        // Single calls on this list are synchronized, but iterating over it still needs a
        // synchronized block on the list itself.
        scrollContainers = Collections.synchronizedList(new ArrayList<>());
        scrollContainer.setOnTouchListener(mEditorTouchListener);

        firstToolViewId = 2131297386;
        secondToolViewId = 2131296769;

        thirdToolViewId = 2131297369;
        fourthToolViewId = 2131296513;

        fifthToolViewId = 2131297398;
        toolIconRes = R.drawable.drawer_save_selected_icon_d;

        // sIsNightMode is read only once, here. panelDrawableArray is loaded only in the day
        // branch, so in night mode it keeps whatever value it had before.
        if (DisplayUtils.sIsNightMode) {
            dividerColorArray = mContext.getResources().obtainTypedArray(R.array
                    .divider_color_highcontrast_array);
            dividerColor = mContext.getResources().getColor(R.color.divider_vertical_color_d);
        } else {
            dividerColorArray = mContext.getResources().obtainTypedArray(R.array.divider_color_array);
            panelDrawableArray = mContext.getResources().obtainTypedArray(R.array.panel_drawble_id_array);
            dividerColor = mContext.getResources().getColor(R.color.divider_vertical_color);
        }
        updateDividerColorTint();
        updateTopButtonsStyle();

        // The order matters: five colour icons come first, and index 5 is the cancel icon.
        flagIconIds = new int[]{
                R.drawable.pad_all_black_icon, R.drawable.pad_all_red_icon,
                R.drawable.pad_all_orange_icon, R.drawable.pad_all_yellow_icon,
                R.drawable.pad_all_green_icon, R.drawable.pad_cancel_all_icon};


        // 初始化颜色
        dividerColorValue = DividerColorUtils.getDividerColor(0);
        // Both colour defaults start from index 0.
        panelDrawableId = DividerStyleMapping.getPanelDrawbleID(0);
        syncButton = rootView.findViewById(R.id.action_sync);
        openFlagButton = rootView.findViewById(R.id.action_open_flag);
        watermarkButton = rootView.findViewById(R.id.action_watermark);
        shortcutButton = rootView.findViewById(R.id.action_shortcut);
        settingButton = rootView.findViewById(R.id.action_set);
        DisplayUtils.switchNightmode(backgroundLayout, 0);

        // 清除动画
        if (pendingAnimLayout != null) {
            pendingAnimLayout.clearAnimation();
            pendingAnimLayout = null;
        }
        // 清除动画
        if (pendingAnimLayout2 != null) {
            pendingAnimLayout2.clearAnimation();
            pendingAnimLayout2 = null;
        }
        if (DisplayUtils.sIsExploreDesktop) {
            stateButton4.setVisibility(View.GONE);
        }

        // Before this line measuredHeightPx holds a dp value, and after it a pixel value. The
        // layout listener below then replaces it with the measured height in pixels.
        measuredHeightPx = DisplayUtils.dpToPx(mContext, measuredHeightPx);
        contentViews.add(contentRoot);

        // Runs on every layout pass of contentRoot. lastScrollY stores the view's top edge. The
        // height callback fires only when the measured height actually differs from the last one
        // seen.
        contentRoot.addOnLayoutChangeListener((view, left, top, right, bottom,
                                               oldLeft, oldTop, oldRight, oldBottom) -> {
            lastScrollY = top;
            if (measuredHeightPx != view.getMeasuredHeight()) {
                measuredHeightPx = view.getMeasuredHeight();
                mScrollView.refreshScrollRange();
            }
            // Only a growing bottom edge in state 7 restores the pending layout. Only a shrinking
            // one in state 8 resets the margins. An unchanged bottom does neither.
            if (bottom > oldBottom) {
                if (pendingScrollState == 7) {
                    restorePendingLayout(pendingAnimLayout2);
                }
            } else if (bottom < oldBottom) {
                if (pendingScrollState == 8) {
                    StaticUtils.setViewMargins(contentRoot, 0, 0, 0, 0);
                    // State goes back to 0 right after the reset, so later shrinking layouts do
                    // not repeat the margin reset and toolbar update.
                    pendingScrollState = 0;
                    updateToolbarForMode(mEditorManager.getEditor().getMode());
                }
            }
        });
        simplifyScrollView = rootView.findViewById(R.id.bottombar_scroll_view_simplify);
        simplifyScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ScrollTouchHandler scrollSaver = new ScrollTouchHandler();
        // Every scroll position the saver records is forwarded to onScrollSave.
        scrollSaver.setScrollListener((scrollX, scrollY) -> onScrollSave(scrollX, scrollY));
        simplifyScrollView.setOnScrollSaver(scrollSaver);
        addToolbarHoverEffect();
        // In right-to-left layouts the toolbar scroll starts at its right end. The scroll is
        // posted 100 ms later so it runs after layout, when the scroll view knows its content
        // width.
        if (DisplayUtils.isRtl()) {
            bottomToolbarScroll.postDelayed(() -> scrollToRight(), 100);

        }

    }

    /**
     * Does nothing when the editor manager holds no editor.
     */
    public void setEditEnabled(boolean type) {
        if (mEditorManager.getEditor() != null) {
            mEditorManager.getEditor().setEditEnabled(type);
        }
    }

    @Override
    protected void refreshStyleButtons() {
        if (bottomBarLayout != null && bottomBarLayout.getVisibility() == View.VISIBLE) {
            for(int i = 1; i <= 8; ++i) {
                switch (i) {
                    case 1:
                        styleButton1.updateIcon();
                        break;
                    case 2:
                        styleButton2.updateIcon();
                        break;
                    case 3:
                        styleButton3.updateIcon();
                        break;
                    case 4:
                        styleButton4.updateIcon();
                        break;
                    case 5:
                        styleButton5.updateIcon();
                        break;
                    case 6:
                    default:
                        break;
                    case 7:
                        styleButton7.updateIcon();
                        break;
                    case 8:
                        styleButton8.updateIcon();
                }
            }
        }

    }
    private View mOverlayView;
    private LinearLayout mContentRow;
    private CharacterStyleDraggableButton mBoldButton3;
    private CharacterStyleDraggableButton mFontColorButton;
    private boolean shouldSaveInfoOnStop = false;
    private float mAlphaValue = 0.0f;
    private boolean mHasPendingResult;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    public void disconnectSynergyDevice() {
        NoteLogger.log("Synergy_Notes", "NoteSynergyHelper.getInstance().hasSynergy() = " + NoteSynergyHelper.getInstance().hasSynergy() + ", hashcode = " + this.hashCode());
        if (NoteSynergyHelper.getInstance().hasSynergy()) {
            // Only one path continues past this block: synergy is active, its current guid matches
            // the open note, and the hand-off guid does not. Every other path only clears the
            // activity's synergy state and returns.
            if (NoteSynergyHelper.getInstance().getSynergyCurrentGuid().equals(mSLHelper.getNoteInfo().getGuid())) {
                if (NoteSynergyHelper.getInstance().getSendHandOffGuid().equals(mSLHelper.getNoteInfo().getGuid())) {
                    NoteLogger.log("Synergy_Notes", "the same note synergy do not disconnect");
                    return;
                }
            } else {
                if (mActivity instanceof Notes) {
                    ((Notes) mActivity).updateSynergyState(false);
                }
                return;
            }
        } else {
            if (mActivity instanceof Notes) {
                ((Notes) mActivity).updateSynergyState(false);
            }
            return;
        }
        // While the activity reports it is in synergy, its state is cleared and the device is kept
        // connected.
        boolean isSynergy = false;
        if (mActivity instanceof Notes) {
            isSynergy = ((Notes) mActivity).isInSynergy();
        }
        NoteLogger.log("Synergy_Notes", "disConnectDevice  isSynergy  = " + isSynergy);
        if (isSynergy && mActivity instanceof Notes) {
            ((Notes) mActivity).updateSynergyState(false);
            return;
        }
        NoteLogger.log("Synergy_Notes", "Notes  ---disConnectDevice --- screenOn = " + NoteSynergyHelper.getInstance().getScreenOn() + ", mGoEncryptNote =" + mGoEncryptNote + ", mStopDisconnectSyncer = " + mStopDisconnectSyncer);

        // This is the only place mGoEncryptNote is cleared, so one encryption trip skips exactly
        // one disconnect. Disconnecting also needs mStopDisconnectSyncer to be true, which
        // onActivityResult sets.
        if (mGoEncryptNote || !mStopDisconnectSyncer) {
            mGoEncryptNote = false;
            return;
        }
        // Disconnect after a short delay if the screen is still on
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                NoteLogger.log("Synergy_Notes", "Notes  ---disConnectDevice --- screenOn = " + NoteSynergyHelper.getInstance().getScreenOn() + ", mGoEncryptNote =" + mGoEncryptNote + ", mStopDisconnectSyncer = " + mStopDisconnectSyncer);
                if (NoteSynergyHelper.getInstance().getScreenOn()) {
                    NoteSynergyHelper.getInstance().disconnectDevice();
                    NoteLogger.log("Synergy_Notes", "  padEditNoteFragment disconnectDevice");
                }
            }
        }, 1000L);
    }

    /**
     * Both branches must name the same views. A view added to only one branch stays in its
     * previous accessibility state after toggling.
     */
    public void setViewsImportantForAccessibility(boolean isImportant) {
        if (isImportant) {
            contentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mOverlayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mContentRow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mBoldButton3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mItalicButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mUnderlineButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mFontColorButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mDeleteButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mCharacterStyleButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mBottomView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            contentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mOverlayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mContentRow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mBoldButton3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mItalicButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mUnderlineButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mFontColorButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mDeleteButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mCharacterStyleButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mBottomView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Restores the stored edit state and clears the modified and dirty flags, so the current note
     * no longer counts as changed.
     */
    public void resetNoteState() {
        mSLHelper.getNoteInfo().setEdited(false);
        mSLHelper.getNoteInfo().setModified(false);
        mSLHelper.getNoteInfo().setDirty(false);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This is set before the null-activity check, so every returned result, even one that
        // arrives while detached, allows a later disconnect.
        mStopDisconnectSyncer = true;
        NoteLogger.log("PadEditNoteFragment", "72162517 ----onActivityResult--requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Results that arrive with no attached activity are ignored after the flag above is set.
        if (mActivity == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            boolean isPermissionGranted = PermissionUtils.hasWriteStoragePermission(mContext);
            switch (requestCode) {
                case 1:
                    if (!android.os.Environment.isExternalStorageManager() && !StoragePermissionChecker.isGranted(mContext)
                            && !isPermissionGranted) {
                        NoteLogger.log("PadEditNoteFragment", "Permission Denied");
                        mActivity.finish();
                    }
                    ArrayList<Uri> uris = IntentExtrasReader.getArrayListExtra(intent, Intent.EXTRA_STREAM, null);
                    insertAttachments(uris);
                    if (null != uris && !uris.isEmpty()) {
                        NoteLogger.log("PadEditNoteFragment", "----onActivityResult---count:" + uris.size());
                    } else {
                        NoteLogger.log("PadEditNoteFragment", "----onActivityResult---uris is isEmpty");
                    }
                    shouldSaveInfoOnStop = true;
                    StaticUtils.transitionFinishAnimationInApplication(mActivity);
                    break;
                case 2:
                    if (!isPermissionGranted) {
                        mActivity.finish();
                    }
                    insertRecording();
                    shouldSaveInfoOnStop = true;
                    mActivity.overridePendingTransition(0, 2130772046);
                    break;
                case 3:
                    // A missing time extra gives -1 and a missing mode gives 0. The mode is stored
                    // as a string.
                    long time = IntentExtrasReader.getLongExtra(intent, "alarmTimeMillis", -1L);
                    // The page source is set before setAlarmTime.
                    NoteTrackingState.sPageSource = "view".equals(mState) ? "com.notes.view" : "com.notes.edit";
                    int alarmMode = IntentExtrasReader.getIntExtra(intent, "alarmMode", 0);
                    mSLHelper.getNoteInfo().setProperty("alarm_mode", String.valueOf(alarmMode));
                    setAlarmTime(time);
                    updateTitleVisibility(true);
                    break;
                // Codes 4 and 5 act the same whatever the result code is.
                case 4:
                    mSLHelper.clearAlarm();
                    break;
                case 5:
                    mSLHelper.deleteAllItems();
                    break;
                case 8:
                    onNoteDeleted();
                    StaticUtils.transitionFinishAnimationInApplication(mActivity);
                    WidgetUpdater.update(mContext);
                    break;
                // On OK, 9 and 12 both mark the return from a child screen. On cancel, only 12
                // does, and 9 just finishes the transition.
                case 9:
                case 12:
                    mReturnedFromChild = true;
                    mActivity.overridePendingTransition(0, 2130772046);
                    break;
                case 10:
                    showTitleMode();
                    DisplayUtils.isScreenOff = false;
                    StaticUtils.sendBlurEncryptedContent(mContext);
                    StaticUtils.transitionFinishAnimationInApplication(mActivity);
                    WidgetUpdater.update(mContext);
                    // The pass-encryption check broadcast is sent only when that setting is
                    // enabled.
                    if (NotesUtils.isEncryptedFolderMode(mContext)) {
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.android.notes.inner.pass.encrypted.check").putExtra("isPassEncryptedCheck", true));
                    }
                    break;
                case 11:
                    removeEncryption();
                    showTitleMode();
                    refreshContent();
                    StaticUtils.transitionFinishAnimationInApplication(mActivity);
                    break;
                case 13:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionUtils
                            .hasPermission(mContext, "android.permission.READ_MEDIA_AUDIO")) {
                        mActivity.finish();
                    }
                    // Which result format is parsed depends on whether the file manager is
                    // supported. Supported managers return a selection parsed from the intent, and
                    // others return a list of paths under attachment_select_list, defaulting to an
                    // empty list.
                    if (intent.getData() != null || intent.getClipData() != null) {
                        //启动文件选择界面返回结果
                        insertSelectedFiles(FileSelectionParser.parse(intent));
                    } else {
                        // 对应版版本使用自定义的文件管理页面返回选择结果
                        insertFilePaths(IntentExtrasReader.getArrayListExtra(intent, "attachment_select_list", new ArrayList<>()));
                    }
                    break;
                case 22:
                    if (!isPermissionGranted) {
                        mActivity.finish();
                    }
                    // Index 0 of the located position is the table start. A negative start inserts
                    // no table, but styles are still reapplied and the editor updated.
                    int[] curPosition = TableCellLocator.create(1,
                            this).locate(mLinedEditText);
                    int startPos = curPosition[0];
                    NoteLogger.log("PadEditNoteFragment", "onActivityResult table startPos:" + startPos);

                    if (startPos >= 0) {
                        // Insert a table
                        insertTable(startPos, startPos
                                + 1);

                        // In view mode the table is only recorded and saved on the next save, so
                        // the view is refreshed here.
                        if ("view".equals(mState)) {
                            setTableInserted(true);
                            setNeedSave(true);
                            refreshViewMode();
                        }
                    }

                    TextStyleApplier.applyStyles(
                            mLinedEditText.getEditableText(),
                            mSLHelper.getNoteInfo().getNoteType());
                    updateEditor();
                    break;
                case 105:
                    // Move the note to the selected folder
                    try {
                        // The message starts as the failure text. It is replaced by the success
                        // text only when the update touched at least one row.
                        String fail_notification = mContext.getString(2131756399);
                        long folderID = IntentExtrasReader.getLongExtra(intent,
                                "selectFolderID", 0L);
                        String folderName = IntentExtrasReader.getStringExtra(intent,
                                "selectFolderName", "");

                        boolean result = false;
                        int updatedNum = 0;
                        Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + mSLHelper.getNoteInfo().getId());
                        if (noteUri != null) {
                            NoteLogger.log("PadEditNoteFragment", "the uri is " + noteUri);
                            ContentValues values = new ContentValues();
                            values.put("folderID", folderID);
                            // The row is flagged dirty along with the new folder. The password
                            // flag is cleared only when mClearPassword is set.
                            values.put("dirty", 1);
                            if (mClearPassword) {
                                values.put("has_passwd", 0);
                            }
                            updatedNum = NotesApplication.getInstance().getContentResolver().update(noteUri,
                                    values, null, null);

                            if (updatedNum > 0) {
                                result = true;
                            } else {
                                NoteLogger.log("PadEditNoteFragment", "the move fail!");
                            }
                        } else {
                            NoteLogger.log("PadEditNoteFragment", "the url is null");
                        }

                        if (result) {
                            fail_notification = String.format(mContext
                                    .getString(2131757321), folderName);
                            mSLHelper.getNoteInfo().setFolderId(folderID);
                            onFolderChanged();
                        }
                        // Texts of 15 characters or fewer, and empty texts, get a short toast. A
                        // 16-character text gets a long one.
                        if (TextUtils.isEmpty(fail_notification) || fail_notification.length() <= 15) {
                            Toast.makeText(mContext, fail_notification, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, fail_notification, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        NoteLogger.log("PadEditNoteFragment", "onActivityResult---REQUEST_FOLDERID---FAIL");
                        Toast.makeText(mContext, mContext.getString(2131756399),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 107:
                    // The callback is registered before start so that completion reloads the
                    // current note.
                    CloudShareManager.getInstance().setCallback(new SyncCallback() {
                        @Override
                        public void onSuccess() {
                            reloadNote(mSLHelper.getNoteInfo().getId());
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            NoteLogger.warn("PadEditNoteFragment", "cloud share failed: " + errorCode);
                        }
                    });
                    CloudShareManager.getInstance().start(mSLHelper.getNoteInfo());
                    // The cloud-call flag is cleared on both the OK and the cancel path.
                    ActivityResultState.sCloudCalling = false;
                    break;
                default:
                    break;
            }
            // Every RESULT_OK, including unlisted request codes, marks the content changed and
            // relayouts.
            setContentChanged(true);
            refreshLayout();
        } else {
            switch (requestCode) {
                case 1:
                case 8:
                case 9:
                case 11:
                    StaticUtils.transitionFinishAnimationInApplication(mActivity);
                    break;
                case 2:
                    // A cancelled recording deletes the file at mRecordPath and still saves on
                    // stop.
                    FileUtils.getInstance(mContext).deleteFile(mRecordPath);
                    shouldSaveInfoOnStop = true;
                    mActivity.overridePendingTransition(0, 2130772046);
                    break;
                case 4:
                    mSLHelper.clearAlarm();
                    break;
                case 5:
                    mSLHelper.deleteAllItems();
                    break;
                // A failed or cancelled check for code 10 goes to onSensorCheckFailed. The OK path
                // reveals the title and refreshes widgets instead.
                case 10:
                    onSensorCheckFailed();
                    break;
                case 12:
                    mReturnedFromChild = true;
                    mActivity.overridePendingTransition(0, 2130772046);
                    break;
                case 107:
                    FeatureUnlockUtils.reportEvent("040|112|1|12", true, "type", "1", "pos", "2", "result", "3");
                    ActivityResultState.sCloudCalling = false;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity must be assigned before the decor view is reached through it. The layout
        // listener is registered on every attach.
        this.mActivity = activity;
        this.activity = activity;
        mActivity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);
        setEditResultListener();
    }
    private RelativeLayout contentRootLayout;
    private boolean isStateOn;
    private ImageView rightArrowIcon;
    private ImageView leftArrowIcon;
    private StyleButton primaryStyleButton;
    private StyleButton secondaryStyleButton;
    private BackgroundTaskRunner backgroundTaskRunner;
    private int lastOrientation;
    private LinearLayout toolbarTipLayout;
    private boolean mStateToggled;
    private View.OnClickListener rightArrowClickListener;

    @Override
    public void onClick(View v) {
        FeatureUnlockUtils.updatePageType(getPageType());
        int id = v.getId();
        NoteLogger.d("PadEditNoteFragment", "FunctionButton is clicked,viewId=" + id);
        // Clicks that come too fast return before any menu is hidden or any action runs. The page
        // type update and the log line still happen for them.
        if (StaticUtils.isFastClick()) {
            return;
        }
        // Every accepted click hides floating menus and leaves immersive mode before dispatch,
        // including for ids that match no case.
        hideFloatingMenus();
        setImmersiveMode(false);
        switch (id) {
            case 2131296500:
            case 2131296501:
            case 2131296503:
            case 2131296509:
            case 2131297600:
                setToolbarVisible(true);
                break;
            case 2131296505:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "5-1", "page_type", String.valueOf(getPageType()));
                showNoteSettings();
                break;
            case 2131296706:
                selectToolItem(2131297352, null, true);
                startActivity(new Intent(activity, com.android.notes.handwritten.ui.page.HandwrittenEditActivity.class));
                FeatureUnlockUtils.reportEvent("013|014|01|040", true);
                break;
            case 2131296736:
                // Cancelling clears the alarm time. If the editor should regain focus, it does so
                // after 200 ms and the panel is left alone. Otherwise the panel is hidden, with a
                // different second argument in view mode.
                mAlarmTime = 0L;
                if (mShouldRefocus) {
                    requestEditorFocus(200);
                    break;
                }
                if ("view".equals(mState)) {
                    hidePanel(alarmPanel, false);
                    break;
                }
                hidePanel(alarmPanel, true);
                break;
            case 2131296756:
                // The time is taken from the picker calendar. The alarm mode is stored as a string
                // before the alarm is set and its state updated.
                mAlarmTime = alarmCalendar.getTimeInMillis();
                NotesUtils.saveString(mContext, "alarm_mode", String.valueOf(alarmMode));
                setAlarmTime(mAlarmTime);
                updateAlarmState(true);
                if (mShouldRefocus) {
                    requestEditorFocus(200);
                    break;
                }
                if ("view".equals(mState)) {
                    hidePanel(alarmPanel, false);
                    break;
                }
                hidePanel(alarmPanel, true);
                break;
            case 2131296800:
                hideHiddenPanelAndReset();
                break;
            case 2131296801:
                if (toolbarTipLayout != null) {
                    toolbarTipLayout.setVisibility(View.GONE);
                    NoteDataManager.getInstance().setGuideState(1);
                    NoteDataManager.getInstance().setGuideDismissed(true);
                }
                break;
            case 2131296833:
                if (!CommonUtils.isAiServiceSupported(mContext)) {
                    showSecondaryDialog();
                    return;
                }
                createAIPanel(2);
                break;
            case 2131297137:
                if (StaticUtils.isWindowModeFreeForm(activity)) {
                    NotesUtils.showRestrictedTip(activity, v);
                    return;
                }
                openHandwriting(1);
                break;
            case 2131297138:
                // The tool buttons below all pass through handleToolButtonClick. A false result
                // aborts the click before the tool is selected or panels are closed.
                if (!handleToolButtonClick()) {
                    return;
                }
                selectToolItem(2131297138, null, true);
                closePanels();
                actionHandler.selectHighlighter();
                FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", "6", "oper_type", "1", "page_type", String.valueOf(getPageType()));
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", String.valueOf(getPageType()));
                break;
            // These ids reuse the arrow listeners and pass the matching arrow icon as the clicked
            // view.
            case 2131297139:
            case 2131297161:
                leftArrowClickListener.onClick(leftArrowIcon);
                break;
            case 2131297140:
            case 2131297163:
                rightArrowClickListener.onClick(rightArrowIcon);
                break;
            case 2131297141:
                if (!handleToolButtonClick()) {
                    return;
                }
                selectToolItem(2131297141, null, true);
                closePanels();
                actionHandler.selectEraser();
                break;
            case 2131297142:
            case 2131297143:
                applyBoldStyle();
                break;
            case 2131297144:
            case 2131297145:
                if (!handleToolButtonClick()) {
                    return;
                }
                selectToolItem(2131297144, null, true);
                closePanels();
                actionHandler.selectPen();
                FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", "5", "oper_type", "1", "page_type", String.valueOf(getPageType()));
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", String.valueOf(getPageType()));
                break;
            case 2131297147:
            case 2131297148:
                applyOrderedListStyle();
                break;
            case 2131297150:
            case 2131297151:
                applyCheckListStyle();
                break;
            case 2131297152:
            case 2131297153:
                if (!handleToolButtonClick()) {
                    return;
                }
                selectToolItem(2131297152, null, true);
                closePanels();
                actionHandler.selectShape();
                FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", "1", "oper_type", "1", "page_type", String.valueOf(getPageType()));
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", String.valueOf(getPageType()));
                break;
            case 2131297155:
                FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "1", "oper_type", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                closePanels();
                showStylePanel();
                updateTopBar();
                break;
            case 2131297156:
            case 2131297157:
                applyUnderlineStyle();
                break;
            case 2131297158:
                selectToolItem(2131297158, null, true);
                break;
            case 2131297159:
                selectToolItem(2131297159, null, true);
                break;
            case 2131297164:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "3", "page_type", FeatureUnlockUtils.getCurrentPageType());
                // Storage permission is checked here only when isPermissionCheckNeeded is true.
                // The recording button further down checks it unconditionally.
                if (!PermissionUtils.isPermissionNotRequired(activity) && !PermissionUtils.requestStoragePermissionOnQ(activity)) {
                    return;
                }
                onNoteInfoClicked(v);
                break;
            case 2131297165:
                FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "5");
                FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "6");
                // The alarm panel is built lazily on first use, and the same check guards the
                // quick alarm button.
                if (alarmPanel == null) {
                    initAlarmViews();
                }
                showPanel(mPanelTypeAlarm, alarmPanel);
                handleOpenAction(false);
                break;
            case 2131297166:
            case 2131299669:
                toggleViewMode();
                break;
            case 2131297167:
                FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "3", "oper_type", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                closePanels();
                showInsertToolPanel();
                updateTopBar();
                break;
            case 2131297168:
            case 2131297169:
                applyUnorderedListStyle();
                break;
            case 2131297170:
                NotesStatistics.report(mContext, "006|007|01|040", NotesStatistics.TYPE_DEFAULT, null, null, false);
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                if (mStylePanel == null) {
                    initStyleButtons();
                }
                showPanel(mPanelTypeStyle, mStylePanel);
                resetStyleButtons();
                // Soft input is disabled on focus so that focusing the editor for the style panel
                // does not bring up the keyboard.
                mLinedEditText.setShowSoftInputOnFocus(false);
                focusEditor();
                break;
            case 2131297175:
                FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "2", "oper_type", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                closePanels();
                showParagraphPanel();
                updateTopBar();
                break;
            case 2131297176:
                if (!PermissionUtils.isPermissionNotRequired(activity) && !PermissionUtils.requestStoragePermissionOnQ(activity)) {
                    return;
                }
                showNoteDetail();
                break;
            case 2131297177:
                FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "4", "oper_type", "1", "page_type", FeatureUnlockUtils.getCurrentPageType());
                closePanels();
                showColorPanel();
                updateTopBar();
                break;
            case 2131297179:
                if (!handleToolButtonClick()) {
                    return;
                }
                // Passing 0 clears the tool selection before the insert panel opens.
                selectToolItem(0, null, true);
                showInsertPanel();
                FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", "7", "oper_type", "1", "page_type", String.valueOf(getPageType()));
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "2", "page_type", String.valueOf(getPageType()));
                break;
            case 2131297180:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "2", "page_type", FeatureUnlockUtils.getCurrentPageType());
                showInsertPanel();
                break;
            case 2131297184:
                if (!PermissionUtils.requestStoragePermissionOnQ(activity)) {
                    return;
                }
                toggleRecording(true);
                break;
            case 2131297185:
                if (PermissionUtils.requestNotesPermissions(activity)) {
                    // With permissions granted, an active cloud sync shows a confirmation dialog
                    // instead of the more panel. The extra tools layout is built on first use.
                    if (NotesUtils.isCloudSyncOpen(mContext) && NotesBaseApplication.isSyncing()) {
                        showConfirmDialog();
                        return;
                    }
                    if (extraToolsLayout == null) {
                        initExtraButtons();
                    }
                    showPanel(mPanelTypeMore, extraToolsLayout);
                }
                break;
            case 2131297201: {
                // The flag is set before onStateToggleClicked runs. isStateOn is read after the
                // toggle, so "2" reports the state the user switched to.
                mStateToggled = true;
                onStateToggleClicked();
                // "3" while doodling, else "1" in view mode and "2" in edit mode
                String pageType;
                if (!isTuyaEditing()) {
                    pageType = "view".equals(mState) ? "1" : "2";
                } else {
                    pageType = "3";
                }
                FeatureUnlockUtils.reportEvent("040|83|29|3353", true, "oper_type", "1", "state", isStateOn ? "2" : "1", "page_type", pageType);
                break;
            }
            case 2131297352:
                selectToolItem(2131297352, null, true);
                break;
            case 2131297715:
                closePanels();
                break;
            case 2131297798:
                selectToolItem(2131297798, null, true);
                showAdjustPopupWindow();
                FeatureUnlockUtils.reportEvent("040|83|21|10", true, "btm_name", "2", "page_type", String.valueOf(getPageType()));
                break;
            case 2131297822:
                selectToolItem(2131297822, null, true);
                showAdjustPopfontsize();
                FeatureUnlockUtils.reportEvent("040|83|21|10", true, "btm_name", "1", "page_type", String.valueOf(getPageType()));
                break;
            case 2131298290:
                if (StaticUtils.isWindowModeFreeForm(activity)) {
                    NotesUtils.showRestrictedTip(activity, v);
                    return;
                }
                // A needed confirmation is routed to onConfirmDialogResult. Otherwise the AI panel
                // is collapsed and the tool selection reset before editing finishes.
                if (needsConfirmation()) {
                    showConfirmCallbackDialog(this::onConfirmDialogResult);
                    break;
                }
                hideAiPanel(false, 0);
                selectToolItem(2131297352, null, true);
                finishEditing();
                break;
            case 2131298368:
                switchEditMode(10);
                break;
            case 2131298657:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "4", "page_type", FeatureUnlockUtils.getCurrentPageType());
                requestEditorFocus(250);
                refreshContent();
                break;
            case 2131298967:
                new NoteActionManager(mContext).perform(NoteDataManager.getInstance().getCurrentNote());
                break;
            case 2131299010:
                FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "7", "page_type", FeatureUnlockUtils.getCurrentPageType());
                requestEditorFocus(0);
                openMoreTools();
                break;
            case 2131299663:
                onInsertPictureClicked();
                refreshToolbar(true);
                break;
            case 2131299664:
                onInsertAudioClicked();
                refreshToolbar(true);
                break;
            case 2131299665:
                onInsertFileClicked();
                break;
            case 2131299666:
                onInsertDrawingClicked();
                refreshToolbar(true);
                break;
            case 2131299667:
                onInsertMoreClicked(v);
                break;
            case 2131299668:
                if (alarmPanel == null) {
                    initAlarmViews();
                }
                showPanel(mPanelTypeAlarmQuick, alarmPanel);
                handleOpenAction(false);
                break;
            default:
                break;
        }
    }

    private void bindArrowIcons() {
        // The two arrow icons trade places in right-to-left layouts
        if (DisplayUtils.isRtl()) {
            redoButton = rootView.findViewById(2131297609);
            leadingIcon = rootView.findViewById(2131297608);
        } else {
            leadingIcon = rootView.findViewById(2131297609);
            redoButton = rootView.findViewById(2131297608);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Popups are dismissed before the configuration is applied, because their anchors and
        // sizes belong to the old layout.
        dismissAllPopups(0);
        // Scroll state is saved before super.onConfigurationChanged and before any relayout, so it
        // reflects the layout that was on screen before the change.
        saveScrollPosition();
        super.onConfigurationChanged(newConfig);
        FontStyleSpanHelper.getInstance().reset();
        PopupWindow floatingPopup = this.mFloatingPopup;
        if (floatingPopup != null) {
            floatingPopup.dismiss();
        }
        EditMenuPopup editMenuPopup = this.mEditMenuPopup;
        if (editMenuPopup != null) {
            editMenuPopup.hideMenu();
        }
        hideFloatingMenus();
        ScreenLayoutManager.getInstance().attachActivity(getActivity());
        ScreenLayoutManager.getInstance();
        ScreenLayoutManager.adjustEditorWidth(mLinedEditText);
        if (mIsEditing) {
            updateEditMode(false, false);
        }
        NoteLogger.d("PadEditNoteFragment", "<onConfigurationChanged> qrs--- mTitle requestLayout");
        // The screenshot button is shown only in a wide layout on a note that is not read-only.
        titleView.getScreenShotBtn().setVisibility((!ResponsiveUtils.isWideLayout(activity) || mIsReadOnly) ? View.GONE : View.VISIBLE);
        titleView.setWideLayout(ResponsiveUtils.isWideLayout(activity));
        titleView.requestLayout();
        titleView.forceLayout();
        titleView.invalidate();
        if (titleView != null && mSLHelper != null) {
            final boolean isNightMode = ListenerUtils.isNightSkin(mSLHelper.getNoteInfo().getSkinType());
            titleView.updateSkin(isNightMode, ListenerUtils.getSkinColor(mSLHelper.getNoteInfo().getSkinId()));
        }

        bindArrowIcons();

        updateTopButtons();
        int orientationn = this.lastOrientation;
        int tempOrientation = newConfig.orientation;
        // Everything in this block runs only when the orientation value differs from the one last
        // seen here. The new orientation is stored first, so a later change with the same
        // orientation skips the block.
        if (orientationn != tempOrientation) {
            this.lastOrientation = tempOrientation;
            // 当屏幕方向从竖屏变为横屏或者从横屏变为竖屏时，重新计算图片最大显示宽度
            StaticUtils.resetLayoutSizes(NotesApplication.getAppContext());
            // The size calculator and bitmap cache are cleared together, so no bitmap sized for
            // the old orientation's width is reused.
            BitmapCacheHelper.getInstance(NotesApplication.getAppContext()).clearAllCache();
            BitmapCache.getInstance().clear();
            // The body editor gets focus back unless the title has focus or a template is being
            // edited, so focus is not taken from those fields.
            if (!mTitleEditText.hasFocus() && !TemplateManager.isTemplateEditing(mContentContainer)) {
                mLinedEditText.requestFocus();
                mLinedEditText.setCursorVisible(true);
            }

            this.resetFontSize();

        }
        // The 50 ms delay lets the new configuration's layout pass run first. Spans are relaid out
        // before the scroll state saved above is restored, so the restored position matches the
        // updated span layout.
        UiThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteLogger.d("PadEditNoteFragment", "<onConfigurationChanged> tk--- requestSpanLayout");
                LinedEditText text = mLinedEditText;
                if (text != null) {
                    text.refreshLineSpans();
                }
                restoreScrollPosition();
            }
        }, 50);
        hideToolbars();
        if (mScreenShotHelper != null && mScreenShotHelper.isShowing()) {
            mScreenShotHelper.dismissPreview();
        }
        updateLayoutForScreen();
        EditMenuPopup editMenuPopupAfter = this.mEditMenuPopup;
        if (editMenuPopupAfter != null) {
            editMenuPopupAfter.updateAnchor(titleView.getEditBtn());
        }

        ResponsiveState responsiveState = ResponsiveUtils.getResponsiveState(activity);
        // For responsive statuses 8 and 128 the second more menu is closed. Other popups are
        // closed regardless of status.
        if (responsiveState.getStatus() == 8 || responsiveState.getStatus() == 128) {
            if (moreMenuPopup2 != null && moreMenuPopup2.isShowing()) {
                moreMenuPopup2.dismiss();
            }
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The AI root view is given the device state that matches the new configuration.
        BaseAIRootView rootView = aiRootView;
        if (rootView != null) {
            rootView.setDeviceState(ResponsiveUtils.getDeviceState(getContext()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteLogger.d("PadEditNoteFragment", "==onCreate==");
        TemplateManager.register(this);
        FragmentTracker.getInstance().track(this);
        EventDispatcher.getInstance().register(this);
        // A stored flag of -1 is replaced with -1 + 1 = 0. Any other value is left untouched.
        int readPasteDialogFlag = NotesUtils.getPasteDialogFlag(mContext);
        if (readPasteDialogFlag == -1) {
            NotesUtils.setPasteDialogFlag(readPasteDialogFlag + 1);
        }
        // Image sizing state and the bitmap cache are reset at creation, so sizes computed for an
        // earlier screen setup are not reused.
        BitmapCacheHelper.getInstance(NotesApplication.getAppContext()).clearAllCache();
        BitmapCache.getInstance().clear();
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.Note.CONTENT_URI, true, contentObserver);

        getLifecycle().addObserver(new RecorderPresenter());
        mHandler = new BaseNoteFragment.NoteHandler(Looper.myLooper());
        // The view model is scoped to the activity only when the host is Notes. Otherwise
        // mNotesViewModel keeps its prior value, and the folder id is read only if a current
        // folder is set.
        if (requireActivity() instanceof Notes) {
            mNotesViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        }
        HomeViewModel viewModel = mNotesViewModel;
        if (viewModel != null) {
            NotesFolderEntity folderEntity = viewModel.getCurrentFolder().getValue();
            if (folderEntity != null) {
                mFolderId = folderEntity.getFolderId();
            }
        }

        // Devices that are not large get screen mode -1.
        if (!ResponsiveUtils.isLargeDevice(activity)) {
            ScreenLayoutManager.getInstance().setScreenMode(-1);
        }
        StoragePermissionChecker.refresh();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mRecorderManager = AudioRecorder2.getInstance();

        closeSystemDialogsReceiver = new SystemDialogReceiver();
        clearCacheReceiver = new ClearPicCacheReceiver();
        initDataSource();

        mInsertBitmapHelper = new EmptyImageSpanEssentialUtils(mContext);
        // A note id of 0 leaves the shared note and folder ids in NoteDataManager unchanged.
        if (mNoteId != 0L) {
            NoteDataManager.getInstance().setNoteId(mNoteId);
            NoteDataManager.getInstance().setFolderId(mFolderId);
        }

        // The download manager is reset and tied to this fragment instance through its hash code.
        FileDownloadManager.getInstance().reset();
        FileDownloadManager.getInstance().setOwnerId(hashCode());

        // The media cache and the ordered list numbering are reset before media support is
        // initialised, so this editor does not start from an earlier session's state.
        MediaCache.clear();
        AdjustSpanRegistry.get(NotesNumberedLeadingSpan.class).resetIndex();
        initMediaSupport();

        // The toast about moving to the background is shown at most once per runner, and only
        // while the fragment is resumed.
        backgroundTaskRunner = new BackgroundTaskRunner(activity, new BackgroundTaskRunner.Callback() {
            private boolean toastShown;

            @Override
            public void onMovedToBackground() {
                if (!toastShown && isResumed()) {
                    Toast.makeText(mContext, getString(2131756225), Toast.LENGTH_SHORT).show();
                    toastShown = true;
                }
            }
        });
        mEditSessionHelper = new EditSessionHelper(activity, this);
        // Exit is marked to finish the whole task when the intent asks to close the top menu or
        // the launch source is 14.
        if (IntentExtrasReader.getBoolean(activity.getIntent(), "isCloseTopMenu", false) || mLaunchSource == 14) {
            NoteLogger.d("PadEditNoteFragment", "Launch from floatMenu or keyguard");
            finishAffinityOnExit = true;
        }
        mAlarmLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                AlarmResultCallbacks.wrap(this::handleAlarmResult));
        actionHandler = new PaintToolHandler(this);
        // Painting kit setup waits until the main looper's queue first goes idle, so it does not
        // slow fragment creation. Returning false removes the idle handler after one run, so the
        // init happens once per onCreate.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                NoteLogger.d("PadEditNoteFragment", "queueIdle: PaintingKitManager init");
                ToolbarReportManager.getInstance().init(mContext);
                return false;
            }
        });
    }
    private boolean autoOpenHandled = false;
    private boolean layoutDone;
    private CustomHorizontalScrollView bottomToolScroll;
    private ImageView previewImage2;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The menu titles are read before any view is inflated, so they are already available to
        // the menu setup that runs later in this method.
        this.moreMenuTitles = activity.getResources().getStringArray(2130903055);
        this.editViewModel = new ViewModelProvider(this).get(EditViewModel.class);
        this.editStartTime = System.currentTimeMillis();
        View inflatedView = layoutInflater.inflate(2131492907, null);
        this.rootLayout = (InterceptFrameLayout) inflatedView;
        this.contentContainer = (FrameLayout) inflatedView.findViewById(2131296953);
        this.previewImage = this.rootLayout.findViewById(2131297270);
        ((InterceptFrameLayout) this.rootLayout).setOnDispatchTouchEventListener(new OnDispatchTouchEventListener() {
            @Override
            public boolean onDispatchTouchEvent(View view, MotionEvent motionEvent) {
                EditViewModel viewModel = PadEditNoteFragment.this.editViewModel;
                if (viewModel != null) {
                    viewModel.getTouchEvent().setValue(Boolean.TRUE);
                }
                return false;
            }
        });
        this.rootLayout.setOnTouchListener((view, motionEvent) -> this.handleFloatingTouch(view, motionEvent));
        this.bottomSpacer = this.rootLayout.findViewById(2131299679);
        NoteLogger.debug("PadEditNoteFragment", "---onCreateView-- :action =" + this.mState);
        // Static style and night-mode state is reset before initViews(), so the new views are
        // built from current values and not from an earlier fragment.
        FontStyleSpanHelper.resetColorMap();
        DisplayUtils.sIsNightMode = StaticUtils.updateNightModeFromSettings();
        NoteLogger.debug("PadEditNoteFragment", "onCreateView: Correction sIsNightMode. sIsNightMode =" + DisplayUtils.sIsNightMode);
        initViewBindings(inflatedView);
        setupEditListeners();
        initBaseViews();
        // The presenter is created only after initViews() and initBaseViews(), because the helper,
        // scroll view and insert callback passed to it must already exist.
        this.editPresenter = new EditPresenter(this);
        this.editPresenter.setCallback(this);
        this.editPresenter.setEditHelper(this.mEditSessionHelper);
        this.editPresenter.setScrollView(this.mScrollView);
        this.editPresenter.setFragment(this);
        this.editPresenter.setInsertCallback(this);
        this.topViewSupplier = () -> this.getAnchorView();
        this.mLinedEditText.setTopViewCandidate(this.topViewSupplier);
        if ("add".equals(this.mState)) {
            EditText editText = this.mTitleEditText;
            if (editText != null) {
                editText.setHint(this.mContext.getResources().getString(2131755871));
            }
            this.editStatus = 1;
            this.startNewNote();
            this.setEditable(this.isEncrypted, true);
            // A new note with a positive id takes its uri and extras from the launching intent.
            // Otherwise it starts empty through loadNote(null).
            if (this.mNoteId > 0L) {
                Intent intent = this.activity.getIntent();
                this.noteUri = intent.getData();
                this.loadFromIntent(intent, true);
            } else {
                this.loadNote(null);
            }
            this.onNewNoteLoaded();
            EditPresenter presenter = this.editPresenter;
            if (presenter != null) {
                presenter.onNewNote();
            }
            if (IntentExtrasReader.getBooleanExtra(this.activity.getIntent(), "isCloseTopMenu", false) && this.toolbarLayout != null) {
                NoteLogger.debug("PadEditNoteFragment", "Launch from floatMenu");
            }
        } else if ("view".equals(this.mState)) {
            this.prepareViewMode();
            Intent launchIntent = this.activity.getIntent();
            this.noteUri = launchIntent.getData();
            this.loadNote(launchIntent);
            this.refreshContent();
        }
        if (this.mShareData != null) {
            this.handleExternalShare();
        }
        if (this.fontStyleButton != null) {
            this.fontStyleButton.setFontType(32);
        }
        InputMethodHelper.attach(this.mLinedEditText);
        this.initTextWatchers();
        this.initToolbar();
        this.editActionHelper = new EditActionHelper(this);

        this.themeManager = new ThemeManager(this.mSLHelper, this.backgroundImage, this.previewImage2, this.editImage, this.checkImage);

        // Only a display flag of exactly 1 turns this on. Any other value, including 0, leaves it
        // off.
        this.displayFlagEnabled = 1 == this.mSLHelper.getNoteInfo().getViewMode();

        if (DisplayUtils.sIsNightMode) {
            this.dateIcon.setVisibility(View.VISIBLE);
        } else {
            this.dateIcon.setVisibility(View.GONE);
        }

        if ("view".equals(this.mState)) {
            this.setViewMode(true, false);
            this.inRecycleBin = this.mSLHelper.getNoteInfo().getHasPasswd() == 2;
            // The status bar height is added in both branches. Outside the recycle bin, the margin
            // also adds an extra dimension plus 7 dp, so the content sits lower.
            int cur_status_bar_height = DisplayUtils.getStatusBarHeight(this.mContext);
            if (this.inRecycleBin) {
                ViewLayoutUtils.setTopMargin(this.contentContainer3, getResources().getDimensionPixelSize(2131167691) + cur_status_bar_height);
            } else {
                ViewLayoutUtils.setTopMargin(
                        this.contentContainer3,
                        getResources().getDimensionPixelSize(2131165610) +
                                DisplayUtils.dpToPx(7.0F) +
                                getResources().getDimensionPixelSize(2131167691) +
                                cur_status_bar_height);
            }

            // The toolbar is shown only when the note is not in the recycle bin.
            setToolbarVisible(!inRecycleBin);

            // With function type 16, a recycled note is marked as not deleted and not recycled
            // before the branch below runs. It therefore opens editable, as a normal note.
            if (this.inRecycleBin && this.functionType == 16) {
                                this.mSLHelper.getNoteInfo().setHasPasswd(0);
                this.inRecycleBin = false;
            }

            if (this.inRecycleBin) {
                this.showBottomMenu();
                this.disableEditing();
                ViewLayoutUtils.setTranslation(this.mLinedEditText, 0.0f);
                this.titleView.setSubtitle(ListenerUtils.formatTime(this.mSLHelper.getNoteInfo().getLastModifiedTime()));
                if (this.extraPanel != null) {
                    this.extraPanel.setVisibility(View.INVISIBLE);

                    // The panel is already invisible. Its children are also set to GONE one by
                    // one, and null children are skipped.
                    int childCount = this.extraPanel.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        if (this.extraPanel.getChildAt(i) != null) {
                            this.extraPanel.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                enableEditing();
            }
            this.titleView.setIsRecycle(this.inRecycleBin);
            this.mScrollView.setIsRecycle(this.inRecycleBin);
            this.titleView.setTitleNormalMode(Boolean.TRUE);
            // "is_form" is reported as "1" when the content has table rows and as "2" when it has
            // none.
            String rowNumbers = TableCellLocator.obtain(1, this).findRowNumbers(this.mLinedEditText.getText());
            FeatureUnlockUtils.report("015|000|02|040", true, "is_form", !TextUtils.isEmpty(rowNumbers) ? "1" : "2", "row_num", rowNumbers, "note_num", String.valueOf(this.mWordCount));
        }

        this.resetNoteState();
        this.showTitleMode();
        this.applyNoteLayout();
        this.refreshReminderText();
        this.updateAudioVisibility();
        this.showTransitionLayout();
        this.resetEditFlags();
        this.refreshEditorState();
        this.setupKeyboardShortcuts();

        NotesParagraphSpan.initParagraph("view".equals(this.mState));
        SpanAdjustHelper.attach(this.mLinedEditText);

        this.initSpanHandlers();
        // The orientation is recorded here so a later configuration change can be compared against
        // it.
        this.lastOrientation = NotesApplication.getInstance().getResources().getConfiguration().orientation;
        this.registerReceivers();

        this.mLinedEditText.setIsRecycle(this.inRecycleBin);

        ConfigLoader.load();
        this.initWidgetFrom();
        this.addHoverEffect(this.titleView);

        // Only a new note takes title focus. Opened notes keep focus where view mode put it.
        if ("add".equals(this.mState)) {
            this.requestTitleFocus();
        }
        //监听viewgroup尺寸变化
        this.mScrollView.addOnLayoutChangeListener(this.layoutChangeListener);
        return this.rootLayout;
    }

    @Override
    public void onDestroy() {
        NoteLogger.debug("PadEditNoteFragment", "--onDestroy--");
        super.onDestroy();
        // Each shared singleton is released only if it has not been released yet. This allows
        // another fragment to have released it first.
        if (!GalleryBitmapCache.isReleased()) {
            GalleryBitmapCache.getInstance().clearAllCache2();
            GalleryBitmapCache.getInstance().closeThreadPool2();
        }
        synchronized (EmptyImageSpanEssentialUtils.class) {
            HashSet<?> hashSet = EmptyImageSpanEssentialUtils.pendingPaths;
            if (hashSet != null) {
                hashSet.clear();
            }
        }
        EditPresenter presenter = this.editPresenter;
        if (presenter != null) {
            presenter.destroy();
        }

        if (!ResourceManager.isReleased()) {
            ResourceManager.getInstance().release();
        }


        BackgroundTaskRunner taskRunner = this.backgroundTaskRunner;
        if (taskRunner != null) {
            taskRunner.cancel(this.activity);
        }
        TemplateManager.clear();
        // The idle handler may have been queued in onResume. It is removed so it cannot run after
        // this fragment is gone.
        Looper.myQueue().removeIdleHandler(this.idleHandler);
        TableCellLocator.release(this);
        this.dismissPopupIfShowing();

        ThemeHelper themeHelper = this.mThemeHelper;
        if (themeHelper != null) {
            themeHelper.release();
        }
        CloudShareManager.getInstance().release();
        EventDispatcher.getInstance().unregister(this);
        ObserverRegistry.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {

        NoteLogger.debug("PadEditNoteFragment", "--onDestroyView--");
        // The fade is cancelled first, so its updates do not reach views that are torn down below.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        // The scroll state is not saved when leaving through the home key.
        if (!this.homeKeyPressed) {
            this.mScrollView.saveState(false, false);
        }
        // The note is saved before any of the references below are cleared, because saving still
        // needs the editor and the note holder.
        if (!isSaveSkipped()) {
            saveNote();
        }
        // The navigator's edit state is updated so the next editor reopens an existing note in
        // "view" and a note not yet saved in "add".
        boolean existingNote = NoteStateChecker.isExistingNote(this.mSLHelper.getNoteInfo(), null, null);
        Activity activity = this.activity;
        if (activity instanceof Notes) {
            NoteNavigator navigator = ((Notes) activity).getNavigator();
            if (navigator != null && navigator.getEditState() != null) {
                EditState editState = navigator.getEditState();
                if (existingNote) {
                    editState.action = "view";
                } else {
                    editState.action = "add";
                }
            }
        }
        this.dismissDialogsAndPanels();
        CacheUtils.clearCache();
        SpanAdjustHelper.detach();
        // Every pending message and callback is removed before the handler is nulled, so none of
        // them runs against released views.
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        PendingTaskHelper.cancel(6);
        PendingTaskHelper.cancel(7);
        if (this.workHandler != null) {
            this.workHandler.removeCallbacksAndMessages(null);
            this.workHandler = null;
        }
        if (this.attachmentContainer != null) {
            this.attachmentContainer.removeAllViews();
        }
        this.unregisterReceivers();
        this.mContext.getContentResolver().unregisterContentObserver(this.contentObserver);
        InputMethodHelper.getInstance().clear();
        EditCache.release(this.activity);
        if (this.tableLayout != null) {
            this.tableLayout.clearTable();
        }
        if (this.mSLHelper != null) {
            this.mSLHelper.setCallback(null);
        }
        if (this.editPresenter != null) {
            this.stopSpeechInput();
            this.editPresenter.stop();
            this.editPresenter.destroy();
        }
        // Typed arrays return to a shared pool when recycled, so neither one may be read after
        // this point.
        if (this.lightDividerStyles != null) {
            this.lightDividerStyles.recycle();
        }
        TypedArray typedArray = this.darkDividerStyles;
        if (typedArray != null) {
            typedArray.recycle();
        }
        this.releaseResources();
        if (this.titleView != null) {
            this.titleView.clearClickListeners();
        }
        if (this.mTitleEditText != null) {
            this.mTitleEditText.destroy();
        }
        this.clearHoverTargets();
        clearNotesUtils();
        if (this.mRecorderManager != null) {
            this.mRecorderManager.releaseRecorder();
        }
        // The editor is released before its listeners are removed. Both run before the scroll view
        // and containers are cleared further down.
        LinedEditText editText = this.mLinedEditText;
        if (editText != null) {
            editText.release();
            this.mLinedEditText.setOnTextViewChangeListener(null);
            this.mLinedEditText.removeTextChangedListener(this.textWatcher);
        }
        if (this.alarmTimePicker != null) {
            this.alarmTimePicker.setOnTimeChangedListener(null);
            this.alarmTimePicker.setOnClickListener(null);
            this.alarmTimePicker.destroy();
            this.alarmTimePicker = null;
        }
        if (this.paintingToolbar != null) {
            this.paintingToolbar.onDestroy();
        }
        this.clearClickListeners();
        if (this.mScrollView != null) {
            ((PadCustomScrollView) this.mScrollView).releaseCanvasView();
            this.mScrollView.removeOnLayoutChangeListener(this.layoutChangeListener);
            this.mScrollView.setOnTouchListener(null);
            this.mScrollView = null;
        }
        if (this.bottomToolScroll != null) {
            this.bottomToolScroll.setOnScrollSaver(null);
            this.bottomToolScroll = null;
        }
        this.bottomContainer.removeAllViews();
        this.createItemLayout.removeAllViews();
        this.menuContainer.removeAllViews();
        this.menuContainer = null;
        this.createItemLayout = null;
        this.bottomContainer = null;
        if (this.interceptLayout != null) {
            this.interceptLayout.release();
        }
        this.textWatcher = null;
        if (this.rootLayout != null) {
            this.rootLayout.setOnApplyWindowInsetsListener(null);
            this.rootLayout = null;
        }
        this.editActionHelper = null;
        DrawingCache.clear();
        // Clearing the keep-screen-on window flag lets the screen turn
        // off again once the editor is gone.
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.resultLauncher != null) {
            this.resultLauncher.unregister();
        }
        AnimationHelper.clearAll();
        if (this.aiWriterManager != null) {
            this.aiWriterManager.reset();
        }
        // The superclass runs last, so all the cleanup above can still reach the views.
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The global layout listener is registered on the activity's decor view, which outlives
        // this fragment, so it is removed explicitly here.
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);
    }

    public void onError(int errorCode) {
        // Errors that arrive when no speech input is active are ignored.
        if (!this.isSpeechActive()) {
            return;
        }
        this.resetSpeechState();
        NoteLogger.debug("PadEditNoteFragment", "onError,error:" + errorCode);
        this.stopSpeechInput();
    }

    // Keyboard shortcuts; a handled one is reported with its type.
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only key-down events are handled, so each shortcut fires once per press.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean ctrl = event.isCtrlPressed();
            boolean shift = event.isShiftPressed();
            String type = "";
            // Ctrl+C, Ctrl+V and Ctrl+X without Shift are only reported. They leave handled false,
            // so the editor still performs the copy, paste or cut itself.
            if (ctrl) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_A:
                        handled = selectAllIfFocused();
                        type = "5";
                        break;
                    case KeyEvent.KEYCODE_B:
                        handled = applyStyleOne();
                        type = "8";
                        break;
                    case KeyEvent.KEYCODE_C:
                        FeatureUnlockUtils.report("040|105|2|12", true, "type", "2");
                        break;
                    case KeyEvent.KEYCODE_D:
                        handled = handleCtrlD();
                        type = "1";
                        break;
                    case KeyEvent.KEYCODE_E:
                        // Ctrl+E, Ctrl+L and Ctrl+R run an action but are neither reported nor
                        // marked handled.
                        actionHandler.performAction(1, 2131296512);
                        break;
                    case KeyEvent.KEYCODE_I:
                        handled = shift && applyStyleThree();
                        type = "9";
                        break;
                    case KeyEvent.KEYCODE_L:
                        actionHandler.performAction(0, 2131296513);
                        break;
                    case KeyEvent.KEYCODE_R:
                        actionHandler.performAction(2, 2131296514);
                        break;
                    case KeyEvent.KEYCODE_U:
                        handled = isStyleButtonChecked();
                        type = "10";
                        break;
                    case KeyEvent.KEYCODE_V:
                        FeatureUnlockUtils.report("040|105|2|12", true, "type", "4");
                        break;
                    case KeyEvent.KEYCODE_X:
                        if (!shift) {
                            FeatureUnlockUtils.report("040|105|2|12", true, "type", "3");
                        }
                        // With Shift, Ctrl+X is a style shortcut that is reported as type "11"
                        // only when handled. Without Shift, it is a plain cut and is reported as
                        // "3".
                        handled = shift && checkStyleButtonSelected();
                        type = "11";
                        break;
                    case KeyEvent.KEYCODE_Y:
                        handled = CommandQueue.getInstance().redo();
                        type = "7";
                        break;
                    case KeyEvent.KEYCODE_Z:
                        // Ctrl+Shift+Z redoes, the same as Ctrl+Y. Plain Ctrl+Z undoes.
                        if (shift) {
                            handled = CommandQueue.getInstance().redo();
                            type = "7";
                        } else {
                            handled = undoIfAvailable();
                            type = "6";
                        }
                        break;
                    default:
                        break;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
                handled = this.onKeyboardTab();
                type = "12";
            }

            // The report is sent only for handled keys. An empty type is never sent, because every
            // handled path sets one.
            if (handled) {
                FeatureUnlockUtils.report("040|105|2|12", true, "type", type);
            }
        }

        // Returning false lets the key continue to the input method and the focused view.
        return handled;
    }

    @Override
    public void onPause() {
        NoteLogger.debug("PadEditNoteFragment", "---onPause----");
        this.dismissAllPopups(0);
        inputPending = false;
        isPaused = true;
        super.onPause();
        isFragmentActive = false;
        // In multi-window the fragment can stay visible while paused, so the content is refreshed
        // here.
        if (ResponsiveUtils.isMultiWindow(getActivity())) {
            this.refreshContent();
        }
        // In view mode, outside the search split screen, the scroll view takes focus, so no text
        // field keeps the cursor while paused.
        if (!(getActivity() instanceof SearchSplitActivity) && "view".equals(this.mState) && this.mScrollView != null) {
            this.mScrollView.setFocusable(true);
            this.mScrollView.setFocusableInTouchMode(true);
            this.mScrollView.requestFocus();
        }
        NoteLogger.debug("PadEditNoteFragment", "onPause(),recordState:" + mRecorderManager.getRecordState());
        this.editPresenter.onPause();
        if (this.floatPanel != null && this.floatPanel.getVisibility() == View.VISIBLE) {
            this.hideFloatPanel(50);
        }

        // Full screen is left on pause. onResume queues the idle handler only if fullScreenBusy
        // was set.
        this.setFullScreen(false);
        this.releasePendingRequest();
        NoteLogger.debug("PadEditNoteFragment", "---onPause---- fragment END ");
        TuyaManager.getInstance().onPause(this.activity);
        // The draft is saved after the speech, popup and handwriting state above has been stopped.
        this.saveDraft();
        if (this.paintingToolbar != null) {
            this.paintingToolbar.onPause();
        }
    }

    @Override
    public void onResume() {
        NoteLogger.debug("PadEditNoteFragment", "---------onResume---------mUri=" + this.noteUri + ", mPosition=" + this.mSLHelper.getPendingFlag());
        isPaused = false;
        super.onResume();
        if (this.activity instanceof Notes) {
            ((Notes) this.activity).setPendingExit(false);
        }
        resumedOnce = true;
        InputMethodHelper.getInstance().bindActivity(getActivity());
        InputMethodHelper.attach(this.mLinedEditText);

        TemplateManager.attach(this);
        isFragmentActive = true;
        inputPending = false;

        this.dismissAllPopups(0);
        this.updateKeyboardState();

        // This broadcast with the minimize_window action is sent on every resume.
        Intent intent = new Intent();
        intent.setAction("com.android.notes.action.minimize_window");
        mContext.sendBroadcast(intent);

        // The keyboard is opened automatically only for a new note with nothing pending and with
        // function types 9 to 12 excluded.
        if ("add".equals(this.mState)
                && !this.autoOpenHandled
                && !this.hasPendingInsert
                && !this.needsFocusRestore
                && this.functionType != 9
                && this.functionType != 10
                && this.functionType != 11
                && this.functionType != 12
                && this.isEncrypted) {

            this.autoOpenHandled = false;
            this.hasPendingInsert = false;
            this.needsFocusRestore = false;
            this.isEncrypted = true;

            if (!this.isActivityReady()) {
                // The delay is 500 ms in multi-window and 210 ms otherwise. The delay is posted
                // only while the activity is not ready.
                int delay = StaticUtils.isInMultiWindowMode(this.activity) ? 500 : 210;
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // needShowKeyboard is cleared after use, so the keyboard is shown at most
                        // once per post.
                        if (PadEditNoteFragment.this.needShowKeyboard) {
                            PadEditNoteFragment.this.showSoftInput(PadEditNoteFragment.this.mLinedEditText);
                            PadEditNoteFragment.this.needShowKeyboard = false;
                        }
                    }
                }, delay);
            }
        }

        if ("add".equals(this.mState) && !this.mTitleEditText.hasFocus()) {
            this.titleHintView.setVisibility(View.GONE);
            this.updateTitleState(true);
        }

        // View mode makes the title unfocusable, so a tap cannot start editing it.
        if ("view".equals(this.mState)) {
            this.mTitleEditText.clearFocus();
            this.mTitleEditText.setFocusable(false);
            this.mTitleEditText.setFocusableInTouchMode(false);
        }

        if (!"view".equals(this.mState)) {
            this.mLinedEditText.requestLayout();
        }

        NoteLogger.debug("PadEditNoteFragment", "onResume()");
        this.editPresenter.onResume();
        // The preparation runs on a background thread, off the main thread, during resume.
        BackgroundExecutor.execute(() -> prepareInBackground());
        // The stored line height is 10% above the editor's own, truncated. For example, 40 px
        // becomes 44.
        LineHeightHelper.setLineHeight((int) (mLinedEditText.getLineHeight() * 1.1));
        this.bottomToolbar.setActiveState(false);
        if (!"view".equals(this.mState)) {
            this.restoreCursorPosition();
        }
        this.updateMenuState(true);
        this.updateWordCount(mWordCounter.count(mLinedEditText.getText().toString()));
        // The idle handler is queued once, and the flag is cleared so the next resume does not add
        // it again.
        if (this.fullScreenBusy) {
            Looper.myQueue().addIdleHandler(this.idleHandler);
            this.fullScreenBusy = false;
        }
        updateBottomBar(this.bottomBarMode);

        this.refreshInsertState();
        NoteLogger.debug("PadEditNoteFragment", "(EditWidgetFragment.java:1854) <onResume> updateInsertableByNFC");
        // This passes true when the note is in the recycle bin or open in view mode.
        NotesUtils.updateInsertableByNfc(this.inRecycleBin || "view".equals(this.mState));
        if (this.needReapplyStyle) {
            // The style re-apply is posted, so it runs after the current resume pass has finished.
            this.mHandler.post(() -> this.reapplyStyles());
        }
        this.applyFontStyleColors();
        FeatureUnlockUtils.report("040|83|1|7", true);
        if (this.mSLHelper != null && this.mSLHelper.getNoteInfo().getState() == 1) {
            // For a note in state 1, the layout visibility is refreshed only when returning from
            // the home key and no password check is in progress.
            if (this.homeKeyPressed && !this.mGoEncryptNote) {
                this.updateLayoutVisibility();
            }
        }
        // The home-key flag is consumed here, so it affects only the first resume after leaving.
        this.homeKeyPressed = false;
        // Night mode is synced on every resume unless finishAffinityOnExit is set. In that case it
        // is synced only once layoutDone is true.
        if (!this.finishAffinityOnExit) {
            this.syncNightModeState();
        } else if (this.layoutDone) {
            this.syncNightModeState();
        }
        this.refreshUndoState();

        PaintingToolbar paintingToolbar = this.paintingToolbar;
        if (paintingToolbar != null) {
            paintingToolbar.onResume();
            // The pen-only graffiti setting is re-read on resume, because it can change while the
            // fragment is paused.
            TuyaSettings.getInstance().setOnlyPenGraffitiEnabled(DisplayUtils.isOnlyPenGraffitiEnable(this.activity));
        }
        if (this.tuyaController != null && this.tuyaController.isActive()) {
            this.tuyaController.restore(this.activity);
        }
    }
    private ViewStub dividerPanelStub, layoutStub;
    private float scaleValue = 0.0F;

    @Override
    public void refreshDialogState() {
        if (popupDialog != null && popupDialog.isShowing()) {
            // A note that may not be edited makes the open menu read-only. Nothing changes unless
            // the popup dialog is showing.
            if (isEditLocked()) {
                menuAdapter.setEditable(false);
            } else {
                menuAdapter.setEditable(true);
            }
        }
    }

    @PushSyncSubscriber
    @EventBus.EventSubscribe(scheduler = 5)
    public void receivePushSyncEvent(final PushSyncEvent message) {
        onPushSyncEvent(message);
    }

    @PushSyncSubscriber
    @EventBus.Subscribe(scheduler = 5)
    public void receiveSyncEvent(final SyncEvent message) {
        onSyncEvent(message);
    }

    @Override
    public void scrollToEndRtl() {
        // Runs only in RTL and once the toolbar scroll view exists. FOCUS_RIGHT moves to the right
        // edge.
        if (DisplayUtils.isRtl() && this.toolbarScroll != null) {
            this.toolbarScroll.fullScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    protected void initSkinButtons() {
        colorPanel = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.skin_button_container_stub)).inflate();
        colorPanel.setBackgroundColor(ListenerUtils.getSkinColor(mSLHelper.getNoteInfo().getSkinId()));

        colorButton7 = colorPanel.findViewById(R.id.textColorBlue);
        // Each description is the text_pen string with the button number appended directly, for
        // example the blue button gets that string followed by 7.
        String blueLabel = mContext.getString(R.string.text_pen) + 7;
        colorButton7.setContentDescription(blueLabel);

        colorButton1 = colorPanel.findViewById(R.id.textColorBlack);
        String blackLabel = mContext.getString(R.string.text_pen) + 1;
        colorButton1.setContentDescription(blackLabel);

        colorButton8 = colorPanel.findViewById(R.id.textColorRed);
        String redLabel = mContext.getString(R.string.text_pen) + 8;
        colorButton8.setContentDescription(redLabel);

        colorButton9 = colorPanel.findViewById(R.id.textColorOrange);
        String orangeLabel = mContext.getString(R.string.text_pen) + 9;
        colorButton9.setContentDescription(orangeLabel);

        colorButton2 = colorPanel.findViewById(R.id.textColorRedPink);
        String bluePurpleLabel = mContext.getString(R.string.text_pen) + 2;
        colorButton2.setContentDescription(bluePurpleLabel);

        colorButton3 = colorPanel.findViewById(R.id.textColorRoseRed);
        String bluePurple2Label = mContext.getString(R.string.text_pen) + 3;
        colorButton3.setContentDescription(bluePurple2Label);

        colorButton4 = colorPanel.findViewById(R.id.textColorPurple);
        String greenLabel = mContext.getString(R.string.text_pen) + 4;
        colorButton4.setContentDescription(greenLabel);

        colorButton5 = colorPanel.findViewById(R.id.textColorPursplePink);
        String greenBlueLabel = mContext.getString(R.string.text_pen) + 5;
        colorButton5.setContentDescription(greenBlueLabel);

        colorButton6 = colorPanel.findViewById(R.id.textColorGreen);
        String grayLabel = mContext.getString(R.string.text_pen) + 6;
        colorButton6.setContentDescription(grayLabel);

        colorButton10 = colorPanel.findViewById(R.id.textColorGray);
        String purpleLabel = mContext.getString(R.string.text_pen) + 10;
        colorButton10.setContentDescription(purpleLabel);

        colorButton11 = colorPanel.findViewById(R.id.textColorSeaGreen);
        String purplePinkLabel = mContext.getString(R.string.text_pen) + 11;
        colorButton11.setContentDescription(purplePinkLabel);

        colorButton12 = colorPanel.findViewById(R.id.textColorOlive);
        String textColorOliveLabel = mContext.getString(R.string.text_pen) + 12;
        colorButton12.setContentDescription(textColorOliveLabel);

        colorButton13 = colorPanel.findViewById(R.id.textColorDarkRed);
        String textColorDarkRedLabel = mContext.getString(R.string.text_pen) + 13;
        colorButton13.setContentDescription(textColorDarkRedLabel);

        colorButton14 = colorPanel.findViewById(R.id.textColorTouden);
        String textColorToudenLabel = mContext.getString(R.string.text_pen) + 14;
        colorButton14.setContentDescription(textColorToudenLabel);

        // The type values do not follow the button numbers: button 7 is type 1 and button 1 is
        // type 5. They must be set before updateColorButtonsState reads them.
        colorButton7.setType(1);
        colorButton1.setType(5);
        colorButton8.setType(3);
        colorButton9.setType(4);
        colorButton2.setType(6);
        colorButton3.setType(7);
        colorButton4.setType(8);
        colorButton5.setType(9);
        colorButton6.setType(10);
        colorButton10.setType(11);
        colorButton11.setType(12);
        colorButton12.setType(13);
        colorButton13.setType(14);
        colorButton14.setType(15);
        // Selection state is refreshed before click listeners are attached, so no click can run
        // against unset types.
        updateColorButtonsState();

        colorButton7.setOnClickListener(buttonClickListener);
        colorButton8.setOnClickListener(buttonClickListener);
        colorButton9.setOnClickListener(buttonClickListener);
        colorButton1.setOnClickListener(buttonClickListener);
        colorButton2.setOnClickListener(buttonClickListener);
        colorButton3.setOnClickListener(buttonClickListener);
        colorButton4.setOnClickListener(buttonClickListener);
        colorButton5.setOnClickListener(buttonClickListener);
        colorButton6.setOnClickListener(buttonClickListener);
        colorButton10.setOnClickListener(buttonClickListener);
        colorButton11.setOnClickListener(buttonClickListener);
        colorButton12.setOnClickListener(buttonClickListener);
        colorButton13.setOnClickListener(buttonClickListener);
        colorButton14.setOnClickListener(buttonClickListener);
        DisplayUtils.switchNightmode(colorPanel, 0);
    }

    @Override
    protected void updateAlarmMode(boolean save) {
        if (mSLHelper.hasAlarm()) {
            // Saving also closes every popup and restores the layout, so the alarm panel does not
            // stay open over the note.
            if (save) {
                saveAlarm();
                dismissAllPopups(0);
                resetLayoutState();
            } else {
                this.alarmTime = mSLHelper.getNoteInfo().getAlarmTime();
                String alarmModeString = mSLHelper.getNoteInfo().getStringValue("alarm_mode");
                // An empty or missing alarm_mode keeps the previous alarmMode. A non-numeric value
                // makes parseInt throw NumberFormatException.
                if (!TextUtils.isEmpty(alarmModeString)) {
                    this.alarmMode = Integer.parseInt(alarmModeString);
                }
                if (alarmMode == 1) {
                    alarmStatusView.setText(R.string.reminders_detail_finish);
                } else {
                    alarmStatusView.setText(R.string.reminders_detail_check);
                }
            }
        } else if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // -1 marks the alarm time as unset.
                    alarmTime = -1L;
                    String alarmModeString = mSLHelper.getNoteInfo().getStringValue("alarm_mode");
                    if (!TextUtils.isEmpty(alarmModeString)) {
                        alarmMode = Integer.parseInt(alarmModeString);
                    }
                }
            }, 20);
        }
    }

    /**
     * dim is a Boolean object, so passing null throws NullPointerException on unboxing.
     */
    public void setViewDimmed(final View v, Boolean dim) {
        if (dim) {
            v.setAlpha(0.3f);
        } else {
            v.setAlpha(1.0f);
        }
    }

    @Override
    public void setToolbarVisible(boolean enabled) {
        int toolbarExtra;
        if (enabled) {
            // With the toolbar shown, the top margin is 47 dp plus the toolbar extra margin plus
            // the status bar height. Hidden, it is the container padding plus 7 dp plus the same
            // extra margin and status bar.
            toolbarExtra = DisplayUtils.dpToPx( 47) + getResources().getDimensionPixelSize(R.dimen.painting_toolbar_extra_margin);
            ViewLayoutUtils.setTopMargin(contentContainer, toolbarExtra + DisplayUtils.getStatusBarHeight(activity));
            // The painting toolbar is created lazily on first show, so it must exist before
            // getEasyPicker is read. On the hide path it may still be null.
            if (paintingToolbar == null) {
                initPaintingToolbar();
            }
            if (paintingToolbar.getEasyPicker() != null) {
                paintingToolbar.getEasyPicker().setIsEasyPickerEnabledInNotes(true);
            }
        } else {
            toolbarExtra = getResources().getDimensionPixelSize(R.dimen.container_top_padding);
            int extraMargin = getResources().getDimensionPixelSize(R.dimen.painting_toolbar_extra_margin);
            int margin = DisplayUtils.dpToPx( 7);

            ViewLayoutUtils.setTopMargin(contentContainer,
                    toolbarExtra + margin + extraMargin + DisplayUtils.getStatusBarHeight(activity));
            if (paintingToolbar != null && paintingToolbar.getEasyPicker() != null) {
                paintingToolbar.getEasyPicker().setIsEasyPickerEnabledInNotes(false);
            }
        }
        // The toolbar state changes only after the content margin has been adjusted.
        setToolbarState(enabled);
    }

    @Override
    protected void showTuYaHint() {
        final SharedPreferences prefs = SharedPreferencesUtils.getPreferences(mContext, "atomic_notes_preferences");
        int clickCount = prefs.getInt("click_tuya_btn_count", 0);
        // The hint is shown only until the painting button has been clicked once
        if (clickCount > 0) {
            return;
        }
        if (clickCount == 0) {
            final View contentView = getLayoutInflater().inflate(R.layout.white_board_reminder_layout, null);
            View detailContainer = contentView.findViewById(R.id.white_board_reminder_container);
            NinePatchDrawable detailBg = ((NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.drawbg));
            // mutate() keeps the colour filter from changing other users of the same shared
            // drawable resource.
            detailBg.mutate();
            detailBg.setColorFilter(mContext.getResources().getColor(R.color.ai_tips_background_color,null), PorterDuff.Mode.SRC_IN);
            VReflectionUtils.setNightMode(detailContainer, 0);
            detailContainer.setBackground(detailBg);
            DisplayUtils.switchNightmode(detailContainer, 0);
            DrawableUtils.setTint(detailContainer.getBackground(), ColorStateList.valueOf(StringResUtils.getColor(R.color.ai_tips_background_color)));
            TextView label = contentView.findViewById(R.id.textView);
            FontUtils.setPaintWeight(label.getPaint(), FontUtils.FontWeight.LEGACY_W800);
            this.mCommandHelper = new WidgetConfig.Builder(getActivity())
                    .setContentView(contentView)
                    .build();
            // The 100 ms delay lets the title view lay out before the painting button's width is
            // read.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View anchor = titleView.getTuYaBtn();
                    int contentWidth = contentView.getMeasuredWidth();
                    // Before the first layout pass the measured width is 0. measure(0, 0) uses
                    // UNSPECIFIED specs, so the view reports its natural size.
                    if (contentWidth == 0) {
                        contentView.measure(0, 0);
                        contentWidth = contentView.getMeasuredWidth();
                    }
                    int xOffset = anchor.getWidth();
                    // In LTR the halved offset centres the hint under the anchor. For example,
                    // anchor 40 and content 200 give (40 - 200) / 2 = -80. In RTL only the content
                    // width counts, giving -100.
                    xOffset = !LayoutDirectionUtils.isLayoutRtl() ? -contentWidth + xOffset : -contentWidth;
                    mCommandHelper.showAsDropDown(anchor, xOffset / 2, 0);
                }
            }, 100);
        }
        // The counter is raised whenever the hint is scheduled, so with these preferences the hint
        // appears on the first call only.
        prefs.edit().putInt("click_tuya_btn_count", clickCount + 1).apply();
    }

    public AIPadRootView getAiRootView() {
        return aiRootView;
    }

    @Override
    public void onStart() {
        NoteLogger.debug("PadEditNoteFragment", "---onStart---");
        super.onStart();
        // The AI view gets the current note's guid on every start, after the base start has run.
        if (aiRootView != null) {
            aiRootView.setNoteGuid(mSLHelper.getNoteInfo().getGuid());
        }
        NoteLifecycleTracker.getInstance().onNoteStart();
    }

    public void onStateChanged(int mode) {
        // Nothing is updated, including the screen-on flag, while this fragment is hidden or no
        // record span helper exists.
        if (!isCurrentFragmentShowing() || mRecordSpanHelper == null) {
            NoteLogger.debug("PadEditNoteFragment", "isCurrentFragmentShowing() = " + isCurrentFragmentShowing() + ", mRecordSpanHelper is" + mRecordSpanHelper);
            return;
        }
        mRecordSpanHelper.refreshPlayTime();
        notifyContentChanged(true);
        switch (mode) {
            case 2:
                // Mode 2 keeps the screen awake, modes 3 and 0
                // release it, and any other mode leaves the flag as it was.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            case 3:
            case 0:
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            default:
                return;
        }
    }

    @Override
    public void onStop() {
        NoteLogger.debug("PadEditNoteFragment", "---onStop---");
        // Panels and edit state are torn down before super.onStop. onAfterStop runs after it.
        NotesParagraphSpan.setDataType(0);
        hideAllPanels();
        releaseEditState();
        // The recorder may be absent, so it is told about the stop only when present.
        if (mRecorderManager != null) {
            mRecorderManager.stopPlayback();
        }
        updatePanelState(false);
        super.onStop();
        onAfterStop();
        NoteLogger.debug("PadEditNoteFragment", "---onStop--- fragment END");
    }

    @Override
    protected void initDividerButtons() {
        if (dividerPanelStub == null) {
            dividerPanelStub = (ViewStub) rootView.findViewById(R.id.divider_panel_stub);
        }
        if (dividerPanel != null) {
            final DividerDraggableButton divider1 = dividerPanel.findViewById(R.id.divider_button_1);
            final DividerDraggableButton divider2 = dividerPanel.findViewById(R.id.divider_button_2);
            final DividerDraggableButton divider3 = dividerPanel.findViewById(R.id.divider_button_3);
            divider1.setImageResource(dividerImageIds[0]);
            divider2.setImageResource(dividerImageIds[1]);
            divider3.setImageResource(dividerImageIds[2]);
            AccessibilityUtils.setClassName(divider1, TextView.class);
            AccessibilityUtils.setClassName(divider2, TextView.class);
            AccessibilityUtils.setClassName(divider3, TextView.class);
            return;
        }
        dividerPanel = (CustomRelativeLayout) dividerPanelStub.inflate();
        dividerPanel.setVisibilityListener(new CustomRelativeLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visible) {
                // The back icon is dimmed while the divider panel is visible and restored for any
                // other visibility.
                if (visible == View.VISIBLE) {
                    PadEditNoteFragment.this.setViewDimmed(PadEditNoteFragment.this.backIcon, true);
                } else {
                    setViewDimmed(PadEditNoteFragment.this.backIcon, false);
                }
            }
        });
        final View emptyClick = dividerPanel.findViewById(R.id.divider_panel_empty_click_area);
        emptyClick.setOnClickListener(view -> onEmptyAreaClick(view));

        final TextView toolbarLabel = dividerPanel.findViewById(R.id.toolbar_label);
        FontUtils.setTextWeight(toolbarLabel, FontUtils.FontWeight.LEGACY_W700);

        dividerPanel.findViewById(R.id.divider_top_view).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        final View.OnClickListener dividerClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (StaticUtils.isFastClick()) {
                    return;
                }
                if (!canHandleToolClick(1)) {
                    return;
                }
                DraggableStyleButton styleButton = (DraggableStyleButton) v;
                int dividerType = styleButton.getType();
                NoteLogger.debug("PadEditNoteFragment", "<onClick DividerBtn> " + dividerType);
                reportToolbarClick(dividerType, false);
                final int start = getCursorPosition();
                // Edit mode is entered at the current cursor before the span is applied, so the
                // divider lands in editable text.
                if (!isEditMode()) {
                    enterEditMode(start, true, true, true);
                }
                applyDividerSpan(dividerType);
                ((DraggableStyleButton) backIcon).setType(dividerType);
            }
        };
        final DividerDraggableButton divider1 = dividerPanel.findViewById(R.id.divider_button_1);
        final DividerDraggableButton divider2 = dividerPanel.findViewById(R.id.divider_button_2);
        final DividerDraggableButton divider3 = dividerPanel.findViewById(R.id.divider_button_3);
        DisplayUtils.switchNightmode(divider1, 0);
        DisplayUtils.switchNightmode(divider2, 0);
        DisplayUtils.switchNightmode(divider3, 0);
        divider1.setImageResource(dividerImageIds[0]);
        divider2.setImageResource(dividerImageIds[1]);
        divider3.setImageResource(dividerImageIds[2]);
        divider1.setOnClickListener(dividerClick);
        divider2.setOnClickListener(dividerClick);
        divider3.setOnClickListener(dividerClick);
        final StyleDragListener dragListener = new StyleDragListener() {
            @Override
            public void onDragEnd(DragSource source, boolean handled) {
            }

            @Override
            public void onDragStart(DragSource button_view) {
                int dividerType = button_view.getType();
                ((DraggableStyleButton) backIcon).setType(dividerType);
                // Drag reports are throttled to one per 100 ms per listener, but the back icon
                // type is updated on every drag.
                if (!FastClickUtils.isFastClickWithin(this, 100L)) {
                    reportToolbarClick(dividerType, true);
                }
            }
        };
        divider1.setOnStyleDragListener(dragListener);
        divider2.setOnStyleDragListener(dragListener);
        divider3.setOnStyleDragListener(dragListener);
        setViewsImportantForAccessibility(true);
    }

    public BackgroundTaskRunner getToolbarHelper() {
        return backgroundTaskRunner;
    }

    public void insertTextWithHighlight(int start, CharSequence text) {
        // Without a content view nothing is inserted.
        if (mLinedEditText == null) {
            NoteLogger.error("PadEditNoteFragment", "editableTextInsertWithHighLight mLinedEditText is NULL");
            return;
        }
        // The edit style is switched on before inserting so the inserted text goes into an
        // editable buffer.
        if (!isEditMode()) {
            NoteLogger.debug("PadEditNoteFragment", "setEditStyle when insert ocr result");
            enterEditMode(false, true, true, false);
        }
        Editable editable = mLinedEditText.getEditableText();

        editable.insert(start, text);
        // Empty or null text skips the highlight and the animation entirely.
        if (!TextUtils.isEmpty(text)) {
            // The highlight covers the inserted text minus its first character. For example, start
            // 10 with a valid insert length of 5 gives a span from 11 to 15.
            int end = start + text.length();
            int highlightStart = start + 1;
            NoteLogger.debug("PadEditNoteFragment", "editableTextInsertWithHighLight start = " + highlightStart + ";end = " + end);
            // setSpan throws IndexOutOfBoundsException when a bound falls outside the text, so the
            // span and the animation run only when 0 <= highlightStart <= end <= length. Otherwise
            // the error is logged and the inserted text stays without a highlight.
            if (highlightStart >= 0 && end >= 0 && highlightStart <= end && end <= editable.length()) {
                final NotesLineBackgroundSpan lineBackgroundSpan = new NotesLineBackgroundSpan(mContext.getColor(R.color.editor_highlight_ocr_input_text));
                Editable contentText = mLinedEditText.getEditableText();
                // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge later
                // does not join the highlight.
                contentText.setSpan(lineBackgroundSpan, highlightStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int finalY = getScrollYForOffset(highlightStart, false, null);
                // Background alpha rises to 51 of 255 (20%), while the text fades in to full
                // opacity over the same 400 ms.
                final ObjectAnimator backAnim = ObjectAnimator.ofInt(lineBackgroundSpan, "backgroundAlpha", new int[]{0, 51});
                backAnim.setInterpolator(new PathInterpolator(0.15f, 0.29f, 0.25f, 1.0f));
                backAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mapAttributes(lineBackgroundSpan, highlightStart, end, animation);
                    }
                });
                final ObjectAnimator textAnim = ObjectAnimator.ofInt(lineBackgroundSpan, "textAlpha", new int[]{0, 255});
                textAnim.setInterpolator(new PathInterpolator(0.15f, 0.29f, 0.25f, 1.0f));
                textAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mapColorAttributes(lineBackgroundSpan, highlightStart, end, animation);
                    }
                });
                ValueAnimator scrollAnim = ObjectAnimator.ofInt(new int[]{mScrollView.getScrollY(), finalY});
                scrollAnim.setInterpolator(new PathInterpolator(0.15f, 0.29f, 0.25f, 1.0f));
                scrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        animateScroll(animation);
                    }
                });
                // All three animators share one duration and interpolator, so the fade and the
                // scroll to finalY finish together.
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(400);
                animatorSet.playTogether(new Animator[]{backAnim, textAnim, scrollAnim});
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Message 6 is sent 1000 ms after the animation ends, and only while a
                        // handler exists. The content-changed notice is sent either way.
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(6, 1000);
                        }
                        notifyContentChanged(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.start();
                return;
            }
            NoteLogger.error("PadEditNoteFragment", "-editableTextInsertWithHighLight- , setSpan before IndexOutOfBoundsException, return");
        }
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // Returns false, meaning not consumed, when no AI view is attached.
        if (aiRootView == null) {
            return false;
        }
        return aiRootView.onKeyEvent(event);
    }

    public void resetPendingState(boolean acked) {
        // Only an acknowledgement clears the pending state. false leaves it unchanged.
        if (acked) {
            pendingState = false;
        }
    }

    public void onHasFocusChanged(boolean hasFocus) {
        // A released focus helper is no longer notified. The top buttons update only when a
        // content view exists.
        onEditFocusChange(mLinedEditText, hasFocus);
        if (mLinedEditText == null) {
            return;
        }
        updateTopButtonsStyle();
    }

    protected void initSecondaryLayout() {
        // alarmPanel being null is what marks the stub as not yet inflated, which keeps this to a
        // single inflation.
        if (alarmPanel == null) {
            layoutStub.inflate();
            alarmPanel = rootView.findViewById(R.id.notes_detail_popup_alarm);
            actionButton = rootView.findViewById(R.id.action_button);
            bottomLayout = rootView.findViewById(R.id.reminders_detail_bottom_ll);
            actionButton.setOnClickListener(this);
            actionButton.setTextColor(themeColor);
            actionButton.setStrokeColor(themeColor);
        }
    }

    @Override
    protected void initVoiceViews() {
        // The voice panel stub is inflated here, so this may run only once per view hierarchy.
        voicePanel = (ViewGroup) ((ViewStub) rootView.findViewById(R.id.voice_recorder_panel_stub)).inflate();
        recorderStateTips = rootView.findViewById(R.id.recorder_state_tips);
        FontUtils.setTextWeight(recorderStateTips, FontUtils.FontWeight.LEGACY_W650);
        recorderTime = rootView.findViewById(R.id.recorder_time);
        noiseView = rootView.findViewById(R.id.noise);
        FontUtils.setTextWeight(saveButton = rootView.findViewById(R.id.save_button), FontUtils.FontWeight.LEGACY_W750);
        voicePanel.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The voice panel is registered with panelViews so it is handled along with the other
        // panels.
        panelViews.add(voicePanel);
    }

    public void releasePendingRequest() {
        // The helper is released and nulled, so repeated calls do nothing.
        if (mScreenShotHelper != null) {
            mScreenShotHelper.release();
            mScreenShotHelper = null;
        }
    }

    @Override
    public void invalidateContent() {
        // Before the view is created nothing is invalidated. Afterwards the invalidation is posted
        // to run later through the handler.
        if (viewCreated) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.invalidate();
                }
            });
        }
    }
    private boolean isNewNote;
    private ViewStub mFooterStub;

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
        notifyActivity();
    }

    @Override
    protected void updateKeyboardState() {
        // The title is shown only for an empty note while the AI panel is not inflated or is in
        // state 0. A non-empty note always hides it.
        boolean isTitleRecordEmpty = isNoteEmpty();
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
        // Voice text is appended after existing mLinedEditText. An alarm string that is null, empty or
        // "None" counts as absent. A converted time of 0 or less counts as unparsable.
        String voiceCreateContent = voiceCreateInfo.getVoiceCreateContent();
        String voiceCreatePkg = voiceCreateInfo.getVoiceCreatePackage();
        String voiceCreateAlarm = voiceCreateInfo.getVoiceCreateAlarm();
        long alarmMillis = voiceCreateInfo.getCreateAlarmMillis();

        NoteLogger.d("PadEditNoteFragment", "---quick create note---mVoiceContent");
        if (voiceCreateContent != null && !"".equals(voiceCreateContent)) {
            // 插入内容
            Editable text = mLinedEditText.getEditableText();
            int cursorPos = mLinedEditText.getText().length();
            text.insert(cursorPos, voiceCreateContent);
            // Only this calling package sets the content source to 0.
            if (voiceCreatePkg != null && "com.example.scanner".equals(voiceCreatePkg)) {
                setContentSource(0);
            }

            if (voiceCreateAlarm != null && !"".equals(voiceCreateAlarm) && !"None".equals(voiceCreateAlarm)) {
                // 设置提醒时间
                long alarm = StaticUtils.convertTimeStringToMillis(voiceCreateAlarm);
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
                long alarm = StaticUtils.convertTimeStringToMillis(voiceCreateAlarm);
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
        return mTitleEditText;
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
                int type = ((DraggableStyleButton) v).getType();
                NoteLogger.d("PadEditNoteFragment", "<onClick SymbolBtn> " + type);
                reportStyleButtonClick(type, false);

                int cursorPos = getCurrentLine();
                // Without a selection the paragraph at the cursor line is refreshed first. With a
                // selection the style is applied directly.
                if (!hasSelection()) {
                    refreshParagraph(cursorPos, true, true, true);
                }
                applyParagraphStyle(type);
                ((DraggableStyleButton) cameraIcon).setType(type);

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
        StyleDragListener dragButtonListener = new StyleDragListener() {
            @Override
            public void onDragEnd(DragSource source, boolean handled) {
            }

            @Override
            public void onDragStart(DragSource fontStyleButton) {
                int type = fontStyleButton.getType();
                ((DraggableStyleButton) cameraIcon).setType(type);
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

    public void setToolEnabled(boolean enabled) {

        if (attachImageView != null) {
            // The attach image uses the same 1 / 0.3 alpha as the camera icon's enabled and dimmed
            // states.
            attachImageView.setAlpha(enabled ? 1f : 0.3f);
            attachImageView.setEnabled(enabled);
        }
    }

    @Override
    public ViewGroup getBottomFunctionLayout() {
        return bottomToolbarLayout;
    }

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
                        mLinedEditText.setSelection(mLinedEditText.getSelectionEnd());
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
                    aiRootView.setContent(mLinedEditText);
                    aiRootView.setScrollView(mScrollView);
                    aiRootView.setBottomFunctionLayout(bottomToolbarLayout);
                    aiRootView.setParentLayout((ViewGroup) rootView.findViewById(R.id.txt_root));
                    aiRootView.setDeviceState(ResponsiveUtils.getDeviceState(getContext()));
                    aiRootView.setNoteGuid(mSLHelper.getNoteInfo().getGuid());
                    mScrollView.setAIPanelRootView(aiRootView);
                    startCmdPanel();
                    showAiPanelAnimated();
                }
            }
        };
    }

    @Override
    public void onNoteInfoUpdated(NoteInfo info) {
        if (mLinedEditText == null) {
            return;
        }
        // Only encrypt flag 1 refreshes the layout. A null contentEditText means the views are not
        // built yet.
        if (info.isEncrypted()) {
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
        return activity instanceof Notes && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void fadeOutLineBackgrounds() {
        Editable text = mLinedEditText.getEditableText();
        int textLength = mLinedEditText.length();
        NotesLineBackgroundSpan[] spans = text.getSpans(0, textLength, NotesLineBackgroundSpan.class);
        for (NotesLineBackgroundSpan span : spans) {
            // Each line background span gets its own animator from alpha 0x33 (51) to 0 over 250
            // ms. The span needs a setBackgroundAlpha(int) for ObjectAnimator to drive.
            ObjectAnimator animator = ObjectAnimator.ofInt(span, "backgroundAlpha", 0x33, 0);
            animator.setInterpolator(new PathInterpolator(0.4f, 0f, 0.6f, 1f));
            animator.addUpdateListener(updatedAnimator -> updateLineBackground(span, text, updatedAnimator));
            animator.setDuration(250).start();
        }
    }

    public com.android.notes.widget.TitleViewCallback getNoteWidget() {
        return titleView;
    }

    public int getLastCursorPosition() {
        return centerAlignBtnId;
    }

    public void setParameters(NoteHolder params) {
        NoteLogger.d("PadEditNoteFragment", "setParameter: folderId = " + params.folderId + ";id = " + params.id + ";mWidgetFrom = " + params.widgetFrom + ";launchMode = " + params.launchMode);
        launchAction = params.launchAction;
        mState = launchAction;
        launchData = params.launchData;
        launchMode = params.launchMode;
        launchUri = params.launchUri;
        mNoteId = params.id;
        // The note id is recorded globally as a string as soon as parameters arrive.
        CurrentNoteRecorder.getInstance().setCurrentNoteId(String.valueOf(mNoteId));
        launchPosition = params.launchPosition;
        mLaunchSource = params.launchSource;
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
        // handleExternalShare reads the shared text from the share bean
        mShareData = shareContent == null ? null : new WidgetShareBean(null, shareContent, null, null);

        contentPair = params.firstMatchContent;
        // The log line runs only with logging enabled and a pair present. contentPair.second must
        // then be an ArrayList or null.
        if (LogSwitch.isEnabled() && contentPair != null) {
            NoteLogger.d("PadEditNoteFragment", "PadEditNoteFragment <setParameter> mId = " + mNoteId + ", firstMatchContentType = "
                    + contentPair.first + ", imageList:"
                    + (contentPair.second != null ? (Object) Integer.valueOf(((ArrayList) contentPair.second).size()) : "empty list"));
        }
    }

    @Override
    public void onTimeChanged(BBKNoteAlarmTimePicker view, int year, int month, int day, int hour, int minute) {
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
        EditText editText = mLinedEditText;
        if (editText != null) {
            Editable editable = editText.getEditableText();
            final EmptyNotesImageSpan[] BUILDERS = editable.getSpans(0, mLinedEditText.getText().length(), EmptyNotesImageSpan.class);
            if (BUILDERS.length <= position) {
                int cursorPos = mLinedEditText.length() - 1;
                // A newline is prefixed unless the character just before the insert point is
                // already a newline. For "ab\n", cursorPos is 2, the preceding char is 'b', so
                // "\n" + text is inserted. cursorPos 0 always gets the prefix.
                String insertTxt = (cursorPos == 0
                        || (cursorPos > 0 && !"\n".equals(mLinedEditText.getText().toString().substring(cursorPos - 1, cursorPos)))) ? "\n" + text : text; // 如果光标前面就是换行，就不需要加换行符了
                insertTextWithHighlight(cursorPos, insertTxt);
            } else {
                EmptyNotesImageSpan builder_ = BUILDERS[position];
                int cursorPos = mLinedEditText.getEditableText().getSpanEnd(builder_);
                int selectionStart = mLinedEditText.getSelectionStart();
                // With no selection, the text always gets a leading newline. A span end of 0 falls
                // back to the same length - 1 position as the past-the-end case.
                if (selectionStart < 0) {
                    String insertTxt = "\n" + text;
                    insertTextWithHighlight(cursorPos > 0 ? cursorPos : mLinedEditText.length() - 1, insertTxt);
                } else {
                    String insertTxt = (selectionStart == 0
                            || (selectionStart > 0 && !"\n".equals(mLinedEditText.getText().toString().substring(selectionStart - 1, selectionStart)))) ? "\n" + text : text;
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
            NotesUtils.saveBoolean(activity, "isChangeTuya", false);
            // String.valueOf maps a null reason to "null". The check therefore skips both a null
            // extra and the literal "null".
            if (!String.valueOf(reason).equals("null")) {
                if (reason.equals("homekey")) {
                    NoteLogger.d("PadEditNoteFragment", "---homekey has touched---");
                    LinedEditText editText = mLinedEditText;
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
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(4112, 300);
                    }
                    com.android.notes.tuya.TuyaManager.getInstance().onUserLeave(activity);

                } else if (reason.equals("recentapps")) {
                    NoteLogger.d("PadEditNoteFragment", "---menukey has touched---");
                    homeKeyPressed = true;
                    Handler handler = mHandler;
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

    // The editor's own steps that the pieces call under these names; several names of one job
    // lead to the one that does it.

    /** The tool button that is selected now (0: none). */
    private int selectedToolId;

    // Fields the pieces use and no piece declares, typed from their use.
    private EditPresenter editPresenter;
    private SyncState syncState;
    private TuyaEditHelper tuyaController = new TuyaEditHelper();
    private EditorManager mEditorManager = new EditorManager();
    private ComplexSplashView mSplashView;
    private RecordSpanHelper mRecordSpanHelper;
    /** The skin background whose spans were last recoloured. */
    private int currentSkinBg;
    private boolean saveResult;
    /** Counts the content's words for the finish button and the scroll container. */
    private final com.android.notes.common.WordCounter mWordCounter = new com.android.notes.common.WordCounterImpl();
    /** Whether the note's background is a paper skin. */
    private boolean isPaper;
    private long mFolderId;

    /** Marks a tool button as the selected one (or clears it); the view is looked up when not given. */
    private void selectToolItem(int toolId, View toolView, boolean selected) {
        if (rootView != null && selectedToolId != 0 && selectedToolId != toolId) {
            View previous = rootView.findViewById(selectedToolId);
            if (previous != null) {
                previous.setSelected(false);
            }
        }
        selectedToolId = selected ? toolId : 0;
        View view = toolView != null ? toolView : (rootView != null && toolId != 0 ? rootView.findViewById(toolId) : null);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    private void closePanels() {
        hideVisiblePanels();
    }

    private void collapsePanels() {
        closePanels();
    }

    private void resetPanels() {
        closePanels();
    }

    private void dismissToolPanels() {
        closePanels();
    }

    private void hideEditPanels() {
        closePanels();
    }

    /** Hides the panel; {@code refocus} gives the content the keyboard back. */
    private void hidePanel(View panel, boolean refocus) {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        if (refocus) {
            requestEditorFocus(0);
        }
    }

    private void hidePanel(boolean refocus) {
        hideVisiblePanels();
        if (refocus) {
            requestEditorFocus(0);
        }
    }

    /** Shows one panel in place of the others, without the keyboard. */
    private void showPanel(int panelType, View panel) {
        closePanels();
        hideSoftInput();
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomPanel(int duration) {
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    private void notifyContentChanged(boolean changed) {
        setContentChanged(changed);
        setNeedSave(changed);
    }

    private void setDataChanged(boolean changed) {
        notifyContentChanged(changed);
    }

    private void setTitleChanged(boolean changed) {
        notifyContentChanged(changed);
    }

    private void refreshContent() {
        refreshNoteView();
    }

    private void refreshToolbar() {
        refreshStyleButtons();
    }

    private void refreshToolbar(boolean animate) {
        refreshStyleButtons();
    }

    private void refreshRichToolbar(int position) {
        refreshStyleButtons();
    }

    private void refreshToolbarState() {
        refreshStyleButtons();
    }

    private void updateTopBar() {
        refreshTitleState();
    }

    private void refreshTitleButtons() {
        refreshTitleState();
    }

    private void refreshMenuState() {
        refreshTitleState();
    }

    /** Edits are recorded for undo while the note may be edited. */
    private boolean isUndoEnabled() {
        return canEdit();
    }

    /** A note can be edited unless it is locked or lies in the recycle bin. */
    private boolean canEdit() {
        return mIsEditable && !inRecycleBin;
    }

    private boolean canEdit(int type) {
        return canEdit();
    }

    private boolean checkEditable() {
        return canEdit();
    }

    private boolean isEditLocked() {
        return !canEdit();
    }

    private boolean isKeyboardLocked() {
        return !canEdit();
    }

    /** Leaves view mode for edit mode when the note may be edited. */
    private void ensureEditable() {
        if (EditorActions.actionView.equals(mState) && canEdit()) {
            switchState(EditorActions.actionEdit);
        }
    }

    private void switchState(String state) {
        mState = state;
        mSLHelper.setState(state);
    }

    private void setEditMode(String state) {
        switchState(state);
    }

    private void switchAction(String state) {
        switchState(state);
    }

    private boolean isEditMode() {
        return isEditState();
    }

    private String getCurrentState() {
        return mState;
    }

    private boolean isFragmentValid() {
        Activity host = getActivity();
        return isAdded() && host != null && !host.isFinishing();
    }

    private boolean isCurrentFragmentShowing() {
        return isAdded() && isVisible();
    }

    private void saveInViewMode() {
        saveNote();
    }

    private void saveContent() {
        saveNote();
    }

    private void saveDraft() {
        saveNote();
    }

    /** Saves a note that holds something; an empty one is not written. */
    private boolean trySave(boolean exit) {
        if (!canSave()) {
            return false;
        }
        saveNote();
        return true;
    }

    private boolean canSave() {
        return mSLHelper != null && !isNoteEmpty();
    }

    /** Ends the keyboard's composing text so that what is saved is what shows. */
    private void commitPendingEdits() {
        if (mLinedEditText != null) {
            mLinedEditText.clearComposingText();
        }
    }

    private void prepareSave() {
        commitPendingEdits();
    }

    private void setCursorPosition(int position) {
        if (mLinedEditText != null) {
            mLinedEditText.setSelection(Math.max(0, Math.min(position, mLinedEditText.length())));
        }
    }

    private void setContentSelection(int start, int end) {
        if (mLinedEditText != null) {
            int length = mLinedEditText.length();
            mLinedEditText.setSelection(Math.max(0, Math.min(start, length)), Math.max(0, Math.min(end, length)));
        }
    }

    private void restoreSelection(int start, int end) {
        setContentSelection(start, end);
    }

    /** Puts the cursor at {@code position}, focusing the content and showing the keyboard when asked. */
    private void requestContentFocus(int position, boolean focus, boolean showIme, boolean fromUser) {
        setCursorPosition(position);
        if (focus && mLinedEditText != null) {
            mLinedEditText.requestFocus();
        }
        if (showIme) {
            showSoftInput(true);
        }
    }

    private void moveCursor(int position, boolean focus, boolean showIme, boolean fromUser) {
        requestContentFocus(position, focus, showIme, fromUser);
    }

    private void moveCursorTo(int position, boolean focus, Runnable next) {
        requestContentFocus(position, focus, false, false);
        if (next != null) {
            next.run();
        }
    }

    private void prepareInsertPosition(int position, boolean focus, boolean showIme, boolean fromUser) {
        requestContentFocus(position, focus, showIme, fromUser);
    }

    /** Leaves view mode and puts the cursor at {@code position}. */
    private void enterEditMode(int position, boolean focus, boolean showIme, boolean fromUser) {
        ensureEditable();
        requestContentFocus(position, focus, showIme, fromUser);
    }

    private void enterEditMode(boolean showIme, boolean focus, boolean showCursor, boolean fromUser) {
        ensureEditable();
        setEditStyleEnhanced(showIme, focus, showCursor, fromUser);
    }

    private void enterEditMode() {
        enterEditMode(true, true, true, false);
    }

    private boolean isInSelectionMode() {
        return mLinedEditText != null && mLinedEditText.hasSelection();
    }

    /** Collapses the selection to its end, which closes the selection's action mode. */
    private void dismissActionMode() {
        if (isInSelectionMode()) {
            mLinedEditText.setSelection(mLinedEditText.getSelectionEnd());
        }
    }

    private PointF getTouchLocation(View view, DragEvent event) {
        return new PointF(event.getX(), event.getY());
    }

    private PointF getTouchLocation(View view, MotionEvent event) {
        return new PointF(event.getX(), event.getY());
    }

    private void hideToolbarPopup() {
        dismissPopupIfShowing();
    }

    private void hideFloatingMenus() {
        dismissPopupIfShowing();
    }

    private void dismissCommonPopups() {
        dismissPopupIfShowing();
    }

    private boolean isSearchMode() {
        return mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE;
    }

    private int getCurrentSkin() {
        return mSLHelper.getNoteInfo().getSkin();
    }

    private String getReportNoteId() {
        return String.valueOf(mNoteId);
    }

    private boolean isTuyaEnterEditing() {
        return isTuyaEditing();
    }

    private boolean finishTuyaEditing(boolean save, boolean fromUser) {
        return exitTuya(save, null);
    }

    /** A round thumb whose size follows the font size step. */
    private Drawable createDotDrawable(int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(mContext.getResources().getColor(R.color.default_span_param_selected_color, null));
        int px = DisplayUtils.dpToPx(16.0F + 2.0F * size);
        drawable.setSize(px, px);
        return drawable;
    }

    /** A round colour swatch, outlined when selected. */
    private Drawable createTintedDrawable(int color, Context context, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        if (selected) {
            drawable.setStroke(DisplayUtils.dpToPx(2.0F), context.getResources().getColor(R.color.default_span_param_selected_color, null));
        }
        drawable.setSize(DisplayUtils.dpToPx(20.0F), DisplayUtils.dpToPx(20.0F));
        return drawable;
    }

    private void updateDialog(Dialog dialog, boolean show) {
        if (show) {
            showDialog(dialog);
        } else {
            dismissDialog(dialog);
        }
    }

    private void setDialogVisible(Dialog dialog, boolean visible) {
        updateDialog(dialog, visible);
    }

    private void showManagedDialog(Dialog dialog) {
        currentDialog = dialog;
        showDialog(dialog);
    }

    private boolean isViewPresent(View view) {
        return view != null && view.isAttachedToWindow();
    }

    private void startAnimatorSet(AnimatorSet animatorSet) {
        if (isAdded()) {
            animatorSet.start();
        }
    }

    private void postAfterLayout(Runnable action) {
        if (rootView != null) {
            rootView.post(action);
        }
    }

    private void updateTopMargin(RelativeLayout.LayoutParams layoutParams, ValueAnimator animation) {
        layoutParams.topMargin = (Integer) animation.getAnimatedValue();
        contentContainer3.setLayoutParams(layoutParams);
    }

    private void refreshLayout() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }

    private void refreshLayout(boolean force) {
        refreshLayout();
    }

    private void refreshLayoutState() {
        refreshLayout();
    }

    private void exitParagraphEdit(boolean save, boolean animate) {
        mIsParagraphEdit = false;
        setParaEditMode(false);
    }

    /** Leaves the multi-select of paragraphs; false when it was not on. */
    private boolean quitParaMultiSelect() {
        if (!mIsParaMultiSelect) {
            return false;
        }
        mIsParaMultiSelect = false;
        return true;
    }

    private void resetLongPress() {
        mIsLongPressed = false;
    }

    /** Whether an item of the given type may go into the note now. */
    private boolean canInsert(int type) {
        return canEdit() && !isTuyaEditing();
    }

    private boolean checkInsertAllowed(int type) {
        return canInsert(type);
    }

    private boolean checkCanInsert(int type) {
        return canInsert(type);
    }

    private boolean checkActionAllowed(int type) {
        return canInsert(type);
    }

    private boolean prepareContentEdit(int type) {
        return canInsert(type);
    }

    /** Inserted items land at the cursor, or after the content when it has no focus. */
    private void prepareInsert() {
        if (!isContentFocused()) {
            moveCursor(mLinedEditText.length(), true, false, false);
        }
    }

    private void prepareExitEdit() {
        commitPendingEdits();
        hideSoftInput();
    }

    /** The content takes focus, a cursor and the keyboard only while editable. */
    private void setEditable(boolean editable) {
        mLinedEditText.setFocusable(editable);
        mLinedEditText.setFocusableInTouchMode(editable);
        mLinedEditText.setCursorVisible(editable);
    }

    private void setEditing(boolean editing) {
        mSLHelper.getNoteInfo().setEditing(editing);
    }

    private void refreshEditState() {
        refreshEditorState();
    }

    private void refreshThemeColor(int theme) {
        refreshSkin();
    }

    private void setToolbarExpanded(boolean expanded) {
        setToolbarVisible(expanded);
    }

    private void updateUndoButtons() {
        if (undoButton != null) {
            undoButton.setEnabled(CommandQueue.getInstance().isCanUndo());
        }
        if (redoButton != null) {
            redoButton.setEnabled(CommandQueue.getInstance().isCanRedo());
        }
    }

    private void refreshUndoState() {
        updateUndoButtons();
    }

    private void setAlarm(long alarmTime) {
        setAlarmTime(alarmTime);
    }

    /** Opens the alarm panel, building it on first use. */
    private void showAlarm() {
        if (alarmPanel == null) {
            initAlarmViews();
        }
        showPanel(mPanelTypeAlarm, alarmPanel);
    }

    private void showInsertPanel() {
        showToolbarPanel();
    }

    private void showInsertToolPanel() {
        showToolbarPanel();
    }

    private void handleEditClick() {
        enterEditMode();
    }

    private void onNavigateBack() {
        saveBeforeBack();
    }

    private String getFragmentStatus() {
        return "added=" + isAdded() + " detached=" + isDetached() + " removing=" + isRemoving();
    }

    private boolean isDragBlocked() {
        return !canEdit() || isTuyaEditing();
    }

    /** Text and pictures may be dropped into an editable note. */
    private boolean acceptExternalDrop(ClipDescription description) {
        return description != null && canEdit()
                && (description.hasMimeType("text/*") || description.hasMimeType("image/*"));
    }

    private boolean acceptDragLocation(ClipDescription description) {
        return acceptExternalDrop(description);
    }

    private void setSelectionForDrag(boolean select, boolean focus, int offset) {
        moveCursor(offset, focus, false, false);
    }

    /** Shows the alarm's date and time strings, or the stored alarm when none are given. */
    private void updateAlarmView(boolean show, String[] alarmTime, boolean anim) {
        if (show && alarmTime != null && alarmTime.length > 1) {
            // Equal parts carry the timeout text.
            showReminderText(alarmTime[0].equals(alarmTime[1]) ? alarmTime[0] : alarmTime[0] + "  " + alarmTime[1]);
        } else {
            refreshReminderText();
        }
    }

    private void refreshReminderLayout() {
        if (reminderTextView != null) {
            reminderTextView.setVisibility(View.VISIBLE);
            reminderTextView.requestLayout();
        }
    }

    /** The note is saved and leaves edit mode when the home finishes its editing. */
    @Override
    public void onHomeEditCompleted() {
        saveAndFinishEdit();
    }

    /** A share goes into an existing note when the editor holds a stored one. */
    private boolean isShareToExist() {
        return noteUri != null && !EditorActions.actionAdd.equals(mState);
    }

    /** Shared text goes after an existing note's text; a new note also takes the shared title. */
    private void insertExternalShare(String title, String text) {
        boolean toExistingNote = isShareToExist();
        if (!toExistingNote && !TextUtils.isEmpty(title) && mTitleEditText != null) {
            mTitleEditText.setText(title);
        }
        if (toExistingNote && mLinedEditText.length() > 0) {
            mLinedEditText.append("\n" + text);
        } else {
            mLinedEditText.setText(text);
        }
        notifyContentChanged(true);
    }

    /** Loads the stored note {@code noteId} into the editor again. */
    private void reloadNote(long noteId) {
        mNoteId = noteId;
        mSLHelper.setState(mState);
        mSLHelper.loadNote("", "dirty<2", "", (int) noteId);
        noteUri = mSLHelper.getNoteInfo().getUri();
        refreshNoteView();
    }

    private void reloadNote() {
        reloadNote(mNoteId);
    }

    private boolean hasSelection() {
        return isInSelectionMode();
    }

    /** Leaves editing: pending input is committed and the content stops taking input. */
    private void exitEditMode() {
        prepareExitEdit();
        switchState(EditorActions.actionView);
        setEditable(false);
    }

    private void exitEdit() {
        exitEditMode();
    }

    private void exitEdit(int mode) {
        exitEditMode();
    }

    private void finishEditing() {
        exitEditMode();
    }

    private void disableEditing() {
        setEditable(false);
    }

    private void enableEditing() {
        setEditable(true);
    }

    private void switchToEditMode(boolean showIme, boolean focus) {
        ensureEditable();
        setEditable(true);
        if (focus) {
            mLinedEditText.requestFocus();
        }
        if (showIme) {
            showSoftInput(true);
        }
    }

    private void setViewMode(boolean viewMode, boolean animate) {
        if (viewMode) {
            exitEditMode();
        } else {
            switchToEditMode(false, true);
        }
    }

    private void hideAllPanels() {
        closePanels();
    }

    private void hideInputPanels() {
        closePanels();
        hideSoftInput();
    }

    private void hideInputPanels(boolean animate, boolean hideKeyboard) {
        closePanels();
        if (hideKeyboard) {
            hideSoftInput();
        }
    }

    private void closeFontPanel() {
        hidePanel(fontStylePanel, false);
    }

    private void hideFloatPanel(int duration) {
        if (floatPanel != null) {
            floatPanel.setVisibility(View.GONE);
        }
    }

    private void hideTemplatePanel(int duration) {
        if (templatePanel != null) {
            templatePanel.setVisibility(View.GONE);
        }
    }

    private void closeTemplatePanel(View panel, boolean animate) {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    private int getCurrentLine() {
        return getSelectionStart();
    }

    private boolean isCursorReady() {
        return mLinedEditText != null && getSelectionStart() >= 0;
    }

    private void setEditFlag(boolean editing) {
        setEditing(editing);
    }

    private void updateSaveState(boolean canFinish) {
        updateFinishStatus(canFinish);
    }

    private void updateSaveButton(boolean canFinish) {
        updateFinishStatus(canFinish);
    }

    private boolean isSaveBlocked() {
        return !canSave();
    }

    private boolean isSaveSkipped() {
        return !canSave();
    }

    private void refreshTopButtons() {
        updateTopButtonsStyle();
    }

    private void updateTopButtons() {
        updateTopButtonsStyle();
    }

    private void showDialogSafely(Dialog dialog) {
        showDialog(dialog);
    }

    private boolean isTuyaMode() {
        return isTuyaEditing();
    }

    private boolean canEditTuya() {
        return canEdit();
    }

    private void focusEditor() {
        requestEditorFocus(0);
    }

    private void requestTitleFocus() {
        if (mTitleEditText != null) {
            mTitleEditText.requestFocus();
        }
    }

    private boolean isClickAllowed(int type) {
        return canEdit();
    }

    private boolean canHandleToolClick(int type) {
        return canEdit();
    }

    private void runWhenEditable(Runnable action) {
        ensureEditable();
        if (canEdit()) {
            action.run();
        }
    }

    private void dispatchToolbarUpdate() {
        refreshStyleButtons();
    }

    private void updateMenuState(boolean enabled) {
        refreshTitleState();
    }

    private void updateAlarmState(boolean hasAlarm) {
        refreshReminderText();
    }

    private void saveAlarm() {
        setAlarmTime(mAlarmTime);
    }

    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            enterFullScreen(true);
        } else {
            exitFullScreen();
        }
    }

    /** A tap below the text puts the cursor at its end. */
    private void onEmptyAreaClick(View view) {
        enterEditMode(mLinedEditText.length(), true, true, true);
    }

    /** Keeps the parents from taking the toolbar's touches; the touch itself goes on. */
    private boolean disallowTouch(View view, MotionEvent event) {
        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /** The scroll position that shows the line of {@code offset} at the top. */
    private int getScrollYForOffset(int offset, boolean center, Runnable next) {
        Layout layout = mLinedEditText.getLayout();
        return layout == null ? 0 : layout.getLineTop(layout.getLineForOffset(offset));
    }

    private void updateTitleState() {
        refreshTitleState();
    }

    private void updateTitleState(boolean focused) {
        refreshTitleState();
    }

    /** A tap on the content puts the cursor there, with the keyboard for a tap that came from a touch. */
    private void handleContentClick(int position, boolean isScreenTouch, boolean focus, boolean showCursor,
            boolean fromUser, boolean isTouchEvent, boolean isFromTouch) {
        if (position < 0) {
            return;
        }
        ensureEditable();
        if (canEdit()) {
            requestContentFocus(position, focus, !isTouchEvent || isFromTouch, fromUser);
        }
    }

    private void onToolbarActionClick(View view) {
        onToolbarItemClick(view);
    }

    private void onToolbarExtraClick(View view) {
        onToolbarItemClick(view);
    }

    private void showEditTools() {
        extraToolbar.setVisibility(View.VISIBLE);
        setToolbarVisible(true);
    }

    private void applySkin() {
        refreshSkin();
    }

    /** The text that every record span covers. */
    private String getRecordPlaceholder() {
        return "__RECORD__";
    }

    private void restoreToolbar() {
        setToolbarVisible(true);
    }

    /** Shows or hides the painting toolbar once its margin is set. */
    private void setToolbarState(boolean visible) {
        if (paintingToolbar != null) {
            paintingToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void tryHideOverlay() {
        hideOverlayLayout();
    }

    private void clearSelectionState() {
        dismissActionMode();
    }

    /** Drawing starts with the panels and the keyboard out of the way. */
    private void beforeEnterTuya() {
        closePanels();
        hideSoftInput();
    }

    private void showTextWarning(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    private void prepareFontStyleChange() {
        commitPendingEdits();
    }

    private void onFontStyleApplied() {
        refreshStyleButtons();
    }

    private void updateEditor() {
        refreshEditor();
    }

    private void onEditorRefreshed() {
        refreshStyleButtons();
    }

    private void resetStyleButtons() {
        refreshStyleButtons();
    }

    private void updateColorButtonsState() {
        refreshStyleButtons();
    }

    private void refreshInsertState() {
        refreshStyleButtons();
    }

    private void showNoteDetail() {
        showNoteInfoDialog();
    }

    private void resetLayoutState() {
        refreshLayout();
    }

    private void releaseEditState() {
        setEditing(false);
    }

    private void updateScrollIndicators() {
        updateScrollFadeDrawables();
    }

    private void updateTextColor(int skin) {
        applyTextColors(skin);
    }

    private void applyThemeBackground(int skin) {
        applyBackground(skin, false);
    }

    private void updateThemeResources(int skin) {
        applyThemeResources(skin);
    }

    private boolean checkEditable(int type) {
        return canEdit();
    }

    private void setEditable(boolean editable, boolean refresh) {
        setEditable(editable);
    }

    private void deleteEmptyNote() {
        deleteEmptyNote(mSLHelper.getNoteInfo());
    }

    private void applyBackground() {
        applyBackground(mSLHelper.getNoteInfo().getSkinType(), false);
    }

    /** True when the note's row is gone from the store or marked deleted (dirty 2 and up). */
    private boolean isSqlDeleted() {
        if (noteUri == null) {
            return false;
        }
        try (Cursor c = mContext.getContentResolver().query(noteUri, new String[]{"_id"}, "dirty<?",
                new String[]{"2"}, null)) {
            return c == null || c.getCount() == 0;
        }
    }

    private boolean isNoteRemoved() {
        return isSqlDeleted();
    }

    private boolean isOnLink(int position) {
        return mLinedEditText.getEditableText().getSpans(position, position, android.text.style.URLSpan.class).length > 0;
    }

    /** Opens the link under {@code position}; false when there is none. */
    private boolean handleLinkClick(int position) {
        android.text.style.URLSpan[] links = mLinedEditText.getEditableText().getSpans(position, position,
                android.text.style.URLSpan.class);
        if (links.length == 0) {
            return false;
        }
        links[0].onClick(mLinedEditText);
        return true;
    }

    private void setCursorToEnd(int position, boolean focus, boolean showIme, boolean fromUser) {
        moveCursor(position, focus, showIme, fromUser);
    }

    /** A long click leaves view mode with the cursor where it is; pictures skip the keyboard. */
    private void enterEditFromLongClick(boolean fromUser, boolean showIme) {
        enterEditMode(getSelectionStart(), true, showIme, fromUser);
    }

    /** Text dropped from another app goes in where it lands; other clips are not taken here. */
    private void dispatchExternalDrop(View view, DragAndDropEvent event, PointF location) {
        ClipData clip = event.getClipData();
        ClipDescription description = event.getClipDescription();
        if (clip == null || description == null || !description.hasMimeType("text/*")) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < clip.getItemCount(); i++) {
            CharSequence item = clip.getItemAt(i).coerceToText(mContext);
            if (!TextUtils.isEmpty(item)) {
                text.append(item);
            }
        }
        if (text.length() == 0) {
            return;
        }
        int offset = mLinedEditText.getOffsetForPosition(location.x, location.y);
        mLinedEditText.getEditableText().insert(offset < 0 ? mLinedEditText.length() : offset, text);
        notifyContentChanged(true);
    }

    private void refreshTuyaBtnState() {
        refreshToolbar();
    }

    private void refreshTuyaState() {
        refreshTuyaBtnState();
    }

    private void setTuyaEnabled(boolean enabled) {
        if (!enabled && isTuyaEditing()) {
            exitTuya(true, null);
        }
        refreshTuyaBtnState();
    }

    /** The camera opens over the editor: what is typed is kept first. */
    private void onCameraOpened() {
        commitPendingEdits();
        hideSoftInput();
    }

    private void refreshViewMode() {
        refreshNoteView();
        refreshLayout();
    }

    private void prepareEditor() {
        commitPendingEdits();
    }

    private void prepareEdit() {
        ensureEditable();
    }

    /** A restricted window takes no edit: the editor shows why. */
    private void onRestrictedAction() {
        NotesUtils.showRestrictedTip(activity, null);
    }

    private void handleLockedEdit() {
        onRestrictedAction();
    }

    private void prepareTuyaEdit() {
        commitPendingEdits();
        hideSoftInput();
    }

    private void confirmRemoveWidgetNote() {
        showDeleteDialog();
    }

    /** Action 8 deletes the note, after the delete dialog. */
    private void performAction(int action) {
        if (action == 8) {
            showDeleteDialog();
        }
    }

    private void showTemplatePopup(View anchor, View templateView) {
        showPanel(mPanelType, templateView);
    }

    private void openPicker() {
        pickImageFromGallery();
    }

    private void selectPicture() {
        pickImageFromGallery();
    }

    /** Opens the gallery's multiple pick, as the phone editor does; the pictures come back as request 1. */
    private void startImagePicker(Uri uri) {
        Intent intent = new Intent("com.vivo.gallery.ACTION_PICK_MULTI");
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 1);
        } catch (android.content.ActivityNotFoundException e) {
            NoteLogger.e(TAG, "<startImagePicker> " + e);
        }
    }

    /** Takes a picture; it comes back to {@link #onActivityResult} as request 2. */
    private void capturePicture(boolean fromUser) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(intent, 2);
        } catch (android.content.ActivityNotFoundException e) {
            NoteLogger.e(TAG, "<capturePicture> " + e);
        }
    }

    private void insertSelected() {
        pickImageFromGallery();
    }

    private void reportInsert(String moduleName) {
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", moduleName, "page_type",
                FeatureUnlockUtils.getCurrentPageType());
    }

    private void openMoreAction() {
        showMoreMenuDialog();
    }

    private void openMoreActionInSplit() {
        showMoreMenuDialog();
    }

    private void openMoreTools() {
        showInsertPanel();
    }

    private void performPendingAction() {
        handlePermissionResult(true, 126);
    }

    /** Offers the note's export formats, as the phone editor does. */
    private void startExport(boolean fromMenu) {
        commitPendingEdits();
        com.android.notes.export.ExportManager.getInstance().showExportOptions(activity, new java.util.HashMap<>(),
                mSLHelper.getNoteInfo(), mTitleEditText, mLinedEditText);
    }

    /** Clears the note's text; the change is saved as any edit. */
    private void deleteContent() {
        mLinedEditText.getEditableText().clear();
        notifyContentChanged(true);
    }

    private int resolveSkin(int skinIndex) {
        return skinIndex;
    }

    private void applySkinColors(int skinType) {
        updateThemeResources(skinType);
    }

    private void updateBackgroundColor(int skin) {
        applyThemeBackground(skin);
    }

    private void prepareParagraphChange() {
        commitPendingEdits();
    }

    private void switchViewMode(boolean viewMode) {
        setViewMode(viewMode, false);
    }

    private void setPreviewMode(boolean preview) {
        setViewMode(preview, false);
    }

    private boolean isInPreviewMode(Context context) {
        return isViewMode();
    }

    private void updateEditMode(boolean editing, boolean animate) {
        setViewMode(!editing, animate);
    }

    private void switchEditMode(int mode) {
        enterEditMode();
    }

    private void initEditState() {
        setEditable(true);
    }

    private void updateEditState(boolean refresh) {
        if (refresh) {
            refreshEditState();
        }
    }

    /** A new note that was saved leaves add mode: from now on it is the stored note in view mode. */
    private void finishNewNote(NoteInfo noteInfo) {
        noteUri = noteInfo.getUri();
        mNoteId = noteInfo.getId();
        switchState(VIEW_MODE);
    }

    private void processSavedNote(NoteInfo note) {
        WidgetUpdater.update(mContext);
    }

    /** Animates the panel from its old size into the layout that shows now. */
    private void animatePanelVisibility(View panel, int oldWidth, int oldHeight, View visibleLayout) {
        if (visibleLayout != null && visibleLayout.getWidth() > 0 && visibleLayout.getHeight() > 0) {
            panel.setScaleX((float) oldWidth / visibleLayout.getWidth());
            panel.setScaleY((float) oldHeight / visibleLayout.getHeight());
        }
        panel.setVisibility(View.VISIBLE);
        panel.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
    }

    /** True when the storage keeps at least {@code minMb} MB free; else a toast tells so. */
    private boolean checkStorage(int minMb, int lowMb) {
        long free = android.os.Environment.getDataDirectory().getUsableSpace() / (1024 * 1024);
        if (free < minMb) {
            Toast.makeText(mContext, com.android.notes.R.string.dialog_space_lack, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** Puts shared pictures in at the cursor, from {@code from} up to {@code to}. */
    private void insertImages(ArrayList list, int from, int to) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = from; i < to && i < list.size(); i++) {
            uris.add((Uri) list.get(i));
        }
        insertAttachments(uris);
    }

    private void applyAlarm(AlarmInfo alarmInfo) {
        if (alarmInfo != null) {
            setAlarm(alarmInfo.getAlarmTime());
        }
    }

    private void handleWidgetCreate() {
        enterEditMode();
    }

    private void handleWidgetEntry() {
        refreshNoteView();
    }

    private void stopActiveInput() {
        commitPendingEdits();
        hideSoftInput();
    }

    private void finishInput() {
        stopActiveInput();
    }

    private void onBackVisibilityChanged(boolean hidden) {
        if (hidden) {
            hideSoftInput();
        }
    }

    private void onBackFinished() {
        isFragmentVisible = false;
    }

    private void reportNoteExit(boolean added, String exitType, boolean empty) {
        FeatureUnlockUtils.reportEvent("note_exit", true, "exit_type", exitType, "is_new", added ? "1" : "0",
                "is_empty", empty ? "1" : "0");
    }

    private void reportSaveEvent(boolean added, String saveType, boolean changed) {
        FeatureUnlockUtils.reportEvent("note_save", true, "save_type", saveType, "is_new", added ? "1" : "0",
                "is_changed", changed ? "1" : "0");
    }

    private void saveAndReport(boolean added, String saveType, boolean empty) {
        if (!empty) {
            saveNote();
        }
        reportSaveEvent(added, saveType, !empty);
    }

    private void initContentEdit() {
        if (mFocusViewData == null) {
            mFocusViewData = new BaseNoteFragment.TextEditState();
        }
        mFocusViewData.setFocusView(mLinedEditText);
    }

    private void setupContentEdit() {
        mLinedEditText.setEnabled(true);
    }

    private void openTuya(String path, boolean viewMode) {
        editTuya(path, viewMode);
    }

    private void startNewTuya(boolean enable) {
        addTuya(enable);
    }

    /** Opens the system calendar, where the note's event is set. */
    private void showCalendarSettings() {
        try {
            startActivity(new Intent(Intent.ACTION_INSERT, android.provider.CalendarContract.Events.CONTENT_URI)
                    .putExtra(android.provider.CalendarContract.Events.TITLE, mTitleEditText.getText().toString()));
        } catch (android.content.ActivityNotFoundException e) {
            NoteLogger.e(TAG, "<showCalendarSettings> " + e);
        }
    }

    private void handleCalendarEvents() {
        showCalendarSettings();
    }

    /** Opens the system clock, where the note's reminder rings. */
    private void showClockSettings() {
        try {
            startActivity(new Intent(android.provider.AlarmClock.ACTION_SHOW_ALARMS));
        } catch (android.content.ActivityNotFoundException e) {
            NoteLogger.e(TAG, "<showClockSettings> " + e);
        }
    }

    private void scanCode() {
        startVTouch();
    }

    private void setExiting(boolean exiting) {
        isFragmentVisible = !exiting;
    }

    private void onToolItemClick(Integer itemId, Integer styleId) {
        selectToolItem(itemId, null, true);
    }

    private void onToolAction(Integer styleId, Boolean execAfterUI) {
        refreshStyleButtons();
    }

    private void hideSideViews() {
        hideToolbars();
    }

    private void editTableSpan(ReplacementSpan span) {
        onClickTableSpan(span);
    }

    private void updateEditArea(boolean refresh) {
        refreshLayout(refresh);
    }

    private void exitLockedMode(boolean save, boolean refresh) {
        mIsLocked = false;
        if (refresh) {
            refreshNoteView();
        }
    }

    /** Hands a touch on the hidden panel's bar on to the content. */
    private boolean forwardTouch(View view, MotionEvent event) {
        return mLinedEditText.dispatchTouchEvent(event);
    }

    private void onPanelHidden() {
        refreshToolbar();
    }

    private void switchParagraphSelectMode(boolean select, boolean animate) {
        paragraphSelectMode = select;
        if (!select) {
            quitParaMultiSelect();
        }
    }

    private void restorePendingLayout(View layout) {
        if (layout != null) {
            layout.requestLayout();
        }
    }

    private void onNoteDeleted() {
        mSLHelper.getNoteInfo().setDirty(2);
        onNoteRemoved();
    }

    private void onNoteRemoved() {
        if (mActivity != null && !(mActivity instanceof Notes)) {
            mActivity.finish();
        }
    }

    private void removeEncryption() {
        mSLHelper.unlockNote();
        mIsLocked = false;
    }

    /** Files chosen in the app's own file page go in as attachments. */
    private void insertFilePaths(ArrayList<Object> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Object path : paths) {
            uris.add(Uri.fromFile(new File(String.valueOf(path))));
        }
        insertAttachments(uris);
    }

    private void setTableInserted(boolean inserted) {
        setContentChanged(inserted);
    }

    private void onFolderChanged() {
        setNeedSave(true);
    }

    private void onSensorCheckFailed() {
        onNoteRemoved();
    }

    private void showNoteSettings() {
        showNoteInfoDialog();
    }

    private void openHandwriting(int from) {
        startNewTuya(true);
    }

    private void applyBoldStyle() {
        applyStyleOne();
    }

    private void applyUnderlineStyle() {
        isStyleButtonChecked();
    }

    private void applyOrderedListStyle() {
        applyListStyle(NotesListStyle.NUMBER);
    }

    private void applyUnorderedListStyle() {
        applyListStyle(NotesListStyle.BULLET);
    }

    private void applyCheckListStyle() {
        applyListStyle(NotesListStyle.CHECKLIST);
    }

    private void showStylePanel() {
        showPanel(mPanelTypeStyle, mStylePanel);
    }

    private void showParagraphPanel() {
        showStylePanelU();
    }

    private void showColorPanel() {
        showPanel(mPanelTypeStyle, colorPanel);
    }

    private void showAdjustPopupWindow() {
        showPanel(mPanelTypeStyle, fontStylePanel);
    }

    private void showAdjustPopfontsize() {
        setFontPanelVisible(true);
    }

    private void onStateToggleClicked() {
        setViewMode(!isViewMode(), true);
    }

    /** A change that is not saved yet asks before the editor finishes. */
    private boolean needsConfirmation() {
        return contentChanged && !isNoteEmpty();
    }

    private void onInsertPictureClicked() {
        pickImageFromGallery();
    }

    private void onInsertAudioClicked() {
        onAudioAction();
    }

    /** Picks files to attach; they come back to {@link #onActivityResult} as request 13. */
    private void onInsertFileClicked() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, 13);
        } catch (android.content.ActivityNotFoundException e) {
            NoteLogger.e(TAG, "<onInsertFileClicked> " + e);
        }
    }

    private void onInsertDrawingClicked() {
        startNewTuya(true);
    }

    private void onInsertMoreClicked(View view) {
        showMoreMenu(view);
    }

    private void updateLayoutForScreen() {
        refreshLayout(true);
    }

    private void initMediaSupport() {
        StaticUtils.computeLayoutSizes(activity);
    }


    private void initBaseViews() {
        refreshEditState();
    }

    /** Ctrl+D strikes the selection through, beside Ctrl+B, Ctrl+Shift+I and Ctrl+U. */
    private boolean handleCtrlD() {
        return applyStyleSix();
    }

    /** A note deleted elsewhere while the editor was away is closed here. */
    private void prepareInBackground() {
        if (mNoteId > 0 && isSqlDeleted()) {
            mHandler.post(this::onNoteRemoved);
        }
    }

    /** Mode 0 has no bar to bring back; any other mode shows it again. */
    private void updateBottomBar(int mode) {
        if (mode != 0) {
            showBottomBar();
        }
    }

    /** A synced change of a note the editor only shows is read again from the store. */
    private void onPushSyncEvent(PushSyncEvent event) {
        if (VIEW_MODE.equals(mState) && mNoteId > 0) {
            reloadNote();
        }
    }

    private void onSyncEvent(SyncEvent event) {
        onPushSyncEvent(event);
    }

    private void updatePanelState(boolean visible) {
        if (!visible) {
            closePanels();
        }
    }

    private void onAfterStop() {
        hideSoftInput();
    }

    private void setContentSource(int source) {
        mSLHelper.getNoteInfo().setSourceType(source);
    }

    /** In view mode the note's attached files are listed by name under the text. */
    private void updateAttachmentState(boolean show, List<String> paths, boolean animate) {
        if (attachmentContainer == null) {
            return;
        }
        attachmentContainer.removeAllViews();
        if (show && paths != null) {
            for (String path : paths) {
                TextView name = new TextView(mContext);
                name.setText(new File(path).getName());
                attachmentContainer.addView(name);
            }
        }
        attachmentContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A tap far right on a one-character mark line, more than 30 px below it, counts as a tap on
     * the mark after it, as in the phone editor.
     */
    private boolean isCheckboxHit(float x, float y, int position, int spanStart) {
        android.text.Layout layout = mLinedEditText.getLayout();
        if (layout == null || x <= 0.85f * mLinedEditText.getWidth() || spanStart - position != 1) {
            return false;
        }
        Rect bounds = new Rect();
        layout.getLineBounds(layout.getLineForOffset(position), bounds);
        return y > bounds.bottom + 30;
    }

    /** Puts an unchecked mark at {@code position}, or turns the mark there checked or unchecked. */
    private void toggleCheckbox(boolean insert, boolean checked, int position) {
        Editable text = mLinedEditText.getEditableText();
        if (insert) {
            text.insert(position, NoteInfo.UNCHECKBOX_TAG);
        } else if (position >= 0 && position < text.length()) {
            text.replace(position, position + 1, checked ? NoteInfo.CHECKBOX_TAG : NoteInfo.UNCHECKBOX_TAG);
        } else {
            return;
        }
        notifyContentChanged(true);
    }

    /** Whether {@code y} falls on the line of the picture that starts at {@code spanStart}. */
    private boolean isImageHit(float y, int position, int spanStart) {
        android.text.Layout layout = mLinedEditText.getLayout();
        if (layout == null) {
            return false;
        }
        Rect bounds = new Rect();
        layout.getLineBounds(layout.getLineForOffset(spanStart), bounds);
        return y >= bounds.top && y <= bounds.bottom;
    }

    private boolean isTuyaTouch(MotionEvent event) {
        return isTuyaEditing();
    }

    /** A tap while the drawing is open closes it and is taken. */
    private boolean checkExitTuya(MotionEvent event) {
        if (!isTuyaEditing()) {
            return false;
        }
        exitTuya(true, null);
        return true;
    }

    private boolean isMenuShowing(MotionEvent event) {
        return (moreMenuPopup != null && moreMenuPopup.isShowing()) || (popupDialog != null && popupDialog.isShowing());
    }

    private void onLockedClick() {
        onRestrictedAction();
    }

    /** A tap on a table opens it for editing. */
    private boolean handleTableClick(MotionEvent event, View view, int position) {
        TableSpan[] tables = mLinedEditText.getEditableText().getSpans(position, position, TableSpan.class);
        if (tables.length == 0) {
            return false;
        }
        onClickTableSpan(tables[0]);
        return true;
    }

    /** While a table is open, its touches go to it. */
    private boolean handleTableTouch(View view, MotionEvent event, PointF location) {
        return tableLayout != null && tableLayout.getVisibility() == View.VISIBLE && tableLayout.dispatchTouchEvent(event);
    }

    /** In view mode a tap on a link opens it. */
    private boolean handleSpanTouch(View view, MotionEvent event, int position) {
        return event.getActionMasked() == MotionEvent.ACTION_UP && VIEW_MODE.equals(mState) && isOnLink(position)
                && handleLinkClick(position);
    }

    /** Where a press began, for the slide, drag and long-press checks that follow it. */
    private void recordTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            sDownX = event.getX();
            sDownY = event.getY();
        }
    }

    /** The pressed look follows the finger on the touched view; a reset clears it. */
    private void updatePressedState(int viewId, MotionEvent event, boolean reset) {
        View view = rootView == null ? null : rootView.findViewById(viewId);
        if (view != null) {
            view.setPressed(!reset && event != null && event.getActionMasked() == MotionEvent.ACTION_DOWN);
        }
    }

    private boolean isAiPanelShowing() {
        return aiRootView != null && aiRootView.getPanelState() != 0;
    }

    /** A horizontal slide on an editable note starts paragraph edit; true when it started. */
    private boolean enterParagraphEdit(MotionEvent event, View view, int position) {
        if (mIsParagraphEdit || !canEdit()) {
            return false;
        }
        mIsParagraphEdit = true;
        setParaEditMode(true);
        selectParagraph(event, view, position);
        return true;
    }

    /** Selects the whole paragraph under {@code position}. */
    private void selectParagraph(MotionEvent event, View view, int position) {
        Editable text = mLinedEditText.getEditableText();
        int start = TextUtils.lastIndexOf(text, '\n', Math.max(0, position - 1)) + 1;
        int end = TextUtils.indexOf(text, '\n', position);
        setContentSelection(start, end < 0 ? text.length() : end);
    }

    private void onStyleMoreClick() {
        showStylePanel();
    }

    private void updateWordCount(int count) {
        if (charCountView != null) {
            charCountView.setText(String.valueOf(count));
        }
    }

    /** A stored note that the editor only shows is read again when the home asks. */
    @Override
    public boolean needReloadNote() {
        return noteUri != null && VIEW_MODE.equals(mState) && !isSqlDeleted();
    }

    private void reportMoreMenuClick(String item) {
        FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", item, "page_type",
                FeatureUnlockUtils.getCurrentPageType());
    }

    /** A note opened from the launching intent: the stored note it names, or a blank one. */
    private void loadFromIntent(Intent intent, boolean fromLaunch) {
        loadNote(intent);
    }

    private void onNewNoteLoaded() {
        refreshContent();
    }

    private void prepareViewMode() {
        setEditable(false);
    }

    private void initToolbar() {
        refreshToolbar();
    }

    private boolean isHandwritingMode() {
        return isTuyaEditing();
    }

    private void closeEditor(boolean deleted) {
        onNoteRemoved();
    }

    private void openCamera(boolean fromUser) {
        capturePicture(fromUser);
    }

    private void addImage() {
        pickImageFromGallery();
    }

    /** Opens the screen recognition, where the platform has it. */
    private void startVTouch() {
        try {
            startActivity(StaticUtils.createVtouchLauncherIntent());
        } catch (android.content.ActivityNotFoundException e) {
            NoteLogger.e(TAG, "<startVTouch> " + e);
        }
    }

    private void updateAudioVisibility() {
        refreshEmptyHint();
    }

    /** A note just opened holds no change to save. */
    private void resetEditFlags() {
        setContentChanged(false);
        setNeedSave(false);
    }

    /** The offset of the text at the top of the scroll view, kept across a relayout; -1 when none is kept. */
    private int savedTopOffset = -1;

    private void saveScrollPosition() {
        android.text.Layout layout = mLinedEditText.getLayout();
        savedTopOffset = layout == null || mScrollView == null ? -1
                : layout.getOffsetForHorizontal(layout.getLineForVertical(mScrollView.getScrollY()), 0);
    }

    /** Scrolls back to the text that was at the top before the relayout. */
    private void restoreScrollPosition() {
        android.text.Layout layout = mLinedEditText.getLayout();
        if (layout != null && mScrollView != null && savedTopOffset >= 0) {
            int line = layout.getLineForOffset(Math.min(savedTopOffset, mLinedEditText.length()));
            mScrollView.scrollTo(0, layout.getLineTop(line));
        }
    }

    /** A tap below the line that ends the picture is not on the picture. */
    private boolean isOutsideImage(int end, MotionEvent event) {
        android.text.Layout layout = mLinedEditText.getLayout();
        if (layout == null) {
            return false;
        }
        Rect bounds = new Rect();
        layout.getLineBounds(layout.getLineForOffset(Math.max(0, end - 1)), bounds);
        return event.getY() - mLinedEditText.getTotalPaddingTop() > bounds.bottom;
    }

    /** After a sync, a stored note that the editor only shows is read again. */
    @Override
    public void handleSyncFinished() {
        if (needReloadNote()) {
            reloadNote();
        }
    }

    /** Files picked in the system's file page go in as attachments. */
    private void insertSelectedFiles(List<Uri> uris) {
        insertAttachments(new ArrayList<>(uris));
    }

    private void updateToolbarForMode(int mode) {
        refreshToolbar();
    }

    // ---- The AI panel's helper (shown state of the panel the editor hosts). ----
    private AiHelper aiHelperField;

    private AiHelper getAiHelper() {
        if (aiHelperField == null) {
            aiHelperField = new AiHelper(aiRootView);
        }
        return aiHelperField;
    }

    // ---- The background bubble: the skin buttons in a popup under the title's edit button. ----
    private EditBubble mEditBubble;
    private final PopupWindow.OnDismissListener mBubbleListener = () -> updatePressedState(0, null, true);

    private final class EditBubble {
        private final PopupWindow window;
        private int color;
        private int style;

        EditBubble(View content) {
            window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setOutsideTouchable(true);
        }

        /** The skin that is chosen now and the note's background style, which the buttons show. */
        void setColors(int color, int style) {
            this.color = color;
            this.style = style;
            View content = window.getContentView();
            if (content instanceof ViewGroup) {
                content.setBackgroundColor(ListenerUtils.getSkinColor(color));
            }
        }

        void setListener(PopupWindow.OnDismissListener listener) {
            window.setOnDismissListener(listener);
        }

        void setAnchorView(View anchor) {
            if (anchor != null && anchor.isAttachedToWindow() && !window.isShowing()) {
                window.showAsDropDown(anchor);
            }
        }
    }

    /** The background can change when the note is shown and not being drawn on. */
    private boolean canShowBgBubble() {
        return isAdded() && mSLHelper != null && rootView != null && !isTuyaEditing();
    }

    private void prepareBgBubble() {
        hideSoftInput();
        if (colorPanel == null) {
            initSkinButtons();
        }
    }

    private void showEditBubble(int color, byte style) {
        if (colorPanel.getParent() instanceof ViewGroup) {
            ((ViewGroup) colorPanel.getParent()).removeView(colorPanel);
        }
        colorPanel.setVisibility(View.VISIBLE);
        mEditBubble = new EditBubble(colorPanel);
        mEditBubble.setColors(color, style);
        mEditBubble.setListener(mBubbleListener);
    }

    // ---- Drags over the editor (contentDragListener). ----
    /** Set while text is being removed; a finished drag clears it. */
    private boolean mIsDeleting;
    /** Re-measures the content after a drop scrolled it. */
    private final Runnable mDragScrollCallback = () -> mScrollView.refreshScrollRange();

    private void setDeleting(boolean deleting) {
        mIsDeleting = deleting;
    }

    private void resetDragState() {
        mIsDragging = false;
        sDragEventPending = false;
        mScrollView.finishDrag();
    }

    private void refreshAfterDrag() {
        mScrollView.refreshScrollRange();
        mLinedEditText.invalidate();
    }

    /** While a style button is dragged the editor shows no context menu. */
    private void setDragStyleActive(boolean active) {
        mIsDragging = active;
        mLinedEditText.setCanShowContextMenu(!active);
    }

    /** The paragraph spans act on the editor that the drag is over. */
    private void updateDragEvent(View view, DragAndDropEvent event) {
        if (view instanceof LinedEditText) {
            NotesParagraphSpan.loadEditText((LinedEditText) view);
        }
    }

    /** The paragraph under the drag point, or null. */
    private NotesParagraphSpan findParagraphSpan(DragAndDropEvent event) {
        int offset = mLinedEditText.getOffsetForPosition(event.getX(), event.getY());
        NotesParagraphSpan[] spans = mLinedEditText.getEditableText().getSpans(offset, offset, NotesParagraphSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    /** A drag near the top or bottom edge of the visible content scrolls it. */
    private void autoScrollForDrag(Rect visible, DragAndDropEvent event) {
        int edge = DisplayUtils.dpToPx(48);
        float y = event.getY();
        int dy = 0;
        if (y > visible.bottom - edge && mScrollView.canScrollVertically(1)) {
            dy = edge / 4;
        } else if (y < visible.top + edge && mScrollView.canScrollVertically(-1)) {
            dy = -edge / 4;
        }
        mIsDragScrolling = dy != 0;
        if (mIsDragScrolling) {
            mScrollView.startDrag();
            mScrollView.scrollBy(0, dy);
        }
    }

    private boolean canDragEnter(NotesParagraphSpan span, DragAndDropEvent event) {
        return span != null && event.getLocalState() != null;
    }

    private void cancelSpanDrag() {
        mIsDragScrolling = false;
        mScrollView.finishDrag();
    }

    // ---- Character and list styles of the selection. ----
    /** The text sizes (sp) of the font-size bar's levels. */
    private static final float[] FONT_SIZE_LEVELS_SP = {14f, 16f, 18f, 20f, 24f};

    /** Puts a style button's span over the selection. */
    private void applyButtonStyle(DraggableStyleButton button) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (button == null || start >= end) {
            return;
        }
        mLinedEditText.getEditableText().setSpan(button.buildSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setContentChanged(true);
    }

    /** Type 1 bold, 2 italic, 3 underline, 4 strike-through, 5 highlight: off where the whole selection has it, else on. */
    private void toggleStyle(View button, int type) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) {
            return;
        }
        Editable text = mLinedEditText.getEditableText();
        Object[] spans = text.getSpans(start, end, Object.class);
        boolean covered = false;
        for (Object span : spans) {
            if (styleType(span) == type && text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
                covered = true;
            }
        }
        if (covered) {
            for (Object span : spans) {
                if (styleType(span) == type) {
                    text.removeSpan(span);
                }
            }
        } else {
            Object span = type == 1 ? new com.android.notes.span.NotesBoldSpan()
                    : type == 2 ? new com.android.notes.span.NotesItalicSpan()
                    : type == 3 ? new com.android.notes.span.NotesUnderlineSpan()
                    : type == 4 ? new com.android.notes.span.NotesStrikethroughSpan()
                    : new com.android.notes.span.NotesHighlightSpan(themeColor);
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (button != null) {
            button.setSelected(!covered);
        }
        setContentChanged(true);
    }

    private static int styleType(Object span) {
        if (span instanceof StyleSpan) {
            int style = ((StyleSpan) span).getStyle();
            return style == Typeface.BOLD ? 1 : style == Typeface.ITALIC ? 2 : 0;
        }
        return span instanceof UnderlineSpan ? 3 : span instanceof StrikethroughSpan ? 4
                : span instanceof BackgroundColorSpan ? 5 : 0;
    }

    /** Each line of the selection gets the list's mark, or loses it when every line has it. */
    private void applyListStyle(NotesListStyle style) {
        Editable text = mLinedEditText.getEditableText();
        String content = text.toString();
        int start = content.lastIndexOf('\n', Math.max(0, getSelectionStart() - 1)) + 1;
        if (getSelectionStart() == 0) {
            start = 0;
        }
        int end = content.indexOf('\n', getSelectionEnd());
        end = end < 0 ? content.length() : end;
        List<Integer> lineStarts = new ArrayList<>();
        for (int i = start; i <= end; i = content.indexOf('\n', i) + 1) {
            lineStarts.add(i);
            if (content.indexOf('\n', i) < 0 || content.indexOf('\n', i) >= end) {
                break;
            }
        }
        boolean all = true;
        for (int i = 0; i < lineStarts.size(); i++) {
            all &= listMarkAt(content, lineStarts.get(i)) > 0;
        }
        for (int i = lineStarts.size() - 1; i >= 0; i--) {
            int at = lineStarts.get(i);
            int old = listMarkAt(content, at);
            if (old > 0) {
                text.delete(at, at + old);
            }
            if (!all) {
                text.insert(at, style == NotesListStyle.CHECKLIST ? NoteInfo.UNCHECKBOX_TAG
                        : style == NotesListStyle.BULLET ? NoteInfo.BULLET_CHAR + " " : (i + 1) + ". ");
            }
        }
        setContentChanged(true);
    }

    /** The length of the list mark that a line begins with (a check box, a bullet or "n. "), or 0. */
    private static int listMarkAt(String content, int lineStart) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(" + NoteInfo.UNCHECKBOX_TAG + "|"
                + NoteInfo.CHECKBOX_TAG + " ?|\\d+\\. )").matcher(content);
        return m.find(lineStart) && m.start() == lineStart ? m.end() - m.start() : 0;
    }

    /** The link in the selection: 1 a web address, 2 a phone number, 3 a mail address, 0 none. */
    private int getLinkType(int start, int end) {
        URLSpan[] links = mLinedEditText.getEditableText().getSpans(start, end, URLSpan.class);
        if (links.length == 0) {
            return 0;
        }
        String url = links[0].getURL();
        return url.startsWith("tel:") ? 2 : url.startsWith("mailto:") ? 3 : 1;
    }

    /** The alignment of the paragraph at the selection, as NotesAlignment numbers it (-1 none). */
    private int getAlignment(int start, int end) {
        AlignmentSpan[] spans = mLinedEditText.getEditableText().getSpans(start, end, AlignmentSpan.class);
        if (spans.length == 0) {
            return NotesAlignment.ALIGN_NONE.toInt();
        }
        Layout.Alignment alignment = spans[spans.length - 1].getAlignment();
        return alignment == Layout.Alignment.ALIGN_CENTER ? NotesAlignment.ALIGN_CENTER.toInt()
                : alignment == Layout.Alignment.ALIGN_OPPOSITE ? NotesAlignment.ALIGN_OPPOSITE.toInt()
                : NotesAlignment.ALIGN_NORMAL.toInt();
    }

    // ---- The editor's text events (LinedEditText.OnTextViewChangeListener). ----
    @Override
    public void onListDelete(int cursor, int action) {
        // Code 4 removes the list mark of the line at the cursor.
        if (action == 4) {
            String content = mLinedEditText.getText().toString();
            int lineStart = content.lastIndexOf('\n', Math.max(0, cursor - 1)) + 1;
            int mark = listMarkAt(content, lineStart);
            if (mark > 0) {
                mLinedEditText.getEditableText().delete(lineStart, lineStart + mark);
            }
        }
        setContentChanged(true);
    }

    @Override
    public void onPaste(int selStart, int selEnd, String text) {
        if (text == null) {
            return;
        }
        int start = Math.max(0, Math.min(selStart, selEnd));
        int end = Math.min(mLinedEditText.length(), Math.max(selStart, selEnd));
        mLinedEditText.getEditableText().replace(start, end, text);
        setContentChanged(true);
    }

    /** Enter on a list line continues the list; on an empty list line it ends it. */
    @Override
    public void onEnter(int cursor, boolean fromKeyDown) {
        String content = mLinedEditText.getText().toString();
        if (fromKeyDown || cursor < 1 || cursor > content.length()) {
            return;
        }
        int lineStart = content.lastIndexOf('\n', Math.max(0, cursor - 2)) + 1;
        if (cursor - 1 < lineStart) {
            return;
        }
        int mark = listMarkAt(content, lineStart);
        if (mark == 0) {
            return;
        }
        Editable text = mLinedEditText.getEditableText();
        if (lineStart + mark == cursor - 1) {
            text.delete(lineStart, cursor);
            return;
        }
        String markText = content.substring(lineStart, lineStart + mark);
        if (NoteInfo.CHECKBOX_TAG.equals(markText)) {
            markText = NoteInfo.UNCHECKBOX_TAG;
        } else if (Character.isDigit(markText.charAt(0))) {
            markText = (Integer.parseInt(markText.substring(0, markText.indexOf('.'))) + 1) + ". ";
        }
        text.insert(cursor, markText);
    }

    @Override
    public void onCopy(int selStart, int selEnd) {
        StaticUtils.tempText = mLinedEditText.getText().subSequence(Math.min(selStart, selEnd),
                Math.max(selStart, selEnd)).toString();
    }

    @Override
    public void onSelectionUpdated() {
        updateTopButtonsStyle();
    }

    @Override
    public void onPlayingRecordDeleted() {
        if (mRecorderManager != null) {
            mRecorderManager.stopPlayback();
        }
    }

    /** The input method's backspace: one character before the cursor, or the selection, goes. */
    @Override
    public boolean onBackspace() {
        EditText editText = mTitleEditText != null && mTitleEditText.hasFocus() ? mTitleEditText : mLinedEditText;
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start != end) {
            editText.getEditableText().delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            editText.getEditableText().delete(start - 1, start);
        }
        return true;
    }

    // ---- The AI creation panel reaches the note through these (AiCreationOwner). ----
    private int aiResultPageCount;

    private final AiCreationOwner.WriterManager aiWriterManager = new AiCreationOwner.WriterManager() {
        @Override
        public int getResultPageCount() {
            return aiResultPageCount;
        }

        @Override
        public void reset() {
            aiResultPageCount = 0;
        }
    };

    @Override
    public CreationHelper getAiCreationHelper() {
        return new CreationHelper() {
            @Override
            public String getCreationId() {
                return getAiCreationInfo().getCreationId();
            }

            @Override
            public void setPanelExpanded(boolean expanded) {
                aiPanelShowing = expanded;
            }

            @Override
            public void updateContentHeight(int height) {
                // The content scrolls above the panel.
                mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(),
                        mScrollView.getPaddingRight(), Math.max(0, height));
            }
        };
    }

    @Override
    public WriterManager getAiWriterManager() {
        return aiWriterManager;
    }

    /** The panel sits inside the note's side margins (byte 1 of the note's margins). */
    @Override
    public WindowController getWindowController() {
        return () -> () -> mSLHelper.getNoteInfo().getMargins();
    }

    @Override
    public int getBackgroundColor() {
        return ListenerUtils.getSkinColor(mSLHelper.getNoteInfo().getSkinId());
    }

    @Override
    public BarAnchorHelper getRefreshCallback() {
        return new BarAnchorHelper() {
            @Override
            public void onRefresh(Object span) {
                refresh();
            }

            @Override
            public void refresh() {
                if (mLinedEditText != null) {
                    mLinedEditText.invalidate();
                }
            }
        };
    }

    @Override
    public View getTransferView() {
        return mLinedEditText;
    }

    @Override
    public CreationInfo getAiCreationInfo() {
        return () -> mSLHelper.getNoteInfo().getGuid();
    }

    // ---- The editor's touch steps (mEditorTouchListener, the long-click and title listeners). ----
    private void applyTitleColor(int skin) {
        updateTextColor(skin);
    }

    /** A press begins: where, and on which character. */
    private void onTouchDown(View view, MotionEvent event, int position) {
        recordTouch(event);
        mMaxTouchY = event.getY();
        mMinTouchY = event.getY();
        mDownPosition = position;
        mIsTouchDown = true;
    }

    private void cancelPendingTap() {
        mIsClickCandidate = false;
    }

    /** A press may become a tap; one on an open table goes to the table. */
    private boolean handleDownEvent(View view, MotionEvent event, PointF location) {
        mIsClickCandidate = true;
        return handleTableTouch(view, event, location);
    }

    private boolean handleMoveEvent(View view, MotionEvent event, int position) {
        mMaxTouchY = Math.max(mMaxTouchY, event.getY());
        mMinTouchY = Math.min(mMinTouchY, event.getY());
        return mIsLongPressed && handleDragTouch(view, event, position);
    }

    private void cancelTouch(LinedEditText editText, MotionEvent event, int position) {
        editText.setPressed(false);
        mIsTouchDown = false;
        mIsClickCandidate = false;
        mScrollView.finishDrag();
    }

    /** After a long press, moving the finger over the selection drags its text. */
    private boolean handleDragTouch(View view, MotionEvent event, int position) {
        if (!mIsLongPressed || !mLinedEditText.hasSelection() || mIsDragging
                || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (position < start || position > end) {
            return false;
        }
        ClipData clip = ClipData.newPlainText("text", mLinedEditText.getText().subSequence(start, end));
        mIsDragging = view.startDragAndDrop(clip, new View.DragShadowBuilder(view), null, View.DRAG_FLAG_GLOBAL);
        return mIsDragging;
    }

    /** In a new note the editor fills the page, so a tap below the text lands in it. */
    private void changeLastEditTextLayoutParams() {
        ViewGroup.LayoutParams params = mLinedEditText.getLayoutParams();
        if (params != null && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mLinedEditText.setLayoutParams(params);
        }
    }

    /** Whether the press is on text that carries a font style. */
    private boolean isOnFontStyle(float x, float y, int position) {
        return position >= 0 && FontStyleSpanHelper.findSpanAt(mLinedEditText, position,
                com.android.notes.span.fontstyle.FontStyleable.class) != null;
    }

    private void showFontStyleBubble(float x) {
        showStylePanel();
    }

    /** A tap in the leading margin of a paragraph while paragraphs are edited. */
    private boolean isParagraphArrowClick(int position) {
        if (!mIsParagraphEdit || position < 0) {
            return false;
        }
        NotesParagraphSpan[] spans = mLinedEditText.getEditableText().getSpans(position, position, NotesParagraphSpan.class);
        return spans.length > 0 && sDownX - mLinedEditText.getTotalPaddingLeft() < spans[0].getLeadingMargin(true);
    }

    /** A tap on the margin mark of a list line (its check box is handled apart). */
    private boolean isFoldArrowClick(int position) {
        if (position < 0 || mIsParagraphEdit) {
            return false;
        }
        LeadingMarginSpan[] spans = mLinedEditText.getEditableText().getSpans(position, position, LeadingMarginSpan.class);
        return spans.length > 0 && !(spans[0] instanceof NotesParagraphSpan)
                && sDownX - mLinedEditText.getTotalPaddingLeft() < spans[0].getLeadingMargin(true)
                && "view".equals(mState);
    }

    /** A long press on the title of a shown note opens it for editing at the title. */
    private boolean handleLongClickTitle(View v) {
        if (!(v instanceof TitleEditText) || !"view".equals(mState)) {
            return false;
        }
        enterEditMode(false, true, true, true);
        mTitleEditText.requestFocus();
        return true;
    }

    /** Touches on the title of a locked note are taken; a tap asks to unlock. */
    private boolean handleTitleTouch(View v, MotionEvent event, boolean fromUser) {
        if (v != mTitleEditText || !mIsLocked) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onLockedClick();
        }
        return true;
    }

    private void setCurrentBG(int oldSkin, int newSkin) {
        if (oldSkin != newSkin || mBgChanged) {
            applyNoteSkinBg(newSkin);
        }
    }

    /** The bubble shows the skin that the note has now. */
    private void updateBgSelection() {
        if (mEditBubble != null) {
            mEditBubble.setColors(mSLHelper.getNoteInfo().getSkin(), 0);
        }
    }

    private void onSelectionRecycled() {
        clearSelectionState();
    }

    /** Notes moved in the list: the shown one keeps its new folder, so a later save does not move it back. */
    @Override
    public void onNotesMoved(long[] noteIds, long toFolderId, String toFolderName) {
        if (mSLHelper == null || noteIds == null) {
            return;
        }
        for (long id : noteIds) {
            if (id == mNoteId) {
                mSLHelper.getNoteInfo().setFolderId(toFolderId);
                mFolderId = toFolderId;
                folderName = toFolderName;
                NoteDataManager.getInstance().setFolderId(toFolderId);
            }
        }
    }

    // ---- The style picker's callbacks. ----
    private void onTopStyleChanged(int style) {
        currentStyle = style;
        customStyle = false;
        setContentChanged(true);
    }

    private void onSegmentStyleChanged(int style) {
        currentStyle = style;
        setContentChanged(true);
    }

    private void onStyleDialogShow() {
        initialStyle = currentStyle;
        hideSoftInput();
    }

    private void onStyleDialogHide() {
        updateTopButtonsStyle();
    }

    /** The note's data style as the picker numbers it (0 when it has none). */
    private static int toStyleValue(String dataStyle) {
        try {
            return TextUtils.isEmpty(dataStyle) ? 0 : Integer.parseInt(dataStyle.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Asks whether the unsaved changes are saved; yes runs the action. */
    private void showConfirmCallbackDialog(Runnable onConfirm) {
        Dialog dialog = new DialogBuilder(activity, -2).setTitle(R.string.dialog_save_note_content)
                .setPositiveButton(R.string.save, (d, which) -> onConfirm.run())
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .create();
        showDialogSafely(dialog);
    }

    /** The changes are confirmed: the AI panel closes and editing finishes. */
    private void onConfirmDialogResult() {
        hideAiPanel(false, 0);
        selectToolItem(2131297352, null, true);
        finishEditing();
    }

    // ---- The AI panel in the editor's layout. ----
    private android.view.animation.Interpolator getPanelInterpolator() {
        if (interpolator == null) {
            interpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
        }
        return interpolator;
    }

    /** The AI panel stands in the note's root layout, above the content. */
    private void attachAiRootView() {
        if (aiRootView == null) {
            return;
        }
        ViewGroup parent = rootView.findViewById(R.id.txt_root);
        if (aiRootView.getParent() == null && parent != null) {
            parent.addView(aiRootView);
        }
        aiRootView.bringToFront();
    }

    private void detachAiRootView() {
        if (aiRootView != null && aiRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) aiRootView.getParent()).removeView(aiRootView);
        }
    }

    /** Before the panel shows, the keyboard and the editor's popups go. */
    private void prepareAiPanel() {
        hideSoftInput();
        dismissAllPopups(0);
        aiPanelFlag = true;
    }

    /** After the panel hid, the focus goes back where it was: the title, or the text. */
    private void onAiPanelHidden(boolean hadSelection, boolean isTitle) {
        if (isTitle && mTitleEditText != null) {
            mTitleEditText.requestFocus();
        } else if (mLinedEditText != null && !hadSelection) {
            mLinedEditText.requestFocus();
        }
    }

    // ---- What the split home asks of its editor (BaseNoteFragment). ----
    /** The home ends or starts editing of the shown note. */
    @Override
    public StateController getStateController() {
        return (editing, state, animate) -> {
            if (editing) {
                enterEditMode(false, true, true, false);
            } else if (!"view".equals(mState)) {
                exitEditMode();
            }
        };
    }

    @Override
    public boolean isAiCreationGenerating() {
        return getAIPanelListener().isAIGenerating();
    }

    @Override
    public void showAiGeneratingDialog(DialogInterface.OnClickListener confirm, int type) {
        showAiDialog(R.string.ai_create_generate_hint, confirm, true);
    }

    @Override
    public void showAiGeneratingConfirmDialog(DialogInterface.OnClickListener confirm) {
        showAiDialog(R.string.ai_create_generate_hint, confirm, true);
    }

    @Override
    public void showAiGeneratingFunctionDialog(DialogInterface.OnClickListener confirm, int type, boolean cancelable) {
        showAiDialog(R.string.ai_create_generate_hint, confirm, cancelable);
    }

    @Override
    public void showAiCreationDialog(DialogInterface.OnClickListener confirm, boolean cancelable) {
        showAiDialog(R.string.ai_creation_tip, confirm, cancelable);
    }

    @Override
    public void showAiExitDialog(DialogInterface.OnClickListener confirm) {
        showAiDialog(R.string.ai_creation_tip, confirm, true);
    }

    /** Asks before the AI content in the note is left; the confirm runs the home's action. */
    private void showAiDialog(int titleRes, DialogInterface.OnClickListener confirm, boolean cancelable) {
        Dialog dialog = new DialogBuilder(activity, -2).setTitle(titleRes)
                .setPositiveButton(R.string.ok, confirm)
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .create();
        dialog.setCancelable(cancelable);
        showDialogSafely(dialog);
    }

    /** While the home's list is in multi-select, the editor takes no edits. */
    @Override
    public void onEditModeChanged(Boolean editMode) {
        setEditViewsEnabled(!Boolean.TRUE.equals(editMode), true);
    }

    /** The list's selection changed: the editor's popups no longer fit it. */
    @Override
    public void updateSelection(HomeFragment.SelectionState selectionState) {
        dismissAllPopups(0);
    }

    // ---- A note in the recycle bin: its bottom menu restores or deletes it. ----
    private void recoverFromRecycleBin() {
        mSLHelper.getNoteInfo().setHasPasswd(0);
        saveNote();
        inRecycleBin = false;
        titleView.setIsRecycle(false);
        mScrollView.setIsRecycle(false);
        mLinedEditText.setIsRecycle(false);
        if (mLinearMenuView != null) {
            ((View) mLinearMenuView.getParent()).setVisibility(View.GONE);
        }
        mBottomBar.setVisibility(View.VISIBLE);
        if (mBottomBarDivider != null) {
            mBottomBarDivider.setVisibility(View.VISIBLE);
        }
        enableEditing();
        notifyActivity();
    }

    private void deleteFromRecycleBin() {
        NoteDeleteHelper.deleteNote(mContext, mSLHelper.getNoteInfo().getGuid(), String.valueOf(mNoteId));
        noteDeleted = true;
        notifyActivity();
    }

    /** 1: the device has no camera; 2: the floating window takes none; 0: the camera can be used. */
    private int getCameraMode() {
        if (!mContext.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY)) {
            return 1;
        }
        return StaticUtils.isWindowModeFreeForm(activity) ? 2 : 0;
    }

    /** The paragraphs picked in paragraph-select mode. */
    private List<NotesParagraphSpan> getSelectedParagraphs() {
        List<NotesParagraphSpan> selected = new ArrayList<>();
        Editable text = mLinedEditText.getEditableText();
        for (NotesParagraphSpan span : text.getSpans(0, text.length(), NotesParagraphSpan.class)) {
            if (span.getParaIsSelect()) {
                selected.add(span);
            }
        }
        return selected;
    }

    // ---- Recording into the note (the voice panel shows while it runs). ----
    private boolean isSpeechActive() {
        return isCeilingRecording && voicePanel != null && voicePanel.getVisibility() == View.VISIBLE;
    }

    private void resetSpeechState() {
        if (mRecorderManager != null) {
            mRecorderManager.resetRecorderState();
        }
    }

    /** The running recording ends and its panel goes. */
    private void stopSpeechInput() {
        if (isCeilingRecording && mRecorderManager != null) {
            mRecorderManager.stopRecording();
        }
        isCeilingRecording = false;
        if (voicePanel != null) {
            voicePanel.setVisibility(View.GONE);
        }
    }

    /** Starts a recording at the cursor, or ends the one that runs. */
    private void toggleRecording(boolean start) {
        if (isSpeechActive()) {
            stopSpeechInput();
        } else if (start) {
            insertRecording();
        }
    }

    private void insertAudio() {
        toggleRecording(true);
    }

    /**
     * A record span goes in at the cursor on a line of its own (as the phone editor puts it) and the
     * recorder writes the file that the span names.
     */
    private void insertRecording() {
        if (mLinedEditText == null || mRecorderManager == null || isCeilingRecording) {
            return;
        }
        int at = Math.max(0, mLinedEditText.getSelectionStart());
        String tag = getRecordPlaceholder();
        boolean lineBreak = at == 0 || mLinedEditText.getText().charAt(at - 1) != '\n';
        int offset = lineBreak ? 1 : 0;
        RecordInfo record = new RecordInfo();
        Editable text = mLinedEditText.getEditableText();
        record.format = String.valueOf(text.getSpans(0, text.length(), RecordSpan.class).length + 1);
        // sampleRate and channels hold the tag's offsets in the text, as the phone editor keeps them.
        record.sampleRate = at + offset;
        record.channels = record.sampleRate + tag.length();
        record.duration = 2;
        record.endTime = (int) mNoteId;
        record.sourcePath = RecordUtils.createRecordFileName(mContext);
        Drawable icon = mContext.getResources().getDrawable(R.drawable.vd_add_recorder_icon);
        icon.setBounds(0, 0, RecordUtils.getEditTextWidthFor(mContext, mSLHelper.getNoteInfo().getSkinId()),
                DisplayUtils.dpToPx(70));
        RecordSpan span = new RecordSpan(mContext, icon, ImageSpan.ALIGN_BASELINE, record,
                (int) getResources().getDimension(R.dimen.lined_edit_text_start_padding));
        SpannableString inserted = new SpannableString((lineBreak ? "\n" : "") + tag + "\n");
        inserted.setSpan(span, offset, offset + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.insert(at, inserted);
        mRecordPath = record.sourcePath;
        mRecorderManager.startRecording(2, mRecordPath, ".m4a", true, 50000000L);
        isCeilingRecording = true;
        if (voicePanel == null) {
            initVoiceViews();
        }
        voicePanel.setVisibility(View.VISIBLE);
        setContentChanged(true);
    }

    // ---- Fields the editor's steps share. ----
    private EditViewModel editViewModel;
    private EditActionHelper editActionHelper;
    private ThemeManager themeManager;
    /** Opens the alarm page; its result sets the note's reminder. */
    private ActivityResultLauncher<Intent> mAlarmLauncher;
    /** The popup of the edit button; none is open until one is made. */
    private EditMenuPopup mEditMenuPopup;

    /** The title's text: a change marks the note changed; a paste goes into the title. */
    private final TitleEditText.TextChangedListener textChangedListener = new TitleEditText.TextChangedListener() {
        @Override
        public void onHasTextChanged(boolean hasText) {
            updateSaveButton(hasText || !isContentEmpty());
        }

        @Override
        public void onTextChanged2(int start, int count, String isFromUser, String inputText) {
            if (!"view".equals(mState)) {
                setContentChanged(true);
            }
        }

        @Override
        public void onPaste(int start, int endIndex, String clipText) {
            if (TextUtils.isEmpty(clipText) || start < 0 || endIndex < 0) {
                return;
            }
            int length = mTitleEditText.length();
            mTitleEditText.getEditableText().replace(Math.min(start, length), Math.min(endIndex, length), clipText);
        }
    };

    // ---- The span gestures of the editor (SpanGestureHandler). ----
    /** While a horizontal slide runs (handleSlideMove), its moves do not scroll the text. */
    private final SpanGestureHandler.GestureListener swipeListener =
            (editText, event) -> mIsHorizontalSlide && event.getActionMasked() == MotionEvent.ACTION_MOVE;
    /** Two fingers scale the text between the font-size bar's smallest and largest size. */
    private final SpanGestureHandler.GestureListener pinchListener = new SpanGestureHandler.GestureListener() {
        private float startSpan;
        private float startSize;

        @Override
        public boolean onGesture(EditText editText, MotionEvent event) {
            if (event.getPointerCount() < 2) {
                return false;
            }
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || startSpan <= 0) {
                startSpan = span;
                startSize = editText.getTextSize();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startSpan > 0) {
                float density = editText.getResources().getDisplayMetrics().scaledDensity;
                float size = startSize * span / startSpan / density;
                size = Math.max(FONT_SIZE_LEVELS_SP[0], Math.min(size, FONT_SIZE_LEVELS_SP[FONT_SIZE_LEVELS_SP.length - 1]));
                editText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, size);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                startSpan = 0;
            }
            return true;
        }
    };
    /** The moves of a long-press text drag are the drag's, not the editor's. */
    private final SpanGestureHandler.GestureListener longPressListener =
            (editText, event) -> mIsLongPressed && mIsDragging && event.getActionMasked() == MotionEvent.ACTION_MOVE;

    /** The word count starts from the text that was loaded. */
    private void initTextWatchers() {
        if (mLinedEditText != null) {
            updateWordCount(mWordCounter.count(mLinedEditText.getText().toString()));
        }
    }

    /** After a configuration change the text keeps the size that the font-size bar shows. */
    private void resetFontSize() {
        if (fontSizeSeekBar != null) {
            int level = Math.max(0, Math.min(fontSizeSeekBar.getProgress(), FONT_SIZE_LEVELS_SP.length - 1));
            mLinedEditText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_LEVELS_SP[level]);
        }
    }

    /** What the editor holds on to goes when its view does. */
    private void releaseResources() {
        if (mThemeHelper != null) {
            mThemeHelper.release();
            mThemeHelper = null;
        }
        SpanAdjustHelper.detach();
    }

    /** The paragraphs are laid out again around the line at the cursor. */
    private void refreshParagraph(int line, boolean animate, boolean focus, boolean scroll) {
        NotesParagraphSpan.initParagraph(false, mLinedEditText, mLinedEditText.getEditableText());
    }

    /** The table screen returned to the table at [start, end): it opens in the editor's table view. */
    private void insertTable(int start, int end) {
        TableSpan[] tables = mLinedEditText.getEditableText().getSpans(start, end, TableSpan.class);
        if (tables.length > 0) {
            onClickTableSpan(tables[0]);
        }
    }

    /** The editor's keys go through the shortcuts of onKeyPreIme first. */
    private void setupKeyboardShortcuts() {
        mLinedEditText.setOnKeyListener((v, keyCode, event) -> onKeyPreIme(keyCode, event));
    }

    /** The span gestures of the main editor: slides, pinches and long-press drags. */
    private void initSpanHandlers() {
        if (spanGestureHandler == null) {
            spanGestureHandler = new SpanGestureHandler(mLinedEditText);
        }
        spanGestureHandler.addGestureListener(swipeListener);
        spanGestureHandler.addGestureListener(pinchListener);
        spanGestureHandler.addGestureListener(longPressListener);
    }

    /** The span of the kind that stands at the position in the editor, or null. */
    private <T> T findSpanAt(int position, Class<T> kind) {
        if (position < 0) {
            return null;
        }
        T[] spans = mLinedEditText.getEditableText().getSpans(position, position, kind);
        return spans.length > 0 ? spans[0] : null;
    }

    /** The note's paper: its line texture, and its side margin (byte 1 of its margins, in dp). */
    private void applyLayout(int texture, byte[] margins) {
        mLinedEditText.updateLineStyle(texture);
        if (margins != null && margins.length == 4) {
            int side = DisplayUtils.dpToPx(margins[1]);
            mLinedEditText.setPaddingRelative(side, mLinedEditText.getPaddingTop(), side, mLinedEditText.getPaddingBottom());
        }
    }

    /** The toolbars take the skin's first colour and their dividers its second. */
    private void applyToolbarColors(int primary, int secondary) {
        for (View bar : new View[]{formatBarLayout, bottomBarLayout, mToolbarLayout}) {
            if (bar != null) {
                bar.setBackgroundColor(primary);
            }
        }
        for (View divider : new View[]{topDivider, bottomDivider}) {
            if (divider != null) {
                divider.setBackgroundColor(secondary);
            }
        }
    }

    // ---- Pictures that come in (picked, shared, dropped) go in at the cursor. ----
    /**
     * Each picture is copied into the note's folder and goes in as a picture span on a line of its
     * own, as the phone editor puts it; ones that cannot be read are told and left out.
     */
    private void insertAttachments(List<Uri> uris) {
        if (uris == null || uris.isEmpty() || mLinedEditText == null) {
            return;
        }
        final ArrayList<Uri> list = new ArrayList<>(uris);
        BackgroundExecutor.execute(() -> {
            final List<EmptyNotesImageSpan> spans = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                String path = StaticUtils.getImagePathFromList(activity, list, i);
                Triple<EmptyNotesImageSpan, String, String> made = path == null ? null
                        : mInsertBitmapHelper.createSpanWithPath(path, 4, 8, false);
                if (made == null || made.first == null || made.second == null) {
                    continue;
                }
                FileUtils2.getInstance(mContext).copyFileChecked(new File(path), new File(made.second));
                spans.add(made.first);
            }
            mHandler.post(() -> {
                if (spans.size() < list.size()) {
                    Toast.makeText(mContext, R.string.fail_to_load_image, Toast.LENGTH_SHORT).show();
                }
                for (EmptyNotesImageSpan span : spans) {
                    insertPictureSpan(span);
                }
            });
        });
    }

    private void insertPictureSpan(EmptyNotesImageSpan span) {
        if (mLinedEditText == null) {
            return;
        }
        Editable text = mLinedEditText.getEditableText();
        int where = Math.max(0, Math.min(mLinedEditText.getSelectionStart(), text.length()));
        boolean lineBreak = where > 0 && text.charAt(where - 1) != '\n';
        String insert = (lineBreak ? "\n" : "") + "__END_OF_PART__" + span.getFileName() + "__END_OF_PART__";
        SpannableString inserted = new SpannableString(insert);
        inserted.setSpan(span, lineBreak ? 1 : 0, insert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.insert(where, inserted);
        setContentChanged(true);
    }

    /** The shared uris that hold pictures. */
    private ArrayList<Uri> filterImageUris(List<Uri> uris) {
        ArrayList<Uri> images = new ArrayList<>();
        for (Uri uri : uris) {
            String type = uri == null ? null : mContext.getContentResolver().getType(uri);
            if (type != null && type.startsWith("image/")) {
                images.add(uri);
            }
        }
        return images;
    }
}
