package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * E3, from the Messages app: an express SMS opens the editor with a reminder one hour after the
 * pick-up time; a bill SMS without its source opens the wallet's bill editor with the amount
 * stripped of its separators.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsHandlerActivityTest {

    private static Intent startedBy(Intent intent) {
        SmsHandlerActivity activity = Robolectric.buildActivity(SmsHandlerActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anExpressSmsOpensTheEditorWithAReminderAnHourLater() {
        Intent intent = new Intent().putExtra("data_type", 2).putExtra("content", "Parcel 8812 at the gate")
                .putExtra("tips_time", 1_700_000_000_000L).putExtra("come_from", "com.android.mms");

        Intent started = startedBy(intent);
        assertEquals(EditWidget.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("operation", 0));
        assertEquals("Parcel 8812 at the gate", started.getStringExtra("content"));
        assertEquals(1_700_000_000_000L + 3_600_000L, started.getLongExtra("tips_time", 0));
    }

    @Test
    public void aBillSmsWithoutItsSourceOpensTheWalletsBillEditor() {
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.vivo.wallet";
        wallet.applicationInfo = new ApplicationInfo();
        wallet.applicationInfo.packageName = "com.vivo.wallet";
        wallet.applicationInfo.metaData = new Bundle();
        wallet.applicationInfo.metaData.putInt("wallet_support_bill", 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        Intent intent = new Intent().putExtra("data_type", 1).putExtra("currency_data", "1,234.50")
                .putExtra("currency_unit", "元").putExtra("create_time", 1_700_000_000_000L);

        Uri data = startedBy(intent).getData();
        assertEquals("/bookkeep/bill_edit_activity", data.getPath());
        assertEquals("1234.5", data.getQueryParameter("currency_data"));
        assertEquals("-1", data.getQueryParameter("detail_id"));
    }
}
