package com.vivo.analytics.web;

import android.content.Context;

import org.json.JSONObject;

/** A report command of a web page: parse reads its JSON parameters, execute carries it out. */
public abstract class BaseReportCommand {
    protected final Context context;
    protected final OnCommandExcuteCallback callback;

    public BaseReportCommand(Context context, OnCommandExcuteCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public abstract void parse(JSONObject params);

    public abstract void execute();
}
