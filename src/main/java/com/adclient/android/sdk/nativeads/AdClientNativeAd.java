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

    // a: sends the impression beacons.
    public void a(Context context) {
        BeaconSynchronizer.sendImpressionBeacons(context, sid, beaconData);
    }

    // b: sends the click beacons.
    public void b(Context context) {
        BeaconSynchronizer.sendClickBeacons(context, sid, beaconData);
    }

    // a: sends the no-impression beacons after a failure; with isSync only logs it.
    public void a(Context context, int code, String message, String details, boolean isSync) {
        AdClientLog.d("AdClientSDK", "(" + sid + ") No impression, code " + code + ": " + message + (details == null ? "" : " " + details));
        if (!isSync) {
            BeaconSynchronizer.sendNoImpressionBeacons(context, sid, beaconData);
        }
    }

    // a: sends the ad-opportunity beacons of a load; with isSync only logs it.
    public void a(Context context, String details, boolean isSync) {
        AdClientLog.d("AdClientSDK", "(" + sid + ") Ad opportunity" + (details == null ? "" : " " + details));
        if (!isSync) {
            BeaconSynchronizer.sendAdOpportunityBeacons(context, sid, beaconData);
        }
    }
}
