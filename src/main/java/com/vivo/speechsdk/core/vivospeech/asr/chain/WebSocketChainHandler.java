/*
 * Sends recognition audio over a SpeechWebSocket and turns its callbacks into event-center posts.
 * Chain events drive the socket: start connects it, PCM frames are sent until the final ASR result
 * arrives, stop calls stop, close calls close, and every event except a dropped frame is then
 * forwarded. The listener posts handshake, result and error events and runs the timers: monitor 16
 * restarts with asrTimeout on each partial result and on stop, and stops at the final result;
 * monitor 18 starts with nluTimeout after the final ASR result for recognize types 2 and 3, and
 * stops when an NLU result arrives.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.asr.event.RecognizeEventCenter;
import com.vivo.speechsdk.core.vivospeech.asr.log.LogCollector;
import com.vivo.speechsdk.core.vivospeech.net.ISpeechWsListener;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsLasrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class WebSocketChainHandler implements ChainHandler {

    public static final String KEY_ASR_TIMEOUT = "key_asr_timeout";
    public static final String KEY_NLU_TIMEOUT = "key_nlu_timeout";


    private static final String TAG = "WebSocketChainHandler";
    private SpeechWebSocket webSocket;
    /**
     * Static, so handleEvent and release are serialized across all instances, not per handler.
     */
    private static final Object LOCK = new Object();
    private ConcurrentLinkedDeque<byte[]> audioCache;
    /**
     * 标记是否收到最后一帧
     */
    private volatile boolean lastReceived = false;
    private int asrTimeout;
    private int nluTimeout;
    private int recognizeType;

    public WebSocketChainHandler(long sessionId, int recognizeType, String recognizeAction, Bundle param) {
        webSocket = new SpeechWebSocket(sessionId, recognizeType, recognizeAction, param, wsListener);
        audioCache = new ConcurrentLinkedDeque<>();
        // Bundle.getInt yields 0 when a key is absent.
        this.asrTimeout = param.getInt(KEY_ASR_TIMEOUT);
        this.nluTimeout = param.getInt(KEY_NLU_TIMEOUT);
        this.recognizeType = recognizeType;
    }

    private ISpeechWsListener wsListener = new ISpeechWsListener() {
        @Override
        public void onHandshakeSuccess(WsResult wsResult) {
            LogUtil.i(TAG, "onHandshakeSuccess");
            if(wsResult != null) {
                RecognizeEventCenter.postEvent(5, wsResult);
            }
        }

        @Override
        public void onClosed() {
            release();
        }

        @Override
        public void onError(VivoNetException netException, ServerRemoteException remoteException) {
            // Prefers the network exception; if both are null, a null payload is posted as event
            // 9.
            RecognizeEventCenter.postEvent(9, netException == null?remoteException: netException);
        }

        @Override
        public void onAsrResult(WsAsrResult wsAsrResult) {
            // Called for every callback, including a null result, closing the duration opened by
            // markStart.
            LogCollector.finishDuration(1);
            LogUtil.i(TAG, "onAsrResult result=" + (wsAsrResult == null?"null":wsAsrResult.toString()));
            if(wsAsrResult != null) {
                LogUtil.i(TAG, "接收到Asr data=" + (wsAsrResult.getData() == null?"null":wsAsrResult.getData().toString()));
                // A null data part changes no timers but is still posted as event 6.
                if(null != wsAsrResult.getData() && !wsAsrResult.getData().isLast()) {
                    RecognizeEventCenter.stopMonitor(16);
                    RecognizeEventCenter.startMonitor(16, asrTimeout);
                } else if(null != wsAsrResult.getData() && wsAsrResult.getData().isLast()) {
                    lastReceived = true;
                    RecognizeEventCenter.stopMonitor(16);
                    if(2 == recognizeType || 3 == recognizeType) {
                        RecognizeEventCenter.startMonitor(18, nluTimeout);
                    }
                }
                RecognizeEventCenter.postEvent(6, wsAsrResult);
            }
        }

        /**
         * websocket nlu 只要返回就表示结束
         */
        @Override
        public void onNluResult(WsNluResult wsNluResult) {
            // Any non-null NLU result ends the NLU wait, so monitor 18 is stopped.
            if(wsNluResult != null) {
                RecognizeEventCenter.postEvent(8, wsNluResult);
                RecognizeEventCenter.stopMonitor(18);
            }
        }

        @Override
        public void onTtsResult(WsTtsResult wsTtsResult) {
            //DO nothing
        }

        @Override
        public void onLasrResult(WsLasrResult wsLasrResult) {
            LogCollector.finishDuration(1);
            LogUtil.i(TAG, "onLasrResult result=" + (wsLasrResult == null?"null":wsLasrResult.toString()));
            if(wsLasrResult != null) {
                LogUtil.i(TAG, "接收到lasr data=" + (wsLasrResult.getData() == null?"null":wsLasrResult.getData().toString()));
                // Any code other than 9 counts as a partial result; code 9 marks the last one, and
                // no NLU monitor is started for LASR.
                if(wsLasrResult.getCode() != 9) {
                    RecognizeEventCenter.stopMonitor(16);
                    RecognizeEventCenter.startMonitor(16, asrTimeout);
                } else {
                    lastReceived = true;
                    RecognizeEventCenter.stopMonitor(16);
                }
                RecognizeEventCenter.postEvent(15, wsLasrResult);
            }
        }
    };


    @Override
    public void onEvent(ChainHandler.EventReceiver next, String event, Object data) {
        handleEvent(next, event, data);
    }

    private void handleEvent(ChainHandler.EventReceiver next, String event, Object data) {
        synchronized (LOCK) {
            if ("event_recognize_start".equals(event)) {
                try {
                    if(null != webSocket) {
                        webSocket.connect();
                    }
                } catch (VivoNetException netException) {
                    RecognizeEventCenter.postEvent(9, netException);
                }
            } else if ("event_recognize_process_pcm_data".equals(event)) {
                if (lastReceived) {
                    //已经收到最后一帧时，后续音频抛弃
                    LogUtil.d(TAG, "已经接收到ASR last，丢弃这一帧音频");
                    // Returns before dispatch, so the next handler never sees frames sent after
                    // the final result.
                    return;
                }
                if (data instanceof byte[]) {
                    byte[] byteArr = ((byte[]) data);
                    if(null != webSocket) {
                        // Marks a start before each send; the result callbacks finish that
                        // duration.
                        LogCollector.markStart();
                        webSocket.sendAudio(byteArr);
                    }
                }
            } else if ("event_recognize_close".equals(event)) {
                LogUtil.i(TAG, "接收到EVENT_RECOGNIZE_CLOSE事件");
                if(null != webSocket) {
                    webSocket.close();
                }
            } else if ("event_asr_stop".equals(event)) {
                LogUtil.i(TAG, "接收到EVENT_ASR_STOP事件");
                if(null != webSocket) {
                    webSocket.stop();
                }
                // After a stop, waits asrTimeout for the final result unless it has already come.
                if(!lastReceived) {
                    RecognizeEventCenter.stopMonitor(16);
                    RecognizeEventCenter.startMonitor(16, asrTimeout);
                }
            }
            // Forwards the event after the socket work, while the lock is held.
            next.dispatch(event, data);
        }
    }

    /**
     * 资源释放
     */
    private void release() {
        // Runs from onClosed and takes the same lock, so it cannot interleave with handleEvent;
        // later events still dispatch because every socket use checks for null.
        synchronized (LOCK) {
            RecognizeEventCenter.releaseModule(21);
            audioCache.clear();
            audioCache = null;
            webSocket = null;
        }
    }
}
