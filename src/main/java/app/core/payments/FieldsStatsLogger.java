package app.core.payments;

import android.os.SystemClock;

import app.core.util.Log;

/** Logs how a transaction's sync with the server ended and how long it took. */
public class FieldsStatsLogger {
    private long start;

    public void logStart() {
        // elapsedRealtime is unaffected by wall-clock changes, so the duration stays correct if
        // the clock is set.
        start = SystemClock.elapsedRealtime();
    }

    /**
     * Elapsed time is measured from the last logStart; a null error is logged as "ok".
     */
    public void logResult(PaymentError error) {
        Log.i("PAY: FieldsStatsLogger sync " + (error == null ? "ok" : error) + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
