package app.core.system;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Asks whether the app holds a permission. */
public class PermissionsHelper {
    private static final PermissionsHelper instance = new PermissionsHelper();

    public static PermissionsHelper getInstance() {
        return instance;
    }

    /** @return 0 when granted, as Context.checkSelfPermission. */
    public int checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(ContextHolder.getInstance().context, permission);
    }

    public boolean hasContactsPermission() {
        return checkPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
