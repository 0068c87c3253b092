package com.vivo.connect.discovery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Power and latency trade-off of a scan.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ScanMode {
}
