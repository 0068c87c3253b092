/*
 * Builds a horizontal painting toolbar that holds pen style views, a dynamic area and extra icons,
 * sizes its two scroll strips for the current window, and keeps the selected pen in step with the
 * shared PenManager. User taps, stylus gestures, stylus setting changes and canvas callbacks all
 * end in PenManager.setCurrentPenType. The pen change listener registered on attach then updates
 * the selection, the dynamic area style, the layout and the eraser icon. Guide counters and a step
 * counter decide when guide tips appear and when an open pen popup closes. Callers set the page
 * type and call onResume, onPause and onDestroy; onDestroy removes the observers, callbacks and
 * listener registered during construction.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.notes.paintingkit.utils.ActivityCleaner;
import com.android.notes.paintingkit.utils.PenTypeUtils;
import com.android.notes.paintingkit.utils.PenUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.AppHolder;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.easypicker.EasyPicker;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils2;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ViewUtils2;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.manager.VivoStylusGestureManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import com.android.notes.paintingkit.manager.PenManager;
import graffiti.TuyaSettings;
import com.android.notes.paintingkit.report.ToolbarReportManager;

/**
 * Acts as the easy picker's state listener, so the favorites side view and operation popups close
 * while the picker shows, and the side view returns when it hides.
 */
public class PaintingToolbar extends ConstraintLayout implements EasyPicker.StateListener {
    private static final String TAG = "PaintingToolbar";

    private static final int ANIMATION_DURATION = 200;

    private static final float ALPHA_ENABLE = 1.0f;

    private static final float ALPHA_DISABLE = 0.3f;

    private ImageView aiPaintingIcon;

    private ContentObserver lightPinchObserver;

    private ImageView dynamicLeftInsertArrow;

    private ImageView dynamicRightInsertArrow;

    /**
     * Width in pixels to lay the toolbar out against. A value of -1 means none, and getCanvasWidth
     * then falls back to the screen width.
     */
    private int customWidth = -1;

    /**
     * Optional callback supplied by the host. It runs after a tap that changes the pen, after a
     * settings tap and after a light-pinch setting change, and it is also forwarded to the dynamic
     * area.
     */
    private Runnable clickRunnable;

    /**
     * When true, a set custom width still gives the canvas width but no longer counts as a
     * custom-width layout for the left margin, pre-split or extension decisions.
     */
    private boolean customWidthDisabled;

    private ImageView settingsIcon;

    private DynamicArea dynamicArea;

    private PenFavoritesSideView favoritesSideView;

    private PenManager.PenChangeListener penChangeListener;

    private View.OnClickListener penStyleClickListener;

    private HorizontalScrollView penToolScrollView;

    private HorizontalScrollView dynamicAreaScrollView;

    /**
     * Pen type of the selected tool. The click listener and onCurrentPenChanged keep it in step
     * with PenManager.
     */
    private int currentPenType;

    private ImageView leftInsertArrow;

    private ImageView rightInsertArrow;

    /**
     * Pen style views keyed by pen type. Both eraser types share key -2 and the tape view uses
     * 100; layoutToolbar removes the tape entry on pages other than type 1, so lookups with 100
     * then return null.
     */
    private Map<Integer, PenStyleView> penStyleViews = new HashMap<>();

    /**
     * Page type from setPageType, -1 until then. Type 1 keeps the tape tool and insert icons, type
     * 2 uses the note guide counter, and type 3 forces the dark icon look.
     */
    private int pageType = -1;

    /**
     * Canvas steps counted since a guide tip appeared. It is -1 when idle and reset to 0 when a
     * tip shows; on reaching 2 the pen popup closes and the count returns to -1.
     */
    private int stepCount = -1;

    /**
     * True between the easy picker's show and hide callbacks. While set, it blocks both the side
     * view and stylus gesture handling.
     */
    private boolean easyPickerShowing;

    private EasyPicker easyPicker;

    /**
     * Set while a caller suppresses the side view; canShowSideView reads it.
     */
    private boolean sideViewSuppressed;

    private ContentObserver stylusSettingsObserver;

    /**
     * Cached stylus setting values, so gesture handling does not query settings each time.
     * Defaults used when a key is absent are 2 for the double-click switch, 3 for the light-pinch
     * switch and 5 for both custom tools.
     */
    private int doubleClickSwitch;

    private int doubleClickCustomTool;

    private int lightPinchSwitch;

    private int lightPinchCustomTool;

    private VivoStylusGestureManager.OnGestureCallback gestureCallback;

    /**
     * When true, stylus gestures are refused and the pen views are faded and disabled.
     */
    private boolean toolsForbidden;

    private ImageView separator1;

    private ImageView separator2;

    private ImageView separator3;

    private ImageView addPictureIcon;

    private ImageView addTextboxIcon;

    private ImageView addPictureConnectIcon;

    /**
     * Main-looper handler. Both content observers deliver on it, and data reloads are posted to
     * it.
     */
    private Handler handler;

    /**
     * One reusable alpha animator per pen view. Each is created on first use and cancelled in
     * onDestroy.
     */
    private HashMap<View, ObjectAnimator> animators = new HashMap<>();

    /**
     * Cubic curve with mirrored control points, giving the alpha fades an even ease in and out.
     */
    private final PathInterpolator alphaInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    /**
     * Empty listener instance returned by getOnFirstCloseLoopSpellCheckListener; its interface
     * declares no methods.
     */
    private final OnFirstCloseLoopSpellCheckListener spellCheckListener
            = new OnFirstCloseLoopSpellCheckListener() {

    };

    /**
     * Night flag passed to every dynamicArea.setStyle call; setNormalNoteUseNightMode sets it.
     */
    private boolean nightModeEnabled;

