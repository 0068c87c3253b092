package com.android.notes.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public class AppStoreUtils {

    public static String generateSignUrl = "https://appstore.example/appinfo/third/generateSign";

    public static void jumpToAppStoreDetail(Context in_context, String in_id,
            String in_app_id, String in_third_param, String in_third_st_param,
            boolean in_is_auto_down) {
        Intent intent = new Intent();
        // 组装url
        Uri uri = new Uri.Builder()
                .scheme("market")
                .authority("details")
                .appendQueryParameter("id", in_app_id)
                .build();

        intent.setPackage("com.evmerel.appstore");

        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("id",in_id);
        map.put("is_auto_down",String.valueOf(in_is_auto_down));
        map.put("th_name","com.android.notes");
        int th_version = AppUtils.getAppVersionCode(in_context,
                "com.android.notes");
        map.put("th_version",String.valueOf(th_version));
        map.put("third_param",in_third_param);
        map.put("third_st_param",in_third_st_param);

        intent.putExtra("param", map);

        // If no activity handles the intent, the start throws and the failure is only logged, so
        // callers get no signal.
        try {

            in_context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("AppStoreUtils","<jumpToAppStoreDetail> FAILED! " + e);
            e.printStackTrace();
        }
    }
}
