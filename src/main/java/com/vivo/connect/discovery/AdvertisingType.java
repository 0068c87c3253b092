package com.vivo.connect.discovery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kind of customized data an advertisement carries.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AdvertisingType {
}
