package app.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.core.message.types.DocumentMessage;
import app.core.system.locale.SettingsStore;

import com.torvarix.R;

/** How a document row shows its document. */
public final class DocumentDisplay {
    private DocumentDisplay() {
    }

    /** A PDF's icon, or the icon of any other document. */
    public static Drawable getIcon(Context context, DocumentMessage message) {
        // Exact match only: "application/PDF" or a null type gets the plain document icon.
        return ContextCompat.getDrawable(context, "application/pdf".equals(message.mimeType) ? R.drawable.ic_document_pdf : R.drawable.ic_document);
    }

    /** The page count ("3 pages"). */
    public static String getInfoText(SettingsStore strings, DocumentMessage message) {
        // The page count both picks the plural form and fills its placeholder.
        return strings.getQuantityString(R.plurals.document_pages, message.pageCount, message.pageCount);
    }
}
