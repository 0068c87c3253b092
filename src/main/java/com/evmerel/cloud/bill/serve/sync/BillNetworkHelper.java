/*
 * Builds the JSON body for a bill upload and posts it to the sync endpoint. buildSyncBody gathers
 * account fields from the system account, device identifiers and the bills wrapped in an ADD
 * command, then returns the body as a string; postSync sends such a string and returns the raw
 * response text. Each post first replaces syncId, which travels as the request cookie, so one
 * helper can serve several posts. All account and device lookups read the Application stored by
 * BillAppHolder, so BillAppHolder.initialize must have run first.
 */
package com.evmerel.cloud.bill.serve.sync;

import android.os.Build;

import com.evmerel.cloud.bill.serve.BillAppHolder;
import com.evmerel.cloud.bill.serve.helper.BillLogger;
import com.evmerel.cloud.bill.serve.helper.IdentifierHelper;
import com.evmerel.cloud.bill.serve.helper.UrlHelpers;
import com.evmerel.cloud.bill.serve.helper.VivoSystemAccount;
import com.evmerel.cloud.bill.serve.net.DataRequester;
import com.evmerel.cloud.bill.serve.net.StringRequest;
import com.vivo.ic.imei.ImeiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单同步网络请求助手
 */
public class BillNetworkHelper {
    /**
     * Per-request id built as a random UUID, then the sync type, then the current millis, e.g.
     * "<uuid>note_bill<millis>".
     */
    private String syncId = null;

    public BillNetworkHelper() {
        long timeStamp = System.currentTimeMillis();
        if (this.syncId == null) {
            this.syncId = UUID.randomUUID().toString() + this.getSyncType() + timeStamp;
        }
    }

    public String buildSyncBody(List<SyncBillNote> datas) throws Exception {
        String uid = VivoSystemAccount.getUuid2(BillAppHolder.getApp());
        JSONObject jsonObject = new JSONObject();
        // The account helper can return the text "null"; then the uid key is left out, though
        // uname below still carries that text.
        if (!"null".equals(uid)) {
            jsonObject.put("uid", uid);
        }
        jsonObject.put("sync_uri", "note_bill");
        jsonObject.put("openid", VivoSystemAccount.getOpenid2(BillAppHolder.getApp()));
        jsonObject.put("token", VivoSystemAccount.getToken(BillAppHolder.getApp()));
        jsonObject.put("next_anchor", System.currentTimeMillis());
        jsonObject.put("times", 0);
        jsonObject.put("uname", uid);
        jsonObject.put("device_id", getDeviceId());
        jsonObject.put("last_anchor", System.currentTimeMillis());
        jsonObject.put("sync_mode", 202);
        jsonObject.put("isfull", "1");
        jsonObject.put("version", "6.8.0.0");
        jsonObject.put("model", com.vivo.c.g.a());
        // The vaid, aaid and oaid keys are sent only on Android 10 (API 29) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String vaid = IdentifierHelper.getInstance().getVAID();
            String aaid = IdentifierHelper.getInstance().getAAID();
            String oaid = IdentifierHelper.getInstance().getOAID();
            jsonObject.put("vaid", vaid);
            jsonObject.put("aaid", aaid);
            jsonObject.put("oaid", oaid);
        }
        jsonObject.put("app_ver", 6800);
        jsonObject.put("token", VivoSystemAccount.getToken(BillAppHolder.getApp()));
        jsonObject.put("openid", VivoSystemAccount.getOpenid2(BillAppHolder.getApp()));
        // buildAddData returns an empty array rather than null for no notes, so "sync" is present
        // in every body.
        JSONArray jsonArray = buildAddData(datas);
        if (jsonArray != null) {
            jsonObject.put("sync", jsonArray);
        }
        jsonObject.put("final", "1");
        jsonObject.put("isFromBill", true);
        return jsonObject.toString();
    }

    public String postSync(String data) throws Exception {
        String url = this.getSyncUrl();
        // A fresh id is made before every post, so two posts from the same helper never carry the
        // same cookie.
        this.resetSyncId();
        StringRequest request = new StringRequest(url, data, true, null);
        request.setCookie(this.syncId);
        request.setRetryOnFailure(false);
        return (String) DataRequester.getInstance().execute2(request);
    }

    public void resetSyncId() {
        long timeStamp = System.currentTimeMillis();
        this.syncId = UUID.randomUUID().toString() + this.getSyncType() + timeStamp;
    }


    /**
     * Wraps all notes in one ADD command: two notes give [{"cmd":"ADD","data":[note1,note2]}],
     * while a null or empty list gives [].
     */
    private static JSONArray buildAddData(List<SyncBillNote> datas) {
        JSONArray addJsonArray = new JSONArray();
        if (datas != null && datas.size() > 0) {
            JSONObject addJsonObject = new JSONObject();
            try {
                addJsonObject.put("cmd", "ADD");
                JSONArray jsonArray = new JSONArray();
                for (SyncBillNote doc : datas) {
                    jsonArray.put(doc.toJson());
                }

                addJsonObject.put("data", jsonArray);
            } catch (JSONException e) {
                BillLogger.errorWithThrowable("BillNetworkHelper", "prepareSyncData exception ", e);
            }

            addJsonArray.put(addJsonObject);
        }

        return addJsonArray;
    }

    private String getDeviceId() {
        // The device id is the IMEI lookup result with a "fac-" prefix.
        return "fac-" + ImeiUtil.getImei(BillAppHolder.getApp());
    }

    protected String getSyncUrl() {
        return UrlHelpers.appendParams(UrlHelpers.withHostSetting("https://billsync.example/v5/notebill/twowaysync"), new HashMap());
    }

    protected String getSyncType() {
        return "note_bill";
    }
}
