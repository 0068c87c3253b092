/*
 * Shows a quick-note editor that grows out of a card whose height and vertical position come from
 * the launching intent, and shrinks back into that card when closed. initView turns the intent
 * extras and screen size into a starting and an ending bottom margin, restores the draft text from
 * preferences and registers the receiver. startEnterAnimation then animates the root layout's
 * height and bottom margin from the card geometry to the full geometry. startExitAnimation saves
 * the draft and plays the reverse, finishing the activity when it ends. The more menu either saves
 * the text as a note through NoteSaver or clears it.
 */
package com.android.notes.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.notesave.NoteSaveSource;
import com.android.notes.notesave.NoteSaver;
import com.android.notes.notesbill.HiboardService;
import com.android.notes.utils.AnalyticsUtils;
import com.android.notes.utils.ContextUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.PreferenceUtils;
import com.vivo.app.VivoContextListDialog;
import com.vivo.common.blur.BlurRenderView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fields are filled in initView and then read by both animations, so initView must run before
 * either animation is built.
 */
public class EditActivity extends Activity{
    private static final String TAG = "EditActivity";

    /**
     * Preference file and key for the draft text: initView reads it and saveDraft writes it.
     */
    private static final String HIBOARD_PREFERENCE = "hiboard_preference";
    private static final String SKETCH_TEXT = "sketch_text";

    /**
     * Both startEnterAnimation and startExitAnimation assign new instances to this field and to
     * the alpha animators, so cancelAnimators only reaches the most recently started ones.
     */
    private ValueAnimator heightAnimator;
    private ObjectAnimator fadeAnimator;
    private ObjectAnimator rootAlphaAnimator;
    private ValueAnimator backgroundAlphaAnimator;

    private ObjectAnimator pendingAnimator;

    private ObjectAnimator secondaryAnimator;

    private ObjectAnimator editAlphaAnimator;

    private EditText contentEditText;
    private LinearLayout rootLayout;
    private ImageButton moreButton;
    private TextView finishButton;
    private LinearLayout bottomBackground;
    private Interpolator expandInterpolator;
    private Interpolator collapseInterpolator;
    /**
     * Durations in milliseconds. On exit the edit text fades from 50 to 200 ms (150 - 100 delay,
     * 150 long), while the root and background fade from 150 to 350 ms, ending together with the
     * 350 ms collapse.
     */
    private final int expandDuration = 350; //展开
    private final int fadeDuration = 200; //渐显
    private final int hideDuration = 200; //渐隐
    private final int delayDuration = 150; //延迟

    private int editTextWidth; //输入框的宽度
    /**
     * Defaults of 100 and 1500 px apply when the intent lacks the extras.
     */
    private int textViewHeight = 0; //点击的TextView的高度
    private int cardBottomMargin = 0; //rootLayout设置的最初margin，底部margin
    private int cardYPosition = 0; //点击的TextView的Y坐标
    private int fullHeight; //EditText中输入框的完整高度，可以理解为完全展开后的高度

