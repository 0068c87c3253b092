/*
 * Collects the SDK's shared constants: integer return codes carried under retCode, Bundle and JSON
 * key names, reserved function names that GPTLinkManager routes itself, service addresses,
 * result-type tags, UX selection kinds and Chinese message texts for calendar failures. The class
 * is abstract and holds only static final fields, so code refers to them by class name. The
 * package-private entries are the link manager's internal function names and preprocessing keys.
 */
package com.vivo.ai.gptlinksdk;

public abstract class Const {
    /**
     * Generic outcome codes; the calendar codes further down start at 101, so they do not overlap
     * these three.
     */
    public static final int RET_SUCCESS = 0;
    public static final int RET_FAILED = 1;

    public static final int RET_CANCELLED = 2;

    public static final String CALLSITE_SKILL = "skill"; // skill调用
    public static final String KEY_LOG = "log";

    public static final String KEY_PASSTHROUGH = "_passthrough";
    /**
     * GPTLinkManager.call reads this key from the caller's params to choose the callsite it hands
     * to its callback wrapper.
     */
    public static final String KEY_CALLSITE = "_callsite";
    public static final String KEY_SERVICEID = "serviceId";
    public static final String KEY_RETCODE = "retCode";


    // 用于decisionService对应的name
    public static final String FUNC_LINKMANAGER_DECISION_CENTER = "_decision_center";

    // 基于意图的调用
    public static final String KEY_INTENT = "_intent";

    public static final String KEY_RECEIVER = "receiver";

    public static final String KEY_FUNCID = "funcId";

    public static final String KEY_PARAMS = "params";

    public static final String KEY_RESULT = "result";

    // 输出
    public static final String KEY_OUTPUT = "output";

    /**
     * Calendar failure codes are not declared in numeric order: 103 comes after 107, and 108, 109
     * and 121 sit further down beside their messages. Every code from 101 to 114 is taken, plus
     * 121, so scan the whole class before picking a new one.
     */
    public static final int RET_CALENDAR_EVENT_ID_NULL = 101;
    public static final int RET_CALENDAR_EVENT_LIST_NULL = 102;
    public static final int RET_CALENDAR_CANCEL_EXECUTE = 104;
    public static final int RET_CALENDAR_PARAMS_NULL = 105;
    public static final int RET_CALENDAR_NO_PERMISSION = 106;
    public static final int RET_CALENDAR_NEW_EVENT_NULL = 107;

    public static final int RET_CALENDAR_SEARCH_RESULT_NULL = 103;

    public static final int RET_CALENDAR_INFO_IS_NULL = 110;
    public static final int RET_APPLY_BATCH_ERROR = 111;
    public static final int RET_PROVIDER_EXECUTE_ERROR = 112;
    public static final int RET_CALENDAR_PARTIAL_SUCCESS = 113;
    public static final int RET_CALENDAR_NOT_NEED_UPDATE = 114;

    public static final String CHAT_ID = "chatId";
    public static final String KEY_RSPFORHUMAN = "rspForHuman";


    /**
     * FUNC_GPTSERVICE_PROVIDER and RESULT_TYPE_PROVIDER share the string provider, so comparing a
     * value against one also matches the other.
     */
    public static final String FUNC_GPTSERVICE_DEEPLINK = "deeplink";
    public static final String FUNC_GPTSERVICE_INTENT = "intent";
    public static final String FUNC_GPTSERVICE_PROVIDER = "provider";
    public static final String FUNC_GPTSERVICE_SYSTEMSETTING = "systemSetting";
    public static final String FUNC_GPTSERVICE_CALENDAR = "calendar";

    /**
     * Reserved link-manager functions: _report is forwarded with no callback, _preProcess is
     * called blocking to rewrite a function id and name, and _locate is called blocking to find
     * the remoteId of the service that hosts a function.
     */
    static final String FUNC_LINKMANAGER_LOCATE = "_locate";
    static final String FUNC_LINKMANAGER_PREPROCESS = "_preProcess";
    static final String FUNC_LINKMANAGER_REPORT = "_report";
    /**
     * Key in the _locate reply; its value becomes the address of a RemoteInfo, either cached or
     * single-use.
     */
    static final String KEY_REMOTEID = "remoteId";
    /**
     * The _preProcess request sends the original function id under ppfunc; the reply returns the
     * rewritten name under ppmsg and the rewritten id under ppfunc.
     */
    static final String KEY_PPMSG = "ppmsg";
    static final String KEY_PPFUNC = "ppfunc";
    static final String FUNC_LINKMANAGER_DONATE_FUNC = "_donateFunc";

