/*
 * A toolbar navigation ImageButton with three layouts chosen by multiViewUiMode. Mode 1 sizes
 * itself from the default or expanded pair depending on toolbar.c0(), mode 2 sizes from iconSize
 * and draws multiNavigationIcon itself inside computed bounds, and other values defer to the
 * collapsing item. Sizes and the tint color resource are read once at construction through l_2 and
 * the VNavigationView style; the theme callbacks then rebuild a color list from tintColorResId and
 * apply it only in modes 1 and 2. During scrolling, n picks the scale flag for the mode and k
 * rewrites the image matrix, and setMultiNavigationUImode moves the view out of mode 0 and
 * recomputes size and bounds.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.R$attr;
import com.torviria.widget.toolbar.R$color;
import com.torviria.widget.toolbar.R$styleable;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.i_2;
import com.torviria.widget.toolbar.k_2;
import com.torviria.widget.toolbar.l_2;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseTextViewLayout;

import fj.b_2;
import fj.c_2;

import pj.a_2;

/**
 * 顶部栏的多功能导航子View
 */
public class VToolbarMultiNavigationView extends ImageButton implements b_2, VThemeIconUtils.ISystemColorRom14 {
    private final VToolbar toolbar;

    /**
     * When non-null it takes precedence over the theme list in setIconTintBySystemColor.
     */
    private ColorStateList customTintList;
    /**
     * The width/height pairs come from l_2 at construction: iconSize is used for mode 2, and
     * defaultIconSize and expandedIconSize for mode 1.
     */
    private int[] iconSize = new int[2];
    private int[] defaultIconSize = new int[2];
    private int[] expandedIconSize = new int[2];
    private Context context;

    private final c_2 collapsingItem = new c_2();
    private boolean collapsingScaleEnable = true;
    private Matrix scaleMatrix = null;

    /**
     * 0 by default; 1 and 2 are the special modes tested by isModeOne and isModeTwo.
     */
    private int multiViewUiMode = 0;
    private Drawable multiNavigationIcon;
    private int multiNavigationIconResId;
    /**
     * Integer.MAX_VALUE means no forced width; any other value is returned by getIconSize and
     * forces both rescaling passes in calculateIconBounds.
     */
    private int forcedWidth = Integer.MAX_VALUE;
    private ColorStateList stateListColors;

    /**
     * Filled from l_2.p0 in the order default, large, small; getIconSize uses large when expanded
     * and default otherwise.
     */
    private int defaultSize;
    private int largeSize;
    private int smallSize;

    private int uiMode;
    private int tintColorResId;
    /**
     * The bounds last computed for mode 2; onDraw reapplies them and uses them to center the icon.
     */
    private Rect iconBounds = new Rect();

    public VToolbarMultiNavigationView(Context context, VToolbar toolbar) {
        this(context, null, R$attr.vToolbarNavigationButtonStyle, 0, toolbar);
    }

