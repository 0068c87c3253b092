/*
 * Registers two connect listeners on the DataManager singleton, where the first unregisters itself
 * inside onConnected. It then re-initialises the manager and idles the main looper. The second
 * listener must still be told, with true, so removing one listener during notification must not
 * skip the next.
 */
package com.vivo.dcs.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dcsconnect.ServerConnectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void aListenerThatUnregistersItselfOnConnectLetsTheNextOneBeTold() {
        DataManager manager = DataManager.getInstance();
        boolean[] told = new boolean[1];
        ServerConnectListener once = new ServerConnectListener() {
            @Override
            public void onConnected(boolean connectResult) {
                manager.unRegisterConnectListener(this);
            }
        };
        ServerConnectListener next = connectResult -> told[0] = connectResult;
        manager.registerConnectListener(once);
        manager.registerConnectListener(next);
        try {
            // Releasing first means the following init starts a new connection, which notifies the
            // listeners registered above.
            manager.release();
            manager.init(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            manager.unRegisterConnectListener(next);
            manager.release();
        }
        assertTrue(told[0]);
    }
}
