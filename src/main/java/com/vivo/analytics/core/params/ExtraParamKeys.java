/*
 * Holds the string keys under which ParamsExtImpl stores device, app, identifier and locale values
 * in its entries. ParamsExt extends this package-private interface, so the implementation can use
 * the constants without qualifying them.
 */
package com.vivo.analytics.core.params;

interface ExtraParamKeys {
    String APP_ID_KEY = "appId";
    String S_APP_ID = "s_appId";
    String REPORT_COUNT = "reportCount";
    String SOURCE = "source";
    String COMMON_KEY = "common";
    String SE = "se";
    String SESSION_ID = "session_id";
    String UT = "ut";

    // package info
    String APP_PACKAGE = "app_package";
    String APP_VERSION_CODE = "app_version_code";
    String APP_VERSION_NAME = "app_version_name";

    String OS_TYPE = "os_type";
    String PIXEL = "pixel";
    String CM = "cm";
    String ANDROID_VERSION = "android_version";
    String MODEL = "model";
    String PRODUCT = "product";
    String SYS_VERSION = "sysversion";
    /**
     * st1/sn1, st2/sn2 and ms also serve as the names that ParamValues looks up through
     * SettingsUtil, so each one is both a lookup key and an output key.
     */
    String START_TIME_1 = "st1";
    String SN_1 = "sn1";
    String START_TIME_2 = "st2";
    String SN_2 = "sn2";
    String MS = "ms";
    String OS_NAME = "os_name";
    String SELECTED_COUNTRY = "selected_country";
    String SIM_CARD_COUNTRY = "sim_card_country";
    String STATION_BASED_COUNTRY = "station_based_country";
    String APP_COM = "app_com";
    String EXT_COM = "ext_com";
    String VID = "vid";
    String PID = "pid";
    String PN = "pn";
    String PT = "pt";
    String PT_V = "pt_v";
    String DTYPE = "dtype";

    String SDK_VERSION = "sdkversion";
    /**
     * Holds the context info that DeviceIdUtil.getContextInfo returns, and is selected by flag 2
     * in the identifier flag table.
     */
    String EVENT_KEY = "e";
    String IMEI = "imei";
    String OAID = "oaid";
    String VAID = "vaid";
    String ID_LIST = "idList";
    String AAID = "aaid";
    String UDID = "udid";
    String GUID = "guid";
    String GAID = "gaid";
    String ELAPSED_TIME = "elapsedtime";

    String DEBUG = "debug";

    String ID_LIMITED = "id_limited";
}
