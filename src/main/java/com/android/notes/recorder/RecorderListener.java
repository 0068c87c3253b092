package com.android.notes.recorder;

/**
 * Lifecycle callbacks for a file-based recorder. onFileSaved follows a stop with the saved path,
 * and onPathReady gives the target URI.
 */
public interface RecorderListener {

    /**
     * 在准备recorder的时候调用
     */
    void onPrepare();

    /**
     * 录音机开始接收到音频数据
     */
    void onStart();

    /**
     * 录音暂停时调用
     */
    void onPause();

    /**
     * 在停止recoder的状态时调用
     */
    void onStop();

    /**
     * 录音机出错时调用
     */
    void onError(int errorCode);

    /**
     * 重置录音机时调用
     */
    void onReset();

    /**
     * 在停止Recoder之后调用这里的方法
     *
     * @param filePath 录音文件的保存路径
     */
    void onFileSaved(String filePath);


    /**
     * 用户取消了录音
     */
    void onCancel();

    /**
     * 录音路径准备完毕
     *
     * @param uri 录音保存的URI路径
     */
    void onPathReady(String uri);
}
