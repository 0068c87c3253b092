/*
 * Describes one command: its id, display name, sort position, type code and list of option
 * configurations. Four predicates each compare the type code with one constant: 1 style, 2 create
 * from text, 3 specific format and 4 chat, as the field comment lists. Reading the config list
 * sorts it in place by each option's sort value.
 */
package com.android.notes.gptkit.bean;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class CmdConfigBean implements Serializable {
    private static final int CMD_TYPE_CHAT = 4;
    private static final int CMD_TYPE_CREATE_BASE_ON_TEXT = 2;
    public static final int CMD_TYPE_CREATE_SPECIFIC_FORMAT = 3;
    private static final int CMD_TYPE_DISCOURSE_REGULARITY = 1;

    private int cmdId;
    private int sort;
    private String cmdName;
    // cmdType 1 文风 2 创作 3 格式 4问答
    private int cmdType;
    private List<ConfigBean> config;


    public int getCmdId() {
        return cmdId;
    }

    public String getCmdName() {
        return cmdName;
    }

    public int getCmdType() {
        return cmdType;
    }

    public List<ConfigBean> getConfig() {
        if (config != null) {
            // Sorting on every call mutates the stored list; a null list is returned unchanged.
            config.sort(Comparator.comparing(ConfigBean::getSort));
        }
        return config;
    }

    /**
     * AiEntranceBean.getCmdConfig uses this as its sort key; List.sort is stable, so commands with
     * equal values keep their relative order.
     */
    public int getSort() {
        return sort;
    }

    /**
     * Any type code other than 1 to 4 makes all four predicates false.
     */
    public boolean isChatType() {
        return cmdType == CMD_TYPE_CHAT;
    }

    public boolean isCreateBaseOnText() {
        return cmdType == CMD_TYPE_CREATE_BASE_ON_TEXT;
    }

    public boolean isCreateSpecificFormat() {
        return cmdType == CMD_TYPE_CREATE_SPECIFIC_FORMAT;
    }

    public boolean isDiscourseRegularity() {
        return cmdType == CMD_TYPE_DISCOURSE_REGULARITY;
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public void setConfig(List<ConfigBean> config) {
        this.config = config;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
