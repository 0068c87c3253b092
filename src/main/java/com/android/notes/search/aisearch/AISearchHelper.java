/*
 * Connects the notes app's search screen to an on-device data service SDK that runs AI-assisted
 * search over notes, to-dos and files. A process-wide singleton holds the SDK connection, the
 * support flag and a list of result listeners. initAISearchSDK must run before queryData;
 * queryData sends JSON built by the static request builders and passes each response to every
 * registered OnSystemDataCallback. Static converters turn the service's first-result bean into
 * per-vertical entities, either as lists or as id-keyed maps, and querySourceDataBySortData later
 * reorders the maps by the summary's id lists. The remaining helpers group results under titles,
 * set card positions, and report display, exposure and click statistics.
 */
package com.android.notes.search.aisearch;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import bc.SearchItemClickListener;

import dcsconnect.ServerConnectListener;

import dcsinter.DataOperCallback;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.search.SearchFragment;
import com.android.notes.search.SearchParams;
import com.android.notes.search.data.entity.SearchAIEntity;
import com.android.notes.search.data.entity.SearchNotesEntity;
import com.android.notes.search.data.entity.SearchToDoEntity;
import com.android.notes.utils.ErrorTipHelper;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.NetworkUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.StatisticsUtils;
import com.vivo.dcs.sdk.DataManager;
import com.vivo.dcs.sdk.model.DataResponse;
import com.vivo.rxui.view.splitview.impl.SplitView;

import ag.SearchEntity;

import bean.BaseBean;
import dc.ExpandableTitleEntity;
import dc.FileEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dcsinter.SystemDataOperInter;
import dcsinter.SupportInfoCallback;

import l5.BaseFileEntity;

