/*
 * Exposes a process-wide singleton that forwards distributed-file requests (cache sizes, cache
 * removal, media paths, file permissions, a blacklist and cloud download replies) to an
 * IVDistributedFileManager binder interface. Every call first asks CoWorkClient.checkManagerMethod
 * with its own method name and stops on a nonzero result. Only then is the call forwarded, and
 * only if a binder interface is present. A RemoteException or RuntimeException is logged, and the
 * method's default value is returned, in all methods but getMediaDistributedFullPath. The instance
 * can exist without a binder, from getInstance() or before updateBinder. Until then, every
 * forwarding method returns its default without contacting the service.
 */
package com.vivo.cowork.distributed.file;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.file.IVDistributedFileManager;
import com.vivo.cowork.sdk.CoWorkClient;

import kp.DdsLogger;

import java.util.List;

public class DistributedFileManager extends BaseManager {
    private static final String TAG = "DistributedFileManager";

    /**
     * Volatile so the unlocked null check in getInstance(IBinder) sees a fully built instance
     * published by another thread.
     */
    private static volatile DistributedFileManager sInstance = null;
    /**
     * Null when the instance came from the no-argument getInstance or after release; each
     * forwarding method checks it before calling.
     */
    private IVDistributedFileManager mIDistributedFileManager = null;

    private DistributedFileManager() {
    }

    private DistributedFileManager(IVDistributedFileManager iDistributedFileManager) {
        mIDistributedFileManager = iDistributedFileManager;
    }

    /**
     * Once an instance exists, the given binder is ignored and the existing instance is returned
     * unchanged, so a binderless instance only gets a binder through updateBinder. With no
     * instance and a null binder this returns null.
     */
    public static DistributedFileManager getInstance(IBinder iBinder) {
        if (sInstance == null && iBinder != null) {
            synchronized (DistributedFileManager.class) {
                if (sInstance == null) {
                    sInstance = new DistributedFileManager(IVDistributedFileManager.Stub.asInterface(iBinder));
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取DistributedFileManager实例
     */
    public static DistributedFileManager getInstance() {
        // Takes the lock on every call, unlike the binder variant. It may create an instance with
        // no binder, whose calls all return their defaults.
        synchronized (DistributedFileManager.class) {
            if (sInstance == null) {
                sInstance = new DistributedFileManager();
            }
        }
        return sInstance;
    }

    /**
     * A null binder is ignored, so the previous interface, or null, stays in place.
     */
    public void updateBinder(IBinder iBinder) {
        Log.d("v_dfs_sdk" + TAG, "updateBinder iBinder: " + iBinder);
        if (iBinder != null) {
            mIDistributedFileManager = IVDistributedFileManager.Stub.asInterface(iBinder);
        }
    }

    /**
     * 获取所有本地缓存大小
     */
    public long getAllCacheSize() {
        // A nonzero check result returns 0, the same value as an empty cache, an absent binder or
        // a failed remote call.
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("getAllCacheSize");
        if (errorCode != 0) {
            return 0;
        }
        long ret = 0;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.getAllCacheSize();
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "getAllCacheSize error !", e);
        }
        return ret;
    }

    /**
     * 获取指定设备的分布式文件缓存大小
     *
     * @param devId
     * @return 文件大小
     */
    public long getDeviceCacheSize(String devId) {
        // Same gate and zero default as getAllCacheSize, and devId is passed to the service
        // without any local check.
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("getDeviceCacheSize");
        if (errorCode != 0) {
            return 0;
        }
        long ret = 0;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.getDeviceCacheSize(devId);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "getDeviceCacheSize error !", e);
        }
        return ret;
    }

