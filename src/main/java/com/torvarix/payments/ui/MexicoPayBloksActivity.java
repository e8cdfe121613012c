/*
 * Runs the Mexico card payment screens of a bloks-driven payments flow. The bloks layer asks
 * resolveCase for synchronous values and calls performAsyncRequestAction for requests, passing a
 * string map and a BloksCallback that is answered with results such as on_success or on_failure.
 * Each request either builds an "account" ProtocolNode and sends it through PaymentsSetup.sendIq
 * with a response handler, or runs an action or AsyncTask on the shared AsyncExecutor. A 3DS check
 * goes out to an in-app browser and comes back through onActivityResult, which registers
 * cardVerifiedListener on the payment event bus. Back presses and onDestroy unregister that
 * listener.
 */
package com.torvarix.payments.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import c.a.f.Utils;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvarix.WaInAppBrowsingActivity;
import app.core.util.Log;

import app.core.ConnectionContext;
import app.core.ContactManager;
import app.core.bloks.BloksCallback;
import app.core.bloks.BloksCallbackRegistry;
import app.core.crypto.RandomBytes;
import app.core.payments.KycNameStore;
import app.core.payments.PaymentEventBus;
import app.core.payments.PaymentFeatures;
import app.core.payments.PaymentsCleanup;
import app.core.payments.PaymentsComponents;
import app.core.payments.PaymentsSetup;
import app.core.payments.actions.MexicoAddCardAction;
import app.core.payments.actions.MexicoAddCardVerifAction;
import app.core.payments.actions.MexicoEditCardAction;
import app.core.payments.actions.MexicoKycAction;
import app.core.payments.actions.MexicoPennyDropStatusAction;
import app.core.payments.actions.MexicoProviderKeyFetchAction;
import app.core.payments.actions.MexicoRemovePaymentsAction;
import app.core.payments.actions.MexicoResendVerificationAction;
import app.core.payments.actions.MexicoResetPinAction;
import app.core.payments.actions.MexicoVerifyCardAction;
import app.core.payments.actions.PennyDropStatusResponseHandler;
import app.core.payments.actions.ProviderKeyResponseHandler;
import app.core.payments.actions.RemoveAllPaymentsTask;
import app.core.payments.actions.SendKycResponseHandler;
import app.core.payments.actions.VerifyCardResponseHandler;
import app.core.payments.device.DeviceIdProvider;
import app.core.payments.keys.PaymentProviderKey;
import app.core.payments.keys.PaymentProviderKeySharedPrefs;
import app.core.payments.keys.PaymentProviderKeyStore;
import app.core.payments.model.MexicoCardMethodData;
import app.core.payments.pin.ChangePinResponseHandler;
import app.core.payments.pin.PinManager;
import app.core.payments.pin.PinNodeBuilder;
import app.core.payments.pin.PinRetryTracker;
import app.core.payments.pin.VerifyPinResponseHandler;
import app.core.payments.pin.crypto.PinCryptoHelper;
import app.core.payments.ui.AcceptTosCallback;
import app.core.payments.ui.AddCardCallback;
import app.core.payments.ui.BloksInitCallback;
import app.core.payments.ui.CardVerifiedListener;
import app.core.payments.ui.CardVerifyRequestCallback;
import app.core.payments.ui.ChangePinCallback;
import app.core.payments.ui.CredentialAgeComparator;
import app.core.payments.ui.EditCardCallback;
import app.core.payments.ui.PaymentsBloksActivity;
import app.core.payments.ui.PennyDropStatusCallback;
import app.core.payments.ui.ProviderKeyFetchedCallback;
import app.core.payments.ui.RemoveCredentialCallback;
import app.core.payments.ui.ResendVerificationCallback;
import app.core.payments.ui.ResetPinCallback;
import app.core.payments.ui.SendKycCallback;
import app.core.payments.ui.SetupScreenProvider;
import app.core.payments.ui.VerifyCardCallback;
import app.core.payments.ui.VerifyPinCallback;
import app.core.settings.AppPreferences;
import app.core.protocol.ProtocolAttribute;
import app.core.protocol.ProtocolNode;
import app.core.store.TransactionStore;
import app.core.store.model.CardCountryData;
import app.core.store.model.CountryMethodData;
import app.core.store.model.PaymentMethod;
import app.core.system.Clock;
import app.core.util.AsyncExecutor;
import app.core.util.Checks;
import app.core.util.TaskExecutor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the shared bloks payments activity with Mexico-specific cases and actions, and falls
 * back to the superclass for any name it does not handle. Most fields are process-wide singletons
 * fetched once per activity instance, so every request built here uses the same connection,
 * executor and stores.
 */
public class MexicoPayBloksActivity extends PaymentsBloksActivity {
    public final Clock clock = Clock.getInstance();
    public final ConnectionContext connectionContext = ConnectionContext.getInstance();
    public final ContactManager contactManager = ContactManager.getInstance();
    /**
     * Declared as a TaskExecutor but built from AsyncExecutor.getInstance(), which is why the
     * request code below can cast it back to AsyncExecutor to submit AsyncTasks.
     */
    public final TaskExecutor taskExecutor = AsyncExecutor.getInstance();
    /**
     * Holds named BloksCallbacks registered by screens, looked up here by name such as
     * "verify_card_3ds" and "backpress".
     */
    public final BloksCallbackRegistry callbackRegistry = BloksCallbackRegistry.instance;
    public final DeviceIdProvider deviceIdProvider = DeviceIdProvider.getInstance();
    public final PaymentsComponents paymentsComponents = PaymentsComponents.getInstance();
    public final PinManager pinManager = PinManager.getInstance();
    public final PaymentFeatures featureFlags = PaymentFeatures.getInstance();
    public final PinRetryTracker pinRetryTracker = PinRetryTracker.getInstance();
    public final PaymentsSetup paymentsSetup = PaymentsSetup.getInstance();
    public final TransactionStore transactionRepository = TransactionStore.getInstance();
    public final KycNameStore nameStore = KycNameStore.getInstance();
    public final PaymentsCleanup paymentsCleanup = PaymentsCleanup.getInstance();
    /**
     * Assigned in the constructor rather than inline because the store singleton may first have to
     * be built there.
     */
    public final PaymentProviderKeyStore providerKeyStore;
    public final SetupScreenProvider setupScreenProvider;
    public final PaymentEventBus paymentEvents;
    /**
     * Registered only after a successful 3DS result, and unregistered on back press and destroy so
     * the event bus does not keep a reference to a finished activity.
     */
    public final PaymentEventBus.Listener cardVerifiedListener;

