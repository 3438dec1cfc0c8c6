/*
 * Robolectric tests for MediaViewController, which plays a video inside an AdClientMediaView of
 * 300 by 200 under player id 7 and reports to a VideoStateTracker. A test renders a url, hands the
 * texture view a SurfaceTexture and calls its listener, then advances the main looper to let
 * preparing and ticks run. The tests check the tracker's flags, the controls shown, the
 * full-screen intent and which broadcasts from full screen the controller passes on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.VideoTestSupport.control;
import static unnamed.VideoTestSupport.idle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.FrameLayout;

import com.adclient.android.sdk.nativeads.AdClientMediaView;
import com.adclient.android.sdk.video.AdClientVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaViewControllerTest {

    /**
     * Counts clicks and records full-screen entry, calling super first so the base tracker's state
     * still updates.
     */
    private static class Tracker extends VideoStateTracker {
        int clicks;
        boolean fullscreen;

        public void onVideoStop() { }
        public void onAdClicked() { clicks++; }
        @Override public void onEnterFullscreen() { super.onEnterFullscreen(); fullscreen = true; }
    }

    private Activity activity;
    private AdClientMediaView view;
    private MediaViewController controller;
    private final Tracker tracker = new Tracker();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTestSupport.registerSources(activity, 4000);
        FrameLayout root = new FrameLayout(activity);
        view = new AdClientMediaView(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(root);
        idle(0);
        // Id 7 picks VideoPlayer.getInstance(7); the full-screen intent and the broadcasts below
        // must carry the same id.
        controller = new MediaViewController(activity, 7L);
        controller.setListener(tracker);
    }

    @After
    public void tearDown() {
        // onDestroy frees the player and drops it from the static map, as the first test checks.
        controller.onDestroy();
    }

    /**
     * render comes first, then a SurfaceTexture is set and announced by hand; 1500 ms lets the
     * video prepare and start.
     */
    private void renderAndShowSurface(String url) {
        controller.render(true, view, url, "http://127.0.0.1/click");
        SurfaceTexture texture = new SurfaceTexture(0);
        view.getTextureView().setSurfaceTexture(texture);
        view.getTextureView().getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 300, 200);
        idle(1500);
    }

    @Test
    public void playsMutedUnmutesReplaysAndOpensFullScreen() {
        // Taken before rendering, to compare against the instance that exists after onDestroy.
        VideoPlayer player = VideoPlayer.getInstance(7L);
        renderAndShowSurface(VideoTestSupport.VIDEO);
        assertTrue(tracker.isStarted() && tracker.isActivelyPlaying());
        // Playback starts muted; one tap turns sound on and the control shows so.
        control(view, "Muted").performClick();
        assertNotNull(control(view, "Sound on"));

        idle(4000);
        assertTrue(tracker.isFinished());
        // Replay after the end must leave the tracker playing again.
        control(view, "Replay").performClick();
        idle(1000);
        assertTrue(tracker.isActivelyPlaying());

        view.getTextureView().performClick();
        // Tapping the texture starts full screen with the player id and the video url as extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdClientVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7L, started.getLongExtra("ARG_OBJECT_ID", 0));
        assertEquals(VideoTestSupport.VIDEO, started.getStringExtra("ARG_DATA"));
        assertTrue(tracker.fullscreen);

        // Full screen's broadcasts for this player reach the tracker until the next onResume.
        activity.sendBroadcast(new Intent("com.adclient.android.sdk.ACTION_ON_VIDEO_PAUSE").putExtra("ARG_OBJECT_ID", 7L));
        // Id 8 belongs to another player, so only the following click with id 7 is counted.
        activity.sendBroadcast(new Intent("com.adclient.android.sdk.ACTION_PERFORM_CLICK").putExtra("ARG_OBJECT_ID", 8L));
        activity.sendBroadcast(new Intent("com.adclient.android.sdk.ACTION_PERFORM_CLICK").putExtra("ARG_OBJECT_ID", 7L));
        idle(0);
        assertFalse(tracker.isActivelyPlaying());
        assertEquals(1, tracker.clicks);
        activity.sendBroadcast(new Intent("com.adclient.android.sdk.ACTION_ON_VIDEO_START").putExtra("ARG_OBJECT_ID", 7L));
        idle(0);
        assertTrue(tracker.isActivelyPlaying());
        activity.sendBroadcast(new Intent("com.adclient.android.sdk.ACTION_ON_VIDEO_END").putExtra("ARG_OBJECT_ID", 7L));
        idle(0);
        assertTrue(tracker.isFinished());

        // After onResume, full-screen broadcasts no longer reach the tracker, so the click count
        // stays at 1.
        controller.onResume();
        activity.sendBroadcast(new Intent("com.adclient.android.sdk.ACTION_PERFORM_CLICK").putExtra("ARG_OBJECT_ID", 7L));
        idle(0);
        assertEquals(1, tracker.clicks);

        controller.onDestroy();
        assertFalse(player.isPrepared());
        // getInstance now makes a new player, which shows the old one was removed from the map.
        assertNotSame(player, VideoPlayer.getInstance(7L));
    }

    @Test
    public void pausesWithTheHostAndResumesWhereItStopped() {
        renderAndShowSurface(VideoTestSupport.VIDEO);
        assertTrue(tracker.isActivelyPlaying());
        controller.onPause();
        idle(500);
        assertFalse(tracker.isActivelyPlaying());
        assertNotNull(control(view, "Play"));
        long stoppedAt = VideoPlayer.getInstance(7L).getCurrentPosition();
        // Pausing keeps a position above 0 to resume from, not a restart.
        assertTrue(stoppedAt > 0);

        // The kept surface is announced no more, as from Android 7 on.
        controller.onResume();
        idle(1500);
        assertTrue(tracker.isActivelyPlaying() && tracker.isResumed());
        // Playback must move past the stop point without the surface being announced again.
        assertTrue(VideoPlayer.getInstance(7L).getCurrentPosition() > stoppedAt);
    }

    @Test
    public void showsTheImageWithoutVideoOrWhenTheSourceFails() {
        // An empty url shows only the image, with no texture and no mute control.
        controller.render(true, view, "", null);
        assertEquals(View.GONE, view.getTextureView().getVisibility());
        assertNull(control(view, "Muted"));

        renderAndShowSurface(VideoTestSupport.BROKEN);
        assertEquals(View.GONE, view.getTextureView().getVisibility());
        // A source that fails hides the texture again and leaves the tracker in error.
        assertTrue(tracker.hasError());
    }
}
