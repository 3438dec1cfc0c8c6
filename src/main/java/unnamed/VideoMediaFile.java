package unnamed;

/**
 * Represents a Video MediaFile
 */
public class VideoMediaFile extends MediaFile {

    /**
     * The width of the MediaFile
     */
    private int width;

    /**
     * The height of the MediaFile
     */
    private int height;

    public VideoMediaFile(String url, int width, int height) {
        super(MEDIA_TYPE_VIDEO, url);

        this.width = width;
        this.height = height;
    }
}
