/*
 * Gson model of a reply with a code, a message and a data object whose single int field,
 * migrationFlag, callers read through getData; toString gives a readable form for logs.
 */
package com.android.notes.notesbill.net;

import com.google.gson.annotations.SerializedName;

public class WalletResponse {

    @SerializedName("data")
    private MigrationFlag mData;
    @SerializedName("msg")
    private String mMessage;
    @SerializedName("code")
    private String mCode;

    /**
     * Null when the reply has no data member.
     */
    public MigrationFlag getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "WalletResponse{" +
                "mMessage='" + mMessage + '\'' +
                ", mCode='" + mCode + '\'' +
                ", mData=" + mData +
                '}';
    }

    public static class MigrationFlag {
        /**
         * Stays 0 when the reply omits the field.
         */
        @SerializedName("migrationFlag")
        private int mMigrationFlag;

        public int getMigrationFlag() {
            return mMigrationFlag;
        }

        @Override
        public String toString() {
            return "MigrationFlag{" +
                    "mMigrationFlag=" + mMigrationFlag +
                    '}';
        }
    }
}
