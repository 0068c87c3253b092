/*
 * Connects an app to the connect center service in both directions. Outbound calls pick
 * ConnectCenterTask over IClient or NoSysConnectCenterTask over IConnCenterClient, depending on
 * the system-app flag computed once in the constructor. Calls that report through an
 * ICallbackResult are submitted to the inherited executor, while the query methods run their task
 * on the calling thread and pass the answer out through a one-element array. Inbound requests
 * arrive as bundles on a FoundDeviceApi listener, are routed by their "cmd2" value to the
 * registered IConnectCenterObserver, and are answered through a MessageCallback binder carried in
 * the same bundle. Registering the observer links a death recipient to the client binder; a binder
 * death or a failed registration from setCallbackObserver starts a background thread that
 * re-registers the stored observer, guarded by a static counter.
 */
package com.vivo.connbase.connectcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import com.vivo.connbase.IClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectCenterImpl extends ConnectCenterApi {

    private final String TAG = "ConnectCenterImpl";
    /**
     * App-supplied observer that handleAppCallback forwards every inbound request to; the retry
     * thread re-registers whatever it holds when each attempt runs. It stays null until
     * setCallbackObserver gets a non-null argument, and inbound requests are answered with a
     * failure until then.
     */
    private IConnectCenterObserver mObserver;
    private Context mContext;
    /**
     * Every outbound call branches on this flag: true selects ConnectCenterTask with IClient,
     * false selects NoSysConnectCenterTask with IConnCenterClient.
     */
    private boolean mIsSystemApp;
    /**
     * Static, so one retry thread at a time serves all instances in the process: 0 means idle, and
     * a positive value is the number of re-registration attempts left.
     */
    private static final AtomicInteger retry = new AtomicInteger(0);

    public ConnectCenterImpl(Context context) {
        super(context);
        this.mContext = context;
        mIsSystemApp = ConnectCenterUtils.isSystemApp(context);
        // Must come after mContext is assigned, because the listener setup builds its
        // FoundDeviceApi from that context.
        setConnetCenterEvent();
    }

    // Dispatches a request from the connect center to the app's observer and reports the outcome back.
    private void handleAppCallback(Bundle bundle, String cmd2) throws RemoteException {

        // With no bundle or command there is nothing to dispatch and no callback to read, so no
        // reply is sent. The listener substitutes the literal "null" for a missing cmd2, so such
        // an event passes this check and ends in the default branch.
        if (bundle == null || TextUtils.isEmpty(cmd2)) {
            return;
        }
        Bundle outbundle = new Bundle();
        // The reply starts as a success; only the failure paths below turn it false and add a
        // reason.
        outbundle.putBoolean("success", true);
        MessageCallback callback;
        // If reading the binder throws, the request is still dispatched but no reply goes back. A
        // missing "MessageCallback" entry gives a null binder, which the AIDL asInterface turns
        // into null, with the same effect.
        try {
            callback = MessageCallback.Stub.asInterface(bundle.getBinder("MessageCallback"));
        } catch (Exception e) {
            callback = null;
            LogUtil.e(TAG, "callback from connbase is null");
        }
        // Without an observer nothing can answer, so a failure reply is sent at once; this holds
        // until setCallbackObserver has run with a non-null observer.
        if (mObserver == null) {
            LogUtil.e(TAG, "connect center mObserver is null, handleAppCallback fail");
            outbundle.putBoolean("success", false);
            outbundle.putString("reason", "connect center mObserver is null, handleAppCallback fail");
            if (callback != null) {
                callback.onComplete(outbundle);
            }
            return;
        }
        // Each case reads its own bundle keys, calls the matching observer method and copies any
        // return value into the reply under a fixed key ("outInt", "property", "outString",
        // "SupportServices" or "SupportOptions"). An exception thrown by the observer leaves this
        // method before the reply is sent; the listener logs it and the requester gets no
        // onComplete.
        switch (cmd2) {
            case "onRequestStartScan":
                // Scan start and stop hand a result binder straight to the observer, which reports
                // through it later; the reply sent below carries only success true.
                IScanResult result = IScanResult.Stub.asInterface(
                        bundle.getBinder("callback"));
                mObserver.onRequestStartScan(result);
                break;
            case "onResquestStopScan":
                ICallbackResult callbackResult =
                        ICallbackResult.Stub.asInterface(bundle.getBinder("callback"));
                mObserver.onResquestStopScan(callbackResult);
                break;
            case "onCheckServiceIfInUsing":
                String deviceId = bundle.getString("deviceId");
                String serviceId = bundle.getString("serviceId");
                int result2 = mObserver.onCheckServiceIfInUsing(deviceId,serviceId);
                outbundle.putInt("outInt", result2);
                break;
            case "onGetPropertyInfo":
                String deviceId3 = bundle.getString("deviceId");
                String result3 = mObserver.onGetPropertyInfo(deviceId3);
                outbundle.putString("property", result3);
                break;
            case "onDynamicNameRequest":
                ArrayList<String> serviceIds = bundle.getStringArrayList(
                        "serviceIds");
                String outString = mObserver.onDynamicNameRequest(serviceIds);
                outbundle.putString("outString", outString);
                break;
            case "onGetCommonBleConfigs":
                String outString2 = mObserver.onGetCommonBleConfigs();
                outbundle.putString("outString", outString2);
                break;
            case "onServiceDispatch":
                String json = bundle.getString("json");
                LogUtil.d(TAG, "onServiceDispatch json = "+json);
                // As with scanning, the outcome travels through the passed IServiceCallback, and
                // the reply holds no data of its own.
                IServiceCallback serviceCallback = IServiceCallback.Stub.asInterface(
                        bundle.getBinder("callback"));
                mObserver.onServiceDispatch(json, serviceCallback);
                break;
            case "onCheckBoundDeviceExist":
                ArrayList<String> deviceIds = bundle.getStringArrayList("deviceIds");
                String result4 = mObserver.onCheckBoundDeviceExist(deviceIds);
                outbundle.putString("outString", result4);
                break;
            case "onGetServiceSwitchState":
                ArrayList<String> serviceIds2 = bundle.getStringArrayList("serviceIds");
                String result5 = mObserver.onGetServiceSwitchState(serviceIds2);
                outbundle.putString("outString", result5);
                break;
            case "onGetDeviceConnection":
                String deviceId2 = bundle.getString("deviceId");
                String result6 = mObserver.onGetDeviceConnection(deviceId2);
                outbundle.putString("outString", result6);
                break;
            case "onSupportServiceRequestByDevice":
                String jsonStr = bundle.getString("deviceId");
                List<String> resultList = mObserver.onSupportServiceRequestByDevice(jsonStr);
                // A null or empty list is reported as a failure, so an empty answer looks the same
                // as no answer. The copy is needed because putStringArrayList takes an ArrayList
                // while the observer may return any List; a two-element list becomes a two-element
                // ArrayList under "SupportServices".
                if (resultList != null && resultList.size() != 0) {
                    ArrayList<String> resultServices = new ArrayList<>();
                    for (String tmp : resultList) {
                        resultServices.add(tmp);
                    }
                    outbundle.putStringArrayList("SupportServices", resultServices);
                } else {
                    outbundle.putBoolean("success", false);
                    outbundle.putString("reason", "app does not return anything");
                }
                break;
            case "onSupportOptionRequestByDevice":
                String deviceId4 = bundle.getString("deviceId");
                String serviceId4 = bundle.getString("serviceId");
                List<String> resultList4 =
                        mObserver.onSupportOptionRequestByDevice(deviceId4, serviceId4);
                // Same empty-list rule as above, with the copy stored under "SupportOptions".
                if (resultList4 != null && resultList4.size() != 0) {
                    ArrayList<String> resultServices = new ArrayList<>();
                    for (String tmp : resultList4) {
                        resultServices.add(tmp);
                    }
                    outbundle.putStringArrayList("SupportOptions", resultServices);
                } else {
                    outbundle.putBoolean("success", false);
                    outbundle.putString("reason", "app does not return anything");
                }
                break;
            case "onCheckSupportServiceList":
                List<String> resultList2 = mObserver.onCheckSupportServiceList();
                // Same rule again; this command reads no input from the bundle and reuses the
                // "SupportServices" key.
                if (resultList2 != null && resultList2.size() != 0) {
                    ArrayList<String> resultServices = new ArrayList<>();
                    for (String tmp : resultList2) {
                        resultServices.add(tmp);
                    }
                    outbundle.putStringArrayList("SupportServices", resultServices);
                } else {
                    outbundle.putBoolean("success", false);
                    outbundle.putString("reason", "app does not return anything");
                }
                break;
            // Unknown commands, including the literal "null" from a missing cmd2, get an explicit
            // failure reply instead of silence.
            default:
                outbundle.putBoolean("success", false);
                outbundle.putString("reason", "without handle");
                break;
        }
        // Sent once, after the switch, so each path that reaches this line answers with exactly
        // one bundle.
        if (callback != null) {
            callback.onComplete(outbundle);
        }
        LogUtil.i(TAG, cmd2 + " done");
    }

    private void obtainBindDied(IBinder iBinder) {
        try {
            // A null binder cannot be watched, so no death recipient is linked and a later service
            // death would start no retry.
            if (iBinder == null) {
                LogUtil.e(TAG, "callError: IConnectCenterObserver binder is null ");
                return;
            }
            LogUtil.d(TAG, "IConnectCenterObserver obtainBindDied");
            // The recipient watches the client binder the task used, so the remote side dying
            // triggers re-registration. linkToDeath throws RemoteException when the binder is
            // already dead; that case is only logged below.
            iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    LogUtil.e(TAG, "callError: IConnectCenterObserver binderDied do something. ");
                    try {
                        // Removes this recipient from the dead binder; the next successful
                        // registration links a fresh one.
                        iBinder.unlinkToDeath(this, 0);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "obtainBindDied binderDied, e = " + e.getMessage());
                    }
                    // Starts re-registration of the current mObserver; if a retry thread is
                    // already running, this returns without doing anything.
                    retrySetCallbackObserver();
                }
            }, 0);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "obtainBindDied: " + e.getMessage());
        }
    }

    // Re-registers the observer up to five times, five seconds apart, unless a retry is already running.
    private void retrySetCallbackObserver() {
        // Atomically claims the counter: from 0 it becomes 5 and this call goes on to start the
        // thread; any other value means a thread is already looping.
        if (!retry.compareAndSet(0, 5)) {
            LogUtil.e(TAG, "retrySetCallbackObserver IConnectCenterObserver trying.");
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                LogUtil.e(TAG, "retrySetCallbackObserver IConnectCenterObserver.");
                // Trace: the count starts at 5, and each pass sleeps 5 seconds, submits one
                // registration and lowers the count, from 5 down to 0. That gives at most five
                // attempts over about 25 seconds. A task that succeeds writes 0, which ends the
                // loop at the next check.
                while (retry.get() > 0) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // An interrupt stops further passes, but this pass still submits one
                        // attempt before the loop condition sees 0.
                        retry.set(0);
                    }
                    // Uses the same task type as the rest of the class and sends mObserver as it
                    // stands when the task runs, so an observer set in the meantime is the one
                    // registered.
                    if (mIsSystemApp) {
                        mExecutorService.submit(new ConnectCenterTask<String>(mContext) {
                            @Override
                            public void callConnectCenterMethod(IClient client, String unseed)
                                    throws RemoteException {
                                client.getConnectCenterService().setCallbackObserver(mObserver);
                                obtainBindDied(client.asBinder());
                                // Zeroing the count stops the loop; the death watch linked just
                                // before now covers the new connection.
                                retry.set(0);
                            }
                            @Override
                            public void callError() {
                                // A failure only logs; the outer loop decides whether another
                                // attempt follows.
                                LogUtil.e(TAG, "callError: IConnectCenterObserver ");
                            }
                        });
                    } else {
                        mExecutorService.submit(
                                new NoSysConnectCenterTask<String>(mContext) {
                            @Override
                            public void callConnectCenterMethod(IConnCenterClient client,
                                                                String unseed)
                                    throws RemoteException {
                                client.getConnectCenterService().setCallbackObserver(mObserver);
                                obtainBindDied(client.asBinder());
                                retry.set(0);
                            }

                            @Override
                            public void callError() {
                                LogUtil.e(TAG, "callError: IConnectCenterObserver ");
                            }
                        });
                    }
                    // Decrements only while positive, so a 0 written by a successful task or an
                    // interrupt does not go negative. The logged value is the count after this
                    // pass.
                    LogUtil.e(TAG, "callError: IConnectCenterObserver  retry : " + retry.updateAndGet(n -> n > 0 ? n - 1 : n));
                }
            }
        });
        // The count must be set before start(), because the loop runs only while it is positive;
        // the check above sets it atomically, so any further call returns early there.
        retry.set(5);
        thread.start();
    }

    private void setConnetCenterEvent() {

        // If create returns null, no listener is registered and inbound requests from the connect
        // center are never handled.
        FoundDeviceApi scanApi = FoundDeviceApi.create(mContext);
        if (scanApi != null) {
            scanApi.setResultListener(new FoundDeviceApi.ScanResultListener() {
                @Override
                public void onConnectCenterEvent(Bundle bundle) {
                    super.onConnectCenterEvent(bundle);
                    if (bundle == null) {
                        return;
                    }
                    try {
                        // Missing keys read as the literal "null", so they show up in the log, and
                        // cmd2 is still passed on when cmd is "app".
                        String cmd1 = bundle.getString("cmd", "null");
                        String cmd2 = bundle.getString("cmd2", "null");
                        LogUtil.i(TAG, "onConnectCenterEvent start, cmd = " + cmd1
                                + ", cmd2 =" + cmd2);
                        // Only events addressed to the app side are dispatched; other cmd values
                        // are logged and dropped.
                        if (TextUtils.equals(cmd1, "app")) {
                            handleAppCallback(bundle, cmd2);
                        }
                    } catch (Exception e) {
                        // Catching here keeps an exception from the observer or a RemoteException
                        // from escaping into the listener; the requester then gets no reply.
                        LogUtil.e(TAG, "onDeviceStateChanged error", e);
                    }
                }
            });
        }
    }

    /**
     * Returns null, so this object offers no binder of its own to anyone who asks for one.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Fire-and-forget: the task runs on the inherited executor, and the outcome reaches the caller
     * only through callbackResult, which the task hands back to callConnectCenterMethod. callError
     * here only logs.
     */
    @Override
    public void checkAndBindDevice(String bindDevice, ICallbackResult callbackResult) {
        LogUtil.e(TAG, "checkAndBindDevice");
        if (mIsSystemApp) {
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().checkAndBindDevice(bindDevice,callbackResult);
                }
                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: checkAndBindDevice ");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().checkAndBindDevice(bindDevice,callbackResult);
                }
                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: checkAndBindDevice ");
                }
            });
        }
    }

    /**
     * Blocking query: the task runs on the calling thread through run(), not the executor. The
     * anonymous class writes its answer into a one-element array because it cannot assign a local
     * variable. If the call fails, callError only logs, the slot stays null and null is returned.
     */
    @Override
    public String checkDeviceBound(List<String> devicebleStatus) {
        final String[] boundDeviceState = new String[1];
        if (mIsSystemApp) {
            new ConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IClient client,
                                                    String unseed) throws RemoteException {
                    boundDeviceState[0] = client.getConnectCenterService().checkDeviceBound(devicebleStatus);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: checkDeviceBound");
                }
            }.run();
        } else {
            new NoSysConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, String unseed)
                        throws RemoteException {
                    boundDeviceState[0] = client.getConnectCenterService().checkDeviceBound(devicebleStatus);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: checkDeviceBound");
                }
            }.run();
        }
        // Read right after run() returns, so this depends on run() completing the remote call
        // before it returns.
        return boundDeviceState[0];
    }

    /**
     * Same blocking pattern as checkDeviceBound: the answer comes back through a one-element
     * array, and null is returned when the remote call fails.
     */
    @Override
    public String getBoundDeviceByType(String deviceType) {
        final String[] boundDevice = new String[1];
        if (mIsSystemApp) {
            new ConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IClient client,
                                                    String unseed) throws RemoteException {
                    boundDevice[0] = client.getConnectCenterService().getBoundDeviceByType(deviceType);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: getBoundDeviceByType");
                }
            }.run();
        } else {
            new NoSysConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, String unseed)
                        throws RemoteException {
                    boundDevice[0] = client.getConnectCenterService().getBoundDeviceByType(deviceType);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: getBoundDeviceByType");
                }
            }.run();
        }
        return boundDevice[0];
    }

    /**
     * Same blocking pattern again, on the calling thread, with null returned on failure.
     */
    @Override
    public String getBoundDevices(String devicebleStatus) {

        final String[] boundDevices = new String[1];
        if (mIsSystemApp) {
            new ConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IClient client, String unseed) throws RemoteException {
                    boundDevices[0] = client.getConnectCenterService().getBoundDevices(devicebleStatus);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: getBoundDevices");
                }
            }.run();
        } else {
            new NoSysConnectCenterTask<String>(mContext) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client, String unseed)
                        throws RemoteException {
                    boundDevices[0] = client.getConnectCenterService().getBoundDevices(devicebleStatus);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: getBoundDevices");
                }
            }.run();
        }
        return boundDevices[0];
    }

    /**
     * Delegates to ConnectCenterUtils directly, without a task or the executor.
     */
    @Override
    public int getIfSupportConnectCenter() {

        LogUtil.d(TAG, "getIfSupportConnectCenter");
        return ConnectCenterUtils.isSupportConnectCenter(mContext);
    }

    /**
     * Asynchronous like checkAndBindDevice: the result arrives through callbackResult and failures
     * are only logged.
     */
    @Override
    public void notifyDeviceEvent(String jsonState, ICallbackResult callbackResult) {

        if (mIsSystemApp) {
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().notifyDeviceEvent(jsonState, callbackResult);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: notifyDeviceEvent");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().notifyDeviceEvent(jsonState, callbackResult);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: notifyDeviceEvent");
                }
            });
        }
    }

    /**
     * Asynchronous; deviceId, jsonState and callbackResult are passed to the service as given, and
     * failures are only logged.
     */
    @Override
    public void reportBusinessInfo(String deviceId, String jsonState, ICallbackResult callbackResult) {
        if (mIsSystemApp) {
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().reportBusinessInfo(deviceId, jsonState, callbackResult);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: reportBusinessInfo");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().reportBusinessInfo(deviceId, jsonState, callbackResult);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: reportBusinessInfo");
                }
            });
        }
    }

    @Override
    public void setCallbackObserver(IConnectCenterObserver observer) {
        LogUtil.i(TAG, "app setCallbackObserver, observer = " + observer);
        // A null observer is ignored and leaves the current one in place.
        if (observer == null) {
            return;
        }
        // Only a different observer is sent to the service; passing the stored one again just
        // reassigns the field.
        if (mObserver!=observer){
            LogUtil.e(TAG, "setCallbackObserver IConnectCenterObserver : " + (mObserver != observer));
            if (mIsSystemApp) {
                mExecutorService.submit(new ConnectCenterTask<String>(mContext) {
                    @Override
                    public void callConnectCenterMethod(IClient client, String unseed)
                            throws RemoteException {
                        client.getConnectCenterService().setCallbackObserver(observer);
                        // Linking the death watch after a successful registration makes a later
                        // service death re-register the observer.
                        obtainBindDied(client.asBinder());
                    }

                    @Override
                    public void callError() {
                        LogUtil.e(TAG, "callError: IConnectCenterObserver");
                        // A failed registration hands over to the retry thread, which sends
                        // whatever mObserver holds when each attempt runs.
                        retrySetCallbackObserver();
                    }
                });
            } else {
                mExecutorService.submit(new NoSysConnectCenterTask<String>(mContext) {
                    @Override
                    public void callConnectCenterMethod(IConnCenterClient client, String unseed)
                            throws RemoteException {
                        client.getConnectCenterService().setCallbackObserver(observer);
                        obtainBindDied(client.asBinder());
                    }

                    @Override
                    public void callError() {
                        LogUtil.e(TAG, "callError: IConnectCenterObserver");
                        retrySetCallbackObserver();
                    }
                });
            }
        }
        // Assigned right after the task is submitted, not when the service confirms, so inbound
        // requests reach this observer even while registration is pending or retrying.
        mObserver = observer;
    }

    /**
     * Asynchronous; the service reports through callbackResult, and failures are only logged.
     */
    @Override
    public void unbindDevice(String deviceId, ICallbackResult callbackResult) {
        if (mIsSystemApp) {
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().unbindDevice(deviceId, callbackResult);
                }
                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: unbindDevice ");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().unbindDevice(deviceId, callbackResult);
                }
                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: unbindDevice ");
                }
            });
        }
    }

    /**
     * Asynchronous; the raw Map is passed to the service as given, and failures are only logged.
     */
    @Override
    public void updateDeviceExt(String deviceKey, Map deviceExtMap,
                                ICallbackResult callbackResult) {
        if (mIsSystemApp) {
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().updateDeviceExt(deviceKey, deviceExtMap,callbackResult);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: notifyDeviceEvent");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().updateDeviceExt(deviceKey, deviceExtMap,callbackResult);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: notifyDeviceEvent");
                }
            });
        }
    }

    /**
     * Asynchronous, with both raw maps passed to the service as given; the outcome arrives through
     * callbackResult and failures are only logged.
     */
    @Override
    public void updateDeviceInfo(String productld, Map deviceupdate, Map deviceExtMap, ICallbackResult callbackResult) {
        LogUtil.d(TAG, "sdk updateDeviceExt ");
        if (mIsSystemApp) {
            mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().updateDeviceInfo(productld,deviceupdate,deviceExtMap,callbackResult);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: notifyDeviceEvent");
                }
            });
        } else {
            mExecutorService.submit(new NoSysConnectCenterTask<ICallbackResult>(mContext,callbackResult) {
                @Override
                public void callConnectCenterMethod(IConnCenterClient client,
                                                    ICallbackResult callbackResult) throws RemoteException {
                    client.getConnectCenterService().updateDeviceInfo(productld,deviceupdate,deviceExtMap,callbackResult);
                }

                @Override
                public void callError() {
                    LogUtil.e(TAG, "callError: notifyDeviceEvent");
                }
            });
        }
    }

}
