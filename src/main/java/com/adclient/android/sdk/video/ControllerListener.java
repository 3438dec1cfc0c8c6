package com.adclient.android.sdk.video;

import android.view.View;

/**
 * The host of a controller: shows its content and finishes when it is done.
 */
public interface ControllerListener {

    void onSetContentView(View view);

    void onFinish();
}
