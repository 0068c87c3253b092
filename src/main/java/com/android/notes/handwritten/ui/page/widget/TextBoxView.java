/*
 * A canvas item that shows one text box on a handwritten page. loadData parses the bean's XHTML
 * into spans and fills the edit text. It also sets the view's width and position from the bean's
 * rect, and applies the translation from the bean's matrix after the current call. moveBy shifts
 * both the view and the bean's rect and marks the box changed. extractData builds a bean from the
 * view through GraffitiExtractor and carries the changed flag over to it. Edit start and end are
 * reported to an optional TextBoxActionListener.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import richtext.AppSettingsUtils;
import richtext.NoteSpanParser;

import canvas.CanvasContract;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.ui.adapter.TextBoxActionListener;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.handwritten.utils.GraffitiExtractor;
import com.android.notes.handwritten.utils.MatrixUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.ViewUtils2;
import com.torviria.widget.edittext.VEditText;
import com.vivo.penengine.common.entity.TapeState;

import textspan.SpannableUtils;

import theme.ThemeColorManager;

public class TextBoxView extends LinearLayout implements CanvasContract {

    /**
     * Dirty flag: copied from the bean on load, set by moveBy or setIsChange, and cleared by
     * extractData(true).
     */
    protected boolean changed;
    protected float offsetX;
    protected float offsetY;
    protected HandwrittenDataBean data;
    /**
     * False only around the setText call in loadData, so readers of this flag can tell that change
     * apart from typing.
     */
    protected boolean settingText = true;
    protected TextBoxEditText editText;
    private TextBoxActionListener actionListener;
    private boolean inserting;

    public TextBoxView(Context context, TextBoxActionListener actionListener) {
        this(context);
        this.actionListener = actionListener;
    }

    @Override
    public HandwrittenDataBean getData() {
        return data;
    }

    public TextBoxView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.handwritten_textbox_layout, this, true);
        initEditText();
    }

    private void initEditText() {
        editText = findViewById(R.id.text_box_edit_text);
        ViewUtils2.applyTextStyle(editText);
        editText.setBackground(null);
        // The selection highlight is the theme color at alpha 0x66 out of 0xFF, about 40% opacity.
        int alphaColor = ColorUtils.setAlphaComponent(ThemeColorManager.getInstance().getThemeColor(true), 0x66);
        editText.setHighlightColor(alphaColor);
        // On API 34 and later, setHandwritingBoundsOffsets is called by reflection with -20 dp
        // horizontal and -12 dp vertical offsets for the stylus handwriting bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ReflectUtils.invokeMethod(editText, "setHandwritingBoundsOffsets",
                    new Class[]{float.class, float.class, float.class, float.class},
                    new Object[]{DisplayUtils.dpToPx(getContext(), -20), DisplayUtils.dpToPx(getContext(), -12),
                            DisplayUtils.dpToPx(getContext(), -20), DisplayUtils.dpToPx(getContext(), -12)});
        }
    }

    private void applyTransform(HandwrittenDataBean dataBean) {
        float[] m = new float[9];
        // Only the translation part of the matrix is applied; any scale or rotation in it is not
        // used here.
        dataBean.getMatrix().getValues(m);
        setTranslationX(MatrixUtils.getTranslateX(m));
        setTranslationY(MatrixUtils.getTranslateY(m));
    }

    @Override
    public void loadData(HandwrittenDataBean dataBean, long timeFrom, TapeState tapeState) {
        if (dataBean == null) {
            return;
        }
        LogUtils2.debug("TextBoxView", "loadData " + dataBean);
        this.data = dataBean;
        this.changed = dataBean.isChanged();

        RectF rectF = dataBean.getRect();
        // The view must already have MarginLayoutParams from its parent. Left and top come from
        // the rect, truncated to whole pixels.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.leftMargin = (int) rectF.left;
        params.topMargin = (int) rectF.top;
        // The width is fixed to the rect's width so the text wraps inside the box.
        editText.setWidth((int) rectF.width());
        editText.setMaxWidth((int) rectF.width());
        setLayoutParams(params);
        editText.setCursorVisible(false);

        NoteSpanParser parser = new NoteSpanParser(new AppSettingsUtils());
        try {
            Spannable spannableStr = parser.parse(dataBean.getXhtml());
            SpannableStringBuilder ssb = new SpannableStringBuilder(spannableStr);
            if (spannableStr != null && !TextUtils.isEmpty(spannableStr.toString())) {
                // Example: "hello\n" loses its trailing newline and becomes "hello". Zero-width
                // spaces are then stripped out.
                if (spannableStr.toString().endsWith("\n")) {
                    ssb = new SpannableStringBuilder(ssb.subSequence(0, ssb.length() - 1));
                }
                ssb = SpannableUtils.replaceText(ssb, new String[]{"\u200B"}, new String[]{""});
                if (ssb.length() > 0) {
                    // Extend the spans on the last character so text typed at the end keeps them.
                    Object[] spans = SpannableUtils.getSpans(ssb, ssb.length() - 1, ssb.length(), Object.class);
                    if (spans.length > 0) {
                        for (Object span : spans) {
                            // Each span on the last character is re-set from its own start to the
                            // end as SPAN_EXCLUSIVE_INCLUSIVE. For example, bold on 2..5 of
                            // "hello" stays 2..5, but a character typed at index 5 joins it.
                            int start = ssb.getSpanStart(span);
                            ssb.removeSpan(span);
                            ssb.setSpan(span, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
            settingText = false;
            editText.setText(ssb);
            settingText = true;
            // The bean is handed the field's live Editable after the text has been set.
            dataBean.setEditable(editText.getEditableText());
        } catch (Exception e) {
            LogUtils2.error("TextBoxView", "<loadData> generate xhtml failed, result is illegal", e);
        }
        // Deferred to the view's message queue, so it runs after this call and after the layout
        // request above.
        post(() -> applyTransform(dataBean));
        // Hidden boxes use INVISIBLE, so they keep their place in the layout.
        if(dataBean.isVisible()){
            setVisibility(View.VISIBLE);
        }else{
            setVisibility(View.INVISIBLE);
        }
    }

    public void onEditStart() {
        if(actionListener != null){
            actionListener.onEditStart(getData());
        }
    }

    public void onEditEnd() {
        if(actionListener != null){
            actionListener.onEditEnd(getData());
        }
    }

    @Override
    public HandwrittenDataBean extractData(boolean clearChanged) {
        HandwrittenDataBean bean = GraffitiExtractor.extract(this);
        if (bean != null) {
            // A box with no text yields null, and the changed flag is left as it was.
            if (TextUtils.isEmpty(bean.getText())) {
                return null;
            }
            bean.setChanged(changed);
            // Clearing only on request lets callers take a snapshot without consuming the dirty
            // state.
            if (clearChanged) {
                changed = false;
            }
        }
        return bean;
    }

    public VEditText getEditText() {
        return editText;
    }

    public int getSelectionEnd() {
        return editText.getSelectionEnd();
    }

    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    public void moveBy(float dx, float dy) {
        // All four edges move by the same delta, so the size is kept. For example, rect
        // (10,20,110,70) moved by (5,-3) becomes (15,17,115,67).
        float left = getData().getRect().left + dx;
        float top = getData().getRect().top + dy;
        float right = getData().getRect().right + dx;
        float bottom = getData().getRect().bottom + dy;

        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.leftMargin = (int) left;
        params.topMargin = (int) top;
        setLayoutParams(params);

        getData().setRect(new RectF(left, top, right, bottom));
        // The bean's rect is updated first, then layout is called directly so the view moves at
        // once rather than on the next layout pass.
        layout(params.leftMargin, params.topMargin, (int) right, (int) bottom);
        changed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the sum of the children's measured heights, with a floor of 66 dp. Width is
        // the widest child.
        int totalHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            totalHeight += child.getMeasuredHeight();
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
        }
        totalHeight = Math.max(totalHeight, DisplayUtils.dp2px(getContext(), 66));
        super.onMeasure(maxWidth, totalHeight);
    }

    @Override
    public void setIsChange(boolean isChange) {
        changed = isChange;
    }

    public void setIsInsert(boolean isInsert) {
        inserting = isInsert;
    }
}
