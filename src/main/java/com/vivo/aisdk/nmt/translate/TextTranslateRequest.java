/*
 * Translates one or more texts. The constructor merges them into one string and picks the online
 * engine for any request mode except 2, which uses the offline engine. Only API type 2101 builds a
 * Request and starts it, reporting null text as error 400 and answering blank text with "{}"
 * without calling the engine. Responses go back as strings without a request id.
 */
package com.vivo.aisdk.nmt.translate;

import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.nmt.engine.RequestLifecycle;
import com.vivo.aisdk.nmt.service.OfflineNmt;
import com.vivo.aisdk.nmt.service.OnlineNmt;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONArray;

public class TextTranslateRequest extends ApiRequest {

    /**
     * Typed as RequestLifecycle so that either the online or the offline instance can be stored.
     */
    private RequestLifecycle executor;
    private Request request;

    private String text;
    private int languageType;
    private int requestMode;

    /**
     * Online joining puts a newline between items unless an item already ends with one, and never
     * after the last item. For example, ["a","b\n","c"] becomes "a\nb\nc". In offline mode each
     * item is split on newlines into separate array entries, so ["x\ny","z"] becomes
     * ["x","y","z"]. If building the array throws, text stays null.
     */
    protected TextTranslateRequest(TextTranslateRequestBuilder builder) {
        super(builder);

        String[] texts = builder.texts;
        languageType = builder.languageType;
        requestMode = builder.requestMode;

        // request mode 2 is handled offline, the texts are sent as a JSON array
        if (requestMode != 2) {
            executor = OnlineNmt.getInstance();
            if (texts != null) {
                StringBuilder sBuilder = new StringBuilder();
                for (int i = 0; i < texts.length; i++) {
                    sBuilder.append(texts[i]);
                    if (!texts[i].endsWith("\n") && i != texts.length - 1) {
                        sBuilder.append("\n");
                    }
                }
                text = sBuilder.toString();
            }
        } else {
            executor = OfflineNmt.getInstance();
            if (texts != null) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (String item : texts) {
                        if (item.contains("\n")) {
                            String[] splits = item.split("\n");
                            for (String subItem : splits) {
                                jsonArray.put(subItem);
                            }
                        } else {
                            jsonArray.put(item);
                        }
                    }
                    text = jsonArray.toString();
                } catch (Exception e) {
                    LogUtils.i(mLogTag, "parse text error!");
                }
            }
        }
    }

    /**
     * Builds the Request only for API type 2101. The callback sends success to handleResponse and
     * passes engine error codes to notifyErrorCallback.
     */
    private void createRequest() {

        if (mApiType == 2101) {
            AISdkCallback callback = new AISdkCallback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse(response);
                }

                @Override
                public void onError(int errorCode) {
                    notifyErrorCallback(errorCode);
                }
            };

            request = new Request(callback, mTimeout, text, languageType, mParams);
        }
    }

    @Override
    protected void doWork() throws Exception {
        createRequest();

        LogUtils.d(mLogTag, "mText = " + text);
        try {
            if (mApiType == 2101) {
                // Text is null when no texts were given or when offline array building failed in
                // the constructor.
                if (text == null) {
                    notifyErrorCallback(400);
                    return;
                }

                // Blank text is answered immediately with an empty JSON object and never reaches
                // the engine.
                if (TextUtils.isEmpty(text.trim())) {
                    notifySuccessCallbackNoRequestId("{}");
                    return;
                }

                executor.start(request);
            }
        } catch (PendingException e) {
            LogUtils.i(mLogTag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            LogUtils.i(mLogTag, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            LogUtils.i(mLogTag, "server error = " + e);
        } catch (Exception e) {
            LogUtils.i(mLogTag, "unexpected error = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Casts a non-null response to String; a null response becomes "{}".
     */
    private void handleResponse(Object response) {
        LogUtils.d("onResponse " + response);
        if (mApiType == 2101) {
            if (response == null) {
                notifySuccessCallbackNoRequestId("{}");
            } else {
                notifySuccessCallbackNoRequestId((String) response);
            }
        }
    }

    /**
     * Reports error 402 only while checkContinue still allows delivery.
     */
    @Override
    protected void onTimeout() {
        if (!checkContinue()) {
            return;
        }
        LogUtils.i(mLogTag, "onTimeout");
        notifyErrorCallback(402);
    }

    /**
     * Does nothing if no Request was built, either because the API type is not 2101 or because
     * doWork hasn't run.
     */
    @Override
    protected void notifyRequestCancel() {
        if (request != null) {
            request.setCancel();
        }
    }


    /**
     * Only logs, because this request creates no files or other resources.
     */
    @Override
    protected void onFinish() {
        LogUtils.i(mLogTag, "onFinished");
    }
}
