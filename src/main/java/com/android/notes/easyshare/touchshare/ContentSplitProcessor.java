/*
 * Splits one shared note's styled content into several NoteInfo/content pairs, so that no piece
 * holds more than a set number of counted characters, images, videos, audio clips or recordings.
 * process first breaks the content into an ordered list of plain-text runs and media spans. It
 * then walks that list and appends each item to the current chunk, closing the chunk whenever a
 * limit is reached. Finally it builds a NoteInfo for each chunk, copied from the incoming one,
 * with XHTML, content, search key, numbered title and staggered times. The per-chunk counters and
 * mCurrentSsb are instance state shared by process and splitSpannableStringBuilder.
 */
package com.android.notes.easyshare.touchshare;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import bb.HandwrittenPageEventListener;
import bb.NoteOperator;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.common.ImageCacheHelper;
import com.android.notes.easyshare.utils.VCDAssistantUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.span.NotesAudioSpan;
import com.android.notes.span.NotesVideoSpan;
import com.android.notes.synergy.SynergyNoteUtils;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;

import notecontent.NoteContentHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import factory.NoteInfoFactory;

/**
 * 按文本字数及图片、视频、音频、录音数量上限将内容分割为多条笔记
 */

public class ContentSplitProcessor {
    private static final String TAG = "TouchShare-ContentSplitProcessor";
    /**
     * Counted characters, not spans. A chunk is closed as soon as it reaches this count, or one
     * character later when closing would part a surrogate pair.
     */
    private static final int MAX_TEXT_COUNT = 30000;
    /**
     * Media limits are per chunk: the span that would exceed a limit starts a new chunk instead of
     * being dropped.
     */
    private static final int MAX_PICTURE_COUNT = 70;
    private static final int MAX_AUDIO_COUNT = 20;
    private static final int MAX_VIDEO_COUNT = 20;
    private static final int MAX_RECORD_COUNT = 20;

    /**
     * Counters describe only the chunk being built in mCurrentSsb; resetCount clears all of them
     * together whenever a chunk is closed.
     */
    private int currentImageSize = 0;
    private int currentVideoSize = 0;
    private int currentAudioSize = 0;
    private int currentRecordSize = 0;
    private int currentTextSize = 0;
    private NoteOperator mXhtmlGenerator;

    /**
     * The chunk currently being filled; it is swapped for a fresh builder each time a chunk is
     * closed.
     */
    private SpannableStringBuilder mCurrentSsb;
    private final String mDefaultTitle = NotesBaseApplication.getInstance().getString(R.string.handwrite_note);

    /**
     * Uses the localized string resource as the fallback title when the incoming note has no title
     * of its own.
     */
    public LinkedHashMap<NoteInfo, SpannableStringBuilder> process(SpannableStringBuilder ssb, NoteInfo noteInfo,
                                                                   String title) {
        return process(ssb, noteInfo, title, mDefaultTitle);
    }

