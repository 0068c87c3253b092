package com.vivo.seckeysdk.utils;

/** Stand-in for the key SDK's settings: the largest input the cipher accepts. */
public class SDKCipherConfig {

    private static int sSoEncryptMaxLen = Integer.MAX_VALUE;

    public static void setSoEncryptMaxLen(int maxLen) {
        sSoEncryptMaxLen = maxLen;
    }

    public static int getSoEncryptMaxLen() {
        return sSoEncryptMaxLen;
    }
}
