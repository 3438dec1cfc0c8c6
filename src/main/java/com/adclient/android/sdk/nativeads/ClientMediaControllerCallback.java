package com.adclient.android.sdk.nativeads;

/**
 * What a media controller reports of its video and its ad.
 */
public interface ClientMediaControllerCallback {

    void onVideoStart();

    void onVideoPlay();

    void onVideoPause();

    void onVideoCompleted();

    void onEnterFullscreen();

    void onExitFullscreen();

    void onAdClicked();
}
