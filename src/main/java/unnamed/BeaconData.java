package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One ad's beacon URLs, kept by BeaconSyncType in the order they were added.
 */
public class BeaconData {

    private final Map<BeaconSyncType, List<String>> beacons = new EnumMap<BeaconSyncType, List<String>>(BeaconSyncType.class);

    public synchronized void addBeacon(BeaconSyncType type, String url) {
        List<String> urls = beacons.get(type);
        if (urls == null) {
            urls = new ArrayList<String>();
            beacons.put(type, urls);
        }
        urls.add(url);
    }

    /**
     * A copy of the URLs of that type, empty when there are none.
     */
    public synchronized List<String> getBeacons(BeaconSyncType type) {
        List<String> urls = beacons.get(type);
        return urls == null ? Collections.<String>emptyList() : new ArrayList<String>(urls);
    }

    @Override
    public synchronized String toString() {
        return "BeaconData" + beacons;
    }
}
