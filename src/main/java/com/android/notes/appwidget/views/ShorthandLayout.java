package com.android.notes.appwidget.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.utils.Utils;
import com.android.notes.Notes;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.appwidget.Shorthand2x2AppWidgetProvider;
import com.android.notes.appwidget.ShorthandAppWidgetProvider;
import com.android.notes.appwidget.info.NotePart;
import com.android.notes.appwidget.shorthand.ShorthandBridgeActivity;
import com.android.notes.appwidgets.appwidget.views.LottieRemoteView;
import com.android.notes.templet.shorthand.TimeFormatUtils;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.LottieColorUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ThreadUtils;
import com.evmerel.widget.common.IVivoWidgetBase;
import com.evmerel.widget.common.util.VivoUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import appstate.AppStateUtils;
import bridge.WidgetBridge;
import decoration.DividerDecorations;
import logging.AppLogger;
import scene.ChangedSceneCallback;
import theme.ThemeColorManager;
import widget.AppWidgetUtils;
import widget.ColorParameter;
import widgetstyle.ExportColorParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vivo.app.themeicon.IconColorListener;

/**
 * Shorthand widget layout.
 * Layout of shorthand part in shorthand widget.
 */
@RemoteViews.RemoteView
public class ShorthandLayout extends RelativeLayout implements IVivoWidgetBase {

    /**
     * Scale applied to scaleX and scaleY in onFinishInflate when the desktop layout setting reads
     * LAUNCHER_LAYOUT_4X7, paired with a clipSize of 13. A later onWidgetStateChange with request
     * code 100 replaces both with the launcher's own values. getPopupOffsetPoint and
     * switchExpandablePopup multiply the view's width and height by these scales to get the
     * widget's size on screen.
     */
    public static final float DEFAULT_LAUNCHER_4X7_SCALE = 0.890411f;

    /**
     * Counterpart of the 4x7 scale, used with a clipSize of 11 when the desktop layout setting
     * reads LAUNCHER_LAYOUT_5X9.
     */
    public static final float DEFAULT_LAUNCHER_5X9_SCALE = 0.726027f;

    /**
     * Both sizes are in dp and are converted by getPopupMaxSize: this one caps the popup on a
     * folded foldable, the next one caps it on flip devices and unfolded foldables. The cap is
     * compared with the screen-derived width, and the smaller value becomes popupExpandedWidth.
     */
    public static final int LAUNCHER_EXPAND_MAX_SIZE_FOLD = 360;
    public static final int LAUNCHER_EXPAND_MAX_SIZE = 292;

    /**
     * Margin in dp kept on each side of the expanded popup. onFinishInflate also uses it as the
     * default popupStartOffsetX, the smallest x at which the popup may start.
     */
    public static final int LAUNCHER_HORIZONTAL_PADDING = 20;

    /**
     * Length in ms of the expand and retract transitions. switchExpandablePopup also derives from
     * it the delay after which isInAnimation is cleared.
     */
    public static final int POPUP_EXPAND_DURATION = 350;
    public static final int POPUP_RETRACT_DURATION = 350;

    // Launcher 4x7, 5x9 layout
    public static final int LAUNCHER_LAYOUT_4X7 = 5;
    /**
     * Compared with the integer desktop-layout setting read in onFinishInflate. A missing setting
     * reads as LAUNCHER_LAYOUT_4X7, and any value other than these two leaves scaleX, scaleY and
     * clipSize as they were.
     */
    public static final int LAUNCHER_LAYOUT_5X9 = 4;
    @Deprecated
    public static final String KEY_SHORTHAND = "shorthand";
    @Deprecated
    public static final String KEY_DATA = "data";
    /**
     * Bundle keys read by updateShorthandInfo and insertShorthand. KEY_NOTE_ENCRYPTED is also
     * written into the note-detail bundle in startNoteDetailImpl, where its value comes from
     * NotesUtils for the note id and not from the widget's flag.
     */
    public static final String KEY_NOTE_ENCRYPTED = "isEncrypted";
    public static final String KEY_JSON_DATA = "jsonData";
    public static final String KEY_NOTE_ID = "noteId";
    public static final String KEY_JSON_SHORTHAND = "jsonShorthand";
    public static final String KEY_VOICE_ENABLE = "isVoiceEnable";
    private static final String TAG = "ShorthandLayout";

    /**
     * Values of appWidgetSize, read from the styleable attribute with 2x1 as the default. The size
     * picks the provider class for every broadcast and update, the report type sent by clickEvent,
     * and which popup buttons switchExpandablePopup hides or fades.
     */
    public static final int APPWIDGET_SIZE_2X1 = 0;
    public static final int APPWIDGET_SIZE_2X2 = 1;
    /**
     * Extra that carries the tapped list position into the note-detail bundle. The title icon in
     * the popup always sends 0.
     */
    public static final String EXTRA_SHORTHAND_POSITION = "shorthandPosition";
    /**
     * Window in ms passed to StaticUtils.isFastClick by every widget and popup click handler, so a
     * second tap inside it is dropped.
     */
    private static final int SHORTHAND_FAST_CLICK_TIME = 800;
    /**
     * Easing for the title-bar fade, and for the manual list fade used when the history is empty.
     */
    private static final PathInterpolator SHORTHAND_ENTER_ALPHA_INTERPOLATOR =
            new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /**
     * Assigned near the end of onFinishInflate, so it is null before that. initViewsPoint,
     * refreshShorthandData, the adapter's image loading and the WidgetBridge attach all read it.
     */
    private Context mContext;
    /**
     * Screen position of this widget, filled by initViewsPoint. For 2x1 widgets
     * getPopupOffsetPoint moves its y down by clipSize, and switchExpandablePopup uses it as the
     * spot the popup card starts from and returns to.
     */
    private Point mInScreenPoint;
    /**
     * Screen positions of the widget's logo and input buttons, snapshotted together with
     * mInScreenPoint. switchExpandablePopup translates the matching popup views onto them so the
     * popup seems to grow out of the widget. The locator, keyboard and photo points are null when
     * those views are absent from the layout.
     */
    private Point mLogoInScreenPoint;
    private Point mVoiceInScreenPoint;
    private Point mKeyboardInScreenPoint;
    private Point mTakePhotoInScreenPoint;
    private Point mLocatorInScreenPoint;

    /**
     * Created in onFinishInflate rather than inflated: a LottieRemoteView unless theme style is
     * on, otherwise a plain ImageView. Code paths that run outside theme style cast it to
     * LottieRemoteView.
     */
    private ImageView mShorthandLogoIV;
    /**
     * Kept so that onDetachedFromWindow can unregister the same listener that onAttachedToWindow
     * registered.
     */
    private IconColorListener mIconColorListener;
    private ImageView mVoiceInputIV;
    private ImageView mVoiceInputTop;
    private ImageView mKeyboardInputIV;
    private ImageView mKeyboardInputIVTop;
    private ImageView mTakePhotoIV;
    private ImageView mTakePhotoIVOut;
    private ImageView mLocatorIV;

    /**
     * Parent flipper, found lazily by changedScene. It stays null if the parent is not a
     * ViewFlipper.
     */
    private ViewFlipper mSceneChangeVF;
    /**
     * Popup of the current expansion, or null when none is showing. The dismiss listener resets
     * it, and several handlers check it before calling close.
     */
    private PopupWindowExt mExpandablePopup;
    private ChangedSceneCallback mCallback;

    /**
     * Launcher geometry used to map this view onto the widget's real bounds on screen. The scales
     * start at 1, may be replaced by the desktop-layout setting in onFinishInflate, and are
     * overwritten by onWidgetStateChange with request code 100. A radius of 0 means the card keeps
     * its own corner radius.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float radius = 0;
    private float transY = 0;
    private float clipSize = 0;

    /**
     * True while a popup transition runs. While it is set, switchExpandablePopup returns early and
     * the popup's touch interceptor lets events through.
     */
    private boolean isInAnimation;
    /**
     * Popup state before the next switch. switchExpandablePopup flips it as the last step of its
     * posted block, so inside that method false means the popup is about to expand.
     */
    private boolean isExpanded;
    /**
     * Set from the info bundle. When true the popup list gets no data and shows the encrypted
     * empty view instead.
     */
    private boolean isEncrypted;
    private boolean isReplayLottieAnim;

    private int appwidgetId;
    /**
     * Pixel text sizes last computed by the adapter for an item's time and content views.
     */
    private float contentlimitSize;
    private float timelimitSize;
    /**
     * Font data captured by initViewsPoint and read by the adapter to cap text size. maxFontLevel
     * is 5, or 4 in export builds; levels above it are scaled down to the sysFontLevel entry for
     * maxFontLevel.
     */
    private float fontScale;
    private float[] sysFontLevel;
    private int curFontLevel;
    private int maxFontLevel = 5;

    /**
     * Translations applied to the popup card and logo when expanding, so they start over the
     * widget. Retracting moves them back by the same amounts, and the dismiss listener sets them
     * back to zero.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int logoOffsetX = 0;
    private int logoOffsetY = 0;
    /**
     * Widget size on screen in px, the view's size times the scales. getPopupOffsetPoint
     * recomputes both each time the popup is shown.
     */
    private int appwidgetWidth = 0;
    private int appwidgetHeight = 0;
    /**
     * Square popup size and its smallest left x. They are set in onFinishInflate and recomputed by
     * onWidgetStateChange with request code 100.
     */
    private int popupExpandedWidth = 0;
    private int popupExpandedHeight = 0;
    private int popupStartOffsetX = 0;
    /**
     * Screen size in px. On tablets fixScreenWidthAndHeight swaps the two so that the width is the
     * shorter side.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int appWidgetSize;
    /**
     * Note behind the shorthand list. The value -1 makes startNoteDetailImpl open the note list
     * instead of a note.
     */
    private long mNoteId = -1;
    /**
     * Voice-input flag from the info bundle, true when the key is absent. Only non-export builds
     * consult it.
     */
    private boolean mIsVoiceEnable;

    /**
     * Adapter of the open popup. It is non-null only while a popup exists, which is how
     * insertShorthand and updateShorthandListIfNeed know to update it in place.
     */
    private ShorthandItemAdapter mShorthandItemAdapter;
    /**
     * Shorthand entries, newest first. updateShorthandInfo replaces the whole list, and
     * insertShorthand prepends to it when no popup is open.
     */
    private ArrayList<NotePart.Shorthand> mShorthandList;

    /**
     * Refreshed from AppStateUtils in onFinishInflate. It chooses between record-convert and plain
     * voice icons and, in export builds, whether the voice button does anything.
     */
    private boolean mIsSupportRecordConvert = true;

    /** Click listener. */
    private final OnClickListener clickListener = v -> {
        // Shared by the widget's logo and input views. The view id picks the action, and after
        // acting each branch reports the click through clickEvent with a button code. Taps within
        // SHORTHAND_FAST_CLICK_TIME of the previous tap are dropped before anything is logged.
        if (StaticUtils.isFastClick(SHORTHAND_FAST_CLICK_TIME)) {
            return;
        }
        LogUtils2.info(TAG, "Click: " + v.toString() + " wId:" + appwidgetId + " , mIsVoiceEnable = " + mIsVoiceEnable);
        int id = v.getId();
        // The logo, or its container on 2x2 widgets, opens the history popup.
        if (id == R.id.widget_iv_shorthand_logo_v2 || id == R.id.widget_iv_logo_ly) {
            showShorthandHistoryPopup();
            clickEvent("040|80|1|10", "2");
        } else if (id == R.id.widget_iv_voice_input_v2 || id == R.id.widget_iv_voice_input_ly_v2) {
            // Export builds start voice input only with record-convert support; without it the tap
            // does nothing but report the click. Other builds show a prompt when the info bundle
            // disabled voice.
            if (DisplayUtils.isExportProject()) {
                if (mIsSupportRecordConvert) {
                    startVoiceInput();
                }
            } else {
                if (mIsVoiceEnable) {
                    startVoiceInput();
                } else {
                    showVoiceDisablePrompt();
                }
            }
            clickEvent("040|80|1|10", "1");
        } else if (id == R.id.widget_iv_keyboard_input_v2 || id == R.id.widget_iv_keyboard_input_ly_v2) {
            // The keyboard and photo buttons launch bridge activities from this view's wrapped
            // context.
            startKeyboardInput(getContext());
            clickEvent("040|80|1|10", "3");
        } else if (id == R.id.widget_iv_take_photo_v2 || id == R.id.widget_iv_take_photo_ly
                || id == R.id.widget_iv_take_photo_ly_v2) {
            startTakePhoto(getContext());
            clickEvent("040|80|1|10", "4");
        }
    };

    /**
     * The constructors chain down to the four-argument form, which wraps the context and reads the
     * widget size.
     */
    public ShorthandLayout(Context context) {
        this(context, null);
    }

