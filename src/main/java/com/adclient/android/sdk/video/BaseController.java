/*
 * The base of a full-screen controller: it keeps the Context and ControllerListener for subclasses
 * and declares the hooks that AdClientVideoActivity forwards, with onDestroy the only hook that
 * has an empty default.
 */
package com.adclient.android.sdk.video;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.TextureView;

/**
 * A controller hosted by an activity, which hands its lifecycle on to these hooks.
 */
public abstract class BaseController {

    private final Context context;
    private final ControllerListener controllerListener;

    /**
     * A non-null saved state is handed to onRestoreState.
     */
    protected BaseController(Context context, Bundle savedState, ControllerListener controllerListener) {
        this.context = context;
        this.controllerListener = controllerListener;
        // onRestoreState runs inside this constructor, before a subclass's own field initializers
        // and constructor body, so it may only rely on fields set here.
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }

    public Context getContext() {
        return context;
    }

    public ControllerListener getControllerListener() {
        return controllerListener;
    }

    protected abstract void onCreate();

    protected abstract void onResume();

    protected abstract void onPause();

    protected void onDestroy() {
    }

    protected abstract void onRestoreState(Bundle savedInstanceState);

    protected abstract TextureView getTextureView();

    protected abstract void onConfigurationChanged(Configuration newConfig);

    protected abstract void onBackPressed();
}
