/*
 * Gives a single entry point to system data: init picks one of two connection implementations,
 * depending on whether the system data service is installed, and builds the data-operation and
 * data-listen objects on that connection. Connection results reach one internal listener, which
 * relays them to the listeners callers register. getSupportInfo answers capability queries on a
 * background executor, resolving some keys locally and sending the query to the data-operation
 * object when any remain. init must come before the getters and the forwarded query; release tears
 * everything down and allows init again.
 */
package com.vivo.dcs.sdk;

import android.content.Context;
import android.text.TextUtils;

import dcsconnect.ServerConnectListener;
import dcsconnect.ServerConnectOperInter;

import dcsconnectimpl.LocalServerConnectOperImpl;
import dcsconnectimpl.ServerConnectOperImpl;

import dcsdataimpl.SystemDataListenImpl;
import dcsdataimpl.SystemDataOperImpl;

import dcsexecutor.TaskExecutor;

import dcsinter.SupportInfoCallback;
import dcsinter.SystemDataListenInter;
import dcsinter.SystemDataOperInter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import dcsutil.DataLogger;
import dcsutil.SystemUtils;

public class DataManager {
    public static final String TAG = "DataManager";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private volatile static DataManager instance = null;
    /**
     * Set at the end of init and cleared by release; while set, init only logs.
     */
    private boolean isInit = false;
    /**
     * Application context, set by init and read by getSupportInfo's local checks.
     */
    private Context mContext;
    private SystemDataListenInter mSystemDataListenInter;
    private SystemDataOperInter mSystemDataOperInter;
    private ServerConnectOperInter mSystemDataServerConnectOperInter;
    /**
     * Guards mServerConnectListeners for register, unregister and dispatch.
     */
    private Object sLock_connect = new Object();
    /**
     * Register removes before adding, so a repeat moves the listener to the end and never
     * duplicates it.
     */
    private List<ServerConnectListener> mServerConnectListeners = new ArrayList<>();
    /**
     * Callbacks run while holding sLock_connect, so register and unregister from other threads
     * wait until dispatch ends. Dispatch goes over a copy, so a listener may register or
     * unregister inside its own callback.
     */
    private ServerConnectListener mSystemDataServerConnectListener = new ServerConnectListener() {
        @Override
        public void onConnected(boolean connectResult) {
            DataLogger.debug(TAG, "onConnected " + connectResult);
            synchronized (sLock_connect) {
                for (ServerConnectListener listener : new ArrayList<>(mServerConnectListeners)
                ) {
                    listener.onConnected(connectResult);
                }
            }
        }
    };

    private DataManager() {
    }

    public static DataManager getInstance() {
        if (null == instance) {
            synchronized (DataManager.class) {
                if (null == instance) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on TaskExecutor, so the callback fires on that thread; an empty or unparsable query
     * gets onFailure with 4010.
     */
    public void getSupportInfo(String querySupportInfo, SupportInfoCallback supportInfoCallback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                JsonObject resultJson = new JsonObject();
                if (TextUtils.isEmpty(querySupportInfo)) {
                    DataLogger.error(TAG, "querySupportInfo is empty");
                    supportInfoCallback.onFailure(4010, "querySupportInfo is empty");
                    return;
                }

                //解析querySupportInfo 字符串内容
                int leftNum = 0;

                try {
                    // Expects an object with a "queryInfo" array of strings, e.g.
                    // {"queryInfo":["dcs_support","x"]}.
                    JsonObject queryJson = JsonParser.parseString(querySupportInfo).getAsJsonObject();
                    JsonArray queryInfoArray = queryJson.getAsJsonArray("queryInfo");
                    int size = queryInfoArray.size();
                    // Counts keys not answered locally: ["dcs_support","x"] starts at 2,
                    // dcs_support brings it to 1, so the query is forwarded. Empty entries are
                    // skipped without decrementing, so they also cause forwarding.
                    leftNum = size;
                    for (int i = 0; i < size; i++) {
                        String queryInfo = queryInfoArray.get(i).getAsString();
                        if (TextUtils.isEmpty(queryInfo)) {
                            continue;
                        }
                        switch (queryInfo) {
                            case "dcs_support":
                                boolean dcsSupport = false;
                                // Requires OS version 16.0 or above and the service present; the
                                // key is added as false otherwise.
                                if (SystemUtils.getOsVersion() >= 16.0f
                                        && SystemUtils.hasService(mContext, "com.vivo.systemdata.SystemDataService")) {
                                    dcsSupport = true;
                                }
                                resultJson.addProperty("dcs_support", dcsSupport);
                                leftNum--;
                                break;
                            case "support_ai_search":
                                boolean aisearchSupport = false;
                                if (SystemUtils.getOsVersion() >= 16.0f && SystemUtils.isAiSearchSupported(mContext)) {
                                    aisearchSupport = true;
                                }
                                resultJson.addProperty("support_ai_search", aisearchSupport);
                                leftNum--;
                                break;
                            // Unknown keys are left for the forwarded query.
                            default:
                                break;
                        }
                    }
                } catch (JsonParseException e) {
                    supportInfoCallback.onFailure(4010, "parse querySupportInfo error");
                    return;
                }
                if (leftNum > 0) {
                    // The whole original query string is sent, not only the unanswered keys.
                    String dataStr = getSystemDataOperInter().querySupportInfo(querySupportInfo);
                    if (!TextUtils.isEmpty(dataStr)) {
                        JsonObject jsonObject = JsonParser.parseString(dataStr).getAsJsonObject();
                        // Each value is stored as a string; a key also answered locally is
                        // replaced by the service's value.
                        jsonObject.keySet().forEach(key -> resultJson.addProperty(key, jsonObject.get(key).getAsString()));
                    }
                }

                DataLogger.debug(TAG, "querySupportInfo result = " + resultJson);
                // When every key was answered locally, the service is never queried.
                supportInfoCallback.onSuccess(resultJson.toString());
            }
        });
    }

