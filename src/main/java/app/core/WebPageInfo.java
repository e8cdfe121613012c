package app.core;

/** A web page's preview: its address, title, description and thumbnail. */
public class WebPageInfo {
    public final String url;
    public String canonicalUrl;
    public String title;
    public String description;
    /** The thumbnail as image file bytes, or null. */
    public byte[] thumbnail;
    /** The page's media (a video, say), or null. */
    public Media media;

    public WebPageInfo(String url) {
        this.url = url;
    }

    /** @return whether the page has a title or a description to show. */
    public boolean hasContent() {
        // Empty strings count as missing, so a page with only a thumbnail or media has no content
        // here.
        return (title != null && !title.isEmpty()) || (description != null && !description.isEmpty());
    }

    /** A page's media. */
    public static class Media {
        public final int type;

        public Media(int type) {
            this.type = type;
        }
    }
}
