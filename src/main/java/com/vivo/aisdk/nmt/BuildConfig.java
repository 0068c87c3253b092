package com.vivo.aisdk.nmt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.vivo.aisdk.nmt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 13950;
  public static final String VERSION_NAME = "1.3.9.50";
}
