/*
 * Fills search results by a substring match of the query against each emoji name; each key shows
 * the emoji and its name, and each value is the emoji itself.
 */
package com.torvarix.emoji.search;

import android.content.Context;
import android.util.AttributeSet;

import com.torvarix.EmojiPicker;

import app.core.emoji.SearchContainer;

import java.util.Map;

/** Searches the emoji by name; a pick hands on the emoji. */
public class EmojiSearchContainer extends SearchContainer {
    public EmojiSearchContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void search(String query, Map<String, String> results) {
        // EMOJI and NAMES are parallel arrays, so NAMES must be at least as long as EMOJI; the
        // match is case-sensitive, and an empty query matches every entry.
        for (int i = 0; i < EmojiPicker.EMOJI.length; i++) {
            if (EmojiPicker.NAMES[i].contains(query)) {
                results.put(EmojiPicker.EMOJI[i] + "  " + EmojiPicker.NAMES[i], EmojiPicker.EMOJI[i]);
            }
        }
    }
}
