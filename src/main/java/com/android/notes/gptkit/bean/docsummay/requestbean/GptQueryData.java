/*
 * Immutable request payload pairing an ordered list of parts with display language, captions id
 * and type strings.
 */
package com.android.notes.gptkit.bean.docsummay.requestbean;

import java.util.Collections;
import java.util.List;

public final class GptQueryData {


    private final String showLanguage;

    private final String captionsId;

    private final String type;

    private final List<GptQueryDataPart> parts;

    public GptQueryData(List<GptQueryDataPart> parts, String showLanguage,String captionsId, String type) {
        // The list is wrapped, not copied: getParts callers can't change it, but later changes to
        // the passed list still show through, and a null list throws NullPointerException.
        this.parts = Collections.unmodifiableList(parts);
        this.showLanguage = showLanguage;
        this.captionsId = captionsId;
        this.type = type;
    }

    public String getCaptionsId() {
        return captionsId;
    }

    public List<GptQueryDataPart> getParts() {
        return parts;
    }

    public String getShowLanguage() {
        return showLanguage;
    }

    public String getType() {
        return type;
    }
}
