/*
 * Computes a hex HMAC-MD5 of a string, keyed by a value from the native library loaded when the
 * class is first used. hmacMD5 fetches the key through getKey, runs both strings' default-charset
 * bytes through a javax.crypto Mac, and hex-encodes the digest with byte2hex. Any failure is
 * logged and yields null rather than an exception.
 */
package com.vivo.speechsdk.base.utils.security;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacMD5:加密
 *
 */
public class HmacMD5 {

    static {
        // getKey is native, so this library must load before the first call; if it cannot load,
        // class initialization fails.
        System.loadLibrary("hmacmd5");
    }

    private static final String TAG = "HmacMD5";

    private static String ALGORITHM = "HmacMD5";

    public static native String getKey();

    private static byte[] hmacMD5Encrypt(byte[] data, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // The key spec and the Mac share one algorithm name, so the Mac's init accepts the key.
        SecretKey keySpec = new SecretKeySpec(key, ALGORITHM);
        Mac mac = Mac.getInstance(keySpec.getAlgorithm());
        mac.init(keySpec);
        return mac.doFinal(data);
    }

    /**
     * 加密
     *
     * @param data 待加密数据
     * @return 加密后内容
     */
    public static String hmacMD5(String data) {
        String result = null;
        try {
            String key = getKey();
            // getBytes uses the platform default charset for both the data and the key, so results
            // can differ where that charset differs.
            byte[] digest = hmacMD5Encrypt(data.getBytes(),
                    key.getBytes());
            if (null != digest) {
                result = byte2hex(digest);
            }
        } catch (Exception e) {
            // Any failure ends here, including a null data string, so callers must expect a null
            // result.
            LogUtil.e(TAG, "hmacMD5", e);
        }

        return result;
    }

    /**
     * 字节数组转16进制
     *
     * @param bytes 需要转换的byte数组
     * @return 转换后的Hex串
     */
    private static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        String hex;
        for (byte aByte : bytes) {
            // Masking with 0xFF stops sign extension; byte -1 gives "ff" rather than "ffffffff".
            hex = (Integer.toHexString(aByte & 0xFF));
            // Pads single-digit values to two characters, so 0x0a gives "0a" and every byte yields
            // exactly two hex digits.
            if (hex.length() == 1) {
                sign.append('0');
            }
            sign.append(hex);
        }
        return sign.toString();
    }
}
