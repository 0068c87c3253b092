/*
 * Declares the panel kinds: summary, command, or none.
 */
package com.vivo.aiwriter.panel;

public interface IPanel {

    public static enum PanelType {
        SUMMARY_PANEL,
        CMD_PANEL,
        NONE_PANEL;

        private PanelType() {
        }
    }
}
