/*
 * Runs one dictation session. It starts the speech SDK and then its recognition engine, records
 * audio through AudioRecorder, sends each buffer to a recognition client and to a file, and passes
 * text to the editor callback. A session needs startSession first and then startRecognize. When
 * the recorder calls onStart, recognizing is set and a timer begins reading the file size as the
 * elapsed time. Each time the engine ends one recognition, restartOrEnd starts a new client while
 * recognizing is still set and under 360000 ms. Otherwise it closes the file, keeps it or deletes
 * it according to the store preference, and calls onReset. finalText and partialText collect text
 * across these chained recognitions.
 */
package com.android.notes.noteseditor;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.recorder.AudioRecorder;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.ReportHelper;
import com.android.notes.utils.StorageManager2;
import com.android.notes.utils.TaskRunner;
import com.android.notes.utils.VcdAssistantUtils;
import com.vivo.speechsdk.application.SpeechSdk;
import com.vivo.speechsdk.application.client.SpeechSdkClient;
import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.bean.NluInfo;
import com.vivo.speechsdk.core.portinglayer.service.AsrService;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrClient;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class SpeechHelper implements AudioRecorder.RecordCallback {
	/**
	 * This single shared instance is created lazily by getInstance. setCallback replaces the one
	 * listener, so callbacks go to whichever editor registered last.
	 */
	private static SpeechHelper instance;
	private Context context;
	private NoteEditorCallback callback;

	/**
	 * 语音识别结果
	 */
	private StringBuilder finalText = new StringBuilder(); // 保存已确定的识别结果，每次识别结束时追加
	private StringBuilder partialText = new StringBuilder(); // 保存语音识别透传给笔记编辑页面的结果
	/**
	 * Only the recorder's onStart sets this to true. Stop, cancel and any error that ends the
	 * session clear it. While it is false, onData drops audio and checkDuration stops rescheduling
	 * itself.
	 */
	private boolean recognizing = false; // 标记当前是否处于识别状态
	private VivoRecognizeEngine recognizeEngine;
	private VivoAsrClient asrClient;
	private AudioRecorder recorder;
	/**
	 * This is -1 before any session. It becomes 1 when the engine reports that recording started,
	 * and 2 after record end, end, or an error that ends the session.
	 */
	private int state = -1; // 标记当前的识别状态

	/**
	 * Milliseconds, taken from the file size by getRecordDuration and compared against the 360000
	 * ms session cap.
	 */
	private int mDuration = 0; // 当前识别时长
	private String errorInfo; // 当前识别错误信息
	private String sessionId; // 当前识别会话ID
	/**
	 * initRecordFile opens this stream, onData writes to it and finishRecordFile closes it. If
	 * opening fails it stays null: audio is still recognized but is not saved.
	 */
	private FileOutputStream mOutputStream = null; // 录制音频保存
	private File mRecordFile = null; // 录制音频文件

    private boolean isSdkInited = false; // sdk是否初始化成功
    private boolean isEngineInited = false; // asr engine是否初始化成功
    /**
     * Poll period in ms for durationChecker. startSession sets it each session: 500 when audio is
     * stored, 1000 otherwise.
     */
    private int restartDelay = 1000; // 识别时长检测间隔
    /**
     * Created on the Looper of the thread that first calls getInstance, so durationChecker runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private Runnable durationChecker = new Runnable() {
        public void run() {
            checkDuration();
        }
    };

	/**
	 * True only after both the SDK listener and the engine listener report success. startRecognize
	 * returns early otherwise.
	 */
	public boolean isReady() {
        return isSdkInited && isEngineInited;
    }

	/**
	 * Creates the instance under the class lock. The outer null check skips locking once the
	 * instance exists.
	 */
	public static SpeechHelper getInstance() {
		if (instance == null) {
			synchronized (SpeechHelper.class) {
				if (instance == null) {
					instance = new SpeechHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Uses the application object as the context for preferences, storage and package lookups.
	 */
	private SpeechHelper() {
        context = NotesApplication.getInstance();
    }

    public void setCallback(NoteEditorCallback noteEditorCallback) {
        Logger.info("NotesSpeechHelper", "---setCallBacks---");
        callback = noteEditorCallback;
    }

    public void clearCallback() {
        callback = null;
    }

    /**
     * Moves initialization forward by one missing stage. If the SDK is not ready it initializes
     * the SDK, whose success continues into the engine. If only the engine is missing, for example
     * after an earlier engine failure, it initializes just the engine. Once both are ready,
     * calling it only logs.
     */
    public void init() {
        if (!isSdkInited) {
            initSdk();
        } else if (!isEngineInited) {
            initEngine();
        } else {
            Logger.d("NotesSpeechHelper", "init:the speech sdk and engine have been initialized!");
        }
    }

	/**
	 * 语音SDK初始化
	 */
	private void initSdk() {
        Logger.d("NotesSpeechHelper", "initSDK!!!");
        if (isSdkInited) {
            Logger.d("NotesSpeechHelper", "the speech sdk has been initialized , no need to repeat initialization !");
            return;
        }

        SpeechSdk.SdkParams.Builder builder = new SpeechSdk.SdkParams.Builder();

        // 设备imei | Q 版本获取非sdk接口，不赋imei的值
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            builder.withImei(NotesUtils.getImei2());
        }
        final SpeechSdk.SdkParams params = builder
                .withVaid(NotesUtils.getVaid(NotesApplication.getInstance()))
                // 设备型号
                .withModel(SpeechUtils.getDeviceModel())
                // OS 版本
                .withSysVer(SpeechUtils.getOsVersion())
                // 应用版本
                .withAppVer(SpeechUtils.getAppVersion(context))
                // 成品号
                .withProduct(SpeechUtils.getProductName())
                // 安卓版本
                .withAnVer(String.valueOf(SpeechUtils.getPreviewSdkInt()))
                .withNetEnable(true)
                // 日志级别
                .withLogValue(5)
                // 引擎工作模式
                .withEngineMode(1)
                // 业务名
                .withBusinessName("notes")
                .withVadMode("")
                // 连接池的保活时间
                .withConnPoolKeepTime(0)
                // 应用包名
                .withPkg(context.getPackageName()).build();

		// Initialization finishes asynchronously. On success it goes straight into initEngine. On
		// failure it sends the SDK's code and message to onAttributeChanged and reports error 601.
		SpeechSdk.init(NotesApplication.getInstance(), params, new IInitializeListener() {
				@Override
				public void onInitSuccess() {
					Logger.d("NotesSpeechHelper", "SDK Init Success !!");
					isSdkInited = true;
					initEngine();
				}

				@Override
				public void onInitFailed(final int i, final String s) {
					Logger.d("NotesSpeechHelper", "SDK Init Failed " + "code =" + i + " msg ===" + s);
					isSdkInited = false;
					if (callback != null) callback.onAttributeChanged(i, s);
					VcdAssistantUtils.reportError(601, "code=" + i + ", msg:" + s);
				}
			});
	}

	/**
	 * This stage requires isSdkInited. It gets the ASR engine from the SDK's factory and
	 * initializes it, and a successful init is signalled to the editor through onFinish. If the
	 * factory returns null, only an error is logged and isEngineInited stays false, so a later
	 * init() retries this stage.
	 */
	private void initEngine() {
        Logger.d("NotesSpeechHelper", "initEngine!!!");
        if (isEngineInited) {
            Logger.d("NotesSpeechHelper", "the speech engine has been initialized , no need to repeat initialization !");
            return;
        }

        if (isSdkInited) {
            recognizeEngine = (VivoRecognizeEngine) SpeechSdkClient.getVivoCoreEngineFactory().get(AsrService.class);
            if (recognizeEngine != null) {
                recognizeEngine.init(null, new IInitializeListener() {
                        @Override
                        public void onInitSuccess() {
                            Logger.d("NotesSpeechHelper", "<initEngine> Engine Init Success");
                            isEngineInited = true;
                            if (callback != null) callback.onFinish();
                        }

                        @Override
                        public void onInitFailed(final int i, final String s) {
                            Logger.d("NotesSpeechHelper", "<initEngine> Engine Init Failed code == msg==" + s);
                            isEngineInited = false;
                            if (callback != null) callback.onAttributeChanged(i, s);
                            VcdAssistantUtils.reportError(601, "code=" + i + ", msg:" + s);
                        }
                    });
                
            } else {
                Logger.e("NotesSpeechHelper", "<initEngine> mEngine is null.");
            }
        } else {
            Logger.e("NotesSpeechHelper", "<initEngine> error: SDK is not init firstly!!");
        }
    }

    /**
     * Resets per-session state before startRecognize. It clears both text buffers and the elapsed
     * time, opens a fresh output file named after filename, and registers this object with the
     * recorder. recognizing stays false until the recorder calls onStart.
     */
    public void startSession(final String filename){
        mDuration = 0;
        finalText.delete(0, finalText.length());
        partialText.delete(0, partialText.length());

        initRecordFile(filename);
        recorder = AudioRecorder.getInstance();
        recorder.setCallback(this);
        recognizing = false;
        if (isSpeechStoreEnabled()) {
            restartDelay = 500;
        } else {
            restartDelay = 1000;
        }
    }

	/**
	 * 设置识别参数并开始识别，音频数据由自定义录音器通过 feedAudioData 提供
	 */
	public void startRecognize() {
		Logger.d("NotesSpeechHelper", ">>>>>> startRecognize <<<<<<");
		// Runs for the first recognition and again for each restart from restartOrEnd. Every call
		// builds a new client that replaces asrClient, and starts the recorder again.
		if (!isSdkInited) {
			Logger.e("NotesSpeechHelper", "setParam, SDK is not init correctly, return.");
			return; 
		}

		if (!isEngineInited) {
			Logger.e("NotesSpeechHelper", "setParam, engine is not init correctly, return.");
			return; 
		}

		if (recognizeEngine != null) {
			Bundle bundle = new Bundle();
			// 配置前端点检测时间
			bundle.putInt("key_vad_front_time", 30000);
			// 配置后端点检测时间
			bundle.putInt("key_vad_end_time", 1200);
			// 设置请求模式
			bundle.putInt("key_request_mode", 1);
			// 配置asr 返回结果时间
			bundle.putInt("key_asr_time_out", 5000);
			// 配置nlu 返回结果时间
			bundle.putInt("key_nlu_time_out", 5000);
			// 配置tts 返回结果时间
			bundle.putInt("key_tts_time_out", 5000);
			// 设置使用标点组件
			bundle.putInt("key_punctuation", 2);
			
			// 设置参数
			VivoAsrRequest request = new VivoAsrRequest();
			request.putBundle(bundle);
			request.setDefaultAudioProvider(new DefaultAudioProvider());

			// All chained clients share recognizeListener, so their results feed the same text
			// buffers and state fields.
			asrClient = recognizeEngine.newAsrClient(request, recognizeListener);

			asrClient.startRecognize();
			// recorder is assigned only in startSession, so that method must have run before this
			// one.
			recorder.startRecord();
		} else {
			Logger.e("NotesSpeechHelper", "setParam, mEngine null!");
		}
	}

    /**
     * The combined text must be longer than this many characters before the engine's trailing
     * punctuation is shown in partial results.
     */
    private final int minPunctLength = 4;
	private IRecognizeListener recognizeListener =
        new IRecognizeListener() {
            @Override
            public void onVolumeChanged(int volume) {
            }

            @Override
            public void onNluResult(NluInfo nluInfo) {
            }

            @Override
            public void onSpeechStart() {
            }

            @Override
            public void onSpeechEnd() {
            }

            @Override
            public void onEvent(int event, Bundle bundle) {
                // Event 5003 carries the session id under key_asr_sid. It is kept so onEnd can add
                // it to an error report.
                if (event == 5003) {
                    sessionId = bundle.getString("key_asr_sid");
                }
                Logger.d("NotesSpeechHelper", "onEvent!!!  event===" + event + " bundle=" + (bundle != null ? bundle.toString() : ""));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.d("NotesSpeechHelper", "onError!!!  code===" + errorCode + " msg=" + errorMsg);
                // 这两个错误码不结束识别
                if (errorCode != 30200
                        && errorCode != 30205) {
                    // Any other code ends the session. recognizing is cleared, so the following
                    // onEnd finishes instead of chaining a new client, and the editor is told
                    // through onAttributeRemoved. Codes 30200 and 30205 are only logged.
                    state = 2;
                    recognizing = false;
                    stopRecognize();
                    if (callback != null) callback.onAttributeRemoved(errorCode, errorMsg);
                    // 30206 不记录错误信息
                    if (errorCode != 30206) {
                        // Saved for onEnd to report. Code 30206 still ends the session but leaves
                        // errorInfo unchanged.
                        errorInfo = "SPEECH_RECOGNIZE_ERROR: code=" + errorCode + ", msg:" + errorMsg;
                    }
                }
            }

            @Override
            public void onAsrResult(AsrInfo asrInfo) {
                if (asrInfo == null) return;

                String text = asrInfo.getText();
                // partialText is rebuilt each time as the committed text plus the current
                // hypothesis. Example: finalText "Hi." plus text "yes" gives "Hi.yes", whose
                // length 6 is over 4, so getLastPunct is added. An empty finalText with "ok"
                // (length 2) shows no punctuation.
                partialText.delete(0, partialText.length());
                partialText.append(finalText.toString()).append(text);

                if (partialText.toString().length() > minPunctLength) {
                    partialText.append(asrInfo.getLastPunct());
                }

                if (callback != null) callback.onResult(asrInfo.isLast(), partialText.toString());

                // Only a last result is committed. finalText gets the text and its punctuation
                // whatever the length, and becomes the prefix for the next chained recognition's
                // partial results.
                if (asrInfo.isLast()) {
                    finalText.append(text).append(asrInfo.getLastPunct());
                }
            }

            @Override
            public void onRecordStart() {
                Logger.d("NotesSpeechHelper", "---- onRecordStart ----");
                // Clears the error and session id for each new recording, so a report describes
                // only the current client.
                state = 1;
                errorInfo = null;
                sessionId = null;
            }

            @Override
            public void onRecordEnd() {
                Logger.d("NotesSpeechHelper", "---- onRecordEnd ----");
                state = 2;
            }

            @Override
            public void onAudioProcess(byte[] bytes, int length) {
            }

            @Override
            public void onEnd() {
                Logger.d("NotesSpeechHelper", "---- onEnd ----");
                state = 2;
                // restartOrEnd decides whether to chain another client. After that, if an error
                // was saved, it is reported with the session id added when one was received.
                restartOrEnd();
                if (!TextUtils.isEmpty(errorInfo)) {
                    if (!TextUtils.isEmpty(sessionId)) {
                        errorInfo += ", sid: " + sessionId;
                    }

                    Logger.d("NotesSpeechHelper", "<onEnd> mErrorInfo: " + errorInfo);

                    VcdAssistantUtils.reportError(602, errorInfo);
                    ReportHelper.reportEvent("10065_4", 2, 1, "10065_4_1", 1, errorInfo);
                }
            }
        };

    /**
     * Uses mDuration as last set by checkDuration and does not read the file again. Example: at
     * 120000 ms with recognizing still true, a new client starts. At 360000 ms or with recognizing
     * false, the timer is cancelled, the file is finished and onReset is sent.
     */
    private void restartOrEnd(){
        Logger.d("NotesSpeechHelper", "oneRecognizeOrNot mDuration: " + mDuration);

        if (recognizing && mDuration < 360000) {
            Logger.d("NotesSpeechHelper", "start another recognize --------");
            startRecognize();
        } else {
            Logger.d("NotesSpeechHelper", "end recognize --------");
            handler.removeCallbacksAndMessages(null);
            finishRecordFile();
            if (callback != null) callback.onReset();
        }
    }

    /**
     * Clears recognizing first, so onEnd ends the session instead of restarting. It then stops the
     * audio and the client and runs checkDuration once to refresh mDuration. Because recognizing
     * is false, that call does not reschedule the timer. Does nothing if no client was ever
     * created.
     */
    public void stopRecognize() {
        Logger.d("NotesSpeechHelper", ">>>>>> stopRecognize <<<<<<");
        recognizing = false;
        if (asrClient != null) {
            recorder.stopRecord();
            asrClient.stopRecognize();
            checkDuration();
        }
    }

    /**
     * Same sequence as stopRecognize, except that the client is cancelled rather than stopped.
     */
    public void cancelRecognize() {
        Logger.d("NotesSpeechHelper", ">>>>>> cancelRecognize <<<<<<");
        recognizing = false;
        if (asrClient != null) {
            recorder.stopRecord();
            asrClient.cancelRecognize();
            checkDuration();
        }
    }

    /**
     * Timer tick. It refreshes mDuration from the file. While recognizing, it either stops at the
     * 360000 ms cap or reschedules itself after restartDelay, removing any queued tick first so
     * only one stays pending. From 349500 ms on, it passes the remaining time to onNoteIdChanged:
     * 350000 gives 10000.
     */
    private void checkDuration() {
        mDuration = getRecordDuration();
        if (recognizing) {
            if (mDuration >= 360000) {
                stopRecognize();
            } else {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(durationChecker, restartDelay);
            }
            if (mDuration >= 349500) {
                if (callback != null)
                    callback.onNoteIdChanged(360000 - mDuration);
            }
        }
    }

	/**
	 * 获取当前识别时间，实际是读取PCM音频文件的大小，计算出来
	 */
	public int getRecordDuration() {
		// Example: 320000 bytes give 10000 ms, and the 360000 ms cap corresponds to 11520000
		// bytes.
		int duration = 0;

		if (mRecordFile != null) {
			// 16kHz、16位、单声道，每毫秒32字节
			duration = (int) (mRecordFile.length() / 32L);
		} else {
			Logger.e("NotesSpeechHelper", "<getRecordDuration> mRecordFile is null, return 0!");
		}

		return duration;
	}

    /**
     * Builds the path as the record directory plus recordName and ".wav". It closes any stream
     * left from a previous session, then opens a new one, which truncates an existing file with
     * the same name.
     */
    private void initRecordFile(String recordName) {
        Logger.d("NotesSpeechHelper", "<initRecordFile> recordName: " + recordName);
        String token = "/.vivoNotes/record";
        String insideSDCard = StorageManager2.getInstance(context).getNotesRecordPath(token);
        String wavFilePath = insideSDCard + "/" + recordName + ".wav";
        mRecordFile = new File(wavFilePath);
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        } catch (IOException e) {
            Logger.e("NotesSpeechHelper", "initRecordFile close IOException: " + e);
        }
        mOutputStream = null;
        try {
            mOutputStream = new FileOutputStream(mRecordFile);
            Logger.d("NotesSpeechHelper", "initRecordFile new FileOutputStream >>>>>>>>>>");
        } catch (IOException e) {
            Logger.e("NotesSpeechHelper", "initRecordFile, IOException: " + e);
        }
    }

    /**
     * Called only from restartOrEnd when the session ends. With storage on, the raw PCM is turned
     * into a playable WAV in place, and its Uri is looked up on a background task whose result is
     * only logged. With storage off, the file is deleted.
     */
    private void finishRecordFile() {

        try {
            if (mOutputStream != null) {
                mOutputStream.close();
                Logger.d("NotesSpeechHelper", "finishRecordFile close FileOutputStream <<<<<<<<<<");
            } else {
                Logger.e("NotesSpeechHelper", "finishRecordFile: mOutputStream is null!");
            }
        } catch (IOException e) {
            Logger.e("NotesSpeechHelper", "finishRecordFile IOException e: " + e);
        }

        if(isSpeechStoreEnabled()) {
            // The stream is closed before the header is written, so the file length used for the
            // size fields includes every buffer.
            writeWavHeader();
            TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecordFile != null) {
                            Uri copyResult = StorageManager2.getInstance(NotesApplication.getInstance()).getFileUri(mRecordFile.getAbsolutePath());
                            Logger.d("NotesSpeechHelper", "<finishRecordFile> copyResult: " + copyResult);
                        }
                    }
                });
        } else {
            boolean delRes = mRecordFile.delete();
            Logger.d("NotesSpeechHelper", "<finishRecordFile> delete recordFile result: " + delRes);
        }
    }

    // 通过二进制文件流修改wav音频格式为可播放的标准格式
    private void writeWavHeader() {
        // Read-write mode lets the write at offset 0 replace the first 44 bytes without truncating
        // the audio after them.
        RandomAccessFile wavFile = randomAccessFile(mRecordFile);
        if (wavFile != null) {
            try {
                // 获取正常格式的wav header并向pcm文件写入
                wavFile.seek(0); // 将文件指针指向文件首
                Logger.d("NotesSpeechHelper", "writeWavHeader length: " + mRecordFile.length());
                // WavHeader receives the whole file length and counts the first 44 bytes as the
                // header.
                wavFile.write(new WavHeader(mRecordFile.length()).getHeader());
            } catch (IOException e) {
                Logger.e("NotesSpeechHelper", "writeWavHeader IOException, e1: " + e);
            } finally {
                try {
                    wavFile.close();
                } catch (IOException e) {
                    Logger.e("NotesSpeechHelper", "writeWavHeader close IOException, e2: " + e);
                }
            }
        } else {
            Logger.e("NotesSpeechHelper", "<writeWavHeader> wavFile is null!");
        }
    }

    /**
     * Returns null when the file cannot be opened. writeWavHeader then logs instead of writing.
     */
    private RandomAccessFile randomAccessFile(File file) {
        RandomAccessFile randomFile = null;
        try {
            // 以读写模式打开文件
            randomFile = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            Logger.e("NotesSpeechHelper", "<randomAccessFile> FileNotFoundException e: " + e);
        }
        return randomFile;
    }

	@Override
	public void onCancel() {
        
	}

	@Override
	public void onStart() {
        // Recording has begun. recognizing becomes true, which lets onData forward audio and
        // starts the first checkDuration tick.
        recognizing = true;
        checkDuration();
	}

	@Override
	public void onData(byte[] buffer, int size) {
        // Audio arriving while not recognizing is neither recognized nor written, so the file
        // length, and with it the elapsed time, counts only forwarded buffers.
        if (recognizing && asrClient != null) {
            asrClient.feedAudioData(buffer, size);
        } else {
            return;
        }

        try {
            if (mOutputStream != null) {
                mOutputStream.write(buffer, 0, size);
            } else {
                Logger.e("NotesSpeechHelper", "onAudioProcess: mOutputStream is null!");
            }
        } catch (IOException e) {
            Logger.e("NotesSpeechHelper", "onAudioProcess IOException e: " + e);
        }
	}

	@Override
	public void onComplete() {
        // The recorder finished by itself; this is handled like a user stop.
        if (recognizing) {
            stopRecognize();
        }
	}

    public boolean isRecognizing() {
        return recognizing;
    }

    public boolean isSpeechEnabled() {
        SharedPreferences pref = NotesUtils.getPreferences(context, "speech_preferences");
        // Defaults to enabled when never set.
        return pref.getBoolean("speech_enable", true);
    }

    public void setSpeechEnabled(boolean isEnable) {
        Logger.d("NotesSpeechHelper", "<enableSpeech> enable:" + isEnable);
        String value = (isEnable) ? "1" : "0";
        // Reports the new state as "1" or "0" before saving it. apply() writes the preference
        // asynchronously.
        VcdAssistantUtils.sendEventWithVarargs("002|021|01|040", true, "open_status", value);
        SharedPreferences.Editor editor = NotesUtils.getPreferences(context, "speech_preferences").edit();
        editor.putBoolean("speech_enable", isEnable);
        editor.apply();
    }

    public boolean isSpeechStoreEnabled() {
        SharedPreferences pref = NotesUtils.getPreferences(context, "speech_preferences");
        // Defaults to false, so a recording is deleted at session end unless storage was turned
        // on.
        return pref.getBoolean("speech_store_enable", false);
    }

    public void setSpeechStoreEnabled(boolean isEnable) {
        Logger.d("NotesSpeechHelper", "<enableSpeechStore> enable:" + isEnable);
        String value = (isEnable) ? "1" : "0";
        VcdAssistantUtils.sendEventWithVarargs("002|022|01|040", true, "open_status", value);
        SharedPreferences.Editor editor = NotesUtils.getPreferences(context, "speech_preferences").edit();
        editor.putBoolean("speech_store_enable", isEnable);
        editor.apply();
    }

    public boolean isLocationShownEnabled() {
        SharedPreferences pref = NotesUtils.getPreferences(context, "speech_preferences");
        boolean ret = pref.getBoolean("speech_location_show", false);
        // If a stored true finds fine location permission missing, it is changed to false and
        // saved. The setting therefore reports enabled only while that permission is granted.
        if (ret) {
            if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("speech_location_show", false);
                editor.apply();
                ret = false;
            }
        }
        Logger.d("NotesSpeechHelper", "<isLocationShownEnabled> enable:" + ret);
        return ret;
    }

    public void setLocationShownEnabled(boolean isEnable) {
        Logger.d("NotesSpeechHelper", "<enableLocationShown> enable:" + isEnable);
        String value = (isEnable) ? "1" : "0";
        VcdAssistantUtils.sendEventWithVarargs("002|023|01|040", true, "open_status", value);
        SharedPreferences.Editor editor = NotesUtils.getPreferences(context, "speech_preferences").edit();
        editor.putBoolean("speech_location_show", isEnable);
        editor.apply();
    }
}
