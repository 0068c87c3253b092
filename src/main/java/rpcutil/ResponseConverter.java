/*
 * Copies Response fields one to one onto an RpcMessage marked as type 1, and builds a Response
 * back from a received message. Together the two methods carry seqId, action, modelVersion, data,
 * both package names and code.
 */
package rpcutil;

import com.vivo.health.deviceRpcSdk.RpcMessage;
import com.vivo.health.deviceRpcSdk.data.Response;

/**
 * Turns responses into channel messages and back.
 */
public final class ResponseConverter {
    private ResponseConverter() {
    }

    public static RpcMessage convert(Response response) {
        RpcMessage message = new RpcMessage();
        message.seqId = response.seqId;
        message.action = response.action;
        message.modelVersion = response.modelVersion;
        message.data = response.data;
        message.pkgName = response.pkgName;
        message.originPkgName = response.originPkgName;
        // 1 marks the message as a response, as opposed to the type-0 requests that RequestSender
        // sends with the same seqId scheme.
        message.messageType = 1;
        message.code = response.getCode();
        return message;
    }

    public static Response toResponse(RpcMessage message) {
        return new Response.Builder()
                .seqId(message.seqId)
                .build(message.action)
                .modelVersion(message.modelVersion)
                .data(message.data)
                .pkgName(message.pkgName)
                .originPkgName(message.originPkgName)
                .code(message.code)
                .build();
    }
}
