package message;

/**
 * Fields shared by the requests, responses and notifications of the device RPC channel.
 * messageType is 0 for a request, 1 for a response and 2 for a notification.
 */
public abstract class BaseMessage {
    public long seqId;
    public String action;
    public int modelVersion;
    public String data;
    public String pkgName;
    public String originPkgName;
    public int messageType;

    public long getId() {
        return seqId;
    }

    public long getSeqId() {
        return seqId;
    }

    public String getAction() {
        return action;
    }

    public int getModelVersion() {
        return modelVersion;
    }

    public String getData() {
        return data;
    }

    /** The payload text; for a response it is the answer's message. */
    public String getMessage() {
        return data;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getOriginPkgName() {
        return originPkgName;
    }

    public int getMessageType() {
        return messageType;
    }
}
