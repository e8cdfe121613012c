package app.core.preview;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvarix.R;

import app.core.system.locale.SettingsStore;

/** Fills a link preview row (web_page_preview) with a page's title, description, address and thumbnail. */
public final class WebPagePreviewBinder {
    private WebPagePreviewBinder() {
    }

    /**
     * The flags after the thumbnail (an invite link, a sent message's preview, the media type, a compact row) change
     * nothing in this row: it shows the same four parts for each.
     */
    public static void bind(View row, String title, String description, String url, byte[] thumbnail, boolean isInvite,
            boolean outgoing, Object unused, int mediaType, SettingsStore strings, boolean compact) {
        setText(row, R.id.title, title);
        setText(row, R.id.description, description);
        setText(row, R.id.url, url);
        // Each bind sets or clears the bitmap, so a reused row never keeps the previous page's
        // thumbnail.
        ImageView thumb = row.findViewById(R.id.thumb);
        thumb.setImageBitmap(thumbnail == null ? null : BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
        thumb.setVisibility(thumbnail == null ? View.GONE : View.VISIBLE);
    }

    private static void setText(View row, int id, String text) {
        TextView view = row.findViewById(id);
        view.setText(text);
        // A null or empty text hides its view, so the row closes up around the parts a page lacks.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
