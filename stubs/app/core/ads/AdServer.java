package app.core.ads;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the ad server (an ad service is not rebuilt). It supplies what the app asks of it, the
 * images that a test or a try put at their addresses, and keeps what the app sends it: the ads shown
 * (impressions), the ads hidden and the ads reported with their reasons.
 */
public class AdServer {
    private static final AdServer instance = new AdServer();
    private final Map<String, byte[]> images = new HashMap<>();
    public final List<String> shownAds = new ArrayList<>();
    public final List<String> hiddenAds = new ArrayList<>();
    public final Map<String, String> reportedAds = new LinkedHashMap<>();

    public static AdServer getInstance() {
        return instance;
    }

    /** Puts an image file (an advertiser's picture, an ad's image) at the address. */
    public synchronized void putImage(String url, byte[] bytes) {
        images.put(url, bytes);
    }

    /** Downloads the image file at the address; none there fails as a download does. */
    public synchronized byte[] download(String url) throws IOException {
        byte[] bytes = images.get(url);
        if (bytes == null) {
            throw new IOException("Not found: " + url);
        }
        return bytes;
    }

    public synchronized void onAdShown(String adId) {
        shownAds.add(adId);
    }

    public synchronized void hideAd(String adId) {
        hiddenAds.add(adId);
    }

    public synchronized void reportAd(String adId, String reason) {
        reportedAds.put(adId, reason);
    }
}
