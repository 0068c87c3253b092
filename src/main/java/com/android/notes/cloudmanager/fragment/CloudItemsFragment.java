/*
 * Holds the loading and batching logic shared by the cloud list pages; a subclass supplies only
 * the list type, title, adapter, JSON parsing and guid lookup. onViewCreated wires the request
 * helper and adapter, then starts loading. refreshList fetches the items, and listCallback
 * replaces noteList with the parsed ones. For delete or restore, the selected items are turned
 * into guids in noteIds, and nextBatch slices that list by batchIndex for each operate call.
 */
package com.android.notes.cloudmanager.fragment;

import android.os.Bundle;
import android.view.View;

import com.android.notes.R;
import com.android.notes.cloud.okhttputil.CloudRequestResultBean;
import com.android.notes.cloudmanager.EditorStateManager;
import com.android.notes.cloudmanager.view.CloudStateView;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import cloudlist.CloudListAdapter;
import cloudupgrade.CloudUpgradeLauncher;
import model.SelectableItem;
import okhttp3.Call;
import request.CloudRequestCallback;

/**
 * A cloud list page: its items come from the cloud server by the list's type; chosen items are
 * deleted (reloadData, then loadNextBatch for each further batch of 50) or restored
 * (loadMoreBatch) on the server, and the list follows.
 */
public abstract class CloudItemsFragment<T extends SelectableItem> extends CloudBaseFragment<T> {
    protected static final int BATCH = 50;

    private final CloudRequestCallback listCallback = new CloudRequestCallback() {
        @Override
        public void onFailure(Call call, Exception error) {
            showState(CloudStateView.State.LOAD_FAIL);
            isLoading = false;
        }

        @Override
        public void onSuccess(Object result) {
            CloudRequestResultBean<JsonElement> bean = (CloudRequestResultBean<JsonElement>) result;
            isLoading = false;
            // A null answer or a nonzero server code leaves the shown items untouched and only
            // switches to the failure state. isLoading is cleared first in every case, so
            // refreshList can run again.
            if (bean == null || bean.getCode() != 0) {
                showState(CloudStateView.State.LOAD_FAIL);
                return;
            }
            noteList.clear();
            // Null data leaves the list empty, which then shows LOAD_NO_DATA.
            if (bean.getData() != null) {
                noteList.addAll(parseItems(bean.getData()));
            }
            adapter.notifyDataSetChanged();
            showState(noteList.isEmpty() ? CloudStateView.State.LOAD_NO_DATA : CloudStateView.State.LOAD_DATA_FINISH);
            refreshNavBar();
        }
    };

    /** The list's type on the server: "note", "todo", "doc", "note_recycle", ... */
    protected abstract String listType();

    public abstract int getTitleRes();

    protected abstract CloudListAdapter createAdapter();

    protected abstract List<T> parseItems(JsonElement data);

    protected abstract String guidOf(T item);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cloud_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both must be set before loadFirstPage, which uses requestHelper, and before any answer
        // reaches listCallback, which notifies the adapter.
        requestHelper = EditorStateManager.getInstance();
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        loadFirstPage(false);
    }

    protected void showState(CloudStateView.State state) {
        stateView.setState(state);
        recyclerView.updateCloudState(stateView);
    }

    /** Asks for the list's update count; its first answer loads the list. */
    @Override
    public void loadFirstPage(boolean refresh) {
        // With no cloud available the page shows LOAD_NO_NET and sends nothing.
        if (!CloudUpgradeLauncher.isAvailable()) {
            showState(CloudStateView.State.LOAD_NO_NET);
            return;
        }
        showState(CloudStateView.State.LOADING);
        requestHelper.requestUsn(listType(), usnCallback);
    }

    @Override
    public void refreshList(boolean refresh) {
        // Ignored while a list request is outstanding, so two answers never race to fill noteList.
        if (isLoading) {
            return;
        }
        resetLoadState();
        isLoading = true;
        requestHelper.requestList(listType(), listCallback);
    }

    /** Deletes the chosen items, 50 at a time. */
    @Override
    public void reloadData() {
        if (!startBatches()) {
            return;
        }
        showProgressDialog(100, R.string.cloud_note_delete);
        loadNextBatch();
    }

    @Override
    public void loadNextBatch() {
        operate("delete", nextBatch(), deleteCallback);
    }

    /** Restores the chosen items, 50 at a time. */
    @Override
    public void loadMoreBatch() {
        // A batchIndex of 0 marks the first call of a restore run, which collects the guids and
        // opens the dialog; later calls only send the next batch.
        if (batchIndex == 0) {
            if (!startBatches()) {
                return;
            }
            showProgressDialog(100, R.string.cloud_note_loading);
        }
        operate("restore", nextBatch(), restoreCallback);
    }

    protected void operate(String action, List<String> guids, CloudRequestCallback callback) {
        requestHelper.operate(listType(), action, guids, callback);
    }

    private boolean startBatches() {
        // Refuses to start while another run has isRefreshing set or when nothing is selected;
        // otherwise the guids of the selection replace noteIds.
        if (isRefreshing || selectedList.isEmpty()) {
            return false;
        }
        isRefreshing = true;
        noteIds.clear();
        for (Object item : selectedList) {
            noteIds.add(guidOf((T) item));
        }
        batchIndex = 0;
        return true;
    }

    private List<String> nextBatch() {
        // Example with 120 guids: batchIndex 0, 1 and 2 give guids 0–49, 50–99 and 100–119. A
        // start equal to the size gives an empty batch, and one past it makes subList throw, so
        // callers stop after the last batch. The copy keeps the batch apart from noteIds, which
        // startBatches clears.
        int from = batchIndex * BATCH;
        batchIndex++;
        return new ArrayList<String>(noteIds.subList(from, Math.min(noteIds.size(), from + BATCH)));
    }
}
