/*
 * Routes an incoming SMS-derived request to the matching screen and then closes itself, with no UI
 * of its own. onCreate passes the launch intent to handleIntent, which reads the extras into
 * fields and branches on data_type. Type 1 (bill) either opens the wallet home, the notes home,
 * the wallet bill-edit page, or runs an asynchronous bill query that opens the bill list on
 * success and bill-edit on failure. Type 2 opens the note editor with the message content and a
 * reminder time. The jump helpers read the fields, so handleIntent must fill them before calling
 * any helper.
 */
package com.android.notes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.notes.notesbill.BillQueryListener;
import com.android.notes.notesbill.BillQueryTask;
import com.android.notes.notesbill.JumpWalletUtils;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.StaticUtils;

import java.util.HashMap;

public class SmsHandlerActivity extends Activity {
    private String content;
    private String comeFrom;
    /**
     * Reminder time in milliseconds for type 2 data; shifted one hour later before it reaches the
     * editor.
     */
    private long tipsTime;
    private int dataType;
    private double currencyData;
    private String currencyUnit;
    private long createTime;
    /**
     * Stays -1 when the intent has no detail_id, and that -1 is then sent as-is in the bill-edit
     * query string.
     */
    private long detailId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteLog.d("SmsHandlerActivity", "onCreate");
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras nothing is routed and finish is never called here, so the activity stays
        // open.
        if (bundle == null) {
            return;
        }
        // A missing data_type reads as 0 and ends in the final else branch, which finishes the
        // activity.
        dataType = bundle.getInt("data_type");
        NoteLog.d("SmsHandlerActivity", "mSmsType:" + dataType);

