package ck;

import java.io.Serializable;

/**
 * A button of the writing panel's configuration, and which kind of button it is.
 */
public abstract class BaseConfigBean implements Serializable {

    public enum ConfigBtnType {
        CMD
    }

    private final ConfigBtnType type;

    protected BaseConfigBean(ConfigBtnType type) {
        this.type = type;
    }

    public ConfigBtnType getType() {
        return type;
    }
}
