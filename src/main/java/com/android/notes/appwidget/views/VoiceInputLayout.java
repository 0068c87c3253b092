/*
 * Drives the voice-input panel of a home-screen widget: it shows live recognition text, a
 * sound-wave animation and error hints, and it sends broadcasts back to the widget providers. The
 * constructor reads the appWidgetSize attribute first, because initViews uses it to choose the 1x3
 * or 2x2 layout, and most later methods also branch on it. The widget host drives the panel
 * through the @RemotableViewMethod methods (onBeginningOfSpeech, showResult, recognizeEnd, the two
 * hint methods). Several of these end by flipping the parent ViewFlipper to its next child through
 * changedScene, after a delay. Colors come from a ColorParameter shared through the
 * ThemeColorManager singleton and are reapplied by updateSimpleModeColor on attach, on every
 * icon-color callback and on setAppwidgetId.
 */
package com.android.notes.appwidget.views;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.notes.R;
import com.android.notes.appwidget.Shorthand2x2AppWidgetProvider;
import com.android.notes.appwidget.ShorthandAppWidgetProvider;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.widget.SimpleTextWatcher;
import com.evmerel.widget.common.IVivoWidgetBase;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.soundwave.nonrealtime.VSoundWaveView;
import com.vivo.framework.themeicon.ThemeIconManager;

import theme.ThemeColorManager;

import logging.AppLogger;

import scene.ChangedSceneCallback;

import widget.AppWidgetUtils;
import widget.ColorParameter;
import widgetstyle.ExportColorParameter;

import vivo.app.themeicon.IconColorListener;

/**
 * The RemoteView annotation is what lets RemoteViews inflate this class inside a widget host, so
 * that the remotable setters below can be called on it.
 */
