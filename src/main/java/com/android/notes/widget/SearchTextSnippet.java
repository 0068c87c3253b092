/*
 * A text view for search results that shows the part of a note's text around the first match of a
 * query and colors the matches. setSearchText stores the source, the query and a literal
 * case-insensitive pattern, then requests layout. onLayout, where the view width is known, builds
 * the snippet, adds ellipses where text was cut and sets the spanned text. The base class then
 * lays out.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchTextSnippet extends NotesNightTextView {
    private static int snippetFlag = 1;
    private boolean matchCase;
    public static final String ELLIPSIS = "\u2026";
    private String sourceText;
    private String targetText;
    private Pattern highlightPattern;

    public SearchTextSnippet(Context context) {
        super(context);
        applyNightMode();
    }

    public SearchTextSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyNightMode();
    }

    public SearchTextSnippet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyNightMode();
    }

    private void applyNightMode() {
        float textSize = getTextSize();
        // Scales the inflated text size by StaticUtils.fontScaleBig once per construction.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (StaticUtils.fontScaleBig * textSize));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (sourceText != null && targetText != null && !"".equals(targetText)) {
            NoteLog.debug("SearchTextSnippet", "--------mTargetString-----:" + targetText);
            boolean matchCase = this.matchCase;
            String oriStr = sourceText.toLowerCase();
            String keyStr = targetText.toLowerCase();

            int keyStrLen = keyStr.length();
            int textLen = oriStr.length();
            //正则查找第一个匹配的关键字的位置
            int startPosition = 0;
            // The pattern ignores case, so the first match is found whatever its case. With no
            // match the snippet starts at index 0.
            Matcher matcher = highlightPattern.matcher(sourceText);
            if (matcher.find(0)) {
                startPosition = matcher.start();
            }

            String resultString = null;
            TextPaint tp = getPaint();
            float keyStringWidth = tp.measureText(targetText);
            float layoutWidth = getWidth();
            // When the query alone is wider than the view, only the matched span is shown, with
            // its length taken from the query.
            if (keyStringWidth > layoutWidth) {
                //全部显示关键字
                if (targetText.length() >= sourceText.length()) {
                    //只有关键字
                    resultString = sourceText;
                } else {
                    //text > key str 显示text: xxx[key]xxx => [key];
                    resultString = sourceText.substring(startPosition, startPosition + keyStrLen);
                }
            } else {
                //snippet一下，匹配关键字去掉不匹配的文字 xxxx[key]xxxx => ...[ke]...
                int leftPosition = startPosition;
                int rightPosition = startPosition;
                // Leaves room for an ellipsis on each side.
                float maxWidth = layoutWidth - tp.measureText(ELLIPSIS) * 2;
                int leftStartPos, rightEndPos;
                int lastLeftPos = -1;
                int lastRightPos = -1;
                String endStr = "";
                //从关键字起逐字向右扩散
                for (int i = 0; ; i++) {
                    // The left edge stays at the match start, and each pass widens the window by
                    // one character to the right. Example with source hello world, query wor and a
                    // wide view: i=0 gives …wor…, i=1 gives …worl…, i=2 gives …world, and i=3
                    // yields the same bounds, so the loop stops.
                    leftStartPos = Math.max(0, leftPosition);
                    rightEndPos = Math.min(textLen, rightPosition + i + keyStrLen);

                    //没有新的文字可加入或位置越界时停止
                    if ((lastLeftPos == leftStartPos && lastRightPos == rightEndPos) || leftStartPos > rightEndPos || rightEndPos > sourceText.length()) {
                        break;
                    }
                    String currentText = sourceText.substring(leftStartPos, rightEndPos);
                    //通过增量查找前后文字的方式截取到合适长度后（超出一个文字的偏移量），添加sting前后的省略号
                    float curTextWidth = tp.measureText(currentText);
                    if (curTextWidth > maxWidth) {
                        //超过一次循环增量后，添加省略号在两侧
                        if (i == 0) {
                            // If even the first window overflows, it is still shown with ellipses.
                            // On later passes the previous window, which fit, is kept.
                            endStr = currentText;
                            resultString = String.format("%s%s%s", leftStartPos == 0 ? "" : ELLIPSIS, endStr, rightEndPos == textLen ? "" : ELLIPSIS);
                        }
                        break;
                    } else {
                        //扩散字符，查找多少个等于控件宽度
                        endStr = currentText;
                        resultString = String.format("%s%s%s", leftStartPos == 0 ? "" : ELLIPSIS, endStr, rightEndPos == textLen ? "" : ELLIPSIS);
                    }
                    //记录上一次两侧元素的值
                    lastLeftPos = leftStartPos;
                    lastRightPos = rightEndPos;
                }

            }
            //找到显示的片段位置后设置高亮字体
            SpannableString ss = new SpannableString(resultString);
            String tmpStr = resultString;
            //高亮匹配的字符串
            int prePos = 0;
            Matcher hmatcher = highlightPattern.matcher(tmpStr);
            while (hmatcher.find(prePos)) {
                if (hmatcher.end() == 0) break;
                int curPos = hmatcher.end();
                // Only matches that end within the first 30 characters of the snippet are colored,
                // and the first match past that ends the scan.
                if (hmatcher.end() <= 30) {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color)), hmatcher.start(), hmatcher.end(), 0);
                } else {
                    break;
                }
                prePos = curPos;
            }
            // Replaces any text set earlier. This runs on every layout pass while a non-empty
            // query is stored.
            setText(ss);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setSearchText(String source, String target, boolean caseSensitive) {
        // An empty or null query shows the source as plain text and leaves the stored pattern and
        // strings as they were.
        if (TextUtils.isEmpty(target)) {
            setText(source);
            return;
        }
        this.highlightPattern = Pattern.compile(Pattern.quote(target), Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        this.sourceText = source;
        this.targetText = target;
        this.matchCase = caseSensitive;
        requestLayout();
    }

    public void setStrikeThrough(boolean strikeThrough) {
        // The flags are replaced, not added, so any other paint flag set earlier is cleared. No
        // redraw is requested here.
        if (strikeThrough) {
            getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
    }
}
