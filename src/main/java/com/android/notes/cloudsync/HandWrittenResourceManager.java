/*
 * Downloads the handwriting resource of one note when asked through EventBus and reports progress
 * as posted HandWrittenEvent objects. A type 0 or type 3 request sets mPendingNoteGuid, which also
 * registers this object as a TransferManager listener. downloadHandWrittenResource then fetches
 * the note's resource list from the single-note endpoint, upserts each resource into
 * ResourceDbHelper and queues a TransferManager download for those whose mime is hdw. Transfer
 * callbacks whose code contains the pending guid post type 2 on success or type 1 on failure, and
 * either one clears the guid and removes the listener. Type 0 is also the started event this class
 * posts, so mStartedEvent stops its own post from being taken as a new request.
 */
package com.android.notes.cloudsync;

import android.text.TextUtils;

import com.android.notes.cloudsync.data.GetSingleNoteInformation;
import com.android.notes.cloudsync.network.CloudNetworkClient;
import com.android.notes.db.data.AttachmentBean;
import com.android.notes.handwritten.utils.CollectionUtils2;
import com.android.notes.utils.ExternalStorageUtils;
import com.android.notes.utils.LogUtils2;
import com.google.gson.Gson;

import annotation.UsedByReflection;

import account.AccountLoginHelper;
import cloudbase.TransferManager;
import cloudservice.ApiEndpoints;

import event.HandWrittenEvent;

import eventbus.EventBus;

import resourcedb.ResourceDbHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 类功能说明 : 手写笔记资源下载类
 */
public class HandWrittenResourceManager implements TransferManager.TransferListener {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile HandWrittenResourceManager resourceManager = null;
    /**
     * Empty means no download is pending. Only one note is tracked at a time, and a new request
     * overwrites it.
     */
    private volatile String mPendingNoteGuid = "";
    /**
     * The last started event posted by this object, so the subscriber does not treat it as a
     * start request.
     */
    private volatile HandWrittenEvent mStartedEvent = null;

    public HandWrittenResourceManager() {
        // Every instance subscribes on construction and stays subscribed until release.
        EventBus.getDefault().register((Object) this);
    }

