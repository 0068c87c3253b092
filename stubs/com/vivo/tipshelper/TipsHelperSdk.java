package com.vivo.tipshelper;

import android.content.Context;

/** Stand-in for the vendor's tips app SDK: the tips app is absent, so init only keeps the context. */
public class TipsHelperSdk {

    private static final TipsHelperSdk INSTANCE = new TipsHelperSdk();
    private Context context;

    public static TipsHelperSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }
}
