package chat;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.vivo.ai.gpt.kit.core.GPTKit;
import com.vivo.ai.gpt.kit.core.IChatListener;
import com.vivo.ai.gpt.kit.core.init.GPTEngineType;
import com.vivo.ai.gpt.kit.websocket.IWebSocket;
import com.vivo.ai.gpt.kit.websocket.bean.BaseRequestParams;
import com.vivo.ai.gpt.kit.websocket.bean.BaseResultParams;
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents;
import com.vivo.aiwriter.panel.PanelManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The writing panel's chat over the kit: an instruction goes to the copilot server through the
 * kit's channel, and its answer reaches the panel manager's chat listener on the main thread, slice
 * by slice with the text so far, then its recommendations and its end (with the whole answer; an
 * empty end means nothing came).
 */
public final class AiChatManager {
    /** The engine that answers; null while the copilot server does. */
    public GPTEngineType engineType;
    public boolean showLoading = true;
    private final List<String> session = new ArrayList<>();
    private final StringBuilder answer = new StringBuilder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /** Who hears the chat under way: the AI creation panel's controller, else the writing panel. */
    private AiChatListener sender;

    private AiChatManager() {
    }

    public static final class Holder {
        public static final AiChatManager INSTANCE = new AiChatManager();
        public static final AiChatManager instance = INSTANCE;

        private Holder() {
        }
    }

    public IWebSocket getGptKit() {
        return GPTKit.getWebSocket();
    }

    /** The instructions sent in this panel's chat. */
    public List<String> getSession() {
        return session;
    }

    public void registerListener() {
        getGptKit().registerListener(new IChatListener() {
            @Override
            public void onChatResult(String resultJson) {
                mainHandler.post(() -> deliverResult(resultJson));
            }

            @Override
            public void onChatError(int code, String requestId, String message) {
                mainHandler.post(() -> listener().onError(answer.toString(), code, message));
            }

            @Override
            public void onEnd() {
                mainHandler.post(() -> listener().onEnd(answer.toString()));
            }
        });
    }

    /** Sends an instruction; the panel hears its start at once. */
    public void sendChat(String instruction) {
        sendChat(instruction, null);
    }

    /** Sends an instruction whose start, answer and end go to the given listener. */
    public void sendChat(String instruction, AiChatListener to) {
        sender = to;
        answer.setLength(0);
        session.add(instruction);
        listener().onStart();
        BaseMessageExtents message = new BaseMessageExtents();
        message.setText(instruction);
        BaseRequestParams params = new BaseRequestParams();
        params.setRequestId(UUID.randomUUID().toString());
        params.setData(message);
        getGptKit().sendChat(params);
    }

    /**
     * Asks for the summary of an uploaded document: a doc_summary request carrying the session
     * ("sid") its upload got, with the document's name as its text.
     */
    public void sendSummary(String documentName, String sid) {
        sender = null;
        answer.setLength(0);
        session.add(documentName);
        listener().onStart();
        BaseMessageExtents message = new BaseMessageExtents();
        message.setText(documentName);
        BaseRequestParams params = new BaseRequestParams();
        params.setSubsType("doc_summary");
        params.setRequestId(UUID.randomUUID().toString());
        params.setData(message);
        try {
            JSONObject request = new JSONObject(gson.toJson(params));
            request.put("sid", sid);
            getGptKit().sendChat(request.toString());
        } catch (org.json.JSONException e) {
            listener().onError("", -1, e.getMessage());
        }
    }

    public void stopRequest() {
        getGptKit().cancelChat();
    }

    public void stop() {
        stopRequest();
    }

    private AiChatListener listener() {
        return sender != null ? sender : PanelManager.getInstance().chatListener;
    }

    private void deliverResult(String resultJson) {
        try {
            JSONObject result = new JSONObject(resultJson);
            BaseResultParams params = gson.fromJson(resultJson, BaseResultParams.class);
            JSONObject data = result.optJSONObject("data");
            if ("recommend".equals(result.optString("subs_type"))) {
                listener().onRecommend(data == null ? "{}" : data.toString(), params);
                return;
            }
            String slice = data == null ? "" : data.optString("text");
            answer.append(slice);
            listener().onResult(slice, answer.toString(), params);
        } catch (Exception e) {
            listener().onError(answer.toString(), -1, e.getMessage());
        }
    }
}
