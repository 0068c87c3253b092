/*
 * A to-do title view with two features: a symbol drawable placed just after the last line of text,
 * and folding the text to a limited number of lines with an ellipsis. makeSingleLayout is
 * overridden. It reserves room for the symbol on the last line, builds an ellipsized layout when
 * folding applies, and records how much space remains on the last line. Toggling the fold runs a
 * ValueAnimator that moves animationProgress between 0 and 1. While isAnimating is set, each frame
 * requests layout, and onMeasure adds foldedHeightExtra scaled by that progress. Changes to the
 * fold limits clear TextView's cached layouts through reflection so the override runs again.
 */
package com.android.notes.todo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.text.fontsymbol.FontSymbolDrawable;
import android.os.Build;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.R;
import com.android.notes.todo.ToDoConstants;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.DeviceUtils3;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import colorkey.ColorKeyAllocator;
import symbol.SymbolDrawableManager;
import fontsymbol.FontSymbolManager;

/**
 * TextView that draws a symbol drawable after the last line of text and
 * supports folding the text to a maximum number of lines.
 */
public class LineTextView extends AppCompatTextView {
    private static final String TAG = LineTextView.class.getSimpleName();
    /**
     * Line limit applied while folded; values of zero or less are stored as Integer.MAX_VALUE,
     * meaning no limit.
     */
    private int maxUnfoldLines;
    private boolean folded = true;
    private boolean allowFold = true;
    /**
     * Set by toggleFold and cleared by the animator listener; while true, onMeasure scales the
     * extra height by animationProgress.
     */
    private boolean isAnimating;
    private Paint paint;
    private float lineWidth;
    private float lineGap;
    /**
     * Kept in 0..1 when read from attributes; drives the extra height during the fold animation.
     */
    private float animationProgress;// 动画进度
    /**
     * Applied to the symbol drawable as its alpha on every draw; fixed at 255 here.
     */
    private float alpha;// 透明度

    private int lineColor;
    private boolean animating = false;
    private final Rect bounds = new Rect();
    private Drawable symbolDrawable;
    /**
     * Space left on the last line after reserving room for the symbol, refreshed on each
     * makeSingleLayout and possibly negative.
     */
    private int spaceAtLastLine;
    private float foldedHeightExtra; // 额外高度
    private float drawableMarginStart; // drawable 起始边距
    private float drawableMarginEnd; // drawable 结束边距
    /**
     * Set from the ellipsizeMargin attribute, 70dp by default.
     */
    private int ellipsizeMargin; // minimal space reserved when ellipsizing
    /**
     * True when the unconstrained layout has more lines than maxUnfoldLines.
     */
    private boolean isOverUnfoldLimit; // is over unfold value
    private ValueAnimator foldAnimator; // 动画执行器

    /**
     * When false, drawDrawable draws nothing and onMeasure adds no extra height outside animation.
     */
    private boolean showDrawable; // 控制是否绘制 Drawable

    public LineTextView(Context context, AttributeSet attrs) {
        // Uses the platform text view style as the default so normal TextView styling still
        // applies.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes go first because initPaint reads lineWidth and lineColor.
        readAttributes(attrs);
        initPaint();
    }

