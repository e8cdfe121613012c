package app.core;

/** What the fingerprint sensor answers to one authentication (see FingerprintHelper). */
public interface FingerprintAuthCallback {
    /** The scan stopped for good, with the sensor's error code and message (7: locked out). */
    void showError(int code, CharSequence message);

    /**
     * result: null from FingerprintHelper, since its scans ask for no crypto object.
     */
    void showSuccess(byte[] result);

    /** A hint for the next try (finger moved too fast, sensor dirty...). */
    void showHelp(int code, CharSequence message);

    /** A finger that is not enrolled. */
    void showFailure();
}
