/*
 * Funnels impression, click, no-impression and ad-opportunity beacon requests into one private
 * sendBeacons, which passes the data and a matching sync type to the inherited
 * startSynchronization. Every method is static and synchronized on the class, so requests run one
 * at a time. A null context or null beacon data is dropped silently, and an exception while
 * starting is logged, not thrown.
 */
package unnamed;

import android.content.Context;

import com.adclient.android.sdk.util.AdClientLog;

public class BeaconSynchronizer extends BeaconBase {

    public synchronized static void sendImpressionBeacons(final Context context, String sid, final BeaconData beaconData) {
        sendBeacons(context, sid, beaconData, BeaconSyncType.IMPRESSION_BEACONS_SYNCHRONIZATION);
    }

    public synchronized static void sendClickBeacons(final Context context, String sid, final BeaconData beaconData) {
        sendBeacons(context, sid, beaconData, BeaconSyncType.CLICK_BEACONS_SYNCHRONIZATION);
    }

    public synchronized static void sendNoImpressionBeacons(final Context context, String sid, final BeaconData beaconData) {
        sendBeacons(context, sid, beaconData, BeaconSyncType.NO_IMPRESSION_BEACONS_SYNCHRONIZATION);
    }

    public synchronized static void sendAdOpportunityBeacons(final Context context, String sid, final BeaconData beaconData) {
        sendBeacons(context, sid, beaconData, BeaconSyncType.AD_OPPORTUNITY_BEACONS_SYNCHRONIZATION);
    }

    private synchronized static void sendBeacons(final Context context, String sid, final BeaconData beaconData, BeaconSyncType requestType) {

        if (context == null) return;

        if (beaconData == null) return;

        try {
            startSynchronization(context, sid, beaconData, requestType);

            // Reached only when startSynchronization returned normally, so these debug lines mark
            // starts that did not throw.
            AdClientLog.d("AdClientSDK",  "Synchronization started...", null);
            AdClientLog.d("AdClientSDK",  "Synchronization data : " + beaconData);

        } catch (Exception ex) {
            AdClientLog.e("AdClientSDK",  "Error while requesting impression beacons synchronization.", ex);
        }
    }

}
