package com.android.notes.appwidget.memowidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.todo.ToDoConstants;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;

import java.nio.charset.Charset;

import widget.AppWidgetUtils;

public class TodoContentTextView extends AppCompatTextView {

    private Drawable mDrawable;
    private float mTextSize;
    private int mLineHeight;
    private String mContentText;
    private Context mContext;

    public TodoContentTextView(Context context) {
        this(context, null);
    }

    public TodoContentTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TodoContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(AppWidgetUtils.wrapContext(context), attrs, defStyleAttr, true);
    }

    // Receives a context that has already been wrapped for widget use
    private TodoContentTextView(Context wrappedContext, AttributeSet attrs, int defStyleAttr, boolean wrapped) {
        super(wrappedContext, attrs, defStyleAttr);
        mContext = wrappedContext;
        // The font is applied after the superclass constructor so that it replaces any typeface
        // set through the style.
        FontUtils.applyDefaultFontToTextView(this, FontUtils.FontWeight.LEGACY_W850);
    }

    /**
     * A size of -1 means the size is derived from the text through getTextSize. Any other value is
     * used directly as dp, so a 5-byte text with -1 gets 28.
     */
    public void setContentText(Context context, String text, float size) {
        if (context == null || text == null) {
            return;
        }
        if (size == -1) {
            mTextSize = getTextSize(text);
        } else {
            mTextSize = size;
        }
        mContentText = text;
        int lineHeight = calLineHeight(mTextSize);

        setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
        // setLineHeight exists only from API 28. calLineHeight returns -1 for sizes outside its
        // table, and in that case the current line height is kept.
        if (lineHeight != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setLineHeight(lineHeight);
        }

        Pair<String, Drawable> pair = AppWidgetUtils.parseTodoSymbol(mContext, text, ToDoConstants.defaultStateValue);
        // When parsing removed characters, the final character is given color 0, which is fully
        // transparent, so it stays in the layout but cannot be seen under the drawable.
        if (pair.first.length() < text.length()) {
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(0), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        } else {
            setText(text);
        }
        mDrawable = pair.second;

        invalidate();
    }

    /**
     * Same flow as the other overload, but the size is always derived from the text and the hidden
     * final character is colored with startColor instead of transparent.
     */
    public void setContentText(Context context, String text, int startColor) {
        if (context == null || text == null) {
            return;
        }
        mTextSize = getTextSize(text);
        mContentText = text;
        int lineHeight = calLineHeight(mTextSize);

        setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
        if (lineHeight != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setLineHeight(lineHeight);
        }

        Pair<String, Drawable> pair = AppWidgetUtils.parseTodoSymbol(mContext, text, ToDoConstants.defaultStateValue);
        if (pair.first.length() < text.length()) {
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(startColor), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        } else {
            setText(text);
        }
        mDrawable = pair.second;

        invalidate();
    }

    /**
     * Returns the drawable's width and height in px for the current mTextSize, and sets
     * mLineHeight, the downward offset used in drawDrawable. For a size outside the table, both
     * entries stay 0 and mLineHeight keeps its old value, so the drawable gets zero size. For
     * example, 23 gives 12 by 20 dp with a 2 dp offset.
     */
    private int[] calDrawableWidthHeight() {
        int[] result = new int[2];
        if (mTextSize == 28) {
            result[0] = DisplayUtils.dpToPx(15);
            result[1] = DisplayUtils.dpToPx(24);
            mLineHeight = DisplayUtils.dpToPx(3);
        } else if (mTextSize == 23) {
            result[0] = DisplayUtils.dpToPx(12);
            result[1] = DisplayUtils.dpToPx(20);
            mLineHeight = DisplayUtils.dpToPx(2);
        } else if (mTextSize == 16) {
            result[0] = DisplayUtils.dpToPx(9);
            result[1] = DisplayUtils.dpToPx(14);
            mLineHeight = DisplayUtils.dpToPx(1);
        } else if (mTextSize == 15) {
            result[0] = DisplayUtils.dpToPx(8);
            result[1] = DisplayUtils.dpToPx(13);
            mLineHeight = DisplayUtils.dpToPx(1);
        } else if (mTextSize == 14) {
            result[0] = DisplayUtils.dpToPx(7);
            result[1] = DisplayUtils.dpToPx(12);
            mLineHeight = DisplayUtils.dpToPx(1);
        }
        return result;
    }

    /**
     * Gives the line height in px for each supported text size, with 15 and 16 sharing 22 dp. A
     * return of -1 tells the callers not to override the line height.
     */
    private int calLineHeight(float textSize) {
        int result;
        if (textSize == 28) {
            result = DisplayUtils.dpToPx(32);
        } else if (textSize == 23) {
            result = DisplayUtils.dpToPx(32);
        } else if (textSize == 16 || textSize == 15) {
            result = DisplayUtils.dpToPx(22);
        } else if (textSize == 14) {
            result = DisplayUtils.dpToPx(16);
        } else {
            result = -1;
        }
        return result;
    }

    private void drawDrawable(Canvas canvas, int lineCount, Layout layout) {
        if (mDrawable == null || mContext == null) {
            return;
        }
        int lastLineRight = (int) layout.getLineRight(lineCount - 1);
        int[] widthHeight = calDrawableWidthHeight();
        // Place the drawable over the last character of the last line
        int rightStart;
        // In RTL the last character sits at the left edge of the last line, so the drawable starts
        // there. In LTR it starts at the line's right edge minus the measured width of the last
        // character.
        if (DisplayUtils.isRtl()) {
            rightStart = (int) layout.getLineLeft(lineCount - 1);
        } else {
            rightStart = lastLineRight - (int) getPaint().measureText(mContentText.substring(mContentText.length() - 1, mContentText.length()));
        }

        // When the laid-out text measures narrower than mContentText, the final character may not
        // be on screen, so no drawable is painted.
        if (getPaint().measureText(layout.getText().toString()) < getPaint().measureText(mContentText)) {
            return;
        }

        // The last line's bottom minus the font descent gives the baseline, and mLineHeight pushes
        // it lower. The drawable then extends upward from there by its height.
        int lineBottom = layout.getLineBottom(lineCount - 1) - (int) getPaint().getFontMetrics().descent + mLineHeight;
        mDrawable.setBounds(rightStart, lineBottom - widthHeight[1], rightStart + widthHeight[0], lineBottom);
        mDrawable.draw(canvas);
    }

    private int getBytesCount(String text) {
        // Counts bytes in GB2312, where a Chinese character takes two bytes and ASCII one, so the
        // size thresholds count wide characters double.
        byte[] bytes = text.getBytes(Charset.forName("GB2312"));
        return bytes.length;
    }

    /**
     * Thresholds: up to 8 bytes gives 28, up to 20 bytes gives 23, and anything longer gives 16.
     * Four Chinese characters are 8 bytes and get 28, while the 13-byte text "Buy groceries" gets
     * 23.
     */
    private float getTextSize(String text) {
        int len = getBytesCount(text);
        float size;
        if (len <= 8) {
            size = 28;
        } else if (len <= 20) {
            size = 23;
        } else {
            size = 16;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawable is painted after the text so that it lies on top of the hidden final
        // character.
        drawDrawable(canvas, getLineCount(), getLayout());
    }
}
