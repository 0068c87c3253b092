/*
 * Lists one kind of cloud document, chosen by the "recycle" argument. parseItems turns the
 * server's JSON into display beans and wraps each in a DocItem. The DocItem keeps the guid, so
 * guidOf can hand it to the delete and restore calls of CloudItemsFragment.
 */
package com.android.notes.cloudmanager.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;

import com.android.notes.R;
import com.android.notes.cloudmanager.adatper.CloudDocumentRecycleAdapter;
import com.android.notes.cloudmanager.bean.CloudDocuments;
import com.android.notes.cloudmanager.bean.CloudListData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import cloudlist.CloudListAdapter;
import l5.BarAnchorHelper;
import nc.AnimViewBean;

/** The documents kept in the cloud, or in its bin ("recycle"): each can be deleted, or restored from the bin. */
public class CloudDocsFragment extends CloudItemsFragment<AnimViewBean> {

    /**
     * Keeps the guid next to the bean, which receives only the guid's hash as its id.
     */
    private static class DocItem extends AnimViewBean {
        final String guid;

        DocItem(BarAnchorHelper bean, String guid) {
            super(bean);
            this.guid = guid;
        }
    }

    public static CloudDocsFragment newInstance(boolean recycle) {
        CloudDocsFragment fragment = new CloudDocsFragment();
        Bundle args = new Bundle();
        args.putBoolean("recycle", recycle);
        fragment.setArguments(args);
        // Also set in onCreate: this field is lost when the system recreates the fragment, but the
        // argument survives, so onCreate rebuilds it.
        fragment.fragmentType = recycle ? CLOUD_FRAGMENT_TYPE.TYPE_DOC_RECYCLER : CLOUD_FRAGMENT_TYPE.TYPE_DOC;
        return fragment;
    }

    private boolean isRecycle() {
        // Without arguments the page counts as the plain document list, not the bin.
        return getArguments() != null && getArguments().getBoolean("recycle");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentType = isRecycle() ? CLOUD_FRAGMENT_TYPE.TYPE_DOC_RECYCLER : CLOUD_FRAGMENT_TYPE.TYPE_DOC;
    }

    @Override
    protected String listType() {
        return isRecycle() ? "doc_recycle" : "doc";
    }

    @Override
    public int getTitleRes() {
        return R.string.documents;
    }

    @Override
    protected CloudListAdapter createAdapter() {
        return new CloudDocumentRecycleAdapter(getContext(), noteList, this, bottomBarCallback);
    }

    @Override
    protected List<AnimViewBean> parseItems(JsonElement data) {
        List<AnimViewBean> items = new ArrayList<>();
        CloudListData list = new Gson().fromJson(data, CloudListData.class);
        if (list.getDocuments() != null) {
            for (CloudDocuments doc : list.getDocuments()) {
                // Whole days since the last update; integer division truncates, so 36 hours gives
                // 1.
                long days = (System.currentTimeMillis() - doc.getUpdateTime()) / DateUtils.DAY_IN_MILLIS;
                String mime = doc.getMime() == null ? "" : doc.getMime();
                // A missing guid gives id 0. The fifth argument is 60 minus those days, floored at
                // 0: a document updated 10 days ago gives 50, and one updated 75 days ago gives 0.
                // The last argument is 1 when the mime type contains "pdf", else 0.
                BarAnchorHelper bean = new BarAnchorHelper(doc.getGuid() == null ? 0 : doc.getGuid().hashCode(),
                        doc.getName(), mime, DateUtils.formatDateTime(getContext(), doc.getUpdateTime(),
                        DateUtils.FORMAT_SHOW_DATE), (int) Math.max(0, 60 - days), mime.contains("pdf") ? 1 : 0);
                items.add(new DocItem(bean, doc.getGuid()));
            }
        }
        return items;
    }

    @Override
    protected String guidOf(AnimViewBean item) {
        return ((DocItem) item).guid;
    }
}
