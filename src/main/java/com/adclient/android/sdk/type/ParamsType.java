package com.adclient.android.sdk.type;

/**
 * The keys of an ad request's parameters.
 */
public enum ParamsType {
    AD_PLACEMENT_KEY, AD_FORMAT
}
