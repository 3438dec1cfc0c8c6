package unnamed;

/**
 * This class maintains various video state. It depends on the video events and keeps its
 * state up to date based on those events.
 */
public abstract class VideoStateTracker implements VideoEventListener {

    private boolean hasStarted;
    private boolean isPlaying;
    private boolean isPaused;
    private boolean isCompleted;
    private boolean hasFailed;
    private boolean resumed;
    private boolean fullscreen;

    protected VideoStateTracker() {}

    /**
     * Returns every flag, fullscreen included, to its state at construction.
     */
    public void reset() {
        hasStarted = false;
        isPlaying = false;
        isPaused = false;
        resumed = false;
        isCompleted = false;
        hasFailed = false;
        fullscreen = false;
    }

    /**
     * Has the video been started.
     * @return True if started and also true if the video is completed
     */
    public boolean isStarted() {
        return hasStarted;
    }

    /**
     * @return True if video has started and not paused. False if the video has been paused or completed
     */
    public boolean isActivelyPlaying() {
        return hasStarted && isPlaying;
    }

    /**
     * @return True if playback was resumed after a pause.
     */
    public boolean isResumed() {
        return resumed;
    }

    /**
     * @return True if the video has both started and finished.
     */
    public boolean isFinished() {
        return hasStarted && isCompleted;
    }

    public boolean hasError() {
        return hasFailed;
    }

    @Override
    public void onVideoStart() {
        // A fresh start clears resumed, whereas onVideoPlay sets it when coming from a pause.
        hasStarted = true;
        isPlaying = true;
        isPaused = false;
        resumed = false;
        isCompleted = false;
        hasFailed = false;
    }

    @Override
    public void onVideoPlay() {
        // resumed is set only by a play that follows a pause. It then stays set through later
        // pauses and plays until start, completion, error or reset.
        if (isPaused) {
            resumed = true;
        }
        hasStarted = true;
        isPlaying = true;
        isPaused = false;
        isCompleted = false;
        hasFailed = false;
    }

    /**
     * The position is ignored; only the transition to playing is recorded.
     */
    public void onPlayWithPosition(int position) {
        onVideoPlay();
    }

    @Override
    public void onVideoPause() {
        hasStarted = true;
        isPlaying = false;
        isPaused = true;
        isCompleted = false;
        hasFailed = false;
    }

    public void onPauseWithPosition(int position) {
        onVideoPause();
    }

    @Override
    public void onVideoCompleted() {
        hasStarted = true;
        isPlaying = false;
        isPaused = false;
        resumed = false;
        isCompleted = true;
        hasFailed = false;
    }

    @Override
    public void onEnterFullscreen() {
        fullscreen = true;
    }

    @Override
    public void onExitFullscreen() {
        fullscreen = false;
    }

    @Override
    public void onVideoError() {
        // An error also clears hasStarted, so isStarted and isFinished return false afterwards.
        // fullscreen is left unchanged.
        hasStarted = false;
        isPlaying = false;
        isPaused = false;
        resumed = false;
        isCompleted = false;
        hasFailed = true;
    }

}
