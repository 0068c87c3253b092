package model;

import ck.BaseConfigBean;

/** What a summary panel shows: its name, and whether the name goes in the title. */
public class PanelConfig extends BaseConfigBean {
    private String name;
    private boolean showName;

    public PanelConfig() {
        super(ConfigBtnType.CMD);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }
}
