/*
 * Gates the screen behind a fingerprint check and receives results through the
 * FingerprintAuthCallback methods. onResume finishes with RESULT_OK when fingerprint unlock is
 * disabled. Otherwise it calls authenticate, which starts a new attempt with a fresh
 * CancellationSignal, and onPause cancels that signal and any pending retry. Success and error
 * results set the helper's failed and authenticated flags, and a lockout error schedules
 * authRunnable to retry later.
 */
package com.torvarix;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import c.a.f.Utils;

import app.core.util.Log;

import app.core.FingerprintAuthCallback;
import app.core.FingerprintHelper;
import app.core.FingerprintViewListener;

@TargetApi(21)
public class AuthFingerprintActivity extends DialogToastActivity implements FingerprintAuthCallback {
    public FingerprintView fingerprintView;
    /**
     * Set by authenticate for the running attempt; onPause cancels and clears it.
     */
    public androidx.core.os.CancellationSignal cancellationSignal;
    public final FingerprintHelper fingerprintManager;
    public Runnable authRunnable;

    public AuthFingerprintActivity() {
        this.fingerprintManager = FingerprintHelper.getInstance();
    }

    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, AuthFingerprintActivity.class);
        // Reuses an existing instance instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public final void authenticate() {
        // A queued lockout retry is dropped first so two attempts do not start.
        this.fingerprintView.removeCallbacks(this.authRunnable);
        this.cancellationSignal = new androidx.core.os.CancellationSignal();
        this.fingerprintManager.authenticate(this.cancellationSignal, this);
        this.fingerprintView.showMessage(this.fingerprintView.prompt);
    }

    @Override
    public void showError(final int n, final CharSequence charSequence) {
        this.fingerprintManager.setFailed(true);
        this.fingerprintManager.setAuthenticated(false);
        CharSequence charSequence2 = charSequence;
        // Error code 7 replaces the given text with a lockout message citing 30 seconds. It also
        // reposts the retry 30000 ms later, removing the old post so only one stays queued.
        if (n == 7) {
            charSequence2 = this.strings.getString(R.string.fingerprint_lockout_error, new Object[] { 30 });
            this.fingerprintView.removeCallbacks(this.authRunnable);
            this.fingerprintView.postDelayed(this.authRunnable, 30000L);
        }
        this.fingerprintView.showMessage(charSequence2);
    }

    @Override
    public void showSuccess(final byte[] array) {
        this.fingerprintManager.setFailed(false);
        this.fingerprintManager.setAuthenticated(true);
        this.fingerprintView.showSuccessAnimation();
    }

    @Override
    public void showHelp(final int n, final CharSequence charSequence) {
        this.fingerprintView.showMessage(charSequence.toString());
    }

    @Override
    public void showFailure() {
        final FingerprintView fingerprintView = this.fingerprintView;
        fingerprintView.showMessage(fingerprintView.locale.getString(R.string.fingerprint_not_recognized));
    }

    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        final ViewGroup.MarginLayoutParams marginLayoutParams = (FrameLayout.LayoutParams)this.fingerprintView.getLayoutParams();
        // When orientation equals 2 the view gets a top margin from resources; any other
        // orientation resets it to 0.
        if (configuration.orientation == 2) {
            marginLayoutParams.topMargin = (int)this.getResources().getDimension(R.dimen.fingerprint_view_margin_top);
        }
        else {
            marginLayoutParams.topMargin = 0;
        }
        this.fingerprintView.setLayoutParams((ViewGroup.LayoutParams)marginLayoutParams);
    }

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        if (!this.fingerprintManager.isSupported()) {
            Log.i("AuthFingerprintActivity/onCreate: fingerprint not supported");
            this.finish();
            this.overridePendingTransition(0, 17432577);
        }
        this.setContentView(R.layout.activity_fingerprint);
        Utils.ensureKey("wa_auth_key_alias");
        (this.fingerprintView = (FingerprintView)this.findViewById(R.id.fingerprint_view)).setListener(new FingerprintViewListener(this));
        // This is the retry used by the lockout delay; it is created once so removeCallbacks and
        // postDelayed refer to the same object.
        this.authRunnable = this::authenticate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.fingerprintView.setListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the attempt while the screen is not in front; onResume then starts
        // a new one.
        this.fingerprintView.removeCallbacks(this.authRunnable);
        final androidx.core.os.CancellationSignal cancellationSignal = this.cancellationSignal;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.fingerprintManager.isEnabled()) {
            this.setResult(RESULT_OK);
            this.finish();
            return;
        }
        this.authenticate();
    }
}
