/*
 * Keeps the card holder's three names from construction. On success, it stores their full name in
 * KycNameStore before the base class answers "on_success".
 */
package app.core.payments.ui;

import app.core.bloks.BloksCallback;
import app.core.payments.KycNameStore;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

import java.util.Map;

/** Answers the added card; the holder's full name is kept. */
public class AddCardCallback extends ActionCallback {
    public final String firstName;
    public final String firstLastName;
    public final String secondLastName;

    public AddCardCallback(MexicoPayBloksActivity activity, String firstName, String firstLastName, String secondLastName,
            BloksCallback callback, Object unused) {
        super(activity, callback);
        this.firstName = firstName;
        this.firstLastName = firstLastName;
        this.secondLastName = secondLastName;
    }

    @Override
    public void onSuccess(Map<String, String> values) {
        KycNameStore names = KycNameStore.getInstance();
        // The name is stored before super.onSuccess sends the answer, so the stored name is in
        // place when the screen receives it.
        names.store(names.fullName(firstName, firstLastName, secondLastName));
        super.onSuccess(values);
    }
}
