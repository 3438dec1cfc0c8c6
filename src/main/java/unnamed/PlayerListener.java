package unnamed;

/**
 * Told of every state change of a VideoPlayer.
 */
public interface PlayerListener {

    void onPlayerStateChanged(PlayerState state);
}
