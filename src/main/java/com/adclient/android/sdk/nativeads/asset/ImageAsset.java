package com.adclient.android.sdk.nativeads.asset;

import android.graphics.Bitmap;

/**
 * An image of a native ad: its URL and the Bitmap loaded from it.
 */
public class ImageAsset {

    private final String url;
    private Bitmap bitmap;

    public ImageAsset(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Recycles the Bitmap and drops it.
     */
    public void clear() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
