package com.vivo.cowork.file;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * Stand-in for the distributed-device service's distributed file system: the cache of other devices' files and their paths on this device. Its Stub is a local binder: asInterface
 * hands back the object behind a binder of this process (the service app is not on this device,
 * so there is no cross-process proxy).
 */
public interface IVDistributedFileManager extends IInterface {
    long getAllCacheSize() throws RemoteException;

    long getDeviceCacheSize(String devId) throws RemoteException;

    boolean isDistributedFileSystemRunning() throws RemoteException;

    String getMediaDistributedFullPath(String devId, String path) throws RemoteException;

    String getMediaDistributedFullPathExt(String devId, String fileName, int errorCode, int sha1, int fileType, int expriTime, int distributeOption) throws RemoteException;

    String getTempMediaDistributedFullPath(String devId, String folderName) throws RemoteException;

    int rmAllCache() throws RemoteException;

    int rmDeviceCache(String devId) throws RemoteException;

    int rmCacheFiles(List<String> fileList) throws RemoteException;

    int registerFileOperatePermission(String pkgName, String fileName, String permission, String rmCode) throws RemoteException;

    int unRegisterFileOperatePermission(String pkgName, String fileName, String permission, String rmCode) throws RemoteException;

    boolean addBlackList(String fileName) throws RemoteException;

    boolean removeBlackList(String fileName) throws RemoteException;

    void cloudFileResponse(String response) throws RemoteException;

    abstract class Stub extends Binder implements IVDistributedFileManager {
        private static final String DESCRIPTOR = "com.vivo.cowork.file.IVDistributedFileManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVDistributedFileManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVDistributedFileManager ? (IVDistributedFileManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
