/*
 * Builds one mx-add-card request from the card and holder fields at construction, so running the
 * inherited task only sends it; a plain ResponseHandler feeds the reply to the callback.
 */
package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.PaymentsComponents;
import app.core.payments.PaymentsSetup;
import app.core.payments.device.DeviceIdProvider;
import app.core.payments.ui.AddCardCallback;
import app.core.util.TaskExecutor;

/** Sends a new card with its holder's names and date of birth. */
public class MexicoAddCardAction extends CardAction {
    public MexicoAddCardAction(ConnectionContext connectionContext, TaskExecutor executor, DeviceIdProvider deviceIdProvider,
            PaymentsComponents paymentsComponents, PaymentsSetup paymentsSetup, String firstName, String firstLastName,
            String secondLastName, String cardNumber, String cvv, int month, int year, boolean verificationNeeded,
            boolean sameName, String dobDay, String dobMonth, String dobYear, Object unused, AddCardCallback callback) {
        // Booleans go as "1" or "0", and month and year as decimal text. The birth date is joined
        // as year-month-day with no padding, so day 5, month 3, year 1990 becomes 1990-3-5 unless
        // the caller pads them. The device id is read once, here.
        super(executor, paymentsSetup, callback, PaymentsSetup.request("mx-add-card", "card-holder-first-name", firstName,
                "card-holder-first-last-name", firstLastName, "card-holder-second-last-name", secondLastName,
                "card-number", cardNumber, "cvv", cvv, "expiry-month", String.valueOf(month), "expiry-year", String.valueOf(year),
                "verification-needed", verificationNeeded ? "1" : "0", "same-name", sameName ? "1" : "0",
                "dob", dobYear + "-" + dobMonth + "-" + dobDay, "device-id", deviceIdProvider.getDeviceId()));
    }
}
