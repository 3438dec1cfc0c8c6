package com.adclient.android.sdk.nativeads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Size;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.adclient.android.sdk.util.AdClientLog;

import java.util.Arrays;
import java.util.List;

/**
 * The inline media view of a native ad: the video on a TextureView, or the ad's image, with a
 * loading indicator, a play/replay control, a mute control, a call-to-action and a progress bar.
 * A network's own media view can be added to it as a further child.
 */
public class AdClientMediaView extends FrameLayout {

    // What the view shows.
    public enum Mode { LOADING, BUFFERING, PAUSED, PLAYING, FINISHED, IMAGE, NETWORK }

    // The state the mute control shows.
    public enum MuteState { MUTED, UNMUTED }

    private static final int MUTED_COLOR = Color.rgb(90, 90, 90);
    private static final int SOUND_COLOR = Color.rgb(0, 90, 170);

    private final TextureView textureView;
    private final ImageView imageView;
    private final ProgressBar loadingView;
    private final ControlButton playControl;
    private final ControlButton muteControl;
    private final ControlButton ctaControl;
    private final VideoProgressBar progressBar;
    private final List<View> ownViews;
    private final Rect visibleRect = new Rect();

    private String clickUrl;
    private OnClickListener ctaListener;
    private Size videoSize;

    public AdClientMediaView(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        imageView = new ImageView(context);
        imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        loadingView = new ProgressBar(context);
        loadingView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playControl = new ControlButton(context, "Play", ControlButton.PLAY_COLOR, Gravity.CENTER);
        muteControl = new ControlButton(context, "Muted", MUTED_COLOR, Gravity.TOP | Gravity.START);
        ctaControl = new ControlButton(context, "Learn more", ControlButton.CTA_COLOR, Gravity.TOP | Gravity.END);
        ctaControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openClickUrl();
                if (ctaListener != null) {
                    ctaListener.onClick(v);
                }
            }
        });
        progressBar = new VideoProgressBar(context);
        ownViews = Arrays.asList(textureView, imageView, loadingView, playControl, muteControl, ctaControl, progressBar);
        for (View view : ownViews) {
            addView(view);
        }
        setMode(Mode.LOADING);
    }

    // Sets the view up for video.
    public void setUpForVideo() {
        textureView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }

    // Sets the view up for an image, with no video.
    public void setUpForImage() {
        textureView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
    }

    // Clears the listeners and controls an earlier render left.
    public void reset() {
        setOnClickListener(null);
        textureView.setOnClickListener(null);
        textureView.setSurfaceTextureListener(null);
        playControl.setOnClickListener(null);
        muteControl.setOnClickListener(null);
        ctaListener = null;
        clickUrl = null;
        videoSize = null;
        resetControls();
    }

    // Resets the controls for playing.
    public void resetControls() {
        playControl.setVisibility(GONE);
        progressBar.update(0, 0);
        setVisibleForInteraction(true);
    }

    // The TextureView the video plays on.
    public TextureView getTextureView() {
        return textureView;
    }

    // Whether the view is shown on screen now.
    public boolean isOnScreen() {
        return isShown() && getGlobalVisibleRect(visibleRect);
    }

    // Whether a network's own media view was added to this view.
    public boolean hasNetworkMediaView() {
        for (int index = 0; index < getChildCount(); index++) {
            if (!ownViews.contains(getChildAt(index))) {
                return true;
            }
        }
        return false;
    }

    // Removes the network's own media view.
    public void removeNetworkMediaView() {
        for (int index = getChildCount() - 1; index >= 0; index--) {
            if (!ownViews.contains(getChildAt(index))) {
                removeViewAt(index);
            }
        }
    }

    // The click URL that the call-to-action opens.
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    // Told of a call-to-action click.
    public void setCallToActionClickListener(OnClickListener listener) {
        this.ctaListener = listener;
    }

    // Fits the TextureView to the video's aspect.
    public void setVideoSize(Size videoSize) {
        this.videoSize = videoSize;
        requestLayout();
    }

    // Moves the progress bar.
    public void updateProgress(long position, long duration) {
        progressBar.update(position, duration);
    }

    public void setMode(Mode mode) {
        boolean video = mode != Mode.IMAGE && mode != Mode.NETWORK;
        textureView.setVisibility(video ? VISIBLE : GONE);
        imageView.setVisibility(mode == Mode.IMAGE ? VISIBLE : GONE);
        loadingView.setVisibility(mode == Mode.LOADING || mode == Mode.BUFFERING ? VISIBLE : GONE);
        playControl.setVisibility(mode == Mode.PAUSED || mode == Mode.FINISHED ? VISIBLE : GONE);
        playControl.show(mode == Mode.FINISHED ? "Replay" : "Play", ControlButton.PLAY_COLOR);
        muteControl.setVisibility(mode == Mode.PLAYING || mode == Mode.BUFFERING ? VISIBLE : GONE);
        progressBar.setVisibility(video && mode != Mode.FINISHED ? VISIBLE : GONE);
        ctaControl.setVisibility(mode != Mode.NETWORK ? VISIBLE : GONE);
    }

    public void setMuteState(MuteState state) {
        muteControl.show(state == MuteState.MUTED ? "Muted" : "Sound on", state == MuteState.MUTED ? MUTED_COLOR : SOUND_COLOR);
    }

    public void setVideoClickListener(OnClickListener listener) {
        textureView.setOnClickListener(listener);
    }

    public void setPlayButtonClickListener(OnClickListener listener) {
        playControl.setOnClickListener(listener);
    }

    public void setMuteControlClickListener(OnClickListener listener) {
        muteControl.setOnClickListener(listener);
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
     * The controls take taps only when true.
     */
    public void setVisibleForInteraction(boolean visible) {
        playControl.setEnabled(visible);
        muteControl.setEnabled(visible);
        ctaControl.setEnabled(visible);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (videoSize == null || width == 0 || height == 0) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        } else if ((long) width * videoSize.getHeight() > (long) height * videoSize.getWidth()) {
            params.width = height * videoSize.getWidth() / videoSize.getHeight();
            params.height = height;
        } else {
            params.width = width;
            params.height = width * videoSize.getHeight() / videoSize.getWidth();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void openClickUrl() {
        if (clickUrl == null || clickUrl.length() == 0) {
            return;
        }
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            AdClientLog.e("AdClientSDK", "No activity opens " + clickUrl, e);
        }
    }
}
