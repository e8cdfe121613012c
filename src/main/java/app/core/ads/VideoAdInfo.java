/*
 * Video kind of status ad, whose address is the content that StatusAdInfo parcels and restores as
 * VIDEO.
 */
package app.core.ads;

/** A video ad: the video's address. */
public class VideoAdInfo extends StatusAdInfo {
    public final String videoUrl;

    public VideoAdInfo(String id, Advertiser advertiser, String videoUrl) {
        super(id, advertiser);
        this.videoUrl = videoUrl;
    }

    @Override
    protected String getContent() {
        return videoUrl;
    }
}
