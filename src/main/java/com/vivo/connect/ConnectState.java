package com.vivo.connect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * State of the Bluetooth link reported with an NFC touch.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConnectState {
}
