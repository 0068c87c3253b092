/*
 * Initialises the kit, registers a listener that logs each callback as text, then binds
 * GptKitService through Robolectric and sends it two Bundles through a Messenger, as the agent app
 * would. The first Bundle is an answer body with multi_task_end true, the second an app-permission
 * notice. The test checks the logged order: result, end, then event.
 */
package com.vivo.ai.gpt.kit.core.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.vivo.ai.gpt.kit.core.GPTKit;
import com.vivo.ai.gpt.kit.core.IChatListener;
import com.vivo.ai.gpt.kit.websocket.bean.constant.EventConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The agent app binds GptKitService and sends its task responses through the messenger: an answer
 * reaches the chat listener (with its end), the app-permission notice arrives as an event.
 */
@RunWith(RobolectricTestRunner.class)
public class GptKitServiceTest {
    /**
     * Filled by the listener from setUp and read by the test. JUnit makes a new instance for each
     * test, so the list starts empty.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // init comes before getWebSocket so that the listener registers on the initialised kit.
        GPTKit.init(RuntimeEnvironment.getApplication(), new HashMap<>());
        GPTKit.getWebSocket().registerListener(new IChatListener() {
            @Override
            public void onChatResult(String resultJson) {
                heard.add("result:" + resultJson);
            }

            @Override
            public void onEnd() {
                heard.add("end");
            }

            @Override
            public void onReceiveEvent(EventConstant.ServerToClient event, String jsonStr) {
                heard.add(event + ":" + jsonStr);
            }
        });
    }

    @Test
    public void theAgentsMessagesReachTheChatListener() throws Exception {
        GptKitService service = Robolectric.buildService(GptKitService.class).create().get();
        // onBind with an empty Intent returns the binder that the Messenger sends through.
        Messenger messenger = new Messenger(service.onBind(new Intent()));

        Bundle answer = new Bundle();
        // With multi_task_end true, the same message is expected to give the result and then
        // onEnd.
        answer.putString("body", "{\"request_id\":\"r1\",\"multi_task_end\":true}");
        messenger.send(message(answer));
        Bundle notice = new Bundle();
        notice.putString("from", "Auth");
        // from and op together pick the permission notice.
        notice.putString("op", "auth_notify-app-permission");
        // This JSON is expected back unchanged as the event's payload.
        notice.putString("auth_permission_params", "{\"app\":\"notes\"}");
        messenger.send(message(notice));
        // Delivery is queued on the main looper, and idle runs both messages in order before the
        // asserts read the list.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("result:{\"request_id\":\"r1\",\"multi_task_end\":true}", heard.get(0));
        assertEquals("end", heard.get(1));
        // The notice arrives as event NOTIFY_APP_AUTH_Permission, with its params as the JSON
        // string.
        assertEquals("NOTIFY_APP_AUTH_Permission:{\"app\":\"notes\"}", heard.get(2));
    }

    private static Message message(Bundle data) {
        // Only the data Bundle is set, and what and the other fields keep their defaults from the
        // pool.
        Message message = Message.obtain();
        message.setData(data);
        return message;
    }
}
