package app.core.server;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.core.payments.PaymentFeatures;
import app.core.payments.PaymentsSetup;
import app.core.protocol.ProtocolAttribute;
import app.core.protocol.ProtocolNode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the payment server (an outside host). It keeps the PIN and the transactions that a test
 * or a try gives it, the cards added (with the codes and deposits it issues to verify them), the RSA
 * keys it makes and the KYC data it decrypts with them. It answers each request from its action, its
 * attributes and that state, an error code where the request is wrong, nothing while disconnected.
 */
public class PaymentServer {
    private static final PaymentServer instance = new PaymentServer();
    private final SecureRandom random = new SecureRandom();
    public boolean connected = true;
    public String pin;
    private int pinFailures;
    private long pinLockedUntil;
    public boolean tosAccepted;
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private int credentials;
    private final Map<String, KeyPair> keys = new HashMap<>();
    private final Map<String, Long> keyExpiries = new HashMap<>();
    public long keyLifetimeSeconds = 24 * 3600;
    /** The last KYC data received, decrypted. */
    public String kycData;
    private final Map<String, Map<String, String>> transactions = new HashMap<>();

    /** A card: what the server reports of it; the code last sent to the holder, the deposits last made. */
    public static class Card {
        final Map<String, String> reported = new LinkedHashMap<>();
        String number;
        String cvv;
        public String otp;
        public String deposit1;
        public String deposit2;
    }

    public static PaymentServer getInstance() {
        return instance;
    }

    /** @return how many provider keys it made. */
    public synchronized int keyCount() {
        return keys.size();
    }

    public synchronized Card getCard(String credentialId) {
        return cards.get(credentialId);
    }

    public void setFeatures(boolean handleLookupEnabled, boolean pendingSyncEnabled) {
        PaymentFeatures.getInstance().handleLookupEnabled = handleLookupEnabled;
        PaymentFeatures.getInstance().pendingSyncEnabled = pendingSyncEnabled;
    }

    /** Holds a transaction (attributes as key, value, ...) and notifies the app of it. */
    public synchronized void addTransaction(String... keysAndValues) {
        Map<String, String> transaction = mapOf(keysAndValues);
        transactions.put(transaction.get("id"), transaction);
        notifyApp(node("transaction", transaction));
    }

    /** Changes a transaction here only, as when the app missed the notification. */
    public synchronized void updateTransaction(String id, String key, String value) {
        transactions.get(id).put(key, value);
    }

    /** The issuer reports the card's 3DS check passed: the card is verified and the app told. */
    public synchronized void completeThreeDs(String credentialId) {
        Card card = cards.get(credentialId);
        card.reported.put("verified", "1");
        notifyApp(node("card", card.reported));
    }

    private void notifyApp(ProtocolNode child) {
        ProtocolNode notification = new ProtocolNode("notification", null, child);
        new Handler(Looper.getMainLooper()).post(() -> PaymentsSetup.getInstance().onNotification(notification));
    }

