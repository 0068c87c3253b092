package model;

import com.google.gson.annotations.SerializedName;

/**
 * A follow-up the writing panel offers after an answer (continue, polish, shorten, ...): its
 * title, command type, icon and the intention it sends.
 */
public class RecommendItem {
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
    @SerializedName("description")
    public String description;
    /** Left out of the lists the panel shows. */
    public boolean excluded;
    @SerializedName("icon")
    private String icon;
    @SerializedName("sub_type")
    private String subType;
    @SerializedName("content")
    private String content;
    @SerializedName("intention")
    private IntentionBean intentionBean;
    private int iconRes;

    public int getCmdType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubType() {
        return subType;
    }

    public String getContent() {
        return content;
    }

    public IntentionBean getIntentionBean() {
        return intentionBean;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /** The intention a recommendation sends, from the broadest to the narrowest. */
    public static class IntentionBean {
        @SerializedName("first_intention")
        private String firstIntention;
        @SerializedName("second_intention")
        private String secondIntention;
        @SerializedName("third_intention")
        private String thirdIntention;

        public String getFirstIntention() {
            return firstIntention;
        }

        public String getSecondIntention() {
            return secondIntention;
        }

        public String getThirdIntention() {
            return thirdIntention;
        }
    }
}
