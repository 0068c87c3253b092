/*
 * A bound service exposing INotesInsert, which lets other apps query note limits, insert content
 * as notes, and check privacy mode. App ids are resolved to InsertHandler instances through
 * InsertHandlerRegistry, and the limit query and insert calls are delegated to them. An unknown id
 * gets code 10004, either as a JSON string or through the callback. Binding records the referrer,
 * and creation also starts the service and registers it with SyncController, which is undone on
 * destroy.
 */
package com.android.notes.sdk.insert;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ReferrerTracker;

import insertapi.INotesInsert;
import insertapi.InsertCallback;
import insertapi.PrivacyCallback;

import insertbridge.InsertResults;
import insertbridge.PrivacyCallbackWrapper;

import inserthandler.InsertHandler;
import inserthandler.InsertHandlerRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import sync.SyncController;

public class NotesInsertService extends Service {
    private INotesInsert.Stub binder = new INotesInsert.Stub() {
        @Override
        public String getNotesLimit(int appId, int callerVersion) {
            LogUtils2.info("NotesInsertService", "getNotesLimit = " + appId);
            InsertHandler insertHandler = InsertHandlerRegistry.getHandler(appId);
            // An unregistered app id yields the JSON {"code":10004,"msg":"illegal app id"} instead
            // of handler output.
            if (insertHandler == null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 10004);
                    json.put("msg", "illegal app id");
                } catch (JSONException e) {
                    LogUtils2.error("NotesInsertService", "report notes limit error", e);
                }
                return json.toString();
            }
            return insertHandler.getNotesLimit(callerVersion);
        }

        @Override
        public void convertToNote(int appId, int version, Bundle bundle, InsertCallback callback) {
            LogUtils2.info("NotesInsertService", "convertToNote = " + appId + " ,version = " + version);
            InsertHandler insertHandler = InsertHandlerRegistry.getHandler(appId);
            if (insertHandler == null) {
                InsertResults.sendError(callback, 10004, "illegal app id");
                return;
            }
            insertHandler.convertToNote(version, bundle, callback);
        }

        @Override
        public void checkPrivacy(boolean needRequest, final PrivacyCallback callback) {
            Context context = NotesBaseApplication.getInstance();
            // Outside full privacy mode with needRequest false, the callback gets false at once;
            // with needRequest true, no result is sent here and the callback travels as a binder
            // inside the bundle to PrivacyRequestActivity.
            if (!PrivacyUtils.isFullMode(context)) {
                LogUtils2.info("NotesInsertService", "checkPrivacy is false , needRequest = " + needRequest);
                if (!needRequest) {
                    InsertResults.sendPrivacyResult(callback, false);
                } else {
                    Intent intent = new Intent(context, PrivacyRequestActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBinder("resultCallback", new PrivacyCallbackWrapper(callback));
                    intent.putExtra("bundle", bundle);
                    // Starting an activity from a non-Activity context such as the application
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                LogUtils2.info("NotesInsertService", "checkPrivacy is true");
                InsertResults.sendPrivacyResult(callback, true);
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Both a missing extra and an empty come_from value fall back to the same default
        // referrer.
        String comeFrom = BundleUtils.getExtra(intent, "come_from", "com.vivo.screenagent");
        if (TextUtils.isEmpty(comeFrom)) {
            comeFrom = "com.vivo.screenagent";
        }
        ReferrerTracker.track(this, intent, comeFrom);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.info("NotesInsertService", "onCreate");
        try {
            // Starting itself as a started service keeps it running after clients unbind, until it
            // is stopped; any exception here is logged and creation continues.
            startService(new Intent(this, NotesInsertService.class));
        } catch (Exception e) {
            LogUtils2.error("NotesInsertService", "startService error", e);
        }
        // Registered on each creation and released in onDestroy through unregister.
        SyncController.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils2.info("NotesInsertService", "onDestroy");
        SyncController.getInstance().unregister();
    }
}
