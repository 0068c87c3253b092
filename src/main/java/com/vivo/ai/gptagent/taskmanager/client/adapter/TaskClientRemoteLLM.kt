/*
 * Connects to a remote task-manager service over Android binding and relays task requests and
 * replies between callers and that service. All work is posted to one HandlerThread; requests that
 * arrive before the service is bound re-post themselves until a bind succeeds or the retry counter
 * passes 15. Replies come back two ways: through the registered observer, when the remote
 * registerObserver call gets this client, or through a per-call ITaskClientCallback kept in
 * mRemoteCallBackMap until its reply arrives. Binding, handler, observer and session state live in
 * the companion object, so every instance shares them. build must run first, then initBindService
 * or registerClientObserver.
 */
package com.vivo.ai.gptagent.taskmanager.client.adapter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.RemoteException
import com.vivo.ai.gpt.kit.ResponseJsonFactory
import com.vivo.ai.gptagent.taskmanager.aidl.ITaskManagerCallback
import com.vivo.ai.gptagent.taskmanager.aidl.ITaskManagerService
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.IBindCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientObserver
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant
import com.vivo.ai.gptlinksdk.LogUtils
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class TaskClientRemoteLLM : TaskClientRemoteLLMBase() {

    /**
     * Set to true only after a successful remote registerObserver and reset when the service
     * reconnects or unregisters; send reads it only to log.
     */
    @Volatile
    private var mHadRegisteredObserver = false
    /**
     * Keyed by the callback's hashCode as a string. Entries are written on the handler thread and
     * removed from binder threads, which is why a concurrent map is used. Two in-flight sends with
     * the same callback object share one key, so the first reply removes the entry for both.
     */
    internal val mRemoteCallBackMap = ConcurrentHashMap<String, ITaskClientCallback>()

    /**
     * Counts failed 200 ms bind waits in checkBindConnected; any caller whose check fails with the
     * count above 15 reports Bind_Timeout and resets it to 0.
     */
    private var mCheckBindTimes = AtomicInteger(0)

    /**
     * Only index 0 (200 ms sleep between bind checks) and index 2 (1000 ms latch wait after
     * bindService) are read.
     */
    private val times = longArrayOf(200, 500, 1000, 1500)
    /**
     * Allows bindInitService exactly one automatic retry before it reports failure; cleared on
     * success, on final failure and in destroy.
     */
    private var mInitBindTryAgain = AtomicBoolean(false)

    /**
     * Runs on a binder thread when the service process dies. It fails every pending per-call
     * callback with Server_Die, marks the client unbound and queues a fresh bind. It does not wait
     * for that bind.
     */
    private val mDeathRecipient: IBinder.DeathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            LogUtils.i(TAG, "mDeathRecipient binderDied ------")
            mRemoteService?.asBinder()?.unlinkToDeath(this, 0)
            mRemoteService = null
            notifyFail2Client(
                TaskConstant.StatusCode.Server_Die.status,
                "server died"
            )
            // unbindService acts only while mIsBound is still true, so it must run before the flag
            // is cleared below.
            if (mContext != null) {
                unbindService()
            }
            mIsBound = false
            mContext?.let { bindService(it) }
        }
    }

    /**
     * The system calls these methods on the main thread. That lets onServiceConnected release the
     * latch that the handler thread is blocked on in the bind methods.
     */
    private var mConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtils.i(TAG, "onServiceConnected ------mIsBound=" + mIsBound)
            mRemoteService = ITaskManagerService.Stub.asInterface(service)
            try {
                mRemoteService?.asBinder()?.linkToDeath(mDeathRecipient, 0)
            } catch (e: Exception) {
                LogUtils.d(TAG, "message: connection onServiceConnected $name")
            }
            mIsBound = true
            LogUtils.d(TAG, "onServiceConnected ------mIsBound=" + mIsBound)
            // Posted rather than run here, because the handler thread may still be blocked in a
            // bind wait; the re-registration runs once that wait ends. Clearing the flag first
            // makes every reconnect, including the one after binderDied, register the stored
            // observer again.
            mHandler?.post {
                mHadRegisteredObserver = false
                reconnectRegister()
            }
            // Wakes the handler thread's await early, so a bind usually finishes well before the
            // 1000 ms limit.
            mCountDownLatch?.countDown()
        }

        // Only the flags are cleared here; pending per-call callbacks are failed by the death
        // recipient, not by this method.
        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils.d(TAG, "onServiceDisconnected ------ mIsBound=" + mIsBound)
            mIsBound = false
            mRemoteService = null
        }
    }

    /**
     * Fire-and-forget send whose reply reaches the registered observer through onReceive. Until
     * the service is bound, each handler pass re-posts the request. Example: with no bind pending,
     * the first check starts a bind without counting. Each later failed check sleeps 200 ms and
     * adds 1. Once the count is 16, after about 3.2 s of sleeps, the observer gets Bind_Timeout.
     */
    override fun send(inputTaskRequest: TaskRequest) {
        LogUtils.d(TAG, "send start $inputTaskRequest  ")
        val request = inputTaskRequest.clone() as TaskRequest
        mHandler?.post {
            if (!checkBindConnected()) {
                LogUtils.i(TAG, "send  mCheckBindTimes=" + mCheckBindTimes.get())
                if (mCheckBindTimes.get() > 15) {
                    LogUtils.i(TAG, "send mCheckBindTimes outTimes")
                    val response = TaskResponse.Builder().uniqueID(request.uniqueID).build()
                    val status =
                        TaskConstant.StatusCode.Bind_Timeout
                    val bodyJson =
                        ResponseJsonFactory.create(status, response)
                    bodyJson.put("code", status.status)
                    bodyJson.put("dec", "registerClientObserver error= server bind timeout")
                    response.setBody(bodyJson.toString())
                    mObserver?.onReceive(response)
                    // Releases any latch still held by a bind attempt so a waiting handler task
                    // does not sit out its full timeout.
                    mCountDownLatch?.countDown()
                    mCheckBindTimes.set(0)
                    return@post
                }
                // Re-entering send clones again and posts a new task, so the retry goes behind
                // anything already queued on the handler.
                send(request)
                return@post
            }
            // Overwrites the caller's ID with the session ID saved by registerClientObserver, so
            // server replies match the observer's session.
            request.uniqueID = mUniqueID
            if (!mHadRegisteredObserver) {
                LogUtils.i(TAG, "send sendNeedRegisterObserver=true registerClientObserver")
            }
            sendRequestSafe(request)
        }
    }

    override fun sendSync(taskRequest: TaskRequest): TaskResponse {
        return TaskResponse.Builder().build()
    }

    override fun sendSync(
        taskRequest: TaskRequest,
        callback: ITaskClientCallback?
    ): TaskResponse {
        return TaskResponse.Builder().build()
    }

    /**
     * Per-call variant: the reply goes to the given callback instead of the observer. It uses the
     * same bind-retry loop, with the timeout delivered through callback.onFail.
     */
    override fun send(inputTaskRequest: TaskRequest, callback: ITaskClientCallback) {
        LogUtils.d(TAG, "send1 ------$inputTaskRequest")
        val request = inputTaskRequest.clone() as TaskRequest
        mHandler?.post {
            if (!checkBindConnected()) {
                LogUtils.i(TAG, "send  mCheckBindTimes=" + mCheckBindTimes.get())
                if (mCheckBindTimes.get() > 15) {
                    LogUtils.i(TAG, "send checkBindConnected mCheckBindTimes outTimes")
                    val response = TaskResponse.Builder().uniqueID(request.uniqueID).build()
                    val status =
                        TaskConstant.StatusCode.Bind_Timeout
                    val bodyJson =
                        ResponseJsonFactory.create(status, response)
                    bodyJson.put("code", status.status)
                    bodyJson.put("dec", "registerClientObserver error= server bind timeout")
                    response.setBody(bodyJson.toString())
                    // Nothing is stored in the map until doSendRequestCallback runs, so the caller's
                    // callback is told directly. This removal only finds an entry when the same
                    // callback object is still waiting from an earlier send.
                    mRemoteCallBackMap.remove(callback.hashCode().toString())
                    callback.onFail("remoteService sendRequest err", response)
                    mCountDownLatch?.countDown()
                    mCheckBindTimes.set(0)
                    return@post
                }
                send(request, callback)
                return@post
            }
            // Runs only on the handler thread and only after checkBindConnected has returned true.
            doSendRequestCallback(request, callback)
        }
    }

    @Synchronized
    private fun bindInitService(context: Context, callback: IBindCallback) {
        mHandler?.post(Runnable {
            mCountDownLatch = CountDownLatch(1)
            val intent = Intent()
            intent.setClassName(
                "com.vivo.ai.gptagent",
                "com.vivo.ai.gptagent.GptAgentService"
            )
            intent.setPackage("com.vivo.ai.gptagent")
            intent.action = "com.vivo.ai.gptagent.action.gptagentaction"
            LogUtils.d(TAG, "bindInitService start ------")
            val bindFlag = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
            LogUtils.d(TAG, "bindInitService end ------ flag = $bindFlag")
            try {
                // waitRes is false when the 1000 ms passed with the latch still closed and true
                // when something counted it down. It is also false when mCountDownLatch is null.
                val waitRes = mCountDownLatch?.await(times.get(2), TimeUnit.MILLISECONDS) ?: false
                LogUtils.i(TAG, "bindInitService ------ mIsBound=" + mIsBound + ",waitRes=" + waitRes + "}")
                if (mIsBound) {
                    LogUtils.i(TAG, "bindInitService onSuccess")
                    callback.onSuccess()
                    mInitBindTryAgain.set(false)
                } else {
                    // Opens the latch so checkBindConnected does not treat this failed attempt as
                    // still pending.
                    mCountDownLatch?.countDown()
                    if (!mInitBindTryAgain.get()) {
                        mInitBindTryAgain.set(true)
                        LogUtils.i(TAG, "bindInitService ------ try again")
                        // The nested call posts a new task, so the retry starts after this one
                        // returns and waits on a fresh latch.
                        bindInitService(context, callback)
                    } else {
                        // On the second failure, a timed-out wait is reported as a timeout. A
                        // latch that opened while mIsBound stayed false is reported as a bind
                        // failure.
                        if (!waitRes) {
                            LogUtils.e(TAG, "bindInitService BindService TimeOut")
                            callback.onFail("BindService ERROR: BindService TimeOut")
                        } else {
                            LogUtils.e(TAG, "bindInitService BindService Failed")
                            callback.onFail("BindService ERROR: BindService Failed")
                        }
                        mInitBindTryAgain.set(false)
                    }
                }
            } catch (e: InterruptedException) {
                mCountDownLatch?.countDown()
                mInitBindTryAgain.set(false)
                callback.onFail("BindService ERROR: BindService TimeOut")
                LogUtils.e(
                    TAG,
                    "bindInitService InterruptedException ------ mIsBound=" + mIsBound + ",flag=" + bindFlag + "}"
                )
            }
        })
    }

    /**
     * Rebind used after the binder dies: same intent and 1000 ms wait as bindInitService, but the
     * outcome is only logged. Holding the handler thread makes queued sends wait for the reconnect
     * or the timeout.
     */
    private fun bindService(context: Context) {
        mHandler?.post(Runnable {
            mCountDownLatch = CountDownLatch(1)
            val intent = Intent()
            intent.setClassName(
                "com.vivo.ai.gptagent",
                "com.vivo.ai.gptagent.GptAgentService"
            )
            intent.setPackage("com.vivo.ai.gptagent")
            intent.action = "com.vivo.ai.gptagent.action.gptagentaction"
            LogUtils.d(TAG, "bindService start ------")
            val bindFlag = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
            LogUtils.d(TAG, "bindService end ------ flag = $bindFlag")
            try {
                mCountDownLatch?.await(times.get(2), TimeUnit.MILLISECONDS)
                LogUtils.i(TAG, "bindService ------ mIsBound=" + mIsBound)
            } catch (e: InterruptedException) {
                LogUtils.e(TAG, "bindService InterruptedException ------ mIsBound=" + mIsBound)
            }
        })
    }

    /**
     * Runs on the handler thread and may sleep it. It returns true only when mIsBound is already
     * set, or becomes set during the sleep.
     */
    @Synchronized
    private fun checkBindConnected(): Boolean {
        LogUtils.d(TAG, "checkBindConnected ------ " + mIsBound)
        if (mIsBound) {
            mCheckBindTimes.set(0)
            return mIsBound
        } else {
            // A latch with count above 0 means an earlier bindService call has not been answered
            // yet. The method gives that attempt 200 ms before counting a failure.
            if (mCountDownLatch?.count ?: 0L > 0L) {
                Thread.sleep(times.get(0))
                LogUtils.i(TAG, "checkBindConnected  Thread  sleep 200ms------ mIsBound=" + mIsBound)
                if (mIsBound) {
                    mCheckBindTimes.set(0)
                    return true
                }
                // The counter only grows here, so a check with no pending bind starts a bind
                // without counting a failed try.
                mCheckBindTimes.set(mCheckBindTimes.get() + 1)
                LogUtils.d(
                    "TaskClientRemoteWebSocketOptic",
                    "checkBindConnected  mCheckBindTimes=" + mCheckBindTimes.get()
                )
            }
            val context = mContext
            if (context == null) {
                LogUtils.e(TAG, "mContext is null")
                return false
            }
            LogUtils.i(TAG, "checkBindConnected bindService start ------ mIsBound=" + mIsBound)
            // A fresh latch with count 1 makes the next check see a pending bind and take the
            // sleep-and-count path.
            mCountDownLatch = CountDownLatch(1)
            val intent = Intent()
            intent.setClassName("com.vivo.ai.gptagent", "com.vivo.ai.gptagent.GptAgentService")
            intent.setPackage("com.vivo.ai.gptagent")
            intent.action = "com.vivo.ai.gptagent.action.gptagentaction"
            LogUtils.d(TAG, "checkBindConnected bindService start ------")
            val bindFlag = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
            LogUtils.d(TAG, "checkBindConnected bindService end ------ flag = $bindFlag")
        }
        // Usually false here, because onServiceConnected arrives later on the main thread. The
        // caller then re-posts and checks again.
        return mIsBound
    }

    /**
     * Registers the callback, gives the request a fresh uniqueID of a random UUID, a slash and the
     * epoch milliseconds, then calls sendRequest with a one-shot AIDL callback.
     */
    private fun doSendRequestCallback(taskRequest: TaskRequest, callback: ITaskClientCallback) {
        mRemoteCallBackMap[callback.hashCode().toString()] = callback
        taskRequest.uniqueID =
            UUID.randomUUID().toString() + "/" + System.currentTimeMillis()
        try {
            LogUtils.i(TAG, "doSendRequestCallback begin uniqueID=" + taskRequest.uniqueID)
            mRemoteService?.sendRequest(taskRequest, (object : ITaskManagerCallback.Stub() {
                // Called on a binder thread. A null reply becomes an Error response that carries
                // this request's own uniqueID. The map entry is removed either way.
                override fun onReceive(taskResponse: TaskResponse?) {
                    if (taskResponse != null) {
                        callback.onSuccess(taskResponse)
                    } else {
                        val response = TaskResponse.Builder().uniqueID(taskRequest.uniqueID)
                            .build()
                        val status =
                            TaskConstant.StatusCode.Error
                        val bodyJson =
                            ResponseJsonFactory.create(status, response)
                        bodyJson.put("code", status.status)
                        bodyJson.put("dec", "onReceive error response=null")
                        response.setBody(bodyJson.toString())
                        callback.onFail("response is null", response)
                    }
                    mRemoteCallBackMap.remove(callback.hashCode().toString())
                }
            }))
        } catch (e: RemoteException) {
            LogUtils.e(TAG, "sendRequest error=$e")
            val response = TaskResponse.Builder().uniqueID(mUniqueID).build()
            val status =
                TaskConstant.StatusCode.Error
            val bodyJson =
                ResponseJsonFactory.create(status, response)
            bodyJson.put("code", status.status)
            bodyJson.put("dec", "onReceive error response=null")
            response.setBody(bodyJson.toString())
            // Fails the callback only if it is still in the map. The observer is told as well,
            // with the session uniqueID rather than this request's.
            val removedCallback = mRemoteCallBackMap.remove(callback.hashCode().toString())
            removedCallback?.onFail("remoteService catch err", response)
            mObserver?.onReceive(response)
        }
    }

    /**
     * Fails every pending per-call callback with the given code and a plain-text body, then
     * removes each one.
     */
    private fun notifyFail2Client(errorCode: Int, msg: String) {
        LogUtils.i(TAG, "notifyFail2Client")
        // Iterating a copy keeps the loop stable while entries are removed from the live map,
        // including by replies arriving on other threads.
        val keySet: MutableMap<String, ITaskClientCallback> = LinkedHashMap()
        keySet.putAll(mRemoteCallBackMap)
        val response = TaskResponse.Builder().uniqueID(mUniqueID).build()
        response.code = errorCode
        response.body = msg
        for (key in keySet.keys) {
            keySet[key]?.onFail("", response)
            mRemoteCallBackMap.remove(key)
        }
    }

    private fun reconnect() {
        val request = mTaskRequest ?: return
        mUniqueID = request.uniqueID.toString()
        if (mObserver == null) {
            LogUtils.i(TAG, "TaskClientRemoteLLM reconnect mObserver is Null")
            return
        }
        mTaskRequest?.op = "locallm-register"
        mTaskRequest?.let { registerRequest ->
            mObserver?.let { registerClientObserver(registerRequest, it) }
        }
        mTaskRequest?.op = "locallm-send"
        mRemoteService?.send(mTaskRequest)
        LogUtils.d(
            TAG,
            "send connection.bindService doNex end $mTaskRequest"
        )
    }

    /**
     * Replays the last successful registration after a reconnect. It does nothing until
     * registerClientObserver has stored both a request and an observer.
     */
    private fun reconnectRegister() {
        if (mTaskRequest == null || mObserver == null) {
            return
        }
        registerClientObserver(mTaskRequest!!, mObserver!!)
    }

    private fun registerObserver() {
        try {
            LogUtils.i(TAG, "registerClientObserver")
            // Passes this client as the remote callback, so service pushes arrive in onReceive
            // below and are forwarded to mObserver.
            mRemoteService?.registerObserver(mTaskRequest, this)
            mHadRegisteredObserver = true
        } catch (e: RemoteException) {
            LogUtils.e(TAG, "registerObserver error=$e")
            val response = TaskResponse.Builder().uniqueID(mUniqueID).build()
            val status = com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant.StatusCode.Error
            val bodyJson = ResponseJsonFactory.create(status, response)
            bodyJson.put("code", status.status)
            bodyJson.put("dec", "registerObserver error=$e")
            response.setBody(bodyJson.toString())
            mObserver?.onReceive(response)
        }
    }

    /**
     * Sends without a per-call callback. A RemoteException is turned into an Error response for
     * the observer, and nothing is rethrown to the caller.
     */
    private fun sendRequestSafe(taskRequest: TaskRequest) {
        try {
            LogUtils.i(TAG, "sendRequestSafe begin")
            mRemoteService?.send(taskRequest)
        } catch (e: RemoteException) {
            LogUtils.e(TAG, "sendRequestSafe error=$e")
            val response = TaskResponse.Builder().uniqueID(mUniqueID).build()
            val status = TaskConstant.StatusCode.Error
            val bodyJson =
                ResponseJsonFactory.create(status, response)
            bodyJson.put("code", status.status)
            bodyJson.put("dec", "sendRequestSafe error=$e")
            response.setBody(bodyJson.toString())
            mObserver?.onReceive(response)
        }
    }

    /**
     * Guarded by mIsBound, so repeated calls are harmless. The flag is cleared even when the
     * platform rejects the unbind with IllegalArgumentException.
     */
    private fun unbindService() {
        LogUtils.d(TAG, "unbindService")
        if (mIsBound) {
            try {
                mContext?.unbindService(mConnection)
                mIsBound = false
            } catch (e: IllegalArgumentException) {
                LogUtils.e(TAG, "TaskClientRemoteLLM unbindService error")
                mIsBound = false
            }
        }
    }

    /**
     * Stores the context in shared static state and starts a new handler thread named
     * llm_taskclient. Every other method posts to that thread, so build must run before them.
     */
    override fun build(context: Context): ITaskClient {
        LogUtils.i(TAG, "build")
        mContext = context
        mHandlerThread = HandlerThread("llm_taskclient")
        mHandlerThread?.start()
        mHandler = Handler(mHandlerThread!!.looper)
        return this
    }

    override fun destroy() {
        LogUtils.d(TAG, "destroy ")
        // Releases a handler task that may be blocked in a bind wait, so quitSafely below is not
        // held up by it.
        mCountDownLatch?.countDown()
        mCheckBindTimes.set(0)
        mHandler?.removeCallbacksAndMessages(null)
        // Posted while mHandler is still set. quitSafely still delivers messages already due, so
        // this unregister task runs before the thread stops.
        mTaskRequest?.let { unregisterClientObserver(it) }
        mHandlerThread?.quitSafely()
        // With mHandler null, later send and register calls post nothing and return silently.
        mHandler = null
        mHandlerThread = null
        unbindService()
        mObserver = null
        mHadRegisteredObserver = false
        mInitBindTryAgain.set(false)
    }

    /**
     * Reports a null context to the callback right away. Otherwise the bind result arrives later
     * through the callback, from the handler thread.
     */
    override fun initBindService(callback: IBindCallback) {
        if (mContext == null) {
            callback.onFail("BindService ERROR: Context is NULL")
        }
        mContext?.let {
            LogUtils.i(TAG, "initBindService bindService")
            bindInitService(it, callback)
        }
    }

    /**
     * Observer path for pushes from the service. A null push becomes an Error response tagged with
     * the current session uniqueID, so the observer always gets a non-null response.
     */
    override fun onReceive(response: TaskResponse?) {
        LogUtils.d(TAG, "onReceive   $response")
        if (response != null) {
            mObserver?.onReceive(response)
        } else {
            val errorResponse = TaskResponse.Builder().uniqueID(mUniqueID).build()
            val status = TaskConstant.StatusCode.Error
            val bodyJson =
                ResponseJsonFactory.create(status, errorResponse)
            bodyJson.put("code", status.status)
            bodyJson.put("dec", "onReceive error response=null")
            errorResponse.setBody(bodyJson.toString())
            mObserver?.onReceive(errorResponse)
        }
    }

    /**
     * Session setup: the observer, request and uniqueID are stored only after a bind is confirmed.
     * Until then, the same retry and Bind_Timeout rules as send apply. Because reconnectRegister
     * calls this method, a rebind restores the session.
     */
    override fun registerClientObserver(
        inputTaskRequest: TaskRequest,
        observer: ITaskClientObserver
    ) {
        LogUtils.d(TAG, "registerClientObserver  onServiceConnected ${inputTaskRequest.uniqueID}")
        val request = inputTaskRequest.clone() as TaskRequest
        mHandler?.post {
            if (!checkBindConnected()) {
                LogUtils.i(
                    TAG,
                    "registerClientObserver mCheckBindTimes=" + mCheckBindTimes.get()
                )
                if (mCheckBindTimes.get() > 15) {
                    LogUtils.i(TAG, "registerClientObserver mCheckBindTimes outTimes")
                    val response = TaskResponse.Builder().uniqueID(request.uniqueID).build()
                    val status =
                        com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant.StatusCode.Bind_Timeout
                    val bodyJson =
                        ResponseJsonFactory.create(status, response)
                    bodyJson.put("code", status.status)
                    bodyJson.put("dec", "registerClientObserver error= server bind timeout")
                    response.setBody(bodyJson.toString())
                    // The Bind_Timeout goes to the previously stored observer, not the one passed
                    // in, because the new one is not saved until binding succeeds.
                    mObserver?.onReceive(response)
                    mCountDownLatch?.countDown()
                    mCheckBindTimes.set(0)
                    return@post
                }
                registerClientObserver(request, observer)
                return@post
            }
            mObserver = observer
            mTaskRequest = request
            mUniqueID = request.uniqueID
            registerObserver()
        }
    }

    /**
     * The session ID is copied on the calling thread before posting. On the handler thread, the
     * request is sent first, then the remote observer is unregistered.
     */
    override fun unregisterClientObserver(inputTaskRequest: TaskRequest) {
        LogUtils.d(TAG, "unregisterClientObserver   $inputTaskRequest")
        val request = inputTaskRequest.clone() as TaskRequest
        request.uniqueID = mUniqueID
        mHandler?.post {
            sendRequestSafe(request)
            try {
                mHadRegisteredObserver = false
                mRemoteService?.unregisterObserver(request)
            } catch (e: RemoteException) {
                LogUtils.e(TAG, "unregisterObserver error=$e")
            }
        }
    }

    /**
     * Static state shared by all instances. The last build call decides the context and handler,
     * and any instance's connection can set mIsBound.
     */
    companion object {
        private var mContext: Context? = null
        const val TAG = "TaskClientRemoteLLM"
        private var mCountDownLatch: CountDownLatch? = null
        private var mHandler: Handler? = null
        private var mHandlerThread: HandlerThread? = null
        @Volatile
        private var mIsBound = false
        private var mObserver: ITaskClientObserver? = null
        private var mRemoteService: ITaskManagerService? = null
        private var mTaskRequest: TaskRequest? = null
        private var mUniqueID = ""
    }
}
