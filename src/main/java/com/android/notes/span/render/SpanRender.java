/*
 * Turns a note's styled text into a flat position string and back. Saving checks each span class
 * over a range and writes sections such as "BOLD,0,5,-1,-1", joined by "/". Loading splits that
 * string and re-creates matching spans on an Editable, shifted by an offset. A paste restores from
 * StaticUtils.tempText at the cursor in copy mode, and a full restore reads the note thumbnail
 * string at offset 0. Recorder spans live in the editor's shared record-span map, and the number
 * of "__RECORD__" tags is checked against the number of recorder spans before saving.
 */
package com.android.notes.span.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;

import com.android.notes.ComponentManager;
import com.android.notes.NotesApplication;
import com.android.notes.NotesBaseFragment;
import com.android.notes.R;
import com.android.notes.command.CommandQueue;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.recorder.RecordInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesBulletSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.span.NotesImageSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesLocationSpan;
import com.android.notes.span.NotesNormalSpan;
import com.android.notes.span.NotesNumberedLeadingSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.span.checklist.CheckedStrikeSpan;
import com.android.notes.table.TableUtils;
import com.android.notes.table.component.TableComponentManager;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.LanguageUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.ReportHelper;
import com.android.notes.utils.StaticUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.LinedEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the editor's text view, the save/load helper and the shared recorder-span map, and is the
 * single place that encodes and decodes every span type the note supports.
 */