    /**
     * Places the symbol next to the end of the last line: to its right in left-to-right text, or
     * left of the line's start in RTL. Nothing is drawn without a drawable or when showDrawable is
     * false.
     */
    private void drawDrawable(Canvas canvas, int lineCount, Layout layout) {
        if (symbolDrawable == null || !showDrawable) {
            return;
        }
        try {
            int paddingLeft = DisplayUtils.dpToPx(2);
            int lastLineIndex = lineCount - 1;
            int lastLineDescent = getPaint().getFontMetricsInt().descent;
            int left = (int) layout.getLineRight(lastLineIndex);
            int top;
            int bottom;

            // Font symbols are bottom-aligned to the last line. An exclamation symbol, ASCII or
            // full-width, is pushed down an extra 3dp on multi-line text or 2dp on a single line.
            if (isFontSymbolDrawable(symbolDrawable)) {
                int lastLineMore = 0;
                final Character symbolKey = getSymbolKey();
                if (symbolKey != null && (symbolKey == '!' || symbolKey == '！')) {
                    lastLineMore = lineCount > 1 ? DisplayUtils.dpToPx(3) : DisplayUtils.dpToPx(2);
                }
                bottom = layout.getLineBottom(lastLineIndex) + lastLineMore;
                top = bottom - symbolDrawable.getIntrinsicHeight();
            } else {
                // Other drawables sit near the baseline: line bottom minus font descent plus 1dp.
                // For example, line bottom 120, descent 8 and 1dp = 3px give bottom 115; a
                // 30px-tall drawable then gets top 85.
                bottom = layout.getLineBottom(lastLineIndex) - lastLineDescent + DisplayUtils.dpToPx(1);
                top = bottom - symbolDrawable.getIntrinsicHeight();
            }

            // A drawable taller than the text would start above the view, so its top is clamped to
            // 2dp.
            if (top < 0) {
                top = DisplayUtils.dpToPx(2);
            }

            int right = (int) (layout.getLineRight(lastLineIndex) + symbolDrawable.getIntrinsicWidth());

            if (DisplayUtils.isRtl()) {
                // In RTL the right edge is the line's left edge and the drawable extends leftward
                // by its width.
                right = (int) layout.getLineLeft(lastLineIndex);
                LogUtils2.debug(TAG, "left:" + right);
                left = right - symbolDrawable.getIntrinsicWidth();

                // 在特定设备上整体左移 2dp
                if (DeviceUtils3.needsSymbolShift()) {
                    left = left - DisplayUtils.dpToPx(2);
                    right = right - DisplayUtils.dpToPx(2);
                }
            }
            // The 2dp paddingLeft shifts both edges right in either direction.
            symbolDrawable.setBounds(left + paddingLeft, top, right + paddingLeft, bottom);
            symbolDrawable.setAlpha((int) alpha); // 设置透明度
            symbolDrawable.draw(canvas);
        } catch (Exception e) {
            // Errors while placing or drawing are logged rather than thrown out of onDraw.
            LogUtils2.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Reserves startGap pixels after the last line. If the last line plus the gap already fits,
     * the first layout is kept; otherwise the whole text is laid out again at width minus the gap.
     * Example: width 500, gap 40 and a last line ending at 470 give 510 > 500, so it is rebuilt at
     * 460.
     */
    private StaticLayout buildLayout(CharSequence text, int width, int startGap, Layout.Alignment alignment, int charWrap) {
        if (startGap <= 0) {
            return buildStaticLayout(text, width, alignment, charWrap, Integer.MAX_VALUE);
        }
        // current layout
        StaticLayout curLayout = buildStaticLayout(text, width, alignment, charWrap, Integer.MAX_VALUE);
        int lastLine = curLayout.getLineCount() - 1;
        if (curLayout.getLineRight(lastLine) + startGap <= width) {
            return curLayout;
        }

        return buildStaticLayout(text, width - startGap, alignment, charWrap, Integer.MAX_VALUE);
    }

    /**
     * Copies the TextView's spacing, padding, break, hyphenation and justification settings so the
     * custom layout matches the default one.
     */
    private StaticLayout buildStaticLayout(CharSequence text, int width, Layout.Alignment alignment, int charWrap,
            int maxLine) {
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setAlignment(alignment)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .setBreakStrategy(getBreakStrategy())
                .setHyphenationFrequency(getHyphenationFrequency())
                .setJustificationMode(getJustificationMode());

        final KeyListener keyListener = getKeyListener();
        // Both branches pass null, so these layouts are never ellipsized; maxLine and charWrap
        // only set the line cap and ellipsized width.
        builder = builder.setEllipsize(keyListener != null ? null : null)
                .setMaxLines(maxLine)
                .setEllipsizedWidth(charWrap);

        // Text direction is applied only on Android Q and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setTextDirection(getTextDirectionHeuristic());
        }
        return builder.build();
    }

    /**
     * Reverse lookup of the current drawable by identity in the shared symbol map; returns null
     * when the drawable is not one of its values.
     */
    private Character getSymbolKey() {
        HashMap<Character, Drawable> symbolDrawables = SymbolDrawableManager.getInstance().getSymbolDrawables();
        for (Character key : symbolDrawables.keySet()) {
            if (symbolDrawables.get(key) == symbolDrawable) {
                return key;
            }
        }
        return null;
    }

    /**
     * Reads the styling attributes and decides the initial fold state. For example, XML maxLines 2
     * with maxUnfoldLines 3 gives folded = true, because 2 <= 3. setMaxUnfoldLines then applies
     * the matching max lines.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LineTextView);
        //第二个参数为默认值
        lineWidth = a.getDimension(R.styleable.LineTextView_line_width,
                DisplayUtils.dpToPx2(getContext(), 0));
        foldedHeightExtra = a.getDimension(R.styleable.LineTextView_anim_extra_height,
                DisplayUtils.dpToPx2(getContext(), 0));//0dpToPx
        lineGap = a.getDimension(R.styleable.LineTextView_line_gap,
                DisplayUtils.dpToPx2(getContext(), 3));
        drawableMarginStart = a.getDimension(R.styleable.LineTextView_drawable_margin_start, 0);
        drawableMarginEnd = a.getDimension(R.styleable.LineTextView_drawable_margin_end, 0);
        lineColor = a.getColor(R.styleable.LineTextView_line_color,
                getContext().getColor(R.color.line_color));
        animationProgress = a.getFloat(R.styleable.LineTextView_animation_progress, 1.0f);
        // Clamps the attribute so out-of-range values cannot scale the extra height beyond 0..1.
        animationProgress = Math.min(1.0f, Math.max(0.0f, animationProgress));
        alpha = 255f;

        //最大展开行数，默认不限制
        int currentMaxUnfoldLines  = a.getInteger(R.styleable.LineTextView_maxUnfoldLines, Integer.MAX_VALUE);

        //折叠省略的留白
        ellipsizeMargin = (int) a.getDimension(R.styleable.LineTextView_ellipsizeMargin, DisplayUtils.dpToPx(70));
        // The TypedArray is recycled before getMaxLines is read; all attribute values are already
        // copied into fields.
        a.recycle();
        //通过最大行数判定是否折叠
        folded = getMaxLines() <= currentMaxUnfoldLines;
        setMaxUnfoldLines(currentMaxUnfoldLines);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
    }

    /**
     * Builds a new map on every call. The ASCII and full-width exclamation marks both load the
     * same resource.
     */
    private HashMap<Character, Drawable> buildSymbolDrawables() {
        HashMap<Character, Drawable> symbolDrawableHashMap = new HashMap<>();
        symbolDrawableHashMap.put('.', SymbolDrawableManager.loadDrawable(getContext(), R.drawable.todo_dot));
        symbolDrawableHashMap.put('。', SymbolDrawableManager.loadDrawable(getContext(), R.drawable.todo_small_circle));
        symbolDrawableHashMap.put('!', SymbolDrawableManager.loadDrawable(getContext(), R.drawable.todo_exclamation_mark));
        symbolDrawableHashMap.put('！', SymbolDrawableManager.loadDrawable(getContext(), R.drawable.todo_exclamation_mark));
        return symbolDrawableHashMap;
    }

    /**
     * Punctuation that counts as a trailing mark, both ASCII and full-width; the set is rebuilt on
     * every call.
     */
    private Set<Character> getPunctuationSet() {
        Set<Character> punctuationSet = new HashSet<>();
        Collections.addAll(punctuationSet,
                '！', '、', '。', '（', '）', '《', '》', '，', '【', '】', '—', '‘', '’', '：', '；', '“', '”',
                '？', '!', '"', '#', '$', '%', '&', '…', '\'', '(', ')', '*', '+', ',', '-', '.', '/', '·', ':',
                ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_', '`', '￥', '{', '|', '}', '~'
        );
        return punctuationSet;
    }

    /**
     * Empty or null text never ends with punctuation.
     */
    private boolean endsWithPunctuation(Set<Character> punctuationSet, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        char lastCharOfTitle = text.charAt(text.length() - 1);
        return punctuationSet.contains(lastCharOfTitle);
    }

    /**
     * A font symbol counts only while the font symbol manager is enabled.
     */
    private boolean isFontSymbolDrawable(Drawable drawable) {
        final FontSymbolManager manager = FontSymbolManager.getInstance();
        return manager.isEnabled() && drawable instanceof FontSymbolDrawable;
    }

    /**
     * Clears the cached layouts through reflection when a layout exists, so the next pass goes
     * through makeSingleLayout. Max lines become unlimited when folding is disallowed or the view
     * is unfolded, and the unfold limit otherwise.
     */
    private void setMaxUnfoldLinesInternal(int unfoldLines) {
        if (getLayout() != null) {
            ReflectUtils.invokeMethod(this, "nullLayouts", null, null);
        }
        setMaxLines(!allowFold || !folded ? Integer.MAX_VALUE : unfoldLines);
    }

    /**
     * isFold becomes showDrawable, and progress is reset to 1 through setShowDrawable. If an
     * animation is still running it is reversed rather than restarted. Otherwise progress runs 1→0
     * when hiding the symbol, shrinking the extra height, and 0→1 when showing it.
     */
    public void toggleFold(boolean isFold) {
        setShowDrawable(isFold);
        isAnimating = true;
        if (foldAnimator != null && foldAnimator.isRunning()) {
            foldAnimator.reverse();
            return;
        }
        if (!showDrawable) {
            animating = true;
            animateFold(1.0f);
        } else {
            animating = false;
            animateFold(0.0f);
        }
    }

    /**
     * Value from the most recent makeSingleLayout; 0 before the first layout.
     */
    public int getSpaceAtLastLine() {
        return spaceAtLastLine;
    }

    public void stopFoldAnimation() {
        animating = false;
        if (foldAnimator != null && foldAnimator.isRunning()) {
            // end() jumps to the final value and fires onAnimationEnd, which clears isAnimating.
            foldAnimator.end();
        }
    }

    /**
     * Splits a title into text and a trailing symbol drawable. "Buy milk." gives ("Buy milk",
     * dot). "Buy milk?" is returned unchanged with no drawable, since '?' has no symbol. Text
     * without punctuation gets the '!' drawable unless the state is clean. Empty text returns as
     * is with null.
     */
    public Pair<String, Drawable> splitTrailingSymbol(String editText, int drawableTime) {
        if (TextUtils.isEmpty(editText)) {
            return new Pair<>(editText, null);
        }
        int realDrawableTime = drawableTime;
        if (!ColorKeyAllocator.isSymbolEnabled()) {
            // With symbols disabled the state is forced to clean, so unpunctuated text gets no
            // drawable.
            realDrawableTime = ToDoConstants.cleanStateValue;
        }

        final HashMap<Character, Drawable> symbolDrawables = buildSymbolDrawables();
        final Set<Character> punctuationSet = getPunctuationSet();
        boolean hasPunctuation = endsWithPunctuation(punctuationSet, editText);
        // Safe because empty text has already returned above.
        char lastChar = editText.charAt(editText.length() - 1);

        if (!hasPunctuation && realDrawableTime == ToDoConstants.cleanStateValue) {
            return new Pair<>(editText, null);
        }

        if (hasPunctuation) {
            //has supported punctuation and editText
            if (symbolDrawables.containsKey(lastChar)) {
                final Drawable drawable = symbolDrawables.get(lastChar);
                final String title = editText.substring(0, editText.length() - 1);
                return new Pair<>(title, drawable);
            } else {
                return new Pair<>(editText, null);
            }
        } else {
            // no trailing punctuation in the editText
            return new Pair<>(editText, symbolDrawables.get('!'));
        }

    }

    /**
     * With reverse true, lineNumber is used directly as a line index from the top. With false, it
     * counts from the bottom: five lines and lineNumber 0 give index 4. Without a layout an empty
     * Rect is returned.
     */
    public Rect getLineBoundsAt(int lineNumber, boolean reverse) {
        Layout layout = getLayout();
        Rect rect = new Rect();
        if (layout == null) {
            return rect;
        }
        int lineCount = layout.getLineCount();
        int targetIndex = reverse ? lineNumber : lineCount - 1 - lineNumber;
        layout.getLineBounds(targetIndex, rect);
        return rect;
    }

    /**
     * Strictly greater: equal space does not count.
     */
    public boolean isSpaceAtLastLineAbove(int requiredSpace) {
        return spaceAtLastLine > requiredSpace;
    }

    // 重写父类的 makeSingleLayout 方法以适应自定义的需求
    @Override
    protected Layout makeSingleLayout(int wantWidth, BoringLayout.Metrics boring,
            int ellipsisWidth, Layout.Alignment alignment, boolean shouldEllipsize,
            TextUtils.TruncateAt effectiveEllipsize, boolean useSaved) {
        // Replaces TextView's single-layout step. It first lays out the full text with room kept
        // for the symbol, then uses an ellipsized layout only when folding applies and the text
        // exceeds max lines.
        CharSequence mTransformed = getText();

        // Use the buildLayout method to create the layout.
        //为 drawable 预留宽度
        int drawablePadding = symbolDrawable == null ? 0 : symbolDrawable.getIntrinsicWidth() + DisplayUtils.dpToPx(2);
        // The reserved width is the symbol's width plus 2dp, or 0 without a drawable; wantWidth
        // doubles as the ellipsized width.
        StaticLayout result = buildLayout(mTransformed, wantWidth, drawablePadding, alignment, wantWidth);

        int mMaxMode = getMaxLines();
        // Measured on the unconstrained layout, so it reports overflow even while the text is
        // shown unfolded.
        isOverUnfoldLimit = maxUnfoldLines >= 0 && result.getLineCount() > maxUnfoldLines;
        // Positive when the full text has more lines than the current max lines.
        int textInScreenSize = mMaxMode >= 0
                && result.getLineCount() > getMaxLines() ? 1 : -1;
        spaceAtLastLine = 0;
        StaticLayout ellipsizedLayout = null;

        if (allowFold && textInScreenSize > 0) { // current limit lines
            int currentEllipsisWidth = ellipsisWidth;
            // Keeps at least ellipsizeMargin free when ellipsizing. With wantWidth 600,
            // ellipsisWidth 580 and margin 210, only 20 < 210 would remain, so the ellipsized
            // width becomes 390. A margin not smaller than wantWidth leaves the width as given.
            if (wantWidth - ellipsisWidth < ellipsizeMargin && ellipsizeMargin < wantWidth) {
                currentEllipsisWidth = wantWidth - ellipsizeMargin;
            }
            // build layout at ellipsis point
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(mTransformed, 0, mTransformed.length(), getPaint(), wantWidth)
                    .setAlignment(alignment)
                    .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                    .setIncludePad(getIncludeFontPadding())
                    .setBreakStrategy(getBreakStrategy())
                    .setHyphenationFrequency(getHyphenationFrequency())
                    .setJustificationMode(getJustificationMode())
                    .setEllipsize(getKeyListener() != null ? null : effectiveEllipsize)
                    .setMaxLines(mMaxMode)
                    .setEllipsizedWidth(currentEllipsisWidth);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setTextDirection(getTextDirectionHeuristic());
            }
            ellipsizedLayout = builder.build();

            // When unfolded, the full layout wins over the ellipsized one.
            if (!folded) {
                ellipsizedLayout = result;
            }

        }
        if (ellipsizedLayout != null) {
            result = ellipsizedLayout;
        }

        int lastLine = result.getLineCount() - 1;
        int lastLineWidth = (int) result.getLineWidth(lastLine);
        // Example: wantWidth 600, no compound padding, 46 reserved and a 500-wide last line leave
        // 54.
        spaceAtLastLine = wantWidth - getCompoundPaddingLeft() - getCompoundPaddingRight()
                - drawablePadding - lastLineWidth;

        return result;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineCount = getLineCount();
        Layout layout = getLayout();
        if (layout == null) {
            LogUtils2.info(TAG, "<onDraw> layout == null");
            return;
        }
        // True when folded text is cut at the unfold limit, judged by ellipsis on line
        // maxUnfoldLines - 1; the symbol is then skipped. With no limit, lineCount >=
        // Integer.MAX_VALUE is false, so getEllipsisCount is not reached.
        boolean ellipsizedWithLengthLimit = folded && lineCount >= maxUnfoldLines &&
                layout.getEllipsisCount(maxUnfoldLines - 1) > 0;

        if (DisplayUtils.isRtl() && !ellipsizedWithLengthLimit) {
            // In RTL the symbol is drawn before the text; in left-to-right it is drawn after it.
            drawDrawable(canvas, lineCount, layout);
        }
        super.onDraw(canvas);
        if (!DisplayUtils.isRtl() && !ellipsizedWithLengthLimit) {
            drawDrawable(canvas, lineCount, layout);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // calculate height including extra height for fold animation
        float extraHeight = getMeasuredHeight();
        // Widens the measured width by 4dp plus the symbol's width so the symbol outside the text
        // line is not clipped.
        float widthBasic = (float) getMeasuredWidth() + DisplayUtils.dpToPx(4);
        float totalWidth = widthBasic + (symbolDrawable == null ? 0 : symbolDrawable.getIntrinsicWidth());
        // While animating, the extra height scales with progress, e.g. extra 30px at progress 0.5
        // adds 15px. Otherwise the full extra is added only while the symbol is shown.
        if (isAnimating) {
            // 根据动画进度计算增量高度
            extraHeight += foldedHeightExtra * animationProgress;
        } else if (showDrawable) {
            // 处于非动画状态时，showDrawable 为 true，增加完整的额外高度
            extraHeight += foldedHeightExtra;
        }

        setMeasuredDimension((int) totalWidth, (int) extraHeight);
    }

    public boolean isOverUnfoldLimit() {
        return isOverUnfoldLimit;
    }

    public boolean isFolded() {
        return this.folded;
    }

    /**
     * Acts only on a real change and clears cached layouts. Disallowing makes max lines unlimited;
     * allowing only requests a new layout and redraw.
     */
    public void setAllowFold(boolean allow) {
        if (allowFold != allow) {
            allowFold = allow;
            final Layout layout = getLayout();
            if (layout != null) {
                ReflectUtils.invokeMethod(this, "nullLayouts", null, null);
            }
            if (!allowFold) {
                setMaxLines(Integer.MAX_VALUE);
            } else {
                requestLayout();
                invalidate();
            }

        }
    }

    public void setDrawable(Drawable drawable) {
        // Only stores the reference; the reserved width takes effect at the next makeSingleLayout.
        this.symbolDrawable = drawable;
    }

    public void setFolded(boolean folded) {
        if (this.folded != folded) {
            this.folded = folded;
            // Reapplies the current limit so max lines follow the new fold state.
            setMaxUnfoldLinesInternal(this.maxUnfoldLines);
        }
    }

    public void setMaxUnfoldLines(int maxUnfoldLines) {
        // the scene of no limit for line numbers
        if (maxUnfoldLines <= 0) {
            // Zero or negative means no limit.
            maxUnfoldLines = Integer.MAX_VALUE;
        }
        this.maxUnfoldLines = maxUnfoldLines;
        setMaxUnfoldLinesInternal(this.maxUnfoldLines);
    }

    public void setAnimationProgress(float progress) {
        // Ignored while the fold animator runs, so manual progress cannot fight the animation.
        if (foldAnimator != null && foldAnimator.isRunning()) {
            return;
        }
        animationProgress = progress;
        if (!showDrawable) {
            animating = true;
        }
        // 确保progress在有效范围内
        if (progress >= 0 && progress <= 1) {
            invalidate(); // 重绘view
        }
    }

    /**
     * Resets progress to 1 so a later measure outside animation does not use a stale partial
     * value.
     */
    public void setShowDrawable(boolean show) {
        this.showDrawable = show;
        this.animating = false;
        this.animationProgress = 1.0f;
    }

    public void animateFold(float targetProgress) {
        // Animates from targetProgress to 1 - targetProgress over 1000 ms. A new animator is
        // created on each call, and all of them share one listener.
        foldAnimator = ValueAnimator.ofFloat(targetProgress, 1.0f - targetProgress);
        foldAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationProgress = (float) animation.getAnimatedValue();
                // During a fold the height changes, so each frame needs a new measure; otherwise a
                // redraw is enough.
                if (isAnimating) {
                    requestLayout();
                } else {
                    invalidate();
                }
            }
        });
        foldAnimator.addListener(animatorListener);
        foldAnimator.setDuration(1000);
        foldAnimator.start();
    }

    /**
     * Clears isAnimating on cancel or end so onMeasure returns to the static extra height.
     */
    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animator) {
            isAnimating = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isAnimating = false;
        }
    };
}
