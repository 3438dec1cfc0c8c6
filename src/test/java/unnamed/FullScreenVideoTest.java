/*
 * Drives AdClientVideoActivity under Robolectric for player id 9, with test sources registered
 * with 4000. The TextureView gets a SurfaceTexture by hand, and its listener is called directly,
 * standing in for the system. The tests check the broadcasts the activity sends (start, end, pause
 * and click, each carrying id 9) and the controls it shows. The main looper is advanced in time
 * steps so that preparing and the player's progress ticks run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.VideoTestSupport.control;
import static unnamed.VideoTestSupport.idle;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.adclient.android.sdk.nativeads.AdClientNativeFullScreenVideoView;
import com.adclient.android.sdk.video.AdClientVideoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

    private ActivityController<AdClientVideoActivity> activity;
    private View content;

    @Before
    public void setUp() {
        VideoTestSupport.registerSources(RuntimeEnvironment.getApplication(), 4000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdClientVideoActivity.class)
                .putExtra("ARG_OBJECT_ID", 9L)
                .putExtra("ARG_DATA", VideoTestSupport.VIDEO);
        // setup runs the activity through create, start and resume, so playback can begin as soon
        // as the surface is announced.
        activity = Robolectric.buildActivity(AdClientVideoActivity.class, intent).setup();
        content = ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        ((AdClientNativeFullScreenVideoView) content).getTextureView().setSurfaceTexture(new SurfaceTexture(0));
        announceSurface();
        // Gives preparing and starting time, so a start broadcast with a positive position already
        // exists when a test begins.
        idle(1000);
    }

    @After
    public void tearDown() {
        activity.destroy();
        // The player map is static, so the next test would otherwise reuse this test's player for
        // id 9.
        VideoPlayer.remove(9L);
    }

    private void announceSurface() {
        TextureView textureView = ((AdClientNativeFullScreenVideoView) content).getTextureView();
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(textureView.getSurfaceTexture(), 320, 480);
    }

    /** Android 7 and later keep the surface over a pause and announce it no more; older ones announce it again. */
    private void resumeAndPlayOn(boolean announceAgain) {
        long stoppedAt = VideoPlayer.getInstance(9L).getCurrentPosition();
        activity.resume();
        if (announceAgain) {
            announceSurface();
        }
        idle(1000);
        // The position must pass the stop point, which shows playback resumed from there and did
        // not sit at the start.
        assertTrue(VideoPlayer.getInstance(9L).getCurrentPosition() > stoppedAt);
        assertNull(control(content, "Play"));
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only broadcasts with the SDK prefix count, and each must carry id 9.
            if (("com.adclient.android.sdk." + action).equals(intent.getAction())) {
                assertEquals(9L, intent.getLongExtra("ARG_OBJECT_ID", 0));
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void playsEndsReplaysClicksThroughAndLeavesOnBack() {
        List<Intent> starts = broadcasts("ACTION_ON_VIDEO_START");
        assertEquals(1, starts.size());
        // The start broadcast is sent only after playback has moved past zero.
        assertTrue(starts.get(0).getIntExtra("ARG_POSITION", 0) > 0);

        idle(4000);
        assertNotNull(control(content, "Replay"));
        idle(1000);
        assertEquals(1, broadcasts("ACTION_ON_VIDEO_END").size());
        // The end broadcast carries 100 as its position.
        assertEquals(100, broadcasts("ACTION_ON_VIDEO_END").get(0).getIntExtra("ARG_POSITION", 0));

        control(content, "Replay").performClick();
        idle(1000);
        // Replay gives a second start broadcast rather than reusing the first.
        assertEquals(2, broadcasts("ACTION_ON_VIDEO_START").size());

        control(content, "Learn more").performClick();
        assertEquals(1, broadcasts("ACTION_PERFORM_CLICK").size());

        activity.get().onBackPressed();
        // idle(0) runs what is already due, and the back press has to finish the activity.
        idle(0);
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void pausesWithTheActivityPlaysOnAfterItAndLeavesOnClose() {
        activity.pause();
        idle(0);
        assertEquals(1, broadcasts("ACTION_ON_VIDEO_PAUSE").size());
        // Pausing the activity pauses playback and shows the Play control without leaving the
        // activity.
        assertNotNull(control(content, "Play"));
        assertFalse(activity.get().isFinishing());

        // Both ways of resuming are tried on the same activity: first with no new surface
        // announcement, then with one.
        resumeAndPlayOn(false);
        activity.pause();
        resumeAndPlayOn(true);

        control(content, "Close").performClick();
        assertTrue(activity.get().isFinishing());
    }
}
