/*
 * Checks that PositioningLoader gives its callback the positioning as it was at construction, and
 * only after the main looper runs, not inside requestPositioning itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adclient.android.sdk.nativeads.AdClientNativeAdPositioning;
import com.adclient.android.sdk.type.ParamsType;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositioningLoaderTest {

    /**
     * Set only by the callback, so while it is still null the delivery is known to be posted
     * rather than synchronous.
     */
    private AdClientNativeAdPositioning.ClientPositioning served;

    @Test
    public void servesAnUnchangedCopyLaterOnTheLooper() {
        AdClientNativeAdPositioning.ClientPositioning positioning = new AdClientNativeAdPositioning.ClientPositioning();
        positioning.addFixedPosition(1).addFixedPosition(5);
        PositioningLoader loader = new PositioningLoader(positioning);
        // This is added after the loader is built, so the final assert expecting only 1 and 5
        // shows the loader holds a copy, not the live object.
        positioning.addFixedPosition(9);

        loader.requestPositioning(new HashMap<ParamsType, Object>(), new PositioningRequester.PositioningCallback() {
            @Override
            public void onPositioned(AdClientNativeAdPositioning.ClientPositioning result) {
                served = result;
            }
        });
        assertNull(served);
        // Runs the pending main-looper tasks, and that is when the callback fires.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(1, 5), served.getFixedPositions());
    }
}
