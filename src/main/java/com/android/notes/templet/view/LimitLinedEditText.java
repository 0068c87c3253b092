/*
 * An EditText that caps its visible text at a set number of lines. Text that does not fit is kept
 * in pendingOverflowText, and getFullString appends it back. Each text change first runs
 * handleTextLimit, which trims or refills the text and may show a throttled toast, then
 * setSymbolSpan, which rebuilds the symbol, comma and color spans. When the view's bounds change,
 * onLayout posts a re-split of the full text at the new width. Limiting stays off until
 * setLimitLines enables it. bringPointIntoView is replaced by a copy of TextView's scrolling logic
 * that reads and writes TextView's private fields through ReflectUtils.
 */
package com.android.notes.templet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.R;
import com.android.notes.templet.SymbolUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.TextStyleUtils;
import com.android.notes.utils.DelayedRunner;
import com.android.notes.utils.StatisticsUtils;

import host.EditorMarker;
import com.android.notes.templet.span.SymbolSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class LimitLinedEditText extends EditText {

    /**
     * Minimum gap in ms since the last scroll for a scroll to be animated rather than jumped;
     * after each scroll it is replaced by TextStyleUtils.getScrollDuration().
     */
    private int scrollDuration = 250;
    /**
     * Read only when limitEnabled is true, both by setLimitedText and by handleTextLimit.
     */
    private int maxLines = 2;
    private long lastToastTime;
    private boolean initialEnabled = true;
    private boolean limitEnabled = false;
    private boolean editing = false;
    /**
     * These three flags decide which span passes setSymbolSpan runs on each text change.
     */
    private boolean symbolSpansEnabled = false;
    private boolean commaSpansEnabled = false;
    private boolean colorSpansEnabled = false;
    /**
     * True when the hosting Context is an EditorMarker; the view then refuses to act as a text
     * editor and gives the IME no InputConnection.
     */
    private boolean readOnly = false;
    private int symbolSpanColor;
    private ForegroundDrawer foregroundDrawer;
    private int symbolSpanSize;
    private int commaSpanSize;
    /**
     * The tail of the full text cut off by setLimitedText; it is empty when everything fits within
     * maxLines.
     */
    private String pendingOverflowText = "";
    /**
     * Reused across calls so bringPointIntoViewInternal does not allocate a Rect on each scroll.
     */
    private Rect tempRect;
    /**
     * True only while requestRectangleOnScreen runs inside bringPointIntoViewInternal.
     */
    private boolean requestingRect;
    private Toast overflowToast;
    /**
     * Set for 50 ms after handleTextLimit trims text, so a deletion in that window does not pull
     * pendingOverflowText back in.
     */
    boolean overflowing = false;

    public LimitLinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LimitLinedEditText(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initialize(context);
    }

    /**
     * Scrolls so that the character at offset is visible and returns whether any scroll happened.
     * It computes a target scrollX and scrollY from the line's bounds and the paragraph alignment,
     * then either animates through TextView's Scroller or jumps there.
     */
    @SuppressWarnings("RedundantCast")
    private boolean bringPointIntoViewInternal(int offset, boolean endOfSelection, boolean ignoreRegionThatFitsOnScreen, float verticalKoeff) throws IllegalAccessException, NoSuchFieldException {
        // Before layout has run, the offset is stored in TextView's mDeferScroll, so the scroll
        // happens once layout completes.
        if (isLayoutRequested()) {
            ReflectUtils.setField(this, TextView.class, "mDeferScroll", offset);
            LogUtils2.debug("LimitLinedEditText", "bringPointIntoViewInternal: should defer scroll");
            return false;
        }
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForOffset(offset);
        int ih0 = line;
        Editable buffer = getText();
        // If offset sits at the end of a replacement span that starts on an earlier line, the
        // span's last character and that earlier line are used instead. For example, a span
        // covering 10 to 15 with offset 15: offset becomes 14 and the line becomes the span's
        // start line.
        ReplacementSpan[] spans = buffer.getSpans(offset, offset, ReplacementSpan.class);
        int length = spans.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            ReplacementSpan span = spans[index];
            int spanStart = buffer.getSpanStart(span);
            int spanEnd = buffer.getSpanEnd(span);
            int otherLinenumber = layout.getLineForOffset(spanStart);
            if (spanEnd == offset && otherLinenumber != line) {
                LogUtils2.debug("LimitLinedEditText", "bringPointIntoViewInternal: offset should be refined");
                int offset2 = Math.max(spanStart, spanEnd - 1);
                ih0 = otherLinenumber;
                offset = offset2;
                break;
            }
            index++;
        }

        int i2 = 0;
        int ix;
        // ordinals 3 and 4 are the hidden ALIGN_LEFT and ALIGN_RIGHT constants
        switch (layout.getParagraphAlignment(ih0).ordinal()) {
            // ix is the direction to anchor horizontally: 1 keeps the left edge, -1 keeps the
            // right edge, 0 centers.
            case 0:
                ix = layout.getParagraphDirection(ih0);
                break;
            case 1:
                ix = -layout.getParagraphDirection(ih0);
                break;
            case 3:
                ix = 1;
                break;
            case 4:
                ix = -1;
                break;
            default:
                ix = 0;
                break;
        }

        Class<?>[] clsArr = new Class[2];
        clsArr[0] = int.class;
        boolean z = true;
        clsArr[1] = boolean.class;
        if (ix <= 0) {
            z = false;
        }
        // Calls the two-argument getPrimaryHorizontal by reflection; the boolean is true only when
        // ix is positive. The result may come back as a Float or an Integer; null leaves h2 at 0.
        Object ret = ReflectUtils.invokeMethod(layout, "getPrimaryHorizontal", clsArr, new Object[]{Integer.valueOf(offset), Boolean.valueOf(z)});
        int h2 = 0;
        if (ret instanceof Float) {
            h2 = (int) ((Float) ret).floatValue();
        } else if (ret != null) {
            h2 = (Integer) ret;
        }
        // h1 and h1below are the line's top and bottom, h0 and h3 its left and right edges, and h4
        // the full text height.
        int h1 = layout.getLineTop(ih0);
        int h1below = layout.getLineTop(ih0 + 1);
        int h0 = (int) Math.floor((double) layout.getLineLeft(ih0));
        int h3 = (int) Math.ceil((double) layout.getLineRight(ih0));
        int h4 = layout.getHeight();

        // ih1 and ih2 are the visible content width and height, with padding excluded.
        int ih1 = ((getRight() - getLeft()) - getCompoundPaddingLeft()) - getCompoundPaddingRight();
        int ih2 = ((getBottom() - getTop()) - getExtendedPaddingTop()) - getExtendedPaddingBottom();
        boolean z2 = Boolean.TRUE.equals(ReflectUtils.getFieldValue(this, "mHorizontallyScrolling", boolean.class));
        // Without horizontal scrolling, a line wider than the view has its right edge pulled in to
        // the cursor or to one view-width past the left edge, whichever is larger.
        if (!z2 && h3 - h0 > ih1 && h3 > h2) {
            h3 = Math.max(h2, h0 + ih1);
        }
        // Slack is half the line height, capped at a quarter of the view. For example, a 40 px
        // line in a 100x200 view gives grav = min(20, 25) = 20 and hslack = min(20, 50) = 20.
        int dy = h1below - h1;
        int grav = dy / 2;
        int hslack = grav;
        int grav2 = ih2 / 4;
        if (grav > grav2) {
            grav = grav2;
        }
        int grav3 = ih1 / 4;
        if (hslack > grav3) {
            hslack = grav3;
        }
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // The order matters: the two slack checks run first, then the scroll is kept from passing
        // the bottom of the text, and the final check keeps it from going above 0.
        if (h1 - scrollY < grav) {
            scrollY = h1 - grav;
        }
        if (h1below - scrollY > ih2 - grav) {
            scrollY = h1below - (ih2 - grav);
        }
        if (h4 - scrollY < ih2) {
            scrollY = h4 - ih2;
        }
        if (0 - scrollY > 0) {
            scrollY = 0;
        }
        // For left or right anchoring, the cursor is kept at least hslack away from both visible
        // edges before the line edges are applied.
        if (ix != 0) {
            if (h2 - scrollX < hslack) {
                scrollX = h2 - hslack;
            }
            if (h2 - scrollX > ih1 - hslack) {
                scrollX = h2 - (ih1 - hslack);
            }
        }
        if (ix < 0) {
            if (h0 - scrollX > 0) {
                i2 = h0;
            } else {
                i2 = scrollX;
            }
            if (h3 - i2 < ih1) {
                i2 = h3 - ih1;
            }
            scrollX = i2;
        } else if (ix > 0) {
            if (h3 - scrollX < ih1) {
                scrollX = h3 - ih1;
            }
            if (h0 - scrollX > 0) {
                i2 = h0;
            } else {
                i2 = scrollX;
            }
            scrollX = i2;
        } else if (h3 - h0 <= ih1) {
            scrollX = h0 - ((ih1 - (h3 - h0)) / 2);
        } else if (h2 > h3 - hslack) {
            scrollX = h3 - ih1;
        } else if (h2 < h0 + hslack) {
            scrollX = h0;
        } else if (h0 > scrollX) {
            scrollX = h0;
        } else if (h3 < scrollX + ih1) {
            scrollX = h3 - ih1;
        } else {
            if (h2 - scrollX < hslack) {
                scrollX = h2 - hslack;
            }
            if (h2 - scrollX > ih1 - hslack) {
                scrollX = h2 - (ih1 - hslack);
            }
        }

        // TextView's private Scroller and the time of its last scroll, read by reflection.
        Scroller scroller = (Scroller) ReflectUtils.getFieldValue(this, "mScroller", Scroller.class);
        long mLastScroll = (Long) ReflectUtils.getFieldValue(this, "mLastScroll", long.class);

        boolean scrolled;
        if (scrollX == getScrollX() && scrollY == getScrollY()) {
            scrolled = false;
        } else {
            if (scroller == null) {
                scrollTo(scrollX, scrollY);
            } else {
                long duration = AnimationUtils.currentAnimationTimeMillis() - mLastScroll;
                int dx = scrollX - getScrollX();
                int dy2 = scrollY - getScrollY();
                int d = TextStyleUtils.getScrollDuration();
                // If more than scrollDuration ms have passed since the last scroll, the scroll is
                // animated; otherwise any running animation is aborted and the view jumps straight
                // there.
                if (duration > scrollDuration) {
                    scroller.startScroll(getScrollX(), getScrollY(), dx, dy2, d);
                    awakenScrollBars(scroller.getDuration());
                    invalidate();
                } else {
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    scrollBy(dx, dy2);
                }
                long mLastScroll2 = AnimationUtils.currentAnimationTimeMillis();
                scrollDuration = d;
                ReflectUtils.setFieldValue(this, "mLastScroll", mLastScroll2);
            }
            scrolled = true;
        }
        // Also asks ancestors to show a 4 px wide strip around the cursor. The strip runs from
        // h1below minus dy*verticalKoeff down to h1below, so a verticalKoeff of 1.0 covers the
        // whole line height.
        if (ignoreRegionThatFitsOnScreen || isFocused()) {
            if (tempRect == null) {
                tempRect = new Rect();
            }
            tempRect.set(h2 - 2, (int) (h1below - dy * verticalKoeff), h2 + 2, h1below);
            ReflectUtils.invokeMethod(this, "convertFromViewportToContentCoordinates", new Class[]{Rect.class}, new Object[]{tempRect});
            tempRect.offset(getScrollX(), getScrollY());
            requestingRect = true;
            scrolled |= requestRectangleOnScreen(tempRect, endOfSelection);
            requestingRect = false;
        }
        return scrolled;
    }

    /**
     * A Toast is created only on the main looper. handleTextLimit calls this again, so a view
     * built on another thread can get its toast later.
     */
    private void initialize(Context context) {
        if (overflowToast == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                overflowToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            }
        }
        readOnly = (getContext() instanceof EditorMarker);
        if (readOnly) {
            setTextIsSelectable(true);
        }
    }

    private void resetOverflow() {
        overflowing = false;
    }

    private void reapplyFullText() {
        setLimitedText(new SpannableString(getFullString()), "");
    }

    /**
     * Called with lengthAfter as after. A pure deletion while not overflowing re-lays out the
     * visible text plus the pending tail, so hidden text flows back up.
     */
    private void handleTextLimit(int start, int after, int before) {
        if (!limitEnabled) {
            return;
        }
        if (after == 0 && !overflowing && !TextUtils.isEmpty(pendingOverflowText)) {
            setLimitedText(new SpannableString(getText()), pendingOverflowText);
            return;
        }
        // When the text exceeds maxLines, a newline just before the cursor selects the max-line
        // message; anything else selects the content-limit message and reports a statistics event.
        if (getLineCount() > maxLines) {
            initialize(getContext());
            int cursor = getSelectionEnd();
            int position = cursor - 1;
            if (position >= 0 && TextUtils.equals(getText().toString().substring(position, cursor), "\n")) {
                if (this.overflowToast != null) {
                    this.overflowToast.setText(R.string.max_line_toast);
                }
            } else if (this.overflowToast != null) {
                this.overflowToast.setText(R.string.out_of_max_content_tips);
                StatisticsUtils.reportEvent("040|105|1|7", true, "type", "1");
            }
            // The toast appears only while setEditState(true) is in effect.
            if (this.overflowToast != null && editing) {
                showToastThrottled(overflowToast);
            }
            if (position >= 0) {
                overflowing = true;
                DelayedRunner.postDelayed(() -> resetOverflow(), 50);

                // overflowLength = max(1, (cursor - 100*max(1,maxLines)) / 2). With maxLines 2:
                // cursor 150 gives (150-200)/2 = -25, so 1 char is removed; cursor 500 removes 150
                // chars ending at the cursor.
                int len = Math.max(1, maxLines);
                int fails = 100;
                int overflows = fails * len;
                // keep cursor position, won't auto jump to the end
                int overflowLength = Math.max(1, (cursor - overflows) / 2);
                setTextKeepStatus(getText().replace(cursor - overflowLength, cursor, ""));
            }
        }
    }

    /**
     * Shows at most one toast every 2 s. Math.abs also lets a toast through when the clock has
     * moved backwards.
     */
    private void showToastThrottled(Toast toast) {
        if (toast != null) {
            long currentTime = System.currentTimeMillis();
            if (Math.abs(currentTime - lastToastTime) > 2000) {
                toast.show();
                lastToastTime = currentTime;
            }
        }
    }

    /**
     * Rebuilds spans from scratch on each call by removing the old ones first. Symbol spans go on
     * a line-end symbol that sits just before each newline, and on the last character.
     */
    private void setSymbolSpan(CharSequence text) {
        if (symbolSpansEnabled && text.length() > 0) {
            SymbolSpan[] symbolSpans = getText().getSpans(0, getText().length(),
                    SymbolSpan.class);
            for (SymbolSpan span : symbolSpans) {
                getText().removeSpan(span);
            }
            Matcher matcher = Pattern.compile("\n").matcher(text.toString());
            while (matcher.find()) {
                int end = matcher.start();
                int begin = end - 1;
                if (begin >= 0 && SymbolUtils.isLineEndSymbol(text.charAt(begin))) {
                    SymbolSpan span = new SymbolSpan(getTextSize(), symbolSpanSize);
                    getText().setSpan(span, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (SymbolUtils.isLineEndSymbol(text.charAt(text.length() - 1))) {
                SymbolSpan span = new SymbolSpan(getTextSize(), symbolSpanSize);
                getText().setSpan(span, text.length() - 1, text.length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (commaSpansEnabled && text.length() > 0) {
            // When symbol spans are on, the old spans were already cleared above and the new
            // line-end spans must stay, so nothing is removed here.
            SymbolSpan[] symbolSpans = symbolSpansEnabled ? new SymbolSpan[0] : getText().getSpans(0, getText().length(),
                    SymbolSpan.class);
            for (SymbolSpan span : symbolSpans) {
                getText().removeSpan(span);
            }
            String currentEditText = text.toString();
            // Full-width commas become ASCII so one pattern finds both. Each replacement swaps one
            // character for one, so match positions still index into text.
            String currentTextBilingual = currentEditText.replaceAll("，", ",");
            Matcher matcher = Pattern.compile(",").matcher(currentTextBilingual);
            while (matcher.find()) {
                int end = matcher.start();
                int begin = end;
                if (begin >= 0 && SymbolUtils.isCommaSymbol(text.charAt(begin))) {
                    SymbolSpan span = new SymbolSpan(getTextSize(), commaSpanSize, 1);
                    getText().setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Only the final character can get the color span, and only when it is a color symbol.
        if (colorSpansEnabled && text.length() > 0) {
            ForegroundColorSpan[] foregroundColorSpans = getText().getSpans(0,
                    getText().length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : foregroundColorSpans) {
                getText().removeSpan(span);
            }
            if (SymbolUtils.isColorSymbol(text.charAt(text.length() - 1))) {
                ForegroundColorSpan span = new ForegroundColorSpan(symbolSpanColor);
                getText().setSpan(span, text.length() - 1, text.length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Wraps setTextKeepState so an IndexOutOfBoundsException is logged and the text is left
     * unchanged.
     */
    private void setTextKeepStatus(CharSequence text) {
        try {
            setTextKeepState(text);
        } catch (IndexOutOfBoundsException e) {
            LogUtils2.warn("LimitLinedEditText", "!!! setLimitedText do nothing,or will cause IndexOutOfBoundsException.");
        }
    }

    /**
     * Any reflection or other failure in the custom path falls back to TextView's own
     * implementation.
     */
    @Override
    public boolean bringPointIntoView(int offset) {
        try {
            return bringPointIntoViewInternal(offset, false, false, 1.0f);
        } catch (Exception e) {
            LogUtils2.error("LimitLinedEditText", "bringPointIntoView: ", e);
            return super.bringPointIntoView(offset);
        }
    }

    /**
     * Does nothing unless the view has focus or ignoreRegionThatFitsOnScreen is set.
     */
    public boolean bringPointIntoViewIfFocused(int offset, boolean endOfSelection, boolean ignoreRegionThatFitsOnScreen, float verticalKoeff) {
        if (!ignoreRegionThatFitsOnScreen && !hasFocus()) {
            return false;
        }
        try {
            return bringPointIntoViewInternal(offset, endOfSelection, ignoreRegionThatFitsOnScreen, verticalKoeff);
        } catch (Exception e) {
            LogUtils2.error("LimitLinedEditText", "bringPointIntoView: ", e);
            return super.bringPointIntoView(offset);
        }
    }

    /**
     * Returns an empty string when the visible text is empty, even if pendingOverflowText is not
     * empty.
     */
    public String getFullString() {
        String result = getText().toString();
        return TextUtils.isEmpty(result) ? "" : result + pendingOverflowText;
    }

    /**
     * Width available for text: the parent's width minus the parent's padding, this view's padding
     * and its horizontal margins, never below 0. The layout params must be MarginLayoutParams and
     * the parent a View.
     */
    public int getShowWidth() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        View parent = (View) getParent();
        return Math.max(parent.getWidth() - parent.getPaddingStart() - parent.getPaddingEnd() - getPaddingStart() - getPaddingEnd() - layoutParams.leftMargin - layoutParams.rightMargin, 0);
    }

    public void setCommaSpanConfig(boolean spansEnabled, int spanSize) {
        this.commaSpansEnabled = spansEnabled;
        this.commaSpanSize = spanSize;
    }

    public void setColorSpanConfig(boolean spansEnabled, int spanColor) {
        this.colorSpansEnabled = spansEnabled;
        this.symbolSpanColor = spanColor;
    }

    public void setSymbolSpanConfig(boolean spansEnabled, int spanSize) {
        this.symbolSpansEnabled = spansEnabled;
        this.symbolSpanSize = spanSize;
    }

    public void setLimitLines(boolean enabled, int max) {
        this.limitEnabled = enabled;
        this.maxLines = max;
    }

    public void setLimitedText(SpannableString fullText, String pendingText) {
        if (!limitEnabled) {
            setTextKeepStatus(fullText);
            return;
        }
        String fullString = fullText.toString() + pendingText;
        Layout layout = getLayout();
        if (layout == null) {
            // Before the first layout there is no Layout, so TextView's assumeLayout is invoked by
            // reflection to get alignment and spacing.
            ReflectUtils.on(this).call("assumeLayout");
            layout = getLayout();
        }
        StaticLayout staticLayout = new StaticLayout(fullString, getPaint(),
                getShowWidth(),
                layout.getAlignment(), layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);
        int lastLineNumber = Math.min(staticLayout.getLineCount() - 1, maxLines - 1);
        int gotoPosition = staticLayout.getLineEnd(lastLineNumber);
        SpannableString limitedTextSpan = new SpannableString(fullString.substring(0, gotoPosition));
        StyleSpan[] spans = fullText.getSpans(0, fullText.length(), StyleSpan.class);
        // StyleSpans are copied onto the cut text with their ends clamped to its length, so bold
        // or italic runs that cross the cut are shortened.
        for (StyleSpan span : spans) {
            int spanStart = fullText.getSpanStart(span);
            int spanEnd = fullText.getSpanEnd(span);
            int spanFlags = fullText.getSpanFlags(span);
            int toSpanStart = Math.min(spanStart, limitedTextSpan.length());
            int toSpanEnd = Math.min(spanEnd, limitedTextSpan.length());
            limitedTextSpan.setSpan(span, toSpanStart, toSpanEnd, spanFlags);
        }
        pendingOverflowText = fullString.substring(gotoPosition);
        // The text is reset only when nothing overflows or the overflow tail changed, so
        // reapplying the same split does not call setText again.
        if (TextUtils.isEmpty(pendingOverflowText) || !TextUtils.equals(pendingText, pendingOverflowText)) {
            setTextKeepStatus(limitedTextSpan);
        }
    }

    /**
     * In read-only mode the view reports itself as not a text editor.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        if (readOnly) {
            return false;
        }
        return super.onCheckIsTextEditor();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (readOnly) {
            return null;
        }
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);

        if (foregroundDrawer != null) {
            foregroundDrawer.drawForeground(this, canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // When bounds change, the full text is split again for the new width. This is skipped
        // while IME composition is active and posted so it runs after this layout pass.
        if (changed && !TextUtils.isEmpty(getFullString())) {
            if (BaseInputConnection.getComposingSpanStart(getText()) < 0) {
                post(() -> reapplyFullText());
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The line limit runs before span rebuilding, so spans are placed on the text as it is
        // after any trim.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        handleTextLimit(start, lengthAfter, lengthBefore);
        setSymbolSpan(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling may throw IndexOutOfBoundsException while text is being trimmed; such
        // events are logged and reported as unhandled.
        try {
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
            LogUtils2.error("LimitLinedEditText", "onTouchEvent IndexOutOfBoundsException: ", e);
            return false;
        }
    }

    public void setEditState(boolean editing) {
        this.editing = editing;
    }

    public void setOnDrawForegroundListener(ForegroundDrawer foregroundDrawer) {
        this.foregroundDrawer = foregroundDrawer;
    }

    /**
     * Called after the framework's foreground drawing on every onDrawForeground, letting callers
     * paint over the text.
     */
    public interface ForegroundDrawer {
        void drawForeground(EditText editText, Canvas canvas);
    }
}
