package app.core.system;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/** Asks whether the app holds a permission. */
public class PermissionsHelper {
    private static final PermissionsHelper instance = new PermissionsHelper();

    public static PermissionsHelper getInstance() {
        return instance;
    }

    /** @return 0 when granted, as Context.checkSelfPermission. */
    public int checkPermission(String permission) {
        // Reads the held application context, so that context must be set first.
        return ContextCompat.checkSelfPermission(ContextHolder.getInstance().context, permission);
    }

    public boolean hasContactsPermission() {
        return checkPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permissions that reading the device's photos and videos takes on this Android version. */
    public static String[] storagePermissions() {
        // From API 33 on, reading photos and videos takes the two media permissions in place of
        // the storage one.
        return Build.VERSION.SDK_INT >= 33 ? new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public boolean hasStoragePermission() {
        for (String permission : storagePermissions()) {
            // Every permission must be granted: one that is missing is enough to answer false.
            if (checkPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
