/*
 * Exposes methods to a WebView's JavaScript through @JavascriptInterface. Pages can close the host
 * activity, get device and request parameters as JSON, get the status bar height, and launch an
 * app from an "openapp" URL. The activity is held through a WeakReference so the bridge does not
 * keep it alive, and calls that use it check for null first. A title pushed from the page through
 * titleBar is stored and read back natively with getTitleName, which is not exposed to script.
 */
package com.vivo.tipssdk.view.author;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vivo.tipssdk.TipsSdk;
import com.vivo.tipssdk.data.bean.IntentInfo;

import skill.SkillManager;
import utils.DeviceUtils;
import utils.DisplayConfig;
import utils.IntentJumper;
import utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class JsInterface {
    private final WeakReference<Activity> mRef;
    /**
     * Last title sent by the page; null until titleBar is first called.
     */
    private String mTitleName;

    private static final String TAG = "JsInterface";

    public JsInterface(Activity activity) {
        mRef = new WeakReference<Activity>(activity);
    }

    @JavascriptInterface
    public void exit() {
        Logger.info(TAG, "exit...");
        Activity activity = mRef.get();
        if (activity != null) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public String getReqParams() {
        Logger.debug(TAG, "getReqParams...");
        // Starts from DeviceUtils' request map and adds four more keys before the whole map is
        // serialized.
        Map<String, String> map = DeviceUtils.getRequestParams(TipsSdk.getInstance().getAppContext());
        map.put("appInfo", DeviceUtils.getAppInfo(TipsSdk.getInstance().getAppContext()));
        map.put("skillId", String.valueOf(SkillManager.getInstance().getSkillId()));
        map.put("bluetoothDevice", DeviceUtils.getBluetoothDevice());
        map.put("metaDataInfo", DeviceUtils.getMetaDataInfo(TipsSdk.getInstance().getAppContext()));
        // If building the JSON fails, the error is logged and the page receives an empty string
        // rather than an exception.
        try {
            return new JSONObject(map).toString();
        } catch (Exception ex) {
            Logger.error(TAG, "getReqParams:", ex);
        }
        return "";
    }

    @JavascriptInterface
    public int getStatusBarHeight() {
        Logger.info(TAG, "getStatusBarHeight...");
        int defaultHeight = DisplayConfig.getDefaultHeight();
        // The activity may already be gone, so null can be passed here together with the default
        // height from DisplayConfig.
        return DeviceUtils.getStatusBarHeight(mRef.get(), defaultHeight);
    }

    public String getTitleName() {
        return mTitleName;
    }

    @JavascriptInterface
    public boolean isShowExperience(String url) {
        Logger.debug(TAG, "url:" + url);
        // Empty URLs, URLs not starting with "openapp", and any parse or launch exception all
        // return false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            if (url.startsWith("openapp")) {
                Uri uri = Uri.parse(url);
                String action = uri.getQueryParameter("intentAction");
                String category = uri.getQueryParameter("intentCategory");
                String pkg = uri.getQueryParameter("jumpPackage");
                String cls = uri.getQueryParameter("jumpPage");
                String type = uri.getQueryParameter("jumpType");
                String extras = uri.getQueryParameter("intentExtra");
                String permission = uri.getQueryParameter("jumpPermission");

                // getQueryParameter returns a decoded value. When it is empty, only the bare
                // "intentExtra=" key, or the decoded query does not end with "end", the raw
                // undecoded text is taken instead. For example, "intentExtra=a%3Db" gives "a=b"
                // from the Uri but "a%3Db" from this fallback.
                if (extras == null || extras.equals("") || extras.endsWith("intentExtra=") || (uri.getQuery() != null && !uri.getQuery().endsWith("end"))) {
                    String[] params = uri.toString().split("&");
                    if (params.length > 0) {
                        for (int i = 0; i < params.length; i++) {
                            // Takes only the first '&'-separated piece that starts with
                            // "intentExtra=". The length check skips a piece holding just that
                            // 12-character prefix, so extras keeps its earlier value in that case.
                            if (params[i] != null && params[i].startsWith("intentExtra=") && params[i].length() > 12) {
                                extras = params[i].substring(12, params[i].length());
                                break;
                            }
                        }
                    }
                }

                // The parsed fields go into an IntentInfo marked available. jumpType is passed
                // separately to IntentJumper, and its boolean result goes back to the page.
                IntentInfo intentInfo = new IntentInfo();
                intentInfo.setAvailable(true);
                intentInfo.setAction(action);
                intentInfo.setCategory(category);
                intentInfo.setPackageName(pkg);
                intentInfo.setComponentName(cls);
                intentInfo.setIntentUri(extras);
                intentInfo.setPermission(permission);

                Logger.debug(TAG, "action:" + action + ", category:" + category + ", pkg:" + pkg + ", cls:" + cls + ", type:" + type + ", extra:" + extras + ", permission:" + permission);
                return IntentJumper.jump(TipsSdk.getInstance().getAppContext(), intentInfo, type, false);
            }
        } catch (Exception e) {
            Logger.error(TAG, "isShowExperience:", e);
        }
        return false;
    }

    @JavascriptInterface
    public void onDetailPageLoadError() {
        Logger.info(TAG, "onDetailPageLoadError...");
        Activity activity = mRef.get();
        // Forwards only when the host is a TipsDetailActivity. Any other activity, or a collected
        // one, ignores the call.
        if (activity instanceof TipsDetailActivity) {
            ((TipsDetailActivity) activity).onDetailPageLoadError();
        }
    }

    @JavascriptInterface
    public void titleBar(String title) {
        // Each call overwrites the stored title, so getTitleName returns the latest value,
        // including null if the page passes none.
        mTitleName = title;
        Logger.debug(TAG, "mTitleName：" + mTitleName);
    }
}
