/*
 * Exercises the payments bloks activity by opening it on a screen name and calling runAction with
 * string maps, then reading back the result name and value map the activity answers. The payment
 * server, payment store, name store and clock come from getInstance, and tests both set and read
 * their fields, putting back flags such as connected or the clock offset after changing them.
 * run() idles the main looper until an answer arrives and renders it as one string, which most
 * assertions compare verbatim. open() and addCard() are static and package-visible, so the
 * transaction details tests reuse them to create cards.
 */
package com.torvarix.payments.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.core.bloks.BloksCallbackRegistry;
import app.core.payments.KycNameStore;
import app.core.payments.PaymentsComponents;
import app.core.payments.ui.PaymentsBloksActivity.Answers;
import app.core.server.PaymentServer;
import app.core.store.payments.PaymentStore;
import app.core.system.Clock;

import com.torvarix.R;
import com.torvarix.WaInAppBrowsingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The card and PIN screens' jobs, run as the bloks host runs them, against the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MexicoPayBloksActivityTest {
    /**
     * Taken from getInstance per test; tests set its pin, connected flag and kyc data directly and
     * read cards, OTPs and deposits back from it.
     */
    private final PaymentServer server = PaymentServer.getInstance();

    static MexicoPayBloksActivity open(String... extras) {
        // Starts on card_list unless an extra overrides screen_name; extras come as key, value
        // pairs, and the i + 1 bound skips a trailing key that has no value.
        Intent intent = new Intent().putExtra("screen_name", "card_list");
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        MexicoPayBloksActivity activity = Robolectric.buildActivity(MexicoPayBloksActivity.class, intent).setup().get();
        // Lets the activity load its first screen before callers act on it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Runs the screen's action and waits for its answer; @return "result values". */
    static String run(MexicoPayBloksActivity activity, String action, String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Same pairing as open(): an odd trailing key is dropped.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // runAction answers asynchronously, so the Answers lists may still be empty here.
        Answers answers = activity.runAction(action, map);
        // Idles the looper until a result arrives or 10 s of wall time pass; on timeout
        // results.get(0) below throws IndexOutOfBoundsException, so the test fails in this helper.
        long end = System.currentTimeMillis() + 10000;
        while (answers.results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
        }
        // Only the first answer counts. Values pass through a TreeMap so keys print sorted,
        // keeping expected strings like "on_success {status=sent}" stable; an answer without
        // values prints as null, as in "on_failure null".
        Map<String, String> values = answers.values.get(0);
        return answers.results.get(0) + " " + (values == null ? null : new TreeMap<>(values));
    }

    static String addCard(MexicoPayBloksActivity activity, String number) {
        // The holder fields are fixed so the stored full name and the names read back elsewhere
        // are known; only the number varies.
        String answer = run(activity, "add_card", "first_name", "Ana", "first_last_name", "Ruiz", "second_last_name", "Paz",
                "dob", "05/09/1990", "expiry_date", "07/39", "card_number", number, "cvv", "123");
        // Turns an answer such as "on_success {credential_id=X, last4=9010}" into X; when the
        // answer holds no credential_id the regex does not match, and the whole answer string
        // comes back unchanged.
        return answer.replaceAll(".*credential_id=([^,}]*).*", "$1");
    }

    private static String screen(MexicoPayBloksActivity activity) {
        // The screen fragment's root view is a TextView whose text is the current screen's name,
        // so this reads which screen is on display.
        return ((TextView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()).getText().toString();
    }

    @Test
    public void opensTheSetupScreenWithTheReceiveNuxParameter() {
        // Setup mode with the receive flag opens payments_setup instead of the card_list default.
        Intent intent = new Intent().putExtra("extra_setup_mode", 1).putExtra("extra_receive_nux", true);
        MexicoPayBloksActivity activity = Robolectric.buildActivity(MexicoPayBloksActivity.class, intent).setup().get();
        // Before any idle the progress bar shows unless the bloks content has already loaded, so
        // the expected value follows bloksLoaded.
        assertEquals(activity.bloksLoaded ? View.GONE : View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        shadowOf(getMainLooper()).idle();
        assertEquals("payments_setup", screen(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(activity.findViewById(R.id.bloks_background_layout).getBackground() != null);
        // The receive flag reaches the screen's initial params as verification_needed = "0"; the
        // registry is one static instance, so this reads what the last opened screen set.
        assertEquals("0", BloksCallbackRegistry.instance.initialParams.get("verification_needed"));
    }

    @Test
    public void backGoesToTheScreenHandlerThenThePreviousScreenThenCancels() {
        MexicoPayBloksActivity activity = open();
        // A backpress callback on the current screen gets back first: it answers on_success and
        // the screen stays on card_details.
        activity.showScreen("card_details");
        Answers backHandler = activity.registerCallback("backpress");
        shadowOf(getMainLooper()).idle();
        activity.onBackPressed();
        assertEquals("[on_success]", backHandler.results.toString());
        assertEquals("card_details", screen(activity));
        // With the callback removed from the shared registry, the next back returns to card_list,
        // and the one after finishes with RESULT_CANCELED.
        BloksCallbackRegistry.instance.callbacks.remove("backpress");
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("card_list", screen(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void resolvesTheScreenHelpers() {
        MexicoPayBloksActivity activity = open();
        Map<String, String> map = new HashMap<>();
        map.put("case", "get_card_network");
        // get_card_network tries each network's regex against the input: "5200 0000" matches
        // ^5[1-5], giving MASTERCARD.
        map.put("VISA", "^4");
        map.put("MASTERCARD", "^5[1-5]");
        assertEquals("MASTERCARD", activity.resolveCase(map, "5200 0000"));
        // The case key is put back before the map is reused, so the second call does not depend on
        // what the first left in it; "3700" matches neither pattern and yields Unknown.
        map.put("case", "get_card_network");
        assertEquals("Unknown", activity.resolveCase(map, "3700"));
        assertEquals("0", activity.resolveCase(caseMap("get_pin_retry_ts"), ""));
        // "AAA" passes ^a+$, so regex_check matches regardless of letter case; a pattern that
        // cannot compile answers on_exception instead of throwing.
        assertEquals("on_success", activity.resolveCase(caseMap("regex_check", "regex", "^a+$"), "AAA"));
        assertEquals("on_failure", activity.resolveCase(caseMap("regex_check", "regex", "^b"), "abc"));
        assertEquals("on_exception", activity.resolveCase(caseMap("regex_check", "regex", "(["), "abc"));
        assertEquals("0", activity.resolveCase(caseMap("can_set_bio"), ""));
        // can_set_bio follows the activity's biometrics.available flag: "0" while false, "1" once
        // set.
        activity.biometrics.available = true;
        assertEquals("1", activity.resolveCase(caseMap("can_set_bio"), ""));
        // The language argument becomes the terms URI's lg parameter.
        assertEquals("https://torvarix.net/legal/payments/mx/terms?lg=es", activity.resolveCase(caseMap("get_tos_uri"), "es"));
        // A code present as a key returns its text; an unknown code such as 7 falls back to the
        // entry under 100.
        Map<String, String> errors = caseMap("get_error_string", "100", "Try again", "2003", "Wrong CVV");
        assertEquals("Wrong CVV", activity.resolveCase(errors, "2003"));
        errors.put("case", "get_error_string");
        assertEquals("Try again", activity.resolveCase(errors, "7"));
        // A case name with no handler resolves to an empty string.
        assertEquals("", activity.resolveCase(caseMap("other"), ""));
    }

    private static Map<String, String> caseMap(String name, String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // case is put first, so a pair keyed case in keysAndValues would override it.
        map.put("case", name);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void acceptsTheTerms() {
        MexicoPayBloksActivity activity = open();
        // An answer with an empty value map prints as "{}"; an empty action name answers an empty
        // result with no values, printed as " null".
        assertEquals("on_success {}", run(activity, "accept_tos"));
        assertTrue(server.tosAccepted);
        assertEquals(" null", run(activity, ""));
    }

    @Test
    public void verifiesChangesAndResetsThePin() {
        MexicoPayBloksActivity activity = open();
        // Sets the server's PIN directly rather than through a setup flow.
        server.pin = "1234";
        assertEquals("on_failure {error_code=1440}", run(activity, "verify_pin", "pin", "1111"));
        assertEquals("on_success {}", run(activity, "verify_pin", "pin", "1234"));
        assertEquals("on_success {}", run(activity, "change_pin", "old_pin", "1234", "new_pin", "2468"));
        // After these wrong PINs the retry timestamp, in seconds, lies later than now, and even
        // the right PIN is then refused with a different code.
        run(activity, "verify_pin", "pin", "0000");
        run(activity, "verify_pin", "pin", "0000");
        run(activity, "verify_pin", "pin", "0000");
        String locked = activity.resolveCase(caseMap("get_pin_retry_ts"), "");
        assertTrue(Long.parseLong(locked) > System.currentTimeMillis() / 1000);
        assertEquals("on_failure {error_code=1441}", run(activity, "verify_pin", "pin", "2468"));
        String card = addCard(activity, "4000123456789010");
        // last8 is the card's last eight digits with a space in the middle; "1111 9010" does not
        // match 4000123456789010, so the reset fails and the lock timestamp is unchanged.
        assertEquals("on_failure {error_code=2007}", run(activity, "reset_pin_from_card", "credential_id", card,
                "last8", "1111 9010", "cvv", "123", "pin", "1357"));
        assertEquals(locked, activity.resolveCase(caseMap("get_pin_retry_ts"), ""));
        // "5678 9010" matches, so the reset succeeds, echoes the credential_id, clears the retry
        // timestamp to "0", and the new PIN then verifies.
        assertEquals("on_success {credential_id=" + card + "}", run(activity, "reset_pin_from_card", "credential_id", card,
                "last8", "5678 9010", "cvv", "123", "pin", "1357"));
        assertEquals("0", activity.resolveCase(caseMap("get_pin_retry_ts"), ""));
        assertEquals("on_success {}", run(activity, "verify_pin", "pin", "1357"));
    }

    @Test
    public void addsEditsAndRemovesCards() {
        MexicoPayBloksActivity activity = open();
        // A short card number with unpadded date fields is refused with an error code before any
        // card is stored.
        assertEquals("on_failure {error_code=2001}", run(activity, "add_card", "first_name", "Ana", "first_last_name", "Ruiz",
                "second_last_name", "Paz", "dob", "5/9/1990", "expiry_date", "07/39", "card_number", "4000 12", "cvv", "123"));
        // Spaces in the number are accepted; the stored last four digits are 9010.
        String first = addCard(activity, "4000 1234 5678 9010");
        String second = addCard(activity, "5200123456781111");
        // Adding cards stores the holder's name as first name, first last name and second last
        // name joined by spaces.
        assertEquals("Ana Ruiz Paz", KycNameStore.getInstance().storedFullName());
        assertEquals("9010", PaymentStore.getInstance().getPaymentMethod(first).last4);
        // Edits are refused for a wrong CVV and for the 08/20 expiry, each with its own code; the
        // right CVV with 08/40 succeeds.
        assertEquals("on_failure {error_code=2003}", run(activity, "edit_card", "credential_id", first, "cvv", "999", "expiry_date", "08/40"));
        assertEquals("on_failure {error_code=2002}", run(activity, "edit_card", "credential_id", first, "cvv", "123", "expiry_date", "08/20"));
        assertTrue(run(activity, "edit_card", "credential_id", first, "cvv", "123", "expiry_date", "08/40").startsWith("on_success"));
        // remaining_cards is the card count before removal, 2 then 1; removing the last card
        // empties the store, clears the stored name and deletes the card on the server.
        assertEquals("on_success {}", run(activity, "remove_credential", "credential_id", first, "remaining_cards", "2"));
        assertNull(PaymentStore.getInstance().getPaymentMethod(first));
        assertEquals("on_success {}", run(activity, "remove_credential", "credential_id", second, "remaining_cards", "1"));
        assertTrue(PaymentStore.getInstance().getMethods().isEmpty());
        assertNull(KycNameStore.getInstance().storedFullName());
        assertNull(server.getCard(second));
    }

    @Test
    public void verifiesCardsByCodeByDepositsAndBy3ds() {
        MexicoPayBloksActivity activity = open();
        String card = addCard(activity, "4000123456789010");
        // Holder names plus the credential, combined through join() so each call adds only its
        // step's own field.
        String[] names = {"first_name", "Ana", "first_last_name", "Ruiz", "second_last_name", "Paz", "credential_id", card};
        assertTrue(run(activity, "request_card_verify", join(names, "cvv", "123")).startsWith("on_success"));
        // A wrong OTP fails; after resend_otp the OTP read from the server's card record verifies
        // the card, answered as verified=1.
        assertEquals("on_failure {error_code=2005}", run(activity, "verify_card_otp", join(names, "otp", "x")));
        run(activity, "resend_otp", join(names, "cvv", "123"));
        assertTrue(run(activity, "verify_card_otp", join(names, "otp", server.getCard(card).otp)).contains("verified=1"));
        String other = addCard(activity, "5200123456781111");
        // The second card walks the pnd steps: pending, then sent after send_pnd, then verified
        // once both amounts come back from the server's card; the first amount carries a leading $
        // and is still accepted.
        assertEquals("on_success {status=pending}", run(activity, "get_pnd_status", "credential_id", other));
        run(activity, "send_pnd", "credential_id", other, "cvv", "123");
        assertEquals("on_success {status=sent}", run(activity, "get_pnd_status", "credential_id", other));
        PaymentServer.Card deposits = server.getCard(other);
        run(activity, "verify_card_pnd", "credential_id", other, "first_deposit", "$" + deposits.deposit1, "second_deposit", deposits.deposit2);
        assertEquals("on_success {status=verified}", run(activity, "get_pnd_status", "credential_id", other));

        // verify_card_3ds starts the in-app browsing activity for a result, passing the URL as
        // webview_url.
        Answers page = activity.runAction("verify_card_3ds", map("3ds_url", "https://issuer.example/3ds"));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WaInAppBrowsingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://issuer.example/3ds", started.getStringExtra("webview_url"));
        // A cancelled browser result answers on_failure.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("[on_failure]", page.results.toString());
        page = activity.runAction("verify_card_3ds", map("3ds_url", "https://issuer.example/3ds"));
        // The success answer is only checked after an OK browser result, completeThreeDs on the
        // server and a looper idle.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        server.completeThreeDs(card);
        shadowOf(getMainLooper()).idle();
        assertEquals("[on_success]", page.results.toString());
    }

    private static String[] join(String[] a, String... b) {
        // Copies both arrays into a new one, a first, so base fields can take per-call extras
        // without changing the shared base array.
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void answersNamesAndTheOldestCardFromTheStore() {
        MexicoPayBloksActivity activity = open();
        String first = addCard(activity, "4000123456789010");
        addCard(activity, "5200123456781111");
        // With the server disconnected, names and the oldest card can only come from the local
        // stores.
        server.connected = false;
        try {
            assertEquals("on_success {first_last_name=Ruiz, first_name=Ana, second_last_name=Paz}",
                    run(activity, "get_names_from_credential", "credential_id", first));
            // An unknown credential fails with no values.
            assertEquals("on_failure null", run(activity, "get_names_from_credential", "credential_id", "none"));
            String oldest = run(activity, "get_oldest_credential");
            // remaining_cards is compared with the store's own count rather than a fixed 2, since
            // the store may hold more methods than this test added.
            assertTrue(oldest, oldest.contains("credential_id=" + first) && oldest.contains("last4=9010")
                    && oldest.contains("remaining_cards=" + PaymentsComponents.getInstance().methodStore.getMethods().size()));
        } finally {
            // Reconnects even when an assertion fails, so the server is not left offline for
            // whatever uses it next.
            server.connected = true;
        }
    }

    @Test
    public void sendsTheKycDataWithTheProviderKeyFetchingItWhenMissingOrExpired() throws Exception {
        MexicoPayBloksActivity activity = open();
        String[] kyc = {"first_name", "Ana", "first_last_name", "Ruiz", "second_last_name", "Paz", "dob", "05/09/1990"};
        // Counted first because the server may already hold keys from earlier sends.
        int keys = server.keyCount();
        // The first send fetches one provider key and posts the names and date of birth as compact
        // JSON, with the date reordered year first.
        assertEquals("on_success {}", run(activity, "send_kyc", kyc));
        assertEquals(keys + 1, server.keyCount());
        assertEquals("{\"n\":\"Ana\",\"ln\":\"Ruiz\",\"sln\":\"Paz\",\"dob\":\"1990-09-05\"}", server.kycData);
        server.kycData = null;
        // A second send reuses the key: kycData is set again while the key count holds.
        assertEquals("on_success {}", run(activity, "send_kyc", kyc));
        assertEquals(keys + 1, server.keyCount());
        assertTrue(server.kycData != null);
        // Moving the clock 2 × 24 × 3600 × 1000 = 172,800,000 ms ahead makes the next send fetch a
        // fresh key; the offset is reset in finally so later calls see the real time.
        Clock.getInstance().offsetMs = 2 * 24 * 3600 * 1000L;
        try {
            assertEquals("on_success {}", run(activity, "send_kyc", kyc));
            assertEquals(keys + 2, server.keyCount());
        } finally {
            Clock.getInstance().offsetMs = 0;
        }
        // Offline with no kyc data, the send cannot succeed; connected is set back afterwards.
        server.connected = false;
        server.kycData = null;
        assertFalse(run(activity, "send_kyc", kyc).startsWith("on_success"));
        server.connected = true;
    }
}