    /**
     * Returns an insertion-ordered map, so iterating it yields the chunks in their original
     * document order.
     */
    public LinkedHashMap<NoteInfo, SpannableStringBuilder> process(SpannableStringBuilder ssb, NoteInfo noteInfo,
                                                                   String title, String defaultTitle) {
        LogUtils2.debug(TAG, "<process> start");
        // Null input is reported and yields an empty map rather than a single empty note.
        if (ssb == null) {
            LogUtils2.debug(TAG, "<process> ssb  is null");
            VCDAssistantUtils.reportTouchShareError("ssb is null", null,
                    "ContentSplitProcessor.process", "", getFromType(noteInfo));
            return new LinkedHashMap<>();
        }
        LinkedHashMap<NoteInfo, SpannableStringBuilder> needSaveNotes = new LinkedHashMap<>();
        // Works on a copy, so span offsets read in processSpannable and the subSequence calls in
        // splitSpannableStringBuilder all refer to the same text.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ssb);
        List<Element> list = processSpannable(spannableStringBuilder);
        List<SpannableStringBuilder> splitSpannables = new ArrayList<>();
        mCurrentSsb = new SpannableStringBuilder();
        // A new chunk builder and XHTML generator are created on every call, so chunks from a
        // previous call are not reused.
        mXhtmlGenerator = new NoteOperator(new HandwrittenPageEventListener());

        // Characters found in this list are still appended to the chunk but do not count toward
        // MAX_TEXT_COUNT, so a chunk can hold more than 30000 raw chars.
        List<String> ignoreCountAsrList = ImageCacheHelper.getIgnoreCountList();
        for (Element ele : list) {
            if (ele.isSpan()) {
                splitSpannableStringBuilder(ele, spannableStringBuilder, splitSpannables);
            } else {
                String text = (String) ele.content;
                for (char c : text.toCharArray()) {
                    if (!ignoreCountAsrList.contains(String.valueOf(c))) {
                        currentTextSize++;
                    }
                    mCurrentSsb.append(c);
                    // Closing is deferred while c is a high surrogate, so the pair stays together:
                    // if the count reaches 30000 on a high surrogate, the low surrogate is
                    // appended next (count 30001) and only then is the chunk closed.
                    if (currentTextSize >= MAX_TEXT_COUNT && !Character.isHighSurrogate(c)) {
                        splitSpannables.add(mCurrentSsb);
                        mCurrentSsb = new SpannableStringBuilder();
                        resetCount();
                    }
                }
            }
        }
        // The trailing chunk is added even if it is empty, which the check below may undo.
        splitSpannables.add(mCurrentSsb);
        LogUtils2.debug(TAG, "<process> update noteInfo");
        String titleContent = (noteInfo != null && !TextUtils.isEmpty(noteInfo.getTitle())) ? noteInfo.getTitle() : defaultTitle;
        if (!splitSpannables.isEmpty()) {
            // Only with two or more chunks is a blank tail dropped; for example, text of exactly
            // 30000 counted chars closes one chunk and leaves an empty one behind, which is
            // removed here. A lone empty chunk is kept.
            if (splitSpannables.size() > 1) {
                int last = splitSpannables.size() - 1;
                SpannableStringBuilder lastSsb = splitSpannables.get(last);
                if (lastSsb == null
                        || (lastSsb.length() <= 0) || (lastSsb.toString().trim()).replace("\n", "").isEmpty()) {
                    splitSpannables.remove(last);
                }
            }
            int size = splitSpannables.size();
            // Chunk index used both for the "（i/size）" title suffix and for the time offset below.
            int i = 1;
            long currentTimeMillis = System.currentTimeMillis();
            for (SpannableStringBuilder ssbTmp : splitSpannables) {
                NoteInfo tmpNoteInfo;
                try {
                    // Each chunk gets its own copy of the incoming note, made by converting it to
                    // the synergy form and back, plus a fresh GUID so the chunks are saved as
                    // separate notes.
                    tmpNoteInfo = SynergyNoteUtils.recoverNoteInfo(SynergyNoteUtils.createSynergyNoteInfo(noteInfo));
                    tmpNoteInfo.setGuid(GuidGenerator.generate());
                } catch (Exception e) {
                    LogUtils2.error(TAG, "<process> copy updateInfo Exception: ", e);
                    VCDAssistantUtils.reportTouchShareError("recoverNoteInfo Exception", e,
                            "ContentSplitProcessor.process#recoverNoteInfo", "", getFromType(noteInfo));
                    // If copying fails, the chunk falls back to a new blank NoteInfo from the
                    // factory.
                    tmpNoteInfo = NoteInfoFactory.createNoteInfo();
                }
                String chunkTitle = titleContent;
                // For example, title "Trip" split into 3 chunks gives "Trip（1/3）", "Trip（2/3）" and
                // "Trip（3/3）"; a single chunk keeps the plain title.
                if (size > 1) {
                    chunkTitle = titleContent + "（" + i + "/" + size + "）";
                    i++;
                }
                String saveContentFromTextView = mXhtmlGenerator.toXhtml(ssbTmp, true);
                tmpNoteInfo.setXhtmlContent(saveContentFromTextView);
                Pair<String, String> pair = NoteContentHelper.parseContent(saveContentFromTextView);
                tmpNoteInfo.setTitle(chunkTitle);
                tmpNoteInfo.setContent(pair.first);
                String searchKey = NotesUtils.buildSearchKey(pair.first, chunkTitle);
                // 分割成多条后，设置全文索引内容
                tmpNoteInfo.setSearchKey(NotesUtils.buildFullTextIndex(searchKey, saveContentFromTextView));
                // i has already been advanced for multi-chunk output, so with 3 chunks the offsets
                // are +2, +3 and +4 ms (a single chunk uses +1). This gives each chunk a distinct,
                // increasing time in document order.
                tmpNoteInfo.setCreateTime(tmpNoteInfo.getCreateTime() <= 0 ? currentTimeMillis + i : tmpNoteInfo.getCreateTime() + i);
                tmpNoteInfo.setModifyTime(tmpNoteInfo.getModifyTime() <= 0 ? currentTimeMillis + i : tmpNoteInfo.getModifyTime() + i);
                needSaveNotes.put(tmpNoteInfo, ssbTmp);
            }
        }
        LogUtils2.debug(TAG, "<process> end: ret = " + 0);
        return needSaveNotes;
    }

