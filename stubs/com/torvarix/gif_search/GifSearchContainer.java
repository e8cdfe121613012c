package com.torvarix.gif_search;

import android.content.Context;
import android.util.AttributeSet;

import app.core.emoji.SearchContainer;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the GIF search service (an outside service that cannot be had here), in the search
 * panel's view. It holds the GIFs that a test or a try gives it (title and address) and answers a
 * query with those whose title holds it; a pick hands on the GIF's address.
 */
public class GifSearchContainer extends SearchContainer {
    private static final Map<String, String> gifs = new LinkedHashMap<>();

    public GifSearchContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts a GIF in the service. */
    public static synchronized void addGif(String title, String url) {
        gifs.put(title, url);
    }

    @Override
    protected void search(String query, Map<String, String> results) {
        synchronized (GifSearchContainer.class) {
            for (Map.Entry<String, String> gif : gifs.entrySet()) {
                if (gif.getKey().toLowerCase(Locale.ROOT).contains(query)) {
                    results.put(gif.getKey(), gif.getValue());
                }
            }
        }
    }
}
