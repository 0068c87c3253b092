package com.vivo.connect.discovery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the connect SDK's device kind of a found device: 0 phone, 1 pad, 2 smart device,
 * 3 printer, 4 PC.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DeviceType {
}
