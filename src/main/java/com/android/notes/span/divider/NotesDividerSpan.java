/*
 * Base class for divider spans that fill one editor line across the layout's content width and
 * draw a subclass-specific shape through drawContent. The Builder turns a numeric type into a
 * concrete subclass. measure sets the width from the content width and the height from
 * DividerStyleMapping, then lets the subclass set its metrics and paints. getSize reports a line
 * height equal to the base height times an animated factor. draw records the touch, visible, real
 * and active rectangles before delegating. jumpInto animates that factor from 0 to 1 while the
 * span is hidden, rewriting the editor text on each frame so the line is laid out again.
 */
package com.android.notes.span.divider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.EditText;

import androidx.annotation.Keep;

import cb.Colorable;
import cb.Measurable;
import cb.Positionable;
import cb.Restorable;
import marker.SpanMarker;

import com.android.notes.NotesBaseApplication;
import com.android.notes.span.adjust.AdjustableSpan;
import com.android.notes.span.adjust.AdjustableSpanBuilder;
import com.android.notes.span.adjust.AdjustableSpanManager;
import com.android.notes.span.base.SpanRenderable;
import com.android.notes.span.drag.SpanAnimateListener;
import com.android.notes.symbol.FeatureConfig;
import com.android.notes.undo.UiCommand;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LayoutUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.widget.AnimateImageView;

import ai.AIStateAware;

import color.ColorHelper;

import editguard.EditGuard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import spanapi.DividerStyleable;
import spanbase.ExportableSpan;
import spanapi.HolderProvider;
import spanapi.SpanGeometry;

public abstract class NotesDividerSpan extends AdjustableSpan<NotesDividerSpan, NotesDividerSpan.Builder> implements HolderProvider, DividerStyleable, ExportableSpan, SpanRenderable, AIStateAware, SpanMarker, Positionable, Measurable, Restorable, Colorable, SpanGeometry {
    /**
     * Arrow size in pixels, used to inset the rectangle handed to drawArrows when the span is
     * activated.
     */
    protected static final int ARROW_HEIGHT = DisplayUtils.dpToPx(6.0f);
    protected static final int ARROW_WIDTH = DisplayUtils.dpToPx(10.0f);
    private static final int INNER_PADDING = DisplayUtils.dpToPx(NotesBaseApplication.getInstance().getApplicationContext(), 2);
    private static final String TAG = "NotesDividerSpan";
    protected static Context sContext = NotesBaseApplication.getInstance().getApplicationContext();
    private Rect bounds;
    protected int mBaseHeight;
    protected int mBaseWidth;
    /**
     * When true, getCursorLocation reports 10 instead of the full width. measure resets it to
     * false.
     */
    protected boolean mCompressed;
    /**
     * Pivot offsets for the scale in draw. They stay zero until jumpInto sets them from its two
     * rectangles.
     */
    private int mOffsetX;
    private int mOffsetY;
    private Rect mTouchBounds = new Rect();
    protected Rect mVisibleBounds = new Rect();
    protected Rect mRealBounds = new Rect();
    private Rect mActiveBounds = new Rect();
    /**
     * Baseline position as a fraction of the line height, recomputed on every draw.
     */
    private float mBaselineRatio = 0.0f;
    private boolean mVisible = true;
    private boolean isBgBoundsVisible = false;
    private Paint mBgPaint = new Paint();
    /**
     * Scale applied around the pivot in draw. setVisibility sets mScaleY to 0 for GONE and back to
     * 1 otherwise.
     */
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;
    /**
     * Multiplies mBaseHeight in getSize, so the reported line height follows jumpInto's 0-to-1
     * animation.
     */
    private float mScaleHeight = 1.0f;
    protected boolean mIsAIExecute = false;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {
    }

    /**
     * Defaults to type 0 (line), size 1, yellow and not activated.
     */
    public static class Builder extends AdjustableSpanBuilder {
        public Builder() {
            this.type = 0;
            this.size = 1;
            this.color = DividerColor.YELLOW.getKeyInt();
            this.activated = false;
        }

