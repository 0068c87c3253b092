package com.android.notes.utils;

import android.text.SpannableStringBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import audio.AudioSpanData;

/**
 * Collects attachments in order and writes them as the note's part markers, each on its own line:
 * 24 a picture (its file name), 58 an audio file (its AudioSpanData), 61 a video (its stored path).
 */
public class AttachmentBuilder {
    public static final int TYPE_IMAGE = 24;
    public static final int TYPE_AUDIO = 58;
    public static final int TYPE_VIDEO = 61;

    private static final String PART = "__END_OF_PART__";

    private final List<String> mParts = new ArrayList<>();

    public AttachmentBuilder add(int type, Object data) {
        if (data == null) {
            return this;
        }
        switch (type) {
            case TYPE_IMAGE:
                mParts.add(PART + data + PART);
                break;
            case TYPE_AUDIO:
                mParts.add(PART + "AUDIO_" + ((AudioSpanData) data).getContentName() + PART);
                break;
            case TYPE_VIDEO:
                mParts.add(PART + "VIDEO_" + new File(String.valueOf(data)).getName() + PART);
                break;
            default:
                break;
        }
        return this;
    }

    public SpannableStringBuilder build() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (String part : mParts) {
            sb.append('\n').append(part);
        }
        return sb;
    }
}
