/*
 * Converts character and paragraph styles between a compact text encoding and Android spans for
 * the widget text. The encoding is a list of '/'-separated segments, each a type name followed by
 * groups of four comma-separated numbers: start offset, end offset, font size level or -1, and -1.
 * setSource stores the target builder, the encoded string and the list that receives paragraph
 * entries. applyStyles then decodes it, turning character styles into spans built by createSpan
 * and BULLET or NUMBER segments into ParagraphSpanInfo entries. getStyleSpanPosition runs the
 * other way, reading spans from an Editable and, for whole-text encodes, appending the paragraph
 * segments kept from the string given to setSource.
 */
package com.android.notes.span.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.android.notes.R;
import com.android.notes.appwidget.paragraph.ParagraphSpanInfo;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesBulletSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.span.NotesNumberedLeadingSpan;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppWidgetSpanRender {
    /**
     * Receives the paragraph entries decoded from BULLET and NUMBER segments; the caller owns the
     * list, and it is only appended to here.
     */
    private List<ParagraphSpanInfo> appWidgetSpans;
    private SpannableStringBuilder spannableText;
    /**
     * Encoded style string from setSource. Besides being decoded, it is read by
     * getStyleSpanPosition to carry paragraph segments into a new encoding, so it must be set
     * before that call as well.
     */
    private String stylePosition;
    private Context context;

    public AppWidgetSpanRender(Context context) {
        this.context=context;
    }

    /**
     * Must be called before applyStyles; the builder is styled in place and the list is kept by
     * reference.
     */
    public void setSource(SpannableStringBuilder spannableText, String stylePosition, List<ParagraphSpanInfo> appWidgetSpans){
        this.spannableText = spannableText;
        this.stylePosition = stylePosition;
        this.appWidgetSpans = appWidgetSpans;
    }

    /**
     * start is added to every decoded offset, so an encoding made relative to 0 can be applied to
     * text placed at position start of the builder.
     */
    public void applyStyles(int start) {
        parseStylePositions(start, spannableText,stylePosition,appWidgetSpans);
    }


    /**
     * 按照数字规律添加span（添加样式和段落信息）
     */
    public void parseStylePositions(int start, SpannableStringBuilder mSpannableText, String mStylePosition, List<ParagraphSpanInfo> appWidgetSpans) {
        // A null encoding leaves the builder and list untouched. Only IndexOutOfBoundsException is
        // caught, and it stops the remaining segments, so spans set before the bad range stay in
        // place.
        if(mStylePosition!=null){
            try {
                // Each segment is dispatched on the first type name it contains. For example,
                // 'BOLD,3,8,-1,-1,10,12,-1,-1' with start 100 yields bold spans over 103..108 and
                // 110..112.
                String[] position = mStylePosition.split("/");

                for (int i = 0; i < position.length; i++) {
                    if (position[i].contains("BOLD")) {
                        String[] spans = position[i].split(",");
                        // j walks the groups of four: spans[j] is the start offset and spans[j+1]
                        // the end offset, both relative to the encoded range.
                        for (int j = 1; j < spans.length; j += 4) {
                            int bStart = Integer.parseInt(spans[j]) + start;
                            int reduce = bStart - 1;
                            // When the character just before the start is a zero-width space
                            // (U+200B), the span is widened back over it so that character carries
                            // the same style; reduce >= 0 keeps the lookup inside the text.
                            if ((reduce >= 0) && "\u200B".equals(mSpannableText.toString().substring(reduce, bStart))) {
                                bStart -= 1;
                            }
                            // Exclusive-exclusive flags keep text typed at either edge from taking
                            // on the style.
                            mSpannableText.setSpan(createSpan(1, -1), bStart, Integer.parseInt(spans[j + 1]) + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else if (position[i].contains("ITALIC")) {
                        String[] spans = position[i].split(",");
                        for (int j = 1; j < spans.length; j += 4) {
                            int bStart = Integer.parseInt(spans[j]) + start;

                            int reduce = bStart - 1;
                            if ((reduce >= 0) && "\u200B".equals(mSpannableText.toString().substring(reduce, bStart))) {
                                bStart -= 1;
                            }
                            mSpannableText.setSpan(createSpan(2, -1), bStart, Integer.parseInt(spans[j + 1]) + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else if (position[i].contains("UNDERLINE")) {
                        String[] spans = position[i].split(",");
                        for (int j = 1; j < spans.length; j += 4) {
                            int bStart = Integer.parseInt(spans[j]) + start;
                            int reduce = bStart - 1;
                            if ((reduce >= 0) && "\u200B".equals(mSpannableText.toString().substring(reduce, bStart))) {
                                bStart -= 1;
                            }
                            mSpannableText.setSpan(createSpan(3, -1), bStart, Integer.parseInt(spans[j + 1]) + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else if (position[i].contains("STRIKETHROUGH")) {
                        String[] spans = position[i].split(",");
                        for (int j = 1; j < spans.length; j += 4) {
                            int bStart = Integer.parseInt(spans[j]) + start;
                            int reduce = bStart - 1;
                            if ((reduce >= 0) && "\u200B".equals(mSpannableText.toString().substring(reduce, bStart))) {
                                bStart -= 1;
                            }
                            mSpannableText.setSpan(createSpan(4, -1), bStart, Integer.parseInt(spans[j + 1]) + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else if (position[i].contains("HIGHLIGHT")) {
                        String[] spans = position[i].split(",");
                        for (int j = 1; j < spans.length; j += 4) {
                            int bStart = Integer.parseInt(spans[j]) + start;
                            int reduce = bStart - 1;
                            if ((reduce >= 0) && "\u200B".equals(mSpannableText.toString().substring(reduce, bStart))) {
                                bStart -= 1;
                            }
                            // The highlight colour comes from createSpan, which reads it from
                            // resources on each call.
                            mSpannableText.setSpan(createSpan(5, -1), bStart, Integer.parseInt(spans[j + 1]) + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else if (position[i].contains("FONTSIZE")) {
                        String[] spans = position[i].split(",");
                        for (int j = 1; j < spans.length; j += 4) {
                            // spans[j+2] holds the font size level written by getStyleSpanPosition
                            // and is passed on as createSpan's fontSizeLevel.
                            int size = (Integer.parseInt(spans[j + 2]));
                            int bStart = (Integer.parseInt(spans[j])) + start;
                            int bEnd = (Integer.parseInt(spans[j + 1])) + start;
                            int reduce = bStart - 1;

                            if ((reduce >= 0) && "\u200B".equals(mSpannableText.toString().substring(reduce, bStart))) {
                                bStart -= 1;
                            }
                            NotesFontSizeSpan[] fontSizeSpans = mSpannableText.getSpans(bStart, bEnd, NotesFontSizeSpan.class);


                            // A font size span is added only when getSpans finds no
                            // NotesFontSizeSpan over the range, so a size already present in the
                            // builder is kept instead of the encoded one.
                            if (fontSizeSpans != null && fontSizeSpans.length <= 0) {
                                mSpannableText.setSpan(createSpan(6, size), bStart, bEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                NoteLog.widgetDebug("AppWidgetSpanRender", "---already have NotesFontSizeSpan, do not set again---");
                                continue;
                            }
                        }
                    } else if (position[i].contains("BULLET")) {
                        String[] spans = position[i].split(",");
                        for (int j = 1; j < spans.length; j += 4) {
                            // Paragraph styles are not turned into spans here. Type 1 marks a
                            // bullet range and type 2 (next branch) a numbered range; offsets are
                            // shifted by start as for character styles, but with no zero-width
                            // space adjustment.
                            appWidgetSpans.add(new ParagraphSpanInfo(1, Integer.parseInt(spans[j]) + start, Integer.parseInt(spans[j + 1]) + start));
                        }
                    } else if (position[i].contains("NUMBER")) {
                        String[] spans = position[i].split(",");
                        for (int j = 1; j < spans.length; j += 4) {
                            appWidgetSpans.add(new ParagraphSpanInfo(2, Integer.parseInt(spans[j]) + start, Integer.parseInt(spans[j + 1]) + start));
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                NoteLog.widgetDebug("AppWidgetSpanRender", "setSpan Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Maps a style code to a new span: 1 bold, 2 italic, 3 underline, 4 strikethrough, 5
     * highlight, 6 font size, 7 bullet leading, 8 numbered leading, 9 check leading. Any other
     * code returns null. A fresh object is built on each call, so no span is shared between two
     * ranges.
     */
    public SpanCountProvider createSpan(int modeStyle, int fontSizeLevel) {
        switch (modeStyle) {
            case 1: //Bold
                return new NotesBoldSpan();
            case 2://Italic
                return new NotesItalicSpan();
            case 3://Underline
                return new NotesUnderlineSpan();
            case 4://Strikethrough
                return new NotesStrikethroughSpan();
            case 5://Highlight
                return new NotesHighlightSpan(context.getResources().getColor(R.color.style_highlight));
            case 6:// font size
                // Level to scale: 0 gives 0.8, 2 gives 1.15 and 3 gives 1.54. Every other level,
                // including 1 and -1, keeps 1.0, and the level itself is stored in the span
                // unchanged.
                float size = 1f;
                if (fontSizeLevel == 0) {
                    size = 0.8f;
                } else if (2 == fontSizeLevel) {
                    size = 1.15f;
                } else if (3 == fontSizeLevel) {
                    size = 1.54f;
                }
                return new NotesFontSizeSpan(size, fontSizeLevel);
            case 7:
                // Cases 7 to 9 each build the checked checkbox bitmap only to pass its width to
                // the leading span.
                Bitmap checkedBitmapBullet = createCheckBitmap(true);
                return new NotesBulletSpan(context, checkedBitmapBullet.getWidth());
            case 8:
                Bitmap checkedBitmapNum = createCheckBitmap(true);
                return new NotesNumberedLeadingSpan(context, checkedBitmapNum.getWidth());
            case 9:
                Bitmap checkedBitmapCheck = createCheckBitmap(true);
                return new NotesCheckLeadingSpan(0, checkedBitmapCheck.getWidth());
            default:
                return null;
        }
    }

    /**
     * create CheckBox Bitmap with drawable
     * static SVG resource
     */
    private Bitmap createCheckBitmap(boolean active) {
        // Both dimensions come from the selected drawable's intrinsic size, so the unselected
        // bitmap, when requested, is scaled to the same size as the selected one.
        int height = context.getResources().getDrawable(R.drawable.vd_check_box_select, null).getIntrinsicHeight();
        int width = context.getResources().getDrawable(R.drawable.vd_check_box_select, null).getIntrinsicWidth();
        Bitmap scaledCheckedColored = Bitmap.createScaledBitmap(
                (active ? StaticUtils.getBitmapFromSvg(context, R.drawable.vd_check_box_select)
                        : StaticUtils.getBitmapFromSvg(context, R.drawable.vd_check_box_unselect)),
                width, height, true);
        return scaledCheckedColored;
    }

    /**
     * 得到样式索引
     */
    public String getStyleSpanPosition(int start, int end, Editable editable) {
        // Builds the encoding that parseStylePositions reads. A negative start means the whole
        // text: start is forced to 0, end to the length, and paragraph segments are appended. A
        // non-negative start encodes only start..end as a copy, without paragraph segments, with
        // every offset made relative to start.
        StringBuffer stylePosition = new StringBuffer();
        boolean isCopy;
        //定义isCopy(是否复制)
        if (start < 0) {
            start = 0;
            end = editable.length();
            isCopy = false;
        } else {
            isCopy = true;//复制（不会包含段落）
        }
        NoteLog.widgetDebugIfEnabled("AppWidgetSpanRender", "<getStyleSpanPosition> isCopy: " + (isCopy) + ", start: " + start + ", end: " + end);

        // The type order is fixed: BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, HIGHLIGHT, FONTSIZE. A
        // type with no span in range adds nothing.
        NotesBoldSpan[] spansBold = editable.getSpans(start, end, NotesBoldSpan.class);
        stylePosition = appendSpanPositions(stylePosition, spansBold, "BOLD", start, end, editable);

        NotesItalicSpan[] spansItalic = editable.getSpans(start, end, NotesItalicSpan.class);
        stylePosition = appendSpanPositions(stylePosition, spansItalic, "ITALIC", start, end, editable);

        NotesUnderlineSpan[] spansUnderline = editable.getSpans(start, end, NotesUnderlineSpan.class);
        stylePosition = appendSpanPositions(stylePosition, spansUnderline, "UNDERLINE", start, end, editable);

        NotesStrikethroughSpan[] spansStrikeThrough = editable.getSpans(start, end,
                NotesStrikethroughSpan.class);
        stylePosition = appendSpanPositions(stylePosition, spansStrikeThrough, "STRIKETHROUGH", start, end, editable);

        NotesHighlightSpan[] spansHighlight = editable.getSpans(start, end, NotesHighlightSpan.class);
        stylePosition = appendSpanPositions(stylePosition, spansHighlight, "HIGHLIGHT", start, end, editable);

        NotesFontSizeSpan[] spansFontSize = editable.getSpans(start, end, NotesFontSizeSpan.class);
        stylePosition = appendSpanPositions(stylePosition, spansFontSize, "FONTSIZE", start, end, editable);

        if (!isCopy) {
            // Adds a separator so the paragraph segments appended below begin a new segment; an
            // empty encoding gets none, so no leading '/' appears.
            if (!TextUtils.isEmpty(stylePosition.toString()) && !"/".equals(stylePosition.substring(stylePosition.length() - 1))) {
                stylePosition.append("/");
            }
        }
        if (!isCopy) {
            // Each alternative takes a paragraph type name and everything up to and including the
            // next '/', or, for a final segment, up to the end of the line. Matching ignores case.
            String patternString = "BULLET.*?/|NUMBER.*?/|CHECK.*?/|RECORDER.*?/|LOCATION.*?/|TABLE.*?/|BULLET[^\n]*?$|NUMBER[^\n]*?$"
                    + "|CHECK[^\n]*?$|RECORDER[^\n]*?$|LOCATION[^\n]*?$|TABLE[^\n]*?$";
            Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
            // Paragraph segments are copied unchanged from the string given to setSource, so their
            // offsets are not recomputed from editable.
            if (this.stylePosition != null) {
                Matcher matcher = pattern.matcher(this.stylePosition);
                while (matcher.find()) {
                    String group = matcher.group();
                    if (group.contains("/")) {
                        stylePosition.append(group);
                    } else {
                        stylePosition.append(group);
                        stylePosition.append("/");
                    }
                }
            } else {
                NoteLog.widgetDebug("AppWidgetSpanRender", "<getStyleSpanPosition> mStylePosition is null!");
            }
        }
        // Drops one trailing '/'. For example, a bold span 3..8 over the whole text with no
        // paragraph segments gives 'BOLD,3,8,-1,-1'.
        if (stylePosition.length() > 1 && "/".equals(stylePosition.substring(stylePosition.length() - 1))) {
            return stylePosition.substring(0, stylePosition.length() - 1);
        }
        return stylePosition.toString();
    }

    /**
     * 得到样式数组
     */
    private StringBuffer appendSpanPositions(StringBuffer stylePosition, SpanCountProvider[] spans,
                                             String spanType, int start, int end, Editable editable) {
        // Appends one segment for spanType holding all of its spans, each as four numbers: start
        // relative to start, end relative to start, font size level (FONTSIZE only, else -1), and
        // -1. The buffer is changed in place and also returned. With start 5, end 10 and a span
        // 3..8, the start is clamped to 5 and the group becomes '0,3,-1,-1'.
        if (spans.length > 0) {
            // The first segment gets no leading '/'; each later one is separated from the previous
            // segment by it.
            if ("".equals(stylePosition.toString())) {
                stylePosition.append(spanType + ",");
            } else {
                stylePosition.append("/" + spanType + ",");
            }
            for (int i = 0; i < spans.length; i++) {
                if (i > 0) {
                    stylePosition.append(",");
                }
                int spanStart = editable.getSpanStart(spans[i]);
                int spanEnd = editable.getSpanEnd(spans[i]);
                // Spans that reach outside the range are clipped to it, so offsets stay within
                // 0..end-start.
                if (spanStart < start) {
                    spanStart = start;
                }
                if (spanEnd > end) {
                    spanEnd = end;
                }
                // count holds the clipped end relative to start, not a length; parseStylePositions
                // reads it as the end offset.
                int count = spanEnd - start;
                stylePosition.append(spanStart - start + ",");
                stylePosition.append(count + ",");
                if ("FONTSIZE".equals(spanType)) {
                    stylePosition.append(((NotesFontSizeSpan) spans[i]).getFontSize() + ",");
                } else {
                    stylePosition.append("-1,");
                }
                // The fourth value is always -1, and parseStylePositions does not read it.
                stylePosition.append(-1);
            }
        }
        return stylePosition;
    }
}
