package app.core.emoji;

import app.core.WebPageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for fetching a web page's preview (the web cannot be had here). It holds the pages that
 * a test or a try gives it, by address, as their previews, and answers with the one at the address
 * asked; an address with no page gives null, as a page that cannot be loaded does.
 */
public class WebPreviewLoader {
    private static final WebPreviewLoader instance = new WebPreviewLoader();
    private final Map<String, WebPageInfo> pages = new HashMap<>();

    public static WebPreviewLoader getInstance() {
        return instance;
    }

    /** Puts a page on the web at the address: its title, description and thumbnail (image file bytes, or null). */
    public synchronized void putPage(String url, String title, String description, byte[] thumbnail) {
        WebPageInfo page = new WebPageInfo(url);
        page.title = title;
        page.description = description;
        page.thumbnail = thumbnail;
        pages.put(url, page);
    }

    /** Fetches the page's preview (blocks, as a network call does): null when no page is at the address. */
    public synchronized WebPageInfo fetch(String url) {
        return pages.get(url);
    }
}
