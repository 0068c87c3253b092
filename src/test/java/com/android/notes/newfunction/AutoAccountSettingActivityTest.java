/*
 * Builds the bill settings screen at a fixed phone size with billing allowed and automatic bills
 * on. It walks the function list's view tree and compares the visible non-empty texts, in tree
 * order, with an exact list, so an extra, missing or reordered label fails the test.
 */
package com.android.notes.newfunction;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.DisplayUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The bill keeping settings with bills on: its rows show their titles and descriptions, and nothing else. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-mdpi")
public class AutoAccountSettingActivityTest {

    private static void collect(View view, List<String> texts) {
        // isShown needs the view and all of its parents to be visible, so texts inside hidden rows
        // are left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @After
    public void tearDown() {
        // The flag is static, so it is reset here or later tests in the same process would still
        // see billing allowed.
        DisplayUtils.sBillingAllowed = false;
    }

    @Test
    public void theRowsShowOnlyTheirOwnTexts() {
        DisplayUtils.sBillingAllowed = true;
        // Turns automatic bills on before the page is built.
        BillUtils.setAutoBillOpen(true);
        AutoAccountSettingActivity page = Robolectric.buildActivity(AutoAccountSettingActivity.class).setup().get();
        // Idles so the layout work posted during setup fills the list before it is read.
        ShadowLooper.idleMainLooper();

        List<String> texts = new ArrayList<>();
        collect(page.findViewById(R.id.function_list), texts);
        assertEquals(List.of("Keep track of your bills in Notes", "Bill keeping", "Smart bills", "Automatic bills",
                "Records bills from payment text messages.", "Text messages",
                "Records bills from the payment notifications of other apps.", "Alipay",
                "Records bills from payments made in chat apps.", "WeChat Pay"), texts);
    }
}
