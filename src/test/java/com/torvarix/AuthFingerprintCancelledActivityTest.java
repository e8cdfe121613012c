/*
 * Checks that the cancelled fingerprint screen finishes during onCreate alone, with create and no
 * start or resume, and sets fade_out as its pending exit animation.
 */
package com.torvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthFingerprintCancelledActivityTest {
    @Test
    public void closesAtOnceWithTheFadeOut() {
        AuthFingerprintCancelledActivity activity =
                Robolectric.buildActivity(AuthFingerprintCancelledActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(android.R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