        @Override
        public NotesDividerSpan build() {
            int type = this.type;
            if (type == 0) {
                return new LineDividerSpan(this.size, this.color, this.activated);
            }
            if (type == 1) {
                return new XODividerSpan(this.size, this.color, this.activated);
            }
            if (type == 2) {
                return new SmileDividerSpan(this.size, this.color, this.activated);
            }
            if (type == 3) {
                return new AiMeetingDividerSpan(this.size, this.color, this.activated);
            }
            if (type == 4) {
                return new InterpretDividerSpan(this.size, this.color, this.activated, this.text);
            }
            // A type outside 0 to 5 produces null, so callers of build must handle a missing span.
            if (type != 5) {
                return null;
            }
            return new DottedDividerSpan(this.size, this.color, this.activated);
        }

        @Override
        protected ArrayList<Integer> getColorOrder() {
            return DividerStyleMapping.getColorOrder(this.color);
        }

        @Override
        protected int getMaxLevel() {
            return 2;
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    private void drawRect(Canvas canvas, float x, int top, Paint paint) {
    }

    /**
     * Tries the named colours in DividerStyleMapping first. Otherwise it parses the string,
     * falling back to the default colour for the given type.
     */
    public static int getIntegerColor(String colorString, int type) {
        Integer integerColor = DividerStyleMapping.getIntegerColor(colorString);
        return integerColor != null ? integerColor.intValue() : ColorHelper.parseColor(colorString, DividerColor.getDividerDefaultColor(type));
    }

    public void compress(boolean compressed) {
        this.mCompressed = compressed;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (!this.mVisible) {
            return;
        }
        initPaint(getColor());
        // draw uses the content width minus one, while getSize uses the full width. Each call
        // overwrites mBaseWidth.
        this.mBaseWidth = getMaxWidth() - 1;
        // The 0.1 keeps the divisor above zero when top equals bottom. For example, top 0, y 30
        // and bottom 60 give 30.1 / 60.1, about 0.50.
        this.mBaselineRatio = (((float) (y - top)) + 0.1f) / (((float) (bottom - top)) + 0.1f);
        // Touch and real bounds cover the whole line from top to bottom. Visible and active bounds
        // cover only mBaseHeight below top.
        this.mTouchBounds.set((int) x, top, (int) (x + ((float) this.mBaseWidth)), bottom);
        this.mVisibleBounds.set((int) x, top, (int) (x + ((float) this.mBaseWidth)), top + this.mBaseHeight);
        this.mRealBounds.set((int) x, top, (int) (x + ((float) this.mBaseWidth)), bottom);
        this.mActiveBounds.set((int) x, top, (int) (x + ((float) this.mBaseWidth)), top + this.mBaseHeight);
        // A negative inset grows the rectangle. A base height of 10 against a suggested height of
        // 30 gives inset(0, -10), adding 10 px above and 10 px below.
        if (this.mSize < 2) {
            if (this.mBaseHeight < DividerStyleMapping.getSuggestedHeight(this.mType, 2)) {
                // Small dividers get an active area as tall as the size-2 divider.
                this.mActiveBounds.inset(0, (this.mBaseHeight - DividerStyleMapping.getSuggestedHeight(this.mType, 2)) / 2);
            }
        }
        canvas.save();
        // Scales around (x + mOffsetX, top + mOffsetY). restore later undoes the scale so it does
        // not leak into other spans.
        canvas.scale(mScaleX, mScaleY, ((float) mOffsetX) + x, (float) (mOffsetY + top));
        drawContent(canvas, text, start, end, x, top, y, bottom, paint);
        // Only when isBgBoundsVisible is set, this strokes mVisibleBounds and a line from its top
        // centre down to half its height.
        if (this.isBgBoundsVisible) {
            this.mBgPaint.setStyle(Paint.Style.STROKE);
            this.mBgPaint.setStrokeWidth(5.0f);
            this.mBgPaint.setColor(FeatureConfig.favoriteScaleButton.getColorInt());
            canvas.drawRect(this.mVisibleBounds, this.mBgPaint);
            canvas.drawLine((float) this.mVisibleBounds.centerX(), (float) this.mVisibleBounds.top, (float) this.mVisibleBounds.centerX(), (float) (this.mVisibleBounds.top + (this.mVisibleBounds.height() / 2)), this.mBgPaint);
        }
        if (this.mActivated) {
            paint.setColor(DividerStyleMapping.getActivatedColorInt());
            // realBounds spans top to bottom, so its centre lies midway and min is about half the
            // line height. The arrow box is then centred vertically and inset by the arrow size on
            // every side.
            int min = Math.min(getRealBounds().centerY() - top, bottom - getRealBounds().centerY());
            drawArrows(canvas, paint, new Rect(((int) x) + ARROW_WIDTH, (getRealBounds().centerY() - min) + ARROW_HEIGHT, (int) ((x + ((float) this.mBaseWidth)) - ((float) ARROW_WIDTH)), (getRealBounds().centerY() + min) - ARROW_HEIGHT), ARROW_WIDTH, ARROW_HEIGHT);
        }
        canvas.restore();
    }

    @Override
    public abstract void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint);

