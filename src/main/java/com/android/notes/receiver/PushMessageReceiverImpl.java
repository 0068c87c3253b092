/*
 * Handles push SDK callbacks. Every callback logs its arguments, and only a clicked notification
 * has any further effect. That path parses the notification's skip content as a JSON array and
 * takes the first entry that parsed. It starts the activity that entry names when both its version
 * and its message type are 1. The tag, alias and bind callbacks only log status codes and ids.
 */
package com.android.notes.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.notes.javabean.AppNotificationInfo;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.utils.NoteLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.BasePushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageReceiverImpl extends BasePushMessageReceiver {

    /**
     * 消息透传
     *
     * @param message 消息主体
     */
    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        // The base receiver's handling runs first; the message is then only logged.
        super.onTransmissionMessage(context, message);
        NoteLog.info("PushMessageReceiverImpl","onTransmissionMessage");
        if(null != message){
            NoteLog.info("PushMessageReceiverImpl","msgId:" + message.getMsgId() + "content:" + message.getMessage() + "params:" + message.getParams());
        }
    }
    /**
     * 推送通知被点击时触发
     *
     * @param upsNotificationMessage 消息实体
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        NoteLog.info("PushMessageReceiverImpl","onNotificationMessageClicked");
        if (null != upsNotificationMessage) {
            NoteLog.info("PushMessageReceiverImpl","msgId:" + upsNotificationMessage.getMsgId() + "title:" + upsNotificationMessage.getTitle() + "content:"
                    + upsNotificationMessage.getContent() + "customContent:" +upsNotificationMessage.getSkipContent() + "params:" + upsNotificationMessage.getParams());
            // The skip content is the payload parsed by handleNotificationClicked, which rejects
            // it when it is null or empty.
            String content = upsNotificationMessage.getSkipContent();
            handleNotificationClicked(context, content);
        }
    }

    /**
     * 处理服务器推送的自定义消息
     *
     * @param content   点击通知后，传递到应用处理的自定义类容
     */
    private void handleNotificationClicked(Context context, String content) {
        if(TextUtils.isEmpty(content)) {
            NoteLog.error("PushMessageReceiverImpl","<handleNotificationClicked> content is empty");
            return;
        }
        List<AppNotificationInfo> infoList = new ArrayList<>();
        // Entries are read in order. A non-object entry, or a missing integer version or msgType,
        // throws and stops the loop, but entries already added are kept. A failure on the first
        // entry therefore leaves the list empty.
        try {
            JSONArray array = new JSONArray(content);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject infoObject = (JSONObject) array.get(i);
                AppNotificationInfo info = new AppNotificationInfo();
                info.setVersion(infoObject.getInt("version"));
                info.setMsgType(infoObject.getInt("msgType"));
                // optString yields an empty string for a missing key, and the emptiness check
                // below then rejects that entry.
                info.setClassName(infoObject.optString("className"));
                info.setPackageName(infoObject.optString("packageName"));
                info.setExtraText(infoObject.optString("extra"));
                NoteLog.debug( "PushMessageReceiverImpl", info.toString());
                infoList.add(info);
            }
        } catch (Exception e) {
            NoteLog.debug( "PushMessageReceiverImpl", "handleNotificationClicked Exception:" + e);
        }
        if(infoList.size() < 1) {
            return;
        }
        // Only the first entry is used. For example,
        // [{"version":1,"msgType":1,"packageName":"p","className":"c"}] builds an intent for
        // component p/c, while version 2 in that entry returns without launching anything.
        AppNotificationInfo info = infoList.get(0);
        if(null == info || info.getVersion() != 1 || info.getMsgType() != 1) {
            return;
        }
        String className = info.getClassName();
        String packageName = info.getPackageName();
        if(TextUtils.isEmpty(className) || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK is required to start an activity from a receiver context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only these two editor classes get EditorActions.actionAdd; any other component is
        // started with no action.
        if("com.android.notes.EditNote".equals(className) || "com.android.notes.EditWidget".equals(className)) {
            intent.setAction(EditorActions.actionAdd);
        }
        try {
            // A missing or unexported component throws here; the exception is logged and the click
            // is dropped.
            context.startActivity(intent);
        }catch (Exception e) {
            NoteLog.debug( "PushMessageReceiverImpl", "handleNotificationClicked startActivity FAILED:" + e);
        }
    }

    /**
     * 推送通知到达客户端时触发
     *
     * @param upsNotificationMessage 消息实体
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, UPSNotificationMessage upsNotificationMessage) {
        NoteLog.info("PushMessageReceiverImpl","onNotificationMessageArrived");
        if (null != upsNotificationMessage) {
            NoteLog.info("PushMessageReceiverImpl","msgId:" + upsNotificationMessage.getMsgId() + "title:" + upsNotificationMessage.getTitle() + "content:"
                    + upsNotificationMessage.getContent() + "customContent:" +upsNotificationMessage.getSkipContent() + "params:" + upsNotificationMessage.getParams());
        }
        // Always returns false after logging.
        return false;
    }

    /**
     * 调用setTag方法时触发
     */
    @Override
    public void onSetTags(Context context, int responseCode, List<String> tags, List<String> successTags, String requestId) {
        // Tag results are only logged.
        NoteLog.debug("PushMessageReceiverImpl","onSetTags statusCode=" + responseCode + " successTags=" + tags + " failTags=" + successTags
                + " requestId=" + requestId);
    }

    /**
     * 调用delTag方法时触发
     */
    @Override
    public void onDelTags(Context context, int responseCode, List<String> tags, List<String> successTags, String requestId) {
        NoteLog.debug("PushMessageReceiverImpl","onDelTags statusCode=" + responseCode + " successTags=" + tags + " failTags=" + successTags
                + " requestId=" + requestId);
    }

    @Override
    public void onBind(Context context, int statusCode, String appId) {
        super.onBind(context, statusCode, appId);
        NoteLog.debug("PushMessageReceiverImpl","onBind statusCode=" + statusCode + " appId=" + appId);
    }
    @Override
    public void onUnBind(Context context, int statusCode, String appId) {
        super.onUnBind(context, statusCode, appId);
        NoteLog.debug("PushMessageReceiverImpl","onUnBind statusCode=" + statusCode + " appId=" + appId);
    }
    @Override
    public void onSetAlias(Context context, int statusCode, List<String> successTags, List<String> failTags, String requestId) {
        NoteLog.debug("PushMessageReceiverImpl","onSetAlias statusCode=" + statusCode + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId);
    }
    @Override
    public void onDelAlias(Context context, int statusCode, List<String> successTags, List<String> failTags, String requestId) {
        NoteLog.debug("PushMessageReceiverImpl","onDelAlias statusCode=" + statusCode + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The registration id is logged and not stored.
        NoteLog.info("PushMessageReceiverImpl", "<onReceiveRegId> regId: " + regId);
    }
}
