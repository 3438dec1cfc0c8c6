/*
 * Runs a full-screen video ad on a player shared by object id, turning player, lifecycle, surface
 * and audio-focus events into one view state. Each event sets flags and calls updateState.
 * updateState picks a DisplayState, then calls either loadAndPlay to prepare, attach and start the
 * player, or releasePlayer to detach it and pause or stop it. applyViewState changes the view's
 * mode on the main thread and sends start, pause and end broadcasts with a percent position. Back
 * or close sets backPressed and releases the player, and the player's next settled state finishes
 * the host. updateState, loadAndPlay, releasePlayer and applyViewState are synchronized on the
 * controller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.adclient.android.sdk.nativeads.AdClientNativeFullScreenVideoView;
import com.adclient.android.sdk.util.AdClientLog;
import com.adclient.android.sdk.util.UserAgentUtil;
import com.adclient.android.sdk.video.BaseController;
import com.adclient.android.sdk.video.ControllerListener;

public class FullScreenVideoController extends BaseController implements
        AudioManager.OnAudioFocusChangeListener,
        TextureView.SurfaceTextureListener,
        VideoPlayer.PlayerCallback,
        PlayerListener {

    /**
     * UI states chosen by updateState. applyViewState shows BUFFERING and FAILED_LOAD in the same
     * loading mode as LOADING. NONE only serves as the starting value, so the first state applied
     * is never skipped.
     */
    enum DisplayState {
        NONE,
        LOADING,
        BUFFERING,
        PAUSED,
        PLAYING,
        ENDED,
        FAILED_LOAD
    }

    @NonNull
    private final AdClientNativeFullScreenVideoView videoView;

    /**
     * Sent with the URL when the player is asked to prepare.
     */
    private final String       userAgent;

    /**
     * Keys the shared player and is put into every broadcast so the receiver can match its ad.
     */
    private final long         objectId;
    private final String       ctaText;

    /**
     * True from the attach in loadAndPlay until releasePlayer. releasePlayer only detaches and
     * pauses or stops the player while it is set.
     */
    private boolean listenersAttached;
    /**
     * Set by back or close, and cleared on resume or finish. While it is set, surface arrivals are
     * ignored, a paused, idle, ended or failed player report finishes the host, and the PAUSED
     * view sends no pause broadcast.
     */
    private boolean            backPressed     = false;
    /**
     * Lets each surface arrival schedule at most one delayed update. Cleared on pause, on surface
     * loss and when listeners are detached.
     */
    private boolean            surfaceReady;
    /**
     * Set when audio focus is lost or transiently lost. While it is set, a PREPARED or STARTED
     * player is shown paused and released instead of played.
     */
    private boolean            muted           = false;
    /**
     * Activity pause flag. While it is set, player reports are dropped and updateState takes its
     * PAUSED branch.
     */
    private boolean            paused;
    /**
     * Set when a start broadcast is sent. An end broadcast requires it and clears it.
     */
    private boolean            videoStarted;

    private final String videoUrl;
    /**
     * Starts true so the first updateState outside a pause calls loadAndPlay. The play control
     * sets it again so a completed or failed player can be replayed.
     */
    private boolean loadPending = true;
    /**
     * Last state reported by the player, read by the final switch in updateState.
     */
    private PlayerState     playerState       = PlayerState.IDLE;
    /**
     * Last state passed to applyViewState. An equal state is not applied again.
     */
    private DisplayState    viewState         = DisplayState.NONE;

    @NonNull
    private final VideoPlayer mediaPlayer;
    /**
     * Captured on CTA click. onResume only checks that it is non-null and then shows the player's
     * cached frame, not this bitmap.
     */
    @Nullable
    private Bitmap     lastFrame;

    public FullScreenVideoController(@NonNull Context context, @NonNull Bundle savedState, @NonNull Bundle baseContext, @NonNull ControllerListener listener) {
        this(context, savedState, baseContext, listener, new AdClientNativeFullScreenVideoView(context));
    }

    /**
     * Reads the object id, video URL and CTA text from savedState; baseContext is not read here.
     * The player is looked up by objectId, so it is shared with whoever else uses that id. The
     * listener added here is removed in onDestroy.
     */
    private FullScreenVideoController(@NonNull Context context, @NonNull Bundle savedState, @NonNull Bundle baseContext, @NonNull ControllerListener listener, @NonNull AdClientNativeFullScreenVideoView videoView) {
        super(context, null, listener);
        this.videoView = videoView;
        userAgent = UserAgentUtil.getUserAgent(context, true);

        objectId = savedState.getLong("ARG_OBJECT_ID");
        videoUrl = savedState.getString("ARG_DATA");
        ctaText = savedState.getString("ARG_CALL_TO_ACTION_TEXT");

        mediaPlayer = VideoPlayer.getInstance(objectId);
        mediaPlayer.addListener(this);
    }

    /**
     * Empty because the controller reads its arguments in the constructor.
     */
    @Override
    protected void onRestoreState(@NonNull Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate() {

        // Loading is shown until the first updateState picks a real state.
        videoView.setMode(AdClientNativeFullScreenVideoView.Mode.LOADING);

        videoView.setPlayControlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing muted keeps a following PREPARED or STARTED update from pausing again.
                // loadPending is set before loadAndPlay so that its guard admits an ended or
                // failed player.
                muted = false;
                videoView.resetControls();
                loadPending = true;
                loadAndPlay();

            }
        });

        videoView.setCloseControlListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps are ignored until onResume clears the flag. releasePlayer(true)
                // pauses the player, or finishes at once if nothing is attached.
                if (!backPressed) {
                    backPressed = true;
                    releasePlayer(true);
                }
            }
        });

        videoView.setCtaText(ctaText);
        videoView.setCtaClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame is taken before the click broadcast goes out.
                lastFrame = videoView.getTextureView().getBitmap();

                // Send click broadcast to ad view
                Intent intent = new Intent("com.adclient.android.sdk.ACTION_PERFORM_CLICK");
                intent.putExtra("ARG_OBJECT_ID", objectId);
                getContext().sendBroadcast(intent);
            }
        });

        ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(fill);

        // Hands the full-size view to the host as its content.
        getControllerListener().onSetContentView(videoView);
    }

    @Override
    protected void onResume() {
        AdClientLog.d("AdClientSDK", "{AdClientNativeFullScreenVideoViewController} [onResume] ", null);
        // Clears the flags from the last pause and last back press so events are handled again.
        backPressed = false;
        paused = false;

        if (lastFrame != null) {
            videoView.setCachedVideoFrame(mediaPlayer.getCachedFrame());
        }

        // Registered again on every resume, because a pause with attached listeners and the
        // FAILED_LOAD view state both remove it.
        videoView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onPause() {
        AdClientLog.d("AdClientSDK", "{AdClientNativeFullScreenVideoViewController} [onPause] ", null);
        // With paused set, updateState takes its PAUSED branch, also over a pending load. It pauses
        // the player if back was pressed and otherwise stops it. surfaceReady is cleared even when
        // nothing is attached, so the surface announced on resume schedules the next update.
        paused = true;
        surfaceReady = false;

        updateState();
    }

    @Override
    protected void onDestroy() {

        mediaPlayer.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected TextureView getTextureView() {
        // No texture view is given to the base class. loadAndPlay hands videoView's texture view
        // straight to the player.
        return null;
    }

    @Override
    public void onPlayerStateChanged(PlayerState state) {
        // Reports during an activity pause are dropped and not stored in playerState.
        if (paused) {
            return;
        }

        // After back or close, a settled report ends the screen. Example: back while playing calls
        // releasePlayer(true), the player pauses and reports PAUSED, and onFinish runs. Other
        // reports, such as BUFFERING, are stored and handled normally.
        if (backPressed && (state == PlayerState.PAUSED || state == PlayerState.IDLE || state== PlayerState.ENDED || state == PlayerState.ERROR)) {
            backPressed = false;
            getControllerListener().onFinish();
        } else {

            playerState = state;
            updateState();
        }
    }

    /**
     * Runs on an explicit request (loadPending) or while the player has neither completed nor
     * failed. An unprepared video only starts preparing; playback begins on a later call once the
     * player reports PREPARED. Callbacks and the texture view are attached once per attach cycle.
     * Playback resumes from the player's saved position if it has one.
     */
    private synchronized void loadAndPlay() {
        if ((loadPending || (!mediaPlayer.isEnded() && !mediaPlayer.hasError()))) {
            // Consumed here, so later calls depend only on the player having neither ended nor
            // failed.
            loadPending = false;
            if (mediaPlayer.needsPreparation(videoUrl)) {
                mediaPlayer.prepare(getContext(), videoUrl, userAgent);
            } else {
                if (mediaPlayer.isPrepared()) {
                    if (!listenersAttached) {
                        listenersAttached = true;
                        mediaPlayer.setAudioFocusListener(this);
                        mediaPlayer.setPlayerCallback(this);
                        mediaPlayer.setTextureView(videoView.getTextureView());
                    }
                    if (mediaPlayer.needsSeek()) {
                        mediaPlayer.startAt(mediaPlayer.getSeekPosition());
                    } else {
                        mediaPlayer.start();
                    }
                }
            }
        }
    }

    /**
     * The flag picks pause over stop. With nothing attached there is no player report to wait on,
     * so a pending back or close finishes the host right away.
     */
    private synchronized void releasePlayer(boolean pause) {

        if (listenersAttached) {
            // Cleared so the next surface arrival schedules an update.
            surfaceReady = false;
            listenersAttached = false;
            mediaPlayer.setPlayerCallback(null);
            mediaPlayer.setPlayWhenReady(false);
            mediaPlayer.setAudioFocusEnabled(false);
            mediaPlayer.setAudioFocusListener(null);
            mediaPlayer.clearSurface();

            // The surface listener is dropped only during an activity pause. onResume adds it
            // back.
            if (paused) {
                videoView.setSurfaceTextureListener(null);
            }

            if (pause) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.stop();
            }

        } else if (backPressed) {
            backPressed = false;
            getControllerListener().onFinish();

        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        videoView.setOrientation(newConfig.orientation);
    }

    @Override
    protected void onBackPressed() {
        AdClientLog.d("AdClientSDK", "{AdClientNativeFullScreenVideoViewController} [onBackPressed] ", null);
        // Same path as the close control. A second press is ignored until resume.
        if (!backPressed) {
            backPressed = true;
            releasePlayer(true);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Ignored during back or close, and when a surface was already handled. The update runs
        // 500 ms later through the view's message queue.
        if (!surfaceReady && !backPressed) {
            surfaceReady = true;

            AdClientLog.d("AdClientSDK", "{AdClientNativeFullScreenVideoViewController} [onSurfaceTextureAvailable] ", null);

            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateState();
                }
            }, 500);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Not used
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AdClientLog.d("AdClientSDK", "{AdClientNativeFullScreenVideoViewController} [onSurfaceTextureDestroyed] ", null);
        // If listeners are attached, a surface lost after back or close pauses the player;
        // otherwise it is stopped.
        surfaceReady = false;
        surface.release();
        releasePlayer(backPressed);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Not used
    }

    @Override
    public void onPlaybackProgress(long currentPosition, long duration) {
        videoView.updateProgress(currentPosition, duration);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AdClientLog.d("AdClientSDK", "{AdClientNativeFullScreenVideoViewController} [onAudioFocusChange] ", null);
        // Full or transient loss sets muted, which pauses a started or prepared player. Ducking
        // sets the volume to 0.3 without pausing, and a gain restores full volume. Other focus
        // codes are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            muted = true;
            updateState();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            muted = false;
            mediaPlayer.setVolume(0.3f);
            updateState();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            muted = false;
            mediaPlayer.setVolume(1.0f);
            updateState();
        }
    }

    /**
     * Checks in priority order: pending load unless the activity is paused, failure, completion,
     * activity pause, then the last player state. Failure and completion stop the player; an
     * activity pause releases it.
     */
    private synchronized void updateState() {
        if (loadPending && !paused) {
            applyViewState(DisplayState.LOADING);
            loadAndPlay();

        } else if (mediaPlayer.hasError()) {
            applyViewState(DisplayState.FAILED_LOAD);
            releasePlayer(false);

        } else if (mediaPlayer.isEnded()) {
            applyViewState(DisplayState.ENDED);
            releasePlayer(false);

        } else if (paused) {
            applyViewState(DisplayState.PAUSED);
            releasePlayer(backPressed);

        } else {

            switch (playerState) {
                // Idle or preparing players go to loadAndPlay, which starts preparation or, once
                // the player is prepared, playback.
                case PREPARING:
                case IDLE:
                    applyViewState(DisplayState.LOADING);
                    loadAndPlay();
                    break;
                case BUFFERING:
                    applyViewState(DisplayState.BUFFERING);
                    break;
                case PREPARED:
                    // A prepared player is not started while focus is lost and is stopped instead.
                    if (muted) {
                        applyViewState(DisplayState.PAUSED);
                        releasePlayer(false);

                    } else {
                        applyViewState(DisplayState.LOADING);
                        loadAndPlay();
                    }
                    break;
                // While the player is switching, play-when-ready and audio focus follow the muted
                // flag.
                case STARTING:
                case PAUSING:
                    applyViewState(DisplayState.LOADING);
                    mediaPlayer.setPlayWhenReady(!muted);
                    mediaPlayer.setAudioFocusEnabled(!muted);
                    break;
                case STARTED:
                    // Focus lost during playback: pause if leaving via back or close, stop
                    // otherwise.
                    if (muted) {
                        applyViewState(DisplayState.PAUSED);
                        releasePlayer(backPressed);

                    } else {
                        applyViewState(DisplayState.PLAYING);
                        muted = false;
                        mediaPlayer.setPlayWhenReady(!muted);
                        mediaPlayer.setAudioFocusEnabled(!muted);
                    }
                    break;
                case PAUSED:
                    if (paused) {
                        applyViewState(DisplayState.PAUSED);
                        releasePlayer(backPressed);
                    } else {
                        applyViewState(DisplayState.LOADING);
                        loadAndPlay();
                    }
                    break;
                case ENDED:
                    applyViewState(DisplayState.ENDED);
                    releasePlayer(false);
                    break;
                case ERROR:
                    applyViewState(DisplayState.FAILED_LOAD);
                    releasePlayer(false);
                    break;
                default:break;
            }

        }
    }

    /**
     * Repeat states are ignored, so the broadcasts tied to a state go out at most once per change
     * into it. Example: two STARTED reports in a row both pick PLAYING, but only the first sends a
     * start broadcast.
     */
    private synchronized void applyViewState(@NonNull final DisplayState state) {
        if (viewState != state) {
            viewState = state;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case FAILED_LOAD:
                            // Removing the surface listener keeps a later surface from scheduling
                            // another load.
                            videoView.setSurfaceTextureListener(null);
                            videoView.setMode(AdClientNativeFullScreenVideoView.Mode.LOADING);
                            break;
                        case LOADING:
                        case BUFFERING:
                            videoView.setMode(AdClientNativeFullScreenVideoView.Mode.LOADING);
                            break;
                        case PAUSED:
                            videoView.setMode(AdClientNativeFullScreenVideoView.Mode.PAUSED);
                            if (mediaPlayer.hasCachedFrame()) {
                                videoView.setCachedVideoFrame(mediaPlayer.getCachedFrame());
                            }
                            // No pause broadcast is sent when the screen is closing via back or
                            // close.
                            if (!backPressed) {
                                long currentPosition = mediaPlayer.getCurrentPosition();
                                long duration = mediaPlayer.getDuration();
                                notifyVideoPause(currentPosition, duration);
                            }
                            break;
                        case PLAYING:
                            videoView.setMode(AdClientNativeFullScreenVideoView.Mode.PLAYING);
                            long currentPosition = mediaPlayer.getCurrentPosition();
                            long duration = mediaPlayer.getDuration();
                            notifyVideoStart(currentPosition, duration);
                            break;
                        case ENDED:
                            videoView.setMode(AdClientNativeFullScreenVideoView.Mode.FINISHED);
                            if (mediaPlayer.hasCachedFrame()) {
                                videoView.setCachedVideoFrame(mediaPlayer.getCachedFrame());
                            }
                            notifyVideoEnd();
                            break;

                        default:
                    }

                }
            });
        }
    }


    /**
     * Runs the task inline on the main thread. From any other thread it is posted to the view's
     * queue and runs later.
     */
    public synchronized void runOnMainThread(Runnable runnable) {
        // First, see if we're on the main thread.
        boolean isCurrentThreadMainThread;

        // Looper.isCurrentThread exists from API 23; older versions compare threads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isCurrentThreadMainThread = Looper.getMainLooper().isCurrentThread();
        } else {
            isCurrentThreadMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        }

        if (isCurrentThreadMainThread) {
            runnable.run();
        } else {
            videoView.post(runnable);
        }
    }

    /**
     * Sends nothing at position 0 or with a non-positive duration, leaving videoStarted false, so
     * a later end broadcast is also skipped.
     */
    private void notifyVideoStart(long currentPosition, long duration) {
        if (currentPosition > 0 && duration > 0) {
            videoStarted = true;
            Intent intent = new Intent("com.adclient.android.sdk.ACTION_ON_VIDEO_START");
            intent.putExtra("ARG_OBJECT_ID", objectId);
            intent.putExtra("ARG_POSITION", duration > 0 ? calculatePercent(currentPosition, duration) : 0);
            getContext().sendBroadcast(intent);
        }
    }

    private void notifyVideoPause(long currentPosition, long duration) {
        if ((currentPosition > 0 && duration > 0)) {
            Intent intent = new Intent("com.adclient.android.sdk.ACTION_ON_VIDEO_PAUSE");
            intent.putExtra("ARG_OBJECT_ID", objectId);
            intent.putExtra("ARG_POSITION", duration > 0 ? calculatePercent(currentPosition, duration) : 0);
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * videoStarted is cleared even when the position check sends nothing, so each start allows at
     * most one end.
     */
    private void notifyVideoEnd() {
        if (videoStarted) {
            long currentPosition = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            if (currentPosition > 0 && duration > 0) {
                Intent intent = new Intent("com.adclient.android.sdk.ACTION_ON_VIDEO_END");
                intent.putExtra("ARG_OBJECT_ID", objectId);
                intent.putExtra("ARG_POSITION", duration > 0 ? calculatePercent(currentPosition, duration) : 0);
                getContext().sendBroadcast(intent);
            }
            videoStarted = false;
        }
    }

    /**
     * Rounds the percentage up. Example: 1500 of 6000 ms gives 25; 3001 of 6000 gives 50.02,
     * reported as 51; 1 ms of 6000 gives 1.
     */
    private int calculatePercent(long currentPosition, long duration) {
        return (int) Math.ceil(currentPosition / (float) duration * 100f);
    }
}
