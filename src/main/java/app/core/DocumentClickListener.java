/*
 * Click handler for a documents-gallery row: in selection mode the tap toggles the row's message
 * in the gallery's selection. Otherwise the message's file opens through a view intent, and a
 * short toast says it cannot be opened when there is no file or no app takes it.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.message.types.DocumentMessage;

import com.torvarix.DocumentsGalleryFragment;
import com.torvarix.MediaGallery;
import com.torvarix.R;

import java.io.File;

/** Tap on a document: in selection mode it toggles it; else its file opens in another app. */
public class DocumentClickListener implements View.OnClickListener {
    private final DocumentsGalleryFragment.DocumentViewHolder holder;

    public DocumentClickListener(DocumentsGalleryFragment.DocumentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        MediaGallery gallery = (MediaGallery) view.getContext();
        DocumentMessage message = holder.message;
        if (gallery.isInSelectionMode()) {
            gallery.toggleSelection(message);
            return;
        }
        File file = message.mediaData.file;
        if (file != null) {
            try {
                // The file goes out as a FileProvider content URI with read permission granted, so
                // the receiving app can read it without access to the file path.
                gallery.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(gallery, MediaGallery.FILE_AUTHORITY, file), message.mimeType)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                return;
            } catch (ActivityNotFoundException e) {
                // no app opens this type: said below
            }
        }
        Toast.makeText(gallery, R.string.cannot_open_document, Toast.LENGTH_SHORT).show();
    }
}
