/*
 * Writes every PCM frame that passes through the chain to a file and forwards all events
 * unchanged. A recognize start creates a PcmSave in the VAD output directory and starts its
 * listener, PCM events append their bytes, and stop or close ends the listener and clears it, so
 * frames after that are not written.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.pcm.IPcmSaveListener;
import com.vivo.speechsdk.core.internal.pcm.PcmSave;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;

/**
 * Saves the VAD output audio as PCM files
 */
public final class VadOutAudioLogHandler implements ChainHandler {
    private static final String TAG = "VadOutAudioLogHandler";
    private final Object lock = new Object();
    private IPcmSaveListener pcmListener;

    @Override
    public void onEvent(ChainHandler.EventReceiver next, String event, Object data) throws RuntimeException {
        synchronized (this.lock) {
            if ("event_recognize_start".equals(event)) {
                LogUtil.i(TAG, "EVENT_RECOGNIZE_START");
                // Each start builds a fresh PcmSave in the directory reported by
                // VivoAsrSpeechCore.
                pcmListener = new PcmSave(VivoAsrSpeechCore.getVadAudioOutputDir(), "pcm").getPcmSaveListener();
                pcmListener.onStart();
            } else if ("event_asr_stop".equals(event)
                    || "event_recognize_close".equals(event)) {
                if (null != pcmListener) {
                    pcmListener.onEnd();
                    pcmListener = null;
                }
            } else if ("event_recognize_process_pcm_data".equals(event)) {
                // Only byte arrays are written, using their full length.
                if (data instanceof byte[]) {
                    final byte[] byteArr = ((byte[]) data);
                    if (null != pcmListener) {
                        pcmListener.onBuffer(byteArr, byteArr.length);
                    }
                }
            }
            // Forwarding happens after saving, inside the lock, for every event.
            next.dispatch(event, data);
        }
    }
}
