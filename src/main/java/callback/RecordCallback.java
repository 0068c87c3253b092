package callback;

/** What the ceiling record bar's controls do to the recording of the card it shows. */
public interface RecordCallback {
    void onPlayStart();

    void onPlayPause();

    void onPlayResume();

    void onRecordResume();

    void onRecordPause();

    void onRecordStop();

    void onSpeedChange();

    void onProgressChanged(int progress);

    void startConvert();

    void stopConvert();

    /** Turns the recording into text; false when it was not started. */
    boolean convertRecordToText();
}
