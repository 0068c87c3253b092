package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.appwidgets.todo.ToDoConstants;
import com.android.notes.appwidgets.utils.FontUtils;

import common.HandwrittenPageEventListener;

import voice.VoiceTextUtils;

import java.nio.charset.Charset;

/**
 * 待办内容文字，可在末行末尾绘制图标
 */
@RemoteViews.RemoteView
public class EffectTodoContentTextView extends AppCompatTextView {

    /**
     * Trailing icon split from the content; when it is null, nothing is drawn after the text.
     */
    private Drawable mDrawable;
    private String mContentText;
    private float mTextSize;
    /**
     * Extra downward offset for the icon, set as a side effect of calDrawableWidthHeight.
     */
    private int mLineHeight;
    private Context mContext;
    /**
     * 是否有提醒（用来定位内容展示位置，一排和多排）
     */
    private boolean mHasNotice;

    public EffectTodoContentTextView(Context context) {
        this(context, null);
    }

    public EffectTodoContentTextView(Context context, AttributeSet attrs) {
        // Passes the platform text view style so the default TextView attributes apply.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EffectTodoContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // 设置字体
        FontUtils.setFontWeight(this, FontUtils.FontWeight.LEGACY_W850);
    }

    /**
     * Always sizes by content length and in dip units, unlike the other overload, which uses sp. A
     * null context or content returns early and leaves the previous text in place.
     */
    public void setContentText(Context context, String contentText, int textColor) {
        if (context == null || contentText == null) {
            return;
        }
        mTextSize = getTextSize(contentText);
        mContentText = contentText;
        int lineHeight = calLineHeight(mTextSize);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
        // setLineHeight exists from API 28; sizes without a known line height (-1) keep the
        // default.
        if (lineHeight != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setLineHeight(lineHeight);
        }
        Pair<String, Drawable> pair = VoiceTextUtils.splitTrailingIcon(mContext, contentText, ToDoConstants.noneMode);
        String text = pair.first;
        // A shorter first part means a trailing piece was split off as an icon. The span then
        // colours only the final character, using textColor.
        if (text.length() < contentText.length()) {
            SpannableString spannableString = new SpannableString(contentText);
            //设置字体颜色
            spannableString.setSpan(new ForegroundColorSpan(textColor), contentText.length() - 1, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        } else {
            setText(contentText);
        }

        mDrawable = pair.second;

        invalidate();
    }

    /**
     * 设置内容文字，textSize 为 -1 时按内容长度计算字号
     */
    public void setContentText(Context context, String contentText, float textSize) {
        if (context == null || contentText == null) {
            return;
        }
        // 1.设置文字大小
        if (textSize == -1) {
            mTextSize = getTextSize(contentText);
        } else {
            mTextSize = textSize;
        }
        mContentText = contentText;
        int lineHeight = calLineHeight(mTextSize);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);

        if (mTextSize == 14) {
            HandwrittenPageEventListener.applyTextLevel(mContext, 5, this);
        } else {
            HandwrittenPageEventListener.applyTextLevel(mContext, 3, this);
        }

        // 2.设置行高
        if (lineHeight != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && textSize != -1) {
            setLineHeight(lineHeight);
        }

        Pair<String, Drawable> pair = VoiceTextUtils.splitTrailingIcon(mContext, contentText, ToDoConstants.noneMode);
        String text = pair.first;
        if (text.length() < contentText.length()) {
            SpannableString spannableString = new SpannableString(contentText);
            //设置字体颜色
            spannableString.setSpan(new ForegroundColorSpan(0), contentText.length() - 1, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        } else {
            setText(contentText);
        }

        mDrawable = pair.second;

        invalidate();
    }

    /**
     * drawable 宽高值
     */
    private int[] calDrawableWidthHeight() {
        int[] widthAndHeight = new int[2];

        if (mTextSize == 28) {
            widthAndHeight[0] = dpToPx(15);
            widthAndHeight[1] = dpToPx(24);
            mLineHeight = dpToPx(3);
        } else if (mTextSize == 23) {
            widthAndHeight[0] = dpToPx(12);
            widthAndHeight[1] = dpToPx(20);
            mLineHeight = dpToPx(2);
        } else if (mTextSize == 16) {
            widthAndHeight[0] = dpToPx(9);
            widthAndHeight[1] = dpToPx(14);
            mLineHeight = dpToPx(1);
        } else if (mTextSize == 15) {
            widthAndHeight[0] = dpToPx(8);
            widthAndHeight[1] = dpToPx(13);
            mLineHeight = dpToPx(1);
        } else if (mTextSize == 14) {
            widthAndHeight[0] = dpToPx(7);
            widthAndHeight[1] = dpToPx(12);
            mLineHeight = dpToPx(1);
        }

        return widthAndHeight;
    }

    /**
     * 计算行高：无对应字号时返回 -1
     */
    private int calLineHeight(float textSize) {
        // Exact float equality is enough for the sizes getTextSize returns (28, 23, 16). Any other
        // size, for example 18, yields -1, and the callers then skip setLineHeight.
        if (28 == textSize) {
            return dpToPx(32);
        } else if (23 == textSize) {
            return dpToPx(32);
        } else if (16 == textSize || 15 == textSize) {
            return dpToPx(22);
        } else if (14 == textSize) {
            return dpToPx(16);
        }
        return -1;
    }

    /**
     * dp转像素
     */
    private int dpToPx(float dpValue) {
        return VoiceTextUtils.dp2px(getContext(), dpValue);
    }

    private void drawDrawable(Canvas canvas, int lineCount, Layout layout) {
        if (mDrawable == null || mContext == null) {
            return;
        }
        int lastLineRight = (int) layout.getLineRight(lineCount - 1);
        int[] widthAndHeight = calDrawableWidthHeight();
        // 图标底部位置
        int bottom = layout.getLineBottom(lineCount - 1) - ((int) getPaint().getFontMetrics().descent) + mLineHeight;
        int left;
        if (VoiceTextUtils.isRtl()) {
            left = (int) layout.getLineLeft(lineCount - 1);
        } else {
            // In left-to-right text the icon starts where the last character starts: the line's
            // right edge minus that character's width. This covers the character hidden by the
            // transparent span. Right-to-left text uses the line's left edge instead.
            left = lastLineRight - (int) getPaint().measureText(mContentText.substring(mContentText.length() - 1));
        }

        // 文字未完整显示时不绘制图标
        if (getPaint().measureText(layout.getText().toString()) < getPaint().measureText(mContentText)) {
            return;
        }
        mDrawable.setBounds(left, bottom - widthAndHeight[1], left + widthAndHeight[0], bottom);
        mDrawable.draw(canvas);
    }

    private int getBytesCount(String contentText) {
        // GB2312 encodes ASCII in one byte and Chinese characters in two, so Chinese text counts
        // double.
        return contentText.getBytes(Charset.forName("GB2312")).length;
    }

    private float getTextSize(String gText) {
        // Example: 4 Chinese characters are 8 bytes and give 28; 10 characters are 20 bytes and
        // give 23; 11 characters are 22 bytes and give 16.
        int bytesCount = getBytesCount(gText);
        if (bytesCount <= 8) {
            return 28;
        } else if (bytesCount <= 20) {
            return 23;
        } else {
            return 16;
        }
    }

    /**
     * 调整一排的文字内容的位置和行距
     * 字体小于23且字节数超过28时，取消垂直居中并重新设置边距和行距。
     *
     * @param textSize    目前大小
     * @param todoContent 待办内容
     */
    public void adjustOneTodoPosition(float textSize, String todoContent) {
        // Example: 15 Chinese characters are 30 bytes, so at size 16 both limits are exceeded and
        // the text is top-aligned with a fixed margin. Shorter content, or a size of 23 or more,
        // is centred vertically again.
        int bytesCount = getBytesCount(todoContent);
        if (textSize < 23 && bytesCount > 28) {
            // The cast requires the parent to be a RelativeLayout. The setLayoutParams call
            // afterwards is what applies the changed rules.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            // Without a reminder the text starts 20dp from the top with 11dp of extra line
            // spacing; with one it starts at 34dp with 6dp.
            if (!mHasNotice) {
                layoutParams.setMargins(0, dpToPx(20f), 0, 0);
                setLineSpacing(dpToPx(11f), 1f);
            } else {
                layoutParams.setMargins(0, dpToPx(34f), 0, 0);
                setLineSpacing(dpToPx(6f), 1f);
            }
            setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the icon lands on top of it.
        super.onDraw(canvas);
        int lineCount = getLineCount();
        Layout layout = getLayout();
        drawDrawable(canvas, lineCount, layout);
    }

    public void setHasNotice(boolean hasNotice) {
        mHasNotice = hasNotice;
    }
}
