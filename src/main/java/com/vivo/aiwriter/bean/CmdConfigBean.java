package com.vivo.aiwriter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the writing panel's commands (style, creation, format, question), in its sort order.
 */
public class CmdConfigBean implements Serializable {
    private int cmdId;
    private int sort;
    private String cmdName;
    private int cmdType;
    private List<ConfigBean> config;

    public int getCmdId() {
        return cmdId;
    }

    public int getSort() {
        return sort;
    }

    public String getCmdName() {
        return cmdName;
    }

    public int getCmdType() {
        return cmdType;
    }

    public List<ConfigBean> getConfig() {
        return config;
    }

    public void setConfig(List<ConfigBean> config) {
        this.config = config;
    }
}
