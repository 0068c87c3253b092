/*
 * Computes MD5 digests of streams, files and byte arrays, and converts between the Base64 text of
 * a digest and a hex ETag string. The stream method does the reading; the File overload opens a
 * FileInputStream and passes it there. The md5AsBase64 overloads Base64-encode the raw 16-byte
 * digest and trim the trailing newline. ETag2MD5 and MD52ETag convert in opposite directions
 * between quoted hex and Base64, and log each result.
 */
package com.vivo.xuanyuan.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.apache.commons.codec.binary.Hex;

/**
 * Class containing some static utility methods.
 */
public class Md5Utils {

    /**
     * Read chunk size: 16384 bytes.
     */
    private static final int SIXTEEN_K = 1024 * 16;

    /**
     * Computes the md5 of the supplied data.
     */
    public static byte[] computeMD5Hash(InputStream is) throws IOException {
        // Closing the wrapper in finally also closes the caller's stream; close errors are only
        // logged, never thrown.
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[SIXTEEN_K];
            int read;
            // Only the bytes actually read are hashed; a 40000-byte input arrives as chunks of
            // 16384, 16384 and 7232.
            while ((read = bis.read(buffer, 0, SIXTEEN_K)) != -1) {
                messageDigest.update(buffer, 0, read);
            }
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support MD5, so this path is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } finally {
            try {
                bis.close();
            } catch (Exception e) {
                Log.e("vivo", "Unable to close input stream of hash candidate: " + e);
            }
        }
    }

    public static String md5AsBase64(InputStream is) throws IOException {
        byte[] bytes = computeMD5Hash(is);
        // A 16-byte digest encodes to 24 Base64 characters plus a newline, which trim removes.
        String md5 = Base64.encodeToString(bytes, Base64.DEFAULT).trim();
        return md5;
    }

    public static String md5AsBase64(byte[] buffer) {
        byte[] bytes = computeMD5Hash(buffer);
        String md5 = Base64.encodeToString(bytes, Base64.DEFAULT).trim();
        return md5;
    }
  
    public static String md5AsBase64(File file) throws IOException {
      byte[] bytes = computeMD5Hash(file);
      String md5 = Base64.encodeToString(bytes, Base64.DEFAULT).trim();
      return md5;
    }

    /**
     * Computes the MD5 hash of the supplied byte array.
     */
    public static byte[] computeMD5Hash(byte[] buffer) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // An empty array yields the MD5 of no data rather than an error.
        return messageDigest.digest(buffer);
    }
  
    public static byte[] computeMD5Hash(File file) throws IOException {
          // The stream opened here is closed inside computeMD5Hash(InputStream).
          return computeMD5Hash(new FileInputStream(file));
     }

    /**
     * Convert eTag to md5.
     * @param eTag etag
     * @return md5
     */
    public static String ETag2MD5(String eTag) {
        String md5 = null;
        // Strings shorter than two characters skip conversion, so null is returned.
        if (eTag.length() >= 2) {
            if (eTag.charAt(0) == '"') {
                // A leading quote causes both first and last characters to be dropped: "\"ab12\""
                // becomes "ab12". Unquoted input is used whole.
                eTag = eTag.substring(1, eTag.length() - 1);
            }
            try {
                // trim() removes the trailing newline that Base64.DEFAULT appends.
                md5 = new String(Base64.encode(Hex.decodeHex(eTag.toCharArray()), Base64.DEFAULT), "UTF-8").trim();
            } catch (Exception e) {
                // Odd-length or non-hex input makes decodeHex throw, and md5 then stays null.
                Log.e("vivo", "Something Wrong when converter eTag to md5 :" + eTag);
            }
        }
        Log.i("vivo", "etag we calculated is :"+eTag+",convert to md5 is :"+md5);
        return md5;
    }

    /**
     * Convert md5 to eTag.
     * The eTag is wrapped in double quotes.
     * @param md5 base-64 encoded md5
     * @return eTag
     */
    public static String MD52ETag(String md5) {
        // Decoded bytes become lowercase hex wrapped in quotes; a 16-byte digest gives 32 hex
        // characters, 34 in all.
        String eTag = String.format("\"%s\"",
                Hex.encodeHexString(Base64.decode(md5, Base64.DEFAULT)));
        Log.i("vivo", "md5 we calculated is :"+md5+",convert to etag is :"+eTag);
        return eTag;
    }

}
