/*
 * Detects speech in a stream of 16-bit PCM audio and passes every analysed frame on to an
 * IVadListener. Callers push chunks through onCheckAudioData, which decodes Opus on the calling
 * thread if needed and queues the bytes. A VadCheckThread runnable on the SDK executor takes the
 * chunks, cuts them into fixed frames of 512 or 1024 bytes (the leftover bytes carry over to the
 * next chunk) and runs the VAD check on each frame. Speech is reported once the last three flags
 * all mark voice. start must run before data is consumed, and stop ends the worker through an
 * identity-compared sentinel array.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.opus.OpusManager;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.asr.exception.VivoRecognizeException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;

public final class VadProcess {
    private static final String TAG = "VadProcess";
    public static final String ASR_CLOUD_FULL_DUPLEX = "asr_cloud_full_duplex";
    private volatile VadCheckThread mVadCheckThread;
    public static final String AUDIO_ENCODE_OPUS = "opus";
    public static final String AUDIO_ENCODE_PCM = "pcm";

    /**
     * The worker compares this array with ==, so only this exact instance ends it; another array
     * with the same bytes would be handled as audio.
     */
    private static final byte[] poisonData = "i am a poison".getBytes();

    /**
     * An encode of "opus" makes each chunk decode before it is queued. An asrMode of
     * "asr_cloud_full_duplex" selects 1024-byte frames and the full-duplex check; any other mode
     * uses 512-byte frames.
     */
    public VadProcess(IVadListener listener, String encode, String asrMode) {
        mVadCheckThread = new VadCheckThread(encode, asrMode);
        mVadCheckThread.setVadListener(listener);
    }

    public synchronized void start() {
        if (mVadCheckThread != null) {
            VivoAsrSpeechCore.getThreadPoolExecutor().execute(mVadCheckThread);
        }

    }

    public synchronized void stop() {
        if (mVadCheckThread != null) {
            // This passes through checkAudioData, which clears the pending queue before adding the
            // sentinel, so audio not yet analysed is dropped and the worker exits at its next
            // take.
            onCheckAudioData(poisonData);
        }
    }

    /**
     * VAD算法检测
     *
     * @param data 音频数据
     */
    public synchronized void onCheckAudioData(byte[] data) {
        if (data != null && mVadCheckThread != null) {
            mVadCheckThread.checkAudioData(data);
        }
    }

    private static class VadCheckThread implements Runnable {

        private static final int VSFPA_FLAG_NON_VOICE_DATA = 0;
        private static final int VSFPA_FLAG_VOICE_DATA = 1;
        private static final int VSFPA_AUDIO_DATA_CHECK_NUMS = 3;
        private int mCnt = -1;
        /**
         * Holds the three most recent valid flags. It starts as zeros, so speech needs three
         * voiced frames before any report.
         */
        private volatile int[] mVadFlags = new int[VSFPA_AUDIO_DATA_CHECK_NUMS];
        private volatile LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<>();
        /**
         * Carries the bytes of a partial frame between chunks; its position is the number of
         * leftover bytes.
         */
        private volatile ByteBuffer mByteBuffer;


        private IVadListener mIVadListener;
        private String mAudioEncode;
        private String mAsrMode;
        /**
         * The frame size in bytes. For example, 512 bytes are 256 little-endian samples for one
         * VAD check.
         */
        private int vadBufferSize;


        public VadCheckThread(String audioEncode, String asrMode) {
            if (ASR_CLOUD_FULL_DUPLEX.equals(asrMode)) {
                LogUtil.i(TAG, "asr cloud full duplex mode");
               vadBufferSize=1024;
            } else {
                vadBufferSize=512;
                LogUtil.i(TAG, "asr cloud normal mode");
            }
            mByteBuffer = ByteBuffer.allocate(vadBufferSize);
            mByteBuffer.clear();
            this.mAudioEncode = audioEncode;
            this.mAsrMode = asrMode;
        }

        @Override
        public void run() {
            try {
                LogUtil.i(TAG, "VadCheckThread start");
                Thread.currentThread().setName("VadProcess_Thread");

                // If initialisation fails, the error goes out with code 30401 and the method
                // returns, but the finally block still calls onVadStop and handleDestroy.
                boolean initSuccess = initAsrMode();
                if(!initSuccess){
                    LogUtil.e(TAG,"vad mode init false, not start vad Thread");
                    if (mIVadListener != null) {
                        mIVadListener.onVadError(new VivoRecognizeException(30401,"vad mode init false, not start vad Thread"));
                    }
                    return;
                }

                while (Thread.interrupted() == false) {
                   // take blocks until a chunk or the sentinel arrives. An interrupt while waiting
                   // leaves the loop through the catch.
                   byte[] audioData = mQueue.take();
                    if(audioData != null ){
                        if(audioData == poisonData){
                            LogUtil.i(TAG, " VadCheckThread线程 get poison data");
                            return;
                        }else {
                            if(ASR_CLOUD_FULL_DUPLEX.equals(mAsrMode)){
                                handleFullduplexAudioData(audioData);
                            }else {
                                handleAudioData(audioData);
                            }
                        }
                    }
                }
                LogUtil.i(TAG, "VadCheckThread线程收到中断，返回");
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "VadCheckThread线程 中断");
                // Restores the interrupt status that was cleared when InterruptedException was
                // thrown, so the executor thread still sees it.
                Thread.currentThread().interrupt();
            } finally {
                // Runs on every exit path: sentinel, interrupt or failed init. The listener hears
                // onVadStop before the queue, buffer and listener are released.
                if(mIVadListener!=null){
                    mIVadListener.onVadStop();
                }
                handleDestroy();
                LogUtil.i(TAG, "VadCheckThread线程关闭");
            }
        }

        public void setVadListener(IVadListener IVadListener) {
            this.mIVadListener = IVadListener;
        }

        /**
         * Runs on the caller's thread and is synchronized with handleDestroy. Once mQueue is null,
         * the null check turns later calls into no-ops. The default LinkedBlockingQueue has
         * capacity Integer.MAX_VALUE, so add does not block here.
         */
        public synchronized void
        checkAudioData(byte[] data) {
            if (data != null && mQueue != null) {
                if(data == poisonData){
                    mQueue.clear();
                   mQueue.add(data);
                }else {
                    byte[]  decodeData;
                    if(AUDIO_ENCODE_OPUS.equals(mAudioEncode)){
                        decodeData = OpusManager.getInstance().decode(data);
                    }else {
                        decodeData =data;
                    }
                    mQueue.add(decodeData);
                }
            }
        }

        /**
         * Reads bytes as little-endian 16-bit samples; an odd trailing byte is ignored. For
         * example, 1024 bytes give 512 shorts.
         */
        private short[] bytesToShort(byte[] bytes) {
            if (bytes == null) {
                return null;
            }
            short[] shorts = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);

            return shorts;
        }

        private byte[] shortToBytes(short[] data) {
            if (data == null) {
                return null;
            }
            byte[] bytes = new byte[data.length * 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data);
            return bytes;
        }


        private boolean initAsrMode() {
            // The VAD configuration name falls back to the business name when no explicit VAD mode
            // is set.
            String vadMode = VivoAsrSpeechCore.getVadMode();
            if (TextUtils.isEmpty(vadMode)) {
                vadMode = VivoAsrSpeechCore.getBusinessName();
            }

            if (ASR_CLOUD_FULL_DUPLEX.equals(mAsrMode)) {
                // 2: full duplex mode
                boolean vadInitFullduplex = VadModuleManagerExt.getInstance().initMode(vadMode, 2);
                if (!vadInitFullduplex) {
                    LogUtil.i(TAG, "vad fullDuplex mode init failed");
                    return false;
                }
                LogUtil.i(TAG, "vad fullDuplex mode init success");
            } else {

                // 1: normal mode
                boolean vadInit = VadModuleManagerExt.getInstance().initMode(vadMode, 1);
                if (!vadInit) {
                    LogUtil.i(TAG, "vad normal mode init failed");
                    return false;
                }
                LogUtil.v(TAG, "vad normal mode init success");
            }
            return true;
        }

        /**
         * A flag other than 0 or 1 is only logged and does not move the ring, but its frame is
         * still forwarded to onVadData.
         */
        private void handleVadResult(int vadFlag, byte[] bufArray) {
            if (vadFlag != VSFPA_FLAG_NON_VOICE_DATA && vadFlag != VSFPA_FLAG_VOICE_DATA) {
                LogUtil.w(TAG, "VADCheck VSFPA FLAG NOT 0 OR 1, VADCheck==" + vadFlag);
            } else {
                // Walks the three slots as a ring: mCnt goes -1→0→1→2→0, overwriting the oldest
                // flag each time.
                mCnt += 1;
                if (mCnt >= VSFPA_AUDIO_DATA_CHECK_NUMS) {
                    mCnt = 0;
                }
                mVadFlags[mCnt] = vadFlag;
                // 如果连续3帧数据有语音,可以确定是人说话数据
                if (mVadFlags[0] == VSFPA_FLAG_VOICE_DATA
                        && mVadFlags[1] == VSFPA_FLAG_VOICE_DATA
                        && mVadFlags[2] == VSFPA_FLAG_VOICE_DATA) {
                    if (mIVadListener != null) {
                        mIVadListener.onVadSpeech();
                    }
                }
            }
            if (mIVadListener != null) {
                // In normal mode bufArray is mByteBuffer's backing array, which is cleared and
                // refilled for the next frame, so the listener gets its own copy.
                byte[] audioBufByte = new byte[bufArray.length];
                System.arraycopy(bufArray, 0, audioBufByte, 0, bufArray.length);
                mIVadListener.onVadData(audioBufByte);
            }
        }






        /**
         * The leftover bytes and the new chunk are joined and then sliced into frames. Example
         * with 512-byte frames: a leftover of 100 plus a chunk of 1000 makes 1100 bytes, so bytes
         * 0–511 and 512–1023 are checked and 76 bytes stay in mByteBuffer.
         */
        private void handleAudioData(byte[] audioData) {
            if (audioData == null) {
                return;
            }
            int remainDataLength = mByteBuffer.position();
            int dataLength = audioData.length;
            int waitVadLength = remainDataLength + dataLength;
            byte[] wrapperData = new byte[waitVadLength];

            int orderNum = 0;


            StringBuilder builder = new StringBuilder(256);
            builder.append(" mode ").append(mAsrMode)
                    .append(" remainLen ").append(remainDataLength)
                    .append(" dataLength ").append(dataLength)
                    .append(" vadCheck ");

            if (remainDataLength != 0) {
                System.arraycopy(mByteBuffer.array(), 0, wrapperData, 0, remainDataLength);
                // clear only resets the position to 0. The leftover bytes were copied out first,
                // so the buffer can be refilled from the start of the joined array.
                mByteBuffer.clear();
            }

            System.arraycopy(audioData, 0, wrapperData, remainDataLength, audioData.length);

            while (waitVadLength > 0) {
                if (waitVadLength >= vadBufferSize) {
                    // The buffer was just cleared, so this fills it exactly. array() below is then
                    // one whole frame of vadBufferSize bytes.
                    mByteBuffer.put(wrapperData, orderNum, vadBufferSize);
                    waitVadLength -= vadBufferSize;
                    orderNum += vadBufferSize;
                    byte[] bufArray = mByteBuffer.array();

                    int vadCheck = VadModuleManagerExt.getInstance().check(bytesToShort(bufArray));
                    handleVadResult(vadCheck, bufArray);

                    builder.append(vadCheck).append(" ").append(bufArray.length).append(" ");
                    mByteBuffer.clear();

                } else {
                    // Fewer bytes than a frame remain; the buffer position now records their count
                    // for the next call.
                    mByteBuffer.put(wrapperData, orderNum, waitVadLength);
                    waitVadLength = 0;
                }
            }

            LogUtil.d(TAG, builder.toString());
        }


        /**
         * Frames are sliced the same way as in normal mode, but fullduplexCheck fills a VadAudio.
         * What is forwarded is its sample data, converted back to bytes, and not the raw frame. A
         * flag of -1 skips both the flag ring and onVadData for that frame.
         */
        private void handleFullduplexAudioData(byte[] audioData) {
            if (audioData == null) {
                return;
            }
            int remainDataLength = mByteBuffer.position();
            int dataLength = audioData.length;
            int waitVadLength = remainDataLength + dataLength;
            byte[] wrapperData = new byte[waitVadLength];

            int orderNum = 0;

            LogUtil.d(TAG, "remainDataLength =" + remainDataLength + " dataLength =" + dataLength);
            if (remainDataLength != 0) {
                System.arraycopy(mByteBuffer.array(), 0, wrapperData, 0, remainDataLength);
                mByteBuffer.clear();
            }
            System.arraycopy(audioData, 0, wrapperData, remainDataLength, audioData.length);

            while (waitVadLength > 0) {
                if (waitVadLength >= vadBufferSize) {
                    mByteBuffer.put(wrapperData, orderNum, vadBufferSize);
                    waitVadLength -= vadBufferSize;
                    orderNum += vadBufferSize;

                    VadAudio vadAudio = new VadAudio();
                    VadModuleManagerExt.getInstance().fullduplexCheck(bytesToShort(mByteBuffer.array()), vadAudio);
                    if(vadAudio.getVadFlag() != -1){
                        handleVadResult(vadAudio.getVadFlag(), shortToBytes(vadAudio.getVadData()));
                    }else {
                        LogUtil.w(TAG,"vad flag -1");
                    }
                    mByteBuffer.clear();


                } else {
                    mByteBuffer.put(wrapperData, orderNum, waitVadLength);
                    LogUtil.d(TAG, "remain = " + waitVadLength + " dataPos =" + orderNum);
                    waitVadLength = 0;
                }
            }
        }

        /**
         * Synchronized with checkAudioData, so no add runs while the queue is being set to null.
         */
        public synchronized void handleDestroy() {
            mQueue.clear();
            mQueue = null;
            mByteBuffer = null;
            mIVadListener= null;
        }
    }
}
