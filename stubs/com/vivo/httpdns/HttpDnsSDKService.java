package com.vivo.httpdns;

import android.content.Context;

/**
 * Stand-in for the vendor's HTTP-DNS SDK: no DNS-over-HTTP service is used, so host names go
 * through the system resolver; init only keeps the options.
 */
public class HttpDnsSDKService {

    private static ConfigOptions sOptions;

    public static void init(Context context, ConfigOptions options) {
        sOptions = options;
    }
}