    public SystemDataListenInter getSystemDataListenInter() {
        if (mSystemDataListenInter == null) {
            // Throws until init has run, and again after release.
            throw new NullPointerException("SystemDataListenInter is null , must init first");
        }
        return mSystemDataListenInter;
    }

    public SystemDataOperInter getSystemDataOperInter() {
        if (mSystemDataOperInter == null) {
            throw new NullPointerException("SystemDataOperInter is null , must init first");
        }
        return mSystemDataOperInter;
    }

    public void init(Context context) {
        if (context == null) {
            // A null context throws; a repeat call is a no-op until release.
            throw new NullPointerException("init  context is null");
        }
        if (isInit) {
            DataLogger.debug(TAG, "init has inited");
            return;
        }
        // Holding the application context keeps the singleton from retaining a caller's Activity.
        mContext = context.getApplicationContext();
        SystemUtils.init(mContext);
        if (SystemUtils.hasService(mContext, "com.vivo.systemdata.SystemDataService")) {
            mSystemDataServerConnectOperInter = new ServerConnectOperImpl();
        } else {
            mSystemDataServerConnectOperInter = new LocalServerConnectOperImpl();
        }
        DataLogger.debug(TAG, "init mSystemDataServerConnectOperInter = " + mSystemDataServerConnectOperInter);
        // The connection is initialised before the objects that take it in their constructors.
        mSystemDataServerConnectOperInter.init(mContext);
        mSystemDataOperInter = new SystemDataOperImpl(mContext, mSystemDataServerConnectOperInter);
        SystemDataListenImpl systemDataListenImpl = new SystemDataListenImpl(mSystemDataServerConnectOperInter);
        mSystemDataListenInter = systemDataListenImpl;
        // The same listen object is exposed to callers and receives the connection's data.
        mSystemDataServerConnectOperInter.setDataListener(systemDataListenImpl);
        // Installed last; this internal listener relays connection results to the registered
        // listeners.
        mSystemDataServerConnectOperInter.setConnectListener(mSystemDataServerConnectListener);
        isInit = true;
    }

    public void registerConnectListener(ServerConnectListener serverConnectListener) {
        if (null != serverConnectListener) {
            synchronized (sLock_connect) {
                mServerConnectListeners.remove(serverConnectListener);
                mServerConnectListeners.add(serverConnectListener);
            }
        } else {
            // Null listeners are refused here and in unRegisterConnectListener.
            throw new NullPointerException("SystemDataServerConnectListener is null");
        }
    }

    public void release() {
        DataLogger.debug(TAG, "release mSystemDataListenInter = " + mSystemDataListenInter + ", and " + "mSystemDataOperInter = " + mSystemDataOperInter + ", and " + "mSystemDataServerConnectOperInter = " + mSystemDataServerConnectOperInter);
        // Listen and operation objects are released before the connection they use.
        if (mSystemDataListenInter != null) {
            mSystemDataListenInter.release();
            mSystemDataListenInter = null;
        } else {
            DataLogger.debug(TAG, "release mSystemDataListenInter is null");
        }
        if (mSystemDataOperInter != null) {
            mSystemDataOperInter.release();
            mSystemDataOperInter = null;
        } else {
            DataLogger.debug(TAG, "release mSystemDataOperInter is null");
        }
        if (mSystemDataServerConnectOperInter != null) {
            mSystemDataServerConnectOperInter.release();
            mSystemDataServerConnectOperInter = null;
        } else {
            DataLogger.debug(TAG, "release SystemDataServerConnectOperInter is null");
        }
        // mServerConnectListeners is not cleared, so registered listeners stay for the next init.
        isInit = false;
    }

    public void unRegisterConnectListener(ServerConnectListener serverConnectListener) {
        if (null != serverConnectListener) {
            synchronized (sLock_connect) {
                // Removing a listener that is not registered does nothing.
                mServerConnectListeners.remove(serverConnectListener);
            }
        } else {
            throw new NullPointerException("SystemDataServerConnectListener is null");
        }
    }

}
