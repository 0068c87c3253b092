/*
 * Runs a popup for choosing a pen colour from five fixed swatches, a 12-column grid of preset
 * colours, a spectrum view, a recent-colour list, or an on-screen eyedropper. Each selection path
 * clears the selection state of the other sources through the reset helpers, stores the result in
 * mCurColor and reports it through OperateCallback. bindEvent wires listeners onto views and
 * adapters that bindView creates, so bindView has to run first. For the eyedropper, a touch on the
 * pick icon calls startPickingColor, which captures the display on a short-lived background thread
 * and posts the bitmap back to the main thread. showScreenshotAndPicker then adds a full-size
 * screenshot overlay and a magnifier window, whose callbacks move it and finally report the
 * central pixel and remove both windows through closeColorPicker.
 */
package com.vivo.penengine.common.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.tabs.VTabLayout;
import com.torviria.widget.tabs.internal.VTabLayoutInternal;
import com.vivo.penengine.R;
import com.vivo.penengine.common.adapter.ColorSelectAdapter;
import com.vivo.penengine.common.adapter.RecentColorAdapter;
import com.vivo.penengine.common.entity.RecentColors;
import com.vivo.penengine.common.manager.ScreenshotManager;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FontSizeLimitUtils;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.ScreenshotUtils;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.ToastUtil;
import com.vivo.penengine.common.util.VivoMultiWindowManager;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.ColorPickerLayout;
import com.vivo.penengine.common.view.MyRecyclerView;
import com.vivo.penengine.common.view.SpectraView;
import com.vivo.penengine.common.view.SymbolImageView;

