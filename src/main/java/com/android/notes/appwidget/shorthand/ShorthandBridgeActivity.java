/*
 * Acts as a short-lived bridge for the shorthand app widgets. onCreate reads an integer action
 * extra plus widget id, size and color extras. It then opens one of these: a camera capture, a
 * text input dialog, a permission request or warning dialog, or an account check that ends in a
 * voice input broadcast. Shorthands are saved through ShorthandStore, and explicit broadcasts to
 * Shorthand2x2AppWidgetProvider and ShorthandAppWidgetProvider tell the widgets about changes.
 * Later callbacks read the fields that onCreate sets, and the two camera flags let onResume finish
 * the activity when a capture returns without a result. A receiver for close-system-dialogs
 * broadcasts finishes the activity on the home key, and dialog dismissals and finished flows call
 * finish(), sometimes after a short delay.
 */
package com.android.notes.appwidget.shorthand;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.appwidget.AppLockHelper;
import com.android.notes.appwidget.Shorthand2x2AppWidgetProvider;
import com.android.notes.appwidget.ShorthandAppWidgetProvider;
import com.android.notes.appwidget.info.NotePart;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.span.fontstyle.ColorTable;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.AlarmPermissionChecker;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.NetworkUtils;
import com.android.notes.utils.ActivityPermissionUtils;
import com.android.notes.utils.BuriedPointReporter;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DialogTitleUtils;
import com.android.notes.utils.ErrorTipHelper;
import com.android.notes.utils.InputMethodUtils;
import com.android.notes.utils.BundleUtils;
import com.android.notes.widget.SimpleTextWatcher;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.evmerel.account.base.listener.UnRegisterble;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.DialogBuilder;

import shorthandstore.ShorthandStore;

import accountlogin.AccountLoginHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import widgetstyle.ExportColorParameter;

import popup.PopupManager;

import org.json.JSONObject;

import theme.ThemeColorManager;

public class ShorthandBridgeActivity extends Activity {
    private static final String TAG = "ShorthandBridgeActivity";
    /**
     * Read from the action extra in onCreate, where -1 (extra absent) finishes at once. The
     * home-key receiver, onResume and onDestroy also check it, and there the value 10 selects the
     * camera-specific handling.
     */
    private int actionType;
    /**
     * These four view and dialog fields are set only by showInputDialog. onConfigurationChanged
     * touches them only after checking that dialog is non-null and showing.
     */
    private CardView cardView;
    private Dialog dialog;
    private EditText editText;
    private TextView confirmButton;
    /**
     * Night mode as captured at creation. onConfigurationChanged compares against it so that
     * colors are reapplied only when the mode actually flips, and then updates it.
     */
    private boolean nightMode;
    /**
     * Filled from extras only for action 11, with default 0. colorMode 1 or 2 makes
     * applyThemeColors use foreColor instead of resource colors in non-export builds.
     */
    int colorMode = 0;
    int foreColor = 0;
    int mainColor = 0;
    /**
     * Both default to 0 when the extras are missing. An appWidgetSize of 0 routes the voice
     * broadcast to ShorthandAppWidgetProvider, and any other size routes it to the 2x2 provider.
     */
    private int appWidgetId;
    private int appWidgetSize;
    /**
     * Sent as the needPlayAnim extra of the logo animation broadcast. It becomes true only after a
     * text shorthand is saved or a capture returns RESULT_OK.
     */
    private boolean needPlayAnim;
    /**
     * Shared by handleAccountState, the password verify listener and checkAccountAndProceed. When
     * true, the next account check goes to password verification instead of another account info
     * request.
     */
    private final AtomicBoolean accountVerified = new AtomicBoolean();
    /**
     * Created in onCreate before any action is dispatched. Both save paths still null-check it.
     */
    private ShorthandStore shorthandStore;
    /**
     * Created lazily once and reused. It removes itself from AccountLoginHelper after handling one
     * result, so a later verifyPassword call registers the same instance again.
     */
    private OnPasswordInfoVerifyListener passwordVerifyListener;
    /**
     * Non-null while an account info request is outstanding, which keeps requestAccountInfo from
     * starting a second one. handleAccountState unregisters it and clears it.
     */
    private UnRegisterble accountRequest;
    /**
     * Assigned at the end of onCreate, so it stays null when onCreate returns early: a missing
     * action, the privacy dialog, or a popup being shown. onResume and onDestroy null-check it for
     * that reason.
     */
    private Handler mainHandler;

