package com.vivo.penengine.common.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The pen engine's toast: a caller waiting for it to hide, as the screen colour picker does
 * before it closes, hears that it hid.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void callerHearsTheToastHide() {
        boolean[] hidden = {false};
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "restricted", new ToastUtil.ToastCallback() {
            @Override
            public void onToastShown() {
            }

            @Override
            public void onToastHidden() {
                hidden[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(hidden[0]);
    }
}