public class ColorSelectPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private static final String TAG = "ColorSelectPopupWindow";
    /**
     * Window title given to the screenshot overlay in bindView, and one of the layer names
     * registered with ScreenshotManager as excluded.
     */
    public static final String SCREENSHOT_VIEW = "screenshot_view_window";
    /**
     * Only used here as a name in the excluded-layer list that bindView registers with
     * ScreenshotManager.
     */
    public static final String COLOR_PICKER_LAYOUT_WINDOW = "color_picker_layout_window";
    // 按下持续超过该时间(单位:毫秒)后移动手指, 则开始取色
    private static final long MINIMUM_DURATION_ACTIVATE = 100;

    private FrameLayout mExTitleLayout;

    private VTabLayout mTitleTabLayout;
    /**
     * On newer ROMs this segment-style tab layout replaces mTitleTabLayout in bindView, so every
     * later use of mTitleTabLayout refers to it.
     */
    private VTabLayout mTitleTabLayoutSegment;

    private LinearLayout mColorLayout;
    private CircleColorView mBlackColorView;
    private CircleColorView mRedColorView;
    private CircleColorView mOrangeColorView;
    private CircleColorView mGreenColorView;
    private CircleColorView mBlueColorView;

    private MyRecyclerView mColorRecyclerView;
    private ColorSelectAdapter mColorAdapter;
    /**
     * Preset grid colours as ARGB ints, indexed by adapter position; the grid click handler reads
     * mCommonColors[position], so the adapter and the handler must share this array.
     */
    private int[] mCommonColors;

    private boolean mIsNightMode;
    private boolean mIsRomVersionOver17;

    private OperateCallback mCallback;

    /**
     * Colour last chosen by any source; the reset helpers set it to -1, and the back button
     * reports whatever value it holds.
     */
    private int mCurColor = Color.WHITE;

    /**
     * Offset from the popup's top-left corner to the finger at ACTION_DOWN; subtracting it during
     * a move keeps the popup fixed under the finger.
     */
    private float mDxWhenDown;
    private float mDyWhenDown;
    /**
     * App-bounds origin in split-screen mode, captured on ACTION_DOWN and zero otherwise, so move
     * positions can be shifted into the app window's frame.
     */
    private float mDxInSplitScreen;
    private float mDyInSplitScreen;
    /**
     * Focused freeform task's bounds (first) and scale (second), fetched once per drag on
     * ACTION_DOWN; null when the context is not an Activity.
     */
    private Pair<Rect, Float> mFreeformTaskInfo;

    private SymbolImageView mBackImageView;
    private TextView mExTitleTextView;
    private View mPlaceHolderView;
    private SpectraView mSpectraView;
    /**
     * Together with mShowExTitleLayout this decides which of four popup heights showColorLayout
     * and showExTitleLayout apply.
     */
    private boolean mShowColorLayout;
    private boolean mShowExTitleLayout;
    private View mDividerView2;
    private RecentColorAdapter mRecentColorAdapter;

    private ImageView mPickColorIcon;
    private ColorPickerLayout mColorPickerLayout;

    private ImageView mScreenshotView;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mScreenshotViewLayoutParams;
    private DisplayMetrics mDisplayMetrics;

    private Handler mHandler;
    /**
     * Written on the main thread by closeColorPicker and read by the runnable that delivers the
     * screenshot, so a close request that arrives while capture is in progress discards the
     * bitmap.
     */
    private volatile boolean mCloseColorPickerTriggered;
    /**
     * Set and cleared on the screenshot thread but read by startPickingColor on the main thread,
     * hence volatile.
     */
    private volatile boolean mScreenshotThreadStart;
    /**
     * Set while a picking session is open (from startPickingColor until closeColorPicker), so
     * repeated move events cannot start a second capture.
     */
    private boolean mIsStartPickingColor;
    /**
     * Whether the first move after the picker appeared has already been rewritten into an
     * ACTION_DOWN for the picker.
     */
    private boolean mPickColorIconDownDispatched;

    /**
     * Global-layout listener on the screenshot overlay that closes the picker once the display
     * rotation differs from the one recorded when the screenshot was shown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mRotateListener;

    /**
     * showColorLayout reads mExTitleLayout, mPlaceHolderView, mDividerView2 and mColorLayout, so
     * those views have to be bound by the time this constructor calls it.
     */
    public ColorSelectPopupWindow(Context context, boolean showColorLayout, boolean spectralPlaneTextureFlag) {
        super(context, spectralPlaneTextureFlag);
        float width = context.getResources().getDimension(R.dimen.color_select_width);
        setWidth((int) width);
        showColorLayout(showColorLayout);
    }

    /**
     * Sets up the title tabs; the grid tab is added first and the spectrum tab second, and both
     * the selection handler and showGridView/showSpectraView depend on those positions 0 and 1.
     */
    private void initTabLayout() {
        mTitleTabLayout.setTabMode(1);
        // Scrolling, move type and animation settings differ between the segment layout on newer
        // ROMs and the classic tab layout.
        if (mIsRomVersionOver17) {
            mTitleTabLayout.setScroll(false);
        } else {
            mTitleTabLayout.setMoveType(1);
            mTitleTabLayout.setAnimationType(1);
        }
        mTitleTabLayout.setBackgroundColorResId(android.R.color.transparent);
        mTitleTabLayout.i4(1f, true);
        mTitleTabLayout.setBlurEnable(false);
        mTitleTabLayout.n0(new VTabLayoutInternal.p_2() {
            @Override
            public void onTabSelected(VTabLayoutInternal.r_2 tab) {
                // When tab.i() returns 0 the grid is shown; any other value shows the spectrum
                // view.
                if (tab.i() == 0) {
                    showGridView();
                } else {
                    showSpectraView();
                }
            }

            @Override
            public void onTabUnselected(VTabLayoutInternal.r_2 tab) {

            }

            @Override
            public void onTabReselected(VTabLayoutInternal.r_2 tab) {}
        });
        // Tab titles are added through a different call depending on ROM version, but in the same
        // grid-then-spectrum order.
        if (mIsRomVersionOver17) {
            mTitleTabLayout.Z3(mContext.getString(R.string.grid));
            mTitleTabLayout.Z3(mContext.getString(R.string.spectra));
        } else {
            mTitleTabLayout.X3(mContext.getString(R.string.grid));
            mTitleTabLayout.X3(mContext.getString(R.string.spectra));
        }
    }

    /**
     * Caps the font size of the tab titles at a level from FontSizeLimitUtils; newer ROMs walk
     * each tab's i view recursively, older ones only check direct TextView children of the tab
     * layout.
     */
    private void limitTabFontSize() {
        int fontSizeLimitLevel = FontSizeLimitUtils.getFontSizeLimitLevel(mContext, 3, 3, 2);
        if (mIsRomVersionOver17) {
            for (int i = 0; i < mTitleTabLayout.getTabCount(); i++) {
                VTabLayoutInternal.r_2 tab = mTitleTabLayout.X0(i);
                if (tab != null && tab.i != null) {
                    limitTextViewFontSize(tab.i, fontSizeLimitLevel);
                }
            }
        } else {
            for (int i = 0; i < mTitleTabLayout.getChildCount(); i++) {
                View child = mTitleTabLayout.getChildAt(i);
                if (child instanceof TextView) {
                    FontSizeLimitUtils.resetFontSizeIfNeeded(mContext, (TextView) child, fontSizeLimitLevel);
                }
            }
        }
    }

    /**
     * Depth-first walk that caps every TextView found under the given view, descending into any
     * ViewGroup.
     */
    private void limitTextViewFontSize(View view, int maxLevel) {
        if (view instanceof TextView) {
            FontSizeLimitUtils.resetFontSizeIfNeeded(mContext, (TextView) view, maxLevel);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                limitTextViewFontSize(viewGroup.getChildAt(i), maxLevel);
            }
        }
    }

    /**
     * Receiver for colour choices; each method gets the colour as an ARGB int, and every call in
     * this class is skipped when no callback is set.
     */
    public interface OperateCallback {
        void onClickBack(int color);

        void onNormalColorSelect(int color);

        void onGridColorSelect(int color, int position);

        void onRecentColorSelect(int color);

        void onSpectraColorSelect(int color);

        /**
         * x and y are the spectrum view's current pixel position at finger-up, the same kind of
         * values chooseSpectraColor passes to choosePixelColor.
         */
        void onSpectraForUpColorSelect(int color, float x, float y);

        /**
         * Fired by the eyedropper's pickUp after the overlay windows have been removed and the
         * other selections cleared.
         */
        void onPickColor(int color);

        // 激活取色模式
        void onPickColorActivated();
    }

    public void setOperateCallback(OperateCallback callback) {
        mCallback = callback;
    }

    /**
     * Finds every view, swaps in the segment tab layout on newer ROMs, builds both colour grids,
     * and prepares the eyedropper's overlay window parameters, screenshot view and picker layout.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    protected void bindView() {
        mExTitleLayout = (FrameLayout) view.findViewById(R.id.ex_title_layout);
        mBackImageView = (SymbolImageView) view.findViewById(R.id.back_image_view);
        mExTitleTextView = (TextView) view.findViewById(R.id.ex_title_text_view);
        mPlaceHolderView = view.findViewById(R.id.place_holder_view);
        mTitleTabLayout = (VTabLayout) view.findViewById(R.id.title_tab_layout);
        mTitleTabLayoutSegment = (VTabLayout) view.findViewById(R.id.title_tab_layout_segment);
        // The ROM check has to come before initTabLayout, which reads mIsRomVersionOver17 and
        // configures whichever layout mTitleTabLayout now points to.
        mIsRomVersionOver17 = SystemPropertiesUtils.isRomVersionOver17();
        if (mIsRomVersionOver17) {
            mTitleTabLayout.setVisibility(View.GONE);
            mTitleTabLayoutSegment.setVisibility(View.VISIBLE);
            mTitleTabLayout = mTitleTabLayoutSegment;
        }
        mSpectraView = (SpectraView) view.findViewById(R.id.spectraView);
        mColorRecyclerView = (MyRecyclerView) view.findViewById(R.id.color_recycler_view);
        mDividerView2 = view.findViewById(R.id.divider_view2);
        mColorLayout = (LinearLayout) view.findViewById(R.id.color_layout);
        mBlackColorView = (CircleColorView) view.findViewById(R.id.black_colorView);
        mRedColorView = (CircleColorView) view.findViewById(R.id.red_colorView);
        mOrangeColorView = (CircleColorView) view.findViewById(R.id.orange_colorView);
        mGreenColorView = (CircleColorView) view.findViewById(R.id.green_colorView);
        mBlueColorView = (CircleColorView) view.findViewById(R.id.blue_colorView);
        mPickColorIcon = (ImageView) view.findViewById(R.id.pick_color_icon);
        ScrollView contentScrollView = (ScrollView) view.findViewById(R.id.content_scroll_view);
        ReflectUtil.applySpringEffectRely(contentScrollView);

        // limitTabFontSize walks the tabs that initTabLayout adds, so the two calls must stay in
        // this order.
        initTabLayout();
        limitTabFontSize();
        setAutoNightModeDisable();

        mCommonColors = new int[] {
                -1,-1315861,-2697514,-4013374,-5395027,-6710887,-8026747,-9408400,-10724260,-12105913,
                -13421773,-16777216,-15452600,-16245677,-15792840,-14022342,-13235173,-11267833,-11329528,-11324147,-11387377,-10133221,
                -11512552,-13943530,-14791582,-15716746,-15201458,-12643755,-11659735,-8905202,-9359601,-9221098,
                -9217766,-7633367,-9406939,-12626397,-13734773,-15122014,-14152846,-10936713,-9493955,-4908544,
                -6273766,-6264029,-6324952,-4015044,-6446026,-10979020,-12744016,-14461746,-13427826,-9426792,
                -7590321,-3196384,-3515868,-3701202,-3563723,-791474,-3813305,-9266364,-12083501,-14131212,
                -12114773,-7588939,-5621411,-1355474,-1215698,-872899,-734908,-132249,-2299044,-8013486,
                -10828554,-11565579,-10997022,-5291286,-2864518,-1282984,-1078186,-805033,
                -602789,-133248,-1642886,-6041234,-8858633,-8411656,-8498700,-3907595,
                -2197347,-1076602,-874108,-603773,
                -468347,-67168,-1314405,-4531309,-5906183,-5388806,-5534218,-2714121,
                -1529921,-739151,
                -604241,-468306,-400209,-66624,-854338,-2955335,-2953475,-2760196,
                -2700806,-1455109,
                -863009,-402215,-334889,-267050,-199976,-131872,
                -525858,-1970730
        };
        // The adapter's column count of 12 matches the grid span of the layout manager below.
        mColorAdapter = new ColorSelectAdapter(mContext, mCommonColors, 12);
        // Both scroll directions are refused, so the grid never scrolls on its own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 12) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mColorRecyclerView.setLayoutManager(gridLayoutManager);
        mColorRecyclerView.setAdapter(mColorAdapter);

        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
        // The recent-colour row uses the same 12-column span as the preset grid and cannot scroll
        // either.
        mRecentColorAdapter = new RecentColorAdapter(mContext);
        RecyclerView recentRecyclerView = (RecyclerView) view.findViewById(R.id.recent_color_recycler_view);
        recentRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 12) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recentRecyclerView.setAdapter(mRecentColorAdapter);

        mWindowManager = (WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE));
        // The layer names are the screenshot overlay title, the picker window name and this
        // popup's window title, built as "PopupWindow:" plus the hex hash code.
        ScreenshotManager.addExcludeLayer(new String[]{SCREENSHOT_VIEW, COLOR_PICKER_LAYOUT_WINDOW, "PopupWindow:" + Integer.toHexString(hashCode())});
        // Starts at size 0; showScreenshotAndPicker sets width and height to the bitmap size. It
        // is an application overlay that takes no focus and may lay out over the whole screen.
        mScreenshotViewLayoutParams = new WindowManager.LayoutParams(
                0, 0, 0, 0,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Top-start gravity with x and y left at 0 pins the overlay to the screen's top-left
        // corner, so screenshot pixels line up with the screen.
        mScreenshotViewLayoutParams.gravity = Gravity.TOP | Gravity.START;
        mScreenshotViewLayoutParams.setTitle(SCREENSHOT_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mScreenshotViewLayoutParams.flags = mScreenshotViewLayoutParams.flags | 0x200;
        }
        mScreenshotView = new ImageView(mContext);
        // CENTER draws the bitmap unscaled; since the window is sized to the bitmap, one
        // screenshot pixel maps to one screen pixel.
        mScreenshotView.setScaleType(ImageView.ScaleType.CENTER);
        // Inflated without a parent because the picker is added as a separate window through
        // WindowManager.
        mColorPickerLayout = (ColorPickerLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.pick_color_layout, null);
        mColorPickerLayout.setIsNightMode(mIsNightMode);
        mColorPickerLayout.init();

        mIsStartPickingColor = false;
        // Main-thread handler that the screenshot thread posts its results to, since views and
        // windows may only be changed there.
        mHandler = new Handler(Looper.getMainLooper());
        mCloseColorPickerTriggered = false;
        mScreenshotThreadStart = false;
        // Filled with the real display size in showAtLocation; a plain tap on the pick icon opens
        // the picker at its centre.
        mDisplayMetrics = new DisplayMetrics();

        // Announces the pick icon to accessibility services as a button.
        ViewCompat.setAccessibilityDelegate(mPickColorIcon, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * Clears the selected state of all five fixed swatches.
     */
    private void resetColorView() {
        mBlackColorView.setSelected(false);
        mRedColorView.setSelected(false);
        mOrangeColorView.setSelected(false);
        mGreenColorView.setSelected(false);
        mBlueColorView.setSelected(false);
    }

    // 将 mCurColor 置为 -1，表示没有选中的颜色
    private void resetCurColor() {
        mCurColor = -1;
    }

    /**
     * Passing -1 to the adapter clears the grid selection.
     */
    private void resetGridView() {
        mColorAdapter.setSelect(-1);
    }

    /**
     * Passing -1 as the colour clears the recent-colour selection.
     */
    private void resetRecentColorView() {
        mRecentColorAdapter.setSelectedColor(-1);
    }

    private void resetSpectraView() {
        mSpectraView.resetColor();
    }

    /**
     * Wires title dragging, every selection source, the eyedropper's touch handling and the picker
     * callbacks; it uses adapters and views created in bindView.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void bindEvent() {
        // Drags the popup by its extra title bar; when that bar is hidden it returns false so the
        // touch is not consumed.
        mExTitleLayout.setOnTouchListener((v, event) -> {
            if (!mShowExTitleLayout) {
                return false;
            }
            float rawX = event.getRawX();
            float rawY = event.getRawY();

            int action = event.getAction();
            // Freeform info is fetched once per gesture on ACTION_DOWN and reused for the
            // following moves.
            if (action == MotionEvent.ACTION_DOWN) {
                // 按下时记录自由窗口信息
                if (mContext instanceof Activity) {
                    mFreeformTaskInfo = FreeFormUtil.getFocusFreeFormTaskInfo(mContext);
                } else {
                    mFreeformTaskInfo = null;
                }
            }

            // Maps screen coordinates into the freeform task's space; e.g. task left 100, scale
            // 0.5 and rawX 300 give (300 - 100) / 0.5 = 400.
            if (mFreeformTaskInfo != null && mFreeformTaskInfo.first != null && mFreeformTaskInfo.second != null) {
                // 自由窗口模式下, 按压时的坐标需要换算
                rawX = (rawX - mFreeformTaskInfo.first.left) / mFreeformTaskInfo.second;
                rawY = (rawY - mFreeformTaskInfo.first.top) / mFreeformTaskInfo.second;
            }

            // Records the finger's offset from the popup's top-left; e.g. touching at 520 on a
            // popup at 400 stores 120.
            if (action == MotionEvent.ACTION_DOWN) {
                // 按下时记录坐标, 用于计算移动时的实际位置
                int[] location = new int[2];
                getContentView().getLocationOnScreen(location);
                mDxWhenDown = rawX - location[0];
                mDyWhenDown = rawY - location[1];
                // Split-screen offsets are reset on each new gesture and only set when the app
                // bounds start away from 0.
                mDxInSplitScreen = 0;
                mDyInSplitScreen = 0;
                if (mContext instanceof Activity) {
                    if (DisplayUtil.isSplitScreen(mContext)) {
                        WindowConfiguration windowConfiguration = WindowUtil.getWindowConfiguration(mContext);
                        if (windowConfiguration != null && windowConfiguration.getAppBounds() != null) {
                            Rect appBounds = windowConfiguration.getAppBounds();
                            if (appBounds.left != 0) {
                                mDxInSplitScreen = appBounds.left;
                            }
                            if (appBounds.top != 0) {
                                mDyInSplitScreen = appBounds.top;
                            }
                        }
                    }
                }
            } else {
                // 移动过程中更新弹窗对应坐标
                float x = rawX - (mDxWhenDown + mDxInSplitScreen);
                float y = rawY - (mDyWhenDown + mDyInSplitScreen);
                // Clamps the popup inside the context area; e.g. width 600 on a 1080-wide context
                // moves x = 700 back to 1080 - 600 = 480, and a negative x becomes 0.
                if (x < 0) {
                    x = 0;
                }
                if ((x + getWidth()) > DisplayUtil.getContextWidth(mContext)) {
                    x = DisplayUtil.getContextWidth(mContext) - getWidth();
                }
                if (y < 0) {
                    y = 0;
                }
                if ((y + getHeight()) > DisplayUtil.getContextHeight(mContext)) {
                    y = DisplayUtil.getContextHeight(mContext) - getHeight();
                }
                rawX = x;
                rawY = y;
                // Moves the window to the clamped position while keeping its size.
                update((int)rawX, (int)rawY, getWidth(), getHeight());
            }

            // mShowX and mShowY take the last computed coordinates on every event; the touch is
            // always consumed.
            mShowX = (int)rawX;
            mShowY = (int)rawY;
            return true;
        });
        // Reports the current colour on back, which is -1 if nothing has been chosen since the
        // last reset.
        mBackImageView.setOnClickListener((View.OnClickListener) v -> {
            if (mCallback != null) {
                mCallback.onClickBack(mCurColor);
            }
        });
        // A grid pick clears the other sources first, then marks the item and reads its colour
        // from mCommonColors at the same position.
        mColorAdapter.setOnItemClickListener(position -> {
            resetCurColor();
            resetSpectraView();
            resetRecentColorView();
            resetColorView();

            mColorAdapter.setSelect(position);

            mCurColor = mCommonColors[position]; // 更新 mCurColor
            if (mCallback != null) {
                mCallback.onGridColorSelect(mCurColor, position);
            }
        });
        // During a spectrum drag every colour change clears the other sources and updates the
        // view's accessibility description; at finger-up only mCurColor is updated and reported
        // along with the pixel position.
        mSpectraView.setOnColorSelectCallback(new SpectraView.OnColorSelectCallback() {
            @Override
            public void onColorSelect(int color) {
                resetCurColor();
                resetGridView();
                resetRecentColorView();
                resetColorView();
                mCurColor = color;
                mSpectraView.setContentDescription(AccessibilityUtil.getSelectedColorText(mContext, mCurColor));
                if (mCallback != null) {
                    mCallback.onSpectraColorSelect(mCurColor);
                }
            }

            @Override
            public void onSpectrumColorSelectForUp(int color) {
                mCurColor = color;
                if (mCallback != null) {
                    mCallback.onSpectraForUpColorSelect(mCurColor, mSpectraView.getCurrentPixelX(), mSpectraView.getCurrentPixelY());
                }
            }
        });
        // Taps on slots at or beyond getColorNum are ignored; e.g. with 5 stored colours a tap at
        // position 7 does nothing.
        mRecentColorAdapter.setOnItemClickListener((position, color) -> {
            if (position >= mRecentColorAdapter.getColorNum()) {
                return;
            }
            resetCurColor();
            resetGridView();
            resetSpectraView();
            resetColorView();

            mRecentColorAdapter.setSelectedColor(color);

            mCurColor = color;
            if (mCallback != null) {
                mCallback.onRecentColorSelect(color);
            }
        });
        // All five swatches share onClick, which tells them apart by view id.
        mBlackColorView.setOnClickListener(this);
        mRedColorView.setOnClickListener(this);
        mOrangeColorView.setOnClickListener(this);
        mGreenColorView.setOnClickListener(this);
        mBlueColorView.setOnClickListener(this);
        // Callbacks from the magnifier window: move and moveCenterTo change its window parameters
        // and push them to WindowManager, logging failures such as a window that is not attached.
        mColorPickerLayout.setCallback(new ColorPickerLayout.ColorPickerLayoutCallback() {
            @Override
            public void move(int dx, int dy) {
                mColorPickerLayout.mLayoutParams.x += dx;
                mColorPickerLayout.mLayoutParams.y += dy;
                try {
                    mWindowManager.updateViewLayout(mColorPickerLayout, mColorPickerLayout.mLayoutParams);
                } catch (Exception e) {
                    LogUtil.e(TAG, "failed to updateViewLayout mColorPickerLayout " + e);
                }
            }

            @Override
            public void moveCenterTo(float x, float y) {
                mColorPickerLayout.setParamCenterTo(x, y);
                try {
                    mWindowManager.updateViewLayout(mColorPickerLayout, mColorPickerLayout.mLayoutParams);
                } catch (Exception e) {
                    LogUtil.e(TAG, "failed to updateViewLayout mColorPickerLayout " + e);
                }
            }

            @Override
            public void pickUp() {
                // The central colour is read before closeColorPicker removes the windows, and
                // mCurColor is set after reset because reset sets it to -1.
                int color = mColorPickerLayout.getCentralColor();
                LogUtil.d(TAG, "pickUp() color=0x" + Integer.toHexString(color));
                closeColorPicker();
                reset();
                mCurColor = color;
                if (mCallback != null) {
                    mCallback.onPickColor(color);
                }
            }
        });
        // Fires on every layout pass of the screenshot overlay but acts only when the rotation
        // differs from the one recorded in showScreenshotAndPicker, because the captured image
        // then no longer matches the screen.
        mRotateListener = () -> {
            // 屏幕旋转角度改变时关闭取色器
            int rotation = mWindowManager.getDefaultDisplay()
                    .getRotation();
            if (mColorPickerLayout.mOriginalRotation == rotation) {
                return;
            }
            LogUtil.d(TAG, "Rotation change detected.");
            closeColorPicker();
        };
        // A long press or a drag off the icon starts picking; once the picker shows, the same
        // gesture is forwarded to it, and a plain tap opens it at the screen centre. The listener
        // consumes every event.
        mPickColorIcon.setOnTouchListener((v, ev) -> {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下时重置分发标记
                    mPickColorIconDownDispatched = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rawX = ev.getRawX();
                    float rawY = ev.getRawY();
                    // Picking starts on a move once the press has lasted over 100 ms or the finger
                    // has left the icon; e.g. a move at 80 ms inside the icon does nothing, the
                    // same move at 120 ms starts it. Repeated moves are absorbed by the guard in
                    // startPickingColor.
                    if (!mColorPickerLayout.mIsShowing) {
                        long duration = ev.getEventTime() - ev.getDownTime();
                        if (duration > MINIMUM_DURATION_ACTIVATE) {
                            LogUtil.d(TAG, "time condition meet, start picking color");
                            startPickingColor(rawX, rawY);
                        } else {
                            int x = (int)(ev.getX());
                            int y = (int)(ev.getY());
                            if (x < 0 || x > mPickColorIcon.getWidth() || y < 0 || y > mPickColorIcon.getHeight()) {
                                LogUtil.d(TAG, "boundary condition meet, start picking color");
                                startPickingColor(rawX, rawY);
                            }
                        }
                    } else {
                        // The picker never saw the original ACTION_DOWN, so the first forwarded
                        // move is rewritten into one, with the picker centred on the finger,
                        // giving it a gesture that begins correctly.
                        if (!mPickColorIconDownDispatched) {
                            mPickColorIconDownDispatched = true;
                            mColorPickerLayout.setParamCenterTo(rawX, rawY);
                            ev.setAction(MotionEvent.ACTION_DOWN);
                        }
                        mColorPickerLayout.dispatchTouchEvent(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // If the picker is not showing by lift-off the gesture was a tap; performClick
                    // keeps accessibility click handling, and picking starts at the centre of the
                    // real display metrics.
                    if (mColorPickerLayout.mIsShowing) {
                        mColorPickerLayout.dispatchTouchEvent(ev);
                    } else {
                        LogUtil.d(TAG, "pick color by click");
                        v.performClick();
                        startPickingColor(mDisplayMetrics.widthPixels / 2f,
                                mDisplayMetrics.heightPixels / 2f);
                    }
                    break;
            }
            return true;
        });
        // Forwards touches on the full-screen screenshot overlay to the magnifier so it can be
        // dragged anywhere; other actions are consumed without forwarding.
        mScreenshotView.setOnTouchListener((v, ev) -> {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    return mColorPickerLayout.dispatchTouchEvent(ev);
            }
            return true;
        });
    }

    /**
     * Does nothing while a session is open or a capture thread is running.
     */
    private void startPickingColor(float centerX, float centerY) {
        if (mIsStartPickingColor || mScreenshotThreadStart) {
            return;
        }

        // Clears any close request from an earlier session so the new screenshot is not discarded
        // on arrival.
        mCloseColorPickerTriggered = false;
        mIsStartPickingColor = true;

        if (mCallback != null) {
            mCallback.onPickColorActivated();
        }

        LogUtil.d(TAG, "startPickingColor at " + centerX + "," + centerY);

        // Top package, display id and real screen size are read on the calling thread and captured
        // by the background runnable.
        Context applicationContext = mContext.getApplicationContext();
        String topAppPackageName = ScreenshotUtils.getTopAppPackageName(applicationContext);
        int displayId = VivoMultiWindowManager.getInstance(applicationContext).getDisplayId();
        Point realPoint = VivoMultiWindowManager.getInstance(applicationContext).getRealPoint();

        // A fresh HandlerThread per capture keeps screenshot work off the main thread; the
        // runnable quits it when done.
        final HandlerThread thread = new HandlerThread("screenshot-thread");
        thread.start();
        new Handler(thread.getLooper()).post(() -> {
            mScreenshotThreadStart = true;

            LogUtil.d(TAG, "Acquiring screenshot. topAppPackageName: " + topAppPackageName
                    + ", sRealScreenPoint:" + "(" + realPoint.x + "," + realPoint.y + ")"
                    + ", DisplayId: " + displayId);
            // Captures the whole display, from (0, 0) to the real screen size.
            Bitmap bitmap = ScreenshotManager.captureScreenshot(displayId, new Rect(0, 0, realPoint.x, realPoint.y));

            if (bitmap != null) {
                LogUtil.d(TAG, "screenshot: w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
                // Shows the result on the main thread unless closeColorPicker ran meanwhile, in
                // which case the bitmap is recycled and the windows closed.
                mHandler.post(() -> {
                    if (mCloseColorPickerTriggered) {
                        LogUtil.d(TAG, "triggered and recycle screenshot");
                        bitmap.recycle();
                        closeColorPicker();
                    } else {
                        showScreenshotAndPicker(centerX, centerY, bitmap);
                    }

                });
            } else {
                // A null bitmap shows a toast; on Android R and later the picker closes when the
                // toast hides, on earlier versions it closes right away.
                mHandler.post(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ToastUtil.showToast(mContext, R.string.app_screenshot_restrict, new ToastUtil.ToastCallback() {
                            @Override
                            public void onToastShown() {}

                            @Override
                            public void onToastHidden() {
                                closeColorPicker();
                            }
                        });
                    } else {
                        ToastUtil.showToast(mContext, R.string.app_screenshot_restrict);
                        closeColorPicker();
                    }
                });
            }
            // Cleared only after the result has been posted, so startPickingColor refuses a new
            // capture until then.
            mScreenshotThreadStart = false;
            try {
                thread.quitSafely();
            } catch (Exception e) {
                LogUtil.d(TAG, "thread quit failed.");
            }
        });
    }

    /**
     * Must run on the main thread; it loads the bitmap into both views, records the current
     * rotation, sizes the overlay to the bitmap and centres the magnifier before adding the
     * windows.
     */
    private void showScreenshotAndPicker(float centerX, float centerY, Bitmap bitmap) {
        LogUtil.d(TAG, "showScreenshotAndPicker()");
        mScreenshotView.setImageBitmap(bitmap);
        mScreenshotView.setRotation(0);
        mColorPickerLayout.setScreenshot(bitmap);

        mColorPickerLayout.mOriginalRotation = mWindowManager.getDefaultDisplay().getRotation();
        LogUtil.d(TAG, "initial rotation " + mColorPickerLayout.mOriginalRotation);

        mScreenshotViewLayoutParams.width = bitmap.getWidth();
        mScreenshotViewLayoutParams.height = bitmap.getHeight();

        mColorPickerLayout.setParamCenterTo(centerX, centerY);

        // Each window is added only when not already attached, so a repeated call does not add it
        // twice; the screenshot overlay is added before the magnifier.
        if (!mScreenshotView.isAttachedToWindow()) {
            try {
                mWindowManager.addView(mScreenshotView, mScreenshotViewLayoutParams);
            } catch (Exception e) {
                LogUtil.e(TAG, "failed to add mScreenshotView " + e);
            }
        }

        if (!mColorPickerLayout.isAttachedToWindow()) {
            try {
                mWindowManager.addView(mColorPickerLayout, mColorPickerLayout.mLayoutParams);
            } catch (Exception e) {
                LogUtil.e(TAG, "failed to add mColorPickerLayout " + e);
            }
        }

        // The rotation listener is attached only after the overlay window has been added.
        try {
            mScreenshotView.getViewTreeObserver().addOnGlobalLayoutListener(mRotateListener);
        } catch (Exception e) {
            LogUtil.e(TAG, "failed to add mRotateListener");
        }
    }

    /**
     * Sets the close flag first so a screenshot still being captured is thrown away when it
     * arrives; window removal is guarded by isAttachedToWindow, so repeated calls only repeat the
     * flag writes.
     */
    public void closeColorPicker() {
        mCloseColorPickerTriggered = true;
        if (mScreenshotView != null) {
            mScreenshotView.setImageBitmap(null);
            if (mScreenshotView.isAttachedToWindow()) {
                try {
                    mWindowManager.removeView(mScreenshotView);
                } catch (Exception e) {
                    LogUtil.e(TAG, "failed to remove mScreenshotView " + e);
                }
            }
            try {
                mScreenshotView.getViewTreeObserver().removeOnGlobalLayoutListener(mRotateListener);
            } catch (Exception e) {
                LogUtil.d(TAG, "failed to remove mRotateListener");
            }
        }
        if (mColorPickerLayout != null && mColorPickerLayout.isAttachedToWindow()) {
            try {
                mWindowManager.removeView(mColorPickerLayout);
            } catch (Exception e) {
                LogUtil.e(TAG, "failed to remove mColorPickerLayout " + e);
            }
        }
        // Clearing this lets the next touch on the pick icon start a new session.
        mIsStartPickingColor = false;
    }

    /**
     * For the tapped swatch: reset clears every selection (all swatches included), then the
     * swatch's drawn colour becomes mCurColor, the swatch is marked selected and the colour is
     * reported.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.black_colorView) {
            reset();
            mCurColor = mBlackColorView.getDrawColor();
            mBlackColorView.setSelected(true);
            if (mCallback != null) {
                mCallback.onNormalColorSelect(mCurColor);
            }
        } else if (v.getId() == R.id.red_colorView) {
            reset();
            mCurColor = mRedColorView.getDrawColor();
            mRedColorView.setSelected(true);
            if (mCallback != null) {
                mCallback.onNormalColorSelect(mCurColor);
            }
        } else if (v.getId() == R.id.orange_colorView) {
            reset();
            mCurColor = mOrangeColorView.getDrawColor();
            mOrangeColorView.setSelected(true);
            if (mCallback != null) {
                mCallback.onNormalColorSelect(mCurColor);
            }
        } else if (v.getId() == R.id.green_colorView) {
            reset();
            mCurColor = mGreenColorView.getDrawColor();
            mGreenColorView.setSelected(true);
            if (mCallback != null) {
                mCallback.onNormalColorSelect(mCurColor);
            }
        } else if (v.getId() == R.id.blue_colorView) {
            reset();
            mCurColor = mBlueColorView.getDrawColor();
            mBlueColorView.setSelected(true);
            if (mCallback != null) {
                mCallback.onNormalColorSelect(mCurColor);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.color_select_layout;
    }

    /**
     * Hands the stored recent colours and their count to the recent-colour adapter.
     */
    public void initRecentColors(RecentColors recentColors, int recentColorNum) {
        mRecentColorAdapter.setData(recentColors, recentColorNum);
    }


    /**
     * Closes any open eyedropper windows and drops the callback after the base release.
     */
    @Override
    public void release() {
        super.release();
        closeColorPicker();
        mCallback = null;
    }

    /**
     * Clears mCurColor and the selection state of the grid, spectrum, recent list and swatches.
     */
    public void reset() {
        resetCurColor();
        resetGridView();
        resetSpectraView();
        resetRecentColorView();
        resetColorView();
    }

    /**
     * Reloads the pick and back icons and their colours for the mode, mirrors the back icon in
     * right-to-left layouts via scaleX -1, and passes the mode to the magnifier before storing it.
     */
    @Override
    public void setIsNightMode(boolean isNightMode) {
        super.setIsNightMode(isNightMode);
        int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.color_select_popup_window_pick_icon_size);
        SymbolAdapterUtil.adapterNoSymbolIconIfNeed(
                mPickColorIcon, isNightMode ? R.drawable.ic_pick_color_night : R.drawable.ic_pick_color, iconSize, 5);
        int backIconResId = isNightMode ? R.drawable.ic_more_color_back_night : R.drawable.ic_more_color_back;
        int textColor = mContext.getColor(isNightMode ? R.color.popup_symbol_icon_night_color : R.color.popup_symbol_icon_color);
        int pressTextColor = mContext.getColor(isNightMode ? R.color.popup_symbol_icon_press_night_color : R.color.popup_symbol_icon_press_color);
        SymbolAdapterUtil.adapterSymbolIconIfNeed(mBackImageView, 1060959,
                500, DisplayUtil.sp2px(mContext, 14.0f), textColor, pressTextColor, false, true, -1, false, backIconResId);
        boolean isRtl = mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        mBackImageView.setScaleX(isRtl ? -1.0f : 1.0f);
        mColorPickerLayout.setIsNightMode(isNightMode);
        mIsNightMode = isNightMode;
        updateTextColor();
    }

    /**
     * Applies VReflectionUtils.setNightMode with 0 to the title text, back icon, spectrum, grids'
     * divider and swatch views; bindView calls it once after tab setup.
     */
    private void setAutoNightModeDisable() {
        VReflectionUtils.setNightMode(mExTitleTextView, 0);
        VReflectionUtils.setNightMode(mBackImageView, 0);
        VReflectionUtils.setNightMode(mSpectraView, 0);
        VReflectionUtils.setNightMode(mColorRecyclerView, 0);
        VReflectionUtils.setNightMode(mDividerView2, 0);
        VReflectionUtils.setNightMode(mColorLayout, 0);
        VReflectionUtils.setNightMode(mBlackColorView, 0);
        VReflectionUtils.setNightMode(mRedColorView, 0);
        VReflectionUtils.setNightMode(mOrangeColorView, 0);
        VReflectionUtils.setNightMode(mGreenColorView, 0);
        VReflectionUtils.setNightMode(mBlueColorView, 0);
    }

    /**
     * Makes an invisible content view visible again, refreshes the real display size used for
     * tap-to-pick, and reapplies the stored night mode before showing.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        View view = getContentView();
        if (view != null && view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        }
        setIsNightMode(mIsNightMode);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Sets the height from four cases; e.g. with base 300, colour row 60, title 40 and placeholder
     * 20, both shown give 300 - 20 + 60 + 40 = 380, colour row only 360, title only 320, neither
     * 300.
     */
    public void showColorLayout(boolean showColorLayout) {
        float baseHeight = mContext.getResources().getDimension(R.dimen.color_select_base_height);
        float colorLayoutHeight = mContext.getResources().getDimension(R.dimen.color_select_color_layout_height);
        float exTitleHeight = mContext.getResources().getDimension(R.dimen.color_select_ex_title_height);
        float placeholderHeight = mContext.getResources().getDimension(R.dimen.color_select_place_holder_height);
        mShowColorLayout = showColorLayout;
        if (mShowColorLayout) {
            if (mShowExTitleLayout) {
                setHeight((int) (baseHeight - placeholderHeight + colorLayoutHeight + exTitleHeight));
                mExTitleLayout.setVisibility(View.VISIBLE);
                mPlaceHolderView.setVisibility(View.GONE);
            } else {
                setHeight((int) (baseHeight + colorLayoutHeight));
                mExTitleLayout.setVisibility(View.GONE);
                mPlaceHolderView.setVisibility(View.VISIBLE);
            }
            mDividerView2.setVisibility(View.VISIBLE);
            mColorLayout.setVisibility(View.VISIBLE);
        } else {
            if (mShowExTitleLayout) {
                setHeight((int) (baseHeight - placeholderHeight + exTitleHeight));
                mExTitleLayout.setVisibility(View.VISIBLE);
                mPlaceHolderView.setVisibility(View.GONE);
            } else {
                setHeight((int) baseHeight);
                mExTitleLayout.setVisibility(View.GONE);
                mPlaceHolderView.setVisibility(View.VISIBLE);
            }
            mDividerView2.setVisibility(View.GONE);
            mColorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same four-case height table as showColorLayout, so changes to either formula must
     * be mirrored in the other.
     */
    public void showExTitleLayout(boolean showExTitleLayout) {
        float baseHeight = mContext.getResources().getDimension(R.dimen.color_select_base_height);
        float colorLayoutHeight = mContext.getResources().getDimension(R.dimen.color_select_color_layout_height);
        float exTitleHeight = mContext.getResources().getDimension(R.dimen.color_select_ex_title_height);
        float placeholderHeight = mContext.getResources().getDimension(R.dimen.color_select_place_holder_height);
        mShowExTitleLayout = showExTitleLayout;
        if (mShowExTitleLayout) {
            if (mShowColorLayout) {
                setHeight((int) (baseHeight - placeholderHeight + colorLayoutHeight + exTitleHeight));
                mDividerView2.setVisibility(View.VISIBLE);
                mColorLayout.setVisibility(View.VISIBLE);
            } else {
                setHeight((int) (baseHeight - placeholderHeight + exTitleHeight));
                mDividerView2.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
            }
            mExTitleLayout.setVisibility(View.VISIBLE);
            mPlaceHolderView.setVisibility(View.GONE);
        } else {
            if (mShowColorLayout) {
                setHeight((int) (baseHeight + colorLayoutHeight));
                mDividerView2.setVisibility(View.VISIBLE);
                mColorLayout.setVisibility(View.VISIBLE);
            } else {
                setHeight((int) baseHeight);
                mDividerView2.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
            }
            mExTitleLayout.setVisibility(View.GONE);
            mPlaceHolderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects tab 0 only when another tab is selected, then shows the grid and hides the spectrum.
     */
    public void showGridView() {
        if (mTitleTabLayout.getSelectedTabPosition() != 0) {
            mTitleTabLayout.setSelectTab(0);
        }
        mColorRecyclerView.setVisibility(View.VISIBLE);
        mSpectraView.setVisibility(View.GONE);
        updateTextColor();
    }

    /**
     * Selects tab 1 only when another tab is selected, then shows the spectrum and hides the grid.
     */
    public void showSpectraView() {
        if (mTitleTabLayout.getSelectedTabPosition() != 1) {
            mTitleTabLayout.setSelectTab(1);
        }
        mSpectraView.setVisibility(View.VISIBLE);
        mColorRecyclerView.setVisibility(View.GONE);
        updateTextColor();
    }

    /**
     * Restores a grid selection from outside without calling the callback; mCurColor stays -1
     * after resetCurColor.
     */
    public void chooseGridColor(int position) {
        resetCurColor();
        resetSpectraView();
        resetRecentColorView();
        resetColorView();

        showGridView();//显示颜色网格视图
        mColorAdapter.setSelect(position);
    }

    /**
     * Restores a recent-colour selection without switching tabs or calling the callback.
     */
    public void chooseRecentColor(int color) {
        resetCurColor();
        resetGridView();
        resetSpectraView();
        resetColorView();

        mRecentColorAdapter.setSelectedColor(color);
    }

    /**
     * Switches to the spectrum and lets it choose the colour at the given pixel position, after
     * clearing the other sources.
     */
    public void chooseSpectraColor(float pixelX, float pixelY){
        resetCurColor();
        resetGridView();
        resetRecentColorView();
        resetColorView();


        showSpectraView();
        mSpectraView.choosePixelColor(pixelX, pixelY);

    }

    /**
     * Marks the first swatch whose drawn colour equals the argument; if none match, all selections
     * stay cleared.
     */
    public void chooseCommonColor(int color) {
        reset();
        if (color == mBlackColorView.getDrawColor()) {
            mBlackColorView.setSelected(true);
        } else if (color == mRedColorView.getDrawColor()) {
            mRedColorView.setSelected(true);
        } else if (color == mOrangeColorView.getDrawColor()) {
            mOrangeColorView.setSelected(true);
        } else if (color == mGreenColorView.getDrawColor()) {
            mGreenColorView.setSelected(true);
        } else if (color == mBlueColorView.getDrawColor()) {
            mBlueColorView.setSelected(true);
        }
    }

    /**
     * The extra title text colour follows mIsNightMode, so it has to be called again after the
     * mode changes.
     */
    public void updateTextColor() {
        int textColor = mContext.getColor(mIsNightMode ? R.color.popup_text_night_color : R.color.popup_text_color);
        mExTitleTextView.setTextColor(textColor);
    }

}