public class SpanRender {
    private LinedEditText mEditText;
    private Context mContext;
    /**
     * Keyed by the record index string that is stored in RecordInfo.format; it is the map obtained
     * from the editor, so entries added here are visible to the fragment and survive across
     * restores.
     */
    public HashMap<String, RecordSpan> mRecordSpans;
    private NotesSaveLoadHelper mNoteInfo;
    /**
     * Read once, when the class is first loaded, from the application's resources; added to the
     * check box width to get the indent shared by bullet, number and check lists.
     */
    private static final int mLeadingPadding = NotesApplication.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.leadingspan_padding_start);
    /**
     * True only while applyStyleSpans is restoring a paste; createRecordSpan reads it to decide
     * whether an index already in the map gets a renamed copy or the existing span.
     */
    public boolean isCopyMode = false;
    private NotesBaseFragment mEditor;

    /**
     * Takes the edit text, helper and record map from the fragment, so the fragment must already
     * have created them when this is constructed.
     */
    public SpanRender( NotesBaseFragment editor) {
        mEditor = editor;
        mEditText = (LinedEditText) mEditor.getEditText();
        mContext = NotesApplication.getInstance();
        mNoteInfo = mEditor.getEditorHelper();
        mRecordSpans = mEditor.getRecordSpanMap();
    }

    /**
     * 用于复制的传参函数
     * @param startPosition 起始位置
     */
    public void applyStyleSpans(int startPosition) {
        // The finally block pairs the suspend flag pushed on the CommandQueue with a resume, so
        // the flag stack stays balanced even if restoring throws.
        try {
            CommandQueue.getInstance().updateFlagStack(
                    CommandQueue.flagSuspend);

            String mStylePosition = null;
            // A start of zero or more means a paste: the position string comes from
            // StaticUtils.tempText and holds positions relative to the copied range, so they are
            // shifted by startPosition.
            if (startPosition >= 0) {
                mStylePosition = StaticUtils.tempText;
                isCopyMode = true;
            } else{//startPosition<0 笔记内容的修正
                // A negative start means restoring the whole note: the saved thumbnail string
                // holds absolute positions, so the offset is reset to 0.
                mStylePosition = mNoteInfo.getNoteInfo().getThumbnail();
                isCopyMode = false;
                startPosition=0;
            }


            setAllStyleSpanInside(mEditText.getEditableText(), startPosition, mStylePosition);
            // Cleared right after restoring so that later createRecordSpan calls outside a paste
            // reuse existing spans instead of making copies.
            isCopyMode = false;
        } finally {
            CommandQueue.getInstance().updateFlagStack(
                    CommandQueue.flagResume);
        }
    }

    /**
     * Each "/"-separated section is matched by contains() against the keywords in branch order,
     * and the first match wins. Inside a section, index 0 is the name and the values after it come
     * in groups of four: start, end, an extra value, and an unused field. For example,
     * "BOLD,0,5,-1,-1" with offsetForPaste 10 makes text 10..15 bold. Each section has its own
     * try/catch, so a malformed number abandons only that section.
     */
    public void setAllStyleSpanInside(Editable editableText, int offsetForPaste, String mStylePosition) {
        Logger.debug("SpanRender",
                "---setAllStyleSpanInside, mStylePosition:"+mStylePosition+ "---offsetForPaste:"+ offsetForPaste);
        // A null string means nothing was saved, so the text is left as it is.
        if(mStylePosition==null){
            return;
        }
        Editable editable = editableText;
        String temp[];
        String tempStyle[];
        // split("/") drops trailing empty strings, so a string ending in "/" adds no empty
        // section.
        temp = mStylePosition.split("/");
        for (int count = 0; count < temp.length; count++) {
            if (temp[count].contains("BOLD")) {
                try {
                    tempStyle = temp[count].split(",");
                    // The step of 4 walks from one group to the next; a trailing partial group
                    // makes tempStyle[i + 1] throw, which ends the section in the catch.
                    for (int i = 1; i < tempStyle.length; i = i + 4) {
                        // Groups whose shifted range falls outside the current text are skipped
                        // without error rather than clamped.
                        if (Integer.parseInt(tempStyle[i]) + offsetForPaste >= 0
                                && Integer.parseInt(tempStyle[i + 1]) + offsetForPaste <= editable.length()) {
                            // Type 1 in createStyleSpan is bold; EXCLUSIVE_INCLUSIVE lets text
                            // typed right after the range take on the style, while text typed
                            // before it does not.
                            editable.setSpan(createStyleSpan(1, -1),
                                    Integer.parseInt(tempStyle[i]) + offsetForPaste, Integer.parseInt(tempStyle[i + 1]) + offsetForPaste,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("SpanRender",
                            "---setAllStyleSpan FAILED to set STYLE_BOLD---" + e + "\n content:" + editable.toString());
                }
            } else if (temp[count].contains("ITALIC")) {
                try {
                    tempStyle = temp[count].split(",");
                    for (int i = 1; i < tempStyle.length; i = i + 4) {
                        if (Integer.parseInt(tempStyle[i]) + offsetForPaste >= 0
                                && Integer.parseInt(tempStyle[i + 1]) + offsetForPaste <= editable.length()) {
                            // Type 2 gives the italic span; the group layout and range check are
                            // the same as for bold.
                            editable.setSpan(createStyleSpan(2, -1),
                                    Integer.parseInt(tempStyle[i]) + offsetForPaste, Integer.parseInt(tempStyle[i + 1]) + offsetForPaste,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("SpanRender",
                            "---setAllStyleSpan FAILED to set STYLE_ITALIC---" + e + "\n content:" + editable.toString());
                }
            } else if (temp[count].contains("UNDERLINE")) {
                try {
                    tempStyle = temp[count].split(",");
                    for (int i = 1; i < tempStyle.length; i = i + 4) {
                        if (Integer.parseInt(tempStyle[i]) + offsetForPaste >= 0
                                && Integer.parseInt(tempStyle[i + 1]) + offsetForPaste <= editable.length()) {
                            // Type 3 gives the underline span.
                            editable.setSpan(createStyleSpan(3, -1),
                                    Integer.parseInt(tempStyle[i]) + offsetForPaste, Integer.parseInt(tempStyle[i + 1]) + offsetForPaste,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("SpanRender",
                            "---setAllStyleSpan FAILED to set STYLE_UNDERLINE---" + e + "\n content:" + editable.toString());
                }
            } else if (temp[count].contains("STRIKETHROUGH")) {
                try {
                    tempStyle = temp[count].split(",");
                    for (int i = 1; i < tempStyle.length; i = i + 4) {
                        if (Integer.parseInt(tempStyle[i]) + offsetForPaste >= 0
                                && Integer.parseInt(tempStyle[i + 1]) + offsetForPaste <= editable.length()) {
                            // Type 4 gives the strikethrough span.
                            editable.setSpan(createStyleSpan(4, -1),
                                    Integer.parseInt(tempStyle[i]) + offsetForPaste, Integer.parseInt(tempStyle[i + 1]) + offsetForPaste,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("SpanRender",
                            "---setAllStyleSpan FAILED to set STYLE_STRIKETHROUGH---" + e + "\n content:" + editable.toString());
                }
            } else if (temp[count].contains("HIGHLIGHT")) {
                try {
                    tempStyle = temp[count].split(",");
                    for (int i = 1; i < tempStyle.length; i = i + 4) {
                        if (Integer.parseInt(tempStyle[i]) + offsetForPaste >= 0
                                && Integer.parseInt(tempStyle[i + 1]) + offsetForPaste <= editable.length()) {
                            // Type 5 gives a highlight span coloured from R.color.style_highlight.
                            editable.setSpan(createStyleSpan(5, -1),
                                    Integer.parseInt(tempStyle[i]) + offsetForPaste, Integer.parseInt(tempStyle[i + 1]) + offsetForPaste,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("SpanRender",
                            "---setAllStyleSpan FAILED to set STYLE_HIGHLIGHT---" + e + "\n content:" + editable.toString());
                }
            } else if (temp[count].contains("FONTSIZE")) {
                try {
                    tempStyle = temp[count].split(",");
                    for (int i = 1; i < tempStyle.length; i = i + 4) {
                        // The third value of the group is the font size level written by
                        // appendSpanPosition, which createStyleSpan maps to a scale.
                        int fontSize = Integer.parseInt(tempStyle[i + 2]);
                        int start=Integer.parseInt(tempStyle[i]) + offsetForPaste;
                        int end=Integer.parseInt(tempStyle[i + 1]) + offsetForPaste;

                        NotesFontSizeSpan[] notesFontSizeSpans
                                = editable.getSpans(start,end, NotesFontSizeSpan.class);

                        // At most one size span is set over a range: if any NotesFontSizeSpan
                        // already overlaps start..end, this group is skipped.
                        if(notesFontSizeSpans != null && notesFontSizeSpans.length <= 0){
                            editable.setSpan(createStyleSpan(6, fontSize),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        else{
                            Logger.debug("SpanRender", "---already have NotesFontSizeSpan, do not set again---");
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("SpanRender",
                            "---setAllStyleSpan FAILED to set STYLE_FONTSIZE---" + e + "\n content:" + editable.toString());
                }
            }  else if (temp[count].contains("BULLET")) {
                try {
                    tempStyle = temp[count].split(",");
                    for (int i = 1; i < tempStyle.length; i = i + 4) {
                        if (Integer.parseInt(tempStyle[i]) + offsetForPaste >= 0
                                && Integer.parseInt(tempStyle[i + 1]) + offsetForPaste <= editable.length()) {
                            // INCLUSIVE_INCLUSIVE keeps text inserted at either edge of the
                            // paragraph inside the bullet span.
                            editable.setSpan(createStyleSpan(7, -1),
                                    Integer.parseInt(tempStyle[i]) + offsetForPaste, Integer.parseInt(tempStyle[i + 1]) + offsetForPaste,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("SpanRender",
                            "---setAllStyleSpan FAILED to set STYLE_BULLET---" + e + "\n content:" + editable.toString());
                }
            } else if (temp[count].contains("NUMBER")) {
                try {
                    tempStyle = temp[count].split(",");
                    for (int i = 1; i < tempStyle.length; i = i + 4) {
                        int start=Integer.parseInt(tempStyle[i]) + offsetForPaste;
                        int end=Integer.parseInt(tempStyle[i + 1]) + offsetForPaste;
                        //如果已有其他LeadingMarginSpan，比如checkspan，不会加number
                        if(start >= 0 && end <= editable.length()
                                && editable.getSpans(start, end, LeadingMarginSpan.class).length == 0){
                            editable.setSpan(createStyleSpan(8, -1),
                                    start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("SpanRender",
                            "---setAllStyleSpan FAILED to set STYLE_NUMBER---" + e + "\n content:" + editable.toString());
                }
            } else if (temp[count].contains("CHECK")) {
               // Check lists need both leading spans and image replacement of marker characters,
               // so they are handled separately.
               setCheckSpans(offsetForPaste, temp, count, editable);
            }else if (temp[count].contains("LOCATION")) {
                try {
                    tempStyle = temp[count].split(",");
                    for (int i = 1; i < tempStyle.length; i = i + 4) {

                        int start=Integer.parseInt(tempStyle[i]) + offsetForPaste;
                        int end=Integer.parseInt(tempStyle[i + 1]) + offsetForPaste;

                        //检查是否存在
                        NotesLocationSpan[] sourceSpans =
                                editable.getSpans(start,end, NotesLocationSpan.class);
                        // The overlap test uses the shifted range before the bounds check; any
                        // existing location span there skips the group.
                        if(sourceSpans.length==0){
                            if (Integer.parseInt(tempStyle[i]) + offsetForPaste >= 0
                                    && Integer.parseInt(tempStyle[i + 1]) + offsetForPaste <= editable.length()) {

                                // The third value of the group is passed as createStyleSpan's
                                // fontSize argument, which type 11 uses as the first
                                // NotesLocationSpan constructor value. EXCLUSIVE_EXCLUSIVE stops
                                // the span from growing when text is typed at its edges.
                                editable.setSpan(createStyleSpan(11,
                                                Integer.parseInt(tempStyle[i + 2])),
                                        Integer.parseInt(tempStyle[i]) + offsetForPaste, Integer.parseInt(tempStyle[i + 1]) + offsetForPaste,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        else{
                            Logger.debug("SpanRender", "---already exists LOCATION span---");
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("SpanRender",
                            "---setAllStyleSpan FAILED to set location---" + e + "\n content:" + editable.toString());
                }
            } else if (temp[count].contains("RECORDER")) {
               // Recorder sections use seven values per group instead of four, so they are parsed
               // separately.
               setRecorderSpans(offsetForPaste, temp, count, editable);
            }
            else if (temp[count].contains("TABLE")) {
                // Table sections go to the table manager, and afterwards every table in the
                // editable is re-skinned for the note's level.
                TableComponentManager.getManager(1, mEditor).applySpans(offsetForPaste,temp[count],editable,0);
            TableUtils.setTableSkin(editable, mNoteInfo.getNoteInfo().getLevel());
            }
            else{
                // Any section without a recognised keyword is handed to the generic applier, which
                // handles its own format.
                ComponentManager.Applier.getApplier(0, mEditor).applySpans(offsetForPaste,temp[count],editable,0);
            }
        }
    }

    /**
     * Works in two passes. The first sets check leading spans for each group. The second scans the
     * whole editable, not just the pasted range, for BULLET_CHAR or CIRCLE_CHAR at the start of a
     * line and places check box images over them.
     */
    private void setCheckSpans(int offsetForPaste, String[] temp, int count, Editable editable) {
        String tempStyle[];
        try {
            tempStyle = temp[count].split(",");
            for (int i = 1; i < tempStyle.length; i = i + 4) {
                int start=Integer.parseInt(tempStyle[i]) + offsetForPaste;
                int end=Integer.parseInt(tempStyle[i + 1]) + offsetForPaste;

                //检查是否存在
                NotesCheckLeadingSpan[] leadingMarginSpans =
                        editable.getSpans(start,end, NotesCheckLeadingSpan.class);
                // Skipping ranges that already have a check leading span avoids stacking two on
                // one paragraph, for example when a paste lands inside an existing checklist.
                if(leadingMarginSpans.length==0){
                    if (Integer.parseInt(tempStyle[i]) + offsetForPaste >= 0
                            && Integer.parseInt(tempStyle[i + 1]) + offsetForPaste <= mEditText.getText().length()) {
                        editable.setSpan(createStyleSpan(9, -1),
                                Integer.parseInt(tempStyle[i]) + offsetForPaste, Integer.parseInt(tempStyle[i + 1]) + offsetForPaste,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }else{
                    Logger.debug("SpanRender", "---already exists same paregraph span---");
                }
            }

            Pattern pattern = Pattern.compile(NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR);
            String patternText = editable.toString();// 返回字符串
            Matcher matcher = pattern.matcher(editable);
            // Both bitmaps are scaled once here and shared by every image span set in this pass.
            Bitmap mChecked = getCheckBoxBitmap(true);
            Bitmap mNotChecked = getCheckBoxBitmap(false);
            mChecked.getWidth();
            while (matcher.find()) {
                // 不是行首字符，不当做checkbox对待
                if (matcher.start() > 0 && '\n' != editable.charAt(matcher.start() - 1)) {
                    Logger.debug("SpanRender", "---setAllStyleSpan not a checkbox---");
                    continue;
                }
                int charStart = matcher.start();
                // charEnd is the next newline, or -1 on the last line. For example, a BULLET_CHAR
                // at 0 in "Xdone\nnext" gives charEnd 5, so the strike covers 0..5.
                int charEnd = patternText.indexOf("\n", charStart);
                // BULLET_CHAR marks a done item: it gets the checked image, and the rest of its
                // line is struck through.
                if (NoteInfo.BULLET_CHAR.equals(matcher.group())) {//已完成
                    NotesImageSpan mCheckedSpan = new NotesImageSpan(mContext, mChecked, ImageSpan.ALIGN_BASELINE);
                    editable.setSpan(mCheckedSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (charEnd > charStart) {
                        editable.setSpan(new CheckedStrikeSpan(), charStart, charEnd,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        // With no newline after the marker, the strike runs to the end of the
                        // text.
                        editable.setSpan(new CheckedStrikeSpan(), charStart, patternText.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                } else {//未完成
                    // CIRCLE_CHAR marks an open item, which gets only the unchecked image and no
                    // strike.
                    NotesImageSpan mNotCheckedSpan = new NotesImageSpan(mContext, mNotChecked,
                            ImageSpan.ALIGN_BASELINE);
                    editable.setSpan(mNotCheckedSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            Logger.debug("SpanRender",
                    "---setAllStyleSpan FAILED to set STYLE_CHECK---" + e + "\n content:" + editable.toString());
        }
    }

    /**
     * Each group has seven values: start, end, record index, duration, file path and two -1
     * fields, as written by appendRecordSpanPosition. Start, end and index are kept in
     * RecordInfo's sampleRate, channels and format fields. Groups are applied in sorted index
     * order, not text order.
     */
    private void setRecorderSpans(int offsetForPaste, String[] temp, int count, Editable editable) {
        String tempStyle[];
        try {
            tempStyle = temp[count].split(",");
            ArrayList<String> recordSpanIndexs = new ArrayList<String>();
            HashMap<String, RecordInfo> recordInfo = new HashMap<String, RecordInfo>();
            for (int i = 1; i < tempStyle.length; i = i + 7) {
                // Stops at a trailing group that lacks the path field, rather than letting it
                // throw.
                if (i + 4 >= tempStyle.length) {
                    break;
                }
                RecordInfo recordSpanInfo = new RecordInfo();
                recordSpanInfo.sampleRate = Integer.parseInt(tempStyle[i]);
                recordSpanInfo.channels = Integer.parseInt(tempStyle[i + 1]);
                recordSpanInfo.format = tempStyle[i + 2];
                recordSpanInfo.duration = Integer.parseInt(tempStyle[i + 3]);
                recordSpanInfo.sourcePath = tempStyle[i + 4];

                Logger.debug("SpanRender", "setAllStyleSpan, startPos:"
                        + recordSpanInfo.sampleRate + ",endPos:" + recordSpanInfo.channels
                        + ",index:" + recordSpanInfo.format + ",duration:"
                        + recordSpanInfo.duration);
                recordSpanIndexs.add(recordSpanInfo.format);
                // Keyed by index, so a repeated index replaces the earlier info while the list
                // keeps both entries, and the loop below then applies the later info twice.
                recordInfo.put(recordSpanInfo.format, recordSpanInfo);
            }

            // The sort compares strings, so "10" comes before "2".
            Collections.sort(recordSpanIndexs);
            int textLen = editable.toString().length();

            for (int i = 0; i < recordSpanIndexs.size(); i++) {
                RecordInfo spanInfo = recordInfo
                        .get(recordSpanIndexs.get(i));
                if (spanInfo == null) {
                    continue;
                }

                Logger.debug("SpanRender", "setAllStyleSpan,startPos:"
                        + spanInfo.sampleRate + ",endPos:"
                        + spanInfo.channels + ",index:"
                        + spanInfo.format + ",duration:"
                        + spanInfo.duration);

                // Checked on the unshifted values against the whole text length: a negative start,
                // an empty or inverted range, or a range past the end skips the group.
                if (spanInfo.sampleRate < 0
                        || spanInfo.sampleRate >= spanInfo.channels
                        || spanInfo.sampleRate >= textLen
                        || spanInfo.channels > textLen) {
                    continue;
                }

                // May return a new span, the existing span for this index, or in copy mode a
                // renamed copy; it returns null only when the map holds a null for the index.
                RecordSpan recordSpan = createRecordSpan(10,
                        spanInfo.sampleRate + offsetForPaste,
                        spanInfo.channels + offsetForPaste,
                        spanInfo.format, spanInfo.duration, spanInfo.sourcePath);
                // When the audio file is present, a null span means nothing can show the
                // placeholder characters, so they are deleted instead.
                if (RecordUtils.recordExists(spanInfo.sourcePath)) {
                    if (recordSpan == null) {
                        Logger.debug(
                                "SpanRender",
                                "---setAllStyleSpan replace empty,"
                                        + " start="
                                        + (spanInfo.sampleRate + offsetForPaste)
                                        + " end="
                                        + (spanInfo.channels + offsetForPaste));
                        editable.replace(spanInfo.sampleRate + offsetForPaste,
                                spanInfo.channels + offsetForPaste, "");
                    } else {
                        editable.setSpan(recordSpan,
                                spanInfo.sampleRate + offsetForPaste,
                                spanInfo.channels + offsetForPaste,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (recordSpan != null) {
                    // When the file is missing, the text keeps its characters and gets an image
                    // placeholder span instead.
                    addMissingRecordSpan(recordSpan.getRecord());
                }
            }

        } catch (Exception e) {
            Logger.debug("SpanRender",
                    "---setAllStyleSpan FAILED to set STYLE_RECORDER---" + e + "\n content:" + editable.toString());
        }
    }

    /**
     * Type codes: 1 bold, 2 italic, 3 underline, 4 strikethrough, 5 highlight, 6 font size, 7
     * bullet, 8 numbered, 9 check leading, 11 location; every other code, including 10, returns
     * null. The fontSize argument is the size level for 6, the location value for 11, and is
     * ignored otherwise.
     */
    public SpanCountProvider createStyleSpan(int type, int fontSize) {
        Bitmap mChecked;
        switch (type) {
            case 1:
                return new NotesBoldSpan();
            case 2:
                return new NotesItalicSpan();
            case 3:
                return new NotesUnderlineSpan();
            case 4:
                return new NotesStrikethroughSpan();
            case 5:
                return new NotesHighlightSpan(mContext.getResources().getColor(R.color.style_highlight));
            case 6:
                // Level 0 scales to 0.8, 2 to 1.15 and 3 to 1.54; any other value, including 1 and
                // -1, stays at 1.0.
                float scale = 1.0f;
                if (fontSize == 0) {
                    scale = 0.8f;
                } else if (2 == fontSize) {
                    scale = 1.15f;
                } else if (3 == fontSize) {
                    scale = 1.54f;
                }
                return new NotesFontSizeSpan(scale, fontSize);

            case 7:
                mChecked = getCheckBoxBitmap(true);
                // The indent is the checked box width plus mLeadingPadding, the same sum used for
                // numbered and check lines so all list kinds line up.
                return new NotesBulletSpan(mContext, mChecked.getWidth() + mLeadingPadding);

            case 8:
                mChecked = getCheckBoxBitmap(true);
                return new NotesNumberedLeadingSpan(mContext, mChecked.getWidth() + mLeadingPadding);
            case 9:
                mChecked = getCheckBoxBitmap(true);
                return new NotesCheckLeadingSpan(mLeadingPadding, mChecked.getWidth() + mLeadingPadding);
            case 11:
                // Location spans use the edit text's start padding as their leading width instead
                // of the check box width.
                int locationLeadingWidth = (int) mContext.getResources().getDimension(R.dimen.lined_edit_text_start_padding);
                return new NotesLocationSpan(fontSize, locationLeadingWidth, mNoteInfo.getNoteInfo().getLevel());
        }
        return null;
    }

    /**
     * Only type 10 is handled. It fills a RecordInfo whose sampleRate and channels hold the
     * shifted start and end, whose format holds the index and whose sourcePath holds the file. It
     * then chooses which RecordSpan to use through mRecordSpans and refreshes that span with the
     * info.
     */
    private RecordSpan createRecordSpan(int type, int startPos, int endPos,
                                        String index, int duration, String recorderName) {
        switch (type) {
            case 10: {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.format = index;
                recordInfo.width = 0;
                recordInfo.duration = duration;
                recordInfo.height = 0;
                recordInfo.sampleRate = startPos;
                recordInfo.channels = endPos;
                recordInfo.hdEnabled = false;
                recordInfo.sourcePath = recorderName;
                Drawable d = mContext.getResources().getDrawable(
                        R.drawable.vd_add_recorder_icon);
                // The placeholder drawable is as wide as the editor text area for the note's
                // level.
                d.setBounds(0, 0,
                        RecordUtils.getEditTextWidthFor(mContext, mNoteInfo.getNoteInfo().getLevel()),
                        StaticUtils.dipToPx(mContext, mEditor.getDefaultRequestCode()));

                //非copy的情况下直接返回mRecordSpans.get(index)
                RecordSpan mRecordSpan;
                // The first time an index is seen, a new span is built and registered under that
                // index.
                if (!mRecordSpans.containsKey(index)) {
                    int start_padding = (int) NotesApplication.getInstance().getResources().
                            getDimension(R.dimen.lined_edit_text_start_padding);
                    mRecordSpan = new RecordSpan(mContext, d, 1, recordInfo, start_padding);
                    Logger.debug("SpanRender","spanCreator,New,recordIndex:"+recordInfo.format+",recordName:" +
                            ""+recordInfo.sourcePath+",recordSpan:"+mRecordSpan);
                    mRecordSpans.put(index, mRecordSpan);
                } else {

                    // In a paste, an index that is already present gets a new span, registered
                    // under a new "index(n)" name so both recordings stay in the map.
                    if (isCopyMode) {
                        RecordSpan mRecordSpan_other = mRecordSpans.get(index);
                        int start_padding = (int) NotesApplication.getInstance().getResources().
                                getDimension(R.dimen.lined_edit_text_start_padding);
                        mRecordSpan = new RecordSpan(mContext, d, 1, recordInfo, start_padding);

                        recordInfo.format = createCopyRecordDisplayName(recordInfo.format);//产生新的编号
                        mRecordSpans.put(recordInfo.format, mRecordSpan);
                        Logger.debug("SpanRender","spanCreator,Copy,recordIndex:"+recordInfo.format+",recordName:" +
                                ""+recordInfo.sourcePath+",recordSpan:"+mRecordSpan);
                    } else {
                        // In a restore, the span already in the map is reused, so the same
                        // instance keeps its state across reloads.
                        mRecordSpan = mRecordSpans.get(String.valueOf(index));
                        Logger.debug("SpanRender","spanCreator,Old,recordIndex:"+recordInfo.format+",recordName:" +
                                ""+recordInfo.sourcePath+",recordSpan:"+mRecordSpan);
                    }
                }

                // The duration parsed from the string is replaced by a fixed value here. It
                // changes only when this index matches the editor's current record span's path,
                // and then according to the recorder state; states other than 1 to 4 keep 15.
                recordInfo.duration = 15;
                RecordSpan recordSpan = mEditor.getCurrentRecordSpan();
                AudioRecorder2 recorder = AudioRecorder2.getInstance();
                if (recorder != null
                        && recordSpan != null
                        && recordInfo.format
                        .equals(recordSpan.getRecordPath())) {
                    recordInfo.width = recorder.getRecordWidth();
                    switch (recorder.getRecordingState()) {
                        case 1:
                            recordInfo.duration = 2;
                            break;
                        case 2:
                            recordInfo.duration = 18;
                            break;
                        case 3:
                            recordInfo.duration = 19;
                            break;
                        case 4:
                            recordInfo.duration = 4;
                            break;
                    }
                }
                // The note level goes in endTime; the info and recorder listener are reapplied on
                // every call, including when the span is reused.
                if (mRecordSpan != null) {
                    recordInfo.endTime = mNoteInfo.getNoteInfo().getLevel();
                    mRecordSpan.updateRecord(recordInfo);
                    mRecordSpan.setListener(mEditor.getRecorderListener());
                }
                return mRecordSpan;
            }
        }
        return null;
    }

/**
 *加入录音文件不存在时的占位span
 */
    public void addMissingRecordSpan(RecordInfo recordInfo) {
        // The placeholder is set on mEditText's own editable, starting at the already shifted
        // sampleRate.
        if (mEditText == null || recordInfo == null) {
            return;
        }
        Logger.debug("SpanRender","addNotExistRecordSpan,recordFileName:"+recordInfo.sourcePath);
        Bitmap b = null;
        // The placeholder image depends on whether the UI language is simplified Chinese.
        if (LanguageUtils.isChineseSimplified()) {
            b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.record_not_exist_chinese);
        } else {
            b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.record_not_exist_eng);
        }

        int start_padding = (int) NotesApplication.getInstance().getResources().
                getDimension(R.dimen.lined_edit_text_start_padding);
        RecordSpan mNotExistRecordSpan = new RecordSpan(mContext, b, start_padding);
        recordInfo.endTime = mNoteInfo.getNoteInfo().getLevel();
        mNotExistRecordSpan.updateRecord(recordInfo);
        mNotExistRecordSpan.setDrawAsImage(true);
        // Ten characters is the length of a "__RECORD__" tag, the same window
        // processInvalidRecordSpansBeforeSave inspects.
        mEditText.getEditableText().setSpan(mNotExistRecordSpan,
                recordInfo.sampleRate, recordInfo.sampleRate + 10,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ReportHelper.reportEvent("10065_18", 2,1,"10065_18_1",1,
                "load record failed, recordName=" +recordInfo.sourcePath);
    }

    /**
     * Tries recordName(1), recordName(2), and so on until the name is not a key in mRecordSpans.
     * For example, with "3" and "3(1)" taken, it returns "3(2)". The name is not reserved here;
     * the caller puts the span under it.
     */
    public String createCopyRecordDisplayName(String recordName) {
        String ret = "";
        int copy_num = 1;
        do {
            ret = recordName + "(" + copy_num + ")";
            copy_num++;
        } while (mRecordSpans.containsKey(ret));
        Logger.debug("SpanRender", "createNewCopyRecordDisplayName,displayName:" + ret);

        return ret;
    }


    /**
     * 获取check图标
     * @param selected 是否选中
     * @return 缩放后的check图标
     */
    public Bitmap getCheckBoxBitmap(boolean selected) {
        // Both states default to the selected drawable's intrinsic size, so checked and unchecked
        // bitmaps come out the same size.
        Drawable drawableCheckBox = mContext.getResources().getDrawable(R.drawable.vd_check_box_select,null);
        int height = drawableCheckBox.getIntrinsicHeight();
        int width = drawableCheckBox.getIntrinsicWidth();
        Bitmap CheckBox = null;
        if (selected) {
            CheckBox = StaticUtils.getBitmapFromSvg(mContext, R.drawable.vd_check_box_select);
        } else {
            CheckBox = StaticUtils.getBitmapFromSvg(mContext, R.drawable.vd_check_box_unselect);
        }

        if (CheckBox != null) {
            // With a large font scale, height is 1.1 times the line height and width keeps the
            // bitmap's proportion to the intrinsic height. For example, a line height of 60 gives
            // 66, and a bitmap 48 wide over an intrinsic height of 48 gives a width of 66.
            if (StaticUtils.fontScaleBig > 1f) {
                height = (int) (mEditText.getLineHeight() * 1.1);
                width = height * CheckBox.getWidth() / mContext.getResources().getDrawable(R.drawable.vd_check_box_select,null).getIntrinsicHeight();
            }

            // If the SVG conversion returns null, null is returned without scaling; callers here
            // read the width of the checked bitmap directly.
            CheckBox = Bitmap.createScaledBitmap(CheckBox, width, height, true);
        }
        return CheckBox;
    }

    /**
     * 描述：获取笔记中的字体样式span位置信息，selectionStart小于0时获取全文 <p>
     * 返回：样式span位置信息
     */
    public String getAllStyleSpanPosition(int selectionStart, int selectionEnd, Editable editable) {
        String styleSpanPosition = null;
        int start = 0;
        int end = 0;
        StringBuffer sBuffer = new StringBuffer();
        boolean isCopy = false;
        if (selectionStart < 0) {//当selection不可知的时候会触发
            isCopy = false;
            start = 0;
            end = editable.length();//返回当前字符窜的字符个数
        } else {
            isCopy = true;
            start = selectionStart;
            end = selectionEnd;
        }

        saveStyleSpanPositions(isCopy, sBuffer, start, end, editable);
        styleSpanPosition = sBuffer.toString();

        Logger.debug("SpanRender", "<getAllStyleSpanPosition> styleSpanPosition:" + styleSpanPosition + " isCopy:"
                + isCopy);

        return styleSpanPosition;
    }

    /**
     * 根据copyed选定的文字位置，获取笔记中的字体样式span位置信息
     *
     * @param startPos 起始位置
     * @param endPos   结束位置
     * @return String 样式span位置信息 <br>
     */

    public String getStyleSpanPosition(int startPos, int endPos, Editable editable) {
        //修正样式
        String styleSpanPosition = null;
        StringBuffer sBuffer;

        sBuffer = new StringBuffer();
        boolean isCopy = false;

        saveStyleSpanPositions(isCopy, sBuffer, startPos, endPos, editable);
        styleSpanPosition = sBuffer.toString();

        Logger.debug("SpanRender", "<getStyleSpanPosition> styleSpanPosition:" + styleSpanPosition);
        return styleSpanPosition;
    }

    /**
     * Sections are written in a fixed order: BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, HIGHLIGHT,
     * FONTSIZE, BULLET, NUMBER, CHECK, RECORDER, LOCATION, TABLE, and then normal spans.
     * setAllStyleSpanInside applies them in the same order, which decides which list span claims a
     * paragraph first.
     */
    private void saveStyleSpanPositions(boolean isCopy, StringBuffer sBuffer, int start, int end, Editable editable) {
        //修正样式
        NotesBoldSpan[] boldSpans
                = editable.getSpans(start, end, NotesBoldSpan.class);
        sBuffer = appendSpanPosition(sBuffer, boldSpans, "BOLD", // 以"BOLD"作为字体样的标示
                start, end, editable);

        NotesItalicSpan[] italicSpans
                = editable.getSpans(start, end, NotesItalicSpan.class);
        sBuffer = appendSpanPosition(sBuffer, italicSpans, "ITALIC",
                start, end, editable);

        NotesUnderlineSpan[] underlineSpans
                = editable.getSpans(start, end, NotesUnderlineSpan.class);

        sBuffer = appendSpanPosition(sBuffer, underlineSpans, "UNDERLINE",
                start, end, editable);

        NotesStrikethroughSpan[] strikethroughSpans
                = editable.getSpans(start, end, NotesStrikethroughSpan.class);
        sBuffer = appendSpanPosition(sBuffer, strikethroughSpans, "STRIKETHROUGH",
                start, end, editable);

        NotesHighlightSpan[] highlightSpans
                = editable.getSpans(start, end, NotesHighlightSpan.class);
        sBuffer = appendSpanPosition(sBuffer, highlightSpans, "HIGHLIGHT",
                start, end, editable);

        // In copy mode there is no FONTSIZE section, so a paste through applyStyleSpans restores
        // no size spans.
        if

                (!isCopy) {
            NotesFontSizeSpan[] fontsizeSpans
                    = editable.getSpans(start, end, NotesFontSizeSpan.class);
            sBuffer = appendSpanPosition(sBuffer, fontsizeSpans, "FONTSIZE",
                    start, end, editable);
        }

        NotesBulletSpan[] bulletSpans
                = editable.getSpans(start, end, NotesBulletSpan.class);
        sBuffer = appendSpanPosition(sBuffer, bulletSpans, "BULLET",
                start, end, editable);

        NotesNumberedLeadingSpan[] numberSpans
                = editable.getSpans(start, end, NotesNumberedLeadingSpan.class);
        sBuffer = appendSpanPosition(sBuffer, numberSpans, "NUMBER",
                start, end, editable);

        // A CHECK section is written only when the range contains a marker character.
        String content = editable.toString().substring(start, end);
        if (content.contains(NoteInfo.CIRCLE_CHAR) || content.contains(NoteInfo.BULLET_CHAR)) {
            // firstindex becomes the earliest marker at or after start, and the check spans are
            // then looked up from that point.
            int firstindex = editable.toString().indexOf(NoteInfo.BULLET_CHAR, start);
            int secondindex = editable.toString().indexOf(NoteInfo.CIRCLE_CHAR, start);
            if (firstindex >= 0 && secondindex >= 0) {
                firstindex = Math.min(firstindex, secondindex);
            } else if (firstindex < 0) {
                if (secondindex >= 0) {
                    firstindex = secondindex;
                } else {
                    firstindex = -1;
                }
            }
            NotesCheckLeadingSpan[] checkSpans
                    = editable.getSpans(firstindex, end, NotesCheckLeadingSpan.class);// 始终获取到结尾，确保粘贴行业务逻辑处理不影响粘贴文本内容
            sBuffer = appendSpanPosition(sBuffer, checkSpans, "CHECK",
                    start, end, editable);
        }

        // Recorder spans are written through appendRecordSpanPosition, which first filters them
        // against the "__RECORD__" tag count.
        RecordSpan[] recordSpans = editable.getSpans(
                start, end, RecordSpan.class);
        sBuffer = appendRecordSpanPosition(sBuffer, recordSpans, "RECORDER",
                start, end, editable);
        NotesLocationSpan[] mLocationSpan = editable.getSpans(start, end, NotesLocationSpan.class);
        sBuffer = appendSpanPosition(sBuffer, mLocationSpan, "LOCATION", start, end, editable);

        TableSpan[] spans=editable.getSpans(start,end,TableSpan.class);
        // Tables and normal spans are encoded by their component managers, which append their own
        // sections to the same buffer.
        sBuffer=ComponentManager.getManager(1, null).appendSpans(sBuffer,spans,"TABLE",start,end,editable);

        NotesNormalSpan[] normalSpans=editable.getSpans(start, end, NotesNormalSpan.class);
        sBuffer=ComponentManager.getManager(0, null).appendSpans(sBuffer,normalSpans,null,start,end,editable);

    }

    /**
     * 将各个span的位置信息追加到位置信息串中
     *
     * @param sBuffer   字符串
     * @param spans     字体StyleSpan
     * @param styleName 字体样式标示
     * @return 字体格式化后的位置信息串
     */
    private StringBuffer appendSpanPosition(StringBuffer sBuffer, SpanCountProvider[] spans,
                                            String styleName, int start, int end, Editable editable) {
        // Writes nothing for an empty array. Otherwise it adds "/" only when the buffer already
        // has content, then one four-value group per span. Each span is clamped to start..end and
        // shifted by start. For example, a span at 3..20 saved over 5..15 gives "BOLD,0,10,-1,-1".
        if (spans.length > 0) {
            if ("".equals(sBuffer.toString())) {//判断空串""是否存在
                sBuffer.append(styleName + ",");
            } else {
                sBuffer.append("/" + styleName + ",");
            }
            for (int i = 0; i < spans.length; i++) {
                if (i > 0) {
                    sBuffer.append(",");
                }

                int spanStart = editable.getSpanStart(spans[i]);
                int spanEnd = editable.getSpanEnd(spans[i]);
                //下面的是做了个位置的修正
                if (spanStart < start) {
                    spanStart = start;
                }
                if (spanEnd > end) {
                    spanEnd = end;
                }

                //保存相对于start的位置
                sBuffer.append((spanStart - start) + ",");
                sBuffer.append((spanEnd - start) + ",");
                // Only FONTSIZE stores a real third value, the span's level; every other style
                // writes -1 there, and the fourth value is always -1.
                if ("FONTSIZE".equals(styleName)) {
                    sBuffer.append(((NotesFontSizeSpan) spans[i]).getFontSize() + ",");
                } else {
                    sBuffer.append("-1" + ",");
                }
                sBuffer.append("-1");
            }
        }
        return sBuffer;
    }

    private StringBuffer appendRecordSpanPosition(StringBuffer sBuffer, RecordSpan[] spans,
                                                  String styleName, int start, int end, Editable editable) {
        // Spans are filtered before anything is written, so a null result or an empty filtered
        // array adds no RECORDER section.
        spans = processInvalidRecordSpansBeforeSave(spans, editable);
        if (spans != null && spans.length > 0) {
            if ("".equals(sBuffer.toString())) {
                sBuffer.append(styleName + ",");
            } else {
                sBuffer.append("/" + styleName + ",");
            }
            for (int i = 0; i < spans.length; i++) {
                if (i > 0) {
                    sBuffer.append(",");
                }
                RecordSpan mRecordSpan = spans[i];
                RecordInfo span = mRecordSpan.getRecord();
                if (span == null) {
                    continue;
                } else {
                    Logger.debug("SpanRender", "saveRecordSpanPosition,"
                            + "startPos:" + editable.getSpanStart(mRecordSpan)
                            + ",endPos:" + editable.getSpanEnd(mRecordSpan)
                            + ",index:" + span.format
                            + ",duration:" + span.duration
                            + ",i:" + i);
                    // Unlike appendSpanPosition, recorder positions are not clamped to the range,
                    // only shifted by start.
                    sBuffer.append((editable.getSpanStart(mRecordSpan) - start) + ",");
                    sBuffer.append((editable.getSpanEnd(mRecordSpan) - start) + ",");
                    sBuffer.append(span.format + ",");
                    sBuffer.append(span.duration + ",");
                    sBuffer.append(span.sourcePath + ",");
                    sBuffer.append("-1" + ",");
                    sBuffer.append("-1");
                }
            }
        }
        Logger.debug("SpanRender", "saveRecordSpanPosition,mStyleSpanPosition:" + sBuffer);
        return sBuffer;
    }

    /**
     * Returns spans unchanged when the tag and span counts match, or when there are no more spans
     * than tags. With more spans than tags, it keeps one span per record index. That is a span
     * whose ten-character window reads "__RECORD__" and is the only recorder span there, or else
     * the first span found where several overlap. The result follows HashMap iteration order, not
     * text order.
     */
    private RecordSpan[] processInvalidRecordSpansBeforeSave(RecordSpan[] spans, Editable editable) {
        if (spans == null || editable == null) {
            return null;
        }
        if (checkRecordTagsAndSpansAreValid(spans, editable)) {
            //arrived here if recordtags&recordspans are valid, just return spans
            Logger.debug("SpanRender", "processInvalidRecordSpansBeforeSave,recordtags&recordspans are valid");
            return spans;
        }
        int recordTagsCount = StaticUtils.countMatches(editable.toString(), "__RECORD__");
        Logger.debug("SpanRender", "processInvalidRecordSpansBeforeSave,"
                + "recordtags&recordspans are invalid,recordTagsCount:" + recordTagsCount
                + ",recordSpansCount:" + spans.length);

        //如果recordspans个数比record tag个数还多，去除无效的record span；否则直接返回record spans
        if (recordTagsCount < spans.length) {
            HashMap<String, Integer> validRecordList = new HashMap<String, Integer>();
            for (int i = 0; i < spans.length; i++) {
                RecordSpan mRecordSpan = spans[i];
                if (mRecordSpan != null) {
                    RecordInfo span = mRecordSpan.getRecord();
                    if (span != null) {
                        try {
                            // When the window runs past the end of the text, substring throws; the
                            // span is then left out, because only the catch runs.
                            RecordSpan[] sameRecordSpans = editable.getSpans(span.sampleRate, span.sampleRate + 10, RecordSpan.class);
                            String subTagStr = editable.toString().substring(span.sampleRate, span.sampleRate + 10);
                            Logger.debug("SpanRender", "processInvalidRecordSpansBeforeSave,"
                                    + "sameRecordSpans.length:" + sameRecordSpans.length
                                    + ",subTagStr:" + subTagStr);
                            //把投影相同位置的span处理下，去除掉那个无效的span
                            if (sameRecordSpans.length == 1 && "__RECORD__".equals(subTagStr)) {
                                // An exact single match overwrites any earlier choice for the same
                                // index.
                                validRecordList.put(span.format, i);
                            } else if (sameRecordSpans.length > 1
                                    && !validRecordList.containsKey(span.format)) {
                                validRecordList.put(span.format, i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Logger.debug("SpanRender", "processInvalidRecordSpansBeforeSave,"
                    + "after process the invalid recordspan,validRecordList.size:" + validRecordList.size());

            RecordSpan[] newRecordSpans = new RecordSpan[validRecordList.size()];
            Iterator conditionIt = validRecordList.entrySet().iterator();
            int bb = 0;
            while (conditionIt != null && conditionIt.hasNext()) {
                Map.Entry entry = (Map.Entry) conditionIt.next();
                if (entry != null) {
                    String key = (String) entry.getKey();
                    int index = (Integer) entry.getValue();
                    // Each map value is an index into spans, so the bound checks only guard the
                    // copy into the new array.
                    if (bb < validRecordList.size() && index < spans.length) {
                        newRecordSpans[bb] = spans[index];
                        bb++;
                    }
                }
            }
            Logger.debug("SpanRender", "processInvalidRecordSpansBeforeSave,"
                    + "after process,return valid validRecordSpans.length:" + newRecordSpans.length);
            return newRecordSpans;
            
        } else {
            Logger.debug("SpanRender", "processInvalidRecordSpansBeforeSave,"
                    + "return valid spans.length:" + spans.length);
            return spans;
        }
    }

    /**
     * Used before saving when there are more "__RECORD__" tags than recorder spans: every tag with
     * no recorder span overlapping it is overwritten with spaces so it is no longer counted as a
     * tag.
     */
    public void processInvalidRecordTagsBeforeSave(Editable editable) {
        if (editable == null) {
            return;
        }
        String contentStr = editable.toString();
        RecordSpan[] spans = editable.getSpans(0, editable.length(), RecordSpan.class);
        if (checkRecordTagsAndSpansAreValid(spans, editable)) {
            //arrived here if recordtags&recordspans are valid, just return
            Logger.debug("SpanRender", "processInvalidRecordTagsBeforeSave,recordtags&recordspans are valid");
            return;
        }
        int recordTagsCount = StaticUtils.countMatches(contentStr, "__RECORD__");
        Logger.debug("SpanRender", "processInvalidRecordTagsBeforeSave,"
                + "recordtags&recordspans are invalid,recordTagsCount:" + recordTagsCount
                + ",recordSpansCount:" + spans.length);

        //如果recordtags个数比record spans个数还多，直接处理掉无效的record tag
        if (recordTagsCount > spans.length) {
            // Positions are found in contentStr, a snapshot taken before any edit.
            Pattern scanPattern = Pattern.compile("__RECORD__");
            Matcher m = scanPattern.matcher(contentStr);
            ArrayList<Integer> invalidPositions = new ArrayList<Integer>();
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                RecordSpan[] existRecordSpans = editable.getSpans(start, end, RecordSpan.class);
                Logger.debug("SpanRender", "processInvalidRecordTagsBeforeSave,"
                        + "start:" + start + ",end:" + end + ",existRecordSpans.length:" + existRecordSpans.length);
                if (existRecordSpans.length < 1) {//do not exist record span, add to invalidpositions
                    invalidPositions.add(start);
                    invalidPositions.add(end);
                }
            }
            Logger.debug("SpanRender", "processInvalidRecordTagsBeforeSave,invalid text:" + contentStr);
            int count = invalidPositions.size();
            if (count >= 2) {
                //从后往前用空格替换无效的record tag
                for (int i = count - 2; i >= 0; i -= 2) {
                    replaceEditableText(editable, invalidPositions.get(i), invalidPositions.get(i + 1), "          ");
                }
            }
            Logger.debug("SpanRender", "processInvalidRecordTagsBeforeSave,after process,valid text:" + contentStr);
            Logger.debug("SpanRender", "processInvalidRecordTagsBeforeSave,after process invalid record tag,"
                    + "recordTagsCount:" + StaticUtils.countMatches(contentStr, "__RECORD__"));
        }
    }

    /**
     * True only when the number of "__RECORD__" tags equals the number of spans; null spans give
     * false. A mismatch also sends a report event, and a failure while reporting is only logged.
     */
    private boolean checkRecordTagsAndSpansAreValid(RecordSpan[] spans, Editable editable) {
        boolean valid = false;
        if (spans == null || spans.length < 0) {
            return valid;
        }
        int count = StaticUtils.countMatches(editable.toString(), "__RECORD__");
        if (count == spans.length) {
            valid = true;
            Logger.debug("SpanRender", "checkRecordTagsAndSpansAreValid,recordtags&recordspans are valid,length:" + count);
        } else {
            // 上报record tag与record span数量不一致
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("errortype", "1");
                DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(),
                        "00006|040", Long.toString(System.currentTimeMillis()), "0",
                        params);
            } catch (Exception e) {
                Logger.error("SpanRender", e.getMessage());
            }
        }
        return valid;
    }

    /**
     * A plain replace on the editable, logged so each tag overwrite can be traced.
     */
    public void replaceEditableText(Editable editable, int startPos, int endPos, CharSequence newChars) {
        Logger.debug("SpanRender", "---editableTextReplace--- st=" + startPos + ", en=" + endPos);
        editable.replace(startPos, endPos, newChars);
    }

    /**
     * Returns the saved position string held by the note, the same string applyStyleSpans restores
     * from when given a negative start.
     */
    public String getStylePosition() {
        return mNoteInfo.getNoteInfo().getThumbnail();
    }
}
