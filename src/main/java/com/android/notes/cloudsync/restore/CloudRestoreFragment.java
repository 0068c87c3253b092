/*
 * Runs every server call on a ThreadUtils background thread and hands the results back to the page
 * through post, which drops them once the view or fragment is gone. loadList fetches the counts,
 * and showList stores the normal note ids in normalNotes and sets the count, the button and the
 * recycle entry. restoreAll works from a copy of those ids and calls loadList again when it is
 * done, so a finished restore ends with a fresh count. Both paths share call, which adds the
 * account headers and turns any failed answer into an IOException.
 */
package com.android.notes.cloudsync.restore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.notes.R;
import com.android.notes.cloudsync.data.GetOldDataRequest;
import com.android.notes.cloudsync.data.GetRestoreDataListBean;
import com.android.notes.cloudsync.data.RestoreRecycleData;
import com.android.notes.cloudsync.data.UpdateOldNoteDeletedRequest;
import com.android.notes.setting.restore.RestoreRecycleDataActivity;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import account.AccountLoginHelper;
import cloudservice.ApiEndpoints;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Restores the notes of the old cloud service: the page shows how many notes it still keeps
 * (GetRestoreDataListBean: its normal notes and its deleted ones); "restore" fetches each normal
 * note (GetOldDataRequest), saves it as a note of this phone and marks it restored
 * (UpdateOldNoteDeletedRequest, type 1). The deleted ones open in RestoreRecycleDataActivity.
 */
public class CloudRestoreFragment extends Fragment {
    private static final String TAG = "CloudRestoreFragment";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private TextView countView;
    private Button restoreButton;
    private TextView recycleEntry;
    /**
     * Replaced on each good load. restoreAll copies it before leaving the UI thread, so a reload
     * in the middle of a restore cannot change the ids being worked on.
     */
    private List<String> normalNotes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cloud_restore, container, false);
        countView = root.findViewById(R.id.restore_count);
        restoreButton = root.findViewById(R.id.restore_button);
        recycleEntry = root.findViewById(R.id.restore_recycle_entry);
        // Stays off until showList finds at least one note to restore.
        restoreButton.setEnabled(false);
        restoreButton.setOnClickListener(v -> restoreAll());
        recycleEntry.setOnClickListener(v -> startActivity(new Intent(getActivity(), RestoreRecycleDataActivity.class)));
        loadList();
        return root;
    }

    private void loadList() {
        ThreadUtils.execute(() -> {
            GetRestoreDataListBean bean = null;
            try {
                // Any failure here, whether network, HTTP status or parsing, leaves bean null,
                // which showList shows as the sync error text.
                bean = new Gson().fromJson(call(new Request.Builder().url(ApiEndpoints.restoreDataListUrl()).get()),
                        GetRestoreDataListBean.class);
            } catch (Exception e) {
                LogUtils2.e(TAG, "loadList: " + e);
            }
            GetRestoreDataListBean result = bean;
            post(() -> showList(result));
        });
    }

    private void showList(GetRestoreDataListBean bean) {
        // The status code is compared as the string "0". Below, a null list of normal notes counts
        // as empty, which keeps the button off.
        if (bean == null || !"0".equals(bean.code) || bean.data == null) {
            countView.setText(R.string.cloud_sync_error);
            return;
        }
        normalNotes = bean.data.normalNotes == null ? new ArrayList<>() : bean.data.normalNotes;
        int removed = bean.data.removeNotes == null ? 0 : bean.data.removeNotes.size();
        countView.setText(getResources().getQuantityString(R.plurals.cloud_restore_count, normalNotes.size(), normalNotes.size()));
        restoreButton.setEnabled(!normalNotes.isEmpty());
        recycleEntry.setVisibility(removed > 0 ? View.VISIBLE : View.GONE);
    }

    /** Fetches, saves and marks each normal note; the page then shows what is left. */
    private void restoreAll() {
        // Turned off while the restore runs, so a second tap cannot start a parallel one; showList
        // turns it back on after the reload.
        restoreButton.setEnabled(false);
        List<String> ids = new ArrayList<>(normalNotes);
        // The application context is used because the inserts and toasts can run after the page is
        // gone.
        android.content.Context context = requireContext().getApplicationContext();
        ThreadUtils.execute(() -> {
            UpdateOldNoteDeletedRequest done = new UpdateOldNoteDeletedRequest();
            done.updateType = 1;
            done.metaIds = new ArrayList<>();
            try {
                for (String id : ids) {
                    GetOldDataRequest request = new GetOldDataRequest();
                    request.metaId = id;
                    request.type = 1;
                    JsonObject answer = new Gson().fromJson(call(postJson(ApiEndpoints.restoreDataUrl(), request)), JsonObject.class);
                    RestoreRecycleData data = new Gson().fromJson(answer.get("data"), RestoreRecycleData.class);
                    // Only notes the server answered with data are saved and queued to be marked.
                    // For ids 5, 7 and 9 where 7 comes back without data, metaIds ends as [5, 9].
                    if (data != null) {
                        RestoreRecycleDataFragment.insertNote(context, data.content);
                        done.metaIds.add(Integer.valueOf(id));
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, but notes saved before it stay in metaIds and are
                // still marked below.
                LogUtils2.e(TAG, "restoreAll: " + e);
            }
            // Stays true when nothing was saved, so the toast then reports 0 restored.
            boolean marked = true;
            if (!done.metaIds.isEmpty()) {
                try {
                    call(postJson(ApiEndpoints.restoreUpdateUrl(), done));
                } catch (Exception e) {
                    LogUtils2.e(TAG, "restoreAll: " + e);
                    marked = false;
                }
            }
            int count = done.metaIds.size();
            boolean ok = marked;
            post(() -> {
                if (ok) {
                    Toast.makeText(context, context.getResources().getQuantityString(R.plurals.cloud_restored_count, count, count),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.cloud_sync_error, Toast.LENGTH_SHORT).show();
                }
                loadList();
            });
        });
    }

    private static Request.Builder postJson(String url, Object body) {
        // The body object is serialized with Gson into the JSON request body.
        return new Request.Builder().url(url).post(RequestBody.create(new Gson().toJson(body), JSON));
    }

    private String call(Request.Builder builder) throws IOException {
        String openId = AccountLoginHelper.getInstance().getOpenId();
        String token = AccountLoginHelper.getInstance().getToken();
        if (openId != null) {
            builder.header("openid", openId);
        }
        if (token != null) {
            builder.header("token", token);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            // A non-2xx status or a missing body becomes an IOException; the try-with-resources
            // closes the response either way.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    private void post(Runnable action) {
        View view = getView();
        if (view != null) {
            view.post(() -> {
                // isAdded is checked again when the posted action runs, because the fragment may
                // detach between posting and running.
                if (isAdded()) {
                    action.run();
                }
            });
        }
    }
}