@RemoteViews.RemoteView public class VoiceInputLayout extends FrameLayout implements IVivoWidgetBase {
    private static final String TAG = "VoiceInputLayout";

    /**
     * Delay in milliseconds between showing a network or timeout hint and flipping to the next
     * scene.
     */
    private static final int INPUT_TIME_OUT = 2000;

    /**
     * Widget instance id received through setAppwidgetId and put into the PLAY_LOGO_ANIMA
     * broadcasts; it stays 0 until the host sets it.
     */
    private int appwidgetId;

    private TextView mRecognizeResultTV;
    private TextView mRecognizeHintTV;
    private IconColorListener mIconColorListener;
    private VSoundWaveView mVoiceAnimView;
    private TextView mGoNetworkView;
    private TextView mCancelRecognizeView;
    private HorizontalScrollView mHorizontalSV;
    private ScrollView mVerticalSV;
    private TextView mRecognizeHint;
    /**
     * 0 selects the 1x3 layout with horizontal scrolling, and 1 selects the 2x2 layout with
     * vertical scrolling. Any other nonzero value inflates the 2x2 layout but matches none of the
     * "== 1" branches, so resultChangeRunnable then sends no broadcast.
     */
    private int appWidgetSize;
    private ChangedSceneCallback mCallback;
    /**
     * Resolved lazily from the parent in changedScene, because the parent is not known while the
     * constructor runs.
     */
    private ViewFlipper mSceneChangeVF;

    public VoiceInputLayout(Context context) {
        this(context, null);
    }

    public VoiceInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The wrapped context is handed to super, so the getContext() call below already returns the
     * wrapped one. The TypedArray is recycled before initViews because only the size value is
     * needed from it.
     */
    public VoiceInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(AppWidgetUtils.wrapContext(context), attrs, defStyleAttr, defStyleRes);
        Context c = getContext();
        TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.VoiceInputLayout);
        appWidgetSize = ta.getInt(R.styleable.VoiceInputLayout_appWidgetSize, 0);
        ta.recycle();
        initViews();
    }

    /**
     * Builds an ExportColorParameter from the dynamic palette, using lighter tones by day and
     * swapping in night tones when night mode is on. goNetworkTextColor keeps its day tone in both
     * modes because the night block never reassigns it.
     */
    private ExportColorParameter assembleParameter() {
        Context context = getContext().getApplicationContext();
        ExportColorParameter exportColorParameter = new ExportColorParameter();

        boolean dynamicColorEnable = VThemeIconUtils.isMyDynamicColorEnable(context);
        int backgroundColor =
                VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_95);
        int resultTextColor =
                VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_40);
        int hintTextColor =
                VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_50);
        int secondaryTextColor =
                VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_90);
        int goNetworkTextColor =
                VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        int soundWaveColor =
                VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);

        boolean nightMode = VThemeIconUtils.isNightMode(context);
        // Mode 2 is one of the two values that updateSimpleModeColor treats as simple mode, so
        // with dynamic color on, the per-role export colors are used. Otherwise the mode keeps
        // whatever ExportColorParameter starts with.
        if (dynamicColorEnable) {
            exportColorParameter.mode = 2;
        }
        // Night mode overrides five of the six colors computed above; all of them are then copied
        // into the parameter together.
        if (nightMode) {
            backgroundColor =
                    VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_20);
            resultTextColor =
                    VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_60);
            hintTextColor =
                    VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_60);
            secondaryTextColor =
                    VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_40);
            soundWaveColor =
                    VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_90);
        }

        exportColorParameter.backgroundColor = backgroundColor;
        exportColorParameter.resultTextColor = resultTextColor;
        exportColorParameter.hintTextColor = hintTextColor;
        exportColorParameter.secondaryTextColor = secondaryTextColor;
        exportColorParameter.goNetworkTextColor = goNetworkTextColor;
        exportColorParameter.soundWaveColor = soundWaveColor;

        return exportColorParameter;
    }


    /**
     * The report goes to the provider that matches the size, with type "1" for size 0 and "2"
     * otherwise. The cancel action itself is always sent explicitly to
     * Shorthand2x2AppWidgetProvider, whatever the size.
     */
    private void cancelVoiceRecognize() {
        reportEvent("040|80|4|10", "type", appWidgetSize == 0 ? "1" : "2");
        Intent intent = new Intent(getContext(), Shorthand2x2AppWidgetProvider.class);
        intent.setAction("com.android.notes.action.shorthand.CANCEL_VOICE_RECOGNIZE");
        getContext().sendBroadcast(intent);
    }

    @Override protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only changes to this view's own visibility count; an ancestor being hidden does not
        // reset the panel.
        if (changedView == this) {
            LogUtils2.warn(TAG, "<onVisibilityChanged> Visibility: " + visibility);
            if (visibility == View.GONE) {
                // The reset is delayed by 200 ms and is not cancelled if the panel becomes visible
                // again within that time, so a quick hide and show still clears the text.
                postDelayed(() -> resetDefaultState(), 200);
            }
        }
    }

    @Override public void onWidgetStateChange(int type, Bundle args) {
        // State type 11 cancels recognition only while the panel is shown; when it arrives with
        // the panel hidden, nothing is broadcast.
        if (type == 11 && getVisibility() == View.VISIBLE) {
            cancelVoiceRecognize();
        }
    }

    @Override
    public void onWidgetColorChange(String mode, Bundle args) {

    }
    /**
     * If the parent is not a ViewFlipper, or there is no parent yet, mSceneChangeVF stays null and
     * the lookup is retried on the next call.
     */
    private void changedScene() {
        LogUtils2.info(TAG, "changedScene mCallback =  " + mCallback);
        if (mSceneChangeVF == null) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent instanceof ViewFlipper) {
                mSceneChangeVF = (ViewFlipper) parent;
            }
        }
        int visibility = getVisibility();
        LogUtils2.info(TAG, "changedScene VoiceInputLayout  visibility =  " + visibility + ", mSceneChangeVF = " + mSceneChangeVF);
        // Delayed flips posted from the hint methods or from recognizeEnd are skipped once the
        // panel is GONE, so a stale callback cannot advance the flipper.
        if (mSceneChangeVF != null && visibility != View.GONE) {
            mSceneChangeVF.showNext();
        }
    }

    /**
     * Opens the general Settings screen. The resolveActivity check avoids
     * ActivityNotFoundException, and NEW_TASK is required because this context is not an Activity.
     */
    private void goToSettingNetwork() {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) { // 判断Intent是否有效
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * Inflates the layout that matches the size, wires the tap and click handlers, and applies the
     * initial text sizes.
     */
    @SuppressLint("ClickableViewAccessibility") private void initViews() {
        if (appWidgetSize == 0) {
            inflate(getContext(), R.layout.shorthand_1x3_voice_input_layout, this);
        } else {
            inflate(getContext(), R.layout.shorthand_2x2_voice_input_layout, this);
        }
        // The scroll views take every touch (their listeners return true), so a tap inside the
        // result area would never reach the layout's click listener; this detector turns a single
        // tap there into a cancel.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override public boolean onSingleTapUp(MotionEvent e) {
                cancelVoiceRecognize();
                return super.onSingleTapUp(e);
            }

        }, new Handler(Looper.getMainLooper()));

        mHorizontalSV = findViewById(R.id.horizontal_scroll_view);
        if (mHorizontalSV != null) {
            mHorizontalSV.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                return true;
            });
        }
        mVerticalSV = findViewById(R.id.vertical_scroll_view);
        if (mVerticalSV != null) {
            mVerticalSV.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                return true;
            });
        }
        mRecognizeResultTV = findViewById(R.id.recognize_result);
        // Each text change resizes and scrolls the result. When setText("") runs in
        // resetDefaultState, this watcher sets the size back to 11sp.
        mRecognizeResultTV.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // 12sp while text is present, 11sp when it is empty. TextSizeUtils then runs with
                // the same argument 5 that initViews uses for the other labels.
                mRecognizeResultTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, !TextUtils.isEmpty(s) ? 12f : 11f);
                TextSizeUtils.applyTextSize(getContext(), 5, mRecognizeResultTV);
                // Posting the scroll lets the new text be laid out first, so fullScroll reaches
                // the real end. The 1x3 panel shows the newest words on the right, the 2x2 panel
                // at the bottom.
                if (appWidgetSize == 0 && mHorizontalSV != null) {
                    mHorizontalSV.post(() -> mHorizontalSV.fullScroll(HorizontalScrollView.FOCUS_RIGHT));
                } else if (appWidgetSize == 1 && mVerticalSV != null) {
                    mVerticalSV.post(() -> mVerticalSV.fullScroll(ScrollView.FOCUS_DOWN));
                }
            }

        });
        mRecognizeHintTV = findViewById(R.id.recognize_hint_tv);
        mVoiceAnimView = findViewById(R.id.voice_anim_view);

        mGoNetworkView = findViewById(R.id.go_network_button);
        mGoNetworkView.setOnClickListener(clickListener);
        mCancelRecognizeView = findViewById(R.id.cancel_recognize_voice);
        mRecognizeHint = findViewById(R.id.recognize_hint);
        AccessibilityUtils.setAccessibleText(mCancelRecognizeView, getResources().getString(R.string.not_end));
        mCancelRecognizeView.setOnClickListener(clickListener);
        // The layout itself shares clickListener, so a tap anywhere outside the child buttons also
        // cancels.
        setOnClickListener(clickListener);

        TextSizeUtils.applyTextSize(getContext(), 5,
                mRecognizeHintTV, mGoNetworkView, mCancelRecognizeView, mRecognizeResultTV);
    }

    /**
     * Runs once recognition has ended. It asks the provider for this size to play its logo
     * animation for appwidgetId, with needPlayAnim added only for the 2x2 provider, and then flips
     * the scene.
     */
    private Runnable resultChangeRunnable = () -> {
        if (appWidgetSize == 0) {
            Intent intent = new Intent(getContext(), ShorthandAppWidgetProvider.class);
            intent.setAction("com.android.notes.action.shorthand.PLAY_LOGO_ANIMA");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
            getContext().sendBroadcast(intent);
        } else if (appWidgetSize == 1) {
            Intent intent = new Intent(getContext(), Shorthand2x2AppWidgetProvider.class);
            intent.setAction("com.android.notes.action.shorthand.PLAY_LOGO_ANIMA");
            intent.putExtra("needPlayAnim", true);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
            getContext().sendBroadcast(intent);
        }
        changedScene();
    };

    // Shared by the cancel button, the network button and the whole layout
    private View.OnClickListener clickListener = view -> {
        // Debounce: a click that isStaticUtils.isFastClick flags as too soon after the previous
        // one is dropped before any branch runs.
        if (StaticUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.cancel_recognize_voice) {
            cancelVoiceRecognize();
        } else if (id == R.id.go_network_button) {
            goToSettingNetwork();
        }
        // The layout is matched by identity rather than by id, so this check runs separately from
        // the id branches above.
        if (view == this) {
            cancelVoiceRecognize();
        }
    };

    /**
     * AppWidgetUtils builds the report intent, and the explicit component routes it to the 1x3
     * provider when the size is 0 and to the 2x2 provider otherwise.
     */
    private void reportEvent(String eventId, String... appendParams) {
        Intent intent = AppWidgetUtils.createReportIntent(eventId, true, appendParams);
        if (appWidgetSize == 0) {
            intent.setComponent(new ComponentName(getContext(), ShorthandAppWidgetProvider.class));
        } else {
            intent.setComponent(new ComponentName(getContext(), Shorthand2x2AppWidgetProvider.class));
        }
        getContext().sendBroadcast(intent);
    }

    public void setChangedSceneCallback(ChangedSceneCallback callback) {
    }

    /**
     * Callable from RemoteViews. Colors are refreshed here as well, so a host that only sets the
     * id still gets a colored panel.
     */
    @RemotableViewMethod
    public void setAppwidgetId(int appwidgetId) {
        this.appwidgetId = appwidgetId;
        updateSimpleModeColor();
    }

    /**
     * Returns the panel to its waiting state: the 2x2 panel keeps cancel visible and gets an 18dp
     * top padding, while the 1x3 panel hides cancel and keeps its current top padding. Both zero
     * the side padding, which undoes the 16dp that showResult adds on 2x2.
     */
    private void resetDefaultState() {
        boolean alreadyResetCancelVoiceVisibility = appWidgetSize == 1;
        if (alreadyResetCancelVoiceVisibility) {
            mCancelRecognizeView.setVisibility(VISIBLE);
        } else {
            mCancelRecognizeView.setVisibility(GONE);
        }

        mGoNetworkView.setVisibility(GONE);
        mRecognizeHintTV.setVisibility(GONE);
        mRecognizeResultTV.setText("");
        mRecognizeResultTV.setGravity(Gravity.CENTER);
        mRecognizeResultTV.setVisibility(VISIBLE);
        mRecognizeHint.setGravity(Gravity.CENTER);
        mRecognizeHint.setVisibility(VISIBLE);
        mRecognizeResultTV.setPadding(0, alreadyResetCancelVoiceVisibility ? AppWidgetUtils.dpToPx(getContext(), 18)
                    : mRecognizeResultTV.getPaddingTop(), 0, mRecognizeResultTV.getPaddingBottom());
        mVoiceAnimView.setVisibility(VISIBLE);
        mVoiceAnimView.stopSoundWaveAnim();
    }


    /**
     * Example: on 2x2 the result padding becomes (16dp, 0, 16dp, current bottom), and on 1x3 it
     * becomes (0, current top, 0, current bottom). setText then fires the watcher, which resizes
     * the text and scrolls to the end.
     */
    @RemotableViewMethod public void showResult(String string) {
        boolean toScroll = appWidgetSize == 0;
        if (appWidgetSize == 1) {
            mCancelRecognizeView.setVisibility(VISIBLE);
        }
        int paddingTop = toScroll ? mRecognizeResultTV.getPaddingTop() : 0;
        int paddingLeft = !toScroll ? AppWidgetUtils.dpToPx(getContext(), 16) : 0;
        int paddingRight = !toScroll ? paddingLeft : 0;
        mRecognizeResultTV.setPadding(paddingLeft, paddingTop, paddingRight, mRecognizeResultTV.getPaddingBottom());
        mRecognizeHint.setVisibility(GONE);
        mRecognizeResultTV.setGravity(Gravity.START);
        mRecognizeResultTV.setText(string);
    }

    /**
     * Hides the result and idle hint, shows the open-network text and button, hides cancel and
     * stops the wave. The wave view is removed on 1x3 and stays visible but still on 2x2, and the
     * scene flips INPUT_TIME_OUT (2000 ms) later.
     */
    @RemotableViewMethod public void showNetworkExceptionHint(int arg) {
        mRecognizeResultTV.setVisibility(GONE);
        mRecognizeHint.setVisibility(GONE);
        mRecognizeHintTV.setVisibility(VISIBLE);
        mRecognizeHintTV.setText(getContext().getString(R.string.hint_open_network));
        setAccessibilityInfo();
        mGoNetworkView.setVisibility(VISIBLE);
        mCancelRecognizeView.setVisibility(GONE);
        mVoiceAnimView.stopSoundWaveAnim();
        if (appWidgetSize == 0) {
            mVoiceAnimView.setVisibility(View.GONE);
        } else {
            mVoiceAnimView.setVisibility(View.VISIBLE);
        }
        postDelayed(() -> changedScene(), INPUT_TIME_OUT);
    }

    /**
     * Marks the hint as clickable for accessibility services. After 100 ms it sends a hover-enter
     * event from it, so that assistive tools are pointed at the new hint. Each call installs a
     * fresh delegate that replaces the previous one.
     */
    public void setAccessibilityInfo() {
        mRecognizeHintTV.setAccessibilityDelegate(new AccessibilityDelegate() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    info.setClickable(true);
                }
            }

        });
        mRecognizeHintTV.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecognizeHintTV.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 100);
    }

    /**
     * Works like the network hint, but cancel becomes INVISIBLE, keeping its space, and the
     * network button visibility is left as it was. The scene flips after INPUT_TIME_OUT.
     */
    @RemotableViewMethod public void showRecognitionTimeoutHint(int arg) {
        mRecognizeResultTV.setVisibility(GONE);
        mRecognizeHint.setVisibility(GONE);
        mRecognizeHintTV.setVisibility(VISIBLE);
        mRecognizeHintTV.setText(getContext().getString(R.string.hint_input_timeout));
        mCancelRecognizeView.setVisibility(INVISIBLE);
        if (appWidgetSize == 0) {
            mVoiceAnimView.setVisibility(View.GONE);
        } else {
            mVoiceAnimView.setVisibility(View.VISIBLE);
        }
        mVoiceAnimView.stopSoundWaveAnim();
        postDelayed(() -> changedScene(), INPUT_TIME_OUT);
    }

    @Override public String getWidgetDeepShortcutsData() {
        return null;
    }

    /**
     * Registration here is paired with unregistration in onDetachedFromWindow, so only attached
     * panels listen for icon color changes.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerIconColorObserver();
    }

    /**
     * Removing before posting restarts the one-second wait. For example, calls at 0 ms and 600 ms
     * produce one run, at 1600 ms.
     */
    @RemotableViewMethod public void recognizeEnd(int arg) {
        removeCallbacks(resultChangeRunnable);
        postDelayed(resultChangeRunnable, 1000);
    }

    @RemotableViewMethod public void changeNormalScene(int arg) {
        // Posted with zero delay, so the flip runs on a later looper pass instead of inside the
        // host's call.
        postDelayed(() -> changedScene(), 0);
    }

    /**
     * The 2x2 panel also makes cancel visible once speech starts.
     */
    @RemotableViewMethod public void onBeginningOfSpeech(int arg) {
        mVoiceAnimView.startSoundWaveAnim();
        if (appWidgetSize == 1) {
            mCancelRecognizeView.setVisibility(VISIBLE);
        }
    }

    @RemotableViewMethod public void onEndOfSpeech(int arg) {
        mVoiceAnimView.stopSoundWaveAnim();
    }

    @Override protected void onDetachedFromWindow() {
        // Error is caught as well as Exception, so a failure in the theme icon manager cannot stop
        // super.onDetachedFromWindow from running.
        try {
            if (mIconColorListener != null) {
                ThemeIconManager.getInstance().unregisterIconColorChangeListener(mIconColorListener);
                mIconColorListener = null;
            }
        } catch (Error | Exception e) {
            LogUtils2.errorWithException(TAG, "unregisterIconColorChangeListener error", e);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Applies the current icon colors right away, so the panel is colored before any change
     * callback, and then subscribes to later changes. The initial parameter passes true for both
     * flags, because the getters here supply no bright or mono values.
     */
    private void registerIconColorObserver() {
        int color = ThemeIconManager.getInstance().getIconForeColor();
        int mainColor = ThemeIconManager.getInstance().getIconMainColor();
        int backColor = ThemeIconManager.getInstance().getIconBackColor();
        int mode = ThemeIconManager.getInstance().getIconColorMode();

        LogUtils2.info(TAG, "init  onIconColorChanged mode:" + mode + ", backColor:" + backColor
            + ", foreColor:" + color + ", mainColor:" + mainColor);
        ColorParameter colorParameter = new ColorParameter(mode, backColor, color, mainColor, true, true);
        ThemeColorManager.getInstance().setColorParameter(colorParameter);
        updateSimpleModeColor();

        try {
            AppLogger.debug(TAG, "registerIconColorObserver mThemeIconManager != null");
            mIconColorListener = new IconColorListener() {

                @Override
                public void onIconColorChanged(int mode, int backColor, int foreColor, int mainColor, boolean isBackColorBright, boolean isMonoStyle) {
                    LogUtils2.info(TAG, "onIconColorChanged mode:" + mode +
                            ", backColor:" + Integer.toHexString(backColor) +
                            ", foreColor:" + Integer.toHexString(foreColor) +
                            ", mainColor:" + Integer.toHexString(mainColor) +
                            ", isBackColorBright:" + isBackColorBright +
                            ", isMonoStyle:" + isMonoStyle);
                    // The update is posted to the main looper, so the views are always touched on
                    // the UI thread, whichever thread delivers the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            ColorParameter colorParameter =
                                    new ColorParameter(mode, backColor, foreColor, mainColor, isBackColorBright,
                                            isMonoStyle);
                            ThemeColorManager.getInstance().setColorParameter(colorParameter);
                            updateSimpleModeColor();
                        }
                    });
                }
            };
            ThemeIconManager.getInstance().registerIconColorChangeListener(mIconColorListener);
        } catch (Error | Exception e) {
            LogUtils2.error(TAG, "registerIconColorObserver error" + e.getMessage());
        }
    }

    /**
     * Takes the shared ColorParameter, which export projects replace with assembleParameter's
     * result, and returns early when there is none.
     */
    public void updateSimpleModeColor() {
        ColorParameter colorParameter = ThemeColorManager.getInstance().getColorParameter();
        if (DisplayUtils.isExportProject()) {
            colorParameter = assembleParameter();
        }
        if (colorParameter == null) {
            LogUtils2.error(TAG, "updateSimpleModeColor == null do not update color ");
            return;
        }

        // Mode 1 or 2 selects simple mode. For example, an export project with dynamic color on
        // gets mode 2 from assembleParameter and takes the per-role branch below.
        boolean isSimpleModeOn = colorParameter.mode == 1 || colorParameter.mode == 2;
        int mForeColor = colorParameter.foreColor;
        // In non-export simple mode, every label uses the single foreground color, and the
        // secondary labels get alpha 0.6 so they look dimmer than the result text.
        if (isSimpleModeOn) {
            if (!DisplayUtils.isExportProject()) {
                if (mVoiceAnimView != null) {
                    mVoiceAnimView.setSoundWaveColor(mForeColor);
                }
                if (mRecognizeHint != null) {
                    mRecognizeHint.setTextColor(mForeColor);
                    mRecognizeHint.setAlpha(0.6f);
                }
                if (mRecognizeResultTV != null) {
                    mRecognizeResultTV.setTextColor(mForeColor);
                }
                if (mCancelRecognizeView != null) {
                    mCancelRecognizeView.setTextColor(mForeColor);
                    mCancelRecognizeView.setAlpha(0.6f);
                }
                if (mGoNetworkView != null) {
                    mGoNetworkView.setTextColor(mForeColor);
                    mGoNetworkView.setAlpha(0.6f);
                }
                if (mRecognizeHintTV != null) {
                    mRecognizeHintTV.setTextColor(mForeColor);
                }
            } else {
                // Export colors are assigned per role and alpha is not changed here, so any alpha
                // set by an earlier simple-mode pass stays.
                ExportColorParameter exportColorParameter = null;
                if (colorParameter instanceof ExportColorParameter) {
                    exportColorParameter = (ExportColorParameter) colorParameter;
                }
                if (exportColorParameter == null) {
                    return;
                }
                if (mVoiceAnimView != null) {
                    mVoiceAnimView.setSoundWaveColor(exportColorParameter.soundWaveColor);
                }
                if (mRecognizeHint != null) {
                    mRecognizeHint.setTextColor(exportColorParameter.hintTextColor);
                }
                if (mRecognizeResultTV != null) {
                    mRecognizeResultTV.setTextColor(exportColorParameter.resultTextColor);
                }
                if (mCancelRecognizeView != null) {
                    mCancelRecognizeView.setTextColor(exportColorParameter.hintTextColor);
                }
                if (mGoNetworkView != null) {
                    mGoNetworkView.setTextColor(exportColorParameter.goNetworkTextColor);
                }
                if (mRecognizeHintTV != null) {
                    mRecognizeHintTV.setTextColor(mForeColor);
                }
            }
        } else {
            // Default resource colors; alpha goes back to 1 on the same views that simple mode
            // dimmed.
            if (mVoiceAnimView != null) {
                mVoiceAnimView.setSoundWaveColor(getContext().getColor(R.color.widget_input_voice_animation));
            }
            if (mRecognizeHint != null) {
                mRecognizeHint.setTextColor(getContext().getColor(R.color.widget_voice_hint_color));
                mRecognizeHint.setAlpha(1f);
            }
            if (mRecognizeResultTV != null) {
                mRecognizeResultTV.setTextColor(getContext().getColor(R.color.widget_font_color_black));
            }
            if (mCancelRecognizeView != null) {
                mCancelRecognizeView.setTextColor(getContext().getColor(R.color.widget_voice_cancel_voice_color));
                mCancelRecognizeView.setAlpha(1f);
            }
            if (mGoNetworkView != null) {
                mGoNetworkView.setTextColor(getContext().getColor(R.color.widget_network_link_color));
                mGoNetworkView.setAlpha(1f);
            }
            if (mRecognizeHintTV != null) {
                mRecognizeHintTV.setTextColor(getContext().getColor(R.color.widget_font_color_black));
            }
        }
    }

    @Override
    public void updateWidgetId(int widgetId) {
    }
}