    /** @return the reply to the request, an "error" node, or null while disconnected. */
    public synchronized ProtocolNode answer(ProtocolNode request) {
        if (!connected) {
            return null;
        }
        Map<String, String> a = request.getAttributes();
        String action = a.get("action");
        long now = System.currentTimeMillis() / 1000;
        Card card = cards.get(a.get("credential-id"));
        Map<String, String> transaction = transactions.get(a.get("id"));
        if (action.startsWith("mx-") && !action.equals("mx-add-card") || action.equals("remove-credential")) {
            if (card == null) {
                return error(2004);
            }
            if (a.containsKey("cvv") && !a.get("cvv").equals(card.cvv)) {
                return error(2003);
            }
        }
        switch (action) {
            case "accept-tos":
                tosAccepted = true;
                return reply();
            case "verify-payment-pin":
            case "change-payment-pin":
                if (now < pinLockedUntil) {
                    return error(1441, "next-retry-ts", String.valueOf(pinLockedUntil));
                }
                if (pin == null || !pin.equals(payload(request).optString("pin"))) {
                    pinLockedUntil = ++pinFailures >= 3 ? now + 3600 : 0;
                    return error(1440, "next-retry-ts", String.valueOf(pinLockedUntil));
                }
                pinFailures = 0;
                pin = action.startsWith("change") ? payload(request).optString("new_pin") : pin;
                return reply();
            case "mx-add-card":
                card = new Card();
                card.number = a.get("card-number");
                if (card.number == null || !card.number.matches("[0-9]{15,19}")) {
                    return error(2001);
                }
                card.cvv = a.get("cvv");
                if (card.cvv == null || !card.cvv.matches("[0-9]{3,4}")) {
                    return error(2003);
                }
                if (!validExpiry(a)) {
                    return error(2002);
                }
                String id = "cred-" + ++credentials;
                card.reported.put("credential-id", id);
                card.reported.put("last4", card.number.substring(card.number.length() - 4));
                card.reported.put("created", String.valueOf(System.currentTimeMillis()));
                card.reported.put("remaining-retries", "3");
                for (String name : new String[]{"first-name", "first-last-name", "second-last-name"}) {
                    card.reported.put(name, a.get("card-holder-" + name));
                }
                card.reported.put("verified", "1".equals(a.get("verification-needed")) ? "0" : "1");
                cards.put(id, card);
                return reply(node("card", card.reported));
            case "mx-edit-card":
                return validExpiry(a) ? reply(node("card", card.reported)) : error(2002);
            case "mx-request-card-verify":
            case "mx-resend-verification":
                if ("pnd".equals(a.get("verify-type"))) {
                    card.deposit1 = String.format(Locale.US, "0.%02d", 1 + random.nextInt(99));
                    card.deposit2 = String.format(Locale.US, "0.%02d", 1 + random.nextInt(99));
                } else {
                    card.otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
                }
                return reply(node("card", card.reported));
            case "mx-verify-card":
                int retries = Integer.parseInt(card.reported.get("remaining-retries"));
                if (retries <= 0) {
                    return error(2006);
                }
                boolean right = "otp".equals(a.get("verify-type")) ? card.otp != null && card.otp.equals(a.get("otp"))
                        : card.deposit1 != null && card.deposit1.equals(a.get("pnd-amount-1")) && card.deposit2.equals(a.get("pnd-amount-2"));
                if (!right) {
                    card.reported.put("remaining-retries", String.valueOf(retries - 1));
                    return error(2005, "remaining-retries", String.valueOf(retries - 1));
                }
                card.reported.put("verified", "1");
                return reply(node("card", card.reported));
            case "mx-verify-get-pnd-status":
                String status = "1".equals(card.reported.get("verified")) ? "verified" : card.deposit1 != null ? "sent" : "pending";
                return reply(node("pnd", mapOf("status", status)));
            case "mx-reset-pin":
                String digits = card.number.substring(card.number.length() - 8, card.number.length() - 4);
                if (!digits.equals(a.get("card-digits"))) {
                    return error(2007);
                }
                pin = payload(request).optString("pin");
                pinFailures = 0;
                pinLockedUntil = 0;
                return reply();
            case "remove-credential":
                cards.remove(a.get("credential-id"));
                return reply();
            case "remove-payment-account":
                cards.clear();
                return reply();
            case "get-provider-key":
                String version = newKey(now);
                return reply(node("key", mapOf("type", "RSA", "provider", a.get("provider"), "version", version,
                        "data", Base64.encodeToString(keys.get(version).getPublic().getEncoded(), Base64.NO_WRAP),
                        "expiry", String.valueOf(keyExpiries.get(version)))));
            case "send-kyc-data":
                version = a.get("key-version");
                if (!keys.containsKey(version)) {
                    return error(3001);
                }
                if (keyExpiries.get(version) < now) {
                    return error(3002);
                }
                kycData = decrypt(keys.get(version), request.getChild("text").data);
                return kycData == null ? error(3003) : reply();
            case "sync-transaction":
                return transaction == null ? error(4004) : reply(node("transaction", transaction));
            case "pay-request":
            case "decline-request":
            case "cancel-request":
                if (transaction == null) {
                    return error(4004);
                }
                if (!"12".equals(transaction.get("status"))) {
                    return error(4001);
                }
                transaction.put("status", action.startsWith("pay") ? "17" : action.startsWith("decline") ? "15" : "18");
                transaction.put("status-ts", String.valueOf(System.currentTimeMillis()));
                return reply(node("transaction", transaction));
            default:
                return error(400);
        }
    }

    /** A month 1-12 of this month or later. */
    private static boolean validExpiry(Map<String, String> a) {
        int month = Integer.parseInt(a.get("expiry-month"));
        Calendar today = Calendar.getInstance();
        return month >= 1 && month <= 12
                && Integer.parseInt(a.get("expiry-year")) * 12 + month > today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH);
    }

    private String newKey(long now) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            String version = String.valueOf(keys.size() + 1);
            keys.put(version, generator.generateKeyPair());
            keyExpiries.put(version, now + keyLifetimeSeconds);
            return version;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the text sealed as the app's provider key seals it, or null when it does not open. */
    private static String decrypt(KeyPair key, byte[] sealed) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(sealed);
            byte[] sealedKey = new byte[buffer.getShort()];
            buffer.get(sealedKey);
            Cipher keyCipher = Cipher.getInstance("RSA");
            keyCipher.init(Cipher.DECRYPT_MODE, key.getPrivate());
            byte[] textKey = keyCipher.doFinal(sealedKey);
            Cipher textCipher = Cipher.getInstance("AES/GCM/NoPadding");
            textCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(textKey, "AES"), new GCMParameterSpec(128, new byte[12]));
            return new String(textCipher.doFinal(sealed, buffer.position(), buffer.remaining()), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static JSONObject payload(ProtocolNode request) {
        try {
            return new JSONObject(new String(request.getChild("pin").data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> mapOf(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static ProtocolNode node(String tag, Map<String, String> attributes) {
        List<ProtocolAttribute> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            list.add(new ProtocolAttribute(entry.getKey(), entry.getValue()));
        }
        return new ProtocolNode(tag, list.toArray(new ProtocolAttribute[0]), null, null);
    }

    private static ProtocolNode reply(ProtocolNode... children) {
        return new ProtocolNode("account", null, children, null);
    }

    private static ProtocolNode error(int code, String... keysAndValues) {
        Map<String, String> attributes = mapOf(keysAndValues);
        attributes.put("code", String.valueOf(code));
        return node("error", attributes);
    }
}
