/*
 * Handles four request names on the service side. "registerClientCallBack" stores the client's
 * stub, and "addFileShare" grants the caller read access to every file under the provider's shared
 * paths and returns those paths. "getFileDescriptorByFilePath" opens a read-only descriptor, but
 * only for a file inside a shared path, and "writeFile" passes the data of an incoming descriptor
 * to FileShareProvider.writeFile. Replies use BundleUtil's result format, and a failure goes out
 * as error -1 through sendException.
 */
package com.evmerel.cloud.aidl.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import androidx.annotation.RequiresApi;

import com.evmerel.cloud.aidl.MultiAidlCallBack;
import com.evmerel.cloud.aidl.MultiFunctionAidl;
import com.evmerel.cloud.aidl.MultiFunctionAidlUtil;
import com.evmerel.cloud.aidl.client.ClientProvideService;
import com.evmerel.cloud.aidl.contract.FileShareProvider;
import com.evmerel.cloud.aidl.contract.MethodHandler;
import com.evmerel.cloud.aidl.util.BundleUtil;
import com.evmerel.cloud.aidl.util.FileDescriptorUtil;
import com.evmerel.cloud.aidl.util.FileProviderUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

public class NoteAidlServiceProvider implements MethodHandler {
    private static final String TAG = "NoteAidlServiceProvide";

    /**
     * May be null, and each handler checks it before use.
     */
    private FileShareProvider fileShare;

    public NoteAidlServiceProvider(FileShareProvider fileShare) {
        this.fileShare = fileShare;
    }

