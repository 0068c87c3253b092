/*
 * Shows a to-do's text in a widget and, when the text ends in a to-do symbol, paints a matching
 * drawable at that spot. Both setContentText overloads pick a text size and line height, then ask
 * EffectWidgetActions.parseSymbol whether a symbol ends the text. The symbol character is
 * recolored by a span, and its drawable is kept for drawing. onDraw lets the TextView draw the
 * text, then places the drawable at the end of the last line, sized by calDrawableWidthHeight.
 */
package com.android.notes.appwidget.effectwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.TextStyleUtils;
import com.android.notes.todo.ToDoConstants;
import com.android.notes.utils.FontUtils;

import java.nio.charset.Charset;

import widget.EffectWidgetActions;

@RemoteViews.RemoteView
public class EffectTodoContentTextView extends AppCompatTextView {

    private String mContentText;
    private Drawable mDrawable;
    private float mTextSize;
    /**
     * Extra downward offset for the drawable, set as a side effect of calDrawableWidthHeight.
     */
    private int mLineHeight;
    private Context mContext;

    public EffectTodoContentTextView(Context context) {
        this(context, null);
    }

    public EffectTodoContentTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EffectTodoContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        FontUtils.setFontWeight(this, FontUtils.FontWeight.LEGACY_W850);
    }

    public void setContentText(Context context, String text, float textSize) {
        if (context == null || text == null) {
            return;
        }

        // -1 means no size was given, so the size comes from the text's byte length.
        if (textSize == -1) {
            mTextSize = getTextSize(text);
        } else {
            mTextSize = textSize;
        }
        mContentText = text;

        int lineHeight = calLineHeight(mTextSize);

        setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        if (mTextSize == 14) {
            TextStyleUtils.applyTextStyle(mContext, 5, this);
        } else {
            TextStyleUtils.applyTextStyle(mContext, 3, this);
        }

        // calLineHeight returns -1 for sizes outside its table, which leaves the line height
        // unchanged; TextView.setLineHeight exists only from API 28.
        if (lineHeight != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setLineHeight(lineHeight);
        }
        Pair<String, Drawable> pair = EffectWidgetActions.parseSymbol(mContext, text, ToDoConstants.TODO_SYMBOLS);
        // A shorter first string from parseSymbol marks a trailing symbol; pair.second is stored
        // either way and is what onDraw paints.
        if (pair.first.length() < text.length()) {
            // The last character is a symbol; make it transparent so the drawable shows in its place
            SpannableString ss = new SpannableString(text);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.TRANSPARENT);
            ss.setSpan(foregroundColorSpan, text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(ss);
        } else {
            setText(text);
        }
        mDrawable = pair.second;
        invalidate();
    }

    /**
     * Unlike the float overload, this always derives the size from the text, sets it in dp rather
     * than sp, and applies no text style. It colors the trailing symbol with colorKey instead of
     * hiding it.
     */
    public void setContentText(Context context, String text, int colorKey) {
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
        Pair<String, Drawable> pair = EffectWidgetActions.parseSymbol(mContext, text, ToDoConstants.TODO_SYMBOLS);
        if (pair.first.length() < text.length()) {
            SpannableString ss = new SpannableString(text);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorKey);
            ss.setSpan(foregroundColorSpan, text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(ss);
        } else {
            setText(text);
        }
        mDrawable = pair.second;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lineCount = getLineCount();
        Layout layout = getLayout();
        drawDrawable(canvas, lineCount, layout);
    }

    /**
     * In right-to-left layouts the drawable sits at the last line's left edge. Otherwise it sits
     * where the last character starts: the line's right edge minus that character's measured
     * width.
     */
    private void drawDrawable(Canvas canvas, int lineCount, Layout layout) {
        if (mDrawable == null || mContext == null) {
            return;
        }

        int position = lineCount - 1;
        int right = (int) layout.getLineRight(position);
        // This call must come before y is computed, because it updates mLineHeight, which the y
        // formula reads.
        int[] calDrawableWidthHeight = calDrawableWidthHeight();

        // y is the drawable's bottom edge: line bottom minus the font descent, shifted down by
        // mLineHeight.
        int y = layout.getLineBottom(position) - (int) getPaint().getFontMetrics().descent + mLineHeight;

        int x1;
        if (EffectWidgetActions.isRtl()) {
            x1 = (int) layout.getLineLeft(position);
        } else {
            x1 = right - (int) getPaint().measureText(mContentText.substring(mContentText.length() - 1));
        }

        // Skip drawing when the text is cut off and the trailing symbol is not shown
        if (getPaint().measureText(layout.getText().toString()) < getPaint().measureText(mContentText)) {
            return;
        }
        mDrawable.setBounds(x1, y - calDrawableWidthHeight[1], x1 + calDrawableWidthHeight[0], y);
        mDrawable.draw(canvas);
    }


    /**
     * Returns width then height in pixels, for example 15 by 24 dp with a 3 dp offset at size 28.
     * Any other size returns 0 by 0, which gives empty bounds, and leaves mLineHeight unchanged.
     */
    private int[] calDrawableWidthHeight() {
        int[] result = new int[2];

        if (mTextSize == 28) {
            result[0] = dpToPx(15);
            result[1] = dpToPx(24);

            mLineHeight = dpToPx(3);
        } else if (mTextSize == 23) {
            result[0] = dpToPx(12);
            result[1] = dpToPx(20);

            mLineHeight = dpToPx(2);
        } else if (mTextSize == 16) {
            result[0] = dpToPx(9);
            result[1] = dpToPx(14);

            mLineHeight = dpToPx(1);
        } else if (mTextSize == 15) {
            result[0] = dpToPx(8);
            result[1] = dpToPx(13);

            mLineHeight = dpToPx(1);
        } else if (mTextSize == 14) {
            result[0] = dpToPx(7);
            result[1] = dpToPx(12);

            mLineHeight = dpToPx(1);
        }
        return result;
    }

    private int dpToPx(float dp) {
        return EffectWidgetActions.dpToPx(getContext(), dp);
    }

    /**
     * Up to 8 bytes gives 28, up to 20 gives 23, and anything longer gives 16. For example, "Buy
     * milk" is 8 ASCII bytes and gets 28, while ten Chinese characters take 20 bytes in GB2312 and
     * get 23.
     */
    private float getTextSize(String content) {
        int count = getBytesCount(content);
        if (count <= 8) {
            return 28f;
        }
        if (count <= 20) {
            return 23f;
        }
        return 16f;
    }

    private int getBytesCount(String content) {
        int count = content.getBytes(Charset.forName("GB2312")).length;
        return count;
    }

    /**
     * Gives 32 dp for sizes 28 and 23, 22 dp for 16 and 15, and 16 dp for 14, all in pixels; any
     * other size returns -1.
     */
    private int calLineHeight(float textSize) {
        int lineHeight = -1;
        if (textSize == 28f) {
            lineHeight = dpToPx(32);
        } else if (textSize == 23f) {
            lineHeight = dpToPx(32);
        } else if (textSize == 16f || textSize == 15f) {
            lineHeight = dpToPx(22);
        } else if (textSize == 14f) {
            lineHeight = dpToPx(16);
        }
        return lineHeight;
    }

}
