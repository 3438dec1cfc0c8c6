/*
 * A Button painted in its own colour while enabled and grey while disabled; show and setEnabled
 * both repaint from the colour kept in a field.
 */
package com.adclient.android.sdk.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * A plain control of the video views: a word on a solid colour, grey while it takes no taps.
 */
class ControlButton extends Button {

    static final int PLAY_COLOR = Color.rgb(0, 120, 60);
    static final int CTA_COLOR = Color.rgb(200, 80, 0);

    /**
     * The last colour passed to show, restored when the button is enabled again.
     */
    private int color;

    ControlButton(Context context, String word, int color, int gravity) {
        super(context);
        setTextColor(Color.WHITE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        show(word, color);
    }

    /**
     * Checks isEnabled, so a disabled button stays grey until setEnabled(true).
     */
    void show(String word, int color) {
        this.color = color;
        setText(word);
        setBackgroundColor(isEnabled() ? color : Color.GRAY);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setBackgroundColor(enabled ? color : Color.GRAY);
    }
}
