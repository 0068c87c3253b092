/*
 * A TextView that reads a text size and a line limit from XML attributes and, after every layout,
 * checks whether its text fits the available width. The check runs on a later main-thread turn,
 * once a Layout exists. It measures the whole text as one line against a width taken from the
 * laid-out view or, before layout, estimated from the max width, the screen width and the layout
 * params. If the text is too wide, the configured size and line limit are applied again.
 */
package com.android.notes.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.TextSizeUtils;

public class ScaleTextView extends TextView
{
    private float minTextSize;
    private float textSize;
    private int maxLines;

    private int lastLineCount = -1;

    public ScaleTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * The size is set in raw pixels because getDimension already converted the attribute to
     * pixels; the line limit is then applied through TextSizeUtils.
     */
    private void applyTextSize()
    {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); // 设置文字大小
        TextSizeUtils.applyMaxLines(maxLines, this);
    }

    /**
     * Before the first layout there is no Layout, so nothing happens. The line count is only
     * logged, and only a width overflow leads to the size being re-applied.
     */
    private void checkLineCountChanged()
    {
        Layout layout = getLayout();
        if (layout == null)
        {
            return;
        }
        final int currentLineCount = layout.getLineCount();
        boolean isTextOverflowing = isTextOverflowing();
        LogUtils2.debug("ScaleTextView", "checkLineCountChanged: currentLineCount =" + currentLineCount + ", textOverflowing =" + isTextOverflowing);
        if (isTextOverflowing)
        {
            applyTextSize();
        }
    }

    /**
     * Defaults come from the dimens resources and a limit of 3 lines. An exception is only logged,
     * which leaves the fields at 0. The TypedArray is recycled in finally whether or not reading
     * succeeded.
     */
    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = null;
        try
        {
            a = context.obtainStyledAttributes(attrs, R.styleable.ScaleTextView);

            minTextSize = a.getDimension(R.styleable.ScaleTextView_min_text_size, getResources()
                    .getDimension(R.dimen.scale_text_min_size));

            textSize = a.getDimension(R.styleable.ScaleTextView_text_size, getResources().getDimension(
                    R.dimen.scale_text_default_size));

            maxLines = a.getInt(R.styleable.ScaleTextView_maxLines, 3);

        } catch (Exception e)
        {
            LogUtils2.error("ScaleTextView", e.getMessage());
        } finally
        {
            if (a != null)
            {
                a.recycle();
            }
        }
    }

    /**
     * Once laid out, the real width minus padding is used. Before that the estimate starts from
     * the max width, or the screen width when none is set. A fixed width in the layout params
     * replaces it, WRAP_CONTENT uses the text's own measured width, and MATCH_PARENT keeps the
     * estimate. Example: no max width on a 1080 px screen, params of 300 px and padding 16+16
     * gives 300 - 32 = 268.
     */
    private int getAvailableWidth()
    {
        if (getWidth() > 0)
        {
            return getWidth() - getPaddingLeft() - getPaddingRight();
        } else
        {
            int width = getMaxWidth();
            if (width == Integer.MAX_VALUE)
            {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                width = metrics.widthPixels;
            }
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null && layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT)
            {
                if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                {
                    float textWidth = getPaint().measureText(getText().toString());
                    width = (int) textWidth;
                } else
                {
                    width = layoutParams.width;
                }
            }
            return width - getPaddingLeft() - getPaddingRight();
        }
    }

    public boolean isTextOverflowing()
    {
        return exceedsAvailableWidth(getText().toString());
    }

    /**
     * Measures the string on a single line, so wrapping over several lines is not taken into
     * account.
     */
    public boolean exceedsAvailableWidth(String text)
    {
        float measuredWidth = getPaint().measureText(text);
        int availableWidth = getAvailableWidth();
        return measuredWidth > availableWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        LogUtils2.debug("ScaleTextView", "onLayout: left =" + left + ", top =" + top + ", right =" + right + ", bottom =" + bottom);
        // Posting defers the check until after this layout pass, so getLayout and getWidth reflect
        // the new bounds; it is queued on every onLayout call.
        post(()->checkLineCountChanged());
    }
}
