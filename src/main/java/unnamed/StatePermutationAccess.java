package unnamed;

/**
 * Constructor tag that a caller hands in to build its transform.
 */
public final class StatePermutationAccess {
}
