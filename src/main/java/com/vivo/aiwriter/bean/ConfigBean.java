/*
 * Holds one command configuration's display data (name, icon, tip, sort order, category) and its
 * prompt templates, and builds the final prompt from them. getRealPrompt picks one template
 * according to whether a quote and a query are present, then fills in the placeholders. The cfgId
 * field backs both getCfgId/setCfgId and the getId/setId pair. The class reports itself to the
 * base class as a CMD button type and is Serializable so instances can be passed around whole.
 */
package com.vivo.aiwriter.bean;

import b.LogBuilder;

import ck.BaseConfigBean;

import java.io.Serializable;
import java.util.List;

public class ConfigBean extends BaseConfigBean implements Serializable {
    /**
     * Placeholder text inside the prompt templates; getRealPrompt writes the same literal strings
     * when substituting.
     */
    public static final String QUOTE_TAG = "{quote}";
    public static final String QUERY_TAG = "{query}";
    private String name;
    private int cfgId;
    private String prompt;
    private String promptQuote;
    private String promptQuery;
    private String promptQuoteQuery;
    private int cmdType;           /*1:语法改写类指令;2:内容创作类指令; 3:样式约束类指令;4:问答类指令*/
    private int sort;
    private String icon;           /*icon图标*/
    private String tip;
    private String promptDefault;    /*引用和查询均为空时使用此字段*/
    /**
     * Read by position through getFirstIntention, getSecondIntention and getThirdIntention.
     */
    private List<String> intention;

    public ConfigBean() {
        // Passes CMD to the base constructor so the base state agrees with what getType returns.
        super(ConfigBtnType.CMD);
    }

    @Override
    public ConfigBtnType getType() {
        return ConfigBtnType.CMD;
    }

    @Override
    public String toString() {
        return LogBuilder.create("ConfigBean{name='").append(name).append('\'').append(", id=").append(getId())
                .append(", type=").append(cmdType).append(", type=").append(cmdType).append('}').toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCfgId() {
        return cfgId;
    }

    public void setCfgId(int cfgId) {
        this.cfgId = cfgId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The four category checks each compare cmdType with a single value, so at most one is true;
     * any other cmdType makes all four false.
     */
    public boolean isDiscourseRegularity() {
        return cmdType == 1;
    }

    public boolean isCreateBaseOnText() {
        return cmdType == 2;
    }

    public boolean isCreateSpecificFormat() {
        return cmdType == 3;
    }

    public boolean isChatType() {
        return cmdType == 4;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPromptQuote() {
        return promptQuote;
    }

    public void setPromptQuote(String promptQuote) {
        this.promptQuote = promptQuote;
    }

    public String getPromptQuery() {
        return promptQuery;
    }

    public void setPromptQuery(String promptQuery) {
        this.promptQuery = promptQuery;
    }

    public String getPromptQuoteQuery() {
        return promptQuoteQuery;
    }

    public void setPromptQuoteQuery(String promptQuoteQuery) {
        this.promptQuoteQuery = promptQuoteQuery;
    }

    /**
     * Null and empty strings are treated alike, and replace swaps every occurrence of a
     * placeholder. Both empty returns promptDefault, which may itself be null. Only a query uses
     * promptQuery, only a quote uses promptQuote, and both use promptQuoteQuery. If the chosen
     * template is null, the result is "" instead. Example: quote "abc", query "" and promptQuote
     * "Polish: {quote}" give "Polish: abc".
     */
    public String getRealPrompt(String quote, String query) {
        String result = "";

        if (quote == null || quote.isEmpty()) {
            if (query == null || query.isEmpty()) {
                return promptDefault;
            }

            if (promptQuery != null) {
                return promptQuery.replace("{query}", query);
            }
            return result;
        }

        if (query == null || query.isEmpty()) {
            if (promptQuote != null) {
                return promptQuote.replace("{quote}", quote);
            }

            return result;
        }

        if(promptQuoteQuery != null){
            // The quote is substituted first, so any "{query}" text inside the quote is also
            // replaced by the query.
            return promptQuoteQuery.replace("{quote}", quote).replace("{query}", query);
        }

        return result;
    }

    /**
     * getId and setId read and write cfgId, the same field as getCfgId and setCfgId.
     */
    public int getId() {
        return cfgId;
    }

    public void setId(int cfgId) {
        this.cfgId = cfgId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Depends only on cfgId matching 207; no other field is consulted.
     */
    public boolean isRephraseTone() {
        return cfgId == 207;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getPromptDefault() {
        return promptDefault;
    }

    public void setPromptDefault(String promptDefault) {
        this.promptDefault = promptDefault;
    }

    public List<String> getIntention() {
        return intention;
    }

    public void setIntention(List<String> intention) {
        this.intention = intention;
    }

    /**
     * Returns "" instead of null when the list is null or too short. For example, with a
     * two-element list the third-intention getter returns "".
     */
    public String getFirstIntention() {
        if (intention != null && intention.size() >= 1) {
            return intention.get(0);
        }
        return "";
    }

    public String getSecondIntention() {
        if (intention != null && intention.size() >= 2) {
            return intention.get(1);
        }
        return "";
    }

    public String getThirdIntention() {
        if (intention != null && intention.size() >= 3) {
            return intention.get(2);
        }
        return "";
    }
}
