/*
 * Optionally caps how many lines the EditText shows and restyles certain characters with spans,
 * and both run again on every text change. onTextChanged calls checkLineLimit first. After an edit
 * that inserts nothing, it reattaches the cached overflow text through setTextWithOverflow.
 * Otherwise, when the line count exceeds maxLines, it removes the character before the cursor and
 * shows a toast. setSymbolSpan then rebuilds the SymbolSpan and ForegroundColorSpan markers from
 * the new text. setTextWithOverflow keeps only the first maxLines laid-out lines in the view and
 * stores the rest in overflowText, which getFullString appends back.
 */
package com.android.notes.templet;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.android.notes.R;
import com.android.notes.templet.span.SymbolSpan;
import com.android.notes.utils.ReflectUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 模板子项Item的内容EditText
 */
public class LimitLinedEditText extends EditText {

    /**
     * 是否限制最大行
     */
    private boolean limitLines = false;
    /**
     * 最大行数，默认为2行
     */
    private int maxLines = 2;
    /**
     * 是否使用SymbolSpan
     */
    private boolean symbolEnabled = false;
    /**
     * SymbolSpan 颜色
     */
    private int symbolColor;
    private boolean ignoreChange = true;
    /**
     * 是否使用CommaSpan
     */
    private boolean commaEnabled = false;
    /**
     * Color value handed to each comma SymbolSpan; set together with commaEnabled by
     * setCommaSpanEnabled.
     */
    private int commaColor;
    /**
     * 是否使用ColorSpan
     */
    private boolean colorEnabled = false;
    /**
     * ColorSpan 颜色
     */
    private int highlightColor;

    /**
     * Text beyond the maxLines-th line, cut off by setTextWithOverflow. getFullString appends it
     * back, and checkLineLimit reattaches it after an edit that inserts nothing. An empty string
     * means nothing is cached.
     */
    private String overflowText = "";

    /**
     * One toast reused for every limit message. It is created only when initToast runs on the main
     * looper, so it can stay null, and each use checks for that.
     */
    private Toast toast;

    /**
     * 前景绘制监听
     */
    private OnDrawForegroundListener foregroundListener;

    public LimitLinedEditText(Context context) {
        super(context);
        initToast(context);
    }

