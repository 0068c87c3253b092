/*
 * Text view that shows an AI creation result. The constructor sets the font, line spacing and
 * letter spacing, and turns off selection, font padding and a text feature. Each draw is layered:
 * the helper paints beneath the text and then above it.
 */
package com.android.notes.span.aigc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.TextStyleUtils;
import com.torviria.widget.motiontext.VLuminTextView;

import aidraw.AIResultDrawHelper;

/**
 * AI创作文档创作结果显示视图
 *
 */
public class AICreationResultView extends VLuminTextView {

    private boolean canScroll = true;
    private final AIResultDrawHelper drawHelper;

    public AICreationResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //初始化
        FontUtils.applyDefaultFontToTextViewWithFlag(this, FontUtils.FontWeight.LEGACY_W550, false);
        // The spacing is 7 dp with variable fonts and 9 dp without; it is added to each line with
        // multiplier 1.
        int lineSpacingDp = FontUtils.isVariableFontSupported() ? 7 : 9;
        int lineSpacingPx = DisplayUtils.dpToPx(context, lineSpacingDp);
        setLineSpacing(lineSpacingPx, 1);
        // With variable fonts the letter spacing is reset to 0; otherwise the current value is set
        // again unchanged.
        setLetterSpacing(FontUtils.isVariableFontSupported() ? 0 : getLetterSpacing());
        setTextIsSelectable(false);
        setIncludeFontPadding(false);
        TextStyleUtils.setTextFeatureEnabled(this, false);

        drawHelper = new AIResultDrawHelper(this);
    }

    @Override
    public boolean bringPointIntoView(int offset) {
        // While canScroll is false, requests to bring an offset into view are refused and report
        // false.
        if (!canScroll) {
            return false;
        }
        return super.bringPointIntoView(offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: the underlay must be drawn before the text so it stays behind it, and
        // the overlay after the text so it stays on top.
        drawHelper.drawUnderlay(canvas);
        super.onDraw(canvas);
        drawHelper.drawOverlay(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
