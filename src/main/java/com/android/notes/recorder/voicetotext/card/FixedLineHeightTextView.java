/*
 * Shows a short text of at most two lines with a fixed per-line height, applied through a
 * FixedLineHeightSpan, plus an optional icon at the end of the second line. Constructors read XML
 * attributes first, which builds the span and caches visibleLineHeight. bindText must run before
 * the first fixed-mode draw because onDraw and drawIcon read spanData. In fixed-line mode onDraw
 * paints the text itself, cutting the second line to leave room for the icon. For marker text, a
 * one-shot layout listener shifts the start margin to center the first line on the marker, then
 * reveals the view.
 */
package com.android.notes.recorder.voicetotext.card;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.R;
import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.recorder.RecordFileNameHelper;
import com.android.notes.span.attachment.AttachmentFileChecker;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.NoteInfoUtils;
import com.android.notes.utils.ResourceUtils;

import lineheight.FixedLineHeightSpan;

/**
 * 实现指定行显示高度的TextView
 * <note>
 * 目前只能加载不是很长，显示不超过两行的文字
 * 第二行末尾留出一段距离来显示icon
 * </note>
 */
public class FixedLineHeightTextView extends AppCompatTextView {
    private FixedLineHeightSpan lineHeightSpan;
    /**
     * Set from XML only; when false the view draws like a plain TextView and reservedWidth stays
     * 0.
     */
    private boolean fixedLineMode;
    private Drawable icon;
    private FontUtils.FontWeight fontWeight;
    private NotesRecordSpanData spanData;
    /**
     * Cached by getVisibleLineHeight; drawIcon uses it to place the icon in the second line band.
     */
    private int visibleLineHeight;
    private int markerWidthDp = 30;
    private int markerMarginDp = 16;
    private int reservedWidth;


    public FixedLineHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FixedLineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Returns the text unchanged when it fits; otherwise grows a prefix one character at a time
     * and keeps the last prefix that fits. Example: with maxWidth 100px and 30px characters,
     * prefixes of 30, 60 and 90px fit and 120px does not, so three characters are returned.
     */
    private String fitTextToWidth(String text, int maxWidth) {
        TextPaint textPaint = getPaint();
        if (textPaint.measureText(text) <= maxWidth) {
            return text;
        }

        String retStr = text;
        for (int i = 1; i <= text.length(); i++) {
            String newStr = text.substring(0, i);
            if (textPaint.measureText(newStr) > maxWidth) {
                break;
            }
            retStr = newStr;
        }

        return retStr;
    }

