package com.android.notes.gptkit.bean.docsummay.callbackbean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Result {

    /**
     * 接口类型
     */
    private int type = 1;

    /**
     * 后端错误码
     */
    private int code = 0;

    /**
     * 后端提示信息
     */
    private String message = "";

    /**
     * 笔记原始文本内容
     */
    private String text = "";

    /**
     * 笔记要点
     */
    private String topic = "";

    /**
     * 高亮信息
     */
    private Highlight highlight = null;

    /**
     * 笔记类型(类别)
     */
    private String discussion = "";

    /**
     * 笔记示意图信息
     */
    private String schematic = "";

    /**
     * 笔记结论
     */
    private List<Conclusion> conclusions = null;

    /**
     * 笔记待办
     */
    private List<String> todos = null;

    /**
     * 笔记内容摘要
     */
    private String summary = "";

    /**
     * Assigns every field from its argument with no null checks, so passing null replaces the
     * empty-string defaults.
     */
    public Result(int type, int code, String message, String text, String topic, Highlight highlight,
                  String discussion, String schematic, List<Conclusion> conclusions, List<String> todos,
                  String summary) {
        this.type = type;
        this.code = code;
        this.message = message;
        this.text = text;
        this.topic = topic;
        this.highlight = highlight;
        this.discussion = discussion;
        this.schematic = schematic;
        this.conclusions = conclusions;
        this.todos = todos;
        this.summary = summary;
    }

    /**
     * Leaves every field at its initializer default; the setters fill it in afterwards.
     */
    public Result() {
    }

    public int getCode() {
        return code;
    }

    /**
     * Numbers the conclusions from 1 in list order; points "A" and "B" give ["1. A", "2. B"].
     */
    public List<String> getConclusionStringList() {
        if (conclusions == null || conclusions.isEmpty()) {
            // Returns an immutable empty list for null or empty conclusions, so callers must not
            // add to the result.
            return Collections.emptyList();
        }

        // Presized to the conclusion count, since exactly one string is added per conclusion.
        List<String> cs = new ArrayList<>(conclusions.size());

        for (int i = 0; i < conclusions.size(); i++) {
            // A conclusion whose point is null yields an entry such as "3. null".
            cs.add((i + 1) + ". " + conclusions.get(i).getPoint());
        }

        return cs;
    }

    public List<Conclusion> getConclusions() {
        return conclusions;
    }

    public String getDiscussion() {
        return discussion;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    /**
     * Builds a new list on each call by concatenating times, then addresses, then names. A null
     * highlight or a null sub-list adds nothing, so the result is never null. Example: time
     * ["t1"], address null and name ["n1"] give ["t1", "n1"].
     */
    public List<String> getKeywords() {
        List<String> keywords = new ArrayList<String>();
        if (highlight != null) {
            if (highlight.getTime() != null) {
                keywords.addAll(highlight.getTime());
            }
            if (highlight.getAddress() != null) {
                keywords.addAll(highlight.getAddress());
            }
            if (highlight.getName() != null) {
                keywords.addAll(highlight.getName());
            }
        }
        return keywords;
    }

    public String getMessage() {
        return message;
    }

    public String getSchematic() {
        return schematic;
    }

    public String getSummary() {
        return summary;
    }

    public String getText() {
        return text;
    }

    public List<String> getTodos() {
        return todos;
    }

    public String getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setConclusions(List<Conclusion> conclusions) {
        this.conclusions = conclusions;
    }

    public void setDiscussion(String discussion) {
        this.discussion = discussion;
    }

    public void setHighlight(Highlight highlight) {
        this.highlight = highlight;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSchematic(String schematic) {
        this.schematic = schematic;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTodos(List<String> todos) {
        this.todos = todos;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints highlights as the merged keyword list from getKeywords and conclusions through
        // Conclusion.toString; summary is not included.
        return "type=" + type + "\n" +
                " code=" + code + "\n" +
                " message=" + message + "\n" +
                " text=" + text + "\n" +
                " topic=" + topic + "\n" +
                " highlight=" + getKeywords() + "\n" +
                " discussion=" + discussion + "\n" +
                " schematic=" + schematic + "\n" +
                " todos=" + todos + "\n" +
                " conclusions=" + getConclusions();

    }
}
