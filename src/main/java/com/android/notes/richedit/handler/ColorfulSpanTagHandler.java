/*
 * Converts between vnote-underline HTML tags and VnoteUnderlineSpan objects in both directions. On
 * parsing, getTagData claims only that tag, and createSpan reads the height, vcolor, scolor and
 * outer attributes into a span. On output, buildOpeningTag maps the span's outer code back to a
 * name through the same tagCodes table. Outer names not in the table become code 35, and their raw
 * attribute strings are stored on the span so they can be merged back when the tag is written
 * again.
 */
package com.android.notes.richedit.handler;

import com.android.notes.richedit.HTMLTag;
import com.android.notes.span.fontstyle.VnoteUnderlineSpan;
import com.android.notes.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

import style.StyleUtils;

import taghandler.SpanTagHandler;

public class ColorfulSpanTagHandler extends SpanTagHandler {

    /**
     * Outer style name to numeric code; the codes are distinct, and 35 doubles as the fallback for
     * names missing from the table.
     */
    private static final HashMap<String, Integer> tagCodes = new HashMap<String, Integer>() {{
        put("border", 32);
        put("quote", 31);
        put("slash", 33);
        put("angle", 34);
        put("unknown", 35);
    }};

    /**
     * Linear scan over the values; since codes are unique, HashMap order does not matter, and a
     * code not in the table gives null.
     */
    private String findTagName(int code) {
        for (Map.Entry<String, Integer> entry : tagCodes.entrySet()) {
            if (entry.getValue() == code) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Any name absent from the map, including a null attribute, yields 35; for example "dots"
     * gives 35 while "slash" gives 33.
     */
    private int findTagCode(String name) {
        Integer code = tagCodes.get(name);
        if (code == null) {
            return 35;
        }
        return code;
    }

    @Override
    public Object getTagData(String tagName, Attributes attrs) {
        // Returning the tag name as data marks the tag as handled here; every other tag gets null.
        if ("vnote-underline".equals(tagName)) {
            return tagName;
        }
        return null;
    }

    @Override
    public String getClosingTag(Object span) {
        return buildClosingTag((VnoteUnderlineSpan) span);
    }

    @Override
    public String getOpeningTag(Object span) {
        return buildOpeningTag((VnoteUnderlineSpan) span);
    }

    @Override
    public Class getSpanClass() {
        return VnoteUnderlineSpan.class;
    }

    @Override
    public VnoteUnderlineSpan createSpan(String tagName, Attributes attrs, Object data) {
        String heightStr = attrs.getValue("height");
        int height = 0;
        // A missing height attribute or a non-numeric value after stripping "px" falls back to 6;
        // for example "12px" parses to 12.
        try {
            height = Integer.parseInt(heightStr.replace("px", ""));
        } catch (Exception e) {
            height = 6; // default value
            LogUtils2.warn("ColorfulSpanTagHandler", "Waring：Integer.parseInt() parameter error!");
        }
        String vcolor = attrs.getValue("vcolor");
        String scolor = attrs.getValue("scolor");
        String outer = attrs.getValue("outer");
        int outerCode = findTagCode(outer);

        VnoteUnderlineSpan span = new VnoteUnderlineSpan(VnoteUnderlineSpan.parseColor(vcolor), height, outerCode, VnoteUnderlineSpan.parseColor(scolor));
        // Only unknown outer styles keep their original attribute strings, so buildOpeningTag can
        // write them back instead of losing them.
        if (outerCode == 35) {
            VnoteUnderlineSpan.DefaultStyle style = new VnoteUnderlineSpan.DefaultStyle(outer, scolor, vcolor, String.valueOf(height));
            span.setDefaultStyle(style);
        }
        return span;
    }

    /**
     * The closing tag is fixed and does not depend on the span.
     */
    public String buildClosingTag(VnoteUnderlineSpan span) {
        return "</vnote-underline>";
    }

    public String buildOpeningTag(VnoteUnderlineSpan span) {
        // For a code outside the table, findTagName returns null as the starting outer value.
        String outer = findTagName(span.getOuterCode());
        String scolor = span.getScolor();
        String vcolor = span.getVcolor();
        String height = String.valueOf(span.getHeight());

        VnoteUnderlineSpan.DefaultStyle style = span.getOuterStyle();
        // Default spans with a stored style combine each computed attribute with the original
        // string through StyleUtils.merge before the tag is built.
        if (span.isDefault() && style != null) {
            outer = StyleUtils.merge(outer, style.getOuter());
            scolor = StyleUtils.merge(scolor, style.getScolor());
            vcolor = StyleUtils.merge(vcolor, style.getVcolor());
            height = StyleUtils.merge(height, style.getHeight());
        }
        HTMLTag tag = new HTMLTag.Builder()
                .setTag("vnote-underline")
                .addAttribute("outer", outer)
                .addAttribute("height", height)
                .addAttribute("vcolor", vcolor)
                .addAttribute("scolor", scolor)
                .build();
        return tag.toHtml();

    }
}
