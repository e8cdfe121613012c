/*
 * Finishes as soon as it is created, with no enter animation and a resource-defined exit
 * animation.
 */
package com.torvarix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AuthFingerprintCancelledActivity extends AppCompatActivity {
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.finish();
        this.overridePendingTransition(0, 17432577);
    }
}
