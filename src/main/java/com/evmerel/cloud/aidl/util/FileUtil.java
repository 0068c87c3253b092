/*
 * Flattens a path, going down into folders, into a list of absolute file paths.
 */
package com.evmerel.cloud.aidl.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

public class FileUtil {

    public static List<String> listAllFiles(String filePath) {
        List<String> fileList = new ArrayList<>();
        File file = new File(filePath);
        // A missing path or a regular file yields a one-item list with its absolute path.
        if (!file.exists() || !file.isDirectory()) {
            String absolutePath = file.getAbsolutePath();
            fileList.add(absolutePath);
        } else {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, which gives an empty list, as an empty
            // folder does.
            if (files == null) {
                VLog.d("FileUtil", "getAllFilesByFolder: files is null");
                return fileList;
            }
            for (File childFile : files) {
                List<String> allFilesByFolder = listAllFiles(childFile.getAbsolutePath());
                fileList.addAll(allFilesByFolder);
            }
        }
        return fileList;
    }
}
