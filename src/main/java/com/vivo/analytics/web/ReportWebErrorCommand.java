/*
 * Forwards an error message from a JSON request to the command callback: parse() reads "msg",
 * defaulting to an empty string, and execute() passes it on only when a callback is set.
 */
package com.vivo.analytics.web;

import android.content.Context;

import com.vivo.analytics.core.utils.JsonUtils;

import org.json.JSONObject;

public class ReportWebErrorCommand extends BaseReportCommand {
	private static final String msgKey = "msg";

	private String msg;

	public ReportWebErrorCommand(Context context,
			OnCommandExcuteCallback callback) {
		super(context, callback);
	}

	@Override
	public void parse(JSONObject params) {
		msg = JsonUtils.getString(params, msgKey, "");
	}

	@Override
	public void execute() {
		if (callback != null) {
			callback.showWebErrorMsg(msg);
		}
	}

}
