/*
 * Carries the outcome of one routed request: route code, operation, status code with sub-code,
 * remaining partition count, request id and a string payload. The constructor is private, so
 * instances come only from the nested Builder, and any value left unset on the builder stays 0 or
 * null. After build, setData is the only way to change a value.
 */
package com.vivo.dcs.sdk.model;

import java.io.Serializable;

public class DataResponse extends BaseResponse implements Serializable {
    private int oper;

    private int remainPartions;

    private int routeCode;

    private int subCode;

    private String data;

    private String requestId;

    /**
     * Assigns code and errorMsg, which are not declared here and so come from BaseResponse. The
     * argument order differs from the field order, and Builder.build is written to match it.
     */
    private DataResponse(int routeCode, String requestId, int operation, int code,
                         int subCode, int remainPartions, String data, String errorMsg) {
        this.routeCode = routeCode;
        this.oper = operation;
        this.code = code;
        this.remainPartions = remainPartions;
        this.data = data;
        this.errorMsg = errorMsg;
        this.subCode = subCode;
        this.requestId = requestId;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getOper() {
        return oper;
    }

    public int getRemainPartions() {
        return remainPartions;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getRouteCode() {
        return routeCode;
    }

    public int getSubCode() {
        return subCode;
    }

    /**
     * Replaces the payload while every other value stays as it was built.
     */
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Leaves out subCode, remainPartions and data, so the payload never appears here. For
        // example, routeCode 1, requestId r, oper 2, code 0 and no message print as routeCode:1 &
        // requestId:r & oper:2 & code:0 & errorMsg:null.
        return "routeCode:" + this.routeCode + " & requestId:" + this.requestId + " & oper:" + this.oper
                + " & code:" + this.code + " & errorMsg:" + this.errorMsg;
    }

    /**
     * Mutable collector whose setters return this for chaining. Each build call creates a new
     * response from the builder's current values, so one builder can produce several responses.
     */
    public static class Builder {
        private int routeCode;

        private int oper;

        private int code;

        private String errorMsg;

        private String requestId;

        private int remainPartions;

        private int subCode;

        private String data;

        public DataResponse build() {
            return new DataResponse(
                    routeCode, requestId, oper, code,
                    subCode, remainPartions, data, errorMsg);
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder setOper(int oper) {
            this.oper = oper;
            return this;
        }

        public Builder setRemainPartions(int remainPartions) {
            this.remainPartions = remainPartions;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setRouteCode(int routeCode) {
            this.routeCode = routeCode;
            return this;
        }

        public Builder setSubCode(int subCode) {
            this.subCode = subCode;
            return this;
        }
    }
}
