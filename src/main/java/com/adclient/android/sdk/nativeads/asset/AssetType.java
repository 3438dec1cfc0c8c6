package com.adclient.android.sdk.nativeads.asset;

/**
 * The keys of a native ad's text values.
 */
public enum AssetType {
    TITLE, DESCRIPTION, SPONSOR, ADVERTISER, ICON_URL, CLICK_URL, TRACKING_URL
}
