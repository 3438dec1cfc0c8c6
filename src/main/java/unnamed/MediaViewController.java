/*
 * Drives inline video playback for an AdClientMediaView. render binds a view and, for a non-empty
 * video URL, a VideoPlayer looked up by player id. Callbacks for the surface, visibility,
 * lifecycle, audio focus and player state all feed updatePlaybackState, which picks a ViewState
 * and then either prepares or starts the player or releases it. updateState switches the view's
 * mode on the main thread and reports start, pause position, completion and failure to the
 * VideoStateTracker. Tapping the video opens a full-screen activity with the same player id, and a
 * broadcast receiver relays that screen's events until onResume or onDestroy unregisters it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.adclient.android.sdk.nativeads.AdClientMediaView;
import com.adclient.android.sdk.nativeads.VisibilityTracker;
import com.adclient.android.sdk.util.AdClientLog;
import com.adclient.android.sdk.util.UserAgentUtil;
import com.adclient.android.sdk.video.AdClientVideoActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaViewController implements AudioManager.OnAudioFocusChangeListener,
        TextureView.SurfaceTextureListener, VideoPlayer.PlayerCallback, PlayerListener {

    /**
     * Set by render from a non-empty URL; onResume, onPause and onDestroy skip all player work
     * when it is false.
     */
    private boolean hasVideo;

    private final VisibilityTracker visibilityTracker;

    /**
     * While true and not paused, updatePlaybackState goes to LOADING and calls prepareToShowView
     * whatever the player state is, and prepareToShowView gets past an ended or failed player;
     * prepareToShowView clears it once its first guard passes.
     */
    private boolean needsLoad;
    private boolean paused;
    /**
     * Set and cleared only by the visibility listener on transitions; prepareToShowView does
     * nothing while it is false, and a STARTED player is paused.
     */
    private boolean visible;
    /**
     * Starts true, so playback first shows PLAYING_MUTED with sound and audio focus turned off
     * until the mute control is toggled.
     */
    private boolean muted;
    /**
     * True from when prepareToShowView attaches callbacks to a prepared player until releaseView
     * detaches them; releaseView does nothing while it is false, and onDestroy reports completion
     * only when it is true.
     */
    private boolean listenerAttached;
    private boolean destroyed;

    private String userAgent;
    private long playerId;
    private String videoUrl;
    private String clickUrl;

    /**
     * Lets onSurfaceTextureAvailable and onSurfaceTextureDestroyed each run their body once per
     * surface; onPause and releaseView clear it so the next announced surface is handled again.
     */
    private AtomicBoolean surfaceReady;
    private ViewState state;
    private PlayerState playerState;

    private AdClientMediaView mediaView;

    private VideoPlayer player;

    /**
     * Set when the video activity starts and cleared in onResume; while set, new surfaces are
     * ignored and releases pause the player instead of stopping it.
     */
    private boolean fullscreen;

    private VideoStateTracker listener;

    /**
     * The context the receiver was registered on, kept so that unregistering uses the same one.
     */
    private Context receiverContext;
    private BroadcastReceiver fullscreenReceiver;

    public MediaViewController(Context context, long playerId) {
        this.hasVideo = false;
        this.needsLoad = true;
        this.muted = true;
        this.surfaceReady = new AtomicBoolean();
        this.fullscreen = false;
        this.playerId = playerId;

        visibilityTracker = new VisibilityTracker(context);
        visibilityTracker.setVisibilityListener(new VisibilityTracker.VisibilityListener() {

            @Override
            public void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews) {
                // Acts only on transitions: the first report with visible views sets visible, a
                // later report with invisible views clears it, and repeated reports in the same
                // direction change nothing.
                if (visibleViews.isEmpty() == false && !visible) {
                    visible = true;
                    // Views are added to the tracker only in onSurfaceTextureAvailable, which is
                    // reached only on the video path, so a player is set here.
                    if (!player.isEnded() && !player.hasError()) {
                        updateState(ViewState.LOADING);
                    }
                    AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [onVisibilityChanged: visible] ");

                    if (getMediaView() != null) {
                        // The refresh runs 500 ms after the view becomes visible, and only if a
                        // view is still bound.
                        getMediaView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshState();
                            }
                        }, 500l);
                    }
                } else if (invisibleViews.isEmpty() == false && visible) {
                    visible = false;
                    AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [onVisibilityChanged: invisible] ");

                    // Going invisible refreshes at once, so a STARTED or PREPARED player lands in
                    // PAUSED and is released.
                    refreshState();
                }
            }

        });
    }

    public Context getContext() {
        return mediaView != null ? mediaView.getContext() : null;
    }

    public void onResume() {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [onResume] ");
        paused = false;
        // Returning from the activity ends any full-screen session: the receiver is dropped and
        // the tracker gets onExitFullscreen once.
        unregisterFullscreenReceiver();

        if (fullscreen) {
            notifyExitFullscreen();
            fullscreen = false;
        }

        if (hasVideo) {

            if (!player.isEnded() && !player.hasError()) {
                updateState(ViewState.LOADING);
            }
            if (player.hasVideoSize()) {
                mediaView.setVideoSize(player.getVideoSize());
            }
            // Re-attaching the listener lets the next onSurfaceTextureAvailable re-add the view to
            // visibility tracking and schedule a refresh, because onPause cleared surfaceReady.
            mediaView.setSurfaceTextureListener(this);
        }
    }

    /**
     * With paused set, updatePlaybackState goes to PAUSED, also over a pending load. That keeps the
     * player paused rather than stopped when in fullscreen. surfaceReady is cleared even when
     * nothing is attached, so the surface announced on resume schedules the next update.
     */
    public void onPause() {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [onPause] ");
        this.paused = true;
        // Cleared even when no video is set up, so that after resume the next surface announcement
        // is handled as new.
        surfaceReady.set(false);

        if (hasVideo) {
            updatePlaybackState();
        }
    }

    public void onDestroy() {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [onDestroy] ");
        // Blocks prepareToShowView from here on; render clears it again.
        destroyed = true;
        unregisterFullscreenReceiver();

        if (hasVideo && listenerAttached) {
            notifyVideoCompleted();
        }

        // Runs before player is nulled below, because releaseView calls the player whenever
        // callbacks are still attached.
        releaseView(false);

        if (mediaView != null) {
            // The view is reset and unbound on the main thread; until that runs, runOnMainThread
            // can still post through it.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    getMediaView().reset();
                    if (getMediaView().hasNetworkMediaView()) {
                        getMediaView().removeNetworkMediaView();
                    }
                    mediaView = null;
                }
            });
        }

        visibilityTracker.destroy();

        VideoPlayer.remove(playerId);

        if (player != null) {
            player.removeListener(this);
            player.stop();
            player.release();
        }
        player = null;
    }

    public void setListener(VideoStateTracker listener) {
        this.listener = listener;
    }

    public void render(boolean needsNewPlayerInit, AdClientMediaView mediaView, String info, final String clickUrl) {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [render] ");

        // Clears the flag set by onDestroy, so a destroyed controller can be rendered again.
        destroyed = false;

        // Stops any playback attached to the previous view before this view replaces it.
        releaseView(false);

        // stop tracking the previously rendered view
        visibilityTracker.removeView(this.mediaView);

        // Player state restarts at IDLE, so the first refresh shows LOADING and calls
        // prepareToShowView.
        playerState = PlayerState.IDLE;

        videoUrl = info;

        userAgent = UserAgentUtil.getUserAgent(mediaView.getContext(), true);

        this.clickUrl = clickUrl;

        // A null or empty info marks an image ad: no player is fetched, and the view is set up for
        // NETWORK mode when it holds a network view, or IMAGE mode otherwise.
        hasVideo = videoUrl != null && videoUrl.length() > 0;

        this.mediaView = mediaView;

        this.mediaView.reset();
        this.mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onAdClicked();
                }
            }
        });

        if (hasVideo) {
            // When needsNewPlayerInit is false the current player is reused, so it must already be
            // non-null before addListener is called.
            if (needsNewPlayerInit) {
                if (player != null) {
                    player.release();
                    player = null;
                }
                player = VideoPlayer.getInstance(playerId);
            }
            player.addListener(this);

            // Only a fresh player forces a load on the next refresh; a reused player keeps its
            // ended, failed or playing state.
            needsLoad = needsNewPlayerInit;

            initMediaViewForVideo();

        } else {
            this.mediaView.setUpForImage();
            if (mediaView.hasNetworkMediaView()) {
                this.mediaView.setMode(AdClientMediaView.Mode.NETWORK);
            } else {
                this.mediaView.setMode(AdClientMediaView.Mode.IMAGE);
            }
        }

    }

    private void initMediaViewForVideo() {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [initMediaViewForVideo] ");

        mediaView.setUpForVideo();

        // A tap on the video opens the full-screen activity for the same player id, unless full
        // screen is already showing.
        mediaView.setVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullscreen()) {
                    launchVideoActivity(getMediaView().getContext(), playerId, videoUrl, clickUrl);
                }
            }
        });
        mediaView.setPlayButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getMediaView().resetControls();
                    }
                });
                // Forcing needsLoad lets prepareToShowView get past an ended or failed player, so
                // the play button starts playback again.
                setNeedsLoad(true);
                prepareToShowView();
            }
        });
        mediaView.setMuteControlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh that follows reaches the STARTED branch, which applies the new mute
                // state to sound, audio focus and the shown state.
                setMuted(!isMuted());
                refreshState();
            }
        });
        mediaView.setClickUrl(clickUrl);
        mediaView.setCallToActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onAdClicked();
                }
            }
        });
        // The view shows LOADING until the first state update changes its mode.
        mediaView.setMode(AdClientMediaView.Mode.LOADING);

        if (player.hasVideoSize()) {
            mediaView.setVideoSize(player.getVideoSize());
        }

        mediaView.setSurfaceTextureListener(this);
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [onSurfaceTextureAvailable] ");

        // Ignored while full screen is showing and for a surface that has already been handled.
        if (mediaView != null && !surfaceReady.get() && !fullscreen) {
            surfaceReady.set(true);
            // Visibility tracking starts only once a surface exists; its reports are what set
            // visible.
            visibilityTracker.addView(mediaView, 90);
            mediaView.resetControls();

            if (!player.isEnded() && !player.hasError()) {
                updateState(ViewState.LOADING);
            }

            if (mediaView != null) {
                mediaView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshState();
                    }
                }, 500l);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // do nothing
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [onSurfaceTextureDestroyed] ");

        // Only a surface that was handled as available is torn down; releaseView(fullscreen)
        // pauses the player when leaving for full screen and stops it otherwise.
        if (surfaceReady.get()) {
            surfaceReady.set(false);
            visibilityTracker.removeView(mediaView);
            releaseView(fullscreen);
            surface.release();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // do nothing
    }

    private boolean launchVideoActivity(Context context, long playerId, String video, String clickUrl) {
        // The receiver, the fullscreen flag and the tracker notice all follow a successful start;
        // if start throws, none of them happen, the error is logged and false is returned.
        try {
            AdClientVideoActivity.start(context, playerId, video, clickUrl);
            registerFullscreenReceiver(context);
            fullscreen = true;
            notifyEnterFullscreen();
            return true;
        } catch (Exception e) {
            AdClientLog.e("AdClientSDK", e.getMessage(), e);
        }
        return false;
    }

    /**
     * While full screen is up, hands its start, pause, end and click broadcasts for this player id
     * to the VideoStateTracker as the inline events are.
     */
    private void registerFullscreenReceiver(Context context) {
        // Drops any earlier receiver first, so at most one is registered at a time.
        unregisterFullscreenReceiver();
        // Uses the application context and keeps it in receiverContext for
        // unregisterFullscreenReceiver.
        receiverContext = context.getApplicationContext();
        fullscreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VideoStateTracker tracker = getListener();
                // Broadcasts for another player id, or any that arrive with no tracker set, are
                // ignored; a missing id reads as -1.
                if (tracker == null || intent.getLongExtra("ARG_OBJECT_ID", -1) != playerId) {
                    return;
                }
                // A missing position reads as 0; it goes to the tracker as received, without the
                // computePercent conversion used for inline playback.
                int position = intent.getIntExtra("ARG_POSITION", 0);
                String action = intent.getAction();
                if ("com.adclient.android.sdk.ACTION_ON_VIDEO_START".equals(action)) {
                    if (!tracker.isStarted()) {
                        tracker.onVideoStart();
                    }
                    tracker.onPlayWithPosition(position);
                } else if ("com.adclient.android.sdk.ACTION_ON_VIDEO_PAUSE".equals(action)) {
                    tracker.onPauseWithPosition(position);
                } else if ("com.adclient.android.sdk.ACTION_ON_VIDEO_END".equals(action)) {
                    tracker.onVideoCompleted();
                } else {
                    tracker.onAdClicked();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.adclient.android.sdk.ACTION_PERFORM_CLICK");
        filter.addAction("com.adclient.android.sdk.ACTION_ON_VIDEO_START");
        filter.addAction("com.adclient.android.sdk.ACTION_ON_VIDEO_PAUSE");
        filter.addAction("com.adclient.android.sdk.ACTION_ON_VIDEO_END");
        // From Android 13 the export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            receiverContext.registerReceiver(fullscreenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            receiverContext.registerReceiver(fullscreenReceiver, filter);
        }
    }

    private void unregisterFullscreenReceiver() {
        // Does nothing when no receiver is held, so onResume, onDestroy and re-registration can
        // all call it in any order.
        if (fullscreenReceiver != null) {
            receiverContext.unregisterReceiver(fullscreenReceiver);
            fullscreenReceiver = null;
        }
    }

    synchronized private void prepareToShowView() {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [prepareToShowView] -- ");

        // Nothing is prepared or started without a bound, live, visible view.
        if (mediaView == null || destroyed || !visible) {
            return;
        }

        // Without a forced load, an ended or failed player is left as it is.
        if (!needsLoad && (player.isEnded() || player.hasError())) {
            return;
        }
        needsLoad = false;

        // A player that needs preparing for this URL is only asked to prepare here; starting waits
        // for a later refresh.
        if (player.needsPreparation(videoUrl)) {

            AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [prepareToShowView: <PREPARING>] ");
            player.prepare(mediaView.getContext(), videoUrl, userAgent);

        } else if (player.isPrepared()) {

            // Callbacks and the texture view are attached once per cycle; releaseView clears
            // listenerAttached, so the next call attaches them again.
            if (!listenerAttached) {

                listenerAttached = true;
                player.setAudioFocusListener(this);
                player.setPlayerCallback(this);

                if (mediaView.getTextureView().isAvailable()) {
                    player.setTextureView(mediaView.getTextureView());
                }
            }

            // A pending seek position is applied first, and start waits for a later call.
            if (player.needsSeek()) {
                AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [prepareToShowView: <SEEKING>] ");
                player.seekTo(player.getSeekPosition());
            } else {
                AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [prepareToShowView: <STARTING>] ");
                player.start();
            }
        }
    }

    synchronized private void releaseView(boolean keepViewController) {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [prepareToLeaveView, keepVC: " + keepViewController + "] -- ");

        // Does nothing unless prepareToShowView attached callbacks, so repeated releases are
        // harmless.
        if (listenerAttached) {
            AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [prepareToLeaveView, keepVC: " + keepViewController + "] ");
            // Remove listeners
            surfaceReady.set(false);
            listenerAttached = false;

            // Remove player callback
            player.setPlayerCallback(null);

            // Sound and audio focus are turned off before the player pauses or stops; the STARTED
            // and STARTING branches turn them on again.
            player.setSoundEnabled(false);
            player.setAudioFocusEnabled(false);

            player.setAudioFocusListener(null);
            player.clearSurface();

            // Remove the texture view listener while paused
            if (paused) {
                visibilityTracker.removeView(mediaView);
                mediaView.setSurfaceTextureListener(null);
            }

            // true pauses the player so it can go on later, as in full screen; false stops it.
            if (keepViewController) {
                player.pause();

            } else {

                player.stop();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [onAudioFocusChange] ");
        // Losing focus, for good or for a while, mutes playback through the next refresh; ducking
        // drops the volume to 0.3 and regaining focus restores it to 1.0 without unmuting.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

            muted = true;
            updatePlaybackState();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            player.setVolume(0.3f);
            updatePlaybackState();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            player.setVolume(1.0f);
            updatePlaybackState();
        }
    }


    @Override
    public void onPlayerStateChanged(PlayerState state) {
        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [setVideoPlayerState: " + state + "] ");

        // While paused, state changes are dropped, so playerState keeps its last value until a
        // change arrives after resume.
        if (paused) { return; }

        this.playerState = state;

        updatePlaybackState();
    }

    @Override
    public void onPlaybackProgress(final long position, final long duration) {
        if (mediaView != null) {
            // Progress is drawn on the main thread and dropped when no view is bound.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    getMediaView().updateProgress(position, duration);
                }
            });
        }
    }

    private void refreshState() {
        updatePlaybackState();
    }

    /**
     * Checks in priority order: pending load unless paused, error, end, paused, then the player
     * state. An ended or failed player therefore never shows as playing.
     */
    private void updatePlaybackState() {

        if (player != null) {
            if (needsLoad && !paused) {
                updateState(ViewState.LOADING);
                prepareToShowView();
            } else if (player.hasError()) {
                AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: ERROR] from mError ");
                updateState(ViewState.FAILED_LOAD);
                releaseView(false);
            } else if (player.isEnded()) {
                AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: ENDED] from mEnded");
                updateState(ViewState.ENDED);
                releaseView(false);
            } else if (paused) {
                AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: PAUSED] from mPaused");
                updateState(ViewState.PAUSED);
                releaseView(fullscreen);
            } else {
                // Reached only with no pending load, no error, not ended and not paused.
                switch (playerState) {
                    case PREPARING:
                    case IDLE:
                        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: LOADING] from PREPARING, IDLE");
                        updateState(ViewState.LOADING);
                        prepareToShowView();
                        break;
                    case STARTED:
                        // A started player keeps playing only while visible, applying the mute
                        // setting each refresh; when invisible it is shown as paused and released.
                        if (visible) {
                            AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: PLAYING] from STARTED");
                            updateState(muted ? ViewState.PLAYING_MUTED : ViewState.PLAYING);
                            player.setSoundEnabled(!muted);
                            player.setAudioFocusEnabled(!muted);
                            prepareToShowView();
                        } else {
                            AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: PAUSED] from STARTED");
                            updateState(ViewState.PAUSED);
                            releaseView(fullscreen);
                        }
                        break;
                    case PAUSED:
                        // A paused player resumes through prepareToShowView only when it is both
                        // visible and on screen.
                        if (visible && mediaView.isOnScreen()) {
                            AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: LOADING] from PAUSED");
                            updateState(ViewState.LOADING);
                            prepareToShowView();
                        } else {
                            AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: PAUSED] from PAUSED");
                            updateState(ViewState.PAUSED);
                            releaseView(fullscreen);
                        }
                        break;
                    case ENDED:
                        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: ENDED] from ENDED");
                        updateState(ViewState.ENDED);
                        releaseView(false);
                        break;
                    // When prepared but not visible, it shows LOADING and is not started; a later
                    // visibility change triggers the refresh that starts it.
                    case PREPARED:
                        if (visible) {
                            if (mediaView.isOnScreen()) {
                                AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: LOADING] from PREPARED");
                                updateState(ViewState.LOADING);
                                prepareToShowView();
                                break;
                            } else {
                                AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: PAUSED] from PREPARED");
                                updateState(ViewState.PAUSED);
                                releaseView(fullscreen);
                                break;
                            }
                        } else {
                            AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: LOADING] from PREPARED");
                            updateState(ViewState.LOADING);
                            break;
                        }
                    case ERROR:
                        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: FAILED_LOAD] from ERROR");
                        updateState(ViewState.FAILED_LOAD);
                        releaseView(false);
                        break;
                    case BUFFERING:
                        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: BUFFERING] from BUFFERING");
                        updateState(ViewState.BUFFERING);
                        break;
                    // Transitional states show LOADING but still apply the mute setting to sound
                    // and audio focus.
                    case PAUSING:
                    case STARTING:
                        AdClientLog.d("AdClientSDK", "{AdClientMediaViewController} [maybeChangeState: LOADING] from PAUSING, STARTING");
                        updateState(ViewState.LOADING);
                        player.setSoundEnabled(!muted);
                        player.setAudioFocusEnabled(!muted);
                        break;
                }
            }
        }
    }

    synchronized private void updateState(final ViewState newState) {
        // Only a real change reaches the view: a repeated state, or a missing player or view, is
        // ignored, so the tracker reports tied to each state fire once per change.
        if (newState != null &&
                state != newState &&
                player != null &&
                mediaView != null) {
            // Set before the work is posted, so a second call with the same state is dropped even
            // before the first runnable runs.
            state = newState;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getMediaView() != null) {
                        switch (newState) {
                            case CREATED:
                            case LOADING:
                                getMediaView().setMode(AdClientMediaView.Mode.LOADING);
                                break;
                            case BUFFERING:
                                getMediaView().setMode(AdClientMediaView.Mode.BUFFERING);
                                break;
                            case PAUSED:
                                getMediaView().setVisibleForInteraction(visible);
                                getMediaView().setMode(AdClientMediaView.Mode.PAUSED);
                                // Pause position is reported only for inline playback; in full
                                // screen the receiver relays pauses.
                                if (!isFullscreen()) {
                                    long position = player.getCurrentPosition();
                                    long duration = player.getDuration();
                                    reportPlaybackProgressTick(position, duration);
                                }
                                break;
                            case PLAYING:
                            case PLAYING_MUTED:
                                getMediaView().setMode(AdClientMediaView.Mode.PLAYING);
                                getMediaView().setMuteState(newState == ViewState.PLAYING ?
                                        AdClientMediaView.MuteState.UNMUTED : AdClientMediaView.MuteState.MUTED);
                                // Start is reported on every change into a playing state;
                                // reportPlaybackStart skips it while the tracker is already
                                // actively playing.
                                long position = player.getCurrentPosition();
                                long duration = player.getDuration();
                                reportPlaybackStart(position, duration);
                                break;
                            case ENDED:
                                getMediaView().setVisibleForInteraction(visible);
                                getMediaView().setMode(AdClientMediaView.Mode.FINISHED);
                                notifyVideoCompleted();
                                break;

                            case FAILED_LOAD:
                                // A failed load detaches the surface listener and falls back to
                                // the image mode.
                                getMediaView().setSurfaceTextureListener(null);
                                getMediaView().setMode(AdClientMediaView.Mode.IMAGE);
                                notifyFailure();
                                break;
                        }
                    }
                }
            });

        }
    }

    public synchronized void runOnMainThread(Runnable runnable) {
        // From Android 6 the looper can answer directly; older versions compare threads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Looper.getMainLooper().isCurrentThread() :
                Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            // Off the main thread with no view bound, the runnable is dropped.
            if (mediaView != null) {
                mediaView.post(runnable);
            }
        }
    }

    private synchronized void reportPlaybackStart(long position, long duration) {
        // Reports nothing until the duration is above zero and the position is not negative.
        if ((player != null) && (position >= 0) && (duration > 0)) {
            if (listener != null && !listener.isActivelyPlaying()) {
                if (!listener.isStarted()) {
                    listener.onVideoStart();
                }
                // Converts the position to a percent: 1 of 3 gives 34 and 1 of 4 gives 25.
                listener.onPlayWithPosition(duration > 0 ? computePercent(position, duration) : 0);
            }
        }
    }

    private synchronized void reportPlaybackProgressTick(long position, long duration) {
        if ((player != null) && (position >= 0) && (duration > 0)) {
            // A pause is reported only while the tracker says it is actively playing, so one pause
            // is sent for each play.
            if (listener != null && listener.isActivelyPlaying()) {
                listener.onPauseWithPosition(duration > 0 ? computePercent(position, duration) : 0);
            }
        }
    }

    private synchronized void notifyVideoCompleted() {
        if (player != null) {
            // onDestroy and the ENDED state both call this; the tracker's isFinished check keeps
            // completion to a single report.
            if (listener != null && !listener.isFinished()) {
                listener.onVideoCompleted();
            }
        }
    }

    private synchronized void notifyFailure() {
        // The tracker's own error flag keeps failure to a single report.
        if (listener != null && !listener.hasError()) {
            listener.onVideoError();
        }
    }

    private synchronized void notifyEnterFullscreen() {
        if (listener != null) {
            listener.onEnterFullscreen();
        }
    }

    private synchronized void notifyExitFullscreen() {
        if (listener != null) {
            listener.onExitFullscreen();
        }
    }

    private int computePercent(long progress, long duration) {
        // Rounds up: a progress of 1 in a duration of 3 is 33.33, which becomes 34.
        return (int) Math.ceil(((float) progress / duration) * 100.0f);
    }

    public AdClientMediaView getMediaView() {
        return mediaView;
    }

    public VideoStateTracker getListener() {
        return listener;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public long getPlayerId() {
        return playerId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean setNeedsLoad(boolean needsLoad) {
        // Returns the value just assigned.
        return this.needsLoad = needsLoad;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean setMuted(boolean muted) {
        return this.muted = muted;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    enum ViewState {
        /**
         * CREATED is drawn the same as LOADING in updateState.
         */
        CREATED, LOADING, BUFFERING, PAUSED, PLAYING, PLAYING_MUTED, ENDED, FAILED_LOAD
    }
}
