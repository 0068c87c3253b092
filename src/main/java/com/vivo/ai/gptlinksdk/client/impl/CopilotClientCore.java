/*
 * Keeps one process-wide instance that connects callers to a service in a target package and
 * forwards requests to it. The service path comes from the target app's manifest meta-data key
 * "COPILOT_SERVICE_PATH" and is cached per package name. A ClientServiceManager is kept per
 * package name. call sends the request only when that package's manager reports a live connection.
 * Otherwise call starts a connection through connect and returns null, so the first call for a
 * package never yields a request object. disconnect uninitializes and drops the manager, but the
 * cached path stays.
 */
package com.vivo.ai.gptlinksdk.client.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.vivo.ai.gptlinksdk.IGptLinkCallback;
import com.vivo.ai.gptlinksdk.IGptLinkRequest;
import com.vivo.ai.gptlinksdk.client.api.ICopilotClientCore;
import com.vivo.ai.gptlinksdk.client.bean.ClientPackageName;
import com.vivo.ai.gptlinksdk.client.manager.ClientServiceManager;

import java.util.HashMap;

public class CopilotClientCore implements ICopilotClientCore {
    private static final String TAG = "CopilotClientServiceCore";
    /**
     * Managers keyed by package name. An entry is added by the first connect for a package, even
     * when binding fails, and is removed by disconnect.
     */
    private HashMap<String, ClientServiceManager> mClientManagerMap = new HashMap<>();
    /**
     * Service paths keyed by package name. Nothing in this class removes entries, so a path read
     * once is reused for the rest of the process's life.
     */
    private HashMap<String, String> mServicePathMap = new HashMap<>();

    /**
     * Private so that the only instance is the one reached through getInstance.
     */
    private CopilotClientCore() {

    }

    /**
     * client实现类单例
     */
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call. JVM class initialization guarantees it is built
         * once, even when several threads race.
         */
        private static final CopilotClientCore INSTANCE = new CopilotClientCore();
    }

    /**
     * Resolves the service path (cached, or read from meta-data), then initializes the package's
     * manager with the request so that it can be sent once bound. Returns false when the path is
     * missing; otherwise returns whatever initialize reports. An existing manager is reused and
     * initialized again rather than replaced.
     */
    private boolean connect(Context context, ClientPackageName clientPackageName, String funcId, Bundle bundle, IGptLinkCallback callback) {
        String pkgName = clientPackageName.getPkgName();
        String servicePath;
        //判断保存的data是否存在，不存在则获取
        if (mServicePathMap.containsKey(pkgName)) {
            servicePath = mServicePathMap.get(pkgName);
        } else {
            //获取data值
            servicePath = getAppMetaData(context, pkgName);

            //如果返回值为null，则说明接入方没有配置data
            if (servicePath == null) {
                // A missing value is not cached, so every later call queries the package manager
                // again until the target app declares the key.
                return false;
            }

            //保存对应关系
            mServicePathMap.put(pkgName, servicePath);
        }


        boolean bindRet;
        //判断管理者是否存在，不存在则新建，也就是没有连接过。
        if (mClientManagerMap.containsKey(pkgName)) {
            //管理者存在，
            ClientServiceManager clientServiceManager = mClientManagerMap.get(pkgName);
            bindRet = clientServiceManager.initialize(context, pkgName, servicePath, funcId, bundle, callback);
        } else {
            //管理者不存在
            ClientServiceManager clientServiceManager = new ClientServiceManager();
            bindRet = clientServiceManager.initialize(context, pkgName, servicePath, funcId, bundle, callback);
            //保存管理者
            mClientManagerMap.put(pkgName, clientServiceManager);
        }
        return bindRet;
    }

    /**
     * 获取 CopilotClientCore 单例
     */
    public static CopilotClientCore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 调用接口，客户端侧直接包裹包名、packageName 启用功能、功能标示id、接口标示、回调
     *
     * @param context           android上下文
     * @param clientPackageName 调用方包名
     * @param funcId            请求功能id
     * @param bundle            请求内容
     * @param gptLinkCallback   回调
     * @return IGptLinkRequest
     */
    @Override
    public IGptLinkRequest call(final Context context, final ClientPackageName clientPackageName,
                                final String funcId, final Bundle bundle,final IGptLinkCallback gptLinkCallback) {
        //获取请求方包名
        String pkgName = clientPackageName.getPkgName();
        //获取对应管理者
        ClientServiceManager clientServiceManager = mClientManagerMap.get(pkgName);

        //是否已经连接
        if (clientServiceManager != null && clientServiceManager.isServiceConnected) {
            //已经连接，发起请求
            try {
                // Only reached for a connected manager. Any exception from the send is logged and
                // becomes a null return, the same as the not-connected case.
                return clientServiceManager.call(funcId, bundle, gptLinkCallback);
            } catch (Exception e) {
                //发起请求失败
                Log.i(TAG, "SendRequest Fail Msg=" + e);
                return null;
            }
        }

        //建立连接
        connect(context, clientPackageName, funcId, bundle, gptLinkCallback);

        // connect's boolean is discarded. The caller gets null both while a connection is pending
        // and when the target declares no service path.
        return null;
    }

    /**
     * 关闭连接
     *
     * @param clientPackageName 调用方包名
     * @return 断开状态
     */
    @Override
    public boolean disconnect(ClientPackageName clientPackageName) {
        String pkgName = clientPackageName.getPkgName();
        boolean result = false;
        if (mClientManagerMap.containsKey(pkgName)) {
            //请求方包名包含则clear
            ClientServiceManager clientServiceManager = mClientManagerMap.get(pkgName);
            // The result is false when no manager exists for the package.
            result = clientServiceManager.unInitialize();
        }

        // Removal happens unconditionally, so the next call for this package builds a fresh
        // manager.
        mClientManagerMap.remove(pkgName);
        return result;
    }

    public String getAppMetaData(Context context, String pkgName) {
        try {
            // GET_META_DATA is required; without it ApplicationInfo.metaData is not populated.
            @SuppressLint("QueryPermissionsNeeded") ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // If the package is not installed, or declares no meta-data at all (metaData is null),
            // an exception is thrown and the catch returns null. connect treats that null as "not
            // configured".
            String value = appInfo.metaData.getString("COPILOT_SERVICE_PATH", null);
            Log.i(TAG, "getAppMetaData package=" + pkgName + ",value=" + value);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