import r4.PathConstants;

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public final class AISearchHelper {
    /**
     * Passed as the first argument of every dataOp.query call made by queryData.
     */
    public static final int AI_SEARCH_ROUTE_CODE = 1001001;
    private static final String TAG = "AISearchHelper";
    /**
     * Sent as searchCount in each typesInfo entry that getVertical builds, so each of the three
     * verticals asks for up to 50 hits.
     */
    private static final long DEFAULT_AI_SEARCH_ID_COUNT = 50L;
    /**
     * One minute in milliseconds (60 * 1000 = 60000), sent as customParams.timeout in every
     * request that getCommonRequestParams builds.
     */
    private static final long DEFAULT_AI_SEARCH_SDK_TIME = 60 * 1000L;
    /**
     * Comma-separated extensions used as the value of the legacy file-type scope, which has the
     * condition "should". Only getVertical adds that scope, and only for the FILE vertical.
     */
    private static final String FILE_RULE = "doc,docx,dot,wps,dotx,docm,dotm,rtf,xls,xlsx,csv,et,ett,xlt,xltx,xlsm,"
            + "ppt,pptx,pot,potx,pps,ppsx,dps,dpt,pptm,potm,ppsm,pdf,txt";
    /**
     * Character class of ASCII and full-width punctuation. keywordIsValid replaces each match with
     * a space before it measures the length.
     */
    private static final Pattern KEYWORD_PATTERN = Pattern.compile("['~!@#$%^&*()+=|{}':;',\\[\\]" +
            ".<>/?～！@#￥%……&*（）——+|{}【】‘；：”“’。，、？_]");
    /**
     * Minimum length a keyword must still have, after punctuation is blanked and the ends are
     * trimmed, for keywordIsValid to accept it.
     */
    private static final int DEFAULT_KEYWORD_LEN = 4;
    public static final long DEFAULT_GUIDE_LOADING_TIME = 2000;
    public static final long DEFAULT_REQUEST_TIME_OUT = 8000;

    /**
     * Written only by the canUseAISearch callback of a listener made in createSearchItemClicker,
     * so the listener that reported last decides the value.
     */
    private boolean mIsCanUseAISearch;

    /**
     * Kept so that releaseAISearchSDK can unregister the same instance that initAISearchSDK
     * registered.
     */
    private ServerConnectListener mSystemDataServerConnectListener;
    /**
     * Listeners that receive every query response. They stay registered across queries until
     * clearDataCallback empties the list.
     */
    private List<OnSystemDataCallback> mOnSystemDataCallbacks = new ArrayList<>();
    private boolean mIsMobileShowModal;

    /**
     * Set by initAISearchSDK. releaseAISearchSDK and getAISearchSupportInfo use it without a null
     * check, so both must follow initialization.
     */
    private DataManager mDataManager;
    /**
     * Result of the support query. It stays false until getSupportInfo reports both dcs_support
     * and support_ai_search, and it is reset to false on disconnect and on release.
     */
    private boolean mIsSupportAISearch;
    /**
     * queryData returns early while this is false. It becomes true as soon as init is called,
     * before the connection outcome is known.
     */
    private boolean mInitialized = false; // 是否已经初始化
    private SearchItemClickListener mSearchItemClicker;
    /**
     * One dispatcher, created lazily by queryData and reused by all later queries.
     * clearDataCallback drops it so that the next query builds a new one.
     */
    private DataOperCallback mISystemDataOperCallBack = null;
    /**
     * Handed to every source sheet that showMoreSourceSheet opens, and set to null again in
     * releaseData.
     */
    private SplitView mSplitView;

    private AISearchHelper() {
    }

    /**
     * The holder class loads on the first call, so the JVM creates exactly one instance, lazily
     * and with thread-safe class initialization.
     */
    public static AISearchHelper getInstance() {
        return HelperHolder.INSTANCE;
    }

    public SearchItemClickListener getSearchItemClicker() {
        return mSearchItemClicker;
    }

    public void setSearchItemClick(SearchItemClickListener searchItemClicker) {
        mSearchItemClicker = searchItemClicker;
    }

    public void setSplitView(SplitView splitView) {
        mSplitView = splitView;
    }

    /**
     * Duplicates are not filtered, so a listener added twice gets each response twice.
     */
    public void addSystemDataCallback(OnSystemDataCallback systemDataCallback) {
        mOnSystemDataCallbacks.add(systemDataCallback);
    }

    /**
     * A dispatcher already handed to the SDK still reads this same list, so a response that
     * arrives later finds no listeners. The next queryData call creates a fresh dispatcher.
     */
    public void clearDataCallback() {
        mOnSystemDataCallbacks.clear();
        if (mISystemDataOperCallBack != null) {
            mISystemDataOperCallBack = null;
        }
    }

    private void createQueryDataCallback() {
        // Reads the live listener list when a response arrives, so a listener added after a query
        // was sent still receives that query's response. Null entries are skipped.
        mISystemDataOperCallBack = new DataOperCallback() {
            @Override
            public void onResult(DataResponse response) {
                for (OnSystemDataCallback callback : mOnSystemDataCallbacks) {
                    if (callback != null) {
                        callback.onResult(response);
                    }
                }
            }
        };
    }

    public boolean isMobileShowModal() {
        return mIsMobileShowModal;
    }

    public void switchShowModal(boolean isShow) {
        mIsMobileShowModal = isShow;
    }

    /**
     * Returns true only when all three checks pass: DisplayUtils reports the service, the
     * connected SDK reported support, and PrivacyUtils.isBasicMode is false for the application
     * context.
     */
    public boolean isSupportAISearch() {
        return DisplayUtils.isSupportAISearchService() && mIsSupportAISearch
                && !PrivacyUtils.isBasicMode(NotesBaseApplication.getInstance().getApplicationContext());
    }

    public boolean canUseAISearch() {
        return mIsCanUseAISearch;
    }

    /**
     * Builds the file-type filter. isNewField chooses between the plain field name and the legacy
     * prefixed one; getVertical passes false here.
     */
    private static JSONObject getFileRuleScope(boolean isNewField) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("field", isNewField ? "file_type" : "File_filetype_string");
        jo.put("value", FILE_RULE);
        jo.put("condition", "should");
        return jo;
    }

    private static JSONObject getDeleteFileScope(boolean isNewField) throws JSONException {
        JSONObject noFileDeletedScope = new JSONObject();
        noFileDeletedScope.put("field", isNewField ? "path" : "File_path");
        noFileDeletedScope.put("value", isNewField ? PathConstants.ROOT_PATH : "*.Delete/*");
        noFileDeletedScope.put("condition", "must_not");
        if (!isNewField) {
            noFileDeletedScope.put("isExistScope", true);
        }
        return noFileDeletedScope;
    }

    /**
     * Returns null when the hide-completed-to-do setting is off, so every caller checks for null
     * before adding the result. When the setting is on, it excludes to-dos whose status field
     * equals "1".
     */
    private static JSONObject getHideCompletedTodoObj(boolean isNewField) throws JSONException {
        boolean isHideCompletedTodoEnabled = NotesUtils.isHideCompletedTodo(NotesBaseApplication.getInstance());
        if (isHideCompletedTodoEnabled) {
            JSONObject hide = new JSONObject();
            hide.put("field", isNewField ? "status" : "Todo_status");
            hide.put("value", "1");
            hide.put("condition", "must_not");
            return hide;
        }
        return null;
    }

    private static JSONObject getVertical(String type) throws JSONException {
        JSONObject verticalObj = new JSONObject();
        verticalObj.put("type", type);
        verticalObj.put("searchCount", DEFAULT_AI_SEARCH_ID_COUNT);
        verticalObj.put("isNeedAnalyzer", true);
        verticalObj.put("isNeedOSSynonym", true);
        verticalObj.put("isNeedVector", true);
        JSONArray searchScopeArray = new JSONArray();
        if (TextUtils.equals(type, VerticalId.TODO)) {
            JSONObject hide = getHideCompletedTodoObj(false);
            if (hide != null) {
                searchScopeArray.put(hide);
            }
        } else if (TextUtils.equals(type, VerticalId.FILE)) {
            //删除的文件不要
            searchScopeArray.put(getDeleteFileScope(false));
            searchScopeArray.put(getFileRuleScope(false));
        }
        verticalObj.put("searchScope", searchScopeArray);
        return verticalObj;
    }

    /**
     * Null or empty returns false at once. Spaces inside the keyword count toward the length.
     * Example: "a,b" becomes "a b", length 3, and is rejected; "ab!cd" becomes "ab cd", length 5,
     * and is accepted.
     */
    public static boolean keywordIsValid(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }

        boolean available = false;
        try {
            // If an exception is thrown here, available stays false and the keyword is rejected.
            keyword = KEYWORD_PATTERN.matcher(keyword).replaceAll(" ").trim();
            available = keyword.length() >= DEFAULT_KEYWORD_LEN;
        } catch (Exception e) {
            LogUtils2.e(TAG, "keywordIsValid example search fail " + e.getMessage());
        }
        return available;
    }

    /**
     * Shared by the three public builders. It puts in the keyword and request id, one typesInfo
     * entry per vertical in note, to-do, file order, and a customParams block. That block holds
     * the same three intents, the 60-second timeout and a scope array that uses the new field
     * names.
     */
    private static JSONObject getCommonRequestParams(String requestId, String keyword,
                                                     int permissionType) throws JSONException {
        JSONObject parameter = new JSONObject();
        parameter.put("keyword", keyword);
        // permissionType is sent only when it is positive and not 100. For 0, any negative value
        // or exactly 100, the key is left out.
        if (permissionType > 0 && 100 != permissionType) {
            parameter.put("permissionType", permissionType);
        }
        parameter.put("requestId", requestId);
        JSONArray typesInfo = new JSONArray();
        typesInfo.put(getVertical(VerticalId.NOTE));
        typesInfo.put(getVertical(VerticalId.TODO));
        typesInfo.put(getVertical(VerticalId.FILE));
        parameter.put("typesInfo", typesInfo);

        JSONObject customParam = new JSONObject();
        JSONArray intentArray = new JSONArray();
        intentArray.put(VerticalId.NOTE);
        intentArray.put(VerticalId.TODO);
        intentArray.put(VerticalId.FILE);
        customParam.put("intent", intentArray);

        customParam.put("timeout", DEFAULT_AI_SEARCH_SDK_TIME);
        JSONArray searchScopeArray = new JSONArray();

        // This top-level scope carries the completed-to-do filter (when enabled) and the
        // deleted-file filter. The file-type rule appears only inside the per-vertical FILE entry.
        JSONObject hide = getHideCompletedTodoObj(true);
        if (hide != null) {
            searchScopeArray.put(hide);
        }
        //删除的文件不要
        searchScopeArray.put(getDeleteFileScope(true));
        customParam.put("searchScope", searchScopeArray);
        parameter.put("customParams", customParam);
        return parameter;
    }

    /**
     * The three public builders differ only in the searchPath array: this one sends Local only,
     * the next AISum only, and the last AISum followed by Local. Each returns null when building
     * the JSON throws, so callers must handle a null result.
     */
    public static String getOnlyLocalRequestParams(String requestId, String keyword, int permissionType) {
        try {
            JSONObject parameter = getCommonRequestParams(requestId, keyword, permissionType);
            JSONArray searchPathArray = new JSONArray();
            searchPathArray.put(SearchPathType.LOCAL);
            parameter.put("searchPath", searchPathArray);
            return parameter.toString();
        } catch (Exception e) {
            LogUtils2.e(TAG, "getOnlyLocalRequestParams fail , msg = " + e.getMessage());
        }
        return null;
    }

    /**
     * Same request as the local-only builder, but searchPath contains only AISum.
     */
    public static String getOnlyAIRequestParams(String requestId, String keyword, int permissionType) {
        try {
            JSONObject parameter = getCommonRequestParams(requestId, keyword, permissionType);
            JSONArray searchPathArray = new JSONArray();
            searchPathArray.put(SearchPathType.AI_SUM);
            parameter.put("searchPath", searchPathArray);
            return parameter.toString();
        } catch (Exception e) {
            LogUtils2.e(TAG, "getOnlyAIRequestParams fail , msg = " + e.getMessage());
        }
        return null;
    }

    /**
     * searchPath lists AISum first, then Local. Order is preserved in the JSON array.
     */
    public static String getAIRequestParams(String requestId, String keyword, int permissionType) {
        try {
            JSONObject parameter = getCommonRequestParams(requestId, keyword, permissionType);
            JSONArray searchPathArray = new JSONArray();
            searchPathArray.put(SearchPathType.AI_SUM);
            searchPathArray.put(SearchPathType.LOCAL);
            parameter.put("searchPath", searchPathArray);
            return parameter.toString();
        } catch (Exception e) {
            LogUtils2.e(TAG, "getAIRequestParams fail , msg = " + e.getMessage());
        }
        return null;
    }

    /**
     * Maps a KEY_ constant to its group title. Any other non-null value, including the numeric
     * vertical ids, falls back to the notes title. A null type throws NullPointerException,
     * because a switch on a String dereferences it.
     */
    public static String getTitleForVertical(String type) {
        // All three titles are read from resources on every call, even though only one is
        // returned.
        Context context = NotesBaseApplication.getInstance().getApplicationContext();
        String noteTitle = context.getString(R.string.important_notes);
        String todoTitle = context.getString(R.string.todo_list);
        String fileTitle = context.getString(R.string.file);
        switch (type) {
            case VerticalId.KEY_FILE:
                return fileTitle;
            case VerticalId.KEY_TODO:
                return todoTitle;
            case VerticalId.KEY_NOTE:
            default:
                return noteTitle;
        }
    }

    /**
     * Returns null, never an empty list, for a null map, a missing key, a null bucket or an empty
     * bucket, so callers must check for null. The new list follows the HashMap's iteration order,
     * not the service's ranking.
     */
    public static List<SearchEntity> safeGetList(Map<String, Map<String, SearchEntity>> map, String key) {
        if (map == null || !map.containsKey(key)) {
            return null;
        }
        Map<String, SearchEntity> verticalMap = map.get(key);
        if (verticalMap == null || verticalMap.isEmpty()) {
            return null;
        }
        return new ArrayList<>(verticalMap.values());
    }

    /**
     * Each vertical that yields at least one entity becomes a list under its KEY_ constant;
     * verticals that yield nothing are absent. A null bean or a null result returns
     * Collections.emptyMap(), which is immutable, so callers must not add to it.
     */
    public static Map<String, List<? extends SearchEntity>> convertAISortData(int type,
                                                                              AISearchFisrtResultBean result) {
        if (result == null || result.result == null) {
            return Collections.emptyMap();
        }

        Map<String, List<? extends SearchEntity>> sortResult = new HashMap<>(3);
        AISearchFisrtResultBean.ResultDTO resultDTO = result.result;

        Function<AISearchFisrtResultBean.ResultDTO.NoteDTO, SearchNotesEntity> noteTransformer =
                (dto -> new SearchNotesEntity(dto.id));

        parseAndPutVerticalData(resultDTO.note, VerticalId.KEY_NOTE,
                noteTransformer, sortResult);

        Function<AISearchFisrtResultBean.ResultDTO.NoteToDoDTO, SearchToDoEntity> todoTransformer =
                (dto -> new SearchToDoEntity(dto.id));

        parseAndPutVerticalData(resultDTO.note_todo, VerticalId.KEY_TODO,
                todoTransformer, sortResult);

        // A FileEntity whose isValid is false becomes null, and parseAndPutVerticalData filters it
        // out, so an unusable path simply drops that file.
        Function<AISearchFisrtResultBean.ResultDTO.FileDTO, FileEntity> fileTransformer = dto -> {
            FileEntity filedto = new FileEntity(dto.filePath);
            if (!filedto.isValid()) {
                return null;
            }
            return filedto;
        };

        parseAndPutVerticalData(resultDTO.file, VerticalId.KEY_FILE,
                fileTransformer, sortResult);
        return sortResult;
    }

    /**
     * Id-keyed variant: within each vertical, notes and to-dos are keyed by String.valueOf of
     * their id and files by their path. querySourceDataBySortData can then look entries up with
     * the summary's id lists. Null input returns an immutable empty map.
     */
    public static Map<String, Map<String, SearchEntity>> convertAISortData(AISearchFisrtResultBean result) {
        if (result == null || result.result == null) {
            return Collections.emptyMap();
        }

        Map<String, Map<String, SearchEntity>> sortResult = new HashMap<>(3);
        AISearchFisrtResultBean.ResultDTO resultDTO = result.result;

        Function<AISearchFisrtResultBean.ResultDTO.NoteDTO, SearchNotesEntity> noteTransformer =
                (dto -> new SearchNotesEntity(dto.id));

        parseAndPutSourceData(resultDTO.note, VerticalId.KEY_NOTE,
                noteTransformer, sortResult);

        Function<AISearchFisrtResultBean.ResultDTO.NoteToDoDTO, SearchToDoEntity> todoTransformer =
                (dto -> new SearchToDoEntity(dto.id));

        parseAndPutSourceData(resultDTO.note_todo, VerticalId.KEY_TODO,
                todoTransformer, sortResult);

        Function<AISearchFisrtResultBean.ResultDTO.FileDTO, FileEntity> fileTransformer = dto -> {
            FileEntity filedto = new FileEntity(dto.filePath);
            if (!filedto.isValid()) {
                return null;
            }
            return filedto;
        };

        parseAndPutSourceData(resultDTO.file, VerticalId.KEY_FILE,
                fileTransformer, sortResult);
        return sortResult;
    }

    /**
     * Any exception in the stream, including one thrown by the transformer for a single item,
     * drops the whole vertical. A null source list is treated as empty, and an empty result adds
     * no key.
     */
    private static <T extends SearchEntity, S> void parseAndPutVerticalData(
            List<S> sourceList, String verticalId,
            Function<S, T> transformer,
            Map<String, List<? extends SearchEntity>> targetResult) {
        try {
            List<T> transformedList = Optional.ofNullable(sourceList)
                    .orElseGet(Collections::emptyList)
                    .stream()
                    .map(transformer)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            if (!transformedList.isEmpty()) {
                targetResult.put(verticalId, transformedList);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "example search fail , skip current data" + e.getMessage());
        }
    }

    /**
     * Unlike the list variant, a failing item is skipped on its own. A non-empty source list
     * always adds its bucket, even if every item was dropped; safeGetList later treats that empty
     * map as absent. A null or empty source adds no key.
     */
    private static <T extends SearchEntity, S> void parseAndPutSourceData(
            List<S> sourceList, String verticalId,
            Function<S, T> transformer,
            Map<String, Map<String, SearchEntity>> targetResult) {
        if (sourceList == null || sourceList.isEmpty()) {
            return;
        }

        Map<String, SearchEntity> sourceDataMap = new HashMap<>(sourceList.size());
        for (S sourceItem : sourceList) {
            String id = null;
            try {
                // The key comes from instanceof checks, not from the transformer. An item of any
                // other type keeps a null id and is never stored.
                if (sourceItem instanceof AISearchFisrtResultBean.ResultDTO.NoteDTO) {
                    AISearchFisrtResultBean.ResultDTO.NoteDTO noteDTO =
                            (AISearchFisrtResultBean.ResultDTO.NoteDTO) sourceItem;
                    id = String.valueOf(noteDTO.id);
                } else if (sourceItem instanceof AISearchFisrtResultBean.ResultDTO.NoteToDoDTO) {
                    AISearchFisrtResultBean.ResultDTO.NoteToDoDTO tododto =
                            (AISearchFisrtResultBean.ResultDTO.NoteToDoDTO) sourceItem;
                    id = String.valueOf(tododto.id);
                } else if (sourceItem instanceof AISearchFisrtResultBean.ResultDTO.FileDTO) {
                    AISearchFisrtResultBean.ResultDTO.FileDTO fileDTO =
                            (AISearchFisrtResultBean.ResultDTO.FileDTO) sourceItem;
                    id = fileDTO.filePath;
                }

                T entity = transformer.apply(sourceItem);
                // Entries with an empty key or a null entity are skipped. A repeated id overwrites
                // the earlier entry, so the last item with that id wins.
                if (entity != null && !TextUtils.isEmpty(id)) {
                    sourceDataMap.put(id, entity);
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "example search fail , skip current data" + e.getMessage() + " ,key = " + id);
            }
        }
        targetResult.put(verticalId, sourceDataMap);
    }

    /**
     * Example: sortData [{verticalId "note", idList [b, a, x]}, {verticalId "file", idList [p]}]
     * with source maps holding a, b and p gives a notes-titled group [b, a] and a files-titled
     * group [p]. x has no entry and is skipped. Null or empty inputs return a new empty list.
     */
    public static List<SearchEntity> querySourceDataBySortData(Map<String, Map<String, SearchEntity>> sourceData,
                                                               List<AISearchSummaryResultBean.SourceBean> sortData) {
        List<SearchEntity> resultList = new ArrayList<>();
        if (sortData == null || sortData.isEmpty() || sourceData == null || sourceData.isEmpty()) {
            return resultList;
        }

        // Counted from sortData's size, including entries skipped below, so with two sources of
        // which one has no data, the other still gets a titled group.
        boolean isMultipleGroups = sortData.size() > 1;

        for (AISearchSummaryResultBean.SourceBean source : sortData) {
            if (source == null) {
                continue;
            }

            String verticalId = source.verticalId;
            ArrayList<String> sortedIdList = source.idList;
            // sourceData is keyed by the KEY_ strings, so verticalId must use that form; a numeric
            // id finds no bucket and the source is skipped.
            Map<String, SearchEntity> dataMap = sourceData.get(verticalId);

            if (sortedIdList == null || sortedIdList.isEmpty() || dataMap == null || dataMap.isEmpty()) {
                continue;
            }

            List<SearchEntity> groupList = new ArrayList<>();
            // Walks the ids in the service's order and keeps only those present. A repeated id
            // adds the same entity twice.
            for (int i = 0; i < sortedIdList.size(); i++) {
                String id = sortedIdList.get(i);
                if (dataMap.containsKey(id)) {
                    groupList.add(dataMap.get(id));
                }
            }

            // Runs on each group after the id-order pass, so SearchParams.sortEntities has the
            // final say on order within a group.
            SearchParams.sortEntities(groupList);

            if (isMultipleGroups) {
                String title = getTitleForVertical(verticalId);
                ExpandableTitleEntity group = new ExpandableTitleEntity(title);
                group.setChildNode(groupList);
                resultList.add(group);
            } else {
                resultList.addAll(groupList);
            }
        }
        return resultList;
    }

    /**
     * Sends one display event. Counts and source labels come from the entities, with titled groups
     * flattened by appendSourceInfo. With no entities, the count is "0" and both source fields are
     * empty.
     */
    public static void reportAISearchDisplay(AISearchSummaryResultBean sortEntity, List<SearchEntity> entities,
                                             boolean summarySuccess, String failReason, long waitTime,
                                             long createTime) {
        // Uses a one-element array so that appendSourceInfo can increment the count in place.
        int[] entityCount = {0};
        String sourceType = "";
        String sourceFormat = "";
        if (entities != null && !entities.isEmpty()) {
            StringBuilder sourceTypeStringBuilder = new StringBuilder();
            StringBuilder sourceFormatStringBuilder = new StringBuilder();
            appendSourceInfo(entities, entityCount, sourceTypeStringBuilder, sourceFormatStringBuilder);

            sourceType = buildReferSourceValue(sourceTypeStringBuilder);
            sourceFormat = buildReferSourceValue(sourceFormatStringBuilder);
        }

        // With a summary bean, request_id and model_type are sent and fail_reason is blank on
        // success. Without one, those two keys are left out and fail_reason is sent as given.
        // create_time is "0" whenever the summary failed.
        if (sortEntity != null) {
            StatisticsUtils.reportEvent("040|38|2|12", true,
                    "result", summarySuccess ? "1" : "0",
                    "request_id", sortEntity.requestId,
                    "model_type", String.valueOf(sortEntity.modelType),
                    "is_summary", summarySuccess ? "1" : "0",
                    "fail_reason", summarySuccess ? "" : failReason,
                    "wait_time", String.valueOf(waitTime),
                    "create_time", summarySuccess ? String.valueOf(createTime) : "0",
                    "refer_source_type", sourceType,
                    "refer_source_format", sourceFormat,
                    "count", String.valueOf(entityCount[0]));
        } else {
            StatisticsUtils.reportEvent("040|38|2|12", true,
                    "result", summarySuccess ? "1" : "0",
                    "is_summary", summarySuccess ? "1" : "0",
                    "fail_reason", failReason,
                    "wait_time", String.valueOf(waitTime),
                    "create_time", summarySuccess ? String.valueOf(createTime) : "0",
                    "refer_source_type", sourceType,
                    "refer_source_format", sourceFormat,
                    "count", String.valueOf(entityCount[0]));
        }
    }

    /**
     * Each known type appends its localized label followed by "|". Files also append their path
     * followed by "_". Any other entity type appends nothing, although the caller has already
     * counted it.
     */
    private static void appendSourceType(Context context, SearchEntity entity,
                                         StringBuilder sourceTypeStringBuilder,
                                         StringBuilder sourceFormatStringBuilder) {
        if (entity instanceof SearchNotesEntity) {
            sourceTypeStringBuilder.append(context.getString(2131755335));
            sourceTypeStringBuilder.append("|");
        } else if (entity instanceof SearchToDoEntity) {
            sourceTypeStringBuilder.append(context.getString(2131755336));
            sourceTypeStringBuilder.append("|");
        } else if (entity instanceof FileEntity) {
            BaseFileEntity fileDto = (FileEntity) entity;
            sourceTypeStringBuilder.append(context.getString(2131755334));
            sourceTypeStringBuilder.append("|");
            sourceFormatStringBuilder.append(fileDto.getFilePath());
            sourceFormatStringBuilder.append("_");
        }
    }

    /**
     * Flattens one level: a titled group contributes its children, and every other entry
     * contributes itself. Example: [group of two notes, one file] raises entityCount by 3 and
     * leaves three labels, each followed by "|", plus one path followed by "_".
     */
    public static void appendSourceInfo(List<SearchEntity> entities, int[] entityCount,
                                        StringBuilder sourceTypeStringBuilder,
                                        StringBuilder sourceFormatStringBuilder) {
        if (entities != null && !entities.isEmpty()) {
            Context context = NotesBaseApplication.getInstance().getApplicationContext();
            for (SearchEntity entity : entities) {
                if (entity instanceof ExpandableTitleEntity) {
                    List<SearchEntity> childList = ((ExpandableTitleEntity) entity).getChildNode();
                    if (childList != null && !childList.isEmpty()) {
                        for (SearchEntity child : childList) {
                            entityCount[0]++;
                            appendSourceType(context, child, sourceTypeStringBuilder,
                                    sourceFormatStringBuilder);
                        }
                    }
                } else {
                    entityCount[0]++;
                    appendSourceType(context, entity, sourceTypeStringBuilder, sourceFormatStringBuilder);
                }
            }
        }
    }

    /**
     * Removes the single trailing separator that the appenders add, changing the builder itself.
     * Example: "A|B|" becomes "A|B". An empty builder gives "".
     */
    private static String buildReferSourceValue(StringBuilder stringBuilder) {
        return !TextUtils.isEmpty(stringBuilder) ? stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString() : "";
    }

    /**
     * Nothing is reported for a null bean. A null modelType is sent as an empty string.
     */
    public static void reportAISearchExposure(AISearchFisrtResultBean fisrtResultEntity, long waitTime) {
        if (fisrtResultEntity != null) {
            StatisticsUtils.reportEvent("040|38|2|7", true,
                    "request_id", fisrtResultEntity.requestId,
                    "model_type", fisrtResultEntity.modelType != null ? fisrtResultEntity.modelType.toString() : "",
                    "duration", String.valueOf(waitTime));
        }
    }

    /**
     * button carries the code that createSearchItemClicker chose. is_summary is "1" only when the
     * entity's summary is non-empty, and a null entity reports nothing.
     */
    public static void reportAISearchClick(String type, SearchAIEntity searchAIEntity) {
        if (searchAIEntity != null) {
            List<SearchEntity> entities = searchAIEntity.getMoreSourceData();
            int[] entityCount = {0};
            String sourceType = "";
            String sourceFormat = "";
            if (entities != null && !entities.isEmpty()) {
                StringBuilder sourceTypeStringBuilder = new StringBuilder();
                StringBuilder sourceFormatStringBuilder = new StringBuilder();
                appendSourceInfo(entities, entityCount, sourceTypeStringBuilder, sourceFormatStringBuilder);
                sourceType = buildReferSourceValue(sourceTypeStringBuilder);
                sourceFormat = buildReferSourceValue(sourceFormatStringBuilder);
            }

            StatisticsUtils.reportEvent("040|38|2|10", true,
                    "button", type,
                    "request_id", searchAIEntity.getRequestId(),
                    "model_type", String.valueOf(searchAIEntity.getModelType()),
                    "is_summary", !TextUtils.isEmpty(searchAIEntity.getSummary()) ? "1" : "0",
                    "refer_source_type", sourceType,
                    "refer_source_format", sourceFormat,
                    "count", String.valueOf(entityCount[0]));
        }
    }

    /**
     * Clears listeners and the dispatcher, then unregisters and releases the SDK, then drops the
     * split view. initAISearchSDK must run again before queryData sends anything.
     */
    public void releaseData() {
        clearDataCallback();
        releaseAISearchSDK();
        mSplitView = null;
    }

    /**
     * Marks the helper initialized right away and reports support asynchronously. When the connect
     * listener reports no connection, callback gets false. When it reports a connection, the
     * support query decides. callback must not be null, since every path calls it.
     */
    public void initAISearchSDK(Context context, AISdkInitCallback callback) {
        LogUtils2.i(TAG, "initAISearchSDK");
        mDataManager = DataManager.getInstance();
        mDataManager.init(context);
        mInitialized = true;
        mSystemDataServerConnectListener = new ServerConnectListener() {
            @Override
            public void onConnected(boolean isConnect) {
                LogUtils2.i(TAG, "initAISearchSDK onConnected: " + isConnect);
                if (isConnect) {
                    getAISearchSupportInfo(callback);
                } else {
                    mIsSupportAISearch = false;
                    callback.onComplete(mIsSupportAISearch);
                }
            }
        };
        mDataManager.registerConnectListener(mSystemDataServerConnectListener);
    }

    /**
     * Asks for three keys and treats support as true only when both dcs_support and
     * support_ai_search are true; optBoolean reads a missing key as false. A JSON error, an SDK
     * failure, or an exception while building the request still ends with onComplete, which then
     * gets the stored flag.
     */
    private void getAISearchSupportInfo(AISdkInitCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray dataArray = new JSONArray();
            dataArray.put("dcs_support");
            dataArray.put("support_ai_search");
            dataArray.put("ai_search_ready");
            jsonObject.put("queryInfo", dataArray);
            jsonObject.put("pkgName", NotesBaseApplication.getInstance().getPackageName());
            JSONObject customParams = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(VerticalId.NOTE);
            array.put(VerticalId.TODO);
            array.put(VerticalId.FILE);
            customParams.put("aiIntentTypes", array);
            jsonObject.put("customParams", customParams);
            mDataManager.getSupportInfo(jsonObject.toString(), new SupportInfoCallback() {
                @Override
                public void onSuccess(String resultJson) {
                    LogUtils2.i(TAG, "ai search getSupportInfo onSuccess： " + resultJson);
                    try {
                        JSONObject json = new JSONObject(resultJson);
                        mIsSupportAISearch = json.optBoolean("dcs_support") &&
                                json.optBoolean("support_ai_search");
                        callback.onComplete(mIsSupportAISearch);
                    } catch (JSONException e) {
                        LogUtils2.d(TAG, "ai search getSupportInfo Exception ", e);
                        callback.onComplete(mIsSupportAISearch);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    LogUtils2.e(TAG, "ai search getSupportInfo onFailure： errorCode :" + errorCode +
                            " , errorInfo :" + message);
                    callback.onComplete(mIsSupportAISearch);
                }
            });
        } catch (Exception e) {
            LogUtils2.d(TAG, "ai search getAISearchSupportInfo Exception ", e);
            callback.onComplete(mIsSupportAISearch);
        }
    }

    /**
     * Expects initAISearchSDK to have run, since mDataManager is used without a check. Both flags
     * are reset, so queryData returns early and isSupportAISearch is false until the next init.
     */
    public void releaseAISearchSDK() {
        LogUtils2.i(TAG, "releaseAISearchSDK");
        if (mSystemDataServerConnectListener != null) {
            mDataManager.unRegisterConnectListener(mSystemDataServerConnectListener);
            mSystemDataServerConnectListener = null;
        }
        mDataManager.release();
        mInitialized = false;
        mIsSupportAISearch = false;
    }

    /**
     * Does nothing before init, or when the SDK returns no operation interface. bundleName and
     * requestParams are passed through unchanged, together with the fixed route code and the app's
     * package name.
     */
    public void queryData(String bundleName, String requestParams) {
        if (!mInitialized) {
            LogUtils2.w(TAG, "queryData: DataManager not initialized");
            return;
        }
        SystemDataOperInter dataOp = mDataManager.getSystemDataOperInter();
        if (dataOp != null) {
            // Built lazily once and then reused, so every query's response reaches
            // mOnSystemDataCallbacks through the same dispatcher.
            if (mISystemDataOperCallBack == null) {
                createQueryDataCallback();
            }
            dataOp.query(AI_SEARCH_ROUTE_CODE, NotesBaseApplication.getInstance().getPackageName(),
                    bundleName, requestParams,
                    mISystemDataOperCallBack);
        }
    }

    /**
     * The returned listener holds fragment and searchViewModel, and it writes this singleton's
     * mIsCanUseAISearch. Both click handlers drop events that FastClickUtils.isDefaultFastClick
     * marks as too quick.
     */
    public OnCardItemClickListener createSearchItemClicker(Fragment fragment, SearchParams searchViewModel) {
        return new OnCardItemClickListener() {
            @Override
            public void canUseAISearch(boolean canUse) {
                mIsCanUseAISearch = canUse;
            }

            @Override
            public void onClickGuideBt(int guideAction) {
                if (FastClickUtils.isDefaultFastClick()) {
                    return;
                }
                // LOGIN and OPEN_OFFLINE_MODEL are forwarded as they are. DISMISS_GUIDE forwards
                // LOADING instead of itself, and any other action is ignored.
                switch (guideAction) {
                    case GuideType.LOGIN :
                    {
                        searchViewModel.onGuideAction(GuideType.LOGIN);
                        break;
                    }
                    case GuideType.OPEN_OFFLINE_MODEL :
                    {
                        searchViewModel.onGuideAction(GuideType.OPEN_OFFLINE_MODEL);
                        break;
                    }
                    case GuideType.DISMISS_GUIDE :
                    {
                        searchViewModel.onGuideAction(GuideType.LOADING);
                        break;
                    }
                }
            }

            @Override
            public void onEventCallback(int actionType, SearchAIEntity aiEntity) {
                if (FastClickUtils.isDefaultFastClick()) {
                    return;
                }

                // Codes 2, 3, 4 and 5 report button values "3", "1", "2" and "5", equal to
                // VCDSearchBtType COPY, EXPAND, COLLAPSE and SOURCE_MORE. Only 5 also opens the
                // source sheet. Codes 0 and 1 both request LOADING, and anything else is ignored.
                switch (actionType) {
                    case 0 :
                    case 1 :
                    {
                        searchViewModel.onGuideAction(GuideType.LOADING);
                        break;
                    }
                    case 2 :
                    {
                        reportAISearchClick("3", aiEntity);
                        break;
                    }
                    case 3 :
                    {
                        reportAISearchClick("1", aiEntity);
                        break;
                    }
                    case 4 :
                    {
                        reportAISearchClick("2", aiEntity);
                        break;
                    }
                    case 5 :
                    {
                        LogUtils2.e(TAG, "createSearchItemClicker show more");
                        reportAISearchClick("5", aiEntity);
                        showMoreSourceSheet(aiEntity, fragment, searchViewModel);
                        break;
                    }
                }
            }
        };
    }

    /**
     * aiEntity must be non-null and hold a non-null source list. The sheet is added through the
     * fragment's child fragment manager under a fixed tag, and a SearchFragment then refreshes its
     * search state after show is called.
     */
    private void showMoreSourceSheet(SearchAIEntity aiEntity,
                                     Fragment fragment,
                                     SearchParams searchViewModel) {
        AISearchSourceSheet aiSearchSheet = new AISearchSourceSheet();
        aiSearchSheet.setSplitView(mSplitView);
        int searchFrom = aiEntity.getSearchFrom();
        List<SearchEntity> sourceData = getEntities(aiEntity);
        SearchParams.SearchParamEntity paramEntity =
                (SearchParams.SearchParamEntity) searchViewModel.getParamHolder().getParamEntity();
        aiSearchSheet.setMoreSourceData(
                sourceData,
                paramEntity,
                searchFrom);
        aiSearchSheet.show(fragment.getChildFragmentManager(), "ai_search_source_sheet");
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).refreshSearchState();
        }
    }

    /**
     * Changes the entries in place and returns the same list. Example: three entries get 1, 2 and
     * 3; two entries get 1 and 3, with no center; one entry gets 4. Every entry must be a
     * BaseBean, or the cast throws ClassCastException.
     */
    private static List<SearchEntity> getEntities(SearchAIEntity aiEntity) {
        List<SearchEntity> sourceData = aiEntity.getMoreSourceData();
        for (int i = 0; i < sourceData.size(); i++) {
            BaseBean bean = (BaseBean) sourceData.get(i);
            // 4: single card, 1: top, 3: bottom, 2: center
            if (sourceData.size() == 1) {
                bean.setChildLocation(4);
            } else if (i == 0) {
                bean.setChildLocation(1);
            } else if (i == sourceData.size() - 1) {
                bean.setChildLocation(3);
            } else {
                bean.setChildLocation(2);
            }
        }
        return sourceData;
    }

    /**
     * Receives every response that queryData's shared dispatcher delivers, for as long as it stays
     * registered.
     */
    public interface OnSystemDataCallback {
        void onResult(DataResponse response);
    }

    /**
     * Receives the resolved support flag; it is false after a failed connection, and otherwise
     * whatever the support query produced.
     */
    public interface AISdkInitCallback {
        void onComplete(boolean isSupport);
    }

    public static final class SearchStatusType {
        public static final int RESET_SEARCH = -1;
        public static final int AI_SEARCH_ERROR = -2;
        public static final int START_SEARCH = 1;
        public static final int TIME_OUT = 2;
        public static final int NOT_LOGIN = 3;
        public static final int NOT_NET = 4;
        public static final int OFFLINE_MODEL_TIPS = 5;
        public static final int SEARCH_SORT_SUC = 6;
        public static final int SEARCH_SOURCE_SUC = 7;
        public static final int RESULT_OK = 8;
        public static final int RESULT_ERROR = 9;
        public static final int SEARCH_COMPLETE = 10;
        public static final int AI_VERIFY_ERROR = 11;
    }

    /**
     * The numeric ids go into the request's typesInfo, intent and aiIntentTypes arrays. The KEY_
     * strings name the buckets in converted results and select group titles.
     */
    public static final class VerticalId {
        public static final String NOTE = "5";
        public static final String TODO = "501";
        public static final String FILE = "7";

        public static final String KEY_NOTE = "note";
        public static final String KEY_TODO = "note_todo";
        public static final String KEY_FILE = "file";
    }

    /**
     * Values placed in a request's searchPath array by the three public builders.
     */
    public static final class SearchPathType {
        public static final String AI_SUM = "AISum";
        public static final String LOCAL = "Local";
    }

    /**
     * LOADING is what the dismiss action and event codes 0 and 1 send to the view model.
     */
    public static final class GuideType {
        public static final int LOADING = 100;
        public static final int LOGIN = 2;
        public static final int OPEN_OFFLINE_MODEL = 3;
        public static final int DISMISS_GUIDE = -1;
    }

    public static final class ResultStepType {
        public static final String ORIGN = "ORIGN";
        public static final String ORIGIN = "ORIGIN";
        public static final String SORT = "SORT";
        public static final String AI_SUMMARY = "AI_SUMMARY";
    }

    /**
     * Button codes for click reports. createSearchItemClicker passes the same values as string
     * literals.
     */
    public static final class VCDSearchBtType {
        public static final String EXPAND = "1";
        public static final String COLLAPSE = "2";
        public static final String COPY = "3";
        public static final String SOURCE_CARD_ITEM = "4";
        public static final String SOURCE_MORE = "5";
    }

    /**
     * getCurNetworkState returns either NETWORK_NOT_CONNECT or SERVER_ERROR from this set.
     */
    public static final class AISearchSDKCode {
        public static final int SUCCESS = 1000;
        public static final int NOT_OPEN_SWITCH = 3001;
        public static final int NOT_PARSING = 3002;
        public static final int NOT_PARSING_GUIDED = 3003;
        public static final int NOT_ACCOUNT = 3004;
        public static final int NOT_ACCOUNT_GUIDED = 3005;
        public static final int NETWORK_NOT_CONNECT = 3006;
        public static final int NETWORK_ERROR = 3007;
        public static final int SERVER_ERROR = 3008;
        public static final int OFFLINE_MODEL_NOT_DOWNLOAD = 3009;
        public static final int FINISH_PARSING = 3011;
        public static final int STOP_PARSING = 3010;
        public static final int FINISH_PARSING_AND_SEARCH = 3012;
        public static final int ACCOUNT_LOGIN_SUCCESS = 3013;
        public static final int NEED_GUIDE_SWITCH_OFFLINE_MODEL = 3014;
        public static final int NOT_NEED_GUIDE_SWITCH_OFFLINE_MODEL = 3015;
        public static final int TIME_OUT = 2001;
        public static final int AI_MODEL_ERROR = 7031;
        public static final int AI_VERIFY_ERROR = 7032;
    }

    public static final class StreamStatus {
        public static final int CODE_SUCCESS = 200;
        public static final int CODE_500 = 500;
        public static final String TYPE_START = "start";
        public static final String TYPE_STREAMING = "streaming";
        public static final String TYPE_END = "end";
        public static final String TYPE_ERROR = "error";
        public static final int TASK_CODE_SUMMARY = 1;
    }

    /**
     * Pairs one vertical's list with its group title so that getDisplayOrder can return the
     * verticals in a chosen order. The list may be null.
     */
    private static class ListOrderConfig {
        public final List<SearchEntity> list;

        public final String title;

        ListOrderConfig(List<SearchEntity> list, String title) {
            this.list = list;
            this.title = title;
        }
    }

    private static final class HelperHolder {
        private static final AISearchHelper INSTANCE = new AISearchHelper();
    }

    /**
     * Refreshes the network error tip first. A network type of -1 maps to NETWORK_NOT_CONNECT; any
     * other value, including a working connection, maps to SERVER_ERROR.
     */
    public static int getCurNetworkState() {
        ErrorTipHelper.refreshNetworkTip();
        int networkType = NetworkUtils.getNetworkType();
        if (networkType == -1) {
            return AISearchSDKCode.NETWORK_NOT_CONNECT;
        } else {
            return AISearchSDKCode.SERVER_ERROR;
        }
    }

    /**
     * Null lists count as zero. Example: sizes 2, null and 3 give 5. A single List<SearchEntity>
     * argument resolves to the non-varargs overload below, because Java prefers fixed-arity
     * methods.
     */
    public static int getTotalSize(List<?>... lists) {
        int totalSize = 0;
        for (List<?> list : lists) {
            if (list != null) {
                totalSize += list.size();
            }
        }
        return totalSize;
    }

    /**
     * A titled group counts as the number of its children, and every other entry counts as one.
     * Example: [group of 3, single note] gives 4. A null or empty list gives 0.
     */
    public static int getTotalSize(List<SearchEntity> list) {
        int totalSize = 0;
        if (list != null && !list.isEmpty()) {
            for (SearchEntity entity : list) {
                if (entity instanceof ExpandableTitleEntity) {
                    totalSize += ((ExpandableTitleEntity) entity).getChildNode().size();
                } else {
                    totalSize++;
                }
            }
        }
        return totalSize;
    }

    // 0: note first, 1: todo first, 2: file first; anything else falls back to note first
    private static List<ListOrderConfig> getDisplayOrder(int type, String noteTitle, String todoTitle, String fileTitle,
                                                       List<SearchEntity> noteList, List<SearchEntity> todoList,
                                                       List<SearchEntity> fileList) {
        // The map and its suppliers are rebuilt on every call, and only the chosen supplier runs.
        // The lists inside may be null, and buildResultEntities skips those.
        final Map<Integer, Supplier<List<ListOrderConfig>>> orderTypeMapping = new HashMap<>();
        orderTypeMapping.put(0, () ->
                Arrays.asList(
                        new ListOrderConfig(noteList, noteTitle),
                        new ListOrderConfig(todoList, todoTitle),
                        new ListOrderConfig(fileList, fileTitle)
                )
        );

        orderTypeMapping.put(1, () ->
                Arrays.asList(
                        new ListOrderConfig(todoList, todoTitle),
                        new ListOrderConfig(noteList, noteTitle),
                        new ListOrderConfig(fileList, fileTitle)
                )
        );

        orderTypeMapping.put(2, () ->
                Arrays.asList(
                        new ListOrderConfig(fileList, fileTitle),
                        new ListOrderConfig(noteList, noteTitle),
                        new ListOrderConfig(todoList, todoTitle)
                )
        );

        // Any type not in the map gets a supplier that gives the same note, to-do, file order as
        // type 0.
        Supplier<List<ListOrderConfig>> orderSupplier = orderTypeMapping.getOrDefault(type,
                () -> Arrays.asList(
                        new ListOrderConfig(noteList, noteTitle),
                        new ListOrderConfig(todoList, todoTitle),
                        new ListOrderConfig(fileList, fileTitle)
                )
        );
        return orderSupplier.get();
    }

    /**
     * Returns null for a null or empty map. When the map is non-empty but every bucket is empty,
     * it returns an empty list. Example: type 2 with two notes, no to-dos and one file gives
     * [files group, notes group]; with only notes it gives a flat list of notes and no title.
     */
    public static List<SearchEntity> buildResultEntities(Map<String, Map<String, SearchEntity>> allVerticalSourceMap,
                                                   int type) {
        if (allVerticalSourceMap == null || allVerticalSourceMap.isEmpty()) {
            return null;
        }
        Context context = NotesBaseApplication.getInstance().getApplicationContext();
        String noteTitle = context.getString(R.string.important_notes);
        String todoTitle = context.getString(R.string.todo_list);
        String fileTitle = context.getString(R.string.file);

        List<SearchEntity> noteList = safeGetList(allVerticalSourceMap, VerticalId.KEY_NOTE);
        List<SearchEntity> todoList = safeGetList(allVerticalSourceMap, VerticalId.KEY_TODO);
        List<SearchEntity> fileList = safeGetList(allVerticalSourceMap, VerticalId.KEY_FILE);
        List<SearchEntity> dataList = new ArrayList<>();
        int titleCount = 0;

        List<ListOrderConfig> orderedList = getDisplayOrder(type, noteTitle,
                todoTitle, fileTitle, noteList, todoList, fileList);

        // Counts the verticals that actually have entries. Grouping under titles depends on this
        // count, not on how many buckets the map contains.
        if (noteList != null && !noteList.isEmpty()) {
            titleCount++;
        }
        if (todoList != null && !todoList.isEmpty()) {
            titleCount++;
        }
        if (fileList != null && !fileList.isEmpty()) {
            titleCount++;
        }

        for (int i = 0; i < orderedList.size(); i++) {
            ListOrderConfig config = orderedList.get(i);
            if (config == null
                    || config.list == null
                    || config.list.isEmpty()) {
                continue;
            }

            // Titled groups are created only when more than one vertical has entries. A single
            // vertical is added flat, in the order safeGetList returned it.
            if (titleCount > 1) {
                ExpandableTitleEntity entity = new ExpandableTitleEntity(config.title);
                entity.setChildNode(config.list);
                dataList.add(entity);
            } else {
                dataList.addAll(config.list);
            }
        }
        return dataList;
    }
}
