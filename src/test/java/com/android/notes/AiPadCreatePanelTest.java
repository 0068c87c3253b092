/*
 * Robolectric tests of the tablet AI creation panel. The first builds a new note with a selection
 * and attaches a sheet plus a tablet panel built apart from it. It hands the panel to the sheet's
 * controller, sends an instruction to a WebSocket MockWebServer and polls until panel state 3. It
 * then checks the note text and the input panel. The second counts onExitClick through a proxy
 * callback when the close button is clicked.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;

import com.android.notes.noteseditor.EditorActions;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.RichEditorSheet;
import com.android.notes.widget.ai.AIPadCreatePanel;
import com.evmerel.account.base.BBKAccountManager;

import java.lang.reflect.Proxy;
import java.time.Duration;

import aicreation.AICreateActionCallback;
import aicreation.AICreationPanelController;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tablet's AI creation panel, run by the editor sheet's controller: the instruction typed in
 * it goes to the copilot server (a MockWebServer named by sys.copilot_ws_host) with the note's
 * selected text, the streamed answer takes the selection's place in the note, and the panel then
 * shows its follow-up box.
 */
@RunWith(RobolectricTestRunner.class)
public class AiPadCreatePanelTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void acceptTheFirstClick() {
        // Resetting the static click time before each test keeps a tap close to an earlier test's
        // last tap from being dropped as a double tap.
        ReflectionHelpers.setStaticField(StaticUtils.class, "lastClickTime", -1L);
    }

    @After
    public void tearDown() throws Exception {
        chat.AiChatManager.Holder.INSTANCE.getGptKit().unregisterListener();
        server.shutdown();
        SystemProperties.set("sys.copilot_ws_host", "");
    }

    @Test
    public void theStreamedAnswerGoesIntoTheNote() throws Exception {
        // Each request gets two frames under the same request id: first "Hi ", then the prompt
        // with newlines as | and the end flag set.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject request = new JSONObject(text);
                    String prompt = request.getJSONObject("data").getString("text");
                    String reply = "{\"main_type\":\"data\",\"subs_type\":\"writing\",\"request_id\":\"" + request.optString("request_id") + "\",\"data\":{\"text\":\"%s\"}%s}";
                    webSocket.send(String.format(reply, "Hi ", ""));
                    webSocket.send(String.format(reply, prompt.replace("\n", "|"), ",\"multi_task_end\":true"));
                } catch (Exception e) {
                    // Input that is not the expected JSON closes the socket with code 1011, so the
                    // wait loop runs out and the state check fails.
                    webSocket.close(1011, e.getMessage());
                }
            }
        }));
        server.start();
        SystemProperties.set("sys.copilot_ws_host", "ws://" + server.getHostName() + ":" + server.getPort());
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Marks the active network as having internet, so connectivity checks see the device as
        // online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        NotesHomeTest.freshDatabase();
        NotesBaseApplication notes = NotesBaseApplication.getInstance();
        BBKAccountManager.getInstance(notes).accountLogin(notes.getPackageName(), notes.getPackageName(), "1", notes);
        notes.initAccountManager();

        Intent intent = new Intent(app, EditNote.class).setAction(EditorActions.actionAdd)
                .putExtra("isFromNewNote", true).putExtra("folderid", 0L);
        EditNote editor = Robolectric.buildActivity(EditNote.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinedEditText note = editor.findViewById(R.id.line_edit_text);
        note.setText("Dear team, hi there. Bye.");
        // Offsets 11 to 20 select "hi there.". With the instruction "Greet", the echoed prompt
        // makes the answer "Hi Greet|hi there.", and that answer replaces the selection.
        note.setSelection(11, 20);
        RichEditorSheet sheet = new RichEditorSheet(editor, null);
        // Both views are made in code, so onFinishInflate is called by reflection on each to set
        // up its children.
        ReflectionHelpers.callInstanceMethod(sheet, "onFinishInflate");
        ViewGroup content = editor.findViewById(android.R.id.content);
        content.addView(sheet);
        sheet.setContentEditText(note);
        AIPadCreatePanel panel = new AIPadCreatePanel(editor, null);
        ReflectionHelpers.callInstanceMethod(panel, "onFinishInflate");
        content.addView(panel);
        AICreationPanelController controller = sheet.getAICreationPanelController();
        // The panel is joined to the sheet's controller before its state is set and before any
        // click.
        controller.initPanel(editor, panel);
        // Puts the panel in state 0, then the one-second idle lets its posted work run.
        panel.onStateChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        panel.getInstructionEditText().setText("Greet");
        panel.findViewById(R.id.start_button).performClick();
        // Up to 200 rounds of a 20 ms sleep and a 100 ms looper advance, ending once the state is
        // 3.
        for (int i = 0; i < 200 && panel.getPanelState() != 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(3, panel.getPanelState());
        // The server echoed the prompt: the instruction, then the selected text as its quote.
        assertEquals("Dear team, Hi Greet|hi there. Bye.", note.getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.input_panel).getVisibility());
    }

    @Test
    public void theCloseButtonLeavesThePanel() {
        EditNote editor = Robolectric.buildActivity(EditNote.class, new Intent(RuntimeEnvironment.getApplication(), EditNote.class)
                .setAction(EditorActions.actionAdd).putExtra("isFromNewNote", true).putExtra("folderid", 0L)).setup().get();
        NotesBaseApplication.getInstance().initAccountManager();
        AIPadCreatePanel panel = new AIPadCreatePanel(editor, null);
        ReflectionHelpers.callInstanceMethod(panel, "onFinishInflate");
        int[] exits = new int[1];
        // A proxy counts onExitClick and answers false for boolean methods and null for the rest.
        panel.setActionCallback((AICreateActionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AICreateActionCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onExitClick")) {
                        exits[0]++;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        panel.findViewById(R.id.close_button).performClick();
        // One click must report exactly one exit.
        assertEquals(1, exits[0]);
    }
}
