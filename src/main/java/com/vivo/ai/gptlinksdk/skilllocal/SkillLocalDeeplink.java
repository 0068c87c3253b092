/*
 * Opens an activity from a request bundle. The bundle either supplies a ready Intent under
 * "_intent" or an ACTION_VIEW intent is built from "basePath" plus the bundle's other entries as
 * query parameters. The target is checked against the package manager before launch. The activity
 * is then started in a new task. A result bundle with resultType, retCode and log, plus any
 * pass-through data, is sent to the callback whether the launch succeeded or not.
 */
package com.vivo.ai.gptlinksdk.skilllocal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.vivo.ai.gptlinksdk.IGptLinkCallback;
import com.vivo.ai.gptlinksdk.LogUtils;

import java.util.List;

/**
 * Skill本地能力，deeplink能力，负责通过uri拉起activity
 * 支持activity页面的打开
 */
public class SkillLocalDeeplink implements SkillLocalExecute {

    private static final String TAG = "SkillLocalDeeplink";
    private static final String KEY_BASEPATH = "basePath";

    public static final String FUNCID = "_SkillLocalDeeplink";

    /**
     * 处理deeplink调用，使用传入的intent或拼接出的uri拉起activity
     */
    @Override
    public void execute(Context context, Bundle bundle, IGptLinkCallback resultCallBack) {
        Bundle resultData = new Bundle();
        resultData.putString("resultType", "resultTypeDeepLink");
        // Stays null on the "_intent" path, so the log then reads "start deeplink null ...".
        Uri openUri = null;
        try{

            Intent intent = null;
            //如果包含intent，优先使用intent
            if(bundle.containsKey("_intent")){
                intent = bundle.getParcelable("_intent");
            }else{
                //从bundle中获取basePath
                String basePath = bundle.getString(KEY_BASEPATH);
                StringBuilder sb = new StringBuilder();
                //拼接出deeplink的query部分
                String[] keySet = bundle.keySet().toArray(new String[]{});
                for (int i = 0, isFirst = 0; i < keySet.length; i++) {
                    String key = keySet[i];
                    if(!KEY_BASEPATH.equals(key)) {
                        // Reserved result keys are never turned into query parameters.
                        if(!"retCode".equals(key) && !"resultType".equals(key)) {
                            if(isFirst > 0)
                                sb.append("&");
                            sb.append(Uri.encode(key));
                            sb.append("=");
                            Object value = bundle.get(key);
                            // Keys and values are URL-encoded from toString(). A null value yields
                            // "key=".
                            sb.append(value == null ? "" : Uri.encode(value.toString()));
                            isFirst++;
                        }
                    }
                }
                // A missing basePath concatenates as "null". With no other keys the URI ends with
                // a bare "?".
                openUri = Uri.parse(basePath + "?" + sb.toString());
                intent = new Intent(Intent.ACTION_VIEW, openUri);
            }

            // Runs before the launch. A SecurityException from it, or a null "_intent" value, ends
            // in the catch with retCode 1.
            checkLaunchTarget(context, intent);
            // Needed because the context may not be an Activity, and Android requires a new task
            // when starting an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            resultData.putInt("retCode", 0);
            resultData.putString("log", "start deeplink " + openUri + " success");
        }catch (Exception e){
            LogUtils.e(TAG, "", e);
            resultData.putInt("retCode", 1);
            resultData.putString("log", "start deeplink " + openUri + " failed");
        }
        // With a null callback the result is dropped. An exception thrown by onResult propagates
        // as an unchecked exception.
        if (resultCallBack != null) {
            try {
                // 结果携带透传信息（如存在）
                SkillLocalExecute.putPassThroughIfExist(resultData, bundle);
                resultCallBack.onResult(null, true, resultData);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Strips every URI-grant flag so the launch carries no URI permissions. It then resolves the
     * intent and throws if any matching activity belongs to this app's own package and is not
     * exported. Activities of other packages are left to startActivity's own checks.
     */
    private static void checkLaunchTarget(Context context, Intent intent) {
        intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            ActivityInfo ai = info.activityInfo;
            if (ai != null && !ai.exported && context.getPackageName().equals(ai.packageName)) {
                throw new SecurityException("activity not exported: " + ai.name);
            }
        }
    }
}
