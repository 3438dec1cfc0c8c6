/*
 * Turns the outcome of a native ad for one AdFormat into beacon calls on an AdClientNativeAd.
 * Success sends impression beacons, failure sends no-impression beacons with a message, a click
 * sends click beacons, and a load sync sends ad-opportunity beacons. Every public entry first
 * drops the call with a warning when the ad is null or destroyed or the context is null, so no
 * beacon is sent for a torn-down ad. The format given at construction is used only to label log
 * lines.
 */
package unnamed;

import android.content.Context;

import com.adclient.android.sdk.nativeads.AdClientNativeAd;
import com.adclient.android.sdk.util.AdClientLog;

public abstract class AdEventReporter {

    /**
     * Must be non-null once any guard passes, because its name() is read for the log prefix.
     */
    private final AdFormat source;

    public AdEventReporter(AdFormat source) {
        this.source = source;
    }

    public void reportSuccess(Context context, AdClientNativeAd ad) {
        reportSuccessWithSync(context, ad, false);
    }

    public void reportSuccessWithSync(Context context, AdClientNativeAd ad, boolean isSync) {
        if (ad == null ||
                ad.isDestroyed() ||
                context == null) {
            AdClientLog.w("AdClientSDK", "No source ad found. Aborting impression synchronization", null);
            return;
        }

        AdClientLog.d("AdClientSDK", "(" + source.name() + ")Successful ad request...");

        // With isSync true the success is only logged and no impression beacon is sent;
        // reportSuccess always takes the sending path.
        if (!isSync) {
            informServerOfSuccess(context, ad);
        }

    }

    private void informServerOfSuccess(Context context, AdClientNativeAd ad) {
        ad.sendImpressionBeacons(context);
        AdClientLog.d("AdClientSDK", "(" + source.name() + ")Informing server for successful...");
    }

    public void syncLoad(Context context, AdClientNativeAd ad, boolean isSync) {
        if (ad == null ||
                ad.isDestroyed() ||
                context == null) {
            AdClientLog.w("AdClientSDK", "No source ad found. Aborting loading synchronization", null);
            return;
        }

        // isSync is passed on unchanged; this path only checks the guard and does not log success
        // or failure.
        ad.sendAdOpportunityBeacons(context, null, isSync);
    }

    public void reportFailure(Context context, AdClientNativeAd ad) {
        reportFailureWithMessage(context, ad, null);
    }

    public void reportFailureWithMessage(Context context, AdClientNativeAd ad, String message) {
        if (ad == null ||
                ad.isDestroyed() ||
                context == null) {
            AdClientLog.w("AdClientSDK", "No source ad found. ", null);
            return;
        }

        // A null message, as reportFailure always passes, falls back to a default, so the error
        // log and the beacon both carry text.
        if (message == null) {
            message = "Failed to receive Ad";
        }

        AdClientLog.e("AdClientSDK", message, null);
        AdClientLog.d("AdClientSDK", "(" + source.name() + ")Informing server for unsuccessful request");

        ad.sendNoImpressionBeacons(context, 6, message, null, false);
    }

    public void reportClick(Context context, AdClientNativeAd ad) {
        if (ad == null ||
                ad.isDestroyed() ||
                context == null) {
            AdClientLog.w("AdClientSDK", "No source ad found. Aborting click synchronization", null);
            return;
        }
        ad.sendClickBeacons(context);
    }
}
