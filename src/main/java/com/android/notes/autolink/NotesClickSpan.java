/*
 * Makes tel, mailto and web links in note text clickable: create picks the category from the URL
 * prefix, and onClick passes the link to AutolinkDialogHandler.showDialog. A clickInProgress flag
 * blocks repeated clicks; ResetHandler clears it when a delayed message arrives 300 ms later. For
 * tel links, a failure in showDialog falls back to opening the dialer.
 */
package com.android.notes.autolink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.android.notes.R;
import com.android.notes.utils.Logger;

import java.util.ArrayList;

/**
 * 可点击的链接（电话、网页、邮箱），点击时交由 AutolinkDialogHandler 处理
 */
public final class NotesClickSpan extends ClickableSpan {


    /**
     * click的文本链接中提取的链接
     */
    ArrayList<String> urls = new ArrayList<>();

    NotesSpanCategory category = null;

    /**
     * Built with Handler's no-arg constructor, so it binds to the Looper of the constructing
     * thread, which must have one.
     */
    private ResetHandler resetHandler;

    private boolean clickInProgress = false;
    private String extraData = null;

    private String fallbackData = null;

    public NotesClickSpan(NotesSpanCategory category, String url, String extraData) {
        super();
        if (category == null) {
            throw new RuntimeException("Span category must unique!");
        }
        resetHandler = new ResetHandler();
        // 当前点击的链接
        urls.add(url);
        this.category = category;
        this.extraData = extraData;
        this.fallbackData = null;
    }

    @Override
    public void onClick(final View widget) {
        if (!clickInProgress) {
            if (category == NotesSpanCategory.Web || category == NotesSpanCategory.MailTo) {
                // In super power save mode, web and mail clicks show a toast and return before the
                // flag is set, so the next click is checked again.
                boolean enable = SystemProperties.getBoolean("sys.super_power_save", false);
                if(enable) {
                    Toast.makeText(widget.getContext(), R.string.super_power_save_not_allowed, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            clickInProgress = true;
            Logger.debug("NotesClickSpan", "onClick");
            try {
                AutolinkDialogHandler.showDialog(widget.getContext(), this.category, this.urls, this.extraData, this.fallbackData);
            } catch (Exception e) {
                Logger.errorWithTrace("NotesClickSpan","<onClick> failed: ",e);
                if (category == NotesSpanCategory.Tel && !urls.isEmpty()) {
                    // Uses the first stored number, e.g. "12345" gives tel:12345; NEW_TASK is
                    // needed because the view's context need not be an activity.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + urls.get(0)));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Context ctx = widget.getContext();
                    if (ctx != null) {
                        ctx.startActivity(i);
                    }
                }
            }
            // 300ms 后允许再次点击
            if (resetHandler != null) {
                // Reached whether showDialog succeeded or failed, so the guard is cleared in both
                // cases.
                resetHandler.sendEmptyMessageDelayed(0, 300);
            }
        }
    }

    public static NotesClickSpan create(String url, String extraData) {
        if (url.startsWith("tel:")) {
            return new NotesClickSpan(NotesSpanCategory.Tel, url.substring(4), extraData);
        } else if (url.startsWith("mailto:")) {
            return new NotesClickSpan(NotesSpanCategory.MailTo, url.substring(7), null);
        } else {
            return new NotesClickSpan(NotesSpanCategory.Web, url, null);
        }
    }

    private class ResetHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    clickInProgress = false;
                    break;
                default:
                    break;
            }
        }

    }
}
