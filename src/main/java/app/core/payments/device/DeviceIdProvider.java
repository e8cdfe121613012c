/*
 * One eagerly created instance reads ANDROID_ID from Android's secure settings through the app's
 * content resolver. It does this anew on every getDeviceId call and keeps no copy.
 */
package app.core.payments.device;

import android.provider.Settings;

import app.core.system.ContextHolder;

/** The device's id that payment requests carry. */
public class DeviceIdProvider {
    private static final DeviceIdProvider instance = new DeviceIdProvider();

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(ContextHolder.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
