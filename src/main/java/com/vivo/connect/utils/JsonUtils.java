/*
 * Converts the SDK's model objects to and from JSON through one shared Gson instance. Each from*
 * method serialises and each to* method parses into a fixed class. The JSON keys come from each
 * model's @SerializedName annotations, and fields marked transient are skipped both ways. Gson
 * instances are thread-safe, so the static instance can be shared across threads.
 */
package com.vivo.connect.utils;

import com.google.gson.Gson;
import com.vivo.connect.BindResult;
import com.vivo.connect.CheckSessionResult;
import com.vivo.connect.ConnectOptions;
import com.vivo.connect.ConnectionInfo;
import com.vivo.connect.ConnectionResult;
import com.vivo.connect.PairingResult;
import com.vivo.connect.SecConnResult;
import com.vivo.connect.SwitchLayerResult;
import com.vivo.connect.discovery.AdvertiseOptions;
import com.vivo.connect.discovery.ScanInfo;
import com.vivo.connect.discovery.ScanOptions;
import com.vivo.connect.parames.CommonOptions;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadTransferUpdate;

/**
 * gson工具类
 */
public class JsonUtils {
    /**
     * One default-configured Gson: no null fields in output, no pretty printing, and no custom
     * type adapters.
     */
    private static Gson S_GSON = new Gson();

    /**
     * AdvertiseOptions转Json串
     */
    public static String fromAdvertiseOptions(AdvertiseOptions advertiseOptions) {
        return S_GSON.toJson(advertiseOptions);
    }

    /**
     * CheckSessionResult转Json串
     */
    public static String fromCheckSessionResult(CheckSessionResult checkSessionResult) {
        return S_GSON.toJson(checkSessionResult);
    }

    /**
     * CommonOptions转Json串
     */
    public static String fromCommonOptions(CommonOptions parameterOptions) {
        return S_GSON.toJson(parameterOptions);
    }

    /**
     * ConnectOptions转Json串
     */
    public static String fromConnectOption(ConnectOptions connectOptions) {
        return S_GSON.toJson(connectOptions);
    }

    /**
     * ConnectionInfo转Json串
     */
    public static String fromConnectionInfo(ConnectionInfo connectionInfo) {
        return S_GSON.toJson(connectionInfo);
    }

    /**
     * ConnectionResult转Json串
     */
    public static String fromConnectionResult(ConnectionResult connectionResult) {
        return S_GSON.toJson(connectionResult);
    }

    /**
     * Payload 转Json串
     */
    public static String fromPayload(Payload payload) {
        // Writes bytes, file, stream and routing fields but no file descriptors, pipe or source
        // stream, because those are transient. A byte array is written as a JSON array of numbers.
        return S_GSON.toJson(payload);
    }

    /**
     * PayloadTransferUpdate 转Json串
     */
    public static String fromPayloadTransferUpdate(PayloadTransferUpdate payloadTransferUpdate) {
        // Uses the snake_case keys such as "payload_id" and "transferred_bytes" declared on
        // PayloadTransferUpdate.
        return S_GSON.toJson(payloadTransferUpdate);
    }

    /**
     * ScanInfo 转Json串
     */
    public static String fromScanInfo(ScanInfo scanInfo) {
        return S_GSON.toJson(scanInfo);
    }

    /**
     * ScanOptions 转Json串
     */
    public static String fromScanOptions(ScanOptions scanOptions) {
        return S_GSON.toJson(scanOptions);
    }

    /**
     * SwitchLayerResult转Json串
     */
    public static String fromSwitchLayerResult(SwitchLayerResult switchLayerResult) {
        return S_GSON.toJson(switchLayerResult);
    }

    /**
     * AdvertiseOptions Json串转AdvertiseOptions
     */
    public static AdvertiseOptions toAdvertiseOptions(String advertiseOptionsJson) {
        return S_GSON.fromJson(advertiseOptionsJson, AdvertiseOptions.class);
    }

    /**
     * CheckSessionResult Json串转CheckSessionResult
     */
    public static CheckSessionResult toCheckSessionResult(String checkSessionResultJson) {
        return S_GSON.fromJson(checkSessionResultJson, CheckSessionResult.class);
    }

    /**
     * ConnectOptions Json串转ConnectOptions
     */
    public static ConnectOptions toConnectOptions(String connectOptionsJson) {
        return S_GSON.fromJson(connectOptionsJson, ConnectOptions.class);
    }

    /**
     * ConnectionInfo Json串转ConnectionInfo
     */
    public static ConnectionInfo toConnectionInfo(String connectionInfoJson) {
        return S_GSON.fromJson(connectionInfoJson, ConnectionInfo.class);
    }

    /**
     * ConnectionResult Json串转ConnectionResult
     */
    public static ConnectionResult toConnectionResult(String connectionResultJson) {
        return S_GSON.fromJson(connectionResultJson, ConnectionResult.class);
    }

    /**
     * PairingResult Json串转PairingResult
     */
    public static PairingResult toPairingResult(String pairingResultJson) {
        return S_GSON.fromJson(pairingResultJson, PairingResult.class);
    }

    /**
     * Payload Json串转Payload
     */
    public static Payload toPayload(String payloadJson) {
        // Payload has no no-argument constructor, so Gson builds the object without running one.
        // The result has a null ParcelFileDescriptor in any File and a null pipe and input stream
        // in any Stream, so those must be restored before use.
        return S_GSON.fromJson(payloadJson, Payload.class);
    }

    /**
     * PayloadTransferUpdate Json串转PayloadTransferUpdate
     */
    public static PayloadTransferUpdate toPayloadTransferUpdate(String payloadTransferUpdateJson) {
        // A null input string gives null, as Gson.fromJson does for null JSON text, and malformed
        // text makes Gson throw a JsonSyntaxException.
        return S_GSON.fromJson(payloadTransferUpdateJson, PayloadTransferUpdate.class);
    }

    /**
     * ScanInfo Json串转ScanInfo
     */
    public static ScanInfo toScanInfo(String scanInfoJson) {
        return S_GSON.fromJson(scanInfoJson, ScanInfo.class);
    }

    /**
     * scanOptions Json串转scanOptions
     */
    public static ScanOptions toScanOptions(String scanOptions) {
        return S_GSON.fromJson(scanOptions, ScanOptions.class);
    }

    /**
     * SecConnResult Json串转SecConnResult
     */
    public static SecConnResult toSecConnResult(String secConnResultJson) {
        return S_GSON.fromJson(secConnResultJson, SecConnResult.class);
    }

    /**
     * SwitchLayerResult Json串转SwitchLayerResult
     */
    public static SwitchLayerResult toSwitchLayerResult(String switchLayerResultJson) {
        return S_GSON.fromJson(switchLayerResultJson, SwitchLayerResult.class);
    }


    public static BindResult toBindResult(String bindResultJson) {
        return S_GSON.fromJson(bindResultJson, BindResult.class);
    }

    public static CommonOptions toCommonOptions(String commonOptionsJson) {
        return S_GSON.fromJson(commonOptionsJson, CommonOptions.class);
    }
    /**
     * 根据Object 返回JsonString
     */
    public static String getJsonStrint(Object object) {
        // Serialises any object by its runtime class, and a null argument yields the string
        // "null".
        return S_GSON.toJson(object);
    }
}
