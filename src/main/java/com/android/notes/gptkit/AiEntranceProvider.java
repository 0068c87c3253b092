package com.android.notes.gptkit;

import android.content.Context;
import android.text.TextUtils;

import com.android.notes.gptkit.bean.AiEntranceBean;
import com.google.gson.Gson;

/**
 * The AI entrance configuration (the command groups the creation panel offers), as the app keeps
 * it in its preferences under "ai_entrance" in JSON; null while none is kept.
 */
public class AiEntranceProvider {
    private static final String PREFS = "ai_entrance";

    public static AiEntranceBean getAiEntranceBean(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AiEntranceBean.class);
    }
}
