/*
 * Launches an activity described by a request bundle. The bundle either supplies a ready Intent
 * under "_intent", or an intent is assembled from "action", a flattened "componentName" and
 * "baseURI". When the component string cannot be parsed, it falls back to the launcher intent of
 * the package named in the "uriParams" bundle. The intent goes through the same launch-target
 * check as the deeplink executor and is started in a new task. The outcome is then reported
 * through the callback with resultType "resultTypeIntent".
 */
package com.vivo.ai.gptlinksdk.skilllocal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.ai.gptlinksdk.IGptLinkCallback;

import java.util.List;

/**
 * Skill本地能力，通用的intent能力，负责将bundle中携带的intent内容转化为实际的intent，并拉起activity
 */
public class SkillLocalIntent implements SkillLocalExecute{

    private static final String TAG = "SkillLocalIntent";
    public static final String FUNCID = "_SkillLocalIntent";

    private static final String KEY_COMPONENTNAME = "componentName";
    private static final String KEY_ACTION = "action";
    private static final String KEY_BASEURI = "baseURI";
    private static final String KEY_URIPARAMS = "uriParams";
    private static final String KEY_PKGNAME = "pkgName";

    @Override
    public void execute(Context context, Bundle bundle, IGptLinkCallback callBack) {
        Bundle resultData = new Bundle();
        resultData.putString("resultType", "resultTypeIntent");
        // Declared outside the try so that both log messages can include it. It is null if the
        // failure happens before assignment.
        Intent intent = null;
        try{
            if(bundle.containsKey("_intent")){
                intent = bundle.getParcelable("_intent");
            }else{
                intent = new Intent();

                //获取action
                String action = bundle.getString(KEY_ACTION);
                if(!TextUtils.isEmpty(action)){
                    intent.setAction(action);
                }

                //获取补充参数
                Bundle addParams = bundle.getBundle(KEY_URIPARAMS);

                //有组件名，接着解析组件名
                String componentNameStr = bundle.getString(KEY_COMPONENTNAME);
                if(!TextUtils.isEmpty(componentNameStr)) {
                    ComponentName componentName = null;
                    try {
                        // unflattenFromString expands a leading '.' in the class part, e.g.
                        // "com.a/.Main" gives com.a/com.a.Main. It returns null for a string
                        // without '/'.
                        componentName = ComponentName.unflattenFromString(componentNameStr);
                        intent.setComponent(componentName);
                    } catch (Exception e) {
                    }
                    // A missing "uriParams" bundle, or a package with no launcher activity (null
                    // launch intent), throws here. The outer catch turns this into retCode 1.
                    if(componentName == null){
                        String pckName = addParams.getString(KEY_PKGNAME);
                        Intent pIntent = context.getPackageManager().getLaunchIntentForPackage(pckName);
                        pIntent.setPackage(pckName);
                        // Replaces the intent entirely, so an action set above is lost. baseURI
                        // below is still applied to the launcher intent.
                        intent = pIntent;
                    }
                }

                //获取uri
                String baseUri = bundle.getString(KEY_BASEURI);
                // "/" is treated the same as no URI.
                if(!TextUtils.isEmpty(baseUri) && !"/".equals(baseUri))
                    intent.setData(Uri.parse(baseUri));

            }
            // Strips URI-grant flags and refuses non-exported activities of this app's own package
            // by throwing a SecurityException, which the catch turns into retCode 1.
            checkLaunchTarget(context, intent);
            //通用intent需要给intent添加flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            resultData.putInt("retCode", 0);
            // The log embeds Intent.toString(), which includes the action, data and component.
            resultData.putString("log", "start intent " + intent + " success");
        }catch(Exception e){
            resultData.putInt("retCode", 1);
            resultData.putString("log", "start intent " + intent + " failed");
        }
        // With a null callback the result is dropped. An exception thrown by onResult propagates
        // as an unchecked exception.
        if (callBack != null) {
            try {
                // 结果携带透传信息（如存在）
                SkillLocalExecute.putPassThroughIfExist(resultData, bundle);
                callBack.onResult(null, true, resultData);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Identical to the check in SkillLocalDeeplink. It resolves the intent after removing grant
     * flags and throws for any non-exported match inside this app's package.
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
