/*
 * Robolectric tests of the editor sheet's AI creation panel. The first runs the whole round trip
 * against a MockWebServer speaking WebSocket: it marks the network online, logs in, opens a new
 * note with a selection and attaches a sheet by hand. It then sends an instruction, polls until
 * panel state 3, sends a follow-up and taps keep. The second swaps in a proxy callback and counts
 * onStartClick, to check that one Enter key press starts one request. Tear-down unregisters the
 * chat listener, stops the server and clears the host property, because these outlive a test.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.android.notes.noteseditor.EditorActions;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.RichEditorSheet;
import com.android.notes.widget.ai.AICreatePanel;
import com.torviria.widget.edittext.VEditText;
import com.evmerel.account.base.BBKAccountManager;

import java.lang.reflect.Proxy;
import java.time.Duration;

import aicreation.AICreateActionCallback;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/**
 * N1 in the editor's sheet: the AI creation panel sends the typed instruction with the note's
 * selected text to the copilot server (a MockWebServer named by sys.copilot_ws_host); the streamed
 * answer takes the selection's place in the note, a follow-up replaces the answer, and "keep"
 * closes the panel with it there.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCreatePanelTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        chat.AiChatManager.Holder.INSTANCE.getGptKit().unregisterListener();
        server.shutdown();
        SystemProperties.set("sys.copilot_ws_host", "");
    }

    @Test
    public void theStreamedAnswerReplacesTheSelectionInTheNote() throws Exception {
        // The fake server answers each request with two frames under the request's own id: first
        // the chunk "Hello, ", then the prompt itself, with newlines turned into | and the end
        // flag set. The note therefore shows exactly what was sent.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject request = new JSONObject(text);
                    String prompt = request.getJSONObject("data").getString("text");
                    // The two %s slots take the text chunk and, for the last frame only, the extra
                    // multi_task_end field. The request_id is copied from the incoming request.
                    String reply = "{\"main_type\":\"data\",\"subs_type\":\"writing\",\"request_id\":\"" + request.optString("request_id") + "\",\"data\":{\"text\":\"%s\"}%s}";
                    webSocket.send(String.format(reply, "Hello, ", ""));
                    webSocket.send(String.format(reply, prompt.replace("\n", "|"), ",\"multi_task_end\":true"));
                } catch (Exception e) {
                    // A request that is not the expected JSON closes the socket with code 1011, so
                    // the wait loop runs out and the state assertion fails.
                    webSocket.close(1011, e.getMessage());
                }
            }
        }));
        server.start();
        SystemProperties.set("sys.copilot_ws_host", "ws://" + server.getHostName() + ":" + server.getPort());
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the active network the internet capability, so connectivity checks see the device
        // as online.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        NotesHomeTest.freshDatabase();
        NotesBaseApplication notes = NotesBaseApplication.getInstance();
        BBKAccountManager.getInstance(notes).accountLogin(notes.getPackageName(), notes.getPackageName(), "1", notes);
        // initAccountManager follows the login, so the application takes up the account that just
        // signed in.
        notes.initAccountManager();

        // An earlier test's last tap, on the same virtual clock, must not make the send tap a double tap.
        ReflectionHelpers.setStaticField(StaticUtils.class, "lastClickTime", -1L);
        // As the home opens a new note (Notes.startNormalEditNote).
        Intent intent = new Intent(app, EditNote.class).setAction(EditorActions.actionAdd)
                .putExtra("isFromNewNote", true).putExtra("folderid", 0L);
        EditNote editor = Robolectric.buildActivity(EditNote.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinedEditText note = editor.findViewById(R.id.line_edit_text);
        note.setText("Dear team, hi there. Bye.");
        // Offsets 11 to 20 select "hi there." in "Dear team, hi there. Bye.". The prompt becomes
        // "Greet warmly" plus that quote, so the answer "Hello, Greet warmly|hi there." replaces
        // it.
        note.setSelection(11, 20);
        // The sheet is built in code rather than inflated from a layout, so onFinishInflate is
        // called by reflection to set up its child views.
        RichEditorSheet sheet = new RichEditorSheet(editor, null);
        ReflectionHelpers.callInstanceMethod(sheet, "onFinishInflate");
        ((ViewGroup) editor.findViewById(android.R.id.content)).addView(sheet);
        sheet.setContentEditText(note);
        // A keyboard proxy that does nothing and reports the keyboard as hidden, so opening the
        // panel does not rely on a real soft keyboard.
        sheet.setInputSoftProxyCallback(new RichEditorSheet.InputSoftCallback() {
            public boolean isShowing() {
                return false;
            }

            public void showInputSoft(boolean b, int closeType) {
            }

            public void hideInputSoft() {
            }

            public void restoreInputSoft() {
            }

            public void hideInputSoftWithType(boolean b, int closeType) {
            }
        });
        AICreatePanel panel = sheet.getAICreatePanel();
        sheet.openAICreatePanel();
        // Advances the looper one virtual second so the posted layout and opening work finish
        // before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The panel opens at the foot of the page, under the title row and the note's text.
        int[] noteAt = new int[2];
        int[] panelAt = new int[2];
        note.getLocationInWindow(noteAt);
        panel.getLocationInWindow(panelAt);
        // Index 1 is the y coordinate, so the panel's top must sit at or below the note's bottom
        // edge.
        assertTrue(panelAt[1] >= noteAt[1] + note.getHeight());

        panel.getInstructionEditText().setText("Greet warmly");
        panel.findViewById(R.id.send_icon).performClick();
        // Polls up to 200 rounds until the panel reaches state 3, the state this test takes as a
        // finished answer. Each round sleeps 20 ms for the socket threads and advances the looper
        // 100 ms.
        for (int i = 0; i < 200 && panel.getPanelState() != 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(3, panel.getPanelState());
        // The server echoed the prompt: the instruction, then the selected text as its quote.
        assertEquals("Dear team, Hello, Greet warmly|hi there. Bye.", note.getText().toString());

        // A follow-up from the second box quotes the answer and replaces it.
        VEditText followUp = panel.findViewById(R.id.id_second_edit_text);
        followUp.setText("Shorter");
        // Only a key-down is sent here. The second test checks that a down and an up together
        // start a single request.
        followUp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        for (int i = 0; i < 200 && panel.getPanelState() != 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The follow-up prompt is "Shorter" plus the first answer as its quote. The new answer is
        // therefore "Hello, Shorter|" followed by the earlier answer, and it replaces that answer
        // in place.
        String answered = "Dear team, Hello, Shorter|Hello, Greet warmly|hi there. Bye.";
        assertEquals(answered, note.getText().toString());
        // A tap within half a second (by the wall clock) of the send tap is dropped as a double tap.
        Thread.sleep(600);
        // the keep button reads the words its layout gives it
        assertEquals(panel.getContext().getString(R.string.ai_keep_result),
                ((com.torviria.widget.button.VButton) panel.findViewById(R.id.btn_spread_results)).getButtonTextView().getText().toString());
        panel.findViewById(R.id.btn_spread_results).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(false, sheet.isAICreatePanelShowing());
        assertEquals(answered, note.getText().toString());
    }

    @Test
    public void enterInTheFollowUpBoxStartsOneRequest() {
        NotesHomeTest.freshDatabase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNote.class).setAction(EditorActions.actionAdd)
                .putExtra("isFromNewNote", true).putExtra("folderid", 0L);
        EditNote editor = Robolectric.buildActivity(EditNote.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RichEditorSheet sheet = new RichEditorSheet(editor, null);
        ReflectionHelpers.callInstanceMethod(sheet, "onFinishInflate");
        AICreatePanel panel = sheet.getAICreatePanel();
        // The counter is a one-element array so the lambda can change it.
        int[] starts = new int[1];
        // A dynamic proxy implements every callback method: it counts onStartClick, returns false
        // for boolean methods and returns null for the rest.
        panel.setActionCallback((AICreateActionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AICreateActionCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onStartClick")) {
                        starts[0]++;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));

        // A key press sends a down and an up.
        VEditText followUp = panel.findViewById(R.id.id_second_edit_text);
        followUp.setText("Shorter");
        followUp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        followUp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // One down and one up must add up to a single start, not two.
        assertEquals(1, starts[0]);
    }
}
