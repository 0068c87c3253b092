/*
 * Describes one outgoing request: route code, operation, request id, the callback to notify and a
 * list of search paths. The private constructor makes the nested Builder the only way to create
 * one, and with no setters the values stay fixed once built.
 */
package com.vivo.dcs.sdk.model;

import callback.RequestCallback;

import java.util.ArrayList;

public class RequestInfo {
    private int routeCode;

    private int oper;

    private String requestId;

    private RequestCallback callBack;

    private ArrayList searchPathList;

    /**
     * Keeps the callback and list references as given. The list is not copied, so later changes by
     * the caller show through getSearchPathList.
     */
    private RequestInfo(int routeCode, int operation, String requestId, RequestCallback callback, ArrayList searchPathList) {
        this.routeCode = routeCode;
        this.oper = operation;
        this.requestId = requestId;
        this.callBack = callback;
        this.searchPathList = searchPathList;
    }

    public RequestCallback getCallBack() {
        return callBack;
    }

    public int getOper() {
        return oper;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getRouteCode() {
        return routeCode;
    }

    public ArrayList getSearchPathList() {
        return searchPathList;
    }

    public static class Builder {
        private int routeCode;

        private int oper;

        private String requestId;

        private RequestCallback callBack;

        private ArrayList<String> searchPathList;

        /**
         * Fields that were never set stay 0 or null. For example, omitting setSearchPathList gives
         * a null list, not an empty one.
         */
        public RequestInfo build() {
            return new RequestInfo(routeCode, oper, requestId, callBack, searchPathList);
        }

        public Builder setCallBack(RequestCallback callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setOper(int oper) {
            this.oper = oper;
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

        public Builder setSearchPathList(ArrayList<String> searchPathList) {
            this.searchPathList = searchPathList;
            return this;
        }
    }
}
