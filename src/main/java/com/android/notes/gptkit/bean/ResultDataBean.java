/*
 * Holds one result item with a display type, text, title and third intention label. display_type
 * and third_intention map to snake_case JSON keys through SerializedName, while text and title use
 * the field names as keys.
 */
package com.android.notes.gptkit.bean;

import com.google.gson.annotations.SerializedName;

public class ResultDataBean {
    /**
     * Stays 0 when the JSON has no display_type key.
     */
    @SerializedName("display_type")
    private int displayType;
    private String text;
    @SerializedName("third_intention")
    private String thirdIntention;
    private String title;

    public int getDisplayType() {
        return displayType;
    }

    public String getText() {
        return text;
    }

    public String getThirdIntention() {
        return thirdIntention;
    }

    public String getTitle() {
        return title;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setThirdIntention(String thirdIntention) {
        this.thirdIntention = thirdIntention;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