    @Override
    public abstract ExportableSpan duplicate();

    @Override
    public boolean endWithLineFeed() {
        return true;
    }

    @Override
    public Rect getActiveBounds() {
        return new Rect(this.mActiveBounds);
    }

    @Override
    public float getBaselineRatio() {
        return this.mBaselineRatio;
    }

    /**
     * getSize returns this value as the span's horizontal advance.
     */
    public int getCursorLocation() {
        return this.mCompressed ? 10 : this.mBaseWidth;
    }

    public String getHTMLColor() {
        String enumColor = DividerStyleMapping.getEnumColor(this.mColor);
        return !TextUtils.isEmpty(enumColor) ? enumColor : ColorHelper.toColorString(this.mColor);
    }

    @Override
    public int getHeight() {
        return this.mBaseHeight;
    }

    @Override
    protected AdjustableSpanManager getManager() {
        return DividerSpanManager.getInstance();
    }

    protected int getMaxWidth() {
        return LayoutUtils.getInstance().getContentWidth();
    }

    @Override
    public Rect getRealBounds() {
        return new Rect(this.mRealBounds);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // For example, a base height of 40 at scale 0.5 gives a half height of 10, so the line
            // is 20 px tall. At scale 0 the line collapses.
            int halfHeight = (int) ((((float) this.mBaseHeight) * this.mScaleHeight) / 2.0f);
            fm.top = -halfHeight;
            fm.ascent = -halfHeight;
            fm.descent = halfHeight;
            fm.bottom = halfHeight;
        }
        // Refreshes the width before returning the cursor location, so the advance follows the
        // current content width.
        this.mBaseWidth = getMaxWidth();
        return getCursorLocation();
    }

