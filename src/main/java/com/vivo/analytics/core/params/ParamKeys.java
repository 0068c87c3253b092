/*
 * Public constants naming the report sections (common, session, preparams, data) and the event
 * fields. Unlike ExtraParamKeys this interface is public, and some of its values, such as appId
 * and idList, repeat keys defined there.
 */
package com.vivo.analytics.core.params;

public interface ParamKeys {
    String COMMON = "common";
    String SESSION = "session";
    String PRE_PARAMS = "preparams";
    String DATA = "data";

    String APP_ID = "appId";
    String USER_ID = "userid";
    String ID_LIST = "idList";

    String REPORT_TYPE = "report_type";

    String NT = "nt";
    String NN = "nn";
    String EVENT_ID = "event_id";
    String EVENT_TIME = "event_time";
    String EVENT_TYPE = "event_type";
    String PARAMS = "params";
    String SEN = "sen";

    String START_TIME = "start_time";
    String DURATION = "duration";
    String TRACE_ID = "trace_id";

    String TASKS = "tasks";
    String INTERCEPT_PIERCE = "intercept_pierce";
    String NON = "non";

    String INDEX = "index";
    String V_COM = "v_com";

    String TR = "tr";
}
