package com.vivo.upgradelibrary.common.modulebridge.bridge;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the upgrade SDK's security bridge: encrypts a request's parameters into a query
 * string and decodes an encrypted answer.
 */
public interface SecurityBridge {
    String encrypt(Context context, Map<String, String> map);

    String parseDecode(Context context, String content);
}
