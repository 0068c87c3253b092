/*
 * EditText in which a zero-width space (U+200B) marks a command, drawn through AICommandSpan as an
 * AICommandTagView chip in place of that character. It keeps the caret from landing before a
 * marker and consumes touches on the chip, optionally toggling a nested scroll view. When the text
 * is only the marker, it paints the hint beside the chip, and it tells accessibility the text with
 * markers replaced by the command name. Scrolling to the caret goes through a ScrollListener,
 * which may adjust ScrollParams for one pre-draw pass and computes the target. Action-mode events
 * go to an optional ActionModeListener.
 */
package com.vivo.aiwriter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vivo.aiwriter.R;
import com.vivo.aiwriter.bean.ConfigBean;
import com.vivo.aiwriter.util.ReflectUtils;

import com.torviria.core.utils.VReflectionUtils;

import widget.ScrollTarget;

import scroll.NestedScrollViewToggleListener;

import util.DensityUtils;
import utils.DeviceUtil2;
import utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AICreationInputBox extends EditText {
    /**
     * Reused on every draw of the hint. It is copied from the text paint, then recolored.
     */
    private TextPaint hintPaint = new TextPaint();
    private AICommandTagView aiCommandTagView;
    private ActionModeListener actionModeListener;
    private NestedScrollViewToggleListener nestedScrollListener;

    private ScrollListener scrollListener;

    /**
     * Live scroll settings read by bringPointIntoView.
     */
    private ScrollParams scrollParams = new ScrollParams();
    /**
     * Snapshot taken in onPreDraw before the listener changes scrollParams, and restored after the
     * pass.
     */
    private ScrollParams lastScrollParams = new ScrollParams();
    /**
     * Filled by ScrollListener.computeScrollTarget. With no listener set, it keeps its previous
     * values.
     */
    private ScrollTarget scrollTarget = new ScrollTarget();
    /**
     * Looked up by reflection in the constructor. It stays null if the lookup fails.
     */
    private Method preDrawMethod;

    /**
     * SRC_ATOP keeps each drawable's shape but paints it in the selected-command color. It is used
     * for the chip icon and arrow.
     */
    private final PorterDuffColorFilter selectedTextFilter;

    /**
     * Created lazily by ellipsize and reused afterwards.
     */
    private Paint measurePaint;

    public AICreationInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupActionModeCallback();
        setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                // Text-changed events from the box itself are dropped before they reach
                // accessibility services. Events from other hosts pass through unchanged.
                if (host == AICreationInputBox.this
                        && event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
                    return;
                }
                super.onInitializeAccessibilityEvent(host, event);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (host != AICreationInputBox.this) {
                    return;
                }
                AICommandSpan[] spans =
                        AICreationInputBox.this.getEditableText().getSpans(
                                0, AICreationInputBox.this.length(), AICommandSpan.class);
                // Name of the first command span. It is empty when there is no span or the span
                // has no config.
                String cmdName = spans.length > 0 ? spans[0].config != null ? spans[0].config.getName() : "" : "";
                String text = getText().toString();
                String hint = getHint().toString();
                String newText = TextUtils.isEmpty(text)
                        ? hint
                        : TextUtils.equals("\u200B", text)
                        ? cmdName
                        : text.replace("\u200B", cmdName);
                info.setText(newText);
                info.setContentDescription(newText);
            }
        });
        selectedTextFilter = new PorterDuffColorFilter(
                context.getResources().getColor(R.color.ai_selected_cmd_text_color, context.getTheme()),
                PorterDuff.Mode.SRC_ATOP);
        try {
            preDrawMethod = ReflectUtils.findMethod(TextView.class, "unregisterForPreDraw", null);
        } catch (Exception ex) {
            Logger.e("AICreationInputBox", "AICreationInputBox: unregisterForPreDraw not found", ex);
        }
    }

    private void setupActionModeCallback() {
        // One callback serves both the insertion and selection menus. Without a listener, create
        // and prepare return true so the menu still shows, and item clicks return false so the
        // callback does not claim them.
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return actionModeListener != null ? actionModeListener.onCreateActionMode(mode, menu) : true;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return actionModeListener != null ? actionModeListener.onPrepareActionMode(mode, menu) : true;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return actionModeListener != null ? actionModeListener.onActionItemClicked(mode, item) : false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (actionModeListener != null) {
                    actionModeListener.onDestroyActionMode(mode);
                }
            }
        };
        this.setCustomInsertionActionModeCallback(callback);
        this.setCustomSelectionActionModeCallback(callback);
    }

    /**
     * The checks run in order and each early exit returns false: auto-scroll off, offset past the
     * end of the text, a layout pending (unless realTime), no focus (unless ignoreFocus), no
     * layout yet (unless realTime). Only then is the target computed and applied. Reflection
     * failures are thrown to bringPointIntoViewSafe.
     */
    private boolean bringPointIntoViewInternal(int offset, boolean autoRevertDefer,
            boolean animated, boolean ignoreFocus, boolean realTime, boolean isImportant, float zoom, int count) throws IllegalAccessException, NoSuchFieldException {
        if (!scrollParams.autoScrollEnabled) {
            Logger.i("AICreationInputBox", "bringPointIntoViewInternal: autoScroll not enabled");
            return false;
        }
        if (offset > length()) {
            Logger.i("AICreationInputBox", "bringPointIntoViewInternal: wrong offset = " + offset + ", length = " + length());
            return false;
        }
        if (isLayoutRequested() && !realTime) {
            // While a layout is pending, the offset is written into TextView's private
            // mDeferScroll so TextView scrolls to it once layout finishes.
            Field mDeferScrollField = TextView.class.getDeclaredField("mDeferScroll");
            mDeferScrollField.setAccessible(true);
            mDeferScrollField.set(this, Integer.valueOf(offset));
            Logger.i("AICreationInputBox", "bringPointIntoViewInternal: should defer scroll");
            return false;
        }
        if (!ignoreFocus && !hasFocus()) {
            Logger.i("AICreationInputBox", "bringPointIntoView: no focus");
            return false;
        }
        if (getLayout() == null && !realTime) {
            Logger.i("AICreationInputBox", "bringPointIntoViewInternal: layout null");
            return false;
        }
        if (scrollListener != null) {
            scrollListener.computeScrollTarget(this, offset, scrollTarget);
        }
        boolean success = false;
        // Scrolls only when the target differs from the current position, so repeated calls for
        // the same target report false.
        if (scrollTarget.scrollX != getScrollX() || scrollTarget.scrollY != getScrollY()) {
            scrollTo(scrollTarget.scrollX, scrollTarget.scrollY);
            success = true;
        }
        // The rectangle request lets ancestor views scroll as well. It runs only for important
        // calls, when the box is focused or focus is ignored.
        if (isImportant && (ignoreFocus || isFocused())) {
            if (requestRectangleOnScreen(scrollTarget.targetRect, autoRevertDefer)) {
                success = true;
            }
        }
        Logger.i("AICreationInputBox", "bringPointIntoViewInternal: return " + success);
        return success;
    }

    /**
     * A touch hits the chip only when its character offset lies on the first line and the point is
     * inside the chip's visible width and its height plus 10px of slack. getLayout must already be
     * non-null.
     */
    private boolean isTouchOnCommandTag(int x, int y) {
        int pos = getOffsetForPosition(x, y);
        int lineStart = getLayout().getLineStart(0);
        int lineEnd = getLayout().getLineEnd(0);
        return aiCommandTagView != null && pos >= lineStart && pos <= lineEnd
                && x < aiCommandTagView.getVisibleWidth() && y < aiCommandTagView.getHeight() + 10;
    }

    /**
     * When the text is wider than availableWidth minus horizontal padding, it drops the last
     * character until the text fits that width less the ellipsis, then appends "…". For example,
     * 862px available, 20px padding on each side and a 12px ellipsis leave 810px for the text.
     * Null text or a non-positive width returns the input unchanged.
     */
    private CharSequence ellipsize(CharSequence source, int availableWidth) {
        if (source == null || availableWidth <= 0) {
            return source;
        }

        if (measurePaint == null) {
            measurePaint = new Paint();
        }
        measurePaint.setTextSize(getTextSize());
        float width = measurePaint.measureText(source.toString());
        float actualWidth = measurePaint.measureText("…");
        if (width > availableWidth - getPaddingLeft() - getPaddingRight()) {
            int ellipsisWidth = (int) (availableWidth - getPaddingLeft() - getPaddingRight() - actualWidth);
            // The loop also stops at empty text, so the shortest possible result is "…" alone.
            while (measurePaint.measureText(source, 0, source.length()) > ellipsisWidth && source.length() > 0) {
                source = source.subSequence(0, source.length() - 1);
            }
            source += "…";
        }
        return source;
    }

    public boolean bringPointIntoViewSafe(int offset, boolean autoRevertDefer,
            boolean animated, boolean ignoreFocus, boolean realTime, boolean isImportant, float sensitivity, int tolerance) {
        try {
            return bringPointIntoViewInternal(offset, autoRevertDefer, animated, ignoreFocus, realTime, isImportant, sensitivity, tolerance);
        } catch (Exception e) {
            Logger.e("AICreationInputBox", "bringPointIntoView: ", e);
        }
        // Reached only when the internal path threw. It falls back to TextView's own scroll.
        return super.bringPointIntoView(offset);
    }

    @Override
    public boolean bringPointIntoView(int offset) {
        // Every framework request uses the current ScrollParams for ignoreFocus and realTime, and
        // always asks for the rectangle request.
        return bringPointIntoViewSafe(offset, true, true, scrollParams.ignoreFocus,
                scrollParams.realTime, true, 1.0f, 0);
    }

    /**
     * Creates the chip once and restyles it on each call. In the new UI style, a call with no name
     * and no icon hides the icon and text and uses the empty-command background with an
     * ai_cmd_arrow_color arrow. Any other call shows both and tints the icon and arrow with the
     * selected color. The chip is then measured within 1000px each way and laid out at the origin,
     * which gives it a size for getVisibleWidth and AICommandSpan.
     */
    public AICommandTagView buildCommandTagView(String configName, Drawable icon) {
        if (aiCommandTagView == null) {
            aiCommandTagView = new AICommandTagView(getContext());
        }
        if (DeviceUtil2.isNewUiStyle()) {
            if (TextUtils.isEmpty(configName) && icon == null) {
                Logger.i("AICreationInputBox", "getCommandTagView = all is null");

                // 名称不显示
                aiCommandTagView.tagIcon.setVisibility(GONE);
                aiCommandTagView.tagContent.setVisibility(GONE);

                VReflectionUtils.setNightMode(aiCommandTagView.tagLayout, 0);
                aiCommandTagView.tagLayout.setBackground(
                        ContextCompat.getDrawable(getContext(), R.drawable.ai_no_cmd_tag_bg));

                aiCommandTagView.tagArrow.setColorFilter(
                        getContext().getResources().getColor(
                                R.color.ai_cmd_arrow_color, getContext().getTheme()),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                if (icon != null) {
                    // The filter is set on the caller's drawable itself.
                    icon.setColorFilter(selectedTextFilter);
                    aiCommandTagView.tagIcon.setImageDrawable(icon);
                }

                aiCommandTagView.tagIcon.setVisibility(VISIBLE);
                aiCommandTagView.tagContent.setVisibility(VISIBLE);

                aiCommandTagView.tagLayout.setBackground(
                        ContextCompat.getDrawable(getContext(), R.drawable.ai_cmd_tag_bg));

                aiCommandTagView.tagArrow.setColorFilter(selectedTextFilter);
            }
        } else {
            if (icon != null) {
                icon.setColorFilter(selectedTextFilter);
                aiCommandTagView.tagIcon.setImageDrawable(icon);
            }
        }
        aiCommandTagView.tagContent.setText(configName);
        aiCommandTagView.measure(
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        aiCommandTagView.layout(0, 0,
                aiCommandTagView.getMeasuredWidth(),
                aiCommandTagView.getMeasuredHeight());
        return aiCommandTagView;
    }

    /**
     * True when the text at offset starts with tag. Bounds are checked first so substring cannot
     * throw near the end of the text or on a negative offset.
     */
    public boolean isTagAt(Spannable spannable, int offset, String tag) {
        return offset >= 0
                && offset + tag.length() <= spannable.toString().length()
                && tag.equals(spannable.toString().substring(offset, offset + tag.length()));
    }

    public AICommandTagView getAiCommandTagView() {
        return aiCommandTagView;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A lone marker counts as empty. The hint is drawn by hand beside the chip, since EditText
        // only shows its own hint when the text is empty.
        if ("\u200B".equals(getText().toString())) {
            hintPaint.set(getPaint());
            hintPaint.setColor(getContext().getResources().getColor(R.color.ai_input_hint_color, null));
            float startX;
            // For right-to-left text, the hint ends 2dp before the chip at the right, or starts at
            // 0 if it does not fit. For example, with width 1000, padding 20, chip 138, gap 6 and
            // hint 300, it starts at 1000 - 20 - 138 - 300 - 6 = 536.
            if (getLayout().isRtlCharAt(0)) {
                float hintWidth = StaticLayout.Builder
                        .obtain(getHint(), 0, getHint().length(), hintPaint, getWidth())
                        .build().getLineWidth(0);
                if (hintWidth > getWidth() - getPaddingRight()
                        - aiCommandTagView.getVisibleWidth() - DensityUtils.dp2px(getContext(), 2)) {
                    startX = 0;
                } else {
                    startX = getWidth() - getPaddingRight() - aiCommandTagView.getVisibleWidth()
                            - hintWidth - DensityUtils.dp2px(getContext(), 2);
                }
            } else {
                // For left-to-right text, the hint starts 2dp after the chip.
                startX = aiCommandTagView.getVisibleWidth() + DensityUtils.dp2px(getContext(), 2);
            }
            // For example, a width of 1000 and a tag of 138 pass 862px, from which ellipsize
            // removes the padding.
            int allowedWidth = getWidth() - aiCommandTagView.getVisibleWidth();
            canvas.drawText(ellipsize(getHint(), allowedWidth).toString(),
                    startX, getBaseline(), hintPaint);
        }
    }

    /**
     * When a listener is set, it may change scrollParams for this pass only, during which TextView
     * may call bringPointIntoView. The saved copy is restored afterwards so the change does not
     * persist.
     */
    @Override
    public boolean onPreDraw() {
        if (scrollListener != null) {
            lastScrollParams.copyFrom(scrollParams);
            scrollListener.onScrollParamsChanged(scrollParams);
        }
        boolean result = super.onPreDraw();
        scrollParams.copyFrom(lastScrollParams);
        return result;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // A selection starting on a marker is pushed one character right so the caret never sits
        // before the chip. For example, (0,0) becomes (1,1) and (0,5) stays (1,5).
        if (isTagAt(getText(), selStart, "\u200B")) {
            Logger.i("AICreationInputBox", "<onSelectionChanged> isBeforeSpecificTag " +
                    "aiCommandTagView=" + aiCommandTagView);
            setSelection(selStart + 1, selEnd > selStart + 1 ? selEnd : selStart + 1);
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the nested scroll view is toggling, every touch is consumed.
        if (nestedScrollListener != null && nestedScrollListener.isToggling()) {
            Logger.i("AICreationInputBox", "onTouchEvent: " + nestedScrollListener.isToggling());
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();

        // On a down that hits the chip while DensityUtils.isFastClick(500) reports false, the
        // nested scroll view toggles if it allows it.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !DensityUtils.isFastClick(500)
                && isTouchOnCommandTag(x, y)) {
            if (nestedScrollListener != null && nestedScrollListener.canToggle()) {
                nestedScrollListener.toggle();
            }
        }

        boolean clickAiCommandTagView = isTouchOnCommandTag(x, y);
        Logger.i("AICreationInputBox", "onTouchEvent: clickAiCommandTagView = " + clickAiCommandTagView);
        // Every event on the chip is consumed, so the EditText never moves the caret or opens
        // menus there.
        if (clickAiCommandTagView) {

            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Logger.i("AICreationInputBox", "startActionMode: " + "onStartActionModeListener=" + actionModeListener);
        if (actionModeListener != null) {
            actionModeListener.onActionModeStarting();
        }
        // The mode may be null if none was started. The listener gets it either way.
        ActionMode mode = super.startActionMode(callback, type);
        if (actionModeListener != null) {
            actionModeListener.onActionModeStarted(mode);
        }
        return mode;
    }

    public void setOnActionModeChangeListener(ActionModeListener listener) {
        this.actionModeListener = listener;
    }

    public void setOnNestedScrollViewToggleListener(NestedScrollViewToggleListener listener) {
        this.nestedScrollListener = listener;
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ActionModeListener {
        void onActionModeStarting();
        default void onActionModeStarted(ActionMode mode) {}
        void onDestroyActionMode(ActionMode mode);

        default boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        default boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        default boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    }

    public interface ScrollListener {
        void onScrollParamsChanged(ScrollParams params);
        void computeScrollTarget(AICreationInputBox inputBox, int offset, ScrollTarget result);
    }

    /**
     * Defaults: auto-scroll on, focus required, and scrolling deferred while a layout is pending.
     */
    public static class ScrollParams {
        public boolean autoScrollEnabled = true;
        public boolean ignoreFocus;
        public boolean realTime;

        public void copyFrom(ScrollParams params) {
            // Null leaves all current values unchanged.
            if (params == null) {
                return;
            }
            this.autoScrollEnabled = params.autoScrollEnabled;
            this.ignoreFocus = params.ignoreFocus;
            this.realTime = params.realTime;
        }

        public void setIgnoreFocus(boolean ignoreFocus) {
            this.ignoreFocus = ignoreFocus;
        }

        @Override
        public String toString() {
            return "ScrollParams{" +
                    "autoScrollEnabled=" + autoScrollEnabled +
                    ", ignoreFocus=" + ignoreFocus +
                    ", realTime=" + realTime +
                    '}';
        }
    }

    /**
     * Replaces its characters with the chip. getSize reserves the chip's visible width so the
     * following text starts after it, and draw paints the chip at the span's x.
     */
    public static class AICommandSpan extends ReplacementSpan {
        public AICommandTagView commandTagView;
        public final ConfigBean config;

        public AICommandSpan(ConfigBean config, AICommandTagView commandTagView) {
            this.commandTagView = commandTagView;
            this.config = config;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return this.commandTagView.getVisibleWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            if (this.commandTagView != null) {
                canvas.save();
                // Only the horizontal offset is applied. save and restore keep the translation
                // from affecting later drawing.
                canvas.translate(x, 0);
                this.commandTagView.draw(canvas);
                canvas.restore();
            }
        }
    }
}
