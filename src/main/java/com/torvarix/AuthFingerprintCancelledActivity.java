package com.torvarix;

import android.os.Bundle;

import c.a.a.m;

public class AuthFingerprintCancelledActivity extends m {
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Closes immediately with a fade-out (17432577), acting only as an exit target.
        this.finish();
        this.overridePendingTransition(0, 17432577);
    }
}
