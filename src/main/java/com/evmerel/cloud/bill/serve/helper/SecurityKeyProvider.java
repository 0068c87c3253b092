/*
 * Hands out the key cipher bound to the application and a fixed configuration string, and sets the
 * size limit for native encryption.
 */
package com.evmerel.cloud.bill.serve.helper;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SDKCipherConfig;

import com.evmerel.cloud.bill.serve.BillAppHolder;

/**
 * security key
 *
 */
public class SecurityKeyProvider {
    /**
     * Calls are serialized on the class lock.
     */
    public static synchronized SecurityKeyCipher getInstance() {
        return SecurityKeyCipher.getInstance(BillAppHolder.getApp(), "AAAAfQAAAACNjG9pAAEAAAABDmZvckNvbnN0cnVjdG9yEWNvbS5hbmRyb2lkLm5vdGVzEHM0OWd0SElsOGIyWWt4RDYJRW5mb3JjaW5nLXsicHJvdGVjdGlvblRocmVhZE1vZGUiOjIsInNlY3VyaXR5TW9kZSI6MjU1fQA");
    }

    /**
     * 设置 so 加密的最大数据长度（200MB）
     */
    public static void configureSoEncryptLen() {
        // 200 × 1024 × 1024 = 209,715,200 bytes.
        SDKCipherConfig.setSoEncryptMaxLen(209_715_200);
    }
}