    /**
     * Returns 2 when noteInfo is null or its source type is 10, and 1 otherwise; the result is
     * passed to the error reports.
     */
    private int getFromType(NoteInfo noteInfo) {
        return noteInfo != null && noteInfo.getSourceType() != 10 ? 1 : 2;
    }

    /**
     * Builds the ordered element list. Only image, video, audio and record spans become span
     * elements, and the text between and after them becomes plain-String elements. Text covered by
     * a media span is not emitted as a text element; the span element carries it.
     */
    private List<Element> processSpannable(SpannableStringBuilder ssb) {
        LogUtils2.debug(TAG, "<processSpannable> start");
        List<Element> list = new ArrayList<>();

        int length = ssb.length();
        int lastEnd = 0;

        // 获取所有 span 并按起始位置排序
        Object[] spans = ssb.getSpans(0, length, Object.class);
        List<SpanInfo> spanInfos = new ArrayList<>();

        // Any other span type is ignored here, so its covered text is treated as ordinary text.
        for (Object span : spans) {
            if (span instanceof EmptyNotesImageSpan || span instanceof NotesVideoSpan
                    || span instanceof NotesAudioSpan || span instanceof NotesRecordSpan) {
                int spanStart = ssb.getSpanStart(span);
                int spanEnd = ssb.getSpanEnd(span);
                spanInfos.add(new SpanInfo(span, spanStart, spanEnd));
            }
        }

        // 按起始位置排序（确保按顺序处理 span）
        spanInfos.sort(Comparator.comparingInt(spanInfo -> spanInfo.start));

        // 遍历已排序的 spans
        for (SpanInfo spanInfo : spanInfos) {
            // 1. 添加 span 前的普通文本（如果存在）
            if (spanInfo.start > lastEnd) {
                // Text runs are taken with toString, so they enter the chunk as plain characters.
                String beforeSpanText = ssb.subSequence(lastEnd, spanInfo.start).toString();
                list.add(new Element(null, beforeSpanText));
            }

            // 2. 添加当前 span 对象
            list.add(new Element(spanInfo, spanInfo.span));

            // 更新上一 span 的结束位置
            lastEnd = spanInfo.end;
        }

        // 3. 添加所有 span 之后的剩余文本
        if (lastEnd < ssb.length()) {
            String afterLastSpanText = ssb.subSequence(lastEnd, ssb.length()).toString();
            list.add(new Element(null, afterLastSpanText));
        }
        LogUtils2.debug(TAG, "<processSpannable> end");
        return list;
    }