    private void drawIcon(Canvas canvas) {
        if (icon == null) {
            return;
        }

        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // In RTL the icon sits at the left padding; otherwise its right edge meets the content
        // width.
        int left = DisplayUtils.isRtl() ? getPaddingLeft() : totalWidth - icon.getIntrinsicWidth();
        // Centers the icon in the second line band: with visibleLineHeight 60 and a 24px icon, top
        // is 60 + 18 = 78 and bottom is 102.
        int top = visibleLineHeight + (visibleLineHeight - icon.getIntrinsicHeight()) / 2;
        int right = left + icon.getIntrinsicWidth();
        int bottom = top + icon.getIntrinsicHeight();
        icon.setBounds(left, top, right, bottom);
        // Tints only in day mode and when the skin value is 9; SRC_ATOP keeps the icon's shape but
        // fills it with the tint color.
        if (!DisplayUtils.sIsNightMode) {
            if (spanData.noteSkinBg == 9) {
                Resources resources = getContext().getResources();
                int playMarkTintColor = resources.getColor(R.color.notes_play_mark_icon, null);
                icon.setColorFilter(playMarkTintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        icon.draw(canvas);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FixedLineHeightTextView);
        // Attribute index 2 switches on fixed-line mode; indices 0 and 1 below pick the RTL or the
        // LTR icon.
        fixedLineMode = ta.getBoolean(2, false);
        if (fixedLineMode) {
            int widthFrom = DeviceUtils3.isLargeScreen() ?
                    R.dimen.notes_voice_to_text_preview_item_width
                    : R.dimen.notes_voice_to_text_preview_item_width_soli;
            reservedWidth = ResourceUtils.getDimensionPixelSize(widthFrom);
        }
        icon = DisplayUtils.isRtl() ? ta.getDrawable(0) :
                ta.getDrawable(1);
        ta.recycle();
        // Dropping font padding and extra line spacing leaves line height governed by the span
        // alone.
        setIncludeFontPadding(false);
        setLineSpacing(0, 1);
        // Must come after the other setup because the span's height comes from
        // getVisibleLineHeight, which also fills visibleLineHeight for drawIcon.
        lineHeightSpan = new FixedLineHeightSpan(getVisibleLineHeight());
    }

    /**
     * 两虚线之间的行高
     */
    private int getVisibleLineHeight() {
        Resources resources = getContext().getResources();
        int outerMarginTop = resources.getDimensionPixelOffset(R.dimen.notes_record_preview_item_margin_top);
        // Half the item height after subtracting top and bottom margins, using integer division: a
        // 200px item with 10px margins gives (200 - 20) / 2 = 90.
        int spanHeight = (DisplayUtils.dpToPx(
                RecordFileNameHelper.previewItemHeightDp) - 2 * outerMarginTop) / 2;
        visibleLineHeight = spanHeight;
        return spanHeight;
    }

    private void addLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private void makeVisible() {
                setVisibility(VISIBLE);
            }


            @Override
            public void onGlobalLayout() {
                // Waits for a real size and a text layout, since the first line's width is needed.
                if (getWidth() <= 0 || getHeight() <= 0) {
                    return;
                }

                Layout layout = getLayout();
                if (layout == null) {
                    return;
                }

                // Removed before doing any work, so the margin is applied once rather than on
                // every later layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int lineWidth = (int) (layout.getLineWidth(0) / 2); // 计算行宽的中点，从中间开始对齐
                int markerMargin = DisplayUtils.dpToPx(markerWidthDp) / 2 + DisplayUtils.dpToPx(markerMarginDp);
                // Puts the first line's center at the marker's center: at 3x density, 45 + 48 =
                // 93px, and a 120px line gives 93 - 60 = 33. A line wider than 186px gives a
                // negative margin.
                int marginStart = markerMargin - lineWidth;
                // The cast requires the parent to be a FrameLayout.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                lp.setMarginStart(marginStart);
                setLayoutParams(lp);
                // 布局完成后再显示
                if (getVisibility() != VISIBLE) {
                    // Posted so the view is shown after the current layout pass applies the new
                    // margin.
                    post(this::makeVisible);
                }
            }
        });
    }

    public void bindText(String text, NotesRecordSpanData spanData, FontUtils.FontWeight fontWeight, boolean isMarker) {
        this.spanData = spanData;
        this.fontWeight = fontWeight;

        SpannableStringBuilder styledText = new SpannableStringBuilder(text);
        styledText.setSpan(lineHeightSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Search highlighting runs only in fixed-line mode and when spanData asks for it; spanData
        // must be non-null here.
        if (fixedLineMode && spanData.isHighlightMode) {
            AttachmentFileChecker.highlightSearchText(styledText, spanData.searchText);
        }

        setTextColor(NoteInfoUtils.getTextColor(spanData.noteSkinBg, isMarker));
        FontUtils.applyDefaultFontToTextView(this, fontWeight);

        setText(styledText);

        // Only marker text gets the centering listener; each such call registers a new one.
        if (isMarker) {
            addLayoutListener();
        }

        setText(styledText);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!fixedLineMode) {
            super.onDraw(canvas);
            return;
        }

        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        canvas.save();

        TextPaint paint = getPaint();
        String text = getText().toString();
        int lineCount = layout.getLineCount();
        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // 使用默认字体
        FontUtils.applyDefaultFontToPaint(paint, fontWeight);

        // The color is chosen as non-marker text for the skin, whatever isMarker was in bindText.
        int textColor = NoteInfoUtils.getTextColor(spanData.noteSkinBg, false);
        paint.setColor(textColor);

        int drawOffset = 0;
        // In RTL text is right-aligned at the right padding edge; otherwise it starts at x = 0.
        if (DisplayUtils.isRtl()) {
            drawOffset = getWidth() - getPaddingRight();
            paint.setTextAlign(Paint.Align.RIGHT);
        }

        int textIndex = 0;
        for (int i = 0; i < lineCount; i++) {
            if (i == 0) {
                int lineEnd = layout.getLineEnd(i);
                canvas.drawText(text, 0, lineEnd, drawOffset, layout.getLineBaseline(i), paint);
                textIndex = lineEnd;
            } else if (i == 1) {
                int secondLineWidth = totalWidth - reservedWidth;
                // The second line runs to the end of the text.
                int secondLineEnd = text.length();
                if (textIndex < secondLineEnd) {
                    String secondLineText = text.substring(textIndex, secondLineEnd);
                    while (!TextUtils.isEmpty(secondLineText)) {
                        String drawText = fitTextToWidth(secondLineText, secondLineWidth);
                        if (TextUtils.isEmpty(drawText)) {
                            // 无法截出合适数量的字
                            break;
                        }
                        canvas.drawText(drawText, 0, drawText.length(), drawOffset, layout.getLineBaseline(i), paint);
                        break;
                    }
                }
                break;
            }
        }

        // The icon is drawn whenever one is set, even when the text fits on one line.
        drawIcon(canvas);
        canvas.restore();
    }

    @Override
    public void setLineHeight(int lineHeight) {
        lineHeightSpan.setLineHeight(lineHeight);
    }
}
