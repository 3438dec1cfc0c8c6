/*
 * Robolectric tests that send beacons through AdEventReporter and BeaconSynchronizer to a local
 * BeaconServer and read back each request's method, path and User-Agent. setUp gives every beacon
 * type its own path, so the path shows which type was sent. Because server.next returns requests
 * in arrival order and waits up to five seconds, each assertion also shows that nothing else was
 * sent before it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.adclient.android.sdk.nativeads.AdClientNativeAd;
import com.adclient.android.sdk.util.UserAgentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BeaconServer server;
    private BeaconData data;
    private String agent;

    @Before
    public void setUp() throws Exception {
        server = new BeaconServer();
        // Beacons are expected to carry exactly this User-Agent string in their header.
        agent = UserAgentUtil.getUserAgent(context, true);
        data = new BeaconData();
        data.addBeacon(BeaconSyncType.IMPRESSION_BEACONS_SYNCHRONIZATION, server.url("/impression"));
        data.addBeacon(BeaconSyncType.CLICK_BEACONS_SYNCHRONIZATION, server.url("/click"));
        data.addBeacon(BeaconSyncType.NO_IMPRESSION_BEACONS_SYNCHRONIZATION, server.url("/no-impression"));
        data.addBeacon(BeaconSyncType.AD_OPPORTUNITY_BEACONS_SYNCHRONIZATION, server.url("/opportunity"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void reporterSendsEachEventsOwnBeaconsOnly() throws Exception {
        // The braces make an anonymous subclass, built for the native ad format.
        AdEventReporter reporter = new AdEventReporter(AdFormat.NATIVE) { };
        AdClientNativeAd ad = new AdClientNativeAd("sid-1", data);

        // Each reporter call is checked against its own single beacon type, one request per call.
        reporter.reportSuccess(context, ad);
        assertEquals("GET /impression " + agent, server.next());
        reporter.reportClick(context, ad);
        assertEquals("GET /click " + agent, server.next());
        reporter.reportFailure(context, ad);
        assertEquals("GET /no-impression " + agent, server.next());
        reporter.syncLoad(context, ad, false);
        assertEquals("GET /opportunity " + agent, server.next());

        // Sync-only success, load with isSync, no context and a destroyed ad send nothing: the
        // next request the server sees is the click sent afterwards.
        reporter.reportSuccessWithSync(context, ad, true);
        reporter.syncLoad(context, ad, true);
        reporter.reportSuccess(null, ad);
        reporter.reportSuccess(context, null);
        // Built on the same data as ad, so only destroy can account for its silence.
        AdClientNativeAd destroyed = new AdClientNativeAd("sid-2", data);
        destroyed.destroy();
        reporter.reportSuccess(context, destroyed);
        reporter.reportClick(context, destroyed);
        reporter.reportFailure(context, destroyed);
        reporter.reportClick(context, ad);
        assertEquals("GET /click " + agent, server.next());
    }

    @Test
    public void synchronizerRequestsEveryUrlOfItsTypeAndGoesOnAfterAFailure() throws Exception {
        BeaconData beacons = new BeaconData();
        beacons.addBeacon(BeaconSyncType.IMPRESSION_BEACONS_SYNCHRONIZATION, server.url("/first"));
        // Port 1 refuses the connection and the next entry cannot be parsed as a url; /last
        // arrives only if the synchronizer keeps going after both.
        beacons.addBeacon(BeaconSyncType.IMPRESSION_BEACONS_SYNCHRONIZATION, "http://127.0.0.1:1/refused");
        beacons.addBeacon(BeaconSyncType.IMPRESSION_BEACONS_SYNCHRONIZATION, "not a url");
        beacons.addBeacon(BeaconSyncType.IMPRESSION_BEACONS_SYNCHRONIZATION, server.url("/last"));

        // Null data sends nothing, so the first request seen must be /first.
        BeaconSynchronizer.sendNoImpressionBeacons(context, "sid", null);
        BeaconSynchronizer.sendImpressionBeacons(context, "sid", beacons);
        assertEquals("GET /first " + agent, server.next());
        assertEquals("GET /last " + agent, server.next());

        // beacons holds no click urls, so the next request must be the opportunity beacon sent
        // afterwards.
        BeaconSynchronizer.sendClickBeacons(context, "sid", beacons);
        BeaconSynchronizer.sendAdOpportunityBeacons(context, "sid", data);
        assertEquals("GET /opportunity " + agent, server.next());
        BeaconSynchronizer.sendNoImpressionBeacons(context, "sid", data);
        assertEquals("GET /no-impression " + agent, server.next());
    }
}
