/*
 * Tests the fingerprint lock screen under Robolectric. setUp gives the shadowed device the
 * fingerprint feature, detected hardware and one enrolled print. Each test except the last opens
 * the screen through open, which writes the lock preference before the activity is built. Results
 * are read back through shown, which reads the sensor message view, and unlocks, which expects a
 * finishing activity with RESULT_OK. The sensor shadow is shared by the tests to report a
 * recognised or rejected finger, and the wrong-finger test also takes the shadow's pending
 * callback to send answers the shadow cannot.
 */
package com.torvarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.core.FingerprintHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The app lock, with the device's sensor as Robolectric shadows it. */
@RunWith(RobolectricTestRunner.class)
public class AuthFingerprintActivityTest {
    /**
     * Re-extracted in setUp before every test, so each test talks to the shadow of the current
     * application's FingerprintManager.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() {
        // The feature flag, the detected hardware and the one enrolled print are set together; the
        // last test turns hardware detection back off to reach the no-sensor case.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    private static AuthFingerprintActivity open(boolean lockOn) {
        // commit writes the flag synchronously, so the value is stored before setup runs the
        // activity through create, start and resume.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(FingerprintHelper.LOCK_ENABLED, lockOn).commit();
        return Robolectric.buildActivity(AuthFingerprintActivity.class).setup().get();
    }

    private static String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.fingerprint_view)).getText().toString();
    }

    private static void unlocks(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void lockOffAnswersOkAtOnce() {
        // With the lock off, the activity must already be finished with RESULT_OK once setup
        // returns, before any sensor event.
        unlocks(open(false));
    }

    @Test
    public void recognisedFingerUnlocks() {
        AuthFingerprintActivity activity = open(true);
        assertEquals("Touch the fingerprint sensor", shown(activity));
        sensor.authenticationSucceeds();
        // idleFor moves the main looper's clock on by one second and runs what is due, so anything
        // the activity posts after the success runs before unlocks checks it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        unlocks(activity);
    }

    @Test
    public void wrongFingerHelpAndLockoutThenRetry() {
        AuthFingerprintActivity activity = open(true);
        sensor.authenticationFails();
        assertEquals("Fingerprint not recognised. Try again.", shown(activity));
        // what the shadow can't send: the device's own help and lockout (error 7) answers
        FingerprintManager.AuthenticationCallback device = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        device.onAuthenticationHelp(5, "Finger moved too fast");
        assertEquals("Finger moved too fast", shown(activity));
        device.onAuthenticationError(7, "Too many attempts");
        assertEquals("Too many attempts. Try again in 30 seconds.", shown(activity));
        // The lockout message gives a 30 second wait; advancing the looper by exactly that long
        // must bring back the touch prompt while the screen stays open.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Touch the fingerprint sensor", shown(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutASensorItClosesWithTheFadeOut() {
        sensor.setIsHardwareDetected(false);
        // Only create runs and open is bypassed, so with no hardware the activity must already be
        // finishing after onCreate and have asked for fade_out as its exit animation.
        AuthFingerprintActivity activity = Robolectric.buildActivity(AuthFingerprintActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(android.R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
