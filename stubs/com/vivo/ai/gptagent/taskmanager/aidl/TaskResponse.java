// Stand-in for the agent app's task-manager SDK: the agent's answer to a task (the request's id,
// where it came from, the operation, a status code, the JSON body and the data and bundle params
// that ride along).
package com.vivo.ai.gptagent.taskmanager.aidl;

import android.os.Bundle;
import java.util.HashMap;

public class TaskResponse {
    private String uniqueID = "";
    private int code;
    private String from = "";
    private String op = "";
    private String body = "";
    private final HashMap<String, Object> extendDataParams = new HashMap<>();
    private final Bundle extendBundleParams = new Bundle();

    private TaskResponse() {
    }

    public String getUniqueID() { return uniqueID; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getOp() { return op; }
    public void setOp(String op) { this.op = op; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public HashMap<String, Object> getExtendDataParams() { return extendDataParams; }
    public Bundle getExtendBundleParams() { return extendBundleParams; }

    @Override
    public String toString() {
        return "TaskResponse(uniqueID=" + uniqueID + ", code=" + code + ", from=" + from + ", op=" + op + ", body=" + body + ")";
    }

    public static class Builder {
        private final TaskResponse response = new TaskResponse();

        public Builder uniqueID(String uniqueID) { response.uniqueID = uniqueID; return this; }

        public TaskResponse build() { return response; }
    }
}
