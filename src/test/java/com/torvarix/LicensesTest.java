/*
 * Starts the Licenses activity and checks that its licenses_view text contains a library name,
 * showing the whole text as the failure message if it does not.
 */
package com.torvarix;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicensesTest {
    @Test
    public void showsTheNotices() {
        Licenses activity = Robolectric.buildActivity(Licenses.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.licenses_view)).getText().toString();
        assertTrue(text, text.contains("libphonenumber"));
    }
}
