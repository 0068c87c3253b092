package com.vivo.connect.discovery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Topology of the connections a scan or advertisement is for.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Strategy {
}
