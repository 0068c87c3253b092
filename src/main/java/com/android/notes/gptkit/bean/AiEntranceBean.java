/*
 * Holds a version number and a list of command configurations. Reading the list sorts it in place
 * by each command's sort value before returning it, so the stored list itself is reordered.
 */
package com.android.notes.gptkit.bean;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class AiEntranceBean implements Serializable {
    private int version;

    private List<CmdConfigBean> cmdConfig;


    public List<CmdConfigBean> getCmdConfig() {
        if (cmdConfig != null) {
            // Sorting runs on every call; a null list is returned as null without sorting.
            cmdConfig.sort(Comparator.comparing(CmdConfigBean::getSort));
        }
        return cmdConfig;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