    /**
     * The double-checked locking builds each singleton at most once even if several threads
     * construct activities at the same moment. The shared prefs singleton is built first because
     * the key store constructor needs it alongside a Clock.
     */
    public MexicoPayBloksActivity() {
        // Lazily creates the provider key store and its shared prefs singletons
        if (PaymentProviderKeyStore.instance == null) {
            synchronized (PaymentProviderKeyStore.class) {
                if (PaymentProviderKeyStore.instance == null) {
                    Clock storeClock = Clock.getInstance();
                    if (PaymentProviderKeySharedPrefs.instance == null) {
                        synchronized (PaymentProviderKeySharedPrefs.class) {
                            if (PaymentProviderKeySharedPrefs.instance == null) {
                                AppPreferences preferences = AppPreferences.getInstance();
                                PaymentProviderKeySharedPrefs.instance = new PaymentProviderKeySharedPrefs(preferences);
                            }
                        }
                    }
                    PaymentProviderKeySharedPrefs keyPrefs = PaymentProviderKeySharedPrefs.instance;
                    PaymentProviderKeyStore.instance = new PaymentProviderKeyStore(storeClock, keyPrefs);
                }
            }
        }
        // By this point PaymentProviderKeyStore.instance is set, either by an earlier caller or by
        // the block above.
        providerKeyStore = PaymentProviderKeyStore.instance;
        setupScreenProvider = SetupScreenProvider.getInstance();
        paymentEvents = PaymentEventBus.instance;
        cardVerifiedListener = new CardVerifiedListener(this);
    }

