/*
 * Runs the camera screen: a CameraUi drives capture and preview, and the gallery fragment from the
 * layout supplies its item list and adapter. On a fresh start it asks for storage and camera
 * permissions. On re-creation it rebuilds the captured media and the selection from the saved
 * Bundle instead. The camera is opened in onResume and released in onPause.
 */
package com.torvarix.camera;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import app.core.BaseActivity;
import app.core.camera.CameraUi;
import app.core.jid.ChatJid;
import app.core.media.MediaItem;
import app.core.system.PermissionsHelper;

import com.torvarix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera screen, opened for the chat of the optional extra "jid": the camera's controls over the gallery. */
public class CameraActivity extends BaseActivity implements CameraUi.Provider {
    private CameraUi cameraUi;
    private CameraMediaPickerFragment gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        // The layout must declare this fragment, because its items are read on the next line.
        gallery = (CameraMediaPickerFragment) getSupportFragmentManager().findFragmentById(R.id.gallery);
        cameraUi = new CameraUi(this, gallery.items);
        cameraUi.chatJid = ChatJid.fromString(getIntent().getStringExtra("jid"));
        findViewById(R.id.shutter).setOnClickListener(view -> cameraUi.takePicture(gallery));
        // Passes a copy, so the preview works on a snapshot rather than the live selection set.
        findViewById(R.id.select_multiple).setOnClickListener(view -> cameraUi.openPreview(new ArrayList<>(cameraUi.selectedUris), null, gallery));
        // Permissions are requested only on a fresh start, not again after re-creation.
        if (savedInstanceState == null) {
            List<String> permissions = new ArrayList<>(Arrays.asList(PermissionsHelper.storagePermissions()));
            permissions.add(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 0);
        } else {
            // Only uris were saved, so each item is rebuilt with the uri's path as its file path.
            for (Uri uri : savedInstanceState.<Uri>getParcelableArrayList("captures")) {
                cameraUi.capturedMedia.add(new MediaItem(uri, uri.getPath()));
            }
            cameraUi.selectedUris.addAll(savedInstanceState.getParcelableArrayList("selected"));
            // The selection flag is not part of the restored set, so it is derived from whether
            // the set is empty.
            cameraUi.setHasSelection(!cameraUi.selectedUris.isEmpty());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Uri> captures = new ArrayList<>();
        for (MediaItem item : cameraUi.capturedMedia) {
            captures.add(item.getUri());
        }
        outState.putParcelableArrayList("captures", captures);
        outState.putParcelableArrayList("selected", new ArrayList<>(cameraUi.selectedUris));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reassigned on every start so CameraUi uses whatever adapter the gallery holds at that
        // point.
        cameraUi.mediaAdapter = gallery.galleryAdapter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is held only while the screen is resumed and is released again in onPause.
        cameraUi.resumeCamera(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraUi.releaseCamera();
    }

    @Override
    public CameraUi getCameraUi() {
        return cameraUi;
    }
}