    /**
     * Each address is SCHEME_IGPTLINKSERVICE followed by a component path; GPTLinkManager builds
     * its fixed RemoteInfo objects from the link manager and decision addresses.
     */
    public static final String ADDR_GPTSERVICE = "vivoIGptLinkService://com.vivo.ai.copilot/com.vivo.ai.copilot.service.GptService";
    public static final String ADDR_LINKMANAGER = "vivoIGptLinkService://com.vivo.ai.copilot/com.vivo.ai.copilot.service.GptLinkManagerService";
    public static final String ADDR_ONDEVICECHAT = "vivoIGptLinkService://com.vivo.ai.copilot/com.vivo.ai.copilot.service.OnDeviceChatService";
    public static final String ADDR_GPT_DECISION = "vivoIGptLinkService://com.vivo.ai.copilot/com.vivo.ai.copilot.service.GptDecisionService";

    /**
     * Three of these tags carry a resultType prefix while provider, localSearch and call are bare
     * words, so match on the full string.
     */
    public static final String RESULT_TYPE_INTENT = "resultTypeIntent";
    public static final String RESULT_TYPE_DEEPLINK = "resultTypeDeepLink";
    public static final String RESULT_TYPE_PROVIDER = "provider";
    public static final String RESULT_TYPE_REQUESTPERM = "resultTypeRequestPermission";
    public static final String RESULT_TYPE_LOCAL_SEARCH = "localSearch";
    public static final String RESULT_TYPE_CALL = "call";
    public static final String KEY_PERMISSION = "permission";

    public static final String RESULT_TYPE_UXSELECT = "resultTypeUxSelect";

    public static final String KEY_UXSELECT_TYPE = "uxSelectType";
    public static final String KEY_UXSELECT_TITLE = "uxSelectTitle";
    public static final String KEY_UXSELECT_CHOICES = "uxSelectChoices";
    public static final String KEY_UXSELECT_SELECTED = "uxSelected";

    public static final String KEY_RESULT_TYPE = "resultType";

    /**
     * UX selection kinds are numbered 1 to 4; 0 is not among them.
     */
    public static final int UXSELECT_TYPE_CONFIRM = 1;
    public static final int UXSELECT_TYPE_SINGLEOPTION = 2;
    public static final int UXSELECT_TYPE_MULTIOPITON = 3;
    public static final int UXSELECT_TYPE_CALENDAR = 4;

    public static final String KEY_DIRECTLY = "directly";

    public static final String PKG_CALENDAR = "com.evmerel.calendar";
    /**
     * Each message pairs with the RET_ code of the same suffix, for example
     * MSG_CALENDAR_NO_PERMISSION with code 106.
     */
    public static final String MSG_CALENDAR_PARAMS_NULL = "中控返回的内容为空";
    public static final String MSG_CALENDAR_NO_PERMISSION = "没有日历读写权限";
    public static final String MSG_CALENDAR_EVENT_ID_NULL = "全搜搜到的日程Id为空";
    public static final String MSG_CALENDAR_EVENT_LIST_NULL = "全搜搜到的日程为空";
    public static final String MSG_CALENDAR_CANCEL_EXECUTE = "取消执行";

    public static final String MSG_CALENDAR_NOT_EXIST = "日历app不存在";
    public static final int RET_CALENDAR_NOT_EXIST = 121;

    public static final String MSG_CALENDAR_INFO_IS_NULL = "云端返回的日程信息为空";
    public static final String MSG_CALENDAR_NEW_EVENT_NULL = "中控返回的日程更新信息为空";

    public static final String KEY_NEW_CALENDAR_EVENT = "newCalendarEvent";

    public static final String MSG_CALENDAR_NOT_NEED_UPDATE = "日程内容无变化，不需要更新";
    public static final String KEY_QUERY_RESULTS = "queryResults";
    public static final String IS_NEW_TAG = "isNew";

    public static final String SCHEDULE_CLICK_BEAN = "schedule_click_bean";
    public static final String KEY_SCHEDULE_CLICK_TRIGGER = "schedule_click_trigger";
    public static final String KEY_SCHEDULE_CLICK_POSITION = "schedule_click_position";

    public static final String MSG_CHECKED_CALENDAR_IS_NULL = "二次确认返回的日程信息为空";
    public static final int RET_CHECKED_CALENDAR_IS_NULL = 108;

    public static final String MSG_CHECKED_CALENDAR_NOT_MATCH = "二次确认返回的日程信息没有匹配到";
    public static final int RET_CHECKED_CALENDAR_NOT_MATCH = 109;
    /**
     * Common prefix of all four ADDR_ constants.
     */
    public static final String SCHEME_IGPTLINKSERVICE = "vivoIGptLinkService://";

    public static final String DEBUG_TAG = "";
    public static final String KEY_IS_DO_ASSERT_QUERY ="isDoAssertQuery";
    public static final String KEY_OPERATIONID = "operationId";

    public static final String KEY_CALENDAR_INFO = "calendarInfo";

    public static final String KEY_GLOBAL_SEARCH_QUERY = "query_criteria";

    public static final String KEY_OPERATIOIN_COUNT = "updateCount";

}
