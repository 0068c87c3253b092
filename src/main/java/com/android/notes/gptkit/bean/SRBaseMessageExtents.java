/*
 * Extends the kit's base message with an integer code and a nested extendData object. The nested
 * class carries a markdown support flag, a warning scene code and a warning temperature, each read
 * from the JSON key named in its annotation.
 */
package com.android.notes.gptkit.bean;

import com.google.gson.annotations.SerializedName;
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents;

public class SRBaseMessageExtents extends BaseMessageExtents {
    /**
     * Has no SerializedName annotation, so its JSON key is the field name, code.
     */
    private int code;

    /**
     * Null when the message has no extendData object, so callers must check it before reading its
     * fields.
     */
    @SerializedName("extendData")
    private ExtendData extendData;

    public int getCode() {
        return code;
    }

    public ExtendData getExtendData() {
        return extendData;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtendData(ExtendData extendData) {
        this.extendData = extendData;
    }

    /**
     * Static, so an instance can be created without an enclosing SRBaseMessageExtents.
     */
    public static class ExtendData {
        @SerializedName("supportMarkdown")
        private boolean supportMarkdown;

        @SerializedName("warning_scene")
        private int warningScene;

        /**
         * Kept as a double; an absent key leaves it at 0.0.
         */
        @SerializedName("warning_temperature")
        private double warningTemperature;

        public int getWarningScene() {
            return warningScene;
        }

        public double getWarningTemperature() {
            return warningTemperature;
        }

        public boolean isSupportMarkdown() {
            return supportMarkdown;
        }

        public void setSupportMarkdown(boolean supportMarkdown) {
            this.supportMarkdown = supportMarkdown;
        }

        public void setWarningScene(int warningScene) {
            this.warningScene = warningScene;
        }

        public void setWarningTemperature(double warningTemperature) {
            this.warningTemperature = warningTemperature;
        }
    }
}
