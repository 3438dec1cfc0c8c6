/*
 * An Activity that hands its lifecycle to a FullScreenVideoController built from the launching
 * Intent's extras, and lets that controller set its content view and close the screen through the
 * ControllerListener callbacks. start builds the Intent whose extras the controller then reads.
 */
package com.adclient.android.sdk.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import unnamed.FullScreenVideoController;

/**
 * Plays the shared video player of one id full screen, through a FullScreenVideoController.
 */
public class AdClientVideoActivity extends Activity implements ControllerListener {

    private BaseController controller;

    // Starts full screen for the player of that id playing videoUrl.
    public static void start(Context context, long playerId, String videoUrl, String clickUrl) {
        Intent intent = new Intent(context, AdClientVideoActivity.class);
        intent.putExtra("ARG_OBJECT_ID", playerId);
        intent.putExtra("ARG_DATA", videoUrl);
        // Starting an activity from a non-Activity context, such as an application context, needs
        // a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        controller = new FullScreenVideoController(this, extras, extras, this);
        controller.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        // The controller pauses before the activity's own pause, and in onDestroy tears down
        // before super.
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
    }

    /**
     * super is not called, so Back closes the screen only if the controller calls onFinish.
     */
    @Override
    public void onBackPressed() {
        controller.onBackPressed();
    }

    @Override
    public void onSetContentView(View view) {
        setContentView(view);
    }

    @Override
    public void onFinish() {
        finish();
    }
}
