package unnamed;

/**
 * The ad formats this code serves.
 */
public enum AdFormat {
    NATIVE, VIDEO
}
