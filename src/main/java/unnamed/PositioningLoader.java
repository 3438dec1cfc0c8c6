/*
 * Answers each positioning request with one fixed client positioning, taken through the
 * positioning class's clone at construction. The request parameters are not read. The callback is
 * posted to a Handler bound to the constructing thread's looper, so it runs later on that thread
 * rather than inside requestPositioning.
 */
package unnamed;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.adclient.android.sdk.nativeads.AdClientNativeAdPositioning;
import com.adclient.android.sdk.type.ParamsType;

import java.util.HashMap;

public class PositioningLoader implements PositioningRequester {
    @NonNull
    private final AdClientNativeAdPositioning.ClientPositioning positioning;
    @NonNull
    private final Handler handler;

    public PositioningLoader(@NonNull AdClientNativeAdPositioning.ClientPositioning positioning) {
        handler = new Handler();
        this.positioning = AdClientNativeAdPositioning.clone(positioning);
    }

    @Override
    public void requestPositioning(@NonNull HashMap<ParamsType, Object> requestParameters, @NonNull final PositioningCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPositioned(positioning);
            }
        });
    }
}
