/*
 * Image kind of status ad, whose address is the content that StatusAdInfo parcels and restores as
 * IMAGE.
 */
package app.core.ads;

/** An image ad: the image's address. */
public class ImageAdInfo extends StatusAdInfo {
    public final String imageUrl;

    public ImageAdInfo(String id, Advertiser advertiser, String imageUrl) {
        super(id, advertiser);
        this.imageUrl = imageUrl;
    }

    @Override
    protected String getContent() {
        return imageUrl;
    }
}
