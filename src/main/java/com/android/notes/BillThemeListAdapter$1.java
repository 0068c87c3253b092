package com.android.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.notes.bill.BillThemeListActivity;
import com.android.notes.setting.NotificationManagerSettingActivity;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;

/**
 * Click handler for the tips header. openSyncText and syncTipsHeaderView open the notification
 * settings, cancelTipsImage asks whether to turn on the daily bill alarm, and other views are
 * ignored. adapter.context must be a BillThemeListActivity.
 */
class BillThemeListAdapter$1 implements View.OnClickListener {
   private AlertDialog dialog;
   final BillThemeListAdapter adapter;
   final BillThemeListAdapter.TipsViewHolder tipsHolder;

   BillThemeListAdapter$1(BillThemeListAdapter adapter, BillThemeListAdapter.TipsViewHolder tipsHolder) {
      this.adapter = adapter;
      this.tipsHolder = tipsHolder;
   }

   public void onClick(View view) {
      if (view != this.tipsHolder.openSyncText && view != this.tipsHolder.syncTipsHeaderView) {
         if (view == this.tipsHolder.cancelTipsImage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context);
            builder.setTitle(R.string.tips).setMessage(R.string.dialog_open_bill_daily_alarm).setPositiveButton(R.string.dialog_del_OK, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialogInterface, int which) {
                  // With notifications off, the alarm is not turned on; the user is asked to
                  // enable them and the tips stay visible. The previous dialog is handed to
                  // createOpenNotificationDialog() and replaced by its result.
                  if (!StaticUtils.areNotificationsEnabled("com.android.notes")) {
                     Logger.debug("BillThemeListAdapter", "notification is close!");

                     BillThemeListAdapter$1.this.dialog = NotesUtils.createOpenNotificationDialog(BillThemeListAdapter$1.this.adapter.context, BillThemeListAdapter$1.this.dialog);
                     if (BillThemeListAdapter$1.this.dialog != null) {
                        BillThemeListAdapter$1.this.dialog.setCanceledOnTouchOutside(true);
                        if (BillThemeListAdapter$1.this.adapter.isActivityAlive()) {
                           BillThemeListAdapter$1.this.dialog.show();
                           BillUtils.setAutoBillEverOpened(true);
                        }
                     }
                  } else {
                     // Turns the alarm on, then collapses the tips and stores that they are not
                     // shown again.
                     BillThemeListAdapter$1.this.adapter.setDailyAlarmChecked(true);
                     BillThemeListAdapter$1.this.tipsHolder.collapseTips();
                     ((BillThemeListActivity)BillThemeListAdapter$1.this.adapter.context).animateTopBgAlpha();
                     BillUtils.setThemeListBillDailyAlarmTipsShow(false);
                  }

               }
            }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialogInterface, int which) {
                  // Declining also hides the tips for good, without turning the alarm on.
                  dialogInterface.dismiss();
                  BillThemeListAdapter$1.this.tipsHolder.collapseTips();
                  ((BillThemeListActivity)BillThemeListAdapter$1.this.adapter.context).animateTopBgAlpha();
                  BillUtils.setThemeListBillDailyAlarmTipsShow(false);
               }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            if (this.adapter.isActivityAlive()) {
               alertDialog.show();
            }
         }
      } else {
         Logger.info("BillThemeListAdapter", "click daily bill alarm guide");

         Intent intent = new Intent(this.adapter.context, NotificationManagerSettingActivity.class);
         intent.putExtra("extra_is_daily_alarm_key", true);
         intent.addFlags(268435456);
         this.adapter.context.startActivity(intent);
      }

   }
}
