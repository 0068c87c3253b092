/*
 * Handles account broadcasts for data cleaning. When an account is removed and no account is
 * signed in, it passes the removed openid to DataCleanManager and records the logged-out state.
 * After a successful login it tells the manager, sets the pending flag if tasks are waiting, and
 * starts DataCleanService with ACTION_START_CLEAN when the manager says a clean should begin. A
 * retry broadcast either shows a barrier toast or starts the service with ACTION_RETRY_TASK.
 */
package com.android.notes.accountclean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.notes.R;
import com.android.notes.accountclean.service.DataCleanService;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.evmerel.account.base.BBKAccountManager;
import com.vivo.camerascan.utils.ToastUtils;

import account.AccountLoginHelper;

import manager.DataCleanManager;

public class AccountBroadcastReceiver extends BroadcastReceiver {
    private static final String DTAG = "DataCleanAccountBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils2.debug(DTAG, "action = " + action);
        // The isLogin check means a removal broadcast is acted on only once no account is signed
        // in.
        if ("com.evmerel.account.action.ACCOUNT_REMOVED".equals(action) && !BBKAccountManager.getInstance(context).isLogin()) {
            String loggedOutOpenId = BundleUtils.getStringExtra(intent,"openid", "");
            LogUtils2.debug(DTAG,"removedOpenId.");
            // If the intent has no openid or an empty one, the last stored account openid is used
            // instead.
            if (TextUtils.isEmpty(loggedOutOpenId)) {
                loggedOutOpenId = NotesUtils.getLastAccountOpenId();
                LogUtils2.debug(DTAG, "removedOpenId is empty. getLastAccountOpenid.");
            }
            DataCleanManager.getInstance(context).onAccountRemoved(loggedOutOpenId);
            NotesUtils.setLoginState(false);
        } else if ("com.evmerel.account.action.LOGIN_SUCESS".equals(action) && BBKAccountManager.getInstance(context).isLogin()) {
            String openId = AccountLoginHelper.getInstance().getOpenId();
            LogUtils2.debug(DTAG, "ACCOUNT_LOGIN.");
            DataCleanManager.getInstance(context).onAccountLogin(openId);

            if (DataCleanManager.getInstance(context).hasPendingTasks()) {
                NotesUtils.setCleanPendingFlag(true);
            }

            // 启动数据清理。
            if (DataCleanManager.getInstance(context).shouldStartClean()) {
                // The clean times are reset to 0 and the openid is recorded before the service
                // starts, so the new run starts from a clean record.
                NotesUtils.setCleanStartTime(0L);
                NotesUtils.setCleanEndTime(0L);
                NotesUtils.setCleanOpenId(openId);

                Intent startIntent = new Intent(context, DataCleanService.class);
                startIntent.setAction("ACTION_START_CLEAN");
                // A service started this way must call startForeground soon, which
                // DataCleanService does in onCreate.
                context.startForegroundService(startIntent);
            }

        } else if ("com.android.notes.RETRY_DATA_CLEAN".equals(action)) {

            if (NotesUtils.isCleanBarrierActive()) {
                ToastUtils.INSTANCE.showToast(context.getString(R.string.data_clean_barrier), 1);
            } else {
                Intent startIntent = new Intent(context, DataCleanService.class);
                startIntent.setAction("ACTION_RETRY_TASK");
                context.startForegroundService(startIntent);
            }
        }
    }
}