    public PaintingToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The handler and click listener are created before initView. initView reaches
     * registerLightPinchObserver, which needs the handler, and findViews attaches this listener to
     * every pen view, where a null listener would leave the pens without click handling. The
     * stylus settings are read and observed only after the views exist.
     */
    public PaintingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper());
        penStyleClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only pen style views are handled here; any other view only runs clickRunnable.
                if (v instanceof PenStyleView) {
                    StatisticsUtils.reportEvent("040|119|1|10", true,
                            "type", PenTypeUtils.getReportName(PenTypeUtils.penTypeToTool(((PenStyleView) v).getPenType())), "page_type", String.valueOf(pageType));

                    int penType = ((PenStyleView) v).getPenType();
                    // Pen type 8, the key of the lasso view, closes any open pen popup before the
                    // selection logic runs.
                    if (penType == 8) {
                        hidePenPopups();
                    }
                    // Tapping the pen that is already selected opens its popup and returns early,
                    // so clickRunnable does not run for that tap.
                    if (penType == currentPenType) {
                        onPenStyleTapped(v, penType);
                        return;
                    } else {
                        hideOperationPopups();
                        // The new pen is stored in PenManager and the views are marked at once by
                        // comparing view ids. PenManager's onCurrentPenChanged callback later
                        // marks the selection again through updateSelectedPen.
                        currentPenType = penType;
                        PenManager.getInstance()
                                .setCurrentPenType(getContext(), currentPenType);
                        penStyleViews.forEach((integer, penStyleView) -> {
                            penStyleView.setPenSelected(penStyleView.getId() == v.getId(), true);
                        });
                    }
                }
                if (clickRunnable != null) {
                    clickRunnable.run();
                }
            }
        };
        initView(context);

        loadStylusSettings();

        registerStylusSettingsObserver();

        setClipToOutline(false);

    }

    /**
     * Caches all four stylus setting values, then registers one shared observer on each of their
     * URIs. The observer object is created only on the first call and reused after that.
     */
    private void registerStylusSettingsObserver() {

        doubleClickSwitch = Settings.System.getInt(getContext().getContentResolver(),
                "vivo_stylus_double_click_self_select", 2);
        doubleClickCustomTool = Settings.System.getInt(getContext().getContentResolver(),
                "vivo_stylus_double_click_self_select_custom_tool", 5);
        lightPinchSwitch = Settings.Secure.getInt(getContext().getContentResolver(),
                "vivo_stylus_light_pinch_self_select", 3);
        lightPinchCustomTool = Settings.Secure.getInt(getContext().getContentResolver(),
                "vivo_stylus_light_pinch_self_select_custom_tool", 5);

        if (stylusSettingsObserver == null) {
            stylusSettingsObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // A switch change only refreshes its cached value. A custom-tool change is
                    // dropped when the value did not change or its switch is not 2. For other
                    // tools it stores a last pen type, which handleStylusGesture toggles back to.
                    super.onChange(selfChange, uri);

                    if (Settings.System.getUriFor(
                            "vivo_stylus_double_click_self_select").equals(uri)) {
                        doubleClickSwitch = Settings.System.getInt(getContext().getContentResolver(),
                                "vivo_stylus_double_click_self_select", 2);
                        LogUtils2.d(TAG, "onChange: double click stylus body switch=" + doubleClickSwitch);
                    } else if (Settings.Secure.getUriFor("vivo_stylus_light_pinch_self_select").equals(uri)) {
                        lightPinchSwitch = Settings.Secure.getInt(getContext().getContentResolver(),
                                "vivo_stylus_light_pinch_self_select", 3);
                        LogUtils2.d(TAG, "onChange: light pinch stylus body switch=" + lightPinchSwitch);
                    } else {
                        int customTooType;
                        int switchMode;
                        if (Settings.System.getUriFor(
                                "vivo_stylus_double_click_self_select_custom_tool").equals(uri)
                                || Settings.Secure.getUriFor("vivo_stylus_light_pinch_self_select_custom_tool").equals(uri)) {
                            boolean isDoubleClick = Settings.System.getUriFor(
                                    "vivo_stylus_double_click_self_select_custom_tool").equals(uri);
                            if (isDoubleClick) {
                                customTooType = Settings.System.getInt(getContext().getContentResolver(),
                                        "vivo_stylus_double_click_self_select_custom_tool", 5);
                                if (customTooType == doubleClickCustomTool) {
                                    return;
                                } else {
                                    doubleClickCustomTool = customTooType;
                                    LogUtils2.d(TAG, "onChange: double click custom tool changed=" + doubleClickCustomTool);
                                }
                                switchMode = doubleClickSwitch;
                            } else {
                                customTooType = Settings.Secure.getInt(getContext().getContentResolver(),
                                        "vivo_stylus_light_pinch_self_select_custom_tool", 5);
                                if (customTooType == lightPinchCustomTool) {
                                    return;
                                } else {
                                    lightPinchCustomTool = customTooType;
                                    LogUtils2.d(TAG, "onChange: light pinch custom tool changed=" + lightPinchCustomTool);
                                }
                                switchMode = lightPinchSwitch;
                            }
                            // Only switch mode 2, which handleStylusGesture treats as toggling the
                            // custom tool, updates the stored last pen type.
                            if (switchMode != 2) {
                                return;
                            }
                            LogUtils2.d(TAG, "onChange: customTooType=" + customTooType);
                            // Custom tools 6 and 7 open a popup or panel in handleStylusGesture
                            // instead of selecting a tool, so no last pen type is recorded for
                            // them.
                            if ((customTooType != 6 && customTooType != 7)) {
                                int tool = PenTypeUtils.customToolToTool(customTooType);
                                int curToolType = PenManager.getInstance().getCurrentPenType(getContext());
                                int curTool = PenTypeUtils.penTypeToTool(curToolType);
                                LogUtils2.d(TAG, "onChange: targetToolType=" + tool + ", curTool=" + curTool);
                                // If the target tool is already in use, the current pen type
                                // itself is saved as the last pen type. Otherwise the target's pen
                                // type is saved, but only when PenUtils reports the target as
                                // switchable.
                                if (curTool == tool) {
                                    LogUtils2.d(TAG, "onChange: tool is same");
                                    PenManager.getInstance().saveLastPenType(mContext, curToolType);
                                } else if (PenUtils.isSwitchableTool(tool)) {
                                    int lastTool = PenTypeUtils.toolToPenType(tool);
                                    LogUtils2.d(TAG, "onChange: save last tool type=" + tool);
                                    PenManager.getInstance().saveLastPenType(mContext, lastTool);
                                }
                            }
                        }
                    }
                }
            };
        }
        // Double-click keys live in Settings.System and light-pinch keys in Settings.Secure, so
        // each URI is built from its own table. Descendant notifications are on for all four.
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "vivo_stylus_double_click_self_select"),
                true, stylusSettingsObserver);

        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "vivo_stylus_double_click_self_select_custom_tool"),
                true, stylusSettingsObserver);

        mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                "vivo_stylus_light_pinch_self_select"), true, stylusSettingsObserver);

        mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                "vivo_stylus_light_pinch_self_select_custom_tool"), true, stylusSettingsObserver);
    }

    /**
     * Watches only the light-pinch switch key. A change recomputes whether the easy picker is
     * enabled in settings and runs clickRunnable. The observer is created on the first call only.
     */
    private void registerLightPinchObserver() {
        if (lightPinchObserver == null) {
            lightPinchObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange);
                    if (Settings.Secure.getUriFor("vivo_stylus_light_pinch_self_select").equals(uri)) {
                        boolean easyPickerEnabled = PenUtils.isEasyPickerEnabled(getContext());
                        LogUtils2.d(TAG, "easy picker enable : " + easyPickerEnabled);
                        if (easyPicker != null) {
                            easyPicker.setIsEasyPickerEnabledInSettings(easyPickerEnabled);
                        }
                        if (clickRunnable != null) {
                            clickRunnable.run();
                        }
                    }
                }
            };
        }

        getContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("vivo_stylus_light_pinch_self_select"),
                true, lightPinchObserver);
    }

    /**
     * Wraps the stylus gesture manager callback. Only gestures 3 and 32 reach handleStylusGesture,
     * and every other gesture returns false.
     */
    private void registerGestureCallback3() {
        if (gestureCallback == null) {
            gestureCallback = new VivoStylusGestureManager.OnGestureCallback() {
                @Override
                public boolean onGesture(int gesture) {
                    if (gesture == 3 || gesture == 32) {
                        return handleStylusGesture(gesture);
                    }
                    return false;
                }
            };
        }

        VivoStylusGestureManager.getInstance(mContext).registerGestureCallback(gestureCallback);
        LogUtils2.d(TAG, "register gesture callback");
    }

    /**
     * Rebuilds the toolbar after PenManager reloads its data. It re-reads the current pen, closes
     * operation popups, detaches the easy picker and restores style 0 for that pen. It then
     * refreshes every pen view's data and the eraser icon, and tells the side view its pen list
     * changed.
     */
    private void reloadData() {
        LogUtils2.d(TAG, "reload: ");
        currentPenType = PenManager.getInstance().getCurrentPenType(mContext);
        hideOperationPopups();
        if (easyPicker != null) {
            easyPicker.detachEasyPicker(false);
        }
        if (dynamicArea != null) {
            int penMode = 0;
            int headerType = PenManager.getInstance().getCurrentPenType(mContext);
            dynamicArea.setStyle(penMode, headerType, pageType, nightModeEnabled);
        }
        penStyleViews.forEach(this::refreshPenData);
        updateEraserView(currentPenType);
        if (favoritesSideView != null) {
            favoritesSideView.onPenListChanged();
        }
    }

    /**
     * Sets up the arrows for one scroll strip. A true flag means the content overflows: touches
     * pass through and a scroll listener keeps both arrows current. A false flag hides both arrows
     * and installs consumeTouch, so the strip cannot be dragged.
     */
    private void setScrollArrows(boolean isSeparatorVisible, HorizontalScrollView scrollView, ImageView leftInsertArrow,
                                 ImageView rightInsertArrow) {
        if (scrollView == null || leftInsertArrow == null || rightInsertArrow == null) {
            return;
        }
        if (isSeparatorVisible) {
            scrollView.setOnTouchListener((v, ev) -> ignoreTouch(v, ev));
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The left arrow shows as soon as the strip has scrolled away from position 0.
                    if (scrollView.getScrollX() <= 0) {
                        leftInsertArrow.setVisibility(View.GONE);
                    } else {
                        leftInsertArrow.setVisibility(View.VISIBLE);
                    }
                    // Example: content right edge 900, view width 600 and scrollX 300 give 900 <=
                    // 900, so the right arrow hides. At scrollX 200 the sum is 800 and the right
                    // arrow shows.
                    int childWidth = scrollView.getChildAt(0).getRight();
                    if (childWidth <= scrollView.getWidth() + scrollView.getScrollX()) {
                        rightInsertArrow.setVisibility(View.GONE);
                    } else {
                        rightInsertArrow.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Before any scroll event arrives, a right-to-left locale jumps to the end after 100
            // ms and shows the left arrow. A left-to-right locale starts at 0 and shows only the
            // right arrow.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                scrollView.postDelayed(() -> scrollToEnd(scrollView), 100);
                leftInsertArrow.setVisibility(View.VISIBLE);
            } else {
                rightInsertArrow.setVisibility(View.VISIBLE);
            }
        } else {
            leftInsertArrow.setVisibility(View.GONE);
            rightInsertArrow.setVisibility(View.GONE);
            scrollView.setOnTouchListener((v, ev) -> consumeTouch(v, ev));
        }
    }

    /**
     * Advances the per-page guide counters that checkGuideTips reads. The note counter stops at 2
     * before the first guide and at 3 during the lasso guide, while the handwriting counter keeps
     * growing. Once the lasso guide is finished, both counters are set to -1.
     */
    private void updateGuideCounters() {
        if (!ActivityCleaner.isFirstGuideShown(mContext)) {
            // Example on a type 2 page before the first guide: a count of 1 becomes 2 and then
            // stays at 2. checkGuideTips needs exactly that 2 to show the first tip.
            if (pageType == 2) {
                int stylusGuideNoteCount = ActivityCleaner.getNoteGuideCount(mContext);
                if (stylusGuideNoteCount < 2) {
                    ActivityCleaner.setNoteGuideCount(mContext, 1 + stylusGuideNoteCount);
                }
            } else {
                int stylusGuideHandwriteCount = ActivityCleaner.getHandwriteGuideCount(mContext);
                ActivityCleaner.setHandwriteGuideCount(mContext, 1 + stylusGuideHandwriteCount);
            }
        } else if (!ActivityCleaner.isLassoGuideFinished(mContext)) {
            if (pageType == 2) {
                int stylusGuideNoteCount = ActivityCleaner.getNoteGuideCount(mContext);
                if (stylusGuideNoteCount < 3) {
                    ActivityCleaner.setNoteGuideCount(mContext, 1 + stylusGuideNoteCount);
                }
            } else {
                int stylusGuideHandwriteCount = ActivityCleaner.getHandwriteGuideCount(mContext);
                ActivityCleaner.setHandwriteGuideCount(mContext, 1 + stylusGuideHandwriteCount);
            }
        } else {
            ActivityCleaner.setHandwriteGuideCount(mContext, -1);
            ActivityCleaner.setNoteGuideCount(mContext, -1);
        }
    }

    /**
     * Sets the toolbar margins, sizes the dynamic area, the pen container and the extra icons,
     * then splits the remaining width between the pen strip and the dynamic strip. If the toolbar
     * has no layout params yet, nothing is changed.
     */
    private void layoutToolbar(int layoutType, Activity activity) {
        ViewGroup.LayoutParams toolbarLayoutParams = getLayoutParams();
        if (toolbarLayoutParams == null) {
            return;
        }

        boolean isLand = ScreenUtils.isLandscape(activity);
        boolean isFolded = ScreenUtils.isFolded(activity);
        boolean isMultiWindowMode = ScreenUtils.isInMultiWindowMode(activity);
        ScreenUtils.isLargeWindow(activity);
        int toolbarMargin = DensityUtils2.dp2px(isLand ? 22f : 18f);
        int toolbarWidth = getCanvasWidth(activity);

        // A custom width counts only when it is set and not disabled. With a custom width,
        // landscape gives preSplit and portrait extends the dynamic area; layout type 2 always
        // extends it.
        boolean isCustomWidth = (-1 != customWidth && !customWidthDisabled);
        boolean preSplit = isCustomWidth && isLand;
        boolean dynamicExtended = layoutType == 2 || (isCustomWidth && !isLand);

        ViewGroup.MarginLayoutParams toolbarLp = (ViewGroup.MarginLayoutParams) toolbarLayoutParams;
        toolbarLp.setMarginStart(getLeftMargin(activity));
        toolbarLp.setMarginEnd(getRightMargin(activity));
        setLayoutParams(toolbarLp);

        boolean isOverOneLine = false;
        int dynamicAreaWidth = 0;
        if (dynamicArea != null) {
            // An extended area with item show style 2 is laid out at the full toolbar width, and
            // later the pen strip gets width 0 and hides.
            isOverOneLine = (dynamicExtended && dynamicArea.getItemShowStyle() == 2);
            dynamicArea.setNotePreSpliteAndLandScape(preSplit);
            dynamicArea.setViewStyle(dynamicExtended ? 2 : 1);
            dynamicAreaWidth = layoutDynamicArea(layoutType, activity, isOverOneLine, toolbarWidth);
        }

        // separatorWidth holds the separator's own width plus both margins. It stays 0 when the
        // separator is hidden for the over-one-line case.
        int separatorWidth = 0;
        if (separator3 != null) {
            if (isOverOneLine) {
                separator3.setVisibility(View.GONE);
            } else {
                separator3.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams separatorLP = (ViewGroup.MarginLayoutParams) separator3.getLayoutParams();
                separatorWidth = separatorLP.width;
                separatorWidth += separatorLP.getMarginStart() + separatorLP.getMarginEnd();
            }
        }

        ViewGroup penContainer = findViewById(R.id.pen_layout);
        ViewGroup.LayoutParams penContainerLayoutParams = penContainer.getLayoutParams();
        int penToolWidth = 0;
        // Pages other than type 1 drop the tape view from the container and from penStyleViews,
        // and use the no-tape width dimension. The compound assignment truncates the float
        // dimension to an int.
        if (pageType != 1) {
            penToolWidth += mContext.getResources()
                    .getDimension(R.dimen.paintingkit_pen_layout_area_no_tape_total_width);
            penContainer.removeView(findViewById(R.id.pen_style_tape_view));
            penStyleViews.remove(100);
        } else {
            penToolWidth += mContext.getResources()
                    .getDimension(R.dimen.paintingkit_pen_layout_area_total_width);
        }

        // At this point penToolWidth holds only the pen area. The container gets this width before
        // the extra icons are added to the running total.
        penContainerLayoutParams.width = penToolWidth;
        penContainer.setLayoutParams(penContainerLayoutParams);

        ImageView[] otherTools = new ImageView[] {
                settingsIcon, separator1, addPictureIcon, addPictureConnectIcon, addTextboxIcon, separator2, aiPaintingIcon
        };

        // The visible tools after the pen area count towards the width of the pen scroll area.
        for (ImageView tool : otherTools) {
            // Each visible icon adds its width plus the margins set here. The start margin is 12dp
            // for settings, 25 or 21dp for the textbox icon and toolbarMargin for the others. The
            // AI painting icon, and settings on pages other than type 1, get an end margin equal
            // to toolbarMargin.
            if (tool != null && tool.getVisibility() == View.VISIBLE) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tool.getLayoutParams();
                penToolWidth += lp.width;
                int marginEnd = 0;
                int marginStart = toolbarMargin;
                if (tool.getId() == R.id.iv_toolbar_settings) {
                    marginStart = DensityUtils2.dp2px(12f);
                }
                if (tool.getId() == R.id.iv_toolbar_add_textbox) {
                    marginStart = DensityUtils2.dp2px(isLand ? 25f : 21f);
                }
                if (tool.getId() == R.id.iv_toolbar_ai_painting) {
                    marginEnd = toolbarMargin;
                }
                if (pageType != 1) {
                    if (tool.getId() == R.id.iv_toolbar_settings) {
                        marginEnd = toolbarMargin;
                    }
                }
                penToolWidth += marginStart + marginEnd;
                lp.setMarginStart(marginStart);
                lp.setMarginEnd(marginEnd);
                tool.setLayoutParams(lp);
            }
        }

        // Example: a 1000px toolbar with margins 60 and 75 and a 10px separator gives padding 855.
        // A 300px dynamic area leaves availablePenSpace 555, and a 700px pen total leaves
        // availableRightSpace 155.
        int padding = toolbarWidth - toolbarLp.getMarginStart() - toolbarLp.getMarginEnd() - separatorWidth;
        int availablePenSpace = padding - dynamicAreaWidth;
        int availableRightSpace = padding - penToolWidth;

        if (penToolScrollView != null && dynamicAreaScrollView != null) {
            ViewGroup.LayoutParams penLayoutParams = penToolScrollView.getLayoutParams();
            ViewGroup.LayoutParams dynamicLayoutParams = dynamicAreaScrollView.getLayoutParams();
            boolean isPenSeparatorVisible = false;
            boolean isDynamicSeparatorVisible = false;

            // Extended layout: the dynamic strip keeps its full width and the pens get min(555,
            // 700) = 555 in the example. The pen arrows therefore show.
            if (dynamicExtended) {
                penLayoutParams.width = isOverOneLine ? 0 : Math.min(availablePenSpace, penToolWidth);
                dynamicLayoutParams.width = dynamicAreaWidth;
                if (isOverOneLine || availablePenSpace < penToolWidth) {
                    isPenSeparatorVisible = true;
                }
            } else if (preSplit) {
                penLayoutParams.width = penToolWidth;
                dynamicLayoutParams.width = Math.min(availableRightSpace, dynamicAreaWidth);
                if (availableRightSpace < dynamicAreaWidth) {
                    isDynamicSeparatorVisible = true;
                }
            } else if (isFolded || isMultiWindowMode) {
                penLayoutParams.width = penToolWidth;
                dynamicLayoutParams.width = Math.min(availableRightSpace, dynamicAreaWidth);
                if (availableRightSpace < dynamicAreaWidth) {
                    isDynamicSeparatorVisible = true;
                }
            } else {
                // Full-window layouts. Portrait lays the area out again in view style 2 to get the
                // extended width, which leaves the area in that style, while its strip keeps the
                // width from the first measure. Landscape gives the dynamic strip all remaining
                // width and shows no arrows.
                if (!isLand) {
                    // Portrait: the pen space is measured against the extended dynamic area.
                    int extendedAreaWidth = 0;
                    if (dynamicArea != null) {
                        isOverOneLine = (dynamicArea.getItemShowStyle() == 2);
                        dynamicArea.setNotePreSpliteAndLandScape(false);
                        dynamicArea.setViewStyle(2);
                        extendedAreaWidth = layoutDynamicArea(2, activity, isOverOneLine, toolbarWidth);
                    }

                    availablePenSpace = (padding - extendedAreaWidth);
                    penLayoutParams.width = isOverOneLine ? 0 : Math.min(availablePenSpace, penToolWidth);
                    dynamicLayoutParams.width = dynamicAreaWidth;
                    if (isOverOneLine || availablePenSpace < penToolWidth) {
                        isPenSeparatorVisible = true;
                    }
                } else {
                    penLayoutParams.width = penToolWidth;
                    dynamicLayoutParams.width = availableRightSpace;
                }
            }

            // A pen width of 0, which only the over-one-line case sets, hides the pen strip.
            penToolScrollView.setVisibility(penLayoutParams.width != 0 ? View.VISIBLE : View.GONE);
            penToolScrollView.setLayoutParams(penLayoutParams);
            dynamicAreaScrollView.setLayoutParams(dynamicLayoutParams);

            updateSeparatorLayout(isPenSeparatorVisible, isDynamicSeparatorVisible);
        }
    }

    /**
     * Shows the first guide tip on the current pen's view, and only while that guide is unseen.
     * Setting stepCount to 0 starts the count that closes the pen popup after two canvas steps.
     */
    private void showGuideTip() {
        if (!ActivityCleaner.isFirstGuideShown(mContext)) {
            stepCount = 0;
            hidePenPopups();
            ToolbarReportManager.getInstance()
                    .showGuideTip(penStyleViews.get(currentPenType),
                            currentPenType);
        }
    }

    /**
     * Shows the side view for the current page type only when canShowSideView allows it.
     */
    private void updateSideView() {
        if (canShowSideView()) {
            favoritesSideView.setPageType(pageType);
            favoritesSideView.show();
        }
    }

    /**
     * Applies arrows to both strips, then resizes separator3. It is 36dp tall with a 5dp bottom
     * margin when the pen arrows show, and 21dp tall with a 12dp margin otherwise.
     */
    private void updateSeparatorLayout(boolean isPenSeparatorVisible, boolean isDynamicSeparatorVisible) {
        setScrollArrows(isPenSeparatorVisible, penToolScrollView, leftInsertArrow, rightInsertArrow);
        setScrollArrows(isDynamicSeparatorVisible, dynamicAreaScrollView, dynamicLeftInsertArrow, dynamicRightInsertArrow);
        ViewGroup.MarginLayoutParams separator3LP = (ViewGroup.MarginLayoutParams) separator3.getLayoutParams();
        separator3LP.height = DensityUtils2.dp2px(isPenSeparatorVisible ? 36f : 21f);
        separator3LP.bottomMargin = DensityUtils2.dp2px(isPenSeparatorVisible ? 5f : 12f);
        separator3.setLayoutParams(separator3LP);
    }

    /**
     * Shows the lasso guide tip on the view under key 8. In stage 0 each call marks its guide type
     * as shown and always shows the tip. In later stages a type already marked shown is skipped;
     * an unknown type never matches that check, so it shows.
     */
    private void showLassoGuide(String guideType) {
        if (ActivityCleaner.isLassoGuideFinished(mContext)) {
            return;
        }
        int guideStage = ActivityCleaner.getLassoGuideStage(mContext);
        if (guideStage == 0) {
            if (TextUtils.equals(guideType, "is_lasso_guide_show_type_one")) {
                ActivityCleaner.setLassoGuideTypeOneShown(mContext, true);
            } else if (TextUtils.equals(guideType, "is_lasso_guide_show_type_two")) {
                ActivityCleaner.setLassoGuideTypeTwoShown(mContext, true);
            } else if (TextUtils.equals(guideType, "is_lasso_guide_show_type_three")) {
                ActivityCleaner.setLassoGuideTypeThreeShown(mContext, true);
            } else if (TextUtils.equals(guideType, "is_lasso_guide_show_type_four")) {
                ActivityCleaner.setLassoGuideTypeFourShown(mContext, true);
            }
            stepCount = 0;
            ToolbarReportManager.getInstance()
                    .showGuideTip(penStyleViews.get(8),
                            8);
        } else {
            if ((TextUtils.equals(guideType, "is_lasso_guide_show_type_one") && ActivityCleaner.isLassoGuideTypeOneShown(mContext))
                    || (TextUtils.equals(guideType, "is_lasso_guide_show_type_two") && ActivityCleaner.isLassoGuideTypeTwoShown(mContext))
                    || (TextUtils.equals(guideType, "is_lasso_guide_show_type_three") && ActivityCleaner.isLassoGuideTypeThreeShown(mContext))
                    || (TextUtils.equals(guideType, "is_lasso_guide_show_type_four") && ActivityCleaner.isLassoGuideTypeFourShown(mContext))) {
                return;
            }
            hidePenPopups();
            stepCount = 0;
            ToolbarReportManager.getInstance()
                    .showGuideTip(penStyleViews.get(8),
                            8);
        }
    }

    /**
     * Registers the shared canvasListener with TuyaSettings; unbindCanvas removes the same
     * instance.
     */
    private void bindCanvas() {
        LogUtils2.d(TAG, "bindCanvas:" + ",isPointEraser= " + PenManager.getInstance().isPointEraser(getContext()));
        TuyaSettings.getInstance()
                .registerCanvasListener(canvasListener);
    }

    /**
     * Opens the popup for a pen view, or for the settings icon when given type 10005, with the
     * current page type.
     */
    private void onPenStyleTapped(View v, int penType) {
        ToolbarReportManager.getInstance()
                .showPenPopup(v, penType, pageType);
    }

    /**
     * Stores a tool as the current pen and returns whether it did; -1 is refused. Tool 6 becomes
     * pen type 6 in point-eraser mode and 7 otherwise, and other tools go through
     * PenTypeUtils.toolToPenType. The toolbar itself updates later through onCurrentPenChanged.
     */
    private boolean switchTool(int toolType) {
        LogUtils2.d(TAG, "switchTool: tool type=" + toolType);
        if (toolType == -1) {
            return false;
        }
        int lastTool;
        if (toolType == 6) {
            if (!PenManager.getInstance().isPointEraser(mContext)) {
                lastTool = 7;
            } else {
                lastTool = 6;
            }
        } else {
            lastTool = PenTypeUtils.toolToPenType(toolType);
        }
        PenManager.getInstance().setCurrentPenType(mContext, lastTool);
        return true;
    }

    /**
     * Fades a pen view to 0.3 alpha when forbidden, or back to 1.0, over 200 ms. It reuses the
     * view's cached animator with new start and end values. The enabled state changes at once
     * rather than after the fade.
     */
    private void animatePenStyleAlpha(View v, boolean isForbiddenStyle) {
        ObjectAnimator objectAnimator = animators.get(v);

        if (isForbiddenStyle) {
            if (objectAnimator == null) {
                objectAnimator = ObjectAnimator.ofFloat(v, "alpha", ALPHA_ENABLE, ALPHA_DISABLE);
                objectAnimator.setDuration(ANIMATION_DURATION);
                objectAnimator.setInterpolator(alphaInterpolator);
                animators.put(v, objectAnimator);
            } else {
                objectAnimator.setFloatValues(ALPHA_ENABLE, ALPHA_DISABLE);
            }
        } else {
            if (objectAnimator == null) {
                objectAnimator = ObjectAnimator.ofFloat(v, "alpha", ALPHA_DISABLE, ALPHA_ENABLE);
                objectAnimator.setDuration(ANIMATION_DURATION);
                objectAnimator.setInterpolator(alphaInterpolator);
                animators.put(v, objectAnimator);
            } else {
                objectAnimator.setFloatValues(ALPHA_DISABLE, ALPHA_ENABLE);
            }
        }
        v.setEnabled(!isForbiddenStyle);
        objectAnimator.start();
    }

    private void unbindCanvas() {
        LogUtils2.d(TAG, "unbindCanvas:");
        TuyaSettings.getInstance()
                .unregisterCanvasListener(canvasListener);
    }

    /**
     * The side view may show only while the toolbar is visible, the easy picker is hidden and no
     * caller has suppressed it.
     */
    private boolean canShowSideView() {
        return getVisibility() == View.VISIBLE && !easyPickerShowing && !sideViewSuppressed;
    }

    private void unregisterLightPinchObserver() {
        if (lightPinchObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(lightPinchObserver);
        }
    }

    private void unregisterGestureCallback3() {
        if (gestureCallback != null) {
            VivoStylusGestureManager.getInstance(mContext).unregisterGestureCallback(gestureCallback);
        }
        LogUtils2.d(TAG, "unregister gesture callback");
    }

    /**
     * A set custom width is used even when customWidthDisabled is true. Only the margin and layout
     * choices ignore it in that case.
     */
    private int getCanvasWidth(Activity activity) {
        if (-1 != customWidth) {
            return customWidth;
        }
        return DisplayUtils2.getScreenWidth(activity);
    }

    /**
     * Maps the eraser mode to pen type 6 for point erasing or 7 otherwise, and updates the eraser
     * icon to match.
     */
    private void applyEraserMode(boolean isPoint) {
        int targetToolType;
        if (isPoint) {
            targetToolType = 6;
        } else {
            targetToolType = 7;
        }
        updateEraserView(targetToolType);
    }

    private int getRightMargin(Activity activity) {
        return DensityUtils2.dp2px(30);
    }

    /**
     * Left margin in dp: 25 for a custom width, a folded device or portrait. Landscape split
     * screen gives 80 on type 1 pages and 175 otherwise, and plain landscape gives 140 or 235.
     * Example: landscape, not split, on a type 2 page gives 235dp.
     */
    private int getLeftMargin(Activity activity) {
        if (-1 != customWidth && !customWidthDisabled) {
            return DensityUtils2.dp2px(25);
        } else if (ScreenUtils.isFolded(activity)) {
            return DensityUtils2.dp2px(25);
        } else if (ScreenUtils.isLandscape(activity) && ScreenUtils.isSplitScreen(activity)) {
            return DensityUtils2.dp2px(pageType == 1 ? 80 : 175);
        } else if (ScreenUtils.isLandscape(activity)) {
            return DensityUtils2.dp2px(pageType == 1 ? 140 : 235);
        } else {
            return DensityUtils2.dp2px(25);
        }
    }

    /**
     * Sets the dynamic area's width and passes a padding offset to its strip, then returns the
     * width plus that offset. The offset is 10dp for layout type 2, otherwise 22dp in landscape
     * and 18dp in portrait. Example: a 400px area, type 2 and dp2px(10f) of 30 return 430.
     */
    private int layoutDynamicArea(int layoutType, Activity activity, boolean isOverOneLine, int toolbarWidth) {
        float dynamicAreaWidth = dynamicArea.getDynamicAreaWidth(activity);
        int extendedDynamicAreaOffset = 0;
        // An area shown over more than one line takes the whole toolbar width.
        if (isOverOneLine) {
            dynamicAreaWidth = toolbarWidth;
        }

        ViewGroup.MarginLayoutParams dynamicLp =
                (ViewGroup.MarginLayoutParams) dynamicArea.getLayoutParams();
        dynamicLp.width = (int) dynamicAreaWidth;
        if (dynamicAreaScrollView != null) {
            extendedDynamicAreaOffset =
                    layoutType == 2 ? DensityUtils2.dp2px(10f) : (ScreenUtils.isLandscape(activity)
                            ? DensityUtils2.dp2px(22f) : DensityUtils2.dp2px(18f));
            DensityUtils2.setHorizontalPadding(dynamicAreaScrollView, extendedDynamicAreaOffset);
        }
        dynamicLp.setMarginStart(0);
        dynamicLp.setMarginEnd(0);
        dynamicArea.setLayoutParams(dynamicLp);
        float widthNeeded = 0 + dynamicAreaWidth;
        widthNeeded += 0 + 0;
        widthNeeded += extendedDynamicAreaOffset;
        return (int) widthNeeded;
    }

    /**
     * Layout type 2 for a window that is not compact and is wide or large, type 1 otherwise.
     */
    private static int getLayoutType(Activity activity) {

        int targetToolType;
        if (!ScreenUtils.isCompactWindow(activity)
                && (ScreenUtils.isWideScreen(activity) || ScreenUtils.isLargeWindow(activity))) {
            targetToolType = 2;
        } else {
            targetToolType = 1;
        }
        return targetToolType;
    }

    /**
     * Non-eraser types are ignored. Both eraser types share the view under key -2, which is
     * restyled to the given type.
     */
    private void updateEraserView(int toolType) {
        if (!PenUtils.isEraser(toolType)) {
            return;
        }
        PenStyleView eraserView = penStyleViews.get(-2);
        if (eraserView != null) {
            eraserView.setPenStyleType(toolType);
        }
    }

    /**
     * Gesture 3 uses the double-click settings and gesture 32 the light-pinch settings. The
     * gesture is refused while the toolbar is detached, hidden or unfocused, the easy picker is
     * open, tools are forbidden, there is no canvas view or the stylus is touching. Returns true
     * only when a pen was set or a popup or panel was opened.
     */
    private boolean handleStylusGesture(int gestureType) {
        if (!isAttachedToWindow()) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: view is not attached to window");
            return false;
        }
        if (getVisibility() != View.VISIBLE) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: view is not visible");
            return false;
        }
        if (!hasWindowFocus()) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: has no window focus");
            return false;
        }
        if (easyPickerShowing) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: easy picker  is showing");
            return false;
        }
        if (toolsForbidden) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: tool is forbidden");
            return false;
        }
        if (isAnimatorRunning()) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: animator is running");
            return false;
        }
        if (TuyaSettings.getInstance().getCanvasView() == null) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: canvas view is null");
            return false;
        }
        if (TuyaSettings.getInstance().isStylusTouching()) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: stylus is touching");
            return false;
        }

        LogUtils2.d(TAG, "stylusGestureClickSwitchTool: gesture=" + gestureType);
        int switchMode = -1;
        int customTooType = -1;
        switch (gestureType) {
            case 3:
                switchMode = doubleClickSwitch;
                customTooType = doubleClickCustomTool;
                break;

            case 32:
                switchMode = lightPinchSwitch;
                customTooType = lightPinchCustomTool;
                // A light-pinch switch value of 3 is not handled here and returns false.
                if (switchMode == 3) {
                    LogUtils2.d(TAG, "stylusGestureClickSwitchTool: target is tool panel");
                    return false;
                }
                break;
        }

        // Any gesture other than 3 or 32 keeps -1 and stops here.
        if (switchMode == -1 || customTooType == -1) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: invalid");
            return false;
        }
        if (switchMode == 0) {
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: switch is off");
            return false;
        }
        LogUtils2.d(TAG, "stylusGestureClickSwitchTool: switch=" + switchMode + ", customToolType=" + customTooType);
        int curTool = PenTypeUtils.penTypeToTool(PenManager.getInstance().getCurrentPen(mContext).getPenType());
        int lastTool = PenTypeUtils.penTypeToTool(PenManager.getInstance().getLastPenType(mContext));

        LogUtils2.d(TAG, "stylusGestureClickSwitchTool: curTool=" + curTool + ", lastTool=" + lastTool);
        // When the current and last tools match there is nothing to toggle between. Custom tools 6
        // and 7 are exempt, since they open a popup or panel.
        if (curTool == lastTool && customTooType != 6 && customTooType != 7) {
            return false;
        }
        // In toggle mode with no last tool, the configured custom tool becomes the last tool and
        // is saved. If it equals the current tool, there is nothing to do.
        if (switchMode == 2 && lastTool == -1) {
            lastTool = PenTypeUtils.customToolToTool(customTooType);
            if (curTool == lastTool) {
                LogUtils2.d(TAG, "stylusGestureClickSwitchTool: curTool == tool");
                return false;
            }
            PenManager.getInstance().saveLastPenType(mContext, PenTypeUtils.toolToPenType(lastTool));
            LogUtils2.d(TAG, "stylusGestureClickSwitchTool: final last tool=" + lastTool);
        }

        if (switchMode == 2) {
            // Toggle between the configured tool and the last used one.
            if (customTooType == 8) {
                // Each custom value maps to one tool. Example: custom 0 while on tool 4 switches
                // to tool 2, and the same gesture while on tool 2 switches back to lastTool.
                return curTool != 1 ? switchTool(1) : switchTool(lastTool);
            }
            if (customTooType == 0) {
                return curTool != 2 ? switchTool(2) : switchTool(lastTool);
            }
            if (customTooType == 1) {
                return curTool != 4 ? switchTool(4) : switchTool(lastTool);
            }
            if (customTooType == 2) {
                return curTool != 5 ? switchTool(5) : switchTool(lastTool);
            }
            if (customTooType == 3) {
                return curTool != 3 ? switchTool(3) : switchTool(lastTool);
            }
            if (customTooType == 4) {
                return curTool != 8 ? switchTool(8) : switchTool(lastTool);
            }
            if (customTooType == 5) {
                return curTool != 6 ? switchTool(6) : switchTool(lastTool);
            }
            if (customTooType == 100) {
                return curTool != 100 ? switchTool(100) : switchTool(lastTool);
            }
            // 6 opens the current pen's popup, 7 the dynamic area's tool panel.
            if (customTooType == 6) {
                // A popup opens only for a valid pen type; either eraser type uses the shared -2
                // view.
                if (!PenData.isValidPenType(curTool)) {
                    return false;
                }
                hideOperationPopups();
                ToolbarReportManager.getInstance().showPenPopup(penStyleViews.get(PenUtils.isEraser(curTool) ? -2 : curTool), curTool, pageType);
                return true;
            }
            if (customTooType == 7) {
                // The tool panel needs a dynamic area and a valid tool that is not an eraser and
                // has a panel.
                if (dynamicArea == null || !PenData.isValidPenType(curTool) || PenUtils.isEraser(curTool)
                        || PenUtils.hasNoToolPanel(curTool)) {
                    return false;
                }
                hideOperationPopups();
                dynamicArea.showToolPanel();
                return true;
            }
        } else if (switchMode == 1) {
            return switchTool(lastTool);
        }
        return false;
    }

    private void findDynamicArea(Context context) {
        dynamicArea = (DynamicArea) findViewById(R.id.dv_dynamic_area);
    }

    /**
     * Creates the easy picker and makes this toolbar its state listener. It seeds both enabled
     * flags, then watches the light-pinch setting to keep the settings flag current.
     */
    private void initEasyPicker() {
        easyPicker = new EasyPicker(getContext());
        easyPicker.setStateListener(this);
        easyPicker.setIsEasyPickerEnabledInSettings(PenUtils.isEasyPickerEnabled(getContext()));
        easyPicker.setIsEasyPickerEnabledInNotes(true);
        registerLightPinchObserver();
    }

    /**
     * Looks up the child views of the inflated layout and hides settings when pen settings are
     * unsupported. It then fills penStyleViews by pen type and gives each view the shared click
     * listener and its stored pen data.
     */
    private void findViews(Context context) {
        settingsIcon = findViewById(R.id.iv_toolbar_settings);
        if (!DeviceUtils3.isPenSettingsSupported()) {
            settingsIcon.setVisibility(View.GONE);
        }
        penToolScrollView = findViewById(R.id.hsv_painting_tool);
        dynamicAreaScrollView = findViewById(R.id.hsv_dynamic_area);
        leftInsertArrow = findViewById(R.id.iv_insert_left);
        rightInsertArrow = findViewById(R.id.iv_insert_right);
        dynamicLeftInsertArrow = findViewById(R.id.iv_dynamic_insert_left);
        dynamicRightInsertArrow = findViewById(R.id.iv_dynamic_insert_right);
        addPictureIcon = findViewById(R.id.iv_toolbar_add_picture);
        addPictureConnectIcon = findViewById(R.id.iv_toolbar_add_picture_connect);
        addTextboxIcon = findViewById(R.id.iv_toolbar_add_textbox);
        aiPaintingIcon = findViewById(R.id.iv_toolbar_ai_painting);
        separator1 = findViewById(R.id.iv_toolbar_separator1);
        separator2 = findViewById(R.id.iv_toolbar_separator2);
        separator3 = findViewById(R.id.iv_toolbar_separator3);

        ViewUtils2.adaptIcon(settingsIcon);
        ViewUtils2.adaptIcon(separator1);
        ViewUtils2.adaptIcon(separator2);
        ViewUtils2.adaptIcon(separator3);
        // The map is cleared first so a repeated call keeps no stale entries.
        penStyleViews.clear();
        penStyleViews.put(1, findViewById(R.id.pen_style_ball_point_view));
        penStyleViews.put(2, findViewById(R.id.pen_style_fountain_view));
        penStyleViews.put(5, findViewById(R.id.pen_style_water_color_view));
        penStyleViews.put(3, findViewById(R.id.pen_style_mark_view));
        penStyleViews.put(4, findViewById(R.id.pen_style_pencil_view));
        penStyleViews.put(-2, findViewById(R.id.pen_style_erase_view));
        penStyleViews.put(8, findViewById(R.id.pen_style_lasso_view));
        penStyleViews.put(100, findViewById(R.id.pen_style_tape_view));
        penStyleViews.forEach((penType, styleView) -> initPenStyleView(context, penType, styleView));
        settingsIcon.setOnClickListener(v -> onSettingsClick(v));
    }

    /**
     * Inflates into this layout and reads the current pen. It then wires the views, dynamic area,
     * easy picker, side view, canvas listener and gesture callback. Last, the eraser icon is set
     * from the stored eraser mode.
     */
    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.paintingkit_toolbar_layout, this);
        currentPenType = PenManager.getInstance().getCurrentPenType(context);

        findViews(context);
        findDynamicArea(context);
        initEasyPicker();
        initSideView(context);
        bindCanvas();
        registerGestureCallback3();
        applyEraserMode(PenManager.getInstance().isPointEraser(getContext()));
    }

    /**
     * Reads only the two double-click values; registerStylusSettingsObserver, called next, reads
     * all four.
     */
    private void loadStylusSettings() {
        doubleClickSwitch = Settings.System.getInt(getContext().getContentResolver(),
                "vivo_stylus_double_click_self_select",
                2);

        doubleClickCustomTool = Settings.System.getInt(getContext().getContentResolver(),
                "vivo_stylus_double_click_self_select_custom_tool",
                5);
    }

    /**
     * The side view starts hidden; updateSideView shows it once canShowSideView allows.
     */
    private void initSideView(Context context) {
        favoritesSideView = new PenFavoritesSideView(context);
        favoritesSideView.setVisibility(View.GONE);
    }

    private boolean isAnimatorRunning() {
        return false;
    }

    /**
     * Gives the view the shared click listener and loads its stored data. The lookup uses the
     * view's own pen type, not the map key.
     */
    private void initPenStyleView(Context context, Integer integer, PenStyleView view) {
        int penType = view.getPenType();
        view.setOnClickListener(penStyleClickListener);
        ViewUtils2.adaptPenView(view, 0);
        view.setPenData(PenManager.getInstance()
                .getPenData(context, penType));
    }

    /**
     * The settings icon runs clickRunnable before opening its popup under type 10005, whereas a
     * pen tap runs it only when the pen changes.
     */
    private void onSettingsClick(View v) {
        StatisticsUtils.reportEvent("040|119|1|10", true,
                "type", PenTypeUtils.getReportName(10005),
                "page_type", String.valueOf(pageType));
        if (clickRunnable != null) {
            clickRunnable.run();
        }
        onPenStyleTapped(settingsIcon, 10005);
    }

    /**
     * Reloads a view's data from PenManager by the view's own pen type.
     */
    private void refreshPenData(Integer integer, PenStyleView view) {
        int penType = view.getPenType();
        view.setPenData(PenManager.getInstance()
                .getPenData(mContext, penType));
    }

    /**
     * Returning false lets the scroll strip handle the touch and scroll.
     */
    private static boolean ignoreTouch(View v, MotionEvent ev) {
        return false;
    }

    private static void scrollToEnd(HorizontalScrollView scrollView) {
        if (scrollView != null) {
            scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * Returning true consumes the touch, so a strip whose content fits cannot be dragged.
     */
    private static boolean consumeTouch(View v, MotionEvent ev) {
        return true;
    }

    private static void applyNightTheme(Integer integer, PenStyleView view) {
        view.updateNightPenImage();
    }

    /**
     * Pages other than type 1, as called from setPageType, hide the insert, AI painting and first
     * two separator icons. Nothing here shows them again for type 1 pages.
     */
    private void setIsHandwrittenToolbar(boolean isHandwritten) {
        if (!isHandwritten) {
            addPictureIcon.setVisibility(View.GONE);
            addPictureConnectIcon.setVisibility(View.GONE);
            addTextboxIcon.setVisibility(View.GONE);
            aiPaintingIcon.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
            separator1.setVisibility(View.GONE);
        }
    }

    private static void applyDayTheme(Integer integer, PenStyleView view) {
        view.refreshPenImages();
    }

    private static void applyNightThemeForPage(Integer integer, PenStyleView view) {
        view.updateNightPenImage();
    }

    private void setForbiddenStyle(boolean isForbiddenStyle, Integer integer, PenStyleView view) {
        animatePenStyleAlpha(view, isForbiddenStyle);
    }

    /**
     * Smoothly scrolls the pens to the content width plus 18dp; smoothScrollTo stops at the end of
     * the scroll range.
     */
    private void scrollToEndOfTools() {
        if (penToolScrollView != null) {
            int lastPosition = penToolScrollView.getChildAt(0).getWidth();
            int scrollDistance = lastPosition + DensityUtils.dp2px(18.0f);
            penToolScrollView.smoothScrollTo(scrollDistance, 0);
        }
    }

    /**
     * Moves the selected mark between views, mapping either eraser type to key -2, so an
     * eraser-to-eraser change keeps the same view. Nothing changes unless both views exist; for
     * example, -1 from a null pen finds no view.
     */
    private void updateSelectedPen(int penTypeBefore, int penTypeAfter) {
        if (PenUtils.isEraser(penTypeBefore) && PenUtils.isEraser(penTypeAfter)) {
            return;
        }

        int oldTypeKey = PenUtils.isEraser(penTypeBefore) ? -2 : penTypeBefore;
        int newTypeKey = PenUtils.isEraser(penTypeAfter) ? -2 : penTypeAfter;

        PenStyleView oldSelectedPenView = penStyleViews.get(oldTypeKey);
        PenStyleView newSelectedPenView = penStyleViews.get(newTypeKey);
        if (oldSelectedPenView != null && newSelectedPenView != null) {
            oldSelectedPenView.setPenSelected(false, true);
            newSelectedPenView.setPenSelected(true, true);
        }
    }

    /**
     * Marks the dynamic area changeable again and restores style 0 for the current pen. The
     * toolbar is laid out again only when setStyle reports a change.
     */
    public void resetDynamicArea() {
        if (dynamicArea != null) {
            dynamicArea.setStyleChangeable(true);
            boolean styleUpdated = dynamicArea.setStyle(0, currentPenType, pageType, nightModeEnabled);
            if (styleUpdated) {
                layoutToolbarForActivity();
            }
        }
    }

    /**
     * Starts the side view animation in the given direction and for the given duration when its
     * animation helper exists.
     */
    public void animateSideView(boolean isLeftToRight, int animationDuration, boolean isVisible) {
        if (favoritesSideView != null && favoritesSideView.getSideViewAnimationHelper() != null) {
            favoritesSideView.getSideViewAnimationHelper().startAnimation(isLeftToRight, animationDuration);
        }
    }

    /**
     * One drawable is shared by all four arrows, and leftInsertArrow is rotated 180 degrees to
     * point the other way. Night mode or a type 3 page picks the night drawable.
     */
    public void updateToolbarIcons() {
        Drawable arrowIconDrawable =
                (mContext.getResources().getDrawable(ViewUtils2.isNightMode() ||
                        pageType == 3 ? R.drawable.paintingkit_ic_tool_bar_right_note_night : R.drawable.paintingkit_ic_tool_bar_right_note));
        leftInsertArrow.setRotation(180f);
        leftInsertArrow.setImageDrawable(arrowIconDrawable);
        rightInsertArrow.setImageDrawable(arrowIconDrawable);
        dynamicLeftInsertArrow.setImageDrawable(arrowIconDrawable);
        dynamicRightInsertArrow.setImageDrawable(arrowIconDrawable);
    }

    /**
     * Same as updateToolbarIcons, but with the blurred drawables.
     */
    public void updateToolbarIconsBlurred() {
        Drawable arrowIconDrawable =
                (mContext.getResources().getDrawable(ViewUtils2.isNightMode() ||
                        pageType == 3 ? R.drawable.paintingkit_ic_tool_bar_right_note_night_blur : R.drawable.paintingkit_ic_tool_bar_right_note_blur));
        leftInsertArrow.setRotation(180f);
        leftInsertArrow.setImageDrawable(arrowIconDrawable);
        rightInsertArrow.setImageDrawable(arrowIconDrawable);
        dynamicLeftInsertArrow.setImageDrawable(arrowIconDrawable);
        dynamicRightInsertArrow.setImageDrawable(arrowIconDrawable);
    }

    /**
     * Only type 1 pages, which keep the tape tool, scroll to the end. The scroll is posted to the
     * strip's queue rather than run at once.
     */
    public void scrollToEndIfNeeded() {
        if (pageType == 1) {
            penToolScrollView.post(() -> scrollToEndOfTools());
        }
    }

    /**
     * Shows the erase snack bar on the eraser view only when PenManager reports tape-only erasing;
     * onEraseNoneTape calls it.
     */
    public void showErasePopIfNoTape() {
        if (!PenManager.getInstance()
                .isEraseTapeOnly(mContext)) {
            LogUtils2.d(TAG, "showErasePopIfNoTape: not IsEraseTapeOnly");
            return;
        }

        View view = penStyleViews.get(-2);
        if (view == null) {
            LogUtils2.d(TAG, "showErasePopIfNoTape: view is null");
            return;
        }
        LogUtils2.d(TAG, "showErasePopIfNoTape: showEraseSnackBar");
        ToolbarReportManager.getInstance()
                .showEraseSnackBar(mContext, view, pageType);
    }

    /**
     * Picks the guide to show after a new step. Before the first guide, note pages need a count of
     * 2 and other pages 1. After it, note pages show lasso guide four at 3 and other pages lasso
     * guide three at 2.
     */
    public void checkGuideTips() {
        if (!ActivityCleaner.isFirstGuideShown(mContext)) {
            if (pageType == 2) {
                int guideCount = ActivityCleaner.getNoteGuideCount(mContext);
                if (guideCount >= 2) {
                    showGuideTip();
                }
            } else {
                int guideCount = ActivityCleaner.getHandwriteGuideCount(mContext);
                if (guideCount >= 1) {
                    showGuideTip();
                }
            }
        } else if (pageType == 2) {
            int guideCount = ActivityCleaner.getNoteGuideCount(mContext);
            if (guideCount >= 3) {
                showLassoGuide("is_lasso_guide_show_type_four");
            }
        } else {
            int guideCount = ActivityCleaner.getHandwriteGuideCount(mContext);
            if (guideCount >= 2) {
                showLassoGuide("is_lasso_guide_show_type_three");
            }
        }
    }

    /**
     * Skips the lasso guide while it is suppressed or when the current pen is type 6, 7 or 8.
     */
    public void showLassoGuideTwo() {
        if (!ActivityCleaner.isLassoGuideSuppressed(mContext) && currentPenType != 7
                && currentPenType != 6 && currentPenType != 8) {
            showLassoGuide("is_lasso_guide_show_type_two");
        }
    }

    /**
     * Cancels and drops the animators, releases the popup manager, closes pen popups and releases
     * the side view. It then removes the gesture callback, both content observers and the canvas
     * listener. Once penStyleViews is cleared, later lookups of pen views find nothing.
     */
    public void onDestroy() {
        for (Map.Entry<View, ObjectAnimator> objectAnimatorEntry : animators.entrySet()) {
            ObjectAnimator objectAnimator = objectAnimatorEntry.getValue();
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
        }
        animators.clear();
        ToolbarReportManager.getInstance()
                .release();
        hidePenPopups();
        if (favoritesSideView != null) {
            favoritesSideView.release();
        }
        unregisterGestureCallback3();
        getContext().getContentResolver()
                .unregisterContentObserver(stylusSettingsObserver);
        unregisterLightPinchObserver();
        if (easyPicker != null) {
            easyPicker.release();
            easyPicker = null;
        }
        if (penStyleViews != null) {
            penStyleViews.clear();
        }
        unbindCanvas();
    }

    /**
     * While paused, the easy picker is disabled for notes; onResume turns it back on.
     */
    public void onPause() {
        LogUtils2.d(TAG, "bindOnPause: ");
        if (easyPicker != null) {
            easyPicker.setIsEasyPickerEnabledInNotes(false);
        }
    }

    /**
     * True hides the side view and keeps it suppressed. False shows it again only if it was
     * suppressed before.
     */
    public void setSideViewSuppressed(boolean isImageZoomMode) {
        if (isImageZoomMode) {
            sideViewSuppressed = true;
            if (favoritesSideView != null) {
                favoritesSideView.hide();
            }
        } else if (sideViewSuppressed) {
            sideViewSuppressed = false;
            updateSideView();
        }
    }

    /**
     * Shows the side view again when allowed and reports the page and current pen. It then hides
     * any picker left open before enabling the picker again.
     */
    public void onResume() {
        LogUtils2.d(TAG, "bindOnResume: " + easyPicker);
        updateSideView();
        ToolbarReportManager.getInstance()
                .reportPageShow(pageType);
        ToolbarReportManager.getInstance()
                .reportCurrentPen(currentPenType, pageType);
        if (easyPicker != null) {
            easyPicker.hide();
            easyPicker.setIsEasyPickerEnabledInNotes(true);
        }
    }

    public void hideOperationPopups() {
        ToolbarReportManager.getInstance()
                .dismissOperationPopup();
    }

    public void hidePenPopups() {
        ToolbarReportManager.getInstance()
                .dismissPenPopup();
    }

    /**
     * Forwards touches so the side view can adjust its alpha against the notes content.
     */
    public void dispatchSideViewTouch(MotionEvent motionEvent, View notesContent) {
        if (favoritesSideView != null && notesContent != null) {
            favoritesSideView.updateAlphaOnTouch(motionEvent, notesContent);
        }
    }

    /**
     * Lays out only when the context is an Activity, since every screen and window query takes the
     * activity.
     */
    public void layoutToolbarForActivity() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) this.mContext;
            int orientation = getLayoutType(activity);
            layoutToolbar(orientation, activity);
        }
    }

    public EasyPicker getEasyPicker() {
        return easyPicker;
    }

    public OnFirstCloseLoopSpellCheckListener getOnFirstCloseLoopSpellCheckListener() {
        return spellCheckListener;
    }

    /**
     * Creates the pen change listener once and registers it on every attach; onDetachedFromWindow
     * removes it, so PenManager changes reach the toolbar only while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (penChangeListener == null) {
            penChangeListener = new PenManager.PenChangeListener() {

                @Override
                public void onPenSizeLevelChanged(int penType, int level) {
                    LogUtils2.d(TAG, "onPenSizeLevelChanged, penType = " + penType + ", sizeLevel = " + level);
                    if (dynamicArea != null) {
                        dynamicArea.onPenSizeLevelChanged(penType, level);
                    }
                }

                @Override
                public void onPenAlphaChanged(int penType, int alpha) {

                    // Alpha and color updates look up views by pen type, so a type with no view is
                    // skipped; erasers, for example, are keyed under -2.
                    PenStyleView view = penStyleViews.get(penType);
                    if (view != null) {
                        view.setPenStyleAlpha(alpha);
                    }
                }

                @Override
                public void onPenColorChanged(int penType, int color) {
                    LogUtils2.d(TAG, "onPenColorChanged, penType = " + penType + ", color = " + color);
                    if (dynamicArea != null) {
                        dynamicArea.onPenColorChanged(penType, color);
                    }

                    PenStyleView view = penStyleViews.get(penType);
                    if (view != null) {
                        view.setPenStyleColor(color);
                    }
                }

                @Override
                public void onCurrentPenChanged(PenData oldPen, PenData newPen) {
                    // A null pen becomes -1, which updateSelectedPen cannot find, so the selection
                    // marks stay as they were.
                    int oldPenType = (oldPen != null) ? oldPen.getPenType() : -1;
                    int newPenType = (newPen != null) ? newPen.getPenType() : -1;
                    LogUtils2.d(TAG, "onCurrentPenChanged, oldType = " + oldPenType + ", newType = " + newPenType);
                    currentPenType = newPenType;
                    updateSelectedPen(oldPenType, newPenType);
                    if (dynamicArea != null) {
                        dynamicArea.setStyle(0, newPenType, pageType, nightModeEnabled);
                    }
                    // The toolbar is laid out after setStyle because the layout reads the dynamic
                    // area's width and show style.
                    layoutToolbarForActivity();
                    updateEraserView(newPenType);
                    // A switch between the two eraser types leaves operation popups open; any
                    // other real change closes them.
                    if (oldPenType != newPenType) {
                        boolean isEraserPopNeedShow = oldPen != null && newPen != null
                                && PenUtils.isEraser(oldPen.getPenType())
                                && PenUtils.isEraser(newPen.getPenType());
                        LogUtils2.d(TAG, "onCurrentPenChanged, isEraserPopNeedShow = " + isEraserPopNeedShow);
                        if (isEraserPopNeedShow) {
                            return;
                        }
                        hideOperationPopups();
                    }
                }

                @Override
                public void onTapeStyleChanged(int tapeStyle) {
                    if (dynamicArea != null) {
                        dynamicArea.onTapeStyleChanged(tapeStyle);
                    }
                    PenStyleView view =
                            penStyleViews.get(100);
                    if (view != null) {
                        // The tape view's style is taken from PenData's tape style list at the
                        // index tapeStyle.
                        view.setPenStyle(PenData.getTapeStyles().get(tapeStyle));
                    }
                }

                @Override
                public void onDataReloaded() {
                    LogUtils2.d(TAG, "onDataReloaded: ");
                    // Posted to the main handler so reloadData runs on the main looper, whatever
                    // thread reports the reload.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            reloadData();
                        }
                    });
                }

                @Override
                public void onAppHolderChanged(AppHolder holder) {
                    ToolbarReportManager.getInstance()
                            .onAppHolderChanged(holder, pageType);
                }

            };
        }
        PenManager.getInstance().addPenChangeListener(penChangeListener);
    }

    /**
     * Popups anchored at the old positions close, and the toolbar is laid out again for the new
     * configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideOperationPopups();
        layoutToolbarForActivity();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PenManager.getInstance().removePenChangeListener(penChangeListener);
    }

    /**
     * Clears the showing flag and shows the side view again if canShowSideView allows.
     */
    @Override
    public void onEasyPickerHide(boolean hasApplyedPenSize) {
        easyPickerShowing = false;
        updateSideView();
    }

    /**
     * Reports the show, sets the flag that also blocks stylus gestures, and closes the side view
     * and operation popups.
     */
    @Override
    public void onEasyPickerShow() {
        StatisticsUtils.reportEvent("040|121|1|7", true,
                "page_type", (pageType + ""));
        easyPickerShowing = true;
        if (favoritesSideView != null) {
            favoritesSideView.hide();
        }
        hideOperationPopups();
    }

    /**
     * Stored for the toolbar's own taps and passed to the dynamic area, so both run the same
     * callback.
     */
    public void setClickRunnable(Runnable clickRunnable) {
        this.clickRunnable = clickRunnable;
        if (dynamicArea != null) {
            dynamicArea.setClickRunnable(clickRunnable);
        }
    }

    /**
     * Tints the settings icon, swaps the separator3 drawable and pen images for the chosen mode,
     * and passes the mode to the dynamic area. The stored flag also feeds later setStyle calls.
     */
    public void setNormalNoteUseNightMode(boolean useNightMode) {
        nightModeEnabled = useNightMode;

        if (useNightMode) {
            settingsIcon.getDrawable()
                    .setTint(Color.parseColor("#E6FFFFFF"));
            separator3.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_separator_dark, null));
            penStyleViews.forEach(PaintingToolbar::applyNightTheme);
        } else {
            settingsIcon.getDrawable()
                    .setTint(getResources().getColor(R.color.paintingkit_toolbar_icon_color, null));
            separator3.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_separator, null));
            penStyleViews.forEach(PaintingToolbar::applyDayTheme);
        }

        if (dynamicArea != null) {
            dynamicArea.setNightModeStyle(useNightMode);
        }
    }

    /**
     * Applies a page type to the icons, dynamic area, easy picker and side view, resets the
     * dynamic style for the current pen, and updates guide counters and arrow icons. On pages
     * without tape it moves off a selected tape pen.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void setPageType(int pageType) {
        this.pageType = pageType;

        setIsHandwrittenToolbar(pageType == 1);
        if (dynamicArea != null) {
            dynamicArea.setPageType(pageType);
        }

        if (easyPicker != null) {
            easyPicker.setPageType(pageType);
        }
        if (dynamicArea != null) {
            int penMode = 0;
            int headerType = PenManager.getInstance().getCurrentPenType(mContext);
            dynamicArea.setStyle(penMode, headerType, pageType, nightModeEnabled);
        }
        if (favoritesSideView != null) {
            favoritesSideView.setPageType(pageType);
        }
        // Type 3 pages get the dark settings tint and night pen images whatever nightModeEnabled
        // says.
        if (pageType == 3) {
            settingsIcon.getDrawable()
                    .setTint(Color.parseColor("#E6FFFFFF"));
            separator3.setImageDrawable(getResources().getDrawable(R.drawable.toolbar_separator_dark, null));
            penStyleViews.forEach(PaintingToolbar::applyNightThemeForPage);
        }
        // Type 2 pages advance their counters in setVisibility instead.
        if (this.pageType != 2) {
            updateGuideCounters();
        }
        if (this.pageType != 1) {
            // Tape exists only on type 1 pages, so elsewhere a selected tape pen is replaced
            // through switchTool. If every pen in the group is tape, the selection stays.
            int headerTypeWithCustomTape = PenManager.getInstance()
                    .getCurrentPenType(mContext);
            // Leave the tape tool for the first pen in the group that is not a tape.
            if (PenUtils.isTapeType(headerTypeWithCustomTape)) {
                Iterator<PenData> it = PenManager.getInstance()
                        .getPenGroup(mContext)
                        .getPens()
                        .iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    PenData next = it.next();
                    if (next.getPenType() != 100) {
                        switchTool(next.getPenType());
                        break;
                    }
                }
            }
        }
        updateToolbarIcons();
    }

    /**
     * Forbidding fades and disables every pen view, forwards the state to the dynamic area and
     * disables the easy picker. The stored flag also makes handleStylusGesture refuse gestures.
     */
    public void setToolsForbidden(boolean isForbidden) {
        toolsForbidden = isForbidden;
        penStyleViews.forEach(
                (penType, styleView) -> setForbiddenStyle(isForbidden, penType, styleView));
        dynamicArea.setToolsForbidden(isForbidden);

        if (easyPicker != null) {
            easyPicker.setIsEasyPickerEnabledInNotes(!isForbidden);
        }
    }

    /**
     * Becoming visible shows the side view when allowed and, on type 2 pages, advances the guide
     * counters. Any other visibility closes pen popups and the side view.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getVisibility() == View.VISIBLE) {
            updateSideView();
            if (pageType == 2) {
                updateGuideCounters();
            }
        } else {
            hidePenPopups();
            if (favoritesSideView != null) {
                favoritesSideView.hide();
            }
        }
    }

    /**
     * Shows lasso guide one only while the lasso guide is unfinished.
     */
    public void showLassoGuideOne() {
        if (!ActivityCleaner.isLassoGuideFinished(mContext)) {
            showLassoGuide("is_lasso_guide_show_type_one");
        }
    }

    /**
     * Requests style 1 with header -1. When that changes the style, the area is marked not
     * changeable until resetDynamicArea, and the toolbar is laid out again.
     */
    public void expandDynamicArea() {
        if ((dynamicArea != null) && dynamicArea.setStyle(1, -1, pageType, nightModeEnabled)) {
            dynamicArea.setStyleChangeable(false);
            layoutToolbarForActivity();
        }
    }

    /**
     * Listens for canvas events from TuyaSettings. Refresh and update events close pen popups
     * while visible, and an erase that found no tape may show the snack bar. Internal tool changes
     * go through PenManager, and steps drive the popup and guide counters.
     */
    private final TuyaSettings.CanvasListener canvasListener
            = new TuyaSettings.CanvasListener() {
        @Override
        public void onTapeShowStateChanged(TapeRedrawReason tapeRedrawReason) {
        }

        @Override
        public void onCanvasRefresh(String tag, int index, Object data) {
            if (getVisibility() != View.VISIBLE) {
                return;
            }
            hidePenPopups();
        }

        @Override
        public void onEraseNoneTape() {
            showErasePopIfNoTape();
        }

        @Override
        public void onCanvasUpdate(String tag, int index, Object data) {
            if (getVisibility() != View.VISIBLE) {
                return;
            }
            hidePenPopups();
        }

        @Override
        public void changePenTypeByInternal(int headerType) {
            LogUtils2.d(TAG, "changePenTypeByInternal, penType = " +
                    headerType);
            hideOperationPopups();

            // An eraser header is narrowed to 6 or 7 by the stored point-eraser mode before it is
            // stored.
            int penType = headerType;
            if (PenUtils.isEraser(headerType)) {
                if (PenManager.getInstance().isPointEraser(getContext())) {
                    penType = 6;
                } else {
                    penType = 7;
                }
            }
            PenManager.getInstance().setCurrentPenType(getContext(), penType);
        }

        @Override
        public void onStepChanged(StepType stepType) {
            if (getVisibility() != View.VISIBLE) {
                return;
            }
            // Clearing undo or redo history does not count as a drawing step.
            if (StepType.CLEAR_UNDO.equals(stepType) || StepType.CLEAR_REDO.equals(stepType)) {
                return;
            }
            // Example: after showGuideTip sets 0, two steps give 1 and then 2, the pen popup
            // closes and the count returns to -1. At -1 nothing is counted.
            if (stepCount != -1 && stepCount < 2) {
                stepCount++;
            }
            if (stepCount == 2) {
                ToolbarReportManager.getInstance()
                        .dismissPenPopup();
                stepCount = -1;
            }
            // Only new steps check whether a guide tip should show.
            if (StepType.NEW.equals(stepType)) {
                checkGuideTips();
            }
        }
    };

    /**
     * Marker type with no methods; it serves only as the type of spellCheckListener.
     */
    public interface OnFirstCloseLoopSpellCheckListener { }
}
