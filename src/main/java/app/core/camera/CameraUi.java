package app.core.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.jid.ChatJid;
import app.core.media.MediaItem;
import app.core.media.SelectionStore;
import app.core.system.PermissionsHelper;
import app.core.util.Log;

import com.torvarix.R;
import com.torvarix.gallerypicker.MediaPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The camera screen's controller: the device's camera (Android's Camera), the pictures taken and
 * the media selected there, and the preview it opens for them.
 */
public class CameraUi {
    /** The screen that holds a camera. */
    public interface Provider {
        CameraUi getCameraUi();
    }

    public final Activity activity;
    /** The pictures taken here, newest first: the gallery lists them ahead of the device's media. */
    public final List<MediaItem> capturedMedia;
    /** The selection that the preview gave back; empty when nothing is selected. */
    public final Set<Uri> selectedUris = new LinkedHashSet<>();
    /** The gallery's adapter, which shows the captured media. */
    public RecyclerView.Adapter<?> mediaAdapter;
    /** The chat the camera was opened for: the preview's recipient. */
    public ChatJid chatJid;
    public ArrayList<Uri> sharedUris;
    public final SelectionStore mediaSelection = new SelectionStore();
    public boolean selectionRestored;
    private Camera camera;

    public CameraUi(Activity activity, List<MediaItem> capturedMedia) {
        this.activity = activity;
        this.capturedMedia = capturedMedia;
    }

    /** Opens the camera when the app may use it, and starts its preview. */
    public void resumeCamera(boolean startPreview) {
        // Permission is checked on each resume while no camera is held, so a grant made in the
        // meantime takes effect. Camera.open() returns null when the device has no back-facing
        // camera.
        if (camera == null && PermissionsHelper.getInstance().checkPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            camera = Camera.open();
        }
        // Without a camera, because of no permission or no device, nothing starts.
        if (camera != null && startPreview) {
            camera.startPreview();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The camera must be released before it can be opened again, here or by another app.
            camera.release();
            // Cleared so that the next resume opens the camera anew.
            camera = null;
        }
    }

    /** Takes a picture into the app's pictures folder and opens it in the preview for the gallery fragment. */
    public void takePicture(Fragment gallery) {
        // Without an open camera, no picture is taken and no callback ever comes.
        if (camera == null) {
            return;
        }
        // Android stops the preview after a picture is taken, and it restarts only through
        // resumeCamera.
        camera.takePicture(null, null, (data, device) -> {
            try {
                // createTempFile adds a unique part between the prefix and suffix, so pictures
                // never overwrite each other.
                File file = File.createTempFile("IMG_", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                MediaItem item = new MediaItem(Uri.fromFile(file), file.getPath());
                // Inserting at index 0 keeps the list newest first.
                capturedMedia.add(0, item);
                mediaAdapter.notifyDataSetChanged();
                // A mutable ArrayList is needed because the preview intent takes one.
                openPreview(new ArrayList<>(Collections.singletonList(item.getUri())), null, gallery);
            } catch (IOException e) {
                Log.e("cameraui/cannot-save-picture", e);
            }
        });
    }

    /** Opens the media in the preview screen, which answers the fragment as request 1. */
    @SuppressWarnings("unchecked")
    public void openPreview(ArrayList<Uri> uris, List<Pair<View, String>> sharedElements, Fragment fragment) {
        ArrayList<String> jids = new ArrayList<>();
        // Without a chat, the preview gets an empty recipient list.
        if (chatJid != null) {
            jids.add(chatJid.getRawJid());
        }
        Intent intent = new Intent(activity, MediaPreviewActivity.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).putStringArrayListExtra("jids", jids);
        // Without shared elements there is no transition bundle, and the preview opens plainly.
        Bundle options = sharedElements == null ? null
                : ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElements.toArray(new Pair[0])).toBundle();
        // The result reaches the fragment's onActivityResult with request code 1.
        fragment.startActivityForResult(intent, 1, options);
    }

    /** The selected-media button shows while there is a selection. */
    public void setHasSelection(boolean hasSelection) {
        activity.findViewById(R.id.select_multiple).setVisibility(hasSelection ? View.VISIBLE : View.GONE);
    }

    /** The media went out: the camera screen closes. */
    public void onMediaSent() {
        // The caller sees RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