    /**
     * Reacts only to the close-system-dialogs broadcast registered in onCreate.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = BundleUtils.getStringExtra(intent, "reason", "");
            LogUtils2.debug(TAG, "onReceive: " + action + " Reason: " + reason);
            // Any reason other than exactly "homekey" leaves the activity alone, and that includes
            // a missing extra, which is read as an empty string.
            if (TextUtils.isEmpty(reason) || !"homekey".equals(reason)) {
                return;
            }
            // Debounces repeated home-key broadcasts that arrive within StaticUtils' fast-click
            // window.
            if (StaticUtils.isFastClick()) {
                return;
            }
            // In camera mode this also finishes the capture activity that was started with
            // REQUEST_CODE_TAKE_PHOTO, so the home key closes both.
            if (actionType == 10) {
                ShorthandBridgeActivity.this.finishActivity(REQUEST_CODE_TAKE_PHOTO);
            }
            if (!isFinishing()) {
                finish();
            }
        }
    };

    /**
     * Builds the palette from dynamic theme colors. mode becomes 2 only when dynamic color is
     * enabled; otherwise it keeps the default from ExportColorParameter. Night mode changes only
     * the background (secondary tone 95 to 20) and the secondary text (neutral 80 to 60). Text and
     * accent colors are the same in both modes.
     */
    private ExportColorParameter loadThemeColors() {
        Context context = getApplicationContext();
        ExportColorParameter params = new ExportColorParameter();

        boolean isMy = VThemeIconUtils.isMyDynamicColorEnable(context);
        int colorDefaultBg = VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_95);
        int colorBlack1 = VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        int colorWhite60 = VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_80);
        int colorBtnBack = VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);

        // This local shadows the nightMode field, so the method neither reads nor updates the
        // field.
        boolean nightMode = VThemeIconUtils.isNightMode(context);

        if (isMy) {
            params.mode = 2;
        }
        if (nightMode) {
            colorDefaultBg = VThemeIconUtils.getMyDynamicColorByType(context,
                    VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_20);
            colorWhite60 = VThemeIconUtils.getMyDynamicColorByType(context,
                    VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_60);
        }
        params.backgroundColor = colorDefaultBg;
        params.textColor = colorBlack1;
        params.secondaryTextColor = colorWhite60;
        params.accentColor = colorBtnBack;
        return params;
    }
    /**
     * Request code for the capture activity. onActivityResult matches on it, and the home-key
     * receiver passes it to finishActivity.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;

    /**
     * Called from the confirm button and from the editor action. Text is trimmed first, so
     * whitespace-only input returns without dismissing and the dialog stays open. Both timestamps
     * come from one clock reading, so createTime equals modifyTime.
     */
    private void saveTextShorthand(Dialog inputDialog, EditText inputText) {
        long currentTime = System.currentTimeMillis();
        String inputContent = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(inputContent)) {
            return;
        }
        NotePart.Shorthand shorthand = new NotePart.Shorthand();
        shorthand.text = inputContent;
        shorthand.createTime = currentTime;
        shorthand.modifyTime = currentTime;
        if (shorthandStore != null) {
            shorthandStore.save(shorthand);
        }
        // The field is cleared before dismiss because the dismiss listener stores the field's
        // trimmed text as the draft. Clearing it means an empty draft is written, and the saved
        // text does not reappear next time.
        inputText.setText("");
        inputDialog.dismiss();
        // Must be set before sendLogoAnimation so that the broadcast carries true.
        needPlayAnim = true;

        sendLogoAnimation();
    }

    /**
     * Creates an empty file under the notes directory and passes its URI to the capture intent as
     * the output target. photoPath and cameraLaunched are recorded for the result handling and for
     * the onResume check. An exception (for example, an IOException from createNewFile or no
     * activity for the intent) is logged and finishes the activity.
     */
    private void launchCamera() {
        try {
            // When the sys.super_power_save property is true, only a toast is shown and no capture
            // starts.
            if (SystemProperties.getBoolean("sys.super_power_save", false)) {
                Toast.makeText(this, getString(R.string.super_power_save_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent("android.media.action.VIVO_IMAGE_CAPTURE");
            FileUtils fileUtils = FileUtils.getInstance(this);
            String notesPath = fileUtils.getNotesPath(".vivoNotes");
            String fileName = fileUtils.createImageFileNameWithGuid(getApplicationContext());
            // For example, a notes path of "/notes" and a generated name of "abc" give
            // "/notes/abc_camara.jpg".
            photoPath = notesPath + "/" + fileName + "_camara.jpg";
            File photoFile = new File(photoPath);
            // The file is created empty when absent, so it exists before createPhotoUri builds its
            // URI. An existing file of the same name is kept.
            if (!photoFile.exists()) {
                photoFile.createNewFile();
            }
            Uri outputUri = fileUtils.createPhotoUri(this, intent, photoFile, 2);
            intent.putExtra("need_camera_module", new String[]{"normalModule"});
            intent.setFlags(524288);
            intent.putExtra("output", outputUri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            // Set only once startActivityForResult has returned without throwing, so a failed
            // launch never arms the onResume timeout.
            cameraLaunched = true;
        } catch (Exception e) {
            LogUtils2.error(TAG, "<launchCamara> can't find app under AFW, Exception e: " + e);
            ShorthandBridgeActivity.this.finish();
        }
    }

    /**
     * In export builds the account flow runs only when AlarmPermissionChecker.checkPermission
     * returns true. When it returns false, this method does nothing more.
     */
    private void proceedIfAllowed() {
        if (DisplayUtils.isExportProject()) {
            if (AlarmPermissionChecker.checkPermission(ShorthandBridgeActivity.this)) {
                checkAccountAndProceed();
            }
        } else {
            checkAccountAndProceed();
        }
    }

    /**
     * Installed right after dialog.show(), so it applies to inset dispatches from then on. It
     * edits the top field of the Insets returned by getSystemWindowInsets and then passes the same
     * WindowInsets to the decor view's own handling.
     */
    private void fixWindowInsets() {
        final View decorView = dialog.getWindow().getDecorView();
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                Insets beforeInset = insets.getSystemWindowInsets();
                int top = beforeInset.top;
                // A negative top inset is reset to zero through reflection
                if (top < 0) {
                    try {
                        ReflectUtils.setFieldValue(beforeInset, "top", 0);
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        // If reflection fails, the error is only logged and the negative value is
                        // passed on unchanged.
                        LogUtils2.logException(TAG, "onApplyWindowInsets: ", e);
                    }
                    LogUtils2.info(TAG, "onApplyWindowInsets: errorTop = " + top + " newTop = " + beforeInset.top);
                }
                // Delegating back keeps the decor view's normal inset processing in place of the
                // listener.
                return decorView.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * Loads a string resource and returns it as transformed by DisplayUtils. The login dialog uses
     * it for its titles and messages.
     */
    private static String getBrandString(Context context, int stringId) {
        String baseStr = context.getResources().getString(stringId);
        return DisplayUtils.exchangeVivo2PhoneBrand(baseStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            // The flag is set before handling so that a finishIfNoCameraResult still pending from
            // onResume sees that a result arrived and does not finish on its own.
            cameraResultFlag = true;
            handleTakePhotoResult(resultCode);
        }
    }

    /**
     * On RESULT_OK it builds the widget thumbnail and saves a shorthand that holds only the
     * photo's file name. The widgets are notified only from the success callback. Any other result
     * code deletes the pre-created file. In both cases the activity finishes without a transition
     * animation, and onDestroy then sends the logo animation broadcast.
     */
    private void handleTakePhotoResult(int resultCode) {
        LogUtils2.debug(TAG, "<handleTakePhoto> Result: " + resultCode + " Photo: " + photoPath);
        if (resultCode == RESULT_OK) {
            StaticUtils.createWidgetThumbnail(getBaseContext(), photoPath);
            if (shorthandStore != null) {
                long time = System.currentTimeMillis();
                NotePart.Shorthand shorthand = new NotePart.Shorthand();
                shorthand.createTime = time;
                shorthand.modifyTime = time;
                // Keeps the part after the last separator: "/notes/abc_camara.jpg" gives
                // "abc_camara.jpg". With no separator, lastIndexOf returns -1, the start index
                // becomes 0, and the whole string is kept.
                shorthand.photo = photoPath.substring(photoPath.lastIndexOf(File.separator) + 1);
                shorthandStore.save(shorthand, new AppLockHelper.SaveCallback() {
                    @Override
                    public void onFail() {
                        LogUtils2.debug(TAG, "<handleTakePhoto> save shorthand fail");
                    }

                    @Override
                    public void onSuccess(NoteInfo noteInfo) {
                        notifyWidgetsUpdated();
                    }
                });
            }
            // Set even when the asynchronous save later fails, because it runs right after save is
            // called rather than in the callback.
            needPlayAnim = true;
            BuriedPointReporter.reportEvent("040|80|2|10", true, "btm_name", "2");
        } else {
            // Removes the empty file that launchCamera created, which would otherwise stay behind
            // after a cancelled capture.
            FileUtils.getInstance(getBaseContext()).deleteFile(photoPath);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    private String photoPath;

    /**
     * Acts only while the input dialog is showing. On a night-mode flip it reloads the resource
     * colors first, and applyThemeColors may then override them with theme or extra colors.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialog != null && dialog.isShowing()) {
            boolean currentNightMode = StaticUtils.initNightMode();
            if (currentNightMode != nightMode) {
                nightMode = currentNightMode;
                cardView.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_background));
                editText.setTextColor(ContextCompat.getColor(this, R.color.color_text_primary));
                confirmButton.setTextColor(ContextCompat.getColor(this, R.color.shorthand_confirm_text_color));
                applyThemeColors(cardView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nightMode = StaticUtils.initNightMode();
        // The receiver is registered before the first early return. This keeps it paired with the
        // unconditional unregisterReceiver in onDestroy, which still runs when onCreate calls
        // finish.
        InputMethodUtils.init(this);

        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        ReceiverRegistrar.register(this, homeKeyReceiver, filter, true);
        shorthandStore = new ShorthandStore();
        Intent intent = getIntent();
        actionType = BundleUtils.getIntExtra(intent, "action", -1);
        if (actionType == -1) {
            finish();
            return;
        }
        appWidgetId = BundleUtils.getIntExtra(intent, "appWidgetId", 0);
        appWidgetSize = BundleUtils.getIntExtra(intent, "appwidget_size", 0);
        // Without privacy authorization, only the privacy dialog is shown. The action is not
        // dispatched here, and mainHandler is left null.
        if (!PrivacyUtils.isAuthorized(this)) {
            NotesUtils.showPrivacyDialog(this, true, null);
            return;
        }
        // 0 leaves the activity open with nothing shown. 1 requests permissions. 12 and 13 show
        // the warning dialog with different messages. 10 captures a photo, 11 opens the text
        // input, 14 runs the account and voice flow, and any other value finishes.
        switch (actionType) {
            case 1:
                ActivityPermissionUtils.requestPermission(this, true);
                break;
            case 0:
                break;
            case 12:
                showWarningDialog(false);
                break;
            case 13:
                showWarningDialog(true);
                break;
            case 10:
                // When the popup with id 5 is shown, showIfNeeded returns true and the popup's
                // callbacks take over: the positive one launches the camera if permission is held,
                // and otherwise it finishes. Without a popup, the camera starts here only when
                // camera permission is already granted.
                if (PopupManager.getInstance().showIfNeeded(this, (dialog, which) -> {
                    if (ActivityPermissionUtils.hasCameraPermission(ShorthandBridgeActivity.this)) {
                        launchCamera();
                    } else {
                        ShorthandBridgeActivity.this.finish();
                    }
                }, (dialog, which) -> finish(), 5)) {
                    return;
                }
                if (ActivityPermissionUtils.hasCameraPermission(this)) {
                    launchCamera();
                }
                break;
            case 11:
                // Read directly with getIntExtra. A missing color_mode gives 0, which selects the
                // resource colors in non-export builds.
                colorMode = intent.getIntExtra("color_mode", 0);
                foreColor = intent.getIntExtra("color_fore", 0);
                mainColor = intent.getIntExtra("color_main", 0);
                showInputDialog();
                break;
            case 14:
                // Same popup pattern as the camera case, with popup id 7. The positive callback
                // runs proceedIfAllowed, and the negative one finishes.
                if (PopupManager.getInstance().showIfNeeded(this, (dialog, which) -> {
                    proceedIfAllowed();
                }, (dialog, which) -> finish(), 7)) {
                    return;
                }
                proceedIfAllowed();
                break;
            default:
                finish();
                break;
        }
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);

        // In camera mode the logo animation is broadcast on destroy whatever the result was.
        // needPlayAnim tells the widget whether a photo was saved.
        if (actionType == 10) {
            sendLogoAnimation();
        }
        if (mainHandler != null) {
            // Drops pending callbacks such as the delayed finishIfNoCameraResult, so that none of
            // them runs after destroy.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 126, a full grant launches the camera 300 ms later. On a denial, the
        // stored count for key 0 is compared with 3. Starting from 0, the first three denials
        // raise it to 1, 2 and 3 and each finishes, and the fourth sees 3 and shows the permission
        // guide instead.
        if (126 == requestCode) {
            if (ActivityPermissionUtils.isAllGranted(grantResults)) {
                getWindow().getDecorView().postDelayed(
                        () -> ShorthandBridgeActivity.this.onCameraPermissionGranted(), 300);
            } else {
                if (ActivityPermissionUtils.getDeniedCount(
                        this,
                        0) >= 3) {
                    getWindow().getDecorView().postDelayed(
                            () -> ShorthandBridgeActivity.this.showPermissionSettings(), 300);
                } else {
                    ActivityPermissionUtils.setDeniedCount(
                            this,
                            0,
                            ActivityPermissionUtils.getDeniedCount(this, 0) + 1);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        } else if (128 == requestCode) {
            // Any result for request code 128 simply finishes.
            finish();
        }
    }

    private void onCameraPermissionGranted() {
        launchCamera();
    }

    private void showPermissionSettings() {
        AlarmPermissionChecker.showPermissionGuide(ShorthandBridgeActivity.this);
    }

    /**
     * cameraLaunched marks a started capture, and cameraResultFlag marks that onActivityResult has
     * delivered its result. onResume uses the two together to detect a return from the camera
     * without a result.
     */
    private boolean cameraResultFlag = false;
    private boolean cameraLaunched = false;

    @Override
    protected void onResume() {
        super.onResume();
        // This applies only in camera mode after a launch with no result yet. The decision is
        // deferred by 500 ms so that a result delivered just afterwards can still set the flag.
        if (mainHandler != null && actionType == 10
                && cameraLaunched && !cameraResultFlag) {
            LogUtils2.info(TAG, "onResume: check finish");
            mainHandler.postDelayed(() -> finishIfNoCameraResult(), 500);
        }
    }

    private void finishIfNoCameraResult() {
        LogUtils2.info(TAG, "onResume: mCameraResultFlag = " + cameraResultFlag
                + " isResumed() = " + isResumed());
        // Every condition is checked again when the callback runs, because within the 500 ms a
        // result may arrive, the activity may start finishing, or it may leave the resumed state.
        if (!cameraResultFlag && !isFinishing()
                && !isDestroyed() && isResumed()) {
            ShorthandBridgeActivity.this.finish();
        }
    }

    /**
     * Uses the application's top activity, not necessarily this one, as the host for toasts,
     * dialogs and the account calls. With no top activity, or no network (type -1), it finishes at
     * once.
     */
    private void checkAccountAndProceed() {
        Activity activity = NotesBaseApplication.getInstance().getTopActivity();
        if (activity == null) {
            finish();
            return;
        }
        ErrorTipHelper.init();
        if (NetworkUtils.getNetworkType() == -1) {
            int result = R.string.net_error_toast_tips;
            Toast.makeText(activity, activity.getString(result), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // In export builds a logged-in user goes to password verification once accountVerified is
        // true. Otherwise the account info request is started and voice input is broadcast
        // immediately, which finishes this activity while the request is still pending. A
        // logged-out user gets the login dialog with state 0.
        if (DisplayUtils.isExportProject()) {
            if (BBKAccountManager.getInstance().isLogin()) {
                if (accountVerified.get()) {
                    verifyPassword(activity);
                } else {
                    requestAccountInfo(activity);
                    startVoiceInput();
                }
            } else {
                showLoginDialog(activity, 0);
            }
        } else {
            startVoiceInput();
        }
    }

    /**
     * Parses the account info response. stat 20002 or 441 marks the account verified and shows the
     * expired dialog, 10115 shows the login dialog with that state, and 13 shows a toast only
     * while the app is in the foreground. A missing stat reads as 0 through optInt and matches
     * none of these. Parse errors are only logged.
     */
    private void handleAccountState(final Activity activity, final String response) {
        try {
            JSONObject object = new JSONObject(response);
            int state = object.optInt("stat");
            String openId = object.has("openid") ? object.getString("openid") : "";
            String vivoToken = object.has("vivotoken") ? object.getString("vivotoken") : "";
            if (state == 20002 || state == 441) {
                accountVerified.set(true);
                showAccountExpiredDialog(activity);
            } else if (state == 10115) {
                showLoginDialog(activity, state);
            } else if (state == 13) {
                if (NotesBaseApplication.isAppForeground()) {
                    Toast.makeText(activity, activity.getString(R.string.color_login_error_toast),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (!TextUtils.isEmpty(openId)) {
                TextUtils.isEmpty(vivoToken);
            }
        } catch (Exception e) {
            LogUtils2.logException(TAG, "queryAccountState:", e);
        }
        // Unregistering and clearing the field lets the next requestAccountInfo call start a fresh
        // request.
        accountRequest.unregisterListener();
        accountRequest = null;
    }

    /**
     * Does nothing for a missing, finishing or destroyed host. Otherwise it configures the shared
     * AccountLoginHelper, starts verification, and then registers the listener for the result.
     */
    private void verifyPassword(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        LogUtils2.debug(TAG, "<verifyPasswordInfo>");
        try {
            AccountLoginHelper accountHelper = AccountLoginHelper.getInstance();
            accountHelper.setVerifyParams(1, "com.android.notes", activity, "");
            accountHelper.startVerify();
            if (passwordVerifyListener == null) {
                passwordVerifyListener = new OnPasswordInfoVerifyListener() {
                    @Override
                    public void onPasswordInfoVerifyResult(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int state = object.optInt("stat");
                            // Only an explicit stat of -1 clears the flag. Any other stat, and
                            // also a parse failure, marks the account verified.
                            if (state == -1) {
                                accountVerified.set(false);
                            } else if (state == 0) {
                                accountVerified.set(true);
                            } else {
                                accountVerified.set(true);
                            }
                        } catch (Exception e) {
                            accountVerified.set(true);
                            LogUtils2.logException(TAG, "parsePasswordInfoError:", e);
                        }
                        accountHelper.removePasswordVerifyListener(passwordVerifyListener);
                    }
                };
            }
            accountHelper.addPasswordVerifyListener(passwordVerifyListener);
        } catch (Exception e) {
            LogUtils2.logException(TAG, "verifyPasswordInfo failed", e);
        }
    }

    /**
     * The text depends on the state. 0 gives the login_success title with the add-account message,
     * 10115 gives only the login_request title, and 20002 or 441 gives the failure prompt with the
     * add-account message. Any other state shows only the buttons. Both buttons dismiss through
     * DialogTitleUtils and finish this activity, and the positive button also starts the login
     * flow on the host.
     */
    private void showLoginDialog(final Activity activity, final int state) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(activity, -2);
        if (state == 0) {
            builder.setTitleText(getBrandString(activity, R.string.login_success));
            builder.setMessageText(getBrandString(activity, R.string.user_bbk_account_add));
        } else if (state == 10115) {
            builder.setTitleText(getBrandString(activity, R.string.login_request));
        } else if (state == 20002 || state == 441) {
            builder.setTitleText(getBrandString(activity, R.string.account_failure_prompt));
            builder.setMessageText(getBrandString(activity, R.string.user_bbk_account_add));
        }
        LogUtils2.debug(TAG, "<accountLoginDialog>");
        builder.setPositiveButton(R.string.account_login_button,
                (dialog, which) -> {
                    DialogTitleUtils.dismissDialog((Dialog) dialog, activity);
                    AccountLoginHelper.getInstance().startLogin(activity.getPackageName(), "login", "1", activity);
                    ShorthandBridgeActivity.this.finish();
                }).
                setNegativeButton(R.string.no_turn,
                        (dialog, which) -> {
                            DialogTitleUtils.dismissDialog((Dialog) dialog, activity);
                            ShorthandBridgeActivity.this.finish();
                        }).
                setCancelable(true);
        VDialog loginDialog = builder.create();
        DialogTitleUtils.showDialog(loginDialog, activity);
        // The dismiss listener finishes this activity on any dismissal, including a cancel, since
        // the dialog is cancelable.
        loginDialog.setOnDismissListener(dialog -> ShorthandBridgeActivity.this.finish());
        // The positive button color is replaced only when the theme color manager reports theme
        // colors as disabled.
        if (!ThemeColorManager.getInstance().isThemeColorEnabled()) {
            loginDialog.getButton(-1)
                    .setTextColor(ContextCompat.getColor(activity, R.color.agree_button_text_color));
        }
    }

    /**
     * The update button runs verifyPassword on the host and then finishes this activity. Unlike
     * the login dialog, its positive button color is replaced unconditionally.
     */
    public void showAccountExpiredDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LogUtils2.debug(TAG, "<accountExpiredDialog>");
        VDialog expiredDialog = new DialogBuilder(activity, -2).setTitle(R.string.account_failure_prompt)
                .setMessage(R.string.account_failure)
                .setPositiveButton(R.string.account_update,
                        (dialog, which) -> {
                            DialogTitleUtils.dismissDialog((Dialog) dialog, activity);
                            verifyPassword(activity);
                            ShorthandBridgeActivity.this.finish();
                        })
                .setNegativeButton(R.string.no_turn,
                        (dialog, which) -> {
                            DialogTitleUtils.dismissDialog((Dialog) dialog, activity);
                            ShorthandBridgeActivity.this.finish();
                        })
                .setCancelable(true)
                .create();
        DialogTitleUtils.showDialog(expiredDialog, activity);
        expiredDialog.getButton(-1).setTextColor(ContextCompat.getColor(activity, R.color.agree_button_text_color));
    }

    /**
     * Allows at most one outstanding request. The result goes to handleAccountState with the same
     * host activity.
     */
    private void requestAccountInfo(Activity activity) {
        if (activity == null) {
            return;
        }
        if (accountRequest == null) {
            accountRequest = BBKAccountManager.getInstance().getAccountInfoForResult(false, null, info -> handleAccountState(activity, info));
        }
    }

    /**
     * Explicitly targets Shorthand2x2AppWidgetProvider whatever appWidgetSize is, and carries the
     * widget id and needPlayAnim. It is called after a text save and from onDestroy in camera
     * mode.
     */
    private void sendLogoAnimation() {
        LogUtils2.debug(TAG, "<sendPlayAppwidgetLogoAnima> appwidgetId:" + appWidgetId);
        Intent updateIntent = new Intent(this, Shorthand2x2AppWidgetProvider.class);
        updateIntent.setAction("com.android.notes.action.shorthand.PLAY_LOGO_ANIMA");
        updateIntent.putExtra("needPlayAnim", needPlayAnim);
        updateIntent.putExtra("appWidgetId", appWidgetId);
        sendBroadcast(updateIntent);
    }

    /**
     * An intent with a component set reaches only that component, so the same action is sent once
     * to each provider class.
     */
    private void notifyWidgetsUpdated() {
        LogUtils2.debug(TAG, "<notifyShorthandUpdate>");
        Intent updateIntent = new Intent("com.android.notes.action.SHORTHAND_UPDATE");
        updateIntent.setComponent(new ComponentName(this, Shorthand2x2AppWidgetProvider.class));
        sendBroadcast(updateIntent);
        Intent updateintent2 = new Intent("com.android.notes.action.SHORTHAND_UPDATE");
        updateintent2.setComponent(new ComponentName(this, ShorthandAppWidgetProvider.class));
        sendBroadcast(updateintent2);
    }

    /**
     * Builds the cancelable card dialog and restores the saved draft. It wires up the confirm
     * button, the editor action and a text watcher, applies colors, and shows the dialog. Then it
     * schedules hiding the soft keyboard 400 ms later and installs the insets listener.
     */
    private void showInputDialog() {
        cardView = (CardView) View.inflate(this, R.layout.input_shorthand_text_dialog, null);
        editText = cardView.findViewById(R.id.note_content_et);

        TextView editTextCountTv = cardView.findViewById(R.id.edit_text_count_text_view);
        confirmButton = cardView.findViewById(R.id.confirm_button);

        TextSizeUtils.limitFontLevel(5, editText, editTextCountTv, confirmButton);
        dialog = new DialogBuilder(this, -1).setView(cardView).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Keep the typed text as a draft when the dialog goes away
        dialog.setOnDismissListener(inputDialog -> {
            String inputText = editText.getText().toString().trim();
            NotesUtils.saveString(getBaseContext(), "shorthand_draft", inputText);
            // The activity finishes 400 ms after the dialog is dismissed, not at once.
            getWindow().getDecorView().postDelayed(() -> ShorthandBridgeActivity.this.finish(), 400);
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.getDecorView().setTag("vivoadjustanimations");
        // The confirm button is debounced with isFastClick. The event is reported after
        // saveTextShorthand returns, including when that method returned early.
        confirmButton.setOnClickListener(view -> {
            if (StaticUtils.isFastClick()) {
                return;
            }
            saveTextShorthand(dialog, editText);
            BuriedPointReporter.reportEvent("040|80|2|10", true, "btm_name", "1");
        });

        String content = NotesUtils.getStringPref(this, "shorthand_draft");
        // The cursor and selection-handle drawable accessors exist only from API 29, hence the
        // version guard. On older versions the default tints stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable drawableLeft = editText.getTextSelectHandleLeft();
            int color = ColorTable.highlightColor;
            drawableLeft.setTint(color);
            editText.getTextSelectHandleRight().setTint(color);
            Drawable cursorDrawable = editText.getTextCursorDrawable();
            cursorDrawable.setTint(color);
            editText.setTextCursorDrawable(cursorDrawable);
            Drawable selectHandleDrawable = editText.getTextSelectHandle();
            selectHandleDrawable.setTint(color);
            editText.setTextSelectHandle(selectHandleDrawable);
        }
        // Caps input at 500 characters, so the counter reaches at most "500/500".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Editor action code 6 saves just like the confirm button, but without the fast-click
            // check or the event report.
            if (6 == i) {
                saveTextShorthand(dialog, editText);
                return true;
            }
            return false;
        });
        // On every change it updates the counter, the text size, the talkback description and the
        // enabled states, and it stores the untrimmed text as the draft.
        TextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                int inputLength = s.length();
                // The length filter caps the text at 500, so this is true exactly at 500. For
                // example, 500 characters show "500/500" and disable the counter view.
                boolean isOverLimit = inputLength >= 500;

                String remaining = String.format(Locale.getDefault(), "%d/%d", inputLength, 500);
                // An empty field uses 13 sp, for the hint, and any text uses 14 sp. The font level
                // limit is applied again after each size change.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.isEmpty(s)
                        ? 13.0F : 14.0F);
                TextSizeUtils.limitFontLevel(5, editText);
                editTextCountTv.setText(remaining);
                Context context = getBaseContext();
                // If getBaseContext is null, the counter gets an empty content description.
                String contentDesc = (context != null) ? context.getResources()
                        .getQuantityString(R.plurals.limit_count_text_talk_back, inputLength, inputLength)
                        : "";
                editTextCountTv.setContentDescription(contentDesc);
                editTextCountTv.setEnabled(!isOverLimit);
                // The check is on the untrimmed text, so spaces alone enable the button, while
                // saveTextShorthand still ignores them.
                confirmButton.setEnabled(!TextUtils.isEmpty(s));
                NotesUtils.saveString(ShorthandBridgeActivity.this, "shorthand_draft", s.toString());
            }
        };
        // The watcher is added before setText, so restoring the draft runs it once and initializes
        // the counter, the button state and the text size.
        editText.addTextChangedListener(textWatcher);
        editText.setText(content);
        editText.requestFocus();
        // Puts the caret after the restored draft.
        editText.setSelection(editText.length());
        applyThemeColors(cardView);
        dialog.show();
        // The delayed call checks for finishing or destroyed first, so it is harmless if the
        // dialog has already closed.
        getWindow().getDecorView().postDelayed(() -> hideInputMethod(), 400);
        fixWindowInsets();
    }

    /** @noinspection RedundantIfStatement*/
    private void applyThemeColors(View view) {
        EditText editText = view.findViewById(R.id.note_content_et);
        TextView limitTextView = view.findViewById(R.id.edit_text_count_text_view);
        TextView confirmBtn = view.findViewById(R.id.confirm_button);
        CardView cardView = view.findViewById(R.id.shorthand_input_note_wrapper);
        RelativeLayout layout = view.findViewById(R.id.input_shorthand_text_dialog_layout);

        boolean isLauncher = (this.colorMode == 1
                || this.colorMode == 2);

        ExportColorParameter colors = loadThemeColors();

        if (DisplayUtils.isExportProject()) {
            if (colors.mode == 1
                    || colors.mode == 2) {
                isLauncher = true;
            } else {
                isLauncher = false;
            }
        }

        // Export builds take text, hint, cursor and background from the theme palette, but the
        // confirm button's stroke still uses foreColor.
        if (isLauncher) {
            if (DisplayUtils.isExportProject()) {
                limitTextView.setTextColor(colors.secondaryTextColor);
                editText.setHintTextColor(colors.secondaryTextColor);
                editText.setTextColor(colors.textColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Drawable cursorDrawable = editText.getTextCursorDrawable();
                    cursorDrawable.setColorFilter(colors.accentColor, PorterDuff.Mode.SRC_ATOP);
                    editText.setTextCursorDrawable(cursorDrawable);
                }
                Drawable confirmBg = confirmBtn.getBackground();
                // The 3 dp stroke is applied only when the background is a GradientDrawable. Other
                // backgrounds are left as they are.
                if (confirmBg != null && confirmBg instanceof GradientDrawable) {
                    ((GradientDrawable)confirmBg).setStroke(DisplayUtils.dpToPx(3.0F), foreColor);
                    confirmBtn.setBackground(confirmBg);
                }
                confirmBtn.setTextColor(colors.accentColor);
                cardView.setCardBackgroundColor(colors.backgroundColor);
                layout.setBackgroundColor(colors.backgroundColor);
            } else {
                limitTextView.setTextColor(foreColor);
                limitTextView.setAlpha(0.4F);
                editText.setHintTextColor(foreColor);
                editText.setTextColor(foreColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Drawable cursorDrawable = editText.getTextCursorDrawable();
                    cursorDrawable.setColorFilter(foreColor, PorterDuff.Mode.SRC_ATOP);
                    editText.setTextCursorDrawable(cursorDrawable);
                }
                Drawable confirmBg = confirmBtn.getBackground();
                if (confirmBg != null && confirmBg instanceof GradientDrawable) {
                    ((GradientDrawable)confirmBg).setStroke(DisplayUtils.dpToPx(3.0F), foreColor);
                    confirmBtn.setBackground(confirmBg);
                }
                confirmBtn.setTextColor(foreColor);
                cardView.setCardBackgroundColor(colors.cardColor);
            }
        } else {
            limitTextView.setTextColor(getColor(R.color.color_note_shortcut_text_pressed));
            // Alpha is restored to 1 so that a 0.4 set by an earlier call in the launcher branch
            // does not carry over when this method runs again.
            limitTextView.setAlpha(1F);
            editText.setHintTextColor(getColor(R.color.color_edit_text_hint));
            editText.setTextColor(getColor(R.color.color_text_primary));
            Drawable confirmBg = confirmBtn.getBackground();
            if (confirmBg != null && confirmBg instanceof GradientDrawable) {
                ((GradientDrawable)confirmBg).setStroke(DisplayUtils.dpToPx(3.0F), getColor(R.color.shorthand_recognize_confirm_bg_color));
                confirmBtn.setBackground(confirmBg);
            }
            confirmBtn.setTextColor(getColor(R.color.shorthand_confirm_text_color));
            cardView.setCardBackgroundColor(getColor(R.color.color_background));
            layout.setBackgroundColor(getColor(R.color.color_background));
        }
    }

    /**
     * Runs from a delayed post, so it skips work once the activity is finishing or destroyed. The
     * controller is obtained for the activity window with editText as the view.
     */
    private void hideInputMethod() {
        if (!isFinishing() && !isDestroyed()) {
            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), editText);
            if (!(insetsController == null)) {
                insetsController.hide(WindowInsetsCompat.Type.ime());
            }
        }
    }

    /**
     * Chooses the provider from appWidgetSize: 0, which is also the value when the extra was
     * missing, targets ShorthandAppWidgetProvider, and any other value targets the 2x2 provider.
     * The activity finishes right after sending, without a transition animation.
     */
    private void startVoiceInput() {
        Intent intent = new Intent("com.android.notes.action.shorthand.VOICE_RECOGNIZE");
        intent.putExtra("appWidgetId", appWidgetId);
        if (appWidgetSize == 0) {
            intent.setComponent(new ComponentName(this, ShorthandAppWidgetProvider.class));
        } else {
            intent.setComponent(new ComponentName(this, Shorthand2x2AppWidgetProvider.class));
        }
        LogUtils2.verbose(TAG, "<startVoiceInput> wId: " + appWidgetId + " " + intent.getClass());
        sendBroadcast(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The flag selects between the two warning messages. The neutral button has no listener of its
     * own, and any dismissal finishes the activity 400 ms later.
     */
    private void showWarningDialog(boolean showTalkbackTitle) {
        new DialogBuilder(this, -2)
                .setTitle(R.string.notes_permission_dialog)
                .setMessage(showTalkbackTitle ? R.string.permission_fail_warning : R.string.permission_warning)
                .setNeutralButton(R.string.demo_width_permission_btn,
                        null)
                .setCancelable(true)
                .setOnDismissListener(dialog -> {
                    ShorthandBridgeActivity.this.getWindow().getDecorView().postDelayed(() -> ShorthandBridgeActivity.this.finish(), 400);
                }).create().show();
    }

}
