/*
 * Holds one AI search result as a list item: the query text, state and network codes, a summary,
 * audit and verify messages, grouped result data and extra sources. The nested Builder keeps each
 * value in its own field and copies them all onto a single entity when build() runs, so callers
 * chain with... calls and then call build(). The entity reports item type 4. It takes part in
 * selection only by its interface: its select id is 0, isSelect returns null and setSelect ignores
 * its argument.
 */
package com.android.notes.search.data.entity;

import ag.SearchEntity;

import bean.BaseBean;
import dc.SelectableSourceEntity;

import java.util.List;
import java.util.Map;

public class SearchAIEntity extends BaseBean implements SelectableSourceEntity {

    //AI检索内容
    private String searchText;
    private int searchStateType;
    //网络是否异常类型
    private int networkState;
    private String summary;
    private String aiVerifyMsg;
    private String auditStatus;
    private int searchFrom;
    private String message;
    //所有总结结果数据
    private Map sortData;
    //额外结果数据
    private List moreSourceData;
    //检索标记号
    private int taskCode;
    //模型标记
    private int modelType;
    private String requestId;

    public void setSearchStateType(int searchStateType) {
        this.searchStateType = searchStateType;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setSortData(Map sortData) {
        this.sortData = sortData;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTaskCode(int taskCode) {
        this.taskCode = taskCode;
    }

    public String getAIVerifyMsg() {
        return aiVerifyMsg;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    /**
     * Type 4 tells AI results apart from notes (type 0) and to-dos (type 1), which implement the
     * same SelectableSourceEntity contract.
     */
    @Override
    public int getItemType() {
        return 4;
    }

    /**
     * Every AI entity returns 0 here, so a select id can't tell one AI result from another.
     */
    @Override
    public long getSelectId() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This returns null rather than Boolean.FALSE, so a caller must null-check it before unboxing
     * to boolean.
     */
    @Override
    public Boolean isSelect() {
        return null;
    }

    public int getModelType() {
        return modelType;
    }

    public List getMoreSourceData() {
        return moreSourceData;
    }

    public int getNetworkState() {
        return networkState;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getSearchFrom() {
        return searchFrom;
    }

    public int getSearchStateType() {
        return searchStateType;
    }

    public String getSearchText() {
        return searchText;
    }

    public Map getSortData() {
        return sortData;
    }

    public String getSummary() {
        return summary;
    }

    public void setAIVerifyMsg(String aiVerifyMsg) {
        this.aiVerifyMsg = aiVerifyMsg;
    }

    /**
     * Nothing is stored, so isSelect keeps returning null after any call here.
     */
    @Override
    public void setSelect(boolean select) {

    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public void setMoreSourceData(List moreSourceData) {
        this.moreSourceData = moreSourceData;
    }

    public void setNetworkState(int networkState) {
        this.networkState = networkState;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSearchFrom(int searchFrom) {
        this.searchFrom = searchFrom;
    }

    /**
     * The builder creates its entity once, up front, and build() writes into that same instance,
     * so every build() returns the same object, overwritten with the builder's current values.
     */
    public static class Builder {
        private SearchAIEntity mSearchAIEntity = new SearchAIEntity();
        private int mSearchStateType;
        private String mSummary;
        private int mNetWorkState;
        private List<SearchEntity> mMoreSourceData;
        private int mSearchFrom;
        private Map<String, Map<String, SearchEntity>> mSortData;
        private String mSearchText;
        private int mTaskCode;
        private int mModelType;
        private String mRequestId;
        private String mAIVerifyMsg;
        private String mAuditStatus;
        private String mMessage;

        /**
         * All thirteen entity fields are copied on each call, so any field never given to the
         * builder is written as 0 or null, replacing whatever the entity held before.
         */
        public SearchAIEntity build() {
            mSearchAIEntity.setSearchStateType(mSearchStateType);
            mSearchAIEntity.setNetworkState(mNetWorkState);
            mSearchAIEntity.setSummary(mSummary);
            mSearchAIEntity.setMoreSourceData(mMoreSourceData);
            mSearchAIEntity.setSortData(mSortData);
            mSearchAIEntity.setSearchFrom(mSearchFrom);
            mSearchAIEntity.setSearchText(mSearchText);
            mSearchAIEntity.setTaskCode(mTaskCode);
            mSearchAIEntity.setModelType(mModelType);
            mSearchAIEntity.setRequestId(mRequestId);
            mSearchAIEntity.setAIVerifyMsg(mAIVerifyMsg);
            mSearchAIEntity.setAuditStatus(mAuditStatus);
            mSearchAIEntity.setMessage(mMessage);
            return mSearchAIEntity;
        }

        /**
         * This is build() again, so it also rewrites the entity's fields from the builder's state.
         */
        public SearchAIEntity getSearchAIEntity() {
            return build();
        }

        public Builder withAIVerifyMsg(String aiVerifyMsg) {
            mAIVerifyMsg = aiVerifyMsg;
            return this;
        }

        public Builder withAuditStatus(String auditStatus) {
            mAuditStatus = auditStatus;
            return this;
        }

        public Builder withMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder withModelType(int modelType) {
            mModelType = modelType;
            return this;
        }

        /**
         * When a different list was stored earlier, that earlier list is emptied in place before
         * being replaced, and anyone else holding it sees it empty. For example,
         * withMoreSourceData(a) then withMoreSourceData(b) leaves a cleared and stores b, while
         * passing a twice skips the clear and keeps a's items. Passing null after a also clears a
         * and stores null.
         */
        public Builder withMoreSourceData(List<SearchEntity> entities) {
            if(mMoreSourceData != null && mMoreSourceData != entities){
                mMoreSourceData.clear();
            }
            mMoreSourceData = entities;
            return this;
        }

        public Builder withNetWorkState(int netWorkState) {
            mNetWorkState = netWorkState;
            return this;
        }

        public Builder withRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder withSearchFrom(int searchFrom) {
            mSearchFrom = searchFrom;
            return this;
        }

        public Builder withSearchStateType(int searchStateType) {
            mSearchStateType = searchStateType;
            return this;
        }

        public Builder withSearchText(String searchText) {
            mSearchText = searchText;
            return this;
        }

        /**
         * The map is stored by reference and, unlike the extra-source list, any earlier map is not
         * cleared.
         */
        public Builder withSortData(Map<String, Map<String, SearchEntity>> entities) {
            mSortData = entities;
            return this;
        }

        public Builder withSummary(String summary) {
            mSummary = summary;
            return this;

        }

        public Builder withTaskCode(int taskCode) {
            mTaskCode = taskCode;
            return this;
        }
    }

}
