package com.adclient.android.sdk.nativeads;

import android.content.Context;

import com.adclient.android.sdk.util.AdClientLog;

import unnamed.BeaconData;
import unnamed.BeaconSynchronizer;

/**
 * A native ad served by this library: its sid and beacon URLs. Its events go out as beacons.
 */
public class AdClientNativeAd extends NativeAd {

    private final String sid;
    private final BeaconData beaconData;

    public AdClientNativeAd(String sid, BeaconData beaconData) {
        this.sid = sid;
        this.beaconData = beaconData;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    // Sends the impression beacons.
    public void sendImpressionBeacons(Context context) {
        BeaconSynchronizer.sendImpressionBeacons(context, sid, beaconData);
    }

    // Sends the click beacons.
    public void sendClickBeacons(Context context) {
        BeaconSynchronizer.sendClickBeacons(context, sid, beaconData);
    }

    // Sends the no-impression beacons after a failure; with isSync only logs it.
    public void sendNoImpressionBeacons(Context context, int code, String message, String details, boolean isSync) {
        AdClientLog.d("AdClientSDK", "(" + sid + ") No impression, code " + code + ": " + message + (details == null ? "" : " " + details));
        if (!isSync) {
            BeaconSynchronizer.sendNoImpressionBeacons(context, sid, beaconData);
        }
    }

    // Sends the ad-opportunity beacons of a load; with isSync only logs it.
    public void sendAdOpportunityBeacons(Context context, String details, boolean isSync) {
        AdClientLog.d("AdClientSDK", "(" + sid + ") Ad opportunity" + (details == null ? "" : " " + details));
        if (!isSync) {
            BeaconSynchronizer.sendAdOpportunityBeacons(context, sid, beaconData);
        }
    }
}
