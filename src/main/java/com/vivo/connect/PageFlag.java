package com.vivo.connect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kind of page advertising started with startPageAdvertising or startSpecificAdvertising.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PageFlag {
}
