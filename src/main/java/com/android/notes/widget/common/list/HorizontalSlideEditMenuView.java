/*
 * Draws a horizontal row of circular buttons, each with an icon and a text label underneath, and
 * reports taps to an OnOptionClickListener as an option index. onMeasure takes the parent's width
 * and fits the radius and the gaps so the visible circles span it. onDraw then places each circle
 * and records its center and radius in virtualViewMap. Touch handling (findItemAt on ACTION_UP)
 * and the ExploreByTouchHelper subclass both hit-test against that map, so a slot responds only
 * after it has been drawn. The flags stickedTop, encrypted, labelFulfil and pocket change the
 * icon, the label and the reported index of single slots, while ModalStateMonitor drives
 * updateLayoutForMode to recompute sizes and padding.
 */
package com.android.notes.widget.common.list;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ModalStateMonitor;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.DeviceUtils4;
import com.vivo.responsivecore.DeviceInfo2;
import com.vivo.responsivecore.ResponsiveManager;
import geometry.MenuItemBounds;
import tasks.NoteTaskManager;
import collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 横向排列的圆形菜单按钮，每个按钮下方绘制文字标签
 */
public class HorizontalSlideEditMenuView extends View {
    private Paint fillPaint;
    private Paint textPaint;
    /**
     * Both start at -1 and are set from the text paint's font metrics in onMeasure; drawing uses
     * them to center the circle-and-label block and to place the first text baseline.
     */
    private float textHeight = -1.0f;
    private float textBaseline = -1.0f;
    /**
     * X of the last ACTION_DOWN, compared with touchSlop on ACTION_MOVE to tell a horizontal drag
     * from a tap.
     */
    private float downX;

    private int unSelectColor = getResources().getColor(2131101887);
    private int selectColor = getResources().getColor(2131101888);

    private int parentWidth;
    /**
     * Gap between neighbouring circles; onMeasure reassigns it in both of its branches, so this
     * initial value only lasts until the first measure.
     */
    private int margin = dpToPx(DeviceTypeChecker.isAgingMode() ? 26 : 12);
    /**
     * Must be initialised before radius, because computeRadius reads it during field
     * initialisation.
     */
    private boolean customIcons = ResourceUtils2.isCustomIconEnabled();
    /**
     * Field initialisers run before the constructor body, so a radius from styled attributes can
     * still replace this value.
     */
    private int radius = computeRadius(DeviceTypeChecker.isAgingMode());
    private int iconSize = computeIconSize(DeviceTypeChecker.isAgingMode());
    private int iconGap = dpToPx(DeviceTypeChecker.isAgingMode() ? 4 : 6);
    /**
     * Added to textHeight between wrapped label lines; with a 40px text size it is 8px.
     */
    private final float textLineSpacing;
    private int maxNumber = 5; //当前面板显示条目数量
    private boolean clickable = true;
    private Bitmap currentIcon;
    private int hoverIndex = 0;
    private boolean selected = false;
    public OnOptionClickListener rightOptionCallback;
    /**
     * Nine bitmaps: indices 0 to 6 follow the option indices, 7 is the labelFulfil variant of slot
     * 1, and 8 is the pocket variant of slot 3.
     */
    private Bitmap[] defaultIcons;

