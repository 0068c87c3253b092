/*
 * Extra request options serialized under the JSON key enable_rich_text; rich text starts enabled.
 */
package com.android.notes.gptkit.bean;

import com.google.gson.annotations.SerializedName;

public class RequestExtraData {
    @SerializedName("enable_rich_text")
    private boolean enableRichText;

    public RequestExtraData() {
        // A newly built instance asks for rich text until the setter turns it off.
        this.enableRichText = true;
    }

    public boolean isEnableRichText() {
        return enableRichText;
    }

    public void setEnableRichText(boolean enableRichText) {
        this.enableRichText = enableRichText;
    }
}
