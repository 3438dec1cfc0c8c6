/*
 * Keeps one MediaPlayer-backed player per long id in a static map, so an inline view and a
 * full-screen activity that ask for the same id drive the same playback. prepare builds a fresh
 * MediaPlayer and goes through PREPARING to PREPARED or ERROR by way of the MediaPlayer callbacks.
 * After that, start, pause, seekTo, stop and setPlayWhenReady move the state on, and each change
 * goes to every registered PlayerListener. While playing, a main-thread tick every 250 ms turns
 * STARTING into STARTED and reports progress to the PlayerCallback. stop frees the MediaPlayer but
 * keeps the url and a resume position, so a later prepare of the same url can seek back there.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.adclient.android.sdk.util.AdClientLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One MediaPlayer per player id, shared by everyone who asks for that id, so full screen goes on
 * from the inline position. Every state change goes to every listener.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final long PROGRESS_INTERVAL_MS = 250;
    /**
     * Shared across the process, and guarded only by the synchronized static methods; an entry
     * stays until remove is called, even after release.
     */
    private static final Map<Long, VideoPlayer> PLAYERS = new HashMap<Long, VideoPlayer>();

    /**
     * Progress ticks run on the main looper, so the callback and any state change they cause reach
     * listeners on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside onPlayerStateChanged
     * without breaking the loop in setState.
     */
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<PlayerListener>();
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // The chain ends by itself once playback pauses, stops or ends; start posts it again.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            long position = getCurrentPosition();
            // STARTED once the playback position has moved on.
            if (state == PlayerState.STARTING && position > 0) {
                setState(PlayerState.STARTED);
            }
            if (callback != null) {
                callback.onPlaybackProgress(position, duration);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private MediaPlayer mediaPlayer;
    private PlayerState state = PlayerState.IDLE;
    /**
     * Restored by onSeekComplete only if the state is still BUFFERING, so an ENDED or ERROR that
     * arrives during the seek is not overwritten.
     */
    private PlayerState stateBeforeSeek;
    private Context context;
    private String url;
    private String userAgent;
    private boolean prepared;
    private boolean ended;
    private boolean error;
    /**
     * -1 means no pending resume; needsSeek treats 0 the same way, because it checks for a value
     * above 0.
     */
    private long seekPosition = -1;
    /**
     * Answers getCurrentPosition while no prepared MediaPlayer exists, for example after stop or
     * an error.
     */
    private long lastPosition;
    private long duration;
    private Size videoSize;
    private PlayerCallback callback;
    private TextureView textureView;
    private Surface surface;
    private Bitmap cachedFrame;
    private float volume = 1.0f;
    private boolean soundEnabled = true;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    public interface PlayerCallback {
        void onPlaybackProgress(long position, long duration);
    }

    /**
     * The player for that id, made on the first ask.
     */
    public static synchronized VideoPlayer getInstance(long id) {
        VideoPlayer player = PLAYERS.get(id);
        if (player == null) {
            player = new VideoPlayer();
            PLAYERS.put(id, player);
        }
        return player;
    }

    public static synchronized void remove(long id) {
        PLAYERS.remove(id);
    }

    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Prepares the url asynchronously with a User-Agent header: PREPARING, then PREPARED or ERROR.
     */
    public void prepare(Context context, String url, String userAgent) {
        // Any earlier MediaPlayer is freed first, which also cancels its progress tick and clears
        // prepared.
        releaseMediaPlayer();
        this.context = context.getApplicationContext();
        // The same url keeps the position that stop saved: stopping at 1500 ms and preparing the
        // same url again leaves needsSeek true with 1500. A new url drops it.
        if (!url.equals(this.url)) {
            seekPosition = -1;
        }
        this.url = url;
        this.userAgent = userAgent;
        ended = false;
        error = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // A new MediaPlayer starts at full volume, so the stored volume and mute setting are
        // applied again here.
        applyVolume();
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        // PREPARING goes out before the data source is set, so a failure below is seen as
        // PREPARING then ERROR.
        setState(PlayerState.PREPARING);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);
        try {
            mediaPlayer.setDataSource(this.context, Uri.parse(url), headers);
            // PREPARED arrives later through onPrepared; start does nothing until then.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AdClientLog.e("AdClientSDK", "Cannot prepare video " + url, e);
            fail();
        }
    }

    public boolean needsPreparation(String url) {
        return mediaPlayer == null || !url.equals(this.url);
    }

    public boolean isPrepared() {
        return mediaPlayer != null && prepared;
    }

    public void start() {
        // Calling start twice while playing leaves the state and the single tick chain as they
        // are.
        if (!isPrepared() || mediaPlayer.isPlaying()) {
            return;
        }
        ended = false;
        mediaPlayer.start();
        setState(PlayerState.STARTING);
        // Removing before posting keeps just one tick chain running.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    public void startAt(long ms) {
        if (isPrepared()) {
            seekPosition = -1;
            // This seek does not go through seekTo, so no BUFFERING is sent; start then sets
            // STARTING, and onSeekComplete leaves that alone.
            mediaPlayer.seekTo((int) ms);
            start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Saved so getCurrentPosition still answers if the MediaPlayer is released while
            // paused.
            lastPosition = mediaPlayer.getCurrentPosition();
            cacheFrame();
            setState(PlayerState.PAUSED);
        }
    }

    /**
     * Stops and frees the MediaPlayer, remembering the position to resume from unless the video
     * ended; the next start needs preparing again.
     */
    public void stop() {
        if (mediaPlayer != null) {
            // The frame is grabbed before release, while the texture still shows the last picture.
            cacheFrame();
            if (prepared) {
                lastPosition = mediaPlayer.getCurrentPosition();
                // After the video ended the next play starts from the beginning; otherwise it
                // resumes at the saved position.
                seekPosition = ended ? -1 : lastPosition;
            }
            releaseMediaPlayer();
            setState(PlayerState.IDLE);
        }
    }

    /**
     * Frees the MediaPlayer and forgets listeners, surface and position; the player can be prepared again.
     */
    public void release() {
        clearSurface();
        releaseMediaPlayer();
        listeners.clear();
        callback = null;
        audioFocusListener = null;
        url = null;
        seekPosition = -1;
        ended = false;
        error = false;
        // Set without setState because the listeners were just cleared, so no one is told.
        state = PlayerState.IDLE;
    }

    public boolean needsSeek() {
        return seekPosition > 0;
    }

    public long getSeekPosition() {
        return seekPosition;
    }

    /**
     * BUFFERING while the seek runs, then the state before it.
     */
    public void seekTo(long ms) {
        // Dropping the pending resume position keeps an explicit seek from being undone by a later
        // needsSeek check.
        seekPosition = -1;
        if (mediaPlayer != null) {
            stateBeforeSeek = state;
            setState(PlayerState.BUFFERING);
            mediaPlayer.seekTo((int) ms);
        }
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean hasError() {
        return error;
    }

    public long getCurrentPosition() {
        // Example: paused at 2000 ms and then stopped, this returns 2000 from lastPosition until a
        // new MediaPlayer is prepared.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : lastPosition;
    }

    public long getDuration() {
        return duration;
    }

    public boolean hasVideoSize() {
        return videoSize != null;
    }

    public Size getVideoSize() {
        return videoSize;
    }

    /**
     * The texture view's surface becomes the player's.
     */
    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
        SurfaceTexture texture = textureView.getSurfaceTexture();
        // A surface is made only if the texture already exists. When it is missing, the player
        // stays without a surface until this is called again.
        if (texture != null) {
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }
    }

    public void clearSurface() {
        // The frame is cached first, so a view can still show the picture after the surface goes.
        cacheFrame();
        if (mediaPlayer != null) {
            // The MediaPlayer is detached before the surface is released, so it never draws to a
            // released surface.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        textureView = null;
    }

    public boolean hasCachedFrame() {
        return cachedFrame != null;
    }

    public Bitmap getCachedFrame() {
        return cachedFrame;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    /**
     * Silent when off.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        applyVolume();
    }

    public void setAudioFocusListener(AudioManager.OnAudioFocusChangeListener listener) {
        this.audioFocusListener = listener;
    }

    /**
     * Requests or abandons audio focus for the listener set.
     */
    public void setAudioFocusEnabled(boolean enabled) {
        // Does nothing before the first prepare, since context is set there, or when no focus
        // listener is set.
        if (context == null || audioFocusListener == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (enabled) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * False pauses a playing player; true starts a prepared one that is not playing, or prepares a
     * stopped one again, whose owner starts it at the seek position once PREPARED.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        // Only a stopped player (no MediaPlayer) with a url, that neither ended nor failed, is
        // prepared again. An ended or failed one falls through to start, which returns at once
        // because nothing is prepared.
        if (playWhenReady && mediaPlayer == null && url != null && !ended && !error) {
            prepare(context, url, userAgent);
        } else if (playWhenReady) {
            start();
        } else {
            pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The duration is fixed at preparation; getDuration returns 0 before the first onPrepared.
        duration = mp.getDuration();
        setState(PlayerState.PREPARED);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ended = true;
        seekPosition = -1;
        // Kept so getCurrentPosition reports the end point after the MediaPlayer is released.
        lastPosition = mp.getCurrentPosition();
        cacheFrame();
        setState(PlayerState.ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AdClientLog.e("AdClientSDK", "Video error " + what + ", " + extra, null);
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (state == PlayerState.BUFFERING) {
            setState(stateBeforeSeek);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A zero or negative dimension clears the size, and hasVideoSize then turns false.
        videoSize = width > 0 && height > 0 ? new Size(width, height) : null;
    }

    private void fail() {
        // With error set, setPlayWhenReady will not prepare again; only a direct prepare clears
        // it.
        releaseMediaPlayer();
        error = true;
        setState(PlayerState.ERROR);
    }

    private void releaseMediaPlayer() {
        handler.removeCallbacks(progressTick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float level = soundEnabled ? volume : 0f;
            mediaPlayer.setVolume(level, level);
        }
    }

    private void cacheFrame() {
        if (textureView != null && textureView.isAvailable()) {
            Bitmap frame = textureView.getBitmap();
            if (frame != null) {
                cachedFrame = frame;
            }
        }
    }

    private void setState(PlayerState newState) {
        // Every call notifies, even when the new state equals the old one.
        state = newState;
        for (PlayerListener listener : listeners) {
            listener.onPlayerStateChanged(newState);
        }
    }
}
