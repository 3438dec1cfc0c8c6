/*
 * Tests ImpressionTracker on a 200 by 200 view inside an activity, with a Target that asks for 50
 * percent visible for 1000 ms and counts each onImpression call. The main looper clock is advanced
 * by hand, so any check the tracker posts runs only when idle is called.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpressionTrackerTest {

    /**
     * Never paused or destroyed; the two flags let a test make it disabled or invalid.
     */
    private static class Target implements ImpressionTarget {
        boolean disabled;
        boolean invalid;
        int impressions;

        public int getMinVisiblePercent() { return 50; }
        public int getMinVisibleTime() { return 1000; }
        public boolean isPaused() { return false; }
        public boolean isDisabled() { return disabled; }
        public boolean isInvalid() { return invalid; }
        public boolean isDestroyed() { return false; }
        public void onImpression(View view) { impressions++; }
    }

    private Activity activity;
    private View view;
    private ImpressionTracker tracker;
    private Target target;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        idle(0);
        // Built after the first layout pass, so the view already has its size and place.
        tracker = new ImpressionTracker(activity);
        target = new Target();
    }

    private void idle(long ms) {
        // Moves the main looper's clock forward and runs each task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void impressionOnceAfterTheMinimumTimeVisible() {
        tracker.startTracking(view, target);
        idle(1000);
        // Exactly the minimum time is not yet enough; the impression shows up by 1500 ms.
        assertEquals(0, target.impressions);
        idle(500);
        assertEquals(1, target.impressions);
        idle(3000);
        // A further 3000 ms brings no second call, so a target gets one impression.
        assertEquals(1, target.impressions);
    }

    @Test
    public void noImpressionWhenMostlyOffScreenGoneStoppedClearedDisabledOrInvalid() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Puts all but 60 of the 200 px past the right edge: 60 / 200 = 30 percent, below the 50
        // needed.
        params.leftMargin = activity.getWindow().getDecorView().getWidth() - 60;
        view.setLayoutParams(params);
        idle(0);
        tracker.startTracking(view, target);
        idle(3000);
        params.leftMargin = 0;
        view.setLayoutParams(params);
        // Back on screen but GONE, which must also count as not visible.
        view.setVisibility(View.GONE);
        idle(3000);
        assertEquals(0, target.impressions);
        view.setVisibility(View.VISIBLE);
        tracker.stopTracking(view);

        Target stopped = new Target();
        tracker.startTracking(view, stopped);
        // 500 ms then stopped; the later restart and the clear each stop before 1000 ms, so
        // neither target reaches an impression.
        idle(500);
        tracker.stopTracking(view);
        tracker.startTracking(view, target);
        idle(500);
        tracker.clear();
        idle(3000);
        assertEquals(0, stopped.impressions + target.impressions);

        Target disabled = new Target();
        disabled.disabled = true;
        Target invalid = new Target();
        invalid.invalid = true;
        // Both are tracked on the same view and visible for 3000 ms; the disabled and invalid
        // flags alone keep them silent.
        tracker.startTracking(view, disabled);
        tracker.startTracking(view, invalid);
        idle(3000);
        assertEquals(0, disabled.impressions + invalid.impressions);
    }
}
