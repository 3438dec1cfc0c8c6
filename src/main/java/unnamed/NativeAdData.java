/*
 * Holds the data for one native ad as plain mutable fields: text and URLs, size, list position,
 * the raw JSON, the media source, an attached NativeAd, beacon data, image assets, video media
 * files and a map of asset values. Setters store the values they are given and getters return them
 * unchanged, so lists and maps are shared with the caller. Instances are made within the package
 * through the package-private constructor. clearAssets is the only method with behavior: it
 * releases the held image assets and the NativeAd.
 */
package unnamed;

import com.adclient.android.sdk.nativeads.NativeAd;
import com.adclient.android.sdk.nativeads.asset.AssetType;
import com.adclient.android.sdk.nativeads.asset.ImageAsset;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativeAdData {

    private String             iconUrl;
    private String             title;
    private String             description;
    private String             sponsor;
    private String             clickUrl;
    private String             trackingUrl;
    private String             advertiser;
    /**
     * Starts at -1 until setPosition is called.
     */
    private int                position = -1;
    private int                width;
    private int                height;
    private JSONObject         json;
    private AdFormat           mediaSource;
    private NativeAd nativeAd;

    /**
     * Starts as a fresh instance, so getBeaconData returns non-null unless setBeaconData is given
     * null.
     */
    private BeaconData         beaconData = new BeaconData();

    private ImageAsset         mainImage;
    private ImageAsset         iconImage;
    /**
     * Each image here is cleared by clearAssets, but the list itself is kept.
     */
    private List<ImageAsset>   images;
    /**
     * Neither this list nor assetValues is touched by clearAssets.
     */
    private List<VideoMediaFile> assetList;
    private Map<AssetType, String> assetValues;

    NativeAdData() {
    }

    /**
     * Clears the main, icon and listed images, then destroys the NativeAd. The image references
     * stay set, so calling this twice clears them again, while the NativeAd is nulled and
     * destroyed only once. Null fields and an empty or null list are skipped.
     */
    public void clearAssets() {
        if (mainImage != null) {
            mainImage.clear();
        }
        if (iconImage != null) {
            iconImage.clear();
        }
        if (images != null && images.size() > 0) {
            for (ImageAsset image : images) {
                image.clear();
            }
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public AdFormat getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(AdFormat mediaSource) {
        this.mediaSource = mediaSource;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public ImageAsset getMainImage() {
        return mainImage;
    }

    public void setMainImage(ImageAsset mainImage) {
        this.mainImage = mainImage;
    }

    public ImageAsset getIconImage() {
        return iconImage;
    }

    public void setIconImage(ImageAsset iconImage) {
        this.iconImage = iconImage;
    }

    public List<ImageAsset> getImages() {
        return images;
    }

    public void setImages(List<ImageAsset> images) {
        this.images = images;
    }

    public List<VideoMediaFile> getAssetList() {
        return assetList;
    }

    public void setAssetList(List<VideoMediaFile> assetList) {
        this.assetList = assetList;
    }

    public Map<AssetType, String> getAssetValues() {
        return assetValues;
    }

    public void setAssetValues(Map<AssetType, String> assetValues) {
        this.assetValues = assetValues;
    }

    public BeaconData getBeaconData() {
        return beaconData;
    }

    public void setBeaconData(BeaconData beaconData) {
        this.beaconData = beaconData;
    }

}
