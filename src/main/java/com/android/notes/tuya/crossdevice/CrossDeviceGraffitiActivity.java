/*
 * Hosts a drawing canvas for a connected PC. It saves the drawing as a PNG on a white background
 * and reports the outcome through GraffitiStore.sendResult and PcSuiteSdkManager. onCreate sets up
 * the toolbar, the canvas and the service binding, then either loads continuation data or offers
 * to resume a drawing saved by the same phone and PC within the last 24 hours. The first stroke
 * after creation or resume starts a 6-second auto-save loop, carried by a weakly referencing
 * Handler and a ThreadUtils executor; pausing, quitting and explicit saves stop it. useTuyaEngine
 * chooses between a PaintingToolbar with undo/redo buttons and an attached tool picker, and
 * several methods branch on it.
 */
package com.android.notes.tuya.crossdevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import stylus.StylusTouchUtils;

import com.android.notes.ImageBorderTransform;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.vivo.penengine.common.util.GsonTool;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.paintingkit.ui.toolbar.PaintingToolbar;
import com.android.notes.tuya.TuyaManager;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.DebugLogger;
import com.android.notes.utils.DelayedRunner;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.SmartWakeUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.widget.EditorHistoryLayout;
import com.android.notes.widget.NotesVToolbar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.r_2;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.toolpicker.listener.OnClickClearAllListener;
import com.vivo.penengine.toolpicker.view.VivoToolPicker;

import privacy.PrivacyCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.Executor;

import pcsuiteapi.PcSuiteRequestCallback;
import pcsuiteapi.PcSuiteServiceCallback;

import org.json.JSONObject;

import penengine.PenEngineHelper;

import graffiti.TuyaSettings;

public class CrossDeviceGraffitiActivity extends Activity {

    private static final String TAG = "CrossDeviceGraffitiActivity";
    /**
     * Message code for the auto-save loop; handleAutoSaveMessage ignores any other code arriving
     * on autoSaveHandler.
     */
    private static final int MSG_AUTO_SAVE = 1000;
    /**
     * Gap between auto-saves in ms: the first save runs 6 s after the first stroke following
     * creation or onResume, and each save posts the next one 6 s later.
     */
    private static final int AUTO_SAVE_DELAY_MS = 6000;

    private static final int TOAST_ANIMATION_DELAY = 500;
    private static final int TOAST_ANIMATION_DURATION = 500;
    /**
     * The toast fades and slides in from 500 ms to 1000 ms (start offset plus duration), stays
     * until the hide starts at 2500 ms, then fades out over ALPHA_CHANGE_DURATION, 250 ms.
     */
    private static final int TOAST_DISPLAY_DURATION = 2500;
    private static final int ANIMATION_TOAST_OFFSET_Y = 100;
    private static final int TOAST_MARGIN_TOP = 44;
    private static final float ANIMATION_POINT1_X = 0.28f;
    private static final float ANIMATION_POINT1_Y = 0.6f;
    private static final float ANIMATION_POINT2_X = 0.2f;
    private static final float ANIMATION_POINT2_Y = 1.0f;
    private static final float TO_ALPHA_VALUE = 0.0f;
    private static final float FROM_ALPHA_VALUE = 1.0f;
    private static final int ALPHA_CHANGE_DURATION = 250;
    private static final float TOAST_HORIZONTAL_PADDING_DP = 20f;
    private static final float TOAST_VERTICAL_PADDING_DP = 16.5f;
    private static final int TOAST_TEXT_SIZE = 14;
    private static final int TOAST_SHADOW_ELEVATION = 5;
    /**
     * Preference keys holding the phone and PC ids of the previous launch; isSameDevice compares
     * them with the intent's ids, then overwrites them.
     */
    private static final String TAG_PHONE_ID = "pc_suite_last_phone_id";

    private static final String TAG_PC_ID = "pc_suite_last_pc_id";

    private static final int WINDOW_FLAG_ONLY_PEN_GRAFFITI = -3;
    private static final int WINDOW_FLAG_DEFAULT = -2;

    private PaintingToolbar paintingToolbar;
    private ViewStub paintingToolbarStub;
    /**
     * Carries MSG_AUTO_SAVE and the delayed hidePcToast runnable; onDestroy removes everything
     * queued on it, so neither runs after destruction.
     */
    private final WeakActivityHandler autoSaveHandler = new WeakActivityHandler(this);
    /**
     * Set on each canvas step and reset in saveGraffiti, which the auto-save loop calls from an
     * executor thread, so it is volatile for cross-thread visibility.
     */
    private volatile boolean changedSinceAutoSave;
    private EditorHistoryLayout editorHistoryLayout;
    private VivoToolPicker toolPicker;
    /**
     * Chooses the save route: true sends the image to the PC and finishes, false saves locally and
     * shows the success dialog. Only the service callbacks and updatePcConnectState change it.
     */
    private boolean connectedToPcSuite;
    /**
     * Set once the user confirms quitting; a save already running on the worker then deletes the
     * files right after writing them.
     */
    private boolean isDiscardFile;
    private PcSuiteServiceCallback serviceListener;
    private boolean mIsLock;

    LinearLayout rootLayout;
    TextView toastView;
    AnimationSet toastAnimation;
    private Dialog continueDialog;
    private GraffitiStore graffitiStore;
    private NotesVToolbar toolbar;
    private GraffitiCanvasView graffitiView;
    /**
     * Last known canvas size, recorded after layout or after a resize, and reused by
     * onConfigChangedResize as the aspect ratio to fit into the new parent.
     */
    private int graffitiWidth;
    private int graffitiHeight;
    /**
     * Fold state at the last check; null until the first check on a foldable device, which
     * therefore always reports a change.
     */
    private Boolean lastWindowFlag;
    /**
     * Starts at -1, which no Configuration orientation value equals, so the first
     * isOrientationChanged call returns true.
     */
    private int lastOrientation = -1;
    /**
     * Starts at -2, so the first isLayoutModeChanged call reports a change unless getLayoutMode
     * itself returns -2.
     */
    private int lastLayoutMode = -2;
    /**
     * Read once per instance; when true the canvas is bound through TuyaSettings and the toolbar
     * gets PaintingToolbar plus undo/redo buttons, otherwise a tool picker is attached through
     * TuyaManager.
     */
    private final boolean useTuyaEngine = DeviceUtils3.isTuyaEngineEnabled();
    /**
     * True until the first step after creation or onResume; that step starts the auto-save loop,
     * so no timer runs until something is drawn.
     */
    private boolean firstStepPending = true;
    /**
     * Checked by the executor task before saving; stopAutoSaveTask sets it so a task already
     * queued on the executor skips the save and does not reschedule.
     */
    private boolean autoSavePaused = false;
    private PenEngineHelper penEngineHelper;

