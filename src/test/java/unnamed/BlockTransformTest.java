/*
 * Checks three BlockTransform implementations against the public int fields of a zzbn state, which
 * they change in place. The byte arrays passed to permute are null or empty, and results are read
 * back from the state by reflection. The first test shows that each of the 32 bit positions is
 * mixed only with the same bit of other fields. The second shows that a transform keeps the state
 * it was built on and does not copy it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.android.gms.internal.ads.zzbn;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class BlockTransformTest {

    /**
     * A fresh transform is built for each state, so results depend only on the state.
     */
    private interface Factory {
        BlockTransform create(zzbn state);
    }

    private static final Factory[] FACTORIES = {
        new Factory() { public BlockTransform create(zzbn s) { return new BitslicedCipher(s, new AccessTag()); } },
        new Factory() { public BlockTransform create(zzbn s) { return new BitslicePermutation(s, new AccessMarker()); } },
        new Factory() { public BlockTransform create(zzbn s) { return new StatePermutation(s, new StatePermutationAccess()); } },
    };

    /**
     * getFields lists every public field, and read and state index into this one array, so values
     * line up with fields.
     */
    private static final Field[] FIELDS = zzbn.class.getFields();

    private static int[] read(zzbn state) throws Exception {
        int[] values = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = FIELDS[i].getInt(state);
        }
        return values;
    }

    private static zzbn state(int[] values, int mask) throws Exception {
        zzbn state = new zzbn();
        for (int i = 0; i < FIELDS.length; i++) {
            // Example: mask 1 << 3 = 8 keeps only bit 3 of each value; -1 keeps them all.
            FIELDS[i].setInt(state, values[i] & mask);
        }
        return state;
    }

    private static int[] random(long seed) {
        Random random = new Random(seed);
        int[] values = new int[FIELDS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = random.nextInt();
        }
        return values;
    }

    @Test
    public void eachBitLaneIsMixedOnItsOwnAndInPlace() throws Exception {
        int[] input = random(7);
        for (Factory factory : FACTORIES) {
            zzbn whole = state(input, -1);
            // Null arrays show that the result comes from the state alone.
            factory.create(whole).permute(null, null);
            int[] mixed = read(whole);
            // Rules out a transform that changes nothing, which would pass the lane check
            // trivially.
            assertNotEquals(Arrays.toString(input), Arrays.toString(mixed));
            for (int bit = 0; bit < 32; bit++) {
                int mask = 1 << bit;
                zzbn lane = state(input, mask);
                factory.create(lane).permute(new byte[0], new byte[0]);
                int[] laneResult = read(lane);
                for (int i = 0; i < mixed.length; i++) {
                    // Mixing one lane alone must give the whole result masked to that bit, so no
                    // bit leaks into another position.
                    assertEquals(FIELDS[i].getName() + " bit " + bit, mixed[i] & mask, laneResult[i]);
                }
            }
        }
    }

    @Test
    public void transformsBuiltOnOneStateShareIt() throws Exception {
        int[] input = random(11);
        for (Factory factory : FACTORIES) {
            zzbn shared = state(input, -1);
            factory.create(shared).permute(null, null);
            // Both transforms work on the same state object, so the second one runs on the first
            // one's output.
            factory.create(shared).permute(null, null);

            zzbn alone = state(input, -1);
            BlockTransform transform = factory.create(alone);
            transform.permute(null, null);
            int[] once = read(alone);
            transform.permute(null, null);

            // A second permute must change the state again, or the equality below would prove
            // nothing.
            assertNotEquals(Arrays.toString(once), Arrays.toString(read(alone)));
            assertEquals(Arrays.toString(read(alone)), Arrays.toString(read(shared)));
        }
    }
}