    /**
     * Reports a failed action to the bloks callback under "on_failure" and adds the numeric code
     * as a decimal string. A null map is replaced with a new one; a non-null map is changed in
     * place. For example, errorCode 404 adds "error_code" = "404" before the response.
     */
    public static void onActionFailure(MexicoPayBloksActivity activity, Map map, int errorCode, BloksCallback callback) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("error_code", String.valueOf(errorCode));
        callback.respondWith("on_failure", map);
    }

    /**
     * Resolves a synchronous bloks value. The "case" entry is removed from the map, so the rest of
     * the map holds only case arguments, such as network patterns or error strings. An empty or
     * missing case returns "" at once.
     */
    @Override
    public String resolveCase(Map<String, String> map, String value) {
        String caseName = map.remove("case");
        boolean empty = TextUtils.isEmpty(caseName);
        String result = "";
        if (empty) {
            return "";
        }
        // The hash check is a quick filter before equals. Only the exact names get_card_network
        // (0) and get_pin_retry_ts (1) pick a Mexico case; any other name, including a hash
        // collision, becomes -1 and goes on to the shared cases.
        int hashCode = caseName.hashCode();
        int sharedCase = 0;
        int ownCase;
        if (hashCode != 580608584) {
            if (hashCode == 1785060649 && caseName.equals("get_pin_retry_ts")) {
                ownCase = 1;
            } else {
                ownCase = -1;
            }
        } else if (caseName.equals("get_card_network")) {
            ownCase = 0;
        } else {
            ownCase = -1;
        }
        // Both sentinel variables start at 0 meaning "first case", so for the shared switch 0
        // means regex_check. An unknown shared name ends as -1 and returns the initial "".
        if (ownCase != 0) {
            if (ownCase != 1) {
                // Not a Mexico specific case: resolve the shared bloks cases
                map.put("case", caseName);
                // Puts the name back and removes it again, so the shared switch reads the same
                // name and the map still ends without a "case" entry.
                String sharedCaseName = map.remove("case");
                if (!TextUtils.isEmpty(sharedCaseName)) {
                    switch (sharedCaseName) {
                        case "get_tos_uri":
                            sharedCase = 2;
                            break;
                        case "regex_check":
                            break;
                        case "can_set_bio":
                            sharedCase = 1;
                            break;
                        case "get_error_string":
                            sharedCase = 3;
                            break;
                        default:
                            sharedCase = -1;
                            break;
                    }
                    if (sharedCase != 0) {
                        if (sharedCase != 1) {
                            if (sharedCase != 2) {
                                if (sharedCase == 3) {
                                    // Looks up the message whose key is the error code passed as
                                    // value. A missing or empty entry falls back to the "100"
                                    // entry, for example value "1440" with no "1440" key returns
                                    // map.get("100").
                                    result = map.get(value);
                                    if (TextUtils.isEmpty(result)) {
                                        result = map.get("100");
                                    }
                                }
                            } else {
                                // Returns the terms of service link for the value as a string.
                                result = MexicoEditCardAction.getTosUri(value).toString();
                            }
                        } else if (biometrics.isAvailable() && biometrics.getState() != 1) {
                            result = "1";
                        } else {
                            result = "0";
                        }
                    } else {
                        // The pattern comes from the map's "regex" entry and is tested against the
                        // value without regard to case.
                        String regex = map.get("regex");
                        // find() matches anywhere in the value, not the whole string.
                        Checks.checkNotNull(regex);
                        result = "on_exception";
                        try {
                            if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(value).find()) {
                                result = "on_success";
                            } else {
                                result = "on_failure";
                            }
                        } catch (PatternSyntaxException e) {
                            // an invalid pattern leaves the result at "on_exception"
                        }
                    }
                }
                return result;
            }
            // Returns the next allowed PIN retry time from the shared tracker as a decimal string.
            return String.valueOf(pinRetryTracker.getNextRetryTimestamp());
        }
        // Returns the network whose pattern matches the card number
        String cardNumber = value.replaceAll("\\s", "");
        String key;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (Pattern.compile(entry.getValue()).matcher(cardNumber).find()) {
                key = entry.getKey();
                return key;
            }
        }
        // No pattern matched, or the map held no entries after "case" was removed.
        key = "Unknown";
        return key;
    }

    /**
     * Sends the KYC JSON encrypted with the provider's key. The outer "account" node names the
     * provider and key version, and its single "text" child carries the key type plus the
     * encrypted bytes. Sixteen fresh random bytes are passed with the plaintext on each call, so
     * two sends of the same JSON use different random input. The server reply goes to
     * SendKycResponseHandler, which reports through SendKycCallback to the bloks callback.
     */
    public final void sendKycData(PaymentProviderKey providerKey, String kycJson, BloksCallback callback) {
        MexicoKycAction kycAction = new MexicoKycAction(connectionContext, paymentsSetup);
        SendKycCallback sendCallback = new SendKycCallback(this, callback);
        ProtocolNode accountNode;
        try {
            accountNode = new ProtocolNode("account",
                    new ProtocolAttribute[]{new ProtocolAttribute("action", "send-kyc-data"),
                            new ProtocolAttribute("provider", providerKey.provider),
                            new ProtocolAttribute("key-version", providerKey.keyVersion)},
                    new ProtocolNode[]{new ProtocolNode("text",
                            new ProtocolAttribute[]{new ProtocolAttribute("key-type", providerKey.keyType)}, null,
                            providerKey.encrypt(kycJson.getBytes("UTF-8"), RandomBytes.generate(16)))}, null);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not run in
            // practice. It turns the checked exception into an Error rather than sending an empty
            // payload.
            throw new Error(e);
        }
        kycAction.paymentsSetup.sendIq(true, accountNode,
                new SendKycResponseHandler(kycAction, kycAction.connectionContext, "send-kyc-data", sendCallback), 0L);
    }

    /**
     * Sends a bloks request by name. An empty name answers "" at once. Cases that call
     * Checks.checkNotNull expect those map keys to be present. Each case either sends an account
     * node through PaymentsSetup.sendIq or hands an action to the executor. The answer reaches the
     * bloks callback later through the callback object created for that case.
     */
    @Override
    public void performAsyncRequestAction(String action, Map<String, String> map, BloksCallback callback) {
        if (TextUtils.isEmpty(action)) {
            callback.respond("");
            return;
        }
        // Null expiry marker for a stored provider key that has no key_expiry; such a key is never
        // dropped as expired.
        Long noExpiry = null;
        switch (action) {
            case "accept_tos":
                paymentsSetup.acceptTos(new AcceptTosCallback(this, callback));
                break;
            case "verify_pin":
                {
                    // Builds a signed "VERIFY" payload from the PIN, the current clock reading
                    // divided by 1000 (for example 5000 becomes 5) and the crypto helper's key id.
                    // The payload is wrapped as the child of a verify-payment-pin account node.
                    PinManager pins = pinManager;
                    String pin = map.get("pin");
                    VerifyPinCallback verifyCallback = new VerifyPinCallback(this, callback);
                    PinCryptoHelper pinCrypto = pins.pinCrypto;
                    PinNodeBuilder nodeBuilder = PinNodeBuilder.getInstance();
                    ConnectionContext context = pins.connectionContext;
                    VerifyPinResponseHandler handler = new VerifyPinResponseHandler(pins, context, verifyCallback);
                    byte[] payload = PinCryptoHelper.buildPayload("VERIFY", Boolean.valueOf(true), pin,
                            pinCrypto.clock.now() / 1000L, pinCrypto.getKeyId(), null, null);
                    ProtocolAttribute[] attributes = {new ProtocolAttribute("action", "verify-payment-pin")};
                    ProtocolNode pinNode = nodeBuilder.buildNode(payload);
                    ProtocolNode accountNode = new ProtocolNode("account", attributes, pinNode);
                    // Unlike the other requests here, the PIN requests pass 30000 as the last
                    // sendIq argument and go through the crypto helper's own sender.
                    pinCrypto.iqSender.sendIq(false, accountNode, handler, 30000L);
                    break;
                }
            case "change_pin":
                {
                    // Same payload shape as verify_pin, but typed "CHANGE", with the old PIN in
                    // the PIN slot and the new PIN in the next PIN argument. It is sent with a
                    // true first sendIq argument, as verify_pin is not.
                    PinManager pins = pinManager;
                    String oldPin = map.get("old_pin");
                    String newPin = map.get("new_pin");
                    ChangePinCallback changeCallback = new ChangePinCallback(callback);
                    PinCryptoHelper pinCrypto = pins.pinCrypto;
                    PinNodeBuilder nodeBuilder = PinNodeBuilder.getInstance();
                    ConnectionContext context = pins.connectionContext;
                    ChangePinResponseHandler handler = new ChangePinResponseHandler(pins, context, changeCallback);
                    byte[] payload = PinCryptoHelper.buildPayload("CHANGE", Boolean.valueOf(true), oldPin,
                            pinCrypto.clock.now() / 1000L, pinCrypto.getKeyId(), newPin, null);
                    ProtocolAttribute[] attributes = {new ProtocolAttribute("action", "change-payment-pin")};
                    ProtocolNode pinNode = nodeBuilder.buildNode(payload);
                    ProtocolNode accountNode = new ProtocolNode("account", attributes, pinNode);
                    pinCrypto.iqSender.sendIq(true, accountNode, handler, 30000L);
                    break;
                }
            case "edit_card":
                {
                    // Expects the expiry as month/year, for example "08/27". The split must give
                    // at least two parts.
                    Object expiryValue = map.get("expiry_date");
                    Checks.checkNotNull(expiryValue);
                    String[] expiry = ((String) expiryValue).split("/");
                    ConnectionContext context = connectionContext;
                    TaskExecutor executor = taskExecutor;
                    DeviceIdProvider deviceIds = this.deviceIdProvider;
                    PaymentsComponents components = paymentsComponents;
                    PaymentsSetup setup = paymentsSetup;
                    Object credentialValue = map.get("credential_id");
                    Checks.checkNotNull(credentialValue);
                    String credentialId = (String) credentialValue;
                    Object cvvValue = map.get("cvv");
                    Checks.checkNotNull(cvvValue);
                    String cvv = (String) cvvValue;
                    // An unparsable month becomes 0. The year defaults to -2000 so that a bad year
                    // plus 2000 ends at 0, while "27" becomes 2027.
                    int expiryMonth = Utils.parseInt(expiry[0], 0);
                    int expiryYear = Utils.parseInt(expiry[1], -2000) + 2000;
                    EditCardCallback editCallback = new EditCardCallback(this, callback);
                    // Credential id and CVV are required for an edit. The result comes back
                    // through EditCardCallback once the action finishes on the executor.
                    MexicoEditCardAction editAction = new MexicoEditCardAction(context, executor, deviceIds, components,
                            setup, credentialId, cvv, expiryMonth, expiryYear, editCallback);
                    Log.i("PAY: MexicoEditCardAction sendEditCard");
                    TaskExecutor actionExecutor = editAction.executor;
                    Void[] noParams = new Void[0];
                    ((AsyncExecutor) actionExecutor).execute(editAction, noParams);
                    break;
                }
            case "add_card":
                {
                    // All three name parts, the date of birth and the expiry are required. The
                    // date is split by position into day, month and year, for example
                    // "07/03/1990", so it must have three parts.
                    Object firstNameValue = map.get("first_name");
                    Checks.checkNotNull(firstNameValue);
                    String firstName = (String) firstNameValue;
                    Object firstLastNameValue = map.get("first_last_name");
                    Checks.checkNotNull(firstLastNameValue);
                    String firstLastName = (String) firstLastNameValue;
                    Object secondLastNameValue = map.get("second_last_name");
                    Checks.checkNotNull(secondLastNameValue);
                    String secondLastName = (String) secondLastNameValue;
                    Object dobValue = map.get("dob");
                    Checks.checkNotNull(dobValue);
                    String[] dob = ((String) dobValue).split("/");
                    String dobDay = dob[0];
                    String dobMonth = dob[1];
                    String dobYear = dob[2];
                    Object expiryValue = map.get("expiry_date");
                    Checks.checkNotNull(expiryValue);
                    String[] expiry = ((String) expiryValue).split("/");
                    ConnectionContext context = connectionContext;
                    TaskExecutor executor = taskExecutor;
                    DeviceIdProvider deviceIds = this.deviceIdProvider;
                    PaymentsComponents components = paymentsComponents;
                    PaymentsSetup setup = paymentsSetup;
                    Object cardNumberValue = map.get("card_number");
                    Checks.checkNotNull(cardNumberValue);
                    // Spaces typed in the card number are removed before it is sent. The CVV is
                    // not checked and may be null here.
                    String cardNumber = ((String) cardNumberValue).replaceAll("\\s", "");
                    String cvv = map.get("cvv");
                    int expiryMonth = Utils.parseInt(expiry[0], 0);
                    int expiryYear = Utils.parseInt(expiry[1], -2000) + 2000;
                    // Verification is needed unless the map says exactly "0". A missing or empty
                    // value therefore counts as needed.
                    boolean verificationNeeded = !TextUtils.equals("0", map.get("verification_needed"));
                    KycNameStore names = nameStore;
                    // Builds a full name from the three parts and compares it with the name
                    // already stored for KYC, so the action can tell whether the cardholder
                    // matches the verified user.
                    boolean sameName = names.fullName(firstName, firstLastName, secondLastName).equals(names.storedFullName());
                    AddCardCallback addCallback = new AddCardCallback(this, firstName, firstLastName, secondLastName, callback, null);
                    MexicoAddCardAction addAction = new MexicoAddCardAction(context, executor, deviceIds, components, setup,
                            firstName, firstLastName, secondLastName, cardNumber, cvv, expiryMonth, expiryYear,
                            verificationNeeded, sameName, dobDay, dobMonth, dobYear, null, addCallback);
                    Log.i("PAY: MexicoAddCardAction sendAddCard");
                    TaskExecutor actionExecutor = addAction.executor;
                    Void[] noParams = new Void[0];
                    ((AsyncExecutor) actionExecutor).execute(addAction, noParams);
                    break;
                }
            case "verify_card_otp":
                verifyCard("otp", map, callback);
                break;
            case "verify_card_pnd":
                verifyCard("pnd", map, callback);
                break;
            case "verify_card_3ds":
                {
                    // Opens the 3DS page in the in-app browser with JavaScript on and a fixed
                    // callback URL. Request code 1 is the code onActivityResult checks to handle
                    // the outcome.
                    String url = map.get("3ds_url");
                    Context applicationContext = getApplicationContext();
                    Intent intent = new Intent(applicationContext, WaInAppBrowsingActivity.class);
                    intent.putExtra("webview_url", url);
                    intent.putExtra("webview_callback", "whatsapp://send?text=BBVA");
                    intent.putExtra("webview_javascript_enabled", true);
                    launchForResult(intent, 1);
                    break;
                }
            case "resend_otp":
                resendVerification("otp", map, callback);
                break;
            case "send_pnd":
                resendVerification("pnd", map, callback);
                break;
            case "get_names_from_credential":
                {
                    String credentialId = map.get("credential_id");
                    TaskExecutor executor = taskExecutor;
                    PaymentsComponents components = paymentsComponents;
                    MexicoPayBloksActivity.NamesFromCredentialTask namesTask =
                            new MexicoPayBloksActivity.NamesFromCredentialTask(components, credentialId, callback, null);
                    Void[] noParams = new Void[0];
                    ((AsyncExecutor) executor).execute(namesTask, noParams);
                    break;
                }
            case "get_oldest_credential":
                {
                    TaskExecutor executor = taskExecutor;
                    PaymentsComponents components = paymentsComponents;
                    MexicoPayBloksActivity.OldestCredentialTask oldestTask =
                            new MexicoPayBloksActivity.OldestCredentialTask(components, callback, null);
                    Void[] noParams = new Void[0];
                    ((AsyncExecutor) executor).execute(oldestTask, noParams);
                    break;
                }
            case "reset_pin_from_card":
                {
                    Object credentialValue = map.get("credential_id");
                    Checks.checkNotNull(credentialValue);
                    String credentialId = (String) credentialValue;
                    Clock actionClock = clock;
                    ConnectionContext context = connectionContext;
                    ContactManager contacts = contactManager;
                    TaskExecutor executor = taskExecutor;
                    DeviceIdProvider deviceIds = this.deviceIdProvider;
                    PinRetryTracker retryTracker = pinRetryTracker;
                    PaymentsSetup setup = paymentsSetup;
                    Object last8Value = map.get("last8");
                    Checks.checkNotNull(last8Value);
                    // Whitespace is removed, then only the first four characters are kept, for
                    // example "1234 5678" becomes "12345678" and then "1234". The stripped value
                    // needs at least four characters.
                    String cardDigits = ((String) last8Value).replaceAll("\\s", "").substring(0, 4);
                    String cvv = map.get("cvv");
                    String pin = map.get("pin");
                    MexicoResetPinAction resetAction = new MexicoResetPinAction(actionClock, context, contacts, executor,
                            deviceIds, retryTracker, setup, credentialId, cardDigits, cvv, pin);
                    // The result listener is set on the action after construction and before it is
                    // submitted, so it is in place before the action runs.
                    resetAction.listener = new ResetPinCallback(this, credentialId, callback);
                    TaskExecutor actionExecutor = resetAction.executor;
                    Void[] noParams = new Void[0];
                    ((AsyncExecutor) actionExecutor).execute(resetAction, noParams);
                    break;
                }
            case "request_card_verify":
                {
                    Object firstNameValue = map.get("first_name");
                    Checks.checkNotNull(firstNameValue);
                    String firstName = (String) firstNameValue;
                    Object firstLastNameValue = map.get("first_last_name");
                    Checks.checkNotNull(firstLastNameValue);
                    String firstLastName = (String) firstLastNameValue;
                    Object secondLastNameValue = map.get("second_last_name");
                    Checks.checkNotNull(secondLastNameValue);
                    String secondLastName = (String) secondLastNameValue;
                    ConnectionContext context = connectionContext;
                    TaskExecutor executor = taskExecutor;
                    DeviceIdProvider deviceIds = this.deviceIdProvider;
                    PaymentsComponents components = paymentsComponents;
                    PaymentsSetup setup = paymentsSetup;
                    Object cvvValue = map.get("cvv");
                    Checks.checkNotNull(cvvValue);
                    String cvv = (String) cvvValue;
                    Object credentialValue = map.get("credential_id");
                    Checks.checkNotNull(credentialValue);
                    String credentialId = (String) credentialValue;
                    // Starts a new verification for an existing credential using the cardholder's
                    // three names and the CVV, all required. The outcome returns through
                    // CardVerifyRequestCallback.
                    CardVerifyRequestCallback verifyRequestCallback = new CardVerifyRequestCallback(this, callback);
                    MexicoAddCardVerifAction verifAction = new MexicoAddCardVerifAction(context, executor, deviceIds,
                            components, setup, cvv, credentialId, firstName, firstLastName, secondLastName, null,
                            verifyRequestCallback);
                    Log.i("PAY: MexicoAddCardVerifAction sendRequestCardVerification");
                    TaskExecutor actionExecutor = verifAction.executor;
                    Void[] noParams = new Void[0];
                    ((AsyncExecutor) actionExecutor).execute(verifAction, noParams);
                    break;
                }
            case "remove_credential":
                {
                    RemoveCredentialCallback removeCallback = new RemoveCredentialCallback(this, callback);
                    // Removing the last card clears all payment data
                    if (Utils.parseInt(map.get("remaining_cards"), 0) <= 1) {
                        TaskExecutor executor = taskExecutor;
                        PaymentsComponents components = paymentsComponents;
                        PaymentsSetup setup = paymentsSetup;
                        TransactionStore transactions = transactionRepository;
                        PaymentsCleanup cleanup = paymentsCleanup;
                        MexicoRemovePaymentsAction removeAllAction =
                                new MexicoRemovePaymentsAction(executor, components, setup, transactions, cleanup);
                        // Unlike the other actions, this one submits a RemoveAllPaymentsTask to
                        // the action's executor, and that task reports back through the same
                        // removal callback.
                        removeAllAction.executor.execute(new RemoveAllPaymentsTask(removeAllAction, removeCallback));
                        break;
                    }
                    paymentsSetup.removeCredential(map.get("credential_id"), removeCallback);
                    break;
                }
            case "get_pnd_status":
                {
                    ConnectionContext context = connectionContext;
                    PaymentsSetup setup = paymentsSetup;
                    Object credentialValue = map.get("credential_id");
                    Checks.checkNotNull(credentialValue);
                    String credentialId = (String) credentialValue;
                    PennyDropStatusCallback statusCallback = new PennyDropStatusCallback(callback);
                    MexicoPennyDropStatusAction statusAction =
                            new MexicoPennyDropStatusAction(context, setup, credentialId, statusCallback);
                    Log.i("PAY: MexicoPennyDropStatusAction getPennyDropStatus");
                    List attributeList = new ArrayList<>();
                    attributeList.add(new ProtocolAttribute("action", "mx-verify-get-pnd-status"));
                    String actionCredentialId = statusAction.credentialId;
                    attributeList.add(new ProtocolAttribute("credential-id", actionCredentialId));
                    ProtocolAttribute[] attributes = (ProtocolAttribute[]) attributeList.toArray(new ProtocolAttribute[0]);
                    ProtocolNode accountNode = new ProtocolNode("account", attributes, null, null);
                    PaymentsSetup sender = statusAction.paymentsSetup;
                    ConnectionContext actionContext = statusAction.connectionContext;
                    sender.sendIq(false, accountNode, new PennyDropStatusResponseHandler(statusAction, actionContext), 0L);
                    break;
                }
            case "send_name":
                {
                    map.get("first_name");
                    map.get("first_last_name");
                    map.get("second_last_name");
                    break;
                }
            case "send_kyc":
                {
                    // Name parts are not checked and may be null. The date of birth is required in
                    // day/month/year order.
                    String firstName = map.get("first_name");
                    String firstLastName = map.get("first_last_name");
                    String secondLastName = map.get("second_last_name");
                    Object dobValue = map.get("dob");
                    Checks.checkNotNull(dobValue);
                    String[] dob = ((String) dobValue).split("/");
                    String dobDay = dob[0];
                    String dobMonth = dob[1];
                    // Reorders the date to year-month-day, for example "07/03/1990" becomes
                    // "1990-03-07".
                    String isoDob = dob[2] + "-" + dobMonth + "-" + dobDay;
                    String kycJson;
                    try {
                        // The KYC JSON uses short keys: n for the first name, ln and sln for the
                        // two last names, dob for the reordered date.
                        kycJson = new JSONObject().put("n", firstName).put("ln", firstLastName).put("sln", secondLastName)
                                .put("dob", isoDob).toString();
                    } catch (JSONException e) {
                        Log.e("PAY: MexicoPayBloksActivity performAsyncRequestAction: send-kyc json error: " + e);
                        throw new RuntimeException(e);
                    }
                    "1".equals(map.get("check_compliance"));
                    PaymentProviderKeyStore keyStore = providerKeyStore;
                    // Reads the cached provider key straight from the key store's shared
                    // preferences, where it is stored as a JSON string under the provider's name.
                    // A missing or empty entry means no cached key.
                    String storedKey = keyStore.keyPrefs.getPreferences().getString("BBVA", null);
                    PaymentProviderKey providerKey;
                    if (!TextUtils.isEmpty(storedKey)) {
                        try {
                            JSONObject keyObject = new JSONObject(storedKey);
                            String keyType = keyObject.optString("key_type");
                            String keyVersion = keyObject.optString("key_version");
                            String keyData = keyObject.optString("key_data");
                            // A cached key is usable only when it has a type and a version, and it
                            // must also have key data unless its type is "none".
                            if (!TextUtils.isEmpty(keyType) && !TextUtils.isEmpty(keyVersion)
                                    && ("none".equals(keyType) || !TextUtils.isEmpty(keyData))) {
                                String keyExpiry = keyObject.optString("key_expiry");
                                // The key data is Base64 without line wraps. The
                                // expiry is optional; an unparsable expiry string parses to 0,
                                // which already counts as expired.
                                byte[] keyBytes = Base64.decode(keyData, Base64.NO_WRAP);
                                Long expiry = !TextUtils.isEmpty(keyExpiry) ? Long.valueOf(Utils.parseLong(keyExpiry, 0L)) : noExpiry;
                                providerKey = new PaymentProviderKey(keyType, "BBVA", keyVersion, keyBytes, expiry);
                            } else {
                                // Logs which required fields were missing and falls through to
                                // fetching a fresh key.
                                String message = new StringBuilder()
                                        .append("PAY: PaymentProviderKeySharedPrefs/getProviderKey/provider=")
                                        .append("BBVA").append(" providerKey is null").toString();
                                StringBuilder builder = new StringBuilder(message);
                                if (TextUtils.isEmpty(keyType)) {
                                    builder.append(" keyType is null");
                                }
                                if (TextUtils.isEmpty(keyVersion)) {
                                    builder.append(" keyVersion is null");
                                }
                                if (!"none".equals(keyType) && TextUtils.isEmpty(keyData)) {
                                    builder.append(" keyData is null");
                                }
                                Log.e(builder.toString());
                                providerKey = null;
                            }
                        } catch (JSONException e) {
                            Log.e(new StringBuilder()
                                    .append("PAY: PaymentProviderKeySharedPrefs/getProviderKey/provider=")
                                    .append("BBVA").append(" threw: ").toString(), e);
                            providerKey = null;
                        }
                    } else {
                        providerKey = null;
                    }
                    // Drop the stored key once it has expired
                    if (providerKey != null) {
                        Long expiry = providerKey.expiry;
                        // The stored expiry is in seconds and the clock reading is compared in
                        // milliseconds, so expiry 100 means 100000. An expired entry is removed
                        // from preferences so the next request fetches a new key instead of
                        // finding it again.
                        if (expiry != null && expiry * 1000L < keyStore.clock.now()) {
                            keyStore.keyPrefs.getPreferences().edit().remove("BBVA").apply();
                            providerKey = null;
                        }
                    }
                    // A usable cached key sends the KYC data at once, skipping the key fetch.
                    if (providerKey != null) {
                        sendKycData(providerKey, kycJson, callback);
                        return;
                    }
                    // With no usable cached key, a get-provider-key request goes out.
                    // ProviderKeyFetchedCallback keeps the KYC JSON and the bloks callback for use
                    // when the response arrives.
                    ConnectionContext context = connectionContext;
                    PaymentsSetup setup = paymentsSetup;
                    PaymentProviderKeyStore fetchKeyStore = providerKeyStore;
                    MexicoProviderKeyFetchAction fetchAction = new MexicoProviderKeyFetchAction(context, setup, fetchKeyStore);
                    ProviderKeyFetchedCallback keyCallback = new ProviderKeyFetchedCallback(this, kycJson, callback);
                    ProtocolAttribute[] attributes = {new ProtocolAttribute("action", "get-provider-key"),
                            new ProtocolAttribute("provider", "BBVA")};
                    ProtocolNode accountNode = new ProtocolNode("account", attributes, null, null);
                    PaymentsSetup sender = fetchAction.paymentsSetup;
                    ConnectionContext actionContext = fetchAction.connectionContext;
                    sender.sendIq(false, accountNode, new ProviderKeyResponseHandler(fetchAction, actionContext, keyCallback), 0L);
                    break;
                }
            default:
                super.performAsyncRequestAction(action, map, callback);
                break;
        }
    }

    /**
     * Asks the server to send a new code ("otp") or new test deposits ("pnd") for a credential.
     * Missing or empty names become "", while the CVV and credential id are required. The action
     * runs on the executor and answers through ResendVerificationCallback.
     */
    public final void resendVerification(String type, Map<String, String> map, BloksCallback callback) {
        String firstName = TextUtils.isEmpty(map.get("first_name")) ? "" : map.get("first_name");
        String firstLastName = TextUtils.isEmpty(map.get("first_last_name")) ? "" : map.get("first_last_name");
        String secondLastName = !TextUtils.isEmpty(map.get("second_last_name")) ? map.get("second_last_name") : "";
        ConnectionContext context = connectionContext;
        TaskExecutor executor = taskExecutor;
        DeviceIdProvider deviceIds = this.deviceIdProvider;
        PaymentsComponents components = paymentsComponents;
        PaymentsSetup setup = paymentsSetup;
        Object cvvValue = map.get("cvv");
        Checks.checkNotNull(cvvValue);
        String cvv = (String) cvvValue;
        Object credentialValue = map.get("credential_id");
        Checks.checkNotNull(credentialValue);
        String credentialId = (String) credentialValue;
        ResendVerificationCallback resendCallback = new ResendVerificationCallback(this, callback);
        MexicoResendVerificationAction resendAction = new MexicoResendVerificationAction(context, executor, deviceIds,
                components, setup, type, cvv, credentialId, firstName, firstLastName, secondLastName, null, resendCallback);
        Log.i("PAY: MexicoResendVerificationAction resendVerification type: " + resendAction.type);
        TaskExecutor actionExecutor = resendAction.executor;
        Void[] noParams = new Void[0];
        ((AsyncExecutor) actionExecutor).execute(resendAction, noParams);
    }

    /**
     * Verifies a card with either a one-time code or two test deposit amounts. Every optional
     * input is normalised to "" when missing, so a "pnd" request without an OTP still builds
     * without a null. Only the credential id is required.
     */
    public final void verifyCard(String type, Map<String, String> map, BloksCallback callback) {
        String firstName = TextUtils.isEmpty(map.get("first_name")) ? "" : map.get("first_name");
        String firstLastName = TextUtils.isEmpty(map.get("first_last_name")) ? "" : map.get("first_last_name");
        String secondLastName = TextUtils.isEmpty(map.get("second_last_name")) ? "" : map.get("second_last_name");
        String firstDeposit = TextUtils.isEmpty(map.get("first_deposit")) ? "" : map.get("first_deposit");
        String secondDeposit = TextUtils.isEmpty(map.get("second_deposit")) ? "" : map.get("second_deposit");
        String otp = TextUtils.isEmpty(map.get("otp")) ? "" : map.get("otp");
        ConnectionContext context = connectionContext;
        DeviceIdProvider deviceIds = this.deviceIdProvider;
        PaymentsComponents components = paymentsComponents;
        PaymentsSetup setup = paymentsSetup;
        Object credentialValue = map.get("credential_id");
        Checks.checkNotNull(credentialValue);
        String credentialId = (String) credentialValue;
        // Strips spaces from the code and dollar signs from the amounts, for example "12 34 56"
        // becomes "123456" and "$0.17" becomes "0.17".
        String cleanOtp = otp.replaceAll("\\s", "");
        String firstAmount = firstDeposit.replaceAll("\\$", "");
        String secondAmount = secondDeposit.replaceAll("\\$", "");
        VerifyCardCallback verifyCallback = new VerifyCardCallback(this, callback);
        MexicoVerifyCardAction verifyAction = new MexicoVerifyCardAction(context, deviceIds, components, setup,
                credentialId, firstName, firstLastName, secondLastName, type, cleanOtp, firstAmount, secondAmount,
                verifyCallback);
        Log.i("PAY: MexicoVerifyCardAction verifyCard");
        // The node always carries the credential, all three holder names, the device id and the
        // verify type. Attribute values are read back from the action object rather than the local
        // variables.
        List attributeList = new ArrayList<>();
        attributeList.add(new ProtocolAttribute("action", "mx-verify-card"));
        String actionCredentialId = verifyAction.credentialId;
        attributeList.add(new ProtocolAttribute("credential-id", actionCredentialId));
        String holderFirstName = verifyAction.firstName;
        attributeList.add(new ProtocolAttribute("card-holder-first-name", holderFirstName));
        String holderFirstLastName = verifyAction.firstLastName;
        attributeList.add(new ProtocolAttribute("card-holder-first-last-name", holderFirstLastName));
        String holderSecondLastName = verifyAction.secondLastName;
        attributeList.add(new ProtocolAttribute("card-holder-second-last-name", holderSecondLastName));
        String deviceId = verifyAction.deviceIdProvider.getDeviceId();
        attributeList.add(new ProtocolAttribute("device-id", deviceId));
        String verifyType = verifyAction.verifyType;
        attributeList.add(new ProtocolAttribute("verify-type", verifyType));
        // Only the field matching the verify type is added. A type other than "otp" or "pnd" sends
        // neither the code nor the amounts.
        if ("otp".equals(verifyAction.verifyType)) {
            String actionOtp = verifyAction.otp;
            attributeList.add(new ProtocolAttribute("otp", actionOtp));
        } else if ("pnd".equals(verifyAction.verifyType)) {
            String pndAmount1 = verifyAction.pndAmount1;
            attributeList.add(new ProtocolAttribute("pnd-amount-1", pndAmount1));
            String pndAmount2 = verifyAction.pndAmount2;
            attributeList.add(new ProtocolAttribute("pnd-amount-2", pndAmount2));
        }
        ProtocolAttribute[] attributes = (ProtocolAttribute[]) attributeList.toArray(new ProtocolAttribute[0]);
        ProtocolNode accountNode = new ProtocolNode("account", attributes, null, null);
        PaymentsSetup sender = verifyAction.paymentsSetup;
        ConnectionContext actionContext = verifyAction.connectionContext;
        sender.sendIq(true, accountNode, new VerifyCardResponseHandler(verifyAction, actionContext), 0L);
    }

    /**
     * Request code 1 is the 3DS browser launch; other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode == -1) {
            // 3DS verification finished: wait for the card verified event
            paymentEvents.unregister(cardVerifiedListener);
            paymentEvents.register(cardVerifiedListener);
        } else {
            // A cancelled or failed 3DS page answers the callback stored under "verify_card_3ds"
            // with on_failure, if one is still registered.
            BloksCallback callback = callbackRegistry.callbacks.get("verify_card_3ds");
            if (callback != null) {
                callback.respond("on_failure");
            }
        }
    }

    /**
     * A screen can take over the back key by registering a "backpress" callback. Otherwise the
     * activity moves back through its fragment back stack. In both cases the card verified
     * listener is removed afterwards.
     */
    @Override
    public void onBackPressed() {
        BloksCallback callback = callbackRegistry.callbacks.get("backpress");
        if (callback != null) {
            callback.respond("on_success");
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // At the last entry on the back stack the activity finishes with RESULT_CANCELED.
            // Otherwise it pops, runs the pending pops, and rebuilds the new top screen into the
            // container.
            if (fragmentManager.getBackStackEntryCount() <= 1) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            } else {
                fragmentManager.popBackStack();
                fragmentManager.executePendingTransactions();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                FragmentManager currentManager = getSupportFragmentManager();
                // The pop has already run, so the last index now points at the screen that becomes
                // visible. Its entry name is used to build a fresh fragment for the container, and
                // the callback registry is then told the screen changed.
                int lastIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
                transaction.replace(com.torvarix.R.id.fragment_container,
                        createScreenFragment(currentManager.getBackStackEntryAt(lastIndex).getName()));
                transaction.commit();
                callbackRegistry.onScreenChanged();
            }
        }
        paymentEvents.unregister(cardVerifiedListener);
    }

    /**
     * Sets up the intent before the bloks content loads. Any non-zero setup mode replaces the
     * intent's screen_name with the setup screen. The receive NUX flag seeds the registry's
     * initial params with verification_needed "0".
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ((LinearLayout) findViewById(com.torvarix.R.id.bloks_background_layout))
                .setBackgroundResource(com.torvarix.R.drawable.round_rectangle);
        if (getIntent() != null) {
            if (getIntent().getIntExtra("extra_setup_mode", 0) != 0) {
                getIntent().putExtra("screen_name", setupScreenProvider.getSetupScreenName());
            }
            if (getIntent().getBooleanExtra("extra_receive_nux", false)) {
                Map<String, String> map = new HashMap<>();
                map.put("verification_needed", "0");
                callbackRegistry.setInitialParams(map);
            }
        }
        // When the bloks loader is already set up and ready, the content can be shown at once.
        // Otherwise a progress bar stays visible until BloksInitCallback is called.
        if (bloksLoader.isInitialized() && bloksLoader.isReady()) {
            bloksLoaded = true;
        } else {
            ProgressBar bar = (ProgressBar) findViewById(com.torvarix.R.id.progress_bar);
            bar.setVisibility(View.VISIBLE);
            bloksLoader.initialize(this, false, new BloksInitCallback(this, bar));
        }
    }

    @Override
    public void onDestroy() {
        paymentEvents.unregister(cardVerifiedListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applies the same slide animation pair on both pause and resume.
        overridePendingTransition(com.torvarix.R.anim.bottom_up, com.torvarix.R.anim.bottom_down);
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(com.torvarix.R.anim.bottom_up, com.torvarix.R.anim.bottom_down);
    }

    /**
     * Finds the oldest saved card off the main thread and reports its id, last four digits, the
     * total card count and its remaining retries. The last constructor argument is not stored.
     */
    public static class OldestCredentialTask extends AsyncTask {
        public final PaymentsComponents paymentsComponents;
        public final BloksCallback callback;

        public OldestCredentialTask(PaymentsComponents paymentsComponents, BloksCallback callback, AcceptTosCallback marker) {
            this.paymentsComponents = paymentsComponents;
            this.callback = callback;
        }

        /**
         * Returns the card's creation time as its sort key. Missing card data or a negative
         * timestamp maps to Long.MAX_VALUE, the largest possible value, so such a card never
         * counts as older than a dated one.
         */
        public final long getCreatedTimestamp(PaymentMethod method) {
            CardCountryData data = (MexicoCardMethodData) method.countryData;
            long fallback = Long.MAX_VALUE;
            if (data == null) {
                return Long.MAX_VALUE;
            }
            long created = data.creationTimestamp;
            return created >= 0L ? created : fallback;
        }

        @Override
        public Object doInBackground(Object[] params) {
            PaymentsComponents components = paymentsComponents;
            // Method data must be loaded before the store is read, because this runs on a
            // background thread that may be the first to read it.
            components.ensureLoaded();
            List methods = components.methodStore.getMethods();
            if (methods.size() > 0) {
                // Sorts the list returned by the store in place, then takes the first entry as the
                // oldest.
                Collections.sort(methods, new CredentialAgeComparator(this));
                PaymentMethod oldest = (PaymentMethod) methods.get(0);
                CountryMethodData countryData = oldest.countryData;
                // Even after sorting, the first card is accepted only if its own timestamp is
                // non-negative. An empty list, or a list of undated cards, returns null.
                if (countryData != null && ((CardCountryData) (MexicoCardMethodData) countryData).creationTimestamp >= 0L) {
                    return new Pair<>(methods.size(), oldest);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // A null result from the background step means no usable card and answers on_failure.
            Pair countAndMethod = (Pair) result;
            if (countAndMethod != null) {
                Object methodValue = countAndMethod.second;
                Checks.checkNotNull(methodValue);
                PaymentMethod method = (PaymentMethod) methodValue;
                Map map = new HashMap<>();
                map.put("credential_id", method.credentialId);
                map.put("last4", method.last4);
                // The count covers all saved cards, dated or not. For example, two cards give
                // remaining_cards "2", which the remove_credential case reads to decide whether to
                // clear everything.
                map.put("remaining_cards", "" + countAndMethod.first);
                MexicoCardMethodData data = (MexicoCardMethodData) method.countryData;
                // Reports "-1" when the card has no Mexico data, so the screen can tell "unknown"
                // apart from zero retries.
                map.put("remaining_retries", data != null ? new StringBuilder("").append(data.remainingRetries).toString() : "-1");
                callback.respondWith("on_success", map);
            } else {
                callback.respond("on_failure");
            }
        }
    }

    /**
     * Loads the cardholder's three name parts for one credential on a background thread.
     */
    private static class NamesFromCredentialTask extends AsyncTask {
        public final PaymentsComponents paymentsComponents;
        public final String credentialId;
        public final BloksCallback callback;

        public NamesFromCredentialTask(PaymentsComponents paymentsComponents, String credentialId, BloksCallback callback,
                AcceptTosCallback marker) {
            this.paymentsComponents = paymentsComponents;
            this.credentialId = credentialId;
            this.callback = callback;
        }

        @Override
        public Object doInBackground(Object[] params) {
            PaymentsComponents components = paymentsComponents;
            components.ensureLoaded();
            PaymentMethod method = components.methodStore.getPaymentMethod(credentialId);
            if (method != null) {
                MexicoCardMethodData data = (MexicoCardMethodData) method.countryData;
                // Returns names only when the card exists and all three parts are non-empty. Any
                // gap yields null so the screen never gets a partial name.
                if (data != null && !TextUtils.isEmpty(data.firstName) && !TextUtils.isEmpty(data.firstLastName)
                        && !TextUtils.isEmpty(data.secondLastName)) {
                    Map map = new HashMap<>();
                    map.put("first_name", data.firstName);
                    map.put("first_last_name", data.firstLastName);
                    map.put("second_last_name", data.secondLastName);
                    return map;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            Map map = (Map) result;
            // Success carries the name map, while failure passes a null map along with on_failure.
            callback.respondWith(map != null ? "on_success" : "on_failure", map);
        }
    }
}
