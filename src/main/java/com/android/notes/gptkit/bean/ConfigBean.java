/*
 * Describes one selectable option of a command: id, name, icon, tip, sort position, a hidden flag,
 * an intention list and several prompt templates. getRealPrompt chooses a template by checking
 * which of quote and query are non-empty, then fills in the {quote} and {query} placeholders. The
 * intention getters return the first, second or third list entry, or an empty string when the list
 * is too short.
 */
package com.android.notes.gptkit.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ConfigBean implements Serializable {

    /**
     * Placeholder in promptQuote and promptQuoteQuery that is replaced by the quote text;
     * QUERY_TAG plays the same role for the query.
     */
    public static final String QUOTE_TAG = "{quote}";
    public static final String QUERY_TAG = "{query}";
    protected int cfgId;
    protected String name;
    protected String icon;
    protected String tip;
    protected String prompt;
    protected String promptDefault;
    protected String promptQuote;
    protected String promptQuery;
    protected String promptQuoteQuery;
    protected int sort;
    public boolean hidden;
    protected List<String> intention;


    public int getCfgId() {
        return cfgId;
    }

    /**
     * Returns an empty string rather than null when the list is null or empty, so callers can use
     * the result without a null check.
     */
    public String getFirstIntention() {
        if (intention == null || intention.size() < 1) {
            return "";
        }
        return intention.get(0);
    }

    public String getIcon() {
        return icon;
    }

    public List<String> getIntention() {
        return intention;
    }

    public String getName() {
        return name;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getPromptDefault() {
        return promptDefault;
    }

    public String getPromptQuery() {
        return promptQuery;
    }

    public String getPromptQuote() {
        return promptQuote;
    }

    public String getPromptQuoteQuery() {
        return promptQuoteQuery;
    }


    /**
     * Uses one of four cases: quote and query both non-empty use promptQuoteQuery, only quote uses
     * promptQuote, only query uses promptQuery, and neither uses promptDefault. Example: quote
     * "abc", empty query and promptQuote "Fix {quote}" give "Fix abc".
     */
    public String getRealPrompt(String quote, String query) {
        // The result stays empty when the chosen template is null, so a missing template yields an
        // empty string in the first three cases.
        String result = "";
        if (!TextUtils.isEmpty(quote)) {
            if (!TextUtils.isEmpty(query)) {
                if (promptQuoteQuery != null) {
                    // Quote is substituted first and query then runs over the whole string, so a
                    // literal {query} inside the quote text is also replaced; String.replace
                    // replaces every occurrence.
                    result = promptQuoteQuery.replace(QUOTE_TAG, quote).replace(QUERY_TAG, query);
                }
            } else if (promptQuote != null) {
                result = promptQuote.replace(QUOTE_TAG, quote);
            }
        } else if (!TextUtils.isEmpty(query)) {
            if (promptQuery != null) {
                result = promptQuery.replace(QUERY_TAG, query);
            }
        } else {
            // With neither input, promptDefault is returned as is, without substitution, and it
            // may be null.
            result = promptDefault;
        }
        return result;
    }

    /**
     * Same fallback as getFirstIntention, but it needs at least two entries.
     */
    public String getSecondIntention() {
        if (intention == null || intention.size() < 2) {
            return "";
        }
        return intention.get(1);
    }

    public int getSort() {
        return sort;
    }

    /**
     * Needs at least three entries; otherwise it returns an empty string.
     */
    public String getThirdIntention() {
        if (intention == null || intention.size() < 3) {
            return "";
        }
        return intention.get(2);
    }

    public String getTip() {
        return tip;
    }

    public void setCfgId(int cfgId) {
        this.cfgId = cfgId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIntention(List<String> intention) {
        this.intention = intention;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setPromptDefault(String promptDefault) {
        this.promptDefault = promptDefault;
    }

    public void setPromptQuery(String promptQuery) {
        this.promptQuery = promptQuery;
    }

    public void setPromptQuote(String promptQuote) {
        this.promptQuote = promptQuote;
    }

    public void setPromptQuoteQuery(String promptQuoteQuery) {
        this.promptQuoteQuery = promptQuoteQuery;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Includes all twelve declared fields, the public hidden flag among them.
     */
    @Override
    public String toString() {
        return "ConfigBean{" +
                "cfgId=" + cfgId +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", tip='" + tip + '\'' +
                ", prompt='" + prompt + '\'' +
                ", sort=" + sort +
                ", hidden=" + hidden +
                ", promptDefault='" + promptDefault + '\'' +
                ", promptQuote='" + promptQuote + '\'' +
                ", promptQuery='" + promptQuery + '\'' +
                ", promptQuoteQuery='" + promptQuoteQuery + '\'' +
                ", intention=" + intention +
                '}';
    }
}