        if (1 == dataType) {
            // The bill flow runs only when no bill exists yet or the notes home has already been
            // entered; otherwise the user is sent to the notes home first.
            if (BillUtils.isBillEmpty() || BillUtils.getHasEnterNote67()) {
                //处理账单类型的短信

                 /*wallet不支持账单功能时，跳转至wallet首页*/
                 boolean isWalletSupport = BillUtils.isWalletSupportBill();
                 if(!isWalletSupport) {
                     JumpWalletUtils.jumpToWalletHome(this, bundle);
                     // The activity finishes only when the wallet package is installed; otherwise
                     // it returns still open.
                     if (StaticUtils.isPackageInstalled("com.vivo.wallet")) {
                         finish();
                     }
                     return;
                 }

                String currencyString = bundle.getString("currency_data");
                // Separators are removed first so the amount text can be parsed as a double.
                currencyString = BillUtils.removeCurrencySeparators(currencyString);
                // Read from getIntent() rather than the bundle; both come from the same launch
                // intent.
                detailId = getIntent().getLongExtra("detail_id", -1);
                currencyData = StaticUtils.parseDoubleSafe(currencyString);

                currencyUnit = bundle.getString("currency_unit");
                createTime = bundle.getLong("create_time");
                comeFrom = bundle.getString("come_from");
                // Without a creation time or source there is nothing to match against, so the
                // query is skipped and the user edits the bill by hand.
                if (createTime == 0 || TextUtils.isEmpty(comeFrom)) {
                    NoteLog.d("SmsHandlerActivity", "sms incomplete bill data");
                    jumpToBillEdit();
                } else {
                    boolean isAiEngineAvailable = bundle.getBoolean("isAiEngineAvailable");
                    NoteLog.d("SmsHandlerActivity", "isAiEngineAvailable: " + isAiEngineAvailable);
                    if (isAiEngineAvailable) {
                        boolean isAutoBill = PropertyUtils.isAutoBillEnabled(this);
                        NoteLog.d("SmsHandlerActivity", "isAutoBill: " + isAutoBill);
                        if (isAutoBill) {
                            // Finishing is left to the query callbacks, so the activity stays
                            // alive until the query reports back.
                            queryBillThenJump();
                        } else {
                            jumpToBillEdit();
                        }
                    } else {
                        jumpToBillEdit();
                    }
                }
            } else {
                //第一次进入记事，跳转到记事首页
                NoteLog.d("SmsHandlerActivity", "first enter note, jump to Note home page");
                Intent actIntent = new Intent(this, Notes.class);
                actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(actIntent);
                finish();
            }
        }else if (2 == dataType) {
            content = bundle.getString("content");
            tipsTime = bundle.getLong("tips_time");
            comeFrom = bundle.getString("come_from");
            // Both branches open the editor; only complete data gets the time shift, so incomplete
            // data passes its fields through unchanged, possibly null or 0.
            if (TextUtils.isEmpty(content) || tipsTime == 0 || TextUtils.isEmpty(comeFrom)) {
                NoteLog.d("SmsHandlerActivity", "sms incomplete express data");
                openEditWidget();
            } else {
                // Adds 60*1000*60 = 3,600,000 ms (one hour), e.g. 1,000,000 becomes 4,600,000; the
                // product fits in an int before widening to long.
                tipsTime += 60*1000*60;
                openEditWidget();
            }
        } else {
            NoteLog.d("SmsHandlerActivity", "sms data type error");
            finish();
        }
    }

    /**
     * Starts the editor in add mode in a new task, passing content, tips_time and come_from
     * exactly as handleIntent left them, then finishes.
     */
    private void openEditWidget() {
        Intent in = new Intent();
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.setClass(this, EditWidget.class);
        in.setAction(EditorActions.actionAdd);
        in.putExtra("content", content);
        in.putExtra("tips_time", tipsTime);
        in.putExtra("come_from", comeFrom);
        in.putExtra("operation", 5);
        this.startActivity(in);
        finish();
    }

    /**
     * Builds a wallet-scheme deep link to the bill-edit page carrying every parsed field, e.g.
     * currencyData 12.5 is sent as "12.5" and a missing detail_id as "-1".
     */
    private void jumpToBillEdit() {
        NoteLog.d("SmsHandlerActivity", "<toBillEditActivity>");
        Intent intent = new Intent();
        Uri.Builder billBuilder = new Uri.Builder();
        billBuilder.scheme("vivowallet");
        billBuilder.authority("com.vivo.wallet");
        billBuilder.path("/bookkeep/bill_edit_activity");
        billBuilder.appendQueryParameter("source", "note");
        billBuilder.appendQueryParameter("page", "note");
        billBuilder.appendQueryParameter("f_spm", "29_3_2_110_189_20200915");
        billBuilder.appendQueryParameter("detail_id", String.valueOf(detailId));
        billBuilder.appendQueryParameter("currency_data", String.valueOf(currencyData));
        billBuilder.appendQueryParameter("currency_unit", currencyUnit);
        billBuilder.appendQueryParameter("create_time", String.valueOf(createTime));
        billBuilder.appendQueryParameter("come_from", comeFrom);
        intent.setData(billBuilder.build());
        startActivity(intent);
        finish();
    }

    /**
     * Opens the wallet bill-list page instead, sending only amount and creation time plus
     * isSmsCreateBill=true to mark the bill as created from an SMS.
     */
    private void jumpToBillDetail() {
        NoteLog.d("SmsHandlerActivity", "<toBillDetailActivity>");
        Intent intent = new Intent();
        Uri.Builder billBuilder = new Uri.Builder();
        billBuilder.scheme("vivowallet");
        billBuilder.authority("com.vivo.wallet");
        billBuilder.path("/bookkeep/bill_list_activity");
        billBuilder.appendQueryParameter("source", "note");
        billBuilder.appendQueryParameter("page", "note");
        billBuilder.appendQueryParameter("f_spm", "29_3_2_110_182_20200909");
        billBuilder.appendQueryParameter("currency_data", String.valueOf(currencyData));
        billBuilder.appendQueryParameter("create_time", String.valueOf(createTime));
        billBuilder.appendQueryParameter("isSmsCreateBill", "true");
        intent.setData(billBuilder.build());
        startActivity(intent);
        finish();
    }

    /**
     * Asks BillQueryTask for a bill matching createTime and currencyData; a loaded cursor leads to
     * the bill list, a reported code leads to bill-edit, and the map and flag callbacks do
     * nothing.
     */
    private void queryBillThenJump() {
        new BillQueryTask(this, new BillQueryListener() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                NoteLog.d("SmsHandlerActivity", "bill_from_other_module query success");
                jumpToBillDetail();
            }

            @Override
            public void onCodeChanged(int code) {
                NoteLog.d("SmsHandlerActivity", "bill_from_other_module query fail, cursor is null or empty");
                jumpToBillEdit();
            }

            @Override
            public void onMapLoaded(HashMap<String, String> map) {

            }

            @Override
            public void onFlagAndName(boolean isCloseAccountsToday, String firstName, long modify_datetime) {

            }
        }, createTime, currencyData, 13).startQuery();
    }
}
