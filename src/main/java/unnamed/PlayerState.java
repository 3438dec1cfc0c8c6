package unnamed;

/**
 * The states a VideoPlayer goes through.
 */
public enum PlayerState {
    IDLE, PREPARING, PREPARED, BUFFERING, STARTING, STARTED, PAUSING, PAUSED, ENDED, ERROR
}