    /**
     * String ids indexed by option index: 0 to 4 label the five slots, 5 replaces slot 2's label
     * when encrypted, and 6 replaces slot 0's label when stickedTop.
     */
    private int[] labelResIds = new int[]{
            2131757517,
            2131756548,
            2131755219,
            2131755792,
            2131755954,
            2131755585,
            2131755592,
    };
    /**
     * Points at either defaultIcons or scaledIcons, depending on the mode chosen in
     * updateLayoutForMode.
     */
    private Bitmap[] currentIcons;
    /**
     * Built lazily on the first non-aging call without custom icons and reused on later calls.
     */
    private Bitmap[] scaledIcons;
    private boolean encrypted = false;
    private boolean stickedTop = false;
    private boolean labelFulfil = false;
    private boolean pocket = false;
    /**
     * top is written by every drawn slot's icon, and bottom is written only by slot 4's label;
     * callers read the live rect through getMoreVerticalRect.
     */
    private Rect moreVerticalRect = new Rect();
    private boolean wideLayout = false;
    /**
     * Horizontal padding used instead of the view's own padding when isRtlPadding is true;
     * onMeasure fills both with equal halves of the leftover width.
     */
    private int pdStartRtl;
    private int pdEndRtl;
    /**
     * Option index last reported by selectItem, or -1 when the touched point matched no slot.
     */
    private int clickedIndex = -1;
    private int orientation;
    private int touchSlop;
    private final ModalStateMonitor responsiveHelper;
    /**
     * Keys 0 to 4, one bounds object per slot; drawMenuItem fills them and requires a non-null
     * entry for every index it draws. The map is declared as a raw HashMap, so each read casts to
     * MenuItemBounds.
     */
    private HashMap virtualViewMap = new HashMap<Integer, MenuItemBounds>() {
        {
            put(0, new MenuItemBounds());
            put(1, new MenuItemBounds());
            put(2, new MenuItemBounds());
            put(3, new MenuItemBounds());
            put(4, new MenuItemBounds());
        }
    };
    private ExploreHelper accessHelper;

