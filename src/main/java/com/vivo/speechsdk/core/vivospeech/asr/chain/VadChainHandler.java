/*
 * Gates recognition audio on voice activity detection within the handler chain. PCM frames
 * arriving as process-pcm events are fed to a VadProcess, and its listener decides whether each
 * frame goes downstream or waits in a bounded cache until speech is first detected. When speech
 * starts, the cached frames are flushed in order ahead of the current frame, each passing back
 * through handleEvent under an internal event name that is rewritten to the PCM event for the next
 * receiver. Lifecycle events start the VadProcess and arm the event-center monitors with the begin
 * and end times; stop or close disarms them and stops VAD, after which later events pass straight
 * through.
 */
package com.vivo.speechsdk.core.vivospeech.asr.chain;

import android.os.SystemClock;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.vivospeech.asr.RecognizeSession;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.IVadListener;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadModuleManagerExt;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadProcess;
import com.vivo.speechsdk.core.vivospeech.asr.event.RecognizeEventCenter;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class VadChainHandler implements ChainHandler {

    /**
     * 开始说话检测
     */
    public static final String MODE_VAD_BEGIN_CHECK = "mode_vad_begin_check";
    /**
     * 结束说话检测
     */
    public static final String MODE_VAD_END_CHECK = "mode_vad_end_check";
    private static final String TAG = "VadChainHandler";
    /**
     * Guards handleEvent, so chain events and frames forwarded from the VAD listener are
     * dispatched one at a time.
     */
    private final Object lock = new Object();
    VadProcess vadProcess;
    /**
     * Holds frames produced before speech is detected, bounded by cacheCapacity; onVadStop sets it
     * to null, which is why onVadData checks for null before every use.
     */
    volatile ConcurrentLinkedDeque<byte[]> audioCache;
    /**
     * Captured from the first recognize-start event; until it is set, onVadData neither forwards
     * nor caches frames, so they are dropped.
     */
    volatile ChainHandler.EventReceiver nextHandler;
    /**
     * VAD前端是否已检测到说话
     */
    volatile boolean speechStarted = false;
    /**
     * 标记是否已经停止，true 即为已经停止，后次事件只透传
     */
    private volatile boolean stopped = false;
    private int vadBeginTime;
    /**
     * Switches from begin check on recorder start to end check on start-speak; only end-check mode
     * makes onVadSpeech re-arm monitor 3.
     */
    volatile String mode;
    /**
     * Lowered by the VAD inner delay on each recognize-start event before it is used for monitor
     * 3.
     */
    int vadEndTime;
    RecognizeSession session;
    private String asrType;
    /**
     * Stays 10 unless the constructor sees the full duplex type, which raises it to 13.
     */
    int cacheCapacity = 10;

    private static final int DEFAULT_CACHE_CAPACITY = 10;
    private static final int FULL_DUPLEX_CACHE_CAPACITY = 13;
    private static final String EVENT_PROCESS_VAD_AUDIO_DATA = "event_process_vad_audio_data";


    private IVadListener vadListener = new IVadListener() {

        @Override
        public void onVadSpeech() {
            // The session is null after onVadStop, so speech callbacks that arrive late do
            // nothing.
            if (session != null) {
                // Only the first speech callback posts event 1 and stamps asrStartTime;
                // speechStarted stays true until onVadStop resets it.
                if (!speechStarted) {
                    LogUtil.i(TAG, "VAD算法前端检测生效");
                    speechStarted = true;
                    RecognizeEventCenter.postEvent(1, "phase_recognize_asr_start");
                    session.asrStartTime = SystemClock.elapsedRealtime();
                }

                // Stopping and restarting monitor 3 on every speech callback pushes its vadEndTime
                // window back, so it counts only from the latest speech.
                if (MODE_VAD_END_CHECK.equals(mode)) {
                    RecognizeEventCenter.stopMonitor(3);
                    RecognizeEventCenter.startMonitor(3, vadEndTime);
                }

            }
        }

        @Override
        public void onVadNonSpeech() {

        }

        @Override
        public void onVadStop() {
            // Clears the cache before dropping it, so frames that were never sent are discarded.
            RecognizeEventCenter.releaseModule(20);
            vadProcess = null;
            session = null;
            nextHandler = null;
            audioCache.clear();
            audioCache = null;
            speechStarted = false;
        }

        @Override
        public void onVadError(SpeechException e) {
            // A null error is ignored and not posted.
            if (e != null) {
                RecognizeEventCenter.postEvent(14, e);
            }
        }

        @Override
        public void onVadData(byte[] data) {
            if (null != data) {
                if (null != nextHandler) {
                    /**
                     * 当检测到VAD帧时开始写数据，否则VAD数据写入缓存队列缓存起来
                     */
                    if (speechStarted) {
                        //step1 如果缓存中还有数据，先将这部分数据发出去
                        if (null != audioCache && !audioCache.isEmpty()) {
                            LogUtil.d(TAG, "缓存音频队列大小 size=" + audioCache.size());
                            for (; ; ) {
                                byte[] cacheData = audioCache.poll();
                                if (null != cacheData && null != nextHandler) {
                                    LogUtil.v(TAG, "送缓存队列数据 data=" + cacheData);
                                    // The internal event makes handleEvent dispatch the frame
                                    // straight to the receiver as PCM data instead of feeding it
                                    // back into vadProcess.
                                    VadChainHandler.this.handleEvent(nextHandler, EVENT_PROCESS_VAD_AUDIO_DATA, cacheData);
                                } else {
                                    break;
                                }
                            }
                        }
                        handleEvent(nextHandler, EVENT_PROCESS_VAD_AUDIO_DATA, data);
                    } else if (null != audioCache) {

                        // Acts as a ring buffer that drops the oldest frame when full. For
                        // example, with capacity 10 and ten frames cached, an eleventh evicts the
                        // first, so the latest ten remain.
                        if (audioCache.size() == cacheCapacity) {
                            audioCache.removeFirst();
                        }
                        audioCache.add(data);
                    }
                }
            }
        }
    };


    public VadChainHandler(int vadBeginTime, int vadEndTime, String vadMode, RecognizeSession recognizeSession, String asrType) {
        vadProcess = new VadProcess(vadListener, vadMode, asrType);
        this.vadBeginTime = vadBeginTime;
        this.vadEndTime = vadEndTime;
        this.session = recognizeSession;
        this.asrType = asrType;

        // Full duplex recognition keeps 13 frames of pre-speech audio instead of 10.
        if ("asr_cloud_full_duplex".equals(this.asrType)) {
            cacheCapacity = FULL_DUPLEX_CACHE_CAPACITY;
        }

        audioCache = new ConcurrentLinkedDeque<>();
    }

    @Override
    public void onEvent(ChainHandler.EventReceiver next, String event, Object data) {
        handleEvent(next, event, data);
    }

    void handleEvent(ChainHandler.EventReceiver next, String event, Object data) {
        synchronized (this.lock) {
            // Checked before stopped, so frames released by VAD still reach the receiver after a
            // stop.
            if (EVENT_PROCESS_VAD_AUDIO_DATA.equals(event)) {
                next.dispatch("event_recognize_process_pcm_data", data);
                return;
            }
            // Once stopped, every other event is forwarded untouched.
            if (stopped) {
                next.dispatch(event, data);
                return;
            }
            if ("event_recognize_start".equals(event)) {
                if (null != vadProcess) {
                    vadProcess.start();
                }
                int vadInnerDelay = VadModuleManagerExt.getInstance().getVadInnerDelay();

                // A negative delay counts as 0. For example, an end time of 1000 with a delay of
                // 200 leaves 800 for monitor 3; a second recognize-start event would subtract the
                // delay again.
                vadInnerDelay = vadInnerDelay >= 0 ? vadInnerDelay : 0;

                vadEndTime -= vadInnerDelay;

                // Keeps the first receiver, so a later start cannot redirect forwarded audio.
                if (null == nextHandler) {
                    nextHandler = next;
                }

                LogUtil.i(TAG, "VadHandler recognize start VadBeginTime =" + vadBeginTime + " VadEndTime=" + vadEndTime + " vadInnerDelay= " + vadInnerDelay);
            } else if ("event_recognize_recorder_start".equals(event)) {
                mode = MODE_VAD_BEGIN_CHECK;
                RecognizeEventCenter.startMonitor(2, vadBeginTime);
                LogUtil.i(TAG, "reocrd start , start vad begin check");
            } else if ("event_recognize_start_speak".equals(event)) {
                LogUtil.i(TAG, "speak start , stop vad begin check, start vad end check");
                RecognizeEventCenter.stopMonitor(2);
                mode = MODE_VAD_END_CHECK;
                RecognizeEventCenter.startMonitor(3, vadEndTime);
            } else if ("event_recognize_ws_result_asr".equals(event)) {
                //do nothing
            } else if ("event_recognize_process_pcm_data".equals(event)) {
                // Raw PCM is consumed here and not dispatched; it travels on only through
                // onVadData. Data that is not a byte array falls through to the normal dispatch.
                if (data instanceof byte[]) {
                    byte[] byteArr = ((byte[]) data);
                    if (null != vadProcess) {
                        vadProcess.onCheckAudioData(byteArr);
                    }
                    return;
                }
            } else if ("event_asr_stop".equals(event)
                    || "event_recognize_close".equals(event)) {
                //停止或关闭事件即表示结束
                if (!stopped) {
                    LogUtil.i(TAG, "receive stop or close event " + "event = " + event);
                    RecognizeEventCenter.stopMonitor(2);
                    RecognizeEventCenter.stopMonitor(3);
                    if (null != vadProcess) {
                        vadProcess.stop();
                    }
                    stopped = true;
                }
            }
            // Every event not consumed above goes to the next receiver while the lock is still
            // held.
            next.dispatch(event, data);
        }
    }
}
