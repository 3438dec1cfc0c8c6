package com.adclient.android.sdk.nativeads;

/**
 * A native ad that can be destroyed; a destroyed ad reports nothing more.
 */
public class NativeAd {

    protected volatile boolean destroyed;

    public void destroy() {
        destroyed = true;
    }
}
