package app.core;

import app.core.message.MessageRow;

import java.util.List;

/** What the gallery tabs ask of the screen that holds them. */
public interface MediaGalleryHost {
    /** @return the search text; "" for none. */
    String getSearchQuery();

    /** @return the words of the search text, to be highlighted. */
    List<String> getSearchTerms();

    /**
     * Whether the message is in the current selection, so the tabs can mark it.
     */
    boolean isSelected(MessageRow message);
}
