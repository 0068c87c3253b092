package com.vivo.connect;

/**
 * Answer of a privacy check or prompt for one privacy step.
 */
public interface CheckPrivacyCallback {
    void onResult(int privacyType, boolean initiative);
}