    public HorizontalSlideEditMenuView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr, so only the attribute set and the theme supply styled values.
        this(context, attrs, -1);
    }

    public HorizontalSlideEditMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read before the padding below, which depends on it.
        wideLayout = NoteTaskManager.getInstance().isWideLayout();

        // Each styled attribute overrides the matching field default; recycle must come after the
        // last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImportanceDotView);
        unSelectColor = a.getColor(9, unSelectColor);
        selectColor = a.getColor(8, selectColor);
        margin = (int) a.getDimension(4, margin);
        radius = (int) a.getDimension(7, radius);
        clickable = a.getBoolean(0, clickable);
        maxNumber = a.getInt(5, maxNumber);
        a.recycle();
        fillPaint = new Paint();
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(2131100672));
        textPaint.setFilterBitmap(true);
        textPaint.setTextSize(getResources().getDimension(2131168757));
        // Passes 3 as the limit when the language is not Chinese and 5 otherwise.
        TextSizeUtils.limitTextSize(textPaint, !DeviceUtils4.isChineseLanguage() ? 3 : 5);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        FontUtils.setFontWeight(textPaint, FontUtils.FontWeight.LEGACY_W750);
        // Computed after limitTextSize, so the spacing follows the limited size.
        textLineSpacing = textPaint.getTextSize() * 0.2f;

        bgPaint = new Paint();
        fillPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(2131101592));
        // Must run before updateLayoutForMode can be called, since that method reads defaultIcons.
        loadIcons();
        int padding = getResources().getDimensionPixelOffset(wideLayout ? 2131166403 : 2131166401);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());

        orientation = getResources().getConfiguration().orientation;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        responsiveHelper = new ModalStateMonitor();
        // The monitor passes the aging flag, and updateLayoutForMode recomputes radius, icon size,
        // gap and padding from it.
        responsiveHelper.setListener(this::updateLayoutForMode);
        ViewCompat.z0(this, 1);
        // Hover events reach this helper through dispatchHoverEvent, and ACTION_CLICK on a virtual
        // view comes back through selectItem.
        accessHelper = new ExploreHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessHelper);
    }

    /**
     * Exposes each drawn circle as an accessibility virtual view whose id is the slot index.
     */
    private class ExploreHelper extends ExploreByTouchHelper {

        ExploreHelper(View host) {
            super(host);
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            // findItemAt returns -1, which equals ExploreByTouchHelper.HOST_ID, so a point outside
            // every circle is attributed to the host view itself.
            return findItemAt((int) x, (int) y);
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            // Only the keys of slots that get drawn are reported, following maxNumber and wideLayout.
            if (virtualViewMap == null) {
                return;
            }

            final Set<Integer> ids = virtualViewMap.keySet();
            if (!CollectionUtils.isEmpty(ids)) {
                for (Integer id : ids) {
                    if (id < maxNumber && !(wideLayout && id == 2)) {
                        virtualViewIds.add(id);
                    }
                }
            }
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            switch (action) {
                case AccessibilityNodeInfo.ACTION_CLICK:
                    // Routed through selectItem like a touch, so the clickable flag and the
                    // state-dependent index mapping apply to accessibility clicks too.
                    final MenuItemBounds itemBounds = (MenuItemBounds) virtualViewMap.get(virtualViewId);
                    if (itemBounds == null) {
                        return false;
                    }
                    selectItem(virtualViewId); // 触发点击处理
                    return true;

                default:
                    return false;
            }
        }

        @Override
        protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
            final Object obj = virtualViewMap.get(virtualViewId);
            if (obj != null) {
                String contentDescription;
                // Picks the same label drawMenuItem shows: string 6 for slot 0 when stickedTop,
                // string 5 for slot 2 when encrypted, otherwise the slot's own string.
                if(virtualViewId == 0 && stickedTop){
                    contentDescription = getResources().getString(labelResIds[6]);
                }  else if(virtualViewId == 2 && encrypted){
                    contentDescription = getResources().getString(labelResIds[5]);
                } else {
                    contentDescription = getResources().getString(labelResIds[virtualViewId]);
                }
                event.setContentDescription(contentDescription);
            }
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
            Rect rect;
            final MenuItemBounds itemBounds = (MenuItemBounds) virtualViewMap.get(virtualViewId);
            if (itemBounds == null) {
                rect = null;
                node.l0("");
            } else {
                // The square that bounds the circle, taken from the center and radius recorded
                // during the last draw.
                rect = new Rect(itemBounds.centerX - itemBounds.radius, itemBounds.centerY - itemBounds.radius,
                        itemBounds.centerX + itemBounds.radius, itemBounds.centerY + itemBounds.radius);
                String contentDescription;
                if(virtualViewId == 0 && stickedTop){
                    contentDescription = getResources().getString(labelResIds[6]);
                }  else if(virtualViewId == 2 && encrypted){
                    contentDescription = getResources().getString(labelResIds[5]);
                } else {
                    contentDescription = getResources().getString(labelResIds[virtualViewId]);
                }

                node.l0(contentDescription);
                node.a(AccessibilityNodeInfo.ACTION_CLICK);
            }

            // ExploreByTouchHelper requires non-empty parent bounds for every virtual view, so a
            // 1x1 rect is used when none are available.
            if (rect == null || rect.isEmpty()) {
                rect = new Rect(0, 0, 1, 1);
            }
            node.c0(rect);

            node.i0(true);
            node.C0(NotesBaseApplication.getInstance().getResources().getString(2131755050));
        }
    }


    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // The helper gets the first chance, so hovering over a circle announces that slot instead
        // of the whole view.
        if (accessHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    private int getPDEnd() {
        // Under RTL without a mirrored layout the padding comes from onMeasure's computed values,
        // not from the view's own padding.
        if (isRtlPadding()) {
            return pdEndRtl;
        } else {
            return getPaddingEnd();
        }
    }

    private int getPDStart() {
        if (isRtlPadding()) {
            return pdStartRtl;
        } else {
            return getPaddingStart();
        }
    }

    private boolean isRtlPadding() {
        return DeviceTypeChecker.isRtl() && !ScreenUtils.isLayoutMirrored(mContext);
    }

    public Rect getMoreVerticalRect() {
        // Returns the field itself, so callers see later draws update it.
        return moreVerticalRect;
    }

    /**
     * 计算小图标尺寸：外销项目为26dp，否则适老模式下为24dp，其他情况为22dp。
     *
     * @param aging 是否使用适老模式
     * @return 返回小图标尺寸
     */
    private int computeIconSize(boolean aging) {
        return DisplayUtils.isExportProject() ? dpToPx(26) : dpToPx((aging ? 24 : 22));
    }

    /**
     * 计算圆形按钮半径。
     *
     * @param aging 是否使用适老模式
     * @return 返回按钮半径
     */
    private int computeRadius(boolean aging) {
        final boolean largeScreen = ScreenUtils.isLargeScreen(getContext());
        // The non-export branch passes columnCount (2 on large screens, 4 otherwise) and the
        // export branch passes rowCount (1 or 3); without custom icons both branches give 20dp.
        final int columnCount = largeScreen ? 2 : 4;
        final int rowCount = largeScreen ? 1 : 3;
        return DisplayUtils.isExportProject() ? (customIcons ? ResourceUtils2.getDimensionByLevel((aging ? 2131168632 : 2131168587), rowCount) : dpToPx(20)) : (customIcons ? ResourceUtils2.getDimensionByLevel((aging ? 2131168632 : 2131168587), columnCount) : dpToPx(20));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            // Posted, so the relayout runs after the configuration change has been applied to the
            // view.
            post(() -> refreshLayout());
        }

        // Runs on every configuration change, not just on rotation, so the mode listener can react
        // to changes such as font or display mode.
        responsiveHelper.refresh();
    }

    public void updateLayoutForMode(boolean aging) {
        radius = computeRadius(aging);
        iconSize = computeIconSize(aging);
        int padding;
        if (aging) {
            iconGap = dpToPx(4);
            // Aging mode draws the unscaled icons at their generated size.
            currentIcons = defaultIcons;
            padding = getResources().getDimensionPixelOffset(wideLayout ?
                    2131166403 : 2131166401);
        } else {
            final int defaultGap = 6;
            final int bigFont2Mode = 16;
            iconGap = dpToPx(defaultGap);
            if (customIcons) {
                currentIcons = defaultIcons;
            } else {
                if (scaledIcons == null) {
                    scaledIcons = new Bitmap[defaultIcons.length];
                    for (int i = 0; i < defaultIcons.length; i++) {
                        if (defaultIcons[i] == null) {
                            continue;
                        }
                        // Scales the width to iconSize on both axes, keeping the aspect ratio; for
                        // example iconSize 66px and a 132px-wide icon give a ratio of 0.5.
                        float scaledRatio = iconSize * 1.0f / defaultIcons[i].getWidth();
                        Matrix scaleMatrix = new Matrix();
                        scaleMatrix.postScale(scaledRatio, scaledRatio, 0f, 0f);
                        scaledIcons[i] = Bitmap.createBitmap(defaultIcons[i], 0, 0, defaultIcons[i].getWidth(),
                                defaultIcons[i].getHeight(), scaleMatrix, true);
                    }
                }
                currentIcons = scaledIcons;
            }

            DeviceInfo2 deviceInfo = ResponsiveManager.getInstance().getDeviceInfo(getContext());
            // Uses a separate padding resource only on foldable, tablet or flip devices whose
            // reported device type equals bigFont2Mode.
            boolean emphasizeMode = deviceInfo != null
                    && (DeviceTypeChecker.isFoldable() || DeviceTypeChecker.isTablet() || DeviceTypeChecker.isFlip())
                    && deviceInfo.getDeviceType() == bigFont2Mode;
            padding = emphasizeMode ? getResources().getDimensionPixelOffset(2131166402)
                    : getResources().getDimensionPixelOffset(wideLayout ?
                    2131166403 : 2131166401);
        }
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    /**
     * onMeasure overwrites margin, so a value set here only lasts until the next measure.
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * onMeasure may shrink radius again when the gaps would fall below 4dp.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setUnSelectColor(int unSelectColor) {
        this.unSelectColor = unSelectColor;
    }

    /**
     * Drawing loops over this many slots, and every drawn index must have a key in virtualViewMap.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // selectItem checks this field, so turning it off stops both touch and accessibility
        // clicks from reaching the callback.
        this.clickable = clickable;
    }

    private void loadIcons() {
        final int resId = DeviceTypeChecker.isAgingMode() ? 2131168634 : 2131168588;
        defaultIcons = new Bitmap[9];
        // Every icon background uses the size resource at level 4, whatever the screen type.
        int bgSize = ResourceUtils2.getDimensionByLevel(resId, 4);
        final int roundnessDp = 400;
        defaultIcons[0] = StaticUtils.drawableToBitmap(ResourceUtils2.createIconDrawable(bgSize, roundnessDp, 2131101894, ResourceUtils2.formatString(2131757591, 2131757656), 2131233671));
        defaultIcons[1] = StaticUtils.drawableToBitmap(ResourceUtils2.createIconDrawable(bgSize, roundnessDp, 2131101894, ResourceUtils2.formatString(2131757591, 2131757589), 2131233665));
        defaultIcons[2] = StaticUtils.drawableToBitmap(ResourceUtils2.createIconDrawable(bgSize, roundnessDp, 2131101894, ResourceUtils2.formatString(2131757591, 2131757570), 2131233660));
        defaultIcons[3] = StaticUtils.drawableToBitmap(ResourceUtils2.createIconDrawable(bgSize, roundnessDp, 2131101894, ResourceUtils2.formatString(2131757591, 2131757556), 2131233658));
        defaultIcons[4] = StaticUtils.drawableToBitmap(ResourceUtils2.createIconDrawable(bgSize, roundnessDp, 2131101894, ResourceUtils2.formatString(2131757591, 2131757595), 2131233668));
        defaultIcons[5] = StaticUtils.drawableToBitmap(ResourceUtils2.createIconDrawable(bgSize, roundnessDp, 2131101894, ResourceUtils2.formatString(2131757591, 2131757555), 2131233657));
        defaultIcons[6] = StaticUtils.drawableToBitmap(ResourceUtils2.createIconDrawable(bgSize, roundnessDp, 2131101894, ResourceUtils2.formatString(2131757591, 2131757678), 2131233672));
        // These two variants use a different color resource from the seven base icons and are
        // stored at indices 7 and 8.
        Bitmap labelFulfilIcon = StaticUtils.drawableToBitmap(ResourceUtils2.createIconDrawable(bgSize, roundnessDp, 2131101920, ResourceUtils2.formatString(2131757591, 2131757589), 2131233667));
        Bitmap pocketIcon = StaticUtils.drawableToBitmap(ResourceUtils2.createIconDrawable(bgSize, roundnessDp, 2131101920, ResourceUtils2.formatString(2131757591, 2131757556), 2131233659));
        defaultIcons[7] = labelFulfilIcon;
        defaultIcons[8] = pocketIcon;
        // The view starts with unscaled icons until updateLayoutForMode chooses otherwise.
        currentIcons = defaultIcons;
    }

    private int findItemAt(int x, int y) {
        int touched = -1;
        // Returns the key of the first entry whose bounds contain the point, in HashMap iteration
        // order, or -1 when none match.
        for (Map.Entry<Integer, MenuItemBounds> entry : ((Map<Integer, MenuItemBounds>) virtualViewMap).entrySet()) {
            if (entry.getValue().contains(x, y)) {
                touched = entry.getKey();
                break;
            }
        }
        return touched;
    }

    private Paint bgPaint;

    private int dpToPx(int dp) {
        // The result is truncated; 12dp at density 2.75 gives 33px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture so the parent does not intercept it while a tap may still be
                // in progress.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getX();
                return true;

            case MotionEvent.ACTION_MOVE:
                // A horizontal move beyond touchSlop hands the gesture back to the parent; for
                // example, with a slop of 24px, a 30px move releases it.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);

                    return false; // 让事件传递给父 View
                }
                return true;

            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Any ACTION_UP the view still receives selects the slot under the finger, and -1
                // when the finger is outside every circle.
                int selected = findItemAt(x, y);
                selectItem(selected);
                return true;

            default:
                break;

        }
        // Other actions, such as ACTION_CANCEL, fall through to the default handling.
        return super.onTouchEvent(event);
    }

    private void selectItem(int selectIndex) {
        if (!clickable) {
            return;
        }
        // 已置顶或已加密时回调对应的取消项序号
        if (selectIndex == 0) {
            if (stickedTop) {
                clickedIndex = 6;
            } else {
                clickedIndex = 0;
            }
        } else if (selectIndex == 1) {
            if (labelFulfil) {
                return;
            } else {
                clickedIndex = 1;
            }
        } else if (selectIndex == 2) {
            if (encrypted) {
                clickedIndex = 5;
            } else {
                clickedIndex = 2;
            }
        } else if (selectIndex == 3) {
            if (pocket) {
                return;
            } else {
                clickedIndex = 3;
            }
        } else if (selectIndex == 4) {
            clickedIndex = 4;
        } else {
            clickedIndex = -1;
        }

        // Redraws even when nothing matched; the callback fires only for a real option index.
        invalidate();
        if (clickedIndex != -1 && rightOptionCallback != null) {
            rightOptionCallback.onOptionClick(clickedIndex, this);
        }
    }

    private void refreshLayout() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size;
        // Measured width is the parent's current width when a parent exists, ignoring the width
        // spec.
        if (getParent() != null) {
            size = ((ViewGroup) getParent()).getWidth();
        } else {
            size = MeasureSpec.getSize(widthMeasureSpec);
        }
        parentWidth = size;
        // Number of visible slots; wide layout hides slot 2, so it shows one fewer.
        size = wideLayout ? maxNumber - 1 : maxNumber;
        int allWidth = radius * 2 * size;
        if (isRtlPadding()) {
            margin = dpToPx(ScreenUtils.isAgingMode(mContext) ? 26 : 12);
            // RTL case: margin stays fixed and the leftover width is split evenly as start and end
            // padding. Example: width 1080, radius 60, 5 slots and margin 33 give 1080-600-132 =
            // 348, or 174 each side.
            int gap = (int)((parentWidth - allWidth - ((size - 1) * margin)) * 1.0f);
            pdStartRtl = gap / 2;
            pdEndRtl = pdStartRtl;
        } else {
            int remainWidth = parentWidth - getPDStart() - getPDEnd() - allWidth;
            int defaultGap = 4;
            // Spreads the leftover width across the gaps; width 1080, padding 48 per side, radius
            // 60 and 5 slots give 384/4 = 96.
            int itemGap = remainWidth / (size - 1);
            margin = itemGap;
            if (margin < dpToPx(defaultGap)) {
                margin = dpToPx(defaultGap);
                // When the gap is under 4dp, radius shrinks instead and stays shrunk in the field.
                // Example: width 700, padding 48 per side and margin 11 give max((700-96-44)/10,
                // 33) = 56.
                radius = Math.max((parentWidth - getPDStart() - getPDEnd() - ((size - 1) * margin)) / (size * 2), dpToPx(12));
            }
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(parentWidth, height);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height, and minus ascent is
        // the baseline offset from the line top.
        textHeight = fontMetrics.descent - fontMetrics.ascent;
        textBaseline = -fontMetrics.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All circles share one fill color, chosen by the note-selected flag.
        if (selected) {
            fillPaint.setColor(selectColor);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            fillPaint.setColor(unSelectColor);
            fillPaint.setStyle(Paint.Style.FILL);
        }
        for (int i = 0; i < maxNumber; i++) {
            drawMenuItem(canvas, i);
        }
    }

    private void drawMenuItem(Canvas canvas, int index) {
        int x;
        // Wide layout skips slot 2 and moves later slots left by one position. With padding 48,
        // radius 60 and margin 96, slot 3 sits at x 540 instead of 756.
        if (wideLayout && index >= 2) {
            if (index == 2) {// 宽布局下不绘制第 2 项
                return;
            }
            x = getPDStart() + radius + (radius * 2 + margin) * (index - 1);
        } else {
            x = getPDStart() + radius + (radius * 2 + margin) * index;
        }
        // Centers the block of the circle, iconGap and one text line vertically; height 300,
        // radius 60, gap 16 and textHeight 40 give y = 60 + 124/2 = 122.
        int y = (int)(radius + (getHeight() - radius * 2 - iconGap - textHeight) / 2);
        canvas.drawCircle(x, y, radius, fillPaint);
        MenuItemBounds itemBounds = (MenuItemBounds) virtualViewMap.get(index);
        // Records the circle for findItemAt and the accessibility helper, so a slot is
        // hit-testable only after this runs.
        Objects.requireNonNull(itemBounds).set(x, y, radius);
        // Chinese labels are drawn on one line; other languages are wrapped by splitTextLines into
        // at most two lines.
        final boolean shortLabel = DeviceUtils4.isChineseLanguage();
        // Reset for each slot, because the labelFulfil and pocket branches switch to another
        // color.
        textPaint.setColor(getResources().getColor(2131101870));
        float textY = y + radius + iconGap + textBaseline;
        // Slot 1 keeps its own label but uses icon 7 and the highlight color.
        if (index == 1 && labelFulfil) {
            currentIcon = currentIcons[7];
            final String label = getResources().getString(labelResIds[index]);
            textPaint.setColor(getResources().getColor(2131101920));
            if (shortLabel) {
                canvas.drawText(label, x, textY, textPaint);
            } else {
                List<String> lines = splitTextLines(label, textPaint);
                for (String line : lines) {
                    canvas.drawText(line, x, textY, textPaint);
                    textY += textHeight + textLineSpacing;
                }
            }

        } else if (index == 2 && encrypted) {
            currentIcon = currentIcons[5];
            final String label = getResources().getString(labelResIds[5]);
            if (shortLabel) {
                canvas.drawText(label, x, textY, textPaint);
            } else {
                List<String> lines = splitTextLines(label, textPaint);
                for (String line : lines) {
                    canvas.drawText(line, x, textY, textPaint);
                    textY += textHeight + textLineSpacing;
                }
            }

        } else if (index == 0 && stickedTop) {
            currentIcon = currentIcons[6];
            final String label = getResources().getString(labelResIds[6]);
            if (shortLabel) {
                canvas.drawText(label, x, textY, textPaint);
            } else {
                List<String> lines = splitTextLines(label, textPaint);
                for (String line : lines) {
                    canvas.drawText(line, x, textY, textPaint);
                    textY += textHeight + textLineSpacing;
                }
            }

        } else if (index == 3 && pocket) {
            currentIcon = currentIcons[8];
            final String label = getResources().getString(labelResIds[index]);
            textPaint.setColor(getResources().getColor(2131101920));
            if (shortLabel) {
                canvas.drawText(label, x, textY, textPaint);
            } else {
                List<String> lines = splitTextLines(label, textPaint);
                for (String line : lines) {
                    canvas.drawText(line, x, textY, textPaint);
                    textY += textHeight + textLineSpacing;
                }
            }

        } else {
            currentIcon = currentIcons[index];
            final String label = getResources().getString(labelResIds[index]);

            if (shortLabel) {
                canvas.drawText(label, x, textY, textPaint);
            } else {
                List<String> lines = splitTextLines(label, textPaint);
                for (String line : lines) {
                    canvas.drawText(line, x, textY, textPaint);
                    textY += textHeight + textLineSpacing;
                }
            }
            // Slot 4 sets the rect's bottom below its label; in the wrapped case textY has already
            // moved past the last line.
            if (index == 4) {
                Rect textBounds = new Rect();
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                moreVerticalRect.bottom = (int) (textY + textBounds.height());
            }
        }
        // The icon is drawn at its bitmap size, centred on the circle.
        Rect bitmapRect = new Rect(0, 0, currentIcon.getWidth(), currentIcon.getHeight());

        int top = y - currentIcon.getHeight() / 2;
        // Each drawn slot overwrites top, so the last drawn slot's icon top remains.
        moreVerticalRect.top = top;
        Rect drawRect = new Rect(x - currentIcon.getWidth() / 2, top,
                x + currentIcon.getWidth() / 2, y + currentIcon.getHeight() / 2);
        // Drawn with textPaint, whose bitmap filtering was turned on in the constructor.
        canvas.drawBitmap(currentIcon, bitmapRect, drawRect, textPaint);
    }

    private List<String> splitTextLines(String text, Paint textPaint) {
        final int margin2 = 2;
        List<String> lines = new ArrayList<>();
        // One slot's width plus one gap; radius 60 and margin 96 allow 216px per line.
        float maxWidth = radius * margin2 + margin;
        float allLabelWidth = textPaint.measureText(text);
        if (allLabelWidth <= maxWidth) {
            lines.add(text);
            return lines;
        }
        final int maxLines = 2;
        int currentLine = 0;
        int start = 0;
        // Grows the current line one character at a time. On overflow it breaks after the last
        // space of the line if there is one, dropping that space, and otherwise just before the
        // overflowing character.
        for (int i = 1; i <= text.length(); i++) {
            String line = text.substring(start, i);
            if (textPaint.measureText(line) > maxWidth) {
                currentLine++;
                // The second overflow ends the wrap, and the rest of the text becomes an
                // ellipsized second line.
                if (currentLine >= maxLines) {
                    String remaining = text.substring(start);
                    lines.add(ellipsizeText(remaining));
                    return lines;
                }
                int lastSplitPos = line.lastIndexOf(' ');
                if (lastSplitPos > 0) {
                    lines.add(text.substring(start, start + lastSplitPos));
                    start = start + lastSplitPos + 1;
                } else {
                    lines.add(text.substring(start, i - 1));
                    start = i - 1;
                }
                // The loop increment then makes the next candidate line one character long from
                // the new start.
                i = start;
            }
        }
        // Adds whatever fit without overflowing after the last break.
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
        return lines;
    }

    public String ellipsizeText(String text) {
        float width = textPaint.measureText(text);
        final int margin2 = 2;
        // Uses the same per-slot width limit as splitTextLines and truncates at the end only when
        // the text is wider than that.
        float maxWidth = radius * margin2 + margin;
        return  maxWidth < width ? TextUtils.ellipsize(text,
                new TextPaint(textPaint), maxWidth, TextUtils.TruncateAt.END).toString() : text;
    }

    public void setRightOptionClickCallback(OnOptionClickListener rightOptionClickBackCallback) {
        this.rightOptionCallback = rightOptionClickBackCallback;
    }

    public void setEncryped(boolean encryped) {
        // The redraw swaps slot 2's icon and label, and the accessibility text follows the same
        // flag.
        this.encrypted = encryped;
        invalidate();
    }

    public void setStickedTop(boolean stickedTop) {
        this.stickedTop = stickedTop;
        invalidate();
    }

    public void setLabelFulfil(boolean labelFulfil) {
        this.labelFulfil = labelFulfil;
        invalidate();
    }

    public void setNoteSelected(boolean selected) {
        // Switches the fill color and style of every circle on the next draw.
        this.selected = selected;
        invalidate();
    }

    public void setIsPoket(boolean isPoket) {
        this.pocket = isPoket;
        invalidate();
    }

    public interface OnOptionClickListener {
        /**
         * buttonId is the option index from selectItem: 0 to 4 for the slots, 5 for slot 2 while
         * encrypted, and 6 for slot 0 while stickedTop.
         */
        void onOptionClick(int buttonId, View view);
    }

}