    /**
     * 获取分布式文件系统开关状态
     * @return true表示开 false表示关
     */
    public boolean isDistributedFileSystemRunning() {
        // Returns false both when the switch is off and when the check, the binder or the remote
        // call fails.
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("isDistributedFileSystemRunning");
        if (errorCode != 0) {
            return false;
        }
        boolean ret = false;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.isDistributedFileSystemRunning();
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "isDistributedFileSystemRunning error !", e);
        }
        return ret;
    }

    /**
     * 获取文件的分布式地址
     */
    public String getMediaDistributedFullPath(String devId, String path) throws RemoteException {
        // Unlike the other methods there is no try/catch here, so a RemoteException or
        // RuntimeException from the service reaches the caller. The empty string still covers a
        // failed check or an absent binder.
        int errorCode
                = CoWorkClient.getInstance().checkManagerMethod("getMediaDistributedFullPath");
        if (errorCode != 0) {
            return "";
        }
        String ret = "";

        if (mIDistributedFileManager != null) {
            ret = mIDistributedFileManager.getMediaDistributedFullPath(devId, path);
        }
        return ret;
    }

    /**
     * 获取文件的分布式地址
     */
    public String getMediaDistributedFullPathExt(String devId, String fileName, int errorCode,
            int sha1, int fileType, int expriTime, int distributeOption) {
        // The check result is kept in err because errorCode is a caller argument forwarded
        // unchanged to the service; for example errorCode 5 is sent as 5 whatever the check
        // returns.
        int err = CoWorkClient.getInstance().checkManagerMethod("getMediaDistributedFullPathExt");
        if (err != 0) {
            return "";
        }
        String ret = "";
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.getMediaDistributedFullPathExt(devId, fileName, errorCode,
                        sha1, fileType, expriTime, distributeOption);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "getMediaDistributedFullPathExt error !", e);
        }
        return ret;
    }

    /**
     * 获取临时文件的分布式地址
     */
    public String getTempMediaDistributedFullPath(String devId, String folderName){
        int err = CoWorkClient.getInstance().checkManagerMethod("getTempMediaDistributedFullPath");
        if (err != 0) {
            return "";
        }
        String ret = "";
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.getTempMediaDistributedFullPath(devId, folderName);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "getTempMediaDistributedFullPath error !", e);
        }
        return ret;
    }

    /**
     * 删除所有分布式文件缓存
     *
     * @return 执行结果
     */
    public int rmAllCache() {
        // Int methods return the nonzero check code itself. With a passed check they return -1
        // when the binder is absent or the call throws, otherwise the service's own result.
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("rmAllCache");
        if (errorCode != 0) {
            return errorCode;
        }
        int ret = -1;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.rmAllCache();
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "rmAllCache error !", e);
        }
        return ret;
    }

    /**
     * 删除指定设备的分布式文件缓存
     *
     * @param devId 设备id
     * @return 执行结果
     */
    public int rmDeviceCache(String devId) {
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("rmDeviceCache");
        if (errorCode != 0) {
            return errorCode;
        }
        int ret = -1;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.rmDeviceCache(devId);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "rmDeviceCache error !", e);
        }
        return ret;
    }

    /**
     * 删除指定列表的缓存文件
     *
     * @param fileList
     * @return 执行结果
     */
    public int rmCacheFiles(List<String> fileList) {
        // The list is handed to the binder call as given; a null or empty list is not filtered
        // here.
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("rmCacheFiles");
        if (errorCode != 0) {
            return errorCode;
        }
        int ret = -1;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.rmCacheFiles(fileList);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "rmCacheFiles error !", e);
        }
        return ret;
    }

    /**
     * 向服务端注册文件操作权限
     */
    public int registerFileOperatePermission(String pkgName, String fileName, String permission, String rmCode) {
        // Uses the same error-code and -1 convention as rmAllCache; all four strings are forwarded
        // without validation.
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("registerFileOperatePermission");
        if (errorCode != 0) {
            return errorCode;
        }
        int ret = -1;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.registerFileOperatePermission(pkgName, fileName, permission, rmCode);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "registerFileOperatePermission error !", e);
        }
        return ret;
    }

    /**
     * 向服务端解注册文件操作权限
     */
    public int unRegisterFileOperatePermission(String pkgName, String fileName, String permission, String rmCode) {
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("unRegisterFileOperatePermission");
        if (errorCode != 0) {
            return errorCode;
        }
        int ret = -1;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.unRegisterFileOperatePermission(pkgName, fileName, permission, rmCode);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "unRegisterFileOperatePermission error !", e);
        }
        return ret;
    }

    /**
     * 添加黑名单
     */
    public boolean addBlackList(String fileName) {
        // False covers a failed check, an absent binder, a thrown exception and a false answer
        // from the service alike.
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("addBlackList");
        if (errorCode != 0) {
            return false;
        }
        boolean ret = false;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.addBlackList(fileName);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "addBlackList error !", e);
        }
        return ret;
    }

    /**
     * 删除黑名单
     */
    public boolean removeBlackList(String fileName) {
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("removeBlackList");
        if (errorCode != 0) {
            return false;
        }
        boolean ret = false;
        try {
            if (mIDistributedFileManager != null) {
                ret = mIDistributedFileManager.removeBlackList(fileName);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "removeBlackList error !", e);
        }
        return ret;
    }

    /**
     * 发送下载请求的回复
     *
     * @return 方法检查通过时返回true
     */
    public boolean cloudFileResponse(String response) {
        // Returns true whenever the check passes, even if the binder is absent or the call throws,
        // so true means only that the method was allowed.
        int errorCode = CoWorkClient.getInstance().checkManagerMethod("cloudFileResponse");
        if (errorCode != 0) {
            return false;
        }
        try {
            if (mIDistributedFileManager != null) {
                mIDistributedFileManager.cloudFileResponse(response);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "cloudFileResponse error !", e);
        }
        return true;
    }

    /**
     * Clears the shared instance so the next getInstance builds a new one. It also clears this
     * object's binder, so anyone still holding this object gets default results from then on.
     */
    public void release() {
        sInstance = null;
        mIDistributedFileManager = null;
    }
}