    private final int initialOffset = 0; //原始偏移量
    //完全展开后rootLayout的底部margin
    private int editTextFinalMargin = 0;
    /**
     * A new dialog is built on each showMoreMenu call and kept here so the item listener can
     * dismiss it.
     */
    private VivoContextListDialog contextListDialog;
    /**
     * Created lazily on the first non-empty save and reused by every later NoteSaver.
     */
    private NoteSaver.Callback saveCallback;
    private HomeKeyReceiver homeKeyReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.debug(TAG, "---onCreate---");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_hiboard_edit);
        // Order matters: startEnterAnimation reads the geometry from initView and the
        // interpolators from initInterpolators.
        initView();
        initInterpolators();
        startEnterAnimation();
    }

    /**
     * Wires the buttons, works out the card geometry, restores the draft, applies the starting
     * layout and hooks up the wallpaper, the receiver and the text watcher.
     */
    private void initView() {
        LogUtils.debug(TAG, "---initView---");
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        contentEditText = (EditText) findViewById(R.id.hiboard_edit);
        moreButton = (ImageButton) findViewById(R.id.btn_more);
        finishButton = (TextView) findViewById(R.id.btn_finish);
        bottomBackground = (LinearLayout) findViewById(R.id.bottom_background_layout);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug(TAG, "click more btn");
                hideInputKeyboard();
                showMoreMenu();
            }
        });

        textViewHeight = getIntent().getIntExtra("textview_height", 100);
        cardYPosition = getIntent().getIntExtra("textview_y_position", 1500);
        // Bottom margin that puts the card's bottom edge where the tapped view's bottom was; e.g.
        // a 2340 px screen, height 100 and y 1500 give 2340 - 100 - 1500 = 740.
        cardBottomMargin = DisplayUtils.getInstance().getScreenHeight() - textViewHeight - cardYPosition;
        fullHeight = getResources().getDimensionPixelSize(R.dimen.hiboard_edit_activity_whole_height);
        // Bottom margin of the fully expanded layout, leaving room for the navigation bar; e.g.
        // 2340 - 1200 full height - 130 bar = 1010.
        editTextFinalMargin = DisplayUtils.getInstance().getScreenHeight() - fullHeight - DisplayUtils.getNavigationBarHeight(getApplicationContext());
        editTextWidth = contentEditText.getMeasuredWidth();
        LogUtils.debug(TAG, "initView, hiboardCardHeight=" + textViewHeight
                + ", hiboardCardY=" + cardYPosition
                + ", hiboardCardMargin=" + cardBottomMargin
                + ", editTextFinalMargin=" + editTextFinalMargin);
        String sketchText = (String) PreferenceUtils.getPreference(NotesApplication.getInstance(), HIBOARD_PREFERENCE, SKETCH_TEXT, "");
        LogUtils.info(TAG, "initView sketchText=" + sketchText);
        // The watcher is attached only at the end of this method, so restored text does not pass
        // through it; the empty case hides the more button here directly, and the cursor goes to
        // the end of restored text.
        if (sketchText != null && !"".equals(sketchText)) {
            contentEditText.setText(sketchText);
            contentEditText.setSelection(contentEditText.getText().length());
        } else {
            setClearButtonVisible(false);
        }

        // Starts the layout at the card's geometry so the enter animation grows from the tapped
        // card.
        LinearLayout.LayoutParams rootLayoutLp = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        rootLayoutLp.bottomMargin = cardBottomMargin;
        rootLayout.setLayoutParams(rootLayoutLp);
        contentEditText.setHeight(textViewHeight);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug(TAG, "click finish btn");
                startExitAnimation();
            }
        });
        // Without the storage permission the request is posted 100 ms later through a weak
        // reference, so a destroyed activity is not held by the pending post;
        // onRequestPermissionsResult applies the wallpaper once granted.
        if (PermissionUtils.hasWriteStoragePermission(this)) {
            setWallpaperBackground();
        } else {
            getWindow().getDecorView().postDelayed(new ActivityWeakRunnable(this), 100);
        }

        // The close-system-dialogs broadcast carries a reason extra that HomeKeyReceiver inspects.
        // It is registered on the application context, so onDestroy unregisters it there too.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeKeyReceiver = new HomeKeyReceiver();
        getApplicationContext().registerReceiver(homeKeyReceiver, filter);
        contentEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Options are matched by their displayed text, not by position. Cancel only falls through to
     * the dismiss that every choice reaches.
     */
    private void showMoreMenu() {
        final ArrayList<String> optionsArray = new ArrayList<>();
        final String saveText = getString(R.string.saved_as_a_note);
        final String clearText = getString(R.string.btn_clear);
        final String cancelText = getString(R.string.dialog_del_cancle);
        optionsArray.add(saveText);
        optionsArray.add(clearText);
        optionsArray.add(cancelText);
        contextListDialog = new VivoContextListDialog(this, optionsArray);
        contextListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Object optionObj = adapterView.getItemAtPosition(position);
                String optionStr = (String) optionObj;
                if (TextUtils.equals(optionStr, saveText)) {
                    // When ContextUtils.isFirstSaveTipsShown returns true the tips dialog is shown
                    // and saving waits for its button; otherwise the note is saved at once.
                    if (ContextUtils.isFirstSaveTipsShown(EditActivity.this)) {
                        showFirstSaveTips();
                    } else {
                        saveAsNote();
                    }
                } else if (TextUtils.equals(optionStr, clearText)) {
                    LogUtils.debug(TAG, "click clear btn");
                    // Clearing goes through the text watcher, which hides the more button for
                    // empty text.
                    contentEditText.setText("");
                    AnalyticsUtils.trackEvent("034|003|01|040", true);
                } else if (TextUtils.equals(optionStr, cancelText)) {
                }
                contextListDialog.dismiss();
            }
        });
        contextListDialog.setCanceledOnTouchOutside(true);
        contextListDialog.setOwnerActivity(this);
        // Showing a dialog for a finishing activity is skipped.
        if (!isFinishing()) {
            contextListDialog.show();
        }
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way out: it records the
     * flag through ContextUtils, dismisses and saves, but only if the activity is not finishing.
     */
    private void showFirstSaveTips() {
        AlertDialog saveTipsDialog = new AlertDialog.Builder(this, R.style.StyleAlertDialog)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.first_save_as_note_tips))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.bill_know),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!isFinishing()) {
                                    ContextUtils.setFirstSaveTipsShown(EditActivity.this);
                                    dialog.dismiss();
                                    saveAsNote();
                                }
                            }
                        }).create();
        if (!isFinishing()) {
            saveTipsDialog.show();
        }
    }

    /**
     * Empty text saves nothing and shows no toast. Each call uses a fresh NoteSaver with the
     * shared callback; failures are silent and success shows a toast.
     */
    private void saveAsNote() {
        String textContent = contentEditText.getText().toString();
        if (!TextUtils.isEmpty(textContent)) {
            NoteSaver noteSaver = new NoteSaver(this, 0);
            if (saveCallback == null) {
                saveCallback = new NoteSaver.Callback() {
                    @Override
                    public void onSaveFail() {

                    }

                    @Override
                    public void onSaveSuccess() {
                        Toast.makeText(EditActivity.this, NotesApplication.getInstance().getString(R.string.already_saved_as_a_note),
                                Toast.LENGTH_SHORT).show();
                    }
                };
            }
            noteSaver.setCallback(saveCallback);
            noteSaver.setSource(NoteSaveSource.SOURCE_DEFAULT);
            noteSaver.setNoteInfo("", "", "");
            noteSaver.getNoteData().setText(textContent);
            // The new note carries only the typed text, with empty note info, the default source
            // and the synced flag set.
            noteSaver.getNoteData().setSynced(true);
            noteSaver.start(false);
        }
    }

    /**
     * A copy of the wallpaper bitmap, not the wallpaper's own, is set as the bottom background and
     * then passed with its width and height to BlurRenderView.a. With no wallpaper drawable the
     * background stays as the layout defines it.
     */
    private void setWallpaperBackground() {
        // 设置背景为壁纸
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(NotesApplication.getInstance());
        if (wallpaperManager.getDrawable() != null) {
            Bitmap bkgBitmap = ((BitmapDrawable)wallpaperManager.getDrawable().mutate()).getBitmap();
            Bitmap bkgBitmapBak = bkgBitmap.copy(bkgBitmap.getConfig(), bkgBitmap.isMutable());
            bottomBackground.setBackground(new BitmapDrawable(bkgBitmapBak));
            BlurRenderView.a(bkgBitmapBak, bkgBitmapBak.getWidth(), bkgBitmapBak.getHeight(), 250, 0.6f);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 126 is handled. A grant applies the wallpaper; a denial or empty
        // results show the permission dialog instead.
        switch (requestCode) {
            case 126:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.debug(TAG, "===onRequestPermissionsResult == get the permission!");
                    setWallpaperBackground();
                } else {
                    LogUtils.debug(TAG, "===onRequestPermissionsResult == permission denied");
                    PermissionUtils.showPermissionDialog(this, 0);
                }
                break;
            default:
                break;
        }
    }

    //初始化插值器和Path插值器
    private void initInterpolators() {
        // Cubic Bezier curves with control points (0.15, 0.9) and (0.20, 1.0) for expanding and
        // (0.20, 0.9) and (0.25, 1.0) for collapsing: both rise quickly and settle slowly.
        expandInterpolator = new PathInterpolator(0.15f, 0.9f, 0.20f, 1.0f);
        collapseInterpolator = new PathInterpolator(0.20f, 0.9f, 0.25f, 1.0f);
    }

    // 开始展开动画
    private void startEnterAnimation() {
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentEditText.getLayoutParams();
        final LinearLayout.LayoutParams rootLayoutLp = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        // For animated value t the height is fullHeight - (1 - t) * heightDelta and the margin is
        // (1 - t) * marginDelta + editTextFinalMargin, so t = 0 gives the card geometry and t = 1
        // the full one. With 100 and 1200 height and margins 740 and 1010, t = 0.5 gives height
        // 650 and margin -135 + 1010 = 875.
        final int heightDelta = fullHeight - textViewHeight;
        final int marginDelta = cardBottomMargin - editTextFinalMargin;
        heightAnimator = ValueAnimator.ofFloat(0f, 1f);
        heightAnimator.setInterpolator(expandInterpolator);
        heightAnimator.setDuration(expandDuration);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator heightAnimator) {
                Object object = heightAnimator.getAnimatedValue();
                if (object != null) {
                    float heightAnimValue = (float) object;
                    int height = (int) (fullHeight - (1 - heightAnimValue) * heightDelta);
                    int margin = (int) ((1 - heightAnimValue) * marginDelta) + editTextFinalMargin;
                    // The root layout's params are changed in place; the layout request made
                    // through the edit text travels up to its parents.
                    rootLayoutLp.height = height;
                    rootLayoutLp.bottomMargin = margin;
                    contentEditText.requestLayout();
                } else {
                    // Without an animated value the layout falls back to full height with the
                    // card's bottom margin.
                    restoreLayout();
                }
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.debug(TAG, "---start AnimationEnd, show keyboard---");
                // The keyboard is requested only once the expansion has ended.
                showInputKeyboard();
                AnalyticsUtils.trackEvent("034|002|01|040", true);
            }
        });

        rootAlphaAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0f, 1f);
        rootAlphaAnimator.setDuration(fadeDuration);

        // Maps 0..1 onto the drawable's 0..255 alpha, e.g. 0.5 becomes 127; a missing background
        // is skipped.
        backgroundAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        backgroundAlphaAnimator.setDuration(fadeDuration);
        backgroundAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator backgroundAlphaAnimator) {
                Object object = backgroundAlphaAnimator.getAnimatedValue();
                if (object != null) {
                    float alpha = (float) object;
                    if (bottomBackground.getBackground() != null) {
                        bottomBackground.getBackground().setAlpha((int) (alpha * 255));
                    }
                }
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // Height and both fades start together; the fades finish at 200 ms and the expansion at
        // 350 ms.
        animatorSet.playTogether(heightAnimator, rootAlphaAnimator, backgroundAlphaAnimator);
        animatorSet.start();
    }

    // 开始收起动画
    private void startExitAnimation() {
        // The draft is saved before anything animates, so the text is kept even if the activity
        // goes away before the collapse ends.
        saveDraft();
        hideInputKeyboard();
        final LinearLayout.LayoutParams rootLayoutLp = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        LogUtils.debug(TAG, "initFinishAnimator origin rootLayoutLp height=" + rootLayoutLp.height
                + ", rootLayoutLp margin=" + rootLayoutLp.bottomMargin);
        final int heightDelta = fullHeight - textViewHeight;
        //收起的时候应该是反的
        final int marginDelta = editTextFinalMargin - cardBottomMargin;
        heightAnimator = ValueAnimator.ofFloat(0f, 1f);
        heightAnimator.setInterpolator(collapseInterpolator);
        heightAnimator.setDuration(expandDuration);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator heightAnimator) {
                Object object = heightAnimator.getAnimatedValue();
                if (object != null) {
                    float heightAnimValue = (float) object;
                    int height = (int) ((1 - heightAnimValue) * heightDelta) + textViewHeight;
                    int margin = (int) ((1 - heightAnimValue) * marginDelta) + cardBottomMargin;
                    rootLayoutLp.height = height;
                    rootLayoutLp.bottomMargin = margin;
                    rootLayout.requestLayout();
                }
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.debug(TAG, "---finish AnimationEnd, finish activity---");
                // Finishing waits for the collapse to end; finish() then suppresses the window
                // transition.
                finish();
            }
        });

        rootAlphaAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 1f, 0f);
        rootAlphaAnimator.setStartDelay(delayDuration);
        rootAlphaAnimator.setDuration(hideDuration);

        editAlphaAnimator = ObjectAnimator.ofFloat(contentEditText, "alpha", 1f, 0f);
        // Starts 50 ms in, so the text fades out before the root layout and background do.
        editAlphaAnimator.setStartDelay(delayDuration - 100);
        editAlphaAnimator.setDuration(delayDuration);

        backgroundAlphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        backgroundAlphaAnimator.setStartDelay(delayDuration);
        backgroundAlphaAnimator.setDuration(hideDuration);
        backgroundAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator backgroundAlphaAnimator) {
                Object object = backgroundAlphaAnimator.getAnimatedValue();
                if (object != null) {
                    float alpha = (float) object;
                    if (bottomBackground.getBackground() != null) {
                        bottomBackground.getBackground().setAlpha((int) (alpha * 255));
                    }
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // All four run together; the height animator's end listener alone ends the activity.
        animatorSet.playTogether(heightAnimator, rootAlphaAnimator, backgroundAlphaAnimator, editAlphaAnimator);
        animatorSet.start();
    }

    //弹出软键盘
    private void showInputKeyboard() {
        if (contentEditText != null) {
            // The view is made focusable and focused first, because the input method shows the
            // keyboard for the focused view.
            contentEditText.setFocusable(true);
            contentEditText.setFocusableInTouchMode(true);
            contentEditText.requestFocus();
            LogUtils.debug(TAG, "-showInputKeyboard-");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(contentEditText, 0);
        }
    }

    //隐藏软键盘
    private void hideInputKeyboard() {
        LogUtils.debug(TAG, "-hideInputKeyBoard-");
        if (contentEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the edit text's window token, so it works whether or not the edit text has
            // focus.
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.warn(TAG, "---onPause---");
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "---onDestroy---");
        // Animators are cancelled first so their update listeners stop changing the layout of a
        // destroyed activity.
        cancelAnimators();
        try {
            // An exception from unregistering, such as for a receiver not registered, is ignored
            // so super.onDestroy still runs.
            getApplicationContext().unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void cancelAnimators() {
        DisplayUtils.cancelAnimator(heightAnimator);
        DisplayUtils.cancelAnimator(fadeAnimator);
        DisplayUtils.cancelAnimator(pendingAnimator);
        DisplayUtils.cancelAnimator(secondaryAnimator);
        DisplayUtils.cancelAnimator(rootAlphaAnimator);
        DisplayUtils.cancelAnimator(backgroundAlphaAnimator);
        DisplayUtils.cancelAnimator(editAlphaAnimator);
    }

    /**
     * Passing 0 for both transitions removes the window animation, leaving the collapse as the
     * only visible exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "---onResume---");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.debug(TAG, "---onRestart---");
    }

    /**
     * super is not called; the exit animation finishes the activity when it ends.
     */
    @Override
    public void onBackPressed() {
        LogUtils.debug(TAG, "---onBackPressed---");
        startExitAnimation();
    }

    /**
     * Full height with the card's bottom margin.
     */
    private void restoreLayout() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        lp.height = fullHeight;
        lp.bottomMargin = cardBottomMargin;
        rootLayout.requestLayout();
    }

    /**
     * Removes the more button entirely (GONE) when hidden, so the menu can only be reached while
     * there is text.
     */
    private void setClearButtonVisible(boolean shown) {
        moreButton.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    //监听输入情况
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // A length of 9999 or more is cut back to 9998 by deleting from index 9998 to the end;
        // e.g. a paste reaching 10050 keeps 9998 characters and shows a toast. The replace calls
        // this method again with 9998, below the limit, so it does not repeat.
        @Override
        public void afterTextChanged(Editable content) {
            if (content == null || TextUtils.isEmpty(content.toString())) {
                LogUtils.debug(TAG, "content is null, hide clear button");
                setClearButtonVisible(false);
            } else {
                setClearButtonVisible(true);
                int editable = content.length();
                if (editable >= 9999) {
                    contentEditText.getText().replace(9998, editable, "");
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.reach_max_words), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void saveDraft() {
        // Even empty text is written, so clearing the box and closing also empties the stored
        // draft; HiboardService is notified after each write.
        PreferenceUtils.putPreference(NotesApplication.getInstance(), HIBOARD_PREFERENCE, SKETCH_TEXT, contentEditText.getText().toString());
        HiboardService.notifyDraftSaved();
    }

    /**
     * Handles the close-system-dialogs broadcast: home saves the draft and finishes without the
     * collapse animation, while recent apps only saves it.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // String.valueOf turns a missing extra into "null", so broadcasts without a reason are
            // ignored.
            if (!String.valueOf(reason).equals("null")) {
                if ("homekey".equals(reason)) {
                    LogUtils.debug(TAG, "---homekey has touched---");
                    saveDraft();
                    finish();
                } else if ("recentapps".equals(reason)) {
                    LogUtils.debug(TAG, "---menukey has touched---");
                    saveDraft();
                }
            }
        }
    };

    /**
     * Holds the activity weakly; if it has been collected before the post runs, no permission is
     * requested.
     */
    private static final class ActivityWeakRunnable implements Runnable {

        private final WeakReference<Activity> activityRef;

        private ActivityWeakRunnable(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            final Activity activity = activityRef.get();
            if (activity != null) {
                PermissionUtils.requestRunningPermission(activity);
            }
        }
    }
}
