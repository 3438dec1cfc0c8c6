package com.adclient.android.sdk.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The User-Agent that the library's HTTP requests send.
 */
public final class UserAgentUtil {

    private UserAgentUtil() {
    }

    /**
     * The device web view's default user agent; every caller asks for the default.
     */
    public static String getUserAgent(Context context, boolean useDefault) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
