/*
 * Checks that a remote TaskClient stamps the moderation header on each request it sends, not only
 * the first. Two fresh requests are sent in turn, and the second must carry moderationType
 * NO_MODERATION.
 */
package com.vivo.ai.gptagent.taskmanager.client;

import static org.junit.Assert.assertEquals;

import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskClientTest {

    @Test
    public void everySendCarriesTheBuildersModeration() {
        ITaskClient client = new TaskClient.Builder().with(RuntimeEnvironment.getApplication())
                .type(TaskClient.Type.Remote).build();
        TaskRequest first = new TaskRequest.Builder().build();
        TaskRequest second = new TaskRequest.Builder().build();
        client.send(first);
        client.send(second);
        // The second request is checked because a header set only on the first send would leave it
        // without one.
        assertEquals("NO_MODERATION", second.getExtendHeadParams().get("moderationType"));
    }
}
