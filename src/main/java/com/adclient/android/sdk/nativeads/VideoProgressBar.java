package com.adclient.android.sdk.nativeads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The played part of a video, as a bar along the bottom of a video view.
 */
class VideoProgressBar extends ProgressBar {

    private static final int MAX = 1000;

    VideoProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(MAX);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    void update(long position, long duration) {
        setProgress(duration > 0 ? (int) (position * MAX / duration) : 0);
    }
}
