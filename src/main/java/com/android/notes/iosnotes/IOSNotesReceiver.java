/*
 * Handles a notes transfer through the DataBackupRestore callbacks and passes each step to the
 * IOSNotesManager singleton, which holds the state these callbacks share. onInit checks the
 * transfer mode and, for one mode, asks the manager to prepare. getInfo answers the support query.
 * setInfo parses incoming JSON into either a TransferInfo or a list of URI strings. onRestore runs
 * the restore with a global restoring flag raised, and cancel and onClose pass teardown on to the
 * manager.
 */
package com.android.notes.iosnotes;

import android.content.Context;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.LogUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tracing.SpeedDefaults;

public class IOSNotesReceiver extends DataBackupRestore {
    private static final String TAG = "IOSNotesReceiver";

    /**
     * Request codes compared in getInfo and setInfo, so they have to agree with the codes the
     * caller passes.
     */
    public static final int TYPE_GET_IS_SUPPORT = 0xA000;
    public static final int TYPE_INIT_IOS_NOTES_INFO = -65530;
    public static final int TYPE_INIT_IOS_NOTES_URI = -65529;

    private Context mContext;

    /**
     * Saves the raw JSON first, clears the manager's earlier info, and then parses; it returns
     * true only when no exception occurs. A null parse result still returns true and leaves the
     * info cleared; Gson gives null for empty input.
     */
    private boolean initIOSNotesInfo(String otherInfo) {
        boolean result = false;
        try {
            NotesUtils.setIosNotesInfo(otherInfo);
            IOSNotesManager.instance().clearTransferInfo();
            Gson gson = new Gson();
            TransferInfo info = gson.fromJson(otherInfo, TransferInfo.class);
            if (info != null) {
                IOSNotesManager.instance().setTransferInfo(info);
            }
            result = true;
        } catch (Exception e) {
            LogUtils2.error(TAG, "initIOSNotesInfo error :" + e);
            // Only the saved raw string is reset here; the manager's info stays cleared from the
            // step above.
            NotesUtils.setIosNotesInfo("");
        }
        return result;
    }

    /**
     * Replaces the manager's URI list on every call; for example, ["a","b"] stores two entries,
     * while a parse error stores the empty list created here and returns false.
     */
    private boolean initIOSNotesUris(String otherInfo) {
        boolean result = false;
        List<String> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the List<String> element type that erasure would drop,
            // so Gson builds String entries.
            list = gson.fromJson(otherInfo, new TypeToken<List<String>>() {
            }.getType());
            result = true;
        } catch (Exception e) {
            LogUtils2.error(TAG, "initIOSNotesUris error :" + e);
        }
        IOSNotesManager.instance().setNoteUris(list);
        return result;
    }

    @Override
    public void cancel() {
        // The base cancel runs before the manager is asked to stop the transfer.
        super.cancel();
        LogUtils2.info(TAG, "cancel");
        IOSNotesManager.instance().cancelTransfer();
    }

    @Override
    public String getInfo(int requestCode) {
        LogUtils2.info(TAG, "getInfo: " + requestCode);
        // Only the support query is answered; it drops any TransferInfo left from earlier calls,
        // then replies {"code":0}.
        if (requestCode == TYPE_GET_IS_SUPPORT) {
            IOSNotesManager.instance().setTransferInfo(null);
            JSONObject object = new JSONObject();
            try {
                object.put("code", 0);
                return object.toString();
            } catch (JSONException e) {
                LogUtils2.info(TAG, "getInfo isSupport error :" + e);
            }
        }
        // Any other request code, or a JSON error, yields an empty string.
        return "";
    }

    @Override
    public void onClose() {
        super.onClose();
        LogUtils2.info(TAG, "onClose");
        IOSNotesManager.instance().closeTransfer();
    }

    @Override
    public boolean onInit(Context context, int transferMode) {
        // A null context falls back to the application singleton, so mContext is always an
        // application context.
        if (context != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = NotesBaseApplication.getInstance().getApplicationContext();
        }
        boolean result = true;

        // Modes 0, 1 and 6 succeed with no work, mode 3 succeeds only if the manager prepares, and
        // any other mode fails the init.
        switch (transferMode) {
            case 0:
            case 1:
            case 6:
                break;

            case 3:
                result = IOSNotesManager.instance().prepareTransfer();
                break;

            default:
                result = false;
                break;
        }
        LogUtils2.info(TAG, "onInit mode:" + transferMode + ", hash: " + hashCode() + ", thread: "
                + Thread.currentThread() + ", ret = " + result);
        return result;
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        boolean result = false;
        LogUtils2.info(TAG, "onRestore");
        SpeedDefaults.logStage("onRestore", "start");
        try {
            // The flag is raised for the whole restore and lowered in finally, so it clears even
            // when restoreNotes throws.
            NotesUtils.setNotesRestoring(true);
            result = IOSNotesManager.instance().restoreNotes(progressCallBack);
        } catch (Exception e) {
            // A thrown exception is reported to the callback as finish code -100, and the method
            // then returns false.
            progressCallBack.onFinish(-100);
            LogUtils2.error(TAG, "onRestore error :" + e);
            SpeedDefaults.logException("onRestore", e);
        } finally {
            NotesUtils.setNotesRestoring(false);
        }
        SpeedDefaults.logStage("onRestore", "end");
        return result;
    }

    @Override
    public boolean setInfo(int requestCode, String otherInfo) {
        boolean result = false;
        switch (requestCode) {
            case TYPE_INIT_IOS_NOTES_INFO:
                result = initIOSNotesInfo(otherInfo);
                break;
            case TYPE_INIT_IOS_NOTES_URI:
                result = initIOSNotesUris(otherInfo);
                break;
            // Unrecognized codes leave the result false without touching the manager.
            default:
                break;
        }
        LogUtils2.info(TAG, "setInfo type:" + requestCode
                + " otherInfo:" + otherInfo + ", result: " + result);
        return result;
    }
}