    /**
     * Description:下载手写资源
     * param:
     * String noteId : 笔记Guid
     */
    private void downloadHandWrittenResource(final String noteId) {
        // Credentials are read on each call, so the current account is used.
        String uid = AccountLoginHelper.getInstance().getOpenId();
        String token = AccountLoginHelper.getInstance().getToken();
        JSONObject getDownloadResourceObject = new JSONObject();
        try {
            getDownloadResourceObject.put("guid", noteId);
            getDownloadResourceObject.put("ext", 0);
            getDownloadResourceObject.put("syncProtocolVersion", ExternalStorageUtils.getSyncProtocolVersion());
            CloudNetworkClient.getInstance().request(0, ApiEndpoints.singleNoteUrl(), uid, token, getDownloadResourceObject.toString(),
                    new CloudNetworkClient.CloudNetworkCallback() {
                @Override
                public void onResponse(String result) {
                    // Starts as failed and is cleared only once at least one hdw download is
                    // queued. A success code with no hdw resource, code 20200, any other code, or
                    // an exception while parsing all end in a failure event.
                    boolean isDownLoadFail = true;
                    try {
                        // The first element of the sync code is parsed as an int; a non-numeric
                        // value throws and is caught below as a failure.
                        int errorCode = Integer.parseInt(SyncUtils.getSyncCode(result)[0]);
                        if (errorCode == 0) {
                            GetSingleNoteInformation singleNoteInformation = new Gson().
                                    fromJson(result, GetSingleNoteInformation.class);
                            List<GetSingleNoteInformation.DataBean.ResourcesBean> resources =
                                    singleNoteInformation.getData().getResources();
                            if (!CollectionUtils2.isEmpty(resources)) {
                                for (GetSingleNoteInformation.DataBean.ResourcesBean resource : resources) {
                                    if (resource != null && !TextUtils.isEmpty(resource.getNoteGuid())) {
                                        // Looked up by guid and auid: an existing row is updated,
                                        // otherwise a new row is inserted.
                                        AttachmentBean attachmentBean = ResourceDbHelper.getInstance().queryResource(resource.getGuid(),
                                                resource.getAuid());
                                        if (attachmentBean != null) {
                                            ResourceDbHelper.getInstance().updateResource(resource, attachmentBean);
                                        } else {
                                            ResourceDbHelper.getInstance().insertResource(resource);
                                        }
                                        // matches needs the whole string to fit, so only a mime of
                                        // exactly "hdw" qualifies. For example, "hdw" passes and
                                        // "hdw2" does not. Each matching resource queues its own
                                        // download.
                                        if (resource.getMime().matches("(hdw)")) {
                                            TransferManager.getInstance().download("hdw",
                                                    resource.getResourceKey(), resource.getName(), "", 1);
                                            isDownLoadFail = false;
                                        }
                                    }
                                }
                            }
                        } else if (errorCode == 20200) {
                            LogUtils2.debug("HandWrittenResourceManager", "<downloadResource> the data don't exist in cloud");
                        }
                    } catch (Exception e) {
                        LogUtils2.error("HandWrittenResourceManager", "downloadResource Exception ", e);
                    }

                    if (isDownLoadFail) {
                        notifyDownloadFailed();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogUtils2.error("HandWrittenResourceManager", "addNormalNotes IOException = ", e);
                    notifyDownloadFailed();
                }
            });
        } catch (Exception e) {
            LogUtils2.error("HandWrittenResourceManager", "downloadResource Exception ", e);
            // Covers failures raised synchronously while building the request body or issuing the
            // request.
            notifyDownloadFailed();
        }
    }

    public static HandWrittenResourceManager getInstance() {
        if (resourceManager == null) {
            synchronized (HandWrittenResourceManager.class) {
                if (resourceManager == null) {
                    resourceManager = new HandWrittenResourceManager();
                }
            }
        }
        return resourceManager;
    }

    /**
     * @Description 发送手写笔记页面下载失败事件
     */
    private void notifyDownloadFailed() {
        LogUtils2.info("HandWrittenResourceManager", "sendDownloadFail:" + mPendingNoteGuid);
        if (!TextUtils.isEmpty(mPendingNoteGuid)) {
            HandWrittenEvent handWrittenEvent = new HandWrittenEvent();
            handWrittenEvent.setNoteGuid(mPendingNoteGuid);
            handWrittenEvent.type = 1;
            EventBus.getDefault().post(handWrittenEvent);
            // Clearing the guid also removes the transfer listener, so later transfer callbacks
            // are ignored until the next request.
            setPendingNoteGuid("");
        }
    }

    private void notifyDownloadStarted() {
        if (!TextUtils.isEmpty(mPendingNoteGuid)) {
            HandWrittenEvent handWrittenEvent = new HandWrittenEvent();
            handWrittenEvent.setNoteGuid(mPendingNoteGuid);
            handWrittenEvent.type = 0;
            // Recorded before posting so that, when this object's own subscriber receives the
            // event, the identity check there skips it. The pending guid is kept so the transfer
            // outcome can still be matched.
            mStartedEvent = handWrittenEvent;
            EventBus.getDefault().post(handWrittenEvent);
        }
    }

    private void notifyDownloadFinished() {
        if (!TextUtils.isEmpty(mPendingNoteGuid)) {
            HandWrittenEvent handWrittenEvent = new HandWrittenEvent();
            handWrittenEvent.setNoteGuid(mPendingNoteGuid);
            handWrittenEvent.type = 2;
            EventBus.getDefault().post(handWrittenEvent);
            setPendingNoteGuid("");
        }
    }

    /**
     * Synchronized so the write and the listener add or remove happen together. Readers elsewhere
     * rely on the field being volatile.
     */
    private synchronized void setPendingNoteGuid(String noteid) {
        mPendingNoteGuid = noteid;
        if (!TextUtils.isEmpty(mPendingNoteGuid)) {
            TransferManager.getInstance().addListener(this);
        } else {
            TransferManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onTransferError(int flag, String strLocal, String strCode) {
        // A transfer counts as this note's when its code contains the pending guid as a substring.
        if (!TextUtils.isEmpty(mPendingNoteGuid) && strCode.contains(mPendingNoteGuid)) {
            notifyDownloadFailed();
        }
    }

    @Override
    public void onTransferDone(String strLocal, String strCode) {
        if (!TextUtils.isEmpty(mPendingNoteGuid) && strCode.contains(mPendingNoteGuid)) {
            notifyDownloadFinished();
        }
    }

    public void release() {
        EventBus.getDefault().unregister(this);
        // The pending guid is left as it is; only the subscriptions are dropped.
        TransferManager.getInstance().removeListener(this);
    }

    /**
     * @Description 接受下载手写笔记事件
     */
    @EventBus.Subscribe(scheduler = 4)
    @UsedByReflection
    public void receiveDownloadHandWrittenEvent(HandWrittenEvent event) {
        // Runs for every HandWrittenEvent posted, including the results this class posts itself;
        // types 1 and 2 fall through unhandled.
        LogUtils2.info("HandWrittenResourceManager", "receiveDownloadHandWrittenEvent:" + event);
        // Type 0 starts a download for the given guid, unless it is the started event posted here.
        if (event.type == 0 && event != mStartedEvent) {
            String noteId = event.getNoteGuid();
            setPendingNoteGuid(noteId);
            downloadHandWrittenResource(noteId);
        } else if (event.type == 3) {
            // Type 3 always sets the guid pending. A fetch happens only if the note already has an
            // hdw attachment row with a download status from 1 to 4; otherwise nothing is fetched
            // or posted.
            String noteGuid = event.getNoteGuid();
            setPendingNoteGuid(noteGuid);
            AttachmentBean attachmentBean = ResourceDbHelper.getInstance().queryNoteResource(noteGuid, "hdw");
            if (attachmentBean != null) {
                if (!(attachmentBean.getDownloadStatus() == 1
                        || attachmentBean.getDownloadStatus() == 2
                        || attachmentBean.getDownloadStatus() == 3
                        || attachmentBean.getDownloadStatus() == 4)) {
                    return;
                }
                LogUtils2.info("HandWrittenResourceManager", "noteGuid>>>>>>>" + noteGuid);
                downloadHandWrittenResource(noteGuid);
                // Posted right after the request is issued. Type 0 requests from elsewhere do not
                // post a started event.
                notifyDownloadStarted();
            }
        }
    }

}
