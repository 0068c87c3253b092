package com.android.notes.appwidget.formatwidget;

import android.text.TextUtils;

import java.util.List;
import java.util.Objects;

/**
 * What a format widget slot last showed: the kind of the note's first attachment, its title, the
 * drawn content, the pin and the labels. A slot is cross-faded only when one of them changed.
 */
public class NoteUpdateBean {
    private final String type;
    private final String title;
    private final CharSequence content;
    private final boolean stickTop;
    private final List<String> labels;

    public NoteUpdateBean(String type, String title, CharSequence content, boolean stickTop, List<String> labels) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.stickTop = stickTop;
        this.labels = labels;
    }

    public boolean isSameAs(NoteUpdateBean other) {
        return other != null && TextUtils.equals(type, other.type) && TextUtils.equals(title, other.title)
                && TextUtils.equals(content, other.content) && stickTop == other.stickTop
                && Objects.equals(labels, other.labels);
    }

    /** A slot that shows a picture or a video fades quicker than one that lays out text. */
    public boolean isShortAnim() {
        return "photo".equals(type) || "video".equals(type);
    }
}
