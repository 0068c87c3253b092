/*
 * Runs a batch of ContentProviderOperation objects carried in the request bundle's "result" array.
 * execute first returns early when the context is null, when the incoming retCode is not 0, or
 * when there are no operations. If a "permission" array is present and a callback exists, execute
 * asks the caller for permission through the callback and defers the batch until the returned
 * request's inform reports retCode 0. applyBatch splits operations into queries and modifications.
 * Queries are run row by row into ContentValues under "queryResults". Modifications run as one
 * provider batch, and their results are put back at each operation's original position. The reply
 * echoes the input bundle plus retCode and either a result array or a log.
 */
package com.vivo.ai.gptlinksdk.skilllocal;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.ai.gptlinksdk.IGptLinkCallback;
import com.vivo.ai.gptlinksdk.IGptLinkRequest;
import com.vivo.ai.gptlinksdk.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 负责各类provider数据的增删改查
 * 提供权限校验的跳转和返回接口
 */
public class SkillLocalProvider implements SkillLocalExecute {

    private static final String TAG = "SkillLocalProvider";

    public static final String FUNCID = "_SkillLocalProvider";

    /**
     * data is execute's resultData, a copy of the input, so query results and the final reply
     * build on the caller's own keys. applyRet has one slot per input operation; the slots of
     * queries run separately stay null.
     */
    private void applyBatch(Context context, ContentProviderOperation[] pcps, Bundle data, IGptLinkCallback callBack) {
        Parcelable[] applyRet = new Parcelable[pcps.length];
        int retCode = 0;
        Exception exception = null;
        try {
            // Original positions are kept so results can be mapped back. Example: [insert,
            // assertQuery, update] with isDoAssertQuery false gives queryIdx [1] and nonQueryIdx
            // [0, 2]. modResults[0] goes to applyRet[0], modResults[1] to applyRet[2], and
            // applyRet[1] stays null.
            List<Integer> nonQueryIdx = new ArrayList<>(), queryIdx = new ArrayList<>();
            List<ContentProviderOperation> queries = new ArrayList<>();
            ArrayList<ContentProviderOperation> mods = new ArrayList<>();
            //是否执行isAssertQuery的pcp
            boolean isDoAssertQuery = data.getBoolean("isDoAssertQuery", true);
            //遍历传入的pcps，依据isAssertQuery区分出查询/修改操作列表
            for(int i = 0; i < pcps.length; i++) {
                ContentProviderOperation pcp = pcps[i];
                // With the default true, assert-query operations stay in mods and the provider
                // evaluates them as assertions inside its own applyBatch. Only when
                // isDoAssertQuery is false are they run here as plain queries.
                if (pcp.isAssertQuery() && !isDoAssertQuery) {
                    queries.add(pcp);
                    queryIdx.add(i);
                } else {
                    mods.add(pcp);
                    nonQueryIdx.add(i);
                }
            }
            LogUtils.d(TAG, "applyBatch mods=" + mods);

            LogUtils.d(TAG, "applyBatch queries.size=" + queries.size() + " mods.size=" + mods.size());

            //执行查询操作
            List<ContentValues> queryRet = applyQueries(context, queries);
            // applyQueries returns an ArrayList whenever it is non-empty, so the cast below holds.
            // Results are written into data before modifications run, so they are echoed even if a
            // modification then fails.
            if (queryRet != null && queryRet.size() > 0) {
                //查询结果保存在bundle中
                data.putParcelableArrayList("queryResults", (ArrayList<ContentValues>) queryRet);
            }

            //执行修改操作
            ContentProviderResult[] modResults = applyModification(context, mods);
            //校验修改操作返回结果
            if (nonQueryIdx.size() > 0 && (modResults == null || modResults.length != nonQueryIdx.size())) {
                // Guards the index mapping below against a provider that returns fewer or more
                // results than operations sent.
                throw new IllegalStateException("mod return size not match");
            }

            //将执行结果按照入参id填回applyRet
            for (int i = 0; i < nonQueryIdx.size(); i++) {
                applyRet[nonQueryIdx.get(i)] = modResults[i];
            }

        } catch (Exception e) {
            exception = e;
            LogUtils.e(TAG, "applyBatch failed", exception);
            // Every failure, whether from queries, modifications or the size check, is reported
            // with the same code 111.
            retCode = 111;
        }

        //处理执行结果
        if (callBack != null) {
            Bundle retBundle = new Bundle(2);
            //透传其他入参
            retBundle.putAll(data);
            retBundle.putInt("retCode", retCode);
            if (retCode == 0)
                retBundle.putParcelableArray("result", applyRet);
            else
                retBundle.putString("log", exception.toString());

            try {
                LogUtils.d(TAG, "applyBatch retBundle=" + retBundle);
                callBack.onResult(null, true, retBundle);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 执行修改操作
     * @param mods 修改操作列表
     * @return 返回列表结果数组
     */
    @SuppressLint("NewApi")
    public static ContentProviderResult[] applyModification(Context context, ArrayList<ContentProviderOperation> mods) {
        // An empty list returns an empty array without touching any provider, which also satisfies
        // the size check in applyBatch.
        if (mods.size() == 0)
            return new ContentProviderResult[0];
        try {
            // Every operation is sent to the provider resolved from the first operation's URI.
            Uri authUri = mods.get(0).getUri();
            ContentProviderResult[] applyRet = null;
            // An unstable client means a crash in the provider process surfaces as an exception
            // here instead of taking this process down. If no provider matches, client is null and
            // the call below throws. The exception is wrapped and ends up as retCode 111.
            try(ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(authUri)) {
                applyRet = client.applyBatch(mods);
            }

            return applyRet;

        } catch (Exception e) {
            // Checked provider exceptions are wrapped so they fit the unchecked signature.
            // applyBatch catches them.
            throw new RuntimeException(e);
        }
    }

    /**
     * 执行查询操作，每条查询结果的一行转换为一个ContentValues
     */
    @SuppressLint("NewApi")
    public static List<ContentValues> applyQueries(Context context, List<ContentProviderOperation> queries) {
        try {
            if (queries.size() == 0) {
                return Collections.emptyList();
            }
            // As with modifications, one client from the first query's URI serves all queries.
            Uri authUri = queries.get(0).getUri();
            try(ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(authUri)) {
                List<ContentValues> valueList = new ArrayList<>();

                for (ContentProviderOperation query : queries) {
                    // Only the keys of these values are used, as the projection. The values
                    // themselves are ignored.
                    ContentValues values = ContentProviderOperationHelper.getContentValues(query);
                    String[] projection = null;
                    if (values != null && values.size() > 0) {
                        List<String> prjList = new ArrayList<>();
                        for (Map.Entry<String, Object> entry : values.valueSet()) {
                            prjList.add(entry.getKey());
                        }
                        projection = prjList.toArray(new String[0]);
                    }
                    Bundle extras = ContentProviderOperationHelper.getExtras(query);
                    LogUtils.d(TAG, "applyQueries extras=" + extras + " projection=" + projection);

                    // The Bundle-argument query overload needs API 26, hence the NewApi
                    // suppression. The extras act as the query arguments.
                    Cursor queryResult = client.query(query.getUri(), projection, extras, null);
                    // A null cursor makes moveToNext throw. The exception is wrapped below and
                    // reported by applyBatch as a failure.
                    try(Cursor result = queryResult) {
                        while (result.moveToNext()) {
                            // Without an explicit projection, the cursor's column names are taken
                            // from the first row and reused for that query's remaining rows.
                            // Example: columns [_id, title] give {_id:"1", title:"x"} per row.
                            if (projection == null)
                                projection = result.getColumnNames();
                            values = new ContentValues(projection.length);
                            for (int i = 0; i < projection.length; i++) {
                                // Column i is read by position, so each projection entry must
                                // match the cursor column at the same index. Every value is stored
                                // as a string.
                                values.put(projection[i], result.getString(i));
                            }
                            valueList.add(values);
                        }

                    }
                }
                // Rows from all queries are flattened into one list, with nothing marking which
                // query produced them.
                return valueList;
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ContentProviderOperation[] parseOperationArr(Bundle bundle){
        Parcelable[] values = bundle.getParcelableArray("result");
        // Returns null when the array is missing or empty. A non-operation element throws
        // ClassCastException, which is not caught in execute.
        return values != null && values.length > 0 ? Arrays.stream(values)
                .map((parcelable) -> (ContentProviderOperation) parcelable)
                .toArray(ContentProviderOperation[]::new) : null;
    }

    /**
     * 执行bundle中携带的ContentProviderOperation列表，需要权限时先请求权限
     * @param context Android应用程序Context
     * @param data 包含ContentProviderOperation列表的Bundle对象
     * @param resultCallBack 用于回调操作结果的IGptLinkCallback对象
     */
    @Override
    public void execute(Context context, Bundle data, IGptLinkCallback resultCallBack) {
        LogUtils.d(TAG, "execute start");
        Bundle resultData = new Bundle();
        resultData.putString("resultType", "provider");
        resultData.putAll(data);
        // The default of 1 means a request without a retCode is echoed back as a failure. The
        // caller must put retCode 0 for any work to run.
        int retCode = data.getInt("retCode", 1);
        if (context == null || retCode != 0) {
            resultData.putInt("retCode", retCode);
            // A log supplied by the caller is kept; a generic one is added only when none exists.
            if (TextUtils.isEmpty(resultData.getString("log")))
                resultData.putString("log", "context=" + context + ", retCode=" + retCode);
            if (resultCallBack != null) {
                try {
                    resultCallBack.onResult(null, true, resultData);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return;
        }

        String[] permission = data.getStringArray("permission");
        final ContentProviderOperation[] cpos = parseOperationArr(data);

        // With no operations the request counts as success, retCode 0, and no provider is
        // contacted.
        if (cpos == null || cpos.length <= 0) {
            if (resultCallBack != null) {
                resultData.putInt("retCode", 0);
                try {
                    resultCallBack.onResult(null, true, resultData);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return;
        }
        // The permission round trip happens only when there is a callback to carry it. With
        // permissions but no callback, the batch runs directly below.
        if (permission != null && permission.length > 0 && resultCallBack != null) {
            Bundle permissionRequest = new Bundle();
            permissionRequest.putString("resultType", "resultTypeRequestPermission");
            permissionRequest.putStringArray("permission", permission);
            IGptLinkRequest request = new IGptLinkRequest.Default() {
                @Override
                public void inform(boolean isCancel, Bundle data) {
                    // inform is called later with the caller's permission outcome. A null bundle
                    // is ignored, and then no result is ever sent back.
                    LogUtils.d(TAG, "inform info=" + data);
                    if (data == null) return;
                    int infoCode = data.getInt("retCode", 1);
                    if (infoCode == 0) {
                        // Runs the batch, with the operations and the reply bundle captured from
                        // the enclosing execute call.
                        applyBatch(context, cpos, resultData, resultCallBack);
                    } else {
                        LogUtils.d(TAG, "permission denied");
                        resultData.putInt("retCode", infoCode);
                        resultData.putString("log", "permission denied");
                        resultCallBack.onResult(null, true, resultData);
                    }
                }
            };
            try {
                // Sent with false as the second argument, whereas every final result in this class
                // passes true. The request object lets the caller answer through inform.
                resultCallBack.onResult(request, false, permissionRequest);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        // No permission required, so the batch runs synchronously on the calling thread.
        applyBatch(context, cpos, resultData, resultCallBack);
    }
}
