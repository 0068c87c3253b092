/*
 * Renders a link span in the text's link colour without an underline and, on a tap, opens its
 * stored URL through an ACTION_VIEW intent started from the tapped view's context.
 */
package com.android.notes.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.notes.utils.NoteLog;

public class MoreClickableSpan extends ClickableSpan {
    private final String url;

    public MoreClickableSpan(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        NoteLog.debug("MoreClickableSpan", "<onClick>");
        Uri uri = Uri.parse(getUrl());
        Context context = widget.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Tags the intent with this app's package name, which a browser can use to reuse one
        // window for links opened from the same app.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        // NEW_TASK lets the launch work even when the view's context is not an Activity; a device
        // with no handler only logs a warning below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            NoteLog.warn("URLSpan", "Actvity was not found for intent, " + intent.toString());
        }
    }
}