    /**
     * Clears every per-chunk counter, including text, so each limit restarts from zero in the new
     * chunk.
     */
    private void resetCount() {
        currentImageSize = 0;
        currentAudioSize = 0;
        currentVideoSize = 0;
        currentTextSize = 0;
        currentRecordSize = 0;
    }

    /**
     * Appends one media span's covered text, with its spans, to the current chunk. If that type's
     * counter is already at its limit, the current chunk is closed first. Only the counter for the
     * span's own type is checked.
     */
    private void splitSpannableStringBuilder(Element ele, SpannableStringBuilder ssb,
                                             List<SpannableStringBuilder> splitSpannables) {
        LogUtils2.debug(TAG, "<splitSpannableStringBuilder> start");
        SpanInfo spanInfo = ele.spanInfo;
        if (spanInfo == null || spanInfo.span == null) {
            LogUtils2.warn(TAG, "<splitSpannableStringBuilder> spanInfo or spanInfo.span is null");
            return;
        }

        // subSequence on a SpannableStringBuilder keeps the spans inside the range, so the media
        // span travels with its placeholder text.
        CharSequence charSequence = ssb.subSequence(spanInfo.start, spanInfo.end);
        Object spanObject = spanInfo.span;

        if (spanObject instanceof EmptyNotesImageSpan) {
            // With a limit of 70, images 1 to 70 go into the current chunk; the 71st closes it and
            // opens a new one.
            if (currentImageSize < MAX_PICTURE_COUNT) {
                mCurrentSsb.append(charSequence);
                currentImageSize++;
            } else {
                splitSpannables.add(mCurrentSsb);
                mCurrentSsb = new SpannableStringBuilder();
                mCurrentSsb.append(charSequence);
                resetCount();
                // The counter restarts at 1, not 0, because the span that triggered the split is
                // already in the new chunk.
                currentImageSize = 1;
            }
        } else if (spanObject instanceof NotesVideoSpan) {
            if (currentVideoSize < MAX_VIDEO_COUNT) {
                mCurrentSsb.append(charSequence);
                currentVideoSize++;
            } else {
                splitSpannables.add(mCurrentSsb);
                mCurrentSsb = new SpannableStringBuilder();
                mCurrentSsb.append(charSequence);
                resetCount();
                currentVideoSize = 1;
            }
        } else if (spanObject instanceof NotesAudioSpan) {
            if (currentAudioSize < MAX_AUDIO_COUNT) {
                mCurrentSsb.append(charSequence);
                currentAudioSize++;
            } else {
                splitSpannables.add(mCurrentSsb);
                mCurrentSsb = new SpannableStringBuilder();
                mCurrentSsb.append(charSequence);
                resetCount();
                currentAudioSize = 1;
            }
        } else if (spanObject instanceof NotesRecordSpan) {
            if (currentRecordSize < MAX_RECORD_COUNT) {
                mCurrentSsb.append(charSequence);
                currentRecordSize++;
            } else {
                splitSpannables.add(mCurrentSsb);
                mCurrentSsb = new SpannableStringBuilder();
                mCurrentSsb.append(charSequence);
                resetCount();
                currentRecordSize = 1;
            }
        }
        LogUtils2.debug(TAG, "<splitSpannableStringBuilder> end");
    }

    /**
     * One item of the ordered content list: either a text run (spanInfo null, content a String) or
     * a media span (content the span object).
     */
    private class Element {
        SpanInfo spanInfo;
        Object content;


        Element(SpanInfo spanInfo, Object content) {
            this.spanInfo = spanInfo;
            this.content = content;
        }

        public boolean isSpan() {
            return spanInfo != null;
        }
    }

    /**
     * Records a span's start and end in the copied builder, so processSpannable can sort by start
     * and splitSpannableStringBuilder can cut out its text later.
     */
    private class SpanInfo {
        public Object span;
        public int start;
        public int end;

        SpanInfo(Object span, int start, int end) {
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }

}
