/*
 * Runs a drawing editor where the user paints on a white canvas, or over a picture named by the
 * launching intent, and gets back an image file announced by a local broadcast. onCreate restores
 * pen style, slider width and color from preferences and pushes them into TuyaView. The pen and
 * eraser popups change these values later and save them back. Each pen size is slider progress
 * times mPenSize_mProgress, which only applyPenStyle sets, so it must run before a size is
 * computed. Saving runs sendTuyaBitmap, getBitmapFromView, onBitmapCaptured (on the PixelCopier
 * thread when PixelCopy is used), then finishOnUiThread.
 */
package com.android.notes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.insertbmpplus.BitmapCacheHelper;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.android.notes.widget.ImageBt;
import com.vivo.app.VivoBaseActivity;
import com.vivo.common.BbkTitleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the single OnClickListener for the bottom-bar buttons and the fixed color buttons of
 * the pen popup, so onClick dispatches on the view id.
 */
public class TuyaActivity extends VivoBaseActivity implements OnClickListener, TuyaView.Host {
    private BbkTitleView mTitle;
    private Button mCancelButton;
    private Button mSaveButton;
    private TuyaView mTuyaView;
    private FrameLayout mBackGround;
    private ImageView mBackGroundImage;

    /**
     * Null means the pen popup is not showing; showPenStylePopup treats a non-null value as a
     * request to close it, and dismissPenPopup resets it to null.
     */
    private PopupWindow mPopupWindowPen;// 绘图工具窗体
    View popupView_pen;
    /**
     * Same null-means-hidden toggle rule as the pen popup, managed by showEraserPopup and
     * dismissEraserPopup.
     */
    private PopupWindow mPopupWindowEraser;// 橡皮擦粗细
    View popupView_eraser;

    /**
     * Exists only after the pen popup has been built; until then each setPreview* method returns
     * early and only the setCanvas* methods reach the canvas.
     */
    private MyPreView mMyPreView;

    private TextView mPenSize;

    private LinearLayout mBottomLayout;
    /**
     * Path of the drawing being edited; together with the intent URI it selects edit mode, and in
     * edit mode getTuyaFilePath writes the new image back to this same path.
     */
    private String mFilePath = null;
    private ImageButton mBtnPen;// 绘图形式
    private ImageButton mBtnImageEraser;// 橡皮擦
    private ImageButton mPreStep;
    private ImageButton mNextStep;
    private ImageButton mClearButton;
    private ImageBt mDefaultPen;
    private ImageBt mHollowPen;
    private ImageBt mPencil;
    private ImageBt mWritingBrush;
    private ImageBt mCrayon;
    private ImageBt mAirBrush;
    private ImageBt mEmbossPen;
    private SeekBar mSeekBar;
    private SeekBar mEraserSeekBar;

    private long mId;
    private Uri mUri = null;
    /**
     * Starts as "new" and becomes "edit" in onCreate only when both the URI and the file path are
     * present; it picks op_type 2 or 1 in the result and chooses the output path.
     */
    private String mState = "new";
    private int mStyle = 1;
    private int mPenStyle = 0;
    /**
     * Fallback pen color parsed in onCreate when no color string has been saved in preferences.
     */
    private final static String COLORTRANSPARENT = "#000000";
    /**
     * Multiplier from slider progress to pixels, set per pen style in applyPenStyle and raised by
     * 6 on screens at least 1440 px wide. For example, writing brush (style 3) gives 4, so
     * progress 5 becomes 20 px, or 50 px on a wide screen.
     */
    private int mPenSize_mProgress = 1;

    /**
     * Message codes for mHandler (undo and redo) and mHandlerDelay (delayed pen popup); each
     * handler switches only on its own codes.
     */
    private static final int REDO_WAHT = 2;
    private static final int UNDO_WAHT = 1;
    private static final int DELAY_WAHT = 0;

    /**
     * Holds slider progress, not pixels; onCreate clamps it to at least 1 and multiplies it by
     * mPenSize_mProgress to get the canvas width.
     */
    private int mPenWidth = 1;

    /**
     * Smallest eraser width; the eraser slider shows width minus this value, so progress 0 means
     * 20 px.
     */
    private int mMinErserWidth = 20;
    private int mErserWidth = mMinErserWidth;

    /**
     * Debounce timestamps for undo and redo: lastActionTime is stamped in onCreate and after each
     * handled undo or redo, and a tap within 250 ms of it is dropped.
     */
    private long lastActionTime = 0;
    private long currentActionTime = 0;

    SystemDialogReceiver closeDialogReceiver;
    /**
     * Finishes the activity on a media eject broadcast, so editing stops before the storage it
     * would save to goes away.
     */
    private MediaEjectReceiver mMediaEjectReceiver;// sdcard状态广播接收器
    /**
     * Picture decoded in edit mode and shown under the strokes; onDestroy releases the image view
     * reference only when this is non-null.
     */
    private Bitmap bitmap = null;
    /**
     * Set by onBackPressed after its first save, so later back presses skip a second
     * sendTuyaBitmap.
     */
    private boolean mExitSaved = false;

    /**
     * Color buttons of the pen popup, null until showPenStylePopup builds it and binds each one by
     * view id; onClick uses them to draw the selection foreground.
     */
    private ImageButton blue_icon;
    private ImageButton amber_icon;
    private ImageButton grey_icon;
    private ImageButton yellow_icon;
    private ImageButton orange_icon;
    private ImageButton black_icon;
    private ImageButton dark_brown_icon;
    private ImageButton dark_green_icon;
    private ImageButton bronzing_icon;
    private ImageButton simona_blue_icon;
    private ImageButton grass_grenn_icon;
    private ImageButton dark_red_icon;
    private ImageButton navy_icon;
    private ImageButton lime_icon;

    /**
     * Mask filters rebuilt whenever a style is applied and handed to both canvas and preview; the
     * emboss filter is used only by style 6.
     */
    private EmbossMaskFilter mEmboss;
    private BlurMaskFilter mOuterBlur = null;
    /**
     * Pen color restored in onCreate from the saved color string; later picks go straight to the
     * canvas through setPreviewColor rather than through this field.
     */
    private int penColor;

    /**
     * Read from the intent; onWindowFocusChanged launches the lock settings screen only when this
     * is true.
     */
    private boolean mIsEncrypted = false;

    /**
     * Palette for the color grid, filled by initPaletteColors; a grid position is an index into
     * this list, and the same index is what the grid listener stores in preferences.
     */
    private ArrayList<String> colorList = new ArrayList<>();
    private ColorSelectAdapter adapter;
    private GridView grid;

