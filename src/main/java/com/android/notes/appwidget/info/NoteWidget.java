/*
 * Turns a note's content string into the ordered NotePart list that the widget renders.
 * getNotePartList may first add a bottom-bar part and a payload-less attachment part, strips tag
 * blocks from the content, then either lists thumbnail images or walks the text line by line. Each
 * line becomes a template, DVD, check item, inline photos, AI transfer record, video or plain
 * text, in that order of testing. Plain text takes its list style from the parsed style ranges and
 * is merged into a directly preceding text part. The finished list is cached on the instance and
 * returned by every later call.
 */
package com.android.notes.appwidget.info;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.android.notes.R;
import com.android.notes.aitransfer.AITransferSpanData;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.richedit.listmarker.NotesListStyle;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FileExtensionUtils;
import com.android.notes.utils.ExternalStorageUtils;
import com.android.notes.utils.LogUtils2;

import thumbnail.ThumbnailManager;

import style.StyleRange;

import operation.NoteOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import widget.AppWidgetUtils;

import path.PathUtils;

import render.NoteStyleRenderer;

import transfer.AITransferParser;

/**
 * 备忘录界面桌面部件
 */
public class NoteWidget extends NoteInfo {
    /**
     * Set at the end of getNotePartList and never reset in this class, so the first computed list
     * is reused for the life of the object.
     */
    private List<NotePart> cachedParts;

    /**
     * Needs both marker strings anywhere in the content; they are not checked for pairing or
     * order, and null or empty content gives false.
     */
    public boolean hasSymbolSpan() {
        return TextUtils.isEmpty(getContent()) ? false : getContent().contains(" \u2a3c") && getContent().contains("\u2a3d ");
    }

    public boolean hasVideo() {
        return TextUtils.isEmpty(getContent()) ? false : getContent().contains("#_VIDEO_START") && getContent().contains("VIDEO_END_#");
    }

