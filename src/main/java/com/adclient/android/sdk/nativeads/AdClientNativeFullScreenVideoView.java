package com.adclient.android.sdk.nativeads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The full-screen video view: the video on a TextureView, the cached frame over it while paused or
 * finished, a loading indicator, a play/replay control, a close control, a call-to-action and a
 * progress bar.
 */
public class AdClientNativeFullScreenVideoView extends FrameLayout {

    public enum Mode { LOADING, PAUSED, PLAYING, FINISHED }

    private static final int CLOSE_COLOR = Color.rgb(60, 60, 60);

    private final TextureView textureView;
    private final ImageView frameView;
    private final ProgressBar loadingView;
    private final ControlButton playControl;
    private final ControlButton closeControl;
    private final ControlButton ctaControl;
    private final VideoProgressBar progressBar;

    public AdClientNativeFullScreenVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadingView = new ProgressBar(context);
        loadingView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playControl = new ControlButton(context, "Play", ControlButton.PLAY_COLOR, Gravity.CENTER);
        closeControl = new ControlButton(context, "Close", CLOSE_COLOR, Gravity.TOP | Gravity.END);
        ctaControl = new ControlButton(context, "Learn more", ControlButton.CTA_COLOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        progressBar = new VideoProgressBar(context);
        addView(textureView);
        addView(frameView);
        addView(loadingView);
        addView(playControl);
        addView(closeControl);
        addView(ctaControl);
        addView(progressBar);
        setOrientation(context.getResources().getConfiguration().orientation);
        setMode(Mode.LOADING);
    }

    public void setMode(Mode mode) {
        loadingView.setVisibility(mode == Mode.LOADING ? VISIBLE : GONE);
        frameView.setVisibility(mode == Mode.PAUSED || mode == Mode.FINISHED ? VISIBLE : GONE);
        playControl.setVisibility(mode == Mode.PAUSED || mode == Mode.FINISHED ? VISIBLE : GONE);
        playControl.show(mode == Mode.FINISHED ? "Replay" : "Play", ControlButton.PLAY_COLOR);
    }

    public void setPlayControlClickListener(OnClickListener listener) {
        playControl.setOnClickListener(listener);
    }

    public void setCloseControlListener(OnClickListener listener) {
        closeControl.setOnClickListener(listener);
    }

    /**
     * Hides the play control and the cached frame and sets the progress back to the start.
     */
    public void resetControls() {
        playControl.setVisibility(GONE);
        frameView.setVisibility(GONE);
        progressBar.update(0, 0);
    }

    /**
     * The call-to-action's text, or a plain word when there is none.
     */
    public void setCtaText(String text) {
        ctaControl.show(text == null || text.length() == 0 ? "Learn more" : text, ControlButton.CTA_COLOR);
    }

    public void setCtaClickListener(OnClickListener listener) {
        ctaControl.setOnClickListener(listener);
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setCachedVideoFrame(Bitmap frame) {
        frameView.setImageBitmap(frame);
    }

    /**
     * A surface kept over a pause (Android 7 and later) is announced no more, so an available one
     * is announced to the new listener at once.
     */
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        textureView.setSurfaceTextureListener(listener);
        if (listener != null && textureView.isAvailable()) {
            listener.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    /**
     * In landscape the call-to-action sits at the bottom end, in portrait at the bottom centre.
     */
    public void setOrientation(int orientation) {
        LayoutParams params = (LayoutParams) ctaControl.getLayoutParams();
        params.gravity = Gravity.BOTTOM | (orientation == Configuration.ORIENTATION_LANDSCAPE ? Gravity.END : Gravity.CENTER_HORIZONTAL);
        ctaControl.setLayoutParams(params);
    }

    public void updateProgress(long position, long duration) {
        progressBar.update(position, duration);
    }
}
