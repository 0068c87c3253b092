/*
 * Expands folder paths into single files and grants a target package read access to each file
 * through a FileProvider content URI. The URI's authority is this app's package name plus
 * ".provider".
 */
package com.evmerel.cloud.aidl.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

public class FileProviderUtil {

    /**
     * Returns files, not folders. A path that is not an existing directory passes through
     * unchanged from FileUtil. Empty input returns an empty list and grants nothing.
     */
    public static ArrayList<String>  authorizeFolders(Context context, String packageName, List<String> folderPathList) {
        ArrayList<String> fileList = new ArrayList<>();
        if (folderPathList == null || folderPathList.size() == 0) {
            VLog.w("FileProviderUtil", "authorizeFileSharePermissions: folders is empty");
            return fileList;
        }

        for (String filePath : folderPathList) {
            List<String> filesByFolder = FileUtil.listAllFiles(filePath);
            fileList.addAll(filesByFolder);
        }
        VLog.d("FileProviderUtil", "authorizeFileSharePermissions: fileList size = " + fileList.size());
        int fileAuth = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        grantUriPermissions(context, packageName, fileList, fileAuth);
        return fileList;
    }

    public static void grantUriPermissions(final Context context, final String packageName, final List<String> fileList, final int mode) {
        if (context == null) {
            VLog.d("FileProviderUtil", "authorization: context is null");
            return;
        }

        if (fileList == null || fileList.isEmpty()) {
            VLog.d("FileProviderUtil", "authorization: fileList is empty");
            return;
        }

        for (String filePath : fileList) {
            File file = new File(filePath);
            Uri uri;
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured roots, which ends the loop and reaches the caller.
            String auth = PackageUtil.getPackageName(context) + ".provider";
            uri = FileProvider.getUriForFile(context, auth, file);
            // Each file gets its own grant. authorizeFolders passes FLAG_GRANT_READ_URI_PERMISSION
            // as the mode.
            context.grantUriPermission(packageName, uri, mode);
            VLog.d("FileProviderUtil", "authorization: " + uri + "  filePath = " + filePath);
        }
    }
}