    /**
     * Image parts, whether thumbnails or inline photos, are capped through isImageLimitReached,
     * and a type 99 part marks where the list was cut off.
     */
    public List<NotePart> getNotePartList(Context context) {
        if (cachedParts != null) {
            return cachedParts;
        }
        List<NotePart> parts = new ArrayList<>();
        // A non-empty limitBottomBar becomes the very first part, type 15, with the text stored
        // unchanged.
        if (!TextUtils.isEmpty(limitBottomBar)) {
            NotePart part = new NotePart();
            part.type = 15;
            NotePart.TextData textData = new NotePart.TextData();
            textData.text = limitBottomBar;
            part.text = textData;
            parts.add(part);
        }
        // A single type 16 part records that the note has any of these attachments; it always
        // comes before the content parts.
        if (hasSymbolSpan() || hasDoc() || hasPictures() || hasAudio() || hasTransfer() || hasRecord()) {
            NotePart part = new NotePart();
            part.type = 16;
            parts.add(part);
        }
        String orgText = getContent();
        // All matches of the combined tag patterns are deleted from the text before it is styled
        // and split into lines.
        Pattern tags = Pattern.compile(
                JSON_REGEX + "|" +
                        DVD_REGEX + "|" +
                        TEMPLATE_REGEX + "|" +
                        AI_TRANSFER_REGEX + "|" +
                        VIDEO_REGEX
        );
        orgText = tags.matcher(orgText).replaceAll("");

        // With valid thumbnail info the widget shows thumbnail images only, and the text branch
        // below is skipped entirely.
        boolean enableThumbnail = ExternalStorageUtils.isValid(getThumbnailInfo());
        if (enableThumbnail) {
            ArrayList<File> files = (ArrayList<File>) ThumbnailManager.getInstance().getThumbnails(getThumbnailKey(), 0, 12);
            for (File file : files) {
                // Missing files are logged and skipped and do not count toward the image cap.
                if (file != null && file.exists()) {
                    NotePart notePart = new NotePart();
                    NotePart.MediaData mediaData = new NotePart.MediaData();
                    mediaData.path = file.getAbsolutePath();
                    notePart.type = 4;
                    notePart.media = mediaData;
                    parts.add(notePart);
                    // After the tenth image part a type 99 part is appended and the loop stops;
                    // for example 12 existing files give 10 image parts followed by one 99 part.
                    if (isImageLimitReached(parts)) {
                        NotePart contentContinuePart = new NotePart();
                        contentContinuePart.type = 99;
                        parts.add(contentContinuePart);
                        break;
                    }
                } else {
                    LogUtils2.logError("NoteWidget", "<getNotePartList> noteThumbnail not exists:" + file);
                }
            }
        } else if (!TextUtils.isEmpty(orgText)) {
            // spannableString is the styled copy of the stripped text; styleRanges is handed to
            // parseStyles and later searched by getStyleForRange to find each line's list style.
            SpannableStringBuilder spannableString = new SpannableStringBuilder(orgText);
            String styles = getStyleText();
            ArrayList<StyleRange> styleRanges = new ArrayList<>();
            NoteStyleRenderer styleRenderer = new NoteStyleRenderer(context);
            styleRenderer.parseStyles(spannableString, styles, styleRanges);
            styleRenderer.applyStyles(0, -1);
            LogUtils2.logInfo("NoteWidget", "<getNotePartList> Styles:" + styles);
            // subString is the offset just past the current line's newline, so the line itself
            // spans [subString - length - 1, subString - 1); for lines "ab" and "cde" the spans
            // are [0,2) and [3,6). String.split drops trailing empty lines.
            String[] lines = orgText.split("\n");
            int subString = 0;
            // Running counters for numbered and lettered lists; any line that is not of that list
            // style resets them.
            int numberIdx= 0;
            int letterIdx = 0;
            for (int i = 0; i < lines.length; ++i) {
                String line = lines[i];
                subString += line.length() + 1;

                NotePart part = new NotePart();
                // The cap is checked once per line, so a single line with several inline photos
                // can push the image count past 10 before the type 99 part is added.
                if (isImageLimitReached(parts)) {
                    part.type = 99;
                    parts.add(part);
                    break;
                }
                // Only a line that starts with the start marker and ends with the end marker
                // counts as a template; group 1 is the JSON between them.
                String regex = String.format("^%s(.*?)%s$", "#_TEMPLATE_START", "TEMPLATE_END_#");
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(line);

                if (matcher.find()) {
                    String templateData = matcher.group(1);
                    part.type = 7;
                    part.template = new NotePart.TemplateData(templateData);
                    parts.add(part);
                } else {
                    String regex1 = String.format("^%s(.*?)%s$", "#_DVDST", "DVDEN_#");
                    Pattern pattern1 = Pattern.compile(regex1);
                    Matcher matcher1 = pattern1.matcher(line);

                    if (matcher1.find()) {
                        String dvdData = matcher1.group(1);
                        part.type = 8;
                        part.dvd = new NotePart.DvdData(dvdData);
                        parts.add(part);
                    } else {
                        // A line whose first character falls in the bracket class built from the
                        // two check marker strings is a check item; group 1 is the rest of the
                        // line, and checked is then decided by startsWith.
                        String regex4 = String.format("^[%s|%s](.*?)$", CHECK_DONE_STRING, CHECK_UNDONE_STRING);
                        Pattern pattern4 = Pattern.compile(regex4);
                        Matcher matcher4 = pattern4.matcher(line);

                        if (matcher4.find()) {
                            String checkBoxData = matcher4.group(1);
                            boolean checked = line.startsWith(CHECK_DONE_STRING);
                            // Takes the last checkBoxData.length() characters of the line,
                            // dropping its leading marker; e.g. a 6-character line at offset 13
                            // gives subString 20 and the range [14,19).
                            SpannableStringBuilder forRender = (SpannableStringBuilder) subSequenceSafe(spannableString, subString - checkBoxData.length() - 1, subString - 1);
                            // Done items get a strikethrough and the checked color over the whole
                            // text; undone items get the default text color only when no
                            // foreground color is already present, so existing colors are kept.
                            if (checked) {
                                forRender.setSpan(new StrikethroughSpan(), 0, forRender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.checked_font_color));
                                forRender.setSpan(colorSpan, 0, forRender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                ForegroundColorSpan[] colorSpans = forRender.getSpans(0, forRender.length(), ForegroundColorSpan.class);
                                if (colorSpans == null || colorSpans.length == 0) {
                                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.editor_text_color));
                                    forRender.setSpan(colorSpan, 0, forRender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }

                            part.type = 2;
                            part.checkBox = new NotePart.CheckData(checked, stripMarkers(forRender));
                            parts.add(part);
                        } else {
                            // A line containing the image pattern is a photo line; each text
                            // segment enclosed by a pair of end markers is then taken as a photo
                            // name, so one line can yield several image parts.
                            String regex5 = String.format("%s(.*?)%s", "__END_OF_PART__IMG_", "__END_OF_PART__");
                            Pattern pattern5 = Pattern.compile(regex5);
                            Matcher matcher5 = pattern5.matcher(line);

                            if (matcher5.find()) {
                                Matcher photoMatcher = Pattern.compile(String.format("%s(.*?)%s", "__END_OF_PART__", "__END_OF_PART__")).matcher(line);
                                photoMatcher.reset();

                                while (photoMatcher.find()) {
                                    NotePart notePart = new NotePart();
                                    String photoName = photoMatcher.group(1);
                                    NotePart.MediaData mediaData = new NotePart.MediaData();
                                    mediaData.path = FileUtils.getWidgetPhotoPath(context, photoName);
                                    notePart.type = 4;
                                    notePart.media = mediaData;
                                    parts.add(notePart);
                                }

                            } else {
                                Matcher aiTransferMatcher = AI_TRANSFER_PATTERN.matcher(line);
                                // The AI transfer pattern must match the whole line; the parsed
                                // data supplies the record count, picture count and digest for a
                                // type 14 part.
                                if (aiTransferMatcher.matches()) {//记录
                                    AITransferSpanData aiTransferSpanData = AITransferParser.parse(aiTransferMatcher.group());
                                    NotePart.RecordData recordData = new NotePart.RecordData();
                                    recordData.recordNum = aiTransferSpanData.getRecordNum();
                                    recordData.picNum = aiTransferSpanData.getPicNum();
                                    recordData.digest = aiTransferSpanData.getDigest();
                                    part.type = 14;
                                    part.record = recordData;
                                    parts.add(part);
                                } else {
                                    Matcher matcher6 = VIDEO_PATTERN.matcher(line);
                                    // The whole line must match first; reset then lets find rescan
                                    // from the start so that each match becomes its own type 11
                                    // part, with the path resolved from the file name.
                                    if (matcher6.matches()) {
                                        matcher6.reset();
                                        while (matcher6.find()) {
                                            String videoName = PathUtils.parseFile((matcher6.group())).getName();
                                            File videoFile = FileExtensionUtils.getVideoFile(context, videoName);

                                            NotePart notePart = new NotePart();
                                            NotePart.MediaData mediaData = new NotePart.MediaData();
                                            mediaData.path = videoFile.getAbsolutePath();
                                            notePart.type = 11;
                                            notePart.media = mediaData;
                                            parts.add(notePart);
                                        }

                                    } else {
                                        // The styled slice of the line has its symbol and WSS
                                        // blocks removed, and its style is taken from the first
                                        // range that fully contains the line.
                                        CharSequence text = stripMarkers(subSequenceSafe(spannableString, subString - line.length() - 1, subString - 1));
                                        NotePart.TextData textData = new NotePart.TextData();
                                        textData.style = getStyleForRange(styleRanges, subString - line.length() - 1, subString - 1);
                                        // An empty line keeps its empty text and resets both
                                        // counters, so a list restarts its numbering after a blank
                                        // line.
                                        if (TextUtils.isEmpty(text)) {
                                            textData.text = text;
                                            numberIdx= 0;
                                            letterIdx = 0;
                                        } else {
                                            // Style 1 adds a 12dp bullet, style 2 a running number
                                            // and style 3 a letter label; three style 2 lines in a
                                            // row get "1. ", "2. ", "3. ", and a style 3 line
                                            // between them resets the next number to "1. ".
                                            if (textData.style == 1) {
                                                int bulletColor = context.getColor(R.color.editor_text_color);
                                                BulletSpan bulletSpan = new BulletSpan(AppWidgetUtils.dpToPx(context, 12), bulletColor);
                                                SpannableStringBuilder bulletText = (SpannableStringBuilder) text;
                                                bulletText.setSpan(bulletSpan, 0, bulletText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                                textData.text = bulletText;
                                                numberIdx= 0;
                                                letterIdx = 0;
                                            } else if (textData.style == 2) {
                                                numberIdx++;
                                                textData.text = new SpannableStringBuilder(numberIdx + ". ").append(text);
                                                letterIdx = 0;
                                            } else if (textData.style == 3) {
                                                // The label uses letterIdx before it is incremented,
                                                // so the first lettered item uses index 0.
                                                textData.text = new SpannableStringBuilder(NotesListStyle.LETTER.getMarker().getLabel(letterIdx) + ". ").append(text);
                                                letterIdx++;
                                                numberIdx= 0;
                                            } else {
                                                textData.text = text;
                                                numberIdx= 0;
                                                letterIdx = 0;
                                            }
                                        }

                                        // Consecutive text lines are merged into the previous text part
                                        int size = parts.size();
                                        // Only the immediately preceding part is checked; any
                                        // non-text part in between starts a new text part.
                                        if (size != 0) {
                                            NotePart item = parts.get(size - 1);
                                            if (item.type == 1) {
                                                SpannableStringBuilder nTextral = new SpannableStringBuilder();
                                                nTextral.append(item.text.text);
                                                nTextral.append("\n");
                                                nTextral.append(textData.text);
                                                textData.text = nTextral;
                                                // The previous part is reused with the joined text,
                                                // and the fresh part made for this line is dropped;
                                                // contains then finds it, so it is not added twice.
                                                part = item;
                                            }
                                        }
                                        part.type = 1;
                                        part.text = textData;
                                        if (!parts.contains(part)) {
                                            parts.add(part);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The list is cached even when empty.
        cachedParts = parts;
        return parts;
    }

    /**
     * Returns an empty builder for null input or an invalid range: negative start, end not after
     * start, or end past the length. An empty line has start equal to end and so yields empty
     * text.
     */
    private CharSequence subSequenceSafe(SpannableStringBuilder spannableString, int startIdx, int endIdx) {
        if (spannableString == null) {
            return new SpannableStringBuilder();
        }
        if (startIdx >= 0 && endIdx > startIdx && endIdx <= spannableString.length()) {
            return NoteOperator.subSpanned(spannableString, startIdx, endIdx);
        } else {
            return new SpannableStringBuilder();
        }
    }

    /**
     * Ranges are searched in list order and the first one containing [start, end) wins; 0 means no
     * list style.
     */
    private int getStyleForRange(List<StyleRange> styleRanges, int start, int end) {
        for (int i = 0; i < styleRanges.size(); ++i) {
            StyleRange styleRange = styleRanges.get(i);
            if (start >= styleRange.start && end <= styleRange.end) {
                return styleRange.style;
            }
        }
        return 0;
    }

    /**
     * Counts type 4 parts only and returns true as soon as the count reaches 10; a null or empty
     * list gives false.
     */
    private boolean isImageLimitReached(List<NotePart> parts) {
        if (parts == null || parts.isEmpty())
            return false;
        int imageNum = 0;
        for (NotePart part : parts) {
            if (4 == part.type)
                imageNum++;
            if (imageNum >= 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each symbol or WSS block is removed together with its markers, and matching restarts on the
     * edited builder after every deletion because the offsets shift. A SpannableStringBuilder
     * argument is edited in place.
     */
    private CharSequence stripMarkers(CharSequence spannableString) {
        String regex = String.format("%s(.*?)%s|%s(.*?)%s", "#_SYMST", "SYMEN_#", "#_WSSSTART", "WSSEND_#");
        SpannableStringBuilder spannableStringBuilder;
        if (spannableString instanceof SpannableStringBuilder) {
            spannableStringBuilder = (SpannableStringBuilder) spannableString;
        } else {
            spannableStringBuilder = new SpannableStringBuilder(spannableString);
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableString);

        while (matcher.find()) {
            spannableStringBuilder.replace(matcher.start(), matcher.end(), "");
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(spannableStringBuilder);
        }
        return spannableString;
    }

    /**
     * Like the other marker checks, both strings only need to appear somewhere in the content.
     */
    public boolean hasTransfer() {
        return TextUtils.isEmpty(getContent()) ? false : getContent().contains("#_TRANSFER_START") && getContent().contains("TRANSFER_END_#");
    }

    /**
     * Based only on getPictureCount, not on the content markers.
     */
    public boolean hasPictures() {
        return getPictureCount() != 0;
    }

    public boolean hasAudio() {
        return TextUtils.isEmpty(getContent()) ? false : getContent().contains("#_AUDIO_START") && getContent().contains("AUDIO_END_#");
    }

    public boolean hasDoc() {
        return TextUtils.isEmpty(getContent()) ? false : getContent().contains("#_DOC_S") && getContent().contains("DOC_E_#");
    }

    /**
     * True for any non-zero expanding value.
     */
    public boolean hasMedia() {
        return expanding != 0;
    }

    /**
     * Needs just one marker, unlike the paired checks above; null content is treated as an empty
     * string.
     */
    public boolean hasRecord() {
        return (TextUtils.isEmpty(getContent()) ? "" : getContent()).contains("__RECORD__");
    }
}
