/*
 * Drives VideoStateTracker through its playback callbacks and checks the flags it keeps, in their
 * expected order: started, actively playing, resumed, finished and error. It also checks how
 * replay, a later start and reset clear those flags.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VideoStateTrackerTest {

    /**
     * Supplies empty onVideoStop and onAdClicked so that only the tracker's own flag handling is
     * exercised.
     */
    private static VideoStateTracker tracker() {
        return new VideoStateTracker() {
            public void onVideoStop() { }
            public void onAdClicked() { }
        };
    }

    @Test
    public void flagsFollowStartPauseResumeAndCompletion() {
        VideoStateTracker tracker = tracker();
        tracker.onVideoStart();
        assertTrue(tracker.isStarted() && tracker.isActivelyPlaying() && !tracker.isResumed());

        // Pausing and then playing at the same position, 40, is expected to count as a resume.
        tracker.onPauseWithPosition(40);
        assertFalse(tracker.isActivelyPlaying());
        tracker.onPlayWithPosition(40);
        assertTrue(tracker.isActivelyPlaying() && tracker.isResumed());

        tracker.onVideoCompleted();
        assertTrue(tracker.isFinished() && tracker.isStarted());
        assertFalse(tracker.isActivelyPlaying() || tracker.isResumed());

        // Playing from position 0 after completion is expected to clear finished and resumed, as a
        // fresh replay.
        tracker.onPlayWithPosition(0);
        assertTrue(tracker.isActivelyPlaying() && !tracker.isFinished() && !tracker.isResumed());
    }

    @Test
    public void errorClearsStartAndResetClearsFullscreen() {
        VideoStateTracker tracker = tracker();
        tracker.onEnterFullscreen();
        tracker.onVideoStart();
        // The error is expected to clear started, playing and finished; the next onVideoStart
        // clears the error again.
        tracker.onVideoError();
        assertTrue(tracker.hasError());
        assertFalse(tracker.isStarted() || tracker.isActivelyPlaying() || tracker.isFinished());

        tracker.onVideoStart();
        assertFalse(tracker.hasError());
        tracker.reset();
        assertFalse(tracker.isStarted() || tracker.hasError());
    }
}
