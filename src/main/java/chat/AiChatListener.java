package chat;

import com.vivo.ai.gpt.kit.websocket.bean.BaseResultParams;

/**
 * What the writing panel hears of one chat: its start, each slice of the answer with the text so
 * far, the backward recommendations, an error, and the end.
 */
public interface AiChatListener {
    void onStart();

    void onResult(String slice, String text, BaseResultParams params);

    void onError(String result, int code, String msg);

    void onRecommend(String recommend, BaseResultParams params);

    void onEnd(String endText);
}
