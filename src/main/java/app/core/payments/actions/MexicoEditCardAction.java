/*
 * Builds the mx-edit-card request at construction for the inherited task to send. Separately, it
 * offers a static builder for the terms page address.
 */
package app.core.payments.actions;

import android.net.Uri;

import app.core.ConnectionContext;
import app.core.payments.PaymentsComponents;
import app.core.payments.PaymentsSetup;
import app.core.payments.device.DeviceIdProvider;
import app.core.payments.ui.EditCardCallback;
import app.core.util.TaskExecutor;

/** Sends a card's new expiry, with its CVV. */
public class MexicoEditCardAction extends CardAction {
    public MexicoEditCardAction(ConnectionContext connectionContext, TaskExecutor executor, DeviceIdProvider deviceIdProvider,
            PaymentsComponents paymentsComponents, PaymentsSetup paymentsSetup, String credentialId, String cvv, int month,
            int year, EditCardCallback callback) {
        // Month and year go as plain decimal text, so month 7 is sent as 7, not 07.
        super(executor, paymentsSetup, callback, PaymentsSetup.request("mx-edit-card", "credential-id", credentialId, "cvv", cvv,
                "expiry-month", String.valueOf(month), "expiry-year", String.valueOf(year), "device-id", deviceIdProvider.getDeviceId()));
    }

    /** @return the provider's terms of service in the language given. */
    public static Uri getTosUri(String language) {
        // The language is appended as the lg query parameter, which the Uri builder encodes.
        return Uri.parse("https://torvarix.net/legal/payments/mx/terms").buildUpon().appendQueryParameter("lg", language).build();
    }
}