    @Override
    public String getSpanJsonString() {
        // Keys t, c, l and x hold type, colour, level and text. If a put throws, the error is
        // logged and the keys added so far are still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("t", getType());
            json.put("c", getColor());
            json.put("l", getLevel());
            json.put("x", getText());
        } catch (JSONException e) {
            LogUtils2.d(TAG, "getSpanContentString", e);
        }
        return json.toString();
    }

    @Override
    public Class getSupportedStyle() {
        return NotesDividerSpan.class;
    }

    @Override
    public Rect getTouchBounds(int touchMode) {
        Rect rect = new Rect(this.mTouchBounds);
        // The slop depends on the activated state, the size and the touch mode. A positive slop
        // shrinks the rectangle and a negative one enlarges it.
        int touchSlop = DividerSize.getTouchSlop(isActivited(), this.mSize, touchMode);
        rect.inset(touchSlop, touchSlop);
        return rect;
    }

    @Override
    public String getTypeName() {
        return getClass().getSimpleName();
    }

    public Rect getVisibleBounds() {
        return new Rect(this.mVisibleBounds);
    }

    @Override
    public int getWidth() {
        return this.mBaseWidth;
    }

    void initMetrics(int size) {
    }

    void initPaint(int color) {
    }

    /**
     * Stores the offset between the two rectangles as the scale pivot used by draw, then starts
     * and returns a 483 ms animator.
     */
    public ValueAnimator jumpInto(final EditText editText, final Rect rect, final Rect targetRect, final SpanAnimateListener listener) {
        LogUtils2.log(TAG, "<jumpInto> ");
        this.mOffsetX = rect.left - targetRect.left;
        this.mOffsetY = targetRect.top - rect.top;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new PathInterpolator(0.23f, 0.05f, 0.18f, 1.0f));
        animator.setDuration(483L);
        // The selection is captured once so it can be put back after each per-frame setText, which
        // would otherwise move the cursor.
        final int selectionStart = editText.getSelectionStart();
        LogUtils2.log(TAG, "<jumpInto> seletction: " + selectionStart);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Feeds the animated fraction into getSize. The setText call below forces a
                // relayout so the new height takes effect.
                NotesDividerSpan.this.mScaleHeight = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                SpanAnimateListener animateListener = listener;
                if (animateListener != null) {
                    animateListener.onUpdate(valueAnimator);
                }
                editText.setText(editText.getEditableText());
                // The bounds check guards against the text having become shorter than the saved
                // position.
                if (selectionStart >= 0 && selectionStart <= editText.length()) {
                    editText.setSelection(selectionStart);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // The finally block resets the EditGuard state even if the superclass callback
                // throws.
                try {
                    super.onAnimationCancel(animation);
                } finally {
                    EditGuard.getInstance().addToWindow(EditGuard.heightAnimator);
                    EditGuard.getInstance().clearAnimator(UiCommand.DIVIDER_ANIM_IN);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                try {
                    super.onAnimationEnd(animation, isReverse);
                    LogUtils2.log(NotesDividerSpan.TAG, "<jumpInto onAnimationEnd> isReverse: " + isReverse);
                    // Drawing resumes only at the end; until then draw returns early because
                    // mVisible was cleared on start.
                    NotesDividerSpan.this.mVisible = true;
                    SpanAnimateListener animateListener = listener;
                    if (animateListener != null) {
                        animateListener.onEnd(isReverse);
                    }
                } finally {
                    EditGuard.getInstance().addToWindow(EditGuard.heightAnimator);
                    EditGuard.getInstance().clearAnimator(UiCommand.DIVIDER_ANIM_IN);
                }
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                // Registers the animation with EditGuard before the span is hidden. onAnimationEnd
                // and onAnimationCancel clear this registration.
                EditGuard.getInstance().addToWindow(EditGuard.animStart);
                EditGuard.getInstance().setAnimator(UiCommand.DIVIDER_ANIM_IN);
                super.onAnimationStart(animation, isReverse);
                LogUtils2.log(NotesDividerSpan.TAG, "<jumpInto onAnimationStart> isReverse: " + isReverse);
                NotesDividerSpan.this.mVisible = false;
            }
        });
        // Clears any earlier DIVIDER_ANIM_IN registration before starting, so the listener
        // registers this run afresh.
        EditGuard.getInstance().clearAnimator(UiCommand.DIVIDER_ANIM_IN);
        animator.start();
        return animator;
    }

    @Override
    public void setAIExecuteState(boolean executing) {
        this.mIsAIExecute = executing;
    }

    @Keep
    public void setBounds(Rect rect) {
        this.bounds = rect;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. Any other value changes nothing and does not
     * refresh.
     */
    public void setVisibility(int visibility, EditText editText) {
        // INVISIBLE stops drawing but keeps a vertical scale of 1. GONE also sets the vertical
        // scale to 0. Each branch calls setText to redraw.
        if (visibility == View.VISIBLE) {
            this.mVisible = true;
            this.mScaleY = 1.0f;
            editText.setText(editText.getEditableText());
        } else if (visibility == View.INVISIBLE) {
            this.mVisible = false;
            this.mScaleY = 1.0f;
            editText.setText(editText.getEditableText());
        } else if (visibility == View.GONE) {
            this.mVisible = false;
            this.mScaleY = 0.0f;
            editText.setText(editText.getEditableText());
        }
    }

    public void setWidth(int width) {
        this.mBaseWidth = width;
    }

    @Override
    public boolean startWithLineFeed() {
        return true;
    }

    @Override
    public String getRepresentation(Spannable spannable, int index) {
        return "\n";
    }

    protected void measure() {
        measure(false);
    }

    /**
     * initMetrics must run before initPaint, because SmileDividerSpan's initPaint uses the line
     * height that initMetrics sets. The force flag is not read here.
     */
    @Override
    public void measure(boolean force) {
        this.mCompressed = false;
        this.mBaseWidth = getMaxWidth() - 1;
        this.mBaseHeight = DividerStyleMapping.getSuggestedHeight(this.mType, this.mSize);
        initMetrics(this.mSize);
        initPaint(this.mColor);
    }
}
