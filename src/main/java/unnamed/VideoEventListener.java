/*
 * Extends the media controller callback with stop and error events.
 */
package unnamed;

import com.adclient.android.sdk.nativeads.ClientMediaControllerCallback;

public interface VideoEventListener extends ClientMediaControllerCallback {

    void onVideoStop();

    void onVideoError();
}
