package widget;

/**
 * Events of one voice recognition session started through {@link ImageCacheHelper#startRecognize}.
 * Each widget callback turns them into RemoteViews scene changes. Every event after which no more
 * events follow (all but onBeginningOfSpeech and onPartialResult) ends the session.
 */
public interface VoiceRecognizeListener {

    /** The recognizer is listening and the user started to speak. */
    default void onBeginningOfSpeech() {
    }

    /** Text recognized so far; more events follow. */
    void onPartialResult(String partialResult);

    /** The user stopped speaking; the final result or an error follows. */
    void onEndOfSpeech();

    /** The final text. */
    void onResult(String result);

    /** Nothing was said, or nothing could be recognized, in time. */
    void onRecognizeTimeout();

    /** The recognizer could not reach its service. */
    void onNetworkError();

    /** The app may not record audio. A listener without its own handling treats it as a speech error. */
    default void onNoPermission() {
        onSpeechError();
    }

    /** Recording or recognizing failed. A listener without its own handling resets its scene. */
    default void onSpeechError() {
        onRecognizeResetState();
    }

    /** The session could not run (no recognizer, or it is busy): the widget goes back to its normal scene. */
    void onRecognizeResetState();

    /** The session was cancelled through {@link ImageCacheHelper#cancelRecognize()}. */
    default void onCancel() {
    }
}