    /**
     * Factory handed to TuyaManager.attach and getToolPickerProxy so both build their tool as a
     * TuyaToolImpl for this activity; used only when useTuyaEngine is false.
     */
    private final TuyaManager.TuyaToolFactory pickerCallback = new TuyaManager.TuyaToolFactory() {
        @Override
        public com.android.notes.tuya.TuyaTool createTool(Activity activity) {
            return new tuyatool.TuyaToolImpl(activity);
        }
    };
    /**
     * Receives canvas events; only onStepChanged does work here, and the overrides that call super
     * leave the adapter's behavior unchanged.
     */
    private DrawStatusListener drawStatusListener = new GraffitiCanvasView.PenStatusAdapter() {
        @Override
        public void onEraseNoneTape() {
            LogUtils2.debug(TAG, "onEraseNoneTape");
        }

        @Override
        public void onLassoSelected(final Set set) {
        }

        @Override
        public void onTapeShowStateChanged(TapeRedrawReason reason) {
        }

        @Override
        public void onStepChanged(StepType stepType) {
            // Starting the loop on the first step rather than in onCreate means an untouched
            // canvas never triggers saves; onResume re-arms this after onPause has stopped the
            // loop.
            if (firstStepPending) {
                firstStepPending = false;
                startAutoSaveTask();
            }
            changedSinceAutoSave = true;
            LogUtils2.debug(TAG, "onStepChanged");
            // editorHistoryLayout is looked up in initToolbar only when useTuyaEngine is true, so
            // this guard keeps the undo/redo buttons matched to the canvas history without
            // touching a null field.
            if (useTuyaEngine) {
                editorHistoryLayout.getEditRevocationBtn().setEnabled(graffitiView.canUndo());
                editorHistoryLayout.getEditRestoreBtn().setEnabled(graffitiView.canRedo());
            }
        }

        @Override
        public void onPenChange(int penType) {
            super.onPenChange(penType);
        }

        @Override
        public void applyPen(Pen pen) {
            super.applyPen(pen);
        }

        @Override
        public void handlePathLoaded() {
            super.handlePathLoaded();
        }

        @Override
        public void changePenTypeByInternal(int type) {
        }
    };

    /**
     * Installs serviceListener with PcSuiteSdkManager. onSuccess marks the connection, confirms it
     * through updatePcConnectState and registers the request callback, while onFail and
     * onLinkToDeath fall back to local saving.
     */
    private void bindPcSuiteService() {
        LogUtils2.debug(TAG, "bindPcSuiteService start.");

        this.serviceListener = new PcSuiteServiceCallback() {

            @Override
            public void onFail() {
                LogUtils2.debug(TAG, "initService fail");
                connectedToPcSuite = false;
            }

            @Override
            public void onDisconnect() {
                LogUtils2.debug(TAG, "initService disconnect");
            }

            @Override
            public void onLinkToDeath() {
                LogUtils2.debug(TAG, "initService linkToDeath");
                connectedToPcSuite = false;
            }

            @Override
            public void onSuccess() {
                LogUtils2.debug(TAG, "initService success");
                connectedToPcSuite = true;
                updatePcConnectState();
                registerRequestCallback();
            }
        };
        // When the service is already bound, the listener is installed and onSuccess is called
        // directly, so both branches end in the same connected setup.
        if (pcsuite.PcSuiteSdkManager.getInstance().isServiceConnected()) {
            LogUtils2.debug(TAG, "bindPcSuiteService: has connect");
            pcsuite.PcSuiteSdkManager.getInstance().setServiceCallback(this.serviceListener);
            this.serviceListener.onSuccess();
        } else {
            LogUtils2.debug(TAG, "bindPcSuiteService: no connect");
            pcsuite.PcSuiteSdkManager.getInstance().initService(this.serviceListener, this);
        }
    }

    private void initPenHelper() {
        penEngineHelper = new PenEngineHelper();
        penEngineHelper.init(this);
    }

