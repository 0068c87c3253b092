/*
 * Copies a bundled asset to a file path, compares an asset with a file on disk by MD5 digest, and
 * reads or writes whole text files. isSameFile hashes both streams through the private getFileMD5,
 * whose empty-string result on error makes the comparison return false. copyAssetsFile passes
 * IOException to its caller. The other methods log failures and return a fallback value instead of
 * throwing. No state is kept between calls.
 */
package com.vivo.penengine.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * copy assets文件
     *
     * @param context      context
     * @param assetsPath   assets路径
     * @param targetPath   拷贝后存放路径（包含文件名）
     */
    @SuppressLint("SecDev_Quality_DR_11")
    public static void copyAssetsFile(Context context, String assetsPath, String targetPath) throws IOException {
        // The asset stream is wrapped in a channel so FileChannel.transferFrom can move bytes into
        // the output file. FileOutputStream creates or truncates the target but does not create
        // missing parent directories.
        AssetManager am = context.getAssets();
        InputStream in = null;
        ReadableByteChannel rc = null;
        FileChannel fc = null;
        FileOutputStream fos = null;

        try {
            in = am.open(assetsPath);
            rc = Channels.newChannel(in);
            fos = new FileOutputStream(targetPath);
            fc = fos.getChannel();
            // Bytes are copied in chunks until the asset stream reaches its end. Writing starts at
            // offset 0 of the freshly truncated target.
            long position = 0;
            long transferred;
            // transferFrom returns how many bytes it moved, at most 8192 per call. Adding that
            // count to position makes the next chunk land right after the last one. A return of 0,
            // which happens once the asset channel is exhausted, ends the loop.
            while ((transferred = fc.transferFrom(rc, position, 8192)) > 0) {
                position += transferred;
            }

        } finally {
            // Channels are closed before their underlying streams, and this runs whether or not
            // the copy threw.
            if (rc != null) {
                rc.close();
            }
            if (fc != null) {
                fc.close();
            }
            if (in != null) {
                in.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    @SuppressLint("SecDev_Crypto_03")
    private static String getFileMD5(InputStream fis) {
        // Stays empty if the algorithm is unavailable or reading fails, and isSameFile treats an
        // empty digest as a mismatch.
        String value = "";
        try {
            byte[] buffer = new byte[1024];
            MessageDigest md5;
            md5 = MessageDigest.getInstance("MD5");
            int readLen;
            // Reads up to 1024 bytes per pass and feeds only the bytes actually read into the
            // digest, so a short final read is hashed correctly.
            while ((readLen = fis.read(buffer, 0, 1024)) != -1) {
                md5.update(buffer, 0, readLen);
            }
            // The digest is read as a positive number and printed in upper-case hex. Leading zero
            // nibbles are dropped, so the string can be shorter than 32 characters. Both sides of
            // a comparison go through this same step, so their strings still match.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16).toUpperCase(Locale.US);

        } catch (NoSuchAlgorithmException | IOException e) {
            LogUtil.e(TAG, "getFileMD5: " + e.getMessage());
        }

        return value;
    }

    /**
     * 比较assets文件和本地文件内容是否一致
     *
     * @param context      context
     * @param assetsPath   assets路径
     * @param fullFilePath 本地文件完整路径
     */

    public static boolean isSameFile(Context context, String assetsPath, String fullFilePath) {
        // A missing local file counts as different, and the asset is never opened.
        File targetFile = new File(fullFilePath);
        if (!targetFile.exists()) {
            return false;
        }

        AssetManager am = context.getAssets();
        InputStream in = null;
        InputStream fis = null;
        String assetsMD5 = null;
        String destMD5 = null;
        try {
            in = am.open(assetsPath);
            fis = new FileInputStream(fullFilePath);
            assetsMD5 = getFileMD5(in);
            destMD5 = getFileMD5(fis);
        } catch (Exception e) {
            LogUtil.e(TAG, "isSameFile error");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "close assets stream error");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "close dest stream error");
                }
            }
        }

        // A null digest from a failed open, or an empty one from a failed read, yields false
        // rather than a match.
        if (TextUtils.isEmpty(assetsMD5) || TextUtils.isEmpty(destMD5)) {
            return false;
        }
        LogUtil.d(TAG, "assetsMD5=" + assetsMD5 + ", destMD5=" + destMD5);
        return TextUtils.equals(assetsMD5, destMD5);

    }

    /**
     * 读取文件内容
     *
     * @param filePath 文件路径
     */
    public static String readFile(String filePath) {
        // Returns null for an empty path or a missing file. On a read error it returns whatever
        // was read before the failure.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        StringBuilder fileContent = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader reader = null;
        BufferedReader br = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            fis = new FileInputStream(file);
            reader = new InputStreamReader(fis);
            br = new BufferedReader(reader);
            String line;
            // readLine strips line terminators and lines are appended with no separator, so a file
            // holding "a", newline, "b" comes back as "ab". The reader decodes with the platform
            // default charset.
            while ((line = br.readLine()) != null) {
                fileContent.append(line);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "readFile error: " + e.getMessage());

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "readFile: failed to close fis");
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "readFile: failed to close input reader");
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "readFile: failed to close buffer reader");
                }
            }
        }

        return fileContent.toString();
    }

    /**
     * 保存内容到文件中
     *
     * @param content  内容
     * @param filePath 文件路径
     */
    public static void saveFile(String content, String filePath) {
        // Empty content is never written, so an existing file is left untouched rather than
        // truncated.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(filePath)) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // Missing parent directories are created before the file, but only when the file
                // itself does not yet exist.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // Encodes with the platform default charset. The stream replaces any earlier content
            // instead of appending.
            fos.write(content.getBytes());

        } catch (Exception e) {
            LogUtil.e(TAG, "saveFile error: " + e.getMessage());

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "saveFile: close fos error");
                }
            }
        }
    }


}