    /**
     * Runs on the thread that created the activity, so undo and redo are posted as messages from
     * onClick and carried out after the current click has returned.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Undo first closes both popups and returns to pen mode, so a stroke made right after
            // undo is drawn with the pen, not the eraser.
            case UNDO_WAHT:
                dismissPenPopup();
                dismissEraserPopup();
                mBtnPen.setSelected(true);
                mBtnImageEraser.setSelected(false);
                undoPaint();
                lastActionTime = System.currentTimeMillis();
                break;

            // Redo enables the next-step button before redoing, and updateButtons then recomputes
            // the real enabled state of the step buttons from the canvas history.
            case REDO_WAHT:
                dismissPenPopup();
                dismissEraserPopup();
                mNextStep.setEnabled(true);
                mBtnPen.setSelected(true);
                mBtnImageEraser.setSelected(false);
                mTuyaView.setEarserPaint(false);
                mTuyaView.setPaintType(mPenStyle);
                redoPaint();
                mTuyaView.updateButtons();
                lastActionTime = System.currentTimeMillis();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Reopens the pen popup after a delay; onResume posts to it only when no valid pen style is
     * stored, and onDestroy clears it.
     */
    private Handler mHandlerDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DELAY_WAHT:
                showPenStylePopup();
                break;
            }
        }
    };

    /**
     * Builds the title bar and bottom bar, loads the background picture in edit mode, restores the
     * pen from preferences, registers receivers and prepares the capture thread and progress
     * dialog. The capture thread and dialog must exist before any save, since getBitmapFromView
     * and finishAndRelease use both without null checks.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        NoteLog.debug("TuyaActivity", "---onCreate---");
        setContentView(R.layout.activity_tuya);
        mTitle = (BbkTitleView) findViewById(R.id.title);

        mTitle.showLeftButton();
        mTitle.showRightButton();
        mTitle.setCenterText(getString(R.string.title_insert_tuya));

        mTitle.setRightButtonText(getResources().getString(R.string.done));
        mTitle.setLeftButtonText(getResources().getString(R.string.no));

        // When this system property reads "black", the centre title text is switched to black.
        if (SystemProperties.get("ro.vivo.rom.style").equals("black")) {
            mTitle.getCenterView().setTextColor(Color.BLACK);
        }

        // The left and right title buttons act as cancel and save; their listeners are fields
        // defined further down.
        mSaveButton = mTitle.getRightButton();
        mSaveButton.setTextColor(getApplicationContext().getResources().getColor(R.color.title_yellow_color));
        StaticUtils.switchViewNightMode(mSaveButton, 0);

        mSaveButton.setOnClickListener(mSaveClickListener);
        mCancelButton = mTitle.getLeftButton();
        mCancelButton.setTextColor(getApplicationContext().getResources().getColor(R.color.title_yellow_color));
        StaticUtils.switchViewNightMode(mCancelButton, 0);

        mCancelButton.setOnClickListener(mCancelClickListener);
        mTuyaView = (TuyaView) findViewById(R.id.canvas);
        mBackGround = (FrameLayout) findViewById(R.id.drawing);
        mBackGroundImage = (ImageView) findViewById(R.id.background);

        mBtnPen = (ImageButton) findViewById(R.id.pencil);
        mBtnImageEraser = (ImageButton) findViewById(R.id.eraser);
        mBtnImageEraser.setImageResource(R.drawable.sl_tuya_earse);
        mPreStep = (ImageButton) findViewById(R.id.pre_step);
        mPreStep.setImageResource(R.drawable.sl_tuya_pre_step);
        mNextStep = (ImageButton) findViewById(R.id.next_step);
        mNextStep.setImageResource(R.drawable.sl_tuya_next_step);
        mClearButton = (ImageButton) findViewById(R.id.clear_btn);
        mClearButton.setImageResource(R.drawable.sl_tuya_clear);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_bar);
        // Links the canvas to this activity so TuyaView can call back into it, for example to
        // enable or disable the step and done buttons.
        mTuyaView.setParentActivity(this);

        Intent intent = getIntent();

        // The "tuya" extra is the drawing file path and the data URI is where the picture is read
        // from; the id defaults to -100 when the extra is absent.
        mFilePath = intent.getStringExtra("tuya");
        mId = intent.getLongExtra("id", -100);
        mUri = intent.getData();
        mIsEncrypted = intent.getBooleanExtra("isEncrypted", false);

        // Edit mode needs both values; a URI without a path, or a path without a URI, opens a
        // blank new canvas.
        if (mUri != null && mFilePath != null) {
            mState = "edit";
            // read bmp
            InputStream insBm = null;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decodes with full 32-bit color so the background keeps the same pixel format as
                // the captured result.
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Opens the picture through the content resolver, so the URI may use any scheme a
                // provider serves, not only file paths.
                insBm = getContentResolver().openInputStream(mUri);
                bitmap = BitmapFactory.decodeStream(insBm, null, opts);

            } catch (FileNotFoundException e) {
                NoteLog.errorWithTrace("TuyaActivity", "---onCreat FileNotFoundException !---", e);
            } catch (OutOfMemoryError e) {
                // After one out-of-memory failure the decode is retried once through reloadBitmap;
                // a failure event with errortype "6" is also reported, and a failure to report is
                // only logged.
                NoteLog.errorWithTrace("TuyaActivity", "---OutOfMemoryError Exception !---", e);
                bitmap = reloadBitmap();
                try {
                    Map<String, String> singleDelayMap = new HashMap<String, String>();
                    singleDelayMap.put("errortype", "6");
                    VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", singleDelayMap);
                } catch (Exception e2) {
                    NoteLog.error("TuyaActivity", e2.getMessage());
                }

            } finally {
                // Closes the stream on every path, including the out-of-memory path, before the
                // picture is shown.
                if (insBm != null) {
                    try {
                        insBm.close();
                    } catch (IOException e) {
                        NoteLog.errorWithTrace("TuyaActivity", "---onCreate IOException !---", e);
                    }
                }
            }

            // White is set behind the image so transparent areas of the picture, and the empty
            // canvas in new mode, both show as white.
            mBackGroundImage.setBackgroundColor(TuyaView.whiteColor);
            mBackGroundImage.setImageBitmap(bitmap);
            // In edit mode the loaded picture can already be cleared or erased, so those buttons
            // start enabled; a new canvas starts with them disabled until the canvas re-enables
            // them.
            setEraserButtonsEnabled(true);

        } else {

            mBackGroundImage.setBackgroundColor(TuyaView.whiteColor);
            setEraserButtonsEnabled(false);
        }

        // 初始化画笔信息
        mPenStyle = NotesUtils.getIntPref(this, "notes_tuya_pen_type");
        mPenWidth = NotesUtils.getIntPref(this, "notes_tuya_pen_width");

        // An empty or missing saved color falls back to the default color, so Color.parseColor
        // never sees an empty string.
        String savedColorString = NotesUtils.getStringPref(this, "notes_tuya_pen_color");
        if (savedColorString != null && !savedColorString.equals("") && !TextUtils.isEmpty(savedColorString)) {
            penColor = Color.parseColor(savedColorString);
        } else {
            penColor = Color.parseColor(COLORTRANSPARENT);
        }

        // A missing or zero width preference would give a zero-width pen, so the slider value is
        // clamped to 1.
        if (mPenWidth <= 0) {
            mPenWidth = 1;
        }
        // setPenIcon runs applyPenStyle, which sets mPenSize_mProgress, so it must come before the
        // width line. With a saved width of 5 and pencil (style 2) on a 1080 px screen, the canvas
        // width is 5 × 2 = 10.
        setPenIcon(mPenStyle);
        setCanvasPenWidth(mPenWidth * mPenSize_mProgress);
        setCanvasPaintColor(penColor);

        mBtnPen.setOnClickListener(this);
        mBtnImageEraser.setOnClickListener(this);
        mPreStep.setOnClickListener(this);
        mNextStep.setOnClickListener(this);
        mClearButton.setOnClickListener(this);

        // Both receivers are created before registerReceivers, which registers them together with
        // finishReceiver.
        closeDialogReceiver = new SystemDialogReceiver();
        mMediaEjectReceiver = new MediaEjectReceiver();

        registerReceivers();
        // Starts the debounce window, so an undo or redo tap in the first 250 ms after creation is
        // ignored.
        lastActionTime = System.currentTimeMillis();
        StaticUtils.switchViewNightMode(mBackGround, 0);
        StaticUtils.switchViewNightMode(mBottomLayout, 0);
        // Only the add-drawing action gets the platform window animation; an edit launch keeps the
        // default one.
        final String action = intent.getAction();
        boolean mAddTuya = "com.android.notes.ACTION_ADD_TUYA".equals(action);
        if (mAddTuya) {
            // getIdentifier returns 0 when the style does not exist, so the animation is applied
            // only when the lookup succeeds.
            int resid = getResources().getIdentifier("vigourNewBuildActivity", "style", "android");
            NoteLog.debug("TuyaActivity", "<onCreate> resid:" + resid);
            if (resid > 0) {
                getWindow().setWindowAnimations(resid);
            }
        }
        // The palette and its adapter must exist before the pen popup is first shown, since
        // showPenStylePopup hands the adapter to the grid.
        initPaletteColors();
        // Dedicated thread on which PixelCopy delivers its result, so the PNG encoding and file
        // writing in onBitmapCaptured stay off the UI thread.
        mHandlerThread = new HandlerThread("PixelCopier");
        mHandlerThread.start();

        // On newer system versions the dialog theme comes from StaticUtils; otherwise the app's
        // own alert dialog style is used.
        int theme = StaticUtils.isFtOs12OrLater() ? StaticUtils.getAlertDialogStyle(false) : R.style.NoteAlertDialog;
        mProgressDialog = new ProgressDialog(this, theme);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setMessage(NotesApplication.getInstance().getString(R.string.composing_new));
        // The later setCanceledOnTouchOutside(false) overrides the earlier true, so the dialog
        // cannot be dismissed by touch or back while a save is running.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Each resume resets the canvas and broadcasts a request for other windows to minimize; when
     * the stored pen style is -1, the pen popup opens after 500 ms so the user can pick a style.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mPenStyle == -1) {
            mHandlerDelay.sendEmptyMessageDelayed(DELAY_WAHT, 500);
        }
        mTuyaView.resetCanvas();

        Intent intent = new Intent();
        intent.setAction("com.android.notes.action.minimize_window");
        sendBroadcast(intent);
    }

    /**
     * Launches the lock settings screen once, only for an encrypted note with a pending launch,
     * while notes are unlocked and the window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (StaticUtils.pendingEncryptedLaunch && mIsEncrypted && !NotesUtils.isNotesLocked() && hasFocus) {
            NoteLog.debug("TuyaActivity", "---onWindowFocusChanged launchSettings---");
            // The pending flag is cleared before launching, so a later focus change does not open
            // the settings screen again.
            StaticUtils.pendingEncryptedLaunch = false;
            StaticUtils.sendShowEncryptedContent(getApplicationContext());
            launchSecretLockSettings(1);
        }
    }

    /**
     * The finish receiver listens for the app's own finish action; the media eject filter needs
     * the "file" scheme because eject broadcasts carry a file URI.
     */
    private void registerReceivers() {
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("com.android.notes.action.FINISH_SELF");
        // finishReceiver is registered unconditionally here, which is why unregisterReceivers
        // removes it without a null check.
        registerReceiver(finishReceiver, finishFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        registerReceiver(mMediaEjectReceiver, filter);

        IntentFilter filter_close = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogReceiver, filter_close);
    }

    /**
     * Must run once per registerReceivers; onDestroy calls it last, just before super.onDestroy.
     */
    private void unregisterReceivers() {
        unregisterReceiver(finishReceiver);
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
        }

        if (mMediaEjectReceiver != null) {
            unregisterReceiver(mMediaEjectReceiver);
        }
    }

    /**
     * Opens the system settings screen for choosing a lock, passing this package name; status
     * becomes the request code that onActivityResult matches against 1.
     */
    private void launchSecretLockSettings(int status) {
        NoteLog.debug("TuyaActivity", "---launchSettings---requestCode:" + status);

        ComponentName con = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(con);
        Bundle extras = new Bundle();
        extras.putString("package_name", "com.android.notes");
        intent.putExtras(extras);
        try {
            // The open animation is applied only when the activity started; a missing settings
            // screen is logged and nothing else happens.
            startActivityForResult(intent, status);
            StaticUtils.overrideTaskOpenAnim(this);
        } catch (ActivityNotFoundException ex) {
            NoteLog.debug("TuyaActivity", "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Result handler for the lock settings screen started by launchSecretLockSettings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NoteLog.debug("TuyaActivity", "----onActivityResult--resultCode=" + resultCode);
        // Request code 1 matches launchSecretLockSettings(1). Any other result
        // code, from any request, saves the drawing, closes the editor and finishes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                StaticUtils.sendBlurEncryptedContent(getApplicationContext());
                StaticUtils.pendingEncryptedLaunch = false;
                StaticUtils.overrideTaskCloseAnim(this);
            }
        } else {
            sendTuyaBitmap();
            StaticUtils.sendCloseEditBroadcast(getApplicationContext());
            finish();
        }
    }

    /**
     * Sets the bottom-bar pen icon and, through applyPenStyle, also the canvas mask filter and
     * mPenSize_mProgress.
     */
    private void setPenIcon(int mPenStyle) {
        mBtnPen.setImageResource(applyPenStyle(mPenStyle));
    }

    /**
     * Re-applies a style to the canvas through applyPenStyle, highlights the matching style button
     * and sets the preview mask filter and slider state. Crayon and air brush lock the slider at
     * 10. Callers must have built the pen popup, since the style buttons and the slider are used
     * without null checks.
     */
    private void updatePenStyleIcons(int style) {
        mBtnPen.setImageResource(applyPenStyle(style));
        switch (style) {
        case 0:
            mDefaultPen.setImageResource(R.drawable.default_press_pen);
            mHollowPen.setImageResource(R.drawable.hollow_pen);
            mPencil.setImageResource(R.drawable.pencil);
            mWritingBrush.setImageResource(R.drawable.writing_brush);
            mEmbossPen.setImageResource(R.drawable.emboss_pen);
            // Keeps the current slider value and leaves the slider enabled.
            setPenSizeState(true, mSeekBar.getProgress());
            // For the default pen the inner blur radius follows the slider: progress 9 with
            // multiplier 1 gives 3.0, and progress 0 is treated as 1, giving about 0.33.
            mOuterBlur = new BlurMaskFilter((mSeekBar.getProgress() != 0 ? mSeekBar.getProgress() : 1) * mPenSize_mProgress / 3f, BlurMaskFilter.Blur.INNER);
            setPreviewMaskFilter(mOuterBlur);
            break;
        case 1:
            mDefaultPen.setImageResource(R.drawable.default_pen);
            mHollowPen.setImageResource(R.drawable.hollow_press_pen);
            mPencil.setImageResource(R.drawable.pencil);
            mWritingBrush.setImageResource(R.drawable.writing_brush);
            mEmbossPen.setImageResource(R.drawable.emboss_pen);
            setPenSizeState(true, mSeekBar.getProgress());
            // Hollow pen uses a fixed outer blur of radius 5, so it does not change with the
            // slider.
            mOuterBlur = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
            setPreviewMaskFilter(mOuterBlur);
            break;
        case 2:
            mDefaultPen.setImageResource(R.drawable.default_pen);
            mHollowPen.setImageResource(R.drawable.hollow_pen);
            mPencil.setImageResource(R.drawable.pencil_press);
            mWritingBrush.setImageResource(R.drawable.writing_brush);
            mEmbossPen.setImageResource(R.drawable.emboss_pen);
            setPenSizeState(true, mSeekBar.getProgress());
            // Pencil uses a fixed normal blur of radius 2; the default branch at the end applies
            // the same settings for an unknown style.
            mOuterBlur = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
            setPreviewMaskFilter(mOuterBlur);
            break;
        case 3:
            mDefaultPen.setImageResource(R.drawable.default_pen);
            mHollowPen.setImageResource(R.drawable.hollow_pen);
            mPencil.setImageResource(R.drawable.pencil);
            mWritingBrush.setImageResource(R.drawable.writing_press_brush);
            mEmbossPen.setImageResource(R.drawable.emboss_pen);
            setPenSizeState(true, mSeekBar.getProgress());
            mOuterBlur = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
            setPreviewMaskFilter(mOuterBlur);
            break;
        case 4:
            mDefaultPen.setImageResource(R.drawable.default_pen);
            mHollowPen.setImageResource(R.drawable.hollow_pen);
            mPencil.setImageResource(R.drawable.pencil);
            mWritingBrush.setImageResource(R.drawable.writing_brush);
            mEmbossPen.setImageResource(R.drawable.emboss_pen);
            // Crayon locks the slider at 10 and disables it, so its size is always 10 ×
            // mPenSize_mProgress, for example 30 px with multiplier 3.
            setPenSizeState(false, 10);
            // Crayon draws with no mask filter on the preview.
            mPenSize.setText((10 * mPenSize_mProgress) + "px");
            setPreviewMaskFilter(null);
            break;
        case 5:
            mDefaultPen.setImageResource(R.drawable.default_pen);
            mHollowPen.setImageResource(R.drawable.hollow_pen);
            mPencil.setImageResource(R.drawable.pencil);
            mWritingBrush.setImageResource(R.drawable.writing_brush);
            mEmbossPen.setImageResource(R.drawable.emboss_pen);
            setPenSizeState(false, 10);
            // Air brush is also locked at 10 but keeps a normal blur of radius 5.
            mOuterBlur = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
            setPreviewMaskFilter(mOuterBlur);
            break;
        case 6:
            mDefaultPen.setImageResource(R.drawable.default_pen);
            mHollowPen.setImageResource(R.drawable.hollow_pen);
            mPencil.setImageResource(R.drawable.pencil);
            mWritingBrush.setImageResource(R.drawable.writing_brush);
            mEmbossPen.setImageResource(R.drawable.emboss_press_pen);
            setPenSizeState(true, mSeekBar.getProgress());
            // Emboss light direction, ambient 0.6, specular 2 and blur radius 0.1 are the same
            // values applyPenStyle uses for the canvas, so preview and canvas match.
            mEmboss = new EmbossMaskFilter(new float[] { 0.1f, 0.1f, 0.1f }, 0.6f, 2, 0.1f);
            setPreviewMaskFilter(mEmboss);
            break;
        default:
            mDefaultPen.setImageResource(R.drawable.default_pen);
            mHollowPen.setImageResource(R.drawable.hollow_pen);
            mPencil.setImageResource(R.drawable.pencil_press);
            mWritingBrush.setImageResource(R.drawable.writing_brush);
            mEmbossPen.setImageResource(R.drawable.emboss_pen);
            setPenSizeState(true, mSeekBar.getProgress());
            mOuterBlur = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
            setPreviewMaskFilter(mOuterBlur);
            break;
        }
        // Pushes the final size to the preview and canvas after the slider position and multiplier
        // have been set above.
        updatePenWidth();
    }

    /**
     * Removes the selection foreground from the previously chosen color button before a new one is
     * marked. The stored id is looked up as a view inside the pen popup; when it is -1, the black
     * button is cleared instead.
     */
    private void resetColorForeground() {
        // The same preference key also holds a grid position written by the grid listener; such a
        // value is looked up as a view id here, and if no ImageButton is found, nothing is
        // changed.
        int preColorId = NotesUtils.getIntPref(this, "notes_tuya_pen_color_id");
        if (preColorId != -1 && popupView_pen != null) {
            View view = popupView_pen.findViewById(preColorId);
            NoteLog.debug("TuyaActivity", "setUnSelectColorBackground,the view is " + view);
            if (null != view && view instanceof ImageButton) {
                view.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_transparent));
            }
        } else {
            // With no stored id the black button is reset, since it is the fallback selection.
            if (popupView_pen != null) {
                View view = popupView_pen.findViewById(R.id.black_btn);
                view.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_transparent));
            }
        }
    }

    /**
     * Maps a style number to its canvas mask filter, pixel multiplier and bottom-bar icon, and
     * marks the pen button as selected. Pencil (2) and unknown values keep the pencil icon; crayon
     * and air brush share the default pen icon.
     */
    private int applyPenStyle(int pen) {
        // Choosing any pen style implies pen mode, so the pen button is shown as selected.
        mBtnPen.setSelected(true);
        int pid = R.drawable.sl_tuya_pen_pencil;
        switch (pen) {
        case 0:
            mPenSize_mProgress = 1;
            // The default pen's blur uses the multiplier just set to 1: a width of 6 gives radius
            // 2.0, and a width of 0 or less gives 1/3.
            mOuterBlur = new BlurMaskFilter(mPenWidth <= 0 ? 1 * mPenSize_mProgress / 3f : (mPenWidth * mPenSize_mProgress / 3f), BlurMaskFilter.Blur.INNER);
            setCanvasMaskFilter(mOuterBlur);
            pid = R.drawable.sl_tuya_pen_defult;
            break;
        case 1:
            // Hollow pen uses multiplier 3, so progress 4 draws 12 px on a normal screen.
            mPenSize_mProgress = 3;
            pid = R.drawable.sl_tuya_pen_hollow;
            mOuterBlur = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
            setCanvasMaskFilter(mOuterBlur);
            break;
        case 2:
            mPenSize_mProgress = 2;
            mOuterBlur = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
            setCanvasMaskFilter(mOuterBlur);
            break;
        case 3:
            mPenSize_mProgress = 4;
            pid = R.drawable.sl_tuya_pen_brush;
            mOuterBlur = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
            setCanvasMaskFilter(mOuterBlur);
            break;
        case 4:
            mPenSize_mProgress = 3;
            setCanvasMaskFilter(null);
            pid = R.drawable.sl_tuya_pen_defult;
            break;
        case 5:
            mPenSize_mProgress = 3;
            mOuterBlur = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
            setCanvasMaskFilter(mOuterBlur);
            pid = R.drawable.sl_tuya_pen_defult;
            break;
        case 6:
            mPenSize_mProgress = 3;
            pid = R.drawable.sl_tuya_pen_emboss;
            mEmboss = new EmbossMaskFilter(new float[] { 0.1f, 0.1f, 0.1f }, 0.6f, 2, 0.1f);
            setCanvasMaskFilter(mEmboss);
            break;
        default:
            mPenSize_mProgress = 2;
            mOuterBlur = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
            setCanvasMaskFilter(mOuterBlur);
            break;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // On screens at least 1440 px wide every multiplier grows by 6: pencil becomes 8, so
        // progress 5 draws 40 px. This happens after the blur above, so the default pen's blur
        // radius is not affected.
        if (dm.widthPixels >= 1440) {
            mPenSize_mProgress = mPenSize_mProgress + 6;
        }
        return pid;
    }

    /**
     * Handles the bottom-bar buttons and the fixed color buttons. Each color case follows the same
     * steps: clear the old highlight, apply the color to preview and canvas, highlight the pressed
     * button, then save both its view id and its hex string.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.black_btn:
            // resetColorForeground reads the previously saved id, so it must run before the new id
            // is saved below.
            resetColorForeground();
            // setPreviewColor also sets the canvas color, so the next stroke uses the new color at
            // once.
            setPreviewColor(Color.parseColor("#000000"));
            black_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            // The id is saved so the highlight can be removed later; the hex string is what
            // onCreate parses to restore the color.
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.black_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#000000");
            break;
        case R.id.blue_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#30ace0"));
            blue_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));

            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.blue_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#30ace0");
            break;
        case R.id.bronzing_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#913b3a"));
            bronzing_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.bronzing_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#913b3a");
            break;
        // Clear switches back to pen mode and closes both popups before asking for confirmation,
        // so the user sees the canvas they are about to clear.
        case R.id.clear_btn:
            dismissPenPopup();
            dismissEraserPopup();
            mBtnPen.setSelected(true);
            mBtnImageEraser.setSelected(false);
            mTuyaView.setEarserPaint(false);
            mTuyaView.setPaintType(mPenStyle);

            // Confirming clears strokes and the background picture; both buttons call
            // updateButtons so the step and eraser buttons reflect the result.
            AlertDialog addDialog_clear = new AlertDialog.Builder(this).setMessage(R.string.dialog_clear_graffiti).setPositiveButton(R.string.tuya_clear,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clearCanvas();
                            mTuyaView.updateButtons();
                        }
                    }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mTuyaView.updateButtons();
                        }
                    }).create();
            addDialog_clear.setCanceledOnTouchOutside(true);
            // The dialog is not shown while the activity is finishing, since its window would have
            // no valid host.
            if (!isFinishing()) {
                addDialog_clear.show();
            }

            break;
        case R.id.dark_blue_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#375361"));
            dark_brown_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));

            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.dark_blue_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#375361");
            break;
        case R.id.dark_green_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#58858a"));
            dark_green_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.dark_green_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#58858a");
            break;
        // The eraser button closes the pen popup, switches the canvas to eraser paint and toggles
        // the eraser popup, so a second tap closes it.
        case R.id.eraser:
            dismissPenPopup();
            mBtnImageEraser.setSelected(true);
            mBtnPen.setSelected(false);
            mTuyaView.setEarserPaint(true);
            showEraserPopup();
            break;
        case R.id.green_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#5d743e"));
            grass_grenn_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.green_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#5d743e");
            break;
        case R.id.grey_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#b38760"));
            grey_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.grey_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#b38760");
            break;
        case R.id.light_blue_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#97e5e8"));
            amber_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.light_blue_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#97e5e8");
            break;
        case R.id.light_grey_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#9ca97d"));
            simona_blue_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.light_grey_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#9ca97d");
            break;
        case R.id.light_pink_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#fbd39e"));
            yellow_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.light_pink_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#fbd39e");
            break;
        // Redo is dropped when the last undo or redo was less than 250 ms ago: after an undo at
        // 1000 ms, a tap at 1200 ms is ignored and one at 1300 ms goes through.
        case R.id.next_step:
            currentActionTime = System.currentTimeMillis();
            if (currentActionTime - lastActionTime < 250){
                break;
            }
            Message myMessage_redo = new Message();
            myMessage_redo.what = REDO_WAHT;
            mHandler.sendMessage(myMessage_redo);
            break;
        case R.id.orange_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#dd4e0c"));
            orange_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.orange_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#dd4e0c");
            break;
        // The pencil button toggles the pen popup and restores pen paint with the current style;
        // the eraser popup is closed first so the two never show together.
        case R.id.pencil:
            dismissEraserPopup();
            mBtnPen.setSelected(true);
            mBtnImageEraser.setSelected(false);
            showPenStylePopup();
            mTuyaView.setEarserPaint(false);
            mTuyaView.setPaintType(mPenStyle);
            break;
        case R.id.pink_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#e89796"));
            lime_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.pink_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#e89796");
            break;
        case R.id.pre_step:
            currentActionTime = System.currentTimeMillis();
            if (currentActionTime - lastActionTime < 250){
                break;
            }
            Message myMessage_undo = new Message();
            myMessage_undo.what = UNDO_WAHT;
            mHandler.sendMessage(myMessage_undo);
            break;
        case R.id.red_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#eb0c3b"));
            dark_red_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.red_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#eb0c3b");
            break;
        case R.id.yellow_btn:
            resetColorForeground();
            setPreviewColor(Color.parseColor("#f6b229"));
            navy_icon.setForeground(getApplicationContext().getResources().getDrawable(com.android.notes.R.drawable.pen_color_select));
            NotesUtils.saveInt(this, "notes_tuya_pen_color_id", R.id.yellow_btn);
            NotesUtils.saveString(this, "notes_tuya_pen_color", "#f6b229");
            break;

        default:
            break;
        }

    }

    /**
     * Safe to call at any time; it does nothing when the popup is not showing and sets the field
     * to null so the next show rebuilds it.
     */
    public void dismissPenPopup() {
        if (this.mPopupWindowPen != null) {
            this.mPopupWindowPen.dismiss();
            this.mPopupWindowPen = null;
        }
    }

    public void dismissEraserPopup() {
        if (this.mPopupWindowEraser != null) {
            this.mPopupWindowEraser.dismiss();
            this.mPopupWindowEraser = null;
        }
    }

    /**
     * Save closes both popups and then either saves or leaves. When external storage is not
     * mounted, space is too low or write permission is missing, the activity finishes without
     * saving; checkStorageReady shows a toast for the first two cases.
     */
    OnClickListener mSaveClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            NoteLog.debug("TuyaActivity", "click save button");
            dismissPenPopup();
            dismissEraserPopup();

            // The permission check runs only when storage is ready, because the || stops at the
            // first true operand.
            if (!checkStorageReady() || !PermissionUtils.hasWriteStoragePermission(TuyaActivity.this)) {
                finish();
            } else {
                sendTuyaBitmap();
                mTuyaView.setEarserPaint(false);
            }
        }
    };

    /**
     * Cancel leaves without saving anything and without setting a result.
     */
    OnClickListener mCancelClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            NoteLog.debug("TuyaActivity", "click cancael button");
            dismissPenPopup();
            dismissEraserPopup();
            mTuyaView.setEarserPaint(false);
            finish();
        }
    };

    /**
     * Progress 0 is treated as 1, so the pen never gets size 0: progress 0 with multiplier 3 gives
     * 3 px, progress 7 gives 21 px.
     */
    private void updatePenWidth() {
        if (mSeekBar.getProgress() == 0) {
            setPreviewPenSize(mPenSize_mProgress);
        } else {
            setPreviewPenSize(mSeekBar.getProgress() * mPenSize_mProgress);
        }
    }

    /**
     * Closes this activity and every activity below it in the same task when the app broadcasts
     * its finish action.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.android.notes.action.FINISH_SELF")) {
                finishAffinity();
            }
        }
    };

    /**
     * Entry point for saving, used by save, back, a failed lock settings result and a night mode
     * change. When shouldSave() is false the visible drawing is captured. When it is true, a
     * non-new drawing returns an empty result, and the activity finishes.
     */
    public void sendTuyaBitmap() {
        NoteLog.debug("TuyaActivity", "<sendTuyaBitmap> mState: " + mState);
        // The drawing area is switched to its day appearance before capture so the saved image
        // does not pick up night mode colors.
        if (!mTuyaView.shouldSave()) {
            StaticUtils.switchViewNightMode(mBackGround, 0);
            getBitmapFromView(mBackGround, getWindow());
        } else {
            // A new drawing sets no result, so the caller sees a cancelled result; an edited one
            // reports its path with isEmpty true.
            if (!mState.equals("new")) {
                Intent BSintent = new Intent();
                BSintent.putExtra("tuya", mFilePath);
                BSintent.putExtra("isEmpty", true);
                if (mState.equals("edit")) {
                    BSintent.putExtra("op_type", 2);
                } else {
                    BSintent.putExtra("op_type", 1);
                }
                setResult(RESULT_OK, BSintent);
            }
            finishOnUiThread();
        }

    }

    private HandlerThread mHandlerThread;
    /**
     * Created in onCreate and used by both capture paths; it is shown during saving and dismissed
     * in finishAndRelease.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Captures the drawing area into a bitmap and passes it to onBitmapCaptured. It returns at
     * once without a dialog, save or finish when the canvas reports no change.
     */
    private void getBitmapFromView(View view, Window window) {
        NoteLog.debug("TuyaActivity", "<getBitmapFromView> mState: " + mState);
        if (!mTuyaView.isChanged()) {
            NoteLog.debug("TuyaActivity", "Tuya hasn't change, return");
            return;
        }
        // The dialog shown here is dismissed only by finishAndRelease, so each path below must end
        // in onBitmapCaptured or finishOnUiThread.
        DialogUtils.showDialog(mProgressDialog, this);
        // PixelCopy needs API 26. It is also skipped after a night mode change, when the drawing
        // cache path below is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !StaticUtils.nightModeChanged) {
            // The target bitmap has the view's current size; a view that has not been laid out
            // would have width or height 0.
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            int[] locationOfViewInWindow = new int[2];
            view.getLocationInWindow(locationOfViewInWindow);
            // PixelCopy copies a rectangle of the window surface, so the view's window position is
            // added: a 1080×1500 view at (0, 200) copies (0, 200)-(1080, 1700).
            Rect dest = new Rect(locationOfViewInWindow[0], locationOfViewInWindow[1], locationOfViewInWindow[0] + view.getWidth(),
                    locationOfViewInWindow[1] + view.getHeight());
            try {
                // The listener runs on the PixelCopier thread; on success the file is written
                // there, and on failure the activity still finishes without saving.
                PixelCopy.request(window, dest, bitmap, result -> {
                    if (result == PixelCopy.SUCCESS) {
                        onBitmapCaptured(bitmap);
                    } else {
                        NoteLog.debug("TuyaActivity", "<PixelCopy> failed");
                        finishOnUiThread();
                    }
                }, new Handler(mHandlerThread.getLooper()));
            } catch (Exception e) {
                // A request that throws, for example because the window has no surface yet, ends
                // the activity the same way as a failed copy.
                NoteLog.errorWithTrace("TuyaActivity", "PixelCopy failed", e);
                finishOnUiThread();
            }

        } else {
            // Fallback capture from the view's drawing cache, built once if not already enabled;
            // it runs on the calling thread.
            if (!view.isDrawingCacheEnabled()) {
                view.setDrawingCacheBackgroundColor(1);
                view.setDrawingCacheEnabled(true);
                view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                view.buildDrawingCache();
            }
            // Copies the cached bitmap so the saved image does not depend on the drawing cache
            // that onDestroy later destroys.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            onBitmapCaptured(bitmap);
        }

    }

    /**
     * Writes the captured bitmap to the drawing's file, makes thumbnails, copies it for scoped
     * storage and broadcasts the result. Then it finishes. A failed write finishes without
     * broadcasting.
     */
    private void onBitmapCaptured(Bitmap bitmap) {
        if (bitmap == null) {
            NoteLog.debug("TuyaActivity", "<takePicture> failed");
            return;
        }
        NoteLog.debug("TuyaActivity", "<onGetBitmapFinished>");
        // An edit overwrites the original path, while a new drawing gets a freshly generated file
        // name.
        String filePath = getTuyaFilePath();
        // The cached bitmap for this path is dropped before the file is overwritten, so readers do
        // not get the old image from the cache.
        BitmapCacheHelper.getInstance(getApplicationContext()).removeBitmap(filePath);
        if (!saveBitmapToFile(bitmap, filePath)) {
            finishOnUiThread();
            return;
        }
        // Thumbnails are built only after a successful write, since they are made from the file on
        // disk.
        StaticUtils.createAllThumbnails(getApplicationContext(), filePath);
        FileUtils2.getInstance(getApplicationContext()).copyPicIfScoped(filePath);

        // op_type is 2 for an edit and 1 otherwise, matching the result sendTuyaBitmap sets on its
        // other branch.
        Intent BSintent = new Intent();
        BSintent.putExtra("isChange", true);
        BSintent.putExtra("tuya", filePath);
        BSintent.putExtra("isEmpty", false);
        if (mState.equals("edit")) {
            BSintent.putExtra("op_type", 2);
        } else {
            BSintent.putExtra("op_type", 1);
        }
        // Sent through LocalBroadcastManager, so only receivers in this app process get the saved
        // path.
        BSintent.setAction("com.vivo.notes.SAVE_TUYA_ACTION");
        NoteLog.debug("TuyaActivity", "sendTuyaBroadcast");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(BSintent);

        // Clears the night mode flag so the next save can use PixelCopy again.
        StaticUtils.nightModeChanged = false;

        finishOnUiThread();
    }

    /**
     * Posts the finish to the UI thread, because it may be called from the PixelCopier thread and
     * dialogs and finish must run on the UI thread.
     */
    private void finishOnUiThread() {
        this.runOnUiThread(() -> finishAndRelease());
    }

    /**
     * Stops the capture thread after pending messages, hides the progress dialog and finishes.
     */
    private void finishAndRelease() {
        mHandlerThread.quitSafely();
        DialogUtils.dismissDialog(mProgressDialog, this);
        finish();
    }

    /**
     * Replaces any existing file with a fresh PNG encoding of the bitmap and returns whether
     * compress succeeded; a null bitmap or a stream that cannot be opened gives false.
     */
    private boolean saveBitmapToFile(final Bitmap bmp, String dir) {
        if (bmp == null) {
            return false;
        }
        File file = new File(dir);
        // The old file is deleted first so a shorter new image never leaves stale bytes at the
        // end.
        if (file.exists()) {
            file.delete();
        }
        try {
            // A failure to create the file is only logged; opening the stream below then decides
            // whether saving can go on.
            file.createNewFile();
        } catch (IOException e) {
            NoteLog.errorWithTrace("TuyaActivity", "---saveImageToFile IOException1 !---", e);
        }
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            fos = new FileOutputStream(file);
            long start = System.currentTimeMillis();
            // PNG keeps strokes lossless; the return value is the only success signal passed back
            // to onBitmapCaptured.
            saved = bmp.compress(Bitmap.CompressFormat.PNG, 20, fos);
            long end = System.currentTimeMillis();
            NoteLog.info("TuyaActivity", "the caculate time is " + (end - start));
        } catch (FileNotFoundException e) {
            NoteLog.errorWithTrace("TuyaActivity", "---saveImageToFile FileNotFoundException2 !---", e);
        } finally {
            // Flush and close are each guarded so a flush error still lets the stream close.
            if (null != fos) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    NoteLog.errorWithTrace("TuyaActivity", "---saveImageToFile IOException3 !---", e);
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    NoteLog.errorWithTrace("TuyaActivity", "---saveImageToFile IOException4 !---", e);
                }
            }
        }
        return saved;
    }

    /**
     * Returns the existing path in edit mode, so edits overwrite the original; otherwise it builds
     * a new name with a "_tuya.jpg" suffix inside the app's hidden picture folder.
     */
    private String getTuyaFilePath() {
        FileUtils2 fileUtils2 = FileUtils2.getInstance(getApplicationContext());
        String filePath;
        if (mState.equals("edit")) {
            filePath = mFilePath;
        } else {
            // generatePhotoName gives each new drawing its own file, so one new drawing does not
            // overwrite another.
            String filename = fileUtils2.generatePhotoName(getApplicationContext());
            String picturePath = fileUtils2.getPicturePath(".vivoNotes");
            filePath = picturePath + "/" + filename + "_tuya.jpg";
        }
        return filePath;
    }

    /**
     * Toggles the pen popup: when hidden it inflates and wires it, restores the saved color and
     * width, applies the current style and shows it above the bottom bar; when showing it closes
     * it.
     */
    private void showPenStylePopup() {
        if (this.mPopupWindowPen == null) {
            // The view is inflated again each time the popup opens, so all popup fields are
            // rebound and old references are dropped.
            popupView_pen = getLayoutInflater().inflate(R.layout.note_pens_style, (ViewGroup) findViewById(R.id.layout));
            StaticUtils.switchViewNightMode(popupView_pen, 0);
            // When the language flag is on, the whole popup is mirrored horizontally.
            if (LanguageUtils.isFlagEnabled()) {
                popupView_pen.setScaleX(-1);
            }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the popup spans the screen width and
            // is as tall as its content.
            this.mPopupWindowPen = new PopupWindow(popupView_pen, -1, -2);
            orange_icon = (ImageButton) popupView_pen.findViewById(R.id.orange_btn);
            yellow_icon = (ImageButton) popupView_pen.findViewById(R.id.light_pink_btn);
            lime_icon = (ImageButton) popupView_pen.findViewById(R.id.pink_btn);
            black_icon = (ImageButton) popupView_pen.findViewById(R.id.black_btn);
            dark_brown_icon = (ImageButton) popupView_pen.findViewById(R.id.dark_blue_btn);
            dark_green_icon = (ImageButton) popupView_pen.findViewById(R.id.dark_green_btn);
            amber_icon = (ImageButton) popupView_pen.findViewById(R.id.light_blue_btn);
            navy_icon = (ImageButton) popupView_pen.findViewById(R.id.yellow_btn);
            dark_red_icon = (ImageButton) popupView_pen.findViewById(R.id.red_btn);
            grey_icon = (ImageButton) popupView_pen.findViewById(R.id.grey_btn);
            bronzing_icon = (ImageButton) popupView_pen.findViewById(R.id.bronzing_btn);
            simona_blue_icon = (ImageButton) popupView_pen.findViewById(R.id.light_grey_btn);
            grass_grenn_icon = (ImageButton) popupView_pen.findViewById(R.id.green_btn);
            blue_icon = (ImageButton) popupView_pen.findViewById(R.id.blue_btn);

            mDefaultPen = (ImageBt) popupView_pen.findViewById(R.id.default_pen);
            mDefaultPen.setText(getString(R.string.tuya_default_pen));
            mDefaultPen.setImageResource(R.drawable.tuya_top_defult);
            mHollowPen = (ImageBt) popupView_pen.findViewById(R.id.hollow_pen);
            mHollowPen.setText(getString(R.string.tuya_hollow_pen));
            mHollowPen.setImageResource(R.drawable.tuya_top_hollowpen);
            mPencil = (ImageBt) popupView_pen.findViewById(R.id.pencil_btn);
            mPencil.setText(getString(R.string.tuya_pencil));
            mPencil.setImageResource(R.drawable.tuya_top_pencil);
            mWritingBrush = (ImageBt) popupView_pen.findViewById(R.id.writing_brush);
            mWritingBrush.setText(getString(R.string.tuya_writing_brush));
            mWritingBrush.setImageResource(R.drawable.tuya_top_writingbrush);
            mCrayon = (ImageBt) popupView_pen.findViewById(R.id.crayon);
            mCrayon.setText(getString(R.string.tuya_crayon));
            mAirBrush = (ImageBt) popupView_pen.findViewById(R.id.air_brush);
            mAirBrush.setText(getString(R.string.tuya_air_brush));
            mEmbossPen = (ImageBt) popupView_pen.findViewById(R.id.emboss);
            mEmbossPen.setImageResource(R.drawable.tuya_top_embosspen);
            mEmbossPen.setText(getString(R.string.tuya_emboss));

            // From here on setPreviewColor and the other preview setters stop returning early.
            mMyPreView = (MyPreView) popupView_pen.findViewById(R.id.preview);

            mSeekBar = (SeekBar) popupView_pen.findViewById(R.id.seek_bar);
            if (!StaticUtils.isFtOs12OrLater()) {
                mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.vigour_progress_horizontal_light));
            }
            mPenSize = (TextView) popupView_pen.findViewById(R.id.pen_size);

            // The grid shares the adapter built in initPaletteColors, so the selected index
            // survives across popup openings.
            grid = (GridView) popupView_pen.findViewById(R.id.grid_color);
            grid.setAdapter(adapter);

            int position = NotesUtils.getIntPref(this, "notes_tuya_pen_color_id");
            // The stored value is used as a palette index only when it falls inside the list, so a
            // stored view id outside the list is ignored here.
            if (colorList != null && position < colorList.size() && position >= 0) {
                setPreviewColor(Color.parseColor(colorList.get(position)));
                adapter.setSelectedIndex(position);
            }

            // 尝试绑定OnItemClickListener，处理颜色选择逻辑
            grid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    // Guards the index before reading the list; the grid stores the position under
                    // the same preference key the color buttons use for view ids.
                    if (pos >= 0 && pos < colorList.size()) {
                        adapter.setSelectedIndex(pos);
                        setPreviewColor(Color.parseColor(colorList.get(pos)));
                        NotesUtils.saveInt(TuyaActivity.this, "notes_tuya_pen_color_id", pos);
                        NotesUtils.saveString(getApplicationContext(), "notes_tuya_pen_color", colorList.get(pos));
                    }
                }
            });

            // Reads the width again because the popup may have changed it earlier; the slider
            // shows this raw progress.
            mPenWidth = NotesUtils.getIntPref(this, "notes_tuya_pen_width");
            mSeekBar.setProgress(mPenWidth);
            // Newer system versions get the platform slider style through reflection; older ones
            // get the app's own thumb.
            if (StaticUtils.isRomVersionAtLeast11()) {
                setVigourSeekBarStyle(mSeekBar);
            } else {
                mSeekBar.setThumb(ContextCompat.getDrawable(this,R.drawable.slide_pot));
                mSeekBar.setThumbOffset(StaticUtils.dipToPx(this, 1));
            }

            // The text is set before updatePenStyleIcons, which then recomputes the multiplier and
            // may overwrite both text and slider.
            mPenSize.setText((mPenWidth * mPenSize_mProgress) + "px");
            // Requires the style buttons and slider bound above; this call also re-applies the
            // style to the canvas.
            updatePenStyleIcons(mPenStyle);
            // Color buttons go to onClick, while pen style buttons go to mPenTypeClickListener.
            orange_icon.setOnClickListener(this);
            yellow_icon.setOnClickListener(this);
            lime_icon.setOnClickListener(this);
            black_icon.setOnClickListener(this);
            dark_brown_icon.setOnClickListener(this);
            dark_green_icon.setOnClickListener(this);
            amber_icon.setOnClickListener(this);
            navy_icon.setOnClickListener(this);
            dark_red_icon.setOnClickListener(this);
            grey_icon.setOnClickListener(this);
            bronzing_icon.setOnClickListener(this);
            simona_blue_icon.setOnClickListener(this);
            grass_grenn_icon.setOnClickListener(this);
            blue_icon.setOnClickListener(this);
            mDefaultPen.setOnClickListener(mPenTypeClickListener);
            mHollowPen.setOnClickListener(mPenTypeClickListener);
            mPencil.setOnClickListener(mPenTypeClickListener);
            mWritingBrush.setOnClickListener(mPenTypeClickListener);
            mCrayon.setOnClickListener(mPenTypeClickListener);
            mAirBrush.setOnClickListener(mPenTypeClickListener);
            mEmbossPen.setOnClickListener(mPenTypeClickListener);

            NoteLog.debug("TuyaActivity", "the mBottomLayout is " + mBottomLayout);
            if (mBottomLayout != null) {
                try {
                    mPopupWindowPen.setAnimationStyle(R.style.pop_animation);
                    // The popup is lifted higher when a navigation bar is present (85 dp instead
                    // of 45 dp) so it clears the bottom bar.
                    if (StaticUtils.hasNavigationBar()) {
                        mPopupWindowPen.showAtLocation(mBottomLayout, Gravity.LEFT | Gravity.BOTTOM, 0, StaticUtils.dipToPx(this, 85));
                    } else {
                        mPopupWindowPen.showAtLocation(mBottomLayout, Gravity.LEFT | Gravity.BOTTOM, 0, StaticUtils.dipToPx(this, 45));
                    }
                } catch (Exception exception) {
                    NoteLog.errorWithTrace("TuyaActivity", "---setSelectPenStyleLayout Exception !---", exception);
                }

            }

            // Attached last, so setting the progress while building the popup does not go through
            // this listener.
            mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The width is saved only when the user lets go, not on every step of the
                    // drag.
                    NotesUtils.saveInt(TuyaActivity.this, "notes_tuya_pen_width", seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Sizes preview and canvas, then updates the label with the same rule:
                    // progress 0 shows the multiplier itself, so 0 with multiplier 2 reads "2px".
                    updatePenWidth();
                    if (progress == 0) {
                        setPreviewPenSize(mPenSize_mProgress);
                        mPenSize.setText((mPenSize_mProgress) + "px");
                    } else {
                        setPreviewPenSize(mPenSize_mProgress * progress);
                        mPenSize.setText((mPenSize_mProgress * progress) + "px");
                    }
                }
            });

        } else {
            dismissPenPopup();
        }
    }

    /**
     * Toggles the eraser popup; when opened it restores the saved eraser width, at least 20, and
     * keeps slider and canvas in step with an offset of 20.
     */
    private void showEraserPopup() {
        if (this.mPopupWindowEraser == null) {
            popupView_eraser = getLayoutInflater().inflate(R.layout.note_eraser_style, (ViewGroup) findViewById(R.id.eraser_main));
            StaticUtils.switchViewNightMode(popupView_eraser, 0);
            if (LanguageUtils.isFlagEnabled()) {
                popupView_eraser.setScaleX(-1);
            }
            // Uses the same full-width, content-height popup as the pen popup.
            this.mPopupWindowEraser = new PopupWindow(popupView_eraser, -1, -2);

            mEraserSeekBar = (SeekBar) popupView_eraser.findViewById(R.id.seek_bar);
            if (!StaticUtils.isFtOs12OrLater()) {
                mEraserSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.vigour_progress_horizontal_light));
            }
            // Same slider styling split by system version as in the pen popup.
            if (StaticUtils.isRomVersionAtLeast11()) {
                setVigourSeekBarStyle(mEraserSeekBar);
            } else {
                mEraserSeekBar.setThumb(ContextCompat.getDrawable(this,R.drawable.slide_pot));
                mEraserSeekBar.setThumbOffset(StaticUtils.dipToPx(this, 1));
            }

            if (mBottomLayout != null) {
                try {
                    mPopupWindowEraser.setAnimationStyle(R.style.pop_eraser_animation);
                    if (StaticUtils.hasNavigationBar()) {
                        mPopupWindowEraser.showAtLocation(mBottomLayout, Gravity.LEFT | Gravity.BOTTOM, 0, StaticUtils.dipToPx(this, 82));
                    } else {
                        mPopupWindowEraser.showAtLocation(mBottomLayout, Gravity.LEFT | Gravity.BOTTOM, 0, StaticUtils.dipToPx(this, 42));
                    }
                } catch (Exception e) {
                    NoteLog.errorWithTrace("TuyaActivity", "---selectEraserStyleLayout Exception !---", e);
                }

            }
            // A missing or small saved width is raised to 20: a stored 12 becomes 20 with slider
            // 0, and a stored 35 gives slider 15.
            mErserWidth = NotesUtils.getIntPref(this, "notes_tuya_erser_width");
            if (mErserWidth < mMinErserWidth) {
                mErserWidth = mMinErserWidth;
            }
            setEraserStrokeWidth(mErserWidth);
            mEraserSeekBar.setProgress(mErserWidth - mMinErserWidth);

            mEraserSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "9");
                    // Saves progress plus 20, so the stored value is always the real eraser width
                    // that the clamp above expects.
                    NotesUtils.saveInt(TuyaActivity.this, "notes_tuya_erser_width", mEraserSeekBar.getProgress() + mMinErserWidth);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Slider progress 0 means a 20 px eraser; each step adds 1 px.
                    setEraserStrokeWidth(progress + mMinErserWidth);
                }
            });
        } else {
            dismissEraserPopup();
        }

    }

    /**
     * Turns on the platform slider style through reflection; if the method cannot be called, the
     * error is logged and the default look stays.
     */
    private void setVigourSeekBarStyle(SeekBar seekbar) {
        try {
            Object[] args = { true };
            ReflectUtils.on(seekbar).call("setVigourStyle", args);
        } catch (Exception e) {
            NoteLog.error("TuyaActivity", "<setJoviSeekBarStyle> exception, " + e.toString());
        }
    }

    /**
     * Maps the pressed style button to a style number: default 0, hollow 1, pencil 2, writing
     * brush 3, crayon 4, air brush 5, emboss 6. It applies the style to canvas and preview and
     * saves the style and slider progress.
     */
    private OnClickListener mPenTypeClickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.default_pen:
                mPenStyle = 0;
                setPenSizeState(true, mSeekBar.getProgress());
                break;
            case R.id.hollow_pen:
                mPenStyle = 1;
                setPenSizeState(true, mSeekBar.getProgress());
                break;
            case R.id.pencil_btn:
                mPenStyle = 2;
                setPenSizeState(true, mSeekBar.getProgress());
                break;
            case R.id.writing_brush:
                mPenStyle = 3;
                // Writing brush sets the slider to disabled here, but updatePenStyleIcons below
                // runs its style 3 branch, which enables it again.
                setPenSizeState(false, mSeekBar.getProgress());
                break;
            case R.id.emboss:
                mPenStyle = 6;
                setPenSizeState(true, mSeekBar.getProgress());
                break;
            case R.id.crayon:
                mPenStyle = 4;
                // Crayon and air brush set 9 and 8 here, but updatePenStyleIcons below moves the
                // slider to 10 for both. The size computed on the next line still uses the
                // previous style's multiplier.
                setPenSizeState(false, 9);
                setPreviewPenSize(mSeekBar.getProgress() * mPenSize_mProgress);
                break;
            case R.id.air_brush:
                mPenStyle = 5;
                setPenSizeState(false, 8);
                setPreviewPenSize(mSeekBar.getProgress() * mPenSize_mProgress);
                break;
            default:
                mPenStyle = 2;
                setPenSizeState(true, mSeekBar.getProgress());
                break;
            }
            // Style goes to the canvas first; updatePenStyleIcons then sets the new multiplier,
            // filter and size.
            mTuyaView.setPaintType(mPenStyle);
            updatePenStyleIcons(mPenStyle);
            // Type and width are saved together so onCreate restores a matching pair.
            NotesUtils.saveInt(TuyaActivity.this, "notes_tuya_pen_type", mPenStyle);
            int progress = mSeekBar.getProgress();
            NotesUtils.saveInt(TuyaActivity.this, "notes_tuya_pen_width", progress);
        }
    };

    /**
     * Moves the slider to progress, shows the resulting pixel size and enables or greys out the
     * slider. Progress 0 shows the bare multiplier: multiplier 3 shows "3px" at 0 and "15px" at 5.
     */
    private void setPenSizeState(boolean state, int progress) {
        int fuzhi;
        if (progress == 0) {
            fuzhi = mPenSize_mProgress;
        } else {
            fuzhi = mPenSize_mProgress * progress;
        }
        // Enabled means full opacity and thumb alpha 255; disabled means half opacity, thumb alpha
        // 100, and the slider ignores touches.
        if (state) {
            mSeekBar.setProgress(progress);
            mPenSize.setText(fuzhi + "px");
            mSeekBar.setEnabled(true);
            mSeekBar.setClickable(true);
            mSeekBar.setAlpha((float) 1);
            mSeekBar.getThumb().setAlpha(255);
        } else {
            mSeekBar.setProgress(progress);
            mPenSize.setText(fuzhi + "px");
            mSeekBar.setEnabled(false);
            mSeekBar.setClickable(false);
            mSeekBar.setAlpha((float) 0.5);
            mSeekBar.getThumb().setAlpha(100);
        }
    }

    /**
     * Applies a color to both preview and canvas; does nothing until the pen popup has created the
     * preview.
     */
    private void setPreviewColor(int color) {
        if (mMyPreView == null || mTuyaView == null) {
            return;
        }
        mMyPreView.setPaintColor(color);
        mTuyaView.setBrushColorAndStyle(mPenStyle, color);
    }

    /**
     * Same null rule; the value is already in pixels, and the canvas stores it for the current
     * style.
     */
    private void setPreviewPenSize(int progress) {
        if (mMyPreView == null || mTuyaView == null) {
            return;
        }
        mMyPreView.setStrokeAndType(progress, mPenStyle);
        mTuyaView.setBrushSize(mPenStyle, progress);
    }

    /**
     * Passes an eraser width in pixels to the canvas; the 20 px offset is added by the callers.
     */
    private void setEraserStrokeWidth(int width) {
        if (mTuyaView != null) {
            mTuyaView.setErserPaintStrokeWidth(width);

        }
    }

    /**
     * Passes the same filter object to preview and canvas, so both show the same effect.
     */
    private void setPreviewMaskFilter(MaskFilter filter) {
        if (mMyPreView == null || mTuyaView == null) {
            return;
        }
        mMyPreView.setMaskFilterAndType(mPenStyle, filter);
        mTuyaView.setPaintMaskFilter(filter);
    }

    /**
     * Canvas-only setters used in onCreate, before the preview exists.
     */
    private void setCanvasPaintColor(int color) {
        if (mTuyaView != null) {
            mTuyaView.setBrushColorAndStyle(mPenStyle, color);
        }
    }

    private void setCanvasPenWidth(int progress) {
        if (mTuyaView != null) {
            mTuyaView.setBrushSize(mPenStyle, progress);
        }
    }

    private void setCanvasMaskFilter(MaskFilter filter) {
        if (mTuyaView != null) {
            mTuyaView.setPaintMaskFilter(filter);
        }
    }

    /**
     * Clears strokes and also removes the background picture, leaving a plain white canvas even in
     * edit mode.
     */
    public void clearCanvas() {
        if (mTuyaView != null) {
            mTuyaView.clearAll();
        }
        mBackGroundImage.setBackgroundColor(TuyaView.whiteColor);
        mBackGroundImage.setImageBitmap(null);
    }

    /**
     * Leaves eraser mode before undoing, then refreshes the step buttons from the canvas history.
     */
    private void undoPaint() {
        if (mTuyaView != null) {
            mTuyaView.setEarserPaint(false);
            mTuyaView.setPaintType(mPenStyle);
            mTuyaView.undo();
            mTuyaView.updateButtons();
        }
    }

    /**
     * The caller in mHandler handles eraser mode and the button refresh around this call.
     */
    private void redoPaint() {
        if (mTuyaView != null) {
            mTuyaView.redo();
        }
    }

    /**
     * Enables or disables the clear and eraser buttons together.
     */
    public void setEraserButtonsEnabled(boolean enable) {
        mClearButton.setEnabled(enable);
        mBtnImageEraser.setEnabled(enable);
    }

    /**
     * Done, clear and eraser buttons are enabled or disabled together, so there is nothing to
     * save, clear or erase while they are off.
     */
    public void setDoneEnabled(boolean enable) {
        mSaveButton.setEnabled(enable);
        setEraserButtonsEnabled(enable);
    }

    public void setPreStepEnabled(boolean enable) {
        mPreStep.setEnabled(enable);
    }

    public void setNextStepEnabled(boolean enable) {
        mNextStep.setEnabled(enable);
    }

    /**
     * Returns "new" or "edit" as set in onCreate.
     */
    public String getState() {
        return mState;
    }

    public void onTuyaClosed() {
        finish();
    }

    /**
     * Replaces an invalid stored style -1 with pencil (2) on pause so the next launch restores a
     * real style.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // no style show illegal
        if (mPenStyle == -1) {
            mPenStyle = 2;
            NotesUtils.saveInt(this, "notes_tuya_pen_type", mPenStyle);
        }
    }

    /**
     * Releases canvas bitmaps, popups, handler messages and the capture thread, unhooks drawable
     * callbacks in the view tree, then unregisters receivers before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        NoteLog.debug("TuyaActivity", "---onDestroy---");
        // The preview reference is dropped together with the canvas.
        if (mTuyaView != null) {
            mTuyaView.releaseBitmap();
            mTuyaView = null;
            mMyPreView = null;
        }

        if (mPopupWindowPen != null) {
            mPopupWindowPen.dismiss();
            mPopupWindowPen = null;
        }

        if (mPopupWindowEraser != null) {
            mPopupWindowEraser.dismiss();
            mPopupWindowEraser = null;
        }

        // The image view reference is released only when a background picture was loaded.
        if (null != bitmap) {
            mBackGroundImage = null;
        }
        if (mBackGround != null) {
            mBackGround.destroyDrawingCache();
        }
        // Pending delayed popup requests are removed so none can run after destruction.
        if (mHandlerDelay != null) {
            mHandlerDelay.removeCallbacksAndMessages(null);
            mHandlerDelay = null;
        }
        // quitSafely lets messages already queued finish; finishAndRelease may already have quit
        // the thread.
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        // Walks the tree from the root layout, unhooking background drawable callbacks and
        // removing child views.
        recycleViewTree(findViewById(R.id.drawroot));
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * The first back press saves through sendTuyaBitmap and then lets the superclass finish; later
     * presses skip the save.
     */
    @Override
    public void onBackPressed() {
        if (!mExitSaved) {
            sendTuyaBitmap();
            dismissPenPopup();
            dismissEraserPopup();

            mExitSaved = true;
            NoteLog.debug("TuyaActivity", "save the Image sucess");
        }
        // Runs even while an asynchronous capture is still pending; that capture finishes through
        // finishOnUiThread on its own.
        super.onBackPressed();
    }

    /**
     * Any eject broadcast matching the filter closes the editor without saving.
     */
    private class MediaEjectReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    private class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (String.valueOf(reason).equals("null")) {
                return;
            }
            if (reason.equals("homekey")) {
                return;
            }
            if (reason.equals("recentapps")) {
                return;
            }
        }
    }

    /**
     * Clears the callback of each background drawable depth-first so drawables do not keep views
     * alive, then empties each group.
     */
    private void recycleViewTree(View view) {
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        // Children are visited before removeAllViews, since that call detaches them from the
        // group.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Returns true only when external storage is mounted and the phone path has at least
     * FileUtils2.sizeLimit free; each failure shows its own toast.
     */
    private boolean checkStorageReady() {
        String path = FileUtils2.getInstance(getApplicationContext()).getPhonePath();
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getString(R.string.dialog_storagemode), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The free-space check runs only after the mounted check, so it never queries storage that
        // is not mounted.
        if (FileUtils2.getAvailableSize(path) < FileUtils2.sizeLimit) {
            Toast.makeText(this, getString(R.string.dialog_space_lack), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Retries the background decode once with the same options, storing the result in the bitmap
     * field and returning it.
     */
    private Bitmap reloadBitmap() {
        InputStream insBm = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            insBm = getContentResolver().openInputStream(mUri);
            // The retry reopens the stream, since the first stream was already read and closed.
            bitmap = BitmapFactory.decodeStream(insBm, null, opts);
        } catch (FileNotFoundException e) {
            NoteLog.errorWithTrace("TuyaActivity", "---reloadBitmap FileNotFoundException !---", e);
        } catch (OutOfMemoryError e) {
            // Logs and reports the second out-of-memory failure the same way as the first.
            NoteLog.errorWithTrace("TuyaActivity", "--- OutOfMemoryError !---", e);
            try {
                Map<String, String> singleDelayMap = new HashMap<String, String>();
                singleDelayMap.put("errortype", "6");
                VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", singleDelayMap);
            } catch (Exception e2) {
                NoteLog.error("TuyaActivity", e2.getMessage());
            }

            // The second out-of-memory failure cancels the edit. The caller gets RESULT_CANCELED
            // and no drawing is saved.
            bitmap = null;
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } finally {
            if (insBm != null) {
                try {
                    insBm.close();
                } catch (IOException e) {
                    NoteLog.errorWithTrace("TuyaActivity", "---reloadBitmap IOException !---", e);
                }
            }
        }
        return bitmap;
    }

    /**
     * When the recreate comes from a night mode change, the drawing is saved before the instance
     * is torn down.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (StaticUtils.nightModeChanged) {
            sendTuyaBitmap();
        }
        super.onSaveInstanceState(outState);
        NoteLog.debug("TuyaActivity", "---onSaveInstanceState---");
    }

    /**
     * A restored instance does not continue editing: it relaunches the main notes screen in a new
     * cleared task and finishes itself.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        NoteLog.debug("TuyaActivity", "---onRestoreInstanceState--- sIsNightModeChange: " + StaticUtils.nightModeChanged);
        // CLEAR_TASK with NEW_TASK is needed because the application context, not an activity,
        // starts the screen.
        Intent intent = new Intent(getApplicationContext(), Notes.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    /**
     * Adds 120 hex colors in grid order, so position n of the grid is entry n here, then builds
     * the adapter that showPenStylePopup attaches.
     */
    private void initPaletteColors() {
        colorList.add("#FFFFFF");
        colorList.add("#EBEBEB");
        colorList.add("#D6D6D6");
        colorList.add("#C2C2C2");
        colorList.add("#ADADAD");
        colorList.add("#999999");
        colorList.add("#858585");
        colorList.add("#707070");
        colorList.add("#5C5C5C");
        colorList.add("#474747");
        colorList.add("#333333");
        colorList.add("#010101");
        colorList.add("#00374B");
        colorList.add("#001D57");
        colorList.add("#12063B");
        colorList.add("#2E063C");
        colorList.add("#3C071B");
        colorList.add("#5D0701");
        colorList.add("#591C00");
        colorList.add("#583200");
        colorList.add("#563E00");
        colorList.add("#656100");
        colorList.add("#505407");
        colorList.add("#273D0F");
        colorList.add("#024D65");
        colorList.add("#012F7C");
        colorList.add("#1A0952");
        colorList.add("#450C59");
        colorList.add("#541029");
        colorList.add("#841200");
        colorList.add("#7B2901");
        colorList.add("#794A01");
        colorList.add("#755B00");
        colorList.add("#8D8604");
        colorList.add("#6F760D");
        colorList.add("#39571B");
        colorList.add("#006D8F");
        colorList.add("#0041AA");
        colorList.add("#2D0977");
        colorList.add("#60177D");
        colorList.add("#791A3C");
        colorList.add("#B51902");
        colorList.add("#AE3E01");
        colorList.add("#A96900");
        colorList.add("#A57B02");
        colorList.add("#C4BC03");
        colorList.add("#9BA511");
        colorList.add("#4F7926");
        colorList.add("#038CB5");
        colorList.add("#0155D7");
        colorList.add("#381A94");
        colorList.add("#77209B");
        colorList.add("#992450");
        colorList.add("#E22500");
        colorList.add("#DA5300");
        colorList.add("#D38302");
        colorList.add("#D29D01");
        colorList.add("#F6EC00");
        colorList.add("#C3D116");
        colorList.add("#679D35");
        colorList.add("#09A0D8");
        colorList.add("#0161FD");
        colorList.add("#4D23B2");
        colorList.add("#982CBC");
        colorList.add("#B82D5C");
        colorList.add("#FE3F15");
        colorList.add("#FE6A00");
        colorList.add("#FFAB00");
        colorList.add("#FDC700");
        colorList.add("#FFFB3F");
        colorList.add("#D9EC39");
        colorList.add("#76BA40");
        colorList.add("#06C6FC");
        colorList.add("#3A85FD");
        colorList.add("#5E30EC");
        colorList.add("#BE38F3");
        colorList.add("#DF3E79");
        colorList.add("#FD6350");
        colorList.add("#FE8649");
        colorList.add("#FFB43F");
        colorList.add("#FECB3E");
        colorList.add("#FFF66A");
        colorList.add("#E4EE67");
        colorList.add("#97D25F");

        colorList.add("#54D6FC");
        colorList.add("#73A7FF");
        colorList.add("#854FFD");
        colorList.add("#D356FF");
        colorList.add("#EF719E");
        colorList.add("#FE8C82");
        colorList.add("#FEA57D");
        colorList.add("#FFC57A");
        colorList.add("#FDD877");
        colorList.add("#FEF993");
        colorList.add("#EBF28F");
        colorList.add("#B1DD8B");
        colorList.add("#97DFFF");
        colorList.add("#A7C6FF");
        colorList.add("#AE8DFE");
        colorList.add("#E092FF");
        colorList.add("#F4A4C1");
        colorList.add("#FEB5AF");
        colorList.add("#FEC5AA");
        colorList.add("#FDD9A6");
        colorList.add("#FDE5A9");
        colorList.add("#FFFCB9");
        colorList.add("#F1F7B7");
        colorList.add("#CDE8B5");

        colorList.add("#CBF0FF");
        colorList.add("#D2E1FE");
        colorList.add("#D8CAFF");
        colorList.add("#EFCAFE");
        colorList.add("#F9D2E0");
        colorList.add("#FFDAD9");
        colorList.add("#FEE2D5");
        colorList.add("#FFECD4");
        colorList.add("#FFF1D6");
        colorList.add("#FCFBDD");
        colorList.add("#F6F9DA");
        colorList.add("#DEEED4");

        // The adapter is built after all colors are added, so it sees the full list.
        adapter = new ColorSelectAdapter(this, colorList);
    }

    public boolean useVivoCommonTitle() {
        return false; // change to bbk title
    }
}
