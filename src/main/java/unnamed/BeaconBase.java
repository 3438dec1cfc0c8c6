package unnamed;

import android.content.Context;

import com.adclient.android.sdk.util.AdClientLog;
import com.adclient.android.sdk.util.UserAgentUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends beacons: one HTTP GET to each URL of a type, on a thread of its own.
 */
public class BeaconBase {

    /**
     * Returns at once; the requests run on a new thread. A failed request is logged and the
     * remaining URLs are still requested.
     */
    protected static void startSynchronization(Context context, final String sid, BeaconData data, final BeaconSyncType type) {
        final List<String> urls = data.getBeacons(type);
        final String userAgent = UserAgentUtil.getUserAgent(context, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestProperty("User-Agent", userAgent);
                        try {
                            AdClientLog.d("AdClientSDK", "(" + sid + ") " + type + " " + url + " answered " + connection.getResponseCode());
                        } finally {
                            connection.disconnect();
                        }
                    } catch (IOException | RuntimeException e) {
                        AdClientLog.e("AdClientSDK", "(" + sid + ") " + type + " " + url + " failed", e);
                    }
                }
            }
        }, "BeaconSynchronization").start();
    }
}