    /**
     * Without authorization it resets the first-use flags and leaves initPenHelper to the dialog
     * result: acceptance initializes it, refusal finishes the activity with result code 100. With
     * authorization it initializes at once.
     */
    private void checkPrivacyPermission() {
        if (!PrivacyUtils.isAuthorized(this)) {
            NotesUtils.setNeedShowPrivacy(true);
            NoteSettings.setGuideShown(false);
            NoteSettings.setFirstUse(true);
            DisplayUtils.setShowedOneStrokeFormingDialog(false);
            NotesUtils.showPrivacyDialog(this, false, new PrivacyCallback() {
                @Override
                public void onPrivacyResult(boolean PrivacyPermitted) {
                    LogUtils2.debug(TAG, "checkPrivacyPermission PrivacyPermitted result is " + PrivacyPermitted);
                    if (!PrivacyPermitted) {
                        setResult(100);
                        finish();
                    } else {
                        initPenHelper();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });
            return;
        }
        initPenHelper();
    }

    /**
     * Writes the current drawing as a PNG to graffitiStore's save path on a worker thread.
     * saveToPc forces a save even of an empty or unchanged drawing, then shares the files, sends
     * result 0 and finishes. Otherwise it saves only a non-empty drawing that changed since the
     * last save while no touch is in progress. Called by onPause, the auto-save loop, the Save
     * button and the PC's save request.
     */
    private void saveGraffiti(boolean saveToPc) {
        LogUtils2.debug(TAG, "doSaveGraffitiTask: mIsChangerAfterAutoSave: "
                + changedSinceAutoSave + ", isEmpty: " + graffitiStore.isEmpty());
        if (!saveToPc && graffitiStore.isEmpty()) {
            return;
        }
        // && binds tighter than ||, so this reads saveToPc || (changed && not touching): a forced
        // save ignores both conditions, and an auto-save is skipped mid-stroke and retried on the
        // next tick because the flag stays set.
        if (saveToPc || changedSinceAutoSave && !graffitiView.isTouching()) {
            ThreadUtils.runOnWorker(new Runnable() {
                public void run() {
                    Bitmap bitmap = graffitiStore.exportBitmap();
                    if (bitmap == null) {
                        return;
                    }
                    // The export is drawn over an opaque white ARGB_8888 copy, so transparent
                    // areas come out white in the PNG; the exported bitmap is recycled once
                    // copied.
                    final int backgroundColor = Color.WHITE;
                    Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(temp);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                    bitmap.recycle();
                    File file = new File(graffitiStore.getSavePath());
                    FileOutputStream fos = null;
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        fos = new FileOutputStream(file);
                        // PNG is lossless, so Android ignores the quality argument of 90.
                        temp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        graffitiStore.onImageSaved();
                        if (isDiscardFile) {
                            graffitiStore.deleteSavedFiles();
                        }
                        if (saveToPc) {
                            // Read and write access to both the PNG and the continuation file is
                            // granted before sendResult(0), so both files are readable by the
                            // receiving package when the result is sent.
                            NotesBaseApplication.getInstance().grantUriPermission("com.vivo.pcsuite", FileUtils.getFileUri(graffitiStore.getSavePath()), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            NotesBaseApplication.getInstance().grantUriPermission("com.vivo.pcsuite", FileUtils.getFileUri(graffitiStore.getContinuePath()), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            graffitiStore.sendResult(0);
                            finish();
                        }
                    } catch (Exception e) {
                        LogUtils2.errorWithCause(TAG, "---doSaveGraffitiTask Exception !---", e);
                    } finally {
                        FileUtils.flushAll(fos);
                        DisplayUtils.closeCloseable(fos);
                    }
                }
            });
            // Reset on the calling thread as soon as the task is queued, so a step made while the
            // write runs marks the drawing as changed again for the next save.
            changedSinceAutoSave = false;
        }
    }

    /**
     * Returns the parent's current size, or 0 x 0 when the parent is not a View or has not been
     * laid out.
     */
    private Point getParentSize() {
        Point point = new Point();
        View parent = graffitiView.getParent() instanceof View
                ? (View) graffitiView.getParent()
                : null;
        if (parent != null) {
            point.x = parent.getWidth();
            point.y = parent.getHeight();
        }
        return point;
    }

    /**
     * Deferred through the view's queue and then DelayedRunner, so the size is read later rather
     * than during onCreate, when the view is not laid out yet and reports 0.
     */
    private void postResizeCheck() {
        graffitiView.post(this::postRecordSize);
    }

    /**
     * One auto-save tick: on the ThreadUtils executor it saves if the drawing changed, then posts
     * the next MSG_AUTO_SAVE 6 s later. The loop continues until stopAutoSaveTask sets
     * autoSavePaused and removes the pending message. A missing executor, or a task that fails to
     * queue, ends the loop; the failure is only logged.
     */
    private void handleAutoSave() {
        Executor executor = ThreadUtils.getSingleExecutor();
        if (executor != null) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (autoSavePaused) {
                            return;
                        }
                        // Saves now and schedules the next auto-save.
                        if (autoSaveHandler != null) {
                            saveGraffiti(false);
                            autoSaveHandler.sendEmptyMessageDelayed(MSG_AUTO_SAVE, AUTO_SAVE_DELAY_MS);
                        }
                    }
                });
            } catch (Exception e) {
                LogUtils2.error(TAG, "handleSaveTaskMsg exception, " + e.toString());
            }
        }
    }

    /**
     * Looks up the canvas and connects it to whichever engine useTuyaEngine selects, then
     * registers drawStatusListener and creates graffitiStore on it. graffitiStore must exist
     * before onCreate continues to the resume logic, which uses it.
     */
    private void initGraffitiView() {
        graffitiView = findViewById(R.id.tuya_engine_graffiti_canvas);
        if (useTuyaEngine) {
            TuyaSettings.getInstance().bindCanvas(this, graffitiView);
        } else {
            // The tool picker is attached only once per instance; its clear-all button opens the
            // confirm dialog instead of clearing directly.
            if (this.toolPicker == null) {
                TuyaManager.getInstance().attach(this, graffitiView, pickerCallback);
                toolPicker = (VivoToolPicker) TuyaManager.getInstance().getToolPickerProxy(this,
                        pickerCallback).getToolPicker();
                if (toolPicker != null) {
                    toolPicker.setOnClickClearAllListener(new OnClickClearAllListener() {
                        @Override
                        public void onClickClearAll() {
                            showClearDialog();
                        }
                    });
                    toolPicker.setPen(2, 255,
                            ResourceUtils.getColor(R.color.notes_draft_highlight_decoration_color),
                            Pen.SizeLevel.LEVEL_1);
                    toolPicker.show();
                    if (!NoteSettings.isUndoRedoShown()) {
                        toolPicker.hideUndoRedoLayout();
                    }
                }
            }
        }
        graffitiView.registerDrawStatusListener(drawStatusListener);
        graffitiStore = new GraffitiStore(this, graffitiView);
    }

    /**
     * Sets up the top toolbar: the left button exits or asks first, the right button saves, and in
     * engine mode undo/redo buttons are added. The click handlers read graffitiStore only when
     * clicked, so this may run before initGraffitiView.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        if (useTuyaEngine) {
            paintingToolbarStub = findViewById(R.id.painting_toolbar);
            paintingToolbarStub.inflate();
            paintingToolbar = findViewById(R.id.tool_bar_root);
            paintingToolbar.setPageType(4);
            paintingToolbar.layoutToolbarForActivity();
            paintingToolbar.onResume();
        }
        toolbar.setEditMode(true);
        toolbar.setLeftButtonText(ResourceUtils.getString(R.string.tab_drawing));
        toolbar.setLeftButtonTextColor(ResourceUtils.getColor(R.color.notes_edit_title_background_color));
        toolbar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickUtils.isKeyFastClick(view)) {
                    LogUtils2.warn(TAG, "setLeftButtonClickListener, fast click, return.");
                    return;
                }
                // An empty drawing exits at once with result 1; a non-empty one asks first through
                // showDropTipsDialog, the same split as onBackPressed.
                if (graffitiStore.isEmpty()) {
                    stopAutoSaveTask();
                    graffitiStore.sendResult(1);
                    finish();
                } else {
                    showDropTipsDialog();
                }
            }
        });
        toolbar.setRightButtonText(ResourceUtils.getString(R.string.save));
        toolbar.setRightButtonTextColor(ResourceUtils.getColor(R.color.notes_edit_title_background_color));
        toolbar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils2.debug(TAG, "setRightButtonClickListener, onclick, mIsConnectToPcSuite: " + connectedToPcSuite);
                stopAutoSaveTask();
                // The button is disabled after a PC save so a second tap cannot start another save
                // and result before saveGraffiti finishes the activity.
                if (connectedToPcSuite) {
                    saveGraffiti(true);
                    toolbar.getRightButton().setClickable(false);
                    toolbar.getRightButton().setOnClickListener(null);
                } else {
                    // Without a PC connection the drawing is saved locally, which is skipped if it
                    // is empty or unchanged, and the success dialog is shown.
                    saveGraffiti(false);
                    showCancelDialog();
                }
            }
        });
        if (useTuyaEngine) {
            toolbar.showCenterTitle(false);
            toolbar.setCenterTitleText("");
            editorHistoryLayout = findViewById(R.id.editor_history_layout);
            editorHistoryLayout.setVisibility(View.VISIBLE);
            editorHistoryLayout.updateButtons(ViewUtils2.getHistoryStyle());
            editorHistoryLayout.getEditRevocationBtn().setOnClickListener(this::onRevocationClick);
            editorHistoryLayout.getEditRestoreBtn().setOnClickListener(this::onRestoreClick);
            // Both buttons start disabled; onStepChanged enables them from canUndo and canRedo
            // once drawing begins.
            editorHistoryLayout.getEditRevocationBtn().setEnabled(false);
            editorHistoryLayout.getEditRestoreBtn().setEnabled(false);
        } else {
            findViewById(R.id.tab_drawing_top_line).setVisibility(View.GONE);
            toolbar.showCenterTitle(true);
            toolbar.setCenterTitleText(ResourceUtils.getString(R.string.draft_content_sketch));
        }
    }

    /**
     * Reports whether the orientation differs from the last call and stores the new value, so each
     * change is reported once.
     */
    private boolean isOrientationChanged(Configuration config) {
        boolean origin = lastOrientation != config.orientation;
        lastOrientation = config.orientation;
        return origin;
    }

    /**
     * Compares the phone and PC ids in the launch intent with those stored at the last launch, and
     * stores the new ids before returning. For example, stored ids A and B with intent ids A and B
     * give true; intent ids A and C give false, and C becomes the stored PC id. A null intent
     * gives false and stores nothing.
     */
    private boolean isSameDevice() {
        String lastPhoneId = NotesUtils.getStringPref(this, TAG_PHONE_ID);
        String lastPcId = NotesUtils.getStringPref(this, TAG_PC_ID);
        Intent intent = getIntent();
        if (intent != null) {
            String phoneId = BundleUtils.getString(intent, "deviceId", "");
            String pcId = BundleUtils.getString(intent, "pcDeviceId", "");
            NotesUtils.saveLastDeviceIds(this, phoneId, pcId);
            if (TextUtils.equals(lastPhoneId, phoneId)
                    && TextUtils.equals(lastPcId, pcId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always false on a non-foldable device; on a foldable one it reports whether the fold state
     * changed since the last call and records the new state.
     */
    private boolean isFoldStateChanged() {
        if (DeviceUtils3.isFoldable()) {
            boolean foldState = DeviceUtils3.isFolded(this);
            boolean changed = lastWindowFlag == null || foldState != lastWindowFlag;
            lastWindowFlag = foldState;
            return changed;
        }
        return false;
    }

    /**
     * Same record-and-compare pattern as isOrientationChanged, applied to the layout mode from
     * StylusTouchUtils.
     */
    private boolean isLayoutModeChanged(Configuration newConfig) {
        int layoutMode = StylusTouchUtils.getLayoutMode(newConfig);
        boolean changed = this.lastLayoutMode != layoutMode;
        this.lastLayoutMode = layoutMode;
        return changed;
    }

    /**
     * Stores the canvas size after layout as the base for later resizes on configuration changes.
     */
    private void recordGraffitiSize() {
        if (this.graffitiView != null) {
            this.graffitiWidth = this.graffitiView.getWidth();
            this.graffitiHeight = this.graffitiView.getHeight();
            LogUtils2.debug(TAG, "getGraffitiViewSize w=" + this.graffitiWidth + ", h=" + this.graffitiHeight);
        }
    }

    private void postRecordSize() {
        DelayedRunner.runDelayed(this::recordGraffitiSize, 0);
    }

    private void onRevocationClick(View view) {
        graffitiView.undo();
    }

    private void onRestoreClick(View view) {
        graffitiView.redo();
    }

    /**
     * Resizes the view to the picture's aspect ratio using the parent's current size. A ratio below
     * the parent's fills the parent's height, otherwise its width; the +0.5 rounds to the nearest
     * pixel. For example, in a 1600 x 1200 parent a 1080 x 1920 picture (ratio 0.5625) gives 675 x
     * 1200, and a 1920 x 1080 picture gives 1600 x 900. Requires pictureHeight > 0 and FrameLayout
     * params on the view.
     */
    private void resizeGraffitiView(int pictureWidth, int pictureHeight) {
        Point parentSizePt = getParentSize();
        LogUtils2.debug(TAG, "resizeGraffitiView graffiti view current w=" + parentSizePt.x + ", h=" + parentSizePt.y + ", init w=" + pictureWidth + ", init h=" + pictureHeight);
        float oldRatio = pictureWidth * 1.0f / pictureHeight;
        float newRatio = parentSizePt.x * 1.0f / parentSizePt.y;
        // When the picture already has the parent's ratio, the view keeps its current params.
        if (oldRatio != newRatio) {
            LogUtils2.debug(TAG, "onConfigurationChanged oldRatio=" + oldRatio);
            int scaleWidth, scaleHeight;
            if (oldRatio < newRatio) {
                scaleHeight = parentSizePt.y;
                scaleWidth = (int) (oldRatio * scaleHeight + 0.5f);
            } else {
                scaleWidth = parentSizePt.x;
                scaleHeight = (int) (scaleWidth / oldRatio + 0.5f);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) graffitiView.getLayoutParams();
            // Params are set only when the size differs, which avoids a needless layout request;
            // the new size becomes the ratio source for the next configuration change.
            if (params.width != scaleWidth || params.height != scaleHeight) {
                params.width = scaleWidth;
                params.height = scaleHeight;
                graffitiView.setLayoutParams(params);
                graffitiWidth = scaleWidth;
                graffitiHeight = scaleHeight;
                LogUtils2.debug(TAG, "resizeGraffitiView scaleWidth=" + scaleWidth + ", scaleHeight=" + scaleHeight);
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Clear-all confirmation: empties the canvas but, unlike onDiscardConfirm, does not call
     * clearStep or delete the saved files.
     */
    private void onClearConfirm(final DialogInterface dialog, int which) {
        graffitiView.clearAll();
        dialog.dismiss();
    }

    /**
     * Resume confirmation: reloads the continuation data when its path is set, then fits the
     * canvas to the size of the saved PNG after resizeGraffitiViewDelayed's 50 ms delay.
     */
    private void onContinueConfirm(File graffitiFile, final DialogInterface dialog, int which) {
        dialog.dismiss();
        String continuePath = graffitiStore.getContinuePath();
        if (continuePath != null && !continuePath.isEmpty()) {
            graffitiStore.loadContinueData(continuePath);
        }
        Point pictureSize = StaticUtils.getPicWH(graffitiFile.getPath());
        resizeGraffitiViewDelayed(pictureSize.x, pictureSize.y);
    }

    private void discardGraffitiFile() {
        graffitiStore.deleteSavedFiles();
    }

    /**
     * Declining to resume clears the canvas and its steps, then deletes the saved files on the IO
     * thread, so the next launch finds no files to offer.
     */
    private void onDiscardConfirm(final DialogInterface dialog, int which) {
        dialog.dismiss();
        graffitiView.clearAll();
        graffitiView.clearStep();
        ThreadUtils.runOnIo(this::discardGraffitiFile);
    }

    /**
     * Quit confirmation: auto-save is stopped before the delete so no later tick rewrites the
     * files; then result 1 is sent and the activity finishes. isDiscardFile covers a save that is
     * already running.
     */
    private void onDropTipConfirm(final DialogInterface dialog, int which) {
        isDiscardFile = true;
        stopAutoSaveTask();
        ThreadUtils.runOnIo(this::discardGraffitiFile);
        graffitiStore.sendResult(1);
        finish();
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
        // do nothing
    }

    /**
     * Fades the toast to transparent over 250 ms; HidePcToastListener then removes it and clears
     * the toast fields.
     */
    private void hidePcToast() {
        toastView.animate().alpha(TO_ALPHA_VALUE)
                .setDuration(ALPHA_CHANGE_DURATION)
                .setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f))
                .setListener(new HidePcToastListener(this))
                .start();
    }

    /**
     * Called by WeakActivityHandler for each message; only MSG_AUTO_SAVE is acted on.
     */
    private void handleAutoSaveMessage(Message msg) {
        if (msg.what == MSG_AUTO_SAVE) {
            handleAutoSave();
        }
    }

    /**
     * Can only clear the flag: a true value is kept only while PcSuiteSdkManager reports connect
     * state 0, and a false value is never raised here.
     */
    private void updatePcConnectState() {
        if (connectedToPcSuite) {
            connectedToPcSuite = (pcsuite.PcSuiteSdkManager.getInstance().getConnectState() == 0);
        }
    }

    /**
     * Listens for requests sent over the connection. requestCode 2 ends the session (save and send
     * when isSave is true, otherwise delete and finish). Code 3 answers the resume question (load
     * the continuation data, or clear the canvas), and 0 deletes the saved files; other codes are
     * ignored.
     */
    private void registerRequestCallback() {
        pcsuite.PcSuiteSdkManager.getInstance().registerRequestCallback(new PcSuiteRequestCallback() {
            @Override
            public void onStatusChanged(int status, String message) {
                DebugLogger.log(TAG, "status is " + status + "，json is " + message);
            }

            @Override
            public void onRequestResult(String resultMessage) {
                LogUtils2.debug(TAG, "registerRequestCallback, resultMessage is " + resultMessage);
                if (resultMessage == null || resultMessage.isEmpty()) {
                    return;
                }

                try {
                    JSONObject previewJson = new JSONObject(resultMessage);
                    int requestCode = previewJson.getInt("requestCode");
                    LogUtils2.debug(TAG, "registerRequestCallback, requestCode is " + requestCode);
                    if (requestCode == 2) {
                        boolean isSave = previewJson.getBoolean("isSave");
                        LogUtils2.debug(TAG, "registerRequestCallback, isSave is " + isSave
                                + ", path is " + graffitiStore.getSavePath());
                        stopAutoSaveTask();
                        if (isSave) {
                            // saveGraffiti(true) finishes the activity itself once the image is
                            // written.
                            saveGraffiti(true);
                        } else {
                            graffitiStore.deleteSavedFiles();
                            finish();
                        }
                    } else if (requestCode == 3) {
                        boolean isContinue = previewJson.getBoolean("isContinue");
                        LogUtils2.debug(TAG, "registerRequestCallback, isContinue is " + isContinue);
                        if (isContinue) {
                            String continuePath = graffitiStore.getContinuePath();
                            if (!TextUtils.isEmpty(continuePath)) {
                                graffitiStore.loadContinueData(continuePath);
                            }
                        } else {
                            graffitiView.clearAll();
                            graffitiView.clearStep();
                        }
                    } else if (requestCode == 0) {
                        graffitiStore.deleteSavedFiles();
                    }
                } catch (Exception e) {
                    LogUtils2.error(TAG, "Exception is " + e.toString());
                }
            }

            @Override
            public void onConnectPcStateChanged(int connectPCState) {
                LogUtils2.debug(TAG, "registerRequestCallback, connectPCState is " + connectPCState);
                // State 0 sets the flag and then confirms it against the manager; state 1 clears
                // it; other values leave it unchanged.
                if (connectPCState == 0) {
                    connectedToPcSuite = true;
                    updatePcConnectState();
                } else if (connectPCState == 1) {
                    connectedToPcSuite = false;
                }
            }
        }, 2, 1002);
    }

    /**
     * Skips non-positive sizes, which also keeps resizeGraffitiView from dividing by a zero
     * height; otherwise resizes after 50 ms on the view's queue.
     */
    private void resizeGraffitiViewDelayed(int pictureWidth, int pictureHeight) {
        if (pictureWidth > 0 && pictureHeight > 0) {
            graffitiView.postDelayed(() -> resizeGraffitiView(pictureWidth, pictureHeight), 50);
            return;
        }
        LogUtils2.debug(TAG, "resizeGraffitiView return, w=" + pictureWidth + ", h=" + pictureHeight);
    }

    /**
     * Refits the canvas to its recorded size when orientation, layout mode or fold state changed.
     * The checks short-circuit: after one reports a change, the later ones are not run this time
     * and keep their previous stored values.
     */
    private void onConfigChangedResize(Configuration newConfig) {
        if (isOrientationChanged(newConfig) || isLayoutModeChanged(newConfig) || isFoldStateChanged()) {
            resizeGraffitiViewDelayed(graffitiWidth, graffitiHeight);
        }
    }

    /**
     * Holds the activity weakly so queued delayed messages do not keep a destroyed activity alive;
     * a message arriving after the activity has been collected is dropped.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference activityRef;

        WeakActivityHandler(CrossDeviceGraffitiActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CrossDeviceGraffitiActivity activity = (CrossDeviceGraffitiActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleAutoSaveMessage(msg);
        }
    }

    /**
     * Confirms clear-all from the tool picker; onClearConfirm and dismissDialog are the two click
     * handlers, and an outside touch does not close the dialog.
     */
    private void showClearDialog() {
        LogUtils2.debug(TAG, "===showClickClearDialog===");
        Dialog dialog = new r_2(this, WINDOW_FLAG_ONLY_PEN_GRAFFITI)
                .H(R.string.whether_clear)
                .C(R.string.pref_style_clear_tips,
                        (di, which) -> onClearConfirm(di, which))
                .v(R.string.cancel_colume_title,
                        (di, which) -> dismissDialog(di, which))
                .a();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Offers to resume a saved drawing only when all of these hold: same phone and PC as the last
     * launch, no resume dialog already showing, and both the PNG and the continuation file exist.
     * If the PNG is more than 24 hours old (86,400,000 ms), the files are deleted instead.
     */
    private void showContinueGraffitiDialog() {
        if (!isSameDevice()) {
            LogUtils2.warn(TAG, "showContinueGraffitiDialog, devices are different");
            return;
        }

        if (this.continueDialog != null && this.continueDialog.isShowing()) {
            LogUtils2.warn(TAG, "mContinueGraffitiDialog has shown.");
            return;
        }

        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_continue_graffiti, null);
        ImageView previewImage = customView.findViewById(R.id.graffiti_preview);
        File graffitiFile = new File(graffitiStore.getSavePath());
        File continueGraffitiFile = new File(graffitiStore.getContinuePath());
        if (!graffitiFile.exists() || !continueGraffitiFile.exists()) {
            LogUtils2.warn(TAG, "no saved graffiti, return");
            return;
        }

        long lastModified = System.currentTimeMillis() - graffitiFile.lastModified();
        if (lastModified > 24 * 60 * 60 * 1000) {
            graffitiStore.deleteSavedFiles();
            LogUtils2.warn(TAG, "saved graffiti is overtime, return.");
            return;
        }

        // The preview uses the file's modification time as the cache signature and skips the disk
        // cache, so a newer save to the same path is never shown from a stale cache entry.
        Glide.with(this)
                .load(graffitiFile)
                .transform(new ImageBorderTransform(this, 4, 0.5f, ResourceUtils.getColor(R.color.notes_color_10000000)))
                .signature(new ObjectKey(graffitiFile.lastModified()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(previewImage);

        this.continueDialog = new r_2(this, WINDOW_FLAG_DEFAULT)
                .m(customView)
                .r(R.string.whether_continue)
                .C(R.string.continue_last_graffiti,
                        (di, which) -> onContinueConfirm(graffitiFile, di, which))
                .v(R.string.no,
                        (di, which) -> onDiscardConfirm(di, which))
                .a();
        this.continueDialog.show();
        // Not cancelable, so the user must choose to resume or discard.
        this.continueDialog.setCancelable(false);
        this.continueDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shown after a local save: its confirm button tells the connected side that the activity is
     * cancelling, then finishes. The button colors are set after show, depending on which dialog
     * type was returned.
     */
    private void showCancelDialog() {
        Dialog cancelDialog = new r_2(this, -1)
                .H(R.string.save_graffiti_success)
                .r(R.string.save_graffiti_success_tips)
                .C(R.string.save_graffiti_success_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result object carries the command cancelActivity and a true result,
                        // serialized with GsonTool before sending.
                        GraffitiJsonBean.CallResultBean callResultBean = new GraffitiJsonBean.CallResultBean();
                        callResultBean.setCmd("cancelActivity");
                        callResultBean.setResult(true);
                        pcsuite.PcSuiteSdkManager.getInstance().sendData(GsonTool.toJson(callResultBean),
                                1002);
                        dialog.dismiss();
                        finish();
                    }
                }).a();
        cancelDialog.show();

        if (cancelDialog instanceof VDialog) {
            VButton button = ((VDialog) cancelDialog).getButton(Dialog.BUTTON_POSITIVE);
            button.setFollowColor(false);
            button.setTextColor(ResourceUtils.getColor(R.color.notes_edit_title_background_color));
        } else if (cancelDialog instanceof android.app.AlertDialog) {
            android.app.AlertDialog androidDialog = (android.app.AlertDialog) cancelDialog;
            androidDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ResourceUtils.getColor(R.color.notes_edit_title_background_color));
            Drawable drawable = getResources().getDrawable(R.drawable.note_dialog_btn_shape, null);
            if (drawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                gradientDrawable.setStroke(VPixelUtils.dp2Px(3.0f),
                        ResourceUtils.getColor(R.color.notes_edit_title_background_color));
            }
            androidDialog.getButton(Dialog.BUTTON_POSITIVE).setBackground(drawable);
        }
    }

    /**
     * Confirms leaving a non-empty drawing; the confirm button acts through onDropTipConfirm, and
     * cancel does nothing but close.
     */
    private void showDropTipsDialog() {
        LogUtils2.debug(TAG, "===showDropTipsDialog===");
        Dialog dropTipsDialog = new r_2(this, WINDOW_FLAG_DEFAULT)
                .H(R.string.quit_the_graffiti)
                .C(R.string.quit_graffiti_ok,
                        (di, which) -> onDropTipConfirm(di, which))
                .v(R.string.cancel_colume_title,
                        (di, which) -> ignoreDialog(di, which))
                .a();
        dropTipsDialog.show();

        if (dropTipsDialog instanceof VDialog) {
            VButton button = ((VDialog) dropTipsDialog).getButton(Dialog.BUTTON_POSITIVE);
            button.setFollowColor(false);
            button.setTextColor(ResourceUtils.getColor(R.color.notes_title_allfile_color));
            button.setStrokeColor(ResourceUtils.getColor(R.color.notes_title_allfile_color));
        } else if (dropTipsDialog instanceof android.app.AlertDialog) {
            android.app.AlertDialog androidDialog = (android.app.AlertDialog) dropTipsDialog;
            androidDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ResourceUtils.getColor(R.color.notes_title_allfile_color));

            Drawable drawable = getResources().getDrawable(R.drawable.note_dialog_btn_shape, null);
            if (drawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                gradientDrawable.setStroke(VPixelUtils.dp2Px(3.0f),
                        ResourceUtils.getColor(R.color.notes_title_allfile_color));
            }
            androidDialog.getButton(Dialog.BUTTON_POSITIVE).setBackground(drawable);
        }
    }

    /**
     * Builds a styled TextView with the connected device's name, inserts it at the top of
     * rootLayout, animates it in and schedules its removal on autoSaveHandler.
     */
    private void showPcSuiteToast() {
        this.toastView = new TextView(this);
        this.toastView.setBackgroundResource(R.drawable.notes_view_animation_layout_shape);
        this.toastView.setSingleLine(true);
        this.toastView.setPadding(DensityUtils.dp2px(TOAST_HORIZONTAL_PADDING_DP),
                DensityUtils.dp2px(TOAST_VERTICAL_PADDING_DP), DensityUtils.dp2px(TOAST_HORIZONTAL_PADDING_DP),
                DensityUtils.dp2px(TOAST_VERTICAL_PADDING_DP));
        this.toastView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TOAST_TEXT_SIZE);
        this.toastView.setTextColor(ResourceUtils.getColor(R.color.notes_draft_highlight_decoration_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dp2px(TOAST_MARGIN_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.toastView.setOutlineAmbientShadowColor(ResourceUtils.getColor(R.color.notes_black_border));
        }
        // View.setElevation takes pixels, so this is 5 px rather than 5 dp.
        this.toastView.setElevation(TOAST_SHADOW_ELEVATION);
        String deviceName = BundleUtils.getString(getIntent(), "deviceName", "");
        LogUtils2.debug(TAG, "showPcSuiteToast, deviceName is " + deviceName);
        // Names over six characters are cut to six plus an ellipsis, so MyLaptop01 becomes
        // MyLapt…; a null name becomes empty.
        if (deviceName != null && deviceName.length() > 6) {
            deviceName = deviceName.substring(0, 6) + "…";
        } else if (deviceName == null) {
            deviceName = "";
        }
        this.toastView.setText(String.format(getString(R.string.graffiti_connected_device), deviceName));
        // Index 0 places the toast above the other children of rootLayout, with a top margin of 44
        // dp.
        this.rootLayout.addView(this.toastView, 0, params);

        AlphaAnimation fadeIn = new AlphaAnimation(TO_ALPHA_VALUE, FROM_ALPHA_VALUE);
        fadeIn.setDuration(TOAST_ANIMATION_DURATION);
        PathInterpolator pathInterpolator = new PathInterpolator(ANIMATION_POINT1_X,
                ANIMATION_POINT1_Y, ANIMATION_POINT2_X, ANIMATION_POINT2_Y);
        fadeIn.setInterpolator(pathInterpolator);

        // The 0.0f constants serve as zero offsets here, so the toast slides from 100 dp above its
        // place down to it while it fades in.
        TranslateAnimation translateAnimation = new TranslateAnimation(TO_ALPHA_VALUE, TO_ALPHA_VALUE,
                -DensityUtils.dp2px(ANIMATION_TOAST_OFFSET_Y), TO_ALPHA_VALUE);
        translateAnimation.setDuration(TOAST_ANIMATION_DURATION);
        translateAnimation.setInterpolator(pathInterpolator);

        this.toastAnimation = new AnimationSet(true);
        this.toastAnimation.addAnimation(fadeIn);
        this.toastAnimation.addAnimation(translateAnimation);
        this.toastAnimation.setStartOffset(TOAST_ANIMATION_DELAY);

        this.toastView.startAnimation(this.toastAnimation);
        // The hide is posted on autoSaveHandler, so onDestroy's removeCallbacksAndMessages also
        // cancels it.
        this.autoSaveHandler.postDelayed(this::hidePcToast, TOAST_DISPLAY_DURATION);
    }

    /**
     * Clears the pause flag and replaces any pending tick with one due 6 s from now, so repeated
     * calls never stack timers.
     */
    private void startAutoSaveTask() {
        LogUtils2.debug(TAG, "===startAutoSaveTask====");
        autoSavePaused = false;
        Handler handler = autoSaveHandler;
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_SAVE);
            autoSaveHandler.sendEmptyMessageDelayed(MSG_AUTO_SAVE, AUTO_SAVE_DELAY_MS);
        }
    }

    /**
     * Both steps are needed: removing the message stops a tick not yet delivered, and the flag
     * stops one already queued on the executor.
     */
    private void stopAutoSaveTask() {
        autoSavePaused = true;
        Handler handler = autoSaveHandler;
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_SAVE);
        }
    }

    /**
     * Same as the toolbar's left button: an empty drawing exits with result 1, otherwise the quit
     * confirmation appears.
     */
    @Override
    public void onBackPressed() {
        LogUtils2.debug(TAG, "===onBackPressed=== " + graffitiStore.isEmpty());
        if (graffitiStore.isEmpty()) {
            stopAutoSaveTask();
            graffitiStore.sendResult(1);
            super.onBackPressed();
        } else {
            showDropTipsDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.debug(TAG, "onConfigurationChanged");
        if (editorHistoryLayout != null) {
            editorHistoryLayout.updateButtons(ViewUtils2.getHistoryStyle());
        }
        onConfigChangedResize(newConfig);
    }

    /**
     * Order matters: graffitiStore, created in initGraffitiView, is used by the resume logic
     * below. A launch with fromConnect and isContinue loads the continuation data directly and
     * fits the canvas to the saved PNG; any other launch may show the resume dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.debug(TAG, "---onCreate---");
        mIsLock = BundleUtils.getBoolean(getIntent(), "isLock", false);
        LogUtils2.debug(TAG, "setActivityShowWhenLocked, isLock: " + mIsLock);
        // Lets the activity appear over the lock screen when launched with isLock; onDestroy
        // undoes this.
        if (mIsLock) {
            SmartWakeUtils.setShowWhenLocked(this);
        }
        setContentView(R.layout.activity_cross_device_graffiti);
        rootLayout = findViewById(R.id.root_layout);
        StatusBarUtils.adaptStatusBar(this, rootLayout);
        checkPrivacyPermission();
        initToolbar();
        initGraffitiView();
        bindPcSuiteService();
        boolean fromConnect = BundleUtils.getBoolean(getIntent(), "fromConnect", false);
        boolean hasPcContinue = BundleUtils.getBoolean(getIntent(), "isContinue", false);
        LogUtils2.debug(TAG, "fromConnect: " + fromConnect + ", hasPcContinue: " + hasPcContinue);
        if (fromConnect) {
            if (hasPcContinue) {
                String onlinePath = graffitiStore.getContinuePath();
                if (!TextUtils.isEmpty(onlinePath)) {
                    graffitiStore.loadContinueData(onlinePath);
                    Point pictureSize = StaticUtils.getPicWH(graffitiStore.getSavePath());
                    resizeGraffitiViewDelayed(pictureSize.x, pictureSize.y);
                }
            }
        } else {
            showContinueGraffitiDialog();
        }
        boolean showToast = BundleUtils.getBoolean(getIntent(), "showToast", false);
        LogUtils2.debug(TAG, "showPcSuiteToast, showToast is " + showToast);
        if (showToast) {
            showPcSuiteToast();
        }
        postResizeCheck();
    }

    @Override
    protected void onDestroy() {
        LogUtils2.debug(TAG, "---onDestroy---");
        super.onDestroy();
        if (mIsLock) {
            SmartWakeUtils.clearShowWhenLocked(this);
        }
        if (this.graffitiView != null) {
            this.graffitiView.unregisterDrawStatusListener(drawStatusListener);
            this.drawStatusListener = null;
            this.graffitiView.release();
        }
        if (paintingToolbar != null) {
            paintingToolbar.onDestroy();
        }
        TuyaManager.getInstance().detach(this);
        Handler handler = autoSaveHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        try {
            // Unbinds only when the manager's current callback is still this activity's listener,
            // leaving any other registered callback in place.
            if (pcsuite.PcSuiteSdkManager.getInstance().getServiceCallback() == serviceListener) {
                LogUtils2.debug(TAG, "onDestroy: unInitService");
                pcsuite.PcSuiteSdkManager.getInstance().unInitService(1002);
            } else {
                LogUtils2.debug(TAG, "onDestroy: no need unInitService");
            }
            serviceListener = null;
        } catch (Exception e) {
            LogUtils2.error(TAG, "unInitService exception is " + e.toString());
        }

        if (toastView != null) {
            toastView.clearAnimation();
        }

        if (toastAnimation != null) {
            toastAnimation.cancel();
        }
    }

    /**
     * Stops the loop first so no further auto-save tick is scheduled, then makes a final save,
     * which still skips an empty, unchanged or mid-touch drawing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAutoSaveTask();
        saveGraffiti(false);
        if (paintingToolbar != null) {
            paintingToolbar.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.toolPicker != null) {
            this.toolPicker.onResume();
        }
        // In engine mode the canvas is bound to TuyaSettings again on each resume, as well as in
        // initGraffitiView.
        if (useTuyaEngine && graffitiView != null) {
            TuyaSettings.getInstance().bindCanvas(this, graffitiView);
        }
        if (paintingToolbar != null) {
            paintingToolbar.onResume();
            TuyaSettings.getInstance().setOnlyPenGraffitiEnabled(DisplayUtils.isOnlyPenGraffitiEnable(this));
        }
        // Re-arms the first-step trigger so the next stroke restarts the auto-save loop that
        // onPause stopped.
        firstStepPending = true;
    }
}
