/*
 * Receives two events: a beautify-font update check, reported as an int status, and the first
 * close-loop spell check result.
 */
package com.vivo.penengine.engine.draw.smart.general.callback;

public interface SmartOperationListener {
    public void onBeautifyFontUpdateChecked(int updateStatus);
    public void onFirstCloseLoopSpellCheckResult();
}
