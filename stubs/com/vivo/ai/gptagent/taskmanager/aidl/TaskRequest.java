// Stand-in for the agent app's task-manager SDK: a task sent to the agent app (who sends it, the
// part of the agent it goes to, the operation and its JSON body, the head, data and bundle params
// that ride along, and the agent-side interceptors it passes, "|"-separated when given as one string).
package com.vivo.ai.gptagent.taskmanager.aidl;

import android.os.Bundle;
import com.vivo.ai.gptagent.taskmanager.protocol.business.chat.GptParams;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TaskRequest implements Cloneable {
    private String uniqueID = UUID.randomUUID().toString();
    private String from = "";
    private String to = "";
    private String op = "";
    private String body = "";
    private GptParams gptParams;
    private HashMap<String, String> extendHeadParams = new HashMap<>();
    private HashMap<String, Object> extendDataParams = new HashMap<>();
    private Bundle extendBundleParams = new Bundle();
    private ArrayList<String> interceptorList = new ArrayList<>();

    public String getUniqueID() { return uniqueID; }
    public void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getOp() { return op; }
    public void setOp(String op) { this.op = op; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public GptParams getGptParams() { return gptParams; }
    public HashMap<String, String> getExtendHeadParams() { return extendHeadParams; }
    public HashMap<String, Object> getExtendDataParams() { return extendDataParams; }
    public Bundle getExtendBundleParams() { return extendBundleParams; }
    public void setExtendBundleParams(Bundle bundle) { extendBundleParams = bundle == null ? new Bundle() : bundle; }
    public List<String> getInterceptorList() { return interceptorList; }

    public void setInterceptorList(String interceptors) {
        interceptorList.clear();
        if (interceptors != null && !interceptors.isEmpty()) {
            interceptorList.addAll(Arrays.asList(interceptors.split("\\|")));
        }
    }

    /** A copy whose params can change without touching this request's. */
    @Override
    public Object clone() {
        try {
            TaskRequest copy = (TaskRequest) super.clone();
            copy.extendHeadParams = new HashMap<>(extendHeadParams);
            copy.extendDataParams = new HashMap<>(extendDataParams);
            copy.extendBundleParams = new Bundle(extendBundleParams);
            copy.interceptorList = new ArrayList<>(interceptorList);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "TaskRequest(uniqueID=" + uniqueID + ", from=" + from + ", to=" + to + ", op=" + op + ")";
    }

    public static class Builder {
        private final TaskRequest request = new TaskRequest();

        public Builder addHeadParams(String key, String value) {
            request.extendHeadParams.put(key, value);
            return this;
        }

        public Builder addHeadParams(Map<String, String> params) {
            request.extendHeadParams.putAll(params);
            return this;
        }

        public Builder addInterceptor(String interceptor) {
            request.interceptorList.add(interceptor);
            return this;
        }

        public Builder from(String from) { request.from = from; return this; }
        public Builder to(String to) { request.to = to; return this; }
        public Builder op(String op) { request.op = op; return this; }
        public Builder body(String body) { request.body = body; return this; }
        public Builder gptParams(GptParams gptParams) { request.gptParams = gptParams; return this; }
        public Builder bundle(Bundle bundle) { request.setExtendBundleParams(bundle); return this; }

        public TaskRequest build() { return request; }
    }
}
