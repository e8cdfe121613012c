package app.core.media;

/** The grid's view of one media item. */
public interface MediaItemView {
    /**
     * selected says whether the view shows the item as picked.
     */
    void bind(MediaItem item, boolean selected);

    MediaItem getMediaItem();
}