    public LimitLinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToast(context);
    }

    public LimitLinedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initToast(context);
    }

    /**
     * 设置输入框的最大行
     *
     * @param limitLines 是否限制行数
     * @param maxLines   最大行数
     */
    public void setLineLimit(boolean limitLines, int maxLines) {
        // Only stored here: text already in the view is not re-trimmed until the next edit or
        // setTextWithOverflow call.
        this.limitLines = limitLines;
        this.maxLines = maxLines;
    }

    /**
     * 设置符号跨段样式
     */
    public void setSymbolSpanEnabled(boolean enable, int colorResId) {
        // The color is passed straight to SymbolSpan; existing spans keep their old color until
        // the next onTextChanged rebuilds them.
        this.symbolEnabled = enable;
        this.symbolColor = colorResId;
    }

    /**
     * 设置逗号跨段样式
     */
    public void setCommaSpanEnabled(boolean enable, int colorResId){
        this.commaEnabled = enable;
        this.commaColor = colorResId;
    }

    /**
     * 设置颜色跨段样式
     */
    public void setColorSpanEnabled(boolean enable, int colorResId){
        this.colorEnabled = enable;
        this.highlightColor = colorResId;
    }

    private void initToast(Context context) {
        // Toast.makeText is only called on the main thread. The null test makes the repeated call
        // from checkLineLimit create the toast at most once.
        if (toast == null && Looper.myLooper() == Looper.getMainLooper()) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The limit check runs before spans are rebuilt, and the spans are computed from the text
        // passed into this call.
        checkLineLimit(start, lengthBefore, lengthAfter);
        setSymbolSpan(text);
    }

    /**
     * 处理Span
     */
    private void setSymbolSpan(CharSequence text) {
        // Every SymbolSpan is stripped first so spans from earlier edits don't pile up. Then the
        // last character of each line is a candidate: for "ab\ncd" that is 'b' at index 1 (before
        // the newline at 2) and 'd' at index 4. A span is set only where SymbolChecker.isSymbol
        // accepts the character.
        if (symbolEnabled && text.length() > 0) {
            SymbolSpan[] spans = getText().getSpans(0, getText().length(), SymbolSpan.class);
            for (SymbolSpan span : spans) {
                getText().removeSpan(span);
            }
            Matcher matcher = Pattern.compile("\n").matcher(text.toString());
            while (matcher.find()) {
                int findOffset = matcher.start();
                // A newline at offset 0 has no character before it, so it is skipped.
                if (findOffset - 1 >= 0) {
                    char charAtOffset = text.charAt(findOffset - 1);
                    if (SymbolChecker.isSymbol(charAtOffset)) {
                        SymbolSpan symbolSpan = new SymbolSpan(getTextSize(), symbolColor);
                        getText().setSpan(symbolSpan, findOffset - 1, findOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            char lastChar = text.charAt(text.length() - 1);
            if (SymbolChecker.isSymbol(lastChar)) {
                SymbolSpan symbolSpan = new SymbolSpan(getTextSize(), symbolColor);
                getText().setSpan(symbolSpan, text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        if (commaEnabled && text.length() > 0) {
            // When symbol spans are also enabled, nothing is removed, so the line-end spans just
            // built survive. Otherwise old SymbolSpans are stripped here.
            SymbolSpan[] spans = symbolEnabled ? new SymbolSpan[0] : getText().getSpans(0, getText().length(), SymbolSpan.class);
            for (SymbolSpan span : spans) {
                getText().removeSpan(span);
            }
            // The full-width comma is swapped for ASCII one character for one, so a single pattern
            // finds both and offsets in newTxt still index the original text checked by isComma.
            CharSequence newTxt = text.toString().replaceAll("，",",");
            Matcher matcher = Pattern.compile(",").matcher(newTxt.toString());
            while (matcher.find()) {
                int findOffset = matcher.start();
                if (findOffset >= 0) {
                    char charAtOffset = text.charAt(findOffset);
                    if (SymbolChecker.isComma(charAtOffset)) {
                        SymbolSpan symbolSpan = new SymbolSpan(getTextSize(), commaColor, 1);
                        getText().setSpan(symbolSpan, findOffset, findOffset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        if (colorEnabled && text.length() > 0) {
            // Removes every ForegroundColorSpan in the text, whatever set it, then highlights only
            // the final character if isColorSymbol accepts it.
            ForegroundColorSpan[] spans = getText().getSpans(0, getText().length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                getText().removeSpan(span);
            }

            char lastChar = text.charAt(text.length() - 1);
            if (SymbolChecker.isColorSymbol(lastChar)) {
                ForegroundColorSpan symbolSpan = new ForegroundColorSpan(highlightColor);
                getText().setSpan(symbolSpan, text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 检查行数限制
     */
    private void checkLineLimit(int start, int lengthBefore, int lengthAfter) {
        if (limitLines) {
            // suppressChange keeps the deletion made in the else branch from immediately
            // triggering this reattachment.
            if (lengthAfter == 0 && !suppressChange && !TextUtils.isEmpty(overflowText)) {
                //如果lengthAfter为0，说明发生删除或重置文本，说明可能是应用新文本，因此应该添加上溢出文本
                setTextWithOverflow(new SpannableString(getText()), overflowText);
            } else {
                // Over the limit: the character just before the cursor is taken as the one that
                // overflowed. With the cursor at 5, index is 4 and chars 4..5 are examined.
                if (getLineCount() > maxLines) {
                    initToast(getContext());
                    int selectionEnd = getSelectionEnd();
                    int replaceLen = 1;
                    int index = selectionEnd - replaceLen;
                    // A newline there selects the max-lines message; any other character selects
                    // the max-words message.
                    if (index >= 0 && TextUtils.equals(getText().toString().substring(index, selectionEnd),"\n")){
                        if (toast != null) {
                            toast.setText(R.string.reached_max_lines);
                        }
                    } else {
                        if (toast != null) {
                            toast.setText(R.string.reach_max_words);
                        }
                    }
                    if (toast != null) {
                        toast.show();
                    }
                    // With the cursor at 0, index is -1: the toast still shows but the text is
                    // left unchanged.
                    if (index >= 0) {
                        // The flag is raised before the removal, which re-enters onTextChanged
                        // with lengthAfter 0, and DelayedTask clears it 50 ms later.
                        suppressChange = true;
                        DelayedTask.postDelayed(() -> clearSuppressChange(),50);
                        // Editable.replace edits the current text in place and returns it, and
                        // setTextKeepState then sets that result back on the view.
                        CharSequence newString = getText().replace(index, selectionEnd, "");
                        setTextKeepState(newString);
                        // Clamps the cursor into the shortened text: index 4 in a 10-char result
                        // stays 4, never below 0.
                        int newPosition = Math.min(index, newString.length());
                        setSelection(Math.max(0, newPosition));
                    }
                }
            }
        }
    }

    boolean suppressChange = false;

    private void clearSuppressChange() {
        suppressChange = false;
    }

    /**
     * 给EditText设置文本，该文本超过行数限制，将多于的部分去除掉，并缓存起来。一旦给该Editext设置文本时，多于的部分会追加到文本尾部
     *
     * @param overflowText 溢出文本
     */
    public void setTextWithOverflow(SpannableString editContent, String overflowText) {
        // Example: with maxLines 2 and combined text laid out in 3 lines ending at offsets 10, 20
        // and 25, lineIndex = min(2, 1) = 1 and totalLimit = 20. The view gets chars 0..19 and
        // overflowText gets chars 20..24. If the text fits, lineIndex is the last line and
        // overflowText becomes empty.
        if (limitLines) {
            CharSequence totalContent = editContent.toString() + overflowText;
            Layout layout = this.getLayout();
            if (layout == null) {
                // 布局尚未生成时通过反射强制生成
                ReflectUtils.forObject(this).invoke("assumeLayout");
                layout = this.getLayout();
            }
            // Wrap width is the view width minus start and end padding, matching the view's text
            // area. A zero width before measuring would wrap at almost every character.
            StaticLayout staticLayout = new StaticLayout(totalContent, getPaint(), getWidth() - getPaddingStart() - getPaddingEnd(), layout.getAlignment(), layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);
            int lineIndex = Math.min(staticLayout.getLineCount() - 1, maxLines - 1);
            int totalLimit = staticLayout.getLineEnd(lineIndex);
            SpannableString newText = new SpannableString(totalContent.subSequence(0, totalLimit));
            // Only StyleSpans are carried over, with their ends clamped to the shortened length;
            // symbol and color spans are rebuilt by onTextChanged.
            for (StyleSpan span : editContent.getSpans(0, editContent.length(), StyleSpan.class)) {
                newText.setSpan(span, Math.min(editContent.getSpanStart(span), newText.length()),
                        Math.min(editContent.getSpanEnd(span), newText.length()), editContent.getSpanFlags(span));
            }
            this.overflowText = totalContent.subSequence(totalLimit, totalContent.length()).toString();
            // The text is applied when nothing overflows or when the new overflow differs from the
            // argument. A non-empty overflow equal to the argument leaves the view's text
            // untouched.
            if(TextUtils.isEmpty(this.overflowText) || !TextUtils.equals(overflowText,this.overflowText)) {
                setTextKeepState(newText);
            }
        } else {
            setTextKeepState(editContent);
        }

    }

    /**
     * 获取完整文本
     */
    public String getFullString() {
        String s1 = getText().toString();
        // An empty view returns "" even when overflowText still holds text.
        if (TextUtils.isEmpty(s1)) {
            return "";
        }
        return s1 + overflowText;
    }


    @Override
    public void onDrawForeground(Canvas canvas) {
        // The listener runs after the default foreground pass, so anything it draws appears on
        // top.
        super.onDrawForeground(canvas);
        if (foregroundListener!=null){
            foregroundListener.onDrawForeground2(this, canvas);
        }
    }

    public void setOnDrawForegroundListener(OnDrawForegroundListener foregroundListener) {
        this.foregroundListener = foregroundListener;
    }

    public interface OnDrawForegroundListener {
        void onDrawForeground2(EditText editText, Canvas canvas);
    }

}
