package processors;

/**
 * Hears how one received note file was stored: onSuccess with the stored item's id or name, or
 * onFail with an error code, a message and the file's extra.
 */
public interface TransferResultListener {
    void onSuccess(String result);

    void onFail(int errorCode, String errorMsg, String extra);
}
