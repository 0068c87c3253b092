/*
 * Builds request payloads for vision calls: a VisionInfo carrying a bitmap plus a JSON text, or a
 * bare JSON string naming a file. Both carry the same envelope fields: ver 1, a fresh random id,
 * and the pid and app id from SdkGlobalHolder. When FbeCompat has a global context, they also
 * carry the caller's package name and version name.
 */
package com.vivo.aisdk.ir.vision;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.PackageUtils;
import com.vivo.aiservice.cv.VisionInfo;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VisionDataParser {

    private static final String TAG = "DataParserUtils";

    public static VisionInfo buildVisionInfo(Bitmap bitmap, String type,
                                             Map<String, Object> params) {

        VisionInfo info = new VisionInfo();
        info.setType(VisionInfo.TYPE_DEFAULT);
        info.setBitmap(bitmap);

        JSONObject transInfo = new JSONObject();
        try {
            transInfo.put("ver", 1);
            transInfo.put("id", generateRequestId());
            transInfo.put("pid", SdkGlobalHolder.getInstance().getPid());
            transInfo.put("userAppid", SdkGlobalHolder.getInstance().getAppId());
            // Without a global context userPkg and userVer are left out and the rest is still
            // built.
            if (FbeCompat.getGlobalContext() != null) {
                transInfo.put("userPkg", FbeCompat.getGlobalContext().getPackageName());
                transInfo.put("userVer", PackageUtils.getVersionName(FbeCompat
                        .getGlobalContext()));
            }
            transInfo.put("type", type);
            // params are nested as a JSON string under "data", not as an object; null params leave
            // "data" out, while an empty map still adds "{}".
            String paramsJson = toJsonString(params);
            if (!TextUtils.isEmpty(paramsJson)) {
                transInfo.put("data", paramsJson);
            }
        } catch (JSONException e) {
            // On a JSON error the text holds whatever fields were put before it.
            LogUtils.e(TAG, "buildVisionInfo parse json error! ");
        }

        info.setText(transInfo.toString());
        LogUtils.d(TAG, "buildVisionInfo visionInfo.info==" + info.getText());
        return info;
    }

    public static String buildData(String fileName) {
        JSONObject transInfo = new JSONObject();

        try {
            transInfo.put("filepath", fileName);
            transInfo.put("ver", 1);
            transInfo.put("id", generateRequestId());
            transInfo.put("pid", SdkGlobalHolder.getInstance().getPid());
            transInfo.put("userAppid", SdkGlobalHolder.getInstance().getAppId());
            if (FbeCompat.getGlobalContext() != null) {
                transInfo.put("userPkg", FbeCompat.getGlobalContext().getPackageName());
                transInfo.put("userVer", PackageUtils.getVersionName(FbeCompat
                        .getGlobalContext()));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "buildData parse json error! ");
        }

        return transInfo.toString();
    }


    public static String toJsonString(Map<String, Object> params) {
        // Null gives null so buildVisionInfo can skip the "data" field.
        if (params == null) {
            return null;
        }
        JSONObject json = new JSONObject(params);
        return json.toString();
    }


    public static int generateRequestId() {
        // Hash of a freshly drawn random UUID string, sign-flipped when negative, so each call
        // produces its own id.
        int id = UUID.randomUUID().toString().hashCode();
        if (id < 0) {
            id = -id;
        }
        return id;
    }

}
