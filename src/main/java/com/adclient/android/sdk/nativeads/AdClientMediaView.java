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

    // b: what the view shows.
    public enum b { LOADING, BUFFERING, PAUSED, PLAYING, FINISHED, IMAGE, NETWORK }

    // c: the state the mute control shows.
    public enum c { MUTED, UNMUTED }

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
        setMode(b.LOADING);
    }

    // a: sets the view up for video.
    public void a() {
        textureView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }

    // b: sets the view up for an image, with no video.
    public void b() {
        textureView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
    }

    // c: clears the listeners and controls an earlier render left.
    public void c() {
        setOnClickListener(null);
        textureView.setOnClickListener(null);
        textureView.setSurfaceTextureListener(null);
        playControl.setOnClickListener(null);
        muteControl.setOnClickListener(null);
        ctaListener = null;
        clickUrl = null;
        videoSize = null;
        d();
    }

    // d: resets the controls for playing.
    public void d() {
        playControl.setVisibility(GONE);
        progressBar.update(0, 0);
        setVisibileForInteraction(true);
    }

    // e: the TextureView the video plays on.
    public TextureView e() {
        return textureView;
    }

    // f: whether the view is shown on screen now.
    public boolean f() {
        return isShown() && getGlobalVisibleRect(visibleRect);
    }

    // i: whether a network's own media view was added to this view.
    public boolean i() {
        for (int index = 0; index < getChildCount(); index++) {
            if (!ownViews.contains(getChildAt(index))) {
                return true;
            }
        }
        return false;
    }

    // j: removes the network's own media view.
    public void j() {
        for (int index = getChildCount() - 1; index >= 0; index--) {
            if (!ownViews.contains(getChildAt(index))) {
                removeViewAt(index);
            }
        }
    }

    // a: the click URL that the call-to-action opens.
    public void a(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    // a: told of a call-to-action click.
    public void a(OnClickListener listener) {
        this.ctaListener = listener;
    }

    // a: fits the TextureView to the video's aspect.
    public void a(Size videoSize) {
        this.videoSize = videoSize;
        requestLayout();
    }

    // a: moves the progress bar.
    public void a(long position, long duration) {
        progressBar.update(position, duration);
    }

    public void setMode(b mode) {
        boolean video = mode != b.IMAGE && mode != b.NETWORK;
        textureView.setVisibility(video ? VISIBLE : GONE);
        imageView.setVisibility(mode == b.IMAGE ? VISIBLE : GONE);
        loadingView.setVisibility(mode == b.LOADING || mode == b.BUFFERING ? VISIBLE : GONE);
        playControl.setVisibility(mode == b.PAUSED || mode == b.FINISHED ? VISIBLE : GONE);
        playControl.show(mode == b.FINISHED ? "Replay" : "Play", ControlButton.PLAY_COLOR);
        muteControl.setVisibility(mode == b.PLAYING || mode == b.BUFFERING ? VISIBLE : GONE);
        progressBar.setVisibility(video && mode != b.FINISHED ? VISIBLE : GONE);
        ctaControl.setVisibility(mode != b.NETWORK ? VISIBLE : GONE);
    }

    public void setMuteState(c state) {
        muteControl.show(state == c.MUTED ? "Muted" : "Sound on", state == c.MUTED ? MUTED_COLOR : SOUND_COLOR);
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
    public void setVisibileForInteraction(boolean visible) {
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
