/*
 * Robolectric tests for the gallery fragment inside CameraActivity and for how CameraLayout places
 * its controls in portrait and landscape. MediaRows is registered under MediaStore.AUTHORITY and
 * answers queries from an in-memory SQLite table, and media() fills it with a row for each file it
 * creates. start() builds the activity with an optional jid, and recreated() refreshes the
 * activity and gallery fields. After controller.recreate() a test has to call recreated() again,
 * as the old fields still point at the destroyed screen. answer() takes the next screen started
 * for a result, checks that it is MediaPreviewActivity and feeds a result back. AsyncTasks run
 * inline on the calling thread, set up in setUp.
 */
package com.torvarix.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.torvarix.Conversation;
import com.torvarix.R;
import com.torvarix.gallerypicker.MediaPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The camera screen's gallery and layout, each job from the camera screen's start. */
@RunWith(RobolectricTestRunner.class)
public class CameraGalleryTest {
    /** The device's media store (Robolectric has none): the rows a test inserts, queried by SQL. */
    public static class MediaRows extends ContentProvider {
        /**
         * A null path creates an in-memory database, one per provider instance, which starts
         * empty.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The columns are the ones media() fills; in the tests, rows with media_type 1 or 3
            // are listed and a row with 0 is not.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored: every query reads the one table, passing projection, selection,
            // arguments and sort order straight through.
            return db.query("files", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI is the given one with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private CameraActivity activity;
    private CameraMediaPickerFragment gallery;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so gallery loads finish within the call that
        // starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // Every test starts with camera and media read permissions; one test denies the image
        // permission again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** A file in the pictures folder and its media store row, as the media scanner adds it. */
    private static Uri media(String name, int type, long added) throws Exception {
        // Creates an empty file in the public pictures folder; the returned file URI is what the
        // tests compare with the gallery items.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("media_type", type);
        values.put("date_added", added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return Uri.fromFile(file);
    }

    private ActivityController<CameraActivity> start(String jid) {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("jid", jid)).setup();
        // Idles and captures the fragment, so every test starts from a screen that has finished
        // loading.
        recreated(controller);
        return controller;
    }

    /** The screen after its start or its recreation (a rotation). */
    private void recreated(ActivityController<CameraActivity> controller) {
        // Runs posted work so the gallery has loaded before the fields are read.
        shadowOf(getMainLooper()).idle();
        activity = controller.get();
        gallery = (CameraMediaPickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery);
    }

    private Uri item(int position) {
        return gallery.mediaCursor.getItem(position).getUri();
    }

    private View cell(int position) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        // Idling lays out the grid; findViewHolderForAdapterPosition gives null for a position
        // that is not laid out.
        shadowOf(getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent answer(int result, Intent data) {
        // Consumes the next started-for-result request and returns its intent, so tests can read
        // what was sent to the preview.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaPreviewActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, result, data);
        shadowOf(getMainLooper()).idle();
        return request.intent;
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.gallery_action_mode_bar)).getTitle().toString();
    }

    @Test
    public void galleryListsTheDeviceMediaNewestFirstAndReloadsWhenScanned() throws Exception {
        // date_added 1, 2, 3 give the order video, photo; the text file with type 0 is left out,
        // hence 2 items.
        Uri photo = media("a.jpg", 1, 1);
        Uri video = media("b.mp4", 3, 2);
        media("notes.txt", 0, 3);
        start(null);
        assertEquals(2, gallery.galleryAdapter.getItemCount());
        assertEquals(Arrays.asList(video, photo), Arrays.asList(item(0), item(1)));
        Uri later = media("c.jpg", 1, 4);
        // The scanner-finished broadcast makes the gallery reload, and c.jpg, with date 4, comes
        // first.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(new File("/sdcard"))));
        shadowOf(getMainLooper()).idle();
        assertEquals(3, gallery.galleryAdapter.getItemCount());
        assertEquals(later, item(0));
    }

    @Test
    public void withoutTheStoragePermissionTheGalleryIsEmpty() throws Exception {
        // With the image permission denied, the one image is not listed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        media("a.jpg", 1, 1);
        start(null);
        assertEquals(0, gallery.galleryAdapter.getItemCount());
    }

    @Test
    public void tapOpensTheItemAndInSelectionModeTogglesUpToThirty() throws Exception {
        // 31 items, one more than the selection limit.
        for (int i = 0; i < 31; i++) {
            media("p" + i + ".jpg", 1, i);
        }
        start(null);
        cell(0).performClick();
        // Outside selection mode a tap opens the preview with only the tapped item.
        assertEquals(Arrays.asList(item(0)), answer(Activity.RESULT_CANCELED, null).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuitem_select_multiple, 0);
        for (int i = 0; i < 31; i++) {
            // The first 30 clicks select; the 31st is refused with a toast.
            gallery.onItemClick(gallery.mediaCursor.getItem(i), null);
        }
        assertEquals(30, gallery.selectedUris.size());
        assertEquals("You can share up to 30 items.", ShadowToast.getTextOfLatestToast());
        assertEquals("30 selected", title());
        // Clicking a selected item again unselects it: 30 becomes 29, and selection mode stays on.
        gallery.onItemClick(gallery.mediaCursor.getItem(0), null);
        assertEquals("29 selected", title());
        assertTrue(gallery.isSelectionMode());
    }

