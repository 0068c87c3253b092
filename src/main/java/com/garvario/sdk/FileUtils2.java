/*
 * File helpers used around a restore: copying over an existing target, deleting a file or a whole
 * folder tree, and the MD5 checksum that FileInfo carries, so a copied file can be checked against
 * the sender's value.
 */
package com.garvario.sdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils2 {

    public static void copy(File source, File target) throws IOException {
        // REPLACE_EXISTING overwrites the target; without it Files.copy throws when the target
        // already exists.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The children's results are not checked; if one of them stays, the folder is not empty
        // and this returns false.
        return file.delete();
    }

    /** The file's MD5 as lower-case hex, or "" when it cannot be read (a folder, a missing file). */
    public static String computeHash(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two hex digits per byte, so the 16-byte digest becomes a 32-character string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
