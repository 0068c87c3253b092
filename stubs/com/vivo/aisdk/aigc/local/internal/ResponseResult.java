// Stand-in for the AI SDK's on-device AIGC answer: its text.
package com.vivo.aisdk.aigc.local.internal;

public class ResponseResult {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResponseResult(data=" + data + ")";
    }
}
