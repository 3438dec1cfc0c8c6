package unnamed;

/**
 * A transform that mixes the state it was built on in place.
 */
public interface BlockTransform {

    void permute(byte[] input, byte[] output);
}
