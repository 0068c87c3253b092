package com.vivo.ai.gpt.kit.core.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.ai.gpt.kit.core.GPTKit;
import com.vivo.ai.gpt.kit.core.IChatListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The agent app's CONNECTION broadcast, aimed at this app, hands its task response to the kit; an
 * error code reaches the chat listener as an error, and a broadcast without a package is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class GptAgentBroadReceiverTest {

    @Test
    public void aBroadcastToThisAppReachesTheChatListener() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        GPTKit.init(app, new HashMap<>());
        GPTKit.getWebSocket().registerListener(new IChatListener() {
            @Override
            public void onChatError(int code, String requestId, String message) {
                heard.add(code + ":" + requestId);
            }
        });
        Bundle data = new Bundle();
        data.putInt("code", 503);
        data.putString("body", "{\"request_id\":\"r7\"}");

        Intent unaddressed = new Intent(GptAgentBroadReceiver.ACTION).putExtra("data", data);
        app.sendBroadcast(unaddressed);
        app.sendBroadcast(new Intent(unaddressed).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertEquals("503:r7", heard.get(0));
    }
}