    /**
     * Stores the client's stub from "paramsClientCallBack" so MultiFunctionService can send it
     * "serviceUnBind" later, then replies with success.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void handleRegisterCallBack(Bundle bundle, MultiAidlCallBack callBack) {
        if (callBack == null) {
            VLog.d(TAG, "registerClientCallBack callBack is null");
            return;
        }
        try {
            if (bundle == null) {
                VLog.d(TAG, "registerClientCallBack bundle is null");

                return;
            }
            IBinder binder = bundle.getBinder("paramsClientCallBack");
            // asInterface comes from MultiFunctionAidl.Stub, and a missing binder yields null,
            // which is stored as it is.
            MultiFunctionAidl clientProvideSerivceAidl = ClientProvideService.asInterface(binder);
            MultiFunctionAidlUtil.getInstance().setMultiFunctionAidl(clientProvideSerivceAidl);
            Bundle resultBundle = BundleUtil.createSuccessResult();
            callBack.onResult(resultBundle);

        } catch (Exception e) {
            e.printStackTrace();
            sendException(callBack, "registerClientCallBack", e);
        }
    }

    /**
     * The error code is always -1 and the message names only the method, while the exception
     * itself is only logged. A null callBack gets nothing, and a failing onResult is swallowed so
     * no exception escapes.
     */
    private void sendException(MultiAidlCallBack callBack, String methodName, Exception e) {
        try {
            if (callBack != null) {
                VLog.d(TAG, "methodName =" + methodName +" ,exception ", e);
                Bundle resultBundle = BundleUtil.createErrorResult(-1, " exception : " + methodName);
                callBack.onResult(resultBundle);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * A null bundle throws NullPointerException at getString, which is caught and sent as an
     * error. A null fileShare returns with no reply. Null or empty shared paths give a success
     * reply with an empty list.
     */
    private void handleAddFileShare(Bundle bundle, MultiAidlCallBack callBack) {
        try {
            if (callBack == null) {
                VLog.d(TAG, "registerClientCallBack callBack is null");
                return;
            }
            String packageName = bundle.getString("paramsPackageName");
            VLog.d(TAG, "addShareFilePath packageName = " + packageName);
            if (fileShare == null) {
                VLog.d(TAG, "mFileShare is null");
                return;
            }

            List<String> sharedPaths = fileShare.getSharedPaths(packageName);
            if (sharedPaths != null) {
                for (String filePath : sharedPaths) {
                    VLog.d(TAG, "the server provides a shared path filePath = " + filePath);
                }
            }
            // The cast needs fileShare to be a Context, as a Service subclass is. Otherwise the
            // ClassCastException becomes an error reply.
            Context context = (Context) fileShare;
            ArrayList<String> fileList = FileProviderUtil.authorizeFolders(context, packageName, sharedPaths);
            Bundle resultBundle = BundleUtil.createSuccessResult();
            resultBundle.putStringArrayList("returnFileShareList", fileList);
            callBack.onResult(resultBundle);
        } catch (Exception e) {
            e.printStackTrace();
            sendException(callBack, "addShareFilePath", e);
        }
    }


    private void handleGetFileDescriptor(Bundle bundle, MultiAidlCallBack callBack) {
        // Declared outside the try so the finally block can close it after the reply.
        ParcelFileDescriptor fileDescriptor = null;
        try {
            if (bundle == null) {
                VLog.d(TAG, "bundle is null");
                return;
            }
            String filePath = bundle.getString("paramsFilePath");
            // A missing path makes new File throw NullPointerException. Both that and the
            // SecurityException end in the catch as an error reply.
            if (!isSharedFile(new File(filePath), bundle.getString("paramsPackageName"))) {
                throw new SecurityException("not a shared file: " + filePath);
            }

            fileDescriptor = ParcelFileDescriptor.open(new File(filePath),
                    ParcelFileDescriptor.MODE_READ_ONLY);

            Bundle result = BundleUtil.createSuccessResult();
            result.putParcelable("returnGetFileDescriptorByFilePath", fileDescriptor);
            // A null callBack throws here, and sendException then sends nothing for it.
            callBack.onResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            VLog.d(TAG, "getFileDescriptorByFilePath: exception", e);
            sendException(callBack, "getFileDescriptor", e);
        } finally {
            // Closes the local descriptor once onResult has returned or failed.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // a file is handed out only from the folders the service shares, as addFileShare lists them
    private boolean isSharedFile(File file, String packageName) throws IOException {
        // A null provider or a null list means no file is shared.
        List<String> sharedPaths = fileShare == null ? null : fileShare.getSharedPaths(packageName);
        if (sharedPaths != null) {
            // Canonical paths resolve ".." and symlinks, so "/s/share/../other" becomes "/s/other"
            // and fails the prefix test.
            String path = file.getCanonicalPath();
            for (String sharedPath : sharedPaths) {
                String folder = new File(sharedPath).getCanonicalPath();
                // Adding the separator makes folder "/s/share" match "/s/share/x" but not
                // "/s/shared/x". The folder path itself also matches.
                if (path.equals(folder) || path.startsWith(folder + File.separator)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null descriptor returns with no reply. A null fileShare replies success with
     * "returnWriteFile" false.
     */
    private void handleWriteFile(Bundle bundle, MultiAidlCallBack callBack) {
        try {
            if (bundle == null) {
                VLog.d(TAG, "bundle is null");
                return;
            }
            ParcelFileDescriptor writeFileDescriptor = (ParcelFileDescriptor) bundle.getParcelable("paramsWriteFile");
            if (writeFileDescriptor == null) {
                VLog.d(TAG, "writeFile fileDescriptor is null");
                return;
            }
            String fileName = bundle.getString("paramsFileName");
            // The stream closes the descriptor when it is closed, so whoever closes the stream
            // also releases the descriptor.
            InputStream inputStream = FileDescriptorUtil.toInputStream(writeFileDescriptor);
            boolean writeSuccess = false;
            if (fileShare != null) {
                writeSuccess = fileShare.writeFile(fileName, inputStream);
            }

            Bundle result = BundleUtil.createSuccessResult();
            result.putBoolean("returnWriteFile", writeSuccess);
            callBack.onResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            VLog.d(TAG, "getFileDescriptorByFilePath: exception", e);
            sendException(callBack, "writeFile", e);
        }
    }


    /**
     * Unknown names are only logged with no reply, because other handlers receive the same
     * request.
     */
    @SuppressLint("NewApi")
    @Override
    public void handle(Bundle bundle, MultiAidlCallBack callBack) {
        if (bundle == null) {
            VLog.d(TAG, "bundle is null");
            return;
        }
        String methodName = bundle.getString("methodName");
        switch (methodName) {
            case "getFileDescriptorByFilePath":
                handleGetFileDescriptor(bundle, callBack);
                break;
            case "addFileShare":
                handleAddFileShare(bundle, callBack);
                break;
            case "registerClientCallBack":
                handleRegisterCallBack(bundle, callBack);
                break;
            case "writeFile":
                handleWriteFile(bundle, callBack);
                break;
            default:
                VLog.d(TAG, "The server did not find the corresponding method  methodName = " + methodName);
                break;
        }
    }
}
