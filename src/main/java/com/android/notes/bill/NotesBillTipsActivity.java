package com.android.notes.bill;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.android.notes.R;

/**
 * Started when the account is removed: tells the user that the bills kept on this device no
 * longer sync with that account. The screen itself is see-through; it closes with the tip.
 */
public class NotesBillTipsActivity extends Activity {
    private AlertDialog tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipsDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.bill_account_removed_tips)
                .setPositiveButton(R.string.bill_know, null)
                .create();
        tipsDialog.setOnDismissListener(dialog -> finish());
        tipsDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        super.onDestroy();
    }
}
