package com.android.notes.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link span in the text's link colour without an underline. Subclasses handle the tap.
 */
public abstract class SafeClickListener extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
