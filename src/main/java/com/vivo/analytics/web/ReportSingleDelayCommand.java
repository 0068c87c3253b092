/*
 * Turns a JSON request into a single event and hands it to the tracker's delayed reporting path.
 * parse() stores the built event in a field and execute() reads it, so parse() must run first;
 * with no event built, execute() only logs in debug mode.
 */
package com.vivo.analytics.web;

import android.content.Context;

import com.vivo.analytics.VivoTracker;
import com.vivo.analytics.util.LogUtil;
import com.vivo.analytics.core.utils.JsonUtils;
import com.vivo.analytics.single.SingleEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ReportSingleDelayCommand extends BaseReportCommand {
	private final static String TAG = "ReportSingleDelayCommand";
	
	/**
	 * Set only by parse(), and stays null until a parse finds a "params" object.
	 */
	private SingleEvent event;

	public ReportSingleDelayCommand(Context context, OnCommandExcuteCallback callback) {
		super(context, callback);
		
		if(LogUtil.isDebug) {
			LogUtil.debug(TAG, "ReportSingleDelayCommand() enter");
		}
	}

	@Override
	public void parse(JSONObject params) {
		if (null == params) {
			return;
		}
		
		// Missing fields default to an empty id and to "0" for start time and duration, all kept
		// as strings.
		String eventId = JsonUtils.getString(params, "event_id", "");
		String startTime = JsonUtils.getString(params, "start_time", "0");
		String duration = JsonUtils.getString(params, "duration", "0");
		Map<String, String> msgMap = new HashMap<>();
		JSONObject msgParam = JsonUtils.getJSONObject(params, "params");
        Iterator<String> it = null;

		if (msgParam != null) {
			it = msgParam.keys();
		}

		// Without a "params" object the event is not built, so execute() reports nothing.
		if (it == null) {
			return;
		}

		while (it.hasNext()) {
			final String key = it.next();
			msgMap.put(key, JsonUtils.getString(msgParam, key, ""));
		}
		
		event = new SingleEvent(eventId, startTime, duration, msgMap);
	}

	@Override
	public void execute() {
		if (null == event) {
			if(LogUtil.isDebug) {
				LogUtil.error(TAG, "doExcute(),mSingleData is null .....");
			}
			return;
		}
		
		VivoTracker.onDelayEvent(event);
	}
}
