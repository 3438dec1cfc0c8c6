/*
 * Checks under Robolectric, which lets Bitmap and other Android classes run on the JVM, that
 * NativeAdData.clearAssets destroys the attached ad and recycles or drops every image bitmap. It
 * also checks that the media asset list and the text asset values stay as they were set, and that
 * position reads -1 afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.adclient.android.sdk.nativeads.AdClientNativeAd;
import com.adclient.android.sdk.nativeads.asset.AssetType;
import com.adclient.android.sdk.nativeads.asset.ImageAsset;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdDataTest {

    @Test
    public void clearAssetsDestroysTheAdAndDropsTheImagesButKeepsTheRest() {
        NativeAdData data = new NativeAdData();
        // The ad is given the beacon data object taken from this same NativeAdData before it is
        // attached with setNativeAd.
        AdClientNativeAd ad = new AdClientNativeAd("sid", data.getBeaconData());
        // The main bitmap gets its own variable so the test can check that it was recycled, not
        // only detached from its asset.
        Bitmap main = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageAsset mainImage = new ImageAsset("http://127.0.0.1/main.png", main);
        ImageAsset icon = new ImageAsset("http://127.0.0.1/icon.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        ImageAsset extra = new ImageAsset("http://127.0.0.1/extra.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        data.setNativeAd(ad);
        data.setMainImage(mainImage);
        data.setIconImage(icon);
        data.setImages(Arrays.asList(extra));
        data.setAssetList(Arrays.asList(new VideoMediaFile("http://127.0.0.1/v.mp4", 640, 360)));
        data.setAssetValues(Collections.singletonMap(AssetType.TITLE, "Title"));
        data.setMediaSource(AdFormat.VIDEO);

        // Called twice: the test expects the second call, made with the ad already gone and the
        // bitmaps null, to finish without throwing and to leave the same state.
        data.clearAssets();
        data.clearAssets();

        assertTrue(ad.isDestroyed());
        assertNull(data.getNativeAd());
        assertTrue(main.isRecycled());
        assertNull(mainImage.getBitmap());
        assertNull(icon.getBitmap());
        assertNull(extra.getBitmap());
        // The asset list and values were set above so that these asserts can show clearAssets
        // leaves them alone.
        assertEquals(MediaFile.MEDIA_TYPE_VIDEO, data.getAssetList().get(0).getType());
        assertEquals("http://127.0.0.1/v.mp4", data.getAssetList().get(0).getUrl());
        assertEquals("Title", data.getAssetValues().get(AssetType.TITLE));
        assertEquals(-1, data.getPosition());
    }
}
