package com.vivo.connect.transfer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How much data a link is meant to carry: a small amount goes over BLE, a large one over P2P.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DataAmount {
}
