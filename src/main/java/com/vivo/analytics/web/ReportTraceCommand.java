/*
 * Builds a trace event from a JSON request and sends it through the tracker's delayed reporting
 * path. parse() reads the id, a numeric type defaulting to 0, the "params" map, the "preparams"
 * map stored as pierce params, and an intercept flag. execute() then reports the event that
 * parse() built.
 */
package com.vivo.analytics.web;

import android.content.Context;

import com.vivo.analytics.VivoTracker;
import com.vivo.analytics.core.utils.JsonUtils;
import com.vivo.analytics.trace.TraceEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ReportTraceCommand extends BaseReportCommand{
	
	protected TraceEvent traceEvent;
	private static final String interceptKey = "isIntercept";

	public ReportTraceCommand(Context context,OnCommandExcuteCallback callback) {
		super(context, callback);
	}

	@Override
	public void parse(JSONObject params) {
        String eventId = JsonUtils.getString(params, "event_id", "");
        int traceType = JsonUtils.getInt(params, "event_type", 0);
        Map<String,String> traceParams = parseParams(params, "params");
        Map<String,String> pierceParams = parseParams(params, "preparams");
        traceEvent = new TraceEvent(eventId, traceType, traceParams);
        // A "preparams" object with no keys yields an empty map, which is skipped just like an
        // absent one.
        if(pierceParams != null && pierceParams.size() > 0) {
            traceEvent.setPierceParams(pierceParams);
        }
        // The isIntercept flag is false when the key is absent.
        boolean isIntercept = JsonUtils.getBoolean(params, interceptKey, false);
        traceEvent.setInterceptPierce(isIntercept);
		
	}
	
	/**
	 * Copies every key of the named nested object into a string map, with "" as each value's
	 * fallback; returns null when that object is absent and an empty map when it has no keys.
	 */
	private Map<String, String> parseParams(JSONObject params,String key){
		JSONObject json = JsonUtils.getJSONObject(params, key);
		if(json == null){
			return null;
		}
		Iterator<String> keys = json.keys();
		if(keys == null){
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		while(keys.hasNext()){
			String eventKey = keys.next();
			map.put(eventKey, JsonUtils.getString(json, eventKey, ""));
		}
		return map;
	}

	@Override
	public void execute() {
		VivoTracker.onDelayEvent(traceEvent);
	}

}