    public VToolbarMultiNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbar toolbar) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.toolbar = toolbar;
        this.context = context;
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        initAttributes();
        initCollapsing();
        VViewUtils.setClickAnimByTouchListener(this, 2);
    }

    /**
     * Starts from a commonSize square, which square icons and icons passing i_2.e keep. Otherwise
     * width and then height are fitted to commonSize: with commonSize 24 and a 48x32 icon, the
     * width pass (ratio 0.5) gives 24x16, and the height pass (ratio 1.5) gives 36x24, so the
     * result is 36x24.
     */
    private Rect calculateIconBounds(Drawable icon) {
        int[] intrinsicSize = l_2.i(icon);
        // The boolean m() of the internal toolbar is passed to getIconSize as the expanded flag.
        int commonSize = getIconSize(toolbar.getVToolbarInternal().m());
        Rect iconBounds = new Rect(0, 0, commonSize, commonSize);
        if (intrinsicSize[0] == intrinsicSize[1]) {
            return iconBounds;
        }
        // A non-positive size such as 0x-1 becomes a commonSize square, which the passes below
        // leave unchanged.
        if (intrinsicSize[0] <= 0 || intrinsicSize[1] <= 0) {
            intrinsicSize[0] = commonSize;
            intrinsicSize[1] = commonSize;
        }
        if (i_2.e(icon)) {
            return iconBounds;
        }
        // 宽高不一致的图标按commonSize等比缩放
        if (intrinsicSize[0] != commonSize || hasForcedWidth()) {
            float ratio = (float) commonSize / (float) intrinsicSize[0];
            intrinsicSize[0] = commonSize;
            intrinsicSize[1] = (int) (intrinsicSize[1] * ratio);
        }
        if (intrinsicSize[1] != commonSize || hasForcedWidth()) {
            float ratio = (float) commonSize / (float) intrinsicSize[1];
            intrinsicSize[1] = commonSize;
            intrinsicSize[0] = (int) (intrinsicSize[0] * ratio);
        }

        iconBounds.set(0, 0, intrinsicSize[0], intrinsicSize[1]);
        return iconBounds;
    }

    /**
     * Runs before initCollapsing and before any tint callback, since applyStyledAttributes sets
     * the tintColorResId those callbacks read.
     */
    private void initAttributes() {
        defaultIconSize = l_2.y0(toolbar);
        expandedIconSize = l_2.z0(toolbar);
        iconSize = l_2.o0(toolbar, context);
        int[] size = l_2.p0(toolbar);
        defaultSize = size[0];
        largeSize = size[1];
        smallSize = size[2];
        TypedArray a = context.obtainStyledAttributes(null, R$styleable.VNavigationView, R$attr.vToolbarNavigationButtonStyle, 0);
        // Passing false keeps l_2.N from running during construction.
        applyStyledAttributes(a, false);
        a.recycle();
    }

    private void initCollapsing() {
        collapsingItem.i0(this);
        l_2.V(toolbar, collapsingItem);
        if (!toolbar.I0()) {
            l_2.W(toolbar, collapsingItem);
        }
        collapsingItem.Z(collapsingScaleEnable);
        collapsingItem.Q(0);
    }

    private boolean hasForcedWidth() {
        return forcedWidth != Integer.MAX_VALUE;
    }

    /**
     * Acts only in mode 2 with a non-null icon; otherwise the icon keeps its previous bounds until
     * refreshIconBounds runs after a switch to mode 2.
     */
    private void applyIconBounds(Drawable icon) {
        if (!isModeTwo()) {
            return;
        }
        if (icon == null) {
            return;
        }
        int[] intrinsicSize = l_2.i(icon);
        iconBounds.set(0, 0, intrinsicSize[0], intrinsicSize[1]);
        iconBounds.set(calculateIconBounds(icon));
        icon.setBounds(iconBounds);
        invalidate();
    }

    private void refreshIconBounds() {
        applyIconBounds(multiNavigationIcon);
    }

    /**
     * 按当前模式更新宽高或折叠参数
     */
    private void updateLayoutSize() {
        // Called on attach, on configuration change and on mode change. Mode 1 picks the expanded
        // or default pair by toolbar.c0(), mode 2 uses iconSize, and other modes resize nothing
        // and re-register the collapsing item the same way initCollapsing does.
        if (isModeOne()) {
            boolean isExpandMode = toolbar.c0();
            VViewUtils.setWidthHeight(this,
                    (isExpandMode ? expandedIconSize[0] : defaultIconSize[0]),
                    (isExpandMode ? expandedIconSize[1] : defaultIconSize[1]));
        } else if (isModeTwo()) {
            VViewUtils.setWidthHeight(this, iconSize[0], iconSize[1]);
        } else {
            collapsingItem.Z(collapsingScaleEnable);
            l_2.V(toolbar, collapsingItem);
            if (!toolbar.I0()) {
                l_2.W(toolbar, collapsingItem);
            }
        }
    }

    /**
     * The same uniform scaling as the logo: one factor o() for both axes about pivot x(), skipped
     * until the item has a D() value.
     */
    private void updateScaleMatrix() {
        float[] currentScaleSize = {1f, 1f};
        if (null == collapsingItem || collapsingItem.D() == null) {
            return;
        }
        if (scaleMatrix == null) {
            scaleMatrix = new Matrix();
        }
        currentScaleSize[0] = currentScaleSize[1] = collapsingItem.o();
        float[] scalePosition = collapsingItem.x();

        scaleMatrix.setScale(currentScaleSize[0], currentScaleSize[1], scalePosition[0], scalePosition[1]);
        setImageMatrix(scaleMatrix);
    }

    /**
     * The order is a forced width first, then the item's first l() value rounded when K() holds
     * and k() differs from -9999.0f (23.6 gives 24), then largeSize or defaultSize according to
     * isExpand.
     */
    public int getIconSize(boolean isExpand) {
        if (hasForcedWidth()) {
            return forcedWidth;
        }
        if (collapsingItem.K() && collapsingItem.k() != -9999.0f) {
            return Math.round(collapsingItem.l()[0]);
        }
        return isExpand ? largeSize : defaultSize;
    }

    /**
     * Mode 0 is left untouched. customTintList wins when set; otherwise the given list is applied
     * only if it is non-null and the id b_2.u returns for multiNavigationIconResId passes
     * VResUtils.isAvailableResId.
     */
    private void setIconTintBySystemColor(ColorStateList colorStateList) {
        if (!isModeOne() && !isModeTwo()) {
            return;
        }
        int resId = com.torviria.widget.toolbar.b_2.u(multiNavigationIconResId, context, toolbar.getRomVersion());
        if (customTintList != null) {
            applyIconTint(customTintList, PorterDuff.Mode.SRC_IN);
        } else if (VResUtils.isAvailableResId(resId) && colorStateList != null) {
            applyIconTint(colorStateList, PorterDuff.Mode.SRC_IN);
        }
    }

    public boolean isModeTwo() {
        return multiViewUiMode == 2;
    }

    public boolean isModeOne() {
        return multiViewUiMode == 1;
    }

    public c_2 getCollapsingItem() {
        return collapsingItem;
    }

    public Drawable getMultiNavigationIcon() {
        return multiNavigationIcon;
    }

    public int getMultiNavigationIconResId() {
        return multiNavigationIconResId;
    }

    public int getMultiViewUiMode() {
        return multiViewUiMode;
    }

    /**
     * With a null array it obtains and recycles its own; an array supplied by the caller is not
     * recycled here. The tint resource starts from the style's android:tint with a default, goes
     * through l_2.x0, and is then passed through the VGlobalThemeUtils identifier lookup with
     * toolbar.t0(); isChanged true pushes the new state to l_2.N.
     */
    public void applyStyledAttributes(TypedArray a, boolean isChanged) {
        boolean isAllowRecycle = false;
        if (a == null) {
            a = context.obtainStyledAttributes(null, R$styleable.VNavigationView, R$attr.vToolbarNavigationButtonStyle, 0);
            isAllowRecycle = true;
        }
        //颜色
        int colorResId = R$color.torviria_vtoolbar_menu_icon_color_rom13_5;
        colorResId = l_2.x0(toolbar, a.getResourceId(R$styleable.VNavigationView_android_tint, colorResId));
        tintColorResId = colorResId;
        tintColorResId = VGlobalThemeUtils.getGlobalIdentifier(
                context, colorResId, toolbar.t0(),
                "window_Title_Color_light", "color", "vivo");

        if (isAllowRecycle) {
            a.recycle();
        }
        if (isChanged) {
            l_2.N(context, toolbar, this);
        }
    }

    @Override
    public void k(float scrollValue, int enableType) {
        updateScaleMatrix();
    }

    @Override
    public void m(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Layout layout = tv.getLayout();
            if (layout instanceof VCollapseTextViewLayout) {
                VCollapseTextViewLayout collapseTextViewLayout = (VCollapseTextViewLayout) layout;
                collapseTextViewLayout.recalculate(true);
            }
        }
    }

    /**
     * Mode 1 always turns scaling off; every other mode follows collapsingScaleEnable.
     */
    @Override
    public c_2 n(float scrollValue, int enableType) {
        collapsingItem.R(enableType);
        if (isModeOne()) {
            collapsingItem.Z(false);
        } else if (isModeTwo()) {
            collapsingItem.Z(collapsingScaleEnable);
        } else {
            collapsingItem.Z(collapsingScaleEnable);
        }
        return collapsingItem;
    }

    /**
     * Drawables for which i_2.e is true are tinted through a_2.e().E at index 0 and then redrawn
     * with the current drawable state. Others use ImageView's tint list and mode, each set only
     * when the current reference differs.
     */
    public void applyIconTint(ColorStateList tint, PorterDuff.Mode tintMode) {
        if (i_2.e(multiNavigationIcon)) {
            a_2.e().E(multiNavigationIcon, 0, tint);
            multiNavigationIcon.setState(getDrawableState());
            multiNavigationIcon.invalidateSelf();
        } else {
            if(getImageTintList() != tint){
                setImageTintList(tint);
            }
            if(getImageTintMode() != tintMode){
                setImageTintMode(tintMode);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayoutSize();
    }

    /**
     * Sizes are recomputed on every configuration change, while l_2.N runs only when the night
     * bits change and toolbar.F0() holds.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutSize();
        int newModeType = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode != newModeType) {
            uiMode = newModeType;
            if (toolbar.F0()) {
                l_2.N(context, toolbar, this);
            }
        }
    }

    /**
     * Mode 2 bypasses ImageView's drawing, so the image matrix is not applied there and the icon
     * is drawn at iconBounds, centered. A 48x48 view with 36x24 bounds gives offsets (6, 12); a
     * view smaller than the icon clamps an offset to 0 instead of letting it go negative.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isModeTwo() && multiNavigationIcon != null) {
            multiNavigationIcon.setBounds(iconBounds);
            // The save count is taken first so that restoreToCount undoes both the optional clip
            // and the translate.
            int sc = canvas.getSaveCount();
            canvas.save();
            // Clips to the padded content area offset by the current scroll, as ImageView does
            // when cropToPadding is set.
            if (getCropToPadding()) {
                int scrollX = this.mScrollX;
                int scrollY = this.mScrollY;
                canvas.clipRect(scrollX + this.mPaddingLeft, scrollY + this.mPaddingTop, scrollX + this.mRight - this.mLeft - this.mPaddingRight, scrollY + this.mBottom - this.mTop - this.mPaddingBottom);
            }
            int offsetX = Math.max(0, (getWidth() - iconBounds.width()) / 2);
            int offsetY = Math.max(0, (getHeight() - iconBounds.height()) / 2);
            canvas.translate(offsetX, offsetY);
            multiNavigationIcon.draw(canvas);
            canvas.restoreToCount(sc);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        m(this);
    }

    /**
     * When the view becomes visible, the current drawable is passed to i_2.d; l_2.N then runs on
     * every visibility change.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            Drawable d = getDrawable();
            i_2.d(d);
        }

        VToolbar currentToolbar = this.toolbar;
        if (null != currentToolbar) {
            l_2.N(context, currentToolbar, this);
        }
    }

    /**
     * In mode 1 the flag stored here is overridden by n, which always turns scaling off.
     */
    public void setCollapsingScaleEnable(boolean enable) {
        collapsingScaleEnable = enable;
        if (collapsingItem == null) {
            return;
        }
        collapsingItem.Z(enable);
    }

    /**
     * Needs exactly two values, and each becomes a square pair: {60, 40} gives c0 {60, 60} and Y
     * {40, 40}.
     */
    public void setExpandCollapseSize(int[] size) {
        if (!toolbar.I0() || size == null || size.length != 2) {
            return;
        }
        collapsingItem.c0(new float[]{size[0], size[0]});
        collapsingItem.Y(new float[]{size[1], size[1]});
    }

    public void setMultiNavigationIcon(Drawable multiNavigationIcon) {
        // Bounds are computed from the passed icon before it is stored; outside mode 2 they are
        // computed later by refreshIconBounds when the mode becomes 2.
        applyIconBounds(multiNavigationIcon);
        this.multiNavigationIcon = multiNavigationIcon;
        setImageDrawable(multiNavigationIcon);
    }

    public void setMultiNavigationIconResId(int multiNavigationIconResId) {
        this.multiNavigationIconResId = multiNavigationIconResId;
        // Loads through k_2.h().b first and falls back to VResUtils.getDrawable when a_2.e().m
        // rejects that result.
        multiNavigationIcon = k_2.h().b(context, multiNavigationIconResId);
        if (!a_2.e().m(multiNavigationIcon)) {
            multiNavigationIcon = VResUtils.getDrawable(context, multiNavigationIconResId, true);
        }
        setMultiNavigationIcon(multiNavigationIcon);
        // l_2.N runs only when b_2.u returns a non-zero id for this resource.
        boolean needResetVToolbar = (0 != com.torviria.widget.toolbar.b_2.u(this.multiNavigationIconResId, context, toolbar.getRomVersion()));
        if(needResetVToolbar){
            l_2.N(context, toolbar, this);
        }
    }

    /**
     * The same mode returns early; refreshIconBounds only takes effect when the new mode is 2.
     */
    public void setMultiNavigationUImode(int uimode) {
        if (multiViewUiMode == uimode) {
            return;
        }
        multiViewUiMode = uimode;
        updateLayoutSize();
        refreshIconBounds();
    }

    /**
     * Applies one dynamic neutral color to every state, whereas the other callbacks build a state
     * list from tintColorResId.
     */
    @Override
    public void setMyDynamicColor() {
        setIconTintBySystemColor(ColorStateList.valueOf(
                VThemeIconUtils.getMyDynamicColorByType(
                        context,
                        VThemeIconUtils.MY_NEUTRAL,
                        VThemeIconUtils.MY_INDEX_10)));
    }

    @Override
    public void setMyDynamicColorNightMode() {
        stateListColors = VViewUtils.generateStateListColorsByColorResId(context, tintColorResId);
        setIconTintBySystemColor(stateListColors);
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        super.setOnClickListener(l.c_2.a(toolbar, clickListener));
    }

    /**
     * Like the other system color callbacks below, this ignores its argument and rebuilds
     * stateListColors from tintColorResId, so the result depends only on that resource.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] systemColor) {
        stateListColors = VViewUtils.generateStateListColorsByColorResId(context, tintColorResId);
        setIconTintBySystemColor(stateListColors);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColor) {
        stateListColors = VViewUtils.generateStateListColorsByColorResId(context, tintColorResId);
        setIconTintBySystemColor(stateListColors);
    }

    @Override
    public void setSystemColorRom13AndLess(float lightWeight) {
        stateListColors = VViewUtils.generateStateListColorsByColorResId(context, tintColorResId);
        setIconTintBySystemColor(stateListColors);
    }

    @Override
    public void setViewDefaultColor() {
        stateListColors = VViewUtils.generateStateListColorsByColorResId(context, tintColorResId);
        setIconTintBySystemColor(stateListColors);
    }

    @Override
    public boolean t() {
        return false;
    }
}
