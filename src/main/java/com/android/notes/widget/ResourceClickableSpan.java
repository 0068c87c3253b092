package com.android.notes.widget;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.android.notes.R;

/**
 * A link span drawn in the app's theme colour without an underline. Subclasses handle the tap.
 */
public abstract class ResourceClickableSpan extends ClickableSpan {

    private final int color;

    public ResourceClickableSpan(Resources resources) {
        this.color = resources.getColor(R.color.theme_main_color, null);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
