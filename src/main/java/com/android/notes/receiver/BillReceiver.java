/*
 * Turns parsed bill results from two broadcast sources, each carried as a JSON string extra, into
 * bill records. Every broadcast is dropped up front when auto-bill is unsupported. Otherwise the
 * string is narrowed to its braced JSON, and the global auto-account switch plus a per-source
 * switch decide whether the record goes on. Accepted records are passed to a BillQueryTask.
 * goAsync and finishAsyncResult bracket the work within a single onReceive call.
 */
package com.android.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.notesbill.BillQueryListener;
import com.android.notes.notesbill.BillQueryTask;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BillReceiver extends BroadcastReceiver {
    private static final String TAG = "BillReceiver";
    private Context appContext;
    private PendingResult pendingResult = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The helpers below read this field instead of taking a context argument.
        appContext = context.getApplicationContext();
        String action = intent.getAction();
        NoteLog.debug(TAG, "action = " + action);
        // Returning before goAsync leaves no pending result that would need finishing.
        if(!BillUtils.isAutoBillSupported()){
            NoteLog.debug(TAG, "NoteAutoBill is not supported, return");
            return;
        }
        // Both helpers catch their own parsing errors, so finishAsyncResult is reached after
        // either action or an unrecognised one.
        pendingResult = goAsync();
        if ("com.vivo.aiengine.action.PROCESS_BILL_PARSE_RESULT".equals(action)) {
            //自动记账回调处理
            String billParseResult = intent.getStringExtra("bill_parse_result");
            insertBill(billParseResult);
        } else if ("com.vivo.wallet.action.ACTION_PROCESS_WALLET_PARSE_RESULT".equals(action)) {
            String walletParseResult = intent.getStringExtra("wallet_parse_result");
            insertWalletBill(walletParseResult);
        }
        finishAsyncResult();
    }

    /**
     * Finishes the pending result at most once and clears it; a failure is logged, not rethrown.
     */
    private void finishAsyncResult() {
        try {
            if (pendingResult != null) {
                pendingResult.finish();
                pendingResult = null;
            }
        } catch (Exception e) {
            NoteLog.debug(TAG, "---finishAsyncResult FAILED!!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * 按照对应的sceneId插入不同的记录
     */
    private void insertBill(String billParseResult) {
        // A missing extra is ignored and no record is written.
        if (null == billParseResult) {
            return;
        }

        try {
            //数据格式化处理
            String jsonStr = StaticUtils.extractBraceContent(billParseResult);
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("title_num")) {
                String sceneId = json.getString("title_num");
                NoteLog.debug(TAG, "---insertBill---sceneId=" + sceneId);
                //判断是哪一类场景id
                boolean isAutoBillOpen, isNotesOpen;
                // Scene ids are compared as exact strings, so "1001" does not match "01001". The
                // first group needs source 0 and the second needs source 1, each together with the
                // auto-account switch. Unlisted ids are dropped silently.
                switch (sceneId) {
                    case "01001":
                    case "01014":
                    case "01017":
                    case "01031":
                        isAutoBillOpen = AutoBillUtils.isAutoAccountChecked(appContext);
                        isNotesOpen = AutoBillUtils.isSourceOn(appContext, 0);
                        if (isAutoBillOpen && isNotesOpen) {
                            insertBillRecord(json);
                        } else {
                            NoteLog.debug(TAG, "Auto bill not open, isAutoBillOpen=" +
                                    isAutoBillOpen + ", isMmsOpen=" + isNotesOpen);
                        }
                        break;
                    case "73001":
                    case "73002":
                    case "73004":
                    case "73005":
                    case "73006":
                    case "73010":
                    case "100001":
                    case "100002":
                        isAutoBillOpen = AutoBillUtils.isAutoAccountChecked(appContext);
                        isNotesOpen = AutoBillUtils.isSourceOn(appContext, 1);
                        if (isAutoBillOpen && isNotesOpen) {
                            insertBillRecord(json);
                        } else {
                            NoteLog.debug(TAG, "Auto bill not open, isAutoBillOpen=" +
                                    isAutoBillOpen + ", isAlipayOpen=" + isNotesOpen);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            NoteLog.debug(TAG, "---insertBill FAILED!!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * 去重处理
     */
    private void insertBillRecord(JSONObject json) {
        NoteLog.debug(TAG, "<isNeedDeduplicated>");
        // Every callback is empty, so the result of the query is never observed here.
        BillQueryListener billQueryListener = new BillQueryListener() {
            @Override
            public void onCodeChanged(int codeType) {
            }

            @Override
            public void onCursorLoaded(Cursor cursor) {
            }

            @Override
            public void onMapLoaded(HashMap<String, String> map) {
            }

            @Override
            public void onFlagAndName(boolean b, String result, long isRepeat) {
            }
        };
        // Deduplication and insertion are left to BillQueryTask, which receives the JSON and the
        // constant 11; this method returns as soon as startQuery is called.
        new BillQueryTask(appContext, billQueryListener, json, 11).startQuery();
    }

    /**
     * 钱包账单自动记账
     */
    private void insertWalletBill(String walletParseResult) {
        // A null extra returns before any parsing is done.
        if (null == walletParseResult) {
            return;
        }
        try {
            //数据格式化处理
            String jsonStr = StaticUtils.extractBraceContent(walletParseResult);
            JSONObject json = new JSONObject(jsonStr);
            // Unlike insertBill, any scene id is accepted here; only the auto-account switch and
            // source 4 are checked.
            if (json.has("title_num")) {
                String sceneId = json.getString("title_num");
                NoteLog.debug(TAG, "<insertWalletBill> sceneId=" + sceneId);
                boolean autoBillOpen = AutoBillUtils.isAutoAccountChecked(appContext);
                boolean walletSource = AutoBillUtils.isSourceOn(appContext, 4);
                if (autoBillOpen && walletSource) {
                    insertBillRecord(json);
                } else {
                    NoteLog.debug(TAG, "Auto bill not open, isAutoBillOpen= " + autoBillOpen + ", isWalletSourceOpen= " + walletSource);
                }
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "<insertWalletBill> FAILED!!", e);
        }
    }

}
