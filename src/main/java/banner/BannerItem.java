package banner;

/**
 * One page of a banner: an image URL and a title.
 */
public class BannerItem {
    private final String imageUrl;
    private final String title;

    public BannerItem(String imageUrl, String title) {
        this.imageUrl = imageUrl;
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
