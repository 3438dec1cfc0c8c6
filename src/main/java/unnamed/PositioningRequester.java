package unnamed;

import com.adclient.android.sdk.nativeads.AdClientNativeAdPositioning;
import com.adclient.android.sdk.type.ParamsType;

import java.util.HashMap;

/**
 * Asks for the positions at which ads go in a feed; the answer comes to the callback.
 */
public interface PositioningRequester {

    void requestPositioning(HashMap<ParamsType, Object> requestParameters, PositioningCallback callback);

    interface PositioningCallback {
        void onPositioned(AdClientNativeAdPositioning.ClientPositioning positioning);
    }
}