    @Test
    public void longPressSelectsTheSelectionOutlivesRecreationAndLeavingClearsIt() throws Exception {
        media("a.jpg", 1, 1);
        media("b.jpg", 1, 2);
        ActivityController<CameraActivity> controller = start(null);
        // A long press selects the item and enters selection mode; the tap that follows also
        // selects item 0.
        cell(1).performLongClick();
        assertTrue(gallery.isItemSelected(1));
        cell(0).performClick();
        ((Toolbar) activity.findViewById(R.id.gallery_action_mode_bar)).getMenu().performIdentifierAction(R.id.menuitem_select_multiple, 0);
        // Result code 1 returns the list the preview kept, which replaces the selection:
        // afterwards only item 1 remains.
        answer(1, new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(item(1)))));
        controller.recreate();
        recreated(controller);
        assertTrue(gallery.isSelectionMode());
        assertEquals(Arrays.asList(item(1)), new ArrayList<>(gallery.selectedUris));
        assertEquals("1 selected", title());
        // While there is a selection, the select-multiple view is shown; clicking it opens the
        // preview with the selection.
        View selected = activity.findViewById(R.id.select_multiple);
        assertEquals(View.VISIBLE, selected.getVisibility());
        selected.performClick();
        assertEquals(Arrays.asList(item(1)), answer(Activity.RESULT_CANCELED, null).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        ((Toolbar) activity.findViewById(R.id.gallery_action_mode_bar)).getChildAt(1).performClick();
        assertFalse(gallery.isSelectionMode());
        assertTrue(gallery.selectedUris.isEmpty());
    }

    @Test
    public void thePreviewsAnswersKeepSendOrDiscardTheCapturedPictures() throws Exception {
        ActivityController<CameraActivity> controller = start("15550001111@s.torvarix.net");
        activity.findViewById(R.id.shutter).performClick();
        // The captured picture is the newest gallery item.
        Uri first = gallery.items.get(0).getUri();
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        controller.recreate();
        recreated(controller);
        assertEquals(first, item(0));
        // The cancel result is delivered to the recreated screen by the saved request code, and
        // the capture's file is deleted.
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(new File(first.getPath()).exists());

        activity.findViewById(R.id.shutter).performClick();
        Uri dropped = gallery.items.get(0).getUri();
        // Result code 1 with an empty list keeps the screen open; the dropped capture is still
        // listed, behind the next one.
        answer(1, new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>()));
        activity.findViewById(R.id.shutter).performClick();
        Uri kept = gallery.items.get(0).getUri();
        assertEquals(dropped, item(1));
        Intent preview = answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra("jids", new ArrayList<>(Arrays.asList("15550002222@s.torvarix.net")))
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(kept))));
        // The preview request carried the jid the screen was started with.
        assertEquals(Arrays.asList("15550001111@s.torvarix.net"), preview.getStringArrayListExtra("jids"));
        // After the OK answer, the dropped capture's file is gone, the kept one is handed to the
        // media scanner, and Conversation opens for the jid the preview returned.
        assertFalse(new File(dropped.getPath()).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(kept.getPath()));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), chat.getComponent().getClassName());
        assertEquals("15550002222@s.torvarix.net", chat.getStringExtra("jid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void controlsLieInABottomRowInPortrait() {
        start(null);
        CameraLayout layout = activity.findViewById(R.id.camera_layout);
        int width = layout.getWidth();
        int height = layout.getHeight();
        View shutter = layout.shutterButton;
        int hint = layout.recordingHint.getHeight();
        // In portrait the shutter is centred horizontally, its bottom resting on top of the
        // recording hint.
        assertEquals((width - shutter.getWidth()) / 2, shutter.getLeft());
        assertEquals(height - hint, shutter.getBottom());
        // The flash button's centre sits at a quarter of the space left beside the shutter, within
        // 1 pixel.
        int quarter = (width - shutter.getWidth()) / 4;
        assertEquals(quarter, (layout.flashButton.getLeft() + layout.flashButton.getRight()) / 2, 1);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void controlsLieInASideColumnInLandscape() {
        start(null);
        // Having a selection brings in the select-multiple button; requestLayout and idling lay
        // the controls out again with it.
        activity.getCameraUi().setHasSelection(true);
        CameraLayout layout = activity.findViewById(R.id.camera_layout);
        layout.requestLayout();
        shadowOf(getMainLooper()).idle();
        View shutter = layout.shutterButton;
        View select = layout.selectMultipleButton;
        // column is the height above the select button: the shutter touches the right edge and is
        // centred vertically in that span.
        int column = layout.getHeight() - select.getHeight();
        assertEquals(layout.getWidth(), shutter.getRight());
        assertEquals((column - shutter.getHeight()) / 2, shutter.getTop());
        assertEquals(column, select.getTop());
        // The shutter and select button share a horizontal centre, within 1 pixel.
        assertEquals(shutter.getLeft() + shutter.getWidth() / 2, (select.getLeft() + select.getRight()) / 2, 1);
    }
}
