package unnamed;

/**
 * The kinds of beacons an ad sends; BeaconData keeps its URLs under these.
 */
public enum BeaconSyncType {
    IMPRESSION_BEACONS_SYNCHRONIZATION,
    CLICK_BEACONS_SYNCHRONIZATION,
    NO_IMPRESSION_BEACONS_SYNCHRONIZATION,
    AD_OPPORTUNITY_BEACONS_SYNCHRONIZATION
}