    public ShorthandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShorthandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ShorthandLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // getContext() returns the wrapped context from here on. appWidgetSize defaults to 2x1.
        super(AppWidgetUtils.wrapContext(context), attrs, defStyleAttr, defStyleRes);
        // Registers the wrapped context with the application class and reads appWidgetSize here,
        // before onFinishInflate, which needs it to choose click targets. The typed array is
        // recycled once it has been read.
        final Context wrappedContext = getContext();
        NotesBaseApplication.injectContext(wrappedContext);
        TypedArray typedArray = wrappedContext.obtainStyledAttributes(attrs, R.styleable.ShorthandLayout);
        appWidgetSize = typedArray.getInt(R.styleable.ShorthandLayout_appWidgetSize, APPWIDGET_SIZE_2X1);
        typedArray.recycle();
    }

    /**
     * Fades a popup icon in step with the card. When expanding (isExpanded still false) the icon
     * goes from 1 to 0 at once; when retracting it goes from 0 back to 1 after 180 ms. Each fade
     * takes 100 ms.
     */
    private void alphaOutOrInForPopupWindow(View view) {
        view.setAlpha(isExpanded ? 0.0f : 1.0f);
        view.animate()
                .setStartDelay(isExpanded ? 180 : 0)
                .alpha(isExpanded ? 1.0f : 0.0f)
                .setDuration(100)
                .start();
    }

    private void alphaOutOrInLocalViewForPopupWindow(View view) {
        // Works like alphaOutOrInForPopupWindow, but the visible alpha depends on the theme mode.
        // In modes 1 and 2 it is 0, so the view stays hidden both ways; in other modes it fades
        // between 0 and 1.
        int themeMode = ThemeColorManager.getInstance().<ColorParameter>getColorParameter().mode;
        boolean isLightMode = themeMode == 1 || themeMode == 2;
        LogUtils2.debug(TAG, "72162517  alphaOutOrInLocalViewForPopupWindow alpha = " + 1.0f);
        float alpha = isLightMode ? 0.0f : 1.0f;
        LogUtils2.debug(TAG, "72162517  alphaOutOrInLocalViewForPopupWindow alpha = " + alpha);
        view.setAlpha(isExpanded ? 0.0f : alpha);
        view.animate()
                .setStartDelay(isExpanded ? 180 : 0)
                .alpha(isExpanded ? alpha : 0.0f)
                .setDuration(100)
                .start();
    }

    /**
     * Builds an export-build colour set from the system dynamic palette, each colour being a
     * palette type at a tone index. Night mode swaps in other tones for every colour except the
     * content colour. Mode is set to 2 only when dynamic colour is enabled; callers treat modes 1
     * and 2 as light and use these colours, and otherwise fall back to resource tints.
     */
    private ExportColorParameter assembleParameter() {
        // 获取系统色🎨
        Context appContext = getContext().getApplicationContext();
        ExportColorParameter exportColorParameter = new ExportColorParameter();
        boolean isDynamicColor = VThemeIconUtils.isMyDynamicColorEnable(appContext);
        int popPrimaryColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
        int popTitleColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_70);
        int bgPopColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_95);
        int contentColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80);
        int dateTextColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_50);
        int cardBgColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_90);
        int contentPointColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        boolean isNightMode = VThemeIconUtils.isNightMode(appContext);
        if (isDynamicColor) {
            exportColorParameter.mode = 2;
        }
        // SUPPORT 深色模式系统动态取色
        if (isNightMode) {
            popPrimaryColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_90);
            popTitleColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_50);
            bgPopColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_20);
            dateTextColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_60);
            cardBgColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_SECONDARY, VThemeIconUtils.MY_INDEX_40);
            contentPointColor = VThemeIconUtils.getMyDynamicColorByType(appContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        }
        exportColorParameter.mainColor = popTitleColor;
        exportColorParameter.foreColor = popPrimaryColor;
        exportColorParameter.popBackgroundColor = bgPopColor;
        exportColorParameter.contentColor = contentColor;
        exportColorParameter.dateTextColor = dateTextColor;
        exportColorParameter.cardBackgroundColor = cardBgColor;
        exportColorParameter.contentPointColor = contentPointColor;
        return exportColorParameter;
    }

    /**
     * Advances the parent ViewFlipper to its next child. The parent is looked up once and cached,
     * and nothing happens if it is not a ViewFlipper.
     */
    private void changedScene() {
        if (mSceneChangeVF == null) {
            ViewGroup viewGroup = (ViewGroup) getParent();
            if (viewGroup instanceof ViewFlipper) {
                mSceneChangeVF = (ViewFlipper) viewGroup;
            }
        }
        if (mSceneChangeVF != null) {
            mSceneChangeVF.showNext();
        }
    }

    /**
     * Sends an explicit report broadcast to the provider that matches this widget size. The extras
     * are type 1 for 2x1 or 2 for 2x2, plus the button name given by the caller.
     */
    private void clickEvent(String typeValue, String btmName) {
        Intent intent = AppWidgetUtils.createReportIntent(typeValue, true,
                "type", appWidgetSize == APPWIDGET_SIZE_2X1 ? "1" : "2",
                "btm_name", btmName);
        if (appWidgetSize == APPWIDGET_SIZE_2X1) {
            intent.setComponent(new ComponentName(getContext(), ShorthandAppWidgetProvider.class));
        } else {
            intent.setComponent(new ComponentName(getContext(), Shorthand2x2AppWidgetProvider.class));
        }
        getContext().sendBroadcast(intent);
    }

    /**
     * On tablets only, swaps the screen sizes when the width exceeds the height. So 2560 by 1600
     * becomes 1600 by 2560, and popup sizing always starts from the shorter side.
     */
    private void fixScreenWidthAndHeight() {
        if (DeviceUtils3.isTablet()) {
            if (screenWidth > screenHeight) {
                int tmp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = tmp;
            }
        }
    }

    /** 折叠屏设计，展开时大小跟随屏幕宽度 */
    private int getPopupMaxSize() {
        // Picks the popup cap: 292 dp on flip devices and unfolded foldables, 360 dp on a folded
        // foldable. Elsewhere it is the larger of four fifths of the screen width and the width
        // less 20 dp per side. Example at 1080 px wide and density 3: 1080 / 5 * 4 = 864 and 1080
        // - 120 = 960, so the cap is 960; integer division rounds the first term down.
        boolean isV1TwoPagedScreen = DeviceUtils3.isFlipDevice()
                || (DeviceUtils3.isFoldDevice() && DeviceUtils3.isFoldExpanded(getContext()));
        boolean isV1OneSpan = DeviceUtils3.isFoldDevice() && !DeviceUtils3.isFoldExpanded(getContext());
        int maxSize;
        if (isV1TwoPagedScreen) {
            maxSize = AppWidgetUtils.dpToPx(getContext(), LAUNCHER_EXPAND_MAX_SIZE);
        } else if (isV1OneSpan) {
            maxSize = AppWidgetUtils.dpToPx(getContext(), LAUNCHER_EXPAND_MAX_SIZE_FOLD);
        } else {
            // Reads the display width itself when onFinishInflate has not stored one yet.
            if (screenWidth <= 0) {
                WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                winManager.getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
            }
            int standardSize = screenWidth / 5 * 4;
            // 预留间距
            int horizontalPadding = AppWidgetUtils.dpToPx(getContext(), LAUNCHER_HORIZONTAL_PADDING);
            maxSize = Math.max(standardSize, screenWidth - horizontalPadding * 2);
        }
        LogUtils2.info(TAG, "<getPopupMaxSize> Size: " + maxSize);
        return maxSize;
    }

    /**
     * Returns the top-left screen point for the popup. Width and height become the widget's scaled
     * size; for 2x1 the height loses clipSize at top and bottom and the stored widget y moves down
     * by clipSize, which switchExpandablePopup also sees. Tablets and folded foldables centre the
     * popup horizontally, for example (1600 - 960) / 2 = 320.
     */
    private Point getPopupOffsetPoint() {
        appwidgetWidth = Math.round(getWidth() * scaleX);
        appwidgetHeight = Math.round(getHeight() * scaleY);
        // A null point means initViewsPoint has not run since this view was created, so the
        // snapshot is taken now.
        if (mInScreenPoint == null) {
            initViewsPoint();
        }
        if (appWidgetSize == APPWIDGET_SIZE_2X1) {
            appwidgetHeight = Math.round(getHeight() * scaleY - clipSize * 2);
            mInScreenPoint.y = (int) (mInScreenPoint.y + clipSize);
        }
        // The popup is start-aligned when the widget's left gap is at most the distance from its
        // centre to the right screen edge. With screen 1080 and width 400, x = 60 gives 60 <= 820,
        // so the popup starts at max(popupStartOffsetX, 60). x = 620 gives 620 > 260, so the
        // popup's right edge meets the widget's: 620 - (960 - 400) = 60. The vertical test picks
        // top or bottom alignment the same way.
        boolean isStartOrEndAlign = mInScreenPoint.x <= screenWidth - mInScreenPoint.x - appwidgetWidth / 2;
        boolean isTopOrBottomAlign = mInScreenPoint.y <= screenHeight - mInScreenPoint.y - appwidgetHeight / 2;
        LogUtils2.info(TAG, "<getPopupOffsetPoint> isStartOrEndAlign:" + isStartOrEndAlign
                + " - isTopOrBottomAlign:" + isTopOrBottomAlign);
        Point pointResult = new Point();
        boolean isV1OneSpan = DeviceUtils3.isFoldDevice() && !DeviceUtils3.isFoldExpanded(getContext());
        if (DeviceUtils3.isTablet() || isV1OneSpan) {
            pointResult.x = (int) Math.max((screenWidth - popupExpandedWidth) / 2f, 0);
        } else {
            if (isStartOrEndAlign) {
                pointResult.x = Math.max(popupStartOffsetX, mInScreenPoint.x);
            } else {
                pointResult.x = Math.max(popupStartOffsetX,
                        mInScreenPoint.x - (popupExpandedWidth - appwidgetWidth));
            }
        }
        if (isTopOrBottomAlign) {
            pointResult.y = mInScreenPoint.y;
        } else {
            pointResult.y = mInScreenPoint.y - (popupExpandedHeight - appwidgetHeight);
        }
        return pointResult;
    }

    /**
     * Returns the view's top-left corner on screen, or null for a null view.
     */
    private Point getViewPointInScreen(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point point = new Point();
        point.x = location[0];
        point.y = location[1];
        return point;
    }

    /**
     * Sums the start padding of a view and its ancestors, recursing while each parent is a View.
     * The view whose parent is not a View adds 0, as does a null view. onWidgetStateChange uses
     * the total to inset the popup from the screen edge.
     */
    private int getViewTreeTotalPaddingStart(View view) {
        if (view == null) {
            return 0;
        }
        int paddingStart = 0;
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof View) {
            paddingStart = view.getPaddingStart()
                    + getViewTreeTotalPaddingStart((View) viewParent);
        }
        return paddingStart;
    }

    /**
     * Snapshots the screen positions of this view and its buttons, plus the font settings. The
     * logo's touch listener calls it on ACTION_DOWN, so by the time of the click the points
     * describe the widget's current place on the launcher.
     */
    private void initViewsPoint() {
        mInScreenPoint = getViewPointInScreen(this);
        mLogoInScreenPoint = getViewPointInScreen(mShorthandLogoIV);
        mVoiceInScreenPoint = getViewPointInScreen(mVoiceInputIV);
        mKeyboardInScreenPoint = getViewPointInScreen(mKeyboardInputIV);
        mTakePhotoInScreenPoint = getViewPointInScreen(mTakePhotoIV);
        mLocatorInScreenPoint = getViewPointInScreen(mLocatorIV);
        // Font level, level table and font scale feed the adapter's text-size cap. In export
        // builds the cap level drops to 4.
        curFontLevel = TextSizeUtils.getFontLevel(mContext);
        if (DisplayUtils.isExportProject()) {
            maxFontLevel = 4;
        }

        sysFontLevel = TextSizeUtils.getSystemFontLevels();
        fontScale = mContext.getResources().getConfiguration().fontScale;
    }

    /**
     * Only the list counts here: an encrypted note with entries is not empty, even though its
     * popup shows no entries.
     */
    private boolean isEmptyShorthand() {
        return mShorthandList == null || mShorthandList.isEmpty();
    }

    /**
     * Sets Lottie's drawing scale to the widget context's density divided by the density Lottie
     * assumes. For example 3.0 / 2.75 is about 1.09, so the logo draws at the widget's size. A
     * zero system density skips the division. It runs when the composition finishes loading, and
     * any exception is logged.
     */
    private void modifyLottieViewScale(final LottieRemoteView lottieView) {
        try {
            float widgetDensity = lottieView.getContext().getResources().getDisplayMetrics().density;
            float systemDensity = Utils.dpScale();
            if (Float.compare(systemDensity, 0f) != 0) {
                float scale = widgetDensity / systemDensity;
                lottieView.setScale(scale);
                lottieView.setCanvasScale(scale);
            }
            LogUtils2.error(TAG, "modifyLottieScale: widgetDensity = " + widgetDensity + ",systemDensity = " + systemDensity);
        } catch (Exception e) {
            LogUtils2.exception(TAG, "modifyLottieScale: ", e);
        }
    }

    /**
     * Asks the provider for this widget size to refresh, using an explicit SHORTHAND_UPDATE
     * broadcast. onFinishInflate calls it.
     */
    private void refreshShorthandData() {
        LogUtils2.info(TAG, "<refreshShorthandData>");
        if (appWidgetSize == APPWIDGET_SIZE_2X2) {
            Intent intent = new Intent("com.android.notes.action.SHORTHAND_UPDATE");
            intent.setComponent(new ComponentName(mContext, Shorthand2x2AppWidgetProvider.class));
            mContext.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.android.notes.action.SHORTHAND_UPDATE");
            intent.setComponent(new ComponentName(mContext, ShorthandAppWidgetProvider.class));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Seeds ThemeColorManager with the current icon colours right away, then registers a listener
     * for later changes. The first read sits outside the try block. Only listener creation and
     * registration are guarded, and both Error and Exception are logged so the attach continues.
     */
    private void registerIconColorObserver() {
        // 获取系统色🎨

        int fore = ThemeIconManager.getInstance().getIconForeColor();
        int main = ThemeIconManager.getInstance().getIconMainColor();
        int back = ThemeIconManager.getInstance().getIconBackColor();
        int mode = ThemeIconManager.getInstance().getIconColorMode();
        LogUtils2.debug(TAG, "init  onIconColorChanged mode:" + mode
                + ", backColor:" + back + ", foreColor:" + fore
                + ", mainColor:" + main);
        ColorParameter colorParameter = new ColorParameter(mode, back, fore, main, true, true);
        ThemeColorManager.getInstance().updateColorParameter(colorParameter);
        try {
            AppLogger.debug(TAG, "registerIconColorObserver mThemeIconManager != null");
            mIconColorListener = new IconColorListener() {
                @Override
                public void onIconColorChanged(int mode, int backColor, int foreColor,
                                               int mainColor, boolean isBackColorBright, boolean isMonoStyle) {
                    LogUtils2.debug(TAG, "onIconColorChanged mode:" + mode
                            + ", backColor:" + Integer.toHexString(backColor)
                            + ", foreColor:" + Integer.toHexString(foreColor)
                            + ", mainColor:" + Integer.toHexString(mainColor)
                            + ", isBackColorBright:" + isBackColorBright
                            + ", isMonoStyle:" + isMonoStyle);
                    // Colour updates are posted to the main looper, so ThemeColorManager changes
                    // on the main thread whichever thread delivers the callback.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ColorParameter colorParameter = new ColorParameter(mode, backColor, foreColor,
                                    mainColor, isBackColorBright, isMonoStyle);
                            ThemeColorManager.getInstance().updateColorParameter(colorParameter);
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
     * Export-build tint for the locator: the export content colour in modes 1 and 2 when the
     * parameter carries it, otherwise the resource tint.
     */
    private void setExportLocalIV(ImageView imageView, ColorParameter parameter) {
        int themeMode = parameter.mode;
        boolean isLightMode = themeMode == 1 || themeMode == 2;
        if (imageView != null) {
            if (isLightMode && parameter instanceof ExportColorParameter) {
                ExportColorParameter exportColorParameter = (ExportColorParameter) parameter;
                imageView.setColorFilter(exportColorParameter.contentColor);
            } else {
                imageView.setColorFilter(getContext().getColor(R.color.simple_widget_shorthand_input_tint));
            }
        }
    }

    /**
     * Non-export tint for the locator: the fore colour at 0.4 alpha in modes 1 and 2, otherwise
     * the resource tint at full alpha. The popup's dismiss listener restores the same alpha on the
     * widget's locator.
     */
    private void setLocalIv(ImageView imageView, ColorParameter parameter) {
        int themeMode = parameter.mode;
        boolean isLightMode = themeMode == 1 || themeMode == 2;
        if (imageView != null) {
            if (isLightMode) {
                imageView.setColorFilter(parameter.foreColor);
                imageView.setAlpha(0.4f);
            } else {
                // 其他情况使用主题色icon
                imageView.setColorFilter(getContext().getColor(R.color.simple_widget_shorthand_input_tint));
                imageView.setAlpha(1.0f);
            }
        }
    }

    @SuppressLint("WrongConstant,ClickableViewAccessibility")
    private void showShorthandHistoryPopup() {
        // Builds and shows the history popup. Launcher parameters are fetched first and fed
        // through onWidgetStateChange with request code 100, so scales, radius, clip and popup
        // sizes are current before sizing. It then colours the layout, wires clicks, the list, the
        // system-dialog receiver and dismiss handling, places the popup at getPopupOffsetPoint and
        // finally starts the expand animation.
        Bundle bundle = VivoUtils.getLauncherExtraWidgetParameters(this);
        if (bundle != null) {
            onWidgetStateChange(100, bundle);
        } else {
            LogUtils2.error(TAG, "<showShorthandHistoryPopup> bundle == null");
        }
        Context context = getContext();

        // Elevation of 14 dp, the same value the expand animation ramps the layout to.
        int elevation = AppWidgetUtils.dpToPx(getContext(), 14);
        mExpandablePopup = new PopupWindowExt(getContext());
        mExpandablePopup.setElevation(elevation);
        // 创建PopupWindow的视图
        final ViewGroup shorthandHistoryLy = (ViewGroup) View.inflate(context,
                R.layout.app_widget_shorthand_v2_history, null);

        final ImageView voiceInputIV = shorthandHistoryLy.findViewById(R.id.widget_iv_voice_input_v2);
        final ImageView voiceInputTop = shorthandHistoryLy.findViewById(R.id.widget_iv_voice_input_top);
        // The popup's voice icons follow the same record-convert choice as the widget's own icons
        // in onFinishInflate.
        if (mIsSupportRecordConvert) {
            voiceInputIV.setImageResource(R.drawable.widget_shorthand_convert_record);
            voiceInputTop.setImageResource(R.drawable.widget_shorthand_convert_record_top);
        } else {
            voiceInputIV.setImageResource(R.drawable.widget_shorthand_input);
            voiceInputTop.setVisibility(View.GONE);
        }

        // Theme colours are applied before any listener or animation reads the views.
        updateShorthandHistoryLy(shorthandHistoryLy);
        VReflectionUtils.setNightMode(shorthandHistoryLy, 0);


        // 1. Logo
        AccessibilityUtils.setRoleDescription(shorthandHistoryLy.findViewById(R.id.widget_iv_shorthand_logo_v2), "");
        shorthandHistoryLy.findViewById(R.id.widget_iv_shorthand_logo_v2).setOnClickListener(view -> {
            if (StaticUtils.isFastClick(SHORTHAND_FAST_CLICK_TIME)) {
                return;
            }
            // The logo only retracts an expanded popup; taps during the first expansion are
            // ignored. The retract ends with close, which dismisses the popup for real.
            if (!isExpanded) {
                return;
            }
            switchExpandablePopup(shorthandHistoryLy, () -> {
                if (null != mExpandablePopup) {
                    mExpandablePopup.close();
                }
            });
            clickEvent("040|81|1|10", "2");

        });
        // Returning false leaves the touch unconsumed, so the click listener above still fires.
        shorthandHistoryLy.findViewById(R.id.widget_iv_shorthand_logo_v2).setOnTouchListener((v, event) -> false);

        // 2. Content
        // 2.0 笔记跳转
        AccessibilityUtils.setRoleDescription(shorthandHistoryLy.findViewById(R.id.widget_shorthand_title_iv), "");
        shorthandHistoryLy.findViewById(R.id.widget_shorthand_title_iv).setOnClickListener(view -> {
            if (StaticUtils.isFastClick(SHORTHAND_FAST_CLICK_TIME)) {
                return;
            }

            // Retracts first; once the card has faded it closes the popup and opens the note at
            // position 0.
            switchExpandablePopup(shorthandHistoryLy, () -> {
                if (null != mExpandablePopup) {
                    mExpandablePopup.close();
                }
                startNoteDetail(context, mNoteId, 0);
            });
            clickEvent("040|81|1|10", "1");

        });

        LogUtils2.info(TAG, "<showShorthandHistoryPopup> Encrypted: " + isEncrypted);
        NestedScrollLayout nestedScrollLayout = shorthandHistoryLy.findViewById(R.id.nested_scroll_layout);
        nestedScrollLayout.w(5.6f, 2f, 3.6f);
        RecyclerView floatingWindowHistoryListRv = shorthandHistoryLy.findViewById(R.id.widget_shorthand_history_rv);
        floatingWindowHistoryListRv.addItemDecoration(
                new DividerDecorations.DividerItemDecorationBuilder(getContext())
                        .setSpacing(18)
                        .setEdgePadding(12)
                        .build());
        // An encrypted note gets a null list, so only the empty view appears; otherwise the
        // adapter is given mShorthandList.
        mShorthandItemAdapter = new ShorthandItemAdapter(isEncrypted ? null : mShorthandList);
        mShorthandItemAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (StaticUtils.isFastClick(SHORTHAND_FAST_CLICK_TIME)) {
                return;
            }

            // The tapped position travels to the note detail as EXTRA_SHORTHAND_POSITION, after
            // the retract and close.
            switchExpandablePopup(shorthandHistoryLy, () -> {
                if (null != mExpandablePopup) {
                    mExpandablePopup.close();
                }
                startNoteDetail(context, mNoteId, position);
            });
            clickEvent("040|81|1|10", "3");

        });
        // Encrypted notes get the encrypted empty view even when entries exist; otherwise an empty
        // list gets the no-records view. Both use a bold label at font level 5, with the top icon
        // tinted in the title-bar colour and the bottom icon in the content colour. The label
        // takes the fore colour in modes 1 and 2 and the resource tint otherwise.
        if (isEncrypted) {
            View emptyView = LayoutInflater.from(mContext).inflate(R.layout.app_widget_shorthand_history_empty_v2, null);
            TextView tv = emptyView.findViewById(R.id.widget_shorthand_history_empty_tv);
            FontUtils.setFontWeight(tv, FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
            TextSizeUtils.applyFontLevel(mContext, 5, new TextView[]{tv});

            ImageView emptyIconStart = emptyView.findViewById(R.id.widget_shorthand_history_empty_icon_top);
            ImageView emptyIconEnd = emptyView.findViewById(R.id.widget_shorthand_history_empty_icon_bottom);
            ColorParameter parameter = ThemeColorManager.getInstance().getColorParameter();
            if (DisplayUtils.isExportProject()) {
                parameter = assembleParameter();
            }
            updateViewSimpleModeColor(parameter, true, emptyIconStart);
            updateViewSimpleModeColor(parameter, false, emptyIconEnd);
            if (parameter != null) {
                int color = parameter.mode;
                boolean isLightMode = color == 1 || color == 2;
                if (isLightMode) {
                    tv.setTextColor(parameter.foreColor);
                } else {
                    tv.setTextColor(mContext.getResources().getColor(R.color.simple_widget_shorthand_title_bar_tint));
                }
            }
            mShorthandItemAdapter.setEmptyView(emptyView);
        } else if (isEmptyShorthand()) {
            View emptyView = LayoutInflater.from(mContext).inflate(R.layout.app_widget_shorthand_history_empty_none_v2, null);
            TextView tv = emptyView.findViewById(R.id.widget_shorthand_history_empty_tv);
            FontUtils.setFontWeight(tv, FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
            TextSizeUtils.applyFontLevel(mContext, 5, new TextView[]{tv});
            ImageView emptyIconStart = emptyView.findViewById(R.id.widget_shorthand_history_empty_icon_top);
            ImageView emptyIconEnd = emptyView.findViewById(R.id.widget_shorthand_history_empty_icon_bottom);
            ColorParameter parameter = ThemeColorManager.getInstance().getColorParameter();
            if (DisplayUtils.isExportProject()) {
                parameter = assembleParameter();
            }
            updateViewSimpleModeColor(parameter, true, emptyIconStart);
            updateViewSimpleModeColor(parameter, false, emptyIconEnd);
            if (parameter != null) {
                int color = parameter.mode;
                boolean isLightMode = color == 1 || color == 2;
                if (isLightMode) {
                    tv.setTextColor(parameter.foreColor);
                } else {
                    tv.setTextColor(mContext.getResources().getColor(R.color.simple_widget_shorthand_title_bar_tint));
                }
            }
            mShorthandItemAdapter.setEmptyView(emptyView);
        }
        floatingWindowHistoryListRv.setAdapter(mShorthandItemAdapter);
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS while the popup is open. A home reason retracts
        // and then closes, except that one caller package closes at once; a recents reason closes
        // at once; an empty reason is ignored. The dismiss listener unregisters it.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
            private static final String HOME_KEY = "homekey";
            private static final String MULTITASKING_TOGGLE_KEY = "recentapps";

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String reason = BundleUtils.getStringExtra(intent, SYSTEM_DIALOG_REASON_KEY, "");
                LogUtils2.info(TAG, "onReceive: " + action + " Reason: " + reason);
                if (TextUtils.isEmpty(reason)) {
                    return;
                }
                if (HOME_KEY.equals(reason)) {
                    // Home broadcasts that repeat within StaticUtils' default fast-click window
                    // are dropped.
                    if (StaticUtils.isFastClick()) {
                        return;
                    }
                    // hiboard触发时直接关闭弹窗，否则先执行收起动画再关闭
                    String callPackage = null;
                    try {
                        // The package name comes from the current Binder caller uid. If the lookup
                        // throws, callPackage stays null and the animated path is taken.
                        callPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
                    } catch (Exception e) {
                        LogUtils2.exception(TAG, "getPhotoUri: ", new Throwable());
                    }
                    if (TextUtils.equals(callPackage, "com.vivo.hiboard")) {
                        if (mExpandablePopup != null) {
                            mExpandablePopup.close();
                        }
                    } else {
                        switchExpandablePopup(shorthandHistoryLy, () -> {
                            if (null != mExpandablePopup) {
                                mExpandablePopup.close();
                            }
                        });
                    }
                } else if (MULTITASKING_TOGGLE_KEY.equals(reason)) {
                    if (null != mExpandablePopup) {
                        mExpandablePopup.close();
                    }
                }
            }
        };

        // The popup window covers the full expanded square from the start; the card inside it is
        // what animates between widget size and popup size. Being focusable lets the back key
        // reach the window, and the transparent background lets the card's own shape show.
        mExpandablePopup.setContentView(shorthandHistoryLy);
        mExpandablePopup.setWidth(popupExpandedWidth);
        mExpandablePopup.setHeight(popupExpandedHeight);
        mExpandablePopup.setFocusable(true);
        mExpandablePopup.setTouchable(true);
        mExpandablePopup.setOutsideTouchable(true);
        mExpandablePopup.setBackgroundDrawable(new ColorDrawable(getContext().getColor(android.R.color.transparent)));
        mExpandablePopup.setTouchInterceptor(new OnTouchListener() {
            // Event coordinates are relative to the popup content, so anything below 0 or past its
            // width or height is outside. For example x = -5 or y = h + 1 counts as outside.
            private boolean inRangeOfPopupView(MotionEvent event) {
                Point point = getViewPointInScreen(shorthandHistoryLy);
                int w = shorthandHistoryLy.getWidth();
                int h = shorthandHistoryLy.getHeight();
                int x = point.x;
                boolean isLeftOfPopup = event.getX() < 0.0f;
                boolean isAbovePopup = event.getY() < 0.0f;
                boolean isRightOfPopup = event.getX() > w;
                boolean isBelowPopup = event.getY() > h;
                if (isLeftOfPopup || isAbovePopup || isRightOfPopup || isBelowPopup) {
                    return false;
                }

                return true;
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // During a transition touches pass straight through, so a tap outside cannot start
                // a second animation.
                if (isInAnimation) {
                    return false;
                }
                // A touch-down outside the content starts the retract, which closes the popup at
                // its end. The event is consumed so the window does not dismiss itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!inRangeOfPopupView(event)) {
                        LogUtils2.info(TAG, "inRangeOfPopupView");
                        switchExpandablePopup(shorthandHistoryLy, () -> {
                            if (null != mExpandablePopup) {
                                mExpandablePopup.close();
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });
        mExpandablePopup.setOnDismissListener(() -> {
            // Runs on the real dismiss triggered by close. It restores the widget's icon alphas,
            // with the locator following setLocalIv's rule, and unregisters the receiver. It then
            // resets the adapter, popup, expansion flag and offsets, so the next show starts
            // collapsed.
            mShorthandLogoIV.setAlpha(1.0f);
            mVoiceInputIV.setAlpha(1.0f);
            if (mLocatorIV != null) {
                ColorParameter parameter = ThemeColorManager.getInstance().getColorParameter();
                if (!DisplayUtils.isExportProject() && parameter != null) {
                    if (parameter.mode == 1 || parameter.mode == 2) {
                        mLocatorIV.setAlpha(0.4f);
                    } else {
                        // 其他情况使用主题色icon
                        mLocatorIV.setAlpha(1.0f);
                    }
                } else {
                    mLocatorIV.setAlpha(1.0f);
                }
            }
            if (mKeyboardInputIV != null) {
                mKeyboardInputIV.setAlpha(1.0f);
            }
            if (mTakePhotoIV != null) {
                mTakePhotoIV.setAlpha(1.0f);
            }
            getContext().unregisterReceiver(receiver);
            // 释放资源
            mShorthandItemAdapter = null;
            mExpandablePopup = null;
            isExpanded = false;
            offsetX = 0;
            offsetY = 0;
            logoOffsetX = 0;
            logoOffsetY = 0;
        });
        // 设置返回回调
        mExpandablePopup.setOnKeyBackDismissIntercept(() -> switchExpandablePopup(shorthandHistoryLy, () -> {
            if (null != mExpandablePopup) {
                mExpandablePopup.close();
            }
        }));
        // A registration failure is only logged, so the popup still opens without home or recents
        // handling.
        try {
            // The three-argument overload is used from API 34.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "registerReceiver with Exception: " + e.getMessage());
        }

        // Computed after onWidgetStateChange has refreshed the popup sizes, because the offsets
        // subtract popupExpandedWidth and popupExpandedHeight.
        Point popupOffsetPoint = getPopupOffsetPoint();

        mExpandablePopup.showAtLocation(this, Gravity.TOP | Gravity.START,
                popupOffsetPoint.x, popupOffsetPoint.y);

        // This is the first call, with isExpanded false, so it animates from the widget's bounds
        // to the popup. The null end action leaves the popup open.
        switchExpandablePopup(shorthandHistoryLy, null);
    }

    /**
     * Opens ShorthandBridgeActivity with action 12 and the widget id, only if the activity
     * resolves. A missing target or an exception is logged.
     */
    private void showVoiceDisablePrompt() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.notes", ShorthandBridgeActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", 12);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            } else {
                LogUtils2.info(TAG, "<showVoiceDisablePrompt> resolveActivity == null");
            }
        } catch (Exception e) {
            LogUtils2.warning(TAG, "<showVoiceDisablePrompt> Exception: ", e);
        }
    }

    /**
     * Opens ShorthandBridgeActivity with action 11, the widget id and the current theme mode, fore
     * colour and main colour. Without a colour parameter all three are sent as 0.
     */
    private void startKeyboardInput(Context context) {
        ColorParameter parameter = ThemeColorManager.getInstance().getColorParameter();
        int color = 0;
        int titleColor = 0;
        int contentPointColor = 0;
        if (parameter != null) {
            color = parameter.mode;
            titleColor = parameter.foreColor;
            contentPointColor = parameter.mainColor;
        }
        Intent intent = new Intent();
        intent.setClassName("com.android.notes", ShorthandBridgeActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action", 11);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);

        // 模式
        intent.putExtra("color_mode", color);
        // 标题栏 文字颜色
        intent.putExtra("color_fore", titleColor);
        // 内容点颜色
        intent.putExtra("color_main", contentPointColor);
        context.startActivity(intent);
    }

    /**
     * Drives the logo animation by hand: every 16 ms on the main looper it sets the progress to
     * elapsed time over the composition duration, capped at 1. With a 1200 ms composition,
     * progress is 0.5 after 600 ms. Posting stops once the progress reaches 1.
     */
    private void startManualLottieAnimation(final LottieRemoteView lottieView) {
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        final float duration = lottieView.getComposition().getDuration();
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsedTime = System.currentTimeMillis() - startTime;
                float progress = Math.min((float) elapsedTime / duration, 1f);
                lottieView.setProgress(progress);
                lottieView.invalidate();
                if (progress < 1f) {
                    handler.postDelayed(this, 16); // 约60fps
                }
            }
        });
    }

    private void startNoteDetail(Context context, long id, int clickPosition) {
        // Runs the launch, with its package-manager and note lookups, through ThreadUtils.execute
        // rather than directly in the click or animation callback.
        ThreadUtils.execute(() -> startNoteDetailImpl(context, id, clickPosition));
    }

    private void startNoteDetailImpl(Context context, long id, int clickPosition) {
        LogUtils2.verbose(TAG, "startNoteDetailImpl: ");
        try {
            Intent tab = new Intent();
            // An id of -1 opens the note list on tab 0, trying the main class first and then the
            // alias component. If neither resolves, it logs and returns without launching.
            if (id == -1) {
                // Jump tab 0: Note list
                tab.setClassName("com.android.notes", Notes.class.getName());
                tab.putExtra("tab_index", 0);
                if (context.getPackageManager().resolveActivity(tab, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    tab.setComponent(new ComponentName("com.android.notes", "com.android.notes.Alias"));
                    if (context.getPackageManager().resolveActivity(tab, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        LogUtils2.info(TAG, "<startNoteDetail> not resolveActivity");
                        return;
                    }
                }
            } else {
                // Jump EditWidget: Note detail
                Bundle bundle = new Bundle();
                // Any other id opens EditWidget with operation 17. The id goes in both as a long
                // and as an int; the int cast keeps only the low 32 bits of larger ids. The folder
                // and the encryption flag come from NotesUtils for that id.
                bundle.putLong("id", id);
                bundle.putInt("_id", (int) id);
                bundle.putLong("folderID", NotesUtils.getFolderId(id));
                bundle.putBoolean(KEY_NOTE_ENCRYPTED, NotesUtils.isEncryptedNote(id));
                bundle.putInt(EXTRA_SHORTHAND_POSITION, clickPosition);
                tab.putExtra("operation", 17);
                tab.putExtra("come_from", "noteswidget");
                tab.setClassName("com.android.notes", "com.android.notes.EditWidget");
                tab.putExtras(bundle);
            }
            LogUtils2.info(TAG, "<startNoteDetail> " + tab.toString() + " , id = " + id);
            // New task plus clear-task, so the target starts in a fresh task from the widget
            // context. Launch failures are logged.
            tab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(tab);
        } catch (Exception e) {
            LogUtils2.warning(TAG, "<startNoteDetail> Error: ", e);
        }
    }

    /**
     * Opens ShorthandBridgeActivity with action 10 and the widget id.
     */
    private void startTakePhoto(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.notes", ShorthandBridgeActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action", 10);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
        context.startActivity(intent);
    }

    /**
     * Opens ShorthandBridgeActivity with action 14, the widget id and the widget size, only when
     * the activity resolves. Otherwise, or on an exception, it logs.
     */
    private void startVoiceInput() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.notes", ShorthandBridgeActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", 14);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
            intent.putExtra("appwidget_size", appWidgetSize);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            } else {
                LogUtils2.info(TAG, "<startVoiceInput> wId: " + appwidgetId + " appWidgetSize: " + appWidgetSize);
            }
        } catch (Exception e) {
            LogUtils2.warning(TAG, "<startVoiceInput> Exception: ", e);
        }
    }

    /**
     * Switch the expand state and animation of the shorthand floating window.
     *
     * @param animEndRunnable Closing operation added to the end of the animation
     */
    private void switchExpandablePopup(final ViewGroup layout, final Runnable animEndRunnable) {
        // Only one switch runs at a time. A call made during a transition is dropped together with
        // its end action, so any close that action would perform does not happen.
        if (isInAnimation) {
            LogUtils2.info(TAG, "<switchExpandablePopup> In the animation: " + isExpanded);
            return;
        }
        // These alignment flags are only logged here; getPopupOffsetPoint has already settled the
        // placement.
        boolean isStartOrEndAlign = mInScreenPoint.x <= screenWidth - mInScreenPoint.x - appwidgetWidth / 2;
        boolean isTopOrBottomAlign = mInScreenPoint.y <= screenHeight - mInScreenPoint.y - appwidgetHeight / 2;
        LogUtils2.info(TAG, String.format(Locale.getDefault(),
                "P(%d, %d) Size(%d, %d) isTop: %b isBottom: %b",
                mInScreenPoint.x, mInScreenPoint.y, appwidgetWidth, appwidgetHeight,
                isStartOrEndAlign, isTopOrBottomAlign));
        final RelativeLayout titleBarLayout = layout.findViewById(R.id.widget_shorthand_bar_ly);
        final View contentLayout = layout.findViewById(R.id.widget_shorthand_content_ly);
        final ViewGroup nestedScrollLayout = layout.findViewById(R.id.nested_scroll_layout);
        final CardView cardView = layout.findViewById(R.id.widget_shorthand_card_ly);
        final ImageView titleLeft = layout.findViewById(R.id.widget_shorthand_title_left);
        final ImageView clearHistoryIV = layout.findViewById(R.id.widget_shorthand_title_iv);
        final ImageView logoIcon = layout.findViewById(R.id.widget_iv_shorthand_logo_v2);
        final RelativeLayout logoParent = layout.findViewById(R.id.widget_iv_logo_ly_v2);
        final ImageView logoIconTop = layout.findViewById(R.id.widget_iv_shorthand_logo_top_v2);
        final ImageView voiceInputIconTop = layout.findViewById(R.id.widget_iv_voice_input_v2);
        final RelativeLayout voiceInputParent = layout.findViewById(R.id.widget_iv_voice_input_ly_v2);
        final ImageView voiceInputTop = layout.findViewById(R.id.widget_iv_voice_input_top);
        final ImageView locatorIconBottom = layout.findViewById(R.id.widget_iv_locator);
        //  键盘输入、拍照、定位
        final ImageView keyboardIconBottom = layout.findViewById(R.id.widget_iv_keyboard_input_v2);
        final RelativeLayout keyboardRl = layout.findViewById(R.id.widget_iv_keyboard_input_ly);
        final ImageView keyboardIcontop = layout.findViewById(R.id.widget_iv_keyboard_input_top);
        final ImageView takePhotoIconTop = layout.findViewById(R.id.widget_iv_take_photo_v2);
        final RelativeLayout takePhotoLayout = layout.findViewById(R.id.widget_iv_take_photo_ly);
        final ImageView takePhotoIconBottom = layout.findViewById(R.id.widget_iv_take_photo_v2_out);

        // Phase one sets the starting state, which is the opposite of the target. Expanding
        // (isExpanded false) sizes the content to the widget; retracting restores MATCH_PARENT by
        // WRAP_CONTENT.
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = isExpanded ? ViewGroup.LayoutParams.MATCH_PARENT : appwidgetWidth;
        layoutParams.height = isExpanded ? ViewGroup.LayoutParams.WRAP_CONTENT : appwidgetHeight;
        contentLayout.setLayoutParams(layoutParams);

        // 2x1 widgets get 8 dp of vertical content padding in the expanded state and never show
        // the locator, keyboard and photo buttons.
        if (appWidgetSize == APPWIDGET_SIZE_2X1) {
            int py = isExpanded ? AppWidgetUtils.dpToPx(getContext(), 8) : 0;
            contentLayout.setPadding(contentLayout.getPaddingStart(),
                    py, contentLayout.getPaddingEnd(), py);
            locatorIconBottom.setVisibility(View.GONE);
            keyboardRl.setVisibility(View.GONE);
            takePhotoLayout.setVisibility(View.GONE);
        }
        // Button containers take the launcher scale so they match the widget's icons. Each one may
        // be absent from the layout.
        if (voiceInputParent != null) {
            voiceInputParent.setScaleX(scaleX);
            voiceInputParent.setScaleY(scaleY);
        }
        if (locatorIconBottom != null) {
            locatorIconBottom.setScaleX(scaleX);
            locatorIconBottom.setScaleY(scaleY);
        }
        if (keyboardRl != null) {
            keyboardRl.setScaleX(scaleX);
            keyboardRl.setScaleY(scaleY);
        }
        if (takePhotoLayout != null) {
            takePhotoLayout.setScaleX(scaleX);
            takePhotoLayout.setScaleY(scaleY);
        }

        // A launcher radius of 0 keeps the card's current corner radius.
        float cornerRadius = radius == 0 ? cardView.getRadius() : radius;
        cardView.setRadius(cornerRadius);
        // The card starts at the widget's scaled size when expanding and at the popup size when
        // retracting.
        layoutParams = cardView.getLayoutParams();
        layoutParams.width = isExpanded ? popupExpandedWidth : appwidgetWidth;
        layoutParams.height = isExpanded ? popupExpandedHeight : appwidgetHeight;
        cardView.setLayoutParams(layoutParams);

        // Posted so that a layout pass applies the starting sizes before the card and icon
        // positions are measured on screen.
        layout.postDelayed(() -> {

            logoParent.setScaleX(isExpanded ? 1f : scaleX);
            logoParent.setScaleY(isExpanded ? 1f : scaleY);

            Point targetPrePoint = getViewPointInScreen(cardView);

            // When expanding, the card is translated by the gap between the widget's screen point
            // and the spot where the card was laid out. For example, a widget at y 900 and a card
            // at y 850 give translationY 50. The gap is kept in offsetX and offsetY for the
            // retract, and the logo gets the same treatment below.
            if ((targetPrePoint != null && targetPrePoint.x != mInScreenPoint.x)
                    && !isExpanded) {
                cardView.setTranslationX(mInScreenPoint.x - targetPrePoint.x);
                offsetX = mInScreenPoint.x - targetPrePoint.x;
            }
            if ((targetPrePoint != null && targetPrePoint.y != mInScreenPoint.y)
                    && !isExpanded) {
                cardView.setTranslationY(mInScreenPoint.y - targetPrePoint.y);
                offsetY = mInScreenPoint.y - targetPrePoint.y;
            }
            Point logoPrePoint = getViewPointInScreen(logoParent);

            if ((logoPrePoint != null && logoPrePoint.x != mLogoInScreenPoint.x)
                    && !isExpanded) {
                logoParent.setTranslationX(mLogoInScreenPoint.x - logoPrePoint.x);
                logoOffsetX = mLogoInScreenPoint.x - logoPrePoint.x;
            }
            if ((logoPrePoint != null && logoPrePoint.y != mLogoInScreenPoint.y)
                    && !isExpanded) {
                logoParent.setTranslationY(mLogoInScreenPoint.y - logoPrePoint.y);
                logoOffsetY = mLogoInScreenPoint.y - logoPrePoint.y;
            }
            Point voiceInputTopPrePoint = getViewPointInScreen(voiceInputParent);

            // The buttons keep this translation for the popup's whole life, so they fade out and
            // later fade back in over the widget's own buttons, with no offset to store.
            if ((voiceInputTopPrePoint != null && voiceInputTopPrePoint.x != mVoiceInScreenPoint.x)
                    && !isExpanded) {
                voiceInputParent.setTranslationX(mVoiceInScreenPoint.x - voiceInputTopPrePoint.x);

            }
            if ((voiceInputTopPrePoint != null && voiceInputTopPrePoint.y != mVoiceInScreenPoint.y)
                    && !isExpanded) {
                voiceInputParent.setTranslationY(mVoiceInScreenPoint.y - voiceInputTopPrePoint.y);
            }

            Point locatorIvTopPrePoint = getViewPointInScreen(locatorIconBottom);
            if ((locatorIvTopPrePoint != null && mLocatorInScreenPoint != null && locatorIvTopPrePoint.x != mLocatorInScreenPoint.x)
                    && !isExpanded) {
                locatorIconBottom.setTranslationX(mLocatorInScreenPoint.x - locatorIvTopPrePoint.x);
            }
            if ((locatorIvTopPrePoint != null && mLocatorInScreenPoint != null && locatorIvTopPrePoint.y != mLocatorInScreenPoint.y)
                    && !isExpanded) {
                locatorIconBottom.setTranslationY(mLocatorInScreenPoint.y - locatorIvTopPrePoint.y);
            }

            Point keyboardRlPoint = getViewPointInScreen(keyboardRl);
            if ((keyboardRlPoint != null && mKeyboardInScreenPoint != null && keyboardRlPoint.x != mKeyboardInScreenPoint.x)
                    && !isExpanded) {
                keyboardRl.setTranslationX(mKeyboardInScreenPoint.x - keyboardRlPoint.x);
            }
            if ((keyboardRlPoint != null && mKeyboardInScreenPoint != null && keyboardRlPoint.y != mKeyboardInScreenPoint.y)
                    && !isExpanded) {
                keyboardRl.setTranslationY(mKeyboardInScreenPoint.y - keyboardRlPoint.y);
            }
            Point takePhotoRlPoint = getViewPointInScreen(takePhotoLayout);
            if ((takePhotoRlPoint != null && mTakePhotoInScreenPoint != null && takePhotoRlPoint.x != mTakePhotoInScreenPoint.x)
                    && !isExpanded) {
                takePhotoLayout.setTranslationX(mTakePhotoInScreenPoint.x - takePhotoRlPoint.x);
            }
            if ((takePhotoRlPoint != null && mTakePhotoInScreenPoint != null && takePhotoRlPoint.y != mTakePhotoInScreenPoint.y)
                    && !isExpanded) {
                takePhotoLayout.setTranslationY(mTakePhotoInScreenPoint.y - takePhotoRlPoint.y);
            }
            cardView.setVisibility(View.VISIBLE);

            LogUtils2.info(TAG, String.format(Locale.getDefault(),
                    "Target(%d, %d) - Offset(%d, %d) Logo(%d, %d)(%d, %d)(%d, %d)",
                    targetPrePoint.x, targetPrePoint.y,
                    offsetX, offsetY, mLogoInScreenPoint.x, mLogoInScreenPoint.y,
                    logoPrePoint.x, logoPrePoint.y, logoOffsetX, logoOffsetY));

            // isInAnimation is cleared after this delay, whatever the transition callbacks do. The
            // delay is 350 ms with no entries; with entries it is 590 ms when expanding, since the
            // list fade starts 240 ms late, and 350 ms when retracting.
            long transformDelay = isEmptyShorthand() ? POPUP_EXPAND_DURATION :
                    POPUP_EXPAND_DURATION + (isExpanded ? 0 : 240);
            LogUtils2.info(TAG, "<switchExpandablePopup> time:" + System.currentTimeMillis());
            layout.postDelayed(() -> {
                LogUtils2.info(TAG, "<switchExpandablePopup> time:" + System.currentTimeMillis()
                        + " isInAnimation: " + isInAnimation);
                isInAnimation = false;
            }, transformDelay);

            // Bounds and transforms animate together over 350 ms. With entries, a Fade on the list
            // is added: Fade.IN (1) after 240 ms when expanding, Fade.OUT (2) at once when
            // retracting.
            TransitionSet transitionSet = new TransitionSet()
                    .addTransition(new ChangeTransform())
                    .addTransition(new ChangeBounds())
                    .addTransition(
                            isEmptyShorthand() ? null : new Fade(isExpanded ? 2 : 1)
                                    .addTarget(R.id.nested_scroll_layout)
                                    .setStartDelay(isExpanded ? 0 : 240)
                                    .setDuration(POPUP_EXPAND_DURATION)
                    )
                    .setOrdering(TransitionSet.ORDERING_TOGETHER)
                    .setInterpolator(!isExpanded
                            ? new PathInterpolator(0.5f, 0.25f, 0.08f, 1f)
                            : new PathInterpolator(0.15f, 0.3f, 0.05f, 1f))
                    .addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionCancel(Transition transition) {
                            // A cancelled transition runs the end action at once, without the card
                            // fade.
                            super.onTransitionCancel(transition);
                            isInAnimation = false;
                            LogUtils2.debug(TAG, "onTransitionCancel");
                            if (animEndRunnable != null) {
                                animEndRunnable.run();
                            }
                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            super.onTransitionEnd(transition);
                            // On a normal end with an end action, which means a closing retract,
                            // the card fades to 0 over 100 ms before the action runs, so the popup
                            // fades out before it closes.
                            isInAnimation = false;
                            if (animEndRunnable != null) {
                                cardView
                                        .animate()
                                        .alpha(0.f)
                                        .setDuration(100)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                animEndRunnable.run();
                                                WidgetBridge.trace(getTraceTag(false), getTraceTag(), false);
                                            }
                                        })
                                        .start();
                            } else {
                                WidgetBridge.trace(getTraceTag(false), getTraceTag(), false);
                            }
                        }

                        @Override
                        public void onTransitionStart(Transition transition) {
                            super.onTransitionStart(transition);
                            // isExpanded has already been flipped when the transition starts, so
                            // the trace tags name the state just reached. For example, the start
                            // of an expand on a 2x2 widget gives ShorthandAnimator_start_expand_1.
                            isInAnimation = true;
                            WidgetBridge.trace(getTraceTag(true), getTraceTag(), true);
                        }
                    })
                    .setDuration(POPUP_EXPAND_DURATION);

            // Starting the delayed transition before changing the views lets it capture these
            // start values and animate to the target values set below.
            TransitionManager.beginDelayedTransition(layout, transitionSet);

            // The title bar fades in over 267 ms after a 240 ms delay when expanding, and fades
            // out over 150 ms when retracting.
            titleBarLayout
                    .animate()
                    .alpha(isExpanded ? 0f : 1f)
                    .setDuration(isExpanded ? 150 : 267)
                    .setStartDelay(isExpanded ? 0 : 240)
                    .setInterpolator(SHORTHAND_ENTER_ALPHA_INTERPOLATOR)
                    .start();

            // 无记录，显示
            if (isEmptyShorthand()) {
                // Without entries the Fade is left out, so the empty view is faded by hand; the
                // retract fade lasts 1500 ms.
                nestedScrollLayout.setVisibility(View.VISIBLE);
                nestedScrollLayout.setAlpha(isExpanded ? 1f : 0f);
                nestedScrollLayout
                        .animate().alpha(isExpanded ? 0f : 1f)
                        .setDuration(isExpanded ? 1500 : 267)
                        .setStartDelay(isExpanded ? 0 : 240)
                        .setInterpolator(SHORTHAND_ENTER_ALPHA_INTERPOLATOR)
                        .start();
            } else {
                // With entries, the visibility is flipped and the Fade animates the change.
                nestedScrollLayout.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            }

            // Phase two sets the target state. Expanding clears the logo and card translations and
            // grows the card to the popup size; retracting moves them back by the stored offsets
            // and shrinks the card to the widget size.
            logoParent.setTranslationX(isExpanded ? logoOffsetX : 0);
            logoParent.setTranslationY(isExpanded ? logoOffsetY : 0);

            ViewGroup.LayoutParams layoutParams1 = contentLayout.getLayoutParams();
            layoutParams1.width = isExpanded ? appwidgetWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams1.height = isExpanded ? appwidgetHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
            contentLayout.setLayoutParams(layoutParams1);

            if (appWidgetSize == APPWIDGET_SIZE_2X1) {
                int py = isExpanded ? 0 : AppWidgetUtils.dpToPx(getContext(), 8);
                contentLayout.setPadding(contentLayout.getPaddingStart(),
                        py, contentLayout.getPaddingEnd(), py);
            }

            ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();
            cardParams.width = isExpanded ? appwidgetWidth : popupExpandedWidth;
            cardParams.height = isExpanded ? appwidgetHeight : popupExpandedHeight;
            cardView.setLayoutParams(cardParams);
            cardView.setTranslationX(isExpanded ? offsetX : 0);
            cardView.setTranslationY(isExpanded ? offsetY : 0);

            // The logo grows from the widget scale to 1 when expanding and shrinks back when
            // retracting.
            logoParent.setScaleX(isExpanded ? scaleX : 1f);
            logoParent.setScaleY(isExpanded ? scaleY : 1f);

            // The buttons fade with the card. On 2x2 widgets the locator, keyboard and photo
            // buttons join in, with the locator following the theme mode.
            alphaOutOrInForPopupWindow(voiceInputParent);
            if (appWidgetSize == APPWIDGET_SIZE_2X2) {
                alphaOutOrInLocalViewForPopupWindow(locatorIconBottom);
                alphaOutOrInForPopupWindow(keyboardRl);
                alphaOutOrInForPopupWindow(takePhotoLayout);
            }

            // Shadow
            if (!isExpanded) {
                int elevation = AppWidgetUtils.dpToPx(getContext(), 14);
                ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0F, 1F);
                valueAnimator.setDuration(100);
                valueAnimator.setStartDelay(320);
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        int backgroundColor = mContext.getColor(R.color.simple_widget_translucent);
                        PaintDrawable paintDrawable = new PaintDrawable(backgroundColor);
                        float cornerRadius = radius != 0 ? radius : cardView.getRadius();
                        paintDrawable.setCornerRadius(cornerRadius);
                        layout.setBackground(paintDrawable);
                    }
                });
                valueAnimator.addUpdateListener(animation ->
                        layout.setElevation((Float) animation.getAnimatedValue() * elevation));
                valueAnimator.start();
            } else {
                layout.setBackgroundResource(android.R.color.transparent);
            }

            // Flipped last, after the transition is queued, so every branch above reads the state
            // from before the switch.
            isExpanded = !isExpanded;
        }, 0);
    }

    /**
     * Parses a JSON array into shorthand entries in order. When a photo name is set but the URI is
     * empty, it builds the URI from the notes directory. A JSON error stops parsing and returns
     * the entries read so far, and an empty or invalid string gives an empty list.
     */
    private ArrayList<NotePart.Shorthand> transformData(String targetJson) {
        ArrayList<NotePart.Shorthand> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(targetJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonShorthand = (JSONObject) jsonArray.get(i);
                NotePart.Shorthand shorthand = NotePart.Shorthand.fromJson(jsonShorthand);
                if (!TextUtils.isEmpty(shorthand.photo)
                        && (shorthand.photoUri == null || shorthand.photoUri.toString().isEmpty())) {
                    shorthand.photoUri = FileUtils.getWidgetPhotoUri(mContext,
                            FileUtils.getInstance(mContext).getNotesPath(".vivoNotes") +
                                    "/" + shorthand.photo);
                }
                list.add(shorthand);
            }
        } catch (JSONException e) {
            LogUtils2.exception(TAG, "<transformData> Error: ", e);
        }
        return list;
    }

    // 导出项目中更新三方主题色
    private void updateExportSimpleModeColor() {
        // Recolours the widget from the dynamic palette built by assembleParameter.
        LogUtils2.debug(TAG, "updateExportSimpleModeColor ");
        updateSimpleModeColor(assembleParameter());
    }

    /**
     * Colours a freshly inflated popup layout before it is shown; export builds take their colours
     * from assembleParameter instead of ThemeColorManager. Theme style swaps the logo resource and
     * hides its mask. Title-bar icons get the icon colour and the rest get the content colour, or
     * an SVG recolour in theme style. Backgrounds use the export pop colour or the theme back
     * colour in modes 1 and 2, and a resource tint otherwise.
     */
    private void updateShorthandHistoryLy(ViewGroup layout) {
        final ImageView clearHistoryIV = layout.findViewById(R.id.widget_shorthand_title_iv);
        final ImageView titleLeft = layout.findViewById(R.id.widget_shorthand_title_left);
        final ImageView logoIcon = layout.findViewById(R.id.widget_iv_shorthand_logo_v2);
        final ImageView maskIcon = layout.findViewById(R.id.widget_iv_shorthand_logo_top_v2);
        if (AppStateUtils.isThemeStyle()) {
            maskIcon.setVisibility(View.GONE);
            logoIcon.setImageResource(R.drawable.widget_logo_min_theme);
        } else {
            maskIcon.setVisibility(View.VISIBLE);
            logoIcon.setImageResource(R.drawable.widget_shorthand_logo_min);
            maskIcon.setImageResource(R.drawable.widget_shorthand_logo_min_top);
        }
        final ImageView voiceInputIconBottom = layout.findViewById(R.id.widget_iv_voice_input_v2);
        final ImageView voiceInputIconTop = layout.findViewById(R.id.widget_iv_voice_input_top);
        final ImageView locatorIconBottom = layout.findViewById(R.id.widget_iv_locator);

        //  键盘输入、拍照、定位
        final ImageView keyboardIconBottom = layout.findViewById(R.id.widget_iv_keyboard_input_v2);
        final ImageView keyboardIconTop = layout.findViewById(R.id.widget_iv_keyboard_input_top);
        final ImageView takePhotoIconTop = layout.findViewById(R.id.widget_iv_take_photo_v2);
        final ImageView takePhotoIconBottom = layout.findViewById(R.id.widget_iv_take_photo_v2_out);

        final CardView cardView = layout.findViewById(R.id.widget_shorthand_card_ly);
        final RelativeLayout contentLayout = layout.findViewById(R.id.widget_shorthand_content_ly);
        ColorParameter parameter = ThemeColorManager.getInstance().getColorParameter();
        if (DisplayUtils.isExportProject()) {
            parameter = assembleParameter();
        }
        updateViewSimpleModeColor(parameter, true, clearHistoryIV, maskIcon,
                voiceInputIconTop, keyboardIconTop, takePhotoIconTop);
        if (!AppStateUtils.isThemeStyle()) {
            updateViewSimpleModeColor(parameter, false, titleLeft, logoIcon, voiceInputIconBottom,
                    keyboardIconBottom, takePhotoIconBottom);
        } else {
            // In theme style the logo, and the voice icon when record-convert is off, are vector
            // drawables recoloured per path name instead of tinted.
            updateSvgDrawable(parameter, logoIcon, new String[]{"other_color"}, new String[]{"main_color"});
            if (mIsSupportRecordConvert) {
                updateViewSimpleModeColor(parameter, false, voiceInputIconBottom, titleLeft,
                        keyboardIconBottom, takePhotoIconBottom);
            } else {
                updateViewSimpleModeColor(parameter, false, titleLeft, keyboardIconBottom, takePhotoIconBottom);
                updateSvgDrawable(parameter, voiceInputIconBottom, new String[]{"shorthand_record_first_dot"}, new String[]{"shorthand_record_other1", "shorthand_record_other2", "shorthand_record_other3", "shorthand_record_other4"});
            }
        }

        if (DisplayUtils.isExportProject()) {
            setExportLocalIV(locatorIconBottom, parameter);
            int color = parameter.mode;
            boolean isLightMode = color == 2 || color == 1;
            if (isLightMode) {
                cardView.setCardBackgroundColor(parameter.popBackgroundColor);
                contentLayout.setBackgroundColor(parameter.popBackgroundColor);
            } else {
                cardView.setCardBackgroundColor(getContext().getColor(R.color.simple_widget_shorthand_window_layout_tint));
                contentLayout.setBackgroundColor(getContext().getColor(R.color.simple_widget_shorthand_window_layout_tint));
            }

        } else {
            setLocalIv(locatorIconBottom, parameter);
            int color = parameter.mode;
            boolean isLightMode = color == 2 || color == 1;
            if (isLightMode) {
                cardView.setCardBackgroundColor(parameter.backColor);
                contentLayout.setBackgroundColor(parameter.backColor);
            } else {
                cardView.setCardBackgroundColor(getContext().getColor(R.color.simple_widget_shorthand_window_layout_tint));
                contentLayout.setBackgroundColor(getContext().getColor(R.color.simple_widget_shorthand_window_layout_tint));
            }
        }
    }

    /**
     * Acts only while a popup is open. Encrypted notes swap in the encrypted empty view and clear
     * the data; otherwise the empty view is removed and the adapter takes the new list.
     */
    private void updateShorthandListIfNeed() {
        if (mShorthandItemAdapter != null) {
            if (isEncrypted) {
                mShorthandItemAdapter.setEmptyView(R.layout.app_widget_shorthand_history_empty_v2);
                mShorthandItemAdapter.setNewInstance(null);
            } else {
                mShorthandItemAdapter.removeEmptyView();
                mShorthandItemAdapter.setNewInstance(mShorthandList);
            }
        }
    }

    /**
     * Recolours the widget itself, using the theme colours in modes 1 and 2 and resource tints
     * otherwise. A null parameter is logged and skipped.
     */
    private void updateSimpleModeColor(ColorParameter parameter) {
        if (parameter == null) {
            AppLogger.debug(TAG, "updateSimpleModeColor   parameter is null");
            return;
        }
        int themeMode = parameter.mode;
        boolean isLightMode = themeMode == 1 || themeMode == 2;
        int icon = getContext().getColor(R.color.simple_widget_shorthand_window_text_tint);
        int content = getContext().getColor(R.color.simple_widget_shorthand_window_content_point_tint);
        if (mShorthandLogoIV != null) {
            if (isLightMode) {
                // 适配三方项目
                if (DisplayUtils.isExportProject() || AppStateUtils.isThemeStyle()) {
                    updateSvgDrawable(parameter, mShorthandLogoIV, new String[]{"other_color"}, new String[]{"main_color"});
                } else {
                    // Outside theme style and export builds the logo is a Lottie view, so its
                    // colours go into named layers by index rather than through a tint.
                    LottieRemoteView lottieView = (LottieRemoteView) mShorthandLogoIV;
                    LottieColorUtils.setLayerColor(lottieView, 100, new int[]{2, 4, 7, 9}, "Fill 1", parameter.mainColor);
                    LottieColorUtils.setLayerColor(lottieView, 100, new int[]{0, 5}, "Fill 1", parameter.foreColor);
                    LottieColorUtils.setLayerColor(lottieView, 103, new int[]{}, "Stroke 1", parameter.mainColor);
                }
            } else {
                // 适配三方项目
                if (DisplayUtils.isExportProject() || AppStateUtils.isThemeStyle()) {
                    updateSvgDrawable(parameter, mShorthandLogoIV, new String[]{"other_color"}, new String[]{"main_color"});
                } else {
                    LottieRemoteView lottieView = (LottieRemoteView) mShorthandLogoIV;
                    // 其他情况使用主题色icon
                    LottieColorUtils.setLayerColor(lottieView, 100, new int[]{2, 4, 7, 9}, "Fill 1", content);
                    LottieColorUtils.setLayerColor(lottieView, 100, new int[]{0, 5}, "Fill 1", icon);
                    LottieColorUtils.setLayerColor(lottieView, 103, new int[]{}, "Stroke 1", content);
                }

            }
        }

        // Top layers take the title-bar colour and bottom layers take the content colour. Without
        // record-convert the voice icon is an SVG recoloured per path.
        updateViewSimpleModeColor(parameter, true, mVoiceInputTop, mKeyboardInputIVTop, mTakePhotoIV);
        if (mIsSupportRecordConvert) {
            updateViewSimpleModeColor(parameter, false, mVoiceInputIV, mKeyboardInputIV,
                    mTakePhotoIVOut);
        } else {
            updateViewSimpleModeColor(parameter, false, mKeyboardInputIV,
                    mTakePhotoIVOut);
            updateSvgDrawable(parameter, mVoiceInputIV, new String[]{"shorthand_record_first_dot"}, new String[]{"shorthand_record_other1", "shorthand_record_other2", "shorthand_record_other3", "shorthand_record_other4"});
        }

        // The widget background uses the same light-mode choice as the popup card, so the two
        // match.
        if (DisplayUtils.isExportProject()) {
            setExportLocalIV(mLocatorIV, parameter);
            if (isLightMode) {
                setBackgroundColor(parameter.popBackgroundColor);
            } else {
                setBackgroundColor(getContext().getColor(R.color.simple_widget_shorthand_window_layout_tint));
            }
        } else {
            setLocalIv(mLocatorIV, parameter);
            if (isLightMode) {
                setBackgroundColor(parameter.backColor);
            } else {
                setBackgroundColor(getContext().getColor(R.color.simple_widget_shorthand_window_layout_tint));
            }
        }
    }

    /**
     * Recolours a vector drawable by path name: names in deepKeys get the icon colour and names in
     * lightKeys get the content colour. Each colour comes from the theme in modes 1 and 2 and from
     * resources otherwise. A name listed in both ends with the content colour, since lightKeys are
     * written last.
     */
    private void updateSvgDrawable(ColorParameter parameter, ImageView imageView, String[] deepKeys, String[] lightKeys) {
        int themeMode = parameter.mode;
        boolean isLightMode = themeMode == 1 || themeMode == 2;
        int icon = getContext().getColor(R.color.simple_widget_shorthand_window_text_tint);
        int content = getContext().getColor(R.color.simple_widget_shorthand_window_content_point_tint);
        if (isLightMode) {
            icon = parameter.foreColor;
            content = parameter.mainColor;
        }
        Drawable svgDrawable = imageView.getDrawable();
        HashMap<String, Integer> map = new HashMap<>();
        for (String key : deepKeys) {
            map.put(key, icon);
        }
        for (String key : lightKeys) {
            map.put(key, content);
        }
        Drawable newDrawable = VSvgColorUtils.getVectorDrawableAfterFillColor(svgDrawable, map);
        imageView.setImageDrawable(newDrawable);
        imageView.postInvalidate();
    }

    /**
     * Tints each non-null view, using the icon colour for title-bar views and the content colour
     * for the rest. The colours come from the parameter in modes 1 and 2 and from resources in
     * other modes. A null parameter leaves the views untouched.
     */
    private void updateViewSimpleModeColor(ColorParameter paramter, boolean isTitleBar, ImageView... imageViews) {
        if (paramter == null) {
            return;
        }
        int themeMode = paramter.mode;
        boolean isLightMode = themeMode == 1 || themeMode == 2;
        int icon = getContext().getColor(R.color.simple_widget_shorthand_window_text_tint);
        int content = getContext().getColor(R.color.simple_widget_shorthand_window_content_point_tint);
        if (isLightMode) {
            icon = paramter.foreColor;
            content = paramter.mainColor;
        }
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = imageViews[i];
            if (imageView == null) {
                continue;
            }
            if (isTitleBar) {
                imageView.setColorFilter(icon);
            } else {
                imageView.setColorFilter(content);
            }
        }
    }

    @RemotableViewMethod
    public void changeVoiceInputScene(int state) {
        changedScene();
    }

    @Override
    public String getWidgetDeepShortcutsData() {
        LogUtils2.info(TAG, "<getWidgetDeepShortcutsData> ");
        return null;
    }

    @RemotableViewMethod
    public void insertShorthand(Bundle bundle) {
        try {
            if (bundle == null) {
                LogUtils2.info(TAG, "<insertShorthand> not data");
                return;
            }
            // The bundle comes from another process; setting this class loader lets its values be
            // read with the app's classes.
            bundle.setClassLoader(getClass().getClassLoader());
            mNoteId = BundleUtils.getLong(bundle, KEY_NOTE_ID, -1L);
            String targetJson = BundleUtils.getString(bundle, KEY_JSON_SHORTHAND, "");
            if (TextUtils.isEmpty(targetJson)) {
                LogUtils2.info(TAG, "<insertShorthand> targetJson == null");
                return;
            }

            JSONObject jsonShorthand = new JSONObject(targetJson);
            NotePart.Shorthand shorthand = NotePart.Shorthand.fromJson(jsonShorthand);

            // Same photo URI resolution as in transformData.
            if (!TextUtils.isEmpty(shorthand.photo)
                    && (shorthand.photoUri == null || shorthand.photoUri.toString().isEmpty())) {
                shorthand.photoUri = FileUtils.getWidgetPhotoUri(mContext,
                        FileUtils.getInstance(mContext).getNotesPath(".vivoNotes") +
                                "/" + shorthand.photo);
            }
            LogUtils2.info(TAG, "<VOS Shorthand> <insertShorthand> appWidgetIds mShorthandItemAdapter ="
                    + mShorthandItemAdapter + ",appwidgetId =  " + appwidgetId + " , shorthand = " + shorthand);
            if (mShorthandItemAdapter != null) {
                mShorthandItemAdapter.addData(0, shorthand);
            } else {
                if (mShorthandList == null) {
                    mShorthandList = new ArrayList<>();
                }
                mShorthandList.add(0, shorthand);
            }
            LogUtils2.info(TAG, "<insertShorthand> shorthand: " + shorthand + " noteId: " + mNoteId);
        } catch (Exception e) {
            LogUtils2.warning(TAG, "<insertShorthand> Error: ", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WidgetBridge.attach(mContext, this);
        registerIconColorObserver();
    }

    /** Command to custom widget extra. */
    @Override
    public void onCommandToWidgetExtra(int command, Bundle bundle) {
        LogUtils2.info(TAG, "<onCommandToWidgetExtra> " + command);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // A configuration change schedules a widget refresh after the usual delay and closes any
        // open popup at once through close, without the retract animation.
        super.onConfigurationChanged(newConfig);
        LogUtils2.info(TAG, "<onConfigurationChanged>");
        updateAppWidgetState(0);
        if (mExpandablePopup != null && mExpandablePopup.isShowing()) {
            // 配置发生改变，关闭PopupWindow
            mExpandablePopup.close();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistration errors, including Error, are only logged so that the detach completes.
        WidgetBridge.detach(mContext, this);
        try {
            if (mIconColorListener != null) {
                ThemeIconManager.getInstance().unregisterIconColorChangeListener(mIconColorListener);
                mIconColorListener = null;
            }
        } catch (Error | Exception e) {
            LogUtils2.exception(TAG, "unregisterIconColorChangeListener error", e);
        }
        super.onDetachedFromWindow();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onFinishInflate() {
        // Wires up the widget after inflation, with appWidgetSize already known from the
        // constructor. It creates the logo, attaches the shared click listener, picks the voice
        // icons, measures the screen and sets the popup size and launcher scale. It then asks the
        // provider for fresh data and schedules an update.
        super.onFinishInflate();
        LogUtils2.info(TAG, "onFinishInflate");
        setOnClickListener(clickListener);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);

        if (!AppStateUtils.isThemeStyle()) {
            final LottieRemoteView lottieView = new LottieRemoteView(getContext());
            lottieView.loop(false);
            lottieView.setAnimation(R.raw.widget_shorthand_launcher_logo);
            lottieView.addLottieOnCompositionLoadedListener(
                    (LottieComposition lottieComposition) -> modifyLottieViewScale(lottieView));

            mShorthandLogoIV = lottieView;
        } else {
            mShorthandLogoIV = new ImageView(getContext());
            mShorthandLogoIV.setImageResource(R.drawable.widget_logo_min_theme);
        }
        mShorthandLogoIV.setId(R.id.widget_iv_shorthand_logo_v2);
        mShorthandLogoIV.setContentDescription(getResources().getString(R.string.shorthand));
        mShorthandLogoIV.setTransitionName("logo");
        RelativeLayout logoLy = findViewById(R.id.widget_iv_logo_ly);
        logoLy.addView(mShorthandLogoIV, lp);
        AccessibilityUtils.setRoleDescription(mShorthandLogoIV, "");
        if (mShorthandLogoIV != null) {
            mShorthandLogoIV.setOnClickListener(clickListener);
            // ACTION_DOWN refreshes the screen-position snapshot before the click opens the popup.
            // Returning false leaves the click to fire.
            mShorthandLogoIV.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    initViewsPoint();
                }
                return false;
            });
        }

        mVoiceInputIV = findViewById(R.id.widget_iv_voice_input_v2);
        mVoiceInputTop = findViewById(R.id.widget_iv_voice_input_top);
        // Record-convert support decides the voice icons; without it the top layer is hidden.
        boolean isSupportRecordConvert = AppStateUtils.isSupportRecordConvert();
        if (isSupportRecordConvert != mIsSupportRecordConvert) {
            mIsSupportRecordConvert = isSupportRecordConvert;
        }
        if (!mIsSupportRecordConvert) {
            mVoiceInputIV.setImageResource(R.drawable.widget_shorthand_input);
            mVoiceInputTop.setVisibility(View.GONE);
        } else {
            mVoiceInputIV.setImageResource(R.drawable.widget_shorthand_convert_record);
            mVoiceInputTop.setImageResource(R.drawable.widget_shorthand_convert_record_top);
            mVoiceInputTop.setVisibility(View.VISIBLE);
        }
        if (mVoiceInputIV != null) {
            mVoiceInputIV.setOnClickListener(clickListener);
            mVoiceInputTop.setOnClickListener(clickListener);
        }

        // 键盘输入
        mKeyboardInputIV = findViewById(R.id.widget_iv_keyboard_input_v2);
        mKeyboardInputIVTop = findViewById(R.id.widget_iv_keyboard_input_top);
        if (mKeyboardInputIV != null) {
            mKeyboardInputIV.setOnClickListener(clickListener);
            mKeyboardInputIVTop.setOnClickListener(clickListener);
        }
        // 拍照
        mTakePhotoIV = findViewById(R.id.widget_iv_take_photo_v2);
        mTakePhotoIVOut = findViewById(R.id.widget_iv_take_photo_v2_out);
        if (mTakePhotoIV != null) {
            mTakePhotoIV.setOnClickListener(clickListener);
            mTakePhotoIVOut.setOnClickListener(clickListener);
        }

        RelativeLayout voiceInputParent = findViewById(R.id.widget_iv_voice_input_ly_v2);
        RelativeLayout keyboardParent = findViewById(R.id.widget_iv_keyboard_input_ly_v2);
        RelativeLayout takephotoParent = findViewById(R.id.widget_iv_take_photo_ly_v2);

        // The logo container is clickable only on 2x2 widgets.
        if (appWidgetSize == APPWIDGET_SIZE_2X2) {
            logoLy.setOnClickListener(clickListener);
        }
        if (voiceInputParent != null) {
            voiceInputParent.setOnClickListener(clickListener);
        }
        if (keyboardParent != null) {
            keyboardParent.setOnClickListener(clickListener);
        }
        if (takephotoParent != null) {
            takephotoParent.setOnClickListener(clickListener);
        }

        mLocatorIV = findViewById(R.id.widget_iv_locator);
        WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        winManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // 平板横屏时宽大于高，需要做下调整
        fixScreenWidthAndHeight();

        // 预留间距
        final int horizontalPadding = AppWidgetUtils.dpToPx(getContext(), LAUNCHER_HORIZONTAL_PADDING);
        // Screen size and popup size start from the display metrics; onWidgetStateChange with
        // request code 100 replaces them with launcher-aware values when the popup opens. For
        // example, 1080 px wide at density 3 gives min(1080 - 120, 960) = a 960 px square starting
        // at x 60.
        popupExpandedWidth = Math.min(screenWidth - horizontalPadding * 2, getPopupMaxSize());
        popupExpandedHeight = popupExpandedWidth;
        popupStartOffsetX = horizontalPadding;
        // Flip devices keep scales of 1. Elsewhere the desktop-layout setting picks the scale and
        // clip for 4x7 or 5x9, and any other value keeps the earlier ones.
        if (!DeviceUtils3.isFlipDevice()) {
            int layout;
            layout = Settings.System.getInt(getContext().getContentResolver(), "current_desktop_layout", LAUNCHER_LAYOUT_4X7);
            LogUtils2.info(TAG, "layout:" + layout);
            if (layout == LAUNCHER_LAYOUT_4X7) {
                clipSize = 13f;
                scaleX = DEFAULT_LAUNCHER_4X7_SCALE;
                scaleY = DEFAULT_LAUNCHER_4X7_SCALE;
            } else if (layout == LAUNCHER_LAYOUT_5X9) {
                clipSize = 11f;
                scaleX = DEFAULT_LAUNCHER_5X9_SCALE;
                scaleY = DEFAULT_LAUNCHER_5X9_SCALE;
            }
        }
        // mContext is set only here, so refreshShorthandData and the later readers see a non-null
        // value.
        mContext = getContext();
        refreshShorthandData();
        updateAppWidgetState(0);
    }

    @Override
    public void onWidgetColorChange(String colorKey, Bundle bundle) {
        LogUtils2.info(TAG, "<onWidgetColorChange> " + colorKey);
    }

    @Override
    public void onWidgetStateChange(int reqCode, Bundle reqBundle) {
        LogUtils2.info(TAG, "<onWidgetStateChange> " + reqCode);
        if (100 == reqCode) {
            float padding = BundleUtils.getFloat(reqBundle, "padding", 0.0F);
            float radius = BundleUtils.getFloat(reqBundle, "radius", 0.0F);
            float xScale = BundleUtils.getFloat(reqBundle, "xScale", 0.0F);
            float yScale = BundleUtils.getFloat(reqBundle, "yScale", 0.0F);
            float translationY = BundleUtils.getFloat(reqBundle, "translationY", 0.0F);
            int clipSize = BundleUtils.getInt(reqBundle, "clipSize", 0);
            int spanWidth = BundleUtils.getInt(reqBundle, "spanWidth", 0);
            int spanHeight = BundleUtils.getInt(reqBundle, "spanHeight", 0);

            int iconSizeStyle = BundleUtils.getInt(reqBundle, "icon_size_style", 0);
            Rect locationArea = BundleUtils.getParcelable(reqBundle, "locationArea", new Rect());
            Rect clipRect = BundleUtils.getParcelable(reqBundle, "clipRect", new Rect());
            StringBuilder builder = new StringBuilder();
            builder.append(String.format(Locale.getDefault(), "Padding:" + padding)).append(",");
            builder.append(String.format(Locale.getDefault(), "Radius: %f)", radius)).append(",");
            builder.append(String.format(Locale.getDefault(), "Scale(%f, %f)", xScale, yScale)).append(",");
            builder.append(String.format(Locale.getDefault(), "TransY: %f", translationY)).append(",");
            builder.append(String.format(Locale.getDefault(), "ClipSize: %d", clipSize)).append(",");
            builder.append(String.format(Locale.getDefault(), "Size(%d, %d)", spanWidth, spanHeight)).append(",");
            builder.append(String.format(Locale.getDefault(), "IconStyle: %d", iconSizeStyle)).append("," + locationArea).append("," + clipRect);
            LogUtils2.info(TAG, "<onWidgetStateChange> reqCode: " + reqCode + " params: " + builder);
            this.radius = radius;
            this.transY = translationY;
            this.scaleX = xScale;
            this.scaleY = yScale;
            this.clipSize = clipSize;

            int totalPaddingStart = getViewTreeTotalPaddingStart((View) getParent());
            LogUtils2.info(TAG, "totalPaddingStart: " + totalPaddingStart);
            WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            winManager.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // 平板横屏时宽大于高，需要做下调整
            fixScreenWidthAndHeight();

            // Example: width 1080, tree padding 0 and padding 30.5 give round(1019) = 1019, capped
            // to 960, and popupStartOffsetX = round(30.5) = 31. The popup stays square.
            popupExpandedWidth = Math.min(Math.round(
                    screenWidth - totalPaddingStart * 2 - 2 * padding), getPopupMaxSize());
            popupExpandedHeight = popupExpandedWidth;
            popupStartOffsetX = Math.round(totalPaddingStart + padding);
            LogUtils2.info(TAG, String.format(Locale.getDefault(),
                    "S(%d, %d) PS(%d, %d), popupStartOffsetX: %d",
                    screenWidth, screenHeight, popupExpandedWidth, popupExpandedHeight, popupStartOffsetX));
        } else if (30 == reqCode) {
            updateAppWidgetState(0);
        }
    }

    @RemotableViewMethod
    public void playLogoAnima(boolean isAnima) {
        LogUtils2.debug(TAG, "<playLogoAnima> " + isAnima);
        if (mShorthandLogoIV != null && isAnima && !AppStateUtils.isThemeStyle()) {
            mShorthandLogoIV.setAlpha(1.0f);
            mShorthandLogoIV.setVisibility(View.VISIBLE);
            mShorthandLogoIV.post(() -> {
                if (!mShorthandLogoIV.isAttachedToWindow()) {
                    return;
                }
                LottieRemoteView lottieView = (LottieRemoteView) mShorthandLogoIV;
                // 检查动画是否已加载
                if (lottieView.getComposition() == null) {
                    return;
                }

                // 检查View尺寸是否有效
                if (mShorthandLogoIV.getWidth() <= 0 || mShorthandLogoIV.getHeight() <= 0) {
                    return;
                }

                lottieView.cancelAnimation();
                startManualLottieAnimation(lottieView);
            });
        }
    }

    @RemotableViewMethod
    public void setAppwidgetId(int appwidgetId) {
        this.appwidgetId = appwidgetId;
    }

    public void setCallback(ChangedSceneCallback callback) {

    }

    @RemotableViewMethod
    public void updateAppWidgetState(int state) {
        LogUtils2.info(TAG, "<updateAppWidgetStateChange>");

        postDelayed(() -> {
            final Class cls = appWidgetSize == APPWIDGET_SIZE_2X1
                    ? ShorthandAppWidgetProvider.class : Shorthand2x2AppWidgetProvider.class;
            AppWidgetUtils.updateAppWidget(ShorthandLayout.this, appwidgetId, cls);
        }, 400);
    }

    @RemotableViewMethod
    public void updateShorthandInfo(Bundle bundle) {
        try {
            if (bundle == null) {
                LogUtils2.info(TAG, "<updateShorthandInfo> not data");
                return;
            }
            bundle.setClassLoader(getClass().getClassLoader());
            mNoteId = BundleUtils.getLong(bundle, KEY_NOTE_ID, -1L);
            isEncrypted = BundleUtils.getBoolean(bundle, KEY_NOTE_ENCRYPTED, false);
            String targetJson = BundleUtils.getString(bundle, KEY_JSON_DATA, "");
            mShorthandList = transformData(targetJson);
            // app widget voice input enable: true
            mIsVoiceEnable = BundleUtils.getBoolean(bundle, KEY_VOICE_ENABLE, true);
            LogUtils2.debug(TAG, "<VOS Shorthand>  updateShorthandInfo mShorthandList = " + mShorthandList +
                    " ,appwidgetId = " + appwidgetId);
            LogUtils2.info(TAG, "<updateShorthandInfo> NoteId: " + mNoteId
                    + " - Encrypted: " + isEncrypted + " , mIsVoiceEnable = " + mIsVoiceEnable);
            updateShorthandListIfNeed();

            // 当前是导出项目，需要用系统色更新三方主题色
            if (DisplayUtils.isExportProject()) {
                updateExportSimpleModeColor();
            } else {
                updateSimpleModeColor(ThemeColorManager.getInstance().getColorParameter());
            }
        } catch (Exception e) {
            LogUtils2.warning(TAG, "<updateShorthandInfo> Error: ", e);
        }
    }

    @Override
    public void updateWidgetId(int updateWidgetId) {
        LogUtils2.info(TAG, "<updateWidgetId>");
    }

    private String getTraceTag(boolean isStart) {
        // Trace tag made of phase, state and size, for example ShorthandAnimator_end_retract_0 at
        // the end of a retract on a 2x1 widget.
        return "ShorthandAnimator_" + (isStart ? "start" : "end") + "_"
                + (isExpanded ? "expand" : "retract") + "_" + appWidgetSize;
    }
    private String getTraceTag() {
        // Tag without the phase, passed to WidgetBridge.trace alongside the phased one.
        return "ShorthandAnimator_" + (isExpanded ? "expand" : "retract") + "_" + appWidgetSize;
    }

    /**
     * Popup whose dismiss can be redirected: dismiss runs the stored runnable when one is set,
     * while close always dismisses for real. Framework-triggered dismissals such as the back key
     * or an outside touch therefore run the retract animation first.
     */
    class PopupWindowExt extends PopupWindow {

        private Runnable mRunnable;

        PopupWindowExt(Context context) {
            super(context);
        }

        /**
         * Bypasses the redirect; the end actions of retract animations call this.
         */
        public void close() {
            super.dismiss();
        }

        @Override
        public void dismiss() {
            if (mRunnable != null) {
                mRunnable.run();
            } else {
                super.dismiss();
            }
        }

        public void setOnKeyBackDismissIntercept(Runnable runnable) {
            mRunnable = runnable;
        }
    }

    /** Shorthand List Adapter. */
    class ShorthandItemAdapter extends BaseQuickAdapter<NotePart.Shorthand, BaseViewHolder> {

        /**
         * Binds shorthand entries to app_widget_shorthand_item_v2. For encrypted notes a null list
         * is passed, which leaves only the empty view.
         */
        ShorthandItemAdapter(List<NotePart.Shorthand> shorthandList) {
            super(R.layout.app_widget_shorthand_item_v2, shorthandList);
        }

        @Override
        protected void convert(BaseViewHolder holder, NotePart.Shorthand shorthand) {
            // Binds one entry: the formatted time, the text, the photo, capped text sizes and
            // theme colours.
            LogUtils2.info(TAG, "<VOS Shorthand> Position: " + holder.getLayoutPosition() + " - Data: " + shorthand.toString());

            // The time comes from TimeFormatUtils with a 48-hour window in ms (172,800,000) and an
            // HH:mm pattern. The text row is hidden when the text is empty, and the image when no
            // photo name is set.
            holder.setText(R.id.widget_shorthand_item_line2_tv,
                    TimeFormatUtils.format(shorthand.createTime, 48 * 60 * 60 * 1000L, "HH:mm"))
                    .setText(R.id.widget_shorthand_item_line1_tv, shorthand.text)
                    .setGone(R.id.widget_shorthand_image_rl, TextUtils.isEmpty(shorthand.text))
                    .setGone(R.id.widget_shorthand_item_iv, TextUtils.isEmpty(shorthand.photo));

            TextView shorthandTimeTv = holder.getView(R.id.widget_shorthand_item_line2_tv);
            LinearLayout shorthandContentLy = holder.getView(R.id.widget_shorthand_image_rl);
            TextView shorthandContentTv = holder.getView(R.id.widget_shorthand_item_line1_tv);
            // Above maxFontLevel, each item view is rescaled once from the current fontScale to the
            // table entry for maxFontLevel, which is 1-based. Example: 42 px at fontScale 1.4 with
            // entry 1.2 gives 36 px. Relies on initViewsPoint having filled sysFontLevel and
            // fontScale.
            if (curFontLevel > maxFontLevel && shorthandTimeTv.getTag() == null) {
                shorthandTimeTv.setTag(maxFontLevel);
                timelimitSize = shorthandTimeTv.getTextSize() / fontScale * sysFontLevel[maxFontLevel - 1];
                contentlimitSize = shorthandContentTv.getTextSize() / fontScale * sysFontLevel[maxFontLevel - 1];
            } else {
                // Below the cap, or when the tag shows this recycled view was already rescaled,
                // the current sizes are reapplied unchanged in px.
                timelimitSize = shorthandTimeTv.getTextSize();
                contentlimitSize = shorthandContentTv.getTextSize();
            }
            shorthandTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, timelimitSize);
            shorthandContentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentlimitSize);

            // Glide loads the photo URI prepared by transformData or insertShorthand into the
            // item's image view.
            if (!TextUtils.isEmpty(shorthand.photo)) {
                ImageView imageView = holder.getView(R.id.widget_shorthand_item_iv);
                LogUtils2.info(TAG, "<VOS Shorthand> update photo: " + shorthand.photoUri);
                Glide.with(ShorthandLayout.this.mContext).load(shorthand.photoUri).into(imageView);
            }

            // 控制item背景及字体颜色
            ColorParameter parameter = ThemeColorManager.getInstance().getColorParameter();
            int color = parameter.mode;
            boolean isLight = color == 1 || color == 2;
            Drawable backgroundDrawable = shorthandContentLy.getBackground();
            if (isLight) {

                // 适配三方项目
                if (DisplayUtils.isExportProject() && parameter instanceof ExportColorParameter) {
                    ExportColorParameter exportColorParameter = (ExportColorParameter) parameter;
                    shorthandTimeTv.setTextColor(exportColorParameter.dateTextColor);
                    if (backgroundDrawable != null) {
                        backgroundDrawable.setColorFilter(exportColorParameter.cardBackgroundColor, PorterDuff.Mode.SRC_IN);
                        shorthandContentLy.setBackground(backgroundDrawable);
                    }
                    shorthandContentTv.setTextColor(exportColorParameter.contentPointColor);
                } else {
                    shorthandTimeTv.setTextColor(parameter.foreColor);
                    shorthandTimeTv.setAlpha(0.80f);

                    if (backgroundDrawable != null) {
                        backgroundDrawable.setColorFilter(parameter.foreColor, PorterDuff.Mode.SRC_IN);
                        backgroundDrawable.setAlpha(60);
                        shorthandContentLy.setBackground(backgroundDrawable);
                    }
                    shorthandContentTv.setTextColor(parameter.foreColor);
                }
            } else {
                // 其他模式使用系统色下不同的主题色，即主题色
                shorthandTimeTv.setTextColor(shorthandTimeTv.getContext().getColor(R.color.simple_widget_shorthand_history_time_tint));
                shorthandTimeTv.setAlpha(1.0f);

                if (backgroundDrawable != null) {
                    backgroundDrawable.setColorFilter(shorthandTimeTv.getContext().getColor(R.color.simple_widget_shorthand_history_background_tint), PorterDuff.Mode.SRC_IN);
                    shorthandContentLy.setBackground(backgroundDrawable);
                    shorthandContentLy.setAlpha(1.0f);
                }
                shorthandContentTv.setTextColor(shorthandContentTv.getContext().getColor(R.color.simple_widget_shorthand_history_content_tint));
            }
        }

        private void updateSimpleMode() {

        }
    }
}
