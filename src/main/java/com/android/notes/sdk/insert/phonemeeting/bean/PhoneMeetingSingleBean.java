/*
 * Holds one phone-meeting record as parsed by Gson: each field is filled from the JSON key named
 * in its @SerializedName, so a Java field can be renamed freely but changing a key string breaks
 * parsing of stored or received data. The top-level object carries call details, flags and a
 * version number. It nests a SummaryBean for the generated summary and a list of TranscriptItem
 * entries for the text. The outer class and TranscriptItem expose only getters, so after parsing
 * only a SummaryBean can be changed in place.
 */
package com.android.notes.sdk.insert.phonemeeting.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Keys missing from the JSON leave fields at Java defaults: null for strings, lists and the
 * summary, 0 for ints and false for flags. The version field reads the key ver, which the sample
 * in the comment below does not show.
 */
public class PhoneMeetingSingleBean {
    /**
     * audio :
     * contactName :
     * number :
     * duration : 0
     * id : string
     * index : 0
     * length : 0
     * title : string
     * isEncrypted : true
     * isNeedSummarize : true
     * uxImprovement : true
     * summary : {"agents":["string"],"contents":["string"],"keywords":["string"],"schematic":"string","summary":"string","theme":"string","tips":"string"}
     * text : [{"t":0,"c":"","s":0,"p":0,"r":""}]
     */

    @SerializedName("ver")
    private int version;
    @SerializedName("uxImprovement")
    private boolean uxImprovement;
    @SerializedName("isNeedSummarize")
    private boolean isNeedSummarize;
    @SerializedName("audio")
    private String audio;
    @SerializedName("contactName")
    private String contactName;
    /**
     * The JSON key is number, but the field and its getter are named phoneNumber.
     */
    @SerializedName("number")
    private String phoneNumber;
    @SerializedName("duration")
    private int duration;
    @SerializedName("id")
    private String id;
    @SerializedName("index")
    private int index;
    @SerializedName("length")
    private int length;
    @SerializedName("title")
    private String title;
    /**
     * Read from the key isEncrypted and exposed through isEncrypted().
     */
    @SerializedName("isEncrypted")
    private boolean encrypted;
    @SerializedName("summary")
    private SummaryBean summary;
    @SerializedName("text")
    private List<TranscriptItem> transcript;
    /**
     * These two keys use snake_case, unlike the camelCase keys above.
     */
    @SerializedName("folder_name")
    private String folderName;
    @SerializedName("record_display_name")
    private String recordDisplayName;

    public int getVersion() {
        return version;
    }

    public boolean isUxImprovement() {
        return uxImprovement;
    }

    public boolean isNeedSummarize() {
        return isNeedSummarize;
    }

    public String getAudio() {
        return audio;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Returns the nested SummaryBean object; that bean's own getSummary() returns the summary text
     * string.
     */
    public SummaryBean getSummary2() {
        return summary;
    }

    /**
     * Declared with a raw List, so callers get elements typed as Object and must cast them to
     * TranscriptItem.
     */
    public List getTranscript() {
        return transcript;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getRecordDisplayName() {
        return recordDisplayName;
    }

    @Keep
    public static class SummaryBean {
        /**
         * agents : ["string"]
         * contents : ["string"]
         * keywords : ["string"]
         * schematic : string
         * summary : string
         * theme : string
         * tips : string
         */

        @SerializedName("agents")
        private List<String> agents;
        @SerializedName("contents")
        private List<String> contents;
        @SerializedName("keywords")
        private List<String> keywords;
        @SerializedName("schematic")
        private String schematic;
        @SerializedName("summary")
        private String summary;
        @SerializedName("theme")
        private String theme;
        @SerializedName("tips")
        private String tips;

        public List<String> getAgents() {
            return agents;
        }

        public List<String> getContents() {
            return contents;
        }

        public List<String> getKeywords() {
            return keywords;
        }

        public String getSchematic() {
            return schematic;
        }

        public String getSummary() {
            return summary;
        }

        public String getTheme() {
            return theme;
        }

        public String getTips() {
            return tips;
        }

        /**
         * Setters let callers replace summary parts after parsing; each stores the given list or
         * string reference directly.
         */
        public void setAgents(List<String> agents) {
            this.agents = agents;
        }

        public void setContents(List<String> contents) {
            this.contents = contents;
        }

        public void setKeywords(List<String> keywords) {
            this.keywords = keywords;
        }

        public void setSchematic(String schematic) {
            this.schematic = schematic;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }

    /**
     * One transcript entry, mapped from the single-letter keys t, c, s, p and r shown in the text
     * sample at the top of the outer class.
     */
    public static class TranscriptItem {
        @SerializedName("t")
        private int type;
        @SerializedName("c")
        private String content;
        @SerializedName("s")
        private int start;
        @SerializedName("p")
        private int position;
        @SerializedName("r")
        private String role;

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public int getStart() {
            return start;
        }

        public int getPosition() {
            return position;
        }

        public String getRole() {
            return role;
        }
    }
}
