/*
 * Carries progress for one payload: its id, total size, bytes moved so far, a status code and
 * optional extra info. Objects are made through the Builder or by Gson using the keys on each
 * field. Package-private setters let code in the transfer package update an existing instance in
 * place.
 */
package com.vivo.connect.transfer;

import com.google.gson.annotations.SerializedName;

/**
 * Payload传输进度状态
 */
public class PayloadTransferUpdate {

    @SerializedName("extra_info")
    private String extraInfo;

    /**
     * Returns the number of bytes transferred so far.
     */
    public long getBytesTransferred() {
        return bytesTransferred;
    }

    @SerializedName("transferred_bytes")
    private long bytesTransferred;

    /**
     * Returns the extra info of your own.
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Returns the id corresponding to the Payload that this update references.
     */
    public long getPayloadId() {
        return payloadId;
    }

    /**
     * Matches Payload.getId, so listeners can relate an update to the payload it describes.
     */
    @SerializedName("payload_id")
    private long payloadId;

    /**
     * A plain int; no status constants are defined in this class.
     */
    @SerializedName("status")
    private int status;

    /**
     * Returns the current Payload transfer status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Returns the size of the entire Payload.
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    @SerializedName("total_bytes")
    private long totalBytes;

    private PayloadTransferUpdate(long totalBytes, long bytesTransferred, long payloadId, int status) {
        this.totalBytes = totalBytes;
        this.bytesTransferred = bytesTransferred;
        this.payloadId = payloadId;
        this.status = status;
    }

    /**
     * Gson and the Builder both use this constructor, so every field starts at zero or null.
     */
    public PayloadTransferUpdate() {
    }

    void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    void setPayloadId(long payloadId) {
        this.payloadId = payloadId;
    }

    void setStatus(int status) {
        this.status = status;
    }

    void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Kept private, so callers set extra info only through Builder.setExtraInfo.
     */
    private void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Easily construct a {@link PayloadTransferUpdate}.
     */
    public static final class Builder {

        private PayloadTransferUpdate transferUpdate;

        public Builder() {
            transferUpdate = new PayloadTransferUpdate();
        }

        /**
         * Copies id, total, transferred and status into a new object, but not extraInfo, so a
         * copied update has null extra info unless setExtraInfo is called again.
         */
        public Builder(PayloadTransferUpdate transferUpdate) {
            this.transferUpdate = new PayloadTransferUpdate();
            this.transferUpdate.payloadId = transferUpdate.payloadId;
            this.transferUpdate.totalBytes = transferUpdate.totalBytes;
            this.transferUpdate.bytesTransferred = transferUpdate.bytesTransferred;
            this.transferUpdate.status = transferUpdate.status;
        }

        /**
         * Returns the Builder's own instance rather than a copy, so calling a setter after build
         * still changes the object already handed out.
         */
        public PayloadTransferUpdate build() {
            return transferUpdate;
        }

        public Builder setBytesTransferred(long bytesTransferred) {
            transferUpdate.bytesTransferred = bytesTransferred;
            return this;
        }

        /**
         * Set the extra info
         */
        public Builder setExtraInfo(String extraInfo) {
            transferUpdate.setExtraInfo(extraInfo);
            return this;
        }

        public Builder setPayloadId(long payloadId) {
            transferUpdate.payloadId = payloadId;
            return this;
        }

        public Builder setStatus(int status) {
            transferUpdate.status = status;
            return this;
        }

        public Builder setTotalBytes(long totalBytes) {
            transferUpdate.totalBytes = totalBytes;
            return this;
        }
    }
}
