package unnamed;

/**
 * Represents a MediaFile with a type and a url
 */
public abstract class MediaFile {

    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_IMAGE = 0;

    /**
     * The media type associated with the mediaFile.
     * Can only be one of {@link #MEDIA_TYPE_IMAGE} and {@link #MEDIA_TYPE_VIDEO}
     */
    private int type;

    /**
     * The MediaFile url
     */
    private String url;

    protected MediaFile(int type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * The type associated with the MediaFile
     */
    public int getType() {
        return type;
    }

    /**
     * The MediaFile url
     */
    public String getUrl() {
        return url;
    }
}
