package dcsinter;

/**
 * Stand-in for the data service SDK's callback of a support query: a JSON object of the answers,
 * or an error code and message.
 */
public interface SupportInfoCallback {
    void onSuccess(String resultJson);

    void onFailure(int errorCode, String message);
}
