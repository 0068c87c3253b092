/*
 * Lays out and styles the edit-mode bar of a toolbar: a start-side button group, an end-side
 * button group, and between them a title, an optional subtitle, or a caller-supplied title view.
 * Measuring and layout both handle the buttons first. The title's maximum width is the space left
 * after twice the wider button, and a start-aligned title is placed against the left button's
 * edge. A pass that cannot fit asks for a new layout on the next animation frame. Colors come from
 * resource ids resolved in applyStyle and are reapplied through the system-color callbacks. The
 * title and subtitle are announced to accessibility through this container's own content
 * description, and a delayed handler message can move accessibility focus to the first element
 * that has something to read.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.view.VEditButtonViewGroup;
import androidx.appcompat.widget.view.VEditTitleTextView;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.core.utils.VWeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Built by the toolbar with its title style config. The constructor leaves the layout GONE with
 * its title and both button groups already attached. The subtitle view is created only when
 * non-empty subtitle text first arrives.
 */
public class VEditLayout extends ViewGroup implements VThemeIconUtils.ISystemColorRom14,
        VWeakReferenceHandler.IHandlerMessage {
    private final Context context;
    private final VToolbar toolbar;
    private final boolean isLegacy = false;
    private VEditTitleTextView centerTitle;
    /**
     * Resource ids, not colors. applyStyle resolves them, and the color callbacks at the end of
     * the class read them again whenever the title or subtitle color is reset to its default.
     */
    private int titleColorRes = 0;
    private int subTitleColorRes = 0;
    /**
     * Extra vertical shift in pixels added to the centered top of both buttons. Pads use a
     * different dimension.
     */
    private int editBtnVerOffset;
    private VEditTitleTextView centerSubTitle;
    /**
     * Recomputed on every title layout, depending on whether a subtitle is visible. They are
     * fields only so the values can be shared between calls.
     */
    private int titleTopGap;
    private int subTitleOffset;
    private VEditButtonViewGroup leftButton;
    private VEditButtonViewGroup rightButton;
    private View customTitleView;
    /**
     * Width of the whole toolbar as this layout sees it: the width from the measure spec, plus
     * this view's start and end margins, plus the toolbar's start and end padding. measureChild
     * writes it before getButtonWidth_setMaxWidth reads it.
     */
    private int toolbarRealWidth;
    private Paint paint;
    private int uiMode;
    /**
     * State for the horizontal line under a two-line title. horLineMaxAlpha is the alpha of the
     * last color passed to setHorLineMaxAlpha, and horLineAlpha is that value scaled by a 0..1
     * factor.
     */
    private int secondTitleHorLineColor;
    private int horLineMaxAlpha;
    private int horLineAlpha;
    private boolean showSecondTitleHorLine;
    private int secondTitleHorLineHeight;
    /**
     * The full text the caller last set. It is kept apart from the TextView because onlyShowNumber
     * mode can replace the displayed text with just the number, and the full text is needed to
     * restore it.
     */
    private CharSequence centerTitleText;
    private boolean editMode = false;
    private boolean onlyShowNumber = false;
    /**
     * A caller-chosen truncation. While it is null, refreshCenterTitleEllpsized picks MIDDLE or
     * END from the title text.
     */
    private TextUtils.TruncateAt centerTitleEllipsize;
    private style.TitleStyleConfig animateSideView;
    private VWeakReferenceHandler handler = VWeakReferenceHandler.get(true, true, this);
    /**
     * True while a MSGTALKBACK message is scheduled. It stops repeated requests from queueing more
     * focus messages, and every path through dealAccessibilityEnter clears it.
     */
    private final AtomicBoolean talkbackPending = new AtomicBoolean(false);
    private static final int MSGTALKBACK = 100;
    /**
     * Starts from the platform default and is read by both gravity setup and title layout. When
     * false, the title sits next to the left button instead of in the middle of the full width.
     */
    private boolean titleCentered;

    public VEditLayout(Context context, VToolbar customToolBar, style.TitleStyleConfig animateSideView, int defStyleAttr) {
        super(context, null, 0, defStyleAttr);
        this.context = context;
        this.editMode = customToolBar.isEditMode();
        this.toolbar = customToolBar;
        // Keeps only the night-mode bits so that onConfigurationChanged can tell when day/night
        // actually switched, ignoring other uiMode changes.
        this.uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        this.titleCentered = NoteSpanParser.isTitleCenterDefault(context);
        this.animateSideView = animateSideView;
        // The order is required. initEditlayoutParams sets the button offset and view flags,
        // initDefStyle resolves titleColorRes, and only then does ensureChildViews_initStep0
        // create the title and apply that color to it.
        initEditlayoutParams();
        initDefStyle();
        ensureChildViews_initStep0();
    }

    /**
     * A configuration change can alter text width and night mode. Ellipsizing is re-chosen, system
     * colors are refreshed only when the toolbar follows night mode and the night bits changed,
     * and the edit layout style is always reapplied.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshCenterTitleEllpsized();
        int configNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (toolbar.isFollowNightMode() && uiMode != configNightMode) {
            // Stored before the refresh so a later change back is detected against the new mode.
            uiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            NoteSpanParser.refreshSystemColor(context, toolbar, this);
        }
        NoteSpanParser.applyEditLayoutStyle(toolbar, this);
    }

    /**
     * Skipped when a custom ellipsize was set. MIDDLE truncation keeps both the start and the end
     * of the text visible, so a number at either end survives. Text without a number is cut at the
     * end.
     */
    private void refreshCenterTitleEllpsized() {
        if (centerTitle != null && centerTitleEllipsize == null) {
            CharSequence title = centerTitle.getText();
            if (VStringUtils.hasNumber(title)) {
                centerTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                centerTitle.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * The value is stored even when no title exists yet, so it applies later. Passing null returns
     * to the automatic choice made by refreshCenterTitleEllpsized.
     */
    public void setCenterTitleEllpsizedCustom(TextUtils.TruncateAt ellipsize) {
        centerTitleEllipsize = ellipsize;
        if (centerTitle == null) return;
        if (ellipsize == null) {
            refreshCenterTitleEllpsized();
        } else {
            centerTitle.setEllipsize(ellipsize);
        }
    }

    /**
     * Starts GONE and fills the parent. setWillNotDraw(false) is needed so onDraw runs for this
     * ViewGroup, which otherwise skips drawing itself.
     */
    private void initEditlayoutParams() {
        editBtnVerOffset = VResUtils.getDimensionPixelSize(context, VDeviceUtils.isPad() ? R.dimen.torviria_vtoolbar_padtablet_editbtn_delta_veroffset_rom13_5 : R.dimen.torviria_vtoolbar_editbtn_delta_veroffset_rom13_5);
        setVisibility(View.GONE);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        setId(R.id.torviria_vtoolbar_veditlayout_container_rom14_0);
        setBackground(null);
    }

    private void initDefStyle() {
        this.showSecondTitleHorLine = VResUtils.getBoolean(context, R.bool.torviria_vtoolbar_drawInEdit_rom13_5);
        this.secondTitleHorLineHeight = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5);
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        // isAll is false here because no child views exist yet. Only the title and subtitle color
        // resource ids are resolved, and no colors are pushed to views.
        applyStyle(null, false);
    }

    private void ensureChildViews_initStep0() {
        centerTitle = new VEditTitleTextView(context, null, R.attr.vToolBarEditCenterTitleStyle);
        centerTitle.setId(R.id.torviria_vtoolbar_edit_center_title_rom14_0);
        // Gravity follows titleCentered so the text inside the view matches the way
        // layoutChildTitle_Sub positions the view.
        VViewUtils.setGravity(centerTitle, titleCentered ? Gravity.CENTER : Gravity.START);
        NoteSpanParser.applyEditLayoutStyle(toolbar, this);
        applyCenterTitle(true);
        // Uses the titleColorRes that initDefStyle already resolved.
        VViewUtils.setTextColor(centerTitle, VResUtils.getColor(context, titleColorRes));
        centerTitle.setMaxLines(VResUtils.getInteger(context, R.integer.torviria_vtoolbar_title_maxlines_rom13_5));
        // Runs after the max line count is set, so the ellipsize choice applies to the configured
        // number of lines.
        refreshCenterTitleEllpsized();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(centerTitle, layoutParams);
        leftButton = new VEditButtonViewGroup(context, toolbar);
        leftButton.setId(R.id.torviria_vtoolbar_edit_left_button_rom14_0);
        ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(leftButton, layoutParams2);
        rightButton = new VEditButtonViewGroup(context, toolbar);
        rightButton.setId(R.id.torviria_vtoolbar_edit_right_button_rom14_0);
        ViewGroup.LayoutParams layoutParams3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rightButton, layoutParams3);
    }

    /**
     * Measures one child against this view's content size. Buttons get an exact width equal to the
     * shared cap from getButtonWidth_setMaxWidth. Title views get whatever width remains after
     * reserving the wider button's width on both sides. Children that fail isViewValid are not
     * measured at all.
     */
    @Override
    protected void measureChild(View child, int widthMeasureSpec, int heightMeasureSpec) {
        if (!isViewValid(child)) return;
        final int[] paddingHorizontal = VViewUtils.getPaddingStartEnd(this);
        final int[] paddingVertical = VViewUtils.getPaddingTopBottom(this);
        final int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal[0] - paddingHorizontal[1];
        final int parentHeightSize = MeasureSpec.getSize(heightMeasureSpec) - paddingVertical[0] - paddingVertical[1];
        int[] margin1 = VViewUtils.getMarginStartEnd(this);
        int[] padding1 = VViewUtils.getPaddingStartEnd(toolbar);
        // Must be set before getButtonWidth_setMaxWidth runs below, because that method reads this
        // field instead of taking the spec.
        toolbarRealWidth = MeasureSpec.getSize(widthMeasureSpec) + margin1[0] + margin1[1] + padding1[0] + padding1[1];
        int[] margin2 = VViewUtils.getMarginStartEnd(child);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Built from the parent's content height in EXACTLY mode and the child's lp.height. Every
        // child below receives it as its height spec.
        int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(MeasureSpec
                .makeMeasureSpec(parentHeightSize, MeasureSpec.EXACTLY), 0, lp.height);
        if (child == leftButton || child == rightButton) {
            // Both buttons get the same cap, so the title stays centered between equal-width
            // reservations.
            int finalSetMaxWidth = getButtonWidth_setMaxWidth();
            VEditButtonViewGroup editButtonViewGroup = (VEditButtonViewGroup) child;
            editButtonViewGroup.setChildViewMaxWidth(finalSetMaxWidth);
            // The child's margins are subtracted from the exact cap, and lp.width then decides
            // between the cap and wrap-content within it.
            int childWidthMeasureSpec1 = ViewGroup.getChildMeasureSpec(MeasureSpec
                    .makeMeasureSpec(finalSetMaxWidth, MeasureSpec.EXACTLY), margin2[0] + margin2[1], lp.width);
            child.measure(childWidthMeasureSpec1, childWidthMeasureSpec);
            //放不下，向VEditLayout的下一帧发起强制重测量
            if (2 * finalSetMaxWidth > parentWidthSize) {
                // Example: with content width 1000 and a cap of 520, 2 × 520 = 1040 exceeds 1000,
                // so another layout pass is queued.
                requestLayoutNextFrame();
            }
        } else if (child == centerTitle || child == centerSubTitle || child == customTitleView) {
            // The buttons were measured earlier in the same onMeasure, so these widths are
            // current. Example: content width 1000 with buttons of 200 and 250 gives 1000 − 2 ×
            // 250 = 500 for the title.
            int separateWidth = Math.max(leftButton.getMeasuredWidth(), rightButton.getMeasuredWidth());
            int textMaxWidth = parentWidthSize - 2 * separateWidth;
            // The max width is also stored on the view itself. checkIfOnlyShowNumbers later reads
            // it from centerTitle.
            VViewUtils.setMaxWidth(child, textMaxWidth);
            // 标题可用宽度为负时，下一帧重新布局
            if (textMaxWidth < 0) {
                // This happens when the two button reservations alone exceed the content width.
                requestLayoutNextFrame();
            }
            int maxWidthSpec = MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.EXACTLY);
            int maxWidthChildWidthMeasureSpec = ViewGroup.getChildMeasureSpec(maxWidthSpec, 0, lp.width);
            child.measure(maxWidthChildWidthMeasureSpec, childWidthMeasureSpec);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this layout's own measured size from the specs. The children are then measured one
        // by one below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //leftbtn,rightbtn,title,这个顺序很重要
        measureChild(leftButton, widthMeasureSpec, heightMeasureSpec);
        // The buttons must come first, because title measurement reads their measured widths.
        // centerSubTitle and customTitleView may not exist and are then skipped by the isViewValid
        // check in measureChild.
        measureChild(rightButton, widthMeasureSpec, heightMeasureSpec);
        measureChild(centerTitle, widthMeasureSpec, heightMeasureSpec);
        measureChild(centerSubTitle, widthMeasureSpec, heightMeasureSpec);
        measureChild(customTitleView, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Computes one width cap for both buttons. For each visible button, it takes 30% of the
     * toolbar width left after this view's margins and that button's child padding, then adds the
     * padding back. Example: toolbarRealWidth 1080, margins 0 and padding 40 give round(0.3 ×
     * 1040) + 40 = 352. The larger of the two results is returned, and 0 if neither button is
     * valid.
     */
    private int getButtonWidth_setMaxWidth() {
        int finalSetMaxWidthLeft = 0;
        int finalSetMaxWidthRight = 0;
        int[] margins = VViewUtils.getMarginStartEnd(this);
        int[] paddingHor = VViewUtils.getPaddingStartEnd(toolbar);
        if (isViewValid(leftButton)) {
            finalSetMaxWidthLeft = margins[0] + margins[1] + leftButton.getCurChildPaddingStartEndCount();
            int maxWidth = toolbarRealWidth - finalSetMaxWidthLeft;
            finalSetMaxWidthLeft = Math.round(0.3f * maxWidth) + leftButton.getCurChildPaddingStartEndCount();
        }
        if (isViewValid(rightButton)) {
            finalSetMaxWidthRight = margins[0] + margins[1] + rightButton.getCurChildPaddingStartEndCount();
            int maxWidth = toolbarRealWidth - finalSetMaxWidthRight;
            finalSetMaxWidthRight = Math.round(0.3f * maxWidth) + rightButton.getCurChildPaddingStartEndCount();
        }
        // Using the maximum means the side with more padding sets the cap for both buttons.
        int finalSetMaxWidth = Math.max(finalSetMaxWidthLeft, finalSetMaxWidthRight);
        return finalSetMaxWidth;
    }

    /**
     * Lays out the children in a fixed order, then applies number-only shortening once
     * centerTitle's max width and bounds are final.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //leftbtn,rightbtn,title,这个顺序很重要
        layoutChildBtn(leftButton);
        // A start-aligned title reads leftButton's left and right edges, so both buttons must be
        // positioned before any title view.
        layoutChildBtn(rightButton);
        layoutChildTitle_Sub(centerTitle);
        layoutChildTitle_Sub(centerSubTitle);
        layoutChildTitle_Sub(customTitleView);
        checkIfOnlyShowNumbers(centerTitleText);
    }

    /**
     * Only active in onlyShowNumber mode. It prefers a number-percent-number match and falls back
     * to the first number. Nothing changes when no number is found or when the number already
     * equals the whole title.
     */
    private void checkIfOnlyShowNumbers(CharSequence title) {
        if (!onlyShowNumber) return;
        String onlyNumber = VStringUtils.getFirstNumberPercentNumberString(title);
        if (onlyNumber == null) {
            onlyNumber = VStringUtils.getFirstNumber(title);
        }
        if (onlyNumber != null && !onlyNumber.contentEquals(title)) {
            showTitleWithNumber(title, onlyNumber);
        }
        VLogUtils.d("TAG", "checkIfOnlyShowNumbers");
    }

    /**
     * Compares the full text's single-line pixel width with the title's max width minus its
     * horizontal padding. Example: text width 600, max width 500 and padding 20 means 600 > 480,
     * so only the number is shown. A width of 400 fits, and the full title is restored.
     */
    private void showTitleWithNumber(CharSequence title, String onlyNumber) {
        float titleWidth = centerTitle.getPaint().measureText(title.toString());
        float centerTitlemaxWidth = centerTitle.getMaxWidth();
        float centerTitlePadding = centerTitle.getPaddingLeft() + centerTitle.getPaddingRight();
        if (titleWidth > centerTitlemaxWidth - centerTitlePadding) {
            centerTitle.setText(onlyNumber);
        } else {
            centerTitle.setText(title);
        }
    }

    /**
     * Centers the button vertically and adds editBtnVerOffset. Example: parent height 168 and
     * button height 96 give a top of 36 plus the offset. Horizontally, leftButton takes the start
     * side and rightButton the end side, mirrored in RTL, using the raw left and right padding.
     */
    private void layoutChildBtn(View child) {
        if (!isViewValid(child)) return;
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        int parentLayoutPaddingStart = getPaddingLeft();
        int parentLayoutPaddingEnd = getPaddingRight();
        final int layoutEndX = parentWidth - parentLayoutPaddingEnd;
        int childMeasuredHeight = child.getMeasuredHeight();
        int childMeasuredWidth = child.getMeasuredWidth();
        int btnMarginTop = (parentHeight - childMeasuredHeight) / 2;
        Rect rect = new Rect();
        rect.top = btnMarginTop + editBtnVerOffset;
        rect.bottom = rect.top + childMeasuredHeight;
        boolean isLTR = getLayoutDirection() == LAYOUT_DIRECTION_LTR;
        if (child == leftButton) {
            rect.left = isLTR ? parentLayoutPaddingStart : (layoutEndX - childMeasuredWidth);
            rect.right = isLTR ? parentLayoutPaddingStart + childMeasuredWidth : layoutEndX;
        } else if (child == rightButton) {
            rect.left = isLTR ? (layoutEndX - childMeasuredWidth) : parentLayoutPaddingStart;
            rect.right = isLTR ? layoutEndX : (parentLayoutPaddingStart + childMeasuredWidth);
        }
        child.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Places one title view. With no subtitle, or no main title view, the child is centered
     * vertically on its own. Otherwise the title and subtitle are stacked as one block and shifted
     * by subTitleOffset. Horizontally, the view is either centered on the full width or aligned to
     * the start next to the left button.
     */
    private void layoutChildTitle_Sub(View child) {
        if (!isViewValid(child)) return;
        boolean hasTitleView = isViewValid(centerTitle);
        boolean hasSubtitleView = isViewValid(centerSubTitle);
        boolean hasTmpTitleView = isViewValid(customTitleView);
        // Both values depend on whether a subtitle is showing, so they are fetched again on each
        // call.
        titleTopGap = NoteSpanParser.getTitleTopGap(toolbar, hasSubtitleView);
        subTitleOffset = NoteSpanParser.getTitleVerticalOffset(toolbar, hasSubtitleView);
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        int childMeasuredWidth = child.getMeasuredWidth();
        int childMeasuredHeight = child.getMeasuredHeight();
        Rect rect = new Rect();
        if (!hasSubtitleView || !(hasTitleView || hasTmpTitleView)) {
            rect.top = Math.round(((parentHeight - childMeasuredHeight) / 2.f));
            rect.bottom = rect.top + childMeasuredHeight;
            rect.offset(0, 0);
        } else {
            // When a custom title view exists, its height replaces the built-in title's height in
            // the stack.
            View titleView = customTitleView != null ? customTitleView : centerTitle;
            int titleHeight = VViewUtils.getViewWidthHeight(titleView)[1] + titleTopGap;
            int subTitleHeight = VViewUtils.getViewWidthHeight(centerSubTitle)[1];
            int contentHeight = titleHeight + subTitleHeight;
            float trimPadding = NoteSpanParser.getTrimPadding(toolbar, titleView);
            // If the block is taller than this view and trim padding applies, the title starts
            // slightly above the top instead of being centered. Example: trimPadding 20 gives top
            // = −(int)(2.6) = −2. Otherwise the block is centered: with parent 168 and content
            // 120, top is 24.
            if (trimPadding != 0 && parentHeight < contentHeight) {
                rect.top = 0 - (int) (0.13f * trimPadding);
            } else {
                rect.top = Math.round(((parentHeight - contentHeight) / 2.f));
            }
            if (child == centerTitle || child == customTitleView) {
                rect.bottom = rect.top + childMeasuredHeight;
            } else if (child == centerSubTitle) {
                if (trimPadding != 0) {
                    if (parentHeight < contentHeight) {
                        // The overflow case pins the subtitle near the bottom. Example: parent
                        // 100, subtitle height 40 and trimPadding 20 give a top of −2 + max(60,
                        // 25) = 58.
                        rect.top += Math.max(parentHeight - subTitleHeight, (int) (1.25f * trimPadding));
                    } else {
                        rect.top += VViewUtils.getViewWidthHeight(titleView)[1];
                    }
                } else {
                    rect.top += VViewUtils.getViewWidthHeight(titleView)[1];
                    // Without trim padding, the gap already counted in contentHeight is kept
                    // between the title and the subtitle.
                    rect.top += titleTopGap;
                }
                rect.bottom = rect.top + childMeasuredHeight;
            }
            // Applied to both title and subtitle, so the whole stack moves together.
            rect.offset(0, subTitleOffset);
        }
        if (titleCentered) {
            // Example: parent width 1080 and child width 500 give left 290 and right 790, centered
            // on the full width rather than on the space between the buttons.
            rect.left = Math.round((parentWidth - childMeasuredWidth) / 2.f);
            rect.right = Math.round((parentWidth + childMeasuredWidth) / 2.f);
        } else {
            boolean isRTL = getLayoutDirection() != LAYOUT_DIRECTION_LTR;
            // The title starts at leftButton's inner edge, which depends on the earlier
            // layoutChildBtn call. In RTL, the left button sits on the right, so the title ends at
            // its left edge instead.
            rect.left = leftButton.getRight();
            rect.right = rect.left + childMeasuredWidth;
            if (isRTL) {
                rect.right = leftButton.getLeft();
                rect.left = rect.right - childMeasuredWidth;
            }
        }
        child.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * The debug log runs only when the debug flag is on. When the toolbar asks for it, each child
     * is invalidated after drawing, so it is drawn again on the following frame.
     */
    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        final boolean result = super.drawChild(canvas, child, drawingTime);
        if (debug.FloatUtils.debugEnabled) {
            VLogUtils.d("VEditLayout", "drawChild: sb = " + new StringBuffer()
                    .append(" drawChild = " + result + ";")
                    .append(" canvas = " + VStringUtils.getObjectSimpleName(canvas) + "@" + canvas.hashCode() + ";")
                    .append(" child = " + VResUtils.getIdResEntryNameByValue(child) + ";")
                    .append(" drawingTime = " + drawingTime + ";")
            );
        }
        if (toolbar.isInvalidateChildOnDraw()) {
            child.invalidate();
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitleTextLine(canvas);
    }

    private void drawTitleTextLine(Canvas canvas) {
    }

    /**
     * Takes the title color id from the typed array when one is given, else from the title style
     * config. The toolbar may then substitute its own ids. With isAll true, system colors are also
     * pushed to the views right away.
     */
    public void applyStyle(TypedArray typedArray, boolean isAll) {
        int centerTitleColorId;
        if (typedArray != null) {
            centerTitleColorId = typedArray.getResourceId(R.styleable.VToolbarTitleView_android_textColor, R.color.torviria_vtoolbar_title_text_color_rom13_5);
        } else {
            centerTitleColorId = animateSideView.titleTextColorRes;
        }
        titleColorRes = NoteSpanParser.getTitleColorRes(toolbar, centerTitleColorId);
        subTitleColorRes = NoteSpanParser.getSubTitleColorRes(toolbar, R.color.torviria_vtoolbar_subtitle_text_color_rom15_0);
        if (isAll) {
            NoteSpanParser.refreshSystemColor(context, toolbar, this);
        }
    }

    public void applyCenterTitle(boolean refresh) {
        // Style is applied only when refresh is true. A false call does nothing.
        if (!refresh) return;
        NoteSpanParser.applyCenterTitleStyle(toolbar, centerTitle);
    }


    /**
     * A null view or the view already installed is ignored. The built-in title is detached, and a
     * previously set custom view is removed from whatever parent holds it, so only one title view
     * remains.
     */
    public void setEditCustomTitleView(View customView) {
        //将自定义中央标题作为整个中央标题
        if (customView != null && customView != customTitleView) {
            VViewUtils.removeView(this, centerTitle);
            VViewUtils.addView(this, customView);
            if (customTitleView != null) {
                VViewUtils.removeView(customTitleView.getParent(), customTitleView);
            }
            customTitleView = customView;
            // The accessibility description is rebuilt because a custom view replaces the title
            // and subtitle in what is read aloud.
            refreshTalkback();
            invalidate();
        }
    }

    public void setCenterTitleViewAplha(float alpha) {
        VViewUtils.setViewAlpha(centerTitle, alpha);
        // The toolbar's title callback is notified of every alpha set here.
        toolbar.getTitleCallBack().onTitleAlphaChanged(alpha);
    }

    public int getToolbarRealWidth() {
        return toolbarRealWidth;
    }

    /**
     * Gravity and padding are reset on both title views. A new layout is requested because
     * layoutChildTitle_Sub reads titleCentered.
     */
    public void setEditTitleCenter(boolean isCenter) {
        if (titleCentered == isCenter) return;
        titleCentered = isCenter;
        VViewUtils.setGravity(centerTitle, isCenter ? Gravity.CENTER : Gravity.START);
        VViewUtils.setPaddingRelative(centerTitle, 0, 0, 0, 0);
        VViewUtils.setGravity(centerSubTitle, titleCentered ? Gravity.CENTER : Gravity.START);
        VViewUtils.setPaddingRelative(centerSubTitle, 0, 0, 0, 0);
        requestLayout();
    }

    /**
     * Reapplies the stored full text so a previously shortened title is restored. The next layout
     * then shortens it again if the mode is on and the text does not fit.
     */
    public void setEditOnlyShowNumber(boolean onlyShowNumber) {
        this.onlyShowNumber = onlyShowNumber;
        setCenterTitleText(centerTitleText);
    }

    public TextView getCenterTitle() {
        if (centerTitle == null) return null;
        return centerTitle;
    }

    public TextView getLeftButton() {
        return leftButton.getChildView();
    }

    public TextView getRightButton() {
        return rightButton.getChildView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When toolbar subviews are not clickable, a touch inside either button is intercepted, so
        // the button never receives it.
        if (!toolbar.isSubViewClickable() && (NoteSpanParser.isTouchInView(ev, leftButton) || NoteSpanParser.isTouchInView(ev, rightButton))) {
            VLogUtils.e("Intercept MotionEvent, vtoolbar subview is not clickable.");
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCurMenuViewUIMode(boolean isLeft, int mode) {
        if (isLeft) {
            leftButton.setCurMenuViewUIMode(mode);
        } else {
            rightButton.setCurMenuViewUIMode(mode);
        }
    }

    /**
     * All measure, layout and accessibility checks go through this one visibility test.
     */
    public boolean isViewValid(View view) {
        return NoteSpanParser.isViewVisible(this, view);
    }

    public void setButtonClickListener(boolean isLeft, OnClickListener onClickListener) {
        VEditButtonViewGroup button = getVEditButtonViewGroup(isLeft);
        if (button == null) return;
        button.setOnClickListener(onClickListener);
    }

    public void setButtonViewUIMode(boolean isLeft, int uiMode) {
        VEditButtonViewGroup button = getVEditButtonViewGroup(isLeft);
        if (button == null) return;
        // Setting a UI mode always makes the button visible, even if it was hidden before.
        VViewUtils.setVisibility(button, VISIBLE);
        button.setViewGroupUIMode(uiMode);
    }

    public void setButtonCheckType(boolean isLeft, int mode, VToolbarCheckBox.CheckCallback cb) {
        VEditButtonViewGroup button = getVEditButtonViewGroup(isLeft);
        if (button == null) return;
        button.f(mode, cb);
    }

    public void setButtonText(boolean isLeft, CharSequence buttonText) {
        VEditButtonViewGroup button = getVEditButtonViewGroup(isLeft);
        if (button == null) return;
        int uiMode = button.getViewGroupUIMode();
        // Only in a text UI mode does empty text hide the button. Other modes keep their current
        // visibility.
        if (NoteSpanParser.isTextUIMode(uiMode)) {
            VViewUtils.setVisibility(button, VStringUtils.isEmpty(String.valueOf(buttonText)) ? GONE : VISIBLE);
        }
        button.h(buttonText, true);
        refreshTalkback();
    }

    public void setButtonIcon(boolean isLeft, int iconRes) {
        VEditButtonViewGroup button = getVEditButtonViewGroup(isLeft);
        if (button == null) return;
        button.setBtnIcon(iconRes);
    }


    public void setButtonContentDescription(boolean isLeft, CharSequence contentDescription) {
        if (isLeft) {
            VViewUtils.setContentDescription(leftButton, contentDescription);
        } else {
            VViewUtils.setContentDescription(rightButton, contentDescription);
            refreshTalkback();
        }
    }

    public void setButtonVisibility(boolean isLeft, int visibility) {
        VViewUtils.setVisibility(getVEditButtonViewGroup(isLeft), visibility);
        refreshTalkback();
    }

    public void setMaxLines(int maxEms) {
        // Values of zero or less are ignored, so the current max line count is kept.
        if (maxEms > 0) {
            centerTitle.setMaxLines(maxEms);
        }
    }

    public void setMaxEms(int maxEms) {
        centerTitle.setMaxEms(maxEms);
    }

    public void setCenterTitleTextColor(@ColorInt int textColor) {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(textColor));
    }

    /**
     * The public title color setter and every system-color callback route through here, so the
     * toolbar's title callback sees the resulting color list.
     */
    private void setCenterTitleTextColorFinal(ColorStateList color) {
        centerTitle.setTextColor(color);
        toolbar.getTitleCallBack().onTitleTextColorsChanged(centerTitle.getTextColors());
    }

    public CharSequence getCenterTitleViewText() {
        return centerTitle.getText();
    }

    public void setCenterTitleContentDescription(String contentDescription) {
        centerTitle.setContentDescription(contentDescription);
        refreshTalkback();
    }

    public void setCenterTitleText(CharSequence text) {
        this.centerTitleText = text;
        // The title is hidden when the text is empty, which also affects the isViewValid checks in
        // measure, layout and accessibility.
        int visibility = VStringUtils.isEmpty(String.valueOf(text)) ? GONE : VISIBLE;
        VViewUtils.setVisibility(centerTitle, visibility);
        // Runs after the visibility update, so the one-time init is deferred until the first call
        // that leaves the title visible.
        ensureCenterTitle_initStep1(centerTitle);
        centerTitle.setText(text);
        //如果不是只显示数字,则不管文本变化,一直刷新title的ellipsize
        if (!onlyShowNumber) {
            // In number-only mode the ellipsize is left alone, because onLayout may swap in a
            // shorter text.
            refreshCenterTitleEllpsized();
        }
        refreshTalkback();
        toolbar.getTitleCallBack().onTitleTextChanged(text);
    }

    private void ensureCenterTitle_initStep1(TextView tv) {
        // A boolean tag on the view records that NoteSpanParser.initCenterTitleView already ran. A
        // missing tag counts as false, so each title view is initialized at most once, and only
        // while visible.
        if (VViewUtils.isVisibility(tv) && !VStringUtils.safeUnboxBoolean(VViewUtils.getTag(tv, R.id.torviria_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0), false)) {
            VViewUtils.setTag(tv, R.id.torviria_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0, true);
            NoteSpanParser.initCenterTitleView(tv, toolbar);
        }
    }

    public void setCenterTitleTextAppearance(int appearance) {
        centerTitle.setTextAppearance(context, appearance);
    }

    public TextView getCenterSubTitleView() {
        return centerSubTitle;
    }

    public CharSequence getCenterSubTitleViewText() {
        return VViewUtils.getText(centerSubTitle);
    }

    public void setCenterSubTitleContentDescription(String contentDescription) {
        VViewUtils.setContentDescription(centerSubTitle, contentDescription);
        refreshTalkback();
    }

    public void setCenterSubTitleText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            if (centerSubTitle == null) {
                // Created lazily on the first non-empty subtitle and kept afterwards. Later calls
                // reuse it and only re-add it.
                centerSubTitle = new VEditTitleTextView(context);
                centerSubTitle.setId(R.id.torviria_vtoolbar_normal_sub_title_rom14_0);
                centerSubTitle.setSingleLine();
                centerSubTitle.setEllipsize(TextUtils.TruncateAt.END);
                centerSubTitle.setIncludeFontPadding(false);
                int fontLimitedLevel = VReflectionUtils.isOverSeas() ? 3 : 4;
                centerSubTitle.setFontLimitedLevel(fontLimitedLevel);
                NoteSpanParser.initSubTitleView(toolbar, centerSubTitle);
            }
            VViewUtils.setGravity(centerSubTitle, titleCentered ? Gravity.CENTER : Gravity.START);
            VViewUtils.setPaddingRelative(centerSubTitle, 0, 0, 0, 0);
            NoteSpanParser.applySubTitleStyle(centerSubTitle, toolbar);
            VViewUtils.addView(this, centerSubTitle);
        } else {
            // Empty or null text detaches the subtitle. The field keeps the view so it can be
            // re-added later.
            VViewUtils.removeView(this, centerSubTitle);
        }
        VViewUtils.setText(centerSubTitle, text);
        VViewUtils.setGravity(centerSubTitle, titleCentered ? Gravity.CENTER : Gravity.START);
        refreshTalkback();
        if (centerTitle != null) {
            // Font padding stays on the title only when there is no subtitle, giving a tighter
            // two-line stack.
            centerTitle.setIncludeFontPadding(TextUtils.isEmpty(text));
        }
        if (toolbar != null) {
            // Colors are refreshed after every subtitle change, so a newly created subtitle also
            // gets the current colors.
            NoteSpanParser.refreshSystemColor(context, toolbar, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NoteSpanParser.applyEditLayoutStyle(toolbar, this);
        // Children are not clipped, because the overflow branch of layoutChildTitle_Sub can give
        // the title a negative top.
        setClipChildren(false);
        //title a11y
        setTitleViewAccessibilityHeading(toolbar.isAccessibilityHeadingEnabled());
        // false here means the message is skipped if one is already pending.
        if (toolbar.isTalkbackAutoFocusDefault()) {
            setTalkbackAutoFoucusDefaultView(false);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        NoteSpanParser.initAccessibilityNodeInfo(info);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        return super.onRequestSendAccessibilityEvent(child, event);
    }

    public void setRightButtonLoadingDrawableWidth(int width) {
        rightButton.setButtonLoadingDrawableWidth(width);
    }

    public void setRightButtonLoadingDrawableHeight(int height) {
        rightButton.setRightButtonLoadingDrawableHeight(height);
    }

    public void setLeftButtonTextAppearance(int appearance) {
        leftButton.setButtonAppearance(appearance);
    }

    public void setRightButtonTextAppearance(int appearance) {
        rightButton.setButtonAppearance(appearance);
    }

    public void setEditButtonMarqueeCount(int marqueeCount) {
        if(rightButton != null) {
            rightButton.setEditButtonMarqueeCount(marqueeCount);
        }
        if(leftButton != null) {
            leftButton.setEditButtonMarqueeCount(marqueeCount);
        }
    }

    public void setLeftButtonAlpha(float alpha) {
        leftButton.setAlpha(alpha);
    }

    public void setRightButtonAlpha(float alpha) {
        rightButton.setAlpha(alpha);
    }


    public void setLeftButtonText(CharSequence text) {
        setButtonText(true, text);
    }

    public void setRightButtonText(CharSequence text) {
        setButtonText(false, text);
    }

    public void setLeftButtonContentDescription(String contentDescription) {
        setButtonContentDescription(true, contentDescription);
    }

    public void setRightButtonContentDescription(String contentDescription) {
        setButtonContentDescription(false, contentDescription);
    }

    public void setLeftButtonVisibility(int visibility) {
        setButtonVisibility(true, visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        setButtonVisibility(false, visibility);
    }

    public void setLeftButtonEnable(boolean isEnable) {
        leftButton.setEnabled(isEnable);
    }

    public void setRightButtonEnable(boolean isEnable) {
        rightButton.setEnabled(isEnable);
    }

    public void setLeftButtonBackground(int resId) {
        leftButton.setButtonBackground(resId);
    }

    public void setRightButtonBackground(int resId) {
        rightButton.setButtonBackground(resId);
    }

    public void setLeftButtonClickListener(OnClickListener onClickListener) {
        setButtonClickListener(true, onClickListener);
    }

    public void setRightButtonClickListener(OnClickListener onClickListener) {
        setButtonClickListener(false, onClickListener);
    }

    public void setLeftButtonViewUIMode(int uiMode) {
        setCurMenuViewUIMode(true, uiMode);
    }

    public void setRightButtonViewUIMode(int uiMode) {
        setCurMenuViewUIMode(false, uiMode);
    }

    public int getLeftButtonViewUIMode() {
        return getEditBtnViewUIMode(true);
    }

    public int getEditBtnViewUIMode(boolean isLeft) {
        return isLeft ? leftButton.getEditBtnViewUIMode() : rightButton.getEditBtnViewUIMode();
    }

    public int getRightButtonViewUIMode() {
        return getEditBtnViewUIMode(false);
    }

    public void setLeftButtonTextColorState(ColorStateList color, boolean isSrcIcon) {
        leftButton.i(color, isSrcIcon);
    }

    public void setLeftButtonTextColor(@ColorInt int textColor) {
        setLeftButtonTextColorState(VViewUtils.generateStateListColorsByColor(textColor), false);
    }

    public void setRightButtonTextColorState(ColorStateList color, boolean isSrcIcon) {
        rightButton.i(color, isSrcIcon);
    }

    public CharSequence getLeftButtonText() {
        return leftButton.getButtonText();
    }

    public CharSequence getRightButtonText() {
        return rightButton.getButtonText();
    }

    public void setRightButtonTextColor(@ColorInt int textColor) {
        setRightButtonTextColorState(VViewUtils.generateStateListColorsByColor(textColor), false);
    }

    public void setFontScaleLevel_CenterTitle(int level) {
        if (centerTitle == null) return;
        centerTitle.setFontLimitedLevel(level);
    }

    public void setFontScaleLevel_CenterSubTitle(int level) {
        if (centerSubTitle == null) return;
        centerSubTitle.setFontLimitedLevel(level);
    }

    public void setFontScaleLevel_LeftButton(int level) {
        if (leftButton == null) return;
        leftButton.setFontLimitedLevel(level);
    }

    public void setFontScaleLevel_RightButton(int level) {
        if (rightButton == null) return;
        rightButton.setFontLimitedLevel(level);
    }

    private VEditButtonViewGroup getVEditButtonViewGroup(boolean isLeft) {
        return isLeft ? leftButton : rightButton;
    }

    public void setSecondTitleHorLineVisibility(boolean show) {
        if (showSecondTitleHorLine == show) return;
        showSecondTitleHorLine = show;
        invalidate();
    }

    /**
     * Takes a full color. Its alpha becomes both the maximum and the current line alpha. Example:
     * a color with alpha 128 sets both values to 128.
     */
    public void setHorLineMaxAlpha(int color) {
        secondTitleHorLineColor = color;
        horLineAlpha = Color.alpha(color);
        horLineMaxAlpha = horLineAlpha;
    }
    /**
     * 设置2行横线透明度
     *
     * @param factor 0～1对应百分比
     */
    public void setSecondTitleHorLineAlpha(float factor) {
        // Factors outside 0..1 are ignored. Example: a max alpha of 128 with factor 0.5 gives 64.
        // The view redraws only when the rounded alpha actually changes.
        if (factor < 0 || factor > 1) {
            return;
        }
        int newAlpha = Math.round(horLineMaxAlpha * factor);
        if (horLineAlpha == newAlpha) return;
        horLineAlpha = newAlpha;
        invalidate();
    }

    public void setSecondTitleHorLineColor(int color) {
        if (secondTitleHorLineColor == color) return;
        secondTitleHorLineColor = color;
        invalidate();
    }

    /**
     * 设置标题的无障碍标题属性
     */
    public void setTitleViewAccessibilityHeading(boolean isCheckedGlobal) {
        // Uses the platform call on API 28 and later. Older versions call
        // ViewCompat.setAccessibilityHeading by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setAccessibilityHeading(isCheckedGlobal);
        } else {
            VReflectionUtils.invokeStaticMethod("androidx.core.view.ViewCompat", "setAccessibilityHeading",
                    new Class[]{View.class, boolean.class}, new Object[]{this, isCheckedGlobal});
        }
    }

    private void requestLayoutNextFrame() {
        // A hidden layout does not queue anything.
        if(!VViewUtils.isVisibility(this)) return;
        // Posting to the next animation frame moves the request out of the current measure or
        // layout pass, so a fresh pass runs with the updated sizes.
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * 延迟发送talkback默认聚焦消息。
     *
     * @param postLowestPriority true时即使已有待处理的消息也重新发送。
     */
    public void setTalkbackAutoFoucusDefaultView(boolean postLowestPriority) {
        // With postLowestPriority false, a message already pending blocks this one. With true,
        // another delayed message is sent even while one is pending.
        if (!postLowestPriority && talkbackPending.get()) return;
        talkbackPending.set(true);
        handler.sendEmptyMsgDelayed(MSGTALKBACK, 200L, true);
    }

    /**
     * 延迟触发talkback 元素聚焦。
     */
    private void dealAccessibilityEnter() {
        // Runs from the delayed message. If auto focus is disabled or nothing has readable text,
        // the pending flag is just cleared. Otherwise the description is rebuilt first, so the
        // hover-enter event reaches a view that already carries its final text.
        if (!toolbar.isAutoFocusTalkbackEnabled()) {
            talkbackPending.set(false);
            return;
        }
        View defaultFousView = getFirstTalkbackView();
        if (defaultFousView == null) {
            talkbackPending.set(false);
            return;
        }
        // 重置状态
        talkbackPending.set(false);
        // 刷新子View的焦点与内容描述
        refreshTalkback();
        defaultFousView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * 移除talkback message。
     */
    public void removeTalkbackMessage() {
        handler.removeMessages(MSGTALKBACK);
    }

    /**
     * 设置包含自定义标题；如果设置 ，则无主标题语义，且副标题语义将被屏蔽。
     */
    private void refreshTalkback() {
        // Focus settings make this container the element that reads the title. The title view and
        // subtitle are not focusable, and the title view is not important for accessibility, while
        // both buttons stay focusable and important on their own.
        View firstTalkbackView = customTitleView != null ? customTitleView : centerTitle;
        VViewUtils.setFocusable(this, true);
        VViewUtils.setFocusable(firstTalkbackView, false);
        VViewUtils.setFocusable(centerSubTitle, false);
        VViewUtils.setFocusable(leftButton, true);
        VViewUtils.setFocusable(rightButton, true);
        VViewUtils.setImportantForAccessibility(leftButton, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        VViewUtils.setImportantForAccessibility(rightButton, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        VViewUtils.setImportantForAccessibility(firstTalkbackView, IMPORTANT_FOR_ACCESSIBILITY_NO);

        List<View> views = new ArrayList<>();
        // A custom title view supplies the only text. Otherwise the title and subtitle are read,
        // and any that are invisible or have no text are skipped.
        if (isViewValid(customTitleView)) {
            views.add(firstTalkbackView);
        } else if (isViewValid(centerTitle)) {
            views.add(centerTitle);
            views.add(centerSubTitle);
        }
        CharSequence des = "";
        for (int i = 0; i < VCollectionUtils.size(views); i++) {
            View view = (View) VCollectionUtils.getItem(views, i);
            if (!isViewValid(view)) continue;
            CharSequence view_des = VViewUtils.getTalkbackContentDes(view);
            if (VStringUtils.isEmpty("" + view_des)) continue;
            // Parts are joined with a comma. Example: title "Notes" and subtitle "3 selected" give
            // "Notes,3 selected". With no parts, the description is empty.
            des = VStringUtils.isEmpty("" + des) ? view_des : (des + "," + view_des);
        }
        VViewUtils.setContentDescription(this, des);
    }

    /**
     * 获取第一个当前可用于获取焦点的component。
     * 顺序：标题或自定义标题（返回自身） > 左按钮 > 右按钮
     */
    private View getFirstTalkbackView() {
        // Returns this container rather than the title view, because refreshTalkback puts the
        // title text on the container.
        if ((isViewValid(centerTitle) && !VStringUtils.isEmpty("" + VViewUtils.getTalkbackContentDes(centerTitle))) || isViewValid(customTitleView)) {
            return this;
        } else if (isViewValid(leftButton) && !VStringUtils.isEmpty("" + VViewUtils.getTalkbackContentDes(leftButton))) {
            return leftButton;
        } else if (isViewValid(rightButton) && !VStringUtils.isEmpty("" + VViewUtils.getTalkbackContentDes(rightButton))) {
            return rightButton;
        }
        return null;
    }

    @Override
    public void processMessage(Message msg) {
        // The only message handled. Any other message is ignored.
        if (msg.what == MSGTALKBACK) {
            dealAccessibilityEnter();
        }
    }

    @Override
    public void setMyDynamicColor() {
        // Both colors are fetched before the isFollowSystemColor check. They are applied only when
        // the toolbar follows the system color.
        int primaryColor = VThemeIconUtils.getMyDynamicColorByType(
                context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        int subtitleColor = VThemeIconUtils.getMyDynamicColorByType(
                context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_70);
        if (!toolbar.isFollowSystemColor()) {
            return;
        }
        setCenterTitleTextColorFinal(ColorStateList.valueOf(primaryColor));
        VViewUtils.setTextColor(centerSubTitle, subtitleColor);
    }

    @Override
    public void setMyDynamicColorNightMode() {
        int subtitleColor = VThemeIconUtils.getMyDynamicColorByType(
                context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_50);
        if (!toolbar.isFollowSystemColor()) {
            return;
        }
        // In night mode, the title keeps its resource color and only the subtitle takes the
        // dynamic neutral color.
        int primaryColor = VResUtils.getColor(context, titleColorRes);
        setCenterTitleTextColorFinal(ColorStateList.valueOf(primaryColor));
        VViewUtils.setTextColor(centerSubTitle, subtitleColor);
    }

    @Override
    public void setSystemColorRom13AndLess(float colorDel) {
        if (toolbar.isFollowSystemColor()) {
            int primaryColor = VResUtils.getColor(context, titleColorRes);
            setCenterTitleTextColorFinal(ColorStateList.valueOf(primaryColor));
        }
        // The subtitle is reset to subTitleColorRes even when the toolbar does not follow system
        // colors. Only the title color depends on that flag.
        VViewUtils.setTextColorResId(centerSubTitle, subTitleColorRes);
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColors) {
        if (toolbar.isFollowSystemColor()) {
            int primaryColor = VResUtils.getColor(context, titleColorRes);
            setCenterTitleTextColorFinal(ColorStateList.valueOf(primaryColor));
        }
        VViewUtils.setTextColorResId(centerSubTitle, subTitleColorRes);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColors) {
        if (toolbar.isFollowSystemColor()) {
            int primaryColor = VResUtils.getColor(context, titleColorRes);
            setCenterTitleTextColorFinal(ColorStateList.valueOf(primaryColor));
        }
        VViewUtils.setTextColorResId(centerSubTitle, subTitleColorRes);
    }

    /**
     * Restores the resource-based colors, following the same rule: the title changes only when
     * following the system color, and the subtitle always does.
     */
    @Override
    public void setViewDefaultColor() {
        if (toolbar.isFollowSystemColor()) {
            int titleColor = VResUtils.getColor(context, titleColorRes);
            setCenterTitleTextColorFinal(ColorStateList.valueOf(titleColor));
        }
        VViewUtils.setTextColorResId(centerSubTitle, subTitleColorRes);
    }
}
