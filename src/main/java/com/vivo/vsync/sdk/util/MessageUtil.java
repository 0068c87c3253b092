/*
 * Converts the link's Request, Response and Notification objects to and from one flat JSON text.
 * The writers share base(), which sets kind, action, seqId, the remote device and service ids, and
 * the payload object with its class name; each writer then adds its own fields. kindOf lets a
 * receiver choose the matching parse method. The parsers take the sender's device id from the
 * transport, not from the JSON, and rebuild the payload by loading the recorded class and filling
 * it with Gson. The response helpers reuse a request's action, seqId and remote info so the asker
 * can match the answer.
 */
package com.vivo.vsync.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.LinkLogger;
import com.vivo.vsync.sdk.channel.RemoteInfo;
import com.vivo.vsync.sdk.data.IParcelData;
import com.vivo.vsync.sdk.data.Notification;
import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.data.Response;

/**
 * Wire form of the link's messages: one JSON object with the kind ("request", "response" or
 * "notification"), the header fields, and the payload object with its class name.
 */
public final class MessageUtil {
    private static final String TAG = "MessageUtil";
    private static final Gson GSON = new Gson();

    public static final String KIND_REQUEST = "request";
    public static final String KIND_RESPONSE = "response";
    public static final String KIND_NOTIFICATION = "notification";

    private MessageUtil() {
    }

    public static String transferToProcessData(Request request) {
        // dataParams and timeout are the only fields specific to requests; parseRequest reads them
        // back.
        JsonObject json = base(KIND_REQUEST, request.getAction(), request.getSeqId(), request.getRemoteInfo(), request.getSubData());
        json.addProperty("dataParams", request.getDataParams());
        json.addProperty("timeout", request.getTimeout());
        return json.toString();
    }

    public static String transferToProcessData(Response response) {
        JsonObject json = base(KIND_RESPONSE, response.getAction(), response.getSeqId(), response.getRemoteInfo(), response.getSubData());
        json.addProperty("code", response.getCode());
        json.addProperty("data", response.getData());
        return json.toString();
    }

    public static String transferToProcessData(Notification notification) {
        // Example: a notification with action "A", seqId "5" and no remote info or payload becomes
        // {"kind":"notification","action":"A","seqId":"5"}.
        return base(KIND_NOTIFICATION, notification.getAction(), notification.getSeqId(), notification.getRemoteInfo(),
                notification.getSubData()).toString();
    }

    private static JsonObject base(String kind, String action, String seqId, RemoteInfo remoteInfo, IParcelData subData) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", kind);
        json.addProperty("action", action);
        json.addProperty("seqId", seqId);
        // The written service id is what the receiver's sender() keeps; the written deviceId is
        // replaced there by the transport's id.
        if (remoteInfo != null) {
            json.addProperty("deviceId", remoteInfo.getDeviceId());
            json.addProperty("serviceId", remoteInfo.getServiceId());
        }
        if (subData != null) {
            // The class name is stored so subData() can load the class and let Gson fill it;
            // without the name the payload is dropped on parse.
            json.addProperty("subClass", subData.getObjectName());
            json.add("subData", GSON.toJsonTree(subData));
        }
        return json;
    }

    /** Kind of a wire message, or null when it is not one. */
    public static String kindOf(String data) {
        try {
            // Text that is not a JSON object, or whose kind cannot be read as a string, is logged
            // and yields null instead of an exception.
            JsonObject json = JsonParser.parseString(data).getAsJsonObject();
            return json.has("kind") ? json.get("kind").getAsString() : null;
        } catch (Exception e) {
            LinkLogger.e(TAG, "kindOf: " + e);
            return null;
        }
    }

    /**
     * Rebuilds a request from its wire form. remoteInfo becomes the sender: fromDeviceId and the
     * message's service id.
     */
    public static Request parseRequest(String data, String fromDeviceId) {
        // Unlike kindOf, the parse methods catch nothing: malformed text or a non-object throws
        // JsonParseException or IllegalStateException to the caller.
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        Request request = new Request.Builder()
                .action(string(json, "action"))
                .seqId(string(json, "seqId"))
                .remoteInfo(sender(json, fromDeviceId))
                .dataParams(string(json, "dataParams"))
                .timeout(json.has("timeout") ? json.get("timeout").getAsLong() : 0L)
                .subData(subData(json))
                .build();
        return request;
    }

    public static Response parseResponse(String data, String fromDeviceId) {
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        return new Response.Builder()
                .action(string(json, "action"))
                .seqId(string(json, "seqId"))
                .remoteInfo(sender(json, fromDeviceId))
                .code(json.has("code") ? json.get("code").getAsInt() : ErrorCode.UNKNOWN.getCode())
                .data(string(json, "data"))
                .subData(subData(json))
                .build();
    }

    public static Notification parseNotification(String data, String fromDeviceId) {
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        Notification notification = new Notification.Builder()
                .action(string(json, "action"))
                .remoteInfo(sender(json, fromDeviceId))
                .subData(subData(json))
                .build();
        // Set on the built notification, so it carries the sender's seqId; a missing seqId stays
        // null.
        notification.setSeqId(string(json, "seqId"));
        return notification;
    }

    /** Answer to request with the given text ("0" success, "-1" error) and SUCCESS as code. */
    public static Response responseData(Request request, String respData) {
        return new Response.Builder()
                .code(ErrorCode.SUCCESS.getCode())
                .action(request.getAction())
                .seqId(request.getSeqId())
                .remoteInfo(request.getRemoteInfo())
                .data(respData)
                .subData(request.getSubData())
                .build();
    }

    /**
     * Carries only the code and the header fields; data and the payload object stay unset.
     */
    public static Response responseError(Request request, ErrorCode errorCode) {
        return new Response.Builder()
                .code(errorCode.getCode())
                .action(request.getAction())
                .seqId(request.getSeqId())
                .remoteInfo(request.getRemoteInfo())
                .build();
    }

    private static String string(JsonObject json, String key) {
        // Both a missing key and a JSON null yield null; a number comes back as its text, so
        // "timeout":5 reads as "5".
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static RemoteInfo sender(JsonObject json, String fromDeviceId) {
        RemoteInfo info = new RemoteInfo();
        // The device id always comes from the fromDeviceId argument and never from one written in
        // the message.
        info.setDeviceId(fromDeviceId);
        info.setServiceId(string(json, "serviceId"));
        return info;
    }

    private static IParcelData subData(JsonObject json) {
        String className = string(json, "subClass");
        if (className == null || !json.has("subData")) {
            return null;
        }
        try {
            // With initialize false the class is loaded without running its static initialisers,
            // and the IParcelData check below turns away any other class before Gson builds an
            // instance.
            Class<?> clazz = Class.forName(className, false, MessageUtil.class.getClassLoader());
            if (!IParcelData.class.isAssignableFrom(clazz)) {
                LinkLogger.e(TAG, "subData class is no IParcelData: " + className);
                return null;
            }
            // Gson fills the fields from the JSON; transient fields, such as WrapperStateChange's
            // device, keep their default value.
            return (IParcelData) GSON.fromJson(json.get("subData"), clazz);
        } catch (Exception e) {
            // A missing class or a JSON shape that does not match drops only the payload; the rest
            // of the message is still parsed.
            LinkLogger.e(TAG, "subData of " + className + ": " + e);
            return null;
        }
    }
}
