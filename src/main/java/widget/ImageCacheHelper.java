/*
 * Runs one recognizer session for the whole process. startRecognize, cancelRecognize and clear
 * only post work to the main looper. There, release tears down the current recognizer and clears
 * mListener before anything new starts. SessionListener compares its listener with mListener, so
 * events of a session that was released or replaced are dropped. Errors and final results release
 * the session first and then map to one callback. init caches whether recognition is available,
 * and isVoiceEnable runs it on first use.
 */
package widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;

/**
 * The widgets' voice input: one recognition session at a time on the platform speech recognizer,
 * reported to a {@link VoiceRecognizeListener}. The shorthand widgets turn the text into a
 * shorthand, the effect to-do widget into a to-do. All recognizer calls run on the main thread, as
 * the platform requires.
 */
public class ImageCacheHelper {
    private static final String TAG = "WidgetVoiceRecognizer";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ImageCacheHelper sInstance;

    /**
     * Holds the application context when there is one, so the long-lived singleton does not keep a
     * shorter-lived context.
     */
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private SpeechRecognizer mRecognizer;
    private VoiceRecognizeListener mListener;
    /**
     * mVoiceEnable and mInitialized are read and written under the instance lock;
     * startOnMainThread checks availability again instead of reading this cached value.
     */
    private boolean mVoiceEnable;
    private boolean mInitialized;

    protected ImageCacheHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static ImageCacheHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ImageCacheHelper.class) {
                if (sInstance == null) {
                    sInstance = new ImageCacheHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Looks up whether a speech recognizer is installed; the widgets show the voice button only
     * when one is.
     */
    public synchronized void init() {
        // The result is cached and changes only when init is called again, so a recognizer
        // installed later is seen only after that.
        mVoiceEnable = SpeechRecognizer.isRecognitionAvailable(mContext);
        mInitialized = true;
        LogUtils2.info(TAG, "<init> voice enable: " + mVoiceEnable);
    }

    public synchronized boolean isVoiceEnable() {
        if (!mInitialized) {
            init();
        }
        return mVoiceEnable;
    }

    /**
     * Starts a session for the listener; a running session is dropped first. Without the record
     * permission the listener gets onNoPermission, without a recognizer onRecognizeResetState.
     */
    public void startRecognize(VoiceRecognizeListener listener) {
        if (listener == null) {
            return;
        }
        // Posted even when called on the main thread, so it runs after any cancel or clear posted
        // earlier, in queue order.
        mMainHandler.post(() -> startOnMainThread(listener));
    }

    /**
     * Stops the running session and tells its listener onCancel.
     */
    public void cancelRecognize() {
        // The listener is read inside the task, after any earlier posted start has run, so a
        // cancel that follows a start cancels that session; with no session running, nobody is
        // told.
        mMainHandler.post(() -> {
            VoiceRecognizeListener listener = mListener;
            release();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    /**
     * Drops the running session without telling its listener (the widget has already reset
     * itself).
     */
    public void clear() {
        mMainHandler.post(this::release);
    }

    /**
     * release first, so the previous session's listener no longer matches mListener and gets no
     * further events; it is not told it was replaced.
     */
    private void startOnMainThread(VoiceRecognizeListener listener) {
        release();
        if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            LogUtils2.info(TAG, "<startRecognize> no record permission");
            // A listener without its own handling falls through onSpeechError to
            // onRecognizeResetState.
            listener.onNoPermission();
            return;
        }
        if (!SpeechRecognizer.isRecognitionAvailable(mContext)) {
            LogUtils2.info(TAG, "<startRecognize> no recognizer");
            listener.onRecognizeResetState();
            return;
        }
        // mListener is set before startListening, so isCurrent already holds for the new session's
        // first events.
        mListener = listener;
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        mRecognizer.setRecognitionListener(new SessionListener(listener));
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Without partial results the recognizer would not call onPartialResults, and the widget
        // would show text only at the end.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        mRecognizer.startListening(intent);
    }

    /**
     * mListener is cleared before the recognizer is torn down; nulling mRecognizer makes a second
     * release a no-op.
     */
    private void release() {
        mListener = null;
        if (mRecognizer != null) {
            mRecognizer.cancel();
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }

    /**
     * Takes the best candidate; null when the bundle, its list or the list's first entry is
     * missing.
     */
    private static String firstResult(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() ? null : texts.get(0);
    }

    /**
     * Passes the recognizer's events of one session on, as long as that session is the running
     * one.
     */
    private final class SessionListener implements RecognitionListener {
        private final VoiceRecognizeListener listener;

        SessionListener(VoiceRecognizeListener listener) {
            this.listener = listener;
        }

        private boolean isCurrent() {
            return mListener == listener;
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
            if (isCurrent()) {
                listener.onBeginningOfSpeech();
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            if (isCurrent()) {
                listener.onEndOfSpeech();
            }
        }

        @Override
        public void onError(int error) {
            // Errors of a stale session are ignored; release runs before the callback, so the
            // session is gone whichever callback the listener gets.
            if (!isCurrent()) {
                return;
            }
            LogUtils2.info(TAG, "<onError> " + error);
            release();
            // Network and server failures become onNetworkError, speech timeout and no match
            // become onRecognizeTimeout, busy and client errors reset the scene, and any other
            // code, such as an audio error, becomes onSpeechError.
            switch (error) {
                case SpeechRecognizer.ERROR_NETWORK:
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                case SpeechRecognizer.ERROR_SERVER:
                    listener.onNetworkError();
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                case SpeechRecognizer.ERROR_NO_MATCH:
                    listener.onRecognizeTimeout();
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    listener.onNoPermission();
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                case SpeechRecognizer.ERROR_CLIENT:
                    listener.onRecognizeResetState();
                    break;
                default:
                    listener.onSpeechError();
                    break;
            }
        }

        @Override
        public void onResults(Bundle results) {
            if (!isCurrent()) {
                return;
            }
            release();
            String text = firstResult(results);
            // A blank final text counts as nothing said and is reported as a timeout, not as a
            // result.
            if (text == null || text.trim().isEmpty()) {
                listener.onRecognizeTimeout();
            } else {
                listener.onResult(text);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // Partial results do not end the session, so there is no release here.
            String text = firstResult(partialResults);
            if (isCurrent() && text != null) {
                listener.onPartialResult(text);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
